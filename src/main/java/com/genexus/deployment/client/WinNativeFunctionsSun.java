/*
 * Provides Windows services through GXWS_DLL calls: running programs in a chosen working
 * directory, registry string access, special folders and uninstall entries. Creating an instance
 * also copies the current user's Windows Internet Settings proxy values into system properties,
 * once, in the constructor.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.File;
import java.io.IOException;

public class WinNativeFunctionsSun extends WinNativeFunctions 
{

	public Process exec(String command) throws IOException{
		return Runtime.getRuntime().exec(command);
	}

	public Process exec(String command,String proccessPath) throws IOException{
		// "javaw -cp x" gives exe "javaw", which becomes "javaw.exe", and the parameters " -cp x "
		// keep their leading space.
		String exe = (command+" ").substring(0,(command+" ").indexOf(' '));
		String strparametros = (command+" ").substring(exe.length());
		if(!exe.toLowerCase().endsWith(".exe")){
			exe += ".exe";
		}
		try {
			exe = Utilities.findFileInPath(exe);
		} catch (IOException e) {
			// keep the unresolved name and let exec search for it
		}

		
		// The current directory is captured before the change and put back in finally, even when
		// exec throws.
		String defpath=(new java.io.File("")).getAbsolutePath();

		//aplica el path del proceso
		GXWS_DLL.setCurrentDirectory(proccessPath);

		Process p;
		try {
			//ejecuta el proceso
			p = Runtime.getRuntime().exec(exe+strparametros);
		} finally {
			//restaura el path original
			GXWS_DLL.setCurrentDirectory(defpath);
		}

		return p;

	}




	public String getRegistryValue(int nHKEY,String strComponent,String strName) throws Exception {
		String retval = GXWS_DLL.getRegistryValue(nHKEY, strComponent, strName);

		// A null from GXWS_DLL means the value is missing, and the exception message appends the
		// key path.
		if (retval == null)
		{
			throw new Exception("Entry Not found!" + strComponent);
		}
		return retval;
	}

	public boolean setRegistryValue(int nHKEY,String strComponent,String strName,String strValue) throws Exception {

		return GXWS_DLL.setRegistryValue(nHKEY, strComponent, strName, strValue);    
	}

	public WinNativeFunctionsSun()
	{

		//Setea el proxy Bypass
		try
		{
			// Any existing com.ms.net.proxyBypassList value is put in front, joined with ';', so
			// "a" plus registry "b" gives "a;b". A missing registry value throws, and this whole
			// step is skipped silently.
			String proxyListA= getRegistryValue(HKEY.HKEY_CURRENT_USER,"Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings","ProxyOverride");
			if (System.getProperty("com.ms.net.proxyBypassList") != null)
				proxyListA= System.getProperty("com.ms.net.proxyBypassList", "") +";"+  proxyListA;
			System.getProperties().put("com.ms.net.proxyBypassList", proxyListA);
		}catch(Exception err)
		{
		}

		//Settea el proxy del Internet Explorer
		try
		{        		
			String strProxy= getRegistryValue(HKEY.HKEY_CURRENT_USER,"Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings","ProxyServer");
			// "proxy:8080" splits at the first ':' into host "proxy" and port "8080". A value with
			// no ':' leaves every proxy property untouched.
			int index = strProxy.indexOf(':');
			if (index != -1)
			{
				String strProxyHost = strProxy.substring (0 , index);
				String strProxyPort = strProxy.substring (index + 1 );

				boolean isProxyEnable = true;
				try
				{
					// The first character of the returned string is compared with code 1. If the
					// read fails, the proxy is treated as enabled.
					isProxyEnable =  (byte)getRegistryValue(HKEY.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings","ProxyEnable").charAt(0) == 1 ;
				}catch (Exception err)
				{

				}

				// Existing settings win: http.proxyHost and http.proxyPort must both be unset or
				// empty for the registry proxy to be applied.
				if (isProxyEnable &&
						System.getProperty("http.proxyHost", "").equals("") &&
						System.getProperty("http.proxyPort", "").equals("") )

				{
					System.getProperties().put("http.proxyHost", strProxyHost);
					System.getProperties().put("http.proxyPort", strProxyPort);

					// Any http.gxwsSetProxy value other than "true" also sets
					// http.setProxyPortInApp.
					if ( !System.getProperty("http.gxwsSetProxy","true").equals("true") )
						System.getProperties().put("http.setProxyPortInApp","true");
				}
			}	
		}
		catch(Exception err)
		{
			Log.statusLoggerAdd(err.toString());
		}

	}

	public String getSpecialDirectory(int csidl) throws IOException{
		return GXWS_DLL.getSpecialDirectory(csidl);        
	}

	public void createUninstall(ParseINI ini,String strVersion)
	{
		String userPath = getClientDir();
		String defs = "";

		if (this.hasCustomGXWSLocation())
			defs = "\"-DGXWSLocation=" + userPath + "\" ";
		//Evalua si el launcher del componente tiene o no el CreateUninstall en true
		if(ini.getLookupProperty(strVersion, "CreateUninstall","true").toLowerCase().equals("true"))
		{
			/*setea el lanzador del componente*/
			String launcher = ini.getProperty(strVersion, "Launcher",ini.getGeneralProperty("Launcher", "javaw -cp"));
			// exelengh keeps the length from before ".exe" is added, so strparametros starts right
			// after the original first word.
			String exe = (launcher+" ").substring(0,(launcher+" ").indexOf(' '));
			int exelengh=exe.length();
			if(!exe.toLowerCase().endsWith(".exe")){
				exe += ".exe";
			}
			try {
				exe = Utilities.findFileInPath(exe);
			} catch (IOException e) {
				// If the configured launcher's executable is not on the path, "java -cp" is tried.
				// If that is also missing, a warning is logged and the unresolved name is still
				// used.
				launcher = "java -cp";
				exe = (launcher+" ").substring(0,(launcher+" ").indexOf(' '));
				exelengh=exe.length();
				if(!exe.toLowerCase().endsWith(".exe")){
					exe += ".exe";
				}
				try{
					exe = Utilities.findFileInPath(exe);
				}catch (IOException e1) {
					Log.addLog(strVersion,"Warning: Cannot find path for " + exe,e1);
				}
			}
			String strparametros = (launcher+" ").substring(exelengh);

			String name = "GeneXus Web Start Client";
			if (this.hasCustomGXWSLocation())
				name = name + " [" + userPath + "]";

			// The || short-circuits, so when the version entry fails the client entry is not
			// attempted. A failure of either entry produces one log line.
			if (!GXWS_DLL.createUninstall(strVersion , exe+strparametros + " \"" + userPath + File.separator + "GXWS.jar" + "\" " + defs + "com.genexus.deployment.client.SunUninstall" + " \"" + strVersion + "\"")
					|| !GXWS_DLL.createUninstall(name, exe+strparametros + " \"" + userPath + File.separator + "GXWS.jar" + "\" " + defs + "com.genexus.deployment.client.SunUninstall" + " /GXWS"))
				Log.addLog(strVersion, "Creation of link to 'Add/Remove Programs' failed");
		}
	}
}
