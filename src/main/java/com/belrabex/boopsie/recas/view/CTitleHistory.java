/*
 * Holds the back text, title and find flag for one history entry.
 */
package com.belrabex.boopsie.recas.view;

public class CTitleHistory
{
	public String backText;
	public String title;
    public boolean find;
	CTitleHistory(String sBackText, String sTitle, boolean bFind)
	{
		backText = sBackText;
		title = sTitle;
		find = bFind;
	}
}
