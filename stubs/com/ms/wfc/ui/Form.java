/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

import com.ms.wfc.core.CancelEvent;
import com.ms.wfc.core.CancelEventHandler;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;

/**
 * A window whose screen is the console: showDialog prints its controls, numbered, then reads
 * lines from standard input until the form closes: "click <n>" clicks control n,
 * "dblclick <n>" double-clicks it, "<n>=<value>" enters a value in
 * control n (text, true/false for a check box, the index of a list or combo item). The end of the
 * input closes the form.
 */
public class Form extends Control
{
	private Control[] controls = new Control[0];
	private boolean closed = false;

	public void setNewControls(Control[] controls) { this.controls = controls; }
	public void setAutoScaleBaseSize(Point size) { }
	public void setClientSize(Point size) { setSize(size); }
	public void setControlBox(boolean box) { }
	public void setMaximizeBox(boolean box) { }
	public void setStartPosition(int position) { }
	public void setBorderStyle(int style) { }
	public void setIcon(Icon icon) { }
	public void setAcceptButton(Button button) { }
	public void setCancelButton(Button button) { }
	public void addOnClosing(CancelEventHandler handler) { addHandler("closing", handler); }
	public void addOnClosed(EventHandler handler) { addHandler("closed", handler); }

	protected void onActivate(Event e) { }

	protected void onClosing(CancelEvent e)
	{
		fire("closing", e);
	}

	protected void onClosed(Event e)
	{
		if (closed) return;
		closed = true;
		fire("closed", e);
	}

	public void close()
	{
		CancelEvent e = new CancelEvent();
		onClosing(e);
		if (!e.cancel) onClosed(new Event());
	}

	public void dispose()
	{
		closed = true;
	}

	public int showDialog()
	{
		closed = false;
		System.out.println("[" + getText() + "]");
		for (int i = 0; i < controls.length; i++)
			System.out.println(i + " " + controls[i].getClass().getName().substring(controls[i].getClass().getName().lastIndexOf('.') + 1) + ": " + controls[i].getText());
		System.out.flush();
		while (!closed)
		{
			String line = MessageBox.readLine();
			if (line == null)
			{
				close();
				break;
			}
			act(line.trim());
		}
		return 0;
	}

	private void act(String line)
	{
		if (line.startsWith("click "))
			controls[Integer.parseInt(line.substring(6).trim())].fire("click", new Event());
		else if (line.startsWith("dblclick "))
			controls[Integer.parseInt(line.substring(9).trim())].fire("doubleclick", new Event());
		else if (line.indexOf('=') > 0)
			controls[Integer.parseInt(line.substring(0, line.indexOf('=')).trim())].enter(line.substring(line.indexOf('=') + 1));
	}
}
