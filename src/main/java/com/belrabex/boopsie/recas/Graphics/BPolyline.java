/*
 * Describes an open polyline stroked in a solid colour and holds the point lists that BPolygon
 * reuses. isValid needs type 8 and at least two points.
 */
package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BPolyline extends BShape {

	ArrayList<Double> _xValues;
	ArrayList<Double> _yValues;
	
	public BPolyline(int iType) {
		super(iType);
	}
	
	@Override
	public void clear() {
		super.clear();
		_xValues = null;
		_yValues = null;
	}
	
	public boolean isValid() {
		boolean ret = true;
		switch (super.getType()) {
			case 8:
				ret = (_xValues != null && _xValues.size() > 1);
				break;
			default:
				ret = false;
		}
		return ret;
	}
	
	/**
	 * Both lists are created together on the first point and grow in step, so their indices always
	 * match.
	 */
	public void addPoint(double fx, double fy) {
		if (_xValues == null) {
			_xValues = new ArrayList<Double>();
			_yValues = new ArrayList<Double>();
		}
		_xValues.add(fx);
		_yValues.add(fy);
	}

	@Override
	public void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase,	int xpos, int ypos, int width, int height) {
		
		if (width <= 0 || height <= 0) {
			return;
		}
		
		if (_xValues.size() == 0)
			return;
		
		ParenNode pn = getStroke();
		if (pn != null) {
			String stype = pn.TID();
			stype = stype.toLowerCase();
			if (stype.equals("c")) {
				BStatus status = new BStatus(true);
				int iv = DecorNode.parseColorNode(pn, status);
				if (status.getStatus()) {
					int rgbOld = mPaint.getColor();
					mPaint.setColor(iv);
					mPaint.setStyle(Paint.Style.STROKE);
					int len = _xValues.size();
					// Points are joined in order without closing back to the start: n points give
					// n-1 segments, each offset by xpos and ypos.
					for (int i=0; i<len-1; i++) {
						g.drawLine(Fixed32.toInt(_xValues.get(i)) + xpos, Fixed32.toInt(_yValues.get(i)) + ypos, 
								Fixed32.toInt(_xValues.get(i+1)) + xpos, Fixed32.toInt(_yValues.get(i+1)) + ypos, mPaint);
					}
					mPaint.setColor(rgbOld);
				}
			}
		}
	} //draw

}
