/*
 * Stand-in for the com.keyes.youtube YouTubeUtility (no registry serves it). The YouTube video-info
 * service it read stream URLs from can't be had, so no stream or playlist video is ever resolved:
 * the player then shows its "video not available" error. Only the members the app calls.
 */
package com.keyes.youtube;

import android.content.Context;

import com.dorlebex.lib.video_utils.PlaylistId;

public class YouTubeUtility {

    /** The id of the newest video of the playlist; null, as no playlist can be read. */
    public static String queryLatestPlaylistVideo(PlaylistId playlistId) {
        return null;
    }

    /** The stream URL of the video in the given format; null, as no stream can be resolved. */
    public static String calculateYouTubeUrl(String fmtQuality, boolean fallback, String videoId) {
        return null;
    }

    /** Reported a view to YouTube; nothing to report to here. */
    public static void markVideoAsViewed(Context context, String videoId) {
    }
}
