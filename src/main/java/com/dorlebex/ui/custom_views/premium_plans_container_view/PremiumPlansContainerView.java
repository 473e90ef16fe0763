/*
 * A RelativeLayout panel that lists the purchase plans for a locked content item and buys the one
 * the user taps. loadPremiumPlansIfneeded fetches the plans from the server. setContent turns each
 * plan into a row through PremiumPlansContainerViewHelper, and that helper sends row clicks back
 * to the purchase handler built in initRecyclerView. mContentItem is shared by the fetch, the
 * retry button and the purchase request, so it must be set by setContentItem or
 * loadPremiumPlansIfneeded before any plan is clicked. Every request reports its progress through
 * toggleLoadingAnimation, which drives the progress view and the optional listener.
 */
package com.dorlebex.ui.custom_views.premium_plans_container_view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.PremiumPurchasePlan;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.ResponseStatus;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.custom_views.DosisTextView;
import com.dorlebex.ui.custom_views.WallpaperFullPreview;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.buy_coins_related_dialogs.BuyCoinsDialogFragment;

import java.util.ArrayList;

public class PremiumPlansContainerView extends RelativeLayout {

	//Views
	private View mRootView;
	private DorlebexLoadingProgressView mDorlebexLoadingProgressView;
	private TextView mTitle;
	/**
	 * Hidden until a plan fetch fails; clicking it fetches again using the last mContentItem.
	 */
	private ImageView mTryAgainButtonImageView;
	private LinearLayout mContentLinearLayout;
	private DosisTextView mCoinsBalance;
	/**
	 * Hidden after a fetch when the kid's balance covers the most expensive plan, and shown
	 * otherwise.
	 */
	private Button mbuyCoinsBtn;

	/**
	 * Builds the plan rows; its click callback is the purchase flow defined in initRecyclerView.
	 */
	private PremiumPlansContainerViewHelper mPremiumPlansContainerViewHelper;
	/**
	 * Optional. It gets load start and stop events, and the unlock event after a purchase when no
	 * wallpaper preview listener is set.
	 */
	private PremiumPlansContainerViewListener mPremiumPlansContainerViewListener;

	//Comunication with other views
	private ContentItem mContentItem;
	/**
	 * When non-null, it takes precedence after a successful purchase: it alone is told, and the
	 * unlock broadcast is not sent.
	 */
	private WallpaperFullPreview.WallpaperFullPreviewListener mWallpaperFullPreviewListener;
	private final String TAG = PremiumPlansContainerView.class.getSimpleName();
	/**
	 * Passed to BuyCoinsDialogFragment and added as the "CallingScreen" extra of guest-mode
	 * broadcasts.
	 */
	private String mCallingScreen;

	public PremiumPlansContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

