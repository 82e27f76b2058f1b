package com.genexus.deployment.client;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts GXWS, printing the message of each option dialog it opens and closing that dialog, for
 * tests that read what a dialog says.
 */
public class DialogProbe
{
	public static void main(String[] args) throws Exception
	{
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog
				&& ((JDialog) e.getSource()).getContentPane().getComponent(0) instanceof JOptionPane)
			{
				System.out.println("dialog: " + ((JOptionPane) ((JDialog) e.getSource()).getContentPane().getComponent(0)).getMessage());
				((JDialog) e.getSource()).dispose();
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		GXWS.main(args);
	}
}
