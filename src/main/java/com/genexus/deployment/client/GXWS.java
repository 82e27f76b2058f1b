/*
 * Picks one of four client entry classes and runs its static main by reflection, passing the same
 * arguments. Whether com.ms.wfc.ui.Form can be loaded selects the runtime column, the arguments
 * select the mode, and the array index is mode plus runtime.
 */
package com.genexus.deployment.client;

import java.lang.reflect.Method;


public class GXWS
{
	private final static int MS   = 0;
	private final static int SUN  = 1;
	private final static int MAIN_GXWS	  = 0;
	private final static int INTERFACE_GXWS = 2;

	private final static String [] dependentImplementation =
		{"com.genexus.deployment.client.MainClient",
		 "com.genexus.deployment.client.SunMainClient",
		 "com.genexus.deployment.client.Client",
		 "com.genexus.deployment.client.SunClientInterface"};

public static void main(String[] args)
{
	int impl;
	int mainImpl;
	try
	{
		Class.forName("com.ms.wfc.ui.Form");
		impl = MS;
	}
	catch (ClassNotFoundException cnfE)
	{
		impl = SUN;
	}
	mainImpl = MAIN_GXWS;
	// Fewer than three arguments, or a / or - prefix on any of the first three, selects the
	// interface variant; e.g. a runtime without that class and arguments "-x a b" gives index 2+1,
	// SunClientInterface. An empty argument throws in charAt, which is ignored.
	if (args.length < 3) mainImpl = INTERFACE_GXWS;
	else
	{
		for (int i=0; i<3; i++)
		{
			try
			{
				if ((args[i].charAt(0)=='/') || (args[i].charAt(0)=='-'))
				{
					mainImpl = INTERFACE_GXWS;
				}
			}
			catch(Exception e){}
		}
	}
	System.out.println("La implementación es " + ((impl==MS) ? "Microsoft" : "Sun") + " (" + ((mainImpl==INTERFACE_GXWS) ? "INTERFACE GXWS)" : "MAIN GXWS)"));
	try
	{
		Method mainMethod = Class.forName(dependentImplementation[mainImpl+impl]).getDeclaredMethod("main", new Class[] {String[].class});
		mainMethod.invoke(null, new Object[] {args});
    }
	catch(Exception e)
	{
		System.out.println("GXWS Initialization ERROR: " + e);
		e.printStackTrace();
	}
}

}
