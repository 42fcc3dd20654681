/*
 * Answers styling queries over a parsed parenthesised attribute tree: colors, margins, alignment,
 * a pixel width, url-referenced images, linear gradients defined under defs, and vector shapes
 * grouped by tag. FromAttributes parses the string into the root ParenNode. Queries then walk the
 * tree's child lists on demand, comparing lowercased tag names with the name asked for, so only
 * lowercase names can match. Color and margin results are cached in an eight-slot int array
 * indexed by single-bit masks, beside a failure mask so that a recorded miss is not searched
 * again; gradients are parsed once on first use and shapes once per tag. The has and get forms of
 * an attribute share that cache, so has can be called first to tell a missing value from a real 0,
 * and clear releases the caches and nulls the value arrays.
 */
package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrabex.boopsie.recas.view.BPSocket;

import java.util.Hashtable;
import java.util.Vector;

public class DecorNode {
	/**
	 * Tag names matched against lowercased node ids; several are shared: "c" is the color tag and
	 * the centre value for both alignments, "r" is the right margin, right alignment and circle
	 * radius, and "t", "b", "l" serve as both margin sides and alignment values.
	 */
	private static final String C_lowercase_l = "l";
	private static final String C_lowercase_t = "t";
	public static final String C_lowercase_c = "c";
	private static final String C_lowercase_b = "b";
	private static final String C_lowercase_ry = "ry";
	private static final String C_lowercase_rx = "rx";
	private static final String C_lowercase_stroke = "stroke";
	private static final String C_lowercase_fill= "fill";
	private static final String C_lowercase_y2 = "y2";
	private static final String C_lowercase_x2 = "x2";
	private static final String C_lowercase_y1 = "y1";
	private static final String C_lowercase_x1 = "x1";
	private static final String C_lowercase_r = "r";
	private static final String C_lowercase_cy = "cy";
	private static final String C_lowercase_cx = "cx";
	private static final String C_lowercase_width = "width";
	private static final String C_lowercase_y = "y";
	private static final String C_lowercase_x = "x";
	private static final String C_lowercase_inset = "inset";
	private static final String C_lowercase_margin = "margin";
	private static final String C_lowercase_point = "point";
	private static final String C_lowercase_pt = "pt";
	public static final String C_lowercase_pixels = "pixels";
	public static final String C_lowercase_layout = "layout";
	public static final String C_lowercase_true = "true";
	private static final String C_lowercase_halign = "halign";
	private static final String C_lowercase_valign = "valign";
	public static final String	C_lowercase_chevron = "chevron";
	public static final String C_lowercase_height = "height";
	public static final String C_lowercase_title = "title";
	public static final String C_lowercase_image = "image";
	public static final String C_lowercase_label = "label";
	public static final String	C_lowercase_tile = "tile";
	public static final String	C_lowercase_fit = "fit";
	public static final String	C_lowercase_combo = "combo";
	public static final String	C_lowercase_bg = "bg";
	public static final String	C_lowercase_sbg = "sbg";
	public static final String C_lowercase_url = "url";
	public static final String	C_lowercase_font = "font";
	public static final String	C_lowercase_alpha = "alpha";
	public static final String	C_lowercase_type = "type";
	public static final String	C_lowercase_nocompress = "nocompress";
	public static final String C_lowercase_bold = "bold";
	public static final String C_lowercase_italic = "italic";
	public static final String C_lowercase_normal = "normal";
	public static final String C_lowercase_underline = "underline";

	/**
	 * uiType codes; the value given to FromAttributes is kept in _uiType and is used only when
	 * hasResourceImage builds a BImageSpec.
	 */
	public static final int DECORNODE_TYPE_UNDEFINED = 0;
	public static final int DECORNODE_TYPE_NAVBAR = 0x01;
	public static final int DECORNODE_TYPE_TABLE = 0x02;
	public static final int DECORNODE_TYPE_TOOLBAR = 0x03;
	public static final int DECORNODE_TYPE_CELL = 0x04;
	public static final int DECORNODE_TYPE_TOOLBAR_BUTTON = 0x05;
	public static final int DECORNODE_TYPE_SEPARATOR = 0x06;

	/**
	 * Each ATT_MASK is a single bit whose position is its slot in _iVals (FG in slot 0 through ML
	 * in slot 7), so a new attribute needs both an unused bit and a slot within ATT_IVAL_SIZE.
	 */
	private static final int ATT_IVAL_SIZE = 8;
	private static final int ATT_MASK_FG = 0x01;
	private static final int ATT_MASK_BG = 0x02;
	private static final int ATT_MASK_SFG = 0x04;
	private static final int ATT_MASK_SBG = 0x08;
	private static final int ATT_MASK_MT = 0x10;
	private static final int ATT_MASK_MB = 0x20;
	private static final int ATT_MASK_MR = 0x40;
	private static final int ATT_MASK_ML = 0x80;
	private static final int ATT_STRING_SIZE = 2;
	
	ParenNode root;
	/**
	 * _attIntMask marks slots holding a found value and _failedIntMask marks attributes already
	 * searched without success; colorVal and marginVal test the found mask first, so a bit set in
	 * both reads as found.
	 */
	int _attIntMask;
	int _failedIntMask;
	int[] _iVals;
	int _attStringMask;
	int _failedStringMask;
	String[] _sVals;
	/**
	 * Stays null until setupGradient finds at least one valid lg entry.
	 */
	Vector<BLinearGradient> _gradients;
	boolean _gradientSetup;
	boolean _shapeSetup;
	/**
	 * Shapes keyed by the tag they were read from; the empty string keys shapes taken directly
	 * from the root.
	 */
	Hashtable<String, Vector<BShape>> _htShapes;
	Vector<BShape> _shapes;
	Vector<String> _triedShape; // tags for which I've tried to find shapes - if any instances yield 0, don't keep re-trying
	int _uiType;

	/**
	 * Alignment bits (0x01 to 0x20) and font style bits (0x40 to 0x200) do not overlap, so one of
	 * each kind can be OR'ed into the same int.
	 */
	public static final int ALIGN_MASK_NONE = 0x00;
	public static final int ALIGN_MASK_LEFT = 0x01;
	public static final int ALIGN_MASK_HCENTER = 0x02;
	public static final int ALIGN_MASK_RIGHT = 0x04;
	public static final int ALIGN_MASK_TOP = 0x08;
	public static final int ALIGN_MASK_VCENTER = 0x10;
	public static final int ALIGN_MASK_BOTTOM = 0x20;

