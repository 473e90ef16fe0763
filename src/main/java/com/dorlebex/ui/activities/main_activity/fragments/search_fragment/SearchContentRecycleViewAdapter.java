/*
 * Binds a list of content items to fixed-size card tiles in a RecyclerView grid. The tile size
 * comes from screen width divided by a column count, which depends on orientation and on whether
 * the device is a tablet. Each bind sizes the card and loads the thumbnail through Fresco. On the
 * first load, a postprocessor extracts Palette colours and caches them on the item for later
 * binds. Each bind also sets a content-type icon and a promoted badge, and animates tiles at
 * positions not shown before. One shared click listener finds the holder via the view tag, blocks
 * further clicks until two seconds after the click animation ends, then reports the position to
 * the listener.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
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
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;

import java.util.ArrayList;

/**
 * The adapter itself is the click listener for every card, so there is one listener object rather
 * than one per holder.
 */
public class SearchContentRecycleViewAdapter extends RecyclerView.Adapter<SearchContentRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    private final String TAG = SearchContentRecycleViewAdapter.class.getSimpleName();

    // region Constants
    public static final float ITEM_RATIO_PHONE_PORTRAIT = 0.8f;
    /**
     * The ITEM_RATIO values are height-to-width factors applied in fixItemSize; all are 0.8 except
     * tablet landscape, whose cards are flatter at 0.65.
     */
    public static final float ITEM_RATIO_PHONE_LANDSCAPE = 0.8f;

    public static final float ITEM_RATIO_TABLET_PORTRAIT = 0.8f;
    public static final float ITEM_RATIO_TABLET_LANDSCAPE = 0.65f;

    /**
     * The column counts divide the screen size value into card widths; more columns means narrower
     * cards.
     */
    public static final int COLUMNS_COUNT_PHONE_PORTRAIT = 2;
    public static final int COLUMNS_COUNT_PHONE_LANDSCAPE = 3;

    public static final int COLUMNS_COUNT_TABLET_PORTRAIT = 3;
    public static final int COLUMNS_COUNT_TABLET_LANDSCAPE = 4;
    // endregion

    // region Members
    private int mLastPosition = -1;
    /**
     * Recomputed on every bind as 20% of the card width, so it holds the size from the most recent
     * bind.
     */
    private int mContentTypeIconSize;

    /**
     * Click gate: cleared when a click is accepted, set back after a two-second delay or by
     * setContent with a non-null list.
     */
    private boolean mIsCanClick;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * adapter.
     */
    private Handler mHandler = new Handler();

    private RelatedContentListener mRelatedContentListener;
    private ArrayList<ContentItem> mContent = new ArrayList();
    /**
     * Items already reported through onFirstTimeItemShown; contains relies on ContentItem
     * equality, and clearing this list lets the same items be reported again after new content is
     * set.
     */
    private ArrayList<ContentItem> mImpresseionsArrayList = new ArrayList();

    private LinearInterpolator mLinearInterpolator = new LinearInterpolator();
    // endregion

    // region Constructors
    public SearchContentRecycleViewAdapter(Context context) {

    }
    // endregion

    // region Private Methods
    private Animator[] getAnimators(View view) {

        // Each tile fades in from transparent and grows from half size to full size.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.5F, 1.0F});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.5F, 1.0F});

        return new ObjectAnimator[]{scaleX, scaleY, alpha};
    }

    /**
     * Restores every transformed property so a recycled view does not keep a partial scale or
     * alpha from an earlier entrance animation; the pivots go back to the view's centre.
     */
    private void clearAnimation(View view) {

        ViewCompat.setAlpha(view, 1.0f);
        ViewCompat.setScaleY(view, 1.0f);
        ViewCompat.setScaleX(view, 1.0f);
        ViewCompat.setTranslationY(view, 0.0f);
        ViewCompat.setTranslationX(view, 0.0f);
        ViewCompat.setRotation(view, 0.0f);
        ViewCompat.setRotationY(view, 0.0f);
        ViewCompat.setRotationX(view, 0.0f);
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Also clears any interpolator left on the view's ViewPropertyAnimator.
        ViewCompat.animate(view).setInterpolator(null);
    }
    // endregion

    // region Publick Methods
    public void clearContentDataWithNotify() {

        // Resetting to -1 makes items from the next load animate again, starting at position 0.
        mLastPosition = -1;
        mImpresseionsArrayList.clear();

        // The size must be read before clearing, otherwise the removed range would be reported as
        // zero items.
        int count = mContent.size();

        mContent.clear();

        notifyItemRangeRemoved(0, count);
        notifyItemRangeChanged(0, count);
    }

    public void setContent(ArrayList<ContentItem> arrayList) {

        // Locks on the adapter instance; no other method of this adapter takes the lock.
        synchronized (this) {
            // A null list is ignored entirely: the content, the click flag and the impression
            // record all stay as they were.
            if (arrayList != null) {
                mIsCanClick = true;
                mImpresseionsArrayList.clear();

                // From an empty list the items are announced as an inserted range so RecyclerView
                // can run insert animations; replacing existing items falls back to a full
                // refresh. getItemCount here already returns the new size.
                if (mContent.isEmpty()) {

                    this.mContent.clear();
                    this.mContent.addAll(arrayList);
                    notifyItemRangeInserted(0, getItemCount());
                    notifyItemRangeChanged(0, getItemCount());

                } else {

                    this.mContent.clear();
                    this.mContent.addAll(arrayList);
                    notifyDataSetChanged();
                }
            }
        }
    }
    // endregion

    // region Overrided Methods
    @Override
    public int getItemCount() {

        return this.mContent != null ? this.mContent.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the layout's params are generated for it.
        View view = inflater.inflate(R.layout.related_content_item_layout, parent, false);

        ViewHolder holder = new ViewHolder(view);

        holder.mRootView.setOnClickListener(this);
        // The holder is stored as the tag so the shared onClick can find it from the clicked view.
        holder.mRootView.setTag(holder);

        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ContentItem item = mContent.get(position);
        if (item != null) {
            // fixItemSize must run before fixPromotedIndication, because the badge width is read
            // from the card width that fixItemSize has just set.
            this.fixItemSize(holder);
            this.fixPromotedIndication(holder);
            this.loadThumbnailAndSetBackgroundAndTextColor(holder, item);
            this.loadContentTypeIcon(holder, item);
            this.setItemDescription(holder, item);
            this.setPromotedIndication(holder, item);
        }

        // mLastPosition only grows until content is reset, so only positions beyond the furthest
        // one already bound animate. For example, after binding 0 to 5 while scrolling down,
        // scrolling back and rebinding position 2 resets the view instead of animating.
        if (position > mLastPosition) {
            Animator[] array;
            int length = (array = getAnimators(holder.mRootView)).length;

            for (int i = 0; i < length; ++i) {
                Animator animator = array[i];
                animator.setInterpolator(mLinearInterpolator);
                // setDuration returns the animator, so the three 300 ms animators start together,
                // unsynchronised by any AnimatorSet.
                animator.setDuration(300).start();
            }

            mLastPosition = position;
        } else {

            clearAnimation(holder.mRootView);
        }
    }
    // endregion

    // region Inner Classes
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView mRootView;

        private SimpleDraweeView mThumbnailSimpleDraweeView;
        private SimpleDraweeView mContentTypeSimpleDraweeView;

        private TextView mDescriptionTextView;
        private ImageView mPromotedIndication;

        public ViewHolder(View view) {

            super(view);

            // The layout's root must be a CardView or this cast throws.
            mRootView = (CardView) view;

            mThumbnailSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.ThumbnailSimpleDraweeView);
            mContentTypeSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.ContentTypeIconSimpleDraweeView);
            mDescriptionTextView = (TextView) mRootView.findViewById(R.id.RelatedContentDescriptionTextView);
            mDescriptionTextView.setTypeface(FontUtils.getFont(mDescriptionTextView.getContext(), FontUtils.FONT_TYPE.DOSIS_BOLD.getValue()));


            mPromotedIndication = (ImageView) mRootView.findViewById(R.id.PromotedIndicationImageView);
            // The badge bitmap is decoded from resources once per created holder, not once per
            // bind.
            mPromotedIndication.setImageBitmap(BitmapFactory.decodeResource(mRootView.getResources(), R.drawable.sponsored));
        }
    }
    // endregion

    private void fixPromotedIndication(ViewHolder viewHolder) {

        if (viewHolder != null) {
            // The badge is 0.26666668 of the card width and its height 0.2361111 of the badge
            // width, truncated to int. For example, a 540 px card gives a 144 px badge and a
            // height of 33, since 33.99999 truncates down.
            viewHolder.mPromotedIndication.getLayoutParams().width = (int) (viewHolder.mRootView.getLayoutParams().width * 0.26666668F);
            viewHolder.mPromotedIndication.getLayoutParams().height = (int) (viewHolder.mPromotedIndication.getLayoutParams().width * 0.2361111F);

        }
    }

    private void setPromotedIndication(ViewHolder viewHolder, ContentItem item) {

        if (viewHolder != null && item != null) {
            // Hidden first on every bind because a recycled holder may still show the badge from
            // its previous item.
            viewHolder.mPromotedIndication.setVisibility(View.INVISIBLE);

            if (item.getContentType() != null) {
                switch(item.getContentType()) {
                    case APP:
                    case EXTERNAL_BROWSER_URL:
                    case GOOGLE_PLAY_APPLICATION:
                    case PROMOTED_PLAY_APPLICATION:
                    {

                        viewHolder.mPromotedIndication.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }


    public void setIsCanClick(boolean isCanClick) {
        mIsCanClick = isCanClick;
    }

    public void setRelatedContentListener(RelatedContentListener relatedContentListener) {
        this.mRelatedContentListener = relatedContentListener;
    }

    @Override
    public void onClick(View view) {

        // The tag was set to the holder in onCreateViewHolder.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final int position = getItemPosition(viewHolder);

        // The bounds check handles a holder whose position is no longer inside the current list.
        if (mIsCanClick && position != RecyclerView.NO_POSITION && mContent.size() > position) {
            // Cleared before the animation starts so repeated taps during the animation and the
            // following two seconds are ignored.
            mIsCanClick = false;
            ContentItem item = mContent.get(position);

            AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {
                @Override
                public void onClickEnd() {

                    // The delayed re-enable is posted when the animation ends, so the blocking
                    // time is the animation length plus 2000 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsCanClick = true;
                        }
                    }, 2000);

                    if (mRelatedContentListener != null) {
                        // The position captured at click time is reported, even if the list has
                        // changed during the animation.
                        mRelatedContentListener.onRelatedContentItemClick(position);
                    }
                }
            });
        }
    }



    public ArrayList<ContentItem> getContent() {
        // Returns the adapter's own list rather than a copy; changes made through it are not
        // announced to RecyclerView.
        return mContent;
    }

    /**
     * Reports an item at most once per content load, and only for FEED_PANEL containers; other
     * container types are neither reported nor recorded.
     */
    private void handleImpresseion(ContentItem item, int index, RELATED_CONTENT_CONTAINER_TYPE containerType) {

        if (!mImpresseionsArrayList.contains(item)) {
            if(mRelatedContentListener != null) {

                switch (containerType) {
                    case FEED_PANEL:
                        mRelatedContentListener.onFirstTimeItemShown(index, containerType);
                        mImpresseionsArrayList.add(item);
                        break;
                }
            }
        }
    }

    /**
     * Used by asynchronous colour callbacks to check that the holder has not been rebound to
     * another item meanwhile; it compares by reference, not equality.
     */
    private boolean isHolderShowing(ViewHolder viewHolder, ContentItem contentItem) {

        int position = viewHolder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < mContent.size() && mContent.get(position) == contentItem;
    }

    /**
     * Falls back to the older getPosition when the adapter position is unknown, for example during
     * a pending layout.
     */
    private int getItemPosition(ViewHolder viewHolder) {

        int position = viewHolder.getAdapterPosition();
        return  position == RecyclerView.NO_POSITION ? viewHolder.getPosition() :  position;
    }

    private void loadThumbnailAndSetBackgroundAndTextColor(final ViewHolder viewHolder, final ContentItem contentItem) {

        BasePostprocessor postprocessor = null;

        // -1 marks colours not yet extracted, and the postprocessor is attached only then;
        // otherwise the cached colours applied at the end of this method are enough.
        if (contentItem.mPaliteBgColor == -1) {

            postprocessor = new BasePostprocessor() {

                @Override
                public void process(final Bitmap bitmap) {

                    // Rechecked because another bind of the same item may have stored colours
                    // while this image was loading.
                    if (bitmap != null && !bitmap.isRecycled() && contentItem.mPaliteBgColor == -1) {

                        // Palette reads a bitmap made with Bitmap.createBitmap from the processed
                        // one, and generates asynchronously, so the views are touched only in the
                        // callback and only if the holder still shows this item.
                        Palette.from(Bitmap.createBitmap(bitmap)).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {

                                // Text colour comes only from the light vibrant swatch; without
                                // one, the item's text colour stays as it was.
                                Palette.Swatch swatch = palette.getLightVibrantSwatch();
                                if (swatch != null) {

                                    contentItem.mPaliteTextColor = swatch.getBodyTextColor();
                                    if (isHolderShowing(viewHolder, contentItem)) {
                                        viewHolder.mDescriptionTextView.setTextColor(contentItem.mPaliteTextColor);
                                    }
                                }

                                // Color.WHITE as an int equals -1, the same value as the
                                // not-extracted marker. An image with no light vibrant colour
                                // therefore leaves the marker in place and is processed again on
                                // its next bind.
                                contentItem.mPaliteBgColor = palette.getLightVibrantColor(Color.WHITE);
                                if (isHolderShowing(viewHolder, contentItem)) {
                                    viewHolder.mRootView.setCardBackgroundColor(contentItem.mPaliteBgColor);
                                }
                            }
                        });

                    } else {

                        // Posted to the main looper because the views may only be changed there;
                        // it reapplies whatever colours the item currently holds.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isHolderShowing(viewHolder, contentItem)) {
                                    viewHolder.mDescriptionTextView.setTextColor(contentItem.mPaliteTextColor);
                                    viewHolder.mRootView.setCardBackgroundColor(contentItem.mPaliteBgColor);
                                }
                            }
                        });
                    }
                }

                @Override
                public String getName() {

                    return "palettePostprocessor";
                }
            };
        }

        // A null postprocessor means the image is loaded without extra processing.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(GeneralUtils.prepareCorrectUri(contentItem.getThumbURL()))
                .setPostprocessor(postprocessor).build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(viewHolder.mThumbnailSimpleDraweeView.getController())
                .build();

        viewHolder.mThumbnailSimpleDraweeView.setController(controller);

        // Applies the cached colours right away, so items seen before get their colours before the
        // image arrives.
        viewHolder.mDescriptionTextView.setTextColor(contentItem.mPaliteTextColor);
        viewHolder.mRootView.setCardBackgroundColor(contentItem.mPaliteBgColor);

    }

    private void loadContentTypeIcon(ViewHolder viewHolder, ContentItem contentItem) {

        // Stays 0 when the content type matches no case, or when an app-like type has no
        // how-to-open value.
        int drawableId = 0;

        switch (contentItem.getContentType()) {

            case APP:
            case GOOGLE_PLAY_APPLICATION:
            case PROMOTED_PLAY_APPLICATION:
            case EXTERNAL_BROWSER_URL: {
                // Only DORLEBEX_STORE gets the store icon; GOOGLE_PLAY, DEFAULT_ACTION and any
                // other value all use the Google Play icon.
                if (contentItem.getHowToOpenType() != null) {

                    switch (contentItem.getHowToOpenType()) {
                        case GOOGLE_PLAY:
                            drawableId = R.drawable.related_content_type_google_play;
                            break;
                        case DORLEBEX_STORE:
                            drawableId = R.drawable.related_content_type_store;
                            break;
                        case DEFAULT_ACTION:
                            drawableId = R.drawable.related_content_type_google_play;
                            break;
                        default:
                            drawableId = R.drawable.related_content_type_google_play;
                            break;
                    }
                }
            }
            // This break, outside the braces, ends the whole app-like case group.
            break;
            case WEB_SITE:
            case WEBSITE_URL:
                drawableId = R.drawable.related_content_type_websites;
                break;
            case STREAMING_VIDEO:
            case VIDEO:
            case VIMEO_VIDEO:
            case YOTUBE_VIDEO:
                drawableId = R.drawable.related_content_type_video;
                break;
            case IMAGE:
                drawableId = R.drawable.related_content_type_pic;
                break;
            case GAME:
            case WEB_GAME_URL:
                drawableId = R.drawable.related_content_type_game;
                break;
            case WALLPAPER:
                drawableId = R.drawable.related_content_type_desktop;
                break;
        }

        viewHolder.mContentTypeSimpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(Integer.valueOf(drawableId)));
    }
    private void setItemDescription(ViewHolder viewHolder, ContentItem contentItem) {

        if(viewHolder != null && contentItem != null) {

            viewHolder.mDescriptionTextView.setText(contentItem.getItemName());
        }
    }

    private void fixItemSize(ViewHolder viewHolder) {

        int itemWidth;
        int itemHeight;
        float scaleFactor;
        int columnCount = 0;
        RelativeLayout.LayoutParams p;

        // Fixing the text to exactly two lines keeps every card's text area the same height,
        // whatever the name's length.
        viewHolder.mDescriptionTextView.setLines(2);
        viewHolder.mDescriptionTextView.setMaxLines(2);

        // Orientation and tablet check together choose one of four column and ratio pairs.
        if (viewHolder.mRootView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (ScreenUtils.getIsDeviceTablet(viewHolder.mRootView.getContext())) {

                columnCount = COLUMNS_COUNT_TABLET_LANDSCAPE;
                scaleFactor = ITEM_RATIO_TABLET_LANDSCAPE;

            } else {

                scaleFactor = ITEM_RATIO_PHONE_LANDSCAPE;
                columnCount = COLUMNS_COUNT_PHONE_LANDSCAPE;
            }

        } else {

            if (ScreenUtils.getIsDeviceTablet(viewHolder.mRootView.getContext())) {

                columnCount = COLUMNS_COUNT_TABLET_PORTRAIT;
                scaleFactor = ITEM_RATIO_TABLET_PORTRAIT;
            } else {

                scaleFactor = ITEM_RATIO_PHONE_PORTRAIT;
                columnCount = COLUMNS_COUNT_PHONE_PORTRAIT;
            }
        }

        // Scale Item In RecycleView
        itemWidth = DeviceUtils.getScreenSize(viewHolder.mRootView.getContext(), true) / columnCount;

        itemHeight = (int) (scaleFactor * itemWidth);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.mRootView.getLayoutParams();

        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;

        // Setting the params back requests a new layout with the updated size.
        viewHolder.mRootView.setLayoutParams(layoutParams);


        // Fix Content Icon SimpleDraweeView
        mContentTypeIconSize = (int) (itemWidth * 0.20);

        p = (RelativeLayout.LayoutParams) viewHolder.mContentTypeSimpleDraweeView.getLayoutParams();


        p.width = mContentTypeIconSize;
        p.height = mContentTypeIconSize;
        p.rightMargin = (int) (mContentTypeIconSize * 0.25);
        p.bottomMargin = ((int) (mContentTypeIconSize * 0.60)) * -1;

        viewHolder.mContentTypeSimpleDraweeView.setLayoutParams(p);
    }
}
