/*
 * View helpers of the older screens.
 */
package com.dorlebex.ui.infrastructure;

import android.view.View;

import com.dorlebex.lib.util.GeneralUtils;

public class ViewUtils
{
	/** Runs the task once, after the view's next layout pass, when its size is known. */
	public static void whatToRunJustAfterViewIsDrawn(View view, final Runnable task)
	{
		GeneralUtils.setOnGlobalLayoutFinishListener(view, new GeneralUtils.OnGlobalLayoutFinishedListener()
		{
			@Override
			public void onLayoutFinished()
			{
				task.run();
			}
		});
	}
}
