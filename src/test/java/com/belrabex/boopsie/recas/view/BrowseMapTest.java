/*
 * Drives the BrowseMap activity the way the list screen and a user would. start builds it from
 * intent extras: latitudes and longitudes in microdegrees plus '|' separated labels. The helpers
 * fire menu items and key presses, and run the dialogs the map starts for a result, feeding their
 * answers back through receiveResult. The tests check the marker overlays, the first zoom and
 * centre, key and menu handling, both dialogs, the jump to the device location, and a marker tap
 * opening ShowDetail.
 */
package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrabex.boopsie.recas.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BrowseMapTest {
	/** Starts the map as the list screen does: two points, and the search centre when bCenter. */
	private static BrowseMap start(boolean bCenter) {
		// Marker positions are integer microdegrees, so 40000000 is 40 degrees, while the
		// search-centre extras are degrees as doubles. The label Cafe|Main St checks that '|'
		// becomes a line break in the marker title.
		Intent i = new Intent().putExtra("Latitudes", new int[] { 40000000, 41000000 })
				.putExtra("Longitudes", new int[] { -74000000, -73000000 })
				.putExtra("Labels", new String[] { "Cafe|Main St", "Park" });
		if (bCenter)
			i.putExtra("LatSearchCenter", 40.25).putExtra("LonSearchCenter", -73.5).putExtra("LabelSearchCenter", "Start");
		return Robolectric.buildActivity(BrowseMap.class, i).setup().get();
	}

	private static MapView map(BrowseMap a) {
		return (MapView) a.findViewById(R.id.map);
	}

	private static ItemizedOverlay<?> overlay(BrowseMap a, int i) {
		return (ItemizedOverlay<?>) map(a).getOverlays().get(i);
	}

	/** Runs the menu item with that title; false when the menu lacks it. */
	private static boolean choose(BrowseMap a, String sTitle) {
		// A fresh menu is built on each call, so items that depend on the map's state, such as
		// Search center, are looked up as they stand now.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		if (menu.findMenuItem(sTitle) == null)
			return false;
		a.onOptionsItemSelected(menu.findMenuItem(sTitle));
		return true;
	}

	private static void key(Activity a, int code) {
		// Sends a full press, down then up, as a real key would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Starts the dialog the map asked for and hands its result back, as the system would. */
	private static Activity dialog(BrowseMap a, Class<? extends Activity> c, String sMenu) {
		assertTrue(choose(a, sMenu));
		// The map must have started the dialog for a result. Its intent is checked against the
		// class and then used to build the dialog, so the dialog sees the extras the map sent.
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(c.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, req.intent).setup().get();
	}

	private static void answer(BrowseMap a, Activity dlg) {
		// The dialog must have finished itself. Its result code and data are then delivered to the
		// map, with the dialog's own intent as the request.
		assertTrue(dlg.isFinishing());
		shadowOf(a).receiveResult(dlg.getIntent(), shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
	}

	@Test
	public void showsMarkersZoomedToTheirSpanAndTheSearchCentreOnlyWithBothExtras() {
		BrowseMap a = start(true);
		// With both search-centre extras there are two overlays: index 0 holds the centre marker
		// and index 1 the result markers.
		assertEquals(2, map(a).getOverlays().size());
		assertEquals(new GeoPoint(40250000, -73500000), overlay(a, 0).getItem(0).getPoint());
		assertEquals("Start", overlay(a, 0).getItem(0).getTitle());
		assertEquals("Cafe\nMain St", overlay(a, 1).getItem(0).getTitle());
		assertEquals(new GeoPoint(41000000, -73000000), overlay(a, 1).getItem(1).getPoint());
		// A 1 degree span: zoom 9 shows 360 / 2^8 = 1.4 degrees.
		assertEquals(9, map(a).getZoomLevel());
		// The map centres on the middle of the markers' bounding box, not on the search centre.
		// Latitudes 40 to 41 give 40.5 and longitudes -74 to -73 give -73.5. Only the Search
		// center item then moves the map onto the centre.
		assertEquals(new GeoPoint(40500000, -73500000), map(a).getMapCenter());
		assertTrue(choose(a, "Search center"));
		assertEquals(new GeoPoint(40250000, -73500000), map(a).getMapCenter());

		// Only LatSearchCenter is given here, so there is no centre marker and no Search center
		// item. A single point gets zoom 15 and is itself the centre.
		Intent i = new Intent().putExtra("Latitudes", new int[] { 52000000 }).putExtra("Longitudes", new int[] { 13000000 })
				.putExtra("Labels", new String[] { "One" }).putExtra("LatSearchCenter", 52.5);
		a = Robolectric.buildActivity(BrowseMap.class, i).setup().get();
		assertEquals(15, map(a).getZoomLevel());
		assertEquals(new GeoPoint(52000000, 13000000), map(a).getMapCenter());
		assertEquals(1, map(a).getOverlays().size());
		assertFalse(choose(a, "Search center"));
	}

	@Test
	public void keysZoomAndToggleSatelliteAndTrafficWhileBackAndListCancel() {
		BrowseMap a = start(false);
		key(a, KeyEvent.KEYCODE_I);
		assertEquals(10, map(a).getZoomLevel());
		key(a, KeyEvent.KEYCODE_O);
		key(a, KeyEvent.KEYCODE_O);
		assertEquals(8, map(a).getZoomLevel());
		key(a, KeyEvent.KEYCODE_S);
		key(a, KeyEvent.KEYCODE_T);
		assertTrue(map(a).isSatellite() && map(a).isTraffic());
		key(a, KeyEvent.KEYCODE_S);
		assertFalse(map(a).isSatellite());
		assertFalse(a.isFinishing());

		// Back and the List item both end the map with RESULT_CANCELED, so no new search point is
		// returned.
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		a = start(false);
		choose(a, "List");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void mapModeDialogChecksTheCurrentModeAndTheChosenOneSwitchesTheOthersOff() {
		BrowseMap a = start(false);
		// Satellite is switched on first, so the dialog's checked button shows that it reads the
		// map's current mode.
		key(a, KeyEvent.KEYCODE_S);
		Activity dlg = dialog(a, DlgMapMode.class, "Map mode");
		assertEquals(R.id.satellite, ((RadioGroup) dlg.findViewById(R.id.modemenu)).getCheckedRadioButtonId());
		// Choosing traffic turns satellite and street view off, so the modes act as a single
		// choice.
		dlg.findViewById(R.id.traffic).performClick();
		answer(a, dlg);
		assertTrue(map(a).isTraffic());
		assertFalse(map(a).isSatellite() || map(a).isStreetView());
	}

	@Test
	public void searchHereWarnsFirstThenReturnsTheMapCentre() {
		BrowseMap a = start(false);
		Activity dlg = dialog(a, DlgWarnCenter.class, "Search here");
		// Cancel keeps the map open. Continue ends it with RESULT_OK and the map centre in
		// microdegrees: 40500000, -73500000, the two markers' midpoint.
		dlg.findViewById(R.id.cancel).performClick();
		answer(a, dlg);
		assertFalse(a.isFinishing());

		dlg = dialog(a, DlgWarnCenter.class, "Search here");
		dlg.findViewById(R.id.gocontinue).performClick();
		answer(a, dlg);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(40500000, shadowOf(a).getResultIntent().getIntExtra("SearchLat", 0));
		assertEquals(-73500000, shadowOf(a).getResultIntent().getIntExtra("SearchLon", 0));

		// Asked again until "don't show again" is checked, then never.
		a = start(false);
		dlg = dialog(a, DlgWarnCenter.class, "Search here");
		// The do-not-show check outlives this activity. A fresh map then returns its centre at
		// once, without starting the dialog.
		dlg.findViewById(R.id.do_not_show_check).performClick();
		dlg.findViewById(R.id.gocontinue).performClick();
		answer(a, dlg);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		a = start(false);
		choose(a, "Search here");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(-73500000, shadowOf(a).getResultIntent().getIntExtra("SearchLon", 0));
	}

	@Test
	public void myLocationMovesTheMapToTheLastFix() {
		BrowseMap a = start(false);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		// The simulated location is turned into microdegrees: 48.5, 2.25 becomes 48500000,
		// 2250000.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		choose(a, "My location");
		assertEquals(new GeoPoint(48500000, 2250000), map(a).getMapCenter());
	}

	@Test
	public void markerTapOpensShowDetailWithItsLabel() {
		BrowseMap a = start(false);
		// With no search centre, overlay 0 holds the results. A tap exactly on the first marker is
		// consumed and starts ShowDetail with that label, its '|' turned into a newline.
		assertTrue(overlay(a, 0).onTap(new GeoPoint(40000000, -74000000), map(a)));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowDetail.class.getName(), i.getComponent().getClassName());
		ShowDetail d = Robolectric.buildActivity(ShowDetail.class, i).setup().get();
		assertEquals("Cafe\nMain St", ((TextView) d.findViewById(R.id.detail_text)).getText().toString());
	}
}
