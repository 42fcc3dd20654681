package com.belrabex.boopsie.recas.view;

/**
 * An HTTP request of BPSocket: type 2 is a GET whose Header is the request path.
 */
class BPHttpTask {
	int iHttpType;
	String Header;
	String Content;

	BPHttpTask(int _iHttpType, String _Header, String _Content) {
		iHttpType = _iHttpType;
		Header = _Header;
		Content = _Content;
	}
}
