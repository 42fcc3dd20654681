package com.belrabex.boopsie.recas.Graphics;

import java.util.Vector;

/**
 * A node of a parenthesised decor string. "(tag child ...)" is a node whose TID is the tag; a bare
 * token is a leaf whose TID is the token. The root made by NodeFromString has the TID "" and holds
 * the top-level lists.
 */
public class ParenNode {
	private String _tid;
	private Vector<ParenNode> _children;

	public ParenNode(String sTid) {
		_tid = sTid;
	}

	public String TID() {
		return _tid;
	}

	/**
	 * Null when the node has no children.
	 */
	public Vector<ParenNode> getChildren() {
		return _children;
	}

	public ParenNode firstChild() {
		return (_children != null && _children.size() > 0) ? _children.elementAt(0) : null;
	}

	private void addChild(ParenNode pn) {
		if (_children == null)
			_children = new Vector<ParenNode>();
		_children.addElement(pn);
	}

	/**
	 * Example: "(bg (c #336)) (margin (t 4))" gives a root with the children bg and margin; bg
	 * holds the node c, whose only child is the leaf "#336". A list's first token is its tag; a
	 * list that starts with another list keeps the tag "". Lists left open at the end are closed
	 * there, and a ')' with no open list is skipped.
	 */
	public static ParenNode NodeFromString(String s) {
		ParenNode root = new ParenNode("");
		Vector<ParenNode> stack = new Vector<ParenNode>();
		stack.addElement(root);
		ParenNode pending = null;	// an open list whose tag has not been read yet
		int len = s.length();
		int i = 0;
		while (i < len) {
			char c = s.charAt(i);
			if (c == '(') {
				if (pending != null)
					pending._tid = "";
				pending = new ParenNode(null);
				stack.lastElement().addChild(pending);
				stack.addElement(pending);
				i++;
			} else if (c == ')') {
				if (pending != null)
					pending._tid = "";
				pending = null;
				if (stack.size() > 1)
					stack.removeElementAt(stack.size() - 1);
				i++;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else {
				int start = i;
				while (i < len && "()".indexOf(s.charAt(i)) == -1 && !Character.isWhitespace(s.charAt(i)))
					i++;
				String sToken = s.substring(start, i);
				if (pending != null) {
					pending._tid = sToken;
					pending = null;
				} else {
					stack.lastElement().addChild(new ParenNode(sToken));
				}
			}
		}
		if (pending != null)
			pending._tid = "";
		return root;
	}
}
