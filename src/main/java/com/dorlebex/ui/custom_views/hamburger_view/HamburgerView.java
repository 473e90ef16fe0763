/*
 * Shows a MiniHamburgerDrawable as its image and passes a slide offset to it so the icon can
 * follow a sliding motion. Every constructor creates the drawable with the current offset and a
 * stroke color from resources.
 */
package com.dorlebex.ui.custom_views.hamburger_view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlebex.R;

public class HamburgerView extends ImageView {

    private MiniHamburgerDrawable mMiniHamburgerDrawable;
    private float mOffset;

    private boolean mFlipped;

    public void setSlideOffset(float slideOffset) {
        // An offset of exactly 0 is ignored, so the drawable keeps its last parameter and mFlipped
        // stays as it was.
        if (slideOffset == 0) {
            return;
        }
        mOffset = slideOffset;
        // At or above 0.995 clears mFlipped, at or below 0.005 (but above 0) sets it, and values
        // in between leave it unchanged.
        if (mOffset >= 0.995f) {
            mFlipped = false;
        }
        else if (mOffset <= 0.005f) {
            mFlipped = true;
        }
        mMiniHamburgerDrawable.setParameter(mOffset);
    }

    public HamburgerView(Context context) {
        super(context);
        initView();
    }

    public HamburgerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HamburgerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        initDrawable();
    }

    private void initDrawable() {
        mMiniHamburgerDrawable = new MiniHamburgerDrawable();
        mMiniHamburgerDrawable.setParameter(mOffset);
        // Android M added the getColor form that takes a theme; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMiniHamburgerDrawable.setStrokeColor(getResources().getColor(R.color.TopBarTitle, null));
        } else {
            mMiniHamburgerDrawable.setStrokeColor(getResources().getColor(R.color.TopBarTitle));
        }
        setImageDrawable(mMiniHamburgerDrawable);
    }
}
