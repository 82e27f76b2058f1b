/*
 * Builds what the client tests run against: application jars compiled from source text, client
 * folders holding the built GXWS.jar, a loopback file server (plain, with Basic authorization, or
 * over TLS) and child VMs. Both public serve methods bind a free port and end in the private
 * serve, which answers every path from the root folder and starts the server before returning, so
 * url() can be called at once. java() starts the child, feeds and closes its input, collects both
 * outputs on threads and returns them with the exit code in a Result.
 */
package com.genexus.deployment.client;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Helpers of the tests: small applications, a local HTTP server and child VMs.
 */
public class TestKit
{
	/**
	 * Resolved once, against the working directory, so the build must make target/GXWS.jar first;
	 * it is absolute so children started in other folders still find it.
	 */
	public static final File GXWS_JAR = new File("target/GXWS.jar").getAbsoluteFile();

	/**
	 * Filled by java() and by WindowsTest.windows(); toString serves as an assertion message.
	 */
	public static class Result
	{
		public int exit;
		public String out;
		public String err;

		public String toString()
		{
			return "exit " + exit + "\nout: " + out + "\nerr: " + err;
		}
	}

	/**
	 * Compiles one class and packs it with a manifest; extra entries are name, text pairs.
	 */
	public static File appJar(File dir, String jarName, String className, String source, Map<String, String> manifest, String... extra) throws IOException
	{
		// For demo.Main in demo.jar this gives src-demo.jar/demo/Main.java, which -d compiles to
		// classes-demo.jar/demo/Main.class, the path the jar entry below reads.
		File src = new File(dir, "src-" + jarName + "/" + className.replace('.', '/') + ".java");
		File classes = new File(dir, "classes-" + jarName);
		src.getParentFile().mkdirs();
		classes.mkdirs();
		Files.write(src.toPath(), source.getBytes(StandardCharsets.UTF_8));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Zero means success; a runtime without a compiler gives null here, so a JDK is needed.
		if (javac.run(null, null, null, "-d", classes.getPath(), src.getPath()) != 0) throw new IOException("cannot compile " + className);
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		for (Map.Entry<String, String> e : manifest.entrySet()) mf.getMainAttributes().putValue(e.getKey(), e.getValue());
		File jar = new File(dir, jarName);
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf))
		{
			String entry = className.replace('.', '/') + ".class";
			out.putNextEntry(new JarEntry(entry));
			out.write(Files.readAllBytes(new File(classes, entry).toPath()));
			// Name, text pairs; an odd count throws at the last name. Only the one named class
			// file is packed, so nested classes of the source are left out.
			for (int i = 0; i < extra.length; i += 2)
			{
				out.putNextEntry(new JarEntry(extra[i]));
				out.write(extra[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return jar;
	}

	/**
	 * The client directory of a home on Unix, with GXWS.jar in it as the README puts it there.
	 */
	public static File installClient(File home) throws IOException
	{
		File clientDir = new File(home, "GXWS/GeneXus Web Start");
		clientDir.mkdirs();
		// Without a replace option this throws when the home already has a client.
		Files.copy(GXWS_JAR.toPath(), new File(clientDir, "GXWS.jar").toPath());
		return clientDir;
	}

	public static void write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Serves the folder on a free loopback port; with user and password set, asks for them by
	 * Basic authorization.
	 */
	public static HttpServer serve(File root, String user, String password) throws IOException
	{
		// Port 0 lets the system pick a free port; url() reads it back.
		return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), root, user, password);
	}

	/**
	 * The same over TLS, with a new self-signed certificate for localhost.
	 */
	public static HttpServer serveHttps(File root, File dir) throws Exception
	{
		File store = new File(dir, "server.p12");
		// A fresh two-day key pair whose SAN names localhost, the host that url() uses.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "server",
			"-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-dname", "CN=localhost",
			"-ext", "SAN=dns:localhost", "-validity", "2").inheritIO().start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(store))
		{
			ks.load(in, "secret".toCharArray());
		}
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "secret".toCharArray());
		javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(context));
		return serve(server, root, null, null);
	}

	private static HttpServer serve(HttpServer server, File root, String user, String password)
	{
		server.createContext("/", exchange -> {
			// Example: user u and password p expect Basic dTpw; a null user turns the check off.
			String expected = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			File file = new File(root, exchange.getRequestURI().getPath());
			// Credentials are checked first, so a bad header gives 401 even for a missing path; a
			// folder gives 404.
			int status = expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401 : file.isFile() ? 200 : 404;
			byte[] body = status == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
			if (status == 401) exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"apps\"");
			// -1 tells HttpServer there is no body, so an empty file is sent the same way; 0 would
			// mean a chunked body.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(body);
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server)
	{
		return (server instanceof com.sun.net.httpserver.HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Runs a class of GXWS.jar (or of the class path given) in a child VM with home as its home.
	 */
	public static Result java(File workDir, File home, String input, List<String> vmArgs, String... args) throws Exception
	{
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		if (home != null) command.add("-Duser.home=" + home.getPath());
		command.addAll(vmArgs);
		command.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command).directory(workDir);
		Process p = pb.start();
		if (input != null) p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closed even without input so the child reads end of input at once.
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		// Both pipes drain at the same time so a child writing much cannot block on a full buffer.
		Thread t1 = pump(p.getInputStream(), out), t2 = pump(p.getErrorStream(), err);
		// After 120 seconds the child is killed and the test fails naming the command.
		if (!p.waitFor(120, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			throw new AssertionError("timed out: " + command);
		}
		// Joined so the buffers hold all output before they are read.
		t1.join();
		t2.join();
		Result r = new Result();
		r.exit = p.exitValue();
		r.out = out.toString("UTF-8");
		r.err = err.toString("UTF-8");
		return r;
	}

	private static Thread pump(InputStream in, ByteArrayOutputStream to)
	{
		Thread t = new Thread(() -> {
			try
			{
				// A read error ends the copy quietly, keeping what came before.
				in.transferTo(to);
			}
			catch (IOException e)
			{
			}
		});
		t.start();
		return t;
	}
}
