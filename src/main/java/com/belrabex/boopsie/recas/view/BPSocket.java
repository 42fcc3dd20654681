/*
 * Runs a worker thread that sends queued GET requests to a server and turns the replies into calls
 * on the MofiHandler. Depending on midlet.UseHttp(), each request goes either over a raw socket,
 * with HTTP/1.1 headers built by hand, or through Apache DefaultHttpClient. Callers add tasks with
 * addHttpTask. run() loops connect(), which queues a login, then peeks the head task under the
 * taskQueue lock and passes it to ProcessTask, which sends the request and then removes the task.
 * A 302 reply goes to process302, which posts the Location to the handler; other handled replies
 * go to processAllHttpData, which reads custom B-* headers into midlet fields. Timer threads call
 * CancelStreams to close the connection, so the connection fields are shared between the worker
 * thread and the timers.
 */
package com.belrabex.boopsie.recas.view;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Extends Thread, so the caller starts it; all request work runs on this one thread, apart from
 * the timer callbacks.
 */
public class BPSocket extends Thread {
	/**
	 * Sent as the GUID header on every request, on both transports.
	 */
	private String GUID = "";
	/**
	 * Timeouts are in milliseconds. The 30 s value arms both the per-request socket timer and the
	 * idle-disconnect timer.
	 */
	private final static int CI_SOCKET_TIMEOUT = 30000;
	private final static int CI_HTTP_TIMEOUT = 50000;
	protected MofiHandler midlet; 
	protected OutputStream os;
	protected InputStream is;
	/**
	 * FIFO queue of pending tasks. It is also the monitor for wait/notifyAll between addHttpTask
	 * and connect. The head task stays in the queue while it is processed and is removed
	 * afterwards.
	 */
	private Vector<BPTask> taskQueue = new Vector<BPTask>();
	/**
	 * Cleared by cleanup and stopThread; every request and task loop re-checks it.
	 */
	protected boolean bRunning = true;
	/**
	 * Only cleanup sets this; it ends connect's outer loop.
	 */
	private boolean mCancel = false;
	protected Socket client = null;
	/**
	 * Armed after each socket attempt and cancelled when the next request starts. A socket left
	 * idle for CI_SOCKET_TIMEOUT is therefore closed.
	 */
	private Timer _discoTimer = null;
	/**
	 * Reused for every socket reply; getResponse resets it before reading.
	 */
	private BPResponse _bpResp;
	/**
	 * Remembers the host of the last socket request. A change of host closes the old connection so
	 * a new socket opens to the new host.
	 */
	private String mLastSocketUrl = null;
	private DefaultHttpClient mHttpClient = null;
	private HttpGet mHttpMethod = null;
	private InputStream mInputStream = null;
	private String mLastHttpUrl = null;
	/**
	 * Set from outside by setCancelStreams and consumed on the worker thread before the next
	 * type-2 HTTP task runs.
	 */
	private boolean _bCancelStreams;
	
	/**
	 * Fixed request fragments and header names used when building requests and reading response
	 * headers.
	 */
	private static String C_EMPTY_STRING = "";
	private static String C_HTTP_11 = " HTTP/1.1\r\n";
	private static String C_GET_SPACE = "GET ";
	private static String C_CRLF = "\r\n";
	private static String C_GUID = "GUID";
	private static String C_GUID_COLON = "GUID: ";
	private static String C_UA_DASH_OS = "UA-OS";
	private static String C_UAOS_COLON = "UA-OS: ";
	private static String C_UA_DASH_PIXELS = "UA-pixels";
	private static String C_UAPIXELS_COLON = "UA-pixels: ";
	private static String C_GEO_DOT_POSITION = "geo.position";
	private static String C_GEO_DOT_POSITION_COLON = "geo.position: ";
	private static String C_CONTENT_LENGTH_0 = "Content-Length: 0\r\n";
	private static String C_CONTENT_DASH_TYPE = "Content-Type";
	private static String C_LIST = "List";
	private static String C_ON = "On";
	
	
	private static String C_B_LIST_MODE = "B-List-Mode";
	private static String C_B_MOFIID = "B-MOFIID";
	private static String C_B_SEARCH_CENTER = "B-Search-Center";
	private static String C_B_ACTION = "B-Action";
	private static String C_B_DECOR_ITEM = "B-Decor-Item";
	private static String C_B_DECOR_SCREEN = "B-Decor-Screen";
	private static String C_B_DECOR_TITLE = "B-Decor-Title";
	private static String C_SKIP_EMPTY_LINKS = "skip-empty-links";
	private static String C_SKIP_HISTORY = "skip-history";
	private static String C_RATE_EQUAL = "rate=";
	private static String C_REFRESH_EQUAL = "refresh=";
	private static String C_MI = "mi";
	private static String C_KM = "km";
	private static String C_SEC = "sec";
	private static String C_B_COOKIE = "B-Cookie";
	private static String C_ROW_HINTS = "B-Row-Hints";
	private static String C_B_FONT = "B-Font";
	private static String C_FIXED = "fixed";
	private static String C_B_TITLE = "B-Title";
	private static String C_FIND = "find";
	private static String C_B_MISCELLANEOUS = "B-Miscellaneous";
	private static String C_B_DECOR_SEPARATOR = "B-Decor-Separator";
	private static String C_TOOLBAR = "B-Toolbar";
	private static String C_SLASH_MLOGIN = "/mlogin";
	/**
	 * Lower case because it is compared against lower-cased header keys.
	 */
	private static String C_B_MENU_ENTRY = "b-menu-entry-";
	private static String C_CLICK = "Click";
	private static String C_LOCATION = "Location";
	
