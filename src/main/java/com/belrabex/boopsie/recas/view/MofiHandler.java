/*
 * Runs the list screen: an edit field, a title bar, a list filled by CMenuAdapter and a tool bar.
 * A list URL is held as a base plus its characters (splitUrl, joinUrl). loadUrl sets both and the
 * history before each request, and incrementalSearch rebuilds m_sListUrl from them once the answer
 * arrives, so refresh, back and the map reuse the list on screen. Row actions live in mDml and all
 * run through dynSelectBase, whether they come from the options menu, a row or a tool bar button.
 */
package com.belrabex.boopsie.recas.view;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belrabex.boopsie.recas.BoopsieApplication;
import com.belrabex.boopsie.recas.Graphics.DecorNode;
import com.belrabex.boopsie.recas.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;

/**
 * The list screen. Loads lists through BPSocket, whose thread calls back into it; every piece of
 * UI work from that thread goes through the UI thread.
 */
public class MofiHandler extends ListActivity {
	/**
	 * Request code of the map screen; onActivityResult acts only on results that carry it.
	 */
	private static final int REQ_MAP = 1;

	public CHistory _cHistory;
	public Handler mHandler;
	public int _ListMode;
	public String _BSID;
	public String _searchCenter;
	public String _searchCenterLabel;
	public String _cookie;
	public boolean _bSkipEmptyLinks;
	public boolean _bFixedFont;
	public boolean g_bFirstSearchLaunched;
	public EditText _cEditText;
	public GTextView _cTitleView;
	public LinearLayout _hfieldmanager;
	public ListView _cMenu;
	RowHints[] rowHints;
	public String sIncrementalBaseUrl;
	public String murl_ServiceBatch;
	public GlobalVars gVars;

	/**
	 * The current list's row actions and the index of its Click entry (-1: none).
	 */
	DynMenuList[] mDml = new DynMenuList[0];
	private int mIxClick = -1;

