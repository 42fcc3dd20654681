package com.belrabex.boopsie.recas.view;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP response read byte by byte from the socket: the header block, then Content-Length body
 * bytes. getResponse drives the fields while it reads.
 */
class BPResponse {
	boolean bCheckingForHeader;
	int iCharCount;
	int iContentLength;
	String Header;
	String Content;
	private ByteArrayOutputStream _header = new ByteArrayOutputStream();
	private ByteArrayOutputStream _content = new ByteArrayOutputStream();

	BPResponse() {
		Reset();
	}

	public void Reset() {
		_header.reset();
		_content.reset();
		bCheckingForHeader = true;
		iCharCount = 0;
		iContentLength = 0;
		Header = "";
		Content = "";
	}

	public void AddToHeader(byte b) {
		_header.write(b);
	}

	public void AddToContent(byte b) {
		_content.write(b);
	}

	public void FinalizeHeader() {
		Header = new String(_header.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	public void FinalizeContent() {
		Content = new String(_content.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The Content-Length header's value (name case ignored), 0 when it is absent or not a number.
	 */
	public int GetContentLength() {
		String[] asLines = BPSocket.split(Header, "\r\n");
		for (int i = 1; i < asLines.length; i++) {
			int iColon = asLines[i].indexOf(':');
			if (iColon != -1 && asLines[i].substring(0, iColon).trim().equalsIgnoreCase("Content-Length")) {
				int iLen = BPSocket.parseInt(asLines[i].substring(iColon + 1).trim());
				return (iLen == Integer.MAX_VALUE) ? 0 : iLen;
			}
		}
		return 0;
	}

	/**
	 * The code of the status line "HTTP/1.1 200 OK", 0 when it has none.
	 */
	public int getResponseCode() {
		String[] asParts = BPSocket.split(BPSocket.split(Header, "\r\n")[0], ' ');
		if (asParts.length > 1) {
			int rc = BPSocket.parseInt(asParts[1]);
			if (rc != Integer.MAX_VALUE)
				return rc;
		}
		return 0;
	}
}
