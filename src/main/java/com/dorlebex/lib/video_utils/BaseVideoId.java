/*
 * Abstract holder for a string identifier that subclasses hand in through the constructor.
 */
package com.dorlebex.lib.video_utils;

public abstract class BaseVideoId {

    protected String mId;

    public BaseVideoId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

}
