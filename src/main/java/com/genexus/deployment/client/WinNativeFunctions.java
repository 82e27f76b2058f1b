/*
 * Provides the Windows side of the native functions, leaving registry access, special folders,
 * process launch and uninstall registration to subclasses. getClientDir settles the install folder
 * from a system property, a special folder or "C:", and records it in the registry on every call.
 * createShortcuts builds on it: it extracts default icons from GXWS.jar, resolves the application
 * icon, then finds a Java launcher and writes one general shortcut plus one per language. The
 * per-language shortcuts pass the download source, application name and language code to the GXWS
 * class.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class WinNativeFunctions implements INativeFunctions
{

	public abstract String getSpecialDirectory(int id) throws IOException;

	public abstract Process exec(String exe) throws IOException;

	public abstract Process exec(String exe, String arg) throws IOException;

	public abstract String getRegistryValue(int key, String subKey, String valueName) throws Exception;

	public abstract boolean setRegistryValue(int key, String subKey, String valueName, String value) throws Exception;

	public int getPlatform() 
	{
		return ID_Windows;
	}
	
	
	public abstract void createUninstall(ParseINI config, String appName);

	/**
	 * With no application name the general ShortcutsSubfolder is used, otherwise the application's
	 * lookup value; e.g. base "C:\Menu" with subfolder "Apps" gives "C:\Menu\Apps".
	 */
	public String getShortcutsFolderForApp(ParseINI config, String appName, String baseFolder)
	{
		String subfolder;
		if ( appName == null )
		{
			subfolder = config.getGeneralProperty("ShortcutsSubfolder", null);
		}
		else
		{
			subfolder = config.getLookupProperty(appName, "ShortcutsSubfolder", null); 
		}

		if ( subfolder != null )
		{
			return baseFolder + File.separator + subfolder;
		}
		else
		{
			return baseFolder;
		}
	}
	
	
	private final static String REG_KEY_GXWS = "SOFTWARE\\ARTech\\GeneXus Web Start";

	/**
	 * An explicit GXWSLocation property wins and skips the drive check and the appended folder
	 * name.
	 */
	public String getClientDir() 
	{
		String clientDir = System.getProperty("GXWSLocation", null);
		if ( clientDir == null )
		{
			try
			{
				if ( NativeFunctions.isMicrosoft() )
					clientDir = getSpecialDirectory(1).trim();
				else
					clientDir = getSpecialDirectory(26) /*CSIDL_APPDATA*/.trim();
			}
			catch (IOException e) { }
			// The folder must start with a drive letter; e.g. "\\server\share" has no ':' at index
			// 1, so it becomes "C:".
			if ( clientDir == null || clientDir.equals("") || clientDir.length() < 2 || clientDir.charAt(1) != ':' ) 
				clientDir = "C:";
			
			clientDir += File.separator + "GeneXus Web Start";
		}
		// The registry write happens on every call, and a failure is only logged, so callers still
		// get the path.
		clientDir = new File(clientDir).getAbsolutePath();
		
		try
		{
			setRegistryValue(HKEY.HKEY_LOCAL_MACHINE, REG_KEY_GXWS, "GXWSLocation", clientDir);
		}
		catch (Exception e)
		{
			Log.statusLoggerAdd("Could not store client dir in registry: " + e.toString());
		}
		
		return clientDir;
	}
	
	public String getProxyHost() 
	{
		return System.getProperty("http.proxyHost", "");
	}
	
	public String getProxyPort() 
	{
		return System.getProperty("http.proxyPort", "");
	}

	public String getExecArgsSeparator() 
	{
		return "\"";
	}
	
	public void createShortcuts(ParseINI config, String[] prevArgs, String folder, String displayName, String appName,
			String downloadFrom, Vector languages)
	{
		String clientDir = getClientDir();

		String vmArgs = "";
		String runPath = config.getProperty(appName, "Run_Path", appName);
		String target = config.getLookupProperty(appName, "GXWS_VM", config.getProperty(
				appName, "TARGET_VM", "ANY"));

		// A custom location is passed on to the launched VM in its own switch syntax: "/d:" for
		// MICROSOFT targets, "-D" otherwise.
		if ( hasCustomGXWSLocation() )
			vmArgs=((target.equalsIgnoreCase("MICROSOFT")) ? "\"/d:" : "\"-D") + "GXWSLocation=" + clientDir+"\" ";

		File appIcon;
		// A failed extraction deletes any partial file so the next run tries again.
		if ( !(appIcon=new File(clientDir + File.separator + "application.ico")).isFile() )
		{
			try
			{
				Utilities.copyFromZipFile("GXWS.jar", "application.ico", clientDir +
						File.separator + "application.ico");
			}
			catch (Exception e)
			{
				Log.addLog(appName, "Cannot get default shortcuts icon", e, "Information: ",
						new String[] { "From: GXWS.jar(application.ico)", "To: " +
						clientDir + File.separator + "application.ico" });
				(new File(clientDir + File.separator + "application.ico")).delete();
			}
		}

		File gxwsIcon;
		if ( !(gxwsIcon=new File(clientDir + File.separator + "GeneXus Web Start.ico")).isFile() )
		{
			try
			{
				Utilities.copyFromZipFile("GXWS.jar", "GeneXus Web Start.ico", clientDir
						+ File.separator + "GeneXus Web Start.ico");
			}
			catch (Exception e)
			{
				Log.addLog(appName, "Cannot get default shortcuts icon", e, "Information: ",
						new String[] { "From: GXWS.jar(GeneXus Web Start.ico)", "To: "
						+ clientDir + File.separator + "GeneXus Web Start.ico" });
				(new File(clientDir + File.separator + "GeneXus Web Start.ico")).delete();
			}
		}

		// shortcutIcon keeps the name as configured, because that is the entry name inside the
		// archive even when appIconName becomes a full path.
		String appIconName=config.getLookupProperty(appName, "CustomIcon", clientDir + File.separator + "application.ico").replace('/','\\');
		
		String shortcutIcon=appIconName;
		
		appIcon=new File(appIconName);
		// A relative icon name is resolved under clientDir\runPath.
		if ( !appIcon.isAbsolute() )
		{
			appIconName=clientDir + File.separator + runPath + File.separator + appIconName;
			appIcon=new File(appIconName);
		}
		if ( !appIcon.isFile() )
		{
			try {
				// The icon is taken from the first entry of the semicolon-separated Local_Files
				// list; on failure the default application.ico is used.
				Utilities.copyFromZipFile( (String) ParseINI.parseLine(config.getProperty(appName, "Local_Files", ""), ";").firstElement(), shortcutIcon,
						appIconName );
			}
			catch( Exception e )
			{
				Log.statusLoggerAdd("Cannot find Application Icon: "+appIconName);
				appIconName = clientDir + File.separator + "application.ico";
			}
			
		}

		try {
			// Shortcuts are made only when CreateShortcuts is "true" in any case and a general
			// ShortcutsFolder is set, though the links go under the folder argument.
			if (config.getLookupProperty(appName, "CreateShortcuts", "true").toLowerCase().equals("true")
					&& !(config.getGeneralProperty("ShortcutsFolder", "").equals("")))
			{
				Enumeration isoLangs = languages.elements();

				String executable=config.getLookupProperty(appName, "Launcher", target.equalsIgnoreCase("SUN") ? "javaw -cp" : "WJVIEW /cp:p");

				String tmpExec=executable+" ";
				// The launcher is split at its first space; e.g. "javaw -cp" gives javaExe
				// "javaw", length 5, then "javaw.exe" for the path search.
				String javaExe = tmpExec.substring(0, tmpExec.indexOf(' '));
				int javaExeLen=javaExe.length();
				if (!javaExe.toLowerCase().endsWith(".exe"))
					javaExe += ".exe";
				String fullPath;
				try {
					fullPath = Utilities.findFileInPath(javaExe);
				}
				catch(IOException e)
				{
					// Launcher not in the path, fall back to the console launcher
					executable=target.equalsIgnoreCase("SUN") ? "java -cp" : "JVIEW /cp:p";
					tmpExec=executable+" ";
					javaExe = tmpExec.substring(0, tmpExec.indexOf(' '));
					javaExeLen=javaExe.length();
					if (!javaExe.toLowerCase().endsWith(".exe"))
						javaExe += ".exe";

					// If the console launcher is not on the path either, the IOException reaches
					// the outer catch and no shortcuts are written.
					fullPath = Utilities.findFileInPath(javaExe);
				}
				
				// The length was taken before ".exe" was added, so e.g. "javaw -cp " leaves
				// javaArgs " -cp ".
				String javaArgs=tmpExec.substring(javaExeLen);

				// The general shortcut has no application arguments and goes in the folder chosen
				// without an application name.
				ShellLink.createLink(getShortcutsFolderForApp(config, null, folder)+File.separator+"GeneXus Web Start.lnk",
						fullPath, "GeneXus Web Start", clientDir, javaArgs+"GXWS.jar "+vmArgs+
						"com.genexus.deployment.client.GXWS", clientDir+ File.separator+
						"GeneXus Web Start.ico",
						0, true, "", 0);

				while (isoLangs.hasMoreElements())
				{
					String curLang = (String) isoLangs.nextElement();
					String langIconName=config.getProperty(appName, curLang+"CustomIcon", appIconName).replace('/','\\');
					// A language icon is resolved and extracted like the application icon, falling
					// back to the application icon on failure.
					if ( !langIconName.equals(appIconName) )
					{
						shortcutIcon=langIconName;

						appIcon=new File(langIconName);
						if ( !appIcon.isAbsolute() )
						{
							langIconName=clientDir + File.separator + runPath + File.separator + langIconName;
							appIcon=new File(langIconName);
						}
						if ( !appIcon.isFile() )
						{
							try {
								Utilities.copyFromZipFile( (String) ParseINI.parseLine(config.getProperty(appName, "Local_Files", ""), ";").firstElement(), shortcutIcon,
										langIconName );
							}
							catch( Exception e )
							{
								Log.statusLoggerAdd("Cannot find Main Icon for " + curLang + ": "+langIconName);
								langIconName = appIconName;
							}
							
						}
					}
				
				String toExec=javaArgs+"GXWS.jar "+vmArgs+
						"com.genexus.deployment.client.GXWS" +
						" \""+downloadFrom+"\" \""+appName+"\" \"";
						
				
					toExec+=curLang+"\"";
	
					if ( downloadFrom.toUpperCase().startsWith("FILE://") )
						toExec += " \"/C:ShowWarningOnce=Warning: Using FILE:// protocol\"";
					
					// The shortcut text is UserMainDesc, else MainDesc, else displayName, else the
					// language code itself.
					String mainDesc = config.getProperty(appName, curLang+"UserMainDesc", config.getProperty(
							appName, curLang+"MainDesc", displayName==null ? curLang : displayName));
					
					ShellLink.createLink(getShortcutsFolderForApp(config, appName, folder)+File.separator+Utilities.setValidFilename(appName)+File.separator +
							Utilities.setValidFilename(mainDesc) + ".lnk",
							fullPath, mainDesc, clientDir, toExec,
							langIconName, 0, true, "", 0);

						// A renamed shortcut leaves the old link behind, so it is deleted when
						// MainDescOld differs, and a delete that fails is logged.
						String previousDesc=config.getProperty(appName, curLang+"MainDescOld",null);
						if ( previousDesc != null )
						{
							if ( ! mainDesc.equals(previousDesc) )
							{
								File old = new File( getShortcutsFolderForApp(config, appName, folder) + File.separator + Utilities.setValidFilename(appName)
										+ File.separator + Utilities.setValidFilename(previousDesc) + ".lnk" ); 
								if ( old.isFile() )
								{
									Log.statusLoggerAdd("Removing old shortcut: "+previousDesc);
									old.delete();
									if ( old.isFile() )
									{
										Log.addLog(appName, "Warning: " + LocaleMgr.getMessage("client.invalidShortcut"), new IOException("Cannot remove old shortcut located at: " + old.toString()), 
												"Information:",prevArgs);
									}
								}
							}
							// The old name is cleared even when it equals the current one, so this
							// check runs once per rename.
							config.removeProperty(appName, curLang+"MainDescOld");
						}
				}
			}
		} catch (IOException e)
		{
			// Any IOException ends shortcut creation at that point and is logged with the caller's
			// previous arguments.
			Log.addLog(appName, "Warning: " + LocaleMgr.getMessage("client.invalidShortcut"), e, "Information:",prevArgs);
		}
	}

	/**
	 * True only when GXWSLocation is set as a system property, which is when getClientDir skips
	 * the drive check.
	 */
	public boolean hasCustomGXWSLocation()
	{
		if ( System.getProperty("GXWSLocation",null) == null )
			return false;
		
		return true;
	}

}
