/*
 * Shows a modal dialog that lists certificate chains which failed verification, one tab per chain,
 * and records whether the user pressed accept or deny. The constructor builds the layout through
 * jbInit, fills in the reason and the tabs, and positions the dialog. It then calls show, which
 * blocks until a button or the close box disposes the dialog. A hidden, undecorated JFrame serves
 * as owner and is disposed by a window listener once the dialog closes. Callers read isAccepted
 * after the constructor returns.
 */
package com.genexus.deployment.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

////////////////////////////////////////////////////////////////////////////
// Class:      SunCertificatePrompterUI
//
// Implements: GUI for prompting user about certificate acceptance
////////////////////////////////////////////////////////////////////////////
class SunCertificatePrompterUI extends JDialog 
{
  /**
   * Frame created in the constructor's super call; it is shown undecorated and disposed when the
   * dialog closes.
   */
  JFrame owner;
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane tabs = new JTabbedPane();
  JPanel jPanel2 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JLabel jLabel3 = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JLabel jLabel2 = new JLabel();

  /**
   * Set only by the accept handler, so deny and the close box both leave it false.
   */
  boolean isAccepted=false;

  /*******************************************************************
  * Construct a certificate prompter dialog.
  *******************************************************************/
  public SunCertificatePrompterUI(
    Object[] chains, String authType, String reason) 
  {
    // A fresh JFrame becomes the owner, and true makes the dialog modal, so the final show call
    // blocks.
    super(new JFrame(), "Certificate Verification", true);

    // Setup modal frame.
    owner = (JFrame)this.getOwner();
    owner.setUndecorated(true);
    owner.setResizable(false);
    owner.setTitle(getTitle());

    // A layout failure is only printed, and construction goes on with whatever components were set
    // up.
    try  {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    HTTPClient.Log.write(8, "Prompting certificate authorization: "+authType);
    // Replaces the placeholder text set in jbInit, so it has to run after jbInit.
    jLabel3.setText("Reason: "+reason);

    // Each chain element's toString becomes its own scrollable tab, named by index such as Chain
    // 0; an empty array leaves the tab pane empty.
    for(int i=0; i<chains.length; i++) {
      HTTPClient.Log.write(8, "Chain "+i+":"+chains[i].toString());
      JTextArea textArea = new JTextArea(chains[i].toString());
      JScrollPane scrollPane = new JScrollPane(textArea, 
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setSize(540, 460);
      tabs.add(scrollPane, "Chain "+i);
    }

    super.setSize(540,460);
    // Centers the dialog horizontally and puts its top at one third of the remaining height; a
    // 1920x1080 screen gives x=(1920-540)/2=690 and y=(1080-460)/3=206.
    super.setLocation(
      (Toolkit.getDefaultToolkit().getScreenSize().width-getWidth())/2,
      (Toolkit.getDefaultToolkit().getScreenSize().height-getHeight())/3);
	  owner.show();
    owner.requestFocus();
    this.toFront();

    // Pump beeps.
    Toolkit.getDefaultToolkit().beep();
    Toolkit.getDefaultToolkit().beep();
    Toolkit.getDefaultToolkit().beep();
    // Blocks here until a button handler or the close box disposes the dialog, so the constructor
    // returns only after the user decides.
    this.show();
  }

  /*******************************************************************
  * Initialize GUI.
  *******************************************************************/
  private void jbInit() throws Exception  {
	  jPanel2.setLayout(gridBagLayout1);
	  jPanel3.setLayout(gridBagLayout2);
	  jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 13));
	  jLabel1.setText("Certificate verification failed");
	  jLabel3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
	  jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
	  jLabel3.setText("Reason:");
	  jPanel1.setLayout(borderLayout2);
	  tabs.setMaximumSize(new Dimension(320, 320));
	  // Closing the window disposes the dialog without touching isAccepted, so it counts as a
	  // denial.
	  this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	  this.setModal(true);
	  this.setResizable(false);
	  jButton1.setText("Accept certificate");
	  jButton1.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  jButton1_actionPerformed(e);
		  }
	  });
	  jButton2.setText("Deny certificate");
	  jButton2.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  jButton2_actionPerformed(e);
		  }
	  });
	  jLabel2.setText("                 ");
	  this.getContentPane().add(jPanel1, BorderLayout.CENTER);
	  jPanel1.add(jPanel2, BorderLayout.SOUTH);
	  jPanel2.add(jButton1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	  jPanel2.add(jButton2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
			  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	  jPanel2.add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	  jPanel1.add(jPanel3, BorderLayout.NORTH);
	  jPanel3.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 66, 0));
	  jPanel3.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	  jPanel1.add(tabs, BorderLayout.CENTER);
	  this.addWindowListener(new WindowAdapter() {
		  public void windowClosed(WindowEvent e) {
			  // Disposes the hidden owner frame as soon as the dialog is disposed, so the frame
			  // does not outlive the prompt.
			  if (owner.isVisible()) owner.dispose();
		  }
	  });
  }

  /*******************************************************************
  * Handle accept button.
  *******************************************************************/
  void jButton1_actionPerformed(ActionEvent e) 
  {
    // Set before dispose, so the value is already in place when the blocked show in the
    // constructor returns.
    isAccepted = true;
    this.dispose();
  }

  /*******************************************************************
  * Handle deny button.
  *******************************************************************/
  void jButton2_actionPerformed(ActionEvent e) 
  {
    this.dispose();
  }

  /*******************************************************************
  * Return whether the certificate was accepted.
  *******************************************************************/
  public boolean isAccepted() 
  {
    return isAccepted;
  }
}
