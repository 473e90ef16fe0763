/*
 * Stand-in for com.squareup.imagelib.Transformation (the served Picasso 2.5.2 does the work, see
 * RequestCreator): a bitmap transformation with a cache key.
 */
package com.squareup.imagelib;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
