/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

/**
 * The request a cookie comes with, as the policy handler sees it.
 */
public interface RoRequest
{
}
