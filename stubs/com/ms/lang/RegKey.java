/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.lang;

import com.genexus.deployment.client.GXWS_DLL;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A registry key, kept in the registry file of the GXWS_DLL stand-in (root 2 is
 * HKEY_LOCAL_MACHINE, that is 0x80000002); names are compared without regard to case.
 */
public class RegKey
{
	private final String path;

	public RegKey(int root, String subKey, int access)
	{
		path = (Integer.toHexString(0x80000000 | root) + "\\" + subKey + "\\").toLowerCase();
	}

	private static synchronized Properties load()
	{
		Properties registry = new Properties();
		try
		{
			if (GXWS_DLL.registryFile().isFile())
			{
				FileInputStream in = new FileInputStream(GXWS_DLL.registryFile());
				registry.load(in);
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new RegKeyException(e.toString());
		}
		return registry;
	}

	private static synchronized void store(Properties registry)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(GXWS_DLL.registryFile());
			registry.store(out, "GXWS_DLL registry stand-in");
			out.close();
		}
		catch (IOException e)
		{
			throw new RegKeyException(e.toString());
		}
	}

	public String getStringValue(String name)
	{
		return load().getProperty(path + name.toLowerCase());
	}

	public String getStringValue(String name, String defaultValue)
	{
		return load().getProperty(path + name.toLowerCase(), defaultValue);
	}

	public void setValue(String name, String value)
	{
		Properties registry = load();
		registry.setProperty(path + name.toLowerCase(), value);
		store(registry);
	}

	/**
	 * Removes the sub key and every value and key under it.
	 */
	public void deleteSubKey(String name)
	{
		Properties registry = load();
		String prefix = path + name.toLowerCase() + "\\";
		for (Enumeration e = registry.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			if (key.startsWith(prefix)) registry.remove(key);
		}
		store(registry);
	}

	/**
	 * How many keys lie directly under this one.
	 */
	public int getSubKeyCount()
	{
		java.util.HashSet names = new java.util.HashSet();
		for (Enumeration e = load().keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			if (key.startsWith(path) && key.indexOf('\\', path.length()) != -1)
				names.add(key.substring(path.length(), key.indexOf('\\', path.length())));
		}
		return names.size();
	}

	public void flush()
	{
	}

	public void close()
	{
	}
}
