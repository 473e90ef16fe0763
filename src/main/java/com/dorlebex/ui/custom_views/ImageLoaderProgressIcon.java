/*
 * An ImageView that shows a fixed loading icon and rotates it with an animation loaded from
 * resources; starting shows and spins it, and stopping halts it and removes it from the layout.
 */
package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dorlebex.R;

public class ImageLoaderProgressIcon extends ImageView {

	private RotateAnimation mRotateAnimation;

	public ImageLoaderProgressIcon(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ImageLoaderProgressIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ImageLoaderProgressIcon(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.loading_dialog_animation);
		setImageResource(R.drawable.loading_images_icon);
	}

	public void startProgressAnimation() {
		this.setVisibility(View.VISIBLE);
		// Resetting before starting makes each call begin the rotation from its first frame, even
		// if the animation ran before.
		mRotateAnimation.reset();
		startAnimation(mRotateAnimation);
	}

	public void stopProgressAnimation() {
		mRotateAnimation.cancel();
		clearAnimation();
		// GONE rather than INVISIBLE, so the icon gives up its layout space until it is started
		// again.
		this.setVisibility(View.GONE);
	}
}
