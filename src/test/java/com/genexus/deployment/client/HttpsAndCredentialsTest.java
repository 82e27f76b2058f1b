/*
 * Exercises https servers and password-protected servers inside this JVM, answering each Swing
 * prompt as it opens through ManagerTest.whenShown. versionCheck fetches the descriptor through
 * HTTPJar_jnlp. Each test therefore first points UserPassManager at its INI with ini and registers
 * any expected answer before the call that shows the prompt. The last test hands the stored
 * credentials to a Downloader child without a display, which loads with them.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.deployment.client.HTTPJar.HTTPJar_jnlp;
import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Collections;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certificate prompt of https servers and the credentials prompt of servers that ask for them,
 * answered as a user answers them.
 */
public class HttpsAndCredentialsTest
{
	@TempDir
	File dir;
	HttpServer server;

	@AfterEach
	void stop()
	{
		if (server != null) server.stop(0);
	}

	ParseINI ini(String serverUrl) throws Exception
	{
		ParseINI ini = DownloaderTest.section(serverUrl);
		UserPassManager.setAppsIni(ini);
		return ini;
	}

	static String versionCheck(ParseINI ini) throws Exception
	{
		UserPassManager.setUserPass("Demo", true);
		HTTPJar_jnlp jnlp = new HTTPJar_jnlp(ini.getProperty("Demo", "ServerName"));
		// Fetching the application's descriptor is what brings up any certificate or credentials
		// prompt before getAppVersion is read.
		jnlp.getServerAppInfo("apps/Demo");
		return jnlp.getAppVersion();
	}

	static void answerCertificate(boolean accept, int always)
	{
		// To accept, an answer is first registered for the option pane that follows, setting its
		// value to always, and then the first button is clicked; to refuse, the second button is
		// clicked.
		ManagerTest.whenShown(SunCertificatePrompterUI.class, d -> {
			if (accept)
			{
				ManagerTest.whenShown(javax.swing.JDialog.class, q -> q.getContentPane().getComponent(0) instanceof JOptionPane,
					q -> ((JOptionPane) q.getContentPane().getComponent(0)).setValue(always));
				d.jButton1.doClick();
			}
			else
				d.jButton2.doClick();
		});
	}

	@Test
	public void anUntrustedCertificateIsAskedForAndAcceptedEveryTime() throws Exception
	{
		DownloaderTest.publish(new File(dir, "server"), "1.0", "");
		server = TestKit.serveHttps(new File(dir, "server"), dir);
		ParseINI ini = ini(TestKit.url(server));
		answerCertificate(true, JOptionPane.YES_OPTION);
		assertEquals("1.0", versionCheck(ini));
		assertTrue(Collections.list(ini.getSection("Demo").keys()).size() > 0);
		String stored = null;
		// The key's full name isn't known beforehand, so every general key is scanned for the
		// SSLCertificates- prefix.
		for (Object k : Collections.list(((java.util.Hashtable) readGeneral(ini)).keys()))
			if (((String) k).startsWith("SSLCertificates-")) stored = (String) k;
		assertEquals("true", ini.getGeneralProperty(stored));
		// the next run asks nothing: no answer is prepared
		assertEquals("1.0", versionCheck(ini));
	}

	@Test
	public void aRefusedCertificateFailsTheDownload() throws Exception
	{
		DownloaderTest.publish(new File(dir, "server"), "1.0", "");
		server = TestKit.serveHttps(new File(dir, "server"), dir);
		ParseINI ini = ini(TestKit.url(server));
		answerCertificate(false, 0);
		// Refusing the certificate makes the descriptor fetch throw IOException.
		assertThrows(java.io.IOException.class, () -> versionCheck(ini));
	}

	@Test
	public void theISaSiLkConnectionCarriesRequests() throws Exception
	{
		DownloaderTest.publish(new File(dir, "server"), "1.0", "");
		server = TestKit.serveHttps(new File(dir, "server"), dir);
		HTTPClient.HTTPConnection connection = new HTTPClient.HTTPConnection(new java.net.URL(TestKit.url(server)));
		connection.setSSLConnection(new HTTPClient.iSaSiLkSSLConnection());
		// the chain is verified: the test server's own certificate is refused
		assertThrows(java.io.IOException.class, () -> connection.Get("apps/Demo.JNLP", null, null));
		// With the verifier turned off, the SSL connection is set again and the same request
		// returns 200. The finally block clears the property so other tests keep verification on.
		System.setProperty("HTTPClient.sslUseChainVerifier", "false");
		try
		{
			connection.setSSLConnection(new HTTPClient.iSaSiLkSSLConnection());
			assertEquals(200, connection.Get("apps/Demo.JNLP", null, null).getStatusCode());
		}
		finally
		{
			System.clearProperty("HTTPClient.sslUseChainVerifier");
		}
	}

	@Test
	public void storedCredentialsOfAnHttpsServerAreForItsDefaultPort() throws Exception
	{
		ini("https://secure.host");
		UserPassManager.saveServerItem(new ServerItem("https://secure.host/apps", "john", "secret", "apps", "Basic", false));
		// The stored URL names no port, yet the used credentials list it with 443, the https
		// default.
		UserPassManager.setUserPassFromServer("https://secure.host/apps", false);
		assertTrue(UserPassManager.getUsedCredentials(false).contains("Basic,secure.host,443,apps,john,secret"), UserPassManager.getUsedCredentials(false));
	}

	static Object readGeneral(ParseINI ini) throws Exception
	{
		// Reads ParseINI's private general table by reflection so that all of its keys can be
		// listed.
		java.lang.reflect.Field f = ParseINI.class.getDeclaredField("general");
		f.setAccessible(true);
		return f.get(ini);
	}

	@Test
	public void credentialsAreAskedForOnceAndStored() throws Exception
	{
		File root = new File(dir, "server"), client = new File(dir, "client");
		client.mkdirs();
		DownloaderTest.publish(root, "1.0", "");
		server = TestKit.serve(root, "john", "secret");
		ParseINI ini = ini(TestKit.url(server));
		ManagerTest.whenShown(SunUserPassPrompt.class, p -> {
			p.editUser.setText("john");
			p.editPassword.setText("secret");
			p.btnConfirm.doClick();
		});
		assertEquals("1.0", versionCheck(ini));
		// The key is Pass_Data_ followed by host, port and folder; a server on port 8080 would
		// give Pass_Data_localhost:8080/apps.
		String stored = ini.getGeneralProperty("Pass_Data_localhost:" + server.getAddress().getPort() + "/apps");
		// The stored value is scrambled; descrambled, it holds realm, user, password and the
		// quoted scheme, separated by semicolons.
		assertFalse(stored.contains("secret"));
		assertEquals("apps;john;secret;\"Basic\"", Utilities.descramble(stored));

		// the next run, in a Downloader without a display, answers from the stored entry
		try (DownloaderDriver d = new DownloaderDriver(client))
		{
			d.load(ini, "Demo");
			assertTrue(d.seen.contains("COMMAND: UPDATED"), d.seen.toString());
		}
	}
}
