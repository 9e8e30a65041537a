package com.belbelix.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belbelix.sdk.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads ad images off the main thread, keeps them in a memory cache, and merges requests for the
 * same url so that only one download task runs per url. The view and listener maps are keyed by
 * url and are emptied once that url finishes or fails.
 */
public class ImageManager implements ImageLoadTask.ImageLoadTaskListener {

    /**
     * Limit on the decoded size at 4 bytes per pixel. 2 MB is 524,288 pixels, for example about
     * 724x724.
     */
    private static final int MAX_BITMAP_SIZE = 1024 * 1024 * 2; // 2 MB decoded
    static int maxWidth;
    CacheManager cacheManager;

    static {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // This is the shorter side of the screen, so the decoded width stays the same in portrait
        // and landscape.
        maxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    protected HashMap<String, List<ImageLoadListener>> mCurrentImageLoaders = new HashMap<String, List<ImageLoadListener>>();
    protected HashMap<String, Set<ImageView>> mCurrentImageViews = new HashMap<String, Set<ImageView>>();

    protected WeakReference<Bitmap> weakErrorImage = null;

    public ImageManager(Context context) {
        cacheManager = new CacheManager(context);
        // If the system metrics gave zero, fall back to the metrics of the context's default
        // display.
        if (maxWidth == 0) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            maxWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Returns a power of two that keeps the decoded width at or above maxWidth. For example, 3000
     * against 720 gives 4, and the decoded width is 750. A maxWidth of 0 or a smaller image gives
     * 1.
     */
    public static int calculateInSampleSize(int actualWidth, int maxWidth) {
        int scale = 1;
        if (maxWidth != 0) {
            if (actualWidth > maxWidth) {
                scale = 1;
                while ((actualWidth / 2) / scale >= maxWidth) {
                    scale = scale * 2;
                }
            }
        }
        return scale;
    }

    public static Bitmap getAdChoiceImage() {
        Bitmap logo = null;
        try {
            logo = getBitmapUsingSampleTechnique(Assets.getAdChoiceImage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logo;
    }

    /**
     * Reads the whole stream into memory so the bytes can be decoded twice, once for bounds and
     * once for pixels. Returns null for a null stream or for bytes that do not decode.
     */
    public static Bitmap getBitmapUsingSampleTechnique(InputStream is) throws IOException {
        if(is == null)
            return null;

        byte[] data = Utils.readStream(is);

        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // This pass only fills outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, maxWidth);
        // Doubles the sample size until the decoded estimate fits in MAX_BITMAP_SIZE. For example,
        // 4000x3000 at sample 1 is 48 MB, at 4 it is 3 MB, and at 8 it is 0.75 MB.
        while (getMemBytes(options) > MAX_BITMAP_SIZE) {
            options.inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        if (null == bitmap)
            return null;

        // Sampling leaves the width between maxWidth and twice maxWidth, so a final scale to
        // exactly maxWidth keeps the aspect ratio. For example, 750x500 scaled to 720 gives
        // 720x480.
        if(bitmap.getWidth() > maxWidth) {

            int newWidth = maxWidth;
            double ratio = (double) bitmap.getHeight()
                    * (double) newWidth / (double) bitmap.getWidth();
            int newHeight = (int) ratio;


            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
                    true);

            // The scaled copy replaces the original, so the original's pixel memory is released
            // right away.
            bitmap.recycle();
            bitmap = newBitmap;
        }

        return bitmap;
    }

    /**
     * Estimate assumes 4 bytes per pixel, and sampling divides both sides. The long cast keeps
     * large dimensions from overflowing int.
     */
    private static long getMemBytes(BitmapFactory.Options options) {
        return ((long) options.outWidth * options.outHeight * 4) / options.inSampleSize / options.inSampleSize;
    }

    /**
     * The views are held in a weak set, so a view that is discarded while its image is downloading
     * drops out of the set without leaking.
     */
    protected void addImageView(String url, ImageView iv) {
        if (mCurrentImageViews == null) return;
        Set<ImageView> imageViews;
        if (mCurrentImageViews.containsKey(url)) {
            imageViews = mCurrentImageViews.get(url);
        } else {
            imageViews = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());
        }

        // updateAllImageViews skips a view whose tag no longer matches, so a recycled view that
        // was given another url is not overwritten.
        iv.setTag(url); // add tag image url to view, this helps restore image in view for scrollable ad list
        imageViews.add(iv);
        mCurrentImageViews.put(url, imageViews);
    }

    /**
     * Listeners are held strongly and in order until the url finishes or fails. The same listener
     * added twice is called twice.
     */
    protected void addLoadListener(String url, ImageLoadListener il) {
        if (mCurrentImageLoaders == null) return;
        List<ImageLoadListener> listeners;
        if (mCurrentImageLoaders.containsKey(url)) {
            listeners = mCurrentImageLoaders.get(url);
        } else {
            listeners = new ArrayList<>();
        }
        listeners.add(il);
        mCurrentImageLoaders.put(url, listeners);
    }

    /**
     * It should be called on destroy of the object using it
     */
    public void clear() {
        // After this runs, cacheManager being null makes loadImageInto return early, and the null
        // maps make the add and update methods do nothing.
        try {
            cacheManager = null;
            this.mCurrentImageLoaders.clear();
            this.mCurrentImageLoaders = null;
            this.mCurrentImageViews.clear();
            this.mCurrentImageViews = null;
        } catch (Exception e) {
            Logger.error("ImageManager, clear", e);
        }
    }

    /**
     * Provision here the errorImage BitMap
     *
     * @return The default Error bitmap
     */
    Bitmap getErrorImage() {
        Bitmap bitmap;
        // The error bitmap is held weakly so it can be reclaimed, and it is decoded again when
        // needed. It may still return null if decoding yields nothing.
        if (weakErrorImage == null || weakErrorImage.get() == null) {
            try {
                bitmap = getBitmapUsingSampleTechnique(Assets.getErrorImage());
                weakErrorImage = new WeakReference<>(bitmap);
            } catch (IOException e) {
                return null;
            }
        }
        bitmap = weakErrorImage.get();
        return bitmap;
    }

    /**
     * Asynchronously downloads an image into the memory cache.
     *
     * @param url Image to download
     */
    public void loadImageInto(String url) {
        loadImageInto(url, null, null, true);
    }

    /**
     * Asynchronously downloads an image into an imageview.
     *
     * @param url       Image to download
     * @param imageView ImageView to load image into
     */
    public void loadImageInto(String url, ImageView imageView) {
        loadImageInto(url, imageView, null, true);
    }

    /**
     * Asynchronously downloads an image and notifies a listener when it's done.
     * <p/>
     * <js>
     * mImageManager.loadImageInto(imageUrl, new ImageLoadListener() {
     *         &#064;Override
     *        public void imageHasLoaded(String imageUrl, Bitmap photo)   {
     *                mPhoto = photo;
     *               }
     * })
     * </js>
     *
     * @param url       Image to download
     * @param imageLoadCallBack Listener to callback when the performance has finished
     */
    public void loadImageInto(String url, ImageLoadListener imageLoadCallBack) {
        loadImageInto(url, null, imageLoadCallBack, true);
    }

    /**
     * Asynchronously downloads an image into an imageview and notifies a listener when it's done.
     *
     * @param url       Image to download
     * @param imageView ImageView to load image into
     * @param imageLoadCallBack Listener to callback when the performance has finished
     * @param replaceImageByLoader Whether the added spinner keeps its size; otherwise it is shrunk to 1x1
     */
    public void loadImageInto(final String url, final ImageView imageView, final ImageLoadListener imageLoadCallBack, boolean replaceImageByLoader) {
        if (cacheManager == null) {
            Logger.info("Cannot use ImageManager After clear()");
            return;
        }

        // The view is cleared first so it never shows a previous image while this url loads.
        if (imageView != null) imageView.setImageBitmap(null);

        // Check memory cache first
        Bitmap bitmap = cacheManager.getBitmapFromMemCache(url);
        if (null != bitmap) {
            if (imageView != null) {
                imageView.setTag(url);
                ViewParent wrapper = imageView.getParent();
                if (wrapper instanceof View && ((View) wrapper).getTag() instanceof ProgressBar)
                    updateImageViewByRemovingSpinner(imageView);
                imageView.setImageBitmap(bitmap);
            }
            if (imageLoadCallBack != null)
                imageLoadCallBack.imageHasLoaded(url, bitmap);
        } else {
            // Check if downloading is in progress
            boolean downloadingInProgress = (this.mCurrentImageLoaders != null) && this.mCurrentImageLoaders.containsKey(url) ||
                    ((this.mCurrentImageViews != null) && this.mCurrentImageViews.containsKey(url));

            if (imageView != null && imageView.getParent() != null) {
                // Code added for adding a spinner to a loadable view
                ProgressBar spinner = null;
                // The spinner is remembered in the tag of the view's parent, which is the wrapper
                // added on the first call. This lets later loads into the same view reuse it
                // instead of wrapping again.
                if (imageView.getParent() instanceof View) {
                    Object spinnerTag = ((View) imageView.getParent()).getTag();
                    if (spinnerTag instanceof ProgressBar) {
                        spinner = (ProgressBar) spinnerTag;
                    }
                }
                if (spinner == null) {
                    spinner = (ProgressBar) this.replaceImageViewByAddingSpinner(imageView);
                    // The wrapper is still added so the parent tag and later spinner removal work
                    // the same way. Only the spinner's visible size changes.
                    if (!replaceImageByLoader) {
                        // keep the spinner, but shrink it so it is effectively not shown
                        ViewGroup.LayoutParams layoutParam = spinner.getLayoutParams();
                        layoutParam.height = 1;
                        layoutParam.width = 1;
                        spinner.setLayoutParams(layoutParam);
                    }
                    ((View) imageView.getParent()).setTag(spinner);
                }
                spinner.setVisibility(View.VISIBLE);
            }

            // in any case, whatever we have done, make sure the view gets referenced in the image manager
            if (imageView != null) this.addImageView(url, imageView);

            if (imageLoadCallBack != null) {
                this.addLoadListener(url, imageLoadCallBack);
            }

            // Later callers for the same url just join the maps, and the single task's result is
            // sent to all of them.
            if (!downloadingInProgress) {
                // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
                // is used to let images load in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ImageLoadTask(this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{url});
                } else new ImageLoadTask(this).execute(new String[]{url});
            }
        }
    }

    @Override
    public void onFailure(String url, String message, Throwable exception) {
        // Listeners are told of the failure through a null bitmap. Views get the error image,
        // which may itself be null.
        updateAllLoadListener(url, null);
        updateAllImageViews(url, getErrorImage());
        Logger.error("Could not load image", exception, "url", url);
    }

    @Override
    public void onSuccess(String url, Bitmap bitmap) {
        // The cache is skipped after clear(). Waiting views and listeners are still updated
        // because the maps were nulled as well, so those updates do nothing.
        if (cacheManager != null) {
            cacheManager.addBitmapToMemoryCache(url, bitmap);
        }
        updateAllLoadListener(url, bitmap);
        updateAllImageViews(url, bitmap);
    }

    /**
     * Add a progressbar next to the imageView and returns this progress bar
     * Before adding, the view is removed from its parent, and replaced by a RelativeLayout
     * containing the ImageView and the new ProgressBar
     *
     * @param imageView : the imageView next to which the progress bar will be added
     * @return the progress bar added to the wrapping layout
     */
    public View replaceImageViewByAddingSpinner(ImageView imageView) {
        View view = null;
        if (imageView != null) {
            ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                RelativeLayout newLayout;

                Context context = imageView.getContext();
                int index = parent.indexOfChild(imageView);

                android.view.ViewGroup.LayoutParams layoutParam = imageView.getLayoutParams();
                parent.removeView(imageView);

                newLayout = new RelativeLayout(context);
                try {
                    // Falls back to the default ProgressBar constructor if the styled one throws.
                    view = new ProgressBar(context, null,
                            android.R.attr.progressBarStyle);
                } catch (Exception e) {
                    view = new ProgressBar(context);
                }
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                newLayout.addView(view, rlp);

                if (layoutParam == null) {
                    layoutParam = new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                newLayout.setLayoutParams(layoutParam);

                rlp = new RelativeLayout.LayoutParams(layoutParam.width,
                        layoutParam.height);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                newLayout.addView(imageView, rlp);

                parent.addView(newLayout, index);
                newLayout.requestLayout();

                // The wrapper takes the image's id so that lookups by id in the old parent still
                // find something at that position.
                newLayout.setId(imageView.getId());
            }
        }
        return view;
    }

    /**
     * Cached loaded image for all view that have the same URL
     *
     * @param url   The URL of the bitmap
     * @param image The image to apply
     */
    protected void updateAllImageViews(String url, Bitmap image) {
        if (mCurrentImageViews == null || !mCurrentImageViews.containsKey(url))
            return;

        // Exceptions are caught per view so that one failing view does not stop the rest. The url
        // entry is removed even when some views were skipped.
        for (ImageView iv : mCurrentImageViews.get(url)) {
            try {
                if (iv == null
                        || iv.getTag() == null
                        || !TextUtils.equals((String) iv.getTag(), url))
                    continue;
                iv.setImageBitmap(image);
                updateImageViewByRemovingSpinner(iv);
            } catch (Exception e) {
                continue;
            }
        }
        mCurrentImageViews.remove(url);
    }

    /**
     * Informs all listeners that are waiting for this image
     *
     * @param url   Image URL
     * @param image Bitmap image or error
     */
    protected void updateAllLoadListener(String url, Bitmap image) {
        if (mCurrentImageLoaders == null || !mCurrentImageLoaders.containsKey(url))
            return;

        // Exceptions are caught per listener so that one failing listener does not stop the
        // others.
        for (ImageLoadListener il : mCurrentImageLoaders.get(url)) {
            try {
                if (image != null) {
                    il.imageHasLoaded(url, image);
                } else {
                    il.imageFailedToLoad(url);
                }
            } catch (Exception e) {
                continue;
            }
        }
        mCurrentImageLoaders.remove(url);
    }

    /**
     * Remove the spinner of the imageView
     *
     * @param imageView : the imageView
     */
    public void updateImageViewByRemovingSpinner(ImageView imageView) {
        if (imageView != null) {
            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            if (viewGroup instanceof RelativeLayout) {
                RelativeLayout newLayout = (RelativeLayout) viewGroup;
                ViewParent wrapperParent = newLayout.getParent();
                if (wrapperParent instanceof ViewGroup) {
                    viewGroup = (ViewGroup) wrapperParent;
                    int index = viewGroup.indexOfChild(newLayout);
                    android.view.ViewGroup.LayoutParams layoutParam = newLayout
                            .getLayoutParams();
                    viewGroup.removeView(newLayout);
                    newLayout.removeView(imageView);
                    viewGroup.addView(imageView, index, layoutParam);
                    viewGroup.requestLayout();
                }
            }
        }
    }
}
