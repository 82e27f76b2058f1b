package HTTPClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * An SSL implementation that hands out the sockets of https connections.
 */
public interface ISSLConnection
{
	Socket getSSLSocket(InetAddress host, int port) throws IOException;

	Socket getSSLSocket(InetAddress host, int port, InetAddress localAddr, int localPort) throws IOException;

	/**
	 * Performs the handshake on a socket from getSSLSocket and returns it.
	 */
	Socket processSSLSocket(Socket sock, String host, int port) throws IOException;

	Object clone();
}
