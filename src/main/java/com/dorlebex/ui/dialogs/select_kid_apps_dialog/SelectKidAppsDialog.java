/*
 * A dialog that inflates the basic message layout and shows it with no title bar. It can be closed
 * by the back key or by a touch outside it. The constructor fixes the style and cancel flags,
 * inflates the root view, runs initDialog and only then installs the view as content. initDialog
 * adds nothing beyond the base setup, so the dialog shows whatever that layout holds.
 */
package com.dorlebex.ui.dialogs.select_kid_apps_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dorlebex.R;
import com.dorlebex.ui.dialogs.BaseDialog;

public class SelectKidAppsDialog extends BaseDialog
{
	
	
	
	
	/**************************************************************************************
	 *                                   - Variables -                                    *
	 **************************************************************************************/
	
	private View mRootView;
	
	private Context mContext;
	/**************************************************************************************
	 *                               - Constructor Region -                               *
	 **************************************************************************************/
	
	public SelectKidAppsDialog(Context context)
	{
		// The style is passed to the base dialog here, so it applies before any window feature is
		// requested or content is set.
		super(context, R.style.BasicDialogStyle);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Window features must be requested before setContentView, which is why this comes ahead
		// of the content steps below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent; its root layout parameters are resolved once
		// setContentView attaches it.
		mRootView = inflater.inflate(R.layout.basic_message_dialog_layout, null, false);
		
		mContext = context;
		
		// initDialog runs before setContentView, so any subclass setup works on the inflated view
		// before it is shown.
		initDialog();
		setContentView(mRootView);
	}
	
	
	
	
	/**************************************************************************************
	 *                                   - Initializers -                                 *
	 **************************************************************************************/
	
	protected void initDialog()
	{
		super.initDialog();
		
	}

}
