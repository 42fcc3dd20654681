/*
 * Wraps one dynamic menu entry whose ';'-separated fields are read by position. Field 0 holds type
 * letters, and fields 1 to 5 hold text, action, button and two extras.
 */
package com.belrabex.boopsie.recas.view;

//
// Wrapper around dynamic menu data
//
class DynMenuList
{
	private String[] _alist;
	DynMenuList( String sData )
	{
		// Each field is trimmed, so " go " and "go" give the same action.
		_alist = BPSocket.split(sData, ';');
		
		for (int i=0; i<_alist.length; i++)
			_alist[i] = _alist[i].trim();
	}
	
	DynMenuList( DynMenuList src )
	{
		// The copy constructor gives the copy its own array.
		_alist = new String[src._alist.length];
		for ( int i=0; i<src._alist.length; i++ )
			_alist[i] = new String(src._alist[i]);
	}

	public String getText()
	{
		return ( _alist != null && _alist.length > 1 ) ? _alist[1] : "";
	}
	public String getAction()
	{
		return ( _alist != null && _alist.length > 2 ) ? _alist[2] : "";
	}
	public String getButton()
	{
		return ( _alist != null && _alist.length > 3 ) ? _alist[3] : "";
	}		
	public String getFirstExtra()
	{
		return ( _alist != null && _alist.length > 4 ) ? _alist[4] : "";
	}
	public String getSecondExtra()
	{
		return ( _alist != null && _alist.length > 5 ) ? _alist[5] : "";
	}
	private char getSubType( int ix )
	{
		// Reads one character of field 0 and returns ' ' when it is missing. For example, "AB"
		// gives a context of 'A', a processing type of 'B' and a next step of ' '.
		return ( _alist != null && _alist.length > 0 ) ? ((_alist[0].length() > ix) ? _alist[0].charAt(ix) : ' ') : ' ';
	}
	public char getContext()
	{
		return getSubType( 0 );
	}
	public char getProcessingType()
	{
		return getSubType( 1 );
	}
	public char getNextStep()
	{
		return getSubType( 2 );
	}
}
