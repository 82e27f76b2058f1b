/*
 * Supplies the English text of the deployment client's messages and labels as a
 * ListResourceBundle. It is a fixed table of key/message pairs that ResourceBundle.getBundle picks
 * for an English locale under the base name Resources in this package. Callers fetch a message
 * with getString and a key such as "client.add". The class keeps no state beyond its static table,
 * and the superclass turns that table into its own lookup map the first time a key is asked for,
 * so no setup call is needed.
 */
package com.genexus.deployment.client;

import java.util.ListResourceBundle;

/**
 * Each key maps to one String value. A key absent from this table is searched for in the parent
 * bundle, if getBundle set one, and getString throws MissingResourceException when no bundle in
 * that chain has it.
 */
public class Resources_en extends ListResourceBundle {
	/**
	 * Rows are {key, value} pairs that the superclass copies in order into a map, so row order has
	 * no effect on lookup, a repeated key keeps its last value, and a null key or value makes that
	 * build throw NullPointerException. Values are returned unchanged: a '*' stays a literal
	 * character, leading or trailing spaces as in " has been added to your Applications List" are
	 * kept, and each doubled backslash in the source is one backslash in the stored text.
	 */
	private static final Object[][] contents = {
		{ "lblAppName", "Name:" },
		{ "lblAppDesc", "Description:" },
		{ "lblAppServerVersion", "Server Version:" },
		{ "lblAppVendor", "Vendor:" },
		{ "lblAppVersion", "Version:" },
		{ "lblUpdate", "Updating " },
		{ "lblLoadUpdate", "Loading " },
		{ "client.retrieving", "Retrieving version information" },
		{ "client.retrieved", "Version information retrieved" },
		{ "client.serverErased", " has been erased from your Servers List" },
		{ "client.appList", "Applications List" },
		{ "client.serverList", "Servers List" },
		{ "client.executing", "Executing " },
		{ "client.appExists", "Application already exists" },
		{ "client.mainExists", "Main name already exists" },
		{ "client.loading", "Loading " },
		{ "client.appAdded", " has been added to your Applications List" },
		{ "client.appErased", " has been erased from your Applications List" },
		{ "client.checked", "Application checked" },
		{ "client.updated", "Application updated" },
		{ "client.loadException", "Last version loaded" },
		{ "client.noDesc", "No Description" },
		{ "client.add", "Add" },
		{ "client.delete", "Delete" },
		{ "client.modify", "Modify" },
		{ "client.exit", "Exit" },
        { "client.srvAlrExists", "Server-Path already exists" },
        { "client.srvUpdate", "Servers Configuration" },
        { "client.srvBlankName", "You must enter a Server name" },
		{ "client.confirm", "Accept" },
		{ "client.cancel", "Cancel" },
		{ "client.alreadyUpd", "An application is still updating, enqueueing download" },
		{ "client.processDead", "ERROR: Downloader invalid -> " },
		{ "client.localApps", "Local Applications" },
		{ "client.remoteApps", "Remote Applications" },
		{ "client.about", "About" },
		{ "client.setup", "Setup" },
		{ "client.help", "Help" },
		{ "client.servers", "Servers" },
		{ "client.settings", "Settings" },
		{ "client.synchroInit", "Synchronize Applications" },
		{ "client.synchroCancel", "Cancel Synchronization" },
		{ "client.stillUpdating", " applications are still updating. Quit?" },
		{ "client.currentUpdating", " applications are being updated" },
		{ "client.invalidApp", "Invalid application name" },
		{ "client.invalidShortcut", "Can't create Application shortcut" },
		{ "client.synchroEnd", "Finished synchronization" },
		{ "client.execFinished", "Finished execution" },
		{ "client.renameException", "Cannot open * for writing" },
        { "client.deleteException", "Cannot delete * because it is in use" },
		{ "client.delAppSure", "Do you want to delete * from the Applications List ?" },
		{ "client.delServerSure", "Do you want to delete * from the Servers List ?" },
		{ "client.uncompressing", "Uncompressing *..." },
		{ "client.registerDLL", "Registering *..." },
		{ "client.GXWSUpdated", "A new version of GXWS was installed. GXWS will be restarted" },
		{ "client.GXWSNewVersion", "A new version of GXWS will be installed" },
		{ "client.appNotInstalled", "Not Installed" },
		{ "client.unknown", "Unknown" },
		{ "client.listingServerApps", "Retrieving applications list from *" },
		{ "client.unsuppAuthScheme", "Unsupported Authorization Scheme: *" },
		{ "client.earlierAppsIni", "Applications.ini file version is wrong. Version * expected" },
		{ "client.askMessageAppear", "Do you want this message to appear next time ?" },
		{ "client.domainNameNeeded", "Domain name needed for user name in * scheme authentication" },
		{ "client.settingsOverriden", "Some applications have some settings overriden. Would you like to restore those values ?" },
		{ "client.newerFilesIniVersion", "Server '*' has some entries in FILES.INI from a newer GXWS version" },
		{ "mainClient.downloadError", "An error ocurred while downloading the application" },
		{ "mainClient.executeError", "An error ocurred while executing the application" },
		{ "mainClient.loadOldVersion", "Download Error. Execute local Version ?" },
		{ "mainClient.yes", "Yes" },
		{ "mainClient.no", "No" },
		{ "mainClient.updatingClient", "Updating GXWS" },
		{ "mainClient.operationCancelled", "Operation cancelled by user" },
		{ "mainClient.GXWSCheckError", "An error ocurred while checking GXWS for updates" },
		{ "uninstall.remove", "Remove * ?" },
		{ "uninstall.failed", "No Application Information found" },
		{ "uninstall.deleteError", "Cannot delete '*' now" },
		{ "uninstall.succeded", "* has been succesfully uninstalled!" },
		{ "uninstall.notSucceded", "* couldn't be uninstalled right now" },
		{ "uninstall.GXWSunsuccesful", "You must uninstall all registered GeneXus applications first" },
		{ "httpJar.checking", "Checking *" },
		{ "httpJar.addedDependency", "Adding dependency" },
		{ "httpJar.writing", "Writing *" },
		{ "httpJar.written", "* written" },
		{ "httpJar.updating", "Updating *" },
		{ "do_reboot", "You need to restart your PC. Do you want to do it now?" },
		{ "suggest_reboot", "You must restart your PC to use this application" },
		{ "err_reading_dcom", "Error reading HKLM\\SOFTWARE\\Microsoft\\Rpc registry entry"},
		{ "err_reading_ole", "Error reading HKLM\\SOFTWARE\\Microsoft\\Ole registry entry" },
		{ "err_writing_dcom", "Error writing HKLM\\SOFTWARE\\Microsoft\\Rpc registry entry" },
		{ "err_writing_ole", "Error writing HKLM\\SOFTWARE\\Microsoft\\Ole registry entry" },	
        { "client.server", "Server" },
        { "client.path", "Path" },
        { "client.user", "User" },
        { "client.password", "Password" },
        { "client.realm", "Realm" },
        { "client.scheme", "Scheme" }
	};
	/**
	 * ListResourceBundle calls this while building its lookup map; it hands back the shared static
	 * array itself, not a copy, so every instance of the class reads the same rows.
	 */
	public Object[][] getContents() {
		// The superclass only reads the array, so changing a message means editing the table above
		// rather than anything done at run time.
		return contents;
	}
}
