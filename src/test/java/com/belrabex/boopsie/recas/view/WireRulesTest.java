/*
 * Plain JUnit tests, with no Android runner, of what the list screen's wire format rests on:
 * ordering menu-entry headers by number, the UTF-8 and URL encoding round trip, and BPResponse
 * parsing a status code, a length and a UTF-8 body fed in byte by byte.
 */
package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules under the list screen's wire format.
 */
public class WireRulesTest {
	@Test
	public void menuEntriesSortByTheirNumber() {
		// The inputs mix case and put 10 before 9, so a plain string sort fails; the expected 1,
		// 9, 10 needs the trailing number compared as a number.
		String[] as = { "b-menu-entry-10:j", "B-Menu-Entry-9:i", "b-menu-entry-1:a" };
		Arrays.sort(as, new MyStringCompare());
		assertArrayEquals(new String[] { "b-menu-entry-1:a", "B-Menu-Entry-9:i", "b-menu-entry-10:j" }, as);
	}

	@Test
	public void nonAsciiTextSurvivesTheUtf8AndUrlRoundTrip() {
		String s = "Café 東京";
		// Utf8Encode gives one char per UTF-8 byte: é becomes C3 A9, and each of the two CJK
		// characters becomes three bytes.
		assertEquals("Caf\u00c3\u00a9 \u00e6\u009d\u00b1\u00e4\u00ba\u00ac", BBUtils.Utf8Encode(s));
		assertEquals(s, BBUtils.Utf8Decode(BBUtils.Utf8Encode(s)));
		// URL encoding then percent-escapes each of those bytes and turns the space into +.
		assertEquals("Caf%C3%A9+%E6%9D%B1%E4%BA%AC", BBUtils.UrlEncode(BBUtils.Utf8Encode(s)));
		assertEquals(s, BBUtils.Utf8Decode(BPSocket.URLdecode(BBUtils.UrlEncode(BBUtils.Utf8Encode(s)))));
	}

	/**
	 * The header goes in as ISO-8859-1 bytes and the body as UTF-8 bytes, and each part is
	 * finalized before the next is read.
	 */
	private static BPResponse read(String sHeader, String sBody) {
		BPResponse r = new BPResponse();
		for (byte b : sHeader.getBytes(StandardCharsets.ISO_8859_1))
			r.AddToHeader(b);
		r.FinalizeHeader();
		for (byte b : sBody.getBytes(StandardCharsets.UTF_8))
			r.AddToContent(b);
		r.FinalizeContent();
		return r;
	}

	@Test
	public void responsesReadTheirCodeLengthAndUtf8Body() {
		BPResponse r = read("HTTP/1.1 200 OK\r\nList: On\r\ncontent-length: 6\r\n\r\n", "Café");
		assertEquals(200, r.getResponseCode());
		assertEquals(6, r.GetContentLength());
		assertEquals("Café", r.Content);
		// With no Content-Length header the length reads as 0.
		r = read("HTTP/1.1 302 Found\r\nLocation: http://example.org/\r\n\r\n", "");
		assertEquals(302, r.getResponseCode());
		assertEquals(0, r.GetContentLength());
		assertEquals("", r.Content);
	}
}
