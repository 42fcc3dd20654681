/*
 * Paints the list divider: its bounds are filled with mFG, then, when a decor node is set, that
 * decor's background is drawn over it with mFG as the gradient base. The setters should be called
 * before draw, since the context is used to load the decor's images.
 */
package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The list's divider: the separator decor's background over the foreground colour.
 */
public class DecorBackground extends Drawable {
	private Context mContext;
	private int mFG;
	private DecorNode mDecorNode;
	private Paint mPaint = new Paint();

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
		Rect r = getBounds();
		// Filling first keeps the bounds showing mFG when the decor node is null or has no colour,
		// gradient or image.
		BGraphics.drawPath(canvas, mPaint, BGraphics.rectPath(r.left, r.top, r.width(), r.height()), null, mFG, Paint.Style.FILL);
		if (mDecorNode != null)
			BGraphics.drawBackground(mContext, canvas, mPaint, mDecorNode, mFG, r.left, r.top, r.width(), r.height());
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
