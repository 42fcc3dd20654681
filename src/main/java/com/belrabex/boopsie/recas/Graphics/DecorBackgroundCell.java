package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The list's selector: the item decor's selected background (sbg colour or gradient).
 */
public class DecorBackgroundCell extends Drawable {
	private Context mContext;
	private DecorNode mDecorNode;

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public void setDecorNode(DecorNode dn) {
		mDecorNode = dn;
	}

	/**
	 * True for an item decor with a selected background colour or gradient.
	 */
	public boolean canDraw(DecorNode dn) {
		return dn != null && (dn.hasSelectedBGColor() || dn.hasGradient(DecorNode.C_lowercase_sbg) != null);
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
