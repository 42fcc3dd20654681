/*
 * Groups one column's item string, width and font percentages and DecorNode, set once by the
 * constructor.
 */
package com.belrabex.boopsie.recas.view;

import com.belrabex.boopsie.recas.Graphics.DecorNode;

class ColumnHints
{
	public String  item;
	public double  widthPercent;
	public double  fontPercent;
	public DecorNode dNode;
	ColumnHints(String _item, double _width, double _font, DecorNode dn )
	{
		item = _item;
		widthPercent = _width;
		fontPercent  = _font;
		dNode = dn;
	}
}
