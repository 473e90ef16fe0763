/*
 * Shows an animated GIF in an ImageView by decoding it with GifDecoder and swapping in frames from
 * a background thread. The GIF is read either in the constructor's own thread or, when a callback
 * is given, on a new thread; after that, the frame-posting Handler is built on the main thread and
 * the callback fires. start launches an AnimationThread that walks the frames, stores each one in
 * mTmpBitmap, posts mUpdateResults to show it and sleeps for the frame's delay. pause, resume,
 * stop and clean steer that thread through shared flags, and clean also releases the last frame.
 */
package com.dorlebex.sdk.api.gif.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.gif.decoder.GifDecoder;

import java.io.InputStream;
import java.util.UUID;

/**
 * GifDecoderView.java
 * <p/>
 * This class displays a GIF by decoding its frames with a {@link GifDecoder}
 * and showing them one after the other in an ImageView.
 */
public class GifDecoderView extends ImageView {
    private static final int BACKGROUND_COLOR = Color.TRANSPARENT;
    private GifDecoder mGifDecoder;
    /**
     * Latest decoded frame. The animation thread writes it and mUpdateResults reads it on the
     * handler's thread, so each post shows whatever frame is current when it runs.
     */
    private Bitmap mTmpBitmap;
    private Handler mHandler;
    private Runnable mUpdateResults;
    private AnimationThread mLastAnimationThread;
    /**
     * Checked by the animation thread before each pass; while it is true, whole passes are skipped
     * but the stop flag is still checked.
     */
    private boolean mIsPaused = false;
    private Context mContext;

    /**
     * Interface to notify when GifDecoderView is ready to be used.
     */
    public interface IGifDecoderViewCallback {
        void gifDecoderViewReady();
    }

    public GifDecoderView(Context context, InputStream is) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);

        initGifDecoder(is);
        initUiUpdateMechanism();
    }

    /**
     * With a callback, the decoder and the handler are set up asynchronously, so start should only
     * be called after gifDecoderViewReady.
     */
    public GifDecoderView(Context context, InputStream is, IGifDecoderViewCallback callback) {
        super(context);
        this.mContext = context;
        setBackgroundColor(BACKGROUND_COLOR);

        new Thread(new InitGifDecoderRunnable(callback, is)).start();
    }

    private void initUiUpdateMechanism() {
        // The no-argument Handler binds to the calling thread's looper, and frames are shown on
        // that thread; this is why the callback path reaches this method through the main looper.
        mHandler = new Handler();
        mUpdateResults = new Runnable() {
            public void run() {
                if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
                    setImageBitmap(mTmpBitmap);
                }
            }
        };
    }

    private void initGifDecoder(InputStream is) {
        mGifDecoder = new GifDecoder();
        mGifDecoder.read(is);
    }

    /**
     * Starts animating the GIF.
     */
    synchronized public void start() {
        if (mGifDecoder != null) {
            // The previous thread sees this request only after it finishes its current pass, so it
            // keeps running until then.
            if (mLastAnimationThread != null) {
                mLastAnimationThread.requestStop();
            }
            mLastAnimationThread = new AnimationThread();
            mLastAnimationThread.start();
        }
    }

    /**
     * Stops animating the GIF.
     */
    synchronized public void stop() {
        if (mLastAnimationThread != null) {
            mLastAnimationThread.requestStop();
        }
    }

    /**
     * Pause animating the GIF.
     */
    synchronized public void pause() {
        Log.d("", "GifDecoderView | pause");
        mIsPaused = true;
    }

    /**
     * Resume animating the GIF.
     */
    synchronized public void resume() {
        Log.d("", "GifDecoderView | resume");
        mIsPaused = false;
    }

    /**
     * Clean all resources (if needed)
     */
    synchronized public void clean() {
        // Stops the thread, drops pending frame posts, takes the shown frame off the view and
        // recycles the last frame. A post that still runs later sees the recycled bitmap and
        // skips it.
        Log.d("", "GifDecoderView | clean");
        if (mLastAnimationThread != null) {
            mLastAnimationThread.requestStop();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateResults);
        }

        if (mTmpBitmap != null) {
            setImageDrawable(null);
            mTmpBitmap.recycle();
        }
    }

    /**
     * Indicates if the GIF is currently animating.
     *
     * @return True if the GIF is animating, false if not.
     */
    synchronized public boolean isPlaying() {
        if (mLastAnimationThread != null) {
            // Only the stop flag is read, so a thread that ended on its own after its last
            // repetition still reports as playing.
            return !(mLastAnimationThread.mRequestStop);
        } else {
            return false;
        }
    }

    synchronized public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    class AnimationThread extends Thread {
        private boolean mRequestStop = false;

        public void requestStop() {
            mRequestStop = true;
        }

        public AnimationThread() {
            // The Runnable is built before this thread object exists, so it reaches the stop flag
            // through Thread.currentThread(), which is this AnimationThread while it runs.
            super(new Runnable() {
                public void run() {
                    int n = mGifDecoder.getFrameCount();
                    // Example: with a loop count of 2 the counter goes 1, 2, 3, so the frames play
                    // three times, one more than the count.
                    int ntimes = mGifDecoder.getLoopCount();
                    int repetitionCounter = 0;

                    UUID.randomUUID().toString();

                    // A loop count of 0 means the GIF repeats until stopped
                    do {
                        if (!mIsPaused) {
                            for (int i = 0; i < n; i++) {
                                mTmpBitmap = mGifDecoder.getFrame(i);
                                // Passed straight to Thread.sleep, so the delay is used as
                                // milliseconds.
                                int t = mGifDecoder.getDelay(i);

                                // Posting before sleeping keeps each frame on screen for its own
                                // delay.
                                mHandler.post(mUpdateResults);
                                try {
                                    Thread.sleep(t);
                                } catch (InterruptedException e) {
                                    Log.d("", "GifDecoderView | exception " + e.getLocalizedMessage());
                                    SDKLogger.printErrorLog(e.getLocalizedMessage());
                                }
                            }
                            if (ntimes != 0) {
                                repetitionCounter++;
                            }
                        }
                        // The stop check runs only after a full pass, so stop takes effect at the
                        // end of the current run through all frames, or at once while paused.
                        if (((AnimationThread) Thread.currentThread()).mRequestStop) {
                            break;
                        }
                    } while (repetitionCounter <= ntimes);
                }
            });
        }
    }

    class InitGifDecoderRunnable implements Runnable {
        private IGifDecoderViewCallback mIGifDecoderViewCallback;
        private InputStream mInputStream;

        public InitGifDecoderRunnable(IGifDecoderViewCallback callback, InputStream is) {
            this.mIGifDecoderViewCallback = callback;
            this.mInputStream = is;
        }

        public void run() {
            initGifDecoder(mInputStream);

            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // Run on the main thread so that mHandler binds to the main looper and the
                    // callback runs where views may be touched.
                    initUiUpdateMechanism();
                    mIGifDecoderViewCallback.gifDecoderViewReady();
                }
            });

        }
    }

}
