/*
 * Handles taps on image items in the gallery. In image-request mode it hands the tapped image's
 * path to the rest of the app through a local broadcast and closes the gallery. Otherwise it opens
 * a preview dialog with share, set-as-wallpaper, edit and delete actions. Wallpaper and delete
 * each go through a confirmation dialog held in a shared field. Launching the painter app sets a
 * flag that callers read and then clear through the two public methods at the end.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.application.app_manager.DorlebexAppResourceManager;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.dialogs.ConfirmationDialog;
import com.dorlebex.ui.dialogs.PreviewImageActionDialog;

import java.io.File;
import java.util.ArrayList;

public class ImageItemClickHelper extends BaseItemClickHelper {

    /**
     * Used as the log tag when sharing fails.
     */
    private final String TAG = ImageItemClickHelper.class.getSimpleName();
    /**
     * Kept in a field so the confirmation callbacks and the edit action can close the preview
     * after their own work.
     */
    private PreviewImageActionDialog mPreviewImageDialog;
    /**
     * Holds whichever confirmation dialog, wallpaper or delete, was opened last; each request
     * replaces it, so a confirm callback closes the most recent one.
     */
    private ConfirmationDialog mConfirmationDeleteDialog;
    /**
     * Becomes true only when the painter launch intent is actually started, and stays true until
     * resetImageEditStartedFlag is called.
     */
    private boolean startImageEditing = false;
    /**
     * Posts the delayed image-request broadcast below.
     */
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

    public ImageItemClickHelper(GalleryFragment galleryFragment) {
        super(galleryFragment);
    }

    @Override
    public void onItemClick(final ContentItem item, final int position) {
        // In request mode no preview dialog is built; the tap selects the image and leaves.
        if (mGalleryFragment.mGalleryData.mAdditionalActionType == GalleryFragment.ADDITIONAL_ACTION_TYPE.REQUEST_MY_GALLERY_IMAGE) {
            // Deliver the picked image shortly after the gallery has been closed
            mStaticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The intent action and the extra key are the same IMAGE_REQUEST name, and the
                    // value is the item's file path.
                    Intent intentPushImageToDorlebex = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST.name());
                    intentPushImageToDorlebex.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST.name(), item.getThumbURL());
                    LocalBroadcastManager.getInstance(mGalleryFragment.getActivity()).sendBroadcast(intentPushImageToDorlebex);
                }
            }, 400);

            // Runs at once, so the gallery closes first and the broadcast posted above fires about
            // 400 ms later.
            mGalleryFragment.getActivity().onBackPressed();
        } else {

            // The preview is built on a File made from the item's path; every action callback
            // captures the tapped item and its list position.
            mPreviewImageDialog = new PreviewImageActionDialog(mGalleryFragment.getActivity(), new File(item.getThumbURL()), new PreviewImageActionDialog.IOnImagePreviewDialogActionListener() {
                @Override
                public void onShare() {
                    LogEventHelperTypeClick.sendPictureGalleryActionLog(mGalleryFragment.getActivity(), "Share");
                    try {
                        // In block mode sharing is refused with a toast and nothing is written to
                        // the media store.
                        if (DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
                            //Show error
                            DorlebexApplication.getApplicationInstance().getToastManager().showToast(String.format(mGalleryFragment.getActivity().getString(R.string.GalleryMyImagesShareIsBlocked)), 1);
                        } else {
                            // insertImage copies the file into the device image store and returns
                            // a content URI string for the share stream; any exception from here
                            // to startActivity is only logged below and the share is dropped.
                            String pathofBmp = MediaStore.Images.Media.insertImage(mGalleryFragment.getActivity().getContentResolver(), item.getThumbURL(), null, null);
                            Intent shareIntent = ShareCompat.IntentBuilder.from(mGalleryFragment.getActivity())
                                    .setType("image/jpeg")
                                    .setStream(Uri.parse(pathofBmp))
                                    .setChooserTitle(mGalleryFragment.getActivity().getString(R.string.share_image_using)).getIntent();
                            // The active kid's id and name travel with the share intent as extras.
                            DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
                            shareIntent.putExtra("dorlebexKidId", session.getActiveKidID());
                            shareIntent.putExtra("dorlebexName", session.getKidData().getKidName());
                            mGalleryFragment.getActivity().startActivity(shareIntent);
                        }
                    } catch (Exception e) {
                        AppLogger.printErrorLog(TAG, "Error when trying to share DORLEBEX: " + e.getMessage());
                    }
                }

                @Override
                public void onSetWallapaper() {

                    // Without a live, non-finishing activity the dialog cannot be shown, so the
                    // tap is ignored.
                    if (mGalleryFragment.getActivity() != null && !mGalleryFragment.getActivity().isFinishing()) {
                        LogEventHelperTypeClick.sendPictureGalleryActionLog(mGalleryFragment.getActivity(), "Set as background");
                        mConfirmationDeleteDialog = new ConfirmationDialog(mGalleryFragment.getActivity(), ConfirmationDialog.CONFIRMATION_TYPE_DIALOG.WALLAPAPER, new ConfirmationDialog.IOnConfirmationListener() {
                            @Override
                            public void onConfirm() {

                                // If the fragment is detached, confirming does nothing and both
                                // dialogs stay open.
                                if (!mGalleryFragment.isDetached()) {
                                    LogEventHelperTypeEvent.sendWallpaperSetLog(mGalleryFragment.getActivity(), "From gallery", item);
                                    mPreviewImageDialog.closeDialog();
                                    mConfirmationDeleteDialog.closeDialog();

                                    // The session's KidData object is changed in place, then
                                    // written to the database and pushed back into the session.
                                    KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
                                    kidData.setKidDesktopBackgroundURL(item.getThumbURL());
                                    // Persist to db
                                    ArrayList<KidData> kidsData = new ArrayList<>();
                                    kidsData.add(kidData);
                                    // updateKids takes a list, so the single record is wrapped in
                                    // a one-element list.
                                    DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidsData);

                                    DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(kidData);
                                    DorlebexApplication.getApplicationInstance().updateSession();


                                    // The refresh broadcast carries no extras.
                                    Intent wallpaperChanged = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_WALLPAPER.name());
                                    LocalBroadcastManager.getInstance(mGalleryFragment.getActivity()).sendBroadcast(wallpaperChanged);

                                    DorlebexApplication.getApplicationInstance().getToastManager().showToast(mGalleryFragment.getString(R.string.wallpaper_set_toast_text), 0);
                                }
                            }
                        });
                        mConfirmationDeleteDialog.openDialog();
                    }
                }

                @Override
                public void onEdit() {

                    LogEventHelperTypeClick.sendPictureGalleryActionLog(mGalleryFragment.getActivity(), "Edit");
                    // When no launch intent is found, the tap does nothing: no flag is set and the
                    // preview stays open.
                    Intent launchIntent = DeviceUtils.getLaunchIntentForPackageName(mGalleryFragment.getActivity(), DorlebexAppResourceManager.PAINTER);
                    if (launchIntent != null) {
                        // NEW_TASK together with CLEAR_TASK starts the painter in a fresh task
                        // with no older activities left on it.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        launchIntent.putExtra("action_type", "DORLEBEX_EDIT");
                        launchIntent.putExtra("contentData", item.getThumbURL());
                        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
                        launchIntent.putExtra("dorlebexKidId", session.getActiveKidID());
                        launchIntent.putExtra("dorlebexName", session.getKidData().getKidName());

                        if (mPreviewImageDialog != null) {
                            mPreviewImageDialog.closeDialog();
                        }

                        // Set before startActivity so the flag is already true when control
                        // returns to the gallery.
                        startImageEditing = true;
                        mGalleryFragment.startActivity(launchIntent);

                    }
                }

                @Override
                public void onDelete() {

                    // With no activity attached, no delete confirmation is shown.
                    if (mGalleryFragment.getActivity() != null) {
                        LogEventHelperTypeClick.sendPictureGalleryActionLog(mGalleryFragment.getActivity(), "Delete");
                        mConfirmationDeleteDialog = new ConfirmationDialog(mGalleryFragment.getActivity(), ConfirmationDialog.CONFIRMATION_TYPE_DIALOG.DELETE, new ConfirmationDialog.IOnConfirmationListener() {
                            @Override
                            public void onConfirm() {

                                // The position was captured at tap time, so it is bounds-checked
                                // first; for example, with three items and position 3 the list is
                                // left alone. Removing from both the backing list and the adapter
                                // keeps them aligned.
                                if (mGalleryFragment.mCurrentContent != null && !mGalleryFragment.mCurrentContent.isEmpty() && position < mGalleryFragment.mCurrentContent.size()) {
                                    mGalleryFragment.mCurrentContent.remove(position);
                                    mGalleryFragment.mAdapter.removeItem(position);
                                }

                                // The file is deleted even when the list removal above was
                                // skipped.
                                File file = new File(item.getThumbURL());

                                if (file.exists()) {
                                    file.delete();

                                    if(mGalleryFragment != null && mGalleryFragment.getActivity() != null && !mGalleryFragment.getActivity().isFinishing()) {
                                        // Scans the deleted path so the media store can notice it
                                        // is gone; the completion callback does nothing.
                                        MediaScannerConnection.scanFile(mGalleryFragment.getActivity(),
                                                new String[]{file.toString()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {

                                                    }
                                                });
                                    }

                                }
                                // Both dialogs close after a confirmed delete, whether or not the
                                // file existed.
                                mConfirmationDeleteDialog.closeDialog();
                                mPreviewImageDialog.closeDialog();
                            }

                        });
                        mConfirmationDeleteDialog.openDialog();
                    }
                }
            });

            mPreviewImageDialog.openDialog();
        }
    }

    /**
     * Clears the flag set when the painter is launched.
     */
    public void resetImageEditStartedFlag() {
        startImageEditing = false;
    }

    /**
     * Reports whether the painter was launched since the last reset.
     */
    public boolean isReturnedFromImageDitingAndNeedToReloadContent() {
        return startImageEditing;
    }

    /**
     * Image taps are handled by the position-based overload above; this coordinate-based overload
     * does nothing for images.
     */
    @Override
    public void onItemClick(ContentItem item, int[] topLeft) {

    }
}
