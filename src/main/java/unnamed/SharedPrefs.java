package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Save or read data from SharedPreferences.
 */

public class SharedPrefs {

	/**
	 * One editor is created per instance and reused by every put; each put commits synchronously,
	 * so the value is on disk before the method returns.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	@SuppressWarnings("unused")
	private SharedPrefs(){}
	
	public SharedPrefs(Context context,String name){
	
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		editor = prefs.edit();
	}
	
	public int getInt(String key,int defaultValue){
		
		return prefs.getInt(key, defaultValue);
		
	}
	
	/**
	 * Hands Gson the String stored under key, which is null when the key is absent, together with
	 * type.
	 */
	public Object getObject(String key,Class type){
	
		return new Gson().fromJson(getString(key), type);
		
	}
	public String getString(String key) {

		return prefs.getString(key, null);

	}
	
	public String getStringOrDefault(String key,String defvalue) {

		return prefs.getString(key, defvalue);

	}

	/**
	 * Stores under key the String that Gson returns for value.
	 */
	public void putObject(String key, Object value) {

		editor.putString(key, new Gson().toJson(value));
		editor.commit();
	}

	public boolean getBoolean(String key, boolean def) {

		return prefs.getBoolean(key, def);
	}
	
	public void remove(String key){
		
		editor.remove(key);
		editor.commit();
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

}
