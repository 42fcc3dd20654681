/*
 * Describes an ellipse that is filled and outlined onto an Android canvas. The four setters record
 * the centre and radii and mark bits in _maskSet, and isValid is true only for shape type 4 once
 * all four bits are set. draw turns the stored values into an integer bounding box. It paints the
 * fill (a solid colour, a gradient named on dnBase, or an image) and then a solid-colour stroke,
 * restoring the shared Paint's colour after each solid paint.
 */
package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BEllipse extends BShape {
	
	double _cx, _cy, _rx, _ry;
	private int _maskSet;
	private static final int VAL_CX	= 1;
	private static final int VAL_CY = 2;
	private static final int VAL_RX = 16;
	private static final int VAL_RY = 32;
	/**
	 * The shape is valid only after all four setters have run.
	 */
	private static final int MASK_ELLIPSE = VAL_CX | VAL_CY | VAL_RX | VAL_RY;
	
	
	public BEllipse(int iType) {
		super(iType);
	}
	
	public boolean isValid() {
		boolean ret = true;
		switch (super.getType()) {
			case 4:
				if ( (_maskSet & MASK_ELLIPSE) == MASK_ELLIPSE )
					ret = true;
				else
					ret = false;
				break;
			default:
				ret = false;
		}
		return ret;
	}
	
	public void setCX(double cx) {
		_cx = cx;
		_maskSet |= VAL_CX;
	}
	
	public void setCY(double cy) {
		_cy = cy;
		_maskSet |= VAL_CY;
	}
	
	public void setRX(double rx) {
		_rx = rx;
		_maskSet |= VAL_RX;
	}

	public void setRY(double ry) {
		_ry = ry;
		_maskSet |= VAL_RY;
	}
	
	@Override
	public void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase,	int x, int y, int width, int height) {

		int mywidth, myheight;
		int myx, myy;
		
		// In inset mode the four values act as margins inside the caller's box: _cx and _cy offset
		// the left and top, and _rx and _ry come off the right and bottom. For x=10, y=10,
		// width=100, height=80 and all four values converting to 5, the oval box is at (15,15) and
		// is 90 by 70.
		if (getInset()) {
			int xlocal = Fixed32.toInt(_cx);
			int ylocal = Fixed32.toInt(_cy);
			myx = x + xlocal;
			myy = y + ylocal;
			mywidth = width - (xlocal + Fixed32.toInt(_rx));
			myheight = height - (ylocal + Fixed32.toInt(_ry));
		} else {
			// Otherwise the values are a centre and radii, and x, y, width and height are ignored:
			// centre (50,40) with radii 20 and 10 gives a box at (30,30) that is 40 by 20.
			int cx = Fixed32.toInt(_cx);
			int cy = Fixed32.toInt(_cy);
			mywidth = Fixed32.toInt(_rx);
			myheight = Fixed32.toInt(_ry);
			myx = cx - mywidth;
			myy = cy - myheight;
			mywidth *= 2;
			myheight *= 2;
		}
		
		// A zero or negative size, such as from margins larger than the box, skips both fill and
		// stroke.
		if (mywidth > 0 && myheight > 0) {
			ParenNode pnFill = getFill();
			if (pnFill != null) {
				ParenNode pnChild = DecorNode.findChildNode(pnFill, "c");
				if (pnChild != null) {
					BStatus status = new BStatus(true);
					int iv = DecorNode.parseColorNode(pnChild, status);
					if (status.getStatus()) {
						int argbOld = mPaint.getColor();
						
						mPaint.setColor(iv);
						
						Path path = new Path();
						RectF rOval = new RectF(myx, myy, myx + mywidth, myy + myheight);
						path.addOval(rOval, Path.Direction.CW);
						mPaint.setStyle(Paint.Style.FILL);
						g.drawPath(path, mPaint);
						
						mPaint.setColor(argbOld);
					}
				} else {
					ParenNode pnUrl = DecorNode.findChildNode(pnFill, "url");
					if (pnUrl != null) {
						ParenNode pn = pnUrl.firstChild();
						if (pn != null) {
							String satt = pn.TID();
							if (satt != null) {
								if (satt.startsWith("#")) {
									BLinearGradient bg = dnBase.hasGradientId(satt);
									if (bg != null) {
										BGraphics.fillEllipseGradient(g, mPaint, bg, 0, myx, myy, mywidth, myheight);
									}
								} else if (satt.startsWith("r:") || satt.startsWith("http://")) {
									BImageSpec bimage = new BImageSpec(ctx, satt, pnFill, dnBase != null ? dnBase._uiType : 0);
									
									Bitmap img = bimage.getImage();
									if (img != null) {
										BGraphics.fillEllipseImage(g, mPaint, img, bimage.getAlpha(), DecorNode.findChildNode(pnFill, "tile") != null, myx, myy, mywidth, myheight);
									}
								}
							}
						}
					}
				}
			}
			
			// Only a stroke whose own TID is c, in any letter case, is drawn.
			ParenNode pn = getStroke();
			if (pn != null) {
				String stype = pn.TID();
				stype = stype.toLowerCase();
				if (stype.equals("c")) {
					BStatus status = new BStatus(true);
					int iv = DecorNode.parseColorNode(pn, status);
					if (status.getStatus()) {
						int argbOld = mPaint.getColor();

						mPaint.setColor(iv);

						Path path = new Path();
						RectF rOval = new RectF(myx, myy, myx + mywidth, myy + myheight);
						path.addOval(rOval, Path.Direction.CW);
						mPaint.setStyle(Paint.Style.STROKE);
						g.drawPath(path, mPaint);

						mPaint.setColor(argbOld);
					}
				}
			}
		}	
	} // draw

}
