/*
 * Keeps a SQLite database with one TRAFFIC table of upload and download counts per user name,
 * server address and network type.
 */
package jni.talririo.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class libCommDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "libCommDB.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 2;
	private final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS TRAFFIC";
	public libCommDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS TRAFFIC (" + " ID" + " INTEGER primary key autoincrement, UserName text, ServerAddr text, NetWorkType text, UpTraffic integer, DownTraffic integer);";
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade drops TRAFFIC and recreates it empty, so all stored traffic rows are lost.
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);
	}
}
