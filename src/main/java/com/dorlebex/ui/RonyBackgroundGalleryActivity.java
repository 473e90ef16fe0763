/*
 * Shows a gallery of background images for one kid, lets the kid preview, select or buy a
 * background, and shows the kid's wallet balance. onCreate reads the kid id from the intent and
 * starts two independent background tasks: one builds a BackgroundsGalleryContainer from the data
 * repository, the other asks the server for the balance. Only after the container builds
 * successfully does the activity create its click listener, attach the container's view to the
 * scroll view, and start three worker tasks that drain the container's shared queue to fill in
 * thumbnails. Item clicks load a full image from disk or network, save it as the kid's selection
 * and fade it in; buy clicks check the price against a balance and persist the purchase. Every
 * network failure ends in one error dialog, guarded by a flag so repeated failures do not stack
 * dialogs.
 */
package com.dorlebex.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.requests.TransactionRequest;
import com.dorlebex.communication.beans.responses.TransactionResponse;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.KidBalance;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.GuestModeAddKidDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.dialogs.IOnOkButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.controls.BackgroundGalleryItem;
import com.dorlebex.ui.infrastructure.controls.BackgroundsGalleryContainer;
import com.dorlebex.ui.infrastructure.controls.IOnBackgroundGalleryItemClickListener;

import java.util.HashMap;

public class RonyBackgroundGalleryActivity extends BaseActivity {

    /**
     * Read from the "kid_id" intent extra; stays null when the intent has no extras, and then
     * neither the gallery nor the balance is loaded.
     */
    private String _activeKidID;
    /**
     * Written by getKidBalance on a worker thread and read right afterwards in the same task.
     */
    private KidBalance _kidBalance;
    /**
     * Created only after the gallery content loads, then handed to the container so item and
     * buy-button clicks reach this activity.
     */
    private IOnBackgroundGalleryItemClickListener _iOnBackgroundGalleryItemClickListener;
    /**
     * Built on a background thread in loadBackgrounds; the click and thumbnail code uses it
     * without null checks, so it only runs after that task succeeded.
     */
    private BackgroundsGalleryContainer _backgroundsGalleryContainer;
    private HorizontalScrollView _horizontalScrollView;
    private TextView _walletCurrencyTextView;
    /**
     * Not used by the click tasks; each task keeps its full-size image in its own local variable.
     */
    Bitmap _bitMap = null;

    /* Global Variables To Prevent Multiple Dialogs */
    private boolean _isNoInternetErrorShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before initMendatoryViews so its view lookups search the gallery
        // layout.
        setContent(R.layout.rony_backgrounds_gallery);

        initMendatoryViews();

        // Uses the base class's _activeKid rather than _activeKidID, so it does not depend on the
        // intent extras read below.
        setBackground();

