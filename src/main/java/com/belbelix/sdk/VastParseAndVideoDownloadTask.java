/*
 * Parses a VAST tag from a BaseModel on a background thread, picks a supported media file,
 * downloads it into outputDir, then reports the outcome on the main thread. doInBackground returns
 * one of two things. On success it returns the BaseModel, extended through appendVastData with the
 * parsed Vast, the chosen MediaFile and the local path. On failure it returns an instance of the
 * inner Exception, which carries error tracker URLs and an ErrorCodes value. onPostExecute checks
 * which type it got and calls the matching Listener method. Candidates are filtered, sorted,
 * optionally reordered by bringFirstTheBest, and tried in order until one downloads within the 25
 * MiB limit.
 */
package com.belbelix.sdk;

import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.NonNull;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vastparser.BelbelixVastValidationException;
import com.belbelix.sdk.vastparser.ErrorCodes;
import com.belbelix.sdk.vastparser.Vast;
import com.belbelix.sdk.vastparser.VastParser;
import com.belbelix.sdk.vastparser.model.MediaFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/*package*/
class VastParseAndVideoDownloadTask extends AsyncTask<BaseModel, Void, Object> {

    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes. It is checked against the Content-Length header and
     * again while streaming, so a missing or understated header cannot let a larger file through.
     */
    final int MAX_VIDEO_FILE_SIZE = 25 * 1024 * 1024;
    final BaseListener baseListener;
    final int screenWidth, screenHeight;
    @NonNull
    final File outputDir;
    @NonNull
    final Listener listener;
    @NonNull
    final List<String> supportedMediaTypes;
    @NonNull
    final VastParser vastParser;
    /*package*/ static final Executor Executor = Executors.newFixedThreadPool(3);
    /**
     * Written in doInBackground and read in onPostExecute for the tracker call; it stays null when
     * doInBackground rejects empty params.
     */
    String provider;
    /**
     * Read once per task at construction. When true, a response without a positive Content-Length
     * is refused instead of streamed.
     */
    private boolean blockVideoWithoutHeaderSize = DynamicConfiguration.getBoolean("general",DynamicConfiguration.Settings.blockVideoWithoutHeaderSize,false);

