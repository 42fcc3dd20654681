package com.belrabex.boopsie.recas.view;

/**
 * Splits text into words for wrapping. A token is a word with the spaces after it, so joining the
 * tokens gives the text back; a '\n' ends a token and is dropped.
 */
class StringTokenizer {
	private String _text;
	private int _pos = 0;
	private boolean _newline = false;

	StringTokenizer(String text) {
		_text = text;
	}

	public boolean hasMoreTokens() {
		return _pos < _text.length();
	}

	public String nextToken() {
		int len = _text.length();
		int start = _pos;
		while (_pos < len && _text.charAt(_pos) != ' ' && _text.charAt(_pos) != '\n')
			_pos++;
		while (_pos < len && _text.charAt(_pos) == ' ')
			_pos++;
		String sToken = _text.substring(start, _pos);
		_newline = (_pos < len && _text.charAt(_pos) == '\n');
		if (_newline)
			_pos++;
		return sToken;
	}

	/**
	 * True when the last token ended at a '\n'.
	 */
	public boolean newlineSeparator() {
		return _newline;
	}
}
