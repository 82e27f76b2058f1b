/*
 * Opens the com.ms screen or system call named by the first argument, using the INI path in the
 * second when one is given. The locale is set to English and the INI is handed to UserPassManager
 * before any screen opens. Each branch prints key=value lines that MicrosoftTest searches for in
 * the output.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;

/**
 * Opens one of the Microsoft VM screens on the stand-in, for MicrosoftTest; its console is this
 * program's standard input and output.
 */
public class MsScreens
{
	public static void main(String[] args) throws Exception
	{
		String screen = args[0];
		// Screens that need no INI receive null.
		ParseINI ini = args.length > 1 ? new ParseINI(args[1]) : null;
		// as the front ends set them up
		com.genexus.deployment.client.HTTPJar.LocaleMgr.setLocale("en");
		if (ini != null) UserPassManager.setAppsIni(ini);
		if (screen.equals("servers"))
			System.out.println("changed=" + MSAppStartServers.serversConfig(ini));
		else if (screen.equals("settings"))
			new Settings(ini).showDialog();
		else if (screen.equals("about"))
			new About(2).showDialog();
		else if (screen.equals("runtimelog"))
		{
			// A real process supplies the streams, so the log reads actual output; after a 500 ms
			// pause, the private stdOut edit of the static RuntimeLog.log is read by reflection.
			Process p = new ProcessBuilder("sh", "-c", "echo hello").start();
			System.out.println("noErrors=" + RuntimeLog.initLogger("Demo", p.getInputStream(), p.getErrorStream()));
			Thread.sleep(500);
			java.lang.reflect.Field f = RuntimeLog.class.getDeclaredField("stdOut");
			f.setAccessible(true);
			System.out.println("collected=" + ((com.ms.wfc.ui.Edit) f.get(RuntimeLog.log)).getText().trim());
		}
		else if (screen.equals("dcom"))
		{
			// TCP alone first; then HTTP alone keeps TCP behind it
			ClientDComSetup.DcomSetup(false, true, true, ClientDComSetup.NO_CHANGE, "DCOM");
			// The second call asks for level 2, which appears as the LegacyAuthenticationLevel
			// printed below, and its return value is printed as reboot.
			System.out.println("reboot=" + ClientDComSetup.DcomSetup(true, false, true, 2, "DCOM"));
			com.ms.wfc.app.RegistryKey rpc = com.ms.wfc.app.Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Rpc", true);
			// An empty array is the default when the value is missing, so join prints nothing
			// rather than failing.
			System.out.println("protocols=" + String.join(",", (String[]) rpc.getValue("DCOM Protocols", new String[0])));
			System.out.println("level=" + com.ms.wfc.app.Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Ole", true).getValue("LegacyAuthenticationLevel", null));
		}
		else if (screen.equals("dll"))
		{
			try
			{
				// No such library exists, so the IOException message is what gets printed.
				DllManager.registerServer("missing.dll");
			}
			catch (java.io.IOException e)
			{
				System.out.println("error=" + e.getMessage());
			}
		}
		else if (screen.equals("registry"))
		{
			WinNativeFunctionsMS n = new WinNativeFunctionsMS();
			// A value is written and then read back through the same key and name to show the
			// round trip.
			System.out.println("set=" + n.setRegistryValue(INativeFunctions.HKEY.HKEY_CURRENT_USER, "Software\\Demo", "Name", "value"));
			System.out.println("get=" + n.getRegistryValue(INativeFunctions.HKEY.HKEY_CURRENT_USER, "Software\\Demo", "Name"));
		}
	}
}
