/*
 * Stand-in for the maps library, which no registry serves: a plain replacement with the members
 * the app calls. It keeps the map's state and draws nothing.
 */
package com.google.android.maps;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof GeoPoint) && ((GeoPoint) o).mLatitudeE6 == mLatitudeE6 && ((GeoPoint) o).mLongitudeE6 == mLongitudeE6;
	}

	@Override
	public int hashCode() {
		return mLatitudeE6 * 31 + mLongitudeE6;
	}
}
