/*
 * Reads and writes the parent account in the parent table: id, email, password, language and three
 * integer flags. Most methods treat the table as holding a single row. The update methods pass no
 * where clause and so change every row, while loadParent, loadIsQuitWithPassword and parentExists
 * read only the first row returned; loadGuestParent is the one read that filters, on is_guest = 1.
 * Every method opens its connection through the shared DorlebexDatabase helper and catches its own
 * exceptions instead of throwing.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.log.Logger;

class ParentData {

    protected static final String TABLE_PARENT = "parent";
    protected static final String TABLE_PARENT_ID = "id";
    protected static final String TABLE_PARENT_EMAIL = "email";
    protected static final String TABLE_PARENT_PASSWORD = "password";
    protected static final String TABLE_PARENT_LANGUAGE = "language";
    protected static final String TABLE_PARENT_IS_QUIT_WITH_PASSWORD = "is_quit_with_password";
    protected static final String TABLE_PARENT_IS_LANUCH_ON_STARTUP = "is_lanuch_on_startup";
    protected static final String TABLE_PARENT_IS_GUEST = "is_guest";

    /**
     * Same 1/0 encoding as DorlebexDatabase uses for boolean columns. Reads compare against TRUE,
     * so any stored value other than 1 reads as false.
     */
    protected static final int TRUE = 1, FALSE = 0;

    private DorlebexDatabase _dorlebexDatabase;
    private Context _context;

    ParentData(Context context, DorlebexDatabase dorlebexDatabase) {
        _context = context;
        _dorlebexDatabase = dorlebexDatabase;
    }

    /**
     * Adds a new row with every column set. success becomes false only when something throws,
     * because SQLiteDatabase.insert reports a failed insert (for example an id already present) by
     * returning -1 instead of throwing, and that return value is not read here.
     */
    public boolean insertParentData(String userId, String parentEmail, String parentPassword, String mainLanguage, boolean isQuitWithPassword, boolean isLanuchOnStartup, boolean isGuest) {
        boolean success = true;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(ParentData.TABLE_PARENT_ID, userId);
            values.put(ParentData.TABLE_PARENT_EMAIL, parentEmail);
            values.put(ParentData.TABLE_PARENT_PASSWORD, parentPassword);
            values.put(ParentData.TABLE_PARENT_LANGUAGE, mainLanguage);
            values.put(ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD, isQuitWithPassword ? ParentData.TRUE : ParentData.FALSE);
            values.put(ParentData.TABLE_PARENT_IS_LANUCH_ON_STARTUP, isLanuchOnStartup ? ParentData.TRUE : ParentData.FALSE);
            values.put(ParentData.TABLE_PARENT_IS_GUEST, isGuest ? ParentData.TRUE : ParentData.FALSE);
            db.insert(ParentData.TABLE_PARENT, null, values);

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Overwrites the id, email, password and the two flags on every row, while language and
     * is_guest keep their stored values. With an empty table the update changes nothing and still
     * returns true.
     */
    public boolean updateParentData(String userId, String parentEmail, String parentPassword, boolean isQuitWithPassword, boolean isLanuchOnStartup) {
        boolean success = true;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(ParentData.TABLE_PARENT_ID, userId);
            values.put(ParentData.TABLE_PARENT_EMAIL, parentEmail);
            values.put(ParentData.TABLE_PARENT_PASSWORD, parentPassword);
            values.put(ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD, isQuitWithPassword ? ParentData.TRUE : ParentData.FALSE);
            values.put(ParentData.TABLE_PARENT_IS_LANUCH_ON_STARTUP, isLanuchOnStartup ? ParentData.TRUE : ParentData.FALSE);
            db.update(ParentData.TABLE_PARENT, values, null, null);

        } catch (Exception e) {
            Logger.e(e,"Error loading kid remaining daily time");
            success = false;
        }

        return success;
    }

    /**
     * Changes only the two flags, on every row, and returns false only when an exception is
     * thrown.
     */
    public boolean updateParentIsQuitWithPassword(boolean isQuitWithPassword, boolean isLanuchOnStartup) {
        boolean success = true;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD, isQuitWithPassword ? ParentData.TRUE : ParentData.FALSE);
            values.put(ParentData.TABLE_PARENT_IS_LANUCH_ON_STARTUP, isLanuchOnStartup ? ParentData.TRUE : ParentData.FALSE);
            db.update(ParentData.TABLE_PARENT, values, null, null);

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Reads is_quit_with_password from the first row. The result starts as true, so it stays true
     * when there is no parent row or the query fails. Otherwise only a stored 1 gives true; for
     * example, 0 gives false.
     */
    public boolean loadIsQuitWithPassword() {
        boolean success = true;
        Cursor cCursor = null;

        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();

            String[] columns = new String[]{TABLE_PARENT_IS_QUIT_WITH_PASSWORD};

            cCursor = db.query(ParentData.TABLE_PARENT, columns, null, null, null, null, null);

            if (cCursor.getCount() > 0) {
                cCursor.moveToFirst();

                int i = cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD));
                success = (i == 1);
            }

        } catch (Exception e) {
            Logger.e(e,"Error loading kid remaining daily time");
        } finally {
            if (cCursor != null) {
                try {
                    cCursor.close();
                } catch (Exception e) {
                }
            }
        }

        return success;
    }

    /**
     * True only when a first row exists and its id is non-null and non-empty. No rows, a null or
     * empty id, or an exception all give false.
     */
    public boolean parentExists() {
        Cursor cCursor = null;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();

            String[] columns = new String[]{TABLE_PARENT_ID};

            cCursor = db.query(ParentData.TABLE_PARENT, columns, null, null, null, null, null);

            if (cCursor.getCount() > 0) {
                cCursor.moveToFirst();
                String kidId = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_ID));
                if (kidId == null) {
                    // Returning inside try still runs finally, so the cursor is closed on every
                    // path.
                    return false;
                }
                return !kidId.equals("");
            }

        } catch (Exception e) {
            Logger.e(e,"Error loading parent");
        } finally {
            if (cCursor != null) {
                try {
                    cCursor.close();
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    /**
     * Builds a Parent from the first row, or returns null when the table is empty or the read
     * fails.
     */
    public LoginResponse.Parent loadParent() {
        LoginResponse.Parent parent = null;
        Cursor cCursor = null;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();

            String[] columns = new String[]{TABLE_PARENT_ID, TABLE_PARENT_EMAIL, TABLE_PARENT_PASSWORD, TABLE_PARENT_LANGUAGE, TABLE_PARENT_IS_QUIT_WITH_PASSWORD, TABLE_PARENT_IS_LANUCH_ON_STARTUP, TABLE_PARENT_IS_GUEST};

            cCursor = db.query(ParentData.TABLE_PARENT, columns, null, null, null, null, null);

            if (cCursor.getCount() > 0) {
                cCursor.moveToFirst();

                String id = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_ID));
                String email = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_EMAIL));
                String password = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_PASSWORD));
                String language = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_LANGUAGE));
                boolean isLanuchOnStartup = (cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_LANUCH_ON_STARTUP)) == ParentData.TRUE);
                boolean isQuitWithPassword = (cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD)) == ParentData.TRUE);
                boolean isGuest = (cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_GUEST)) == ParentData.TRUE);

                // The constructor takes launch-on-startup before quit-with-password, the reverse
                // of the order of the columns array above. is_guest has no constructor slot, so it
                // is set afterwards.
                parent = new LoginResponse.Parent(id, email, password, language, isLanuchOnStartup, isQuitWithPassword);
                parent.setIsGuest(isGuest);
            }

        } catch (Exception e) {
            Logger.e(e,"Error loading parent");
        } finally {
            if (cCursor != null) {
                try {
                    cCursor.close();
                } catch (Exception e) {
                }
            }
        }

        return parent;
    }


    /**
     * Same mapping as loadParent, but only over rows with is_guest = 1. It returns null when the
     * stored parent is not a guest, and the guest flag of any Parent it returns is always true.
     */
    public LoginResponse.Parent loadGuestParent() {
        LoginResponse.Parent parent = null;
        Cursor cCursor = null;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();

            String[] columns = new String[]{TABLE_PARENT_ID, TABLE_PARENT_EMAIL, TABLE_PARENT_PASSWORD, TABLE_PARENT_LANGUAGE, TABLE_PARENT_IS_QUIT_WITH_PASSWORD, TABLE_PARENT_IS_LANUCH_ON_STARTUP, TABLE_PARENT_IS_GUEST};

            // The 1 is written into the SQL text rather than bound as an argument; it equals
            // ParentData.TRUE.
            String whereStatement = TABLE_PARENT_IS_GUEST + "=1";
            cCursor = db.query(ParentData.TABLE_PARENT, columns, whereStatement, null, null, null, null);

            if (cCursor.getCount() > 0) {
                cCursor.moveToFirst();

                String id = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_ID));
                String email = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_EMAIL));
                String password = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_PASSWORD));
                String language = cCursor.getString(cCursor.getColumnIndex(ParentData.TABLE_PARENT_LANGUAGE));
                boolean isLanuchOnStartup = (cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_LANUCH_ON_STARTUP)) == ParentData.TRUE);
                boolean isQuitWithPassword = (cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD)) == ParentData.TRUE);
                boolean isGuest = (cCursor.getInt(cCursor.getColumnIndex(ParentData.TABLE_PARENT_IS_GUEST)) == ParentData.TRUE);

                parent = new LoginResponse.Parent(id, email, password, language, isLanuchOnStartup, isQuitWithPassword);
                parent.setIsGuest(isGuest);
            }

        } catch (Exception e) {
            Logger.e(e,"Error loading parent");
        } finally {
            if (cCursor != null) {
                try {
                    cCursor.close();
                } catch (Exception e) {
                }
            }
        }

        return parent;
    }

    /**
     * Deletes every row but keeps the table. Returns true only when at least one row was removed,
     * so an already empty table gives false, as does an error.
     */
    public boolean deleteParentTable() {
        boolean success = false;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            success = (db.delete(TABLE_PARENT, null, null) > 0);
        } catch (Exception e) {
            Logger.e(e,"Error deleting ParentTable");
        }
        return success;
    }
}
