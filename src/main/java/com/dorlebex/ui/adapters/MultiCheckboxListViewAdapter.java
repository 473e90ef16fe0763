/*
 * Shows the languages from a resource name array, paired by index with images from LanguageView,
 * as a list of checkable rows. The constructor builds one LanguageItemData per name and pre-checks
 * the codes passed in. Tapping a row calls updateCheckedState, which toggles the flag but refuses
 * to check more than mLanguageSelectLimit entries, showing an error dialog instead.
 * getLanguageCodeArray turns the checked positions back into codes from LanguageCodeArray, so the
 * name, image and code arrays must all list languages in the same order.
 */
package com.dorlebex.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragmentHelper;
import com.dorlebex.ui.custom_views.LanguageView;
import com.dorlebex.ui.dialogs.BasicMessageDialog;

import java.util.ArrayList;

public class MultiCheckboxListViewAdapter extends BaseAdapter {

  private final String TAG = MultiCheckboxListViewAdapter.class.getSimpleName();
  private int mLanguageSelectLimit;

  private ArrayList<LanguageItemData> mContentArrayList;

  private Context mContext;

  public MultiCheckboxListViewAdapter(Context context, String[] alreadyCheckedLanguageCodes,
                                      int languageSelectLimit) {
    this.mContext = context;
    this.mLanguageSelectLimit = languageSelectLimit;
    mContentArrayList = new ArrayList<>();
    String[] languageNames = mContext.getResources().getStringArray(R.array.LanguagePresentableNameArray);

    int[] languageImages = LanguageView.initLanguageImagesArray();
    // languageImages is read with the same index, so it needs at least as many entries as
    // languageNames, or this throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < languageNames.length; i++) {
      mContentArrayList.add(new LanguageItemData(languageNames[i], languageImages[i]));
    }

    // Runs after the list is filled, because it marks items by their index in it; it does not
    // check mLanguageSelectLimit, so more codes than the limit can start checked, and then further
    // taps can only uncheck.
    setAsCheckedDefaultLanguages(alreadyCheckedLanguageCodes);
  }


  @Override
  public int getCount() {
    return mContentArrayList != null ? mContentArrayList.size() : 0;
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
    ViewHolder holder;
    if (convertView == null) {

      LinearLayout.LayoutParams vLayoutParamsLp =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      // getDimension returns a float and the cast truncates, so a margin of 12.6 px becomes 12 px
      // on each side.
      vLayoutParamsLp.setMargins((int) parent.getContext().getResources()
          .getDimension(R.dimen.LanguageViewMarginSides), 0, (int) parent.getContext().getResources()
          .getDimension(R.dimen.LanguageViewMarginSides), 0);
      vLayoutParamsLp.gravity = Gravity.CENTER;

      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.multi_checkbox_item_layout, parent, false);

      holder = new ViewHolder();

      holder.mLanguageNameTextView = (TextView) convertView.findViewById(R.id.ItemTextView);
      holder.mLanguageCheckbox = (CheckBox) convertView.findViewById(R.id.ItemCheckbox);
      holder.mLanguageView = (LanguageView) convertView.findViewById(R.id.LanguageView);

      // Only the LanguageView receives the centered, side-margin params; the text and checkbox
      // keep their layout values.
      holder.mLanguageView.setLayoutParams(vLayoutParamsLp);

      convertView.setTag(holder);

    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.mLanguageNameTextView.setText(mContentArrayList.get(position).getName());
    holder.mLanguageView
        .setLanguageImageResource(mContentArrayList.get(position).getLanguageImageResource());
    // Set on every bind because a recycled row still carries the previous item's checkbox state.
    holder.mLanguageCheckbox.setChecked(mContentArrayList.get(position).getIsSelected());

    // A new listener is attached on each bind so it captures the row's current position and not
    // the one it was first built for.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateCheckedState(position);
      }
    });

    return convertView;
  }

  private int getNumberOfSelectedLanguages() {
    // Rescans the whole list on every call instead of keeping a running count, so it cannot drift
    // from the item flags.
    int selectedCount = 0;
    for (LanguageItemData languageItemData : mContentArrayList) {
      if (languageItemData.getIsSelected()) {
        selectedCount++;
      }
    }

    AppLogger.printDebbugLog(TAG, "MultiCheckboxListViewAdapter: Checked = " + selectedCount);

    return selectedCount;
  }

  public String[] getLanguageCodeArray() {
    ArrayList<String> languageCodes = new ArrayList<>();
    String[] alleLanguageCodes = mContext.getResources().getStringArray(R.array.LanguageCodeArray);
    for (int i = 0; i < mContentArrayList.size(); i++) {
      if (mContentArrayList.get(i).getIsSelected()) {
        // Index i of the names must match index i of LanguageCodeArray; the result follows list
        // order, not the order of the codes passed in, and is empty when nothing is checked.
        languageCodes.add(alleLanguageCodes[i]);
      }
    }

    return languageCodes.toArray(new String[0]);
  }

  private void setAsCheckedDefaultLanguages(String[] alreadyCheckedLanguageCodes) {
    if (alreadyCheckedLanguageCodes != null) {
      //check selected languages
      for (String languageCode : alreadyCheckedLanguageCodes) {
        int languagePosition =
            CreateKidProfileFragmentHelper.getLanguageCodeIndex(mContext, languageCode);
        // A -1 index is skipped, and a repeated code just sets the same flag again.
        if (languagePosition != -1) {
          mContentArrayList.get(languagePosition).setIsSelected(true);
        }
      }
    }
  }

  public void updateCheckedState(int itemClickPosition) {
    // With a limit of 3 and 3 already checked, tapping an unchecked row logs the event and shows
    // the dialog but leaves every flag unchanged; tapping a checked row always unchecks it.
    if (!mContentArrayList.get(itemClickPosition).getIsSelected()) {
      if (getNumberOfSelectedLanguages() < mLanguageSelectLimit) {
        mContentArrayList.get(itemClickPosition).setIsSelected(true);
      } else {
        // Log error event
        LogEventHelperTypeDialog.sendTooManyLanguagesErrorLog(mContext);

        // Display message
        new BasicMessageDialog(mContext,
            String.format(mContext.getString(R.string.SelectContentLanguageError), mLanguageSelectLimit))
            .openDialog();
      }
    } else {
      mContentArrayList.get(itemClickPosition).setIsSelected(false);
    }
    // Refreshes in every branch so the checkboxes redraw from the item flags.
    this.notifyDataSetChanged();
  }

  /**
   * The selection flag starts false, so a language is checked only by preselection or a tap.
   */
  class LanguageItemData {
    private String mName;

    private boolean mIsSelected;

    private int mLanguageImageResource;

    public LanguageItemData(String inName, int languageImageResource) {
      mName = inName;
      mLanguageImageResource = languageImageResource;
    }

    public int getLanguageImageResource() {
      return mLanguageImageResource;
    }

    public void setLanguageImageResource(int languageImageResource) {
      this.mLanguageImageResource = languageImageResource;
    }

    public String getName() {
      return mName;
    }

    public void setName(String name) {
      mName = name;
    }

    public boolean getIsSelected() {
      return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
      mIsSelected = isSelected;
    }
  }

  private class ViewHolder {
    public CheckBox mLanguageCheckbox;
    public TextView mLanguageNameTextView;
    public LanguageView mLanguageView;
  }


}
