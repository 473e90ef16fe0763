/*
 * Drives the coin store, premium unlock and update prompt of the running program under
 * Robolectric, against the server the program connects to, and reads each outcome from the dialog
 * Robolectric showed last. Both purchase tests go through buyFirstPlanWithParentPassword and
 * differ only in the static IS_USING_GOOGLE_PLAY_BILLING flag, which is set before the store
 * opens; both then expect a coin balance of 0. shows searches a dialog's view tree for an exact
 * visible text. The update tests grant storage permission before the program starts, and the
 * accepted-update test posts an update to the server's /admin/ota path and deletes it in finally.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.custom_views.premium_plans_container_view.PremiumPlansContainerView;
import com.dorlebex.ui.dialogs.UpdateAvailablePromtDialog;
import com.dorlebex.ui.dialogs.buy_coins_related_dialogs.BuyCoinsDialog;
import com.dorlebex.ui.dialogs.buy_coins_related_dialogs.CreditCardPurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Buying coins (billing stand-in: unpaid; card: the server refuses) and unlocking with no coins fail; the update prompt shows only with an update. */
@RunWith(DorlebexTestRunner.class)
public class StoreAndUpdateTest {

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A match counts
     * only if isShown(), which is false when the view or any of its ancestors is hidden. A hidden
     * match gives false for that branch, and the loop below goes on to its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void buyingCoinsWithGooglePlayShowsTheFailure() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        // The flag is static. It is set before the store opens so that the purchase takes the
        // billing path.
        DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING = true;
        buyFirstPlanWithParentPassword(activity);
        String failure = activity.getString(R.string.ServerErrorDialogMainTitle);
        // Polls up to 5000 ms for the latest dialog's window to show the
        // ServerErrorDialogMainTitle text; the balance check then confirms that no coins were
        // credited.
        assertTrue(AppTestSupport.waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failure), 5000));
        assertTrue(DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance() == 0);
    }

    /** The store as the program opens it: the first coin plan is picked and the parent's password given. */
    private static void buyFirstPlanWithParentPassword(MainActivity activity) {
        // Opens the store dialog directly with "test" as openDialog's argument. The plan list is
        // filled asynchronously, so the test waits up to 20000 ms for row 0 to be bound before it
        // clicks it.
        BuyCoinsDialog buyCoins = new BuyCoinsDialog(activity);
        buyCoins.openDialog("test");
        RecyclerView plans = (RecyclerView) buyCoins.findViewById(R.id.RecyclerView);
        assertTrue(AppTestSupport.waitUntil(() -> plans.findViewHolderForAdapterPosition(0) != null, 20000));
        // Clicking row 0's buy area is expected to raise the password dialog; idle runs the queued
        // main-thread work so that this dialog is the latest one when it is read.
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.BuyOfferButtonRelativeLayout).performClick();
        AppTestSupport.idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.PasswordEditText)).setText(ParentalTestSupport.PASSWORD);
        // Submits the PASSWORD constant of ParentalTestSupport. What follows depends on the
        // billing flag the caller set.
        password.findViewById(R.id.ActionButton).performClick();
    }

    @Test
    public void buyingCoinsByCardShowsTheServerRefusal() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING = false;
        buyFirstPlanWithParentPassword(activity);
        // With the flag false, the purchase is expected to continue in a card form, so the test
        // waits up to 5000 ms for CreditCardPurchaseDialog.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CreditCardPurchaseDialog, 5000));
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.firstNameEditText)).setText("Ann");
        ((EditText) card.findViewById(R.id.lastNameEditText)).setText("Lee");
        ((EditText) card.findViewById(R.id.cardNumnerEditText)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.cvvEditText)).setText("123");
        // The expiry field opens a DatePickerDialog. updateDate takes a 0-based month, so (2031,
        // 0, 1) is 1 January 2031, and the positive button writes that date back into the form.
        card.findViewById(R.id.expirationDate).performClick();
        DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
        expiry.updateDate(2031, 0, 1);
        expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner states = (Spinner) card.findViewById(R.id.StateSpinner);
        // The state list loads asynchronously. Selecting a row before the adapter is set would
        // leave nothing to choose.
        assertTrue(AppTestSupport.waitUntil(() -> states.getAdapter() != null, 10000));
        states.setSelection(1); // the first row is the blank "choose" row
        AppTestSupport.idle();

        // Submits the form. The expected outcome is the text that ErrorCodesUtils gives for code
        // "1006", shown in the latest dialog within 20000 ms, with the balance still 0.
        card.findViewById(R.id.BuyButton).performClick();
        String refused = ErrorCodesUtils.convertErrorCodeToText(activity, "1006");
        assertTrue(AppTestSupport.waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused), 20000));
        assertTrue(DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance() == 0);
    }

    @Test
    public void unlockingPremiumContentWithNoCoinsSaysNotEnoughCoins() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        // A bare ContentItem, a premium GAME of ITEM type with id g-castle, is all the plans view
        // is given to load its unlock plans.
        ContentItem castle = new ContentItem();
        castle.setItemID("g-castle");
        castle.setContentType(ContentRequestAttr.CONTENT_TYPE.GAME);
        castle.setItemType(ContentRequestAttr.ITEM_TYPE.ITEM);
        castle.setPremiumContent(true);
        PremiumPlansContainerView unlock = new PremiumPlansContainerView(activity, null);
        // The view is added to the activity's content so that it and its plan rows are attached
        // and can report isShown.
        activity.addContentView(unlock, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unlock.setContentItem(castle, "test");
        unlock.loadPremiumPlansIfneeded(castle);
        ViewGroup plans = (ViewGroup) unlock.findViewById(R.id.PremiumPlansLinearLayout);
        // Plans are added asynchronously to PremiumPlansLinearLayout, so the test waits up to
        // 20000 ms for at least one row before it clicks row 0's BuyButton.
        assertTrue(AppTestSupport.waitUntil(() -> plans.getChildCount() > 0, 20000));

        plans.getChildAt(0).findViewById(R.id.BuyButton).performClick();
        String notEnough = activity.getString(R.string.ErrorCode_NOT_ENOUGH_COINS_ERROR);
        // The null check comes first because no dialog may have been shown yet when polling
        // starts.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notEnough), 20000));
    }

    @Test
    public void withoutAnUpdateOnTheServerNoUpdatePromptShows() {
        // The permission is granted before start, as in the accepted-update test, so the two tests
        // differ only in whether the server offers an update.
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.startProgram();
        // The condition never holds, so this call only lets the program run until the 4000 ms
        // limit before every dialog shown so far is checked.
        AppTestSupport.waitUntil(() -> false, 4000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof UpdateAvailablePromtDialog);
        }
    }

    @Test
    public void acceptedUpdateIsDownloadedAndHandedToTheInstallerAsAReadableContentUri() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        // Offers an update for this app's own package with version code 999, and a file URL of
        // /ping on the same server.
        setServerUpdate("POST", "packageName=" + app.getPackageName() + "&appVersionCode=999&fileUrl=/ping"); // any file the server serves
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppTestSupport.startProgram();
            assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateAvailablePromtDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
            ShadowDialog.getLatestDialog().findViewById(R.id.updateAcceptButton).performClick();
            // The download runs in the background. peekNextStartedActivity looks for the installer
            // intent without removing it, so getNextStartedActivity below still returns it.
            assertTrue("installer started", AppTestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            // The installer gets a content: URI with FLAG_GRANT_READ_URI_PERMISSION, and reading
            // through the app's ContentResolver must return at least one byte, so the downloaded
            // file is both reachable and non-empty.
            assertEquals("content", installer.getData().getScheme());
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream apk = app.getContentResolver().openInputStream(installer.getData())) {
                assertTrue("the installer can read the APK", apk.read() >= 0);
            }
        } finally {
            // Runs even when an assertion fails, so the server stops offering the update to later
            // tests.
            setServerUpdate("DELETE", null);
        }
    }

    /** Configures (POST) or clears (DELETE) the update the stub server offers. */
    private static void setServerUpdate(String method, String form) throws Exception {
        // Uses the /admin/ota path under the program's own server URL. A body is written only when
        // form is non-null, and any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(LibApplication.getServerConnectionURL() + "/admin/ota").openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            // HttpURLConnection needs doOutput set before getOutputStream is called; the form is
            // sent as UTF-8 bytes.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        assertTrue(c.getResponseCode() == 200);
    }
}
