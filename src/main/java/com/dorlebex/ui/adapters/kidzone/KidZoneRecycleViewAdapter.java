/*
 * Feeds a RecyclerView grid of ContentItem entries, binding each row's thumbnail (loaded through
 * Fresco), like count, name, like state and a small icon picked from the item's content type.
 * setSpannCount must run before binding, since it derives the column width that sets the thumbnail
 * height and the icon size. Items are prepended, appended, inserted at the top or removed, and
 * after each of these the ID-to-position map used by addItem and removeItem is rebuilt. A tap
 * plays a click animation first and reports the item to the registered listener only when it ends,
 * while one shared flag ignores further taps in between.
 */
package com.dorlebex.ui.adapters.kidzone;

import android.animation.AnimatorSet;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class KidZoneRecycleViewAdapter extends RecyclerView.Adapter<KidZoneRecycleViewAdapter.ViewHolder> {

    private final String TAG = KidZoneRecycleViewAdapter.class.getSimpleName();
    /**
     * The constructor replaces this list with the caller's list instance, so the adapter and the
     * caller share and mutate the same list.
     */
    private ArrayList<ContentItem> mContentArrayList = new ArrayList<>();
    private Context mContext;
    /**
     * Width of one grid column in pixels after margins, set by setSpannCount; the thumbnail height
     * is 80% of it.
     */
    private int mRealScreenWidth;
    private int mScreenWidth;
    /**
     * Side of the square type icon in pixels, a quarter of mRealScreenWidth.
     */
    private int mContentTypeThubmnailSize;
    private int mFilterTypeThubmnailSize;
    private IOnGridItemClickListener mOnGridItemClickListener;
    private int mFirstVisbilePos = 0;
    private int mLastVisiblePos = 0;
    /**
     * Positions whose entrance animation has already played; only a prepend through setContentData
     * empties it, so every position animates again.
     */
    private HashSet<Integer> animationExecutedSet = new HashSet<>();
    /**
     * Shared by all rows: true from an accepted tap until its click animation ends, so at most one
     * tap in the whole grid is handled at a time.
     */
    private boolean mIsAnimationClick = false;
    /**
     * Maps item ID to its index in mContentArrayList; a duplicate ID keeps the index of its last
     * occurrence.
     */
    private HashMap<String, Integer> mFastIDMapping = new HashMap<>();

    public KidZoneRecycleViewAdapter(Context context, ArrayList<ContentItem> contentArrayList) {
        mContentArrayList = contentArrayList;
        mContext = context;
    }

    public void clearContentDataWithNotify() {
        if (mContentArrayList != null) {
            // The size is read before clear() because afterward it would be 0 and the removal
            // range would be empty.
            int dataSize = mContentArrayList.size();
            mContentArrayList.clear();
            notifyItemRangeRemoved(0, dataSize);
            notifyItemRangeChanged(0, dataSize);
        }
    }

    @Override
    public KidZoneRecycleViewAdapter.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {

        // Inflating with a null parent means the layout_ attributes on the item layout's root are
        // not applied by the inflater.
        View parentView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.kid_zone_item_view_layout, null, false);
        KidZoneRecycleViewAdapter.ViewHolder holderView = new KidZoneRecycleViewAdapter.ViewHolder(parentView);
        holderView.feedItemLayoutContainer = (RelativeLayout) parentView
                .findViewById(R.id.Kid_Zone_item_layout_container);
        holderView.mThumbnailImageView = (SimpleDraweeView) parentView
                .findViewById(R.id.KidZoneThumbnailImageView_1);
        holderView.mLikeStatusImageView = (ImageView) parentView
                .findViewById(R.id.KidZoneItemLikeStatusImageView);
        holderView.mNumberOfLikesTextView = (TextView) parentView
                .findViewById(R.id.KidZoneItemLikeNumberTextView);
        holderView.mFeedDescriptionTextView = (TextView) parentView
                .findViewById(R.id.KidZoneItemTextView);
        holderView.mFeedTabLinearLayout = parentView
                .findViewById(R.id.KidZoneItemTabLinearLayout);
        holderView.mContentTypeImageView = (SimpleDraweeView) parentView
                .findViewById(R.id.KidZoneItemContentTypeImageView_1);
        // Fonts are set once per holder at creation, so a recycled holder keeps them without any
        // work per bind.
        holderView.mNumberOfLikesTextView.setTypeface(FontManagerUtil.getFont(mContext,
                FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));

        holderView.mFeedDescriptionTextView.setTypeface(FontManagerUtil.getFont(mContext,
                FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));

        return holderView;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        //set the data in items

        if (viewHolder != null) {
            final ContentItem contentItem = mContentArrayList.get(i);

            // The listener is set again on each bind because it captures this item and position,
            // and a recycled holder would otherwise report the previous item.
            setClickListenerToItem(viewHolder, contentItem, i);
            fixThumbnailSizeAndLoadImage(viewHolder, contentItem, i);
            loadContentTypeThumbnail(viewHolder, contentItem);

            // The animation is tracked by adapter position, not by holder: a recycled holder bound
            // to a new position replays it, while a position seen before does not.
            if (!animationExecutedSet.contains(i)) {

                // The first bind of a holder builds the AnimatorSet through the utility and keeps
                // it on the holder; later binds just restart the stored set.
                if (viewHolder.mItemAnimatorSet == null) {
                    viewHolder.mItemAnimatorSet = AppAnimationUtils.animateViewWithObectAnimator(mContext, viewHolder.mRootView,
                            R.anim.feed_tem_animation, null);
                } else {
                    viewHolder.mItemAnimatorSet.start();
                }

                animationExecutedSet.add(i);
            }

        }
    }

    public void setClickListenerToItem(ViewHolder viewHolder, final ContentItem contentItem, final int position) {

        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A tap that arrives while any click animation is running is dropped, not queued.
                if (!mIsAnimationClick) {
                    mIsAnimationClick = true;
                    AnimationHelper.animateView(view, new ItemClickAnimation(), new ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {
                            //DO NOTHING
                        }

                        @Override
                        public void onAnimationEnd() {
                            // The flag is cleared before the listener runs so that the next tap is
                            // accepted even if the listener throws; if the animation never ends,
                            // every later tap is ignored.
                            mIsAnimationClick = false;
                            if (mOnGridItemClickListener != null) {
                                mOnGridItemClickListener.OnItemClick(contentItem, position);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContentArrayList.size();
    }

    //fix the thumbnil size for grid item
    private void fixThumbnailSizeAndLoadImage(KidZoneRecycleViewAdapter.ViewHolder holder,
                                              ContentItem item, int pos) {

        if (item != null) {

            // Example: a 270px column gives (int) (270 * 0.8f) = 216px of thumbnail height. Only
            // the height is set; the width is left to the layout.
            int duableScreenSize = (int) (mRealScreenWidth * 0.8f);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mThumbnailImageView
                    .getLayoutParams();

            if (lp.height != duableScreenSize) {
                lp.height = duableScreenSize;
            }
            
            // Passing the old controller lets Fresco reuse it for the recycled view, and
            // tap-to-retry lets the user reload a failed image by tapping it.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(item.getThumbURL()))
                    .setTapToRetryEnabled(true)
                    .setOldController(holder.mThumbnailImageView.getController())
                    .build();
            holder.mThumbnailImageView.setController(controller);

            holder.mNumberOfLikesTextView.setText(item.getLikesNumber());
            holder.mFeedDescriptionTextView.setText(item.getItemName());

            // The selected state lets a selector drawable on the like icon show liked or not
            // liked.
            if (item.getIsLiked()) {
                holder.mLikeStatusImageView.setSelected(true);
            } else {
                holder.mLikeStatusImageView.setSelected(false);
            }

        }
    }


    private void loadContentTypeThumbnail(ViewHolder holder, ContentItem item) {

        if (item != null && item.getContentType() != null) {

            RelativeLayout.LayoutParams lpTumbnnailType = (RelativeLayout.LayoutParams) holder.mContentTypeImageView
                    .getLayoutParams();

            // Width and height are always written together, so checking the height alone shows
            // whether the icon already has the current size.
            if (lpTumbnnailType.height != mContentTypeThubmnailSize) {
                lpTumbnnailType.height = mContentTypeThubmnailSize;
                lpTumbnnailType.width = mContentTypeThubmnailSize;

            }

            switch (item.getContentType()) {

                case IMAGE:
                    holder.mContentTypeImageView
                            .setImageURI(Uri.parse("res:///"
                                    + R.drawable.feed_type_pic));
                    break;
                case VIDEO:
                    holder.mContentTypeImageView
                            .setImageURI(Uri.parse("res:///"
                                    + R.drawable.feed_type_video));

                    break;
                case WALLPAPER:
                    holder.mContentTypeImageView
                            .setImageURI(Uri.parse("res:///"
                                    + R.drawable.feed_type_desktop));

                    break;
                case WEB_SITE:
                    holder.mContentTypeImageView
                            .setImageURI(Uri.parse("res:///"
                                    + R.drawable.feed_type_websites));

                    break;
                case APP:
                    // App items choose the icon by how they open; DEFAULT_ACTION reuses the Google
                    // Play icon, and a null open type leaves the icon unchanged.
                    if (item.getHowToOpenType() != null) {

                        switch (item.getHowToOpenType()) {
                            case GOOGLE_PLAY:
                                holder.mContentTypeImageView
                                        .setImageURI(Uri.parse("res:///"
                                                + R.drawable.feed_type_google_play));

                                break;
                            case DORLEBEX_STORE:
                                holder.mContentTypeImageView
                                        .setImageURI(Uri.parse("res:///"
                                                + R.drawable.feed_type_store));

                                break;
                            case DEFAULT_ACTION:
                                holder.mContentTypeImageView
                                        .setImageURI(Uri.parse("res:///"
                                                + R.drawable.feed_type_google_play));

                                break;
                        }
                    }

                    break;
                case GAME:
                    holder.mContentTypeImageView
                            .setImageURI(Uri.parse("res:///"
                                    + R.drawable.feed_type_game));

                    break;
            }
        }

    }

    public void setOnGridITemClickListener(IOnGridItemClickListener onGridItemClickListener) {
        mOnGridItemClickListener = onGridItemClickListener;
    }

    /**
     * The views are filled in by onCreateViewHolder and mRootView by the constructor;
     * mItemAnimatorSet stays null until the first animated bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        //all views holders
        private RelativeLayout feedItemLayoutContainer;
        private SimpleDraweeView mThumbnailImageView;
        private ImageView mLikeStatusImageView;
        private TextView mNumberOfLikesTextView;
        private TextView mFeedDescriptionTextView;
        private View mRootView;
        private View mFeedTabLinearLayout;
        private SimpleDraweeView mContentTypeImageView;
        private AnimatorSet mItemAnimatorSet;

        public ViewHolder(View v) {
            super(v);
            mRootView = v;
        }
    }

    /**
     * Called when a tapped row's click animation ends, with the item and the position it was bound
     * at.
     */
    public interface IOnGridItemClickListener {
        public void OnItemClick(ContentItem item, int pos);
    }


    /**
     * With atStart the items go to the front and every row is rebound; otherwise they are
     * appended. Example: 10 items plus 5 appended gives an inserted range starting at 15 - 5 = 10
     * with a count of 5, then a change notice over all 15. The ID map is rebuilt at the end either
     * way.
     */
    public void setContentData(ArrayList<ContentItem> feedItems, boolean atStart) {
        if (atStart) {
            animationExecutedSet.clear();

            mContentArrayList.addAll(0, feedItems);
            notifyItemRangeInserted(0, feedItems.size());
            notifyItemRangeChanged(0, mContentArrayList.size());
        } else {
            // For an empty list the inserted range is the whole new list, starting at 0.
            if (mContentArrayList.isEmpty()) {
                mContentArrayList.addAll(feedItems);
                notifyItemRangeInserted(0, mContentArrayList.size());
                notifyItemRangeChanged(0, mContentArrayList.size());
            } else {
                //add new data - append in the END of the list
                mContentArrayList.addAll(mContentArrayList.size(), feedItems);
                notifyItemRangeInserted(mContentArrayList.size() - feedItems.size(), feedItems.size());
                notifyItemRangeChanged(0, mContentArrayList.size());

            }
        }
        //remap the ID for FAST FEED item access
        remapFastIDAccessMapping();
    }


    /**
     * Unlike clearContentDataWithNotify, this also empties the ID map, so the next addItem skips
     * its duplicate check until a remap.
     */
    public void clearContentData() {
        int dataSize = mContentArrayList.size();
        mContentArrayList.clear();
        notifyItemRangeRemoved(0, dataSize);
        notifyItemRangeChanged(0, dataSize);
        mFastIDMapping.clear();

    }

    /**
     * A null list counts as empty.
     */
    public boolean isEmpty() {
        if (mContentArrayList != null) {
            return mContentArrayList.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * This function get the screen real size after the spanner
     *
     * @param spanCount
     */
    public void setSpannCount(int spanCount) {
        // Example: screen width 1080px, span 3, 5dp = 15px. Margins are 15 * 2 * 3 = 90, column
        // 1080 / 3 = 360, real width 360 - 90 = 270, type icon 270 * 0.25 = 67px. spanCount must
        // be above zero or the division throws. It must be called before binding, or every size
        // stays 0.
        mScreenWidth = DeviceUtils.getScreenSize(mContext).x;
        int summOfMargins = 0;

        summOfMargins = GeneralUtils.dpTOpx(mContext, 5) * 2 * spanCount;
        mRealScreenWidth = mScreenWidth / spanCount;
        mRealScreenWidth = mRealScreenWidth - summOfMargins;
        mContentTypeThubmnailSize = (int) (mRealScreenWidth * 0.25f);

    }

    public void setCurentViewFrame(int first, int last) {
        mFirstVisbilePos = first;
        mLastVisiblePos = last;
    }

    /**
     * Returns the live list: changing it directly skips both the RecyclerView notices and the ID
     * map rebuild.
     */
    public ArrayList<ContentItem> getData() {
        return mContentArrayList;
    }

    /**
     * Puts the item at the top unless its ID is already mapped. When the map is empty no duplicate
     * check is possible and the item is always added. Every insertion moves later indices by one,
     * so the map is rebuilt afterward.
     */
    public synchronized void addItem(ContentItem item) {
        if (mFastIDMapping.size() > 0) {
            if (!mFastIDMapping.containsKey(item.getItemID())) {
                mContentArrayList.add(0, item);
                notifyItemInserted(0);
                notifyItemChanged(0);
                remapFastIDAccessMapping();
            }
        } else {
            mContentArrayList.add(0, item);
            notifyItemInserted(0);
            notifyItemChanged(0);
            remapFastIDAccessMapping();
        }
    }

    /**
     * Finds the index through the ID map rather than by scanning the list, so the map must match
     * the list; any exception is logged and swallowed, leaving the list unchanged if the removal
     * had not yet happened.
     */
    public synchronized void removeItem(ContentItem item) {
        try {
            if (item != null && !mFastIDMapping.isEmpty() && mFastIDMapping.containsKey(item.getItemID())
                    && !mContentArrayList.isEmpty()) {
                Integer itemPosition = mFastIDMapping.get(item.getItemID());

                if (itemPosition != null && itemPosition >= 0) {
                    // intValue() selects remove(int index); passing the Integer would call
                    // remove(Object) and look for an equal element instead.
                    mContentArrayList.remove(itemPosition.intValue());
                    notifyItemRemoved(itemPosition);
                    notifyItemChanged(itemPosition);

                    remapFastIDAccessMapping();
                }
            }
        } catch (Exception error) {
            AppLogger.printErrorLog(TAG, "Error when trying to remove item: " + error.getMessage());
        }
    }

    /**
     * Rebuilds the whole map in one pass over the list. Example: after prepending to [A, B], the
     * list [C, A, B] maps C to 0, A to 1 and B to 2.
     */
    private synchronized void remapFastIDAccessMapping() {
        mFastIDMapping.clear();
        for (int i = 0; i < mContentArrayList.size(); i++) {
            mFastIDMapping.put(mContentArrayList.get(i).getItemID(), i);
        }
    }

}
