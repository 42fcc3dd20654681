package com.belrabex.boopsie.recas.view;

import android.app.ListActivity;
import android.os.Handler;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;

/**
 * The list screen.
 */
public class MofiHandler extends ListActivity {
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

	private static UnsupportedOperationException todo() {
		return new UnsupportedOperationException("issue 4");
	}

	public String getHttpServerUrl() { throw todo(); }
	public String getSocketServerUrl() { throw todo(); }
	public boolean UseHttp() { throw todo(); }
	public String getProperty(String sKey) { throw todo(); }
	public void AppendBPIN(StringBuffer sb) { throw todo(); }
	public void AppendBPIN(HttpGet http) { throw todo(); }
	public void AppendHostHeader(StringBuffer sb) { throw todo(); }
	public void AppendHostHeader(HttpGet http) { throw todo(); }
	public void addDiff(long ms) { throw todo(); }
	public void setMultiByteRead(boolean b) { throw todo(); }
	public void StartClientProgress() { throw todo(); }
	public void StopClientProgress() { throw todo(); }
	public void NetworkUnavailable() { throw todo(); }
	public void socketException(IOException ioe) { throw todo(); }
	public void ShowErrorMessage(String sMessage) { throw todo(); }
	public void setStatus(String sStatus) { throw todo(); }
	public void CancelRefresh() { throw todo(); }
	public void StartRefreshTimerL(int ms) { throw todo(); }
	public void StartRefreshGPSL(double dMiles, int iSeconds) { throw todo(); }
	public void NotifyClientDoNoteUseGPS() { throw todo(); }
	public void RefreshR() { throw todo(); }
	public void RefreshS() { throw todo(); }
	public void incrementalSearch(int ixClick, DynMenuList[] dml, String sContent, String sRowHints, CTitleHistory lastTitle,
			String sDecorItem, String sDecorScreen, String sDecorTitle, String sMisc, String sSeparator, String sToolbar) { throw todo(); }
	public boolean hasClick() { throw todo(); }
	public int getClick() { throw todo(); }
	public boolean clickValid(String[] arColumns) { throw todo(); }
	public void FillMenuSections(Vector<MenuSection> msl, String[] arColumns, boolean bSkipClick, boolean bCheckContext) { throw todo(); }
	public Vector<MenuSection> fillContextMenu2(String[] arColumns, boolean bCheckContext) { throw todo(); }
	public boolean dynSelectBase(int ix, String[] arColumns, int iType) { throw todo(); }
	public void selectItem(String sKeyPhrase, String[] arColumns) { throw todo(); }
	public void forwardItem(String sKeyPhrase, String[] arColumns) { throw todo(); }
	public String getImageUrl(int n, String[] arColumns) { throw todo(); }
	public void openOptionsMenuManually() { throw todo(); }
}
