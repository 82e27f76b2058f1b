/*
 * Runs the full GXWS loader as a separate JVM from a client folder that TestKit.installClient puts
 * in a temporary home, the way its shortcuts run it, against a temporary server folder. publish
 * writes FILES.INI, a JNLP and a demo.jar whose main writes its version and arguments to ran.txt
 * in its working folder, so each test sees which version ran and with what. loader adds a Launcher
 * setting so the programs the loader starts share that home. Tests that answer native windows
 * through Dialogs or xdotool need an X display.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The loader, GXWS with a server, an application and a main, run in the client directory of a
 * temporary home as its shortcuts run it.
 */
public class LoaderTest
{
	@TempDir
	File dir;
	/**
	 * install sets these again before each test: the temporary home, the client folder installed
	 * in it, and the server folder that publish writes into.
	 */
	File home, clientDir, root;
	HttpServer server;

	@BeforeEach
	void install() throws Exception
	{
		home = new File(dir, "home");
		clientDir = TestKit.installClient(home);
		root = new File(dir, "server");
	}

	@AfterEach
	void stop()
	{
		if (server != null) server.stop(0);
	}

	/**
	 * A main that writes its version and arguments to ran.txt in the folder it runs in.
	 */
	File publish(String version, Map<String, String> extraManifest, String... extraEntries) throws Exception
	{
		File apps = new File(root, "apps");
		TestKit.write(new File(apps, "FILES.INI"), "[Applications]\nDemo=" + version + "\n");
		TestKit.write(new File(apps, "Demo.JNLP"), "<jnlp version=\"" + version + "\"><information><description>Demo application</description></information>"
			+ "<resources><jar href=\"demo.jar\" kind=\"main\"/></resources></jnlp>");
		// A HashMap is needed because Map.of is immutable; extraManifest entries add to or
		// override the version and main class.
		Map<String, String> manifest = new java.util.HashMap<>(Map.of("Specification-Version", version, "Main-Class", "demo.Main"));
		manifest.putAll(extraManifest);
		TestKit.appJar(apps, "demo.jar", "demo.Main", "package demo; public class Main { public static void main(String[] a) throws Exception {"
			+ " System.out.println(\"demo " + version + " running\");"
			+ " java.nio.file.Files.writeString(java.nio.file.Path.of(\"ran.txt\"), \"" + version + " \" + String.join(\",\", a)); } }", manifest, extraEntries);
		return apps;
	}

	/**
	 * The launcher setting gives the programs that the loader starts the same home.
	 */
	TestKit.Result loader(String... args) throws Exception
	{
		List<String> vm = new ArrayList<>(List.of("-jar", new File(clientDir, "GXWS.jar").getPath()));
		List<String> all = new ArrayList<>(List.of(args));
		// The value ends with -cp; as the StatusBar.log check in the container test shows, the
		// loader's command continues with the quoted class path and the main class.
		all.add("/G:Launcher=java -Duser.home=" + home.getPath() + " -cp");
		return TestKit.java(clientDir, home, null, vm, all.toArray(new String[0]));
	}

	ParseINI ini() throws Exception
	{
		return new ParseINI(new File(clientDir, "APPLICATIONS.INI").getPath());
	}

	File ran()
	{
		return new File(clientDir, "ran.txt");
	}

