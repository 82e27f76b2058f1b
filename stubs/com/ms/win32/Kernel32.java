/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.win32;

/**
 * What this machine can do of the Windows kernel calls: no library loads here, and the version is
 * that of an NT system.
 */
public class Kernel32
{
	private static int lastError = 0;

	public static int GetVersion()
	{
		return 0x0A000000;
	}

	public static int LoadLibrary(String name)
	{
		lastError = 126;
		return 0;
	}

	public static int GetProcAddress(int module, String name)
	{
		lastError = 127;
		return 0;
	}

	public static boolean FreeLibrary(int module)
	{
		return false;
	}

	public static int GetLastError()
	{
		return lastError;
	}

	public static void SetLastError(int error)
	{
		lastError = error;
	}

	/**
	 * A move waiting for the next start can't be registered here.
	 */
	public static boolean MoveFileEx(String from, String to, int flags)
	{
		lastError = 5;
		return false;
	}

	public static int GetWindowsDirectory(StringBuffer buffer, int size)
	{
		buffer.append(System.getProperty("user.home"));
		return buffer.length();
	}

	public static boolean WritePrivateProfileString(String section, String key, String value, String file)
	{
		lastError = 5;
		return false;
	}
}
