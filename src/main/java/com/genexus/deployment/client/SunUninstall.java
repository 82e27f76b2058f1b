/*
 * Uninstalls the application named on the command line, or with /GXWS the client itself, after a
 * Yes/No confirmation. main loads APPLICATIONS.INI with autosave off. For an application,
 * readApplicationUserUninstall fills the static userFilesToDelete, then deleteApp removes files,
 * shortcuts and the section, and the store is saved once at the end. Errors are logged and shown
 * in dialogs, and the process exits with 0 on success and 1 otherwise.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.genexus.deployment.client.XMLParser.XMLElement;
import com.genexus.deployment.client.XMLParser.XMLElementHandler;
import com.genexus.deployment.client.XMLParser.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

/**
 * The Swing twin of Uninstall: removes an application's files, run path, container files,
 * shortcuts, section and the user files listed in its Application.uninstall; with /GXWS, the
 * client itself once no application is left.
 */
public class SunUninstall
{
	private static final String TITLE = "GeneXus Web Start";
	private static final String USER_UNINSTALL_FILE = "Application.uninstall";
	private static INativeFunctions nativeCode = NativeFunctions.getInstance();
	private static String clientDir = nativeCode.getClientDir();
	/**
	 * Shared state between readApplicationUserUninstall, which clears and fills it, and deleteApp,
	 * which reads it, so the reader must run first.
	 */
	private static Vector userFilesToDelete = new Vector();
	/**
	 * removeGXWS deletes these from the client directory in this order and ignores any failure.
	 */
	private static final String[] GXWS_FILES = { "application.ico", "GeneXus Web Start.ico", "APPLICATIONS.INI", "GXWS.temp.JAR", "GXWS.jar" };

	/**
	 * Appended to a label to form the shortcut's file name: ".lnk" on Windows, nothing on other
	 * platforms.
	 */
	private static String shortcutSuffix()
	{
		return nativeCode.getPlatform() == INativeFunctions.ID_Windows ? ".lnk" : "";
	}

