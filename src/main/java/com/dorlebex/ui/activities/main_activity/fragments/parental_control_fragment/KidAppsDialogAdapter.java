/*
 * Feeds a RecyclerView with one kid's manageable apps, one row per ManageableApplicationData, each
 * row showing a name, an icon, an approval badge and a checkbox. The owner hands over the list
 * through setContent. On each bind, onBindViewHolder sizes the row from the screen, fills in the
 * name and icon, and sets the badge and checkbox from the item's flags. Tapping a checkbox flips
 * the item's mIsChecked in that same list and copies it into the ApplicationData. It then logs the
 * change, writes that one app to the kid apps table under mKidID and tells the safe environment
 * helper that the session changed.
 */
package com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ManageableApplicationData;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.ArrayList;

public class KidAppsDialogAdapter extends RecyclerView.Adapter<KidAppsDialogAdapter.ViewHolder> {

    private final String TAG = KidAppsDialogAdapter.class.getSimpleName();

    /**
     * The kid whose apps-table rows are written when a checkbox is toggled; it is fixed at
     * construction.
     */
    private String mKidID;

    private Context mContext;

    /**
     * setContent stores the caller's list itself, not a copy, so checkbox toggles change the
     * caller's items too. It may be null, which getItemCount counts as zero rows.
     */
    private ArrayList<ManageableApplicationData> mContent = new ArrayList<>();

    private LobbyGridViewAdapterListener mLobbyGridViewAdapterListener;

    /**
     * mDeviceAppIconSize is written by fixItemSize only for packages outside the com.dorlebex
     * prefix; mDeviceAppIconStroke is set once in the constructor.
     */
    private int mDeviceAppIconSize, mDeviceAppIconStroke;

    public interface LobbyGridViewAdapterListener {
        void onAppClick(ApplicationData applicationData);
    }

    public KidAppsDialogAdapter(Context context, String kidId) {
        this.mContext = context;
        this.mKidID = kidId;
        // getDimension returns pixels as a float and the cast truncates, so 3.75 px becomes 3.
        mDeviceAppIconStroke = (int) mContext.getResources().getDimension(R.dimen.DesktopGridViewItemStrokeSize);
    }

