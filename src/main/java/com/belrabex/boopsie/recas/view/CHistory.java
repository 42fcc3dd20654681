package com.belrabex.boopsie.recas.view;

public class CHistory
{
	/**
	 * Ring buffer size; once full, each new entry overwrites the oldest.
	 */
	private static final int CI_HISTORY_LENGTH = 10;
	/**
	 * Slot the next entry is written to; the newest entry sits one slot behind, wrapping from 0 to
	 * 9.
	 */
	private int iHistoryIx     = 0;
    /**
     * Number of valid entries, capped at CI_HISTORY_LENGTH.
     */
    private int iHistoryTotal  = 0;
    /**
     * While true, addHistory records nothing.
     */
    public  boolean _skip_history = false;
    
    private String[] aUrlHistory = new String[CI_HISTORY_LENGTH];
    private String[] aCharHistory = new String[CI_HISTORY_LENGTH];
    
    /**
     * Indexed by the same ring positions as the URL and character entries.
     */
    private CTitleHistory[] aTitleHistory = new CTitleHistory[CI_HISTORY_LENGTH];
	/**
	 * Overwrites the characters of the newest entry in place; does nothing while the history is
	 * empty.
	 */
	public void replacePreviousBackChars( String sChars )
	{
		int ix = iHistoryIx;
		if ( iHistoryTotal > 0 )
		{			
			if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
			aCharHistory[ix] = sChars;
		}
	}
	/**
	 * A new base always pushes an entry. The same base with different characters pushes only when
	 * either string contains '{' (paging); otherwise it overwrites the previous characters. The
	 * same base and characters changes nothing.
	 */
	public void addHistory( String sBase, String sChars )
	{
		if ( ! _skip_history )
		{
			String sPrevBase = getPreviousBase();
			String sPrevChar = getPreviousChars();
			if ( sPrevBase.compareTo(sBase) != 0 )
			{
				aUrlHistory[iHistoryIx] = sBase;
				aCharHistory[iHistoryIx] = sChars;
				iHistoryIx++;
				iHistoryIx %= CI_HISTORY_LENGTH;
				if ( iHistoryTotal < CI_HISTORY_LENGTH )
					iHistoryTotal++;
			}
			else // base is the same
			{
				if ( sChars.compareTo(sPrevChar) != 0 )
				{
					// Base is the same, but characters are different
					// We need to be careful about paging links, which start with a {
					//  When we get a character with a {, the current previous needs
					//  to be preserved.
					// need to set the new character on those without
					//  we need to maintain the previous character so that when we go back
					//  home we remove all the back characters
					if (( sChars.indexOf('{') != -1 ) || ( sPrevChar.indexOf('{') != -1 ))
					{
						aUrlHistory[iHistoryIx] = sBase;
						aCharHistory[iHistoryIx] = sChars;
						iHistoryIx++;
						iHistoryIx %= CI_HISTORY_LENGTH;
						if ( iHistoryTotal < CI_HISTORY_LENGTH )
							iHistoryTotal++;
					}
					else
						replacePreviousBackChars(sChars);
				}
			}
		}
	}
	
	public String getPreviousBase()
	{
		int ix = iHistoryIx;
		String sRet;
		if ( iHistoryTotal > 0 )
		{			
			if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
			
			sRet = aUrlHistory[ix];
		}
		else
			sRet = "";
		return sRet; 
	}
	public String getPreviousChars()
	{
		int ix = iHistoryIx;
		String sRet;
		if ( iHistoryTotal > 0 )
		{	
			if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
			sRet = aCharHistory[ix];
		}
		else
			sRet = "";
		return sRet; 
	}
	/**
	 * Drops the newest entry and returns the one before it as "base@chars", or just the base when
	 * chars is empty. With a single entry, the counters are restored and "" is returned, so the
	 * last entry is never removed.
	 */
	public String getBackHistory()
	{
		String  sRet = "";
		int ix;
		if ( iHistoryTotal > 0 )
		{			
			iHistoryIx--;
			iHistoryTotal--;
			if ( iHistoryTotal > 0 )
			{
				if ( iHistoryIx < 0 ) iHistoryIx = CI_HISTORY_LENGTH -1;
				ix = iHistoryIx;
				if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
				
				if ( aCharHistory[ix].length() > 0 )
					sRet = aUrlHistory[ix]+"@"+aCharHistory[ix];
				else
					sRet = aUrlHistory[ix];
			}
			else
			{
				iHistoryIx++;
				iHistoryTotal++;
			}
		}
		return sRet;
	}
	/**
	 * Attaches the title to the slot of the newest history entry.
	 */
	public void addTitleHistory( String sBackText, String sTitle, boolean bFind )
	{
		int ix = iHistoryIx;
		
		if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
		
		aTitleHistory[ix] = new CTitleHistory(sBackText,sTitle,bFind);
	}
	public CTitleHistory getLastTitle()
	{
		int ix = iHistoryIx;
		if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
		
		return aTitleHistory[ix];
	}
	/**
	 * Two slots back is the entry before the newest, i.e. the page Back would return to.
	 */
	public String getLastBackButton()
	{
		int ix = iHistoryIx;
		if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
		if ( --ix < 0 ) ix = CI_HISTORY_LENGTH -1;
		
		return ( aTitleHistory[ix] != null ) ? aTitleHistory[ix].backText : null;
	}
}
