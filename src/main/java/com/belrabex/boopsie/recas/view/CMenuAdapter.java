/*
 * Supplies the rows of a list view whose rows draw themselves. Content arrives as
 * newline-separated rows of tab-separated columns, with optional color prefixes and pipe-separated
 * sub-lines, plus a row-hints string and decor attribute strings that describe a grid of text and
 * image cells for each row. SetListDataEx posts the data to a Handler, so SetListData runs on the
 * Handler's thread: it parses everything, sets per-row flags and calls calcLines to allocate the
 * layout arrays. The first DrawView measured after that lays out every row at once into shared
 * TextRow and ImageRow lists, heights and margins, then starts image loading, and onDraw replays
 * those stored pieces. Taps and selections classify each row as navigation, a context menu or
 * nothing, which also picks the chevron drawn at its right edge.
 */
package com.belrabex.boopsie.recas.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrabex.boopsie.recas.Graphics.BGraphics;
import com.belrabex.boopsie.recas.Graphics.BImageSpec;
import com.belrabex.boopsie.recas.Graphics.DecorBackground;
import com.belrabex.boopsie.recas.Graphics.DecorBackgroundCell;
import com.belrabex.boopsie.recas.Graphics.DecorNode;
import com.belrabex.boopsie.recas.Graphics.ParenNode;
import com.belrabex.boopsie.recas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the list adapter and also as the delegate for all three image-loading callbacks, so
 * image arrival and batch completion come back into this same object.
 */
public class CMenuAdapter extends BaseAdapter implements AsyncImageDelegate, ImageCacheDelegate, AsyncPostImageDelegate {
	/**
	 * Menu kind handed to dynSelectBase; dynSelect passes DYNMENU_CMENU.
	 */
	public static final int DYNMENU_TEXTBOX = 0;
	public static final int DYNMENU_CMENU = 2;
	public static final int IX_KEYPHRASE = 0;
	public static final int IX_URL = 1;
	public static final int IX_LATLON = 2;
	public static final int IX_TEL = 3;
	
	/**
	 * Per list row, the factor from getRowWidthMultiplier that stretches column percentages so the
	 * columns actually shown fill the row; written in getThisRowHeight.
	 */
	private double[] m_arRowWidthMultiplier;
	/**
	 * Alpha byte ORed into background colors parsed from a row's second color prefix, so those
	 * backgrounds are drawn partly transparent.
	 */
	private static final int CI_BG_COLOR_ALPHA = 0xd0000000;
	/**
	 * Pixels kept free at the right of every row; subtracted from the usable width in layout and
	 * drawing, and part of the blue-chevron hit strip.
	 */
	private static final int C_SCROLLBAR_WIDTH = 6;
	/**
	 * Final pixel height of each list row, set in calcLine and read by measureHeight.
	 */
	private int[] m_arLines;	//	lines Required/Selected
	/**
	 * Per-row top offset that vertically centers content in rows raised to the minimum height;
	 * added to every y in onDraw.
	 */
	private int[] m_arLinesOffset = null;
	static final int TOP_SUB_OFFSET = 1;
	/**
	 * Bits kept per row in m_arFlags; the two chevron bits decide which accessory image is drawn
	 * and whether the bullet width is reserved at the right edge.
	 */
	static final int MLI_HAS_PIPE = 0x01;
	static final int MLI_HAS_FORECOLOR = 0x02;
	static final int MLI_HAS_BACKCOLOR = 0x04;
	static final int MLI_HAS_CHEVRON = 0x08;
	static final int MLI_HAS_BLUECHEVRON = 0x10;
	/**
	 * Covers both chevron bits.
	 */
	static final int MLI_ACCESSORY_MASK = MLI_HAS_CHEVRON | MLI_HAS_BLUECHEVRON;
	/**
	 * Nonzero while accessoryTapped opens the options menu; makeContextMenu2 then keeps the row
	 * already chosen instead of taking its position argument.
	 */
	private int menuGuard = 0;
	/**
	 * Images ready for the current list, searched by getImageForUrl while drawing; replaced by
	 * clearImages for each new list.
	 */
	private Vector<AsyncImage> images =null;
	/**
	 * Worker thread shared by all batch image posts, started once by startPostLoader.
	 */
	public HttpPostThread imagePostLoader = null;
	/**
	 * Batch post in flight; loadAllImages aborts it before starting a new one.
	 */
	private AsyncPostImage asyncPostImage = null;
	/**
	 * Set by calcLines when any row has a pipe; in the layout without row hints, a list with no
	 * pipes draws every first segment plain instead of bold.
	 */
	private boolean m_bPipes;
	/**
	 * Guards calcLine: false after calcLines, so the next measure lays out all rows and loads
	 * images, then true so later measures reuse those results.
	 */
	private boolean m_loadedImages = false;
	/**
	 * Sum of column counts over all row hints; the stride of m_arSubLineWidths for each list row.
	 */
	private int m_arRowHintsTotalColumns;
	/**
	 * Height of each sub-row, indexed as list row times hint count plus hint index.
	 */
	private int[] m_arSubLines;
	/**
	 * Laid-out width of each cell, indexed as list row times m_arRowHintsTotalColumns plus global
	 * column index; 0 for collapsed image cells.
	 */
	private int[] m_arSubLineWidths;
	/**
	 * Top margin per global column index, shared by all list rows; a single slot when there are no
	 * row hints.
	 */
	private int[] m_arMarginsTop;
	private int[] m_arMarginsBottom;
	/**
	 * Vertical alignment bits per global column, read by adjustVPosition to shift text inside a
	 * sub-row.
	 */
	private int[] m_arVAlign;
	/**
	 * Two image caches; addToImageCache and isImageCached choose between them by whether the base
	 * URL contains a fixed path fragment.
	 */
	Vector<AsyncImage> m_homeCache = null;
	Vector<AsyncImage> m_otherCache = null;
	/**
	 * When false, SetListData turns pipes into newlines and skips calcLines; when true, rows are
	 * laid out for DrawView.
	 */
	private boolean m_bSelfDraw = true;
	/**
	 * Default bullet size, replaced in the constructor by the size of the chevron bitmap.
	 */
	private int m_bulletWidth = 19;
	private int m_bulletHeight = 19;
	private Bitmap m_pImageBullet = null;
	private Bitmap m_pImageBulletSelected = null;
	private Typeface mTypeface = Typeface.SERIF;
	/**
	 * Divider drawable given to the list in SetListData, with its height taken from the separator
	 * decor.
	 */
	private DecorBackground mPaintDivider = null;
	/**
	 * Drawn as the list selector when it can draw the item decor; otherwise mSelectorDrawable is
	 * used.
	 */
	private DecorBackgroundCell mPaintCellBackground = null;
	private Watermark mWatermark;
	private Drawable mSelectorDrawable = null;
	
	/**
	 * Vertical screen density, used to scale the minimum row height in calcLine.
	 */
	private float _ydpi;
	
