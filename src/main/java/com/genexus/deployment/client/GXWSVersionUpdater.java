package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.util.Enumeration;
import java.util.Vector;

public class GXWSVersionUpdater
{

	private static ParseINI appsIni;
	private static StringBuffer report;
	private static final String CRLF = "\r\n";
	private static String oldVersion;

/**
 * Runs every Pass_Data_<server> credential for the servers in Server_List through
 * Utilities.scramble; it reports a change whenever the list has an entry, even if no credential is
 * found.
 */
private static boolean encryptPasswords()
{
	boolean hasChanges = false;
	String items = appsIni.getGeneralProperty("Server_List");
	Vector servers = ParseINI.parseLine(items, ";");
	Enumeration enumeration = servers.elements();
	while (enumeration.hasMoreElements())
	{
		if (!hasChanges)
		{
			hasChanges = true;
			report.append("Crippling passwords...");
		}
		String passToItem = "Pass_Data_" + enumeration.nextElement();
		String str = appsIni.getGeneralProperty(passToItem);
		if (str != null)
		{
			appsIni.setGeneralProperty(passToItem, Utilities.scramble(str));
		}
	}
	if (hasChanges) report.append(", done!" + CRLF);
	oldVersion = "1.0.0.1";
	return hasChanges;
}

private static boolean toVersion_1_0_0_3()
{
	boolean hasChanges = false;
	String items = appsIni.getGeneralProperty("Server_List");
	Vector servers = ParseINI.parseLine(items, ";");
	String server;
	Enumeration enumeration = servers.elements();
	while (enumeration.hasMoreElements())
	{
		server = (String) enumeration.nextElement();
		if (!(new ServerItem(server)).serverNameIsValid())
		{
			if (!hasChanges)
			{
				hasChanges = true;
				report.append("Adding protocol name to servers list...");
			}
			appsIni.removeItemFromGeneralProperty("Server_List", server, ";");
			appsIni.addItemToGeneralProperty("Server_List", "http://" + server, ";");
		}
	}
	if (hasChanges) report.append(", done!" + CRLF);
	oldVersion = "1.0.0.3";
	return hasChanges;
}

public static boolean updateApplicationsIni(ParseINI appsIni)
{
	report = new StringBuffer("Applications.Ini update" + CRLF);
	GXWSVersionUpdater.appsIni = appsIni;
	oldVersion = GXWSVersionUpdater.appsIni.getGeneralProperty("IniVersion", "0.0.0.0");
	report.append("LastVersion: " + oldVersion + CRLF);
	report.append("CurrentVersion: " + "1.0.0.3" + CRLF);
	report.append("Details:" + CRLF);
	boolean hasChanges = false;
	if (oldVersion.equals("0.0.0.0") || oldVersion.equals("1.0.0.0")) hasChanges |= encryptPasswords();
	if (oldVersion.equals("1.0.0.1")) hasChanges |= toVersion_1_0_0_2();
	if (oldVersion.equals("1.0.0.2")) hasChanges |= toVersion_1_0_0_3();
	if (hasChanges)
	{
		Log.addLog("GeneXus Web Start", report.toString(), (String)null);
	}
	GXWSVersionUpdater.appsIni.setGeneralProperty("IniVersion", "1.0.0.3");
	return true;
}

/**
 * Appends ;Basic to each stored credential by descrambling, extending and rescrambling it, then
 * drops User, Password and Realm from every section; those removals do not count as changes.
 */
private static boolean toVersion_1_0_0_2()
{
	boolean hasChanges = false;
	String items = appsIni.getGeneralProperty("Server_List");
	Vector servers = ParseINI.parseLine(items, ";");
	Enumeration enumeration = servers.elements();
	while (enumeration.hasMoreElements())
	{
		String passToItem = "Pass_Data_" + enumeration.nextElement();
		String str = appsIni.getGeneralProperty(passToItem);
		if (str != null)
		{
			if (!hasChanges)
			{
				hasChanges = true;
				report.append("Adding Scheme property to authentication credentials...");
			}
			appsIni.setGeneralProperty(passToItem, Utilities.scramble(Utilities.descramble(str)+";Basic"));
		}
	}
	Enumeration sections = appsIni.sectionNames();
	while (sections.hasMoreElements())
	{
		String section = (String) sections.nextElement();
		appsIni.removeProperty(section, "User");
		appsIni.removeProperty(section, "Password");
		appsIni.removeProperty(section, "Realm");
	}
	if (hasChanges) report.append(", done!" + CRLF);
	oldVersion = "1.0.0.2";
	return hasChanges;
}

}