	private static void error(String appName, String message)
	{
		Log.addLog(appName, "Uninstall", message);
		JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static boolean deleteApp(String appName, ParseINI appsIni)
	{
		// Local_Files is a ';' list of paths relative to clientDir; a missing key gives an empty
		// Vector, since parseLine returns one for null.
		Vector filesToDelete = ParseINI.parseLine(appsIni.getProperty(appName, "Local_Files"), ";");
		String runPath = appsIni.getProperty(appName, "Run_Path", "");
		if (!runPath.equals(""))
			filesToDelete.addElement(runPath + File.separator + "client.cfg");
		getContainerFiles(appsIni, appName, filesToDelete);
		// The first pass only checks: a file that exists but cannot be written stops the uninstall
		// before anything is removed.
		for (Enumeration en = filesToDelete.elements(); en.hasMoreElements();)
		{
			String file = (String) en.nextElement();
			File delf = new File(clientDir, file);
			if (delf.exists() && !delf.canWrite())
			{
				error(appName, LocaleMgr.getMessage("uninstall.deleteError", file));
				return false;
			}
		}

		// Both the per-user and the all-users shortcut settings are tried, and an empty setting is
		// skipped.
		String[] folders = { appsIni.getGeneralProperty("ShortcutsFolder", ""), appsIni.getGeneralProperty("ShortcutsFolderAllUsers", "") };
		for (int i = 0; i < folders.length; i++)
		{
			if (folders[i].equals("")) continue;
			File appFolder = new File(nativeCode.getShortcutsFolderForApp(appsIni, appName, folders[i]), Utilities.setValidFilename(appName));
			for (Enumeration e = ParseINI.parseLine(appsIni.getProperty(appName, "Mains"), ";").elements(); e.hasMoreElements();)
			{
				String main = (String) e.nextElement();
				// The label is UserMainDesc, else MainDesc, else the main's own name; it is then
				// made file-safe and suffixed to match the shortcut file.
				String label = appsIni.getProperty(appName, main + "UserMainDesc", appsIni.getProperty(appName, main + "MainDesc", main));
				new File(appFolder, Utilities.setValidFilename(label) + shortcutSuffix()).delete();
			}
			// File.delete removes a folder only when it is empty, and shortcut failures are never
			// reported.
			appFolder.delete();
		}

		// The second pass deletes. If one delete fails, the files removed earlier stay removed,
		// but the section is kept and false is returned.
		for (Enumeration en = filesToDelete.elements(); en.hasMoreElements();)
		{
			String file = (String) en.nextElement();
			File delf = new File(clientDir, file);
			if (delf.exists() && !delf.delete())
			{
				error(appName, LocaleMgr.getMessage("uninstall.deleteError", file));
				return false;
			}
		}
		// User files are relative to the run path unless they are absolute. A failure is only
		// logged and does not stop the uninstall.
		for (Enumeration en = userFilesToDelete.elements(); en.hasMoreElements();)
		{
			String file = (String) en.nextElement();
			File deleteFile = new File(file).isAbsolute() ? new File(file) : new File(new File(clientDir, runPath), file);
			if (deleteFile.exists() && !deleteFile.delete())
				Log.addLog(appName, "Uninstall", LocaleMgr.getMessage("uninstall.deleteError", file));
		}
		// getAlias finds the stored name regardless of case. Only memory changes here, since
		// autosave is off and main saves afterwards.
		appsIni.removeSection(appsIni.getAlias(appName));
		// These folders go only if empty, because File.delete does not remove a non-empty
		// directory.
		new File(clientDir, appName).delete();
		if (!runPath.equals(""))
			new File(clientDir, runPath).delete();
		return true;
	}

	/**
	 * Each container in Containers is a zip whose manifest's ContainerFiles lists versions. A
	 * local name equal to the jar name is placed under Run_Path, or '.' if that is unset. For
	 * example, lib.jar with Run_Path app gives app plus the separator plus lib.jar. A container
	 * that fails is logged and the next one is still processed.
	 */
	private static void getContainerFiles(ParseINI appsIni, String appName, Vector filesToDelete)
	{
		for (Enumeration e = ParseINI.parseLine(appsIni.getProperty(appName, "Containers"), ";").elements(); e.hasMoreElements();)
		{
			String containerName = (String) e.nextElement();
			try
			{
				ZipFile container = new ZipFile(new File(clientDir, containerName));
				ZipEntry packageEntry = container.getEntry("META-INF/MANIFEST.MF");
				if (packageEntry == null)
				{
					container.close();
					// Closed before throwing so that the catch below only needs to log.
					throw new IOException("META-INF/MANIFEST.MF not found");
				}
				ParseINI packageManifest = new ParseINI(container.getInputStream(packageEntry));
				for (Enumeration e2 = ParseINI.parseLine(packageManifest.getGeneralProperty("ContainerFiles"), ";").elements(); e2.hasMoreElements();)
				{
					com.genexus.deployment.client.HTTPJar.Version actualPackage = new com.genexus.deployment.client.HTTPJar.Version((String) e2.nextElement());
					if (actualPackage.getLocalJarName().equals(actualPackage.getJarName()))
						actualPackage.setLocalJarName(appsIni.getProperty(appName, "Run_Path", ".") + File.separator + actualPackage.getJarName());
					filesToDelete.addElement(actualPackage.getLocalJarName());
				}
				container.close();
			}
			catch (IOException e1)
			{
				Log.addLog(appName, "Process Containers", e1.toString());
			}
		}
	}

	/**
	 * Reads Application.uninstall from the run path. Each delete element's text becomes a file to
	 * remove and each msg element is shown in a dialog. If the file is missing the list stays
	 * empty. On a failure, the entries read so far are kept and the error is logged.
	 */
	private static void readApplicationUserUninstall(ParseINI appsIni, String app)
	{
		userFilesToDelete.removeAllElements();
		File uninstallFile = new File(new File(clientDir, appsIni.getProperty(app, "Run_Path", "")), USER_UNINSTALL_FILE);
		if (!uninstallFile.isFile()) return;
		try
		{
			InputStream in = new FileInputStream(uninstallFile);
			XMLElementHandler xmlHandler = new XMLElementHandler(uninstallFile.getPath());
			XmlParser parser = new XmlParser();
			parser.setHandler(xmlHandler);
			parser.parse(null, null, in, null);
			in.close();
			XMLElement root = xmlHandler.getRoot();
			for (Enumeration en = root.getSubElement("delete").elements(); en.hasMoreElements();)
				userFilesToDelete.addElement(((XMLElement) en.nextElement()).getExtraData());
			for (Enumeration en = root.getSubElement("msg").elements(); en.hasMoreElements();)
				JOptionPane.showMessageDialog(null, ((XMLElement) en.nextElement()).getExtraData(), TITLE, JOptionPane.INFORMATION_MESSAGE);
			// Added after both loops, so the descriptor itself is deleted only when it was read
			// completely.
			userFilesToDelete.addElement(USER_UNINSTALL_FILE);
		}
		catch (Exception e)
		{
			Log.addLog(app, "GXWS-CustomApplicationUninstall:", e.toString());
		}
	}

	/**
	 * Refuses while any application section remains. Otherwise it removes the client's shortcut
	 * and folder from both shortcut locations and every GXWS_FILES entry, ignoring failures, and
	 * returns true.
	 */
	private static boolean removeGXWS(ParseINI appsIni)
	{
		if (appsIni.sectionNames().hasMoreElements())
		{
			Log.addLog(TITLE, "Uninstall", LocaleMgr.getMessage("uninstall.GXWSunsuccesful"));
			JOptionPane.showMessageDialog(null, LocaleMgr.getMessage("uninstall.GXWSunsuccesful"), TITLE, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		String[] folders = { appsIni.getGeneralProperty("ShortcutsFolder", ""), appsIni.getGeneralProperty("ShortcutsFolderAllUsers", "") };
		for (int i = 0; i < folders.length; i++)
		{
			if (folders[i].equals("")) continue;
			String folder = nativeCode.getShortcutsFolderForApp(appsIni, null, folders[i]);
			new File(folder, nativeCode.getPlatform() == INativeFunctions.ID_Windows ? "GeneXus Web Start.lnk" : "GXWS").delete();
			new File(folder).delete();
		}
		for (int i = 0; i < GXWS_FILES.length; i++)
			new File(clientDir, GXWS_FILES[i]).delete();
		return true;
	}

	public static void main(String[] args)
	{
		// With no argument it prints usage and returns without System.exit.
		if (args.length < 1)
		{
			System.err.println("GXWS Uninstaller");
			System.err.println("Arguments: [ApplicationName | /GXWS] ");
			System.err.println();
			System.err.println("GXWS installation path: " + clientDir);
			return;
		}
		Log.setClientDir(clientDir);
		ParseINI appsIni;
		try
		{
			// A missing file gives an empty store. Autosave is off, so the store is written only
			// by the explicit save after deleteApp; an unreadable file falls back to a store with
			// no file, whose save does nothing.
			appsIni = new ParseINI(clientDir + File.separator + "APPLICATIONS.INI");
			appsIni.setAutoSave(false);
		}
		catch (IOException e)
		{
			appsIni = new ParseINI();
		}
		// The Language general property, else the JVM's user.language, else "us".
		LocaleMgr.setLocale(appsIni.getGeneralProperty("Language", System.getProperty("user.language", "us")));
		String appName = args[0].equalsIgnoreCase("/GXWS") ? TITLE : args[0];
		// Any answer but Yes exits with 1 before anything changes.
		if (JOptionPane.showConfirmDialog(null, LocaleMgr.getMessage("uninstall.remove", appName), TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			System.exit(1);
		boolean done;
		if (args[0].equalsIgnoreCase("/GXWS"))
			done = removeGXWS(appsIni);
		else if (appsIni.getSection(appName) == null)
		{
			// getSection matches the exact case, so a differently cased name ends here with exit
			// code 1.
			Log.addLog(appName, "Uninstall", LocaleMgr.getMessage("uninstall.failed"));
			JOptionPane.showMessageDialog(null, LocaleMgr.getMessage("uninstall.failed"), TITLE, JOptionPane.INFORMATION_MESSAGE);
			System.exit(1);
			return;
		}
		else
		{
			// Must run before deleteApp, which deletes the collected files and then removes the
			// section holding Run_Path.
			readApplicationUserUninstall(appsIni, appName);
			done = deleteApp(appName, appsIni);
			try
			{
				// Saved even when deleteApp failed; in that case the section is still present.
				appsIni.save();
			}
			catch (IOException e)
			{
				Log.addLog(appName, "Uninstall", e.toString());
			}
		}
		// In /GXWS mode a refusal has already shown its own message, so only an application
		// failure shows notSucceded.
		if (done)
			JOptionPane.showMessageDialog(null, LocaleMgr.getMessage("uninstall.succeded", appName), TITLE, JOptionPane.INFORMATION_MESSAGE);
		else if (!args[0].equalsIgnoreCase("/GXWS"))
			JOptionPane.showMessageDialog(null, LocaleMgr.getMessage("uninstall.notSucceded", appName), TITLE, JOptionPane.INFORMATION_MESSAGE);
		System.exit(done ? 0 : 1);
	}
}
