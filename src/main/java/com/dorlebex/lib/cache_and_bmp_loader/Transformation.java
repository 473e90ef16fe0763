/*
 * Defines a bitmap transform step plus a string key describing it.
 */
package com.dorlebex.lib.cache_and_bmp_loader;

import android.graphics.Bitmap;

public interface Transformation {
       Bitmap transform(Bitmap source);
       String transormationKey();
   }
