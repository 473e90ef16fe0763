package com.dorlebex.sdk.api.ui_views;

/**
 * Subclasses supply onLoadMore, and the owner calls onScroll on each scroll with the list's
 * current counts.
 */
public abstract class RecycleEndlessScrollListener {

    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    public RecycleEndlessScrollListener() {
    }

    public RecycleEndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public RecycleEndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Loading starts true, so the first non-zero count counts as a finished load and advances the
     * page. Example: threshold 5, total 20, visible 6, first 9 gives 14 <= 14, so onLoadMore
     * fires.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see
        // if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // current page
        // number and total item count.
        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                this.previousTotalItemCount = totalItemCount;
                currentPage++;
            }
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to
        // fetch the data.
        if (!loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

            // After this call no further load fires until the total count grows, or drops and the
            // state resets.
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }

    }

    /** Marks a load as running: no further load fires until the item count grows. */
    public void setLoadingTrue() {
        this.loading = true;
    }

    public int getCurrentPage() {

        return currentPage;
    }

    /**
     * Later resets return to this page. Loading state and the previous count are left unchanged.
     */
    public void setCurrentPageAndCount(int pageIndex, int itemCount) {

        this.currentPage = pageIndex;
        startingPageIndex = pageIndex;

    }


}
