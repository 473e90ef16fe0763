/*
 * Shows a caller-chosen layout as an untitled dialog that keeps the soft keyboard hidden, and
 * wires a create-account button and an exit icon to listeners. Any layout passed in must contain
 * both the create_account_button and exit_icon_dialog ids, because their views are used without a
 * null check. refreshView re-inflates the same layout and rewires both buttons; the listeners live
 * in fields, so ones set earlier still apply after a refresh.
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlebex.R;

public class GuestModeAddKidDialog extends Dialog {
	
	private final Context _context;
	/**
	 * Kept so refreshView can inflate the same layout again; a value of zero or below makes
	 * refreshView do nothing.
	 */
	private int _layoutId;
	private IOnExitButtonClickListener _onExitButtonClickListener;

	private IOnOkButtonClickListener _onCreateAccountButtonClickListener;
	
	public GuestModeAddKidDialog(Context cotext, int layoutId) {
		super(cotext, R.style.Theme_Dialog_Translucent);
		this._context = cotext;
		this._layoutId = layoutId;
		
		// There is no setCancelable(false) here, so unlike the error and timeout dialogs this one
		// keeps the default of closing on back.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(layoutId, null, false);
		setContentView(layout);
		
		hideKayboard();

		View creatAccountButton = layout.findViewById(R.id.create_account_button);
		creatAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_onCreateAccountButtonClickListener != null){
					// Passing null selects the onClick(String) overload, so the listener receives
					// a null password rather than a call to onClick().
					_onCreateAccountButtonClickListener.onClick(null);
				}
				
			}
		});
		
		ImageView exitDialog = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
		exitDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onExitButtonClickListener != null){
					_onExitButtonClickListener.onClick();
				}
				
			}
		});
	}
	
	private void hideKayboard(){
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when this window receives
		// focus; the call comes after setContentView, once the window has content.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void setOnExitButtonClickListener(IOnExitButtonClickListener onExitButtonClickListener){
		this._onExitButtonClickListener = onExitButtonClickListener;
	}
	
	public void setOnOkButtonClickListener(IOnOkButtonClickListener onCreateAccountButtonClickListener){
		this._onCreateAccountButtonClickListener = onCreateAccountButtonClickListener;
	}
	
	public void refreshView(){
		if (_layoutId > 0){
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(_layoutId, null, false);
			setContentView(layout);
			
			View creatAccountButton = layout.findViewById(R.id.create_account_button);
			creatAccountButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (_onCreateAccountButtonClickListener != null){
						_onCreateAccountButtonClickListener.onClick(null);
					}
					
				}
			});
			
			ImageView exitDialog = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
			exitDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_onExitButtonClickListener != null){
						_onExitButtonClickListener.onClick();
					}
					
				}
			});
		}
	}

}
