/*
 * Runs the purchase of a content item for the active kid and the animation that reveals a channel
 * once it is unlocked, working directly on the public fields of the owning ChannelFragment. A
 * purchase shows the loading dialog and sends a buy request. On success it stores the balance the
 * server returned. On failure it subtracts the item price from the locally stored balance. Either
 * way it broadcasts a coins-balance refresh and an item-unlock refresh. The unlock animation is a
 * chained sequence: the premium plans fade, then the list padding and header slide, then the
 * play-all button and white layer fade, and finally adapter clicks are re-enabled.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.ChannelFragment;

import java.util.ArrayList;

public class ChannelFragmentHelper {

	private final String TAG = ChannelFragmentHelper.class.getSimpleName();

	/**
	 * Owning fragment whose dialog, views and sizes this helper reads and changes; it must be
	 * attached to an activity, since each broadcast gets its manager from getActivity().
	 */
	private ChannelFragment mChannelFragment;

	public ChannelFragmentHelper(ChannelFragment channelFragment) {

		this.mChannelFragment = channelFragment;

	}

	/**
	 * singleContentPrice is sent to the server, while the failure path deducts
	 * selectedContentItem.getItemPrice() instead.
	 */
	public void startBuyContentProcess(final ContentItem selectedContentItem, String singleContentPrice) {

		mChannelFragment.mDorlebexLoadingDialog.openDialog();

		// Parameters are positional: active kid ID, item ID, content-type name, item-type name,
		// then price.
		ArrayList<String> parameters = new ArrayList<String>();
		parameters.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
		parameters.add(selectedContentItem.getItemID());
		parameters.add(ContentRequestAttr.CONTENT_TYPE.getNameFromType(selectedContentItem.getContentType()));
		parameters.add(ContentRequestAttr.ITEM_TYPE.getNameFromType(selectedContentItem.getItemType()));
		parameters.add(singleContentPrice);


		DorlebexApplication.getApplicationInstance().getDorlebexApiManager().buyContent(parameters, new BaseAPIManager.WebServiceResultCallback<BalanceItem>() {

			@Override
			public void onResult(WebServiceResult<?> result) {

				mChannelFragment.mDorlebexLoadingDialog.closeDialog();
				// Success needs both the request flag and the data flag; any other result goes to
				// onError with the status error code, or null when there is no status.
				if (result != null && result.getResponseStatus() != null && result.getResponseStatus().getIsSuccssesfull()
						&& result.getResponseStatus().getIsDataResponseSuccesfull()) {

					// The server balance comes back as a string, which
					// sendUpdateCoinsBalanceBroadcast parses into an int.
					final BalanceItem balanceItem = (BalanceItem) result.getData();

					sendUpdateCoinsBalanceBroadcast(balanceItem.getKidBalance());
					sendUpdateAdapterBroadcast(selectedContentItem);

				} else {
					onError(result != null && result.getResponseStatus() != null ? result.getResponseStatus().getErrorCode() : null);
				}

			}

			@Override
			public void onError(String errorCode) {

				mChannelFragment.mDorlebexLoadingDialog.closeDialog();
				// Takes the first kid record stored under the active kid ID.
				KidData kidData = (KidData) DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID()).get(0);
				if (kidData != null) {

					try {
						// Example: stored balance 50 and item price "20" give 30; a price that is
						// not a number throws, so nothing is saved or broadcast and only a log
						// line is written.
						kidData.setCoinsBalance(kidData.getCoinsBalance() - Integer.parseInt(selectedContentItem.getItemPrice()));
						ArrayList<KidData> kids = new ArrayList<KidData>();
						kids.add(kidData);
						DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kids);

						// Reloads the session from the updated record so later session reads see
						// the reduced balance.
						DorlebexApplication.getApplicationInstance().updateSession(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());

						// The new balance is turned back into a string, which the next method
						// parses and writes into the session's kid data again.
						sendUpdateCoinsBalanceBroadcast(String.valueOf(kidData.getCoinsBalance()));

						sendUpdateAdapterBroadcast(selectedContentItem);
					} catch (Exception e) {
						AppLogger.printErrorLog(TAG, "Error when trying to update kid coins balance: " + e.getMessage());
					}

				}
			}
		});

	}

	/**
	 * Parses the balance, writes it into the session kid, saves that kid, refreshes the session,
	 * then broadcasts; if the string cannot be parsed, nothing is saved or sent.
	 */
	private void sendUpdateCoinsBalanceBroadcast(String kidBalance) {

		try {
			ArrayList<KidData> kids = new ArrayList<KidData>();
			KidData userSelectedKidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
			userSelectedKidData.setCoinsBalance(Integer.parseInt(kidBalance));
			kids.add(userSelectedKidData);
			DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kids);
			DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(userSelectedKidData);
			DorlebexApplication.getApplicationInstance().updateSession();

			// The action string is the enum constant's name, so receivers must register for that
			// same name.
			Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
			LocalBroadcastManager.getInstance(mChannelFragment.getActivity()).sendBroadcast(i);

		} catch (Exception e) {
			AppLogger.printErrorLog(TAG, "Error when trying to send coins balance broadcast: " + e.getMessage());
		}
	}

	private void sendUpdateAdapterBroadcast(final ContentItem selectedContentItem) {

		Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name());
		// The extra key is the same enum name as the action, so a receiver reads the item back
		// with that key.
		i.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name(), selectedContentItem);
		LocalBroadcastManager.getInstance(mChannelFragment.getActivity()).sendBroadcast(i);

	}

	/**
	 * Touch is blocked while the sequence runs; every view change starts only after the premium
	 * container fade at the end of this method finishes.
	 */
	public void animateUnlockSequence() {

		mChannelFragment.mBlockUserTouchLayer.setVisibility(View.VISIBLE);

		// Example: picture height 300 and padding 10 make the list's top padding animate from the
		// old header height to 320.
		int from = mChannelFragment.mHeaderHeight;
		int to = mChannelFragment.mHeaderPicture.getHeight() + (mChannelFragment.mPadding * 2);

		// The stored header height becomes picture plus one padding (310 in the example), not the
		// 320 target used for the animation.
		mChannelFragment.mHeaderHeight = mChannelFragment.mHeaderPicture.getHeight() + (mChannelFragment.mPadding);

		// ObjectAnimator sets "val" on the CustomValue through setVal, and the listener below
		// reads each frame's value with getAnimatedValue("val").
		final ValueAnimator valueAnimator = ObjectAnimator.ofInt(new CustomValue(from), "val", new int[] { to });

		valueAnimator.setDuration(800);
		valueAnimator.setInterpolator(new AccelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				mChannelFragment.mRecyclerView.setPadding(mChannelFragment.mPadding, (Integer) animation.getAnimatedValue("val"), mChannelFragment.mPadding, mChannelFragment.mPadding);
				mChannelFragment.mRecyclerView.invalidate();
                // The touch blocker is hidden on the first update frame, not at the end of the
                // animation.
                mChannelFragment.mBlockUserTouchLayer.setVisibility(View.INVISIBLE);


			}
		});

		// Slides the details container from its current vertical offset back to zero, in step with
		// the padding animation.
		from = (int) mChannelFragment.mChannelDetailsContainer.getTranslationY();
		to = 0;

		final ValueAnimator headerValueAnimator = ObjectAnimator.ofInt(new CustomValue(from), "val", new int[] { to });

		headerValueAnimator.setDuration(800);
		headerValueAnimator.setInterpolator(new AccelerateInterpolator());
		headerValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				mChannelFragment.mChannelDetailsContainer.setTranslationY((Integer) animation.getAnimatedValue("val"));

			}
		});

		// Only the padding animator's end starts the final fades; the header animator has no end
		// listener.
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {


			}

			@Override
			public void onAnimationRepeat(Animator animator) {


			}

			@Override
			public void onAnimationEnd(Animator animator) {

                //Animate play all button
                AnimationHelper.animateView(mChannelFragment.mChannelPlayAllButton, new FadeAnimation(false),new ViewAnimationListener() {

                    @Override
                    public void onAnimationStart() {
                        // The play-all button becomes visible when its fade starts.
                        mChannelFragment.mChannelPlayAllButton.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd() {


                    }
                });

                AnimationHelper.animateView(mChannelFragment.mWhiteLayerView, new FadeAnimation(true),new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        // The white layer is set to GONE as soon as its fade starts.
                        mChannelFragment.mWhiteLayerView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationEnd() {

                        // Item clicks are wired to the adapter again only after the white layer
                        // fade ends.
                        mChannelFragment.setAdapterClickListener();

                    }
                });


			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});

		AnimationHelper.animateView(mChannelFragment.mPremiumPlansContainerView, new FadeAnimation(true, 500), new ViewAnimationListener() {

			@Override
			public void onAnimationStart() {

			}

			@Override
			public void onAnimationEnd() {
				mChannelFragment.mPremiumPlansContainerView.setVisibility(View.GONE);
				// Both 800 ms animators start together, right after the premium container is
				// hidden.
				valueAnimator.start();
				headerValueAnimator.start();
			}
		});

	}

	/**
	 * Holder for the animated int; ObjectAnimator needs its getVal and setVal to match the
	 * property name "val".
	 */
	class CustomValue {

		private int val;

		public CustomValue(int val) {

			this.val = val;
		}

		public int getVal() {
			return val;
		}

		public void setVal(int val) {
			this.val = val;
		}

	}

}
