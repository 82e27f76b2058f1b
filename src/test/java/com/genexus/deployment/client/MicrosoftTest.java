/*
 * Runs the com.ms-based screens and entry points in child JVMs through TestKit.java, feeding
 * scripted console input and checking their printed output, the INI file and the files in a
 * temporary directory. CP places the GXWS jar before target/classes and target/test-classes, so
 * MsScreens is also found. gxws.registry names a "registry" path relative to the child's working
 * directory. In the scripts, "click N" presses control N and "N=value" sets control N, with the
 * numbers given in each test's comment.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Microsoft VM screens and front ends on the com.ms stand-in, whose console is the child's
 * standard input and output.
 */
public class MicrosoftTest
{
	@TempDir
	File dir;

	/**
	 * Built once for the class, from absolute paths, so it works whatever working directory the
	 * child gets.
	 */
	static final List<String> CP = List.of("-Dgxws.registry=registry", "-cp", TestKit.GXWS_JAR.getPath() + File.pathSeparator
		+ new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath());

	/**
	 * The client directory under the temporary home, where Uninstall finds APPLICATIONS.INI and
	 * the application files.
	 */
	File clientDir()
	{
		return new File(dir, "home/GXWS/GeneXus Web Start");
	}

	/**
	 * Every child runs in dir with dir/home as its home; input may be null when the program reads
	 * nothing.
	 */
	TestKit.Result run(String input, String... args) throws Exception
	{
		return TestKit.java(dir, new File(dir, "home"), input, CP, args);
	}

	@Test
	public void uninstallRemovesAnApplicationAndRefusesTheClientWhileOneRemains() throws Exception
	{
		File ini = new File(clientDir(), "APPLICATIONS.INI");
		// Other is registered too, so after Demo is removed one application still remains and the
		// client removal below is refused.
		TestKit.write(ini, "Language=en\n[Demo]\nLocal_Files=demo.jar;\nMains=demo.Main;\n[Other]\nLocal_Files=other.jar;\n");
		TestKit.write(new File(clientDir(), "demo.jar"), "jar");
		// "y" confirms the removal and the empty line answers the prompt that follows.
		TestKit.Result r = run("y\n\n", "com.genexus.deployment.client.Uninstall", "Demo");
		assertTrue(r.out.contains("Demo has been succesfully uninstalled!"), r.toString());
		assertFalse(new File(clientDir(), "demo.jar").exists());
		assertFalse(new ParseINI(ini.getPath()).sectionExists("Demo"));

		r = run("y\n\n", "com.genexus.deployment.client.Uninstall", "/GXWS");
		assertTrue(r.out.contains("You must uninstall all registered GeneXus applications first"), r.toString());
		assertTrue(ini.isFile());
	}

	@Test
	public void serversAreAddedThroughTheServersScreenAndThePrompt() throws Exception
	{
		File ini = new File(dir, "APPLICATIONS.INI");
		TestKit.write(ini, "Language=en\n");
		// Add (3), then in the prompt: server (2), realm (3), password (4), user (8), Accept (7); Exit (0)
		TestKit.Result r = run("click 3\n2=http://other.host/apps\n3=apps\n4=secret\n8=john\nclick 7\nclick 0\n", "com.genexus.deployment.client.MsScreens", "servers", ini.getPath());
		assertTrue(r.out.contains("changed=true"), r.toString());
		ParseINI saved = new ParseINI(ini.getPath());
		assertEquals("http://other.host/apps", saved.getGeneralProperty("Server_List"));
		assertEquals("apps;john;secret;\"\"", Utilities.descramble(saved.getGeneralProperty("Pass_Data_other.host/apps")));
	}

	@Test
	public void settingsAreStored() throws Exception
	{
		File ini = new File(dir, "APPLICATIONS.INI");
		TestKit.write(ini, "Language=eng\nRuntimeLog=false\nCreateShortcuts=true\n");
		// language (9) Spanish, runtime log (7) on, shortcuts (4) off, Accept (2)
		run("9=1\n7=true\n4=false\nclick 2\n", "com.genexus.deployment.client.MsScreens", "settings", ini.getPath());
		ParseINI saved = new ParseINI(ini.getPath());
		assertEquals("spa", saved.getGeneralProperty("Language"));
		assertEquals("true", saved.getGeneralProperty("RuntimeLog"));
		assertEquals("false", saved.getGeneralProperty("CreateShortcuts"));
	}

	@Test
	public void aboutShowsTheVersionAndTheUpdates() throws Exception
	{
		TestKit.Result r = run("click 1\n", "com.genexus.deployment.client.MsScreens", "about");
		assertTrue(r.out.contains("Version: " + Version.getVersion()), r.toString());
		// About(2) in MsScreens is what yields the count of two updating applications.
		assertTrue(r.out.contains("2 applications are being updated"), r.toString());
	}

	@Test
	public void theRuntimeLogCollectsTheOutput() throws Exception
	{
		TestKit.Result r = run("", "com.genexus.deployment.client.MsScreens", "runtimelog");
		assertTrue(r.out.contains("noErrors=false"), r.toString());
		assertTrue(r.out.contains("collected=hello"), r.toString());
	}

	@Test
	public void systemCallsOnTheStandIn() throws Exception
	{
		TestKit.Result r = run("", "com.genexus.deployment.client.MsScreens", "dcom");
		assertTrue(r.out.contains("protocols=ncacn_http,ncacn_ip_tcp"), r.toString());
		assertTrue(r.out.contains("level=2"), r.toString());

		r = run("", "com.genexus.deployment.client.MsScreens", "dll");
		assertTrue(r.out.contains("error=Cannot find library: missing.dll"), r.toString());

		r = run("", "com.genexus.deployment.client.MsScreens", "registry");
		assertTrue(r.out.contains("set=true") && r.out.contains("get=value"), r.toString());

		// Replacing the registry file with a directory makes the registry write fail, which yields
		// the DCOM error and no reboot.
		new File(dir, "registry").delete();
		new File(dir, "registry").mkdir();
		r = run("", "com.genexus.deployment.client.MsScreens", "dcom");
		assertTrue(r.out.contains("DCOM: Error writing HKLM\\SOFTWARE\\Microsoft\\Rpc registry entry"), r.toString());
		assertTrue(r.out.contains("reboot=false"), r.toString());
	}

	@Test
	public void gxwsPicksTheMicrosoftFrontEnds() throws Exception
	{
		TestKit.Result r = run(null, "com.genexus.deployment.client.GXWS", "-h");
		assertTrue(r.out.contains("es Microsoft (INTERFACE GXWS)"), r.toString());
		assertTrue(r.out.contains("1st argument may be /S:Application"), r.toString());

		// The fatal error dialog shown when the application cannot be loaded is answered with
		// Return; the process then exits with 1.
		Thread answer = Dialogs.answer("Fatal Error", "Return");
		r = run(null, "com.genexus.deployment.client.GXWS", "localhost/apps", "Demo", "demo.Main");
		answer.interrupt();
		assertTrue(r.out.contains("es Microsoft (MAIN GXWS)"), r.toString());
		assertEquals(1, r.exit, r.toString());
	}
}
