/*
 * The video player footer's horizontal progress bar: how far the video has played.
 */
package com.dorlebex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MediaControllerProgressBar extends ProgressBar
{
	public MediaControllerProgressBar(Context context)
	{
		this(context, null);
	}

	public MediaControllerProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
