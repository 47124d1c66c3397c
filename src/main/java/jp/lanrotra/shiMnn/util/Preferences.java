/*
 * Wraps one SharedPreferences file opened in private mode, reading typed values with fixed
 * fallbacks and writing each value at once. A single Editor from the constructor is reused by
 * every setter, and each setter commits synchronously, so the value is stored by the time it
 * returns.
 */
package jp.lanrotra.shiMnn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * Fallbacks returned by the getters when a key has never been written.
	 */
	private String mDefaultStringValue;
	private int mDefaultIntValue;
	private boolean mDefaultBooleanVaule;
	/**
	 * PREF_KEY names the preference file; the other constants are keys inside it.
	 */
	public static final String PREF_KEY = "jp.lanrotra.shiMnn.pref_key";
	public static final String PREF_VALUE_VISIBILITY_COUNT = "jp.lanrotra.shiMnn.visibility_count";
	public static final String PREF_VALUE_VISIBILITY_CHANGED = "jp.lanrotra.shiMnn.visibility_changed";
	public static final String PREF_VALUE_VERSIONCODE = "jp.lanrotra.shiMnn.versioncode";
	public static final String PREF_VALUE_MUSICFLAG = "jp.lanrotra.shiMnn.music_flag";
	
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	
	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" }) 
	public Preferences(Context context, String key){
		
		 mPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		 mEditor = mPref.edit();
		 mDefaultStringValue = "no date";
		 mDefaultIntValue = 321;
		 mDefaultBooleanVaule = false;
	}
	
	/**
	 * 値を取得
	 * @param key
	 * @return
	 */
	public String getString(String key){
		return mPref.getString(key, mDefaultStringValue);
	}
	
	public int getInt(String key){
		// Returns 321 for a key never set, so callers comparing against it see that value on first
		// use.
		return mPref.getInt(key, mDefaultIntValue);
	}
	
	public boolean getBoolean(String key){
		return mPref.getBoolean(key, mDefaultBooleanVaule);
	}
	
	/**
	 * 値を保存
	 * @param key
	 * @param data
	 */
	public void setString(String key, String data){
		mEditor.putString(key, data);
		// commit blocks until the change is written.
		mEditor.commit();
	}
	
	public void setInt(String key, int data){
		mEditor.putInt(key, data);
		mEditor.commit();
	}
	
	public void setBoolean(String key, boolean data){		
		mEditor.putBoolean(key, data);
		mEditor.commit();
	}
}
