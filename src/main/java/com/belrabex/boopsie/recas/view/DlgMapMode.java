/*
 * Offers a radio choice of map mode and returns the chosen button's view id as the result code.
 * The caller marks the current mode with boolean intent extras.
 */
package com.belrabex.boopsie.recas.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.belrabex.boopsie.recas.R;

public class DlgMapMode extends Activity implements RadioGroup.OnCheckedChangeListener
{
	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.dlgmapmode);
        setTitle(R.string.map_mode_title);

        mRadioGroup = (RadioGroup) findViewById(R.id.modemenu);
        
        final Intent intent = getIntent();
        // When more than one flag is set, the first match wins in the order Satellite, Traffic,
        // StreetView; with none set the plain map is checked.
        if( intent.getBooleanExtra("Satellite", false))
        {
        	mRadioGroup.check(R.id.satellite);
        }
        else if( intent.getBooleanExtra("Traffic", false))
        {
        	mRadioGroup.check(R.id.traffic);
        }
        else if( intent.getBooleanExtra("StreetView", false))
        {
        	mRadioGroup.check(R.id.street_view);
        }
        else
        {
	        mRadioGroup.check(R.id.map);
        }
        // The listener is attached only after the initial check, so pre-selecting the current mode
        // does not close the dialog.
        mRadioGroup.setOnCheckedChangeListener(this);
    }
    
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The result code is the radio button's view id, for example R.id.traffic, rather than
		// RESULT_OK.
		setResult(checkedId);
		finish();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        switch (keyCode)
        {
        // Back is consumed on key down and handled on key up, where it returns RESULT_OK with no
        // mode change.
        case KeyEvent.KEYCODE_BACK:
            return true;
        }

        return super.onKeyDown(keyCode, msg);
    } 
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        	setResult(RESULT_OK);
        	finish();
        	return true;
        }

        return super.onKeyUp(keyCode, msg);
    } 
    
    private RadioGroup mRadioGroup;
}
