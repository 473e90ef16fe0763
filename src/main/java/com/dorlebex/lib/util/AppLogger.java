/*
 * Wraps android.util.Log and Toast behind the static IS_DEBBUG_MODE switch, so every method does
 * nothing while that switch is false, its starting value. The variants without a tag use
 * GENERAL_TAG. The REST helpers format request URLs, parameters and responses into several log
 * lines through the same gated methods.
 */
package com.dorlebex.lib.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dorlebex.lib.server_connect.api.BaseAPIManager;

import java.util.ArrayList;
import java.util.Set;

public class AppLogger {

    /**
     * Public and writable, so any code can turn all logging on or off at runtime; it is read on
     * every call.
     */
    public static boolean IS_DEBBUG_MODE = false;
    public static final String GENERAL_TAG = "DORLEBEX DEBUG LOG";

    public static final void printInfoLog(String str) {

        if (IS_DEBBUG_MODE)
            Log.i(GENERAL_TAG, str);
    }

    public static final void printInfoLog(String tag, String str) {

        if (IS_DEBBUG_MODE)
            Log.i(tag, str);
    }

    public static final void printWarningLog(String str) {

        if (IS_DEBBUG_MODE)
            Log.w(GENERAL_TAG, str);
    }

    /**
     * Shows a toast only in debug mode. The else belongs to the inner version check. On API 25
     * (N_MR1) the toast is wrapped in a try that swallows any exception; on every other version it
     * is shown directly.
     */
    public static final void printToastLog(Context context, String str) {

        if (IS_DEBBUG_MODE)
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
            catch(Exception ex) {
            }
        }
        else {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }
    public static final void printWarningLog(String tag, String str) {

        if (IS_DEBBUG_MODE)
            Log.w(tag, str);
    }

    public static final void printErrorLog(String str) {

        if (IS_DEBBUG_MODE)
            Log.e(GENERAL_TAG, str);
    }

    public static final void printErrorLog(String tag, String str) {

        if (IS_DEBBUG_MODE)
            Log.e(tag, str);
    }

    public static final void printDebbugLog(String _str) {

        if (IS_DEBBUG_MODE)
            Log.d(GENERAL_TAG, _str);
    }

    /**
     * Same debug gating and version handling as printToastLog.
     */
    public static final void printDebugToast(Context _context, String _str) {
        if (IS_DEBBUG_MODE)
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    Toast.makeText(_context, _str, Toast.LENGTH_SHORT).show();
                }
            catch(Exception ex) {
            }
        }
        else {
            Toast.makeText(_context, _str, Toast.LENGTH_SHORT).show();
        }
    }

    public static final void printDebbugLog(String _tag, String _str) {

        if (IS_DEBBUG_MODE)
            Log.d(_tag, _str);
    }

    /**
     * Logs a GET request as one URL with its query string, putting each parameter on its own line.
     * Keys a=1 and b=2 give url?\na=1&\nb=2, in keySet order. Null or empty ContentValues leave
     * the URL bare, with no "?".
     */
    public static final void printRestGETRequestDebugLog(String _url, ContentValues _contentValues, BaseAPIManager.WEB_SERVICE_REQUEST_TYPE _requestType) {
        if (IS_DEBBUG_MODE) {

            String _requestUrlWithQueryParams = _url;
            if (_contentValues != null) {
                StringBuilder _mQueryParams = new StringBuilder("");
                Set<String> _keys = _contentValues.keySet();
                ArrayList<String> _keysList = new ArrayList<String>();
                _keysList.addAll(_keys);
                String _qParam = "";

                for (int i = 0; i < _keysList.size(); i++) {
                    if (i != 0) {
                        _mQueryParams.append("&");
                    }
                    _mQueryParams.append("\n");
                    _qParam = _keysList.get(i) + "=" + _contentValues.getAsString(_keysList.get(i));

                    _mQueryParams.append(_qParam);
                }

                // The "?" is added only when at least one parameter was appended.
                if (_mQueryParams.length() > 0) {
                    _requestUrlWithQueryParams += "?" + _mQueryParams.toString();

                }

            }
            AppLogger.printInfoLog("|+++| ---  API - GET  ***[REQUEST]***  ###( " + (_requestType != null ? _requestType.toString() : "NO TYPE") + " )###   ---  |+++|\n");
            AppLogger.printDebbugLog(_requestUrlWithQueryParams);
        }
    }

    /**
     * Logs a header holding the URL, then one " > key = value" debug line per parameter. When
     * debug mode is on, _contentValues must be non-null, because its keySet is read directly.
     */
    public static final void printRestPOSTRequestDebugLog(final String _url, final ContentValues _contentValues, final BaseAPIManager.WEB_SERVICE_REQUEST_TYPE _requestType) {

        if (IS_DEBBUG_MODE) {

            AppLogger.printInfoLog("|+++| ---  API - POST ***[REQUEST]***:  ###( " + (_requestType != null ? _requestType.toString() : "NO TYPE") + " )###   ---  |+++|\n" + _url);
            AppLogger.printDebbugLog("\n");

            Set<String> _keys = _contentValues.keySet();
            ArrayList<String> _keysList = new ArrayList<String>();
            _keysList.addAll(_keys);

            for (int i = 0; i < _keysList.size(); i++) {
                AppLogger.printDebbugLog(" > " + _keysList.get(i) + " = " + _contentValues.getAsString(_keysList.get(i)) + "\n");
            }

        }
    }

    /**
     * Prints the response between "|" separator lines. The header always reads [POST], and a null
     * response prints only the header and separators.
     */
    public static void printResponse(String _responseString, String _requestType) {
        if (IS_DEBBUG_MODE) {
            AppLogger.printDebbugLog("|\n|");
            AppLogger.printInfoLog("|+++|   **[RESPONSE]** API : [POST] , RequestType :  [" + _requestType + "]   |+++|\n");
            AppLogger.printDebbugLog("[RESPONSE STRING] : \n");
            if (_responseString != null)
                AppLogger.printDebbugLog("" + _responseString);
            AppLogger.printDebbugLog("|\n|");
        }
    }

    /**
     * Writes the same message 50 times as separate debug lines.
     */
    public static final void shout(String _str) {

        if (IS_DEBBUG_MODE) {
            for (int i = 0; i < 50; i++)
                AppLogger.printDebbugLog(" > " + _str + "\n");
        }
    }

}
