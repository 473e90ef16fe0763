/*
 * A single checkOTAUpdate call drives the flow asynchronously. The server result picks between a
 * silent download and the prompt, and the prompt's buttons lead either to the same download or,
 * for a forced update that is refused, to the caller's exit listener. downloadAndInstall saves the
 * APK under one fixed file name and passes the file to the installer only after a successful
 * download. Nothing happens when the server returns no file URL or the activity is finishing.
 */
package com.dorlebex.ota;

import android.app.Activity;
import android.text.TextUtils;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.apk_installer.PackageUtils;
import com.dorlebex.lib.app.data_infrastructure.OTAInfo;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.dialogs.UpdateAvailablePromtDialog;

import java.io.File;

/**
 * Over-the-air update: asks the server (GetHasOTAUpdate) whether a newer build exists, and when one
 * does, shows the update prompt; accepting downloads the APK and hands it to the installer.
 */
public class OTAmanager {

    private static final String TAG = OTAmanager.class.getSimpleName();

    /**
     * Kept in a field so the button callbacks, created while the dialog is still being
     * constructed, can close it later. A second prompt overwrites the reference.
     */
    private UpdateAvailablePromtDialog mUpdateAvailablePromtDialog;

    public interface OnExitDorlebexRequestListener {
        void onExitDorlebex();
    }

    public void checkOTAUpdate(final Activity activity, final OnExitDorlebexRequestListener listener) {
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().checkOTAUpdate(new BaseAPIManager.WebServiceResultCallback<OTAInfo>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                // A null result or a result without data ends the check silently, the same as
                // having no update.
                if (result != null && result.getData() != null) {
                    OTAInfo otaInfo = (OTAInfo) result.getData();
                    // No file to fetch means no update.
                    if (!TextUtils.isEmpty(otaInfo.getFileUrl()) && !activity.isFinishing()) {
                        // A silent download skips the prompt, so the exit listener is never used
                        // on this path.
                        if (otaInfo.isSilentDownload()) {
                            downloadAndInstall(activity, otaInfo);
                        } else {
                            showUpdatePrompt(activity, otaInfo, listener);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorCode) {
                // A failed check is only logged; nothing retries it.
                AppLogger.printErrorLog(TAG, "OTA check failed: " + errorCode);
            }
        });
    }

    private void showUpdatePrompt(final Activity activity, final OTAInfo otaInfo, final OnExitDorlebexRequestListener listener) {
        // Any exception while building or showing the dialog is logged and swallowed, leaving
        // neither a prompt nor a download.
        try {
            mUpdateAvailablePromtDialog = new UpdateAvailablePromtDialog(activity, new UpdateAvailablePromtDialog.OnUpdatePromtDialogActionListener() {
                @Override
                public void onMainActionClick() {
                    // The prompt closes before the download starts; nothing on screen follows the
                    // download's progress.
                    mUpdateAvailablePromtDialog.closeDialog();
                    downloadAndInstall(activity, otaInfo);
                }

                @Override
                public void onCloseClick(boolean isForceUpdate) {
                    mUpdateAvailablePromtDialog.closeDialog();
                    // A forced update leaves no way on but quitting.
                    if (isForceUpdate && listener != null) {
                        listener.onExitDorlebex();
                    }
                }
            }, otaInfo);
            mUpdateAvailablePromtDialog.openDialog();
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to show OTA dialog: " + e.getMessage());
        }
    }

    private void downloadAndInstall(final Activity activity, OTAInfo otaInfo) {
        // getExternalFilesDir returns null when shared storage is not available, and the app's
        // internal files folder is used instead.
        File folder = activity.getExternalFilesDir(null);
        if (folder == null) {
            folder = activity.getFilesDir();
        }
        // The name is fixed, so each download overwrites the APK left by the previous one.
        final File apkFile = new File(folder, "ota_update.apk");
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().downloadFileFromUrl(otaInfo.getFileUrl(), apkFile, new BaseAPIManager.DownloadFileListener() {
            // The progress, size and start callbacks are left empty.
            @Override
            public void onDownloadProgress(int bytesDownloaded, int percents, boolean isDone) {
            }

            @Override
            public void onInitiatlFileSize(int fullSize) {
            }

            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadEnd(boolean isSuccsess) {
                // The file is checked as well as the success flag, so the installer never gets a
                // path with no file behind it.
                if (isSuccsess && apkFile.isFile()) {
                    PackageUtils.installAsync(activity, apkFile.getAbsolutePath());
                }
            }
        });
    }
}
