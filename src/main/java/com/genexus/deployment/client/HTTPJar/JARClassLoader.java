/*
 * Loads classes from a list of JAR/ZIP archive paths, after first checking its own cache, the
 * classes this loader has already loaded and the system class path. loadClass drives the lookup
 * and calls loadClassData only when every earlier source fails. The bytes it finds are defined and
 * then cached by name, so later requests skip the archive scan.
 */
package com.genexus.deployment.client.HTTPJar;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JARClassLoader extends ClassLoader
{
	private static final char JARSeparatorChar = '/';

	Vector jarFiles;
	Hashtable cache = new Hashtable();

	public JARClassLoader(Vector jPath)
	{
		jarFiles = jPath;
	}

	/**
	 * Scans the archives in Vector order and returns the bytes of the first non-directory entry
	 * with that name. An archive that cannot be opened or read, or that ends early, is skipped.
	 * ClassNotFoundException is thrown when no archive has the entry.
	 */
	private byte[] loadClassData(String className) throws ClassNotFoundException 
	{
		Enumeration jars = jarFiles.elements();
		while (jars.hasMoreElements()){
			String jFile = (String)jars.nextElement();
	
			try{
			    ZipFile jar  = new ZipFile(jFile);
			    ZipEntry entry;
			    if((entry = jar.getEntry(className)) != null && entry.isDirectory() == false)
			    {
			    	int size = (int)entry.getSize();
			    	byte data[] = new byte[size];
			    	DataInputStream read = new DataInputStream(jar.getInputStream(entry));
			    	int pos = 0;
			    	while(pos < size){
			    		data[pos++]=read.readByte();
			    	}
			        jar.close();
			    	return data;
			    }
			    else
			    {
			    	jar.close();
			    }
			    
			}catch(IOException io){
			    // unreadable archive: try the next one
			}

		}

		throw new ClassNotFoundException(className);
	}

	public Vector getModules() 
	{
		// Vector.clone is shallow, so callers get a separate list, and adding or removing paths in
		// it leaves the loader's search list unchanged.
		return (Vector)jarFiles.clone();
	}

	public synchronized Class loadClass(String s, boolean resolveIt) throws ClassNotFoundException 
	{
		Class cls = null;

		cls = (Class)cache.get(s);
		if (cls == null)
		{
			try 
			{
				cls = findLoadedClass(s);
			} 
			catch (Exception e) 
			{
				cls = null;
			} 
			catch (Error e) 
			{
				cls = null;
			}
		}

		if (cls == null)
		{
			try 
			{
				cls = findSystemClass(s);
			} 
			catch (Exception e) 
			{
				cls = null;
			} 
			catch (Error e) 
			{
				cls = null;
			}
		}

		if (cls == null)
		{
			byte[] buf;
			// Class "a.b.C" is looked up as entry "a/b/C.class". Passing null as the name to
			// defineClass lets the class name come from the bytes themselves.
			buf = loadClassData(s.replace('.', JARSeparatorChar)+ ".class");
			cls = defineClass(null, buf, 0, buf.length);
			if (cls == null) 
			{
				throw new ClassNotFoundException(s);
			}
			cache.put(s,cls);
		}
		if (resolveIt) resolveClass(cls);
		return cls;
	}


}
