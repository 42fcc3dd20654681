/*
 * Describes a closed polygon built from the point lists it inherits from BPolyline, and isValid
 * needs type 7 with at least two points. draw converts every point once with Fixed32.toInt. It
 * then fills the closed outline with a solid colour, a gradient named on dnBase or an image, and
 * last strokes every edge, including the closing one.
 */
package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class BPolygon extends BPolyline {

	public BPolygon(int iType) {
		super(iType);
	}
	
	@Override
	public boolean isValid() {

		boolean ret = true;
		
		switch (super.getType()) {
			case 7:
				ret = (_xValues != null && _xValues.size() > 1);
				break;
			default:
				ret = false;
		}
		return ret;
	}	
	
	@Override
	public void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase,	int xpos, int ypos, int width, int height) {

		// An empty target box or an empty point list draws nothing.
		if (width <= 0 || height <= 0)
			return;
		
		int alen = _xValues.size();
		if (alen == 0)
			return;
		
		// The converted points stay relative. xpos and ypos are added at each use, or are passed
		// with the points to the gradient and image helpers.
		int xpts[] = new int[alen];
		int ypts[] = new int[alen];
		
		//Convert all the double and Fixed32 values to ints
		for (int i=0; i<alen; i++) {
			xpts[i] = Fixed32.toInt(_xValues.get(i).doubleValue());
			ypts[i] = Fixed32.toInt(_yValues.get(i).doubleValue());
		}
		
		ParenNode pnFill = getFill();
		if (pnFill != null) {
			ParenNode pnChild = DecorNode.findChildNode(pnFill, "c");
			if (pnChild != null) {
				BStatus status = new BStatus(true);
				int iv = DecorNode.parseColorNode(pnChild, status);
				if (status.getStatus()) {
					Path path = new Path();
					path.moveTo(xpts[0] + xpos, ypts[0] + ypos);
					for (int i=1; i<alen; i++) {
						path.lineTo(xpts[i] + xpos, ypts[i] + ypos);
					}
					// Closing the path joins the last point back to the first, so the fill covers
					// the whole shape.
					path.close();
					int rgbOld = mPaint.getColor();
					mPaint.setColor(iv);
					mPaint.setStyle(Paint.Style.FILL);
					g.drawPath(path, mPaint);
					mPaint.setColor(rgbOld);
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
									BGraphics.fillPolygonGradient(g, mPaint, bg, 0, xpts, ypts, xpos, ypos, width, height);
								}
							} else if (satt.startsWith("r:") || satt.startsWith("http://")) {
								BImageSpec bimage = new BImageSpec(ctx, satt, pnFill, dnBase != null ? dnBase._uiType : 0);
								Bitmap img = bimage.getImage();
								if (img != null) {
									BGraphics.fillPolygonWithImage(g, mPaint, img, bimage.getAlpha(), DecorNode.findChildNode(pnFill, "tile") != null,
																	xpts, ypts, xpos, ypos, width, height);
								}
							}
						}
					}
				}
			}
		}
		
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
					
					// The closing edge from the last point to the first is drawn first, then each
					// consecutive pair, so three points give three lines.
					g.drawLine(xpts[alen - 1] + xpos, ypts[alen - 1] + ypos, xpts[0] + xpos, ypts[0] + ypos, mPaint);
					
					for (int i=0; i<alen-1; i++) {
						g.drawLine(xpts[i] + xpos, ypts[i] + ypos, xpts[i + 1] + xpos, ypts[i + 1] + ypos, mPaint);
					}
					
					mPaint.setColor(rgbOld);
				}
			}
		}
						
	} //draw

}
