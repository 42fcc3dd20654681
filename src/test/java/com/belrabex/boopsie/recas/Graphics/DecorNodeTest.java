/*
 * Checks how DecorNode.FromAttributes turns a parenthesised attribute string into a node tree, and
 * how its getters read colours, margins, layout, alignment, gradients and shapes from it. Each
 * test builds one node from a literal string and asserts the values the getters derive. A
 * malformed value leaves that property unset instead of failing the parse.
 */
package com.belrabex.boopsie.recas.Graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecorNodeTest {
	@Test
	public void coloursInEveryFormAndBadOnes() {
		// A colour may be #rgb, #argb, #rrggbb or #aarrggbb. Each short digit is doubled, so #8f00
		// gives alpha 88, red FF, green and blue 00, that is 0x88FF0000. Six digits get an opaque
		// FF alpha.
		DecorNode dn = DecorNode.FromAttributes("(fg (c #f00)) (bg (c #8f00)) (sfg (c #102030)) (sbg (c #80102030))", 4);
		assertEquals(0xFFFF0000, dn.getFGColor());
		assertEquals(0x88FF0000, dn.getBGColor());
		assertEquals(0xFF102030, dn.getSelectedFGColor());
		assertEquals(0x80102030, dn.getSelectedBGColor());

		// A plain decimal is taken as the colour value itself, so 255 stays 255 with zero alpha. A
		// two-digit hex, a colour name or a url in place of c leaves the colour unset, and a null
		// string gives no node at all.
		dn = DecorNode.FromAttributes("(fg (c 255)) (bg (c #12)) (sfg (c red)) (sbg (url #x))", 4);
		assertEquals(255, dn.getFGColor());
		assertFalse(dn.hasBGColor());
		assertFalse(dn.hasSelectedFGColor());
		assertFalse(dn.hasSelectedBGColor());
		assertNull(DecorNode.FromAttributes(null, 4));
	}

	@Test
	public void theFirstMarginReadCachesEverySide() {
		// Every margin side is read on the first getter call and kept. After root is cleared, the
		// other sides still answer from the cache: the non-numeric b and the absent r both report
		// no value.
		DecorNode dn = DecorNode.FromAttributes("(margin (t 4) (l 2) (b x))", 4);
		assertEquals(4, dn.getMarginTop());
		dn.root = null;
		assertEquals(2, dn.getMarginLeft());
		assertFalse(dn.hasMarginBottom());
		assertFalse(dn.hasMarginRight());
	}

	@Test
	public void layoutAndAlignment() {
		// The last list is left open: the end of the string closes it.
		DecorNode dn = DecorNode.FromAttributes("(layout (width (pixels 120.7)) (chevron) nocompress) (font (halign r) (valign c)) (height 3", 4);
		// The pixel width is truncated, so 120.7 becomes 120. With no width given, widthInPixels
		// returns Integer.MAX_VALUE, as the last line shows.
		assertEquals(120, dn.widthInPixels());
		// nodeHasTag finds both a bracketed child (chevron) and a bare word (nocompress) under
		// layout, and gives null for a tag that is not there.
		assertNotNull(dn.nodeHasTag("layout", "chevron"));
		assertNotNull(dn.nodeHasTag("layout", "nocompress"));
		assertNull(dn.nodeHasTag("layout", "fit"));
		ParenNode font = dn.findChildNode("font");
		// halign r and valign c map to the right and vertical-centre masks.
		assertEquals(DecorNode.ALIGN_MASK_RIGHT, DecorNode.getHAlignVal(font));
		assertEquals(DecorNode.ALIGN_MASK_VCENTER, DecorNode.getVAlignVal(font));
		assertEquals(3, dn.getChildNodeIntValue("height"));
		assertEquals(Integer.MAX_VALUE, DecorNode.FromAttributes("(layout (chevron))", 4).widthInPixels());
	}

	@Test
	public void aGradientIsFoundByTheIdItsTagNames() {
		// The id #G1 matches the url #g1 even though the case differs. #g2 names no definition, so
		// sbg has no gradient.
		DecorNode dn = DecorNode.FromAttributes("(defs (lg (id #G1) (gd bt) (alpha 128) (c #f00) (stop (off 30) (c #0000ff)) (stop (c #0f0)) (c #0f0)))"
				+ " (bg (url #g1)) (sbg (url #g2))", 4);
		BLinearGradient lg = dn.hasGradient("bg");
		assertEquals(BLinearGradient.GRADIENT_BT, lg.getType());
		// The alpha is kept apart from the colours, which come without an alpha byte: #f00 is
		// 0xFF0000 here, not 0xFFFF0000.
		assertEquals(128, lg.getAlpha());
		// The stop without an offset is left out; bare colours get even stops.
		assertArrayEquals(new int[] { 0xFF0000, 0x0000FF, 0x00FF00 }, lg.getColors());
		assertArrayEquals(new int[] { 0, 30, 100 }, lg.getStops());
		assertNull(dn.hasGradient("sbg"));
	}

	@Test
	public void validShapesAreStoredUnderTheirTag() {
		// Of the seven entries under bg, four become shapes, with types 1, 4, 6 and 8 in order.
		// The others yield no shape.
		DecorNode dn = DecorNode.FromAttributes("(bg (rect (x 1) (y 2) (width 3) (height 4)) (rrect (x 1) (width 3))"
				+ " (ellipse (cx 1) (cy 1) (rx 2) (ry 2)) (line (x1 0) (y1 0) (x2 5) (y2 5)) (polygon (point 0 0))"
				+ " (polyline (point 0 0) (pt 1 1)) (text 1)) (title (c #fff))", 4);
		assertTrue(dn.hasShape("bg"));
		Vector<BShape> shapes = dn.getShapesForTag("bg");
		int[] types = new int[shapes.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = shapes.elementAt(i).getType();
		assertArrayEquals(new int[] { 1, 4, 6, 8 }, types);
		// A tag holding only a colour, or a tag missing from the string, has no shapes.
		assertFalse(dn.hasShape("title"));
		assertFalse(dn.hasShape("sbg"));
	}
}
