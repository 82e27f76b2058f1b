/*
 * Shows a modal dialog that lists the servers stored in an INI configuration and lets the user
 * add, modify or delete them. Server names come from the semicolon-separated "Server_List" general
 * property. Each server's realm, user and password come from a descrambled "Pass_Data_" property
 * keyed by the parsed server. The constructor runs jbInit before init, because init relabels the
 * components jbInit lays out and then fills the table model. Each button handler keeps the table
 * model and the INI properties in step, and show reports afterwards whether Server_List changed.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class SunServersConfig extends JDialog {

	/**
	 * Set only when adding an entry to or removing one from Server_List reports a change; edits
	 * that only touch credentials leave it false.
	 */
	private boolean changed = false;
	private ParseINI appsIni;
	/**
	 * 
	 * @param appsIni
	 * @return true si se hizo algún cambio, false en caso contr.
	 */
	public static boolean show(ParseINI appsIni) {
		// The dialog is modal, so setVisible blocks until it is disposed; changed is read only
		// after the user has finished editing.
		SunServersConfig dlg = new SunServersConfig(appsIni);
		dlg.setVisible(true);
		return dlg.changed();
	}
	
	private boolean changed() {
		return changed;
	}

	private void init()	{		
		setTitle(LocaleMgr.getMessage("client.srvUpdate"));
		lblTitle.setText(LocaleMgr.getMessage("client.srvUpdate"));
		btnAdd.setText(LocaleMgr.getMessage("client.add"));
		btnDelete.setText(LocaleMgr.getMessage("client.delete"));
		btnModify.setText(LocaleMgr.getMessage("client.modify"));
		btnBye.setText(LocaleMgr.getMessage("client.exit"));
		
		serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        // Must be set before setModel, or setModel would build default columns and the loop below
        // would add a second set.
        serverList.setAutoCreateColumnsFromModel( false );
        serverList.setModel( tableData );
        serverList.addMouseListener(new MouseAdapter() {
      		public void mouseClicked(MouseEvent e) {
      			// A single click only selects a row; a double click opens the modify prompt for
      			// that row.
      			if( e.getClickCount() > 1)
      				btnModify_actionPerformed(new ActionEvent(serverList, 0, "CLICK"));
      		}
      	});
        
        for (int k = 0; k < tableData.columns.length; k++) {
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment( tableData.columns[k].alignment );
            // Model index k ties the view column to the model column; JTable.addColumn takes the
            // header text from the model's getColumnName because no header value is given here.
            TableColumn column = new TableColumn( k, tableData.columns[k].width, renderer, null );
            serverList.addColumn( column );
        }
        
        getServersList();
	}
	private void getServersList() {
		// This single item is reused only to turn each listed name into the key suffix for its
		// Pass_Data_ property.
		ServerItem servitem = new ServerItem();
		ParseINI appsIni = this.appsIni;
		Vector servers = ParseINI.parseLine(appsIni.getGeneralProperty("Server_List"), ";");
		Enumeration servlist = servers.elements();
		
		while (servlist.hasMoreElements())
		{
			String thisItem = (String)servlist.nextElement();
			servitem.setServerName(thisItem);
			// A missing Pass_Data_ property defaults to "", so the server still gets a row.
			Vector passData = ParseINI.parseLine(Utilities.descramble(appsIni.getGeneralProperty("Pass_Data_" + servitem.parseServer(), "")) , ";");
			ServerItem item;

			// Fields are read as realm, user, password, in that order; fewer than three fields
			// give blank credentials, e.g. a record of only two fields yields "", "", "".
			if (passData.size() > 2)
				item = new ServerItem(thisItem, (String)passData.elementAt(1), (String)passData.elementAt(2), (String)passData.elementAt(0));
			else
				item = new ServerItem(thisItem, "", "", "");

			tableData.addElement(item);
		}
		return;
	}	
	
	ServersTableData tableData = new ServersTableData(this);
	JLabel lblTitle = new JLabel();
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JButton btnAdd = new JButton();
	JButton btnModify = new JButton();
	JButton btnDelete = new JButton();
	JButton btnBye = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable serverList = new JTable();

	public SunServersConfig(ParseINI appsIni) {
		// No owner frame; true makes the dialog modal.
		super((java.awt.Frame)null, true);
		this.appsIni = appsIni;
		try
		{
			jbInit();
			init();
			pack();
		}
		catch(Exception e)
		{
			// A failure while building is only printed, so show still displays whatever was built.
			e.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception {
		lblTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
		lblTitle.setMinimumSize(new Dimension(208, 32));
		lblTitle.setPreferredSize(new Dimension(208, 32));
		lblTitle.setToolTipText("");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setHorizontalTextPosition(SwingConstants.CENTER);
		lblTitle.setText("Servers Configuration");
		jPanel1.setLayout(gridBagLayout1);
		// The focus chain runs Add, Modify, Delete, Exit, and the table leads back to Add.
		btnAdd.setNextFocusableComponent(btnModify);
		btnAdd.setToolTipText("");
		btnAdd.setText("Add");
		btnAdd.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnAdd_actionPerformed(e);
			}
		});
		btnModify.setNextFocusableComponent(btnDelete);
		btnModify.setText("Modify");
		btnModify.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnModify_actionPerformed(e);
			}
		});
		btnDelete.setNextFocusableComponent(btnBye);
		btnDelete.setText("Delete");
		btnDelete.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnDelete_actionPerformed(e);
			}
		});
		btnBye.setText("Exit");
		btnBye.addActionListener(new java.awt.event.ActionListener() {
 
			public void actionPerformed(ActionEvent e) {
				btnBye_actionPerformed(e);
			}
		});
		serverList.setNextFocusableComponent(btnAdd);
		getContentPane().add(lblTitle, BorderLayout.NORTH);
		getContentPane().add(jPanel1, BorderLayout.EAST);
		jPanel1.add(btnAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
																									 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(30, 12, 0, 20), 0, 0));
		jPanel1.add(btnModify, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
																									 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(30, 12, 0, 20), 0, 0));
		jPanel1.add(btnDelete, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
																									 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(30, 12, 0, 20), 0, 0));
		jPanel1.add(btnBye, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
																									,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(30, 12, 0, 20), 0, 0));
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(serverList, null);
	}

	void btnBye_actionPerformed(ActionEvent e) {
		dispose();
	}

	void btnAdd_actionPerformed(ActionEvent e) {
		ServerItem thisItem = new ServerItem();

		thisItem.setRealmIsFixed(true);

		// The item is stored only when the prompt returns true.
		if (SunUserPassPrompt.getModifyPrompt(null, thisItem))
		{

			// Membership relies on ServerItem equality, so a duplicate entry is silently dropped.
			if (!tableData.contains(thisItem))
			{
				tableData.addElement(thisItem);
				// With no password, any stale stored credentials for that server are removed
				// instead of saved.
				if (thisItem.hasPassword())
					UserPassManager.saveServerItem(thisItem);
				else
					appsIni.removeGeneralProperty("Pass_Data_" + thisItem.parseServer());
				this.changed |= appsIni.addItemToGeneralProperty("Server_List", thisItem.getServerName(), ";");
			}
		}
	}

	/**
	 * Does nothing without a selected row. The prompt edits a copy, so a cancelled prompt leaves
	 * the row untouched.
	 */
	void btnModify_actionPerformed(ActionEvent e) {
		if (serverList.getSelectedRow() == -1)
			return;


		ServerItem selectedItem = tableData.getRow(serverList.getSelectedRow());

		ServerItem thisItem = new ServerItem(selectedItem.getServerName(), selectedItem.getUser(),
							  selectedItem.getPassword(), selectedItem.getRealm());
		thisItem.setRealmIsFixed(true);

		if (SunUserPassPrompt.getModifyPrompt(null, thisItem))
		{
			// Same name: the row's fields are updated in place and the Server_List entry stays as
			// it is.
			if (selectedItem.getServerName().equals(thisItem.getServerName()))
			{
				selectedItem.setServerName(thisItem.getServerName());
				selectedItem.setUser(thisItem.getUser());
				selectedItem.setPassword(thisItem.getPassword());
				selectedItem.setRealm(thisItem.getRealm());
				if (thisItem.hasPassword())
					UserPassManager.saveServerItem(thisItem);
				else
					appsIni.removeGeneralProperty("Pass_Data_" + thisItem.parseServer());
			}
			else if (!tableData.contains(thisItem))
			{
				// The name changed to one not yet listed, so the old entry is swapped for the new
				// one. If the new name is already present, nothing changes.
				this.changed |= appsIni.removeItemFromGeneralProperty("Server_List", selectedItem.getServerName(), ";");
				
				this.changed |= appsIni.addItemToGeneralProperty("Server_List", thisItem.getServerName(), ";");

				// The renamed server is removed here and appended below, so it moves to the end of
				// the table.
				tableData.removeRow(serverList.getSelectedRow());
				// The old server's credentials are dropped only if it had a password.
				if (selectedItem.hasPassword())
					appsIni.removeGeneralProperty("Pass_Data_" + selectedItem.parseServer());

				tableData.addElement(thisItem);
				if (thisItem.hasPassword())
					UserPassManager.saveServerItem(thisItem);
				else
					appsIni.removeGeneralProperty("Pass_Data_" + thisItem.parseServer());
			}
		}
	}

	void btnDelete_actionPerformed(ActionEvent e) {
		if (serverList.getSelectedRow() == -1)
			return;

		// The item is read before its row is removed, so its name and key are still available for
		// cleaning up the INI properties.
		ServerItem selectedItem = tableData.getRow(serverList.getSelectedRow());
		tableData.removeRow(serverList.getSelectedRow());
		// Credentials are removed whether or not the server had a password.
		appsIni.removeGeneralProperty("Pass_Data_" + selectedItem.parseServer());
		this.changed |= appsIni.removeItemFromGeneralProperty("Server_List", selectedItem.getServerName(), ";");
	}
	
	/**
	 * Holds the header text, preferred width and horizontal alignment that init uses to build each
	 * table column and its renderer.
	 */
	class ColumnData
	{
	  public String  title;
	  public int  width;
	  public int  alignment;

	  public ColumnData(String title, int width, int alignment) {
	    this.title = title;
	    this.width = width;
	    this.alignment = alignment;
	  }
	}

	/**
	 * A read-only table model over a Vector of ServerItem. Every change fires a whole-table
	 * data-changed event, so the view redraws every row.
	 */
	static class ServersTableData extends AbstractTableModel
	{
	  Vector elements;
	  public final ColumnData columns[];
	  private final SunServersConfig owner;

	  ServersTableData(SunServersConfig owner) {
	    this.owner = owner;
	    elements = new Vector();
	    // ColumnData is an inner class, so each instance needs the owning dialog, hence owner.new.
	    columns = new ColumnData[] {
	      owner.new ColumnData( LocaleMgr.getMessage("client.server"), 100, SwingConstants.LEFT ),
	      owner.new ColumnData( LocaleMgr.getMessage("client.path"), 150, SwingConstants.LEFT ),
	      owner.new ColumnData( LocaleMgr.getMessage("client.user"), 100, SwingConstants.RIGHT ),
	      owner.new ColumnData( LocaleMgr.getMessage("client.password"), 100, SwingConstants.RIGHT ),
	      owner.new ColumnData( LocaleMgr.getMessage("client.realm"), 100, SwingConstants.RIGHT )
	    };
	  }

	  public int getRowCount() {
	    return elements.size();
	  }

	  public int getColumnCount() {
	    return columns.length;
	  }

	  public String getColumnName(int column) {
	    return columns[column].title;
	  }

	  public boolean isCellEditable(int nRow, int nCol) {
	    return false;
	  }

	  public Object getValueAt(int nRow, int nCol)
	  {
	    // A row outside the range gives an empty cell instead of an exception.
	    if (nRow < 0 || nRow >= getRowCount())
	      return "";

	    ServerItem row = (ServerItem) elements.elementAt(nRow);
	    switch (nCol) {
	      // Columns 0 and 1 are both derived from the single stored server string, as name and
	      // path.
	      case (0): return row.parseServerName();
	      case (1): return row.parseServerPath();
	      case (2): return row.getUser();
	      // The table shows a masked password, never the stored one.
	      case (3): return row.getMaskedPassword();
	      case (4): return row.getRealm();
	    }
	    // A column index above 4 also gives an empty cell.
	    return "";
	  }

	  public String getTitle()
	  {
	    return "GeneXus Web Start";
	  }

	 public void addElement(ServerItem item) {
		elements.addElement(item);
		fireTableDataChanged();
	  }

	  public ServerItem getRow(int idx) {
	    	return (ServerItem) elements.elementAt(idx );
	  }

	  public void removeRow(int idx)
	  {
	    elements.removeElementAt(idx);
	    fireTableDataChanged();
	  }

	  /**
	   * Uses ServerItem equality through Vector.contains, which add and rename rely on to reject
	   * duplicate servers.
	   */
	  public boolean contains(ServerItem item) {
	    return elements.contains(item);
	  }
	}
}
