/*
 * Stand-in for the iaik iSaSiLk SSL library (commercial, not served): only the members that
 * HTTPClient.iSaSiLkSSLConnection calls, with the SSL work handed to JSSE.
 */
package iaik.security.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The settings of SSL sockets; without a chain verifier every server certificate is taken.
 */
public class SSLContext
{
	private Object chainVerifier = "default";

	public void setChainVerifier(Object verifier)
	{
		chainVerifier = verifier;
	}

	javax.net.ssl.SSLSocketFactory socketFactory() throws java.io.IOException
	{
		try
		{
			javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
			TrustManager[] trust = chainVerifier != null ? null : new TrustManager[] { new X509TrustManager()
			{
				public void checkClientTrusted(X509Certificate[] chain, String authType)
				{
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
				{
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			} };
			context.init(null, trust, null);
			return context.getSocketFactory();
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new java.io.IOException(e.toString());
		}
	}

	public String toString()
	{
		return getClass().getName() + (chainVerifier == null ? " (no chain verification)" : "");
	}
}
