/*
 * Fills a horizontal RecyclerView with one card per KidData, each card 35% of the screen width and
 * as tall as the parent. Binding writes the name in bold and loads the avatar from the item's URL,
 * or picks a default drawable by gender when the URL is null. Tapping a card plays
 * ItemClickAnimation, and only when that animation ends is the optional AdapterListener told which
 * kid was chosen. setContent replaces the whole list and redraws everything.
 */
package com.dorlebex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;

import java.util.ArrayList;
import java.util.Random;

public class SelectKidRecycleViewAdapter extends RecyclerView.Adapter<SelectKidRecycleViewAdapter.ViewHolder> {

  private final String TAG = SelectKidRecycleViewAdapter.class.getSimpleName();

  private Context mContext;
  private ArrayList<KidData> mContentArrayList;

  private AdapterListener mAdapterListener;

  public SelectKidRecycleViewAdapter(Context context) {
    this.mContext = context;
    mContentArrayList = new ArrayList<KidData>();
  }

  public void setContent(ArrayList<KidData> kidDataArrayList) {
    // Keeps the caller's list itself; a null list is tolerated because getItemCount then reports
    // 0.
    mContentArrayList = kidDataArrayList;
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    int screenWidth = DeviceUtils.getScreenSize(mContext, true);

    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.select_kid_item_layout, parent, false);
    // Width is 35% of DeviceUtils.getScreenSize, so a value of 1080 gives (int)(1080 * .35) = 378
    // px per item.
    itemView.setLayoutParams(new RecyclerView.LayoutParams((int) (screenWidth * .35), ViewGroup.LayoutParams.MATCH_PARENT));

    Random rnd = new Random();
    int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    // Final so the click listener reports this binding's item; rebinding the holder installs a new
    // listener for its new item.
    final KidData kidData = mContentArrayList.get(position);
    fixFontAndText(holder, kidData);

    setThumb(kidData, holder.mAvatarImageView);

    holder.mRootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
          @Override
          public void onAnimationStart() {

          }

          @Override
          public void onAnimationEnd() {
            // The listener is read when the animation ends, so one set or cleared during the
            // animation is the one that takes effect.
            if (mAdapterListener != null) {
              mAdapterListener.onKidSelected(kidData);
            }
          }
        });
      }
    });


  }

  @Override
  public int getItemCount() {
    return mContentArrayList != null ? mContentArrayList.size() : 0;
  }

  // Fixes all fonts (Typeface) and adds the text for each item.
  private void fixFontAndText(ViewHolder holder, KidData kidData) {
    // The bold font is fetched again on each bind rather than cached in the holder.
    Typeface KidNameTextViewType = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
    holder.mKidNameTextView.setTypeface(KidNameTextViewType);

    holder.mKidNameTextView.setText(kidData.getKidName());
  }

  private void setThumb(KidData item, SimpleDraweeView imageView) {
    if (item.getKidAvatarURL() != null){
      imageView.setImageURI(Uri.parse(item.getKidAvatarURL()));
    }else  {
      // Any gender other than BOY, including a null one, falls back to the girl avatar.
      int resId = item.getKidGender() == KidData.KID_GENDER.BOY ? R.drawable.boy_avatar_1 : R.drawable.girl_avatar_1;
      imageView.setImageResource(resId);
    }
  }

  // Thumb Item Holder
  public class ViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;

    private SimpleDraweeView mAvatarImageView;
    private TextView mKidNameTextView;


    public ViewHolder(View rootView) {
      super(rootView);
      this.mRootView = rootView;
      this.mAvatarImageView = (SimpleDraweeView) mRootView.findViewById(R.id.AvatarImageView);
      this.mKidNameTextView = (TextView) mRootView.findViewById(R.id.KidNameTextView);

    }

  }

  /**
   * May be called at any time; with no listener set, taps still animate but report nothing.
   */
  public void setAdapterListener(AdapterListener listener) {
    this.mAdapterListener = listener;
  }

  public interface AdapterListener {
    public void onKidSelected(KidData kidData);
  }




}
