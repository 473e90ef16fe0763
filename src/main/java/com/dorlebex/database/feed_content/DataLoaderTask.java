/*
 * Reads a page of feed records for one kid off the main thread and hands the list to a listener.
 * doInBackground queries the FeedContentTable owned by the given manager. AsyncTask then delivers
 * the result to onPostExecute on the main thread, where the optional listener receives it.
 */
package com.dorlebex.database.feed_content;

import android.os.AsyncTask;

import com.dorlebex.lib.app.data_infrastructure.FeedItem;

import java.util.ArrayList;

class DataLoaderTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {
    private String mKidId;
    private String mTimeStamp;
    private int mLimmit;
    private FeedContentTable.FEED_REQUEST_TYPE mRequest_TYPE;

    private FeedContentDatabaseManager mFeedContentDatabaseManager;
    private FeedContentDbHelepr.IOnLoadFeedContentListener mDataListener;

    public DataLoaderTask(String kidId, String timeStamp, int limit, FeedContentTable.FEED_REQUEST_TYPE request_TYPE,
                          FeedContentDatabaseManager feedContentDatabaseManager,
                          FeedContentDbHelepr.IOnLoadFeedContentListener iOnLoadFeedContentListener) {
        mKidId = kidId;
        mTimeStamp = timeStamp;
        mLimmit = limit;
        mRequest_TYPE = request_TYPE;
        mFeedContentDatabaseManager = feedContentDatabaseManager;
        mDataListener = iOnLoadFeedContentListener;
    }

    @Override
    protected ArrayList<FeedItem> doInBackground(Void... voids) {

        // The table method takes limit before timeStamp, which is not the constructor's order.
        return mFeedContentDatabaseManager.getFeedContentTable().getFeedRecordsFromDB(mKidId, mLimmit, mTimeStamp, mRequest_TYPE);

    }

    @Override
    protected void onPostExecute(ArrayList<FeedItem> feedItemArrayList) {
        // A null listener is allowed, and in that case the loaded list is dropped.
        if (mDataListener != null) {
            mDataListener.onLoad(feedItemArrayList);
        }

    }
}
