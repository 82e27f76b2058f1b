/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

import java.util.Vector;

public class ListView extends Control
{
	private Vector items = new Vector();
	private ColumnHeader[] columns = new ColumnHeader[0];

	/**
	 * The index of the row chosen; it becomes the only selected item.
	 */
	void enter(String value)
	{
		int row = Integer.parseInt(value.trim());
		for (int i = 0; i < items.size(); i++) ((ListItem) items.elementAt(i)).selected = i == row;
	}

	public void addItem(ListItem item) { items.addElement(item); }
	public void removeItem(ListItem item) { items.removeElement(item); }

	public ListItem[] getItems()
	{
		ListItem[] all = new ListItem[items.size()];
		items.copyInto(all);
		return all;
	}

	public ListItem[] getSelectedItems()
	{
		Vector selected = new Vector();
		for (int i = 0; i < items.size(); i++)
			if (((ListItem) items.elementAt(i)).selected) selected.addElement(items.elementAt(i));
		ListItem[] result = new ListItem[selected.size()];
		selected.copyInto(result);
		return result;
	}

	public void setColumns(ColumnHeader[] columns) { this.columns = columns; }
	public ColumnHeader getColumn(int index) { return columns[index]; }
	public void setAllowColumnReorder(boolean allow) { }
	public void setFullRowSelect(boolean full) { }
	public void setHeaderStyle(int style) { }
	public void setLabelWrap(boolean wrap) { }
	public void setMultiSelect(boolean multi) { }
	public void setSorting(int sorting) { }
	public void setView(int view) { }
}
