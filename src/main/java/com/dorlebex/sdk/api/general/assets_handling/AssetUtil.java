package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import org.json.JSONObject;

import java.io.File;

/**
 * The widgets' style assets: each asset named by URL in a style is downloaded once into the
 * SDK's asset folder, and the styles the server configuration carries are parsed off the main
 * thread (StyleParser) into the configuration table.
 */
public final class AssetUtil {

    private static final String TAG = AssetUtil.class.getSimpleName();
    private static final String ASSETS_FOLDER = "dorlebex_sdk_assets";

    /** The local file of the asset at this URL (it exists once the asset was loaded). */
    public static File getAssetFile(Context context, String url) {
        File folder = new File(context.getFilesDir(), ASSETS_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = EncoderUtils.SHA1(url == null ? "" : url);
        String lastSegment = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (lastSegment != null && lastSegment.lastIndexOf('.') > 0) {
            name += lastSegment.substring(lastSegment.lastIndexOf('.'));
        }
        return new File(folder, name);
    }

    /**
     * Makes sure the asset named by data[key] is on disk: a style without that key, or with the
     * same URL as before and the file present, needs nothing; else it is downloaded. Blocks.
     *
     * @return false only when a download failed
     */
    public static boolean loadAsset(Context context, JSONObject oldAssets, JSONObject data, String key) {
        String url = data == null ? null : data.optString(key, null);
        if (url == null || url.length() == 0) {
            return true;
        }
        File file = getAssetFile(context, url);
        String oldUrl = oldAssets == null ? null : oldAssets.optString(key, null);
        if (url.equals(oldUrl) && file.exists() && file.length() > 0) {
            return true;
        }
        boolean isOk = BaseConnectionClient.downloadAndSaveFile(url, file);
        if (!isOk) {
            file.delete();
            SDKLogger.printErrorLog(TAG, "Failed to load asset " + key + ": " + url);
        }
        return isOk;
    }

    /** Parses the given style from the stored server configuration in the background. */
    public static void parseStyleAsync(Context context, ParserAsyncTask.StyleType styleType,
                                       ParserAsyncTask.IOnStyleParseListener listener) {
        new ParserAsyncTask(context, styleType, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class ParserAsyncTask extends AsyncTask<Void, Void, Boolean> {

        public enum StyleType {
            GLOBAL_PARAMS_STYLE, INTERSTITIAL_STYLE, BANNER_STYLE
        }

        public interface IOnStyleParseListener {
            void onParseFinished(boolean isOk);
        }

        private final Context mContext;
        private final StyleType mStyleType;
        private final IOnStyleParseListener mListener;

        public ParserAsyncTask(Context context, StyleType styleType, IOnStyleParseListener listener) {
            mContext = context.getApplicationContext();
            mStyleType = styleType;
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                PropertiesObj properties = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
                if (properties == null) {
                    return false;
                }
                switch (mStyleType) {
                    case GLOBAL_PARAMS_STYLE: {
                        String style = properties.getGlobalPropertiesStyle();
                        JSONObject params = style == null ? null : new JSONObject(style).optJSONObject("globalStyleParams");
                        return StyleParser.parseGlobalStyleData(mContext, params);
                    }
                    case INTERSTITIAL_STYLE:
                        return StyleParser.parseInterstitialData(mContext, toJson(properties.getInterstitialViewStyle()));
                    case BANNER_STYLE:
                        return StyleParser.parseBannerData(mContext, toJson(properties.getBannerViewStyle()));
                    default:
                        return false;
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error parsing style " + mStyleType + ": " + e.getMessage());
                return false;
            }
        }

        private static JSONObject toJson(String style) throws org.json.JSONException {
            return style == null || style.length() == 0 ? null : new JSONObject(style);
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            if (mListener != null) {
                mListener.onParseFinished(isOk != null && isOk);
            }
        }
    }
}
