/*
 * Fills a concave corner piece: the area between the view's bottom-left corner and the lower-left
 * quarter of the ellipse inscribed in the view. The path and paint are rebuilt from the current
 * size on every layout and only replayed in onDraw.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PanelShapeHandleDecoration extends View {

    private Paint mPaint;
    private Path mMainShapePath;
    private int mViewWidth;
    private int mViewHeight;
    private int mPanelColor;

    /**
     * Only this constructor sets a color; the others leave it at 0, which is fully transparent.
     */
    public PanelShapeHandleDecoration(Context context, int panelColor) {
        super(context);
        mPanelColor = panelColor;
        init();
    }

    public PanelShapeHandleDecoration(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelShapeHandleDecoration(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelShapeHandleDecoration(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setWillNotDraw(false);

        // Draw on a hardware layer
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mViewWidth = getWidth();
        mViewHeight = getHeight();

        layout();
    }

    private void layout() {

        initShapePaint();
        initMainShapePath();

    }

    private void initMainShapePath() {
        // Shape params
        RectF arcRect = new RectF(0.0f, 0.0f, mViewWidth, mViewHeight);

        // Draw arc from the left middle, closed along the left edge

        mMainShapePath = new Path();
        // Integer division truncates the midpoint, so a 61 px tall view starts at y = 30.
        mMainShapePath.moveTo(0, mViewHeight/2);
        // Starting at the left middle, a -90 degree sweep goes counterclockwise through the
        // lower-left quadrant to the bottom center. For a 100x60 view the outline runs from (0,30)
        // along the arc to (50,60), then to (0,60) and back up to (0,30).
        mMainShapePath.arcTo(arcRect, -180, -90);
        mMainShapePath.lineTo(0, mViewHeight);
        mMainShapePath.lineTo(0, mViewHeight / 2);
        mMainShapePath.close();

    }

    private void initShapePaint() {

        mPaint = new Paint();
        mPaint.setColor(mPanelColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mMainShapePath, mPaint);
        super.onDraw(canvas);
    }
}
