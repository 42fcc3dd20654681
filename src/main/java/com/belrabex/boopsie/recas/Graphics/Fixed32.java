package com.belrabex.boopsie.recas.Graphics;

/**
 * Conversion of the decor's coordinate values to whole pixels.
 */
public class Fixed32 {
	/**
	 * Truncates toward zero: 12.7 gives 12, -1.5 gives -1.
	 */
	public static int toInt(double dVal) {
		return (int) dVal;
	}
}
