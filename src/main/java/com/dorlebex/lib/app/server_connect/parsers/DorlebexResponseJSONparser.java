/*
 * Static parsers turn the server's JSON reply strings into WebServiceResult objects that hold the
 * app's model types. Nearly every reply is read twice. First,
 * BaseResponseJSONParser.parseResposneStatus takes the status from the whole string. Then the
 * string is parsed again as a top-level JSON array whose payload sits at index 1; account data
 * also uses index 2. Most parsers fill data only when the error code matches a success code. Each
 * content item in pages, feeds and promoted lists goes through parseSingleContentItem, which may
 * write promoted items to the database and drop installed or incomplete items. JSON errors are
 * mostly caught inside each parser and logged, which leaves data unset, null or partly filled.
 */
package com.dorlebex.lib.app.server_connect.parsers;

import android.content.Context;

import com.dorlebex.lib.app.data_infrastructure.AccountData;
import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.data_infrastructure.ItemCategory;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.KidPromotedAppsObject;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.app.data_infrastructure.LikesStatus;
import com.dorlebex.lib.app.data_infrastructure.OTAInfo;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.PremiumPurchasePlan;
import com.dorlebex.lib.app.data_infrastructure.ProSubscriptionResponse;
import com.dorlebex.lib.app.data_infrastructure.PromotedContentData;
import com.dorlebex.lib.app.data_infrastructure.PromotedData;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.app.data_infrastructure.TimerData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.server_connect.api.ResponseStatus;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.parsers.BaseResponseJSONParser;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains static methods parse the server response
 */
public class DorlebexResponseJSONparser extends BaseResponseJSONParser {
	
	/**
	 * Log tag passed to AppLogger by the parsers that use the two-argument error log call.
	 */
	private static final String TAG = DorlebexResponseJSONparser.class.getSimpleName();

	/**
	 * Integer form of a true server flag. parseCreateAccount compares isProUser against it, so
	 * only the exact value 1 counts as pro.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	/**
	 * parse the general success response.
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Boolean> object containing if the function successed
	 */
	public static WebServiceResult<Boolean> parseGeneralSuccesResponce(String resultString) {

		// Stays null when resultString is null, so callers must handle a null result as well as
		// one holding false.
		WebServiceResult<Boolean> webServiceResult = null;

		if (resultString != null) {
			webServiceResult = new WebServiceResult<Boolean>();
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);
			// Data is true only when the status code text equals the text of
			// ErrorCodesUtils.SUCCESS. Any other code gives false. Nothing after the status is
			// read.
			if (webServiceResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				webServiceResult.setData(true);
			} else {
				webServiceResult.setData(false);
			}
		}

