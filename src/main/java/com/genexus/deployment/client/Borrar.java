/*
 * Prints the directory given as the first argument, then passes it to
 * GXWS_DLL.setCurrentDirectory.
 */
package com.genexus.deployment.client;

public class Borrar {

	public Borrar() {
		
	}
	
	public static void main (String [] args ) 
	{
		System.err.println ( "Dir: " + args[0]);

		GXWS_DLL.setCurrentDirectory (args[0]); 
	}
	
}
