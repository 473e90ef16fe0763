/*
 * Drives the kid screens for a freshly logged-in parent with no kids. One test fills the kid
 * profile with a name, a birthdate from the birthdate dialog and a gender, turns a gallery picture
 * into the avatar and checks the kid and its avatar in the kids table and the active session once
 * the desktop opens. The other inserts two kids straight into the database, reloads the session
 * and uses the select-kid dialog to make one of them active. It reuses AccountFlowTest's account,
 * email and screen-loading helpers and StartFlowTest's start and wait helpers.
 */
package com.dorlebex.start;

import static com.dorlebex.start.AccountFlowTest.createAccount;
import static com.dorlebex.start.AccountFlowTest.load;
import static com.dorlebex.start.AccountFlowTest.newEmail;
import static com.dorlebex.start.StartFlowTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_avatar_fragment.CreateAvatarFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragment;
import com.dorlebex.ui.custom_views.CustomRadioGroupScrollView;
import com.dorlebex.ui.custom_views.MaskableFrameLayout;
import com.dorlebex.ui.dialogs.BirthdateDialog;
import com.dorlebex.ui.dialogs.edit_avatar_dialog.EditAvatarDialog;
import com.dorlebex.ui.dialogs.edit_avatar_dialog.scaleable_view.SubsamplingScaleImageView;
import com.dorlebex.ui.dialogs.select_kid_dialog.SelectKidDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A kid profile with its avatar, and switching kid on the desktop. */
@RunWith(DorlebexTestRunner.class)
public class KidFlowTest {

    private DorlebexApplication app;

    @After
    public void tearDown() {
        new StartFlowTest().destroyActivities();
    }

    @Before
    public void setUp() throws Exception {
        new StartFlowTest().grantPermissions();
        app = DorlebexApplication.getApplicationInstance();
    }

