/*
 * Shows a modal dialog for editing the list of remote servers kept in an INI object, along with
 * each server's stored credentials. Server names come from the semicolon-separated Server_List
 * property. A scrambled Pass_Data_ entry per server holds realm, user and password in that order
 * once it is descrambled and split on semicolons. Each list row carries the server in its text,
 * and path, user, masked password and realm in subitems 0 to 3. The add, modify and delete
 * handlers update the INI, the row and the credentials store together; changed records Server_List
 * edits and is what serversConfig returns once the constructor finishes.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.ms.wfc.core.CancelEvent;
import com.ms.wfc.core.Container;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;
import com.ms.wfc.core.IResourceManager;
import com.ms.wfc.core.ResourceManager;
import com.ms.wfc.ui.Button;
import com.ms.wfc.ui.Color;
import com.ms.wfc.ui.ColumnHeader;
import com.ms.wfc.ui.Control;
import com.ms.wfc.ui.Font;
import com.ms.wfc.ui.Form;
import com.ms.wfc.ui.Icon;
import com.ms.wfc.ui.KeyEvent;
import com.ms.wfc.ui.KeyEventHandler;
import com.ms.wfc.ui.KeyPressEvent;
import com.ms.wfc.ui.KeyPressEventHandler;
import com.ms.wfc.ui.Label;
import com.ms.wfc.ui.ListItem;
import com.ms.wfc.ui.ListView;
import com.ms.wfc.ui.Point;

import java.util.Enumeration;
import java.util.Vector;

public class MSAppStartServers extends Form
{
	/**
	 * INI store shared with the caller; every edit is made directly on it.
	 */
	protected ParseINI appsIni; 
	/**
	 * Set when Server_List is edited; serversConfig returns it.
	 */
	boolean changed = false;

	Container components = new Container();
	ListView serverList = new ListView();
	Label lblTitle = new Label();
	ColumnHeader serverName = new ColumnHeader();
	public ColumnHeader serverPath = new ColumnHeader();
	ColumnHeader User = new ColumnHeader();
	ColumnHeader Password = new ColumnHeader();
	ColumnHeader realm = new ColumnHeader();
	Button btnAdd = new Button();
	Button btnDelete = new Button();
	Button btnModify = new Button();
	Button btnBye = new Button();


	/**
	 * initForm must run first, because it creates the five columns that getColumn(0) to
	 * getColumn(4) relabel and the designer texts these calls replace. The list is loaded only
	 * after appsIni is assigned, and showDialog comes last so the dialog opens fully built.
	 */
	private MSAppStartServers ( ParseINI ini )
	{
		initForm();
		// Configure texts for the current Locale
		lblTitle.setText( LocaleMgr.getMessage("client.srvUpdate") );
        btnAdd.setText( LocaleMgr.getMessage("client.add") );
        btnDelete.setText( LocaleMgr.getMessage("client.delete") );
        btnModify.setText( LocaleMgr.getMessage("client.modify") );
        btnBye.setText( LocaleMgr.getMessage("client.exit") );
        serverList.getColumn(0).setText( LocaleMgr.getMessage("client.server") );
        serverList.getColumn(1).setText( LocaleMgr.getMessage("client.path") );
        serverList.getColumn(2).setText( LocaleMgr.getMessage("client.user") );
        serverList.getColumn(3).setText( LocaleMgr.getMessage("client.password") );
        serverList.getColumn(4).setText( LocaleMgr.getMessage("client.realm") );

		appsIni = ini;
		getServerList();
		this.showDialog();
	}


    /**
     * Disposes the form and then the components container.
     */
    public void dispose ()
	{
		super.dispose();
		components.dispose();
	}

    /**
     * Runs for the Modify button and for a double-click on the list; it does nothing unless
     * exactly one row is selected.
     */
    private void btnModify_click ( Object sender, Event e )
	{
		if ( serverList.getSelectedItems().length != 1 ) return;
		ListItem listItem = ( serverList.getSelectedItems().length == 1 )
			? serverList.getSelectedItems()[0]
			: null;
		// oldItem adds the slash and path only when the path column is non-empty. Its parseServer
		// result keys both the credentials lookup below and the Pass_Data_ removal on rename.
		ServerItem oldItem = new ServerItem ( listItem.getText() +
			 ( listItem.getSubItem( 0 ).equals( "" ) ? "" : "/" + listItem.getSubItem( 0 ) ) );
		String pass = appsIni.getGeneralProperty (
			"Pass_Data_" + oldItem.parseServer(),
			""
		);
		pass = Utilities.descramble( pass );
		ServerItem srv;
		// A descrambled entry needs at least three fields (realm, user, password) to be used;
		// anything shorter leaves the prompt's credentials blank.
		Vector passInfo = ParseINI.parseLine ( pass, ";" );
		if ( passInfo.size() > 2 )
		{
			srv = new ServerItem ( listItem.getText() + "/" + listItem.getSubItem(0),
								   (String)passInfo.elementAt(1),
								   (String)passInfo.elementAt(2),
								   (String)passInfo.elementAt(0) );
		}
		else
		{
			srv = new ServerItem ( listItem.getText() + "/" + listItem.getSubItem(0),
								   "",
								   "",
								   "" );
		}
		srv.setRealmIsFixed ( true );
		// Names are compared case-insensitively, so changing only the letter case does not count
		// as a rename.
		String originalName = srv.getServerName().toLowerCase();
		if ( UserPassPrompt.getModifyPrompt( srv ) )
		{
			String finalName = srv.getServerName().toLowerCase();
			if ( originalName.equals ( finalName ) == false )
			{
				// The rename is dropped without notice when any row already resolves to the new
				// name, and the prompt's edits are then discarded.
				boolean changeName = true;
				ListItem [] listItems = serverList.getItems();
				for ( int i = 0; i < listItems.length; i++ )
				{
					String itemName = listItems[i].getText() +
						"/" + listItems[i].getSubItem(0);
					ServerItem srv2 = new ServerItem ( itemName, "", "", "" );
					String srvName2 = srv2.getServerName();
					if ( srvName2.equals( finalName ) )
					{
						changeName = false;
						break;
					}
				}
				if ( changeName )
				{
					String url = srv.parseServerPath();
					// The old Server_List entry is rebuilt from the row's current cells, so this
					// removal must come before the setText and setSubItem calls below overwrite
					// them.
					changed |= appsIni.removeItemFromGeneralProperty (
						"Server_List",
						new ServerItem (
							listItem.getText() + "/" + listItem.getSubItem(0),
							listItem.getSubItem(1),
							listItem.getSubItem(2),
							listItem.getSubItem(3) )
								.getServerName(),
						";"
					);
					changed |= appsIni.addItemToGeneralProperty (
						"Server_List",
						srv.getServerName(),
						";"
					);
					appsIni.removeGeneralProperty (
						"Pass_Data_" + oldItem.parseServer()
					);
					listItem.setText (
						srv.getProtocol() + srv.parseServerName()
					);
					listItem.setSubItem ( 0, url );
					listItem.setSubItem ( 1, srv.getUser() );
					listItem.setSubItem (
						2,
						getStringAsters( srv.getPassword().length() )
					);
					listItem.setSubItem ( 3, srv.getRealm() );
					// A password goes to UserPassManager; without one, any stored entry for the
					// server is removed so stale credentials do not remain.
					if ( srv.hasPassword () )
					{
						UserPassManager.saveServerItem ( srv );
					}
					else
					{
						appsIni.removeGeneralProperty (
							"Pass_Data_" + srv.parseServer()
						);
					}
				}
				
			}
			else
			{
				listItem.setSubItem ( 1, srv.getUser() );
				listItem.setSubItem ( 2, getStringAsters( srv.getPassword().length() ) );
				listItem.setSubItem ( 3, srv.getRealm() );
				if ( srv.hasPassword () )
				{
					UserPassManager.saveServerItem ( srv );
				}
				else
				{
					appsIni.removeGeneralProperty (
						"Pass_Data_" + srv.parseServer()
					);
				}
			}
		}
	}

	/**
	 * Bound to key-up on the list. Example: keyData 0x2002E minus its 0x20000 bit gives 46, which
	 * takes the same path as btnDelete_click.
	 */
	private void serverList_keyUp(Object sender, KeyEvent e)
	{
		ListItem listItem = ( serverList.getSelectedItems().length == 1 )
			? serverList.getSelectedItems()[0]
			: null;
		// key code without the 0x20000 modifier bit
		switch ( e.keyData - ( e.keyData & 0x20000 ) )
		{
			case 46: 
				if ( listItem != null )
				{
					ServerItem item = new ServerItem (
						listItem.getText() + 
						( listItem.getSubItem( 0 ).equals( "" ) ? "" : "/" + listItem.getSubItem( 0 ) )
					);
					appsIni.removeGeneralProperty (
						"Pass_Data_" + item.parseServer()
					);
					changed = true;
					appsIni.removeItemFromGeneralProperty (
					    "Server_List",
						item.getServerName(),
						";"
					);
					serverList.removeItem ( listItem );
				}
				break;
		}
	}

	private void serverList_keyPress(Object sender, KeyPressEvent e)
	{
		// Character code 27 closes the dialog the same way as the Bye button.
		if ( e.keyChar == 27 )
		{
			onClosing( new CancelEvent() );
			dispose();
		}
	}
   	/**
   	 * Designer-style layout. Handlers are bound by method-name strings, so renaming a handler
   	 * method means changing its string here too; the Bye button is wired to bntExit_click.
   	 */
   	private void initForm()
	{
		IResourceManager resources = new ResourceManager(this,"MSAppStartServers");
		this.setText("Servers Configuration");
		this.setAutoScaleBaseSize(new Point(5, 13));
		this.setClientSize(new Point(527, 236));
		this.setIcon((Icon)(resources.getObject("this_icon")));
		this.setMaximizeBox(false);
		lblTitle.setFont(new Font("MS Shell Dlg", 21.0F, 2, 900, false, false, false, 1, 0));
		lblTitle.setForeColor(Color.CONTROLDARKDARK);
		lblTitle.setLocation(new Point(0, 8));
		lblTitle.setSize(new Point(432, 32));
		lblTitle.setTabIndex(0);
		lblTitle.setTabStop(false);
		lblTitle.setText("Servers Configuration");
		lblTitle.setTextAlign(2);
		serverName.setText("Server");
		serverName.setWidth(92);
		serverPath.setText("Path");
		serverPath.setWidth(90);
		User.setText("User");
		User.setWidth(70);
		Password.setText("Password");
		Password.setWidth(83);
		realm.setText("Realm");
		realm.setWidth(69);
		serverList.setLocation(new Point(16, 48));
		serverList.setSize(new Point(408, 176));
		serverList.setTabIndex(1);
		serverList.setText("listView1");
		serverList.setAllowColumnReorder(true);
		serverList.setFullRowSelect(true);
		serverList.setHeaderStyle(1);
		serverList.setLabelWrap(false);
		serverList.setMultiSelect(false);
		serverList.setSorting(1);
		serverList.setView(1);
		serverList.setColumns(new ColumnHeader[] {serverName,
		                                          serverPath,
		                                          User,
		                                          Password,
		                                          realm});
		serverList.addOnDoubleClick(new EventHandler(this, "btnModify_click"));
		serverList.addOnKeyPress(new KeyPressEventHandler(this, "serverList_keyPress"));
		serverList.addOnKeyUp(new KeyEventHandler(this, "serverList_keyUp"));
		btnAdd.setLocation(new Point(440, 64));
		btnAdd.setSize(new Point(72, 24));
		btnAdd.setTabIndex(2);
		btnAdd.setText("Add");
		btnAdd.addOnClick(new EventHandler(this, "btnAdd_click"));
		btnDelete.setLocation(new Point(440, 128));
		btnDelete.setSize(new Point(72, 24));
		btnDelete.setTabIndex(4);
		btnDelete.setText("Delete");
		btnDelete.addOnClick(new EventHandler(this, "btnDelete_click"));
		btnModify.setLocation(new Point(440, 96));
		btnModify.setSize(new Point(72, 24));
		btnModify.setTabIndex(3);
		btnModify.setText("Modify");
		btnModify.addOnClick(new EventHandler(this, "btnModify_click"));
		btnBye.setLocation(new Point(440, 192));
		btnBye.setSize(new Point(72, 24));
		btnBye.setTabIndex(5);
		btnBye.setText("Bye!");
		btnBye.addOnClick(new EventHandler(this, "bntExit_click"));
		this.setNewControls(new Control[] {btnBye,
		                                   btnModify,
		                                   btnDelete,
		                                   btnAdd,
		                                   serverList,
		                                   lblTitle});
	}

	private void getServerList ()
	{
		// One ServerItem is reused for every entry; each row takes copies of the strings, so
		// reusing it leaves earlier rows untouched.
		ServerItem p = new ServerItem();
		Enumeration serversList = ParseINI.parseLine (
		    appsIni.getGeneralProperty ( "Server_List" ),
			";"
		).elements();
		while ( serversList.hasMoreElements() )
		{
			p.setServerName ( (String)serversList.nextElement() );
			// The row text joins protocol and host; the path goes in subitem 0.
			String server = p.getProtocol () + p.parseServerName();
			String path = p.parseServerPath();
			String pass = appsIni.getGeneralProperty (
				"Pass_Data_" + p.parseServer(), ""
			);
			pass = Utilities.descramble( pass );
			Vector passInfo = ParseINI.parseLine ( pass, ";" );
			ListItem listItem;
			if ( passInfo.size() > 2 )
			{
				listItem = new ListItem ( server
					, new String[] {
						path,
						(String)passInfo.elementAt(1),
						getStringAsters( ( (String)passInfo.elementAt(2) ).length() ),
						(String)passInfo.elementAt(0)
					}
				);
			}
			else
			{
				listItem = new ListItem ( server
					, new String[] {
						path,
						"",
						"",
						""
					}
			    );
			}
			serverList.addItem ( listItem );
		}
	}

	/**
	 * The row and credentials are added only when addItemToGeneralProperty reports true; otherwise
	 * the prompt's input is discarded.
	 */
	private void btnAdd_click ( Object sender, Event e )
	{
		ServerItem res = new ServerItem ();
		res.setRealmIsFixed ( true );
		if ( UserPassPrompt.getModifyPrompt ( res ) )
		{
			if ( appsIni.addItemToGeneralProperty (
				"Server_List",
				res.getServerName(),
				";"
			) )
			{
				String url = res.parseServerPath();
				ListItem listItem = new ListItem (
					res.getProtocol() + res.parseServerName(),
					new String[] {
						url,
						res.getUser(),
						getStringAsters( res.getPassword().length() ),
						res.getRealm()
					}
				);
				serverList.addItem ( listItem );
				if ( res.hasPassword () )
				{
					UserPassManager.saveServerItem ( res );
				}
				else
				{
					appsIni.removeGeneralProperty (
						"Pass_Data_" + res.parseServer()
					);
				}

				changed = true;

			}
		}
	}

	/**
	 * Returns longitude asterisks, for example 3 gives ***; a count of zero or less gives an empty
	 * string.
	 */
	String getStringAsters ( int longitude )
	{
		String res = "";
		while ( longitude > 0 )
		{
			res += "*";
			longitude--;
		}
		return res;
	}

	/**
	 * Entry point: the constructor shows the dialog, and the flag is read after it returns.
	 */
	public static boolean serversConfig ( ParseINI ini )
	{
		 MSAppStartServers serverManag = new MSAppStartServers ( ini );
		 return serverManag.changed;
	}

	/**
	 * onClosing is called with a fresh CancelEvent before dispose, as the key-press handler does
	 * too.
	 */
	private void bntExit_click ( Object sender, Event e )
	{
		onClosing( new CancelEvent() );		
		dispose();
	}

	/**
	 * Deletes the selected row together with its Pass_Data_ entry and its Server_List name; with
	 * no single selection nothing happens.
	 */
	private void btnDelete_click ( Object sender, Event e )
	{
		ListItem listItem = ( serverList.getSelectedItems().length == 1 )
			? serverList.getSelectedItems()[0]
			: null;
		if ( listItem != null )
		{
			ServerItem p = new ServerItem (
				listItem.getText() +
				(
					listItem.getSubItem(0).equals( "" )
					? ""
					: "/" + listItem.getSubItem(0)
				)
			);
			appsIni.removeGeneralProperty (
				"Pass_Data_" + p.parseServer()
			);
			changed = true;
			appsIni.removeItemFromGeneralProperty (
				"Server_List",
				p.getServerName(),
				";"
			);
			serverList.removeItem ( listItem );
		}
	}
}
