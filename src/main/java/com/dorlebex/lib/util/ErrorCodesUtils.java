/*
 * Holds the numeric error codes used by the app and turns a code, given as a string, into a
 * localized message from the library's string resources. convertErrorCodeToText parses the string,
 * matches it against these constants, and falls back to a generic default message for any number
 * without a case of its own. With no Context it cannot load resources, so it returns the code
 * string unchanged.
 */
package com.dorlebex.lib.util;

import android.content.Context;

import com.dorlebex.lib.R;

public class ErrorCodesUtils {

    private static final String TAG = ErrorCodesUtils.class.getSimpleName();

    /**
     * Has no case in convertErrorCodeToText, so "-1" is shown as the default message.
     */
    public static final int NULL = -1;

    //System General Error Codes
    public static final int SERVER_ERROR = 99;
    public static final int NO_INTERNET_CONNECTION = 100;
    public static final int USER_PASSWORD_RECOVERY_INVALID_PARAMETERS = 101;
    public static final int USER_PASSWORD_RECOVERY_TIME_BETWEEN_RE_SEND_NOT_OVER = 102;
    public static final int RECOVER_USER_PASSWORD_SUCCESS = 103;
    public static final int ERROR_GETTING_FEED_FOR_KID = 104;

    //Register and Login

    public static final int USER_ALREADY_EXIST = 1001;
    public static final int EMAIL_NOT_AVAILABLE = 1002;
    public static final int SUCCESS = 1000;
    public static final int CREDIT_CARD_NUMBER_NOT_VALID = 1006;
    public static final int USER_IS_NOT_A_SHOPPER = 1007;
    public static final int EMAIL_NOT_EXIST_ERROR = 1013;
    public static final int NOT_AVAILABLE_IN_GUEST_MODE_ERROR = 1014;
    public static final int LOGIN_ERROR_INCORRECT_DETAILS = 1016;

    public static final int NOT_ENOUGH_COINS = 1008;
    public static final int ERROR_GETTING_CONTENT = 1017;
    public static final int NOT_AUTHORIZED_ERROR = 1018;
    public static final int PRO_ACCOUNT_TRANSACTION_VALIDATION = 1019;


    /**
     * A null context returns errorCode as is, even when it is null. A null errorCode with a
     * context gives the default message. A non-numeric code such as "abc" throws
     * NumberFormatException, which is caught and logged, and the string "abc" itself is returned.
     * Integer.parseInt rejects surrounding spaces, so " 99" is also returned unchanged.
     */
    public static String convertErrorCodeToText(Context context, String errorCode) {
        // falls back to the given code when it can't be translated
        String errorText = errorCode;
        if (context != null) {
            if (errorCode != null) {
                try {
                    int errorCodeInt = Integer.parseInt(errorCode);
                    if (context != null) {
                        // Codes 104, 1000, 1007, 1014 and 1017 have no case here and reach the
                        // default branch, so SUCCESS (1000) is also shown with the default error
                        // text.
                        switch (errorCodeInt) {
                            //System General Error Codes
                            case SERVER_ERROR:
                                errorText = context
                                        .getString(R.string.server_connection_error);
                                break;

                            case NO_INTERNET_CONNECTION:
                                errorText = context
                                        .getString(R.string.ErrorCode_NO_INTERNENT_CONNECTION);
                                break;

                            case USER_PASSWORD_RECOVERY_INVALID_PARAMETERS:
                                errorText = context
                                        .getString(R.string.ErrorCode_RECOVER_USER_PASSWORD_INVALID_PARAMETES);
                                break;

                            case USER_PASSWORD_RECOVERY_TIME_BETWEEN_RE_SEND_NOT_OVER:
                                errorText = context
                                        .getString(R.string.ErrorCode_RECOVER_USER_PASSWORD_TIME_NOT_OVER_BETWEEN_REQUESTS);
                                break;
                            case RECOVER_USER_PASSWORD_SUCCESS:
                                errorText = context
                                        .getString(R.string.ErrorCode_RECOVER_USER_PASSWORD_SUCCESS);
                                break;
                            //Register and Login
                            case USER_ALREADY_EXIST:
                                errorText = context
                                        .getString(R.string.ErrorCode_USER_ALREADY_EXIST);
                                break;
                            case EMAIL_NOT_AVAILABLE:
                                errorText = context
                                        .getString(R.string.ErrorCode_EMAIL_NOT_AVAILABLE);
                                break;
                            case CREDIT_CARD_NUMBER_NOT_VALID:
                                errorText = context
                                        .getString(R.string.ErrorCode_CREDIT_CARD_NUMBER_NOT_VALID);
                                break;
                            case NOT_ENOUGH_COINS:
                                errorText = context
                                        .getString(R.string.ErrorCode_NOT_ENOUGH_COINS_ERROR);
                                break;
                            case EMAIL_NOT_EXIST_ERROR:
                                errorText = context
                                        .getString(R.string.ErrorCode_EMAIL_NOT_EXIST_ERROR);
                                break;
                            case LOGIN_ERROR_INCORRECT_DETAILS:
                                errorText = context
                                        .getString(R.string.ErrorCode_LOGIN_ERROR_INCORRECT_DETAILS);
                                break;
                            case NOT_AUTHORIZED_ERROR:
                                errorText = context.getString(R.string.ErrorCode_DEVICE_NOT_AUTHORIZED);
                                break;
                            case PRO_ACCOUNT_TRANSACTION_VALIDATION:
                                errorText = context.getString(R.string.ErrorCode_PRO_ACCOUNT_PAYMENT_VALIDATION_ERROR);
                                break;
                            // Any other number, including ones not declared above, gets the
                            // generic message instead of the raw code.
                            default:
                                errorText = context.getString(R.string.ErrorCode_DEFAULT);
                                break;

                        }
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to parse errorCode: "
                            + e.getMessage());
                }
            } else
                errorText = context.getString(R.string.ErrorCode_DEFAULT);
        }
        return errorText;
    }
}
