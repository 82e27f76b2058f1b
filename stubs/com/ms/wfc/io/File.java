/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.io;

/**
 * The current directory of this process, as the GXWS_DLL stand-in keeps it.
 */
public class File
{
	public static String getCurrentDirectory()
	{
		return System.getProperty("user.dir");
	}

	public static void setCurrentDirectory(String path)
	{
		com.genexus.deployment.client.GXWS_DLL.setCurrentDirectory(path);
	}
}
