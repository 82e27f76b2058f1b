/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.win32;

public class User32
{
	/**
	 * This machine is not shut down by the client.
	 */
	public static boolean ExitWindowsEx(int flags, int reserved)
	{
		return false;
	}
}
