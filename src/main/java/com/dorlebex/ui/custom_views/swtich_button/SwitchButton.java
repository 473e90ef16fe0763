/*
 * Measures to a default of 52 by 30 dp plus padding unless the parent fixes the size, and paints
 * track and thumb directly in onDraw from the current checked and enabled state, with no child
 * views. The setChecked override invalidates so the thumb redraws in its new place at once,
 * jumping without animation.
 */
package com.dorlebex.ui.custom_views.swtich_button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a click toggles it (CompoundButton),
 * and the thumb sits right when checked. Disabled switches are drawn faded.
 */
public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON_COLOR = Color.parseColor("#4CAF50");
    private static final int TRACK_OFF_COLOR = Color.parseColor("#9E9E9E");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final float mDensity;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact parent size and caps at an at-most limit; e.g. at density 2
        // with no padding it asks for 104 by 60 px.
        int width = resolveSize((int) (52 * mDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the track height gives fully round ends, and the thumb centres use the same radius.
        float radius = mTrack.height() / 2f;
        // Disabled switches draw at 110 of 255, about 43% opacity.
        int alpha = isEnabled() ? 255 : 110;

        mPaint.setColor(isChecked() ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
        // Alpha is set after each setColor, which replaces it with the colour's own alpha.
        mPaint.setAlpha(alpha);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        float inset = 3 * mDensity;
        // The thumb centre sits one radius in from an end, and radius minus inset leaves a 3 dp
        // ring, e.g. track height 60 px at density 2 gives radius 30 and thumb radius 24.
        float cx = isChecked() ? mTrack.right - radius : mTrack.left + radius;
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(cx, mTrack.centerY(), radius - inset, mPaint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }
}
