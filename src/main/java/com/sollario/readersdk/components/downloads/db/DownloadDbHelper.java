package com.sollario.readersdk.components.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reader's own record of its downloads (table "entry"), so downloads can be found again after
 * the process restarts. Status 1 = enqueued, 7 = done; type "downloadmanager" or "backup".
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	protected static final String DATABASE_NAME = "ReaderDownloads.db";
	protected static final int DATABASE_VERSION = 1;

	public DownloadDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE entry (_id INTEGER PRIMARY KEY, uri TEXT, fileName TEXT, description TEXT, status INTEGER, downloadtype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS entry");
		onCreate(db);
	}

	/**
	 * Adds the download, or replaces the row with the same id.
	 */
	public void savedDownloadEntry(long id, String uri, String fileName, String description, int status, String downloadType) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("uri", uri);
		values.put("fileName", fileName);
		values.put("description", description);
		values.put("status", status);
		values.put("downloadtype", downloadType);
		getWritableDatabase().insertWithOnConflict("entry", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteDownloadEntry(long id) {
		getWritableDatabase().delete("entry", "_id = ?", new String[] { Long.toString(id) });
	}
}
