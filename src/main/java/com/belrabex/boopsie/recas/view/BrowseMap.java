/*
 * Shows a list of result points on a Google map and lets the user pick a new search point.
 * onCreate reads the points, their labels and an optional search centre from the launching Intent,
 * and puts markers for them in two ItemizedOverlay subclasses. It then zooms and centres the map
 * so every point fits. Menu items and keys switch map modes, jump to the search centre or the
 * device location, or end the activity. Ending either returns RESULT_CANCELED or returns the
 * current map centre through returnMapCenter. The fields set in onCreate, mMapView, mMyLocation
 * and the search-centre values, are read later by the menu and lifecycle callbacks.
 */
package com.belrabex.boopsie.recas.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrabex.boopsie.recas.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class BrowseMap extends MapActivity {

	private MapView mMapView;

	/**
	 * Name of the private preferences file that holds the "Warn" flag, read when Search is chosen
	 * and cleared by result 3 of the warning dialog.
	 */
	static final String C_MAP_PREFS = "BoopsieMAP";

	/**
	 * Search centre in degrees from the Intent; NaN when the extra is absent, which hides the
	 * search-centre marker and menu item.
	 */
	private double mLatSearchCenter;
	private double mLonSearchCenter;
	/**
	 * Search centre in microdegrees, set only when both coordinates are present;
	 * MAP_MENU_SEARCH_CENTER animates to it.
	 */
	private GeoPoint mSearchCenter;
	private String mLabelSearchCenter;

	private MyLocationOverlay mMyLocation;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult;
	 * DIALOG_SHOW_DETAIL has no case there, so returning from the detail screen changes nothing.
	 */
	private static final int DIALOG_MAP_MODE = 1;
	private static final int DIALOG_SHOW_DETAIL = 2;
	private static final int DIALOG_WARN_CENTER = 3;
	
	private static final int MAP_MENU_ZOOM_IN = Menu.FIRST;
	private static final int MAP_MENU_ZOOM_OUT = Menu.FIRST + 1;
	private static final int MAP_MENU_SATELLITE = Menu.FIRST + 2;
	private static final int MAP_MENU_STREET_VIEW = Menu.FIRST + 3;
	private static final int MAP_MENU_TRAFFIC = Menu.FIRST + 4;
	private static final int MAP_MENU_MAP_MODE = Menu.FIRST + 5;
	private static final int MAP_MENU_RETURN = Menu.FIRST + 6;
	private static final int MAP_MENU_SEARCH_CENTER = Menu.FIRST + 7;
	private static final int MAP_MENU_MY_LOCATION = Menu.FIRST + 8;
	private static final int MAP_MENU_SEARCH = Menu.FIRST + 9;

	public final Handler mHandler = new Handler() {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Defaults of NaN mark a missing search centre; the Double.isNaN checks here and in
		// onCreateOptionsMenu rely on it.
		mLatSearchCenter = getIntent().getDoubleExtra("LatSearchCenter", Double.NaN);
		mLonSearchCenter = getIntent().getDoubleExtra("LonSearchCenter", Double.NaN);
		mLabelSearchCenter = getIntent().getStringExtra("LabelSearchCenter");

		// The three arrays are parallel: "Latitudes" must be present and non-empty, or the next
		// statement throws, and "Longitudes" and "Labels" must be at least as long.
		int[] aiLats = getIntent().getIntArrayExtra("Latitudes");
		int[] aiLons = getIntent().getIntArrayExtra("Longitudes");
		String[] asLabels = getIntent().getStringArrayExtra("Labels");
		
		GeoPoint point = new GeoPoint(aiLats[0], aiLons[0]);

		setContentView(R.layout.mymapview);

		mMapView = (MapView) findViewById(R.id.map);
		mMyLocation = new MyLocationOverlay(this, mMapView);
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);
		View zoomView = mMapView.getZoomControls();

		zoomLayout.addView(zoomView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mMapView.displayZoomControls(false);

		Drawable defaultMarker = getResources()
				.getDrawable(R.drawable.green_marker);
		// An ItemizedOverlay marker needs bounds before it is drawn; these use the drawable's own
		// size with the origin at its top-left.
		defaultMarker.setBounds(0, 0, defaultMarker.getIntrinsicWidth(),
				defaultMarker.getIntrinsicHeight());

		ResultOverlay ovResults = new ResultOverlay(defaultMarker);
		int minLat = 0;
		int minLon = 0;
		int maxLat = 0;
		int maxLon = 0;
		// Each point is added to the overlay and widens the bounding box in microdegrees; the
		// first point seeds all four limits, so the zero starting values never count.
		for (int i = 0; i < aiLats.length; i++) {
			point = new GeoPoint(aiLats[i], aiLons[i]);
			// A '|' in a label becomes a line break, giving a multi-line title for the tap toast
			// and the detail screen.
			String sLabel = asLabels[i].replace('|', '\n');
			ovResults.add(point, sLabel, "Snippet");
			if (i == 0) {
				minLat = maxLat = aiLats[i];
				minLon = maxLon = aiLons[i];
			}
			if (aiLats[i] < minLat) {
				minLat = aiLats[i];
			}
			if (aiLats[i] > maxLat) {
				maxLat = aiLats[i];
			}
			if (aiLons[i] < minLon) {
				minLon = aiLons[i];
			}
			if (aiLons[i] > maxLon) {
				maxLon = aiLons[i];
			}
		}

		MapController mc = mMapView.getController();
		// When the box has no height or no width, the zoom is fixed at 15. The map then centres on
		// point, which after the loop is the last point added.
		if (aiLats.length == 1 || (maxLat - minLat) == 0
				|| (maxLon - minLon) == 0) {
			mc.setZoom(15);
		} else {
			// Example: latitudes 10,000,000 and 20,000,000 and longitudes 5,000,000 and 7,000,000
			// give a span of 10,000,000 by 2,000,000 and a centre of (15,000,000, 6,000,000), with
			// integer division rounding toward zero.
			mc.zoomToSpan(maxLat - minLat, maxLon - minLon);
			point = new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2);
		}
		mc.animateTo(point);

		if (!Double.isNaN(mLatSearchCenter) && !Double.isNaN(mLonSearchCenter)) {
			Drawable scMarker = this.getResources().getDrawable(
					R.drawable.map_search_center);
			scMarker.setBounds(0, 0, scMarker.getIntrinsicWidth(), scMarker
					.getIntrinsicHeight());
			ToastOverlay ovSearchCenter = new ToastOverlay(scMarker);
			// Degrees become microdegrees by multiplying by 1,000,000 and truncating toward zero,
			// so 47.6 becomes 47,600,000.
			mSearchCenter = new GeoPoint((int) (mLatSearchCenter * 1000000.0),
					(int) (mLonSearchCenter * 1000000.0));
			ovSearchCenter.add(mSearchCenter, mLabelSearchCenter, "Snippet");
			// populate() must follow the last add, because ItemizedOverlay builds its items
			// through size() and createItem() when it is called.
			ovSearchCenter.Populate();
			mMapView.getOverlays().add(ovSearchCenter);
		}

		ovResults.Populate();
		mMapView.getOverlays().add(ovResults);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void zoomIn() {
		MapController mc = mMapView.getController();
		mc.zoomIn();
	}

	private void zoomOut() {
		MapController mc = mMapView.getController();
		mc.zoomOut();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bCaught = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bCaught = true;
		} else if (keyCode == KeyEvent.KEYCODE_I) {
			zoomIn();
			bCaught = true;
		} else if (keyCode == KeyEvent.KEYCODE_O) {
			zoomOut();
			bCaught = true;
		} else if (keyCode == KeyEvent.KEYCODE_S) {
			mMapView.setSatellite(!mMapView.isSatellite());
			bCaught = true;
		} else if (keyCode == KeyEvent.KEYCODE_T) {
			mMapView.setTraffic(!mMapView.isTraffic());
			bCaught = true;
		}
		return bCaught;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bCaught = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving with BACK reports RESULT_CANCELED, so the caller gets no search point.
			setResult(RESULT_CANCELED);
			finish();
			bCaught = true;
		} else {
			bCaught = super.onKeyUp(keyCode, event);
		}
		return bCaught;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MAP_MENU_SEARCH, 0, R.string.CMD_SEARCH).setIcon(R.drawable.bullseye);

		if (!Double.isNaN(mLatSearchCenter) && !Double.isNaN(mLonSearchCenter)) {
			menu.add(0, MAP_MENU_SEARCH_CENTER, 0, R.string.CMD_SEARCH_CENTER)
					.setIcon(R.drawable.menu_my_search_center);
		}
		menu.add(0, MAP_MENU_MY_LOCATION, 0, R.string.CMD_MY_LOCATION).setIcon(
				R.drawable.my_location);
		menu.add(0, MAP_MENU_MAP_MODE, 0, R.string.CMD_MAP_MODE).setIcon(
				R.drawable.map_mode);
		menu.add(0, MAP_MENU_RETURN, 0, R.string.CMD_LIST).setIcon(
				R.drawable.map_list);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		switch (requestCode) {

		// The result code is compared against view ids, and each mode switches the other two off.
		case DIALOG_MAP_MODE:
			switch (resultCode) {
			case R.id.map:
				mMapView.setSatellite(false);
				mMapView.setTraffic(false);
				mMapView.setStreetView(false);
				break;
			case R.id.satellite:
				mMapView.setSatellite(true);
				mMapView.setTraffic(false);
				mMapView.setStreetView(false);
				break;
			case R.id.traffic:
				mMapView.setSatellite(false);
				mMapView.setTraffic(true);
				mMapView.setStreetView(false);
				break;
			case R.id.street_view:
				mMapView.setSatellite(false);
				mMapView.setTraffic(false);
				mMapView.setStreetView(true);
				break;
			}
			mMapView.invalidate();
			break;

		// Result 3 searches and turns the warning off, result 2 searches once, and any other
		// result leaves the map open.
		case DIALOG_WARN_CENTER:
			switch (resultCode) {
			case 3:
				// search here and stop warning in future
				SharedPreferences prefs = this.getSharedPreferences(
						C_MAP_PREFS, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("Warn", false);
				editor.commit();
				returnMapCenter();
				break;
			case 2:
				returnMapCenter();
				break;
			}
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cases that break instead of returning still fall through to the superclass call at the
		// end, and its result becomes the return value.
		switch (item.getItemId()) {
		case MAP_MENU_ZOOM_IN:
			zoomIn();
			return true;
		case MAP_MENU_ZOOM_OUT:
			zoomOut();
			return true;
		case MAP_MENU_SATELLITE:
			mMapView.setSatellite(!mMapView.isSatellite());
			return true;
		case MAP_MENU_STREET_VIEW:
			mMapView.setStreetView(!mMapView.isStreetView());
			return true;
		case MAP_MENU_TRAFFIC:
			mMapView.setTraffic(!mMapView.isTraffic());
			return true;
		case MAP_MENU_MAP_MODE:
			// The current satellite, traffic and street-view states go to DlgMapMode; the chosen
			// mode comes back as the result code handled in onActivityResult.
			Intent intent = new Intent(BrowseMap.this, DlgMapMode.class);
			intent.putExtra("Satellite", mMapView.isSatellite());
			intent.putExtra("Traffic", mMapView.isTraffic());
			intent.putExtra("StreetView", mMapView.isStreetView());
			startActivityForResult(intent, DIALOG_MAP_MODE);
			return true;
		case MAP_MENU_RETURN:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case MAP_MENU_SEARCH_CENTER:
			MapController mc = mMapView.getController();
			mc.animateTo(mSearchCenter);
			break;
		case MAP_MENU_MY_LOCATION:
			mc = mMapView.getController();
			try {
				// getMyLocation returns null until a fix is known, and then the map stays where it
				// is; any exception is swallowed with the same effect.
				GeoPoint gp = mMyLocation.getMyLocation();
				if (gp != null) {
					mc.animateTo(gp);
				}
			} catch (Exception ex) {

			}
			break;
		case MAP_MENU_SEARCH:
			SharedPreferences prefs = this.getSharedPreferences(C_MAP_PREFS, MODE_PRIVATE);
			// The warning dialog is shown unless "Warn" has been stored as false, because a
			// missing key defaults to true.
			if (prefs == null || prefs.getBoolean("Warn", true)) {
				Intent intent2 = new Intent(BrowseMap.this,
						DlgWarnCenter.class);
				startActivityForResult(intent2, DIALOG_WARN_CENTER);
			} else {
				returnMapCenter();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishes with RESULT_OK and the visible map centre as integer microdegrees in "SearchLat"
	 * and "SearchLon".
	 */
	private void returnMapCenter() {
		GeoPoint gp = mMapView.getMapCenter();
		Intent iret = new Intent();
		iret.putExtra("SearchLat", gp.getLatitudeE6());
		iret.putExtra("SearchLon", gp.getLongitudeE6());
		setResult(RESULT_OK, iret);
		finish();
	}

	/**
	 * Overlay for the single search-centre marker; tapping it shows the marker's title in a short
	 * toast.
	 */
	private class ToastOverlay extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> mItemList = new ArrayList<OverlayItem>();

		public ToastOverlay(Drawable pMarker) {
			super(pMarker);
		}

		public void add(GeoPoint gp, String sLabel, String sSnippet) {
			mItemList.add(new OverlayItem(gp, sLabel, sSnippet));
		}

		public void Populate() {
			populate();
		}

		@Override
		protected OverlayItem createItem(int pIndex) {
			return mItemList.get(pIndex);
		}

		@Override
		protected boolean onTap(int pIndex) {
			Toast.makeText(BrowseMap.this, mItemList.get(pIndex).getTitle(), Toast.LENGTH_SHORT).show();
			return true;
		}

		@Override
		public int size() {
			return mItemList.size();
		}
	}

	/**
	 * Overlay for the result points; tapping one opens ShowDetail with that point's title under
	 * the "Text" extra.
	 */
	private class ResultOverlay extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> mItemList = new ArrayList<OverlayItem>();

		public ResultOverlay(Drawable pMarker) {
			super(pMarker);
		}

		public void add(GeoPoint gp, String sLabel, String sSnippet) {
			mItemList.add(new OverlayItem(gp, sLabel, sSnippet));
		}

		public void Populate() {
			populate();
		}

		@Override
		protected OverlayItem createItem(int pIndex) {
			return mItemList.get(pIndex);
		}

		@Override
		protected boolean onTap(int pIndex) {
			String sTitle = mItemList.get(pIndex).getTitle();

			Intent intent = new Intent(BrowseMap.this, ShowDetail.class);
			intent.putExtra("Text", sTitle);
			startActivityForResult(intent, DIALOG_SHOW_DETAIL); 
			return true;
		}

		@Override
		public int size() {
			return mItemList.size();
		}
	}
}
