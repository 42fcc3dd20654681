/*
 * Draws decor with BGraphics, DecorBackground and DecorBackgroundCell onto a 240×40 ARGB bitmap
 * and checks single pixels. Unpainted pixels read 0, so each test can show where a shape stops.
 * setUp installs a global image cache, because image fills are looked up there by URL; the third
 * test puts a bitmap in that cache and finds it painted.
 */
package com.belrabex.boopsie.recas.Graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belrabex.boopsie.recas.BoopsieApplication;
import com.belrabex.boopsie.recas.view.AsyncFullSizeImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BGraphicsTest {
	/**
	 * Defines gradient #g, running left to right from red to blue; shapes refer to it as (url #g).
	 */
	static final String GRADIENT = "(defs (lg (id #g) (gd lr) (c #f00) (c #00f)))";
	private BoopsieApplication app;
	/**
	 * Each test gets a new instance and so a fresh, fully transparent bitmap.
	 */
	private Bitmap bm = Bitmap.createBitmap(240, 40, Bitmap.Config.ARGB_8888);
	private Canvas g = new Canvas(bm);
	private Paint paint = new Paint();

	@Before
	public void setUp() {
		app = (BoopsieApplication) RuntimeEnvironment.getApplication();
		app.setGlobalImageCache(new AsyncFullSizeImageCache(app));
	}

	/**
	 * Each channel within 32 of the expected one.
	 */
	static void assertNear(int argb, int actual) {
		// sh takes 0, 8, 16 and 24, so blue, green, red and alpha are each compared. Example:
		// 0xFFFF0000 against 0xFFE81010 passes, with red off by 23 and green by 16.
		for (int sh = 0; sh < 32; sh += 8)
			assertTrue(Integer.toHexString(actual), Math.abs(((argb >>> sh) & 0xff) - ((actual >>> sh) & 0xff)) <= 32);
	}

	@Test
	public void backgroundGradientRunsBetweenItsEndsOverTheBaseColour() {
		// A plain colour background makes this return false and paint nothing, even with green
		// passed as the base colour.
		assertFalse(BGraphics.backgroundGradient(g, paint, DecorNode.FromAttributes("(bg (c #fff))", 4), 0xFF00FF00, 0, 0, 240, 40));
		assertEquals(0, bm.getPixel(100, 20));

		// The fill names #G, yet it still resolves the gradient defined as #g.
		assertTrue(BGraphics.backgroundGradient(g, paint, DecorNode.FromAttributes(GRADIENT + "(bg (url #G))", 4), 0, 0, 0, 240, 40));
		assertNear(0xFFFF0000, bm.getPixel(0, 20));
		assertNear(0xFF0000FF, bm.getPixel(239, 20));

		DecorNode dn = DecorNode.FromAttributes("(defs (lg (id #h) (gd tb) (alpha 0) (c #f00) (c #00f))) (bg (url #h))", 4);
		// At alpha 0 the gradient adds nothing, so the base green is what remains.
		BGraphics.backgroundGradient(g, paint, dn, 0xFF00FF00, 0, 0, 240, 40);
		assertEquals(0xFF00FF00, bm.getPixel(0, 0));
	}

	@Test
	public void shapesFillAndStrokeInTheirBox() {
		DecorNode dn = DecorNode.FromAttributes(GRADIENT + "(bg (rect (x 2) (y 2) (width 16) (height 16) (fill (c #f00)))"
				+ " (orect inset (x 20) (y 0) (width 200) (height 20) (fill (c #f00)) (stroke (c #00f)))"
				+ " (rrect (x 44) (y 0) (width 20) (height 20) (rx 8) (ry 8) (fill (url #g)))"
				+ " (ellipse (cx 76) (cy 10) (rx 10) (ry 10) (fill (url #g)))"
				+ " (ellipse (cx 98) (cy 10) (rx 10) (ry 10) (fill (url r:map_mode.png)))"
				+ " (polygon (point 110 0) (point 130 0) (point 110 20) (fill (url r:map_mode.png)))"
				+ " (polygon (point 220 0) (point 240 0) (point 220 20) (fill (url #g)))"
				+ " (line (x1 0) (y1 30) (x2 239) (y2 30) (stroke (c #00f)))"
				+ " (polyline (point 0 36) (point 160 36) (point 160 20) (stroke (c #0f0))))", 4);
		// The stroke width used by the outline, line and polyline checks below.
		paint.setStrokeWidth(4);
		// The last argument is false, so nothing is clipped; the second drawing passes true.
		BGraphics.drawShapes(app, g, paint, "bg", dn, 0, 0, 240, 40, false);
		assertEquals(0xFFFF0000, bm.getPixel(10, 10));
		// The point lies just outside the rect, which starts at 2.
		assertEquals(0, bm.getPixel(1, 1));
		// orect: the inset box is 20..40 wide, outlined only.
		assertEquals(0xFF0000FF, bm.getPixel(20, 10));
		assertEquals(0, bm.getPixel(30, 10));
		// rrect: rounded corner left empty, gradient from its own left edge.
		assertEquals(0, bm.getPixel(44, 0));
		assertNear(0xFFFF0000, bm.getPixel(45, 10));
		assertNear(0xFF0000FF, bm.getPixel(63, 10));
		// ellipses: gradient and image, corners of their boxes empty.
		assertNear(0xFFFF0000, bm.getPixel(67, 10));
		// The point is at the corner of the ellipse's box: 9 from the centre on each axis, and 81
		// + 81 = 162 > 100 = r².
		assertEquals(0, bm.getPixel(67, 1));
		assertEquals(0xFF6040A0, bm.getPixel(98, 10));
		// polygons: triangles with the image and the gradient laid over the whole box.
		assertEquals(0xFF6040A0, bm.getPixel(114, 4));
		// The point is outside the first triangle: 18 + 18 = 36 exceeds its 20-pixel legs.
		assertEquals(0, bm.getPixel(128, 18));
		// The point is inside the last triangle, near the right of its 220..240 box, so it shows
		// the gradient's blue end.
		assertNear(0xFF0000FF, bm.getPixel(235, 2));
		assertEquals(0, bm.getPixel(238, 18));
		// line and polyline strokes; the polyline is not closed.
		assertEquals(0xFF0000FF, bm.getPixel(100, 30));
		assertEquals(0xFF00FF00, bm.getPixel(100, 36));
		assertEquals(0xFF00FF00, bm.getPixel(160, 25));
		// (140, 22) lies on the segment that would join (160, 20) back to (0, 36): 36 − 16·140/160
		// = 22. It stays empty, so the polyline is not closed.
		assertEquals(0, bm.getPixel(140, 22));

		// Clipped to a box 10 wide, the rect is cut.
		bm.eraseColor(0);
		BGraphics.drawShapes(app, g, paint, "bg", dn, 0, 0, 10, 40, true);
		assertEquals(0xFFFF0000, bm.getPixel(8, 10));
		// x = 12 is inside the rect but past the 10-pixel clip.
		assertEquals(0, bm.getPixel(12, 10));
	}

	@Test
	public void anImageFillIsFoundByItsUrlAsWritten() {
		// The cache key keeps the query string, and the fill URL must match it exactly.
		String sUrl = "http://localhost/img/Blue.png?Size=L";
		Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xFF0000FF);
		app.getGlobalImageCache().addToCache(sUrl, blue);
		DecorNode dn = DecorNode.FromAttributes("(bg (rect (x 0) (y 0) (width 20) (height 20) (fill (url " + sUrl + ")))"
				+ " (ellipse (cx 40) (cy 10) (rx 10) (ry 10) (fill (url " + sUrl + ")))"
				+ " (polygon (point 60 0) (point 80 0) (point 60 20) (fill (url " + sUrl + "))))", 4);
		BGraphics.drawShapes(app, g, paint, "bg", dn, 0, 0, 240, 40, false);
		assertEquals(0xFF0000FF, bm.getPixel(10, 10));
		assertEquals(0xFF0000FF, bm.getPixel(40, 10));
		assertEquals(0xFF0000FF, bm.getPixel(64, 4));
	}

	@Test
	public void dividerAndSelectorPaintTheirDecor() {
		DecorBackground divider = new DecorBackground();
		divider.setContext(app);
		divider.setFG(0xFFCCCCCC);
		divider.setBounds(0, 0, 100, 2);
		divider.draw(g);
		// With no decor node, the divider is filled with its FG colour.
		assertEquals(0xFFCCCCCC, bm.getPixel(50, 1));
		divider.setDecorNode(DecorNode.FromAttributes("(height 2) (bg (url r:map_mode.png))", 6));
		divider.draw(g);
		assertEquals(0xFF6040A0, bm.getPixel(50, 1));
		// The bounds are 2 pixels high, so row 2 stays empty.
		assertEquals(0, bm.getPixel(50, 2));

		DecorBackgroundCell selector = new DecorBackgroundCell();
		selector.setContext(app);
		// A plain background is not enough for the selector; only an sbg colour or gradient can be
		// drawn.
		assertFalse(selector.canDraw(DecorNode.FromAttributes("(bg (c #f00))", 4)));
		DecorNode dn = DecorNode.FromAttributes("(sbg (c #0f0))", 4);
		assertTrue(selector.canDraw(dn));
		selector.setDecorNode(dn);
		selector.setBounds(0, 10, 240, 20);
		selector.draw(g);
		assertEquals(0xFF00FF00, bm.getPixel(100, 15));
		dn = DecorNode.FromAttributes(GRADIENT + "(sbg (url #g))", 4);
		assertTrue(selector.canDraw(dn));
		selector.setDecorNode(dn);
		selector.draw(g);
		assertNear(0xFFFF0000, bm.getPixel(0, 15));
		assertNear(0xFF0000FF, bm.getPixel(239, 15));
	}
}
