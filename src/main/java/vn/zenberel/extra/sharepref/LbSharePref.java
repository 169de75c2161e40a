/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by names the
 * caller chooses, plus fixed keys for a user id, user name, password and an auto-login flag. Each
 * call fetches the default preferences again from the stored Context, so the Context is the only
 * state held. Setters write through commit(), which blocks until the value is stored. Getters
 * return their default when the key is absent.
 */
package vn.zenberel.extra.sharepref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Silences the deprecation warning from android.preference.PreferenceManager.
 */
@SuppressWarnings("deprecation")
public class LbSharePref {
	/**
	 * Protected so that subclasses can reach the same Context that every method reads and writes
	 * through.
	 */
	protected Context mContext;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public LbSharePref(Context context) {
		this.mContext = context;
	}

	/**
	 * Set value (String)
	 * 
	 * @param strfield
	 * @param value
	 */
	public final void set(String strfield, String value) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(strfield, value);

		// commit() writes synchronously and returns whether it succeeded. That result is not
		// checked here.
		editor.commit();
	}

	/**
	 * Set value (int)
	 * 
	 * @param strfield
	 * @param value
	 */
	public final void set(String strfield, int value) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		// Stored as an int, so read it back with getInt; reading the same key as another type
		// throws ClassCastException.
		editor.putInt(strfield, value);

		editor.commit();
	}

	/**
	 * Set value (boolean)
	 * 
	 * @param strfield
	 * @param value
	 */
	public final void set(String strfield, boolean value) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(strfield, value);

		editor.commit();
	}

	/**
	 * Get value (String)
	 * 
	 * @param strfield
	 * @return String value
	 */
	public final String getString(String strfield) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		// Returns null when the key has never been set.
		return settings.getString(strfield, null);
	}

	/**
	 * Get value (String)
	 * 
	 * @param strfield
	 * @param default_value
	 * @return String value
	 */
	public final String getString(String strfield, String default_value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		return settings.getString(strfield, default_value);
	}

	/**
	 * Get value (int)
	 * 
	 * @param strfield
	 * @param default_value
	 * @return int value
	 */
	public final int getInt(String strfield, int default_value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		return settings.getInt(strfield, default_value);
	}

	/**
	 * Get boolean
	 * 
	 * @param strfield
	 * @return true or false
	 */
	public final boolean getBoolean(String strfield) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		// Both this method and getBooleanOrFalse default to false, so they return the same value
		// for any key.
		return settings.getBoolean(strfield, false);
	}

	/**
	 * Get boolean, false if not set
	 * 
	 * @param strfield
	 * @return true or false
	 */
	public final boolean getBooleanOrFalse(String strfield) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		return settings.getBoolean(strfield, false);
	}

	/**
	 * Get user id
	 * 
	 * @return user id, -1 if not set
	 */
	public final long getUserId() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		// -1 marks an unset id. The key holds a long, so it must be written through setUserId and
		// not through the int setter, or getLong throws ClassCastException on the stored int.
		return settings.getLong("user_id", -1);
	}

	/**
	 * Set user id
	 * 
	 * @param userId
	 */
	public final void setUserId(long userId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		editor.putLong("user_id", userId);

		editor.commit();
	}

	/**
	 * Get user name
	 * 
	 * @return String
	 */
	public final String getUserName() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		// Null when no user name has been stored.
		return settings.getString("username", null);
	}

	/**
	 * Set user name
	 * 
	 * @param strValue
	 */
	public final void setUserName(String strValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("username", strValue);

		editor.commit();
	}

	/**
	 * Get password user
	 * 
	 * @return String
	 */
	public final String getPassWord() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		return settings.getString("password", null);
	}

	/**
	 * Set password user
	 * 
	 * @param strValue
	 */
	public final void setPassWord(String strValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("password", strValue);

		editor.commit();
	}

	/**
	 * Auto login
	 * 
	 * @return boolean
	 */
	public final boolean isAutoLogin() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		// Defaults to true, so auto-login stays on until setAutoLogin(false) has been stored.
		return settings.getBoolean("autologin", true);
	}

	/**
	 * Set auto login
	 * 
	 * @param boolValue
	 */
	public final void setAutoLogin(boolean boolValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("autologin", boolValue);

		editor.commit();
	}
}
