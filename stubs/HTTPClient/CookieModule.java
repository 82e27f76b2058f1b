/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the cookies of this process and asks the policy handler which to accept and send.
 */
public class CookieModule
{
	private static CookiePolicyHandler handler;
	private static final CookieManager manager = new CookieManager(null, new java.net.CookiePolicy()
	{
		public boolean shouldAccept(URI uri, HttpCookie cookie)
		{
			return handler == null || handler.acceptCookie(new Cookie(cookie), REQUEST, RESPONSE);
		}
	});
	private static final RoRequest REQUEST = new RoRequest() {};
	private static final RoResponse RESPONSE = new RoResponse() {};

	public static CookiePolicyHandler setCookiePolicyHandler(CookiePolicyHandler newHandler)
	{
		CookiePolicyHandler old = handler;
		handler = newHandler;
		return old;
	}

	static void addCookies(URI uri, HttpURLConnection conn)
	{
		String header = "";
		for (Iterator it = manager.getCookieStore().get(uri).iterator(); it.hasNext();)
		{
			HttpCookie cookie = (HttpCookie) it.next();
			if (handler == null || handler.sendCookie(new Cookie(cookie), REQUEST))
				header += (header.length() == 0 ? "" : "; ") + cookie.getName() + "=" + cookie.getValue();
		}
		if (header.length() > 0) conn.setRequestProperty("Cookie", header);
	}

	static void storeCookies(URI uri, HttpURLConnection conn) throws java.io.IOException
	{
		manager.put(uri, conn.getHeaderFields());
	}
}
