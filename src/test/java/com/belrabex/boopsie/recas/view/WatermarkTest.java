/*
 * Checks that a Watermark paints its decor node across its whole bounds and then its drawable
 * centred on top, by drawing into a real bitmap and reading back single pixels.
 */
package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.belrabex.boopsie.recas.Graphics.DecorNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap and Canvas really render, so getPixel reads what draw painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
	@Test
	public void screenDecorUnderTheCentredBitmap() {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap img = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		img.eraseColor(0xFF0000FF);
		Watermark wm = new Watermark(new BitmapDrawable(app.getResources(), img));
		wm.setContext(app);
		wm.setDecorNode(DecorNode.FromAttributes("(bg (c #0f0) (rect (x 0) (y 0) (width 5) (height 5) (fill (c #f00))))", 2));
		wm.setBounds(0, 0, 100, 40);
		Bitmap bm = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		wm.draw(new Canvas(bm));
		// Centring the 10x10 image in 100x40 gives left (100-10)/2 = 45 and top (40-10)/2 = 15, so
		// blue covers x 45 to 54 and y 15 to 24: (45,15) and (54,24) are its corners, and (44,20)
		// and (55,25) fall just outside it on the green background.
		assertEquals(0xFFFF0000, bm.getPixel(1, 1));
		assertEquals(0xFF00FF00, bm.getPixel(44, 20));
		assertEquals(0xFF0000FF, bm.getPixel(45, 15));
		assertEquals(0xFF0000FF, bm.getPixel(54, 24));
		assertEquals(0xFF00FF00, bm.getPixel(55, 25));
	}
}
