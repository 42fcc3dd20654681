/*
 * Runs the splash activity under Robolectric with native graphics. The test checks that the screen
 * colour follows the splash image's corner pixel. It then checks that, after the delay, the splash
 * starts the list screen with the home URL and the mofi type and finishes.
 */
package com.belrabex.boopsie.recas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrabex.boopsie.recas.view.MofiHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoopsieTest {
	@Test
	public void splashPaintsItsCornerColourThenStartsTheListScreen() {
		Boopsie splash = Robolectric.buildActivity(Boopsie.class).setup().get();
		Bitmap bm = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash)).getDrawable()).getBitmap();
		int iCorner = bm.getPixel(0, 0);
		// The corner pixel is made opaque before the comparison, so the background must show that
		// colour at full alpha.
		assertEquals(0xff000000 | iCorner, ((ColorDrawable) splash.findViewById(R.id.screen).getBackground()).getColor());
		// The placeholder splash is dark navy, so the "powered by" text is white.
		assertEquals(0xFFFFFFFF, ((TextView) splash.findViewById(R.id.powered_by_boopsie)).getCurrentTextColor());
		// Nothing has started before the main looper is advanced.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Runs the tasks that fall due within 1.2 s, so the splash must schedule its launch inside
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MofiHandler.class.getName(), started.getComponent().getClassName());
		assertEquals("http://localhost/i/Home/&b-pin=live.portal", started.getDataString());
		assertEquals("application/x-mofi", started.getType());
		assertEquals(true, splash.isFinishing());
	}
}
