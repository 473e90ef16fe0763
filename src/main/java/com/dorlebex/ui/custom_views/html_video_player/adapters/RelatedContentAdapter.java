/*
 * A RecyclerView adapter that shows a list of ContentItem cards. Each card gets a size worked out
 * from the screen size, container type and orientation, a Fresco-loaded thumbnail, a type icon, a
 * name and a promoted badge. When an item has no stored colours, a Palette postprocessor reads its
 * thumbnail and stores the card background and text colours on the item. Binding reports each
 * position's first impression to the RelatedContentListener, and taps go to onClick, which locks
 * further clicks until 1500 ms after the click animation ends. setContent replaces the items and
 * clears the impression record. For FEED_PANEL, setItemHeight and setThumbnailRatio give the card
 * size, and findCorrectTypeIcon stores the icon IDs that binding later reads.
 */
package com.dorlebex.ui.custom_views.html_video_player.adapters;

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
import com.dorlebex.lib.util.FontUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The adapter is the single click listener for every card root, and it finds the clicked holder
 * through the view's tag.
 */
public class RelatedContentAdapter extends RecyclerView.Adapter<RelatedContentAdapter.ViewHolder> implements
        View.OnClickListener {

    private final String TAG = RelatedContentAdapter.class.getSimpleName();
    public static final int COLUMNS_COUNT_PHONE_PORTRAIT = 2;
    public static final int COLUMNS_COUNT_PHONE_LANDSCAPE = 3;
    public static final int COLUMNS_COUNT_TABLET_PORTRAIT = 2;
    public static final int COLUMNS_COUNT_TABLET_LANDSCAPE = 2;
    /**
     * Height-to-width ratios used by fixItemSize outside FEED_PANEL as height = width * ratio, so
     * a 500 px wide card at 0.80 is 400 px high.
     */
    public static final float ITEM_RATIO_PHONE_PORTRAIT = 0.80f;
    public static final float ITEM_RATIO_PHONE_LANDSCAPE = 0.80f;
    public static final float ITEM_RATIO_TABLET_PORTRAIT = 0.80f;
    public static final float ITEM_RATIO_TABLET_LANDSCAPE = 0.65f;

    /**
     * The adapter's own list, refilled in place by setContent; the caller's list object is not
     * kept.
     */
    private ArrayList<ContentItem> mContent;
    private RelatedContentListener mRelatedContentListener;
    /**
     * Click gate: setContent sets it to true, onClick clears it, and it is set again 1500 ms after
     * the click animation ends.
     */
    private boolean mIsCanClick;
    private RELATED_CONTENT_CONTAINER_TYPE mContainerType;
    private Context mContext;
    private float mThumbnailRatio;
    private float mItemHeight;
    private LinearInterpolator mLinearInterpolator;
    /**
     * Positions already counted as impressions; setContent clears it, so new content is reported
     * again from position 0.
     */
    private HashSet<Integer> mImpressionsSet;
    private int mContentTypeIconSize;

    /**
     * Highest position bound so far. Positions at or below it are reset instead of animated, so
     * scrolling back does not replay the entrance.
     */
    private int mLastPosition = -1;

    /**
     * The card grows from half size to full while fading in; onBindViewHolder adds a linear
     * interpolator and a 300 ms duration.
     */
    private Animator[] getAnimators(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        return new ObjectAnimator[]{scaleX, scaleY, alpha};
    }

    /**
     * Returns every transform to identity so a recycled view left mid-animation shows at full
     * size. The pivot is the centre of the measured size, which is 0,0 before the first measure.
     */
    private void clearAnimation(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null);
    }

    /**
     * new Handler() binds to the constructing thread's Looper, so the adapter must be built on a
     * thread that has one, normally the main thread.
     */
    private Handler mHandler;

    public RelatedContentAdapter(Context context, RELATED_CONTENT_CONTAINER_TYPE containerType) {
        super();
        mHandler = new Handler();
        mContainerType = containerType;
        mContext = context;
        mContent = new ArrayList<ContentItem>();
        mImpressionsSet = new HashSet<Integer>();
        mLinearInterpolator = new LinearInterpolator();
    }

    /**
     * Read only for FEED_PANEL, where it becomes the card height and the width is derived from it.
     */
    public void setItemHeight(float itemHeight) {
        mItemHeight = itemHeight;
    }


    /**
     * Sets the content associated with each entry in the adapter, this method is "thread safe".
     *
     * @param content <code>ArrayList</code> containing the View data
     */
    public void setContent(final ArrayList<ContentItem> content) {
        // Null content is ignored, so the current items and click state stay as they are. Going
        // from empty to 6 items sends an insert for 0 to 6 plus a change for the same range;
        // otherwise the whole list is refreshed.
        synchronized (this) {
            if (content != null) {
                mIsCanClick = true;
                mImpressionsSet.clear();
                if (mContent.isEmpty()) {
                    mContent.clear();
                    mContent.addAll(content);
                    notifyItemRangeInserted(0, getItemCount());
                    notifyItemRangeChanged(0, getItemCount());
                } else {
                    mContent.clear();
                    mContent.addAll(content);
                    notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Sets the "type" icon
     */
    public static void findCorrectTypeIcon(ArrayList<ContentItem> content) {
        // The list must be non-null. Each item is marked promoted when it has promoted data, and
        // APP items are always promoted. APP gets the store icon only for DORLEBEX_STORE and the
        // Google Play icon for any other open type. Types not listed, and APP with a null open
        // type, keep -1.
        for (ContentItem item : content) {
            int iconResourceID = -1;
            item.setIsPromoted(item.getPromotedData() != null);
            switch (item.getContentType()) {
                case WALLPAPER:
                    iconResourceID = R.drawable.related_content_type_desktop;
                    break;
                case GAME:
                    iconResourceID = R.drawable.related_content_type_game;
                    break;
                case IMAGE:
                    iconResourceID = R.drawable.related_content_type_pic;
                    break;
                case VIDEO:
                    iconResourceID = R.drawable.related_content_type_video;
                    break;
                case WEB_SITE:
                    iconResourceID = R.drawable.related_content_type_websites;
                    break;
                case APP:
                    item.setIsPromoted(true);
                    if (item.getHowToOpenType() != null) {
                        switch (item.getHowToOpenType()) {
                            case GOOGLE_PLAY:
                                iconResourceID = R.drawable.related_content_type_google_play;
                                break;
                            case DORLEBEX_STORE:
                                iconResourceID = R.drawable.related_content_type_store;
                                break;
                            case DEFAULT_ACTION:
                                iconResourceID = R.drawable.related_content_type_google_play;
                                break;
                            default:
                                iconResourceID = R.drawable.related_content_type_google_play;
                                break;
                        }
                    }
                    break;
            }
            item.setIconResourceID(iconResourceID);
        }
    }


    @Override
    public int getItemCount() {
        return mContent == null ? 0 : mContent.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.related_content_item_layout, parent, false);

        final ViewHolder vh = new ViewHolder(v);
        // The holder is stored as the tag so onClick can get the adapter position back from the
        // tapped view.
        vh.mRootView.setOnClickListener(this);
        vh.mRootView.setTag(vh);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // i must be within mContent; a null entry skips all content binding but still takes part
        // in the entrance animation.
        final ContentItem contentItem = mContent.get(i);

        if (contentItem != null) {
            handleImpresseion(i, mContainerType);
            // fixItemSize must run before fixPromotedIndication, because the badge size is read
            // from the card width that fixItemSize sets.
            fixItemSize(viewHolder);
            fixPromotedIndication(viewHolder);
            loadThumbnailAndSetBackgroundAndTextColor(viewHolder, contentItem);
            loadContentTypeIcon(viewHolder, contentItem);
            setItemDescription(viewHolder, contentItem);
            setPromotedIndication(viewHolder, contentItem);
            if (contentItem.getIsPromoted())
                viewHolder.mPromotedIndication.setVisibility(View.VISIBLE);
            else
                viewHolder.mPromotedIndication.setVisibility(View.INVISIBLE);
        }

        // Binding 0, 1 and 2 animates each and leaves mLastPosition at 2; binding position 1 again
        // after scrolling back only resets its transforms.
        if (i > mLastPosition) {
            for (Animator anim : getAnimators(viewHolder.mRootView)) {
                anim.setInterpolator(mLinearInterpolator);
                anim.setDuration(300).start();
            }
            mLastPosition = i;
        } else {
            clearAnimation(viewHolder.mRootView);
        }
    }

    /**
     * The badge is 0.2667 of the card width and its height is 0.2361 of the badge width: a 300 px
     * card gives an 80 px wide, 18 px high badge.
     */
    private void fixPromotedIndication(ViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolder.mPromotedIndication.getLayoutParams().width =
                    (int) (viewHolder.mRootView.getLayoutParams().width *
                            0.26666668F);

            viewHolder.mPromotedIndication.getLayoutParams().height =
                    (int) (viewHolder.mPromotedIndication.getLayoutParams().width *
                            0.2361111F);
        }
    }

    /**
     * The badge is hidden first so a recycled holder never keeps a previous item's badge.
     */
    private void setPromotedIndication(ViewHolder viewHolder, ContentItem contentItem) {
        if (viewHolder != null & contentItem != null) {
            viewHolder.mPromotedIndication.setVisibility(View.INVISIBLE);
            if (contentItem.getIsPromoted())
                viewHolder.mPromotedIndication.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The internal RecyclerView.ViewHolder used by the adapter.
     * By using this additional layer we save the "findViewById" calls which are very expensive
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView mRootView;
        private SimpleDraweeView mThumbnailSimpleDraweeView;
        private SimpleDraweeView mContentTypeSimpleDraweeView;
        private TextView mDescriptionTextView;
        private ImageView mPromotedIndication;

        public ViewHolder(View view) {
            super(view);
            mRootView = (CardView) view;
            mThumbnailSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.ThumbnailSimpleDraweeView);
            mContentTypeSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.ContentTypeIconSimpleDraweeView);
            mDescriptionTextView = (TextView) mRootView.findViewById(R.id.RelatedContentDescriptionTextView);
            mDescriptionTextView.setTypeface(FontUtils.getFont(mDescriptionTextView.getContext(), FontUtils.FONT_TYPE.DOSIS_BOLD.getValue()));

            mPromotedIndication = (ImageView) mRootView.findViewById(R.id.PromotedIndicationImageView);
            mPromotedIndication.setImageBitmap(BitmapFactory.decodeResource(mRootView.getResources(), R.drawable.sponsored));
        }
    }


    @Override
    public void onClick(final View v) {
        // A holder can still yield NO_POSITION (-1) during layout changes, and the condition below
        // rejects it.
        final int finalPosition = getItemPosition((ViewHolder) v.getTag());

        // A second tap during the animation is ignored because the gate is already false.
        if (mIsCanClick && finalPosition != RecyclerView.NO_POSITION && mContent.size() > finalPosition) {
            mIsCanClick = false;
            AppAnimationUtils.animateClick(v, new AppAnimationUtils.IOnAnimateLClickListener() {
                @Override
                public void onClickEnd() {
                    // The gate reopens 1500 ms after the animation ends, while the listener is
                    // called right away with the position captured at tap time.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsCanClick = true;
                        }
                    }, 1500);

                    if (mRelatedContentListener != null) {
                        mRelatedContentListener.onRelatedContentItemClick(finalPosition);
                    }
                }
            });
        }
    }

    /**
     * The parameter shadows the field of the same name and receives its value. A position is
     * recorded even when no report is sent, such as with no listener or the wrong orientation, so
     * it is not reported later for the same content. FEED_PANEL always reports,
     * VIDEO_HORIZONTAL_SCROLL only in landscape, and VIDEO_GRID only in portrait.
     */
    private void handleImpresseion(int itemPosition, RELATED_CONTENT_CONTAINER_TYPE mContainerType) {
        if (!mImpressionsSet.contains(itemPosition)) {
            mImpressionsSet.add(itemPosition);

            if (mRelatedContentListener != null) {
                int activityOrientation = mContext.getResources().getConfiguration().orientation;

                switch (mContainerType) {
                    case FEED_PANEL:
                        mRelatedContentListener.onFirstTimeItemShown(itemPosition, mContainerType);
                        break;

                    case VIDEO_HORIZONTAL_SCROLL:
                        if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mRelatedContentListener.onFirstTimeItemShown(itemPosition, mContainerType);
                        }
                        break;

                    case VIDEO_GRID:
                        if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            mRelatedContentListener.onFirstTimeItemShown(itemPosition, mContainerType);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Uses the adapter position and falls back to the layout position when the adapter position is
     * NO_POSITION; the result may still be -1.
     */
    private int getItemPosition(ViewHolder finalViewHolder) {
        int finalPosition = -1;
        if (finalViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            finalPosition = finalViewHolder.getAdapterPosition();
        } else {
            finalPosition = finalViewHolder.getPosition();
        }
        return finalPosition;
    }

    /**
     * Asynchronous colour callbacks can arrive after the holder was rebound to another item, so
     * the item now at its position is compared by identity before any view is touched.
     */
    private boolean isHolderShowing(ViewHolder viewHolder, ContentItem contentItem) {
        int position = viewHolder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < mContent.size() && mContent.get(position) == contentItem;
    }

    /**
     * Loads thumbnail (using fresco), and adjust the card's background color and description color accordingly
     */
    private void loadThumbnailAndSetBackgroundAndTextColor(final ViewHolder viewHolder, final ContentItem baseContentItem) {
        // -1 means no background colour has been stored yet; only then is a postprocessor attached
        // to take colours from the image.
        ImageRequest request;
        BasePostprocessor basePostprocessor = null;

        // If no color, creates BasePostprocessor to "grab colors" from the image
        if (baseContentItem.getPaletteBgColor() == -1) {
            basePostprocessor = new BasePostprocessor() {
                @Override
                public String getName() {
                    return "palettePostprocessor";
                }

                @Override
                public void process(Bitmap bitmap) {
                    // The colour is checked again because another bind of the same item may have
                    // stored colours in the meantime.
                    if (bitmap != null && !bitmap.isRecycled() && baseContentItem.getPaletteBgColor() == -1) {
                        // Palette generation is asynchronous, so it is given a bitmap created from
                        // the pipeline's bitmap instead of the one passed to process.
                        final Bitmap copyBitmap = Bitmap.createBitmap(bitmap);
                        if (copyBitmap != null) {
                            Palette.from(copyBitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    if (palette != null) {
                                        // The text colour changes only when a light vibrant swatch
                                        // exists; the background falls back to white when there is
                                        // none.
                                        Palette.Swatch swatch = palette.getLightVibrantSwatch();
                                        if (swatch != null) {
                                            baseContentItem.setPaletteTextColor(swatch.getBodyTextColor());
                                            if (isHolderShowing(viewHolder, baseContentItem)) {
                                                viewHolder.mDescriptionTextView.setTextColor(baseContentItem.getPaletteTextColor());
                                            }
                                        }

                                        // Once stored, the colour is no longer -1, so later binds
                                        // of this item load the thumbnail without a postprocessor.
                                        baseContentItem.setPaletteBgColor(palette.getLightVibrantColor(Color.WHITE));
                                        if (isHolderShowing(viewHolder, baseContentItem)) {
                                            viewHolder.mRootView.setCardBackgroundColor(baseContentItem.getPaletteBgColor());
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Colors are already known, apply them on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isHolderShowing(viewHolder, baseContentItem)) {
                                    viewHolder.mDescriptionTextView.setTextColor(baseContentItem.getPaletteTextColor());
                                    viewHolder.mRootView.setCardBackgroundColor(baseContentItem.getPaletteBgColor());
                                }
                            }
                        });
                    }
                }
            };
        }

        // A null postprocessor gives a plain load; the old controller lets Fresco reuse the
        // recycled view's controller.
        request = ImageRequestBuilder.newBuilderWithSource(GeneralUtils.prepareCorrectUri(baseContentItem.getThumbURL()))
                .setPostprocessor(basePostprocessor)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(viewHolder.mThumbnailSimpleDraweeView.getController())
                .build();
        viewHolder.mThumbnailSimpleDraweeView.setController(controller);

        // Update text and card ui elements (needed when using recycleview)
        viewHolder.mDescriptionTextView.setTextColor(baseContentItem.getPaletteTextColor());
        viewHolder.mRootView.setCardBackgroundColor(baseContentItem.getPaletteBgColor());
    }

    /**
     * Loads the type icon (using fresco): the secondary thumbnail if present, otherwise the local resource icon
     */
    private void loadContentTypeIcon(final ViewHolder viewHolder, final ContentItem contentItem) {
        // The secondary thumbnail takes priority; otherwise the resource ID stored by
        // findCorrectTypeIcon is used.
        if (contentItem.getSecondaryThumbURL() != null) {
            viewHolder.mContentTypeSimpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(contentItem.getSecondaryThumbURL()));
        } else {
            viewHolder.mContentTypeSimpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(contentItem.getIconResourceID()));
        }
    }

    /**
     * Sets the item's description
     */
    private void setItemDescription(final ViewHolder viewHolder, final ContentItem contentItem) {
        if (viewHolder != null && contentItem != null) {
            viewHolder.mDescriptionTextView.setText(contentItem.getItemName());
        }
    }

    /**
     * Used only for FEED_PANEL, as the width-to-height ratio of the card.
     */
    public void setThumbnailRatio(float ratio) {
        mThumbnailRatio = ratio;
    }

    /**
     * Sets items sizes
     */
    private void fixItemSize(ViewHolder viewHolder) {
        // Two lines by default; FEED_PANEL and phone landscape switch to one line.
        viewHolder.mDescriptionTextView.setLines(2);
        viewHolder.mDescriptionTextView.setMaxLines(2);

        float ratioUsed = 1f;
        int portraitForumulaFactor = 2;

        if (mContainerType == RELATED_CONTENT_CONTAINER_TYPE.FEED_PANEL) {
            viewHolder.mDescriptionTextView.setLines(1);
            viewHolder.mDescriptionTextView.setMaxLines(1);
            portraitForumulaFactor = 3;
            ratioUsed = mThumbnailRatio;
        } else {
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                boolean isTablet = ScreenUtils.getIsTablet(mContext);
                if (!isTablet) {
                    portraitForumulaFactor = 3;
                    viewHolder.mDescriptionTextView.setLines(1);
                    viewHolder.mDescriptionTextView.setMaxLines(1);
                    ratioUsed = ITEM_RATIO_PHONE_LANDSCAPE;
                } else {
                    ratioUsed = ITEM_RATIO_TABLET_LANDSCAPE;
                }
            } else {
                boolean isTablet = ScreenUtils.getIsTablet(mContext);
                if (!isTablet) {
                    ratioUsed = ITEM_RATIO_PHONE_PORTRAIT;
                } else {
                    ratioUsed = ITEM_RATIO_TABLET_PORTRAIT;
                }
            }
        }

        // The shorter screen side is divided by the factor before dpTOpx(8) is subtracted. With a
        // 1080 px side, portrait factor 2 and a 24 px result from dpTOpx, that is 540 - 24 = 516.
        final int sizeInPix = Math.min(
                ScreenUtils.getScreenSize(mContext, true),
                ScreenUtils.getScreenSize(mContext, false)
        ) / portraitForumulaFactor - GeneralUtils.dpTOpx(mContext, 8);

        int width = sizeInPix;
        // Continuing that case, a phone in portrait gives a 516 by 412 px card.
        int height = (int) (width * ratioUsed);

        // FEED_PANEL ignores the screen width: a 300 px item height and 0.8 ratio give a 240 px
        // wide card.
        if (mContainerType == RELATED_CONTENT_CONTAINER_TYPE.FEED_PANEL) {
            height = (int) mItemHeight;
            width = (int) (mItemHeight * ratioUsed);
        }

        // The cast needs the card's parent to be a RecyclerView, and the icon cast below needs a
        // RelativeLayout parent.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.mRootView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        viewHolder.mRootView.setLayoutParams(layoutParams);

        // Changing "content type" icon size
        mContentTypeIconSize = (int) (width * 0.20);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mContentTypeSimpleDraweeView.getLayoutParams();
        contentLayoutParams.width = mContentTypeIconSize;
        contentLayoutParams.height = mContentTypeIconSize;
        contentLayoutParams.rightMargin = (int) (mContentTypeIconSize * 0.25);
        contentLayoutParams.bottomMargin = -1 * (int) (mContentTypeIconSize * 0.60);
        viewHolder.mContentTypeSimpleDraweeView.setLayoutParams(contentLayoutParams);

    }

    /**
     * With no listener, clicks still animate and impressions are still recorded, but no one is
     * told.
     */
    public void setRelatedContentListener(RelatedContentListener listener) {
        mRelatedContentListener = listener;
    }

    /**
     * A pending re-enable from an earlier click still runs and can override a false set here.
     */
    public void setIsCanClick(boolean isCanClick) {
        mIsCanClick = isCanClick;
    }

    /**
     * Sizing and impression rules change only on the next bind; cards already bound keep their
     * sizes until they are rebound.
     */
    public void setContainerType(RELATED_CONTENT_CONTAINER_TYPE containerType) {
        mContainerType = containerType;
    }

}
