/*
 * Turns a list of ContentItem into pager pages, building a fresh OneContentItemView for each
 * requested position and mapping that position back to a list index. setContent swaps the list,
 * and every page is rebuilt because getItemPosition returns POSITION_NONE. After each setContent,
 * the first page built fires onFirstItemReady once. Clicks report the item and its list index
 * while mIsClickable is set.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pages of the one-item widget: one OneContentItemView per position, tagged with its position.
 * With more than one item the positions run on past the list and fold back onto it, so the
 * pager can keep moving forward.
 */
public class ItemViewPagerAdapter extends PagerAdapter {

    private static final int LOOPS = 1000;

    public interface ViewPagerItemClickListener {
        void onClickEnd(ContentItem clickedItem, int position);
    }

    public interface IOnItemInstaniateFinishListener {
        void onFirstItemReady();
    }

    private final JSONObject mProperties;
    private final int mWidth;
    private final int mHeight;
    private ArrayList<ContentItem> mItems = new ArrayList<>();
    private boolean mIsClickable = true;
    private boolean mIsFirstItemReported = false;
    private ViewPagerItemClickListener mClickListener;
    private IOnItemInstaniateFinishListener mInstantiateFinishListener;

    public ItemViewPagerAdapter(JSONObject properties, int width, int height) {
        mProperties = properties;
        mWidth = width;
        mHeight = height;
    }

    public void setContent(ArrayList<ContentItem> items) {
        // Copies the list so later changes by the caller do not reach the pages; null becomes an
        // empty list.
        mItems = items == null ? new ArrayList<ContentItem>() : new ArrayList<>(items);
        // Rearms the first-page callback for the new content.
        mIsFirstItemReported = false;
        notifyDataSetChanged();
    }

    public void clearContent() {
        setContent(null);
    }

    public ContentItem getContentItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public int getRealCount() {
        return mItems.size();
    }

    public boolean isAdapterEmpty() {
        return mItems.isEmpty();
    }

    public void toggleIsClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }

    public void setViewPagerItemClickListener(ViewPagerItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemInstantiateFinishListener(IOnItemInstaniateFinishListener listener) {
        mInstantiateFinishListener = listener;
    }

    @Override
    public int getCount() {
        // Example: 3 items give 3 * 1000 = 3000 positions, while 1 item gives 1, so a single page
        // does not loop, and an empty list gives 0 pages.
        return mItems.size() > 1 ? mItems.size() * LOOPS : mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The pager asks only for positions under getCount, which is 0 for an empty list, so size
        // is at least 1 here. Example: position 1234 with 3 items shows item 1234 % 3 = 1.
        final int realIndex = position % mItems.size();
        final ContentItem item = mItems.get(realIndex);
        OneContentItemView itemView = new OneContentItemView(mProperties, container.getContext(), mWidth, mHeight);
        itemView.setData(item);
        itemView.applyViewSettingsByContentType(item.getContentType());
        // The tag is the pager position, not the list index, so a view can be matched to the page
        // the pager is on.
        itemView.setTag(position);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsClickable && mClickListener != null) {
                    // Reports the list index rather than the looping pager position. mIsClickable
                    // is read at click time, so toggling it also affects pages already built.
                    mClickListener.onClickEnd(item, realIndex);
                }
            }
        });
        container.addView(itemView);
        // The flag is set before calling out, so a listener that causes more page builds is not
        // told twice.
        if (!mIsFirstItemReported && mInstantiateFinishListener != null) {
            mIsFirstItemReported = true;
            mInstantiateFinishListener.onFirstItemReady();
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on notifyDataSetChanged, so new content rebuilds all pages
        // instead of keeping old views.
        return POSITION_NONE;
    }
}
