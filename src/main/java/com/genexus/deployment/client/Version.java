package com.genexus.deployment.client;

public class Version
{
	protected final static String version = "1,0,0,203";
	
	public static String getVersion() 
	{ 
		return version.replace(',','.'); 
	}
	
	
	public static void main(String[] args)
	{
		System.out.println("GeneXus Web Start");
		System.out.println("\nVersion: " + getVersion() + "\n");
	}
}
