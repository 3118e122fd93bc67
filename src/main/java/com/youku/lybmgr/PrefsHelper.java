/*
 * Lazily created singleton wrapping the private "luyoubao" SharedPreferences file for string reads
 * and writes.
 */
package com.youku.lybmgr;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private SharedPreferences prefs;
	public static Context appContext;
	private static PrefsHelper instance = null;
	
	/**
	 * appContext must be assigned before the first getInstance call, because the constructor uses
	 * it directly.
	 */
	private PrefsHelper(){
		prefs = appContext.getSharedPreferences("luyoubao", Context.MODE_PRIVATE); 
	}
	
	public static PrefsHelper getInstance() {
		if (instance == null)
			instance = new PrefsHelper();
		
		return instance;
	}
	
	public void putString(String key, String value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// apply writes to disk in the background, but getString sees the new value at once.
		editor.apply();
	}
	
	public String getString(String key, String defaultvalue){
		return prefs.getString(key, defaultvalue);
	}
}
