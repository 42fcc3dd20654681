package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Vector;

/**
 * Drawing helpers for decor backgrounds, shapes and fills.
 */
public class BGraphics {

	/**
	 * The decor's background over rgbBase in the box: its bg colour, else its bg gradient, else
	 * its bg resource image; then its "bg" shapes, clipped to the box.
	 */
	public static void drawBackground(Context ctx, Canvas g, Paint mPaint, DecorNode dn, int rgbBase, int x, int y, int width, int height) {
		if (dn.hasBGColor()) {
			drawPath(g, mPaint, rectPath(x, y, width, height), null, dn.getBGColor(), Paint.Style.FILL);
		} else if (!backgroundGradient(g, mPaint, dn, rgbBase, x, y, width, height)) {
			backgroundResourceImage(ctx, g, mPaint, dn, x, y, width, height);
		}
		drawShapes(ctx, g, mPaint, DecorNode.C_lowercase_bg, dn, x, y, width, height, true);
	}

	/**
	 * Fills the box with the decor's "bg" gradient over rgbBase. False when there is none.
	 */
	public static boolean backgroundGradient(Canvas g, Paint mPaint, DecorNode dn, int rgbBase, int x, int y, int width, int height) {
		BLinearGradient bg = (dn != null) ? dn.hasGradient(DecorNode.C_lowercase_bg) : null;
		if (bg == null)
			return false;
		fillPathGradient(g, mPaint, bg, rgbBase, rectPath(x, y, width, height), x, y, width, height);
		return true;
	}

	/**
	 * Fills the box with the decor's "bg" url image: tiled from the box's corner when the bg node
	 * holds "tile", else stretched to the box. False when there is no such image.
	 */
	public static boolean backgroundResourceImage(Context ctx, Canvas g, Paint mPaint, DecorNode dn, int x, int y, int width, int height) {
		Bitmap img = dn.hasResourceImage(ctx, DecorNode.C_lowercase_bg);
		if (img == null)
			return false;
		boolean bTile = dn.nodeHasTag(DecorNode.C_lowercase_bg, DecorNode.C_lowercase_tile) != null;
		fillPathImage(g, mPaint, img, 255, bTile, rectPath(x, y, width, height), x, y, width, height);
		return true;
	}

	/**
	 * Draws the shapes stored under sTag, in order, in the box; bClip keeps them inside it.
	 */
	public static void drawShapes(Context ctx, Canvas g, Paint mPaint, String sTag, DecorNode dn, int x, int y, int width, int height, boolean bClip) {
		Vector<BShape> shapes = dn.hasShape(sTag) ? dn.getShapesForTag(sTag) : null;
		if (shapes == null)
			return;
		g.save();
		if (bClip)
			g.clipRect(x, y, x + width, y + height);
		for (int i=0; i<shapes.size(); i++) {
			shapes.elementAt(i).draw(ctx, g, mPaint, dn, x, y, width, height);
		}
		g.restore();
	}

	public static void fillEllipseGradient(Canvas g, Paint mPaint, BLinearGradient bg, int rgbBase, int x, int y, int width, int height) {
		fillPathGradient(g, mPaint, bg, rgbBase, ovalPath(x, y, width, height), x, y, width, height);
	}

	public static void fillEllipseImage(Canvas g, Paint mPaint, Bitmap img, int alpha, boolean bTile, int x, int y, int width, int height) {
		fillPathImage(g, mPaint, img, alpha, bTile, ovalPath(x, y, width, height), x, y, width, height);
	}

	/**
	 * The points are relative to xpos/ypos; the gradient spans the box.
	 */
	public static void fillPolygonGradient(Canvas g, Paint mPaint, BLinearGradient bg, int rgbBase, int[] xpts, int[] ypts, int xpos, int ypos, int width, int height) {
		fillPathGradient(g, mPaint, bg, rgbBase, polygonPath(xpts, ypts, xpos, ypos), xpos, ypos, width, height);
	}

