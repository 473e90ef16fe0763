package com.dorlebex.ui.custom_views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.ArrayList;

/**
 * Bar pinned under the desktop. It is sized from the screen, passes button taps to a listener
 * after 100 ms, can be pushed down by accumulated scroll and slides back up.
 */
public class DesktopBottomBar extends RelativeLayout {

	public enum BOTTOM_BAR_ACTION {
		OPEN_FEED, RETURN_TO_DESKTOP, KID_ZONE
	}

	public interface OnDesktopBottomBarListener {
		void onClick(BOTTOM_BAR_ACTION action);
	}

	public interface IOnNewFeedCountListener {
		void hasNewFeeds();
	}

	private final String TAG = DesktopBottomBar.class.getName();
	private Context mContext;
	private View mRootView;
	private OnDesktopBottomBarListener mOnDesktopBottomBarListener;
	private GeneralUtils.StaticHandler mStaticHandler;

	private float mViewHeight;
	private LinearLayout mBottomBarContainer;
	private SimpleDraweeView mAvatarImageView;

	private RelativeLayout mFeenCounterContainerLay;
	private TextView mFeedCounterTextView;
	private IOnNewFeedCountListener mOnNewFeedCountListener;

	private int mBottomBarHeight;

	private int mScrollDeltaY;
	private boolean mIsAnimationRunning;
	private boolean mIsScrolling;
	private int mThresholdScrollDeltaY;

	public static final float BOTTOM_BAR_HEIGHT_PERCENTAGE = 0.08f;

	/**
	 * 1000 * 60 * 10 = 600000 ms.
	 */
	public static final long FEED_COUNT_CHECK_TRESHOLD = 1000 * 60 * 10; // 10
																		// min
	private long mLastFeedCountCheckTimeStamp = 0;

	private ArrayList<View> viewsTouchList = new ArrayList<View>();

	public DesktopBottomBar(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public DesktopBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Init the local view
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		viewsTouchList.clear();
		mStaticHandler = new GeneralUtils.StaticHandler();

		/**
		 * inflate the view of the bottom bar
		 */
		mRootView = inflate(context, R.layout.desktop_bottom_bar_view_layout,
				null);

		LinearLayout.LayoutParams rootViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.setLayoutParams(rootViewLayoutParams);

		/**
		 * Get the bottom bar parent and set its height by the screen size
		 */
		mBottomBarContainer = (LinearLayout) mRootView
				.findViewById(R.id.AvatarMainContainer);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomBarContainer
				.getLayoutParams();

		Point screenSize = DeviceUtils.getScreenSize(context);
		// The longer screen side is used, so the height is the same in portrait and landscape. For
		// example, 1920 * 0.08 = 153.6, which is truncated to 153 px.
		mBottomBarHeight = (int) (Math.max(screenSize.x, screenSize.y) * BOTTOM_BAR_HEIGHT_PERCENTAGE);
		// The container's layout params are changed in place, so the new height applies on its
		// next layout.
		layoutParams.height = mBottomBarHeight;

		/**
		 * set on click listeners to all the bottom bar's buttons
		 */
		initSwithKidButton();
		initDesktopViewButton();
		initFeedWallButton();

		initNewFeedsCounterViews();
		addView(mRootView);

		/**
		 * set a layout listener for changes in the view and do the following
		 * 1) Store the measured height of the view
		 * 2) Set the profile image width to its measured height
		 */
		GeneralUtils.setOnGlobalLayoutFinishListener(this,
				new GeneralUtils.OnGlobalLayoutFinishedListener() {

					@Override
					public void onLayoutFinished() {
						// mViewHeight caps the scroll translation. It stays 0 until the first
						// layout, so before that scrollBottomBar clamps the bar to 0 and it never
						// moves.
						mViewHeight = DesktopBottomBar.this.getMeasuredHeight();
						SimpleDraweeView imageItem = (SimpleDraweeView) mRootView
								.findViewById(R.id.AvatarBottomBarImageViewSmall_item);

						FrameLayout.LayoutParams smallImageLayoutParams = (FrameLayout.LayoutParams) imageItem
								.getLayoutParams();
						// Setting the width to the measured height makes the avatar square.
						smallImageLayoutParams.width = imageItem
								.getMeasuredHeight();
						imageItem.requestLayout();
					}
				});
	}