	public static final int FONT_MASK_STYLE_BOLD = 0x40;
	public static final int FONT_MASK_STYLE_ITALIC = 0x80;
	public static final int FONT_MASK_STYLE_UNDERLINED = 0x100;
	public static final int FONT_MASK_STYLE_PLAIN = 0x200;

	/**
	 * Starts with empty caches; _uiType stays 0 (DECORNODE_TYPE_UNDEFINED) unless FromAttributes
	 * sets it.
	 */
	public DecorNode(ParenNode pn) {
		root = pn;
		_iVals = new int[ATT_IVAL_SIZE];
		_attIntMask = 0;
		_failedIntMask = 0;
		_sVals = new String[ATT_STRING_SIZE];
		_attStringMask = 0;
		_failedStringMask = 0;
		_gradientSetup = false;
		_shapeSetup = false;
	}

	/**
	 * Returns null for a null string, so callers must check the result; otherwise only the tree is
	 * built here, and every attribute is parsed lazily on its first query.
	 */
	public static DecorNode FromAttributes(String sParenString, int uiType) {
		DecorNode dn;
		if (sParenString == null) {
			dn = null;
		} else {
			ParenNode pn = ParenNode.NodeFromString(sParenString);
			dn = new DecorNode(pn);
			dn._uiType = uiType;
		}
		return dn;
	}

	/**
	 * Afterwards _iVals is null, so a color or margin query that reaches getIntVal or setIntVal
	 * throws NullPointerException; treat the node as finished.
	 */
	public void clear() {
		_iVals = null;
		_sVals = null;
		if (_gradients != null) {
			int len = _gradients.size();
			for (int i = 0; i < len; i++) {
				BLinearGradient bl = _gradients.elementAt(i);
				bl.clear();
			}
			_gradients.removeAllElements();
			_gradients = null;
		}
		if (_triedShape != null) {
			_triedShape.removeAllElements();
			_triedShape = null;
		}
		if (_htShapes != null) {
			_htShapes.clear();
			_htShapes = null;
		}
		if (_shapes != null) {
			int len = _shapes.size();
			for (int i = 0; i < len; i++) {
				BShape sMe = _shapes.elementAt(i);
				BRect br;
				BEllipse be;
				BPolyline bp;
				BLine bl;
				BPolygon bpg;
				// These type codes are the ones passed to the shape constructors in setupShapes: 1
				// to 3 are the rect variants, 4 and 5 ellipse and circle, 6 line, 7 polygon, 8
				// polyline; any other code is skipped.
				switch (sMe.getType()) {
				case 1:
				case 2:
				case 3:
					br = (BRect)sMe;
					br.clear();
					break;
				case 4:
				case 5:
					be = (BEllipse)sMe;
					be.clear();
					break;
				case 6:
					bl = (BLine)sMe;
					bl.clear();
					break;
				case 7:
					bpg = (BPolygon)sMe;
					bpg.clear();
					break;
				case 8:
					bp = (BPolyline)sMe;
					bp.clear();
					break;
				}
			}
			_shapes.removeAllElements();
			_shapes = null;
		}
	}
	
	/* For Gradients...
	 * 
	 * <defs><lg><id <name>>gradient id</id><gd <type>>tb</gd><alpha <value>>44</alpha>
	 * <stop><off <percent>>60</off><c<int32 color>>#ff0000</c></stop></lg></defs>
	 */
	
	public boolean hasFGColor() {
		// Both has and get go through colorVal, so the first call of either does the tree search
		// and caches its outcome; get returns 0 both for a missing color and for a real
		// 0x00000000, so check hasFGColor when that difference matters.
		BStatus status = new BStatus(false);
		colorVal("fg",ATT_MASK_FG,status);
		return status.getStatus();
	}

	public int getFGColor() {
		BStatus status = new BStatus(false);
		return colorVal("fg",ATT_MASK_FG,status);
	}
	
	public boolean hasBGColor() {
		BStatus status = new BStatus(false);
		colorVal(C_lowercase_bg,ATT_MASK_BG,status);
		return status.getStatus();
	}

	public int getBGColor() {
		BStatus status = new BStatus(false);
		return colorVal(C_lowercase_bg,ATT_MASK_BG,status);
	}

	public int getSelectedFGColor() {
		BStatus status = new BStatus(false);
		return colorVal("sfg",ATT_MASK_SFG,status);
	}

	public boolean hasSelectedFGColor() {
		BStatus status = new BStatus(false);
		colorVal("sfg",ATT_MASK_SFG,status);
		return status.getStatus();
	}	

	public boolean hasSelectedBGColor() {
		BStatus status = new BStatus(false);
		colorVal(C_lowercase_sbg,ATT_MASK_SBG,status);
		return status.getStatus();
	}

	public int getSelectedBGColor() {
		BStatus status = new BStatus(false);
		return colorVal(C_lowercase_sbg,ATT_MASK_SBG,status);
	}

