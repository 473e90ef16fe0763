/*
 * Radio button drawn as a circle with a round picture in its middle. The picture comes from a
 * drawable resource, taken from the XML drawable attribute or set later, or from a caller's
 * bitmap. prepareView turns the kept source into a circular clip sized from the content area that
 * onSizeChanged measures. onDraw paints one circle in the unchecked colour, or, when checked, a
 * checked-colour circle under a slightly smaller unchecked one so a ring shows, then centres the
 * prepared bitmap on top.
 */
package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;

/**
 * Custom radio button is a view with shapes - circle and an image. 
 * When checked - draws an outer and inner circles. 
 * When not checked - only one circle. 
 * Also has an image inside and set's it by setImageBitmap method.
 *  
 */
public class CustomRadioButton extends RadioButton {
    // ------------------------------------------------------------------- 
    // Members
    // ------------------------------------------------------------------- 
	private final String TAG = CustomRadioButton.class.getSimpleName();

	/**
	 * Filled in onSizeChanged: the item sizes are the view size less left+right or top+bottom
	 * padding, and all drawing is sized from them.
	 */
	private int mHorizontalPadding;
	private int mVerticalPadding;
	private int mItemHeight;
	private int mItemWidth;
	private int mViewHeight;
	private int mViewWidth;

	private int mCheckedColor;
	private int mNotCheckedColor;
	private int mImageResource;
	private float mStrokeSize;

	private Paint mPaint;
	private Paint mBitmapPaint;
	private Bitmap mBitmap;
	/**
	 * Source that prepareView clips from; mBitmap holds the clipped and scaled result that onDraw
	 * paints.
	 */
	private Bitmap mOriginalBitmap;

	// ------------------------------------------------------------------- 
    // Ctor
    // ------------------------------------------------------------------- 
	public CustomRadioButton(Context context) {
		super(context);
		initView();
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initXMLVariables(context, attrs);
		initView();
	}

	// ------------------------------------------------------------------- 
    // Private methods
    // ------------------------------------------------------------------- 
	private void initXMLVariables(Context context, AttributeSet attrs) {
		mImageResource = R.drawable.guest_avatar;

		// Any exception while reading is logged and the guest avatar default stays; the TypedArray
		// is recycled in every case.
		TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomRadioButton, 0, 0);
		try {
			mImageResource = arr.getResourceId(R.styleable.CustomRadioButton_drawable, R.drawable.guest_avatar);
		} catch (Exception e) {
			AppLogger.printErrorLog(TAG, "Error when trying to init XML variables: " + e.getMessage());
		} finally {
			arr.recycle();
		}
	}

	private void initView() {
		mCheckedColor = getResources().getColor(R.color.RadioButtonChecked);
		mNotCheckedColor = getResources().getColor(R.color.RadioButtonNotChecked);
		mStrokeSize = getResources().getDimension(R.dimen.RadioButtonStrokeSize);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(mCheckedColor);

		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public void prepareView(){
		// A null mBitmap means the resource must be decoded; inScaled false keeps the resource's
		// own pixel size instead of scaling it for screen density.
		if(mBitmap == null){
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inScaled = false;
			mBitmap = BitmapFactory.decodeResource(getResources(), mImageResource, op);
			mOriginalBitmap = mBitmap;
		}
		
		// Needs mItemWidth and mItemHeight from onSizeChanged. Always starts from the source kept
		// in mOriginalBitmap, not the previous result.
		mBitmap = BitmapUtils.GetBitmapClippedCircle(mOriginalBitmap, (int) (mItemWidth - mStrokeSize * 2), (int) (mItemHeight - mStrokeSize * 2));
		// Clips to the item less a stroke on each side, then scales to the item less one stroke;
		// with a 100px item and a 4px stroke that is 92px, then 96px.
		mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mItemWidth - mStrokeSize), (int) (mItemHeight - mStrokeSize), true);
	}
	
	// ------------------------------------------------------------------- 
    // Overridden methods
    // ------------------------------------------------------------------- 
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mHorizontalPadding = getPaddingLeft() + getPaddingRight();
		mVerticalPadding = getPaddingBottom() + getPaddingTop();
		// For w 120 with 10px padding on each side, the item width is 100.
		mItemWidth = w - mHorizontalPadding;
		mItemHeight = h - mVerticalPadding;
		mViewWidth = w;
		mViewHeight = h;

		prepareView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isChecked()) {
			mPaint.setColor(mNotCheckedColor);
			canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, mItemWidth / 2, mPaint);
		} else {
			mPaint.setColor(mCheckedColor);
			canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, mItemWidth / 2, mPaint);

			mPaint.setColor(mNotCheckedColor);
			// Half a stroke smaller than the outer circle, so a checked-colour ring shows; with a
			// 100px item and a 4px stroke the radii are 50 and 48.
			canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, (mItemWidth / 2) - (mStrokeSize / 2), mPaint);
		}

		// Relies on prepareView having run from onSizeChanged so mBitmap is set; integer division
		// centres it, rounding down on odd gaps.
		canvas.drawBitmap(mBitmap, (mViewWidth - mBitmap.getWidth()) / 2, (mViewHeight - mBitmap.getHeight()) / 2, mBitmapPaint);
	}

	// ------------------------------------------------------------------- 
    // Public Methods
    // ------------------------------------------------------------------- 
	public void setImageResource (int drawable){
		mImageResource = drawable;
		// Dropping mBitmap makes prepareView decode the new resource; before the view has a size,
		// onSizeChanged does that instead.
		mBitmap = null;
		if (mItemWidth > 0 && mItemHeight > 0) {
			prepareView();
		}
		invalidate();
	}
	
	public void setImageBitmap(Bitmap bm, boolean prepareView) {
		mBitmap = bm;
		mOriginalBitmap = mBitmap;
		// With prepareView false the bitmap is drawn as given, unclipped, until the next size
		// change runs prepareView from it.
		if(prepareView && mItemWidth > 0 && mItemHeight > 0){
			prepareView();
		}
		invalidate();
	}
	
	public Bitmap getImageBitmap(){
		// Returns the unclipped source, not the circle drawn on screen.
		return mOriginalBitmap;
	}
}
