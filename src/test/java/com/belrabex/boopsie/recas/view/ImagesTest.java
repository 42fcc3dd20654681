package com.belrabex.boopsie.recas.view;

import static com.belrabex.boopsie.recas.view.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Row images through the batch service, and decor images, against the server stand-in (one for
 * each test, so it counts only that test's batch posts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
	@Rule
	public StandInServer server = new StandInServer();
	private static final int RED = 0xffdd2222, GREEN = 0xff22aa22, BLUE = 0xff2244dd, GREY = 0xffb0b0b0;
	private ActivityController<MofiHandler> mController;
	private MofiHandler mMofi;
	private CMenuAdapter mAdapter;
	private ListView mList;

	/**
	 * Starts the list screen with a channel as its home and waits until its rows are laid out.
	 */
	private void open(String sChannel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MofiHandler.class).setData(Uri.parse(server.url(sChannel, "")));
		mController = Robolectric.buildActivity(MofiHandler.class, intent).setup();
		mMofi = mController.get();
		mAdapter = (CMenuAdapter) mMofi.getListAdapter();
		mList = mMofi.getListView();
		waitFor(() -> mAdapter.getCount() > 1 && mList.getChildCount() > 1);
	}

	@After
	public void close() {
		if (mController != null)
			mController.destroy();
	}

	/**
	 * Waits until the list shows n rows, the first one starting with sFirst, and is laid out.
	 */
	private void waitList(int n, String sFirst) {
		waitFor(() -> mAdapter.getCount() == n && mAdapter.m_arColumns[0][0].startsWith(sFirst));
		waitFor(() -> true);
	}

	private static Bitmap draw(View v) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	private Bitmap drawRow(int i) {
		return draw(mList.getChildAt(i));
	}

	private static int count(Bitmap bm, IntPredicate p) {
		int n = 0;
		for (int x = 0; x < bm.getWidth(); x++)
			for (int y = 0; y < bm.getHeight(); y++)
				n += p.test(bm.getPixel(x, y)) ? 1 : 0;
		return n;
	}

	private static int count(Bitmap bm, int argb) {
		return count(bm, c -> c == argb);
	}

	/**
	 * Queues a task that holds the image post thread until release; started counts down as it
	 * runs, so every post queued before it has ended and posted its records.
	 */
	private void hold(CountDownLatch started, CountDownLatch release) {
		mAdapter.imagePostLoader.addTask(() -> {
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
	}

	private void drainPosts() {
		CountDownLatch done = new CountDownLatch(1);
		hold(done, new CountDownLatch(0));
		waitFor(() -> done.getCount() == 0);
		waitFor(() -> true);
	}

	private int batchPosts() {
		return (int) server.lines().stream().filter(s -> s.startsWith("POST /batch ")).count();
	}

	@Test
	public void rowImagesComeScaledToTheirBoxRedirectsShareThemAndMissingOnesAreAskedForOnceMore() {
		open("Pictures");
		// the first batch is queued; the post thread is held after it, so a second one must wait
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		hold(held, release);
		waitFor(() -> held.getCount() == 0);
		waitFor(() -> true);
		// 32x32 pictures fitted to the 40 px high image box; row 3 gets row 0's by a redirect record
		assertEquals(40 * 40, count(drawRow(0), RED));
		assertTrue(count(drawRow(1), GREEN) > 0);
		assertTrue(count(drawRow(2), BLUE) > 0);
		assertEquals(40 * 40, count(drawRow(3), RED));
		// the server has no missing.png: the grey crossed box stays, and it is asked for once more
		assertTrue(count(drawRow(4), GREY) > 0);
		release.countDown();
		waitFor(() -> batchPosts() == 2);
		drainPosts();
		drainPosts();
		assertEquals(2, batchPosts());
	}

	@Test
	public void aNewListAbortsTheOldBatchAndTheNewBatchRedrawsItsCells() {
		open("Home");
		mAdapter.startPostLoader();
		CountDownLatch release1 = new CountDownLatch(1), held2 = new CountDownLatch(1), release2 = new CountDownLatch(1);
		hold(new CountDownLatch(1), release1);
		mList.performItemClick(mList.getChildAt(2), 2, 2);
		waitList(5, "Red square");
		mMofi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mMofi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitList(8, "Places");
		hold(held2, release2);
		mList.performItemClick(mList.getChildAt(2), 2, 2);
		waitList(5, "Red square");
		// the first Pictures batch is answered now, but Home's list aborted it
		release1.countDown();
		waitFor(() -> held2.getCount() == 0 && batchPosts() == 1);
		waitFor(() -> true);
		Bitmap bm = drawRow(0);
		assertEquals(0, count(bm, RED));
		assertTrue(count(bm, GREY) > 0);
		View row = mList.getChildAt(0);
		shadowOf(row).clearWasInvalidated();
		release2.countDown();
		waitFor(() -> shadowOf(row).wasInvalidated());
		assertEquals(40 * 40, count(drawRow(0), RED));
	}

	@Test
	public void anRImageColumnShowsTheDrawableItNames() {
		open("Decor");
		// green_marker, drawn before any download, fitted whole into its box 40 px high
		Bitmap bm = drawRow(0);
		int nRows = 0, nColumns = 0;
		for (int y = 0; y < bm.getHeight(); y++)
			nRows += count(Bitmap.createBitmap(bm, 0, y, bm.getWidth(), 1), GREEN) > 0 ? 1 : 0;
		for (int x = 0; x < bm.getWidth(); x++)
			nColumns += count(Bitmap.createBitmap(bm, x, 0, 1, bm.getHeight()), GREEN) > 0 ? 1 : 0;
		assertEquals(40, nRows);
		assertEquals(40, nColumns);
	}

	@Test
	public void decorImagesShowAtOnceOrAreFetchedThenRedrawnByUiType() {
		open("Decor");
		View row = mList.getChildAt(0);
		Drawable divider = mList.getDivider(), screen = mList.getBackground();
		shadowOf(screen).validate();
		// the item's "r:map_mode" bg at once; the text column's http bg (uiType 4) redraws the cells
		shadowOf(row).clearWasInvalidated();
		Bitmap bm = drawRow(0);
		assertEquals(0xff6040a0, bm.getPixel(bm.getWidth() / 2, 1));
		waitFor(() -> shadowOf(row).wasInvalidated());
		bm = drawRow(0);
		assertEquals(RED, bm.getPixel(bm.getWidth() / 2, 1));
		// the separator's (uiType 6) redraws the divider only
		shadowOf(divider).validate();
		divider.setBounds(0, 0, mList.getWidth(), 4);
		divider.draw(new Canvas(bm));
		waitFor(() -> shadowOf(divider).wasInvalidated());
		assertFalse(shadowOf(screen).wasInvalidated());
		// the screen's (uiType 2) redraws the whole table, the list background with it
		draw(mList);
		waitFor(() -> shadowOf(screen).wasInvalidated());
		bm = draw(mList);
		assertEquals(BLUE, bm.getPixel(bm.getWidth() / 2, row.getBottom() + 1));
		assertEquals(GREEN, bm.getPixel(bm.getWidth() / 2, bm.getHeight() - 20));
	}
}
