/*
 * Turns a bitmap into a circular one through BitmapUtils.getCircleBitmap; the key is the literal
 * method tag followed by the border color field.
 */
package com.dorlebex.lib.cache_and_bmp_loader.transformations;

import android.graphics.Bitmap;

import com.dorlebex.lib.cache_and_bmp_loader.Transformation;
import com.dorlebex.lib.util.BitmapUtils;

public class CircleTransformation implements Transformation {

    /**
     * With the no-argument constructor, both border fields are 0, because mBorderWidth copies
     * mBorderColor's initial value.
     */
    int mBorderColor = 0;
    int mBorderWidth = mBorderColor;

    public CircleTransformation() {

    }

    public CircleTransformation(int borderColor, int borderWidth) {
        this.mBorderColor = borderColor;
        mBorderWidth = borderWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.getCircleBitmap(source);
    }

    @Override
    public String transormationKey() {
        return "circleBitmap()" + mBorderColor + mBorderColor;
    }
}
