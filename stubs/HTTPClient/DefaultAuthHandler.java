/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

public class DefaultAuthHandler
{
	static AuthorizationPrompter prompter;

	public static AuthorizationPrompter setAuthorizationPrompter(AuthorizationPrompter newPrompter)
	{
		AuthorizationPrompter old = prompter;
		prompter = newPrompter;
		return old;
	}
}
