package com.gh.androcodi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SQLite store of one serialized SaveStore, kept in a single row.
 * Every call opens the database as needed (SQLiteOpenHelper reopens it after close()), so
 * begin/write/commit also work after GameView has closed it.
 */
public class SaveDatabase extends SQLiteOpenHelper {
	static final int DB_VERSION = 1;
	static final String TABLE = "save_store";
	static final long ROW_ID = 1;	// 고정된 한 행

	public SaveDatabase(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, data BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/**
	 * Opens the database, creating the table on first use.
	 */
	public void open() {
		getWritableDatabase();
	}

	/**
	 * The stored SaveStore, or null when nothing is stored yet or the row cannot be read, so the
	 * caller stores fresh defaults over it.
	 */
	public SaveStore load() {
		byte[] data = null;
		Cursor c = getWritableDatabase().rawQuery("SELECT data FROM " + TABLE + " WHERE _id = ?",
				new String[] { String.valueOf(ROW_ID) });
		try {
			if (c.moveToFirst()) data = c.getBlob(0);
		} finally {
			c.close();
		}
		if (data == null) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return (SaveStore) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("SaveDatabase", "stored data cannot be read", e);
			return null;
		}
	}

	/**
	 * Starts a transaction; the database is (re)opened if needed.
	 */
	public void begin() {
		getWritableDatabase().beginTransaction();
	}

	/**
	 * Stores the serialized SaveStore in the one row, replacing what was there. Works inside
	 * begin/commit or on its own. If it cannot be serialized, nothing is stored.
	 */
	public void write(SaveStore store) {
		byte[] data;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(store);
			out.close();
			data = bytes.toByteArray();
		} catch (IOException e) {
			Log.e("SaveDatabase", "settings cannot be serialized", e);
			return;
		}
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE + " (_id, data) VALUES (?, ?)",
				new Object[] { ROW_ID, data });
	}

	/**
	 * Marks the transaction begun by begin() successful and ends it.
	 */
	public void commit() {
		SQLiteDatabase db = getWritableDatabase();
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
