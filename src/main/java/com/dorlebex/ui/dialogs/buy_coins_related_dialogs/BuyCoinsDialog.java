/*
 * Shows a coin-plan purchase dialog for the active kid: it fetches purchase plans from the store
 * API for the active parent and turns a plan tap into one of three purchase paths. The constructor
 * inflates the layout and initDialog wires the views, a loading dialog and the in-app billing
 * helper; openDialog then sizes the panel, shows it and calls loadContent, which fills the adapter
 * or reveals a try-again button. A plan tap logs click analytics, asks for a password unless
 * IS_OEM is set, and hands off to lounchBuilingType, which picks Google Play billing, a
 * confirmation dialog or a credit-card dialog. After a successful Play purchase the server is told
 * about it; the reply updates the kid's balance in the database, the session and the UI by
 * broadcast, while a failed sync stores the purchase locally.
 */
package com.dorlebex.ui.dialogs.buy_coins_related_dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.billing.util.IabHelper;
import com.dorlebex.billing.util.IabResult;
import com.dorlebex.billing.util.Purchase;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.KidPurchaseRequestParams;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlanItem;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlansData;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.dialogs.BaseDialog;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;

import java.util.ArrayList;
import java.util.List;

public class BuyCoinsDialog extends BaseDialog
{
	/**
	 * Tag passed to every AppLogger call in this class.
	 */
	private final String TAG = BuyCoinsDialog.class.getSimpleName();

	/**
	 * Panel whose width initRootView sets as a fraction of the screen size.
	 */
	private View mMainLayoutView;

	/**
	 * Child of a LinearLayout whose weight initRootView sets to control the panel's height share.
	 */
	private View mHeightContainer;

	private RecyclerView mRecyclerView;

	private CoinsPlanAdapter mAdapter;

	/**
	 * Stays null until the first successful loadContent; the non-Play branches of
	 * lounchBuilingType read it.
	 */
	private PurchasePlansData mPurchasePlansData;

	private View mRootView;

	private DorlebexLoadingDialog mDorlebexLoadingDialog;

	private Activity mActivity;

	/**
	 * Plan ID of the last tapped item; it is reported in the close log and stays null if no plan
	 * was tapped.
	 */
	private String mClickedPlanID;

	private LinearLayoutManager mLayoutManager;

	private ImageView mTryAgainButtonImageView;

	private String mCallingScreen;

	/**
	 * Static, so it is shared by every instance; initDialog sets it back to true and
	 * sendCloseingLog clears it, which limits the close log to one send per initialization.
	 */
	private static boolean sIsCanSendLogForCloseDialog;

	/**
	 * Set to null on dismiss, after which the Play billing branch of lounchBuilingType does
	 * nothing.
	 */
	private IabHelper mIabHelper;

	/**
	 * Compared with >=, so a kid holding exactly 500 coins is already blocked from buying more
	 * through Play billing.
	 */
	private final int MAX_COINS_PER_KID = 500;

	/**
	 * Non-cancelable and no outside-touch dismissal, so the dialog closes only through closeDialog
	 * calls in this class.
	 */
	public BuyCoinsDialog(Activity activity)
	{
		super(activity, R.style.BlackSemiTransparentBackground);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; initDialog looks up views in this tree before setContentView
		// attaches it.
		mRootView = inflater.inflate(R.layout.buy_coins_dialog_layout, null, false);

		// Must be assigned before initDialog, since the adapter, loading dialog, font lookup and
		// IabHelper all take mActivity.
		mActivity = activity;

		initDialog();

		setContentView(mRootView);
	}

	@Override
	protected void initDialog()
	{
		super.initDialog();
		// Re-arms the static close-log flag for this new dialog instance.
		sIsCanSendLogForCloseDialog = true;
		mMainLayoutView = mRootView.findViewById(R.id.DorlebexOffersMainLayout);

		mHeightContainer = mRootView.findViewById(R.id.HeightContainer);
		// The recycler view must exist before initIabHelper and the plan-click listener can be
		// used, and the try-again button before loadContent can show it on error.
		initTitle();
		initRecycleView();
		initXButton();
		initExtraDialog();
		initIabHelper();
		initTryAgainButtonImageView();
	}

