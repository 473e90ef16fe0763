/*
 * Shared helpers for Robolectric tests that drive MainActivity from program start. start() keeps
 * the activity controller so that destroy() can finish its lifecycle after each test.
 * openDesktop() grants permissions and passes the first-use splash, and openApp, openGallery and
 * tapLobbyApp then move from the lobby into apps. Most helpers poll with AppTestSupport.waitUntil
 * and fail the test through assertTrue when a screen, tile or server answer doesn't appear in
 * time. find() walks a view tree to reach grids and buttons that have no known id, call() turns a
 * callback-based API request into a blocking result, and registerKid() chains two calls and then
 * updates the session.
 */
package com.dorlebex.desktop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.app.server_connect.api.DorlebexAPIManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.adapters.GalleryGridViewRecycleAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The kid desktop's tests: the program started, the desktop opened and the screens it shows. */
public abstract class DesktopTestBase {

    static final String CAMERA = "com.dorlebex.apps.camera";

    /**
     * Set only by start(), so it stays null in tests that build no MainActivity; destroy() checks
     * for that.
     */
    ActivityController<MainActivity> controller;

    @After
    public void destroy() {
        if (controller != null) {
            // Runs the activity through the rest of its lifecycle so no live activity carries over
            // into the next test.
            controller.pause().stop().destroy();
        }
    }

    MainActivity start() {
        controller = AppTestSupport.startProgram();
        return controller.get();
    }

    /**
     * Returns the first fragment in the support fragment manager that has the given type and is
     * visible, or null; hidden instances of the type are skipped.
     */
    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static <T extends Fragment> T waitShown(MainActivity activity, Class<T> type) {
        // Polls for up to 30 seconds and then looks the fragment up again, since the poll only
        // yields a boolean.
        assertTrue(type.getSimpleName() + " shown", AppTestSupport.waitUntil(() -> shown(activity, type) != null, 30000));
        return shown(activity, type);
    }

    /** First use: the kid accepts the terms on the splash and taps Start (permissions granted). */
    public static DesktopFlowFragment openDesktop(MainActivity activity) {
        // Granting these on the shadow application up front keeps permission prompts from stopping
        // the flow.
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash gets only 10 seconds. When the checkbox never shows, the clicks are skipped
        // and the desktop is expected to appear directly.
        if (AppTestSupport.waitUntil(() -> activity.findViewById(R.id.acceptEulaCheckBox).isShown(), 10000)) {
            activity.findViewById(R.id.acceptEulaCheckBox).performClick();
            activity.findViewById(R.id.StartDorlebexButton).performClick();
        }
        return waitShown(activity, DesktopFlowFragment.class);
    }

    static DesktopViewPagerPageLobby lobby(DesktopFlowFragment desktop) {
        // The cast assumes that the inner view stored under DESKTOP_VIEW is the lobby page.
        return (DesktopViewPagerPageLobby) desktop.mDesktopInnerViewContent.get(DesktopFlowFragment.DESKTOP_VIEW);
    }

    /** The kid taps a built-in app in the lobby. */
    public static GalleryFragment openApp(MainActivity activity, String packageName) {
        // Only the package name is set, and openApplication receives this bare ApplicationData as
        // if the kid had tapped the tile.
        ApplicationData app = new ApplicationData();
        app.setPackageName(packageName);
        lobby(waitShown(activity, DesktopFlowFragment.class)).openApplication(app);
        return waitShown(activity, GalleryFragment.class);
    }

    /** From the start: the desktop opens and the kid taps a built-in app whose gallery shows its first page. */
    GalleryFragment openGallery(String packageName) {
        MainActivity activity = start();
        openDesktop(activity);
        GalleryFragment gallery = openApp(activity, packageName);
        // An item count above zero means the first page of content has arrived from the server.
        assertTrue("first page shown", AppTestSupport.waitUntil(() -> gallery.mAdapter.getItemCount() > 0, 20000));
        return gallery;
    }

