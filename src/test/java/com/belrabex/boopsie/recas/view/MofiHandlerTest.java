/*
 * Drives the MofiHandler list screen end to end against a local HTTP server whose request lines it
 * can inspect, using the inputs a user gives: typing, tapping rows and chevrons, picking menu
 * items and pressing Back. open starts the activity on a home URL and waits until the Loading...
 * row is replaced. Later steps poll with waitFor while loads and the main looper run, then assert
 * on adapter rows, drawn pixels, started intents and the server's log. One server serves the whole
 * class, so request counts are compared against a count taken first; close destroys each test's
 * activity.
 */
package com.belrabex.boopsie.recas.view;

import static com.belrabex.boopsie.recas.view.StandInServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrabex.boopsie.recas.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The list screen against the server stand-in, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MofiHandlerTest {
	@ClassRule
	public static StandInServer server = new StandInServer();
	private ActivityController<MofiHandler> mController;
	private MofiHandler mMofi;
	private CMenuAdapter mAdapter;

	/**
	 * Starts the screen with sHomeUrl as its home (null: the app's own) and waits for that list.
	 */
	private void open(String sHomeUrl) {
		// Without data the activity picks its own home list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MofiHandler.class);
		if (sHomeUrl != null)
			intent.setData(Uri.parse(sHomeUrl));
		mController = Robolectric.buildActivity(MofiHandler.class, intent).setup();
		mMofi = mController.get();
		mAdapter = (CMenuAdapter) mMofi.getListAdapter();
		// The list first shows a single Loading... row; anything else means the requested list has
		// arrived.
		waitFor(() -> mAdapter.getCount() != 1 || !row(0).equals("Loading..."));
	}

	@After
	public void close() {
		if (mController != null)
			mController.destroy();
	}

	private static void setting(String sName, boolean b) {
		// Written with commit before the screen starts, so the value is in place when the screen
		// is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("BoopsieSettings", Context.MODE_PRIVATE).edit().putBoolean(sName, b).commit();
	}

	private String row(int i) {
		// Column 0 of a row holds its text lines joined by '|', which is what the assertions
		// compare.
		return mAdapter.m_arColumns[i][0];
	}

	/**
	 * Waits until the list shows n rows, the first one starting with sFirst.
	 */
	private void waitList(int n, String sFirst) {
		waitFor(() -> mAdapter.getCount() == n && row(0).startsWith(sFirst));
	}

	private int count(String s) {
		int n = 0;
		for (String sLine : server.lines())
			n += sLine.contains(s) ? 1 : 0;
		return n;
	}

	private View rowView(int i) {
		waitFor(() -> mMofi.getListView().getChildCount() > i);
		return mMofi.getListView().getChildAt(i);
	}

	private void tap(int i) {
		// Lets pending layout finish first. The row view is found relative to the first visible
		// position, so taps still work after scrolling.
		waitFor(() -> true);
		ListView list = mMofi.getListView();
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
	}

	private void tapChevron(int i) {
		View v = rowView(i);
		long t = SystemClock.uptimeMillis();
		// Touching 3 px in from the right edge and 10 px down hits the chevron drawn at the row's
		// right end, which brings up the row's action menu instead of following the row.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 3, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() - 3, 10, 0));
		waitFor(() -> true);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private void back() {
		mMofi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mMofi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private List<String> menu() {
		Menu menu = shadowOf(mMofi).getOptionsMenu();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			l.add(menu.getItem(i).getTitle().toString());
		return l;
	}

	private void pick(String sTitle) {
		Menu menu = shadowOf(mMofi).getOptionsMenu();
		// Finds the item by its position among the titles and runs it by id, as the options menu
		// would.
		menu.performIdentifierAction(menu.getItem(menu().indexOf(sTitle)).getItemId(), 0);
	}

	/**
	 * The next activity the screen starts, waited for.
	 */
	private Intent started() {
		// Peeking waits without consuming. getNextStartedActivity then removes the intent, so the
		// next call sees a later one.
		waitFor(() -> shadowOf(mMofi).peekNextStartedActivity() != null);
		return shadowOf(mMofi).getNextStartedActivity();
	}

	private void assertBrowser(String sUrl) {
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(sUrl, i.getDataString());
	}

	private Bitmap draw(int i) {
		View v = rowView(i);
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	/**
	 * Whether the bitmap has a pixel that passes p inside the box.
	 */
	private static boolean has(Bitmap bm, IntPredicate p, int x0, int y0, int x1, int y1) {
		// The box is half-open: x1 and y1 are excluded.
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (p.test(bm.getPixel(x, y)))
					return true;
		return false;
	}

	private static long timerThreads() {
		// java.util.Timer threads are named Timer-n by default, which lets the socket test count
		// them.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static boolean red(int c) {
		// A loose test for red, so anti-aliased text pixels of a #f00 row still count.
		return Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80;
	}

	@Test
	public void logsInAndShowsTheHomeList() {
		open(server.url("Home", ""));
		assertTrue(server.saw("GET /mlogin "));
		assertEquals(8, mAdapter.getCount());
		// "#c00" is taken off as the row's colour (drawn: see the Agenda test)
		assertEquals("Places|Libraries, parks and cafes near you", row(0));
		assertTrue(rowView(0).getHeight() > 0);
	}

	@Test
	public void typingAsksOnlyForTheNewestFilteredList() {
		open(server.url("Home", ""));
		// Holding the main looper's queue stalls BPSocket at its next post (StartClientProgress),
		// so "pi" and "pic" queue up behind "p".
		sleep(100);
		synchronized (Looper.getMainLooper().getQueue()) {
			mMofi._cEditText.append("p");
			mMofi._cEditText.append("i");
			mMofi._cEditText.append("c");
		}
		// Typed text is requested under /wwu/i/, whereas the list restored by Back is asked for
		// under the plain /i/ path.
		waitFor(() -> mAdapter.getCount() == 2 && server.saw("GET /wwu/i/Home/pic&b-pin=live.portal "));
		assertEquals("Colours|Tap a colour to see its pictures", row(0));
		assertFalse(server.saw("/wwu/i/Home/pi&"));
	}

	@Test
	public void aTapFollowsTheRowOrItsClickEntryOrOpensTheBrowser() {
		setting("HideImages", true);
		open(server.url("Home", ""));
		// Rows 6, 7 and 5 open the browser: directly, after a redirect, and for a moved page whose
		// notice row also replaces the list. Back then restores the eight-row home.
		tap(6);
		assertBrowser("http://example.org/");
		tap(7);
		assertBrowser("http://example.org/redirected/");
		tap(5);
		assertBrowser("http://example.org/moved");
		waitList(1, "This page has moved");
		back();
		waitList(8, "Places");
		tap(1);
		waitList(3, "Red");
		tap(0);
		waitList(2, "Red square");
		assertTrue(server.saw("GET /i/Pictures/Red&b-pin=live.portal "));
	}

	@Test
	public void backReturnsWithCharactersAndTitleThenCloses() {
		open(server.url("Home", ""));
		mMofi._cEditText.append("pl");
		waitFor(() -> mAdapter.getCount() == 2 && server.saw("/wwu/i/Home/pl&"));
		tap(0);
		waitList(5, "Central Library");
		// Opening a row sets the title to that row's first line and hides the search field. Back
		// brings back the typed pl, the field and its hint, and asks for the filtered list again.
		assertEquals("Places", mMofi._cTitleView.getText());
		assertEquals(View.GONE, mMofi._cEditText.getVisibility());
		back();
		waitFor(() -> mAdapter.getCount() == 2 && server.saw("GET /i/Home/pl&b-pin=live.portal "));
		assertEquals("pl", mMofi._cEditText.getText().toString());
		assertEquals(View.VISIBLE, mMofi._cEditText.getVisibility());
		assertEquals("Search the portal", mMofi._cEditText.getHint().toString());
		back();
		// With no history left, Back finishes the activity.
		assertTrue(mMofi.isFinishing());
	}

	@Test
	public void rowActionsRunFromTheBlueChevronsMenu() {
		open(server.url("Places", ""));
		Bitmap chevron = BitmapFactory.decodeResource(mMofi.getResources(), R.drawable.bluechevron);
		Bitmap bm = draw(0);
		// The chevron bitmap's centre pixel must appear within the row's rightmost 30 px, which
		// shows the blue chevron is drawn there.
		int rgb = chevron.getPixel(chevron.getWidth() / 2, chevron.getHeight() / 2);
		assertTrue(has(bm, c -> c == rgb, bm.getWidth() - 30, 0, bm.getWidth(), bm.getHeight()));
		tapChevron(0);
		assertEquals(Arrays.asList("Call", "Show on map", "Route in browser", "Places near this one", "Forward"), menu());
		pick("Call");
		Intent i = started();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:020-5230900", i.getDataString());
		// Calling leaves calllog.txt in app storage; callLogLinesReachTheServerAndAreDeleted
		// follows such a line to the server.
		assertTrue(Arrays.asList(mMofi.fileList()).contains("calllog.txt"));
		tapChevron(0);
		pick("Show on map");
		i = started();
		assertEquals(BrowseMap.class.getName(), i.getComponent().getClassName());
		// Show on map passes the rows' coordinates in microdegrees and the search centre in
		// degrees, the forms BrowseMap reads.
		assertArrayEquals(new int[] { 52376400, 52358000, 52367700 }, i.getIntArrayExtra("Latitudes"));
		assertEquals(52.3731, i.getDoubleExtra("LatSearchCenter", 0), 1e-9);
		assertEquals("Dam Square", i.getStringExtra("LabelSearchCenter"));
		tapChevron(0);
		pick("Route in browser");
		assertBrowser("http://example.org/route?to=52.3764%2C4.9082");
		tapChevron(0);
		pick("Places near this one");
		waitFor(() -> server.saw("GET /i/Places/&b-pin=live.portal&near=52.3764%2C4.9082 "));
		// no link, no action and skip-empty-links
		assertFalse(mAdapter.isEnabled(4));
		// "search here" on the map: the list is loaded around the map's centre, and logged
		shadowOf(mMofi).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("SearchLat", 52358000).putExtra("SearchLon", 4868600));
		waitList(5, "Vondelpark");
		// The map's microdegrees come back as degrees in the logged line, so 52358000 becomes
		// 52.358.
		assertTrue(server.saw(",504,52.358,4.8686,"));
	}

	@Test
	public void aToolbarButtonRunsItsEntry() {
		open(server.url("Colors", ""));
		LinearLayout bar = (LinearLayout) mMofi.findViewById(R.id.ToolBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(2, bar.getChildCount());
		// The bar's two children and its colour come from the Colors list. Once the Home button
		// loads another list, the bar is hidden.
		assertEquals(0xff333366, ((ColorDrawable) bar.getBackground()).getColor());
		Button home = (Button) bar.getChildAt(1);
		assertEquals("Home", home.getText().toString());
		home.performClick();
		waitList(8, "Places");
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void agendaSetsTitleColourRowHintsAndSkipsHistory() {
		open(server.url("Agenda", ""));
		assertEquals("Agenda", mMofi._cTitleView.getText());
		// The header bar's background is the opaque 0xffcc0000 this list sets.
		assertEquals(0xffcc0000, ((ColorDrawable) mMofi._hfieldmanager.getBackground()).getColor());
		// the row's #f00 colour, and B-Row-Hints put its two '|' sub-lines side by side
		Bitmap bm = draw(0);
		int w = bm.getWidth();
		// Red in both halves of the row shows the two sub-lines drawn side by side on one line.
		assertTrue(has(bm, MofiHandlerTest::red, 0, 0, w / 2, bm.getHeight()));
		assertTrue(has(bm, MofiHandlerTest::red, w / 2, 0, w, bm.getHeight()));
		// refresh=1sec: the list is asked for again
		waitFor(() -> count("GET /i/Agenda/") >= 2);
		// skip-history: the next list is not recorded, so Back leaves the screen
		tap(0);
		waitList(5, "Central Library");
		back();
		assertTrue(mMofi.isFinishing());
	}

	@Test
	public void aLocationFixReloadsTheListNearestFirst() {
		// Granted before the screen is created, so the permission is already in place when it
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		open(server.url("Places", ""));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(52.3580);
		loc.setLongitude(4.8686);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mMofi.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		waitList(5, "Vondelpark");
		// The last location is kept as the LATLON property, in degrees joined by ';'.
		assertEquals("52.358;4.8686", mMofi.getProperty("LATLON"));
	}

	@Test
	public void fixedFontHiddenTitleCookieAndPlainText() {
		open(server.url("Home", ""));
		// The cookie from the home response is held on the screen.
		assertEquals("visit=home", mMofi._cookie);
		tap(3);
		waitList(3, "08:15");
		assertEquals(View.GONE, mMofi._hfieldmanager.getVisibility());
		// B-Font fixed: each character drawn one 'm' wide, so the row wraps to a second line
		Bitmap bm = draw(0);
		int nLines = 0;
		boolean bDark = false;
		// Each switch from a blank scanline to an inked one starts a text line, so two bands mean
		// the text wrapped once.
		for (int y = 0; y < bm.getHeight(); y++) {
			boolean b = has(bm, c -> Color.alpha(c) > 128, 0, y, bm.getWidth(), y + 1);
			nLines += (b && !bDark) ? 1 : 0;
			bDark = b;
		}
		assertEquals(2, nLines);
		back();
		waitList(8, "Places");
		// The home request count is taken first because the server is shared. The settings row
		// must both show its toast and ask for the home list again.
		int n = count("GET /i/Home/&b-pin");
		tap(4);
		waitFor(() -> "Your settings are saved.\n".equals(ShadowToast.getTextOfLatestToast()) && count("GET /i/Home/&b-pin") > n);
		back();
		assertTrue(mMofi.isFinishing());
	}

	@Test
	public void theSocketTransportShowsTheSameListAndADownServerAlerts() throws Exception {
		// A second server on port 80 answers the socket transport used when UseHttp is off.
		// open(null) then reaches the app's own home there.
		StandInServer server80 = new StandInServer(80);
		server80.before();
		try {
			setting("UseHttp", false);
			open(null);
			assertEquals(8, mAdapter.getCount());
			assertEquals("Places|Libraries, parks and cafes near you", row(0));
			assertTrue(server80.saw("GET /i/Home/&b-pin=live.portal "));
		} finally {
			server80.after();
		}
		// The first controller is destroyed by hand because mController is replaced next. UseHttp
		// is turned back on for the failure case.
		mController.destroy();
		setting("UseHttp", true);
		long nTimers = timerThreads();
		// freePort gives a port nothing listens on, so the request fails and the
		// network-unavailable alert appears.
		mController = Robolectric.buildActivity(MofiHandler.class,
				new Intent().setData(Uri.parse("http://localhost:" + StandInServer.freePort() + "/i/Home/&b-pin=x"))).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(mController.get().getString(R.string.C_ERROR_NETWORK_UNAVAILABLE),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the failed tries' timeouts are cancelled, so none is left to close a later request
		waitFor(() -> timerThreads() <= nTimers);
	}

	@Test
	public void callLogLinesReachTheServerAndAreDeleted() throws Exception {
		open(server.url("Home", ""));
		tap(0);
		waitList(5, "Central Library");
		TimeZone tz = TimeZone.getDefault();
		// Tapping under a +09:00 default zone shows that the logged time is written in GMT.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		try {
			tap(3);
		} finally {
			TimeZone.setDefault(tz);
		}
		assertEquals("tel:020-1234567", started().getDataString());
		// the line's time is GMT whatever the device's zone
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String sLine = new BufferedReader(new InputStreamReader(mMofi.openFileInput("calllog.txt"))).readLine();
		// The line starts with a yyyy-MM-dd HH:mm:ss time; read as GMT, it must fall within two
		// minutes of now.
		assertTrue(sLine, Math.abs(sdf.parse(sLine).getTime() - System.currentTimeMillis()) < 120000);
		back();
		// After Back, a later request carries the log in a B-Log-1 header and the file is then
		// gone.
		waitFor(() -> server.saw("  B-Log-1: ") && !Arrays.asList(mMofi.fileList()).contains("calllog.txt"));
	}

	@Test
	public void forwardSendsTheRowsLinkByEmail() {
		open(server.url("Agenda", ""));
		tapChevron(0);
		pick("Forward");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send by e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("A link for you", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the row's first line, a newline, then the row's link.
		assertEquals("Monday\nhttp://localhost:" + server.port + "/i/Places/&b-pin=live.portal", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void charactersSplitFromTheBaseAndRowActionsFitTheirContext() {
		// The URL's last segment, café in percent-encoded UTF-8, becomes the field's text and is
		// split off the base URL used for incremental search.
		open(server.url("Agenda", "caf%C3%A9"));
		assertEquals("Café|Lunch at noon", row(0));
		assertEquals("café", mMofi._cEditText.getText().toString());
		assertEquals(server.url("Agenda", ""), mMofi.sIncrementalBaseUrl);
		mMofi._cEditText.append("s");
		// A typed character is added to the decoded text and the whole is re-encoded: cafés goes
		// out as caf%C3%A9s.
		waitFor(() -> server.saw("GET /wwu/i/Agenda/caf%C3%A9s&b-pin=live.portal "));
		mController.destroy();
		open(server.url("Places", ""));
		// Call needs a phone ($4), the others a LatLon ($3)
		List<String> all = Arrays.asList("Call", "Show on map", "Route in browser", "Places near this one");
		// Expected menus for rows 0 to 4: the full set, everything but Call, the full set, only
		// Call, and none.
		String[][] expected = { all.toArray(new String[0]), all.subList(1, 4).toArray(new String[0]), all.toArray(new String[0]), { "Call" }, {} };
		for (int i = 0; i < 5; i++) {
			List<String> l = new ArrayList<String>();
			for (MenuSection ms : mAdapter.makeContextMenu2(i))
				l.add(ms.getText());
			assertEquals(Arrays.asList(expected[i]), l);
		}
	}
}