	/**
	 * Sizes the panel from orientation and device type; called on every open and on configuration
	 * change. If DeviceUtils.getScreenSize returns 1000, a portrait tablet gets width 800 and
	 * weight 55, a portrait phone 950 and weight 80, and any landscape device 650 and weight 80.
	 */
	private void initRootView()
	{
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (ScreenUtils.isDeviceTablet(getContext()))
			{
				((LinearLayout.LayoutParams) mHeightContainer.getLayoutParams()).weight = 55;
				mMainLayoutView.getLayoutParams().width = (int) (DeviceUtils.getScreenSize(getContext(), true) * 0.80f);
			}
			else
			{
				((LinearLayout.LayoutParams) mHeightContainer.getLayoutParams()).weight = 80;
				mMainLayoutView.getLayoutParams().width = (int) (DeviceUtils.getScreenSize(getContext(), true) * 0.95f);
			}
		}
		else
		{
			((LinearLayout.LayoutParams) mHeightContainer.getLayoutParams()).weight = 80;
			mMainLayoutView.getLayoutParams().width = (int) (DeviceUtils.getScreenSize(getContext(), true) * 0.65f);
		}
	}

	private void initTryAgainButtonImageView()
	{
		mTryAgainButtonImageView = (ImageView) mRootView.findViewById(R.id.TryAgainButtonImageView);
		// Hidden until loadContent's onError makes it visible.
		mTryAgainButtonImageView.setVisibility(View.INVISIBLE);
		mTryAgainButtonImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The reload runs only after the click animation ends, posted to the view so the
				// animation is cleared before the button is hidden and loadContent shows the
				// loading dialog again.
				AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener()
				{
					@Override
					public void onAnimationEnd()
					{
						mTryAgainButtonImageView.post(new Runnable()
						{
							@Override
							public void run()
							{
								mTryAgainButtonImageView.clearAnimation();
								mTryAgainButtonImageView.setVisibility(View.INVISIBLE);
								loadContent();
							}
						});
					}

					@Override
					public void onAnimationStart()
					{

					}
				});
			}
		});
	}

	private void initIabHelper()
	{
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mIabHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		// Setup is asynchronous and its result is only logged; lounchBuilingType checks only that
		// mIabHelper is non-null, not that setup succeeded.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					AppLogger.printDebbugLog(TAG, ">>>> Can't connect to google in app billing...");
				}
				else
				{
					AppLogger.printDebbugLog(TAG, ">>>> Connected to google in app billing!");

				}
			}
		});

		// A dialog keeps one dismiss listener, so another setOnDismissListener call on this dialog
		// would replace this disposal.
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (mIabHelper != null)
				{
					mIabHelper.dispose();
				}
				mIabHelper = null;
			}
		});
	}

	private void initExtraDialog()
	{
		mDorlebexLoadingDialog = new DorlebexLoadingDialog(mActivity);
	}

	private void initXButton()
	{
		mRootView.findViewById(R.id.XButtonImageView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back-button log goes out before closeDialog sends the dialog close log.
				LogEventHelperTypeClick.sendBuyCoinsDialogBackButtonClickLog(getContext());
				closeDialog();
			}
		});
	}

	private void initTitle()
	{
		TextView dialogTitleTextView = (TextView) mRootView.findViewById(R.id.DialogTitle);
		dialogTitleTextView.setTypeface(FontManagerUtil.getFont(mActivity, FontManagerUtil.FONT_TYPE.DOSIS_BOLD
				.getValue()));
		// Without kid data the title keeps its layout text; with it the kid's name is appended
		// after a space.
		if (DorlebexApplication.getApplicationInstance().getActiveSession().getKidData() != null)
		{
			dialogTitleTextView.setText(getContext().getString(R.string.BuyCoinsDialogTitle)
					+ " "
					+ DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getKidName());
		}
	}

	private void initRecycleView()
	{
		mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.RecyclerView);
		mAdapter = new CoinsPlanAdapter(mActivity);
		// Sets the adapter's column count from the current orientation before the adapter is
		// attached; the returned count is not used here.
		getCorrectSpanCount(getContext().getResources().getConfiguration());

		mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(mLayoutManager);

		GeneralUtils.setOnGlobalLayoutFinishListener(mRecyclerView, new GeneralUtils.OnGlobalLayoutFinishedListener()
		{
			@Override
			public void onLayoutFinished()
			{
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
			}
		});

		mAdapter.setCoinsPlanAdapterListener(new CoinsPlanAdapter.CoinsPlanAdapterListener()
		{

			@Override
			public void onPurchasePlanItemClick(final PurchasePlanItem purchasePlanItem, int position)
			{
				// A null item leaves mClickedPlanID at its previous value, which then goes into
				// the click log below.
				if (purchasePlanItem != null)
				{
					mClickedPlanID = purchasePlanItem.getmCoinPlanID();
				}

				int firstvisibleItemPos = mLayoutManager.findFirstVisibleItemPosition();
				int lastvisibleItemPos = mLayoutManager.findLastVisibleItemPosition();
				final ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
				// Both positions come from the layout manager at tap time; if items 2 through 5
				// are visible, 5 - 2 + 1 gives 4 visible items.
				itemAnalyticsData.setNumberOfVisibleItems(lastvisibleItemPos - firstvisibleItemPos + 1);
				// Index is one-based in the log, so adapter position 0 is reported as 1.
				itemAnalyticsData.setItemIndexInArray(position + 1);
				itemAnalyticsData.setTotalNumberOfItems(mAdapter.getItemCount());
				final ContentItem contentItem = new ContentItem();
				contentItem.setItemID(mClickedPlanID);
				itemAnalyticsData.setContentItem(contentItem);
				LogEventHelperTypeClick.sendBuyCoinsPlanClickedLog(getContext(), itemAnalyticsData);

				if (DorlebexApplication.IS_OEM)
				{
					// OEM builds skip the password step and go straight to the purchase path.
					lounchBuilingType(purchasePlanItem);
				}
				else
				{
					final PasswordDialog passwordDialog = new PasswordDialog(mActivity);
					passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
					{
						@Override
						public void onActionButtonClick(boolean isPasswordCorrect)
						{
							// The password dialog is closed before either outcome, so the error
							// dialog or the purchase path opens on its own.
							passwordDialog.closeDialog();
							if (isPasswordCorrect)
							{
								// When plans have not loaded yet a correct password does nothing.
								if (mPurchasePlansData != null)
								{
									lounchBuilingType(purchasePlanItem);
								}
							}
							else
							{
								BasicMessageDialog basicDialog = new BasicMessageDialog(mActivity, getContext()
										.getString(R.string.PasswordErrorDialogTitle));
								basicDialog.openDialog();
							}
						}
					});
					passwordDialog.openDialog(null, "MT", mCallingScreen);
				}
			}
		});
	}

	/**
	 * Chooses the purchase path. With Play billing, nothing happens if the helper is disposed or
	 * there is no kid data, and this dialog stays open; the other two paths open their dialog and
	 * then close this one. Those two paths read mPurchasePlansData, so they need a completed
	 * loadContent.
	 */
	private void lounchBuilingType(PurchasePlanItem purchasePlanItem)
	{
		if (DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING)
		{
			if (mIabHelper != null)
			{
				
				KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
				
				if(kidData != null)
				{
					if(kidData.getCoinsBalance() >= MAX_COINS_PER_KID)
					{
						// show dialog
						BasicMessageDialog basicMessageDialog = new BasicMessageDialog(mActivity, getContext().getString(R.string.BuyCoinsLimitMessage));
						basicMessageDialog.openDialog();
					}
					else
					{
						openGoogleInAppBilling(purchasePlanItem);
					}
				}
			}
		}
		else if (mPurchasePlansData.isHasShoper() && mPurchasePlansData.isUserPermit())
		{
			PurchaseConfirmationDialog purchaseConfirmationDialog = new PurchaseConfirmationDialog(mActivity,
					purchasePlanItem, mPurchasePlansData.getCreditCardData());
			purchaseConfirmationDialog.openDialog();
			closeDialog();
		}
		else
		{
			CreditCardPurchaseDialog creditCardPurchaseDialog = new CreditCardPurchaseDialog(mActivity, purchasePlanItem,
					mPurchasePlansData.getCreditCardData());
			creditCardPurchaseDialog.openDialog();
			closeDialog();
		}
	}

	/**
	 * Ignored while already showing or while the activity is finishing. The calling screen is
	 * stored before showing so the close log can report it, and every open resizes and reloads the
	 * plans.
	 */
	public void openDialog(String callingScreen)
	{
		if (!isShowing() && !mActivity.isFinishing())
		{
			mCallingScreen = callingScreen;
			initRootView();
			super.openDialog();
			loadContent();
		}
	}

	@Override
	public void closeDialog()
	{
		// The loading dialog is closed even when this dialog is not showing, so a pending load
		// spinner never outlives it.
		mDorlebexLoadingDialog.closeDialog();
		if (isShowing() && !mActivity.isFinishing())
		{
			// The close log is sent only when the dialog really closes, before super.closeDialog
			// ends its display time.
			sendCloseingLog();
			super.closeDialog();
		}
	}

	/**
	 * Reports the calling screen, display duration and last tapped plan ID. The static flag is
	 * cleared before sending, so repeated closes log once until initDialog runs again.
	 */
	public void sendCloseingLog()
	{
		if (sIsCanSendLogForCloseDialog)
		{
			sIsCanSendLogForCloseDialog = false;
			LogEventHelperTypeDialog.sendBuyCoinsDialogLog(mActivity, mCallingScreen, getTotalDisplayDuration(),
					mClickedPlanID);
		}
	}

	private void loadContent()
	{
		// Shown before the request; onResult with data and onError both close it.
		mDorlebexLoadingDialog.openDialog();

		DorlebexApplication
				.getApplicationInstance()
				.getDorlebexStoreAPIMamager()
				.getDorlebexOffers(
						mActivity,
						DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getParentID(),
						new BaseAPIManager.WebServiceResultCallback<PurchasePlansData>()
						{

							@Override
							public void onResult(WebServiceResult<?> result)
							{
								if (result != null && result.getData() != null)
								{
									mPurchasePlansData = (PurchasePlansData) result.getData();
									// The adapter gets only the subscriptions list from the
									// response.
									mAdapter.setContent(mPurchasePlansData.getSubscriptionsList());
									mDorlebexLoadingDialog.closeDialog();
								}
							}

							@Override
							public void onError(String errorCode)
							{
								// Reveals the try-again button, whose click hides it again and
								// repeats this load.
								mTryAgainButtonImageView.setVisibility(View.VISIBLE);
								mDorlebexLoadingDialog.closeDialog();
							}
						});
	}

	/**
	 * Queries the product's SKU details synchronously, then starts a one-time purchase flow when
	 * the type is inapp and a subscription flow otherwise. Exceptions from the query or the launch
	 * are caught and only logged, so the user sees no message; exceptions thrown later inside the
	 * async callbacks are outside this try.
	 */
	private void openGoogleInAppBilling(final PurchasePlanItem purchasePlanItem)
	{

		final String productID = purchasePlanItem.getmCoinPlanID();

		List<String> skuList = new ArrayList<String>();
		skuList.add(productID);

		if (mIabHelper != null)
		{
			// Clears any pending async-operation flag on the helper so the query and purchase flow
			// can start.
			mIabHelper.flagEndAsync();

			try
			{
				// Only the tapped product is queried; its SKU details decide which flow to launch.
				String type = mIabHelper.queryInventory(true, skuList).getSkuDetails(productID).getType();

				((MainActivity) mActivity).setUglySolutionForIabHelper(mIabHelper);

				if (type.equals("inapp"))
				{
					// Both flows take the same request code, and both finish callbacks first clear
					// the helper handed to MainActivity above.
					mIabHelper.launchPurchaseFlow(mActivity, productID, 10001, new IabHelper.OnIabPurchaseFinishedListener()
					{
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase)
						{
							((MainActivity) mActivity).setUglySolutionForIabHelper(null);

							String errorMessage = null;
							if (result != null && result.isSuccess())
							{

								if (purchasePlanItem != null)
								{
									mClickedPlanID = purchasePlanItem.getmCoinPlanID();
								}

								LogEventHelperTypeEvent.sendCoinsPlanPurchaseCompletedLog(getContext(), mClickedPlanID);

								// Kept only for the local fallback: if the server sync fails,
								// onError stores this object in the kid purchases table.
								final KidPurchaseRequestParams kidPurchaseRequestParams = new KidPurchaseRequestParams();
								kidPurchaseRequestParams.setKidID(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
								kidPurchaseRequestParams.setOrderID(purchase.getOrderId());
								kidPurchaseRequestParams.setDeveloperPayload(purchase.getDeveloperPayload());
								kidPurchaseRequestParams.setProductID(productID);
								kidPurchaseRequestParams.setOriginalJson(purchase.getOriginalJson());
								kidPurchaseRequestParams.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
								kidPurchaseRequestParams.printData();

								// Carries the same six purchase fields as the params object, but
								// by position: kid ID, product ID, payload, order ID, JSON,
								// purchase time; keep this order when changing it.
								ArrayList<String> request = new ArrayList<String>();
								request.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
								request.add(productID);
								request.add(purchase.getDeveloperPayload());
								request.add(purchase.getOrderId());
								request.add(purchase.getOriginalJson());
								request.add(String.valueOf(purchase.getPurchaseTime()));

								// syncing with server
								DorlebexApplication
										.getApplicationInstance()
										.getDorlebexApiManager()
										.syncServerWithCoinsPlanPurchased(request,
												new BaseAPIManager.WebServiceResultCallback<BalanceItem>()
												{
													@Override
													public void onResult(WebServiceResult<?> result)
													{
														// A reply with data updates the kid's balance; a
														// reply without data but with a response status is
														// routed to onError; a null reply or one with
														// neither does nothing.
														if (result != null && result.getData() != null)
														{
															try
															{
																ArrayList<KidData> kidList = new ArrayList<KidData>();
																KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
																// Integer.parseInt throws on a non-numeric balance;
																// the catch logs it and the finally block still
																// closes both dialogs.
																kidData.setCoinsBalance(Integer.parseInt(((BalanceItem) result
																		.getData()).getKidBalance()));
																kidList.add(kidData);
																// The database, the session and the UI broadcast are
																// updated in that order, so receivers of the refresh
																// broadcast read the new balance.
																DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidList);

																// update active session
																DorlebexApplication.getApplicationInstance().updateSession(kidData.getKidID());

																// update the balance
																Intent iUpdateBalance = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
																LocalBroadcastManager.getInstance(mActivity).sendBroadcast(iUpdateBalance);

															}
															catch (Exception e)
															{
																AppLogger.printErrorLog(TAG,
																		"Error when trying to parse new kid balance: " + e.getMessage());
															}
															finally
															{
																// Runs whether or not parsing succeeded, closing the
																// loading dialog and this dialog.
																mDorlebexLoadingDialog.closeDialog();
																closeDialog();
															}
														}
														else if (result != null && result.getResponseStatus() != null)
														{
															onError(result.getResponseStatus().getErrorCode());
														}
													}

													@Override
													public void onError(String errorCode)
													{
														// saving purchase request to Local DB
														DorlebexApplication.getApplicationInstance().getDatabase()
																.getKidPurchasesTable().insertKidPurchaseRequestParams(kidPurchaseRequestParams);

														// show error message
														new BasicMessageDialog(mActivity, ErrorCodesUtils
																.convertErrorCodeToText(mActivity, errorCode),
																R.drawable.warning_icon_blue).openDialog();
													}
												});
								// Consume Item
								mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
								{
									@Override
									public void onConsumeFinished(Purchase purchase, IabResult result)
									{
										if (result != null && result.isSuccess())
										{
											AppLogger.printDebbugLog(TAG, ">>>> Success consume item.");
										}
										else
										{
											AppLogger.printDebbugLog(TAG, ">>>> Can't consume item.");
										}
									}
								});
							}
							else
							{
								if (result != null)
								{
									errorMessage = result.getMessage();
								}
								// The error message stays null when the result itself is null; the
								// user sees a generic server error either way.
								LogEventHelperTypeEvent.sendCoinsPlanPurchaseFailedLog(getContext(), errorMessage);
								new BasicMessageDialog(mActivity, mActivity.getString(R.string.ServerErrorDialogMainTitle))
										.openDialog();
							}
						}
					}, null);
				}
				else
				{
					// Same sync and fallback handling as the one-time flow, but without consuming
					// the purchase afterward.
					mIabHelper.launchSubscriptionPurchaseFlow(mActivity, productID, 10001, new IabHelper.OnIabPurchaseFinishedListener()
					{
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase)
						{
							((MainActivity) mActivity).setUglySolutionForIabHelper(null);

							String errorMessage = null;
							if (result != null && result.isSuccess())
							{
								if (purchasePlanItem != null)
								{
									mClickedPlanID = purchasePlanItem.getmCoinPlanID();
								}

								LogEventHelperTypeEvent.sendCoinsPlanPurchaseCompletedLog(getContext(), mClickedPlanID);

								final KidPurchaseRequestParams kidPurchaseRequestParams = new KidPurchaseRequestParams();
								kidPurchaseRequestParams.setKidID(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
								kidPurchaseRequestParams.setOrderID(purchase.getOrderId());
								kidPurchaseRequestParams.setDeveloperPayload(purchase.getDeveloperPayload());
								kidPurchaseRequestParams.setProductID(productID);
								kidPurchaseRequestParams.setOriginalJson(purchase.getOriginalJson());
								kidPurchaseRequestParams.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
								kidPurchaseRequestParams.printData();

								ArrayList<String> request = new ArrayList<String>();
								request.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
								request.add(productID);
								request.add(purchase.getDeveloperPayload());
								request.add(purchase.getOrderId());
								request.add(purchase.getOriginalJson());
								request.add(String.valueOf(purchase.getPurchaseTime()));

								DorlebexApplication
										.getApplicationInstance()
										.getDorlebexApiManager()
										.syncServerWithCoinsPlanPurchased(request,
												new BaseAPIManager.WebServiceResultCallback<BalanceItem>()
												{
													@Override
													public void onResult(WebServiceResult<?> result)
													{
														if (result != null && result.getData() != null)
														{
															try
															{
																ArrayList<KidData> kidList = new ArrayList<KidData>();
																KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
																kidData.setCoinsBalance(Integer.parseInt(((BalanceItem) result
																		.getData()).getKidBalance()));
																kidList.add(kidData);
																DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidList);

																// update active session
																DorlebexApplication.getApplicationInstance().updateSession(kidData.getKidID());

																// update the balance
																Intent iUpdateBalance = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
																LocalBroadcastManager.getInstance(mActivity).sendBroadcast(iUpdateBalance);

															}
															catch (Exception e)
															{
																AppLogger.printErrorLog(TAG,
																		"Error when trying to parse new kid balance: " + e.getMessage());
															}
															finally
															{
																mDorlebexLoadingDialog.closeDialog();
																closeDialog();
															}
														}
														else if (result != null && result.getResponseStatus() != null)
														{
															onError(result.getResponseStatus().getErrorCode());
														}
													}

													@Override
													public void onError(String errorCode)
													{
														DorlebexApplication.getApplicationInstance().getDatabase()
																.getKidPurchasesTable().insertKidPurchaseRequestParams(kidPurchaseRequestParams);
														new BasicMessageDialog(mActivity, ErrorCodesUtils
																.convertErrorCodeToText(mActivity, errorCode),
																R.drawable.warning_icon_blue).openDialog();
													}
												});
							}
							else
							{
								if (result != null)
								{
									errorMessage = result.getMessage();
								}
								LogEventHelperTypeEvent.sendCoinsPlanPurchaseFailedLog(getContext(), errorMessage);
								new BasicMessageDialog(mActivity, mActivity.getString(R.string.ServerErrorDialogMainTitle))
										.openDialog();
							}
						}
					}, null);
				}
			}
			catch (Exception e)
			{
				AppLogger.printErrorLog(TAG, "Error when trying to purchase item: " + e.getMessage());
			}
		}
	}

	/**
	 * Re-applies the panel size for the new orientation and replaces the layout manager; the field
	 * is replaced too, so click analytics read visible positions from the new manager.
	 */
	public void invokeOnConfigurationChanged(Configuration newConfig)
	{
		initRootView();
		mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	/**
	 * Landscape gives the adapter 3 columns and any other orientation 2; the returned value always
	 * matches the column count set.
	 */
	private int getCorrectSpanCount(Configuration newConfig)
	{
		int spanCount = 3;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mAdapter.setColumnNumber(3);
		}
		else
		{
			mAdapter.setColumnNumber(2);
			spanCount = 2;
		}
		return spanCount;
	}
}