    static RecyclerView grid(Fragment screen) {
        // Takes the first RecyclerView in the screen whose adapter is a
        // GalleryGridViewRecycleAdapter, so other lists in the screen are passed over.
        RecyclerView list = (RecyclerView) find(screen.getView(), v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof GalleryGridViewRecycleAdapter);
        assertTrue("tiles shown", AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0, 20000));
        return list;
    }

    /** The kid taps the app's tile in the lobby. */
    public static void tapLobbyApp(MainActivity activity, String packageName) {
        DesktopViewPagerPageLobby lobby = lobby(waitShown(activity, DesktopFlowFragment.class));
        RecyclerView apps = (RecyclerView) lobby.findViewById(R.id.DesktopRecyclerView);
        // Waits until the package has a position in the lobby grid, because the grid may still be
        // filling.
        assertTrue(AppTestSupport.waitUntil(() -> lobby.getAppGridPositionByPackageName(packageName) >= 0, 20000));
        int position = lobby.getAppGridPositionByPackageName(packageName);
        // Scrolling first makes the list lay out the row; findViewHolderForAdapterPosition returns
        // null for positions that have no bound holder.
        apps.scrollToPosition(position);
        assertTrue(AppTestSupport.waitUntil(() -> apps.findViewHolderForAdapterPosition(position) != null, 5000));
        apps.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The kid taps the lobby's Camera and takes photos with the camera screen's capture button, then leaves it. */
    static void takeLobbyPhotos(MainActivity activity, int photos) {
        tapLobbyApp(activity, CAMERA);
        // The camera is a separate activity, and the shadow records its start intent instead of
        // running it.
        assertTrue("camera opened", AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        // getNextStartedActivity consumes the intent peeked above, and the camera activity is
        // built from that intent so it gets the same extras.
        ActivityController<PhotoCameraActivity> camera = Robolectric.buildActivity(PhotoCameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        for (int i = 0; i < photos; i++) {
            capture(camera.get()).performClick();
        }
        // Finishes the camera activity so the test continues on MainActivity.
        camera.pause().stop().destroy();
    }

    /** The camera screen's capture button. */
    static View capture(PhotoCameraActivity camera) {
        // Finds the capture button by its visible text rather than by an id.
        return find(camera.getWindow().getDecorView(), v -> v instanceof Button && "Take picture".contentEquals(((Button) v).getText()));
    }

    static void tapTile(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue("tile laid out", AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        // The click goes to the tile's MainContainer child, not to the item view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.MainContainer).performClick();
    }
    /** First view under root (depth first) that matches. */
    static View find(View root, Predicate<View> match) {
        // The root is tested before its children, so a matching parent wins over a matching child.
        if (match.test(root)) {
            return root;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object call(Consumer<BaseAPIManager.WebServiceResultCallback> request) {
        // Holds the result data on success or the error code string on failure, so callers must
        // cast to what they expect. The poll below only ends on a non-null value.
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
        // Waits up to 20 seconds for either callback to store something.
        assertTrue(AppTestSupport.waitUntil(() -> done.get() != null, 20000));
        return done.get();
    }

    /** The guest's account is registered on the server with a kid (0 coins there), and stored as the app's login stores it. */
    static DorlebexSession registerKid() {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        DorlebexAPIManager api = app.getDorlebexApiManager();
        // nanoTime makes the address unique, so each call registers a new account.
        String email = "kid" + System.nanoTime() + "@example.com";
        // Arguments are the password, the email and the language. The reply is cast to
        // RegistrationData, so an error code string here fails with a ClassCastException.
        RegistrationData account = (RegistrationData) call(cb -> api.createAccount(new ArrayList<>(Arrays.asList("secret12", email, "en")), cb));
        // Adds a kid under the new user id, and the reply data is taken as the kid's id.
        String kidId = (String) call(cb -> api.addNewKid(new ArrayList<>(Arrays.asList(account.getUserID(), "Dana", "1500000000", "girl", "[\"en\"]")), cb));
        DorlebexSession session = app.getActiveSession();
        session.getParentData().setIsGuest(false);
        session.getParentData().setParentID(account.getUserID());
        session.getParentData().setEmail(email);
        // The stored password is the MD5 of the email followed by the plain password, not the
        // plain password itself.
        session.getParentData().setPassword(EncoderUtils.encryptWithMD5(email + "secret12"));
        session.getKidData().setKidID(kidId);
        session.setKidData(session.getKidData());
        // Persists the edited session, so later getActiveSession reads see the registered parent
        // and kid.
        app.updateSession(session);
        return session;
    }
}
