/*
 * Stand-in for the Microsoft VM's own classes (a host that is not here): only the members that the
 * client calls, non-visual. Never part of GXWS.jar: GXWS picks the Microsoft front ends whenever
 * com.ms.wfc.ui.Form loads.
 */
package com.ms.wfc.ui;

public class CheckBox extends Control
{
	private boolean checked;

	void enter(String value)
	{
		setChecked(Boolean.valueOf(value.trim()).booleanValue());
	}

	public void setChecked(boolean checked) { this.checked = checked; }
	public boolean getChecked() { return checked; }
}
