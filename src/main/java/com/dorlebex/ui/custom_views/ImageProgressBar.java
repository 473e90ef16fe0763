package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.R;

/**
 * Shows one to three images, where the image count is the status plus one. initProgressBar must
 * run before setProgress.
 */
public class ImageProgressBar extends LinearLayout {

	private Context mContext;
	private ImageView[] mImageViewArray;

	public ImageProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * init the progress bar view
	 * 
	 * @param context
	 */
	public void initProgressBar(Context context) {
		mContext = context;
		initProgressBarImageArray();
	}

	/**
	 * init the image array for the progress bar
	 */
	private void initProgressBarImageArray() {
		mImageViewArray = new ImageView[3];
		mImageViewArray[0] = new ImageView(mContext);
		mImageViewArray[0].setImageResource(R.drawable.registration_flow_progress_bar_1);

		mImageViewArray[1] = new ImageView(mContext);
		mImageViewArray[1].setImageResource(R.drawable.registration_flow_progress_bar_2);

		mImageViewArray[2] = new ImageView(mContext);
		mImageViewArray[2].setImageResource(R.drawable.registration_flow_progress_bar_3);

		addView(mImageViewArray[0]);

	}

	/**
	 * set the progress bar status by number
	 * 
	 * @param statusNum
	 */
	public void setProgress(int statusNum) {
		int currentImage = getChildCount();

		// Status 1 and 2 move up by one image only. Going from one image to status 2 changes
		// nothing, and status 0 trims from two or three images.
		switch (statusNum) {
		case 0:
			if (currentImage == 3) {
				// Index 2 is removed before index 1 so the second index is still valid after the
				// first removal.
				removeViewAt(2);
				removeViewAt(1);
			} else if (currentImage == 2) {
				removeViewAt(1);
			}
			break;
		case 1:
			if (currentImage == 3) {
				removeViewAt(2);
			} else if(currentImage == 1){
				addView(mImageViewArray[1]);
			}
			break;
		case 2:
			if (currentImage == 2) {
				addView(mImageViewArray[2]);
			}
			break;

		default:
			break;
		}
	}

}
