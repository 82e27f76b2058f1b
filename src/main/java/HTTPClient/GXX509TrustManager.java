/*
 * Wraps the platform's default X509 trust manager for certificate checks. When that manager
 * rejects a client or server chain, or could not be created, SSLManager.promptTrustCertificate is
 * asked whether to accept the chain anyway. The exception is rethrown only when the prompt returns
 * false.
 */
package HTTPClient;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class GXX509TrustManager implements X509TrustManager
{
	
	/**
	 * Stays null if the constructor's lookup fails, and every method tests for that.
	 */
	X509TrustManager 	sunX509TrustManager = null;
    
	public GXX509TrustManager()
	{
		try { 
			//Set the default trust store as the initial TrustManager
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
		    // A null KeyStore makes the factory use the default trust store.
		    tmf.init ((KeyStore)null);	
		    
		    // Only the first manager returned is used, cast to X509TrustManager.
		    sunX509TrustManager = (X509TrustManager)tmf.getTrustManagers() [0];
		}
		catch(Throwable e)
		{
			// Any failure, including a missing provider, is only logged, which leaves the delegate
			// null.
			Log.write (1, "Failed to initialize TrustManager" + e.toString());
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		if(sunX509TrustManager != null)
		{
			try
			{
				sunX509TrustManager.checkClientTrusted(chain, authType);
			}
			catch(CertificateException ce)
			{
				Log.write (8, "CheckClientTrusted failed: " + ce.toString());
				if (!SSLManager.promptTrustCertificate(chain, authType, ce.getLocalizedMessage()))
					throw ce;
			}
		}
		else
		{
			// Built so the prompt gets a message and a refusal still throws.
			CertificateException ce = new CertificateException("TrustManager not initialized");
			Log.write (8, "CheckClientTrusted failed: " + ce.toString());
			if (!SSLManager.promptTrustCertificate(chain, authType, ce.getLocalizedMessage()))
				throw ce;
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if(sunX509TrustManager != null)
		{
			try
			{
				sunX509TrustManager.checkServerTrusted(chain, authType);
			}
			catch(CertificateException ce)
			{
				Log.write (8, "CheckServerTrusted failed: " + ce.toString());
				if (!SSLManager.promptTrustCertificate(chain, authType, ce.getLocalizedMessage()))
					throw ce;
			}
		}
		else
		{
			CertificateException ce = new CertificateException("TrustManager not initialized");
			Log.write (8, "CheckServerTrusted failed: " + ce.toString());
			if (!SSLManager.promptTrustCertificate(chain, authType, ce.getLocalizedMessage()))
				throw ce;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() 
	{
		if(sunX509TrustManager != null)
		{			
			return sunX509TrustManager.getAcceptedIssuers();
		}
		// With no delegate, returns null rather than an empty array.
		return null;
	}	
}
