/*
 * Runs the base file cache on background threads for CachedData entries. Each save and each
 * cleanup starts a new plain Thread, and each load runs as an AsyncTask that passes its result to
 * a callback in onPostExecute. checkAndFreeCacheMemIfNeeded trims the private folder oldest-first
 * once it grows past a high byte threshold and stops when it drops to a lower one. The clearCache
 * variants delete every file, and one of them reports when it is done through CacheListener.
 * NameSizeHolder records each file's name, time and size so the files can be sorted and counted
 * before deletion. None of these public methods waits for its work to finish.
 */
package com.dorlebex.lib.data_cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.RejectedExecutionException;

public class DataCacheManager extends BaseDataCacheManager {

    /**
     * Cache keys passed to saveCacheData and loadCachedData; each one is hashed into its own file
     * name by the base class.
     */
    public static final String WEB_SITES_GALLERY_KEY = "WebSitesGalleryData";
    public static final String VIDEO_GALLERY_KEY = "VideoGalleryData";
    public static final String GAMES_GALLERY_KEY = "GamesGalleryData";
    public static final String WALLPAPERS_GALLERY_KEY = "WallpapersGalleryData";
    public static final String CHANNEL_GALLERY_KEY = "ChannelsGalleryData";
    public static final String GALLERY_FILTERED_KEY = "GalleryFilteredData";
    public static final String MY_LIKED_CACHE_KEY = "likedItemsData";
    public static final String FEED_ITEMS_CACHE_KEY = "feedItemsData";

    private Context mContext;
    /**
     * About 0.9 MiB (943718 / 1048576); trimming starts only when the folder size goes above this.
     */
    public static final long CACHE_CLEAR_THRESHOLD_BYTES = 943718;
    /**
     * About 0.6 MiB; trimming stops once the remaining size is at or below this.
     */
    public static final long CACHE_ALLOWED_THRESHOLD_BYTES = 629145;

    public DataCacheManager(Context context) {
        super(context);
        mContext = context;
    }

//SAVE DATA//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void saveCacheData(final String key, CachedData<?> dataObj) {
        // Every call starts its own thread, so two saves for the same key run in no set order
        // relative to each other; a null entry is skipped.
        Runnable saveData = new Runnable() {
            @Override
            public void run() {
                CachedData<?> data = dataObj;
                if (data != null) {
                    saveDataToCache(key, data);
                }
            }
        };
        Thread saveThred = new Thread(saveData);
        saveThred.start();
    }

