/*
 * Asks the user whether to continue, with a "do not show" checkbox. The answer goes back to the
 * caller as a plain result code.
 */
package com.belrabex.boopsie.recas.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.belrabex.boopsie.recas.R;

public class DlgWarnCenter extends Activity
{
	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.dlgwarncenter);
        setTitle(R.string.warn_center_title);

        mCheckBox = (CheckBox)this.findViewById(R.id.do_not_show_check);

        Button yesButton = (Button) findViewById(R.id.gocontinue);
        yesButton.setOnClickListener(mContinue);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(mCancel);
    }
	private CheckBox mCheckBox;
    
	private View.OnClickListener mContinue = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Continue returns 2, or 3 when the checkbox is ticked, so the caller can tell whether
        	// to suppress the warning next time.
        	int iresult = 2;
        	if ( mCheckBox.isChecked() )
        		iresult = 3;
        	setResult(iresult);
            finish();
        }
    };
    
	private View.OnClickListener mCancel = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Cancel and the back key both return RESULT_CANCELED.
        	setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        switch (keyCode)
        {
        // Back is consumed here so that only the key-up handler below acts on it.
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
        	setResult(RESULT_CANCELED);
        	finish();
        	return true;
        }

        return super.onKeyUp(keyCode, msg);
    } 
}
