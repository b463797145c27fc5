/*
 * Reads and writes int and string values in a private SharedPreferences file named after the app's
 * package, and opens that file again on each call. Every method catches and prints any exception,
 * so a failed save is silent and a failed read returns a fallback value.
 */
package com.talririo.ui;

import android.content.Context;
import android.content.SharedPreferences;

//shared 文件相关的东西写在这里
public class CustomSetInfo {
	public Context mContext;
	public String TAG;
	public CustomSetInfo(Context context) {
		mContext = context;
		// The package name doubles as the preferences file name, so every instance reads and
		// writes the same file.
		TAG = mContext.getPackageName();
	}
	
	public void SaveIntValue(String keyname, int value) {
		try {
			SharedPreferences settings=mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(keyname, value);
			// commit() writes to disk synchronously before it returns, so a read right after sees
			// the value.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SaveStringValue(String keyname, String value) {
		try {
			SharedPreferences settings=mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(keyname, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int GetIntValue(String keyname, int defualt) {
		try {
			SharedPreferences settings=mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			
			// If the key was stored with another type, getInt throws ClassCastException, which
			// lands in the catch below.
			return settings.getInt(keyname, defualt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String GetStringValue(String keyname) {
		try {
			SharedPreferences settings=mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

			return settings.getString(keyname, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
