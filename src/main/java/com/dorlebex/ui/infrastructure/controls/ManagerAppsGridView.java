/*
 * Shows a grid of managed applications, each cell holding a name, a rounded icon and a checkbox
 * that reflects the app's AppStatus, and turns checkbox clicks into status changes on the same
 * list objects. setContent stores the list and builds a fresh adapter, so it must run before the
 * grid lays out. The adapter reads that shared list on every bind and every click. Icons come from
 * getIcon, which uses bundled artwork for known app types and otherwise loads the installed app's
 * icon, caching those by grid position in soft references the garbage collector may clear.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.DesktopActivity;
import com.dorlebex.ui.ManageAppsActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ManagerAppsGridView extends GridView {

    /**
     * The list that backs the adapter; clicks write status changes straight into its elements, and
     * getManageApplications hands out this same list.
     */
    private ArrayList<ManageAppsActivity.ManageApplicationData> _applicationData;
    private Context _context;
    /**
     * Passed to setHorizontalSpacing, which takes pixels.
     */
    private static final int horizontalSpacing = 6;
    private ManagerAppsAdapter _managerAppsAdapter;
    private Drawable _defaultItemIcon;
    /**
     * Icon cache keyed by grid position, not by package name, so an entry matches its app only
     * while the list order is unchanged; once the collector clears a soft reference, getIcon
     * rebuilds that icon.
     */
    private HashMap<Integer, SoftReference<Drawable>> _manageAppsImagesHashMap = new HashMap<Integer, SoftReference<Drawable>>();
    private IOnManageAppClickListener _onManageAppClickListener;

    public ManagerAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.setLayoutParams(layout);

        this.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * Replacing the adapter makes the grid rebind every cell from the new list; the icon cache is
     * kept, so reused positions are served from it.
     */
    public void setContent(ArrayList<ManageAppsActivity.ManageApplicationData> applicationData) {
        _applicationData = applicationData;
        _managerAppsAdapter = new ManagerAppsAdapter();

        this.setAdapter(_managerAppsAdapter);
    }

    public ArrayList<ManageAppsActivity.ManageApplicationData> getManageApplications() {
        return _applicationData;
    }

    public void setOnManageAppClickListener(IOnManageAppClickListener onManageAppClickListener) {
        _onManageAppClickListener = onManageAppClickListener;
    }

    /**
     * Holds the child views of one inflated cell in its tag, so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        TextView nameTextView;
        ImageView iconImageView;
        RelativeLayout iconRelativeLayout;
        ImageView logoImageView;
        CheckBox checkBoxImageView;
        TextView listedTextView;
        FrameLayout checkBoxRelativeLayout;
    }

    /**
     * Builds the rounded placeholder once and reuses it for every cell whose getIcon result is
     * null.
     */
    public Drawable getDefaultIcon() {
        if (_defaultItemIcon != null) {
            return _defaultItemIcon;
        } else {
            _defaultItemIcon = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.thumb_default));
            return _defaultItemIcon;
        }
    }

    /**
     * If a cached drawable is still alive, it is returned with no lookup. Otherwise DorlebexApps
     * gives the app type: BROWSER, TV, GAMES, MARKET, EMAIL and BACKGROUND get bundled rounded
     * artwork that is never cached, and any other type loads the package's application icon
     * through PackageManager. Only that last path writes the cache, and it stores a reference even
     * for a null icon, so a missing package is looked up again on the next call. May return null.
     */
    public Drawable getIcon(final Context context, final Integer position, String packageName) {
        SoftReference<Drawable> reference = _manageAppsImagesHashMap.get(position);
        Drawable imageDrawable;
        if (reference != null) {
            imageDrawable = reference.get();

            if (imageDrawable != null) {
                Logger.d("marika", "MANAGE    *reference != null**imageDrawable != null***" + position);
            } else {
                Logger.d("marika", "MANAGE    *reference != null**imageDrawable == null***" + position);
                // Reached when the collector has cleared the cached drawable; it is rebuilt the
                // same way as for a position never seen.
                switch (DesktopActivity.DorlebexApps.getAppType(packageName)) {
                    case BROWSER:
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.browser_app_icon));
                        break;
                    case TV:
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.tv_app_icon));
                        break;
                    case GAMES:
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.games_app_icon));
                        break;
                    case MARKET:
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.store_app_icon));
                        break;
                    case EMAIL:
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.email_app_icon));
                        break;
                    case BACKGROUND:
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.background_app_icon));
                        break;
                    default:
                        // A NameNotFoundException for a package that is not installed is swallowed
                        // and leaves the result null, so the cell falls back to the default icon.
                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo info;
                        imageDrawable = null;
                        try {
                            info = pm.getApplicationInfo(packageName, 0);
                            if (info != null) {
                                imageDrawable = pm.getApplicationIcon(packageName);
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }

                        if (imageDrawable != null) {
                            imageDrawable = BitmapUtils.getRoundedImageByDrawable(imageDrawable);
                        } else {
                            imageDrawable = null;
                        }
                        _manageAppsImagesHashMap.put(position, new SoftReference<>(imageDrawable));
                }

            }
        } else {
            // First request for this position.
            Logger.d("marika", "MANAGE    *reference == null**imageDrawable == null***" + position);
            switch (DesktopActivity.DorlebexApps.getAppType(packageName)) {
                case BROWSER:
                    imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.browser_app_icon));
                    break;
                case TV:
                    imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.tv_app_icon));
                    break;
                case GAMES:
                    imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.games_app_icon));
                    break;
                case MARKET:
                    imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.store_app_icon));
                    break;
                case EMAIL:
                    imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.email_app_icon));
                    break;
                case BACKGROUND:
                    imageDrawable = BitmapUtils.getRoundedImageByDrawable(_context.getResources().getDrawable(R.drawable.background_app_icon));
                    break;
                default:
                    PackageManager pm = context.getPackageManager();
                    imageDrawable = null;
                    try {
                        pm.getApplicationInfo(packageName, 0);
                        imageDrawable = pm.getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    if (imageDrawable != null) {
                        imageDrawable = BitmapUtils.getRoundedImageByDrawable(imageDrawable);
                    } else {
                        imageDrawable = null;
                    }
                    _manageAppsImagesHashMap.put(position, new SoftReference<>(imageDrawable));
            }

        }
        return imageDrawable;
    }

    public class ManagerAppsAdapter extends BaseAdapter {

        /**
         * Rows are read straight from the list by position, so no item object is exposed here.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Needs setContent to have set the list before the grid asks for a count.
         */
        public int getCount() {
            return _applicationData.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with a null parent, so the layout_ attributes on the item's root
                // element are not applied.
                v = mInflater.inflate(R.layout.manager_apps_grid_item, null);
                holder = new ViewHolder();

                holder.nameTextView = (TextView) v.findViewById(R.id.manage_grid_app_name_text_view);
                holder.iconImageView = (ImageView) v.findViewById(R.id.manage_grid_app_icon_image_view);
                holder.iconRelativeLayout = (RelativeLayout) v.findViewById(R.id.manage_grid_app_icon_container);
                holder.logoImageView = (ImageView) v.findViewById(R.id.manage_grid_icon_image_view);
                holder.checkBoxImageView = (CheckBox) v.findViewById(R.id.manage_grid_check_box_image_view);
                holder.listedTextView = (TextView) v.findViewById(R.id.manage_grid_listed_text_view);
                holder.checkBoxRelativeLayout = (FrameLayout) v.findViewById(R.id.manage_grid_check_box_container);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.nameTextView.setText((_applicationData.get(position)).getName(_context));

            // Falls back to the shared placeholder when getIcon returns null.
            Drawable icon = getIcon(_context, position, (_applicationData.get(position)).getPackageName());
            if (icon != null) {
                holder.iconImageView.setBackgroundDrawable(icon);
            } else {
                holder.iconImageView.setBackgroundDrawable(getDefaultIcon());
            }

            // ALLOWED shows a checked box, the logo and listed_on. DISALLOWED shows an unchecked
            // box, no logo and not_listed. APPROVED is checked but not_listed with no logo.
            // BLOCKED is unchecked but still listed_on with the logo. Any other status leaves
            // whatever a recycled cell showed before.
            switch (_applicationData.get(position).getAppStatus()) {
                case ALLOWED:
                    holder.checkBoxImageView.setChecked(true);
                    holder.logoImageView.setVisibility(View.VISIBLE);
                    holder.listedTextView.setText(R.string.listed_on);
                    break;
                case DISALLOWED:
                    holder.checkBoxImageView.setChecked(false);
                    holder.logoImageView.setVisibility(View.INVISIBLE);
                    holder.listedTextView.setText(R.string.not_listed);
                    break;
                case APPROVED:
                    holder.checkBoxImageView.setChecked(true);
                    holder.logoImageView.setVisibility(View.INVISIBLE);
                    holder.listedTextView.setText(R.string.not_listed);
                    break;
                case BLOCKED:
                    holder.checkBoxImageView.setChecked(false);
                    holder.logoImageView.setVisibility(View.VISIBLE);
                    holder.listedTextView.setText(R.string.listed_on);
                    break;
                default:
                    break;
            }

            // A new listener is attached on every bind, so the captured position always matches
            // the row this cell now shows.
            holder.checkBoxImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) v;
                        // isChecked already holds the toggled state, so false means the user just
                        // cleared the box: ALLOWED becomes BLOCKED and APPROVED becomes
                        // DISALLOWED, while states that are already unchecked stay as they are.
                        if (!checkBox.isChecked()) {//uncheck checkbox
                            switch (_applicationData.get(position).getAppStatus()) {
                                case ALLOWED:
                                    _applicationData.get(position).setStatus(AppStatus.BLOCKED);
                                    break;
                                case APPROVED:
                                    _applicationData.get(position).setStatus(AppStatus.DISALLOWED);
                                    break;
                                case DISALLOWED:
                                case BLOCKED:
                                    break;
                            }
                        } else {
                            // The box was just ticked: DISALLOWED tells the click listener the
                            // package name and becomes APPROVED, and BLOCKED becomes ALLOWED;
                            // ALLOWED and APPROVED do not change. Example: a BLOCKED app that gets
                            // ticked turns ALLOWED, and on its next bind the cell shows the logo
                            // and listed_on.
                            switch (_applicationData.get(position).getAppStatus()) {
                                case ALLOWED:
                                    break;
                                case DISALLOWED:
                                    // The listener runs before the status changes, so it still
                                    // sees DISALLOWED if it reads the element.
                                    _onManageAppClickListener.onItemClick(_applicationData.get(position).getPackageName());
                                    _applicationData.get(position).setStatus(AppStatus.APPROVED);
                                    break;
                                case APPROVED:
                                    break;
                                case BLOCKED:
                                    _applicationData.get(position).setStatus(AppStatus.ALLOWED);
                                    break;
                            }

                        }
                        // Runs after every checkbox click, even when the status did not change;
                        // the logo and listed text are not touched here and update only when the
                        // cell is bound again.
                        _applicationData.get(position).resetApplicationIndex();

                    }
                }
            });

            return v;
        }
    }
}
