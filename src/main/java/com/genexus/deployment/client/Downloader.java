/*
 * Runs as a child process that takes line commands on standard input and answers on standard
 * error, either reporting an application's server version or refreshing one application's INI
 * section from its server. Each reply starts with a "COMMAND: name" line from command(),
 * optionally followed by plain lines from send() or a UTF-encoded message from msgWrite(). The
 * constructor runs the read loop and a watchdog thread, which share the active and suspendedTimer
 * flags. Every received line marks the process active, and the network-bound steps suspend the
 * watchdog so long downloads are not cut short.
 */
package com.genexus.deployment.client;

import HTTPClient.AuthSchemeNotImplException;

import com.genexus.deployment.client.HTTPJar.HTTPJarException;
import com.genexus.deployment.client.HTTPJar.HTTPJar_jnlp;
import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.MsgListener;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Downloader implements MsgListener
{
	/**
	 * Watchdog period in milliseconds; 480000 ms is eight minutes, so the peer must send some
	 * line, such as ALIVE, at least that often or the process exits.
	 */
	static final int TIMER = 480000;
	/**
	 * Written into the DCOM_AUTH slot when the server sends no value for it.
	 */
	private final static int NO_CHANGE = -1;
	/**
	 * Set after each handled line and cleared by the watchdog at each tick; a tick that finds it
	 * already clear ends the process.
	 */
	boolean active;
	/**
	 * While true the watchdog skips its checks, so time spent in downloads does not count against
	 * TIMER.
	 */
	boolean suspendedTimer = false;
	private Thread timer;
	private ParseINI appsIni;
	/**
	 * Carries both the peer's command lines and, during INIT, the serialized INI section.
	 */
	private DataInputStream dataIn = new DataInputStream(System.in);
	/**
	 * Binary channel used by msgWrite over the same standard error as the text lines.
	 */
	private DataOutputStream msgStream = new DataOutputStream(System.err);

/**
 * Sends a FLOATWRITE command followed by pos and then relPos, each on its own line.
 */
public void floatWrite(int pos, float relPos)
{
	command("FLOATWRITE");
	System.err.println(pos);
	System.err.println(relPos);
}

public Downloader()
{
	Log.setHTTPClientDebugThroughProcess(true);
	Log.setClientDir(".");
	// Watchdog: exits when no command arrived during a TIMER period while not suspended
	timer = new Thread(
					new Runnable()
					{
						public void run()
						{
							active=false;
							while(true)
							{
								try
								{
									while(true)
									{
										Thread.sleep(TIMER);
										// A suspended tick neither checks nor clears active, so
										// the first tick after resuming still sees the activity
										// flagged when the step began.
										if (suspendedTimer) continue;
										// No line arrived since the previous tick cleared the
										// flag, so the process beeps and exits with -1.
										if (!active)
										{
											Toolkit.getDefaultToolkit().beep();
											System.exit(-1);
											return;
										}
										else active=false;
									}
								}
								catch (InterruptedException ie)
								{
								}
							}
						}
					}
				);
	try
	{
		timer.start();
		while (true)
		{
			// At end of input readLine returns null, so input.equals throws and the catch below
			// beeps and exits with -1.
			String input = response();
			if (input.equals("EXIT")) System.exit(0);
			else if (input.equals("SEND VERSION"))
			{
				processGETVERSION();
			}
			else if (input.equals("INIT"))
			{
				processLOAD();
			}
			else if (input.toUpperCase().equals("HELP"))
			{
				processHELP();
			}
			else if (!input.equals("ALIVE")) command("HANDSHAKE");
			// Set after every line, including ones whose handler already ran, so each command
			// counts as activity.
			active=true;
		}
	}
	catch (Exception e)
	{
		// Any exception from a handler, including one propagated from processLOAD, ends the
		// process after being reported through msgWrite.
		Toolkit.getDefaultToolkit().beep();
		msgWrite(e.toString());
		timer.stop();
		System.exit(-1);
	}
}

/**
 * Reads five lines in this order: application directory, apps INI URL, user, password and realm.
 * It then queries the server for that application's version and replies with VERSION plus the
 * version line. Authorization-scheme and other failures are reported as DOWNLOAD ERROR. In every
 * case the watchdog is resumed and EXIT is sent, while the read loop keeps running.
 */
private void processGETVERSION()
{
	String dirApp = "";
	try
	{
		command("SEND DATA");
		dirApp = response();
		String URLAppsIni = response();
		String user = response();
		String password = response();
		String realm = response();
		command("DATA RETRIEVED");
		// The server query can outlast TIMER, so the watchdog is paused and active is marked for
		// the first tick after resuming.
		suspendedTimer = true;
		active=true;
		HTTPJar_jnlp jnlp = new HTTPJar_jnlp(URLAppsIni);
		jnlp.addMsgListener(this);
		jnlp.addBasicAuthorization(realm, user, password);
		try
		{
			jnlp.getServerAppInfo(dirApp);
			command("VERSION");
			send(jnlp.getAppVersion());
			System.err.flush();
		}
		catch(AuthSchemeNotImplException authE)
		{
			msgWrite(authE.toString());
			command("DOWNLOAD ERROR");
		}
	}
	catch(Exception e)
	{
		// dirApp is still empty if the failure happened while the first line was being read.
		Log.addLog(dirApp, LocaleMgr.getMessage("mainClient.downloadError"), e);
		msgWrite(LocaleMgr.getMessage("mainClient.downloadError"));
		command("DOWNLOAD ERROR");
	}
	suspendedTimer = false;
	command("EXIT");
}

/**
 * Announces a LINE command, then writes s with writeUTF: a two-byte length followed by modified
 * UTF-8 bytes, so the reader must decode it with readUTF rather than as a text line. Write
 * failures are ignored.
 */
public void msgWrite(String s)
{
	command("LINE");
	try
	{
		msgStream.writeUTF(s);
	}
	catch(IOException ioException) {}
}

public static void main(String[] args)
{
	new Downloader();
}

/**
 * Flushed at once, so the peer sees the header before this process blocks on its next read.
 */
private static void command(String com)
{
	System.err.println("COMMAND: " + com);
	System.err.flush();
}

/**
 * Handles INIT. It reads one application's INI section from standard input and applies the
 * section's proxy, authentication and logging settings to the JVM system properties. It then
 * refreshes the application through loadApp and sends the updated section back. Exceptions raised
 * before loadApp propagate to the constructor, which ends the process.
 */
private void processLOAD() throws Exception
{
	command("RETRIEVE SECTION");

	// The new ParseINI is handed to UserPassManager so credential lookups during loadApp use this
	// section; auto-save is off, and the section is returned to the peer at the end of this
	// method.
	appsIni = new ParseINI();
    appsIni.setAutoSave(false);
    UserPassManager.setAppsIni(appsIni);

	// Consumes the section from the same input stream as the commands and returns its name, which
	// is used as dirApp from here on.
	String dirApp = appsIni.unserializeSection(dataIn);

	if (appsIni.getGeneralProperty("ProxyBypassList") != null)
	{
		System.getProperties().put("com.ms.net.proxyBypassList", appsIni.getGeneralProperty("ProxyBypassList"));
	}

	if (appsIni.getLookupProperty(dirApp, "UseBasicFirst", "false").equalsIgnoreCase("true"))
	{
		System.getProperties().put("HTTPClient.useBasicFirst", "true");
	}

	String proxyHost = System.getProperty("http.proxyHost", "");
	String proxyPort = System.getProperty("http.proxyPort", "");
	// INI proxy values apply only when the JVM lacks a proxy host or port, or when
	// OverrideProxySettings is true, and even then only if both INI values are non-empty; e.g.
	// http.proxyHost set but http.proxyPort empty lets ProxyHost and ProxyPort from the INI take
	// over.
	if (proxyHost.equals("") || proxyPort.equals("") ||
			appsIni.getBooleanGeneralProperty("OverrideProxySettings", false))
	{
		String gxwsProxyHost = appsIni.getGeneralProperty("ProxyHost", "");
		String gxwsProxyPort = appsIni.getGeneralProperty("ProxyPort", "");
		if (!gxwsProxyHost.equals("") && !gxwsProxyPort.equals(""))
		{
			System.getProperties().put("http.proxyHost", gxwsProxyHost);
			System.getProperties().put("http.proxyPort", gxwsProxyPort);
		}
	}

	// Checked after the proxy is chosen, so DontProxyFor=all removes any proxy, whether it came
	// from the JVM or from the INI.
	if (appsIni.getLookupProperty(dirApp, "DontProxyFor", "").trim().equalsIgnoreCase("all"))
	{
		System.getProperties().remove("http.proxyHost");
		System.getProperties().remove("http.proxyPort");
	}

	Log.setHTTPClientDebug(appsIni.getGeneralProperty("HTTPLog","").equals("true"));
	command("SECTION RETRIEVED");
	// Language falls back to the user.language system property, then to us.
	LocaleMgr.setLocale(appsIni.getGeneralProperty("Language", System.getProperty("user.language", "us")));
	suspendedTimer = true;
	active=true;

	boolean bloadApp = loadApp(dirApp);
	suspendedTimer = false;

	// After SEND SECTION the peer sends one line, whose content is ignored. The section is then
	// written to standard error, and a second line is awaited before UPDATED and EXIT are sent.
	command("SEND SECTION");
	response();
	appsIni.serializeSection(dirApp, System.err, true);
	response();
	if (bloadApp) command("UPDATED");
	command("EXIT");
}

/**
 * Counts how many elements of files can each remove one matching entry from the stored
 * semicolon-separated list, stopping at the first miss; the count is zero when the two sizes
 * differ. item is rewritten from files, joined with ';', only when that count falls short of
 * files.size(). E.g. stored a.jar;b.jar against [b.jar, a.jar] removes both and writes nothing,
 * while [a.jar, c.jar] stops at c.jar after one removal, so the property becomes "a.jar;c.jar;".
 */
private void iniUpdateEntry(Vector files, String dirApp, String item)
{
	Vector lineParsed = ParseINI.parseLine(appsIni.getProperty(dirApp, item), ";");
	Enumeration cur = files.elements();
	int numberRemoved = 0;
	if (files.size() == lineParsed.size())
	{
		while (true)
		{
			if (!cur.hasMoreElements()) break;
			if (lineParsed.removeElement(cur.nextElement()) == false) break;
			numberRemoved++;
		}
	}
	if (files.size() != numberRemoved)
	{
		String filesT = "";
		cur = files.elements();
		while (cur.hasMoreElements())
		{
			filesT = filesT + cur.nextElement() + ";";
		}
		appsIni.setProperty(dirApp, item, filesT);
	}
}

/**
 * Fetches the application's descriptor from its ServerName server through HTTPJar_jnlp and lets
 * appFileOpen download files as needed. It then copies the descriptor's metadata, properties,
 * module lists and versions into the application's INI section. Returns the result of appFileOpen,
 * and reports exceptions to the peer here rather than throwing them.
 */
private boolean loadApp(String dirApp)
{
	boolean bloadApp = false;

	Hashtable jnlpProperties;
	Vector templateProperties = new Vector();
	Vector files;

	try
	{
		String server = appsIni.getProperty(dirApp,"ServerName");
		HTTPJar_jnlp jnlp = new HTTPJar_jnlp(server);
		jnlp.addMsgListener(this);
		UserPassManager.setUserPass(dirApp, true);
		try
		{
			bloadApp = jnlp.appFileOpen(appsIni.getProperty(dirApp,"ServerAppName"), appsIni.getSection(dirApp));
		}
		catch (AuthSchemeNotImplException authE)
		{
			command("UNSUPPORTED AUTHORIZATION SCHEME");
			send(authE.getScheme());
			throw authE;
		}

		// Description and Vendor are overwritten only with non-empty server values, so an empty
		// value keeps the stored text.
		if (!jnlp.getAppDescription().equals(appsIni.getProperty(dirApp,"Description","")) || !jnlp.getAppVendor().equals(appsIni.getProperty(dirApp,"Vendor","")))
		{
			if (!jnlp.getAppDescription().equals("")) appsIni.setProperty(dirApp,"Description", jnlp.getAppDescription());
			if (!jnlp.getAppVendor().equals("")) appsIni.setProperty(dirApp,"Vendor", jnlp.getAppVendor());
		}
		jnlpProperties = jnlp.getJnlpProperties();
		// The five DCOM values are removed from jnlpProperties in a fixed order (SETUP, HTTP, TCP,
		// HTTP_FIRST, AUTH) and stored together as DCOM_Props rather than as separate keys. Absent
		// ones default to false, and AUTH to NO_CHANGE, giving false;false;false;false;-1; when
		// none are sent.
		templateProperties.addElement(jnlpProperties.containsKey("DCOM_SETUP") ? (String)jnlpProperties.remove("DCOM_SETUP") : "false");
		templateProperties.addElement(jnlpProperties.containsKey("DCOM_HTTP") ? (String)jnlpProperties.remove("DCOM_HTTP") : "false");
		templateProperties.addElement(jnlpProperties.containsKey("DCOM_TCP") ? (String)jnlpProperties.remove("DCOM_TCP") : "false");
		templateProperties.addElement(jnlpProperties.containsKey("DCOM_HTTP_FIRST") ? (String)jnlpProperties.remove("DCOM_HTTP_FIRST") : "false");
		templateProperties.addElement(jnlpProperties.containsKey("DCOM_AUTH") ? (String)jnlpProperties.remove("DCOM_AUTH") : Integer.toString(NO_CHANGE));
		// TARGET_VM is likewise removed before the copy loop and defaults to ANY.
		appsIni.setProperty(dirApp,"TARGET_VM", jnlpProperties.containsKey("TARGET_VM") ? (String)jnlpProperties.remove("TARGET_VM") : "ANY");

		Enumeration _enum = jnlpProperties.keys();
		while (_enum.hasMoreElements())
		{
			String item = (String)_enum.nextElement();
			String value = (String)jnlpProperties.get(item);
			// A blank value from the server deletes the key rather than storing an empty setting.
			if (!value.trim().equalsIgnoreCase(""))
				appsIni.setProperty(dirApp, item, value);
			else
				appsIni.removeProperty(dirApp, item);
		}

		Hashtable jnlpGeneralProperties = jnlp.getJnlpGeneralProperties();
		_enum = jnlpGeneralProperties.keys();
		while (_enum.hasMoreElements())
		{
			String item = (String)_enum.nextElement();
			String value = (String)jnlpGeneralProperties.get(item);
			if (!value.trim().equalsIgnoreCase(""))
				appsIni.setGeneralProperty(item, value);
			else
				appsIni.removeGeneralProperty(item);
		}

		iniUpdateEntry(templateProperties, dirApp, "DCOM_Props");

		files = jnlp.getModules();
		Vector mains = jnlp.getMains();
		Hashtable mainsD = jnlp.getMainsDescriptions();
		Enumeration descriptions = mainsD.keys();
		while (descriptions.hasMoreElements())
		{
			String fileName = (String)descriptions.nextElement();
			String appDesc = (String)mainsD.get(fileName);
			// When a main's description changes, a non-empty previous text is kept under the
			// MainDescOld key.
			if (appDesc != null && !appsIni.getProperty(dirApp, fileName+"MainDesc","").equals(appDesc))
			{
				String oldAppDesc = appsIni.getProperty(dirApp, fileName+"MainDesc","");
				if (!oldAppDesc.equals("")) appsIni.setProperty(dirApp, fileName+"MainDescOld", oldAppDesc);
				appsIni.setProperty(dirApp, fileName+"MainDesc", appDesc);
			}
		}

		iniUpdateEntry(files, dirApp, "Local_Files");
		iniUpdateEntry(mains, dirApp, "Mains");
		iniUpdateEntry(jnlp.getContainerModules(), dirApp, "Containers");

		// Version bookkeeping changes only after an actual update: every module's &version key is
		// cleared first, so only files the descriptor lists with an exact version keep one.
		if (bloadApp)
		{
			if (jnlp.getAppVersion()!=null)
				appsIni.setProperty(dirApp, "InstalledVersion", jnlp.getAppVersion());
			else
				appsIni.removeProperty(dirApp, "InstalledVersion");
			Enumeration _files = files.elements();
			while (_files.hasMoreElements())
			{
				appsIni.removeProperty(dirApp, _files.nextElement() + "&version");
			}
			Hashtable _filesWithExactVersion = jnlp.getFilesWithExactVersion();
			_files = _filesWithExactVersion.keys();
			String fileName;
			while (_files.hasMoreElements())
			{
				appsIni.setProperty(dirApp, (fileName = (String) _files.nextElement()) + "&version", (String) _filesWithExactVersion.get(fileName));
			}
		}
		msgWrite(bloadApp ? LocaleMgr.getMessage("client.updated") : LocaleMgr.getMessage("client.checked"));
	}
	catch(HTTPJarException e)
	{
		Log.addLog(dirApp, LocaleMgr.getMessage("mainClient.downloadError"), e, "Information:", new String [] {"Exception: " + LocaleMgr.getMessage("client.renameException", e.getName())});
		msgWrite("Exception: " + LocaleMgr.getMessage("client.renameException", e.getName()));
		command("WRITE ERROR");
		send(e.getName());
	}
	catch(Exception e)
	{
		Log.addLog(dirApp, LocaleMgr.getMessage("mainClient.downloadError"), e);
		msgWrite("Exception: " + e + " -> " + LocaleMgr.getMessage("client.loadException"));
		command("DOWNLOAD ERROR");
	}

	// Stays false when the failure came before or inside appFileOpen; a later failure still
	// returns the value appFileOpen gave.
	return(bloadApp);
}

/**
 * Each help line goes out as a separate LINE message.
 */
private void processHELP()
{
	msgWrite("Comandos:");
	msgWrite("EXIT");
	msgWrite("SEND VERSION [ent] dir+appName [ent] server [ent] user [ent] password [ent] realm [ent]");
}

/**
 * Blocks until a full line arrives and returns null at end of input.
 */
private String response() throws IOException
{
	return dataIn.readLine();
}

/**
 * A plain data line with no COMMAND prefix; it follows the command it belongs to.
 */
public void send(String s)
{
	System.err.println(s);
}

}
