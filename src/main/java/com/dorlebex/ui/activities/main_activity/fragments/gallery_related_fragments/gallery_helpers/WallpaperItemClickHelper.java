/*
 * Handles a tap on a wallpaper item in the gallery. It opens a loading dialog and loads the item's
 * image in the background at reduced resolution, from either an http(s) URL or a local file path.
 * Back on the UI thread it sizes the reveal frame, gives the drawable to the fragment's full
 * preview and wires the preview's callbacks. For an unlocked item, a second background task caches
 * the bitmap as a JPEG, records the content string as the kid's desktop background in the session
 * and the kids table, then logs the event and broadcasts a wallpaper refresh. The two task fields
 * are shared across taps, and cancelLoadingWalpaperRequest cancels whichever exist.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.custom_views.WallpaperFullPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WallpaperItemClickHelper extends BaseItemClickHelper {

    private final String TAG = WallpaperItemClickHelper.class.getSimpleName();

    /**
     * Taken from the fragment's activity at construction, and used later for logging and the
     * refresh broadcast in onPostExecute.
     */
    private Context mContext;

    /**
     * Holds the latest download so a new tap can check whether one is still running, and so
     * cancelLoadingWalpaperRequest can reach it.
     */
    private AsyncTask<String, Void, Bitmap> downloadWallpaperAsyncTask;
    /**
     * Holds only the most recent save task; starting a new one overwrites the reference without
     * cancelling the old one.
     */
    private AsyncTask<Object, Void, Drawable> updateUIAndDatabaseAsyncTask;

    /**
     * Written on the download's background thread, then read by the UI runnable and passed on to
     * updateUIAndDatabase; each later tap overwrites it.
     */
    private Drawable preparedDrawable;

    public WallpaperItemClickHelper(GalleryFragment galleryFragment) {
        super(galleryFragment);
        mContext = galleryFragment.getActivity();
    }

    /**
     * The position-based overload does nothing; gallery clicks are handled by the screen-location
     * overload below.
     */
    @Override
    public void onItemClick(ContentItem contentItem, int pos) {

    }

    /**
     * Loads and shows the wallpaper for a tapped item, with locationOnScreen forwarded to the
     * preview. A null item does nothing, not even opening the dialog.
     */
    @Override
    public void onItemClick(final ContentItem contentItem, final int[] locationOnScreen) {
        if (contentItem != null) {
            mGalleryFragment.mDorlebexLoadingDialog.openDialog();
            DeviceUtils.getScreenSize(mGalleryFragment.getActivity(), true);
            DeviceUtils.getScreenSize(mGalleryFragment.getActivity(), false);

            // A tap that arrives while a download is pending or running starts no new load, even
            // though the dialog was already opened above.
            if (downloadWallpaperAsyncTask == null || downloadWallpaperAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                downloadWallpaperAsyncTask = new AsyncTask<String, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(String... params) {
                        Bitmap result = null;
                        if (!isCancelled()) {
                            // either a remote url or a local file path
                            String urlOrPath = params[0];
                            // Only strings that URLUtil recognises as http or https URLs go to the
                            // network; anything else is treated as a file path.
                            if (URLUtil.isHttpUrl(urlOrPath) || URLUtil.isHttpsUrl(urlOrPath)) {
                                result = BaseConnectionClient.loadImageFromUrl(urlOrPath, 2, "wallpaperClick");
                            } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A sample size of 2 keeps every second pixel in each direction,
                                // so a 1080x1920 file decodes to 540x960, a quarter of the memory.
                                options.inSampleSize = 2;
                                // decodeFile returns null for a missing or undecodable file, which
                                // leads to the else branch further down that only closes the
                                // dialog.
                                result = BitmapFactory.decodeFile(urlOrPath, options);
                            }

                            // Checked again because the load can be slow; a cancel during the load
                            // skips all UI and database work.
                            if (!isCancelled()) {
                                if (result != null) {
                                    // By the time the load ends, the activity may be gone or
                                    // finishing, so its resources and UI thread are used only
                                    // while it is still alive.
                                    if (mGalleryFragment != null && mGalleryFragment.getActivity() != null && !mGalleryFragment.getActivity().isFinishing()) {
                                        // Wrapping the bitmap with the activity's resources lets
                                        // the drawable take the screen density into account.
                                        preparedDrawable = new BitmapDrawable(mGalleryFragment.getActivity().getResources(), result);
                                        if (preparedDrawable != null && !isCancelled()) {
                                            // View changes must happen on the main thread, while
                                            // this code runs on the task's worker thread.
                                            mGalleryFragment.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    mGalleryFragment.mDorlebexLoadingDialog.closeDialog();

                                                    // An unlocked item's reveal frame fills the parent.
                                                    // A locked item's frame is placed below
                                                    // GalleryTopBar so the top bar stays visible above
                                                    // the preview.
                                                    if (!contentItem.getIsItemLocked()) {
                                                        RelativeLayout.LayoutParams fullScreenRevealFrameLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                                        mGalleryFragment.mRevealFrameLayout.setLayoutParams(fullScreenRevealFrameLayoutLayoutParams);
                                                    } else {
                                                        RelativeLayout.LayoutParams locketRevealFrameLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                                        locketRevealFrameLayoutLayoutParams.addRule(RelativeLayout.BELOW, R.id.GalleryTopBar);
                                                        mGalleryFragment.mRevealFrameLayout.setLayoutParams(locketRevealFrameLayoutLayoutParams);
                                                    }

                                                    // The preview gets the item, the decoded drawable,
                                                    // these callbacks and the tap location passed into
                                                    // onItemClick.
                                                    mGalleryFragment.mWallpaperFullPreview.setWallpaper(contentItem, preparedDrawable, new WallpaperFullPreview.WallpaperFullPreviewListener() {
                                                        @Override
                                                        public void onLoadStart() {
                                                            // The frame stays hidden while the preview loads and
                                                            // is shown again only in onLoadFinished; after
                                                            // onLoadFaild it stays hidden.
                                                            mGalleryFragment.mRevealFrameLayout.setVisibility(View.INVISIBLE);
                                                        }

                                                        @Override
                                                        public void onLoadFinished() {
                                                            mGalleryFragment.mDorlebexLoadingDialog.closeDialog();
                                                            mGalleryFragment.mRevealFrameLayout.setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onLoadFaild() {
                                                            mGalleryFragment.mDorlebexLoadingDialog.closeDialog();
                                                        }

                                                        @Override
                                                        public void animateFadeOut() {
                                                            // Fades the reveal frame with FadeAnimation(true,
                                                            // 2000), then hides both preview views once the
                                                            // animation ends.
                                                            AnimationHelper.animateView(mGalleryFragment.mRevealFrameLayout, new FadeAnimation(true, 2000), new ViewAnimationListener() {
                                                                @Override
                                                                public void onAnimationStart() {
                                                                }

                                                                @Override
                                                                public void onAnimationEnd() {
                                                                    hideWallpaperPreview();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onUnlockClicked(ContentItem item, String requestID) {
                                                            // A guest parent can't unlock content. A local
                                                            // broadcast asks for the guest-mode dialog instead,
                                                            // carrying the calling screen and a fixed label.
                                                            if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                                                                Intent launchGuestModeDialogIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                                                                launchGuestModeDialogIntent.putExtra("CallingScreen", LogEventHelper.convertContentItemToScreenName(item, false));
                                                                launchGuestModeDialogIntent.putExtra("Label", "Unlock Content Clicked");
                                                                LocalBroadcastManager.getInstance(mGalleryFragment.getActivity()).sendBroadcast(launchGuestModeDialogIntent);
                                                            } else {
                                                                // For a signed-in parent: close the preview, ask
                                                                // listeners to refresh the coin balance, and
                                                                // broadcast the item so its unlock indicator is
                                                                // redrawn. The wallpaper itself is not saved on this
                                                                // path.
                                                                animateClosePreview();
                                                                Intent updateCoinsBaanceIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
                                                                LocalBroadcastManager.getInstance(mGalleryFragment.getActivity()).sendBroadcast(updateCoinsBaanceIntent);
                                                                sendUpdateAdapterBroadcast(item);
                                                            }
                                                        }
                                                    }, locationOnScreen);
                                                }
                                            });
                                        }
                                    }
                                    // only unlocked items are stored and set as the kid's wallpaper
                                    if (!contentItem.getIsItemLocked() && !isCancelled()) {
                                        // The content string doubles as the cache key and as the
                                        // stored background value; the raw bitmap is passed along
                                        // so it can be written to disk.
                                        updateUIAndDatabase(contentItem.getContentData(), preparedDrawable, result, contentItem);
                                    }

                                } else {
                                    // The load returned null, so there is nothing to show; only
                                    // the dialog is closed, and only while the activity is still
                                    // alive.
                                    if (mGalleryFragment != null && mGalleryFragment.getActivity() != null && !mGalleryFragment.getActivity().isFinishing()) {
                                        mGalleryFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mGalleryFragment.mDorlebexLoadingDialog.closeDialog();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        return result;
                    }
                };

                // Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on,
                // execute runs tasks one at a time, so the thread-pool executor is named so this
                // load is not queued behind other AsyncTasks.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    downloadWallpaperAsyncTask.execute(contentItem.getContentData());
                }else{
                    downloadWallpaperAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contentItem.getContentData());
                }

            }
        }
    }

    /**
     * Caches the wallpaper on disk if it is not already there, then records contentUrl as the
     * active kid's background. After a successful run it logs the event and broadcasts a refresh.
     */
    private void updateUIAndDatabase(final String contentUrl, final Drawable drawableWallpaper, final Bitmap bitmapWallpaper, final ContentItem contentItem) {

        updateUIAndDatabaseAsyncTask = new AsyncTask<Object, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Object... params) {
                // The URL and drawable arrive as task parameters. The bitmap comes from the
                // enclosing final parameter instead.
                String mediaContentUrl = (String) params[0];
                Drawable mediaDrawableWallpaper = (Drawable) params[1];
                if (!isCancelled()) {
                    // Without a backgrounds folder, caching is skipped, but the kid's background
                    // is still updated below.
                    if (DeviceUtils.getBackgroundsFolderLocationPath() != null) {
                        // Hashing the content string gives each URL a fixed file name, BG_
                        // followed by its SHA-1 and .jpg, so a repeat tap finds the existing file
                        // and does not write it again.
                        String contentUrlHashed = EncoderUtils.SHA1(mediaContentUrl);
                        File localWallpaperFile = new File(DeviceUtils.getBackgroundsFolderLocationPath(), "BG_" + contentUrlHashed + ".jpg");
                        if (!localWallpaperFile.exists() && mediaContentUrl != null && !isCancelled() && bitmapWallpaper != null && !isCancelled()) {
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(localWallpaperFile);
                                // JPEG at quality 100, the highest setting. Any transparency in
                                // the bitmap is lost.
                                // compress reports a failed write by returning false, not by throwing.
                                if (!bitmapWallpaper.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                                    // Turning a false result into an exception sends it to the
                                    // same catch that removes the partial file.
                                    throw new IOException("compress failed");
                                }
                                fileOutputStream.flush();
                            } catch (IOException e) {
                                AppLogger.printErrorLog(TAG, "Error when trying to save wallpaper to file: " + e.getMessage());
                                // Deleting the incomplete file keeps the exists check above from
                                // treating a broken file as a valid cache on the next tap.
                                localWallpaperFile.delete();
                            } finally {
                                // The stream is closed on both the success and the failure path; a
                                // failure to close is only logged.
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (Exception e) {
                                        AppLogger.printErrorLog(TAG, "Error when trying to close output stream: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    // This runs whether or not the file was written, as long as the task is not
                    // cancelled. It stores the content string, not the local file path.
                    KidData currentKidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
                    currentKidData.setKidDesktopBackgroundURL(mediaContentUrl);
                    DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(currentKidData);
                    ArrayList<KidData> kidDataUpdateList = new ArrayList<KidData>();
                    kidDataUpdateList.add(currentKidData);
                    // updateKids takes a list, so the single updated kid is wrapped in a
                    // one-element list.
                    DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataUpdateList);
                }
                // When the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute, so nothing is logged or broadcast.
                return mediaDrawableWallpaper;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // Premium items are logged as bought with coins; all others are logged as taken
                // from the gallery.
                String wallpaperSource = contentItem.isPremiumContent() ? "Purchased for coins" : "From gallery";
                LogEventHelperTypeEvent.sendWallpaperSetLog(mContext, wallpaperSource, contentItem);
                Intent refreshWllapaperIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_WALLPAPER.name());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshWllapaperIntent);
            }
        };

        // Same executor choice as the download task: parallel execution on every API level.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            updateUIAndDatabaseAsyncTask.execute(contentUrl, drawableWallpaper);
        }else{
            updateUIAndDatabaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,contentUrl, drawableWallpaper);
        }
    }

    /**
     * Parses the balance and writes it to the kid data, the kids table and the session, then
     * refreshes the session and broadcasts a balance refresh. A non-numeric string makes parseInt
     * throw before anything is written; the exception is caught and only logged.
     */
    private void sendUpdateCoinsBalanceBroadcast(String updatedBalance) {
        try {
            ArrayList<KidData> kidDataUpdateList = new ArrayList<KidData>();
            KidData currentKidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
            currentKidData.setCoinsBalance(Integer.parseInt(updatedBalance));
            kidDataUpdateList.add(currentKidData);
            DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataUpdateList);
            DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(currentKidData);
            DorlebexApplication.getApplicationInstance().updateSession();
            Intent updateCoinsBaanceIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
            LocalBroadcastManager.getInstance(mGalleryFragment.getActivity()).sendBroadcast(updateCoinsBaanceIntent);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to send coins balance broadcast: " + e.getMessage());
        }
    }

    /**
     * The item travels under an extra key equal to the action name, so the receiver can find which
     * item's unlock indicator to redraw.
     */
    private void sendUpdateAdapterBroadcast(ContentItem contentItem) {
        Intent updateOfflineDownloadlocketIndicator = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name());
        updateOfflineDownloadlocketIndicator.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name(), contentItem);
        LocalBroadcastManager.getInstance(mGalleryFragment.getActivity()).sendBroadcast(updateOfflineDownloadlocketIndicator);
    }

    /**
     * Waits 500 ms before running the preview's close animation, then hides both preview views
     * when that animation ends. A cancelled animation does not hide them.
     */
    private void animateClosePreview() {
        mGalleryFragment.mWallpaperFullPreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGalleryFragment.mWallpaperFullPreview.animateCloseView(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideWallpaperPreview();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }, 500);

    }

    /**
     * INVISIBLE keeps the views' layout space, unlike GONE. clearAnimation drops any animation
     * still attached to the reveal frame.
     */
    private void hideWallpaperPreview() {
        mGalleryFragment.mWallpaperFullPreview.setVisibility(View.INVISIBLE);
        mGalleryFragment.mRevealFrameLayout.setVisibility(View.INVISIBLE);
        mGalleryFragment.mRevealFrameLayout.clearAnimation();
    }

    /**
     * Closes the dialog, then cancels both tasks. cancel(true) may interrupt a running thread, but
     * the background code only checks isCancelled between steps, so a step already underway, such
     * as the database update, can still finish.
     */
    public void cancelLoadingWalpaperRequest() {

        if (mGalleryFragment != null && mGalleryFragment.mDorlebexLoadingDialog != null) {
            mGalleryFragment.mDorlebexLoadingDialog.closeDialog();
        }

        if (downloadWallpaperAsyncTask != null) {
            downloadWallpaperAsyncTask.cancel(true);
        }

        if (updateUIAndDatabaseAsyncTask != null) {
            updateUIAndDatabaseAsyncTask.cancel(true);
        }
    }
}
