/*
 * Implements the native-function contract for Unix-like hosts, where started processes and
 * launcher scripts take the place of registry and link support. Commands go through forker, which
 * splits the command line, resolves the program with Utilities.findFileInPath and runs it with
 * Runtime.exec. createShortcuts reads the client configuration INI and resolves a launcher program
 * once. It then writes one shared GXWS script and one script per main entry, each marked
 * executable through chmod. All local paths come from user.home, so getSpecialDirectory and
 * getClientDir agree on the GXWS root.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Unix implementation of INativeFunctions. This platform has no registry, and each shortcut is an
 * executable text file that changes to the client directory; its last line is the full launch
 * command.
 */
public class SunUnixNativeFunctions implements INativeFunctions
{
	public SunUnixNativeFunctions()
	{
		// Adds the JRE home to the recursive search path that Utilities.findFileInPath uses,
		// falling back to the root separator when java.home is unset.
		Utilities.addRecursiveSearchPath(System.getProperty("java.home", java.io.File.separator));
	}

	public int getPlatform()
	{
		return ID_Unix;
	}

	public String getSpecialDirectory(int c) throws IOException
	{
		// The kind argument is ignored: every special directory resolves to the same GXWS folder
		// under the user's home.
		return (System.getProperty("user.home") + File.separator + "GXWS");
	}

	public Process exec(String command) throws java.io.IOException
	{
		return forker(command, new String[] { },null);
	}

	public Process exec(String command, String workingDirectory) throws java.io.IOException
	{
		return forker(command, new String[] { },workingDirectory);
	}

	/**
	 * Builds the argv array from the tokens ParseINI.parseLine returns for command with a space
	 * separator, followed by arguments unchanged. Example: "java -cp a.jar Main" with arguments
	 * {"x"} gives {java, -cp, a.jar, Main, x}, and then the first entry is replaced by its path
	 * from findFileInPath.
	 */
	public Process forker(String command, String[] arguments, String workingDirectory) throws java.io.IOException
	{
		Vector list = ParseINI.parseLine(command, " ");
		String[] array = new String[list.size() + arguments.length];
		int i;
		for(i = 0;i < list.size();i++)
			array[i] = (String) list.elementAt(i);
		for(int j = 0;j < arguments.length;j++)
			array[i + j] = arguments[j];
		try {
			// If the program is not found in the search path, the IOException is swallowed and the
			// bare name is passed on to Runtime.exec.
			array[0] = Utilities.findFileInPath(array[0]);
		}catch (IOException ioe) { ; }

		Process ret = null;
		if(workingDirectory == null)
			ret = Runtime.getRuntime().exec(array);
		else
			ret = Runtime.getRuntime().exec(array, null, new File(workingDirectory));
		return ret;
	}

	public void createUninstall(ParseINI params, String componentName)
	{
	}

	/**
	 * A null application reads ShortcutsSubfolder from the general section, otherwise through a
	 * lookup for that application. Example: context /home/u/menu with subfolder Apps gives
	 * /home/u/menu/Apps, and with no subfolder just the context.
	 */
	public String getShortcutsFolderForApp(ParseINI clientConfigurationIni, String application, String context)
	{
		String subFolder = null;
		if(application == null)
			subFolder = clientConfigurationIni.getGeneralProperty("ShortcutsSubfolder", null);
		else
			subFolder = clientConfigurationIni.getLookupProperty(application, "ShortcutsSubfolder", null);
		String folderName = context;
		if(subFolder != null)
			folderName = folderName + File.separator + subFolder;
		return folderName;
	}

