/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A challenge (host, port, scheme, realm), and the store of the credentials added for them.
 */
public class AuthorizationInfo
{
	private static final Vector known = new Vector();

	private String host;
	private int port;
	private String scheme;
	private String realm;
	String user;
	String password;

	AuthorizationInfo(String host, int port, String scheme, String realm)
	{
		this.host = host;
		this.port = port;
		this.scheme = scheme;
		this.realm = realm;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getScheme()
	{
		return scheme;
	}

	public String getRealm()
	{
		return realm;
	}

	private static void add(String scheme, String host, int port, String realm, String user, String password)
	{
		AuthorizationInfo info = new AuthorizationInfo(host, port, scheme, realm);
		info.user = user;
		info.password = password;
		synchronized (known)
		{
			known.insertElementAt(info, 0);
		}
	}

	public static void addBasicAuthorization(String host, int port, String realm, String user, String password)
	{
		add("Basic", host, port, realm, user, password);
	}

	public static void addDigestAuthorization(String host, int port, String realm, String user, String password)
	{
		add("Digest", host, port, realm, user, password);
	}

	public static void addNTLMAuthorization(String host, int port, String realm, String user, String password)
	{
		add("NTLM", host, port, realm, user, password);
	}

	/**
	 * The credentials added last for the host whose realm is the challenge's or empty; an entry for
	 * the same port comes before one for another port.
	 */
	static AuthorizationInfo find(String host, int port, String scheme, String realm)
	{
		AuthorizationInfo otherPort = null;
		synchronized (known)
		{
			for (Enumeration e = known.elements(); e.hasMoreElements();)
			{
				AuthorizationInfo info = (AuthorizationInfo) e.nextElement();
				if (!info.host.equalsIgnoreCase(host)) continue;
				if (scheme != null && !info.scheme.equalsIgnoreCase(scheme)) continue;
				if (realm != null && info.realm != null && info.realm.length() > 0 && !info.realm.equals(realm)) continue;
				if (info.port == port) return info;
				if (otherPort == null) otherPort = info;
			}
		}
		return otherPort;
	}
}
