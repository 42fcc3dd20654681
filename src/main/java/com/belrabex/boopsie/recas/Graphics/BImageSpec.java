package com.belrabex.boopsie.recas.Graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrabex.boopsie.recas.BoopsieApplication;
import com.belrabex.boopsie.recas.view.AsyncFullSizeImageCache;
import com.belrabex.boopsie.recas.view.AsyncImage;
import com.belrabex.boopsie.recas.view.BPSocket;

public class BImageSpec {
	Bitmap	_img;
	int			_alpha;
	int			_uiType;

	/**
	 * Derives a file name from an r: reference and keeps the extension. r:Img/My-Pic.PNG is
	 * lowercased and cut at the first slash to my-pic.png, then becomes mypic.png once other
	 * characters are dropped. Only the first slash is cut, so r:a/b/c.png yields bc.png.
	 */
	static public String assetNameToLocal(String sUrl) {
		String sRes = sUrl.substring("r:".length());
		sRes = sRes.toLowerCase();
		//Strip the directory path
		int ixSlash = sRes.indexOf('/');
		if (ixSlash != -1 && sRes.length() > ixSlash + 1) {
			sRes = sRes.substring(ixSlash+1);
		}

		//Keep only lowercase letters, digits, '_' and '.'
		StringBuffer sb = new StringBuffer();
		int len = sRes.length();
		for (int i=0; i<len; i++) {
			char c = sRes.charAt(i);
			if (Character.isDigit(c) || (c >= 'a' && c <= 'z')) {
				sb.append(c);
			} else if (c == '_' || c == '.') {
				sb.append(c);
			} else {
				//Drop character
			}
		}


		return sb.toString();
	}

	/**
	 * Applies the same cleaning as assetNameToLocal, but first removes the text from the last dot
	 * on, giving a drawable name such as mypic for r:Img/My-Pic.PNG.
	 */
	static public String resourceNameToLocal(String sUrl) {
		String sRes = sUrl.substring("r:".length());
		sRes = sRes.toLowerCase();
		//Strip extension
		int ixDot = sRes.lastIndexOf('.');
		if (ixDot != -1) {
			sRes = sRes.substring(0, ixDot);
		}
		//Strip the directory path
		int ixSlash = sRes.indexOf('/');
		if (ixSlash != -1 && sRes.length() > ixSlash + 1) {
			sRes = sRes.substring(ixSlash+1);
		}

		//Keep only lowercase letters, digits, '_' and '.'
		StringBuffer sb = new StringBuffer();
		int len = sRes.length();
		for (int i=0; i<len; i++) {
			char c = sRes.charAt(i);
			if (Character.isDigit(c) || (c >= 'a' && c <= 'z')) {
				sb.append(c);
			} else if (c == '_' || c == '.') {
				sb.append(c);
			} else {
				//Drop character
			}
		}


		return sb.toString();
	}

	public BImageSpec(Context ctx, String sUrl, ParenNode pnFill, int uiType) {
		_img = null;
		_alpha = 255;

		_uiType = uiType;

		ParenNode pnChild = DecorNode.findChildNode(pnFill, "alpha");
		if (pnChild != null) {
			pnChild = pnChild.firstChild();
			if (pnChild != null) {
				int alphaTemp = BPSocket.parseInt(pnChild.TID());
				// The code treats Integer.MAX_VALUE from the parser as no value, so the default
				// alpha of 255 is kept.
				if (alphaTemp != Integer.MAX_VALUE)
					_alpha = alphaTemp;
			}
		}

		if (ctx != null) {
			AsyncFullSizeImageCache fsCache = ((BoopsieApplication)ctx.getApplicationContext()).getGlobalImageCache();

			AsyncImage aimg = fsCache.isImageCached(sUrl);
			if (aimg != null) {
				_img = aimg.image;
			} else {
				if (sUrl.startsWith("r:") && ctx != null) {
					AsyncImage fetched = fsCache.getImageForUrl(sUrl);
					if (fetched == null) {
						try {
							String sRes = resourceNameToLocal(sUrl);

							int resId = ctx.getResources().getIdentifier(sRes, "drawable", ctx.getPackageName());
							_img = BitmapFactory.decodeResource( ctx.getResources(), resId );

							// Only a decoded bitmap is cached; a missing resource leaves _img
							// null.
							if (_img != null)
								fsCache.addToCache(sUrl, _img);

						} catch (Resources.NotFoundException e) {
							
						}
					} else {
						fsCache.addToCache(sUrl, fetched.image);
						_img = fetched.image;
					}
				} else if (sUrl.startsWith("http://")) {

					AsyncImage fetched = fsCache.getImageForUrl(sUrl);
					if (fetched == null)
						fsCache.addUrl(sUrl, uiType);
					else
						_img = fetched.image;
				}
			}
		}
	}

	public Bitmap getImage() {
		return _img;
	}

	public int getAlpha() {
		return _alpha;
	}

}
