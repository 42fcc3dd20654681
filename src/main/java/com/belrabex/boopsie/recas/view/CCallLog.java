/*
 * Keeps an app-private text file of usage events and copies it into outgoing requests. Each Log
 * method appends one comma-separated line: a GMT timestamp, a numeric event code and
 * event-specific fields. The file is opened in append mode for each write, so lines build up until
 * DeleteLogFile removes the file. The two AppendCallLog overloads read the lines back in order and
 * number them from 1 under the "B-Log-" prefix, either as HTTP headers or as header-style text.
 * Phone numbers are never written as typed; LogCall keeps only a hex value derived from the
 * digits.
 */
package com.belrabex.boopsie.recas.view;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;

/**
 * CCallLog
 * 
 * Appends to and reads from the call log
 * 
 */

public class CCallLog {

	private static String CALL_LOG_NAME = "calllog.txt";
	private static String C_GMT = "GMT";
	private static String C_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Prefix for each copied log line, followed by the line's 1-based position, for example
	 * "B-Log-3".
	 */
	private static String C_B_DASH_LOG_DASH = "B-Log-";

	/**
	 * Mixes the bits of key through alternating shift-add and masked shift-xor steps, with all
	 * sums wrapping at 32 bits; each mask keeps exactly the bits a signed >> moves down, so these
	 * shifts act like >>> and bring in no sign bits.
	 */
	private static int hash_hash(int key) {
		// integer mixing hash
		key += (key << 12);
		key ^= (key >> 22) & 0x003FF;
		key += (key << 4);
		key ^= (key >> 9) & 0x7FFFFF;
		key += (key << 10);
		key ^= (key >> 2) & 0x3FFFFFFF;
		key += (key << 7);
		key ^= (key >> 12) & 0x0FFFFF;
		return key;
	}

	/**
	 * Writes all eight 4-bit groups from the highest to the lowest, so the result is always eight
	 * lowercase hex digits: 255 gives "000000ff" and -1 gives "ffffffff".
	 */
	private static String toHex(int val) {
		StringBuffer sb = new StringBuffer();
		int itemp;
		for (int i = 28; i >= 0; i -= 4) {
			itemp = (val >> i) & 0xf;
			sb.append("0123456789abcdef".charAt(itemp));
		}
		return sb.toString();
	}

