/*
 * Lets the user pick a language from a list and reports the chosen language code to an optional
 * listener. The list is built from two string array resources and an image array, matched by
 * index. The constructor inflates the layout and wires the list and the X button before setting
 * the content. The adapter reads mContext, so the context has to be stored before initDialog runs.
 * The dialog is cancelable, and choosing a language does not close it. Opening removes the dim
 * behind the window. Open and close are skipped while the Activity the context must be is
 * finishing.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.LanguageData;
import com.dorlebex.ui.custom_views.LanguageView;

import java.util.ArrayList;

public class UserLanguageDialog extends BaseDialog {
        private Context mContext;
        private View mRootView;
        private ListView mListView;
        private UserLanguageDialogListener mUserLanguageDialogListener;

        public UserLanguageDialog(Context context) {
                super(context, R.style.BluishSemiTransparentBackground);

                // The back key dismisses this dialog, unlike the update prompt.
                setCancelable(true);

                requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mRootView = inflater.inflate(R.layout.user_language_dialog_layout, null, false);
                // This must come before initDialog: the adapter's constructor, reached through
                // initListView, reads string arrays through mContext.
                mContext = context;

                initDialog();

                setContentView(mRootView);
        }

        @Override
        protected void initDialog() {
                super.initDialog();
                initListView();
                initXButton();
        }

        private void initXButton() {
                ImageView exitDialogButton = (ImageView) mRootView.findViewById(R.id.WhiteXButton);

                exitDialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                                // The close waits until the click animation ends, so the tap
                                // feedback plays before the dialog disappears.
                                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                                        @Override
                                        public void onAnimationStart() {

                                        }

                                        @Override
                                        public void onAnimationEnd() {
                                                closeDialog();
                                        }
                                });
                        }
                });
        }

        private void initListView() {
                mListView = (ListView) mRootView.findViewById(R.id.MulticheckboxListView);
                UserLanguageAdapter adapter = new UserLanguageAdapter();
                mListView.setAdapter(adapter);
        }

        /**
         * The listener is read only when a delayed click fires. Setting it after construction, or
         * even after opening, still takes effect.
         */
        public void setUserLanguageDialogListener(UserLanguageDialogListener userLanguageDialogListener) {
                mUserLanguageDialogListener = userLanguageDialogListener;
        }

        @Override
        public void openDialog() {
                if ((isShowing() == false) && (((Activity) mContext).isFinishing() == false)) {
                        super.openDialog();
                        // The flag is cleared after the base open, so the window behind is not
                        // dimmed while this dialog is up.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
        }

        @Override
        public void closeDialog() {
                if ((isShowing() == true) && (((Activity) mContext).isFinishing() == false)) {
                        super.closeDialog();
                }
        }


        /**
         * This is an inner, non-static class so it can reach mContext and the dialog's listener.
         */
        class UserLanguageAdapter extends BaseAdapter {
                private ArrayList<LanguageData> mContentArrayList;


                public UserLanguageAdapter() {
                        mContentArrayList = new ArrayList<LanguageData>();

                        // The three arrays are matched by index. Index i of the code array belongs
                        // with index i of the name and image arrays.
                        String[] languageCodeArray = mContext.getResources().getStringArray(R.array.LanguageCodeArray);
                        String[] languagePresentableNameArray = mContext.getResources().getStringArray(R.array.LanguagePresentableNameArray);
                        int[] languageImageResourceArray = LanguageView.initLanguageImagesArray();


                        // The loop is bounded by the name array. With 4 names, the code and image
                        // arrays each need at least 4 entries, or an
                        // ArrayIndexOutOfBoundsException is thrown.
                        for (int i = 0; i < languagePresentableNameArray.length; i++) {
                                LanguageData languageData = new LanguageData();
                                languageData.setLanguageCode(languageCodeArray[i]);
                                languageData.setName(languagePresentableNameArray[i]);
                                languageData.setLanguageImageResource(languageImageResourceArray[i]);

                                mContentArrayList.add(languageData);
                        }
                }

                @Override
                public int getCount() {
                        // mContentArrayList is created in the constructor, so with empty resources
                        // this returns 0 and the list shows no rows.
                        return (mContentArrayList != null) ? mContentArrayList.size() : 0;
                }

                @Override
                public Object getItem(int position) {
                        return null;
                }

                @Override
                public long getItemId(int position) {
                        return 0;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        ViewHolder currentHolder;
                        final View convertedView;

                        if (convertView == null) {
                                // The margins and centring are built only for freshly inflated
                                // rows. Recycled rows keep the params set when they were created.
                                LinearLayout.LayoutParams languageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                languageViewParams.setMargins((int) parent.getContext().getResources().getDimension(R.dimen.LanguageViewMarginSides), 0, (int) parent.getContext().getResources().getDimension(R.dimen.LanguageViewMarginSides), 0);
                                languageViewParams.gravity = Gravity.CENTER;


                                // Inflating against the parent without attaching gives the row
                                // layout params from the list.
                                convertedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_language_item_layout, parent, false);

                                currentHolder = new ViewHolder();

                                currentHolder.mLanguageNameTextView = (TextView) convertedView.findViewById(R.id.ItemTextView);
                                currentHolder.mLanguageView = (LanguageView) convertedView.findViewById(R.id.LanguageView);
                                currentHolder.mLanguageView.setLayoutParams(languageViewParams);

                                // The holder is stored as the tag so recycled rows skip the view
                                // lookups.
                                convertedView.setTag(currentHolder);
                        } else {
                                convertedView = convertView;
                                currentHolder = (ViewHolder) convertedView.getTag();
                        }

                        // Text and image are rebound on every call, because a recycled row may
                        // have shown another position.
                        currentHolder.mLanguageNameTextView.setText(mContentArrayList.get(position).getName());
                        currentHolder.mLanguageView.setLanguageImageResource(mContentArrayList.get(position).getLanguageImageResource());

                        // A new listener is set on every bind, replacing the old one. A recycled
                        // row therefore reports its current position rather than the one it first
                        // showed.
                        convertedView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                        // The code is reported 100 ms after the tap. The listener
                                        // is checked when the runnable runs, not at tap time.
                                        v.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                        if (mUserLanguageDialogListener != null) {
                                                                String code = mContentArrayList.get(position).getLanguageCode();
                                                                mUserLanguageDialogListener.onLanguageSelected(code);
                                                        }
                                                }
                                        }, 100);
                                }
                        });

                        return convertedView;
                }


                private class ViewHolder {
                        public TextView mLanguageNameTextView;
                        public LanguageView mLanguageView;
                }
        }



        /***
         *
         *
         *
         * interfaces
         *
         *
         *
         ***/
        public interface UserLanguageDialogListener {
                /**
                 * languageCode is the entry of the code array at the tapped row's index.
                 */
                void onLanguageSelected(String languageCode);
        }
}
