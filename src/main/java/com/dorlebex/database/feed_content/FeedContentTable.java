/*
 * Keeps a per-kid cache of feed items in a local SQLite table, with each row holding one feed item
 * flattened together with its linked content item. Inserts turn FeedItem and ContentItem objects
 * into ContentValues, and reads rebuild both objects from a cursor. Enum fields are stored by
 * name, and property and category lists are stored as JSON text. Most methods lock the syncObj
 * monitor inherited from the base class and pair each mDBmanager.openDatabase() with a
 * closeDatabase() in a finally block. Trimming uses two calls in order:
 * getOldestExceedItemsIfExsist collects the ROW_IDs to drop, and removeItemsFromTheDB deletes
 * them.
 */
package com.dorlebex.database.feed_content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.data_infrastructure.ItemCategory;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.app.data_infrastructure.PromotedData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.CONTENT_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.FILTER_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.HOW_TO_OPEN_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.ITEM_TYPE;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedContentTable extends BaseFeedContentTable {

	/**
	 * Instance log tag; in this class only the advertiser-ID error path uses it, and the other log
	 * calls pass the class name or an empty string.
	 */
	private final String TAG = FeedContentTable.class.getSimpleName();

	// -----------------------------
	// -----------------------------
	// ---------Constants-----------
	// -----------------------------
	// -----------------------------
	public static final int FEED_TABLE_MAX_VALUE_OVERHEAD = 999;

	// -----------------------------
	// -----------------------------
	// -------Table Setup-----------
	// -----------------------------
	// -----------------------------
	public static final String FEED_CONTENT_DB_TABLE = "FeedContentTable";
	/**
	 * Name of a second table keyed by kid; in this class it appears only in
	 * CREATE_LAST_UPDATE_FEED_TABLE.
	 */
	public static final String FEED_LAST_UPDATE_TIME_DB_TABLE = "FeedLastUpdateTimeTable";

	// -------------------------------------------------------
	// -----All Column Names For Table FEED_CONTENT_DB_TABLE--
	// -------------------------------------------------------
	public static final String COLUMN_ROW_ID = "ROW_ID";
	/**
	 * Shared by both tables: it is TEXT in the feed table but the INTEGER primary key in the
	 * last-update table.
	 */
	public static final String COLUMN_KID_ID = "KID_ID";
	public static final String COLUMN_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";

	public static final String COLUMN_FEED_ITEM_ID = "COLUMN_FEED_ITEM_ID";
	public static final String COLUMN_FEED_ITEM_TEXT = "COLUMN_FEED_ITEM_TEXT";
	public static final String COLUMN_FEED_ITEM_THUMB_URL = "COLUMN_FEED_ITEM_THUMB_URL";
	public static final String COLUMN_FEED_FILTER_TYPE = "COLUMN_FEED_FILTER_TYPE";
	/**
	 * Held as an INTEGER so that sorting and the NEWER_THAN and ODLER_THAN comparisons are
	 * numeric; the insert path gets it by parsing the item's timestamp string.
	 */
	public static final String COLUMN_FEED_CREATE_DATE = "COLUMN_FEED_CREATE_DATE";
	public static final String COLUMN_FEED_REFERAL_TYPE = "COLUMN_FEED_REFERAL_TYPE";
	public static final String COLUMN_FEED_PICTURE_URL = "COLUMN_FEED_PICTURE_URL";
	public static final String COLUMN_FEED_ITEM_STATUS = "COLUMN_FEED_ITEM_STATUS";
	/**
	 * Holds 0 or 1, and the read path treats only 1 as true.
	 */
	public static final String COLUMN_FEED_IS_VIEWED = "COLUMN_FEED_IS_VIEWED";
	/**
	 * Width and height come from the item's thumbnail size array; when reading, a 0 in either
	 * column (including NULL, which getInt returns as 0) means no size is set.
	 */
	public static final String COLUMN_FEED_PICTURE_URL_WIDTH = "COLUMN_FEED_PICTURE_URL_WIDTH";
	public static final String COLUMN_FEED_PICTURE_URL_HEIGHT = "COLUMN_FEED_PICTURE_URL_HEIGHT";
	public static final String COLUMN_FEED_IS_ADD_TO_NOTIFICATION = "COLUMN_FEED_IS_ADD_TO_NOTIFICATION";

	/**
	 * Together with KID_ID, this forms the UNIQUE key, so one kid has at most one row per content
	 * item.
	 */
	public static final String COLUMN_CONTENT_ITEM_ID = "COLUMN_CONTENT_ITEM_ID";
	public static final String COLUMN_CONTENT_ITEM_PARENT_ID = "COLUMN_CONTENT_ITEM_PARENT_ID";
	public static final String COLUMN_CONTENT_ITEM_ITEM_TYPE = "COLUMN_CONTENT_ITEM_ITEM_TYPE";
	public static final String COLUMN_CONTENT_ITEM_CONTENT_TYPE = "COLUMN_CONTENT_ITEM_CONTENT_TYPE";
	public static final String COLUMN_CONTENT_ITEM_NAME = "COLUMN_CONTENT_ITEM_NAME";
	public static final String COLUMN_CONTENT_ITEM_PARENT_NAME = "COLUMN_CONTENT_ITEM_PARENT_NAME";
	public static final String COLUMN_CONTENT_ITEM_THUMB_URL = "COLUMN_CONTENT_ITEM_THUMB_URL";
	public static final String COLUMN_CONTENT_ITEM_SCREEN_SHOT_URL = "COLUMN_CONTENT_ITEM_SCREEN_SHOT_URL";
	public static final String COLUMN_CONTENT_ITEM_CONTENT_DATA = "COLUMN_CONTENT_ITEM_CONTENT_DATA";
	public static final String COLUMN_CONTENT_ITEM_DOMAIN = "COLUMN_CONTENT_ITEM_DOMAIN";
	public static final String COLUMN_CONTENT_ITEM_SOURCE = "COLUMN_CONTENT_ITEM_SOURCE";
	public static final String COLUMN_CONTENT_ITEM_PRICE = "COLUMN_CONTENT_ITEM_PRICE";
	public static final String COLUMN_CONTENT_ITEM_IS_PURCHASED = "COLUMN_CONTENT_ITEM_IS_PURCHASED";
	public static final String COLUMN_CONTENT_ITEM_IS_PREMIUM = "COLUMN_CONTENT_ITEM_IS_PREMIUM";
	public static final String COLUMN_CONTENT_ITEM_CONTENT_PROVIDER = "COLUMN_CONTENT_ITEM_CONTENT_PROVIDER";
	public static final String COLUMN_CONTENT_ITEM_LANGUAGE = "COLUMN_CONTENT_ITEM_LANGUAGE";
	public static final String COLUMN_CONTENT_ITEM_LIKES_NUMBER = "COLUMN_CONTENT_ITEM_LIKES_NUMBER";
	public static final String COLUMN_CONTENT_ITEM_LAST_PLAYED_TIME = "COLUMN_CONTENT_ITEM_LAST_PLAYED_TIME";
	public static final String COLUMN_CONTENT_ITEM_LIKE_TIME_STAMP = "COLUMN_CONTENT_ITEM_LIKE_TIME_STAMP";
	public static final String COLUMN_CONTENT_ITEM_REJECT_TIME_STAMP = "COLUMN_CONTENT_ITEM_REJECT_TIME_STAMP";
	/**
	 * Holds a JSON array of single-key objects, one object per property, mapping the FILTER_TYPE
	 * name to its value.
	 */
	public static final String COLUMN_CONTENT_ITEM_PROPERTIES_LIST = "COLUMN_CONTENT_ITEM_PROPERTIES_LIST";
	/**
	 * Holds a JSON array of objects with the keys catId, catName and thumbUrl.
	 */
	public static final String COLUMN_CONTENT_ITEM_CATEGORIES_LIST = "COLUMN_CONTENT_ITEM_CATEGORIES_LIST";

	/**
	 * Only whether this value is null matters: writes store a fixed marker string, and reads
	 * attach a new PromotedData whenever the value is non-null.
	 */
	public static final String COLUMN_PROMOTED_DATA = "COLUMN_PROMOTED_DATA";
	public static final String COLUMN_NUMBER_OF_PREMIUM_PLANS = "COLUMN_NUMBER_OF_PREMIUM_PLANS";
	public static final String COLUMN_INTERNAL_ITEM_ID = "COLUMN_INTERNAL_ITEM_ID";
	/**
	 * Rows that never had this set read back as the text 0, which is then passed to
	 * HOW_TO_OPEN_TYPE.getTypeByName.
	 */
	public static final String COLUMN_HOW_TO_OPEN_TYPE = "COLUMN_HOW_TO_OPEN_TYPE";
	public static final String COLUMN_ADVERTISER_ID = "COLUMN_ADVERTISER_ID";

	

	/**
	 * The UNIQUE(content item id, kid id) constraint works with the CONFLICT_REPLACE inserts
	 * below: inserting the same item for the same kid again deletes the old row and adds a new one
	 * with a new ROW_ID, and every column, including the viewed flag, takes the incoming values.
	 */
	public static final String CREATE_FEED_CONTENT_TABLE = "CREATE TABLE " + FEED_CONTENT_DB_TABLE + "(" + COLUMN_ROW_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + COLUMN_KID_ID + " TEXT," + COLUMN_FEED_ITEM_ID
			+ " TEXT," + COLUMN_FEED_ITEM_TEXT + " TEXT," + COLUMN_FEED_ITEM_THUMB_URL + " TEXT," + COLUMN_FEED_FILTER_TYPE
			+ " TEXT," + COLUMN_FEED_CREATE_DATE + " INTEGER," + COLUMN_FEED_REFERAL_TYPE + " TEXT,"
			+ COLUMN_FEED_ITEM_STATUS + " INTEGER," + COLUMN_FEED_PICTURE_URL + " TEXT," + COLUMN_FEED_IS_VIEWED
			+ " INTEGER," + COLUMN_FEED_PICTURE_URL_WIDTH + " INTEGER," + COLUMN_FEED_PICTURE_URL_HEIGHT + " INTEGER,"
			+ COLUMN_FEED_IS_ADD_TO_NOTIFICATION + " INTEGER," + COLUMN_CONTENT_ITEM_ID + " TEXT,"
			+ COLUMN_CONTENT_ITEM_PARENT_ID + " TEXT," + COLUMN_CONTENT_ITEM_ITEM_TYPE + " TEXT,"
			+ COLUMN_CONTENT_ITEM_CONTENT_TYPE + " TEXT," + COLUMN_CONTENT_ITEM_NAME + " TEXT,"
			+ COLUMN_CONTENT_ITEM_PARENT_NAME + " TEXT," + COLUMN_CONTENT_ITEM_THUMB_URL + " TEXT,"
			+ COLUMN_CONTENT_ITEM_SCREEN_SHOT_URL + " TEXT," + COLUMN_CONTENT_ITEM_CONTENT_DATA + " TEXT,"
			+ COLUMN_CONTENT_ITEM_DOMAIN + " TEXT," + COLUMN_CONTENT_ITEM_SOURCE + " TEXT,"
			+ COLUMN_CONTENT_ITEM_PRICE + " TEXT," + COLUMN_CONTENT_ITEM_IS_PURCHASED + " INTEGER,"
			+ COLUMN_CONTENT_ITEM_IS_PREMIUM + " INTEGER," + COLUMN_CONTENT_ITEM_CONTENT_PROVIDER + " TEXT,"
			+ COLUMN_CONTENT_ITEM_LANGUAGE + " TEXT," + COLUMN_CONTENT_ITEM_LIKES_NUMBER + " TEXT,"
			+ COLUMN_CONTENT_ITEM_LAST_PLAYED_TIME + " TEXT," + COLUMN_CONTENT_ITEM_LIKE_TIME_STAMP + " TEXT,"
			+ COLUMN_CONTENT_ITEM_REJECT_TIME_STAMP + " TEXT," + COLUMN_CONTENT_ITEM_PROPERTIES_LIST + " TEXT,"
			+ COLUMN_CONTENT_ITEM_CATEGORIES_LIST + " TEXT," + COLUMN_PROMOTED_DATA + " TEXT DEFAULT NULL,"
			+ COLUMN_NUMBER_OF_PREMIUM_PLANS + " INTEGER," + COLUMN_INTERNAL_ITEM_ID + " TEXT DEFAULT NULL," 
			+ COLUMN_HOW_TO_OPEN_TYPE + " TEXT DEFAULT 0,"
			+ COLUMN_ADVERTISER_ID + " TEXT," 
			+ "UNIQUE (" + COLUMN_CONTENT_ITEM_ID + "," + COLUMN_KID_ID + ")" + ")";

	/**
	 * Schema for the last-update table; onCreate does not run it.
	 */
	public static final String CREATE_LAST_UPDATE_FEED_TABLE = "CREATE TABLE " + FEED_LAST_UPDATE_TIME_DB_TABLE + "(" + COLUMN_KID_ID
			+ " INTEGER PRIMARY KEY NOT NULL," + COLUMN_LAST_UPDATE_TIME + " INTEGER" + ")";

	/**
	 * ALL ignores the timestamp, while the other two filter strictly on COLUMN_FEED_CREATE_DATE.
	 */
	public enum FEED_REQUEST_TYPE {
		ODLER_THAN, NEWER_THAN, ALL
	}

	/**
	 * The base class supplies the mDBmanager and syncObj that every method here relies on.
	 */
	public FeedContentTable(FeedContentDatabaseManager dbManager) {
		super(dbManager);
	}

	/**
	 * Creates only the feed content table, with all columns including those that onUpgrade adds to
	 * older schemas.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FEED_CONTENT_TABLE);
	}

	/**
	 * The version checks are cumulative and not exclusive, so each missing step runs in order;
	 * existing rows are kept, and the new columns get their declared defaults.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		AppLogger.printInfoLog(FeedContentTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		
		
		// For example, oldVersion 1 runs all three blocks and adds PROMOTED_DATA, then the three
		// version-3 columns, then ADVERTISER_ID, while oldVersion 3 runs only the last block.
		if (oldVersion < 2) {
			// upgrade from 1 to 2
			db.execSQL("ALTER TABLE "+ FEED_CONTENT_DB_TABLE +" ADD COLUMN "+ COLUMN_PROMOTED_DATA + " TEXT DEFAULT NULL");
		}

		// The columns added here match the types and defaults in CREATE_FEED_CONTENT_TABLE, so
		// upgraded and freshly created tables have the same shape.
		if (oldVersion < 3) {
			// upgrade from 2 to 3 :)
			db.execSQL("ALTER TABLE "+ FEED_CONTENT_DB_TABLE +" ADD COLUMN "+ COLUMN_NUMBER_OF_PREMIUM_PLANS + " INTEGER");
			db.execSQL("ALTER TABLE "+ FEED_CONTENT_DB_TABLE +" ADD COLUMN "+ COLUMN_INTERNAL_ITEM_ID + " TEXT DEFAULT NULL");
			db.execSQL("ALTER TABLE "+ FEED_CONTENT_DB_TABLE +" ADD COLUMN "+ COLUMN_HOW_TO_OPEN_TYPE + " TEXT DEFAULT 0");
		}
		
		if (oldVersion < 4) {
			// upgrade from 3 to 4 :)
			db.execSQL("ALTER TABLE "+ FEED_CONTENT_DB_TABLE +" ADD COLUMN "+ COLUMN_ADVERTISER_ID + " TEXT");
		}
	}

	/**
	 * Writes the feeds of several kids in a single transaction, so either every kid's rows are
	 * stored or, if anything throws, none are.
	 */
	public void addKidFeedsToDB(KidsFeeds feeds) {

		synchronized (syncObj) {
			// A null or empty container returns at once without opening the database.
			if (feeds != null && !feeds.isEmpty()) {

				// The finally block always ends the transaction and releases this open.
				SQLiteDatabase dp = mDBmanager.openDatabase();
				try {
					dp.beginTransaction();
					String kidid = "";
					ArrayList<FeedItem> currKidFeeds = null;
					int cntInsert = 0;
					ContentValues mCV;
					// Feeds are looked up by each kid ID in order; a kid with a null or empty list
					// only produces a log line reporting zero inserts.
					for (int i = 0; i < feeds.getKidsIDs().size(); i++) {
						kidid = feeds.getKidsIDs().get(i);
						currKidFeeds = feeds.getFeedsLsit(kidid);
						cntInsert = 0;
						if (currKidFeeds != null && !currKidFeeds.isEmpty()) {
							for (FeedItem curr : currKidFeeds) {

								// Items with no linked content item are skipped, because the row
								// layout and the unique key both depend on the content item's
								// fields.
								if (curr.getLinkedContentItem() != null) {
									mCV = new ContentValues();
									prepareContentValueForAddingFeedRecord(kidid, curr, mCV);

									// A return value of -1 means the insert failed; it is only
									// left out of the count and does not abort the batch.
									if ((int) dp.insertWithOnConflict(FeedContentTable.FEED_CONTENT_DB_TABLE, null, mCV,
											SQLiteDatabase.CONFLICT_REPLACE) != -1) {
										cntInsert++;
									}

								}
							}

						}

						// The count is reset for each kid, so each log line reports that kid's
						// inserts only.
						AppLogger.printInfoLog(FeedContentTable.class.getName(), "Inserted [" + cntInsert + "] feed messages values - For KIDID: "
										+ kidid);
					}

					// This is reached only if every insert and every value conversion succeeded;
					// for example, a non-numeric create-date string makes Integer.parseInt throw,
					// and the finally block then rolls back the whole batch.
					dp.setTransactionSuccessful();
				} finally {
					/*
					 * End transaction. the data is stored in the database only when you call this method with setTransactionSuccessful before.
					 */
					dp.endTransaction();
					mDBmanager.closeDatabase();
				}

			}

		}

	}

	// -------------------------------
	// ---- Feed Messages Handling
	// -------------------------------

	/**
	 * Add FeedItems To DB According to kid id
	 * <p/>
	 * <b>Right</b> after the insertion to the database the function will query the items of this kid according to the time stamp and the request type
	 * <p/>
	 * 
	 * @param kidId
	 * @param currKidFeeds
	 * @param currUpdateTimeStamp
	 * @param reqType
	 * 
	 * @return <b>Feed items from the DataBase matching the request</b>, or null if there was nothing to add
	 */
	public ArrayList<FeedItem> addKidFeedsToDB(String kidId, ArrayList<FeedItem> currKidFeeds, String currUpdateTimeStamp, FEED_REQUEST_TYPE reqType) {
		// Stays null when the input list is null or empty, and in that case no query is run
		// either.
		ArrayList<FeedItem> retItems = null;
		synchronized (syncObj) {
			if (currKidFeeds != null && !currKidFeeds.isEmpty()) {

				SQLiteDatabase dp = mDBmanager.openDatabase();
				ContentValues mCV;
				try {
					dp.beginTransaction();
					int cntInsert = 0;
					for (FeedItem curr : currKidFeeds) {

						if (curr.getLinkedContentItem() != null) {
							mCV = new ContentValues();
							prepareContentValueForAddingFeedRecord(kidId, curr, mCV);

							if ((int) dp.insertWithOnConflict(FeedContentTable.FEED_CONTENT_DB_TABLE, null, mCV, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
								// Incerted Item Successfully
								cntInsert++;
							}

						}
					}

					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Inserted [" + cntInsert + "] feed messages values - For KIDID: "
									+ kidId);

					// Runs on the same thread while the lock and transaction are still held; Java
					// monitors are reentrant, so the nested synchronized block and its own
					// open/close pair work here.
					retItems = getFeedRecordsFromDB(kidId, 0, currUpdateTimeStamp, reqType);

					dp.setTransactionSuccessful();
				} finally {
					/*
					 * End transaction. the data is stored in the database only when you call this method with setTransactionSuccessful before.
					 */
					dp.endTransaction();
					mDBmanager.closeDatabase();
				}

			}
		}
		return retItems;

	}

	/**
	 * Fills mCV with every column for one feed row; the caller must have checked that curr has a
	 * linked content item, because most lines below dereference it without a check.
	 */
	private void prepareContentValueForAddingFeedRecord(String kidId, FeedItem curr, ContentValues mCV) {
		mCV.put(COLUMN_KID_ID, kidId);

		mCV.put(COLUMN_FEED_ITEM_ID, curr.getFeedItemID());

		mCV.put(COLUMN_FEED_ITEM_TEXT, curr.getItemText());
		mCV.put(COLUMN_FEED_ITEM_THUMB_URL, curr.getItemThumb());
		// The filter type is stored by name, and the create-date timestamp string that follows is
		// parsed to an int, which throws NumberFormatException if it is not numeric.
		mCV.put(COLUMN_FEED_FILTER_TYPE, FILTER_TYPE.getNameFromType(curr.getFilterType()));

		// Number Filed
		mCV.put(COLUMN_FEED_CREATE_DATE, Integer.parseInt(curr.getFeedItemCreateDateTimeStamp()));

		mCV.put(COLUMN_FEED_REFERAL_TYPE, curr.getReferalType());
		mCV.put(COLUMN_FEED_ITEM_STATUS, curr.getItemStatus());
		mCV.put(COLUMN_FEED_PICTURE_URL, curr.getFeedPictureUrl());

		// Advertiser ID
		try {
			// Any exception here is logged and the column is left out, so the inserted row gets
			// NULL as its advertiser ID.
			mCV.put(COLUMN_ADVERTISER_ID, curr.getLinkedContentItem().getAdvertiserID());
        } catch (Exception e) {
			AppLogger.printErrorLog(TAG , "Error when trying to insert advertiser ID: " + e.getMessage());
        }
		
		
		// Integer Filed
		if (curr.getThumbnailSize() != null && curr.getThumbnailSize().length > 0) {
			// Element 0 is the width and element 1 is the height; the read path restores the pair
			// only when both are non-zero.
			mCV.put(COLUMN_FEED_PICTURE_URL_WIDTH, curr.getThumbnailSize()[0]);
			mCV.put(COLUMN_FEED_PICTURE_URL_HEIGHT, curr.getThumbnailSize()[1]);

		}

		// Boolean Field
		if (curr.isViewed())
			mCV.put(COLUMN_FEED_IS_VIEWED, 1);
		else
			mCV.put(COLUMN_FEED_IS_VIEWED, 0);

		// Boolean Field
		if (curr.isAddToNotification())
			mCV.put(COLUMN_FEED_IS_ADD_TO_NOTIFICATION, 1);
		else
			mCV.put(COLUMN_FEED_IS_ADD_TO_NOTIFICATION, 0);

		// Linked Content Item To Add

		ContentItem linkedItem = curr.getLinkedContentItem();

		// The content item ID is written here and, together with the kid ID, chooses which
		// existing row a CONFLICT_REPLACE insert replaces.
		mCV.put(COLUMN_CONTENT_ITEM_ID, linkedItem.getItemID());
		mCV.put(COLUMN_CONTENT_ITEM_PARENT_ID, linkedItem.getParentItemID());
		// Item and content types are stored by name through getNameFromType, and the read path
		// maps them back with getTypeByName.
		mCV.put(COLUMN_CONTENT_ITEM_ITEM_TYPE, ITEM_TYPE.getNameFromType(linkedItem.getItemType()));
		mCV.put(COLUMN_CONTENT_ITEM_CONTENT_TYPE, CONTENT_TYPE.getNameFromType(linkedItem.getContentType()));
		mCV.put(COLUMN_CONTENT_ITEM_NAME, linkedItem.getItemName());
		mCV.put(COLUMN_CONTENT_ITEM_PARENT_NAME, linkedItem.getItemParentName());
		mCV.put(COLUMN_CONTENT_ITEM_THUMB_URL, linkedItem.getThumbURL());
		mCV.put(COLUMN_CONTENT_ITEM_SCREEN_SHOT_URL, linkedItem.getScreenShotUrl());
		mCV.put(COLUMN_CONTENT_ITEM_CONTENT_DATA, linkedItem.getContentData());
		mCV.put(COLUMN_CONTENT_ITEM_DOMAIN, linkedItem.getItemDomain());
		mCV.put(COLUMN_CONTENT_ITEM_SOURCE, linkedItem.getItemSource());
		mCV.put(COLUMN_CONTENT_ITEM_PRICE, linkedItem.getItemPrice());
		// Only a marker is stored, so the fields of the PromotedData object are not written to the
		// table.
		if (linkedItem != null && linkedItem.getPromotedData() != null ) {
			mCV.put(COLUMN_PROMOTED_DATA, "BlaBlaBla");
		}

		// Boolean Field
		if (linkedItem.isPurchased())
			mCV.put(COLUMN_CONTENT_ITEM_IS_PURCHASED, 1);
		else
			mCV.put(COLUMN_CONTENT_ITEM_IS_PURCHASED, 0);

		// Boolean Field
		if (linkedItem.isPremiumContent())
			mCV.put(COLUMN_CONTENT_ITEM_IS_PREMIUM, 1);
		else
			mCV.put(COLUMN_CONTENT_ITEM_IS_PREMIUM, 0);

		// The provider, language, like count and timestamps are stored as given, as TEXT.
		mCV.put(COLUMN_CONTENT_ITEM_CONTENT_PROVIDER, linkedItem.getContentProviderName());
		mCV.put(COLUMN_CONTENT_ITEM_LANGUAGE, linkedItem.getLanguageCode());
		mCV.put(COLUMN_CONTENT_ITEM_LIKES_NUMBER, linkedItem.getLikesNumber());
		mCV.put(COLUMN_CONTENT_ITEM_LAST_PLAYED_TIME, linkedItem.getLastPlayedTime());
		mCV.put(COLUMN_CONTENT_ITEM_LIKE_TIME_STAMP, linkedItem.getLikeTimeStamp());
		mCV.put(COLUMN_CONTENT_ITEM_REJECT_TIME_STAMP, linkedItem.getRejectTimeStamp());

		// handling Content Item Properties
		HashMap<FILTER_TYPE, String> itemProps = linkedItem.getPropertiesStruct();

		// For example, properties {A→"x", B→"y"} become [{"A":"x"},{"B":"y"}], using each key's
		// FILTER_TYPE name; the order follows the HashMap key set.
		if (itemProps != null && !itemProps.isEmpty()) {
			ArrayList<FILTER_TYPE> keys = new ArrayList<>(itemProps.keySet());
			if (!keys.isEmpty()) {
				JSONArray jArr = new JSONArray();
				for (FILTER_TYPE k : keys) {
					JSONObject jObj = new JSONObject();
					try {
						// A JSONException leaves jObj empty, and that empty object is still added
						// to the array.
						jObj.put(FILTER_TYPE.getNameFromType(k), itemProps.get(k));
					} catch (JSONException e) {
					}
					jArr.put(jObj);
				}

				mCV.put(COLUMN_CONTENT_ITEM_PROPERTIES_LIST, jArr.toString());

			}
		}

		// Handling Content Item Category list
		ArrayList<ItemCategory> itemCategories = linkedItem.getCategoryList();
		// A category whose put throws is dropped, while the rest are still serialized.
		if (itemCategories != null && !itemCategories.isEmpty()) {
			JSONArray jArrCategory = new JSONArray();
			JSONObject jObjCategory;
			for (ItemCategory k : itemCategories) {
				jObjCategory = new JSONObject();
				try {
					// These three key names must match the getString calls in
					// getFeedRecordsFromDB, or reading the row fails.
					jObjCategory.put("catId", k.getCatId());
					jObjCategory.put("catName", k.getName());
					jObjCategory.put("thumbUrl", k.getThumburl());
					jArrCategory.put(jObjCategory);
				} catch (JSONException e) {
				}
			}

			mCV.put(COLUMN_CONTENT_ITEM_CATEGORIES_LIST, jArrCategory.toString());
		}

		// These two fields are written without a null check, as ContentValues accepts null values.
		mCV.put(COLUMN_NUMBER_OF_PREMIUM_PLANS, linkedItem.getNumberOfPremiumPlans());
		mCV.put(COLUMN_INTERNAL_ITEM_ID, linkedItem.getInternalItemId());

		HOW_TO_OPEN_TYPE howToOpenType = linkedItem.getHowToOpenType();
		// When the type is null the column is omitted, so the freshly inserted row gets the column
		// default of 0.
		if (howToOpenType != null) {
			mCV.put(COLUMN_HOW_TO_OPEN_TYPE, HOW_TO_OPEN_TYPE.getNameFromType(howToOpenType));
		}
	}

	/**
	 * Get Feed Records From Database According to requested parameters ==> <br />
	 * <b>KID_ID = kidId</b> <br />
	 * And <br />
	 * <b>(COLUMN_FEED_CREATE_DATE > timeStamp or COLUMN_FEED_CREATE_DATE < timeStamp or NO timeStamp)</b> <br>
	 * 
	 * @param kidId
	 *            - Query will execute according to this KID_ID
	 * @param limit
	 *            - if set to 0, no limitations will apply
	 * @param timeStamp
	 *            - used only by the NEWER_THAN and ODLER_THAN request types
	 * @param reqType
	 * 
	 * @return <b>Collection of Feed Items</b> according to the request parameters
	 */
	public ArrayList<FeedItem> getFeedRecordsFromDB(String kidId, int limit, String timeStamp, FEED_REQUEST_TYPE reqType) {
		// Never null: the caller gets an empty list when nothing matches or when the query fails
		// before any row is read.
		ArrayList<FeedItem> retArr = new ArrayList<FeedItem>();

		synchronized (syncObj) {
			String feedTimeStampWhereString = null;
			String[] selectionArgs = null;
			// The kid ID and timestamp are bound as parameters and not concatenated into the SQL.
			switch (reqType) {
			case ALL:
				// get Latest Records According to Kid_id
				feedTimeStampWhereString = COLUMN_KID_ID + "=?";
				selectionArgs = new String[] { kidId};
				break;

			case NEWER_THAN:
				// Get Newer Objects Than TimeStamp
				feedTimeStampWhereString = COLUMN_KID_ID + "=? AND " + COLUMN_FEED_CREATE_DATE + ">?";
				selectionArgs = new String[] { kidId, timeStamp };
				break;

			case ODLER_THAN:
				// Get Older Objects Than TimeStamp
				feedTimeStampWhereString = COLUMN_KID_ID + "=? AND " + COLUMN_FEED_CREATE_DATE + "<?";
				selectionArgs = new String[] { kidId, timeStamp };
				break;

			default:
				break;
			}

			String LIMIT = null;
			// A limit of 0 passes a null LIMIT, which returns all matching rows.
			if (limit != 0) {
				LIMIT = String.valueOf(limit);
			}

			final SQLiteDatabase db = mDBmanager.openDatabase();
			try {
				// Rows come back newest first, so with a limit the method returns the newest N
				// rows that match.
				Cursor cursor = db.query(FEED_CONTENT_DB_TABLE, null, feedTimeStampWhereString, selectionArgs, null, null,
						COLUMN_FEED_CREATE_DATE + " DESC", LIMIT);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							// Creating Feed Item
							FeedItem currItem = new FeedItem();
							// The ROW_ID kept here is what removeItemsFromTheDB deletes by and
							// what the update logs print.
							currItem.setDbRowId(cursor.getInt(cursor.getColumnIndex(COLUMN_ROW_ID)));
							currItem.setFeedItemID(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ITEM_ID)));
							currItem.setItemText(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ITEM_TEXT)));
							currItem.setItemThumb(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ITEM_THUMB_URL)));

							currItem.setFilterType(FILTER_TYPE.getTypeByName(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_FILTER_TYPE))));

							// The stored int is turned back into a string to match the format the
							// insert path parsed.
							currItem.setFeedItemCreateDateTimeStamp(String.valueOf(cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_CREATE_DATE))));

							currItem.setReferalType(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_REFERAL_TYPE)));
							currItem.setItemStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_ITEM_STATUS)));
							currItem.setFeedPictureUrl(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_PICTURE_URL)));

							// A NULL column reads as 0, so rows written without a thumbnail size
							// get none set.
							int x = cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_PICTURE_URL_WIDTH));
							int y = cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_PICTURE_URL_HEIGHT));

							if (x != 0 && y != 0) {
								currItem.setThumbnailSize(new int[] { x, y });
							}

							if (cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_IS_VIEWED)) == 1) {
								currItem.setViewed(true);
							} else {
								currItem.setViewed(false);
							}

							if (cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_IS_ADD_TO_NOTIFICATION)) == 1) {
								currItem.setAddToNotification(true);
							} else {
								currItem.setAddToNotification(false);
							}

							// Handling linked Content Item
							ContentItem newItem = new ContentItem();

							// Restores only the fact that promoted data existed, as a new
							// PromotedData object.
							if (cursor.getString(cursor.getColumnIndex(COLUMN_PROMOTED_DATA)) != null) {
								newItem.setPromotedData(new PromotedData());
							}

							newItem.setItemID(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_ID)));
							newItem.setParentItemID(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_PARENT_ID)));

							newItem.setItemType(ITEM_TYPE.getTypeByName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_ITEM_TYPE))));

							newItem.setContentType(CONTENT_TYPE.getTypeByName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_CONTENT_TYPE))));
							newItem.setItemName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_NAME)));
							newItem.setItemParentName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_PARENT_NAME)));
							newItem.setThumbURL(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_THUMB_URL)));
							newItem.setScreenShotUrl(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_SCREEN_SHOT_URL)));
							newItem.setContentData(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_CONTENT_DATA)));
							newItem.setItemDomain(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_DOMAIN)));
							newItem.setItemSource(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_SOURCE)));
							newItem.setItemPrice(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_PRICE)));

							// adding Advertiser ID Support
							newItem.setAdvertiserID(cursor.getString(cursor.getColumnIndex(COLUMN_ADVERTISER_ID)));
							
							if (cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_IS_PURCHASED)) == 1) {
								newItem.setPurchased(true);
							} else {
								newItem.setPurchased(false);
							}

							if (cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_IS_PREMIUM)) == 1) {
								newItem.setPremiumContent(true);
							} else {
								newItem.setPremiumContent(false);
							}

							newItem.setContentProviderName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_CONTENT_PROVIDER)));
							newItem.setLanguageCode(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_LANGUAGE)));
							newItem.setLikesNumber(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_LIKES_NUMBER)));
							newItem.setLastPlayedTime(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_LAST_PLAYED_TIME)));
							newItem.setLikeTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_LIKE_TIME_STAMP)));
							newItem.setRejectTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_REJECT_TIME_STAMP)));

							// A JSONException anywhere in this block skips the rest of it, so the
							// category list, premium plan count, internal ID and open type can
							// stay unset even though the item is still returned.
							try {

								String jsonLikePropsString = cursor.getString(cursor
										.getColumnIndex(COLUMN_CONTENT_ITEM_PROPERTIES_LIST));
								// Handling Properties
								HashMap<FILTER_TYPE, String> likeProps = new HashMap<>();
								// Also skips the literal text "null" as well as empty or absent
								// values, leaving an empty properties map.
								if (jsonLikePropsString != null && !jsonLikePropsString.equals("") && !jsonLikePropsString.equals("null")) {
									JSONArray jArr = new JSONArray(jsonLikePropsString);
									if (jArr.length() > 0) {
										for (int i = 0; i < jArr.length(); i++) {
											JSONObject jObj = jArr.getJSONObject(i);
											if (jObj != null) {
												Iterator<String> keys = jObj.keys();
												// Only the first key of each object is read, which
												// matches the one-key-per-object format written by
												// the insert path.
												if (keys.hasNext()) {
													String currProp = keys.next();
													String value = jObj.getString(currProp);
													FILTER_TYPE keyType = FILTER_TYPE.getTypeByName(currProp);
													likeProps.put(keyType, value);
												}
											}

										}

									}
								}

								// The map is set even when it is empty, so the content item never
								// holds a null map from this path.
								newItem.setProperties(likeProps);
								
								
								// Handle Category List
								String jsonCategoryString = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ITEM_CATEGORIES_LIST));
								ArrayList<ItemCategory> categoryList = new ArrayList<>();
								
								// The same null, empty and "null" checks apply, and they produce
								// an empty category list.
								if (jsonCategoryString != null && !jsonCategoryString.equals("") && !jsonCategoryString.equals("null")) {
									JSONArray jsonCatArr = new JSONArray(jsonCategoryString);
									if (jsonCatArr.length() > 0) {
										for (int i = 0; i < jsonCatArr.length(); i++) {
											JSONObject jObj = jsonCatArr.getJSONObject(i);
											if (jObj != null) {
												ItemCategory category = new ItemCategory();
												// getString throws when a key is missing, which ends
												// the whole block at the catch below.
												category.setCatId(jObj.getString("catId"));
												category.setName(jObj.getString("catName"));
												category.setThumburl(jObj.getString("thumbUrl"));
												categoryList.add(category);
											}

										}

									}
								}
								
								
								newItem.setCategoryList(categoryList);
								newItem.setNumberOfPremiumPlans(cursor.getInt(cursor.getColumnIndex(COLUMN_NUMBER_OF_PREMIUM_PLANS)));
								newItem.setInternalItemId(cursor.getString(cursor.getColumnIndex(COLUMN_INTERNAL_ITEM_ID)));
								
								String jsonHowToOpenString = cursor.getString(cursor.getColumnIndex(COLUMN_HOW_TO_OPEN_TYPE));
								// When the value is non-null it is mapped by name; this includes
								// the default text 0 in rows that never set the column.
								if (jsonHowToOpenString != null) {
									newItem.setHowToOpenType (HOW_TO_OPEN_TYPE.getTypeByName(jsonHowToOpenString));
								}
								
							} catch (JSONException e) {
								// Only logged; the feed item is still built and added with
								// whatever fields were set before the failure.
								AppLogger.printErrorLog("Error retrieving Content item properties or category items !! \n\n " + e.getMessage());
							}

							currItem.setLinkedContentItem(newItem);
							retArr.add(currItem);

						} while (cursor.moveToNext());

					}
					// The cursor is closed only on this path; if an exception is thrown mid-loop,
					// control goes straight to the outer catch.
					cursor.close();
				}

			} catch (Exception e) {
				// Any other failure is logged, and the rows rebuilt before it are still returned.
				AppLogger.printErrorLog("", "Error retrieveing feeds \n " + e.getMessage());

			} finally {
				mDBmanager.closeDatabase();
			}
		}
		AppLogger.printInfoLog(FeedContentTable.class.getName(), "Extracted [" + retArr.size()
				+ "] Feed Content items from local DB for KIDID : " + kidId);

		return retArr;
	}

	/**
	 * Counts rows for the kid whose viewed flag is 0; rows where the flag is NULL do not match,
	 * and failures return 0.
	 */
	public int getFeedUnViwedRecordsCount(String kidId) {
		int retVal = 0;
		synchronized (syncObj) {
			final SQLiteDatabase db = mDBmanager.openDatabase();
			try {
				String whereClause = COLUMN_KID_ID + "=? AND " + COLUMN_FEED_IS_VIEWED + "=?";
				long cnt = DatabaseUtils.queryNumEntries(db, FEED_CONTENT_DB_TABLE, whereClause, new String[] { kidId, "0" });
				retVal = (int) cnt;
			} catch (Exception e) {
				AppLogger.printErrorLog("", "Error retrieveing unviewd feeds count \n " + e.getMessage());

			} finally {
				mDBmanager.closeDatabase();

			}
		}
		AppLogger.printInfoLog(FeedContentTable.class.getName(), "UN Viewd Records count = [" + retVal + "]");
		return retVal;
	}

	public void updateFeedRecordViewSatus(String kidId, FeedItem feedItem) {
		synchronized (syncObj) {
			if (feedItem != null) {
				final SQLiteDatabase db = mDBmanager.openDatabase();
				int affectedRows = 0;
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_FEED_IS_VIEWED, 1);

				try {
					// Only rows that are still unviewed are updated, so marking an already viewed
					// item affects 0 rows and logs the failure message.
					affectedRows = db.updateWithOnConflict(FEED_CONTENT_DB_TABLE, cv, COLUMN_KID_ID + "=? AND " + COLUMN_CONTENT_ITEM_ID
							+ "=? AND " + COLUMN_FEED_IS_VIEWED + "=?", new String[] { kidId, feedItem.getLinkedContentItem().getItemID(), "0" },
							SQLiteDatabase.CONFLICT_IGNORE);

				} catch (Exception e) {
					AppLogger.printErrorLog("", "Error updating feed record view status \n " + e.getMessage());

				} finally {
					mDBmanager.closeDatabase();
				}

				// The log prints the item's DB row ID, while the update itself matches on the kid
				// ID and content item ID.
				if (affectedRows > 0)
					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Feed item row_id = " + feedItem.getDbRowId() + " - View Status Successfully updated.");
				else
					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Feed item row_id = " + feedItem.getDbRowId() + " - View Status Update Failed!!!.");

			}
		}

	}

	/**
	 * Rewrites only the properties JSON of the matching row, using the same single-key-object
	 * format as the insert path.
	 */
	public void updateFeedRecordContentItemLikeSatus(String kidId, FeedItem feedItem) {
		synchronized (syncObj) {
			if (feedItem != null) {
				final SQLiteDatabase db = mDBmanager.openDatabase();
				int affectedRows = 0;
				ContentValues cv = new ContentValues();

				// This call runs outside the try block, so a feed item without a linked content
				// item throws to the caller instead of being logged.
				HashMap<FILTER_TYPE, String> itemProps = feedItem.getLinkedContentItem().getPropertiesStruct();

				if (itemProps != null && !itemProps.isEmpty()) {
					ArrayList<FILTER_TYPE> keys = new ArrayList<>(itemProps.keySet());
					if (!keys.isEmpty()) {
						JSONArray jArr = new JSONArray();
						for (FILTER_TYPE k : keys) {
							JSONObject jObj = new JSONObject();
							try {
								jObj.put(FILTER_TYPE.getNameFromType(k), itemProps.get(k));
							} catch (JSONException e) {
							}
							jArr.put(jObj);
						}

						cv.put(COLUMN_CONTENT_ITEM_PROPERTIES_LIST, jArr.toString());

					}
				}

				try {
					// If the properties were null or empty, cv has no values; Android's update
					// rejects empty values with an exception, which is caught and logged, and the
					// row stays unchanged.
					affectedRows = db.updateWithOnConflict(FEED_CONTENT_DB_TABLE, cv, COLUMN_KID_ID + "=? AND " + COLUMN_CONTENT_ITEM_ID
							+ "=?", new String[] { kidId, feedItem.getLinkedContentItem().getItemID() }, SQLiteDatabase.CONFLICT_IGNORE);

				} catch (Exception e) {
					AppLogger.printErrorLog("", "Error updating feed record content item like status \n " + e.getMessage());

				} finally {
					mDBmanager.closeDatabase();
				}

				if (affectedRows > 0)
					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Feed item row_id = " + feedItem.getDbRowId() + " - Like Status Successfully updated.");
				else
					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Feed item row_id = " + feedItem.getDbRowId() + " - Like Status Update Failed!!!.");

			}
		}

	}

	/**
	 * Returns the newest create date for the kid plus one, as a string; for example, a newest date
	 * of 1500 gives "1501", while no rows, a 0 date or any error gives "0".
	 */
	public String getMostRecentFeedUpdateTime(String kidId) {
		int timeStamp = 0;
		synchronized (syncObj) {
			SQLiteDatabase db = mDBmanager.openDatabase();
			try {
				Cursor cursor = db.query(FEED_CONTENT_DB_TABLE, new String[] { COLUMN_FEED_CREATE_DATE }, COLUMN_KID_ID + "=?", new String[] { kidId },
						null, null, COLUMN_FEED_CREATE_DATE + " DESC", "1");

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						timeStamp = cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_CREATE_DATE));
						// A 0 is not incremented, so "0" always means that no usable timestamp was
						// found.
						if (timeStamp != 0)
							timeStamp++;
					}
					cursor.close();
				}

			} catch (Exception e) {
				AppLogger.printErrorLog("", "Error retrieving most recent update time \n " + e.getMessage());

			} finally {
				mDBmanager.closeDatabase();

			}
		}

		AppLogger.printInfoLog(FeedContentTable.class.getName(),
				"Most recent feed create date (TimeStamp) = [" + timeStamp + "]");

		return String.valueOf(timeStamp);
	}

	/**
	 * Support For removing items by id of database
	 * 
	 * @param idList
	 *            - List of ids to remove
	 */
	public void removeItemsFromTheDB(ArrayList<Integer> idList) {
		// Deletes rows by ROW_ID in one transaction without taking syncObj; IDs with no matching
		// row are not counted, and a null list throws.
		int numRemoved = 0;
		final SQLiteDatabase db = mDBmanager.openDatabase();
		db.beginTransaction();
		try {
			String[] whereArgs;
			for (Integer id : idList) {
				whereArgs = new String[] { String.valueOf(id.intValue()) };
				if (db.delete(FEED_CONTENT_DB_TABLE, COLUMN_ROW_ID + "=?", whereArgs) > 0)
					numRemoved++;
			}

			db.setTransactionSuccessful();

		} finally {
			/*
			 * End transaction. the data is stored in the database only when you call this method with setTransactionSuccessful before.
			 */
			db.endTransaction();
			mDBmanager.closeDatabase();
		}

		AppLogger.printInfoLog(FeedContentTable.class.getName(), "Removed [" + numRemoved + "] feed messages");

	}

	/**
	 * Returns the ROW_IDs of the oldest rows that go beyond numOfValues for the kid, ordered
	 * oldest first and meant to be passed to removeItemsFromTheDB; syncObj is not taken here.
	 */
	public ArrayList<Integer> getOldestExceedItemsIfExsist(String kidId, int numOfValues) {

		String[] selectionArgs = null;
		ArrayList<Integer> retArr = new ArrayList<Integer>();

		selectionArgs = new String[] { kidId };
		SQLiteDatabase db = mDBmanager.openDatabase();
		try {
			Cursor cursor = db.query(FEED_CONTENT_DB_TABLE, new String[] { COLUMN_ROW_ID }, COLUMN_KID_ID + "=?", selectionArgs, null, null,
					COLUMN_FEED_CREATE_DATE + " ASC");

			if (cursor != null) {
				int excess;
				int maxItems = numOfValues;
				// For example, 1005 rows with numOfValues 999 gives an excess of 6, so the six
				// oldest ROW_IDs are returned; 999 or fewer rows gives an empty list.
				if (cursor.getCount() > maxItems) {
					excess = cursor.getCount() - maxItems;
					// Will Return The overhead count items
					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Exceeded Overhead Limit [" + excess + "] items");
					cursor.moveToFirst();
					// A do-while loop fits here because this branch guarantees an excess of at
					// least 1, and the cursor cannot run past its end because the excess is
					// smaller than the row count.
					do {
						retArr.add(cursor.getInt(0));
						excess--;
						cursor.moveToNext();
					} while (excess > 0);

				} else {
					// NO Excess
					AppLogger.printInfoLog(FeedContentTable.class.getName(), "Exceeded Overhead Limit [0] items");
				}

				cursor.close();
			}

		} catch (Exception e) {
			AppLogger.printErrorLog("", "Get oldest exied time if exists \n " + e.getMessage());

		} finally {
			mDBmanager.closeDatabase();

		}

		return retArr;
	}

	/**
	 * Deletes every row for every kid without a transaction or the syncObj lock; if execSQL
	 * throws, closeDatabase is not reached.
	 */
	public void clearFeedsTable() {

		SQLiteDatabase db;
		db = mDBmanager.openDatabase();
		db.execSQL("delete from " + FEED_CONTENT_DB_TABLE);
		mDBmanager.closeDatabase();

	}

}
