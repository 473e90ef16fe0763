/*
 * Application object that owns the app's shared managers and the active session. onCreate
 * registers runtime receivers on API 26 and later, initializes Fresco, then builds the API, store,
 * cache, toast and wallpaper managers and starts an ANRBuster whose start callback computes the
 * density-based image scale factor. Every object that releaseResource nulls has a lazy getter that
 * builds it again on the next call. The session is loaded from the local database on first access,
 * changed and saved through the updateSession overloads, and cleared by stopSession.
 */
package com.dorlebex.application;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dorlebex.database.feed_content.FeedContentDbHelepr;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.dorlebex_timer.DorlebexTimer;
import com.dorlebex.lib.anr_handler.ANRBuster;
import com.dorlebex.lib.anr_handler.ANRBusterListener;
import com.dorlebex.lib.app.data_infrastructure.FirstTimeFlowData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.app.server_connect.api.DorlebexAPIManager;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.data_cache.DataCacheManager;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.event_loger.SyncReciever;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.server_connect.api.DorlebexStoreAPIManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.AppSoundManager;
import com.dorlebex.likes_managment.LikesManager;
import com.dorlebex.promoted_apps.GlobalPromotedAppsManager;
import com.dorlebex.promoted_apps.PromotedAppsManager;
import com.dorlebex.recievers_and_listeners.AppMainReciever;
import com.dorlebex.safe_envieronment.SafeEnviermentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.dialogs.DorlebexToastManager;
import com.dorlebex.ui.wallpaper_helper.WallpaperHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Application object of dorlebex
 */
public class DorlebexApplication extends LibApplication {

    public final static String IS_GUEST_MODE = "isGuestMode";

    /**
     * Stays 1.0 until the ANRBuster start callback computes it, and for any density that
     * calculsteDeviceGeneralImageScaleFactor does not list.
     */
    private float mGeneralImageScaleFactor = 1.0f;

    private static final String TAG = DorlebexApplication.class.getSimpleName();

    private FirstTimeFlowData mFirstTimeFlowData;
    private DorlebexAPIManager mDorlebexApiMAnager;
    private DataCacheManager mDataChacheMAnager;
    private DorlebexSession mDorlebexSession;
    private DorlebexTimer mDorlebexTimer;
    private SafeEnviermentHelper safeEnviermentHelper;
    private DorlebexToastManager mToastManager;
    private AppSoundManager sAppSoundManager;
    /**
     * First filled from the stored copy in loadServerDefinedPropertiesFromServer, then replaced by
     * a successful server response; getServerProperties loads it lazily while it is still null.
     */
    protected ServerPropertiesObj mServerPropertiesObj;
    private LikesManager mLikesManager;
    private WallpaperHelper mWallpaperHelper;
    private FeedContentDbHelepr mContentDbHelepr;
    private PromotedAppsManager sPromotedAppsManager;
    private AppMainReciever mAppMainReciever;
    private GlobalPromotedAppsManager mGlobalPromotedAppsManager;
    private SyncReciever mSyncRecievere;
    private DorlebexStoreAPIManager sDorlebexStoreAPIMamager;

    public DorlebexApplication() {
        // Field initializers run before this body, so mDefaultUEH has already captured the
        // previous default handler before it is replaced here; the new handler then chains to it.
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
    }

