/*
 * Runs the Downloader as a separate process through DownloaderDriver. It works against a temporary
 * server folder, either served over HTTP by TestKit or read directly through a file: URL. Each
 * test publishes FILES.INI, a JNLP descriptor and jars with publish, and builds the application's
 * INI section with section. It then loads the application and checks the commands the child
 * printed and the properties it sent back into the section. Reusing the same client folder across
 * loads shows that a second load of an unchanged version reports no update.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Downloader child against a local HTTP server and a file: folder.
 */
public class DownloaderTest
{
	@TempDir
	File dir;
	HttpServer server;

	@AfterEach
	void stop()
	{
		// Tests that read a file: folder never start a server, so it can still be null here.
		if (server != null) server.stop(0);
	}

	static final String MAIN = "package demo; public class Main { public static void main(String[] a) { System.out.println(\"v\"); } }";

	/**
	 * A server folder with apps/FILES.INI, apps/Demo.JNLP, a main jar of the given version and the
	 * lib.jar its Class-Path names.
	 */
	static File publish(File root, String version, String jarAttributes) throws Exception
	{
		File apps = new File(root, "apps");
		// FILES.INI and the JNLP carry the same version string, so republishing with a new version
		// changes both, along with the jar's Specification-Version.
		TestKit.write(new File(apps, "FILES.INI"), "[Applications]\nDemo=" + version + "\n");
		// jarAttributes is spliced into the main jar element, which lets tests add versioning,
		// crc, filesize or exactVersion attributes.
		TestKit.write(new File(apps, "Demo.JNLP"), "<?xml version=\"1.0\"?>\n<jnlp version=\"" + version + "\">\n"
			+ " <information><vendor>Acme</vendor><description>Demo application</description></information>\n"
			+ " <resources>\n  <jar href=\"demo.jar\" kind=\"main\" " + jarAttributes + "/>\n"
			+ "  <property name=\"RuntimeArgs\" value=\"x=1\"/>\n  <generalProperty name=\"MaxSimultaneous\" value=\"2\"/>\n </resources>\n</jnlp>\n");
		// The Class-Path entry pulls lib.jar into the application, and the demo_MainMainDesc entry
		// comes back as the demo.MainMainDesc property in the first test.
		TestKit.appJar(apps, "demo.jar", "demo.Main", MAIN, Map.of("Specification-Version", version, "Main-Class", "demo.Main", "Class-Path", "lib.jar", "demo_MainMainDesc", "Demo main"));
		TestKit.appJar(apps, "lib.jar", "demo.Lib", "package demo; public class Lib {}", Map.of("Specification-Version", "1.0"));
		return apps;
	}

	static ParseINI section(String serverUrl)
	{
		ParseINI ini = new ParseINI();
		ini.setProperty("Demo", "ServerName", serverUrl);
		ini.setProperty("Demo", "ServerAppName", "apps/Demo");
		ini.setGeneralProperty("Language", "en");
		return ini;
	}

