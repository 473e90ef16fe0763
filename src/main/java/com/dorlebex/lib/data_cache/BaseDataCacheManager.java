/*
 * Stores and reads serialized objects as one file per key, in an app-private folder or an
 * external-storage folder (the external one is reachable only through delete and clear). crateKey
 * turns each key into a file name, and every read, write and delete builds its path as
 * getCacheFolder plus that name, so all of them reach the same file for a key. A save first
 * removes the old file and then writes the new object through DeviceUtils. Size reporting walks
 * the private folder recursively and logs the total.
 */
package com.dorlebex.lib.data_cache;

import android.content.Context;
import android.os.Environment;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;

import java.io.File;

/**
 * Management util class for caching objects
 */
public class BaseDataCacheManager {
    private Context mContext;

    public static final String DATA_DORLEBEX_CACHE_DIR = "InternalDataCacheDir";

    public BaseDataCacheManager(Context context) {
        mContext = context;
    }

    /**
     * Reads from the private folder only and returns what DeviceUtils.readObject gives for the
     * key's file, or null when no folder is available.
     */
    protected Object loadCachedData(String key) {
        File cacheFolder = getCacheFolder(true);
        Object cachedData = null;

        if (null != cacheFolder) {
            cachedData = DeviceUtils.readObject(new File(cacheFolder.getAbsolutePath() + File.separator + crateKey(key)));
        }

        return cachedData;
    }

    protected void saveDataToCache(String key, Object data) {
        File cacheFolder = getCacheFolder(true);

        if (null != cacheFolder) {

            //delete previous data
            deleteCachedData(key, true);

            //create new cache file
            File cacheDataFile = new File(cacheFolder.getAbsolutePath() + File.separator + crateKey(key));
            // The old file for this key was already removed above, so this write starts with no
            // file in place; both steps use the private folder.
            DeviceUtils.writeObject(cacheDataFile, data);
        }
    }

    /**
     * internal selects the private folder and false selects the external one; a file that does not
     * exist is left alone.
     */
    protected void deleteCachedData(String key, boolean internal) {
        File cacheFolder;
        if (internal)
            cacheFolder = getCacheFolder(true);
        else
            cacheFolder = getCacheFolder(false);

        if (null != cacheFolder) {

            //delete old data from cache
            File cacheDataFile = new File(cacheFolder.getAbsolutePath() + File.separator + crateKey(key));
            if (cacheDataFile.exists()) {
                cacheDataFile.delete();
            }
        }
    }

    /**
     * Deletes only the direct entries of the folder; File.delete does not remove a subdirectory
     * that still has content.
     */
    protected void cleareCachedFolder(boolean internal) {
        File cacheFolder;
        if (internal)
            cacheFolder = getCacheFolder(true);
        else
            cacheFolder = getCacheFolder(false);

        if (null != cacheFolder && cacheFolder.isDirectory()) {
            File[] cachesFiles = cacheFolder.listFiles();
            if (cachesFiles != null) {
                for (File delFile : cachesFiles) {
                    delFile.delete();
                }
            }
        }
    }

    /**
     * Every path in this class is named this way, EncoderUtils.SHA1 of the key plus .dat, so a key
     * always maps to the same file name.
     */
    private static String crateKey(String key) {
        return EncoderUtils.SHA1(key) + ".dat";
    }

    protected File getCacheFolder(boolean internal) {
        File cacheDir = null;

        if (internal) {
            // Context.getDir creates the directory if it is absent and keeps it private to the
            // app.
            cacheDir = mContext.getDir(DATA_DORLEBEX_CACHE_DIR, Context.MODE_PRIVATE);
        } else {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard != null) {
                cacheDir = new File(sdCard.getAbsolutePath() + File.separator + DATA_DORLEBEX_CACHE_DIR);

                // mkdir creates only the last directory level under the external storage root.
                if (!cacheDir.exists())
                    cacheDir.mkdir();
            }
        }

        return cacheDir;
    }

    public long getCacheFolderContentSize() {
        long size = -1;

        File cacheDir = null;
        cacheDir = getCacheFolder(true);

        if (cacheDir.exists()) {
            size = getFolderSize(cacheDir);
            // Integer division by 1024 comes first, then a float division; e.g. 943718 bytes gives
            // 921, then about 0.899.
            float SizeinMB = (size / 1024L) / 1024.0f;


            AppLogger.printWarningLog("", "DATA CACHE MEMORY SIZE : " + SizeinMB);
        }
        return size;
    }

    private static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            // Recurses into subdirectories and adds up the lengths of the files it finds.
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }



}
