/*
 * Turns a content item's data string into a playable video Uri on a background AsyncTask and
 * reports the outcome through IOnGetVideoUrlListener. When no network is available, the listener
 * gets onError immediately on the caller's thread. Otherwise it gets onStart before the background
 * work and exactly one of onFinish or onError after it. Only data that contains "http" but not
 * "video" is parsed into a Uri; any other data ends in the generic "-2" error.
 */
package com.dorlebex.ui.custom_views.html_video_player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ErrorCodesUtils;

public class VideoPlayerHelper {

    private static final String TAG = VideoPlayerHelper.class.getSimpleName();

    public static final String VIDEO = "video";
    public static final String OTHER_VIDEO = "other";
    public static final String OFFLINE_DOMAIN = "offline";

    private Context mContext;

    public VideoPlayerHelper(Context context) {
        mContext = context;
    }

    public void getExctractVideoUrl(final ContentItem contentItemData,
                                    final IOnGetVideoUrlListener videoUrlListener) {

        // The network check comes before the null checks, so even a null item yields the
        // no-internet error when offline.
        if (!BaseConnectionClient.isNetworkAvailable(mContext)) {
            if (videoUrlListener != null) {
                videoUrlListener.onError(String.valueOf(ErrorCodesUtils.NO_INTERNET_CONNECTION), "No internet");
            }
            return;
        }

        // A null item or null data returns silently: neither onStart, onFinish nor onError is
        // called.
        if (contentItemData == null || contentItemData.getContentData() == null) {
            return;
        }

        AsyncTask<Void, Void, VideoUriResult> prepareVideoURLArrayAsyncTask = new AsyncTask<Void, Void, VideoUriResult>() {
            @Override
            protected void onPreExecute() {
                if (videoUrlListener != null) {
                    videoUrlListener.onStart();
                }
            }

            @Override
            protected VideoUriResult doInBackground(Void... params) {
                Thread.currentThread().setName("VideoPlayerHelper: prepareVideoURLArrayAsyncTask");

                // Consider url as offline video
                if (contentItemData.getContentData() != null &&
                        contentItemData.getContentData().contains("http") &&
                        !contentItemData.getContentData().contains(VIDEO)) {
                    try {
                        return new VideoUriResult(Uri.parse(contentItemData.getContentData()));
                    } catch (Exception e) {
                        AppLogger.printErrorLog("Can't Parse Offline Video Uri: " + e.getMessage());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(VideoUriResult videoUriResult) {
                if (videoUrlListener != null) {
                    if (videoUriResult != null && videoUriResult.getVideoUri() != null) {
                        videoUrlListener.onFinish(videoUriResult.getVideoUri());
                    } else if (videoUriResult != null) {
                        videoUrlListener.onError(
                                videoUriResult.getErrorCode(),
                                videoUriResult.getErrorText());
                    } else {
                        videoUrlListener.onError(
                                "-2",
                                "Unable to retrieve and play video");
                    }
                }
            }
        };

        // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
        // executor keeps this task from queueing behind other tasks.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            prepareVideoURLArrayAsyncTask.execute();
        } else {
            prepareVideoURLArrayAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * onStart and the post-task onFinish or onError run on the main thread through AsyncTask; the
     * no-internet onError runs synchronously inside getExctractVideoUrl.
     */
    public interface IOnGetVideoUrlListener {
        void onStart();

        void onFinish(Uri videoURI);

        void onError(String errorCode, String errorText);
    }


}
