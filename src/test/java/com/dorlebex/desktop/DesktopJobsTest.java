/*
 * End-to-end Robolectric tests of the kid desktop, run against the stub server from the program's
 * start: the lobby and its pages, app launching, the video player and its HTML page, item info and
 * reports, games with locked items, the browser's URL filter, wallpapers, and images shared in by
 * other apps. Helpers reach screens in a fixed order: open a gallery pseudo-app, tap a content
 * tile (tapItem accounts for the leading extra tiles), then wait for the next fragment.
 * Robolectric's WebView runs no script, so the tests play the page's part by calling onViewReady
 * and onStateChange, and read back the JavaScript the app evaluated. Some tests use the inherited
 * activity controller to deliver new intents or recreate the activity.
 */
package com.dorlebex.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.ChannelFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.DorlebexVideoPlayerFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.OnlineGamesFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.WebBrowserFragment;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.ui.custom_views.html_video_player.ad_supported_views.HtmlPlayerOSWraperView;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.IFrameVideoPlayerFragment;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.ItemInfoDialog;
import com.dorlebex.ui.dialogs.PreviewImageActionDialog;
import com.dorlebex.ui.dialogs.RateUsDialog;
import com.dorlebex.ui.adapters.GalleryGridViewRecycleAdapter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Predicate;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.application.app_manager.DorlebexAppResourceManager;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.KidZoneView;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.KidZoneViewHelper;
import com.dorlebex.lib.data_cache.CachedData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The kid desktop, its galleries and players, from the program's start with the stub server. */
@RunWith(DorlebexTestRunner.class)
public class DesktopJobsTest extends DesktopTestBase {

