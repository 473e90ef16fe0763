package com.dorlebex.ui.custom_views.circular_reveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame layout that can clip one child to a circle, so a circular reveal can run on systems
 * without the native reveal animator (see ViewAnimationUtils).
 */
public class RevealFrameLayout extends FrameLayout
{
	private final Path mRevealPath = new Path();
	private View mTarget;
	private float mCenterX;
	private float mCenterY;
	private float mRadius;
	private boolean mClipping;

	public RevealFrameLayout(Context context)
	{
		super(context);
	}

	public RevealFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/** Starts clipping the given child to a circle around (centerX, centerY), in child coordinates. */
	public void attachRevealInfo(View target, float centerX, float centerY)
	{
		mTarget = target;
		mCenterX = centerX;
		mCenterY = centerY;
		mClipping = true;
	}

	public void setRevealRadius(float radius)
	{
		mRadius = radius;
		invalidate();
	}

	public float getRevealRadius()
	{
		return mRadius;
	}

	/** Stops clipping; the child shows whole again. */
	public void detachRevealInfo()
	{
		mClipping = false;
		mTarget = null;
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		if (!mClipping || child != mTarget)
		{
			return super.drawChild(canvas, child, drawingTime);
		}
		int save = canvas.save();
		mRevealPath.reset();
		mRevealPath.addCircle(child.getLeft() + mCenterX, child.getTop() + mCenterY, mRadius, Path.Direction.CW);
		canvas.clipPath(mRevealPath);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(save);
		return result;
	}
}
