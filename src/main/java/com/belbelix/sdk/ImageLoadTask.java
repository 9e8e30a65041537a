/*
 * An AsyncTask that downloads one image URL on a background thread and decodes it through
 * ImageManager. It returns either the Bitmap or a failure object: a String message, an Exception
 * or an Error. onPostExecute then calls the listener's success or failure method according to the
 * result's type.
 */
package com.belbelix.sdk;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoadTask extends AsyncTask<String, Void, Object> {

    protected ImageLoadTaskListener mImageLoadListener = null;
    protected String url2load = null;

    public static interface ImageLoadTaskListener {
        void onSuccess(String requestUrl, Bitmap b);
        void onFailure(String requestUrl, String reason, Throwable error);
    }

    public ImageLoadTask(ImageLoadTaskListener imageLoadListener) {
        mImageLoadListener = imageLoadListener;
    }

    protected Object doInBackground(String... params) {
        // Only the first parameter is used. It is kept so onPostExecute can report which URL the
        // result belongs to.
        url2load = params[0];
        Object loadedObj = null;
        HttpURLConnection connection = null;

        if (TextUtils.isEmpty(url2load)) {
            loadedObj = "Could not load empty url.";
        } else {
            try {
                URL url = new URL(url2load);
                connection = (HttpURLConnection) url.openConnection();
                // getInt returns null when the general section has no imageReqTimeout. The enum
                // default is not applied here, so the connection keeps its own timeouts.
                final Integer timeout = DynamicConfiguration.getInt(DynamicConfiguration.GENERAL, DynamicConfiguration.Settings.imageReqTimeout);
                if (timeout != null) {
                    // The same value in milliseconds bounds both the connect and the read.
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                }
                connection.connect();

                try {
                    // Downloads and decodes the bitmap from the response stream
                    loadedObj = ImageManager.getBitmapUsingSampleTechnique(new BufferedInputStream(connection.getInputStream()));
                } finally {
                    // getInputStream can itself throw for an error response; that is ignored so
                    // the result stands and disconnect still runs.
                    try {
                        if (connection.getInputStream() != null) {
                            connection.getInputStream().close();
                        }
                    } catch (Exception ignored) {
                    }
                    connection.disconnect();
                }

            } catch (Exception e) {
                loadedObj = e;
            } catch (Error e) {
                // Errors such as OutOfMemoryError during decoding are returned as the result
                // instead of propagating.
                loadedObj = e;
            }
        }
        return loadedObj;
    }

    protected void onPostExecute(Object result) {
        if (mImageLoadListener != null) {
            if (result instanceof Bitmap) {
                mImageLoadListener.onSuccess(url2load, (Bitmap) result);
            } else if (result instanceof String) {
                // A String result comes only from the empty-URL check.
                mImageLoadListener.onFailure(url2load, (String)result, null);
            } else if (result instanceof Exception) {
                mImageLoadListener.onFailure(url2load, "Could not decode bitmap", (Exception) result);
            } else {
                // Reached for a null result from the decoder and for an Error, since an Error is
                // not an Exception.
                mImageLoadListener.onFailure(url2load, "Could not decode bitmap", null);
            }
        }
    }
}
