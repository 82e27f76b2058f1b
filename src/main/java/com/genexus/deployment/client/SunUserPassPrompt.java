/*
 * Shows a modal dialog in which the user enters or corrects the server name, user, password and
 * realm of a ServerItem. The static prompt methods create the dialog, block in show() until it is
 * disposed, and return the item's serverNameIsValid. Confirm copies the fields back into the
 * ServerItem, while Cancel and window closing only store the name CANCEL. serverData is therefore
 * the state shared between the button handlers and the caller that reads the result.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class SunUserPassPrompt extends JDialog
{
    Border border1;

	/**
	 * Passed as showScheme: getPrompt passes true, which shows the scheme and locks the server
	 * name, and getModifyPrompt passes false, which hides the scheme and leaves the name editable.
	 */
	private static final boolean PASSWORD_PROMPT = true;

	private ServerItem serverData;
	/**
	 * jbInit must run before init, because init sets texts on the components that jbInit builds
	 * and removes scheme components that jbInit added to jPanel4. Any exception is only printed,
	 * so the caller still gets a dialog.
	 */
	public SunUserPassPrompt(Frame owner, ServerItem data, boolean showScheme)
	{
		super(owner,true);
		try
		{
			jbInit();
			init(data, showScheme);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean getPrompt(ServerItem data)
	{
		return getPrompt(null, data);
	}

	public static boolean getPrompt(Frame owner, ServerItem data)
	{
		SunUserPassPrompt dlg = new SunUserPassPrompt(owner, data, PASSWORD_PROMPT);
		// show() blocks here because the dialog is modal, so serverNameIsValid is read only after
		// a button or a window close has disposed it.
		dlg.show();
		return (data.serverNameIsValid());
	}

    public static boolean getModifyPrompt(Frame owner, ServerItem data)
	{
		SunUserPassPrompt dlg = new SunUserPassPrompt(owner, data, ! PASSWORD_PROMPT);
		dlg.show();
		return (data.serverNameIsValid());
	}

	private void init(ServerItem data, boolean showScheme)
	{
		serverData = data;
		// Replaces the placeholder title and button texts set in jbInit with localized messages.
		this.setTitle(LocaleMgr.getMessage("client.srvUpdate"));
		lblTitle.setText(LocaleMgr.getMessage("client.srvUpdate"));
		btnCancel.setText(LocaleMgr.getMessage("client.cancel"));
		btnConfirm.setText(LocaleMgr.getMessage("client.confirm"));
		serverName.setText(data.getServerName());
		editUser.setText(data.getUser());
		editPassword.setText(data.getPassword());
		editRealm.setText(data.getRealm());
		// The scheme is display-only in both modes.
		editScheme.setEditable(false);
		if (showScheme)
		{
			Toolkit.getDefaultToolkit().beep();
			serverName.setEditable(false);
			editScheme.setText(data.getScheme());
		}
		else
		{
			// Modify mode drops the scheme row entirely, leaving grid row 1 empty.
			jPanel4.remove(lblScheme);
			jPanel4.remove(editScheme);
		}
		// A fixed realm starts disabled; double-clicking the field toggles it, as handled in
		// editRealm_mouseClicked.
		if (data.getRealmIsFixed())
		{
			editRealm.setEnabled(false);
			lblRealm.setEnabled(false);
		}
		
	}

	JPanel userPrompt = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JLabel lblTitle = new JLabel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel3 = new JPanel();
	JButton btnConfirm = new JButton();
	JButton btnCancel = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanel4 = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JLabel lblName = new JLabel();
	JTextField editRealm = new JTextField();
	JLabel lblUser = new JLabel();
	JPasswordField editPassword = new JPasswordField();
	JTextField editUser = new JTextField();
	JLabel lblRealm = new JLabel();
	JLabel lblPassword = new JLabel();
	JTextField serverName = new JTextField();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel lblScheme = new JLabel();
	JTextField editScheme = new JTextField();
	/**
	 * Lays out rows in jPanel4 by gridy: 0 server, 1 scheme, 2 user, 3 password, 4 realm. Labels
	 * sit in column 0 and fields in column 1 with gridwidth 0, which is
	 * GridBagConstraints.REMAINDER, so each field takes the rest of its row. The two buttons stack
	 * in jPanel3 on the east side.
	 */
	private void jbInit() throws Exception
    {
          border1 = new EtchedBorder(EtchedBorder.RAISED,new Color(248, 254, 255),new Color(121, 124, 136));
          getContentPane().setLayout(borderLayout3);
          // Closing is routed through this_windowClosing, so the window's close button marks the
          // entry cancelled exactly as btnCancel does.
          this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          this.setTitle("Servers Configuration");
          this.setModal(true);
          this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                   this_windowClosing(e);
                }
             });
          this.setSize(530, 185);
          userPrompt.setLayout(borderLayout1);
          jPanel2.setLayout(borderLayout2);
          lblTitle.setFont(new java.awt.Font("SansSerif", Font.BOLD, 20));
          lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
          lblTitle.setText("ServersPrompt");
          jPanel3.setLayout(gridBagLayout1);
          btnConfirm.setBorder(BorderFactory.createRaisedBevelBorder());
          btnConfirm.setNextFocusableComponent(btnCancel);
          btnConfirm.setContentAreaFilled(false);
          btnConfirm.setText("Confirm");
          btnConfirm.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   btnConfirm_actionPerformed(e);
                }
             });
          btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   btnCancel_actionPerformed(e);
                }
             });
          btnCancel.setText("Cancel");
          btnCancel.setBorder(BorderFactory.createRaisedBevelBorder());
          btnCancel.setContentAreaFilled(false);
          jPanel4.setLayout(gridBagLayout2);
          lblName.setFont(new java.awt.Font("Dialog", Font.BOLD, 16));
          lblName.setHorizontalAlignment(SwingConstants.LEFT);
          lblName.setHorizontalTextPosition(SwingConstants.LEFT);
          lblName.setText(LocaleMgr.getMessage("client.server") + ":");
          lblUser.setText(LocaleMgr.getMessage("client.user") + ":");
          lblUser.setFont(new java.awt.Font("Dialog", Font.BOLD, 16));
          lblUser.setHorizontalAlignment(SwingConstants.LEFT);
          lblUser.setHorizontalTextPosition(SwingConstants.LEFT);
          // Tab order runs server, user, password, realm, confirm, cancel; the scheme field also
          // moves on to user.
          editPassword.setNextFocusableComponent(editRealm);
          editUser.setNextFocusableComponent(editPassword);
          lblRealm.setText(LocaleMgr.getMessage("client.realm") + ":");
          lblRealm.setFont(new java.awt.Font("Dialog", Font.BOLD, 16));
          lblRealm.setHorizontalAlignment(SwingConstants.LEFT);
          lblRealm.setHorizontalTextPosition(SwingConstants.LEFT);
          lblPassword.setFont(new java.awt.Font("Dialog", Font.BOLD, 16));
          lblPassword.setHorizontalAlignment(SwingConstants.LEFT);
          lblPassword.setHorizontalTextPosition(SwingConstants.LEFT);
          lblPassword.setText(LocaleMgr.getMessage("client.password") + ":");
          serverName.setNextFocusableComponent(editUser);
          editRealm.setNextFocusableComponent(btnConfirm);
          editRealm.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                   editRealm_mouseClicked(e);
                }
             });
          lblScheme.setHorizontalTextPosition(SwingConstants.LEFT);
          lblScheme.setHorizontalAlignment(SwingConstants.LEFT);
          lblScheme.setFont(new java.awt.Font("Dialog", Font.BOLD, 16));
          lblScheme.setText(LocaleMgr.getMessage("client.scheme") + ":");
          editScheme.setNextFocusableComponent(editUser);
          getContentPane().add(userPrompt, BorderLayout.CENTER);
          userPrompt.add(jPanel2, BorderLayout.CENTER);
          jPanel4.add(serverName, new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(13, 0, 0, 12), 0, 0));
          jPanel2.add(jPanel3, BorderLayout.EAST);
          jPanel3.add(btnConfirm, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 14));
          jPanel3.add(btnCancel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 6, 14));
          jPanel2.add(jPanel4, BorderLayout.CENTER);
          jPanel4.add(lblRealm, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 6), 0, 0));
          jPanel4.add(lblPassword, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 6), 0, 0));
          jPanel4.add(editRealm, new GridBagConstraints(1, 4, 0, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 12), 0, 0));
          jPanel4.add(editPassword, new GridBagConstraints(1, 3, 0, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 12), 0, 0));
          jPanel4.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(14, 12, 0, 6), 0, 0));
          jPanel4.add(lblUser, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 6), 0, 0));
          jPanel4.add(editUser, new GridBagConstraints(1, 2, 0, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 12), 0, 0));
          jPanel4.add(lblScheme, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 18), 0, 0));
          jPanel4.add(editScheme, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 11), 234, 0));
          userPrompt.add(lblTitle, BorderLayout.NORTH);
    }

	/**
	 * Keeps the dialog open on a blank server name, and on a server needing a domain whose user
	 * text has no backslash.
	 */
	void btnConfirm_actionPerformed(ActionEvent e)
	{
		if (serverName.getText().trim().equals(""))
			return;

		if (serverData.getDomainNameNeeded() && !hasDomain())
		{
			// Pre-fills the domain part for the user to review; the dialog stays open, so a second
			// Confirm is needed. Example: domain CORP and user ann give CORP\ann; an empty user
			// takes its name from GXWS_DLL.getUserName().
			String domain = UserPassManager.getDomain(editUser.getText());
			if (domain != null)
			{
				editUser.setText(domain + "\\" + (editUser.getText().equals("")?GXWS_DLL.getUserName():editUser.getText()));
			}
			JOptionPane.showMessageDialog(this, LocaleMgr.getMessage("client.domainNameNeeded", serverData.getScheme()), lblTitle.getText(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		serverData.setServerName(serverName.getText());
		if (!serverData.serverNameIsValid())
			serverData.setServerName(  "http://" + serverName.getText().trim()  );

		serverData.setUser(editUser.getText());
		serverData.setPassword(editPassword.getText());
		serverData.setRealm(editRealm.getText());
		dispose();
	}

	private boolean hasDomain()
	{
		// A backslash at any position counts as a domain separator.
		return  ( editUser.getText().indexOf('\\') != -1);
	}

	void btnCancel_actionPerformed(ActionEvent e)
	{
		// CANCEL is the marker the callers see through serverNameIsValid once the modal show
		// returns.
		serverData.setServerName("CANCEL");
		dispose();
	}

	void this_windowClosing(WindowEvent e)
	{
		serverData.setServerName("CANCEL");
		dispose();
	}

	void editRealm_mouseClicked(MouseEvent e)
	{
		// Toggling applies only to a fixed realm and only on a double click; the label follows the
		// field's enabled state.
		if (e.getClickCount() == 2 && serverData.getRealmIsFixed())
		{
			editRealm.setEnabled(! editRealm.isEnabled());
			lblRealm.setEnabled( editRealm.isEnabled());
		}
	}
}
