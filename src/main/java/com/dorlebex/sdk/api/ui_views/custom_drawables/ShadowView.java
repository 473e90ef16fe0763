/*
 * Draws a soft shadow: a black rounded rectangle blurred at the edges and placed partly outside
 * the view, so only the blur along one edge stays visible. setConfiguration stores the panel type
 * and handle position and builds the rectangle. onSizeChanged rebuilds it for the new size, and
 * onDraw paints it with the paint made once at construction. Both configuration values must be set
 * before the view is sized or drawn, because building the rectangle switches on them.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

public class ShadowView extends View {

    private RectF mRectF;
    private float mCornerRadius;
    private Paint mPaint;
    private PANEL_TYPE mPanelType;
    private HANDLE_POSITION mHandePosition;


    public ShadowView(Context context) {
        super(context);

        initView();
    }

    /**
     * Blur radius is 3dp and corner radius 4dp, both converted through Utils.dpTOpx. The view uses
     * a software layer because older Android versions do not render mask filters such as
     * BlurMaskFilter with hardware acceleration.
     */
    private void initView() {
        int shadowSize = Utils.dpTOpx(getContext(), 3.0f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));
        mCornerRadius = Utils.dpTOpx(getContext(), 4.0f);
        //Helper to turn off the HW acceleration for this View only
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
    }

    /**
     * Example: if 13dp converts to 26px and 11dp to 22px, a 300x60 view with TOP and CENTER gets
     * the rectangle (26, -22, 274, 38).
     */
    private void prepareView() {
        int sideOfEachRect = Utils.dpTOpx(getContext(), 13.0f);
        int heightOfEeachSide = Utils.dpTOpx(getContext(), 11.0f);
        mRectF = new RectF();

        // TOP moves the rectangle up by 11dp, so its top edge is off-screen and its blurred bottom
        // edge shows 11dp above the view's bottom. Any other panel type moves it down by the same
        // amount, so the blurred top edge shows instead.
        switch (mPanelType) {
            case TOP:
                switch (mHandePosition) {

                    // CENTER insets both sides by 13dp. END insets the left and pushes the right
                    // edge 13dp past the view. Any other handle position does the mirror image.
                    case CENTER:
                        mRectF.set(sideOfEachRect, -heightOfEeachSide, getWidth() - sideOfEachRect, getHeight() - heightOfEeachSide);
                        break;
                    case END:
                        mRectF.set(sideOfEachRect, -heightOfEeachSide, getWidth() + sideOfEachRect, getHeight() - heightOfEeachSide);
                        break;
                    default:
                        mRectF.set(-sideOfEachRect, -heightOfEeachSide, getWidth() - sideOfEachRect, getHeight() - heightOfEeachSide);
                        break;


                }
                break;
            default:
                switch (mHandePosition) {

                    case CENTER:
                        mRectF.set(sideOfEachRect, heightOfEeachSide, getWidth() - sideOfEachRect, getHeight() + heightOfEeachSide);
                        break;
                    case END:
                        mRectF.set(sideOfEachRect, heightOfEeachSide, getWidth() + sideOfEachRect, getHeight() + heightOfEeachSide);
                        break;
                    default:
                        mRectF.set(-sideOfEachRect, heightOfEeachSide, getWidth() - sideOfEachRect, getHeight() + heightOfEeachSide);
                        break;


                }
                break;
        }

        // Rebuilding the rectangle alone does not repaint, so a redraw is requested here.
        invalidate();
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        prepareView();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Draws mRectF, which is null until prepareView has run once.
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
    }

    public void setConfiguration(PANEL_TYPE panelType, HANDLE_POSITION pHandlePosition) {
        mPanelType = panelType;
        mHandePosition = pHandlePosition;
        prepareView();
        // postInvalidate can be called from any thread. The invalidate inside prepareView must run
        // on the UI thread.
        postInvalidate();
    }


}