		return webServiceResult;

	}
	
	/**
	 * parse the server response and return the filtered item IDs.
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<ArrayList<String>> object containing the filtered item IDs
	 */
	public static WebServiceResult<ArrayList<String>> parseFilterRecentItems(String resultString) {

		// A null input gives a null result. Otherwise the result carries the parsed status, and
		// data is filled only on success.
		WebServiceResult<ArrayList<String>> webServiceResult = null;

		if (resultString != null) {
			webServiceResult = new WebServiceResult<ArrayList<String>>();
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);
			
			if (webServiceResult.getResponseStatus().getErrorCode() != null && webServiceResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				
				try {
					// The status parser has only read the status, so the payload is parsed again
					// here from the same string as a top-level array.
					JSONArray mainJsinArr = new JSONArray(resultString);
					
					ArrayList<String> filteredItemIDs = null;
					
					// Needs a second element. A one-element array, or a JSON null at index 1,
					// leaves data null while the status still reports success.
					if (mainJsinArr.length() > 1 && !mainJsinArr.isNull(1)) {
						// optJSONObject returns null when index 1 is not an object, for example an
						// array, which also ends with null data.
						JSONObject filterredItemJsonObj = mainJsinArr.optJSONObject(1);
						
						if (filterredItemJsonObj != null) {
							// getJSONArray throws when the object has no data array. The catch
							// below then logs, and setData is never reached, so data stays unset.
							JSONArray filteredItemsArr = filterredItemJsonObj.getJSONArray("data");
							filteredItemIDs = new ArrayList<String>();

							if (filteredItemsArr != null) {
								for (int i = 0; i < filteredItemsArr.length(); i++) {
									// Android's org.json getString turns numbers into text, so an
									// ID stored as 42 arrives as "42".
									filteredItemIDs.add(filteredItemsArr.getString(i));
								}
							}
						}
					}
					
					// Data is the ID list. It is empty when the data array is empty, and null when
					// index 1 was missing or not an object.
					webServiceResult.setData(filteredItemIDs);

				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error when trying to parse content items: " + e.getMessage());
				}
			}
		}

		return webServiceResult;

	}	
	
	/**
	 * parse the server response and return if the request succesed.
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Boolean> object containing if the function successed
	 */
	public static WebServiceResult<Boolean> parseGetIsEmailAvailableData(String resultString) {

		WebServiceResult<Boolean> webServiceResult = null;

		if (resultString != null) {
			webServiceResult = new WebServiceResult<Boolean>();
			
			// The flag only mirrors the status. Any non-success code yields false, and the reply
			// beyond the status is not read.
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);
			
			if (webServiceResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				webServiceResult.setData(true);
			} else {
				webServiceResult.setData(false);
			}
		}

		return webServiceResult;

	}

	/**
	 * parse the server response and return if the request succesed.
	 * in case of an error query for details.
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Boolean> object containing if the function successed
	 */
	public static WebServiceResult<Boolean> parseGetRecoverUserPasswordData(String resultString) {
		
		WebServiceResult<Boolean> webServiceResult = null;

		if (resultString != null) {
			// The catch guards the status calls below. If the status or its error code is null,
			// the resulting NullPointerException is logged, and the result comes back with its
			// status set but no data.
			try {
				webServiceResult = new WebServiceResult<Boolean>();
				ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
				webServiceResult.setResponseStatus(respStatus);

				if (webServiceResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
					webServiceResult.setData(true);
				} else {
					webServiceResult.setData(false);
				}

			} catch (Exception e) {
				AppLogger.printErrorLog(TAG, "Error when trying to parse recover user password: " + e.getMessage());
			}
		}
		
		return webServiceResult;
	}
	
	/**
	 * create a new user account.
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return webServiceResult object containing a RegistrationData  object
	 */
	public static WebServiceResult<RegistrationData> parseCreateAccount(String resultString) {

		// Null for null input. For any other input a result is always returned with its status
		// set.
		WebServiceResult<RegistrationData> webServiceResult = null;

		if (resultString != null) {
			webServiceResult = new WebServiceResult<RegistrationData>();

			ResponseStatus gpStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(gpStatus);
			// Cleared explicitly so that every path that doesn't reach the setData below leaves
			// null data.
			webServiceResult.setData(null);

			// Success here is tested against the literal code 1000 rather than
			// ErrorCodesUtils.SUCCESS, and each link of the chain is null-checked first.
			if (webServiceResult.getResponseStatus() != null
					&& webServiceResult.getResponseStatus().getErrorCode() != null
					&& webServiceResult.getResponseStatus().getErrorCode()
							.equals(String.valueOf(1000))) {

				try {
					JSONArray resultJason = new JSONArray(resultString);
					// getJSONObject throws if index 1 is missing or not an object. The catch logs
					// it and data stays null.
					JSONObject userIDJSON = resultJason.getJSONObject(1);

					if (userIDJSON != null) {
						// optString gives an empty string when userId is absent, so a reply
						// without an ID still yields a RegistrationData, with an empty user ID.
						String parentID = userIDJSON.optString("userId");
						boolean isProUser = false;

						// Only the exact value 1 marks a pro user. Absent gives the default 0, and
						// a value such as 2 is also treated as not pro.
						if (userIDJSON.optInt("isProUser", 0) == TRUE) {
							isProUser = true;
						}

						RegistrationData regData = new RegistrationData();
						regData.setIsProUser(isProUser);
						regData.setUserID(parentID);

						webServiceResult.setData(regData);
					}

				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error when trying to parse userID: " + e.getMessage());
				}
			}
		}

		return webServiceResult;
	}

	/**
	 * validate user credentials
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<AccountData> containing an AccountData object
	 */
	public static WebServiceResult<AccountData> parseValidateUser(String resultString) {

		// Never null here, unlike parseCreateAccount. A null input returns an empty result with no
		// status and no data.
		WebServiceResult<AccountData> gpAccountData = new WebServiceResult<AccountData>();

		if (resultString != null) {
			ResponseStatus gpStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			gpAccountData.setResponseStatus(gpStatus);

			// Also tests the literal code 1000. A null code or any other code leaves data unset.
			if (gpAccountData.getResponseStatus().getErrorCode() != null
					&& gpAccountData.getResponseStatus().getErrorCode()
							.equals(String.valueOf(1000))) {

				// Created before parsing and stored after the catch. A reply that fails midway
				// therefore still yields an AccountData holding whatever was set before the
				// failure, for example parent data without a kid list.
				AccountData accountData = new AccountData();

				try {
					JSONArray resultJsonArr = new JSONArray(resultString);
					// Index 1 holds the parent account object and index 2 holds the array of kids.
					JSONObject mainJason = resultJsonArr.getJSONObject(1);

					if (mainJason != null) {

						//store or clear the hide recommendation panel flag
						if(mainJason.optInt("IsHideRecomPanel", 0) == 1) {
							SharedPreferencesUtils.saveSharedPreferencesData(LibApplication.getApplicationInstance(), "IsHideRecomPanel", "IsHideRecomPanel");
						} else {
							SharedPreferencesUtils.removeSharedPreferencesData(LibApplication.getApplicationInstance(), "IsHideRecomPanel");
						}
						
						ParentData parentData = new ParentData();
						
						// isCanShowPromoted, userId and userLanguage are read with get methods. A
						// missing one throws, which skips the rest of the parent fields and the
						// entire kid list.
						parentData.setIsCanShowPromoted(mainJason.getInt("isCanShowPromoted") == 1 ? true : false);
						parentData.setIsProUser(mainJason.optInt("isProUser", 0) == 1 ? true : false);
						parentData.setParentID(mainJason.getString("userId"));
						parentData.setLanguage(mainJason.getString("userLanguage"));

						// Optional fields are read only when present and not JSON null, because
						// getInt on a JSON null throws.
						if (mainJason.has("registrationStatus") && mainJason.isNull("registrationStatus") == false) {
							parentData.setRegistrationStatus(ParentData.REGISTRATION_STATUS.convertValueToObject(mainJason.getInt("registrationStatus")));
						}
						
						if (mainJason.has("isLanuchOnStartup") && mainJason.isNull("isLanuchOnStartup") == false) {
							// The isLanuchOnStartup value is stored through
							// setIsSwapKidsRequirePassword. 1 gives true and any other integer
							// gives false.
							parentData.setIsSwapKidsRequirePassword((mainJason.getInt("isLanuchOnStartup") == 1 ? true : false));
						}
						
						if (mainJason.has("userStatus") && mainJason.isNull("userStatus") == false) {
							parentData.setUserStatus(ParentData.USER_STATUS.convertValueToObject(mainJason.getInt("userStatus")));
						}
						
						accountData.setParentData(parentData);
					}

					// getJSONArray throws when index 2 is missing or not an array. The catch turns
					// that into an account with parent data but no kid list.
					JSONArray innerResJsonArr = resultJsonArr.getJSONArray(2);
					KidData kidData;

					if (innerResJsonArr != null) {
						ArrayList<KidData> kidDataArrayList = new ArrayList<KidData>();

						for (int i = 0; i < innerResJsonArr.length(); i++) {
							JSONObject kidDataJason = innerResJsonArr.getJSONObject(i);

							if (kidDataJason != null) {
								kidData = new KidData();
								
								// Up to three content languages are added in the order language1,
								// language2, language3. Absent and null ones are skipped.
								if (kidDataJason.has("language1") && kidDataJason.isNull("language1") == false) {
									kidData.addContentLanguage(kidDataJason.getString("language1"));
								}

								if (kidDataJason.has("language2") && kidDataJason.isNull("language2") == false) {
									kidData.addContentLanguage(kidDataJason.getString("language2"));
								}

								if (kidDataJason.has("language3") && kidDataJason.isNull("language3") == false) {
									kidData.addContentLanguage(kidDataJason.getString("language3"));
								}
								
								kidData.setKidID(kidDataJason.getString("kidId"));
								// Three zeros are appended to the text, so a birth date of
								// "1500000000" becomes "1500000000000", a thousand times the
								// numeric value.
								kidData.setKidBirthDate(kidDataJason.getString("kidBirthDate") + "000");
								kidData.setKidName(kidDataJason.getString("kidName"));
								
								// isNull is true both for a missing key and for JSON null. Those
								// cases and an empty string all store a null password rather than
								// an empty one.
								if(kidDataJason.isNull("kidPassword") == false && kidDataJason.getString("kidPassword").isEmpty() == false)
								{
									kidData.setKidPassword(kidDataJason.getString("kidPassword"));
								}
								else
								{
									kidData.setKidPassword(null);
								}
								
								if (kidDataJason.has("kidCoinsBalance") && kidDataJason.isNull("kidCoinsBalance") == false) {
									kidData.setCoinsBalance(kidDataJason.getInt("kidCoinsBalance"));
								}
								
								// Gender starts as ALL and changes only when the raw text equals
								// the BOY or GIRL value exactly. Any other text, including an
								// empty string, stays ALL, while a missing kidGender key throws.
								KidData.KID_GENDER _genger = KidData.KID_GENDER.ALL;
								String genderRawData = kidDataJason.getString("kidGender");
								
								if (genderRawData.equals(KidData.KID_GENDER.BOY.getValue())) {
									_genger = KidData.KID_GENDER.BOY;
								} else if (genderRawData.equals(KidData.KID_GENDER.GIRL.getValue())) {
									_genger = KidData.KID_GENDER.GIRL;
								}

								kidData.setKidGender(_genger);
								
								kidData.setKidDesktopBackgroundURL(kidDataJason.getString("desktopBackground"));
								// These six flags are mandatory integers where 1 means enabled. A
								// missing key or a non-numeric value throws and ends the parse of
								// this kid and all later kids.
								kidData.setIsTimerEnabled(kidDataJason.getInt("isTimer") == 1 ? true : false);
								kidData.setIsWallEnabled(kidDataJason.getInt("isWall") == 1 ? true : false);
								kidData.setIsWallNotificationsEnabled(kidDataJason.getInt("isWallNotification") == 1 ? true : false);
								kidData.setIsFriendsEnabled(kidDataJason.getInt("isFriends") == 1 ? true : false);
								kidData.setIsDownloadAppsRequiresPassword(kidDataJason.getInt("isApprovedApps") == 1 ? true : false);
								kidData.setIsQuitWithPassword(kidDataJason.getInt("isQuitWithPassword") == 1 ? true : false);

								// Only presence is checked here, so whenever the key appears it
								// must hold an integer.
								if (kidDataJason.has("isBlockPhoneCalls")) {
									kidData.setIsBlockPhoneCalls(kidDataJason.getInt("isBlockPhoneCalls") == 1 ? true : false);
								}
								
								// The timers array is mandatory. Each entry gets this kid's ID and
								// its three time strings, and is passed to setTimerData in array
								// order.
								JSONArray timersArr = kidDataJason.getJSONArray("timers");

								if (timersArr != null) {
									for (int j = 0; j < timersArr.length(); j++) {
										JSONObject timerDataJason = timersArr.getJSONObject(j);

										if (timerDataJason != null) {
											TimerData timerData = new TimerData();
											
											timerData.setKidID(kidData.getKidID());
											timerData.setDailyTimeLimit(timerDataJason.getString("dailyTimeLimit"));
											timerData.setWhenTimeFrameStart(timerDataJason.getString("dailyStartTimeLimit"));
											timerData.setWhenTimeFrameEnd(timerDataJason.getString("dailyEndTimeLimit"));

											kidData.setTimerData(timerData);
										}
									}
								}
								
								// A kid is added only after all its fields have been parsed. An
								// exception drops this kid and every later one, because the catch
								// sits outside the loop.
								kidDataArrayList.add(kidData);
							}
						}

						accountData.setKidDataArrayList(kidDataArrayList);
					}
					
				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error when trying to parse account data: " + e.getMessage());
				}

				gpAccountData.setData(accountData);
			}
		}

		return gpAccountData;
	}

	/**
	 * returns if the email was sent to a user 
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<isSent> object containing the isSent value
	 */
	public static WebServiceResult<Boolean> parseIsEmailSent(String resultString) {

		WebServiceResult<Boolean> webServiceResult = new WebServiceResult<Boolean>();

		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			// The flag starts false and is written on every path, so any non-null input yields
			// data of false after a non-success code, malformed JSON or a missing isSent key.
			boolean isSentFlag = false; 
			if (webServiceResult.getResponseStatus().getErrorCode() != null
					&& webServiceResult.getResponseStatus().getErrorCode()
							.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					JSONArray resultJsonArr = new JSONArray(resultString);
					JSONObject mainJason = resultJsonArr.getJSONObject(1);

					if (mainJason != null && mainJason.has("isSent") && mainJason.isNull("isSent") == false) {
						// getBoolean accepts a JSON boolean or the strings "true" and "false". A
						// numeric 1 throws, and the catch leaves the flag false.
						isSentFlag = mainJason.getBoolean("isSent");
					}

					webServiceResult.setData(isSentFlag);

				} catch (Exception e) {
					webServiceResult.setData(isSentFlag);
				}
			}

			webServiceResult.setData(isSentFlag);
		}

		return webServiceResult;
	}

	/**
	 * returns if the user was succesfully removed
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Boolean> object containing if the user was succesfully removed
	 */
	public static WebServiceResult<Boolean> parseIsRemoved(String resultString) {
		
		// Follows the same flag pattern as parseIsEmailSent but reads isRemoved. A failure, a
		// missing key and a non-success code all give false.
		WebServiceResult<Boolean> webServiceResult = new WebServiceResult<Boolean>();

		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			boolean isRemovedFlag = false; 
			if (webServiceResult.getResponseStatus().getErrorCode() != null
							&& webServiceResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					JSONArray resultJsonArr = new JSONArray(resultString);
					JSONObject mainJason = resultJsonArr.getJSONObject(1);

					if (mainJason != null && mainJason.has("isRemoved") && mainJason.isNull("isRemoved") == false) {
						isRemovedFlag = mainJason.getBoolean("isRemoved");
					}

					webServiceResult.setData(isRemovedFlag);

				} catch (Exception e) {
					webServiceResult.setData(isRemovedFlag);
				}
			}

			webServiceResult.setData(isRemovedFlag);
		}

		return webServiceResult;
	}

	/**
	 * returns if the user is verified
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Boolean> object containing if the user is verified
	 */
	public static WebServiceResult<Boolean> parseIsUserVerified(String resultString) {
		
		// Follows the same flag pattern as parseIsEmailSent but reads isActive, and never returns
		// null.
		WebServiceResult<Boolean> webServiceResult = new WebServiceResult<Boolean>();

		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			boolean isActiveFlag = false; 
			if (webServiceResult.getResponseStatus().getErrorCode() != null
							&& webServiceResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					JSONArray resultJsonArr = new JSONArray(resultString);
					JSONObject mainJason = resultJsonArr.getJSONObject(1);

					// For example, {"isActive":"true"} gives true, while {"isActive":1} throws
					// inside getBoolean and leaves false.
					if (mainJason != null && mainJason.has("isActive") && mainJason.isNull("isActive") == false) {
						isActiveFlag = mainJason.getBoolean("isActive");
					}

					webServiceResult.setData(isActiveFlag);

				} catch (Exception e) {
					webServiceResult.setData(isActiveFlag);
				}
			}

			webServiceResult.setData(isActiveFlag);
		}

		return webServiceResult;
	}
	
	/**
	 * returns the added kid ID 
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<String> object containing the added kid ID
	 */
	public static WebServiceResult<String> parseAddKid(String resultString) {

		// Null for null input. Data stays unset unless the code is success and the object at index
		// 1 holds a kidId.
		WebServiceResult<String> webServiceResult = null;
		
		if (resultString != null) {
			webServiceResult = new WebServiceResult<String>();
			
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);
			
			if (webServiceResult.getResponseStatus().getErrorCode() != null
							&& webServiceResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					JSONArray resultJsonArr = new JSONArray(resultString);
					JSONObject mainJason = resultJsonArr.getJSONObject(1);

					if (mainJason != null) {
						// getString throws when kidId is missing. The catch logs it, and the
						// result carries a success status with no ID.
						webServiceResult.setData(mainJason.getString("kidId"));
					}
				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error when trying to parse kidID: " + e.getMessage());
				}
			}
		}

		return webServiceResult;
	}	
	
	/**
	 * parse the success status for update user info
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Boolean> object containing if the succeeded
	 */
	public static WebServiceResult<Boolean> parseResultSuccsesStatus(String resultString) {

		// Never null. Unlike parseGeneralSuccesResponce it null-checks the error code, so a null
		// code gives false instead of throwing. A null input returns a result with no status.
		WebServiceResult<Boolean> webServiceResult = new WebServiceResult<Boolean>();
		
		if (resultString != null) {
			
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			if (webServiceResult.getResponseStatus().getErrorCode() != null
							&& webServiceResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				webServiceResult.setData(true);
			} else {
				webServiceResult.setData(false);
			}
		}

		return webServiceResult;
	}
	
	/**
	 * parse the filtered apps results from the server
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<ArrayList<AppData>> object containing an array list of AppData objects
	 */
	public static WebServiceResult<ArrayList<AppData>> parseFilteredAppsResposne(String resultString) {

		WebServiceResult<ArrayList<AppData>> webServiceResult = new WebServiceResult<ArrayList<AppData>>();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			if (webServiceResult.getResponseStatus().getErrorCode() != null
							&& webServiceResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					ArrayList<AppData> filteredApps = new ArrayList<AppData>();
					
					JSONArray mainJsinArr = new JSONArray(resultString);
					
					// For an array index, isNull is true both for a JSON null and for an index
					// past the end. A reply holding only the status therefore skips to an empty
					// list.
					if (!mainJsinArr.isNull(1)) {
						// Index 1 must be an array here. An object throws JSONException, and the
						// catch leaves data unset.
						JSONArray filteredAppsArr = mainJsinArr.getJSONArray(1);
						JSONObject filteredApp;
						AppData appData;

						if (filteredAppsArr != null && filteredAppsArr.length() > 0) {
							
							for (int i = 0; i < filteredAppsArr.length(); i++) {
								filteredApp = filteredAppsArr.getJSONObject(i);
								
								if (filteredApp != null) {
									appData = new AppData();

									// appID, appGender, appAgeTo, appAgeFrom, appThumb and the
									// allowed flag are all read with get methods. A missing one
									// aborts the whole list, not just this app.
									appData.setPackageName(filteredApp.getString("appID"));

									String appGender = filteredApp.getString("appGender");
									if (appGender != null) {
										// An empty gender is stored as "all".
										if (appGender.equals("")) {
											appData.setGender("all");
										} else {
											appData.setGender(appGender);
										}
									} else {
										appData.setGender("all");
									}

									appData.setAgeTo(filteredApp.getInt("appAgeTo"));
									appData.setAgeFrom(filteredApp.getInt("appAgeFrom"));

									String thumbURL = filteredApp.getString("appThumb");
									// An icon is set only for text that contains http and is
									// neither empty nor the word null, which is how a JSON null
									// reads through Android's getString. Otherwise icon and icon
									// type keep their AppData defaults.
									if (thumbURL != null && !thumbURL.equals("") && !thumbURL.equals("null") && thumbURL.contains("http") ) {
											appData.setIcon(StringUtils.fixUrlLink(thumbURL));
											appData.setIconType(AppData.AppIconType.ICON_URL_TYPE);
									}

									String status = filteredApp.getString("isAllowedByDorlebex");
									// Only the text "1" marks the app as allowed. "0", "true" or
									// anything else means not allowed.
									if (status != null && status.equals("1")) {
										appData.setAllowedByDorlebex(true);
									} else {
										appData.setAllowedByDorlebex(false);
									}

									filteredApps.add(appData);
								}
							}
						}
					}
					
					// An empty list, not null, when index 1 is null or holds an empty array.
					webServiceResult.setData(filteredApps);

				} catch (JSONException e) {
					// Only JSONException is caught here, so other runtime exceptions reach the
					// caller. On this path data stays unset.
					AppLogger.printErrorLog("Error parsing Filtered Apps !!!");
				}
			} else {
				// A non-success code gives explicit null data, which differs from the unset data
				// after a JSON error.
				webServiceResult.setData(null);
			}
		}
		return webServiceResult;
	}

	/**
	 * parse the content items from the server
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<ArrayList<ContentItemsDataPage>> object containing an array list of
	 *  ContentItemsDataPage objects
	 */
	public static WebServiceResult<ArrayList<ContentItemsDataPage>> parseContentItems(String resultString) {
		
		WebServiceResult<ArrayList<ContentItemsDataPage>> webResult = new WebServiceResult<ArrayList<ContentItemsDataPage>>();
		
		if (resultString != null) {
			
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webResult.setResponseStatus(respStatus);
			
			if (webResult.getResponseStatus().getErrorCode() != null
							&& webResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					JSONArray itemsMainArr = new JSONArray(resultString);					
					
					JSONArray pageContentArr;
					JSONObject contentItemObj;
					JSONArray itemsJsonArr;
					
					ArrayList<ContentItemsDataPage> contentDataPagesLsit = null;
					
					// Pages sit in the array at index 1. Each page object holds a pageNum and a
					// resData array of item objects.
					if (itemsMainArr.length() > 1) {
						itemsJsonArr = itemsMainArr.getJSONArray(1);

						// Data stays null when the pages array is empty.
						if (itemsJsonArr != null && itemsJsonArr.length() > 0) {
							contentDataPagesLsit = new ArrayList<ContentItemsDataPage>();
							
							for (int i = 0; i < itemsJsonArr.length(); i++) {
								contentItemObj = itemsJsonArr.getJSONObject(i);
								
								if (contentItemObj != null) {
									// pageNum is read before resData is checked. A page without
									// pageNum throws even if it carries no items, and the catch
									// then discards every page.
									int pageNum = contentItemObj.getInt("pageNum");
									// Pages whose resData is missing, null or empty are skipped
									// and do not appear in the result.
									if (contentItemObj.has("resData") && !contentItemObj.isNull("resData")) {
										pageContentArr = contentItemObj
												.getJSONArray("resData");

										if (pageContentArr != null
												&& pageContentArr.length() > 0) {
											ContentItemsDataPage contentItemDataPage = new ContentItemsDataPage();
											contentItemDataPage.setPageNum(pageNum);

											for (int j = 0; j < pageContentArr.length(); j++) {
												JSONObject itemJason = pageContentArr.getJSONObject(j);

												if (itemJason != null) {
													// parseSingleContentItem returns null for installed
													// apps and, outside debug mode, for incomplete
													// items. A JSONException it throws ends the whole
													// parse through the catch below.
													ContentItem contentItem = parseSingleContentItem(itemJason);
													//skip items whose thumbnail or content link is plain http, or that have no content link
													if(contentItem != null 
															&& (contentItem.getThumbURL() == null || contentItem.getThumbURL().startsWith("http://") == false)
															&& contentItem.getContentData() != null && contentItem.getContentData().startsWith("http://") == false)
													{
														contentItemDataPage.addContentItem(contentItem);
													}
												}
											}

											// A page is added even when every item on it was
											// filtered out, so callers may receive pages with no
											// items.
											contentDataPagesLsit.add(contentItemDataPage);
										}
									}
								}
							}
						}						
					}
					
					// Data is null when there were no pages, otherwise the page list in server
					// order.
					webResult.setData(contentDataPagesLsit);					
					
				} catch (Exception e) {
					// Any exception is caught, so a failure leaves data unset while the status
					// still reports success.
					AppLogger.printErrorLog(TAG, "Error when trying to parse content items: " + e.getMessage());
				}
			}
			else
			{
				webResult.setData(null);
			}
		}
		
		return webResult;
	}
	
	/**
	 * help function for parsing content items<br>
	 * this function purpose is to parse an single content item<br>
	 * please note that this function is in static mode,<br>
	 * so it can be called from other parsing functions<br>
	 * 
	 * @param itemJason
	 *            the JSON representation of the content item
	 * @return {@link ContentItem} object containing the parsed data
	 */
	private static ContentItem parseSingleContentItem(JSONObject itemJason) throws JSONException {
		
		JSONObject tempJsonObj;
		JSONArray tempJsonArray;
		ContentItem contentItem = new ContentItem();
		
		// The raw JSON object is kept on the item alongside the parsed fields.
		contentItem.setJSONObject(itemJason);
		// itemId, itemName, itemLanguage, numberOfLikes, categories and graphics are mandatory.
		// Their get methods throw JSONException, which this method passes on to its caller.
		contentItem.setItemID(itemJason.getString("itemId"));//MANDATORY
		contentItem.setItemName(itemJason.getString("itemName"));//MANDATORY
		
		// An item with an advertiser ID is recorded in the promoted content table as a side effect
		// of parsing. This happens even if the item is dropped further down.
		if (itemJason != null && itemJason.has("advertiser_id") && itemJason.isNull("advertiser_id") == false) {
			
			contentItem.setAdvertiserID(itemJason.getString("advertiser_id"));
			
			//insert promoted data to DB
			PromotedContentData promotedData = new PromotedContentData();
			promotedData.setItemID(contentItem.getItemID());
			promotedData.setAdvertiserID(contentItem.getAdvertiserID());
			
			// Runs on every parse of such an item, so whether repeated parses of the same item
			// create duplicate rows depends on insertPromotedContent.
			LibApplication.getApplicationInstance().getDatabase().getPromotedContentTable().insertPromotedContent(promotedData);
		}
		
		contentItem.setLanguageCode(itemJason.getString("itemLanguage"));//MANDATORY
		
		if (itemJason.has("numberOfPremiumPlans") && itemJason.isNull("numberOfPremiumPlans") == false) {
			// A bad numberOfPremiumPlans value is logged and skipped rather than failing the item.
			try {
				contentItem.setNumberOfPremiumPlans(itemJason.getInt("numberOfPremiumPlans"));
			} catch (Exception e) {
				AppLogger.printErrorLog(TAG, "Error when trying to parse number of premium plans: " + e.getMessage());
			}
		}

		// optJSONObject returns null for a missing or non-object properties value, and then every
		// property below is skipped.
		tempJsonObj = itemJason.optJSONObject("properties");
		
		if (tempJsonObj != null) {

			// Each key name comes from ContentRequestAttr and each value is stored as text through
			// addProperty. Content type, item type and how-to-open are also stored as typed
			// values.
			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.UPPER_ITEM))) {
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.UPPER_ITEM,
						tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.UPPER_ITEM)));
			}

			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.CONTENT_TYPE))) {
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.CONTENT_TYPE,
						tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE
								.getNameFromType(ContentRequestAttr.FILTER_TYPE.CONTENT_TYPE)));
				contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.getTypeByName(tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE
								.getNameFromType(ContentRequestAttr.FILTER_TYPE.CONTENT_TYPE))));
			}

			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.ITEM_TYPE))) {
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.ITEM_TYPE,
						tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.ITEM_TYPE)));
				contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.getTypeByName(tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE
								.getNameFromType(ContentRequestAttr.FILTER_TYPE.ITEM_TYPE))));
			}

			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.LIKED))) {
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.LIKED,
						tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.LIKED)));
			}

			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.REJECTED))) {
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.REJECTED,
						tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.REJECTED)));
			}

			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.NEW))) {
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.NEW,
						tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.NEW)));
			}

			// The liked-time sort key supplies the like time stamp only. It is not added to the
			// property map.
			if (tempJsonObj.has(ContentRequestAttr.SORT_TYPE.getNameFromType(ContentRequestAttr.SORT_TYPE.LIKED_TIME))) {
				contentItem.setLikeTimeStamp(tempJsonObj.getString(ContentRequestAttr.SORT_TYPE.getNameFromType(ContentRequestAttr.SORT_TYPE.LIKED_TIME)));
			}

			if (tempJsonObj.has(ContentRequestAttr.FILTER_TYPE.getNameFromType(ContentRequestAttr.FILTER_TYPE.HOW_TO_OPEN))) {
				String howToOpenType = tempJsonObj.getString(ContentRequestAttr.FILTER_TYPE
						.getNameFromType(ContentRequestAttr.FILTER_TYPE.HOW_TO_OPEN));
				contentItem.addProperty(ContentRequestAttr.FILTER_TYPE.HOW_TO_OPEN, howToOpenType);

				contentItem.setHowToOpenType(ContentRequestAttr.HOW_TO_OPEN_TYPE.getTypeByName(howToOpenType));
			}
		}

		if (itemJason.has("lastPlayed")) {
			contentItem.setLastPlayedTime(itemJason.getString("lastPlayed"));
		}
		
		contentItem.setLikesNumber(itemJason.getString("numberOfLikes"));//MANDATORY

		// When both contentURL and contentData are present, contentData is read second and
		// overwrites it.
		if (itemJason.has("contentURL")) {
			contentItem.setContentData(itemJason.getString("contentURL"));
		}

		if (itemJason.has("contentData")) {
			contentItem.setContentData(itemJason.getString("contentData"));
		}
		

		// The categories array is mandatory. An empty array leaves the item's category list unset.
		tempJsonArray = itemJason.getJSONArray("categories");
		if (tempJsonArray != null && tempJsonArray.length() > 0) {

			ArrayList<ItemCategory> categoreList = new ArrayList<ItemCategory>();
			ItemCategory itemCat;
			for (int j = 0; j < tempJsonArray.length(); j++) {

				JSONObject categoryObj = tempJsonArray.getJSONObject(j);
				
				itemCat = null;
				if(categoryObj != null){
					// Each category requires id, thumbUrl and name. The thumbnail goes through
					// fixUrlLink first.
					itemCat = new ItemCategory(categoryObj.getString("id"), StringUtils.fixUrlLink(categoryObj.getString("thumbUrl")), categoryObj.getString("name"));
					categoreList.add(itemCat);
				}
				
				// The same list object is set after each category, so after the loop the item
				// holds the full list.
				contentItem.setCategoryList(categoreList);
			}

		}
		
		// The graphics object is mandatory. optString with a null default lets missing URLs reach
		// fixUrlLink as null.
		tempJsonObj = itemJason.getJSONObject("graphics");
		if (tempJsonObj != null) {
			// This thumbnail is what the completeness check at the end of this method and the http
			// filters in the callers test.
			contentItem.setThumbURL(StringUtils.fixUrlLink(tempJsonObj.optString("itemThumbURL", null)));
			contentItem.setScreenShotUrl(StringUtils.fixUrlLink(tempJsonObj.optString("mainScreenShotURL", null)));
			contentItem.setSecondaryThumbURL(StringUtils.fixUrlLink(tempJsonObj.optString("playIconUrl", null)));
		}
		
		if (itemJason.has("purchase") && itemJason.isNull("purchase") == false) {
			// purchase may hold a non-object such as a string or a number. Only an object is
			// parsed.
			Object tmpObj = itemJason.get("purchase");
			
			if(tmpObj != null && tmpObj instanceof JSONObject)
			{
				tempJsonObj = ((JSONObject) tmpObj);
			
				if (tempJsonObj != null) {
					
					// ispremium is required inside a purchase object, and only the text "1" marks
					// premium content.
					String tmpValue = tempJsonObj.getString("ispremium");
					if (tmpValue != null && tmpValue.equals("null") == false && tmpValue.equals("1")) {
						contentItem.setPremiumContent(true);
					} else {
						contentItem.setPremiumContent(false);
					}
						
					if (tempJsonObj.has("isItemPurchased") && tempJsonObj.isNull("isItemPurchased") == false) {
							tmpValue = tempJsonObj.getString("isItemPurchased");
							
							// Purchased accepts "1" or "true". When isItemPurchased is absent or
							// null, the purchased flag is not set at all.
							if (tmpValue.equals("1") || tmpValue.equals("true")) {
								contentItem.setPurchased(true);
							} else {
								contentItem.setPurchased(false);
							}
					}
					
					if (tempJsonObj.has("coins") && tempJsonObj.isNull("coins") == false) {
									contentItem.setItemPrice(tempJsonObj.getString("coins"));
					}
				}
			}
		}

		if (itemJason.has("itemDomain")) {
					contentItem.setItemDomain(itemJason.getString("itemDomain"));
		}
		
		if (itemJason.has("itemSource")) {
			contentItem.setItemSource(itemJason.getString("itemSource"));
		}
		
		if (itemJason.has("promoted") && itemJason.isNull("promoted") == false) {
			tempJsonObj = itemJason.getJSONObject("promoted");

			if (tempJsonObj != null) {
				PromotedData promotedData = new PromotedData();
				try {
					// iconUrl and description are required. If either is missing, the exception is
					// logged and the remaining promoted fields are skipped.
					promotedData.setIconUrl(tempJsonObj.getString("iconUrl"));
					promotedData.setDescription(tempJsonObj.getString("description"));
					
					int skipDorlebexAppsFlag = 0;
					
					// skipPromoDorlebexApps defaults to 0, so the flag is on only for 1.
					if (tempJsonObj.has("skipPromoDorlebexApps")) {
						skipDorlebexAppsFlag = tempJsonObj.getInt("skipPromoDorlebexApps");
					}

					if(skipDorlebexAppsFlag == 1)
					{
						promotedData.setSkipPromoDorlebexApps(true);
					}
					else
					{
						promotedData.setSkipPromoDorlebexApps(false);
					}
					
					if ( tempJsonObj.has("screenShotsUrls") && tempJsonObj.isNull("screenShotsUrls") == false ) {
						
						JSONObject screenShotsJsonObj = tempJsonObj.getJSONObject("screenShotsUrls");
						
						@SuppressWarnings("unchecked")
						Iterator<String> keys = screenShotsJsonObj.keys();
						ArrayList<String> ssUrlsArr = new ArrayList<String>();
						
						while(keys.hasNext()){
							ssUrlsArr.add(keys.next());
						}						
					}
					
				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error parsing promoted data: " + e.getMessage());
				} finally {
					// Runs even after a failure above, so a promoted item always carries a
					// PromotedData, possibly with only some fields set.
					contentItem.setPromotedData(promotedData);
				}
			}
		}
		
		if (itemJason.has("internalItemId") && itemJason.isNull("internalItemId") == false) {
					contentItem.setInternalItemId(itemJason.getString("internalItemId"));
		}
		
		if (itemJason.has("impUrl")) {
				String impUrl = itemJason.optString("impUrl", null);
				// An empty impUrl is stored as null, so callers only need to test for one value.
				impUrl = (impUrl == null || impUrl.equals("")) ? null : impUrl;
				contentItem.setImpUrl(impUrl);
		}
		
		//check if app already installed
		if ((contentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.APP && 
				DeviceUtils.getLaunchIntentForPackageName(LibApplication.getApplicationInstance(), contentItem.getItemID()) != null)
				|| DeviceUtils.getLaunchIntentForPackageName(LibApplication.getApplicationInstance(), contentItem.getItemSource()) != null) {
				// The item is dropped when it is an APP whose itemId has a launch intent on the
				// device. It is also dropped, whatever its content type, when its itemSource has
				// one.
				contentItem = null;
		}

		if (contentItem != null && AppLogger.IS_DEBBUG_MODE == false && (contentItem.getItemType() == null ||
				contentItem.getItemName() == null || contentItem.getThumbURL() == null)) {
				// Outside debug mode, items lacking an item type, name or thumbnail are dropped.
				// For example, an item whose properties have no item-type key gets no item type
				// and returns null in non-debug builds.
				contentItem = null;
		}

		// Null means the item was dropped, so every caller checks for null before using it.
		return contentItem;
	}
	
	/**
	 * parse the feeds content from the server
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<KidsFeeds> object containing a KidsFeeds object
	 */
	public static WebServiceResult<KidsFeeds> parseKidFeedContent(String resultString) {
		
		WebServiceResult<KidsFeeds> webResult = new WebServiceResult<KidsFeeds>();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webResult.setResponseStatus(respStatus);

			if (webResult.getResponseStatus().getErrorCode() != null
							&& webResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				
				try {
					// Index 1 holds one object per kid, each with a kidId and its feeds array.
					JSONArray kidsFeedItemsArr = new JSONArray(resultString);					
					KidsFeeds kidFeeds = new KidsFeeds();
					
					if (kidsFeedItemsArr.length() > 1) {
						
						JSONObject kidFeedsItemsJsonObj;
						
						JSONArray kidsFeedsContent = kidsFeedItemsArr.getJSONArray(1);
						
						if(kidsFeedsContent != null)
						{
							for (int i = 0; i < kidsFeedsContent.length(); i++) {
								
								kidFeedsItemsJsonObj = kidsFeedsContent.getJSONObject(i);
								
								if(kidFeedsItemsJsonObj != null)
								{
									// kidId and feeds are mandatory in each kid object. A missing
									// one throws, and the catch leaves data unset for all kids.
									String kidID = kidFeedsItemsJsonObj.getString("kidId");
									JSONArray kidFeedArray = kidFeedsItemsJsonObj.getJSONArray("feeds");
									
									// A kid whose feeds array is empty gets no entry in KidsFeeds
									// at all.
									if(kidFeedArray != null && kidFeedArray.length() > 0)
									{	
										ArrayList<FeedItem> kidFeeds_ = new ArrayList<FeedItem>();
										JSONObject feedItemJsonObj;
										FeedItem feedItem;
										
										for (int j = 0; j < kidFeedArray.length(); j++) {
											feedItemJsonObj = kidFeedArray.getJSONObject(j);
											
											if(feedItemJsonObj != null)
											{
												feedItem = new FeedItem();
												
												// itemID, itemText, itemCreateDate, itemStatus and
												// addToNotification are mandatory for every feed
												// item.
												feedItem.setFeedItemID(feedItemJsonObj.getString("itemID"));
												feedItem.setItemText(feedItemJsonObj.getString("itemText"));
												
												if(feedItemJsonObj.has("itemThumb"))
												{
													// The thumbnail passes through fixUrlLink before its
													// size is extracted, so the stored thumb and size
													// come from the same string.
													String thumbnailStr = StringUtils.fixUrlLink(feedItemJsonObj.getString("itemThumb"));
													feedItem.setItemThumb(thumbnailStr);
													feedItem.setThumbnailSize(StringUtils.extractImageSizeFromString(thumbnailStr));
												}
												
												try
												{
													// An unknown or missing attrType is ignored. The
													// filter type stays unset, and the item is not
													// dropped.
													feedItem.setFilterType(ContentRequestAttr.FILTER_TYPE.getTypeByName(feedItemJsonObj.getString("attrType")));
												}
												catch (Exception e) {
													//do nothing
												}
												
												feedItem.setFeedItemCreateDateTimeStamp(feedItemJsonObj.getString("itemCreateDate"));
												
												if(feedItemJsonObj.has("itemReferralType"))
												{
													feedItem.setReferalType(feedItemJsonObj.getString("itemReferralType"));
												}
												
												feedItem.setItemStatus(feedItemJsonObj.getInt("itemStatus"));
												
												if(feedItemJsonObj.has("feedPictureUrl"))
												{
													feedItem.setFeedPictureUrl(feedItemJsonObj.getString("feedPictureUrl"));
												}
												
												String isAddToNotification = feedItemJsonObj.getString("addToNotification");
												
												if(isAddToNotification != null)
												{
													// Only the text "1" adds the item to notifications.
													if(isAddToNotification.equals("1"))
													{
														feedItem.setAddToNotification(true);
													}
													else
													{
														feedItem.setAddToNotification(false);
													}
												}
												
												//linked content item needed for the feed item
												if(feedItemJsonObj.has("contentItem") && feedItemJsonObj.isNull("contentItem") == false)
												{
													JSONObject contentItemJsonObj = feedItemJsonObj.getJSONObject("contentItem");

													if (contentItemJsonObj != null) {
														final com.dorlebex.lib.app.data_infrastructure.ContentItem contentItem;
														// May return null for installed or incomplete items.
														// A JSONException from it propagates to the outer
														// catch and loses the whole feed.
														contentItem = DorlebexResponseJSONparser.parseSingleContentItem(contentItemJsonObj);
														if (contentItem != null) {
															feedItem.setLinkedContentItem(contentItem);
														}
													}
												}
												 
												//keep only items with a linked content item and a thumbnail that is not plain http
												if(feedItem.getLinkedContentItem() != null && feedItem.getItemThumb() != null && feedItem.getItemThumb().startsWith("http://") == false )
												{
													kidFeeds_.add(feedItem);
												}
											}
										}
										
										// The kid's list is stored even if filtering left it
										// empty, unlike a kid whose feeds array was empty.
										kidFeeds.setKidFeedsLsit(kidID, kidFeeds_);
									}
								}								
							}							
						}						
					}
					
					// A KidsFeeds object is set even when index 1 is missing or lists no kids.
					webResult.setData(kidFeeds);			
					
				} catch (JSONException e) {
					// Only JSONException is caught, and data then stays unset.
					AppLogger.printErrorLog("Error parsing FEED CONTENT Items ! : \n " + e.getMessage());
				}
			}
			else
			{
				webResult.setData(null);
			}
		}
		
		return webResult;
	}
	
	/**
	 * parse the premium purchase plans from the server
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<ArrayList<PremiumPurchasePlan>> object containing the purchase plans list
	 */
	public static WebServiceResult<ArrayList<PremiumPurchasePlan>> parsePremiumPurchasePlans(String resultString) {
		
		WebServiceResult<ArrayList<PremiumPurchasePlan>> webResult = new WebServiceResult<ArrayList<PremiumPurchasePlan>>();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webResult.setResponseStatus(respStatus);

			// Tests the literal code 1000, like parseCreateAccount.
			if (webResult.getResponseStatus().getErrorCode() != null
							&& webResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(1000))) {
				
				try {
					JSONArray premiumPlansItemsArr = new JSONArray(resultString);					
					ArrayList<PremiumPurchasePlan> premiumPlansList;
					
					if (premiumPlansItemsArr.length() > 1) {
						
						// Index 1 must be an object holding purchasePlans. A missing array throws,
						// and the catch sets null data.
						JSONObject premiumPlansObj = premiumPlansItemsArr.getJSONObject(1);						
						
						if(premiumPlansObj != null)
						{
							JSONArray premiumPlansContent = premiumPlansObj.getJSONArray("purchasePlans");
							premiumPlansList = null;
								
							// Data is set only when at least one plan exists. An empty
							// purchasePlans array, or a reply with a single element, leaves data
							// unset rather than null or empty.
							if(premiumPlansContent != null && premiumPlansContent.length() > 0)
							{	
								premiumPlansList = new ArrayList<PremiumPurchasePlan>();
								JSONObject premiumPlanJsonObj;
								PremiumPurchasePlan premiumPlan;
										
								for (int j = 0; j < premiumPlansContent.length(); j++) {
									premiumPlanJsonObj = premiumPlansContent.getJSONObject(j);
											
									if(premiumPlanJsonObj != null)
									{
										premiumPlan = new PremiumPurchasePlan();
												
										// Every plan field is optional text. A plan object with
										// none of them still adds an empty PremiumPurchasePlan.
										if(premiumPlanJsonObj.has("planId") && premiumPlanJsonObj.isNull("planId") == false)
										{
											premiumPlan.setPlanID(premiumPlanJsonObj.getString("planId"));
										}
												
										if(premiumPlanJsonObj.has("price") && premiumPlanJsonObj.isNull("price") == false)
										{
											premiumPlan.setPrice(premiumPlanJsonObj.getString("price"));
										}
										
										if(premiumPlanJsonObj.has("durationUnit") && premiumPlanJsonObj.isNull("durationUnit") == false)
										{
											premiumPlan.setDurationUnit(premiumPlanJsonObj.getString("durationUnit"));
										}
										
										if(premiumPlanJsonObj.has("durationQty") && premiumPlanJsonObj.isNull("durationQty") == false)
										{
											premiumPlan.setDurationQty(premiumPlanJsonObj.getString("durationQty"));
										}
										
										if(premiumPlanJsonObj.has("name") && premiumPlanJsonObj.isNull("name") == false)
										{
											premiumPlan.setName(premiumPlanJsonObj.getString("name"));
										}
										
										if(premiumPlanJsonObj.has("details") && premiumPlanJsonObj.isNull("details") == false)
										{
											premiumPlan.setDetails(premiumPlanJsonObj.getString("details"));
										}
										
										premiumPlansList.add(premiumPlan);
									}
								}
										
								webResult.setData(premiumPlansList);		
								}									
							}						
						}												
				} catch (JSONException e) {
					AppLogger.printErrorLog("Error parsing premium purchase Items: " + e.getMessage());
					webResult.setData(null);
				}
			}
			else
			{
				webResult.setData(null);
			}
		}
		
		return webResult;
	}
	
	/**
	 * parse the item like response
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<LikesStatus> object containing a LikesStatus object
	 */
	public static WebServiceResult<LikesStatus> parseItemLikeResponse(String resultString) {
		
		WebServiceResult<LikesStatus > webResult = new WebServiceResult<LikesStatus >();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webResult.setResponseStatus(respStatus);

			if (webResult.getResponseStatus().getErrorCode() != null
							&& webResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				// Data is reset to null first, so a success reply without an object at index 1
				// gives null data.
				webResult.setData(null);
				
				try {
					JSONArray likeResArr = new JSONArray(resultString);					
					
					JSONObject resObj;
					
					if(likeResArr.length() > 1)
					{
						LikesStatus retInfo = new LikesStatus();
						
						resObj = likeResArr.optJSONObject(1);
						
						if(resObj != null)
						{
							// ItemLikes is read as text and likeStatus as an integer. A
							// LikesStatus is returned even when neither key is present.
							if(resObj.has("ItemLikes"))
							{
								String likesValue = resObj.getString("ItemLikes");
								retInfo.setNumOfLikes(likesValue);
							}
							
							if(resObj.has("likeStatus"))
							{
								int likeViewStatus = resObj.getInt("likeStatus");
								retInfo.setCurrentLikeViewStatus(likeViewStatus);
							}
							
							webResult.setData(retInfo);	
						}
					}					
				} catch (JSONException e) {
					AppLogger.printErrorLog("Error parsing Like status responce !");
				}
			}
		}
		
		return webResult;
	}
	
	/**
	 * parse the filtered apps results from the server
	 * sync all the apps with the server,<br>
	 * in this way both sides are synced up and we avoid having apps in state<br>
	 * that are allowed locally and NOT allowed on the server side<br>
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<ArrayList<ApplicationData>> object containing an array list of ApplicationData objects
	 */
	public static WebServiceResult<ArrayList<ApplicationData>> parseSyncAppsWithServerResposne(String resultString) {
		
		WebServiceResult<ArrayList<ApplicationData>> webServiceResult = new WebServiceResult<ArrayList<ApplicationData>>();

		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			if (webServiceResult.getResponseStatus().getErrorCode() != null
							&& webServiceResult.getResponseStatus().getErrorCode()
									.equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {

					ArrayList<ApplicationData> syncedApps = new ArrayList<ApplicationData>();
					JSONArray mainJsinArr = new JSONArray(resultString);

					// The reply layout matches parseFilteredAppsResposne, but this method builds
					// ApplicationData with text age filters and no icon.
					if (!mainJsinArr.isNull(1)) {
						JSONArray filteredAppsArr = mainJsinArr.getJSONArray(1);
						JSONObject filteredApp;
						ApplicationData appData;

						if (filteredAppsArr != null && filteredAppsArr.length() > 0) {
							for (int i = 0; i < filteredAppsArr.length(); i++) {
								filteredApp = filteredAppsArr.getJSONObject(i);

								if (filteredApp != null) {
									appData = new ApplicationData();

									appData.setPackageName(filteredApp.getString("appID"));

									String appGender = filteredApp.getString("appGender");
									if (appGender != null) {
										if (appGender.equals("")) {
											appData.setGenderFilter("all");
										} else {
											appData.setGenderFilter(appGender);
										}
									} else {
										appData.setGenderFilter("all");
									}

									// Ages are read as integers and stored as text, so appAgeFrom
									// 3 becomes "3". A non-numeric age throws and loses the whole
									// list.
									appData.setLowerAgeFilter(String.valueOf(filteredApp.getInt("appAgeFrom")));
									appData.setUpperAgeFilter(String.valueOf(filteredApp.getInt("appAgeTo")));


									String status = filteredApp.getString("isAllowedByDorlebex");
									if (status != null && status.equals("1")) {
										appData.setIsAllowedByDorlebex(true);
									} else {
										appData.setIsAllowedByDorlebex(false);
									}
									
									// Every app taken from this reply is marked as synced.
									appData.setIsSynced(true);
									syncedApps.add(appData);
								}
							}
						}
					}

					webServiceResult.setData(syncedApps);

				} catch (JSONException e) {
					AppLogger.printErrorLog("Error parsing Filtered Apps !!!");
				}
			} else {
				// A non-success code gives explicit null data. A JSON error instead leaves data
				// unset.
				webServiceResult.setData(null);
			}
		}

		return webServiceResult;
	}
	
	/**
	 * parse the related content result list
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<ArrayList<ContentItem>> object containing a ContentItem objects list
	 */
	public static WebServiceResult<ArrayList<ContentItem>> parseRelatedContentResposne(String resultString) {
		
		WebServiceResult<ArrayList<ContentItem>> webRes = new WebServiceResult<ArrayList<ContentItem>>();
		
		if(resultString != null)
		{
			try
			{
				// No status is parsed here. The whole string is the item array, with no status
				// element in front.
				JSONArray relatedItemsArr = new JSONArray(resultString);					
				
				if(relatedItemsArr.length() > 0)
				{
					// A default ResponseStatus is set only when at least one item is present. An
					// empty array leaves both status and data unset.
					webRes.setResponseStatus(new ResponseStatus());
					ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();					
					JSONObject tmpItem;
					
					for (int j = 0; j < relatedItemsArr.length(); j++) {
						// A non-object entry throws, and the catch drops every item, including
						// ones already parsed.
						tmpItem = relatedItemsArr.getJSONObject(j);
						
						ContentItem contentItem = new ContentItem();				
						// These items bypass parseSingleContentItem, so no database write, install
						// check or completeness check is applied. id, name, type and thumbnail are
						// mandatory.
						contentItem.setItemID(tmpItem.getString("id"));//MANDATORY
						contentItem.setItemName(tmpItem.getString("name"));//MANDATORY
						
						if (tmpItem.has("numberOfPremiumPlans") && tmpItem.isNull("numberOfPremiumPlans") == false) {
							try {
								contentItem.setNumberOfPremiumPlans(tmpItem.getInt("numberOfPremiumPlans"));
							} catch (Exception e) {
								AppLogger.printErrorLog(TAG, "Error when trying to parse number of premium plans: " + e.getMessage());
							}
						}
				
						contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.getTypeByName(tmpItem.getString("type")));//MANDATORY
						
						contentItem.setThumbURL(StringUtils.fixUrlLink(tmpItem.getString("thumbnail")));
							
						// For an APP, the content data is the item ID and no url is read. Every
						// other type requires url.
						if(contentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.APP)
						{
							contentItem.setContentData(contentItem.getItemID());
						}
						else
						{
							contentItem.setContentData(StringUtils.fixUrlLink(tmpItem.getString("url")));//MANDATORY
						}
						
						contentItems.add(contentItem);
					}
					
					webRes.setData(contentItems);
				}				
			}
			catch(JSONException ex)
			{
				AppLogger.printErrorLog("ERROR PARSING RELALTED ITEMS !!!!!!!! \n" + ex.getMessage());
			}
		}
		
		return webRes;
	}
	
	/**
	 * parse buy content item response
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<BalanceItem> object containing a BalanceItem object
	 */
	public static WebServiceResult<BalanceItem> parseBuyContentResposne(String resultString) {
		
		WebServiceResult<BalanceItem> webReturnObj = new WebServiceResult<BalanceItem>();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webReturnObj.setResponseStatus(respStatus);
			
			// Not gated on the status code: the balance is read whatever code the reply carries.
			BalanceItem retData = new BalanceItem();
			
			try {
				JSONObject balanceResObj;
				
				JSONArray resArr = new JSONArray(resultString);
				
				if(resArr.length() > 1 && resArr.isNull(1) == false && resArr.optJSONObject(1) != null)
				{	
					balanceResObj = resArr.getJSONObject(1);
					
					if(balanceResObj != null && balanceResObj.has("NewBalance") && balanceResObj.isNull("NewBalance") == false)
					{
						// NewBalance is stored as text. When it is absent, an empty BalanceItem is
						// returned.
						retData.setKidBalance(balanceResObj.getString("NewBalance"));
					}
				}
				
				webReturnObj.setData(retData);
				
			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing Kid Balance: " + e.getMessage());
				// A JSONException replaces the whole result with null and discards the parsed
				// status, so callers must handle null even for non-null input.
				webReturnObj = null;
			}
		}
		
		return webReturnObj;
	}
	
	/**
	 * parse the number of new feeds the kid has
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<Integer> object containing the number of feeds the kid has
	 */
	public static WebServiceResult<Integer> parseNewFeedsNumResposne(String resultString) {

		WebServiceResult<Integer> webReturnObj = new WebServiceResult<Integer>();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webReturnObj.setResponseStatus(respStatus);
			
			try {
				JSONObject resObj;
				JSONArray resArr = new JSONArray(resultString);
				
				// The optJSONObject check ensures getJSONObject below cannot throw.
				if(resArr.length() > 1 && resArr.isNull(1) == false && resArr.optJSONObject(1) != null)
				{	
					resObj = resArr.getJSONObject(1);
					
					if(resObj != null)
					{
						// newItemsCount defaults to 0. When index 1 is not an object, data stays
						// unset rather than 0.
						int feedsNumber = resObj.optInt("newItemsCount", 0);
						webReturnObj.setData(feedsNumber);
					}
				}
				
			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing Kid Balance: " + e.getMessage());
			}
		}
		
		return webReturnObj;
	}
	
	/**
	 * parse if there is OTA update for the application
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult<OTAInfo> object with the OTA update info
	 */
	public static WebServiceResult<OTAInfo> parseOTAUpdateCheck(String resultString) {
		
		WebServiceResult<OTAInfo> webReturnObj = new WebServiceResult<OTAInfo>();
		
		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webReturnObj.setResponseStatus(respStatus);
			
			OTAInfo otaData = new OTAInfo();
			
			JSONArray resultArr;
			
			try {
				resultArr = new JSONArray(resultString);
			
				// Not gated on the status code.
				if(resultArr.length() > 1 && resultArr.isNull(1) == false)
				{
					JSONObject otaDataJSON = resultArr.optJSONObject(1);
					
					if(otaDataJSON != null)
					{
						// optString gives an empty string for a missing key, so fileUrl,
						// packageName and referral come out empty rather than null. appVersionCode
						// defaults to 0.
						otaData.setFileUrl(StringUtils.fixUrlLink(otaDataJSON.optString("fileUrl")));
						otaData.setPackageName(otaDataJSON.optString("packageName"));
						otaData.setAppVersion(otaDataJSON.optInt("appVersionCode"));
						otaData.setReferal(otaDataJSON.optString("referral"));
						
						// Only the text "1" forces the update. optString also turns a numeric 1
						// into "1".
						if(otaDataJSON.optString("forceUpdate").equals("1"))
						{
							otaData.setForceUpdate(true);
						}
						else
						{
							otaData.setForceUpdate(false);
						}
						
						if(otaDataJSON.optString("silentDownload").equals("1"))
						{
							otaData.setSilentDownload(true);
						}
						else
						{
							otaData.setSilentDownload(false);
						}
						
						// The key is read exactly as filezSize, and only when present and not
						// null.
						if(otaDataJSON.has("filezSize") && otaDataJSON.isNull("filezSize") == false)
						{
							otaData.setFileSize(otaDataJSON.optString("filezSize"));
						}
						
						// Data stays unset when index 1 is missing or not an object.
						webReturnObj.setData(otaData);
					}
				}
			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing Kid Balance: " + e.getMessage());
			}
		}
		
		return webReturnObj;
	}
	
	/**
	 * parse the response for promoted desktop apps
	 * 
	 * @param context
	 *            the caller context
	 * @param resultString The JSON response string from the server
	 * @return WebServiceResult<KidPromotedAppsObject> object with promoted apps info
	 */
	public static WebServiceResult<KidPromotedAppsObject> parsePromotedDesktopApps(Context context, String resultString) {
		
		WebServiceResult<KidPromotedAppsObject> webReturnObj = new WebServiceResult<KidPromotedAppsObject>();

		if (resultString != null) {
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webReturnObj.setResponseStatus(respStatus);
			
			KidPromotedAppsObject promotedDesktopApps = new KidPromotedAppsObject();
			
			JSONArray resultArr;
			JSONObject promotedAppsObj;
			
			try {
				resultArr = new JSONArray(resultString);
				
				if(resultArr.length() > 1 && resultArr.isNull(1) == false)
				{
					promotedAppsObj = resultArr.optJSONObject(1);
					
					if(promotedAppsObj != null)
					{
						// kidId, refreshRate and the three size integers are mandatory. A missing
						// one throws, and data stays unset.
						promotedDesktopApps.setKidID(promotedAppsObj.getString("kidId"));
						promotedDesktopApps.setRefreshRate(promotedAppsObj.getInt("refreshRate"));
						promotedDesktopApps.setAfterDorlebexAppsSize(promotedAppsObj.getInt("afterDorlebexAppsSize"));
						promotedDesktopApps.setBeforeDorlebexAppsSize(promotedAppsObj.getInt("beforeDorlebexAppsSize"));
						promotedDesktopApps.setAfterDorlebexUserAppsSize(promotedAppsObj.getInt("afterUserAppsSize"));
						
						// A missing list key makes optJSONArray return null, which the helper
						// turns into a null list.
						ArrayList<ApplicationData> tmpArryList = parsePromtedAppsList(promotedAppsObj.optJSONArray("beforeDorlebexAppsList"));
						promotedDesktopApps.setKidPromotedBeforeDorlebexApps(tmpArryList);
						
						tmpArryList = parsePromtedAppsList(promotedAppsObj.optJSONArray("afterDorlebexAppsList"));
						promotedDesktopApps.setKidPromotedAfterDorlebexApps(tmpArryList);
						
						tmpArryList = parsePromtedAppsList(promotedAppsObj.optJSONArray("afterUserAppsList"));
						promotedDesktopApps.setKidPromotedAfterUserApps(tmpArryList);
					}
				}
				
				// When index 1 is absent or not an object, data is an empty KidPromotedAppsObject.
				webReturnObj.setData(promotedDesktopApps);
				
			} catch (JSONException e) {
				AppLogger.printErrorLog("Error Parsing Promoted apps: " + e.getMessage());
			}
		}

		return webReturnObj;
	}

	//helper function
	private static ArrayList<ApplicationData> parsePromtedAppsList(JSONArray appsArray)
	{
		// Null, not an empty list, when the input array is null or empty.
		ArrayList<ApplicationData> promotedAppsList = null;
		
		try {
			
			ContentItem tmpContentItem;
			JSONObject itemJsonObj;
			
			if(appsArray != null && appsArray.length() > 0)
			{
				promotedAppsList = new ArrayList<ApplicationData>();
				
				for (int i = 0; i < appsArray.length(); i++) {
					
					// JSON null entries are skipped instead of failing getJSONObject.
					if(appsArray.isNull(i) == true)
					{
						continue;
					}
					
					itemJsonObj = appsArray.getJSONObject(i);
					
					if(itemJsonObj != null)
					{
						// parseSingleContentItem has already dropped apps that have a launch
						// intent. App items here get a second check by internal item ID.
						tmpContentItem = parseSingleContentItem(itemJsonObj);
						
						if(tmpContentItem != null)
						{
							//skip apps that are already installed
							if(tmpContentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.APP)
							{
								// A missing or empty internal ID defaults to the item ID, so the
								// install check below then uses the item ID.
								if(tmpContentItem.getInternalItemId() == null || tmpContentItem.getInternalItemId().isEmpty())
								{
									tmpContentItem.setInternalItemId(tmpContentItem.getItemID());
								}
								
								// Without an application instance, app items are left out. Items
								// of other types are still added.
								if(LibApplication.getApplicationInstance() != null)
								{
									if(DeviceUtils.getIsAppInstalledByPckgName(LibApplication.getApplicationInstance(), tmpContentItem.getInternalItemId()) == false)
									{
										ApplicationData appData = new ApplicationData(tmpContentItem);
										promotedAppsList.add(appData);
									}
								}
							}
							else
							{
								ApplicationData appData = new ApplicationData(tmpContentItem);
								promotedAppsList.add(appData);
							}
						}
					}
				}
			}
		}
		catch(JSONException ex)
		{
			// An exception stops the loop, but the list is assigned before the loop, so the
			// entries built so far are returned.
			AppLogger.printErrorLog("Error Parsing Promoted apps: " + ex.getMessage());
		}
		
		return promotedAppsList;
	}
	
	/**
	 * parse if the user is authorized
	 * 
	 * @param context
	 *            the caller context
	 * @param resultString The JSON response string from the server
	 * @return WebServiceResult<Boolean> object
	 */
	public static WebServiceResult<Boolean> parseIsAuthorized(Context context, String resultString) {
		WebServiceResult<Boolean> webServiceResult = null;
			
		if (resultString != null) {
			webServiceResult = new WebServiceResult<Boolean>();
				
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);
				
			// Same logic as parseGeneralSuccesResponce: null for null input, and true only for the
			// success code.
			if (webServiceResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				webServiceResult.setData(true);
			} else {
				webServiceResult.setData(false);
			}
		}

		return webServiceResult;
	}
	
	/**
	 * parse if the kid details were updated
	 * 
	 * @param context
	 *            the caller context
	 * @param resultString The JSON response string from the server
	 * @return WebServiceResult<Boolean> object
	 */
	public static WebServiceResult<Boolean> parseUpdateKidDetails(Context context, String resultString) {
		WebServiceResult<Boolean> webServiceResult = null;
			
		if (resultString != null) {
			webServiceResult = new WebServiceResult<Boolean>();
				
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);
				
			// Same logic as parseGeneralSuccesResponce: the kid-details reply is judged by its
			// status alone.
			if (webServiceResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {
				webServiceResult.setData(true);
			} else {
				webServiceResult.setData(false);
			}
		}

		return webServiceResult;
	}
	
	/**
	 * Parse the Pro Account payment confirmation request
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult object containing a ProSubscriptionResponse object
	 */
	public static WebServiceResult<ProSubscriptionResponse> parseProAccountPaymentConfirmationResponse(String resultString) {

		WebServiceResult<ProSubscriptionResponse> webServiceResult = null;
		
		if (resultString != null) {
			webServiceResult = new WebServiceResult<ProSubscriptionResponse>();
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			// Not gated on the status code. Index 1 must be an object, otherwise getJSONObject
			// throws and data stays unset.
			try {
				JSONArray resultJSON = new JSONArray(resultString);
				JSONObject parentDataJsonObj;
				ProSubscriptionResponse proSubRespObj;
							
				if(resultJSON.length() > 1)
				{
					parentDataJsonObj = resultJSON.getJSONObject(1);
								
					if(parentDataJsonObj != null)
					{
						proSubRespObj = new ProSubscriptionResponse();
						
						// redirectUrl defaults to an empty string and transactionSuccess to false.
						// optBoolean also accepts the text "true".
						proSubRespObj.setRedirectUrl(parentDataJsonObj.optString("redirectUrl", ""));
						proSubRespObj.setSuccesfullTransaction(parentDataJsonObj.optBoolean("transactionSuccess", false));
						
						webServiceResult.setData(proSubRespObj);
					}
				}
			} catch (Exception e) {
				AppLogger.printErrorLog(TAG, "Error when trying to parse Pro account payment Response: \n" + e.getMessage());
			}
		}

		return webServiceResult;
	}

	/**
	 * parse server defined properties
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult object containing a ServerPropertiesObj object
	 */
	public static WebServiceResult<ServerPropertiesObj> parseServerDefinedProperties(String resultString) {

		WebServiceResult<ServerPropertiesObj> webServiceResult = null;
		
		if (resultString != null) {
			webServiceResult = new WebServiceResult<ServerPropertiesObj>();
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webServiceResult.setResponseStatus(respStatus);

			// Always set as data once input is non-null, whatever the status code or any failure.
			// Properties stay unset unless index 1 holds a properties object.
			ServerPropertiesObj serverPropsObj = new ServerPropertiesObj();
			
			try {
				JSONArray resultJSON = new JSONArray(resultString);
				JSONObject parentDataJsonObj;
							
				if(resultJSON.length() > 1)
				{
					parentDataJsonObj = resultJSON.getJSONObject(1);
								
					if(parentDataJsonObj != null && parentDataJsonObj.has("properties"))
					{						
						// getJSONObject throws if properties is not an object. The catch logs it,
						// and the ServerPropertiesObj is still returned without properties.
						serverPropsObj.setProperties(parentDataJsonObj.getJSONObject("properties"));
					}
				}
			} catch (Exception e) {
				AppLogger.printErrorLog(TAG, "Error when trying to parse Pro account payment Response: \n" + e.getMessage());
			}
			
			webServiceResult.setData(serverPropsObj);
		}

		return webServiceResult;
	}
	
	/**
	 * Parse the search content request
	 * 
	 * @param resultString
	 *            The JSON response string from the server
	 * @return WebServiceResult object containing an array list of ContentItemsDataPage objects
	 */
	public static WebServiceResult<ArrayList<ContentItemsDataPage>> parseSearchContentResult(String resultString) {
		WebServiceResult<ArrayList<ContentItemsDataPage>> webResult = new WebServiceResult<ArrayList<ContentItemsDataPage>>();
		
		if (resultString != null) {
			
			ResponseStatus respStatus = BaseResponseJSONParser.parseResposneStatus(resultString);
			webResult.setResponseStatus(respStatus);
			
			if (webResult.getResponseStatus().getErrorCode() != null
							&& webResult.getResponseStatus().getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS))) {

				try {
					JSONArray itemsMainArr = new JSONArray(resultString);					
					
					JSONArray pageContentArr;
					JSONObject contentItemObj;
					JSONArray itemsJsonArr;
					
					ArrayList<ContentItemsDataPage> contentDataPagesLsit = null;
					
					if (itemsMainArr.length() > 1) {
						itemsJsonArr = itemsMainArr.getJSONArray(1);

						if (itemsJsonArr != null && itemsJsonArr.length() > 0) {
							contentDataPagesLsit = new ArrayList<ContentItemsDataPage>();
							
							for (int i = 0; i < itemsJsonArr.length(); i++) {
								contentItemObj = itemsJsonArr.getJSONObject(i);
								
								if (contentItemObj != null) {
									int pageNum = contentItemObj.getInt("pageNum");
									if (contentItemObj.has("resData") && !contentItemObj.isNull("resData")) {
										pageContentArr = contentItemObj
												.getJSONArray("resData");

										if (pageContentArr != null
												&& pageContentArr.length() > 0) {
											ContentItemsDataPage contentItemDataPage = new ContentItemsDataPage();
											contentItemDataPage.setPageNum(pageNum);

											for (int j = 0; j < pageContentArr.length(); j++) {
												JSONObject itemJason = pageContentArr.getJSONObject(j);

												if (itemJason != null) {
													// Unlike parseContentItems, there is no http
													// filtering here. Any non-null item is kept.
													ContentItem contentItem = parseSingleContentItem(itemJason);
													if(contentItem != null) 
													{
														// mPaliteBgColor is set before initColors runs on
														// the item, and only then is the item added to the
														// page.
														contentItem.mPaliteBgColor = -1;
														contentItem.initColors();
														contentItemDataPage.addContentItem(contentItem);
													}
												}
											}

											// As in parseContentItems, a page whose items were all
											// dropped is still added.
											contentDataPagesLsit.add(contentItemDataPage);
										}
									}
								}
							}
						}						
					}
					
					// Null when there were no pages. Any exception leaves data unset, while the
					// status still reports success.
					webResult.setData(contentDataPagesLsit);					
					
				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error when trying to parse content items: " + e.getMessage());
				}
			}
			else
			{
				webResult.setData(null);
			}
		}
		
		return webResult;		
	
	}
}
