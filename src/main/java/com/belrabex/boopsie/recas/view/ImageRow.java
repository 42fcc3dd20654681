package com.belrabex.boopsie.recas.view;

/**
 * One image box of a list item. The box is copied in and out, because the layout reuses its own.
 */
class ImageRow {
	private String _url;
	private XYRect _rect;
	private int _minHeight;
	private int _subLine;
	private int _vAlign;

	ImageRow(String url, XYRect rect, int minHeight, int subLine, int vAlign) {
		_url = url;
		_rect = new XYRect(rect.x, rect.y, rect.width, rect.height);
		_minHeight = minHeight;
		_subLine = subLine;
		_vAlign = vAlign;
	}

	public String getUrl() {
		return _url;
	}

	public XYRect copyRect() {
		return new XYRect(_rect.x, _rect.y, _rect.width, _rect.height);
	}

	public int getMinHeight() {
		return _minHeight;
	}

	public int getSubLine() {
		return _subLine;
	}

	public int getVAlign() {
		return _vAlign;
	}
}
