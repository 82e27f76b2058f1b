/*
 * Runs GXWS's Windows code in child VMs on this machine: user.home, GXWSLocation and gxws.registry
 * all point into the temporary folder, and os.name is given on the command line or, for
 * WindowsLoader, set by it. windows() puts shell-script java.exe and javaw.exe first on PATH, so
 * commands the client builds for Windows start the real JDK. Each test copies the built GXWS.jar
 * into a client folder, runs one entry point and checks printed lines or files left behind.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Windows code under a Sun VM, run here in VMs whose os.name names Windows, on the GXWS_DLL
 * stand-in, with Windows-named launchers on PATH.
 */
public class WindowsTest
{
	@TempDir
	File dir;
	/**
	 * Added to the children's class path for WindowsProbe and WindowsLoader.
	 */
	static final String TEST_CLASSES = new File("target/test-classes").getAbsolutePath();

	/**
	 * java.exe and javaw.exe that drop the quotes a Windows command line keeps around arguments.
	 */
	File launchers() throws Exception
	{
		File bin = new File(dir, "bin");
		for (String name : List.of("java.exe", "javaw.exe"))
		{
			File f = new File(bin, name);
			// Each argument loses one leading and one trailing double quote, so "-Dx=y" arrives as
			// -Dx=y; user.home is forced to the test's home.
			TestKit.write(f, "#!/bin/sh\nfor a; do shift; a=${a#\\\"}; a=${a%\\\"}; set -- \"$@\" \"$a\"; done\nexec "
				+ new File(System.getProperty("java.home"), "bin/java").getPath() + " -Duser.home=" + new File(dir, "home").getPath() + " \"$@\"\n");
			f.setExecutable(true);
		}
		return bin;
	}

	TestKit.Result windows(File workDir, String... args) throws Exception
	{
 		// os.name is not set here; callers pass it, or WindowsLoader sets it.
 		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Duser.home=" + new File(dir, "home").getPath(), "-DGXWSLocation=" + new File(dir, "client").getPath(),
			"-Dgxws.registry=" + new File(dir, "registry").getPath()));
		command.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(command).directory(workDir);
		pb.environment().put("PATH", launchers().getPath() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		TestKit.Result r = new TestKit.Result();
		r.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		r.err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		r.exit = p.waitFor();
		return r;
	}

	File client() throws Exception
	{
		File client = new File(dir, "client");
		client.mkdirs();
		// Throws if called twice in one test, since the copy does not replace.
		Files.copy(TestKit.GXWS_JAR.toPath(), new File(client, "GXWS.jar").toPath());
		return client;
	}

	@Test
	public void nativeFunctionsShortcutsAndUninstallEntries() throws Exception
	{
		File client = client();
		// GXWS.jar on the class path is relative, found in the client folder that is the working
		// directory.
		TestKit.Result r = windows(client, "-Dos.name=Windows 10", "-cp", "GXWS.jar" + File.pathSeparator + TEST_CLASSES, "com.genexus.deployment.client.WindowsProbe");
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.out.contains("class=com.genexus.deployment.client.WinNativeFunctionsSun"), r.toString());
		assertTrue(r.out.contains("proxy=proxy.local:3128"), r.toString());
		// The registry value is expected to equal the GXWSLocation passed in windows().
		assertTrue(r.out.contains("stored=" + client.getPath()), r.toString());
		// javaw.exe is the script on PATH in dir/bin; note the two spaces after -cp.
		assertTrue(r.out.contains("uninstall=" + new File(dir, "bin/javaw.exe").getPath() + " -cp  \"" + client.getPath() + File.separator + "GXWS.jar\" \"-DGXWSLocation="
			+ client.getPath() + "\" com.genexus.deployment.client.SunUninstall \"Demo\""), r.toString());

		String link = r.out.substring(r.out.indexOf("link=") + 5).split("\n")[0];
		assertTrue(new File(link).isFile(), r.toString());
		byte[] bytes = Files.readAllBytes(new File(link).toPath());
		// Decoded as UTF-16LE from byte 0 and from byte 1, so a text is found whether it starts at
		// an even or odd offset.
		String text = new String(bytes, StandardCharsets.UTF_16LE) + new String(bytes, 1, bytes.length - 1, StandardCharsets.UTF_16LE);
		assertTrue(text.contains(new File(dir, "bin/javaw.exe").getPath()), text);
		assertTrue(text.contains("com.genexus.deployment.client.GXWS \"http://h/apps\" \"Demo\" \"demo.Main\""), text);
		assertTrue(new File(client, "application.ico").isFile());
	}

	@Test
	public void borrarSetsTheCurrentDirectory() throws Exception
	{
		TestKit.Result r = windows(dir, "-Dos.name=Windows 10", "-cp", TestKit.GXWS_JAR.getPath(), "com.genexus.deployment.client.Borrar", "/tmp");
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.err.contains("Dir: /tmp"), r.toString());
	}

	@Test
	public void theLoaderRunsOnWindows() throws Exception
	{
		File root = new File(dir, "server");
		File apps = new File(root, "apps");
		TestKit.write(new File(apps, "Demo.JNLP"), "<jnlp version=\"1.0\"><resources><jar href=\"demo.jar\" kind=\"main\"/></resources></jnlp>");
		// ran.txt is relative, so it lands in the app's working directory, which the assertion
		// below expects to be client.
		TestKit.appJar(apps, "demo.jar", "demo.Main", "package demo; public class Main { public static void main(String[] a) throws Exception {"
			+ " java.nio.file.Files.writeString(java.nio.file.Path.of(\"ran.txt\"), \"ran\"); } }", Map.of("Specification-Version", "1.0", "Main-Class", "demo.Main"));
		com.sun.net.httpserver.HttpServer server = TestKit.serve(root, null, null);
		try
		{
			File client = client();
			// No -Dos.name here: WindowsLoader switches it only after the JDK set-up it runs
			// first.
			TestKit.Result r = windows(client, "-cp", "GXWS.jar" + File.pathSeparator + TEST_CLASSES, "com.genexus.deployment.client.WindowsLoader",
				TestKit.url(server) + "/apps", "Demo", "demo.Main", "Demo main", "/G:GXWS_VM=SUN");
			assertEquals(0, r.exit, r.toString());
			assertEquals("ran", TestKit.read(new File(client, "ran.txt")));
			// The link lies under the Start Menu of the home set by windows(), named after the
			// main class.
			assertTrue(new File(dir, "home/Start Menu/Programs/Demo/demo.Main.lnk").isFile());
		}
		finally
		{
			// Stopped in finally so the server ends even when an assertion fails.
			server.stop(0);
		}
	}
}
