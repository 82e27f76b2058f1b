/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a request; subclasses that answer locally report status 200.
 */
public class HTTPResponse implements RoResponse
{
	private HttpURLConnection conn;
	private int status = 200;
	private byte[] data;

	HTTPResponse()
	{
	}

	HTTPResponse(HttpURLConnection conn, int status)
	{
		this.conn = conn;
		this.status = status;
	}

	public int getStatusCode() throws IOException, ModuleException
	{
		return status;
	}

	public InputStream getInputStream() throws IOException, ModuleException
	{
		if (data != null) return new java.io.ByteArrayInputStream(data);
		InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return is == null ? new java.io.ByteArrayInputStream(new byte[0]) : is;
	}

	public synchronized byte[] getData() throws IOException, ModuleException
	{
		if (data == null)
		{
			InputStream is = getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) out.write(buffer, 0, len);
			is.close();
			data = out.toByteArray();
		}
		return data;
	}

	synchronized boolean handleResponse() throws IOException, ModuleException
	{
		return false;
	}
}
