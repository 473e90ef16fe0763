/*
 * Applies a mask image resource to a bitmap through BitmapUtils.getMaskedBitmap, using the stored
 * context and resource id.
 */
package com.dorlebex.lib.cache_and_bmp_loader.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorlebex.lib.cache_and_bmp_loader.Transformation;
import com.dorlebex.lib.util.BitmapUtils;

public class MaskTransformation implements Transformation {
    private final String TAG = MaskTransformation.class.getName();
    private Context mContext;
    private int mMaskImageID;

    public MaskTransformation(Context context, int maskImageID) {
        mContext = context;
        mMaskImageID = maskImageID;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.getMaskedBitmap(mContext, source, mMaskImageID);
    }

    @Override
    public String transormationKey() {
        // The key embeds the mask id, so different masks give different keys; for example, id 7
        // yields getMaskedBitmap(7).
        return "getMaskedBitmap(" + mMaskImageID + ")";
    }
}
