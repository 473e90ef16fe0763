/*
 * Checks and requests the camera, storage and phone-state runtime permissions for a support
 * Fragment, and the "draw over other apps" overlay permission. When permissions are missing, it
 * builds a comma-separated list of their localized names and shows a PermissionsInfoDialog with
 * that text. The dialog's button either calls Fragment.requestPermissions with
 * REQUIRED_PERMISSIONS_REQUEST_CODE or opens this app's system settings page. The system answer
 * must be routed into onRequestPermissionsResult, or into the desktop instance variant, which
 * re-checks the grants and may show another dialog, repeating until everything is granted or the
 * user is sent to settings. Only the two desktop methods are instance methods, and they share
 * mPermissionsInfoDialog so a second dialog is not opened while one is still showing.
 */
package com.dorlebex.permissions_managment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

/**
 * Most callers use the static methods; an instance is needed only for the desktop pair, because
 * they keep per-instance dialog state.
 */
public class PermissionsManager {

    private static final String TAG = PermissionsManager.class.getSimpleName();

    /**
     * Passed to every runtime request made here and matched in both result handlers; any other
     * code makes those handlers return false without showing UI.
     */
    public static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 122;
    /**
     * Sent with the overlay settings screen through startActivityForResult, so the answer arrives
     * in the caller's onActivityResult; nothing in this class reads it back.
     */
    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 124;

    /**
     * The three private permissions below are the set checked, requested and named in the dialogs.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Holds the dialog last opened by invokePermissionRequestForDesktop; a new one is built only
     * when this is null or no longer showing, so repeated result callbacks do not stack dialogs.
     */
    private PermissionsInfoDialog mPermissionsInfoDialog;

    /**
     * onHasPermissions is called by requestPermissionsPermissions only when nothing is missing;
     * onUserSettingInvoke is called right before the app's settings page is launched.
     */
    public interface IOnPermissionsEventListener {
        void onHasPermissions();
        void onUserSettingInvoke();
    }