	@Test
	public void loadsAnApplicationAndUpdatesOnlyWhatChanged() throws Exception
	{
		File root = new File(dir, "server"), client = new File(dir, "client");
		client.mkdirs();
		publish(root, "1.0", "");
		// Without a user or password the server asks for no credentials;
		// storedCredentialsAnswerTheServer passes both.
		server = TestKit.serve(root, null, null);
		ParseINI ini = section(TestKit.url(server));
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			// load sends INIT, feeds the section in and replaces ini's section with the one the
			// child sends back, so the asserts below read the child's results.
			d.load(ini, "Demo");
			assertTrue(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}
		assertTrue(new File(client, "demo.jar").isFile());
		assertTrue(new File(client, "lib.jar").isFile());
		// The main jar comes first, then the lib.jar named by its Class-Path, each followed by a
		// semicolon.
		assertEquals("demo.jar;lib.jar;", ini.getProperty("Demo", "Local_Files"));
		assertEquals("demo.Main;", ini.getProperty("Demo", "Mains"));
		assertEquals("Demo main", ini.getProperty("Demo", "demo.MainMainDesc"));
		assertEquals("1.0", ini.getProperty("Demo", "InstalledVersion"));
		assertEquals("Demo application", ini.getProperty("Demo", "Description"));
		assertEquals("Acme", ini.getProperty("Demo", "Vendor"));
		assertEquals("ANY", ini.getProperty("Demo", "TARGET_VM"));
		assertEquals("x=1", ini.getProperty("Demo", "RuntimeArgs"));
		// The JNLP's generalProperty ends up among the general properties rather than in the Demo
		// section, unlike its property element.
		assertEquals("2", ini.getGeneralProperty("MaxSimultaneous"));

		// Nothing has been republished, so the client already holds 1.0 and no UPDATED command
		// appears.
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertFalse(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}

		// Republishing as 1.1 makes the third load update, and the downloaded jar's manifest then
		// reports 1.1.
		publish(root, "1.1", "");
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertTrue(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}
		assertEquals("1.1", ini.getProperty("Demo", "InstalledVersion"));
		assertEquals("1.1", com.genexus.deployment.client.HTTPJar.HTTPJar_jnlp.getFileVersion(new File(client, "demo.jar").getPath()));
	}

	@Test
	public void loadsFromAFileFolderWithCrcVersioning() throws Exception
	{
		File root = new File(dir, "server"), client = new File(dir, "client");
		client.mkdirs();
		File apps = publish(root, "1.0", "");
		// The jar's length and CRC32 are taken first, and the descriptors are then republished
		// with them. Republishing rebuilds demo.jar, so the saved bytes are written back to keep
		// the file equal to what filesize and crc describe.
		byte[] jar = java.nio.file.Files.readAllBytes(new File(apps, "demo.jar").toPath());
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(jar);
		publish(root, "1.0", "versioning=\"CRC\" filesize=\"" + jar.length + "\" crc=\"" + crc.getValue() + "\"");
		java.nio.file.Files.write(new File(apps, "demo.jar").toPath(), jar);
		// as the loader stores a file: server: its first folder, and the path from there
		String path = root.getPath().substring(1);
		ParseINI ini = section("file://" + path.substring(0, path.indexOf('/')));
		ini.setProperty("Demo", "ServerAppName", path.substring(path.indexOf('/') + 1) + "/apps/Demo");
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertTrue(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}
		assertTrue(new File(client, "demo.jar").isFile());
		// The size and CRC still match the client's demo.jar, so this load fetches nothing.
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertFalse(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}
	}

