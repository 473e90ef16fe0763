/*
 * Binds a list of ContentItem objects to RecyclerView cells that show a thumbnail, a name and a
 * small content-type icon. Cell sizes come either from explicit pixel dimensions or from the
 * shorter screen side divided by a column count. Background and text colors are cached on each
 * item; when the background is not yet known, a Fresco postprocessor runs Palette on the loaded
 * bitmap and writes the colors back, repainting only a holder that still shows that item. Binding
 * also plays a one-time entry animation per position and reports promoted-item impressions once
 * per item while the panel-visible flag is on, and clicks play an animation before calling the
 * registered listener.
 */
package com.dorlebex.ui.adapters.related;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v7.graphics.Palette;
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
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RelatedItemsRecycleViewAdapter extends RecyclerView.Adapter<RelatedItemsRecycleViewAdapter.ViewHolder> {


    /**
     * Log tag passed to AppLogger for the error and debug messages below.
     */
    private final String TAG = RelatedItemsRecycleViewAdapter.class.getSimpleName();

    /**
     * Held by reference rather than copied, so setContentData and clearContentData change the
     * caller's list as well as what the adapter shows.
     */
    private ArrayList<ContentItem> mContentArrayList;

    private Context mContext;
    /**
     * Filled by casting the context, so every constructor needs an Activity; any other Context
     * throws ClassCastException.
     */
    private Activity mActivity;

    /**
     * Receives item clicks after the click animation ends; while it is null, clicks animate but
     * notify nothing.
     */
    private IOnGridItemClickListener mOnGridItemClickListener;

    // Handle the item animation on RV
    private HashSet<Integer> animationExecutedSet = new HashSet<>();

    /**
     * Thumbnail width and height in pixels, applied to each holder on create and on bind, so
     * changes reach holders only when they are next bound.
     */
    private int mItemImageWidth;
    private int mItemImageHeight;

    private int mScreenWidth;
    /**
     * Default height is half the computed width, e.g. width 540 gives height 270.
     */
    public static final float DEFAULT_ITEM_HEIGHT_RATIO = 0.5f;

    /**
     * Click gate: true from the first tap until the delayed reset runs, so repeated taps during
     * the animation and for the two seconds after it are ignored.
     */
    private boolean mIsAnimationClick = false;
    /**
     * Created with no looper argument, so it posts the click reset to the looper of the thread
     * that builds the adapter.
     */
    private Handler mHandler = new Handler();

    //Related Analytics
    private String mCallingScreen;
    /**
     * Event label for promoted impressions, e.g. a content type name followed by " Impression"; it
     * stays null until initPromotedRelatedParameters succeeds.
     */
    private String mLabel;
    /**
     * Items already reported as impressions, matched with contains and therefore equals, so each
     * item is logged at most once for the adapter's lifetime.
     */
    private ArrayList<ContentItem> mImpressionsArrayList;
    /**
     * Defaults to false, so no impressions are sent until setIsRelatedPanelVisible(true) is
     * called.
     */
    private boolean mIsRelatedPanelVisible;


    ////////////////////////////////// Adapter constructers //////////////////////////////////

    public RelatedItemsRecycleViewAdapter(Context context, ArrayList<ContentItem> items,
                                          boolean isGridView) {
        // Two columns, and zero sizes so the thumbnail size is derived from the screen.
        initAdaptetView(context, items, isGridView, 2, 0, 0);
    }

    public RelatedItemsRecycleViewAdapter(Context context, ArrayList<ContentItem> items,
                                          boolean isGridView, int numberOfColumns) {
        // Zero sizes, so the width is the shorter screen side split across numberOfColumns.
        initAdaptetView(context, items, isGridView, numberOfColumns, 0, 0);
    }

    public RelatedItemsRecycleViewAdapter(Context context, ArrayList<ContentItem> items, boolean isGridView,
                                          int itemImageWidth, int itmeImageHeight) {
        // Explicit sizes; the column count of 2 is used only if both sizes are zero.
        initAdaptetView(context, items, isGridView, 2, itemImageWidth, itmeImageHeight);
    }

    /**
     * Shared setup for all constructors: stores the list and context, then fixes the thumbnail
     * size once.
     */
    private void initAdaptetView(Context context, ArrayList<ContentItem> objectsArray,
                                 boolean isGridView, int numberOfColumns, int itemImageWidth, int itemImageHeight) {
        mImpressionsArrayList = new ArrayList<ContentItem>();
        mImpressionsArrayList.clear();
        mContentArrayList = objectsArray;
        mContext = context;
        mActivity = (Activity) mContext;


        // The screen is used only when both sizes are zero; if just one is zero, both values are
        // taken as given.
        if (itemImageWidth == 0 && itemImageHeight == 0) {
            Point screenPoint = DeviceUtils.getScreenSize(mContext);
            // The shorter side keeps the size the same in either orientation, e.g. 1080x1920 with
            // 2 columns gives width 540 and height 270; numberOfColumns must be non-zero or the
            // division throws.
            mScreenWidth = Math.min(screenPoint.x, screenPoint.y);
            mItemImageWidth = mScreenWidth / numberOfColumns;
            mItemImageHeight = (int) (mItemImageWidth * DEFAULT_ITEM_HEIGHT_RATIO);

        } else {
            mItemImageWidth = itemImageWidth;
            mItemImageHeight = itemImageHeight;
        }

    }

    /**
     * Sets the screen name and label that every later impression log uses; a null item leaves them
     * unchanged, and a failure is only logged, so they may stay null.
     */
    public void initPromotedRelatedParameters(ContentItem originContentItem) {
        if (originContentItem != null) {
            try {
                mCallingScreen = LogEventHelper.convertContentItemToScreenName(originContentItem, true);
                mLabel = String.format("%s Impression", originContentItem.getContentType().name());
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to init promoted log parameters: " + e.getMessage());
            }

        }


    }


    /**
     * The inflated root must be a RelativeLayout because it is cast to one; sizes are applied here
     * and again on every bind.
     */
    @Override
    public RelatedItemsRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_item_view_layout, parent, false);
        final RelatedItemsRecycleViewAdapter.ViewHolder viewHolder = new RelatedItemsRecycleViewAdapter.ViewHolder(view);
        viewHolder.mRootView = (RelativeLayout) view;
        viewHolder.feedItemLayoutContainer = (RelativeLayout) view.findViewById(R.id.related_item_layout_container);
        viewHolder.mThumbnailImageView = (SimpleDraweeView) view.findViewById(R.id.related_ThumbnailImageView);
        viewHolder.mFeedDescriptionTextView = (TextView) view.findViewById(R.id.related_TextView);
        viewHolder.mContentTypeImageView = (SimpleDraweeView) view.findViewById(R.id.related_ContentTypeImageView);

        fixThumbnailSize(viewHolder);

        return viewHolder;
    }

    /**
     * Binds in a fixed order: impression check, text, click listener, first-time animation, sizes,
     * colors and main image, then the type icon.
     */
    @Override
    public void onBindViewHolder(final RelatedItemsRecycleViewAdapter.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {

            ContentItem contentItem = mContentArrayList.get(position);

            // Called on every bind; duplicates are filtered inside, so scrolling back does not log
            // again.
            sendImpressionLog(contentItem);

            fixFontAndText(viewHolder, contentItem);

            setClickListenerToItem(viewHolder, contentItem, position);


            // Keyed by position, not item, so content inserted at the front needs the set cleared
            // for new rows to animate.
            if (!animationExecutedSet.contains(position)) {
                animateItem(viewHolder, contentItem, position);
            }

            // Repeated on bind so a size set through setThumbnailImageSize reaches recycled
            // holders.
            fixThumbnailSize(viewHolder);


            // Fix height
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.mThumbnailImageView.getLayoutParams();
            if (rl.height != mItemImageHeight) {
                rl.height = mItemImageHeight;
            }


            //// Fix BG colors
            loadImage(viewHolder, contentItem, mItemImageWidth, mItemImageHeight);


            //// Load the content type thumbnail url
            loadContentTypeThumbnail(viewHolder.mContentTypeImageView, contentItem);


        }

    }


    // Reuse the holder's animator set once it has been created
    public void animateItem(final RelatedItemsRecycleViewAdapter.ViewHolder holder, ContentItem item, final int position) {


        // The first animation creates and stores an AnimatorSet from the animation resource; later
        // calls restart that stored set instead of building a new one.
        if (holder.mItemAnimatorSet == null) {
            holder.mItemAnimatorSet = AppAnimationUtils.animateViewWithObectAnimator(mContext, holder.mRootView, R.anim.feed_tem_animation, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } else {
            holder.mItemAnimatorSet.start();
        }
        // Recorded even when the animation is restarted, so each position animates only on its
        // first bind.
        animationExecutedSet.add(position);


    }

    /**
     * True only while the holder is still bound to this exact item object (identity, not equals),
     * so late Palette results do not paint a holder recycled for another item.
     */
    private boolean isHolderShowing(RelatedItemsRecycleViewAdapter.ViewHolder viewHolder, ContentItem contentItem) {
        int position = viewHolder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < mContentArrayList.size() && mContentArrayList.get(position) == contentItem;
    }

    /**
     * Integer.MIN_VALUE in mPaliteBgColor marks a color not yet computed; until then the cell is
     * white, and the image request adds the Palette postprocessor.
     */
    public void loadImage(final RelatedItemsRecycleViewAdapter.ViewHolder viewHolder, final ContentItem contentItem, int width, int height) {

        // mutate gives this view its own drawable state, so setting the color layer does not
        // change other views that share the same background drawable.
        LayerDrawable shape = (LayerDrawable) viewHolder.feedItemLayoutContainer.getBackground().mutate();
        GradientDrawable colorLayer = (GradientDrawable) shape.findDrawableByLayerId(R.id.colorLayer);
        if (contentItem.mPaliteBgColor != Integer.MIN_VALUE) {
            colorLayer.setColor(contentItem.mPaliteBgColor);
        } else {
            colorLayer.setColor(Color.WHITE);
        }

        // Text takes the item's cached text color in both branches; black is the value it falls
        // back to.
        if (contentItem.mPaliteTextColor != Color.BLACK) {
            viewHolder.mFeedDescriptionTextView.setTextColor(contentItem.mPaliteTextColor);
        } else {
            viewHolder.mFeedDescriptionTextView.setTextColor(Color.BLACK);
        }

        BasePostprocessor basePostprocessor = null;
        // The postprocessor is attached only while the background color is unknown, so once it is
        // cached the Palette work is skipped on later binds.
        if (contentItem.mPaliteBgColor == Integer.MIN_VALUE) {

            basePostprocessor =
                    new BasePostprocessor() {
                        @Override
                        public void process(final Bitmap bmp) {

                            // The sentinel is checked again because another bind of the same item
                            // may already have stored a color.
                            if (bmp != null && !bmp.isRecycled() && contentItem.mPaliteBgColor == Integer.MIN_VALUE) {
                                Palette.from(Bitmap.createBitmap(bmp)).generate(new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {

                                        // The text color changes only when a light vibrant swatch
                                        // exists; otherwise the item keeps its earlier text color.
                                        Palette.Swatch textSwatch = palette.getLightVibrantSwatch();
                                        if (textSwatch != null) {
                                            contentItem.mPaliteTextColor = textSwatch.getBodyTextColor();
                                            if (isHolderShowing(viewHolder, contentItem)) {
                                                viewHolder.mFeedDescriptionTextView.setTextColor(textSwatch.getBodyTextColor());
                                            }

                                        }

                                        // Falls back to white when the bitmap has no light vibrant
                                        // color.
                                        int backgroundColor = palette.getLightVibrantColor(Color.WHITE);
                                        LayerDrawable shape = (LayerDrawable) viewHolder.feedItemLayoutContainer.getBackground();
                                        GradientDrawable colorLayer = (GradientDrawable) shape.findDrawableByLayerId(R.id.colorLayer);
                                        // Only the first result is stored, so a second Palette run
                                        // for the same item cannot overwrite a color that is
                                        // already cached.
                                        if (contentItem.mPaliteBgColor == Integer.MIN_VALUE) {
                                            contentItem.mPaliteBgColor = backgroundColor;
                                        }
                                        if (isHolderShowing(viewHolder, contentItem)) {
                                            colorLayer.setColor(contentItem.mPaliteBgColor);
                                        }


                                    }
                                });
                            }

                        }

                        @Override
                        public String getName() {
                            // Name Fresco reports for this postprocessor.
                            return "redMeshPostprocessor";
                        }
                    };


        }


        // The postprocessor is null whenever the background color is already cached.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(GeneralUtils.prepareCorrectUri(contentItem.getThumbURL()))
                .setPostprocessor(basePostprocessor)
                .build();

        // Reusing the holder's old controller lets Fresco swap the request in place, and
        // tap-to-retry lets the user reload after a failed load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(GeneralUtils.prepareCorrectUri(contentItem.getThumbURL()))
                .setTapToRetryEnabled(true)
                .setImageRequest(imageRequest)
                .setOldController(viewHolder.mThumbnailImageView.getController())
                .build();
        viewHolder.mThumbnailImageView.setController(controller);


    }


    /**
     * Views are filled in onCreateViewHolder rather than by the constructor, and each holder keeps
     * its own entry animator for reuse.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private RelativeLayout mRootView;
        private SimpleDraweeView mThumbnailImageView;
        private RelativeLayout feedItemLayoutContainer;
        private TextView mFeedDescriptionTextView;
        private SimpleDraweeView mContentTypeImageView;
        private AnimatorSet mItemAnimatorSet;


        public ViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Edits the existing layout params in place; the type icon is square at 19% of the thumbnail
     * width, e.g. width 540 gives 102 by 102.
     */
    private void fixThumbnailSize(RelatedItemsRecycleViewAdapter.ViewHolder viewHolder) {

        ///// Fix thumbnail size
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.mThumbnailImageView.getLayoutParams();
        if (rl.height != mItemImageHeight) {
            rl.height = mItemImageHeight;
        }
        if (rl.width != mItemImageWidth) {
            rl.width = mItemImageWidth;
        }

        //// Fix small thumbnail size
        rl = (RelativeLayout.LayoutParams) viewHolder.mContentTypeImageView.getLayoutParams();
        rl.height = (int) (mItemImageWidth * 0.19);
        rl.width = rl.height;
    }


    /**
     * Prefers the secondary thumbnail URL and falls back to the item's icon resource ID when that
     * URL is null.
     */
    private void loadContentTypeThumbnail(ImageView thumbnailImageView, ContentItem contentItem) {

        if (contentItem.getSecondaryThumbURL() == null) {
            thumbnailImageView.setImageURI(GeneralUtils.prepareCorrectUri(contentItem.getIconResourceID()));
        } else {
            thumbnailImageView.setImageURI(GeneralUtils.prepareCorrectUri(contentItem.getSecondaryThumbURL()));
        }
    }


    /**
     * The item and position are captured at bind time, so the callback reports the position the
     * cell had when it was last bound.
     */
    public void setClickListenerToItem(RelatedItemsRecycleViewAdapter.ViewHolder viewHolder, final ContentItem contentItem, final int position) {

        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Only the first tap starts the animation; the gate reopens through a reset posted
                // only when a listener is registered.
                if (!mIsAnimationClick) {
                    mIsAnimationClick = true;
                    AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnGridItemClickListener != null) {
                                // The reset runs 2000 ms after the animation ends, while the
                                // listener is called right away.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsAnimationClick = false;
                                    }
                                }, 2000);
                                mOnGridItemClickListener.OnRelatedItemClick(contentItem, position);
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

    /**
     * The font is looked up again on every bind before the item name is set.
     */
    private void fixFontAndText(RelatedItemsRecycleViewAdapter.ViewHolder viewHolder, ContentItem contentItem) {
        Typeface typeface = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());
        viewHolder.mFeedDescriptionTextView.setTypeface(typeface);
        viewHolder.mFeedDescriptionTextView.setText(contentItem.getItemName());
    }


    public void setOnGridITemClickListener(IOnGridItemClickListener onGridITemClickListener) {
        mOnGridItemClickListener = onGridITemClickListener;
    }


    public interface IOnGridItemClickListener {
        void OnRelatedItemClick(ContentItem contentItem, int position);
    }

    /**
     * When isPadging is true, items are prepended and animation history is cleared because
     * positions shift; otherwise they are appended. No notify call is made here, so the caller
     * must notify the RecyclerView.
     */
    public void setContentData(final ArrayList<ContentItem> contentItemList,
                               final boolean isPadging) {
        if (isPadging) {
            animationExecutedSet.clear();
            mContentArrayList.addAll(0, contentItemList);
        } else {

            if (mContentArrayList.isEmpty()) {
                mContentArrayList.addAll(contentItemList);
            } else {
                mContentArrayList.addAll(mContentArrayList.size(), contentItemList);
            }

        }
    }

    /**
     * Clears rows and animation history but keeps the impression list, so items already reported
     * are not logged again after a reload.
     */
    public void clearContentData() {

        animationExecutedSet.clear();
        mContentArrayList.clear();
    }

    /**
     * A null list counts as empty.
     */
    public boolean isEmpty() {
        if (mContentArrayList != null) {
            return mContentArrayList.isEmpty();
        }
        return true;
    }

    /**
     * Updates sizes without notifying; holders pick them up when next created or bound.
     */
    public void setThumbnailImageSize(int width, int height) {
        mItemImageWidth = width;
        mItemImageHeight = height;
        AppLogger.printWarningLog("SET HEIGHT  : " + mItemImageHeight);
    }


    /**
     * Logs an impression only for a promoted item not yet reported, whose ID has no launch intent
     * on the device, and only while the panel is visible; it then also fires an async GET to the
     * item's impression URL if it has one.
     */
    private void sendImpressionLog(final ContentItem contentItem) {
        // Impressions only count while the related panel is visible
        if (contentItem != null && contentItem.getPromotedData() != null &&
                mImpressionsArrayList != null && !mImpressionsArrayList.contains(contentItem) &&
                DeviceUtils.getLaunchIntentForPackageName(mContext, contentItem.getItemID()) == null &&
                mIsRelatedPanelVisible) {

            mImpressionsArrayList.add(contentItem);
            AppLogger.printDebbugLog(TAG, ">>>>RELATED IMPRESSION: " + contentItem.getItemName());

            LogEventHelperTypeEvent.sendRelatedPromotedAppImpressionLog(mContext, contentItem, mCallingScreen, mLabel);
            // Third-party impression tracking
            if (contentItem.getImpUrl() != null) {
                BaseConnectionClient.makeAsyncGet(contentItem.getImpUrl(), null);
            }
        }


    }


    /**
     * Applies the same checks as sendImpressionLog to a batch, but sends only the log event and
     * makes no impression URL request.
     */
    public void sendImpressions(final List<ContentItem> contentItems) {

        if (contentItems != null && !contentItems.isEmpty() && mImpressionsArrayList != null) {
            for (ContentItem contentItem : contentItems) {
                if (contentItem != null && contentItem.getPromotedData() != null &&
                        !mImpressionsArrayList.contains(contentItem) &&
                        DeviceUtils.getLaunchIntentForPackageName(mContext, contentItem.getItemID()) == null &&
                        mIsRelatedPanelVisible) {
                    mImpressionsArrayList.add(contentItem);
                    AppLogger.printDebbugLog(TAG, ">>>>RELATED IMPRESSION: " + contentItem.getItemName());

                    LogEventHelperTypeEvent.sendRelatedPromotedAppImpressionLog(mContext, contentItem, mCallingScreen, mLabel);
                }

            }
        }
    }


    /**
     * Returns a subList view backed by the adapter's list rather than a copy; both bounds must be
     * below size, and to grows by one when to+1 < size. E.g. with size 10, (2,5) gives items 2..5
     * and (2,9) gives items 2..8; from > to throws, which is caught and returns an empty list.
     */
    public List<ContentItem> getContent(int from, int to) {

        List<ContentItem> contentItems = new ArrayList<>();

        if (from >= 0 && to >= 0) {
            try {
                if (mContentArrayList != null && mContentArrayList.size() > from && mContentArrayList.size() > to) {
                    if (mContentArrayList.size() > (to + 1)) {
                        to = to + 1;
                    }

                    contentItems = mContentArrayList.subList(from, to);
                }
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to get sub list: " + e.getMessage());
            }
        }
        return contentItems;

    }


    /**
     * Controls whether sendImpressionLog and sendImpressions record anything.
     */
    public void setIsRelatedPanelVisible(boolean isVisible) {
        mIsRelatedPanelVisible = isVisible;
    }

}
