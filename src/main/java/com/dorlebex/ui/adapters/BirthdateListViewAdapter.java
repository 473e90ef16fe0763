/*
 * Feeds a list with what looks like an endless, repeating copy of a fixed string array, so one
 * value can be picked by scrolling. getCount reports Integer.MAX_VALUE and every position is
 * folded back into the array by modulo, which lets the list start at MIDDLE and scroll both ways.
 * The caller marks the chosen entry with setSelectedIndex; getView then draws that entry selected
 * and bold and the rest in medium weight, and getCurrentItemData returns the selected string.
 */
package com.dorlebex.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.FontManagerUtil;

public class BirthdateListViewAdapter extends BaseAdapter {

  public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
  /**
   * A raw position near the middle of the huge range that maps to index 0: with 12 entries,
   * HALF_MAX_VALUE is 1073741823, which leaves remainder 3, so MIDDLE is 1073741820 and 1073741820
   * % 12 is 0.
   */
  public final int MIDDLE;
  private final String TAG = BirthdateListViewAdapter.class.getSimpleName();
  private Context mContext;
  private String[] mContentArray;
  private int mSelectedIndex;

  public BirthdateListViewAdapter(Context context, String[] contentArray) {
    this.mContext = context;
    this.mContentArray = contentArray;
    // contentArray must not be empty, because a length of 0 makes this modulo throw
    // ArithmeticException.
    MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % mContentArray.length;
  }

  @Override
  public Object getItem(int position) {
    return mContentArray[position % mContentArray.length];
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public int getCount() {
    return Integer.MAX_VALUE;
  }

  @Override
  public View getView(int p, View convertView, ViewGroup parent) {

    // Folds the raw list position into an array index, so position 25 in a 12-entry array shows
    // entry 1.
    final int position = p % mContentArray.length;

    ViewHolder holder;

    // If the view has not been inflated we'll do it

    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.listview_birthdate_item, parent, false);

      // And assign the ViewHolder to the view
      // so we don't have to call findViewById
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.mItemTextView.setText(mContentArray[position]);
    // Style is recomputed on every bind, so recycled views never keep a stale selected state or
    // font.
    holder.mItemTextView.setSelected(mSelectedIndex == position);

    Typeface textViewFontType = FontManagerUtil.getFont(mContext,
        mSelectedIndex == position ? FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()
            : FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());
    holder.mItemTextView.setTypeface(textViewFontType);

    return convertView;
  }

  public void setSelectedIndex(int index) {
    // Accepts raw list positions as well as array indexes, since both reduce to the same entry.
    mSelectedIndex = index % mContentArray.length;
  }

  public String getCurrentItemData() {
    // Until setSelectedIndex is called, the index is 0, so the first entry is returned.
    return mContentArray[mSelectedIndex];
  }

  private class ViewHolder {
    private TextView mItemTextView;
    private View mRootView;

    public ViewHolder(View rootView) {
      this.mRootView = rootView;
      this.mItemTextView = (TextView) mRootView.findViewById(R.id.ListViewBirthdateItemTextView);
      mItemTextView
          .setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));
    }
  }


}
