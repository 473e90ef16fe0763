package com.dorlebex.lib.app.server_connect.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.dorlebex.lib.R;
import com.dorlebex.lib.app.data_infrastructure.AccountData;
import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.KidPromotedAppsObject;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.app.data_infrastructure.LikesStatus;
import com.dorlebex.lib.app.data_infrastructure.OTAInfo;
import com.dorlebex.lib.app.data_infrastructure.PremiumPurchasePlan;
import com.dorlebex.lib.app.data_infrastructure.ProSubscriptionResponse;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.app.server_connect.parsers.DorlebexResponseJSONparser;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.AppStreamToStringConverter;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlansData;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * This class is a wrapper to the Dorlebex API
 * 
 */
public class DorlebexAPIManager extends BaseAPIManager {

	private static final String TAG = DorlebexAPIManager.class.getName();

	private static final String REMOVE_USER = "removeUser";
	private static final String SEND_VERIFICATION_EMAIL = "sendVerificationEmail";
	private static final String IS_USER_VERIFIED = "isUserVerified";
	private static final String FILTER_RECENT_ITEMS = "filterRecentItems";
	public static final String PARENTAL_VERSION_KEY = "PVersion";
	public static final String PARENTAL_VERSION_VALUE = "4";
	private static final String GET_NEW_FEEDS_COUNT = "GetFeedNewItemsCount";
	private static final String GET_FEED_CONTENT = "GetFeedContent";
	private static final String CREATE_ACCOUNT = "CreateAccount";
	private static final String VALIDATE_USER = "ValidateUser";
	private static final String ADD_KID = "AddKid";
	private static final String BUY_CONTENT = "BuyContent";
	private static final String UPDATE_KID_DETAILS = "updateKid";

	private static final String GET_FILTERED_APPS = "getFilteredApps";
	private static final String GET_FEED = "GetFeed";
	private static final String GET_CONTENT = "GetContent";
	private static final String GET_PREMIUM_PURCHASE_PLANS = "GetPremiumPurchasePlans";
	private static final String CHANGE_ITEM_LIKE_STATUS = "ChangeItemLikeStatus";
	private static final String CHANGE_ITEM_REJECT_STATUS = "ChangeItemRejectStatus";
	private static final String FILTER_RECENT_VIDEO_ITEMS = "filterRecentVideoItems";
	private static final String CHECK_FOR_OTA_UPDATE = "GetHasOTAUpdate";
	private static final String SYNC_SERVER_WITH_COINS_PLAN_PURCHASE = "SyncServerWithCoinsPlanPurchased";
	private static final String SEND_DORLEBEX_EVENTS_TO_SERVER = "SendDorlebexEventsToServer";
	private static final String GET_PROMOTED_DESKTOP_APPS_METHOD = "GetPromotedDesktopApps";
	private static final String GET_IS_USER_ALREADY_EXIST = "GetIsUserAlreadyExist";
	private static final String PRO_ACCOUNT_PAYMENT_VALIDATION = "googlePlayReturn";

	private static final String REFERRAL_FORMAT = "_%s";
	private static final String RECOVER_PASSWORD = "recoverUserPassword";
	private static final String GET_IS_AUTHORIZED = "isAuthorizedByBrandAndModel";
	private static final String GET_APP_PROPERTIES = "getAppProperties";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DorlebexAPIManager(Context context) {

		super(context);
		mContext = context;
	}

