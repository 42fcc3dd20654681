package com.belrabex.boopsie.recas.view;

/**
 * One hint row of B-Row-Hints: its minimum height and its columns, added in order.
 */
class RowHints {
	public int minHeight;
	public ColumnHints[] columns;
	private int _nAdded = 0;

	RowHints(int _minHeight, int nColumns) {
		minHeight = _minHeight;
		columns = new ColumnHints[nColumns];
	}

	public void addColumn(ColumnHints col) {
		columns[_nAdded++] = col;
	}
}
