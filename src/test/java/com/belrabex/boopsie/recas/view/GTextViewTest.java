/*
 * Checks GTextView by drawing it into a 200x40 bitmap in native graphics mode and finding the
 * first and last columns with a mostly opaque pixel. The tests show it draws nothing without text
 * and invalidates itself when the text changes. It also measures to no more than an AT_MOST width
 * and places its text centred, or at the left or right edge by gravity.
 */
package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The list screen's title view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GTextViewTest {
	private GTextView mView = new GTextView(RuntimeEnvironment.getApplication());
	private Bitmap mBitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);

	private void layOut() {
		mView.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		mView.layout(0, 0, 200, 40);
	}

	/**
	 * The first and last columns that hold a drawn pixel.
	 */
	private int[] drawnColumns() {
		// The bitmap is cleared to transparent first, so the columns reflect only this draw. A
		// result of -1 in both slots means nothing was drawn.
		mBitmap.eraseColor(0);
		mView.draw(new Canvas(mBitmap));
		int first = -1, last = -1;
		for (int x = 0; x < mBitmap.getWidth(); x++)
			for (int y = 0; y < mBitmap.getHeight(); y++)
				if (Color.alpha(mBitmap.getPixel(x, y)) > 128) {
					first = first < 0 ? x : first;
					last = x;
				}
		return new int[] { first, last };
	}

	@Test
	public void drawsNothingBeforeItsTextAndRedrawsWhenItChanges() {
		layOut();
		assertEquals(-1, drawnColumns()[0]);
		mView.setText("Agenda");
		shadowOf(mView).clearWasInvalidated();
		mView.setText("Places");
		assertTrue(shadowOf(mView).wasInvalidated());
	}

	@Test
	public void staysWithinAnAtMostWidthAndPlacesTextByGravity() {
		mView.setText("A title far wider than the room the parent leaves for it");
		mView.measure(MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(40, MeasureSpec.AT_MOST));
		assertEquals(50, mView.getMeasuredWidth());

		mView.setText("Places");
		layOut();
		int[] centred = drawnColumns();
		// Centred text leaves more than 40 px free on each side of the 200 px width.
		assertTrue(centred[0] > 40 && centred[1] < 160);
		mView.setGravity(Gravity.LEFT);
		assertTrue(drawnColumns()[0] < 4);
		mView.setGravity(Gravity.RIGHT);
		assertTrue(drawnColumns()[1] > 195);
	}
}
