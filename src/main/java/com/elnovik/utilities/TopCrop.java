/*
 * Scales the source so it covers the frame, centres it across and draws it from the top into a
 * pooled bitmap. Any overflow is therefore cut from both sides or from the bottom.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Fills the width of the requested size and keeps the top of the picture, cut to at most half as
 * tall as wide: the 2:1 frame of a notification's expanded picture. An image loaded at its original
 * size is cut to that frame too.
 */
public class TopCrop extends BitmapTransformation {

    public TopCrop(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = outWidth;
        // For example, a 1080 by 1920 request gives a 1080 by 540 frame; Math.max keeps the height
        // at least 1 when the width is 1.
        int height = Math.min(outHeight, Math.max(1, outWidth / 2));
        if (toTransform.getWidth() == width && toTransform.getHeight() == height) {
            return toTransform;
        }
        // The larger ratio makes the image cover the frame: a 1000 by 800 source for a 1080 by 540
        // frame scales by 1.08 to 1080 by 864, and its top 540 rows are drawn.
        float scale = Math.max((float) width / toTransform.getWidth(), (float) height / toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centred across, anchored at the top.
        matrix.postTranslate((width - toTransform.getWidth() * scale) / 2f, 0);

        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        // Carries the source's has-alpha flag onto the output, so transparent sources stay
        // transparent.
        TransformationUtils.setAlpha(toTransform, result);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(TransformationUtils.PAINT_FLAGS));
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached transformed images by this id, so the id must change whenever the
        // output changes.
        return "com.elnovik.utilities.TopCrop";
    }
}
