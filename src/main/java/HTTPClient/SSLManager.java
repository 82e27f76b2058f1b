/*
 * Builds the TLS connections of https servers and routes doubtful certificate chains to a user
 * prompt. Each getSSLConnection call makes a new JSSEConnection, whose TLS context has
 * GXX509TrustManager as its only trust manager. Its sockets are created with getSSLSocket and then
 * passed to processSSLSocket for the handshake. The prompter is one static field shared by every
 * connection, so the prompter set last is the one asked.
 */
package HTTPClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Hands out the SSL connection of https servers: JSSE sockets whose certificates are checked by
 * GXX509TrustManager, which asks the certificate prompter about chains it cannot verify.
 */
public class SSLManager
{
	private static ICertificatePrompter certificatePrompter;

	public static void setCertificatePrompter(ICertificatePrompter prompter)
	{
		certificatePrompter = prompter;
	}

	/**
	 * False, refusing the chain, when no prompter is set.
	 */
	public static boolean promptTrustCertificate(X509Certificate[] chain, String authType, String reason)
	{
		return certificatePrompter != null && certificatePrompter.promptCertificate(chain, authType, reason);
	}

	public static ISSLConnection getSSLConnection()
	{
		return new JSSEConnection();
	}

	private static class JSSEConnection implements ISSLConnection
	{
		private SSLContext context;

		/**
		 * Null key managers and a null SecureRandom leave those choices to the provider's
		 * defaults. A missing TLS algorithm or a failing init becomes an Error, so
		 * getSSLConnection declares no checked exception.
		 */
		JSSEConnection()
		{
			try
			{
				context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new GXX509TrustManager() }, null);
			}
			catch (Exception e)
			{
				throw new Error(e.toString());
			}
		}

		public String toString()
		{
			return "JSSE SSL Connection, using: " + context.getProvider();
		}

		public Socket getSSLSocket(InetAddress host, int port) throws IOException
		{
			return context.getSocketFactory().createSocket(host, port);
		}

		public Socket getSSLSocket(InetAddress host, int port, InetAddress localAddr, int localPort) throws IOException
		{
			return context.getSocketFactory().createSocket(host, port, localAddr, localPort);
		}

		/**
		 * The socket must come from getSSLSocket because it is cast to SSLSocket. startHandshake
		 * blocks until the handshake ends, and it throws an IOException when the trust manager
		 * rejects the chain; host and port are not used.
		 */
		public Socket processSSLSocket(Socket sock, String host, int port) throws IOException
		{
			((SSLSocket) sock).startHandshake();
			return sock;
		}

		public Object clone()
		{
			return this;
		}
	}
}
