/*
 * Stores and reads traffic figures per user and server address in the TRAFFIC table, opened
 * through libCommDB. PutData overwrites UpTraffic and DownTraffic on every row that matches both
 * keys, and inserts a row only when none matches. GetData sums the fifth and sixth columns over
 * the matching rows. Each call opens and closes its own database, and any exception is printed and
 * swallowed.
 */
package jni.talririo.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbOperater {
	
	public static int PutData(Context c,String serverAddr, String user, int upload, int download) { 
		int up_sum = 0;
		int down_sum = 0;
		int result = 0; 
		try {
			SQLiteDatabase db = (new libCommDB(c)).getWritableDatabase();
			
			String selection = "UserName=? and ServerAddr=? ";
			String[] args = new String[] { String.valueOf(user), String.valueOf(serverAddr) };
			Cursor cs = db.query("TRAFFIC", null,selection, args, null, null, null);
			if (cs != null) {
				if (cs.moveToFirst()) {
					do{
						// With a null projection the query returns every column in table order, so
						// indexes 4 and 5 are read by position. result becomes 1 as soon as one
						// row matches.
						up_sum = up_sum + cs.getInt(4);
						down_sum = down_sum + cs.getInt(5); 
						result = 1;
					} while (cs.moveToNext());
				}
				cs.close();
			}
			
			if (result == 1) {	
				ContentValues values= new ContentValues();
				values.clear();
				values.put("UpTraffic", upload);
				values.put("DownTraffic", download);
				// The update uses the same where clause, so every matching row gets the new
				// values, which replace the stored ones rather than adding to them.
				db.update("TRAFFIC", values, "UserName = ? and ServerAddr=?", args);
			}else {	//INSERT
				ContentValues values= new ContentValues();
				values.clear();
				values.put("UpTraffic", upload);
				values.put("DownTraffic", download); 
				values.put("UserName", user);
				values.put("ServerAddr", serverAddr);
				db.insert("TRAFFIC", null, values);
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// Returns 0 whether the write succeeded or failed.
		return 0;
	}
	

	
	
	public static int GetData(Context c,String serverAddr, String user,int up_down) {
		int up_sum = 0;
		int down_sum = 0;
		try {
			SQLiteDatabase db = (new libCommDB(c)).getWritableDatabase();
			
			String selection = "UserName=? and ServerAddr=? ";
			String[] args = new String[] { String.valueOf(user), String.valueOf(serverAddr) };
			Cursor cs = db.query("TRAFFIC", null,selection, args, null, null, null);
			if (cs != null) {
				if (cs.moveToFirst()) {
					do{
						up_sum += cs.getInt(4);
						down_sum += cs.getInt(5); 
					} while (cs.moveToNext());
				}
				cs.close();
			}
			db.close();
		} catch (Exception e) {   
			e.printStackTrace();
		}
		
		// up_down 0 selects the upload sum and any other value the download sum. With no matching
		// row, or after an exception, the result is 0.
		return (up_down == 0 ? up_sum : down_sum); 
	}
}
