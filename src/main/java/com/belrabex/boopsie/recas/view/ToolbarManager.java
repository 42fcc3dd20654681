package com.belrabex.boopsie.recas.view;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The list screen's tool bar, built from a B-Toolbar decor string.
 */
public class ToolbarManager {

	public ToolbarManager(Activity activity, LinearLayout toolBar) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setToolbar(String sToolbar) {
		throw new UnsupportedOperationException("issue 4");
	}
}