    @Override
    public int getItemCount() {
        return mContent != null ? mContent.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflating against the parent without attaching gives the root RecyclerView.LayoutParams,
        // which fixItemSize casts to and edits on every bind.
        View grid_item_layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kidapps_gridview_item_layout, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(grid_item_layout);

        // Tagging the root with its holder lets code that holds only the view get back to the
        // holder.
        viewHolder.mRootView.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // If the item or its ApplicationData is null, nothing is bound, and the holder keeps
        // whatever an earlier bind set.
        final ManageableApplicationData data = mContent.get(position);

        if (data != null) {

            ApplicationData appData = data.mApplicationData;

            if (appData != null) {

                appData.printData();

                fixItemSize(holder, appData);

                setAppName(holder, appData);

                loadAppIcon(holder, appData);

                setIsApprovedByDorlebex(holder, data);

                setIsChecked(holder, data);

                //Checkbox
                holder.mCheckImageView.setTag(position);
                // The position is kept in the view's tag and read back at tap time, so a recycled
                // holder acts on the position from its latest bind. Each bind sets a new listener,
                // which replaces the previous one.
                holder.mCheckImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps that arrive after the content was emptied or set to null do
                        // nothing.
                        if (mContent != null && !mContent.isEmpty()) {
                            ImageView requiredImageView = (ImageView) v;

                            ManageableApplicationData applicationData = mContent.get((Integer) requiredImageView.getTag());

                            // The flag is toggled on the shared item, so a later rebind of this
                            // row shows the new state. For example, an unchecked app becomes
                            // checked, is logged as Added and is saved as allowed by the parent.
                            applicationData.mIsChecked = !applicationData.mIsChecked;
                            ArrayList<ApplicationData> allAppsArray = new ArrayList<>();
                            allAppsArray.add(applicationData.mApplicationData);

                            applicationData.mApplicationData.setIsAllowedByParent(applicationData.mIsChecked);

                            if (applicationData.mIsChecked == false) {
                                LogEventHelperTypeClick.sendKidDesktopAppsChangedLog(mContext, "Removed", applicationData.mApplicationData.getName());

                            } else {
                                LogEventHelperTypeClick.sendKidDesktopAppsChangedLog(mContext, "Added", applicationData.mApplicationData.getName());

                            }

                            // Only the toggled app is written, wrapped in a one-item list because
                            // insertApps takes a list.
                            DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().insertApps(mKidID, allAppsArray, false);

                            // Only the checkbox image is refreshed here; the badge is redrawn by
                            // setIsApprovedByDorlebex on the row's next bind.
                            if (applicationData.mIsChecked) {
                                requiredImageView.setImageResource(R.drawable.check_box_show);
                            } else {
                                requiredImageView.setImageResource(R.drawable.check_box_hide);
                            }

                            DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().notifySafeEnvironmentSessionHaveBeenChanged();

                        }
                    }
                });


            }
        }

    }


    /**
     * Swaps in a new list and redraws every row; a null list is accepted and shows no rows.
     */
    public void setContent(ArrayList<ManageableApplicationData> content) {
        mContent = content;
        notifyDataSetChanged();
    }


    /**
     * An inner class, not a static one, because it reads the adapter's mContext to set the name
     * font once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mRootView;
        private SimpleDraweeView mAppIcon;
        private TextView mAppName;
        private ImageView mApprovedByIcon;
        private LinearLayout mApprovedByDorlebexContainerLinearLayout;
        private ImageView mCheckImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            mRootView = itemView;

            mAppIcon = (SimpleDraweeView) mRootView.findViewById(R.id.AppIconImageView);

            mCheckImageView = (ImageView) mRootView.findViewById(R.id.CheckBoxImageView);

            mApprovedByIcon = (ImageView) mRootView.findViewById(R.id.manage_grid_icon_image_view);

            mAppName = (TextView) mRootView.findViewById(R.id.AppNameTextView);

            mApprovedByDorlebexContainerLinearLayout = (LinearLayout) mRootView.findViewById(R.id.ApprovedByDorlebexContainerLinearLayout);

            mAppName.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));

        }

    }


    /**
     * Built-in package names map to localized string resources, while any other package, or a null
     * package name, shows getName(). Nothing is set if either argument is null.
     */
    private void setAppName(KidAppsDialogAdapter.ViewHolder mRootView, ApplicationData applicationData) {

        if (applicationData != null && mRootView != null) {

            if (applicationData.getPackageName() != null) {

                if (applicationData.getPackageName().equals("com.dorlebex.store")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.StoreAppName));

                } else if (applicationData.getPackageName().equals("com.dorlebex.apps.videos")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.VideosAppName));

                } else if (applicationData.getPackageName().equals("com.dorlebex.apps.online_games")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.GamesAppName));

                } else if (applicationData.getPackageName().equals("com.dorlebex.apps.browser")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.BrowserAppName));

                } else if (applicationData.getPackageName().equals("com.dorlebex.apps.wallpapers")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.WallpapersAppName));

                } else if (applicationData.getPackageName().equals("com.dorlebex.apps.camera")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.CameraAppName));

                } else if (applicationData.getPackageName().equals("com.dorlebex.apps.gallery")) {
                    mRootView.mAppName.setText(mContext.getString(R.string.GalleryAppName));

                } else {
                    mRootView.mAppName.setText(applicationData.getName());

                }
            } else {
                mRootView.mAppName.setText(applicationData.getName());

            }
        }
    }

    /**
     * Dorlebex approval takes precedence over the parent's check. INVISIBLE, not GONE, keeps the
     * badge space so rows stay aligned.
     */
    private void setIsApprovedByDorlebex(KidAppsDialogAdapter.ViewHolder mRootView, ManageableApplicationData applicationData) {
        if (applicationData.mIsApprovedByDorlebex) {
            mRootView.mApprovedByIcon.setImageResource(R.drawable.apps_management_dorlebex_icon);
            mRootView.mApprovedByDorlebexContainerLinearLayout.setVisibility(View.VISIBLE);
        } else if (applicationData.mIsChecked) {
            mRootView.mApprovedByDorlebexContainerLinearLayout.setVisibility(View.VISIBLE);
            mRootView.mApprovedByIcon.setImageResource(R.drawable.apps_management_parent_icon);
        } else {
            mRootView.mApprovedByDorlebexContainerLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setIsChecked(KidAppsDialogAdapter.ViewHolder mRootView, ManageableApplicationData applicationData) {
        if (applicationData.mIsChecked) {
            mRootView.mCheckImageView.setImageResource(R.drawable.check_box_show);
        } else {
            mRootView.mCheckImageView.setImageResource(R.drawable.check_box_hide);

        }
    }

    private void loadAppIcon(ViewHolder mRootView, ApplicationData applicationData) {

        // Preloaded apps carry their icon as an identifier, which is turned into a Uri for the
        // Fresco view to load. Installed apps have their icon read from their own package
        // resources.
        if (applicationData.getIsPreloaded()) {

            Uri imageUri = GeneralUtils.prepareCorrectUri(applicationData.getIconIdentifier());
            if (mRootView.mAppIcon != null) {
                mRootView.mAppIcon.setImageURI(imageUri);
            }

        } else {
            try {

                PackageManager pm = mRootView.mRootView.getContext().getPackageManager();
                // Throws PackageManager.NameNotFoundException when the package is not installed,
                // which the outer catch absorbs.
                ApplicationInfo appInfo = pm.getApplicationInfo(applicationData.getPackageName(), PackageManager.GET_META_DATA);

                Resources resources = mRootView.mRootView.getContext().getPackageManager().getResourcesForApplication(applicationData.getPackageName());
                if (resources != null) {
                    // An icon id of 0 means the package declares no icon.
                    if (appInfo.icon != 0) {
                        try {

                            // 640 is DisplayMetrics.DENSITY_XXXHIGH, so the sharpest available
                            // variant is requested and drawn into the view's bounds set by
                            // fixItemSize.
                            Drawable iconDrawable = resources.getDrawableForDensity(appInfo.icon, 640);

                            mRootView.mAppIcon.setImageDrawable(iconDrawable);

                        } catch (Resources.NotFoundException e) {
                            // icon stays unset
                        }
                    }
                }

            } catch (final Exception e) {
                // icon stays unset
            }
        }


    }

    public void setLobbyGridViewAdapterListener(LobbyGridViewAdapterListener lobbyGridViewAdapterListener) {
        this.mLobbyGridViewAdapterListener = lobbyGridViewAdapterListener;
    }


    private void fixItemSize(KidAppsDialogAdapter.ViewHolder viewholder, ApplicationData applicationData) {


        // One fifth of the smaller screen dimension, so rows keep one height in portrait and
        // landscape. With a 720 px short side a row is 144 px, giving a 115 px icon (115.2
        // truncated) for com.dorlebex packages and 108 px for others.
        int rowHeight = Math.min(DeviceUtils.getScreenSize(mContext, true), DeviceUtils.getScreenSize(mContext, false)) / 5;

        // The cast relies on the root having been inflated against the RecyclerView in
        // onCreateViewHolder.
        RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) viewholder.mRootView.getLayoutParams();
        layoutParams2.height = rowHeight;
        viewholder.mRootView.setLayoutParams(layoutParams2);

        float ratio;
        // Packages starting with com.dorlebex get an icon 80% of the row height, all others 75%. With
        // a 216 px row that is 172 px vs 162 px.
        if (applicationData != null && applicationData.getPackageName() != null && applicationData.getPackageName().startsWith("com.dorlebex")) {
            ratio = 0.8f;
        } else {
            ratio = 0.75f;
            mDeviceAppIconSize = (int) (rowHeight * ratio);
        }
        int calcIconSize = (int) (rowHeight * ratio);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewholder.mAppIcon.getLayoutParams();
        layoutParams3.height = calcIconSize;
        layoutParams3.width = calcIconSize;
        viewholder.mAppIcon.setLayoutParams(layoutParams3);

    }
}
