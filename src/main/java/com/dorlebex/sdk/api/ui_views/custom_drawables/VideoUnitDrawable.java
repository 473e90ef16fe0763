/*
 * Paints a fixed video-tile picture scaled to its bounds. It draws a darker rounded base, then a
 * lighter rounded face that leaves a 5% strip at the bottom, then a triangle filled with a
 * vertical gradient, then a bold caption centred near the bottom. onBoundsChange computes the
 * size, corner radius and triangle path, so bounds must be set before drawing. One shared paint
 * has its colour, shader and text settings changed before each shape.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class VideoUnitDrawable extends Drawable {

    private int mHeight, mWidth;
    private float mDefaultBgRadius;

    private Paint mPaint;
    private RectF mRectF;
    private Path mPath;


    public VideoUnitDrawable() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectF = new RectF();
        mPath = new Path();
        mPaint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {

        mPaint.setColor(Color.parseColor("#7297A3"));
        mPaint.setShader(null);
        // The drawRoundRect overload that takes plain coordinates exists only from API 21. Older
        // versions draw through the mRectF field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0,
                    0,
                    mWidth,
                    mHeight,
                    mDefaultBgRadius,
                    mDefaultBgRadius,
                    mPaint);

            mPaint.setColor(Color.parseColor("#90C3D4"));
            canvas.drawRoundRect(0,
                    0,
                    mWidth,
                    mHeight - (mHeight * 0.05f),
                    mDefaultBgRadius,
                    mDefaultBgRadius,
                    mPaint);
        } else {
            // mRectF holds the full bounds here, set either in onBoundsChange or at the end of the
            // previous draw. It is shrunk to 95% height for the face, then put back to full size
            // so the next draw starts from the base rectangle again.
            canvas.drawRoundRect(mRectF, mDefaultBgRadius, mDefaultBgRadius, mPaint);
            mPaint.setColor(Color.parseColor("#90C3D4"));
            mRectF.set(0, 0, mWidth, mHeight - (mHeight * 0.05f));
            canvas.drawRoundRect(mRectF, mDefaultBgRadius, mDefaultBgRadius, mPaint);
            mRectF = new RectF(0, 0, mWidth, mHeight);

            mRectF.set(0, 0, mWidth, mHeight);
        }
        // The gradient runs from top to bottom over the whole height, so each point of the
        // triangle takes its colour from its y position.
        mPaint.setShader(new LinearGradient(0,
                0,
                0,
                mHeight,
                Color.parseColor("#614C45"),
                Color.parseColor("#FAC7B6"),
                Shader.TileMode.CLAMP));

        canvas.drawPath(mPath, mPaint);

        // The shader is cleared so the caption uses a flat colour. For 200x200 bounds the text is
        // 24px, centred at x=100 by the CENTER alignment, with its baseline at y=180.
        mPaint.setShader(null);
        mPaint.setColor(Color.parseColor("#362A25"));
        mPaint.setTextSize(mWidth * 0.12f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText("DORLEBEX TV", mWidth / 2.0f, mHeight - (mHeight * 0.10f), mPaint);


    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        mWidth = bounds.width();
        mHeight = bounds.height();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        // Example for 200x200 bounds: the corner radius is 20 and the triangle points are (50,
        // 47.5), (50, 150) and (150, 100).
        mDefaultBgRadius = mWidth * 0.1f;
        mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.moveTo(mWidth / 4.0f, (mHeight - (mHeight * 0.05f)) / 4.0f);
        mPath.lineTo(mWidth / 4.0f, mHeight - (mHeight / 4.0f));
        mPath.lineTo(mWidth - (mWidth / 4.0f), mHeight / 2.0f);
        mPath.close();
    }
}
