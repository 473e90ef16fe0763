/*
 * Shows the forgot_password_hint layout in a non-cancelable, untitled dialog, so the back key does
 * not close it. The exit icon is its only built-in way out, and it dismisses the dialog directly
 * with no listener involved.
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dorlebex.R;

public class ForgotPasswordHintDialog extends Dialog {

	public ForgotPasswordHintDialog(Context context) {
		super(context, R.style.Theme_Dialog_Translucent);
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.forgot_password_hint, null, false);
		setContentView(layout);

		ImageView exitIconTextView = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
		exitIconTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
