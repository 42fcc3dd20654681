/*
 * Checks the static generic cache helpers on a plain Vector. Adding the same image twice keeps one
 * entry, and an image is found by any URL added to it. Once 32 images are held, the next add drops
 * the oldest.
 */
package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules of the image caches the list and the decor share.
 */
public class AsyncFullSizeImageCacheTest {
	@Test
	public void theGenericCacheKeepsTheNewestAndFindsAnImageByAnyOfItsUrls() {
		// bounded to 32, oldest out; an image is held once
		Vector<AsyncImage> cache = new Vector<AsyncImage>();
		// u0 also answers to alias. Adding it twice still counts once, so u0 to u31 make exactly
		// 32 entries and u0 is still held.
		AsyncImage first = new AsyncImage("u0", null);
		first.addUrl("alias");
		AsyncFullSizeImageCache.addToGenericCache(cache, first);
		AsyncFullSizeImageCache.addToGenericCache(cache, first);
		for (int i = 1; i < 32; i++)
			AsyncFullSizeImageCache.addToGenericCache(cache, new AsyncImage("u" + i, null));
		assertSame(first, AsyncFullSizeImageCache.isImageCachedGeneric(cache, "u0"));
		assertSame(first, AsyncFullSizeImageCache.isImageCachedGeneric(cache, "alias"));
		// The 33rd image pushes out the oldest, u0, so its alias misses while u1 and the new u32
		// remain.
		AsyncFullSizeImageCache.addToGenericCache(cache, new AsyncImage("u32", null));
		assertNull(AsyncFullSizeImageCache.isImageCachedGeneric(cache, "alias"));
		assertNotNull(AsyncFullSizeImageCache.isImageCachedGeneric(cache, "u1"));
		assertNotNull(AsyncFullSizeImageCache.isImageCachedGeneric(cache, "u32"));
	}
}
