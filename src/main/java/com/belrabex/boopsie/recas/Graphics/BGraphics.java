package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing helpers for decor backgrounds, shapes and fills.
 */
public class BGraphics {

	public static boolean backgroundGradient(Canvas g, Paint mPaint, DecorNode dn, int rgbBase, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static boolean backgroundResourceImage(Context ctx, Canvas g, Paint mPaint, DecorNode dn, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void drawShapes(Context ctx, Canvas g, Paint mPaint, String sTag, DecorNode dn, int x, int y, int width, int height, boolean bClip) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void fillEllipseGradient(Canvas g, Paint mPaint, BLinearGradient bg, int rgbBase, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void fillEllipseImage(Canvas g, Paint mPaint, Bitmap img, int alpha, boolean bTile, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void fillPolygonGradient(Canvas g, Paint mPaint, BLinearGradient bg, int rgbBase, int[] xpts, int[] ypts, int xpos, int ypos, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void fillPolygonWithImage(Canvas g, Paint mPaint, Bitmap img, int alpha, boolean bTile, int[] xpts, int[] ypts, int xpos, int ypos, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static Bitmap sizeImage(Bitmap img, int width, int height) {
		throw new UnsupportedOperationException("issue 3");
	}
}
