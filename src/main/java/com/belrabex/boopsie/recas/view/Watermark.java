package com.belrabex.boopsie.recas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belrabex.boopsie.recas.Graphics.DecorNode;

/**
 * The list's background: the screen decor, then the bitmap centred.
 */
public class Watermark extends Drawable {
	private BitmapDrawable mBitmap;
	private Context mContext;
	private DecorNode mDecorNode;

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
