package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;

/**
 * LanguageView - Ronded and scaled language flag designed view
 */
public class LanguageView extends ImageView
{
	/**
	 * Tag used only for the error log when the XML attributes cannot be read.
	 */
	private final String TAG = LanguageView.class.getSimpleName();

	private float mViewWidth;  // The view width
	private float mViewHeight; // The view height

	private float mCornerRadius; // The corner radius

	private Bitmap       mLanguageBitmap;
	private int          mLanguageImageResource; // The drawable resource
	private BitmapShader mBitmapShader;          // Holds the bitmap
	private Paint        mBitmapPaint;           // Paints the bitmap onto the view canvas

	/**
	 * Constructor
	 *
	 * @param context the ParentActivity context
	 */
	public LanguageView(Context context)
	{
		super(context);
		// A view built in code skips the XML read, so mLanguageImageResource stays 0 until
		// setLanguageImageResource is called.
		initView();
	}

	/**
	 * Constructor
	 *
	 * @param context the ParentActivity context
	 * @param attrs   the attributes that comes from the XML file
	 */
	public LanguageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initXMLVariables(context, attrs);
		initView();
	}

	/**
	 * Init the XML variables
	 */
	private void initXMLVariables(Context context, AttributeSet attrs)
	{
		// Get the default language image resource
		mLanguageImageResource = R.drawable.language_en;

		// Zero default style and style resource mean only the XML attributes and the theme supply
		// the value.
		TypedArray languageViewAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LanguageView, 0, 0);
		try
		{
			// Get the chosen language image resource
			mLanguageImageResource = languageViewAttrs.getResourceId(R.styleable.LanguageView_languageImageResource, R.drawable.language_en);
		}
		catch (Exception e)
		{
			// On failure mLanguageImageResource keeps the English flag set just above.
			AppLogger.printErrorLog(TAG, "Error when trying to init XML variables: " + e.getMessage());
		}
		finally
		{
			// Recycled in finally so it is released even when the read throws; the array must not
			// be touched after this.
			languageViewAttrs.recycle();
		}
	}

	/**
	 * Init the view
	 */
	private void initView()
	{
		// Get the view dimensions from resources
		mViewWidth = getResources().getDimension(R.dimen.LanguageViewWidth);
		// getDimension returns pixels, so the flag size is fixed by resources and not by the size
		// the parent measures.
		mViewHeight = getResources().getDimension(R.dimen.LanguageViewHeight);

		mCornerRadius = getResources().getDimension(R.dimen.LanguageViewCornerRadius);

		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Set the correct width and height
		getLayoutParams().width = (int)mViewWidth;
		// The float sizes are cut to int, so 40.7px becomes 40; the scaled bitmap in prepareView
		// uses the same cut values.
		getLayoutParams().height = (int)mViewHeight;

		// Init the view
		prepareView();
	}

	/**
	 * Init the view
	 */
	private void prepareView()
	{
		// Create scaled bitmap
		mLanguageBitmap = BitmapFactory.decodeResource(getResources(), mLanguageImageResource);
		// Scaled to the resource size, not to the w and h given to onSizeChanged; every call
		// decodes the resource again from scratch.
		mLanguageBitmap = Bitmap.createScaledBitmap(mLanguageBitmap, (int)mViewWidth, (int)mViewHeight, true);

		// Create rounded corner bitmap
		mLanguageBitmap = BitmapUtils.getRoundedCornerBitmap(mLanguageBitmap, mCornerRadius);

		// Paint the BitmapShader according to the bitmap
		mBitmapShader = new BitmapShader(mLanguageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// CLAMP repeats the edge pixels if the shader is drawn past the bitmap bounds.
		mBitmapPaint.setShader(mBitmapShader);

		// Set the source image to imageview
		this.setImageBitmap(mLanguageBitmap);
	}

	/**
	 * Set the language image resourse and refresh
	 *
	 * @param languageImageResource the language image resource
	 */
	public void setLanguageImageResource(int languageImageResource)
	{
		// Save the language image resource
		this.mLanguageImageResource = languageImageResource;

		// Init the view
		prepareView();

		// Invalidate the view
		invalidate();
	}

	/**
	 * Convert language code to image resource
	 */
	public static int convertLanguageCodeToImageResource(Context context, String languageCode)
	{
		// Init the default result
		int languageImageResource = R.drawable.language_add;

		// Check input
		if (languageCode != null)
		{
			// In case we get languageCode that is represented as "iw" we need to convert it to "he"
			if (languageCode.equals("iw"))
			{
				// Java's Locale still reports Hebrew as "iw", while the code array uses "he".
				languageCode = "he";
			}

			// Get the languageCode array
			String[] languageCodeArray = context.getResources().getStringArray(R.array.LanguageCodeArray);

			// Get the languageImage array
			int[] languageImageArray = initLanguageImagesArray();

			// Run on the languageCode array
			for (int i = 0; i < languageCodeArray.length; i++)
			{
				// And if found the same language code we want to get the same index from the image language array
				if (languageCodeArray[i].equals(languageCode))
				{
					// Return the related language image
					languageImageResource = languageImageArray[i];

					// The first match wins; a null or unmatched code keeps language_add.
					break;
				}
			}
		}

		// Return the language image resources
		return languageImageResource;
	}

	/**
	 * Init the language image array
	 */
	public static int[] initLanguageImagesArray()
	{
		// The order must match R.array.LanguageCodeArray index by index; a match past the last of
		// these 32 entries would throw ArrayIndexOutOfBoundsException.
		return new int[]{
				R.drawable.language_en, R.drawable.language_es, R.drawable.language_esrus, R.drawable.language_pt,
				R.drawable.language_fr, R.drawable.language_it, R.drawable.language_de,    R.drawable.language_el,
				R.drawable.language_nl, R.drawable.language_ru, R.drawable.language_cs,    R.drawable.language_sv,
				R.drawable.language_tr, R.drawable.language_pl, R.drawable.language_zh_tw, R.drawable.language_zh,
				R.drawable.language_ja, R.drawable.language_ko, R.drawable.language_hr,    R.drawable.language_da,
				R.drawable.language_fi, R.drawable.language_he, R.drawable.language_ar,    R.drawable.language_in,
				R.drawable.language_hi, R.drawable.language_vi, R.drawable.language_th,    R.drawable.hungarian_hu,
				R.drawable.norwegian_no, R.drawable.romanian_ro, R.drawable.ukrainian_uk, R.drawable.language_sk
		};
	}
}
