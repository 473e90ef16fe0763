/*
 * Stores kid profiles and their timer settings in one SQLite table, one row per kid ID. onCreate
 * builds the schema, insertKids and updateKids write lists of KidData, deleteKids removes one kid
 * or all kids, and loadKids reads one kid or every kid. Writes go through generateContentValues,
 * which flattens a KidData and its TimerData into a row, and reads go through
 * extractKidDataFromCursor, which rebuilds the objects. Boolean flags are stored as 1 or 0 in both
 * directions. Each row-level method opens the database through mDBmanager and closes it again in a
 * finally block.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.TimerData;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

/**
 * Gives a table of kid rows keyed by kid ID, with one insert, load, update and delete path each,
 * plus the schema and the mapping between KidData and rows.
 */
public class KidsTable extends BaseTable {
    public static final String TABLE_NAME = "KidsTable";
    /**
     * Every column is named by a string equal to its constant's name, and the same constants are
     * used in the schema, in generateContentValues and when reading the cursor.
     */
    public static final String COLUMN_IS_APPS_SYNCED_WITH_SERVER = "COLUMN_IS_APPS_SYNCED_WITH_SERVER";
    public static final String COLUMN_IS_PRELOADED_APPS_SYNCED = "COLUMN_IS_PRELOADED_APPS_SYNCED";
    public static final String COLUMN_KID_ID = "COLUMN_KID_ID";
    public static final String COLUMN_BIRTH_DATE = "COLUMN_BIRTH_DATE";
    public static final String COLUMN_KID_NAME = "COLUMN_KID_NAME";
    public static final String COLUMN_KID_GENDER = "COLUMN_KID_GENDER";
    public static final String COLUMN_AVATAR_URL = "COLUMN_AVATAR_URL";
    public static final String COLUMN_DESKTOP_BACKGROUND_URL = "COLUMN_DESKTOP_BACKGROUND_URL";
    public static final String COLUMN_IS_TIMER_ENABLED = "COLUMN_IS_TIMER_ENABLED";
    public static final String COLUMN_IS_WALL_ENABLED = "COLUMN_IS_WALL_ENABLED";
    public static final String COLUMN_IS_WALL_NOTIFICATIONS_ENABLED = "COLUMN_IS_WALL_NOTIFICATIONS_ENABLED";
    public static final String COLUMN_IS_FRIENDS_ENABLED = "COLUMN_IS_FRIENDS_ENABLED";
    public static final String COLUMN_IS_DOWNLOAD_FEED_APPS_ENABLED = "COLUMN_IS_DOWNLOAD_FEED_APPS_ENABLED";
    public static final String COLUMN_IS_QUIT_WITH_PASSWORD_ENABLED = "COLUMN_IS_QUIT_WITH_PASSWORD_ENABLED";
    public static final String COLUMN_IS_BLOCK_PHONE_CALLS_ENABLED = "COLUMN_IS_BLOCK_PHONE_CALLS_ENABLED";
    public static final String COLUMN_DAILY_TIME_USAGE = "COLUMN_DAILY_TIME_USAGE";
    public static final String COLUMN_TIME_SPENT_TODAY = "COLUMN_TIME_SPENT_TODAY";
    public static final String COLUMN_TIMER_TIME_FRAME_END = "COLUMN_TIMER_TIME_FRAME_END";
    public static final String COLUMN_TIMER_TIME_FRAME_START = "COLUMN_TIMER_TIME_FRAME_START";
    public static final String COLUMN_COINS_BALANCE = "COLUMN_COINS_BALANCE";
    public static final String COLUMN_LAST_TIMER_UPDATE_TIME_IN_MILISECONDS = "COLUMN_LAST_TIMER_UPDATE_TIME_IN_MILISECONDS";
    /**
     * Used as the log tag, so error lines from this table carry the class's simple name.
     */
    private final String TAG = KidsTable.class.getSimpleName();

    /**
     * Hands the manager and lock object to BaseTable; insertKids, loadKids and updateKids
     * synchronize on mSyncObject while they hold the database open.
     */
    public KidsTable(DatabaseManager dbManager, Object syncObject) {
        super(dbManager, syncObject);
    }