	/**
	 * Appends a "timestamp,code,hash" line, with the hash written by toHex.
	 */
	private static void logHashItem(Context ctx, int iCode, String sBPIN,
			int uiHash) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(C_GMT));
		SimpleDateFormat sdf = new SimpleDateFormat(C_TIME_FORMAT);
		sdf.setTimeZone(now.getTimeZone());
		StringBuffer sb = new StringBuffer();
		FieldPosition pos = new FieldPosition(0);
		// Formats the current GMT time into sb, giving text such as "2000-01-31 13:05:09".
		sb = sdf.format(now.getTime(), sb, pos);
		sb.append(',');
		sb.append(iCode);
		sb.append(',');
		sb.append(toHex(uiHash));

		String sLine = sb.toString();

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(
					new OutputStreamWriter(ctx.openFileOutput(CALL_LOG_NAME,
							Context.MODE_APPEND)));
			out.write(sLine);
			out.newLine();
			out.flush();
			out.close();
		} catch (IOException ex) {
			try {
				if (out != null)
					out.close();
			} catch (IOException ex2) {
			}
		}

	}

	/**
	 * Looks for the log name in the app's private file list, ignoring case; the AppendCallLog
	 * overloads call it first so they skip reading when the file does not exist.
	 */
	private static boolean CallLogFileExists(Context ctx) {
		boolean bret = false;
		String[] asFiles = ctx.fileList();
		for (int i = 0; i < asFiles.length; i++) {
			if (asFiles[i].equalsIgnoreCase(CALL_LOG_NAME)) {
				bret = true;
				break;
			}
		}
		return bret;
	}

	public static void DeleteLogFile(Context ctx) {
		try {
			ctx.deleteFile(CALL_LOG_NAME);
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds each stored line as its own request header, "B-Log-1", "B-Log-2" and so on; after a
	 * read error, lines already added stay on the request.
	 */
	public static void AppendCallLog(Context ctx, HttpGet http) {
		if (CallLogFileExists(ctx)) {
			try {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(ctx.openFileInput(CALL_LOG_NAME)));
				String sLogEntry;
				int ix = 1;
				while ((sLogEntry = in.readLine()) != null) {
					http.addHeader(C_B_DASH_LOG_DASH + ix, sLogEntry);
					ix++;
				}
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes the same numbered lines as text in the form "B-Log-1: line" ending with CRLF, so sb
	 * gets one header-style line per entry.
	 */
	public static void AppendCallLog(Context ctx, StringBuffer sb) {
		if (CallLogFileExists(ctx)) {
			try {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(ctx.openFileInput(CALL_LOG_NAME)));
				String sLogEntry;
				int ix = 1;
				while ((sLogEntry = in.readLine()) != null) {
					sb.append(C_B_DASH_LOG_DASH);
					sb.append(ix);
					sb.append(':');
					sb.append(' ');
					sb.append(sLogEntry);
					sb.append("\r\n");
					ix++;
				}
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes code 504 with sLatLon, then sUrl and sRest, each passed through BBUtils.Utf8Encode
	 * and then BBUtils.UrlEncode.
	 */
	public static void LogMapRange(Context ctx, String sUrl, String sLatLon,
			String sRest) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(C_GMT));
		SimpleDateFormat sdf = new SimpleDateFormat(C_TIME_FORMAT);
		sdf.setTimeZone(now.getTimeZone());
		StringBuffer sb = new StringBuffer();
		FieldPosition pos = new FieldPosition(0);
		sb = sdf.format(now.getTime(), sb, pos);
		sb.append(',');
		sb.append(504);
		sb.append(',');
		sb.append(sLatLon);
		sb.append(',');
		sb.append(BBUtils.UrlEncode(BBUtils.Utf8Encode(sUrl)));
		sb.append(',');
		sb.append(BBUtils.UrlEncode(BBUtils.Utf8Encode(sRest)));

		String sLine = sb.toString();

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(
					new OutputStreamWriter(ctx.openFileOutput(CALL_LOG_NAME,
							Context.MODE_APPEND)));
			out.write(sLine);
			out.newLine();
			out.flush();
			out.close();
		} catch (IOException ex) {
			try {
				if (out != null)
					out.close();
			} catch (IOException ex2) {
			}
		}

	}

	/**
	 * Writes code 501 followed by sLatLon as given.
	 */
	public static void LogViewOnMap(Context ctx, String sBPIN, String sLatLon) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(C_GMT));
		SimpleDateFormat sdf = new SimpleDateFormat(C_TIME_FORMAT);
		sdf.setTimeZone(now.getTimeZone());
		StringBuffer sb = new StringBuffer();
		FieldPosition pos = new FieldPosition(0);
		sb = sdf.format(now.getTime(), sb, pos);
		sb.append(',');
		sb.append(501);
		sb.append(',');
		sb.append(sLatLon);

		String sLine = sb.toString();

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(
					new OutputStreamWriter(ctx.openFileOutput(CALL_LOG_NAME,
							Context.MODE_APPEND)));
			out.write(sLine);
			out.newLine();
			out.flush();
			out.close();
		} catch (IOException ex) {
			try {
				if (out != null)
					out.close();
			} catch (IOException ex2) {
			}
		}

	}

	/**
	 * Shared by the two directions loggers: iCode, then the start and end positions as given.
	 */
	private static void logDirs(Context ctx, int iCode, String sBPIN,
			String sLatLonStart, String sLatLonEnd) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(C_GMT));
		SimpleDateFormat sdf = new SimpleDateFormat(C_TIME_FORMAT);
		sdf.setTimeZone(now.getTimeZone());
		StringBuffer sb = new StringBuffer();
		FieldPosition pos = new FieldPosition(0);
		sb = sdf.format(now.getTime(), sb, pos);
		sb.append(',');
		sb.append(iCode);
		sb.append(',');
		sb.append(sLatLonStart);
		sb.append(',');
		sb.append(sLatLonEnd);

		String sLine = sb.toString();

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(
					new OutputStreamWriter(ctx.openFileOutput(CALL_LOG_NAME,
							Context.MODE_APPEND)));
			out.write(sLine);
			out.newLine();
			out.flush();
			out.close();
		} catch (IOException ex) {
			try {
				if (out != null)
					out.close();
			} catch (IOException ex2) {
			}
		}
	}

	public static void LogDirections(Context ctx, String sBPIN,
			String sLatLonStart, String sLatLonEnd) {
		logDirs(ctx, 502, sBPIN, sLatLonStart, sLatLonEnd);
	}

	public static void LogGPSDirections(Context ctx, String sBPIN,
			String sLatLonStart, String sLatLonEnd) {
		logDirs(ctx, 503, sBPIN, sLatLonStart, sLatLonEnd);
	}

	/**
	 * sPhone must be non-null; only its digits count, and the first half of the digits, rounded
	 * down, forms one number and the rest form another. Example: "555-1234" has 7 digits, so dl is
	 * 3, uiHash1 is 555 and uiHash2 is 1234. A long half wraps silently in int arithmetic.
	 */
	public static void LogCall(Context ctx, String sBPIN, String sPhone) {

		int len = sPhone.length();
		int digits = 0;
		for (int i = 0; i < len; i++) {
			int c = sPhone.charAt(i);
			if (c >= '0' && c <= '9') {
				digits++;
			}
		}
		int dl = digits / 2;

		int uiHash1 = 0;
		int uiHash2 = 0;
		int idig = 0;
		for (int i = 0; i < len; i++) {
			int c = sPhone.charAt(i);
			if (c >= '0' && c <= '9') {
				if (idig < dl) {
					uiHash1 *= 10;
					uiHash1 += (c - '0');
				} else {
					uiHash2 *= 10;
					uiHash2 += (c - '0');
				}
				idig++;
			}

		}

		// The two mixed halves are added with 32-bit wraparound and logged under code 500.
		int uiHash = hash_hash(uiHash1) + hash_hash(uiHash2);
		logHashItem(ctx, 500, sBPIN, uiHash);
	}
}
