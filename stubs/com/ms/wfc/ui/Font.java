/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

public class Font
{
	public Font(String name, float size, int units, int weight, boolean italic, boolean underline, boolean strikeout, int charSet, int pitch)
	{
	}
}
