package HTTPClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The connection for file: URLs: request paths are taken from the URL's "host", its first folder
 * (or drive) as ServerName stores it, and answered with FileResponses.
 */
public class FileConnection extends HTTPConnection
{
	private String root;

	public FileConnection(URL url) throws IOException
	{
		super(url);
		if (!url.getProtocol().equalsIgnoreCase("file"))
			throw new ProtocolNotSuppException("Unsupported protocol '" + url.getProtocol() + "'");
		// The loader drops the third slash of "file:///", so on Unix a host is the path's first folder.
		root = (url.getHost().length() > 0 && File.separatorChar == '/' ? "/" : "") + url.getAuthority();
	}

	public HTTPResponse Get(String file, String query, NVPair[] headers) throws IOException, ModuleException
	{
		return new FileResponse(root + (root.endsWith("/") || file.startsWith("/") ? "" : "/") + file);
	}
}
