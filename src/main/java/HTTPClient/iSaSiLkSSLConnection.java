package HTTPClient;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class iSaSiLkSSLConnection implements ISSLConnection {

    private SSLContext ssl_ctxt = new SSLClientContext();
    
    /**
     * toString.
     * @return A string describing the current SSL implementation
     */
    public String toString() {
        return "iSaSiLk SSL Connection, using: "+ssl_ctxt;
    }

    /**
     * Get a SSLSocket connected to the given <var>host</var> and
     * <var>port</var>. The handshake is not started automatically.
     */
    public Socket getSSLSocket(InetAddress host, int port)
	throws IOException
    {
	SSLSocket s = new SSLSocket(host, port, ssl_ctxt);
	s.setAutoHandshake(false);	// so we can have manual control
	return s;
    }
    
    /**
     * Get a SSLSocket connected to the given <var>host</var> and
     * <var>port</var>, bound to the given local address and port.
     * The handshake is not started automatically.
     */
    public Socket getSSLSocket (InetAddress host, int port, InetAddress localAddr, int localPort)
  	throws IOException
  	    {
    	SSLSocket s = new SSLSocket(host, port, localAddr, localPort, ssl_ctxt);
    	s.setAutoHandshake(false);	// so we can have manual control
    	return s;
  	   
  	}

    /**
     * Creates the connection. Certificate chains are verified unless the
     * HTTPClient.sslUseChainVerifier property is set to false.
     */
    public iSaSiLkSSLConnection() {
	
	// Only an HTTPClient.sslUseChainVerifier property set to false
	// disables the checks.
	if ("false".equalsIgnoreCase(System.getProperty("HTTPClient.sslUseChainVerifier")))
	    ssl_ctxt.setChainVerifier(null);
    }


    /**
     * Perform SSL handshaking on the given socket and return it.
     */
    public Socket processSSLSocket (Socket sock, String host, int port)
        throws IOException
            {
        	SSLSocket sk = (SSLSocket) sock;
        	sk.startHandshake();
            return sk;
            }
    
    /** 
     * Sets the SSLContext used by this class
     * @param ctxt the SSLContext used by this class
     */
    public void setSSLContext(SSLContext ctxt) { ssl_ctxt = ctxt; }
    
    /** 
     * Gets the SSLContext used by this class
     * @return ssl_ctxt the SSLContext used by this class
     */
    public SSLContext getSSLContext() { return ssl_ctxt; }
    
    /**
     * Clones are the same thing
     */
    public Object clone() { return this; }
}
