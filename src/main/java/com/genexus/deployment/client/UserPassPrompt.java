/*
 * A WFC dialog that shows one ServerItem's server name, scheme, user, password and realm and
 * writes the edited values back into that same item. getPrompt opens it for an authentication
 * challenge, with the server name locked and the scheme shown. getModifyPrompt opens it for
 * editing, with the scheme row hidden and the rows below it moved up. The item carries the result:
 * Cancel or closing the window sets its server name to "CANCEL", while Confirm stores the edited
 * fields. Both entry points return the item's serverNameIsValid(). Event handlers are bound by
 * method name in initForm.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.ms.wfc.app.Application;
import com.ms.wfc.core.CancelEvent;
import com.ms.wfc.core.CancelEventHandler;
import com.ms.wfc.core.Container;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;
import com.ms.wfc.ui.Button;
import com.ms.wfc.ui.Color;
import com.ms.wfc.ui.Control;
import com.ms.wfc.ui.Edit;
import com.ms.wfc.ui.Font;
import com.ms.wfc.ui.Form;
import com.ms.wfc.ui.Label;
import com.ms.wfc.ui.MessageBox;
import com.ms.wfc.ui.Point;

import java.awt.Toolkit;

public class UserPassPrompt extends Form
{
   /**
    * The caller's item, edited in place; it is the only way the dialog reports its outcome.
    */
   private ServerItem serverData;
   /**
    * Passed by getPrompt as passwordPrompt; true selects the layout with the scheme row shown and
    * the server name locked.
    */
   private static final boolean PASSWORD_PROMPT = true;
   /**
    * Disposed together with the form in dispose().
    */
   Container components = new Container();
   Edit serverName = new Edit();
   Label lblName = new Label();
   Label lblUser = new Label();
   Label lblRealm = new Label();
   Label lblPassword = new Label();
   Edit editUser = new Edit();
   Button btnConfirm = new Button();
   Button btnCancel = new Button();
   Label lblTitle = new Label();
   Edit editPassword = new Edit();
   Edit editRealm = new Edit();
   Edit editScheme = new Edit();
   Label lblScheme = new Label();

   /**
    * Marks the item cancelled, then raises closing and closed by hand; the closed handler disposes
    * the form.
    */
   private void btnCancel_click(Object sender, Event e)
   {
      serverData.setServerName("CANCEL");
      onClosing(new CancelEvent());
      onClosed(new Event());
   }

   /**
    * Also runs when the window is closed from its frame, so leaving without Confirm marks the item
    * as cancelled.
    */
   private void UserPassPrompt_closing(Object sender, CancelEvent e)
   {
      serverData.setServerName("CANCEL");
   }

   /**
    * initForm must run first because it creates the controls that the following lines relabel,
    * fill and move. The LocaleMgr captions replace the fixed English texts set in initForm.
    */
   public UserPassPrompt(ServerItem sItem, final boolean passwordPrompt)
   {
      //Required for Windows Form Designer support
      initForm();
      serverData = sItem;

      this.lblTitle.setText(LocaleMgr.getMessage("client.srvUpdate"));
      this.btnCancel.setText(LocaleMgr.getMessage("client.cancel"));
      this.btnConfirm.setText(LocaleMgr.getMessage("client.confirm"));
      this.lblName.setText(LocaleMgr.getMessage("client.server") + ":");
      this.lblScheme.setText(LocaleMgr.getMessage("client.scheme") + ":");
      this.lblUser.setText(LocaleMgr.getMessage("client.user") + ":");
      this.lblPassword.setText(LocaleMgr.getMessage("client.password") + ":");
      this.lblRealm.setText(LocaleMgr.getMessage("client.realm") + ":");

      this.serverName.setText(sItem.getServerName());
      this.editUser.setText(sItem.getUser());
      this.editPassword.setText(sItem.getPassword());
      this.editRealm.setText(sItem.getRealm());

      // The scheme is never editable; in challenge mode it only displays the item's scheme.
      this.editScheme.setEnabled(false);

      if (passwordPrompt)
      {
         Toolkit.getDefaultToolkit().beep();
         this.serverName.setEnabled(false);
         this.editScheme.setText(sItem.getScheme());
      }
      else
      {
         // In edit mode the user, password and realm rows move up by the scheme box height and the
         // form shrinks by the same. With initForm's sizes that is 20 pixels, so the user box goes
         // from y 96 to 76.
         this.editScheme.setVisible(false);
         this.lblScheme.setVisible(false);
         int schemeHeight = this.editScheme.getSize().y;
         this.editUser.setLocation(this.editUser.getLocation().x, this.editUser.getLocation().y - schemeHeight);
         this.editPassword.setLocation(this.editPassword.getLocation().x, this.editPassword.getLocation().y - schemeHeight);
         this.editRealm.setLocation(this.editRealm.getLocation().x, this.editRealm.getLocation().y - schemeHeight);
         this.lblUser.setLocation(this.lblUser.getLocation().x, this.lblUser.getLocation().y - schemeHeight);
         this.lblPassword.setLocation(this.lblPassword.getLocation().x, this.lblPassword.getLocation().y - schemeHeight);
         this.lblRealm.setLocation(this.lblRealm.getLocation().x, this.lblRealm.getLocation().y - schemeHeight);
         this.setSize(this.getSize().x, this.getSize().y - this.editScheme.getSize().y);
      }
      // The realm starts locked when the item says so; editRealm_doubleClick can still toggle it
      // back.
      if (sItem.getRealmIsFixed())
      {
         this.lblRealm.setEnabled(false);
         this.editRealm.setEnabled(false);
      }
      this.onActivate(new Event());
   }

   /**
    * Both Confirm and Cancel raise closed themselves, so this is where the form and its components
    * are released.
    */
   private void UserPassPrompt_closed(Object sender, Event e)
   {
      dispose();
   }

   /**
    * Edit mode opens modally through showDialog; the item's serverNameIsValid() is read after the
    * dialog returns.
    */
   public static boolean getModifyPrompt(ServerItem sItem)
   {
      UserPassPrompt modifyPrompt = new UserPassPrompt(sItem, false);
      modifyPrompt.showDialog();
      return (sItem.serverNameIsValid());
   }

   //Form overrides dispose to clean up the component list.
   public void dispose()
   {
      super.dispose();
      components.dispose();
   }

   /**
    * Designer layout at fixed pixel positions on a 591 by 151 client area. Events are wired by
    * method-name strings, so renaming btnConfirm_click, btnCancel_click, editRealm_doubleClick,
    * UserPassPrompt_closing or UserPassPrompt_closed breaks its binding without a compile error.
    * Tab order runs from scheme through server, user, password and realm, then OK and Cancel.
    */
   private void initForm()
   {//Required for Windows Form Designer support
      //<b>NOTE:</b>TA-BEGIN:initForm

      this.setText("Servers Configuration");
      this.setAutoScaleBaseSize(new Point(5, 13));
      this.setClientSize(new Point(591, 151));
      this.addOnDoubleClick(new EventHandler(this, "editRealm_doubleClick"));
      this.addOnClosing(new CancelEventHandler(this, "UserPassPrompt_closing"));
      this.addOnClosed(new EventHandler(this, "UserPassPrompt_closed"));
      this.serverName.setBackColor(Color.ACTIVECAPTIONTEXT);
      this.serverName.setFont(new Font("MS Shell Dlg", 11.0f, 2, 600, false, false, false, 1, 0));
      this.serverName.setForeColor(Color.CONTROLDARKDARK);
      this.serverName.setLocation(new Point(88, 48));
      this.serverName.setSize(new Point(416, 20));
      this.serverName.setTabIndex(3);
      this.serverName.setText("");
      this.lblName.setFont(new Font("MS Shell Dlg", 13.0f, 2, 600, false, false, false, 1, 0));
      this.lblName.setForeColor(Color.CONTROLDARKDARK);
      this.lblName.setLocation(new Point(8, 48));
      this.lblName.setSize(new Point(48, 16));
      this.lblName.setTabIndex(1);
      this.lblName.setTabStop(false);
      this.lblName.setText("Server:");
      this.lblUser.setFont(new Font("MS Shell Dlg", 13.0f, 2, 600, false, false, false, 1, 0));
      this.lblUser.setForeColor(Color.CONTROLDARKDARK);
      this.lblUser.setLocation(new Point(8, 96));
      this.lblUser.setSize(new Point(40, 16));
      this.lblUser.setTabIndex(7);
      this.lblUser.setTabStop(false);
      this.lblUser.setText("User:");
      this.lblRealm.setFont(new Font("MS Shell Dlg", 13.0f, 2, 600, false, false, false, 1, 0));
      this.lblRealm.setForeColor(Color.CONTROLDARKDARK);
      this.lblRealm.setLocation(new Point(8, 128));
      this.lblRealm.setSize(new Point(48, 16));
      this.lblRealm.setTabIndex(10);
      this.lblRealm.setTabStop(false);
      this.lblRealm.setText("Realm:");
      // The realm label, title, realm box and form all share the same double-click toggle.
      this.lblRealm.addOnDoubleClick(new EventHandler(this, "editRealm_doubleClick"));
      this.lblPassword.setFont(new Font("MS Shell Dlg", 13.0f, 2, 600, false, false, false, 1, 0));
      this.lblPassword.setForeColor(Color.CONTROLDARKDARK);
      this.lblPassword.setLocation(new Point(8, 112));
      this.lblPassword.setSize(new Point(72, 16));
      this.lblPassword.setTabIndex(11);
      this.lblPassword.setTabStop(false);
      this.lblPassword.setText("Password:");
      this.editUser.setBackColor(Color.ACTIVECAPTIONTEXT);
      this.editUser.setFont(new Font("MS Shell Dlg", 11.0f, 2, 600, false, false, false, 1, 0));
      this.editUser.setForeColor(Color.CONTROLDARKDARK);
      this.editUser.setLocation(new Point(88, 96));
      this.editUser.setSize(new Point(416, 20));
      this.editUser.setTabIndex(4);
      this.editUser.setText("");
      this.btnConfirm.setLocation(new Point(512, 48));
      this.btnConfirm.setSize(new Point(72, 24));
      this.btnConfirm.setTabIndex(8);
      this.btnConfirm.setText("OK");
      this.btnConfirm.addOnClick(new EventHandler(this, "btnConfirm_click"));
      this.btnCancel.setLocation(new Point(512, 88));
      this.btnCancel.setSize(new Point(72, 24));
      this.btnCancel.setTabIndex(9);
      this.btnCancel.setText("Cancel");
      this.btnCancel.addOnClick(new EventHandler(this, "btnCancel_click"));
      this.lblTitle.setDock(1);
      this.lblTitle.setFont(new Font("MS Shell Dlg", 16.0f, 8, 400, false, false, false, 1, 0));
      this.lblTitle.setSize(new Point(591, 32));
      this.lblTitle.setTabIndex(12);
      this.lblTitle.setTabStop(false);
      this.lblTitle.setText("ServerPrompt");
      this.lblTitle.setTextAlign(2);
      this.lblTitle.addOnDoubleClick(new EventHandler(this, "editRealm_doubleClick"));
      this.editPassword.setBackColor(Color.ACTIVECAPTIONTEXT);
      this.editPassword.setFont(new Font("MS Shell Dlg", 11.0f, 2, 600, false, false, false, 1, 0));
      this.editPassword.setForeColor(Color.CONTROLDARKDARK);
      this.editPassword.setLocation(new Point(88, 112));
      this.editPassword.setSize(new Point(416, 20));
      this.editPassword.setTabIndex(5);
      this.editPassword.setText("");
      this.editPassword.setPasswordChar('*');
      this.editRealm.setBackColor(Color.ACTIVECAPTIONTEXT);
      this.editRealm.setFont(new Font("MS Shell Dlg", 11.0f, 2, 600, false, false, false, 1, 0));
      this.editRealm.setForeColor(Color.CONTROLDARKDARK);
      this.editRealm.setLocation(new Point(88, 128));
      this.editRealm.setSize(new Point(416, 20));
      this.editRealm.setTabIndex(6);
      this.editRealm.setText("");
      this.editRealm.addOnDoubleClick(new EventHandler(this, "editRealm_doubleClick"));
      this.editScheme.setBackColor(Color.ACTIVECAPTIONTEXT);
      this.editScheme.setFont(new Font("MS Shell Dlg", 11.0f, 2, 600, false, false, false, 1, 0));
      this.editScheme.setForeColor(Color.CONTROLDARKDARK);
      this.editScheme.setLocation(new Point(88, 64));
      this.editScheme.setSize(new Point(416, 20));
      this.editScheme.setTabIndex(2);
      this.editScheme.setText("");
      this.lblScheme.setFont(new Font("MS Shell Dlg", 13.0f, 2, 600, false, false, false, 1, 0));
      this.lblScheme.setForeColor(Color.CONTROLDARKDARK);
      this.lblScheme.setLocation(new Point(8, 64));
      this.lblScheme.setSize(new Point(64, 16));
      this.lblScheme.setTabIndex(0);
      this.lblScheme.setTabStop(false);
      this.lblScheme.setText("Scheme:");
      // All thirteen controls are added in this one call; a control left out of this array is not
      // added to the form.
      this.setNewControls(new Control[]{this.lblScheme, this.editScheme, this.serverName, this.editRealm, this.editPassword, this.lblTitle, this.btnCancel, this.btnConfirm, this.editUser, this.lblPassword, this.lblRealm, this.lblUser, this.lblName});
      //<b>NOTE:</b> TA-END

   }

   /**
    * Challenge mode: Application.run shows the form until it closes. UserPassManager's prompter
    * calls this method by reflection and answers the challenge with null when it returns false.
    */
   public static boolean getPrompt(ServerItem sItem)
   {
      Client.beep();
      Application.run(new UserPassPrompt(sItem, PASSWORD_PROMPT));
      return (sItem.serverNameIsValid());
   }

   private void btnConfirm_click(Object sender, Event e)
   {
      if (serverName.getText().trim().equals(""))
         return;
      if (serverData.getDomainNameNeeded() && !hasDomainName())
      {
         String domain = UserPassManager.getDomain(editUser.getText());
         if (domain != null)
            editUser.setText(domain + "\\" + (((editUser.getText() != null) && !editUser.getText().equals("")) ? editUser.getText() : GXWS_DLL.getUserName()));

         MessageBox.show(LocaleMgr.getMessage("client.domainNameNeeded", serverData.getScheme()), lblTitle.getText(), 64);
         return;
      }
      serverData.setServerName(serverName.getText());
      if (!serverData.serverNameIsValid())
         serverData.setServerName("http://" + serverName.getText().trim());
      serverData.setUser(editUser.getText());
      serverData.setPassword(editPassword.getText());
      serverData.setRealm(editRealm.getText());
      // Raising closed directly does not go through the closing handler, so the "CANCEL" marker is
      // not written on Confirm.
      this.onClosed(new Event());
   }

   /**
    * Toggles the realm box and keeps its label in step, which also unlocks a realm the item marked
    * as fixed.
    */
   private void editRealm_doubleClick(Object sender, Event e)
   {
      this.editRealm.setEnabled(!this.editRealm.getEnabled());
      this.lblRealm.setEnabled(this.editRealm.getEnabled());
   }

	private boolean hasDomainName()
	{
      if (editUser.getText().indexOf('\\') == -1)
         return false;
      return true;
	}
}
