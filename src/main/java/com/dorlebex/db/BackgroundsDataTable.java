/*
 * Keeps purchasable background items in background_data_table, keyed by background id, with a
 * name, an image URL, a thumbnail URL, price text and a 0/1 bought flag. updateDatabase_1 creates
 * the table on a handle the caller passes. The other methods open handles from DorlebexDatabase to
 * insert BackgroundsData in bulk, rebuild them by id and mark one as bought. Failures are logged,
 * not thrown.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.communication.beans.responses.CommunicationObject;
import com.dorlebex.logic.Backgrounds.BackgroundsData;
import com.dorlebex.logic.log.Logger;

import java.util.ArrayList;

public class BackgroundsDataTable {

	private DorlebexDatabase _dorlebexDatabase;
	private Context _context;

	protected final static String TABLE_NAME = "background_data_table";
	protected final static String BACKGROUND_ID = "background_id";
	protected final static String BACKGROUND_NAME = "background_name";
	protected final static String BACKGROUND_URL = "background_url";
	protected static final String THUMB_URL = "thumb_url";
	protected final static String PRICE = "price";
	protected static final String IS_ALREADY_BOUGHT = "is_already_bought";

	BackgroundsDataTable(Context context, DorlebexDatabase dorlebexDatabase) {
		_context = context;
		_dorlebexDatabase = dorlebexDatabase;
	}

	/**
	 * Opens one transaction for the whole list, but each item has its own try, so an item whose
	 * insert throws is logged and skipped while the rest are still committed at the end. One
	 * InsertHelper is shared by all items, and its column indexes are looked up for every item.
	 */
	public void insertBackgroundsToDatabase(
			ArrayList<BackgroundsData> backgroundsDataArrayList) {
		SQLiteDatabase db = null;
		try {
			db = _dorlebexDatabase.getWritableDatabase();
			db.beginTransaction();
		} catch (Exception ex) {
			Logger.e(ex,ex.getMessage());
			if(db != null && db.isOpen() && db.inTransaction()) {
				db.endTransaction();
			}
			return;
		}
		InsertHelper iHelper = new InsertHelper(db, TABLE_NAME);
		for (BackgroundsData backgroundsData : backgroundsDataArrayList) {
			try {
				String itemID = backgroundsData.getItemId();
				String itemName = backgroundsData.getObjectName();
				String itemUrl = backgroundsData.getBackgroundUrl();
				String thumbURL = backgroundsData.getThumbUrl();
				String itemPrice = backgroundsData.getBackgroundPrice();
				boolean isAlreadyBought = backgroundsData.getIsAlreadyBought();
				int itemIDColumnIndex = iHelper.getColumnIndex(BACKGROUND_ID);
				int itemNameColumnIndex = iHelper
						.getColumnIndex(BACKGROUND_NAME);
				int itemUrlColumnIndex = iHelper.getColumnIndex(BACKGROUND_URL);
				int thumbURLColumnIndex = iHelper.getColumnIndex(THUMB_URL);
				int itemPriceColumnIndex = iHelper.getColumnIndex(PRICE);
				int isAlreadyBoughtColumnIndex = iHelper.getColumnIndex(IS_ALREADY_BOUGHT);
				iHelper.prepareForInsert();
				iHelper.bind(itemIDColumnIndex, itemID);
				iHelper.bind(itemNameColumnIndex, itemName);
				iHelper.bind(itemUrlColumnIndex, itemUrl);
				iHelper.bind(thumbURLColumnIndex, thumbURL);
				iHelper.bind(itemPriceColumnIndex, itemPrice);
				// The bought state is stored as 1 or 0 and read back by comparing with 1.
				iHelper.bind(isAlreadyBoughtColumnIndex, isAlreadyBought ? 1 : 0);
				iHelper.execute();
			} catch (Exception e) {
				Logger.e(e,"Error inserting background ");
			}
		}
		iHelper.close();
		db.setTransactionSuccessful();
		if(db != null && db.isOpen()) {
			db.endTransaction();
		}
	}

	/**
	 * Runs one query per requested id and appends matches in the order of the input list, so ids
	 * [b, a] give b's item before a's. Ids with no row are skipped, and a failing id is only
	 * logged. Null is returned only when the outer setup, such as getting the database, fails.
	 */
	public ArrayList<BackgroundsData> createBackgroundsDataArrayList(
			ArrayList<String> backgroundsArrayList) {
		ArrayList<BackgroundsData> backgroundsDatas = new ArrayList<BackgroundsData>();
		Cursor iCursor = null;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
			for (String backgroundID : backgroundsArrayList) {
				try {
					if (iCursor != null) {
						iCursor.close();
					}
					iCursor = db.query(TABLE_NAME,
							new String[] { BACKGROUND_ID, BACKGROUND_NAME, BACKGROUND_URL, THUMB_URL, PRICE, IS_ALREADY_BOUGHT },
							BACKGROUND_ID + "=?", new String[] { String.valueOf(backgroundID) },
							null, null, null);

					if (iCursor.getCount() > 0) {
						for (iCursor.moveToFirst(); !iCursor.isAfterLast(); iCursor
								.moveToNext()) {
							String itemID = iCursor.getString(iCursor.getColumnIndex(BACKGROUND_ID));
							String itemName = iCursor.getString(iCursor.getColumnIndex(BACKGROUND_NAME));
							String itemURL= iCursor.getString(iCursor.getColumnIndex(BACKGROUND_URL));
							String iconURL= iCursor.getString(iCursor.getColumnIndex(THUMB_URL));
							String price = iCursor.getString(iCursor.getColumnIndex(PRICE));
							boolean isAlreadyBought = iCursor.getInt(iCursor.getColumnIndex(IS_ALREADY_BOUGHT)) == 1;
							// Id and price are not constructor arguments, so they are set on the
							// CommunicationObject before it is wrapped in BackgroundsData, and the
							// bought flag is then set on the wrapper.
							CommunicationObject comObject = new CommunicationObject(itemName, itemURL, iconURL);
							comObject.setItemID(itemID);
							comObject.setItemPrice(price);
							BackgroundsData backgroundData = new BackgroundsData(comObject, _context);
							backgroundData.setIsAlreadyBought(isAlreadyBought);
							backgroundsDatas.add(backgroundData);
						}
					}
				} catch (Exception ex) {
					Logger.e(ex,ex.getMessage());
				}
			}
		} catch (Exception ex) {
			Logger.e(ex,ex.getMessage());
			backgroundsDatas = null;
		} finally {
			if(iCursor != null) {
				try {
					iCursor.close();
				} catch (Exception ex) {
					Logger.e(ex,ex.getMessage());
				}
			}
		}
		return backgroundsDatas;
	}

	/**
	 * Sets is_already_bought to 1 on rows whose id equals the item's id, inside a transaction;
	 * true means update ran, even if no row matched.
	 */
	public boolean updateBackgroundAsAlreadyBought(BackgroundsData backgroundData) {
		boolean updatedFinished = false;
		SQLiteDatabase db = null;
		try {
			db = _dorlebexDatabase.getWritableDatabase();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put(IS_ALREADY_BOUGHT, 1);
			String whereStatemeent = BACKGROUND_ID + "=?";
			String[] whereValue = { backgroundData.getItemId() };
			db.update(TABLE_NAME, contentValues, whereStatemeent, whereValue);
			db.setTransactionSuccessful();
			updatedFinished = true;
		} catch (Exception e) {
			Logger.e(e,"Error update all backgrounds status");
		}
		finally {
			// Ending the transaction has its own try, so a failure there, including when no handle
			// was obtained, is only logged and does not change the result.
			try {
				db.endTransaction();
			} catch (Exception ex) {
				Logger.e(ex,ex.getMessage());
			}
		}

		return updatedFinished;
	}

	/**
	 * Creates the table with background_id as a text primary key, so SQLite rejects a second row
	 * with the same id. Price defaults to the text '0', and the bought flag defaults to 0 and
	 * cannot be null. Any error, such as the table already existing, is logged and ignored.
	 */
	public void updateDatabase_1(SQLiteDatabase db) {
		try {
			String createTableStatement = "CREATE TABLE " + TABLE_NAME + "("
					+ BACKGROUND_ID + " text primary key, " + BACKGROUND_NAME
					+ " text, " + BACKGROUND_URL + " text, " + THUMB_URL + " text, " + PRICE + " text DEFAULT '0', "
					+ IS_ALREADY_BOUGHT + " integer NOT NULL DEFAULT '0')";
			db.execSQL(createTableStatement);
		} catch (Exception ex) {
			Logger.e(ex,ex.getMessage());
		}
	}

}
