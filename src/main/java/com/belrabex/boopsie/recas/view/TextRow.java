package com.belrabex.boopsie.recas.view;

/**
 * One laid-out line of a list item: its font, position (y without the column's top margin), text,
 * the flat column offset it belongs to and its height.
 */
class TextRow {
	private int _fontStyle;
	private double _fontPercent;
	private int _x;
	private int _y;
	private String _text;
	private int _columnOffset;
	private int _height;

	TextRow(int fontStyle, double fontPercent, int x, int y, String text, int columnOffset, int height) {
		_fontStyle = fontStyle;
		_fontPercent = fontPercent;
		_x = x;
		_y = y;
		_text = text;
		_columnOffset = columnOffset;
		_height = height;
	}

	public int fontStyle() {
		return _fontStyle;
	}

	public double fontPercent() {
		return _fontPercent;
	}

	public int x() {
		return _x;
	}

	public int y() {
		return _y;
	}

	public String text() {
		return _text;
	}

	public int columnOffset() {
		return _columnOffset;
	}

	public int height() {
		return _height;
	}

	public void addY(int dy) {
		_y += dy;
	}
}
