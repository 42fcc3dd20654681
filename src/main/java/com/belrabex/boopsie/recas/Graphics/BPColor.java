/*
 * Keeps one colour both as packed RGB (0xRRGGBB, with alpha ignored) and as HSV, and recomputes
 * the other form whenever one is set. Hue is held in whole degrees and saturation and value in
 * whole percent, all truncated.
 */
package com.belrabex.boopsie.recas.Graphics;

class BPColor {
	public int _r, _g, _b;
	public int _h, _s, _v;
	
	public BPColor(int r, int g, int b) {
		_r = r;
		_g = g;
		_b = b;
		computeHSV();
	}
	
	public BPColor(int iColor) {
		_b = iColor & 0xFF;
		_g = (iColor>>8) & 0xFF;
		_r = (iColor>>16) & 0xFF;
		computeHSV();
	}
	
	public int getColor() {
		return (_r<<16) | (_g<<8) | (_b);
	}
	
	/**
	 * h must be 0 to 359; other values match no sector in computeRGB and leave the RGB fields as
	 * they were.
	 */
	public void setHSV(int h, int s, int v) {
		_h = h;
		_s = s;
		_v = v;
		computeRGB();
	}
	
	private void computeRGB() {
		double sat = _s / 100f;
		double val = _v / 100f;
		
		if (_s == 0) {
			int conv = (int)(255.0 * val);
			_g = conv;
			_b = conv;
			_r = conv;
		} else {
			// base is the smallest channel. For h=120, s=100 and v=100, base is 0 and sector 2
			// gives r=0, g=255, b=0.
			int base = (int)((1.0-sat) * 255.0 * val);
		
			switch ((int)(_h / 60f)) {
				case 0:	// Red > Green
					_r = (int)(255.0 * val);
					_g = (int)( ((255.0 * val - base) * ( _h / 60.0f ) + base));
					_b = base;
					break;
				case 1: // Green > Red
					_r = (int)((255.0 * val - base ) * ( 1.0f -  (_h % 60)/60.0f ) + base);
					_g = (int)(255.0 * val);
					_b = base;
					break;
				case 2: //	Green > Blue 
					_r = base;
					_g = (int)(255.0 * val);
					_b = (int)((255.0 * val - base) * (( _h % 60 )/ 60.0f ) + base);
					break;			
				case 3: //	Blue > Green
					_r = base;
					_g = (int)((255.0 * val - base) * ( 1.0f - ( _h % 60)/60.0f ) + base);
					_b = (int)(255.0 * val);
					break;
				case 4: //	Blue > Red  
					_r = (int)((255.0 * val - base) * (( _h % 60 )/ 60.0f ) + base);
					_g = base;
					_b = (int)(255.0 * val);
					break;
				case 5: //	Red > Blue				
					_r = (int)(255.0 * val);
					_g = base;
					_b = (int)((255.0 * val - base) * ( 1.0f - (( _h % 60 )/ 60.0f )) + base);
					break;
			}
		}
	}
	
	private void computeHSV() {
		
		int max, min, delta;
		
		if (_r > _g) {
			max = _r;
		} else {
			max = _g;
		}
		if (_b > max) 
			max = _b;
		
		if (_r < _g) {
			min = _r;
		} else 
			min = _g;
		if (_b < min) {
			min = _b;
		}
		
		delta = max - min;
		
		// Pure black short-circuits to all zeros. For other greys delta is 0, so the hue division
		// yields NaN and the int cast makes the hue 0.
		if (max == 0) {
			_v = 0;
			_h = 0;
			_s = 0;
		} else {
			_v = (int)((max / 255.0) * 100.0);
			_s = (int)(((double)delta / max) * 100.0);
			
			int temp;
			if (_r == max)
				temp = (int)(((double)(_g-_b)/delta)*60.0);
			else if (_g == max) 
				temp = (int)((2.0 + (double)(_b-_r)/delta)*60.0);
			else 
				temp = (int)((4.0 + (double)(_r-_g)/delta)*60.0);
			// A hue in the red sector can come out negative and is wrapped: r=255, g=0, b=128
			// gives -30, which is stored as 330.
			if (temp < 0)
				_h = temp + 360;
			else
				_h = temp;
		}
	}
	
}
