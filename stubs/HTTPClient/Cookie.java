/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

/**
 * A cookie as the policy handler sees it.
 */
public class Cookie
{
	final java.net.HttpCookie cookie;

	Cookie(java.net.HttpCookie cookie)
	{
		this.cookie = cookie;
	}
}
