/*
 * Checks the first start's permission flow: pressing Start shows a PermissionsInfoDialog whose
 * title explains the camera, storage and phone permissions, and its action button requests those
 * three and closes the dialog.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.permissions_managment.PermissionsInfoDialog;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** At the first start, Accept brings the permissions dialog, which explains what is missing and asks for it. */
@RunWith(DorlebexTestRunner.class)
public class PermissionsDialogTest {

    @Test
    public void firstStartExplainsAndAsksForTheListedPermissions() {
        MainActivity activity = AppTestSupport.startProgram().get();
        // The first screen may take a while to appear; up to 10 s.
        assertTrue(AppTestSupport.waitUntil(() -> activity.findViewById(R.id.StartDorlebexButton).isShown(), 10000));
        activity.findViewById(R.id.StartDorlebexButton).performClick(); // the first screen's Accept
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PermissionsInfoDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        PermissionsInfoDialog dialog = (PermissionsInfoDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.PermissionsDialogTitleTextView)).getText().toString();
        // The title begins with the general explanation and then names each missing permission's
        // text.
        assertTrue(title, title.startsWith(activity.getString(R.string.first_view_dialog_explanation))
                && title.contains(activity.getString(R.string.permission_camera_text))
                && title.contains(activity.getString(R.string.permission_storage_text))
                && title.contains(activity.getString(R.string.permission_phone_text)));

        dialog.findViewById(R.id.PermissionsDialogActionButton).performClick();
        // The last permission request the activity made, as recorded by its Robolectric shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, since a request made through a support fragment
        // carries extra bits above them.
        assertEquals(PermissionsManager.REQUIRED_PERMISSIONS_REQUEST_CODE, request.requestCode & 0xffff);
        // Compared as sets, so the order of the requested permissions does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Asking for the permissions also dismisses the explanation dialog.
        assertTrue(!dialog.isShowing());
    }
}
