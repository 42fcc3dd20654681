/*
 * Shows a splash layout, paints the screen background from the splash image's top-left pixel and
 * picks a contrasting caption colour, then starts MofiHandler on a home URI typed
 * application/x-mofi and finishes itself. The launch waits SPLASH_DISPLAY_LENGTH only when the
 * image was read; otherwise it happens at once.
 */
package com.belrabex.boopsie.recas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrabex.boopsie.recas.view.MofiHandler;

public class Boopsie extends Activity
{
	/**
	 * Delay in milliseconds before MofiHandler starts, used only when the splash image was read.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 1200;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.splash);
	    boolean bWaitSplash = false;
	    try {
			ImageView iv = (ImageView)findViewById(R.id.splash);
			BitmapDrawable bmd = (BitmapDrawable)iv.getDrawable();
			Bitmap bm = bmd.getBitmap();
			if (bm.getWidth() > 1 && bm.getHeight() > 1) {
				// Take the background color from the splash image's top-left pixel.
				int iBack = bm.getPixel(0, 0);
				LinearLayout llScreen = (LinearLayout)findViewById(R.id.screen);
				// ORing in 0xff000000 forces full opacity, so a transparent corner pixel still
				// gives a solid background.
				llScreen.setBackgroundColor(0xff000000 | iBack);
				TextView pbb = (TextView)findViewById(R.id.powered_by_boopsie);
				// Weighted brightness: white text on dark backgrounds, black otherwise.
				int tColor = ((0xFF00 & iBack) >> 8)*59;
				tColor += ((0xFF0000 & iBack) >> 16)*30;
				tColor += (0xFF & iBack)*11;
				// The weights sum to 100, so 12800 is brightness 128 scaled by 100; pure red
				// 0xFF0000 gives 255*30 = 7650, below it, so the text turns white.
				if (tColor < 12800)
					tColor = 0xFFFFFFFF;
				else
					tColor = 0xFF000000;
				pbb.setTextColor(tColor);
				bWaitSplash = true;
			}
		}
		catch (Exception e) {
		}
		// Any exception above (e.g. a drawable that is not a BitmapDrawable) leaves this false and
		// skips the delay.
		if (bWaitSplash) {
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			        launchMofiHandler();
			        // Finishing after the launch takes the splash out of the back stack.
			        finish();
			    }
			}, SPLASH_DISPLAY_LENGTH);
		}
		else {
			launchMofiHandler();
			finish();
		}
	}
	
	private void launchMofiHandler() {
		try {
			String sHome = getString(R.string.mofi_string);
			// Position 0 means the string starts with this prefix; such values are swapped for a
			// fixed home URI.
			if (sHome.indexOf("http://live.syndicator") == 0) {
				sHome = "http://live.portal.example/i/Home/&b-pin=live.portal";
			}
    		Uri myUri = Uri.parse(sHome);
    		Intent intent = new Intent(this, MofiHandler.class);
    		intent.setDataAndType(myUri, "application/x-mofi");
			startActivity(intent);
		}
		catch (Exception e) {
		}
	}
}
