/*
 * Shows a cancellable dialog that lists one kid's apps, each with a checkbox, backed by
 * KidAppsDialogAdapter. The constructor stores the kid id and listeners, then calls
 * setContentView. Its override wires the close controls, titles the dialog with the kid's name,
 * builds a fresh adapter and loads the filtered app list. Because all of this runs from
 * setContentView, the owning fragment can pass in a newly inflated layout to rebuild the whole
 * view. Both close controls ask the IOnDismissRequestListener to dismiss rather than closing the
 * dialog themselves.
 */
package com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.application.app_manager.DorlebexAppResourceManager;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ManageableApplicationData;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.dialogs.BaseDialog;

import java.util.ArrayList;

class ManageAppsParentalDialog extends BaseDialog {

    private Context mContext;
    private View mRootView;
    private ManageAppsParentalFragmentDialog.IOnDismissRequestListener mDismissRequestListener;
    protected ArrayList<AppData> mAllDeviceApps;
    private KidAppsDialogAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private String mKidID;

    protected ManageAppsParentalFragmentDialog.IOnAppsChangeListener mAppsChangeListener;

    public ManageAppsParentalDialog(Context context, String kidId, ManageAppsParentalFragmentDialog.IOnDismissRequestListener dismissRequestListener, ManageAppsParentalFragmentDialog.IOnAppsChangeListener appsChangeListener) {

        super(context, R.style.BlackSemiTransparentBackground);
        // initDialog belongs to BaseDialog and runs before any field here is set.
        initDialog();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // mContext, the dismiss listener and mKidID must be assigned before the setContentView
        // call below, because its override uses them.
        mContext = context;

        mDismissRequestListener = dismissRequestListener;

        mKidID = kidId;

        mAppsChangeListener = appsChangeListener;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.manage_apps_parental_dialog_layout, null, false);
        setContentView(mRootView);

    }

    @Override
    public void openDialog() {
        // The cast requires the dialog to be built with an Activity context. The checks make
        // repeated calls harmless and avoid showing a window for a finishing activity.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {

        // Mirrors openDialog: it only hides a showing dialog whose activity is not finishing.
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // Stored again because the fragment calls this with a new layout on configuration change,
        // and the helpers below look up their views in mRootView.
        mRootView = view;
        initDialogView();

        loadManagedAppsContent();
    }

    private void initDialogView() {

        // Taps on the outer layout close the dialog through the listener, in addition to Dialog's
        // own cancel on an outside touch.
        mRootView.findViewById(R.id.MainDialogLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDismissRequestListener.onRequestDissmis();
            }
        });


        TextView headerTextView = (TextView) mRootView.findViewById(R.id.DialogTitleTextView);
        headerTextView.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));

        // The kid id must match at least one stored kid, since only the first result is read and
        // get(0) on an empty list throws IndexOutOfBoundsException.
        ArrayList<KidData> kidData = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(mKidID);

        // The name is appended to the title text that comes from the layout, so each call needs a
        // freshly inflated view or the name would be added twice.
        headerTextView.setText(headerTextView.getText().toString() + kidData.get(0).getKidName());

        //white x button click listener
        mRootView.findViewById(R.id.WhiteXButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissal waits until the click animation ends, so the animation is seen in
                // full.
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        mDismissRequestListener.onRequestDissmis();
                    }

                    @Override
                    public void onAnimationStart() {

                    }
                });
            }
        });

        initRecyclerView();

    }

    private void initRecyclerView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.ManageAppsRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        // A new adapter is made each time the content view is set, so nothing carries over from
        // the previous layout.
        mAdapter = new KidAppsDialogAdapter(mContext, mKidID);

        mRecyclerView.setAdapter(mAdapter);

    }

    private void loadManagedAppsContent() {

        // Walking backwards keeps indices valid after a removal. For example, [A, videos, B] keeps
        // B at index 2, removes videos at index 1 and keeps A at index 0, leaving [A, B].
        ArrayList<ManageableApplicationData> appsData = AppsEngine.getManageableApplicationData(mKidID);

        if (appsData != null) {
            // Iterate backwards so removals don't skip the following item
            for (int i = appsData.size() - 1; i >= 0; i--) {
                ManageableApplicationData applicationData = appsData.get(i);

                // Without a Context nothing is filtered, since the host package name comes from
                // it.
                if (getContext() != null) {
                    // The painter app is hidden only when it is preloaded and the device has no
                    // launch intent for it.
                    if (applicationData != null && applicationData.mApplicationData != null && applicationData.mApplicationData.getPackageName() != null && applicationData.mApplicationData.getPackageName().equals((DorlebexAppResourceManager.PAINTER)) && DeviceUtils.getLaunchIntentForPackageName(LibApplication.getApplicationInstance(), DorlebexAppResourceManager.PAINTER) == null && applicationData.mApplicationData.getIsPreloaded()) {
                        appsData.remove(i);
                        continue;
                    } else if (applicationData != null && applicationData.mApplicationData != null && applicationData.mApplicationData.getPackageName() != null && applicationData.mApplicationData.getPackageName().equals("com.dorlebex.apps.videos")) {
                        appsData.remove(i);
                        continue;
                    } else if (applicationData != null && applicationData.mApplicationData != null && applicationData.mApplicationData.getPackageName() != null && applicationData.mApplicationData.getPackageName().equals(getContext().getPackageName())) {
                        appsData.remove(i);
                        continue;
                    } else if (applicationData != null && applicationData.mApplicationData != null && applicationData.mApplicationData.getPackageName() != null && applicationData.mApplicationData.getPackageName().equals("com.dorlebex.store")) {
                        appsData.remove(i);
                        continue;
                    }
                }
            }
        }

        // A null list from AppsEngine is passed through, and the adapter then shows no rows.
        mAdapter.setContent(appsData);

    }

}
