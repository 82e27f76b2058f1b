/*
 * Stand-in for the iaik iSaSiLk SSL library (commercial, not served): only the members that
 * HTTPClient.iSaSiLkSSLConnection calls, with the SSL work handed to JSSE.
 */
package iaik.security.ssl;

public class SSLClientContext extends SSLContext
{
}
