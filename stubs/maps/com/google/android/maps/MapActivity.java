/*
 * Stand-in for the maps library, which no registry serves: a plain replacement with the members
 * the app calls. It keeps the map's state and draws nothing.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