	/**
	 * Only stores its arguments; nothing runs until start() is called.
	 */
	public BPSocket(final MofiHandler mid, final String sGuid) {
		GUID = sGuid;
		midlet = mid;
		_bpResp = new BPResponse();
	}
	
	private String getUserGuid() {
		return (GUID);
	}
	
	/**
	 * Appends a type-2 "/mlogin" request with empty content to the tail of the queue. connect
	 * calls this at the start of every outer pass, so a login follows any tasks that were already
	 * queued.
	 */
	public void logIn(String sGuid) {
		addHttpTask(2, C_SLASH_MLOGIN, C_EMPTY_STRING);
	}
	/**
	 * Empty content is ignored entirely, so no title, history or menu state changes for an empty
	 * body.
	 */
	public void processHttpData(HttpResponse resp, String sContent) {
		if (sContent.length() > 0) {
			final HttpHeader mHttp = new HttpHeader(resp);
			processAllHttpData(mHttp, sContent);
		}
	}
	public void processHttpSocketData(String sHeader, String sContent) {
		if (sContent.length() > 0) {
			final HttpHeader mHttp = new HttpHeader(sHeader);
			processAllHttpData(mHttp, sContent);
		}
	}
	public void process302Http(HttpResponse resp, String sContent) {
		final HttpHeader mHttp = new HttpHeader(resp);
		process302(mHttp);
	}
	public void process302Socket(String sHeader, String sContent) {
		final HttpHeader mHttp = new HttpHeader(sHeader);
		process302(mHttp);
	}
	/**
	 * Steps history back first, then, if a Location header is present, posts message 14 with
	 * External=true and the URL for the handler to open.
	 */
	public void process302(final HttpHeader mHttp)
	{
		midlet._cHistory.getBackHistory();
		String sVal = mHttp.getHeaderField(C_LOCATION);
		if (sVal != null && sVal.length() > 0) {
			final Message msg = midlet.mHandler.obtainMessage(14);
			final Bundle bd = new Bundle();
			bd.putBoolean("External", true);
			bd.putString("Url", sVal);
			msg.setData(bd);
			midlet.mHandler.sendMessage(msg);
		}
	}
    /**
     * Returns Integer.MAX_VALUE as a sentinel when the text is not an int: "12a" gives 2147483647,
     * and so does null, because Integer.parseInt(null) throws NumberFormatException. Callers must
     * test for the sentinel.
     */
    public static int parseInt(final String s) {
    	int iVal = Integer.MAX_VALUE;
    	try {
    		iVal = Integer.parseInt(s);
    	} catch (final NumberFormatException nex) {
    		
    	}
    	return (iVal);
    }
    /**
     * Returns Double.MAX_VALUE as a sentinel when the text is not a number, e.g. "abc".
     */
    public static double parseDouble(final String s) {
    	double dVal = Double.MAX_VALUE;
    	try {
    		dVal = Double.parseDouble(s);
    	} catch (final NumberFormatException nex) {
    		
    	}
    	return (dVal);
    }
	
