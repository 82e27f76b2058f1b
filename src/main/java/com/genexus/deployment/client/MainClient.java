package com.genexus.deployment.client;

/**
 * The loader's entry under the Microsoft VM: SunMainClient does the work.
 */
public class MainClient
{
	public static String shortcutsFolder;
	public static String shortcutsFolderAllUsers;

	static
	{
		try
		{
			INativeFunctions implementation = NativeFunctions.getInstance();
			shortcutsFolder = implementation.getSpecialDirectory(2);
			shortcutsFolderAllUsers = implementation.getSpecialDirectory(23);
		}
		catch (Exception e)
		{
			// Not supported... Use Default location
			shortcutsFolder = ".";
			shortcutsFolderAllUsers = ".";
		}
	}

	public static void main(String[] args)
	{
		SunMainClient.main(args);
	}
}
