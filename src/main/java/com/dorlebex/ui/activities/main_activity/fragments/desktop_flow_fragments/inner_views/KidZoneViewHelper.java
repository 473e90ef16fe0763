/*
 * Loads the active kid's liked content items into a KidZoneView, using a data cache entry keyed by
 * kid ID so that items can be shown before the server answers. Guest parents get the guest view
 * and nothing is loaded. loadKidLikedItems first shows fresh cached data and then calls
 * getKidLikedItemsFromServer in validate mode, which replaces the view only when the server's page
 * 0 holds IDs that are not in the cache. Without usable cached data it fetches page 0 in normal
 * mode. Normal mode appends each page and re-caches the whole list currently in the view, together
 * with the page number.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views;

import android.content.Context;
import android.os.Build;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.data_cache.CachedData;
import com.dorlebex.lib.data_cache.DataCacheManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;

public class KidZoneViewHelper  {
    /**
     * Receives all content and paging updates; its progress view is also started and stopped here.
     */
    private KidZoneView mZoneView;
    private Context mContext;
    public KidZoneViewHelper(Context context, KidZoneView zoneView){
        this.mZoneView = zoneView;
        this.mContext=context;
    }

    /**
     * Passing true clears the view and skips the cache entirely, going straight to a normal server
     * fetch. It does nothing when the view already holds data.
     */
    public void loadKidLikedItems(final boolean refreshDataSource) {
       final DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        if (activeSession != null && activeSession.getActiveKidID() != null && mZoneView !=null ) {
            // Guest sessions only get the guest view, with no cache read or server call.
            if(activeSession.getParentData().getIsGuest()){
                mZoneView.setGuestModeViewVisible(true);
            }else{
                mZoneView.setGuestModeViewVisible(false);
               if(refreshDataSource){
                   mZoneView.clearView();
               }
               if (mZoneView.isDataEmpty()) {
                   final String CACHE_KEY = KidZoneViewHelper.generateCacheDataKey();
                   if(!refreshDataSource){
                       DorlebexApplication.getApplicationInstance().getDataCacheManager().loadCachedData(CACHE_KEY,
                               new DataCacheManager.DataChacheLoadedCallback<ArrayList<ContentItem>>() {
                                   @Override
                                   public void onDataLoaded(CachedData<?> cachedData) {
                                       if (cachedData == null || cachedData.getData() == null) {
                                           cachedData = null;
                                       } else if (!cachedData.isDataAbsolete() && cachedData.getData() != null)  {
                                           mZoneView.clearView();
                                           mZoneView.setContent((ArrayList) cachedData.getData(), false, false);
                                           mZoneView.endlesScollPaginghandler.setCurrentPageAndCount(cachedData.getNumOfPage(),((ArrayList<ContentItem>) cachedData.getData()).size());
                                           getKidLikedItemsFromServer(0, true);
                                       }
                                       // Stale or empty cached data, or no cache entry, triggers a
                                       // normal page-0 fetch. Stale data is never displayed. A
                                       // fresh but empty list meets both conditions, so it sends
                                       // both a validate request and a normal one.
                                       if (cachedData == null || ((ArrayList) cachedData.getData()).isEmpty() ||cachedData.isDataAbsolete()) {
                                           getKidLikedItemsFromServer(0, false);
                                       }
                                   }
                               });
                   }else{
                       getKidLikedItemsFromServer(0, false);
                   }
               }
            }
        }
    }

    /**
     * With updateCachedView false the requested page is appended and cached. With true the
     * response only checks, and possibly replaces, what the cache put on screen.
     */
    public void getKidLikedItemsFromServer(final int page, final boolean updateCachedView) {
        final String CACHE_KEY = KidZoneViewHelper.generateCacheDataKey();
        mZoneView.dorlebexLoadingProgressView.startLoadingAnimation(true);
        DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();

        ContentRequestAttr contentRequestAttr = new ContentRequestAttr(activeSession.getActiveKidID());
        // The FLASH_MODE filter of 0 is added only on API 16 (Jelly Bean) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.FLASH_MODE, String.valueOf(0));
        }
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.CONTENT_TYPE.VIDEO);
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.CONTENT_TYPE.GAME);
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.CONTENT_TYPE.WALLPAPER);
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.CONTENT_TYPE.WEB_SITE);
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.CONTENT_TYPE.VIDEO);
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);
        // Limits results to liked items, newest like first by LIKED_TIME descending.
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LIKED, "");

        contentRequestAttr.addSortAttribute(ContentRequestAttr.SORT_TYPE.LIKED_TIME, ContentRequestAttr.ORDER_TYPE.DESCENDING);

        // For guest parents the parent's language is sent as a JSON array string, e.g. ["en"].
        if(DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest() ){
            String currentParentLanguageCode = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();
            JSONArray currentParentLanguageCodeArray = new JSONArray();
            currentParentLanguageCodeArray.put(currentParentLanguageCode);
            contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, currentParentLanguageCodeArray.toString());
        }

        // The single requested page number is sent as a one-element list of strings.
        contentRequestAttr.addPages(new ArrayList<>(Arrays.asList(page + "")));
        contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE,
                String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(contentRequestAttr, new BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                if (result.getData() != null) {
                    ArrayList<ContentItemsDataPage> contentItemsDataPages = (ArrayList<ContentItemsDataPage>) result.getData();
                    if (!contentItemsDataPages.isEmpty() && contentItemsDataPages.get(0).getContentItems() != null) {
                        if(!updateCachedView ){
                            // This is the page number of the returned page, not a page count. It
                            // is stored with the cache and decides whether the grid is offset.
                            int numOfPages = contentItemsDataPages.get(0).getPageNum();
                            if (numOfPages == 0) { // ONLY THE FIRST PAGE WIPES ALL ITEMS
                                mZoneView.clearView();
                            }
                            mZoneView.setContent(contentItemsDataPages.get(0).getContentItems(), false, false);
                            // Caches every item now in the view, not just this page, and the cache
                            // never expires.
                            CachedData cachedData = new CachedData(mZoneView.getCurrentViewList(), numOfPages, CachedData.INFINITE_CACHE);
                            DorlebexApplication.getApplicationInstance().getDataCacheManager().saveCacheData(CACHE_KEY, cachedData);
                            if (contentItemsDataPages.get(0).getPageNum() > 0) {
                                // Offsets the grid only for pages after the first, that is, after
                                // appended content.
                                mZoneView.offsetGridView();

                            }
                        }else{
                            // VALIDATE THAT THE CACHED DATA MACHING THE ITEMS LOADED FROM SERVER IN ORDER TO MAKE SURE IT HAVE TOP THE MOST UPDATED DATA
                            int serverPageSize = contentItemsDataPages.get(0).getContentItems().size();
                            if(mZoneView.getCurrentViewList().size() >= serverPageSize) {
                                // A cached view shorter than the server page is left as it is.
                                // Otherwise only its first page's worth of items is compared, and
                                // the view is replaced if a server ID is missing from those
                                // cached IDs. Order is not compared.
                                boolean dataUnequel = false;
                                HashSet liekdIDsSet = new HashSet<>();
                                ArrayList<ContentItem> currentCachedLikedItems = mZoneView.getCurrentViewList();
                                for (int i = 0; i < serverPageSize; i++) {
                                    liekdIDsSet.add(currentCachedLikedItems.get(i).getItemID());
                                }

                                ArrayList<ContentItem> likedItemsFromServer = contentItemsDataPages.get(0).getContentItems();
                                for (int i = 0; i < likedItemsFromServer.size(); i++) {
                                    // Any single server ID missing from the set marks the cached
                                    // view as out of date.
                                    if (!liekdIDsSet.contains(likedItemsFromServer.get(i).getItemID())) {
                                        dataUnequel = true;
                                    }
                                }

                                if (dataUnequel) {
                                    mZoneView.clearView();
                                    mZoneView.setContent(contentItemsDataPages.get(0).getContentItems(), false, false);
                                    // The replacement is cached under the requested page number,
                                    // which is 0 from loadKidLikedItems. Paging goes on with the next page.
                                    mZoneView.endlesScollPaginghandler.setCurrentPageAndCount(page + 1, mZoneView.getCurrentViewList().size());
                                    CachedData cachedData = new CachedData(mZoneView.getCurrentViewList(), page, CachedData.INFINITE_CACHE);
                                    DorlebexApplication.getApplicationInstance().getDataCacheManager().saveCacheData(CACHE_KEY, cachedData);
                                }
                            }
                        }
                    }
                }
                // Runs for every result, including null or empty data, so the animation always
                // stops here or in onError.
                mZoneView.dorlebexLoadingProgressView.stopLoadingAnimation();
            }

            @Override
            public void onError(String errorCode) {
                mZoneView.dorlebexLoadingProgressView.stopLoadingAnimation();
            }
        });
    }

    public void onItemClickAction(ContentItem content){
        ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(mContext,content,true);
    }

    public static String generateCacheDataKey() {
        // Gives one cache entry per kid. For example, kid ID 7 gives "likedItemsData_7". It
        // requires an active session when called.
        return "likedItemsData_" + DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
    }


}
