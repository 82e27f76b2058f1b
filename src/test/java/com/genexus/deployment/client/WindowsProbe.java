/*
 * Calls the Windows native functions in order and prints one key=value line per result, which
 * WindowsTest finds by its prefix. A proxy is written to the user registry before
 * NativeFunctions.getInstance, so the later proxy line shows whether the http.proxy properties
 * picked it up. An INI section for one application with one main then drives createShortcuts and
 * createUninstall.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.File;
import java.util.Vector;

/**
 * Runs the Windows native functions in a VM whose os.name names Windows and prints what they
 * give, for WindowsTest.
 */
public class WindowsProbe
{
	static final String INTERNET = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

	public static void main(String[] args) throws Exception
	{
		GXWS_DLL.setRegistryValue(INativeFunctions.HKEY.HKEY_CURRENT_USER, INTERNET, "ProxyServer", "proxy.local:3128");
		INativeFunctions n = NativeFunctions.getInstance();
		System.out.println("class=" + n.getClass().getName());
		System.out.println("proxy=" + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
		System.out.println("clientDir=" + n.getClientDir());
		System.out.println("stored=" + n.getRegistryValue(INativeFunctions.HKEY.HKEY_LOCAL_MACHINE, "SOFTWARE\\ARTech\\GeneXus Web Start", "GXWSLocation"));

		ParseINI ini = new ParseINI();
		ini.setProperty("Demo", "Local_Files", "demo.jar;");
		ini.setProperty("Demo", "Mains", "demo.Main;");
		ini.setProperty("Demo", "demo.MainMainDesc", "Demo main");
		ini.setGeneralProperty("GXWS_VM", "SUN");
		String folder = n.getSpecialDirectory(2);
		ini.setGeneralProperty("ShortcutsFolder", folder);
		Vector mains = new Vector();
		mains.addElement("demo.Main");
		n.createShortcuts(ini, new String[0], folder, null, "Demo", "http://h/apps", mains);
		// The test reads this path back and checks the file.
		System.out.println("link=" + new File(folder, "Demo" + File.separator + "Demo main.lnk").getPath());

		n.createUninstall(ini, "Demo");
		System.out.println("uninstall=" + n.getRegistryValue(INativeFunctions.HKEY.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Demo", "UninstallString"));
	}
}
