/*
 * Decodes images at reduced size and reshapes or filters bitmaps, always into new bitmaps. The two
 * sampled decoders read only the image bounds first, then pick a power-of-two sample size through
 * calculateInSampleSize. The shaping methods draw a shape, mask or alpha outline first, then
 * composite the source over it, mostly with SRC_IN so the source shows only where that shape is
 * opaque. The blur scales the image down, then runs boxBlurPass once per axis. No state is kept
 * between calls; only getRoundedCornerBitmap recycles its input.
 */
package com.dorlebex.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

public class BitmapUtils {

    /**
     * The largest power of two that keeps both decoded sides at least the requested size (the
     * options hold the bounds read with inJustDecodeBounds). 1 when the image is not larger.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Example: a 4000x3000 image asked for at 500x500 has halves of 2000x1500. Those divided
        // by 1 and by 2 both stay at least 500, so the size goes 1, 2, 4. At 4 the height gives
        // 375, so it stops at 4 and decodes to 1000x750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap getSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
        // and outHeight. It must be cleared again before the second decode, or that decode would
        // also return null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getSampledBitmapFromResources(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * All four corners rounded by the given radius; the input is recycled.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap input, float radius) {
        // Every corner flag is false, so all four corners stay rounded. The float radius is
        // rounded to whole pixels, so 7.5 becomes 8.
        return getRoundedCornerBitmap(input, Math.round(radius), false, false, false, false);
    }

    /**
     * The largest centred circle of the source, on a transparent square.
     */
    public static Bitmap getCircleBitmap(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centre crop to a square: a 300x200 source gives size 200 and an x offset of (300-200)/2
        // = 50.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle drawn first is the destination. SRC_IN keeps the source pixels only where the
        // circle is opaque, and its anti-aliased edge softens the border.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squared, 0, 0, paint);
        return out;
    }

    /**
     * The source scaled to width x height and clipped to the ellipse that fills it.
     */
    public static Bitmap GetBitmapClippedCircle(Bitmap bitmap, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        path.addOval(new RectF(0, 0, width, height), Path.Direction.CCW);
        Canvas canvas = new Canvas(out);
        canvas.clipPath(path);
        // The whole source rectangle is stretched into width x height, so aspect ratio is not
        // kept.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * The source drawn over its own shape, grown by strokeWidth on every side and filled with
     * strokeColor, so its outline gets a stroke of that colour.
     */
    public static Bitmap createStrokedBitmap(Context context, Bitmap source, int strokeColor, int strokeWidth) {
        int width = source.getWidth() + strokeWidth * 2;
        int height = source.getHeight() + strokeWidth * 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint strokePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        strokePaint.setColor(strokeColor);
        // extractAlpha gives the source's shape as alpha only, which is painted in strokeColor.
        // Stretching it to the enlarged size makes the stroke a scaled copy of the shape, not an
        // even offset around it.
        canvas.drawBitmap(source.extractAlpha(), null, new Rect(0, 0, width, height), strokePaint);
        canvas.drawBitmap(source, strokeWidth, strokeWidth, null);
        return out;
    }

    /**
     * A box blur of the bitmap scaled by scale, with the given radius in scaled pixels (one
     * horizontal and one vertical pass with running sums).
     */
    public static Bitmap getFastBluredBitmap(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The blur runs on the scaled-down copy to cut its cost. copy() makes a mutable ARGB_8888
        // bitmap, which setPixels needs. Math.max keeps each side at least 1 pixel.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The horizontal pass walks rows of width pixels, step 1, rows width apart. The vertical
        // pass swaps the roles: columns of height pixels, step width, columns 1 apart. Output goes
        // to temp and then back into pixels.
        boxBlurPass(pixels, temp, width, height, radius, 1, width);
        boxBlurPass(temp, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one axis: lines of
     * lineLength pixels spaced by step, lineCount lines spaced by lineStride.
     */
    private static void boxBlurPass(int[] in, int[] out, int lineLength, int lineCount, int radius, int step, int lineStride) {
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStride;
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // The starting window for index 0 covers indices 0..radius, clipped to the line. count
            // holds only the pixels really inside, so edge pixels average fewer neighbours. With
            // radius 2, pixel 0 averages pixels 0, 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < lineLength) {
                    int p = in[start + i * step];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit is set.
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < lineLength; i++) {
                out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                // After pixel i is written, the window moves on to i+1. Index i-radius leaves it
                // and i+radius+1 enters, each only when inside the line.
                int leaving = i - radius;
                int entering = i + radius + 1;
                if (leaving >= 0) {
                    int p = in[start + leaving * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (entering < lineLength) {
                    int p = in[start + entering * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }


    /**
     * The result takes the mask's size, not the source's; a null source, or a mask that does not
     * decode as a bitmap, returns null.
     */
    public static Bitmap getMaskedBitmap(Context context, Bitmap source, int maskImageId) {

        Bitmap out = null;

        if (source != null) {

            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskImageId);

            if (mask != null) {
                // The output is sized to the mask, so the result takes the mask's alpha shape.
                out =
                        Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                // extractThumbnail centre-crops and scales the source to exactly the mask's size,
                // so both line up at 0,0.
                Bitmap adjBitmap =
                        ThumbnailUtils.extractThumbnail(source, mask.getWidth(), mask.getHeight());

                Canvas canvas = new Canvas(out);
                Paint paint = new Paint();

                paint.setFilterBitmap(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                paint.setDither(true);

                // The mask is drawn first as the destination. SRC_IN then keeps the source only
                // where the mask is opaque.
                canvas.drawBitmap(mask, 0, 0, null);
                canvas.drawBitmap(adjBitmap, 0, 0, paint);
            }
        }
        return out;
    }


    /**
     * A true flag keeps that corner square: the quarter rectangle drawn over the rounded rectangle
     * fills the corner back in. A false flag leaves it rounded by pixels.
     */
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

        // Only this colour's alpha matters: the later SRC_IN draw keeps the input wherever the
        // shape is opaque.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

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
        if (input != output) {
            // The input is recycled here, so the caller must not draw or reuse it after this call.
            input.recycle();
        }
        return output;
    }

}