    public VastParseAndVideoDownloadTask(@NonNull Listener listener,
                                              @NonNull File outputDir, BaseListener baseListener, int screenWidth, int screenHeight) {
        this.listener = listener;
        this.outputDir = outputDir;
        this.baseListener = baseListener;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // The comma-separated value becomes the MIME allow-list used by the parser, the validity
        // checks and the sort comparator. Arrays.asList gives a fixed-size list, so nothing may be
        // added to or removed from it.
        String supportedVideoTypes = DynamicConfiguration.getStringFallbackToDefault("general", DynamicConfiguration.Settings.supportedVideoTypes);
        this.supportedMediaTypes = Arrays.asList(supportedVideoTypes.split(","));
        int maxRedirections = DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.maxRedirections);
        this.vastParser = new VastParser(maxRedirections, supportedMediaTypes);
    }

    /**
     * Moves the best fit video media file in the first place of the List.
     * The best fit video has resolution close to the screen resolution.
     *
     * @param mediaFiles   List of Media Files as received by vast tags.
     * @param screenWidth  Screen (Points) Width of the screen.
     * @param screenHeight Screen (Points) Height of the screen.
     */
    /*package*/
    static void bringFirstTheBest(List<MediaFile> mediaFiles, int screenWidth, int screenHeight) {

        // Example: a 1080 x 1920 screen gives 2,073,600 / 16 = 129,600 pixels as the area a
        // candidate must exceed.
        long targetFileArea = screenHeight * screenWidth / 16;

        MediaFile tempMediaFile = null;

        Iterator<MediaFile> it = mediaFiles.iterator();

        // Scans in the list's current order and stops at the first file larger than the target. If
        // none is larger, tempMediaFile ends as the last element, even one with non-numeric
        // dimensions, and that element is moved to the front. Given 320x240 (76,800) then 640x360
        // (230,400) against 129,600, the loop stops on the second.
        while (it.hasNext()) {
            tempMediaFile = it.next();
            try {
                long currentFileArea;
                int w = Integer.parseInt(tempMediaFile.getWidth());
                int h = Integer.parseInt(tempMediaFile.getHeight());
                currentFileArea = w * h;
                if (currentFileArea > targetFileArea)
                    break;
            } catch (NumberFormatException e) {
                // skip media files without numeric dimensions
            }

        }

        // Null only for an empty list. remove followed by add(0) needs a mutable list, such as the
        // ArrayList built in doInBackground.
        if (tempMediaFile != null) {
            mediaFiles.remove(tempMediaFile);
            mediaFiles.add(0, tempMediaFile);
        }

    }

    /**
     * Runs on the AsyncTask worker thread. Expected failures are returned as the inner Exception
     * rather than thrown, so onPostExecute can fire their trackers on the main thread.
     */
    @Override
    protected Object doInBackground(BaseModel... params) {
        if (params == null || params.length < 1) {
            return new Exception(null, "Invalid BaseModel", null, null);
        }

        BaseModel baseModel = params[0];
        provider = baseModel.getProvider();

        Vast vast = null;
        MediaFile mediaFile = null;
        String path = null;
        boolean foundLargeFile = false;
        try {
            if (baseModel.hasVastTag()) {
                vast = vastParser.parse(baseModel.getVastTag());
                // Validation failures surface as BelbelixVastValidationException and are turned
                // into a failure result with error tracker URLs.
                vast.isValid(supportedMediaTypes);

            } else {
                return new Exception(baseModel, "BaseModel doesn't contain any vasttag", null, null);
            }
        } catch (BelbelixVastValidationException e) {
            // vast is still null when parse itself threw, so no error URLs are sent. When only
            // isValid threw, the Vast's error URLs are resolved for that error code.
            return new Exception(baseModel, e.getMessage(), vast != null ? ErrorCodes.getURLs(vast.getError(), e.errorCode) : null, e.errorCode);
        } catch (TrackException e) {
            return new Exception(baseModel, e.getMessage(), e.trackers, e.errorCodes);
        }

        List<MediaFile> mediaFileList = new ArrayList<MediaFile>();

        // Reached only after parse and isValid succeeded, so vast is non-null here.
        for (MediaFile file : vast.getMediaFile()) {
            if (Vast.isMediaFileValid(file, supportedMediaTypes)) {
                mediaFileList.add(file);
            }
        }

        // The sort uses the same allow-list and runs before bestFit may move one file to the
        // front; the download loop tries candidates in the resulting order.
        Collections.sort(mediaFileList, new MediaFileComparator(supportedMediaTypes));


        boolean bestFit = DynamicConfiguration.getBoolean("general", DynamicConfiguration.Settings.bestVideoForDevice, DynamicConfiguration.getDefaultBoolean(DynamicConfiguration.Settings.bestVideoForDevice));

        if (bestFit) {
            bringFirstTheBest(mediaFileList, screenWidth, screenHeight);
        }

        // The first file that downloads ends the loop; each failure is logged and the next
        // candidate is tried.
        for (MediaFile file : mediaFileList) {

            if (!Vast.isMediaFileValid(file, supportedMediaTypes)) {
                continue;
            }

            try {
                path = downloadVideoUrl(file.getUrl());
                mediaFile = file;
                break;
            } catch (BelbelixVastValidationException e) {
                // Only the size-limit exception sets this. The final error therefore reports a
                // size problem if any candidate was too large, even when others failed for other
                // reasons.
                foundLargeFile = true;
                Logger.error("Media File Size", e, "url", file.getUrl());
            } catch (java.lang.Exception e) {
                Logger.error("Could not download video file", e, "url", file.getUrl());
            }
        }
        // No candidate downloaded. The result is VIDEO_SIZE when a size limit was hit, otherwise
        // NOT_FOUND_SUPPORTED_MEDIA_FILE, each with the matching error URLs from the Vast.
        if (mediaFile == null) {
            if (foundLargeFile) {
                return new Exception(baseModel, "Not found valid video file", ErrorCodes.getURLs(vast.getError(), ErrorCodes.VIDEO_SIZE), ErrorCodes.VIDEO_SIZE);
            } else {
                return new Exception(baseModel, "Not found valid video file", ErrorCodes.getURLs(vast.getError(), ErrorCodes.NOT_FOUND_SUPPORTED_MEDIA_FILE), ErrorCodes.NOT_FOUND_SUPPORTED_MEDIA_FILE);
            }
        }
        baseModel.appendVastData(vast, mediaFile, path, baseListener);

        return baseModel;
    }

    /**
     * Opens the URL with the optional configured timeout and rejects by header first. It then
     * streams the body into a temp file in outputDir whose name starts with the md5 of the URL,
     * and returns that file's path. Any failure is thrown to the caller.
     */
    String downloadVideoUrl(String videoUrl) throws java.lang.Exception {
        String path = null;
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(videoUrl).openConnection();
        Integer videoRequestTimeout = DynamicConfiguration.getInt("general", DynamicConfiguration.Settings.videoReqTimeout);
        // With no configured value, the connection's default timeouts apply.
        if (videoRequestTimeout != null) {
            urlConnection.setConnectTimeout(videoRequestTimeout);
            urlConnection.setReadTimeout(videoRequestTimeout);
        }
        urlConnection.connect();
        try {
            // getContentLength returns -1 when the header is absent, so contentLength <= 0 also
            // covers a missing header.
            int contentLength = urlConnection.getContentLength();
            boolean blockVideoWithMissingContentLengthHeader = contentLength <= 0 && blockVideoWithoutHeaderSize;
            if (blockVideoWithMissingContentLengthHeader) {
                throw new java.lang.Exception("Blocked because header content length was missing");
            }
            if (contentLength > MAX_VIDEO_FILE_SIZE) {
                // Thrown as BelbelixVastValidationException so that doInBackground counts it as an
                // oversized file rather than a generic download failure.
                throw new BelbelixVastValidationException("Video Max Size", ErrorCodes.VIDEO_DURATION);
            }
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            File tempVideoFile = File.createTempFile(Utils.md5(videoUrl), "", outputDir);
            FileOutputStream outputStream = new FileOutputStream(tempVideoFile);
            // copied stays false if copyStreamWithLimit throws. The finally block then deletes the
            // partly written file after closing its stream.
            boolean copied = false;
            try {
                copyStreamWithLimit(inputStream, outputStream, MAX_VIDEO_FILE_SIZE);
                copied = true;
            } finally {
                outputStream.close();
                if (!copied) {
                    tempVideoFile.delete();
                }
            }
            path = tempVideoFile.getPath();
        } finally {
            // getInputStream here can itself throw if the response had an error status; that is
            // ignored so the original exception stands and disconnect still runs.
            if (urlConnection != null) {
                try {
                    if (urlConnection.getInputStream() != null) {
                        urlConnection.getInputStream().close();
                    }
                } catch (IOException ignored) {
                }
                urlConnection.disconnect();
            }
        }
        return path;
    }

    /**
     * Copies in 8 KiB chunks and checks the running total before writing each chunk, so the file
     * never grows past limit bytes. Example: with limit 26,214,400 and 26,210,000 bytes already
     * written, an 8,192-byte read makes 26,218,192, which throws before that chunk is written.
     */
    private static void copyStreamWithLimit(InputStream in, OutputStream out, long limit) throws IOException, BelbelixVastValidationException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
            if (total > limit) {
                throw new BelbelixVastValidationException("Video Max Size", ErrorCodes.VIDEO_DURATION);
            }
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * On API 11 and above the task runs on the shared Executor pool; below that, the plain execute
     * path is used.
     */
    public void executeAllVersions(BaseModel... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(Executor, params);
        } else {
            execute(params);
        }
    }

    /**
     * Runs on the main thread with doInBackground's return value. getErrorCode never returns null
     * here, because the Exception constructor substitutes UNDEFINED.
     */
    @Override
    protected void onPostExecute(Object result) {

        if (result instanceof BaseModel) {
            listener.onSuccess((BaseModel) result);
        } else if (result instanceof Exception) {

            Exception exception = (Exception) result;
            // trigger trackers and report failure
            Utils.triggerTracker(exception.getErrorTrackers(), provider, "videoDownloadError");
            listener.onFailure(exception);
            Logger.error("Could not download video", exception, "errorCode", Integer.toString(exception.getErrorCode().getCode()));
        } else {
            // Any other type means doInBackground returned something other than a BaseModel or
            // this Exception.
            throw new RuntimeException("VastParseAndVideoDownloadTask.doInBackground return invalid Object");
        }
    }

    public interface Listener {
        public void onSuccess(BaseModel baseModel);

        public void onFailure(Exception exception);
    }

    /**
     * Exception class that handles the exception to be pass to {@link VastParseAndVideoDownloadTask.Listener#onFailure(VastParseAndVideoDownloadTask.Exception)}.
     * It holds a reference to the {@link BaseModel} which could not be loaded and an error message.
     */
    public class Exception extends java.lang.Exception {
        /**
         * Never null: the constructor replaces a null code with UNDEFINED.
         */
        @NonNull
        final ErrorCodes errorCode;
        /**
         * May be null, as in the parse-failure and empty-params paths.
         */
        final List<String> errorTrackers;
        private final BaseModel model;

        /**
         * As a non-static inner class named Exception, it shadows java.lang.Exception inside the
         * task, which is why the download code writes java.lang.Exception in full. Each instance
         * is tied to the task that created it.
         */
        Exception(BaseModel baseModel, String detailMessage, List<String> errorTrackers, ErrorCodes errorCode) {
            super(detailMessage);
            this.model = baseModel;

            if (errorCode == null) {
                errorCode = ErrorCodes.UNDEFINED;
            }
            this.errorCode = errorCode;
            this.errorTrackers = errorTrackers;
        }

        public ErrorCodes getErrorCode() {
            return errorCode;
        }

        public List<String> getErrorTrackers() {
            return errorTrackers;
        }

        /**
         * Getter for the {@link BaseModel} that could not be loaded.
         */
        public BaseModel getModel() {
            return model;
        }
    }
}
