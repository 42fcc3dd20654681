package com.belrabex.boopsie.recas.view;

/**
 * A box in pixels. As a margin set, x, y, width and height hold the left, top, right and bottom
 * margins.
 */
public class XYRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public XYRect() {
	}

	public XYRect(int _x, int _y, int _width, int _height) {
		x = _x;
		y = _y;
		width = _width;
		height = _height;
	}
}
