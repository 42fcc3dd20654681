package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The list's selector: the item decor's selected background (sbg colour or gradient).
 */
public class DecorBackgroundCell extends Drawable {
	private Context mContext;
	private DecorNode mDecorNode;
	private Paint mPaint = new Paint();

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
		// The sbg gradient is laid over the sbg colour, or over nothing.
		Rect r = getBounds();
		Path path = BGraphics.rectPath(r.left, r.top, r.width(), r.height());
		int rgbBase = mDecorNode.hasSelectedBGColor() ? mDecorNode.getSelectedBGColor() : 0;
		BLinearGradient bg = mDecorNode.hasGradient(DecorNode.C_lowercase_sbg);
		if (bg != null)
			BGraphics.fillPathGradient(canvas, mPaint, bg, rgbBase, path, r.left, r.top, r.width(), r.height());
		else
			BGraphics.drawPath(canvas, mPaint, path, null, rgbBase, Paint.Style.FILL);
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
