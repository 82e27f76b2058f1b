package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a Downloader child over its stdin and stderr the way the loader and the manager do.
 */
public class DownloaderDriver implements AutoCloseable
{
	private final Process process;
	private final DataInputStream commands;
	private final PrintStream out;
	public final List<String> seen = new ArrayList<>();

	public DownloaderDriver(File workDir) throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true", "-cp", TestKit.GXWS_JAR.getPath(),
			"com.genexus.deployment.client.Downloader").directory(workDir);
		pb.environment().remove("DISPLAY");
		process = pb.start();
		InputStream stdout = process.getInputStream();
		new Thread(() -> {
			try
			{
				stdout.transferTo(java.io.OutputStream.nullOutputStream());
			}
			catch (Exception e)
			{
			}
		}).start();
		commands = new DataInputStream(process.getErrorStream());
		out = new PrintStream(process.getOutputStream(), true);
	}

	public void send(String line)
	{
		out.println(line);
	}

	/**
	 * Reads up to the command (or EOF), keeping commands and LINE messages in seen.
	 */
	public String readUntil(String command) throws Exception
	{
		String line;
		while ((line = commands.readLine()) != null)
		{
			seen.add(line);
			if (line.equals("COMMAND: LINE")) seen.add(commands.readUTF());
			if (line.equals(command)) return line;
		}
		return null;
	}

	/**
	 * INIT with the application's section; the section comes back into ini.
	 */
	public void load(ParseINI ini, String app) throws Exception
	{
		send("INIT");
		readUntil("COMMAND: RETRIEVE SECTION");
		ini.serializeSection(app, out, true);
		readUntil("COMMAND: SECTION RETRIEVED");
		readUntil("COMMAND: SEND SECTION");
		send("OK");
		ini.unserializeSection(commands);
		send("OK");
		readUntil("COMMAND: EXIT");
	}

	public void close() throws Exception
	{
		send("EXIT");
		if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
	}
}
