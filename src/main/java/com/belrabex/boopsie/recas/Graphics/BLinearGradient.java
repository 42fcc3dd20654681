/*
 * Holds a named linear gradient: a direction constant, parallel colour and stop arrays, and an
 * alpha kept apart from the colours. isValid needs a type other than GRADIENT_INVALID and a
 * non-null id.
 */
package com.belrabex.boopsie.recas.Graphics;

public class BLinearGradient {
	
	String		_id;
	public static final int GRADIENT_INVALID = 0;
	public static final int GRADIENT_TB = 1;
	public static final int GRADIENT_BT = 2;
	public static final int GRADIENT_LR = 3;
	public static final int GRADIENT_RL = 4;
	int				_type;
	int[] 		_colors;
	int[]			_stops;
	int				_alpha;
	
	
	public BLinearGradient() {
		_type = GRADIENT_INVALID;
		_alpha = 255;
	}
	
	public void clear() {
		_id = null;
		_colors = null;
		_type = GRADIENT_INVALID;
	}
	
	public boolean isValid() {
		return (_type != GRADIENT_INVALID && _id != null);
	}
	
	public void setType(int iType) {
		_type = iType;
	}
	
	public int getType() {
		return _type;
	}
	
	public void setId(String sId) {
		_id = sId;
	}
	
	public String getId() {
		return _id;
	}
	
	/**
	 * Copies the first nColors entries and drops each colour's top byte, so alpha lives only in
	 * _alpha. A stop of -1 is spread evenly by index: five colours that all have -1 get stops 0,
	 * 25, 50, 75 and 100. An nColors of zero or less sets the colours to null.
	 */
	public void setColorsAndStops(int[] aColors, int[] aStops, int nColors) {
		if (nColors > 0) {
			_colors = new int[nColors];
			_stops = new int[nColors];
			for (int i=0; i<nColors; i++) {
				_colors[i] = (aColors[i] & 0xFFFFFF);
				if (aStops[i] == -1) {
					if (i == 0) {
						_stops[i] = 0;
					} else if (i == nColors-1) {
						_stops[i] = 100;
					} else {
						_stops[i] = (i * 100) / (nColors - 1);
					}
				} else {
					_stops[i] = aStops[i];					
				}
			}
		} else {
			_colors = null;
		}
	}
	
	public int[] getColors() {
		return _colors;
	}
	
	public int[] getStops() {
		return _stops;
	}
	
	public void setAlpha(int alpha) {
		if (alpha >= 0 && alpha <= 255)
			_alpha = alpha;
	}
	
	public int getAlpha() {
		return _alpha;
	}

}
