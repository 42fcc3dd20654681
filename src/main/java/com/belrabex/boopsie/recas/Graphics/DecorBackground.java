package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The list's divider: the separator decor's background over the foreground colour.
 */
public class DecorBackground extends Drawable {
	private Context mContext;
	private int mFG;
	private DecorNode mDecorNode;

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public void setFG(int rgb) {
		mFG = rgb;
	}

	public void setDecorNode(DecorNode dn) {
		mDecorNode = dn;
	}

	@Override
	public void draw(Canvas canvas) {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
