package com.dorlebex.ui.dialogs.edit_avatar_dialog.scaleable_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.dialogs.edit_avatar_dialog.scaleable_view.decoder.ImageDecoder;

import java.io.File;
import java.io.InputStream;

/**
 * Shows a picture that the user can pan and pinch-zoom, turned by 0, 90, 180 or 270 degrees. The
 * picture is decoded subsampled so that it is no larger than the screen needs.
 */
public class SubsamplingScaleImageView extends View
{
	private static final String TAG = SubsamplingScaleImageView.class.getSimpleName();

	/** The picture's edges may not come inside the view's edges (or it stays inside when smaller). */
	public static final int PAN_LIMIT_INSIDE = 1;
	/** The picture may be panned until it is just outside the view. */
	public static final int PAN_LIMIT_OUTSIDE = 2;
	/** The picture may be panned until one of its edges reaches the view's centre. */
	public static final int PAN_LIMIT_CENTER = 3;

	private static final float MAX_SCALE_FACTOR = 4f;

	private Bitmap mBitmap;
	private int mOrientation = 0;
	private int mPanLimit = PAN_LIMIT_INSIDE;
	/** Scale of the picture on screen, and the picture centre's offset from the view centre. */
	private float mScale = 1f;
	private float mMinScale = 1f;
	private float mOffsetX = 0f;
	private float mOffsetY = 0f;
	private boolean mNeedsFit = true;
	private ImageDecoder mImageDecoder = new SkiaImageDecoder();

	private final Matrix mMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mPanDetector;

	public SubsamplingScaleImageView(Context context)
	{
		super(context);
		init(context);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float newScale = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_FACTOR, mScale * detector.getScaleFactor()));
				float factor = newScale / mScale;
				// Keep the point under the fingers in place
				float focusX = detector.getFocusX() - getWidth() / 2f;
				float focusY = detector.getFocusY() - getHeight() / 2f;
				mOffsetX = focusX + (mOffsetX - focusX) * factor;
				mOffsetY = focusY + (mOffsetY - focusY) * factor;
				mScale = newScale;
				limitOffsets();
				invalidate();
				return true;
			}
		});
		mPanDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				mOffsetX -= distanceX;
				mOffsetY -= distanceY;
				limitOffsets();
				invalidate();
				return true;
			}
		});
	}

	public void setImageDecoder(ImageDecoder imageDecoder)
	{
		mImageDecoder = imageDecoder;
	}

	/**
	 * Loads the picture from a file path or a content/file URI string.
	 */
	public void setImageUri(String imageUri)
	{
		if (imageUri == null)
		{
			return;
		}
		Uri uri = Uri.parse(imageUri);
		if (uri.getScheme() == null)
		{
			uri = Uri.fromFile(new File(imageUri));
		}
		try
		{
			mBitmap = mImageDecoder.decode(getContext(), uri);
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Unable to decode image " + imageUri + ": " + e.getMessage());
			mBitmap = null;
		}
		mOrientation = 0;
		mNeedsFit = true;
		invalidate();
	}

	public int getOrientation()
	{
		return mOrientation;
	}

	/**
	 * @param orientation 0, 90, 180 or 270 degrees clockwise
	 */
	public void setOrientation(int orientation)
	{
		mOrientation = orientation;
		mNeedsFit = true;
		invalidate();
	}

	/**
	 * @param panLimit PAN_LIMIT_INSIDE, PAN_LIMIT_OUTSIDE or PAN_LIMIT_CENTER
	 */
	public void setPanLimit(int panLimit)
	{
		mPanLimit = panLimit;
		limitOffsets();
		invalidate();
	}

	private boolean isTurned()
	{
		return mOrientation == 90 || mOrientation == 270;
	}

	private int shownWidth()
	{
		return isTurned() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	private int shownHeight()
	{
		return isTurned() ? mBitmap.getWidth() : mBitmap.getHeight();
	}

	/** Fits the whole (turned) picture into the view, centred. */
	private void fitToView()
	{
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		mMinScale = Math.min(getWidth() / (float) shownWidth(), getHeight() / (float) shownHeight());
		mScale = mMinScale;
		mOffsetX = 0;
		mOffsetY = 0;
		mNeedsFit = false;
	}

	private float limitOffset(float offset, float pictureSize, float viewSize)
	{
		float limit;
		switch (mPanLimit)
		{
			case PAN_LIMIT_OUTSIDE:
				limit = (pictureSize + viewSize) / 2f;
				break;
			case PAN_LIMIT_CENTER:
				limit = pictureSize / 2f;
				break;
			default:
				limit = Math.abs(pictureSize - viewSize) / 2f;
				break;
		}
		return Math.max(-limit, Math.min(limit, offset));
	}

	private void limitOffsets()
	{
		if (mBitmap == null)
		{
			return;
		}
		mOffsetX = limitOffset(mOffsetX, shownWidth() * mScale, getWidth());
		mOffsetY = limitOffset(mOffsetY, shownHeight() * mScale, getHeight());
	}

	private Matrix updateMatrix()
	{
		mMatrix.reset();
		mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		mMatrix.postRotate(mOrientation);
		mMatrix.postScale(mScale, mScale);
		mMatrix.postTranslate(getWidth() / 2f + mOffsetX, getHeight() / 2f + mOffsetY);
		return mMatrix;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mNeedsFit = true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mBitmap == null)
		{
			return;
		}
		if (mNeedsFit)
		{
			fitToView();
		}
		canvas.drawBitmap(mBitmap, updateMatrix(), mBitmapPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mBitmap == null)
		{
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
		{
			mPanDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * @return what the view shows now, at the view's size; the turned picture when the view has not
	 * been laid out; null with no picture
	 */
	public Bitmap getBitmap()
	{
		if (mBitmap == null)
		{
			return null;
		}
		if (getWidth() == 0 || getHeight() == 0)
		{
			Matrix rotation = new Matrix();
			rotation.postRotate(mOrientation);
			return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotation, true);
		}
		if (mNeedsFit)
		{
			fitToView();
		}
		Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(mBitmap, updateMatrix(), mBitmapPaint);
		return result;
	}

	/**
	 * Decodes the whole picture with BitmapFactory, subsampled to about the screen's size.
	 */
	public static class SkiaImageDecoder implements ImageDecoder
	{
		@Override
		public Bitmap decode(Context context, Uri uri) throws Exception
		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decodeStream(context, uri, bounds);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;
			while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide)
			{
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decodeStream(context, uri, options);
			if (bitmap == null)
			{
				throw new RuntimeException("Image could not be decoded: " + uri);
			}
			return bitmap;
		}

		private Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws Exception
		{
			if ("file".equals(uri.getScheme()))
			{
				return BitmapFactory.decodeFile(uri.getPath(), options);
			}
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			try
			{
				return BitmapFactory.decodeStream(inputStream, null, options);
			}
			finally
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
		}
	}
}
