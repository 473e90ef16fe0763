/*
 * Serves the parental-lock dialog strings from a JSON object stored in the app-private file
 * "StringsFile", with a built-in English default for each key. parseStrings pulls the "strings"
 * object out of a response and writes it to that file. getLangString fills a static cache on first
 * use by reading the file through loadStringsFile, then answers every later lookup from that
 * cache. Strings saved after the cache is filled are not picked up until the cache is null or
 * empty again.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class StringAssetsUtils {

    /**
     * Shared across all callers; null until the first lookup, then holds exactly the ten constant
     * keys below.
     */
    private static HashMap<String, String> mLang;
    private static final String TAG = StringAssetsUtils.class.getSimpleName();

    public static final String PLD_TITLE_ACTIVATE = "parentalLockDialogTitleActivate";
    public static final String PLD_TITLE_DEACTIVATE = "parentalLockDialogTitleDeActivate";
    public static final String PLD_TITLE_FOR_GOOGLE_PLAY = "parentalLockDialogTitleForGooglePlay";
    public static final String PLD_TITLE_WRONG_SELECTION = "parentalLockDialogWrongSelection";
    public static final String PLD_TITLE_WRONG_SELECTION_TRY_AGAIN = "parentalLockDialogWrongSelectionTryAgain";
    public static final String PLD_TITLE_LOCK_ACTIVATED = "parentalLockDialogLockActivatedTitle";
    public static final String PLD_TITLE_LOCK_DEACTIVATED = "parentalLockDialogLockDeactivatedTitle";
    public static final String PLD_TITLE_LOCK_ACTIVATION_NEW = "parentalLockDialogMessageParentalLockActivationNew";
    public static final String PLD_TITLE_LOCK_DEACTIVATION_NEW="parentalLockDialogMessageParentalLockDeactivationNew";
    public static final String PLD_TITLE_GOOGLE_PLAY_GATE_NEW = "parentalLockDialogMessageGooglePlayGateNew";

    public static String getLangString(Context context, String langConst) {
        initStrings(context);

        // Any key other than the ten constants is absent from the cache and yields an empty
        // string.
        if (mLang.containsKey(langConst)) {
            return mLang.get(langConst);
        }

        return "";
    }

    private static void initStrings(Context context) {
        // Once filled, the map holds ten entries and is never empty, so the file is read again
        // only if the field is reset.
        if (mLang == null || mLang.isEmpty()) {
            mLang = new HashMap<String, String>();
            JSONObject stringObj = loadStringsFile(context);
            // A missing or unparsable file gives null; the empty object makes every optString
            // below fall back to its default.
            if (stringObj == null) {
                stringObj = new JSONObject();
            }

            // optString takes the file's value when the key is present, else the English default;
            // a file holding only {"parentalLockDialogTitleActivate":"X"} gives "X" here and
            // defaults for the other nine keys.
            mLang.put(PLD_TITLE_ACTIVATE, stringObj.optString(PLD_TITLE_ACTIVATE, "Activate\nParental Lock?"));
            mLang.put(PLD_TITLE_DEACTIVATE, stringObj.optString(PLD_TITLE_DEACTIVATE, "Deactivate\nParental Lock?"));
            mLang.put(PLD_TITLE_FOR_GOOGLE_PLAY, stringObj.optString(PLD_TITLE_FOR_GOOGLE_PLAY, "Parental Lock"));
            mLang.put(PLD_TITLE_WRONG_SELECTION, stringObj.optString(PLD_TITLE_WRONG_SELECTION, "Wrong selection..."));
            mLang.put(PLD_TITLE_WRONG_SELECTION_TRY_AGAIN, stringObj.optString(PLD_TITLE_WRONG_SELECTION_TRY_AGAIN, "TRY AGAIN"));
            mLang.put(PLD_TITLE_LOCK_ACTIVATED, stringObj.optString(PLD_TITLE_LOCK_ACTIVATED, "LOCK ACTIVATED"));
            mLang.put(PLD_TITLE_LOCK_DEACTIVATED, stringObj.optString(PLD_TITLE_LOCK_DEACTIVATED, "LOCK DEACTIVATED"));
            mLang.put(PLD_TITLE_LOCK_ACTIVATION_NEW,stringObj.optString(PLD_TITLE_LOCK_ACTIVATION_NEW, "To block external links solve the equation"));
            mLang.put(PLD_TITLE_LOCK_DEACTIVATION_NEW,stringObj.optString(PLD_TITLE_LOCK_DEACTIVATION_NEW, "To enable external links solve the equation"));
            mLang.put(PLD_TITLE_GOOGLE_PLAY_GATE_NEW,stringObj.optString(PLD_TITLE_GOOGLE_PLAY_GATE_NEW, "Solve the equation to access content"));
        }
    }

    /**
     * Expects {"data":{"strings":{...}}}; if either level is missing nothing is saved. The result
     * is false on every path, written or not, and parse errors are logged rather than thrown.
     */
    public static boolean parseStrings(Context context, String response) {
        if (response != null) {
            try {
                JSONObject resp = new JSONObject(response);
                JSONObject theData = resp.optJSONObject("data");
                if (theData != null) {
                    JSONObject strings = theData.optJSONObject("strings");
                    if (strings != null) {
                        saveStringsFile(context, strings);
                    }
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to parse strings: " + e.getMessage());
            }
        }
        return false;
    }

    public static JSONObject loadStringsFile(Context context) {
        JSONObject retStringsObj = null;
        StringBuilder sb = new StringBuilder();
        try {
            // Throws here when the file does not exist yet, which the catch turns into a logged
            // error and a null result.
            FileInputStream fis = context.openFileInput("StringsFile");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line = bufferedReader.readLine();
            while (line != null) {
                // Lines are joined without separators, which keeps JSON valid because JSON strings
                // cannot contain raw line breaks.
                sb.append(line);
                line = bufferedReader.readLine();
            }
            isr.close();
            retStringsObj = new JSONObject(sb.toString());
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load strings file: " + e.getMessage());
        }
        return retStringsObj;
    }

    private static void saveStringsFile(Context context, JSONObject stringObj) {
        try {
            File dir = context.getFilesDir();
            File file = new File(dir, "StringsFile");
            // Removes the old file so the new one holds only the latest strings object.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = context.openFileOutput("StringsFile", Context.MODE_PRIVATE);
            // Bytes use the platform default charset, the same one the InputStreamReader in
            // loadStringsFile uses to read them back.
            fos.write(stringObj.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to create strings file: " + e.getMessage());
        }
    }
}
