/*
 * Runs three entry points of GXWS.jar in separate JVMs through TestKit.java, with the temporary
 * folder as the working directory, and checks their exit codes, standard output and standard
 * error. Version has to print the same string that Version.getVersion gives in this JVM. Launcher
 * has to run a named main class from a given jar, and ParseMft has to print the keys it reads from
 * a manifest.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Version, Launcher and the ParseMft tester, each run from GXWS.jar as a user runs it.
 */
public class FirstJobsTest
{
	@TempDir
	File dir;

	private static final List<String> CP = List.of("-cp", TestKit.GXWS_JAR.getPath());

	@Test
	public void versionPrintsTheClientVersion() throws Exception
	{
		TestKit.Result r = TestKit.java(dir, null, null, CP, "com.genexus.deployment.client.Version");
		assertTrue(r.out.contains("Version: " + Version.getVersion()), r.toString());
		// This pins the exact client version string, so a version change also needs this expected
		// value changed.
		assertEquals("1.0.0.203", Version.getVersion());
	}

	@Test
	public void launcherRunsTheMainOfAJar() throws Exception
	{
		TestKit.appJar(dir, "hello.jar", "demo.Hello",
			"package demo; public class Hello { public static void main(String[] a) throws Exception { java.nio.file.Files.writeString(java.nio.file.Path.of(\"ran.txt\"), \"args \" + a.length); } }",
			Map.of("Main-Class", "demo.Hello"));
		// Launcher takes the class name and then the jar; no further arguments are passed, so main
		// sees zero and writes args 0.
		TestKit.Result r = TestKit.java(dir, null, null, CP, "com.genexus.deployment.client.Launcher", "demo.Hello", "hello.jar");
		assertEquals(0, r.exit, r.toString());
		assertEquals("args 0", TestKit.read(new File(dir, "ran.txt")));
	}

	@Test
	public void launcherReportsAMissingClass() throws Exception
	{
		TestKit.Result r = TestKit.java(dir, null, null, CP, "com.genexus.deployment.client.Launcher", "demo.Missing", "none.jar");
		assertEquals(255, r.exit, r.toString());
		assertTrue(r.err.contains("ClassNotFoundException"), r.toString());
	}

	@Test
	public void parseMftListsAManifestInAFileAndInAZip() throws Exception
	{
		TestKit.appJar(dir, "app.jar", "demo.App", "package demo; public class App {}", Map.of("Specification-Version", "2.1", "Main-Class", "demo.App"));
		TestKit.Result r = TestKit.java(dir, null, null, CP, "com.genexus.deployment.client.HTTPJar.ParseMft", "app.jar", "META-INF/MANIFEST.MF");
		assertTrue(r.err.contains("Key: Specification-Version --> 2.1"), r.toString());
		// The continuation line of Class-Path is joined without a space, giving a.jarb.jar. Keys
		// under a Name section are prefixed with that name and &, giving lib/x.jar&Main-Class.
		TestKit.write(new File(dir, "m.mf"), "Class-Path: a.jar\n b.jar\nName: lib/x.jar\nMain-Class: x.Y\n");
		r = TestKit.java(dir, null, null, CP, "com.genexus.deployment.client.HTTPJar.ParseMft", "m.mf");
		assertTrue(r.err.contains("Key: Class-Path --> a.jarb.jar"), r.toString());
		assertTrue(r.err.contains("Key: lib/x.jar&Main-Class --> x.Y"), r.toString());
	}
}
