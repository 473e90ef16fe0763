package com.dorlebex.lib.store.server_connect.parsers;

import com.dorlebex.lib.server_connect.api.ResponseStatus;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.parsers.BaseResponseJSONParser;
import com.dorlebex.lib.store.data_infrastructure.AppItem;
import com.dorlebex.lib.store.data_infrastructure.AppItemCategory;
import com.dorlebex.lib.store.data_infrastructure.AppItemImage;
import com.dorlebex.lib.store.data_infrastructure.AppItemLanuage;
import com.dorlebex.lib.store.data_infrastructure.AppsCategoryItem;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.store.data_infrastructure.CountryData;
import com.dorlebex.lib.store.data_infrastructure.DataHolderSingletone;
import com.dorlebex.lib.store.data_infrastructure.LobbyItems;
import com.dorlebex.lib.store.data_infrastructure.PurchaseItem;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlanItem;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlansData;
import com.dorlebex.lib.store.data_infrastructure.ShoperCreditCardData;
import com.dorlebex.lib.store.data_infrastructure.StateData;
import com.dorlebex.lib.store.data_infrastructure.SubscriptionItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketResposneJSONparser extends BaseResponseJSONParser {
	private final static String TAG = "MarketResposneJSONparser";

	/**
	 * parse the JSON data for the market lobby items
	 * 
	 * @param responseData
	 *            - the JSON data
	 * @return WebServiceResult<LobbyItems> - the result object
	 */
	public static WebServiceResult<LobbyItems> parseMarketLobbyData(String responseData) {
		// The market parsers below share these return rules. Null input gives a result on which
		// nothing was set. An array with one element gives a result with only the status set. A
		// JSONException anywhere returns null instead of a result.
		WebServiceResult<LobbyItems> result = new WebServiceResult<LobbyItems>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				// Index 1 must be an object. Each of its four optional arrays is parsed into
				// items, cached in the data holder, and kept in the lobby as package names only.
				if (dataList.length() > 1) {

					JSONObject data = dataList.getJSONObject(1);

					LobbyItems lobbyItems;

					if (data != null) {
						lobbyItems = new LobbyItems();

						// parse the first array for the upper promoted apps
						if (data.has("top")) {

							JSONArray topArray = data.getJSONArray("top");

							// An absent or empty array leaves that lobby list unset rather than
							// setting an empty list.
							if (topArray != null && topArray.length() > 0) {
								// parse the items in JSONobject
								ArrayList<AppItem> appItems = parseAppItemsList(topArray);
								// add the items to the local data holder
								// singleton
								DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
								// add the items package names to the lobby items
								lobbyItems.setUpperPromotedApps(getListOfPackageNamesFromItemsList(appItems));

							}

						}

						// parse the second array for the new apps
						if (data.has("lastadded")) {
							// Items are cached in the holder as soon as their section is parsed.
							// If a later section throws, the earlier sections stay cached even
							// though the method returns null.
							JSONArray lastAddedArray = data.getJSONArray("lastadded");

							if (lastAddedArray != null && lastAddedArray.length() > 0) {
								// parse the items in JSONobject
								ArrayList<AppItem> appItems = parseAppItemsList(lastAddedArray);
								// add the items to the local data holder
								// singleton
								DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
								// add the items package names to the lobby items
								lobbyItems.setNewApps(getListOfPackageNamesFromItemsList(appItems));

							}

						}

						// parse the third array for the most downloaded apps
						if (data.has("mostdownloaded")) {
							JSONArray mostDownloadedArray = data.getJSONArray("mostdownloaded");

							if (mostDownloadedArray != null && mostDownloadedArray.length() > 0) {
								// parse the items in JSONobject
								ArrayList<AppItem> appItems = parseAppItemsList(mostDownloadedArray);
								// add the items to the local data holder
								// singleton
								DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
								// add the items package names to the lobby items
								lobbyItems.setMostDownloadedApps(getListOfPackageNamesFromItemsList(appItems));

							}

						}
						// parse the fourth array for the lower promotion apps
						if (data.has("bottom")) {
							JSONArray bottomPromotedArray = data.getJSONArray("bottom");

							if (bottomPromotedArray != null && bottomPromotedArray.length() > 0) {
								// parse the items in JSONobject
								ArrayList<AppItem> appItems = parseAppItemsList(bottomPromotedArray);
								// add the items to the local data holder
								// singleton
								DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
								// add the items package names to the lobby items
								lobbyItems.setBottomPromotedApps(getListOfPackageNamesFromItemsList(appItems));

							}

						}
					} else {
						lobbyItems = null;
					}

					result.setData(lobbyItems);

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET Lobby items : " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the JSON data for the market categories list
	 * 
	 * @param responseData
	 *            - the JSON data
	 * @return WebServiceResult<ArrayList<AppsCategoryItem>> - the result object
	 */
	public static WebServiceResult<ArrayList<AppsCategoryItem>> parseCategoriesData(String responseData) {
		// Every category must carry ItemID, CatName, CatDescription and CatIcon as strings; one
		// missing key makes the whole call return null. An empty array at index 1 gives an empty
		// list as data, not null.
		WebServiceResult<ArrayList<AppsCategoryItem>> result = new WebServiceResult<ArrayList<AppsCategoryItem>>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				if (dataList.length() > 1) {

					JSONArray categoriesArray = dataList.getJSONArray(1);

					if (categoriesArray != null) {
						ArrayList<AppsCategoryItem> categoriesList = new ArrayList<AppsCategoryItem>();

						for (int i = 0; i < categoriesArray.length(); i++) {
							JSONObject categoryObj = categoriesArray.getJSONObject(i);
							if (categoryObj != null) {
								AppsCategoryItem cateItem = new AppsCategoryItem();
								// set the category ID
								cateItem.setCategoryID(categoryObj.getString("ItemID"));
								// set the name of category
								cateItem.setCategoryName(categoryObj.getString("CatName"));
								// set the category Description
								cateItem.setCategoryDescription(categoryObj.getString("CatDescription"));
								// set the category Thumbnail
								cateItem.setThumbURL(categoryObj.getString("CatIcon"));
								// add the category item to the list
								categoriesList.add(cateItem);
							}
						}

						// add the categories list to the result object
						result.setData(categoriesList);

					}

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Categories data  " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the JSON data for the category Apps list
	 * 
	 * @param responseData
	 *            - the JSON data
	 * @return WebServiceResult<ArrayList<String>> - the result object
	 */
	public static WebServiceResult<ArrayList<String>> parseCategoryApps(String responseData) {
		WebServiceResult<ArrayList<String>> result = new WebServiceResult<ArrayList<String>>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);

				// isNull is checked first so a JSON null at index 1 is skipped. The getJSONArray
				// call in the condition throws when index 1 holds something other than an array,
				// which leads to the catch and a null return. An empty array leaves the data null.
				if (dataList.length() > 1 && !dataList.isNull(1) && dataList.getJSONArray(1) != null) {

					// parse the items array
					JSONArray appsArray = dataList.getJSONArray(1);

					// check for null or empty
					if (appsArray != null && appsArray.length() > 0) {
						// parse the items in JSONobject
						ArrayList<AppItem> appItems = parseAppItemsList(appsArray);
						// add the items to the local data holder singleton
						DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
						// add the items package names to the result data object
						result.setData(getListOfPackageNamesFromItemsList(appItems));

					}

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Category apps : " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the JSON data for the Apps search result
	 * 
	 * @param responseData
	 *            - the JSON data
	 * @return WebServiceResult<ArrayList<String>> - the result object
	 */
	public static WebServiceResult<ArrayList<String>> parseSearchAppsResult(String responseData) {
		WebServiceResult<ArrayList<String>> result = new WebServiceResult<ArrayList<String>>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				// Same rules as parseCategoryApps: a non-array at index 1 returns null, and an
				// empty array leaves the data null.
				if (dataList.length() > 1 && !dataList.isNull(1) && dataList.getJSONArray(1) != null) {

					JSONArray fileJsonArray = dataList.getJSONArray(1);
					// check for null or empty
					if (fileJsonArray != null && fileJsonArray.length() > 0) {
						// parse the items in JSONobject
						ArrayList<AppItem> appItems = parseAppItemsList(fileJsonArray);
						// set the items data to infra singleton
						DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
						// add the items package names to the result data object
						result.setData(getListOfPackageNamesFromItemsList(appItems));
					}

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Search Apps Result " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the JSON data for the Installed kid Apps list
	 * 
	 * @param responseData
	 *            - the JSON data
	 * @return WebServiceResult<ArrayList<String>> - the result object
	 */
	public static WebServiceResult<ArrayList<String>> parseMyApps(String responseData) {
		WebServiceResult<ArrayList<String>> result = new WebServiceResult<ArrayList<String>>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				// Same rules as parseCategoryApps: a non-array at index 1 returns null, and an
				// empty array leaves the data null.
				if (dataList.length() > 1 && !dataList.isNull(1) && dataList.getJSONArray(1) != null) {

					JSONArray fileJsonArray = dataList.getJSONArray(1);
					// check for null or empty
					if (fileJsonArray != null && fileJsonArray.length() > 0) {
						// parse the items in JSONobject
						ArrayList<AppItem> appItems = parseAppItemsList(fileJsonArray);
						// add the items to the local data holder singleton
						DataHolderSingletone.getHolder().setAppItemsToLocalFastAccessMaps(appItems);
						// add the items package names to the result data object
						result.setData(getListOfPackageNamesFromItemsList(appItems));
					}

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : My Apps  " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * Reads one app's full details from the object at index 1, caches the item in the data holder,
	 * and returns only its package ID as data. Every key read without a guard is required. If any
	 * of them is missing, or if AppCreateDate, Coins, DeveloperID or ItemID is not numeric, the
	 * call returns null.
	 */
	public static WebServiceResult<String> parseAppDetailsResult(String responseData) {
		WebServiceResult<String> result = new WebServiceResult<String>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				if (dataList.length() > 1) {

					JSONObject data = dataList.getJSONObject(1);

					if (data != null) {
						AppItem curItem = new AppItem();
						// set the app age
						curItem.setAppAge(data.getString("AppAge"));
						// set the app max Android Version required
						curItem.setAppAndroidVerMax(data.getString("AppAndroidVerMax"));
						// set the app min Android Version required
						curItem.setAppAndroidVerMin(data.getString("AppAndroidVerMin"));
						// set the app Create date to the item
						curItem.setAppCreateDate(data.getInt("AppCreateDate"));
						// set the app description
						curItem.setAppDescription(data.getString("AppDescription"));
						// set the file Size of app
						curItem.setAppFileSize(data.getString("AppFileSize"));
						// set the gender to the app
						curItem.setAppGender(data.getString("AppGender"));
						// set the app Image
						curItem.setAppImage(data.getString("AppImage"));
						// set the app language
						curItem.setAppLanguage(data.getString("AppLanguage"));
						// set the app Name
						curItem.setAppName(data.getString("AppName"));
						// set the app Package ID
						curItem.setAppPackageID(data.getString("AppPackageID"));
						// set the app Price
						curItem.setAppPrice(data.getString("AppPrice"));
						// set the app Privacy Policy
						curItem.setAppPrivacyPolicy(data.getString("AppPrivacyPolicy"));
						// set the app promo image
						curItem.setAppPromoImage(data.getString("AppPromoImage"));
						// set the app sort Rank
						curItem.setAppSortRank(data.getString("AppSortRank"));
						// set the app Status to item
						curItem.setAppStatus(data.getString("AppStatus"));
						// set the tags to app
						curItem.setAppTags(data.getString("AppTags"));
						// set the app thumb
						curItem.setAppThumb(StringUtils.fixUrlLink(data.getString("AppThumb")));
						// set the app URL
						curItem.setAppUrl(StringUtils.fixUrlLink(data.getString("AppUrl")));
						// set the App Version
						curItem.setAppVersionName(data.getString("AppVersion"));
						// set the developer Name
						if (data.has("DeveloperName") && !data.isNull("DeveloperName")) {
							curItem.setDeveloperName(data.getString("DeveloperName"));
						}

						if (data.has("AppVersionCode") && !data.isNull("AppVersionCode")) {
							// optInt falls back to 0 when the value is present but not numeric.
							curItem.setAppVersionCode(data.optInt("AppVersionCode", 0));
						}

						if (data.has("AppPurchaseStatus") && !data.isNull("AppPurchaseStatus")) {
							// Only the string "1" marks the app as purchased; any other value sets
							// it false, and a missing key leaves the default.
							if (data.getString("AppPurchaseStatus").equals("1")) {
								curItem.setAppPurchased(true);
							} else {
								curItem.setAppPurchased(false);
							}
						}

						// set the coins price
						curItem.setCoins(data.getInt("Coins"));
						// set the developer ID
						curItem.setDeveloperID(data.getInt("DeveloperID"));
						// set the download Counter
						curItem.setDownloadCounter(data.getString("DownloadCounter"));
						// set the ID of item
						curItem.setItemID(data.getInt("ItemID"));
						// set the app need a camera
						curItem.setNeedCamera(data.getString("NeedCamera"));

						// check if the array of categories exist and not null
						if (data.has("ItemCategories") && !data.isNull("ItemCategories")) {

							// Categories, images and languages are all optional. An absent or
							// empty array leaves that list unset on the item, but inside each
							// entry every key is required.
							JSONArray jsonArray = data.getJSONArray("ItemCategories");

							// check if the array not empty
							if (jsonArray != null && jsonArray.length() > 0) {

								ArrayList<AppItemCategory> appArrayList = new ArrayList<AppItemCategory>();

								// run for all items in json array
								for (int i = 0; i < jsonArray.length(); i++) {

									// extract the JSONObject
									JSONObject curJSONObject = jsonArray.getJSONObject(i);

									if (curJSONObject != null) {
										// create new category object
										AppItemCategory appItemCategory = new AppItemCategory();

										// get the item ID
										appItemCategory.setItemID(curJSONObject.getString("ItemID"));

										// get the item category name
										appItemCategory.setCatName(curJSONObject.getString("CatName"));

										// get the item category icon
										appItemCategory.setCatIcon(curJSONObject.getString("CatIcon"));

										// get the item category description
										appItemCategory.setCatDescription(curJSONObject.getString("CatDescription"));

										// add the object to the list
										appArrayList.add(appItemCategory);
									}

								}

								curItem.setAppItemCategories(appArrayList);

							}
						}
						// check if the array of Images exist and not null
						if (data.has("ItemImages") && !data.isNull("ItemImages")) {

							JSONArray jsonArray = data.getJSONArray("ItemImages");

							// check if the array not empty
							if (jsonArray != null && jsonArray.length() > 0) {

								ArrayList<AppItemImage> appItemImages = new ArrayList<AppItemImage>();

								// run for all items in json array
								for (int i = 0; i < jsonArray.length(); i++) {

									// extract the JSONObject
									JSONObject curJSONObject = jsonArray.getJSONObject(i);

									if (curJSONObject != null) {
										// create new image object
										AppItemImage appItemImage = new AppItemImage();

										// get the id of current object
										appItemImage.setItemID(curJSONObject.getString("AppItemID"));

										// get the string of image
										appItemImage.setBigImageUrl(StringUtils.fixUrlLink(curJSONObject
												.getString("BigImageUrl")));

										// get the image string
										appItemImage.setImageUrl(StringUtils.fixUrlLink(curJSONObject
												.getString("ImageUrl")));

										// get the item ID
										appItemImage.setItemID(curJSONObject.getString("ItemID"));

										// get the sort rank of the image
										appItemImage.setSortRank(curJSONObject.getString("SortRank"));

										// add the object to the list
										appItemImages.add(appItemImage);

									}

								}

								curItem.setAppItemImages(appItemImages);

							}
						}
						// check if the array of languages exist and not null
						if (data.has("ItemLanguages") && !data.isNull("ItemLanguages")) {

							JSONArray jsonArray = data.getJSONArray("ItemLanguages");

							// check if the array not empty
							if (jsonArray != null && jsonArray.length() > 0) {

								ArrayList<AppItemLanuage> appArrayList = new ArrayList<AppItemLanuage>();

								// run for all items in json array
								for (int i = 0; i < jsonArray.length(); i++) {

									// extract the JSONObject
									JSONObject curJSONObject = jsonArray.getJSONObject(i);

									if (curJSONObject != null) {
										// create new language object
										AppItemLanuage appItemLanuage = new AppItemLanuage();

										// get the name of language
										appItemLanuage.setShortName(curJSONObject.getString("ShortName"));

										// get the language display Name
										appItemLanuage.setDisplayName(StringUtils.fixUrlLink(curJSONObject
												.getString("DisplayName")));

										// add the object to the list
										appArrayList.add(appItemLanuage);
									}

								}

								curItem.setAppItemLanuages(appArrayList);

							}
						}
						// The inner status is computed only after every field is set, so
						// checkAppStatus receives the complete item.
						curItem.setInnerAppStaus(DeviceAppManager.checkAppStatus(curItem));
						// set the item data to application infra data
						DataHolderSingletone.getHolder().setAppItemToLocalFastAccessMaps(curItem);
						// set the package ID as the result data
						result.setData(curItem.getAppPackageID());

					}

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : App Details : " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the balance of the kid request data
	 * 
	 * @param responseData
	 * @return the parsed result
	 */
	public static WebServiceResult<BalanceItem> parseKidBalance(String responseData) {
		WebServiceResult<BalanceItem> result = new WebServiceResult<BalanceItem>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));
			// Unlike the other parsers, data is always set here. When index 1 is missing, null or
			// not an object, the result carries an empty BalanceItem rather than null data.
			BalanceItem bi = new BalanceItem();

			try {
				JSONArray dataList = new JSONArray(responseData);
				// fetch the balance JSON object
				if (dataList.length() > 1 && !dataList.isNull(1) && dataList.optJSONObject(1) != null) {
					JSONObject balanceObject = dataList.getJSONObject(1);

					if (balanceObject != null) {
						// fetch the Kid ID text
						bi.setKidID(balanceObject.getString("KidID"));
						// fetch the balance
						bi.setKidBalance(balanceObject.getString("KidBalance"));
					}
				}

				result.setData(bi);

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Kid Balance " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the purchase App data
	 * 
	 * @param responseData
	 */
	public static WebServiceResult<PurchaseItem> parsePurchaseAppResposne(String responseData) {
		WebServiceResult<PurchaseItem> result = new WebServiceResult<PurchaseItem>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				if (dataList.length() > 1) {

					JSONObject purchaseItemObject = dataList.getJSONObject(1);

					if (purchaseItemObject != null) {
						// All nine keys are required; any missing one makes the whole call return
						// null.
						PurchaseItem pi = new PurchaseItem();
						// fetch the app coin price
						pi.setCoinPrice(purchaseItemObject.getString("CoinPrice"));
						// fetch the date of purchase
						pi.setDatePurchased(purchaseItemObject.getString("Date"));
						// fetch the downloads count of app
						pi.setDownLoadCount(purchaseItemObject.getString("DownLoadCount"));
						// fetch the Kid ID string
						pi.setKidID(purchaseItemObject.getString("KidID"));
						// fetch the transaction ID of purchase
						pi.setKidTransactionID(purchaseItemObject.getString("KidTransactionID"));
						// fetch the new balance of user
						pi.setNewUserBalance(purchaseItemObject.getString("NewBalance"));
						// fetch the price of item
						pi.setPrice(purchaseItemObject.getString("Price"));
						// fetch the purchased item id
						pi.setPurchasedItemID(purchaseItemObject.getString("PurchasedItemID"));
						// fetch the purchased item type
						pi.setPurchasedItemType(purchaseItemObject.getString("PurchasedItemType"));

						result.setData(pi);

					}
				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Purchase App Item  " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the purchased Items responses such as purchase plans items list, credit card data and user status
	 * 
	 * @param responseData
	 */
	public static WebServiceResult<PurchasePlansData> parsePurchasePlansResponse(String responseData) {
		WebServiceResult<PurchasePlansData> result = new WebServiceResult<PurchasePlansData>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				if (dataList.length() > 1) {

					// The response has up to four slots: index 1 is the plan array, index 2 an
					// object with "UserPermit", and index 3 an array of a shopper-flag object
					// followed by a card object. Slots 2 and 3 are optional because isNull also
					// returns true for an index past the end.
					PurchasePlansData purchaseData = new PurchasePlansData();
					ArrayList<PurchasePlanItem> purchaseItems = new ArrayList<PurchasePlanItem>();

					// parse the first JSONArray
					JSONArray purchaseDataList = dataList.getJSONArray(1);

					if (!dataList.isNull(1) && purchaseDataList != null && purchaseDataList.length() > 0) {
						for (int i = 0; i < purchaseDataList.length(); i++) {

							JSONObject itemObject = purchaseDataList.getJSONObject(i);

							if (itemObject != null) {
								PurchasePlanItem item = new PurchasePlanItem();
								// fetch the plan ID
								item.setCoinPlanID(itemObject.getString("CoinPlanID"));
								// fetch the coins amount
								item.setCoinsAmount(itemObject.getString("CoinsAmount"));
								// fetch the price for this plan
								try {									
									// Price is parsed in its own try block, so a missing or
									// non-numeric price only logs and leaves the plan's default
									// price. The plan is still added to the list.
									item.setPrice((float) itemObject.getDouble("Price"));
								} catch (Exception e) {
									AppLogger.printErrorLog("MarketResposneJSONparser", "Error when trying to parse price: " + e.getMessage());
								}
								// fetch the logical value of this plan
								item.setValue(itemObject.getString("value"));
								// fetch the plan image URL
								item.setImageURL(itemObject.getString("ImageUrl"));

								// add the current item to the array list
								purchaseItems.add(item);
							}

						}
						// add the list to the purchase plans data
						purchaseData.setSubscriptionsList(purchaseItems);

					}
					// parse the second JSONObject to extract the user permission status
					if (!dataList.isNull(2)) {

						JSONObject userPermitObject = dataList.getJSONObject(2);

						if (userPermitObject != null && userPermitObject != null && userPermitObject.has("UserPermit")) {
							String isUserPermited = userPermitObject.getString("UserPermit");
							// Only "1" grants permission and any other value sets it false. A
							// missing key leaves the default untouched.
							if (isUserPermited != null && isUserPermited.equals("1")) {
								purchaseData.setUserPermit(true);
							} else {
								purchaseData.setUserPermit(false);
							}
						}
					}

					// parse the third JSONObject to extract the user Have a shoper and credit card stored details
					if (!dataList.isNull(3)) {
						JSONArray thirdObjectArray = dataList.getJSONArray(3);
						if (thirdObjectArray != null) {

							// get the first object to check if has shoper
							if (!thirdObjectArray.isNull(0)) {
								JSONObject isShoperObject = thirdObjectArray.getJSONObject(0);

								if (isShoperObject != null && isShoperObject.has("isshopper")) {
									// getBoolean accepts a JSON boolean or the strings "true" and
									// "false" in any case. Any other value throws, and the whole
									// call returns null.
									purchaseData.setHasShoper(isShoperObject.getBoolean("isshopper"));
								}
							}

							// get the second object to fetch the Credit Data (if exist)
							if (!thirdObjectArray.isNull(1)) {

								// The card object is optional, but when it is present all five
								// keys are required.
								JSONObject creditCardObject = thirdObjectArray.getJSONObject(1);

								if (creditCardObject != null) {

									ShoperCreditCardData creditCardData = new ShoperCreditCardData();
									// get the card Type name
									creditCardData.setCardTypeName(creditCardObject.getString("CardType"));
									// get the last four digits of card
									creditCardData.setCardLastFourDigits(creditCardObject.getString("CardLastFourDigits"));
									// get the first name of shopper
									creditCardData.setFirstName(creditCardObject.getString("FirstName"));
									// get the last name of shopper
									creditCardData.setLastName(creditCardObject.getString("LastName"));
									// get the shoper ID code
									creditCardData.setShoperID(creditCardObject.getString("ShopperID"));

									// set the card data to the result object
									purchaseData.setCreditCardData(creditCardData);

								}

							}

						}
					}

					result.setData(purchaseData);

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Purchase Plans Items and shoper data : "
						+ e.getMessage());
				return null;

			}
		}
		return result;
	}
	
	/**
	 * parse the Dorlebex offers data list
	 * 
	 * @param responseData
	 */
	public static WebServiceResult<PurchasePlansData> parseGetDorlebexOffersResponse(String responseData) {
		// Same layout and rules as parsePurchasePlansResponse, except that each offer reads
		// CurrencyCode and Description instead of value.
		WebServiceResult<PurchasePlansData> result = new WebServiceResult<PurchasePlansData>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				if (dataList.length() > 1) {

					PurchasePlansData purchaseData = new PurchasePlansData();
					ArrayList<PurchasePlanItem> purchaseItems = new ArrayList<PurchasePlanItem>();

					// parse the first JSONArray
					JSONArray purchaseDataList = dataList.getJSONArray(1);

					if (!dataList.isNull(1) && purchaseDataList != null && purchaseDataList.length() > 0) {
						for (int i = 0; i < purchaseDataList.length(); i++) {

							JSONObject itemObject = purchaseDataList.getJSONObject(i);

							if (itemObject != null) {
								PurchasePlanItem item = new PurchasePlanItem();
								// fetch the plan ID
								item.setCoinPlanID(itemObject.getString("CoinPlanID"));
								// fetch the coins amount
								item.setCoinsAmount(itemObject.getString("CoinsAmount"));
								// fetch the price for this plan
								try {									
									// A bad price only logs and leaves the default; the offer is
									// still added.
									item.setPrice((float) itemObject.getDouble("Price"));
								} catch (Exception e) {
									AppLogger.printErrorLog("MarketResposneJSONparser", "Error when trying to parse price: " + e.getMessage());
								}
								// fetch the currency code
								item.setCurrency(itemObject.getString("CurrencyCode"));
								// fetch the desription text
								item.setOfferDescription(itemObject.getString("Description"));
								// fetch the plan image URL
								item.setImageURL(itemObject.getString("ImageUrl"));

								// add the current item to the array list
								purchaseItems.add(item);
							}

						}
						// add the list to the purchase plans data
						purchaseData.setSubscriptionsList(purchaseItems);

					}
					// parse the second JSONObject to extract the user permission status
					if (!dataList.isNull(2)) {

						JSONObject userPermitObject = dataList.getJSONObject(2);

						if (userPermitObject != null && userPermitObject != null && userPermitObject.has("UserPermit")) {
							String isUserPermited = userPermitObject.getString("UserPermit");
							if (isUserPermited != null && isUserPermited.equals("1")) {
								purchaseData.setUserPermit(true);
							} else {
								purchaseData.setUserPermit(false);
							}
						}
					}

					// parse the third JSONObject to extract the user Have a shoper and credit card stored details
					if (!dataList.isNull(3)) {
						JSONArray thirdObjectArray = dataList.getJSONArray(3);
						if (thirdObjectArray != null) {

							// get the first object to check if has shoper
							if (!thirdObjectArray.isNull(0)) {
								JSONObject isShoperObject = thirdObjectArray.getJSONObject(0);

								if (isShoperObject != null && isShoperObject.has("isshopper")) {
									purchaseData.setHasShoper(isShoperObject.getBoolean("isshopper"));
								}
							}

							// get the second object to fetch the Credit Data (if exist)
							if (!thirdObjectArray.isNull(1)) {

								JSONObject creditCardObject = thirdObjectArray.getJSONObject(1);

								if (creditCardObject != null) {

									ShoperCreditCardData creditCardData = new ShoperCreditCardData();
									// get the card Type name
									creditCardData.setCardTypeName(creditCardObject.getString("CardType"));
									// get the last four digits of card
									creditCardData.setCardLastFourDigits(creditCardObject.getString("CardLastFourDigits"));
									// get the first name of shopper
									creditCardData.setFirstName(creditCardObject.getString("FirstName"));
									// get the last name of shopper
									creditCardData.setLastName(creditCardObject.getString("LastName"));
									// get the shoper ID code
									creditCardData.setShoperID(creditCardObject.getString("ShopperID"));

									// set the card data to the result object
									purchaseData.setCreditCardData(creditCardData);

								}

							}

						}
					}

					result.setData(purchaseData);

				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing Dorlebex offers : "+ e.getMessage());
				return null;

			}
		}
		return result;
	}

	/**
	 * parse the subscription response such as new kid balance and the ShoperId
	 * 
	 * @param responseData
	 */
	public static WebServiceResult<SubscriptionItem> parseSubscriptionResponse(String responseData) {
		WebServiceResult<SubscriptionItem> result = new WebServiceResult<SubscriptionItem>();
		if (responseData != null) {
			// parse the status first
			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				// Both NewBalance and ShopperID are required; either one missing makes the call
				// return null.
				if (dataList.length() > 1 && !dataList.isNull(1)) {

					JSONObject subscpResponseObject = dataList.getJSONObject(1);

					if (subscpResponseObject != null) {
						SubscriptionItem item = new SubscriptionItem();
						item.setNewKidBalance(subscpResponseObject.getString("NewBalance"));
						item.setmShoperID(subscpResponseObject.getString("ShopperID"));
						result.setData(item);
					}
				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : Subscription resposne " + e.getMessage());
				return null;

			}
		}
		return result;
	}

	public static WebServiceResult<Boolean> parseAppDLresposne(String responseData) {
		WebServiceResult<Boolean> result = new WebServiceResult<Boolean>();
		if (responseData != null) {
			// parse the status first
			ResponseStatus status = parseResposneStatus(responseData);
			// The data is only the status success flag; the body after the status is never parsed.
			result.setResponseStatus(status);
			// parse the data
			result.setData(status.getIsSuccssesfull());
		}
		return result;
	}

	public static WebServiceResult<Boolean> parseCreateShoperResposne(String responseData) {
		WebServiceResult<Boolean> result = new WebServiceResult<Boolean>();
		if (responseData != null) {

			// parse the status first
			ResponseStatus status = parseResposneStatus(responseData);
			// extract the error code from the message of the request, if exist
			status.setErrorCode(parseCreateShoperErrorMessage(responseData));
			// The error code set just above is the description text from
			// parseCreateShoperErrorMessage, or "-1" when the response has none.
			result.setResponseStatus(status);

			// set the success flag as the data if a status exists
			if (status != null) {			
			// The data mirrors the success flag of the status; no payload is read.
			result.setData(status.getIsSuccssesfull());
			}
		}
		return result;
	}

	public static WebServiceResult<Boolean> parseIsShoperResposne(String responseData) {
		WebServiceResult<Boolean> result = new WebServiceResult<Boolean>();
		if (responseData != null) {
			// parse the status first

			result.setResponseStatus(parseResposneStatus(responseData));

			try {
				JSONArray dataList = new JSONArray(responseData);
				if (dataList.length() > 1 && !dataList.isNull(1) && dataList.optJSONObject(1) != null) {
					JSONObject isShoperObject = dataList.getJSONObject(1);
					if (isShoperObject != null && isShoperObject.has("IsShopper") && !isShoperObject.isNull("IsShopper")) {						
						// "1" gives true and any other value gives false. An absent or null key
						// leaves the data null.
						String isShoper = isShoperObject.getString("IsShopper");						
						if (isShoper != null) {
							if (isShoper.equals("1")) {
								result.setData(true);
							} else {
								result.setData(false);
							}

						}
					}
				}

			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing MARKET : parseIsShoperResposne resposne " + e.getMessage());
				return null;

			}
		}

		return result;
	}

	/* ============ MARKET PRIVATE HELPER FUNCTIONS ================= */

	/**
	 * Parse the list of AppItem Objects and those in local holders
	 * 
	 * @param appsArray
	 *            - the JSONArray of items
	 * @return - the list of app items parsed.
	 */
	private static ArrayList<AppItem> parseAppItemsList(JSONArray appsArray) {

		// Entries that are null or not objects are skipped. A missing or mistyped ItemID,
		// AppPackageID, AppName, Coins or AppThumb stops the whole list and returns null, not a
		// partial list. Callers pass that null on to the data holder and to
		// getListOfPackageNamesFromItemsList.
		ArrayList<AppItem> appItemsList = new ArrayList<AppItem>();

		try {

			// loop over all items in JSONArray
			for (int i = 0; i < appsArray.length(); i++) {

				// extract the JSONObject
				// check if not null or empty
				if (!appsArray.isNull(i) && appsArray.optJSONObject(i) != null) {

					// The optional fields below are set only when present and non-null; otherwise
					// the item keeps its defaults.
					JSONObject curItemData = appsArray.getJSONObject(i);

					// create the new item to parse to
					AppItem curItem = new AppItem();
					// set the ItemID
					curItem.setItemID(curItemData.getInt("ItemID"));
					// set the App Package ID
					curItem.setAppPackageID(curItemData.getString("AppPackageID"));
					// set the app name
					curItem.setAppName(curItemData.getString("AppName"));
					// set the coins price
					curItem.setCoins(curItemData.getInt("Coins"));
					// set the app thumbnail
					curItem.setAppThumb(StringUtils.fixUrlLink(curItemData.getString("AppThumb")));

					// check if not empty or null
					if (curItemData.has("DeveloperName") && !curItemData.isNull("DeveloperName")) {
						curItem.setDeveloperName(curItemData.getString("DeveloperName"));
					}
					// set the version name for the app
					if (curItemData.has("AppVersion") && !curItemData.isNull("AppVersion")) {
						curItem.setAppVersionName(curItemData.getString("AppVersion"));
					}
					// set the version code for the app
					if (curItemData.has("AppVersionCode") && !curItemData.isNull("AppVersionCode")) {
						// optInt falls back to 0 when the value is present but not numeric, so a
						// malformed version code does not stop the list.
						curItem.setAppVersionCode(curItemData.optInt("AppVersionCode", 0));
					}
					// set the purchase status for the current app
					if (curItemData.has("AppPurchaseStatus") && !curItemData.isNull("AppPurchaseStatus")) {
						// Only the string "1" marks the app as purchased; any other value sets it
						// false.
						if (curItemData.getString("AppPurchaseStatus").equals("1")) {
							curItem.setAppPurchased(true);
						} else {
							curItem.setAppPurchased(false);
						}
					}

					// if the app has promotional image (top and bottom places)
					if (curItemData.has("AppPromoImage") && !curItemData.isNull("AppPromoImage")) {
						curItem.setAppPromoImage(StringUtils.fixUrlLink(curItemData.getString("AppPromoImage")));
					}
					// set the inner status from user installed apps manager
					curItem.setInnerAppStaus(DeviceAppManager.checkAppStatus(curItem));
					// add the current item to the Arraylist param
					appItemsList.add(curItem);

				}

			}

			return appItemsList;

		} catch (JSONException e) {
			AppLogger.printErrorLog("Error Parsing MARKET : HELPER ->  Items list : " + e.getMessage());
			return null;

		}

	}

	/**
	 * Returns null for a null list, which is what parseAppItemsList gives on error. Otherwise it
	 * returns the package IDs in item order, with duplicates kept. Lobby and list results carry
	 * only these IDs; the full items are stored in the data holder.
	 */
	private static ArrayList<String> getListOfPackageNamesFromItemsList(ArrayList<AppItem> appsList) {

		ArrayList<String> packageNamesList = null;

		if (appsList != null) {

			packageNamesList = new ArrayList<String>();

			for (AppItem curItem : appsList) {
				packageNamesList.add(curItem.getAppPackageID());
			}

		}

		return packageNamesList;
	}

	/**
	 * Builds one state list per entry of countryIDs, in the same order. Each list starts with a
	 * placeholder whose state ID is "-1" and whose country ID and name are empty, and matching
	 * states follow in response order. Example: IDs {"US","CA"} and a response with two US states
	 * and one CA state give [[placeholder, US1, US2], [placeholder, CA1]]. countryIDs must not be
	 * null, since its length is read before anything else.
	 */
	public static ArrayList<ArrayList<StateData>> parsePlimusCountryJson(String responseData, String[] countryIDs) {
		ArrayList<ArrayList<StateData>> stateDataLists = new ArrayList<ArrayList<StateData>>();
		for (int i = 0; i < countryIDs.length; i++) {
			ArrayList<StateData> singleCountryStates = new ArrayList<StateData>();
			StateData dummyState = new StateData();
			dummyState.setCountryID("");
			dummyState.setStateID("-1");
			dummyState.setStateName("");
			singleCountryStates.add(dummyState);
			stateDataLists.add(singleCountryStates);
		}

		if (responseData != null) {
			try {

				JSONArray dataList = new JSONArray(responseData);

				// Unlike the market parsers, entries are read from index 0 and every entry must be
				// an object.
				if (dataList.length() > 0) {
					for (int i = 0; i < dataList.length(); i++) {

						JSONObject Data = dataList.getJSONObject(i);

						if (Data != null) {

							StateData curItem = new StateData();
							curItem.setCountryID(Data.getString("CountryID"));
							curItem.setStateID(Data.getString("StateID"));
							curItem.setStateName(Data.getString("StateName"));
							for (int j = 0; j < countryIDs.length; j++) {
								// A state is added to every list whose country ID matches, so a
								// country ID repeated in countryIDs gets the state in each of its
								// lists.
								if (curItem.getCountryID().equals(countryIDs[j])) {
									stateDataLists.get(j).add(curItem);
								}
							}
						}
					}

				}

			} catch (Exception e) {
				// Any failure keeps the states added so far and still returns the lists, so a bad
				// entry cuts the result short rather than emptying it.
				AppLogger.printErrorLog(TAG, "Error parsing plimus country json: " + e.getMessage());
			}
		}

		return stateDataLists;
	}

	public static ArrayList<CountryData> parsePlimusCountryJson(String responseData) {
		ArrayList<CountryData> countries = new ArrayList<CountryData>();

		if (responseData != null) {
			try {

				JSONArray dataList = new JSONArray(responseData);

				// A response holding a single country yields a one-entry list. On any error
				// below, the countries parsed before the failing entry are returned.
				if (dataList.length() > 0) {
					for (int i = 0; i < dataList.length(); i++) {

						JSONObject Data = dataList.getJSONObject(i);

						if (Data != null) {

							CountryData curItem = new CountryData();
							curItem.setCountryID(Data.getString("CountryID"));
							curItem.setCountryName(Data.getString("CountryName"));
							countries.add(curItem);
						}
					}

				}

			} catch (Exception e) {
				AppLogger.printErrorLog(TAG, "Error parsing plimus country json: " + e.getMessage());
			}
		}

		return countries;
	}

	/**
	 * parse the error message of create shoper response
	 * 
	 * @param responseData
	 *            - JSON resposne string
	 * @return - the error code
	 */
	private static String parseCreateShoperErrorMessage(String responseData) {

		// "-1" is returned whenever no description is found, including for null input and for any
		// parse error.
		String result = String.valueOf(-1);

		if (responseData != null) {

			// Only the last entry of the "message" array inside the object at index 1 is used, and
			// its "description" text becomes the result. Example: a message array of three entries
			// yields the third entry's description.
			try {

				// get the JSON array
				JSONArray dataList = new JSONArray(responseData);

				// parse the second JSON array
				if (dataList.length() > 1) {

					// get the JSON object of the second array
					JSONObject errorDataObj = dataList.getJSONObject(1);

						// check if the message data is null or empty
						if (errorDataObj.has("message") && !errorDataObj.isNull("message")) {
							// get the JSON array of it
							JSONArray errorDataArray = errorDataObj.getJSONArray("message");
							// check if null or empty
							if (errorDataArray.length() > 0) {
								// fetch the recent object in this array
								JSONObject errorObject = errorDataArray.getJSONObject(errorDataArray.length() - 1);
								// check if not empty
								if (errorObject != null && errorObject.has("description")
										&& !errorObject.isNull("description")) {

									// fetch the message text
									result = errorObject.getString("description");
								}

							}

						}

				}

			} catch (Exception e) {
				// Errors are swallowed so the caller always gets a string. The "-1" default stays
				// because the result is assigned only after every step has succeeded.
				AppLogger.printErrorLog("MarketResposneJSONparser", "Error parsing CreateShoperErrorMessage: " + e.getMessage());
			}
		}

		return result;

	}
}
