/*
 * A Picasso transformation that turns a loaded bitmap into a round picture of a fixed size. It
 * centre-crops the source to a square, paints a circle in the fill colour, paints the image inside
 * the same circle on top, and strokes a border when one is set. The result is a new bitmap, and
 * the intermediate bitmaps are recycled. key() includes every constructor parameter, so Picasso
 * caches transformations with different settings separately.
 */
package com.dorlebex.sdk.api.ui_views.flexi_view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    private int mBorder = 0;
    private String mBorderColor, mFillColor;
    private int mContainerSize = 0;

    /**
     * Crops the image into a filled circle with an optional border.
     *
     * @param border
     * @param pBorderColor
     * @param pFillColor
     * @param pContainerSize
     */
    public CircleTransformation(int border, String pBorderColor, String pFillColor, int pContainerSize) {
        mBorder = border;
        mBorderColor = pBorderColor;
        mContainerSize = pContainerSize;
        mFillColor = pFillColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The source is scaled and centre-cropped to an mContainerSize square. Picasso requires
        // the input to be recycled when a different bitmap is returned.
        Bitmap squaredBitmap = ThumbnailUtils.extractThumbnail(source, mContainerSize, mContainerSize);
        source.recycle();

        Bitmap dstBitmap = Bitmap.createBitmap(
                squaredBitmap.getWidth(),
                squaredBitmap.getHeight(),
                squaredBitmap.getConfig());

        // set radius
        float radius = (float) squaredBitmap.getWidth() / 2;
        // Example: for size 100 and border 6 the radius is 50 - 3 = 47. Because mBorder / 2 is
        // integer division, a border of 5 gives 48.
        if (mBorder != 0) {
            radius = (((float) squaredBitmap.getWidth() / 2) - mBorder / 2);
        }

        // fill circle
        Paint paint = new Paint();
        // Any exception while parsing the fill colour falls back to white.
        try {
            paint.setColor(Color.parseColor(mFillColor));
        } catch (Exception e) {
            paint.setColor(Color.WHITE);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The stroke width has no effect on this fill. It is set now for the later border stroke,
        // which reuses this paint.
        paint.setStrokeWidth(mBorder);
        Canvas canvas = new Canvas(dstBitmap);
        // This filled circle lies under the image, so it shows through the image's transparent
        // pixels.
        canvas.drawCircle((squaredBitmap.getWidth() / 2) - 0 / 2,
                (squaredBitmap.getHeight() / 2) - 0 / 2,
                radius,
                paint);

        // draw image
        Paint circleImagePaint = new Paint();
        // The shader maps the bitmap from the canvas origin, and the canvas is the same size, so
        // each pixel inside the circle is the image pixel at the same spot.
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        circleImagePaint.setShader(shader);
        circleImagePaint.setAntiAlias(true);
        circleImagePaint.setFilterBitmap(true);
        canvas.drawCircle(((float) squaredBitmap.getWidth() - (float) 0) / 2,
                ((float) squaredBitmap.getHeight() - (float) 0) / 2,
                radius,
                circleImagePaint);


        //draw border if exists
        if (mBorder != 0) {
            try {
                // The border colour falls back to white the same way as the fill. The paint
                // switches to STROKE, and the stroke is centred on the radius.
                paint.setColor(Color.parseColor(mBorderColor));
            } catch (Exception e) {
                paint.setColor(Color.WHITE);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((squaredBitmap.getWidth() / 2) - 0,
                    (squaredBitmap.getHeight() / 2) - 0,
                    radius,
                    paint);
        }

        // These checks keep a bitmap from being recycled a second time.
        if (!squaredBitmap.isRecycled()) {
            squaredBitmap.recycle();
        }
        if (!source.isRecycled()) {
            source.recycle();
        }
        return dstBitmap;
    }

    @Override
    public String key() {
        // Includes each setting, so different borders, colours or sizes get different cache
        // entries.
        return "circleFlexiTransform(border=" + mBorder + ",borderColor=" + mBorderColor
                + ",fillColor=" + mFillColor + ",size=" + mContainerSize + ")";
    }

}
