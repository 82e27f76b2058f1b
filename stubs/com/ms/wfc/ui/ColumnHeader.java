/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

public class ColumnHeader
{
	private String text = "";

	public void setText(String text) { this.text = text; }
	public String getText() { return text; }
	public void setWidth(int width) { }
}