    /**
     * True only when camera, storage and phone state are each granted. The fragment's activity is
     * the context for every check, so the fragment must be attached.
     */
    public static boolean checkIfHasAllPermissions(final Fragment fragment) {
        boolean isHasAllPermissions = true;

        // The starting value of true is replaced here, and each later check is ANDed in, so one
        // denied permission makes the result false.
        isHasAllPermissions = ContextCompat.checkSelfPermission(fragment.getActivity(),
                STORAGE) == PackageManager.PERMISSION_GRANTED;

        boolean hasPhone = ContextCompat.checkSelfPermission(fragment.getActivity(),
                PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        isHasAllPermissions = hasPhone && isHasAllPermissions;


        boolean hasCamera = ContextCompat.checkSelfPermission(fragment.getActivity(),
                CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        isHasAllPermissions = hasCamera && isHasAllPermissions;

        return isHasAllPermissions;

    }

    /**
     * Has three outcomes: the listener is told all is granted, a dialog is shown first and its
     * button starts the system request, or the system request is made directly. If no rationale is
     * wanted for any of the three, the dialog instead leads to the app's settings page.
     */
    public static void requestPermissionsPermissions(final Fragment fragment, final IOnPermissionsEventListener eventListener) {
        // The list and the title text are filled in the same order: camera, storage, phone. A
        // comma goes in only when an earlier entry exists, so missing camera and phone gives
        // "camera text, phone text".
        final ArrayList<String> permissionsToAsk = new ArrayList<>();
        StringBuilder messageTitle = new StringBuilder("");


        boolean isHasCameraPermission = ContextCompat.checkSelfPermission(fragment.getActivity(),
                CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        if (!isHasCameraPermission) {
            // The list is always empty at this first check, so no comma is added before the camera
            // text.
            if (!permissionsToAsk.isEmpty()) {
                messageTitle.append(", ");
            }
            messageTitle.append(fragment.getString(R.string.permission_camera_text));
            permissionsToAsk.add(CAMERA);
        }

        boolean isHasStoragePermissions = ContextCompat.checkSelfPermission(fragment.getActivity(), STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!isHasStoragePermissions) {

            if (!permissionsToAsk.isEmpty()) {
                messageTitle.append(", ");
            }

            messageTitle.append(fragment.getString(R.string.permission_storage_text));

            permissionsToAsk.add(STORAGE);
        }

        boolean isHasPhonePermissions = ContextCompat.checkSelfPermission(fragment.getActivity(), PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        if (!isHasPhonePermissions) {

            if (!permissionsToAsk.isEmpty()) {
                messageTitle.append(", ");
            }

            messageTitle.append(fragment.getString(R.string.permission_phone_text));

            permissionsToAsk.add(PHONE_STATE);
        }

        // Nothing is missing, so no dialog is shown and only the listener hears about it; a null
        // listener means nothing happens.
        if (permissionsToAsk.isEmpty()) {
            if (eventListener != null) {
                eventListener.onHasPermissions();
            }
        }
        else if (PermissionsInfoDialog.isFirstLounch(fragment.getActivity())) {

            PermissionsInfoDialog dialog
                    = new PermissionsInfoDialog(fragment.getActivity(),
                    new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                        @Override
                        public void onActionBtnClick() {
                            // The list is captured by the listener and is not changed later in
                            // this branch, so the array holds exactly the permissions found
                            // missing above.
                            String[] permissionToAsk = new String[permissionsToAsk.size()];

                            permissionToAsk = permissionsToAsk.toArray(permissionToAsk);

                            // The system answer comes back through the fragment's
                            // onRequestPermissionsResult callback with this code, which
                            // onRequestPermissionsResult below matches.
                            fragment.requestPermissions(permissionToAsk, REQUIRED_PERMISSIONS_REQUEST_CODE);
                        }
                    }, false);

            // The title is the general explanation, one space, then the missing-permission list,
            // for example "explanation camera text, storage text".
            dialog.setTitles(fragment.getActivity().getString(R.string.first_view_dialog_explanation) + " "+ messageTitle.toString(),
                    fragment.getActivity().getString(R.string.first_view_dialog_action_button_text));

            dialog.openDialog();

        }
        else {

            // Each call asks Android whether to show a rationale. The non-short-circuit | makes
            // all three calls, and the result is true if any of them is true.
            boolean shouldAskForMessage =
                    fragment.shouldShowRequestPermissionRationale(CAMERA)
                            | fragment.shouldShowRequestPermissionRationale(STORAGE)
                            | fragment.shouldShowRequestPermissionRationale(PHONE_STATE);

            // A rationale is wanted, so the system prompt can still appear, and it is requested
            // straight away without a dialog of this class.
            if (shouldAskForMessage) {

                String[] permissionToAsk = new String[permissionsToAsk.size()];

                permissionToAsk = permissionsToAsk.toArray(permissionToAsk);

                fragment.requestPermissions(permissionToAsk, REQUIRED_PERMISSIONS_REQUEST_CODE);

            }
            else {

                // No rationale is wanted for any of the three, which Android also reports after
                // "don't ask again". This dialog's button therefore opens the app's settings page
                // rather than the system prompt.
                StringBuilder dialogMessage = new StringBuilder("");

                // The message is rebuilt from fresh checks; its comma depends on whether
                // dialogMessage already has text, not on the list.
                isHasCameraPermission = ContextCompat.checkSelfPermission(fragment.getActivity(),
                        CAMERA)
                        == PackageManager.PERMISSION_GRANTED;

                if (!isHasCameraPermission) {
                    dialogMessage.append(fragment.getString(R.string.permission_camera_text));
                    permissionsToAsk.add(CAMERA);
                }

                isHasStoragePermissions = ContextCompat.checkSelfPermission(fragment.getActivity(), STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (!isHasStoragePermissions) {

                    if (dialogMessage.length() > 0) {
                        dialogMessage.append(", ");
                    }

                    dialogMessage.append(fragment.getString(R.string.permission_storage_text));

                    permissionsToAsk.add(STORAGE);
                }

                isHasPhonePermissions = ContextCompat.checkSelfPermission(fragment.getActivity(), PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;

                if (!isHasPhonePermissions) {

                    if (dialogMessage.length() > 0) {
                        dialogMessage.append(", ");
                    }

                    dialogMessage.append(fragment.getString(R.string.permission_phone_text));

                    permissionsToAsk.add(PHONE_STATE);
                }

                PermissionsInfoDialog dialog
                        = new PermissionsInfoDialog(fragment.getActivity(), new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                    @Override
                    public void onActionBtnClick() {
                        // The listener is notified before the settings activity starts, so it can
                        // react, for example by rechecking on return.
                        if (eventListener != null) {
                            eventListener.onUserSettingInvoke();
                        }

                        // The click can come after the fragment has been detached, when
                        // getActivity returns null; in that case the settings page is not opened.
                        if (fragment.getActivity() != null) {
                            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package" URI of this
                            // app's name opens this app's own details page, where permissions can
                            // be switched on by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.getActivity().startActivity(intent);
                        }
                    }
                }, true);

                dialog.setTitles(fragment.getActivity().getString(R.string.first_view_dialog_explanation) + " " + dialogMessage.toString(),
                        fragment.getActivity().getString(R.string.general_dialog_action_button_text)
                );

                dialog.openDialog();
            }
        }
    }

    /**
     * @return In case, user won't give all needed permissions return will be false.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, final Fragment fragment,  final IOnPermissionsEventListener eventListener) {
        boolean hasAllNeededPermissions = false;

        switch (requestCode) {
            case REQUIRED_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0) {

                    // Counts grants. For example, three requested and two granted gives 2, which
                    // is not equal to 3, so the result is false. Android passes permissions and
                    // grantResults of equal length, so the loop indexes both alike.
                    int allPermissionsGranted = 0;

                    for (int i = 0; i < permissions.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted++;
                        }
                    }

                    // All Permissions are granted
                    hasAllNeededPermissions = allPermissionsGranted == grantResults.length;
                }

                if (!hasAllNeededPermissions) {

                    // The still-missing list is rebuilt from the current grant state, not from the
                    // arrays passed in, so it also covers permissions that were not part of this
                    // request.
                    final ArrayList<String> permissionsToAsk = new ArrayList<>();

                    StringBuilder messageTitle = new StringBuilder("");

                    boolean isHasPermission;

                    isHasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(),
                            CAMERA)
                            == PackageManager.PERMISSION_GRANTED;

                    if (!isHasPermission) {
                        messageTitle.append(fragment.getString(R.string.permission_camera_text));
                        permissionsToAsk.add(CAMERA);
                    }

                    isHasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(), STORAGE) == PackageManager.PERMISSION_GRANTED;

                    if (!isHasPermission) {
                        if (!permissionsToAsk.isEmpty()) {
                            messageTitle.append(", ");
                        }

                        messageTitle.append(fragment.getString(R.string.permission_storage_text));

                        permissionsToAsk.add(STORAGE);
                    }

                    isHasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(), PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED;

                    if (!isHasPermission) {

                        if (!permissionsToAsk.isEmpty()) {
                            messageTitle.append(", ");
                        }

                        messageTitle.append(fragment.getString(R.string.permission_phone_text));

                        permissionsToAsk.add(PHONE_STATE);
                    }

                    // If any of the three wants a rationale, the dialog's button asks again with
                    // the same request code, which loops back into this method. Otherwise the
                    // dialog's button leads to the app's settings page.
                    boolean shouldAskExplanation =
                            fragment.shouldShowRequestPermissionRationale(CAMERA)
                                    | fragment.shouldShowRequestPermissionRationale(STORAGE)
                                    | fragment.shouldShowRequestPermissionRationale(PHONE_STATE);

                    if (shouldAskExplanation) {
                        PermissionsInfoDialog dialog
                                = new PermissionsInfoDialog(fragment.getActivity(), new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                            @Override
                            public void onActionBtnClick() {
                                String[] permissionToAsk = new String[permissionsToAsk.size()];

                                permissionToAsk = permissionsToAsk.toArray(permissionToAsk);

                                fragment.requestPermissions(permissionToAsk, REQUIRED_PERMISSIONS_REQUEST_CODE);

                            }
                        }, true);

                        // Both follow-up dialogs use the same "still missing" title and button
                        // text; only the button's action differs.
                        dialog.setTitles(fragment.getActivity().getString(R.string.dialog_permission_still_missing_title) + " " + messageTitle.toString(),
                                fragment.getActivity().getString(R.string.dialog_permission_still_missing_action_button_text));

                        dialog.openDialog();
                    }
                    else {
                        PermissionsInfoDialog dialog
                                = new PermissionsInfoDialog(fragment.getActivity(), new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                            @Override
                            public void onActionBtnClick() {
                                // Same order as in requestPermissionsPermissions: the listener is
                                // told first, then the settings page opens if the fragment is
                                // still attached.
                                if (eventListener != null) {
                                    eventListener.onUserSettingInvoke();
                                }
                                if (fragment.getActivity() != null) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    fragment.getActivity().startActivity(intent);
                                }
                            }
                        }, true);

                        dialog.setTitles(fragment.getActivity().getString(R.string.dialog_permission_still_missing_title) + " " + messageTitle.toString(),
                                fragment.getActivity().getString(R.string.dialog_permission_still_missing_action_button_text));

                        dialog.openDialog();
                    }
                }
                break;
            }
        }

        return hasAllNeededPermissions;
    }

    /**
     * Below Android M there is no runtime overlay check, so the result is true. From M on, the
     * result is what Settings.canDrawOverlays reports.
     */
    public static boolean checkSystemOverlayPermission(final Context context) {

        // Checking for the "Draw over other apps" permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Returns false as soon as the dialog is shown, not when the user decides. A later grant is
     * seen only by checking again, for example in the fragment's onActivityResult for
     * OVERLAY_PERMISSION_REQUEST_CODE.
     */
    public static boolean checkAndRequestSystemOverlayPermission(final Fragment fragment) {

        // Checking for the "Draw over other apps" permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(fragment.getActivity())) {
                return true;
            }
            else {
                PermissionsInfoDialog dialog
                        = new PermissionsInfoDialog(fragment.getActivity(), new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                    @Override
                    public void onActionBtnClick() {
                        // open screen to ask for permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Checked again at click time, because the overlay permission may have
                            // been granted while the dialog was open; if it was, nothing is
                            // launched.
                            if (!Settings.canDrawOverlays(fragment.getActivity())) {
                                // The "package:" URI with this app's name points the overlay
                                // settings screen at this app.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + fragment.getActivity().getPackageName()));
                                fragment.startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                            }
                        }
                    }
                }, true);

                dialog.setTitles(fragment.getActivity().getString(R.string.dialog_overlay_permission_explanation_title),
                        fragment.getActivity().getString(R.string.dialog_overlay_permission_action_button_text));

                dialog.openDialog();

                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Works like the Fragment overload, but the settings screen's result goes to this activity's
     * onActivityResult.
     */
    public static boolean checkAndRequestSystemOverlayPermission(final Activity activity) {

        // Checking for the "Draw over other apps" permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                return true;
            }
            else {
                PermissionsInfoDialog dialog
                        = new PermissionsInfoDialog(activity, new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                    @Override
                    public void onActionBtnClick() {
                        // open screen to ask for permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(activity)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                            }
                        }
                    }
                }, true);

                dialog.setTitles(activity.getString(R.string.dialog_overlay_permission_explanation_title),
                        activity.getString(R.string.dialog_overlay_permission_action_button_text));

                dialog.openDialog();

                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     *
     * @return true if camera authorization is already authorize.
     * False and invoke authorization request is in case it isn't.
     */
    public static boolean checkCameraPermissionAndAskForIfNeeded(final Activity activity, final int requestCode) {
        boolean isCameraPermitted = ContextCompat.checkSelfPermission(activity,
                CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!isCameraPermitted) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{CAMERA},
                    requestCode);

            isCameraPermitted = false;
        }

        return isCameraPermitted;
    }

    /*
      Only for desktop version
     */
    public boolean onRequestPermissionsResultDesktop(int requestCode, String[] permissions, int[] grantResults, final Fragment fragment) {
        boolean hasAllNeededPermissions = false;

        switch (requestCode) {
            case REQUIRED_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0) {

                    int allPermissionsGranted = 0;

                    for (int i = 0; i < permissions.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted++;
                        }
                    }

                    // All Permissions are granted
                    hasAllNeededPermissions = allPermissionsGranted == grantResults.length;
                }

                if (!hasAllNeededPermissions) {
                    // A denial here can open a new dialog whose button requests again, so this
                    // loop continues until everything is granted or the user goes to settings.
                    invokePermissionRequestForDesktop(fragment);
                }
                break;
            }
        }

        return hasAllNeededPermissions;
    }

    /*
    Only for desktop version
    */
    public void invokePermissionRequestForDesktop(final Fragment fragment) {
        final ArrayList<String> permissionsToAsk = new ArrayList<>();

        StringBuilder messageTitle = new StringBuilder("");

        boolean isHasPermission;

        isHasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(),
                CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        if (!isHasPermission) {
            messageTitle.append(fragment.getString(R.string.permission_camera_text));
            permissionsToAsk.add(CAMERA);
        }

        isHasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(), STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!isHasPermission) {
            if (!permissionsToAsk.isEmpty()) {
                messageTitle.append(", ");
            }

            messageTitle.append(fragment.getString(R.string.permission_storage_text));

            permissionsToAsk.add(STORAGE);
        }

        isHasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(), PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        if (!isHasPermission) {

            if (!permissionsToAsk.isEmpty()) {
                messageTitle.append(", ");
            }

            messageTitle.append(fragment.getString(R.string.permission_phone_text));

            permissionsToAsk.add(PHONE_STATE);
        }

        boolean shouldAskExplanation =
                fragment.shouldShowRequestPermissionRationale(CAMERA)
                        | fragment.shouldShowRequestPermissionRationale(STORAGE)
                        | fragment.shouldShowRequestPermissionRationale(PHONE_STATE);

        if (shouldAskExplanation) {

            // The guard keeps one dialog at a time. A dialog that has been closed is replaced, and
            // the new one captures the freshly built list.
            if (mPermissionsInfoDialog == null || !mPermissionsInfoDialog.isShowing()) {
                mPermissionsInfoDialog
                        = new PermissionsInfoDialog(fragment.getActivity(), new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                    @Override
                    public void onActionBtnClick() {
                        String[] permissionToAsk = new String[permissionsToAsk.size()];

                        permissionToAsk = permissionsToAsk.toArray(permissionToAsk);

                        // The answer returns to the fragment's callback, which is expected to pass
                        // it to onRequestPermissionsResultDesktop with this same instance so the
                        // shared dialog field is seen.
                        fragment.requestPermissions(permissionToAsk, REQUIRED_PERMISSIONS_REQUEST_CODE);
                    }
                }, false);

                mPermissionsInfoDialog.setTitles(fragment.getActivity().getString(R.string.dialog_permission_still_missing_title) + " " + messageTitle.toString(),
                        fragment.getActivity().getString(R.string.dialog_permission_still_missing_action_button_text));

                mPermissionsInfoDialog.openDialog();
            }
        }
        else {

            if (mPermissionsInfoDialog == null || !mPermissionsInfoDialog.isShowing()) {
                mPermissionsInfoDialog
                        = new PermissionsInfoDialog(fragment.getActivity(), new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                    @Override
                    public void onActionBtnClick() {
                        // Unlike the static flows, no listener is told before the settings page
                        // opens.
                        if (fragment.getActivity() != null) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.getActivity().startActivity(intent);
                        }
                    }
                }, false);

                mPermissionsInfoDialog.setTitles(fragment.getActivity().getString(R.string.dialog_permission_still_missing_title) + " " + messageTitle.toString(),
                        fragment.getActivity().getString(R.string.dialog_permission_still_missing_action_button_text));

                mPermissionsInfoDialog.openDialog();
            }
        }
    }

    /**
     * A null permission short-circuits the check and gives true. The result is logged through
     * AppLogger, with "N/A" in place of a null name.
     */
    public static boolean getIsHasPermission(final Context context, final String permission) {
        boolean isHasPermission = true;
        // For example, a denied camera permission makes checkSelfPermission differ from
        // PERMISSION_GRANTED, so the result becomes false and the log ends in "= false".
        if (permission != null && ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {

            isHasPermission = false;
        }


        AppLogger.printDebbugLog(TAG, ">>Permission status for "
                + (permission != null ? permission : "N/A")
                + " = " + Boolean.toString(isHasPermission)
        );

        return isHasPermission;
    }

}
