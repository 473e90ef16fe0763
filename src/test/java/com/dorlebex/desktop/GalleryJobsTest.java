/*
 * Tests of the lobby and the content galleries, run from program start against the stub server
 * with the DesktopTestBase helpers. The first test checks that the lobby lists a server-promoted
 * app and that the coins label shows a locally set balance, then the server's 0 after a return to
 * the desktop. The others page through the online games gallery, open its Recent category after
 * playing a game, search with and without a match, and check the empty image gallery. Content
 * arrives asynchronously, so nearly every assertion polls with AppTestSupport.waitUntil.
 */
package com.dorlebex.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.OnlineGamesFragment;
import com.dorlebex.ui.custom_views.custom_horizontal_scroll_view.GalleryCategoriesHorizontalScrollView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The lobby's promoted apps and coins, and a content gallery's pages, from the program's start with the stub server. */
@RunWith(DorlebexTestRunner.class)
public class GalleryJobsTest extends DesktopTestBase {

    /**
     * Package name of the built-in online games app, passed to openApp and openGallery.
     */
    private static final String GAMES = "com.dorlebex.apps.online_games";

    private static String coins(GalleryFragment gallery) {
        // Reads the balance label in the gallery's top bar as text, so assertions compare strings.
        return ((TextView) gallery.getView().findViewById(R.id.ConinsBalanceTextView)).getText().toString();
    }

    @Test
    public void lobbyShowsServerPromotedAppsAndTopBarTheServersCoinsBalance() {
        MainActivity activity = start();
        DesktopFlowFragment desktop = openDesktop(activity);
        // Scans every lobby item from position 0 to the last one, reading the adapter again on
        // each poll so items added later are seen.
        assertTrue("promoted app in the lobby", AppTestSupport.waitUntil(() -> lobby(desktop).getAdapter()
                .getContent(0, lobby(desktop).getAdapter().getItemCount() - 1).stream()
                .anyMatch(app -> "com.example.kids.paint".equals(app.getPackageName())), 20000));

        DorlebexSession session = registerKid(); // a new kid has 0 coins on the server
        // The local value 7 differs from the server's 0, so the assertions below can tell which
        // source the label shows.
        session.getKidData().setCoinsBalance(7);
        DorlebexApplication.getApplicationInstance().updateSession(session);
        GalleryFragment games = openApp(activity, GAMES);
        // Checked at once with no wait, because this balance comes from the session.
        assertEquals("7", coins(games));
        activity.onBackPressed(); // the desktop shows again and refreshes the balance from the server
        waitShown(activity, DesktopFlowFragment.class);
        GalleryFragment again = openApp(activity, GAMES);
        // Polled because the refresh from the server arrives asynchronously.
        assertTrue("server balance shown", AppTestSupport.waitUntil(() -> "0".equals(coins(again)), 20000));
    }

    @Test
    public void galleryLoadsTheNextPageWhenScrolledToTheEnd() {
        GalleryFragment games = openGallery(GAMES);
        RecyclerView grid = (RecyclerView) games.getView().findViewById(R.id.RecyclerView);
        assertTrue("next page appended", AppTestSupport.waitUntil(() -> {
            // Each poll scrolls to the current last item again, so the end-of-list load can fire
            // after every append.
            grid.scrollToPosition(games.mAdapter.getItemCount() - 1);
            return games.mAdapter.getItemCount() > 12; // the server's page size
        }, 20000));
    }

    @Test
    public void recentCategoryShowsThePlayedGame() {
        GalleryFragment games = openGallery(GAMES);
        MainActivity activity = (MainActivity) games.getActivity();
        RecyclerView grid = (RecyclerView) games.getView().findViewById(R.id.RecyclerView);
        // The first tile's item is kept before the tap so its id can be matched in the Recent
        // category afterwards.
        ContentItem played = games.mAdapter.getContent().get(0);
        tapTile(grid, 0);
        // Tapping a game tile opens OnlineGamesFragment, and back returns to the gallery.
        waitShown(activity, OnlineGamesFragment.class);
        activity.onBackPressed();

        GalleryFragment back = waitShown(activity, GalleryFragment.class);
        // The categories scroll view holds one container, and the category items are that
        // container's children.
        ViewGroup categories = (ViewGroup) ((ViewGroup) find(back.getView(), v -> v instanceof GalleryCategoriesHorizontalScrollView)).getChildAt(0);
        categories.getChildAt(2).findViewById(R.id.CategoryItemIconSimpleDraweeView).performClick(); // Liked, New, Recent
        // Recent must hold exactly one item, the game that was played.
        assertTrue("recent items shown", AppTestSupport.waitUntil(() -> back.mAdapter.getContent().size() == 1
                && played.getItemID().equals(back.mAdapter.getContent().get(0).getItemID()), 20000));
    }

    @Test
    public void topBarSearchButtonOpensTheSearchPageAndBackReturnsToTheCategories() {
        GalleryFragment games = openGallery(GAMES);
        // Full list size before searching; it is compared again after going back.
        int all = games.mAdapter.getItemCount();
        ViewPager pages = (ViewPager) games.getView().findViewById(R.id.CategoriesAndSearchViewPager);
        View search = games.getView().findViewById(R.id.TopBarSearchButton);
        assertTrue("search button shown", search.isShown());
        search.performClick();
        // Page 1 of the ViewPager is the search page and page 0 is the categories.
        assertTrue("search page shown", AppTestSupport.waitUntil(() -> pages.getCurrentItem() == 1, 5000));
        ((TextView) games.getView().findViewById(R.id.SearchEditText)).setText("maze");
        games.getView().findViewById(R.id.OKButtonImageView).performClick();
        // The stub server answers the search term with a single item whose id is g-maze.
        assertTrue("the game found", AppTestSupport.waitUntil(() -> games.mAdapter.getItemCount() == 1
                && "g-maze".equals(games.mAdapter.getContent().get(0).getItemID()), 20000));
        View back = games.getView().findViewById(R.id.BackButtonContainer);
        back.performClick(); // the full list again
        assertTrue(AppTestSupport.waitUntil(() -> games.mAdapter.getItemCount() >= all, 5000));
        back.performClick(); // the categories again
        assertTrue(AppTestSupport.waitUntil(() -> pages.getCurrentItem() == 0, 5000));
    }

    @Test
    public void searchWithNoMatchShowsTheNoResultsMessage() {
        // The term is typed straight into the field, without opening the search page first.
        GalleryFragment games = openGallery(GAMES);
        ((TextView) games.getView().findViewById(R.id.SearchEditText)).setText("xylophone");
        games.getView().findViewById(R.id.OKButtonImageView).performClick();
        // The expected text is the GalleryNoResultGame string with the search term filled in.
        String message = String.format(games.getString(R.string.GalleryNoResultGame), "xylophone");
        // The message may be any TextView in the latest dialog's view tree.
        assertTrue("no results shown", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), v -> v instanceof TextView && message.contentEquals(((TextView) v).getText())) != null, 20000));
    }

    @Test
    public void emptyImageGalleryShowsItsEmptyStateView() {
        MainActivity activity = start();
        openDesktop(activity);
        View gallery = openApp(activity, "com.dorlebex.apps.gallery").getView();
        // The method reference polls isShown on a view that is looked up only once.
        assertTrue("empty state shown", AppTestSupport.waitUntil(gallery.findViewById(R.id.NotifMessageRelLayout)::isShown, 10000));
        // Checked once, after the empty state has shown.
        assertFalse("no search in images", gallery.findViewById(R.id.TopBarSearchButton).isShown());
    }
}
