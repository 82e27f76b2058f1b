/*
 * Checks ParseINI on files and on streams. Covered are GXWSVersionUpdater's migration of an old
 * file, the parsing of sections, general properties and manifest continuation lines, and lookups
 * with fallbacks. Also covered are list-valued properties, section renames and parseLine
 * tokenizing. The last tests cover the serialized section exchanged between two instances and the
 * autosave switch.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * APPLICATIONS.INI: its migration and the store rules the jobs rest on.
 */
public class ParseIniTest
{
	@TempDir
	File dir;

	@Test
	public void oldApplicationsIniIsMigrated() throws Exception
	{
		File file = new File(dir, "APPLICATIONS.INI");
		// The old format: a Server_List entry without a scheme, Pass_Data without an
		// authentication scheme, and a User key inside the application section.
		TestKit.write(file, "Server_List=old.host/apps;http://new.host/apps\nPass_Data_old.host/apps=apps;john;secret\n\n[Demo]\nUser=john\nServerName=http://old.host\n");
		ParseINI ini = new ParseINI(file.getPath());
		assertTrue(GXWSVersionUpdater.updateApplicationsIni(ini));

		ParseINI saved = new ParseINI(file.getPath());
		assertEquals("1.0.0.3", saved.getGeneralProperty("IniVersion"));
		// Migration appends the Basic scheme and stores the entry scrambled, so the raw value no
		// longer shows the password.
		assertEquals("apps;john;secret;Basic", Utilities.descramble(saved.getGeneralProperty("Pass_Data_old.host/apps")));
		assertFalse(saved.getGeneralProperty("Pass_Data_old.host/apps").contains("secret"));
		assertEquals(List.of("http://new.host/apps", "http://old.host/apps"), ParseINI.parseLine(saved.getGeneralProperty("Server_List"), ";"));
		assertNull(saved.getProperty("Demo", "User"));
		assertEquals("http://old.host", saved.getProperty("Demo", "ServerName"));
	}

	@Test
	public void sectionsGeneralPropertiesAndManifests() throws Exception
	{
		ParseINI ini = new ParseINI(new ByteArrayInputStream(("Language=es\n; comment\n[Demo]\nMains=a.Main;b.Main\nlib/a.jar&version=1.2\n[Other]\nKey=x\n").getBytes()));
		assertEquals("es", ini.getGeneralProperty("Language"));
		// A key without a value of its own, such as "lib/a.jar&version=1.2", is split at the first
		// "=".
		assertEquals("1.2", ini.getSection("Demo").get("lib/a.jar&version"));
		assertEquals(List.of("Demo", "Other"), Collections.list(ini.sectionNames()));
		assertNull(ini.getSection("Missing"));
		// getAlias maps a name given in any case to the section name as stored.
		assertEquals("Demo", ini.getAlias("demo"));

		// Manifest style uses ": " separators, and a line that starts with a space continues the
		// previous value; "Pass_Data_h:8080/apps=v" still splits at "=" despite the colon in its
		// key.
		ParseINI manifest = new ParseINI(new ByteArrayInputStream("Manifest-Version: 1.0\nContainerFiles: lib/x.dll;\n lib/y.dll\nPass_Data_h:8080/apps=v\n".getBytes()));
		assertEquals("lib/x.dll;lib/y.dll", manifest.getGeneralProperty("ContainerFiles"));
		assertEquals("v", manifest.getGeneralProperty("Pass_Data_h:8080/apps"));
	}

