/*
 * Stand-in for GXWS_DLL, the Java side of the client's Windows DLL, so that the Windows code runs
 * on any machine: the registry is a properties file of its own (gxws.registry, or the file named by
 * the system property gxws.registry), special folders lie under the user's home and the user name
 * is this machine's.
 */
package com.genexus.deployment.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class GXWS_DLL
{
	private static final String UNINSTALL_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";

	public static File registryFile()
	{
		return new File(System.getProperty("gxws.registry", System.getProperty("user.home") + File.separator + "gxws.registry"));
	}

	private static Properties load() throws IOException
	{
		Properties registry = new Properties();
		if (registryFile().isFile())
		{
			FileInputStream in = new FileInputStream(registryFile());
			try
			{
				registry.load(in);
			}
			finally
			{
				in.close();
			}
		}
		return registry;
	}

	/**
	 * Registry names are compared without regard to case, as Windows does.
	 */
	private static String key(int hKey, String subKey, String name)
	{
		return (Integer.toHexString(hKey) + "\\" + subKey + "\\" + name).toLowerCase();
	}

	/**
	 * Null when the value is not there.
	 */
	public static synchronized String getRegistryValue(int hKey, String subKey, String name) throws IOException
	{
		return load().getProperty(key(hKey, subKey, name));
	}

	public static synchronized boolean setRegistryValue(int hKey, String subKey, String name, String value)
	{
		try
		{
			Properties registry = load();
			registry.setProperty(key(hKey, subKey, name), value);
			FileOutputStream out = new FileOutputStream(registryFile());
			try
			{
				registry.store(out, "GXWS_DLL registry stand-in");
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Changes the folder that relative file names of this process resolve against.
	 */
	public static void setCurrentDirectory(String path)
	{
		System.setProperty("user.dir", new File(path).getAbsolutePath());
	}

	/**
	 * The folder of a CSIDL, under the user's home.
	 */
	public static String getSpecialDirectory(int csidl) throws IOException
	{
		String home = System.getProperty("user.home") + File.separator;
		switch (csidl)
		{
			case 2: return home + "Start Menu" + File.separator + "Programs";
			case 23: return home + "All Users" + File.separator + "Start Menu" + File.separator + "Programs";
			case 26: return home + "Application Data";
			default: throw new IOException("No special directory " + csidl);
		}
	}

	/**
	 * Registers an entry of "Add/Remove Programs".
	 */
	public static boolean createUninstall(String name, String command)
	{
		return setRegistryValue(INativeFunctions.HKEY.HKEY_LOCAL_MACHINE, UNINSTALL_KEY + name, "DisplayName", name)
			&& setRegistryValue(INativeFunctions.HKEY.HKEY_LOCAL_MACHINE, UNINSTALL_KEY + name, "UninstallString", command);
	}

	public static String getUserName()
	{
		return System.getProperty("user.name");
	}

	/**
	 * This machine has no domain: the machine's own name stands for it.
	 */
	public static String getDomainName(String user)
	{
		try
		{
			return java.net.InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