	private CMenuAdapter _cMenuAdapter;
	private ToolbarManager _tbm;
	private BPSocket mBPSocket;
	private String m_sHomeUrl;
	private String m_sHost;
	private String m_sServerUrl;
	private String m_sBPIN;
	/**
	 * The characters of the last load (URL-encoded), and the URL of the list on screen.
	 */
	private String m_sChars = "";
	private String m_sListUrl;
	/**
	 * True while the code itself sets the edit text, so the text watcher does not take the change
	 * for typing and send a second request.
	 */
	private boolean m_bSettingText;
	/**
	 * The title bar colour from the layout, restored whenever a list's decor gives none.
	 */
	private int m_rgbTitle;
	/**
	 * Last position as "lat;lon", empty until a GPS fix or a map search; getProperty("LATLON")
	 * returns it.
	 */
	private String m_sLatLon = "";
	private long m_lDiff;
	private boolean m_bMultiByteRead;
	/**
	 * Set and cleared only in the synchronized CancelRefresh and StartRefreshTimerL.
	 */
	private Timer mRefreshTimer;
	/**
	 * Actions of the row whose chevron opened the options menu; null otherwise, and cleared when
	 * the menu closes.
	 */
	private Vector<MenuSection> mRowSections;
	private LocationManager mLocationManager;
	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			// Each fix replaces the position, then reloads the current list.
			m_sLatLon = loc.getLatitude() + ";" + loc.getLongitude();
			RefreshR();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmenu);
		Uri data = getIntent().getData();
		// With no data URI the built-in home string is used.
		m_sHomeUrl = (data != null) ? data.toString() : getString(R.string.mofi_string);
		Uri home = Uri.parse(m_sHomeUrl);
		m_sHost = home.getHost();
		m_sServerUrl = "http://" + m_sHost + (home.getPort() != -1 ? ":" + home.getPort() : "");
		murl_ServiceBatch = m_sServerUrl + "/batch";
		m_sBPIN = "";
		// The B-PIN runs from after "&b-pin=" (7 characters) to the next '&' or the end, so
		// "…&b-pin=X&y=1" gives "X"; without the parameter it stays empty.
		int ix = m_sHomeUrl.indexOf("&b-pin=");
		if (ix != -1) {
			int ixEnd = m_sHomeUrl.indexOf('&', ix + 1);
			m_sBPIN = m_sHomeUrl.substring(ix + 7, ixEnd != -1 ? ixEnd : m_sHomeUrl.length());
		}
		sIncrementalBaseUrl = splitUrl(m_sHomeUrl)[0];
		m_sListUrl = m_sHomeUrl;

		_cHistory = new CHistory();
		gVars = new GlobalVars(this);
		_hfieldmanager = (LinearLayout) findViewById(R.id.hfieldmanager);
		// The cast needs the layout to give the title bar a plain colour background.
		m_rgbTitle = ((ColorDrawable) _hfieldmanager.getBackground()).getColor();
		_cEditText = (EditText) findViewById(R.id.edit);
		_cTitleView = (GTextView) findViewById(R.id.titleview);
		_cMenu = getListView();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread.
		// What 4 reloads the home page as a non-typed load; what 14 with External set opens its
		// Url in the browser, as dynSelectBase sends for 'b' actions.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4)
					loadUrl(m_sHomeUrl, false);
				else if (msg.what == 14 && msg.getData().getBoolean("External"))
					openBrowser(msg.getData().getString("Url"));
			}
		};

		_cMenuAdapter = new CMenuAdapter(this, getResources().getDisplayMetrics().ydpi);
		_cMenuAdapter.setDefaultSelector(_cMenu.getSelector());
		_cMenuAdapter.setOurBackground(getApplicationContext(), _cMenu, (BitmapDrawable) getResources().getDrawable(R.drawable.aaa_empty));
		_cMenuAdapter.SetMidlet(this);
		setListAdapter(_cMenuAdapter);
		_tbm = new ToolbarManager(this, (LinearLayout) findViewById(R.id.ToolBar));
		// The application object shares this screen, the adapter, the tool bar and a global image
		// cache with other classes.
		BoopsieApplication app = (BoopsieApplication) getApplication();
		app.setMofiHandler(this);
		app.setCMenuAdapter(_cMenuAdapter);
		app.setToolbarManager(_tbm);
		app.setGlobalImageCache(new AsyncFullSizeImageCache(app));

		_cEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Any edit not made by the code becomes a typed request: the base with the new text,
			// UTF-8 and URL-encoded, as its characters.
			public void afterTextChanged(Editable s) {
				if (!m_bSettingText)
					loadUrl(joinUrl(sIncrementalBaseUrl, BBUtils.UrlEncode(BBUtils.Utf8Encode(s.toString()))), true);
			}
		});
		// Started last, once every field that its callbacks touch is set.
		mBPSocket = new BPSocket(this, gVars.GUID());
		mBPSocket.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the socket, the refresh timer and GPS updates; each of these could otherwise call
		// back into the finished screen.
		mBPSocket.stopThread();
		CancelRefresh();
		NotifyClientDoNoteUseGPS();
		super.onDestroy();
	}

	/**
	 * A list in refresh mode is loaded again when the screen comes back to the front.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Any other mode reloads nothing.
		if (_ListMode == 1)
			RefreshR();
		else if (_ListMode == 2)
			RefreshS();
	}

	/**
	 * The start and end of a URL's characters: after the last '/' before the first '&'.
	 */
	private static int[] charsRange(String sUrl) {
		int ixAmp = sUrl.indexOf('&');
		if (ixAmp == -1)
			ixAmp = sUrl.length();
		return new int[] { sUrl.lastIndexOf('/', ixAmp - 1) + 1, ixAmp };
	}

	/**
	 * {base, chars}: "http://h/i/A/pi&x=1" gives {"http://h/i/A/&x=1", "pi"}.
	 */
	private static String[] splitUrl(String sUrl) {
		int[] ai = charsRange(sUrl);
		return new String[] { sUrl.substring(0, ai[0]) + sUrl.substring(ai[1]), sUrl.substring(ai[0], ai[1]) };
	}

	private static String joinUrl(String sBase, String sChars) {
		int ix = charsRange(sBase)[0];
		return sBase.substring(0, ix) + sChars + sBase.substring(ix);
	}

	/**
	 * Asks BPSocket for sUrl (on this server): typed characters as a /wwu request. Stops the
	 * refresh timer of the list it leaves; sets the base, the history and, unless typed, the edit
	 * field to the URL's characters.
	 */
	private void loadUrl(String sUrl, boolean bTyped) {
		CancelRefresh();
		String[] as = splitUrl(sUrl);
		sIncrementalBaseUrl = as[0];
		m_sChars = as[1];
		_cHistory.addHistory(as[0], as[1]);
		// setText fires the text watcher; the flag stops it from sending the same load again as a
		// typed one.
		if (!bTyped) {
			m_bSettingText = true;
			_cEditText.setText(BBUtils.Utf8Decode(BPSocket.URLdecode(as[1])));
			m_bSettingText = false;
		}
		mBPSocket.addHttpTask(2, (bTyped ? "/wwu" : "") + sUrl.substring(m_sServerUrl.length()), "");
	}

	/**
	 * Loads a link of this server ('/' or the server URL) in the list, others in the browser.
	 */
	private void loadLink(String sLink) {
		// A relative link such as "/i/B/" becomes a list load of the server URL plus that path.
		if (sLink.startsWith("/"))
			loadUrl(m_sServerUrl + sLink, false);
		else if (sLink.startsWith(m_sServerUrl + "/"))
			loadUrl(sLink, false);
		else
			openBrowser(sLink);
	}

	private void openBrowser(String sUrl) {
		// When no app can open the URL, nothing happens.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl)));
		} catch (ActivityNotFoundException ex) {
		}
	}

	@Override
	public void onBackPressed() {
		// An empty entry means no history is left, so the screen closes. An entry holding '@' is
		// split at its last '@' into base and characters and joined again; an entry without one is
		// loaded as it stands.
		String sBack = _cHistory.getBackHistory();
		if (sBack.length() == 0) {
			finish();
		} else {
			int ix = sBack.lastIndexOf('@');
			loadUrl(ix == -1 ? sBack : joinUrl(sBack.substring(0, ix), sBack.substring(ix + 1)), false);
		}
	}

	public String getHttpServerUrl() {
		return m_sServerUrl;
	}

	public String getSocketServerUrl() {
		return m_sHost;
	}

	public boolean UseHttp() {
		return gVars.UseHttp();
	}

	/**
	 * Any key other than these three gives an empty string.
	 */
	public String getProperty(String sKey) {
		if (sKey.equals("UAOS"))
			return "Android " + Build.VERSION.RELEASE;
		if (sKey.equals("UAPIXELS")) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			return dm.widthPixels + "x" + dm.heightPixels;
		}
		if (sKey.equals("LATLON"))
			return m_sLatLon;
		return "";
	}

	public void AppendBPIN(StringBuffer sb) {
		// Written as a raw header line ending in CRLF; the HttpGet overload adds the same header
		// to a request object.
		sb.append("B-PIN: ").append(m_sBPIN).append("\r\n");
	}

	public void AppendBPIN(HttpGet http) {
		http.addHeader("B-PIN", m_sBPIN);
	}

	public void AppendHostHeader(StringBuffer sb) {
		sb.append("Host: ").append(m_sServerUrl.substring(7)).append("\r\n");
	}

	public void AppendHostHeader(HttpGet http) {
		http.addHeader("Host", m_sServerUrl.substring(7));
	}

	public void addDiff(long ms) {
		m_lDiff = ms;
	}

	public void setMultiByteRead(boolean b) {
		m_bMultiByteRead = b;
	}

	public void StartClientProgress() {
		showTitle(getString(R.string.C_PROGRESS_RUNNING));
	}

	public void StopClientProgress() {
		showTitle(getString(R.string.app_name));
	}

	private void showTitle(final String sTitle) {
		// Posted to the UI thread, so the progress methods may be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setTitle(sTitle);
			}
		});
	}

	public void NetworkUnavailable() {
		ShowErrorMessage(getString(R.string.C_ERROR_NETWORK_UNAVAILABLE));
	}

	public void socketException(IOException ioe) {
		// Every socket error shows the network-unavailable message; the exception's own text is
		// not shown.
		NetworkUnavailable();
	}

	public void ShowErrorMessage(final String sMessage) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MofiHandler.this).setMessage(sMessage).setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	/**
	 * A plain-text answer, shown as a toast. The list on screen stays, so, as after a 302, the load
	 * leaves the history and the base is the list's again.
	 */
	public void setStatus(final String sStatus) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Called only for its effect on the history; the returned entry is not used.
				_cHistory.getBackHistory();
				// Base and characters go back to those of the list still on screen, so the next
				// typed characters build on it.
				String[] as = splitUrl(m_sListUrl);
				sIncrementalBaseUrl = as[0];
				m_sChars = as[1];
				Toast.makeText(MofiHandler.this, sStatus, Toast.LENGTH_LONG).show();
			}
		});
	}

	public synchronized void CancelRefresh() {
		// With no timer, only the field is cleared; loadUrl calls this before every request.
		if (mRefreshTimer != null)
			mRefreshTimer.cancel();
		mRefreshTimer = null;
	}

	public synchronized void StartRefreshTimerL(int ms) {
		// Fires once, after ms milliseconds, on the timer's own thread; RefreshR then moves the
		// reload to the UI thread.
		mRefreshTimer = new Timer();
		mRefreshTimer.schedule(new TimerTask() {
			public void run() {
				RefreshR();
			}
		}, ms);
	}

	/**
	 * GPS updates every iSeconds (-1: as they come) after moving dMiles; each one reloads the list.
	 */
	public void StartRefreshGPSL(double dMiles, int iSeconds) {
		// The distance is converted from miles to metres: 0.5 miles gives 804.672 m.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, iSeconds == -1 ? 0 : iSeconds * 1000L,
				(float) (dMiles * 1609.344), mLocationListener, Looper.getMainLooper());
	}

	public void NotifyClientDoNoteUseGPS() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	/**
	 * Loads the list on screen again as it is.
	 */
	public void RefreshR() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadUrl(m_sListUrl, false);
			}
		});
	}

	/**
	 * Loads the list on screen again from its start, its characters cleared.
	 */
	public void RefreshS() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadUrl(splitUrl(m_sListUrl)[0], false);
			}
		});
	}

	public void incrementalSearch(final int ixClick, final DynMenuList[] dml, final String sContent, final String sRowHints,
			final CTitleHistory lastTitle, final String sDecorItem, final String sDecorScreen, final String sDecorTitle,
			final String sMisc, final String sSeparator, final String sToolbar) {
		runOnUiThread(new Runnable() {
			public void run() {
				// mDml must be set before setToolbar, which reads it to choose and label its
				// buttons.
				mDml = dml;
				mIxClick = ixClick;
				// The URL of the list now on screen, rebuilt from the base and characters of the
				// load that produced it. Refreshes, setStatus and the back path start from it.
				m_sListUrl = joinUrl(sIncrementalBaseUrl, m_sChars);
				_cMenuAdapter.SetListDataEx(sContent, sRowHints, lastTitle, sDecorItem, sDecorScreen, sMisc, sSeparator);
				DecorNode dn = DecorNode.FromAttributes(sDecorTitle, DecorNode.DECORNODE_TYPE_NAVBAR);
				// A title decor without a background colour restores the layout's colour, so one
				// list's colour does not carry over to the next.
				_hfieldmanager.setBackgroundColor((dn != null && dn.hasBGColor()) ? dn.getBGColor() : m_rgbTitle);
				_tbm.setToolbar(sToolbar);
			}
		});
	}

	public boolean hasClick() {
		return mIxClick != -1;
	}

	public int getClick() {
		return mIxClick;
	}

	/**
	 * Context '*' fits every row, a digit n the rows whose arColumns[n] is not empty.
	 */
	private static boolean fits(DynMenuList dml, String[] arColumns) {
		char c = dml.getContext();
		// Any character other than '*' or a digit gives an n outside 0..9, so it fits no row.
		// Context '3' against three columns does not fit either.
		int n = c - '0';
		return c == '*' || (n >= 0 && n <= 9 && n < arColumns.length && arColumns[n] != null && arColumns[n].length() > 0);
	}

	public boolean clickValid(String[] arColumns) {
		// The Click entry counts only if one exists and its context fits the row.
		return mIxClick != -1 && fits(mDml[mIxClick], arColumns);
	}

	public void FillMenuSections(Vector<MenuSection> msl, String[] arColumns, boolean bSkipClick, boolean bCheckContext) {
		for (int i = 0; i < mDml.length; i++) {
			// Example: three entries with Click at index 1 and bSkipClick set give entries 0 and
			// 2, each also filtered by its context when bCheckContext is set.
			if ((!bSkipClick || i != mIxClick) && (!bCheckContext || fits(mDml[i], arColumns)))
				msl.addElement(new MenuSection(i, mDml[i].getText()));
		}
	}

	public Vector<MenuSection> fillContextMenu2(String[] arColumns, boolean bCheckContext) {
		Vector<MenuSection> msl = new Vector<MenuSection>();
		// Always leaves out the Click entry.
		FillMenuSections(msl, arColumns, true, bCheckContext);
		return msl;
	}

	/**
	 * The action with each $n made arColumns[n], URL-encoded when bEncode.
	 */
	private static String expand(String sAction, String[] arColumns, boolean bEncode) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sAction.length(); i++) {
			char c = sAction.charAt(i);
			// Only one digit is read, so "$12" becomes column 1 followed by "2". A '$' without a
			// digit after it is copied as it is, and a missing or null column gives "".
			if (c == '$' && i + 1 < sAction.length() && Character.isDigit(sAction.charAt(i + 1))) {
				int n = sAction.charAt(++i) - '0';
				String s = (n < arColumns.length && arColumns[n] != null) ? arColumns[n] : "";
				sb.append(bEncode ? BBUtils.UrlEncode(BBUtils.Utf8Encode(s)) : s);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Runs entry ix for a row (DYNMENU_CMENU: only when its context fits) or for the list
	 * (DYNMENU_TEXTBOX, arColumns the base and the typed characters).
	 */
	public boolean dynSelectBase(int ix, String[] arColumns, int iType) {
		// The index is checked before mDml is read. A text-box action skips the context test.
		if (ix < 0 || ix >= mDml.length || (iType == CMenuAdapter.DYNMENU_CMENU && !fits(mDml[ix], arColumns)))
			return false;
		char cType = mDml[ix].getProcessingType();
		// Only link and browser actions get encoded columns; a dial or map action uses the columns
		// as written.
		String sAction = expand(mDml[ix].getAction(), arColumns, cType == 'u' || cType == 'b');
		if (cType == 'u') {
			loadLink(sAction);
		} else if (cType == 'b') {
			// The browser opens when mHandler handles this message on the main looper, not within
			// this call.
			Message msg = mHandler.obtainMessage(14);
			msg.getData().putBoolean("External", true);
			msg.getData().putString("Url", sAction);
			mHandler.sendMessage(msg);
		} else if (cType == 'c') {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sAction)));
			// The call is logged with the B-PIN after the dialler is started.
			CCallLog.LogCall(this, m_sBPIN, sAction);
		} else if (cType == 'm') {
			return showMap(sAction);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * BrowseMap with the rows that have a LatLon, and the search centre; false when none has.
	 */
	private boolean showMap(String sLatLon) {
		Vector<String[]> v = new Vector<String[]>();
		// A row counts only when its LatLon column splits on ',' into exactly two parts.
		for (int i = 0; _cMenuAdapter.m_arColumns != null && i < _cMenuAdapter.m_arColumns.length; i++) {
			String[] cols = _cMenuAdapter.m_arColumns[i];
			if (cols.length > CMenuAdapter.IX_LATLON && BPSocket.split(cols[CMenuAdapter.IX_LATLON], ',').length == 2)
				v.addElement(cols);
		}
		if (v.size() == 0)
			return false;
		int[] aiLats = new int[v.size()];
		int[] aiLons = new int[v.size()];
		String[] asLabels = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			String[] asLatLon = BPSocket.split(v.elementAt(i)[CMenuAdapter.IX_LATLON], ',');
			// Degrees are scaled by a million and truncated to int: "45.5,-122.25" gives 45500000
			// and -122250000. onActivityResult divides the map's answer back the same way.
			aiLats[i] = (int) (BPSocket.parseDouble(asLatLon[0].trim()) * 1000000.0);
			aiLons[i] = (int) (BPSocket.parseDouble(asLatLon[1].trim()) * 1000000.0);
			asLabels[i] = v.elementAt(i)[CMenuAdapter.IX_KEYPHRASE];
		}
		Intent intent = new Intent(this, BrowseMap.class);
		intent.putExtra("Latitudes", aiLats);
		intent.putExtra("Longitudes", aiLons);
		intent.putExtra("Labels", asLabels);
		// The search centre goes along only when it too splits into two parts; a null centre is
		// treated as empty.
		String[] asCenter = BPSocket.split(_searchCenter == null ? "" : _searchCenter, ',');
		if (asCenter.length == 2) {
			intent.putExtra("LatSearchCenter", BPSocket.parseDouble(asCenter[0].trim()));
			intent.putExtra("LonSearchCenter", BPSocket.parseDouble(asCenter[1].trim()));
			intent.putExtra("LabelSearchCenter", _searchCenterLabel);
		}
		// sLatLon, the expanded action, is used only for this log entry.
		CCallLog.LogViewOnMap(this, m_sBPIN, sLatLon);
		startActivityForResult(intent, REQ_MAP);
		return true;
	}

	/**
	 * "Search here" on the map: its centre becomes the position and the list is loaded there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_MAP && resultCode == RESULT_OK && data != null) {
			// A missing extra reads as 0, which gives 0.0 degrees.
			double dLat = data.getIntExtra("SearchLat", 0) / 1000000.0;
			double dLon = data.getIntExtra("SearchLon", 0) / 1000000.0;
			// Stored in the "lat;lon" form the GPS listener uses, while the log gets "lat,lon".
			m_sLatLon = dLat + ";" + dLon;
			CCallLog.LogMapRange(this, sIncrementalBaseUrl, dLat + "," + dLon, m_sChars);
			RefreshR();
		}
	}

	public void selectItem(String sKeyPhrase, String[] arColumns) {
		// The row's link goes through loadLink, so a link off this server opens in the browser.
		loadLink(arColumns[CMenuAdapter.IX_URL]);
	}

	/**
	 * E-mails the row's first line and its absolute link.
	 */
	public void forwardItem(String sKeyPhrase, String[] arColumns) {
		String sLink = arColumns[CMenuAdapter.IX_URL];
		if (sLink.startsWith("/"))
			sLink = m_sServerUrl + sLink;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_link_subject));
		// Only the text before the first '|' of the key phrase is sent: "Cafe|Main St" gives
		// "Cafe".
		send.putExtra(Intent.EXTRA_TEXT, BPSocket.split(sKeyPhrase, '|')[0] + "\n" + sLink);
		startActivity(Intent.createChooser(send, getString(R.string.send_email_title)));
	}

	public String getImageUrl(int n, String[] arColumns) {
		// Image n sits n columns after IX_TEL; an index past the row's end gives "".
		return (CMenuAdapter.IX_TEL + n < arColumns.length) ? arColumns[CMenuAdapter.IX_TEL + n] : "";
	}

	/**
	 * Opens the options menu with the actions of the row CMenuAdapter has selected.
	 */
	public void openOptionsMenuManually() {
		// Kept in mRowSections so that onPrepareOptionsMenu uses these sections instead of the
		// list selection; invalidateOptionsMenu makes it run again.
		mRowSections = _cMenuAdapter.makeContextMenu2(-1);
		invalidateOptionsMenu();
		openOptionsMenu();
	}

	/**
	 * The actions of the row whose chevron opened the menu, else of the selected row (item id:
	 * the entry's index), then Forward.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int ix = getSelectedItemPosition();
		// With neither chevron sections nor a selected row, msl is null and only Forward is shown.
		Vector<MenuSection> msl = (mRowSections != null || ix < 0) ? mRowSections : _cMenuAdapter.makeContextMenu2(ix);
		menu.clear();
		for (int i = 0; msl != null && i < msl.size(); i++)
			menu.add(Menu.NONE, msl.elementAt(i).getIndex(), Menu.NONE, msl.elementAt(i).getText());
		// Forward's item id is its string resource id, which onOptionsItemSelected tells apart
		// from entry indexes.
		menu.add(Menu.NONE, R.string.CMD_FORWARD, Menu.NONE, R.string.CMD_FORWARD).setIcon(R.drawable.menu_forward);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Cleared so the next menu follows the selected row again.
		mRowSections = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.CMD_FORWARD)
			_cMenuAdapter.ForwardItem();
		else
			_cMenuAdapter.dynSelect(item.getItemId());
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		_cMenuAdapter.SelectItem(position);
	}
}