//LOAD DATA//////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface DataChacheLoadedCallback<T> {
        /**
         * Receives the loaded entry, or null when nothing could be read.
         */
        void onDataLoaded(CachedData<?> loadedDataObj);
    }

    /**
     * Overloads the base loadCachedData(String); this version is asynchronous and returns its
     * result only through the callback.
     */
    public void loadCachedData(String key, DataChacheLoadedCallback<?> dataChacheLoadedCallback) {
        DataLoaderTask cachedDataLoaderTask = new DataLoaderTask(key, dataChacheLoadedCallback);
        // Before Honeycomb, execute already runs tasks in parallel; from Honeycomb on it is
        // serial, so the thread pool is named explicitly there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            cachedDataLoaderTask.execute();
        } else {
            try {
                // THREAD_POOL_EXECUTOR can reject the task when its queue is full, and that case
                // leads to the serial fallback below.
                cachedDataLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                try {
                    // Fallback after the pool rejects the task. If this also throws, the callback
                    // is called with null, as when nothing was cached.
                    cachedDataLoaderTask.execute();
                } catch(Exception ex) {
                    if (dataChacheLoadedCallback != null) {
                        dataChacheLoadedCallback.onDataLoaded(null);
                    }
                }
            }
        }
    }

    /**
     * An AsyncTask runs only once, so loadCachedData builds a new task for every load.
     */
    private class DataLoaderTask extends AsyncTask<String, Void, CachedData<?>> {

        private String mKey;
        private DataChacheLoadedCallback<?> mCallback;

        public DataLoaderTask(String key, DataChacheLoadedCallback<?> callback) {
            mKey = key;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected CachedData<?> doInBackground(String... params) {

            CachedData<?> cachedData;

            // The qualified call resolves to the one-argument base method, not to the two-argument
            // overload in this class.
            Object dataObj = DataCacheManager.this.loadCachedData(mKey);
            if (dataObj != null) {
                // The cast expects the file to hold a CachedData written by saveCacheData.
                cachedData = (CachedData<?>) dataObj;
            } else {
                cachedData = null;
            }

            return cachedData;
        }

        @Override
        protected void onPostExecute(CachedData<?> result) {
            // onPostExecute runs on the main thread, so the callback is invoked there.
            if (mCallback != null) {
                mCallback.onDataLoaded(result);
            }
        }
    }

    //CACHE SPACE MANAGEMNT
    public interface CacheListener {
        /**
         * Called on the cleanup worker thread, not on the main thread.
         */
        void onFinishClearingCache();
    }

    /**
     * Does nothing at or below the clear threshold; getCacheFolderContentSize returns -1 when the
     * folder is missing, and -1 never passes the threshold.
     */
    public void checkAndFreeCacheMemIfNeeded() {
        Runnable freeMem = new Runnable() {
            @Override
            public void run() {
                long currentCacheItemsSize = getCacheFolderContentSize();
                //check cache memory consumption
                if (currentCacheItemsSize > CACHE_CLEAR_THRESHOLD_BYTES) {
                    File cacheFolder = getCacheFolder(true);
                    if (cacheFolder.exists() && cacheFolder.isDirectory()) {
                        // Running total of the bytes removed, subtracted from the size measured
                        // before trimming began.
                        long incrementalRemovedCachedSize = 0;
                        File[] cachesFiles = cacheFolder.listFiles();

                        //Create sorted list by file last modified date
                        if (cachesFiles != null && cachesFiles.length > 0) {
                            ArrayList<NameSizeHolder> sortedList = new ArrayList<>();
                            for (int i = 0; i < cachesFiles.length; i++) {
                                sortedList.add(new NameSizeHolder(cachesFiles[i].getName(), cachesFiles[i].lastModified(), cachesFiles[i].length()));
                            }
                            // Sorts ascending by last-modified time so that the oldest files are
                            // deleted first.
                            Collections.sort(sortedList, new Comparator<NameSizeHolder>() {
                                @Override
                                public int compare(NameSizeHolder someObject, NameSizeHolder anotherObject) {
                                    long first = someObject.getFileLastModifiedDate();
                                    long secound = anotherObject.getFileLastModifiedDate();
                                    // A three-way comparison of longs avoids subtracting them and
                                    // casting to int, which could overflow.
                                    return (first < secound ? -1 : (first == secound ? 0 : 1));
                                }
                            });

                            File delFile;
                            //Remove cache files to match lower threshold
                            for (int i = 0; i < sortedList.size(); i++) {
                                NameSizeHolder nameSizeHolder = sortedList.get(i);
                                delFile = new File(cacheFolder.getAbsolutePath() + File.separator + nameSizeHolder.getFileName());
                                if (delFile.exists()) {
                                    // Only files that still exist are added to the freed total.
                                    incrementalRemovedCachedSize += nameSizeHolder.mFileSizeBytes;
                                    delFile.delete();
                                }

                                //check if freed enough cache items
                                long currentMemSize = currentCacheItemsSize - incrementalRemovedCachedSize;
                                // E.g. a folder of 1,000,000 bytes with files of 200,000, 300,000
                                // and 500,000 bytes, oldest first: after the first deletion
                                // 800,000 remains, which is above 629,145; after the second
                                // 500,000 remains, so the loop stops and the newest file is kept.
                                if (currentMemSize <= CACHE_ALLOWED_THRESHOLD_BYTES) {
                                    //stop cache deletion
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        };
        Thread freeThread = new Thread(freeMem);
        freeThread.start();
    }

    /**
     * Deletes every file in the private folder and gives no signal when done; the sort only sets
     * the order of deletion.
     */
    public void clearCache() {
        Runnable freeMem = new Runnable() {
            @Override
            public void run() {
                File cacheFolder = getCacheFolder(true);


                if (cacheFolder.exists() && cacheFolder.isDirectory()) {
                    File[] cachesFiles = cacheFolder.listFiles();

                    //Create sorted list by file last modified date
                    if (cachesFiles != null && cachesFiles.length > 0) {
                        ArrayList<NameSizeHolder> sortedList = new ArrayList<>();
                        for (int i = 0; i < cachesFiles.length; i++) {
                            sortedList.add(new NameSizeHolder(cachesFiles[i].getName(), cachesFiles[i].lastModified(), cachesFiles[i].length()));
                        }
                        Collections.sort(sortedList, new Comparator<NameSizeHolder>() {
                            @Override
                            public int compare(NameSizeHolder someObject, NameSizeHolder anotherObject) {
                                long first = someObject.getFileLastModifiedDate();
                                long secound = anotherObject.getFileLastModifiedDate();
                                return (first < secound ? -1 : (first == secound ? 0 : 1));
                            }
                        });

                        File delFile;
                        for (int i = 0; i < sortedList.size(); i++) {
                            NameSizeHolder nameSizeHolder = sortedList.get(i);
                            delFile = new File(cacheFolder.getAbsolutePath() + File.separator + nameSizeHolder.getFileName());
                            if (delFile.exists()) {
                                delFile.delete();
                            }
                        }
                    }
                }
            }
        };
        Thread freeThread = new Thread(freeMem);
        freeThread.start();
    }

    /**
     * Works like clearCache() but calls the listener once after deleting, or right away when the
     * folder is missing or is not a directory.
     */
    public void clearCache(final CacheListener cacheListener) {
        Runnable freeMem = new Runnable() {
            @Override
            public void run() {
                File cacheFolder = getCacheFolder(true);


                if (cacheFolder.exists() && cacheFolder.isDirectory()) {
                    File[] cachesFiles = cacheFolder.listFiles();

                    //Create sorted list by file last modified date
                    if (cachesFiles != null && cachesFiles.length > 0) {
                        ArrayList<NameSizeHolder> sortedList = new ArrayList<>();
                        for (int i = 0; i < cachesFiles.length; i++) {
                            sortedList.add(new NameSizeHolder(cachesFiles[i].getName(), cachesFiles[i].lastModified(), cachesFiles[i].length()));
                        }
                        Collections.sort(sortedList, new Comparator<NameSizeHolder>() {
                            @Override
                            public int compare(NameSizeHolder someObject, NameSizeHolder anotherObject) {
                                long first = someObject.getFileLastModifiedDate();
                                long secound = anotherObject.getFileLastModifiedDate();
                                return (first < secound ? -1 : (first == secound ? 0 : 1));
                            }
                        });

                        File delFile;
                        for (int i = 0; i < sortedList.size(); i++) {
                            NameSizeHolder nameSizeHolder = sortedList.get(i);
                            delFile = new File(cacheFolder.getAbsolutePath() + File.separator + nameSizeHolder.getFileName());
                            if (delFile.exists()) {
                                delFile.delete();
                            }
                        }
                    }
                    // Also reached when the folder exists but is empty.
                    cacheListener.onFinishClearingCache();
                } else {
                    cacheListener.onFinishClearingCache();
                }
            }
        };
        Thread freeThread = new Thread(freeMem);
        freeThread.start();
    }


    /**
     * Its values are recorded when the folder is listed, so later changes to a file are not seen
     * during trimming.
     */
    private class NameSizeHolder {
        private String fileName;
        /**
         * Holds the length in bytes even though its accessors say Mb; the trim loop reads this
         * field directly.
         */
        private long mFileSizeBytes;
        private long mFileLastModifiedDate;

        public NameSizeHolder(String fileName, long fileLastModifiedDate, long fileSizeBytes) {
            this.setFileLastModifiedDate(fileLastModifiedDate);
            this.setFileName(fileName);
            this.setFileSizeMb(fileSizeBytes);
        }

        public long getFileLastModifiedDate() {
            return mFileLastModifiedDate;
        }

        public void setFileLastModifiedDate(long mFileLastModifiedDate) {
            this.mFileLastModifiedDate = mFileLastModifiedDate;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public float getFileSizeMb() {
            // Returns the byte count converted to float.
            return mFileSizeBytes;
        }

        public void setFileSizeMb(long fileSizeMb) {
            this.mFileSizeBytes = fileSizeMb;
        }
    }


}
