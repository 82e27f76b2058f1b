package com.genexus.deployment.client;

/**
 * Commands that start the Downloader in the client directory, where GXWS.jar sits, in the form
 * that INativeFunctions.exec takes.
 */
public class Const
{
	public final static String DEFAULT_DOWNLOADER = "WJVIEW /cp:p GXWS.jar com.genexus.deployment.client.Downloader";
	public final static String SUN_DEFAULT_DOWNLOADER = "javaw -cp GXWS.jar com.genexus.deployment.client.Downloader";
	public final static String SUN_ALTERNATE_DOWNLOADER = "java -cp GXWS.jar com.genexus.deployment.client.Downloader";
}
