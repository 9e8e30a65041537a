package com.belbelix.sdk;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belbelix.sdk.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * This class handles the resources required by the video views.
 */
class VideoManager implements VastParseAndVideoDownloadTask.Listener {

    /**
     * Cache folder for downloaded video files; entries older than one day are removed when a
     * manager is created.
     */
    final File outputDir;
    /**
     * Keyed by model id and holds the caller to notify. Only one download runs per id, and a later
     * request for the same id replaces the earlier caller.
     */
    HashMap<String, VastParseAndVideoDownloadTask.Listener> currentTasks = new HashMap<>();
    private final int screenWidth;
    private final int screenHeight;

    public VideoManager(@NonNull final Context context) {
        outputDir = new File(context.getCacheDir(), "video");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Anything last modified more than 24 hours before construction counts as expired.
        long oneDay = TimeUnit.DAYS.toMillis(1);
        long dayBefore = System.currentTimeMillis() - oneDay;
        deleteOldFiles(dayBefore);
    }

    void clear() {
        currentTasks.clear();
    }

    /**
     * Delete old files
     *
     * @param dayBefore in milliseconds expiration time
     */
    void deleteOldFiles(long dayBefore) {
        try {
            // listFiles() returns null if the folder could not be created or read; the catch below
            // absorbs the resulting exception.
            for (File file : outputDir.listFiles()) {
                // Strictly older than the cutoff; a file modified exactly at the cutoff is kept.
                if (dayBefore - file.lastModified() > 0) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.error("Error while deleting video files", e);
        }

    }

    /**
     * Called when an exception occurred during processing of VAST data and consequently, no video will
     * be cached.
     */
    @Override
    public void onFailure(VastParseAndVideoDownloadTask.Exception exception) {
        if (exception != null) {
            // The model is marked as failed before the caller is told, so the caller sees the
            // failed state.
            BaseModel element = exception.getModel();
            element.failToLoadVast();
            VastParseAndVideoDownloadTask.Listener listener = currentTasks.get(element.getId());
            if (listener != null) {
                listener.onFailure(exception);
            }
            // The entry is removed even when no caller was stored, so a later requestVideo for
            // this id starts a fresh download.
            currentTasks.remove(element.getId());
        }
    }

    /**
     * Here we have the result of the vast parsing process and the downloading of the videoModel file
     *
     * @param element the model whose video was processed
     */
    @Override
    public void onSuccess(BaseModel element) {
        VastParseAndVideoDownloadTask.Listener listener = currentTasks.get(element.getId());
        if (listener != null) {
            listener.onSuccess(element);
        }
        // The entry is cleared after notifying, so a request made from inside the callback still
        // finds the id pending and starts no new task.
        currentTasks.remove(element.getId());
    }

    /**
     * Check if the given element is already cached, if not then it starts caching of the video.
     *
     * @param model        the model whose video is requested
     * @param caller       notified when the video is available or failed
     * @param baseListener passed on to the download task
     */
    void requestVideo(BaseModel model, VastParseAndVideoDownloadTask.Listener caller, BaseListener baseListener) {
        if (model == null || !model.hasVastTag()) {
            return;
        }

        // check if it is already cached
        VideoModel video = model.getVideo();
        // A video counts as cached only if its path is set and the file still exists; files
        // deleted by expiry trigger a new download.
        if (video == null || TextUtils.isEmpty(video.getPath()) || !new File(video.getPath()).exists()) {
            // if there is no request pending already start caching
            if (!currentTasks.containsKey(model.getId())) {
                // start the downloading
                VastParseAndVideoDownloadTask task = new VastParseAndVideoDownloadTask(this, outputDir, baseListener, screenWidth, screenHeight);
                task.executeAllVersions(model);
            }

            //add it to currently executing tasks
            currentTasks.put(model.getId(), caller);
        } else {
            // A cached video is reported synchronously, and currentTasks is left unchanged.
            if (caller != null) {
                caller.onSuccess(model);
            }
        }
    }

}
