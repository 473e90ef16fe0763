package com.dorlebex.lib.apk_installer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dorlebex.lib.util.AppLogger;

import java.io.File;

/**
 * Hands a downloaded APK to the system package installer.
 */
public class PackageUtils {

    private static final String TAG = PackageUtils.class.getSimpleName();
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /** The manifest's FileProvider, whose paths (res/xml/apk_installer_paths) hold the downloaded APK. */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * Posts the install request to the main thread and returns at once; the system installer
     * asks the user to confirm.
     */
    public static void installAsync(final Context context, final String apkFilePath) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, new File(apkFilePath));
                    installIntent.setDataAndType(apkUri, APK_MIME_TYPE);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(installIntent);
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error starting the installer for " + apkFilePath + ": " + e.getMessage());
                }
            }
        });
    }
}
