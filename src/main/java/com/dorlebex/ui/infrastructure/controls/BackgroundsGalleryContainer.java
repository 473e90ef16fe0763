/*
 * Builds a horizontal row of background gallery items for one kid and keeps them in an indexed
 * list. setContent fills the row from freshly loaded backgrounds, or from the kid's stored
 * backgrounds when loading fails. After a successful load it also writes the list back to the
 * repository on a background thread. The setItem and image methods then fill each item's view,
 * finding the item through its integer tag, while a separate queue built by
 * initBackgroundsGalleryItemsQueue hands items out one at a time. Item clicks reach this container
 * first, which closes open drawers and forwards them to one registered listener.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.Backgrounds;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.infrastructure.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class BackgroundsGalleryContainer extends
        android.widget.LinearLayout implements
        IOnBackgroundGalleryItemClickListener {

    /**
     * Group name passed with every image lookup; together with THUMB and FULL_IMAGE it forms the
     * key, so item id 42 is looked up as "42_thumb" and "42_full_image".
     */
    public static final String BACKGROUND_GALLERY_ITEM = "Background_Gallery_Item";
    public static final String THUMB = "_thumb";
    public static final String FULL_IMAGE = "_full_image";
    private Context _context;
    private Backgrounds _backgrounds;
    /**
     * Items in display order; the setItem methods use each item's integer tag as an index into
     * this list.
     */
    private ArrayList<BackgroundGalleryItem> _backgroundsGalleryItemsArrayList;
    /**
     * Null until initBackgroundsGalleryItemsQueue runs; then a copy of the item list that
     * getAndRemoveBackgroundGalleryItemFromQueue drains from the front.
     */
    private LinkedList<BackgroundGalleryItem> _backgroundsGalleryItemsArrayListQueue;

    /**
     * Single outside receiver of item clicks; stays null until
     * registerIOnBackgroundGalleryItemClickListener runs on a non-empty gallery.
     */
    private IOnBackgroundGalleryItemClickListener _iOnBackgroundGalleryItemClickListener;

    public BackgroundsGalleryContainer(Context context) {
        super(context);
        _context = context;
        // Items are added side by side in the order setContent builds them.
        this.setOrientation(LinearLayout.HORIZONTAL);

    }

    /**
     * set the content of the Gallery and Save in database all the Backgrounds
     * for this kid
     */
    public boolean setContent(final String kidID,
                              final DorlebexDataRepository dataRepository) {

        // Stays false when kidID is null, when loading fails and the repository holds nothing for
        // the kid, or when any step throws; a thrown exception is only logged.
        boolean result = false;

        try {
            if (null != kidID) {
                // The item list is replaced on each call; views added to this layout earlier are
                // not removed here.
                _backgroundsGalleryItemsArrayList = new ArrayList<BackgroundGalleryItem>();
                _backgrounds = new Backgrounds(_context);
                // The freshly loaded list is the first choice; a null or failed Result falls
                // through to the repository copy in the else branch.
                Result loadingBackgroundsResult = _backgrounds.loadBackgroundsDataList(kidID);
                if(loadingBackgroundsResult != null && loadingBackgroundsResult.isSuccess()){
                    final ArrayList<Backgrounds.BackgroundsData> backgroundsDataArrayList = _backgrounds
                            .getBackgrounds();

                    for (int itemIndex = 0; itemIndex < backgroundsDataArrayList
                            .size(); itemIndex++) {
                        // Null entries are skipped and get no view.
                        if (null != backgroundsDataArrayList.get(itemIndex)) {
                            BackgroundGalleryItem backgroundItem = new BackgroundGalleryItem(
                                    _context);
                            // The tag records the list position; setItemImage, setItemTitle and
                            // setItemPrice cast it back to Integer to find the item in the list.
                            backgroundItem.setTag(_backgroundsGalleryItemsArrayList.size());
                            backgroundItem.setBackgroundData(backgroundsDataArrayList
                                    .get(itemIndex));

                            this.addView(backgroundItem.getItemView());
                            _backgroundsGalleryItemsArrayList.add(backgroundItem);
                        }
                    }
                    // Runs after the loop because it walks the built item list, and before the
                    // save task starts, so it reads the purchase flags already stored for the kid
                    // rather than the list about to be written.
                    updateIsAlreadyBoughtInBackgroundsDataArrayList(kidID,dataRepository);
                    AsyncTask<Void, Void, Void> saveBackgroundsToDatabaseAsyncTask;
                    // Both repository writes run off the UI thread in this order, and setContent
                    // returns true without waiting for them.
                    saveBackgroundsToDatabaseAsyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            dataRepository.insertBackgroundsToDatabase(backgroundsDataArrayList);
                            dataRepository.saveKidBackgroundsToDatabase(kidID,
                                backgroundsDataArrayList);
                            return null;
                        }
                    };

                    // From Honeycomb on, the thread pool executor is named so the save runs in
                    // parallel instead of queuing behind other tasks on the default serial
                    // executor.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        saveBackgroundsToDatabaseAsyncTask.execute();
                    } else {
                        saveBackgroundsToDatabaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    result = true;
                }else{
                    // Fallback when loading fails: show whatever the repository holds for this
                    // kid, with no write back and no purchase refresh.
                    ArrayList<Backgrounds.BackgroundsData> backgroundsArrayList = dataRepository.loadAllKidBackgrounds(kidID);
                    if(null == backgroundsArrayList || backgroundsArrayList.size() ==0){
                        // Nothing to show, so false is returned with no views added.
                        return result;
                    }
                    for (int itemIndex = 0; itemIndex < backgroundsArrayList
                            .size(); itemIndex++) {
                        if (null != backgroundsArrayList.get(itemIndex)) {
                            BackgroundGalleryItem backgroundItem = new BackgroundGalleryItem(
                                    _context);
                            backgroundItem.setTag(_backgroundsGalleryItemsArrayList.size());
                            backgroundItem.setBackgroundData(backgroundsArrayList
                                    .get(itemIndex));

                            this.addView(backgroundItem.getItemView());
                            _backgroundsGalleryItemsArrayList.add(backgroundItem);
                        }
                    }
                    result = true;
                }

            }
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
        }
        return result;
    }

    public void setItemImage(BackgroundGalleryItem item, Bitmap bitmapImage) {
        // The item is looked up again by its tag, so the image lands on the view of the item at
        // that list position.
        int itemIndex = (Integer) item.getTag();
        final BackgroundGalleryItem backgroundGalleryItem = _backgroundsGalleryItemsArrayList
                .get(itemIndex);

        ImageView parentImageView = (ImageView) backgroundGalleryItem
                .getItemView().findViewById(
                        R.id.background_screenshot_image);

        parentImageView.setImageBitmap(bitmapImage);

    }

    /**
     * Copies the item's object name into its title text view, found through the same tag lookup.
     */
    public void setItemTitle(BackgroundGalleryItem item) {
        String itemTitle = item.getBackgroundData().getObjectName();
        int itemIndex = (Integer) item.getTag();
        final BackgroundGalleryItem backgroundGalleryItem = _backgroundsGalleryItemsArrayList
                .get(itemIndex);
        TextView titleTextView = (TextView) backgroundGalleryItem
                .getItemView().findViewById(R.id.background_item_title_textview);
        titleTextView.setText(itemTitle);
    }

    public void setItemPrice(BackgroundGalleryItem item) {
        String itemPrice = item.getBackgroundData().getBackgroundPrice();

        int itemIndex = (Integer) item.getTag();
        final BackgroundGalleryItem backgroundGalleryItem = _backgroundsGalleryItemsArrayList
                .get(itemIndex);

        // The price badge is hidden for a null price, a price of "0", or a priced item already
        // bought; for example "0.99" with isAlreadyBought false shows the badge reading "0.99",
        // and the same price once bought hides it.
        if (itemPrice == null
                || itemPrice.equals("0")
                || (!itemPrice.equals("0") && backgroundGalleryItem
                .getBackgroundData().getIsAlreadyBought())) {
            backgroundGalleryItem.getItemView().findViewById(R.id.price_container_image)
                    .setVisibility(View.GONE);

            // Free or owned items have nothing to buy, so their drawer is disabled.
            item.disableOpenDrawer();
        } else {
            backgroundGalleryItem.getItemView().findViewById(R.id.price_container_image)
                    .setVisibility(View.VISIBLE);
            TextView priceTextView = (TextView) backgroundGalleryItem
                    .getItemView().findViewById(
                            R.id.background_gallery_item_price_text_view);
            priceTextView.setText(itemPrice);
        }
    }

    /**
     * Returns the container itself, typed as a LinearLayout.
     */
    public LinearLayout getView() {
        return this;
    }

    /**
     * Returns null when the item has no data; otherwise BitmapUtils.getFromFSOrURL is asked for
     * the thumbnail keyed by item id plus THUMB.
     */
    public Bitmap getItemThumbImage(BackgroundGalleryItem item) {
        Bitmap result = null;
        Backgrounds.BackgroundsData data = item.getBackgroundData();
        if (null != data) {
            result = BitmapUtils.getFromFSOrURL(data.getThumbUrl(),
                    BACKGROUND_GALLERY_ITEM, data.getItemId() + THUMB,
                    _context);
        }

        return result;
    }

    /**
     * The full image has its own key, separate from the thumbnail; this file-system lookup and the
     * URL lookup below share that key, so both address the same image.
     */
    public Bitmap tryToGetFullImageFromFileSystem(BackgroundGalleryItem item) {
        Bitmap result = null;
        Backgrounds.BackgroundsData data = item.getBackgroundData();
        if (null != data) {
            result = BitmapUtils.tryToGetFromFS(data.getBackgroundUrl(),
                    BACKGROUND_GALLERY_ITEM, data.getItemId() + FULL_IMAGE,
                    _context);
        }

        return result;
    }

    public Bitmap tryToGetFullImageFromURL(BackgroundGalleryItem item) {
        Bitmap result = null;
        Backgrounds.BackgroundsData data = item.getBackgroundData();
        if (null != data) {
            result = BitmapUtils
                    .tryToGetFromURL(data.getBackgroundUrl(),
                            BACKGROUND_GALLERY_ITEM, data.getItemId()
                                    + FULL_IMAGE, _context);
        }

        return result;
    }

    /**
     * Requires initBackgroundsGalleryItemsQueue to have run, since the queue is created there;
     * unlike the removal below, this check is not synchronized.
     */
    public boolean getIsQueueEmpty() {
        return _backgroundsGalleryItemsArrayListQueue.isEmpty();
    }

    /**
     * Synchronized so two callers never take the same item; returns null once the queue is
     * drained.
     */
    public synchronized BackgroundGalleryItem getAndRemoveBackgroundGalleryItemFromQueue() {
        BackgroundGalleryItem result = !_backgroundsGalleryItemsArrayListQueue
                .isEmpty() ? _backgroundsGalleryItemsArrayListQueue
         .removeFirst()
                : null;
        return result;
    }

    /**
     * Returns false and leaves the queue unset when setContent has not built a list; each
     * successful call starts a new queue holding every item in display order.
     */
    public boolean initBackgroundsGalleryItemsQueue() {
        boolean result = false;

        if (null != _backgroundsGalleryItemsArrayList) {
            _backgroundsGalleryItemsArrayListQueue = new LinkedList<BackgroundGalleryItem>();
            _backgroundsGalleryItemsArrayListQueue
                    .addAll(_backgroundsGalleryItemsArrayList);
            result = true;
        }
        return result;
    }

    public void registerIOnBackgroundGalleryItemClickListener(
            final IOnBackgroundGalleryItemClickListener iOnBackgroundGalleryItemClickListener) {
        // The listener is kept only when the gallery has items; otherwise the call is ignored.
        // Each item reports to this container rather than straight to the listener.
        if (null != _backgroundsGalleryItemsArrayList
                && _backgroundsGalleryItemsArrayList.size() > 0) {
            _iOnBackgroundGalleryItemClickListener = iOnBackgroundGalleryItemClickListener;

            for (BackgroundGalleryItem item : _backgroundsGalleryItemsArrayList) {
                item.setIOnBackgroundGalleryItemClickListener(this);
            }

        }
    }

    /**
     * Closes every item whose drawer is open, so an item click leaves no drawer open in the row.
     */
    private void closeAllBackgroundGalleryItemsDrawer() {
        if (null != _backgroundsGalleryItemsArrayList
                && _backgroundsGalleryItemsArrayList.size() > 0) {
            for (BackgroundGalleryItem item : _backgroundsGalleryItemsArrayList) {
                if (item.isDrawerOpen()) {
                    item.forceCloseDrawer();
                }
            }
        }
    }

    /**
     * Clears the selection mark on every item; markSelectedBackground only marks, so call this
     * first when moving the selection.
     */
    public void markAllBackgroundGalleryItemsAsNotSelected() {
        if (null != _backgroundsGalleryItemsArrayList
                && _backgroundsGalleryItemsArrayList.size() > 0) {
            for (BackgroundGalleryItem item : _backgroundsGalleryItemsArrayList) {
                item.markNotSelected();
            }
        }
    }

    @Override
    public void onItemClick(BackgroundGalleryItem backgroundGalleryItem) {
        // Clicks arriving before a listener is registered are dropped, and drawers are closed only
        // when a click is forwarded.
        if (null != _iOnBackgroundGalleryItemClickListener) {
            closeAllBackgroundGalleryItemsDrawer();
            _iOnBackgroundGalleryItemClickListener
                    .onItemClick(backgroundGalleryItem);
        }
    }

    @Override
    public void onBuyItButtonClick(BackgroundGalleryItem backgroundGalleryItem) {
        // Buy clicks are forwarded as they are, leaving drawers open.
        if (null != _iOnBackgroundGalleryItemClickListener) {
            _iOnBackgroundGalleryItemClickListener
                    .onBuyItButtonClick(backgroundGalleryItem);
        }
    }

    /**
     * Copies the stored purchase flag onto each priced item. Free items, with a null or "0" price,
     * are skipped, and items with no match in the stored list keep their current flag. Matching
     * uses BackgroundsData.equals, and the first match wins.
     */
    private void updateIsAlreadyBoughtInBackgroundsDataArrayList(final String kidID, final DorlebexDataRepository dataRepository) {
        ArrayList<Backgrounds.BackgroundsData> backgroundsArrayList = dataRepository.loadAllKidBackgrounds(kidID);
        if(backgroundsArrayList != null && backgroundsArrayList.size() > 0){
            for(BackgroundGalleryItem item:_backgroundsGalleryItemsArrayList){
                String currentBackgroundPrice = item.getBackgroundData().getBackgroundPrice();
                if(currentBackgroundPrice == null || currentBackgroundPrice.equals("0")){
                    continue;
                }
                for(int backgroundDataIndex = 0; backgroundDataIndex < backgroundsArrayList.size(); backgroundDataIndex++){
                    if(item.getBackgroundData().equals(backgroundsArrayList.get(backgroundDataIndex))){
                        item.getBackgroundData().setIsAlreadyBought(backgroundsArrayList.get(backgroundDataIndex).getIsAlreadyBought());
                        break;
                    }
                }
            }
        }
    }

    public void markSelectedBackground(final String kidID, final DorlebexDataRepository dataRepository) {
        // If the stored selected ID is null, no item matches; only the first item with that
        // background ID is marked.
        String selectedBackgroundID = dataRepository.getSelectedBackgroundID(kidID);
        for(BackgroundGalleryItem item:_backgroundsGalleryItemsArrayList){
            if(item.getBackgroundData().getBackgroundId().equals(selectedBackgroundID)){
                item.markSelected();
                break;
            }
        }
    }

}