    /**
     * Logs the crash and sends it as a crash event, then passes it to the previously installed
     * handler so that handler still runs. String.valueOf turns a missing message into the text
     * "null" for the event.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            AppLogger.printErrorLog(TAG, "Uncaught Exception: " + e.getMessage());
            LogEventHelperTypeEvent.sendDorlebexCrashLog(getApplicationContext(), String.valueOf(e.getMessage()));
            mDefaultUEH.uncaughtException(thread, e);

        }
    };

    private Thread.UncaughtExceptionHandler mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Registers only on API 26 and later, where most implicit broadcasts reach only receivers
     * registered at runtime; the null check keeps a repeated call from registering a second
     * receiver.
     */
    private void registerPackageChangeReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mAppMainReciever == null) {
                mAppMainReciever = new AppMainReciever();
                mAppMainReciever.register(this, mAppMainReciever.getIntentFilter());
            }
        }
    }

    /**
     * Same registration pattern as registerPackageChangeReceiver, applied to the sync receiver.
     */
    private void registerSyncReciever() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mSyncRecievere == null) {
                mSyncRecievere = new SyncReciever();
                mSyncRecievere.register(this, mSyncRecievere.getIntentFilter());
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Receivers and Fresco are set up before initApplication, so they are in place even when
        // it throws; that exception is logged and startup continues, leaving any manager not yet
        // built to its lazy getter.
        registerPackageChangeReceiver();
        registerSyncReciever();
        Fresco.initialize(getApplicationContext());
        try {
            initApplication();
        }catch (Exception e){
            AppLogger.printErrorLog(TAG , "Error when trying to init application: " +e.getMessage());
        }

    }


    @Override
    protected void initApplication() {
        super.initApplication();
        mDorlebexApiMAnager = new DorlebexAPIManager(this);
        sDorlebexStoreAPIMamager = new DorlebexStoreAPIManager(this);
        safeEnviermentHelper = new SafeEnviermentHelper(this);
        mFirstTimeFlowData = new FirstTimeFlowData();
        mDataChacheMAnager = new DataCacheManager(this);
        mToastManager = new DorlebexToastManager(this);
        mWallpaperHelper = new WallpaperHelper(this);

        DorlebexEventManager.initDorlebexEventManager(this);

        // The weak reference keeps the listener from holding the application strongly;
        // calculsteDeviceGeneralImageScaleFactor ignores a cleared (null) reference.
        final WeakReference<Context> finalDorlebexApplication = new WeakReference<Context>(this);
        ANRBuster aNRBuster = new ANRBuster(new ANRBusterListener() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onStart() {
                calculsteDeviceGeneralImageScaleFactor(finalDorlebexApplication.get());
            }

            @Override
            public void onANRDetected() {

            }
        });
        // The scale factor is set only once onStart fires, so getGenDeviceImageScaleFactor returns
        // 1.0 before that.
        aNRBuster.start();
        sPromotedAppsManager = new PromotedAppsManager();
        mGlobalPromotedAppsManager = new GlobalPromotedAppsManager();

    }


    /**
     * Callback pair for startAsyncTask: doInBackgroundMethod runs on an AsyncTask worker thread,
     * then onPostExecuteMethod runs on the main thread after it returns.
     */
    public interface AsyncTaskMethod {
        void doInBackgroundMethod();

        void onPostExecuteMethod();
    }


    /**
     * A null asyncTaskMethod makes both phases no-ops; asyncTaskName only labels the debug logs.
     */
    private static void startAsyncTask(final AsyncTaskMethod asyncTaskMethod, final String asyncTaskName) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (asyncTaskMethod != null) {
                    AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: doInBackground " + asyncTaskName);
                    asyncTaskMethod.doInBackgroundMethod();
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                if (asyncTaskMethod != null) {
                    AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: onPostExecute " + asyncTaskName);
                    asyncTaskMethod.onPostExecuteMethod();
                }
            }
        };
        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so
        // THREAD_POOL_EXECUTOR is used to let tasks run in parallel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.execute();
        } else {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Loads the stored properties synchronously so getServerProperties has a value while the
     * request runs, then asks the server. A successful response replaces the field and is stored,
     * while errors leave the stored copy in use.
     */
    public void loadServerDefinedPropertiesFromServer(final Context context) {
        mServerPropertiesObj = getLazyDatabase(context).getServerDefinedProperties().loadAppProperties();
        // Its own manager: the shared one's requests are cancelled by the first fragment load of the same start.
        new DorlebexAPIManager(context).getServerDefinedProperties(getApplicationContext(), new BaseAPIManager.WebServiceResultCallback<ServerPropertiesObj>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                // Only a successful status with non-null data is used; anything else keeps the
                // value loaded at the start of the method.
                if (result != null && result.getResponseStatus() != null && result.getResponseStatus().getIsSuccssesfull()) {
                    if (result.getData() != null) {
                        mServerPropertiesObj = (ServerPropertiesObj) result.getData();
                        if (mServerPropertiesObj != null && mServerPropertiesObj.getIsSyncAllAppsActivated()) {

                            // The stored copy must be read before insertAppPropertiesAsync below
                            // replaces it. Only an off-to-on change of sync-all-apps triggers the
                            // reset; nothing stored yet counts as off.
                            ServerPropertiesObj tempServerPropertiesObj = getLazyDatabase(context).getServerDefinedProperties().loadAppProperties();
                            // With no stored properties the reset is skipped. Example: stored
                            // sync-all is false and the response says true, so unsyncAllApps and
                            // AppsEngine.startLogics run; the insert below then stores true, so
                            // the next true response skips the reset.
                            if (tempServerPropertiesObj != null) {
                                if (!tempServerPropertiesObj.getIsSyncAllAppsActivated()) {
                                    //THIS IS THE ONLY TIME when the sync all apss is turnd ON we need to invoke default settings
                                    if (context != null) {
                                        getLazyDatabase(context).getAppsTable().unsyncAllApps();
                                        AppsEngine.startLogics(context, null);
                                    }
                                }
                            }

                        }

                        // Stored whether or not sync-all is on, so the next load starts from this
                        // response.
                        if (context != null) {
                            getLazyDatabase(context).getServerDefinedProperties().insertAppPropertiesAsync(mServerPropertiesObj);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });


    }


    /**
     * Rebuilds the manager on sApplication after releaseResource cleared it.
     */
    public DorlebexAPIManager getDorlebexApiManager() {

        if (mDorlebexApiMAnager == null) {
            mDorlebexApiMAnager = new DorlebexAPIManager(sApplication);
        }

        return mDorlebexApiMAnager;
    }

    /**
     * Returns the application's shared manager when an instance exists; otherwise builds an
     * unshared one on the given context.
     */
    public static DorlebexAPIManager getLazyDorlebexApiManager(Context context) {
        DorlebexAPIManager dorlebexAPIManager = null;
        if (getApplicationInstance() != null) {
            dorlebexAPIManager = getApplicationInstance().getDorlebexApiManager();
        }

        if (dorlebexAPIManager == null) {
            dorlebexAPIManager = new DorlebexAPIManager(context);
        }

        return dorlebexAPIManager;
    }

    /**
     * Synchronized so concurrent first calls share one DatabaseManager. sApplication is preferred
     * as the context, and the argument is used only when sApplication is null.
     */
    public synchronized DatabaseManager getLazyDatabase(Context context) {

        if (mDatabaseManager == null) {
            if (sApplication != null) {
                mDatabaseManager = new DatabaseManager(sApplication);
            }
        }

        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager(context);
        }
        return mDatabaseManager;

    }

    public DorlebexStoreAPIManager getDorlebexStoreAPIMamager() {
        if (sDorlebexStoreAPIMamager == null) {
            sDorlebexStoreAPIMamager = new DorlebexStoreAPIManager(sApplication);
        }
        return sDorlebexStoreAPIMamager;
    }

    public FirstTimeFlowData getFirstTimeFlowData() {
        if (mFirstTimeFlowData == null) {
            mFirstTimeFlowData = new FirstTimeFlowData();
        }
        return mFirstTimeFlowData;
    }

    public SafeEnviermentHelper getSafeEnviornmetHelper() {
        if (safeEnviermentHelper == null) {
            safeEnviermentHelper = new SafeEnviermentHelper(sApplication);
        }
        return safeEnviermentHelper;
    }

    public DataCacheManager getDataCacheManager() {
        if (mDataChacheMAnager == null) {
            mDataChacheMAnager = new DataCacheManager(sApplication);
        }
        return mDataChacheMAnager;
    }

    public DorlebexToastManager getToastManager() {
        if (mToastManager == null) {
            mToastManager = new DorlebexToastManager(sApplication);
        }
        return mToastManager;
    }


    public LikesManager getLikesManager() {
        if (mLikesManager == null) {
            mLikesManager = new LikesManager(sApplication);
        }
        return mLikesManager;
    }

    public FeedContentDbHelepr getFeedContentDBHelper() {
        if (mContentDbHelepr == null) {
            mContentDbHelepr = new FeedContentDbHelepr(sApplication);
        }
        return mContentDbHelepr;
    }

    /**
     * Whichever overload runs first fixes the helper's context; later calls ignore the argument.
     */
    public FeedContentDbHelepr getFeedContentDBHelper(Context context) {
        if (mContentDbHelepr == null) {
            mContentDbHelepr = new FeedContentDbHelepr(context);
        }
        return mContentDbHelepr;
    }


    public WallpaperHelper getWallpaperHelper() {
        if (mWallpaperHelper == null) {
            mWallpaperHelper = new WallpaperHelper(sApplication);
        }
        return mWallpaperHelper;
    }


    /**
     * Loads the session from the database on first use, and again after stopSession or
     * releaseResource cleared it.
     */
    public DorlebexSession getActiveSession() {
        if (mDorlebexSession == null) {
            loadActiveUSerDataSessionParams();
        }
        return mDorlebexSession;
    }

    /**
     * this method reloads the working session data from the local sqlight database
     */
    public void reloadActiveSession() {
        loadActiveUSerDataSessionParams();
    }

    /**
     * Builds the session from the active-session, parent and kids tables. With an active kid id,
     * the first kid loaded for it becomes the session kid, or none if no row matches. Without an
     * id, a kid is set only when exactly one is stored; two stored kids leave the kid data as the
     * session table returned it.
     */
    private void loadActiveUSerDataSessionParams() {
        mDorlebexSession = getDatabase().getActiveSessionTable().loadDorlebexSession();
        mDorlebexSession.setParentData(mDatabaseManager.getParentTable().loadParent());
        if (mDorlebexSession.getActiveKidID() != null) {
            ArrayList<KidData> mActiveKidsList = mDatabaseManager.getKidsTable().loadKids(mDorlebexSession.getActiveKidID());
            if (mActiveKidsList != null && !mActiveKidsList.isEmpty()) {
                mDorlebexSession.setKidData(mActiveKidsList.get(0));
            } else {
                mDorlebexSession.setKidData(null);
            }
        } else {
            ArrayList<KidData> mActiveKidsList = mDatabaseManager.getKidsTable().loadKids(null);
            if (mActiveKidsList.size() == 1) {
                mDorlebexSession.setKidData(mActiveKidsList.get(0));
            }
        }

    }


    /**
     * Expects exactly two values, [0] for block mode and [1] for lock mode; null or any other
     * length changes and saves nothing. The getActiveSession() call loads the session so the
     * following lines can use the field directly, and temporary desktop items are cleared before
     * the save.
     */
    public void updateSession(boolean[] blockLockMode) {
        if (blockLockMode != null && blockLockMode.length == 2) {
            getActiveSession().setIsBlockModeActivated(blockLockMode[0]);
            mDorlebexSession.setIsLockModeActivated(blockLockMode[1]);
            mDorlebexSession.clearTempDesktopItems();
            getDatabase().getActiveSessionTable().saveDorlebexSession(mDorlebexSession);

        }
    }

    /**
     * Saves the current session field as it is, without loading it first.
     */
    public void updateSession() {
        getDatabase().getActiveSessionTable().saveDorlebexSession(mDorlebexSession);
    }

    /**
     * sets the kid with the given id as the session kid and saves the session
     *
     * @param kidID
     */
    public void updateSession(String kidID) {
        // kidID must match a stored kid, since get(0) throws when loadKids returns an empty list.
        ArrayList<KidData> mActiveKidsList = getLazyDatabase(this).getKidsTable().loadKids(kidID);
        getActiveSession().setKidData(mActiveKidsList.get(0));
        getDatabase().getActiveSessionTable().saveDorlebexSession(mDorlebexSession);

    }

    /**
     * sets whether user validation is required and saves the session
     *
     * @param isValidateUserRequired
     */
    public void updateSession(boolean isValidateUserRequired) {
        getActiveSession().setIsValidateUserRequired(isValidateUserRequired);
        getDatabase().getActiveSessionTable().saveDorlebexSession(mDorlebexSession);

    }

    /**
     * replaces the session and stores its kid and parent data in the database
     *
     * @param dorlebexSession
     */
    public void updateSession(DorlebexSession dorlebexSession) {
        // Makes the given session's kid the only stored kid and its parent the only stored parent:
        // both tables are emptied before the insert, so earlier kids and parents are dropped.
        this.mDorlebexSession = dorlebexSession;
        ArrayList<KidData> al = new ArrayList<>();
        al.add(mDorlebexSession.getKidData());
        getDatabase().getKidsTable().deleteKids(null);
        getDatabase().getKidsTable().insertKids(al);
        getDatabase().getActiveSessionTable().saveDorlebexSession(mDorlebexSession);
        getDatabase().getParentTable().deleteParent();
        getDatabase().getParentTable().insertParent(mDorlebexSession.getParentData());
    }


    /**
     * Makes sure a session exists to save and stops the timer. The save happens before the kid is
     * cleared, so the cleared kid is not written; the field is then nulled, and the next
     * getActiveSession reloads from the database.
     */
    public void stopSession() {
        if (mDorlebexSession == null) {
            getActiveSession();
        }

        if (mDorlebexTimer != null) {
            mDorlebexTimer.stopTimer();
        }

        getDatabase().getActiveSessionTable().saveDorlebexSession(mDorlebexSession);
        mDorlebexSession.setKidData(null);
        mDorlebexSession = null;
    }


    public DorlebexTimer getDorlebexTimer() {
        if (mDorlebexTimer == null) {
            mDorlebexTimer = new DorlebexTimer();
        }
        return mDorlebexTimer;
    }

    /**
     * @return instance of the application context
     */
    public static synchronized DorlebexApplication getApplicationInstance() {
        // Casts the shared sApplication, so this is null until that field is set.
        return ((DorlebexApplication) sApplication);
    }

    public AppSoundManager getAppSoundManager() {
        if (sAppSoundManager == null) {
            sAppSoundManager = new AppSoundManager(sApplication);
        }
        return sAppSoundManager;
    }


    public float getGenDeviceImageScaleFactor() {
        return mGeneralImageScaleFactor;
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the two running-low levels clear Fresco's in-memory image caches; every other level
        // just calls the superclass.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:// The device is running low on memory.
            case TRIM_MEMORY_RUNNING_CRITICAL:// The device is running extremely low on memory.
                AppLogger.printWarningLog(" ##########  ON TRIM MEOMORY REQUEST INVOKED ##########");
                AppLogger.printWarningLog(" ########## ################################## ##########");
                AppLogger.printWarningLog(" ##########  ########## ########## ########## ##########");
                //handle the trimm memory case
                Fresco.getImagePipeline().clearMemoryCaches();

                break;
        }

    }

    /**
     * Drops the references so each lazy getter builds a fresh object on its next call. The
     * promoted-apps managers, receivers, server properties and scale factor are left as they are.
     */
    public void releaseResource() {
        mDatabaseManager = null;
        mDorlebexApiMAnager = null;
        sDorlebexStoreAPIMamager = null;
        mFirstTimeFlowData = null;
        mDorlebexSession = null;
        safeEnviermentHelper = null;
        mDataChacheMAnager = null;
        mToastManager = null;
        sAppSoundManager = null;
        mLikesManager = null;
        mContentDbHelepr = null;
        mWallpaperHelper = null;
        mDorlebexTimer = null;

    }


    public PromotedAppsManager getPromotedAppsManager() {
        if (sPromotedAppsManager == null) {
            sPromotedAppsManager = new PromotedAppsManager();
        }
        return sPromotedAppsManager;
    }


    public GlobalPromotedAppsManager getGlobalPromotedAppsManager() {
        if (mGlobalPromotedAppsManager == null) {
            mGlobalPromotedAppsManager = new GlobalPromotedAppsManager();
        }
        return mGlobalPromotedAppsManager;
    }


    public void resetPromotedAppsManager() {
        // The next getPromotedAppsManager call creates a new manager.
        sPromotedAppsManager = null;
    }


    public void resetGlobalPromotedAppsManager() {
        // The next getGlobalPromotedAppsManager call creates a new manager.
        mGlobalPromotedAppsManager = null;
    }


    public BaseFragmentEngine getFragmentEngineInstance(Activity activity, FragmentManager fragmentManager) {
        // Builds a new engine on each call; nothing is cached.
        return new FragmentsEngine(activity, fragmentManager);
    }


    /**
     * Falls back to the stored properties through getLazyDatabase.
     */
    public synchronized ServerPropertiesObj getServerProperties() {

        // Once the field is set, later calls return it without touching the database.
        if (mServerPropertiesObj == null) {
            mServerPropertiesObj = getLazyDatabase(this).getServerDefinedProperties().loadAppProperties();
        }
        return mServerPropertiesObj;

    }

    /**
     * Denser screens get smaller factors: 160 dpi gives 0.75, 240 gives 0.55, 320 gives 0.45, 480
     * gives 0.35 and 640 gives 0.3. Any other density, such as 420 dpi, leaves the factor
     * unchanged, which is 1.0 unless it was set before.
     */
    private void calculsteDeviceGeneralImageScaleFactor(Context context) {
        if (context != null) {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            switch (outMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    mGeneralImageScaleFactor = 0.75f;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    mGeneralImageScaleFactor = 0.55f;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    mGeneralImageScaleFactor = 0.45f;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    mGeneralImageScaleFactor = 0.35f;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    mGeneralImageScaleFactor = 0.3f;
                    break;
                default:
                    break;
            }
        }
    }


}
