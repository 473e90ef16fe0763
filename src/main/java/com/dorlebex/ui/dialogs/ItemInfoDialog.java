/*
 * Shows a cancellable dialog describing one ContentItem: its name, a title naming its type, a
 * thumbnail, report, manage and close buttons, and an underlined terms link. The constructor
 * builds the views through initDialog. setItemDetails must be called afterwards to fill those
 * views for an item. Each button logs its click against the current item, closes the dialog and
 * notifies the IOnActionsButtonClickListener. closeDialog logs the total display duration before
 * dismissing.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;

public class ItemInfoDialog extends BaseDialogSystem {

    private final String TAG = ItemInfoDialog.class.getSimpleName();
    private TextView mItemName, mDialogTitle;
    private ImageView mExitbutton, mManageButton, mReportButton;
    private View mRootView;
    private SimpleDraweeView mItemThumbnailImageView;
    private Context mContext;
    private TextView mCopyrightTextView;
    private ContentItem mContentItem;
    private IOnActionsButtonClickListener mClickListener;
    /**
     * The corner radius and button size are in pixels; they are read once from dimension resources
     * in the constructor and used to shape the icon bitmaps.
     */
    private int mCornersRoundValue;
    private int mButtonWidth;
    private int mButtonHeight;

    public ItemInfoDialog(Context context, IOnActionsButtonClickListener clickListener) {
        super(context, R.style.BlackSemiTransparentBackground);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.mContext = context;

        // When the context is null, no views are built, and both the listener assignment and
        // initDialog are skipped.
        if (mContext != null) {
            mClickListener = clickListener;

            // getDimension returns pixels. The result is used as the pixel size of the icon bitmaps
            // below.
            mCornersRoundValue = (int) (mContext.getResources().getDimension(R.dimen.GalleryItemInnerCornersRoundValue));

            mButtonWidth = (int) (mContext.getResources().getDimension(R.dimen.ContentItemInfoDialogButtonSize));
            mButtonHeight = (int) (mContext.getResources().getDimension(R.dimen.ContentItemInfoDialogButtonSize));

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.item_info_dialog_layout, null, false);

            initDialog();
        }

        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        // One bold font is applied to the name, the title, both button labels and the terms link.
        Typeface tf = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());

        mItemName = (TextView) mRootView.findViewById(R.id.ItemNameTextView);
        mDialogTitle = (TextView) mRootView.findViewById(R.id.DialogTitle);

        mItemName.setTypeface(tf);
        mDialogTitle.setTypeface(tf);

        ((TextView) mRootView.findViewById(R.id.ReportLabel)).setTypeface(tf);
        ((TextView) mRootView.findViewById(R.id.ManageLabel)).setTypeface(tf);
        ((TextView) mRootView.findViewById(R.id.copyrightButtonTextView)).setTypeface(tf);

        mExitbutton = (ImageView) mRootView.findViewById(R.id.XButtonImageView);
        // Unlike report and manage, the exit click notifies the listener before it logs and
        // closes.
        mExitbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mClickListener != null) {
                    mClickListener.onExitDialogClicked();
                }

                LogEventHelperTypeClick.sendItemInfoDialogActionLog(getContext(), mContentItem, "Exit Clicked");

                closeDialog();
            }
        });


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        mReportButton = (ImageView) mRootView.findViewById(R.id.ReportButtonImageView);

        // ThumbnailUtils center-crops and scales the decoded icon to mButtonWidth by
        // mButtonHeight. Both come from the same dimension, so the result is square. It then gets
        // corners of radius mCornersRoundValue.
        Bitmap roundBitmap = BitmapUtils.getRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.item_info_dialog_report_content_icon, options), mButtonWidth, mButtonHeight), mCornersRoundValue);
        mReportButton.setImageBitmap(roundBitmap);

        mReportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LogEventHelperTypeClick.sendItemInfoDialogActionLog(getContext(), mContentItem, "Report");

                // For both report and manage, the dialog is closed before the listener is called.
                closeDialog();

                if (mClickListener != null) {
                    mClickListener.onReportClick();
                }
            }
        });

        mManageButton = (ImageView) mRootView.findViewById(R.id.ManngaItemButtonImageView);

        roundBitmap = BitmapUtils.getRoundedCornerBitmap(ThumbnailUtils.extractThumbnail(
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.item_info_dialog_manage_content_icon, options), mButtonWidth, mButtonHeight), mCornersRoundValue);
        mManageButton.setImageBitmap(roundBitmap);

        mManageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LogEventHelperTypeClick.sendItemInfoDialogActionLog(getContext(), mContentItem, "Manage");

                closeDialog();

                if (mClickListener != null) {
                    mClickListener.onManageClick();
                }
            }
        });

        mItemThumbnailImageView = (SimpleDraweeView) mRootView.findViewById(R.id.ItemThumbnailImageView);

        // Any tap on the root view that no child handles closes the dialog.
        mRootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });

        mCopyrightTextView = ((TextView) mRootView.findViewById(R.id.copyrightTextView));

    }

    public void openDialog() {

        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    public void closeDialog() {

        // Logs the item with getTotalDisplayDuration before dismissing. When the guard fails,
        // nothing is logged.
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            LogEventHelperTypeDialog.sendItemInfoLog(getContext(), mContentItem, getTotalDisplayDuration());
            super.closeDialog();
        }
    }

    public void setItemDetails(ContentItem contentItem) {

        // The item is kept for the click logs and the terms screen name even when it is null. A
        // null item leaves the name and thumbnail as they were.
        mContentItem = contentItem;

        if (mContentItem != null) {
            mItemName.setText(mContentItem.getItemName());
        }

        // The type word comes from convertContentTypeToString, which is empty for a null item or
        // an unlisted type, and is inserted into the format string.
        String dialogTitleLabel = String.format(mContext.getString(R.string.ItemIndoDialogLabelItemType), convertContentTypeToString(mContentItem));
        // Only the first character is upper-cased and the rest is kept, so "video item" becomes
        // "Video item".
        dialogTitleLabel = dialogTitleLabel.substring(0, 1).toUpperCase() + dialogTitleLabel.substring(1, dialogTitleLabel.length());
        mDialogTitle.setText(dialogTitleLabel);

        if (mContentItem != null) {

            try {
                // GeneralUtils turns the item source into a URI for the drawee view. A failure is
                // logged and the thumbnail stays unchanged.
                mItemThumbnailImageView.setImageURI(GeneralUtils.prepareCorrectUri(mContentItem.getItemSource()));
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error parsing item source: " + e.getMessage());
            }
        }

        // Each call replaces this listener. It reads mContentItem only when it runs, so it always
        // uses the latest item.
        mRootView.findViewById(R.id.copyrightButtonTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms action runs 100 ms after the click instead of inside the click
                // handler.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network connection, a message dialog with the no-connection
                        // error is shown instead of the terms page.
                        if (BaseConnectionClient.isNetworkAvailable(mContext)) {

                            int[] location = new int[2];
                            mCopyrightTextView.getLocationOnScreen(location);
                            // x and y are the on-screen center of the terms text view and are
                            // passed to WebDialog.openDialog along with a screen name derived from
                            // the item. For example, width 301 at left 40 gives 301/2 = 150 by
                            // integer division, plus 40, so x = 190.
                            float x = (float) ((mCopyrightTextView.getMeasuredWidth()) / 2 + location[0]);
                            float y = (float) ((mCopyrightTextView.getMeasuredHeight()) / 2 + location[1]);

                            new WebDialog(mContext, WebDialog.WEB_CONTENT_TYPE.TERMS_OF_USE)
                                    .openDialog(x, y, LogEventHelper
                                            .convertContentItemToScreenName(mContentItem, false));
                        } else {
                            new BasicMessageDialog(mContext, mContext.getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION)).openDialog();
                        }
                    }
                }, 100);
            }
        });

        SpannableString content = new SpannableString(mContext.getString(R.string.ItemIndoDialogViewDorlebexTermsButtonText));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ((TextView) mRootView.findViewById(R.id.copyrightButtonTextView)).setText(content);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Maps VIDEO, GAME and WEB_SITE to their localized names. A null item, a null type or any
     * other type yields an empty string.
     */
    private String convertContentTypeToString(ContentItem contentItem) {

        String result = "";

        if ((contentItem != null) && (contentItem.getContentType() != null)) {
            switch (contentItem.getContentType()) {

                case VIDEO:
                    result = mContext.getString(R.string.Video);
                    break;
                case GAME:
                    result = mContext.getString(R.string.Game);
                    break;
                case WEB_SITE:
                    result = mContext.getString(R.string.Website);
                    break;

            }
        }

        return result;
    }

    // onClick events callback
    public interface IOnActionsButtonClickListener {

        public void onExitDialogClicked();

        public void onReportClick();

        public void onManageClick();
    }

}
