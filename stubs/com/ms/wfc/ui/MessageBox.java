/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Prints the message and reads the answer from standard input: a line starting with y answers
 * YES to a YESNO box, any other line NO; other boxes answer OK.
 */
public class MessageBox
{
	public static final int OK = 1;
	public static final int YES = 6;
	public static final int NO = 7;
	public static final int YESNO = 4;
	public static final int ICONQUESTION = 32;

	private static BufferedReader console;

	/**
	 * The next line of standard input, or null at its end.
	 */
	static synchronized String readLine()
	{
		try
		{
			if (console == null) console = new BufferedReader(new InputStreamReader(System.in));
			return console.readLine();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static int show(String text, String caption, int style)
	{
		System.out.println(caption + ": " + text);
		System.out.flush();
		String answer = readLine();
		if ((style & 0xF) == YESNO)
			return answer != null && answer.trim().toLowerCase().startsWith("y") ? YES : NO;
		return OK;
	}
}
