/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.app;

import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;
import com.ms.wfc.core.WFCException;

import java.util.Vector;

/**
 * A registry key on the registry file of the GXWS_DLL stand-in. Numbers are kept as "dword:<n>"
 * and string lists as "multi:" with the strings separated by NUL.
 */
public class RegistryKey
{
	private final int root;
	private final String path;
	private final RegKey key;

	RegistryKey(int root, String path)
	{
		this.root = root;
		this.path = path;
		key = new RegKey(root, path, 3);
	}

	public RegistryKey getSubKey(String name, boolean readOnly)
	{
		return new RegistryKey(root, path.length() == 0 ? name : path + "\\" + name);
	}

	public Object getValue(String name, Object defaultValue)
	{
		String value = key.getStringValue(name);
		if (value == null) return defaultValue;
		if (value.startsWith("dword:")) return Integer.valueOf(value.substring(6));
		if (value.startsWith("multi:"))
		{
			Vector parts = new Vector();
			for (String rest = value.substring(6); rest.length() > 0;)
			{
				int end = rest.indexOf('\0');
				parts.addElement(end == -1 ? rest : rest.substring(0, end));
				rest = end == -1 ? "" : rest.substring(end + 1);
			}
			String[] list = new String[parts.size()];
			parts.copyInto(list);
			return list;
		}
		return value;
	}

	public void setValue(String name, Integer value)
	{
		set(name, "dword:" + value);
	}

	public void setValue(String name, String[] value)
	{
		StringBuffer joined = new StringBuffer("multi:");
		for (int i = 0; i < value.length; i++) joined.append(i == 0 ? "" : "\0").append(value[i]);
		set(name, joined.toString());
	}

	/**
	 * A failed write is reported as a WFCException, as the client expects of a registry key.
	 */
	private void set(String name, String value)
	{
		try
		{
			key.setValue(name, value);
		}
		catch (RegKeyException e)
		{
			throw new WFCException(e.getMessage());
		}
	}

	public void deleteSubKey(String name)
	{
		key.deleteSubKey(name);
	}

	public void deleteSubKeyTree(String name)
	{
		key.deleteSubKey(name);
	}

	public int getSubKeyCount()
	{
		return key.getSubKeyCount();
	}

	public void close()
	{
	}
}
