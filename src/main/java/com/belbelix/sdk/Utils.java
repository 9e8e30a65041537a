/*
 * Static helpers shared across the SDK cover stream reading and copying, JSON parsing, hex
 * hashing, view and pixel utilities, URL classification, and the click flow. The video helpers
 * turn a model's event-to-URL map into progress buckets from 0 to 100, keyed in a SparseArray, so
 * playback code can look up which URLs fire at a given percent. The click flow in redirectUser
 * chains isActivityAvailable, classExists and triggerTracker. It tries a redirect activity, then a
 * fragment overlay, then a browser intent, and fires click trackers and the listener only if no
 * exception escapes. The one non-final static state is the lazily compiled color pattern.
 */
package com.belbelix.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vastparser.VideoEvents;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Scheme and host values that isHttpUrl and isGooglePlayStoreUrl compare with exact,
     * case-sensitive equals.
     */
    static final String HTTP = "http";
    static final String HTTPS = "https";
    static final String MARKET = "market";
    static final String MARKET_ANDROID_COM = "market.android.com";
    static final String PLAY_GOOGLE_COM = "play.google.com";

    /**
     * Keeps the API 11 call in its own class so it is reached only after the caller's SDK_INT
     * check passes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final class ActivityManagerHoneycomb {
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }

    /**
     * Compiled on the first validateColor call with a non-empty argument and reused afterwards.
     */
    private static Pattern hexColorPattern = null;

    /**
     * Returns a RelativeLayout with a progress spinner centred in it; the container has no layout
     * params of its own, so the caller sizes it when adding it.
     */
    static View createLoader(Context mContext) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        ProgressBar progressBar;
        try {
            // If the styled constructor throws, the plain constructor below gives a default
            // spinner instead of failing.
            progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
        } catch (Exception e) {
            progressBar = new ProgressBar(mContext);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        relativeLayout.addView(progressBar, lp);
        return relativeLayout;
    }

    /**
     * Reads until read returns -1 and returns every byte; the stream is left open and at its end,
     * so the caller must close it.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            byteBuffer.write(data, 0, nRead);
        }
        byteBuffer.flush();

        return byteBuffer.toByteArray();
    }

    @NonNull
    public static String readStreamAsString(@Nullable InputStream stream) throws IOException, NullPointerException {
        if (stream == null) {
            throw new IOException("InputStream cannot be null");
        }

        try {
            // readLine drops line terminators and the lines are appended with no separator, so an
            // input of "a", newline, "b" yields "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            return out.toString();
        } finally {
            // Closed in finally, so the stream is released even when decoding or reading throws.
            stream.close();
        }
    }

    /**
     * Parses the joined text; malformed input throws JSONException after the stream has already
     * been closed.
     */
    @NonNull
    public static JSONArray readStreamAsJsonArray(@Nullable InputStream stream) throws IOException, JSONException, NullPointerException {
        return new JSONArray(readStreamAsString(stream));
    }

    @NonNull
    public static JSONObject readStreamAsJsonObject(@Nullable InputStream stream) throws IOException, JSONException, NullPointerException {
        return new JSONObject(readStreamAsString(stream));
    }

    /**
     * Returns null for a null model, else a map from progress percent to every tracker URL to fire
     * at that percent.
     */
    static SparseArray<List<String>> getProgressToTrigger(VideoModel videoModel) {
        if (videoModel == null) {
            return null;
        }

        final SparseArray<List<String>> progressToTrigger = new SparseArray<>();
        for (Map.Entry<String, List<String>> tracker : videoModel.trackers.entrySet()) {
            final String event = tracker.getKey();
            final List<String> trackerUrls = tracker.getValue();
            // The model's duration is only used for time-based progress events.
            final Integer progress = eventTypeToProgress(event, videoModel.duration);

            // Several events can land on one key: start and progress_0% both map to 0, so their
            // URL lists are merged into one list.
            if (progress != -1) {   // skip unknown or empty events

                // save trackerUrls for fired event
                List<String> trackerUrlsForProgress = progressToTrigger.get(progress);
                // A key whose event has a null URL list still gets an entry, holding an empty
                // list.
                if (trackerUrlsForProgress == null) {
                    trackerUrlsForProgress = new ArrayList<>();
                }
                if (trackerUrls != null) {
                    trackerUrlsForProgress.addAll(trackerUrls);
                }

                progressToTrigger.put(progress, trackerUrlsForProgress);
            }
        }
        return progressToTrigger;
    }

    /**
     * Utility transform event name (start, firstQuartile, ...)
     * and progress event (progress_1%, progress_00:00:15,...)
     * into progress value (0, 25, 50, 75, 100)
     *
     * @return progress value or -1 an unknown event type
     */
    static int eventTypeToProgress(String event, long duration) {
        int progress = -1;
        if (VideoEvents.start.name().equalsIgnoreCase(event)) {
            progress = 0;
        } else if (VideoEvents.firstQuartile.name().equalsIgnoreCase(event)) {
            progress = 25;
        } else if (VideoEvents.midpoint.name().equalsIgnoreCase(event)) {
            progress = 50;
        } else if (VideoEvents.thirdQuartile.name().equalsIgnoreCase(event)) {
            progress = 75;
        } else if (VideoEvents.complete.name().equalsIgnoreCase(event)) {
            progress = 100;
        } else if (event.startsWith(VideoEvents.progress.name())) {

            // expect progress event is value like in percents (progress_10%) or video duration (progress_0:00:15.000)
            // remove the "progress_" prefix
            final String progressValue = event.substring(VideoEvents.progress.name().length() + 1);
            // The value after the prefix's length plus one separator character is read: for
            // progress_10% that is 10%, giving 10, and a fraction such as 12.9% truncates to 12.
            if (TextUtils.isEmpty(progressValue)) {
                progress = -1;      // progress_ has empty value
            } else {

                // Without a percent sign the value is treated as a time, divided by duration and
                // scaled to a percent: if convertDuration returns 15000 and duration is 60000, the
                // result is 25.
                if (progressValue.endsWith("%")) {

                    // trim % before parse to Integer
                    progress = Double.valueOf(progressValue.substring(0, progressValue.length() - 1)).intValue();
                } else {

                    // event is in time value - convert event to ms and calculate how mach are this of duration
                    progress = Double.valueOf(
                            ((double) com.belbelix.sdk.vastparser.Utils.convertDuration(progressValue) / duration) * 100)
                            .intValue();
                }
            }
        }

        return progress;
    }

    /**
     * This function returns the timer text format of 00:00
     *
     * @param milliseconds positive value. If it remains 0, it returns 00:00
     * @return timer text
     */
    public static String convertMilliSecondsToString(long milliseconds) {
        // Integer division drops leftover milliseconds, and minutes are not capped: 125000 gives
        // 02:05, and 6000000 gives 100:00.
        long totalmsec = milliseconds / 1000;
        long minutes = totalmsec / 60;
        long seconds = totalmsec % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Checks that the child and every parent up to the given anchestor are visible.
     */
    public static boolean areAllAnchestorsVisible(View child, View anchestor) {
        // Returns true only when child, every view between them, and anchestor are all VISIBLE.
        if ((anchestor == null) || (child == null)) {
            return false;
        }

        // When both are the same view, only that view's own visibility counts.
        if (anchestor == child) {
            return child.getVisibility() == View.VISIBLE;
        }

        boolean visible = (child.getVisibility() == View.VISIBLE);
        View currentView = child;
        // Navigate up to the top-most anchestor
        do {
            try {
                // Once a parent is not a View, the cast throws and the walk stops with null;
                // reaching the root with a null parent also ends in null, so a view outside
                // anchestor's tree gives false.
                currentView = (View) currentView.getParent();
                visible = visible && (currentView.getVisibility() == View.VISIBLE);
            } catch (Exception e) {
                currentView = null;
            }
        } while ((currentView != null) && (currentView != anchestor));

        // Both conditions are needed: visible alone could still be true if the walk stopped at
        // null before reaching anchestor.
        return visible && (currentView == anchestor);
    }

    /**
     * Hashes the given string with SHA-1 and returns it as a hex string
     *
     * @param input String to hash
     * @return Hex hash or on error returns empty string
     */
    public static String encrypt(String input) {
        // Produces 40 lowercase hex characters for a SHA-1 digest; empty or null input, or any
        // failure, leaves the empty result.
        String result = "";
        String HEX = "";
        if (!TextUtils.isEmpty(input)) {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
                mDigest.reset();
                mDigest.update(input.getBytes("UTF-8"));
                byte[] sha1hash = mDigest.digest();
                for (byte aSha1hash : sha1hash) {
                    // Adding 0x100 forces three hex digits, and dropping the first keeps two with
                    // a leading zero: byte 0x0A gives 266, "10a", then "0a".
                    HEX += Integer.toString((aSha1hash & 0xFF) + 0x100, 16).substring(1);
                }
                result = HEX;
            } catch (NoSuchAlgorithmException e) {
                Logger.warn("Problem with encrypt", e.toString());
            } catch (UnsupportedEncodingException e) {
                Logger.warn("Problem with encrypt", e.toString());
            } catch (Exception e) {
                Logger.warn("Problem with encrypt", e.toString());
            }
        } else {
            Logger.warn("Problem on encrypt, input is empty");
        }
        return result;
    }

    /**
     * Detects the player library by trying to load its player class by name.
     */
    public static boolean isExoPlayerAvailable() {
        return classExists("com.google.android.exoplayer2.SimpleExoPlayer");
    }

    /**
     * Checks whether a class can be loaded
     *
     * @param className Provide class name for the control if exist.
     * @return True or false if class exist
     */
    static boolean classExists(String className) {
        return classForName(className) != null;
    }

    /**
     * Return the class of classNameString
     *
     * @param classNameString Provide class name for return class .
     * @return Class or null if it cannot be loaded
     */
    static Class<?> classForName(String classNameString) {
        // Class.forName also initialises the class, so failures in static initialisers are caught
        // here too and reported as null.
        Class<?> loadedClass = null;
        try {
            loadedClass = Class.forName(classNameString);
        } catch (ClassNotFoundException ignored) {
            // not found (ignored)
        } catch (Exception ignored) {
            // not instantiable (ignored)
        } catch (Error ignored) {
            // linkage error (ignored)
        } catch (Throwable e) {
            // runtime initialization error (ignored)
        }
        return loadedClass;
    }

    /**
     * Any exception, for example from the package manager, is treated as not available.
     */
    static boolean isActivityAvailable(Context context, Intent intent) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities that can take an implicit launch with the
            // default category.
            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                result = true;
            }
        } catch (Exception ignored) {
            // something went wrong, activity not available
        }
        return result;
    }

    /**
     * Store URLs count as deep links even with an http or https scheme, and so does anything else
     * that is not http or https, including a null URL or one with no scheme.
     */
    static boolean isDeepLink(String url) {
        return isGooglePlayStoreUrl(url) || !isHttpUrl(url);
    }

    static boolean isHttpUrl(String url) {
        boolean result = false;
        if (url != null) {
            final Uri dataUri = Uri.parse(url);
            final String scheme = dataUri.getScheme();

            if (Utils.HTTP.equals(scheme) || Utils.HTTPS.equals(scheme)) {
                result = true;
            }
        }

        return result;
    }

    static boolean isGooglePlayStoreUrl(String url) {
        boolean result = false;
        if (url != null) {

            final Uri dataUri = Uri.parse(url);
            final String scheme = dataUri.getScheme();
            String host = dataUri.getHost();

            // A store host matches under any scheme; otherwise the market scheme matches under any
            // host.
            if (PLAY_GOOGLE_COM.equals(host) || MARKET_ANDROID_COM.equals(host)) {
                result = true;
            } else if (MARKET.equals(scheme)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param urls tracker URLs to call
     */
    public static void triggerTracker(List<String> urls, String caller, String UserAction) {
        // A null or empty list starts no thread; otherwise one new thread per call sends all URLs
        // with the caller and action label.
        if (urls != null && urls.size() > 0) {
            new Thread(new UrlTrackerThread(urls, caller, UserAction)).start();
        }

    }

    /**
     * @return true if the redirection succeeded, false otherwise
     */
    static boolean redirectUser(Context context, BaseModel baseModel, BaseListener listener) {
        // baseModel must be non-null, since its getters are called before the argument list is
        // built.
        return redirectUser(context, baseModel.getDestinationUrl(), baseModel.getClickUrls(),
                baseModel.getTrackers(), listener, baseModel, baseModel != null ? baseModel.provider : null);
    }

    static boolean redirectUser(Context context, String url, List<String> clickUrls,
                                BaseListener listener, String caller) {
        return redirectUser(context, url, clickUrls, null, listener, null, caller);
    }

    /**
     * Tries three ways to open url in order and returns true once one is started without an
     * exception; trackers and the listener run only on that path.
     */
    static boolean redirectUser(Context context, String url, List<String> clickUrls,
                                HashMap<String, List<String>> eventTrackingUrls,
                                BaseListener listener, BaseModel baseModel, String caller) {
        boolean result;
        try {
            Intent intent = new Intent(context, RedirectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("URL", url);
            intent.putExtra("urlTrackers", eventTrackingUrls);
            // The cast needs baseModel to be null or Parcelable; anything else throws here and the
            // method returns false.
            intent.putExtra("AdObject", (Parcelable) baseModel);

            boolean fallbackNeeded = true;

            // Resolving first avoids a launch that would fail, and the launch itself is still
            // guarded below.
            boolean redirectActivityAvailable = isActivityAvailable(context, intent);
            if (redirectActivityAvailable) {
                try {
                    context.startActivity(intent);
                    fallbackNeeded = false;
                    Logger.internal(Level.DEBUG, "Funnel|start RedirectActivity");
                } catch (ActivityNotFoundException ignore) {
                }
            }

            // Reached when no activity resolves or the launch threw ActivityNotFoundException.
            if (fallbackNeeded) {                           // if RedirectActivity fails, start the Overlay

                boolean supportMode = false;
                try {
                    // check the existence of the android.support.v4.app.FragmentActivity
                    // to avoid the ClassNotFoundException. Note that
                    // android.support.v4.app.FragmentActivity is an optional dependency.
                    if (classExists("android.support.v4.app.FragmentActivity")) {
                        // android.support.v4.app.FragmentActivity exists in the application,
                        // check if application uses it
                        supportMode = context instanceof FragmentActivity;
                    }
                } catch (Throwable ignore) {
                }

                // The overlay is added on top of the activity content under a fixed tag; commit is
                // queued and does not run immediately.
                if (supportMode) {
                    // try with android.support.v4 (FragmentCompat)
                    final RedirectFragmentCompat overlay =
                            RedirectFragmentCompat.newInstance(url, eventTrackingUrls, baseModel);
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, overlay, "BELBELIX_REDIRECT_FRAGMENT").commit();
                    Logger.internal(Level.DEBUG, "Funnel|add RedirectFragmentCompat");
                } else if ((context instanceof Activity) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                    // Honeycomb or higher, we're good to go
                    final Activity activity = (Activity) context;
                    final RedirectFragment overlay =
                            RedirectFragment.newInstance(url, eventTrackingUrls, baseModel);
                    activity.getFragmentManager().beginTransaction().add(android.R.id.content, overlay,
                            "BELBELIX_REDIRECT_FRAGMENT").commit();
                    Logger.internal(Level.DEBUG, "Funnel|add RedirectFragment");
                } else {
                    // cannot handle the fallback, redirect to the browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // A non-activity context needs NEW_TASK to start an activity.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                    Logger.internal(Level.DEBUG, "Funnel|start Intent");
                    if (baseModel != null) {
                        // Only on this browser path is the model's handled-click count reset for
                        // its id.
                        BaseController.getClickManager().getHandleClickCount().reset(baseModel.getId());
                    }
                }
            }

            // Fires after whichever path opened the URL, tagged as a click, then notifies the
            // listener.
            triggerTracker(clickUrls, caller, "click");
            if (listener != null) {
                listener.onAdClicked();
            }
            result = true;
        } catch (Exception e) {
            // Any failure in the steps above lands here, and neither trackers nor listener are
            // called.
            result = false;
            Logger.error("Could not redirect to URL", e, "url", url);
        }
        return result;
    }

    /**
     * Converts dp with the current display density and rounds to the nearest pixel.
     */
    public static int convertToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // Adding 0.5 before truncation rounds: 3dp at density 1.5 is 4.5, which becomes 5.
        return (int) (px + 0.5f);
    }

    /**
     * Returns a 32-character lowercase hex MD5 of the platform default-charset bytes of s, or an
     * empty string if MD5 is unavailable; s must be non-null.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so byte 0x05 gives "5", padded to "05".
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sizes a memory cache as one seventh of the app heap limit in bytes.
     */
    public static int getAvailableMemoryCacheSizeBytes(Context context) throws Exception {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With the large-heap manifest flag the larger limit applies on API 11 and up.
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = activityManager.getMemoryClass();
        // Worked example: a memory class of 64 gives 1024 * 1024 * 64 / 7 = 9586980 bytes after
        // integer division.
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(activityManager);
        }
        // Target ~15% of the available heap.
        return 1024 * 1024 * memoryClass / 7;
    }

    /**
     * Buffers the whole source in memory and returns an independent stream over it; the source is
     * read to its end but not closed, and null yields null.
     */
    public static InputStream copyStream(@Nullable InputStream source) throws IOException {
        if (source != null) {
            ByteArrayOutputStream dest = new ByteArrayOutputStream();

            byte[] buffer = new byte[16384];
            int nRead;

            while ((nRead = source.read(buffer, 0, buffer.length)) != -1) {
                dest.write(buffer, 0, nRead);
            }
            dest.flush();
            return new ByteArrayInputStream(dest.toByteArray());
        }
        return null;
    }

    /**
     * Removes the view from its parent ViewGroup.
     *
     * @param view The view that has to be removed
     */
    public static void removeViewFromParent(View view) {
        // Does nothing for a null view or one whose parent is not a ViewGroup.
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * A null stream is ignored, and an IOException on close is logged instead of thrown.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.warn("Unable to close stream: " + e.toString());
            }
        }
    }

    /**
     * Uses the current display metrics, so the value can change with orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Copies everything from source to dest; both must be non-null or an IOException is thrown
     * before anything is read.
     */
    public static void copyStreamTo(InputStream source, OutputStream dest) throws IOException {
        if (source != null && dest != null) {
            byte[] buffer = new byte[16384];
            int nRead;
            while ((nRead = source.read(buffer)) != -1) {
                dest.write(buffer, 0, nRead);
            }
            dest.flush();
            // dest is flushed and closed here while source stays open, so the caller still owns
            // source.
            dest.close();
        } else {
            throw new IOException("Unable to copy from or to a null stream.");
        }

    }

    /**
     * Replace the old View into the new View.
     */
    static void swapView(View oldView, View newView) throws Exception {
        // Throws for null views or when oldView has not been added to a layout.
        if (oldView == null || newView == null) {
            throw new Exception("Could not replace null View");
        }

        // Check if the View exists into a View-Group
        if (oldView.getParent() == null) {
            throw new Exception("View doesn't include in layout");
        }
        ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent == null) {
            throw new Exception("View hasn't added in ViewGroup");
        }
        // Get Layout params
        int index = parent.indexOfChild(oldView);
        // The index and layout params are read before removal so the new view takes exactly the
        // old slot and sizing.
        ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
        // Replace old view to new View
        parent.removeView(oldView);
        parent.addView(newView, index, layoutParams);
        // The id is copied so later lookups by the old id find the new view.
        newView.setId(oldView.getId());
        parent.requestLayout();
    }

    /**
     * Drops a leading "video" and lowercases the next character, so videoFirstQuartile becomes
     * firstQuartile; null, empty, or other strings are returned unchanged.
     */
    public static String convertServerEventsToVast(String serverEvent) {
        if (!TextUtils.isEmpty(serverEvent)) {
            if (serverEvent.startsWith("video")) {
                final String retEvent = serverEvent.substring("video".length());
                char[] c = retEvent.toCharArray();
                c[0] = Character.toLowerCase(c[0]);
                return new String(c);
            }
        }
        return serverEvent;
    }

    /**
     * This function validate that a string is a hex color (with six or three alphanumeric values)
     */
    public static boolean validateColor(String stringToValidate) {
        if (stringToValidate != null && !stringToValidate.isEmpty()) {
            // The pattern is built on first use and kept in the static field for later calls.
            if (hexColorPattern == null) {
                hexColorPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
            }
            // Accepts # followed by exactly six or three hex digits in either case: #1a2B3c and
            // #abc match, but #12345 and an 8-digit alpha form do not.
            return hexColorPattern.matcher(stringToValidate).matches();
        } else {
            return false;
        }
    }

    /**
     * Measures text with the TextView's own Paint, so its typeface and size apply, without laying
     * out or drawing the view; text must be non-null.
     */
    public static Rect getTextBoundsWithoutRender(TextView textView, String text) {
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        // Bounds are relative to the text origin on the baseline, so top is usually negative.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}
