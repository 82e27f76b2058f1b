/*
 * Provides Windows services through the com.ms classes: running programs in a chosen working
 * directory, reading and writing registry strings, resolving special folders and registering
 * uninstall entries. Each RegKey handle is opened, used and closed within a single method.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.ms.lang.RegKey;
import com.ms.wfc.app.SystemInformation;

import java.io.File;
import java.io.IOException;

public class WinNativeFunctionsMS extends WinNativeFunctions 
{
	public Process exec(String command) throws IOException
	{
		return Runtime.getRuntime().exec(command);
	}

	public Process exec(String command,String proccessPath) throws IOException
	{
		String defpath=com.ms.wfc.io.File.getCurrentDirectory()+File.separatorChar;
		// Splits at the first space, with a space appended so a bare name still works. "notepad
		// a.txt" gives exe "notepad", then "notepad.exe", and the parameters " a.txt " keep their
		// leading space for the later concatenation.
		String exe = (command+" ").substring(0,(command+" ").indexOf(' '));
		String strparametros = (command+" ").substring(exe.length());
		if(!exe.toLowerCase().endsWith(".exe"))
		{
			exe += ".exe";
		}
		try 
		{
			exe = Utilities.findFileInPath(exe);
		} 
		catch (IOException e) 
		{
			// keep the unresolved name and let exec search for it
		}				

		//aplica el path del proceso
		com.ms.wfc.io.File.setCurrentDirectory(proccessPath);

		Process p;
		// The finally block puts back the directory saved in defpath even when exec throws.
		try
		{
			//ejecuta el proceso
			p = Runtime.getRuntime().exec(exe+strparametros);
		}
		finally
		{
			//restaura el path original
			com.ms.wfc.io.File.setCurrentDirectory(defpath);
		}
		return p;
	}

	public String getRegistryValue(int nHKEY,String strComponent,String strName) throws Exception 
	{
		String retval = null;
		// open the key for reading
		RegKey rk = new RegKey(nHKEY&0xFF, strComponent, 1);
		if(rk!=null){
			retval = rk.getStringValue(strName);
			rk.close();
		}
		// A missing value comes back as null and is turned into an exception, so a successful call
		// returns a non-null string.
		if (retval == null)
		{
			throw new Exception("Entry Not found!");
		}
		return retval;
	}

	public boolean setRegistryValue(int nHKEY,String strComponent,String strName,String strValue) throws Exception 
	{
		boolean isOK  = false;
		// open the key for reading and writing
		RegKey rk = new RegKey(nHKEY&0xFF, strComponent, 3);	
		rk.setValue(strName,strValue.trim());
		// The value is stored trimmed and read back. The method returns true only when the
		// read-back string equals the trimmed input, so " v " is written as "v" and compared with
		// "v".
		isOK = rk.getStringValue(strName).equals(strValue.trim());
		rk.flush();
		rk.close();
		return isOK;
	}


	public String getSpecialDirectory(int csidl) throws IOException
	{
		return SystemInformation.getSpecialFolderPath(csidl);
	}

	public void createUninstall(ParseINI ini,String strVersion) 
	{
		String userPath = getClientDir();
		String defs = "";

		// With a custom location, the uninstall command carries userPath as a quoted
		// /d:GXWSLocation definition placed before the class name.
		if (this.hasCustomGXWSLocation())
			defs = "\"/d:GXWSLocation=" + userPath + "\" ";
		if(ini.getLookupProperty(strVersion, "CreateUninstall","true").toLowerCase().equals("true")){
			try{
				String launcher;
				String exe;
				try 
				{
					// The launcher comes from the version's section, then the general section,
					// then "WJVIEW /cp:p". Only its first word is checked on the path, and if that
					// check fails "JVIEW /cp:p" is used instead.
					exe = ini.getProperty(strVersion, "Launcher",ini.getGeneralProperty("Launcher", "WJVIEW /cp:p"));
					launcher = exe;
					exe = (exe+" ").substring(0,(exe+" ").indexOf(' '));
					if(!exe.toLowerCase().endsWith(".exe"))
					{
						exe += ".exe";
					}
					Utilities.findFileInPath(exe);
				}
				catch (IOException err) 
				{
					launcher = "JVIEW /cp:p";
				}

				// key 2 is HKEY_LOCAL_MACHINE, access 4 creates the key
				RegKey rk = new RegKey(2, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + strVersion, 4);
				rk.setValue("DisplayName", strVersion);
				rk.setValue("UninstallString", launcher + " \"" + userPath + File.separator + "GXWS.jar" + "\" " + defs + "com.genexus.deployment.client.Uninstall" + " \"" + strVersion + "\"");			

				rk.flush();
				rk.close();			
				
				String name = "GeneXus Web Start Client";
				RegKey rk1;
				// With a custom location, the client entry name gets " [userPath]" appended, so
				// each location gets its own key.
				if (this.hasCustomGXWSLocation()) 
				{
					String nameWS = name + " [" + userPath + "]";
					rk1 = new RegKey(2, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + nameWS, 4);
					rk1.setValue("DisplayName", nameWS);
				} 
				else 
				{
					rk1 = new RegKey(2, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + name, 4);
					rk1.setValue("DisplayName", name);
				}
				
				rk1.setValue("UninstallString", launcher + " \"" + userPath + File.separator + "GXWS.jar" + "\" " + defs + "com.genexus.deployment.client.Uninstall" + " /GXWS");			
				rk1.flush();
				rk1.close();	
				
			}
			catch (Exception err) 
			{
				// Any failure is logged and not rethrown, and registry values written before the
				// failure stay in place.
				Log.addLog(strVersion,"ERROR: Cannot add link to Add/Remove Programs",err);
			}
		}
	}

}