	/**
	 * Sends the given recent item ids to the server to be filtered.
	 * 
	 * @param kidID
	 * @param contentType
	 * @param itemsIds
	 * @param listener
	 */
	public void filterRecentItems(String kidID, ContentRequestAttr.CONTENT_TYPE contentType, ArrayList<String> itemsIds,
			WebServiceResultCallback<ArrayList<String>> listener) {

		ContentValues parameters = new ContentValues();

		if (contentType == ContentRequestAttr.CONTENT_TYPE.VIDEO) {
			parameters.put("methodName", FILTER_RECENT_VIDEO_ITEMS);
		} else {
			parameters.put("methodName", FILTER_RECENT_ITEMS);
		}

		parameters.put("resFormat", "JSON");
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		parameters.put("kidId", kidID);
		parameters.put("ids", new JSONArray(itemsIds).toString());

		try {
			PackageManager pm = this.mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.mContext.getPackageName(), 0);
			int versionCode = pi.versionCode;
			parameters.put("app_version", versionCode);

		} catch (Exception e) {
		}

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.FILTER_RECENT_ITEMS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 1, listener);
	}

	/**
	 * Checks if a user that registered with dorlebex is valid
	 * 
	 * @param parameters
	 *            expects 1 arguments: 1) userID (String)
	 * @param listener
	 */
	public void isUserVerified(ArrayList<String> parameters, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", IS_USER_VERIFIED);
		values.put("UserID", parameters.get(0));
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.IS_USER_VERIFIED,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
	}

	/**
	 * Sends a verification mail to the parent mail
	 * 
	 * @param parameters
	 *            expects 1 arguments: 1) userID (String)
	 * @param listener
	 */
	public void sendVerificationEmail(ArrayList<String> parameters, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", SEND_VERIFICATION_EMAIL);
		values.put("UserID", parameters.get(0));
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SEND_VERIFICATION_EMAIL,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
	}

	/**
	 * Removes a user
	 * 
	 * @param parameters
	 *            expects 1 arguments: 1) userID (String)
	 * @param listener
	 */
	public void removeUser(ArrayList<String> parameters, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", REMOVE_USER);
		values.put("UserID", parameters.get(0));
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.REMOVE_USER, WEB_SERVICE_REQUEST_API.APPLICATION_API,
				values, 1, listener);
	}

	/**
	 * Check if the user is already exist in the server
	 * 
	 * @param email
	 * @param listener
	 */
	public void getIsUserAlreadyExist(String email, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", GET_IS_USER_ALREADY_EXIST);
		values.put("email", email);
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_IS_USER_ALREADY_EXIST,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);

	}

	/**
	 * Creates a new account on the Dorlebex server
	 * 
	 * @param parameters
	 *            expects 3 arguments: 1) parentPassword (String) 2) parentMail (String) 3) language code (String)
	 * @param listener
	 */
	public void createAccount(ArrayList<String> parameters, WebServiceResultCallback<RegistrationData> listener) {

		String appVersion = DeviceUtils.getApplicationVersion(mContext);
		String deviceHash = DeviceUtils.getDeviceReferral(mContext);
		String referral = deviceHash + REFERRAL_FORMAT;
		referral = String.format(referral, appVersion); // add app version to
														// referral name

		ContentValues values = new ContentValues();
		values.put("methodName", CREATE_ACCOUNT);
		values.put("pswdAdmin", EncoderUtils.encryptWithMD5(parameters.get(1) + parameters.get(0)));
		values.put("parentEmail", parameters.get(1));
		values.put("parentName", "");
		values.put("parentPassword", parameters.get(0));
		values.put("mainLanguage", parameters.get(2));
		values.put("referral", referral);
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.CREATE_ACCOUNT, WEB_SERVICE_REQUEST_API.APPLICATION_API,
				values, 1, listener);
	}

	/**
	 * Validate user with Dorlebex server
	 * 
	 * @param parameters
	 *            expects 3 arguments: 1) parentPassword (String) 2) parentMail (String) 3) language code (String)
	 * @param listener
	 */
	public void validateUser(ArrayList<String> parameters, WebServiceResultCallback<AccountData> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", VALIDATE_USER);
		values.put("parentEmail", parameters.get(1));
		values.put("parentPassword", parameters.get(0));
		values.put("mainLanguage", parameters.get(2));

		try {
			PackageManager pm = this.mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.mContext.getPackageName(), 0);
			int versionCode = pi.versionCode;
			values.put("appVersionCode", versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.printErrorLog(TAG, "Error retrieving App version code: ");
		}

		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.VALIDATE_USER,

		WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
	}

	/**
	 * Adds a new kid to a user account
	 * 
	 * @param parameters
	 *            expects 5 arguments: 1)userID (String) 2)kidName (String) 3)kidBirthDay (String) 4)kidGender
	 *            (String) 5)langugeCodeJSON (String)
	 * 
	 * @param listener
	 */
	public void addNewKid(ArrayList<String> parameters, WebServiceResultCallback<String> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", ADD_KID);
		values.put("userID", parameters.get(0));
		values.put("kidName", parameters.get(1));
		values.put("kidBirthDay", parameters.get(2));
		values.put("kidGender", parameters.get(3));
		values.put("langugeCodeJSON", parameters.get(4));
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.ADD_KID, WEB_SERVICE_REQUEST_API.APPLICATION_API, values,
				1, listener);
	}

	/**
	 * Send Dorlebex log events to server
	 * 
	 * @param eventsLog
	 *            expects 1 argument: 1) eventsLog (String)
	 * @param listener
	 */
	public void sendDorlebexEventsToServer(String eventsLog, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", SEND_DORLEBEX_EVENTS_TO_SERVER);
		values.put("DorlebexEventsLogAsJson", eventsLog);
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SEND_DORLEBEX_EVENTS_TO_SERVER,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 0, listener);
	}

	/**
	 * Send Dorlebex log events to the analytics server synchronously
	 * 
	 * @param eventsLog
	 *            expects 1 argument: 1) eventsLog (String)
	 * @return the parsed result, or null if no response could be read
	 */
	public WebServiceResult<Boolean> sendDorlebexEventsToServerNotAsync(String eventsLog) {

		ContentValues values = new ContentValues();
		values.put("methodName", SEND_DORLEBEX_EVENTS_TO_SERVER);
		try {
			eventsLog = URLEncoder.encode(eventsLog, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		values.put("DorlebexEventsLogAsJson", eventsLog);
		values.put("resFormat", "JSON");
		Call response = null;
		BufferedInputStream in = null;

		WebServiceResult<Boolean> webServiceResult = null;
		try {

			response = makePostConnection(mContext.getString(R.string.DORLEBEX_ANALYTICS_SERVER_URL), values,
					WEB_SERVICE_REQUEST_TYPE.SEND_DORLEBEX_EVENTS_TO_SERVER.name());

			if (response != null) {
				Response usedResponse = response.execute();
				in = new BufferedInputStream(usedResponse.body().byteStream());
				String jsonSegment = AppStreamToStringConverter.readStream(in, null, false);
				if (jsonSegment != null) {
					webServiceResult = DorlebexResponseJSONparser.parseResultSuccsesStatus(jsonSegment);
				}
			}

		} catch (IOException e) {

		}
		return webServiceResult;

	}

	/**
	 * Uploads the user avatar image
	 * 
	 * @param userId
	 * @param bitmap
	 * @param bitmapCompressFormat
	 * @param bitmapQuality
	 * @param dpr
	 * @param listener
	 */
	public void uploadAvatar(String userId, Bitmap bitmap, Bitmap.CompressFormat bitmapCompressFormat, int bitmapQuality,
			float dpr, WebServiceResultCallback<String> listener) {

		startImageUploadRequest(WEB_SERVICE_REQUEST_TYPE.UPLOAD_AVATAR, userId, bitmap, bitmapCompressFormat,
				bitmapQuality, 2, dpr, listener);
	}

	/**
	 * Sends the server the package names of the given apps and receives the filtered apps list
	 * 
	 * @param appsNames
	 *            - the user installed apps
	 * @param listener
	 *            - a listener with the filtered apps list
	 */
	public void getFilteredApps(ArrayList<AppData> appsNames, WebServiceResultCallback<ArrayList<AppData>> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", GET_FILTERED_APPS);
		JSONArray appsJSONArray = new JSONArray();
		for (int i = 0; i < appsNames.size(); i++) {
			appsJSONArray.put(appsNames.get(i).getPackageName());
		}

		parameters.put("apps", appsJSONArray.toString());
		parameters.put("resFormat", "JSON");
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_FILTERED_APPS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 1, listener);
	}

	public void recoverUserPassword(ArrayList<String> parameters, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", RECOVER_PASSWORD);
		values.put("email", parameters.get(0));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.RECOVER_PASSWORD,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
	}

	/**
	 * Gets kid feed data
	 * 
	 * @param kidsFeedRequest
	 *            object that needs to be ready with all prerequisites parameters, to define the feed application
	 *            request
	 * @param startIndexCategories
	 *            not used
	 * @param listener
	 *            a callback used to learn when the feed data is ready
	 */
	@Deprecated
	public void getKidFeed(KidsFeedRequest kidsFeedRequest, int startIndexCategories,
			WebServiceResultCallback<KidsFeeds> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", GET_FEED);
		values.put("kidsParams", kidsFeedRequest.toString());
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_KIDS_FEED_ITEMS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
	}

	/**
	 * Gets content pages for the given content request
	 * 
	 * @param contentRequestAttr
	 *            the content request attributes (kid id, filters, sort and pages)
	 * @param listener
	 *            a callback used to learn when the content data is ready
	 */
	public void getContent(ContentRequestAttr contentRequestAttr, final WebServiceResultCallback<ArrayList<ContentItemsDataPage>> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", GET_CONTENT);
		parameters.put("kidId", contentRequestAttr.getKidId());
		parameters.put("supportedContentTypes", ContentRequestAttr.CONTENT_TYPE.getSupportedContentTypes());
		parameters.put(
				ContentRequestAttr.REQUEST_PARAMETERS.getNameFromType(ContentRequestAttr.REQUEST_PARAMETERS.DEVICE_HASH),
				DeviceUtils.getDeviceHash(LibApplication
						.getApplicationInstance()));
		contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.VERSION_CODE,
				"" + LibApplication.getApplicationInstance().getAppVersionCode());
		contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.REFERRAL, DeviceUtils.getDeviceReferral(mContext));
		parameters.put("filters", contentRequestAttr.getFilters());
		if (contentRequestAttr.getSort() != null) {
			parameters.put("sort", contentRequestAttr.getSort());
		}
		parameters.put("pages", contentRequestAttr.getPages());

		if (mContext != null && DeviceAppManager.getDorlebexStoreTypeExists(mContext) != DeviceAppManager.DORLEBEX_STORE_TYPE.NOT_INSTALLED) {
			parameters.put("hasDorlebexStore", "1");
		}
		else {
			parameters.put("hasDorlebexStore", "0");

		}
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		parameters.put("resFormat", "JSON");
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_CONTENT,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 2, listener);
	}

	/**
	 * Gets the purchase plans for a certain content item
	 * 
	 * @param parameters
	 *            expects 3 arguments: 1) app/content id (String) 2) content type (String) 3) item type (String)
	 * @param listener
	 */
	public void getPremiumPurchasePlans(ArrayList<String> parameters,
			WebServiceResultCallback<ArrayList<PremiumPurchasePlan>> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", GET_PREMIUM_PURCHASE_PLANS);

		values.put("itemId", parameters.get(0));
		values.put("contentType", parameters.get(1));
		values.put("itemType", parameters.get(2));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_PREMIUM_PURCHASE_PLANS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 2, listener);
	}

	/**
	 * Gets the Dorlebex Offers (Coins) for a certain userID in his relevant currency
	 *
	 * @param context
	 *            native application context
	 * @param userId
	 * @param listener
	 */
	public void getDorlebexOffers(Context context, String userId,
			WebServiceResultCallback<PurchasePlansData> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", "getPurchasePlansByCurrency");
		values.put("UserID", userId);
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_DORLEBEX_OFFERS,
				WEB_SERVICE_REQUEST_API.STORE_API, values, 1, listener);
	}

	/**
	 * Tells the server a content item like status has changed.
	 * 
	 * @param parameters
	 *            expects 3 arguments: 1) item id (String) 2) kid id (String) 3) like status (String)
	 * @param listener
	 */
	public void changeItemLikeStatus(ArrayList<String> parameters,
			WebServiceResultCallback<LikesStatus> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", CHANGE_ITEM_LIKE_STATUS);
		values.put("itemId", parameters.get(0));
		values.put("kidId", parameters.get(1));
		values.put("likeStatus", parameters.get(2));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.CHANGE_ITEM_LIKE_STATUS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);

	}

	/**
	 * Tells the server a content item reject status has changed.
	 * 
	 * @param parameters
	 *            expects 3 arguments: 1) item id (String) 2) kid id (String) 3) reject status (String)
	 * @param listener
	 */
	public void chageItemRejectStatus(ArrayList<String> parameters, WebServiceResultCallback<Boolean> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", CHANGE_ITEM_REJECT_STATUS);
		values.put("itemId", parameters.get(0));
		values.put("kidId", parameters.get(1));
		values.put("rejectStatus", parameters.get(2));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.CHANGE_ITEM_DISLIKE_STATUS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);

	}

	/**
	 * Downloads a file from a given url.
	 * 
	 * @param downloadUrl
	 *            - the url to download from
	 * @param destination
	 *            - the file destination
	 * @param listener
	 *            - a listener to get the download steps events and info
	 */
	public void downloadFileFromUrl(String downloadUrl, File destination, DownloadFileListener listener) {

		downloadFile(downloadUrl, destination, listener);

	}

	/**
	 * Sync the device apps to the user server and receives the filtered apps list
	 * 
	 * @param appsNames
	 *            - the user installed apps
	 * @param listener
	 *            - a listener with the filtered apps list
	 */
	public void syncAppsWithServer(ArrayList<ApplicationData> appsNames,
			WebServiceResultCallback<ArrayList<ApplicationData>> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", GET_FILTERED_APPS);
		JSONArray appsJSONArray = new JSONArray();
		for (int i = 0; i < appsNames.size(); i++) {
			appsJSONArray.put(appsNames.get(i).getPackageName());
		}

		parameters.put("apps", appsJSONArray.toString());
		parameters.put("resFormat", "JSON");
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SYNC_APPS_WITH_SERVER,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 1, listener);
	}

	/**
	 * Handles calling the buyContent server method
	 * 
	 * @param parameters
	 *            expects 5 arguments: 1) kidId (String) 2) itemId (String) 3) contentType (String) 4) itemType (String)
	 *            5) kidSubscriptionTypeId (String)
	 * @param listener
	 */
	public void buyContent(ArrayList<String> parameters, WebServiceResultCallback<BalanceItem> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", BUY_CONTENT);
		values.put("kidID", parameters.get(0));
		values.put("itemID", parameters.get(1));
		values.put("contentType", parameters.get(2));
		values.put("itemType", parameters.get(3));
		values.put("kidSubscriptionTypeID", parameters.get(4));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.BUY_CONTENT, WEB_SERVICE_REQUEST_API.APPLICATION_API,
				values, 1, listener);
	}

	/**
	 * Gets the new feeds count
	 * 
	 * @param kidId
	 *            the kid id
	 * @param recentItemsTimeStamp
	 *            the recent time stamp
	 * @param listener
	 *            the listener object to receive the final count
	 */
	public void getNeewFeedsCount(String kidId, String recentItemsTimeStamp,
			WebServiceResultCallback<Integer> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", GET_NEW_FEEDS_COUNT);
		parameters.put("kidId", kidId);
		parameters.put("recentItemTimeStamp", recentItemsTimeStamp);
		parameters.put("resFormat", "JSON");
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_NEW_FEEDS_NUM,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 1, listener);

	}

	/**
	 * Base on the received feed, asks the server for more content data.
	 * 
	 * @param kidsFeedRequest
	 *            object that needs to be ready with all prerequisites parameters, to define the feed application
	 *            request
	 * @param startIndexCategories
	 *            not used
	 * @param listener
	 *            a callback used to learn when the feed data is ready
	 */
	public void getFeedContent(KidsFeedRequest kidsFeedRequest, int startIndexCategories,
			WebServiceResultCallback<KidsFeeds> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", GET_FEED_CONTENT);
		values.put("kidsParams", kidsFeedRequest.toString());
		values.put("supportedContentTypes", ContentRequestAttr.CONTENT_TYPE.getSupportedContentTypes());
		values.put(
				ContentRequestAttr.REQUEST_PARAMETERS.getNameFromType(ContentRequestAttr.REQUEST_PARAMETERS.DEVICE_HASH),
				DeviceUtils.getDeviceHash(LibApplication
						.getApplicationInstance()));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_FEED_CONTENT,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 2, listener);
	}

	/**
	 * Gets Dorlebex Over the air update info within the dorlebex SDK
	 * 
	 * @param listener
	 */
	public void checkOTAUpdate(WebServiceResultCallback<OTAInfo> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", CHECK_FOR_OTA_UPDATE);
		parameters.put("packageName", this.mContext.getPackageName());
		parameters.put("referral", DeviceUtils.getDeviceReferral(this.mContext));
		try {
			PackageManager pm = this.mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.mContext.getPackageName(), 0);
			int versionCode = pi.versionCode;
			parameters.put("appVersionCode", versionCode + "");

		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.printErrorLog(TAG, "Error retrieving App version code: ");
		}
		parameters.put("androidOSVersion", Build.VERSION.SDK_INT);
		parameters.put("deviceHash", DeviceUtils.getDeviceHash(this.mContext));
		parameters.put("resFormat", "JSON");
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.CHECK_FOR_OTA_UPDATE,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 1, listener);
	}

	/**
	 * Handles calling the SyncServerWithCoinsPlanPurchased server method
	 * 
	 * @param parameters
	 *            expects 6 arguments: 1) kidId (String) 2) subscriptionTypeId (String) 3) developerPayload (String) 4)
	 *            orderID (String) 5) billingResponse (String) 6) purchaseTime (String)
	 * @param listener
	 */
	public void syncServerWithCoinsPlanPurchased(ArrayList<String> parameters,
			WebServiceResultCallback<BalanceItem> listener) {

		ContentValues values = new ContentValues();
		values.put("methodName", SYNC_SERVER_WITH_COINS_PLAN_PURCHASE);
		values.put("kidID", parameters.get(0));
		values.put("subscriptionTypeId", parameters.get(1));
		values.put("developerPayload", parameters.get(2));
		values.put("orderID", parameters.get(3));
		values.put("billingResponse", parameters.get(4));
		values.put("purchaseTime", parameters.get(5));
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.BUY_CONTENT, WEB_SERVICE_REQUEST_API.APPLICATION_API,
				values, 1, listener);
	}

	/**
	 * Sends the server the provided pro account transaction data for validation
	 * 
	 * @param orderId
	 *            - the transaction valid order id
	 * @param subscriptionId
	 *            - the transaction valid subscription id
	 * @param billingResponse
	 *            - the transaction billing response
	 * @param listener
	 *            - a listener to get the transaction validation response in it
	 */
	public void syncServerWithProAccountPurchased(String orderId, String subscriptionId, String billingResponse,
			WebServiceResultCallback<ProSubscriptionResponse> listener) {

		try {

			ContentValues values = new ContentValues();
			JSONObject dataBuilder = new JSONObject();
			dataBuilder.put("OrderID", orderId);
			dataBuilder.put("SubscriptionID", subscriptionId);
			dataBuilder.put("BillingResponse", billingResponse);

			values.put("methodName", PRO_ACCOUNT_PAYMENT_VALIDATION);
			values.put("requestParameters", dataBuilder.toString());
			values.put("resFormat", "JSON");
			values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

			startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.BUY_PRO_ACCOUNT_CONFIRM,
					WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
		}
		catch (Exception e) {
			AppLogger.printErrorLog(TAG, "Error when trying to sync por account transaction: " + e.getMessage());
			listener.onError(String.valueOf(99));
		}
	}

	/**
	 * Sends the server a promoted desktop apps items request.
	 * 
	 * @param contentRequestAttr
	 *            - a dorlebex content request object
	 * @param listener
	 *            - a listener to get the promoted desktop apps item in it
	 */
	public void getPromotedDesktopItems(ContentRequestAttr contentRequestAttr,
			final WebServiceResultCallback<KidPromotedAppsObject> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", GET_PROMOTED_DESKTOP_APPS_METHOD);
		contentRequestAttr.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.REFERRAL, DeviceUtils.getDeviceReferral(mContext));
		contentRequestAttr.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.VERSION_CODE,
				"" + LibApplication.getApplicationInstance().getAppVersionCode());
		parameters.put("requestParameters", contentRequestAttr.getRequestParameters());
		parameters.put("resFormat", "JSON");
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_PROMOTED_DESKTOP_APPS,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 2, listener);
	}

	/**
	 * Gets whether the hardware is authorized for serving dorlebex content
	 * 
	 * @param listener
	 *            - a listener to receive the authorization status
	 */
	public void getIsAuthorized(WebServiceResultCallback<Boolean> listener) {

		final Context context = LibApplication.getApplicationInstance();

		ContentRequestAttr contentRequestAttr = new ContentRequestAttr(null);
		contentRequestAttr.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.BRAND_NAME, String.valueOf(android.os.Build.MANUFACTURER));
		contentRequestAttr.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.MODEL_NAME, String.valueOf(android.os.Build.MODEL));
		contentRequestAttr.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.REFERRAL,
				String.valueOf(DeviceUtils.getDeviceReferral(context)));
		contentRequestAttr.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.PACKAGE_NAME, String.valueOf(context.getPackageName()));

		ContentValues values = new ContentValues();
		values.put("methodName", GET_IS_AUTHORIZED);
		values.put("requestParameters", contentRequestAttr.getRequestParameters());
		values.put("resFormat", "JSON");
		values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_IS_AUTHORIZED,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 2, listener);
	}

	/**
	 * Updates a certain kid details with the server
	 * 
	 * @param mainLanguage
	 *            - the main language
	 * @param kidId
	 *            - the kid id
	 * @param kidBirthday
	 *            - the kid new birth day
	 * @param kidGender
	 *            - the kid gender
	 * @param kidAppLanguages
	 *            - the kid new application languages
	 * @param listener
	 */
	public void updateKidDetails(String mainLanguage, String kidId, String kidBirthday, String kidGender,
			String[] kidAppLanguages, WebServiceResultCallback<Boolean> listener) {

		try {

			ContentValues values = new ContentValues();
			JSONObject dataBuilder = new JSONObject();
			dataBuilder.put("mainLanguage", mainLanguage);
			dataBuilder.put("kidId", kidId);
			dataBuilder.put("kidBirthDay", kidBirthday);
			dataBuilder.put("kidGender", kidGender);
			JSONArray languages = new JSONArray();
			if (kidAppLanguages != null && kidAppLanguages.length > 0) {
				for (int langIndex = 0; langIndex < kidAppLanguages.length; langIndex++) {
					String language = kidAppLanguages[langIndex];
					if (language != null) {
						languages.put(language);
					}
				}
				dataBuilder.put("langugeCodeJSON", languages);
			}
			else {
				throw new Exception("No languages found!");
			}

			values.put("methodName", UPDATE_KID_DETAILS);
			values.put("requestParameters", dataBuilder.toString());
			values.put("resFormat", "JSON");
			values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

			startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.UPDATE_KID_DETAILS,
					WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 2, listener);
		}
		catch (Exception e) {
			AppLogger.printErrorLog(TAG, "Error when trying to update kid details: " + e.getMessage());
			listener.onError(String.valueOf(ErrorCodesUtils.SERVER_ERROR));
		}
	}

	/**
	 * Asking the server for the application properties
	 * @param context
	 *            - the developer application context
	 * @param listener
	 *            a callback with the properties in it
	 */
	public void getServerDefinedProperties(Context context, WebServiceResultCallback<ServerPropertiesObj> listener) {

		try {

			JSONObject dataBuilder = new JSONObject();
			dataBuilder.put("packageName", context.getPackageName());
			dataBuilder.put("referral", DeviceUtils.getDeviceReferral(this.mContext));

			ContentValues values = new ContentValues();

			values.put("methodName", GET_APP_PROPERTIES);
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				int versionCode = pi.versionCode;
				values.put("app_version", versionCode);
				dataBuilder.put("app_version", versionCode);
			}
			catch (PackageManager.NameNotFoundException e) {
			}

			values.put("requestParameters", dataBuilder.toString());
			values.put("resFormat", "JSON");
			values.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

			startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_APP_PROPERTIES,
					WEB_SERVICE_REQUEST_API.APPLICATION_API, values, 1, listener);
		}
		catch (Exception e) {
			AppLogger.printErrorLog(TAG, "Error when trying to get dorlebex configuration: " + e.getMessage());
			listener.onError(String.valueOf(ErrorCodesUtils.SERVER_ERROR));
		}
	}

	/**
	 * Searching for content item on the server
	 * 
	 * @param context
	 *            native application context
	 * @param item
	 *            the item to be searched
	 * @param callback
	 */
	public void searchContent(final Context context, final String item,
			final WebServiceResultCallback<ArrayList<ContentItem>> callback) {

		ContentValues values = new ContentValues();
		JSONObject requestParamsJson = new JSONObject();
		values.put("method_name", "search");

		try {
			requestParamsJson.put("version", "1");
			requestParamsJson.put("search_term", item);
			requestParamsJson.put("language", Locale.getDefault().getLanguage());
			requestParamsJson.put("package_name", String.valueOf(context.getPackageName()));

		}
		catch (JSONException e) {
		}

		values.put("request_parameters", requestParamsJson.toString());
		values.put("device_hash", DeviceUtils.getDeviceHash(context));
		long ts = System.currentTimeMillis() / 1000;
		values.put("ts", ts);

		final String hashCode = DeviceUtils.generateRequestHash(values, ts, "REQUEST_HASH_SECRET_PLACEHOLDER");
		values.put("hash", hashCode);
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SEARCH_CONTENT, WEB_SERVICE_REQUEST_API.SDK_API, values,
				1, callback);
	}

	/**
	 * Searching for content item on the server
	 * 
	 * @param contentRequestAttr
	 *            the items to be searched
	 * @param listener
	 */
	public void searchContent(final ContentRequestAttr contentRequestAttr,
			final WebServiceResultCallback<ArrayList<ContentItemsDataPage>> listener) {

		ContentValues parameters = new ContentValues();
		parameters.put("methodName", GET_CONTENT);
		parameters.put("kidId", contentRequestAttr.getKidId());
		parameters.put(
				ContentRequestAttr.REQUEST_PARAMETERS.getNameFromType(ContentRequestAttr.REQUEST_PARAMETERS.DEVICE_HASH),
				DeviceUtils.getDeviceHash(LibApplication
						.getApplicationInstance()));
		contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.VERSION_CODE,
				"" + LibApplication.getApplicationInstance().getAppVersionCode());
		contentRequestAttr.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.REFERRAL, DeviceUtils.getDeviceReferral(mContext));
		parameters.put("filters", contentRequestAttr.getFilters());
		if (contentRequestAttr.getSort() != null) {
			parameters.put("sort", contentRequestAttr.getSort());
		}
		parameters.put("pages", contentRequestAttr.getPages());

		if (mContext != null && DeviceAppManager.getDorlebexStoreTypeExists(mContext) != DeviceAppManager.DORLEBEX_STORE_TYPE.NOT_INSTALLED) {
			parameters.put("hasDorlebexStore", "1");
		}
		else {
			parameters.put("hasDorlebexStore", "0");

		}
		parameters.put(PARENTAL_VERSION_KEY, PARENTAL_VERSION_VALUE);

		parameters.put("resFormat", "JSON");
		startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SEARCH_CONTENT,
				WEB_SERVICE_REQUEST_API.APPLICATION_API, parameters, 2, listener);
	}

}
