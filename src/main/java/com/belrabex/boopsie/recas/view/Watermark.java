/*
 * A drawable that lays a decor node under a fixed bitmap. setDecorNode redraws it, and setContext
 * should come first, because drawBackground receives that context.
 */
package com.belrabex.boopsie.recas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belrabex.boopsie.recas.Graphics.BGraphics;
import com.belrabex.boopsie.recas.Graphics.DecorNode;

/**
 * The list's background: the screen decor, then the bitmap centred.
 */
public class Watermark extends Drawable {
	private BitmapDrawable mBitmap;
	private Context mContext;
	private DecorNode mDecorNode;
	private Paint mPaint = new Paint();

	public Watermark(BitmapDrawable bmd) {
		mBitmap = bmd;
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public void setDecorNode(DecorNode dn) {
		mDecorNode = dn;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		if (mDecorNode != null)
			BGraphics.drawBackground(mContext, canvas, mPaint, mDecorNode, 0, r.left, r.top, r.width(), r.height());
		if (mBitmap != null) {
			Bitmap bm = mBitmap.getBitmap();
			// Integer centring: bounds 480 wide and a 100-pixel bitmap put its left edge at left +
			// 190, and a bitmap wider than the bounds gets a negative offset.
			canvas.drawBitmap(bm, r.left + (r.width() - bm.getWidth()) / 2, r.top + (r.height() - bm.getHeight()) / 2, null);
		}
	}

	/**
	 * Alpha and colour filter calls change nothing; the drawable always reports itself as
	 * translucent.
	 */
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
