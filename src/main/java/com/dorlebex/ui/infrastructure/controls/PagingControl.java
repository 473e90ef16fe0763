/*
 * Shows pages of PresentableObject grids in a ViewPager and, on desktop pages, lets the user
 * long-press an item and drag it to rearrange items within a page and across pages. The inner
 * PagingControlAdapter builds one PagingControlPage per position from the setter values stored on
 * this control, so the setters must run before setPagerContent. Each instantiated or selected page
 * starts two AsyncTasks that drain a shared queue of objects into _bitmapMemoryCache and refresh
 * single items on the UI thread. Dragging runs through onTouch, onItemLongClick and
 * moveDraggedView, which swap neighbours and arm an edge timer that pages the pager;
 * refreshDraggedViewIfNeeded must follow each such page change. On drop, every item is renumbered
 * and handed to the DesktopApplicationsUpdateRequest.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dorlebex.R;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.cache.PresentableObjectCache;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.infrastructure.BaseGalleryActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.DesktopApplicationsUpdateRequest;
import com.dorlebex.ui.infrastructure.IOnGridViewItemClickListener;
import com.dorlebex.ui.infrastructure.IOnGridViewSizeGotListener;
import com.dorlebex.ui.infrastructure.ViewUtils;
import com.dorlebex.util.DeviceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

/**
 * Implements the touch and long-click listener interfaces so that instantiateItem can register
 * this control directly on every desktop page's GridView.
 */
