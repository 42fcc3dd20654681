package com.belrabex.boopsie.recas.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's settings, kept in the SharedPreferences file "BoopsieSettings".
 */
public class GlobalVars {
	static final String C_PREFS = "BoopsieSettings";
	static final String C_HIDE_IMAGES = "HideImages";
	static final String C_USE_HTTP = "UseHttp";
	static final String C_GUID = "GUID";

	private SharedPreferences mPrefs;

	public GlobalVars(Context ctx) {
		mPrefs = ctx.getSharedPreferences(C_PREFS, Context.MODE_PRIVATE);
	}

	public boolean HideImages() {
		return mPrefs.getBoolean(C_HIDE_IMAGES, false);
	}

	/**
	 * True: Apache's HttpClient; false: the raw socket on port 80.
	 */
	public boolean UseHttp() {
		return mPrefs.getBoolean(C_USE_HTTP, true);
	}

	/**
	 * The device's id; made and stored on first use.
	 */
	public String GUID() {
		String sGuid = mPrefs.getString(C_GUID, null);
		if (sGuid == null) {
			sGuid = UUID.randomUUID().toString();
			mPrefs.edit().putString(C_GUID, sGuid).commit();
		}
		return sGuid;
	}
}
