/*
 * Swing window that keeps a local APPLICATIONS.INI of installed applications, lists them next to
 * the applications offered by configured servers, and runs external downloader processes to
 * install or update them before launching their main classes. Startup reads the command line into
 * the INI, seeds defaults and proxy settings, then starts the first downloader process. Each
 * update request joins a shared queue; a worker thread that holds one free downloader slot drains
 * that queue and talks to its process over stdin and stderr with a line-based command protocol,
 * writing updated INI sections back. Slots are integers kept in a stack, so the number of free
 * slots tells how many updates are running, and the progress bar, the close dialog and the
 * self-update wait all rely on that count. After an update, each application's modules and mains
 * are cached, and a main can be launched as a separate java process with a built classpath.
 */
package com.genexus.deployment.client;

import HTTPClient.AuthSchemeNotImplException;

import com.genexus.deployment.client.HTTPJar.HTTPJar_jnlp;
import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.MsgListener;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SunClientInterface extends JFrame implements MsgListener, ActionListener, ChangeListener
{
	ImageIcon[] iconImages;
	/**
	 * Set by main when the /I start cannot copy GXWS.temp.JAR over GXWS.jar; doClose then retries
	 * that copy.
	 */
	private static boolean justInstalled = false;
	/**
	 * Set once the updated client has been relaunched, so doClose keeps GXWS.temp.JAR instead of
	 * deleting it.
	 */
	private static boolean installedStep1 = false;
	private String clientDir;              // La variable no tiene "/" al final
	private String shortcutsFolder;
	/**
	 * Platform helper used for directories, proxy data, process execution and shortcut folders.
	 */
	private INativeFunctions implementation;
	protected ParseINI appsIni;
	protected ParseINI appsData;
	private Hashtable appModulesTable;  // <K:appKey, V:Vector cola de Modulos>
	private Hashtable mainsTable;       // <K:appKey, V:Hashtable <K:User Description, V:Main>>
	private Hashtable serverAppsTable;  // <K:ServerName/ServerAppDir, V:ServerAppDir INI file>

	/**
	 * Navigation state: inLocalAppsFolder is true while appList shows the mains of appName,
	 * inServerFolder while serverList shows the applications of serverName, and inLocalApps
	 * follows the selected tab.
	 */
	private boolean inLocalAppsFolder = false;
	private boolean inServerFolder = false;
	private boolean inLocalApps = true;
	/**
	 * appName and serverName hold the current selection and are also written by worker threads
	 * during updates and self-updates.
	 */
	private String appName = "";
	private String serverName = "";

	/**
	 * True while a "synchronize all" run is queued; the worker that finds itself the only busy one
	 * resets it.
	 */
	private boolean synchroRunning = false;

	/**
	 * One Process per downloader slot; slot n lives at index n-1.
	 */
	private Vector downloaders = new Vector();
	private int maxDownloads;
	/**
	 * Shared by every worker thread: loadApp adds to it, workers take from it, and cancelling a
	 * synchronize empties it.
	 */
	private SunQueue colaLoadApps = new SunQueue();
	/**
	 * Holds the numbers of idle slots; maxDownloads minus its size is the number of updates
	 * running.
	 */
	private Stack freeDownloads = new Stack();
	/**
	 * True while the client is downloading a newer copy of itself; loadApp refuses new work
	 * meanwhile.
	 */
	private boolean updatingGXWS = false;

	/**
	 * Lets anonymous listeners and worker threads use this frame as the dialog parent.
	 */
	private final JFrame mainFrame = this;

	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane tabControl =  new JTabbedPane();
	JPanel panelInfo = new JPanel();
	JPanel statusBarPanel = new JPanel();            // y los subcomponentes para hacer un Status Bar
	JLabel statusBar = new JLabel();
	BorderLayout borderLayout2 = new BorderLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel lblAppName = new JLabel();
	JLabel lblAppDesc = new JLabel();
	JLabel lblAppVersion = new JLabel();
	JLabel lblAppVendor = new JLabel();
	JLabel lblAppInfoName = new JLabel();
	JLabel lblAppInfoDescription = new JLabel();
	JLabel lblAppInfoVendor = new JLabel();
	JLabel lblLoadUpdate = new JLabel();
	JProgressBar loadProgressBar = new JProgressBar();
	JMenuBar menuBar = new JMenuBar();
	JMenu jMenu1 = new JMenu();
	JMenuItem synchronizeMenuItem = new JMenuItem();
	JMenuItem menuServers = new JMenuItem();
	JMenu jMenu2 = new JMenu();
	JMenuItem menuAbout = new JMenuItem();
	SunListView appList;
	SunListView serverList;
	Component component1;
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JLabel lblAppInfoVersion = new JLabel();
	JLabel lblAppInfoServerVersion = new JLabel();
	JLabel lblAppServerVersion = new JLabel();
	JMenuItem menuSettings = new JMenuItem();

	public SunClientInterface()
	{
		try
		{
			// Any failure from the platform helper leaves both the client directory and the
			// shortcuts folder at the working directory ".".
			implementation = NativeFunctions.getInstance();
			clientDir = implementation.getClientDir();
			new File(clientDir).mkdirs();
			shortcutsFolder = implementation.getSpecialDirectory(2);
		}
		catch(Exception e)
		{
			clientDir = ".";
			shortcutsFolder = ".";
		}

		// Set before any logging below so log output goes under the chosen client directory.
		Log.setClientDir(clientDir);

		try {
			// Any exception while building the icon set is fatal: it is logged, shown to the user
			// and the process exits with -1.
			iconImages = new ImageIcon[] {
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/Folder.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/Folder2.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/Folder3.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/Default.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/Default2.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/FileFolder.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/FileFolder2.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/FileFolder3.gif")),
						  new ImageIcon(SunClientInterface.class.getClassLoader().getResource("com/genexus/deployment/client/FileFolder4.gif"))
						  };
		}
		catch(Exception e)
		{
			Log.addLog("GeneXus Web Start", "Fatal Error: Cannot load default icons", e);

			// Al no poder cargar los iconos, mostramos un mensaje de log
			// y un mensaje al usuario, y luego cerramos.
			beep();
			JOptionPane.showMessageDialog(new Frame(), "Cannot load default icons", "Fatal Error", JOptionPane.PLAIN_MESSAGE );
			System.exit(-1);
		}

		// The caches must exist before the list views and jbInit, since listeners can fire as soon
		// as items appear.
		appModulesTable = new Hashtable();
		mainsTable = new Hashtable();
		serverAppsTable = new Hashtable();

		// Creo las listViews con sus iconos
		appList = new SunListView(iconImages);
		serverList = new SunListView(iconImages);

		try {
			// jbInit must run before pack so the frame is sized from the finished layout; a
			// failure is logged and the window is still returned.
			jbInit();
			pack();
		} catch (Exception e) {
			Log.addLog(null,null,e,null,null);
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the no-argument constructor for platform setup and layout, then runs init; an
	 * IOException from init is logged with the arguments and ends the process with exit code 1.
	 */
	public SunClientInterface(String[] args)
	{
		this();
		try
		{
			init(args);	
		}
		catch(IOException ioe)
		{
			Log.addLog(null,null,ioe,"Client arguments: ",args);
			System.exit(1);
		}
	}

	/**
	 * Used for the /S and /I starts: the assignment to serverName happens as a side effect of the
	 * check, and loadApp only runs when the named section has a ServerName entry.
	 */
	public SunClientInterface(String appName,String[] args)
	{
		this(args);

		if((serverName=appsIni.getProperty(appName,"ServerName"))!=null)
			loadApp(appName);
		else
			msgWrite(LocaleMgr.getMessage("client.invalidApp"));
	}

	/**
	 * Prepares the frame and listeners, loads APPLICATIONS.INI, applies defaults, proxy settings
	 * and command-line overrides, fills both lists, sizes the slot stack and starts downloader
	 * slot 1, in that order.
	 */
	private void init(String[] args) throws IOException
	{
		try
		{
			// A missing window icon resource only raises a NullPointerException here, which is
			// ignored.
			setIconImage((new ImageIcon(getClass().getClassLoader().getResource("SunMainClient.gif"))).getImage());
		} catch(NullPointerException npe){}
		setTitle("GeneXus Web Start");
		loadProgressBar.setVisible(false);
		// Keeps inLocalApps in step with the selected tab.
		tabControl.addChangeListener(this);
		// Routes list events by their state-change code: selection refreshes the info panel,
		// execution opens or runs an item, and label changes or deletions are handled below.
		appList.addItemListener(
			new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						// Los codigos 3 y 4 se usan para la edicion y el borrado de items
						switch(e.getStateChange())
						{
							case SunListItem.ITEM_SELECTED:
								msgWrite("");
								showLocalVersionInformation();
								break;
							case SunListItem.ITEM_EXECUTED:
								appList_itemActivate(e);
								break;
							case SunListItem.LABEL_CHANGE:
								appList_afterLabelEdit((SunLabelEditEvent)e.getItem());
								break;
							case SunListItem.ITEM_DELETED:
								SunLabelEditEvent slee = (SunLabelEditEvent)e.getItem();
								// Deleting asks first; a No answer rolls the list item back
								// through cancelEdit.
								if(JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.delAppSure", slee.label),
									"GeneXus Web Start",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION)
									eliminarApp(slee.label);
								else
									slee.cancelEdit();
								break;
							default:
								break;
						}
					}
				}
		);
		serverList.addItemListener(
			new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						switch(e.getStateChange())
						{
							case SunListItem.ITEM_SELECTED:
								msgWrite("");
								showLocalVersionInformation();
								break;
							case SunListItem.ITEM_EXECUTED:
								serverList_itemActivate(e);
								break;
							// Confirmed deletion of a server removes it from Server_List and drops
							// its stored Pass_Data_ entry, keyed by the parsed server string.
							case SunListItem.ITEM_DELETED:
								SunLabelEditEvent slee = (SunLabelEditEvent)e.getItem();
								if(JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.delServerSure", slee.label),
									"GeneXus Web Start",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION)
								{
									ServerItem si = new ServerItem(slee.label);
									appsIni.removeItemFromGeneralProperty("Server_List",si.getServerName(), ";");
									appsIni.removeGeneralProperty("Pass_Data_"+si.parseServer());
								}
								else
									slee.cancelEdit();
								break;
							default:
								break;
						}
					}
				}
		);

		try {
			// Binds Left and Right to a fresh action key that has no matching action, so the arrow
			// keys no longer switch tabs; if that throws, the tab pane's keyboard actions are
			// reset instead.
			tabControl.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), new Object());
			tabControl.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), new Object());
		} catch (Throwable nsme) {
			tabControl.resetKeyboardActions ();
		}

		// Parsear APPLICATIONS.INI
		appsIni = new ParseINI(clientDir+File.separator+"APPLICATIONS.INI");
		UserPassManager.setAppsIni(appsIni);
		appsIni.setupGeneralProperty("ShortcutsFolder",shortcutsFolder);
		try
		{
			// The all-users shortcuts folder is optional; any failure to get it is ignored.
			String allUserShortcuts = implementation.getSpecialDirectory(23);
			appsIni.setupGeneralProperty("ShortcutsFolderAllUsers",allUserShortcuts);
		}
		catch(Throwable y) { }

		// The language comes from the INI Language entry, else from the JVM's user.language, else
		// "us".
		LocaleMgr.setLocale(appsIni.getGeneralProperty("Language",System.getProperty("user.language","us")));

		// Defaults for the general settings, seeded through setupGeneralProperty before any of
		// them is read below.
		appsIni.setupGeneralProperty("CreateShortcuts","true");
		appsIni.setupGeneralProperty("CreateUninstall","true");
		appsIni.setupGeneralProperty("StatusBarLog","true");
		appsIni.setupGeneralProperty("HTTPLog","false");
		appsIni.setupGeneralProperty("RuntimeLog","false");
		appsIni.setupGeneralProperty("MaxSimultaneous","3");
		appsIni.setupGeneralProperty("AllowExecLocalVersion","true");
		appsIni.setupGeneralProperty("QueryExecLocalVersion","true");   // si no se puede invocar a la app con Get ver si ejecuta localmente
		appsIni.setupGeneralProperty("WarnIfEarlierAppsIni","true");   // avisar si la versión del APPLICATIONS.INI es menor a la actual
		appsIni.setupGeneralProperty("WarnIfShowWarning","true");   // avisar si una app tiene "ShowWarningOnce" seteado

		appsIni.removeSection("GXWS.jar");	// por si quedo de una vez que se aborto la bajada del nuevo GXWS

		// Only the exact text "false", in any case, turns the status logger off; any other value
		// keeps it on.
		if(!appsIni.getGeneralProperty("StatusBarLog","true").toLowerCase().equals("false"))
			Log.initStatusLogger(appName);
		Log.setHTTPClientDebug(appsIni.getGeneralProperty("HTTPLog","").equals("true"));
		Log.setHTTPClientDebugThroughProcess(false);

		// Si DontProxyFor es "all" se deshabilita el proxy
		String oldProxies = appsIni.getLookupProperty(appName,"DontProxyFor","").trim();
		if (oldProxies.equalsIgnoreCase("all"))
		{
			System.getProperties().remove("http.proxyHost");
			System.getProperties().remove("http.proxyPort");
			Log.statusLoggerAdd("Proxy access disabled");
		}

		// para el caso que venga la property en vez del INI
		if(System.getProperty("com.ms.net.proxyBypassList")!=null)
		{
			// Both sources are joined with ';', e.g. an INI value "a" and a system property "b"
			// give "a;b".
			if(oldProxies.equals(""))
				oldProxies = System.getProperty("com.ms.net.proxyBypassList");
			else
				oldProxies = oldProxies+";"+System.getProperty("com.ms.net.proxyBypassList");
		}
		// An empty combined list removes ProxyBypassList rather than storing an empty value.
		if(oldProxies.equals(""))
			appsIni.removeGeneralProperty("ProxyBypassList");
		else
			appsIni.setGeneralProperty("ProxyBypassList",oldProxies);

		// The platform proxy is copied into the INI only when both host and port are known and the
		// user has not turned OverrideProxySettings on.
		if(!implementation.getProxyHost().equals("")&&!implementation.getProxyPort().equals("")
			&&!appsIni.getBooleanGeneralProperty("OverrideProxySettings",false))
		{
			appsIni.setGeneralProperty("ProxyHost",implementation.getProxyHost());
			appsIni.setGeneralProperty("ProxyPort",implementation.getProxyPort());
			appsIni.setupGeneralProperty("OverrideProxySettings","false");
		}

		// Si se sobreescribe la configuracion, se usa el proxy de APPLICATIONS.INI
		if(appsIni.getBooleanGeneralProperty("OverrideProxySettings",false))
		{
			String proxyH = appsIni.getGeneralProperty("ProxyHost","");
			String proxyP = appsIni.getGeneralProperty("ProxyPort","");
			if(!proxyH.equals("")&&!proxyP.equals(""))
			{
				System.getProperties().put("http.proxyHost",proxyH);
				System.getProperties().put("http.proxyPort",proxyP);
			}
		}

		// Command-line overrides are applied after the defaults, so they win; an empty value
		// removes the key instead.
		for(int i=0;i<args.length;i++)
		{
			String arg = args[i];
			if(arg.startsWith("/G:")||arg.startsWith("/g:"))
			{
				try
				{
					// Example: "/G:MaxSimultaneous=5" gives key "MaxSimultaneous" and value "5";
					// "/G:HTTPLog=" removes HTTPLog. Without '=', indexOf returns -1, substring
					// throws, and the argument is logged with three beeps.
					String key= arg.substring(3,arg.indexOf("=")).trim();
					String value= arg.substring(arg.indexOf("=")+1).trim();
					if(!value.equals(""))
						appsIni.setGeneralProperty(key,value);
					else
						appsIni.removeGeneralProperty(key);
					if(key.equals("Language"))
						LocaleMgr.setLocale(value);
				}
				catch(Exception e)	// Invalid Parameter
				{
					Log.addLog(null,"GXWS Parameters","Invalid argument: "+arg);
					beep();
					beep();
					beep();
				}
			}
			else
			{
				try
				{
					// Example: "Sales:Run_Path=bin" sets Run_Path to "bin" in section "Sales"; an
					// argument with no ':' or '=' falls into the catch below.
					String section= arg.substring(0,arg.indexOf(":"));
					String key=arg.substring(arg.indexOf(":")+1,arg.indexOf("=")).trim();
					String value=arg.substring(arg.indexOf("=")+1).trim();
					if(!value.equals(""))
						appsIni.setProperty(section,key,value);
					else
						appsIni.removeProperty(section,key);
				}
				catch(Exception e)	// Invalid Parameter
				{
					Log.addLog(null,"GXWS Parameters","Invalid argument: "+arg);
					beep();
					beep();
					beep();
				}
			}
		}

		// Turns on the HTTP client's basic-auth-first mode for this client process itself.
		if (appsIni.getLookupProperty(appName, "UseBasicFirst", "false").equalsIgnoreCase("true"))
			System.getProperties().put("HTTPClient.useBasicFirst", "true");

		// Runs after the argument loop so a /G:Language override is reflected in every label.
		setLanguage();

		if (com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("1.0.0.3", appsIni.getGeneralProperty("IniVersion")))
		{
			msgWrite(LocaleMgr.getMessage("lblUpdate")+" APPLICATIONS.INI");
			GXWSVersionUpdater.updateApplicationsIni(appsIni);
		}

		if (com.genexus.deployment.client.HTTPJar.Version.isGreaterThan(appsIni.getGeneralProperty("IniVersion"), "1.0.0.3") &&
			appsIni.getGeneralProperty("WarnIfEarlierAppsIni","true").equalsIgnoreCase("true"))
		{
			JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.earlierAppsIni", "1.0.0.3"),
                "Warning",JOptionPane.DEFAULT_OPTION);
				if (JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.askMessageAppear"),"Warning",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					appsIni.setGeneralProperty("WarnIfEarlierAppsIni", "false");
		}

		// Records the running client's version in the INI on every start.
		appsIni.setGeneralProperty("GXWSCurrentVersion",Version.getVersion());

		// InstallInAllUsers switches shortcut creation to the all-users folder read above.
		if(appsIni.getBooleanGeneralProperty("InstallInAllUsers",false))
			shortcutsFolder = appsIni.getGeneralProperty("ShortcutsFolderAllUsers");
		else
			shortcutsFolder = appsIni.getGeneralProperty("ShortcutsFolder");
		// appsData starts empty on each run and only holds data fetched from servers:
		// Server-Version, Description, Vendor and ServerAppDir.
		appsData = new ParseINI();
		inLocalApps = true;
		inLocalAppsFolder = false;
		getAppsList(true);
		getServersList ();

		try
		{
			// MaxSimultaneous sets the slot count; values below 1 become 1, and text that is not a
			// number is logged and also gives 1.
			maxDownloads = Integer.parseInt(appsIni.getGeneralProperty("MaxSimultaneous","3"));
			if(maxDownloads<1) maxDownloads=1;
		}
		catch(NumberFormatException nfe)
		{
			Log.addLog(null,"Parameter error",nfe,"Parameter: ",new String[] {appsIni.getGeneralProperty("MaxSimultaneous","3")});
			maxDownloads = 1;
		}

		// Pushing from maxDownloads down to 1 leaves slot 1 on top, e.g. 3 gives a stack of 3, 2,
		// 1 with 1 popped first.
		for(int i=maxDownloads;i>0;i--)
			freeDownloads.push(new Integer(i));

		// Slot 1 starts at once; other slots start lazily in loadApp the first time they are
		// popped.
		initLoadProcess(1);
	}

	private void setLanguage ()
	{
		// Reapplies every localized text; setTitleAt needs both tabs, which jbInit adds, so this
		// must not run before jbInit.
		LocaleMgr.setLocale(appsIni.getGeneralProperty("Language",System.getProperty("user.language","us")));
		lblAppName.setText(LocaleMgr.getMessage("lblAppName"));
		lblAppDesc.setText(LocaleMgr.getMessage("lblAppDesc"));
		lblAppServerVersion.setText(LocaleMgr.getMessage("lblAppServerVersion"));
		lblAppVendor.setText(LocaleMgr.getMessage("lblAppVendor"));
		lblAppVersion.setText(LocaleMgr.getMessage("lblAppVersion"));
		tabControl.setTitleAt(0,LocaleMgr.getMessage("client.localApps"));
		tabControl.setTitleAt(1,LocaleMgr.getMessage("client.remoteApps"));
		synchronizeMenuItem.setText(LocaleMgr.getMessage("client.synchroInit"));
		menuServers.setText(LocaleMgr.getMessage("client.servers"));
		menuSettings.setText(LocaleMgr.getMessage("client.settings"));
		jMenu2.setText(LocaleMgr.getMessage("client.help"));
		menuAbout.setText(LocaleMgr.getMessage("client.about"));
		jMenu1.setText(LocaleMgr.getMessage("client.setup"));
		loadProgressBar.setMaximum(100);
		loadProgressBar.setMinimum(0);
		lblLoadUpdate.setText("");
	}

	void getAppsList(boolean getData)
	{
		Enumeration it = appsIni.sectionNames();
		appList.beginUpdate();
		appList.removeAllItems();
		while(it.hasMoreElements())
		{
			String actual = (String) it.nextElement();
			appList.addItem(actual,(appsIni.getProperty(actual,"ServerName","").toLowerCase().startsWith("file://")?5:0),true);
		}
		appList.endUpdate();

		// With getData, server versions and descriptions are fetched on a background thread, so
		// the window stays responsive; the info panel is refreshed when the fetch ends.
		if (getData) new Thread(new Runnable() {
			public void run() {
				msgWrite(LocaleMgr.getMessage("client.retrieving"));
				if(appsIni.getGeneralProperty("Show_Local_Version","true").toLowerCase().equals("true")
					||	appsIni.getGeneralProperty("Show_Server_Version","true").toLowerCase().equals("true"))
					getAppsData();
				showLocalVersionInformation();
				msgWrite(LocaleMgr.getMessage("client.retrieved"));
			}
		}).start();
		inLocalAppsFolder = false;
	}

	private void getAppsData()
	{
		Enumeration it = appsIni.sectionNames();
		while(it.hasMoreElements())
		{
			// If advancing the enumeration fails, it restarts from the first section; applications
			// that already have Server-Version are skipped, so a restart only repeats cheap
			// checks.
			String actual; try { actual = (String) it.nextElement(); } catch (Exception e) {
				it = appsIni.sectionNames();
				continue;
			}
			if (appsData.getProperty(actual, "Server-Version") != null)
				continue;	// Ya la tenemos
			String serverAppName = appsIni.getProperty(actual,"ServerAppName","");
			// Example: ServerAppName "apps\erp\client.jar" becomes "apps/erp/client.jar" and
			// serverAppDir "apps/erp"; a name with no slash gives an empty directory.
			serverAppName = serverAppName.replace('\\', '/');
			if(serverAppName.equals("")) continue;
			int lastSlashPos = serverAppName.lastIndexOf('/');
			String serverAppDir = "";
			if(lastSlashPos != -1)
			{
				serverAppDir = serverAppName.substring(0, serverAppName.lastIndexOf('/'));
			}
			String serverName = appsIni.getProperty(actual,"ServerName");
			// Each server and directory pair is fetched once per run; the application list
			// returned is cached under the key "serverName/serverAppDir".
			if(!serverAppsTable.containsKey(serverName+"/"+serverAppDir))
			{
				try
				{
					HTTPJar_jnlp httpJar = new HTTPJar_jnlp(serverName);
					// Credentials are chosen per application before contacting its server.
					UserPassManager.setUserPass(actual, false);
					serverAppsTable.put(serverName+"/"+serverAppDir, httpJar.getAppNames(serverAppDir));

					// Si el servidor esta en la lista de servers, cargamos los datos de sus aplicaciones
					if(ParseINI.parseLine(appsIni.getGeneralProperty("Server_List"),";").contains(serverName+"/"+serverAppDir)){
						try
						{
							ParseINI serverINI = (ParseINI) serverAppsTable.get(serverName+"/"+serverAppDir);
							Enumeration iit = serverINI.getSection("Applications").keys();
							while(iit.hasMoreElements())
							{
								String serverActual = (String) iit.nextElement();
								getServerAppsData(serverINI,serverActual,serverName);
							}
						}
						catch(Exception e)
						{
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	/**
	 * Parses one entry of a server's Applications section into appsData, unless that application
	 * already has a Server-Version; any exception, such as too few fields, is swallowed.
	 */
	private void getServerAppsData(ParseINI serverINI,String ini_actual,String serverName)
	{
		try
		{
			if(appsData.getProperty(ini_actual, "Server-Version") == null)
			{
				Vector versions = ParseINI.parseLine(ParseINI.removeExtraSpaces(serverINI.getProperty("Applications",ini_actual)),";");
				// A single field is a bare version; if the version parses to null, "unknown" is
				// stored instead.
				if(versions.size()==1) 	// Version solo
				{
					String actual = new com.genexus.deployment.client.HTTPJar.Version(versions.size()>0?(String)versions.elementAt(0):"").getVersion();
					if(actual==null) actual = LocaleMgr.getMessage("client.unknown");
					appsData.setProperty(ini_actual, "Server-Version", actual);
				}
				else if(((String)versions.elementAt(0)).equals("1.0.0.1")) // 1.0.0.1 version, Description, Vendor
				{
					appsData.setProperty(ini_actual, "Server-Version", (String)versions.elementAt(1));
					appsData.setProperty(ini_actual, "Description", (String)versions.elementAt(2));
					appsData.setProperty(ini_actual, "Vendor", (String)versions.elementAt(3));
				}
				else if(((String)versions.elementAt(0)).equals("1.0.0.2")) // 1.0.0.2 version, Description, Vendor, ServerAppDir
				{
					appsData.setProperty(ini_actual, "Server-Version", (String)versions.elementAt(1));
					appsData.setProperty(ini_actual, "Description", (String)versions.elementAt(2));
					appsData.setProperty(ini_actual, "Vendor", (String)versions.elementAt(3));
					appsData.setProperty(ini_actual, "ServerAppDir", (String)versions.elementAt(4));
				}
				else
				{
					// An unknown format tag stores nothing and only logs that the server uses a
					// newer file format.
					Log.statusLoggerAdd(LocaleMgr.getMessage("client.newerFilesIniVersion",serverName));
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	private void getServersList()
	{
		serverList.beginUpdate();
		serverList.removeAllItems();
		Vector servers = ParseINI.parseLine(appsIni.getGeneralProperty("Server_List"),";");
		Enumeration it = servers.elements();
		while(it.hasMoreElements())
		{
			String itemActual = (String) it.nextElement();
			serverList.addItem(itemActual, itemActual.toLowerCase().startsWith("file://")?7:2, false);
		}
		serverList.endUpdate();
		inServerFolder = false;
	}

	private void showLocalVersionInformation()
	{
		// Derives which INI section to show. Example: on the local tab inside the folder of
		// "Sales" with main "Report" selected, key is "Sales" and the name reads "Sales - Report";
		// at the top level key is the selected label itself, and on the server tab it is the
		// selected server application.
		String actual = (inLocalApps?appName:serverName);
		String rightLabel = (inLocalApps?(appList.getSelectedItem()!=null?appList.getSelectedItem().getText():""):(serverList.getSelectedItem()!=null?serverList.getSelectedItem().getText():""));
		boolean inside = ((inLocalApps && inLocalAppsFolder) || (!inLocalApps && inServerFolder));
		String key = (inside&&inLocalApps?actual:rightLabel);

		lblAppInfoName.setText((inside?actual+" - ":"")+rightLabel);
		if(!key.equals(""))
		{
			// A section with no InstalledVersion shows "unknown"; a name with no section at all
			// shows "not installed".
			lblAppInfoVersion.setText(appsIni.getProperty(key, "InstalledVersion",
				appsIni.sectionExists(key)?LocaleMgr.getMessage("client.unknown"):LocaleMgr.getMessage("client.appNotInstalled")));
			lblAppInfoServerVersion.setText(appsData.getProperty(key, "Server-Version", LocaleMgr.getMessage("client.unknown")));
			// Server data wins over the local INI for description and vendor, with a fixed "no
			// description" text as the last fallback.
			lblAppInfoDescription.setText(appsData.getProperty(key, "Description", appsIni.getProperty(key, "Description", LocaleMgr.getMessage("client.noDesc"))));
			lblAppInfoVendor.setText(appsData.getProperty(key, "Vendor", appsIni.getProperty(key, "Vendor", "")));
		}
		else
		{
			lblAppInfoVersion.setText("");
			lblAppInfoServerVersion.setText("");
			lblAppInfoDescription.setText("");
			lblAppInfoVendor.setText("");
		}
	}

	/**
	 * Copies the first client.cfg found under the main's package path in the application's module
	 * jars into its execution directory; with no cached modules it does nothing.
	 */
	private void getClientCfg(String actual,String mainPath,String executionPath)
	{
		DataInputStream fileIn;
		FilterOutputStream fileOut;
		byte[] buffer;

		if(!executionPath.endsWith(File.separator))
			executionPath += File.separator;

		Vector jarNames = (Vector)this.appModulesTable.get(actual);
		if(jarNames!=null){
		Enumeration it = jarNames.elements();
		while(it.hasMoreElements())
		{
			String jar = (String) it.nextElement();
			try
			{
				ZipFile zf = new ZipFile(jar);
				ZipEntry ze = zf.getEntry(mainPath+"client.cfg");
				if(ze!=null)
				{
					fileIn = new DataInputStream(zf.getInputStream(ze));
					fileOut = new DataOutputStream(new FileOutputStream(executionPath+"client.cfg"));
					// The buffer is sized from the entry's declared size and filled with
					// readFully.
					buffer = new byte[(int)ze.getSize()];
					fileIn.readFully(buffer);
					fileOut.write(buffer);
					fileIn.close();
					fileOut.close();
					zf.close();
					// Stops at the first jar that has the entry; jars that cannot be opened are
					// skipped.
					return;
				}
				zf.close();
			}
			catch(IOException ioe) // formato de JAR mal
			{
			}
		}
		}
	}

	/**
	 * Starts the downloader for a 1-based slot number: the per-application Downloader, else the
	 * general one, else the default, falling back to an alternate command; if both fail it beeps,
	 * logs and returns without storing a process.
	 */
	private void initLoadProcess(final int downloaderNumber)
	{
		final Integer processID = new Integer(downloaderNumber);
		Process down1;
		try
		{
			down1 = implementation.exec(appsIni.getProperty(appName,"Downloader",appsIni.getGeneralProperty("Downloader",Const.SUN_DEFAULT_DOWNLOADER)), clientDir);
		}
		catch(IOException ioe)
		{
			try
			{
				down1 = implementation.exec(Const.SUN_ALTERNATE_DOWNLOADER, clientDir);
			}
			catch(IOException ioe2)
			{
				beep();
				beep();
				beep();
				Log.addLog(null,LocaleMgr.getMessage("client.processDead")+appsIni.getProperty(appName,"Downloader",appsIni.getGeneralProperty("Downloader",Const.SUN_DEFAULT_DOWNLOADER)),ioe2);
				msgWrite(LocaleMgr.getMessage("client.processDead")+appsIni.getProperty(appName,"Downloader",appsIni.getGeneralProperty("Downloader",Const.SUN_DEFAULT_DOWNLOADER)));
				return;
			}
		}
		final Process downloaderProcess = down1;
		try
		{
			// setElementAt throws when the slot is past the end of the vector, e.g. slot 1 in an
			// empty vector, so the process is inserted at that index instead.
			downloaders.setElementAt(downloaderProcess,downloaderNumber-1);
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			downloaders.insertElementAt(downloaderProcess,downloaderNumber-1);
		}
		new Thread(new Runnable()
			{
				public void run()
				{
					// Heartbeat thread: while its slot number is on the free stack, it writes
					// "ALIVE" to the process every 60 seconds; exitValue throws
					// IllegalThreadStateException while the process runs, so the loop ends only
					// after the process exits.
					OutputStream os = downloaderProcess.getOutputStream();

					// Mientras el proceso este libre le avisamos cada minuto que seguimos vivos
					do
					{
						try
						{
							try
							{
								if(freeDownloads.contains(processID))
								{
									os.write(("ALIVE\n").getBytes());
									os.flush();
								}
								Thread.sleep(60000);
							}
							catch(Exception e)
							{
							}

							downloaderProcess.exitValue();
							return;
						}
						catch (IllegalThreadStateException itse) {}
					} while (true);
				}
			}).start();
	}

	/**
	 * Queues an application for update and, if a slot is free, starts a worker that drains the
	 * shared queue through that slot's downloader process.
	 */
	private void loadApp(String appSelected) // Esto es un AppName
	{
		if(updatingGXWS)
		{
			msgWrite(LocaleMgr.getMessage("client.GXWSNewVersion"));
			return;
		}

		// A ShowWarningOnce text is shown at most once: the property is removed after display, and
		// the general switch can silence it for all applications.
		if(!appsIni.getProperty(appSelected,"ShowWarningOnce","").equals(""))
		{
			if(appsIni.getGeneralProperty("WarnIfShowWarning","true").equalsIgnoreCase("true"))
			{
				JOptionPane.showConfirmDialog(mainFrame,appsIni.getProperty(appSelected,"ShowWarningOnce"),
					"GeneXus Web Start",JOptionPane.DEFAULT_OPTION);

				if (JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.askMessageAppear"),
					"GeneXus Web Start",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					appsIni.setGeneralProperty("WarnIfShowWarning", "false");
			}
			appsIni.removeProperty(appSelected,"ShowWarningOnce");
		}

		// The application is queued before a slot is taken; if none is free it stays in the queue,
		// and a busy worker's loop picks it up later.
		colaLoadApps.addElement(appSelected);

		if(freeDownloads.empty())
		{
			msgWrite(LocaleMgr.getMessage("client.alreadyUpd"));
			return;
		}

		final Integer freeDownloader = (Integer)freeDownloads.pop();
		final int libre = freeDownloader.intValue();
		// A slot that has never been used gets its process started here.
		if(downloaders.size()<libre)
			initLoadProcess(libre);
		try
		{
			((Process) downloaders.elementAt(libre-1)).exitValue();
			initLoadProcess(libre);
		}
		catch (IllegalThreadStateException exceptionDeExitValue) {}
		catch (Exception other)
		{
			msgWrite(LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(appSelected, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)));
			Log.addLog(appSelected, LocaleMgr.getMessage("mainClient.downloadError"), other, "Information: ", new String[] { LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(appSelected, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)) + "(" + other.getMessage() + ")" });
			beep();
			beep();
			beep();
			JOptionPane.showMessageDialog(mainFrame, LocaleMgr.getMessage("mainClient.downloadError"), "Error", JOptionPane.PLAIN_MESSAGE);
			freeDownloads.push(freeDownloader);
			return;
		}

		appName = appSelected;
		msgWrite(LocaleMgr.getMessage("client.loading")+appSelected+"...");

		// The worker keeps this slot until the queue is empty or the process dies, and returns it
		// on every exit path below.
		final Process spawned = (Process)downloaders.elementAt(libre-1);
		new Thread(new Runnable()
			{
				public void run()
				{
					boolean processDead = false;
					boolean downloaderError = false;

					// Procesamos la cola de aplicaciones a actualizar
					while(colaLoadApps.hasMoreElements() && !processDead)
					{
						Thread.yield();
						boolean updated = false;
						String app = (String) colaLoadApps.nextElement();
						try
						{
							// Si hay una version nueva del GXWS en el servidor se actualiza primero el GXWS
							try
							{
								// DontUpdateGXWS is consumed once: it skips a single self-update
								// check and is then removed.
								if(appsIni.getProperty(app,"DontUpdateGXWS","false").equals("true"))
									appsIni.removeProperty(app,"DontUpdateGXWS");
								else if(new com.genexus.deployment.client.HTTPJar.Version("","",getGXWSServerVersion(app)).isGreaterThan(Version.getVersion()))
								{
									// GXWS.jar is backed up as GXWS.temp.JAR before the client
									// replaces itself.
									Utilities.copyFile("GXWS.jar","GXWS.temp.JAR");

									serverName = appsIni.getProperty(app,"ServerName");
									appsIni.setProperty("GXWS.jar","ServerName",serverName);
									String _serverAppName = appsIni.getProperty(app,"ServerAppName","");
									// Example: ServerAppName "apps/erp/x.jar" gives
									// "apps/erp/GXWS.jar"; the leading "/" shifts lastIndexOf by
									// one so the trailing slash is kept, and a name with no slash
									// gives "GXWS.jar".
									appsIni.setProperty("GXWS.jar","ServerAppName",_serverAppName.
										substring(0,("/"+_serverAppName).lastIndexOf('/'))+"GXWS.jar");
									appsIni.setProperty("GXWS.jar","AppName",app);

									// The worker now updates the synthetic "GXWS.jar" section
									// instead; its AppName entry remembers the original
									// application.
									app = "GXWS.jar";

									updatingGXWS = true;

									JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("client.GXWSNewVersion"),
										"GeneXus Web Start", JOptionPane.PLAIN_MESSAGE);

									// Esperamos a que terminen las otras descargas
									while(freeDownloads.size()!=maxDownloads-1)
									{
									    try { Thread.sleep(2000); } catch (InterruptedException ie) {}
									}
								}
							}
							catch(Exception err)
							{
								Log.addLog("GeneXus Web Start","HTTP Warning: "+LocaleMgr.getMessage("mainClient.GXWSCheckError") +
									" -> "+err.toString());
								msgWrite(LocaleMgr.getMessage("mainClient.GXWSCheckError"));
							}

							floatWrite(0,0);

							// Protocol: commands arrive on the process's stderr, and replies and
							// INI sections go to its stdin.
							DataInputStream es = new DataInputStream(spawned.getErrorStream());
							PrintStream os = new PrintStream(spawned.getOutputStream());
							String command = "";

							try
							{
								// INIT is resent until the process answers "COMMAND: RETRIEVE
								// SECTION"; a read failure means the process is gone, so the slot
								// is returned and the worker ends.
								do
								{
									os.println("INIT");
									os.flush();
								}	while(!es.readLine().equals("COMMAND: RETRIEVE SECTION"));
							}
							catch (Exception e)	// De pronto explotó en el readLine
							{
								processDead = true;
								floatWrite(0,1);
								msgWrite(LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(app, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)));
								Log.addLog(app, LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(app, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)), e);
								beep();
								beep();
								beep();
								JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.downloadError"),"Error",JOptionPane.PLAIN_MESSAGE);
								freeDownloads.push(freeDownloader);
								return;
							}

							// After the section is sent, stdin is flushed until the process
							// confirms; es.available()==0 short-circuits, so readLine runs only
							// when bytes are waiting.
							appsIni.serializeSection(app, os, true);
							os.flush();
							do	// Esperamos confirmacion del otro lado de que recibio la seccion
							{
								os.flush();
							} while(es.available()==0||!es.readLine().equals("COMMAND: SECTION RETRIEVED"));

							// The command loop ends when the process exits, sends EXIT, or a
							// download error marks it dead during a self-update; read or parse
							// errors on a single command are ignored.
							while(!processDead)
							{
								try
								{
									spawned.exitValue();
									processDead = true;
									break;
								} catch(IllegalThreadStateException e) {}
								// Atendemos los comandos del proceso de descarga
								try
								{
									command = es.readLine();
									if(command.equals("COMMAND: FLOATWRITE"))
									{
										// FLOATWRITE carries two more lines: 0 for loading or
										// another value for updating, then a fraction such as
										// "0.5".
										int getOrUpdate = Integer.parseInt(es.readLine());
										float status = Float.valueOf(es.readLine()).floatValue();
										floatWrite(getOrUpdate,status);
									}

									if(command.equals("COMMAND: LINE"))
									{
										// LINE text is read with readUTF, a length-prefixed string
										// rather than a text line.
										msgWrite(es.readUTF());
									}

									if(command.equals("COMMAND: DEBUG"))
									{
										Log.statusLoggerAdd(es.readLine());
									}

									// SEND SECTION: reply OK, read an updated INI section from
									// stderr into appsIni, then reply OK again.
									if(command.equals("COMMAND: SEND SECTION"))
									{
										os.println("OK");
										os.flush();
										appsIni.unserializeSection(new DataInputStream(es));
										os.println("OK");
										os.flush();
									}

									if(command.equals("COMMAND: UPDATED"))
										updated = true;

									if(command.equals("COMMAND: EXIT"))
										break;

									if(command.equals("COMMAND: WRITE ERROR"))
									{
										String filename = es.readLine();
										JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.downloadError"),LocaleMgr.getMessage("client.renameException", filename),JOptionPane.PLAIN_MESSAGE);
									}

									// A download error shows a dialog; during a self-update it
									// also ends the loop and removes the "GXWS.jar" section.
									if(command.equals("COMMAND: DOWNLOAD ERROR"))
									{
										downloaderError = true;
										JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.downloadError"),"Error",JOptionPane.PLAIN_MESSAGE);

										if(updatingGXWS)
											{processDead=true; appsIni.removeSection("GXWS.jar");}
									}

									if(command.equals("COMMAND: UNSUPPORTED AUTHORIZATION SCHEME"))
									{
										String authScheme = es.readLine();
										JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.unsuppAuthScheme",authScheme),"Error",JOptionPane.DEFAULT_OPTION);
									}
								}
								catch(Exception e)
								{
								}
							}
						}
						catch(Exception e)
						{
							floatWrite(0,1);
							msgWrite(app+": "+e);
							Log.addLog(app,LocaleMgr.getMessage("mainClient.downloadError"),e);
							JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.downloadError"),"Error",JOptionPane.PLAIN_MESSAGE);
						}

						// After a dead process the worker skips this block and leaves the outer
						// loop.
						if(!processDead)
						{
							floatWrite(0,1);
							// Si no se actualizo el GXWS, se vuelve a encolar la aplicacion original
							if(updatingGXWS&&!updated)
							{
								// The original application is queued again with DontUpdateGXWS
								// set, so its next pass skips the version check instead of trying
								// the self-update again.
								String appName_ = appsIni.getProperty("GXWS.jar","AppName");
								colaLoadApps.addElement(appName_);
								appsIni.removeSection("GXWS.jar");
								beep();
								updatingGXWS = false;
								appsIni.setProperty(appName_,"DontUpdateGXWS","true");
								continue;
							}
							else if(updatingGXWS&&updated)
							{
								JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("client.GXWSUpdated"),"GeneXus Web Start",JOptionPane.PLAIN_MESSAGE);
								// Hay que terminar la aplicacion y volver a ejecutar con el viejo argumento...

								String jars = "";
								// Builds the new client's classpath from the downloaded files,
								// e.g. "a.jar;b.jar;" with a Windows path separator.
								Enumeration it = ParseINI.parseLine(appsIni.getProperty("GXWS.jar","Local_Files"),";").elements();
								while(it.hasMoreElements())
									{
										String actual = (String) it.nextElement();
										jars = jars + actual + File.pathSeparator;
									}
								if (jars.equals(""))
								{
									Log.addLog("GeneXus Web Start","Cannot find modules for MainClient");
									JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.downloadError"),"Error",JOptionPane.PLAIN_MESSAGE);
									return;
								}

								String appName_ = appsIni.getProperty("GXWS.jar","AppName");
								appsIni.removeSection("GXWS.jar");
								try { appsIni.save(); } catch (IOException ioe) { }

								// When the platform uses a custom client location, it is passed to
								// the new process as the GXWSLocation system property.
								String gxwsLocation = "";
								if(implementation.hasCustomGXWSLocation())
									gxwsLocation = "\"-DGXWSLocation="+clientDir+"\" ";

								String _runLauncher = appsIni.getProperty(appName_,"Launcher",appsIni.getGeneralProperty("Launcher","javaw -cp"));
								try
								{
									// The relaunched client receives "/I:app" and the old version
									// as its first two arguments, which main's /I branch expects.
									implementation.exec(_runLauncher+" "+jars+" "+gxwsLocation+"com.genexus.deployment.client.GXWS \"/I:"+appName_+"\" \""+Version.getVersion()+"\"",clientDir);
									installedStep1 = true;
								} catch (IOException ioe) {
									Log.addLog("GeneXus Web Start",LocaleMgr.getMessage("mainClient.executeError"),ioe);
									JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.executeError"),"Error",JOptionPane.PLAIN_MESSAGE);
								}
								// doClose asks the user if other downloads still run and ends the
								// process when it goes on; the sleep loop keeps this worker from
								// doing anything else meanwhile.
								freeDownloads.push(freeDownloader);
								doClose();
								while(true) try { Thread.sleep(1000); } catch (InterruptedException ie) {}
							}
							else if(downloaderError&&!appsIni.getBooleanGeneralProperty("AllowExecLocalVersion",true))
							{
								freeDownloads.push(freeDownloader);
								return;
							}

							// Each application's module list and mains are cached from its INI
							// entries, so executeApp and the mains folder work without reading
							// them again.
							Vector jars = ParseINI.parseLine(appsIni.getProperty(app, "Local_Files"),";");
							Vector mains = ParseINI.parseLine(appsIni.getProperty(app,"Mains"),";");
							Vector dcoms = ParseINI.parseLine(appsIni.getProperty(app,"DCOM_Props"),";");

							appModulesTable.put(app,jars);

							Enumeration it = mains.elements();
							Hashtable userMainsTable = new Hashtable();
							while(it.hasMoreElements())
							{
								String main = (String) it.nextElement();
								// Mains are keyed by their user-facing text: UserMainDesc, else
								// MainDesc, else the class path itself; two mains with the same
								// text keep only the last.
								userMainsTable.put(appsIni.getProperty(app,main+"UserMainDesc",appsIni.getProperty(app,main+"MainDesc",main)),main);	// fallback con MainDesc
							}
							mainsTable.put(app,userMainsTable);

							inLocalApps = true;
							// Only an actual update extracts container files and reloads the list,
							// which also refetches server data in the background.
							if(updated) // Actualizó un programa
							{
								processContainers(app);
								getAppsList(true);
							}

							if(synchroRunning)
							{
								// A synchronize run ends when this worker is the only one still
								// busy, e.g. with three slots when two are free.
								if(freeDownloads.size()==maxDownloads-1)
								{
									synchroRunning = false;
									synchronizeMenuItem.setText(LocaleMgr.getMessage("client.synchroInit"));
									msgWrite(LocaleMgr.getMessage("client.synchroEnd"));
								}
							}
							else
							{
								// Outside a synchronize run, the updated application's mains are
								// shown on the local tab.
								tabControl.setSelectedIndex(0);
								showMainsList(app);
								inLocalAppsFolder = true;
							}
						}
					}
					freeDownloads.push(freeDownloader);
				}
			}).start();
	}

	/**
	 * Asks the application's server for the info of GXWS.jar in the same directory as the
	 * application and returns its version, or null when none is given.
	 */
	private String getGXWSServerVersion(String app) throws Exception
	{
		String version = null;

		String actual = app;
		String serverName_ = appsIni.getProperty(actual,"ServerName");
		HTTPJar_jnlp httpJar = new HTTPJar_jnlp(serverName_);
		httpJar.addMsgListener(this);
		UserPassManager.setUserPass(app, true);
		try{
			// Example: ServerAppName "apps/erp/x.jar" becomes "/apps/erp/x.jar", lastIndexOf gives
			// 9, and substring(1,9) plus "/GXWS.jar" requests "apps/erp/GXWS.jar".
			httpJar.getServerAppInfo(("/"+appsIni.getProperty(actual,"ServerAppName","")).substring(1,("/"+appsIni.getProperty(actual,"ServerAppName","")).lastIndexOf('/'))+"/GXWS.jar");
			version = httpJar.getAppVersion();
		}
		catch(AuthSchemeNotImplException err)
		{
			Log.addLog("GeneXus Web Start","HTTP Warning: "+LocaleMgr.getMessage("mainClient.GXWSCheckError") + " -> "+err.toString());
			msgWrite(LocaleMgr.getMessage("mainClient.GXWSCheckError"));
			// Unsupported authentication schemes are logged and shown here, then rethrown for the
			// caller's own handling.
			throw err;
		}
		return version;
	}

	private void showMainsList(String app)
	{
		appList.removeAllItems();
		Enumeration it = ((Hashtable)mainsTable.get(app)).keys();
		appList.beginUpdate();
		if (appsIni.getProperty(app,"ServerName","").toLowerCase().startsWith("file://"))
			appList.addItem("..", 6, false);
		else
			appList.addItem("..", 1, false);
		while(it.hasMoreElements())
			appList.addItem((String)it.nextElement(), 3, true);
		appList.endUpdate();
		inLocalAppsFolder = true;
	}
	/**
	 * Splits a server string into base and path, then fetches its application list on a background
	 * thread.
	 */
	private void getServerAppsList(String serverName_)
	{
		if(serverName_.length() < 7) // Por si quieren ingresar a la computadora misma
			return;

		final String serverName = serverName_;
		ServerItem server = new ServerItem(serverName);
		String serverName2 = "";
		String serverPath = "";
		if(server.getProtocol().toLowerCase().startsWith("http"))
		{
			serverName2 = server.getProtocol()+server.parseServerName();
			serverPath = server.parseServerPath();
		}
		else
		{
			int n;
			if(serverName.toLowerCase().startsWith("file://\\\\"))
				n = serverName.length();
			else
				n = (serverName+File.separator).indexOf(File.separatorChar,7);

			serverName2 = serverName.substring(0,n);
			serverPath = (serverName.length()>n?serverName.substring(n+1):"");
		}

		final String serverPath_ = serverPath;
		final String serverName2_ = serverName2;

		new Thread(
			new Runnable()
			{
				public void run()
				{
					try
					{
						HTTPJar_jnlp httpJar = new HTTPJar_jnlp(serverName2_);
						UserPassManager.setUserPassFromServer(serverName, true);
						try
						{
							 // Cached under the full server string, unlike getAppsData's
							 // "server/dir" key, and shown as soon as it arrives.
							 serverAppsTable.put(serverName, httpJar.getAppNames(serverPath_));
							 showServerAppsList(serverName);
						}
						catch(AuthSchemeNotImplException anie)
						{
							JOptionPane.showConfirmDialog(mainFrame,LocaleMgr.getMessage("client.unsuppAuthScheme", anie.getScheme()),"Error",JOptionPane.DEFAULT_OPTION);
							throw anie;
						}
					}
					catch(Exception e)
					{
						Log.addLog(null, "HTTP Connection", e);
						msgWrite(e.toString());
					}
				}
			}).start();
	}

	private void showServerAppsList(String serverKey)
	{
		serverList.beginUpdate();
		serverList.removeAllItems();
		if (serverName.toLowerCase().startsWith("file://"))
			serverList.addItem("..",8, false);
		else
			serverList.addItem("..",1, false);
		ParseINI serverINI = (ParseINI)serverAppsTable.get(serverKey);
		if(serverINI != null)
		{
			Enumeration it = serverINI.getSection("Applications").keys();
			while(it.hasMoreElements())
			{
				String serverApp = (String) it.nextElement();
				serverList.addItem(serverApp, 4, false);
			}
		}
		serverList.endUpdate();
		inServerFolder = true;
		msgWrite("");
	}

	protected void updateServersList()
	{
		// Only redraws while the top-level server list is shown, so an open server folder is not
		// replaced.
		if(!inServerFolder)
			getServersList();
	}

	/**
	 * Records where an application chosen on a server lives, using the same base and path split as
	 * getServerAppsList, then creates its uninstall entry.
	 */
	private void addApplicationFromServer(String serverApp)
	{
		if(serverName.length() < 7)	// Por si quieren ingresar a la computadora misma
			return;
		ServerItem server = new ServerItem(serverName);
		String serverName2 = "";
		String serverPath = "";
		if(server.getProtocol().toLowerCase().startsWith("http"))
		{
			serverName2 = server.getProtocol()+server.parseServerName();
			serverPath = server.parseServerPath();
		}
		else
		{
			int n;
			if(serverName.toLowerCase().startsWith("file://\\\\"))
				n = serverName.length();
			else
				n = (serverName+File.separator).indexOf(File.separatorChar,7);

			serverName2 = serverName.substring(0,n);
			serverPath = (serverName.length()>n?serverName.substring(n+1):"");
		}
		appsIni.setProperty(serverApp,"ServerName",serverName2);
		String appDesc = serverApp;
		if(appsIni.getProperty(serverApp,"ServerAppDir")!=null)
			appDesc = appsIni.getProperty(serverApp,"ServerAppDir");
		// Example: path "apps" and description "My App" give ServerAppName "apps/My_App"; spaces
		// and slashes become underscores, and a ServerAppDir entry replaces the name when present.
		appsIni.setProperty(serverApp,"ServerAppName",serverPath+"/"+(appDesc.replace(' ','_').replace('\\','_').replace('/','_')));
		implementation.createUninstall(appsIni, serverApp);
	}

	private void eliminarApp(String appname)
	{
		SunUninstall.deleteApp(appname, appsIni);
		msgWrite(appname+LocaleMgr.getMessage("client.appErased"));
	}

	/**
	 * Asks for confirmation when any slot is busy and returns false on No; otherwise it settles
	 * the client jar files, disposes the window, destroys every downloader, saves the INI and
	 * exits.
	 */
	final boolean doClose() {
		if(freeDownloads.size()!=maxDownloads)
		{
			beep();
			if(JOptionPane.showConfirmDialog(mainFrame,(maxDownloads-freeDownloads.size())+LocaleMgr.getMessage("client.stillUpdating"),
				"GeneXus Web Start",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.NO_OPTION)
				return false;
		}

		// When justInstalled, the copy of GXWS.temp.JAR is retried; if that fails it is logged,
		// otherwise the temp file is deleted unless the relaunch has already happened.
		if(justInstalled && !Utilities.copyFile("GXWS.temp.JAR","GXWS.jar"))
			Log.addLog("GeneXus Web Start","Cannot rename GXWS.temp.JAR to GXWS.jar");
		else
			if(!installedStep1) new File("GXWS.temp.JAR").delete();

		Log.closeStatusLogger();

		dispose();

		// Matamos los procesos de descarga al cerrar la aplicacion
		Enumeration it = downloaders.elements();
		while(it.hasMoreElements())
		{
			try { ((Process)it.nextElement()).destroy(); } catch (Exception e) {}
		}

		try { appsIni.save(); } catch (IOException e)
		{
			Log.addLog(appName,"Can't save APPLICATIONS.INI",e);
		}

		System.exit(0);
		return true;
	}

	private void processContainers(String appName)
	{
		// Register and unregister lists are rebuilt from scratch on every update.
		appsIni.removeProperty(appName,"ContainerRegister");
		appsIni.removeProperty(appName,"ContainerUnregister");
		// Each Containers entry is a local jar whose manifest lists the files to extract; a jar
		// that cannot be opened or has no manifest is logged and skipped.
		Enumeration ids = ParseINI.parseLine(appsIni.getProperty(appName,"Containers"),";").elements();
		while(ids.hasMoreElements())
		{
			String id = (String)ids.nextElement();
			try
			{
				ZipFile zf = new ZipFile(id);
				ZipEntry mf = zf.getEntry("META-INF/MANIFEST.MF");
				if(mf==null)
				{
					zf.close();
					throw new IOException("META-INF/MANIFEST.MF not found");
				}
				ParseINI manifest = new ParseINI(zf.getInputStream(mf));
				Enumeration compos = ParseINI.parseLine(manifest.getGeneralProperty("ContainerFiles"),";").elements();
				Vector contRegisters = ParseINI.parseLine(manifest.getGeneralProperty("ContainerRegister"),";");
				Vector contUnregisters = ParseINI.parseLine(manifest.getGeneralProperty("ContainerUnregister"),";");

				// Extraemos cada archivo del contenedor a su ubicacion local
				while(compos.hasMoreElements())
				{
					String element_zf = (String)compos.nextElement();
					com.genexus.deployment.client.HTTPJar.Version jar_version = new com.genexus.deployment.client.HTTPJar.Version(element_zf);
					// When an entry's local name equals its name inside the jar, e.g. "lib/x.dll",
					// it is extracted to Run_Path under its file name, "./x.dll" by default.
					if(jar_version.getLocalJarName().replace('\\','/').equals(jar_version.getJarName().replace('\\','/')))
						// Mismo path => path = run_path
						jar_version.setLocalJarName(appsIni.getProperty(appName,"Run_Path",".")+File.separator+(new File(jar_version.getLocalJarName()).getName()));
					try
					{
						msgWrite(LocaleMgr.getMessage("client.uncompressing",jar_version.getJarName()));
						Utilities.copyFromStream(zf.getInputStream(zf.getEntry(jar_version.getJarName())),new File(jar_version.getLocalJarName()));
					}
					catch(Exception x)
					{
						Log.addLog(appName,"Process Containers",x,"Container Name: ", new String[] { jar_version.toString() });
					}
					// Files listed in ContainerRegister or ContainerUnregister are recorded by
					// their local path in the application's section.
					if (contRegisters.contains(jar_version.getJarName()))
						appsIni.addItemToProperty(appName,"ContainerRegister",jar_version.getLocalJarName(),";");
					if (contUnregisters.contains(jar_version.getJarName()))
						appsIni.addItemToProperty(appName,"ContainerUnregister",jar_version.getLocalJarName(),";");
				}
				zf.close();
			}
			catch (IOException x)
			{
				Log.addLog(appName,"Process Containers",x, "Container: ", new String[] { id });
			}
		}
	}

	/**
	 * Builds a java command line for one main of an application and starts it in its Run_Path; a
	 * description with no cached main does nothing.
	 */
	private void executeApp(String app, String description)
	{
		String mainPath;

		try
		{
			mainPath = ((String)((Hashtable)mainsTable.get(app)).get(description)).replace('\\','/');
		} catch(Exception e) { return; }

		String path = new File(".").getAbsolutePath();
		final String executionPath = appsIni.getProperty(app,"Run_Path",".");

		// Example: main "pkg/sub/Main" becomes "/pkg/sub/Main", lastIndexOf gives 8, so client.cfg
		// is looked up as "pkg/sub/client.cfg"; a main without a package looks for "client.cfg" at
		// the jar root.
		getClientCfg(app,mainPath.substring(0,("/"+mainPath).lastIndexOf('/')),executionPath);

		Vector jarNames = (Vector)appModulesTable.get(app);

		// The launcher is the per-application Launcher, else the general one, else a default that
		// depends on TARGET_VM; alternateCmd is the retry if the first fails to start.
		final String clientCmd = appsIni.getProperty(app, "Launcher", appsIni.getGeneralProperty("Launcher", (appsIni.getProperty(app,"TARGET_VM","ANY").equalsIgnoreCase("MICROSOFT") ? "WJVIEW /cp:p" : "javaw -cp")));
		final String alternateCmd = (appsIni.getProperty(app,"TARGET_VM","ANY").equalsIgnoreCase("MICROSOFT") ? "JVIEW /cp:p" : "java -cp");
		String clientLauncher = "";
		msgWrite(LocaleMgr.getMessage("client.executing")+description+"...");
		String classPath = "";
		int aux=0;
		String client_dir = executionPath.replace('\\','/');
		// Jar paths are relative to the client directory, so one ".." is added per Run_Path level.
		// Example: "apps/run" gives "../../".
		if(!client_dir.equals("."))
		{
			// Un ".." por cada nivel de Run_Path
			classPath = classPath+(".."+File.separator);
			while ( (aux=client_dir.indexOf('/',aux)) != -1 )
			{
				classPath = classPath+(".."+File.separator);
				aux++;
			}
		
			// Validar que el camino relativo lleve al directorio actual, si no se usa el absoluto
			try {
				// The relative prefix is used only when it is shorter than the absolute working
				// directory and resolves back to it; otherwise the absolute path is used.
				if(classPath.length() >= path.length() ||
					!(new File(executionPath+File.separator+classPath+".").getCanonicalPath().equals(new File(".").getCanonicalPath())))
					classPath = path;
			} catch(Exception exc) {
				classPath = path;
			}
		}
		
		// Each classpath entry is wrapped in the platform's argument separator; absolute jars keep
		// their path, relative ones get the prefix.
		String execArgSep = implementation.getExecArgsSeparator();
		Enumeration it2 = jarNames.elements();
		boolean first = true;
		String classPaths="";
		while(it2.hasMoreElements())
			{
				String jar = (String) it2.nextElement();
				if(Utilities.isValidClasspath(jar))
				{
					// On Unix, jars whose name contains "swt" are put at the front of the
					// classpath. Example: a.jar then swt.jar gives swt.jar before a.jar.
					if(jar.toLowerCase().indexOf("swt")>=0 && implementation.getPlatform()==INativeFunctions.ID_Unix)
					{
						classPaths = (new File(jar).isAbsolute() ? execArgSep+jar+execArgSep : execArgSep+classPath+jar+execArgSep)
							+(first?"":File.pathSeparator)+classPaths;
					}
					else
					{
						if(!first)
							classPaths += File.pathSeparator;
						if(new File(jar).isAbsolute())
							classPaths += execArgSep+jar+execArgSep;
						else
							classPaths += execArgSep+classPath+jar+execArgSep;
					}
					first = false;
				}
			}
		clientLauncher += " "+classPaths;
		String runtimeProps = "";

		final String prefix;
		// System properties use "/d:" for TARGET_VM MICROSOFT and "-D" otherwise; quotes inside a
		// value become single quotes.
		if(appsIni.getProperty(app, "TARGET_VM", "ANY").equalsIgnoreCase("MICROSOFT"))
			prefix = "/d:";
		else
			prefix = "-D";
		Vector arguments = ParseINI.parseLine(appsIni.getProperty(app,"RuntimeArgs"),";");
		// SetVersionInSystemProperty passes InstalledVersion as ApplicationVersion, or only
		// reports that the version is unknown.
		if(appsIni.getBooleanProperty(app,"SetVersionInSystemProperty",false))
		{
			if(appsIni.getProperty(app,"InstalledVersion",null)==null)
			{
				msgWrite("Cannot set SystemProperty ApplicationVersion. Unknown local version");
			}
			else
				arguments.addElement("ApplicationVersion="+appsIni.getProperty(app,"InstalledVersion"));
		}
		// auxClientLauncher no lleva las credenciales, se usa para el log
		String auxClientLauncher = clientLauncher+" ";
		// This is checked after the log copy started, so the log shows properties but never the
		// credential list, which is replaced by the "@useGXWSPass" marker.
		if(appsIni.getLookupProperty(app, "UseBasicFirst", "false").equalsIgnoreCase("true"))
			arguments.addElement("HTTPClient.useBasicFirst=true");

		// Proxy settings are forwarded unless SunSetProxyInfo is turned off, and only when both
		// host and port are set in this process.
		if(appsIni.getLookupProperty(app, "SunSetProxyInfo","true").equalsIgnoreCase("true")
			&&!System.getProperty("http.proxyHost","").equals("")&&!System.getProperty("http.proxyPort","").equals(""))
		{
			String proxyHost =System.getProperty("http.proxyHost","");
			String proxyPort =System.getProperty("http.proxyPort","");
			Log.statusLoggerAdd("Automatically sending proxy settings to application [ "+proxyHost+":"+proxyPort+"]");

			arguments.addElement("http.proxyHost="+proxyHost);
			arguments.addElement("http.proxyPort="+proxyPort);
		}

		it2 = arguments.elements();
		while(it2.hasMoreElements())
			{
				String argument = (String) it2.nextElement();
				auxClientLauncher += "\""+prefix+argument.trim().replace('"','\'')+"\" ";
			}
		if(appsIni.getLookupProperty(app, "UseHTTPCredentialsInApp", "false").equalsIgnoreCase("true"))
		{
			arguments.addElement("HTTPClient.authenticationList="+UserPassManager.getUsedCredentials(true));
			auxClientLauncher += "@useGXWSPass ";
		}

		it2 = arguments.elements();
		while(it2.hasMoreElements())
			{
				String argument = (String) it2.nextElement();
				runtimeProps += "\""+prefix+argument.trim().replace('"','\'')+"\" ";
			}

		if(arguments.size() != 0)
		{
			clientLauncher += " "+runtimeProps;
		}

		Vector vmOptions = ParseINI.parseLine(appsIni.getProperty(app,"VMOptions"),";");
		it2 = vmOptions.elements();
		while(it2.hasMoreElements())
		{
			String vmOption = " "+it2.nextElement();
			clientLauncher += vmOption;
			auxClientLauncher += vmOption;
		}
		// Example: main "pkg/sub/Main" is started as class "pkg.sub.Main"; ApplicationArgs follow,
		// each one quoted.
		clientLauncher += " "+mainPath.replace('/','.');
		auxClientLauncher += " "+mainPath.replace('/','.');
		Vector apArgs = ParseINI.parseLine(appsIni.getProperty(app,"ApplicationArgs"),";");
		String arg = "";
		it2 = apArgs.elements();
		while(it2.hasMoreElements())
		{
			arg += " \""+it2.nextElement()+"\"";
		}
		clientLauncher+=arg;
		auxClientLauncher+=arg;
		final String cmd = clientLauncher;
		final String logCmd = auxClientLauncher;
		final String app_ = app;
		Log.statusLoggerAdd(LocaleMgr.getMessage("client.executing")+clientCmd+logCmd);
		// Launching runs off the event thread because it waits two seconds to catch an early exit.
		new Thread(
			new Runnable()
			{
				public void run()
				{
					try
					{
						Process p = null;
						try
						{
							// The working directory is Run_Path under the client directory.
							p = implementation.exec(clientCmd+cmd,clientDir+File.separator+executionPath);
						}
						catch(IOException ioe)
						{
							Log.statusLoggerAdd(LocaleMgr.getMessage("mainClient.executeError"));
							Log.statusLoggerAdd(LocaleMgr.getMessage("client.executing")+alternateCmd+logCmd);
							p = implementation.exec(alternateCmd+cmd,clientDir+File.separator+executionPath);
						}
						BufferedInputStream stderr = new BufferedInputStream(p.getErrorStream());
						try
						{
							// Si a los 2 segundos el proceso ya termino, mostramos el error del stderr
							Thread.sleep(2000);
							// exitValue throws while the application still runs, which leads to
							// the catch below that attaches the runtime logger.
							p.exitValue();
							byte buffer[] = new byte[stderr.available()];
							if(buffer.length!=0)
							{
								stderr.read(buffer);
								if(buffer.length>2)
								{
									// Starting at length-2 skips a trailing line break. Example:
									// "err1\nerr2\r\n" has 11 bytes; len goes from 9 back to 5,
									// just after the first '\n', and the message shows "err2".
									int len = buffer.length-2;

									while(len>0&&buffer[len-1]!='\n')
										len--;

									// Mostramos la ultima linea del stderr
									msgWrite(app_+": "+(new String(buffer)).substring(len).trim());
									Log.addLog(app_, "ERROR: "+LocaleMgr.getMessage("mainClient.executeError")+"("+logCmd+")");
									JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.executeError"),"Error",JOptionPane.PLAIN_MESSAGE);
								}
							}
						}
						catch(Exception exc)	// El proceso sigue corriendo
						{
							if (SunRuntimeLog.initLogger(app_, p.getInputStream(), p.getErrorStream()))
								msgWrite(app_+": "+LocaleMgr.getMessage("client.execFinished"));
						}
					}
					catch(Exception e)
					{
						Log.addLog(app_,LocaleMgr.getMessage("mainClient.executeError")+"("+logCmd+")",e,null,null);
						msgWrite(app_+": "+e);
						JOptionPane.showMessageDialog(mainFrame,LocaleMgr.getMessage("mainClient.executeError"),"Error",JOptionPane.PLAIN_MESSAGE);
					}
				}
			}).start();
	}

	/**
	 * At the top level, an application whose mains are cached opens its folder, otherwise it is
	 * updated first; inside a folder, ".." goes back and any other item launches that main.
	 */
	private void appList_itemActivate(ItemEvent createEvent)
	{
		if(appList.getSelectedItem()==null) return;
		SunListItem selected = appList.getSelectedItem();
		if(!inLocalAppsFolder)
		{
			if(!mainsTable.containsKey(selected.getText()))
				loadApp(selected.getText());
			else
			{
				appName = selected.getText();
				showMainsList(appName);
			}
		}
		else
		{
			if(selected.getText().equals(".."))
			{
				getAppsList(false);
			}
			else
			{
				executeApp(appName,selected.getText());
			}
		}
		showLocalVersionInformation();
	}

	/**
	 * At the top level, opens a server's folder, fetching its list only when it is not cached;
	 * inside a folder, ".." goes back and any other item is added locally and queued for download.
	 */
	private void serverList_itemActivate(ItemEvent createEvent)
	{
		if(serverList.getSelectedItem()==null) return;
		SunListItem selected = serverList.getSelectedItem();
		if(!inServerFolder)
		{
			serverName = selected.getText();
			if (!serverName.toLowerCase().startsWith("http://")&&!serverName.toLowerCase().startsWith("https://")&&!serverName.toLowerCase().startsWith("file://"))
				serverName = "http://"+serverName;
			if((!serverAppsTable.containsKey(serverName)))
			{
				msgWrite(LocaleMgr.getMessage("client.listingServerApps",serverName));
				getServerAppsList(serverName);
			}
			else
				showServerAppsList(serverName);
		}
		else
		{
			if(selected.getText().equals(".."))
				getServersList();
			else
			{
				ParseINI serverINI = (ParseINI)serverAppsTable.get(serverName);
				String serverApp = selected.getText();

				// Server data is parsed first so the application's ServerAppDir, if the server
				// gives one, can replace any old value before the INI entries are written.
				getServerAppsData(serverINI,serverApp,serverName);

				appsIni.removeProperty(serverApp,"ServerAppDir");
				if(appsData.getProperty(serverApp, "ServerAppDir") != null)
					appsIni.setProperty(serverApp,"ServerAppDir",appsData.getProperty(serverApp, "ServerAppDir"));

				addApplicationFromServer(serverApp);
				loadApp(serverApp);
				getAppsList(false);
			}
		}
		showLocalVersionInformation();
	}

	//CallBack methods
	private void appList_afterLabelEdit(SunLabelEditEvent lee)
	{
		// Called after a list label edit: inside an application folder it renames a main, at the
		// top level it renames the application section, and it rolls the item back through
		// cancelEdit when the name is refused.
		SunListItem actual = (SunListItem)lee.getSource();
		if (actual.getText().equals (lee.label))
		{
			return;
		}
		if(lee.label == null)
			lee.cancelEdit();
		else if(inLocalAppsFolder) // Renombramos un MAIN
		{
			// Path separators would break shortcut file names, so they become dashes, e.g.
			// "Daily/Report" becomes "Daily-Report".
			String myNewName = lee.label.trim().replace('\\','-').replace('/','-');
			Hashtable mainsDeApp = (Hashtable)mainsTable.get(appName);
			// Con un nombre vacio se vuelve a la descripcion original (MainDesc)
			if(myNewName.equals(""))
			{
				String main = (String)mainsDeApp.get(actual.getText());
				String back = appsIni.getProperty(appName, main+"UserMainDesc"); // <K, V>
				String default_ = appsIni.getProperty(appName, main+"MainDesc", main); // <K, V>
				// Going back to the default text is refused when another main already uses that
				// text.
				if(mainsDeApp.containsKey(default_))
				{
					msgWrite(LocaleMgr.getMessage("client.mainExists"));
					lee.cancelEdit();
				}
				else
				{
					appsIni.removeProperty(appName, main+"UserMainDesc");
					lee.label = default_;
					mainsDeApp.remove(actual.getText());
					mainsDeApp.put(default_, main);
					// The main's shortcut file is renamed to match, when shortcuts are enabled.
					if (appsIni.getGeneralProperty("CreateShortcuts","true").toLowerCase().equals("true"))
						(new File(implementation.getShortcutsFolderForApp(appsIni, appName, shortcutsFolder)
							+File.separator+appName+File.separator+back+".lnk")).renameTo(
							new File(implementation.getShortcutsFolderForApp(appsIni, appName, shortcutsFolder)
								+File.separator+appName+File.separator+default_+".lnk"));
				}
			}
			else
			{
				if(mainsDeApp.containsKey(myNewName))
				{
					msgWrite(LocaleMgr.getMessage("client.mainExists"));
					lee.cancelEdit();
				}
				else
				{
					String main = (String)mainsDeApp.get(actual.getText());
					appsIni.setProperty(appName, main+"UserMainDesc", myNewName); // <K, V>
					mainsDeApp.remove(actual.getText());
					mainsDeApp.put(myNewName, main);
					if (appsIni.getGeneralProperty("CreateShortcuts","true").toLowerCase().equals("true"))
						(new File(implementation.getShortcutsFolderForApp(appsIni, appName, shortcutsFolder)
							+File.separator+appName+File.separator+actual.getText()+".lnk")).
							renameTo(new File(implementation.getShortcutsFolderForApp(appsIni, appName, shortcutsFolder)
								+File.separator+appName+File.separator+myNewName+".lnk"));
				}
			}
		}
		else if(lee.label.trim().equals(""))
			lee.cancelEdit();
		else if(appsIni.renameSection(lee.label, actual.getText()))
		{
			// The application's shortcut folder follows the new name, and the old top-level .lnk
			// file is deleted.
			if (appsIni.getGeneralProperty("CreateShortcuts","true").toLowerCase().equals("true"))
			{
				File appShortcutsFolder;
				if ((appShortcutsFolder = new File (implementation.getShortcutsFolderForApp(appsIni, actual.getText(), shortcutsFolder)+File.separator+actual.getText())).isDirectory())
					appShortcutsFolder.renameTo(new File (implementation.getShortcutsFolderForApp(appsIni, lee.label, shortcutsFolder)+File.separator+lee.label));
				(new File (implementation.getShortcutsFolderForApp(appsIni, actual.getText(), shortcutsFolder)+File.separator+actual.getText()+".lnk")).delete ();
			}
		}
		else
		{
			msgWrite(LocaleMgr.getMessage("client.appExists"));
			lee.cancelEdit();
		}
	}

	/**
	 * Builds the frame: tabs at the top, the info grid on the left, and the status bar with
	 * progress at the bottom; the texts set here are placeholders that setLanguage replaces.
	 */
	private void jbInit() throws Exception
	{
		component1 = Box.createHorizontalStrut(8);

		this.getContentPane().setLayout(borderLayout1);
		statusBar.setText("Status Bar");
		statusBarPanel.setLayout(borderLayout2);
		panelInfo.setLayout(gridBagLayout1);
		lblAppName.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppName.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppName.setIconTextGap(0);
		lblAppName.setText("Name:");
		lblAppDesc.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppDesc.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppDesc.setText("Description:");
		lblAppVersion.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppVersion.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppVersion.setText("Local Version:");
		lblAppVendor.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppVendor.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppVendor.setText("Vendor:");
		lblAppInfoName.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppInfoName.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppInfoName.setText("Nombre_de_la_aplicacion");
		lblAppInfoDescription.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppInfoDescription.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppInfoDescription.setText("Descripcion_de_la_aplicacion");
		lblAppInfoVendor.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppInfoVendor.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppInfoVendor.setText("Vendor");
		lblLoadUpdate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLoadUpdate.setHorizontalTextPosition(SwingConstants.RIGHT);
		lblLoadUpdate.setText("Loading:");
		jMenu1.setText("Setup");
		synchronizeMenuItem.setText("Synchronize Applications");
		synchronizeMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					synchronizeMenuItem_actionPerformed(e);
				}
			}
		);
		menuServers.setText("Servers");
		menuServers.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuServers_actionPerformed(e);
				}
			}
		);
		jMenu2.setText("Help");
		menuAbout.setText("About");
		menuAbout.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuAbout_actionPerformed(e);
				}
			}
		);
		// DO_NOTHING_ON_CLOSE lets doClose veto closing while downloads run.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					doClose();
				}
			}
		);
		statusBarPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		statusBarPanel.setMinimumSize(new Dimension(122, 28));
		statusBarPanel.setPreferredSize(new Dimension(260, 28));
		jPanel1.setLayout(gridBagLayout2);
		lblAppInfoVersion.setMinimumSize(new Dimension(140, 17));
		lblAppInfoVersion.setOpaque(true);
		lblAppInfoVersion.setPreferredSize(new Dimension(140, 17));
		lblAppInfoVersion.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppInfoVersion.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppInfoVersion.setText("localVersion");
		lblAppInfoServerVersion.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppInfoServerVersion.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppInfoServerVersion.setText("serverVersion");
		lblAppServerVersion.setHorizontalAlignment(SwingConstants.LEFT);
		lblAppServerVersion.setHorizontalTextPosition(SwingConstants.LEFT);
		lblAppServerVersion.setText("Server Version:");
		menuSettings.setText("Settings");
		menuSettings.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuSettings_actionPerformed(e);
				}
			}
		);
		this.getContentPane().add(tabControl, BorderLayout.NORTH);
		tabControl.add(appList, "tabPage1");
		tabControl.add(serverList, "tabPage2");
		this.getContentPane().add(panelInfo, BorderLayout.WEST);
		panelInfo.add(lblAppName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		panelInfo.add(lblAppDesc, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		panelInfo.add(lblAppVersion, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		panelInfo.add(lblAppVendor, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		panelInfo.add(lblAppInfoName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panelInfo.add(lblAppInfoDescription, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		panelInfo.add(lblAppInfoVendor, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panelInfo.add(jPanel1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(lblAppInfoVersion, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 12), 0, 0));
		jPanel1.add(lblAppInfoServerVersion, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(lblAppServerVersion, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 12), 0, 0));
		this.getContentPane().add(statusBarPanel, BorderLayout.SOUTH);
		statusBarPanel.add(lblLoadUpdate, BorderLayout.CENTER);
		statusBarPanel.add(statusBar, BorderLayout.WEST);
		statusBarPanel.add(loadProgressBar, BorderLayout.EAST);
		statusBarPanel.add(component1, BorderLayout.NORTH);
		this.setJMenuBar(menuBar);
		menuBar.add(jMenu1);
		menuBar.add(jMenu2);
		jMenu1.add(synchronizeMenuItem);
		jMenu1.add(menuServers);
		jMenu1.add(menuSettings);
		jMenu2.add(menuAbout);
	}

	/**
	* Application Entrypoint
	*/

	public static void main(String[] args)
	{
		// "/h", "-H", "/?" and similar print usage and return before any window is built.
		if(args.length>0&&
			(args[0].charAt(0)=='/'||args[0].charAt(0)=='-')&&
			(args[0].charAt(1)=='h'||args[0].charAt(1)=='H'||args[0].charAt(1)=='?'))
		{
			System.out.println("\n\nClient arguments type:\n");
			System.out.println("1st argument may be /S:Application  --> Update application");
			System.out.println(" \"Application:Property=Value\"  --> Assigns a Property to a specific Application");
			System.out.println(" \"/g:Property=Value\"  --> Assigns a General Property");
			System.out.println("\n\nFor a list of valid properties see documentation\n");
			return;
		}
		try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) {}
		// "/S:Sales ..." opens normally and updates "Sales"; the other arguments still go to init,
		// and any stale temp jar is removed first.
		if(args.length>0&&
			args[0].length()>2&&
			(args[0].charAt(0)=='/'||args[0].charAt(0)=='-')&&
			(args[0].charAt(1)=='s'||args[0].charAt(1)=='S'))
		{
			String[] args2 = new String[args.length-1];
			int i=0;
			for(i=0;i<args.length-1;i++)
				args2[i] = args[i+1];

			new File("GXWS.temp.JAR").delete();
			new SunClientInterface(args[0].substring(3),args2).setVisible(true);
		}
		else
		if(args.length>1&&
			args[0].length()>2&&
			(args[0].charAt(0)=='/'||args[0].charAt(0)=='-')&&
			(args[0].charAt(1)=='i'||args[0].charAt(1)=='I'))
		{
			String[] args2 = new String[args.length-2];
			int i=0;
			for(i=0;i<args.length-2;i++)
				args2[i] = args[i+2];

			// A failed copy of the new jar over GXWS.jar sets justInstalled, so doClose tries the
			// copy again.
			if(!Utilities.copyFile("GXWS.temp.JAR","GXWS.jar"))
				justInstalled = true;
			new SunClientInterface(args[0].substring(3),args2).setVisible(true);
		}
		else
		{
			new File("GXWS.temp.JAR").delete();
			new SunClientInterface(args).setVisible(true);
		}
	}

	static void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Shows or hides the progress bar. status at 1 or above hides it only when at most one slot is
	 * busy; otherwise the bar shows the percentage, labelled "loading" for 0 and "updating" for
	 * any other value.
	 */
	public void floatWrite(int getOrUpdate,float status)
	{
		if(status>=1&&freeDownloads.size()>=maxDownloads-1)
		{
			loadProgressBar.setVisible(false);
			lblLoadUpdate.setText("");
			lblLoadUpdate.setSize(0, 0);
		}
		else
		{
			if(!loadProgressBar.isVisible())
			{
				loadProgressBar.setVisible(true);
				lblLoadUpdate.setSize(104, 16);
			}
			if(!lblLoadUpdate.getText().equals((getOrUpdate==0?LocaleMgr.getMessage("lblLoadUpdate"):LocaleMgr.getMessage("lblUpdate"))))
				lblLoadUpdate.setText(getOrUpdate==0?LocaleMgr.getMessage("lblLoadUpdate"):LocaleMgr.getMessage("lblUpdate"));
			// Example: status 0.375 is shown as 37, since the cast drops the fraction.
			loadProgressBar.setValue((int)(status*=100));
		}
	}

	public void msgWrite(String mensaje)
	{
		// Every status message is also written to the status log.
		statusBar.setText(" "+mensaje);
		Log.statusLoggerAdd(mensaje);
	}

	/**
	 * Also takes EXECUTE, LEFT and RIGHT action commands, routed to whichever list is on the
	 * active tab; the item handlers ignore the null event.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getActionCommand().equals("EXECUTE"))
		{
			if(inLocalApps)
				appList_itemActivate(null);
			else
				serverList_itemActivate(null);
		}
		if(evt.getActionCommand().equals("LEFT"))
		{
			if(inLocalApps)
				appList.selectLeftItem();
			else
				serverList.selectLeftItem();
		}
		if(evt.getActionCommand().equals("RIGHT"))
		{
			if(inLocalApps)
				appList.selectRightItem();
			else
				serverList.selectRightItem();
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		inLocalApps = tabControl.getSelectedComponent()==appList;
	}

	/**
	 * Starting queues every INI section through loadApp and turns the item into a cancel;
	 * cancelling empties the queue, so running updates finish but nothing new starts.
	 */
	void synchronizeMenuItem_actionPerformed(ActionEvent e)
	{
		if(!synchroRunning)
		{
			Enumeration it = appsIni.sectionNames();
			if(!it.hasMoreElements()) return;

			synchronizeMenuItem.setText(LocaleMgr.getMessage("client.synchroCancel"));
			synchroRunning = true;
			while(it.hasMoreElements())
				loadApp((String) it.nextElement());
		}
		else
		{
			synchronizeMenuItem.setText(LocaleMgr.getMessage("client.synchroInit"));
			colaLoadApps.removeAllElements();
			synchroRunning = false;
		}
	}

	void menuAbout_actionPerformed(ActionEvent e)
	{
		// The About text also shows how many slots are busy, i.e. maxDownloads minus the free
		// count.
		JOptionPane.showMessageDialog(this,"GeneXus Web Start\n"+LocaleMgr.getMessage("lblAppVersion")+" "+Version.getVersion()+
			(maxDownloads-freeDownloads.size()>0?"\n"+(maxDownloads-freeDownloads.size())+LocaleMgr.getMessage("client.currentUpdating"):"\n"),
			"GeneXus Web Start",JOptionPane.PLAIN_MESSAGE,
			new ImageIcon(getClass().getClassLoader().getResource("SunMainClient.gif")));
	}

	void menuServers_actionPerformed(ActionEvent e)
	{
		// The server list is reloaded only when the dialog returns true.
		if (SunServersConfig.show(appsIni))
			updateServersList();
	}

	void menuSettings_actionPerformed(ActionEvent e)
	{
		// setLanguage runs right after the dialog so a changed Language setting reaches the
		// labels.
		new SunSettings(appsIni).setVisible(true);
		setLanguage();
	}
}
