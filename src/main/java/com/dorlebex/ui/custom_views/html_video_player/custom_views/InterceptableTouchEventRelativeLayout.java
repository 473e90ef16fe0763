package com.dorlebex.ui.custom_views.html_video_player.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose touch listener sees every touch, also those its children (the player's web
 * view) go on to handle; a listener returning true takes the gesture from the children. While set
 * to intercept, the children get no touches at all and the listener handles them.
 */
public class InterceptableTouchEventRelativeLayout extends RelativeLayout {

    private OnTouchListener mOnTouchListener;
    private boolean mIsInterceptTouchEvent = false;
    private MotionEvent mListenerHandledDown;

    public InterceptableTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
        super.setOnTouchListener(listener == null ? null : new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == mListenerHandledDown) {
                    mListenerHandledDown = null;
                    return true;
                }
                return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
            }
        });
    }

    public void setIsInterceptTouchEvent(boolean isInterceptTouchEvent) {
        mIsInterceptTouchEvent = isInterceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsInterceptTouchEvent) {
            return true;
        }
        if (mOnTouchListener != null && mOnTouchListener.onTouch(this, ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mListenerHandledDown = ev;
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
