/*
 * Holds either a parsed video Uri or an error code and text. VideoPlayerHelper reports the Uri
 * when it is non-null and otherwise passes the two error fields to the listener. All three fields
 * start null and are set without checks.
 */
package com.dorlebex.ui.custom_views.html_video_player;

import android.net.Uri;

public class VideoUriResult {

    private Uri mVideoUri;
    private String mErrorCode;
    private String mErrorText;

    public VideoUriResult() {
    }

    public VideoUriResult(Uri videoUri) {
        mVideoUri = videoUri;
    }

    public Uri getVideoUri() {
        return mVideoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.mVideoUri = videoUri;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorText() {
        return mErrorText;
    }

    public void setErrorText(String errorText) {
        this.mErrorText = errorText;
    }

}