	/**
	 * Loads the chevron bitmaps and takes the bullet size from them, sets default colors and
	 * drawables, and starts with an empty list. SetMidlet is needed before rows are enabled,
	 * measured or selected, since those paths read midlet.
	 */
	public CMenuAdapter(Context context, float ydpi)
    {
		m_pImageBullet = BitmapFactory.decodeResource(context.getResources(), R.drawable.chevron_x);
		m_bulletWidth = m_pImageBullet.getWidth();
		m_bulletHeight = m_pImageBullet.getHeight();
		// The highlighted chevron is optional: it is looked up by name, so a missing resource
		// leaves it null and the normal chevron is drawn for selected rows.
		try {
			int resId = context.getResources().getIdentifier("chevron_xh", "drawable", context.getPackageName());
			m_pImageBulletSelected = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		catch (Resources.NotFoundException ex)
		{}
		// A 1x1 bitmap counts as no highlighted chevron, so the normal one is used for selected
		// rows as well.
		if (m_pImageBulletSelected != null && m_pImageBulletSelected.getWidth() == 1 && m_pImageBulletSelected.getHeight() == 1)
			m_pImageBulletSelected = null;
		m_pImageBlueChevron = BitmapFactory.decodeResource(context.getResources(), R.drawable.bluechevron);
		m_bluechevronHeight = m_pImageBlueChevron.getHeight();
        mContext = context;
        _ydpi = ydpi;
        
        // Empty list state; getCount returns 0 until SetListData fills the arrays.
        m_iListLen = 0;
        m_arKeyPhrases = null;
        m_arColumns = null;
        m_arFlags = null;
        m_htForeColor = null;
        m_htBackColor = null;
        
        // -1 means no row is selected.
        m_iSelected = -1;
        
        m_arSubLines = null;
        m_arSubLineWidths = null;
        m_arMarginsTop = null;
        m_arMarginsBottom = null;
        m_arVAlign = null;
        
        mPaintDivider = new DecorBackground();
        mPaintDivider.setContext(context);
        mPaintDivider.setFG(0xFFCCCCCC);
        mPaintCellBackground = new DecorBackgroundCell();
        mPaintCellBackground.setContext(context);
        // Default colors for selected text, normal text and the row background (alpha 0, so no
        // fill); decor nodes can override each of them.
        m_rgbHighlight = 0xFFFFFFFF;
        m_rgbNormal = 0xFF000000;
        m_rgbBackground = 0x00FFFFFF;
    	m_homeCache = new Vector<AsyncImage>();
    	m_otherCache = new Vector<AsyncImage>();
    }
	
	public void setDefaultSelector(Drawable defDraw)
	{
		mSelectorDrawable = defDraw;
	}

	/**
	 * Stores the handler object most methods rely on and shows a single placeholder row by calling
	 * SetListData directly, not through the Handler, with no hints, titles or decors.
	 */
	public void SetMidlet(MofiHandler mofih)
	{
    	midlet = mofih;
        SetListData(C_LOADING,null,null,null,false,"","","","");
	}
	/**
	 * Returning false makes the list ask isEnabled for each row.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	/**
	 * Classifies the row like setAccessoryType: columns are copied after the base URL at index 0,
	 * then menu sections and click validity decide. Type 1 (navigate) when the click is valid or
	 * column 1 is non-empty and there are no sections, type 2 when sections exist; with neither,
	 * type 1 when there is no click and exactly one section, else type 2 when sections exist. The
	 * row is disabled only for type 0 with _bSkipEmptyLinks set. The work is repeated on every
	 * call.
	 */
	@Override
	public boolean isEnabled(int i)
	{
		int iTotal = m_arColumns[i].length+1;
		String[] arColumns = new String[iTotal];
		arColumns[0] = midlet.sIncrementalBaseUrl;
		int j = 0;
		for (j=0;j<m_arColumns[i].length;j++)			
			arColumns[j+1] = m_arColumns[i][j];
		
		//
		//	Shall we create an empty context menu or a
		//	progress context menu instead.  Are we going
		//	to navigate to our inner menu or to a URL
		int iType = 0;	//	0 = bad news 1 = navigate 2 = context menu
		int iMenuItems = 0;
		Vector<MenuSection> msl = new Vector<MenuSection>();
		midlet.FillMenuSections(msl,arColumns,true,true);
		boolean bClickValid = midlet.clickValid(arColumns); 
		if (msl.size() > 0)
		{
			iMenuItems+=msl.size();
			msl.removeAllElements();
		}
		if (bClickValid || (m_arColumns[i].length > 1 && m_arColumns[i][1].length() > 0))
		{
			if (iMenuItems == 0)
				iType = 1;
			else if (iMenuItems > 0)
				iType = 2;
		}
		else if (!midlet.hasClick() && iMenuItems == 1)
		{
			iType = 1;
		}
		else if (iMenuItems > 0)
		{
			iType = 2;
		}
		if (iType == 0 && midlet._bSkipEmptyLinks)
		{
			return false;
		}
		return true;
	}
	@Override
	public int getCount() 
	{
		return m_iListLen;
	}
	
	/**
	 * Items are identified by their index; the row data stays in the adapter arrays.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Each row is one DrawView that replays the adapter's laid-out pieces; a recycled view only
	 * gets a new position. Positions at or beyond m_iListLen return null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View ret = null;
		if (position >= m_iListLen)
			return ret;
		ret = convertView;
		if (ret == null)
			ret = new DrawView(mContext);
		((DrawView)ret).setPosition(position);
		return ret;
	}
	/**
	 * Default text and background colors set in the constructor, overridden by decor colors where
	 * present.
	 */
	private int m_rgbHighlight;
	private int m_rgbNormal;
	private int m_rgbBackground;
	
	/**
	 * Draws one list row from the TextRow and ImageRow lists built during layout; its measure step
	 * is also what triggers the layout of the whole list.
	 */
	private class DrawView extends View
	{
		/**
		 * Height given to rows with no text and no images.
		 */
		static final int C_BLANK_BAR_SIZE = 2;
		/**
		 * Pixels between wrapped text lines and between sub-lines of a column.
		 */
		static final int C_INTERLINE_SPACING = 1;
		/**
		 * Default cell margins: the LEFT values serve left and right sides, the TOP values top and
		 * bottom, with and without row hints.
		 */
		static final int LEFT_OFFSET_HINT = 8;
		static final int LEFT_OFFSET_NO_HINT = 8;
		static final int TOP_OFFSET_HINT = 4;
		static final int TOP_OFFSET_NO_HINT = 4;
		/**
		 * Paint used by drawText and showImage; assigned just before each draw call.
		 */
		private Paint mPaintCurrent;
    	
    	/**
    	 * Copied from midlet in setPosition; when true, text is measured and drawn as equal cells
    	 * of the 'm' advance.
    	 */
    	private boolean m_bFixedFont = false;
    	/**
    	 * Stays -1 until setPosition; onDraw draws nothing in that state.
    	 */
    	private int position = -1;
    	private Paint mPaint = null;
    	private int m_mWidthNormal;
    	private Paint mPaintBold;
    	private int m_mWidthBold;

		/**
		 * Builds plain and bold paints at text size 16 and records each one's 'm' width for
		 * fixed-font mode; m_bFixedFont is still false here, so those widths come from real glyph
		 * bounds.
		 */
		public DrawView(Context context)
		{
			super(context);
	    	mPaint = new Paint();
	    	mPaint.setTextSize(16f);
	    	mPaint.setAntiAlias(true);
	    	mPaint.setTypeface(Typeface.create(mTypeface,Typeface.NORMAL));

	    	m_mWidthNormal = getAdvance(mPaint,"m");
	    	mPaintBold = new Paint(mPaint);
	    	mPaintBold.setTypeface(Typeface.create(mTypeface,Typeface.BOLD));
	    	m_mWidthBold = getAdvance(mPaintBold,"m");
	    	setMinimumHeight(30);
		}
		/**
		 * Re-reads the fixed-font setting and requests layout so onMeasure asks for the new row's
		 * height.
		 */
		public void setPosition(int pos)
		{
			position = pos;
			m_bFixedFont = midlet._bFixedFont;
			requestLayout();
		}
		
    	/**
    	 * In fixed-font mode the width is the character count times the 'm' width of the bold or
    	 * plain paint, chosen by identity with mPaintBold. Otherwise it is the right edge of the
    	 * text's glyph bounds.
    	 */
    	private int getAdvance(Paint f,String s)
    	{
    		int adv = 0;
    		if (m_bFixedFont)
    		{
    			int m = m_mWidthNormal;
    			if (f == mPaintBold)
    				m = m_mWidthBold;
    			adv = s.length()*m;
    		}
    		else
    		{
    			Rect r = new Rect();
    			f.getTextBounds(s,0,s.length(),r);
    			adv = r.right;
    		}
    		
    		return adv;
    	}
    	/**
    	 * y is the top of the line; adding -ascent moves it to the baseline Canvas.drawText
    	 * expects. In fixed-font mode each character is drawn on its own, stepping by the plain
    	 * 'm' width so characters line up in columns.
    	 */
    	private void drawText(Canvas g,String s,int x,int y)
    	{
    		float yoff = -mPaintCurrent.ascent();
    		if (m_bFixedFont)
    		{
    			for (int i=0;i<s.length();i++)
    			{
    				g.drawText(s.substring(i,i+1),x,y+yoff,mPaintCurrent);
    				x +=m_mWidthNormal;
    			}
    		}
    		else
    		{
    			g.drawText(s,x,y+yoff,mPaintCurrent);
    		}
    	}
    	/**
    	 * Left wins over right, right over center, and with no bits x is kept. Example: x 10,
    	 * width 200, text 50: right gives 160, center 85. Centering is skipped when the text is
    	 * wider than the box, while right alignment still shifts it left.
    	 */
    	private int getMyX(int x,int adv,int width,int hAlign)
    	{
    		if ((hAlign&DecorNode.ALIGN_MASK_LEFT) == DecorNode.ALIGN_MASK_LEFT)
    		{
    			//	left aligned - keep x
    		}
    		else if ((hAlign&DecorNode.ALIGN_MASK_RIGHT) == DecorNode.ALIGN_MASK_RIGHT)
    		{
    			//	right aligned
    			x += width - adv;
    		}
    		else if ((hAlign&DecorNode.ALIGN_MASK_HCENTER) == DecorNode.ALIGN_MASK_HCENTER)
    		{
    			//	centered
    			int diff = width - adv;
    			if (diff > 0)
    				x += diff/2;
    			
    		}
    		return x;
    	}
    	/**
    	 * Wraps one pipe segment into lines no wider than maxWidth, adds a TextRow per line to row
    	 * _mainIx at absolute positions, and returns the pixels used. The style comes from
    	 * pnFont's children or, without any, from the bold flag; the shared paints are reused only
    	 * at 100 percent with plain bold or plain style, otherwise a scaled copy is made. Example:
    	 * 3 lines of height 19 return 3*19 + 2*1 = 59.
    	 */
    	private int sizeWithFont(int _mainIx,boolean bold,String psz,double _fontPercent,int _xpos,int _ypos,int maxWidth,ParenNode pnFont,int ixMarginOffset)
    	{
    		// The tokenizer also reports whether a token ended at a newline, which forces a line
    		// break below.
    		StringTokenizer st = new StringTokenizer(psz);
            StringBuffer sb = new StringBuffer();
            int lineCount = 0;
    		int hAlign = DecorNode.getHAlignVal(pnFont);
    		
    		Paint font;
    		//	style bits: 0x40 bold, 0x80 italic, 0x100 underline, 0x200 normal
    		int iFontStyle = 0;
    		if (pnFont != null)
    		{
    			if (DecorNode.findChildNode(pnFont,"bold") != null)
    				iFontStyle |= DecorNode.FONT_MASK_STYLE_BOLD;
    			if (DecorNode.findChildNode(pnFont,"italic") != null)
    				iFontStyle |= DecorNode.FONT_MASK_STYLE_ITALIC;
    			if (DecorNode.findChildNode(pnFont,"underline") != null)
    				iFontStyle |= DecorNode.FONT_MASK_STYLE_UNDERLINED;
    			if (DecorNode.findChildNode(pnFont,"normal") != null)
    				iFontStyle |= DecorNode.FONT_MASK_STYLE_PLAIN;
    			// A font node with no style child falls back to the bold flag, as if there were no
    			// node.
    			if (iFontStyle == 0)
    			{
    				if (bold)
    					iFontStyle = DecorNode.FONT_MASK_STYLE_BOLD;
    				else
    					iFontStyle = DecorNode.FONT_MASK_STYLE_PLAIN;
    			}
    		}
    		else
    		{
				if (bold)
					iFontStyle = DecorNode.FONT_MASK_STYLE_BOLD;
				else
					iFontStyle = DecorNode.FONT_MASK_STYLE_PLAIN;
    		}
    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_BOLD) == DecorNode.FONT_MASK_STYLE_BOLD)
    		{
        		if (_fontPercent == 100 && (iFontStyle&(DecorNode.FONT_MASK_STYLE_BOLD|DecorNode.FONT_MASK_STYLE_ITALIC|DecorNode.FONT_MASK_STYLE_UNDERLINED)) == DecorNode.FONT_MASK_STYLE_BOLD)
        		{
        			font = mPaintBold;
        		}
        		else
        		{
    	    		font = new Paint(mPaintBold);
    	    		int tf = Typeface.BOLD;
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_ITALIC) == DecorNode.FONT_MASK_STYLE_ITALIC)
    	    			tf = Typeface.BOLD_ITALIC;
    	    		font.setTypeface(Typeface.create(mTypeface,tf));
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_UNDERLINED) == DecorNode.FONT_MASK_STYLE_UNDERLINED)
    	    			font.setUnderlineText(true);
    	    		font.setTextSize((float)(mPaintBold.getTextSize()*_fontPercent/100));
        		}
    		}
    		else
    		{
        		if (_fontPercent == 100 && (iFontStyle&(DecorNode.FONT_MASK_STYLE_ITALIC|DecorNode.FONT_MASK_STYLE_UNDERLINED|DecorNode.FONT_MASK_STYLE_PLAIN)) == DecorNode.FONT_MASK_STYLE_PLAIN)
        		{
        			font = mPaint;
        		}
        		else
        		{
    	        	font = new Paint(mPaint);
    	    		int tf = Typeface.NORMAL;
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_ITALIC) == DecorNode.FONT_MASK_STYLE_ITALIC)
    	    			tf = Typeface.ITALIC;
    	    		font.setTypeface(Typeface.create(mTypeface,tf));
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_UNDERLINED) == DecorNode.FONT_MASK_STYLE_UNDERLINED)
    	    				font.setUnderlineText(true);
    	    		font.setTextSize((float)(mPaint.getTextSize()*_fontPercent/100));
        		}
    		}
            // Line height from the chosen paint's metrics; every wrapped line of this segment gets
            // the same height.
            int fHeight = (int) (font.descent() - font.ascent());
            // The first token of each logical line is checked for a leading bullet or 0x0f marker,
            // which sets a hanging indent for that line's continuation rows.
            boolean bCheckControlChar = true;
            boolean bHaveControlChar = false;
            int indent = 0;
            // Indent per 0x0f marker: the width of four spaces.
            int tabIndent = m_bFixedFont ? getAdvance(font,"    ") : (int) font.measureText("    ");	//	4 spaces per tab
            int controlCharIndent = 0;
            while (st.hasMoreTokens()) {
                    String nextword = st.nextToken();
                    if (bCheckControlChar)
                    {
                    	if (nextword.length() > 0)
                    	{
                    		char c = nextword.charAt(0);
	                    	if (c == '\u00b7' || c == 0x0f)
	                    	{
	                    		bHaveControlChar = true;
	                    		indent = 0;
	                    		if (c == '\u00b7')
	                    		{
	                    			// A bullet indents continuation rows by its own width, plus
	                    			// one space when the bullet stands alone as its token.
	                    			controlCharIndent = getAdvance(font,Character.toString('\u00b7'));
	                    			if (nextword.length() == 1)
	                    				controlCharIndent+=m_bFixedFont ? getAdvance(font," ") : (int) font.measureText(" ");
	                    		}
	                    		else if (c == 0x0f)
	                    		{
	                    			controlCharIndent = 0;
	                    			int ic = 0;
	                    			// Each leading 0x0f adds one tab indent, so two markers give
	                    			// twice the four-space width.
	                    			while (nextword.length() > ic && nextword.charAt(ic) == 0x0f)
	                    			{
	                        			controlCharIndent+=tabIndent;
	                        			ic++;
	                    			}
	                    		}
	                    	}
                    	}
                    	bCheckControlChar = false;
                    }
                    String sThisText = sb.toString();
                    // Width the current line would have with this token added; tokens are appended
                    // as returned and trimmed only when they start a new line.
                    int adv = getAdvance(font,sThisText+nextword);
                    // The token fits: extend the line. A newline after it ends the line and resets
                    // the indent and marker check for the next logical line.
                    if (adv <= maxWidth-indent) {
                    	sb.append(nextword);
                        if (st.newlineSeparator()) {
                        	sThisText = sb.toString();
                        	int myX = getMyX(_xpos+indent,adv,maxWidth-indent,hAlign);
                        	TextRow textRow = new TextRow(iFontStyle,_fontPercent,myX,_ypos,sThisText,ixMarginOffset,fHeight);
                        	m_arTextRows.get(_mainIx).add(textRow);
                        	_ypos += fHeight+C_INTERLINE_SPACING;
                            lineCount++;
                            sb = new StringBuffer();
                            bCheckControlChar = true;
                            indent = 0;
                        }
                    } else {
                        	int myX = 0;
                            // A token wider than the space on an empty line gets a line of its
                            // own, unbroken; continue skips the carry-over so the next token
                            // starts with an empty buffer.
                            if (sb.length() == 0) {
                            	int adv1 = getAdvance(font,nextword);
                            	myX = getMyX(_xpos+indent,adv1,maxWidth-indent,hAlign);
                            	// The hanging indent is set only after this row's x is computed,
                            	// so the first row is not indented and the rows after it are.
                            	if (bHaveControlChar && indent == 0)
                            		indent = controlCharIndent;
                            	TextRow textRow = new TextRow(iFontStyle,_fontPercent,myX,_ypos,nextword,ixMarginOffset,fHeight);
                            	m_arTextRows.get(_mainIx).add(textRow);
                            	_ypos +=fHeight+C_INTERLINE_SPACING;
                            	lineCount++;
                            	continue;
                            }
                            // Flush the current line; the overflowing token then either forms its
                            // own line when a newline follows it or starts the next buffer.
                            int adv1 = getAdvance(font,sThisText);
                            myX = getMyX(_xpos+indent,adv1,maxWidth-indent,hAlign);
                            if (bHaveControlChar && indent == 0)
                            	indent = controlCharIndent;
                            TextRow textRow = new TextRow(iFontStyle,_fontPercent,myX,_ypos,sThisText,ixMarginOffset,fHeight);
                            m_arTextRows.get(_mainIx).add(textRow);
                        _ypos +=fHeight+C_INTERLINE_SPACING;
                        lineCount++;
                        if (st.newlineSeparator()) {
                        	sThisText = nextword.trim();
                            adv1 = getAdvance(font,sThisText);
                        	myX = getMyX(_xpos+indent,adv1,maxWidth-indent,hAlign);
                        	TextRow textRow1 = new TextRow(iFontStyle,_fontPercent,myX,_ypos,sThisText,ixMarginOffset,fHeight);
                        	m_arTextRows.get(_mainIx).add(textRow1);
                            _ypos += fHeight+C_INTERLINE_SPACING;
                            lineCount++;
                            sb = new StringBuffer();
                            bCheckControlChar = true;
                            indent = 0;
                        }
                        else
                        	sb = new StringBuffer(nextword.trim());
                                                
                    }
            }
            // Remaining text forms the last line; _ypos is not advanced since nothing follows it.
            if (sb.length()>0) {
                String sThisText = sb.toString();
                int adv = getAdvance(font,sThisText);
                int myX = getMyX(_xpos+indent,adv,maxWidth-indent,hAlign);
                TextRow textRow = new TextRow(iFontStyle,_fontPercent,myX,_ypos,sThisText,ixMarginOffset,fHeight);
                m_arTextRows.get(_mainIx).add(textRow);
                lineCount++;
            }
            int iPixels;
            if (lineCount > 0)
            	iPixels = lineCount*fHeight+(lineCount-1)*C_INTERLINE_SPACING;
            else
            	iPixels = 0;
    		return iPixels;
    	}
    	/**
    	 * Segment 0 of a column is bold unless m_bOverrideFont is set; later segments are plain.
    	 */
    	private int getLineHeight(int _mainIx,String psz, int _ix,int _xpos,int _ypos,int _width,double _fontPercent,ParenNode pnFont,int ixMarginOffset)
    	{
    		boolean bBold = false;
    		if (!m_bOverrideFont && _ix == 0)
    			bBold = true;
			return sizeWithFont(_mainIx,bBold,psz,_fontPercent,_xpos,_ypos,_width,pnFont,ixMarginOffset);
    	}
    	/**
    	 * Height for $c[n]: lays out only pipe segment ixSub of the column, or returns 0 when the
    	 * row, column or segment does not exist.
    	 */
    	private int getSubLineHeightWithSubIndex(int iRow,int ixColumn,int ixSub,int _xpos,int _ypos,int _width,double _fontPercent,ParenNode pnFont,int ixMarginOffset)
    	{
    		int iHeight = 0;
    		if (iRow >= 0 && iRow < m_arKeyPhrases.length)
    			if (ixColumn>= 0 && ixColumn < m_arColumns[iRow].length)
    			{
    				String[] lines = BPSocket.split(m_arColumns[iRow][ixColumn],'|');
    				if (ixSub < lines.length)
    					iHeight = getLineHeight(iRow,lines[ixSub],ixSub,_xpos,_ypos,_width,_fontPercent,pnFont,ixMarginOffset);
    			}
    		return iHeight;
    	}

    	/**
    	 * Height for $c[n*]: lays out segment ixSub and every segment after it stacked, with 1
    	 * pixel between segments. Example: segments of 19, 19 and 38 pixels starting at index 0
    	 * give 19+1+19+1+38 = 78.
    	 */
    	private int getSubLineHeightFromSubIndex(int iRow,int ixColumn,int ixSub,int _xpos,int _ypos,int _width,double _fontPercent,ParenNode pnFont,int ixMarginOffset)
    	{
    		int iHeight = 0;
    		if (iRow >= 0 && iRow < m_arKeyPhrases.length)
    			if (ixColumn>= 0 && ixColumn < m_arColumns[iRow].length)
    			{
    				String[] lines = BPSocket.split(m_arColumns[iRow][ixColumn],'|');
    				while (ixSub < lines.length)
    				{
    					int tempHeight = getLineHeight(iRow,lines[ixSub],ixSub,_xpos,_ypos,_width,_fontPercent,pnFont,ixMarginOffset);
    					iHeight += tempHeight;
    					_ypos += tempHeight;
    					ixSub++;
    					if (ixSub < lines.length)
    					{
    						_ypos++;
    						iHeight++;
    					}
    				}
    			}
    		return iHeight;
    	}

    	/**
    	 * Layout without row hints: every pipe segment of the row's key phrase stacked inside the
    	 * margins at 100 percent, with no gap between segments. Returns 0 when the width cannot
    	 * hold the margins or nothing was laid out, so such rows later get the blank bar.
    	 */
    	private int getTextheight(int _mainIx,String rowText,int _xpos,int _ypos,int _width,XYRect _margins,int ixMarginOffset)
    	{
    		int iHeight = 0;
    		if (_width < _margins.x + _margins.width)
    			iHeight = 0;
    		else
    		{
    			int ypos = _ypos + _margins.y;
    			int xpos = _xpos + _margins.x;
    			int textWidth = _width - (_margins.x + _margins.width);
    			String[] lines = BPSocket.split(rowText,'|');
    			for (int ix=0;ix<lines.length;ix++)
    			{
    				int tempHeight = getLineHeight(_mainIx,lines[ix],ix,xpos,ypos,textWidth,100,null,0);
    					
    				ypos+=tempHeight;
    				iHeight+=tempHeight;
    			}
    			if (iHeight > 0)
    				iHeight += _margins.y + _margins.height;
			}
    		return iHeight;
    	}

    	/**
    	 * Layout for a whole text column ($c): all pipe segments stacked at the given font scale;
    	 * the caller adds the margins.
    	 */
    	private int getFitTextheight(int _mainIx,String rowText,int _xpos,int _ypos,int _width,double _fontPercent,ParenNode pnFont,int ixMarginOffset)
    	{
    		int iHeight = 0;
			int ypos = _ypos;
			String[] lines = BPSocket.split(rowText,'|');
			for (int ix=0;ix<lines.length;ix++)
			{
				int tempHeight = getLineHeight(_mainIx,lines[ix],ix,_xpos,ypos,_width,_fontPercent,pnFont,ixMarginOffset);
					
				ypos+=tempHeight;
				iHeight+=tempHeight;
			}
    		return iHeight;
    	}

    	/**
    	 * Lays out one row hint for list row _ixRow at (_xpos, _ypos) and returns the tallest
    	 * cell, which becomes that sub-row's height. Each column gets myMaxWidth * widthPercent *
    	 * multiplier / 100 pixels, or its fixed pixel width; image cells add an ImageRow, text
    	 * cells add TextRows through the height helpers. Cell widths go to m_arSubLineWidths and
    	 * margins and alignment to the per-column arrays, keyed by the running column index that
    	 * starts at _ixColTotal.
    	 */
    	private int getThisRowHeight(RowHints _rowHint,int _ixColTotal,int _ixRow,int _xpos,int _ypos,int _maxWidth)
    	{
    		int xoffset = 0;
    		XYRect thisDest = new XYRect();
    		boolean bHasAccessory = HasAccessory(_ixRow);
    		int maxHeight = 0;
    		double rowWidthMultiplier = getRowWidthMultiplier(_rowHint,_ixRow,_maxWidth);
    		m_arRowWidthMultiplier[_ixRow] = rowWidthMultiplier;
    		// Sub-row index, e.g. list row 2 with 3 hints and hint 1 gives 2*3+1 = 7; the hint's
    		// position is found with indexOf on midlet.rowHints.
    		int iSubLine = _ixRow * midlet.rowHints.length + Arrays.asList(midlet.rowHints).indexOf(_rowHint);
    		int ixSubLineWidths = m_arRowHintsTotalColumns*_ixRow + _ixColTotal;
    		int ixMarginOffset = _ixColTotal;
    		for (int i=0;i<_rowHint.columns.length;i++)
    		{
    			int myMaxWidth = _maxWidth;
    			int marginTop = 0;
    			int marginLeft = 0;
    			int marginBottom = 0;
    			int marginRight = 0;
    			int height = 0;
        		ColumnHints col = _rowHint.columns[i];
        		DecorNode decorNode = col.dNode;
        		ParenNode fontNode = null;
        		int fullWidth = 0;
        		boolean bHoldWidth = false;
        		if (decorNode != null)
        		{
        			// A chevron layout tag reserves the bullet width in rows without an accessory,
        			// where calcLine has not already taken it off.
        			if (!bHasAccessory)
        			{
        				ParenNode pnLayout = decorNode.nodeHasTag("layout", "chevron");
        				if ( pnLayout != null)
        					myMaxWidth = _maxWidth - m_bulletWidth;
        			}
        			fontNode = decorNode.findChildNode("font");
        			// nocompress keeps an image column's width even when it has no URL or images
        			// are hidden.
        			if (decorNode.nodeHasTag("layout", "nocompress") != null)
        				bHoldWidth = true;
        		}
        		int vAlign = DecorNode.getVAlignVal(fontNode);
        		double fontMultiplier = col.fontPercent;
        		// A font percent of 0 means 100.
        		if (fontMultiplier == 0)
        			fontMultiplier = 100;
				// This product only tests for a positive width; the real width divides by 100 just
				// below. Example: 300 px, 50 percent and multiplier 2 give 300.
				int width = (int)(myMaxWidth*col.widthPercent*rowWidthMultiplier);
    			if (width > 0)
    			{
    				int myPotentialFixedWidth = 0;
    				width = (int)(myMaxWidth*col.widthPercent*rowWidthMultiplier/100);
    				
            		if (decorNode != null)
    				{
            			int myFixedPixels = decorNode.widthInPixels();
            			if (myFixedPixels != Integer.MAX_VALUE)
            				myPotentialFixedWidth = myFixedPixels;
    				}
            		fullWidth = width;
    	    		thisDest.x = _xpos;
    	    		thisDest.y = _ypos;
    	    		thisDest.x += xoffset;
    	    		thisDest.width = width;
            		String itemId = col.item;
            		// Item ids containing 'I' are image cells; the digits after the first
            		// character give the image number passed to getImageUrl, e.g. "I2" gives 2.
            		if (itemId.indexOf('I') != -1)
            		{
            			int itemNo = 0;
            			int k=1;
            			while (k<itemId.length() && (Character.isDigit(itemId.charAt(k))))
            			{
            				itemNo *= 10;
            				itemNo += itemId.charAt(k) - '0';
            				k++;
            			}
            			String imgUrl = midlet.getImageUrl(itemNo,m_arColumns[_ixRow]);
            			if ((imgUrl != null && imgUrl.length() > 0) || bHoldWidth)
        				{
                			// With images hidden, a cell without nocompress collapses to zero
                			// width, so the next column moves left.
                			if (midlet.gVars.HideImages() && !bHoldWidth)
                			{
                				fullWidth = 0;
                				height = 0;
                			}
                			else
                			{
                    			if (myPotentialFixedWidth > 0)
                    			{
                    				fullWidth = width = myPotentialFixedWidth;
                    	    		thisDest.width = width;
                    			}
                				// The image box is the hint's minimum height less the margins,
                				// shifted by the left and top margins when they fit inside it.
                				thisDest.height = _rowHint.minHeight;
                				int mtop = 0;
                				int mbottom = 0;
                				int mright = 0;
                				int mleft = 0;
                        		if (decorNode != null)
                        		{
                                	if (decorNode.hasMarginTop())
                                		mtop = decorNode.getMarginTop();
                                	if (decorNode.hasMarginBottom())
                                		mbottom = decorNode.getMarginBottom();
                                	if (decorNode.hasMarginLeft())
                                		mleft = decorNode.getMarginLeft();
                                	if (decorNode.hasMarginRight())
                                		mright = decorNode.getMarginRight();
                        			if (thisDest.width > mleft + mright)
                        			{
                        				thisDest.width -= (mleft + mright);
                        				thisDest.x += mleft;
                        			}
                        			if (thisDest.height > mtop + mbottom)
                        			{
                        				thisDest.height -= (mtop + mbottom);
                        				thisDest.y += mtop;
                        			}
                        			
                        		}
                        		// Image margins are stored for this column, and the cell's height
                        		// is the hint minimum whatever the image size.
                        		marginTop = m_arMarginsTop[ixMarginOffset] = mtop;
                        		marginBottom = m_arMarginsBottom[ixMarginOffset] = mbottom;
                        		m_arVAlign[ixMarginOffset] = vAlign;
                        		// A nocompress cell without a URL keeps its width and height but
                        		// adds no ImageRow, so nothing is drawn there.
                        		if (imgUrl != null && imgUrl.length() > 0)
                        		{
	                				ImageRow imgRow = new ImageRow(imgUrl,thisDest,_rowHint.minHeight,iSubLine,vAlign);
	                				m_arImageRows.get(_ixRow).add(imgRow);
                        		}
                				height = _rowHint.minHeight;
                			}
            			}
            			else
            			{
            				// No URL and no nocompress: the cell takes no space at all.
            				fullWidth = 0;
            				height = 0;
            			}
            		}
            		else
            		{
            			if (myPotentialFixedWidth > 0)
            			{
            				fullWidth = width = myPotentialFixedWidth;
            	    		thisDest.width = width;
            			}
            			
        				// Text cells default to 4 px top and bottom and 8 px left and right
        				// margins; decor margins replace each side on its own. The box is narrowed
        				// by left and right only; the top margin is added at draw time in
        				// drawTextRow.
        				marginTop = TOP_OFFSET_HINT;
        				marginBottom = TOP_OFFSET_HINT;
        				marginLeft = LEFT_OFFSET_HINT;
        				marginRight = LEFT_OFFSET_HINT;
                		if (decorNode != null)
                		{
                        	if (decorNode.hasMarginTop())
                        		marginTop = decorNode.getMarginTop();
                        	if (decorNode.hasMarginBottom())
                        		marginBottom = decorNode.getMarginBottom();
                        	if (decorNode.hasMarginLeft())
                        		marginLeft = decorNode.getMarginLeft();
                        	if (decorNode.hasMarginRight())
                        		marginRight = decorNode.getMarginRight();
                		}
            			if (thisDest.width > marginLeft + marginRight)
            			{
            				thisDest.width -= (marginLeft + marginRight);
            				thisDest.x += marginLeft;
            			}
                		m_arMarginsTop[ixMarginOffset] = marginTop;
                		m_arMarginsBottom[ixMarginOffset] = marginBottom;
                		m_arVAlign[ixMarginOffset] = vAlign;
            			//	$c where c is the column
            			//	$c[n] where n is the line within the column
            			//	$c[n*] for line n and all lines following it
            			int itemNo = 0;
            			// Text item ids: $c is column c (1-based), $c[n] is pipe segment n
            			// (0-based) of that column, $c[n*] is segment n and every one after it.
            			// Example: "$2[1]" lays out the second segment of column index 1.
            			if (itemId.length()>=2 && itemId.charAt(0) == '$')
            			{
            				int k=1;
                			while (k<itemId.length() && (Character.isDigit(itemId.charAt(k))))
                			{
                				itemNo *= 10;
                				itemNo += itemId.charAt(k) - '0';
                				k++;
                			}
                			if (k<itemId.length())
                			{
	        					if (itemId.charAt(k) == '[')
	        					{
	        						int ino = 0;
	        						k++;
	                    			while (k<itemId.length() && (Character.isDigit(itemId.charAt(k))))
	                    			{
	                    				ino *= 10;
	                    				ino += itemId.charAt(k) - '0';
	                    				k++;
	                    			}
	                    			if (k<itemId.length())
	                    			{
	        							if (itemId.charAt(k) == ']')
	        							{
	        								// Margins are added only when text was laid out, so an
	        								// empty cell stays at height 0.
	        								int tempHeight = getSubLineHeightWithSubIndex(_ixRow,itemNo-1,ino,thisDest.x,thisDest.y,thisDest.width,fontMultiplier,fontNode,ixMarginOffset);
	        								
	        								if (tempHeight > 0)
	        								{
	        									height = tempHeight + marginTop + marginBottom;
	        								}
	        							}
	        							else if (itemId.charAt(k) == '*')
	        							{
	        								k++;
	        								if (k<itemId.length() && itemId.charAt(k) == ']')
	        								{
	        									int tempHeight = getSubLineHeightFromSubIndex(_ixRow,itemNo-1,ino,thisDest.x,thisDest.y,thisDest.width,fontMultiplier,fontNode,ixMarginOffset);
	        									if (tempHeight > 0)
	        									{
	        										height = tempHeight + marginTop + marginBottom;
	        									}
	        								}
	        							}
	                    			}
	        					}
            				}
                			else if (itemNo > 0)
                			{
                				// Plain $c turns the 1-based number into a column index; $0 lays
                				// out nothing.
                				itemNo--;
                				if (m_arColumns[_ixRow].length > itemNo)
                				{
                					int tempHeight = getFitTextheight(_ixRow,m_arColumns[_ixRow][itemNo],thisDest.x,thisDest.y,thisDest.width,fontMultiplier,fontNode,ixMarginOffset);
                					if (tempHeight > 0)
                					{
                						height = tempHeight + marginTop + marginBottom;
                					}
            					}
                			}
            			}
            		}
            		// The sub-row is as tall as its tallest cell.
            		if (height > maxHeight)
            			maxHeight = height;
    			}
				// Every column records a width and advances the indexes, including collapsed ones
				// with 0, so the stored widths stay aligned with the columns.
				m_arSubLineWidths[ixSubLineWidths] = fullWidth;
				xoffset += fullWidth;
				ixSubLineWidths++;
				ixMarginOffset++;
    		}
    		return maxHeight;
    	}
    	/**
    	 * Sorts a[lo..hi] ascending in place by Hoare partitioning around the middle value and
    	 * applies every swap to mirror too, so each height stays paired with its y. lo and hi must
    	 * be valid indexes; a single element returns at once.
    	 */
    	private void quicksortWithMirror(Integer[] a,int lo, int hi, Integer[] mirror) 
    	{
    	    int i=lo, j=hi,h;

    	    int x=a[(lo+hi)/2];

    	    do
    	    {    
    	        while (a[i]<x) i++; 
    	        while (a[j]>x) j--;
    	        if (i<=j)
    	        {
    	            h=a[i]; a[i]=a[j]; a[j]=h;
    	            h=mirror[i]; mirror[i]=mirror[j]; mirror[j]=h;
    	            i++; j--;
    	        }
    	    } while (i<=j);

    	    if (lo<j) quicksortWithMirror(a, lo, j,mirror);
    	    if (i<hi) quicksortWithMirror(a, i, hi,mirror);
    	}
    	/**
    	 * Shifts the TextRows added for one sub-row, from index lenTextRows on, to honor each
    	 * column's vertical alignment within tempHeight. Rows are grouped in runs of equal
    	 * columnOffset; when the column changes, the finished group is moved, and the last group
    	 * is handled after the loop. Top alignment leaves the rows as laid out.
    	 */
    	private void adjustVPosition(int i,int tempHeight,int lenTextRows)
    	{
    		int ksize = m_arTextRows.get(i).size();
    		int k = lenTextRows;
    		int lastColumn = -1;
    		int matchingColumns = 0;
    		ArrayList<Integer> alistYs = null;
    		ArrayList<Integer> alistHeights = null;
    		while (k < ksize)
    		{
        		TextRow tr = m_arTextRows.get(i).get(k);
        		if (tr.columnOffset() != lastColumn)
        		{
        			if (matchingColumns > 0)
        			{
        		
		        		int vAlign = m_arVAlign[lastColumn];
		                if ((vAlign&DecorNode.ALIGN_MASK_VCENTER) == DecorNode.ALIGN_MASK_VCENTER)
		                {
		                	//	middle
		                	Integer[] aYs = alistYs.toArray(new Integer[]{});
		                	Integer[] aHeights = alistHeights.toArray(new Integer[]{});
		                	quicksortWithMirror(aYs,0,aYs.length-1,aHeights);
		                	// Text block height from the top of the first line to the bottom of
		                	// the last, plus one spacing per extra distinct line. Example: lines
		                	// at y 4 and 24 with last height 19 give 24+19+1-4 = 40; with
		                	// tempHeight 60 and margins 4+4, vSpan is 52 and each row moves down
		                	// (52-40)/2 = 6.
		                	int vTotalHeight = aYs[aYs.length-1] + aHeights[aYs.length-1] + (aYs.length-1)*C_INTERLINE_SPACING - aYs[0];
		                	int vSpan = tempHeight - (m_arMarginsTop[lastColumn]+m_arMarginsBottom[lastColumn]);
		                	if (vSpan > vTotalHeight)
		                	{
		                		int iadd = (vSpan-vTotalHeight)/2;
		                		if (iadd > 0)
		                		{
		                			for (int r=k-matchingColumns;r<k;r++)	//	for each matched text row
		                			{
		                				TextRow trAdd = m_arTextRows.get(i).get(r);
		                				
		                				trAdd.addY(iadd);
		                			}
		                		}
		        			
		                	}
		            	}
		                else if ((vAlign&DecorNode.ALIGN_MASK_BOTTOM) == DecorNode.ALIGN_MASK_BOTTOM)
		                {
		                	//	bottom
		                	Integer[] aYs = alistYs.toArray(new Integer[]{});
		                	Integer[] aHeights = alistHeights.toArray(new Integer[]{});
		                	quicksortWithMirror(aYs,0,aYs.length-1,aHeights);
		                	int vTotalHeight = aYs[aYs.length-1] + aHeights[aYs.length-1] + (aYs.length-1)*C_INTERLINE_SPACING - aYs[0];
		                	int iadd;
		                	// Bottom alignment moves by all the free space, e.g. 60-4-40-4 = 12
		                	// with the numbers above; a block taller than the space gives a
		                	// negative shift.
		                	iadd = tempHeight - m_arMarginsBottom[lastColumn] - vTotalHeight - m_arMarginsTop[lastColumn];
		                	for (int r=k-matchingColumns;r<k;r++)
		                	{
		                		TextRow trAdd = m_arTextRows.get(i).get(r);
		                		
		                		trAdd.addY(iadd);
		                	}
		        		}
        			
        			}
        			lastColumn = tr.columnOffset();
        			matchingColumns = 1;
        			alistYs = new ArrayList<Integer>();
        			alistHeights = new ArrayList<Integer>();
        			alistHeights.add(tr.height());
        			alistYs.add(tr.y());
        		}
        		else
        		{
        			// Rows sharing a y count once in the block height.
        			if (!alistYs.contains(tr.y()))
        			{
        				alistYs.add(tr.y());
        				alistHeights.add(tr.height());
        			}
        			matchingColumns++;
        		}
        		k++;
    		}
    		// Same alignment for the final group, which the loop leaves pending.
    		if (matchingColumns > 0)
    		{
        		int vAlign = m_arVAlign[lastColumn];
                if ((vAlign&DecorNode.ALIGN_MASK_VCENTER) == DecorNode.ALIGN_MASK_VCENTER)
                {
                	//	middle
                	Integer[] aYs = alistYs.toArray(new Integer[]{});
                	Integer[] aHeights = alistHeights.toArray(new Integer[]{});
                	quicksortWithMirror(aYs,0,aYs.length-1,aHeights);
                	int vTotalHeight = aYs[aYs.length-1] + aHeights[aYs.length-1] + (aYs.length-1)*C_INTERLINE_SPACING - aYs[0];
                	int vSpan = tempHeight - (m_arMarginsTop[lastColumn]+m_arMarginsBottom[lastColumn]);
                	if (vSpan > vTotalHeight)
                	{
                		int iadd = (vSpan-vTotalHeight)/2;
                		if (iadd > 0)
                		{
                			for (int r=k-matchingColumns;r<k;r++)	//	for each matched text row
                			{
                				TextRow trAdd = m_arTextRows.get(i).get(r);
                				
                				trAdd.addY(iadd);
                			}
                		}
        			
                	}
            	}
                else if ((vAlign&DecorNode.ALIGN_MASK_BOTTOM) == DecorNode.ALIGN_MASK_BOTTOM)
                {
                	//	bottom
                	Integer[] aYs = alistYs.toArray(new Integer[]{});
                	Integer[] aHeights = alistHeights.toArray(new Integer[]{});
                	quicksortWithMirror(aYs,0,aYs.length-1,aHeights);
                	int vTotalHeight = aYs[aYs.length-1] + aHeights[aYs.length-1] + (aYs.length-1)*C_INTERLINE_SPACING - aYs[0];
                	int iadd;
                	iadd = tempHeight - m_arMarginsBottom[lastColumn] - vTotalHeight - m_arMarginsTop[lastColumn];
                	for (int r=k-matchingColumns;r<k;r++)
                	{
                		TextRow trAdd = m_arTextRows.get(i).get(r);
                		
                		trAdd.addY(iadd);
                	}
        		}
        	
        	}
    		
    	}
    	/**
    	 * Lays out every list row, not just this view's, at the width of the first view measured
    	 * after calcLines, then starts image loading; later calls do nothing until calcLines
    	 * clears m_loadedImages. With row hints, rows are built sub-row by sub-row and each
    	 * sub-row is aligned by adjustVPosition; otherwise getTextheight is used with the item
    	 * decor margins.
    	 */
    	private void calcLine(int width)
    	{
    		if (!m_loadedImages)
    		{
    			// x, y, width and height hold the left, top, right and bottom margins for the
    			// layout without hints.
    			XYRect margins = new XYRect(LEFT_OFFSET_NO_HINT,TOP_OFFSET_NO_HINT,LEFT_OFFSET_NO_HINT,TOP_OFFSET_NO_HINT);
    			if (m_decorNodeItem != null)
    			{
                	if (m_decorNodeItem.hasMarginTop())
                		margins.y = m_decorNodeItem.getMarginTop();
                	if (m_decorNodeItem.hasMarginBottom())
                		margins.height = m_decorNodeItem.getMarginBottom();
                	if (m_decorNodeItem.hasMarginLeft())
                		margins.x = m_decorNodeItem.getMarginLeft();
                	if (m_decorNodeItem.hasMarginRight())
                		margins.width = m_decorNodeItem.getMarginRight();
    			}
    			int iSubLine = 0;
    			for (int iposition=0;iposition<m_arKeyPhrases.length;iposition++)
    			{
        			int ypos,xpos,maxWidth;
        			int height = 0;
        			// Rows with a chevron lose the bullet width in addition to the scrollbar
        			// strip.
        			if (!HasAccessory(iposition))
        				maxWidth = width - C_SCROLLBAR_WIDTH;
        			else
        				maxWidth = width - m_bulletWidth - C_SCROLLBAR_WIDTH;
        			m_bOverrideFont = false;
        			ypos = xpos = 0;
        			if (midlet.rowHints != null && !midlet.gVars.HideImages())
        			{
        				int ixColTotal = 0;
        				int lenTextRows = 0;
        				for (int iRow=0;iRow<midlet.rowHints.length;iRow++)
        				{
        					int tempHeight = getThisRowHeight(midlet.rowHints[iRow],ixColTotal,iposition,xpos,ypos,maxWidth);
        					m_arSubLines[iSubLine] = tempHeight;
        					if (tempHeight > 0)
        					{
        						// Vertical alignment runs only for sub-rows with height, and only
        						// on the TextRows this sub-row added.
        						adjustVPosition(iposition,tempHeight,lenTextRows);
        					}
        					lenTextRows = m_arTextRows.get(iposition).size();
        					iSubLine++;
        					ixColTotal += midlet.rowHints[iRow].columns.length;
        					ypos+=tempHeight;
        					height += tempHeight;
        				}
        			}
        			else
        			{
        		        String rowText = m_arKeyPhrases[iposition];
        		        m_bOverrideFont = !m_bPipes;
        				height = getTextheight(iposition,rowText,xpos,ypos,maxWidth,margins,0);
        			}
        			m_arLinesOffset[iposition] = 0;
		    		// The minimum row height scales with density: 44 at 163 dpi, rounded. Example:
		    		// ydpi 240 gives 44*240/163 + 0.5, which truncates to 65; a 40 px row becomes
		    		// 65 with a 12 px top offset that centers its content.
		    		int minRowHeight = (int)(44.0 * _ydpi / 163 + 0.5);
		    		if (height != 0 && height < minRowHeight)
		    		{
		    			m_arLinesOffset[iposition] = (minRowHeight - height)/2;
		    			height = minRowHeight;
		    		}
		    		// Rows with no content become a 2 px bar.
		    		if (height == 0)
		    			height = C_BLANK_BAR_SIZE;
		    		m_arLines[iposition] = height;
    			}
    			// Images are requested only after every ImageRow exists, so one batch covers the
    			// whole list.
    			loadAllImages();
    			m_loadedImages = true;
    		}
    	}
    	
		/**
		 * Only rows with a blue chevron react: down and up events in the strip of bullet width
		 * plus scrollbar at the right are consumed, and the up event opens the row's menu through
		 * accessoryTapped. Every other event returns false, so the list handles it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean bRet = false;
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) && HasBlueChevron(position))
			{
				if (event.getX() > getWidth() - (m_bulletWidth + C_SCROLLBAR_WIDTH))
				{
					bRet = true;
					if (event.getAction() == MotionEvent.ACTION_UP)
						accessoryTapped(position,false,false);
				}
			}
			return bRet;
		}
    	/**
    	 * calcLine has to run before measureHeight, which reads m_arLines for this position.
    	 */
    	@Override
		protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    	{
    	int width = measureWidth(widthMeasureSpec);
    	
    	calcLine(width);
    	int height = measureHeight(heightMeasureSpec, width);
    	
    	setMeasuredDimension(width,height);
    	}
    	
    	/**
    	 * Rebuilds the paint from the TextRow's style bits and percent by the same rules as
    	 * sizeWithFont, so drawn text matches the measured widths. Adds the column's top margin,
    	 * which the layout left out of the row's y.
    	 */
    	private void drawTextRow(Canvas g,TextRow tr,int _xpos,int _ypos)
    	{
    		Paint font;
    		int iFontStyle = tr.fontStyle();
    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_BOLD) == DecorNode.FONT_MASK_STYLE_BOLD)
    		{
        		if (tr.fontPercent() == 100 && (iFontStyle&(DecorNode.FONT_MASK_STYLE_BOLD|DecorNode.FONT_MASK_STYLE_ITALIC|DecorNode.FONT_MASK_STYLE_UNDERLINED)) == DecorNode.FONT_MASK_STYLE_BOLD)
        		{
        			font = mPaintBold;
        		}
        		else
        		{
    	    		font = new Paint(mPaintBold);
    	    		int tf = Typeface.BOLD;
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_ITALIC) == DecorNode.FONT_MASK_STYLE_ITALIC)
    	    			tf = Typeface.BOLD_ITALIC;
    	    		font.setTypeface(Typeface.create(mTypeface,tf));
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_UNDERLINED) == DecorNode.FONT_MASK_STYLE_UNDERLINED)
    	    			font.setUnderlineText(true);
    	    		font.setTextSize((float)(mPaintBold.getTextSize()*tr.fontPercent()/100));
        		}
    		}
    		else
    		{
        		if (tr.fontPercent() == 100 && (iFontStyle&(DecorNode.FONT_MASK_STYLE_ITALIC|DecorNode.FONT_MASK_STYLE_UNDERLINED|DecorNode.FONT_MASK_STYLE_PLAIN)) == DecorNode.FONT_MASK_STYLE_PLAIN)
        		{
        			font = mPaint;
        		}
        		else
        		{
    	        	font = new Paint(mPaint);
    	    		int tf = Typeface.NORMAL;
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_ITALIC) == DecorNode.FONT_MASK_STYLE_ITALIC)
    	    			tf = Typeface.ITALIC;
    	    		font.setTypeface(Typeface.create(mTypeface,tf));
    	    		if ((iFontStyle&DecorNode.FONT_MASK_STYLE_UNDERLINED) == DecorNode.FONT_MASK_STYLE_UNDERLINED)
    	    				font.setUnderlineText(true);
    	    		font.setTextSize((float)(mPaint.getTextSize()*tr.fontPercent()/100));
        		}
    		}
    		int ixMarginOffset = tr.columnOffset();
    		int y = tr.y() + _ypos + m_arMarginsTop[ixMarginOffset];
    		mPaintCurrent = font;
    		drawText(g,tr.text(),tr.x()+_xpos,y);
    	}
    	/**
    	 * A narrower bitmap is centered horizontally; its top stays at the box top and a wider
    	 * bitmap starts at the box's left edge.
    	 */
    	private void showImage(Canvas g,Bitmap b,XYRect rcDest)
    	{
    		if (b != null)
    		{
    			int xpos = rcDest.x;
    			int ypos = rcDest.y;
    			if (b.getWidth() < rcDest.width)
    				xpos = rcDest.x + (rcDest.width - b.getWidth())/2;
    	    	g.drawBitmap(b,xpos,ypos,mPaintCurrent);
    		}
    	}
    	/**
    	 * Placeholder for an image that is absent or still loading: a gray box with both diagonals
    	 * drawn with the plain paint, whose color is restored afterwards; mPaintCurrent is left
    	 * pointing at mPaint.
    	 */
    	private void showImageNoImage(Canvas g,XYRect rcDest)
    	{
			mPaintCurrent = mPaint;
			int rgb = mPaintCurrent.getColor();
			mPaintCurrent.setColor(0xffb0b0b0);
    		g.drawRect(rcDest.x,rcDest.y,rcDest.x + rcDest.width,rcDest.y + rcDest.height,mPaintCurrent);
    		g.drawLine(rcDest.x,rcDest.y,rcDest.x + rcDest.width,rcDest.y + rcDest.height,mPaintCurrent);
    		g.drawLine(rcDest.x,rcDest.y + rcDest.height,rcDest.x + rcDest.width,rcDest.y,mPaintCurrent);
			mPaintCurrent.setColor(rgb);
    	}
    	/**
    	 * Places the stored box in the row, moves it down for middle or bottom alignment when the
    	 * sub-row is taller than the hint minimum, and draws the bitmap whose key matches the one
    	 * loadAllImages built. Example: sub-row 80, minimum 44 and middle alignment move the image
    	 * down 18.
    	 */
    	private void drawImageRow(Canvas g,ImageRow ir,int _xpos,int _ypos)
    	{
    		int minHeight = ir.getMinHeight();
    		int iSubLine = ir.getSubLine();
    		int vAlign = ir.getVAlign();
    		int rowHeight = m_arSubLines[iSubLine];
			XYRect thisDest = ir.copyRect();
			if (thisDest.width > 0 && thisDest.height > 0)
			{
				thisDest.x += _xpos;
				thisDest.y += _ypos;
                if ((vAlign&DecorNode.ALIGN_MASK_VCENTER) == DecorNode.ALIGN_MASK_VCENTER)
                {
                	//	middle
                	if (rowHeight > minHeight)
                		thisDest.y += (rowHeight - minHeight)/2;
            	}
                else if ((vAlign&DecorNode.ALIGN_MASK_BOTTOM) == DecorNode.ALIGN_MASK_BOTTOM)
                {
                	//	bottom
                	if (rowHeight > minHeight)
                		thisDest.y += rowHeight - minHeight;
            	}
                String imgUrl = ir.getUrl();
                // Remote URLs are keyed by requested size as "-geometry WxH/url", exactly as
                // loadAllImages builds them; "r:" URLs are keyed by the URL alone.
                if (!imgUrl.startsWith("r:"))
                {
    				StringBuffer sb = new StringBuffer();
    				sb.append("-geometry ");
    				sb.append(thisDest.width);
    				sb.append('x');
    				sb.append(thisDest.height);
    				sb.append('/');
    				sb.append(imgUrl);
    				imgUrl = sb.toString();
                }
				AsyncImage aImage = getImageForUrl(imgUrl);
				if (aImage == null)
				{
                	showImageNoImage(g,thisDest);
				}
				else if (!aImage.getWorkInProgress())
				{
                	showImage(g,aImage.image,thisDest);
				}
				else
				{
                	showImageNoImage(g,thisDest);
				}
			}
    	}
    	
    	private void drawImageRows(Canvas g,int _mainIx,int _xpos,int _ypos)
    	{
    		ArrayList<ImageRow> v = m_arImageRows.get(_mainIx);
    		if (v != null)
    		{
    			for (int i=0;i<v.size();i++)
    			{
    				ImageRow ir = v.get(i);
    				drawImageRow(g,ir,_xpos,_ypos);
    			}
    		}
    	}
    	/**
    	 * Maps a global column index back to its hint and column by subtracting each hint's column
    	 * count. Example: hints of 2 and 3 columns and offset 3 give the second hint's column 1.
    	 * Returns null without hints or past the last column.
    	 */
    	private DecorNode getDecorNodeForOffset(int ioffset)
    	{
    		DecorNode dnRet = null;
    		if (midlet.rowHints != null)
	    		for (int iRow=0;iRow<midlet.rowHints.length;iRow++)
				{
					if (ioffset < midlet.rowHints[iRow].columns.length)
					{
						dnRet = midlet.rowHints[iRow].columns[ioffset].dNode;
						break;
					}
					ioffset -= midlet.rowHints[iRow].columns.length;
				}
    		return dnRet;
    	}
    	/**
    	 * A column's decor foreground color is set on both paints only while its row is drawn,
    	 * then the previous color is restored so the row color from drawBackground stays in
    	 * effect.
    	 */
    	private void drawTextRows(Canvas g,int _mainIx,int _xpos,int _ypos)
    	{
    		ArrayList<TextRow> v = m_arTextRows.get(_mainIx);
    		if (v != null)
    		{
    			for (int i=0;i<v.size();i++)
    			{
    				TextRow tr = v.get(i);
    				DecorNode dnColumn = getDecorNodeForOffset(tr.columnOffset());
    				if (dnColumn != null && dnColumn.hasFGColor())
    				{
    					int cold = mPaint.getColor();
    					int iv = dnColumn.getFGColor();
    					mPaint.setColor(iv);
    					mPaintBold.setColor(iv);
    					drawTextRow(g,tr,_xpos,_ypos);
    					mPaint.setColor(cold);
    					mPaintBold.setColor(cold);
    				}
    				else
    					drawTextRow(g,tr,_xpos,_ypos);
    			}
    		}
    	}

    	/**
    	 * Selected text uses the item decor's selected color when present, else the default
    	 * highlight.
    	 */
    	private void setSelectedFGContext(Paint g)
    	{
    		int rgbTemp = m_rgbHighlight;
    		if (m_decorNodeItem != null && m_decorNodeItem.hasSelectedFGColor() )
    			rgbTemp = m_decorNodeItem.getSelectedFGColor();
    		g.setColor(rgbTemp);	//	selected foreground color
    	}
    	/**
    	 * Unselected text uses the item decor's foreground color when present, else the default
    	 * normal color.
    	 */
    	private void setNormalFGContext(Paint g)
    	{
    		int iv = m_rgbNormal;
    		if (m_decorNodeItem != null && m_decorNodeItem.hasFGColor() )
    			iv = m_decorNodeItem.getFGColor();
    		g.setColor(iv);
    	}
    	/**
    	 * Paints the row background and leaves the text color on both paints for what follows.
    	 * Selected rows only get the selected text color and no background is painted here.
    	 * Otherwise a row color from the prefix wins, as a gradient when backgroundGradient draws
    	 * one or else a solid fill; failing that, the item decor's color, gradient or resource
    	 * image is used, plus its bg shapes.
    	 */
    	private void drawBackground(Canvas g)
    	{
    		Paint.Style psSave = mPaint.getStyle();
			if (isSelected())
			{
				setSelectedFGContext(mPaint);
			}
			else
			{
				if (HasBackColor(position))
				{
					int iv = m_htBackColor.get(position);
					if (!BGraphics.backgroundGradient(g,mPaint,m_decorNodeItem,iv,0,0,getWidth(),getHeight()))
					{
						mPaint.setColor(iv);
						mPaint.setStyle(Paint.Style.FILL);
						g.drawRect(0,0,this.getWidth(),this.getHeight(),mPaint);
					}
				}
				else if (m_decorNodeItem != null)
				{
					if (m_decorNodeItem.hasBGColor())
					{
						int rgbBG = m_decorNodeItem.getBGColor();
						mPaint.setColor(rgbBG);
						mPaint.setStyle(Paint.Style.FILL);
						g.drawRect(0,0,this.getWidth(),this.getHeight(),mPaint);
					}
					else
					{
						int iv = m_rgbBackground;
						if (!BGraphics.backgroundGradient(g,mPaint,m_decorNodeItem,iv,0,0,getWidth(),getHeight()))
						{
							BGraphics.backgroundResourceImage(getContext(),g,mPaint,m_decorNodeItem,0,0,getWidth(),getHeight());
						}
					}
		            if (m_decorNodeItem.hasShape("bg"))
		            {
		            	// Shapes stop short of the chevron column when the row has an accessory.
		            	BGraphics.drawShapes(getContext(), g, mPaint,"bg", m_decorNodeItem, 0, 0, getWidth()-(HasAccessory(position)?m_bulletWidth:0), getHeight(),false);
		            }
				}
				if (HasForeColor(position))
				{
					int iv = m_htForeColor.get(position);
					mPaint.setColor(iv);
				}
				else
				{
					setNormalFGContext(mPaint);	//	unselected foreground color
				}
			}
			// Bold text takes the same color; the paint style is restored because the fills above
			// set it to FILL.
			mPaintBold.setColor(mPaint.getColor());
			mPaint.setStyle(psSave);
    	}
    	/**
    	 * Fills each cell of each sub-row from its column decor: the decor color if set, else a
    	 * gradient or resource image over the row's back color or the default background, then bg
    	 * shapes. It reads the widths and heights stored during layout, walking the same indexes
    	 * as getThisRowHeight. Cells of zero width or height and cells without decor are skipped.
    	 */
    	private void drawBackGroundDecor(Canvas g,int _ixMain,int _xpos,int _ypos,int _maxWidth)
    	{
    		if (m_arSubLines != null)
    		{
    			int iSubLine = _ixMain * midlet.rowHints.length;
    	    	int ixSubLineWidth= _ixMain*m_arRowHintsTotalColumns;
    			int ypos = _ypos;
        		for (int _ixRow=0;_ixRow<midlet.rowHints.length;_ixRow++)
        		{
        			int xpos = _xpos;
        			RowHints _rowHint = midlet.rowHints[_ixRow];
        			int height = m_arSubLines[iSubLine];
	        		for (int i=0;i<_rowHint.columns.length;i++)
	        		{
	        			ColumnHints col = _rowHint.columns[i];
	            		DecorNode decorNode = col.dNode;
	    				int width = m_arSubLineWidths[ixSubLineWidth];
	    				ixSubLineWidth++;
	        			if (width > 0 && height > 0 && decorNode != null)
	        			{
	        				if (decorNode.hasBGColor())
	        				{
	        					int rgbOld = mPaint.getColor();
	        					int iv = decorNode.getBGColor();
	        					mPaint.setColor(iv);
	        					mPaint.setStyle(Paint.Style.FILL);
	        					g.drawRect(xpos,ypos,xpos + width,ypos + height,mPaint);
	        					mPaint.setColor(rgbOld);
	        				}
	        				else
	        				{
	        					int iv = m_rgbBackground;
	        					if (HasBackColor(_ixMain))
	        					{
	        						iv = m_htBackColor.get(_ixMain);
	        					}
	    						if (!BGraphics.backgroundGradient(g,mPaint,decorNode,iv,xpos,ypos,width,height))
	    							BGraphics.backgroundResourceImage(getContext(),g,mPaint,decorNode,xpos,ypos,width,height);
	        					if (decorNode.hasShape("bg"))
	        					{
	            					BGraphics.drawShapes(getContext(), g, mPaint, "bg", decorNode, xpos,ypos, width, height,false);
	        					}
	                        }
	        			}
    					xpos+=width;
	        		}
	        		iSubLine++;
	        		ypos += height;
        		}
    		}
    	}
    	/**
    	 * Draws in layers: row background, cell backgrounds for unselected rows, text, images,
    	 * then the chevron. Everything after the background is moved down by the row's centering
    	 * offset. The chevron sits just right of the text area, vertically centered, and only when
    	 * it is shorter than the row.
    	 */
    	@Override
		protected void onDraw(Canvas g)
	    {
    		if (position == -1)
    			return;
        	int yoffset = m_arLinesOffset[position];
    		drawBackground(g);
    		int _width = this.getWidth() - C_SCROLLBAR_WIDTH;
    		if (HasAccessory(position))
    		{
    			_width -= m_bulletWidth;
    		}
    		if (!isSelected())
    			drawBackGroundDecor(g,position,0,yoffset+0,getWidth());
    		drawTextRows(g,position,0,yoffset+0);
    		drawImageRows(g,position,0,yoffset+0);
    		
    		if (HasChevron(position))
    		{
        		if (m_pImageBullet != null && m_bulletHeight < getHeight())
        		{
        			int ybm = (getHeight()-m_bulletHeight)/2;
        			if (m_pImageBulletSelected != null && isSelected())
        				g.drawBitmap(m_pImageBulletSelected,_width+1,ybm,mPaint);
        			else
        				g.drawBitmap(m_pImageBullet,_width+1,ybm,mPaint);
        		}
    		}
    		else if (HasBlueChevron(position))
    		{
    			if (m_pImageBlueChevron != null && m_bluechevronHeight < getHeight())
    			{
        			int ybm = (getHeight()-m_bluechevronHeight)/2;
    				g.drawBitmap(m_pImageBlueChevron,_width+1,ybm,mPaint);
    			}
    		}
	    	    	
    	}

    	private int measureWidth(int measureSpec) {
    	int preferred = View.MeasureSpec.getSize(measureSpec);
    	return getMeasurement(measureSpec, preferred);
    	}

	/**
	 * The preferred height is the laid-out height of this row.
	 */
	private int measureHeight(int measureSpec,int width)
	{
		int preferred = m_arLines[position];
		return getMeasurement(measureSpec, preferred);
	}
	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	/**
	 * MeasureSpec.UNSPECIFIED falls through to the default case and takes the preferred size.
	 */
	private int getMeasurement(int measureSpec,int preferred) {
    		int specSize = MeasureSpec.getSize(measureSpec);
	        int measurement = 0;
	
	        switch(MeasureSpec.getMode(measureSpec)) {
	        case MeasureSpec.EXACTLY:
	        // This means the width of this view has been given.
	                measurement = specSize;
	                break;
	        case MeasureSpec.AT_MOST:
	        // Take the minimum of the preferred size and what
	        // we were told to be.
	                measurement = Math.min(preferred, specSize);
	                break;
	        default:
	                measurement = preferred;
	                break;
	        }
	
	        return measurement;
	}
		
	}
	
    private Context mContext;
	/**
	 * Message codes for mHandler; each public entry point posts one so its work runs on the
	 * Handler's thread.
	 */
	private static final int MSG_SETLISTDATA = 1;
	private static final int MSG_REPAINT = 2;
	private static final int MSG_THREAD_INVALIDATE_SEPARATOR = 3;
	private static final int MSG_THREAD_INVALIDATE_TABLE = 4;
	private static final int MSG_THREAD_INVALIDATE_DECORS = 5;
	/**
	 * Placeholder list shown by SetMidlet.
	 */
	private static String C_LOADING = "Loading...";
	/**
	 * Bundle keys linking SetListDataEx to the MSG_SETLISTDATA branch of the Handler.
	 */
	private static String C_DATA_LIST = "LIST";
	private static String C_ROW_HINTS = "RowHints";
	private static String C_BACKBUTTON_TEXT = "BackButtonText";
	private static String C_TITLE_TEXT = "TitleText";
	private static String C_FIND_SPECIFIED = "FindSpec";
	private static String C_DECOR_NODE_ITEM = "DecorNodeItem";
	private static String C_DECOR_NODE_SCREEN = "DecorNodeScreen";
	private static String C_DECOR_NODE_SEPARATOR = "DecorNodeSeparator";
	private static String C_DECOR_NODE_MISCELLANEOUS = "DecorNodeMiscellaneous";
	private void resetBackButtonToDefault()
    {
    	return;
    }
	/**
	 * Shows the edit field and hides the title view; does nothing while the title view is null.
	 */
	private void resetTextEditToDefault()
    {
		if (midlet._cTitleView == null)
			return;
		midlet._cTitleView.setVisibility(View.GONE);
		midlet._cEditText.setVisibility(View.VISIBLE);
    	return;
    }
	/**
	 * Restores the default hint of the edit field; does nothing while the field is null.
	 */
	private void resetTextEditPlaceholder()
    {
		if (midlet._cEditText == null)
			return;
		midlet._cEditText.setHint(R.string.type_here);
    	return;
    }
	/**
	 * Decor parsed from the attribute strings for items, the screen, separators and miscellaneous
	 * settings; each is replaced on every SetListData.
	 */
	private DecorNode m_decorNodeItem;
	private DecorNode m_decorNodeScreen;
	private DecorNode m_decorNodeSeparator;
	private DecorNode m_decorNodeMisc;
	
	/**
	 * Hides the header when the misc decor has a title node whose first child's id is "none" in
	 * any case, and shows it again otherwise; visibility is only changed when it differs.
	 */
	private void checkRemoveTitle()
	{
		boolean bRemove = false;
		if (m_decorNodeMisc != null)
		{
			ParenNode pn = m_decorNodeMisc.findChildNode("title");
			if (pn != null)
			{
				pn = pn.firstChild();
				if (pn != null && pn.TID().toLowerCase().equals("none"))
					bRemove = true;
			}
		}
		if (midlet._hfieldmanager != null)
		{
			if (bRemove)
			{
				if (midlet._hfieldmanager.getVisibility() != View.GONE)
					midlet._hfieldmanager.setVisibility(View.GONE);
			}
			else if (midlet._hfieldmanager.getVisibility() == View.GONE)
				midlet._hfieldmanager.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Posts to mHandler, so the divider is invalidated on the Handler's thread whichever thread
	 * calls this.
	 */
	public void invalidateSeparator()
	{
			Message msg = mHandler.obtainMessage(MSG_THREAD_INVALIDATE_SEPARATOR);
			mHandler.sendMessage(msg);
	}
	public void threadInvalidateSeparator()
	{
		if (mPaintDivider != null)
			mPaintDivider.invalidateSelf();
	}
	
	public void invalidateTable()
	{
		Message msg = mHandler.obtainMessage(MSG_THREAD_INVALIDATE_TABLE);
		mHandler.sendMessage(msg);
	}
	/**
	 * Invalidates the watermark, divider and cell drawables; exceptions thrown by them are
	 * ignored.
	 */
	public void threadInvalidateTable()
	{
		try
		{
			if (mWatermark != null)
				mWatermark.invalidateSelf();
			if (mPaintDivider != null)
				mPaintDivider.invalidateSelf();
			if (mPaintCellBackground != null)
				mPaintCellBackground.invalidateSelf();
		}
		catch (Exception ex)
		{}
	}
	public void threadInvalidateDecors()
	{
		try	{	if (mWatermark != null)	mWatermark.invalidateSelf();	} catch (Exception ex)	{	}
	}
	/**
	 * Requests a repaint of the visible rows; asyncImageReady calls it when an image for the
	 * current list arrives.
	 */
	public void invalidateCells()
	{
		Message msg = mHandler.obtainMessage(MSG_REPAINT);
		mHandler.sendMessage(msg);
	}
		 
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter; list data changes and repaints all pass through it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == MSG_SETLISTDATA)
        	{
        		Bundle b = msg.getData();
	        	SetListData(b.getString(C_DATA_LIST),
	        				b.getString(C_ROW_HINTS),
	        				b.getString(C_BACKBUTTON_TEXT),
	        				b.getString(C_TITLE_TEXT),
	        				b.getBoolean(C_FIND_SPECIFIED),
	        				b.getString(C_DECOR_NODE_ITEM),
	        				b.getString(C_DECOR_NODE_SCREEN),
	        				b.getString(C_DECOR_NODE_MISCELLANEOUS),
	        				b.getString(C_DECOR_NODE_SEPARATOR)
	        				);
	        }
        	else if (msg.what == MSG_REPAINT)
        	{
                // Only children for which getChildVisibleRect returns true are invalidated.
                int nChildren = midlet._cMenu.getChildCount();
                for (int i = 0; i < nChildren; i++)
                {
                        View v = midlet._cMenu.getChildAt(i);
                        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
                        if (midlet._cMenu.getChildVisibleRect(v, r, null))
                            v.invalidate();
                }
        	}
        	else if (msg.what == MSG_THREAD_INVALIDATE_SEPARATOR)
        	{
        		threadInvalidateSeparator();
        	}
        	else if (msg.what == MSG_THREAD_INVALIDATE_TABLE)
        	{
        		threadInvalidateTable();
        	}
        	else if (msg.what == MSG_THREAD_INVALIDATE_DECORS)
        	{
        		threadInvalidateDecors();
        	}
        }             
    };
    
    /**
     * Parses "heights;items;widths;fonts[;decors]": each section splits on '|' into one entry per
     * hint and each entry on ',' into one value per column. Example:
     * "44|20;I1,$1|$2;30,70|100;100,100|80" gives a 44 px hint with image I1 at 30% and column 1
     * at 70%, then a 20 px hint with column 2 at full width and an 80% font. Any count mismatch or
     * exception yields null, meaning no row hints.
     */
    private RowHints[] setupRowHints(String rowHintsText)
    {
    	RowHints[] rowHints = null;
    	boolean bok = true;
    	try
    	{
    		if (rowHintsText != null)
	    		if (rowHintsText.length() > 0)
	    			{
	    				String[] tokens = BPSocket.split(rowHintsText,';');
    					// Fewer than four sections leaves the result null; the decor section is
    					// optional and any sections after it are ignored.
    					if (tokens.length >= 4)
    					{
    		    			int numTokens = tokens.length; 
    						String[] rowHeights = null; 
    						String[] rowLines = null; 
    						String[] rowWidths = null;
    						String[] rowFonts = null;
    						String[] rowDecors = null;
            				for (int i=0;i<numTokens;i++)
        	    			{
                    			switch (i)
                    			{
	                    			case 0:
	                    				rowHeights = BPSocket.split(tokens[i],'|');
	                    				break;
	                    			case 1:
	                    				rowLines = BPSocket.split(tokens[i],'|');
	                    				break;
	                    			case 2:
	                    				rowWidths = BPSocket.split(tokens[i],'|');
	                    				break;
	                    			case 3:
	                    				rowFonts = BPSocket.split(tokens[i],'|');
	                    				break;
	                    			case 4:
	                    				rowDecors = BPSocket.split(tokens[i],'|');
	                    				break;
                    			}
        	    			}
            				if (rowHeights != null && rowLines != null && rowWidths != null && rowFonts != null)
            					if (rowHeights.length == rowLines.length && rowLines.length == rowWidths.length && rowWidths.length == rowFonts.length)
            					{
            						for (int j=0;bok && j<rowHeights.length;j++)
            						{
            							int minHeight = BPSocket.parseInt(rowHeights[j].trim());
	            						// A parse result of Integer.MAX_VALUE counts as absent and
	            						// becomes a minimum height of 0.
	            						if (minHeight == Integer.MAX_VALUE)
	            							minHeight = 0;
	            						String[] line = BPSocket.split(rowLines[j].trim(),',');
	            						String[] width = BPSocket.split(rowWidths[j].trim(),',');
	            						String[] font = BPSocket.split(rowFonts[j].trim(),',');
	            						String[] decor = null;
	            						if (rowDecors != null && rowDecors.length > j)
	            							decor = BPSocket.split(rowDecors[j].trim(),',');
	            						if (line != null && width != null && font != null)
	            							if (line.length == width.length && width.length == font.length)
	            							{
        										if (rowHints == null)
    												rowHints = new RowHints[rowHeights.length];
        										RowHints hints = new RowHints(minHeight,line.length);
	            								for (int k=0;k<line.length;k++)
	            								{
	            									double cwidth = BPSocket.parseDouble(width[k].trim());
	            									// A width or font percent parsed as Double.MAX_VALUE
	            									// defaults to 100.
	            									if (cwidth == Double.MAX_VALUE)
	            										cwidth = 100;
	            									double cfont = BPSocket.parseDouble(font[k].trim());
	            									if (cfont == Double.MAX_VALUE)
	            										cfont = 100;
	            									String item = line[k].trim();
	            									DecorNode dn = null;
	            									// Decor entries are optional per column; a missing
	            									// one leaves the column without decor.
	            									if (decor != null && decor.length > k)
	            										dn = DecorNode.FromAttributes(decor[k],DecorNode.DECORNODE_TYPE_CELL);
	            									ColumnHints newColumn = new ColumnHints(item,cwidth,cfont,dn);
	            									hints.addColumn(newColumn);
	            								}
            									rowHints[j] = hints;
	            								
	            							}
	            							else
	            								bok = false;
	            						else
	            							bok = false;
            						}
            					}
    					}
	    			}
    	}
    	catch (Exception ex)
    	{
    		rowHints = null;
    	}
		if (!bok)
		{
			rowHints = null;
		}
    	return rowHints;
    }
    /**
     * Replaces the whole list on the Handler's thread: clears data and images, parses hints and
     * decors, updates the title bar, divider and selector, then parses the rows and prepares their
     * layout. Clear zeroes the count before notifyDataSetInvalidated, so the list sees no rows
     * while the arrays are rebuilt; the count is set again and notifyDataSetChanged sent only at
     * the end.
     */
    private void SetListData(String sContent,String sRowHintsText,String sLastTitleBackButton,String sLastTitleTitle,boolean bLastTitleFind,String sdnItem,String sdnScreen,String sdnMisc,String sdnSeparator)
    {
		Clear();
		clearImages();
		// Hints are stored on midlet because layout and drawing read them from there.
		midlet.rowHints = setupRowHints(sRowHintsText);
    	if (m_decorNodeItem != null)
    		m_decorNodeItem.clear();
		m_decorNodeItem = null;
		// Each old decor node is cleared before being replaced by a node parsed from its attribute
		// string.
		m_decorNodeItem = DecorNode.FromAttributes(sdnItem, DecorNode.DECORNODE_TYPE_CELL);
    	if (m_decorNodeScreen != null)
    		m_decorNodeScreen.clear();
		m_decorNodeScreen = null;
		m_decorNodeScreen = DecorNode.FromAttributes(sdnScreen,DecorNode.DECORNODE_TYPE_TABLE);
    	if (m_decorNodeSeparator != null)
    		m_decorNodeSeparator.clear();
		m_decorNodeSeparator = null;
		m_decorNodeSeparator = DecorNode.FromAttributes(sdnSeparator,DecorNode.DECORNODE_TYPE_SEPARATOR);
    	if (m_decorNodeMisc != null)
    		m_decorNodeMisc.clear();
		m_decorNodeMisc = null;
		m_decorNodeMisc = DecorNode.FromAttributes(sdnMisc,DecorNode.DECORNODE_TYPE_UNDEFINED);
		checkRemoveTitle();
		if (mWatermark != null)
			mWatermark.setDecorNode(m_decorNodeScreen);
		String sBackButtonText = null;
		if (midlet._cHistory != null)
			sBackButtonText = midlet._cHistory.getLastBackButton();
		// With neither back text nor title, the edit field returns to its default state and hint.
		if (sLastTitleBackButton == null && sLastTitleTitle == null)
		{
			resetBackButtonToDefault();
			resetTextEditToDefault();
			resetTextEditPlaceholder();
		}
		else if (midlet._cEditText != null)
		{
			if (sBackButtonText == null || sBackButtonText.length() == 0)
				resetBackButtonToDefault();
			// A find title becomes the edit field's hint rather than a title.
			if (bLastTitleFind)
			{
				resetTextEditToDefault();
				if (sLastTitleTitle != null)
					midlet._cEditText.setHint(sLastTitleTitle);
			}
			else
			{
				//
				//	If the other side has set a title - set it.
				//	Otherwise, restore the edit field to the previous state
				//
				if (sLastTitleTitle != null && sLastTitleTitle.length() > 0)
				{
					midlet._cEditText.setVisibility(View.GONE);
					midlet._cTitleView.setVisibility(View.VISIBLE);
					midlet._cTitleView.setText(sLastTitleTitle);
				}
				else
				{
					resetTextEditToDefault();
					resetTextEditPlaceholder();
				}
			}
		}
		// The divider height comes from the separator decor's height value, 1 when it has none.
		if (midlet._cMenu != null)
		{
	        if (mPaintDivider != null)
	        {
	        	mPaintDivider.setFG(0xFFCCCCCC);
	        	int iheight = 1;
	        	if (m_decorNodeSeparator != null)
	        	{
		        	int iVal = m_decorNodeSeparator.getChildNodeIntValue("height");
		        	if (iVal != Integer.MAX_VALUE)
		        		iheight = iVal;
	        	}
	        	mPaintDivider.setDecorNode(m_decorNodeSeparator);
	        	midlet._cMenu.setDivider(mPaintDivider);
	        	midlet._cMenu.setDividerHeight(iheight);
	        }
	        else
	        {
	        	midlet._cMenu.setDividerHeight(0);
	        }
	        // The cell drawable becomes the selector only when it can draw the item decor;
	        // otherwise the selector from setDefaultSelector is used.
	        if (mPaintCellBackground != null && mPaintCellBackground.canDraw(m_decorNodeItem))
	        {
	        	mPaintCellBackground.setDecorNode(m_decorNodeItem);
	        	midlet._cMenu.setSelector(mPaintCellBackground);
	        }
	        else
	        	midlet._cMenu.setSelector(mSelectorDrawable);
		}
        notifyDataSetInvalidated();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_THREAD_INVALIDATE_DECORS));
		// Rows come from splitting the content on newline; an empty result leaves the arrays null
		// and the count 0.
		m_arKeyPhrases = BPSocket.splitCheckEnd(sContent,'\n',true);
		if (m_arKeyPhrases.length > 0)	//	populate arrays
		{
			m_arColumns = new String[m_arKeyPhrases.length][];
			
			m_htForeColor = new Hashtable<Integer,Integer>();
			m_htBackColor = new Hashtable<Integer,Integer>();
			
			m_arFlags = new int[m_arKeyPhrases.length];
			
			for (int i=0;i<m_arKeyPhrases.length;i++)
			{
				// Columns are tab-separated; a row with no columns gets one empty column, so
				// column 0 exists for every row.
				m_arColumns[i] = BPSocket.split(m_arKeyPhrases[i],'\t');
				if (m_arColumns[i].length == 0)
				{
					m_arColumns[i] = new String[1];
					m_arColumns[i][0] = "";
				}
				m_arFlags[i] = 0;
				// Column 0 is parsed for color prefixes through m_arKeyPhrases, then the stripped
				// text is written back so both hold the same text.
				m_arKeyPhrases[i] = m_arColumns[i][0];
				SetRowColorInfo(i);
				m_arColumns[i][0] = m_arKeyPhrases[i];
		        if (m_arKeyPhrases[i].indexOf('|') != -1)
		        {
		        	SetHasPipe(i);
		        }
		        else
		        {
		        	ClearHasPipe(i);
		        }
		        if (!m_bSelfDraw)
		        	m_arKeyPhrases[i] = m_arKeyPhrases[i].replace('|','\n');
		        
			}
	        if (m_bSelfDraw)
	        {
	        	calcLines();
	        }
		}
        m_iListLen = m_arKeyPhrases.length;
		notifyDataSetChanged();

    }
    
    private boolean isHex(char ch)
    {
    	return ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F'));
    }
    /**
     * Returns 0 for a non-hex character; the callers check isHex first.
     */
    private int cvtHex(char ch)
    {
    	int i = 0;
		if (ch >= '0' && ch <= '9')
			i = ch - '0';
		else if (ch >= 'a' && ch <= 'f')
			i = ch - 'a' + 10;
		else if (ch >= 'A' && ch <= 'F')
			i = ch - 'A' + 10;
		return i;
    }
    //	A leading #rgb or #rrggbb sets the row's foreground color; a second one sets its background color
    private void SetRowColorInfo(int iRow)
    {
    	char ch;
    	int aLen, ixStart;
    	int ix = 0;
    	int i;
    	int r, g, b;
    	boolean bok;
    	// Example: "#f00 Title" gives foreground 0xFFFF0000 and leaves "Title"; "#ff0000#00f
    	// Title" also sets a background of 0x0000FF under CI_BG_COLOR_ALPHA and leaves "Title".
    	if (m_arKeyPhrases[iRow] != null)
    		if ((aLen = m_arKeyPhrases[iRow].length()) != 0)
    		{
    			ch = m_arKeyPhrases[iRow].charAt(ix);
    			// A leading backslash before another backslash or a '#' is dropped and no color is
    			// parsed, so the text can begin with a literal '#'.
    			if (ch == '\\')
    			{
    				ix++;
    				if (ix < aLen)
    				{
    					ch = m_arKeyPhrases[iRow].charAt(ix);
    					if (ch == '\\')
    						m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(1);
    					else if (ch == '#')
    						m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(1);
    				}
    			}
    			else 
    				if (ch == '#')
    				{
    					ix++;
    					ixStart = ix;
    			    	bok = true;
    			    	i=0;
    			    	if (ix < aLen)
    			    	{
    			    		boolean okLoop = true;
    			    		// Counts up to six hex digits after '#'; only exactly 3 or 6 form a
    			    		// color, and any other count leaves the text unchanged.
    			    		while (ix < aLen && okLoop && i < 6)
    			    		{
    			    			ch = m_arKeyPhrases[iRow].charAt(ix);
    			    			if (!isHex(ch))
    			    				okLoop = false;
    			    			else
    			    			{
    			    				ix++;
    			    				i++;
    			    			}
    			    		}
    						if (i==3)
    						{
    							r = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart));
    							g = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+1));
    							b = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+2));
    							// Each single digit is scaled by 255/15, e.g. 'a' (10) becomes
    							// 170.
    							r = r * 255 / 15;
    							g = g * 255 / 15;
    							b = b * 255 / 15;
    							m_htForeColor.put(iRow,0xff000000 | r << 16 | g << 8 | b);
    							SetHasForeColor(iRow);
    							m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(4);
    						}
    						else if (i==6)
    						{
    							r = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart))*16;
    							r+=cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+1));
    							g = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+2))*16;
    							g+=cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+3));
    							b = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+4))*16;
    							b+=cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+5));
    							m_htForeColor.put(iRow,0xff000000 | r << 16 | g << 8 | b);
    							SetHasForeColor(iRow);
    							m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(7);
    						}
    						else
    							bok = false;
        					if (bok)
        					{
    			    			// After a foreground color, a leading space is dropped and parsing
    			    			// ends there; the background prefix is read only when it follows
    			    			// the foreground one directly.
    			    			if ((aLen = m_arKeyPhrases[iRow].length()) != 0)
    			    			{
    			    				ix=0;
        			    			ch = m_arKeyPhrases[iRow].charAt(ix);
        			    			if (ch == ' ')
        			    			{
        			    				m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(1);
        			    			}
        			    			else if (ch == '\\')
        			    			{
        			    				ix++;
        			    				if (ix < aLen)
        			    				{
        			    					ch = m_arKeyPhrases[iRow].charAt(ix);
        			    					if (ch == '\\')
        			    						m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(1);
        			    					else if (ch == '#')
        			    						m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(1);
        			    				}
        			    			}
        			    			else 
        			    				if (ch == '#')
        			    				{
        			    					ix++;
        			    					ixStart = ix;
        			    			    	bok = true;
        			    			    	i=0;
        			    			    	if (ix < aLen)
        			    			    	{
        			    			    		boolean okLoop2 = true;
        			    			    		while (ix < aLen && okLoop2 && i < 6)
        			    			    		{
        			    			    			ch = m_arKeyPhrases[iRow].charAt(ix);
        			    			    			if (!isHex(ch))
        			    			    				okLoop2 = false;
        			    			    			else
        			    			    			{
        			    			    				ix++;
        			    			    				i++;
        			    			    			}
        			    			    		}
        			    						if (i==3)
        			    						{
        			    							r = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart));
        			    							g = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+1));
        			    							b = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+2));
        			    							r = r * 255 / 15;
        			    							g = g * 255 / 15;
        			    							b = b * 255 / 15;
        			    							m_htBackColor.put(iRow,CI_BG_COLOR_ALPHA | r << 16 | g << 8 | b);
        			    							SetHasBackColor(iRow);
        			    							m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(4);
        			    						}
        			    						else if (i==6)
        			    						{
        			    							r = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart))*16;
        			    							r+=cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+1));
        			    							g = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+2))*16;
        			    							g+=cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+3));
        			    							b = cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+4))*16;
        			    							b+=cvtHex(m_arKeyPhrases[iRow].charAt(ixStart+5));
        			    							m_htBackColor.put(iRow,CI_BG_COLOR_ALPHA | r << 16 | g << 8 | b);
        			    							SetHasBackColor(iRow);
        			    							m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(7);
        			    						}
        			    						else
        			    							bok = false;
        			        					if (bok)
                			    				{
                			    					ix=0;
                    			    				if ((aLen = m_arKeyPhrases[iRow].length()) != 0)
                    			    				{
                        			    				if (ix < aLen)
                        			    				{
                        			    					if (m_arKeyPhrases[iRow].charAt(ix) == ' ')
                        			    					{
                        			    						m_arKeyPhrases[iRow] = m_arKeyPhrases[iRow].substring(1);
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
    		}
    }

    /**
     * Packs the list and title state into a Bundle and posts MSG_SETLISTDATA, so SetListData runs
     * later on the Handler's thread; lastTitle is dereferenced here and cannot be null.
     */
    public void SetListDataEx(String sContent,String sRowHintsText,CTitleHistory lastTitle,String sdnItem,String sdnScreen,String sdnMisc,String sdnSeparator)
	{
    	Message msg = mHandler.obtainMessage(MSG_SETLISTDATA);
        Bundle bd = new Bundle();
        	bd.putString(C_DATA_LIST, sContent);
        	bd.putString(C_ROW_HINTS, sRowHintsText);
        	bd.putString(C_BACKBUTTON_TEXT, lastTitle.backText);
        	bd.putString(C_TITLE_TEXT, lastTitle.title);
        	bd.putBoolean(C_FIND_SPECIFIED, lastTitle.find);
        	bd.putString(C_DECOR_NODE_ITEM, sdnItem);
        	bd.putString(C_DECOR_NODE_SCREEN, sdnScreen);
        	bd.putString(C_DECOR_NODE_MISCELLANEOUS, sdnMisc);
        	bd.putString(C_DECOR_NODE_SEPARATOR, sdnSeparator);
        	msg.setData(bd);
        mHandler.sendMessage(msg);
	}
    /**
     * Drops the row data and zeroes the count; layout arrays stay until calcLines replaces them.
     */
    private void Clear()
    {
		//	Clear current list data
		m_arKeyPhrases = null;
		m_arColumns = null;
		m_iListLen = 0;
    }
	/**
	 * Empties and drops each row's layout lists before calcLines allocates new ones.
	 */
	private void clearRows()
	{
		if (m_arTextRows != null)
		{
			for (int i=0;i<m_arTextRows.size();i++)
			{
				List<TextRow> v = m_arTextRows.get(i);
				if (v != null)
					v.clear();
				m_arTextRows.set(i,null);
			}
			m_arTextRows = null;
		}		
		if (m_arImageRows != null)
		{
			for (int i=0;i<m_arImageRows.size();i++)
			{
				List<ImageRow> v = m_arImageRows.get(i);
				if (v != null)
					v.clear();
				m_arImageRows.set(i,null);
			}	
			m_arImageRows = null;
		}
	}
	/**
	 * Same classification as isEnabled, stored as flags: type 0 clears the accessory, type 1 sets
	 * the chevron and type 2 the blue chevron. The set calls OR bits in, so they rely on the row's
	 * flags having been reset, as SetListData does.
	 */
	private void setAccessoryType(int i)
	{
		//
		//	Shall we create an empty context menu or a
		//	progress context menu instead.  Are we going
		//	to navigate to our inner menu or to a URL
		int iType = 0;	//	0 = bad news 1 = navigate 2 = context menu
		int iMenuItems = 0;
		int iTotal = m_arColumns[i].length+1;
		String[] arColumns = new String[iTotal];
		arColumns[0] = midlet.sIncrementalBaseUrl;
		int j = 0;
		for (j=0;j<m_arColumns[i].length;j++)			
			arColumns[j+1] = m_arColumns[i][j];
		
		Vector<MenuSection> msl = new Vector<MenuSection>();
		midlet.FillMenuSections(msl,arColumns,true,true);
		boolean bClickValid = midlet.clickValid(arColumns); 
		if (msl.size() > 0)
		{
			iMenuItems+=msl.size();
			msl.removeAllElements();
		}
		if (bClickValid || (m_arColumns[i].length > 1 && m_arColumns[i][1].length() > 0))
		{
			if (iMenuItems == 0)
				iType = 1;
			else if (iMenuItems > 0)
				iType = 2;
		}
		else if (!midlet.hasClick() && iMenuItems == 1)
		{
			iType = 1;
		}
		else if (iMenuItems > 0)
		{
			iType = 2;
		}
		if (iType == 0)
		{
			ClearAccessory(i);
		}
		else if (iType == 1)
		{
			SetAccessoryChevron(i);
		}
		else
		{
			SetAccessoryBlueChevron(i);
		}
	}

	/**
	 * Per list row, the text and image pieces placed by layout in row coordinates; drawing replays
	 * them.
	 */
	private ArrayList<ArrayList<ImageRow>> m_arImageRows;
	private ArrayList<ArrayList<TextRow>> m_arTextRows;
	/**
	 * Allocates every layout array for the current rows and sets the accessory flags; the layout
	 * itself waits for the next DrawView measure, which finds m_loadedImages false. With hints and
	 * images shown, the sub-row and cell arrays are sized from hint and column counts; otherwise
	 * single margin slots serve getTextheight's index 0.
	 */
	private void calcLines()
	{
		m_arLines = new int[m_arKeyPhrases.length];
		m_arSubLines = null;
		m_arSubLineWidths = null;
		m_arMarginsTop = null;
		m_arMarginsBottom = null;
		m_arVAlign = null;
		m_arRowHintsTotalColumns = 0; 
		if (midlet.rowHints != null && !midlet.gVars.HideImages())
		{
			m_arSubLines = new int[m_arKeyPhrases.length * midlet.rowHints.length];
			for (int iRow=0;iRow<midlet.rowHints.length;iRow++)
				m_arRowHintsTotalColumns += midlet.rowHints[iRow].columns.length;
			m_arSubLineWidths = new int[m_arKeyPhrases.length * m_arRowHintsTotalColumns];
			m_arMarginsTop = new int[m_arRowHintsTotalColumns];
			m_arMarginsBottom = new int[m_arRowHintsTotalColumns];
			m_arVAlign = new int[m_arRowHintsTotalColumns];
		}
		else
		{
			m_arMarginsTop = new int[1];
			m_arMarginsBottom = new int[1];
			m_arVAlign = new int[1];
		}
		m_arRowWidthMultiplier = new double[m_arKeyPhrases.length];
		clearRows();
		m_arTextRows = new ArrayList<ArrayList<TextRow>>(m_arKeyPhrases.length);
		m_arImageRows = new ArrayList<ArrayList<ImageRow>>(m_arKeyPhrases.length);
		m_arLinesOffset = new int[m_arKeyPhrases.length];
		m_bPipes = false;
		for (int i=0;i<m_arKeyPhrases.length;i++)
		{
	        m_arTextRows.add(i,new ArrayList<TextRow>());
	        m_arImageRows.add(i,new ArrayList<ImageRow>());
	    	// Any pipe in the list sets m_bPipes, which turns on the bold first segment in the
	    	// layout without hints.
	    	if (m_arKeyPhrases[i].indexOf('|') != -1)
	        {
	    		SetHasPipe(i);
	    		m_bPipes = true;
	        }
	        else
	        	ClearHasPipe(i);
	    	setAccessoryType(i);
		}
		m_loadedImages = false;
	}
	/**
	 * Application handler object supplying row hints, settings, menus, selection and view
	 * references; set by SetMidlet.
	 */
	private MofiHandler midlet;

	 public String getBatchService()
	 {
	 	return midlet.murl_ServiceBatch;
	 }
	/**
	 * After a batch post succeeds, keys still in m_fetchImages (those that never arrived) are
	 * requested again in a new batch, once: the list is emptied for it.
	 */
	@Override
	public void asyncPostFinished(boolean bStatus)
	{
		if (bStatus)
		{
			if (m_fetchImages.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("img=");
				for (int i=0;i<m_fetchImages.size();i++)
				{
					sb.append(BBUtils.UrlEncode(m_fetchImages.elementAt(i)));
					// Keys are separated by a percent-encoded CR LF.
					sb.append("%0D%0A");
				}	
				m_fetchImages.removeAllElements();
				asyncPostImage = null;
				// "img=" is four characters, so a longer buffer holds at least one key.
				if (sb.length() > 4)
				{
					asyncPostImage = new AsyncPostImage(getBatchService(),sb.toString(),this);
					asyncPostImage.downloadImages(imagePostLoader);
				}
			}
		}
	}
	/**
	 * Returns the factor that stretches column percentages so the columns actually shown fill
	 * _maxWidth after fixed pixel widths. Only columns with a positive percent count, and image
	 * columns only when they have a URL or nocompress and are not hidden. Example: 300 px with two
	 * 50% columns gives 300/300 = 1; if one is an image without URL, only 50% remains and the
	 * factor is 300/150 = 2. Returns 0 when no column counts.
	 */
	private double getRowWidthMultiplier(RowHints _rowHint,int _ixRow,int _maxWidth)
	{
		double rowWidthTotal = 0;
		int fixedWidthTotal = 0;
		for (int i=0;i<_rowHint.columns.length;i++)
		{
			ColumnHints col = _rowHint.columns[i];
			DecorNode decorNode = col.dNode;
			boolean bHoldWidth = false;
			int myPotentialFixedWidth = 0;
    		if (decorNode != null)
    		{
    			if (decorNode.nodeHasTag("layout","nocompress") != null)
    				bHoldWidth = true;
    			int myFixedPixels = decorNode.widthInPixels();
    			if (myFixedPixels != Integer.MAX_VALUE)
    				myPotentialFixedWidth = myFixedPixels;
    		}
			if (col.widthPercent > 0)
			{
	    		String itemId = col.item;
	    		if (itemId.indexOf('I') != -1)
	    		{
	    			int itemNo = 0;
	    			int k=1;
	    			while (k<itemId.length() && (Character.isDigit(itemId.charAt(k))))
	    			{
	    				itemNo *= 10;
	    				itemNo += itemId.charAt(k) - '0';
	    				k++;
	    			}
	    			String imgUrl = midlet.getImageUrl(itemNo,m_arColumns[_ixRow]);
	    			if ((imgUrl != null && imgUrl.length() > 0) || bHoldWidth)
    				{
	    				if (!midlet.gVars.HideImages() || bHoldWidth)
    					{
	    					fixedWidthTotal += myPotentialFixedWidth;
    						rowWidthTotal += col.widthPercent;
    					}
    				}
	    		}
	    		else
	    		{
	    			fixedWidthTotal += myPotentialFixedWidth;
	    			rowWidthTotal += col.widthPercent;
	    		}
			}
		}
		double retVal = 0;
		if (rowWidthTotal != 0 || fixedWidthTotal != 0)
		{
			// Skips the division when fixed widths fill the row exactly.
			if (_maxWidth == fixedWidthTotal)
				retVal = 1;
			else
			{
				double totalWorkingWidth = _maxWidth * rowWidthTotal/100;
				// Example with a fixed column: 300 px, columns of 20% (fixed at 60 px) and 80%
				// give (300-60)/(300-60) = 1, so the 80% column gets 240 px.
				retVal = ((double)(_maxWidth - fixedWidthTotal))/(totalWorkingWidth - fixedWidthTotal);
			}
		}
		return retVal;
	}
	/**
	 * Starts the shared post thread on first use only.
	 */
	public void startPostLoader()
	{
    	if (imagePostLoader == null)
    	{
    		imagePostLoader = new HttpPostThread();
     		imagePostLoader.start();
    	}
	}
	/**
	 * Collects every ImageRow of the list. "r:" images are loaded locally, scaled to fit their box
	 * and cached by URL and size; others are keyed by size and URL, taken from the cache when
	 * present or added once to a batch post. Each cached or loaded image joins images and triggers
	 * a repaint. Any earlier batch is aborted first and m_fetchImages restarts, so pending keys
	 * belong to this list only.
	 */
	public void loadAllImages()
	{
		startPostLoader();
		if (asyncPostImage != null)
			asyncPostImage.abortDownload();
		m_fetchImages = null;
		m_fetchImages = new Vector<String>();
		StringBuffer sb = new StringBuffer();
		sb.append("img=");
		for (int ix=0;ix<m_arKeyPhrases.length;ix++)
		{
			ArrayList<ImageRow> v = m_arImageRows.get(ix);
			if (v != null)
			{
				for (int i=0;i<v.size();i++)
				{
    				ImageRow ir = v.get(i);
    				XYRect thisDest = ir.copyRect();
                    String sImageUrl = ir.getUrl();
                    if (sImageUrl.startsWith("r:"))
                    {
            			if (thisDest.width > 0 && thisDest.height > 0)
            			{
            				// A cached local image is reused only at the same requested size.
            				AsyncImage aimg = this.isImageCachedWithSize(sImageUrl,thisDest.width,thisDest.height);
            				if (aimg == null)
            				{
            					try
            					{
				                    BImageSpec imgSpec = new BImageSpec(mContext,sImageUrl,null,DecorNode.DECORNODE_TYPE_CELL);
				                    Bitmap img = imgSpec.getImage();
				                    if (img != null)
				                    {
				                        int myH,myW;
				                        // Fits the image inside the box while keeping its aspect
				                        // ratio. Example: box 100x50, image 200x200 gives
				                        // 100*200 > 200*50, so it fits by height to 50x50.
				                        if (thisDest.width*img.getHeight() > img.getWidth()*thisDest.height)
				                        {
				                        	myH = thisDest.height;
				                        	myW = img.getWidth()*thisDest.height/img.getHeight();
				                        }
				                        else
				                        {
				                        	myW = thisDest.width;
				                        	myH = img.getHeight()*thisDest.width/img.getWidth();
				                        }
				                        img = BGraphics.sizeImage(img, myW, myH);
					                    AsyncImage ai = new AsyncImage(sImageUrl,img,thisDest.width,thisDest.height);
					                    images.addElement(ai);
					                    asyncImageReady(ai);
				                    }
            					}
            					catch (Exception ex)
            					{
            					}
            				}
            				else
            				{
    		                    images.addElement(aimg);
    		                    asyncImageReady(aimg);
            				}
            			}
                    }
                    else
                    {
	    		    	StringBuffer sbUrl = new StringBuffer();
	    		    	sbUrl.append("-geometry ");
	    		    	sbUrl.append(thisDest.width);
	    				sbUrl.append('x');
	    				sbUrl.append(thisDest.height);
	    				sbUrl.append('/');
	    				sbUrl.append(sImageUrl);
        				String sThisUrl = sbUrl.toString();
        				// The newline goes only into the posted body; the key kept in
        				// m_fetchImages and used for caching has none.
        				sbUrl.append('\n');
			    		AsyncImage aimg = isImageCached(sThisUrl);
	        			if (aimg == null)
	        			{
		        			// Boxes with the same size and URL are requested once.
		        			if (m_fetchImages.indexOf(sThisUrl) == -1)
		        			{
		        				m_fetchImages.addElement(sThisUrl);
		        				sb.append(BBUtils.UrlEncode(sbUrl.toString()));
		        			}
	        			}
	        			else
	        			{
		                    images.addElement(aimg);
		                    asyncImageReady(aimg);
	        			}
    				}
				}
			}
		}
		asyncPostImage = null;
		if (sb.length() > 4)
		{
			asyncPostImage = new AsyncPostImage(getBatchService(),sb.toString(),this);
			asyncPostImage.downloadImages(imagePostLoader);
		}
	}
	private void clearImages()
	{
		if (images != null)
			images.removeAllElements();
		images = null;
		images = new Vector<AsyncImage>();
	}
	/**
	 * Linear search by contains, so an image answers to every URL it has collected, redirect
	 * aliases included; the first match wins.
	 */
	private AsyncImage getImageForUrl(String sUrl)
	{
		AsyncImage img = null;
		for (int i=0;i<images.size();i++)
		{
			img = images.elementAt(i);
			if (img.contains(sUrl))
				return img;
		}
		return null;
	}
	/**
	 * Keys of the current batch not yet answered; each delivery removes its key.
	 */
	private Vector<String> m_fetchImages;
	/**
	 * Picks the cache by whether the base URL contains the literal fragment shown, the same test
	 * isImageCached uses.
	 */
	private void addToImageCache(AsyncImage asyncImage)
	{
        if (midlet.sIncrementalBaseUrl.indexOf(".com/i/Home/")!=-1)
        {
        	AsyncFullSizeImageCache.addToGenericCache(m_homeCache,asyncImage);
        }
        else
        {
        	AsyncFullSizeImageCache.addToGenericCache(m_otherCache,asyncImage);
        }
	}
	@Override
	public AsyncImage isImageCached(String sUrl)
	{
        if (midlet.sIncrementalBaseUrl.indexOf(".com/i/Home/")!=-1)
        	return AsyncFullSizeImageCache.isImageCachedGeneric(m_homeCache,sUrl);
        else
        	return AsyncFullSizeImageCache.isImageCachedGeneric(m_otherCache,sUrl);
	}
	/**
	 * A cached image counts only when its requested size equals width and height.
	 */
	private AsyncImage isImageCachedWithSize(String sUrl,int width,int height)
	{
		AsyncImage aimg = isImageCached(sUrl);
		if (aimg != null)
			if (!(aimg.requestedWidth == width && aimg.requestedHeight == height))
				aimg = null;
		return aimg;
	}
	/**
	 * Every ready image is cached, but a repaint is requested only when it belongs to the current
	 * images list.
	 */
	@Override
	public void asyncImageReady(AsyncImage asyncImage)
	{
	    if (images != null)
	    {
	        addToImageCache(asyncImage);
            if (images.indexOf(asyncImage) != -1)
            	invalidateCells();
	    }
	}
	/**
	 * Batch result with a bitmap: its key is no longer pending and the image joins the current
	 * set.
	 */
	@Override
	public void asyncPostImageReady(String sUrl,Bitmap img)
	{
		if (m_fetchImages != null)
		{
			m_fetchImages.removeElement(sUrl);
		}
		if (images!= null)
		{
			AsyncImage ai = new AsyncImage(sUrl,img);
			images.addElement(ai);
			asyncImageReady(ai);
		}
	}
	/**
	 * Batch result pointing to an image already received under sRedirect: that image also answers
	 * to sUrl from now on. Nothing happens if no image holds sRedirect yet.
	 */
	@Override
	public void asyncPostImageReady(String sUrl,String sRedirect)
	{
		if (m_fetchImages != null)
		{
			m_fetchImages.removeElement(sUrl);
		}
		if (images!= null)
		{
			for (int i=0;i<images.size();i++)
			{
				AsyncImage img = images.elementAt(i);
				if (img.contains(sRedirect))
				{
					img.addUrl(sUrl);
					asyncImageReady(img);
					break;
				}
			}
		}
	}

	/**
	 * Installs a watermark drawable as the list background; SetListData later hands it the screen
	 * decor.
	 */
	public void setOurBackground(Context appCtx,ListView cMenu,BitmapDrawable bmd)
	{
		mWatermark = new Watermark(bmd);
		mWatermark.setContext(appCtx);
		cMenu.setBackgroundDrawable(mWatermark);
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView title;
		TextView text;
		ImageView chevron;
		View spacer;
	}

	/**
	 * The flag helpers read and write one row's bits in m_arFlags; the index has to be within the
	 * current list.
	 */
	private void SetHasPipe(int i)
	{
		m_arFlags[i] |= MLI_HAS_PIPE;
	}
	private void ClearHasPipe(int i)
	{
		m_arFlags[i] &= ~MLI_HAS_PIPE;
	}
	private boolean HasForeColor(int i)
	{
		return ((m_arFlags[i]&MLI_HAS_FORECOLOR) != 0);
	}
	private void ClearAccessory(int i)
	{
		m_arFlags[i] &= ~MLI_ACCESSORY_MASK;
	}
	private boolean HasAccessory(int i)
	{
		return ((m_arFlags[i]&MLI_ACCESSORY_MASK) != 0);
	}
	private void SetAccessoryChevron(int i)
	{
		m_arFlags[i] |= MLI_HAS_CHEVRON;
	}
	private boolean HasChevron(int i)
	{
		return ((m_arFlags[i]&MLI_HAS_CHEVRON) != 0);
	}
	private void SetAccessoryBlueChevron(int i)
	{
		m_arFlags[i] |= MLI_HAS_BLUECHEVRON;
	}
	private boolean HasBlueChevron(int i)
	{
		return ((m_arFlags[i]&MLI_HAS_BLUECHEVRON) != 0);
	}
	private void SetHasForeColor(int i)
	{
		m_arFlags[i] |= MLI_HAS_FORECOLOR;
	}
	private boolean HasBackColor(int i)
	{
		return ((m_arFlags[i]&MLI_HAS_BACKCOLOR) != 0);
	}
	private void SetHasBackColor(int i)
	{
		m_arFlags[i] |= MLI_HAS_BACKCOLOR;
	}

	private int m_bluechevronHeight;
	private Bitmap m_pImageBlueChevron;
	/**
	 * Row count reported by getCount; zero while a list is being replaced.
	 */
	private int m_iListLen;
	/**
	 * Per row, the tab-separated columns; column 0 holds the display text without its color
	 * prefix.
	 */
	public String[][] m_arColumns;
	/**
	 * Per row, the text of column 0 after color prefixes are removed.
	 */
	private String[] m_arKeyPhrases;
	private int[] m_arFlags;
	
	/**
	 * Row colors from prefixes, keyed by row index; read only where the matching flag is set.
	 */
	private Hashtable<Integer , Integer> m_htForeColor;
	private Hashtable<Integer , Integer> m_htBackColor;
	private int m_iSelected;
	/**
	 * Set per row in calcLine; when true, getLineHeight does not bold the first segment.
	 */
	private boolean m_bOverrideFont;

    /**
     * Handles a row tap: when midlet has a click, dynSelect with it is tried first. If there is
     * none or it fails, a row with a non-empty column 1 goes to selectItem and any other row to
     * accessoryTapped as an item tap. A negative index only resets the selection.
     */
    public void SelectItem(int ix)
    {
    	m_iSelected = ix;

    	if (m_iSelected >= 0)
    	{
    		boolean bNotClick = true;
			if (midlet.getClick() != -1)
			{
				if (dynSelect(midlet.getClick()))
					bNotClick = false;
			}
			if (bNotClick)
			{
		        if (m_arColumns[m_iSelected].length > 1 && m_arColumns[m_iSelected][1].length() > 0)
					midlet.selectItem(m_arKeyPhrases[m_iSelected],m_arColumns[m_iSelected]);
		        else
		        {
		        	accessoryTapped(m_iSelected,true,false);
		        }	
			}
    	}
    }

	/**
	 * Forwards the selected row only when its column 1 is non-empty.
	 */
	public void ForwardItem()
	{
		if (m_iSelected >= 0 && m_arColumns[m_iSelected].length > 1 && m_arColumns[m_iSelected][1].length() > 0)
			midlet.forwardItem(m_arKeyPhrases[m_iSelected],m_arColumns[m_iSelected]);
	}

	public void makeContextMenu(Menu menu, int position)
	{
	}

	/**
	 * Builds the menu sections for the selected row, with the base URL before the columns as on
	 * the other menu paths. Returns null when no valid row is selected.
	 */
	public Vector<MenuSection> makeContextMenu2(int position)
	{
		if (menuGuard == 0)
			m_iSelected = position;
		
		if (m_iSelected >= 0 && m_iSelected < m_iListLen)
		{
			String[] arColumns = new String[m_arColumns[m_iSelected].length+1];
			arColumns[0] = midlet.sIncrementalBaseUrl;
			for (int i=0;i<m_arColumns[m_iSelected].length;i++)			
				arColumns[i+1] = m_arColumns[m_iSelected][i];
			
			return midlet.fillContextMenu2(arColumns,true);
		}
		return null;
	}
	/**
	 * Runs dynamic menu entry ix with the selected row's columns after the base URL, or with the
	 * base URL alone when no row is selected; returns what dynSelectBase returns.
	 */
	public boolean dynSelect(int ix)
	{
		boolean bRet;
		if (m_iSelected >= 0 && m_iSelected < m_iListLen)
		{
			String[] arColumns = new String[m_arColumns[m_iSelected].length+1];
			arColumns[0] = new String(midlet.sIncrementalBaseUrl);
			for (int i=0;i<m_arColumns[m_iSelected].length;i++)
				arColumns[i+1] = new String(m_arColumns[m_iSelected][i]);
			bRet = midlet.dynSelectBase(ix,arColumns,DYNMENU_CMENU);
		}
		else
		{
			String[] ar = new String[1];
			ar[0] = new String(midlet.sIncrementalBaseUrl);
			bRet = midlet.dynSelectBase(ix,ar,DYNMENU_CMENU);
		}
		return bRet;
	}
	/**
	 * On an item tap, a row with no menu sections does nothing, and one with a single section and
	 * bHasClick false runs that entry directly. Otherwise the row becomes selected, the list gets
	 * focus and the options menu opens, with menuGuard raised around the call so makeContextMenu2
	 * keeps this row.
	 */
	public void accessoryTapped(int ix,boolean bFromItem,boolean bHasClick)
	{
		int iTotal = m_arColumns[ix].length+1;
		String[] arColumns = new String[iTotal];
		arColumns[0] = midlet.sIncrementalBaseUrl;
		int j = 0;
		for (j=0;j<m_arColumns[ix].length;j++)			
			arColumns[j+1] = m_arColumns[ix][j];
		Vector<MenuSection> msl = new Vector<MenuSection>();
		midlet.FillMenuSections(msl,arColumns,true,true);
		if (bFromItem)
		{
			if (msl.size() == 0)
				return;
			if (msl.size() == 1 && !bHasClick)
			{
				MenuSection ms = msl.elementAt(0);
				int ixMenu = ms.getIndex();
		        dynSelect(ixMenu);
				return;	
			}
		}
		
		m_iSelected = ix;
		if (!midlet._cMenu.isFocused())
			midlet._cMenu.requestFocus();
		midlet.setSelection(m_iSelected);
		menuGuard++;
		midlet.openOptionsMenuManually();
		menuGuard--;
	}
}