	private void initNewFeedsCounterViews() {

		mFeenCounterContainerLay = (RelativeLayout) mRootView
				.findViewById(R.id.newFeedsCountContainer);
		// The counter starts hidden.
		mFeenCounterContainerLay.setVisibility(INVISIBLE);

		mFeedCounterTextView = (TextView) mRootView
				.findViewById(R.id.newFeedsCountTextView);

		Typeface counterTypeFace = FontManagerUtil.getFont(mContext,
				FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
		mFeedCounterTextView.setTypeface(counterTypeFace);
	}

	/**
	 * Init the on click listener on the switch kid button
	 */
	private void initSwithKidButton() {
		mAvatarImageView = (SimpleDraweeView) mRootView
				.findViewById(R.id.AvatarBottomBarImageViewSmall_item);
		mAvatarImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read when the delayed runnable runs, 100 ms after the tap. A
				// listener set or cleared within that delay is the one used.
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mOnDesktopBottomBarListener != null)
							mOnDesktopBottomBarListener
									.onClick(BOTTOM_BAR_ACTION.KID_ZONE);
					}
				}, 100);
			}
		});
		// add it to main array list
		viewsTouchList.add(mAvatarImageView);
	}

	/**
	 * Init the on click listener on the return to desktop button
	 */
	private void initDesktopViewButton() {
		View desktopViewButton = mRootView
				.findViewById(R.id.DesktopViewButton);
		desktopViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mOnDesktopBottomBarListener != null)
							mOnDesktopBottomBarListener
									.onClick(BOTTOM_BAR_ACTION.RETURN_TO_DESKTOP);
					}
				}, 100);
			}
		});
		// add it to main array list
		viewsTouchList.add(desktopViewButton);
	}

	/**
	 * Init the on click listener on the open wall button
	 */
	private void initFeedWallButton() {
		// message button
		View messageButton = mRootView.findViewById(R.id.FeedWallViewButton);
		messageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mOnDesktopBottomBarListener != null)
							mOnDesktopBottomBarListener
									.onClick(BOTTOM_BAR_ACTION.OPEN_FEED);
					}
				}, 100);
			}
		});
		// add it to main array list
		viewsTouchList.add(messageButton);

	}

	/**
	 * Set listener for returning a callback when the bottom bar is clicked
	 * 
	 * @param onDesktopBottomBarListener
	 */
	public void setOnDesktopBottomBarListener(
			OnDesktopBottomBarListener onDesktopBottomBarListener) {
		mOnDesktopBottomBarListener = onDesktopBottomBarListener;
	}

	/**
	 * Set listener for returning a callback when a new feed count check was
	 * made
	 * 
	 * @param onNewFeedCounterListener
	 */
	public void setOnNewFeedCountRecievedListener(
			IOnNewFeedCountListener onNewFeedCounterListener) {
		mOnNewFeedCountListener = onNewFeedCounterListener;
	}

	/**
	 * Return the reference to the main bottom bar image
	 */
	public SimpleDraweeView getAvatarImageView() {
		return mAvatarImageView;
	}

	/**
	 * Returns the X and Y location of the center of a given view based on the
	 * current screen
	 * 
	 * @param view
	 * @return Will return an array with X and Y, or null if the view is null
	 */
	public int[] getViewLocationOnScreen(View view) {
		// Returns the centre of the view on screen, not its top-left corner, or null for a null
		// view.
		int[] location = null;
		if (view != null) {
			location = new int[2];
			view.getLocationOnScreen(location);
			// For example, a 60x40 view at (100, 400) gives (130, 420).
			location[0] = location[0] + (view.getWidth() / 2);
			location[1] = location[1] + (view.getHeight() / 2);
		}
		return location;
	}

	/**
	 * scroll the bottom bar in a loose way
	 * 
	 * @param yPos
	 */
	public void scrollBottomBar(int yPos) {
		// stop the slide up
		mStaticHandler.removeCallbacksAndMessages(null);

		// we want a nice scrolling feeling so we count the added dreg amount
		// untill it gets big enough
		mThresholdScrollDeltaY += yPos;
		/**
		 * get the absolute value of the drag amount and compare it to the
		 * threshold
		 */
		if (Math.abs(mThresholdScrollDeltaY) > 200 && !mIsAnimationRunning) {
			// Reached once the summed drag exceeds 200 in either direction and no slide-up is
			// running. mIsScrolling makes a pending slide-up runnable skip its animation.
			mIsScrolling = true;

			// The translation is clamped to [0, mViewHeight]. With a height of 120, deltas of +80
			// and +60 give 120, not 140.
			mScrollDeltaY += yPos;
			if (mScrollDeltaY > mViewHeight) {
				mScrollDeltaY = (int) mViewHeight;
			} else if (mScrollDeltaY < 0) {
				// Resetting the threshold at the top means another 200 of drag is needed before
				// the bar moves down again.
				mScrollDeltaY = 0;
				mThresholdScrollDeltaY = 0;
			}
			// A positive translation moves the bar down, out past its bottom edge.
			setTranslationY(mScrollDeltaY);
		}
	}

	/**
	 * slide up the bottom bar back to the right place, delayed when it is
	 * fully hidden
	 */
	public void animateBottomBarSlideUp() {
		// update the isScrolling mode - we want to slide up
		mIsScrolling = false;
		// cancel the auto slide up callback
		mStaticHandler.removeCallbacksAndMessages(null);

		// This is equal only when the bar was clamped at full height, i.e. fully hidden. Only then
		// does the slide-up wait 1500 ms before starting.
		if (mScrollDeltaY == mViewHeight) {
			mStaticHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Checked when the runnable fires, so a scroll that begins during the wait
					// leaves the bar where it is.
					if (!mIsScrolling)
						AppAnimationUtils.playSlideUpAnimation(
								DesktopBottomBar.this, mScrollDeltaY,
								new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {
										mIsAnimationRunning = true;
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										// Both counters go back to 0 only when the animation ends
										// normally.
										mScrollDeltaY = 0;
										mThresholdScrollDeltaY = 0;
										mIsAnimationRunning = false;
									}

									@Override
									public void onAnimationCancel(Animator animation) {
										// On cancel only the running flag is cleared. The counters
										// keep their values, so the next scroll continues from the
										// old translation.
										mIsAnimationRunning = false;
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}
								}, 250);
				}
			}, 1500);
		} else {
			// Bar not fully hidden: the slide-up is posted with no delay, starting from the
			// current translation.
			mStaticHandler.post(new Runnable() {

				@Override
				public void run() {
					if (!mIsScrolling)
						AppAnimationUtils.playSlideUpAnimation(
								DesktopBottomBar.this, mScrollDeltaY,
								new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {
										mIsAnimationRunning = true;
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										mScrollDeltaY = 0;
										mThresholdScrollDeltaY = 0;
										mIsAnimationRunning = false;
									}

									@Override
									public void onAnimationCancel(Animator animation) {
										mIsAnimationRunning = false;
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}
								}, 250);
				}
			});
		}
	}

	/*
	 * return the height of the bottom bar
	 */
	public int getBottomBarHeight() {
		return mBottomBarHeight;
	}

	/**
	 * Make a hit test on all the bottom bar's visible views and if we have a hit
	 * perform the click on the view
	 * 
	 * @param x
	 * @param y
	 */
	public void checkTouchAndPerfomClickIfNeeded(int x, int y) {
		// Hit test in screen coordinates over visible views only. The first hit in list order
		// wins, and the order is avatar, desktop button, feed wall button.
		for (int i = 0; i < viewsTouchList.size(); i++) {
			View currentTestView = viewsTouchList.get(i);
			if (currentTestView.getVisibility() == View.VISIBLE) {
				int currentViewPosition[] = new int[2];
				currentTestView.getLocationOnScreen(currentViewPosition);

				int width = currentTestView.getWidth();
				int height = currentTestView.getHeight();
				// A 100x50 view at (10, 900) gives the rect (10,900)-(110,950). Its right and
				// bottom edges are exclusive, so (110, 920) misses.
				Rect touchRect = new Rect(currentViewPosition[0],
						currentViewPosition[1], currentViewPosition[0] + width,
						currentViewPosition[1] + height);

				if (touchRect.contains(x, y)) {
					currentTestView.performClick();
					break;
				}
			}
		}
	}

}
