package com.belrabex.boopsie.recas.view;

/**
 * One entry of a row's action menu: the index of its dynamic menu entry and its text.
 */
public class MenuSection {
	private int _index;
	private String _text;

	MenuSection(int index, String text) {
		_index = index;
		_text = text;
	}

	public int getIndex() {
		return _index;
	}

	public String getText() {
		return _text;
	}
}
