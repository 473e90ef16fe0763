/*
 * Binds a list of feed items to RecyclerView cards. Each card shows a thumbnail sized to the
 * column width, a description and background tinted with colors taken from the image, a
 * content-type icon, a seen marker and, for non-app content, a like toggle with a count. Callers
 * set the column count through setSpannCount before binding, then add items with the
 * setContentData methods; these also pass promoted apps to a global manager and reset the
 * impression record. Binding plays a one-time entrance animation per position, logs promoted-item
 * impressions and loads the image through Fresco. Card taps animate the view, mark the item viewed
 * and report it to the registered listener, while taps on the top tab toggle the like state.
 */
package com.dorlebex.ui.adapters.feed;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.likes_managment.LikesManager;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.custom_views.DosisTextView;
import com.dorlebex.ui.custom_views.ImageLoaderProgressIcon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The adapter is its own click listener for whole cards; each ViewHolder registers it on its root
 * view and stores itself as the view's tag so onClick can find the bound position.
 */
public class FeedRecycleViewAdapter extends RecyclerView.Adapter<FeedRecycleViewAdapter.ViewHolder> implements
                                                                                                    View.OnClickListener
{

    private final String TAG           = FeedRecycleViewAdapter.class.getSimpleName();

    /**************************************************************************
     * Memebers
     *************************************************************************/
    public interface IOnGridItemClickListener
    {
        /**
         * Receives the tapped item and its adapter position after the click animation has ended
         * and the item has been marked viewed.
         */
        void onFeedItemClick(FeedItem selectedItem, int selectedPosition);
    }

    /**
     * Optional; when null, card taps still animate but nothing is reported.
     */
    private IOnGridItemClickListener mOnGridItemClickListener;
    private Context                  mContext;
    /**
     * Backing list shared by reference with the constructor's caller and returned as-is by getData
     * and getContent, so outside changes reach the adapter without any notify call.
     */
    private ArrayList<FeedItem>      mContentArrayList;
    /**
     * Usable thumbnail width in pixels for one column, computed by setSpannCount; until that runs
     * it stays 0, and every thumbnail height computed from it is 0.
     */
    private int                      mRealScreenWidth;
    private int                      mScreenWidth;
    /**
     * Side length of the square content-type icon, 20% of mRealScreenWidth.
     */
    private int                      mContentTypeThubmnailSize;
    private int                      mFilterTypeThubmnailSize;

    public FeedRecycleViewAdapter()
    {
    }

    /**
     * Keeps the list by reference rather than copying it, and creates the impression record that
     * the content setters and impression methods clear and fill.
     */
    public FeedRecycleViewAdapter(Context mContext, ArrayList<FeedItem> content)
    {
        mContentArrayList = content;
        this.mContext = mContext;
        this.mImpressionsArrayList = new ArrayList<ContentItem>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        AppLogger.printWarningLog("RECYCLE VIEW CRETATE");
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = layoutInflater.inflate(R.layout.feed_item_view_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Positions whose entrance animation already ran; entries stay until items are inserted at the
     * top, which shifts every position and so clears the set.
     */
    private HashSet<Integer> animationExecutedSet = new HashSet<>();
    /**
     * Set while a card-click animation plays, so further card taps are ignored until the animation
     * ends.
     */
    private boolean          mIsAnimationClick    = false;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        if (holder != null)
        {
            // reset loading icon
            holder.mLoadingProgressIcon.stopProgressAnimation();

            final FeedItem feedItem = mContentArrayList.get(position);

            // set seen indication
            holder.mSeenIndicationImageView.setVisibility((feedItem.isViewed()) ? View.VISIBLE : View.INVISIBLE);

            // set top bar text
            fixFontAndText(holder, feedItem);

            // set top section click
            setClickListenerToUpperTab(holder, feedItem);

            // Set Animation
            if (!animationExecutedSet.contains(position))
            {
                // The animator set is built once per holder and restarted on later binds, so a
                // recycled holder replays the same animation on its new position instead of
                // allocating another.
                if (holder.mItemAnimatorSet == null)
                {
                    holder.mItemAnimatorSet = AppAnimationUtils.animateViewWithObectAnimator(mContext, holder.mRootView, R.anim.feed_tem_animation, null);
                }
                else
                {
                    holder.mItemAnimatorSet.start();
                }

                animationExecutedSet.add(position);
            }

            // send promoted app log
            sendImpressionLog(holder, feedItem.getLinkedContentItem());

            // load type thumbnail
            loadContentTypeThumbnail(holder.mFeedContentTypeImageView, feedItem);

            // load filter thumbnail
            loadFilterTypeThumbnail(holder.mFilterTypeImageView, feedItem);

            // Sizes the thumbnail, loads the image and applies either the stored or the newly
            // extracted palette colors to the card.
            fixThumbnailSizeAndLoadImage(holder, feedItem, position);
        }

    }

    public void setClickListenerToUpperTab(final ViewHolder mHolder, final FeedItem feedItem)
    {
        // The listener captures this holder and item; the like action runs only after the like
        // icon's click animation ends.
        mHolder.mFeedTabLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnimationHelper.animateView(mHolder.mLikeStatusImageView, new ItemClickAnimation(), new ViewAnimationListener()
                {

                    @Override
                    public void onAnimationStart()
                    {

                    }

                    @Override
                    public void onAnimationEnd()
                    {
                        try
                        {
                            // update like/unlike status
                            if (mHolder != null && feedItem != null)
                            {
                                // Passes the item's current liked state to the likes manager
                                // together with a callback. The callback stores the new state in
                                // the local database under the kid ID active at that moment, then
                                // updates this holder's icon and count text.
                                DorlebexApplication.getApplicationInstance().getLikesManager().invokeLikeUnlikeAction(FeedRecycleViewAdapter.this.mContext, feedItem
                                    .getLinkedContentItem(), feedItem.getLinkedContentItem().getIsLiked(), new LikesManager.IonLikeStatusChangedListener()
                                {
                                    @Override
                                    public void onLikeStatusChanged(boolean isLiked, String newNumberOfLikesString)
                                    {
                                        String kidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
                                        // update DataBase likes
                                        DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().updateFeedItemLikesStatusOnLocalDB(kidID, feedItem);
                                        // update UI
                                        mHolder.mLikeStatusImageView.setSelected(isLiked);
                                        mHolder.mNumberOfLikesTextView.setText(newNumberOfLikesString);
                                    }
                                }, "Feed View");
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure from the application singletons or the likes manager is
                            // logged and swallowed so the tap does not crash the list.
                            AppLogger.printErrorLog(TAG, "Error when trying to perform feed top container click: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mContentArrayList.size();
    }

    /**
     * Promoted content items already logged as impressions; membership uses ContentItem.equals,
     * and the list is emptied whenever content is set or sendImpressions runs.
     */
    private ArrayList<ContentItem> mImpressionsArrayList;

    private void fixThumbnailSizeAndLoadImage(final ViewHolder holder, final FeedItem feedItem, final int position)
    {
        if (feedItem != null)
        {
            // Fallback height is half the column width, used when the item carries no usable size.
            int defaultHeight = (int) (mRealScreenWidth * 0.5F);
            int[] itemThubmnailSize = feedItem.getThumbnailSize();

            // c) sets thumbnail params
            if (itemThubmnailSize != null && itemThubmnailSize[0] > 0 && itemThubmnailSize[1] > 0)
            {
                // Height-over-width ratio, treating index 0 as width and index 1 as height. For a
                // 400x300 thumbnail and a 480 px column, divHW is 0.75 and the height becomes 360
                // px; the fallback would have given 240.
                float divHW = ((float) itemThubmnailSize[1]) / ((float) itemThubmnailSize[0]);
                defaultHeight = (int) (mRealScreenWidth * divHW);
            }

            // d) sets the height layout param
            RelativeLayout.LayoutParams RLParams = (RelativeLayout.LayoutParams) holder.mThumbnailImageView.getLayoutParams();
            // Writes the height into the view's existing params object in place.
            if (RLParams.height != defaultHeight)
            {
                RLParams.height = defaultHeight;
            }

            // Black text and white background act as markers for colors not yet extracted. Only
            // when both differ from their marker are the stored colors reused and the image loaded
            // directly, without a postprocessor.
            if (feedItem.mPaliteTextColor != Color.BLACK && feedItem.mPaliteBgColor != Color.WHITE)
            {
                holder.mThumbnailImageView.setImageURI(Uri.parse(feedItem.getItemThumb()));
                // mutate() gives this view its own drawable state, so recoloring one card's
                // background does not tint other views that use the same resource.
                GradientDrawable colorDrawable = (GradientDrawable) ((LayerDrawable) holder.feedItemLayoutContainer.getBackground().mutate())
                    .findDrawableByLayerId(R.id.colorLayer);
                colorDrawable.setColor(feedItem.mPaliteBgColor);
                holder.mFeedDescriptionTextView.setTextColor(feedItem.mPaliteTextColor);
            }
            else
            {
                // Postprocessor that runs Palette over the decoded bitmap; it leaves the pixels as
                // they are and only derives colors from them.
                BasePostprocessor redMeshPostprocessor = new BasePostprocessor()
                {

                    @Override
                    public void process(Bitmap bitmap)
                    {
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            bitmap = Bitmap.createBitmap(bitmap);

                            // Palette generates asynchronously, so by the time onGenerated runs
                            // the holder may already be bound to a different item.
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener()
                            {
                                public void onGenerated(Palette pl)
                                {

                                    // Colors are applied only if the holder still sits at the
                                    // position it was bound for. Otherwise the result is dropped
                                    // and the item keeps its marker colors, so extraction runs
                                    // again on its next bind.
                                    int holderPos = holder.getAdapterPosition();
                                    if (holderPos != RecyclerView.NO_POSITION)
                                    {
                                        if (position == holderPos)
                                        {
                                            // Only a color still at its marker value is replaced,
                                            // so a color stored earlier is kept; if the image has
                                            // no light vibrant swatch, the text stays black.
                                            if (feedItem.mPaliteTextColor == Color.BLACK)
                                            {
                                                Palette.Swatch swatch = pl.getLightVibrantSwatch();
                                                if (swatch != null)
                                                {
                                                    feedItem.mPaliteTextColor = swatch.getBodyTextColor();
                                                }
                                            }

                                            holder.mFeedDescriptionTextView.setTextColor(feedItem.mPaliteTextColor);

                                            GradientDrawable colorDrawable = (GradientDrawable) ((LayerDrawable) holder.feedItemLayoutContainer.getBackground().mutate())
                                                .findDrawableByLayerId(R.id.colorLayer);
                                            if (feedItem.mPaliteBgColor == Color.WHITE)
                                            {
                                                // Falls back to white when no light vibrant color
                                                // exists, which leaves the marker in place so a
                                                // later bind tries again.
                                                feedItem.mPaliteBgColor = pl.getLightVibrantColor(Color.WHITE);
                                            }
                                            colorDrawable.setColor(feedItem.mPaliteBgColor);
                                        }
                                    }
                                }
                            });


                        }
                    }

                    @Override
                    public String getName()
                    {
                        return "redMeshPostprocessor";
                    }

                };

                // The explicit request carries the postprocessor, so colors are extracted only on
                // this branch.
                ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(feedItem.getItemThumb()))
                    .setPostprocessor(redMeshPostprocessor)
                    .build();
                // setOldController lets Fresco reuse the recycled view's current controller rather
                // than building a fresh one.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(feedItem.getItemThumb()))
                    .setImageRequest(request)
                    .setOldController(holder.mThumbnailImageView.getController())
                    .build();
                holder.mThumbnailImageView.setController(controller);
            }

        }
    }

    private void loadContentTypeThumbnail(final ImageView contentType, final FeedItem feedItem)
    {
        // Cleared first so a recycled holder shows no icon when the item has no linked content
        // type, or when its type has no case below.
        contentType.setImageURI(null);
        if (feedItem != null &&
                feedItem.getLinkedContentItem() != null &&
                feedItem.getLinkedContentItem().getContentType() != null)
        {
            // sets layout params
            RelativeLayout.LayoutParams RLParams = (RelativeLayout.LayoutParams) contentType.getLayoutParams();
            // Keeps the icon square at the size from setSpannCount; the width is only rewritten
            // when the height differs.
            if (RLParams.height != mContentTypeThubmnailSize)
            {

                RLParams.height = mContentTypeThubmnailSize;
                RLParams.width = mContentTypeThubmnailSize;
            }

            // content type icon
            switch (feedItem.getLinkedContentItem().getContentType())
            {
                // For apps the icon depends on how the app opens: the store case gets the store
                // drawable, all other cases the google play drawable, and a null open type leaves
                // the icon cleared.
                case APP:
                    if (feedItem.getLinkedContentItem().getHowToOpenType() != null)
                    {
                        switch (feedItem.getLinkedContentItem().getHowToOpenType())
                        {
                            case DEFAULT_ACTION:
                                contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_google_play));
                                break;
                    case GOOGLE_PLAY:
                        contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_google_play));
                        break;
                    case DORLEBEX_STORE:
                        contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_store));
                        break;

                    default:
                        contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_google_play));
                        break;
                }


            }
            break;
            case IMAGE:
                    contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_pic));
                    break;
                case VIDEO:
                    contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_video));
                    break;
                case WALLPAPER:
                    contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_desktop));
                    break;

                case WEB_SITE:
                    contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_websites));
                    break;

                case GAME:
                    contentType.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.feed_type_game));
                    break;

                default:
                    break;
            }
        }
    }

    private void loadFilterTypeThumbnail(final ImageView filterType, final FeedItem feedItem)
    {
        if (feedItem != null && feedItem.getFilterType() != null)
        {
            switch (feedItem.getFilterType())
            {
                default:
                    break;

            }

        }
    }

    private void fixFontAndText(ViewHolder holder, FeedItem feedItem)
    {
        // App items hide the like icon and count. Other types show them, with the count text and
        // the icon's selected state mirroring the item's liked flag.
        if (feedItem.getLinkedContentItem() != null)
        {
            if (feedItem.getLinkedContentItem().getContentType() == ContentRequestAttr.CONTENT_TYPE.APP)
            {
                holder.mNumberOfLikesTextView.setVisibility(View.INVISIBLE);
                holder.mLikeStatusImageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.mLikeStatusImageView.setVisibility(View.VISIBLE);
                holder.mNumberOfLikesTextView.setVisibility(View.VISIBLE);
                holder.mNumberOfLikesTextView.setText(feedItem.getLinkedContentItem().getLikesNumber());


                if (feedItem.getLinkedContentItem().getIsLiked())
                {
                    holder.mLikeStatusImageView.setSelected(true);
                }
                else
                {
                    holder.mLikeStatusImageView.setSelected(false);
                }
            }
        }

        // The description is set for every item, whether or not it has a linked content item.
        holder.mFeedDescriptionTextView.setText(feedItem.getItemText());
    }

    public void setOnGridITemClickListener(IOnGridItemClickListener gridITemClickListener)
    {
        mOnGridItemClickListener = gridITemClickListener;
    }

    public void setContentData(ArrayList<FeedItem> data, boolean isAddToTop)
    {
        // Promoted apps in the new batch are handed to the global manager under the active kid ID
        // before the items join the list.
        String kidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
        DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().extractPromotedAppsFromFeed(kidID, data);

        // Resetting the impression record means promoted items bound afterwards log their
        // impression again.
        mImpressionsArrayList.clear();
        // No notify call is made here, so the caller must tell the RecyclerView itself; prepending
        // also clears the animation set because every existing position shifts.
        if (isAddToTop)
        {
            animationExecutedSet.clear();
            mContentArrayList.addAll(0, data);
        }
        else
        {
            // Inserting at index size appends the batch after the current last item.
            mContentArrayList.addAll(mContentArrayList.size(), data);
        }
    }

    public void setContentDataWithNotify(ArrayList<FeedItem> data, boolean isAddToTop)
    {
        String kidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
        DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().extractPromotedAppsFromFeed(kidID, data);

        // Same reset and list change as setContentData, followed by RecyclerView notifications.
        mImpressionsArrayList.clear();
        if (isAddToTop)
        {
            // Clear Animationhashset
            animationExecutedSet.clear();
            mContentArrayList.addAll(0, data);
            notifyItemRangeInserted(0, data.size());
            // After the top insertion, rows are also marked changed, so visible holders rebind and
            // replay their entrance animation from the cleared set.
            notifyItemRangeChanged(0, mContentArrayList.size() - 1);
        }
        else
        {
            // start is the old size; with 20 items and a batch of 10, insertion of 10 rows is
            // announced at position 20.
            int start = mContentArrayList.size();
            mContentArrayList.addAll(data);
            notifyItemRangeInserted(start, data.size());
            notifyItemRangeChanged(0, mContentArrayList.size());
        }
    }


    public void clearContentDataWithNotify()
    {
        // The size is captured before clearing because the removal notice needs the old count.
        int sizeTmp = mContentArrayList.size();
        mContentArrayList.clear();
        notifyItemRangeRemoved(0,sizeTmp);
        notifyItemRangeChanged(0,sizeTmp);
    }

    /**
     * Clears without notifying the RecyclerView and without resetting the animation or impression
     * records.
     */
    public void clearContentData()
    {
        mContentArrayList.clear();
    }

    public FeedItem getFirstItemInList()
    {
        // Returns null on an empty list instead of throwing.
        if (!mContentArrayList.isEmpty())
            return mContentArrayList.get(0);

        return null;
    }

    public FeedItem getLastItemInList()
    {
        // Returns null on an empty list; otherwise the item at index size - 1.
        if (!mContentArrayList.isEmpty())
            return mContentArrayList.get(mContentArrayList.size() - 1);

        return null;
    }

    public boolean isEmpty()
    {
        boolean isEmpty = true;

        // A list that was never set, as after the no-argument constructor, counts as empty.
        if (mContentArrayList != null)
            isEmpty = mContentArrayList.isEmpty();


        return isEmpty;
    }

    public ArrayList<FeedItem> getData()
    {
        return this.mContentArrayList;
    }

    public void setSpannCount(int spannsCount)
    {
        this.mScreenWidth = DeviceUtils.getScreenSize(mContext).x;

        // a) sets new size for thumbnail
        mRealScreenWidth = mScreenWidth / spannsCount - GeneralUtils.dpTOpx(mContext, 5) * 2 * spannsCount;
        mContentTypeThubmnailSize = (int) (mRealScreenWidth * 0.2F);

    }

    /******************************************************************************
     * INNER CLASS View Holder
     ******************************************************************************/
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout feedItemLayoutContainer;
        private View  mRootView;
        /**
         * Created by the first entrance animation for this holder and restarted on later binds.
         */
        private                 AnimatorSet       mItemAnimatorSet;
        private ImageView         mSeenIndicationImageView;
        private SimpleDraweeView mThumbnailImageView;
        private DosisTextView     mFeedDescriptionTextView;
        private ImageView         mFilterTypeImageView;
        private ImageView         mLikeStatusImageView;
        private DosisTextView     mNumberOfLikesTextView;
        private ImageLoaderProgressIcon mLoadingProgressIcon;
        private View                    mFeedTabLinearLayout;
        private                 SimpleDraweeView  mFeedContentTypeImageView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            mRootView = itemView;
            // The tag lets onClick map the tapped view back to this holder and its adapter
            // position.
            itemView.setOnClickListener(FeedRecycleViewAdapter.this);
            itemView.setTag(this);

            feedItemLayoutContainer = (RelativeLayout) mRootView.findViewById(R.id.feed_item_layout_container);
            mThumbnailImageView = (SimpleDraweeView) mRootView.findViewById(R.id.FeedThumbnailImageView_1);
            mSeenIndicationImageView = (ImageView) mRootView.findViewById(R.id.FeedSeenIconImageView);
            mLikeStatusImageView = (ImageView) mRootView.findViewById(R.id.LikeStatusImageView_FeedItem);
            mNumberOfLikesTextView = (DosisTextView) mRootView.findViewById(R.id.LikeNumberTextView);
            mFeedDescriptionTextView = (DosisTextView) mRootView.findViewById(R.id.FeedTextView);
            mFeedTabLinearLayout = mRootView.findViewById(R.id.FeedTabLinearLayout);
            mFilterTypeImageView = (ImageView) mRootView.findViewById(R.id.FeedFilterImageView_ficon1);
            mLoadingProgressIcon = (ImageLoaderProgressIcon) mRootView.findViewById(R.id.FeedLoadingIconImageView_1);
            mFeedContentTypeImageView = (SimpleDraweeView) mRootView.findViewById(R.id.FeedContentTypeImageView_item_1);
        }


    }

    @Override
    public void onClick(final View v)
    {
        // The flag drops taps that arrive while a click animation is still running.
        if (!mIsAnimationClick)
        {
            mIsAnimationClick = true;

            AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener()
            {

                @Override
                public void onAnimationStart()
                {

                }

                @Override
                public void onAnimationEnd()
                {
                    if (mOnGridItemClickListener != null)
                    {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();

                        mIsAnimationClick = false;
                        // NO_POSITION means the item was removed or a layout update is pending,
                        // and the tap is then dropped.
                        int holderPos = viewHolder.getAdapterPosition();
                        if (holderPos != RecyclerView.NO_POSITION)
                        {
                            FeedItem feedItemCLicked = mContentArrayList.get(holderPos);
                            // make set seen indication
                            feedItemCLicked.setViewed(true);

                            mOnGridItemClickListener.onFeedItemClick(feedItemCLicked, holderPos);
                        }
                    }
                }
            });

        }

    }

    /**
     * Gets the content betwwen fromIndex to toIndex size. ! Both included.
     *
     * @param fromIndex
     * @param toIndex
     * @return Sublist.
     */
    public List<FeedItem> getContent(int fromIndex, int toIndex)
    {
        // Starts empty, so negative indices or a failed subList yield an empty list.
        List<FeedItem> ret = new ArrayList<FeedItem>();

        if (fromIndex >= 0 && toIndex >= 0)
        {
            try
            {

                if (mContentArrayList != null
                    && !mContentArrayList.isEmpty()
                    && mContentArrayList.size() > fromIndex
                    && mContentArrayList.size() > toIndex)
                {
                    int endIndex = toIndex;

                    // The guard above already requires size > toIndex, so this check always passes
                    // and endIndex becomes toIndex + 1, turning the inclusive bound into subList's
                    // exclusive one. With size 10, indices 2 to 4 give subList(2, 5), which holds
                    // items 2, 3 and 4.
                    if (mContentArrayList.size() >= toIndex + 1)
                    {
                        endIndex = toIndex + 1;
                    }

                    // subList returns a view backed by the adapter list rather than a copy, so a
                    // later structural change to the list invalidates it.
                    ret = mContentArrayList.subList(fromIndex, endIndex);
                }
            }
            catch (Exception e)
            {
                // A fromIndex greater than toIndex makes subList throw; the exception is caught
                // here and the empty list is returned.
                AppLogger.printErrorLog(TAG, "Error when trying to get sub list: " + e.getMessage());
            }
        }

        return ret;
    }

    public ArrayList<FeedItem> getContent()
    {
        return mContentArrayList;
    }

    /******************************************************************************
     * PRIVATE
     ******************************************************************************/

    /**
     * Send promoted data once.
     */
    private void sendImpressionLog(ViewHolder holder, ContentItem contentItem)
    {
        // Logs only promoted items, at most once each until the impression record is cleared, and
        // only while DesktopFlowFragment.sCurrentSelectedPage equals 2.
        if (contentItem != null && contentItem.getPromotedData() != null)
        {
            if (mImpressionsArrayList != null && !mImpressionsArrayList.contains(contentItem))
            {
                if (DesktopFlowFragment.sCurrentSelectedPage == 2)
                {
                    mImpressionsArrayList.add(contentItem);
                    // The item is recorded even when no log is sent; the log goes out only when no
                    // launch intent is found for the item's ID used as a package name.
                    if (DeviceUtils.getLaunchIntentForPackageName(mContext, contentItem.getItemID()) == null)
                    {
                        AppLogger.printDebbugLog(TAG, ">>>>FEED IMPRESSION: " + contentItem.getItemName());
                        LogEventHelperTypeEvent.sendFeedPromotedAppImpressionLog(mContext, contentItem);
                    }
                }
            }
        }
    }

    /**
     * Logs impressions for a given range of items. The record is cleared first, so every promoted
     * item in the sublist is logged again, and an item that appears twice in the sublist is logged
     * once.
     */
    public void sendImpressions(List<FeedItem> sublist)
    {
        if (sublist != null && !sublist.isEmpty())
        {
            if (DesktopFlowFragment.sCurrentSelectedPage == 2)
            {
                if (mImpressionsArrayList != null)
                {
                    mImpressionsArrayList.clear();
                    for (FeedItem feedItem : sublist)
                    {
                        if (feedItem != null)
                        {
                            ContentItem contentItem = feedItem.getLinkedContentItem();

                            if (contentItem != null &&
                                contentItem.getPromotedData() != null &&
                                !mImpressionsArrayList.contains(contentItem))
                            {
                                mImpressionsArrayList.add(contentItem);
                                if (DeviceUtils.getLaunchIntentForPackageName(mContext, contentItem.getItemID()) == null)
                                {
                                    AppLogger.printDebbugLog(TAG, ">>>>FEED IMPRESSION: " + contentItem.getItemName());
                                    LogEventHelperTypeEvent.sendFeedPromotedAppImpressionLog(mContext, contentItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
