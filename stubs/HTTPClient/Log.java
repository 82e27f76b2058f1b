/*
 * Stand-in for the HTTPClient library that this client was written against (a modified build that
 * is not served); only the members that the client calls, with the HTTP work handed to java.net.
 */
package HTTPClient;

import java.io.IOException;
import java.io.Writer;

/**
 * The library's debug log: a message is written when its facility bit is enabled.
 */
public class Log
{
	private static Writer writer = null;
	private static int facilities = 0;

	public static void write(int facility, String message)
	{
		if ((facilities & facility) == 0 || writer == null) return;
		try
		{
			writer.write(message + System.getProperty("line.separator"));
			writer.flush();
		}
		catch (IOException e)
		{
		}
	}

	public static synchronized void setLogWriter(Writer newWriter, boolean closeOld)
	{
		if (closeOld && writer != null)
		{
			try
			{
				writer.close();
			}
			catch (IOException e)
			{
			}
		}
		writer = newWriter;
	}

	public static synchronized void setLogging(int facilityMask, boolean enable)
	{
		facilities = enable ? (facilities | facilityMask) : (facilities & ~facilityMask);
	}
}
