/*
 * Shows a caller-chosen layout as an untitled dialog with the soft keyboard hidden, offering a
 * create-account button and an exit-now text that report to listeners set afterwards. The layout
 * must contain create_account_button and exit_now_text_view, since both are used without a null
 * check. refreshView inflates the stored layout again and reattaches the same handlers, which read
 * the listener fields at click time, so listeners survive a refresh.
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlebex.R;

public class GuestModeExitDialog extends Dialog {

	private final Context _context;
	/**
	 * Remembered for refreshView; zero or a negative value turns refreshView into a no-op.
	 */
	private int _layoutId;
	private IOnExitButtonClickListener _onExitButtonClickListener;
	private IOnOkButtonClickListener _onCreateAccountButtonClickListener;

	public GuestModeExitDialog(Context cotext, int layoutId) {
		super(cotext, R.style.Theme_Dialog_Translucent);
		this._context = cotext;
		this._layoutId = layoutId;

		// Must precede setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(layoutId, null, false);
		setContentView(layout);

		hideKayboard();

		View creatAccountButton = layout.findViewById(R.id.create_account_button);
		creatAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null argument resolves to onClick(String), so the listener gets a null
				// password instead of a call to onClick().
				if (_onCreateAccountButtonClickListener != null) {
					_onCreateAccountButtonClickListener.onClick(null);
				}

			}
		});

		TextView exitNow = (TextView) layout.findViewById(R.id.exit_now_text_view);
		exitNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onExitButtonClickListener != null) {
					_onExitButtonClickListener.onClick();
				}

			}
		});
	}

	private void hideKayboard() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void setOnExitButtonClickListener(IOnExitButtonClickListener onExitButtonClickListener) {
		this._onExitButtonClickListener = onExitButtonClickListener;
	}

	public void setOnOkButtonClickListener(IOnOkButtonClickListener onCreateAccountButtonClickListener) {
		this._onCreateAccountButtonClickListener = onCreateAccountButtonClickListener;
	}

	public void refreshView() {
		// Replacing the content view discards the old views, so the handlers must be attached
		// again to the newly inflated ones.
		if (_layoutId > 0) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(_layoutId, null, false);
			setContentView(layout);

			View creatAccountButton = layout.findViewById(R.id.create_account_button);
			creatAccountButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_onCreateAccountButtonClickListener != null) {
						_onCreateAccountButtonClickListener.onClick(null);
					}

				}
			});

			TextView exitNow = (TextView) layout.findViewById(R.id.exit_now_text_view);
			exitNow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_onExitButtonClickListener != null) {
						_onExitButtonClickListener.onClick();
					}

				}
			});
		}
	}

}
