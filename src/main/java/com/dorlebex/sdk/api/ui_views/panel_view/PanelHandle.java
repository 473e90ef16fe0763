/*
 * Builds the toggle handle of a panel from four AssetView layers: open and close, each with a
 * background and a foreground, stacked and centered in a square of the handle size. loadAssets
 * picks the legacy or the newer asset set. It loads the layers one after another through nested
 * callbacks and notifies the prepared listener only after the last load. setPanelButtonState then
 * shows the open or the close layers. A tap plays an animation before the click listener is told.
 * Base color and panel type can be changed later and are pushed into whichever default drawables
 * already exist.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

public class PanelHandle extends RelativeLayout
{
	private static final float DEFAULT_HANDLE_SCALE_SIZE = 0.15f;

	private AssetView mOpenAssetBgView;
	private AssetView mOpenAssetFrgView;
	private AssetView mCloseAssetBgView;
	private AssetView mCloseAssetFrgView;

	private DefaultPanelDrawable mOpenDefaultDrawable;
	private DefaultPanelDrawable mCloseDefaultDrawable;
	private DefaultPanelDrawable mLegacyOpenDefaultDrawable;
	private DefaultPanelDrawable mLegacyCloseDefaultDrawable;

	/**
	 * Zero means no size was given, and initHandle then derives one from the screen.
	 */
	private int mHandleSize = 0;
	private int mColor = Color.WHITE;

	/**
	 * Starts true, so setCorrectRotation does nothing until loadAssets has read the real value.
	 */
	private boolean mIsLegacyAssets = true;

	private PANEL_TYPE mPanelType;

	private RelativeLayout.LayoutParams mInnerOpenBtnLayParams;
	private RelativeLayout.LayoutParams mInnerCloseBtnLayParams;

	/**
	 * Bound to the main looper, so the delayed click work runs on the UI thread.
	 */
	private Utils.StaticHandler mHandler = new Utils.StaticHandler(Looper.getMainLooper());

	private IOnPanelHandleClickListener mClickListener;

	public PanelHandle(Context context, PANEL_TYPE panelType,
	    int handleSize, IOnPanelHandleClickListener clickListener) {
		super(context);
		mHandleSize = handleSize;
		mPanelType = panelType;
		mClickListener = clickListener;
		initHandle();
	}

	private void initHandle()
	{
		if (mHandleSize == 0)
		{
			Point screenSize = Utils.getScreenSize(getContext());
			// The default is 15% of the shorter screen side, for example 162 px on a 1080 by 1920
			// screen.
			mHandleSize = (int) (Math.min(screenSize.x, screenSize.y) * DEFAULT_HANDLE_SCALE_SIZE);
		}

		mInnerOpenBtnLayParams = new RelativeLayout.LayoutParams(mHandleSize, mHandleSize);
		mInnerOpenBtnLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mInnerCloseBtnLayParams = new RelativeLayout.LayoutParams(mHandleSize, mHandleSize);
		mInnerCloseBtnLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mOpenAssetBgView = new AssetView(getContext());
		mOpenAssetBgView.setVisibility(View.INVISIBLE);

		mOpenAssetFrgView = new AssetView(getContext());
		mOpenAssetFrgView.setVisibility(View.INVISIBLE);

		mCloseAssetBgView = new AssetView(getContext());
		mCloseAssetBgView.setVisibility(View.INVISIBLE);

		mCloseAssetFrgView = new AssetView(getContext());
		mCloseAssetFrgView.setVisibility(View.INVISIBLE);

		// Each pair of layers shares one params object. The open layers are added last, so they
		// draw over the close layers, and within each pair the foreground draws over the
		// background.
		addView(mCloseAssetBgView, mInnerCloseBtnLayParams);
		addView(mCloseAssetFrgView, mInnerCloseBtnLayParams);
		addView(mOpenAssetBgView, mInnerOpenBtnLayParams);
		addView(mOpenAssetFrgView, mInnerOpenBtnLayParams);

		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The animation starts 180 ms after the tap. onHandleClick is reached only from
				// the animation's end callback, so a cancelled animation reports no click.
				mHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						playHandleClickAnimation(v);
					}
				}, 180);
			}
		});
	}

	/**
	 * setPanelButtonState branches on the legacy flag read here, so this call should come first.
	 * Rotation is applied right away, while the asset loads finish later through their callbacks.
	 */
	public void loadAssets(LocalAssetHelper localAsset, final IonPanelHandlePreparedListener listener)
	{
		mIsLegacyAssets = localAsset.isLegacyParams();

		if (mIsLegacyAssets)
		{
			loadHandleLegacyAssets(localAsset, listener);
		}
		else
		{
			loadHandleAssets(localAsset, listener);
		}

		setCorrectRotation();
	}

	private void loadHandleLegacyAssets(final LocalAssetHelper localAsset, final IonPanelHandlePreparedListener listener)
	{
		mLegacyOpenDefaultDrawable = new DefaultPanelDrawable(getContext(), mPanelType, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW);
		mLegacyOpenDefaultDrawable.setBaseColor(mColor);

		mLegacyCloseDefaultDrawable = new DefaultPanelDrawable(getContext(), mPanelType, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW);
		mLegacyCloseDefaultDrawable.setBaseColor(mColor);

		// Legacy mode uses only three layers. The close background is never loaded, and the open
		// background starts as GONE until setPanelButtonState makes it visible.
		mOpenAssetBgView.setVisibility(View.GONE);
		mCloseAssetBgView.setVisibility(View.INVISIBLE);
		mOpenAssetFrgView.setVisibility(View.INVISIBLE);
		mCloseAssetFrgView.setVisibility(View.INVISIBLE);

		// If the open asset fails, a sponsored foreground is tried. When that loads, the
		// drawable's sign is turned off; otherwise the foreground is hidden. Both branches then
		// load the close asset and call the listener, whatever that last load returns.
		mOpenAssetBgView.loadAsset(localAsset.legacyBtnOpenAsset, mLegacyOpenDefaultDrawable, new AssetView.IOnAssetLoadedListener()
		{

			@Override
			public void onAssetLoaded(boolean isLoaded)
			{
				if (!isLoaded)
				{
					mOpenAssetFrgView.loadAsset(localAsset.legacyBtnDefaultOpenSponsoredAsset, null, new AssetView.IOnAssetLoadedListener()
					{

						@Override
						public void onAssetLoaded(boolean isLoaded)
						{
							if (isLoaded)
							{
								mLegacyOpenDefaultDrawable.setDrawSign(false);
							}
							else
							{
								mOpenAssetFrgView.setVisibility(View.INVISIBLE);
							}

							mCloseAssetFrgView.loadAsset(localAsset.legacyBtnCloseAsset, mLegacyCloseDefaultDrawable, new AssetView.IOnAssetLoadedListener()
							{

								@Override
								public void onAssetLoaded(boolean isLoaded)
								{
									if (listener != null)
									{
										listener.onPanelPrepared();
									}
								}
							});
						}
					});
				}
				else
				{
					mCloseAssetFrgView.loadAsset(localAsset.legacyBtnCloseAsset, mLegacyCloseDefaultDrawable, new AssetView.IOnAssetLoadedListener()
					{

						@Override
						public void onAssetLoaded(boolean isLoaded)
						{
							if (listener != null)
							{
								listener.onPanelPrepared();
							}
						}
					});
				}
			}
		});
	}

	private void loadHandleAssets(final LocalAssetHelper localAsset, final IonPanelHandlePreparedListener listener)
	{
		// The newer drawables are always built for BOTTOM. TOP panels are handled instead by
		// rotating the background views 180 degrees in setCorrectRotation.
		mOpenDefaultDrawable = new DefaultPanelDrawable(getContext(), PANEL_TYPE.BOTTOM, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW);
		mOpenDefaultDrawable.setBaseColor(mColor);
		mOpenDefaultDrawable.setDrawSign(false);

		mCloseDefaultDrawable = new DefaultPanelDrawable(getContext(), PANEL_TYPE.BOTTOM, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW);
		mCloseDefaultDrawable.setBaseColor(mColor);
		mCloseDefaultDrawable.setDrawSign(false);

		// The loads run in a fixed chain: open foreground, open background, close foreground,
		// close background, then the listener. Each foreground result is known before its
		// background loads, so a drawable draws its own sign only when its foreground asset
		// failed.
		mOpenAssetFrgView.loadAsset(localAsset.openBtnAssetFrg, null, new AssetView.IOnAssetLoadedListener()
		{

			@Override
			public void onAssetLoaded(boolean isLoaded)
			{
				if (!isLoaded)
				{
					mOpenDefaultDrawable.setDrawSign(true);
				}
				else
				{
					mOpenDefaultDrawable.setDrawSign(false);
				}

				mOpenAssetBgView.loadAsset(localAsset.openBtnAssetBg, mOpenDefaultDrawable, new AssetView.IOnAssetLoadedListener()
				{
					@Override
					public void onAssetLoaded(boolean isLoaded)
					{
						mCloseAssetFrgView.loadAsset(localAsset.closeBtnAssetFrg, null, new AssetView.IOnAssetLoadedListener()
						{
							@Override
							public void onAssetLoaded(boolean isLoaded)
							{
								if (!isLoaded)
								{
									mCloseDefaultDrawable.setDrawSign(true);
								}
								else
								{
									mCloseDefaultDrawable.setDrawSign(false);
								}

								mCloseAssetBgView.loadAsset(localAsset.closeBtnAssetBg, mCloseDefaultDrawable, new AssetView.IOnAssetLoadedListener()
								{

									@Override
									public void onAssetLoaded(boolean isLoaded)
									{
										if (listener != null)
										{
											listener.onPanelPrepared();
										}
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Before loadAssets the color is only stored, and it is used when the drawables are created.
	 * After that it is applied to each pair of drawables that exists.
	 */
	public void setBaseColor(int color)
	{
		mColor = color;
		if (mOpenDefaultDrawable != null && mCloseDefaultDrawable != null)
		{
			mOpenDefaultDrawable.setBaseColor(mColor);
			mCloseDefaultDrawable.setBaseColor(mColor);
		}
		if (mLegacyCloseDefaultDrawable != null && mLegacyOpenDefaultDrawable != null)
		{
			mLegacyCloseDefaultDrawable.setBaseColor(mColor);
			mLegacyOpenDefaultDrawable.setBaseColor(mColor);
		}
		postInvalidate();
	}

	/**
	 * Only the legacy drawables receive the type directly. The newer set relies on the rotation
	 * applied below.
	 */
	public void setPanelType(PANEL_TYPE panelType)
	{
		mPanelType = panelType;
		if (mLegacyOpenDefaultDrawable != null && mLegacyCloseDefaultDrawable != null)
		{
			mLegacyCloseDefaultDrawable.setPanelType(mPanelType);
			mLegacyOpenDefaultDrawable.setPanelType(mPanelType);
		}
		setCorrectRotation();
	}

	private void setCorrectRotation()
	{
		if (!mIsLegacyAssets)
		{
			// Only the background layers rotate. Types other than BOTTOM and TOP leave the current
			// rotation as it is.
			switch (mPanelType)
			{
			case BOTTOM:
				mOpenAssetBgView.setRotation(0);
				mCloseAssetBgView.setRotation(0);
				break;
			case TOP:
				mOpenAssetBgView.setRotation(180);
				mCloseAssetBgView.setRotation(180);
				break;
			default:
				break;
			}
		}
		postInvalidate();
	}

	private void postInvalidateLayers()
	{
		mOpenAssetBgView.postInvalidate();
		mOpenAssetFrgView.postInvalidate();
		mCloseAssetBgView.postInvalidate();
		mCloseAssetFrgView.postInvalidate();
	}

	/**
	 * CLOSED shows the open layers and OPENED shows the close layers. In legacy mode the close
	 * background is left untouched, because that path never loads it.
	 */
	public void setPanelButtonState(PANEL_HANDLE_VIEW_STATE state)
	{
		switch (state)
		{
		case CLOSED:
			if (mIsLegacyAssets)
			{
				mOpenAssetBgView.setVisibility(View.VISIBLE);
				mOpenAssetFrgView.setVisibility(View.VISIBLE);
				mCloseAssetFrgView.setVisibility(View.INVISIBLE);
			}
			else
			{
				mOpenAssetBgView.setVisibility(View.VISIBLE);
				mOpenAssetFrgView.setVisibility(View.VISIBLE);
				mCloseAssetBgView.setVisibility(View.INVISIBLE);
				mCloseAssetFrgView.setVisibility(View.INVISIBLE);
			}
			break;

		case OPENED:
			if (mIsLegacyAssets)
			{
				mOpenAssetBgView.setVisibility(View.INVISIBLE);
				mOpenAssetFrgView.setVisibility(View.INVISIBLE);
				mCloseAssetFrgView.setVisibility(View.VISIBLE);
			}
			else
			{
				mOpenAssetBgView.setVisibility(View.INVISIBLE);
				mOpenAssetFrgView.setVisibility(View.INVISIBLE);
				mCloseAssetBgView.setVisibility(View.VISIBLE);
				mCloseAssetFrgView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		postInvalidate();
	}

	private void playHandleClickAnimation(View view)
	{
		GenAnimator.playPanelButtonClickAnimation(view, mPanelType, new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// Nothing to do here
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
				// Nothing to do here
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (mClickListener != null)
				{
					mClickListener.onHandleClick();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// Nothing to do here
			}
		});
	}

	public interface IonPanelHandlePreparedListener
	{
		void onPanelPrepared();
	}

	public interface IOnPanelHandleClickListener
	{
		void onHandleClick();
	}

	public enum PANEL_HANDLE_VIEW_STATE
	{
		OPENED,
		CLOSED,
	}
}
