/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.core;

/**
 * The resources of a form; this host has none, so every object is null.
 */
public class ResourceManager implements IResourceManager
{
	public ResourceManager(Object owner, String name)
	{
	}

	public Object getObject(String name)
	{
		return null;
	}
}
