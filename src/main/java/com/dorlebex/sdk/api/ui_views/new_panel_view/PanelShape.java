/*
 * Draws a panel background as a custom View: a filled shape with a rounded top-right corner and a
 * curved top-left edge, with an inner region erased so that whatever lies behind the view shows
 * through, outlined by a thin stroke. Each layout pass reads the view size, rebuilds the paints
 * and then the paths from that size, and onDraw only replays the stored paths, so the shape tracks
 * the current bounds. The panel color is kept in a field that setPanelColor updates and the next
 * layout reapplies.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PanelShape extends View {

    /**
     * Fraction of the view height left empty above the shape; a 500 px tall view gets a 100 px top
     * margin.
     */
    private static final float TOP_MARGIN_PERCENT = 0.2f;
    /**
     * Side of the square that bounds the top-right corner arc, so the drawn corner has a 70 px
     * radius.
     */
    private static final float TOP_CORNER_RADIUS = 140f;
    private static final int HOLLOW_PAINT_COLOR = 0x10000000;


    private Paint mPaint;
    private Paint mInnerHollowPaint;
    private Path mMainShapePath;
    private Path mInnerHollowPath;
    private Path mPointyCapPath;
    private int mViewWidth;
    private int mViewHeight;
    private int mPanelColor;

    public PanelShape(Context context, int panelColor) {
        super(context);
        mPanelColor = panelColor;
        init();
    }

    /**
     * The XML-style constructors leave mPanelColor at 0, which is fully transparent, until
     * setPanelColor is called.
     */
    public PanelShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelShape(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // An offscreen layer keeps the CLEAR mode used in onDraw working on this view's own
        // pixels, so the hole becomes transparent within the view.
        setWillNotDraw(false);

        // Draw on a hardware layer
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    private void layout() {

       initShapePaint();

        float marginTop = mViewHeight * TOP_MARGIN_PERCENT;
        initMainShapePath(marginTop);
        initPointyCapShapePath(marginTop);

        hollowShape(marginTop);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes are read here because they are only known after layout; the paints and paths are
        // rebuilt on every pass.
        mViewWidth = getWidth();
        mViewHeight = getHeight();

        layout();

    }

    private void initPointyCapShapePath(float marginTop) {
        // Shape params

        Point highPoint = new Point(mViewWidth, (int) (marginTop));
        // The cap is a closed cubic from the right edge at the top margin to x = 47; closing it
        // adds a straight base along the margin line.
        Point ctr1 = new Point((int) (0.3 * (double) mViewWidth), (int) (marginTop));
        Point ctr2 = new Point((int) (0.15 * (double) mViewWidth), 0);
        Point endPoint = new Point(47, (int) (marginTop));

        // Draw cubic curve

        mPointyCapPath = new Path();
        mPointyCapPath.moveTo(highPoint.x, highPoint.y);
        mPointyCapPath.cubicTo(ctr1.x, ctr1.y, ctr2.x, ctr2.y, endPoint.x, endPoint.y);
        mPointyCapPath.close();
    }

    private void initMainShapePath(float marginTop) {
        // Shape params

        float finishTopY = marginTop + TOP_CORNER_RADIUS;
        RectF arcRect = new RectF(mViewWidth - TOP_CORNER_RADIUS, marginTop, mViewWidth, finishTopY);

        Point ctr1 = new Point(70, (int) marginTop);
        Point ctr2 = new Point(-260, -60);
        // The curve ends on the left edge at five top margins plus 140. For a 1000x500 view that
        // is y = 640, below the view, and the next lineTo brings the outline back up to the
        // bottom-left corner.
        Point endPoint = new Point(0, (int) (marginTop * 5f + TOP_CORNER_RADIUS));


        // Draw cubic curve

        mMainShapePath = new Path();
        mMainShapePath.moveTo(mViewWidth, mViewHeight);
        mMainShapePath.lineTo(mViewWidth, finishTopY);
        // arcTo first draws a straight line from the current point to the arc start at the right
        // middle of arcRect, then sweeps 90 degrees counterclockwise to its top center.
        mMainShapePath.arcTo(arcRect, 0, -90);
        // The second control point lies outside the view, which pulls the curve up and to the left
        // before it meets the left edge.
        mMainShapePath.cubicTo(ctr1.x, ctr1.y, ctr2.x, ctr2.y, endPoint.x, endPoint.y);
        mMainShapePath.lineTo(0, mViewHeight);
        mMainShapePath.lineTo(mViewWidth, mViewHeight);
        mMainShapePath.close();

    }

    private void initShapePaint() {

        mPaint = new Paint();
        mPaint.setColor(mPanelColor);

        mInnerHollowPaint = new android.graphics.Paint();
        mInnerHollowPaint.setColor(HOLLOW_PAINT_COLOR);
        // CLEAR sets every covered pixel to fully transparent, whatever the paint color.
        mInnerHollowPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
    }

    private void hollowShape(float marginTop) {

        float margin = (float) (0.04 * mViewWidth);

        // Hollow cutout path
        float hollowX = margin;
        float hollowY = (float) (marginTop + 0.1 * mViewHeight);
        float hollowBottom = (float) (0.95 * mViewHeight);

        float cornerY = (float) (0.8 * mViewHeight);
        float cornerRadiusX = 3.5f * margin;

        float innerCornerRight = mViewWidth - (float) (1.25 * margin);

        RectF arcRect = new RectF(mViewWidth - cornerRadiusX, cornerY, innerCornerRight, 0.9f * mViewHeight);
        RectF innerArcRect = new RectF(mViewWidth - cornerRadiusX - 4f * margin, mViewHeight - 2f * (mViewHeight - (0.9f * mViewHeight)), mViewWidth - cornerRadiusX, hollowBottom);

        mInnerHollowPath = new Path();
        mInnerHollowPath.moveTo(hollowX, hollowY);
        mInnerHollowPath.lineTo(mViewWidth - margin, hollowY);
        mInnerHollowPath.lineTo(mViewWidth - margin, cornerY);
        mInnerHollowPath.lineTo(innerCornerRight, cornerY);
        // Sweeps from the top center of arcRect (905, 400 in the example) counterclockwise to its
        // left middle (860, 425).
        mInnerHollowPath.arcTo(arcRect, -90, -90);
        // Continues from the right middle of innerArcRect (700..860 by 400..475 in the example)
        // clockwise to its bottom center (780, 475). From there the outline runs left along the
        // hollow bottom.
        mInnerHollowPath.arcTo(innerArcRect, 0, (float) 90);
        mInnerHollowPath.lineTo(hollowX, hollowBottom);
        mInnerHollowPath.close();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the panel is filled first, the hollow is cleared out of it next, and the
        // border is stroked last so it stays visible on the cleared edge.
        canvas.drawPath(mMainShapePath, mPaint);

        // Draw hollow section
        canvas.drawPath(mInnerHollowPath, mInnerHollowPaint);
        // The border paint copies the hollow paint but drops the CLEAR mode, so the stroke
        // actually paints its color.
        Paint borderPaint = new Paint(mInnerHollowPaint);
        borderPaint.setXfermode(null);
        borderPaint.setColor(0xBCCAFFCA);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        canvas.drawPath(mInnerHollowPath, borderPaint);
        super.onDraw(canvas);
    }

    public void setPanelColor(int panelColor){
        // Stored in mPanelColor, so the next onLayout rebuilds the paint with this color.
        mPanelColor = panelColor;
        // Before the first layout no paint exists yet, and onLayout picks up the stored color when
        // it builds one. postInvalidate may be called from any thread.
        if(mPaint != null){

            mPaint.setColor(panelColor);
            postInvalidate();
        }
    }
}