    /**
     * Registers the component with the shadow package manager under a MAIN/LAUNCHER filter, so
     * that launcher queries find it. Tests call this before start().
     */
    private static void installLauncherApp(ComponentName main) {
        PackageManager pm = DorlebexApplication.getApplicationInstance().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void desktopShowsLobbyAppsAndPagesToMyZone() {
        MainActivity activity = start();
        DesktopFlowFragment desktop = openDesktop(activity);

        assertTrue("lobby lists the kid's apps", AppTestSupport.waitUntil(() -> lobby(desktop).getAdapter().getItemCount() > 0, 20000));
        // The desktop opens on the lobby page.
        assertEquals(DesktopFlowFragment.DESKTOP_VIEW, desktop.mViewPager.getCurrentItem());

        // Without smooth scrolling the page changes at once, and idle runs whatever the change
        // posted.
        desktop.mViewPager.setCurrentItem(DesktopFlowFragment.KID_ZONE_VIEW, false);
        AppTestSupport.idle();
        assertEquals(DesktopFlowFragment.KID_ZONE_VIEW, desktop.mViewPager.getCurrentItem());
    }

    @Test
    public void desktopOpensWhenTheServerNamesATutorialTypeItDoesNotKnow() throws Exception {
        String properties = LibApplication.getServerConnectionURL() + "/admin/properties";
        // Sets a tutorial type on the stub server's properties before the app starts and reads
        // them; the finally block deletes it again so later tests see the default properties.
        AppTestSupport.request("POST", properties, "show_tutorial_view=3");
        try {
            MainActivity activity = start();
            DorlebexApplication app = DorlebexApplication.getApplicationInstance();
            // The wait ensures the value has been read before the desktop is opened, so the
            // desktop is built with it in place.
            assertTrue("server's properties read", AppTestSupport.waitUntil(() -> "3".equals(app.getServerProperties().getProperties().optString("show_tutorial_view")), 10000));
            DesktopFlowFragment desktop = openDesktop(activity);
            assertTrue("lobby lists the kid's apps", AppTestSupport.waitUntil(() -> lobby(desktop).getAdapter().getItemCount() > 0, 20000));
        } finally {
            AppTestSupport.request("DELETE", properties, null);
        }
    }

    @Test
    public void lobbyLaunchesInstalledAppWithKidExtrasAndOpensPseudoApps() {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        installLauncherApp(new ComponentName("com.example.kidgame", "com.example.kidgame.Main"));

        MainActivity activity = start();
        DesktopViewPagerPageLobby lobby = lobby(openDesktop(activity));

        ApplicationData game = new ApplicationData();
        game.setPackageName("com.example.kidgame");
        // An installed package is launched through its own activity, and the intent carries the
        // active kid's id under "dorlebexKidId".
        lobby.openApplication(game);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.kidgame", started.getComponent().getPackageName());
        assertEquals(app.getActiveSession().getActiveKidID(), started.getStringExtra("dorlebexKidId"));

        ApplicationData camera = new ApplicationData();
        camera.setPackageName("com.dorlebex.apps.camera");
        // The app's own package names open in-app screens instead: the camera starts
        // PhotoCameraActivity, and the videos package shows a GalleryFragment.
        lobby.openApplication(camera);
        assertEquals(PhotoCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ApplicationData videos = new ApplicationData();
        videos.setPackageName("com.dorlebex.apps.videos");
        lobby.openApplication(videos);
        waitShown(activity, GalleryFragment.class);
    }

    private static View withText(View root, int stringId) {
        // Matches the whole text of a shown TextView against the resolved string resource, so a
        // hidden view with the same label is skipped.
        String text = root.getResources().getString(stringId);
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the first content tile (of the screen's gallery grid) whose item matches. */
    private static ContentItem tapItem(Fragment screen, Predicate<ContentItem> match) {
        RecyclerView list = grid(screen);
        ArrayList<ContentItem> items = ((GalleryGridViewRecycleAdapter) list.getAdapter()).getContent();
        int position = 0;
        // At least one item must match; otherwise get runs past the end and throws.
        while (!match.test(items.get(position))) {
            position++;
        }
        // Adapter positions put the extra tiles before the content. With 12 adapter items and 10
        // content items, content index 3 is tapped at tile 5.
        tapTile(list, position + list.getAdapter().getItemCount() - items.size()); // the add-own tiles come first
        return items.get(position);
    }

    /** From the start: the videos gallery, its first channel and that channel's first video in the player. */
    private View openVideo(ContentItem[] video) {
        // Fills video[0] as an out parameter because the method returns the player's view. Both
        // tapItem calls take the first item.
        GalleryFragment videos = openGallery("com.dorlebex.apps.videos");
        MainActivity activity = (MainActivity) videos.getActivity();
        tapItem(videos, item -> true);
        video[0] = tapItem(waitShown(activity, ChannelFragment.class), item -> true);
        return waitShown(activity, DorlebexVideoPlayerFragment.class).getView();
    }

    /** The video player page that the player screens share. */
    private static HtmlViewWrapper videoPage() {
        // Here the call serves only to fetch the single player page instance that the player
        // screens share.
        return IFrameVideoPlayerFragment.getHtmlVideoPlayerView(null, null);
    }

    @Test
    public void videoPlayerShowsRelatedPanelAndLikeUpdatesTheCount() {
        ContentItem[] video = new ContentItem[1];
        View player = openVideo(video);
        registerKid();
        // The like count is read before liking, so the expected shown count is one more: "7"
        // becomes "8".
        int likes = Integer.parseInt(video[0].getLikesNumber());
        assertTrue(player.findViewById(R.id.RelatedContentPortraitContainer).isShown());
        // the shared player, with the server's player page, plays the item once the page is ready
        HtmlViewWrapper page = videoPage();
        // The shared page has to be attached inside this screen's player container.
        assertTrue("player in the screen", page.getParent() == player.findViewById(R.id.VideoPlayerContainer));
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("/player/html_video_player.html"));
        // Robolectric's WebView runs no script, so the test makes the ready call that the loaded
        // page would make.
        page.onViewReady();
        // The app's loadVideo call must start with the tapped item's id.
        assertTrue("video loaded", AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(page.mWebView).getLastEvaluatedJavascript())
                .startsWith("javascript:loadVideo('" + video[0].getItemID() + "'"), 10000));

        withText(player, R.string.VideoPlayerTopBarLike).performClick();
        assertTrue("liked on the server", AppTestSupport.waitUntil(video[0]::getIsLiked, 20000));
        String count = String.valueOf(likes + 1);
        assertTrue("count shown", find(player, v -> v instanceof TextView && count.contentEquals(((TextView) v).getText())) != null);

        MainActivity activity = (MainActivity) player.getContext();
        DorlebexApplication.getApplicationInstance().getDataCacheManager().saveCacheData( // the liked list cached on the like goes stale
                KidZoneViewHelper.generateCacheDataKey(), new CachedData<>(new ArrayList<ContentItem>(), 0, 0));
        // Each poll presses back once, so however many screens are stacked above the desktop, they
        // are popped until the desktop shows.
        assertTrue("back on the desktop", AppTestSupport.waitUntil(() -> {
            activity.onBackPressed();
            return shown(activity, DesktopFlowFragment.class) != null;
        }, 20000));
        DesktopFlowFragment desktop = shown(activity, DesktopFlowFragment.class);
        desktop.mViewPager.setCurrentItem(DesktopFlowFragment.KID_ZONE_VIEW, false);
        // The My Zone page is looked up by the same page index the pager uses.
        KidZoneView zone = (KidZoneView) desktop.mDesktopInnerViewContent.get(DesktopFlowFragment.KID_ZONE_VIEW);
        assertTrue("My Zone lists the liked video", AppTestSupport.waitUntil(() -> zone.getCurrentViewList().stream()
                .anyMatch(item -> item.getItemID().equals(video[0].getItemID())), 20000));
    }

    @Test
    public void videoPlayerPageIsGivenTheParentThenTheKid() {
        openVideo(new ContentItem[1]);
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        // The loadVideo call must end with the parent's id and then the kid's id. For parent p1
        // and kid k9 the script ends in "','p1','k9');".
        String ids = "','" + session.getParentData().getParentID() + "','" + session.getActiveKidID() + "');";
        HtmlViewWrapper page = videoPage();
        page.onViewReady();
        assertTrue("video loaded with the parent's and the kid's ids", AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(page.mWebView).getLastEvaluatedJavascript())
                .endsWith(ids), 10000));
    }

    @Test
    public void videoFromTheDesktopPanelIsLoadedIntoTheReadyPlayerPage() throws Exception {
        MainActivity activity = start();
        openDesktop(activity);
        HtmlViewWrapper page = videoPage();
        assertTrue(AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(page.mWebView).getLastLoadedUrl()).contains("/player/html_video_player.html"), 10000));
        // Checks that the served page itself calls onViewReady, which is the call the next line
        // makes in its place.
        AppTestSupport.assertPageCalls(shadowOf(page.mWebView).getLastLoadedUrl(), ".onViewReady()");
        page.onViewReady(); // the page's script once it has loaded

        RecyclerView panel = (RecyclerView) find(activity.findViewById(R.id.RelatedContentLandscapeContainer), v -> v instanceof RecyclerView);
        assertTrue("panel filled", AppTestSupport.waitUntil(() -> panel.getAdapter().getItemCount() > 0, 20000));
        // The adapter's content list is read by reflection to find the item behind each position.
        ArrayList<ContentItem> items = ReflectionHelpers.getField(panel.getAdapter(), "mContent");
        int video = 0;
        // Finds the first VIDEO item; the panel has to contain one.
        while (items.get(video).getContentType() != ContentRequestAttr.CONTENT_TYPE.VIDEO) {
            video++;
        }
        // Scrolling makes the panel bind a view holder for that position; the final copy lets the
        // lambdas use it.
        panel.scrollToPosition(video);
        int position = video;
        assertTrue(AppTestSupport.waitUntil(() -> panel.findViewHolderForAdapterPosition(position) != null, 5000));
        panel.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitShown(activity, DorlebexVideoPlayerFragment.class);
        // The page was already made ready above, so the video must load without another
        // onViewReady.
        assertTrue("video loaded", AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(page.mWebView).getLastEvaluatedJavascript())
                .startsWith("javascript:loadVideo('" + items.get(position).getItemID() + "'"), 10000));
    }

    @Test
    public void itemInfoReportPageStoresTheReportAndRateUsOnReturn() throws Exception {
        View player = openVideo(new ContentItem[1]);
        MainActivity activity = (MainActivity) player.getContext();
        withText(player, R.string.VideoPlayerTopBarInfo).performClick();
        assertTrue("item info shown", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ItemInfoDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ReportButtonImageView).performClick();
        WebView page = waitShown(activity, WebBrowserFragment.class).getView().findViewById(R.id.DorlebexWebView);
        assertTrue("report page loaded", AppTestSupport.waitUntil(() -> shadowOf(page).getLastLoadedUrl().endsWith("/report"), 10000));
        // the kid sends the page's form (a plain HTML form, posted by the browser)
        String report = "Too scary " + System.nanoTime();
        // The form is fetched and posted straight to the stub server, because Robolectric's
        // WebView neither renders nor submits it. Spaces are sent as '+' in the form-encoded body.
        String form = AppTestSupport.request("GET", shadowOf(page).getLastLoadedUrl(), null);
        assertTrue(form, form.contains("name=reason") && form.contains("name=details"));
        AppTestSupport.request("POST", shadowOf(page).getLastLoadedUrl(), "reason=Other&details=" + report.replace(' ', '+'));
        // The stub server's event log is read from its work folder, relative to the test's working
        // directory.
        assertTrue("report stored", new String(Files.readAllBytes(new File("stubs/server/work/events.log").toPath()), "UTF-8").contains(report));

        assertTrue("back on the desktop", AppTestSupport.waitUntil(() -> {
            activity.onBackPressed();
            return shown(activity, DesktopFlowFragment.class) != null;
        }, 20000));
        // The rate-us dialog must appear once the desktop is back.
        assertTrue("rate us asked", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RateUsDialog, 5000));
    }

    /** Taps the player's Info, then the item info's close; answers the last script the app then sent the page. */
    private static String infoOpenedAndClosed(View player, HtmlPlayerOSWraperView page, boolean playing) {
        // The dialog showing before the tap is kept, so the wait only passes on a new
        // ItemInfoDialog and not one left by an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        withText(player, R.string.VideoPlayerTopBarInfo).performClick();
        assertTrue("item info shown", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ItemInfoDialog && ShadowDialog.getLatestDialog() != before, 10000));
        if (playing) {
            // State 2 is the pause the page reports after the app paused it for the dialog.
            page.onStateChange(2); // the page pauses as the app asked
            AppTestSupport.idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.XButtonImageView).performClick();
        AppTestSupport.idle();
        return shadowOf(page.mWebView).getLastEvaluatedJavascript();
    }

    @Test
    public void closingItemInfoResumesTheVideoUnlessTheKidPausedIt() throws Exception {
        View player = openVideo(new ContentItem[1]);
        HtmlPlayerOSWraperView page = IFrameVideoPlayerFragment.getHtmlVideoPlayerView(null, null);
        // Checks that the page reports state changes through onStateChange and has a Pause control
        // wired to pauseVideo, which the test then mimics.
        AppTestSupport.assertPageCalls(shadowOf(page.mWebView).getLastLoadedUrl(), "call('onStateChange',s)", "onclick=pauseVideo()");
        page.onViewReady();
        assertTrue("video loaded", AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(page.mWebView).getLastEvaluatedJavascript()).startsWith("javascript:loadVideo("), 10000));
        // State 1 is playing. A video playing when Info opens must get resumeVideo after close,
        // while one the kid paused must get pauseVideo.
        page.onStateChange(1); // the page plays it
        AppTestSupport.idle();
        assertEquals("javascript:resumeVideo();", infoOpenedAndClosed(player, page, true));

        page.onStateChange(1);
        page.onStateChange(2); // the kid taps the page's Pause
        AppTestSupport.idle();
        assertEquals("javascript:pauseVideo();", infoOpenedAndClosed(player, page, false));
    }

    @Test
    public void gameScreenLoadsItsPageAndLockedGameOffersCoinsAndStaysLockedUnpaid() {
        GalleryFragment games = openGallery("com.dorlebex.apps.online_games");
        registerKid();
        MainActivity activity = (MainActivity) games.getActivity();
        ContentItem free = tapItem(games, item -> !item.getIsItemLocked());
        WebView page = waitShown(activity, OnlineGamesFragment.class).getView().findViewById(R.id.GameWebView);
        // A free game loads its content data as the page URL.
        assertTrue("page loaded", AppTestSupport.waitUntil(() -> free.getContentData().equals(shadowOf(page).getLastLoadedUrl()), 10000));
        activity.onBackPressed();

        ContentItem locked = tapItem(waitShown(activity, GalleryFragment.class), ContentItem::getIsItemLocked);
        View screen = waitShown(activity, OnlineGamesFragment.class).getView();
        assertTrue("premium plans shown", AppTestSupport.waitUntil(() -> screen.findViewById(R.id.BuyButton).isShown(), 20000));
        // With no coins, buying coins is offered next to the buy button.
        assertTrue("buying coins offered at 0 coins", screen.findViewById(R.id.premium_plan_BuyBtn).isShown());
        screen.findViewById(R.id.BuyButton).performClick();
        assertTrue("asks for coins", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicMessageWithButtonDialog, 20000));
        // Tapping buy while unpaid only asks for coins, and the item and its unlock panel stay
        // locked.
        assertTrue(locked.getIsItemLocked());
        assertTrue(screen.findViewById(R.id.UnlockContainer).isShown());

        // the coins offer survives the screen turning
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.premium_plan_BuyBtn).performClick();
        assertTrue("coins offered", AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("BuyCoinsDialogFragment") != null, 10000));
        // recreate builds a new activity, so the check after it asks the new instance from
        // controller.get() and not the old activity.
        controller.recreate();
        AppTestSupport.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("BuyCoinsDialogFragment") != null);
    }

    @Test
    public void safeBrowserLoadsAllowedSiteAndRefusesOthers() {
        GalleryFragment sites = openGallery("com.dorlebex.apps.browser");
        ContentItem site = tapItem(sites, item -> true);
        WebView web = waitShown((MainActivity) sites.getActivity(), WebBrowserFragment.class).getView().findViewById(R.id.DorlebexWebView);
        assertTrue("site loaded", AppTestSupport.waitUntil(() -> site.getContentData().equals(shadowOf(web).getLastLoadedUrl()), 10000));
        // shouldOverrideUrlLoading returning false lets the WebView load the page, and true means
        // the app blocked it.
        assertFalse("allowed domain goes through", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site.getContentData()));
        assertTrue("other domain refused", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/games"));
        // The allowed host appearing only in the query must not let the URL through.
        assertTrue("other domain that links back refused", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://example.org/games?from=" + Uri.parse(site.getContentData()).getHost()));
        assertTrue("other domain naming the brand refused", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/dorlebex/games"));
        // Only the latest toast is checked, and it comes from the last refused URL.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BLOCKED URL"));
    }

    @Test
    public void wallpaperPreviewSetsTheKidsDesktopBackground() {
        GalleryFragment wallpapers = openGallery("com.dorlebex.apps.wallpapers");
        // Tapping an unlocked wallpaper sets its content data as the active kid's desktop
        // background and opens the full preview.
        ContentItem wallpaper = tapItem(wallpapers, item -> !item.getIsItemLocked());
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        assertTrue("set as background", AppTestSupport.waitUntil(() -> wallpaper.getContentData().equals(
                app.getDatabase().getKidsTable().loadKids(app.getActiveSession().getActiveKidID()).get(0).getKidDesktopBackgroundURL()), 20000));
        assertTrue("preview shown", AppTestSupport.waitUntil(() -> wallpapers.mWallpaperFullPreview.isShown(), 10000));
    }

    /** From the start: a registered kid's desktop receives an image shared by another app (ACTION_SEND). */
    private File shareImage(MainActivity activity) throws Exception {
        openDesktop(activity);
        registerKid();
        // One photo is taken first so the kid's images folder exists before the shared file is
        // copied into it.
        takeLobbyPhotos(activity, 1); // the camera makes the kid's images folder
        File images = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.DORLEBEX_IMAGES_ROOT_FOLDER));
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri uri = Uri.parse("content://com.example.photos/7"); // the sharing app's provider answers the path
        // The fake cursor answers every column with index 0 and returns the temp file's path for
        // any string asked for.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The share intent is delivered between pause and resume, the way a running activity
        // receives a new intent.
        controller.pause().newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)).resume();
        waitShown(activity, GalleryFragment.class);
        // The copy is expected under the first entry of the images folder, keeping the temp file's
        // name.
        return new File(images.listFiles()[0], photo.getName());
    }

    @Test
    public void sharedImageIsSavedIntoTheKidsGalleryAndOpened() throws Exception {
        MainActivity activity = start();
        File saved = shareImage(activity);
        assertTrue("saved", saved.exists());
        // The gallery opened after the share must show image content.
        assertEquals(ContentRequestAttr.CONTENT_TYPE.IMAGE, waitShown(activity, GalleryFragment.class).mGalleryData.mContentType);
    }

    @Test
    public void imageSharedWithoutAPathLeavesTheDesktopShown() {
        MainActivity activity = start();
        openDesktop(activity);
        Uri uri = Uri.parse("content://com.example.photos/8"); // this provider has no path column
        // getColumnIndex returns -1 and the OrThrow form throws, the way a cursor without that
        // column behaves; the app must then leave the desktop as it is.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                return -1;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                throw new IllegalArgumentException("column '" + column + "' does not exist");
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public void close() {
            }
        });
        controller.pause().newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)).resume();
        AppTestSupport.idle();
        assertTrue("desktop shown", shown(activity, DesktopFlowFragment.class) != null);
    }

    @Test
    public void ownImageOpensInThePainterAndIsDeleted() throws Exception {
        // The painter's component is the PAINTER package with ".Main" appended, installed before
        // start so the edit intent can resolve to it.
        ComponentName painter = new ComponentName(DorlebexAppResourceManager.PAINTER, DorlebexAppResourceManager.PAINTER + ".Main");
        installLauncherApp(painter);
        MainActivity activity = start();
        File saved = shareImage(activity);
        tapTile(grid(waitShown(activity, GalleryFragment.class)), 0); // newest first: the shared image, then the camera's photo
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PreviewImageActionDialog, 10000));
        Dialog preview = ShadowDialog.getLatestDialog();

        preview.findViewById(R.id.dialog_editBtn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(painter, edit.getComponent());
        // The painter receives the saved file's path in the "contentData" extra.
        assertEquals(saved.getPath(), edit.getStringExtra("contentData"));

        preview.findViewById(R.id.dialog_deleteBtn).performClick();
        // Delete asks for confirmation first; the file is gone only after the dialog's action
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ActionButton).performClick();
        assertFalse("deleted", saved.exists());
    }
}
