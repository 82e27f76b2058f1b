/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.core;

import java.lang.reflect.Method;

/**
 * A handler names a method of its target, taking (Object sender, event); invoke calls it.
 */
public class Delegate
{
	private final Object target;
	private final String methodName;

	public Delegate(Object target, String methodName)
	{
		this.target = target;
		this.methodName = methodName;
	}

	public void invoke(Object sender, Event e)
	{
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == 2)
				{
					try
					{
						methods[i].setAccessible(true);
						methods[i].invoke(target, new Object[] { sender, e });
						return;
					}
					catch (java.lang.reflect.InvocationTargetException ex)
					{
						throw new WFCException(ex.getTargetException().toString());
					}
					catch (IllegalAccessException ex)
					{
						throw new WFCException(ex.toString());
					}
				}
			}
		}
		throw new WFCException("No method " + methodName);
	}
}
