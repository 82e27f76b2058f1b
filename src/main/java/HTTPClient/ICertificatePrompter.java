package HTTPClient;

/**
 * Asks whether a certificate chain that could not be verified is trusted.
 */
public interface ICertificatePrompter
{
	boolean promptCertificate(Object[] certs, String host, String realm);
}
