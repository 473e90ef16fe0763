/*
 * A fixed-size header that stacks a single-line bold title over a background: an image file loaded
 * through Picasso into a child ImageView, or, when the file is absent, white circles painted on
 * the view's own canvas. initView sizes the view first, from the image bounds or a 710x140 default
 * scaled by ScreenUtils.getScaleFactor, since the image child, the text size and the title bounds
 * all derive from that size. Children are added image first and title second, and onLayout relies
 * on that index order. setTitle and setTitleColor only restyle the existing TextView.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

public class TitleView extends RelativeLayout {

    private int mWidth;
    private int mHeight;
    private File mImageFile;
    private Paint mWhitePaint;
    private ImageView mImageView;

    private TextView mTitle;

    public TitleView(Context context, File imageFile) {
        super(context);

        mImageFile = imageFile;

        initView();

    }

    private void initView() {
        // A ViewGroup skips onDraw by default; without this call the fallback circles would never
        // be painted.
        setWillNotDraw(false);

        initImageParameters();
        initPaints();
        initImageView();
        initTitle();
    }

    private void initTitle() {
        mTitle = new TextView(getContext());
        mTitle.setSingleLine(true);
        mTitle.setTextColor(Color.parseColor("#04a0e1"));
        // The text size is in pixels, derived from the height: the 140 default at a factor of 1
        // gives 140 * 0.35714287 = 50 px.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mHeight * 0.35714287f));
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setShadowLayer(2, 1, 1, Color.parseColor("#666666"));
        mTitle.setTypeface(null, Typeface.BOLD);

        LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(mTitle, relativeParams);

    }

    private void initImageView() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The image child takes the full scaled size, so FIT_XY stretches the image over the whole
        // view.
        LayoutParams relativeParams = new LayoutParams(mWidth, mHeight);

        addView(mImageView, relativeParams);
    }

    private void initImageParameters() {

        float scaleFactor = ScreenUtils.getScaleFactor(getContext());

        mWidth = 710;
        mHeight = 140;

        if (mImageFile != null && mImageFile.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);

            // Reading bounds only gives the file's own pixel size, which replaces the default
            // before scaling.
            mWidth = options.outWidth;
            mHeight = options.outHeight;

        }

        mWidth = (int) (mWidth * scaleFactor);
        mHeight = (int) (mHeight * scaleFactor);

    }

    private void initPaints() {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));

        setLayerType(LAYER_TYPE_SOFTWARE, mWhitePaint);
    }

    private void loadImage() {
        // The drawable check limits the request to one load; once the image arrives, later onDraw
        // calls do nothing.
        if (mImageFile != null && mImageFile.exists() && mImageView.getDrawable() == null) {
            PicassoOk.getPicasso(getContext()).load(mImageFile).into(mImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Index 0 is the ImageView because initImageView runs before initTitle.
        getChildAt(0).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Example at 710x140: the title spans x from 28 to 524 and y from 20 to the bottom, and
        // text wider than that is ellipsized at the end.
        int titleLeft = (int) (mWidth * 0.03943662f);
        int titleTop = (int) (mHeight * 0.14285715f);
        int titleRight = (int) (mWidth * 0.73802817f);
        int titleBottom = getMeasuredHeight();
        View titleView = getChildAt(1);
        titleView.layout(titleLeft, titleTop, titleRight, titleBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the circles sit beneath the title; centres
        // with negative y leave only their lower parts inside the view.
        if (mImageFile == null || !mImageFile.exists()) {
            canvas.drawCircle(mWidth * 0.11971831f, mHeight * 0.10714286f, mWidth * 0.15492958f, mWhitePaint);
            canvas.drawCircle(mWidth * 0.34029576f, mHeight * -0.19571428f, mWidth * 0.23526760f, mWhitePaint);
            canvas.drawCircle(mWidth * 0.59240840f, mHeight * -0.19321428f, mWidth * 0.23528169f, mWhitePaint);
            canvas.drawCircle(mWidth * 0.86901410f, mHeight * -0.16428572f, mWidth * 0.13098592f, mWhitePaint);
        } else {
            loadImage();
        }
    }

    public void setTitle(String title) {
        // mTitle is created in the constructor, so these setters work at any time after
        // construction.
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

}
