/*
 * Builds a dialog that neither back nor an outside touch can dismiss, showing the
 * birthdate_dialog_layout view. Its content is set before initDialog runs, and nothing else is
 * attached.
 */
package com.dorlebex.ui.dialogs.promoted_app_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dorlebex.R;
import com.dorlebex.ui.dialogs.BaseDialog;

public class PromotedAppDialog extends BaseDialog {

    private View mRootView;

    public PromotedAppDialog(final Context context) {
        super(context, R.style.BasicDialogStyle);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = LayoutInflater.from(context).inflate(R.layout.birthdate_dialog_layout, null, false);
        setContentView(mRootView);

        initDialog();
    }
}