    /**
     * Picks one of two modes from the List header. A value starting with "On" means a list page:
     * midlet state is rebuilt from the B-* headers and the content goes to incrementalSearch.
     * Anything else is treated as status text plus refresh actions. Any exception is caught and
     * reported through ShowErrorMessage.
     */
    public void processAllHttpData(final HttpHeader mHttp, String sContent) {
    	try {
    		if (sContent != null && sContent.length() > 0) {
    			boolean bCommand = false;
    			String sVal = mHttp.getHeaderField(C_LIST);
    			if (sVal != null && sVal.length() > 0) {
    				if (sVal.startsWith(C_ON))
    					bCommand = true;
    			}
    			// Each field is reset before its header is read, so a value from the previous page
    			// does not survive when the new page omits that header.
    			if (bCommand) {
    				midlet._ListMode = 0;
    				sVal = mHttp.getHeaderField(C_B_LIST_MODE);
    				if (sVal != null && sVal.length() > 0) {
    					// "refreshs" must be tested before "refresh", because "refreshs" also
    					// starts with "refresh" and would otherwise map to mode 1.
    					if (sVal.startsWith("refreshs"))
    						midlet._ListMode = 2;
    					else if (sVal.startsWith("refresh"))
    						midlet._ListMode = 1;
    				}
    				midlet._BSID = "";
   					sVal = mHttp.getHeaderField(C_B_MOFIID);
    				if (sVal != null && sVal.length() > 0) {
    					midlet._BSID = sVal;
    				}
	    			midlet._searchCenter = "";
	    			midlet._searchCenterLabel = "";
	    			sVal = mHttp.getHeaderField(C_B_SEARCH_CENTER);
    				if (sVal != null && sVal.length() > 0) {
						// Takes the first ';' part as the center and the second as the label:
						// "40.7,-74.0; Home" gives center "40.7,-74.0" and label "Home". Any
						// further parts are ignored.
						final String[] sSplits = split(sVal, ';');
						for (int i=0; i < sSplits.length; i++) {
						if (i == 0)
							midlet._searchCenter = sSplits[i].trim();
						else if (i == 1)
							midlet._searchCenterLabel = sSplits[i].trim();
						}
		    		}
	
    				// Assigned even when the header is missing, so null clears the cookie, and
    				// later requests then omit the B-Cookie header.
    				sVal = mHttp.getHeaderField(C_B_COOKIE);
    				midlet._cookie = sVal;
// reset font and links
	    			midlet._bSkipEmptyLinks = false;
	    			midlet._bFixedFont = false;
	
// Turn off anything over the top before turning new stuff back on
	    			midlet.CancelRefresh();
	    		
	    			// Filled in while B-Action is parsed and applied after the titles (see the
	    			// bUseGPS branch below). -1 is the GPS update rate when no rate= token
	    			// appears.
	    			boolean bUseGPS = false;
	    			double dval = 0;
	    			int igpsUpdate = -1;
	
	    			midlet._cHistory._skip_history = false;
	    			
    				sVal = mHttp.getHeaderField(C_B_ACTION);
    				if (sVal != null && sVal.length() > 0) {
						final String[] sSplits = split(sVal, ';');
						for (int i=0; i < sSplits.length; i++) {
							sVal = sSplits[i].trim();
							if (sVal.startsWith(C_SKIP_EMPTY_LINKS)) {
			    				midlet._bSkipEmptyLinks = true;
							} else if (sVal.startsWith(C_RATE_EQUAL)) {
								// "rate=" is 5 characters, so "rate=30sec" gives substring(5, 7) =
								// "30". Text that does not parse leaves -1.
								final int ix = sVal.indexOf(C_SEC);
								if (ix != -1)
									try {
							        	igpsUpdate = Integer.parseInt(sVal.substring(5, ix));
									} catch (NumberFormatException nex) {
									}
							} else if (sVal.startsWith(C_SKIP_HISTORY)) {
								midlet._cHistory._skip_history = true;
							} else if (sVal.startsWith(C_REFRESH_EQUAL)) {
			                    // refresh= has three forms, tried in this order: seconds start the
			                    // refresh timer, while miles or kilometres switch on GPS refresh
			                    // with a distance in miles.
			                    boolean bOK = false;
			                    final int ix = sVal.indexOf(C_SEC);
			                    if (ix != -1) {
			                   		try {
			                   			// 8 is the length of "refresh=". Seconds become
			                   			// milliseconds: "refresh=2.5sec" starts a 2500 ms timer.
			                   			dval = Double.parseDouble(sVal.substring(8, ix));
			                    		bOK = true;
			                    	} catch (NumberFormatException nex) {
			                    	}
			                    	if (bOK)
				                       	midlet.StartRefreshTimerL((int)(1000.0 * dval));
				                   	} else {
				                    	// Only reached when "sec" is absent. "mi" is looked for
				                    	// before "km", and the number is kept as miles.
				                    	final int ixMI = sVal.indexOf(C_MI);
				                    	if (ixMI != -1) {
				                    		try {
							                   	dval = Double.parseDouble(sVal.substring(8, ixMI));
				                        		bOK = true;
				                        	} catch (NumberFormatException nex) {
				                        	}
				                        	if (bOK)
				        	                    bUseGPS = true;
				                    	} else {
				                    		final int ixKM = sVal.indexOf(C_KM);
				                    		if (ixKM != -1) {
				                    			try {
				                    				dval = Double.parseDouble(sVal.substring(8, ixKM));
				                    				bOK = true;
				                    			} catch (NumberFormatException nex) {
				                    			}
				                        		if (bOK) {
				        	                    	bUseGPS = true;
				                    				// Converts km to miles: "refresh=5km" gives 5 ×
				                    				// 0.621371192 ≈ 3.107.
				                    				dval = dval * .621371192;
				                    			}	                            
				                    		}
				                    	}
			                    	}
							}
						}
	    			}
    				// Only the first ';' part is checked: "fixed; 12" turns on the fixed font.
    				sVal = mHttp.getHeaderField(C_B_FONT);
    				if (sVal != null && sVal.length() > 0) {
    					final String[] sSplits = split(sVal, ';');
    					for (int i=0; i < sSplits.length; i++) {
    						sVal = sSplits[i].trim();
    						if (i == 0) {
    							if (sVal.startsWith(C_FIXED))
    								midlet._bFixedFont = true;
    						}
    					}
    				}
    				
  					// B-Title parts are handled by count. One part gives a plain title. Two parts
  					// pass the second, untrimmed. Three parts are added with the find flag only
  					// when the third starts with "find" in any case. Other counts add nothing
  					// here.
  					boolean bHistoryAdded = false;
  					sVal = mHttp.getHeaderField(C_B_TITLE);
    				if (sVal != null && sVal.length() > 0 && midlet._cHistory != null) {
    					final String[] sSplits;
    					sSplits = split(sVal, ';');
    					if (sSplits.length == 1) {
    						sVal = sSplits[0].trim();
    						midlet._cHistory.addTitleHistory(sVal, null, false);
    						bHistoryAdded = true;
    					} else if (sSplits.length == 2) {
    						midlet._cHistory.addTitleHistory(sSplits[0].trim(), sSplits[1], false);
    						bHistoryAdded = true;
    					} else if (sSplits.length == 3) {
    						sVal = sSplits[2].trim().toLowerCase();
    						if (sVal.startsWith(C_FIND)) {
    							midlet._cHistory.addTitleHistory(sSplits[0].trim(), sSplits[1], true);
    							bHistoryAdded = true;
    						}
    					}
    				}
    				
    				CTitleHistory lastTitle = null;
    				if (midlet._cHistory != null) {
    					// When no title was added above, an empty entry is pushed, so each list
    					// page adds one history entry whenever _cHistory exists.
    					if (!bHistoryAdded)
    						midlet._cHistory.addTitleHistory(null, null, false);
    					lastTitle = midlet._cHistory.getLastTitle();
    				}
    				// GPS refresh starts only when refresh= gave miles or km; any other case tells
    				// the client GPS is not in use.
    				if (bUseGPS) {
                		midlet.StartRefreshGPSL(dval, igpsUpdate);
    				} else {
            			midlet.NotifyClientDoNoteUseGPS();
    				}

    				// First pass over the header keys, ending at the first null key. It counts
    				// b-menu-entry-* keys (any case) to size the array; bDone never changes, so
    				// the break ends the loop.
    				String sKey;
    				boolean bDone = false;
    				int ixCount = 0;
    				for (int i=0;!bDone;i++) {
    					sKey = mHttp.getHeaderFieldKey(i);
    					if (sKey == null)
    						break;
    					if (sKey.toLowerCase().startsWith(C_B_MENU_ENTRY))
    						ixCount++;
    				}
    				final String []arBMenu = new String[ixCount];
					if (ixCount != 0) {
    					bDone = false;
    					ixCount = 0;
    					for (int i=0;!bDone;i++) {
    						sKey = mHttp.getHeaderFieldKey(i);
    						if (sKey == null)
    							break;
    						if (sKey.toLowerCase().startsWith(C_B_MENU_ENTRY)) {
    							// Each entry is stored as "key:value" and the array is sorted with
    							// MyStringCompare on the whole string, so the key takes part in
    							// the order.
    							arBMenu[ixCount] = sKey + ":" + mHttp.getHeaderField(i);
    							ixCount++;
    						}
    					}
    					Arrays.sort(arBMenu, new MyStringCompare());
					}
    				// After the second pass, ixCount equals the number of entries filled, so the
    				// arrays match in length.
    				final DynMenuList[] dml = new DynMenuList[ixCount];
					int ixClick = -1;
					if (ixCount > 0) {
						for (int i=0;i<ixCount;i++) {
							final int ixc = arBMenu[i].indexOf(':');
							dml[i] = new DynMenuList(BBUtils.Utf8Decode(arBMenu[i].substring(ixc+1)));
							if (dml[i].getButton().equals(C_CLICK)) {
								ixClick = i;
							}
						}
					}
					final String rowHintsText = mHttp.getHeaderField(C_ROW_HINTS);
					midlet.incrementalSearch(ixClick,dml,sContent,rowHintsText, lastTitle, 
							mHttp.getHeaderField(C_B_DECOR_ITEM),
							mHttp.getHeaderField(C_B_DECOR_SCREEN),
							mHttp.getHeaderField(C_B_DECOR_TITLE),
			                                mHttp.getHeaderField(C_B_MISCELLANEOUS),
			                                mHttp.getHeaderField(C_B_DECOR_SEPARATOR),
			                                mHttp.getHeaderField(C_TOOLBAR));

	   			 	// A Location header on a list page also opens the URL externally, after the
	   			 	// list has been handed off.
	   			 	sVal = mHttp.getHeaderField(C_LOCATION);
	   			 	if (sVal != null && sVal.length() > 0) {
	   			 		final Message msg = midlet.mHandler.obtainMessage(14);
	   			 		final Bundle bd = new Bundle();
	   			 		bd.putBoolean("External", true);
	   			 		bd.putString("Url", sVal);
	   			 		msg.setData(bd);
	   			 		midlet.mHandler.sendMessage(msg);
	   			 	}
	   			 	
    			} else {
            		// Non-list reply: the content is shown as status text.
            		boolean bPlainText = true;
    	   			sVal = mHttp.getHeaderField(C_CONTENT_DASH_TYPE);
    	   			if (sVal != null && sVal.length() > 0) {
    	   				if (sVal.startsWith("application/x-mofi")) {
    	   					bPlainText = true;
    	   				}
    	   			}
    	   			if (bPlainText)
    	   				midlet.setStatus(sContent);

    				sVal = mHttp.getHeaderField(C_B_ACTION);
    				if (sVal != null && sVal.length() > 0) {
        				final String[] sSplits = split(sVal, ';');
    					for (int i=0; i < sSplits.length; i++) {
    						sVal = sSplits[i].trim();
    						// Same prefix order as for B-List-Mode: "refreshs" is tested first, so
    						// it does not fall into the "refresh" branch.
    						if (sVal.startsWith("refreshs")) {
	        					midlet.RefreshS();
	        				} else if (sVal.startsWith("refresh")) {
	        					midlet.RefreshR();
	        				}
	    				}
    				}
    			}
    		}
    	} catch (Exception ioe) {
    		midlet.ShowErrorMessage("Exception: " + ioe.toString());
    	}
    }
    /**
     * Sets only the flag. The actual close happens on the worker thread before the next type-2
     * task (see ProcessTask).
     */
    public void setCancelStreams() {
        _bCancelStreams = true;
    }
    /**
     * Called from both the worker thread and the timer threads. It closes only the transport that
     * UseHttp() currently selects, each close in its own try so one failure does not skip the
     * rest. Nulling client makes socketRequest open a new socket.
     */
    public void CancelStreams() 
    {
    	_bCancelStreams = false;
	    if (midlet.UseHttp()) {
		    try {
		    	if (mInputStream != null) {
		    		mInputStream.close();
		    		mInputStream = null;
		    	}
	        } catch (IOException e) {}
		    try {
		    	if (mHttpMethod != null) {
		    		// Aborting makes a blocked execute or body read in httpRequest fail;
		    		// httpRequest's catch blocks then handle it.
		    		mHttpMethod.abort();
		    		mHttpMethod = null;
		    	}
		    	mHttpClient = null;
	        } catch (Exception e) {}
    	} else {
		    try {
		        if (is != null) {
		            is.close();
		            is = null;
		        }
	        } catch (IOException e) {}
		    try {
		        if (os != null) {
		            os.close();
		            os = null;
		        }
	    	} catch (IOException e) {}
		    try {
		        if (client != null) {
		            client.close();
		            client = null;
		        }
	        } catch (IOException e) {}
    	}
    }
    /**
     * Reads from is into _bpResp until one full reply has arrived. It returns 1 when header and
     * body are complete, -1 on end of stream, and 0 on any exception, such as a socket closed by
     * ConnectionTimer.
     */
    public int getResponse() {
    	int iRet = 0;
    	try {
			boolean bStop = false;
			_bpResp.Reset();

			while (!bStop) {
				// iAvailable is used only to grow the buffer. The read below always asks for the
				// whole buffer and blocks until at least one byte arrives.
				int iAvailable = is.available();
				if (iAvailable == 0) {
					iAvailable = 1;
				} else {
					midlet.setMultiByteRead(true);
				}
				
				if (iAvailable > mbtRead.length) {
					mbtRead = new byte[iAvailable];
				}
				
				final int iRead = is.read(mbtRead, 0, mbtRead.length);
				
				if (iRead == -1) {
					return (-1);
				}
				
				for (int i=0; !bStop && i < iRead; i++) {
					final int c = mbtRead[i];
					// iCharCount counts non-CR characters on the current header line. A '\n' with
					// a count of 0 is the blank line ("\r\n") that ends the header.
					if (_bpResp.bCheckingForHeader) {
						_bpResp.AddToHeader((byte)c);
						if (c != '\r' ) {
							if (c == '\n') {
								if (_bpResp.iCharCount == 0) {
									_bpResp.FinalizeHeader();
									_bpResp.iContentLength = _bpResp.GetContentLength();
									_bpResp.bCheckingForHeader = false;
									// A Content-Length of 0 finishes the reply right at the blank
									// line.
									if (_bpResp.iContentLength == 0) {
										_bpResp.FinalizeContent();
										bStop = true;
										iRet = 1;
									}
								}
								// Reset at every line end, including the blank line, so body bytes
								// are counted from zero.
								_bpResp.iCharCount = 0;
							} else {
								_bpResp.iCharCount++;
							}
						}
					} else {
						_bpResp.AddToContent((byte)c);
						_bpResp.iCharCount++;
						
						// With Content-Length: 5, the fifth body byte completes the reply and
						// stops the loop.
						if (_bpResp.iCharCount == _bpResp.iContentLength) {
							_bpResp.FinalizeContent();
							bStop = true;
							iRet = 1;
						}
					}
				}
			}
			
			return (iRet);
    	} catch (Exception e) {
    		iRet = 0;
    	}
		return (iRet);
    }
	/**
	 * Runs on a Timer thread. Closing the streams makes a blocked read in getResponse throw, so
	 * the attempt returns 0 and is retried.
	 */
	private class ConnectionTimer extends TimerTask {
		public void run() {
		    CancelStreams();
		}
	}
	private void cancelDiscoTimer() {
	    if (_discoTimer != null) {
	        _discoTimer.cancel();
	        _discoTimer = null;
	    }
	}
	/**
	 * Reused across reads. It starts at 4096 bytes, grows to available() when that is larger, and
	 * never shrinks.
	 */
	private byte[] mbtRead = new byte[4096];
	/**
	 * Makes up to three attempts. Each one connects to port 80 if needed, writes the request, arms
	 * a 30 s timer and parses the reply. Only 200 and 302 replies are processed. A result of 0 or
	 * -1 closes the connection and retries. An IOException retries and is reported on the third
	 * try. Any other exception stops at once. NetworkUnavailable fires when all attempts end
	 * unfinished.
	 */
	public void socketRequest(String sReq) {
	    boolean bDone = false;
	    int itries = 0;
	    int istat;
	    while ((bRunning) && !bDone && itries < 3) {
		   	cancelDiscoTimer();
	       	midlet.StartClientProgress();
	       	Timer tmr = new Timer();
		   	try {
		   		String sSocket = midlet.getSocketServerUrl();
		   		if (mLastSocketUrl != null) {
		   			if (!mLastSocketUrl.equals(sSocket))
		   				CancelStreams();
		   		}
		   		mLastSocketUrl = sSocket;
		   		// The socket is kept open across requests until CancelStreams nulls client.
		   		if (client == null) {
		   			client = new Socket(sSocket, 80);
		   			os = client.getOutputStream();
		   			is = client.getInputStream();
		   		}

		   		// The request line is "GET <sReq> HTTP/1.1". Each header ends in CRLF, and the
		   		// extra CRLF after Content-Length: 0 is the blank line that ends the header block.
		   		final StringBuffer sb = new StringBuffer(384);
		   		sb.append(C_GET_SPACE);
		   		sb.append(sReq);
		   		sb.append(C_HTTP_11);
		   		sb.append(C_GUID_COLON);
		   		sb.append(getUserGuid());
	            sb.append(C_CRLF);
	            sb.append(C_UAOS_COLON);
	       		sb.append(midlet.getProperty("UAOS"));
	            sb.append(C_CRLF);
	           	sb.append(C_UAPIXELS_COLON);
	           	sb.append(midlet.getProperty("UAPIXELS"));
	           	sb.append(C_CRLF);
	        	sb.append(C_GEO_DOT_POSITION_COLON);
	        	sb.append(midlet.getProperty("LATLON"));
	        	sb.append(C_CRLF);
	        	if (midlet._cookie != null) {
	        		sb.append(C_B_COOKIE);
	        		sb.append(": ");
			        sb.append(midlet._cookie);
			        sb.append(C_CRLF);
	        	}
	        	CCallLog.AppendCallLog(midlet, sb);
	        	midlet.AppendBPIN(sb);
	        	midlet.AppendHostHeader(sb);
	           	sb.append(C_CONTENT_LENGTH_0);
	           	sb.append(C_CRLF);
		        final String sout = sb.toString();

	        	final long tStart = new Date().getTime();
		        os.write(sout.getBytes());
		        os.flush();
		        
		        // If no full reply arrives within 30 s, the timer closes the streams, getResponse
		        // returns 0 and the attempt is retried.
		        tmr.schedule(new ConnectionTimer(), (long) CI_SOCKET_TIMEOUT);
		        istat = getResponse();
	            if (istat != -1 && istat != 0) {
		            if (istat == 1) {
		            	bDone= true;
		            	tmr.cancel();
		            	tmr = null;
		                final Date now = new Date();
		                // addDiff receives the round-trip time in ms, measured from just before
		                // the write.
		                midlet.addDiff(now.getTime() - tStart);
		                final int rc = _bpResp.getResponseCode();
		                if (rc == HttpStatus.SC_OK) {
		                	// The call log is deleted only on 200 or 302; other status codes leave
		                	// it in place.
		                	CCallLog.DeleteLogFile(midlet);
		                	processHttpSocketData(_bpResp.Header, _bpResp.Content);
		                } else if (rc == HttpStatus.SC_MOVED_TEMPORARILY)  {
		                	CCallLog.DeleteLogFile(midlet);
		                	process302Socket(_bpResp.Header, _bpResp.Content);
		                }
		            } else {
		            	bDone = true;
		            	final Date now = new Date();
		                midlet.addDiff(now.getTime() - tStart);
		            	tmr.cancel();
		            }
				} else {
		        	tmr.cancel();
		        	tmr = null;
		           	CancelStreams();
				}
			} catch (IOException ioe) {
				if (tmr != null)
					try {
						tmr.cancel();
					} catch (Exception ex) { }
						
	           	CancelStreams();
		        // itries == 2 means this was the third and last attempt.
		        if (itries == 2) {
		        	bDone = true;
                	if (bRunning)
                		midlet.socketException(ioe);
	            }
			} catch (Exception ex) {
				if (tmr != null)
					try {
						tmr.cancel();
					} catch (Exception ex2) { }
	           	CancelStreams();
				bDone = true;
			}
			// Armed after every attempt and cancelled at the start of the next request, so the
			// socket is closed 30 s after the last request.
			if (_discoTimer == null) {
				_discoTimer = new Timer();
                _discoTimer.schedule(new ConnectionTimer(), (long) CI_SOCKET_TIMEOUT);
            }
	        itries++;
            midlet.StopClientProgress();
	    }
        if (!bDone && bRunning)
        	midlet.NetworkUnavailable();
	}

