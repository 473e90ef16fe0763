package com.dorlebex.ui.custom_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.ui.custom_views.circular_reveal.animation.SupportAnimator;
import com.dorlebex.ui.custom_views.circular_reveal.animation.ViewAnimationUtils;
import com.dorlebex.ui.custom_views.premium_plans_container_view.PremiumPlansContainerView;

public class WallpaperFullPreview extends RelativeLayout
{
	private final String TAG = WallpaperFullPreview.class.getSimpleName();

	/**
	 * Delay before an unlocked wallpaper asks its listener to fade out.
	 */
	private final int    FADE_OUT_DURATION = 3000; // in millisecends

	private WallpaperFullPreviewListener mWallpaperFullPreviewListener;

	private int    mCenterX;
	private int    mCenterY;
	private int    mStartAnimationRadius;
	private int    mEndAnimationRadius;
	/**
	 * Holds x, y, width and height of the source image at indexes 0 to 3; setWallpaper needs all
	 * four.
	 */
	private int[]  mLocation;
	private Context mContext;

	private ImageView mImageView;

	private ContentItem mContentItem;

	/**
	 * Added after mImageView, so it draws above the wallpaper.
	 */
	private PremiumPlansContainerView mPremiumPlansContainerView;

	/**
	 * The Wallpaper full preview constructor
	 *
	 * @param context Override context
	 * @param attrs   the attributes to get from XML
	 */
	public WallpaperFullPreview(Context context, AttributeSet attrs)
	{
		// Only the XML constructor exists; in edit mode no children are built.
		super(context, attrs);
		mContext = context;
		this.setBackgroundColor(Color.parseColor("#000000"));

		// In case we are in edit mode not draw layouts at all
		if(!isInEditMode())
		{
			// Consume touch events so they don't reach the views below
			this.setClickable(true);

			// Init the view
			initView();

			// Set the visibility to be invisible
			this.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Init the view
	 */
	private void initView()
	{
		// Init the ImageView
		initImageView();

		// Init pay container
		initPayContainer();
	}

	/**
	 * Init the pay container
	 */
	private void initPayContainer()
	{
		// Create the premium plans container view
		mPremiumPlansContainerView = new PremiumPlansContainerView(mContext, null);

		// Set the premium plans view to be invisible
		mPremiumPlansContainerView.setVisibility(INVISIBLE);

		// Create layout params
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Add the premium plans view to current view
		this.addView(mPremiumPlansContainerView, layoutParams);
	}

	/**
	 * Init the ImageView
	 */
	private void initImageView()
	{
		// Create the image view
		mImageView = new ImageView(mContext);

		// Set the ImageView to crop center
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Set the LayoutParams
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Set the image center to the parent layout
		layoutParams.addRule(CENTER_IN_PARENT);

		// Add the ImageView
		this.addView(mImageView, layoutParams);
	}

	/**
	 * Set The wallpaper to show
	 * 
	 * @param contentItem  The related content item
	 * @param drawable     The drawable to set
	 * @param listener     The wallpaper preview listener
	 * @param location     The image location on the screen to init the openning animation
	 */
	public void setWallpaper(ContentItem contentItem, Drawable drawable, WallpaperFullPreviewListener listener, int[] location)
	{
		// Save the content item
		mContentItem = contentItem;

		// Save the location
		mLocation = location;

		// Save the wallpaper preview listener
		mWallpaperFullPreviewListener = listener;

		// Send start to load the wallpaper image
		mWallpaperFullPreviewListener.onLoadStart();

		// Make the wallpaper visibility to be invisible
		this.setVisibility(View.INVISIBLE);

		// Clear the animation
		mPremiumPlansContainerView.clearAnimation();

		// Set the pay container to be invisible
		mPremiumPlansContainerView.setVisibility(INVISIBLE);

		// Set content item
		mPremiumPlansContainerView.setContentItem(mContentItem, LogEventHelper.convertContentItemToScreenName(mContentItem, false));

		// Set the title content
		mPremiumPlansContainerView.setTitle(mContentItem.getItemName());

		// Set the listener on the pay container
		mPremiumPlansContainerView.setWallpaperFullPreviewListener(mWallpaperFullPreviewListener);

		// Clear the ImageView
		mImageView.setImageBitmap(null);

		// Set the image to the image view
		mImageView.setImageDrawable(drawable);

		// Set the visibility to be visible
		this.setVisibility(View.VISIBLE);

		// Animate view
		animateOpenView(location[2], location[3], location[0], location[1]);

		// Send finished to load the wallpaper image
		mWallpaperFullPreviewListener.onLoadFinished();
	}

	/**
	 * Start pay container timer
	 */
	private void startPayContainerTimer()
	{
		// Start timer the will cause the pay container to show
		mPremiumPlansContainerView.postDelayed(new Runnable()
		{
			// Fires 1000 ms after the reveal ends, and does nothing if the preview was hidden by
			// then.
			public void run()
			{
				// Check if we are still visible
				if(getVisibility() == View.VISIBLE)
				{
					// Animate the pay view
					AnimationHelper.animateView(mPremiumPlansContainerView, new FadeAnimation(false), new ViewAnimationListener()
					{
						// Made visible at the start so the fade-in is seen.
						public void onAnimationStart()
						{
							// Set the pay container to be visible
							mPremiumPlansContainerView.setVisibility(View.VISIBLE);
						}

						public void onAnimationEnd()
						{
							// setWallpaper also clears this animation before the container is
							// reused.
							mPremiumPlansContainerView.clearAnimation();
						}
					});
				}
			}
		}, 1000);
	}

	/**
	 * Start image fade out timer
	 */
	private void startFadeOutTimer()
	{
		// Start timer the will cause the image to fade
		mPremiumPlansContainerView.postDelayed(new Runnable()
		{
			// Used only for unlocked items; skipped if the preview was hidden within
			// FADE_OUT_DURATION.
			@Override
			public void run()
			{
				// Check if we are still visible
				if(getVisibility() == View.VISIBLE)
				{
					// Notify to fade out
					mWallpaperFullPreviewListener.animateFadeOut();
				}
			}
		}, FADE_OUT_DURATION);
	}

	/**
	 * Animate the wallpaper open animation
	 *
	 * @param width   The start background image width (zoomed to fill screen)
	 * @param height  The start background image height (zoomed to fill screen)
	 * @param startX  The start background image x position
	 * @param startY  The start background image y position
	 */
	private void animateOpenView(int width, int height, int startX, int startY)
	{
		this.mCenterX = startX + width / 2;
		// The reveal centres on the source image. With x 100, y 400, width 300 and height 450, the
		// centre is (250, 625) and the start radius is min(200, 300) = 200. On a 1080x1920 view
		// the end radius is 1920. INVISIBLE still lays out, so the size is known.
		this.mCenterY = startY + height / 2;

		// The start radius is taken from the smaller side of the starting image
		this.mStartAnimationRadius = (int)Math.min(width / 1.5, height / 1.5);

		// The end radius is the larger side of this view
		this.mEndAnimationRadius = Math.max(this.getWidth(), this.getHeight());

		// Use the support library for earlier support
		SupportAnimator revealAnimator = ViewAnimationUtils.createCircularReveal(this, mCenterX, mCenterY, mStartAnimationRadius, mEndAnimationRadius, new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator) { }

			@Override
			public void onAnimationRepeat(Animator animator) { }

			@Override
			public void onAnimationCancel(Animator animator) { }

			@Override
			public void onAnimationEnd(Animator animator)
			{
				// In case the item is locked we need to load the premium plans container
				if(mContentItem.getIsItemLocked())
				{
					// Request all premium plans
					mPremiumPlansContainerView.loadPremiumPlansIfneeded(mContentItem);

					// Start pay container timer
					startPayContainerTimer();
				}
				else
				{
					// Start fade out timer
					startFadeOutTimer();
				}
			}
		});

		revealAnimator.setInterpolator(new DecelerateInterpolator());
		// The open reveal takes 250 ms; the lock check and timers wait for its end.
		revealAnimator.setDuration(250);
		revealAnimator.start();
	}

	/**
	 * Animate the wallpaper close animation
	 * 
	 * @param listener The animation listener
	 */
	public void animateCloseView(Animator.AnimatorListener listener)
	{
		// This runs the open reveal in reverse from the saved centre and radii, so animateOpenView
		// must have run first.
		SupportAnimator animator = ViewAnimationUtils.createCircularReveal(this, mCenterX, mCenterY, mEndAnimationRadius, mStartAnimationRadius, listener);

		animator.setInterpolator(new DecelerateInterpolator());
		// Closing at 100 ms is faster than the 250 ms open.
		animator.setDuration(100);
		animator.start();
	}

	/**
	 * Wallpaper preview listener interface
	 */
	public interface WallpaperFullPreviewListener
	{
		/**
		 * setWallpaper calls this and onLoadFinished synchronously, before and after its setup.
		 */
		void onLoadStart();
		void onLoadFinished();
		void onLoadFaild();

		/**
		 * Called at most once per unlocked preview, FADE_OUT_DURATION after the reveal.
		 */
		void animateFadeOut();

		/**
		 * Passed on to the premium plans container; this class never calls it.
		 */
		void onUnlockClicked(ContentItem contentItem, String fromScreen);
	}
}
