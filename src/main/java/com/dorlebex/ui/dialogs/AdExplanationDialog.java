/*
 * Shows a cancelable ad-explanation dialog over a semi-transparent background, built on
 * BaseDialogSystem so it gets that class's window type and close-broadcast handling. The
 * constructor inflates the layout, wires three controls in initDialog and only then sets the
 * content view. Callers open it with openDialog, because the base class blocks show. Each control
 * plays a click animation and acts when it ends: the X closes the dialog and notifies the dismiss
 * listener. The read-more and remove-ads controls broadcast a close of the interstitial view,
 * close the dialog, and 250 ms later either request a browser fragment for AD_INFO_LINK or call
 * AccsessDialogManager.checkIfGoProOrRegisterAction.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.dorlebex_os_ads.AccsessDialogManager;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;

public class AdExplanationDialog extends BaseDialogSystem
{
	private Context mContext;
	private View mRootView;
	private IOnDismissListener mDismissListener;
	/**
	 * Posts the delayed follow-up steps of the read-more and remove-ads controls.
	 */
	private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

	private ImageView mCloseBtn;
	private TextView mReadMoreButton, mRemoveAdsButton;

	/**
	 * Address that openExplanationWebSite places in the ContentItem of the browser fragment
	 * request.
	 */
	public static final String AD_INFO_LINK = "http://os-info.example/osinfo/";

	public AdExplanationDialog(Context context, IOnDismissListener onDismissListener)
	{
		super(context, R.style.BlackSemiTransparentBackground);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Must run before setContentView, which the constructor calls last.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		mDismissListener = onDismissListener;
		mContext = context;
		// Inflated before initDialog because every init step looks up its views in mRootView.
		mRootView = LayoutInflater.from(context).inflate(R.layout.ad_explanation_dialog_layout, null, false);

		initDialog();
		setContentView(mRootView);
	}

	@Override
	protected void initDialog()
	{
		super.initDialog();
		initCloseXButton();
		initReadMoreButton();
		initRemoveAdsButton();
	}

	private void initCloseXButton()
	{
		mCloseBtn = (ImageView) mRootView.findViewById(R.id.XButtonImageView);
		mCloseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener()
				{
					@Override
					public void onClickEnd()
					{
						// Closing is requested before the listener is told; the listener is
						// optional and skipped when null.
						closeDialog();
						if (mDismissListener != null)
						{
							mDismissListener.onDismissCalled();
						}
					}
				});
			}
		});
	}

	private void initReadMoreButton()
	{
		mReadMoreButton = (TextView) mRootView.findViewById(R.id.read_MoreTitle);
		mReadMoreButton.setPaintFlags(mReadMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mReadMoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener()
				{
					@Override
					public void onClickEnd()
					{
						// The interstitial-close broadcast goes out first, then this dialog
						// closes, and the browser fragment is requested 250 ms later from the
						// handler rather than inside this callback.
						sendCloseInterstitialBroadcastEvent(mContext);
						closeDialog();
						mStaticHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								openExplanationWebSite();
							}
						}, 250);
					}
				});
			}
		});
		mReadMoreButton.setPaintFlags(mReadMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void openExplanationWebSite()
	{
		// Builds a LOAD_FRAGMENT local broadcast. Its extra is keyed by the same enum name as the
		// action and carries FragmentData for a browser fragment that enters right to left,
		// holding a WEB_SITE content item for AD_INFO_LINK. The code that receives that action
		// does the loading.
		FragmentData dataBuinle = new FragmentData();
		dataBuinle.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
		ContentItem contentItem = new ContentItem();
		contentItem.setContentData(AD_INFO_LINK);
		contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.WEB_SITE);
		dataBuinle.mContentItem = contentItem;
		dataBuinle.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
		Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
		intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), dataBuinle);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private void initRemoveAdsButton()
	{
		mRemoveAdsButton = (TextView) mRootView.findViewById(R.id.remove_AdTitle);
		mRemoveAdsButton.setPaintFlags(mReadMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mRemoveAdsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener()
				{
					@Override
					public void onClickEnd()
					{
						sendCloseInterstitialBroadcastEvent(mContext);
						closeDialog();
						// Same sequence as read-more, except the delayed step hands off to
						// AccsessDialogManager with a null second argument.
						mStaticHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								AccsessDialogManager.checkIfGoProOrRegisterAction(mContext, null);
							}
						}, 250);
					}
				});
			}
		});
	}

	@Override
	public void openDialog()
	{
		// mContext is cast to Activity, so it must be one; opening is skipped when already showing
		// or when that activity is finishing.
		if (!isShowing() && mContext != null && !((Activity) mContext).isFinishing())
		{
			super.openDialog();
		}
	}

	@Override
	public void closeDialog()
	{
		// Closes only while showing and while the activity is not finishing; otherwise the call
		// does nothing.
		if (isShowing() && mContext != null && !((Activity) mContext).isFinishing())
		{
			super.closeDialog();
		}
	}

	/**
	 * Sends a local broadcast whose action is the CLOSE_INTERSTITIAL_VIEW name, with no extras;
	 * being static, it needs only a Context.
	 */
	public static void sendCloseInterstitialBroadcastEvent(Context context)
	{
		Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_INTERSTITIAL_VIEW.name());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
