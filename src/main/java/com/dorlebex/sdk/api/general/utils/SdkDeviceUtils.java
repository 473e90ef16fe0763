/*
 * Static helpers that gather device facts for the SDK and move files and serialized objects
 * around. Device facts include the screen size, natural orientation, density factor, MAC address,
 * default launcher and installed activities. The Google advertising ID is read from the SDK's
 * shared preferences, and a background fetch is started when none is stored yet, so a later call
 * returns the saved value. Object persistence uses Java serialization, either to app-private
 * storage by file name or to an arbitrary File. Most methods catch their own exceptions and return
 * null, false or nothing instead of throwing.
 */
package com.dorlebex.sdk.api.general.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorlebex.sdk.api.DorlebexSDK;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SdkDeviceUtils {

    private static final String TAG = SdkDeviceUtils.class.getSimpleName();
    private static final String STOP_STATE_FLAG_SHARED_PREFERENCES =
            "STOP_STATE_FLAG_SHARED_PREFERENCES";

    /**
     * Closes the stream and discards any IOException, so it can run in a finally block even after
     * the stream was already closed on the normal path.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Builds "SDK_<app id>_<publisher id>". For example, app id "123" and publisher "77" give
     * "SDK_123_77". The package name is used only when DorlebexSDK has no app id. A null context
     * yields just "SDK_", and a missing publisher id leaves the trailing "_".
     */
    public static String getDeviceReferral(Context context) {
        String ret;
        // Read before the null check, so a null context simply yields a null publisher id here.
        String pubID = SharedPreferencesUtils.loadSharedPreferencesData(context, "PUBLISHER_ID");
        ret = "SDK_";
        if (context != null) {
            ret += (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName()) + "_";
            if (pubID != null) {
                ret += pubID;
            }
        }

        SDKLogger.printDebugLog(TAG, "Device Referral>> " + ret);
        return ret;
    }


    /**
     * Get current device default launcher
     *
     * @param MainActivity
     * @return packageName
     */
    public static String getCurrentDefaultLauncherPackageName(Context MainActivity) {
        String packageName = null;
        // Default Launcher
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // With MATCH_DEFAULT_ONLY this returns the activity the user has set as default home. When
        // no default is chosen, the system chooser from the "android" package comes back instead.
        ResolveInfo res = MainActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (res != null) {
            String currentHomePackage = res.activityInfo.packageName;
            // The "android" package means no real default launcher is set, so the result stays
            // null in that case.
            if (!currentHomePackage.equals("android")) {
                packageName = currentHomePackage;
            }
        }

        return packageName;
    }


    public static void setDeviceLanguage(Context context, String devicelang) {

        if (context == null || devicelang == null)
            return;

        // "en_US" gives Locale("en", "US"), "fr" gives Locale("fr") and parts after the second are
        // ignored. An input of "_" splits to an empty array, so the method returns without
        // changing anything.
        String devicelangArray[] = devicelang.split("_");
        Locale locale = null;

        if (devicelangArray != null && devicelangArray.length > 1) {
            locale = new Locale(devicelangArray[0], devicelangArray[1]);
        } else if (devicelangArray != null && devicelangArray.length > 0) {
            locale = new Locale(devicelangArray[0]);
        } else
            return;


        // Changes both the JVM-wide default locale and this context's resource configuration, so
        // later string and format lookups through either path use the new language.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        if (context != null) {
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }


    }


    /**
     * Returns one dimension in pixels for the current rotation. On KitKat and later it comes from
     * getRealSize, which includes areas used by system bars. Older releases use the display's
     * usable width or height.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenSize(Context ctx, boolean isWidth) {
        int ret = 0;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        if (isWidth) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point outPoint = new Point();
                d.getRealSize(outPoint);

                ret = outPoint.x;
            } else {
                ret = d.getWidth();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point outPoint = new Point();
                d.getRealSize(outPoint);
                ret = outPoint.y;
            } else {
                ret = d.getHeight();
            }
        }

        return ret;
    }


    /**
     * Same source as the single-dimension overload, but both values come from one display query
     * into a new Point.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context ctx) {
        Point outPoint = new Point();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            d.getRealSize(outPoint);

        } else {
            outPoint.x = d.getWidth();
            outPoint.y = d.getHeight();

        }

        return outPoint;
    }


    /**
     * Scans every network interface and, when a name is given, keeps only those whose name matches
     * it ignoring case. Because the loop never breaks, the last matching interface with a hardware
     * address wins. An exception ends the scan and returns whatever was found before it.
     */
    public static String getMACAddress(String interfaceName) {
        String ret = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac != null) {
                    StringBuilder buf = new StringBuilder();
                    // Each byte becomes two upper-case hex digits followed by a colon, so the
                    // bytes 0x0A, 0x1B give "0A:1B:" before the trailing colon is removed.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    ret = buf.toString();
                }
            }
        } catch (Exception ex) {
        }
        return ret;
    }


    /**
     * The object is serialized into a MODE_PRIVATE file in the app's files directory, and any
     * earlier content under that name is replaced. An object that is not Serializable fails here
     * and is only logged.
     */
    public static void writeObjectToInternalStorage(Context context, String fileName, Object objectToWrite) {

        FileOutputStream fos = null;
        try {

            //write the object
            fos = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(objectToWrite);
            os.flush();
            os.close();
            fos.flush();
            fos.close();

        } catch (Exception ex) {

            SDKLogger.printErrorLog(TAG, "Error Writing OBJECT to interlal application storage !");
        } finally {
            // Covers failures that happen before the explicit close calls are reached.
            closeQuietly(fos);
        }
    }


    // Retrieve cached object from internal storage
    public static Object readObjectFromInternalStorage(Context context, String fileName) {

        // Returns null when the file is missing, unreadable or holds a class that can't be
        // deserialized. The file name must match the one given to writeObjectToInternalStorage.
        Object objectToRet = null;
        FileInputStream fis = null;
        try {

            fis = context.openFileInput(fileName);

            ObjectInputStream is = new ObjectInputStream(fis);
            objectToRet = is.readObject();
            is.close();
            fis.close();

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error Reading OBJECT from interlal application storage !");

        } finally {
            closeQuietly(fis);
        }

        return objectToRet;
    }


    // Remove cached object from internal storage
    public static boolean removeObjectFromInternalStorage(Context context, String fileName) {

        boolean ret = false;
        try {


            // Returns false when no file of that name exists in the app's files directory.
            ret = context.deleteFile(fileName);

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error Deleteing OBJECT from interlal application storage !");

        }

        return ret;
    }


    public static void writeObject(File file, Object objectToWrite) {

        FileOutputStream fos = null;
        try {
            // Any existing file is deleted and recreated empty before writing. A missing parent
            // directory makes createNewFile throw, and that error is only logged.
            if (file.exists())
                file.delete();

            if (!file.exists()) {
                file.createNewFile();
            }


            fos = new FileOutputStream(file);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(objectToWrite);
            os.flush();
            os.close();
            fos.flush();
            fos.close();


        } catch (Exception ex) {
            SDKLogger.printErrorLog("Error Writing object to External Cache folder \n " + ex.getMessage());
        } finally {
            closeQuietly(fos);
        }
    }


    public static Object readObject(File file) {

        Object objectToRet = null;
        FileInputStream fis = null;
        try {

            // A missing file returns null without logging, while a file that exists but can't be
            // read is logged and still returns null.
            if (file.exists()) {

                fis = new FileInputStream(file);

                ObjectInputStream is = new ObjectInputStream(fis);
                objectToRet = is.readObject();
                is.close();
                fis.close();
            }

        } catch (Exception e) {
            SDKLogger.printErrorLog("Error Reading object from External Cache folder \n " + e.getMessage());

        } finally {
            closeQuietly(fis);
        }

        return objectToRet;
    }


    /**
     * Get device default orientation.
     *
     * @return Configuration.ORIENTATION_LANDSCAPE ( ORIENTATION = 2 ) , Configuration.ORIENTATION_PORTRAIT ( ORIENTATION = 1 )
     */
    public static int getDeviceDefaultOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = context.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Works out the device's natural orientation from the current rotation and configuration.
        // A display at rotation 0 or 180 that is showing landscape is naturally landscape. A
        // display at rotation 90 or 270 that is showing portrait is also naturally landscape.
        // Every other combination is portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }


    public static String getPicturePathFromUri(Context context, Uri contentUri) {
        String ret = null;
        if (contentUri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            if (cursor != null) {
                try {
                    // getColumnIndexOrThrow throws if the provider has no DATA column, and the
                    // finally block still closes the cursor. An empty cursor leaves the result
                    // null.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        ret = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return ret;
    }


    public static double getDeviceDPIFactor(Context context) {
        double retFactor = 1;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;

        // The factor is relative to mdpi, which is 1. Densities outside these six buckets, such as
        // 420 or 560 dpi, keep the default of 1.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:         // ldpi
                retFactor = 0.75;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:      // mdpi
                retFactor = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH:        // hdpi
                retFactor = 1.5;
                break;
            case DisplayMetrics.DENSITY_XHIGH:       // xhdpi
                retFactor = 2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:      // xxhdpi
                retFactor = 3;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:     // xxxhdpi
                retFactor = 4;
                break;


        }

        return retFactor;
    }


    /**
     * True only when the current default home app is this app's own package. No default launcher
     * gives null from the lookup and so false.
     */
    public static boolean getIsDorlebexSetAsDefaultLauncher(Context mainActivity) {
        boolean ret = false;

        String s = getCurrentDefaultLauncherPackageName(mainActivity);

        if (s != null) {
            if (s.equals(mainActivity.getPackageName())) {
                ret = true;
            }
        }

        return ret;
    }


    /**
     * A missing source returns without creating the destination. All exceptions, including the
     * declared IOException, are caught below, so the method returns normally on failure.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {


        try {
            if (!sourceFile.exists()) {
                return;
            }

            FileInputStream in = new FileInputStream(sourceFile);
            FileOutputStream out = null;
            try {
                FileChannel inChannel = in.getChannel();
                out = new FileOutputStream(destFile);
                FileChannel outChannel = out.getChannel();
                if (outChannel != null && inChannel != null) {
                    // Copies the whole source, from position 0 for the size of the input channel,
                    // into the destination, which the FileOutputStream has truncated.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }
                out.flush();
            } finally {
                // The nested finally closes the output even if closing the input throws.
                try {
                    in.close();
                } finally {
                    if (out != null)
                        out.close();
                }
            }

        } catch (Exception e) {

        }
    }

    // check if an activity handling the given intent action is installed
    public static boolean getIsAppInstalledByIntentFilter(Context context, String intentFilter) {
        boolean ret = false;
        if (intentFilter != null) {
            Intent launchIntent = new Intent(intentFilter);
            if (launchIntent != null) {
                PackageManager packageManager = context.getPackageManager();
                // The string is used as an intent action. MATCH_DEFAULT_ONLY counts only
                // activities that accept the default category, so the result is true if at least
                // one such activity resolves.
                List<ResolveInfo> list = packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {

                    ret = true;
                }
            }
        }

        return ret;
    }


    public static String getActivityNameByIntentFilter(Context context, String intentFilter) {
        String ret = null;
        if (intentFilter != null) {
            Intent launchIntent = new Intent(intentFilter);
            if (launchIntent != null) {
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    // Takes the class name of the first match in the order the package manager
                    // returns.
                    ret = list.get(0).activityInfo.name;
                }
            }
        }

        return ret;
    }


    public static boolean getIsAppInstalledByPckgName(Context context, String packagename) {

        PackageManager pm = context.getPackageManager();
        // Only packages with a launcher entry report true, because the check relies on
        // getLaunchIntentForPackage instead of a package lookup.
        Intent launchIntent = pm.getLaunchIntentForPackage(packagename);
        return !(launchIntent == null);
    }


    /**
     * Recursively mirrors a directory tree and creates target directories as needed. A plain file
     * source is copied to targetLocation. It throws IOException when a directory can't be created
     * or a file copy fails. Unlike the other helpers, it is an instance method.
     */
    public void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {


            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;
            try {
                out = new FileOutputStream(targetLocation);

                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. Each pass writes up to
                // 1024 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }


    /**
     * Deletes depth-first, children before their parent. It stops at the first child that can't be
     * deleted and returns false, leaving the rest in place. A plain file is simply deleted.
     */
    public static boolean deleteFolder(File folder) {
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (String aChildren : children) {
                boolean success = deleteFolder(new File(folder, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return folder.delete();
    }


    public static String getGoogleAdvertisingID(final Context context) {
        String googleAdvID = SharedPreferencesUtils.loadSharedPreferencesData(context, "GOOGLE_ADVERTISING_ID_KEY");
        // When no ID is stored, a fetch is started and the current null or empty value is
        // returned. Each call made while the ID is missing starts another fetch.
        if (googleAdvID == null || googleAdvID.equals("")) {
            SdkDeviceUtils.generateGoogleAdvertisingIDInBackground(context);
        }

        SDKLogger.printDebugLog(TAG, ">>>>Google advertising ID = " + googleAdvID);
        return googleAdvID;
    }


    /**
     * The synchronized lock covers only starting the task, not the fetch itself. The ID is saved
     * under the same key that getGoogleAdvertisingID reads. A failed fetch is logged and nothing
     * is saved.
     */
    public static synchronized void generateGoogleAdvertisingIDInBackground(final Context context) {
        if (context != null) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        // Runs on the AsyncTask worker thread, so this call does not block the
                        // caller of getGoogleAdvertisingID.
                        String id = CustomAdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        // Save google advertisement id
                        SharedPreferencesUtils.saveSharedPreferencesData(context, "GOOGLE_ADVERTISING_ID_KEY", id);

                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to get google advertising ID: " + e.getMessage());
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }


    /**
     * @param csContext
     * @return will return a File #Handler on success #null on failure
     */
    public static File getInnerStoragePathIfPosible(Context csContext) {
        // Points to a "KsdkTemp" folder inside the app's files directory. The result is null only
        // if an exception occurs, for example from a null context.
        File csFile = null;

        try {
            File path = csContext.getFilesDir();
            csFile = new File(path.getAbsolutePath() + File.separator + "KsdkTemp");
            if (!csFile.exists()) {
                // The mkdirs result is not checked, so the returned File may name a folder that
                // does not exist.
                csFile.mkdirs();
            }
        } catch (Exception e) {

            Log.d("kdev", "assetFile | getInnerStoragePathIfPosible execption | " + e.getLocalizedMessage());
            SDKLogger.printErrorLog("Problem initiating storage location: \n\n" + e.getMessage());

        }

        return csFile;
    }


}
