package com.genexus.deployment.client;

/**
 * Starts GXWS with os.name naming Windows. The JDK's own window, font, process and socket set-up reads
 * os.name too, so it is made first, under the real name.
 */
public class WindowsLoader
{
	public static void main(String[] args) throws Exception
	{
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.add(new javax.swing.JLabel("x"));
		frame.pack();
		frame.dispose();
		new ProcessBuilder("true").start().waitFor();
		new java.net.ServerSocket(0).close();
		java.nio.channels.SocketChannel.open().close();
		System.setProperty("os.name", "Windows 10");
		GXWS.main(args);
	}
}
