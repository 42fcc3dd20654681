/*
 * Displays the text from the intent's "Text" extra in a single text view under a fixed title; the
 * screen keeps no state and takes no other input.
 */
package com.belrabex.boopsie.recas.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belrabex.boopsie.recas.R;

/**
 * Shows the "Text" extra, a map marker's label.
 */
public class ShowDetail extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showdetail);
		setTitle(R.string.show_detail_title);
		TextView tv = (TextView) findViewById(R.id.detail_text);
		tv.setText(getIntent().getStringExtra("Text"));
	}
}