	/**
	 * Writes nothing unless CreateShortcuts is true in any letter case and ShortcutsFolder is
	 * non-empty; ShortcutsFolder only gates the work, because the folders come from context. An
	 * IOException while writing, including a launcher found in neither form, is logged as a
	 * warning and stops the remaining scripts.
	 */
	public void createShortcuts(ParseINI clientConfigurationIni, String[] params, String context, String componentName, String application, String urlIni, java.util.Vector mainDescs)
	{
		//Create shortcuts, default is true.
		if(clientConfigurationIni.getGeneralProperty("CreateShortcuts","true").toLowerCase().equals("true") && !clientConfigurationIni.getGeneralProperty("ShortcutsFolder", "").equals(""))
		{
			//create the new folder
			new File(getShortcutsFolderForApp(clientConfigurationIni, application, context)).mkdirs();
			// The general folder is needed as well, since the shared GXWS script is written there
			// rather than in the application folder.
			new File(getShortcutsFolderForApp(clientConfigurationIni, null, context)).mkdirs();
			try
			{
				//create the GXWS file
				String launcher = clientConfigurationIni.getProperty(application, "Launcher", clientConfigurationIni.getGeneralProperty("Launcher",
							(
								(clientConfigurationIni.getProperty(application, "TARGET_VM", "ANY").equalsIgnoreCase("MICROSOFT")?
									"WJVIEW /cp:p":
									"javaw -cp"
								)
							)
						  )
										);
				// Appending a space guarantees that indexOf finds one, so a launcher with no
				// arguments still splits. Example: "javaw -cp" becomes "javaw -cp ", the space is
				// at 5, the executable is "javaw" and length is 5, leaving " -cp " as the
				// arguments at the substring below.
				String executable = (launcher + " ").substring(0, (launcher + " ").indexOf(' '));
				int length = executable.length();
				String fullPath = null;
				try {
					fullPath = Utilities.findFileInPath(executable);
				} catch (IOException ioe)
				{
					// Fall back to the console launcher
					launcher = (
							(clientConfigurationIni.getProperty(application, "TARGET_VM", "ANY").equalsIgnoreCase("MICROSOFT")?
									"JVIEW /cp:p":
									"java -cp"
							)
						  );
					executable = (launcher + " ").substring(0, (launcher + " ").indexOf(' '));
					length = executable.length();

					// If the console launcher is missing too, this IOException goes to the outer
					// catch, so no script is written at all.
					fullPath = Utilities.findFileInPath(executable);
				}
				String arguments = (launcher + " ").substring(length);
				PrintStream gxwsShortcutFile = new PrintStream(new FileOutputStream(getShortcutsFolderForApp(clientConfigurationIni, null, context) + File.separator + "GXWS"));

				//write the contents:
				gxwsShortcutFile.println("#");
				gxwsShortcutFile.println("# GeneXus Web Start");
				gxwsShortcutFile.println("#");
				// The client runs in its own directory, as the Windows shortcuts' working directory sets.
				gxwsShortcutFile.println("cd \"" + getClientDir() + "\"");
				gxwsShortcutFile.println(fullPath + arguments + "\"" + getClientDir() + File.separator + "GXWS.jar" + "\" " + "com.genexus.deployment.client.GXWS");
				gxwsShortcutFile.close();
				// The script must be executable to be launched directly; chmod also grants read
				// to all, and write to the owner only.
				chmod(getShortcutsFolderForApp(clientConfigurationIni, null, context) + File.separator + "GXWS");


				String shortcuts = getShortcutsFolderForApp(clientConfigurationIni, application, context) + File.separator + Utilities.setValidFilename(application);

				new File(shortcuts).mkdirs();

				Enumeration mains = mainDescs.elements();
				String argChar = getExecArgsSeparator();
				String parameters = "";

				while(mains.hasMoreElements())
				{
					String main = (String) mains.nextElement();

					//Launch params: ini url, application and main.
					parameters = argChar + urlIni + argChar + " " + argChar + application+ argChar + " " + argChar + main + argChar;

					//Warning about FILE:// protocol
					if(urlIni.toUpperCase().startsWith("FILE://"))
						parameters += " " + argChar + "/C:" + "ShowWarningOnce" + "=Warning: Using FILE:// protocol" + argChar;

					//Shortcuts names.
					String shortcutLabel = clientConfigurationIni.getProperty(application, main + "UserMainDesc",
																		clientConfigurationIni.getProperty(application, main + "MainDesc",
																				(componentName==null?main:componentName)));
					String shortcutName = shortcuts + File.separator + Utilities.setValidFilename(shortcutLabel);

					// FileOutputStream truncates an existing file, so two mains whose labels
					// become the same file name leave only the last script.
					PrintStream shortcutFile = new PrintStream(new FileOutputStream(shortcutName));

					//write the contents.
					shortcutFile.println("#");
					shortcutFile.println("# GeneXus Web Start - " + application + " - " + shortcutLabel);
					shortcutFile.println("#");
					shortcutFile.println("cd \"" + getClientDir() + "\"");
					shortcutFile.println(fullPath + arguments + "\"" + getClientDir() + File.separator + "GXWS.jar" + "\" " + "com.genexus.deployment.client.GXWS" + " " + parameters );
					shortcutFile.close();
					chmod(shortcutName);
				}
			}
			catch(IOException ioe)
			{
				Log.addLog(application, "Warning: " + LocaleMgr.getMessage("client.invalidShortcut"), ioe,"Information:", params);
			}
		}
	}

	private void chmod(String fileName) throws IOException
	{
		String[] params = new String[3];
		params[0] = "chmod";
		params[1] = "u=rwx,go=rx";
		params[2] = fileName;
		Runtime.getRuntime().exec(params);
	}

	public String getClientDir()
	{
		// Lies inside the ~/GXWS root from getSpecialDirectory, and every script changes into it
		// before launching GXWS.jar.
		return System.getProperty("user.home") + File.separator + "GXWS" + File.separator + "GeneXus Web Start";
	}

	public boolean hasCustomGXWSLocation()
	{
		// Any value, even an empty one, counts as a custom location; only an absent property gives
		// false.
		return (System.getProperty("GXWSLocation", null) != null);
	}

	public String getExecArgsSeparator()
	{
		// Launch parameters are quoted: forker and the shortcut scripts' shell keep a quoted
		// parameter whole, spaces included, and an empty one as an empty argument.
		return "\"";
	}

	/**
	 * Reads always fail with an exception, while setRegistryValue below reports failure by
	 * printing and returning false instead.
	 */
	public String getRegistryValue(int root, String key, String value) throws Exception
	{
		throw new Exception("This platform doesn't have Registry");
	}

	public boolean setRegistryValue(int root, String key, String value, String valueData) throws Exception
	{
		System.err.println("Failed: setRegistryValue:" + value + ", " + valueData);
		return false;
	}

	public String getProxyHost()
	{
		return System.getProperty("http.proxyHost", "");
	}

	public String getProxyPort()
	{
		return System.getProperty("http.proxyPort", "");
	}
}
