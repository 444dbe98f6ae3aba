/*
 * Wraps one table of DatabaseHelper that holds search history. open must be called before any
 * query, insert or delete, since mDb stays null until then. close releases the database through
 * the helper.
 */
package com.elmelor.didi.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmelor.didi.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept in DatabaseHelper's keyWord table.
 */
public class DBSearchKeyWordHandler {
	private static final String TAG = "DBSearchKeyWordHandler";
	private static final String TABLE = DatabaseHelper.TABLES_NAME[7];
	private static final String CLM_ID = DatabaseHelper.CLM_KEYWORD[0];
	private static final String CLM_KEYWORD = DatabaseHelper.CLM_KEYWORD[1];

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public DBSearchKeyWordHandler(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public void open() {
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Every stored keyword, the newest first.
	 */
	public List<String> getKeyWordsAll() {
		List<String> list = new ArrayList<String>();
		// Sorting by the id column descending puts the row inserted last at the front.
		Cursor cursor = mDb.query(TABLE, new String[] { CLM_KEYWORD }, null, null, null, null,
				CLM_ID + " DESC");
		try {
			// An empty table gives an empty list, never null.
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public long insertDataIntoDatabase(String keyword) {
		ContentValues values = new ContentValues();
		values.put(CLM_KEYWORD, keyword);
		Log.i(TAG, "insert keyword:" + keyword);
		// No duplicate check is made, so the same keyword inserted twice gives two rows. insert
		// returns the new row id, or -1 when it fails.
		return mDb.insert(TABLE, null, values);
	}

	public int deleteRowFromTable(String keyword) {
		// Deletes every row whose keyword equals the argument, duplicates included, and returns
		// how many rows were removed.
		return mDb.delete(TABLE, CLM_KEYWORD + "=?", new String[] { keyword });
	}
}
