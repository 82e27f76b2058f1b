/*
 * Declares the platform-dependent operations the client needs: registry access, process launching,
 * special and client directories, proxy lookup, shortcuts and uninstall entries.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.util.Vector;

public interface INativeFunctions
{
	/**
	 * Root registry keys as the int handles the registry methods take, e.g. as the HKEY_xxx
	 * argument of getRegistryValue.
	 */
	public interface HKEY
	{
		public final static int HKEY_CLASSES_ROOT = 0x80000000;
		public final static int HKEY_CURRENT_USER = 0x80000001;
		public final static int HKEY_LOCAL_MACHINE = 0x80000002;
		public final static int HKEY_USERS = 0x80000003;
	}

	/**
	 * Fields in an interface are implicitly public, static and final, so these are shared
	 * constants.
	 */
	public int ID_Windows = 0;
	public int ID_Unix = 1;

	public String getShortcutsFolderForApp(ParseINI appsIni, String dirApp, String app);
	public String getClientDir();
	public Process exec(String prog) throws java.io.IOException;
	public Process exec(String prog, String args) throws java.io.IOException;
	public String getRegistryValue(int HKEY_xxx, String regSubKey, String regKey) throws Exception;
	public boolean setRegistryValue(int hKey, String regSubKey, String regKey, String value) throws Exception;
	public String getSpecialDirectory(int TypeForSpecialDir) throws java.io.IOException;
	public int getPlatform();
	
	public void createUninstall(ParseINI appsIni, String dirApp);
	
	public String getProxyHost();
	public String getProxyPort();
	
	public String getExecArgsSeparator();
	
	public boolean hasCustomGXWSLocation();

	void createShortcuts(ParseINI appsIni, String[] platforms, String dirApp, String app, String server, String shortCutDescription, Vector moduleProperties);
}
