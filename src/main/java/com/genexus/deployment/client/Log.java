/*
 * Records client diagnostics in two files under a settable directory and routes HTTPClient library
 * logging. StatusBar.log is recreated by initStatusLogger, receives lines through statusLoggerAdd
 * and is ended by closeStatusLogger. The addLog overloads append timestamped, separated blocks to
 * LogFile.log, opening and closing it on each call. HTTPClient output goes either to the status
 * log stream or to standard error. Every I/O failure is swallowed, so no method here throws it to
 * callers.
 */
package com.genexus.deployment.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Calendar;

public class Log 
{
	private static String clientDir = ".";
	public static void setClientDir ( String dir )
	{
		clientDir = dir;
	}

	/**
	 * Before initStatusLogger succeeds, or after closeStatusLogger, the stream is null; the
	 * exception that causes is swallowed and the line is dropped.
	 */
	public static final void statusLoggerAdd ( String data )
	{
		try { statusLoggerStream.write ( (data + "\r\n").getBytes() ); }
		catch ( Exception e ) {}
	}
	public static OutputStream getOutputStream ()
	{
		return statusLoggerStream;
	}
	private static FileOutputStream statusLoggerStream = null;
	/**
	 * FileOutputStream is opened without append, so it truncates any earlier StatusBar.log; on
	 * failure the stream is reset to null.
	 */
	public static final void initStatusLogger ( String application )
	{
        try
        {
        	statusLoggerStream = new FileOutputStream (clientDir + File.separator + "StatusBar.log");
			statusLoggerStream.write ( (
			    "StatusBar Log" + "\r\n" +   
                "Application: " + application + "\r\n" +
				"Date: "    +
                DateFormat.getInstance().format(Calendar.getInstance().getTime()) + "\r\n" +
				"GXWS Version: " + Version.getVersion() + "\r\n\r\n" ).getBytes() );
        }
        catch ( Exception e ) { statusLoggerStream = null; }
	}
	public static final void closeStatusLogger ()
	{
		try { if ( statusLoggerStream != null )  statusLoggerStream.close (); }
		catch ( IOException e ) {}
 		statusLoggerStream = null;
	}

    /*  HTTPClient log stuff  */
    
    static 
    {
        setHTTPClientDebug(false);
        setHTTPClientDebugThroughProcess(false);
    }
    
	/**
	 * False routes HTTPClient output into the status log only if that log is open, so call it
	 * after initStatusLogger; true routes it to standard error.
	 */
	public static final void setHTTPClientDebugThroughProcess ( boolean b )
	{
		if ( b == false )
		{
			OutputStream outputStream = Log.getOutputStream();
			if ( outputStream != null )
			{
				HTTPClient.Log.setLogWriter ( new OutputStreamWriter ( outputStream ), false );
			}
		}
		else
		{
		    HTTPClient.Log.setLogWriter(
				new Writer ()
				{
					public boolean init = false;
					
					public void close()
					{
						System.err.flush();
					}
					
					
					// For the characters a, b, newline, c, d: end is 2, so 3 bytes go out and
					// lastChar becomes 3; the tail write then sends 5 - 3 = 2 bytes.
					public void write(char[] cbuf, int off, int len)
					{
						int lastChar = 0; int end = 0;
						
						String strToChar = new String ( cbuf, off, len );
						// Prints the marker line before any data on the first call, and on each
						// call after one that contained a newline.
						init ();

						byte[] byteStuff = strToChar.getBytes();
						
						try
						{
							// byteStuff already starts at cbuf[off]
							while ( (end = strToChar.indexOf ( '\n', lastChar )) != -1 )
							{
								System.err.write ( byteStuff, lastChar, end - lastChar + 1 );
								lastChar = end + 1;
								init = false;
							}
							
							System.err.write ( byteStuff, lastChar, len - lastChar );
						}
						catch ( Exception e )
						{
						}
						
						System.err.flush();
					}
					
					
					public void write(char[] cbuf)
					{
						write ( cbuf, 0, cbuf.length );
					}
					
					public void write(String str)
					{
						write ( str.toCharArray() );
					}
					
					public void flush()
					{
						System.err.flush();
					}
					
					private void init()
					{
						if ( init == false )
						{
							init = true;
							System.err.println("COMMAND: DEBUG");
						}
					}
				},
				false
		    );
		}
	}
	
	public static final void addLog ( String application, String tag, String msg )
	{
		try
		{
			RandomAccessFile logFile = new RandomAccessFile (clientDir +
					File.separator + "LogFile.log", "rw");
			// Seeking to the current length makes the rw file act as append-only.
			logFile.seek ( logFile.length() );
			
			String stringLog = 
				"\r\n\r\n\r\n-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-" +
				"\r\n\r\n\r\n" +
				"Date: " + DateFormat.getInstance().format(Calendar.getInstance().getTime());
			stringLog += "\r\nGXWS Version: " + Version.getVersion();
			if ( application != null ) {
				stringLog += "\r\nApplication: " + application;
			}
			if ( tag != null ) {
				stringLog += "\r\n" + "   " + tag;
			}
			if ( msg != null ) {
				stringLog += "\r\n   Exception: " + msg;
			}

			// writeBytes keeps only the low byte of each char.
			logFile.writeBytes (stringLog);
			logFile.close ();
		}
		catch ( Exception e ) {}
	}

	public static final void addLog ( String application
										, String message
										, Exception excp
										, String exceptionType
										, String[] fields )
	{
		try
		{
			RandomAccessFile logFile = new RandomAccessFile (clientDir +
					File.separator + "LogFile.log", "rw");
			logFile.seek ( logFile.length() );
			
			String stringLog = 
				"\r\n\r\n\r\n-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-----)-" +
				"\r\n\r\n\r\n" +
				"Date: " + DateFormat.getInstance().format(Calendar.getInstance().getTime());
			stringLog += "\r\nGXWS Version: " + Version.getVersion();

			if ( application != null )
			{
				stringLog += "\r\nApplication: " + application;
			}

			if ( message != null )
			{
				stringLog += "\r\n" + "   " + message;
			}

			if ( excp != null )
			{
				stringLog += "\r\n   Exception: " + excp.toString();

				// Captures the stack trace in memory so it joins the same string as the rest of
				// the block.
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				PrintStream pStream = new PrintStream(byteStream);
				excp.printStackTrace(pStream);
				stringLog += "\r\n   StackTrace:";
				stringLog += "\r\n" + new String ( byteStream.toByteArray() );
				pStream.close();
			}

			// exceptionType heads the field list and is written only when fields is non-null.
			if ( fields != null )
			{
				stringLog += "\r\n   " + exceptionType;
				for (int i = 0; i < fields.length; i++)
					stringLog += "\r\n     " + fields[i];
			}

			logFile.writeBytes (stringLog);
			logFile.close ();
		}
		catch ( Exception e ) {}
	}
	
	/**
	 * msg lands under the Exception label, with no tag line.
	 */
	public static final void addLog ( String application, String msg )
	{
		addLog ( application, null, msg );
	}

	public static final void addLog ( String application, String message, Exception excp )
	{
		addLog ( application, message, excp, null, null );
	}

	/**
	 * The static block calls this with false, so HTTPClient logging starts off.
	 */
	public static final void setHTTPClientDebug ( boolean b )
	{
		HTTPClient.Log.setLogging ( 507, b );
	}
}
