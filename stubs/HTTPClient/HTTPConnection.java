/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Requests to one server. Paths are taken from the server's root. Credentials come from those
 * added to AuthorizationInfo, else from the prompter set on DefaultAuthHandler when user
 * interaction is allowed; each is tried once a request. Proxies follow http.proxyHost,
 * http.proxyPort and http.nonProxyHosts, as java.net reads them.
 */
public class HTTPConnection
{
	private static final String[] SCHEMES = { "Basic", "Digest", "NTLM", "Negotiate", "Kerberos" };

	protected URL base;
	private boolean allowUserInteraction = true;
	private ISSLConnection sslConnection;
	private final Vector open = new Vector();

	public HTTPConnection(URL url) throws ProtocolNotSuppException
	{
		String protocol = url.getProtocol().toLowerCase();
		// Besides http and https, file is accepted here so that FileConnection can pass through
		// this constructor; the HTTPClient library's HTTPConnection takes only its HTTP protocols
		// and throws ProtocolNotSuppException for file.
		if (!protocol.equals("http") && !protocol.equals("https") && !protocol.equals("file"))
			throw new ProtocolNotSuppException("Unsupported protocol '" + protocol + "'");
		base = url;
	}

	public void setAllowUserInteraction(boolean allow)
	{
		allowUserInteraction = allow;
	}

	public void setSSLConnection(ISSLConnection sslConnection)
	{
		this.sslConnection = sslConnection;
	}

	public void addBasicAuthorization(String realm, String user, String password)
	{
		AuthorizationInfo.addBasicAuthorization(base.getHost(), port(), realm, user, password);
	}

	private int port()
	{
		return base.getPort() != -1 ? base.getPort() : base.getDefaultPort();
	}

	/**
	 * Closes the requests still open.
	 */
	public void stop()
	{
		synchronized (open)
		{
			for (int i = 0; i < open.size(); i++) ((HttpURLConnection) open.elementAt(i)).disconnect();
			open.removeAllElements();
		}
	}

	public HTTPResponse Get(String file, String query, NVPair[] headers) throws IOException, ModuleException
	{
		URL url = new URL(base.getProtocol(), base.getHost(), base.getPort(), (file.startsWith("/") ? "" : "/") + file + (query == null ? "" : "?" + query));
		Log.write(1, "Conn: GET " + url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (conn instanceof HttpsURLConnection && sslConnection != null)
			((HttpsURLConnection) conn).setSSLSocketFactory(new SocketFactory(sslConnection));
		conn.setUseCaches(false);
		conn.setAllowUserInteraction(allowUserInteraction);
		for (int i = 0; headers != null && i < headers.length; i++)
			conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
		AuthorizationInfo known = AuthorizationInfo.find(url.getHost(), port(), null, null);
		if (known != null && Boolean.getBoolean("HTTPClient.useBasicFirst") && known.getScheme().equals("Basic"))
			conn.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((known.user + ":" + known.password).getBytes("ISO-8859-1")));
		conn.setAuthenticator(new Credentials());
		URI uri = URI.create(url.toString());
		CookieModule.addCookies(uri, conn);
		synchronized (open)
		{
			open.addElement(conn);
		}
		int status = conn.getResponseCode();
		CookieModule.storeCookies(uri, conn);
		Log.write(1, "Conn: " + status + " " + conn.getResponseMessage());
		String challenge = conn.getHeaderField(status == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
		if ((status == 401 || status == 407) && challenge != null)
		{
			String scheme = challenge.trim().split("[ ,]")[0];
			boolean known_scheme = false;
			for (int i = 0; i < SCHEMES.length; i++) known_scheme |= SCHEMES[i].equalsIgnoreCase(scheme);
			if (!known_scheme) throw new AuthSchemeNotImplException(scheme);
		}
		return new HTTPResponse(conn, status);
	}

	/**
	 * Answers each challenge of one request once from the stored entries and once from the
	 * prompter.
	 */
	private class Credentials extends Authenticator
	{
		private boolean storedTried = false;
		private boolean prompted = false;

		protected PasswordAuthentication getPasswordAuthentication()
		{
			String realm = getRequestingPrompt();
			String scheme = getRequestingScheme();
			for (int i = 0; i < SCHEMES.length; i++)
				if (SCHEMES[i].equalsIgnoreCase(scheme)) scheme = SCHEMES[i];
			boolean proxy = getRequestorType() == RequestorType.PROXY;
			if (!storedTried)
			{
				storedTried = true;
				AuthorizationInfo info = AuthorizationInfo.find(getRequestingHost(), getRequestingPort(), null, realm);
				if (info != null) return new PasswordAuthentication(info.user, info.password.toCharArray());
			}
			if (prompted || !allowUserInteraction || DefaultAuthHandler.prompter == null) return null;
			prompted = true;
			NVPair answer = DefaultAuthHandler.prompter.getUsernamePassword(new AuthorizationInfo(getRequestingHost(), getRequestingPort(), scheme, realm), proxy);
			if (answer == null) return null;
			AuthorizationInfo.addBasicAuthorization(getRequestingHost(), getRequestingPort(), realm, answer.getName(), answer.getValue());
			return new PasswordAuthentication(answer.getName(), answer.getValue().toCharArray());
		}
	}

	/**
	 * Hands the sockets of https requests to the ISSLConnection set on this connection.
	 */
	private static class SocketFactory extends SSLSocketFactory
	{
		private ISSLConnection ssl;

		SocketFactory(ISSLConnection ssl)
		{
			this.ssl = ssl;
		}

		public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException
		{
			plain.close();
			return ssl.processSSLSocket(ssl.getSSLSocket(InetAddress.getByName(host), port), host, port);
		}

		public Socket createSocket(String host, int port) throws IOException
		{
			return createSocket(InetAddress.getByName(host), port);
		}

		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
		{
			return createSocket(InetAddress.getByName(host), port, localHost, localPort);
		}

		public Socket createSocket(InetAddress host, int port) throws IOException
		{
			return ssl.processSSLSocket(ssl.getSSLSocket(host, port), host.getHostName(), port);
		}

		public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException
		{
			return ssl.processSSLSocket(ssl.getSSLSocket(host, port, localAddress, localPort), host.getHostName(), port);
		}

		public String[] getDefaultCipherSuites()
		{
			return new String[0];
		}

		public String[] getSupportedCipherSuites()
		{
			return new String[0];
		}
	}

	/**
	 * Encodes text so that it travels as one plain token: base64 of its UTF-8 bytes.
	 */
	public static String scramble(String text)
	{
		try
		{
			return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF8"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new Error(e.toString());
		}
	}
}