	@Test
	public void firstRunInstallsRunsAndWritesShortcuts() throws Exception
	{
		publish("1.0", Map.of());
		server = TestKit.serve(root, null, null);
		String serverName = TestKit.url(server) + "/apps";
		// After the server URL with its folder, the application, the main class and its
		// description come the options: /C: sets a section property, /G: a general property and
		// /A: the application's arguments, as the asserts below show.
		TestKit.Result r = loader(serverName, "Demo", "demo.Main", "Demo main", "/C:Custom=1", "/G:Gen=2", "/A:hello");
		assertEquals(0, r.exit, r.toString());
		assertEquals("1.0 hello", TestKit.read(ran()));

		ParseINI ini = ini();
		// The URL given with /apps is split, so ServerName keeps only the server and ServerAppName
		// becomes apps/Demo.
		assertEquals(TestKit.url(server), ini.getProperty("Demo", "ServerName"));
		assertEquals("apps/Demo", ini.getProperty("Demo", "ServerAppName"));
		assertEquals("demo.jar;", ini.getProperty("Demo", "Local_Files"));
		assertEquals("demo.Main;", ini.getProperty("Demo", "Mains"));
		assertEquals("1.0", ini.getProperty("Demo", "InstalledVersion"));
		assertEquals("1", ini.getProperty("Demo", "Custom"));
		assertEquals("2", ini.getGeneralProperty("Gen"));
		// Server_List keeps the URL whole, with /apps included.
		assertTrue(ParseINI.parseLine(ini.getGeneralProperty("Server_List"), ";").contains(serverName));

		File shortcut = new File(home, "GXWS/Demo/demo.Main");
		// The shortcut is named after the main class; waitExecutable polls it for up to 2 seconds
		// (20 tries of 100 ms) before the permission check.
		assertTrue(waitExecutable(shortcut), java.util.Arrays.toString(shortcut.getParentFile().list()));
		assertFalse(Files.getPosixFilePermissions(shortcut.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));
		assertTrue(new File(home, "GXWS/GXWS").isFile());
		ran().delete();
		// Run from a different folder, the shortcut still writes "1.0 hello" into the client
		// folder, so the script itself carries both the folder and the arguments.
		Process p = new ProcessBuilder("sh", shortcut.getPath()).directory(dir).start();
		// Draining stdout keeps the child from blocking on a full pipe.
		p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
		assertEquals(0, p.waitFor());
		assertEquals("1.0 hello", TestKit.read(ran()));
	}

	private static boolean waitExecutable(File f) throws InterruptedException
	{
		for (int i = 0; i < 20 && !f.canExecute(); i++) Thread.sleep(100);
		return f.canExecute();
	}

	@Test
	public void aNewerVersionIsFetchedAndTheSameOneIsNot() throws Exception
	{
		publish("1.0", Map.of());
		server = TestKit.serve(root, null, null);
		String serverName = TestKit.url(server) + "/apps";
		assertEquals(0, loader(serverName, "Demo", "demo.Main").exit);
		// The modification time is compared after sleeping more than a second, since file times
		// may have one-second resolution; an unchanged time shows the same version was not fetched
		// again.
		long installed = new File(clientDir, "demo.jar").lastModified();
		Thread.sleep(1100);
		assertEquals(0, loader(serverName, "Demo", "demo.Main").exit);
		assertEquals(installed, new File(clientDir, "demo.jar").lastModified());

		publish("1.1", Map.of());
		TestKit.Result r = loader(serverName, "Demo", "demo.Main");
		assertEquals(0, r.exit, r.toString());
		assertEquals("1.1 ", TestKit.read(ran()));
		assertEquals("1.1", ini().getProperty("Demo", "InstalledVersion"));
	}

	@Test
	public void withTheServerDownTheStoredVersionRunsOnlyWhenAllowed() throws Exception
	{
		publish("1.0", Map.of());
		server = TestKit.serve(root, null, null);
		String serverName = TestKit.url(server) + "/apps";
		// QueryExecLocalVersion=false is stored as a general property, so the later run with the
		// server stopped starts the installed 1.0 with no window to answer.
		assertEquals(0, loader(serverName, "Demo", "demo.Main", "Demo main", "/G:QueryExecLocalVersion=false").exit);
		server.stop(0);
		server = null;
		ran().delete();
		TestKit.Result r = loader(serverName, "Demo", "demo.Main");
		assertEquals(0, r.exit, r.toString());
		assertEquals("1.0 ", TestKit.read(ran()));

		ran().delete();
		// Forbidding local runs makes the loader show an Error window, which Dialogs answers with
		// Return until interrupted; the failed load runs nothing.
		Thread answer = Dialogs.answer("Error", "Return");
		r = loader(serverName, "Demo", "demo.Main", "Demo main", "/G:AllowExecLocalVersion=false");
		answer.interrupt();
		assertNotEquals(0, r.exit, r.toString());
		assertFalse(ran().exists());
	}

