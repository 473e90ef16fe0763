package com.dorlebex.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.app.server_connect.api.DorlebexAPIManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.OnlineGamesFragment;
import com.dorlebex.ui.custom_views.custom_horizontal_scroll_view.GalleryCategoriesHorizontalScrollView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7, jobs 1 and 3: the lobby's promoted apps and coins, and a content gallery's pages, from the program's start with the stub server. */
@RunWith(DorlebexTestRunner.class)
public class GalleryJobsTest {

    private static final String GAMES = "com.dorlebex.apps.online_games";

    private ActivityController<MainActivity> controller;

    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        controller = AppTestSupport.startProgram();
        return controller.get();
    }

    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static <T extends Fragment> T waitShown(MainActivity activity, Class<T> type) {
        assertTrue(type.getSimpleName() + " shown", AppTestSupport.waitUntil(() -> shown(activity, type) != null, 30000));
        return shown(activity, type);
    }

    /** First use: the kid accepts the terms on the splash and taps Start (permissions granted). */
    private static DesktopFlowFragment openDesktop(MainActivity activity) {
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (AppTestSupport.waitUntil(() -> activity.findViewById(R.id.acceptEulaCheckBox).isShown(), 10000)) {
            activity.findViewById(R.id.acceptEulaCheckBox).performClick();
            activity.findViewById(R.id.StartDorlebexButton).performClick();
        }
        return waitShown(activity, DesktopFlowFragment.class);
    }

    private static DesktopViewPagerPageLobby lobby(DesktopFlowFragment desktop) {
        return (DesktopViewPagerPageLobby) desktop.mDesktopInnerViewContent.get(DesktopFlowFragment.DESKTOP_VIEW);
    }

    /** The kid taps a built-in app in the lobby. */
    private static GalleryFragment openApp(MainActivity activity, String packageName) {
        ApplicationData app = new ApplicationData();
        app.setPackageName(packageName);
        lobby(waitShown(activity, DesktopFlowFragment.class)).openApplication(app);
        return waitShown(activity, GalleryFragment.class);
    }

    /** From the start: the desktop opens and the kid taps a built-in app whose gallery shows its first page. */
    private GalleryFragment openGallery(String packageName) {
        MainActivity activity = start();
        openDesktop(activity);
        GalleryFragment gallery = openApp(activity, packageName);
        assertTrue("first page shown", AppTestSupport.waitUntil(() -> gallery.mAdapter.getItemCount() > 0, 20000));
        return gallery;
    }

    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String coins(GalleryFragment gallery) {
        return ((TextView) gallery.getView().findViewById(R.id.ConinsBalanceTextView)).getText().toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<BaseAPIManager.WebServiceResultCallback> request) {
        AtomicReference<Object> done = new AtomicReference<>();
        request.accept(new BaseAPIManager.WebServiceResultCallback() {
            @Override
            public void onResult(WebServiceResult result) {
                done.set(result.getData());
            }

            @Override
            public void onError(String errorCode) {
                done.set(errorCode);
            }
        });
        assertTrue(AppTestSupport.waitUntil(() -> done.get() != null, 20000));
        return done.get();
    }

    /** The guest's account is registered on the server (a new kid has 0 coins there), and the kid is stored with 7 coins locally. */
    private static void registerKidWithSevenLocalCoins() {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        DorlebexAPIManager api = app.getDorlebexApiManager();
        String email = "kid" + System.nanoTime() + "@example.com";
        RegistrationData account = (RegistrationData) call(cb -> api.createAccount(new ArrayList<>(Arrays.asList("secret12", email, "en")), cb));
        String kidId = (String) call(cb -> api.addNewKid(new ArrayList<>(Arrays.asList(account.getUserID(), "Dana", "1500000000", "girl", "[\"en\"]")), cb));
        DorlebexSession session = app.getActiveSession();
        session.getParentData().setIsGuest(false);
        session.getParentData().setParentID(account.getUserID());
        session.getParentData().setEmail(email);
        session.getParentData().setPassword(EncoderUtils.encryptWithMD5(email + "secret12"));
        session.getKidData().setKidID(kidId);
        session.getKidData().setCoinsBalance(7);
        session.setKidData(session.getKidData());
        app.updateSession(session);
    }

    @Test
    public void lobbyShowsServerPromotedAppsAndTopBarTheServersCoinsBalance() {
        MainActivity activity = start();
        DesktopFlowFragment desktop = openDesktop(activity);
        assertTrue("promoted app in the lobby", AppTestSupport.waitUntil(() -> lobby(desktop).getAdapter()
                .getContent(0, lobby(desktop).getAdapter().getItemCount() - 1).stream()
                .anyMatch(app -> "com.example.kids.paint".equals(app.getPackageName())), 20000));

        registerKidWithSevenLocalCoins();
        GalleryFragment games = openApp(activity, GAMES);
        assertEquals("7", coins(games));
        activity.onBackPressed(); // the desktop shows again and refreshes the balance from the server
        waitShown(activity, DesktopFlowFragment.class);
        GalleryFragment again = openApp(activity, GAMES);
        assertTrue("server balance shown", AppTestSupport.waitUntil(() -> "0".equals(coins(again)), 20000));
    }

    @Test
    public void galleryLoadsTheNextPageWhenScrolledToTheEnd() {
        GalleryFragment games = openGallery(GAMES);
        RecyclerView grid = (RecyclerView) games.getView().findViewById(R.id.RecyclerView);
        assertTrue("next page appended", AppTestSupport.waitUntil(() -> {
            grid.scrollToPosition(games.mAdapter.getItemCount() - 1);
            return games.mAdapter.getItemCount() > 12; // the server's page size
        }, 20000));
    }

    @Test
    public void recentCategoryShowsThePlayedGame() {
        GalleryFragment games = openGallery(GAMES);
        MainActivity activity = (MainActivity) games.getActivity();
        RecyclerView grid = (RecyclerView) games.getView().findViewById(R.id.RecyclerView);
        ContentItem played = games.mAdapter.getContent().get(0);
        assertTrue("tile laid out", AppTestSupport.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 5000));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.MainContainer).performClick();
        waitShown(activity, OnlineGamesFragment.class);
        activity.onBackPressed();

        GalleryFragment back = waitShown(activity, GalleryFragment.class);
        ViewGroup categories = (ViewGroup) ((ViewGroup) find(back.getView(), v -> v instanceof GalleryCategoriesHorizontalScrollView)).getChildAt(0);
        categories.getChildAt(2).findViewById(R.id.CategoryItemIconSimpleDraweeView).performClick(); // Liked, New, Recent
        assertTrue("recent items shown", AppTestSupport.waitUntil(() -> back.mAdapter.getContent().size() == 1
                && played.getItemID().equals(back.mAdapter.getContent().get(0).getItemID()), 20000));
    }

    @Test
    public void searchWithNoMatchShowsTheNoResultsMessage() {
        GalleryFragment games = openGallery(GAMES);
        ((TextView) games.getView().findViewById(R.id.SearchEditText)).setText("xylophone");
        games.getView().findViewById(R.id.OKButtonImageView).performClick();
        String message = String.format(games.getString(R.string.GalleryNoResultGame), "xylophone");
        assertTrue("no results shown", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), v -> v instanceof TextView && message.contentEquals(((TextView) v).getText())) != null, 20000));
    }

    @Test
    public void emptyImageGalleryShowsItsEmptyStateView() {
        MainActivity activity = start();
        openDesktop(activity);
        View empty = openApp(activity, "com.dorlebex.apps.gallery").getView().findViewById(R.id.NotifMessageRelLayout);
        assertTrue("empty state shown", AppTestSupport.waitUntil(empty::isShown, 10000));
    }
}
