/*
 * Shows a separate dialog holding a looping loading animation, placed a quarter of the screen
 * height down.
 */
package com.dorlebex.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlebex.R;

public class LoadingDialog extends Dialog {

	private Context mContext = null;
	
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		mContext = context;
	}
	
	/**
	 * Shows a new LoadingDialog, not this one; callers must dismiss the returned instance.
	 */
	public Dialog display(int screenHeight){
		LoadingDialog d = new LoadingDialog(mContext);
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(R.drawable.welcome_progressbar_animation);

		AnimationDrawable anim = (AnimationDrawable)iv.getBackground();
		anim.start();
		
		d.addContentView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		// For example, a screenHeight of 1000 gives y = 250.
		d.getWindow().getAttributes().y = (int) (screenHeight*0.25);
		d.show();
		
		return d;
	}
	
	
}