	@Test
	public void lookupSetupAndItemLists()
	{
		ParseINI ini = new ParseINI();
		ini.setGeneralProperty("DontProxyFor", "all");
		ini.setProperty("Demo", "Launcher", "java -cp");
		// Lookup goes from the section to the general properties to the default: DontProxyFor
		// exists only in general, Launcher in the section, and Missing in neither.
		assertEquals("all", ini.getLookupProperty("Demo", "DontProxyFor", "none"));
		assertEquals("java -cp", ini.getLookupProperty("Demo", "Launcher", "javaw -cp"));
		assertEquals("x", ini.getLookupProperty("Demo", "Missing", "x"));
		// setupGeneralProperty leaves a value that already exists unchanged.
		ini.setupGeneralProperty("DontProxyFor", "other");
		assertEquals("all", ini.getGeneralProperty("DontProxyFor"));
		assertFalse(ini.getBooleanGeneralProperty("Missing", false));

		assertTrue(ini.addItemToGeneralProperty("Server_List", "http://a", ";"));
		assertTrue(ini.addItemToGeneralProperty("Server_List", "http://b", ";"));
		// Adding an item already in the list returns false, and so does removing one that is
		// absent.
		assertFalse(ini.addItemToGeneralProperty("Server_List", "http://a", ";"));
		assertTrue(ini.removeItemFromGeneralProperty("Server_List", "http://a", ";"));
		assertFalse(ini.removeItemFromGeneralProperty("Server_List", "http://a", ";"));
		assertEquals("http://b", ini.getGeneralProperty("Server_List"));

		ini.setProperty("Other", "k", "v");
		// renameSection takes the new name first; it refuses when that name already exists,
		// otherwise it moves every key.
		assertFalse(ini.renameSection("Other", "Demo"));
		assertTrue(ini.renameSection("Renamed", "Demo"));
		assertEquals("java -cp", ini.getProperty("Renamed", "Launcher"));
		assertFalse(ini.sectionExists("Demo"));
	}

	@Test
	public void parseLineKeepsQuotedTokensWhole()
	{
		assertEquals(List.of("/usr/bin/java", "-cp", "/home/a b/GXWS.jar", "Main"), ParseINI.parseLine("/usr/bin/java  -cp \"/home/a b/GXWS.jar\" Main", " "));
		// Quotes are removed from tokens; a leading empty token is kept, while the empty and
		// trailing tokens in "a.jar;;b.jar;" are dropped.
		assertEquals(List.of("", "john", "pw", "NTLM"), ParseINI.parseLine(";john;pw;\"NTLM\"", ";"));
		assertEquals(List.of("a.jar", "b.jar"), ParseINI.parseLine("a.jar;;b.jar;", ";"));
		assertTrue(ParseINI.parseLine(null, ";").isEmpty());
		assertEquals("1.0; 2.0", ParseINI.removeExtraSpaces("  1.0;   2.0"));
		// removeExtraSpaces trims the leading spaces and collapses each run of spaces into one.
		assertEquals("", ParseINI.removeExtraSpaces("   "));
	}

	@Test
	public void serializedSectionCarriesRemovalsAndEndsItself() throws Exception
	{
		ParseINI parent = new ParseINI();
		parent.setGeneralProperty("Language", "en");
		parent.setGeneralProperty("Gone", "x");
		parent.setProperty("Demo", "ServerName", "http://h");
		parent.setProperty("Demo", "Stale", "y");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes);
		// The serialized section ends with its own marker, so the reader stops there and leaves
		// "OK" on the stream.
		parent.serializeSection("Demo", out, true);
		out.println("OK");

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ParseINI child = new ParseINI();
		assertEquals("Demo", child.unserializeSection(in));
		assertEquals("OK", in.readLine());
		child.removeGeneralProperty("Gone");
		child.removeProperty("Demo", "Stale");
		child.setProperty("Demo", "Mains", "demo.Main;");

		bytes.reset();
		// Removals made in the child travel with the section, so Gone and Stale disappear from the
		// parent while Language survives.
		child.serializeSection("Demo", bytes, true);
		parent.unserializeSection(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertNull(parent.getGeneralProperty("Gone"));
		assertNull(parent.getProperty("Demo", "Stale"));
		assertEquals("demo.Main;", parent.getProperty("Demo", "Mains"));
		assertEquals("en", parent.getGeneralProperty("Language"));
	}

	@Test
	public void savedFileReadsBackAndAutoSaveCanBeOff() throws Exception
	{
		File file = new File(dir, "sub/APPLICATIONS.INI");
		// A ParseINI built on a path saves after every change, creating the missing sub directory,
		// so a second reader sees the value with a non-ASCII letter and an "=" intact.
		ParseINI ini = new ParseINI(file.getPath());
		ini.setGeneralProperty("Language", "es");
		ini.setProperty("Demo", "Description", "Aplicación = demo");
		ParseINI read = new ParseINI(file.getPath());
		assertEquals("Aplicación = demo", read.getProperty("Demo", "Description"));

		// With autosave off, removeSection changes only memory until save() writes the file.
		read.setAutoSave(false);
		read.removeSection("Demo");
		assertTrue(new ParseINI(file.getPath()).sectionExists("Demo"));
		read.save();
		assertFalse(new ParseINI(file.getPath()).sectionExists("Demo"));
	}
}
