/*
 * Shows a grid of ContentItem thumbnails in a RecyclerView, with one row layout and cell size for
 * the whole grid chosen by the gallery's content type and item type. One of the setContent
 * overloads loads the list, and for wallpaper galleries can put two placeholder entries in front
 * of it. getItemViewType and onCreateViewHolder then pick and inflate the layout, and
 * onBindViewHolder sizes each cell, loads its thumbnail through Fresco and sets its indicator
 * icons. fixViewSize stores the thumbnail size in shared fields, which the image request and the
 * click coordinates read later, so it must run before them on each bind. Clicks play an animation
 * and then report the item to a ContentItemListener; for wallpapers they also move the selection
 * state kept in mCurrentSelectedPosition and mlastSelectedPosition.
 */
package com.dorlebex.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.CONTENT_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.FILTER_TYPE;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragmentHelper;
import com.dorlebex.ui.custom_views.RippleView;

import java.util.ArrayList;

public class GalleryGridViewRecycleAdapter extends RecyclerView.Adapter<GalleryGridViewRecycleAdapter.ViewHolder> implements OnClickListener, OnLongClickListener {

    private final String TAG = GalleryGridViewRecycleAdapter.class.getSimpleName();

    /**
     * The ordinals are used as view type ints, and onCreateViewHolder turns them back with
     * values()[viewType], so the order of these constants is what links getItemViewType to the
     * inflated layout. EMPTY_VIEW has no layout case of its own.
     */
    private enum LayoutType {EMPTY_VIEW, VIDEO_GALLERY, VIDEO_CHANNEL, GAME, WALLPAPER, WEBSITE, IMAGE;}

    /**
     * Selection indexes into mContentArrayList, with -1 meaning none. The current one is the row
     * last clicked, and the last one is the row whose selected flag was set most recently, so it
     * can be cleared when the selection moves.
     */
    int mCurrentSelectedPosition = 0;
    int mlastSelectedPosition = 0;
    /**
     * Created on the thread that builds the adapter and bound to that thread's Looper. It only
     * resets mIsInClickMode after a delay.
     */
    private Handler mHandler = new Handler();

    private Context mContext;
    private ArrayList<ContentItem> mContentArrayList;
    /**
     * Items whose promoted impression has already been logged since the last setContent or
     * clearContent. Duplicates are judged by List.contains, and so by ContentItem equality.
     */
    private ArrayList<ContentItem> mImpressionsArrayList;
    private ContentItemListener mContentItemListener;
    private int mHeaderHeight;
    /**
     * IDs of the placeholder entries. getContent leaves them out, selection skips them, and
     * setThumb gives them fixed icons in place of a remote thumbnail.
     */
    public static final String SPECIAL_ITEM_ID_1 = "SPECIAL_ITEM_ID_1";
    public static final String SPECIAL_ITEM_ID_2 = "SPECIAL_ITEM_ID_2";
    private int mColumnNumber;
    /**
     * When false, the five-argument setContent adds no placeholder entries.
     */
    boolean mIsShowParentalControls = true;

    /**
     * Decoded at most once and kept for the adapter's lifetime; only its pixel height is used, to
     * shorten video gallery thumbnails.
     */
    private Bitmap tvBgBitmap;
    /**
     * The thumbnail size is shared by every row and holds whatever fixViewSize computed last.
     * setImageController uses it as the decode size, and onClick uses it for the reported
     * rectangle.
     */
    private int mThumbnailWidth;
    private int mThumbnailHeight;

    private ContentRequestAttr.CONTENT_TYPE mGalleryType;
    private ContentRequestAttr.ITEM_TYPE mItemType;
    /**
     * True from the start of a click animation until one second after it ends; clicks in that
     * window are ignored.
     */
    private boolean mIsInClickMode = false;

    private int mCornersRoundValue;
    int itemPadding;
    int thumbnailInnerPadding;

