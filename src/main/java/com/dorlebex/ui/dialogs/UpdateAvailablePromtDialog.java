/*
 * Prompts the user about an available update with three controls: an approve button, an X button,
 * and an underlined text link. The link's wording and reported flag depend on whether OTAInfo
 * marks the update as forced. The dialog ignores back presses and outside taps. None of the clicks
 * close it: each is forwarded to OnUpdatePromtDialogActionListener, which decides what happens.
 * The constructor stores the listener and OTAInfo before initDialog, because the button and text
 * setup both read them. openDialog and closeDialog act only when the showing state actually
 * changes.
 */
package com.dorlebex.ui.dialogs;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlebex.R;
import com.dorlebex.lib.app.data_infrastructure.OTAInfo;
import com.dorlebex.ui.custom_views.DosisTextView;

public class UpdateAvailablePromtDialog extends BaseDialog {
        private View mRootView;

        private OnUpdatePromtDialogActionListener mDialogActionListener;
        private Button mApproveUpdateButton;
        private ImageView mXButtonImageView;
        private DosisTextView mLaterOrExitButtonTexView;
        private OTAInfo mOTAInfo;
        private DosisTextView mBottomTitle;


        /**
         * The constructor declares Exception, so callers must handle it. otaInfo may be null; then
         * the layout's own texts stay and the later/exit link reports nothing.
         */
        public UpdateAvailablePromtDialog(Context context, OnUpdatePromtDialogActionListener dialogActionListener, OTAInfo otaInfo) throws Exception {
                super(context, R.style.BasicDialogStyle);

                // Both flags are needed. setCancelable(false) blocks the back key, and
                // setCanceledOnTouchOutside(false) blocks taps outside the window.
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mRootView = inflater.inflate(R.layout.update_available_promt_dialog_layout, null, false);

                mDialogActionListener = dialogActionListener;
                mOTAInfo = otaInfo;

                // This runs after mDialogActionListener and mOTAInfo are assigned, since the click
                // handlers and text choices read them.
                initDialog();

                setContentView(mRootView);
        }

        @Override
        protected void initDialog() {
                super.initDialog();

                initButtons();

                initViews();
        }

        /**
         * With null OTAInfo, the bottom message keeps whatever text the layout defines.
         */
        private void initViews() {
                 mBottomTitle = (DosisTextView) mRootView.findViewById(R.id.BottomMeasgeTexView);
                if (mOTAInfo != null){
                        //Apply the title according to force update
                        if (mOTAInfo.isForceUpdate()){
                                mBottomTitle.setText(getContext().getString(R.string.OTA_ForceUpdateText));
                        }
                        else{
                                mBottomTitle.setText(getContext().getString(R.string.ota_dialog_please_tap_bellow));
                        }
                }

        }

        private void initButtons() {
                mXButtonImageView = (ImageView) mRootView.findViewById(R.id.WhiteXButton);

                mXButtonImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (mDialogActionListener != null){
                                        // With null OTAInfo the X reports false, not forced. The X
                                        // passes the same force flag as
                                        // the later/exit text.
                                        mDialogActionListener.onCloseClick((mOTAInfo != null) && mOTAInfo.isForceUpdate());
                                }
                        }
                });

                // The approve button reports regardless of OTAInfo, including when it is null.
                mApproveUpdateButton = (Button) mRootView.findViewById(R.id.updateAcceptButton);

                mApproveUpdateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (mDialogActionListener != null){
                                        mDialogActionListener.onMainActionClick();
                                }
                        }
                });

                mLaterOrExitButtonTexView = (DosisTextView) mRootView.findViewById(R.id.LaterOrExitButtonTexView);

                //Apply the correct access action text - update later or exit
                if (mOTAInfo != null){
                        if (mOTAInfo.isForceUpdate()){
                                //present quit text as the update is forced
                                SpannableString quitText = new SpannableString(getContext().getResources().getString(R.string.OTA_QuitLabel));
                                // The span covers the whole label, from index 0 to its length, so
                                // the entire text is underlined.
                                quitText.setSpan(new UnderlineSpan(), 0, quitText.length(), 0);
                                mLaterOrExitButtonTexView.setText(quitText);
                        }
                        else{
                                // Present text for updating later
                                SpannableString updateLaterText = new SpannableString(getContext().getResources().getString(R.string.OTA_UpdateLaterLabel));
                                updateLaterText.setSpan(new UnderlineSpan(), 0, updateLaterText.length(), 0);
                                mLaterOrExitButtonTexView.setText(updateLaterText);
                        }
                }

                // Unlike the X button, this link stays silent when OTAInfo is null, because both
                // the listener and OTAInfo must be present.
                mLaterOrExitButtonTexView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if ((mDialogActionListener != null) && (mOTAInfo != null)){
                                        if (mOTAInfo.isForceUpdate()){
                                                //Present Exit
                                                mDialogActionListener.onCloseClick(true);
                                        }
                                        else{
                                                //Update later
                                                mDialogActionListener.onCloseClick(false);
                                        }
                                }
                        }
                });
        }

        @Override
        public void openDialog(){
                // This guard keeps a repeated open from showing the dialog again.
                if (!isShowing()){
                        super.openDialog();
                }
        }

        @Override
        public void closeDialog(){
                // This guard keeps a close on a hidden dialog from calling the base close.
                if (isShowing()){
                        super.closeDialog();
                }
        }



        /***
         *
         *
         * Interfaces
         *
         *
         ***/
        public interface OnUpdatePromtDialogActionListener{
                /**
                 * Fired by the approve button.
                 */
                void onMainActionClick();
                /**
                 * isForceUpdate is true only when OTAInfo exists and reports a forced update. The
                 * listener uses it to choose between quitting and postponing.
                 */
                void onCloseClick(boolean isForceUpdate);
        }
}
