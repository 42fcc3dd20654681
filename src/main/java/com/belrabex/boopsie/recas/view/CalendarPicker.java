/*
 * Shows a single-choice list of calendar names and returns the numeric value of the tapped row.
 * The caller passes two parallel lists as intent extras, "choices" for the labels and "values" for
 * the results, so row position N in the list returns values[N].
 */
package com.belrabex.boopsie.recas.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrabex.boopsie.recas.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class CalendarPicker extends ListActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.C_CHOOSE_CALENDAR);
        ListView lv = getListView();

    	// The extras arrive as ArrayList objects and are copied into Vectors.
    	Serializable data = getIntent().getSerializableExtra("choices");
    	if(data != null)
    	{
    		ArrayList<String> arraylist = (ArrayList<String>) data;
    		mChoices = new Vector<String>(arraylist);
    	}
    	
    	data = getIntent().getSerializableExtra("values");
    	if(data != null)
    	{
    		ArrayList<Integer> arraylist = (ArrayList<Integer>) data;
    		mValues = new Vector<Integer>(arraylist);
    	}
                
        // The adapter is built on mChoices, so the rows appear in the same order as the "values"
        // list.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mChoices));
       
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        switch (keyCode)
        {
        // The menu key closes the picker as a cancel.
        case KeyEvent.KEYCODE_MENU:
        	setResult(RESULT_CANCELED);
        	finish();
        	return true;
        // Back is consumed on key down so that it is handled once, on key up, as a cancel.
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
    
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id)
    {
        // Position indexes mValues directly, so "values" must have at least as many entries as
        // "choices".
        setResult(RESULT_OK, (new Intent()).putExtra("value", mValues.elementAt(position)));
        finish();
    }
    
    private Vector<String> mChoices;
    private Vector<Integer> mValues;
}
