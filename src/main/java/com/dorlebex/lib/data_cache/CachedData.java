/*
 * Serializable wrapper that stores a cached value with a page count, the time the wrapper was
 * built and a freshness window in milliseconds. isDataAbsolete compares the elapsed time with that
 * window, and INFINITE_CACHE switches expiry off.
 */
package com.dorlebex.lib.data_cache;

import java.io.Serializable;

public class CachedData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int INFINITE_CACHE = -1;

    private T dataObj;
    private Integer numOfPage = 0;
    /**
     * Set at construction and serialized with the object, so an entry read back from disk keeps
     * its original age.
     */
    private Long mSaveTimeStamp;
    /**
     * 30 * 60 * 1000 gives 1,800,000 ms.
     */
    private Integer mRefrehTimeFrame = 30 * 60 * 1000; //in mili seconds = 30 Minutes

    public CachedData(T dataObj, int numOfPage) {
        setData(dataObj);
        setNumOfPage(numOfPage);
        mSaveTimeStamp = System.currentTimeMillis();
    }

    public CachedData(T dataObj, int numOfPage, int userSetTimeFrame) {
        setData(dataObj);
        setNumOfPage(numOfPage);
        // Here the window is given in minutes, e.g. 5 becomes 300,000 ms; -1 is kept unchanged and
        // means no expiry.
        setRefrehTimeFrame(userSetTimeFrame == INFINITE_CACHE ? INFINITE_CACHE : userSetTimeFrame * 60 * 1000);
        mSaveTimeStamp = System.currentTimeMillis();
    }

    public T getData() {
        return dataObj;
    }

    public void setData(T dataObj) {
        this.dataObj = dataObj;
    }

    /**
     * Stale only when strictly more than the window has passed since construction; a 300,000 ms
     * window still counts as fresh at exactly 300,000 ms.
     */
    public boolean isDataAbsolete() {
        if ((mRefrehTimeFrame != INFINITE_CACHE)
                && (System.currentTimeMillis() - mSaveTimeStamp > mRefrehTimeFrame)) {
            return true;
        }
        return false;
    }

    // Getters and Setters
    public Integer getNumOfPage() {
        return numOfPage;
    }

    public void setNumOfPage(Integer numOfPage) {
        this.numOfPage = numOfPage;
    }

    public int getRefrehTimeFrame() {
        return mRefrehTimeFrame;
    }

    /**
     * Takes milliseconds, unlike the minutes taken by the three-argument constructor.
     */
    public void setRefrehTimeFrame(int mRefrehTimeFrame) {
        this.mRefrehTimeFrame = mRefrehTimeFrame;
    }

}
