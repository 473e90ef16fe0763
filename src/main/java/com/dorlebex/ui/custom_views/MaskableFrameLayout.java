package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout whose children show only inside a rounded mask the size of the layout.
 */
public class MaskableFrameLayout extends FrameLayout
{
	/** Corner radius of the mask as a fraction of its smaller side (0.5 gives a circle). */
	private static final float MASK_CORNER_FRACTION = 0.2f;

	private final Path mMaskPath = new Path();

	public MaskableFrameLayout(Context context)
	{
		super(context);
	}

	public MaskableFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MaskableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		float radius = Math.min(w, h) * MASK_CORNER_FRACTION;
		mMaskPath.reset();
		mMaskPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		int save = canvas.save();
		if (!mMaskPath.isEmpty())
		{
			canvas.clipPath(mMaskPath);
		}
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * @return the mask's width and height in pixels, index 0 the width and index 1 the height
	 */
	public int[] getMaskSize()
	{
		return new int[]{getWidth(), getHeight()};
	}
}