        /* Extracting Intent Extras */
        Bundle bundle = getIntent().getExtras();
        // With no extras both loads are skipped, leaving the gallery empty and the wallet text
        // unchanged.
        if (bundle != null) {
            _activeKidID = bundle.getString("kid_id");

            // The two tasks run in parallel, with no fixed order between the gallery load and the
            // balance update.
            loadBackgrounds(_dataRepository);
            setKidWalletBalance(_activeKidID);
        }
    }

    /**
     * Shows the active kid's stored background before any gallery content arrives, and does
     * nothing if the repository, the kid or the stored bitmap is missing.
     */
    private void setBackground() {
        if (_dataRepository != null && _activeKid != null) {
            Bitmap bitmap = _dataRepository.getBackgroundBitmap(_activeKid
                    .getId());

            if (bitmap != null) {
                ImageView backgroundImage = (ImageView) findViewById(R.id.backgrounds_gallery_background_image);
                backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Updates the 'kid wallet' textView with the kid's current balance.
     */
    private void setKidWalletBalance(final String kidID) {
        if (kidID != null) {
            // The server call runs off the UI thread; every text change is posted back with
            // runOnUiThread.
            AsyncTask<Void, Void, Void> settingKidBalanceAsyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    final TextView kidWalletTextView = (TextView) findViewById(R.id.background_gallery_wallet_text_view);

                    com.dorlebex.logic.Result transactionResult = getKidBalance(kidID);
                    // A null or failed result shows "N/A"; a successful result with a null
                    // _kidBalance leaves the text unchanged.
                    if (transactionResult != null && transactionResult.isSuccess()) {
                        if (_kidBalance != null) {
                            final String kidWalletBalance = _kidBalance
                                    .getKidBalance();

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (kidWalletBalance != null) {
                                        kidWalletTextView.setText(kidWalletBalance);
                                    } else {
                                        kidWalletTextView.setText("N/A");
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                kidWalletTextView.setText("N/A");

                            }
                        });
                    }

                    return null;
                }
            };

            // Before API 11 execute() is used; from API 11 on execute() runs tasks one after
            // another, so the thread pool executor is named to let this task run alongside the
            // gallery load.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                settingKidBalanceAsyncTask.execute();
            } else {
                settingKidBalanceAsyncTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
    }

    /**
     * Performs a call to the server in order to receive the kid's updated
     * balance. The function is running on a network thread.
     */
    private com.dorlebex.logic.Result getKidBalance(String kidID) {
        // Sending a 'Transaction' request in order to receive the kid's
        // balance.
        TransactionRequest request = new TransactionRequest(kidID, null, "deposit");
        // Blocking network call, so every caller runs it inside doInBackground.
        String transactionRequestResponse = request.sendRequest();
        TransactionResponse transactionResponse = new TransactionResponse();
        transactionResponse.populate(transactionRequestResponse, null);

        // Extracting required data from the transactionResponse's object.
        _kidBalance = transactionResponse.getKidBalnce();

        // Callers read the balance from _kidBalance, set just above, and use this result only to
        // decide success.
        return transactionResponse.getResponseResult();
    }

    /**
     * Loads all background data for the active kid.
     */
    private void loadBackgrounds(final DorlebexDataRepository dataRepository) {
        // A null kid id loads nothing and shows no error.
        if (_activeKidID != null) {
            AsyncTask<Void, Void, Void> loadingBackggroundsAsyncTask = new AsyncTask<Void, Void, Void>() {
                // Written in doInBackground and read in onPostExecute, which AsyncTask runs on the
                // UI thread after the background work completes.
                boolean isSuccessSettingContent = false;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread, so the progress bar appears before the
                    // background work starts.
                    showProgressBar(getString(R.string.loading),
                            getString(R.string.dorlebex_browser_app_name));
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The container is created and filled off the UI thread; setContent returning
                    // false is treated as a missing connection.
                    _backgroundsGalleryContainer = new BackgroundsGalleryContainer(RonyBackgroundGalleryActivity.this);
                    isSuccessSettingContent = _backgroundsGalleryContainer
                            .setContent(_activeKidID, dataRepository);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    hideProgressBar();

                    if (isSuccessSettingContent) {
                        /* Setting up the UI. */
                        registerIOnBackgroundGalleryItemClick();
                        // Must follow registerIOnBackgroundGalleryItemClick, because it hands the
                        // listener created there to the container.
                        forwardIOnBackgroundGalleryItemClickToItemsAndInitMoreMendatoryViews();
                        // Thumbnail loading starts only after the container's view is in the
                        // scroll view, so each image lands in a visible item.
                        loadImagesForAllBackgroundGalleryItems();
                    } else {
                        displayNoInternetErrorDialog();
                    }
                }
            };

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                loadingBackggroundsAsyncTask.execute();
            } else {
                loadingBackggroundsAsyncTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
    }

    /**
     * Initializes all mendatory views from the layout.
     */
    private void initMendatoryViews() {
        /* Initializing Properties For Each View */
        _horizontalScrollView = (HorizontalScrollView) findViewById(R.id.background_gallery_horizontal_scroll_view);

        /* Default Font */
        _walletCurrencyTextView = (TextView) findViewById(R.id.background_gallery_wallet_text_view);
        // The wallet text view gets the font from the app's assets once, when the views are
        // initialized.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Plump.ttf");
        _walletCurrencyTextView.setTypeface(font);

        findViewById(R.id.top_bar_home_button_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button simply closes this activity.
                finish();
            }
        });
    }

    /**
     * This function is a callback that handles the 'onBackgroundGalleryItemClick' event. The function checks whether the item's content
     * has already been downloaded. If yes -> it just loads it from the file system. Else -> It downloads it and loads it into the
     * backgroundImage view.
     */
    private void onBackgroundGalleryItemClick(final BackgroundGalleryItem backgroundGalleryItem) {
        /* Presetting the 'No Internet Error Dialog'. */
        if (_isNoInternetErrorShowing) {
            // Clearing the flag lets a failure during this click open a new error dialog, even
            // while an earlier one is still on screen.
            _isNoInternetErrorShowing = false;
        }

        // Parameters for the Flurry "Background Selected" event; the user status comes from the
        // application's guest-mode flag.
        HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();

        if (DorlebexApplication.getIsGuestMode()) {
            eventArgsHashMap.put("User Status", "Guest Mode");
        } else {
            eventArgsHashMap.put("User Status", "Registered User");
        }

        // TODO - Magic Strings
        eventArgsHashMap.put("Referral", "ANDROID_MARKET");
        // getBackgroundData is used without a null check; only the name may be null, and then "Not
        // Available" is logged.
        String backgroundName = backgroundGalleryItem.getBackgroundData().getObjectName();

        if (backgroundName != null) {
            eventArgsHashMap.put("Background's Name", backgroundName);
        } else {
            eventArgsHashMap.put("Background's Name", "Not Available");
        }

        FlurryAgent.logEvent("Background Selected", eventArgsHashMap);

        AsyncTask<Void, Void, Void> loadingImageAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The disk copy is tried first; the network is tried only when no file is found
                // and a connection exists, and only then is the progress bar shown.
                Bitmap bitMap = _backgroundsGalleryContainer.tryToGetFullImageFromFileSystem(backgroundGalleryItem);

                if (bitMap == null) {
                    // Without a connection bitMap stays null and the error dialog below is shown.
                    if (isInternetConnection()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_browser_app_name));
                            }
                        });

                        bitMap = _backgroundsGalleryContainer.tryToGetFullImageFromURL(backgroundGalleryItem);
                    }
                }

                // The selection is saved to the repository on the worker thread before the UI is
                // updated, so it is stored even if the UI update below throws.
                if (bitMap != null) {
                    final Bitmap loadedBitMap = bitMap;
                    /*
                     * If a BitMap was found, save the selected background id
                     * to the DataRepository.
                     */
                    _dataRepository.saveSelectedKidBackground(_activeKidID, backgroundGalleryItem.getBackgroundData());

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Any exception during the UI update is logged and ignored, leaving
                            // the previous image in place.
                            try {
                                /* Marking all background items as not selected. */
                                _backgroundsGalleryContainer.markAllBackgroundGalleryItemsAsNotSelected();
                                backgroundGalleryItem.markSelected();

                                ImageView backgroundImage = (ImageView) findViewById(R.id.backgrounds_gallery_background_image);

                                ImageView finalBackgroundImage = (ImageView) findViewById(R.id.final_backgrounds_gallery_background_image);
                                // The current image is copied to the underlying view first, so the
                                // new bitmap fades in over the old background instead of over a
                                // blank area.
                                finalBackgroundImage.setImageDrawable(backgroundImage.getDrawable());

                                Animation fadeInAnimation = AnimationUtils
                                        .loadAnimation(RonyBackgroundGalleryActivity.this, R.anim.fade_in);

                                backgroundImage.setImageBitmap(loadedBitMap);
                                backgroundImage.startAnimation(fadeInAnimation);
                            } catch (Exception ex) {
                                Logger.e(ex, ex.getMessage());
                            }
                        }
                    });
                } else {
                    // displayNoInternetErrorDialog posts its work to the main looper, so calling
                    // it from this worker thread is allowed.
                    displayNoInternetErrorDialog();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Called on every outcome, including when the image came from disk and no progress
                // bar was shown.
                hideProgressBar();
            }
        };

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            loadingImageAsyncTask.execute();
        } else {
            loadingImageAsyncTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * This function is a callback that handles the 'onBackgroundGalleryItemBuyItButtonClick' event. The function checks whether the kid can afford to buy the
     * selected background. If so -> the function over-rides the in-memory backgroundData instance, persistently stores it in the local repository
     * and sets it as the kid's selected background.
     */
    private void onBackgroundGalleryItemBuyItButtonClick(final BackgroundGalleryItem backgroundGalleryItem) {
        // The price is kept as a string and parsed below; a null price means the click does
        // nothing at all.
        String backgroundPrice = backgroundGalleryItem.getBackgroundData().getBackgroundPrice();
        // The balance compared here is the fixed string "0", not the fetched wallet value: a price
        // of "0" gives 0 - 0 = 0 and the purchase proceeds, while a price of "10" gives 0 - 10 =
        // -10 and the not-enough-coins dialog appears.
        String kidWalletBalance = "0";

        if (backgroundPrice != null) {
            int backgroundPriceAsInteger, kidWalletBalanceAsInteger;

            try {
                // A price that is not an integer throws NumberFormatException, which the catch
                // below logs, and nothing is shown to the user.
                backgroundPriceAsInteger = Integer.parseInt(backgroundPrice);
                kidWalletBalanceAsInteger = Integer.parseInt(kidWalletBalance);

                if (kidWalletBalanceAsInteger - backgroundPriceAsInteger >= 0) {
                    /* Mark 'Buy It Button' as 'Already Bought' */
                    backgroundGalleryItem.getBackgroundData().setIsAlreadyBought(true);

                    // The in-memory data is already marked bought at this point; if the repository
                    // update returns false, that mark stays but no selection is saved and the UI
                    // is not changed.
                    AsyncTask<Void, Void, Void> completePurchaseAsyncTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_browser_app_name));
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            /* Saving current state in the local repository. */
                            if (_dataRepository.updateBackgroundAsAlreadyBought(backgroundGalleryItem.getBackgroundData())) {
                                /* Setting selected background as new 'active background'. */
                                _dataRepository.saveSelectedKidBackground(_activeKidID, backgroundGalleryItem.getBackgroundData());

                                /* Disabling the drawer of the 'BackgroundsGalleryItem' */
                                backgroundGalleryItem.disableOpenDrawer();

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The drawer is closed and the price redrawn on the UI
                                        // thread, so the item shows its bought state and becomes
                                        // the marked selection.
                                        backgroundGalleryItem.forceCloseDrawer();
                                        _backgroundsGalleryContainer.setItemPrice(backgroundGalleryItem);
                                        backgroundGalleryItem.markSelected();
                                    }
                                });
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            hideProgressBar();
                        }
                    };

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        completePurchaseAsyncTask.execute();
                    } else {
                        completePurchaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    }
                } else {
                    // Shown only when the parsed price exceeds the balance; nothing is marked
                    // bought in that case.
                    displayNotEnoughCoinsAlertDialog();
                }
            } catch (Exception ex) {
                Logger.e(ex, ex.getMessage());
            }
        }
    }

    /**
     * The listener only forwards each callback to this activity's handlers; it must exist before
     * it is handed to the container.
     */
    private void registerIOnBackgroundGalleryItemClick() {
        _iOnBackgroundGalleryItemClickListener = new IOnBackgroundGalleryItemClickListener() {

            @Override
            public void onItemClick(BackgroundGalleryItem backgroundGalleryItem) {
                onBackgroundGalleryItemClick(backgroundGalleryItem);
            }

            @Override
            public void onBuyItButtonClick(BackgroundGalleryItem backgroundGalleryItem) {
                onBackgroundGalleryItemBuyItButtonClick(backgroundGalleryItem);
            }
        };
    }

    private void loadImagesForAllBackgroundGalleryItems() {
        // The queue is filled before any worker starts; the three tasks below then take items from
        // it concurrently until it is empty.
        _backgroundsGalleryContainer.initBackgroundsGalleryItemsQueue();

        /* Three tasks share the same items queue. */
        for (int asyncTaskIndex = 0; asyncTaskIndex < 3; asyncTaskIndex++) {
            AsyncTask<Void, Void, Void> loadingImageAsyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Another worker can take the last item between this check and the removal, so
                    // a null item is skipped instead of used.
                    while (!_backgroundsGalleryContainer.getIsQueueEmpty()) {
                        final BackgroundGalleryItem nextItem = _backgroundsGalleryContainer
                                .getAndRemoveBackgroundGalleryItemFromQueue();

                        if (nextItem != null) {
                            final Bitmap image = _backgroundsGalleryContainer
                                    .getItemThumbImage(nextItem);

                            // A null thumbnail is treated as a missing connection; the loop goes
                            // on with the next item, while the dialog flag keeps repeated failures
                            // from stacking dialogs.
                            if (image != null) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The kid's saved selection is re-marked for each loaded
                                        // thumbnail, so the selected item is marked once its own
                                        // entry has been filled in.
                                        _backgroundsGalleryContainer
                                                .markSelectedBackground(_activeKidID, _dataRepository);
                                        _backgroundsGalleryContainer
                                                .setItemImage(nextItem, image);
                                        _backgroundsGalleryContainer
                                                .setItemTitle(nextItem);
                                        _backgroundsGalleryContainer
                                                .setItemPrice(nextItem);
                                    }
                                });
                            } else {
                                /* Getting bitmap failed. Displaying 'No Internet Connection' error dialog. */
                                displayNoInternetErrorDialog();
                            }
                        }
                    }

                    return null;
                }
            };

            // Same executor choice as the other tasks, so the three workers run in parallel rather
            // than one after another.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                loadingImageAsyncTask.execute();
            } else {
                loadingImageAsyncTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
    }

    /**
     * The listener is registered before the container's view is added to the scroll view, so items
     * are clickable as soon as they appear.
     */
    private void forwardIOnBackgroundGalleryItemClickToItemsAndInitMoreMendatoryViews() {
        _backgroundsGalleryContainer.registerIOnBackgroundGalleryItemClickListener(_iOnBackgroundGalleryItemClickListener);
        // The scroll view's backdrop image becomes visible only after a successful gallery load.
        findViewById(R.id.horizontal_scroll_view_background_image).setVisibility(View.VISIBLE);
        _horizontalScrollView.addView(_backgroundsGalleryContainer.getView());
    }

    private void updateKidWalletBalance() {
    }

    /**
     * Displays a dialog error notification when the user tries to buy a background but doesn't have enough monetary balance.
     */
    private void displayNotEnoughCoinsAlertDialog() {
        // GuestModeAddKidDialog is reused with the not_enough_coins layout; only its exit button
        // and the string overload of onClick do anything.
        final GuestModeAddKidDialog notEnoughCoinsAlertDialog = new GuestModeAddKidDialog(this, R.layout.not_enough_coins_alert_dialog);

        notEnoughCoinsAlertDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

            @Override
            public void onClick() {
                notEnoughCoinsAlertDialog.dismiss();
            }
        });

        notEnoughCoinsAlertDialog.setOnOkButtonClickListener(new IOnOkButtonClickListener() {

            @Override
            public void onForgotPasswordClick() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClick(String newAddedKidName) {
                // Dismisses the dialog and shows a toast; no purchase flow is started from here.
                notEnoughCoinsAlertDialog.dismiss();

                //TODO - Move to buy Coins
                Toast.makeText(getApplicationContext(), "TODO - Move to buy Coins", Toast.LENGTH_LONG).show();
            }
        });

        notEnoughCoinsAlertDialog.show();
    }

    /**
     * Displays a dialog that notifies the user that there is no connection to the internet and
     * it is not able to complete his request.
     * Clicking the dialog's 'exit' button dismisses it.
     */
    private synchronized void displayNoInternetErrorDialog() {
        /*
         * Preventing multiple dialogs from appearing.
         */
        if (!_isNoInternetErrorShowing) {
            _isNoInternetErrorShowing = true;
            // Posting to the main looper lets worker threads call this method; the dialog itself
            // is always built and shown on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {

                @Override
                public void run() {
                    final String dialogErrorString = getString(R.string.no_network_connection);

                    final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(RonyBackgroundGalleryActivity.this,
                            "", dialogErrorString, getString(R.string.dialog_contact));

                    errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

                        @Override
                        public void onClick() {
                            errorNotificationDialog.exit();
                            // Clearing the flag on exit lets the next failure show a fresh dialog.
                            _isNoInternetErrorShowing = false;
                        }
                    });

                    try {
                        errorNotificationDialog.show();
                    } catch (Exception ex) {
                        Logger.e(ex, ex.getMessage());
                        // The flag is set before posting; if show throws, the error is logged and
                        // the flag is cleared, so a later failure can try again.
                        _isNoInternetErrorShowing = false;
                    }
                }
            });
        }
    }
}
