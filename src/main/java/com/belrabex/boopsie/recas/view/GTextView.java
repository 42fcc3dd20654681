package com.belrabex.boopsie.recas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class GTextView extends View
{
	public GTextView(Context context)
	{
		this(context, null);
	}
	
	public GTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public GTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Matches the default mTextSize of 16 so getTextSize agrees with the paint before
        // setTextSize is called.
        mTextPaint.setTextSize(16);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.create(mTypeface, Typeface.NORMAL));
        mTextPaint.setColor(0xffffffff);
    }


    public String getText() {
        return mText;
    }

    /**
     * Sets the string value of the view; a layout and a redraw are requested only when the
     * text actually changes.
     */
    public void setText(String text) {
        // The first call always assigns. Later calls relayout only when the text differs.
        if(mText == null || text.compareTo(mText) != 0)
        {
        	mText = text;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Gets the size (in pixels) of the text in this widget.
     *
     * @return Size value in pixels.
     */
    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Set the text size to the given value in pixels.
     *
     * @param sz The pixel size.
     */
    public void setTextSize(float sz) {
        mTextSize = sz;
        mTextPaint.setTextSize(sz);
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        final int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode)
        {
        default:
            // Unknown modes measure as zero width.
            width = 0;
            break;

        case MeasureSpec.EXACTLY:
            // Parent has told us how big to be. So be it.
            width = widthAllowed;
            makeLines(width - getPaddingLeft() - getPaddingRight());
            break;

        case MeasureSpec.UNSPECIFIED:
            // Parent doesn't care how big we are. Find the widest string, pad the
            // width and we're done.
            makeLines(Integer.MAX_VALUE);
            // makeLines always yields one line, so the width comes from the measured text.
            if (mLines.length > 0) {
                width = getMaxWidthFromLines() + getPaddingLeft() + getPaddingRight();
            }
            else {
                width = getMinWidth() + getPaddingLeft() + getPaddingRight();
            }
            break;

        case MeasureSpec.AT_MOST:
            // Find the widest thing we can display.
            width = widthAllowed;
            makeLines(width - getPaddingLeft() - getPaddingRight());
            if (mLines.length > 0) {
                width = getMaxWidthFromLines() + getPaddingLeft() + getPaddingRight();
                if (width > widthAllowed) {
                    width = widthAllowed;
                }
            }
            else {
                width = getMinWidth();
            }
            break;
        }

        int height = 0;
        final int padt = getPaddingTop();
        final int padb = getPaddingBottom();
        // The text size is truncated before multiplying, e.g. size 16.5, one line, padding 4+4
        // gives 16*1+8 = 24.
        final int desiredHeight = padt + padb + ((int) mTextPaint.getTextSize() * mLines.length);

        switch (heightMode) {
        default:
            height = 0;
            break;

        case MeasureSpec.EXACTLY:
            // Parent has told us how big to be. So be it.
            height = heightAllowed;
            break;

        case MeasureSpec.UNSPECIFIED:
            // Parent doesn't care how big we are. Use the padded text height.
            if (desiredHeight > 0) {
                height = desiredHeight;
            }
            else {
                height = getMinHeight();
            }
            break;

        case MeasureSpec.AT_MOST:
            // Use the padded text height, limited to what is allowed.
            if (desiredHeight > 0) {
                height = desiredHeight;
                // Clamped so the view never exceeds the parent's limit.
                if (height > heightAllowed) {
                    height = heightAllowed;
                }
            }
            else {
                height = getMinHeight() + padt + padb;
            }
            break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText == null)
            return;

        float fontHeight = mTextPaint.getTextSize();
        
        // Restoring to this count undoes the save() below even if more saves are added between
        // them.
        int save = canvas.getSaveCount();
        canvas.save();
        
        // drawText takes a baseline y, so the ascent is added to place the top of the text at y.
        float yoff = -mTextPaint.ascent();
        float x=0.0f;
        float y=0.0f;
        Rect r = new Rect();

        mTextPaint.getTextBounds(mText, 0, mText.length(), r);
        
        // The gravity places the text by its bounds' right edge. Centred, integer division:
        // width 101, right 40 gives x = 30.
        final int hGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if( hGravity == Gravity.RIGHT )
        	x = getWidth() - r.right;
        else if( hGravity == Gravity.CENTER_HORIZONTAL && getWidth() != r.right )
        	x = ( getWidth() - r.right )/2;
        
        // Vertical placement uses the font size, e.g. centred, height 40, size 16 gives y = 12
        // before the ascent offset.
        final int vGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if( vGravity == Gravity.BOTTOM )
        	y = getHeight() - fontHeight;
        else if( vGravity == Gravity.CENTER_VERTICAL && getHeight() != fontHeight )
        	y = ( getHeight() - fontHeight )/2;
        
        canvas.drawText(mText, x, y+yoff, mTextPaint);
        
        canvas.restoreToCount(save);
    }

    /**
     * Always produces exactly one line; empty or null text gives a single "".
     */
    private void makeLines(int maxWidth) {
        // the whole text is kept as a single line; maxWidth is not used
        if (!TextUtils.isEmpty(mText))
        {
            mLines = new String[1];
            mLines[0] = mText;
        } else {
            mLines = new String[1];
            mLines[0] = "";
        }
    }

    /*
     * Return the longest line of text
     */
    private int getMaxWidthFromLines() {
        int maxValue = 0;
        if (mLines == null) {
            return maxValue;
        }

        int count = mLines.length;
        if (count == 0) {
            return maxValue;
        }

        if (mLines[0] == null) {
            return maxValue;
        }
        // Widths are truncated to whole pixels.
        maxValue = (int) mTextPaint.measureText(mLines[0]);

        for (int ix = 1; ix < count; ix++) {
            int value = (int) mTextPaint.measureText(mLines[ix]);
            if (value > maxValue) {
                maxValue = value;
            }
        }

        return maxValue;
    }

    /**
     * Sets the alignment of the text inside of the view. If the specified 
     * value of gravity has no horizontal part, the text is placed at the left edge;
     * if it has no vertical part, at the top.
     * 
     * @param gravity See Gravity
     */
    
    public void setGravity(int gravity)
    {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.LEFT;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.TOP;
        if (gravity != mGravity)
        {
            invalidate();
            mGravity = gravity;
        }
    }
    
    /**
     * Returns the current gravity used to align the text.
     * The default is Gravity.CENTER.
     * 
     * @return the current gravity.
     * 
     * @see android.view.Gravity
     */
    public int getGravity() {
        return mGravity;
    }
    
    /**
     * Gives the minimum height that will apply to the view
     */
    public void setMinHeight(int minHeight) {
        mMinimum = minHeight;
        requestLayout();
        invalidate();
    }
    
    /**
     * Gives the minimum height that will apply to the view
     */
    public int getMinHeight() {
        return mMinimum;
    }
    /**
     * Gives the minimum width that will apply to the view
     */
    public void setMinWidth(int minWidth) {
        mMinWidth = minWidth;
        requestLayout();
        invalidate();
    }
    
    /**
     * Gives the min px width that will apply to the view
     */
    public int getMinWidth() {
        return mMinWidth;
    }
    
    private int mMaximum = Integer.MAX_VALUE;
    private int mMinimum;
    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMinWidth;
    
    private int mGravity = Gravity.CENTER;
    private Paint mTextPaint = new Paint();
    private Typeface   mTypeface = Typeface.SERIF;

    private float mTextSize = 16;
    private String[] mLines = null;
    
    private String mText = null;
}
