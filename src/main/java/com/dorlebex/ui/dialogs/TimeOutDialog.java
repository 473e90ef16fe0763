/*
 * Shows a non-cancelable time-out dialog and reports a "Time Out Alert" error event through
 * FlurryAgent each time one is built. Taps on the exit icon and on the change-timer-settings text
 * go to listeners set afterwards. Neither tap dismisses the dialog; the caller closes it through
 * exit().
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;

public class TimeOutDialog extends Dialog {

	private final Context _context;
	private IOnExitButtonClickListener _onExitButtonClickListener;
	private View.OnClickListener _onChangeTimerSettingsClickListener;

	public TimeOutDialog(Context cotext) {
		super(cotext, R.style.Theme_Dialog_Translucent);
		this._context = cotext;
		this.setCancelable(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_out_dialog, null, false);
		setContentView(layout);

		// The event is sent at construction, not when the dialog is shown, so building a dialog
		// that is never displayed still records it.
		FlurryAgent.onError("Kido'z Desktop Error", "Time Out Alert", "");

		ImageView exitDialog = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
		exitDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onExitButtonClickListener != null) {
					_onExitButtonClickListener.onClick();
				}

			}
		});

		TextView changeTimerSettings = (TextView) layout.findViewById(R.id.change_timer_settings_text_view);
		changeTimerSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onChangeTimerSettingsClickListener != null) {
					// The tapped view is passed through, so the listener receives the
					// change-timer-settings text view itself.
					_onChangeTimerSettingsClickListener.onClick(v);
				}

			}
		});
	}

	public void setOnExitButtonClickListener(IOnExitButtonClickListener onExitButtonClickListener) {
		this._onExitButtonClickListener = onExitButtonClickListener;
	}

	public void exit() {
		dismiss();
	}

	public void setOnChangeTimerSettingsClickListener(View.OnClickListener onChangeTimerSettingsClickListener) {
		this._onChangeTimerSettingsClickListener = onChangeTimerSettingsClickListener;
	}

}
