package com.dorlebex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

public class ImageUtil {


    /**
     * The result takes the mask's size, not the source's; a null source returns null.
     */
    public static Bitmap getMaskedBitmap(Context context, Bitmap source, int maskImageId) {

        Bitmap out = null;

        if (source != null) {

            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskImageId);

            out =
                    Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            // Center-crops and scales the source to exactly the mask's size so the two line up at
            // 0,0.
            Bitmap adjBitmap =
                    ThumbnailUtils.extractThumbnail(source, mask.getWidth(), mask.getHeight());

            if (mask != null) {
                Canvas canvas = new Canvas(out);
                Paint paint = new Paint();

                paint.setFilterBitmap(true);
                // SRC_IN keeps source pixels only where the mask already drawn is opaque, taking
                // alpha from the mask.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                paint.setDither(true);

                // The mask must be drawn first; SRC_IN uses it as the destination for the next
                // draw.
                canvas.drawBitmap(mask, 0, 0, null);
                canvas.drawBitmap(adjBitmap, 0, 0, paint);
            }
        }
        return out;
    }


    public static Bitmap getRoundedCornerBitmap(Bitmap input, int pixels, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {

        int width = input.getWidth();
        int height = input.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        // Only this paint's alpha matters: under SRC_IN the final colors come from the input
        // bitmap.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // A true flag fills that quarter over the rounding, so that corner stays square; false
        // leaves it rounded. Quarters use integer halves, e.g. width 101 splits at 50.
        if (topLeft) {
            canvas.drawRect(0, 0, width / 2, height / 2, paint);
        }
        if (topRight) {
            canvas.drawRect(width / 2, 0, width, height / 2, paint);
        }
        if (bottomLeft) {
            canvas.drawRect(0, height / 2, width / 2, height, paint);
        }
        if (bottomRight) {
            canvas.drawRect(width / 2, height / 2, width, height, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);
        // The input is recycled, so callers must not use it after this call.
        if (input != output) {
            input.recycle();
        }
        return output;
    }

}
