/*
 * Builds parameter sets for named store web-service operations and hands each one to the inherited
 * startAsyncRequest as a POST to STORE_API, with the reply going to a callback typed for that
 * operation. Every request carries a "methodName" string that selects the server operation and
 * "resFormat" set to "JSON". Most callers pass their inputs as a positional ArrayList<String>, so
 * each list's order must match the indices read here. createSubsription encrypts the card number
 * and security code before they are added to the request. Two methods make no network call: they
 * read bundled raw JSON resources on the calling thread and parse them into country and state
 * lists, returning empty lists on failure.
 */
package com.dorlebex.lib.store.server_connect.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bluesnap.encrypter.BlueSnapEncrypter;
import com.dorlebex.lib.R;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.store.data_infrastructure.AppsCategoryItem;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.store.data_infrastructure.CountryData;
import com.dorlebex.lib.store.data_infrastructure.LobbyItems;
import com.dorlebex.lib.store.data_infrastructure.PurchaseItem;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlansData;
import com.dorlebex.lib.store.data_infrastructure.StateData;
import com.dorlebex.lib.store.data_infrastructure.SubscriptionItem;
import com.dorlebex.lib.store.server_connect.parsers.MarketResposneJSONparser;
import com.dorlebex.lib.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class DorlebexStoreAPIManager extends BaseAPIManager
{
    /**
     * The fully qualified class name, used as the log tag when a raw-resource read fails.
     */
    private final static String TAG = DorlebexStoreAPIManager.class.getName();

    /**
     * These strings are sent as the "methodName" value, which is how the server picks the
     * operation for each request.
     */
    private static final String GET_ALL_CATEGORIES = "getAllCategories";
    private static final String GET_LOBBY_ITEMS = "getLobbyItems";
    private static final String GET_KID_APPS = "getMyApps";
    private static final String GET_CATEGORY_APPS = "getCategoryApps";
    private static final String GET_APP_DETAILS = "getAppDetails";
    private static final String GET_KID_BALANCE = "getKidBalance";
    private static final String SEARCH_FOR_APPLICATION = "searchForApps";
    private static final String SET_APP_DOWNLOAD_STARTED = "appDownloadStarted";
    private static final String SET_APP_DOWNLOAD_ENDED = "appDownloadEnded";
    private static final String BUY_APPLICATION = "buyApplication";
    private static final String GET_PURCHASE_PLANS = "getPurchasePlans";
    private static final String CREATE_SUBSCRIPTION = "createSubscription";
    /**
     * This is the value getIsUserShoper sends as its "methodName".
     */
    private static final String CHECK_IS_USER_SHOPPER= "IsUserShopper";
    private static final String CREATE_SHOPER = "createShopper";
    private static final String CHECK_IS_USER_SHOPPER_METHOD = "isUserShopper";
    
    // BlueSnap client-side encryption key
    private final static String SCE = "YOUR_BLUESNAP_ENCRYPTION_KEY";

    /**
     * The two raw-resource readers use the inherited mContext rather than a Context argument.
     */
    public DorlebexStoreAPIManager(Context context)
    {
        super(context);
    }

    /**
     * Sends only the kid id; the callback is typed for a list of AppsCategoryItem.
     */
    public void getAllCategories(Context context, final String kidId, WebServiceResultCallback<ArrayList<AppsCategoryItem>> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_ALL_CATEGORIES);
        contentValues.put("KidID", kidId);
        contentValues.put("resFormat", "JSON");

        // The enum value tags the request separately from the methodName string, so a new endpoint
        // needs both. Every request in this class passes the same trailing argument 1.
        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_ALL_CATEGORIES, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * The only request here that uses its Context argument: it reports whether the device has a
     * camera and which Android API level it runs.
     */
    public void getLobbyViewData(Context context, final String kidId, WebServiceResultCallback<LobbyItems> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_LOBBY_ITEMS);
        contentValues.put("KidID", kidId);
        // FEATURE_CAMERA_ANY counts a front, back or external camera, so a device with only a
        // front camera sends "1".
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
        {
            contentValues.put("hasCamera", "1");
        }
        else
        {
            contentValues.put("hasCamera", "0");
        }

        // The SDK level goes as a decimal string; API level 29, for example, is sent as "29".
        contentValues.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_LOBBY_ITEMS, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * requestData is read by position: 0 category id, 1 kid id, 2 start offset, 3 page size. A
     * list with fewer than four entries throws IndexOutOfBoundsException before any request
     * starts.
     */
    public void getCategoryApplications(Context context, final ArrayList<String> requestData, WebServiceResultCallback<ArrayList<ArrayList<String>>> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_CATEGORY_APPS);
        contentValues.put("CatID", requestData.get(0));
        contentValues.put("KidID", requestData.get(1));
        contentValues.put("Start", requestData.get(2));
        contentValues.put("MaxApps", requestData.get(3));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_CATEGORY_APPS, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    public void getKidApplications(Context context, final String kidId, WebServiceResultCallback<ArrayList<String>> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_KID_APPS);
        contentValues.put("KidID", kidId);
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_KID_APPS, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * The order differs from getCategoryApplications: kid id is at 0 and the search term at 1. A
     * list of ["7", "puzzle", "0", "20"] searches "puzzle" for kid 7 and asks for 20 apps from
     * offset 0.
     */
    public void searchForApplications(Context context, final ArrayList<String> requestData, WebServiceResultCallback<ArrayList<ArrayList<String>>> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", SEARCH_FOR_APPLICATION);
        contentValues.put("KidID", requestData.get(0));
        contentValues.put("SearchTerm", requestData.get(1));
        contentValues.put("Start", requestData.get(2));
        contentValues.put("MaxApps", requestData.get(3));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SEARCH_FOR_APPLICATION, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * App id is at index 0 and kid id at index 1, the reverse of the download and purchase calls
     * below.
     */
    public void getAppDetails(Context context, final ArrayList<String> requestData, WebServiceResultCallback<ArrayList<String>> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_APP_DETAILS);
        contentValues.put("AppID", requestData.get(0));
        contentValues.put("KidID", requestData.get(1));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_APP_DETAILS, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Sends only the kid id; the callback is typed for a BalanceItem.
     */
    public void getKidBalance(Context context, final String kidId, WebServiceResultCallback<BalanceItem> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_KID_BALANCE);
        contentValues.put("KidID", kidId);
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_KID_BALANCE, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Expects kid id at index 0 and app id at index 1; the callback is typed for a Boolean.
     */
    public void setDownloadStarted(Context context, final ArrayList<String> requestData, WebServiceResultCallback<Boolean> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", SET_APP_DOWNLOAD_STARTED);
        contentValues.put("KidID", requestData.get(0));
        contentValues.put("AppID", requestData.get(1));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SET_APP_DOWNLOAD_STARTED, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Uses the same list order as setDownloadStarted, so one list can serve both the start and the
     * end notification.
     */
    public void setDownloadEnded(Context context, final ArrayList<String> requestData, WebServiceResultCallback<Boolean> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", SET_APP_DOWNLOAD_ENDED);
        contentValues.put("KidID", requestData.get(0));
        contentValues.put("AppID", requestData.get(1));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.SET_APP_DOWNLOAD_ENDED, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Also expects kid id at 0 and app id at 1; the callback is typed for a PurchaseItem.
     */
    public void buyApplication(Context context, final ArrayList<String> requestData, WebServiceResultCallback<PurchaseItem> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", BUY_APPLICATION);
        contentValues.put("KidID", requestData.get(0));
        contentValues.put("AppID", requestData.get(1));
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.BUY_APPLICATION, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Keyed by UserID rather than KidID.
     */
    public void getPurchasePlans(Context context, final String userId, WebServiceResultCallback<PurchasePlansData> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", GET_PURCHASE_PLANS);
        contentValues.put("UserID", userId);
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_PURCHASE_PLANS, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Sends the literal operation "getPurchasePlansByCurrency" under its own request type, but its
     * callback shares getPurchasePlans' PurchasePlansData type.
     */
    public void getDorlebexOffers(Context context, final String userId, WebServiceResultCallback<PurchasePlansData> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", "getPurchasePlansByCurrency");
        contentValues.put("UserID", userId);
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.GET_DORLEBEX_OFFERS, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * requestData needs at least 17 entries. Indices 0 to 10 and 13 to 16 are sent as given. Only
     * the encrypted forms of the card number (11) and security code (12) are added to the request.
     */
    public void createSubsription(Context context, final ArrayList<String> requestData, WebServiceResultCallback<SubscriptionItem> callback)
    {
        ContentValues contentValues = new ContentValues();
        // A new encrypter is built on each call from the SCE key.
        BlueSnapEncrypter blueSnapEncrypter = new BlueSnapEncrypter(SCE);
        // Encrypted card data
        String encCardNumber = blueSnapEncrypter.encrypt(requestData.get(11));
        // Both values are encrypted before any parameter is added, so a list shorter than 13
        // entries throws here and no request is sent.
        String encSecRringCode = blueSnapEncrypter.encrypt(requestData.get(12));

        contentValues.put("methodName", CREATE_SUBSCRIPTION);
        contentValues.put("KidID", requestData.get(0));
        contentValues.put("PlanID", requestData.get(1));
        contentValues.put("ShopperID", requestData.get(2));
        contentValues.put("FirstName", requestData.get(3));
        contentValues.put("LastName", requestData.get(4));
        contentValues.put("Email", requestData.get(5));
        contentValues.put("Country", requestData.get(6));
        contentValues.put("State", requestData.get(7));
        contentValues.put("CardType", requestData.get(8));
        contentValues.put("ExpirationMonth", requestData.get(9));
        contentValues.put("ExpirationYear", requestData.get(10));
        contentValues.put("EncryptedCardNumber", encCardNumber);
        contentValues.put("EncryptedSecurityCode", encSecRringCode);
        // Index 13 is read after the two encrypted fields, which keeps the positional indices
        // unbroken from 0 to 16.
        contentValues.put("UserPermit", requestData.get(13));
        contentValues.put("resFormat", "JSON");
        contentValues.put("Language", requestData.get(14));
        contentValues.put("Price", requestData.get(15));
        contentValues.put("CurrencyCode", requestData.get(16));

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.CREATE_SUBSCRIPTION, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Sends only the user id; the callback is typed for a SubscriptionItem, the same type
     * createSubsription uses.
     */
    public void getIsUserShoper(Context context, final String userId, WebServiceResultCallback<SubscriptionItem> callback)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("methodName", CHECK_IS_USER_SHOPPER);
        contentValues.put("UserID", userId);
        contentValues.put("resFormat", "JSON");

        startAsyncRequest(BaseConnectionClient.REQUEST_TYPE.POST, WEB_SERVICE_REQUEST_TYPE.CHECK_IS_USER_SHOPPER, WEB_SERVICE_REQUEST_API.STORE_API, contentValues, 1, callback);
    }

    /**
     * Runs synchronously on the caller's thread. It reads the whole plimus_countries raw resource
     * into a string and parses it. If reading or parsing throws, it logs the error and returns the
     * empty list allocated at the top.
     */
    public ArrayList<CountryData> getPlimusCountryData()
    {
        ArrayList<CountryData> countryData = new ArrayList<CountryData>();

        InputStream is = mContext.getResources().openRawResource(R.raw.plimus_countries);
        Writer writer = new StringWriter();
        // The file is copied in 1024-char chunks; a 2500-char file takes reads of 1024, 1024 and
        // 452 chars, then read returns -1 and the loop ends.
        char[] buffer = new char[1024];

        try
        {
            // Decoding is pinned to UTF-8, so non-ASCII names do not depend on the platform's
            // default charset.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, n);
            }
            reader.close();
            String resultString = writer.toString();

            if (resultString != null)
            {
                // This assignment is the only place the empty default list is replaced.
                countryData = MarketResposneJSONparser.parsePlimusCountryJson(resultString);
            }
        }
        catch (Exception e)
        {
            AppLogger.printErrorLog(TAG, "Can't read plimus country json: " + e.getMessage());
        }
        finally
        {
            // Runs whether or not the read succeeded. A failure while closing is only logged and
            // does not change the returned value.
            try
            {
                is.close();
                writer.close();
            }
            catch (Exception e)
            {
                AppLogger.printErrorLog(TAG, "Can't close input stream: " + e.getMessage());
            }
        }

        return countryData;
    }

    /**
     * Uses the same read, parse and fallback path as getPlimusCountryData, but on the
     * plimus_states resource. The caller's plimusCountryCodes are passed to the parser. On any
     * failure it returns an empty outer list.
     */
    public ArrayList<ArrayList<StateData>> getPlimusStateData(String[] plimusCountryCodes)
    {
        ArrayList<ArrayList<StateData>> stateData = new ArrayList<ArrayList<StateData>>();

        InputStream is = mContext.getResources().openRawResource(R.raw.plimus_states);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try
        {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, n);
            }
            reader.close();
            String resultString = writer.toString();

            if (resultString != null)
            {
                // States are parsed by the two-argument overload of parsePlimusCountryJson; the
                // nested list shape comes from that overload.
                stateData = MarketResposneJSONparser.parsePlimusCountryJson(resultString, plimusCountryCodes);
            }
        }
        catch (Exception e)
        {
            AppLogger.printErrorLog(TAG, "Can't read plimus states json: " + e.getMessage());
        }
        finally
        {
            try
            {
                is.close();
                writer.close();
            }
            catch (Exception e)
            {
                AppLogger.printErrorLog(TAG, "Can't close input stream: " + e.getMessage());
            }
        }

        return stateData;
    }
}
