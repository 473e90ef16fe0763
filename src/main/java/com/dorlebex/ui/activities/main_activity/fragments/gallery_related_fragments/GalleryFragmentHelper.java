/*
 * Builds content queries for the gallery screens and gathers the active kid's images from device
 * storage. Each server-bound method starts a ContentRequestAttr from the active session's kid ID
 * and adds filters such as content and item type, a flash-mode value for games and web sites on
 * Jelly Bean and later, a language code for guest parents, pages and the device screen type. It
 * then logs a sponsored-widget view and passes the request to the application's API manager, whose
 * callback receives the result pages. Recent items come from the local kid content table, and
 * categories are built locally from the requested types. The file helpers share one per-kid folder
 * path: copyImageToKidGalleryFolder writes into it and getImagesForKid reads it along with the
 * painter drawings folder.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.CategoryData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class GalleryFragmentHelper {

    private static final String TAG = GalleryFragmentHelper.class.getSimpleName();

    /**
     * Marker inside a painter drawing's path that is followed by the owning kid ID. Its length is
     * 5, which getImagesForKid relies on when it skips past it.
     */
    private static final String DORLEBEX_ID_PATH_INDICATION_DIVIDER = "_kId_";


    /**
     * Result hook for loads that complete locally rather than through a web-service callback;
     * loadRecentItems calls it synchronously on the caller's thread.
     */
    public interface LoadContentCallback {

        public void onLoadFinished(ArrayList<ContentItem> items);

    }


    /**
     * Sends the given IDs, the content type and the active kid's ID to the API manager, which
     * reports the filtered ID list through the callback. The session must be active, since its kid
     * ID is read directly.
     */
    public static void filterRecentItems(ArrayList<String> originalIDs, ContentRequestAttr.CONTENT_TYPE contentType,
                                         BaseAPIManager.WebServiceResultCallback<ArrayList<String>> callback)
    {
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().filterRecentItems(session.getActiveKidID(),
                contentType, originalIDs, callback);
    }


    /**
     * Maps each requested category type to a CategoryData with a fixed name, icon and ID, in the
     * order given. HOT gets ID "1", NEWEST "2", LIKED "0", RECENT_ITEMS "3", ADD_CONTENT "4" and
     * MANAGE_CONTENT "5"; for example (HOT, LIKED) yields IDs "1" then "0". Duplicate types give
     * duplicate entries, and a type with no case adds nothing.
     */
    public static ArrayList<CategoryData> loadCategories(CategoryData.CategoryType... categories)
    {
        ArrayList<CategoryData> result = new ArrayList<CategoryData>();

        // A null or empty varargs array yields an empty list rather than an error.
        if (categories != null && categories.length > 0){
            for (int i = 0; i < categories.length ; i++){

                CategoryData categoryData = new CategoryData();

                // A null element in the array throws NullPointerException here, because switching
                // on an enum dereferences it.
                switch (categories[i]){

                    case HOT:

                        categoryData = new CategoryData();
                        categoryData.setCategoryName("Hot");
                        categoryData.setCategoryID(String.valueOf(1));
                        categoryData.setCategoryIconResourceID(R.drawable.hottest_category_icon);
                        categoryData.setCategoryType(CategoryData.CategoryType.HOT);

                        result.add(categoryData);

                        break;

                    case NEWEST:

                        categoryData = new CategoryData();
                        categoryData.setCategoryName("New");
                        categoryData.setCategoryID(String.valueOf(2));
                        categoryData.setCategoryIconResourceID(R.drawable.new_category_icon);
                        categoryData.setCategoryType(CategoryData.CategoryType.NEWEST);

                        result.add(categoryData);

                        break;
                    // This case and the last two fill the instance created at the top of the loop;
                    // since that instance is new on every pass, no entry is shared between
                    // iterations.
                    case LIKED:

                        categoryData.setCategoryName("Liked");
                        categoryData.setCategoryID(String.valueOf(0));
                        categoryData.setCategoryIconResourceID(R.drawable.my_liked_category_icon);
                        categoryData.setCategoryType(CategoryData.CategoryType.LIKED);

                        result.add(categoryData);

                        break;
                    case RECENT_ITEMS:

                        categoryData = new CategoryData();
                        categoryData.setCategoryName("Recent");
                        categoryData.setCategoryID(String.valueOf(3));
                        categoryData.setCategoryIconResourceID(R.drawable.category_icon_recent_items);
                        categoryData.setCategoryType(CategoryData.CategoryType.RECENT_ITEMS);

                        result.add(categoryData);

                        break;
                    case ADD_CONTENT:

                        categoryData.setCategoryName("Add");
                        categoryData.setCategoryID(String.valueOf(4));
                        categoryData.setCategoryIconResourceID(R.drawable.category_add_content);
                        categoryData.setCategoryType(CategoryData.CategoryType.ADD_CONTENT);

                        result.add(categoryData);

                        break;
                    case MANAGE_CONTENT:

                        categoryData.setCategoryName("Manage");
                        categoryData.setCategoryID(String.valueOf(5));
                        categoryData.setCategoryIconResourceID(R.drawable.category_manage_content);
                        categoryData.setCategoryType(CategoryData.CategoryType.MANAGE_CONTENT);

                        result.add(categoryData);

                        break;
                }
            }
        }


        // The returned list is newly built on each call, so callers may change it freely.
        return result;
    }

    /**
     * Requests channel-level entries (ITEM_TYPE.CHANNEL) of one content type for the given pages.
     * Unlike the other request methods, it checks that parent data exists before reading the guest
     * flag, so a session without parent data still proceeds with no language filter.
     */
    public static void loadChanels(ContentRequestAttr.CONTENT_TYPE contentType, String[] pages,
                                   BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback){

        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());
        appcontent.addFilterAttribute(contentType);
        appcontent.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.CHANNEL);

        // Only games and web sites on API 16 or later get FLASH_MODE set to "0"; other types and
        // older devices send no flash-mode filter at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                (contentType == ContentRequestAttr.CONTENT_TYPE.GAME ||
                        contentType == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)) {

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.FLASH_MODE, String.valueOf(0));

        }

        // For a guest parent, the parent's language is sent as a JSON array string holding one
        // code; for example "en" is sent as ["en"].
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData() != null) {
            if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();

                JSONArray codesArr = new JSONArray();
                codesArr.put(parentLanguage);

                appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, codesArr.toString());
            }
        }

        // The pages array is copied into a new ArrayList; a null array throws here.
        appcontent.addPages( new ArrayList<String>(Arrays.asList(pages)) );
        // The screen type is taken from ScreenUtils for the application context and sent as its
        // decimal string.
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        // The view log is sent before the request is queued, so it is recorded whether or not the
        // request later succeeds.
        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);
    }

    /**
     * Same request as loadChanels but for ITEM entries. It reads the parent data's guest flag
     * without a null check, so the session must hold parent data when this is called.
     */
    public static void loadItems(ContentRequestAttr.CONTENT_TYPE contentType, String[] pages, BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback) {

        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                (contentType == ContentRequestAttr.CONTENT_TYPE.GAME ||
                        contentType == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)) {

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.FLASH_MODE, String.valueOf(0));

        }

        appcontent.addFilterAttribute(contentType);
        appcontent.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);

        // Guest parents restrict results to their language, sent as a one-element JSON array
        // string.
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();

            JSONArray codesArr = new JSONArray();
            codesArr.put(parentLanguage);

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, codesArr.toString());
        }

        appcontent.addPages( new ArrayList<String>(Arrays.asList(pages)) );
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);
    }

    /**
     * Searches items of one content type for searchTerm, with the same flash-mode, guest language,
     * page and screen-type filters as loadItems. The term is passed through as given.
     */
    public static void searchForContent(ContentRequestAttr.CONTENT_TYPE contentType, String searchTerm, String[] pages, BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback) {
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.SEARCH_TERM, searchTerm);
        appcontent.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                (contentType == ContentRequestAttr.CONTENT_TYPE.GAME ||
                        contentType == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)) {

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.FLASH_MODE, String.valueOf(0));

        }

        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();

            JSONArray codesArr = new JSONArray();
            codesArr.put(parentLanguage);

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, codesArr.toString());
        }

        appcontent.addFilterAttribute(contentType);
        appcontent.addPages( new ArrayList<String>(Arrays.asList(pages)) );
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);
    }

    /**
     * Searches across content with only the term, guest language, pages and screen type: no
     * content type, item type or flash-mode filter is added, so contentType is accepted but never
     * read.
     */
    public static void searchForContentGlobal(ContentRequestAttr.CONTENT_TYPE contentType, String searchTerm, String[] pages, BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback) {
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.SEARCH_TERM, searchTerm);

        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();

            JSONArray codesArr = new JSONArray();
            codesArr.put(parentLanguage);

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, codesArr.toString());
        }

        appcontent.addPages(new ArrayList<String>(Arrays.asList(pages)) );
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);
    }

    /**
     * Loads ITEM entries of one content type that carry the given upperItem as their UPPER_ITEM
     * filter value, with the usual flash-mode, guest language, page and screen-type filters.
     */
    public static void loadChannelsItems(ContentRequestAttr.CONTENT_TYPE contentType, String upperItem, String[] pages, BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback){

        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());
        appcontent.addFilterAttribute(contentType);
        appcontent.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                (contentType == ContentRequestAttr.CONTENT_TYPE.GAME ||
                        contentType == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)) {

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.FLASH_MODE, String.valueOf(0));

        }

        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();

            JSONArray codesArr = new JSONArray();
            codesArr.put(parentLanguage);

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, codesArr.toString());
        }

        // The upperItem value is sent exactly as passed.
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.UPPER_ITEM, upperItem);
        appcontent.addPages( new ArrayList<String>(Arrays.asList(pages)) );
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);

    }

    /**
     * Reads the active kid's stored items of the given type from the local kid content table and
     * hands them straight to the callback, with no server call and no thread switch.
     */
    public static void loadRecentItems(ContentRequestAttr.CONTENT_TYPE contentType, LoadContentCallback callback) {

        callback.onLoadFinished(DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().loadContentItems(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(), contentType));

    }

    /**
     * Loads items of one content type with an optional extra filter and optional sort. Both
     * filterType and sortType may be null, in which case that part is left out of the request.
     */
    public static void loadFilteredItems(ContentRequestAttr.CONTENT_TYPE contentType, ContentRequestAttr.FILTER_TYPE filterType, ContentRequestAttr.SORT_TYPE sortType, ContentRequestAttr.ORDER_TYPE orderType, String[] pages, BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback) {

        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                (contentType == ContentRequestAttr.CONTENT_TYPE.GAME ||
                        contentType == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)) {

            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.FLASH_MODE, String.valueOf(0));

        }

        appcontent.addFilterAttribute(contentType);
        appcontent.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);

        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();
            // Here the guest language goes in as the plain code, not wrapped in a JSON array as in
            // loadItems, so "en" is sent as en.
            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, parentLanguage);
        }

        appcontent.addPages(new ArrayList<String>(Arrays.asList(pages)) );

        // The chosen filter type is sent with an empty value, so its presence alone carries the
        // meaning.
        if (filterType != null) {
            appcontent.addFilterAttribute(filterType, "");
        }

        // orderType is passed on as given, including null, whenever a sort type is present.
        if (sortType != null) {
            appcontent.addSortAttribute(sortType, orderType);
        }

        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);
    }

    /**
     * Fetches one page ("0") of up to 12 items related to contentID, sorted by the RECOMENDED sort
     * type with ORDER_TYPE.NONE. No content-type or flash-mode filter is added, and the guest
     * language is sent as a plain code.
     */
    public static void loadRelatedContentItems(String contentID, BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>> callback){
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        ContentRequestAttr appcontent = new ContentRequestAttr(session.getActiveKidID());

        appcontent.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);

        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            String parentLanguage = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();
            appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, parentLanguage);
        }

        appcontent.addSortAttribute(ContentRequestAttr.SORT_TYPE.RECOMENDED, ContentRequestAttr.ORDER_TYPE.NONE);

        // Only the first page is requested, so callers get at most one page of related items.
        String[] page = {"0"};
        appcontent.addPages( new ArrayList<String>(Arrays.asList(page)) );
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.RELATED_TO, contentID);
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.ITEMS_PER_PAGE, "12");
        appcontent.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));
        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getContent(appcontent, callback);
    }

    /**
     * Collects image files for the active kid from two places, the kid's own folder and the public
     * painter drawings folder, sorts them newest first by modification time and wraps each path in
     * an IMAGE ContentItem. It returns an empty list when there is no context, session, kid data
     * or kid name, or when external storage is not mounted.
     */
    public static ArrayList<ContentItem> getImagesForKid(Context context) {

        ArrayList<ContentItem> images = new ArrayList<ContentItem>();

        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        // These checks guard every later use of the kid's name and ID when building folder paths.
        if (context == null || session == null || session.getKidData() == null || session.getKidData().getKidName() == null) {
            return images;
        }

        // Local holder pairing a path with its modification time, so the sort can order files
        // without touching the disk again.
        class ImgDataHolder {

            public String mPath;
            public Long mLastModified;

            public ImgDataHolder(String path, Long lastModified) {
                mPath = path;
                mLastModified = lastModified;
            }

        }

        ArrayList<ImgDataHolder> allImages = new ArrayList<ImgDataHolder>();

        // Both sources live on external storage, so nothing is read unless it is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File externalStorage = Environment.getExternalStorageDirectory();

            if (externalStorage != null) {

                // getting images from dorlebex folder
                File imagesDirFile = new File(externalStorage.getAbsolutePath() + File.separator + context.getString(R.string.DORLEBEX_IMAGES_ROOT_FOLDER));

                File kidsDirectory = null;

                if (imagesDirFile.exists()) {

                    // The kid folder name is the kid's name, a space, the kid ID and the
                    // configured suffix; copyImageToKidGalleryFolder builds the same path, which
                    // is how copied images show up here.
                    kidsDirectory = new File(imagesDirFile.getAbsolutePath() + File.separator + session.getKidData().getKidName() + " " + session.getActiveKidID() + context.getString(R.string.DORLEBEX_KID_IMAGES_FOLDER_SUFFIX));

                    if (kidsDirectory.exists()) {

                        // Every entry is added, without filtering by extension; listFiles can
                        // return null on an I/O error, which the next check covers.
                        File[] temp = kidsDirectory.listFiles();

                        if (temp != null && temp.length > 0) {

                            for (File file : temp) {
                                allImages.add(new ImgDataHolder(file.getAbsolutePath(), file.lastModified()));
                            }
                        }
                    }
                }
            }

            // getting images from Painter folder
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            ArrayList<ImgDataHolder> temporaryList = new ArrayList<ImgDataHolder>();
            // The painter drawings folder is looked up under the public Pictures directory,
            // outside the externalStorage null check above.
            File painterAppFolder = new File(picturesDir, context.getString(R.string.DORLEBEX_PAINTER_APP_DRAWINGS_FOLDER));

            // A missing folder and a failed listing both leave painterFiles null, and the painter
            // step is then skipped.
            File[] painterFiles = painterAppFolder.exists() ? painterAppFolder.listFiles() : null;

            if (painterFiles != null) {

                for (File temp : painterFiles) {

                    // Files without the kid-ID marker are shared with every kid and added at once;
                    // marked files are held back until their ID is checked.
                    if (temp.getAbsolutePath().contains(DORLEBEX_ID_PATH_INDICATION_DIVIDER)) {
                        temporaryList.add(new ImgDataHolder(temp.getAbsolutePath(), temp.lastModified()));
                    } else {
                        allImages.add(new ImgDataHolder(temp.getAbsolutePath(), temp.lastModified()));
                    }
                }

                // painter drawings tagged with a kid id belong only to that kid
                if (!temporaryList.isEmpty()) {
                    for (int i = 0 ; i < temporaryList.size() ; i++) {
                        String kidzIdStr = temporaryList.get(i).mPath;
                        if (kidzIdStr != null) {

                            // The index of the marker plus its 5 characters gives the start of the
                            // ID. For example ".../pic_kId_42_7.png" becomes "42_7.png", and the
                            // split below keeps "42".
                            kidzIdStr = kidzIdStr.substring(kidzIdStr.indexOf(DORLEBEX_ID_PATH_INDICATION_DIVIDER) + 5, kidzIdStr.length());

                            String[] trim = kidzIdStr.split("_");

                            if (trim.length > 0) {
                                kidzIdStr = trim[0];
                            }

                            // A marked drawing is kept only when its ID equals the active kid's ID
                            // as a string.
                            if (session.getActiveKidID().equals(kidzIdStr)) {
                                allImages.add(temporaryList.get(i));
                            }
                        }
                    }
                }
            }

            // The sort and conversion run only when at least one file was found; otherwise the
            // empty list is returned.
            if (!allImages.isEmpty()) {

                // newest first
                Collections.sort(allImages, new Comparator<ImgDataHolder>() {
                    @Override
                    public int compare(ImgDataHolder o1, ImgDataHolder o2) {
                        // Negating the comparison puts the largest timestamp first;
                        // Collections.sort is stable, so files with equal times keep the order in
                        // which they were collected.
                        return -o1.mLastModified.compareTo(o2.mLastModified);
                    }
                });

                // converting image paths to content items
                for (ImgDataHolder imgPath : allImages) {

                    // Both the thumbnail and the content data hold the local file path, so the
                    // path is what display code loads.
                    ContentItem temp = new ContentItem();
                    temp.setThumbURL(imgPath.mPath);
                    temp.setContentData(imgPath.mPath);
                    temp.setContentType(ContentRequestAttr.CONTENT_TYPE.IMAGE);
                    temp.setItemName("user photos");

                    images.add(temp);
                }

            }
        }

        return images;
    }

    /**
     * Copies the file at originalPath into the active kid's image folder under the same file name,
     * then asks the media scanner to index the copy. Nothing happens if storage is not mounted or
     * the images root folder is missing; copy errors are logged, not thrown.
     */
    public static void copyImageToKidGalleryFolder(Context context, String originalPath) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File externalStorage = Environment.getExternalStorageDirectory();

            if (externalStorage != null) {

                File imagesDirFile = new File(externalStorage.getAbsolutePath() + File.separator + context.getString(R.string.DORLEBEX_IMAGES_ROOT_FOLDER));

                // Only the kid's own folder is created on demand; the images root folder must
                // already exist.
                if (imagesDirFile.exists()) {

                    DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();

                    // The same path layout that getImagesForKid reads, so copies made here appear
                    // in that list.
                    File kidsDirectory = new File(imagesDirFile.getAbsolutePath() + File.separator + session.getKidData().getKidName() + " " + session.getActiveKidID() + context.getString(R.string.DORLEBEX_KID_IMAGES_FOLDER_SUFFIX));

                    if (!kidsDirectory.exists()) {
                        kidsDirectory.mkdirs();
                    }

                    // The file name is everything after the last separator; a path with no
                    // separator is used whole, since lastIndexOf returns -1 and the substring
                    // starts at 0.
                    String fileName = originalPath.substring(originalPath.lastIndexOf(File.separator) + 1, originalPath.length());

                    FileInputStream inStream = null;
                    FileOutputStream outStream = null;

                    try {

                        inStream = new FileInputStream(new File(originalPath));

                        File copyFile = new File(kidsDirectory.getAbsolutePath() + File.separator + fileName);

                        // An existing file of the same name is not skipped: the output stream
                        // opened next truncates and overwrites it.
                        if (!copyFile.exists()) {
                            copyFile.createNewFile();
                        }

                        outStream = new FileOutputStream(copyFile);

                        // Copies in 2048-byte chunks until read reports end of stream.
                        byte[] buffer = new byte[2048];
                        int bLen = 0;

                        while ((bLen = inStream.read(buffer, 0, buffer.length)) > 0) {
                            outStream.write(buffer, 0, bLen);
                        }

                        // Streams are closed here on success; the finally block closes them again,
                        // swallowing any error, so a failure part-way through still releases both.
                        inStream.close();
                        outStream.flush();
                        outStream.close();

                        // Scanning makes the new file visible to media providers; the completion
                        // listener does nothing.
                        MediaScannerConnection.scanFile(context, new String[]{copyFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });

                    } catch (Exception e) {
                        // Any failure, such as a missing source file, ends the copy with only this
                        // log line, and the caller gets no signal.
                        AppLogger.printErrorLog(TAG, "Error when trying to copyImageToKidGalleryFolder: " + e.getMessage());
                    } finally {
                        try {
                            if (inStream != null) {
                                inStream.close();
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (outStream != null) {
                                outStream.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the balance as plain decimal text with no grouping, for example 1500 becomes "1500".
     */
    public static String convertCoinsBalanceToString(int coinBalance) {
        return String.valueOf(coinBalance);
    }

    /**
     * Looks up a drawable whose resource name equals the language code in the app's own package;
     * for example "fr" finds a drawable named fr if one exists.
     */
    public static int convertLanguageCodeToLanguageIconResourceID(Context context, String languageCode) {

        int result = 0;

        if (languageCode != null) {
            // getIdentifier returns 0 when no such drawable exists, and a null code also leaves 0,
            // so callers must treat 0 as no icon.
            result = context.getResources().getIdentifier(languageCode, "drawable", context.getPackageName());
        }

        return result;
    }

}
