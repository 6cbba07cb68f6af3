/*
 * Creates and opens the local SQLite database with its single channel table.
 */
package com.zenrerel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，目前只有频道表。
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "loves.db";
	public static final int VERSION = 1;

	/** 频道表及其列 */
	public static final String TABLE_CHANNEL = "channel";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ORDERID = "orderId";
	public static final String SELECTED = "selected";

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is SQLite's own row key; the id column holds a separate channel id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ID + " INTEGER, "
				+ NAME + " TEXT, "
				+ ORDERID + " INTEGER, "
				+ SELECTED + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The CREATE uses IF NOT EXISTS, so an upgrade keeps an existing channel table and its
		// rows.
		onCreate(db);
	}
}
