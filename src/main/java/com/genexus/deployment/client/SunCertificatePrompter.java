package com.genexus.deployment.client;

import HTTPClient.ICertificatePrompter;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Certificate prompter that remembers the user's answers.
 */
public class SunCertificatePrompter implements ICertificatePrompter
{
	ParseINI appsIni;
	/**
	 * Answers given in this session, keyed by certificate id. Rejections are kept too, so a
	 * rejected certificate is refused without asking again until this instance is gone.
	 */
	Hashtable hashtable = new Hashtable();
	private static final char hex_table[] = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

	public void setAppsIni(ParseINI appsIni)
	{
		this.appsIni = appsIni;
	}

	/**
	 * setAppsIni must be called first. The user is prompted only when verification is enabled and
	 * the id has not been saved as always accepted.
	 */
	public boolean promptCertificate(Object[] certs, String host, String realm)
	{
		// Build an id from the certificates; answers are remembered
		// for the rest of the session.
		String serverAndCertId = "";
		// The id depends on the order of certs, so the same certificates in another order give a
		// different id.
		for(int i = 0; i < certs.length; i++)
			serverAndCertId += certs[i].toString();
	
		// Make the id as small as possible.
		serverAndCertId = hexDigest(serverAndCertId);
		appsIni.setupGeneralProperty("VerifySSLCertificate", "true");
		// Check if this certificate was verified or not; if not, continue.
		if (appsIni.getBooleanGeneralProperty("VerifySSLCertificate", true) &&
		    ((!appsIni.getBooleanGeneralProperty("SSLCertificates-" + serverAndCertId, false))))
		{
			// Check if this certificate was already prompted for acceptance; if not, prompt.
			if (hashtable.containsKey(serverAndCertId))
				return ((Boolean)hashtable.get(serverAndCertId)).booleanValue();
			else
			{
				// Prompt the user for acceptance of the certificate.
				// If the user accepts the certificate, ask if he would like to save it.
				// If the user does not accept the certificate, the connection will not be made.
				if (new SunCertificatePrompterUI(certs, host, realm).isAccepted())
				{
					// Ask if the user would like to save the certificate.
					appsIni.setBooleanGeneralProperty("SSLCertificates-" + serverAndCertId, 
						(javax.swing.JOptionPane.showConfirmDialog(null, "Would you like to accept this certificate everytime ?",
						"Certificate Verification", javax.swing.JOptionPane.YES_NO_OPTION,
						javax.swing.JOptionPane.QUESTION_MESSAGE) == 0));
					// The saved "always" answer is consulted through appsIni; the hashtable entry
					// answers later prompts in this session.
					HTTPClient.Log.write(8, "Certificate " + serverAndCertId + " verified");
					hashtable.put(serverAndCertId, new Boolean(true));
					// Return true to accept connection.
					return true;
				}
				else
				{
					HTTPClient.Log.write(8, "Certificate " + serverAndCertId + " not verified");
					hashtable.put(serverAndCertId, new Boolean(false));
					// Return false to cancel connection.
					return false;
				}
			}
		}
		// The certificate was already verified; accept the connection.
		HTTPClient.Log.write(8, "Certificate " + serverAndCertId + " verified");
		return true;
	}

	/**
	* Converts the provided String to an MD5 digest string in
	* hex notation.
	*
	* @param str the input string
	* @return the digest string
	*/
	public static final String hexDigest(String str)
	{
		try
		{
			// Chars outside ISO-8859-1 are encoded as '?', so different strings can produce the
			// same digest.
			return toHex(digest(str.getBytes("8859_1")));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new Error(e.toString());
		}
	}


	/**
	* Converts the binary data from 'in' to a string in hex-notation
	* and returns it.
	*
	* @param in an array of bytes
	*/
	public static final String toHex(byte[] in)
	{
		StringBuffer buf = new StringBuffer(in.length*2);

		for (int idx=0; idx<in.length; idx++)
		{
			// The mask handles negative bytes: 0xAB (-85) gives "ab".
			buf.append(hex_table[(in[idx]>>4) & 0xf]).append(hex_table[in[idx] & 0xf]);
		}

		return buf.toString();
	}
	
	/**
	* Computes the MD5 digest value for 'data'.
	*
	* @param data the data to compute the digest from
	* @return the digest
	*/
	public static final byte[] digest(byte[] data)
	{
		try
		{
			// MD5 yields 16 bytes, so hexDigest always returns 32 hex characters.
			return MessageDigest.getInstance("MD5").digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Error(e.toString());
		}
	}
}
