/*
 * Fills a handle shape for the panel: a line along the top edge to its midpoint, a quarter of the
 * ellipse inscribed in the view down to the midpoint of the right edge, then straight down and
 * back along the bottom. As in the panel, the path and paint are rebuilt from the current size on
 * every layout and only replayed in onDraw.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PanelShapeHandle extends View {

    private Paint mPaint;
    private Path mMainShapePath;
    private int mViewWidth;
    private int mViewHeight;
    private int mPanelColor;

    /**
     * Only this constructor sets a color; the others leave it at 0, which is fully transparent.
     */
    public PanelShapeHandle(Context context, int panelColor) {
        super(context);
        mPanelColor = panelColor;
        init();
    }

    public PanelShapeHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelShapeHandle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelShapeHandle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

        // Draw quarter arc closed down to the bottom edge

        mMainShapePath = new Path();
        mMainShapePath.moveTo(0, 0);
        // For a 100x60 view the outline is a line from (0,0) to (50,0), a clockwise arc to
        // (100,30), then (100,60) and (0,60), closed back to (0,0).
        mMainShapePath.arcTo(arcRect, -90, 90);
        mMainShapePath.lineTo(mViewWidth, mViewHeight);
        mMainShapePath.lineTo(0, mViewHeight);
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
