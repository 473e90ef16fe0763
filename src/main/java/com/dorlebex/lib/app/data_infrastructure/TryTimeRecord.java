/*
 * A plain mutable record holding an item id, a kid id, an int use duration and a long last-use
 * timestamp, each with a getter and setter that do no checks, so fields never set stay null or
 * zero.
 */
package com.dorlebex.lib.app.data_infrastructure;

public class TryTimeRecord {

    private String mItemId;
    private int mUseDuration;
    private long mLastUseTimeStamp;
    private String mKidId;

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        this.mItemId = itemId;
    }

    public int getUseDuration() {
        return mUseDuration;
    }

    public void setUseDuration(int useDuration) {
        this.mUseDuration = useDuration;
    }

    public long getLastUseTimeStamp() {
        return mLastUseTimeStamp;
    }
    
    public void setLastUseTimeStamp(long lastUseTimeStamp) {
        this.mLastUseTimeStamp = lastUseTimeStamp;
    }

    public String getKidId() {
        return mKidId;
    }

    /**
     * The parameter has the same name as the field, so the explicit this is what makes the
     * assignment reach the field rather than the parameter.
     */
    public void setKidId(String mKidId) {
        this.mKidId = mKidId;
    }
}
