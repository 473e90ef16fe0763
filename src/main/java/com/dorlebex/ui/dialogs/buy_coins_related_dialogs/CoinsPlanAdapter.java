/*
 * Feeds a RecyclerView with purchase plan items, each shown with one of two layouts chosen by the
 * item's layout type: coin offers, which also show new and old coin amounts, and pro offers.
 * Binding first sizes each row to the parent width minus margins, then fills in the banner, the
 * split price, the optional old price, the optional description and the currency. Each row's buy
 * button carries its view holder as its tag, so clicks go through the adapter to the registered
 * listener with the item and its current position. setContent replaces the list and triggers a
 * full rebind.
 */
package com.dorlebex.ui.dialogs.buy_coins_related_dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlanItem;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A recycler view adapter
 * class used to show the coin plan values available
 */

public class CoinsPlanAdapter extends RecyclerView.Adapter<CoinsPlanAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Read in the constructor to load the dimension resources.
     */
    private Context mContext;

    /**
     * Starts empty. setContent stores the caller's list by reference and may set it to null, which
     * getItemCount counts as zero rows.
     */
    private ArrayList<PurchasePlanItem> mContentArrayList;
    private final String TAG = CoinsPlanAdapter.class.getSimpleName();

    private int mColumnsNumber;
    private int mContainerSpacing;
    /**
     * Pixel margin set on the left, right and top of every row, and on the bottom of the last row
     * only.
     */
    private int mContainerMargin;

    /**
     * Parent from the latest onCreateViewHolder call; fixItemSize reads its width at bind time.
     */
    private ViewGroup mParent;

    /**
     * Must match the values that PurchasePlanItem.getLayoutType returns. onCreateViewHolder gives
     * any value other than 0 the pro layout, and onBindViewHolder fills coin amounts only for 0.
     */
    private final int ITEM_TYPE_COINS_OFFER = 0;
    private final int ITEM_TYPE_PRO_OFFER = 1;

    private CoinsPlanAdapterListener mCoinsPlanAdapterListener;

    public CoinsPlanAdapter(final Context context){

        mContext = context;
        mContentArrayList = new ArrayList<>();
        // getDimension returns a float that this cast truncates, while the margin uses
        // getDimensionPixelSize, which rounds to whole pixels.
        mContainerSpacing = (int) mContext.getResources().getDimension(R.dimen.BuyCoinsDialogSpacing);
        mContainerMargin = mContext.getResources().getDimensionPixelSize(R.dimen.DorlebexBuyCoinsDialogOfferItemMargin);
    }

    /**
     * Set content list
     * @param contentArrayList a parsed array list
     */
    public void setContent(ArrayList<PurchasePlanItem> contentArrayList){
        mContentArrayList = contentArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mContentArrayList != null) ? mContentArrayList.size() : 0;
    }

    @Override
    public CoinsPlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int ViewType) {

        // The parent is the RecyclerView itself, so each new holder overwrites this field with the
        // same view.
        mParent = parent;

        CoinsPlanAdapter.ViewHolder viewHolder;

        // Any type other than ITEM_TYPE_COINS_OFFER falls through to the pro layout.
        if (ViewType == ITEM_TYPE_COINS_OFFER) {
            View contentsIemviewLayout = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.coins_plan_item_layout, parent, false);
            viewHolder = new CoinsOfferViewHolder(contentsIemviewLayout);
        } else {
            View contentsIemviewLayout = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.pro_plan_item_layout, parent, false);
            viewHolder = new ProOfferViewHolder(contentsIemviewLayout);
        }

        // The holder is stored on the button so that onClick can ask it for its current adapter
        // position instead of using a position captured at bind time.
        viewHolder.mBuyOfferButton.setTag(viewHolder);
        viewHolder.mBuyOfferButton.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CoinsPlanAdapter.ViewHolder holder, final int position) {

        //fix item size
        fixItemSize(holder, position);

        // Sizing has already run above, so a null entry still gets row dimensions but keeps
        // whatever text the recycled holder last showed.
        PurchasePlanItem  currentItem = mContentArrayList.get(position);

        if(currentItem != null){

            // The cast to CoinsOfferViewHolder holds because type 0 is always created as that
            // class; pro offers have no extra fields to fill.
            switch (holder.getItemViewType()){
                case ITEM_TYPE_COINS_OFFER:
                    setCoinsBalance((CoinsOfferViewHolder)holder, currentItem);
                    break;
                case ITEM_TYPE_PRO_OFFER:
                    break;
            }

            loadOfferBanner(holder, currentItem);
            setPrice(holder, currentItem);
            setOfferDescription(holder, currentItem);
            setCurrency(holder, currentItem);
        }
    }

    /**
     * Load banner thumbnail
     * @param viewHolder view holder
     * @param currentItem the current in thr loop item
     */
    private void loadOfferBanner(ViewHolder viewHolder, PurchasePlanItem currentItem){
        if(currentItem != null) {
            // The URL goes through GeneralUtils.prepareCorrectUri before the Fresco
            // SimpleDraweeView loads it.
            viewHolder.mOfferThumbnailSimpleDraweeView.setImageURI(GeneralUtils.
                    prepareCorrectUri(currentItem.getImageURL()));
        }
    }

    private void setCurrency(ViewHolder viewHolder, PurchasePlanItem currentItem){
        if(currentItem != null) {
            viewHolder.mCurrency.setText(currentItem.getCurrency());
        }
    }

    private void setOfferDescription(ViewHolder viewHolder, PurchasePlanItem currentItem){
        if(currentItem != null){
            String offerDescriptionText = currentItem.getOfferDescription();
            // Null and empty descriptions both set the view to GONE, so it takes no space in the
            // row.
            if((offerDescriptionText != null) && (!offerDescriptionText.isEmpty())) {
                viewHolder.mOfferDescription.setVisibility(View.VISIBLE);
                viewHolder.mOfferDescription.setText(currentItem.getOfferDescription());
            } else {
                viewHolder.mOfferDescription.setVisibility(View.GONE);
            }

        }
    }

    private void setPrice(ViewHolder viewHolder, PurchasePlanItem currentItem){
        if(currentItem != null){
            // Part 0 goes to the main price view and part 1 to the remainder view, so the helper
            // must return at least two parts.
            String[] splitNumbers = StringUtils.breakFloatNumberToParts(currentItem.getPrice());
            viewHolder.mNewPrice.setText(splitNumbers[0]);
            viewHolder.mNewPriceReminder.setText(splitNumbers[1]);
            // An old price of zero or below hides the whole old price container, so only a
            // positive old price is shown.
            if(currentItem.getOldPrice() > 0){
                splitNumbers = StringUtils.breakFloatNumberToParts(currentItem.getOldPrice());
                viewHolder.mOldPriceContainer.setVisibility(View.VISIBLE);
                viewHolder.mOldPrice.setText(splitNumbers[0]);
                viewHolder.mOldPriceReminder.setText(splitNumbers[1]);
            } else {
                viewHolder.mOldPriceContainer.setVisibility(View.GONE);
            }

        }
    }

    private void setCoinsBalance(CoinsOfferViewHolder viewHolder, PurchasePlanItem currentItem){
        if(currentItem != null){
            // The resource string is used as a format pattern filled with the coin amount under
            // the default locale, so the number follows the device's formatting.
            String unlockContentText = ((CoinsOfferViewHolder)viewHolder).mNewCoinsBalance.
                    getResources().getString(R.string.UnlockItemViewPriceText);
            ((CoinsOfferViewHolder)viewHolder).mNewCoinsBalance.setText(
                    String.format(Locale.getDefault(), unlockContentText, currentItem.getCoinsAmount()));
            String oldCoins =  currentItem.getOldCoinsAmount();
            ((CoinsOfferViewHolder)viewHolder).mOldCoinsBalance.setText(oldCoins);
            // The old coins text is set even when it is null or empty; in that case the whole
            // container is hidden.
            if((oldCoins == null) || oldCoins.isEmpty()){
                ((CoinsOfferViewHolder)viewHolder).mOldBalanceContainer.setVisibility(View.GONE);
            } else {
                ((CoinsOfferViewHolder)viewHolder).mOldBalanceContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * fix item width and margin
     * @param viewHolder parent view holder
     * @param position the current in loop item position
     */
    private void fixItemSize(CoinsPlanAdapter.ViewHolder viewHolder, int position){
        // For example, a parent 1080 px wide with a margin of 24 px gives a row 1080 − 48 = 1032
        // px wide.
        int parentWidth = mParent.getWidth();
        // The cast relies on the row's params having been created by the RecyclerView, and the
        // params object is changed in place.
        RecyclerView.LayoutParams rvLayoutParams = (RecyclerView.LayoutParams) viewHolder.mRootView.getLayoutParams();
        rvLayoutParams.width = (parentWidth - (mContainerMargin * 2 ));
        rvLayoutParams.leftMargin = mContainerMargin;
        rvLayoutParams.rightMargin = mContainerMargin;
        rvLayoutParams.topMargin = mContainerMargin;
        // Rows sit one top margin apart. With 3 items, only position 2 gets a bottom margin. The
        // else branch resets a recycled holder that last showed the final row.
        if(position == getItemCount() - 1){
            rvLayoutParams.bottomMargin = mContainerMargin;
        } else {
            rvLayoutParams.bottomMargin = 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a position past the end falls back to the coin offer type.
        return ((mContentArrayList != null) && (mContentArrayList.size() > position)) ?
                    mContentArrayList.get(position).getLayoutType() : ITEM_TYPE_COINS_OFFER;
    }

    public void setCoinsPlanAdapterListener(CoinsPlanAdapterListener coinsPlanAdapterListener){
        mCoinsPlanAdapterListener = coinsPlanAdapterListener;
    }

    public void setColumnNumber(int columnNumber){
        mColumnsNumber = columnNumber;
    }

    @Override
    public void onClick(View v){
        ViewHolder tag = (ViewHolder) v.getTag();
        // NO_POSITION means the holder's item was removed or the data changed before the next
        // layout; the click is then ignored.
        if(tag.getAdapterPosition() != RecyclerView.NO_POSITION){
            PurchasePlanItem currentItem =  mContentArrayList.get(tag.getAdapterPosition());
            if(mCoinsPlanAdapterListener != null){
                // The position passed on is the adapter position at click time, the same one used
                // to fetch the item.
                mCoinsPlanAdapterListener.onPurchasePlanItemClick(currentItem,
                        tag.getAdapterPosition());
            }
        }
    }

    /**
     * View holder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        protected SimpleDraweeView mOfferThumbnailSimpleDraweeView;
        protected TextView mOldPrice;
        protected TextView mNewPrice;
        protected TextView mNewPriceReminder;
        protected TextView mOldPriceReminder;
        protected TextView mCurrency;
        protected TextView mOfferDescription;
        protected View mOldPriceContainer;
        protected View mBuyOfferButton;

        protected View mRootView;

        /**
         * Every id looked up below must exist in both row layouts, because fonts are set on these
         * views right away with no null checks.
         */
        public ViewHolder(View view){
            super(view);

            mRootView = view;

            mOfferThumbnailSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.ThumbnailImageView);
            mOldPrice = (TextView) mRootView.findViewById(R.id.OlderPriceTextView);
            mNewPrice = (TextView) mRootView.findViewById(R.id.PriceTextView);
            mNewPriceReminder = (TextView) mRootView.findViewById(R.id.PriceRemainderTextView);
            mOldPriceReminder =  (TextView) mRootView.findViewById(R.id.OlderPriceRemainderTextView);
            mCurrency = (TextView) mRootView.findViewById(R.id.PriceCurrencyTextView);
            mOfferDescription = (TextView) mRootView.findViewById(R.id.OfferDescriptionTextView);
            mOldPriceContainer = mRootView.findViewById(R.id.OlderPriceContainer);
            // This view becomes the click target in onCreateViewHolder, which also stores this
            // holder as its tag.
            mBuyOfferButton = mRootView.findViewById(R.id.BuyOfferButtonRelativeLayout);

            //apply font
            mOldPrice.setTypeface(FontManagerUtil.getFont(mRootView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            mOldPriceReminder.setTypeface(FontManagerUtil.getFont(mRootView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            mNewPrice.setTypeface(FontManagerUtil.getFont(mRootView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            mNewPriceReminder.setTypeface(FontManagerUtil.getFont(mRootView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            mCurrency.setTypeface(FontManagerUtil.getFont(mRootView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            // The description uses the medium weight; the price and currency views above use bold.
            mOfferDescription.setTypeface(FontManagerUtil.getFont(mRootView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));
        }
    }

    /**
     * Coins offer view holder
     */
    public class CoinsOfferViewHolder extends ViewHolder{

        /**
         * These coin fields are looked up only in the coin offer layout, so the pro layout does
         * not need these ids.
         */
        private TextView mOldCoinsBalance;
        private TextView mNewCoinsBalance;

        private View mOldBalanceContainer;

        public CoinsOfferViewHolder(View view){
            super(view);
            mOldCoinsBalance = (TextView) mRootView.findViewById(R.id.OlderCoinsBalanceTextView);
            mNewCoinsBalance = (TextView) mRootView.findViewById(R.id.CurrentCoinsBalanceTextView);

            mOldBalanceContainer = mRootView.findViewById(R.id.OlderCoinsBalanceContainer);

            mOldCoinsBalance.setTypeface(FontManagerUtil.getFont(
                    view.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            mNewCoinsBalance.setTypeface(FontManagerUtil.getFont(
                    view.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
        }
    }

    /**
     * ProOffer view holder
     */
    public class ProOfferViewHolder extends ViewHolder{

        /**
         * The pro layout uses only the views shared with the base holder.
         */
        public ProOfferViewHolder(View view){
            super(view);
        }
    }

    /**
     * Listener for this adapter
     */
    public interface CoinsPlanAdapterListener{
        /**
         * Receives the clicked item and its adapter position at click time.
         */
        void onPurchasePlanItemClick(PurchasePlanItem planItem, int position);
    }

}
