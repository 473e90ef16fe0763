/*
 * Builds the language choices for a kid profile from two resource arrays: a list of language codes
 * and a list of short display names. It offers a default list made of the parent's registration
 * language and the app default, checks whether a code is in the code array, and finds a code's
 * index. It also joins short names into a display string. getPresentableSelectedLanguagesString
 * looks each code up with getLanguageCodeIndex and uses that index in the short-name array, so
 * both arrays must share the same order.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment;

import android.content.Context;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;

public class CreateKidProfileFragmentHelper {

    /**
     * The parent's language comes first and the default second, and the default is not repeated.
     * For example, with a default of "en", a parent language of "fr" gives {"fr", "en"}, while a
     * parent language of null or "en" gives {"en"}.
     */
    public static String[] getDefaultLanguages(Context context) {
        String[] result;
        String defaultLanguage = context.getString(R.string.DEFAULT_LANGUAGE);
        String parentLanguage = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData().getLanguage();
        if (parentLanguage == null) {
            parentLanguage = defaultLanguage;
        }
        if (!parentLanguage.equals(defaultLanguage)) {
            result = new String[]{parentLanguage, defaultLanguage};
        } else {
            result = new String[]{defaultLanguage};
        }
        return result;
    }

    public static boolean getIsLanguageCodeAvailable (Context context, String languageCodeToCheck) {
        // Making sure that hebrew codes sent between both platforms will be the same hebrew code
        boolean result = false;
        // A null code is never available, so the method returns false without reading resources.
        if (languageCodeToCheck != null) {
            if (languageCodeToCheck.equals("iw")) {
                languageCodeToCheck = "he";
            }
            String []allAvailableLanguageCodes = context.getResources().getStringArray(R.array.LanguageCodeArray);
            for (String currentAvailableLanguageCode : allAvailableLanguageCodes) {
                if (languageCodeToCheck.equals(currentAvailableLanguageCode)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Codes not found in the code array (index -1) are skipped. If the input is null, or every
     * code is unknown, the result is the SelectLanguage prompt instead of an empty string.
     */
    public static String getPresentableSelectedLanguagesString(Context context, String []selectedLanguages) {
        String result = "";
        if (selectedLanguages != null) {
            String [] selectedLanguagesStringArray = context.getResources().getStringArray(R.array.ShortNameLanguageArray);
            for (String selectedLanguage : selectedLanguages) {
                int selectedLanguageCodeIndex = getLanguageCodeIndex(context, selectedLanguage);
                if (selectedLanguageCodeIndex != -1) {
                    result = result + selectedLanguagesStringArray[selectedLanguageCodeIndex] + ", ";
                }
            }
        }
        if (result.length() == 0) {
            result = context.getString(R.string.SelectLanguage);
        } else {
            // Removes the trailing ", " that the loop adds after each name, so "A, B, " becomes
            // "A, B".
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    /**
     * Linear search that returns the first matching position, or -1 for null or absent codes.
     * Unlike getIsLanguageCodeAvailable, it does not map "iw" to "he", so "iw" gives -1 here.
     */
    public static int getLanguageCodeIndex(Context context, String languageCodeToCheck) {
        int result = -1;
        if (languageCodeToCheck != null) {
            String []allAvailableLanguageCodes = context.getResources().getStringArray(R.array.LanguageCodeArray);
            for (int i=0; i<allAvailableLanguageCodes.length; i++) {
                if (allAvailableLanguageCodes[i].equals(languageCodeToCheck)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

}
