package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape of a decor string. Type codes: 1 rect, 2 rrect, 3 orect, 4 ellipse, 5 circle, 6 line,
 * 7 polygon, 8 polyline. The fill is the whole fill node; the stroke is its first child.
 */
public abstract class BShape {
	public static final String[] AllShapes = { "rect", "orect", "rrect", "ellipse", "circle", "line", "polygon", "polyline" };

	private int _type;
	private boolean _inset;
	private ParenNode _fill;
	private ParenNode _stroke;

	public BShape(int iType) {
		_type = iType;
	}

	public int getType() {
		return _type;
	}

	public boolean getInset() {
		return _inset;
	}

	public void setInset(boolean bInset) {
		_inset = bInset;
	}

	public ParenNode getFill() {
		return _fill;
	}

	public void setFill(ParenNode pnFill) {
		_fill = pnFill;
	}

	public ParenNode getStroke() {
		return _stroke;
	}

	public void setStroke(ParenNode pnStroke) {
		_stroke = pnStroke;
	}

	public void clear() {
		_inset = false;
		_fill = null;
		_stroke = null;
	}

	public abstract boolean isValid();

	public abstract void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase, int x, int y, int width, int height);
}
