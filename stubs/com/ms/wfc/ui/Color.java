/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

public class Color
{
	public static final Color ACTIVECAPTIONTEXT = new Color();
	public static final Color CONTROLDARKDARK = new Color();
}
