/*
 * Exercises the SDK inside the running program under Robolectric: start-up against the ad service,
 * MainActivity's interstitial on lobby and desktop-back actions, fall-through in the waterfall,
 * content clicks, the sum-based parental gate, the host banner and install attribution. Before
 * each test, freshProcess clears static singletons by reflection. Most tests then call
 * startWithSdk, which waits for DorlebexSDK to initialise and for the event log to finish syncing.
 * No JavaScript runs on the JVM, so tests read the URL or script last given to a Robolectric web
 * view and then call the page's Java bridge methods themselves, in the order the page would. Tests
 * that change the server's app properties restore them in finally.
 */
package com.dorlebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.desktop.DesktopTestBase;
import com.dorlebex.dorlebex_os_ads.InterstitialFragmentDialog;
import com.dorlebex.events.EventManager;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.structure.IsEventRecord;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.dialogs.AdExplanationDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs of the SDK part, from the program's start against the stub ad service. */
@RunWith(DorlebexTestRunner.class)
public class SdkJobsTest {

    /** Each test is a fresh process: the SDK's process-wide state starts empty. */
    @Before
    public void freshProcess() {
        // EventBus keeps its default instance in this static field; clearing it means subscribers
        // registered by an earlier test's activities are no longer reached.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Cleared so that DorlebexSDK does not report itself initialised from an earlier test, and
        // isInitialised is reached again only by this start.
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "isInitialized", false);
        // Cleared so that EventManager.getInstance does not return the manager built for an
        // earlier test's context.
        ReflectionHelpers.setStaticField(EventManager.class, "mEventManager", null);
        // The three cached default web views of HtmlManager are cleared so that no page built for
        // an earlier test's activity is reused.
        for (String view : new String[]{"mDefaultHtmlWebView", "mIntrstDefaultHtmlWebView", "mRewardedDefaultHtmlWebView"}) {
            ReflectionHelpers.setStaticField(HtmlManager.class, view, null);
        }
    }

    /** Starts the program and waits for the SDK to initialise against the stand-in. */
    private static MainActivity startWithSdk() {
        MainActivity activity = AppTestSupport.startProgram().get();
        // Polls up to 20000 ms, calling isInitialised on each poll.
        assertTrue("SDK initialised", AppTestSupport.waitUntil(DorlebexSDK::isInitialised, 20000));
        // the event syncs have sent what was logged (the waterfall's impression may come after the
        // init's sync: the app's own sync is asked again): later events wait in the log
        assertTrue(AppTestSupport.waitUntil(() -> {
            // Each poll asks whether events still need syncing. If they do, it starts a sync and
            // reports not done, so syncing is asked again until nothing is pending or 10000 ms
            // pass.
            EventManager events = EventManager.getInstance(activity);
            if (events.getIsNeedEventsSync(activity)) {
                events.startEventsSync(activity);
                return false;
            }
            return true;
        }, 10000));
        return activity;
    }

    /** A content row as the ad service sends it, read by the SDK's own parser. */
    private static ContentItem item(String id, ContentType type, String data, int promoted) throws Exception {
        // Builds the map from column name to index that the ContentItem constructor reads the row
        // by: id at 0 through advertiser_id at 5, the same order in which the values are put
        // below.
        HashMap<String, Integer> keys = new HashMap<>();
        String[] names = {"id", "type", "title", "data", "promoted", "advertiser_id"};
        for (int i = 0; i < names.length; i++) {
            keys.put(names[i], i);
        }
        // Values in column order: id, the type's wire value, the title "Item " plus id, data, the
        // promoted flag and advertiser id "7". For example, item("site", ...) gets the title "Item
        // site".
        JSONArray row = new JSONArray().put(id).put(type.getValue()).put("Item " + id).put(data).put(promoted).put("7");
        return new ContentItem(row, keys);
    }

    /** The activity intents started since the last call. */
    private static List<Intent> started(Activity activity) {
        // Drains the application's queue of started intents, so each call returns only the starts
        // since the previous call, and an empty list when there are none.
        List<Intent> intents = new ArrayList<>();
        for (Intent i = shadowOf(activity.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(activity.getApplication()).getNextStartedActivity()) {
            intents.add(i);
        }
        return intents;
    }

    private static void click(Context context, ContentItem item) {
        // Resets the static last-click timestamp before each click, so every click starts from the
        // same state whatever was clicked before.
        ContentExecutionHandler.mLastClickActionTimeStamp = 0;
        // Only the item changes between calls; the other arguments are fixed. The idle that
        // follows lets the click's queued work finish before the caller checks dialogs or intents.
        ContentExecutionHandler.handleContentItemClick(context, item, "1", "1", 0, false, null);
        AppTestSupport.idle();
    }

    @Test
    public void sdkInitialisesAtStartAndTellsMainActivity() {
        MainActivity activity = startWithSdk();

        // Reads back the configuration the SDK stored in its database at initialisation and checks
        // it against the expected waterfall domain.
        PropertiesObj stored = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
        assertNotNull("server configuration stored", stored);
        assertEquals("sdk.adservice.example", stored.getWaterfallDomain());
        // MainActivity's listener heard onInitSuccess: it created and started loading its interstitial.
        assertTrue(AppTestSupport.waitUntil(() -> ReflectionHelpers.getField(activity, "mDorlebexOSInterstitial") != null, 5000));
    }

    /** The page of MainActivity's interstitial (its wrapper's web view), once the waterfall made it. */
    private static HtmlViewWrapper adPage(MainActivity activity) {
        // Reaches through MainActivity's private interstitial to its view's webView field, and
        // returns null while the interstitial does not exist yet.
        Object interstitial = ReflectionHelpers.getField(activity, "mDorlebexOSInterstitial");
        return interstitial == null ? null : ReflectionHelpers.getField(ReflectionHelpers.getField(interstitial, "mInterstitialView"), "webView");
    }

    /** The stub server's app properties (test-time setting, README): a form sets them, null restores the catalogue's. */
    private static void setAppProperties(String form) throws Exception {
        // A null form sends DELETE and any other form is POSTed, both to /admin/properties under
        // the program's server URL.
        AppTestSupport.request(form == null ? "DELETE" : "POST", LibApplication.getServerConnectionURL() + "/admin/properties", form);
    }

    /** From the start with the SDK: the server's properties read, the desktop opens and MainActivity's interstitial page is ready with its ad. */
    private static HtmlViewWrapper openDesktopWithReadyAd(MainActivity activity) throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        // Waits until the server's properties include show_interstitial_on_back_to_desktop, so the
        // desktop opens with the properties already read.
        assertTrue("server's properties read", AppTestSupport.waitUntil(() -> app.getServerProperties().getProperties().has("show_interstitial_on_back_to_desktop"), 10000));
        DesktopTestBase.openDesktop(activity);
        // The waterfall answered and the interstitial page was put in its web view.
        assertTrue(AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(adPage(activity).mWebView).getLastLoadedUrl()).contains("?item="), 10000));
        HtmlViewWrapper page = adPage(activity);
        // No JavaScript runs on the JVM: the page's script calls are made here, as the page makes them:
        // ready once loaded, and, handed its waterfall row, it has its ad to show.
        AppTestSupport.assertPageCalls(shadowOf(page.mWebView).getLastLoadedUrl(), ".onViewReady()", ".notifyIsVastAdReady(true)", ".onInvokeCloseClick()");
        // After onViewReady, the test waits for loadContent( to be evaluated into the page, then
        // reports the ad as ready with true.
        page.onViewReady();
        assertTrue(AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(page.mWebView).getLastEvaluatedJavascript()).startsWith("javascript:loadContent("), 5000));
        page.notifyIsVastAdReady(true);
        return page;
    }

    /** The kid taps Games in the lobby, with the ad ready: the gallery opens. Answers whether MainActivity's interstitial then shows. */
    private static boolean adShownOnLobbyAppTap() throws Exception {
        MainActivity activity = startWithSdk();
        openDesktopWithReadyAd(activity);
        DesktopTestBase.tapLobbyApp(activity, "com.dorlebex.apps.online_games");
        DesktopTestBase.waitShown(activity, GalleryFragment.class);
        // The interstitial is looked up by the fragment tag InterstitialOSDialog, and the answer
        // is whether it shows within 3000 ms.
        return AppTestSupport.waitUntil(() -> ((InterstitialFragmentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("InterstitialOSDialog")).isShowing(), 3000);
    }

    @Test
    public void lobbyAppTapShowsTheInterstitialWhenTheServerSaysSo() throws Exception {
        // Posted before startWithSdk so the program reads 1 for this property; finally restores
        // the catalogue's value for later tests.
        setAppProperties("show_interstitial_on_app_click=1");
        try {
            assertTrue(adShownOnLobbyAppTap());
        } finally {
            setAppProperties(null);
        }
    }

    @Test
    public void lobbyAppTapAsksForNoInterstitialWithTheCataloguesSetting() throws Exception {
        assertFalse(adShownOnLobbyAppTap()); // show_interstitial_on_app_click=0
    }

    @Test
    public void desktopBackShowsTheWaterfallInterstitialAndClosesBackToTheDesktop() throws Exception {
        setAppProperties("show_interstitial_on_back_to_desktop=1");
        try {
            MainActivity activity = startWithSdk();
            HtmlViewWrapper page = openDesktopWithReadyAd(activity);

            // Opening an app first makes the onBackPressed below a return to the desktop.
            DesktopTestBase.openApp(activity, "com.dorlebex.apps.videos");
            activity.onBackPressed();
            assertTrue("the ad shows over the desktop", AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog") != null, 10000));
            InterstitialFragmentDialog shown = (InterstitialFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog");
            assertTrue(shown.isShowing());
            // The dialog's decor view must be the ad page's root view, so the page prepared
            // earlier is the one shown.
            assertEquals("the ad page shows in it", shown.getDialog().getWindow().getDecorView(), page.getRootView());
            // the overlay's mark explains the ad
            ((View) ReflectionHelpers.getField(shown.getDialog(), "mOverlayView")).performClick();
            // Clicking the overlay view is expected to open AdExplanationDialog; it is dismissed
            // so the close below acts on the interstitial.
            AppTestSupport.idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof AdExplanationDialog);
            ShadowDialog.getLatestDialog().dismiss();

            // Calling the bridge's close method as the page would must hide the interstitial
            // dialog.
            page.onInvokeCloseClick();   // the page's close control
            AppTestSupport.idle();
            assertFalse(shown.isShowing());
        } finally {
            setAppProperties(null);
        }
    }

    @Test
    public void desktopBackShowsTheInterstitialOnTheProgramStartedAgainAfterItsFirstScreenFinished() throws Exception {
        setAppProperties("show_interstitial_on_back_to_desktop=1");
        try {
            ActivityController<MainActivity> first = AppTestSupport.startProgram();
            assertTrue(AppTestSupport.waitUntil(DorlebexSDK::isInitialised, 20000));
            openDesktopWithReadyAd(first.get());
            // Waits until the first activity's interstitial reports isLoaded, so the ad is loaded
            // when that screen finishes.
            assertTrue(AppTestSupport.waitUntil(() -> ((DorlebexInterstitial) ReflectionHelpers.getField(first.get(), "mDorlebexOSInterstitial")).isLoaded(), 5000));
            first.get().finish();   // the first screen closes with its ad loaded
            // The first MainActivity is fully destroyed before a second starts. freshProcess ran
            // only before the test, so the second start shares the first's process-wide state.
            first.pause().stop().destroy();

            MainActivity activity = startWithSdk();
            assertTrue(AppTestSupport.waitUntil(() -> ReflectionHelpers.getField(activity, "mDorlebexOSInterstitial") != null, 10000));
            DesktopTestBase.openDesktop(activity);
            DesktopTestBase.openApp(activity, "com.dorlebex.apps.videos");
            activity.onBackPressed();
            assertTrue("the ad shows over the new desktop", AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog") != null, 10000));
        } finally {
            setAppProperties(null);
        }
    }

    @Test
    public void anAdThatIsNotReadyFallsThroughToTheNextWaterfallItem() {
        MainActivity activity = startWithSdk();
        assertTrue(AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(adPage(activity).mWebView).getLastLoadedUrl()).contains("?item="), 10000));
        HtmlViewWrapper page = adPage(activity);
        // Keeps the first waterfall item's URL so the next load can be shown to differ from it.
        String first = shadowOf(page.mWebView).getLastLoadedUrl();

        page.onViewReady();
        // Reporting the ad as not ready must make the page load another waterfall item, whose URL
        // also contains ?item= but differs from the first.
        page.notifyIsVastAdReady(false);
        AppTestSupport.idle();
        String second = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(second, second.contains("?item=") && !second.equals(first));

        page.notifyIsVastAdReady(false);   // the last one fails too: nothing to show
        AppTestSupport.idle();
        List<String> heard = new ArrayList<>();
        // With no ready item left, a desktop-back request must produce only onSkip. 600 ms of
        // main-looper time lets the listener be called, and no interstitial fragment is added.
        activity.invokeInterstitialRequest(MainActivity.InterstitialRequestSourceType.ON_DESKTOP_BACK_REQUEST, new RecordingListener(heard));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[skip]", heard.toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog"));
    }

    @Test
    public void proUserWhoMayNotSeePromotedContentGetsNoInterstitial() {
        MainActivity activity = startWithSdk();
        assertTrue(AppTestSupport.waitUntil(() -> ReflectionHelpers.getField(activity, "mDorlebexOSInterstitial") != null, 5000));
        // Replaces the session's parent data after the interstitial exists, so the request below
        // is decided for a pro parent who may not see promoted content.
        ParentData parent = new ParentData();
        parent.setIsProUser(true);
        parent.setIsCanShowPromoted(false);
        DorlebexApplication.getApplicationInstance().getActiveSession().setParentData(parent);

        List<String> heard = new ArrayList<>();
        // Drains earlier starts so that the check below sees only starts caused by the request.
        started(activity);
        activity.invokeInterstitialRequest(MainActivity.InterstitialRequestSourceType.ON_DESKTOP_BACK_REQUEST, new RecordingListener(heard));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals("[skip]", heard.toString());
        assertTrue(started(activity).isEmpty());
    }

    @Test
    public void contentClicksOpenWhatTheirTypeSaysAndRecordPromotedApps() throws Exception {
        MainActivity activity = startWithSdk();
        // A guest kid with the parental gate off lets the clicks below open their content
        // directly.
        DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(KidData.createGuestKidData(activity));
        ParentalLockDialog.saveParentalLockState(activity, false);

        // A WEBSITE_URL item must open WebPlayerDialog; it is dismissed so later dialogs are seen.
        click(activity, item("site", ContentType.WEBSITE_URL, "https://sdk.adservice.example/sdk/loader.html", 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebPlayerDialog);
        ShadowDialog.getLatestDialog().dismiss();

        started(activity);
        // A GOOGLE_PLAY_APPLICATION item must start exactly one intent, whose data is the market
        // details URI for the package given in data.
        click(activity, item("com.example.fungame", ContentType.GOOGLE_PLAY_APPLICATION, "com.example.fungame", 0));
        List<Intent> market = started(activity);
        assertEquals(1, market.size());
        assertEquals(Uri.parse("market://details?id=com.example.fungame"), market.get(0).getData());

        // A promoted item (promoted 1) must leave a record keyed by its package name in the SDK's
        // event table; the install tests below match installs against such records.
        click(activity, item("com.example.promoted", ContentType.PROMOTED_PLAY_APPLICATION, "https://play.google.com/store/apps/details?id=com.example.promoted", 1));
        assertNotNull("click recorded for attribution", DatabaseManager.getInstance(activity).getIsEventTable().loadRecord("com.example.promoted"));

        // With the gate on, the same kind of click must show ParentalLockDialog and start no
        // activity.
        ParentalLockDialog.saveParentalLockState(activity, true);
        started(activity);
        click(activity, item("com.example.locked", ContentType.GOOGLE_PLAY_APPLICATION, "com.example.locked", 0));
        assertTrue("parental gate shown", ShadowDialog.getLatestDialog() instanceof ParentalLockDialog);
        assertTrue("nothing opened behind the gate", started(activity).isEmpty());
    }

    @Test
    public void lockButtonGateTogglesTheLockOnlyOnTheRightAnswer() {
        MainActivity activity = startWithSdk();
        ParentalLockDialog.saveParentalLockState(activity, false);
        final List<Boolean> passes = new ArrayList<>();
        // The listener records each pass result in order and ignores onCloseDialog.
        ParentalLockDialog dialog = ParentalLockDialog.startParentalDialog(activity, false, 0.5f, 0.5f,
                new ParentalLockDialog.IOnParentalDialogListener() {
                    @Override
                    public void onCloseDialog() {
                    }

                    @Override
                    public void onInputPass(boolean isPasswordRight) {
                        passes.add(isPasswordRight);
                    }
                });
        AppTestSupport.idle();
        // The question is the first shown text containing " + ". For example, "3 + 4 = ?" loses "
        // = ?" and splits on " + " into 3 and 4, so right is 7.
        String sum = findText(dialog.getWindow().getDecorView(), " + ");
        String[] parts = sum.replace(" = ?", "").split(" \\+ ");
        int right = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);

        // Taps the first shown wrong answer, trying right+1, right-1 and so on out to ±4. A wrong
        // answer must report false and leave the lock off.
        answer(dialog.getWindow().getDecorView(), right + 1, right - 1, right + 2, right - 2, right + 3, right - 3, right + 4, right - 4);
        assertEquals(Boolean.FALSE, passes.get(0));
        assertFalse(ParentalLockDialog.isParentalLockActive(activity));
        // After a wrong answer a try-again control must be shown; tapping it brings a new sum,
        // which is read again below.
        answerText(dialog.getWindow().getDecorView(), activity.getString(com.dorlebex.R.string.sdk_parental_lock_try_again));

        sum = findText(dialog.getWindow().getDecorView(), " + ");
        parts = sum.replace(" = ?", "").split(" \\+ ");
        // The correct sum must be reported as true in the latest pass, switch the lock on and mark
        // the state as changed.
        answer(dialog.getWindow().getDecorView(), Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]));
        assertEquals(Boolean.TRUE, passes.get(passes.size() - 1));
        assertTrue(ParentalLockDialog.isParentalLockActive(activity));
        assertTrue(ParentalLockDialog.isLockStateChanged(activity));
    }

    /** The first visible text containing part. */
    private static String findText(View view, String part) {
        // Depth-first, counting shown TextViews only; returns the first match in child order, or
        // null when there is none.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = findText(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first shown answer whose number is one of the given values. */
    private static void answer(View root, int... values) {
        // Tries the values in the given order and taps the first one shown as a text, so callers
        // list the answers they prefer first; throws AssertionError if none is on screen.
        for (int value : values) {
            if (findView(root, String.valueOf(value)) != null) {
                answerText(root, String.valueOf(value));
                return;
            }
        }
        throw new AssertionError("no such answer");
    }

    private static void answerText(View root, String text) {
        // Fails with the text as its message if no shown view has exactly that text; idle lets the
        // click's work finish.
        View view = findView(root, text);
        assertNotNull(text, view);
        view.performClick();
        AppTestSupport.idle();
    }

    private static View findView(View view, String text) {
        // Needs an exact text match, unlike findText's contains, and skips hidden views.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hostBannerLoadsItsPageFromTheStandInAndShows() throws Exception {
        MainActivity activity = startWithSdk();
        // The banner comes from DorlebexSDK, and the listener records each callback by name so the
        // test can wait on it.
        DorlebexBannerView banner = DorlebexSDK.getDorlebexBanner(activity);
        List<String> heard = new ArrayList<>();
        banner.setDorlebexBannerListener(new DorlebexBannerListener() {
            @Override
            public void onBannerReady() {
                heard.add("ready");
            }

            @Override
            public void onBannerViewAdded() {
                heard.add("added");
            }

            @Override
            public void onBannerError(String errorMessage) {
                heard.add("error");
            }

            @Override
            public void onBannerClose() {
                heard.add("closed");
            }
        });
        banner.load();

        // The banner's presenter settings, stored in the SDK database under
        // DorlebexBannerPresenter, name the page in html_url; that page must be downloaded to a
        // non-empty asset file.
        assertTrue(AppTestSupport.waitUntil(() -> DatabaseManager.getInstance(activity).getConfigTable().loadProperties("DorlebexBannerPresenter") != null, 10000));
        String pageUrl = DatabaseManager.getInstance(activity).getConfigTable().loadProperties("DorlebexBannerPresenter").optString("html_url");
        File page = AssetUtil.getAssetFile(activity, pageUrl);
        assertTrue("banner page downloaded", page.exists() && page.length() > 0);
        HtmlViewWrapper wrapper = ReflectionHelpers.getField(banner, "mHtmlViewWrapper");
        // The wrapper's web view must load exactly that page before the bridge calls are made by
        // hand.
        assertTrue(AppTestSupport.waitUntil(() -> pageUrl.equals(shadowOf(wrapper.mWebView).getLastLoadedUrl()), 5000));
        // the page's script, as the page makes its calls: ready once loaded, alive on check(), loaded and shown on request
        AppTestSupport.assertPageCalls(pageUrl, ".onViewReady()", ".onInvokeUrlResponse('ok')", ".invokeJavaBannerLoad(true,'')",
                ".invokeJavaBannerShow(true,'')", ".onInvokeCloseClick()");
        // Each bridge call waits for the script it leads to: onViewReady leads to check(), the
        // "ok" URL response to loadBanner(, and a successful load to onBannerReady.
        wrapper.onViewReady();
        assertTrue(AppTestSupport.waitUntil(() -> "javascript:check()".equals(shadowOf(wrapper.mWebView).getLastEvaluatedJavascript()), 10000));
        wrapper.onInvokeUrlResponse("ok");
        assertTrue(AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(wrapper.mWebView).getLastEvaluatedJavascript()).startsWith("javascript:loadBanner("), 5000));
        wrapper.invokeJavaBannerLoad(true, "");
        assertTrue(AppTestSupport.waitUntil(() -> heard.contains("ready"), 5000));

        // show() must evaluate showBanner(); in the page, and the page's successful show result
        // must make the wrapper shown.
        banner.show();
        assertTrue(AppTestSupport.waitUntil(() -> "javascript:showBanner();".equals(shadowOf(wrapper.mWebView).getLastEvaluatedJavascript()), 5000));
        wrapper.invokeJavaBannerShow(true, "");
        assertTrue("banner shows", AppTestSupport.waitUntil(() -> wrapper.isShown(), 5000));

        // The page's close must hide the wrapper and reach the listener's onBannerClose.
        wrapper.onInvokeCloseClick();   // the page's close control
        AppTestSupport.idle();
        assertFalse(wrapper.isShown());
        assertTrue(heard.toString(), heard.contains("closed"));
    }

    @Test
    public void installOfAClickedPromotedAppIsAttributedOnceWithinTheWindow() throws Exception {
        MainActivity activity = startWithSdk();
        DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(KidData.createGuestKidData(activity));
        ParentalLockDialog.saveParentalLockState(activity, false);
        // The click leaves a record for the promoted package, which the install broadcast below
        // must match.
        click(activity, item("com.example.promoted", ContentType.PROMOTED_PLAY_APPLICATION, "https://play.google.com/store/apps/details?id=com.example.promoted", 1));
        assertNotNull(DatabaseManager.getInstance(activity).getIsEventTable().loadRecord("com.example.promoted"));

        // Sends the system's package-added broadcast for the clicked package.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted"));
        activity.sendBroadcast(added);
        AppTestSupport.idle();

        // Once matched, the record is removed and an Install Completed event waits in the event
        // log.
        assertNull("matched click is used up", DatabaseManager.getInstance(activity).getIsEventTable().loadRecord("com.example.promoted"));
        assertTrue("install reported", installReported(activity, "com.example.promoted"));
    }

    @Test
    public void installAfterTheAttributionWindowIsNotReported() throws Exception {
        MainActivity activity = startWithSdk();
        IsEventRecord old = new IsEventRecord();
        old.setPackageName("com.example.late");
        // A click record two days old: 2 × 24 × 60 × 60000 ms = 172,800,000 ms before now. The
        // install must still remove the record but report nothing.
        old.setTimeStamp(String.valueOf(System.currentTimeMillis() - 2L * 24 * 60 * 60000));
        DatabaseManager.getInstance(activity).getIsEventTable().insertRecord(old);

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.late")));
        AppTestSupport.idle();

        assertNull(DatabaseManager.getInstance(activity).getIsEventTable().loadRecord("com.example.late"));
        assertFalse(installReported(activity, "com.example.late"));
    }

    /** Whether an "Install Completed" event for this package waits in the event log. */
    private static boolean installReported(Context context, String packageName) throws Exception {
        // Reads the next batch the event log would send, a JSON object of entry arrays; an entry
        // counts when its text contains both "Install Completed" and the package name.
        String next = EventManager.getInstance(context).getNextBulk(context).toString();
        if (next == null) {   // an empty log
            return false;
        }
        JSONObject bulk = new JSONObject(next);
        for (java.util.Iterator<String> keys = bulk.keys(); keys.hasNext(); ) {
            JSONArray entries = bulk.optJSONArray(keys.next());
            for (int i = 0; entries != null && i < entries.length(); i++) {
                String entry = entries.get(i).toString();
                if (entry.contains("Install Completed") && entry.contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records what MainActivity tells the desktop about an interstitial request. */
    private static final class RecordingListener implements MainActivity.IOnLocalInterstitialRequestListener {
        /**
         * The list the test checks. Each callback adds its name, and onClosed also adds its flag,
         * for example "closed:true".
         */
        private final List<String> mHeard;

        RecordingListener(List<String> heard) {
            mHeard = heard;
        }

        @Override
        public void onClosed(boolean allowDesktopClickOpenAction) {
            mHeard.add("closed:" + allowDesktopClickOpenAction);
        }

        @Override
        public void onReady() {
            mHeard.add("ready");
        }

        @Override
        public void onOpened() {
            mHeard.add("opened");
        }

        @Override
        public void onSkip() {
            mHeard.add("skip");
        }
    }
}
