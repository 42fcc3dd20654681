package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BRect extends BShape {

	double _x, _y, _width, _height, _rx, _ry;

	public BRect(int iType) {
		super(iType);
	}

	public boolean isValid() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setX(double x) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setY(double y) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setWidth(double width) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setHeight(double height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setRX(double rx) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setRY(double ry) {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	public void draw(Context ctx, Canvas g, Paint mPaint, DecorNode dnBase, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}
}
