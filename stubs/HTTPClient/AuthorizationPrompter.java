/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

public interface AuthorizationPrompter
{
	/**
	 * The user name and password for the challenge, or null to give up.
	 */
	NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy);
}