		// No listener can be registered yet, so this call only stops and hides the progress view.
		toggleLoadingAnimation(false);
	}

	private void initView() {
		// Must run first because every other init method looks up its child views inside
		// mRootView.
		initRootView();
		initTitle();
		initDorlebexLoadingProgressView();
		initRecyclerView();
		initTryAgainButtonImageView();
		initCoinsBalanceView();
		initBuyCoinsBtn();
	}

	private void initTryAgainButtonImageView() {
		mTryAgainButtonImageView = (ImageView) mRootView.findViewById(R.id.TryAgainButtonImageView);
		mTryAgainButtonImageView.setVisibility(View.INVISIBLE);
		mTryAgainButtonImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View pView) {
				// The retry runs only after the click animation ends. It is posted to the view's
				// queue, then it clears the animation, hides the button and starts a new fetch.
				AnimationHelper.animateView(pView, new ItemClickAnimation(), new ViewAnimationListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						mTryAgainButtonImageView.post(new Runnable() {
							@Override
							public void run() {
								mTryAgainButtonImageView.clearAnimation();
								mTryAgainButtonImageView.setVisibility(View.INVISIBLE);
								loadPremiumPlansIfneeded(mContentItem);
							}
						});
					}
				});
			}
		});
	}

	private void initRootView() {
		LayoutParams mainParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflated with no parent, then attached with full width and wrapped height.
		mRootView = inflate(getContext(), R.layout.premium_plans_container_layout, null);
		addView(mRootView, mainParams);
	}

	private void initDorlebexLoadingProgressView() {
		mDorlebexLoadingProgressView = (DorlebexLoadingProgressView) mRootView.findViewById(R.id.PremiumPlansContainerDorlebexLoadingProgressView);
	}

	private void initTitle() {
		mTitle = (TextView) mRootView.findViewById(R.id.PremiumPlansTitleTextView);
		Typeface typeface = FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
		mTitle.setTypeface(typeface);
	}

	private void initRecyclerView() {
		mPremiumPlansContainerViewHelper = new PremiumPlansContainerViewHelper(new PremiumPlansContainerViewHelper.PremiumPlansAdapterListener() {
			@Override
			public void onPremiumPlanClick(final PremiumPurchasePlan pPremiumPurchasePlan) {

				ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();

				// With no parent data in the session, the click is ignored without any feedback.
				if (parentData != null) {
					if (!parentData.getIsGuest()) {

						if (pPremiumPurchasePlan != null) {

							toggleLoadingAnimation(true);

							// The server expects this order: active kid id, item id, content type
							// name, item type name, plan id. A null mContentItem here would throw,
							// hence the call-order rule above.
							final ArrayList<String> requestParams = new ArrayList<String>();
							requestParams.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
							requestParams.add(mContentItem.getItemID());
							requestParams.add(ContentRequestAttr.CONTENT_TYPE.getNameFromType(mContentItem.getContentType()));
							requestParams.add(ContentRequestAttr.ITEM_TYPE.getNameFromType(mContentItem.getItemType()));
							requestParams.add(pPremiumPurchasePlan.getPlanID());

							// Send info to the server about the clicked item so he will unlock it
							DorlebexApplication.getApplicationInstance().getDorlebexApiManager().buyContent(requestParams, new BaseAPIManager.WebServiceResultCallback<BalanceItem>() {
								@Override
								public void onResult(final WebServiceResult<? extends Object> pResult) {
									boolean isError = false;
									// Default error code, kept only when the response or its
									// status is null; otherwise the server's code replaces it.
									String errorMessage = String.valueOf(99);
									if (pResult != null) {
										final ResponseStatus responseStatus = pResult.getResponseStatus();
										if (responseStatus != null) {
											errorMessage = responseStatus.getErrorCode();

											// Both the transport flag and the data flag must be
											// true; any other case falls through to the shared
											// error path with the server's code.
											if (responseStatus.getIsSuccssesfull() && responseStatus.getIsDataResponseSuccesfull()) {
												BalanceItem balanceItem = (BalanceItem) pResult.getData();
												if (balanceItem != null && balanceItem.getKidBalance() != null) {
													try {
														// The balance arrives as a string. A parse failure
														// is caught below and reported as an error with the
														// server's code.
														int balance = Integer.parseInt(balanceItem.getKidBalance());
														KidData activeKidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
														activeKidData.setCoinsBalance(balance);
														ArrayList<KidData> kidsList = new ArrayList<KidData>();
														kidsList.add(activeKidData);
														// The updated kid record is written to the database
														// first and then put back into the session, so both
														// hold the new balance.
														DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidsList);
														DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(activeKidData);
														DorlebexApplication.getApplicationInstance().updateSession();
														toggleLoadingAnimation(false);
														DorlebexApplication.getApplicationInstance().getDataCacheManager().clearCache();
														// After an unlock, either the wallpaper preview
														// listener is told, or this view's listener is told
														// and a local broadcast asks other screens to
														// refresh the item's unlock indicator.
														if (mWallpaperFullPreviewListener != null) {
															mWallpaperFullPreviewListener.onUnlockClicked(mContentItem, null);
														} else {
															if (mPremiumPlansContainerViewListener != null) {
																mPremiumPlansContainerViewListener.onUnlockContent();
															}

															Intent bcIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name());
															LocalBroadcastManager.getInstance(getContext()).sendBroadcast(bcIntent);
														}

													} catch (Exception e) {
														// Inside this anonymous callback, onError resolves
														// to the callback's own onError below, not to any
														// method of the view.
														onError(errorMessage);
														AppLogger.printErrorLog(TAG, "Error when trying to parse kid balance: " + e.getMessage());
													}
												} else {
													isError = true;
												}

											} else {
												isError = true;
											}
										} else {
											isError = true;
										}
									} else {
										isError = true;
									}

									// Every failing branch above only sets isError, so failures
									// are reported here in one place.
									if (isError) {
										onError(errorMessage);
									}
								}

								@Override
								public void onError(final String pErrorCode) {
									toggleLoadingAnimation(false);
									// Code 1008 gets a dialog with an action button that opens the
									// buy-coins dialog, but only for non-guests. Every other code
									// gets a plain message dialog.
									if (pErrorCode.equals(String.valueOf(1008))) {
										final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(getContext(), ErrorCodesUtils.convertErrorCodeToText(getContext(), pErrorCode), getContext().getString(R.string.PasswordDialogText_2));
										basicMessageWithButtonDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {
											@Override
											public void onActionButtonClick() {
												basicMessageWithButtonDialog.closeDialog();
												if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
													new BuyCoinsDialogFragment(getContext()).openDialog(mCallingScreen);
												}
											}

											@Override
											public void onSecondActionButtonClick() {

											}
										});
										basicMessageWithButtonDialog.openDialog();
									} else {
										new BasicMessageDialog(getContext(), ErrorCodesUtils.convertErrorCodeToText(getContext(), pErrorCode)).openDialog();
									}
								}
							});
						}
					} else {
						// Guests send no purchase request; a local broadcast asks the UI to show
						// the guest-mode dialog, labelled with the click source.
						Intent bcIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
						bcIntent.putExtra("CallingScreen", mCallingScreen);
						bcIntent.putExtra("Label", "Premium Plan Clicked");
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(bcIntent);
					}
				}
			}
		});
		mContentLinearLayout = (LinearLayout) mRootView.findViewById(R.id.PremiumPlansLinearLayout);
	}

	private void initCoinsBalanceView() {
		mCoinsBalance = (DosisTextView) mRootView.findViewById(R.id.BalanceCoinsTextTitle);
		DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
		// The balance is filled in only for a non-guest session; otherwise the layout's own text
		// stays.
		if (activeSession != null && activeSession.getParentData() != null && !activeSession.getParentData().getIsGuest()) {
			if (mCoinsBalance != null) {
				mCoinsBalance.setText(activeSession.getKidData().getCoinsBalance() + "");
			}
		}
	}

	private void initBuyCoinsBtn() {
		mbuyCoinsBtn = (Button) mRootView.findViewById(R.id.premium_plan_BuyBtn);
		mbuyCoinsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guest split as a plan click: non-guests open the buy-coins dialog, guests
				// trigger the guest-mode broadcast.
				if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
					new BuyCoinsDialogFragment(getContext()).openDialog(mCallingScreen);
				} else {
					Intent bcIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
					bcIntent.putExtra("CallingScreen", mCallingScreen);
					bcIntent.putExtra("Label", "Buy Coins Clicked");
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(bcIntent);
				}
			}
		});
	}

	public void setPremiumPlansContainerViewListener(final PremiumPlansContainerViewListener pPremiumPlansContainerViewListener) {
		this.mPremiumPlansContainerViewListener = pPremiumPlansContainerViewListener;
	}

	public void setContainerBackgroundColor(final int pColor) {
		mRootView.setBackgroundColor(pColor);
	}

	public void setTitle(final String pTitle) {
		// The given title is inserted into the localized "unlock content" format string.
		mTitle.setText(String.format(getContext().getString(R.string.UnlockItemViewTitleUnlockContent), pTitle));
	}

	/**
	 * Stores the item and the screen name without fetching anything; the purchase flow later reads
	 * both.
	 */
	public void setContentItem(final ContentItem pContentItem, final String pCallingScreen) {
		this.mContentItem = pContentItem;
		mCallingScreen = pCallingScreen;
	}

	public void loadPremiumPlansIfneeded(final ContentItem pContentItem) {

		// The field is overwritten even with null. A fetch starts only for a locked item, so null
		// or unlocked items leave the panel unchanged.
		mContentItem = pContentItem;

		if (mContentItem != null && mContentItem.getIsItemLocked()) {
			toggleLoadingAnimation(true);

			// Three parameters in server order: item id, content type name, item type name.
			final ArrayList<String> requestParams = new ArrayList<String>();
			requestParams.add(mContentItem.getItemID());
			requestParams.add(ContentRequestAttr.CONTENT_TYPE.getNameFromType(mContentItem.getContentType()));
			requestParams.add(ContentRequestAttr.ITEM_TYPE.getNameFromType(mContentItem.getItemType()));

			DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getPremiumPurchasePlans(requestParams, new BaseAPIManager.WebServiceResultCallback<ArrayList<PremiumPurchasePlan>>() {
				@Override
				public void onResult(final WebServiceResult<? extends Object> pResult) {
					boolean isError = false;
					String errorMessage = String.valueOf(99);
					if (pResult != null) {
						final ResponseStatus responseStatus = pResult.getResponseStatus();
						if (responseStatus != null) {
							errorMessage = responseStatus.getErrorCode();

							if (responseStatus.getIsSuccssesfull() && responseStatus.getIsDataResponseSuccesfull()) {
								ArrayList<PremiumPurchasePlan> premiumPurchasePlans = (ArrayList<PremiumPurchasePlan>) pResult.getData();
								if (premiumPurchasePlans != null) {

									// Loading is stopped before the rows are built, so listeners
									// see onLoadStop before the rows fade in.
									toggleLoadingAnimation(false);

									setContent(premiumPurchasePlans);

									final int coinsAmountNeeded;
									int tmp = 0;
									int max = 0;
									// Finds the highest price. A price that fails to parse keeps
									// the previous tmp, or 0 for the first plan. For prices "30",
									// "50", "x", tmp goes 30, 50, 50, so max is 50.
									for (int i = 0; i < premiumPurchasePlans.size(); i++) {
										PremiumPurchasePlan premiumPurchasePlan = premiumPurchasePlans.get(i);
										try {
											tmp = Integer.parseInt(premiumPurchasePlan.getPrice());
										} catch (NumberFormatException e) {
										}
										if (i == 0 || tmp > max) {
											max = tmp;
										}
									}
									coinsAmountNeeded = max;
									DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
									if (activeSession != null) {
										// A null session skips this, leaving the button's
										// visibility as it was.
										if (activeSession.getKidData().getCoinsBalance() >= coinsAmountNeeded) {
											mbuyCoinsBtn.setVisibility(GONE);
										} else {
											mbuyCoinsBtn.setVisibility(VISIBLE);
										}

									}

								} else {
									isError = true;
								}

							} else {
								isError = true;
							}
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}

					if (isError) {
						onError(errorMessage);
					}
				}

				@Override
				public void onError(final String pErrorCode) {
					toggleLoadingAnimation(false);
					// A failed fetch shows the retry button as well as the error dialog.
					mTryAgainButtonImageView.setVisibility(View.VISIBLE);
					new BasicMessageDialog(getContext(), ErrorCodesUtils.convertErrorCodeToText(getContext(), pErrorCode)).openDialog();
				}
			});
		}
	}

	/**
	 * Also notifies the listener on every toggle, so onLoadStart and onLoadStop bracket both fetch
	 * and purchase requests.
	 */
	private void toggleLoadingAnimation(final boolean pShouldShowLoadingAnimaion) {
		if (pShouldShowLoadingAnimaion) {
			if (mPremiumPlansContainerViewListener != null) {
				mPremiumPlansContainerViewListener.onLoadStart();
			}
			mDorlebexLoadingProgressView.setVisibility(View.VISIBLE);
			mDorlebexLoadingProgressView.startLoadingAnimation(false);
		} else {
			if (mPremiumPlansContainerViewListener != null) {
				mPremiumPlansContainerViewListener.onLoadStop();
			}
			mDorlebexLoadingProgressView.stopLoadingAnimation();
			mDorlebexLoadingProgressView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Works out the panel height before the plans arrive. It adds getNumberOfPremiumPlans empty
	 * item rows, measures the whole view, removes the rows again and pins the root height to the
	 * result. Returns 0 when no content item is set.
	 */
	public int getCalculatedHeight() {

		int measuredHeight = 0;
		if (mContentItem != null) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < mContentItem.getNumberOfPremiumPlans(); i++) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.premium_plan_item_layout, null, false);
				mContentLinearLayout.addView(view, params);
			}

			//Calculating the desired Dimensions
			int desiredWidth = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED);
			int desiredHeight = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);

			this.measure(desiredWidth, desiredHeight);

			measuredHeight = this.getMeasuredHeight();

			mContentLinearLayout.removeAllViews();

			// The root height is fixed to the measured value, so the real rows added later by
			// setContent lay out within that height.
			mRootView.getLayoutParams().height = measuredHeight;
		}
		return measuredHeight;
	}

	private void setContent(ArrayList<PremiumPurchasePlan> pPremiumPurchasePlans) {
		// Old rows are cleared and the list stays invisible until its fade starts, so new rows
		// never appear before the animation.
		mContentLinearLayout.removeAllViews();
		mContentLinearLayout.setVisibility(INVISIBLE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (PremiumPurchasePlan premiumPurchasePlan : pPremiumPurchasePlans) {
			mContentLinearLayout.addView(mPremiumPlansContainerViewHelper.createPremiumPlanItem(getContext(), premiumPurchasePlan), params);
		}

		// Fades the rows in with a duration argument of 1500; visibility is restored when the
		// animation starts.
		AnimationHelper.animateView(mContentLinearLayout, new FadeAnimation(false, 1500), new ViewAnimationListener() {
			@Override
			public void onAnimationStart() {
				mContentLinearLayout.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd() {

			}
		});
	}

	public void setWallpaperFullPreviewListener(final WallpaperFullPreview.WallpaperFullPreviewListener pWallpaperFullPreviewListener) {
		this.mWallpaperFullPreviewListener = pWallpaperFullPreviewListener;
	}

	public interface PremiumPlansContainerViewListener {

		/**
		 * On load start
		 */
		void onLoadStart();

		/**
		 * On load stop
		 */
		void onLoadStop();

		void onUnlockContent();
	}

	/**
	 * Item decoration that puts a dimension-resource gap above every RecyclerView item except the
	 * one at position 0.
	 */
	public class DividerItemDecoration extends RecyclerView.ItemDecoration {

		private int mVerticalSpace;

		public DividerItemDecoration() {
			mVerticalSpace = (int) getContext().getResources().getDimension(R.dimen.PremiumPlansItemVerticalSpacing);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
								   RecyclerView parent, RecyclerView.State state) {
			outRect.left = 0;
			outRect.right = 0;
			outRect.bottom = 0;
			outRect.top = mVerticalSpace;

			// Every item gets top spacing except the first one
			if (parent.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
				if (parent.getChildAdapterPosition(view) == 0)
					outRect.top = 0;
			} else {
				if (parent.getChildPosition(view) == 0)
					outRect.top = 0;
			}
		}
	}
}
