/*
 * Lays out two children over a white rectangle. The rectangle is as wide as the parent offers and
 * three quarters of the ScreenUtils screen value tall. The first child fills the rectangle, and
 * the second is a small square in the top-right corner.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

public class AboutDorlebexWebViewContainer extends RelativeLayout {

    private final String TAG = AboutDorlebexWebViewContainer.class.getSimpleName();
    private int mWidth;
    private int mHeight;

    private Paint mPaint;



    public AboutDorlebexWebViewContainer(Context context) {
        super(context);

        initView();
    }

    private void initView() {

        // A ViewGroup skips onDraw by default; without this line the white rectangle would not be
        // painted.
        setWillNotDraw(false);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#ffffff"));


        initImageParameters();
    }

    private void initImageParameters(){

        mHeight = (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.75f);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen value can change on rotation, so the height is recomputed before the redraw.
        initImageParameters();

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the view always takes mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childWidth = mWidth;
        int childHeight = mHeight;

        // Needs at least two children, because getChildAt returns null when an index is missing.
        getChildAt(0).layout(0, 0, childWidth, childHeight);


        // Example: with a 20 px margin and a width of 1080, the square runs from x 1020 to 1060
        // and y 20 to 60, leaving one margin at the right edge.
        int margin = Utils.dpTOpx(getContext(), 10f);
        int xBtnLeft = mWidth - margin * 3;
        int sizeOfXbtn = margin * 2;
        getChildAt(1).layout(xBtnLeft, margin, xBtnLeft + sizeOfXbtn, margin + sizeOfXbtn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
    }
}
