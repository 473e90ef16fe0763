package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.util.AppLogger;

/**
 * Holds the parent record. Rows are keyed by parent id, and readers take only the first row, so
 * the table is meant to hold a single parent.
 */
public class ParentTable extends BaseTable
{
	private final String TAG = ParentTable.class.getName();
	public static final String TABLE_NAME = "ParentTable";
	
	private static final String COLUMN_PARENT_ID = "COLUMN_PARENT_ID";
	private static final String COLUMN_EMAIL = "COLUMN_EMAIL";
	private static final String COLUMN_PASSWORD = "COLUMN_PASSWORD";
	private static final String COLUMN_LANGUAGE = "COLUMN_LANGUAGE";
	private static final String COLUMN_IS_SWAPING_KIDS_REQUIRE_PASSWORD = "COLUMN_IS_SWAPING_KIDS_REQUIRE_PASSWORD";
	private static final String COLUMN_REGISTRATION_STATUS = "COLUMN_REGISTRATION_STATUS";
	private static final String COLUMN_IS_GUEST = "COLUMN_IS_GUEST";
	private static final String COLUMN_IS_CAN_SHOW_PROMOTED = "COLUMN_IS_CAN_SHOW_PROMOTED";
	private static final String COLUMN_IS_PRO_USER = "COLUMN_IS_PRO_USER";
	private static final String COLUMN_USER_STATUS = "COLUMN_USER_STATUS"; //NOT IN USE
	
	/***********************************************************************************************************/

	public ParentTable(DatabaseManager dbManager, Object syncObject)
	{
		super(dbManager, syncObject);	
	}
	
	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param db - the SQLiteDatabase to create the table on
	 * This function will create the table data base.
	 */
	public static synchronized void onCreate(SQLiteDatabase db)
	{
		// A null database is ignored. No table is created and nothing is reported.
		if (db != null)
		{
			// Any column added here must also be added in onUpgrade. Otherwise upgraded installs
			// lack it, and reading that column from a cursor fails.
			String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + 
					"(" +
					COLUMN_PARENT_ID  + " TEXT PRIMARY KEY ," +
					COLUMN_EMAIL + " TEXT," +
					COLUMN_PASSWORD + " TEXT," +
					COLUMN_LANGUAGE + " TEXT," +
					COLUMN_IS_SWAPING_KIDS_REQUIRE_PASSWORD + " INTEGER DEFAULT '0'," +
					COLUMN_REGISTRATION_STATUS + " INTEGER DEFAULT '0'," +
					COLUMN_IS_GUEST + " INTEGER DEFAULT '0'," +
					COLUMN_IS_CAN_SHOW_PROMOTED + " INTEGER DEFAULT '1',"+
					COLUMN_IS_PRO_USER + " INTEGER DEFAULT '0'"+
					")";
			
			db.execSQL(CREATE_TABLE);
		}
	}
	
	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param db - the SQLiteDatabase to upgrade the table on
	 * @param oldVersion - the old data version
	 * @param newVersion - the new data version
	 * This function will upgrade the table data base.
	 */
	public static synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (db != null && newVersion > oldVersion)
		{
			// The steps are cumulative and must stay in ascending version order. For example,
			// oldVersion 4 runs all three ALTERs, while oldVersion 8 runs only the pro-user one.
			if (oldVersion < 5)
			{
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_REGISTRATION_STATUS + " INTEGER DEFAULT '0'");
			}
			
