package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Type 1 rect, 2 rrect (corners rounded by rx/ry), 3 orect (outline only: its fill is not drawn).
 */
public class BRect extends BShape {

	double _x, _y, _width, _height, _rx, _ry;
	private int _maskSet;
	private static final int VAL_X = 1;
	private static final int VAL_Y = 2;
	private static final int VAL_WIDTH = 4;
	private static final int VAL_HEIGHT = 8;
	/**
	 * x, y, width and height must all be set; rx and ry are optional (0).
	 */
	private static final int MASK_RECT = VAL_X | VAL_Y | VAL_WIDTH | VAL_HEIGHT;

	public BRect(int iType) {
		super(iType);
	}

	public boolean isValid() {
		switch (super.getType()) {
			case 1:
			case 2:
			case 3:
				return (_maskSet & MASK_RECT) == MASK_RECT;
			default:
				return false;
		}
	}

	public void setX(double x) {
		_x = x;
		_maskSet |= VAL_X;
	}

	public void setY(double y) {
		_y = y;
		_maskSet |= VAL_Y;
	}

	public void setWidth(double width) {
		_width = width;
		_maskSet |= VAL_WIDTH;
	}

	public void setHeight(double height) {
		_height = height;
		_maskSet |= VAL_HEIGHT;
	}

	public void setRX(double rx) {
		_rx = rx;
	}

	public void setRY(double ry) {
		_ry = ry;
	}

	@Override
	public void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase, int x, int y, int width, int height) {
		// x/y are offsets from the box's corner. Inset: width/height are the margins kept from the
		// right/bottom, so a box 100 wide with x 10 and width 20 gives a rect 70 wide at x+10.
		int myx = x + Fixed32.toInt(_x);
		int myy = y + Fixed32.toInt(_y);
		int mywidth = Fixed32.toInt(_width);
		int myheight = Fixed32.toInt(_height);
		if (getInset()) {
			mywidth = width - (Fixed32.toInt(_x) + mywidth);
			myheight = height - (Fixed32.toInt(_y) + myheight);
		}
		// A zero or negative size draws neither fill nor stroke.
		if (mywidth <= 0 || myheight <= 0)
			return;

		Path path = new Path();
		RectF r = new RectF(myx, myy, myx + mywidth, myy + myheight);
		if (getType() == 2)
			path.addRoundRect(r, (float) _rx, (float) _ry, Path.Direction.CW);
		else
			path.addRect(r, Path.Direction.CW);

		// A "c" colour wins over a url: a "#id" gradient or an image.
		ParenNode pnFill = getFill();
		if (pnFill != null && getType() != 3) {
			ParenNode pnChild = DecorNode.findChildNode(pnFill, DecorNode.C_lowercase_c);
			ParenNode pnUrl = DecorNode.findChildNode(pnFill, DecorNode.C_lowercase_url);
			if (pnChild != null) {
				BStatus status = new BStatus(true);
				int iv = DecorNode.parseColorNode(pnChild, status);
				if (status.getStatus())
					BGraphics.drawPath(g, mPaint, path, null, iv, Paint.Style.FILL);
			} else if (pnUrl != null && pnUrl.firstChild() != null) {
				String satt = pnUrl.firstChild().TID();
				if (satt.startsWith("#")) {
					BLinearGradient bg = dnBase.hasGradientId(satt);
					if (bg != null)
						BGraphics.fillPathGradient(g, mPaint, bg, 0, path, myx, myy, mywidth, myheight);
				} else if (satt.startsWith("r:") || satt.startsWith("http://")) {
					BImageSpec bimage = new BImageSpec(ctx, satt, pnFill, dnBase != null ? dnBase._uiType : 0);
					Bitmap img = bimage.getImage();
					// A remote image not yet cached is skipped on this pass.
					if (img != null)
						BGraphics.fillPathImage(g, mPaint, img, bimage.getAlpha(), DecorNode.findChildNode(pnFill, DecorNode.C_lowercase_tile) != null, path, myx, myy, mywidth, myheight);
				}
			}
		}

		// Only a "c" colour stroke is drawn, over the fill.
		ParenNode pn = getStroke();
		if (pn != null && pn.TID().toLowerCase().equals(DecorNode.C_lowercase_c)) {
			BStatus status = new BStatus(true);
			int iv = DecorNode.parseColorNode(pn, status);
			if (status.getStatus())
				BGraphics.drawPath(g, mPaint, path, null, iv, Paint.Style.STROKE);
		}
	}
}
