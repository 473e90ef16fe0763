/*
 * Draws a stroke of the given color and width around a bitmap through
 * BitmapUtils.createStrokedBitmap. The key joins color and width, so different strokes get
 * different keys.
 */
package com.dorlebex.lib.cache_and_bmp_loader.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorlebex.lib.cache_and_bmp_loader.Transformation;
import com.dorlebex.lib.util.BitmapUtils;

public class StrokedMaskTransformation implements Transformation {
    private final String TAG = StrokedMaskTransformation.class.getSimpleName();
    private Context mContext;
    /**
     * The defaults of color 0 and width 1 are always overwritten, because the single constructor
     * assigns both fields.
     */
    private int mStrokeColor = 0;
    private int mStrokeWidth = 1;

    public StrokedMaskTransformation(Context context, int strokeColor, int strokeWidth) {
        mContext = context;
        mStrokeColor = strokeColor;
        mStrokeWidth = strokeWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.createStrokedBitmap(mContext, source, mStrokeColor, mStrokeWidth);
    }

    @Override
    public String transormationKey() {
        return "createStrokedBitmap()" + mStrokeColor + "x" + mStrokeWidth;
    }
}
