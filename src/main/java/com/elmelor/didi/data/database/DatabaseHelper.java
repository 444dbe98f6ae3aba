/*
 * Creates and upgrades the local SQLite file "beenews.db", which holds eight tables. Table names
 * live in TABLES_NAME and each table's column names in its own CLM_ array. Every CREATE TABLE
 * string is built by indexing those arrays. SQLiteOpenHelper calls onCreate when the file does not
 * exist yet, and calls onUpgrade when DATABASE_VERSION is higher than the stored version;
 * onUpgrade drops every listed table and rebuilds them all through onCreate. The public arrays and
 * getters let callers write queries with the same names the schema uses.
 */
package com.elmelor.didi.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmelor.didi.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "beenews.db";
	/**
	 * Raising this value makes existing installs run onUpgrade, which drops all tables and every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DevTag";	
	/**
	 * Key column shared by all tables. Each CLM_ array holds it at index 0, and every CREATE
	 * string declares index 0 as INTEGER PRIMARY KEY AUTOINCREMENT.
	 */
	private static final String COLUMN_ID = "_id";
	
	/**
	 * The CREATE strings pick names by position (0 is newsColumn, 7 is keyWord), and onUpgrade
	 * drops every entry. A new table needs an entry here, a CREATE string and an execSQL call in
	 * onCreate.
	 */
	public static final String[] TABLES_NAME = new String[]{"newsColumn","beeNews","beeVideos","beeRecomments","beeRecords","beeCollects","clickedNewsId",
	                     "keyWord"};
	
	/**
	 * Indexes 3 and 4 become INTEGER columns; the other names after _id become TEXT.
	 */
	public static final String[]  CLM_COLUMN       = new String[]{COLUMN_ID,"columnId","columnTitle",
			"bolSelect","bolLocalNews"};
	
	/**
	 * Besides _id, only index 8 (bolSlide) is INTEGER; pinglunnum is stored as TEXT.
	 */
	public static final String[]  CLM_BEENEWS      = new String[]{COLUMN_ID,"columnId","id","apptitle","title","pic",
			"content","allpic","bolSlide","pinglunnum"};
	
	public static final String[]  CLM_VIDEOS       = new String[]{COLUMN_ID,"id","apptitle","title","pic",
			"flv","content","pinglunnum"};
	
	/**
	 * Every column after _id is created as TEXT, including isclicked and pinglunnum.
	 */
	public static final String[]  CLM_RECOMMEND    = new String[]{COLUMN_ID,"id","apptitle","title","pic","allpic",
			"content","isclicked","pinglunnum"};
    
	public static final String[]  CLM_RECORDS      = new String[]{COLUMN_ID,"columnId"};
	
	public static final String[]  CLM_COLLECTS     = new String[]{COLUMN_ID,"id","apptitle","title","pic","flv","content","pinglunnum"};
	
	public static final String[]  CLM_CLICKEDNEWS  = new String[]{COLUMN_ID,"id"};
	
	public static final String[]  CLM_KEYWORD      = new String[]{COLUMN_ID,"keyword"};
	
	/**
	 * Built from the array entries when the helper is constructed, so renaming an entry changes
	 * both the schema and any query that reads the same array.
	 */
	private final String CRT_TBL_COLUMN = "CREATE TABLE " + TABLES_NAME[0] +" (" + 
                              CLM_COLUMN[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
			                  CLM_COLUMN[1] + " TEXT," + CLM_COLUMN[2] + " TEXT," +
			                  CLM_COLUMN[3] + " INTEGER," + CLM_COLUMN[4] + " INTEGER);";
	
	private final String CRT_TBL_BEENEWS = "CREATE TABLE " + TABLES_NAME[1] + " (" +
			   (CLM_BEENEWS[0]) + " INTEGER PRIMARY KEY AUTOINCREMENT," + CLM_BEENEWS[1] + " TEXT," +
			   CLM_BEENEWS[2] + " TEXT," + CLM_BEENEWS[3] + " TEXT," + CLM_BEENEWS[4] + " TEXT," +
			   CLM_BEENEWS[5] + " TEXT," + CLM_BEENEWS[6] + " TEXT," + CLM_BEENEWS[7] + " TEXT," + CLM_BEENEWS[8] + " INTEGER," +
			   CLM_BEENEWS[9] + " TEXT);";
	
	private final String CRT_TBL_BEEVIDEOS = "CREATE TABLE " + TABLES_NAME[2] + " (" +
			   (CLM_VIDEOS[0]) + " INTEGER PRIMARY KEY AUTOINCREMENT," + CLM_VIDEOS[1] + " TEXT," +CLM_VIDEOS[2] + " TEXT," + 
			   CLM_VIDEOS[3] + " TEXT," + CLM_VIDEOS[4] + " TEXT," + CLM_VIDEOS[5] + " TEXT," +
			   CLM_VIDEOS[6] + " TEXT," + CLM_VIDEOS[7] + " TEXT);";
	
	private final String CRT_TBL_RECOMMEND = "CREATE TABLE " + TABLES_NAME[3] + " (" +
			   CLM_RECOMMEND[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
			   CLM_RECOMMEND[1] + " TEXT," + CLM_RECOMMEND[2] + " TEXT," + CLM_RECOMMEND[3] + " TEXT," +
			   CLM_RECOMMEND[4] + " TEXT," + CLM_RECOMMEND[5] + " TEXT," + CLM_RECOMMEND[6] + " TEXT," + 
			   CLM_RECOMMEND[7] + " TEXT," + CLM_RECOMMEND[8] + " TEXT );";
	
	private final String CRT_TBL_RECORDS = "CREATE TABLE " + TABLES_NAME[4] + " (" +
			   CLM_RECORDS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + CLM_RECORDS[1] + " TEXT);";	
	
	private final String CRT_TBL_COLLECTS = "CREATE TABLE " + TABLES_NAME[5] + " (" +
			   CLM_COLLECTS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
			   CLM_COLLECTS[1] + " TEXT," + CLM_COLLECTS[2] + " TEXT," + CLM_COLLECTS[3] + " TEXT," +
			   CLM_COLLECTS[4] + " TEXT," + CLM_COLLECTS[5] + " TEXT," + CLM_COLLECTS[6] + " TEXT," + 
			   CLM_COLLECTS[7] + " TEXT);";
	
	private final String CRT_TBL_CLICKEDNEWS = "CREATE TABLE " + TABLES_NAME[6] + " (" +
			   CLM_CLICKEDNEWS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + CLM_CLICKEDNEWS[1] + " TEXT);";
	
	private final String CRT_TBL_KEYWORD = "CREATE TABLE " + TABLES_NAME[7] + " (" +
			   CLM_KEYWORD[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + CLM_KEYWORD[1] + " TEXT);";
	
	
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.e(TAG,"DatabaseHelper.......");
		Log.i(TAG,"Object created.");
	}
	
	/**
	 * Statements run in TABLES_NAME order; the log loop below reports every name only after all
	 * eight statements have succeeded.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {		
		Log.e(TAG,"onCreate...........");
		db.execSQL(CRT_TBL_COLUMN);
		db.execSQL(CRT_TBL_BEENEWS);
		db.execSQL(CRT_TBL_BEEVIDEOS);
		db.execSQL(CRT_TBL_RECOMMEND);
		db.execSQL(CRT_TBL_RECORDS);
		db.execSQL(CRT_TBL_COLLECTS);
		db.execSQL(CRT_TBL_CLICKEDNEWS);
		db.execSQL(CRT_TBL_KEYWORD);
		for(int i = 0; i<TABLES_NAME.length;i++)
			Log.i(TAG,"Table " + TABLES_NAME[i] + " in database " + DATABASE_NAME + " created");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.w(DatabaseHelper.class.getName(),"Upgrading database from version " + oldVersion + " to " +
				newVersion + ", which will destroy all old data.");
		// "if exists" keeps a missing table from throwing, so the upgrade still reaches onCreate.
		for(int i = 0; i<TABLES_NAME.length;i++)
			db.execSQL("Drop table if exists " + TABLES_NAME[i]);
		onCreate(db);				
	}
	
	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the names
	 * used by every other caller and by onUpgrade.
	 */
	public String[] getTablesName(){
		return TABLES_NAME;
	}
	
	/**
	 * There is no range check: any i outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public String getTableName(int i){
		
		return TABLES_NAME[i];
	}
	
	public String getRowIdName(){
		
		return COLUMN_ID;
	}
}
