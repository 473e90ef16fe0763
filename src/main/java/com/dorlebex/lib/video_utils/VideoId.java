/*
 * String identifier type for videos, with no behaviour beyond its base class.
 */
package com.dorlebex.lib.video_utils;

public class VideoId extends BaseVideoId {

    public VideoId(String id) {
        super(id);
    }

}
