package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.PromotedContentData;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;

/**
 * Keeps one row per promoted item id, together with its advertiser id.
 */
public class PromotedContentTable extends BaseTable
{
	private static final String TAG = PromotedContentTable.class.getSimpleName();
	/**
	 * The table name is the class's simple name. Renaming the class would point existing databases
	 * at a table that does not exist.
	 */
	public static final String TABLE_NAME = TAG;
	
	private static final String COLUMN_ITEM_ID = "COLUMN_ITEM_ID";
	private static final String COLUMN_ADVERTISER_ID = "COLUMN_ADVERTISER_ID";
	
	/***********************************************************************************************************/
	
	public PromotedContentTable(DatabaseManager mDBmanager, Object mSyncObject)
	{
		super(mDBmanager, mSyncObject);
	}
	
	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param db - the SQLiteDatabase to create the table on
	 * This function will create the table data base.
	 */
	public static synchronized void onCreate(SQLiteDatabase db)
	{
		if (db != null)
		{
			String CREATE_TABLE =
					"CREATE TABLE " + TABLE_NAME + 
					"(" +
					COLUMN_ITEM_ID  + " TEXT PRIMARY KEY ," +
					COLUMN_ADVERTISER_ID + " TEXT" +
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
			// The table first appears in version 7, so only older databases create it here. The
			// CREATE TABLE statement has no IF NOT EXISTS, so running it where the table already
			// exists would throw.
			if (oldVersion < 7)
			{
				// Reuses onCreate so the schema is defined in one place.
				onCreate(db);
			}
			
		}
	}

	/***********************************************************************************************************/
	
	/**
	 * 
	 * @param aPromotedContentData PromotedContentData to insert
	 * This function will insert an PromotedContentData to the data base.
	 */
	public synchronized void insertPromotedContent(PromotedContentData aPromotedContentData)
	{
		// Content with a null item id or a null advertiser id is dropped without any log entry.
		if (mDBmanager != null && aPromotedContentData != null
				&& aPromotedContentData.getItemID() != null
				&& aPromotedContentData.getAdvertiserID() != null)
		{
			// The item id is used as a package name when checking whether the app is installed.
			if (DeviceUtils.getLaunchIntentForPackageName(LibApplication.getApplicationInstance(), aPromotedContentData.getItemID()) == null)
			{
				//NOTE
				//We first check if the application exists in the device,
				//if yes we don't insert it to data base, 
				//because there is no point to insert promoted content
				//that already exists in the native device.
				
				AppLogger.printDebbugLog(TAG, ">>>>Inserting promoted content:");
				AppLogger.printDebbugLog(TAG, ">>>>" + aPromotedContentData.toString());
				
				synchronized (mSyncObject)
				{
					int isSuccessful = 0;
					SQLiteDatabase db = mDBmanager.openDatabase();
					
					db.beginTransaction();
					try
					{
						ContentValues values = new ContentValues();
						
						values.put(COLUMN_ITEM_ID, aPromotedContentData.getItemID());
						values.put(COLUMN_ADVERTISER_ID, aPromotedContentData.getAdvertiserID());
						
						// Replacing on conflict keeps one row per item id. Inserting the same item
						// again overwrites its advertiser id.
						int result = (int) db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
						
						if (result != -1)
						{
							isSuccessful = 1;
						}
						
						db.setTransactionSuccessful();
					}
					catch (Exception e)
					{
						AppLogger.printErrorLog(TAG, "Error when trying to insert promoted content data: " + e.getMessage());
					}
					finally
					{
						db.endTransaction();
						mDBmanager.closeDatabase();
					}
					
					printDBLog(DBactionType.INSERT, "insertPromotedContent", TABLE_NAME, isSuccessful);
				}
			}
		}
	}
	
	/***********************************************************************************************************/
	
	/**
	 * @param anItemID ItemID of the PromotedContentData to load
	 * @return The desired PromotedContentData include the required itemID
	 * This function will load the desired PromotedContentData based on given itemID
	 */
	public synchronized PromotedContentData loadPromotedContent(String anItemID)
	{
		PromotedContentData result = null;
		
		if (mDBmanager != null && anItemID != null)
		{
			synchronized (mSyncObject)
			{
				int loadedDataCount = 0;
				SQLiteDatabase db = mDBmanager.openDatabase();
				
				try
				{
					//NOTE
					//Only the first matching row of the query is used.
					
					String[] selectionArgs = { anItemID };
					// The item id is the primary key, so at most one row matches and the logged
					// count is 0 or 1.
					Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ITEM_ID + "=?", selectionArgs, null, null, null);
					
					if (cursor != null && cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						
						loadedDataCount = cursor.getCount();
						
						result = new PromotedContentData();
						
						result.setItemID(cursor.getString(cursor.getColumnIndex(COLUMN_ITEM_ID)));
						result.setAdvertiserID(cursor.getString(cursor.getColumnIndex(COLUMN_ADVERTISER_ID)));
						
						cursor.close();
					}
				}
				catch (Exception e)
				{
					AppLogger.printErrorLog(TAG, "Error when trying to load promoted content data: " + e.getMessage());
				}
				finally
				{
					mDBmanager.closeDatabase();
				}
				
				printDBLog(DBactionType.LOAD, "loadPromotedContent", TABLE_NAME, loadedDataCount);
			}
		}
		
		return result;
	}
	
	/***********************************************************************************************************/
	
	/**
	 * @param anItemID ItemID of the PromotedContentData to delete
	 * This function will delete one or more PromotedContentData based on given anItemID
	 */
	public synchronized void deletePromotedContent(String anItemID)
	{
		if (mDBmanager != null && anItemID != null)
		{
			synchronized (mSyncObject)
			{
				int deletedCount = 0;
				SQLiteDatabase db = mDBmanager.openDatabase();
				
				try
				{
					String aSelection = COLUMN_ITEM_ID + "=?";
					String[] selectionArgs = { anItemID };
					
					// This runs without a transaction. The count is at most 1 because the item id
					// is the primary key, and it stays 0 when nothing matches or an exception is
					// caught.
					deletedCount = db.delete(TABLE_NAME, aSelection, selectionArgs);
				}
				catch (Exception e)
				{
					AppLogger.printErrorLog(TAG, "Error when trying to delete promoted content data: " + e.getMessage());
				}
				finally
				{
					mDBmanager.closeDatabase();
				}
				
				printDBLog(DBactionType.DELETE, "deletePromotedContent", TABLE_NAME, deletedCount);
			}
		}
	}
}
