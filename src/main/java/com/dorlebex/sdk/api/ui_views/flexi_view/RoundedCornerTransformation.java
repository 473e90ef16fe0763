/*
 * A Picasso transformation that crops a loaded bitmap to a fixed-size square and shows it inside a
 * rounded rectangle inset by the border width. It draws a fill-coloured rounded rectangle, then
 * the image clipped to the same shape, then an optional stroked border. The intermediate bitmaps
 * are recycled and a new bitmap is returned. key() includes the corner radius as well, so every
 * setting yields its own cache entry.
 */
package com.dorlebex.sdk.api.ui_views.flexi_view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;

import com.squareup.picasso.Transformation;

public class RoundedCornerTransformation implements Transformation {

    private int mBorder = 0;
    private int mRoundingCorners = 0;
    private String mBorderColor, mFillColor;
    private int mContainerSize = 0;

    public RoundedCornerTransformation(int border, String borderColor, String pFillColor, int roundingCorners, int pContainerSize) {
        mBorder = border;
        mBorderColor = borderColor;
        mRoundingCorners = roundingCorners;
        mContainerSize = pContainerSize;
        mFillColor = pFillColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        // The source is centre-cropped to an mContainerSize square and then recycled, which
        // Picasso requires when a new bitmap is returned.
        Bitmap squaredBitmap = ThumbnailUtils.extractThumbnail(source, mContainerSize, mContainerSize);
        source.recycle();

        Bitmap dstBitmap = Bitmap.createBitmap(
                squaredBitmap.getWidth(),
                squaredBitmap.getHeight(),
                squaredBitmap.getConfig());


        Paint paint = new Paint();
        try {
            paint.setColor(Color.parseColor(mFillColor));
        } catch (Exception e) {
            paint.setColor(Color.WHITE);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(dstBitmap);
        // The rectangle is inset by mBorder on every side. With size 100 and border 4 it spans 4
        // to 96, so the outer 4px of the image is not shown. mRoundingCorners is the corner radius
        // in pixels on both axes.
        RectF rect = new RectF(0 + mBorder,
                0 + mBorder, squaredBitmap.getWidth() - 0 - mBorder,
                squaredBitmap.getHeight() - 0 - mBorder);
        // The fill is drawn first, so it appears wherever the image is transparent.
        canvas.drawRoundRect(rect, mRoundingCorners, mRoundingCorners, paint);


        Paint circleImagePaint = new Paint();
        // The shader maps the bitmap from the canvas origin, so the rounded rectangle shows the
        // image pixels at the same coordinates.
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        circleImagePaint.setShader(shader);
        circleImagePaint.setFilterBitmap(true);
        circleImagePaint.setAntiAlias(true);
        canvas.drawRoundRect(rect, mRoundingCorners, mRoundingCorners, circleImagePaint);


        // The stroke of width mBorder is centred on the rectangle edge. In the example above it
        // covers 2 to 6 on each side. Colour parse failures fall back to white.
        if (mBorder != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mBorder);
            try {
                paint.setColor(Color.parseColor(mBorderColor));
            } catch (Exception e) {
                paint.setColor(Color.WHITE);
            }
            canvas.drawRoundRect(rect, mRoundingCorners, mRoundingCorners, paint);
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
        return "roundedFlexiTransform(border=" + mBorder + ",borderColor=" + mBorderColor
                + ",fillColor=" + mFillColor + ",corners=" + mRoundingCorners
                + ",size=" + mContainerSize + ")";
    }

}