    public GalleryGridViewRecycleAdapter(Context context) {
        mContext = context;
        mContentArrayList = new ArrayList<ContentItem>();
        mImpressionsArrayList = new ArrayList<>();
        // Both values are pixel sizes from dimension resources. itemPadding is the cell margin for
        // video, game and website cells, and thumbnailInnerPadding is taken off each side of a
        // cell to get the thumbnail size.
        itemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.GalleryItemMargin);
        thumbnailInnerPadding = mContext.getResources().getDimensionPixelSize(R.dimen.GalleryItemFrameSize);

    }

    /**
     * Logs an item at most once per loaded list, only when it has promoted data and
     * DesktopFlowFragment.sCurrentSelectedPage is 1. Rows rebound after scrolling are skipped
     * because the item is already in mImpressionsArrayList.
     */
    private void sendImpressionLog(ViewHolder viewHolder, ContentItem contentItem) {
        if(contentItem!=null && contentItem.getPromotedData() != null && mImpressionsArrayList!=null && !mImpressionsArrayList.contains(contentItem) && DesktopFlowFragment.sCurrentSelectedPage == 1) {
            mImpressionsArrayList.add(contentItem);
            AppLogger.printDebbugLog(TAG,">>>>IMPRESSION: "+contentItem.getItemName());
            LogEventHelperTypeEvent.sendPromotedContentImpressionLog(mContext,contentItem);

        }
    }

    /**
     * Replaces the whole list and forgets which impressions were logged. The column count passed
     * in is stored here, while fixViewSize works out its own count from the screen configuration.
     */
    public void setContent(ArrayList<ContentItem> contentItemArrayList, ContentRequestAttr.CONTENT_TYPE type, ContentRequestAttr.ITEM_TYPE itemType, int columnNumber, boolean genericImpressionIsAvilable) {
        mColumnNumber = columnNumber;
        mGalleryType = type;
        mItemType = itemType;
        mImpressionsArrayList.clear();
        mContentArrayList.clear();

        // Only entered for WALLPAPER, so the GAME check below passes and both placeholders go in
        // front of the caller's items. For example, 5 items become 7 rows, with the placeholders
        // at positions 0 and 1.
        if (genericImpressionIsAvilable && mGalleryType == ContentRequestAttr.CONTENT_TYPE.WALLPAPER && mIsShowParentalControls) {
            ContentItem contentItem1 = new ContentItem();
            contentItem1.setContentType(type);
            contentItem1.setItemType(itemType);
            contentItem1.setItemID(SPECIAL_ITEM_ID_1);

            ContentItem contentItem2 = new ContentItem();
            contentItem2.setContentType(type);
            contentItem2.setItemType(itemType);
            contentItem2.setItemID(SPECIAL_ITEM_ID_2);

            contentItem1.setItemName(mContext.getString(R.string.GalleryAddWallpaperFromCamera));
            contentItem2.setItemName(mContext.getString(R.string.GalleryAddWallpaperFromGallery));


            mContentArrayList.add(contentItem1);
            if (mGalleryType != ContentRequestAttr.CONTENT_TYPE.GAME) {
                mContentArrayList.add(contentItem2);
            }
        }

        // The caller's items are copied into the adapter's own list by reference, so later changes
        // to the caller's list do not change the rows. A null argument throws
        // NullPointerException.
        mContentArrayList.addAll(contentItemArrayList);

        if (mGalleryType == ContentRequestAttr.CONTENT_TYPE.WALLPAPER) {
            // Must run after the items are added, because it stores list positions, and those
            // positions include any placeholders in front.
            initSelectedWallpaper();
        }

        notifyDataSetChanged();
    }

    /**
     * Sets the wallpaper selection from the active session's background URL. It matches each
     * non-placeholder item's content data by string equality, marks matches as selected and clears
     * every other flag. If several items match, all of them are flagged, but both positions end up
     * on the last match. For example, with two placeholders and a match at index 4, both positions
     * become 4.
     */
    private void initSelectedWallpaper() {
        String backgroundURL = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getKidDesktopBackgroundURL();

        // With no background URL the positions say nothing is selected, but the items' own
        // selected flags are left as they came in.
        if (backgroundURL == null) {
            mCurrentSelectedPosition = -1;
            mlastSelectedPosition = -1;
        } else {
            mCurrentSelectedPosition = -1;
            mlastSelectedPosition = -1;
            ContentItem contentItem = null;
            for (int i = 0; i < mContentArrayList.size(); i++) {
                contentItem = mContentArrayList.get(i);
                if (!contentItem.getItemID().endsWith(SPECIAL_ITEM_ID_1) && !contentItem.getItemID().endsWith(SPECIAL_ITEM_ID_2)) {
                    if (contentItem.getContentData().equals(backgroundURL)) {
                        mCurrentSelectedPosition = i;
                        mlastSelectedPosition = i;
                        contentItem.setIsSelected(true);
                    } else {
                        contentItem.setIsSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Clear the content from the list
     */
    public void clearContent() {
        mImpressionsArrayList.clear();
        mContentArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Loads a plain list: no placeholders, no wallpaper selection lookup, and the stored column
     * count is left unchanged.
     */
    public void setContent(ArrayList<ContentItem> contentItemArrayList, ContentRequestAttr.CONTENT_TYPE type, ContentRequestAttr.ITEM_TYPE itemType) {
        mContentArrayList.clear();
        mImpressionsArrayList.clear();
        mGalleryType = type;
        mItemType = itemType;

        mContentArrayList.addAll(contentItemArrayList);

        notifyDataSetChanged();
    }

    /**
     * Sets the cell's LayoutParams for the current gallery type and stores the matching thumbnail
     * size. Width is (screen size − 2·margin) / columns − 2·margin, and height is that width times
     * a factor for each type. Vertical margins are 1.5 times larger below KitKat, and horizontal
     * margins are always 0. Content types without a case leave the cell as inflated.
     */
    private void fixViewSize(ViewHolder viewHolder, final int position) {
        int screenWidth;
        int paddingFactor;

        int columnNumber = 3;
        // SCREENLAYOUT_SIZE_MASK isolates the size class. Only NORMAL screens get 2 columns in
        // portrait and 3 in landscape; every other size class gets 3 and 4.
        if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columnNumber = 3;
            } else {
                columnNumber = 2;
            }

        } else {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columnNumber = 4;
            } else {
                columnNumber = 3;
            }
        }

        int newHeight = 0;
        int newWidth = 0;

        //need to update the thumbnail ImageView size parameters based on the height and width from the layout in order to init the external query so we need
        //to calculate the view height and width inorder to get it right...

        switch (this.mGalleryType) {
            case IMAGE:
                // MainContainer's layout params must be RelativeLayout.LayoutParams, so its parent
                // has to be a RelativeLayout, otherwise this cast throws ClassCastException.
                RelativeLayout.LayoutParams paramsIMAGE = (RelativeLayout.LayoutParams) viewHolder.mainContainer.getLayoutParams();
                int screenSizeIMAGE = DeviceUtils.getScreenSize(mContext, true);
                paddingFactor = mContext.getResources().getDimensionPixelSize(R.dimen.GalleryItemImageMargin);
                // Example with a screen value of 1080, a margin of 12 and 3 columns: (1080 − 24) /
                // 3 = 352, and 352 − 24 = 328. Height is then (int)(328 × 1.004) = 329.
                screenWidth = (screenSizeIMAGE - (paddingFactor * 2)) / columnNumber - (paddingFactor * 2);
                newHeight = (int) (screenWidth * 1.004); //magic number
                newWidth = screenWidth;

                // With an inner padding of 4, the 328 × 329 cell above gives a 320 × 321
                // thumbnail.
                mThumbnailWidth = newWidth - (thumbnailInnerPadding * 2);
                mThumbnailHeight = newHeight - (thumbnailInnerPadding * 2);

                paramsIMAGE.width = newWidth;
                paramsIMAGE.height = newHeight;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    paramsIMAGE.setMargins(0, (int) (paddingFactor * 1.5), 0, (int) (paddingFactor * 1.5));
                } else {
                    paramsIMAGE.setMargins(0, paddingFactor, 0, paddingFactor);
                }

                viewHolder.mainContainer.setLayoutParams(paramsIMAGE);

                break;

            case VIDEO:
                // Only GALLERY and CHANNEL item types are sized; any other item type leaves the
                // cell and the thumbnail fields unchanged.
                switch (mItemType) {
                    case GALLERY:
                        RelativeLayout.LayoutParams paramsVIDEO_GALLERY = (RelativeLayout.LayoutParams) viewHolder.mainContainer.getLayoutParams();

                        int screenSizeVIDEO_GALLERY = DeviceUtils.getScreenSize(mContext, true);

                        screenWidth = (screenSizeVIDEO_GALLERY - (itemPadding * 2)) / columnNumber - (itemPadding * 2);
                        // Example with a screen value of 720, itemPadding 8 and 2 columns: (720 −
                        // 16) / 2 = 352, and 352 − 16 = 336. Height is (int)(336 × 0.7) = 235.
                        newHeight = (int) (screenWidth * 0.7); //magic number
                        newWidth = screenWidth;

                        mThumbnailWidth = newWidth - (thumbnailInnerPadding * 2);
                        if (mThumbnailHeight == 0) { // computed once, leaving room for the TV frame bottom
                            if (tvBgBitmap == null) {
                                tvBgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tv_channel_bottom_center);
                            }
                            // Example: a 235 px cell with inner padding 4 and a 30 px bitmap gives
                            // 235 − 8 − 30 = 197. After the first bind the check above skips this
                            // step, so the height stays fixed while the width is recomputed on
                            // every bind.
                            mThumbnailHeight = newHeight - (thumbnailInnerPadding * 2) - tvBgBitmap.getHeight();
                        }

                        paramsVIDEO_GALLERY.width = newWidth;
                        paramsVIDEO_GALLERY.height = newHeight;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            paramsVIDEO_GALLERY.setMargins(0, (int) (itemPadding * 1.5), 0, (int) (itemPadding * 1.5));
                        } else {
                            paramsVIDEO_GALLERY.setMargins(0, itemPadding, 0, itemPadding);
                        }

                        viewHolder.mainContainer.setLayoutParams(paramsVIDEO_GALLERY);

                        break;
                    case CHANNEL:
                        RelativeLayout.LayoutParams paramsVIDEO_CHANNEL = (RelativeLayout.LayoutParams) viewHolder.mainContainer.getLayoutParams();
                        int screenSizeVIDEO_CHANNEL = DeviceUtils.getScreenSize(mContext, true);
                        screenWidth = (screenSizeVIDEO_CHANNEL - (itemPadding * 2)) / columnNumber - (itemPadding * 2);
                        newHeight = (int) (screenWidth * 0.66); //magic number
                        newWidth = screenWidth;

                        mThumbnailWidth = newWidth - (thumbnailInnerPadding * 2);
                        mThumbnailHeight = newHeight - (thumbnailInnerPadding * 2);

                        paramsVIDEO_CHANNEL.width = newWidth;
                        paramsVIDEO_CHANNEL.height = newHeight;

                        // Only channel layouts that contain the play icon reach this. The icon is
                        // made square, with a side equal to 30% of the cell height; for example, a
                        // 222 px cell gives (int)(66.6) = 66.
                        if(viewHolder.mVideoOnTopPlayIconImageView != null)
                        {
                            RelativeLayout.LayoutParams playIconparams = (RelativeLayout.LayoutParams)viewHolder.mVideoOnTopPlayIconImageView.getLayoutParams();
                            playIconparams.height = (int)(paramsVIDEO_CHANNEL.height * 0.3);
                            playIconparams.width = (int)(paramsVIDEO_CHANNEL.height * 0.3);
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            paramsVIDEO_CHANNEL.setMargins(0, (int) (itemPadding * 1.5), 0, (int) (itemPadding * 1.5));
                        } else {
                            paramsVIDEO_CHANNEL.setMargins(0, itemPadding, 0, itemPadding);
                        }

                        viewHolder.mainContainer.setLayoutParams(paramsVIDEO_CHANNEL);

                        break;
                    default:
                        break;
                }
                break;

            // Same shape as IMAGE, but the margin comes from itemPadding and not from the image
            // margin resource.
            case GAME:
                //game
                //getting the main container
                RelativeLayout.LayoutParams paramsGAME = (RelativeLayout.LayoutParams) viewHolder.mainContainer.getLayoutParams();

                int screenSizeGAME = DeviceUtils.getScreenSize(mContext, true);
                screenWidth = (screenSizeGAME - (itemPadding * 2)) / columnNumber - (itemPadding * 2);
                newHeight = (int) (screenWidth * 1.004); //magic number
                newWidth = screenWidth;

                mThumbnailWidth = newWidth - (thumbnailInnerPadding * 2);
                mThumbnailHeight = newHeight - (thumbnailInnerPadding * 2);

                paramsGAME.width = newWidth;
                paramsGAME.height = newHeight;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    paramsGAME.setMargins(0, (int) (itemPadding * 1.5), 0, (int) (itemPadding * 1.5));
                } else {
                    paramsGAME.setMargins(0, itemPadding, 0, itemPadding);
                }

                viewHolder.mainContainer.setLayoutParams(paramsGAME);

                break;

            case WALLPAPER:
                RelativeLayout.LayoutParams paramsWALLPAPER = (RelativeLayout.LayoutParams) viewHolder.mainContainer.getLayoutParams();
                int screenSizeWALLPAPER = DeviceUtils.getScreenSize(mContext, true);
                // Wallpapers use their own margin resource and a taller factor; for example, a
                // width of 328 gives (int)(328 × 1.31) = 429.
                paddingFactor = mContext.getResources().getDimensionPixelSize(R.dimen.GalleryItemWallpaperMargin);
                screenWidth = (screenSizeWALLPAPER - (paddingFactor * 2)) / columnNumber - (paddingFactor * 2);
                newHeight = (int) (screenWidth * 1.31); //magic number
                newWidth = screenWidth;

                mThumbnailWidth = newWidth - (thumbnailInnerPadding * 2);
                mThumbnailHeight = newHeight - (thumbnailInnerPadding * 2);

                paramsWALLPAPER.width = newWidth;
                paramsWALLPAPER.height = newHeight;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    paramsWALLPAPER.setMargins(0, (int) (paddingFactor * 1.5), 0, (int) (paddingFactor * 1.5));
                } else {
                    paramsWALLPAPER.setMargins(0, paddingFactor, 0, paddingFactor);
                }

                viewHolder.mainContainer.setLayoutParams(paramsWALLPAPER);

                break;

            case WEB_SITE:
                RelativeLayout.LayoutParams paramsWEBSITE = (RelativeLayout.LayoutParams) viewHolder.mainContainer.getLayoutParams();
                int screenSizeWEBSITE = DeviceUtils.getScreenSize(mContext, true);
                screenWidth = (screenSizeWEBSITE - (itemPadding * 2)) / columnNumber - (itemPadding * 2);
                // Example: a width of 328 gives (int)(328 × 0.8) = 262.
                newHeight = (int) (screenWidth * 0.8); //magic number
                newWidth = screenWidth;

                mThumbnailWidth = newWidth - (thumbnailInnerPadding * 2);
                mThumbnailHeight = newHeight - (thumbnailInnerPadding * 2);

                paramsWEBSITE.width = newWidth;
                paramsWEBSITE.height = newHeight;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    paramsWEBSITE.setMargins(0, (int) (itemPadding * 1.5), 0, (int) (itemPadding * 1.5));
                } else {
                    paramsWEBSITE.setMargins(0, itemPadding, 0, itemPadding);
                }

                viewHolder.mainContainer.setLayoutParams(paramsWEBSITE);

                break;
        }


    }

    /**
     * Only layouts with ItemNameTextView show a name. The typeface is fetched again on every bind.
     */
    private void fixFontAndText(ViewHolder viewHolder, ContentItem contentItem) {
        if (viewHolder.mItemNameTextView != null) {
            viewHolder.mItemNameTextView.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
            viewHolder.mItemNameTextView.setText(contentItem.getItemName());
            viewHolder.mItemNameTextView.setVisibility(View.VISIBLE);
        }

    }

    private void setContentFilterIcon(ArrayList<FILTER_TYPE> filterTypeArrayList, View convertView) {
        SimpleDraweeView filterTypeIconImageView = (SimpleDraweeView) convertView.findViewById(R.id.FilterTypeIconImageView);
        for (int i = 0; i < filterTypeArrayList.size(); i++) {
            FILTER_TYPE filterType = filterTypeArrayList.get(i);
            switch (filterType) {
                default:
                    break;
            }
        }


    }

    /**
     * Picks the thumbnail source in priority order: the item's thumbnail URL first, then a fixed
     * icon for each placeholder ID (camera and gallery icons for wallpapers, manage and add icons
     * otherwise), and otherwise no image at all.
     */
    private void setThumb(ContentItem contentItem, ViewHolder viewHolder, String thumbUrl, SimpleDraweeView thumbnailImageView) {
        if (mGalleryType == CONTENT_TYPE.VIDEO && mItemType == ContentRequestAttr.ITEM_TYPE.CHANNEL) {
            AppLogger.printDebbugLog(TAG, "Here: thumbURL = " + thumbUrl);
            AppLogger.printDebbugLog(TAG, "Here: Content URL = " + contentItem.getContentData());
        }

        // IMAGE layouts need a PolaroidView and a MainContainer background that is a LayerDrawable
        // holding a GradientDrawable layer with id colorLayer; otherwise the cast or the setColor
        // call throws.
        if (mGalleryType == CONTENT_TYPE.IMAGE) {
            int colorCode = Color.parseColor("#b7e5ed");
            viewHolder.mPolaroidView.setBackgroundColor(colorCode);

            GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) viewHolder.mainContainer.getBackground()).findDrawableByLayerId(R.id.colorLayer);
            drawable.setColor(colorCode);

        }

        if (thumbUrl != null) {
            setImageController(thumbnailImageView, GeneralUtils.prepareCorrectUri(thumbUrl));

        } else if (contentItem.getItemID().equals(SPECIAL_ITEM_ID_1)) {
            if (mGalleryType != ContentRequestAttr.CONTENT_TYPE.WALLPAPER) {
                setImageController(thumbnailImageView, GeneralUtils.prepareCorrectUri(R.drawable.manage_content_icon));
            } else {
                setImageController(thumbnailImageView, GeneralUtils.prepareCorrectUri(R.drawable.add_background_from_camera_icon));
            }

        } else if (contentItem.getItemID().equals(SPECIAL_ITEM_ID_2)) {
            if (mGalleryType != ContentRequestAttr.CONTENT_TYPE.WALLPAPER) {
                setImageController(thumbnailImageView, GeneralUtils.prepareCorrectUri(R.drawable.add_new_content_icon));
            } else {
                setImageController(thumbnailImageView, GeneralUtils.prepareCorrectUri(R.drawable.add_background_from_gallery_icon));
            }

        }else
        {
            // Every branch replaces the controller, so a recycled view is always rebound.
            thumbnailImageView.setController(null);
        }


    }

    /**
     * The resize options make Fresco decode at the thumbnail size fixViewSize just stored, not at
     * full size. Passing the old controller lets Fresco reuse it when the recycled view is
     * rebound.
     */
    private void setImageController(SimpleDraweeView thumbnailImageView, Uri uri ) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(mThumbnailWidth, mThumbnailHeight))
                .build();
        com.facebook.drawee.interfaces.DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(thumbnailImageView.getController())
                .setImageRequest(request)
                .build();
        thumbnailImageView.setController(controller);
    }


    /**
     * The buy indicator shows only for items that are locked and not promoted. Any exception while
     * reading those flags hides it and logs the message.
     */
    private void setPriceIcon(ViewHolder viewHolder, ContentItem contentItem) {
        if (viewHolder.mBuyIndicationImageView != null) {
            try {
                // Truth table: unlocked → hidden; locked and promoted → hidden; locked and not
                // promoted → visible.
                if (!contentItem.getIsItemLocked() || contentItem.getPromotedData()!=null) {
                    viewHolder.mBuyIndicationImageView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.mBuyIndicationImageView.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                viewHolder.mBuyIndicationImageView.setVisibility(View.INVISIBLE);
                AppLogger.printErrorLog(TAG, "Error when trying to parse item price: " + ex.getMessage());
            }
        }


    }

    /**
     * The drawable follows the item's liked flag, but the view is set INVISIBLE on every bind, so
     * the icon changes without being shown.
     */
    private void setLikeIcon(ViewHolder viewHolder, ContentItem contentItem) {
        if (viewHolder.mLikeIndicationImageView != null) {
            viewHolder.mLikeIndicationImageView.setVisibility(View.INVISIBLE);
            viewHolder.mLikeIndicationImageView.setImageResource(contentItem.getIsLiked() ? R.drawable.like_indication_on : R.drawable.like_indication_off);
        }

    }

    /**
     * May be null; onClick then ignores clicks entirely.
     */
    public void setContentItemListener(ContentItemListener viewClickListener) {
        mContentItemListener = viewClickListener;
    }

    private void setLanguageIcon(ViewHolder viewHolder, ContentItem contentItem) {
        if (viewHolder.mLanguageIndicationImageView != null) {
            // A resource ID of 0 means the language code has no icon. The image is then cleared,
            // so a recycled row does not keep the previous item's flag.
            int flagResId = GalleryFragmentHelper.convertLanguageCodeToLanguageIconResourceID(mContext, contentItem.getLanguageCode());

            if (flagResId != 0) {
                viewHolder.mLanguageIndicationImageView.setImageResource(flagResId);
            } else {
                viewHolder.mLanguageIndicationImageView.setImageBitmap(null);
            }
        }


    }

    /**
     * Real items get the blue background when selected and the plain one when not. Placeholders
     * skip that step, so they keep whatever background the view already had. Visibility depends
     * only on the item having an ID.
     */
    private void setSelectedIndication(int position, ViewHolder viewHolder, ContentItem contentItem) {
        if (contentItem.getItemID() != null && !contentItem.getItemID().equals(SPECIAL_ITEM_ID_1) && !contentItem.getItemID().equals(SPECIAL_ITEM_ID_2) && viewHolder.mSelectedIndicationImageView != null) {

            // setBackground needs API 16; older devices use the deprecated setBackgroundDrawable
            // with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.mSelectedIndicationImageView.setBackground(contentItem.getIsSelected() ? mContext.getResources().getDrawable(R.drawable.gallery_item_text_semi_transparent_blue_bottom_rounded_background) : mContext.getResources().getDrawable(R.drawable.gallery_item_text_semi_transparent_bottom_rounded_background));
            } else {
                viewHolder.mSelectedIndicationImageView.setBackgroundDrawable(contentItem.getIsSelected() ? mContext.getResources().getDrawable(R.drawable.gallery_item_text_semi_transparent_blue_bottom_rounded_background) : mContext.getResources().getDrawable(R.drawable.gallery_item_text_semi_transparent_bottom_rounded_background));
            }

        }
        if (viewHolder.mSelectedIndicationImageView != null) {
            if (contentItem.getItemID() != null) {
                viewHolder.mSelectedIndicationImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSelectedIndicationImageView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * For wallpapers, moves the selected flag from the last selected row to the current one and
     * rebinds both. It does nothing when the position has not changed, when the clicked item is a
     * placeholder, or when the position is out of range. Example: last 4, click 6 → item 4 is
     * cleared, item 6 is set, both rows are notified, and last becomes 6. After a placeholder
     * click, the current position keeps the placeholder index while the last position stays on the
     * real selection.
     */
    private void setItemsSelectedState(ContentItem contentItem) {
        if (contentItem.getItemID() != null && mContentArrayList.size() > mCurrentSelectedPosition && contentItem.getItemID() != null) {
            if (mGalleryType == ContentRequestAttr.CONTENT_TYPE.WALLPAPER) {

                if (mCurrentSelectedPosition != mlastSelectedPosition && !contentItem.getItemID().equals(SPECIAL_ITEM_ID_1) && !contentItem.getItemID().equals(SPECIAL_ITEM_ID_2) && mCurrentSelectedPosition < mContentArrayList.size()) {

                    if (mlastSelectedPosition != -1 && mContentArrayList.size() > mlastSelectedPosition) {
                        mContentArrayList.get(mlastSelectedPosition).setIsSelected(false);
                    }
                    mContentArrayList.get(mCurrentSelectedPosition).setIsSelected(true);

                    notifyItemChanged(mCurrentSelectedPosition);
                    notifyItemChanged(mlastSelectedPosition);

                    mlastSelectedPosition = mCurrentSelectedPosition;
                }

            }
        }
    }

    /**
     * A new listener is attached on each bind so it refers to the item now in the row. It only
     * flips the item's liked flag and redraws the icon; the adapter is not notified.
     */
    private void initLikeButton(final ViewHolder viewHolder, final ContentItem contentItem) {
        if (viewHolder.mLikeIndicationImageView != null) {
            viewHolder.mLikeIndicationImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isLiked = !contentItem.getIsLiked();
                    contentItem.setIsLiked(isLiked);
                    setLikeIcon(viewHolder, contentItem);

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (mContentArrayList != null) {
            return mContentArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * The order matters: fixViewSize must come before setThumb, because the image request reads
     * the thumbnail size it stores.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final ContentItem contentItem = mContentArrayList.get(position);


        if (viewHolder != null) {

            sendImpressionLog(viewHolder, contentItem);
            fixViewSize(viewHolder, position);
            viewHolder.mRootView.setVisibility(View.VISIBLE);
            fixFontAndText(viewHolder, contentItem);
            setThumb(contentItem, viewHolder, contentItem.getThumbURL(), viewHolder.mThumbnailImageView);
            // The root view's tag holds the position, while the click path reads the holder from
            // mainContainer's tag.
            viewHolder.mRootView.setTag(Integer.valueOf(position));


            // A new detector is created on each bind. Its only visible effect is a ripple that
            // starts at the touch point on long press.
            final GestureDetector gestureDetector = new GestureDetector(mContext, new SimpleOnGestureListener() {


                @Override
                public void onLongPress(MotionEvent e) {
                    viewHolder.mRippleView.animateRipple(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    // The detector's results are discarded in onTouch, so this return value only
                    // affects the detector's own tracking.
                    return true;
                }

            });
            viewHolder.mRootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning false leaves the touch unconsumed, so the normal click and
                    // long-click listeners still receive it.
                    return false;
                }
            });

            setPriceIcon(viewHolder, contentItem);
            setLikeIcon(viewHolder, contentItem);
            initLikeButton(viewHolder, contentItem);
            setSelectedIndication(position, viewHolder, contentItem);
            setLanguageIcon(viewHolder, contentItem);

        }

    }

    /**
     * All rows share one view type, chosen only by mGalleryType and mItemType; the position is
     * ignored except for the empty check. Combinations without a case fall back to the base
     * adapter's value.
     */
    @Override
    public int getItemViewType(int position) {
        if (mContentArrayList.size() == 0) {
            return LayoutType.EMPTY_VIEW.ordinal();
        }
        // mGalleryType must have been set by a setContent overload before any rows exist; a switch
        // on a null enum throws NullPointerException.
        switch (mGalleryType) {

            case IMAGE:
                return LayoutType.IMAGE.ordinal();
            case VIDEO:

                switch (mItemType) {
                    case GALLERY:
                        return LayoutType.VIDEO_GALLERY.ordinal();
                    case CHANNEL:
                        return LayoutType.VIDEO_CHANNEL.ordinal();
                    default:
                        return super.getItemViewType(position);
                }

            case GAME:
                return LayoutType.GAME.ordinal();

            case WALLPAPER:
                return LayoutType.WALLPAPER.ordinal();

            case WEB_SITE:
                return LayoutType.WEBSITE.ordinal();

            default:
                break;
        }
        return super.getItemViewType(position);
    }

    /**
     * WEBSITE rows reuse the online game layout. Every layout must contain MainContainer, because
     * the click wiring below uses it without a null check. Its tag holds the holder, which onClick
     * and onLongClick read back.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        switch (LayoutType.values()[viewType]) {
            case VIDEO_GALLERY:
                v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_video_gallery_layout, parent, false);
                break;
            case VIDEO_CHANNEL:
                v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_video_channel_layout, parent, false);
                break;
            case GAME:
                v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_online_game_layout, parent, false);
                break;
            case WALLPAPER:
                v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_wallpaper_layout, parent, false);
                break;
            case WEBSITE:
                v= LayoutInflater.from(mContext).inflate(R.layout.gallery_item_online_game_layout, parent, false);
                break;
            case IMAGE:
                v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_image_gallery_layout, parent, false);
                break;
            default:
                break;

        }
        ViewHolder holder = new ViewHolder(v);
        holder.mainContainer.setOnClickListener(this);
        holder.mainContainer.setOnLongClickListener(this);
        holder.mainContainer.setTag(holder);

        return holder;
    }

    public void setHeaderHeight(int heightPix) {
        this.mHeaderHeight = heightPix;

    }


    /**
     * The item must already be in the list (found by equals). Otherwise indexOf returns -1 and
     * get(-1) throws IndexOutOfBoundsException.
     */
    public void unLockItem(ContentItem contentItem) {


        int position = mContentArrayList.indexOf(contentItem);
        mContentArrayList.get(position).setPurchased(true);
        notifyItemChanged(position);

    }

    /**
     * Selection indexes after the removed row shift down by one, so they keep pointing at the same
     * items. For example, removing row 2 while row 5 is selected makes the selection 4. Removing
     * the selected row itself leaves the indexes as they are. Rows from the removed position
     * onward are rebound so their stored positions refresh.
     */
    public void removeItem(int position) {
        if (mContentArrayList != null && !mContentArrayList.isEmpty() && position < mContentArrayList.size()) {
            mContentArrayList.remove(position);
            if (position < mCurrentSelectedPosition) {
                mCurrentSelectedPosition--;
            }
            if (position < mlastSelectedPosition) {
                mlastSelectedPosition--;
            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mContentArrayList.size());
        }

    }


    /**
     * v is MainContainer, whose tag is the holder. The listener is called only after the click
     * animation finishes, and repeat clicks are blocked until one second after that.
     */
    @Override
    public void onClick(View v) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag();

        if (viewHolder != null && mContentItemListener != null && !mIsInClickMode) {
            mIsInClickMode = true;
            AnimationHelper.animateView(viewHolder.mRootView, new ItemClickAnimation(), new ViewAnimationListener() {

                @Override
                public void onAnimationStart() {


                }

                @Override
                public void onAnimationEnd() {
                    // getAdapterPosition can be NO_POSITION while the adapter updates; the
                    // deprecated getPosition is used as a fallback.
                    final int context_itemPosition = viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION ? viewHolder.getPosition() : viewHolder.getAdapterPosition();
                    if (context_itemPosition != RecyclerView.NO_POSITION) {
                        if (mContentItemListener != null && context_itemPosition != RecyclerView.NO_POSITION && context_itemPosition < mContentArrayList.size()) {
                            mCurrentSelectedPosition = context_itemPosition;
                            // Selection is updated before the listener runs, so the wallpaper
                            // flags have already moved when the callback sees the item.
                            setItemsSelectedState(mContentArrayList.get(mCurrentSelectedPosition));
                            // Centers the thumbnail inside the root view, in the parent's
                            // coordinates. Example: left 20, width 340 and a 320 thumbnail give 20
                            // + 10 = 30.
                            int itemLeft = viewHolder.mRootView.getLeft() + ((viewHolder.mRootView.getWidth() - mThumbnailWidth) / 2);
                            int itemTop = viewHolder.mRootView.getTop() + ((viewHolder.mRootView.getHeight() - mThumbnailHeight) / 2);
                            mContentItemListener.onContentItemClick(mContentArrayList.get(mCurrentSelectedPosition), mCurrentSelectedPosition, new int[]{itemLeft, itemTop, mThumbnailWidth, mThumbnailHeight});
                        }
                    }

                    // Click mode is cleared even when the position could not be resolved and the
                    // listener was not called.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mIsInClickMode = false;

                        }
                    }, 1000);

                }
            });
        }

    }


    /**
     * Returning false leaves the long press unconsumed, so Android still delivers onClick when the
     * finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        if (viewHolder != null) {
            viewHolder.mRippleView.animateRipple(null);
        }

        return false;
    }

    /**
     * Returns a new list of the real items only, without the placeholders. The items themselves
     * are the same objects the adapter holds.
     */
    public ArrayList<ContentItem> getContent() {
        ArrayList<ContentItem> contentItemsArrayList;
        contentItemsArrayList = new ArrayList<ContentItem>();

        if (mContentArrayList != null) {
            for (ContentItem contentItem : mContentArrayList) {
                if (!contentItem.getItemID().equals(SPECIAL_ITEM_ID_1) && !contentItem.getItemID().equals(SPECIAL_ITEM_ID_2)) {
                    contentItemsArrayList.add(contentItem);
                }
            }
        }

        return contentItemsArrayList;
    }

    /**
     * Only takes effect on the next call to the five-argument setContent.
     */
    public void setShowParentalControls(boolean isShowParentalControls) {
        mIsShowParentalControls = isShowParentalControls;
    }

    public interface ContentItemListener {
        /**
         * coordinatesArray holds {left, top, width, height} of the centered thumbnail, relative to
         * the row's parent.
         */
        public void onContentItemClick(ContentItem contentItem, int position, int[] coordinatesArray);
    }

    /**
     * Each view is looked up once when the holder is created; any view missing from the inflated
     * layout stays null. The indicator, name and play-icon helpers check for null, but
     * mainContainer, the ripple view and the thumbnail view are used without a check.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private RippleView mRippleView;
        private SimpleDraweeView mThumbnailImageView;
        private ImageView mLikeIndicationImageView;
        private ImageView mVideoOnTopPlayIconImageView;
        private ImageView mBuyIndicationImageView;
        private ImageView mLanguageIndicationImageView;
        private ImageView mSelectedIndicationImageView;
        private View mPolaroidView;
        private View mainContainer;
        private TextView mItemNameTextView;

        public ViewHolder(View v) {

            super(v);
            mRootView = v;
            mainContainer = mRootView.findViewById(R.id.MainContainer);
            mRippleView = (RippleView) mRootView.findViewById(R.id.RippleView);
            mThumbnailImageView = (SimpleDraweeView) mRootView.findViewById(R.id.ThumbnailImageView);
            mLikeIndicationImageView = (ImageView) mRootView.findViewById(R.id.LikeIndication);
            mBuyIndicationImageView = (ImageView) mRootView.findViewById(R.id.BuyIndication);
            mLanguageIndicationImageView = (ImageView) mRootView.findViewById(R.id.LanguageIndicationImageView);
            mSelectedIndicationImageView = (ImageView) mRootView.findViewById(R.id.SelectedIndicationImageView);
            mItemNameTextView = (TextView) mRootView.findViewById(R.id.ItemNameTextView);
            mPolaroidView = mRootView.findViewById(R.id.PolaroidView);
            mVideoOnTopPlayIconImageView = (ImageView) mRootView.findViewById(R.id.videoOnTopPlayIconImageView);

        }
    }
}