	/**
	 * Finds the first sWhich node whose first child is a url node and resolves an id starting with
	 * '#' through hasGradientId; that node ends the search even if no gradient matches, while a
	 * url without '#' lets the scan continue.
	 */
	public BLinearGradient hasGradient(String sWhich) {
		BStatus status = new BStatus(false);
		// setupGradient parses the defs only on its first call and reports true every time, so the
		// search below always runs.
		setupGradient(status);
		if (status.getStatus()) {
			String sId;
			if (root != null) {
				Vector<ParenNode> children = root.getChildren();
				if (children != null) {
					for (int i=0; i<children.size(); i++) {
						ParenNode pn = children.elementAt(i);
						if (pn != null) {
							if (pn.TID().toLowerCase().equals(sWhich)) {
								// tag node - check child
								ParenNode pAtt = pn.firstChild();
								if (pAtt != null && pAtt.TID().toLowerCase().equals(C_lowercase_url)) {
									sId = parseUrlNode(pAtt);
									if (sId != null && sId.startsWith("#")) {
										return hasGradientId(sId);
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Scans pn's direct children for the first halign node and maps the text of its first child
	 * (l, r or c) to a mask; that first halign node decides even when its value is unknown, giving
	 * ALIGN_MASK_NONE.
	 */
	public static int getHAlignVal(ParenNode pn) {
		// Not fast! Don't call in a tight loop!
		if (pn != null) {
			Vector<ParenNode> children = pn.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pnC = children.elementAt(i);
					if (pnC != null) {
						if (pnC.TID().toLowerCase().equals(C_lowercase_halign)) {
							// halign node - check child
							pnC = pnC.firstChild();
							if (pnC != null) {
								if (pnC.TID() != null) {
									String sv = pnC.TID().toLowerCase();
									if (sv != null) {
										if (sv.equals(C_lowercase_l)) {
											return ALIGN_MASK_LEFT;
										} else if (sv.equals(C_lowercase_r)) {
											return ALIGN_MASK_RIGHT;
										} else if (sv.equals(C_lowercase_c)) {
											return ALIGN_MASK_HCENTER;
										}
									}
								}
							}
							return ALIGN_MASK_NONE;
						}
					}
				}
			}
		}
		return ALIGN_MASK_NONE;
	}
	
	/**
	 * Same scheme as getHAlignVal, using valign with the values t, b or c.
	 */
	public static int getVAlignVal(ParenNode pn) {
		// Not fast! Don't call in a tight loop!
		if (pn != null) {
			Vector<ParenNode> children = pn.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pnC = children.elementAt(i);
					if (pnC != null) {
						if (pnC.TID().toLowerCase().equals(C_lowercase_valign)) {
							// valign node - check child
							pnC = pnC.firstChild();
							if (pnC != null && pnC.TID() != null) {
								String sv = pnC.TID().toLowerCase();
								if (sv.equals(C_lowercase_t)) {
									return ALIGN_MASK_TOP;
								} else if (sv.equals(C_lowercase_b)) {
									return ALIGN_MASK_BOTTOM;
								} else if (sv.equals(C_lowercase_c)) {
									return ALIGN_MASK_VCENTER;
								}
							}
							return ALIGN_MASK_NONE;
						}
					}
				}
			}
		}
		return ALIGN_MASK_NONE;
	}
	
	/**
	 * Returns the first direct child of the root whose lowercased tag equals sTagName, or null;
	 * sTagName must be lowercase to match.
	 */
	public ParenNode findChildNode(String sTagName) {
		// Not fast! Don't call in a tight loop!
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pnC = children.elementAt(i);
					if (pnC != null) {
						if (pnC.TID().toLowerCase().equals(sTagName)) {
							return pnC;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Static form of the same first-match search, over any node's children.
	 */
	public static ParenNode findChildNode(ParenNode pn, String sTagName) {
		// Not fast! Don't call in a tight loop!
		if (pn != null) {
			Vector<ParenNode> children = pn.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pnC = children.elementAt(i);
					if (pnC != null) {
						if (pnC.TID().toLowerCase().equals(sTagName)) {
							return pnC;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the pixels children of layout's width node; the last pixels child holding a parseable
	 * number wins, and the int cast truncates toward zero, so 12.7 gives 12. Integer.MAX_VALUE
	 * means no width was found.
	 */
	public int widthInPixels() {
		int iRet = Integer.MAX_VALUE;
		ParenNode pn = nodeHasTag(DecorNode.C_lowercase_layout, DecorNode.C_lowercase_width);
		if (pn != null) {
			Vector<ParenNode> children = pn.getChildren();
			if (children != null) {
				for (int j=0; j<children.size(); j++) {
					ParenNode pn1 = children.elementAt(j);
					if (pn1 != null) {
						if (pn1.TID().toLowerCase().equals(DecorNode.C_lowercase_pixels)) {
							ParenNode pVal = pn1.firstChild();
							if (pVal != null) {
								String sVal = pVal.TID();
								double dVal = BPSocket.parseDouble(sVal);
								// Double.MAX_VALUE is treated as the no-number result of
								// BPSocket.parseDouble.
								if (dVal != Double.MAX_VALUE) {
									iRet = (int )dVal;
								}
							}
						}
					}
				}
			}
		}
		return iRet;
	}
	
	public ParenNode nodeHasTag(String sWhich, String sTagName) {
		// only the first sWhich node is searched for a sTagName child
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pn = children.elementAt(i);
					if (pn != null) {
						if (pn.TID().toLowerCase().equals(sWhich)) {
							// Reusing children is harmless because this branch always returns
							// before the outer loop could continue.
							children = pn.getChildren();
							if (children != null) {
								for (int j=0; j<children.size(); j++) {
									ParenNode pn1 = children.elementAt(j);
									if (pn1 != null) {
										if (pn1.TID().toLowerCase().equals(sTagName)) {
											return pn1;
										}
									}
								}
							}
							return null;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the url id under the first sWhich node that has one into a Bitmap via BImageSpec,
	 * passing the stored uiType; unlike hasGradient it accepts any id text, and nothing is cached,
	 * so each call builds a new BImageSpec.
	 */
	public Bitmap hasResourceImage(Context ctx, String sWhich) {
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pn = children.elementAt(i);
					if (pn != null) {
						if (pn.TID().toLowerCase().equals(sWhich)) {
							// tag node - check child
							ParenNode pAtt = pn.firstChild();
							if (pAtt != null && pAtt.TID().toLowerCase().equals(C_lowercase_url)) {
								String sId = parseUrlNode(pAtt);
								if (sId != null) {
									BImageSpec bimage = new BImageSpec(ctx, sId, null, _uiType);
									return bimage.getImage();
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	private String parseUrlNode(ParenNode pn) {
		// pn is the "url" node - its first child holds the id
		ParenNode pnChild = pn.firstChild();
		if (pnChild != null) {
			return pnChild.TID();
		}
		return null;
	}

	/**
	 * Runs setupGradient first so the list exists; ids are compared after lowercasing both sides,
	 * so "Top" matches a stored "top", and the first match in defs order wins.
	 */
	public BLinearGradient hasGradientId(String sId) {
		BStatus status = new BStatus(false);
		setupGradient(status);
		if (_gradients != null) {
			for (int i=0; i<_gradients.size(); i++) {
				BLinearGradient lg = _gradients.elementAt(i);
				if (lg != null && lg.getId().toLowerCase().equals(sId.toLowerCase())) {
					return lg;
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds the shapes for sType on first use through setupShapes; getShapesForTag returns null
	 * for a tag until this has run for it.
	 */
	public boolean hasShape(String sType) {
		BStatus status = new BStatus(false);
		setupShapes(sType, status);
		return status.getStatus();
	}
	
	/**
	 * Reads only the cache that setupShapes fills; it never parses the tree.
	 */
	public Vector<BShape> getShapesForTag(String sTag) {
		if (_htShapes != null && _htShapes.containsKey(sTag)) {
			return _htShapes.get(sTag);
		}
		return null;
	}
	
	/**
	 * The margin has/get pairs share marginVal's cache the same way the color pairs share
	 * colorVal's.
	 */
	public boolean hasMarginTop() {
		BStatus status = new BStatus(false);
		marginVal(C_lowercase_t,ATT_MASK_MT,status);
		return status.getStatus();
	}

	public int getMarginTop() {
		BStatus status = new BStatus(false);
		return marginVal(C_lowercase_t,ATT_MASK_MT,status);
	}

	public boolean hasMarginBottom() {
		BStatus status = new BStatus(false);
		marginVal(C_lowercase_b,ATT_MASK_MB,status);
		return status.getStatus();
	}

	public int getMarginBottom() {
		BStatus status = new BStatus(false);
		return marginVal(C_lowercase_b,ATT_MASK_MB,status);
	}

	public boolean hasMarginLeft() {
		BStatus status = new BStatus(false);
		marginVal(C_lowercase_l,ATT_MASK_ML,status);
		return status.getStatus();
	}

	public int getMarginLeft() {
		BStatus status = new BStatus(false);
		return marginVal(C_lowercase_l,ATT_MASK_ML,status);
	}

	public boolean hasMarginRight() {
		BStatus status = new BStatus(false);
		marginVal(C_lowercase_r,ATT_MASK_MR,status);
		return status.getStatus();
	}

	public int getMarginRight() {
		BStatus status = new BStatus(false);
		return marginVal(C_lowercase_r,ATT_MASK_MR,status);
	}

	/**
	 * Finds a mask's slot by shifting a test bit until it covers the mask, e.g. ATT_MASK_MT (0x10)
	 * matches on the fifth step and reads _iVals[4]; a mask with more than one bit, or with a bit
	 * at 0x100 or above, never matches and yields 0.
	 */
	private int getIntVal(int maskBit) {
		int mtest = 1;
		for (int idx=0; idx<ATT_IVAL_SIZE; idx++) {
			if ((mtest & maskBit) == maskBit) {
				return _iVals[idx];
			}
			mtest <<= 1;
		}
		return 0;
	}
	
	/**
	 * Same slot search as getIntVal; on a match it records the bit in _attIntMask and stores the
	 * value, returning it so callers can pass it straight back.
	 */
	private int setIntVal(int maskBit, int ivalue) {
		int mtest = 1;
		for (int i=0; i<ATT_IVAL_SIZE; i++) {
			if ((mtest & maskBit) == maskBit) {
				_attIntMask |= maskBit;
				_iVals[i] = ivalue;
				return ivalue;
			}
			mtest <<= 1;
		}
		return 0;
	}
	
	/**
	 * Answers from the masks when this attribute is already resolved. Otherwise it scans the root
	 * for an att node whose first child is a c node: att nodes without one are passed over, and
	 * the first with one decides, caching either the parsed color or a failure.
	 */
	private int colorVal(String att, int maskBit, BStatus status) {
		if ((_attIntMask & maskBit) == maskBit) {
			status.setStatus(true);
			return getIntVal(maskBit);
		} else if ((_failedIntMask & maskBit) == maskBit) {
			status.setStatus(false);
			return 0;
		}
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pn = children.elementAt(i);
					if (pn != null) {
						if (pn.TID().toLowerCase().equals(att)) {
							// attribute node - check child
							ParenNode pAtt = pn.firstChild();
							if (pAtt != null && pAtt.TID().toLowerCase().equals(C_lowercase_c)) {
								int icolor = parseColorNode(pAtt, status);
								if (status.getStatus()) {
									return setIntVal(maskBit, icolor);
								} else {
									_failedIntMask |= maskBit;
									return 0;
								}
							}
						}
					}
				}
			}
		}
		// Nothing usable found: record the failure so later calls return at once.
		status.setStatus(false);
		_failedIntMask |= maskBit;
		return 0;
	}

	/**
	 * Creates the table lazily; each tag's vector keeps shapes in the order they were added.
	 */
	private void addShapeToTag(String sTag, BShape bs) {
		if (_htShapes == null) {
			_htShapes = new Hashtable<String, Vector<BShape>>();
		}
		Vector<BShape> vshapes;
		if (_htShapes.containsKey(sTag)) {
			vshapes = _htShapes.get(sTag);
		} else {
			vshapes = new Vector<BShape>();
			_htShapes.put(sTag, vshapes);
		}
		vshapes.addElement(bs);
	}
	
	/**
	 * Exact, case-sensitive match; the caller lowercases the name, so only lowercase entries in
	 * BShape.AllShapes can match.
	 */
	private boolean arraysContains(String[] arS, String sVal) {
		int len = arS.length;
		for (int i=0; i<len; i++) {
			if (arS[i].equals(sVal)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses shapes for sTag only once: the tag is recorded in _triedShape before any work, so
	 * every later call, even after finding nothing, only reports whether _htShapes holds shapes
	 * for it.
	 */
	private void setupShapes(String sTag, BStatus status) {
		if (_triedShape == null) {
			_triedShape = new Vector<String>();
		}
		if (_triedShape.contains(sTag)) {
			if (_htShapes != null && _htShapes.containsKey(sTag)) {
				status.setStatus(true);
			} else {
				status.setStatus(false);
			}
			return;
		}
		_triedShape.addElement(sTag);
		status.setStatus(false);
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				// an empty tag means the shapes are direct children of the root
				if (sTag.length() != 0) {
					// find the node for this tag - the last matching node's children are used
					boolean bNewKids = false;
					Vector<ParenNode> rootKids = children;
					for (int i=0; i<rootKids.size(); i++) {
						ParenNode pn = rootKids.elementAt(i);
						if (pn != null) {
							if (pn.TID().toLowerCase().equals(sTag)) {
								children = pn.getChildren();
								if (children != null) {
									bNewKids = true;
								}
							}
						}
					}
					// No node for the tag, or none with children: status stays false and the tag
					// stays marked as tried.
					if (!bNewKids) {
						return;
					}
				}
				// Status turns true as soon as a child names a known shape, even one that then
				// fails isValid and is not stored; bAdded only re-asserts it.
				boolean bAdded = false;
				for (int i=0; i<children.size(); i++) {
					ParenNode pn = children.elementAt(i);
					String sShapeName = pn.TID().toLowerCase();
					if (pn != null && arraysContains(BShape.AllShapes, sShapeName)) {
						// this is a shape to consider
						status.setStatus(true);
						if (sShapeName.equals("rect")) {
							// The number passed to each constructor is the type code that clear
							// switches on.
							BRect br = new BRect(1);
							parseXYWidthHeight(pn, br, status);
							if (br.isValid()) {
								addShapeToTag(sTag, br);
								bAdded = true;
							}
						} else if (sShapeName.equals("orect")) {
							BRect br = new BRect(3);
							parseXYWidthHeight(pn, br, status);
							if (br.isValid()) {
								addShapeToTag(sTag, br);
								bAdded = true;
							}
						} else if (sShapeName.equals("rrect")) {
							// attrs: rx&ry give rx&ry radi - so "x y width height rx ry" could all be used
							BRect br = new BRect(2);
							parseXYWidthHeight(pn, br, status);
							if (br.isValid()) {
								addShapeToTag(sTag, br);
								bAdded = true;
							}
						} else if (sShapeName.equals("ellipse")) {
							// attrs: cx cy rx ry
							BEllipse be = new BEllipse(4);
							parseEllipse(pn, be, status);
							if (be.isValid()) {
								addShapeToTag(sTag, be);
								bAdded = true;
							}
						} else if (sShapeName.equals("circle")) {
							// attrs: cx cy r; r sets rx&ry
							BEllipse be = new BEllipse(5);
							parseCircle(pn, be, status);
							if (be.isValid()) {
								addShapeToTag(sTag, be);
								bAdded = true;
							}
						} else if (sShapeName.equals("line")) {
							// attr: x1 x2 y1 y2
							BLine bl = new BLine(6);
							parseLine(pn, bl, status);
							if (bl.isValid()) {
								addShapeToTag(sTag, bl);
								bAdded = true;
							}
						} else if (sShapeName.equals("polygon")) {
							// attrs: point 
							BPolygon bp = new BPolygon(7);
							parsePoints(pn, bp, status);
							if (bp.isValid()) {
								addShapeToTag(sTag, bp);
								bAdded = true;
							}
						} else if (sShapeName.equals("polyline")) {
							// attrs: point 
							BPolyline bp = new BPolyline(8);
							parsePoints(pn, bp, status);
							if (bp.isValid()) {
								addShapeToTag(sTag, bp);
								bAdded = true;
							}
						}
					}
				}
				if (bAdded) {
					status.setStatus(true);
				}
			}
		}
	}
	
	/**
	 * Fills a rectangle from a shape node's attribute children: inset is set by its mere presence,
	 * fill passes the whole fill node, stroke passes only its first child, and every other
	 * attribute takes a number from its first child. Unknown names and unparseable numbers are
	 * ignored, a repeated attribute calls its setter again, and status is not changed here.
	 */
	private void parseXYWidthHeight(ParenNode pn, BRect br, BStatus status) {
		if (pn != null) {
			Vector<ParenNode> kids = pn.getChildren();
			if (kids != null) {
				ParenNode pAtt;
				String sAtt;
				for (int i=0; i<kids.size(); i++) {
					pAtt = kids.elementAt(i);
					if (pAtt != null) {
						sAtt = pAtt.TID().toLowerCase();
						if (sAtt.equals(DecorNode.C_lowercase_inset)) {
							br.setInset(true);
						} else if (sAtt.equals(DecorNode.C_lowercase_fill)) {
							br.setFill(pAtt);
						} else if (sAtt.equals(DecorNode.C_lowercase_stroke)) {
							br.setStroke(pAtt.firstChild());
						} else {
							ParenNode pVal = pAtt.firstChild();
							if (pVal != null) {
								String sVal = pVal.TID();
								double fdv = BPSocket.parseDouble(sVal);
								if (fdv != Double.MAX_VALUE) {
									if (sAtt.equals(DecorNode.C_lowercase_x)) {
										br.setX(fdv);
									} else if (sAtt.equals(DecorNode.C_lowercase_y)) {
										br.setY(fdv);
									} else if (sAtt.equals(C_lowercase_width)) {
										br.setWidth(fdv);
									} else if (sAtt.equals(DecorNode.C_lowercase_height)) {
										br.setHeight(fdv);
									} else if (sAtt.equals(DecorNode.C_lowercase_rx)) {
										br.setRX(fdv);
									} else if (sAtt.equals(DecorNode.C_lowercase_ry)) {
										br.setRY(fdv);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same attribute scheme as parseXYWidthHeight, with cx, cy, rx and ry as the numeric
	 * attributes.
	 */
	private void parseEllipse(ParenNode pn, BEllipse br, BStatus status) {
		if (pn != null) {
			Vector<ParenNode> kids = pn.getChildren();
			if (kids != null) {
				ParenNode pAtt;
				String sAtt;
				for (int i=0; i<kids.size(); i++) {
					pAtt = kids.elementAt(i);
					if (pAtt != null) {
						sAtt = pAtt.TID().toLowerCase();
						if (sAtt.equals(DecorNode.C_lowercase_inset)) {
							br.setInset(true);
						} else if (sAtt.equals(DecorNode.C_lowercase_fill)) {
							br.setFill(pAtt);
						} else if (sAtt.equals(DecorNode.C_lowercase_stroke)) {
							br.setStroke(pAtt.firstChild());
						} else {
							ParenNode pVal = pAtt.firstChild();
							if (pVal != null) {
								String sVal;
								double dVal;
								if (sAtt.equals(DecorNode.C_lowercase_cx)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setCX(dVal);
									}
								} else if (sAtt.equals(DecorNode.C_lowercase_cy)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setCY(dVal);
									}
								} else if (sAtt.equals(DecorNode.C_lowercase_rx)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setRX(dVal);
									}
								} else if (sAtt.equals(DecorNode.C_lowercase_ry)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setRY(dVal);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Circle variant of parseEllipse; its numeric attributes are cx, cy and r.
	 */
	private void parseCircle(ParenNode pn, BEllipse br, BStatus status) {
		if (pn != null) {
			Vector<ParenNode> kids = pn.getChildren();
			if (kids != null) {
				ParenNode pAtt;
				String sAtt;
				for (int i=0; i<kids.size(); i++) {
					pAtt = kids.elementAt(i);
					if (pAtt != null) {
						sAtt = pAtt.TID().toLowerCase();
						if (sAtt.equals(DecorNode.C_lowercase_inset)) {
							br.setInset(true);
						} else if (sAtt.equals(DecorNode.C_lowercase_fill)) {
							br.setFill(pAtt);
						} else if (sAtt.equals(DecorNode.C_lowercase_stroke)) {
							br.setStroke(pAtt.firstChild());
						} else {
							ParenNode pVal = pAtt.firstChild();
							if (pVal != null) {
								String sVal;
								double dVal;
								if (sAtt.equals(DecorNode.C_lowercase_cx)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setCX(dVal);
									}
								} else if (sAtt.equals(DecorNode.C_lowercase_cy)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setCY(dVal);
									}
								} else if (sAtt.equals(DecorNode.C_lowercase_r)) {
									sVal = pVal.TID();
									dVal = BPSocket.parseDouble(sVal);
									if (dVal != Double.MAX_VALUE) {
										br.setRX(dVal); 
										br.setRY(dVal);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Takes BPolyline so it also serves BPolygon; inset is not read here. Each point or pt node
	 * must hold exactly two numbers, which are added in document order, e.g. a pt node with 10 and
	 * 20 adds (10, 20); one with one or three values, or a non-number, is skipped.
	 */
	private void parsePoints(ParenNode pn, BPolyline br, BStatus status) {
		if (pn != null) {
			Vector<ParenNode> kids = pn.getChildren();
			if (kids != null) {
				ParenNode pAtt;
				String sAtt;
				for (int i=0; i<kids.size(); i++) {
					pAtt = kids.elementAt(i);
					if (pAtt != null) {
						sAtt = pAtt.TID().toLowerCase();
						if (sAtt.equals(DecorNode.C_lowercase_fill)) {
							br.setFill(pAtt);
						} else if (sAtt.equals(DecorNode.C_lowercase_stroke)) {
							br.setStroke(pAtt.firstChild());
						} else if (sAtt.equals(C_lowercase_point) || sAtt.equals(C_lowercase_pt)) {
							Vector<ParenNode> pts = pAtt.getChildren(); // point(s) have list of two items each
							if (pts != null && pts.size() == 2) {
								ParenNode pn1 = pts.elementAt(0);
								ParenNode pn2 = pts.elementAt(1);
								if (pn1 != null && pn2 != null) {
									double dVal1 = BPSocket.parseDouble(pn1.TID());
									double dVal2 = BPSocket.parseDouble(pn2.TID());
									if (dVal1 != Double.MAX_VALUE && dVal2 != Double.MAX_VALUE) {
										br.addPoint(dVal1, dVal2);
									}
								}
							}
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Line variant of the same scheme; only x1, y1, x2 and y2 are parsed as numbers, and any other
	 * name is not parsed at all.
	 */
	private void parseLine(ParenNode pn, BLine br, BStatus status) {
		if (pn != null) {
			Vector<ParenNode> kids = pn.getChildren();
			if (kids != null) {
				ParenNode pAtt, pVal;
				String sAtt, sVal;
				double fdv;
				for (int i=0; i<kids.size(); i++) {
					pAtt = kids.elementAt(i);
					if (pAtt != null) {
						sAtt = pAtt.TID().toLowerCase();
						if (sAtt.equals(DecorNode.C_lowercase_inset)) {
							br.setInset(true);
						} else if (sAtt.equals(DecorNode.C_lowercase_fill)) {
							br.setFill(pAtt);
						} else if (sAtt.equals(DecorNode.C_lowercase_stroke)) {
							br.setStroke(pAtt.firstChild());
						} else {
							pVal = pAtt.firstChild();
							if (pVal != null) {
								if (sAtt.equals(C_lowercase_x1) || sAtt.equals(C_lowercase_y1) || sAtt.equals(C_lowercase_x2) || sAtt.equals(C_lowercase_y2)) {
									sVal = pVal.TID();
									fdv = BPSocket.parseDouble(sVal);
									if (fdv != Double.MAX_VALUE) {
										if (sAtt.equals(DecorNode.C_lowercase_x1)) {
											br.setX1(fdv);
										} else if (sAtt.equals(DecorNode.C_lowercase_y1)) {
											br.setY1(fdv);
										} else if (sAtt.equals(DecorNode.C_lowercase_x2)) {
											br.setX2(fdv);
										} else if (sAtt.equals(DecorNode.C_lowercase_y2)) {
											br.setY2(fdv);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Cached like colorVal, but the first margin node resolves all four sides in one pass. E.g.
	 * with t 4 and l 2, getMarginTop caches MT=4 and ML=2, and getMarginLeft then returns 2
	 * without a scan. A side absent from that node gets no failure bit, so asking for it rescans
	 * the tree on each call.
	 */
	private int marginVal(String att, int maskBit, BStatus status) {
		if ((_attIntMask & maskBit) == maskBit) {
			status.setStatus(true);
			return getIntVal(maskBit);
		} else if ((_failedIntMask & maskBit) == maskBit) {
			status.setStatus(false);
			return 0;
		}
		String sMargin;
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pn = children.elementAt(i);
					if (pn != null) {
						if (pn.TID().toLowerCase().equals(C_lowercase_margin)) {
							// may have more than one child node (t b l r)
							children = pn.getChildren();
							if (children != null) {
								for (int j=0; j<children.size(); j++) {
									ParenNode pn1 = children.elementAt(j);
									sMargin = pn1.TID().toLowerCase();
									if (pn1 != null) {
										if (sMargin.equals(C_lowercase_t)) {
											// top - check child
											int iPixels = parseIntNode(pn1, status);
											if (status.getStatus()) {
												setIntVal(ATT_MASK_MT, iPixels);
											} else {
												_failedIntMask |= ATT_MASK_MT;
											}
										} else if (sMargin.equals(C_lowercase_l)) {
											// left - check child
											int iPixels = parseIntNode(pn1, status);
											if (status.getStatus()) {
												setIntVal(ATT_MASK_ML, iPixels);
											} else {
												_failedIntMask |= ATT_MASK_ML;
											}
										} else if (sMargin.equals(C_lowercase_b)) {
											// bottom - check child
											int iPixels = parseIntNode(pn1, status);
											if (status.getStatus()) {
												setIntVal(ATT_MASK_MB, iPixels);
											} else {
												_failedIntMask |= ATT_MASK_MB;
											}
										} else if (sMargin.equals(C_lowercase_r)) {
											// right - check child
											int iPixels = parseIntNode(pn1, status);
											if (status.getStatus()) {
												setIntVal(ATT_MASK_MR, iPixels);
											} else {
												_failedIntMask |= ATT_MASK_MR;
											}
										}
									}
								}
							}
							// The answer comes from the masks just updated; the first margin node
							// decides even when it lacks the requested side.
							if ((_attIntMask & maskBit) == maskBit) {
								status.setStatus(true);
								return getIntVal(maskBit);
							} else {
								status.setStatus(false);
								return 0;
							}
						}
					}
				}
			}
		}
		// No margin node at all: cache the failure, for the requested side only.
		status.setStatus(false);
		_failedIntMask |= maskBit;
		return 0;
	}
	
	/**
	 * Runs once per node because _gradientSetup is set before parsing, so later calls go straight
	 * to success. Every lg child of every defs node is parsed; invalid gradients are cleared and
	 * dropped, and valid ones are kept in defs order.
	 */
	private void setupGradient(BStatus status) {
		if (_gradientSetup) {
			status.setStatus(true);
			return;
		}
		_gradientSetup = true;
		if (root != null) {
			Vector<ParenNode> children = root.getChildren();
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					ParenNode pn = children.elementAt(i);
					if (pn != null) {
						if (pn.TID().toLowerCase().equals("defs")) {
							Vector<ParenNode> defsKids = pn.getChildren();
							if (defsKids == null) {
								continue;
							}
							for (int k=0; k<defsKids.size(); k++) {
								ParenNode pn1 = defsKids.elementAt(k);
								if (pn1 != null) {
									if (pn1.TID().toLowerCase().equals("lg")) {
										BLinearGradient lg = parseLinearGradient(pn1);
										if (lg.isValid()) {
											if (_gradients == null) {
												_gradients = new Vector<BLinearGradient>();
											}
											_gradients.addElement(lg);
										} else {
											lg.clear();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		status.setStatus(_gradientSetup);
	}

	/**
	 * Two passes over the lg children: the first reads gd, id and alpha and counts c and stop
	 * entries to size the arrays, and the second fills colors and offsets. A plain c gets offset
	 * -1, and a stop is kept only when both off and c parse. E.g. c #f00, stop (off 50, c #00f),
	 * stop (off 80) sizes arrays of 3 but passes a count of 2: colors 0xffff0000 and 0xff0000ff
	 * with offsets -1 and 50.
	 */
	private BLinearGradient parseLinearGradient(ParenNode pnIn) {
		BLinearGradient lg = new BLinearGradient();
		ParenNode pgd, pn;
		Vector<ParenNode> gChildren = pnIn.getChildren();
		if (gChildren != null) {
			String sSub;
			int nColors = 0;
			for (int j=0; j<gChildren.size(); j++) {
				pn = gChildren.elementAt(j);
				if (pn != null) {
					sSub = pn.TID().toLowerCase();
					if (sSub.equals("gd")) {
						pgd = pn.firstChild();
						if (pgd != null) {
							String sDir = pgd.TID().toLowerCase();
							if (sDir != null) {
								// Any other text leaves the gradient's type unchanged.
								if (sDir.equals("tb")) {
									lg.setType(BLinearGradient.GRADIENT_TB);
								} else if (sDir.equals("bt")) {
									lg.setType(BLinearGradient.GRADIENT_BT);
								} else if (sDir.equals("lr")) {
									lg.setType(BLinearGradient.GRADIENT_LR);
								} else if (sDir.equals("rl")) {
									lg.setType(BLinearGradient.GRADIENT_RL);
								}
							}
						}
					} else if (sSub.equals("stop")) {
						// one color per stop, with offset
						nColors++;
					} else if (sSub.equals(C_lowercase_c)) {
						// one color, no offset
						nColors++;
					} else if (sSub.equals("id")) {
						pgd = pn.firstChild();
						if (pgd != null) {
							// The id is stored lowercased; hasGradientId lowercases both sides
							// anyway.
							String sDir = pgd.TID().toLowerCase();
							lg.setId(sDir);
						}
					} else if (sSub.equals(C_lowercase_alpha)) {
						pgd = pn.firstChild();
						if (pgd != null) {
							// Integer.MAX_VALUE is treated as the failure result of
							// BPSocket.parseInt; any other value is passed on as is.
							int alpha = BPSocket.parseInt(pgd.TID());
							if (alpha != Integer.MAX_VALUE) {
								lg.setAlpha(alpha);
							}
						}
					}
				}
			}
			if (nColors > 0) {
				int[] gc = new int[nColors];
				int[] stops = new int[nColors];
				nColors = 0;
				int color, offset;
				for (int j=0; j<gChildren.size(); j++) {
					pn = gChildren.elementAt(j);
					if (pn != null) {
						sSub = pn.TID().toLowerCase();
						if (sSub.equals(C_lowercase_c)) {
							BStatus status = new BStatus(true);
							int icolor = parseColorNode(pn, status);
							if (status.getStatus()) {
								gc[nColors] = icolor;
								stops[nColors] = -1;
								nColors++;
							}
						} else if (sSub.equals("stop")) {
							BStatus status = new BStatus(true);
							Vector<ParenNode> stopKids = pn.getChildren();
							if (stopKids != null && stopKids.size()>0) {
								ParenNode pk;
								String ska;
								// color, offset and bits restart for each stop; bit 0x01 marks a
								// parsed off and bit 0x02 a parsed c.
								color = offset = 0;
								int bits = 0;
								for (int k=0; k<stopKids.size(); k++) {
									pk = stopKids.elementAt(k);
									if (pk != null) {
										ska = pk.TID().toLowerCase();
										if (ska.equals("off")) {
											status.setStatus(true);
											offset = parseIntChild(pk, status);
											if (status.getStatus()) {
												bits |= 0x01;
											}
										} else if (ska.equals(C_lowercase_c)) {
											color = parseColorNode(pk, status);
											if (status.getStatus()) {
												bits |= 0x02;
											}
										}
									}
								}
								if ((bits & 0x03) == 0x03) {
									gc[nColors] = color;
									stops[nColors] = offset;
									nColors++;
								}
							}
						}
					}
				}
				lg.setColorsAndStops(gc, stops, nColors);
			}
		}
		return lg;
	}
	
	/**
	 * Returns the integer held by the root's first sChild node, or Integer.MAX_VALUE when that
	 * node is missing or its first child does not parse, so callers test for that value rather
	 * than for 0.
	 */
	public int getChildNodeIntValue(String sChild) {
		int iRet = Integer.MAX_VALUE;
		ParenNode pn = findChildNode(sChild);
		if (pn != null) {
			BStatus status = new BStatus(false);
			iRet = parseIntChild(pn, status);
			if (!status.getStatus()) {
				iRet = Integer.MAX_VALUE;
			}
		}
		return iRet;
	}

	/**
	 * Sets status on every path; Integer.MAX_VALUE from BPSocket.parseInt counts as failure.
	 */
	private int parseIntChild(ParenNode pn, BStatus status) {
		if (pn == null) {
			status.setStatus(false);
			return 0;
		}
		ParenNode pAtt = pn.firstChild();
		if (pAtt != null) {
			String sIVal = pAtt.TID();
			int iVal = BPSocket.parseInt(sIVal);
			if (iVal != Integer.MAX_VALUE) {
				status.setStatus(true);
				return iVal;
			}
		}
		status.setStatus(false);
		return 0;
	}

	/**
	 * Any character outside 0-9, a-f and A-F yields 0 instead of an error, so "#g00" parses as
	 * opaque black 0xff000000.
	 */
	private static int cvtHex(char ch) {
		if (ch >= '0' && ch <= '9') {
			return ch - '0';
		} else if (ch >= 'a' && ch <= 'f') {
			return ch - 'a' + 10;
		} else if (ch >= 'A' && ch <= 'F') {
			return ch - 'A' + 10;
		} else {
			return 0;
		}
	}
	
	public static int parseColorNode(ParenNode pC, BStatus status) {
		// pC is a "c" tag node - its first child is a hex string #NNN or #NNNN or #NNNNNN or #NNNNNNNN
		// also allowable: int32 like 16711680 for red (0xff0000)
		int iTemp;
		ParenNode pAtt = pC.firstChild();
		if (pAtt != null) {
			String sColor = pAtt.TID();
			int iColorLen;
			if ((iColorLen=sColor.length())>0) {
				// A leading '#' needs more than three characters, and only lengths 4, 5, 7 and 9
				// are accepted; any other length falls through to failure. Status is set on every
				// return path.
				if (sColor.charAt(0) == '#' && iColorLen > 3) {
					// hex string #NNNNNN or #NNNNNNNN or #NNN or NNNN
					if (iColorLen == 4) {
						// #RGB
						int r = cvtHex(sColor.charAt(1));
						int g = cvtHex(sColor.charAt(2));
						int b = cvtHex(sColor.charAt(3));
						// map each to 255 values
						r = r * 255 / 15;
						g = g * 255 / 15;
						b = b * 255 / 15;
						status.setStatus(true);
						iTemp = 0xff000000 | (r<<16) | (g<<8) | (b);
						return iTemp;
					} else if (iColorLen == 5) {
						// #ARGB
						int a = cvtHex(sColor.charAt(1));
						int r = cvtHex(sColor.charAt(2));
						int g = cvtHex(sColor.charAt(3));
						int b = cvtHex(sColor.charAt(4));
						// map each to 255 values
						a = a * 255 / 15;
						r = r * 255 / 15;
						g = g * 255 / 15;
						b = b * 255 / 15;
						status.setStatus(true);
						iTemp = (a<<24) | (r<<16) | (g<<8) | (b);
						return iTemp;
					} else if (iColorLen == 7) {
						// #NNNNNN RGB
						int r = cvtHex(sColor.charAt(1))*16 + cvtHex(sColor.charAt(2));
						int g = cvtHex(sColor.charAt(3))*16 + cvtHex(sColor.charAt(4));
						int b = cvtHex(sColor.charAt(5))*16 + cvtHex(sColor.charAt(6));
						int a = 0xff;
						status.setStatus(true);
						iTemp = (a<<24) | (r<<16) | (g<<8) | (b);
						return iTemp;
					} else if (iColorLen == 9) {
						// #AARRGGBB
						int a = cvtHex(sColor.charAt(1))*16 + cvtHex(sColor.charAt(2));
						int r = cvtHex(sColor.charAt(3))*16 + cvtHex(sColor.charAt(4));
						int g = cvtHex(sColor.charAt(5))*16 + cvtHex(sColor.charAt(6));
						int b = cvtHex(sColor.charAt(7))*16 + cvtHex(sColor.charAt(8));
						status.setStatus(true);
						iTemp = (a<<24) | (r<<16) | (g<<8) | (b);
						return iTemp;
					}
				} else if (Character.isDigit(sColor.charAt(0))) {
					// The decimal form is used as is, with no alpha added, so 16711680 gives
					// 0x00ff0000 with alpha 0. Digits accumulate in int arithmetic, which wraps
					// modulo 2^32, so 4294901760 still yields 0xffff0000. A sign or any other
					// non-digit fails.
					iTemp = 0;
					for (int j=0; j<iColorLen; j++) {
						if (!Character.isDigit(sColor.charAt(j))) {
							status.setStatus(false);
							return 0;
						} else {
							iTemp *= 10;
							iTemp += (sColor.charAt(j) - '0');
						}
					}
					status.setStatus(true);
					return iTemp;
				}
			}
		}
		status.setStatus(false);
		return 0;
	}

	/**
	 * Same decimal scan as parseColorNode's numeric branch: only unsigned digits are accepted, so
	 * 12 gives 12 while -3, 3px or an empty string fail with status false, and very long digit
	 * strings wrap around int.
	 */
	private int parseIntNode(ParenNode pC, BStatus status) {
		// pC is a margin side node - its first child should be an int
		ParenNode pAtt = pC.firstChild();
		if (pAtt != null) {
			String sInt = pAtt.TID();
			int iIntLen;
			if ((iIntLen=sInt.length())>0) {
				if (Character.isDigit(sInt.charAt(0))) {
					int iTemp = 0;
					for (int j=0; j<iIntLen; j++) {
						if (!Character.isDigit(sInt.charAt(j))) {
							status.setStatus(false);
							return 0;
						} else {
							iTemp *= 10;
							iTemp += (sInt.charAt(j) - '0');
						}
					}
					status.setStatus(true);
					return iTemp;
				}
			}
		}
		status.setStatus(false);
		return 0;
	}

}
