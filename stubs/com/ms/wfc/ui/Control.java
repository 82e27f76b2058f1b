/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

import com.ms.wfc.core.Delegate;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A control keeps what is set on it; its handlers run when the console that stands for the screen
 * acts on it (see Form.showDialog).
 */
public class Control
{
	private String text = "";
	private Point location = new Point(0, 0);
	private Point size = new Point(0, 0);
	private Color backColor = null;
	private boolean visible = true;
	private boolean enabled = true;
	private Hashtable handlers = new Hashtable();

	void addHandler(String event, Delegate handler)
	{
		if (!handlers.containsKey(event)) handlers.put(event, new Vector());
		((Vector) handlers.get(event)).addElement(handler);
	}

	void fire(String event, Event e)
	{
		Vector list = (Vector) handlers.get(event);
		for (Enumeration en = list == null ? new Vector().elements() : list.elements(); en.hasMoreElements();)
			((Delegate) en.nextElement()).invoke(this, e);
	}

	/**
	 * What a user types into the control at the console.
	 */
	void enter(String value)
	{
		setText(value);
	}

	public void setText(String text) { this.text = text == null ? "" : text; }
	public String getText() { return text; }
	public void setLocation(Point location) { this.location = location; }
	public void setLocation(int x, int y) { this.location = new Point(x, y); }
	public Point getLocation() { return location; }
	public void setSize(Point size) { this.size = size; }
	public void setSize(int x, int y) { this.size = new Point(x, y); }
	public Point getSize() { return size; }
	public void setBackColor(Color color) { backColor = color; }
	public Color getBackColor() { return backColor; }
	public void setForeColor(Color color) { }
	public void setFont(Font font) { }
	public void setTabIndex(int index) { }
	public void setTabStop(boolean stop) { }
	public void setDock(int dock) { }
	public void setAnchor(int anchor) { }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean getVisible() { return visible; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean getEnabled() { return enabled; }
	public void addOnClick(EventHandler handler) { addHandler("click", handler); }
	public void addOnDoubleClick(EventHandler handler) { addHandler("doubleclick", handler); }
	public void addOnKeyPress(KeyPressEventHandler handler) { addHandler("keypress", handler); }
	public void addOnKeyUp(KeyEventHandler handler) { addHandler("keyup", handler); }
	public void dispose() { }
}
