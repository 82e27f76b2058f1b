/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

import java.util.Vector;

public class ListItem
{
	private Vector subItems = new Vector();
	boolean selected;

	public ListItem(String text, String[] subItemTexts)
	{
		subItems.addElement(text);
		for (int i = 0; i < subItemTexts.length; i++) subItems.addElement(subItemTexts[i]);
	}

	public void setText(String text) { subItems.setElementAt(text, 0); }
	public String getText() { return (String) subItems.elementAt(0); }

	public void setSubItem(int index, String text)
	{
		while (subItems.size() <= index + 1) subItems.addElement("");
		subItems.setElementAt(text, index + 1);
	}

	public String getSubItem(int index)
	{
		return index + 1 < subItems.size() ? (String) subItems.elementAt(index + 1) : "";
	}
}
