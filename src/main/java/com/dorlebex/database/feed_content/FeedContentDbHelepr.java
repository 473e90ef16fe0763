/*
 * Lets callers read and write the local feed cache without running SQLite on their own thread.
 * Loads go through DataLoaderTask and report back through a listener callback. Saves and
 * like-status updates are posted to a handler and then run on a new plain thread, with no
 * completion callback. The unviewed count and the latest time stamp are read synchronously on the
 * caller's thread. All of these paths share the one FeedContentDatabaseManager built in the
 * constructor.
 */
package com.dorlebex.database.feed_content;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.ArrayList;

public class FeedContentDbHelepr {


    private Context mContext;
    private GeneralUtils.StaticHandler mStaticHandler;

    private FeedContentDatabaseManager mFeedContentDatabaseManager;

    public FeedContentDbHelepr(Context context) {

        mContext = context;
        mStaticHandler = new GeneralUtils.StaticHandler();
        mFeedContentDatabaseManager = new FeedContentDatabaseManager(mContext);
    }

    public void loadFeedContentFromLocalDB(String kidId, String timeStamp, int limit, FeedContentTable.FEED_REQUEST_TYPE request_TYPE, IOnLoadFeedContentListener iOnLoadFeedContentListener) {
        DataLoaderTask searchTask = new DataLoaderTask(kidId, timeStamp, limit, request_TYPE, mFeedContentDatabaseManager, iOnLoadFeedContentListener);
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void saveFeedContentToLocalDBAsync(final KidsFeeds kidsFeeds) {
        // The handler only schedules the work; the nested Runnable starts a new Thread, so the
        // database write itself does not run on the handler's thread.
        mStaticHandler.post(new Runnable() {
            @Override
            public void run() {
                class MyRunnable implements Runnable {
                    @Override
                    public void run() {
                        mFeedContentDatabaseManager.getFeedContentTable().addKidFeedsToDB(kidsFeeds);

                    }
                }
                new Thread(new MyRunnable()).start();
            }
        });


    }

    public int getUnViewdFeedItemsCount(String kidId) {
        // The query runs on the calling thread and blocks it until the count is returned.
        return mFeedContentDatabaseManager.getFeedContentTable().getFeedUnViwedRecordsCount(kidId);
    }

    public void updateFeedItemLikesStatusOnLocalDB(final String kidId, final FeedItem feedItem) {

        mStaticHandler.post(new Runnable() {
            @Override
            public void run() {
                class MyRunnable implements Runnable {
                    @Override
                    public void run() {
                        mFeedContentDatabaseManager.getFeedContentTable().updateFeedRecordContentItemLikeSatus(kidId, feedItem);

                    }
                }
                new Thread(new MyRunnable()).start();
            }
        });

    }

    public String getMostRecentFeedUpdateTimeStamp(String kidId) {
        return mFeedContentDatabaseManager.getFeedContentTable().getMostRecentFeedUpdateTime(kidId);
    }

    public interface IOnStoreDataFinishedListener {
        void onDone(ArrayList<FeedItem> feedItemArrayList);
    }

    public interface IOnLoadFeedContentListener {
        void onLoad(ArrayList<FeedItem> feedItemArrayList);
    }
}
