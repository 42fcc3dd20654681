package com.belrabex.boopsie.recas;

import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belrabex.boopsie.recas.view.CMenuAdapter;
import com.belrabex.boopsie.recas.view.MofiHandler;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the host's part of starting the app (run by ./start.sh, not by the test run): starts the
 * splash activity, follows it to the list screen, waits for the home list, types the system
 * property "search" into the search field when it is given, prints the rows the list shows and
 * writes a PNG of the screen to target/screen.png. The server must be running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private static void waitFor(BooleanSupplier cond, long ms) {
		long tEnd = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (!cond.getAsBoolean() && System.currentTimeMillis() < tEnd);
	}

	@Test
	public void start() throws Exception {
		Boopsie splash = Robolectric.buildActivity(Boopsie.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		MofiHandler mofi = Robolectric.buildActivity(MofiHandler.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		CMenuAdapter adapter = (CMenuAdapter) mofi.getListAdapter();
		final int[] aChanges = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				aChanges[0]++;
			}
		});
		// The first change is the "Loading..." row, the second the home list.
		waitFor(() -> aChanges[0] >= 2, 30000);
		String sSearch = System.getProperty("search", "");
		if (sSearch.length() > 0) {
			int nBefore = aChanges[0];
			mofi._cEditText.setText(sSearch);
			waitFor(() -> aChanges[0] > nBefore, 10000);
			System.out.println(aChanges[0] > nBefore ? "Rows for \"" + sSearch + "\":" : "No rows for \"" + sSearch + "\"; the list stays:");
		}
		waitFor(() -> mofi.getListView().getChildCount() > 0, 2000);
		for (int i = 0; i < adapter.getCount(); i++)
			System.out.println((i + 1) + ". " + adapter.m_arColumns[i][0].replace("|", " | "));

		View content = mofi.findViewById(android.R.id.content);
		Bitmap bm = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
