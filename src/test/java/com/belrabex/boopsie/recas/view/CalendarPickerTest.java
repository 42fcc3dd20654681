/*
 * Checks CalendarPicker, a list built from the parallel 'choices' and 'values' extras. Tapping row
 * i finishes with RESULT_OK and values[i] under 'value'. Back or Menu finishes with
 * RESULT_CANCELED.
 */
package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerTest {
	private static CalendarPicker start() {
		// The lists are parallel: Home maps to 3 and Work to 7. A tap on row 1 must therefore
		// return 7, not the row index.
		Intent i = new Intent().putExtra("choices", new ArrayList<String>(Arrays.asList("Home", "Work")))
				.putExtra("values", new ArrayList<Integer>(Arrays.asList(3, 7)));
		return Robolectric.buildActivity(CalendarPicker.class, i).setup().get();
	}

	@Test
	public void listsTheChoicesAndReturnsTheChosenValue() {
		CalendarPicker p = start();
		ListView lv = p.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Work", lv.getAdapter().getItem(1));
		shadowOf(lv).performItemClick(1);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(7, shadowOf(p).getResultIntent().getIntExtra("value", 0));
	}

	@Test
	public void backAndMenuCancel() {
		// Each key gets a fresh picker, since the previous one has already finished.
		for (int code : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			CalendarPicker p = start();
			p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			assertTrue(p.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		}
	}
}
