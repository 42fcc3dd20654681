package com.belrabex.boopsie.recas.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrabex.boopsie.recas.Graphics.DecorNode;
import com.belrabex.boopsie.recas.Graphics.ParenNode;
import com.belrabex.boopsie.recas.R;

import java.util.Vector;

/**
 * The list screen's tool bar, built from a B-Toolbar decor string.
 */
public class ToolbarManager {
	private MofiHandler mMofi;
	private LinearLayout mToolBar;

	public ToolbarManager(Activity activity, LinearLayout toolBar) {
		mMofi = (MofiHandler) activity;
		mToolBar = toolBar;
	}

	/**
	 * "(buttons 0 2) (bg (c #336))" gives a button for row actions 0 and 2, each labelled with its
	 * entry's text, on a bar painted #336. No value hides the bar.
	 */
	public void setToolbar(String sToolbar) {
		mToolBar.removeAllViews();
		DecorNode dn = DecorNode.FromAttributes(sToolbar, DecorNode.DECORNODE_TYPE_TOOLBAR);
		ParenNode pn = (dn != null) ? dn.findChildNode("buttons") : null;
		Vector<ParenNode> children = (pn != null) ? pn.getChildren() : null;
		for (int i = 0; children != null && i < children.size(); i++) {
			final int ix = BPSocket.parseInt(children.elementAt(i).TID());
			if (ix < 0 || ix >= mMofi.mDml.length)
				continue;
			Button b = (Button) mMofi.getLayoutInflater().inflate(R.layout.tbbutton, mToolBar, false);
			b.setText(mMofi.mDml[ix].getText());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String[] arColumns = { mMofi.sIncrementalBaseUrl, mMofi._cEditText.getText().toString() };
					mMofi.dynSelectBase(ix, arColumns, CMenuAdapter.DYNMENU_TEXTBOX);
				}
			});
			mToolBar.addView(b);
		}
		if (dn != null && dn.hasBGColor())
			mToolBar.setBackgroundColor(dn.getBGColor());
		mToolBar.setVisibility(dn != null ? View.VISIBLE : View.GONE);
	}
}
