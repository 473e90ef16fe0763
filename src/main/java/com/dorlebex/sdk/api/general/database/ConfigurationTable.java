package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * This class handles back-end database operations for Configuration table 
 */
public class ConfigurationTable extends BaseTable {
	
	/**
	 * Logger tag, the fully qualified class name.
	 */
	private final String TAG = ConfigurationTable.class.getName();
	
	// Table name
	public static final String TABLE_NAME = "PropertiesTable";
	
	// Columns
	private static final String COLUMN_PROPERTY_KEY 	= "COLUMN_PROPERTY_KEY";
	private static final String COLUMN_PROPERTY_VALUE 	= "COLUMN_PROPERTY_VALUE";
	
	/**
	 * synObject is the lock every read and write here takes inside the method, so access is
	 * serialized with anything else holding the same object.
	 */
	public ConfigurationTable(DatabaseManager dbManiger, Object synObject) {
		super(dbManiger, synObject);
	}
	
	/**
	 * Creates Configurations table <br> <br>
	 * @param db
	 */
	public static synchronized void onCreate(SQLiteDatabase db) {
		if(db != null){
			// The key is the primary key, so each property key has at most one row, and
			// CONFLICT_REPLACE inserts overwrite it instead of adding a second row.
			db.execSQL("CREATE TABLE " + ConfigurationTable.TABLE_NAME + 
					   "(" + 
					   COLUMN_PROPERTY_KEY + " TEXT PRIMARY KEY" + " ," +
					   COLUMN_PROPERTY_VALUE + " TEXT" + 
					   ")");
		}
	}
	
	/**
	 * Upgrades Configurations table <br> <br>
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public static synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts application properties <br>
	 * @param properObj				- (@link PropertiesObj) properties object to insert
	 */
	public synchronized void insertAppProperties(PropertiesObj properObj){
		// No database manager means nothing is written and nothing is logged.
		if(mDBmanager == null){
    		return;
    	}
    	
    	// A null or empty properties object is skipped before any database access.
    	if(properObj == null || properObj.getProperties() == null || properObj.getProperties().length() <= 0){
    		return;
    	}
    	// Counts rows written, not a row id; it only feeds the log line below.
    	int rowId = 0;
    	// Prevent multiple calls to the database
    	synchronized(mSyncObject) {
	    	SQLiteDatabase myDB = null;
	    	try{
	    		myDB = mDBmanager.handleDatabase(true);
	        	myDB.beginTransaction();
	        	
	    		// One ContentValues is reused for every key; both columns are overwritten on each
	    		// pass, so no value carries over from the previous key.
	    		ContentValues values = new ContentValues();  
	    		JSONObject jsonObj = properObj.getProperties();
	    		if(jsonObj != null){
	    			Iterator<String> jsonKeys = jsonObj.keys();
	    			while (jsonKeys.hasNext()) {
	    				String key = jsonKeys.next();
	    				values.put(COLUMN_PROPERTY_KEY, key);
	    				// getString stores non-string values as text, so a number 5 comes back
	    				// from loadAppProperties as the string "5".
	    				values.put(COLUMN_PROPERTY_VALUE, jsonObj.getString(key));
	    				int tempRow = (int)myDB.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	    				// insertWithOnConflict returns -1 on failure; failed rows are not counted.
	    				if(tempRow != -1){
	    					rowId = rowId + 1;
	    				}
	    			}	
	    		}
	        	// May briefly end and restart the transaction to let other threads use the
	        	// database, treating the work so far as successful.
	        	myDB.yieldIfContendedSafely();
	    		myDB.setTransactionSuccessful();
	    	} catch (Throwable e) {
	    		SDKLogger.printErrorLog(TAG, "Error when trying to insert app properties : " + e.getMessage());
	    	} finally {
	    		// If beginTransaction never ran, there is nothing to end. If
	    		// setTransactionSuccessful was not reached, ending here rolls back all the
	    		// inserts.
	    		if (myDB != null && myDB.inTransaction()) {
	    			myDB.endTransaction();
	    		}
	    		// Always paired with handleDatabase(true) above, even after an exception.
	    		mDBmanager.handleDatabase(false);
	    	}
	    	
	    	printDBLog(DBactionType.INSERT ,"insertAppProperties" ,TABLE_NAME, rowId);
    	}
	 }
	
	/**
	 * Inserts new properties object <br> <br>
	 * @param key					- application configuration key
	 * @param propertiesObj			- properties JSON object to insert
	 */
	public synchronized void insertProperties(String key ,JSONObject propertiesObj){
		if(mDBmanager == null){
    		return;
    	}
    	
		if(propertiesObj == null || key == null){
    		return;
    	}
		
		// Stays 0, so the log always reports 0 rows for this method.
		int rowId = 0;
    	// Prevent multiple calls to the database
    	synchronized(mSyncObject) {
	    	SQLiteDatabase myDB = null;
	    	try{
	    		myDB = mDBmanager.handleDatabase(true);
	        	myDB.beginTransaction();
    	    	ContentValues values = new ContentValues();  
				values.put(COLUMN_PROPERTY_KEY, key);
				// The whole object is stored as JSON text under one key; loadProperties parses it
				// back.
				values.put(COLUMN_PROPERTY_VALUE, propertiesObj.toString());
				
				myDB.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				myDB.yieldIfContendedSafely();
	    		myDB.setTransactionSuccessful();
	    	} catch (Throwable e) {
	    		SDKLogger.printErrorLog(TAG, "Error when trying to insert properties : " + e.getMessage());
	    	} finally {
	    		if (myDB != null && myDB.inTransaction()) {
	    			myDB.endTransaction();
	    		}
	    		mDBmanager.handleDatabase(false);
	    	}
	    	
	    	printDBLog(DBactionType.INSERT ,"insertProperties" ,TABLE_NAME, rowId);
    	}
	 }
	
