/*
 * Supplies the table that ResourceBundle.getBundle selects for an Italian locale, with every key
 * of the English and Spanish tables but values that are empty, a single space, or a lone '*'.
 * Because each key is present, getString returns the stored value from this class and does not
 * fall back to a parent bundle.
 */
package com.genexus.deployment.client;

import java.util.ListResourceBundle;

/**
 * Only the getContents override is added here; lookup, key listing and parent chaining all come
 * from ListResourceBundle.
 */
public class Resources_it extends ListResourceBundle {
	/**
	 * Rows follow the Spanish ordering of the add, modify and delete entries. Order has no effect
	 * because the superclass keys a map by the first column, and any null entry would make that
	 * build throw NullPointerException.
	 */
	private static final Object[][] contents = {
		{ "lblAppName", "" },
		{ "lblAppDesc", "" },
		{ "lblAppServerVersion", "" },
		{ "lblAppVendor", "" },
		{ "lblAppVersion", "" },
		{ "lblUpdate", "" },
		{ "lblLoadUpdate", "" },
		{ "client.retrieving", "" },
		{ "client.retrieved", "" },
		{ "client.serverErased", "" },
		{ "client.appList", "" },
		{ "client.serverList", "" },
		{ "client.executing", "" },
		{ "client.appExists", "" },
		{ "client.mainExists", "" },
		{ "client.loading", "" },
		{ "client.appAdded", "" },
		{ "client.appErased", "" },
		{ "client.checked", "" },
		{ "client.updated", "" },
		{ "client.loadException", "" },
		{ "client.noDesc", "" },
		{ "client.add", "" },
		{ "client.modify", "" },
		{ "client.delete", "" },
		{ "client.exit", "" },
        { "client.srvAlrExists", "" },
        { "client.srvUpdate", "" },
        { "client.srvBlankName", "" },
		{ "client.confirm", "" },
		{ "client.cancel", "" },
		{ "client.alreadyUpd", "" },
		{ "client.processDead", "" },
		{ "client.localApps", "" },
		{ "client.remoteApps", "" },
		{ "client.about", "" },
		{ "client.setup", "" },
		{ "client.help", "" },
		{ "client.servers", "" },
		{ "client.settings", "" },
		{ "client.synchroInit", "" },
		{ "client.synchroCancel", "" },
		{ "client.stillUpdating", " " },
		{ "client.currentUpdating", " " },
		{ "client.invalidApp", "" },
		{ "client.invalidShortcut", "" },
		{ "client.synchroEnd", "" },
		{ "client.execFinished", "" },
		{ "client.renameException", "*" },
        { "client.deleteException", "" },
		{ "client.delAppSure", "" },
		{ "client.delServerSure", "" },
		{ "client.uncompressing", "*" },
		{ "client.registerDLL", "*" },
		{ "client.GXWSUpdated", "" },
		{ "client.GXWSNewVersion", "" },
		{ "client.appNotInstalled", "" },
		{ "client.unknown", "" },
		{ "client.listingServerApps", "*" },
		{ "client.unsuppAuthScheme", "*" },
		{ "client.earlierAppsIni", "*" },
		{ "client.askMessageAppear", "" },
		{ "client.domainNameNeeded", "*" },
		{ "client.settingsOverriden", "" },
		{ "client.newerFilesIniVersion", "*" },
		{ "mainClient.downloadError", "" },
		{ "mainClient.executeError", "" },
		{ "mainClient.loadOldVersion", "" },
		{ "mainClient.yes", "" },
		{ "mainClient.no", "" },
		{ "mainClient.updatingClient", "" },
		{ "mainClient.operationCancelled", "" },
		{ "mainClient.GXWSCheckError", "" },
		{ "uninstall.remove", "*" },
		{ "uninstall.failed", "" },
		{ "uninstall.deleteError", "*" },
		{ "uninstall.succeded", "*" },
		{ "uninstall.notSucceded", "*" },
		{ "uninstall.GXWSunsuccesful", "" },
		{ "httpJar.checking", "*" },
		{ "httpJar.addedDependency", "" },
		{ "httpJar.writing", "*" },
		{ "httpJar.written", "*" },
		{ "httpJar.updating", "*" },
		{ "do_reboot", "" },
		{ "suggest_reboot", "" },
		{ "err_reading_dcom", ""},
		{ "err_reading_ole", "" },
		{ "err_writing_dcom", "" },
		{ "err_writing_ole", "" },	
        { "client.server", "" },
        { "client.path", "" },
        { "client.user", "" },
        { "client.password", "" },
        { "client.realm", "" },
        { "client.scheme", "" }
	};
	/**
	 * Returns the static array itself rather than a copy, so every instance shares this one table,
	 * which the superclass reads when it first needs a key.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