			if (oldVersion < 8)
			{
				// The default of 1 leaves promoted content allowed for rows created before this
				// column existed. This matches the onCreate default.
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_CAN_SHOW_PROMOTED + " INTEGER DEFAULT '1'");
			}
			
			if (oldVersion < 9)
			{
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_PRO_USER + " INTEGER DEFAULT '0'");
			}
			
		}
	}
		
	/***********************************************************************************************************/
	
	/**
	 * @param aParentData - the ParentData to insert to data base
	 * This function will insert the given ParentData to data base.
	 */
	public synchronized void insertParent(ParentData aParentData)
	{
		if (mDBmanager != null && aParentData != null)
		{			
			// The method lock covers only this instance. The sync object also serializes open,
			// write and close with any other table built on the same object.
			synchronized (mSyncObject)
			{
				int isSuccessful = 0;
				SQLiteDatabase db = mDBmanager.openDatabase();

				db.beginTransaction();
				try
				{
					// CONFLICT_REPLACE turns this into an upsert: a row with the same parent id is
					// replaced, so insertParent and updateParent behave the same. A return of -1
					// means nothing was written. Exceptions thrown while building the values are
					// caught below and only logged.
					int result = (int) db.insertWithOnConflict(TABLE_NAME, null, generateContentValues(aParentData),SQLiteDatabase.CONFLICT_REPLACE);

					if (result != -1)
					{
						isSuccessful = 1;
					}

					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					AppLogger.printErrorLog(TAG, "Error when trying to insert parent data: " + e.getMessage());
				}
				finally
				{
					// endTransaction must run before closeDatabase. If setTransactionSuccessful
					// was not reached, for example after an exception, the write is rolled back.
					db.endTransaction();
					mDBmanager.closeDatabase();	
				}
				
				printDBLog(DBactionType.INSERT, "insertParent", TABLE_NAME, isSuccessful);
			}
		}
	}
	
	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param aParentData - the ParentData data to translate to content value
	 * @return the ParentData data as ContentValues
	 * This function will parse the data inside the given ParentData data to content values.
	 */
	public static ContentValues generateContentValues(ParentData aParentData)
	{
		// The argument and its registration status must be non-null, or this throws. Booleans are
		// stored as 1 or 0, and the registration status as its numeric value.
		ContentValues result = new ContentValues();
		
		result.put(COLUMN_PARENT_ID, aParentData.getParentID());
		result.put(COLUMN_EMAIL, aParentData.getEmail());
		result.put(COLUMN_PASSWORD, aParentData.getPassword());
		result.put(COLUMN_LANGUAGE, aParentData.getLanguage());
		result.put(COLUMN_IS_SWAPING_KIDS_REQUIRE_PASSWORD, aParentData.getIsSwapKidsRequirePassword() ? 1 : 0);
		result.put(COLUMN_IS_GUEST, aParentData.getIsGuest() ? 1 : 0);
		result.put(COLUMN_REGISTRATION_STATUS, aParentData.getRegistrationStatus().getValue());
		result.put(COLUMN_IS_CAN_SHOW_PROMOTED, aParentData.getIsCanShowPromoted() ? 1 : 0);
		result.put(COLUMN_IS_PRO_USER, aParentData.getIsProUser() ? 1 : 0);
		
		return result;
	}
	
	/***********************************************************************************************************/
	
	/**
	 * @return a ParentData containing all parent data 
	 * This function will return a ParentData containing all parent data .
	 */
	public synchronized ParentData loadParent()
	{
		ParentData resultParentData = null;
		
		if (mDBmanager != null)
		{
			synchronized (mSyncObject)
			{
				int resultDataCount = 0;				
				SQLiteDatabase db = mDBmanager.openDatabase();
				
				try
				{					
					Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
					
					// The logged count is the total number of rows, even though only the first row
					// is returned.
					if (cursor != null && cursor.getCount() > 0)
					{
						resultDataCount = cursor.getCount();
					}
					
					// This returns null when the table is empty, and it also closes the cursor.
					resultParentData = extractParentDataFromCursor(cursor);
				}
				catch (Exception e)
				{
					AppLogger.printErrorLog(TAG, "Error when trying to load parent: " + e.getMessage());
				}
				finally
				{
					mDBmanager.closeDatabase();	
				}
				
				printDBLog(DBactionType.LOAD, "loadParent", TABLE_NAME, resultDataCount);
			}
		}
		
		return resultParentData;		
	}
	
	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param cursor - the cursor to parse to ParentData data entity
	 * @return the cursor data as ParentData data, if non-data is available will return null
	 * This function will parse the data in the given cursor the ParentData data entity.
	 */
	public static ParentData extractParentDataFromCursor(Cursor cursor)
	{
		ParentData result = null;
		
		// Only the first row is read and extra rows are ignored. The cursor is closed here in
		// every case, so callers must not use it afterwards.
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			result = new ParentData();
			
			result.setParentID(cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID)));
			result.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
			result.setPassword(cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD)));
			result.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
			// Only a stored 1 reads as true. Any other value, including one written outside
			// generateContentValues, reads as false.
			result.setIsSwapKidsRequirePassword(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SWAPING_KIDS_REQUIRE_PASSWORD)) == 1);
			result.setIsGuest(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_GUEST)) == 1);
			// This reverses the getValue conversion done in generateContentValues.
			result.setRegistrationStatus(ParentData.REGISTRATION_STATUS.convertValueToObject(cursor.getInt(cursor.getColumnIndex(COLUMN_REGISTRATION_STATUS))));
			result.setIsCanShowPromoted(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_CAN_SHOW_PROMOTED)) == 1);
			result.setIsProUser(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PRO_USER)) == 1);
		}
		
		if (cursor != null)
		{
			cursor.close();
		}
		
		return result;		
	}

	/***********************************************************************************************************/
	
	/**
	 * This function will delete all ParentData data.
	 */
	public synchronized void deleteParent()
	{
		if (mDBmanager != null)
		{
			clearTable(TABLE_NAME);
		}
	}
	
	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param aParentData - the ParentData to update
	 * This function will update parentData data.
	 */
	public synchronized void updateParent(ParentData aParentData)
	{
		if (mDBmanager != null && aParentData != null)
		{
			synchronized (mSyncObject)
			{
				int isSuccessful = 0;
				SQLiteDatabase db = mDBmanager.openDatabase();

				db.beginTransaction();
				try
				{
					// This uses the same upsert as insertParent. If no row with this parent id
					// exists, a new row is created instead of the update doing nothing.
					int result = (int) db.insertWithOnConflict(TABLE_NAME, null, generateContentValues(aParentData),SQLiteDatabase.CONFLICT_REPLACE);

					if (result != -1)
					{
						isSuccessful = 1;
					}

					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					AppLogger.printErrorLog(TAG, "Error when trying to update parent data: " + e.getMessage());
				}
				finally
				{
					db.endTransaction();
					mDBmanager.closeDatabase();	
				}
				
				printDBLog(DBactionType.UPDATE, "updateParent", TABLE_NAME, isSuccessful);
			}
		}
	}
	
	/***********************************************************************************************************/
	
	/**
	 * This function is used only for test purposes.
	 */
	public void  testTable()
	{
		//Before insertion
		loadParent();
		
		//Insertion
		ParentData parentDataToSave = new ParentData("123", "test@company.example", "p@ssw0rd", "en", true, false, true, false);
		insertParent(parentDataToSave);
		
		//After insertion
		ParentData tempParentData_2 = loadParent();
		if (tempParentData_2 != null) { tempParentData_2.printData(); } // Should print the parentDataToSave content
		
		//Update
		if (tempParentData_2 != null)
		{
			tempParentData_2.setEmail("setEmail@company.example");
			tempParentData_2.setLanguage("he");
			updateParent(tempParentData_2);
		}
		
		//After update
		ParentData tempParentData_3 = loadParent();
		if (tempParentData_3 != null) { tempParentData_3.printData(); } // Should print the parentDataToSave content with the updated email and "he" language

		//After delete
		deleteParent();
		ParentData tempParentData_4 = loadParent();
		if (tempParentData_4 != null) { tempParentData_4.printData(); } //Should print nothing
		
		//Insertion and multiple records test (Insertion of 2 records all with same) 
		ParentData parentDataToSave2 = new ParentData("123", "test@company.example", "p@ssw0rd", "en", true, false, true, false);
		insertParent(parentDataToSave2);
		insertParent(parentDataToSave2);
		//After 2 insertions (Should print only the 1 record of the parentDataToSave2, because they are all same records, the primary key will replace the same record)
		ParentData tempParentData_5 = loadParent();
		if (tempParentData_5 != null) { tempParentData_5.printData(); }
	}
}
