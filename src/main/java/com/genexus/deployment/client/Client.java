package com.genexus.deployment.client;

/**
 * The manager's entry under the Microsoft VM: SunClientInterface does the work.
 */
public class Client
{
	static void beep()
	{
		SunClientInterface.beep();
	}

	public static void main(String[] args)
	{
		SunClientInterface.main(args);
	}
}
