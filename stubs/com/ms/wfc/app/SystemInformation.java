/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.app;

/**
 * The special folders lie under the user's home, as the GXWS_DLL stand-in places them.
 */
public class SystemInformation
{
	public static String getSpecialFolderPath(int csidl)
	{
		try
		{
			return com.genexus.deployment.client.GXWS_DLL.getSpecialDirectory(csidl);
		}
		catch (java.io.IOException e)
		{
			return System.getProperty("user.home");
		}
	}
}
