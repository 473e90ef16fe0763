/*
 * String identifier type for playlists, with no behaviour beyond its base class.
 */
package com.dorlebex.lib.video_utils;

public class PlaylistId extends BaseVideoId{

    public PlaylistId(String id) {
        super(id);
    }

}
