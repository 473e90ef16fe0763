/*
 * Drives the app's first screens on a phone-sized window with real touch events and checks that
 * each clickable control can be reached by a finger. press sends a down at a control's centre
 * through the root view, follows ViewGroup's private touch-target chain to the view that took it,
 * and checks that the control is on that chain. It then sends an up for tap, or a cancel while
 * controlsUsable surveys the screen, so surveyed controls are not triggered. shown and
 * AppTestSupport.waitUntil make each step wait for the screen the previous tap opened: splash,
 * desktop, gallery, the guest dialog, then login.
 */
package com.dorlebex.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.splash_fragment.SplashFragment;
import com.dorlebex.ui.dialogs.GuestModeCreateAcountDialog;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The walk from the start on a phone of 360 by 740 dp, drawn with native graphics, by touch alone:
 * splash, desktop, a gallery and the guest's way to the sign-in. Each control on the way must have a
 * size, lie on its window and be pressed by a touch at its centre.
 */
@RunWith(DorlebexTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class PhoneScreensWalkTest {

    private static boolean touch(View root, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0. The coordinates are in
        // the root's frame, which is the window origin, so they match getLocationInWindow.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = root.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /** The view that took the touch down: the end of the chain of touch targets the window's views keep. */
    private static View touchTarget(View root) throws ReflectiveOperationException {
        Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        first.setAccessible(true);
        View view = root;
        // Each ViewGroup that dispatched the down records the child that took it in
        // mFirstTouchTarget, so the loop steps down one child at a time. It stops at a leaf, or at
        // a group whose field is null because it handled the touch itself.
        for (Object target; view instanceof ViewGroup && (target = first.get(view)) != null; ) {
            Field child = target.getClass().getDeclaredField("child");
            child.setAccessible(true);
            view = (View) child.get(target);
        }
        return view;
    }

    /** Touches the control at its centre; it must not be 0 px nor off its window, and it or a view in it must take the touch. */
    private static void press(View control, boolean release) throws ReflectiveOperationException {
        String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId()) : control.toString();
        View root = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name + " is 0 px", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        // The control must lie wholly inside the root. At xhdpi the 360 dp width is 720 px, so a
        // control at x 680 that is 80 px wide ends at 760 and fails.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= root.getWidth() && at[1] + control.getHeight() <= root.getHeight());
        // For a control at (40, 100) sized 200 by 96, the touch lands at (140, 148).
        int x = at[0] + control.getWidth() / 2;
        int y = at[1] + control.getHeight() / 2;
        boolean reached = false;
        if (touch(root, MotionEvent.ACTION_DOWN, x, y)) {
            // The walk goes up from the view that took the down, so reached also holds when a view
            // inside the control took it. If no view takes the down, reached stays false.
            for (Object p = touchTarget(root); p instanceof View && !reached; p = ((View) p).getParent()) {
                reached = p == control;
            }
        }
        // The gesture is always ended, even when the control was not reached, so the next down
        // starts fresh. A cancel clears the pressed state without clicking, while an up lets the
        // view post its click. idle then runs that posted click before the assertion.
        touch(root, release ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y);
        AppTestSupport.idle();
        assertTrue(name + " is not reached by a touch", reached);
    }

    /** Every control the screen shows: those a list or pager has scrolled partly out of view are left to their scrolling. */
    private static void controlsUsable(View view) throws ReflectiveOperationException {
        if (!view.isShown()) {
            return;
        }
        // A clickable control with zero size is pressed anyway, so press reports it as 0 px. For
        // such a view getGlobalVisibleRect never gives a whole rect, so scrolledAway would
        // otherwise hide it.
        if (view.isClickable() && view.isEnabled() && (view.getWidth() == 0 || view.getHeight() == 0 || !scrolledAway(view))) {
            press(view, false);
        }
        // Children are visited even after their clickable parent was pressed, so controls nested
        // inside a clickable row are checked too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            controlsUsable(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean scrolledAway(View view) {
        Rect visible = new Rect();
        // A view counts as whole only if its visible rect has its full size. For example, a 96 px
        // row showing 40 px is not whole.
        boolean whole = view.getGlobalVisibleRect(visible) && visible.width() == view.getWidth() && visible.height() == view.getHeight();
        // A view that is not whole is skipped only if some ancestor scrolls. A view clipped by any
        // other parent is still pressed, and press's bounds check or its touch check then catches
        // it.
        for (ViewParent p = view.getParent(); !whole && p instanceof View; p = p.getParent()) {
            if (p instanceof RecyclerView || p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View control) throws ReflectiveOperationException {
        press(control, true);
    }

    private static <T extends Fragment> View shown(MainActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // The one-slot array carries the match out of the lambda. A fragment whose view is not yet
        // created throws inside the condition, and waitUntil counts that as not ready. Width > 0
        // waits for layout.
        assertTrue(type.getSimpleName() + " shown", AppTestSupport.waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible() && f.getView().getWidth() > 0) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }, 30000));
        return found[0].getView();
    }

    @Test
    public void kidWalksFromTheStartByTouch() throws ReflectiveOperationException {
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = AppTestSupport.startProgram().get();
        View splash = shown(activity, SplashFragment.class);
        assertTrue(AppTestSupport.waitUntil(() -> splash.findViewById(R.id.UserLanguageLinearLayout).isShown(), 10000));
        // The survey only cancels its touches, so the terms box is still unticked when it is
        // tapped next. Start is enabled only after that tap.
        controlsUsable(splash);
        tap(splash.findViewById(R.id.CheckBoxContainer));
        tap(splash.findViewById(R.id.StartDorlebexButton));

        View desktop = shown(activity, DesktopFlowFragment.class);
        // The desktop's root view is surveyed, which covers the whole window and not just the
        // fragment.
        controlsUsable(desktop.getRootView());
        RecyclerView apps = desktop.findViewById(R.id.DesktopRecyclerView);
        assertTrue(AppTestSupport.waitUntil(() -> apps.getChildCount() > 5, 20000));
        for (int i = 0; i < apps.getChildCount(); i++) {
            // Every loaded row named Games is tapped. If none matches, the gallery wait below
            // fails.
            if ("Games".contentEquals(((TextView) apps.getChildAt(i).findViewById(R.id.AppNameTextView)).getText())) {
                tap(apps.getChildAt(i));
            }
        }
        View gallery = shown(activity, GalleryFragment.class);
        RecyclerView tiles = gallery.findViewById(R.id.RecyclerView);
        // The wait for tiles comes first so the survey includes them.
        assertTrue(AppTestSupport.waitUntil(() -> tiles.getChildCount() > 0, 20000));
        controlsUsable(gallery.getRootView());
        tap(gallery.findViewById(R.id.BackButtonContainer));

        tap(shown(activity, DesktopFlowFragment.class).findViewById(R.id.AvatarAndHomeContainer));
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GuestModeCreateAcountDialog, 10000));
        // The dialog has its own window, so its decor view is both the root that receives the
        // touches and the tree to survey.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        controlsUsable(dialog);
        tap(dialog.findViewById(R.id.LoginButtonContainer));
        controlsUsable(shown(activity, LoginFragment.class).getRootView());
    }
}
