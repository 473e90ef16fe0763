/*
 * Crops and scales a bitmap to a fixed width and height with ThumbnailUtils.extractThumbnail.
 * setTransformSize can change that size after construction, which also changes the key.
 */
package com.dorlebex.lib.cache_and_bmp_loader.transformations;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.dorlebex.lib.cache_and_bmp_loader.Transformation;

public class ThumbnailTransformation implements Transformation {


    private int mWidth, mHeight;

    public ThumbnailTransformation(int width, int height) {

        this.mWidth = width;
        this.mHeight = height;
    }


    @Override
    public Bitmap transform(Bitmap source) {
        return getThumbnail(source);
    }

    private Bitmap getThumbnail(Bitmap source) {
        Bitmap transformedBitmap = source;

        // A null or recycled source, or a zero width or height, passes the source through
        // unchanged.
        if (transformedBitmap != null && !transformedBitmap.isRecycled() && mWidth != 0 && mHeight != 0) {
            transformedBitmap = ThumbnailUtils.extractThumbnail(transformedBitmap, mWidth, mHeight);

        }
        return transformedBitmap;
    }



    @Override
    public String transormationKey() {
        return "getThumbnail()" + mWidth + "x" + mHeight;
    }

    /**
     * Because the key is built from these fields, a key read before this call no longer describes
     * what transform will produce.
     */
    public void setTransformSize (int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }
}
