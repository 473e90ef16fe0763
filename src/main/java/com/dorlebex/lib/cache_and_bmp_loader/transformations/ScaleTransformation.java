/*
 * Scales a bitmap by a fixed factor with filtered resampling, and returns the input itself
 * whenever scaling would not change it.
 */
package com.dorlebex.lib.cache_and_bmp_loader.transformations;

import android.graphics.Bitmap;

import com.dorlebex.lib.cache_and_bmp_loader.Transformation;

public class ScaleTransformation implements Transformation {

    private float mScaleBy;

    public ScaleTransformation(float aScaleBy) {
        mScaleBy = aScaleBy;

    }


    @Override
    public Bitmap transform(Bitmap source) {
        return getThumbnail(source);
    }

    private Bitmap getThumbnail(Bitmap source) {
        if (source == null || source.isRecycled())
            return source;
        // A factor that is not positive (including NaN, since NaN > 0 is false) or exactly 1.0
        // skips the copy. For example, a factor of 0.5 on a 201x100 bitmap yields 100x50,
        // truncated by the int cast.
        if (!(mScaleBy > 0) || mScaleBy == 1.0f)
            return source;
        int newWidth = (int) (source.getWidth() * mScaleBy);
        int newHeight = (int) (source.getHeight() * mScaleBy);
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    @Override
    public String transormationKey() {
        return "getThumbnail()" + mScaleBy;
    }
}
