package com.dorlebex.run;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The program's start (README: build-tools/start-program.sh): creates the launcher Activity of the
 * manifest under the manifest's Application through Robolectric, exactly as Android would, lets it
 * settle, and prints what the screen shows: the visible fragments and the texts of the visible views.
 * Not part of the test run (surefire excludes com/dorlebex/run).
 */
@RunWith(DorlebexTestRunner.class)
public class StartProgram {

    @Test
    public void start() {
        MainActivity activity = AppTestSupport.startProgram().get();
        AppTestSupport.waitUntil(() -> false, Long.getLong("start.settleMillis", 4000L));
        System.out.println(describeScreen(activity));
    }

    /** The visible fragments and the texts of the visible views of an Activity's window. */
    public static String describeScreen(Activity activity) {
        StringBuilder out = new StringBuilder("=== Screen of " + activity.getClass().getName() + " ===\n");
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    out.append("Fragment: ").append(f.getClass().getSimpleName()).append('\n');
                }
            }
        }
        appendTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void appendTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                        .append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), out);
            }
        }
    }
}