	 /**
	 * Insert application properties asynchronously<br> <br>
	  * @param propertiesObj			- (@link PropertiesObj) database object to be added.
	 */
	 public synchronized void insertAppPropertiesAsync(final PropertiesObj propertiesObj){
	    // Each call starts its own thread and returns before the write completes. Failures are
	    // only logged.
	    new Thread(new Runnable() {
        	public void run() {
        		insertAppProperties(propertiesObj);
        	}
        }).start();
	 }
	 
	 /**
	  * Retrieves configuration database object from database <br> <br>
	  * @return 			- (@link PropertiesObj) database object. return null if there is no data
	  */
	 public synchronized PropertiesObj loadAppProperties() {
	    	if(mDBmanager == null){
	    		return null;
	    	}
	    	
	    	// Stays null when the table is empty or the read fails, so callers must handle null
	    	// rather than an empty object.
	    	PropertiesObj outputObj = null;
	    	
	    	// Prevent multiple calls to the database
	    	synchronized(mSyncObject) {
	    	    Cursor cursor = null;
	    		try {
	    			SQLiteDatabase myDB = mDBmanager.handleDatabase(true);
	    			// Reads every row in the table; there is no filter.
	    			cursor = myDB.query(TABLE_NAME, null, null, null, null, null, null);
	    	    	// Read the data from the table
	    	    	if (cursor != null && cursor.getCount() > 0) {
	    	    		JSONObject jsObj = new JSONObject();
	    	    		// Move to first element
	    	    		cursor.moveToFirst();
	    	    		// Loop through all Rows
	    	    		do {
	    	    			// Every value is put as a string, whatever type it had when it was
	    	    			// inserted.
	    	    			jsObj.put(cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_KEY)), 
	    	    					  cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE)));
	    	            }
	    	            while (cursor.moveToNext());
	    	    		cursor.close();
	    	    		// Only built when at least one row was read.
	    	    		outputObj = new PropertiesObj(jsObj);
	    			}
	    		} catch (Exception e) {
	    			SDKLogger.printErrorLog(TAG, "Error when trying to load app properties: " + e.getMessage());
	    		} finally {
	    			if (cursor != null) {
	    				cursor.close();
	    			}
	    			mDBmanager.handleDatabase(false);
	    		}
	    		
	    		printDBLog(DBactionType.LOAD ,"loadAppProperties" ,TABLE_NAME, 0);
	    	}
	    	
	    	// Null means no data or an error; the two cases are not distinguished.
	    	return outputObj;
    }
	 
	/**
	 * Retrieves properties object from database <br> <br>
	 * @param key			- key of the requested object
	 * @return 				- (JSONObject) stored value. return null if there is no data
	 */
	 public synchronized JSONObject loadProperties(final String key){
    	if(mDBmanager == null){
    		return null;
    	}
    	
    	if(key == null){
    		return null;
    	}
    	
    	JSONObject outJsonObj = null;
    	// Prevent multiple calls to the database
    	synchronized(mSyncObject) {
    	    Cursor cursor = null;
    		
    	    try {
    			SQLiteDatabase myDB = mDBmanager.handleDatabase(true);
    	    	// Read the data from the table
    			cursor = myDB.query(TABLE_NAME, null, COLUMN_PROPERTY_KEY + "=?", new String[] { key }, null, null, null);
    	    	
    			if (cursor != null && cursor.getCount() > 0) {
    	    		cursor.moveToFirst();
    	    		String value = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE));
    	    		// The stored value must be JSON object text. A plain value written by
    	    		// insertAppProperties throws here, is caught, and null is returned.
    	    		outJsonObj = new JSONObject(value);
    	    		cursor.close();
    			}
    		} catch (Exception e) {
    			SDKLogger.printErrorLog(TAG, "Error when trying to load properties: " + e.getMessage());
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    			mDBmanager.handleDatabase(false);
    		}
    		
    		printDBLog(DBactionType.LOAD ,"loadProperties" ,TABLE_NAME, 0);
    	}
    	
    	return outJsonObj;
    }
	
	/**
	 * Deletes the requested property from database <br> <br>
	 * @param key			- key of the property to be deleted
	 */
	public synchronized void deleteProperty(final String key){
    	// Stays 0 if the delete throws; the exception is swallowed and the count is still logged.
    	int deletedRows = 0;
    	if(key == null){
    		return;
    	}
    	// Prevent multiple calls to the database
    	synchronized(mSyncObject) {
        	try{
        		SQLiteDatabase myDB = mDBmanager.handleDatabase(true);
        		deletedRows = myDB.delete(TABLE_NAME, COLUMN_PROPERTY_KEY + "=?", new String[] {key});
        		// Keeps a negative count out of the log.
        		if(deletedRows == -1){
        			deletedRows = 0;
        		}
        	} catch (Exception e){
        	} finally {
        		mDBmanager.handleDatabase(false);
        	}
        	
        	printDBLog(DBactionType.DELETE ,"deleteProperty" ,TABLE_NAME, deletedRows);
    	}
    }
	
	/**
	 * Deletes all records from this table in database; <br>
	 */
	public synchronized void deleteProperties(){
		if(mDBmanager != null) {
	    	// Removes every row, including rows written by both insert methods.
	    	clearTable(TABLE_NAME);
		}
    }
}
