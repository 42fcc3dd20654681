/*
 * Stand-in for the maps library, which no registry serves: a plain replacement with the members
 * the app calls. It keeps the map's state and draws nothing.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position, taken from the LocationManager's last fix while enabled.
 */
public class MyLocationOverlay extends Overlay {
	private final Context mContext;
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		mEnabled = false;
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	/**
	 * The last fix of any provider, or null while disabled or without a fix.
	 */
	public GeoPoint getMyLocation() {
		if (!mEnabled)
			return null;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String sProvider : lm.getAllProviders()) {
			Location loc = lm.getLastKnownLocation(sProvider);
			if (loc != null)
				return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
		}
		return null;
	}
}
