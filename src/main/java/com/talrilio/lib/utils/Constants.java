/*
 * String constants shared across the app: a package name, a permission name, and SharedPreferences
 * key names.
 */
package com.talrilio.lib.utils;

/**
 * Constants
 */

public class Constants {

	//Facebook
	public static final String PKG_NAME_FACEBOOK = "com.facebook.katana";

	//Permissions
	public static final String PERMISSION_WRITE_EXTERNAL = "android.permission.WRITE_EXTERNAL_STORAGE";
	
	public static final String PREF_KEY_CHECK_UPDATE = "KEY_CHECK_UPDATE";
	public static final String PREF_KEY_LAST_UPDATE = "KEY_LAST_UPDATE";
	public static final String PREF_KEY_NOTIFY_UPDATE = "KEY_NOTIFY_UPDATE";
	public static final String PREF_KEY_FIRST_RUN = "KEY_FIRST_RUN";
	/**
	 * The launcher reads this key with a default of true, so the splash shows until the key is
	 * stored as false.
	 */
	public static final String PREF_KEY_DISPLAY_SPLASH = "KEY_DISPLAY_SPLASH";
}
