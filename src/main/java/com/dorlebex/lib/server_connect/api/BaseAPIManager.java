/*
 * Sends the app's web service requests, uploads images and downloads files on Android AsyncTasks,
 * and turns the server's text replies into typed results for caller callbacks. A subclass calls
 * startAsyncRequest with a request type, an API family and parameters. A RestRequestAsyncTask then
 * builds an OkHttp Call through the inherited connection helpers and retries with a growing pause.
 * It signs non-SDK POST parameters with a timestamp and a SHA-1 key, and passes the reply text to
 * parseResponse. Its onPostExecute routes the parsed result to onResult or onError. Running REST
 * and upload tasks sit in two maps keyed by request type, which the cancel methods read and the
 * tasks clear when they finish. A single download field allows one file download at a time, with
 * throttled progress reports to a listener.
 */
package com.dorlebex.lib.server_connect.api;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.dorlebex.lib.R;
import com.dorlebex.lib.app.server_connect.parsers.DorlebexResponseJSONparser;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.server_connect.api_ok.AppStreamToStringConverter;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.store.server_connect.parsers.MarketResposneJSONparser;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

public class BaseAPIManager extends BaseConnectionClient {

    /**
     * Parameter names and values for requests; of these, only TIME_STAMP and V_KEY are written by
     * code in this class, inside securePropertiesForRequest.
     */
    protected static final String REQUEST_FORMAT = "resFormat";
    protected static final String JSON = "JSON";
    protected static final String METHOD_NAME = "methodName";
    protected static final String TIME_STAMP = "timestamp";
    protected static final String APP_VERSION = "app_version";
    protected static final String WEB_SERVICE_REQUEST_PARAMETERS = "requestParameters";
    protected static final String V_KEY = "vkey";

    protected final static String SCE = "10001$c60a7c70d33046291f6a803b43a5beb7df65adbc54fc56fb0a3d148d018f573061efed69f58f49043def3cebfa8c2588abbde3e32d1d71395dfcf80eebbf2c0c12c981de960f672e4b28ef5924badad9de8055b71c6987d0e197511486726d9f3c8c53ae624607e3f52d4875c9d8a4ea0b662f6a72c15f51fc5d541f306822a8b623a1576e857daf50fc939c93b6fc240790db30efe45ff2f4d2a77fa8da146f683fd38a5e98efb25bbc80dbb85ee81cdc63e0f8207f4272510851ad3787dea0e4f6f7bf62bc87ef8049c691ba6ca5cf7576dafc40deee5f2cfb3a7b79cae9a574d2ce202fac05e90d395cbde3f2a282b9118df62a11d7ea4920fe0abc0e7b6d";
    /**
     * Appended right after the timestamp in the string that securePropertiesForRequest hashes; it
     * is not itself put into the request parameters.
     */
    protected static final String PK = "<PRIVATE_SIGNING_KEY>";

    /**
     * The four URL fields are set once in the constructor and read by the tasks on their
     * background threads.
     */
    protected String DORLEBEX_MAIN_SERVER_URL;
    protected String DORLEBEX_WEB_SERVICES_URL;
    protected String DORLEBEX_UPLOAD_IMAGE_SERVICE_URL;
    protected String DORLEBEX_SDK_SERVER_URL;

    /**
     * Returns the server root URL from LibApplication, not the longer web services path that REST
     * requests are posted to.
     */
    public String getWebServericesURL() {
        return DORLEBEX_MAIN_SERVER_URL;
    }

    /**
     * Used by some parsers and by the network check in onPostExecute; when it is null, a REST task
     * skips parsing and reports an error instead.
     */
    protected Context mContext;
    private static final String TAG = BaseAPIManager.class.getName();
    /**
     * At most one REST task per request type; startAsyncRequest refuses a new one while an
     * unfinished task holds the slot, and the task removes itself in onPostExecute or onCancelled.
     */
    private HashMap<WEB_SERVICE_REQUEST_TYPE, RestRequestAsyncTask> runningTaskList = new HashMap<WEB_SERVICE_REQUEST_TYPE, RestRequestAsyncTask>();
    /**
     * At most one upload task per request type; a new upload of the same type cancels and replaces
     * the entry rather than being refused.
     */
    private HashMap<WEB_SERVICE_REQUEST_TYPE, UploadImageAsyncTask> runningUploadTaskList = new HashMap<WEB_SERVICE_REQUEST_TYPE, UploadImageAsyncTask>();
    /**
     * Holds the latest download only; downloadFile cancels a pending or running one before storing
     * a new task here.
     */
    private DownloadFileAsyncTask mDownloadFileAsyncTask;