	/**
	 * Same retry shape as socketRequest, but each attempt builds a new DefaultHttpClient with a 50
	 * s timer and tears everything down after a success, so no connection is reused. 302 goes to
	 * process302Http; every other status code goes to processHttpData.
	 */
	public void httpRequest(String sReq) {
		boolean bDone = false;
		int itries=0;
		String sUrl;
	    while ((bRunning) && !bDone && itries < 3) {
	       	cancelDiscoTimer();
	       	
	        // Cleared first, so a CancelStreams running before they are reassigned finds nothing
	        // from the last attempt.
	        mHttpClient = null;
	        mHttpMethod = null;
	        
	       	midlet.StartClientProgress();
	       	Timer tmr = null;
	       	try {
	       		String sServerUrl = midlet.getHttpServerUrl();
	       		
	       		if (mLastHttpUrl != null) {
	       			if (!mLastHttpUrl.equals(sServerUrl))
	       				CancelStreams();
	       		}
	       		mLastHttpUrl = sServerUrl;
				sUrl = sServerUrl + sReq;
				
				mHttpClient = new DefaultHttpClient();
				// A 302 is the app's to handle (process302Http), not the client's to follow.
				HttpClientParams.setRedirecting(mHttpClient.getParams(), false);

				mHttpMethod = new HttpGet(sUrl);
	            mHttpMethod.addHeader(C_GUID, getUserGuid());
	            
	            mHttpMethod.addHeader(C_UA_DASH_OS, midlet.getProperty("UAOS"));
	            mHttpMethod.addHeader(C_UA_DASH_PIXELS, midlet.getProperty("UAPIXELS"));
	            mHttpMethod.addHeader(C_GEO_DOT_POSITION, midlet.getProperty("LATLON"));
	            if (midlet._cookie != null) {
	            	mHttpMethod.addHeader(C_B_COOKIE, midlet._cookie);
	            }
	        	
	        	CCallLog.AppendCallLog(midlet, mHttpMethod);
	        	midlet.AppendBPIN(mHttpMethod);

	        	midlet.AppendHostHeader(mHttpMethod);
				
	    		tmr = new Timer();
	    		tmr.schedule(new ConnectionTimer(), (long) CI_HTTP_TIMEOUT);
	    		
	    		final long tStart = new Date().getTime();
	    		HttpResponse resp = mHttpClient.execute(mHttpMethod);
	    		int rc = resp.getStatusLine().getStatusCode();
	    		if ((rc == HttpStatus.SC_OK) || rc == HttpStatus.SC_MOVED_TEMPORARILY) {
                   	CCallLog.DeleteLogFile(midlet);
                }
	    		// The whole body is read into a String as UTF-8 before the timer is cancelled, so
	    		// a slow body also counts against the 50 s.
	    		final String sRet = EntityUtils.toString(resp.getEntity(),"UTF8");
	    		tmr.cancel();
	    		if ((rc == HttpStatus.SC_OK) || rc == HttpStatus.SC_MOVED_TEMPORARILY) {
	    			final Date now = new Date();
	    			midlet.addDiff(now.getTime() - tStart);
	    		}
	    		if (rc == HttpStatus.SC_MOVED_TEMPORARILY) {
	    			process302Http(resp, sRet);
	    		} else {
	    			processHttpData(resp, sRet);
	    		}
		       	bDone = true;
	    		CancelStreams();
			    // Any exception here, including an interrupted sleep, reaches the catch, which
			    // leaves bDone true.
			    Thread.sleep(10);
			} catch (IOException ioe) {
				if (tmr != null)
					tmr.cancel();
				CancelStreams();
		        if (itries == 2) {
		        	bDone = true;
		        	if (bRunning)
		        		midlet.socketException(ioe);
	           }
			} catch (Exception ex) {
				if (tmr != null)
					tmr.cancel();
				CancelStreams();
				bDone = true;
			}
	        itries++;
            midlet.StopClientProgress();
	    }
	}
	
