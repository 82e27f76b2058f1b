/*
 * Loads the main class named by the first argument from the JAR files named by the remaining
 * arguments, through a JARClassLoader, and runs its static main. No arguments, or any failure
 * while loading or running, ends the process with -1 after beeping. When invoke wraps an exception
 * thrown by main, the printed error is that inner exception.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.JARClassLoader;

import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;


public class Launcher
{
public Launcher(String[] args)
{
	int i;
	Class _class;
	Vector filesVector = new Vector();
	if (args.length==0) System.exit(-1);
	System.err.println("finished execution");
	String mainClass = args[0];
	for (i=1; i<args.length; i++)
	{
		filesVector.addElement(args[i]);
	}
	JARClassLoader classLoader = new JARClassLoader(filesVector);
	try
	{
		Class[] argsType = new Class[1];
		Method method;
		_class = classLoader.loadClass(mainClass, true);
		argsType[0] = new String[1].getClass();
		method = _class.getMethod("main", argsType);
		// main receives an empty array, not the remaining arguments.
		method.invoke(_class, new Object[] {new String[0]});
	}
	catch (Exception e)
	{
		Toolkit.getDefaultToolkit().beep();
		Toolkit.getDefaultToolkit().beep();
		System.err.println(e instanceof InvocationTargetException ? ((InvocationTargetException)e).getTargetException() : e);
		System.exit(-1);
	}
}


public static void main(String[] args)
{
	new Launcher(args);
}
}
