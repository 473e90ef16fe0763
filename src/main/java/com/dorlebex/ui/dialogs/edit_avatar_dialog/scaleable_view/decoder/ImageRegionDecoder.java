package com.dorlebex.ui.dialogs.edit_avatar_dialog.scaleable_view.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for classes that decode regions of an image.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     * @param context context used for decoding.
     * @param uri URI pointing to the image.
     * @return Dimensions of the bitmap that will be returned when regions are requested.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     * @param sRect the region to be loaded.
     * @param sampleSize the sample size to use when loading.
     * @return The decoded region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return whether the decoder is ready to decode regions.
     */
    boolean isReady();

    /**
     * Releases the resources held by the decoder.
     */
    void recycle();

}
