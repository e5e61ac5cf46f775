/*
 * Writes and reads the login phone and password in the private SharedPreferences file named user.
 */
package com.cybenex.earn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the phone and password of the last login.
 */
public class PreferencesService {

	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}

	public void savename(String phone, String pass) {
		SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phone", phone);
		editor.putString("pass", pass);
		// commit writes synchronously, so the values are stored before this returns.
		editor.commit();
	}

	public String getname() {
		SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Returns the empty string when no phone has been saved yet.
		return preferences.getString("phone", "");
	}
}