	/**
	 * The points are relative to xpos/ypos; the image is placed on the box.
	 */
	public static void fillPolygonWithImage(Canvas g, Paint mPaint, Bitmap img, int alpha, boolean bTile, int[] xpts, int[] ypts, int xpos, int ypos, int width, int height) {
		fillPathImage(g, mPaint, img, alpha, bTile, polygonPath(xpts, ypts, xpos, ypos), xpos, ypos, width, height);
	}

	/**
	 * The image scaled to width x height.
	 */
	public static Bitmap sizeImage(Bitmap img, int width, int height) {
		return Bitmap.createScaledBitmap(img, width, height, true);
	}

	static Path rectPath(int x, int y, int width, int height) {
		Path path = new Path();
		path.addRect(x, y, x + width, y + height, Path.Direction.CW);
		return path;
	}

	private static Path ovalPath(int x, int y, int width, int height) {
		Path path = new Path();
		path.addOval(new RectF(x, y, x + width, y + height), Path.Direction.CW);
		return path;
	}

	private static Path polygonPath(int[] xpts, int[] ypts, int xpos, int ypos) {
		Path path = new Path();
		path.moveTo(xpts[0] + xpos, ypts[0] + ypos);
		for (int i=1; i<xpts.length; i++) {
			path.lineTo(xpts[i] + xpos, ypts[i] + ypos);
		}
		path.close();
		return path;
	}

	/**
	 * Paints the path with argb, or with the shader at argb's alpha, and puts the paint back.
	 */
	static void drawPath(Canvas g, Paint mPaint, Path path, Shader shader, int argb, Paint.Style style) {
		int argbOld = mPaint.getColor();
		Paint.Style psOld = mPaint.getStyle();
		mPaint.setColor(argb);
		mPaint.setStyle(style);
		mPaint.setShader(shader);
		g.drawPath(path, mPaint);
		mPaint.setShader(null);
		mPaint.setStyle(psOld);
		mPaint.setColor(argbOld);
	}

	/**
	 * Fills the path with rgbBase, then with the gradient laid over the box in its direction, its
	 * stops in percent of the box and its alpha on every colour.
	 */
	static void fillPathGradient(Canvas g, Paint mPaint, BLinearGradient bg, int rgbBase, Path path, int x, int y, int width, int height) {
		drawPath(g, mPaint, path, null, rgbBase, Paint.Style.FILL);
		int[] colors = bg.getColors();
		if (colors == null)
			return;
		int n = colors.length;
		int[] argb = new int[n];
		float[] pos = new float[n];
		for (int i=0; i<n; i++) {
			argb[i] = (bg.getAlpha() << 24) | colors[i];
			pos[i] = bg.getStops()[i] / 100f;
		}
		if (n == 1) {
			drawPath(g, mPaint, path, null, argb[0], Paint.Style.FILL);
			return;
		}
		float x0 = x, y0 = y, x1 = x, y1 = y;
		switch (bg.getType()) {
			case BLinearGradient.GRADIENT_TB:
				y1 = y + height;
				break;
			case BLinearGradient.GRADIENT_BT:
				y0 = y + height;
				break;
			case BLinearGradient.GRADIENT_LR:
				x1 = x + width;
				break;
			case BLinearGradient.GRADIENT_RL:
				x0 = x + width;
				break;
		}
		drawPath(g, mPaint, path, new LinearGradient(x0, y0, x1, y1, argb, pos, Shader.TileMode.CLAMP), 0xFF000000, Paint.Style.FILL);
	}

	/**
	 * Fills the path with the image at alpha: tiled from the box's corner, or stretched to the box.
	 */
	static void fillPathImage(Canvas g, Paint mPaint, Bitmap img, int alpha, boolean bTile, Path path, int x, int y, int width, int height) {
		Shader.TileMode tm = bTile ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
		BitmapShader shader = new BitmapShader(img, tm, tm);
		Matrix m = new Matrix();
		if (!bTile)
			m.setScale((float) width / img.getWidth(), (float) height / img.getHeight());
		m.postTranslate(x, y);
		shader.setLocalMatrix(m);
		drawPath(g, mPaint, path, shader, alpha << 24, Paint.Style.FILL);
	}
}
