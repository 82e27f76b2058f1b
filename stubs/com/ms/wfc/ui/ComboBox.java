/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;

import java.util.Vector;

public class ComboBox extends Control
{
	private Vector items = new Vector();
	private int selected = -1;

	/**
	 * The index of the item chosen.
	 */
	void enter(String value)
	{
		setSelectedIndex(Integer.parseInt(value.trim()));
	}

	public void setItems(Object[] newItems)
	{
		items.removeAllElements();
		for (int i = 0; i < newItems.length; i++) items.addElement(newItems[i]);
	}

	public void addItem(String item) { items.addElement(item); }
	public void removeItem(int index) { items.removeElementAt(index); }
	public void setStyle(int style) { }
	public int getSelectedIndex() { return selected; }

	public void setSelectedIndex(int index)
	{
		selected = index;
		setText(index < 0 || index >= items.size() ? "" : String.valueOf(items.elementAt(index)));
		fire("selectedIndexChanged", new Event());
	}

	public void addOnSelectedIndexChanged(EventHandler handler) { addHandler("selectedIndexChanged", handler); }
}
