/*
 * Stand-in for the iaik iSaSiLk SSL library (commercial, not served): only the members that
 * HTTPClient.iSaSiLkSSLConnection calls, with the SSL work handed to JSSE.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;

/**
 * A client SSL socket connected to host and port; with auto handshake off, the handshake waits
 * for startHandshake.
 */
public class SSLSocket extends javax.net.ssl.SSLSocket
{
	/**
	 * Each call forwarded below goes to this JSSE socket, which the constructors create through
	 * the context's socket factory; the factory's createSocket connects it at once. Socket methods
	 * not forwarded here run on this wrapper object, which is itself never connected.
	 */
	private final javax.net.ssl.SSLSocket socket;

	public SSLSocket(InetAddress host, int port, SSLContext context) throws IOException
	{
		socket = (javax.net.ssl.SSLSocket) context.socketFactory().createSocket(host, port);
	}

	public SSLSocket(InetAddress host, int port, InetAddress localAddr, int localPort, SSLContext context) throws IOException
	{
		socket = (javax.net.ssl.SSLSocket) context.socketFactory().createSocket(host, port, localAddr, localPort);
	}

	public void setAutoHandshake(boolean auto) throws IOException
	{
		if (auto) socket.startHandshake();
	}

	public void startHandshake() throws IOException { socket.startHandshake(); }
	public InputStream getInputStream() throws IOException { return socket.getInputStream(); }
	public OutputStream getOutputStream() throws IOException { return socket.getOutputStream(); }
	public void close() throws IOException { socket.close(); }
	public boolean isConnected() { return socket.isConnected(); }
	public boolean isClosed() { return socket.isClosed(); }
	public void connect(SocketAddress endpoint, int timeout) throws IOException { socket.connect(endpoint, timeout); }
	public InetAddress getInetAddress() { return socket.getInetAddress(); }
	public int getPort() { return socket.getPort(); }
	public void setSoTimeout(int timeout) throws java.net.SocketException { socket.setSoTimeout(timeout); }
	public int getSoTimeout() throws java.net.SocketException { return socket.getSoTimeout(); }
	public void setTcpNoDelay(boolean on) throws java.net.SocketException { socket.setTcpNoDelay(on); }
	public String[] getSupportedCipherSuites() { return socket.getSupportedCipherSuites(); }
	public String[] getEnabledCipherSuites() { return socket.getEnabledCipherSuites(); }
	public void setEnabledCipherSuites(String[] suites) { socket.setEnabledCipherSuites(suites); }
	public String[] getSupportedProtocols() { return socket.getSupportedProtocols(); }
	public String[] getEnabledProtocols() { return socket.getEnabledProtocols(); }
	public void setEnabledProtocols(String[] protocols) { socket.setEnabledProtocols(protocols); }
	public SSLSession getSession() { return socket.getSession(); }
	public javax.net.ssl.SSLParameters getSSLParameters() { return socket.getSSLParameters(); }
	public void setSSLParameters(javax.net.ssl.SSLParameters params) { socket.setSSLParameters(params); }
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { socket.addHandshakeCompletedListener(listener); }
	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { socket.removeHandshakeCompletedListener(listener); }
	public void setUseClientMode(boolean mode) { socket.setUseClientMode(mode); }
	public boolean getUseClientMode() { return socket.getUseClientMode(); }
	public void setNeedClientAuth(boolean need) { socket.setNeedClientAuth(need); }
	public boolean getNeedClientAuth() { return socket.getNeedClientAuth(); }
	public void setWantClientAuth(boolean want) { socket.setWantClientAuth(want); }
	public boolean getWantClientAuth() { return socket.getWantClientAuth(); }
	public void setEnableSessionCreation(boolean flag) { socket.setEnableSessionCreation(flag); }
	public boolean getEnableSessionCreation() { return socket.getEnableSessionCreation(); }
}
