package com.belrabex.boopsie.recas.view;

import java.util.Comparator;

/**
 * Orders "b-menu-entry-N:value" strings by N, case ignored, so entry 10 follows entry 9. Equal
 * numbers fall back to the text, case ignored.
 */
class MyStringCompare implements Comparator<String> {
	private static final String C_B_MENU_ENTRY = "b-menu-entry-";

	private static int entryNumber(String s) {
		String sLower = s.toLowerCase();
		int n = 0;
		if (sLower.startsWith(C_B_MENU_ENTRY)) {
			for (int i = C_B_MENU_ENTRY.length(); i < sLower.length() && Character.isDigit(sLower.charAt(i)); i++)
				n = n * 10 + (sLower.charAt(i) - '0');
		}
		return n;
	}

	public int compare(String s1, String s2) {
		int n1 = entryNumber(s1);
		int n2 = entryNumber(s2);
		if (n1 != n2)
			return (n1 < n2) ? -1 : 1;
		return s1.compareToIgnoreCase(s2);
	}
}
