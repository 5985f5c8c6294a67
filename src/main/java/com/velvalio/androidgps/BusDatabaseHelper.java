/*
 * Opens or creates the named SQLite database at schema version 1 with the default cursor factory.
 * When the file is first created, it builds one bluetooth table with an autoincrement id and
 * deviceid, busno, username and password text columns.
 */
package com.velvalio.androidgps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BusDatabaseHelper extends SQLiteOpenHelper {
	public BusDatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE bluetooth (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , deviceid VARCHAR, busno VARCHAR,username VARCHAR,password VARCHAR)";
		db.execSQL(createSQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