	@Test
	public void anExactVersionKeepsItsOwnFile() throws Exception
	{
		File root = new File(dir, "server"), client = new File(dir, "client");
		client.mkdirs();
		// With exactVersion the version goes into the local file name, so demo.jar at 1.0 is
		// stored as demo1.0.jar, and the version is recorded under demo.jar&version.
		publish(root, "1.0", "version=\"1.0\" exactVersion=\"true\"");
		server = TestKit.serve(root, null, null);
		ParseINI ini = section(TestKit.url(server));
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
		}
		assertTrue(new File(client, "demo1.0.jar").isFile());
		assertEquals("demo1.0.jar;lib.jar;", ini.getProperty("Demo", "Local_Files"));
		assertEquals("1.0", ini.getProperty("Demo", "demo.jar&version"));
	}

	@Test
	public void aMissingJnlpIsADownloadError() throws Exception
	{
		File client = new File(dir, "client");
		client.mkdirs();
		// The served folder holds no files, so the descriptor request fails.
		server = TestKit.serve(new File(dir, "empty"), null, null);
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(section(TestKit.url(server)), "Demo");
			assertTrue(d.seen.contains("COMMAND: DOWNLOAD ERROR"), d.seen.toString());
		}
	}

	@Test
	public void aMissingChecksumFileFailsAClassVersionedLoad() throws Exception
	{
		File root = new File(dir, "server"), client = new File(dir, "client");
		client.mkdirs();
		// CLASS versioning points at a dependencyPath holding only a manifest, so the checksum
		// file is absent; the test then also checks that the failure leaves no TMPFILE.0 behind.
		TestKit.write(new File(publish(root, "1.0", "versioning=\"CLASS\" dependencyPath=\"classes\""), "classes/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\n");
		server = TestKit.serve(root, null, null);
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(section(TestKit.url(server)), "Demo");
			assertTrue(d.seen.contains("COMMAND: DOWNLOAD ERROR"), d.seen.toString());
		}
		assertFalse(new File(client, "TMPFILE.0").exists());
	}

	@Test
	public void versionsAndFileAnswers() throws Exception
	{
		// The comparison goes part by part and numerically: 1.10 beats 1.9, a longer version beats
		// its own prefix, and equal versions are not greater.
		assertTrue(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("2", "1.9"));
		assertTrue(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("1.0.1", "1.0"));
		assertFalse(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("1.0", "1.0.1"));
		assertTrue(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("1.10", "1.9"));
		assertFalse(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("1.0", "1.0"));

		// a file: answer whose stream was asked for first still gives the whole file
		TestKit.write(new File(dir, "apps/FILES.INI"), "[Applications]\nDemo=1.0\n");
		String path = dir.getPath().substring(1);
		// As in the CRC test, the first folder becomes the URL's host and the rest becomes the Get
		// path.
		HTTPClient.HTTPResponse r = new HTTPClient.FileConnection(new java.net.URL("file://" + path.substring(0, path.indexOf('/'))))
			.Get(path.substring(path.indexOf('/') + 1) + "/apps/FILES.INI", null, null);
		r.getInputStream();
		assertEquals("[Applications]\nDemo=1.0\n", new String(r.getData(), "UTF-8"));
	}

	@Test
	public void storedCredentialsAnswerTheServer() throws Exception
	{
		File root = new File(dir, "server"), client = new File(dir, "client");
		client.mkdirs();
		publish(root, "1.0", "");
		server = TestKit.serve(root, "john", "secret");
		ParseINI ini = section(TestKit.url(server));
		// Pointing UserPassManager at ini makes saveServerItem store its entries in ini, which
		// load then hands to the child.
		UserPassManager.setAppsIni(ini);
		// With a wrong password stored for the /apps folder the load ends in DOWNLOAD ERROR;
		// saving the right one over it lets the next load update.
		UserPassManager.saveServerItem(new ServerItem(TestKit.url(server) + "/apps", "john", "wrong", "apps", "Basic", false));
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertTrue(d.seen.contains("COMMAND: DOWNLOAD ERROR"), d.seen.toString());
		}
		UserPassManager.saveServerItem(new ServerItem(TestKit.url(server) + "/apps", "john", "secret", "apps", "Basic", false));
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertTrue(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}
	}

	@Test
	public void sendVersionAndHelp() throws Exception
	{
		File root = new File(dir, "server");
		publish(root, "2.5", "");
		server = TestKit.serve(root, null, null);
		try (DownloaderDriver d = new DownloaderDriver(dir))
		{
			// HELP prints the usage text, whose SEND VERSION line is checked below among the seen
			// lines.
			d.send("HELP");
			d.send("SEND VERSION");
			d.readUntil("COMMAND: SEND DATA");
			// SEND VERSION reads five lines: the folder plus application name, the server, then an
			// empty user, password and realm.
			for (String line : List.of("apps/Demo", TestKit.url(server), "", "", "")) d.send(line);
			d.readUntil("COMMAND: VERSION");
			assertTrue(d.seen.contains("SEND VERSION [ent] dir+appName [ent] server [ent] user [ent] password [ent] realm [ent]"), d.seen.toString());
			// Clearing seen first puts the first line after VERSION, the published 2.5, at index
			// 0.
			d.seen.clear();
			d.readUntil("COMMAND: EXIT");
			assertEquals("2.5", d.seen.get(0));
		}
	}
}