	/**
	 * Returning true keeps connect's inner loop going; false makes connect empty the queue and
	 * start over with a login. Type-2 HTTP tasks send a request. Other HTTP types are only removed
	 * from the queue. Other task types and exceptions return false, except type 1, which returns
	 * true.
	 */
	public boolean ProcessTask(final BPTask bpTask) {
		boolean bRet = false;
		String sHeader;
		try { 
			switch (bpTask.iTaskType) {
	        	case 1:
	        		bRet = true;
	        		break;
	        	case 3:
	        		BPHttpTask bpHttpTask = (BPHttpTask) bpTask.oData;
	        		sHeader = bpHttpTask.Header;
	        		if (bpHttpTask.iHttpType == 2) {
	        			if (_bCancelStreams) 
	        				CancelStreams();
	        			
	        			if (midlet.UseHttp()) {
	        				httpRequest(sHeader);
	        			} else {
	        				socketRequest(sHeader);
	        			}
	        			bRet = true;
	        			// connect only peeks the head, so the finished task is removed here, under
	        			// the lock.
	        			synchronized (taskQueue) {
	        				if (taskQueue.size() > 0) {
	        					midlet.StopClientProgress();
	        					taskQueue.removeElementAt(0);
	        					// count the queued "/wwu" requests
	        					int iWwuCount = 0;
	        					for (int ix = 0; ix < taskQueue.size(); ix++) {
	        						final BPTask bpt = taskQueue.elementAt(ix);
	        						if (bpt.iTaskType == 3) {
	        							bpHttpTask = (BPHttpTask)bpt.oData;
	        							if (bpHttpTask.iHttpType == 2 && bpHttpTask.Header.startsWith("/wwu")) {
	        								iWwuCount++;
	        							}
	        						}
	        					}
	        					// drop the older ones so only the last "/wwu" request stays queued
	        					int ix = 0;
	        					// The index advances only when nothing is removed, because removal
	        					// shifts the next element into slot ix.
	        					while (iWwuCount > 1 && ix < taskQueue.size()) {
	        						final BPTask bpt = taskQueue.elementAt(ix);
	        						if (bpt.iTaskType == 3) {
	        							final BPHttpTask bpHttpTask1 = (BPHttpTask)bpt.oData;
	        							if (bpHttpTask1.iHttpType == 2 && bpHttpTask1.Header.startsWith("/wwu")) {
	        								taskQueue.removeElementAt(ix);
	        								iWwuCount--;
	        							} else 
	        								ix++;
	        						} else
	        							ix++;
	        					}
	        				} else {
	        					bRet = false;
	        				}
	        			}
		        	} else {
	    				// Non-type-2 HTTP tasks are dropped without any network call.
	    				synchronized (taskQueue) {
	                   		if (taskQueue.size() > 0) {
					            midlet.StopClientProgress();
			                    taskQueue.removeElementAt(0);
			                    bRet = true;
	                   		} else {
	               				bRet = false;
	                   		}
						}
		        	}
	        		break;
	        	default:
	        		break;
        	}
		} catch (final Exception e) {
			bRet = false;
		}
		return (bRet);
	}
	/**
	 * Synchronized on this instance; it loops connect until bRunning is false.
	 */
	public synchronized void run()
	{
	    while (bRunning) {
	    	connect();
	    }
	}
	/**
	 * Sets flags only. Loops exit at their next check, so a request already blocking finishes or
	 * times out first.
	 */
	public void cleanup() {
		bRunning = false;
		mCancel = true;
	}
	/**
	 * Also closes the connection, so an in-flight read or execute fails instead of waiting for its
	 * timer.
	 */
	public void stopThread() {
		bRunning = false;
		cancelDiscoTimer();
		CancelStreams();
	}
	/**
	 * Each outer pass queues a login, sends message 4 once per handler, then serves tasks. When a
	 * task fails, the queue is emptied and the outer loop logs in again unless stopped.
	 */
	public void connect() {
	    boolean bException = false;
	    while (bRunning && !bException && !mCancel) {
	    	boolean bError = false;
	    		logIn(getUserGuid());
        		if (!midlet.g_bFirstSearchLaunched) {
        	   		midlet.mHandler.sendMessage( midlet.mHandler.obtainMessage(4) );
					midlet.g_bFirstSearchLaunched = true;
				}
	    		
	        Date now = new Date();
	        long startTime = now.getTime();
	        while ((bRunning) && !bError) {
	        	BPTask bpTask = null;
	            synchronized (taskQueue) {
	                if (taskQueue.size() > 0) {
	                	startTime = now.getTime();
	                	bpTask = taskQueue.elementAt(0);
	                } else {
	                    try {
	                    	now.getTime();
	                    	// wait releases the lock so addHttpTask can enqueue; its notifyAll
	                    	// wakes this early, and the 1 s limit lets bRunning be rechecked.
	                    	taskQueue.wait((long) 1000); }
	                    catch (final InterruptedException e) {}
	                }
	            }

	            if (bpTask != null && !ProcessTask(bpTask)) {
	            	// spindown connection
					synchronized (taskQueue) {
			    		if (bRunning)
			    			midlet.StopClientProgress();
						taskQueue.removeAllElements();
						bError = true;
					}
				}
	        }
	    }
	}
	
