package com.belrabex.boopsie.recas.view;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Reads headers either from raw text split on CRLF, whose first line is the status line, or from
 * an HttpResponse.
 */
public class HttpHeader 
{
	   boolean _bUseHttp;
	   private String[] asHeaders;
	   Header[] amHeaders;
	   
	   HttpHeader( String sHeader )
	   {
		   _bUseHttp = false;
		   asHeaders = BPSocket.split(sHeader, "\r\n" );
	   }
	   
	   HttpHeader( HttpResponse resp )
	   {
		   _bUseHttp = true;
		   amHeaders = resp.getAllHeaders();
	   }
	   //
	   // Get header fields by name
	   //
	   public String getHeaderField( String sField )
	   {
		   String sRes = null;

		   if ( _bUseHttp )
		   {
			   for ( int i=0; i<amHeaders.length; i++ )
			   {
				   // Case-sensitive exact name match; the first matching header wins.
				   if ( amHeaders[i].getName().equals(sField) )
				   {
					   sRes = amHeaders[i].getValue();
					   break;
				   }			   
			   }
		   }
		   else
		   {
			   boolean bFound = false;
			   int ix = 0;
			   String s = sField+":";
			   while ( (! bFound) && ( ix < asHeaders.length ) )
			   {
				   // Case-sensitive prefix match on "Name:"; the first matching line wins.
				   if ( asHeaders[ix].startsWith(s) )
				   {
					   int iat = asHeaders[ix].indexOf(':');
					   if ( iat != -1 )
					   {
						   int len = asHeaders[ix].length();
						   // Value comes after colon, trim off whitespace
						   for ( iat++; (iat < len) && (asHeaders[ix].charAt(iat)==' ');iat++)
								   ;
						   // A value that is empty or all spaces yields null.
						   if ( iat < len )
							   sRes = asHeaders[ix].substring( iat );
					   }
					   bFound = true;
				   }
				   else
					   ix++;
			   }
		   }
		   
		   return sRes;
	   }
	   //
	   // Retrieve a header field by subscript
	   //
	   public String getHeaderField( int ix )
	   {
		   String sRet = null;
		   
		   if ( _bUseHttp )
		   {
			   // Here index 0 is the first header; the raw text mode skips the status line
			   // instead.
			   if ( ix < amHeaders.length )
				   sRet = amHeaders[ix].getValue();
		   }
		   else
		   {
			   // Add one to the subscript, because the first one is the status
			   if ( (++ix) < asHeaders.length )
			   {
					   int iat = asHeaders[ix].indexOf(':');
					   if ( iat != -1 )
					   {
						   int len = asHeaders[ix].length();
						   // Value comes after colon, trim off whitespace
						   for ( iat++; (iat < len) && (asHeaders[ix].charAt(iat)==' ');iat++)
								   ;
						   if ( iat < len )
							   sRet = asHeaders[ix].substring( iat );
					   }
			   }			   
		   }
		   
		   return sRet;
	   }
	   //
	   // Get the header key for a field by subscript
	   //
	   public String getHeaderFieldKey( int ix )
	   {
		   String s = null;
		   
		   if ( _bUseHttp )
		   {
			   if ( ix < amHeaders.length )
				   s = amHeaders[ix].getName();
		   }
		   else
		   {
			   // Add one to the subscript, because the first one is the status
			   if ( (++ix) < asHeaders.length )
			   {
					   int iat = asHeaders[ix].indexOf(':');
					   // A line without a colon yields null.
					   if ( iat != -1 )
					   {
						   // The key is the text before the first colon, untrimmed.
						   s = asHeaders[ix].substring( 0, iat);
					   }
			   }			   
		   }
		   
		   return s;
	   }
}
