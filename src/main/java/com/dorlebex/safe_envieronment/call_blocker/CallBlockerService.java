/*
 * Shows or removes a call-blocker overlay based on the phone-state extras that arrive in start
 * intents. On Android O and later it first makes itself a foreground service with a low-importance
 * notification. A RINGING state creates a CallBlockerAlertSystemDialog when no overlay is up and
 * the active session belongs to a non-guest parent whose kid has call blocking enabled. OFFHOOK or
 * IDLE removes the overlay, and its close callback clears isBlockDialogShown and stops the
 * service; the other cases that reach stopSelf call it directly. Two helper methods query the
 * contacts provider, one by number and one by contact id.
 */
package com.dorlebex.safe_envieronment.call_blocker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.util.AppLogger;

public class CallBlockerService extends Service {
    /**
     * Null until the first permitted RINGING state; the OFFHOOK/IDLE branch uses it to choose
     * between removing the overlay and stopping the service.
     */
    private CallBlockerAlertSystemDialog mDialogPopup;
    /**
     * Set just before the overlay is created and cleared in its onClose callback; while it is
     * true, further RINGING states are ignored.
     */
    private boolean  isBlockDialogShown =false;


    public CallBlockerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the notification is posted and startForeground is called here at
        // creation; on older versions the service runs without a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // The id is the current time modulo 10000 plus one, so it falls in 1..10000. For example,
            // a time ending in ...12345 gives 2346.
            final int id = (int) (System.currentTimeMillis() % 10000) + 1;
            Notification notification = null;
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String CHANNEL_ID = NOTIFICATION_CHANNEL_ID;
                String CHANNEL_NAME = "name";

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("description");

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);

                notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle("New Message")
                        .setContentText("You've received new messages.").build();

                // Ties the service to the notification, using the id computed above.
                startForeground(id, notification);

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
            AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
            AppLogger.printInfoLog("FFF                                               FFF");
            AppLogger.printInfoLog("FFF  PHONE CALL BLOCKER SERVICE DORLEBEX V - 3.0.0   FFF");
            AppLogger.printInfoLog("FFF                                               FFF");
            AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
            AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
            if (intent != null) {
                final Bundle intentExtras = intent.getExtras();
                if (intentExtras != null) {
                    checkIfNeedLounchCallBlockerDialog(intentExtras);

                } else {
                    // No extras to act on, stop this service
                    this.stopSelf();

                }
            } else {
                // No intent to act on, stop this service
                this.stopSelf();

            }


        // The return value comes from Service's default implementation, so the restart behaviour
        // is whatever that default chooses.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkIfNeedLounchCallBlockerDialog(Bundle intentExtras) {


        // The extras are expected to carry EXTRA_STATE, because equals is called on the value in
        // both branches below.
        String state = intentExtras.getString(TelephonyManager.EXTRA_STATE);
        // Three conditions gate the overlay: an application instance exists, no overlay is up, and
        // the phone is ringing. If any one fails, control falls through to the else branch.
        if (DorlebexApplication.getApplicationInstance() != null &&!isBlockDialogShown &&  state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            // Block only for a non-guest session whose kid has phone call blocking enabled
            DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
            if (session != null && session.getParentData() != null && !session.getParentData().getIsGuest() &&
            session.getKidData() != null && session.getKidData().getIsBlockPhoneCalls()) {
                // Set before showing, so any later RINGING intent takes the else branch and is
                // ignored while this overlay is up.
                isBlockDialogShown = true;
                String phone = intentExtras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // The overlay is created with a null caller name, so only the number reaches it.
                String contactName = null;
                AppLogger.printWarningLog("DOES BLOCK USER PHONE CALLS ?  = "+session.getKidData().getIsBlockPhoneCalls());

                mDialogPopup = new CallBlockerAlertSystemDialog(getApplicationContext(), phone, contactName,
                        new CallBlockerAlertSystemDialog.OnCloseBlockerDialogListener() {
                            @Override
                            public void onClose() {

                                    // Clearing the flag lets a later RINGING state show a new
                                    // overlay; any exception thrown by stopSelf is caught and
                                    // ignored.
                                    isBlockDialogShown = false;
                                    AppLogger.printWarningLog("STOP BLOCKER DIALOG AND DESTROY SERVICE ");
                                    try{
                                        stopSelf();

                                    }catch (Exception ex){

                                    }

                            }
                        });
                mDialogPopup.showDialog();
            }else{
                // The phone is ringing but blocking is not permitted for this session, so the
                // service has no work and ends.
                this.stopSelf();
            }
        } else {
            // Example: after a blocked ring the user answers, OFFHOOK arrives, and removeDialog
            // detaches the overlay, whose onClose stops the service. If no overlay was ever made,
            // stopSelf runs directly. A repeated RINGING while the overlay is up matches neither
            // state and does nothing.
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if(mDialogPopup!=null){
                    mDialogPopup.removeDialog();

                }else{
                    this.stopSelf();

                }
                AppLogger.printWarningLog("OFF HOOK OR IDLE : "+state );


            }
        }

    }
    /**
     * Looks up phone rows whose DATA1 exactly equals the given number and returns the CONTACT_ID
     * of the last matching row. It returns -1 when phone is null or nothing matches; for example,
     * two rows with contact ids 4 and 9 give 9.
     */
    private int getContnactIDforNumber(Context context, String phone) {
        Cursor cur = null;
        int contact_id = -1;

        if (phone != null) {
            ContentResolver contentResolver = context.getContentResolver();
            cur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.DATA1 + " = ?", new String[]{phone}, null);

            // The count check only decides whether the loop runs; the cursor is closed either way.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {


                    contact_id = cur.getInt(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                }
            }
            cur.close();
        }

        return contact_id;
    }
    /**
     * Queries the contact with the given _ID and returns its primary display name, or the
     * alternative display name when the primary one is null. With no matching row it returns null;
     * with several rows, the last row's name wins.
     */
    public String getContactsName(Context context, int id) {

        String idStr;

        String contactName = null;
        // Get the ContentResolver
        ContentResolver cr = context.getContentResolver();
        // Query the contact with the given id
        String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE };
        String selection = ContactsContract.Contacts._ID + " = ?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        Cursor cursordoc = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursordoc.getCount() > 0) {
            while (cursordoc.moveToNext()) {
                // Get the contact's information
                idStr = cursordoc.getString(cursordoc.getColumnIndex(ContactsContract.Contacts._ID));
                contactName = cursordoc
                        .getString(cursordoc.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));

                if (contactName == null) {
                    contactName = cursordoc
                            .getString(cursordoc.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
                }

            }
        }
        cursordoc.close();

        return contactName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the service is destroyed while the overlay is still up, the overlay is removed here.
        // removeDialog then runs onClose, which clears the flag and calls stopSelf again; any
        // exception is swallowed.
        if (isBlockDialogShown && mDialogPopup != null ){
            try{
                mDialogPopup.removeDialog();

            }catch (Exception ex){

            }
        }
    }
}