public class PagingControl extends ViewPager implements View.OnTouchListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = PagingControl.class.getName();
    /**
     * Static, so it is shared by every PagingControl instance; onItemLongClick clears it when a
     * drag starts and ACTION_UP sets it again, which keeps the pager from intercepting the drag
     * gesture.
     */
    private static boolean _isCanSwipePage = true;

    /**
     * Number of AsyncTasks startCacheImages starts per page; they all drain one shared queue, so
     * this bounds parallelism rather than splitting the work.
     */
    protected static final int MAX_ASYNC_TASK_FOR_LOADING_IMAGES = 2;

    /**
     * Milliseconds for the scale and swap animations; ACTION_UP also uses it to delay the
     * post-drop refresh until the last swap animation ends, and the fly-away animation runs for
     * twice this value.
     */
    private static int ANIMATION_DURATION = 250;
    /**
     * Pixel width of the left and right edge zones; instantiateItem rescales it for desktop pages,
     * e.g. a DPI factor of 2 gives 70 px. Being static, the rescale applies to all instances.
     */
    private static int EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN = 35;
    /**
     * An ACTION_UP arriving within this many milliseconds of the ACTION_DOWN on an item counts as
     * a click rather than a long press.
     */
    private static int LONG_CLICK_TIME = 500;
    private static final long IMAGE_ALPHA_ANIMATION_DURATION = 500;

    /**
     * Grid of the current desktop page; every hit test, edge check and collision check measures
     * against it, and it is replaced in setPagerContent and refreshDraggedViewIfNeeded.
     */
    private GridView _currentGridView;
    private Context _context;
    private PagingControlAdapter _pagingControlAdapter;

    /**
     * Outer index is the page and inner index is the slot; drag swaps and switchViewsBetweenPages
     * rewrite entries here, and saveApplicationsIndices walks it in order to renumber items.
     */
    private ArrayList<ArrayList<PresentableObject>> _galleryBeansArrayList;
    private int _pageCount;
    private int _columnsNumber;
    private int _rowsNumber;
    private int _backgroundExtraSize;
    private int _gridItemTitleSize;
    private int _gridItemFrameImageId;
    private int _defaultImageRound;
    private int _gridItemTitleBottomMargin;
    private int _gridItemImageTopMargin;
    private int _gridItemTitleColor;
    private int _pagingControlTopExtraHeight;
    private int _pagingControlBottomExtraHeight;
    private int _imageWidth;
    private int _imageHeight;
    private int _titleVisibility;
    private boolean _enableItemScale;
    private boolean _itemWithBackground;
    private int _galleryBaseHeight;
    private int _gridViewItemHeight;
    private boolean _isNativeAppBackground;
    /**
     * Tasks started per page position; cancelUnnecesaryTasks cancels every list whose key is not
     * adjacent to the newly requested page.
     */
    private HashMap<Integer, List<AsyncTask<Void, Integer, Void>>> _activeAsyncTasks = new HashMap<Integer, List<AsyncTask<Void, Integer, Void>>>();
    private PresentableObjectCache _bitmapMemoryCache = new PresentableObjectCache();
    private double DPI_FACTOR = 1;
    /**
     * Index into _pagingControlPages used by all touch logic; in this class it is only set by
     * setPagerContent, switchPageByIndex and initCurrentPage, so callers must keep it in step with
     * the visible page.
     */
    private int CURRENT_PAGE_INDEX = 0;
    /**
     * Page the drag started on before the edge timer paged the pager; switchViewsBetweenPages
     * reads the dragged item from here.
     */
    private int LAST_PAGE_INDEX = 0;
    private int _currentRequestedPageIndex;
    /**
     * Child index of the touched or dragged view in _currentGridView; -1 until isPointingOnItem
     * finds a hit.
     */
    private int _draggedViewIndex = -1;
    private float _touchX, _touchY;
    private int _draggedViewBottomExtra = 0;
    /**
     * -1 means not yet fetched; initItemsCurrentIndexArrayListAndFirstRowTopMarging reads it from
     * the current page once and isOnTopEdge uses it from the second row on.
     */
    private int _firstRowTopMarging = -1;
    private boolean _isViewClicked;
    private boolean _isViewDragging;
    private int _viewToSwithWithIndex = 0;
    /**
     * Slot the dragged item currently occupies after swaps, as opposed to _draggedViewIndex, which
     * stays the index of the dragged child view; the cross-page index math is based on this value.
     */
    private int _draggedViewRelativeIndex = 0;
    private long _lastTouchTime = 0;
    /**
     * Set when a swap animation starts so ACTION_UP can wait until ANIMATION_DURATION has passed
     * since then before refreshing the grid.
     */
    private long _swapeAnimationStartTime = 0;
    /**
     * True while the dragged view pulses at a page edge; it prevents re-arming the edge timer on
     * every move.
     */
    private boolean _isGapAnimationInProgress;
    private boolean _isSwipeToRight;
    /**
     * Blocks further collision checks until the running swap animation ends, so only one neighbour
     * moves at a time.
     */
    private boolean _isSwapAnimationInProgress;
    /**
     * Slot permutation for the current page: entry i holds the child index whose item sits in slot
     * i; it is rebuilt as the identity list on each ACTION_DOWN on an item.
     */
    private ArrayList<Integer> _itemsCurrentIndexArrayList = null;
    /**
     * Although typed as a TimerTask, it is posted with postDelayed and so runs on the UI thread;
     * removeCallbacks cancels it.
     */
    private TimerTask _onEdgeTimerTask;
    private View _draggedView = null;
    /**
     * True from the moment the edge timer pages the pager until refreshDraggedViewIfNeeded;
     * meanwhile onTouch ignores touches on desktop pages.
     */
    private boolean _isPageSwipeOnProgress;
    /**
     * Set after a page change and cleared once the finger leaves the edge zone, so the edge timer
     * is not re-armed right after a page swipe.
     */
    private boolean _isPageHaveJustSwiped;
    /**
     * Layout origin of the slot the dragged view snaps into on drop; each swap moves it to the
     * slot of the neighbour that was displaced.
     */
    private int _viewToSwichWithDraggedViewInitialX;
    private int _viewToSwichWithDraggedViewInitialY;
    /**
     * Layout origin of the slot the dragged item vacated, which is where the next colliding
     * neighbour is animated to.
     */
    private int _draggedViewInitialX;
    private int _draggedViewInitialY;
    private DesktopApplicationsUpdateRequest _desktopApplicationsUpdateRequest;
    private IOnGridViewItemClickListener _onGridViewItemClickListener;

    //region Class Initialize Methods
    public PagingControl(Context context, AttributeSet attrs) {
        // Only the XML inflation constructor exists; the context is kept for inflating, cache
        // tasks and resources.
        super(context, attrs);
        _context = context;
    }

    //endregion

    public void setPagerContent(final ArrayList<ArrayList<PresentableObject>> galleryBeansArrayList, final int pageCount, BaseGalleryActivity.GalleryItemType galleryItemType) {
        // Replaces the adapter on every call, so pages created earlier are dropped and rebuilt
        // from the current setter values.
        _galleryBeansArrayList = galleryBeansArrayList;
        _pageCount = pageCount;
        _pagingControlAdapter = new PagingControlAdapter(galleryItemType);
        setAdapter(_pagingControlAdapter);
        CURRENT_PAGE_INDEX = 0;

        // If the adapter has not yet instantiated page 0, get returns null and the resulting
        // exception is logged, leaving _currentGridView unchanged.
        try {
            if (galleryItemType == BaseGalleryActivity.GalleryItemType.DESKTOP_DORLEBEX_ITEM) {
                _currentGridView = _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).getGridView();
            }
        } catch (Exception e) {
            Logger.e(e, "Setting GridView in setPagerContent method");
        }

        // Change the scroller and the scroller scrolling speed of ViewPager
        try{
            // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller, so every
            // page scroll lasts 200 ms; if the field cannot be found or set, the exception is
            // ignored and the default scroller stays.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(_context, sInterpolator);
            mScroller.set(this, scroller);
        }
        catch(NoSuchFieldException e){
        }
        catch (IllegalArgumentException e){
        }
        catch (IllegalAccessException e){
        }
    }

    public int getPageCount(){
        return _pageCount;
    }

    public void setTitleSize(int gridItemTitleSize) {
        _gridItemTitleSize = gridItemTitleSize;
    }

    @Override
    public void setBackground(Drawable backgroundDrawable) {
        // Routes to setBackgroundDrawable, which is available on every API level, unlike
        // setBackground.
        setBackgroundDrawable(backgroundDrawable);
    }

    public void setGridColumnsNumber(int columnsNum) {
        _columnsNumber = columnsNum;
    }

    public void setGridRowsNumber(int rowsNumber) {
        _rowsNumber = rowsNumber;
    }

    public void setEnableItemScale(boolean enableItemScale) {
        _enableItemScale = enableItemScale;
    }

    /**
     * After this call onPageSelected becomes a no-op, since it checks the list for null.
     */
    public void removeGalleryBeans() {
        _galleryBeansArrayList = null;
    }

    public void setGridItemFrame(int imageId) {
        _gridItemFrameImageId = imageId;
    }

    public void setItemWithBackground(boolean itemWithBackground) {
        _itemWithBackground = itemWithBackground;
    }

    public void setIsNativeAppBackground(boolean isNativeAppBackground) {
        _isNativeAppBackground = isNativeAppBackground;
    }

    public void setGridItemImageBackgroundRound(int round) {
        _defaultImageRound = round;
    }

    /**
     * Only read by the layout runnable in instantiateItem, which uses these heights to spread
     * leftover vertical space between rows.
     */
    public void setPagingControlTopBottomExtraHeights(int pagingControlTopExtraHeight, int pagingControlBottomExtraHeight, int galleryBaseHeight) {
        _pagingControlTopExtraHeight = pagingControlTopExtraHeight;
        _pagingControlBottomExtraHeight = pagingControlBottomExtraHeight;
        _galleryBaseHeight = galleryBaseHeight;
    }

    /**
     * Stored for pages created later; pages already instantiated keep the values they were built
     * with.
     */
    public void setGridItemTitleProperties(int size, int color, int bottomMargin, int channelsImageTopMargin) {
        _gridItemTitleSize = size;
        _gridItemTitleColor = color;
        _gridItemTitleBottomMargin = bottomMargin;
        _gridItemImageTopMargin = channelsImageTopMargin;
    }

    public void setTitleVisibility(int visibility) {
        _titleVisibility = visibility;
    }

    public void switchPageByIndex(int index) {
        // CURRENT_PAGE_INDEX is only updated when the pager is not already on index; any exception
        // from setCurrentItem is swallowed.
        try {
            int currentIndex = this.getCurrentItem();
            if (currentIndex != index) {
                CURRENT_PAGE_INDEX = index;
                this.setCurrentItem(index);
            }
        } catch (Exception e) {}
    }


    public void refreshPagingControl() {
        // Does nothing before setPagerContent has created an adapter.
        if (_pagingControlAdapter != null) {
            _pagingControlAdapter.refreshPagingControlPage();
        }
    }

    public void refreshPagingControl(int pageIndex, int itemIndex, boolean refreshPage) {
        if (_pagingControlAdapter != null) {
            _pagingControlAdapter.refreshPagingControlPage(pageIndex, itemIndex, refreshPage);
        }
    }

    public void setOnGridViewItemClickListener(IOnGridViewItemClickListener onGridViewItemClickListener) {
        this._onGridViewItemClickListener = onGridViewItemClickListener;
    }

    //region  Cache Images Methods
    public void onPageSelected(final int position) {
        // Ignores positions past the end of the list, so an out-of-range page starts no tasks.
        if (_galleryBeansArrayList != null && _galleryBeansArrayList.size() > position) {
            startCacheImages(_galleryBeansArrayList.get(position), position);
        }
    }

    public void startCacheImages(final ArrayList<PresentableObject> presentableObjectList, final int position) {
        // Cancels tasks of every page except position-1 and position+1, including earlier tasks
        // for position itself, e.g. for position 3 with tasks at 1, 2 and 3 only the tasks at 2
        // survive before the new ones start.
        cancelUnnecesaryTasks(position);

        // Works on a copy, so draining the queue leaves presentableObjectList intact for the
        // indexOf lookup below.
        final LinkedList<PresentableObject> presentableObjectsQueueLinkedList = new LinkedList<PresentableObject>();
        if (presentableObjectList != null) {
            presentableObjectsQueueLinkedList.addAll(presentableObjectList);
        }
        Log.d("Text", "Cache: ----------------------------------position: " + position);
        // Both tasks pull from the same queue through the synchronized
        // getAndRemovePresentableObject, so each object is handed out once.
        for (int i = 0; i < MAX_ASYNC_TASK_FOR_LOADING_IMAGES; i++) {
            AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    PresentableObject presentableObject = null;
                    if (presentableObjectList != null) {
                        // Loops until the queue returns null; objects that already have an icon
                        // are skipped without ending the loop.
                        do {
                            try {
                                presentableObject = getAndRemovePresentableObject(presentableObjectsQueueLinkedList);
                                // Only objects without an icon go to _bitmapMemoryCache, and each
                                // one reports its page and item index so that only that item is
                                // refreshed.
                                if (presentableObject != null && presentableObject.getObjectIcon() == null && !isCancelled()) {
                                    _bitmapMemoryCache.putPresentableObject(presentableObject.getItemId(), presentableObject);
                                    // indexOf uses equals, so with duplicate objects the first
                                    // matching index is reported.
                                    int index = presentableObjectList.indexOf(presentableObject);
                                    int pageIndex = position;
                                    int itemIndex = index;
                                    publishProgress(pageIndex, itemIndex);
                                }
                                if (isCancelled()) {
                                    return null;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (presentableObject != null);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    // Runs on the UI thread; two values refresh a single item without rebuilding
                    // the page, any other payload refreshes every page.
                    if (progress != null && progress.length > 1) {
                        refreshPagingControl(progress[0], progress[1], false);
                    } else {
                        refreshPagingControl();
                    }
                }
            };
            // From API 11 on, plain execute runs tasks one at a time, so the thread pool executor
            // is needed for the two tasks to run in parallel.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            addAsyncTaskToList(position, task);
        }
    }

    /**
     * Synchronized on this control so the two cache tasks never remove the same element; returns
     * null once the queue is empty, which ends each task's loop.
     */
    public synchronized PresentableObject getAndRemovePresentableObject(LinkedList<PresentableObject> presentableObjects) throws InterruptedException {
        return !presentableObjects.isEmpty() ? presentableObjects.removeFirst() : null;
    }

    public void setItemImageSize(int width, int height) {
        _imageWidth = width;
        _imageHeight = height;
    }

    public void setItemBackgroundExtraSize(int backgroundExtraSize) {
        _backgroundExtraSize = backgroundExtraSize;
    }

    private void addAsyncTaskToList(int position, AsyncTask<Void, Integer, Void> task) {
        // Appends to the existing list for the position, so the tasks of repeated calls accumulate
        // until they finish or are cancelled.
        List<AsyncTask<Void, Integer, Void>> tasksInPosition = _activeAsyncTasks.get(position);
        if (tasksInPosition == null) {
            tasksInPosition = new ArrayList<AsyncTask<Void, Integer, Void>>();
        }
        for (int i = tasksInPosition.size() - 1; i >= 0; i--) {
            AsyncTask<Void, Integer, Void> oldTask = tasksInPosition.get(i);
            if (oldTask.isCancelled() || oldTask.getStatus() == AsyncTask.Status.FINISHED) {
                tasksInPosition.remove(i);
            }
        }
        tasksInPosition.add(task);
        _activeAsyncTasks.put(position, tasksInPosition);
    }

    private void cancelUnnecesaryTasks(int currentPosition) {
        Set<Integer> positions = _activeAsyncTasks.keySet();

        if (positions != null) {
            // Example: for currentPosition 2 the tasks at keys 1 and 3 survive and those at 0, 2
            // and 4 are cancelled with interruption.
            for (Integer pos : positions) {
                if (pos != currentPosition - 1 && pos != currentPosition + 1) {
                    List<AsyncTask<Void, Integer, Void>> activeAsncTasks = _activeAsyncTasks.get(pos);
                    if (activeAsncTasks != null && activeAsncTasks.size() > 0) {
                        for (AsyncTask<Void, Integer, Void> task : activeAsncTasks) {
                            task.cancel(true);
                        }
                        activeAsncTasks.clear();
                    }
                }
            }
        }
    }
    //endregion

    //region Private Classes

    private class PagingControlAdapter extends PagerAdapter {
        /**
         * Pages cached by position; a page is built once and reused, and every desktop touch
         * lookup goes through this map with CURRENT_PAGE_INDEX.
         */
        HashMap<Integer, PagingControlPage> _pagingControlPages = new HashMap<Integer, PagingControlPage>();
        private BaseGalleryActivity.GalleryItemType _galleryItemType;

        public PagingControlAdapter(BaseGalleryActivity.GalleryItemType galleryItemType) {
            _galleryItemType = galleryItemType;
        }

        @Override
        public int getCount() {
            // Page count comes from setPagerContent rather than from the list size, so it must not
            // exceed the number of entries in _galleryBeansArrayList, which instantiateItem
            // indexes by position.
            return _pageCount;
        }

        @Override
        public int getItemPosition (Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as changed;
            // instantiateItem then returns the cached page from _pagingControlPages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Runs on every instantiation, cached or not, so each call also cancels tasks for
            // non-adjacent pages; e.g. instantiating 0 and then 1 keeps page 0's tasks because 0
            // is adjacent to 1.
            startCacheImages(_galleryBeansArrayList.get(position), position);

            PagingControlPage pagingControlPage = null;
            if (_pagingControlPages.get(position) != null) {
                pagingControlPage = _pagingControlPages.get(position);
            } else {
                // A new page receives every stored property; the inner try blocks keep a bad frame
                // resource or rounding value from stopping the remaining setters.
                pagingControlPage = new PagingControlPage(_context, _galleryBeansArrayList.get(position), _galleryItemType);

                Logger.d("dana", " TTT pagingControlPage in PagingControl^^^^^^^^^^^^ " + pagingControlPage);

                Logger.d(TAG, "Created PagingControlPage");
                pagingControlPage.setGridColumnsNumber(_columnsNumber);
                pagingControlPage.setGridRowsNumber(_rowsNumber);
                try {
                    try {
                        pagingControlPage.setGridItemImageFrame(PagingControl.this.getResources().getDrawable(_gridItemFrameImageId));
                    } catch (Exception e) {
                        Logger.e(e, "Error on setting item frame drawable ");
                    }
                    try {
                        pagingControlPage.setGridItemImageBackgroundRound(_defaultImageRound);
                    } catch (Exception e) {
                        Logger.e(e, "Error on setting item backgroung drawable ");
                    }
                    pagingControlPage.setItemBottomMargin(_gridItemTitleBottomMargin);
                    pagingControlPage.setItemImageTopMargin(_gridItemImageTopMargin);
                    pagingControlPage.setItemTitleColor(_gridItemTitleColor);
                    pagingControlPage.setGridItemTitleSize(_gridItemTitleSize);
                    pagingControlPage.setTitleVisibility(_titleVisibility);
                    pagingControlPage.setGridItemImageSize(_imageWidth, _imageHeight);
                    pagingControlPage.setGridItemBackgroundExtraSize(_backgroundExtraSize);
                } catch (Exception e) {
                    Logger.e(e, "Error on setting item image paraneters  ");
                }
                // Only desktop pages get drag support: this control becomes the grid's touch and
                // long-click listener, and the edge zone is rescaled for screen density.
                if(_galleryItemType == BaseGalleryActivity.GalleryItemType.DESKTOP_DORLEBEX_ITEM)
                {
                    pagingControlPage.getGridView().setOnTouchListener(PagingControl.this);
                    pagingControlPage.getGridView().setOnItemLongClickListener(PagingControl.this);

                    DPI_FACTOR = DeviceManager.getDeviceDPIFactor(_context);
                    EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN = (int) (35 * DPI_FACTOR);
                }
                pagingControlPage.setOnGridViewItemClickListener(_onGridViewItemClickListener);
                // Every page reports into the one shared _gridViewItemHeight, so the last page to
                // report sets the height used by all later layout runnables.
                pagingControlPage.setOnGridViewSizeGotListener(new IOnGridViewSizeGotListener() {
                    @Override
                    public void onSizeGot(int width, int height) {
                        _gridViewItemHeight = height;
                    }
                });
                _pagingControlPages.put(position, pagingControlPage);
                ((ViewPager) collection).addView(pagingControlPage, 0);

                // For setting grid items spaces and paddings
                final PagingControlPage finalPagingControlPage = pagingControlPage;
                // Runs after layout, once the control has a measured size; it shrinks items to fit
                // and spreads the leftover height evenly between rows.
                ViewUtils.whatToRunJustAfterViewIsDrawn(PagingControl.this, new Runnable() {
                    @Override
                    public void run() {
                        int containerHeight = PagingControl.this.getMeasuredHeight();
                        int containerWidth = PagingControl.this.getMeasuredWidth();

                        float scale = 1;

                        // Example: an item height of 200 with 3 rows gives 600; in a 500 px
                        // container the scale becomes 500/600, about 0.833.
                        float gridViewHeight = _gridViewItemHeight * _rowsNumber;
                        if (gridViewHeight > containerHeight){
                            scale = containerHeight / gridViewHeight;
                        }
                        // A measured height of 0 yields scale 0, which is reset to 1, and the
                        // resize is then skipped.
                        if (scale == 0) {
                            scale = 1;
                        }

                        if(containerHeight != 0) {
                            finalPagingControlPage.setItemResizePercent(scale);
                        }

                        // Example: scale 1, items of 100 over 3 rows, a container of 500 and zero
                        // extras leave 200 px, which over 4 gaps gives 50 px between rows.
                        float itemsSpace = _pagingControlBottomExtraHeight + containerHeight + _pagingControlTopExtraHeight - (gridViewHeight * scale);
                        itemsSpace /=(_rowsNumber + 1);

                        finalPagingControlPage.setGridViewItemsSpacing(_pagingControlTopExtraHeight, (int)itemsSpace);
                    }
                });
            }



            return pagingControlPage;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own keys, so identity comparison is enough.
            return view == ((PagingControlPage) object);
        }

        public void refreshPagingControlPage() {
            // Walks keys 0 to size-1; if the cached positions are not contiguous, get returns null
            // and the resulting exception is swallowed, skipping that key.
            for (int i = 0; i < _pagingControlPages.size(); i++) {
                try {
                    _pagingControlPages.get(i).refreshPagingControlPage();
                } catch (Exception e) {
                }
            }
        }

        public void refreshPagingControlPage(int pageIndex, int itemIndex, boolean refreshPage) {
            // Missing pages are ignored, and exceptions from the page refresh are swallowed.
            if (_pagingControlPages != null && _pagingControlPages.get(pageIndex) != null) {
                try {
                    _pagingControlPages.get(pageIndex).refreshPagingControlPage(itemIndex, refreshPage);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Ignores the duration ViewPager asks for and always scrolls for DURATION milliseconds,
     * whether the scroll is a fling or a setCurrentItem call.
     */
    public class FixedSpeedScroller extends Scroller {
        private static final int DURATION = 200;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * The flywheel constructor of Scroller needs API 11, hence the lint suppression.
         */
        @SuppressLint("NewApi")
        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, DURATION);
        }
    }
    //endregion

    //region Drag And Drop Methods
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // While a drag is active the pager never intercepts, so move events keep reaching the
        // GridView's touch listener.
        return _isCanSwipePage ? super.onInterceptTouchEvent(event) : false;
    }

    /**
     * Static, so it changes swiping for every PagingControl instance.
     */
    public static void setSwipeState(boolean isCanSwapPage)
    {
        _isCanSwipePage = isCanSwapPage;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res;
        try {
            _touchX = event.getRawX();
            _touchY = event.getRawY();

            long touchTime = System.currentTimeMillis() - _lastTouchTime;

            // Desktop touches are dropped while an edge-triggered page swipe is running, until
            // refreshDraggedViewIfNeeded clears the flag.
            if(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemType != BaseGalleryActivity.GalleryItemType.DESKTOP_DORLEBEX_ITEM ||
                    !_isPageSwipeOnProgress) // when running on dorlebex desktop, while starting page animation, do not enter the page
            {
                res = false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // Drop sequence: cancel the edge timer, snap the dragged view into its
                        // final slot, renumber and persist items, re-enable swiping and stop every
                        // wiggle animation.
                        if (_isViewDragging) {

                            if (_onEdgeTimerTask != null) {
                                PagingControl.this.removeCallbacks(_onEdgeTimerTask);
                            }


                            _isGapAnimationInProgress = false;
                            _isViewDragging = false;


                            _draggedView.layout(_viewToSwichWithDraggedViewInitialX, _viewToSwichWithDraggedViewInitialY, _draggedView.getWidth() + _viewToSwichWithDraggedViewInitialX, _draggedView.getHeight() + _viewToSwichWithDraggedViewInitialY);
                            saveApplicationsIndices();

                            _isSwapAnimationInProgress = false;
                            setSwipeState(true);
                            stopAnimationForAllItems();

                            // Example: a swap that started at 1000 ms, with ANIMATION_DURATION 250
                            // and now at 1100, gives a 150 ms delay; a negative result means the
                            // animation has already finished, so the delay becomes 0.
                            long refreshDeleyTime = _swapeAnimationStartTime + ANIMATION_DURATION - System.currentTimeMillis();
                            if (refreshDeleyTime < 0){
                                refreshDeleyTime = 0;
                            }

                            PagingControl.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._pagingControlAdapter.notifyDataSetChanged();
                                }
                            }, refreshDeleyTime);

                            // Half a second later, cache tasks for the current page are restarted
                            // and the grid redraws its state.
                            PagingControl.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    forceLoadCurrentPageImages();

                                    _currentGridView.refreshDrawableState();
                                }
                            }, 500);
                        }
                        else  if (_isViewClicked && touchTime < LONG_CLICK_TIME) {
                            startClickedItemAnimation();
                        }
                        // Cleared on every UP, so a later long press needs a fresh DOWN on an
                        // item.
                        _isViewClicked = false;

                        break;
                    case MotionEvent.ACTION_DOWN:
                        this._lastTouchTime = System.currentTimeMillis();
                        // The hit test also records the touched view, its index and its title
                        // height for a possible drag.
                        if (isPointingOnItem(event.getRawX(), event.getRawY())) {
                            _isViewClicked = true;

                            if(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemType == BaseGalleryActivity.GalleryItemType.DESKTOP_DORLEBEX_ITEM)
                            {
                                // Each new press resets the slot permutation to the identity list
                                // for the current grid.
                                initItemsCurrentIndexArrayListAndFirstRowTopMarging();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemType == BaseGalleryActivity.GalleryItemType.DESKTOP_DORLEBEX_ITEM)
                        {
                            if (_isViewDragging) {
                                // x is the screen coordinate while y is taken relative to the
                                // touched view; moveDraggedView centres the dragged view on this
                                // pair.
                                int x = (int) event.getRawX();
                                int y = (int) event.getY();
                                moveDraggedView(x, y);
                                swapItemsIfNedded();
                            }
                            res = true;
                        }
                        break;
                }
            }
            else
            {
                res = false;
            }
        } catch (Exception e) {
            Logger.e(e, "On Touch Exception");
            res = false;
        }
        return res;
    }

    /**
     * Example: a 100x120 view with x 300 and y 400 gives left 250 and top 340; at a top or bottom
     * edge the current top is kept, so the view only moves sideways.
     */
    private void moveDraggedView(int x, int y) {

        final int width = _draggedView.getMeasuredWidth();
        final int height = _draggedView.getMeasuredHeight();
        int l = x - (width * 1) / 2;
        int t = y - (height * 1) / 2;


        if (isOnTopEdge(t) || isOnBottomEdge(t + height)) {
            t = _draggedView.getTop();
        }


        // At a side edge with a page in that direction, horizontal motion freezes and the pulse
        // plus 1500 ms page timer start once; leaving the edge restores the 1.3 scale and cancels
        // the timer.
        if ((isOnLeftEdge(x) || isOnRightEdge(x)) && isThereAPageToSwipe(_isSwipeToRight)) {
            l = _draggedView.getLeft();

            if(!_isGapAnimationInProgress && !_isPageHaveJustSwiped)
            {
                animateOnTheEdge();
                startOnEdgeTimer();
            }
        } else {
            _isPageHaveJustSwiped = false;
            if (_isGapAnimationInProgress) {
                animateDragged();
                _isGapAnimationInProgress = false;

                if (_onEdgeTimerTask != null) {
                    PagingControl.this.removeCallbacks(_onEdgeTimerTask);
                }
            }
        }

        _draggedView.layout(l, t, l + width, t + height);
        _currentGridView.invalidate();
        _currentGridView.refreshDrawableState();

    }

    /**
     * Tests the item image rather than the whole cell; on a hit it also stores the title height,
     * which isOnBottomEdge adds to the view's bottom.
     */
    private boolean isPointingOnItem(float touchX, float touchY) {
        for (int i = 0; i < _currentGridView.getCount(); i++) {
            View v = _currentGridView.getChildAt(i);
            if(v.isShown())
            {
                ImageView image = (ImageView)v.findViewById(R.id.viewpager_grid_item_image_view);
                if(image != null)
                {
                    int location[] = new int[2];
                    image.getLocationOnScreen(location);

                    if (isPointIsInsideViewBounds(touchX, touchY, image, location[0], location[1])) {
                        _draggedViewIndex = i;
                        _draggedViewRelativeIndex = _draggedViewIndex;
                        _draggedView = _currentGridView.getChildAt(_draggedViewIndex);
                        _draggedViewBottomExtra = _draggedView.findViewById(R.id.viewpager_grid_item_text_view).getMeasuredHeight();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isPointIsInsideViewBounds(float x, float y, View view, int leftViewOffset, int topViewOffset) {
        // Strict inequalities: with left 100 and width 50, x must lie from 101 to 149, so a point
        // exactly on a border misses.
        return (x > leftViewOffset && x < leftViewOffset + view.getWidth()) && (y > topViewOffset && y < topViewOffset + view.getHeight());
    }

    private void animateDragged() {
        // Scales from 1 to 1.3 around the centre and keeps the result after it ends because of
        // fillAfter.
        ScaleAnimation selectedItemAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, _draggedView.getWidth() / 2, _draggedView.getHeight() / 2);
        selectedItemAnimation.setDuration(ANIMATION_DURATION);
        selectedItemAnimation.setFillAfter(true);
        selectedItemAnimation.setFillEnabled(true);
        _draggedView.clearAnimation();
        _draggedView.startAnimation(selectedItemAnimation);



    }

    private void swapItemsIfNedded() {
        // Stops after the first collision, because swapItems sets _isSwapAnimationInProgress, and
        // no more swaps happen until that animation ends.
        for (int i = 0; !_isSwapAnimationInProgress && i < _currentGridView.getCount(); i++) {
            View currentView = _currentGridView.getChildAt(i);
            if (i != _draggedViewIndex && currentView.isShown()) {
                if (isViewCollidesWithDraggingItem(currentView)) {
                    _viewToSwithWithIndex = i;
                    swapItems(currentView, i);
                }
            }
        }
    }

    private boolean isViewCollidesWithDraggingItem(View currentView) {
        // Compares the frame images in screen coordinates; Rect.intersects needs an overlap of
        // positive area, so rectangles that only touch do not collide.
        ImageView selectedImage = (ImageView)_draggedView.findViewById(R.id.viewpager_grid_item_frame_image_view);
        ImageView currentImage = (ImageView)currentView.findViewById(R.id.viewpager_grid_item_frame_image_view);

        int draggedViewLocation[] = new int[2];
        selectedImage.getLocationOnScreen(draggedViewLocation);
        int draggedViewLeftBorder = draggedViewLocation[0];
        int draggedViewRightBorder = draggedViewLeftBorder + selectedImage.getWidth();
        int draggedViewTopBorder = draggedViewLocation[1];
        int draggedViewBottomBorder = draggedViewTopBorder + selectedImage.getHeight();
        Rect draggedRect = new Rect(draggedViewLeftBorder, draggedViewTopBorder, draggedViewRightBorder, draggedViewBottomBorder);


        int viewToCheckWithLocation[] = new int[2];
        currentImage.getLocationOnScreen(viewToCheckWithLocation);
        int viewToCheckWithLeftBorder = viewToCheckWithLocation[0];
        int viewToCheckWithRightBorder = viewToCheckWithLeftBorder + currentImage.getWidth();
        int viewToCheckWithTopBorder = viewToCheckWithLocation[1];
        int viewToCheckWithBottomBorder = viewToCheckWithTopBorder + currentImage.getHeight();
        Rect rectToCheckWith = new Rect(viewToCheckWithLeftBorder, viewToCheckWithTopBorder, viewToCheckWithRightBorder, viewToCheckWithBottomBorder);


        return Rect.intersects(draggedRect, rectToCheckWith);
    }

    private void animateMoveToNewPosition(final View viewToSwichWith, final int viewToSwapWithIndex, Point oldXY, Point newXY) {
        AnimationSet set = new AnimationSet(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _swapeAnimationStartTime= System.currentTimeMillis();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // At the end, the neighbour is laid out at the vacated slot, the neighbour's old slot
            // becomes the new vacated slot, and the neighbour starts wiggling again if the drag is
            // still on.
            @Override
            public void onAnimationEnd(Animation animation) {
                viewToSwichWith.layout(_draggedViewInitialX, _draggedViewInitialY, viewToSwichWith.getWidth() + _draggedViewInitialX, viewToSwichWith.getHeight() + _draggedViewInitialY);
                _draggedViewInitialX = _viewToSwichWithDraggedViewInitialX;
                _draggedViewInitialY = _viewToSwichWithDraggedViewInitialY;
                _isSwapAnimationInProgress = false;
                if(_isViewDragging) {
                    Animation anim = createFastRotateAnimation();
                    viewToSwichWith.startAnimation(anim);
                }
            }
        });
        Animation translate = createTranslateAnimation(oldXY, newXY, ANIMATION_DURATION);
        set.addAnimation(translate);
        viewToSwichWith.clearAnimation();
        viewToSwichWith.startAnimation(set);
    }

    private TranslateAnimation createTranslateAnimation(Point oldXY, Point newXY, int animationDuration){
        // TranslateAnimation takes offsets from the current position, e.g. old (300,0) and new
        // (100,0) give a dx of -200.
        int locationX = newXY.x - oldXY.x;
        int locationY = newXY.y - oldXY.y;

        TranslateAnimation translate = new TranslateAnimation(0, locationX, 0, locationY);
        translate.setDuration(animationDuration);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        return translate;
    }

    private void swapItems(final View viewToSwichWith, final int viewToSwapWithIndex) {
        // The neighbour's current slot becomes the dragged view's landing slot, while the
        // neighbour animates into the slot the dragged item vacated.
        _isSwapAnimationInProgress = true;

        _viewToSwichWithDraggedViewInitialX = viewToSwichWith.getLeft();
        _viewToSwichWithDraggedViewInitialY = viewToSwichWith.getTop();

        Point oldXY = new Point(_viewToSwichWithDraggedViewInitialX, _viewToSwichWithDraggedViewInitialY);
        Point newXY = new Point(_draggedViewInitialX, _draggedViewInitialY);

        animateMoveToNewPosition(viewToSwichWith, viewToSwapWithIndex, oldXY, newXY);

        // Arrange the ItemsCurrentIndexArrayList
        int oldIndex = 0;
        int newIndex = 0;
        // Example: identity [0,1,2,3] with dragged index 1 and neighbour 3 gives oldIndex 1 and
        // newIndex 3, so the list becomes [0,3,2,1]; an index that is not found stays 0.
        for(int i = 0; i < _itemsCurrentIndexArrayList.size(); i++)
        {
            if(_itemsCurrentIndexArrayList.get(i) == _draggedViewIndex)
            {
                oldIndex = i;
            }
            else if(_itemsCurrentIndexArrayList.get(i) == viewToSwapWithIndex)
            {
                newIndex = i;
            }
        }
        Collections.swap(_itemsCurrentIndexArrayList, newIndex, oldIndex);
        // ---- End : Arrange the ItemsCurrentIndexArrayList

        Collections.swap(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemBeans, newIndex, oldIndex);
        _draggedViewRelativeIndex = newIndex;
    }

    private void initItemsCurrentIndexArrayListAndFirstRowTopMarging(){

        if(_firstRowTopMarging == -1)
        {
            // The first-row margin is fetched only once per control, from whichever page is
            // current at the first press.
            _firstRowTopMarging = _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).getFirstRowTopMarging();
        }
        // Initializing the items indexes
        _itemsCurrentIndexArrayList = new ArrayList<Integer>();
        for(int i = 0; i < _currentGridView.getChildCount(); i++)
        {
            _itemsCurrentIndexArrayList.add(i);
        }
    }

    private void animateOnTheEdge() {
        _isGapAnimationInProgress = true;
        // Pulses between 0.667 and 1.5 around a pivot at three quarters of the view, reversing
        // every 200 ms until cleared, to signal that a page change is pending.
        ScaleAnimation selectedItemAnimation = new ScaleAnimation(0.667f, 1.5f, 0.667f, 1.5f, _draggedView.getMeasuredWidth() * 3 / 4, _draggedView.getMeasuredHeight() * 3 / 4);
        selectedItemAnimation.setDuration(200);
        selectedItemAnimation.setRepeatMode(Animation.REVERSE);
        selectedItemAnimation.setRepeatCount(Animation.INFINITE);
        _draggedView.clearAnimation();
        _draggedView.startAnimation(selectedItemAnimation);
    }

    private boolean isOnRightEdge(int xOffset) {
        boolean res = false;
        // Side effect: sets the swipe direction; e.g. grid right 1080 with a margin of 70 means x
        // of 1010 or more counts.
        if (xOffset >= _currentGridView.getRight() - EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN) {
            _isSwipeToRight = true;
            res = true;
        }
        return res;
    }

    private boolean isOnLeftEdge(int xOffset) {
        boolean res = false;
        // Also sets the direction; in moveDraggedView the left test runs first, and when it holds
        // the right test is skipped.
        if (xOffset <= _currentGridView.getLeft() + EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN) {
            _isSwipeToRight = false;
            res = true;
        }
        return res;
    }

    /**
     * Example: with 4 columns, dragged index 5, top 150, a first-row margin of 40 and a grid top
     * of 100, the adjusted 110 is not on the edge.
     */
    private boolean isOnTopEdge(int top) {
        int topY = top;

        if(_draggedViewIndex >= _columnsNumber)
        {
            // Check the firur row top marging only from the second row
            topY -= _firstRowTopMarging;
        }
        return topY <= _currentGridView.getTop();
    }

    private boolean isOnBottomEdge(int yOffset) {
        boolean res = false;
        // Adds the title height so the caption counts toward the bottom limit.
        if (yOffset + _draggedViewBottomExtra >= _currentGridView.getBottom()) {
            res = true;
        }
        return res;
    }

    private void startOnEdgeTimer() {
        // Runs on the UI thread 1500 ms after the drag reaches an edge; moving off the edge first
        // cancels it.
        _onEdgeTimerTask = new TimerTask() {
            @Override
            public void run() {

                // Arrange icons
                if(!_isSwipeToRight && !isDraggedViewRelativeIndexIsFirstInRelevantRow(_draggedViewRelativeIndex))
                {
                    int firstSlotInRow = getDraggedViewRowIndex(_draggedViewRelativeIndex) * _columnsNumber;
                    int firstViewIndexInRow = _itemsCurrentIndexArrayList.get(firstSlotInRow);
                    View firstViewInRow = _currentGridView.getChildAt(firstViewIndexInRow);
                    swapItemsWithoutAnimation(firstViewInRow, firstViewIndexInRow);
                }

                stopAnimationForAllItems();

                // set dragged view index to the new view index in the new page:
                _draggedView.clearAnimation();
                // After the data swap the dragged reference is retargeted to the child at the slot
                // the item now occupies.
                _draggedView = _currentGridView.getChildAt(_draggedViewRelativeIndex);
                _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._pagingControlAdapter.notifyDataSetChanged();


                _isPageSwipeOnProgress = true;
                _isGapAnimationInProgress = false;
                // Remembers the source page for switchViewsBetweenPages; CURRENT_PAGE_INDEX itself
                // is not changed here.
                LAST_PAGE_INDEX = CURRENT_PAGE_INDEX;
                if (_isSwipeToRight) {
                    PagingControl.this.setCurrentItem(CURRENT_PAGE_INDEX + 1, true);
                } else {
                    PagingControl.this.setCurrentItem(CURRENT_PAGE_INDEX - 1, true);
                }
            }
        };

        PagingControl.this.postDelayed(_onEdgeTimerTask, 1500);
    }

    private Animation createFastRotateAnimation()
    {
        // A rotation of plus and minus 2 degrees around the centre, reversing every 60 ms
        // indefinitely, marks items as movable during a drag.
        RotateAnimation rotate = new RotateAnimation(-2, 2, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(60);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotate;
    }

    private void startAnimateAllItemsButSelectedItem() {
        for(int i = 0; i < _currentGridView.getCount(); i++)
        {
            View v = _currentGridView.getChildAt(i);
            if(v.isShown() && !v.equals(_draggedView))
            {
                Animation anim = createFastRotateAnimation();
                v.startAnimation(anim);
            }
            else if(v.equals(_draggedView))
            {
                // Also re-finds the dragged view's child index on the current grid.
                _draggedViewIndex = i;
            }
        }
    }

    private void stopAnimationForAllItems() {
        for(int i = 0; i < _currentGridView.getCount(); i++)
        {
            View v = _currentGridView.getChildAt(i);
            if(v.isShown())
            {
                v.clearAnimation();
            }
        }
    }

    private void startClickedItemAnimation(){

        Animation anim = AnimationUtils.loadAnimation(_context, R.anim.image_click_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reports the item at _draggedViewIndex of the current page only after the click
                // animation ends and only if a listener is set.
                if (_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemBeans != null && _onGridViewItemClickListener!=null) {
                    _onGridViewItemClickListener.onItemClick(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemBeans.get(_draggedViewIndex));
                }
            }
        });

        RelativeLayout container = (RelativeLayout) _draggedView.findViewById(R.id.viewpager_grid_item_container);
        container.startAnimation(anim);
    }

    public void startAnimation(ImageView gridItemImageView){
        // Fades the image in from 0.1 to full opacity over half a second.
        Animation anim = new AlphaAnimation(0.1f, 1);
        anim.setDuration(IMAGE_ALPHA_ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        gridItemImageView.startAnimation(anim);
    }

    public void initCurrentPage(int currentPage){
        CURRENT_PAGE_INDEX = currentPage;
    }

    /**
     * Counts cached pages rather than _pageCount; e.g. 3 cached pages with current index 2 give
     * false to the right, and a single page always gives false.
     */
    public boolean isThereAPageToSwipe(boolean isSwipeToRight){
        boolean res = true;
        int numberOfPages = _pagingControlAdapter._pagingControlPages.size();
        if(numberOfPages > 1){
            if(isSwipeToRight){
                if(CURRENT_PAGE_INDEX >= numberOfPages - 1){
                    res = false;
                }
            }
            else{
                if(CURRENT_PAGE_INDEX <= 0){
                    res = false;
                }
            }
        }
        else{
            res = false;
        }

        return res;
    }

    public void switchViewsBetweenPages(){
        // Exchanges the dragged item, taken from LAST_PAGE_INDEX, with the item at the target slot
        // of the new page, then writes both lists back into _galleryBeansArrayList so the outer
        // list matches the pages.
        _draggedViewIndex = getDraggedViewIndexToUpdateInLastPage();
        // Example with 4 columns and relative index 5: swiping right, both slots are 7, the row
        // end; swiping left, the old page uses 4, the row start, and the new page uses 5.
        int viewIndexInNewPage = getViewIndexToUpdateInNewPage();

        PresentableObject itemToRemoveFromCurrentPage = _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemBeans.get(viewIndexInNewPage);
        PresentableObject itemToAddToCurrentPage = _pagingControlAdapter._pagingControlPages.get(LAST_PAGE_INDEX)._galleryItemBeans.get(_draggedViewIndex);

        // Change the Presentable objects in the pagingArraysAdaper
        ArrayList<PresentableObject> pageItemsArrayList = _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemBeans;
        pageItemsArrayList.remove(viewIndexInNewPage);
        pageItemsArrayList.add(viewIndexInNewPage, itemToAddToCurrentPage);
        _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).setItems(pageItemsArrayList);
        _galleryBeansArrayList.remove(CURRENT_PAGE_INDEX);
        _galleryBeansArrayList.add(CURRENT_PAGE_INDEX, pageItemsArrayList);

        pageItemsArrayList = _pagingControlAdapter._pagingControlPages.get(LAST_PAGE_INDEX)._galleryItemBeans;
        pageItemsArrayList.remove(_draggedViewIndex);
        pageItemsArrayList.add(_draggedViewIndex, itemToRemoveFromCurrentPage);
        _pagingControlAdapter._pagingControlPages.get(LAST_PAGE_INDEX).setItems(pageItemsArrayList);
        _galleryBeansArrayList.remove(LAST_PAGE_INDEX);
        _galleryBeansArrayList.add(LAST_PAGE_INDEX, pageItemsArrayList);


        // Change the items in the grid view adapter to the new presentable objects
        _pagingControlAdapter._pagingControlPages.get(LAST_PAGE_INDEX)._pagingControlAdapter.notifyDataSetChanged();

        // Below API 11 every item of the current page is refreshed one by one instead of notifying
        // the adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < _currentGridView.getChildCount(); i++) {
                _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).refreshPagingControlPage(i, true);
            }
        }
        else {
            _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._pagingControlAdapter.notifyDataSetChanged();
        }
    }
    public void setOnActionUpListener(DesktopApplicationsUpdateRequest desktopApplicationsUpdateRequest) {
        _desktopApplicationsUpdateRequest = desktopApplicationsUpdateRequest;
    }

    public void refreshDraggedViewIfNeeded(){

        try {
            _currentGridView = _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).getGridView();
            _isPageSwipeOnProgress = false;
            _isPageHaveJustSwiped = true;

            if (_isViewDragging) {
                // Must run before switchViewsBetweenPages, so the fly-away copy shows the item
                // about to be displaced and the vacated slot is recorded.
                animateLastViewAwayFromScreen();
                switchViewsBetweenPages();

                // set dragged view index to the new view index in the new page:
                _draggedViewIndex = getViewIndexToUpdateInNewPage();
                _draggedViewRelativeIndex = _draggedViewIndex;
                _draggedView = _currentGridView.getChildAt(_draggedViewIndex);
                initItemsCurrentIndexArrayListAndFirstRowTopMarging();

                animateDragged();
                startAnimateAllItemsButSelectedItem();
            }
        }
        catch (Exception e){
            Logger.e(e, "refreshDraggedViewIfNeeded method");
        }
    }

    private int getViewIndexToUpdateInNewPage() {
        int res;

        // Example with 3 columns and relative index 4 swiping right: (1+1)*3-1 = 5, the last slot
        // of that row.
        if(_isSwipeToRight) {
            res = ((_draggedViewRelativeIndex / _columnsNumber) + 1) * _columnsNumber - 1;
        } else {
            res = _draggedViewRelativeIndex;
        }

        GridView nextDragView = _pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).getGridView();
        View nextView = nextDragView.getChildAt(res);

        // If the target slot is hidden, the slot just before the first hidden child is used
        // instead; e.g. with children 0 to 4 shown and 5 hidden, the result is 4.
        if(!nextView.isShown())
        {
            for(int i = 0; i < nextDragView.getChildCount(); i++)
            {
                if(!nextDragView.getChildAt(i).isShown())
                {
                    res = i - 1;
                    break;
                }
            }
        }
        return res;
    }

    private int getDraggedViewIndexToUpdateInLastPage() {
        int res;
        if(_isSwipeToRight) {
            // Right swipe picks the row's last slot and left swipe its first; e.g. with 4 columns
            // and index 6, these are 7 and 4.
            res = ((_draggedViewRelativeIndex / _columnsNumber) + 1) * _columnsNumber - 1;
        }
        else {
            res = (_draggedViewRelativeIndex / _columnsNumber) * _columnsNumber;
        }
        return res;
    }

    private void animateLastViewAwayFromScreen() {

        final LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The control's grandparent must be a FrameLayout, because the flying copy is added there
        // at screen coordinates.
        final FrameLayout frameLayout = (FrameLayout)getParent().getParent();

        final View viewToAnimate = inflater.inflate(R.layout.dorlebex_viewpager_page_native_app_item, null);
        View viewFromCurrentGridView = _currentGridView.getChildAt(getViewIndexToUpdateInNewPage());

        // The target slot's origin becomes the vacated slot, so the next colliding neighbour moves
        // into it.
        _draggedViewInitialX = viewFromCurrentGridView.getLeft();
        _draggedViewInitialY = viewFromCurrentGridView.getTop();


        // Set animate item location
        int[] locations = new int[2];
        viewFromCurrentGridView.getLocationOnScreen(locations);
        FrameLayout.LayoutParams paramas = new FrameLayout.LayoutParams(viewFromCurrentGridView.getMeasuredWidth(), viewFromCurrentGridView.getMeasuredHeight());
        paramas.leftMargin = locations[0];
        paramas.topMargin = locations[1];

        ImageView imageDestination = (ImageView)viewToAnimate.findViewById(R.id.viewpager_grid_item_image_view);
        ImageView imageSource = (ImageView)viewFromCurrentGridView.findViewById(R.id.viewpager_grid_item_image_view);
        imageDestination.setLayoutParams(imageSource.getLayoutParams());
        imageDestination.setImageDrawable(BitmapUtils.getRoundedImageByDrawable(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX).getGaleryImageByIndex(getViewIndexToUpdateInNewPage())));

        imageDestination.setBackgroundDrawable(null);

        viewToAnimate.setLayoutParams(paramas);
        frameLayout.addView(viewToAnimate);

        // Create animation
        int screenWidth = _currentGridView.getMeasuredWidth();
        Point oldXY = new Point(locations[0], locations[1]);
        Point newXY;

        // Moving right, the displaced item flies off to the left, and the opposite way when moving
        // left.
        if(_isSwipeToRight)
        {
            newXY = new Point((screenWidth + viewToAnimate.getMeasuredWidth()) * -1, locations[1]);
        }
        else
        {
            newXY = new Point(screenWidth + viewToAnimate.getMeasuredWidth(), locations[1]);
        }

        AnimationSet set = new AnimationSet(true);
        int locationX = newXY.x;
        int locationY = newXY.y - oldXY.y;

        TranslateAnimation translate;
        // Below API 11 absolute from and to values are used; otherwise the values are offsets from
        // the current position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            translate = new TranslateAnimation(locations[0], locationX, locations[1], locations[1]);
        }
        else {
            translate = new TranslateAnimation(0, locationX, 0, locationY);
        }
        translate.setDuration(ANIMATION_DURATION * 2);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(translate);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The temporary copy is removed from the frame once its animation ends.
                frameLayout.removeView(viewToAnimate);
            }
        });

        viewToAnimate.clearAnimation();
        viewToAnimate.startAnimation(set);
    }

    /**
     * Logs the name of every item per page, marking empty slots as NULL.
     */
    private void printAllGaleryItemsNames(){
        for(int pageIndex = 0; pageIndex < _galleryBeansArrayList.size(); pageIndex++){
            Log.d("Noa", "Page number " + (pageIndex +1) + " apps:");
            for(int itemIndex = 0; itemIndex < _galleryBeansArrayList.get(pageIndex).size(); itemIndex++){
                if(_galleryBeansArrayList.get(pageIndex).get(itemIndex) == null){
                    Log.d("Noa", "App in index = " + itemIndex + " name = NULL");
                } else {
                    Log.d("Noa", "App in index = " + itemIndex + " name = " + _galleryBeansArrayList.get(pageIndex).get(itemIndex).getObjectName());
                }
            }
        }
    }

    private void saveApplicationsIndices(){
        // Runs off the UI thread while reading the shared page lists; the
        // DesktopApplicationsUpdateRequest must be set through setOnActionUpListener before any
        // drop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PresentableObject> applicationsArrayList = new ArrayList<PresentableObject>();
                int itemIndexInArray = 0;
                for(int arrayIndex = 0; arrayIndex < _galleryBeansArrayList.size(); arrayIndex++){
                    for(int itemIndex = 0; itemIndex < _galleryBeansArrayList.get(arrayIndex).size(); itemIndex++){
                        // Numbers items consecutively across pages and skips null slots; e.g. page
                        // 0 [A,null,B] and page 1 [C] give A=0, B=1 and C=2.
                        if(_galleryBeansArrayList.get(arrayIndex).get(itemIndex) != null) {
                            // Replace the index
                            _galleryBeansArrayList.get(arrayIndex).get(itemIndex).setApplicationIndex(itemIndexInArray);
                            applicationsArrayList.add(_galleryBeansArrayList.get(arrayIndex).get(itemIndex));

                            ++itemIndexInArray;
                        }
                    }
                }

                // After changing the apps index update the db
                _desktopApplicationsUpdateRequest.updateDesktopApplicationsIndicesInDatabase(applicationsArrayList);
            }
        }).start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Starts a drag only for the item the last ACTION_DOWN hit; returning true consumes the
        // long press.
        if (_isViewClicked && _draggedViewIndex == position) {
            if(!isPointingOnItem(_touchX, _touchY) || _draggedViewIndex == position) {

                // Disables pager swiping for the drag, starts the wiggle on other items and
                // enlarges the dragged item.
                setSwipeState(false);

                startAnimateAllItemsButSelectedItem();

                animateDragged();
                _draggedViewIndex = position;
                _isViewClicked = false;
                _isViewDragging = true;

                // Both the vacated and the landing slot start at the dragged view's own origin, so
                // a drop with no swap snaps it back.
                _draggedViewInitialX = _draggedView.getLeft();
                _draggedViewInitialY = _draggedView.getTop();
                _viewToSwichWithDraggedViewInitialX = _draggedViewInitialX;
                _viewToSwichWithDraggedViewInitialY = _draggedViewInitialY;
            } else {
                _isViewClicked = false;
            }
        }
        return true;
    }

    private int getDraggedViewRowIndex(int draggedViewIndex) {
        // Integer division, e.g. index 9 with 4 columns is row 2.
        return draggedViewIndex / _columnsNumber;
    }

    private boolean isDraggedViewRelativeIndexIsFirstInRelevantRow(int draggedViewIndex) {
        // With 4 columns, index 8 is first in its row and index 9 is not.
        boolean result = true;
        int draggedViewRowIndex = getDraggedViewRowIndex(draggedViewIndex);
        int correctIndex = draggedViewRowIndex * _columnsNumber;
        if (draggedViewIndex != correctIndex) {
            result = false;
        }
        return result;
    }

    private void swapItemsWithoutAnimation(View viewToSwichWith, int viewToSwapWithIndex) {

        _viewToSwichWithDraggedViewInitialX = viewToSwichWith.getLeft();
        _viewToSwichWithDraggedViewInitialY = viewToSwichWith.getTop();

        // Arrange the ItemsCurrentIndexArrayList
        int oldIndex = 0;
        int newIndex = 0;
        for(int i = 0; i < _itemsCurrentIndexArrayList.size(); i++)
        {
            if(_itemsCurrentIndexArrayList.get(i) == _draggedViewIndex)
            {
                oldIndex = i;
            }
            else if(_itemsCurrentIndexArrayList.get(i) == viewToSwapWithIndex)
            {
                newIndex = i;
            }
        }
        Collections.swap(_itemsCurrentIndexArrayList, newIndex, oldIndex);
        // ---- End : Arrange the ItemsCurrentIndexArrayList

        Collections.swap(_pagingControlAdapter._pagingControlPages.get(CURRENT_PAGE_INDEX)._galleryItemBeans, newIndex, oldIndex);
        _draggedViewRelativeIndex = newIndex;
    }

    public void forceLoadCurrentPageImages() {
        // Restarts the cache tasks for CURRENT_PAGE_INDEX, which also cancels tasks of pages not
        // adjacent to it.
        startCacheImages(_galleryBeansArrayList.get(CURRENT_PAGE_INDEX), CURRENT_PAGE_INDEX);
    }
    //endregion
}
