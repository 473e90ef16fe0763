/*
 * Resizes a bitmap so that its longer side matches the container's longer side, then multiplies
 * both sides by an extra factor. The aspect ratio is kept, and createScaledBitmap runs without
 * filtering.
 */
package com.dorlebex.lib.cache_and_bmp_loader.transformations;

import android.graphics.Bitmap;

import com.dorlebex.lib.cache_and_bmp_loader.Transformation;

public class SpecialResizeTransformation implements Transformation {

    private int mContainerWidth, mContainerHeight;
    private float mScaleFactorRelativeToContainer;

    public SpecialResizeTransformation(int containerWidth, int containerHeight, float scaleFactorRelativeToContainer) {
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mScaleFactorRelativeToContainer = scaleFactorRelativeToContainer;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return speciaResizeBitmap(source);
    }

    private Bitmap speciaResizeBitmap(Bitmap source) {
        if (source == null || source.isRecycled())
            return source;

        // A zero container width or height returns the source untouched rather than computing a
        // size from it.
        if (mContainerWidth == 0 || mContainerHeight == 0)
            return source;

        int biggerNumeric = (mContainerWidth < mContainerHeight) ? mContainerHeight : mContainerWidth;
        int maxBound = (source.getWidth() < source.getHeight()) ? source.getHeight() : source.getWidth();

        // Example: with a 300x600 container, a 100x200 source and a factor of 0.5, the ratio is
        // 600/200 = 3, giving 100*3*0.5 = 150 by 200*3*0.5 = 300.
        float ratio = biggerNumeric / ((float) maxBound);
        int scaleWidth = (int) (source.getWidth() * ratio * mScaleFactorRelativeToContainer);
        int scaleHeight = (int) (source.getHeight() * ratio * mScaleFactorRelativeToContainer);
        return Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, false);
    }

    @Override
    public String transormationKey() {
        // The key carries all three constructor values, so changing the container size or the
        // factor gives a distinct key.
        return "speciaResizeBitmap()" + mContainerWidth + "x" + mContainerHeight + "x" + mScaleFactorRelativeToContainer;
    }
}