    /** A registered parent without kids, logged in: the kid profile screen is next. */
    private MainActivity loggedInParent() {
        // A new account per call, so each test starts with a parent that has no kids on the
        // server.
        String email = newEmail();
        createAccount(email);
        MainActivity activity = StartFlowTest.start();
        waitShown(activity, com.dorlebex.ui.activities.main_activity.fragments.splash_fragment.SplashFragment.class, 10000);
        load(activity, BaseFragmentEngine.FRAGMENT_TYPE.LOGIN);
        View login = waitShown(activity, LoginFragment.class, 10000).getView();
        ((EditText) login.findViewById(R.id.EmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText("secret12");
        // Returns without waiting; callers wait for the kid profile screen.
        login.findViewById(R.id.LoginButton).performClick();
        return activity;
    }

    private static void clickListItem(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        // The item view comes from the adapter itself, and the position is passed as the row id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void parentCreatesKidProfileAndAvatarAndDesktopOpensForThatKid() throws Exception {
        MainActivity activity = loggedInParent();
        View form = waitShown(activity, CreateKidProfileFragment.class, 20000).getView();
        ((EditText) form.findViewById(R.id.KidNameEditText)).setText("Dana");
        // Focusing the birthdate field is what opens the birthdate dialog.
        form.findViewById(R.id.BirthdateEditText).requestFocus();
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BirthdateDialog, 5000));
        Dialog birthdate = ShadowDialog.getLatestDialog();
        // Picks the entries at positions 2 and 3 of the month and year lists, i.e. the third month
        // and fourth year listed.
        clickListItem(birthdate, R.id.MonthListView, 2);
        clickListItem(birthdate, R.id.YearListView, 3);
        birthdate.findViewById(R.id.ActionButton).performClick();
        form.findViewById(R.id.GirlRadioButton).performClick();
        // The indicator shows the birthdate was accepted after the dialog closed.
        assertTrue(form.findViewById(R.id.BirthdateIndicationImageView).isShown());

        form.findViewById(R.id.CreateKidProfileButton).performClick();
        CreateAvatarFragment avatarScreen = waitShown(activity, CreateAvatarFragment.class, 20000);
        View avatar = avatarScreen.getView();
        // The id is present only once the create-profile request has answered.
        String kidId = app.getFirstTimeFlowData().getCurrentCreateKidData().getKidID();
        assertNotNull("AddKid gave the kid its id", kidId);
        // The title carries the kid's name typed above.
        assertEquals("Pick an avatar for Dana", ((android.widget.TextView) avatar.findViewById(R.id.SecondTitleTextView)).getText().toString());

        // a picture picked in the gallery is turned and saved in the edit dialog; it becomes the chosen avatar
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor c = activity.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The folder may not exist yet, so it is made before writing.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // A blank 300 by 200 PNG is enough for the edit dialog to load.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the picked Uri straight into the screen's result handler with request code 1983
        // and RESULT_OK.
        avatarScreen.onActivityResult(1983, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EditAvatarDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog edit = ShadowDialog.getLatestDialog();
        SubsamplingScaleImageView image = edit.findViewById(R.id.SubsamplingScaleImageView);
        edit.findViewById(R.id.RoratePictureButton).performClick();
        // One press of the rotate button turns the picture to 90 degrees.
        assertTrue(AppTestSupport.waitUntil(() -> image.getOrientation() == 90, 5000));
        edit.findViewById(R.id.ActionButton).performClick();
        CustomRadioGroupScrollView avatars = avatar.findViewById(R.id.CustomRadioGroupScrollView);
        assertFalse(avatars.getIsAvatarIcon());
        // The edited picture takes the first of the 8 items and is selected, and the selection is
        // not an avatar icon.
        assertEquals(0, avatars.getSelectedItemIndex());
        assertEquals(8, avatars.getNumberOfItems());
        int[] mask = ((MaskableFrameLayout) edit.findViewById(R.id.MaskableFrameLayout)).getMaskSize();
        // The chosen bitmap's width equals the mask's width, so the saved picture was cut to the
        // mask.
        assertEquals(mask[0], avatars.getSelectedItemBitmap().getWidth());

        avatar.findViewById(R.id.StartDorlebexButton).performClick();
        waitShown(activity, DesktopFlowFragment.class, 30000);
        // Only one kid exists, so the first row loaded is the one just made.
        KidData kid = app.getDatabase().getKidsTable().loadKids(null).get(0);
        assertEquals(kidId, kid.getKidID());
        assertNotNull("the avatar was saved", kid.getKidAvatarURL());
        assertEquals(kidId, app.getActiveSession().getActiveKidID());
    }

    @Test
    public void selectKidDialogSwitchesTheDesktopsKid() {
        MainActivity activity = loggedInParent();
        waitShown(activity, CreateKidProfileFragment.class, 20000);
        ArrayList<KidData> kids = new ArrayList<>();
        for (String[] k : new String[][]{{"kid-a", "Ann"}, {"kid-b", "Ben"}}) {
            KidData kid = new KidData();
            kid.setKidID(k[0]);
            kid.setKidName(k[1]);
            // Birthdate in seconds, six years back: 6 × 365 × 86400 = 189,216,000 s before now.
            kid.setKidBirthDate(String.valueOf(System.currentTimeMillis() / 1000 - 6 * 365 * 86400L));
            kid.setKidGender(KidData.KID_GENDER.GIRL);
            kids.add(kid);
        }
        // Written straight to the kids table, bypassing the server.
        app.getDatabase().getKidsTable().insertKids(kids);
        // Stopping and reloading the session makes it pick up the kids just inserted.
        app.stopSession();
        app.reloadActiveSession();
        load(activity, BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP);
        DesktopFlowFragment desktop = waitShown(activity, DesktopFlowFragment.class, 20000);

        // The desktop may already have opened the dialog by itself; it is opened here only when it
        // has not.
        if (!(ShadowDialog.getLatestDialog() instanceof SelectKidDialog && ShadowDialog.getLatestDialog().isShowing())) {
            desktop.startSelecKidDialog();
        }
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectKidDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        // Waits until the second row is bound, so both rows can be read.
        assertTrue(AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        // The list order is not assumed: Ben's row is found by reading the name at position 1.
        int ben = "Ben".equals(((android.widget.TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.KidNameTextView)).getText().toString()) ? 1 : 0;
        list.findViewHolderForAdapterPosition(ben).itemView.performClick();
        // Choosing Ben must make kid-b the active kid.
        assertTrue(AppTestSupport.waitUntil(() -> "kid-b".equals(app.getActiveSession().getActiveKidID()), 10000));
    }
}
