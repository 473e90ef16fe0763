/*
 * Reads and writes rows of the kid table through the shared DorlebexDatabase helper, always matching
 * rows by kid id together with parent id so one parent's kids are kept apart from another's. Load
 * methods open a readable database, run a parameterized query, read the first row (or every row in
 * loadKids) and close the cursor in finally; any exception is logged and turned into a default
 * such as null, false or 0. Update methods write single columns through ContentValues and report
 * success as a boolean. insertKids and updateKidsSyncedFlag wrap a batch in one transaction so it
 * commits whole or not at all. Flag columns are stored as 1/0 and read back as true only when the
 * stored integer is exactly 1.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.LoginTimer;

import java.util.ArrayList;

//==========================================================
// <T>Manages Kid data.</T>
//==========================================================

public class KidData
{
    private Context _context;
    /**
     * Source of every SQLiteDatabase handle used below; each method asks it for a readable or
     * writable handle per call instead of keeping one in a field.
     */
    private DorlebexDatabase _dorlebexDatabase;

    /**
     * Table name targeted by every statement here; the constants that follow are its column names,
     * and a name that doesn't match the real column makes getColumnIndex return -1, so the next
     * cursor read throws and the method falls back to its default.
     */
    protected static final String TABLE_KID = "kid";
    protected static final String TABLE_KID_DAILY_TIME_LIMIT = "daily_time_limit";
    protected static final String TABLE_KID_DAILY_START_TIME_LIMIT = "daily_start_time_limit";
    protected static final String TABLE_KID_DAILY_END_TIME_LIMIT = "daily_end_time_limit";
    protected static final String TABLE_KID_AVATAR = "avatar";
    protected static final String TABLE_KID_GENDER = "gender";
    protected static final String TABLE_KID_NAME = "name";
    protected static final String TABLE_KID_ID = "id";
    protected static final String TABLE_KID_PARENT_ID = "parent_id";
    protected static final String TABLE_KID_IS_ALLOWED = "is_allowed";
    protected static final String TABLE_KID_IS_APP_SYNCED = "is_synced";
    /**
     * Read with getString and written from getDesktopBackground, so it holds a string value rather
     * than a 1/0 flag like the other is_ columns.
     */
    protected static final String TABLE_KID_IS_DESKTOP_BACKGROUND = "desktop_background";
    /**
     * Written as 1/0; loadKids returns only rows where it is 0, while loadActiveKid and the
     * single-kid lookups return a row whatever its value.
     */
    protected static final String TABLE_KID_IS_DELETED = "is_deleted";
    /**
     * Stored and read as a long by updateTimeLogin and loadTimeLogin.
     */
    protected static final String TABLE_KID_TIME_LOGIN = "time_login";
    protected static final String TABLE_KID_IS_LOGIN = "is_login";
    /**
     * Stored and read as an int by updateKidLastLogoutDay and loadKidRemainingDailyTimeDate.
     */
    protected static final String TABLE_KID_LAST_LOGOUT_DAY = "last_logout_day";
    /**
     * Stored and read as a long; loadKidRemainingDailyTime returns this stored value unchanged.
     */
    protected static final String TABLE_KID_TIME_ALREADY_SPENT = "time_already_spent";
    protected static final String TABLE_KID_IS_TIMER = "is_timer";
    /**
     * setKidActive sets it to 1 for one kid and 0 for that parent's other kids; loadActiveKid
     * selects on it equal to 1.
     */
    protected static final String TABLE_KID_IS_ACTIVE = "is_active";

    protected static final String MALE = "M";
    protected static final String FEMALE = "F";

    /**
     * Package-private, so only code in com.dorlebex.db can construct it.
     */
    KidData(Context context, DorlebexDatabase dorlebexDatabase) {
        _context = context;
        _dorlebexDatabase =dorlebexDatabase;
    }

    // null values are bound as the text "null"
    private static String[] selectionArgs(String... values) {
        // Builds a new array of the same length, keeping the order of the arguments; that order
        // must match the order of the ? marks, so for ("7", "42") in a where clause of id then
        // parent_id, "7" binds to id and "42" to parent_id.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Returns true only when the parent has at least one kid row whose id is neither null nor
     * empty; it checks only the first row the query returns.
     */
    public boolean kidExists(String parentId) {
        Cursor cCursor = null;
        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID}, TABLE_KID_PARENT_ID + " = ?", selectionArgs(parentId), null, null, null);

            // No rows for this parent, so there is no kid to report.
            if (cCursor.getCount() <= 0) {
                return false;
            }

            // The query has no ORDER BY, so which of several rows comes first is up to SQLite;
            // only that row's id is tested.
            cCursor.moveToFirst();

            String kidId = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_ID));

            if(kidId == null){
                return false;
            }

            // An empty id falls through to the final return false below.
            if(!kidId.equals("")) {
                return true;
            }
        }
        catch(Exception ex) {
            // Any failure, including a missing column, is logged and reported as "no kid" rather
            // than thrown to the caller.
            Logger.e(ex, "Error loading parent");
            return false;
        }
        finally {
            try {
                // Runs after every early return as well; a failure while closing is swallowed so
                // it can't replace the value already being returned.
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return false;
    }

    /**
     * Unlike the one-argument overload, any matching row counts, without looking at the id's
     * value.
     */
    public boolean kidExists(String kidId, String parentId) {
        Cursor cCursor = null;
        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            // Both conditions are bound values; passing kidId and parentId in the other order
            // would match no row and return false.
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID}, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() > 0) {
                return true;
            }
            else{
                return false;
            }
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading parent");
            return false;
        }
        finally {
            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
    }

    /**
     * Builds a Kid from the first row matching both ids, or returns null when none matches or the
     * read fails; is_deleted isn't selected, so the returned Kid keeps whatever deleted state its
     * constructor gives it.
     */
    public Kid loadKid(String kidId, String parentId) {
        Cursor cCursor = null;
        Kid kid = null;

        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_NAME, TABLE_KID_GENDER, TABLE_KID_AVATAR, TABLE_KID_IS_TIMER, TABLE_KID_DAILY_TIME_LIMIT, TABLE_KID_DAILY_START_TIME_LIMIT, TABLE_KID_DAILY_END_TIME_LIMIT, TABLE_KID_IS_DESKTOP_BACKGROUND}, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return kid;
            }

            cCursor.moveToFirst();

            String kidID = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_ID));
            String kidname = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_NAME));

            String kidGender = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_GENDER));

            // Only a stored 1 turns the timer on; 0, any other number, or a missing value gives
            // false.
            int kidIsTimerFlag = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_TIMER));
            boolean isTimer = false;

            if(kidIsTimerFlag == 1){
                isTimer = true;
            }
            else{
                isTimer = false;
            }

            // The three limit columns are read as strings and passed on unparsed; a null column
            // gives a null string.
            String dailyTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_TIME_LIMIT));
            String dailyStartTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_START_TIME_LIMIT));
            String dailyEndTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_END_TIME_LIMIT));
            String kidAvatar = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_AVATAR));
            String desktopBackground = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_IS_DESKTOP_BACKGROUND));

            // Kid is only assigned here, after every column has been read, so an exception in any
            // read above leaves it null for the catch block.
            kid = new Kid(kidID, kidname, kidGender, isTimer, dailyTimeLimit, dailyStartTimeLimit, dailyEndTimeLimit, kidAvatar, desktopBackground);
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kid");
            return kid;
        }
        finally {
            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return kid;
    }

    /**
     * Reads just the timer flag and the three daily limit strings for one kid and wraps them in a
     * TimerLimits; returns null when the kid isn't found or the read fails.
     */
    public LoginTimer.TimerLimits loadKidTimerLimits(String kidId, String parentId) {
        Cursor cCursor = null;
        LoginTimer.TimerLimits timerLimits = null;

        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_IS_TIMER, TABLE_KID_DAILY_TIME_LIMIT, TABLE_KID_DAILY_START_TIME_LIMIT, TABLE_KID_DAILY_END_TIME_LIMIT },  (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);
            if (cCursor.getCount() <= 0) {
                return timerLimits;
            }

            cCursor.moveToFirst();

            int kidIsTimerFlag = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_TIMER));
            boolean isTimer = false;

            if(kidIsTimerFlag == 1){
                isTimer = true;
            }
            else{
                isTimer = false;
            }

            String dailyTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_TIME_LIMIT));
            String dailyStartTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_START_TIME_LIMIT));
            String dailyEndTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_END_TIME_LIMIT));

            // Arguments go in the order total limit, start, end, then the flag;
            // updateKidTimerLimits writes the same columns back from this object's getters.
            timerLimits = new LoginTimer.TimerLimits(dailyTimeLimit, dailyStartTimeLimit, dailyEndTimeLimit, isTimer);

        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kid");
            return  null;
        }
        finally {

            try{
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return timerLimits;
    }

    /**
     * Returns every non-deleted kid of the parent; returns null, not an empty list, both when the
     * parent has no such kids and when the read fails, so callers must check for null.
     */
    public ArrayList<Kid> loadKids(String parentId) {
        Cursor cCursor = null;
        ArrayList<Kid> kids = new ArrayList<Kid>();

        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            // The deleted filter is a literal 0 in the SQL text, so only parentId is bound; rows
            // stored with a Boolean false match because ContentValues binds false as 0.
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_NAME, TABLE_KID_GENDER, TABLE_KID_AVATAR, TABLE_KID_IS_TIMER, TABLE_KID_DAILY_TIME_LIMIT, TABLE_KID_DAILY_START_TIME_LIMIT, TABLE_KID_DAILY_END_TIME_LIMIT, TABLE_KID_IS_DESKTOP_BACKGROUND, TABLE_KID_IS_DELETED}, TABLE_KID_PARENT_ID + " = ?" + " and " + TABLE_KID_IS_DELETED + " = " + 0, selectionArgs(parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return null;
            }

            cCursor.moveToFirst();

            // A do-while because moveToFirst already sits on row one; the loop ends when
            // moveToNext finds no further row.
            do {

                String kidID = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_ID));
                String kidname = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_NAME));

                String kidGender = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_GENDER));

                int kidIsTimerFlag = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_TIMER));
                boolean isTimer = false;

                if(kidIsTimerFlag == 1){
                    isTimer = true;
                }
                else{
                    isTimer = false;
                }

                String dailyTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_TIME_LIMIT));
                String dailyStartTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_START_TIME_LIMIT));
                String dailyEndTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_END_TIME_LIMIT));
                String kidAvatar = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_AVATAR));
                String desktopBackground = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_IS_DESKTOP_BACKGROUND));

                // Since the query keeps only rows where is_deleted = 0, every kid built here gets
                // false.
                int isDeletedInteger = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_DELETED));
                boolean isDeleted = false;

                if(isDeletedInteger == 1){
                    isDeleted = true;
                }
                else{
                    isDeleted = false;
                }

                Kid kid = new Kid(kidID, kidname, kidGender, isTimer, dailyTimeLimit, dailyStartTimeLimit, dailyEndTimeLimit, kidAvatar, desktopBackground);
                kid.setIsDeleted(isDeleted);

                kids.add(kid);

            } while (cCursor.moveToNext());
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kids array");
            // A failure partway through drops the kids already collected and returns null instead
            // of a partial list.
            return null;
        }
        finally {

            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return kids;
    }

    /**
     * Returns the parent's kid whose is_active is 1, or null if there is none or the read fails; a
     * kid marked deleted can still be returned, with its deleted flag set.
     */
    public Kid loadActiveKid(String parentId) {
        Cursor cCursor = null;
        Kid kid = null;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            // The active value 1 is literal SQL text, so only the parent id is bound as an
            // argument.
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_NAME, TABLE_KID_GENDER, TABLE_KID_AVATAR, TABLE_KID_IS_TIMER, TABLE_KID_DAILY_TIME_LIMIT, TABLE_KID_DAILY_START_TIME_LIMIT, TABLE_KID_DAILY_END_TIME_LIMIT, TABLE_KID_IS_DESKTOP_BACKGROUND, TABLE_KID_IS_ACTIVE, TABLE_KID_IS_DELETED },  TABLE_KID_IS_ACTIVE + "=" + 1 + " and " + TABLE_KID_PARENT_ID + " = ?", selectionArgs(parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return kid;
            }

            // If more than one row is marked active, the first one SQLite returns wins.
            cCursor.moveToFirst();

            String kidID = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_ID));
            String kidname = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_NAME));

            String kidGender = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_GENDER));

            int kidIsTimerFlag = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_TIMER));
            boolean isTimer = false;

            if(kidIsTimerFlag == 1){
                isTimer = true;
            }
            else{
                isTimer = false;
            }

            String dailyTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_TIME_LIMIT));
            String dailyStartTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_START_TIME_LIMIT));
            String dailyEndTimeLimit = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_DAILY_END_TIME_LIMIT));
            String kidAvatar = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_AVATAR));
            String desktopBackground = cCursor.getString(cCursor.getColumnIndex(TABLE_KID_IS_DESKTOP_BACKGROUND));

            int isDeletedInteger = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_DELETED));
            boolean isDeleted = false;

            // Only a stored 1 means deleted; any other value gives false.
            if(isDeletedInteger == 1){
                isDeleted = true;
            }
            else{
                isDeleted = false;
            }

            kid = new Kid(kidID, kidname, kidGender, isTimer, dailyTimeLimit, dailyStartTimeLimit, dailyEndTimeLimit, kidAvatar, desktopBackground);
            kid.setIsDeleted(isDeleted);

        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading active kid");
            return  kid;
        }
        finally {

            try{
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return kid;
    }

    /**
     * Returns true only when a matching row exists and its is_allowed value is exactly 1; a
     * missing kid, any other value or a failure gives false.
     */
    public boolean loadIsKidAllowed(String kidId, String parentId){
        Cursor cCursor = null;

        boolean res = false;

        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_IS_ALLOWED, TABLE_KID_PARENT_ID }, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?") , selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return false;
            }

            cCursor.moveToFirst();
            int flag = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_ALLOWED));

            // updateKidIsAllowed writes a Boolean, which SQLite stores as 1 or 0, so true reads
            // back here as 1.
            if(flag == 1) {
                res = true;
            }
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading active kid");
            return  res;
        }
        finally {

            try{
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return res;
    }

    /**
     * Same pattern as loadIsKidAllowed, applied to the is_synced column that updateKidSyncedFlag
     * and updateKidsSyncedFlag write as 1/0.
     */
    public boolean loadisKidSynced(String kidId, String parentId) {
        Cursor cCursor = null;

        boolean res = false;
        try {
            // opening query
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_IS_APP_SYNCED }, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?") , selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return false;
            }

            cCursor.moveToFirst();
            int flag = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_APP_SYNCED));

            if(flag == 1) {
                res = true;
            }
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading is synced flag");
            return  res;
        }
        finally {
            try{
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return res;
    }

    /**
     * Returns the time_already_spent column of the matching row as a long, or 0 when the kid isn't
     * found or the read fails, so 0 can't tell "nothing spent" from "no row".
     */
    public long loadKidRemainingDailyTime(String kidId, String parentId) {
        long timeAlreadySpent = 0;

        Cursor cCursor = null;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID,TABLE_KID_TIME_ALREADY_SPENT}, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return timeAlreadySpent;
            }

            cCursor.moveToFirst();

            // getLong reads the value that updateKidTimeAlreadySpent stored; no arithmetic is done
            // on it here.
            timeAlreadySpent =  cCursor.getLong(cCursor.getColumnIndex(TABLE_KID_TIME_ALREADY_SPENT));
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kid remaining daily time");
            return 0;
        }
        finally {
            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return timeAlreadySpent;
    }

    /**
     * Returns the stored last_logout_day int, with 0 standing for both a missing row and a failed
     * read.
     */
    public int loadKidRemainingDailyTimeDate(String kidId, String parentId) {
        int lastLogoutDay = 0;

        Cursor cCursor = null;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_LAST_LOGOUT_DAY}, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return lastLogoutDay;
            }

            cCursor.moveToFirst();

            lastLogoutDay =  cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_LAST_LOGOUT_DAY));
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kid remaining daily time date");
            return 0;
        }
        finally {
            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return lastLogoutDay;
    }

    /**
     * Returns true only when the stored is_login value is exactly 1; a missing kid or a failure
     * gives false.
     */
    public boolean loadIsLogin(String kidId, String parentId) {
        boolean isLogin = false;
        Cursor cCursor = null;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_IS_LOGIN}, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return false;
            }

            cCursor.moveToFirst();

            int tempIsLogin = cCursor.getInt(cCursor.getColumnIndex(TABLE_KID_IS_LOGIN));
            if(tempIsLogin == 1) {
                isLogin = true;
            }
            else {
                isLogin = false;
            }
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kid is login");
            return  isLogin;
        }
        finally {
            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return isLogin;
    }

    /**
     * Starts as true and turns false only if an exception is thrown, so an update that matches no
     * row still reports success.
     */
    public boolean updateIsLogin(String kidId, boolean isLogin, String parentId) {
        boolean result = true;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            // Stored as 1/0 so that loadIsLogin's == 1 test reads it back as true.
            int isLoginToInt = isLogin ? 1 : 0;
            values.put(TABLE_KID_IS_LOGIN, isLoginToInt );
            // The number of rows changed is ignored; only an exception affects the result.
            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Returns the stored time_login long, or 0 when no row matches or the read fails.
     */
    public long loadTimeLogin(String kidId, String parentId) {
        long timeAlreadySpent = 0;

        Cursor cCursor = null;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
            cCursor = db.query(TABLE_KID, new String[] { TABLE_KID_ID, TABLE_KID_PARENT_ID, TABLE_KID_TIME_LOGIN}, (TABLE_KID_ID + "=?") + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId), null, null, null);

            if (cCursor.getCount() <= 0) {
                return timeAlreadySpent;
            }

            cCursor.moveToFirst();

            timeAlreadySpent =  cCursor.getLong(cCursor.getColumnIndex(TABLE_KID_TIME_LOGIN));
        }
        catch(Exception ex) {
            Logger.e(ex, "Error loading kid login time");
            return timeAlreadySpent;
        }
        finally {
            try {
                if (cCursor != null) cCursor.close();
            }
            catch(Exception ignored) {}
        }
        return timeAlreadySpent;
    }

    /**
     * Becomes true once update returns without throwing, even if no row matched the two ids.
     */
    public boolean updateTimeLogin(String kidId, long timeLogin, String parentId) {
        boolean result = false;
        try{
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(TABLE_KID_TIME_LOGIN, timeLogin);
            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Overwrites the descriptive and timer columns of the row matching the kid's own id and the
     * given parent; parent_id, is_login, is_active and the time columns keep their old values.
     */
    public boolean updateKidData(Kid kid, String parentId) {
        boolean result = false;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            // The id is written back with the same value it is matched by in the where clause, so
            // the row keeps its key.
            values.put(TABLE_KID_ID, kid.getId());
            values.put(TABLE_KID_NAME, kid.getName());
            values.put(TABLE_KID_GENDER, kid.getGender());

            values.put(TABLE_KID_AVATAR, kid.getAvatar());

            values.put(TABLE_KID_IS_TIMER, kid.getIsTimer());
            values.put(TABLE_KID_DAILY_TIME_LIMIT, kid.getDailyTimeLimit());
            values.put(TABLE_KID_DAILY_START_TIME_LIMIT, kid.getDailyStartTimeLimit());
            values.put(TABLE_KID_DAILY_END_TIME_LIMIT, kid.getDailyEndTimeLimit());

            values.put(TABLE_KID_IS_DESKTOP_BACKGROUND, kid.getDesktopBackground());

            // Passed straight to ContentValues; a Boolean is stored as 1/0, which loadKids'
            // is_deleted = 0 filter depends on.
            values.put(TABLE_KID_IS_DELETED, kid.getIsDeleted());

            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kid.getId(), parentId));

            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Writes the four timer columns of one kid from a TimerLimits object, mirroring what
     * loadKidTimerLimits reads.
     */
    public boolean updateKidTimerLimits(String kidId, LoginTimer.TimerLimits timerLimits, String parentId){
        boolean result = false;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(TABLE_KID_IS_TIMER, timerLimits.getIsTimerAllowed());

            // The limits are stored as the formatted strings the getters return, so loads hand
            // back those same strings.
            values.put(TABLE_KID_DAILY_TIME_LIMIT, timerLimits.getTotalAllowedFormatTimePerDay());
            values.put(TABLE_KID_DAILY_START_TIME_LIMIT, timerLimits.getAllowedStartFormatTime());
            values.put(TABLE_KID_DAILY_END_TIME_LIMIT, timerLimits.getAllowedEndFormatTime());

            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Replaces the stored time_already_spent with the given value rather than adding to it.
     */
    public boolean updateKidTimeAlreadySpent(String kidId, long timeAlreadySpent, String parentId) {
        boolean result = false;
        try{
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(TABLE_KID_TIME_ALREADY_SPENT, timeAlreadySpent);
            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Replaces last_logout_day with the given int; loadKidRemainingDailyTimeDate reads it back.
     */
    public boolean updateKidLastLogoutDay(String kidId, int day, String parentId) {
        boolean result = false;
        try{
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(TABLE_KID_LAST_LOGOUT_DAY, day);
            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Result starts true and becomes false only on an exception; both updates run as separate
     * statements, each keyed by parent id so other parents' kids are untouched.
     */
    public boolean setKidActive(String kidId, String parentId) {
        boolean result = true;

        try{
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            // set the kid active.
            values.put(TABLE_KID_IS_ACTIVE, true);
            // Must run before the second update, which reuses the same ContentValues after its
            // value is replaced.
            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));

            // set all the other non active.
            values.put(TABLE_KID_IS_ACTIVE, false);
            // The second put replaces the earlier true for the same key, so this update writes 0
            // to every kid of the parent whose id differs from kidId.
            db.update(TABLE_KID, values, TABLE_KID_ID + "!=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
        }
        catch (Exception ex){
            result = false;
        }

        return result;
    }

    /**
     * Stores the Boolean as 1/0 for the matching kid; true is returned even when no row matched.
     */
    public boolean updateKidIsAllowed(String kidId, boolean isAllowed, String parentId)
    {
        boolean result = false;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TABLE_KID_IS_ALLOWED, isAllowed);
            db.update(TABLE_KID, values,TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Same as updateIsLogin but for is_synced: true unless an exception is thrown, whether or not
     * a row changed.
     */
    public boolean updateKidSyncedFlag(String kidId, boolean isSynced, String parentId){
        boolean result = true;
        try{
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            int isSyncedToInt = isSynced ? 1 : 0;
            values.put(TABLE_KID_IS_APP_SYNCED, isSyncedToInt );
            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidId, parentId));
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Sets is_synced to the same 1/0 value for each listed kid of the parent inside one
     * transaction, so either every update is kept or none is; an empty list commits nothing and
     * returns true.
     */
    public boolean updateKidsSyncedFlag(ArrayList<Kid> kids, boolean isSynced, String parentId){
        boolean success = true;
        // Fetched outside the try, so a failure to open the database propagates to the caller
        // instead of returning false.
        SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
        db.beginTransaction();
        try{
            for(Kid kid : kids){
                ContentValues values = new ContentValues();
                int isSyncedToInt = isSynced ? 1 : 0;
                values.put(TABLE_KID_IS_APP_SYNCED, isSyncedToInt );
                db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kid.getId(), parentId));
            }
            // Only marks the transaction for commit; the commit itself happens in endTransaction
            // in finally.
            db.setTransactionSuccessful();
        }catch (Exception ex) {
            success = false;
        } finally {
            // Without the successful mark set above, ending the transaction rolls back every
            // update made in the loop.
            db.endTransaction();
        }
        return  success;
    }

    /**
     * Inserts one row per kid, all under the given parent id, inside a single transaction; returns
     * false and rolls everything back if any step throws.
     */
    public boolean insertKids(ArrayList<Kid> kidsForInsert, String parentId) {
        SQLiteDatabase db = null;
        DatabaseUtils.InsertHelper iHelp = null;

        try {
            db = _dorlebexDatabase.getWritableDatabase();

            // starting transaction in current database handler.
            db.beginTransaction();

            // Column indexes are resolved once before the loop and reused for every row.
            iHelp=new DatabaseUtils.InsertHelper(db, TABLE_KID);
            final int kId = iHelp.getColumnIndex(TABLE_KID_ID);
            final int kParentId = iHelp.getColumnIndex(TABLE_KID_PARENT_ID);
            final int kName = iHelp.getColumnIndex(TABLE_KID_NAME);
            final int kGender = iHelp.getColumnIndex(TABLE_KID_GENDER);
            final int kAvatar = iHelp.getColumnIndex(TABLE_KID_AVATAR);
            final int kIsTimer = iHelp.getColumnIndex(TABLE_KID_IS_TIMER);
            final int kDailyTimeLimit = iHelp.getColumnIndex(TABLE_KID_DAILY_TIME_LIMIT);
            final int kDailyStartTimeLimit = iHelp.getColumnIndex(TABLE_KID_DAILY_START_TIME_LIMIT);
            final int kDailyEndTimeLimit = iHelp.getColumnIndex(TABLE_KID_DAILY_END_TIME_LIMIT);
            final int kDesktopBackground = iHelp.getColumnIndex(TABLE_KID_IS_DESKTOP_BACKGROUND);
            final int kIsDeleted = iHelp.getColumnIndex(TABLE_KID_IS_DELETED);

            // binding and inserting a row for each kid
            for (int i = 0; i < kidsForInsert.size(); i++) {
                // Clears the previous row's bindings so values from one kid can't leak into the
                // next.
                iHelp.prepareForInsert();
                iHelp.bind(kId, kidsForInsert.get(i).getId());
                iHelp.bind(kParentId, parentId);
                iHelp.bind(kName, kidsForInsert.get(i).getName());
                iHelp.bind(kGender, kidsForInsert.get(i).getGender());
                iHelp.bind(kAvatar, kidsForInsert.get(i).getAvatar());
                // Booleans are converted to 1/0 by hand here, matching the == 1 tests in the load
                // methods.
                iHelp.bind(kIsTimer, kidsForInsert.get(i).getIsTimer() ? 1 : 0);
                iHelp.bind(kDailyTimeLimit, kidsForInsert.get(i).getDailyTimeLimit());
                iHelp.bind(kDailyStartTimeLimit, kidsForInsert.get(i).getDailyStartTimeLimit());
                iHelp.bind(kDailyEndTimeLimit, kidsForInsert.get(i).getDailyEndTimeLimit());
                iHelp.bind(kDesktopBackground, kidsForInsert.get(i).getDesktopBackground());
                iHelp.bind(kIsDeleted, kidsForInsert.get(i).getIsDeleted() ? 1 : 0);
                iHelp.execute();
            }

            // Marks the batch for commit; if an exception skipped this line, endTransaction in
            // finally rolls the inserts back.
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            Logger.e(ex, "Error inserting applicaiton  data");
            // Returns from inside catch, but finally still runs first and ends the transaction
            // without commit.
            return false;
        }
        finally {
            // db is null when getWritableDatabase itself threw, and then there is no transaction
            // to end.
            if (iHelp != null) iHelp.close();
            if ( db != null && db.isOpen() )
                db.endTransaction();
        }

        return true;
    }

    /**
     * Writes the deleted flag as a Boolean (stored 1/0) for the matching kid; setting it to true
     * drops the kid from loadKids' results.
     */
    public boolean setKidIsDeletedInDatabase(String kidID, String parentID, boolean isDeleted) {
        boolean result = false;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(TABLE_KID_IS_DELETED, isDeleted);

            db.update(TABLE_KID, values, TABLE_KID_ID + "=?" + " and " + (TABLE_KID_PARENT_ID + " = ?"), selectionArgs(kidID, parentID));

            result = true;
        }
        catch (Exception ex){
            result = false;
        }
        return result;
    }
}
