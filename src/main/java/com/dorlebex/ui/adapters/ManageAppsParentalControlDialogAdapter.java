/*
 * Backs a grid of ApplicationData items with a BaseAdapter. setContent swaps in the list and
 * refreshes the view, and getCount follows that list's size. getView builds or reuses an item view
 * whose child views are cached in a ViewHolder stored as the view's tag, then passes the item's
 * name and icon views to loadNameAndIcon. The listener interface reports an item by its position.
 */
package com.dorlebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;

import java.util.ArrayList;

public class ManageAppsParentalControlDialogAdapter extends BaseAdapter {
  private Context mContext;
  private IOnManageAppItemChangedListener appItemChangedListener;

  /**
   * Starts as an empty list so getCount returns 0 before setContent is called.
   */
  private ArrayList<ApplicationData> mAppsList = new ArrayList<>();

  /**
   * Initialize the context and the item state listener.
   *
   * @param context The context.
   * @param listener an application state changed listener.
   */
  public ManageAppsParentalControlDialogAdapter(Context context,
      IOnManageAppItemChangedListener listener) {
    mContext = context;
    appItemChangedListener = listener;
  }

  /**
   * Set the content of this adapter with an array list of applications data.
   *
   * @param appsList An array list of the launcher content applications data.
   */
  public void setContent(ArrayList<ApplicationData> appsList) {
    // Keeps the caller's list itself rather than a copy, so later changes to it appear on the next
    // refresh; passing null would make getCount throw NullPointerException.
    mAppsList = appsList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mAppsList.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so an id points to a different app whenever the list is
    // reordered or replaced.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View row = convertView;

    final ViewHolder holder;

    if (row == null) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      // Inflating with a null parent means the item root's own layout_ attributes from XML are not
      // applied.
      row =
          inflater.inflate(R.layout.manage_apps_parental_control_dialog_grid_view_item_layout, null);

      holder = new ViewHolder();
      holder.nameTextView = (TextView) row.findViewById(R.id.manage_grid_app_name_text_view);
      holder.iconImageView = (ImageView) row.findViewById(R.id.manage_grid_app_icon_image_view);
      holder.iconRelativeLayout =
          (RelativeLayout) row.findViewById(R.id.manage_grid_app_icon_container);
      holder.logoImageView = (ImageView) row.findViewById(R.id.manage_grid_icon_image_view);
      holder.checkBoxImageView = (CheckBox) row.findViewById(R.id.manage_grid_check_box_image_view);
      holder.listedTextView = (TextView) row.findViewById(R.id.manage_grid_listed_text_view);
      holder.checkBoxRelativeLayout =
          (RelativeLayout) row.findViewById(R.id.manage_grid_check_box_container);
      // Storing the holder in the tag lets recycled views skip all the findViewById lookups below.
      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    // position indexes mAppsList directly and is always below getCount, so the list must not
    // shrink without a refresh.
    loadNameAndIcon(mAppsList.get(position), holder.nameTextView, holder.iconImageView);
    holder.checkBoxImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    return row;
  }

  private void loadNameAndIcon(ApplicationData appData, TextView name, ImageView icon) {
    // TODO: load apps icons / name
  }

  /**
   * Static, so cached holders keep no reference to the adapter.
   */
  private static class ViewHolder {
    TextView nameTextView;
    ImageView iconImageView;
    RelativeLayout iconRelativeLayout;
    ImageView logoImageView;
    TextView listedTextView;
    RelativeLayout checkBoxRelativeLayout;
    CheckBox checkBoxImageView;
  }

  public interface IOnManageAppItemChangedListener {
    /**
     * Receives the position of the grid item whose state changed.
     */
    void onItemStateChanged(int position);
  }
}
