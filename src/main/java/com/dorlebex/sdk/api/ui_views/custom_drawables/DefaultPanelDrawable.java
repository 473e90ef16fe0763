/*
 * Draws one panel toggle tab: a white background that is square at the edge the panel is attached
 * to and rounded at the other, with a translucent plus or minus sign on top. The panel type and
 * drawable type together choose which rectangles and sign path `initRectF` builds. Those shapes
 * are rebuilt whenever the bounds or panel type change, and `draw` only paints the prebuilt
 * geometry. The drawable type is fixed at construction, so only the open or the close set of
 * shapes is ever filled and drawn.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

public class DefaultPanelDrawable extends Drawable {

    private int mBaseColor;

    private int mWidth, mHeight;

    private Path mPlus = new Path();

    private Path mMinus = new Path();

    /**
     * Paint for the plus/minus sign; its corner effect rounds the sharp polygon corners, and its
     * shadow lifts the sign off the background.
     */
    private Paint mXPaint;

    private Paint mBgPaint;

    private static final float LINE_WIDTH = 0.258f;

    private static final float SIZE_RATIO = 0.54f;

    private static final float CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN = 0.6f;
    private int mXcolor;

    private RectF mOpenBackgroundRectF, mCloseBackgroundRectF;

    private RectF mCloseBackgroundRoundedRectF, mOpenBackgroundRoundedRectF;

    private PANEL_TYPE mPanelType;

    private PanelDrawableType mDrawableType;

    private boolean mDrawSign = true;

    /**
     * Kept apart from the paints because `draw` calls `setColor` on both paints, which replaces
     * their alpha; this value is what scales each frame.
     */
    private int mAlpha = 255;

    /**
     * Bounds are still zero here, so the geometry built at the end is empty until `onBoundsChange`
     * supplies real dimensions.
     */
    public DefaultPanelDrawable(Context context, PANEL_TYPE panelType, PanelDrawableType drawableType) {
        float scaleFactor = ScreenUtils.getScaleFactor(context);

        mWidth *= scaleFactor;
        mHeight *= scaleFactor;

        mBaseColor = Color.parseColor("#ffffff");
        mXcolor = Color.parseColor("#cdffffff");

        mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mXPaint.setStrokeJoin(Paint.Join.ROUND);
        mXPaint.setStrokeCap(Paint.Cap.ROUND);
        mXPaint.setPathEffect(new CornerPathEffect(15));
        mXPaint.setColor(mXcolor);
        mXPaint.setShadowLayer(4.5f,0.0f, 1.5f, 0x45000000);
        mXPaint.setDither(true);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBgPaint.setColor(mBaseColor);
        mBgPaint.setDither(true);

        mPanelType = panelType;
        mDrawableType = drawableType;

        initRectF();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mBgPaint.setAlpha(alpha);
        mXPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
        mXPaint.setColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();
        initRectF();
    }

    /**
     * Builds the background pair for the current drawable type. A full-width square-cornered
     * rectangle covers the edge side and a rounded rectangle covers the whole tab, so only the far
     * corners show rounding. For a close tab with height 100, the rounded part spans 0–40 (TOP) or
     * 60–100 (BOTTOM). The square part spans 0–30.8 or 78–100, and the minus is centred at y 20 or
     * 80. The rest of the close tab is left empty.
     */
    private void initRectF() {
        switch (mPanelType) {
            case TOP:
                if (mDrawableType == PanelDrawableType.OPEN_VIEW) {
                    mOpenBackgroundRectF = new RectF(0, 0, mWidth, mHeight / 2f);
                    mOpenBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight);
                    generatePlusButtonPath(mWidth / 2f, mHeight / 2f);
                } else {
                    mCloseBackgroundRectF = new RectF(0, 0, mWidth, (mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) / 1.3f);
                    mCloseBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN);
                    generateMinusButtonPath(mWidth / 2f, (mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) / 2f);
                }
                break;
            case BOTTOM:
                if (mDrawableType == PanelDrawableType.OPEN_VIEW) {
                    mOpenBackgroundRectF = new RectF(0, mHeight / 2f, mWidth, mHeight);
                    mOpenBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight);
                    generatePlusButtonPath(mWidth / 2f, mHeight / 2f);
                } else {
                    mCloseBackgroundRectF = new RectF(0, mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN * 1.3f, mWidth, mHeight);
                    mCloseBackgroundRoundedRectF = new RectF(0, mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN, mWidth, mHeight);
                    generateMinusButtonPath(mWidth / 2f, mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN + (mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) / 2f);
                }
                break;
        }
    }

    /**
     * Traces the plus outline as a 12-corner polygon around the centre. For width 100: bar
     * thickness is `outSize`/2 = 12.9 (half-thickness 6.45). Arm length is 27 − 25.8/3.5 ≈ 19.63,
     * so each arm tip is about 26.1 from the centre.
     */
    private void generatePlusButtonPath(float centerX, float centerY) {
        float outSize = mWidth * LINE_WIDTH;
        float size = mWidth * SIZE_RATIO / 2f - outSize / 3.5f;

        // The path is reused across bounds changes, so it must be cleared before retracing.
        mPlus.reset();
        mPlus.moveTo(centerX - outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mPlus.lineTo(centerX - size - outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mPlus.lineTo(centerX - size - outSize / 2F / 2F, centerY - outSize / 2F / 2F);
        mPlus.lineTo(centerX - outSize / 2F / 2F, centerY - outSize / 2F / 2F);
        mPlus.lineTo(centerX - outSize / 2F / 2F, centerY - outSize / 2F / 2F - size);
        mPlus.lineTo(centerX + outSize / 2F / 2F, centerY - outSize / 2F / 2F - size);
        mPlus.lineTo(centerX + outSize / 2F / 2F, centerY - outSize / 2F / 2F);
        mPlus.lineTo(centerX + outSize / 2F / 2F + size, centerY - outSize / 2F / 2F);
        mPlus.lineTo(centerX + outSize / 2F / 2F + size, centerY + outSize / 2F / 2F);
        mPlus.lineTo(centerX + outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mPlus.lineTo(centerX + outSize / 2F / 2F, centerY + outSize / 2F / 2F + size);
        mPlus.lineTo(centerX - outSize / 2F / 2F, centerY + outSize / 2F / 2F + size);
        mPlus.lineTo(centerX - outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mPlus.lineTo(centerX - size - outSize / 2F / 2F, centerY + outSize / 2F / 2F);
    }

    /**
     * Traces the minus as a single horizontal bar with the same thickness as the plus. The bar is
     * shorter: for width 100, the half-length is 27 − 25.8/2.6 + 6.45 ≈ 23.5.
     */
    private void generateMinusButtonPath(float centerX, float centerY) {
        float outSize = mWidth * LINE_WIDTH;
        float size = mWidth * SIZE_RATIO / 2f - outSize / 2.6f;

        mMinus.reset();
        mMinus.moveTo(centerX - size - outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mMinus.lineTo(centerX - size - outSize / 2F / 2F, centerY - outSize / 2F / 2F);
        mMinus.lineTo(centerX + size + outSize / 2F / 2F, centerY - outSize / 2F / 2F);
        mMinus.lineTo(centerX + size + outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mMinus.lineTo(centerX - size - outSize / 2F / 2F, centerY + outSize / 2F / 2F);
        mMinus.lineTo(centerX - size - outSize / 2F / 2F, centerY - outSize / 2F / 2F);
    }

    @Override
    public void draw(Canvas canvas) {
        // Colours are reapplied every frame so a changed base colour shows up. Each paint's own
        // alpha is then multiplied by `mAlpha`, e.g. base alpha 255 with `mAlpha` 128 gives
        // 255·128/255 = 128.
        mBgPaint.setColor(mBaseColor);
        mBgPaint.setAlpha(Color.alpha(mBaseColor) * mAlpha / 255);
        mXPaint.setColor(mXcolor);
        mXPaint.setAlpha(Color.alpha(mXcolor) * mAlpha / 255);

        // Corner radius scales with the tab width, so the shape keeps its proportions at any size.
        float radius = mWidth * 0.14084508f;

        switch (mDrawableType) {
            case OPEN_VIEW:
                // The square rectangle is drawn under the same paint as the rounded one, hiding
                // the rounded corners on the edge side.
                canvas.drawRect(mOpenBackgroundRectF, mBgPaint);
                canvas.drawRoundRect(mOpenBackgroundRoundedRectF, radius, radius, mBgPaint);
                if (mDrawSign) {
                    canvas.drawPath(mPlus, mXPaint);
                }
                break;
            case CLOSE_VIEW:
                canvas.drawRect(mCloseBackgroundRectF, mBgPaint);
                canvas.drawRoundRect(mCloseBackgroundRoundedRectF, radius, radius, mBgPaint);
                if (mDrawSign) {
                    canvas.drawPath(mMinus, mXPaint);
                }
                break;
        }
    }

    /**
     * Moving the tab to the other edge needs fresh geometry, so the shapes are rebuilt before the
     * redraw is requested.
     */
    public void setPanelType(PANEL_TYPE panelType) {
        mPanelType = panelType;
        initRectF();
        invalidateSelf();
    }

    /**
     * Only the stored colour matters for rendering, since `draw` reapplies it with the current
     * alpha.
     */
    public void setBaseColor(int baseColor) {
        mBaseColor = baseColor;
        mBgPaint.setColor(baseColor);
    }

    /**
     * Hides or shows the sign while keeping the background, then requests a redraw.
     */
    public void setDrawSign(boolean drawSign) {
        mDrawSign = drawSign;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Selects whether the tab shows the plus (opening) or the minus (closing) shape and which
     * rectangle set is built.
     */
    public enum PanelDrawableType {
        OPEN_VIEW, CLOSE_VIEW
    }
}
