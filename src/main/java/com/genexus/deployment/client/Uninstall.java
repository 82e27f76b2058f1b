/*
 * Uninstalls client applications and the GXWS client itself on Windows, driven by main's
 * command-line argument or by deleteApp. Application records come from APPLICATIONS.INI, held in
 * the shared appsIni: each section lists local files, containers, a run path and shortcut options,
 * and eliminarApp turns these into files, shortcuts and folders to delete before dropping the
 * section. removeGXWS runs only when no application sections remain. It clears launcher registry
 * keys and files, then starts a second process from a temporary jar copy with /GXWS2 to delete
 * GXWS.jar. Files that cannot be deleted right away are scheduled for removal at the next reboot
 * through removeOnStartup.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.genexus.deployment.client.XMLParser.XMLElement;
import com.genexus.deployment.client.XMLParser.XMLElementHandler;
import com.genexus.deployment.client.XMLParser.XmlParser;
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;
import com.ms.wfc.app.Registry;
import com.ms.wfc.app.RegistryKey;
import com.ms.wfc.core.WFCException;
import com.ms.wfc.ui.MessageBox;
import com.ms.win32.Kernel32;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Uninstall {
	/**
	 * Shared by every helper. main or deleteApp must set it before eliminarApp or
	 * getContainerFiles run.
	 */
	private static ParseINI appsIni;
	/**
	 * Relative names, so they resolve against the current directory, which main sets to clientDir.
	 * Each entry that fails to delete is scheduled for deletion at reboot.
	 */
	public static String[] GXWS_FILES = new String[] {"application.ico" , "GeneXus Web Start.ico" , "APPLICATIONS.INI", "application.ico" , "GeneXus Web Start.ico", "GXWS.temp.JAR" };
	private static INativeFunctions nativeCode = NativeFunctions.getInstance();
	/**
	 * Resolved once, at class load. Every application-relative path is prefixed with it.
	 */
	private final static String clientDir = nativeCode.getClientDir();
	/**
	 * Win32 MoveFileEx flag. With a null destination, it deletes the source file at the next
	 * reboot.
	 */
	private final static int MOVEFILE_DELAY_UNTIL_REBOOT = 4;
	/**
	 * Filled by readApplicationUserUninstall and consumed by eliminarApp. It is cleared only at
	 * the start of each read, so deleteApp sees whatever the last read left.
	 */
	private static Vector userFilesToDelete = new Vector();
	private static final String USER_UNINSTALL_FILE = "Application.uninstall";

	/**
	 * Returns false on the first file that cannot be written or deleted. In that case the INI
	 * section is kept, so the application stays listed.
	 */
	private static boolean eliminarApp(String appName) {
		// Semicolon-separated names, each resolved under clientDir below.
		Vector filesToDelete = ParseINI.parseLine(appsIni.getProperty(appName, "Local_Files"), ";");
		// removo todos los paquetes ...
		String runPath;
		// An empty Run_Path means no client.cfg is queued, the run directory is not removed, and
		// relative user files resolve from the bare separator.
		if (!(runPath = appsIni.getProperty(appName, "Run_Path", "")).equals("")) {
			filesToDelete.addElement(runPath + File.separator + "client.cfg");
		}
		// Side effect: DLLs listed in a container's ContainerUnregister are unregistered here,
		// before any file check can abort the uninstall.
		getContainerFiles(appName, filesToDelete);
		String file;
		for (Enumeration en = filesToDelete.elements(); en.hasMoreElements();) {
			// First pass only checks writability, so a read-only file aborts the uninstall before
			// any shortcut or file is touched.
			File delf = new File(clientDir + File.separator + (file = (String)en.nextElement()));
			if (delf.exists() && !delf.canWrite()) {
				Log.addLog(appName, "Uninstall", LocaleMgr.getMessage("uninstall.deleteError", file));
				MessageBox.show(LocaleMgr.getMessage("uninstall.deleteError", file), "Error", 64);
				return false;
			}
		}

		// get Shortcuts and ini preferences
		String shortCutFoldersPersonal = MainClient.shortcutsFolder;
		String shortCutFoldersSurrogate = MainClient.shortcutsFolderAllUsers;
		boolean fAllUsers = appsIni.getBooleanGeneralProperty("InstallInAllUsers", false);
		// /////////////////////////////////////////////
		// Delete created shortcuts
		// ////////////////////////////////////////////

		// eliminar shortcuts wizard
		new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, shortCutFoldersPersonal) + File.separator + appName + ".lnk")
				.delete();
		// The shared shortcut copy is removed only when the general InstallInAllUsers flag is set.
		if (fAllUsers) {
			new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, shortCutFoldersSurrogate) + File.separator + appName
					+ ".lnk").delete();
		}

		// eliminar shortcuts opciones
		Vector opciones = ParseINI.parseLine(appsIni.getProperty(appName, "Mains"), ";");
		for (Enumeration e = opciones.elements(); e.hasMoreElements();) {
			String opt = (String)e.nextElement();
			// The shortcut name prefers <opt>UserMainDesc, then <opt>MainDesc, then the option key
			// itself. Example: option "M1" with neither description deletes "M1.lnk" in the app's
			// shortcut folder.
			String optName = appsIni.getProperty(appName, opt + "UserMainDesc", appsIni.getProperty(appName, opt + "MainDesc", opt));
			new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, shortCutFoldersPersonal) + File.separator + appName
					+ File.separator + optName + ".lnk").delete();
			if (fAllUsers) {
				new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, shortCutFoldersSurrogate) + File.separator + appName
						+ File.separator + optName + ".lnk").delete();
			}
		}

		// eliminar carpeta shortcuts
		new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, shortCutFoldersPersonal) + File.separator + appName).delete();
		new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, shortCutFoldersSurrogate) + File.separator + appName).delete();

		// elimino packages
		File delf;
		// Second pass actually deletes. A failure here returns false after the shortcuts and
		// earlier files are already gone, and before the section is removed.
		for (Enumeration en = filesToDelete.elements(); en.hasMoreElements();) {
			delf = new File(clientDir + File.separator + (file = (String)en.nextElement()));
			if (delf.exists() && !delf.delete()) {
				Log.addLog(appName, "Uninstall", LocaleMgr.getMessage("uninstall.deleteError", file));
				MessageBox.show(LocaleMgr.getMessage("uninstall.deleteError", file), "Error", 64);
				return false;
			}
		}

		// Docs: Delete content added by application
		for (Enumeration en = userFilesToDelete.elements(); en.hasMoreElements();) {
			file = (String)en.nextElement();
			File deleteFile = new File(file);
			// Relative user paths resolve under Run_Path, not directly under clientDir.
			if (!deleteFile.isAbsolute())
				deleteFile = new File(runPath + File.separator + file);
			if (deleteFile.exists() && !deleteFile.delete()) {
				removeOnStartup(deleteFile.getAbsolutePath());
				Log.addLog(appName, "Uninstall", "The user file '" + file + "' is currently on use. It will be erased upon restart");
			}
		}
		// Borro la seccion
		appsIni.removeSection(appsIni.getAlias(appName));

		// elimino la entrada con el nombre de la aplicacion
		new File(clientDir + File.separator + appName).delete();

		// elimino el directorio de la aplicacion (Run_Path)
		if (!runPath.equals("")) {
			new File(clientDir + File.separator + runPath).delete();
		}
		return true;
	}

	/**
	 * Order matters: launcher files and registry keys go first, then shortcuts and GXWS_FILES.
	 * GXWS.jar is copied to a temp jar, and a child process running from that copy retries
	 * deleting GXWS.jar.
	 */
	private static boolean removeGXWS() {
		// Verifico que no queden aplicaciones GXWS
		if (appsIni.sectionNames().hasMoreElements()) {
			Log.addLog("GeneXus Web Start", "Uninstall", LocaleMgr.getMessage("uninstall.GXWSunsuccesful"));
			MessageBox.show(LocaleMgr.getMessage("uninstall.GXWSunsuccesful"), "GeneXus Web Start", 64);
			return false;
		}
		// borro archivos GXWS
		try {
			// The launcher package key's Path and Signer values name files to delete. A failed
			// delete is logged and scheduled for reboot rather than aborting.
			RegKey key = new RegKey(2, "SOFTWARE\\Microsoft\\Code Store Database\\Global Namespace\\Java Packages\\com\\genexus\\deployment\\client\\launcher", 1);
			String cabPath = key.getStringValue("Path", "");
			File f;
			if ((f = new File(cabPath)).exists() && !f.delete()) {
				Log.addLog("GeneXus Web Start", "Uninstall", LocaleMgr.getMessage("uninstall.deleteError", f.getName()));
				removeOnStartup(cabPath);
			}
			cabPath = key.getStringValue("Signer", "");
			if (!cabPath.equals("") && (f = new File(cabPath)).exists() && !f.delete()) {
				Log.addLog("GeneXus Web Start", "Uninstall", LocaleMgr.getMessage("uninstall.deleteError", f.getName()));
				removeOnStartup(cabPath);
			}
			key.flush();
			key.close();
			// Delete registry keys...
			String key2Erase = "\\com\\genexus\\deployment\\client";
			String section;
			while (!key2Erase.equals("")) {
				section = key2Erase.substring(key2Erase.lastIndexOf('\\') + 1);
				RegistryKey subKey = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Code Store Database\\Global Namespace\\Java Packages"
								+ key2Erase.substring(0, key2Erase.lastIndexOf('\\')), false);
				subKey.deleteSubKey(section);
				int result = subKey.getSubKeyCount();
				subKey.close();
				// Stops as soon as a parent still holds other subkeys, so sibling packages are
				// kept.
				if (result != 0) {
					break;
				}
				key2Erase = key2Erase.substring(0, key2Erase.lastIndexOf('\\'));
			}
		}
		catch (Exception e1) {}
		try {
			RegistryKey key = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Code Store Database\\Distribution Units", false);
			key.deleteSubKeyTree("GeneXus Web Start Launcher");
			key.close();
		}
		catch (Exception e) {}	
		// Delete shortcuts
		String shortCutFoldersPersonal = MainClient.shortcutsFolder;
		String shortCutFoldersSurrogate = MainClient.shortcutsFolderAllUsers;
		new File(nativeCode.getShortcutsFolderForApp(appsIni, null, shortCutFoldersPersonal) + File.separator + "GeneXus Web Start.lnk").delete();
		new File(nativeCode.getShortcutsFolderForApp(appsIni, null, shortCutFoldersSurrogate) + File.separator + "GeneXus Web Start.lnk").delete();
		new File(nativeCode.getShortcutsFolderForApp(appsIni, null, shortCutFoldersPersonal)).delete();
		new File(nativeCode.getShortcutsFolderForApp(appsIni, null, shortCutFoldersSurrogate)).delete();
		// Names resolve against the current directory, so this relies on main having set it to
		// clientDir.
		for (int i = 0; i < GXWS_FILES.length; i++) {
			if (!new File(GXWS_FILES[i]).delete()) {
				removeOnStartup(GXWS_FILES[i]);
			}
		}
		// copio GXWS.jar to GXWS.temp.JAR
		if (!Utilities.copyFile("GXWS.jar", "GXWS.temp.JAR")) {
			return false;
		}
		// marco GXWS.temp.JAR para borrar on startup
		removeOnStartup("GXWS.temp.JAR");

		// The launcher command comes from the INI's general Launcher property. A custom client
		// directory is passed to the child as the GXWSLocation system property.
		String launcher = appsIni.getGeneralProperty("Launcher", "WJVIEW /cp:p");
		String props = "";
		if (nativeCode.hasCustomGXWSLocation()) {
			props = "\"/d:GXWSLocation=" + clientDir + "\" ";
		}
		try {
			// Remuevo desde JAR temporal
			Runtime.getRuntime().exec(launcher + " " + "GXWS.temp.JAR" + " " + props + "com.genexus.deployment.client.Uninstall" + " /GXWS2");
		}
		catch (IOException e) {
			// Second attempt with a fixed launcher when the configured one cannot be started.
			launcher = "JVIEW /cp:p";
			try {
				Runtime.getRuntime().exec(launcher + " " + "GXWS.temp.JAR" + " " + props + "com.genexus.deployment.client.Uninstall" + " /GXWS2");
			}
			catch (IOException e2) {
				// Si no puede correr el JAR 'de todas maneras quedará marcado
				// en el startup'
				MessageBox.show(LocaleMgr.getMessage("uninstall.deleteError", "GXWS.jar"), "Error", 64);
				// Neither launcher started, so GXWS.jar is left for reboot deletion and the temp
				// copy is removed now.
				removeOnStartup("GXWS.jar");
				new File("GXWS.temp.JAR").delete();
				return false;
			}
		}
		try {
			RegKey registro = new RegKey(2, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
					2);
			String keyName = "GeneXus Web Start Client";
			// With a custom location, the uninstall entry name carries clientDir in brackets, e.g.
			// "<name> [C:\dir]".
			if (nativeCode.hasCustomGXWSLocation())
				keyName = keyName + " [" + clientDir + "]";
			registro.deleteSubKey(keyName);
			registro.flush();
			registro.close();
		}
		catch (RegKeyException e) {}
		return true;
	}

	/**
	 * Any argument other than /GXWS, /GXWS2 or /CAB is treated as an application name. With no
	 * argument, only usage and the install path are printed.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("GXWS Uninstaller");
			System.err.println("Arguments: [ApplicationName | /GXWS | /CAB] ");
			System.err.println();
			System.err.println("GXWS installation path: " + clientDir);
			return;
		}
		Log.setClientDir(clientDir);
		try {
			// A failure is only logged. Relative names then resolve against the process's own
			// working directory.
			com.ms.wfc.io.File.setCurrentDirectory(clientDir);
		}
		catch (WFCException e) {
			Log.addLog(args[0], "Uninstall", e.toString());
		}
		try {
			appsIni = new ParseINI(clientDir + File.separator + "APPLICATIONS.INI");
			// Changes stay in memory until the explicit save in the application branch. The /GXWS
			// branch never saves.
			appsIni.setAutoSave(false);
		}
		catch (IOException e) {
			// A missing or unreadable INI yields an empty one, so an application uninstall then
			// ends in the "failed" message.
			appsIni = new ParseINI();
		}
		// Language comes from the INI, else the JVM's user.language, else "us".
		LocaleMgr.setLocale(appsIni.getGeneralProperty("Language", System.getProperty("user.language", "us")));
		if (args[0].equalsIgnoreCase("/GXWS")) {
			if (MessageBox.show(LocaleMgr.getMessage("uninstall.remove", "GeneXus Web Start"), "GeneXus Web Start",
					(MessageBox.YESNO | MessageBox.ICONQUESTION)) == MessageBox.NO)
				return;
			if (removeGXWS())
				MessageBox.show(LocaleMgr.getMessage("uninstall.succeded", "GeneXus Web Start"), "GeneXus Web Start",
						64);
			else {
				Log.addLog("GeneXus Web Start", "Uninstall", LocaleMgr.getMessage("uninstall.notSucceded", "GeneXus Web Start"));
				MessageBox.show(LocaleMgr.getMessage("uninstall.notSucceded", "GeneXus Web Start"), "GeneXus Web Start",
						64);
			}
			return;
		}
		// Child branch with no dialogs. It polls every 2 seconds and keeps looping for as long as
		// GXWS.jar exists and cannot be deleted.
		if (args[0].equalsIgnoreCase("/GXWS2")) {
			System.err.println("Please wait...");
			File f = new File("GXWS.jar");
			while (f.exists() && !f.delete()) {
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {}
			}
			return;
		}
		// Unlike /GXWS, this branch does not check for remaining applications and never touches
		// GXWS.jar.
		if (args[0].equalsIgnoreCase("/CAB")) {
			if (MessageBox.show(LocaleMgr.getMessage("uninstall.remove", "GXWS-Launcher.CAB"), "GeneXus Web Start",
					(MessageBox.YESNO | MessageBox.ICONQUESTION)) == MessageBox.YES) {
				if (removeGXWSLauncherCab())
					MessageBox.show(LocaleMgr.getMessage("uninstall.succeded", "GXWS-Launcher.CAB"), "GeneXus Web Start",
							64);
				else {
					MessageBox.show(LocaleMgr.getMessage("uninstall.notSucceded", "GXWS-Launcher.CAB"), "GeneXus Web Start",
							64);
				}
			}
			return;
		}
		final String appName = args[0];
		if (MessageBox.show(LocaleMgr.getMessage("uninstall.remove", appName), "GeneXus Web Start", (MessageBox.YESNO | MessageBox.ICONQUESTION)) == MessageBox.NO)
			return;
		// Runs before the section check, so the uninstall file's msg dialogs appear even for an
		// unregistered application.
		readApplicationUserUninstall(appName);
		try {
			// A missing section jumps to the generic "failed" message.
			if (appsIni.getSection(appName) == null) {
				throw new Exception();
			}
			if (!eliminarApp(appName)) {
				Log.addLog(appName, "Uninstall", LocaleMgr.getMessage("uninstall.notSucceded", appName));
				MessageBox.show(LocaleMgr.getMessage("uninstall.notSucceded", appName), "GeneXus Web Start", 64);
			}
			else
				MessageBox.show(LocaleMgr.getMessage("uninstall.succeded", appName), "GeneXus Web Start", 64);
			// Reached whenever the section existed, so a partial eliminarApp result is saved too.
			appsIni.save();
		}
		catch (Exception e) {
			Log.addLog(appName, "Uninstall", LocaleMgr.getMessage("uninstall.failed"));
			MessageBox.show(LocaleMgr.getMessage("uninstall.failed"), "GeneXus Web Start", 64);
		}
		finally {
			// Once the user has confirmed, the Windows uninstall entry named after the application
			// is removed on success, failure or an unknown name.
			try {
				RegKey registro = new RegKey(2, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
						2);
				registro.deleteSubKey(appName);
				registro.flush();
				registro.close();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Replaces the shared INI with the caller's and removes the uninstall entry before deleting.
	 * It neither reads the user uninstall file nor saves the INI, so persisting is left to the
	 * caller.
	 */
	public static boolean deleteApp(String appName, ParseINI appsIni) {
		Uninstall.appsIni = appsIni;
		try {
			RegKey registro = new RegKey(2, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
					2);
			registro.deleteSubKey(appName);
			registro.flush();
			registro.close();
		}
		catch (Exception e) {}
		return eliminarApp(appName);
	}

	// Docs: Add custom application user's files for uninstall & messages.
	private static void readApplicationUserUninstall(String app) {
		String runPath = appsIni.getProperty(app, "Run_Path", "");
		userFilesToDelete.removeAllElements();
		try {
			File uninstallFile = new File(runPath + File.separator + USER_UNINSTALL_FILE);

			// No uninstall file leaves the list empty.
			if (!uninstallFile.isFile()) {
				return;
			}
			FilterInputStream in = new BufferedInputStream(new FileInputStream(uninstallFile));

			XMLElementHandler xmlHandler = new XMLElementHandler(uninstallFile.getPath());
			XmlParser parser = new XmlParser();
			parser.setHandler(xmlHandler);

			parser.parse(null, null, in, null);
			XMLElement root = xmlHandler.getRoot();
			// Files
			for (Enumeration en = root.getSubElement("delete").elements(); en.hasMoreElements();) {
				String fileName = ((XMLElement)en.nextElement()).getExtraData();
				userFilesToDelete.addElement(fileName);
			}
			// Messages
			for (Enumeration en = root.getSubElement("msg").elements(); en.hasMoreElements();) {
				String message = ((XMLElement)en.nextElement()).getExtraData();
				MessageBox.show(message, "GeneXus Web Start", 64);
			}
			in.close();
			// Add file uninstall
			userFilesToDelete.addElement(USER_UNINSTALL_FILE);
		}
		catch (Exception e) {
			System.err.println("GXWS-CustomApplicationUninstall: " + e.toString());
			Log.addLog(app, "GXWS-CustomApplicationUninstall:", e.toString());
		}
	}

	private static void getContainerFiles(String AppName, Vector filesToDelete) {
		String file;
		Vector containers = ParseINI.parseLine(appsIni.getProperty(AppName, "Containers"), ";");
		ZipFile container;
		ParseINI packageManifest;
		com.genexus.deployment.client.HTTPJar.Version actualPackage;
		for (Enumeration e = containers.elements(); e.hasMoreElements();) {
			String containerName = (String)e.nextElement();
			try {
				// The container name is opened as given, so relative names resolve against the
				// current directory.
				container = new ZipFile(containerName);
				ZipEntry packageEntry = container.getEntry("META-INF/MANIFEST.MF");
				// A container without a manifest is logged and skipped. Other containers are still
				// processed.
				if (packageEntry == null) {
					container.close();
					throw new IOException("META-INF/MANIFEST.MF" + " not found");
				}
				packageManifest = new ParseINI(container.getInputStream(packageEntry));
				// archivos dentro de cada uno de los containers
				Vector containerFiles = ParseINI.parseLine(packageManifest.getGeneralProperty("ContainerFiles"), ";");
				Vector unRegs = ParseINI.parseLine(packageManifest.getGeneralProperty("ContainerUnregister"), ";");
				for (Enumeration e2 = containerFiles.elements(); e2.hasMoreElements();) {
					// get Version of the file
					actualPackage = new com.genexus.deployment.client.HTTPJar.Version((String)e2.nextElement());
					// When no separate local name is set, the file is placed under Run_Path,
					// defaulting to ".". Example: "lib.dll" with Run_Path "app1" becomes "app1" +
					// separator + "lib.dll".
					if (actualPackage.getLocalJarName().equals(actualPackage.getJarName())) {
						actualPackage.setLocalJarName(appsIni.getProperty(AppName, "Run_Path", ".") + File.separator
								+ actualPackage.getJarName());
					}
					if (unRegs.contains(actualPackage.getJarName())) {
						// An unregister failure is only logged, and the file is still queued for
						// deletion.
						if (!DllManager.unregisterServer(actualPackage.getLocalJarName())) {
							Log.addLog(AppName, "Uninstall", "Cannot Unregister DLL: " + actualPackage.getLocalJarName());
						}
					}
					file = actualPackage.getLocalJarName();
					filesToDelete.addElement(file);
				}
				container.close();
			}
			catch (IOException e1) {
				Log.addLog(AppName, "Process Containers", e1.toString());
			}
		}
	}

	private static boolean isNT() {
		// The high bit of GetVersion is set on the Win95/98 family.
		if ((Kernel32.GetVersion() & 0x80000000) != 0) {
			// OS is win95/win98
			return false;
		}
		else {
			return true;
		}
	}

	private final static void removeOnStartup(String fileName) {
		if (isNT()) {
			Kernel32.MoveFileEx(fileName, null, MOVEFILE_DELAY_UNTIL_REBOOT);
		}
		else {
			StringBuffer sWinDir = new StringBuffer(1024);
			Kernel32.GetWindowsDirectory(sWinDir, 1024);
			Kernel32.WritePrivateProfileString("Rename", "NUL", fileName, sWinDir.toString() + "\\wininit.ini");
		}
	}

	/**
	 * Same launcher file and registry cleanup as removeGXWS. Here, a file that cannot be deleted
	 * shows an error and returns false instead of being scheduled for reboot. Registry errors are
	 * ignored, so otherwise true is returned.
	 */
	private static boolean removeGXWSLauncherCab() {
		try {
			RegKey key = new RegKey(2, "SOFTWARE\\Microsoft\\Code Store Database\\Global Namespace\\Java Packages\\com\\genexus\\deployment\\client\\launcher", 1);
			String cabPath = key.getStringValue("Path", "");
			File f;
			if ((f = new File(cabPath)).exists() && !f.delete()) {
				MessageBox.show(LocaleMgr.getMessage("uninstall.deleteError", f.getName()), "Error", 64);
				return false;
			}
			cabPath = key.getStringValue("Signer", "");
			if (!cabPath.equals("") && (f = new File(cabPath)).exists() && !f.delete()) {
				MessageBox.show(LocaleMgr.getMessage("uninstall.deleteError", f.getName()), "Error", 64);
				return false;
			}
			key.flush();
			key.close();
			// Delete registry keys...
			String key2Erase = "\\com\\genexus\\deployment\\client";
			String section;
			while (!key2Erase.equals("")) {
				section = key2Erase.substring(key2Erase.lastIndexOf('\\') + 1);
				RegistryKey subKey = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Code Store Database\\Global Namespace\\Java Packages"
								+ key2Erase.substring(0, key2Erase.lastIndexOf('\\')), false);
				subKey.deleteSubKey(section);
				int result = subKey.getSubKeyCount();
				subKey.close();
				if (result != 0) {
					break;
				}
				key2Erase = key2Erase.substring(0, key2Erase.lastIndexOf('\\'));
			}
		}
		catch (Exception e1) {}
		try {
			RegistryKey key = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Code Store Database\\Distribution Units", false);
			key.deleteSubKeyTree("GeneXus Web Start Launcher");
			key.close();
		}
		catch (Exception e) {}	
		return true;
	}
}