	@Test
	public void aNewerClientOnTheServerIsInstalledFirst() throws Exception
	{
		File apps = publish("1.0", Map.of());
		File classes = new File(dir, "newclient");
		TestKit.write(new File(dir, "newsrc/com/genexus/deployment/client/Version.java"),
			"package com.genexus.deployment.client; public class Version { protected final static String version = \"9,9,9,9\";"
			+ " public static String getVersion() { return version.replace(',', '.'); }"
			+ " public static void main(String[] a) { System.out.println(\"Version: \" + getVersion()); } }");
		classes.mkdirs();
		javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), new File(dir, "newsrc/com/genexus/deployment/client/Version.java").getPath());
		try (java.util.zip.ZipFile old = new java.util.zip.ZipFile(TestKit.GXWS_JAR);
			java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(apps, "GXWS.jar"))))
		{
			for (java.util.zip.ZipEntry e : java.util.Collections.list(old.entries()))
			{
				out.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
				out.write(e.getName().equals("com/genexus/deployment/client/Version.class")
					? Files.readAllBytes(new File(classes, e.getName()).toPath()) : old.getInputStream(e).readAllBytes());
			}
		}
		TestKit.write(new File(apps, "GXWS.jar.JNLP"), "<jnlp version=\"9.9.9.9\"><resources>"
			+ "<jar href=\"GXWS.jar\" localhref=\"GXWS.temp.JAR\" version=\"9.9.9.9\" kind=\"main\"/></resources></jnlp>");
		// from a file: server; the launcher keeps the first loader's status log, which the restarted loader replaces
		File launch = new File(dir, "launch.sh");
		// cp -n copies only while first.log is absent, so later starts leave it alone; exec then
		// runs the given java command in the script's place.
		TestKit.write(launch, "cp -n StatusBar.log first.log; exec java -Duser.home=" + home.getPath() + " \"$@\"\n");
		TestKit.Result r = TestKit.java(clientDir, home, null, List.of("-jar", new File(clientDir, "GXWS.jar").getPath()),
			"file://" + apps.getPath(), "Demo", "demo.Main", "Demo main", "/A:hello", "/G:Launcher=sh " + launch.getPath() + " -cp");
		assertEquals(0, r.exit, r.toString());
		// ran.txt is written by the restarted loader, so it is polled for up to a minute (600
		// tries of 100 ms).
		for (int i = 0; i < 600 && ran().length() == 0; i++) Thread.sleep(100);
		assertEquals("1.0 hello", TestKit.read(ran()));
		assertTrue(TestKit.read(new File(clientDir, "first.log")).contains("Updating GeneXus Web Start"), TestKit.read(new File(clientDir, "first.log")));
		// Version run from the client folder's own GXWS.jar shows that the jar was replaced by the
		// server's copy.
		TestKit.Result v = TestKit.java(clientDir, null, null, List.of("-cp", "GXWS.jar"), "com.genexus.deployment.client.Version");
		assertTrue(v.out.contains("Version: 9.9.9.9"), v.toString());
	}

	@Test
	public void aClientUpdateThatCannotBeWrittenNamesItsFile() throws Exception
	{
		File apps = publish("1.0", Map.of());
		Files.copy(TestKit.GXWS_JAR.toPath(), new File(apps, "GXWS.jar").toPath());
		TestKit.write(new File(apps, "GXWS.jar.JNLP"), "<jnlp version=\"9.9.9.9\"><resources>"
			+ "<jar href=\"GXWS.jar\" localhref=\"GXWS.temp.JAR\" version=\"9.9.9.9\" kind=\"main\"/></resources></jnlp>");
		// a folder that holds a file stands where the new client is written
		TestKit.write(new File(clientDir, "GXWS.temp.JAR/x"), "x");
		// DialogProbe, found on the test class path, prints each option dialog's message and
		// closes it, so the message can be checked in stdout.
		TestKit.Result r = TestKit.java(clientDir, home, null, List.of("-cp", "GXWS.jar" + File.pathSeparator + WindowsTest.TEST_CLASSES),
			"com.genexus.deployment.client.DialogProbe", "file://" + apps.getPath(), "Demo", "demo.Main");
		assertEquals(129, r.exit, r.toString());
		assertTrue(r.out.contains("dialog: Cannot open GXWS.temp.JAR for writing"), r.toString());
	}

	@Test
	public void theRuntimeLogShowsTheApplicationsOutput() throws Exception
	{
		publish("1.0", Map.of());
		server = TestKit.serve(root, null, null);
		// The process is started directly rather than through TestKit.java because it has to be
		// seen alive while its Runtime Log window is open; its output goes to loader.out for the
		// failure message.
		List<String> command = List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home.getPath(), "-jar", new File(clientDir, "GXWS.jar").getPath(),
			TestKit.url(server) + "/apps", "Demo", "demo.Main", "Demo main", "/G:RuntimeLog=true");
		Process p = new ProcessBuilder(command).directory(clientDir).redirectErrorStream(true).redirectOutput(new File(dir, "loader.out")).start();
		String windows = "";
		// xdotool is asked every 200 ms, for up to a minute, for a window with that title; the
		// process is checked alive before it is destroyed.
		for (int i = 0; i < 300 && windows.isEmpty(); i++)
		{
			Thread.sleep(200);
			windows = new String(new ProcessBuilder("xdotool", "search", "--name", "Runtime Log  -  Demo").start().getInputStream().readAllBytes()).trim();
		}
		boolean alive = p.isAlive();
		p.destroy();
		assertFalse(windows.isEmpty(), TestKit.read(new File(dir, "loader.out")));
		assertTrue(alive);
	}

	@Test
	public void aContainerFromAFileServerIsUnpackedUnderTheRunPath() throws Exception
	{
		// ContainerFiles names data/readme.txt inside demo.jar, and the extra entries give it the
		// content "unpacked"; it ends up under Run_Path without its data folder.
		publish("1.0", Map.of("ContainerFiles", "data/readme.txt"), "data/readme.txt", "unpacked");
		String serverName = "file://" + new File(root, "apps").getPath();
		// Run_Path makes the application run in run/sub under the client folder, which is why
		// ran.txt lands there and the class path reads ../../demo.jar.
		TestKit.Result r = loader(serverName, "Demo", "demo.Main", "Demo main", "/C:Run_Path=run/sub", "/C:QueryExecLocalVersion=false");
		assertEquals(0, r.exit, r.toString());
		assertEquals("1.0 ", TestKit.read(new File(clientDir, "run/sub/ran.txt")));
		assertEquals("unpacked", TestKit.read(new File(clientDir, "run/sub/readme.txt")));
		assertEquals("demo.jar;", ini().getProperty("Demo", "Containers"));
		// As with the file: server in DownloaderTest, the first folder of the path becomes
		// ServerName's host, and the rest plus the application name becomes ServerAppName.
		String path = new File(root, "apps").getPath().substring(1);
		assertEquals("file://" + path.substring(0, path.indexOf('/')), ini().getProperty("Demo", "ServerName"));
		assertEquals(path.substring(path.indexOf('/') + 1) + "/Demo", ini().getProperty("Demo", "ServerAppName"));
		assertTrue(TestKit.read(new File(clientDir, "StatusBar.log")).contains("-cp \"../../demo.jar\"  demo.Main"), TestKit.read(new File(clientDir, "StatusBar.log")));
	}

	@Test
	public void anInvalidServerNameIsRefused() throws Exception
	{
		Thread answer = Dialogs.answer("Fatal Error", "Return");
		TestKit.Result r = loader("localhost/apps", "Demo", "demo.Main");
		answer.interrupt();
		assertEquals(1, r.exit, r.toString());
		assertTrue(TestKit.read(new File(clientDir, "LogFile.log")).contains("Invalid application"), TestKit.read(new File(clientDir, "LogFile.log")));
	}
}