	/**
	 * Always returns true; notifyAll wakes connect if it is waiting on an empty queue.
	 */
	public boolean addHttpTask(int iType, final String sHeader, final String sContent) {
		boolean bRet = false;
		final BPHttpTask bpHttpTask = new BPHttpTask(iType, sHeader, sContent);
    	final BPTask bpTask = new BPTask(3, bpHttpTask);
    	synchronized(taskQueue) {
            taskQueue.addElement(bpTask);
            taskQueue.notifyAll();
            bRet = true;
        }
		return (bRet);
	}
	
	/**
	 * Splits at each occurrence of separator and keeps empty pieces: "a,b," with "," gives
	 * ["a","b",""]. With " ", runs of spaces collapse: "a  b" gives ["a","b"]. No match returns
	 * the whole string as one element.
	 */
	public static String[] split(String original, final String separator) {
		final Vector<String> nodes = new Vector<String>();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring(separator.length() + index);
			index = original.indexOf(separator);
			while (index == 0 && separator.equals(" ")) {
				original = original.substring(separator.length() + index);
				index = original.indexOf(separator);
			}
		}
		// Get the last node
		nodes.addElement(original);
		// Create split string array
		final String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++)
			{
				result[loop] = nodes.elementAt(loop);
			}
		}

		return result;
	}
	
	/**
	 * Delegates with bCheckEnd false, so a trailing empty piece is kept: "x;y;" gives
	 * ["x","y",""].
	 */
	public static String[] split(String original, char separator) {
		return (splitCheckEnd(original, separator, false));
	}
	
	/**
	 * With bCheckEnd, one empty final piece is dropped: "x;y;" gives ["x","y"], and "x;;" gives
	 * ["x",""].
	 */
	public static String[] splitCheckEnd(String original, char separator, boolean bCheckEnd) {
		final Vector<String> nodes = new Vector<String>();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring(index+1);
			index = original.indexOf(separator);
			while (index == 0 && separator == ' ') {
				original = original.substring(index+1);
				index = original.indexOf(separator);
			}
		}
		// Get the last node
		nodes.addElement(original);
		// Create split string array
		int isize = nodes.size();
		if (bCheckEnd && isize > 0) {
			final String sEnd = nodes.elementAt(isize-1);
			if (sEnd.length() == 0)
				isize--;
		}
		
		final String[] result = new String[isize];
		if (isize > 0) {
			for (int loop = 0; loop < isize; loop++)
			{
				result[loop] = nodes.elementAt(loop);
			}
		}

		return result;
	}
	
	/**
	 * Decodes %XX escapes and turns a literal '+' into a space: "a%20b+c%2B" gives "a b c+".
	 * Each '%' must be followed by two hex digits, or substring or parseInt throws. A null input
	 * returns null.
	 */
	public static String URLdecode(String s)
	{
	    if (s == null) return null;

	    final StringBuffer sb = new StringBuffer(s.length());

		int i;
	    while ((i = s.indexOf('%')) != -1)
	    {
	        final String sBefore = s.substring(0, i);
	        // Takes the two characters after '%' as hex; what follows them is kept for the next
	        // round.
	        final String sHex = s.substring(i + 1, i + 3);
	        s = s.substring(i + 3, s.length());
	        // Each escape becomes one char with that code (%41 gives 'A'). Escapes are not
	        // combined into multi-byte characters, and '+' becomes a space only in literal text.
	        sb.append(sBefore.replace('+', ' ')).append((char)Integer.parseInt(sHex, 16));
	    }

	    sb.append(s.replace('+', ' '));
	    return sb.toString();
	}
	
}
