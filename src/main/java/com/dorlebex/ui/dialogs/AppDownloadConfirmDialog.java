/*
 * Shows a non-cancelable, untitled confirmation dialog from the app_downloading_dialog layout. It
 * forwards its two taps to caller-supplied listeners: the exit icon to an
 * IOnExitButtonClickListener, and the install text to the no-argument onClick of an
 * IOnOkButtonClickListener. Neither tap closes the dialog itself, so the caller decides when to
 * call exit().
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.R;

public class AppDownloadConfirmDialog extends Dialog {

	private final Context _context;
	private IOnExitButtonClickListener _onExitButtonClickListener;
	private IOnOkButtonClickListener _onOkButtonClickListener;

	public AppDownloadConfirmDialog(Context context) {
		super(context, R.style.Theme_Dialog_Translucent);
		this._context = context;
		setCancelable(false);
		// This must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.app_downloading_dialog, null, false);
		setContentView(layout);

		ImageView exitIconTextView = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
		exitIconTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener fields are read at click time, so listeners may be set after
				// construction; with none set, the tap does nothing.
				if (_onExitButtonClickListener != null) {
					_onExitButtonClickListener.onClick();
				}

			}
		});

		TextView clickToInstallTextView = (TextView) layout.findViewById(R.id.click_to_install_text_view);
		clickToInstallTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onOkButtonClickListener != null) {
					_onOkButtonClickListener.onClick();
				}

			}
		});
	}

	public void setOnExitButtonClickListener(IOnExitButtonClickListener onExitButtonClickListener) {
		_onExitButtonClickListener = onExitButtonClickListener;
	}

	public void setOkButtonClickListener(IOnOkButtonClickListener onOkButtonClickListener) {
		_onOkButtonClickListener = onOkButtonClickListener;
	}

	public void exit() {
		dismiss();
	}
}
