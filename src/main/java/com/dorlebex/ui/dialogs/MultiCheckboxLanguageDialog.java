/*
 * Lets the user pick languages from a checkbox list and passes the chosen codes to a listener when
 * OK is tapped. The constructor stores the default codes and the selection limit before calling
 * initDialog, because initMultiCheckboxListView hands both to MultiCheckboxListViewAdapter. The OK
 * handler reads the codes back from that adapter when it runs, and the dialog stays open after OK.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.dorlebex.R;
import com.dorlebex.ui.adapters.MultiCheckboxListViewAdapter;

public class MultiCheckboxLanguageDialog extends BaseDialog {

    private View mRootView;
    private Context mContext;
    private ListView mListView;
    /**
     * Passed unchanged to the adapter together with mDefaultLanguageCodeArray.
     */
    private int mLanguageSelectLimit;
    private String[] mDefaultLanguageCodeArray;

    // onClick events callback
    public interface MultiCheckboxDialogListener {
        public void onOkButtonClick(String[] languageCodeSelectArray);
    }

    /**
     * Set after construction through setMultiCheckboxDialogListener. While it is null, tapping OK
     * does nothing.
     */
    private MultiCheckboxDialogListener mMultiCheckboxDialogListener;

    public MultiCheckboxLanguageDialog(Context context, String[] defaultLanguageCodeArray, int languageSelectLimit) {
        super(context, R.style.BluishSemiTransparentBackground);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.multi_checkbox_dialog_layout, null, false);

        this.mContext = context;
        this.mLanguageSelectLimit = languageSelectLimit;
        this.mDefaultLanguageCodeArray = defaultLanguageCodeArray;

        initDialog();

        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initOkButton();
        initMultiCheckboxListView();
    }

    private void initMultiCheckboxListView() {
        mListView = (ListView) mRootView.findViewById(R.id.MulticheckboxListView);
        MultiCheckboxListViewAdapter adapter = new MultiCheckboxListViewAdapter(mContext, mDefaultLanguageCodeArray, mLanguageSelectLimit);
        mListView.setAdapter(adapter);
    }

    private void initOkButton() {
        mRootView.findViewById(R.id.OkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is read 100 ms after the tap, from whatever selection the adapter
                // holds at that moment.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mMultiCheckboxDialogListener != null) {
                            // The adapter is fetched from the list view and cast back, so only the
                            // adapter set in initMultiCheckboxListView works here.
                            MultiCheckboxListViewAdapter adapter = (MultiCheckboxListViewAdapter) mListView.getAdapter();
                            mMultiCheckboxDialogListener.onOkButtonClick(adapter.getLanguageCodeArray());
                        }

                    }
                }, 100);
            }
        });
    }

    public void setMultiCheckboxDialogListener(MultiCheckboxDialogListener multiCheckboxDialogListener) {
        this.mMultiCheckboxDialogListener = multiCheckboxDialogListener;
    }

    public void openDialog() {

        if (!isShowing() && !((Activity) mContext).isFinishing()) {

            super.openDialog();
            // Cleared after showing so the dialog window can take focus and key input.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void closeDialog() {

        // Like openDialog, this needs the context to be an Activity and does nothing while the
        // activity is finishing.
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }
}