    /**
     * Picks a parser first by API family and then by request type, so the same type can parse
     * differently per family. Null text, and any pair with no case (for example APPLICATION_API
     * with UPLOAD_AVATAR or GET_KIDS_FEED_ITEMS, or SDK_API with anything but SEARCH_CONTENT),
     * return null. onPostExecute turns that null into a SERVER_ERROR or NO_INTERNET_CONNECTION
     * error, so adding a new request type needs a case here to ever reach onResult.
     */
    private WebServiceResult<?> parseResponse(WEB_SERVICE_REQUEST_API webserviceRequestApi, WEB_SERVICE_REQUEST_TYPE webServiceRequestType, String responseText) {
        WebServiceResult<?> parsedResposne = null;

        if (responseText != null) {
            switch (webserviceRequestApi) {
                case APPLICATION_API:
                    switch (webServiceRequestType) {
                        case CREATE_ACCOUNT:
                            parsedResposne = DorlebexResponseJSONparser.parseCreateAccount(responseText);
                            break;
                        case RECOVER_PASSWORD:
                            parsedResposne = DorlebexResponseJSONparser.parseGetRecoverUserPasswordData(responseText);
                            break;
                        case GET_PROMOTED_DESKTOP_APPS:
                            parsedResposne = DorlebexResponseJSONparser.parsePromotedDesktopApps(mContext, responseText);
                            break;
                        case GET_KIDS_FEED_ITEMS:
                            break;
                        case GET_NEW_FEEDS_NUM:
                            parsedResposne = DorlebexResponseJSONparser.parseNewFeedsNumResposne(responseText);
                            break;
                        case SEND_DORLEBEX_EVENTS_TO_SERVER:
                            parsedResposne = DorlebexResponseJSONparser.parseResultSuccsesStatus(responseText);
                            break;
                        case UPLOAD_AVATAR:
                            break;
                        case GET_FEED_CONTENT:
                            parsedResposne = DorlebexResponseJSONparser.parseKidFeedContent(responseText);
                            break;
                        case GET_PREMIUM_PURCHASE_PLANS:
                            parsedResposne = DorlebexResponseJSONparser.parsePremiumPurchasePlans(responseText);
                            break;
                        case BUY_CONTENT:
                            parsedResposne = DorlebexResponseJSONparser.parseBuyContentResposne(responseText);
                            break;
                        case GET_RELATED_CONTENT:
                            parsedResposne = DorlebexResponseJSONparser.parseRelatedContentResposne(responseText);
                            break;
                        case CHANGE_ITEM_LIKE_STATUS:
                            parsedResposne = DorlebexResponseJSONparser.parseItemLikeResponse(responseText);
                            break;
                        case CHANGE_ITEM_DISLIKE_STATUS:
                            parsedResposne = DorlebexResponseJSONparser.parseResultSuccsesStatus(responseText);
                            break;
                        case GET_APP_PROPERTIES:
                            parsedResposne = DorlebexResponseJSONparser.parseServerDefinedProperties(responseText);
                            break;
                        case GET_CONTENT:
                            parsedResposne = DorlebexResponseJSONparser.parseContentItems(responseText);
                            break;
                        case UPDATE_KID_DETAILS:
                            parsedResposne = DorlebexResponseJSONparser.parseUpdateKidDetails(mContext, responseText);
                            break;
                        case CHECK_FOR_OTA_UPDATE:
                            parsedResposne = DorlebexResponseJSONparser.parseOTAUpdateCheck(responseText);
                            break;
                        case GET_IS_AUTHORIZED:
                            parsedResposne = DorlebexResponseJSONparser.parseIsAuthorized(mContext, responseText);
                            break;
                        case SEARCH_CONTENT:
                            parsedResposne = DorlebexResponseJSONparser.parseSearchContentResult(responseText);
                            break;
                        case GET_FILTERED_APPS:
                            parsedResposne = DorlebexResponseJSONparser.parseFilteredAppsResposne(responseText);
                            break;
                        case SYNC_APPS_WITH_SERVER:
                            parsedResposne = DorlebexResponseJSONparser.parseSyncAppsWithServerResposne(responseText);
                            break;
                        case GET_IS_USER_ALREADY_EXIST:
                            parsedResposne = DorlebexResponseJSONparser.parseGetIsEmailAvailableData(responseText);
                            break;
                        case VALIDATE_USER:
                            parsedResposne = DorlebexResponseJSONparser.parseValidateUser(responseText);
                            break;
                        case ADD_KID:
                            parsedResposne = DorlebexResponseJSONparser.parseAddKid(responseText);
                            break;
                        case FILTER_RECENT_ITEMS:
                            parsedResposne = DorlebexResponseJSONparser.parseFilterRecentItems(responseText);
                            break;
                        case BUY_PRO_ACCOUNT_CONFIRM:
                            parsedResposne = DorlebexResponseJSONparser.parseProAccountPaymentConfirmationResponse(responseText);
                            break;
                        case IS_USER_VERIFIED:
                            parsedResposne = DorlebexResponseJSONparser.parseIsUserVerified(responseText);
                            break;
                        case SEND_VERIFICATION_EMAIL:
                            parsedResposne = DorlebexResponseJSONparser.parseIsEmailSent(responseText);
                            break;
                        case REMOVE_USER:
                            parsedResposne = DorlebexResponseJSONparser.parseIsRemoved(responseText);
                            break;
                        default:
                    }
                    break;
                // The SDK family maps only SEARCH_CONTENT, and it uses the same parser as the
                // application family's SEARCH_CONTENT case.
                case SDK_API:
                    switch (webServiceRequestType) {
                        case SEARCH_CONTENT:
                            parsedResposne = DorlebexResponseJSONparser.parseSearchContentResult(responseText);
                            break;
                    }
                    break;
                case STORE_API:
                    switch (webServiceRequestType) {
                        case GET_LOBBY_ITEMS:
                            parsedResposne = MarketResposneJSONparser.parseMarketLobbyData(responseText);
                            break;
                        case GET_ALL_CATEGORIES:
                            parsedResposne = MarketResposneJSONparser.parseCategoriesData(responseText);
                            break;
                        case GET_CATEGORY_APPS:
                            parsedResposne = MarketResposneJSONparser.parseCategoryApps(responseText);
                            break;
                        case GET_KID_APPS:
                            parsedResposne = MarketResposneJSONparser.parseMyApps(responseText);
                            break;
                        case SEARCH_FOR_APPLICATION:
                            parsedResposne = MarketResposneJSONparser.parseSearchAppsResult(responseText);
                            break;
                        case GET_APP_DETAILS:
                            parsedResposne = MarketResposneJSONparser.parseAppDetailsResult(responseText);
                            break;
                        case GET_KID_BALANCE:
                            parsedResposne = MarketResposneJSONparser.parseKidBalance(responseText);
                            break;
                        // Download start and end replies share one parser.
                        case SET_APP_DOWNLOAD_STARTED:
                            parsedResposne = MarketResposneJSONparser.parseAppDLresposne(responseText);
                            break;
                        case SET_APP_DOWNLOAD_ENDED:
                            parsedResposne = MarketResposneJSONparser.parseAppDLresposne(responseText);
                            break;
                        case BUY_APPLICATION:
                            parsedResposne = MarketResposneJSONparser.parsePurchaseAppResposne(responseText);
                            break;
                        case GET_DORLEBEX_OFFERS:
                            parsedResposne = MarketResposneJSONparser.parseGetDorlebexOffersResponse(responseText);
                            break;
                        case GET_PURCHASE_PLANS:
                            parsedResposne = MarketResposneJSONparser.parsePurchasePlansResponse(responseText);
                            break;
                        case CREATE_SUBSCRIPTION:
                            parsedResposne = MarketResposneJSONparser.parseSubscriptionResponse(responseText);
                            break;
                        case CREATE_SHOPER:
                            parsedResposne = MarketResposneJSONparser.parseCreateShoperResposne(responseText);
                            break;
                        case CHECK_IS_USER_SHOPPER:
                            parsedResposne = MarketResposneJSONparser.parseIsShoperResposne(responseText);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        return parsedResposne;
    }

    /**
     * Chooses both the target URL in RestRequestAsyncTask (SDK_API goes to the SDK URL unsigned,
     * the others to the web services URL) and the parser group in parseResponse.
     */
    public enum WEB_SERVICE_REQUEST_API {
        STORE_API,
        APPLICATION_API,
        SDK_API,
    }

    /**
     * Each constant's name is sent with the request when the call is built and also keys the
     * running-task maps, so two requests of the same type cannot run at once.
     */
    public enum WEB_SERVICE_REQUEST_TYPE {
        GET_NEW_FEEDS_NUM,
        BUY_CONTENT,
        BUY_PRO_ACCOUNT_CONFIRM,
        SYNC_APPS_WITH_SERVER,
        GET_IS_USER_ALREADY_EXIST,
        CREATE_ACCOUNT,
        VALIDATE_USER,
        ADD_KID,
        SEND_DORLEBEX_EVENTS_TO_SERVER,
        GET_FILTERED_APPS,
        UPLOAD_AVATAR,
        RECOVER_PASSWORD,
        GET_KIDS_FEED_ITEMS,
        GET_FEED_CONTENT,
        GET_CONTENT,
        GET_PREMIUM_PURCHASE_PLANS,
        CHANGE_ITEM_LIKE_STATUS,
        CHANGE_ITEM_DISLIKE_STATUS,
        CHECK_FOR_OTA_UPDATE,
        GET_RELATED_CONTENT,
        GET_YOU_TUBE_VIDEO_INFO,
        GET_PROMOTED_DESKTOP_APPS,
        GET_IS_AUTHORIZED,
        UPDATE_KID_DETAILS,
        GET_APP_PROPERTIES,
        SEARCH_CONTENT,
        GET_DORLEBEX_OFFERS,
        GET_SHOPER_INFO_REQUEST,
        GET_LOBBY_ITEMS,
        GET_ALL_CATEGORIES,
        GET_CATEGORY_APPS,
        GET_KID_APPS,
        SEARCH_FOR_APPLICATION,
        GET_APP_DETAILS,
        GET_KID_BALANCE,
        SET_APP_DOWNLOAD_STARTED,
        SET_APP_DOWNLOAD_ENDED,
        BUY_APPLICATION,
        GET_PURCHASE_PLANS,
        CREATE_SUBSCRIPTION,
        CREATE_SHOPER,
        CHECK_IS_USER_SHOPPER,
        IS_USER_VERIFIED,
        SEND_VERIFICATION_EMAIL,
        REMOVE_USER,
        FILTER_RECENT_ITEMS
    }

    /**
     * onError receives either an ErrorCodesUtils constant turned into a string or the error code
     * string that the server put in the response status.
     */
    public interface WebServiceResultCallback<T> {
        public void onResult(WebServiceResult<?> result);

        public void onError(String errorCode);
    }

    /**
     * The web services and upload URLs are the server root plus paths from string resources; the
     * SDK URL is fixed. The inherited connection client is initialised last, before any task can
     * use it.
     */
    public BaseAPIManager(Context context) {
        super();
        mContext = context;

        DORLEBEX_MAIN_SERVER_URL = LibApplication.getServerConnectionURL();
        DORLEBEX_WEB_SERVICES_URL = DORLEBEX_MAIN_SERVER_URL + context.getString(R.string.DORLEBEX_WEB_SERVICES_PHP_PATH_URL);
        DORLEBEX_UPLOAD_IMAGE_SERVICE_URL = DORLEBEX_MAIN_SERVER_URL + context.getString(R.string.DORLEBEX_UPLOAD_IMAGE_URL);
        DORLEBEX_SDK_SERVER_URL = "https://sdk.adservice.example/api/sdk";
        initConnectionClient(false);
    }

    /**
     * Builds the signing string as timestamp, then PK, then each value in ascending key order, and
     * hashes it with SHA-1. The timestamp and hash are then added under TIME_STAMP and V_KEY, so
     * they are not part of what is hashed. Example: keys b=2 and a=1 at time 1000 hash the string
     * "1000", then PK, then "1", then "2". The given object is changed in place and returned. For
     * null input, the resulting exception is caught and logged, and null is returned.
     */
    protected static ContentValues securePropertiesForRequest(ContentValues contentValues) {
        try {
            long timesStamp = System.currentTimeMillis();
            String stringForEncoding = String.valueOf(timesStamp) + PK;

            Set<String> propertiesValuesSet = contentValues.keySet();
            ArrayList<String> propertyValueList = new ArrayList<String>();
            propertyValueList.addAll(propertiesValuesSet);
            // Sorting makes the hash independent of the ContentValues iteration order, so the
            // server can rebuild the same string from the received parameters.
            Collections.sort(propertyValueList);
            for (int i = 0; i < propertyValueList.size(); i++) {
                stringForEncoding += contentValues.getAsString(propertyValueList.get(i));
            }
            String vKey = EncoderUtils.SHA1(stringForEncoding);

            contentValues.put(TIME_STAMP, String.valueOf(timesStamp));
            contentValues.put(V_KEY, vKey);

        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Can't create request properties: \n" + e.getMessage());
        }

        return contentValues;
    }

    /**
     * The request is logged even when it is not started. A new task starts only when no task of
     * this type is stored or the stored one is FINISHED; otherwise the call returns without
     * starting anything or calling the callback.
     */
    @SuppressWarnings("unchecked")
    protected void startAsyncRequest(REQUEST_TYPE requestType, WEB_SERVICE_REQUEST_TYPE webserviceRequestType,
                                     WEB_SERVICE_REQUEST_API webserviceRequestApi, ContentValues properties,
                                     int numOfReconnectionsOnFail,
                                     WebServiceResultCallback<?> webServiceResultCallback) {

        printRequest(requestType, webserviceRequestType, webserviceRequestApi, properties);

        if (runningTaskList.get(webserviceRequestType) == null
                || runningTaskList.get(webserviceRequestType).getStatus() == AsyncTask.Status.FINISHED) {
            // Drops a finished entry before the new task takes the slot.
            runningTaskList.remove(webserviceRequestType);

            RestRequestAsyncTask task = new RestRequestAsyncTask(
                    requestType, webserviceRequestType, webserviceRequestApi,
                    properties, numOfReconnectionsOnFail, webServiceResultCallback);

            runningTaskList.put(webserviceRequestType, task);
            try {
                // Before Honeycomb, execute already ran tasks in parallel; from Honeycomb on it
                // runs them serially, so the thread pool is named to let requests of different
                // types overlap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute();
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Debug-only dump of the request; null enums print as N/A, and any exception while logging is
     * caught so it cannot stop the request.
     */
    private void printRequest(REQUEST_TYPE requestType,
                              WEB_SERVICE_REQUEST_TYPE webserviceRequestType,
                              WEB_SERVICE_REQUEST_API webserviceRequestApi,
                              ContentValues properties) {
        try {
            AppLogger.printDebbugLog(TAG, ">>>>Request: Request type = " + (requestType != null ? requestType.name() : "N/A"));
            AppLogger.printDebbugLog(TAG, ">>>>Request: Web services request type = " + (webserviceRequestType != null ? webserviceRequestType.name() : "N/A"));
            AppLogger.printDebbugLog(TAG, ">>>>Request: Web services api type = " + (webserviceRequestApi != null ? webserviceRequestApi.name() : "N/A"));
            AppLogger.printDebbugLog(TAG, ">>>>Request: properties = ");
            if (properties != null) {
                AppLogger.printDebbugLog(TAG, ">>>>Request: properties number = " + properties.size());
                Set<String> keysSet = properties.keySet();
                if (keysSet.size() > 0) {
                    for (String key : keysSet) {
                        AppLogger.printDebbugLog(TAG, ">>>>Request: Key = " + key + ", Value = " + properties.getAsString(key));
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to print request: " + ex.getMessage());
        }
    }

    /**
     * bitmapPath is passed into the task as its mKidId and sent with the upload under that role.
     * Unlike startAsyncRequest, a running task of the same type does not block the new one; it is
     * cancelled and replaced.
     */
    @SuppressWarnings("unchecked")
    protected void startImageUploadRequest(WEB_SERVICE_REQUEST_TYPE webserviceRequestType,
                                           String bitmapPath, Bitmap bitmap,
                                           Bitmap.CompressFormat compressFormat, int quality,
                                           int numOfReconnectionsOnFail,
                                           float preScaleFactor,
                                           WebServiceResultCallback<?> webServiceResultCallback) {
        // cancel all previous running task of the same type
        try {
            if (runningUploadTaskList.containsKey(webserviceRequestType) && runningUploadTaskList.get(webserviceRequestType) != null) {
                UploadImageAsyncTask currentUploadTask = runningUploadTaskList.get(webserviceRequestType);
                // Only unfinished tasks are cancelled; a finished entry is simply overwritten by
                // the put below.
                if (runningUploadTaskList.get(webserviceRequestType).getStatus() != AsyncTask.Status.FINISHED) {
                    runningUploadTaskList.get(webserviceRequestType).cancel(true);
                    currentUploadTask.closeCurrentConnection();
                }
            }
        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Can't cancel AsyncTask: " + ex.getMessage());
        }

        UploadImageAsyncTask task = new UploadImageAsyncTask(webserviceRequestType,
                bitmapPath, bitmap, compressFormat, quality,
                numOfReconnectionsOnFail, preScaleFactor, webServiceResultCallback);
        runningUploadTaskList.put(webserviceRequestType, task);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * cancel(true) interrupts the download thread; the copy loop also checks isCancelled after
     * each read. A cancelled AsyncTask skips onPostExecute, so onDownloadEnd is not called for it.
     */
    public void cancelCurrentDownloadTask() {
        if (mDownloadFileAsyncTask != null) {
            mDownloadFileAsyncTask.cancel(true);
        }
    }

    /**
     * Both maps are cleared after the loops, so the onCancelled removals that come later find
     * nothing to remove.
     */
    public void cancelAllRunningRequests() {

        // close all currently running tasks if exist
        Iterator<Map.Entry<WEB_SERVICE_REQUEST_TYPE, RestRequestAsyncTask>> entries = runningTaskList.entrySet().iterator();
        while (entries.hasNext()) {
            RestRequestAsyncTask task = entries.next().getValue();
            if (task != null) {
                // Finished tasks are left alone; only pending or running ones are cancelled. The
                // OkHttp call is also cancelled so a blocking execute returns at once.
                if (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING) {
                    task.cancel(true);
                    task.closeCurrentConnection();
                }
            }
        }
        runningTaskList.clear();

        // close all currently running Image upload tasks if exist
        Iterator<Map.Entry<WEB_SERVICE_REQUEST_TYPE, UploadImageAsyncTask>> uploadEntries = runningUploadTaskList.entrySet().iterator();
        while (uploadEntries.hasNext()) {
            UploadImageAsyncTask task = uploadEntries.next().getValue();
            if (task != null) {
                if (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING) {
                    task.cancel(true);
                }
            }
        }
        runningUploadTaskList.clear();

    }

    /**
     * A new download always starts; any pending or running earlier download is cancelled first,
     * and its listener gets no onDownloadEnd.
     */
    protected void downloadFile(String URL, File destination, DownloadFileListener downloadFileListener) {
        try {
            if (mDownloadFileAsyncTask != null) {
                if (mDownloadFileAsyncTask.getStatus() == AsyncTask.Status.PENDING || mDownloadFileAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mDownloadFileAsyncTask.cancel(true);
                }
            }
        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Can't cancel AsyncTask: " + ex.getMessage());
        }
        mDownloadFileAsyncTask = new DownloadFileAsyncTask(URL, destination, downloadFileListener);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mDownloadFileAsyncTask.execute();
        } else {
            mDownloadFileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The REST map is checked first; the upload map is looked at only when the type has no REST
     * entry. The REST entry is removed even if its task had already finished.
     */
    public void cancelRequest(WEB_SERVICE_REQUEST_TYPE webServiceRequestType) {
        if (runningTaskList.containsKey(webServiceRequestType)) {
            if (runningTaskList.get(webServiceRequestType) != null) {
                if (runningTaskList.get(webServiceRequestType).getStatus() != AsyncTask.Status.FINISHED) {
                    runningTaskList.get(webServiceRequestType).cancel(true);
                    runningTaskList.get(webServiceRequestType).closeCurrentConnection();
                }
            }
            runningTaskList.remove(webServiceRequestType);
        } else {
            if (runningUploadTaskList.containsKey(webServiceRequestType)) {
                if (runningUploadTaskList.get(webServiceRequestType) != null) {
                    if (runningUploadTaskList.get(webServiceRequestType).getStatus() != AsyncTask.Status.FINISHED) {
                        runningUploadTaskList.get(webServiceRequestType).cancel(true);
                        runningUploadTaskList.get(webServiceRequestType).closeCurrentConnection();
                    }
                }
            }
        }
    }

    /**
     * Same root URL as the requests, plus a path taken from a string resource.
     */
    public static String getParentalControlUrl(Context context) {
        return LibApplication.getServerConnectionURL() + context.getString(R.string.DORLEBEX_PARENTAL_CONTROL_URL);
    }

    /**
     * Returns a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE. With a null
     * context, no active network or an unavailable one, it still returns TYPE_WIFI, so callers
     * cannot tell no connection from WiFi with this alone.
     */
    public static int getConnectionType(Context context) {
        int result = ConnectivityManager.TYPE_WIFI; // Returns TYPE_WIFI if no connection

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                result = activeNetwork.getType();
            }
        }
        return result;
    }

    /**
     * Every callback is invoked on the main thread, from onPreExecute, onProgressUpdate or
     * onPostExecute. onInitiatlFileSize is the exception: it is called from the background thread.
     */
    public interface DownloadFileListener {
        public void onDownloadProgress(int bytesDownloaded, int percents, boolean isDone);

        public void onInitiatlFileSize(int fullSize);

        public void onDownloadStart();

        public void onDownloadEnd(boolean isSuccsess);
    }

    /**
     * Streams a URL to a file on a background thread. doInBackground returns an empty string on
     * success and an error text otherwise, and onPostExecute turns that into the listener's
     * success flag.
     */
    class DownloadFileAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Minimum number of bytes between two ordinary progress reports to the listener, so that
         * not every 4096-byte read reaches it.
         */
        private static final int PROGRESS_STEP = 256000;
        private static final int BUFFER_SIZE = 4096;
        private File destination;
        private String fileURl;
        private DownloadFileListener downloadFileListener;

        private int progressCount = 0;

        /**
         * One two-slot array, holding bytes done and percent, is reused for every publishProgress
         * call.
         */
        private Integer[] progress;

        public DownloadFileAsyncTask(String fileURl, File destination,
                                     DownloadFileListener downloadFileListener) {
            super();
            this.fileURl = fileURl;
            this.destination = destination;
            this.downloadFileListener = downloadFileListener;

            progress = new Integer[2];
        }

        /**
         * progressCount is reset here so the throttle in onProgressUpdate counts from zero for
         * this download.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (downloadFileListener != null) {
                downloadFileListener.onDownloadStart();
            }
            progressCount = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                if (fileURl.startsWith("http://")) {
                    return "http call request";
                }
                URL url = new URL(fileURl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                if (downloadFileListener != null) {
                    downloadFileListener.onInitiatlFileSize(lenghtOfFile);
                }

                // input stream to read file - with 4k buffer
                input = new BufferedInputStream(connection.getInputStream(), 4096);

                // Output stream to write file
                output = new BufferedOutputStream(new FileOutputStream(destination));

                byte data[] = new byte[BUFFER_SIZE];

                long total = 0;

                int count;
                // A read of -1 ends the loop at end of stream; a cancel is noticed only after the
                // current read returns, and the chunk just read is not written.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // publishing the progress....
                    progress[0] = (int) total;// bytes downloaded
                    // The multiplication is done in long before dividing. Example: 512000 of
                    // 1024000 bytes gives 51200000 / 1024000 = 50 percent.
                    progress[1] = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;//Percents
                    publishProgress(progress);
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The empty string is the success marker checked in onPostExecute; streams are
                // closed here and closed again harmlessly in finally.
                return "";

            } catch (Exception e) {
                // getMessage may be null, and a null result is treated as failure without clearing
                // the temp folder.
                String result = e.getMessage();
                AppLogger.printErrorLog("Download file Error:", result + "");
                return result;
            } finally {
                // Each close has its own try so a failing output close still lets the input close
                // and the connection disconnect.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * A report goes out when more than PROGRESS_STEP bytes passed since the last one. Example:
         * with full 4096-byte reads, the first one comes at 63 reads, or 258048 bytes. Between
         * those steps, an update is forwarded only once the percent is above 99, and then it is
         * forwarded with isDone true.
         */
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] - progressCount > PROGRESS_STEP) {
                progressCount = progress[0];
                if (downloadFileListener != null) {
                    downloadFileListener.onDownloadProgress(progress[0], progress[1], false);
                }
            } else {
                if (progress[1] > 99) {
                    if (downloadFileListener != null) {
                        if (progress[1] >= 100) {
                            downloadFileListener.onDownloadProgress(progress[0], progress[1], true);
                        } else {
                            downloadFileListener.onDownloadProgress(progress[0], progress[1], false);
                        }
                    }
                }
            }
        }

        /**
         * Success needs exactly the empty string. Any other non-null text clears the temp store
         * folder before the listener hears of the failure; a null result skips the clearing.
         */
        protected void onPostExecute(String result) {
            boolean isSuccsess = false;
            if (result != null) {
                if (result.equals("")) {
                    isSuccsess = true;
                } else {
                    result.contains("ENOSPC");
                    try {
                        DeviceAppManager.clearTempStoreFolder();
                    } catch (Exception ex) {
                        AppLogger.printErrorLog("DownloadFileAsyncTask", "Error clearing temp applications folder!");
                    }
                }
            }
            if (downloadFileListener != null) {
                downloadFileListener.onDownloadEnd(isSuccsess);
            }
        }

    }

    /**
     * Runs one web service request with retries on a pool thread and delivers the outcome on the
     * main thread. The task is stored in runningTaskList under its type and removes itself when it
     * finishes or is cancelled.
     */
    public class RestRequestAsyncTask extends AsyncTask<Void, Void, WebServiceResult<?>> {
        private REQUEST_TYPE restRequestType = REQUEST_TYPE.POST;
        private WEB_SERVICE_REQUEST_TYPE mWebserviceRequestType;
        private WEB_SERVICE_REQUEST_API mWebserviceRequestApi;
        private ContentValues mProperties;
        private WebServiceResultCallback<?> mWebServiceResultCallback;
        /**
         * Extra attempts after the first; 0 means a single attempt, and 2 means up to three.
         */
        private int namOfReconnectionOnFail = 0;
        /**
         * The latest OkHttp call, kept so closeCurrentConnection can cancel it from another
         * thread.
         */
        private Call mCall;


        public RestRequestAsyncTask(REQUEST_TYPE requestType,
                                    WEB_SERVICE_REQUEST_TYPE mWebserviceRequestType, WEB_SERVICE_REQUEST_API mWebserviceRequestApi,
                                    ContentValues properties, int namOfReconnectionOnFail, WebServiceResultCallback<?> resultCallback) {
            super();
            this.mWebserviceRequestType = mWebserviceRequestType;
            this.mWebserviceRequestApi = mWebserviceRequestApi;
            this.mProperties = properties;
            this.mWebServiceResultCallback = resultCallback;
            this.restRequestType = requestType;

            this.namOfReconnectionOnFail = namOfReconnectionOnFail;
        }

        @Override
        protected WebServiceResult<?> doInBackground(Void... params) {

            String responseString = null;
            if (!isCancelled()) {
                Response response = null;
                int reconnectionCount = 0;
                // The counter is raised before each attempt, so it is 1 on the first pass; this
                // value is also used in the backoff below.
                while (reconnectionCount <= namOfReconnectionOnFail) {
                    reconnectionCount++;

                    if (!isCancelled()) {
                        try {
                            if (restRequestType == REQUEST_TYPE.POST) {

                                // SDK requests are posted with the raw properties, unsigned.
                                if (mWebserviceRequestApi == WEB_SERVICE_REQUEST_API.SDK_API) {

                                    mCall = makePostConnection(DORLEBEX_SDK_SERVER_URL, mProperties,
                                            mWebserviceRequestType.name());
                                } else {

                                    // Signing a fresh copy on each attempt gives every retry a new
                                    // timestamp and hash, and leaves mProperties unsigned for the
                                    // debug log below. Null properties reach
                                    // securePropertiesForRequest as null.
                                    ContentValues securedProperties = securePropertiesForRequest(
                                            mProperties != null ? new ContentValues(mProperties) : null);
                                    mCall = makePostConnection(DORLEBEX_WEB_SERVICES_URL, securedProperties,
                                            mWebserviceRequestType.name());
                                }
                            } else {

                                // Any request type other than POST is sent as GET to the web
                                // services URL, unsigned, whatever the API family.
                                mCall = makeGetConnection(DORLEBEX_WEB_SERVICES_URL, mProperties,
                                        mWebserviceRequestType.name());
                            }

                            if (mCall != null) {
                                // Blocks until the server answers; a cancel from
                                // closeCurrentConnection makes it throw, which the catch logs.
                                response = mCall.execute();
                            }
                        } catch (Exception e) {
                            if (restRequestType != null) {
                                AppLogger.printErrorLog(" \n IO Exception On ["
                                        + restRequestType.name() + "] request! \n" + e.getMessage());
                            }
                        }
                    }

                    // Checked after the attempt so a cancel during the network call stops further
                    // retries at once.
                    if (isCancelled()) {
                        break;
                    }

                    if (response != null) {
                        if (response.isSuccessful()) {

                            try {
                                AppLogger.printDebbugLog(" \n Successful connection ! , Code :  " + response.code());
                                InputStream bodyStream = new BufferedInputStream(response.body().byteStream());
                                responseString = AppStreamToStringConverter.readStream(bodyStream, this, true);
                                // Leaving the loop here is the only way a response body becomes
                                // the result; if reading the body fails, the loop tries again
                                // while attempts remain.
                                break;
                            } catch (Exception ex) {
                                AppLogger.printErrorLog(" \n Unable to convertByte Stream to String! : \n\n" + ex.getMessage());
                            }
                        } else {
                            AppLogger.printErrorLog(" \n Server connectivity Error!  Code : " + response.code());
                            // An HTTP error code is closed and retried at once, with no pause,
                            // because the pause below runs only when there was no response.
                            response.close();
                        }

                    } else {
                        try {
                            if (!isCancelled()) {
                                // Linear backoff: 600 ms times the attempt number, so 600 ms after
                                // the first failed attempt and 1200 ms after the second.
                                Thread.sleep(300 * 2 * reconnectionCount);
                            }
                        } catch (InterruptedException e) {
                        }

                    }

                }
            }

            // Logs the URL, properties and response text for every finished loop, including when
            // responseString is null.
            if (mWebserviceRequestType != null) {
                if (restRequestType == REQUEST_TYPE.POST) {
                    AppLogger.printRestPOSTRequestDebugLog(mWebserviceRequestApi == WEB_SERVICE_REQUEST_API.SDK_API
                                    ? DORLEBEX_SDK_SERVER_URL : DORLEBEX_WEB_SERVICES_URL, mProperties,
                            mWebserviceRequestType);
                } else if (restRequestType == REQUEST_TYPE.GET) {
                    AppLogger.printRestGETRequestDebugLog(DORLEBEX_WEB_SERVICES_URL, mProperties,
                            mWebserviceRequestType);
                }

                AppLogger.printResponse(responseString, mWebserviceRequestType.name());
            }

            WebServiceResult<?> result = null;
            // A cancelled task or a failed parse leaves result null; parse exceptions are logged
            // and do not escape the background thread.
            if (responseString != null && !isCancelled()) {
                if (mContext != null) {
                    try {
                        result = parseResponse(mWebserviceRequestApi, mWebserviceRequestType, responseString);
                    } catch (Exception ex) {
                        AppLogger.printErrorLog(TAG, "Error when trying to parse service response: " + ex.getMessage());
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(WebServiceResult<?> result) {
            // A cancelled task calls neither callback method, but it still frees its slot in the
            // map below.
            if (!isCancelled()) {
                if (mWebServiceResultCallback != null) {
                    // A null result becomes SERVER_ERROR when the network is up and
                    // NO_INTERNET_CONNECTION when it is not. This covers failed reads, failed
                    // parses and request types with no parser.
                    if (result == null && isNetworkAvailable(mContext)) {
                        mWebServiceResultCallback.onError(String.valueOf(ErrorCodesUtils.SERVER_ERROR));
                    } else if (result == null) {
                        mWebServiceResultCallback.onError(String.valueOf(ErrorCodesUtils.NO_INTERNET_CONNECTION));
                    } else {

                        // A result with no response status counts as a server error; only an
                        // explicit success flag reaches onResult.
                        if (result.getResponseStatus() != null) {
                            if (result.getResponseStatus().getIsSuccssesfull()) {
                                mWebServiceResultCallback.onResult(result);
                            } else {
                                mWebServiceResultCallback.onError(result.getResponseStatus()
                                        .getErrorCode());
                            }
                        } else {
                            mWebServiceResultCallback.onError(String.valueOf(ErrorCodesUtils.SERVER_ERROR));
                        }

                    }
                }
            }
            // Frees the slot so startAsyncRequest accepts the next request of this type.
            runningTaskList.remove(mWebserviceRequestType);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (mWebserviceRequestType != null && runningTaskList != null) {
                runningTaskList.remove(mWebserviceRequestType);
            }
        }


        /**
         * Cancels the stored OkHttp call once; if no call has been built yet, there is nothing to
         * cancel.
         */
        public void closeCurrentConnection() {

            if (mCall != null && !mCall.isCanceled()) {
                mCall.cancel();
            }

        }

        /**
         * The same type name that is passed as the last argument when the call is built.
         */
        public String getRequestTag() {
            return mWebserviceRequestType.name();
        }

    }

    /**
     * Uploads one bitmap with retries and wraps the raw reply text as a successful result without
     * parsing it.
     */
    class UploadImageAsyncTask extends AsyncTask<Void, Void, WebServiceResult<?>> {
        private WEB_SERVICE_REQUEST_TYPE mWebserviceRequestType;
        private String mKidId;
        private Bitmap mBitmap;
        private Bitmap.CompressFormat mCompressFormat;
        private int mQuality;
        private WebServiceResultCallback<?> mWebServiceResultCallback;
        private int numOfReconnectionsOnFail = 0;
        private float mPreScaleFactor;

        public UploadImageAsyncTask(WEB_SERVICE_REQUEST_TYPE webserviceRequestType,
                                    String kidId, Bitmap bitmap, Bitmap.CompressFormat compressFormat,
                                    int quality, int numOfReconnectionsOnFail,
                                    float preScaleFactor,
                                    WebServiceResultCallback<?> webServiceResultCallback) {
            super();

            mQuality = quality;
            mCompressFormat = compressFormat;
            mBitmap = bitmap;
            mWebServiceResultCallback = webServiceResultCallback;
            mKidId = kidId;
            mWebserviceRequestType = webserviceRequestType;
            this.numOfReconnectionsOnFail = numOfReconnectionsOnFail;
            mPreScaleFactor = preScaleFactor;
        }

        @Override
        protected WebServiceResult<?> doInBackground(Void... arg0) {
            String response = null;
            if (!isCancelled()) {
                int failedReconnectionsCount = 0;
                while (failedReconnectionsCount <= numOfReconnectionsOnFail) {
                    failedReconnectionsCount++;

                    if (!isCancelled()) {
                        // Scales once, on the first attempt, then sets the factor to 1 so retries
                        // reuse the scaled bitmap. Example: 800 by 600 at 0.5 becomes 400 by 300;
                        // the int casts drop any fraction.
                        if (mPreScaleFactor != 1) {
                            mBitmap = Bitmap.createScaledBitmap(mBitmap,
                                    ((int) (mBitmap.getWidth() * mPreScaleFactor)),
                                    (int) ((mBitmap.getHeight() * mPreScaleFactor))
                                    , true);
                            mPreScaleFactor = 1;
                        }
                        response = uploadBitmapToServer(DORLEBEX_UPLOAD_IMAGE_SERVICE_URL,
                                mKidId, mBitmap, mCompressFormat, mQuality);

                    }

                    // Any non-null reply ends the loop; a null reply waits a fixed 300 ms before
                    // the next attempt, with no growth per attempt.
                    if (response != null) {
                        break;
                    } else {
                        try {
                            if (!isCancelled()) {
                                Thread.sleep(300);
                            }
                        } catch (InterruptedException e) {
                        }
                    }

                }
            }

            // The reply is not checked for content: any text from the server yields a result
            // marked successful with that text as data.
            WebServiceResult<String> webServiceResult = null;
            if (response != null) {
                webServiceResult = new WebServiceResult<String>();
                ResponseStatus responseStatus = new ResponseStatus();
                responseStatus.setIsSuccssesfull(true);
                webServiceResult.setResponseStatus(responseStatus);
                webServiceResult.setData(response);
            }
            return webServiceResult;
        }

        @Override
        protected void onPostExecute(WebServiceResult<?> result) {
            if (!isCancelled()) {
                if (mWebServiceResultCallback != null) {
                    // Every upload failure is reported as NO_INTERNET_CONNECTION, whatever the
                    // cause.
                    if (result == null) {
                        mWebServiceResultCallback.onError(String.valueOf(ErrorCodesUtils.NO_INTERNET_CONNECTION));
                    } else {
                        if (result.getResponseStatus().getIsSuccssesfull()) {
                            mWebServiceResultCallback.onResult(result);
                        } else {
                            mWebServiceResultCallback.onError(result.getResponseStatus()
                                    .getErrorCode());
                        }
                    }
                }
            }
            // Removes the entry on completion. Uploads have no onCancelled override, so a
            // cancelled upload stays in the map until it is replaced or the map is cleared.
            runningUploadTaskList.remove(mWebserviceRequestType);

        }

        /**
         * Has an empty body; stopping an upload relies on cancel(true) alone. It exists so the
         * cancel paths can call the same method on both task kinds.
         */
        public void closeCurrentConnection() {
        }
    }

}
