/*
 * Describes a straight line segment between two points, stroked onto an Android canvas in a solid
 * colour. The setters mark bits in _maskSet, and isValid needs shape type 6 with all four
 * coordinates set.
 */
package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class BLine extends BShape {
	
	double _x1, _y1, _x2, _y2;
	private int _maskSet;
	private static final int VAL_X1 = 1;
	private static final int VAL_Y1 = 2;
	private static final int VAL_X2 = 16;
	private static final int VAL_Y2 = 32;
	/**
	 * A line is valid only once both end points are set.
	 */
	private static final int MASK_LINE = VAL_X1 | VAL_Y1 | VAL_X2 | VAL_Y2;
	
	public BLine(int iType) {
		super(iType);
	}
	
	public boolean isValid() {
		boolean ret = true;
		switch (super.getType()) {
			case 6:
				if ( (_maskSet & MASK_LINE) == MASK_LINE )
					ret = true;
				else
					ret = false;
				break;
			default:
				ret = false;
		}
		return ret;
	}
	
	public void setX1(double x1) {
		_x1 = x1;
		_maskSet |= VAL_X1;
	}
	
	public void setY1(double y1) {
		_y1 = y1;
		_maskSet |= VAL_Y1;
	}

	public void setX2(double x2) {
		_x2 = x2;
		_maskSet |= VAL_X2;
	}
	
	public void setY2(double y2) {
		_y2 = y2;
		_maskSet |= VAL_Y2;
	}
	
	@Override
	public void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase, int x, int y, int width, int height) {

		int x1, y1, x2, y2;

		// Both ends are offset by x and y. In inset mode the second end is measured back from the
		// right and bottom edges, so x=10, width=100 and _x2 converting to 5 give x2=105.
		if (getInset()) {
			x1 = x + Fixed32.toInt(_x1);
			y1 = y + Fixed32.toInt(_y1);
			x2 = x + width - Fixed32.toInt(_x2);
			y2 = y + height - Fixed32.toInt(_y2);
		} else {
			x1 = x + Fixed32.toInt(_x1);
			y1 = y + Fixed32.toInt(_y1);
			x2 = x + Fixed32.toInt(_x2);
			y2 = y + Fixed32.toInt(_y2);
		}
		
		ParenNode pn = getStroke();
		if (pn != null) {
			String stype = pn.TID();
			stype = stype.toLowerCase();
			// Only a stroke whose TID is c, in any letter case, is drawn; the line has no fill,
			// and the Paint colour is restored afterwards.
			if (stype.equals("c")) {
				BStatus status = new BStatus(true);
				int iv = DecorNode.parseColorNode(pn, status);
				if (status.getStatus()) {
					int argbOld = mPaint.getColor();

					mPaint.setColor(iv);

					Path path = new Path();
					path.moveTo(x1, y1);
					path.lineTo(x2, y2);
					mPaint.setStyle(Paint.Style.STROKE);
					g.drawPath(path, mPaint);

					mPaint.setColor(argbOld);
				}
			}
		}
		
	}

}