    /**
     * Does nothing when given a null database. Timer values are kept as TEXT, while flags and the
     * coin balance are INTEGER columns that default to 0.
     */
    public static synchronized void onCreate(SQLiteDatabase database) {
        if (null != database) {
            //SQLite do not support Boolean so we will use INTEGER with 0 for "false" and 1 for "true"
            database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_KID_ID + " TEXT PRIMARY KEY ," +
                    COLUMN_BIRTH_DATE + " TEXT," +
                    COLUMN_KID_NAME + " TEXT," +
                    COLUMN_KID_GENDER + " TEXT," +
                    COLUMN_AVATAR_URL + " TEXT," +
                    COLUMN_DESKTOP_BACKGROUND_URL + " TEXT," +
                    COLUMN_IS_PRELOADED_APPS_SYNCED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_APPS_SYNCED_WITH_SERVER + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_TIMER_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_WALL_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_WALL_NOTIFICATIONS_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_FRIENDS_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_DOWNLOAD_FEED_APPS_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_QUIT_WITH_PASSWORD_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_IS_BLOCK_PHONE_CALLS_ENABLED + " INTEGER DEFAULT '0'," +
                    COLUMN_DAILY_TIME_USAGE + " TEXT," +
                    COLUMN_TIME_SPENT_TODAY + " TEXT," +
                    "" + COLUMN_TIMER_TIME_FRAME_END + " TEXT," +
                    "" + COLUMN_TIMER_TIME_FRAME_START + " TEXT," +
                    "" + COLUMN_COINS_BALANCE + " INTEGER DEFAULT '0'," +
                    COLUMN_LAST_TIMER_UPDATE_TIME_IN_MILISECONDS + " TEXT" +
                    ")"
            );
        }
    }

    /**
     * Has no statements, so a schema version change leaves this table and its rows as they are.
     */
    public static synchronized void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Writes every kid in the list in a single transaction. A null manager or null list does
     * nothing.
     */
    public synchronized void insertKids(final ArrayList<KidData> kidData) {
        if (null != mDBmanager && null != kidData) {
            synchronized (mSyncObject) {
                SQLiteDatabase database = mDBmanager.openDatabase();
                int insertedRows = 0;
                database.beginTransaction();
                try {
                    for (KidData curKidData : kidData) {
                        TimerData curTimerData = curKidData.getTimerData();
                        if (null == curTimerData) {
                            curTimerData = new TimerData();
                        }
                        // With CONFLICT_REPLACE, a kid whose ID already exists replaces the old
                        // row, so inserting kid "123" twice still leaves one row for "123". The
                        // call returns -1 on failure, which is not counted.
                        int insertedRowID = (int) database.insertWithOnConflict(TABLE_NAME, null, generateContentValues(curKidData), SQLiteDatabase.CONFLICT_REPLACE);
                        if (insertedRowID != -1) {
                            insertedRows++;
                        }
                    }
                    // This is reached only if every kid was written. If any insert throws, the
                    // catch skips this call, and endTransaction then rolls back all rows of the
                    // batch, although insertedRows still counts the rows written before the
                    // failure.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to insert kids data: " + e.getMessage());
                } finally {
                    // endTransaction runs before closeDatabase so the transaction is finished on
                    // the same open connection that began it.
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.INSERT, "insertKids", TABLE_NAME, insertedRows);
            }
        }
    }

    /**
     * A null selectedKidID loads all kids; a given ID loads at most one, because the ID is the
     * primary key. When no rows match, or the query throws, the result is an empty list.
     */
    public synchronized ArrayList<KidData> loadKids(String selectedKidID) {
        int kidCount = 0;
        String selectionQueryString = null;
        ArrayList<KidData> result = new ArrayList<>();
        if (null != mDBmanager) {
            synchronized (mSyncObject) {
                SQLiteDatabase database = mDBmanager.openDatabase();
                String[] selectionArgs = null;
                if (null != selectedKidID) {
                    selectionArgs = new String[]{selectedKidID};
                    // The ID is bound as a "?" argument, not pasted into the SQL text.
                    selectionQueryString = COLUMN_KID_ID + "=?";
                }
                //if kidID variable is null, will return all kids
                Cursor kidsCursor = null;
                try {
                    kidsCursor = database.query(TABLE_NAME, null, selectionQueryString, selectionArgs, null, null, null);
                    if (null != kidsCursor) {
                        // The row count is checked first because extractKidDataFromCursor reads
                        // the first row before it tests for more rows and needs at least one.
                        if (kidsCursor.getCount() > 0) {
                            kidCount = kidsCursor.getCount();
                            result = extractKidDataFromCursor(kidsCursor);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error loading kids: " + e.getMessage());
                } finally {
                    // extractKidDataFromCursor closes the cursor itself, so the isClosed check
                    // keeps this path from closing it a second time. It still closes the cursor
                    // when the query succeeded but returned no rows or threw while reading.
                    if (null != kidsCursor && !kidsCursor.isClosed()) {
                        kidsCursor.close();
                    }
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.LOAD, "loadKids", TABLE_NAME, kidCount);
            }
        }
        return result;
    }

    /**
     * Precondition: the cursor holds at least one row. The do-while reads the current row before
     * moveToNext is tested, so a cursor with three rows gives three KidData objects. The cursor is
     * closed on return, so callers must not read it afterwards.
     */
    public synchronized static ArrayList<KidData> extractKidDataFromCursor(Cursor cursor) {
        ArrayList<KidData> result = new ArrayList<>();
        cursor.moveToFirst();
        do {
            // A fresh TimerData is built for each row from the five timer columns and attached to
            // the kid near the end of the loop.
            TimerData timerData = new TimerData();
            timerData.setDailyTimeLimit(cursor.getString(cursor.getColumnIndex(COLUMN_DAILY_TIME_USAGE)));
            timerData.setTimeSpentToday(cursor.getString(cursor.getColumnIndex(COLUMN_TIME_SPENT_TODAY)));
            timerData.setLastTimerUpdateTimeInmiliseconds(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_TIMER_UPDATE_TIME_IN_MILISECONDS)));
            timerData.setWhenTimeFrameStart(cursor.getString(cursor.getColumnIndex(COLUMN_TIMER_TIME_FRAME_START)));
            timerData.setWhenTimeFrameEnd(cursor.getString(cursor.getColumnIndex(COLUMN_TIMER_TIME_FRAME_END)));

            KidData kid = new KidData();
            kid.setKidID(cursor.getString(cursor.getColumnIndex(COLUMN_KID_ID)));
            kid.setKidBirthDate(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH_DATE)));
            kid.setKidName(cursor.getString(cursor.getColumnIndex(COLUMN_KID_NAME)));
            kid.setCoinsBalance(cursor.getInt(cursor.getColumnIndex(COLUMN_COINS_BALANCE)));

            // The stored gender text is matched against the values of BOY and GIRL; any other
            // stored text leaves the default ALL. For example, a cell equal to GIRL's value gives
            // GIRL.
            KidData.KID_GENDER kidGender = KidData.KID_GENDER.ALL;
            String dbCellGender = cursor.getString(cursor.getColumnIndex(COLUMN_KID_GENDER));
            if (dbCellGender.equals(KidData.KID_GENDER.BOY.getValue())) {
                kidGender = KidData.KID_GENDER.BOY;
            } else if (dbCellGender.equals(KidData.KID_GENDER.GIRL.getValue())) {
                kidGender = KidData.KID_GENDER.GIRL;
            }
            kid.setKidGender(kidGender);

            kid.setKidAvatarURL(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL)));
            kid.setKidDesktopBackgroundURL(cursor.getString(cursor.getColumnIndex(COLUMN_DESKTOP_BACKGROUND_URL)));
            // Only a stored 1 reads back as true; 0 or any other integer gives false, matching the
            // 1/0 written by generateContentValues.
            kid.setIsPreloadedAppsSynced(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PRELOADED_APPS_SYNCED)) == 1);
            kid.setIsAppsSyncedWithServer(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_APPS_SYNCED_WITH_SERVER)) == 1);
            kid.setIsTimerEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TIMER_ENABLED)) == 1);
            kid.setIsWallEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_WALL_ENABLED)) == 1);
            kid.setIsWallNotificationsEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_WALL_NOTIFICATIONS_ENABLED)) == 1);
            kid.setIsFriendsEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FRIENDS_ENABLED)) == 1);
            // This flag is written to the same column by generateContentValues, so the value
            // survives a save and reload unchanged.
            kid.setIsDownloadAppsRequiresPassword(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DOWNLOAD_FEED_APPS_ENABLED)) == 1);
            kid.setIsQuitWithPassword(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_QUIT_WITH_PASSWORD_ENABLED)) == 1);
            kid.setIsBlockPhoneCalls(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_BLOCK_PHONE_CALLS_ENABLED)) == 1);
            kid.setTimerData(timerData);

            result.add(kid);
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * A null ID empties the whole table through clearTable; otherwise only the row with that kid
     * ID is deleted, inside a transaction. An ID with no row deletes nothing and logs 0.
     */
    public synchronized void deleteKids(String KidID) {
        if (null != mDBmanager) {
            if (null == KidID) {
                clearTable(TABLE_NAME);
            } else {
                int deletedRows = 0;
                SQLiteDatabase database = mDBmanager.openDatabase();
                database.beginTransaction();
                try {
                    int conditionalDeletedRows = database.delete(TABLE_NAME, COLUMN_KID_ID + "=?", new String[]{KidID});
                    if (conditionalDeletedRows != -1) {
                        deletedRows += conditionalDeletedRows;
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to delete kids data: " + e.getMessage());
                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.DELETE, "deleteKids", TABLE_NAME, deletedRows);

            }
        }
    }

    /**
     * Updates each kid's existing row by its ID in one transaction. Unlike insertKids, it never
     * adds rows, so a kid whose ID has no row leaves the table unchanged.
     */
    public synchronized void updateKids(final ArrayList<KidData> kidData) {
        if (null != mDBmanager && null != kidData) {
            synchronized (mSyncObject) {
                SQLiteDatabase database = mDBmanager.openDatabase();
                int affectedRows = 0;
                database.beginTransaction();
                try {
                    for (KidData curKidData : kidData) {
                        TimerData curTimerData = curKidData.getTimerData();
                        if (null == curTimerData) {
                            curTimerData = new TimerData();
                        }
                        // The values include the kid ID itself, so the key column is rewritten
                        // with the same ID it was matched on.
                        long result = database.updateWithOnConflict(TABLE_NAME, generateContentValues(curKidData), COLUMN_KID_ID + "=?", new String[]{curKidData.getKidID()}, SQLiteDatabase.CONFLICT_REPLACE);
                        if (result != -1) {
                            affectedRows++;
                        }
                    }
                    // As in insertKids, an exception skips this call, and endTransaction then
                    // rolls back every update in the list.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to update kids data: " + e.getMessage());
                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.UPDATE, "updateKids", TABLE_NAME, affectedRows);
            }
        }
    }

    /**
     * Builds one complete row: every column in the schema gets a value. A kid without TimerData
     * gets the values of a new TimerData in the five timer columns. getKidGender must not be null,
     * since its value is read here.
     */
    public static ContentValues generateContentValues(KidData newKidData) {
        TimerData tempTimerData = newKidData.getTimerData();
        if (null == tempTimerData) {
            tempTimerData = new TimerData();
        }
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COINS_BALANCE, newKidData.getCoinsBalance());
        cv.put(COLUMN_KID_ID, newKidData.getKidID());
        cv.put(COLUMN_BIRTH_DATE, newKidData.getKidBirthDate());
        cv.put(COLUMN_KID_NAME, newKidData.getKidName());
        cv.put(COLUMN_KID_GENDER, newKidData.getKidGender().getValue());
        cv.put(COLUMN_AVATAR_URL, newKidData.getKidAvatarURL());
        cv.put(COLUMN_DESKTOP_BACKGROUND_URL, newKidData.getKidDesktopBackgroundURL());
        cv.put(COLUMN_DAILY_TIME_USAGE, tempTimerData.getDailyTimeLimit());
        cv.put(COLUMN_TIME_SPENT_TODAY, tempTimerData.getTimeSpentToday());
        cv.put(COLUMN_LAST_TIMER_UPDATE_TIME_IN_MILISECONDS, tempTimerData.getLastTimerUpdateTimeInmiliseconds());
        cv.put(COLUMN_TIMER_TIME_FRAME_START, tempTimerData.getWhenTimeFrameStart());
        cv.put(COLUMN_TIMER_TIME_FRAME_END, tempTimerData.getWhenTimeFrameEnd());
        // Flags are written as 1 or 0 because the columns are INTEGER, and
        // extractKidDataFromCursor reads back only 1 as true.
        cv.put(COLUMN_IS_PRELOADED_APPS_SYNCED, newKidData.getIsPreloadedAppsSynced() ? 1 : 0);
        cv.put(COLUMN_IS_APPS_SYNCED_WITH_SERVER, newKidData.getIsAppsSyncedWithServer() ? 1 : 0);
        cv.put(COLUMN_IS_TIMER_ENABLED, newKidData.getIsTimerEnabled() ? 1 : 0);
        cv.put(COLUMN_IS_WALL_ENABLED, newKidData.getIsWallEnabled() ? 1 : 0);
        cv.put(COLUMN_IS_WALL_NOTIFICATIONS_ENABLED, newKidData.getIsWallNotificationsEnabled() ? 1 : 0);
        cv.put(COLUMN_IS_FRIENDS_ENABLED, newKidData.getIsFriendsEnabled() ? 1 : 0);
        cv.put(COLUMN_IS_DOWNLOAD_FEED_APPS_ENABLED, newKidData.getIsDownloadAppsRequiresPassword() ? 1 : 0);
        cv.put(COLUMN_IS_QUIT_WITH_PASSWORD_ENABLED, newKidData.getIsQuitWithPassword() ? 1 : 0);
        cv.put(COLUMN_IS_BLOCK_PHONE_CALLS_ENABLED, newKidData.getIsBlockPhoneCalls() ? 1 : 0);
        return cv;
    }

    /**
     * Runs a scripted sequence against the live table and prints the kids after each step, so it
     * changes real data and ends by clearing the table and writing kid "123" again.
     */
    public void testTable() {
        KidData kid1 = new KidData();
        kid1.setKidID("123");
        kid1.setKidName("Kid 1");

        KidData kid2 = new KidData();
        kid2.setKidID("456");
        kid2.setKidName("Kid 2");

        ArrayList<KidData> updatedKids = new ArrayList<>();

        ArrayList<KidData> oldKids = loadKids(null);

        updatedKids.add(kid1);
        updatedKids.add(kid2);
        insertKids(updatedKids);

        oldKids = loadKids(null);
        for (KidData curKid : oldKids) {
            curKid.printData();
        }

        kid1.setKidName("New kid 1");
        TimerData newTime = new TimerData();
        newTime.setDailyTimeLimit("DailyTimeUsage");
        kid1.setTimerData(newTime);
        // Whether remove finds an entry depends on how KidData defines equality; either way kid1
        // is then added, and updateKids rewrites the row for each ID in the list.
        oldKids.remove(kid1);
        oldKids.add(kid1);
        updateKids(oldKids);

        oldKids = loadKids(null);
        for (KidData curKid : oldKids) {
            curKid.printData();
        }

        // Deletes only kid "456", so the following load should print kid "123" with its new name
        // and daily limit.
        deleteKids(kid2.getKidID());

        oldKids = loadKids(null);
        for (KidData curKid : oldKids) {
            curKid.printData();
        }

        // A null ID clears the whole table, so the next load returns an empty list.
        deleteKids(null);

        oldKids = loadKids(null);
        for (KidData curKid : oldKids) {
            curKid.printData();
        }

        // kid1 is added twice with ID "123"; insertKids replaces on the key conflict, so the final
        // load shows one row.
        oldKids.add(kid1);
        oldKids.add(kid1);
        insertKids(oldKids);
        oldKids = loadKids(null);
        for (KidData curKid : oldKids) {
            curKid.printData();
        }
    }
}
