/*
 * Shows a small fixed-size dialog with an icon, the application version and, while updates are
 * under way, how many there are; an OK button closes it. The constructor first lays out the
 * controls with placeholder texts in InitForm, then init replaces those texts with localized
 * messages from LocaleMgr.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.ms.wfc.core.Container;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;
import com.ms.wfc.core.IResourceManager;
import com.ms.wfc.core.ResourceManager;
import com.ms.wfc.ui.Button;
import com.ms.wfc.ui.Control;
import com.ms.wfc.ui.Font;
import com.ms.wfc.ui.Form;
import com.ms.wfc.ui.Icon;
import com.ms.wfc.ui.Label;
import com.ms.wfc.ui.PictureBox;
import com.ms.wfc.ui.Point;

public class About extends Form
{
	Container components = new Container();
	PictureBox pictureBox1 = new PictureBox();
	Label label1 = new Label();
	Button btnOK = new Button();
	Label label2 = new Label();

	private void btnOK_click(Object sender, Event e) {
		this.close();
	}

	/**
	 * InitForm must run before init, because init overwrites the placeholder texts that InitForm
	 * sets on btnOK, label1 and label2.
	 */
	public About(int updateCount)
	{
		InitForm();

		init(updateCount);

	}

	private void InitForm()
	{
		IResourceManager resources = new ResourceManager(this, "About");
		this.setFont(new Font("MS Shell Dlg", 12F, 2, 600, false, false, false, 1, 0));
		this.setText("GeneXus Web Start");
		this.setAutoScaleBaseSize(new Point(6, 13));
		this.setClientSize(new Point(207, 102));
		this.setControlBox(false);
		this.setMaximizeBox(false);
		this.setStartPosition(1);
		pictureBox1.setLocation(new Point(160, 8));
		pictureBox1.setSize(new Point(40, 40));
		pictureBox1.setTabIndex(0);
		pictureBox1.setTabStop(false);
		pictureBox1.setText("pictureBox1");
		pictureBox1.setImage((Icon)resources.getObject("pictureBox1_image"));
		pictureBox1.setSizeMode(1);
		label1.setLocation(new Point(16, 16));
		label1.setSize(new Point(112, 23));
		label1.setTabIndex(1);
		label1.setTabStop(false);
		label1.setText("Version ");
		btnOK.setLocation(new Point(80, 72));
		btnOK.setSize(new Point(56, 24));
		btnOK.setTabIndex(2);
		btnOK.setText("OK");
		// The handler is bound by the method name string, so renaming btnOK_click means changing
		// this string too.
		btnOK.addOnClick(new EventHandler(this, "btnOK_click"));
		label2.setLocation(new Point(16, 40));
		label2.setSize(new Point(136, 32));
		label2.setTabIndex(3);
		label2.setTabStop(false);
		label2.setText("label2");
		this.setNewControls(new Control[] {label2, btnOK, label1, pictureBox1});
	}

	/**
	* Clean up any resources being used.
	*/
	public void dispose()
	{
		super.dispose();
		components.dispose();
	}


	private void init(int updateCount)
	{
		btnOK.setText(LocaleMgr.getMessage("client.confirm"));
		// For Japanese the localized confirm text is replaced by the plain OK label.
		if (LocaleMgr.getCurrentLang().equalsIgnoreCase("ja"))
			btnOK.setText("OK");

		label1.setText(LocaleMgr.getMessage("lblAppVersion") + " " + Version.getVersion());

		// A count of 3 shows "3" followed directly by the currentUpdating message, with no
		// separator added; zero or a negative count clears the "label2" placeholder.
		if (updateCount > 0)
			label2.setText(updateCount + LocaleMgr.getMessage("client.currentUpdating"));
		else
			label2.setText("");

	}

}
