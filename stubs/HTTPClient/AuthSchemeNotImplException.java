/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

/**
 * A server asked for an authorization scheme that cannot be answered.
 */
public class AuthSchemeNotImplException extends ModuleException
{
	private String scheme;

	public AuthSchemeNotImplException(String scheme)
	{
		super("Unsupported authorization scheme: " + scheme);
		this.scheme = scheme;
	}

	public String getScheme()
	{
		return scheme;
	}
}
