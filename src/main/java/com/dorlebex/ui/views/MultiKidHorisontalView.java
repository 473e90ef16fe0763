/*
 * Lays out one clickable item per Kid in a row, showing the kid's name at once and an avatar that
 * is loaded, cropped and rounded on a background thread. Callers pass the list with
 * setListContent, the available width with setItemsContainerWidth and an optional listener, then
 * call createView, which rebuilds all children. After each item except the last is drawn,
 * editItemsMargin gives it a right margin so the visible items spread across the container width.
 * A click reports the Kid at the item's index to the listener.
 */
package com.dorlebex.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.ScreensUtil;
import com.dorlebex.ui.infrastructure.ViewUtils;

import java.util.ArrayList;

public class MultiKidHorisontalView extends LinearLayout {

    private IOnListItemClickListener _onListItemClickListener;
    private ArrayList<Kid> _listItemsData;
    private Context _context;
    private int INDICATOR_IMAGE_MARGIN = 7;

    private int _containerWidth;

    /**
     * Right margin last computed by editItemsMargin; each call overwrites it.
     */
    private int _itemsMargin;

    public MultiKidHorisontalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;

        // Set the layout parameters
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private int getItemCount() {
        // A null list counts as empty, so createView adds no items before setListContent is
        // called.
        return _listItemsData != null ? _listItemsData.size() : 0;
    }

    /**
     * Creates the view for each items of the list and add them to the containing
     * layout.
     */
    public void createView() {
        // Removing old children first lets createView run again after the data changes without
        // duplicating items.
        if (getChildCount() > 0) {
            try {
                removeAllViews();
            } catch (Exception e) {
                //Nothing to do here.
            }
        }

        for (int i = 0; i < getItemCount(); i++) {

            View rowView;
            // Per-iteration copy of the index, captured by the background task and the click
            // listener.
            int position = i;

            LayoutInflater inflater = LayoutInflater.from(_context);
            rowView = inflater.inflate(R.layout.multi_kid_gallery_item,
                    null);

            final ImageView iconImageView = (ImageView) rowView
                    .findViewById(R.id.gallery_item_image_view);

            // Make an Async execution for avatar creation to avoid UI blocking
            new AsyncTask<Void, Integer, Void>() {

                Drawable avatar;
                Bitmap avatarBitmap;

                @Override
                protected Void doInBackground(Void... params) {
                    // Any failure, including an avatar that is not a BitmapDrawable, leaves
                    // avatarBitmap null; onPostExecute handles that case.
                    try {
                        avatar = _listItemsData.get(position)
                                .getAvatarDrawable(_context);
                        Bitmap bitmap = ((BitmapDrawable) avatar).getBitmap();
                        // The bitmap is first cropped to the kid avatar width and height
                        // dimensions, then rounded.
                        avatarBitmap = BitmapUtils
                                .getRoundedImageByBitmap(BitmapUtils
                                        .cropImage(
                                                bitmap,
                                                (int) getResources()
                                                        .getDimension(
                                                                R.dimen.kid_avatar_image_width),
                                                (int) getResources()
                                                        .getDimension(
                                                                R.dimen.kid_avatar_image_height)));
                    } catch (Exception ex) {
                        //Nothing to do here
                    }

                    return null;
                }

                // Runs on the UI thread. If loading failed before avatar was assigned, avatar is
                // null and the image view is cleared.
                @Override
                protected void onPostExecute(Void result) {
                    // Set the rounded avatar
                    if (avatarBitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                                avatarBitmap);
                        // Casting _context to Activity requires this view to be created with an
                        // Activity context.
                        bitmapDrawable
                                .setTargetDensity(ScreensUtil
                                        .getScreenDensity((Activity) _context));
                        iconImageView.setImageDrawable(bitmapDrawable);
                    } else {
                        // Use the unprocessed avatar if processing it failed
                        iconImageView.setImageDrawable(avatar);
                    }
                }

            }.execute();

            TextView nameTextView = (TextView) rowView
                    .findViewById(R.id.gallery_item_name_text_view);
            nameTextView.setText(_listItemsData.get(i).getName());

            // The last item is skipped so it gets no right margin, which also means
            // editItemsMargin only runs when there are at least two items. It waits until the row
            // is drawn because it needs the row's measured width.
            if (i < getItemCount() - 1) {
                ViewUtils.whatToRunJustAfterViewIsDrawn(rowView,
                        new Runnable() {

                            @Override
                            public void run() {
                                editItemsMargin(rowView);
                            }
                        });
            }

            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list and listener are read at click time, so calling setListContent
                    // later without createView changes which Kid is reported.
                    if (_onListItemClickListener != null) {
                        _onListItemClickListener.onClick(_listItemsData
                                .get(position));
                    }
                }
            });
            addView(rowView);
        }
    }

    /**
     * Method for editing the right margin of an item view inside the
     * containing layout.
     *
     * @param view
     * 			The item view whose margin is set.
     */
    protected void editItemsMargin(View view) {
        // Read as a float dimension resource and used as the cap on how many items count as
        // visible.
        float maxViewedItemCount = getResources().getDimension(
                R.dimen.multi_kid_dialog_max_viewed_item_count);

        float viewedItemsCount;

        if (getItemCount() < maxViewedItemCount) {
            viewedItemsCount = getItemCount();
        } else {
            viewedItemsCount = maxViewedItemCount;
        }

        // With two visible items, the free width is divided by the cap instead of by the single
        // gap: for a container of 600, item width 150 and cap 4, (600 - 300) / 4 = 75. Otherwise
        // the free width is split over the n - 1 gaps, so three items give (600 - 450) / 2 = 75.
        // Because this runs only with at least two items, n - 1 is at least 1 when the cap is at
        // least 2.
        if (viewedItemsCount == 2) {
            _itemsMargin = (int) ((_containerWidth - view.getMeasuredWidth() * viewedItemsCount) / maxViewedItemCount);
        } else {
            _itemsMargin = (int) ((_containerWidth - view.getMeasuredWidth()
                    * viewedItemsCount) / (viewedItemsCount - 1));
        }

        // The new params replace the ones from addView, keeping wrap content and setting only the
        // right margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, _itemsMargin, 0);

        view.setLayoutParams(lp);
    }

    /**
     * Adds a new IOnListItemClickListener for the current galery list.
     *
     * @param onListItemClickListener
     * 			New IOnListItemClickListener.
     */
    public void setOnListItemClickListener(
            IOnListItemClickListener onListItemClickListener) {
        _onListItemClickListener = onListItemClickListener;
    }

    /**
     * Must be set before createView's rows are drawn, since their margins are computed from it
     * then; if never set it stays 0.
     */
    public void setItemsContainerWidth(int containerWidth) {
        _containerWidth = containerWidth;
    }

    /**
     * Sets list content data for the current galery view.
     *
     * @param listItems
     * 			New ArrayList<Kid> - list content.
     */
    public void setListContent(ArrayList<Kid> listItems) {
        _listItemsData = listItems;
    }

}
