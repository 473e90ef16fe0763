/*
 * Writes a kid's feed items to the local table on a background thread and reports the stored list
 * back. doInBackground passes the items, time stamp and request type to addKidFeedsToDB. AsyncTask
 * then delivers the returned list to onPostExecute on the main thread.
 */
package com.dorlebex.database.feed_content;

import android.os.AsyncTask;

import com.dorlebex.lib.app.data_infrastructure.FeedItem;

import java.util.ArrayList;

class DataSaverTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

    private String mKidId;
    private ArrayList<FeedItem> mItems;
    private String mTimeStamp;
    private FeedContentDatabaseManager mFeedContentDatabaseManager;
    private FeedContentDbHelepr.IOnStoreDataFinishedListener mDataFinishedListener;
    private FeedContentTable.FEED_REQUEST_TYPE mRequest_TYPE;

    public DataSaverTask(String kidUrlId, ArrayList<FeedItem> items, String timeStamp, FeedContentDatabaseManager feedContentDatabaseManager, FeedContentTable.FEED_REQUEST_TYPE mRequest_TYPE, FeedContentDbHelepr.IOnStoreDataFinishedListener dataFinishedListener) {
        mKidId = kidUrlId;
        mTimeStamp = timeStamp;
        mFeedContentDatabaseManager = feedContentDatabaseManager;
        mDataFinishedListener = dataFinishedListener;
        mItems = items;
        // The constructor parameter shadows the field, so the this. prefix is required; without it
        // the field would stay null.
        this.mRequest_TYPE = mRequest_TYPE;

    }

    @Override
    protected ArrayList<FeedItem> doInBackground(Void... params) {
        return mFeedContentDatabaseManager.getFeedContentTable().addKidFeedsToDB(mKidId, mItems, mTimeStamp, mRequest_TYPE);


    }

    @Override
    protected void onPostExecute(ArrayList<FeedItem> feedItems) {
        // The listener is optional, and the table's result is discarded when it is null.
        if (mDataFinishedListener != null) {
            mDataFinishedListener.onDone(feedItems);
        }
    }
}
