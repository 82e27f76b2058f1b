/*
 * Runs a small window that installs, updates and starts a client application held on a server. The
 * constructor reads native settings and APPLICATIONS.INI, applies the /G:, /C: and /A: arguments,
 * and starts a downloader child process. It then talks to that process over a text command
 * protocol on its stdin and stderr. If the server reports a newer launcher version, it first
 * downloads its own jar and relaunches itself with /Installed. Otherwise the application is
 * downloaded, shortcuts and uninstall data are written, and a Java command line is built and run.
 * The INI object, the child's streams and the module lists are shared by all steps, and every path
 * ends in doClose, which saves the INI and exits.
 */
package com.genexus.deployment.client;

import HTTPClient.AuthSchemeNotImplException;

import com.genexus.deployment.client.HTTPJar.HTTPJar_jnlp;
import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.MsgListener;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Implements MsgListener so the HTTPJar_jnlp used for the version check can report its progress
 * and messages through floatWrite and msgWrite.
 */
public class SunMainClient extends JFrame implements MsgListener {

    private String clientDir;
    private String shortcutsFolder;
    private String shortcutsFolderAllUsers;
    /**
     * Static flags read by doClose: justInstalled is set by main when the temporary launcher jar
     * could not be copied back, and installedStep1 is set once the relaunch command has been
     * started, so the temporary jar must be kept for the new process.
     */
    private static boolean justInstalled = false, installedStep1 = false;
    private java.lang.String[] appInfo;
    /**
     * Collects every /A: argument, each prefixed by a space and wrapped in the native exec
     * separator, in the order given; executeApplication and the relaunch command both append it.
     */
    private String applicationCommandLineArgs = "";
    private INativeFunctions implementation;

    private String serverName;
    private String appName;
    private String mainName;
    private String mainDesc;
    private com.genexus.deployment.client.HTTPJar.ParseINI appsIni;
    /**
     * Holds the same Process as spawned; MainClient_closed destroys it, while spawned is used for
     * the exitValue checks in the read loops.
     */
    private java.lang.Process downloader;
    private java.util.Vector modules;
    private java.util.Vector mains;
    private java.lang.Process spawned;
    /**
     * Reads the child's error stream, which carries the "COMMAND: ..." lines and their payloads;
     * outStream writes the replies to the child's stdin.
     */
    private java.io.DataInputStream commandStream;
    private java.io.DataInputStream messageStream;
    private java.io.PrintStream outStream;
    /**
     * Final alias of this frame, used as the parent of every dialog, including those shown from
     * the background threads.
     */
    private final javax.swing.JFrame mainFrame;
    /**
     * Progress value saved when a mark-1 sub-progress starts; -1 means nothing is saved.
     */
    private int oldLoadProgress;

    /**
     * Shows a modal information dialog; the caller blocks until the user closes it.
     */
    public void DEBUG(String message)
    {
                JOptionPane.showMessageDialog(mainFrame, message, "DEBUG", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Performs the whole start sequence; each failure ends the process through System.exit or
     * doClose, and the success paths hand off to a background thread and return so main can show
     * the window.
     */
    public SunMainClient(String serverName, String appName, String mainName, String mainDesc) {
      try
      {
        // Any exception from the native layer, including in getInstance, falls back to the current
        // directory for the client and both shortcut folders.
        implementation =     NativeFunctions.getInstance();

        // mkdirs creates the client directory and any missing parents, and does nothing if it
        // already exists.
        clientDir = implementation.getClientDir();
        (new File(clientDir)).mkdirs();
        // The numeric identifiers are passed to the native layer as they stand; the two results
        // become the per-user and all-users shortcut folders.
        shortcutsFolder = implementation.getSpecialDirectory(2);
        shortcutsFolderAllUsers = implementation.getSpecialDirectory(23);
      }catch(Exception e)
      {
           // Not supported... Use Default location
           clientDir = ".";
           shortcutsFolder = ".";

           shortcutsFolderAllUsers = ".";
      }
      // Adds the windir directory, and its system and system32 subfolders, as search paths;
      // c:\windows is used when the com.ms.windir property is not set.
      Utilities.addPredefinedSearchPaths(new String[] {
                                          System.getProperty("com.ms.windir", "c:\\windows"),
                                          System.getProperty("com.ms.windir", "c:\\windows") + File.separator + "system",
                                          System.getProperty("com.ms.windir", "c:\\windows") + File.separator + "system32"
                                      });

        downloader = null;

        // The final field must be assigned in the constructor, and it has to happen before init
        // and the loading threads use it as a dialog parent.
        mainFrame   = this;
        oldLoadProgress = -1;
        // initComponents creates the labels and progress bar before init sets their texts and adds
        // the icon; pack then sizes the frame.
        initComponents();
        pack();

        this.serverName = serverName;
        this.appName = appName;
        this.mainName = mainName;
        this.mainDesc = mainDesc;
        // These lines are attached to every error log entry so each one records which application,
        // server and main were involved.
        appInfo = new String[]{
                             "    Application: " + appName,
                             "    Server: " + serverName,
                             "    Main: " + mainName,
                             "    Main Description: " + mainDesc
                             };
        try
        {
            // init builds appsIni and the logger, so it must run before the server check below
            // writes Server_List.
            init();

            ServerItem servers = new ServerItem(serverName);

            if(servers.serverNameIsValid())
            {
              // Backslashes are changed to forward slashes before the server is added to the ';'
              // separated Server_List.
              appsIni.addItemToGeneralProperty("Server_List", serverName.replace('\\', '/'), ";" );

              // A false result means neither downloader could be started; the failure path already
              // shows the error and goes through doClose.
              if(!initLoadProcess() )
                 System.exit(1);

            // Fills ServerName and ServerAppName in the application's section;
            // getGXWSServerVersion relies on ServerAppName having a '/'.
            this.addApplicationFromServer(appName);

            // getGXWSServerVersion returns null when the version check fails.
            com.genexus.deployment.client.HTTPJar.Version actualGXWSVersion = new com.genexus.deployment.client.HTTPJar.Version("", "", getGXWSServerVersion());

            // Both branches start a background thread that talks to the downloader, so the
            // constructor returns right after.
            if(actualGXWSVersion.isGreaterThan(Version.getVersion()))
              this.updateSunMainClient();
            else
              this.loadApplication();
            }else
            {
              // An invalid server name is logged with appInfo, shown, and ends the process with
              // exit code 1 without starting a downloader.
              Log.addLog(appName, LocaleMgr.getMessage("client.invalidApp"), null, "Information:",  appInfo);
              JOptionPane.showMessageDialog( this, LocaleMgr.getMessage("client.invalidApp"), "Fatal Error", JOptionPane.INFORMATION_MESSAGE);
              System.exit(1);
            }
        }
        catch(Exception e)
        {
            // Any exception thrown during start-up is logged and shown, and the process exits with
            // code 2.
            Log.addLog(appName, "INIT ERROR", e, "Information:",  appInfo);
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fatal Error", JOptionPane.INFORMATION_MESSAGE);
            System.exit(2);
        }
    }

    private void init() throws IOException{
        // The log needs the client directory before anything below writes to it.
        Log.setClientDir(clientDir);   //Sets the clientDir before log Inner Process

        ClassLoader cl = this.getClass().getClassLoader();

        // The icon label is created here rather than in initComponents; it is loaded from the
        // class path resource SunMainClient.gif.
        webStartIcon = new javax.swing.JLabel(new ImageIcon(cl.getResource("SunMainClient.gif")));
        this.setIconImage(new ImageIcon(cl.getResource("SunMainClient.gif")).getImage());
        getContentPane().add(webStartIcon, new AbsoluteConstraints(190, 4, 222, 36));

        this.setLocation(200, 200);

        // The INI is kept in the client directory, so with the fallback above it is read from the
        // current directory.
        appsIni = new ParseINI(clientDir + File.separator + "APPLICATIONS.INI");
        UserPassManager.setAppsIni(appsIni);

        // Records the folders resolved by the native layer; executeOldVersion and loadApplication
        // later read them back and use the fields only as defaults.
        appsIni.setupGeneralProperty("ShortcutsFolder", shortcutsFolder);
        appsIni.setupGeneralProperty("ShortcutsFolderAllUsers", shortcutsFolderAllUsers);

        //Default Locale
        LocaleMgr.setLocale(appsIni.getGeneralProperty("Language", System.getProperty("user.language", "us")));


        // Defaults for options read later: StatusBarLog and HTTPLog in this method, RuntimeLog in
        // executeApplication, AllowExecLocalVersion and QueryExecLocalVersion in
        // canExecuteOldVersion, and the two Warn flags around the warning dialogs.
        appsIni.setupGeneralProperty("CreateShortcuts", "true");
        appsIni.setupGeneralProperty("CreateUninstall", "true");

        appsIni.setupGeneralProperty("StatusBarLog", "true");
        appsIni.setupGeneralProperty("HTTPLog", "false");
        appsIni.setupGeneralProperty("RuntimeLog", "false");

        appsIni.setupGeneralProperty("MaxSimultaneous", "3");
        appsIni.setupGeneralProperty("AllowExecLocalVersion", "true");
        appsIni.setupGeneralProperty("QueryExecLocalVersion", "true");

        appsIni.setupGeneralProperty("WarnIfEarlierAppsIni", "true");
        appsIni.setupGeneralProperty("WarnIfShowWarning", "true");

        // Delete GXWS's section just in case
        appsIni.removeSection("GXWS.jar");

        // Starts at 3 because args 0 to 2 are server, application and main; the optional
        // description and /Installed are also scanned, but are ignored unless they start with one
        // of the prefixes.
        for(int i=3; i<ARGS.length; i++)
        {
            // For "/G:Language=es", idx points at '=', so the key is "Language" and the value is
            // "es". Without an '=', substring(3, -1) throws and the argument is logged as invalid.
            java.lang.String arg = ARGS[i].trim();
            if(arg.toUpperCase().startsWith("/G:") )
            {
                try
                {
                    int idx = arg.indexOf('=');
                    String key = arg.substring(3, idx);
                    String value = arg.substring(idx+1);
                    // An empty value, as in "/G:HTTPLog=", removes the key instead of storing an
                    // empty string.
                    if(!value.equals(""))
                        appsIni.setGeneralProperty(key, value);
                    else
                        appsIni.removeGeneralProperty(key);

                     // Resets the locale at once so later messages use the chosen language.
                     if(key.equals("Language") )
                         LocaleMgr.setLocale(value);
                }catch(Exception e)
                {
                    Log.addLog("GeneXus Web Start", "GXWS Parameters",
                        "Invalid argument: " + arg);
                }
            }

            // Same key=value parsing as /G:, but the value is stored in, or removed from, the
            // application's own section.
            if(arg.toUpperCase().startsWith("/C:") )
            {
                try
                {
                    int idx = arg.indexOf('=');
                    String key = arg.substring(3, idx);
                    String value = arg.substring(idx+1);
                    if(!value.equals(""))
                        appsIni.setProperty(appName, key, value);
                    else appsIni.removeProperty(appName, key);
                }catch(Exception e)
                {
                    Log.addLog("GeneXus Web Start", "GXWS Parameters",
                        "Invalid argument: " + arg);
                }
            }

            // With exec separator S, "/A:foo" appends " SfooS" to applicationCommandLineArgs.
            if(arg.toUpperCase().startsWith("/A:") )
             {
              // save Args for the Application
              applicationCommandLineArgs = applicationCommandLineArgs + " " + implementation.getExecArgsSeparator() + arg.substring(3) + implementation.getExecArgsSeparator();
             }
        }

        // The status logger starts unless StatusBarLog is exactly "false", in any case.
        if(  !appsIni.getGeneralProperty("StatusBarLog", "true").toLowerCase().equals("false") )
         Log.initStatusLogger(appName);

        // HTTP client debugging is on only when HTTPLog is exactly "true" in lower case.
        Log.setHTTPClientDebug(appsIni.getGeneralProperty("HTTPLog", "").equals("true"));

        Log.setHTTPClientDebugThroughProcess(false);

        // Support for com.ms property proxyBypassList
        String proxyBypassList = appsIni.getLookupProperty( appName, "DontProxyFor", "" ).trim();
        // A DontProxyFor value of "all" removes the JVM proxy properties, so requests from this
        // process go direct.
        if ( proxyBypassList.equalsIgnoreCase("all") ) {
            System.getProperties().remove( "http.proxyHost" );
            System.getProperties().remove( "http.proxyPort" );
            Log.statusLoggerAdd("Proxy access disabled");
        }
        // The bypass list from the com.ms property is joined to the INI value with ';'. For
        // example, "a.com" and "b.com" give "a.com;b.com".
        if( System.getProperty("com.ms.net.proxyBypassList") != null)
        {
            if ( proxyBypassList.equals("") )
        	proxyBypassList = System.getProperty("com.ms.net.proxyBypassList");
            else
        	proxyBypassList += ";" + System.getProperty("com.ms.net.proxyBypassList");
        }
        // An empty result removes ProxyBypassList rather than storing an empty value.
        if ( proxyBypassList.equals("") )
            appsIni.removeGeneralProperty("ProxyBypassList");
        else
            appsIni.setGeneralProperty("ProxyBypassList", proxyBypassList);

        // The native proxy is copied into the INI only when host and port are both known and the
        // user has not set OverrideProxySettings to true.
        if(  !implementation.getProxyHost().equals("") &&
             !implementation.getProxyPort().equals("") &&
             !appsIni.getBooleanGeneralProperty("OverrideProxySettings", false) )
        {
           appsIni.setGeneralProperty("ProxyHost", implementation.getProxyHost());
           appsIni.setGeneralProperty("ProxyPort", implementation.getProxyPort());

           appsIni.setupGeneralProperty("OverrideProxySettings", "false");
        }

        // Only when OverrideProxySettings is true are the INI host and port pushed into the JVM
        // properties, and only if both are non-empty.
        if(  appsIni.getBooleanGeneralProperty("OverrideProxySettings", false) )
        {
            String proxyHost =  appsIni.getGeneralProperty("ProxyHost", "");
            String proxyPort =  appsIni.getGeneralProperty("ProxyPort", "");

            if(  !proxyHost.equals("") &&  !proxyPort.equals("") )
            {
              java.lang.System.getProperties().put("http.proxyHost", proxyHost);
              java.lang.System.getProperties().put("http.proxyPort", proxyPort);
            }
        }

        if(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan("1.0.0.3", appsIni.getGeneralProperty("IniVersion")))
        {
           this.msgWrite(LocaleMgr.getMessage("lblUpdate") + " APPLICATIONS.INI");
           GXWSVersionUpdater.updateApplicationsIni(appsIni);
        }

        if(com.genexus.deployment.client.HTTPJar.Version.isGreaterThan(appsIni.getGeneralProperty("IniVersion"), "1.0.0.3") )
        {
          if(appsIni.getGeneralProperty("WarnIfEarlierAppsIni", "true").equalsIgnoreCase("true") )
          {
            // This dialog only informs the user; its result is ignored.
            JOptionPane.showConfirmDialog( mainFrame, LocaleMgr.getMessage("client.earlierAppsIni", "1.0.0.3") , "Warning", JOptionPane.DEFAULT_OPTION )   ;
            if(JOptionPane.showConfirmDialog( mainFrame, LocaleMgr.getMessage("client.askMessageAppear"), "Warning", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
                appsIni.setGeneralProperty("WarnIfEarlierAppsIni", "false");
            }
        }

        //Actualiza la versión actual del GXWS
        appsIni.setGeneralProperty("GXWSCurrentVersion", Version.getVersion());

        // Asks the HTTPClient library to send Basic credentials before it is challenged;
        // executeApplication passes the same flag on to the application.
        if(  appsIni.getLookupProperty(appName, "UseBasicFirst", "false").equalsIgnoreCase("true") )
        {
           System.getProperties().put("HTTPClient.useBasicFirst", "true");
        }

        // The description falls back from "<main>UserMainDesc" to "<main>MainDesc", then to
        // mainDesc, then to mainName. For main "pkg/Main" the keys are "pkg/MainUserMainDesc" and
        // "pkg/MainMainDesc".
        lblAppName.setText(appName);
        lblMainDesc.setText(appsIni.getProperty(appName, mainName + "UserMainDesc",
                            appsIni.getProperty(appName, mainName + "MainDesc",
                                                  mainDesc == null ? mainName : mainDesc)));

        lblLoading.setText(LocaleMgr.getMessage("lblLoadUpdate"));

        // A range of 0 to 100 matches floatWrite, which scales its fraction by 100.
        loadProgressBar.setMinimum(0);
        loadProgressBar.setMaximum(100);
    }
//----------------------------
    private String getGXWSServerVersion()
    {
         // Stays null when the check fails, since every exception is caught and logged below.
         String serverVersion = null;

         try
         {
            HTTPJar_jnlp jnlp = new HTTPJar_jnlp(serverName);

            // The listener lets the request report progress and messages to this window.
            jnlp.addMsgListener(this);
            UserPassManager.setUserPass( appName, true);

            // The path is ServerAppName without its last segment, plus "/GXWS.jar". For
            // "apps/MyApp", "/apps/MyApp".substring(1, 5) is "apps", giving "apps/GXWS.jar". For
            // "/MyApp" the result is "/GXWS.jar". A name without any '/' makes substring throw,
            // and the outer catch returns null.
            try
            {
                //Checks if the AppVersion is up to date
                //
                jnlp.getServerAppInfo( ("/" + appsIni.getProperty(appName, "ServerAppName")).
                   substring(1, (   "/" + appsIni.getProperty(appName, "ServerAppName", "")).
                     lastIndexOf('/')) +
                   '/' + "GXWS.jar" );

                serverVersion = jnlp.getAppVersion();

            } catch (AuthSchemeNotImplException e)
            {
                // The user sees the unsupported scheme, and the rethrow sends control to the outer
                // catch, which logs it and returns null.
                JOptionPane.showMessageDialog( mainFrame, LocaleMgr.getMessage("client.unsuppAuthScheme", e.getScheme()) , "Error", JOptionPane.PLAIN_MESSAGE );
                throw e;
            }

         } catch(Exception e)
         {
            Log.addLog("GeneXus Web Start", "HTTP Warning: "+
                      LocaleMgr.getMessage("mainClient.GXWSCheckError") +
                      " -> " + e.toString() );

             // A failed check is only reported on the status bar, and start-up goes on.
             msgWrite(  LocaleMgr.getMessage("mainClient.GXWSCheckError") );
        }
        return serverVersion;
    }

    private javax.swing.JLabel webStartIcon;
    private javax.swing.JLabel lblAppName;
    private javax.swing.JLabel lblMainDesc;
    private javax.swing.JLabel lblLoading;
    private javax.swing.JProgressBar loadProgressBar;
    private javax.swing.JLabel statusBar;

    /**
     * Used when no downloader can be started but a complete local copy is accepted. It repeats the
     * install tail of loadApplication without the container or server updates.
     */
    private void executeOldVersion()
    {
            // Fills modules and mains from the INI; executeApplication builds its class path from
            // modules.
            modules = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "Local_Files"), ";");
            mains = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "Mains"), ";");
            com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "DCOM_Props"), ";");

            // Shortcuts go to the all-users folder when InstallInAllUsers is true and to the
            // per-user folder otherwise, with the INI value taking precedence over the resolved
            // field.
            if(appsIni.getBooleanGeneralProperty("InstallInAllUsers", false) )
            {
               implementation.createShortcuts(appsIni, appInfo,
             appsIni.getGeneralProperty("ShortcutsFolderAllUsers", shortcutsFolderAllUsers),
             this.mainDesc, appName, serverName, mains);
            }else
            {
               implementation.createShortcuts(appsIni, appInfo,
             appsIni.getGeneralProperty("ShortcutsFolder", shortcutsFolder),
             this.mainDesc, appName, serverName, mains);
            }

            msgWrite(appName + LocaleMgr.getMessage("client.appAdded"));

            implementation.createUninstall(appsIni, appName);


            // DoNotExecuteApplicationOnce is a one-shot flag: it is removed and this run only
            // installs.
            if(appsIni.getProperty(appName, "DoNotExecuteApplicationOnce", "false").equalsIgnoreCase("true"))
                appsIni.removeProperty(appName, "DoNotExecuteApplicationOnce");
            else
                executeApplication();
            // Reached only when the launch was skipped, because executeApplication ends in doClose
            // itself.
            doClose(0);

    }

    /**
     * Returns true with the three child streams wired, or ends the process when no downloader can
     * be started.
     */
    private boolean initLoadProcess()
    {
        /*********************************** LOAD THE APPLICATION **********************************/
        try /*to initialize the downloader */ {
            // The downloader command comes from the application's section, then the general
            // section, then the built-in default, and the child runs in the client directory.
            spawned = implementation.exec( appsIni.getProperty(appName, "Downloader", appsIni.getGeneralProperty("Downloader", Const.SUN_DEFAULT_DOWNLOADER)), clientDir);
            downloader = spawned;
        } catch (Exception e) {
            try {  // to use the alternate downloader
                // The alternate downloader is tried only after the configured one throws.
                spawned = implementation.exec(Const.SUN_ALTERNATE_DOWNLOADER, clientDir);
                downloader = spawned;
            } catch (Exception ex) { // No downloader could be started

                msgWrite(ex.getMessage());
                // Shows the window so the error text written just before is visible.
                this.show();

                beep();
                Log.addLog(appName, "DOWNLOADER ERROR", ex, "Information: ",  appInfo);

                // Exits with code 11 when there is no valid local copy; otherwise the old version
                // runs, and that path also ends in doClose.
                if(!canExecuteOldVersion())
                    doClose(1 + 10);
                else
                {
                  executeOldVersion();
                }
                return false;
            }
        }
        // The child's stderr carries the command lines, so it becomes commandStream; the
        // PrintStream on its stdin carries INIT, the section data and OK and EXIT replies.
        commandStream = new java.io.DataInputStream(spawned.getErrorStream());
        messageStream = new java.io.DataInputStream(spawned.getInputStream());
        outStream = new java.io.PrintStream(spawned.getOutputStream());

        return true;
    }

    private void loadApplication()
    {
        // ShowWarningOnce holds a message shown a single time; it is removed afterwards whether or
        // not the dialog appeared.
        if( !appsIni.getProperty(appName, "ShowWarningOnce", "").equals("") )
         {
           if(appsIni.getGeneralProperty("WarnIfShowWarning", "true").equalsIgnoreCase("true") )
           {
             JOptionPane.showConfirmDialog( mainFrame, appsIni.getProperty(appName, "ShowWarningOnce") , "GeneXus Web Start", JOptionPane.DEFAULT_OPTION )   ;
             if(JOptionPane.showConfirmDialog( mainFrame, LocaleMgr.getMessage("client.askMessageAppear"), "GeneXus Web Start", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
                appsIni.setGeneralProperty("WarnIfShowWarning", "false");
           }
            appsIni.removeProperty(appName, "ShowWarningOnce");
         }


        // The status line names both the application and the main being loaded.
        msgWrite( LocaleMgr.getMessage("client.loading") + appName + " (" + mainName + ")");

        /*********************************** LOAD THE APPLICATION **********************************/
        new Thread(new Runnable() {
            public void run()
            {
                // downloadingError decides whether the install and launch steps run; appAdded
                // records that the child reported UPDATED.
                boolean downloadingError = false, appAdded = false;
                String msg = "";

                try
                {
                    try {
                        // Handshake: INIT is sent and one line read, repeatedly, until the child
                        // answers "COMMAND: RETRIEVE SECTION". At end of stream readLine returns
                        // null, so equals throws and the catch below treats the child as dead.
                        do {
                            outStream.println("INIT");
                            outStream.flush();
                             msg = commandStream.readLine();
                        } while(!(msg).equals("COMMAND: RETRIEVE SECTION"));
                    } catch (Exception e) {
                        downloadingError = true;

                        msgWrite(LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(appName, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)));
                        beep();

                        Log.addLog(appName, LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(appName, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)), e, "Information:",  appInfo);
                        JOptionPane.showMessageDialog( mainFrame, LocaleMgr.getMessage("mainClient.downloadError") , "Error", JOptionPane.PLAIN_MESSAGE );
                        // Exit code 1 ends the process; the return only leaves the thread.
                        doClose(1);
                        return;
                    }

                    //**************************SEND APP SECTION**********************

                    appsIni.serializeSection(appName, outStream, true);
                    // After the application's section is sent, lines are read and discarded until
                    // the child confirms "COMMAND: SECTION RETRIEVED".
                    do {
                        outStream.flush();
                    }
                    while (!(commandStream.readLine()).equals("COMMAND: SECTION RETRIEVED"));


                    // -----------------------------------READ DATA----------------------------------
                    while (!downloadingError)
                    {
                        try
                        {
                            // exitValue throws IllegalThreadStateException while the child is
                            // still running. If it returns, the child ended without sending EXIT,
                            // which counts as a download error and skips the install.
                            spawned.exitValue();
                            downloadingError = true;
                            break;
                        } catch (IllegalThreadStateException e0)
                        {
                            try
                            {
                                String readedCommandString;
                                // Each command line is followed by its own payload, so every
                                // branch must read exactly what the child writes. The if tests are
                                // not chained, but each string matches at most one of them.
                                readedCommandString = commandStream.readLine();
                                // FLOATWRITE carries two lines, mark and fraction. For example "1"
                                // and "0.5" give floatWrite(1, 0.5), which sets the bar to 50.
                                if (readedCommandString.equals("COMMAND: FLOATWRITE"))
                                    floatWrite( Integer.parseInt(commandStream.readLine()), Float.valueOf(commandStream.readLine()).floatValue() );

                                // LINE text is sent as a length-prefixed modified UTF-8 string, so
                                // it is read with readUTF, not readLine.
                                if (readedCommandString.equals("COMMAND: LINE"))
                                    msgWrite( commandStream.readUTF() );

                                if (readedCommandString.equals("COMMAND: DEBUG"))
                                    Log.statusLoggerAdd(commandStream.readLine());

                                // Receiving a section takes three steps, OK, the section data,
                                // then OK, and the section read in updates appsIni with the
                                // child's changes.
                                if( readedCommandString.equals("COMMAND: SEND SECTION"))
                                {
                                    outStream.println("OK");
                                    outStream.flush();
                                    appsIni.unserializeSection(new java.io.DataInputStream(commandStream));
                                    outStream.println("OK");
                                    outStream.flush();
                                }

                              // UPDATED marks a new download, which later adds the server to
                              // Server_List and unpacks containers.
                              if(readedCommandString.equals("COMMAND: UPDATED"))
                                 appAdded = true;

                              // EXIT is acknowledged and ends the loop with downloadingError still
                              // false, so the install steps below run.
                              if(readedCommandString.equals("COMMAND: EXIT"))
                                 {
                                   outStream.println("EXIT");
                                   outStream.flush();
                                   break;
                                }


                                // The file that could not be written is shown. Exit code 129
                                // follows only when no local copy may run; otherwise the loop
                                // keeps reading commands.
                                if(readedCommandString.equals("COMMAND: WRITE ERROR"))
                                    {
                                     String fileName = commandStream.readLine();
                                     JOptionPane.showConfirmDialog(  mainFrame,
                                       LocaleMgr.getMessage("client.renameException", fileName) , "Error",
                                      JOptionPane.DEFAULT_OPTION  );

                                   if(!canExecuteOldVersion())
                                    {
                                      doClose(128 + 1); // Error IO Failure
                                      for(;;)
                                          commandStream.readLine();
                                    }
                                }

                                // Exit code 128 unless the user accepts running the local copy, in
                                // which case the loop goes on.
                                if (readedCommandString.equals( "COMMAND: DOWNLOAD ERROR"))
                                 {
                                    if(!canExecuteOldVersion())  {
                                      doClose(128);
                                      for(;;)
                                          commandStream.readLine();
                                   }
                                }

                                // The scheme name is shown, and reading goes on.
                                if( readedCommandString.equals("COMMAND: UNSUPPORTED AUTHORIZATION SCHEME"))
                                {
                                    String scheme = commandStream.readLine();
                                    JOptionPane.showConfirmDialog( mainFrame, LocaleMgr.getMessage("client.unsuppAuthScheme", scheme) , "Error", JOptionPane.DEFAULT_OPTION )   ;
                                }

                                } catch (Exception e1) {
                        }
                      }
                    }

                } catch (Exception e) {
                    // Mark 0 with fraction 1 fills the bar. When a local copy may run,
                    // downloadingError stays false and the install and launch steps below still
                    // run.
                    floatWrite(0, 1);//Its dowloaded to 100%

                    msgWrite(appName + ": " + e);

                    Log.addLog(appName, LocaleMgr.getMessage("mainClient.downloadError"), e, "Information:",  appInfo);

                    if(!canExecuteOldVersion())
                    {
                      downloadingError = true;
                      // Exit code 8 when the download failed and no local copy may run.
                      doClose(8);
                 }
                }

                if (!downloadingError) {

                    // Fills the bar to 100 before the install steps.
                    floatWrite(0, 1);


                    // Reads the section again, since the child may have replaced Local_Files and
                    // Mains through SEND SECTION.
                    modules = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "Local_Files"), ";");
                    mains = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "Mains"), ";");
                    com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "DCOM_Props"), ";");

                    // SetupGXWS is a one-shot server override: it becomes the new server, is
                    // removed, and ServerName and ServerAppName are recomputed from it.
                    if(!appsIni.getProperty(appName, "SetupGXWS", "").equals("") )
                    {
                        serverName = appsIni.getProperty(appName, "SetupGXWS" );
                        appsIni.removeProperty(appName, "SetupGXWS");

                        addApplicationFromServer(appName);

                    }else
                    {
                        serverName = appsIni.getProperty(appName, "ServerName", "http://")+
                               ( "/" + appsIni.getProperty(appName, "ServerAppName", serverName) ).
                               substring(0, ("/" + appsIni.getProperty(appName, "ServerAppName", serverName)).
                               lastIndexOf(   '/')     );
                    }

                    // Only a real update adds the server to Server_List and unpacks containers.
                    if(appAdded)
                    {
                        appsIni.addItemToGeneralProperty("Server_List", serverName.replace('\\', '/'), ";" );
                        processContainers();
                    }

          // Same shortcut folder choice as executeOldVersion.
          if(appsIni.getBooleanGeneralProperty("InstallInAllUsers", false) )
            {
               implementation.createShortcuts(appsIni, appInfo,
             appsIni.getGeneralProperty("ShortcutsFolderAllUsers", shortcutsFolderAllUsers),
             mainDesc, appName, serverName, mains);

            }else
            {
               implementation.createShortcuts(appsIni, appInfo,
             appsIni.getGeneralProperty("ShortcutsFolder", shortcutsFolder),
             mainDesc, appName, serverName, mains);
            }

                    implementation.createUninstall(appsIni, appName);


                    // Same one-shot DoNotExecuteApplicationOnce rule as executeOldVersion;
                    // executeApplication exits on its own, so doClose below runs only when the
                    // launch is skipped.
                    if(appsIni.getProperty(appName, "DoNotExecuteApplicationOnce", "false").equalsIgnoreCase("true"))
                        appsIni.removeProperty(appName, "DoNotExecuteApplicationOnce");
                    else
                      executeApplication();

                    doClose(0);
                }
            }
        }).start();
    }

    /**
     * Copies the running launcher jar to GXWS.temp.JAR; doClose and main later decide whether that
     * copy is restored, kept for the relaunched process, or deleted.
     */
    private void updateSunMainClient()
    {
       Utilities.copyFile("GXWS.jar", "GXWS.temp.JAR") ;

       lblAppName.setText( "GeneXus Web Start" );
       lblMainDesc.setText(LocaleMgr.getMessage("mainClient.updatingClient"));

       msgWrite(LocaleMgr.getMessage("httpJar.updating", "GeneXus Web Start"));

       // Same handshake and command loop as loadApplication, but for the launcher's own GXWS.jar
       // section, with the relaunch done at the end.
       new Thread(new Runnable() {
            public void run() {

                boolean downloadingError = false, appAdded = false;

                try
                {
                   try {
                        do {
                            outStream.println("INIT");
                            outStream.flush();
                        } while(!(commandStream.readLine()).equals("COMMAND: RETRIEVE SECTION"));
                    } catch (Exception e) {
                        downloadingError = true;

                        msgWrite(LocaleMgr.getMessage("client.processDead") + appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER));
                        beep();
                        Log.addLog("GeneXus Web Start",
                             LocaleMgr.getMessage("client.processDead") + appsIni.getProperty(appName, "Downloader", appsIni.getGeneralProperty("Downloader", Const.DEFAULT_DOWNLOADER)), e.getMessage() );
                        JOptionPane.showMessageDialog( mainFrame, LocaleMgr.getMessage("mainClient.downloadError") , "Error", JOptionPane.PLAIN_MESSAGE );
                        doClose(1);
                        return;
                    }

                   // Gives the GXWS.jar section its own ServerName and ServerAppName before it is
                   // sent, so the child downloads the launcher jar from the application's server.
                   addApplicationFromServer("GXWS.jar");
                   appsIni.serializeSection("GXWS.jar", outStream, true);

                    outStream.flush();

                    // The loop spins, flushing, while nothing is available, and reads a line only
                    // once data has arrived, until it sees "COMMAND: SECTION RETRIEVED".
                    do {
                        outStream.flush();
                    }  while ( (commandStream.available() == 0) ||
                               !(commandStream.readLine()).equals("COMMAND: SECTION RETRIEVED"));

                    // -----------------------------------READ DATA----------------------------------
                    while (!downloadingError)
                    {
                        try
                        {
                            spawned.exitValue();
                            downloadingError = true;
                            break;
                        } catch (IllegalThreadStateException e0)
                        {
                            try
                            {
                                String readedCommandString;
                                readedCommandString = commandStream.readLine();
                                if (readedCommandString.equals("COMMAND: FLOATWRITE"))
                                    floatWrite( Integer.parseInt(commandStream.readLine()), Float.valueOf(commandStream.readLine()).floatValue() );

                                if (readedCommandString.equals("COMMAND: LINE"))
                                    msgWrite( commandStream.readUTF() );

                                if (readedCommandString.equals("COMMAND: DEBUG"))
                                    Log.statusLoggerAdd(commandStream.readLine());

                                if( readedCommandString.equals("COMMAND: SEND SECTION"))
                                {
                                    outStream.println("OK");
                                    outStream.flush();
                                    appsIni.unserializeSection(new java.io.DataInputStream(commandStream));
                                    outStream.println("OK");
                                    outStream.flush();
                                }

                              if(readedCommandString.equals("COMMAND: UPDATED"))
                                 appAdded = true;

                              // EXIT is answered only after an update; without one the loop ends
                              // silently and the else branch below goes on to load the application
                              // over the same streams.
                              if(readedCommandString.equals("COMMAND: EXIT"))
                                 {
                                    if(appAdded)
                                     {
                                       outStream.println("EXIT");
                                       outStream.flush();
                                     }
                                   break;
                                }

                                // The GXWS.jar section is removed before doClose, because doClose
                                // saves the INI and the section must not stay in it.
                                if(readedCommandString.equals("COMMAND: WRITE ERROR"))
                                    {
                                     String fileName = commandStream.readLine();
                                     appsIni.removeSection("GXWS.jar");
                                     JOptionPane.showConfirmDialog(  mainFrame,
                                       LocaleMgr.getMessage("client.renameException", fileName) , "Error",
                                      JOptionPane.DEFAULT_OPTION  );
                                      doClose(128 + 1); // Error IO Failure
                                      for(;;)
                                        commandStream.readLine();
                                }

                                // A failed launcher download always ends with exit code 128, after
                                // the section is removed for the same reason.
                                if (readedCommandString.equals( "COMMAND: DOWNLOAD ERROR"))
                                 {
                                    appsIni.removeSection("GXWS.jar");
                                    JOptionPane.showConfirmDialog(  mainFrame,
                                       LocaleMgr.getMessage("mainClient.downloadError") , "Error",
                                      JOptionPane.DEFAULT_OPTION  );

                                   doClose(128);
                                   for(;;)
                                          commandStream.readLine();

                                }

                                if( readedCommandString.equals("COMMAND: UNSUPPORTED AUTHORIZATION SCHEME"))
                                {
                                    String scheme = commandStream.readLine();
                                    JOptionPane.showConfirmDialog( mainFrame, LocaleMgr.getMessage("client.unsuppAuthScheme", scheme) , "Error", JOptionPane.DEFAULT_OPTION )   ;
                                }

                                } catch (Exception e1) {
                        }
                      }
                    }

                } catch (Exception e) {
                    // Any other failure during the update ends the process with exit code 8.
                    floatWrite(0, 1);//Its dowloaded to 100%

                    msgWrite(appName + ": " + e);
                    downloadingError = true;

                    Log.addLog("GeneXus Web Start", LocaleMgr.getMessage("mainClient.downloadError"), e);

                    JOptionPane.showConfirmDialog( mainFrame,
                          LocaleMgr.getMessage("mainClient.downloadError") , "Error",
                          JOptionPane.DEFAULT_OPTION  );
                    doClose(8);
                }

                if (downloadingError)
                  return;
                // A new launcher was downloaded: containers are unpacked, then the new jar is
                // started with /Installed and this process exits.
                if (appAdded) {

                    floatWrite(0, 1);

                    processContainers();


                    // Builds the class path from the downloaded launcher files, each followed by
                    // the path separator. For a.jar and b.jar on Windows this gives
                    // "a.jar;b.jar;".
                    String mainCP = "";
                    Vector localFiles = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty("GXWS.jar", "Local_Files"), ";");
                    Enumeration localFilesElements = localFiles.elements();

                    while(localFilesElements.hasMoreElements())
                        mainCP = mainCP + (localFilesElements.nextElement()) + java.io.File.pathSeparator;

                    // With no files the error is shown, and the thread returns without closing the
                    // window.
                    if (mainCP.equals(""))
                    {
                      Log.addLog("GeneXus Web Start", "Cannot find modules for MainClient");
                      JOptionPane.showMessageDialog( mainFrame, LocaleMgr.getMessage("mainClient.downloadError") , "Error", JOptionPane.PLAIN_MESSAGE );

                      return;
                    }

                    // The section is removed before doClose saves the INI.
                    appsIni.removeSection("GXWS.jar");

                    String execArgSep = implementation.getExecArgsSeparator();
                    String Args = "";

                    // Each space-separated token of the saved /A: arguments is passed back as a
                    // /A: argument, so the relaunched process receives them again.
                    Enumeration tokens = ParseINI.parseLine(applicationCommandLineArgs, " ").elements();

                    while(tokens.hasMoreElements())
                    {
                       String token = (String) tokens.nextElement();

                       Args = Args + " " + execArgSep + "/A:" + token + execArgSep;
                    }
              
                    // The launcher comes from the application, then the general setting, then
                    // "javaw -cp"; "java -cp" is used if that fails to start.
                    String launcher = appsIni.getProperty(appName,"Launcher", appsIni.getGeneralProperty("Launcher", "javaw -cp"));
                    String launcher1 = "java -cp";

                    String gxwsLocationProp = "";

                    if (implementation.hasCustomGXWSLocation())
                    {
                      // Passes the client directory as the GXWSLocation system property when the
                      // native layer uses a custom location.
                      gxwsLocationProp = "\"-DGXWSLocation=" + clientDir + "\" ";
                    }

                    try
                    {
                        // Matches the arguments main expects: server, application, main,
                        // description, then "/Installed" and the running version. A null
                        // description still gets an empty separator pair, reserving the
                        // description slot before /Installed.
                        String command =
                            launcher + " " +
                            mainCP + " " +
                            gxwsLocationProp +
                            "com.genexus.deployment.client.GXWS" + " " +
                            execArgSep + serverName + execArgSep + " " +
                            execArgSep + appName + execArgSep + " " +
                            execArgSep + mainName + (mainDesc == null ? (execArgSep + " " + execArgSep + execArgSep) : (execArgSep + " " + execArgSep + mainDesc + execArgSep))
                            + " /Installed "
                            + execArgSep + Version.getVersion() + execArgSep + Args;
                        Log.statusLoggerAdd(LocaleMgr.getMessage("client.executing") + command);
                        implementation.exec(command);
                       // Set only after exec succeeds, so doClose keeps GXWS.temp.JAR for the new
                       // process.
                       installedStep1 = true;
                    } catch (IOException e)
                    {
                        try {
                            String command =
                                launcher1 + " " +
                                mainCP + " " +
                                gxwsLocationProp +
                                "com.genexus.deployment.client.GXWS" + " " +
                                execArgSep + serverName + execArgSep + " " +
                                execArgSep + appName + execArgSep + " " +
                                execArgSep + mainName + (mainDesc == null ? (execArgSep + " " + execArgSep + execArgSep) : (execArgSep + " " + execArgSep + mainDesc  + execArgSep ))
                                + " /Installed "
                                + execArgSep + Version.getVersion() + execArgSep + Args;
                            Log.statusLoggerAdd(LocaleMgr.getMessage("client.executing") + command);
                            implementation.exec(command);
                            installedStep1  = true;
                        } catch (IOException e1)
                        {
                            // The first launcher's exception e is logged, not the fallback's e1.
                            Log.addLog("GeneXus Web Start", LocaleMgr.getMessage("mainClient.executeError"), e,
                                "Information:",  appInfo);
                            JOptionPane.showMessageDialog( mainFrame, LocaleMgr.getMessage("mainClient.executeError") , "Error", JOptionPane.PLAIN_MESSAGE );
                        }
                    }

                    doClose(0);

                } else {
                    // No update was applied: the labels are restored and the application is loaded
                    // normally, whose handshake starts again with INIT on the same child.
                    lblAppName.setText(appName);
                    lblMainDesc.setText(appsIni.getProperty(appName, mainName + "UserMainDesc",
                                        appsIni.getProperty(appName, mainName + "MainDesc",
                                                              mainDesc == null ? mainName : mainDesc)));

                    lblLoading.setText(LocaleMgr.getMessage("lblLoadUpdate"));

                    loadProgressBar.setValue(0);

                    loadApplication();
                }
            }
        }
        ).start();
    }

    /**
     * Unpacks jars from the zip containers listed in Containers, and rebuilds ContainerRegister
     * and ContainerUnregister from their manifests.
     */
    private void processContainers()
    {
        // The two lists are cleared first, so they hold only local paths found in this pass.
        appsIni.removeProperty(appName, "ContainerRegister");
        appsIni.removeProperty(appName, "ContainerUnregister");

        Enumeration allContainers = ParseINI.parseLine(appsIni.getProperty(appName, "Containers"), ";").elements();

        ZipFile container = null;

        while(allContainers.hasMoreElements())
        {
           String containerPath = (String) allContainers.nextElement();

           try
           {
              // An error in one container is logged at the bottom and the next container is still
              // processed.
              container = new ZipFile(containerPath);
              ZipEntry manifestEntry = container.getEntry("META-INF/MANIFEST.MF");

              // The manifest is required; without it the zip is closed and the IOException is
              // logged for this container.
              if(manifestEntry == null)
              {
                container.close();
                throw new IOException("META-INF/MANIFEST.MF not found");
              }
               // The manifest is read with ParseINI, and its general properties give the ';'
               // separated ContainerFiles, ContainerRegister and ContainerUnregister lists.
               ParseINI manifestIni = new ParseINI(container.getInputStream(manifestEntry));

               Enumeration containerFiles = ParseINI.parseLine(manifestIni.getGeneralProperty("ContainerFiles"), ";").elements();

               Vector registerItems = ParseINI.parseLine(manifestIni.getGeneralProperty("ContainerRegister"), ";");

               Vector unregisterItems = ParseINI.parseLine(manifestIni.getGeneralProperty("ContainerUnregister"), ";");

               while(containerFiles.hasMoreElements())
               {
                  com.genexus.deployment.client.HTTPJar.Version vJar = new com.genexus.deployment.client.HTTPJar.Version((String)containerFiles.nextElement());

                  // When an entry has no distinct local name, it goes under Run_Path with its file
                  // name. For "lib/x.jar" and Run_Path "bin" the target is "bin" + separator +
                  // "x.jar".
                  if(vJar.getLocalJarName().replace('\\', '/').equals(vJar.getJarName().replace('\\', '/')))
                    vJar.setLocalJarName(appsIni.getProperty(appName, "Run_Path", ".") + File.separator + new File(vJar.getLocalJarName()).getName());

                  java.io.File localJarFile = new java.io.File( vJar.getLocalJarName() );
                  // Targets whose canonical path falls outside the current directory are logged
                  // and skipped.
                  if (!isInsideBaseDir(localJarFile))
                  {
                     Log.addLog(appName, "Process Containers",
                       "Invalid local path: " + vJar.getLocalJarName());
                     continue;
                  }

                  try
                  {
                     msgWrite(LocaleMgr.getMessage("client.uncompressing", vJar.getJarName() ));
                     // A failed extraction is logged, but the jar is still added to the register
                     // lists below.
                     Utilities.copyFromStream( container.getInputStream(
                                               container.getEntry( vJar.getJarName() )),
                                               localJarFile);

                  }catch(Exception e)
                  {
                     Log.addLog(appName, "Process Containers", e, "Container Name: " ,
                       new String[]{ vJar.toString() });
                  }

                  // Matching is done on the name inside the container, while the local path is
                  // what gets stored.
                  if (registerItems.contains(  vJar.getJarName()))
                      appsIni.addItemToProperty(appName, "ContainerRegister", vJar.getLocalJarName(), ";");

                  if (unregisterItems.contains(  vJar.getJarName()))
                      appsIni.addItemToProperty(appName, "ContainerUnregister", vJar.getLocalJarName(), ";");
               }

               container.close();

           }catch(IOException e)
           {
               Log.addLog(appName, "Process Containers", e, "Container: " ,
                       new String[] {containerPath} );
           }
        }
    }

    /**
     * True when the canonical path is the current directory or lies under it; any IOException
     * yields false.
     */
    private static boolean isInsideBaseDir(File file)
    {
        try
        {
            String base = new File(".").getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator keeps siblings out: with base "/home/u/gx", "/home/u/gx2/a.jar"
            // does not start with "/home/u/gx/" and is rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Builds the Java command for the chosen main from modules and the INI, starts it in
     * clientDir/Run_Path, reports a quick failure, and always ends through doClose.
     */
    private void executeApplication()
    {
        String description =  appsIni.getProperty(appName, mainName + "UserMainDesc",
                              appsIni.getProperty(appName, mainName + "MainDesc",
                                                      mainDesc == null ? mainName : mainDesc));

        String clientPath = new File(".").getAbsolutePath();
        String execPath = appsIni.getProperty(appName, "Run_Path", ".");
        // The package directory of the main keeps its trailing slash. For "com/app/Main",
        // lastIndexOf in "/com/app/Main" is 8, giving "com/app/"; for "Main" it gives "".
        getClientCfg(appName, mainName.substring(0, ("/" + mainName).lastIndexOf('/')), execPath);

        // The fallback launcher, and the default primary launcher, depend on TARGET_VM; any value
        // other than MICROSOFT uses java and javaw.
        String secondaryLauncher = (appsIni.getProperty(appName, "TARGET_VM", "ANY").equalsIgnoreCase("MICROSOFT") ? "JVIEW /cp:p" :   "java -cp");
        String launcher = appsIni.getProperty(appName, "Launcher", appsIni.getGeneralProperty("Launcher",
                          appsIni.getProperty(appName, "TARGET_VM", "ANY").equalsIgnoreCase("MICROSOFT") ? "WJVIEW /cp:p" : "javaw -cp"));

        String mainCP = "";

        msgWrite(LocaleMgr.getMessage("client.executing") + description + "...");

        //Define if it is neccesary to add the Run_Path to the modules
        //path

        String modulePrefix = "";
        // Module paths are relative to the current directory, but the process runs in Run_Path, so
        // relative modules get one "../" per level. For "bin/run" the prefix is "../../".
        int lastIdx = 0;
        String modulesDir = execPath.replace('\\', '/');

        if(  !modulesDir.equals("."))
        {
           modulePrefix += ".." + File.separator;

           // one more level for every '/' in the run path
           while( (lastIdx = modulesDir.indexOf('/', lastIdx))
                              != -1)
           {
                modulePrefix += ".." + File.separator;
                lastIdx++;
           }

           try
           {
              // If the prefix does not lead back to the current directory, as with "bin/" or an
              // absolute Run_Path, or it is no shorter than the client path, the absolute client
              // path is used instead.
              if(!(new File(execPath + File.separator + modulePrefix + ".").
                   getCanonicalPath().equals(new File(".").
                                             getCanonicalPath())) || modulePrefix.length() >= clientPath.length() )
                  modulePrefix = clientPath;

           }catch(Exception e)
           {
                    modulePrefix = clientPath;
           }
        }

        //Set Command Line
        String execArgSep = implementation.getExecArgsSeparator();

        Enumeration tokens;

        tokens = modules.elements();

        boolean first = true;

        // Each valid module is wrapped in the exec separator, and absolute paths skip the prefix.
        while (tokens.hasMoreElements())
        {
          String token = (String) tokens.nextElement();
          if(!Utilities.isValidClasspath(token))
              continue;

            // SWT modules go first in the classpath on Unix
            if (!(token.toLowerCase().indexOf("swt") < 0) &&
                 implementation.getPlatform() == INativeFunctions.ID_Unix)
            {
                String swtArgEnclosing = new File(token).isAbsolute() ?
                                          (execArgSep + token + execArgSep) :
                                          (execArgSep + modulePrefix + token + execArgSep);
                mainCP = swtArgEnclosing + (first ? "" : java.io.File.pathSeparator) + mainCP;
            } else
            {
                if (!first) mainCP += java.io.File.pathSeparator;
                mainCP += new File(token).isAbsolute() ?
                        (execArgSep + token + execArgSep) :
                        (execArgSep + modulePrefix + token + execArgSep);
            }
            first = false;
        }

        // The leading space separates the launcher from the class path when the two are joined.
        String command = " " + mainCP;

        //for debugging
        String commandToReport = command + " ";

        String optionsCommand = "";
        // The property switch depends on TARGET_VM: "/d:" for MICROSOFT, "-D" otherwise.
        String dProp =  appsIni.getProperty(appName, "TARGET_VM", "ANY").equalsIgnoreCase("MICROSOFT") ? "/d:" : "-D";
        // Each ';' separated RuntimeArgs entry becomes a system property for the application,
        // joined below by the optional version, Basic-first and proxy entries.
        Vector vAux = ParseINI.parseLine(appsIni.getProperty(appName, "RuntimeArgs"), ";");

        if (appsIni.getBooleanProperty(appName, "SetVersionInSystemProperty", false)) {
           if (appsIni.getProperty(appName, "InstalledVersion",

            null) == null)
           {
                msgWrite("Cannot set SystemProperty ApplicationVersion. Unknown local version");
           }
           else
           {
                // ApplicationVersion is added only when an InstalledVersion is known; otherwise
                // only a status message is written.
                vAux.addElement("ApplicationVersion=" + appsIni.getProperty(appName, "InstalledVersion"));
           }
        }

        if (appsIni.getLookupProperty(appName, "UseBasicFirst", "false").equalsIgnoreCase("true") )
        {
            vAux.addElement("HTTPClient.useBasicFirst=true");
        }

        // Proxy settings are forwarded by default when this process has both a host and a port
        // set.
        if(appsIni.getLookupProperty(appName, "SunSetProxyInfo", "true").equalsIgnoreCase("true") &&
           !java.lang.System.getProperty("http.proxyHost", "").equals("") &&
           !java.lang.System.getProperty("http.proxyPort", "").equals("")  )
           {
            String proxyHost = java.lang.System.getProperty("http.proxyHost", "");
            String proxyPort = java.lang.System.getProperty("http.proxyPort", "");
            Log.statusLoggerAdd("Automatically sending proxy settings to application [ " +
                                proxyHost + ":" + proxyPort + "]");
            vAux.addElement("http.proxyHost=" + proxyHost);
            vAux.addElement("http.proxyPort=" + proxyPort);
           }

        // The logged command is built before credentials are added, so the log shows
        // "@useGXWSPass" instead of the authentication list.
        Enumeration debugProperties = vAux.elements();
        while (debugProperties.hasMoreElements()) {
          commandToReport += "\"" + dProp + (((String) debugProperties.nextElement()).trim().replace('"', '\'')) + "\" ";
        }

           if (this.appsIni.getLookupProperty(this.appName, "UseHTTPCredentialsInApp", "false").equalsIgnoreCase("true") )
        {
          vAux.addElement("HTTPClient.authenticationList=" + UserPassManager.getUsedCredentials(true));
          commandToReport += "@useGXWSPass ";
        }

        Enumeration properties = vAux.elements();
        while (properties.hasMoreElements()) {
            // Each property is wrapped in double quotes, so inner double quotes become single
            // quotes. For example, a="b" becomes "-Da='b'".
            optionsCommand += "\"" + dProp + (((String) properties.nextElement()).trim().replace('"', '\'')) + "\" ";
        }

        if (vAux.size() != 0) {
            command += " " + optionsCommand;
        }


        // Adding the VMOptions
        Enumeration vmOptions = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "VMOptions"), ";").elements();
        // VM options are added unquoted after the properties and before the class name.
        while (vmOptions.hasMoreElements()) {
            String vmOption = (String) vmOptions.nextElement();
            command += " " + vmOption;
            commandToReport += " " + vmOption;
        }

        // The main's slash path becomes a class name, so "com/app/Main" becomes "com.app.Main".
        command += " " + mainName.replace('/', '.');
        commandToReport += " " + mainName.replace('/', '.');

        // New /A: arguments are saved to ApplicationArgs; without them the saved ones are reused,
        // so a later plain launch repeats the last arguments.
        if(!applicationCommandLineArgs.equals(""))
        {
           String commandLineArgs = "";
           Enumeration argTokens = ParseINI.parseLine(applicationCommandLineArgs, " ").elements();

           while(argTokens.hasMoreElements())
           {
              String arg = (String) argTokens.nextElement();
              commandLineArgs +=  "\"" + arg + "\";";
           }
           appsIni.setProperty(appName, "ApplicationArgs", commandLineArgs);
        }else
        {
          Enumeration tempTokens = ParseINI.parseLine(appsIni.getProperty(appName, "ApplicationArgs"), ";").elements();

          while(tempTokens.hasMoreElements())
           {
              String arg = (String) tempTokens.nextElement();
              applicationCommandLineArgs +=  " \"" + arg + "\"";
           }
        }

        command += applicationCommandLineArgs;
        commandToReport += applicationCommandLineArgs;

        Log.statusLoggerAdd(LocaleMgr.getMessage("client.executing") + launcher + commandToReport);
        try {
            Process proc;

            try
            {
              // The working directory is clientDir/Run_Path; if the primary launcher cannot start,
              // the secondary one is tried with the same arguments.
              proc = implementation.exec(launcher + command, clientDir + File.separator + execPath);
            }catch(IOException e)
            {
              Log.statusLoggerAdd(LocaleMgr.getMessage("mainClient.executeError"));
              Log.statusLoggerAdd(LocaleMgr.getMessage("client.executing") + secondaryLauncher + commandToReport);
              proc = implementation.exec(secondaryLauncher + command, clientDir + File.separator + execPath);
            }

            // With RuntimeLog, the window is hidden and the child's output goes to the runtime
            // logger.
            if(appsIni.getGeneralProperty("RuntimeLog", "false").equalsIgnoreCase("true"))
              {
               setVisible(false);
               SunRuntimeLog.initLogger(appName, proc.getInputStream(), proc.getErrorStream());
              }else
              {
                 try
                 {
                  BufferedInputStream is = new BufferedInputStream(proc.getErrorStream());
                  // Waits two seconds; exitValue throws while the child is still running, the
                  // empty catch swallows it, and the launch counts as successful.
                  Thread.sleep(2000);//waiting for exception to ocurr

                  proc.exitValue();//Doesnt throws an exception this way a Gx exception has ocurred

                  byte[] b = new byte[is.available()];
                  if (b.length != 0)
                  {
                      is.read(b);
                      // Shows the last stderr line, skipping the final byte. For "abc\nErr\n", the
                      // scan stops at index 4 and shows "Err". Output of one or two bytes is not
                      // reported.
                      int lastLineIndex = 0;
                      if (b.length > 2) {
                          lastLineIndex = b.length - 2;
                          while (lastLineIndex > 0) {
                              if (b[lastLineIndex - 1] == '\n') {
                                  break;
                              }
                              lastLineIndex--;
                          }
                          msgWrite(appName + ": " + (new String(b).substring(lastLineIndex)).trim());
                          Log.addLog(appName, "ERROR: " + LocaleMgr.getMessage("mainClient.executeError") + "(" + commandToReport + ")");

                          JOptionPane.showMessageDialog( mainFrame, LocaleMgr.getMessage("mainClient.executeError"), "Error", JOptionPane.PLAIN_MESSAGE);
                      }
                  }
                }
                catch(Exception e2)
                {
                }
              }
        } catch (Exception e) {
            Log.addLog(appName, LocaleMgr.getMessage("mainClient.executeError") + "(" + commandToReport + ")", e,
                        "Information:",  appInfo);
            msgWrite(appName + ": " + e);

            JOptionPane.showMessageDialog(  mainFrame, LocaleMgr.getMessage("mainClient.executeError"), "Error", JOptionPane.PLAIN_MESSAGE);
        }
        // The process always ends here with code 0, whether the launch succeeded or failed.
        doClose(0);
    }

    /**
     * Copies "<package>client.cfg" from the first module zip that has it into execPath, which is
     * relative to the current directory; unreadable modules are skipped silently.
     */
    private void getClientCfg(String appName, String mainName, String execPath)
    {
        // The separator is needed because the output file name is appended directly.
        if( !execPath.endsWith(File.separator))
          execPath += File.separator;

        // modules is null until executeOldVersion or loadApplication has parsed Local_Files.
        if( modules == null)
           return;

        Enumeration _modules = modules.elements();

        while(_modules.hasMoreElements())
        {
          String module = (String) _modules.nextElement();
          ZipFile zip = null;
          ZipEntry entry = null;

          try
          {
              zip = new ZipFile(module);

              entry =  zip.getEntry(mainName+"client.cfg");

              if( entry != null)
              {
                DataInputStream is = new java.io.DataInputStream(zip.getInputStream(entry));
                DataOutputStream os = new java.io.DataOutputStream(new java.io.FileOutputStream(execPath + "client.cfg"));

                byte[] b = new byte[(int) entry.getSize()];

                is.readFully(b);
                os.write(b);

                is.close();
                os.close();
                zip.close();
                // Returns after the first match, so earlier modules in Local_Files win.
                return;
              } else zip.close();

          } catch (IOException e)
          {}
        }
    }

    /**
     * Splits the server field into ServerName and a server path, and stores ServerName and
     * ServerAppName in the given section; the parameter may be a section other than appName, such
     * as GXWS.jar.
     */
    private void addApplicationFromServer(String appName)
    {
        if(serverName.length() < 7)
          return;

        ServerItem serverItem = new ServerItem(serverName);

        // These locals shadow the serverName field, so the field is reached through
        // this.serverName.
        String serverName; int index;
        String serverPath;

        if( serverItem.getProtocol().toLowerCase().startsWith("http") )
        {
           serverName = serverItem.getProtocol() + serverItem.parseServerName();
           serverPath = serverItem.parseServerPath();
        }else
        {

           if(this.serverName.toLowerCase().startsWith("file://\\\\")) index = this.serverName.length();
           else
              index = (this.serverName + File.separator).indexOf(File.separatorChar, 7);

           serverName = this.serverName.substring(0, index);
           serverPath = (this.serverName.length() > index ? this.serverName.substring(index + 1) : "");

        }

        appsIni.setProperty(appName, "ServerName", serverName);

        String ServerAppDir = appName;

        // ServerAppDir overrides the folder name, which is otherwise the section name.
        if(appsIni.getProperty(appName, "ServerAppDir") != null)
         ServerAppDir = appsIni.getProperty(appName, "ServerAppDir");

        // Spaces and slashes in the folder become '_'. For path "apps" and app "My App" the result
        // is "apps/My_App".
        appsIni.setProperty(appName, "ServerAppName", serverPath + "/" +
                            ServerAppDir.replace(' ', '_'). replace('\\', '_'). replace('/', '_'));
    }

    /*********************************** Verifico que la app exista y no de error... **********************************/

    private boolean canExecuteOldVersion()
    {
      // True only if Local_Files is non-empty, Mains holds mainName, every listed file exists,
      // AllowExecLocalVersion is true, and then either QueryExecLocalVersion is false or the user
      // answers yes.
      Vector files = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "Local_Files"), ";");

      if(files.size() == 0)
       return false;

       Vector mainsAP = com.genexus.deployment.client.HTTPJar.ParseINI.parseLine(appsIni.getProperty(appName, "Mains"), ";");

       if(!mainsAP.contains(mainName))
         return false;

       Enumeration elements = files.elements();

       while(elements.hasMoreElements())
       {
          String fileName = (String)elements.nextElement();
          if(!new java.io.File(fileName).isFile())
            return false;
       }

       if(!appsIni.getBooleanGeneralProperty("AllowExecLocalVersion", true))
        {
          // When local runs are disallowed, the error is shown, its answer is ignored, and false
          // is returned.
          JOptionPane.showConfirmDialog(  mainFrame,
                         LocaleMgr.getMessage("mainClient.downloadError") , "Error",
                         JOptionPane.YES_NO_OPTION , JOptionPane.ERROR_MESSAGE );
          return false;
        }

      if(!appsIni.getBooleanGeneralProperty("QueryExecLocalVersion", true))
        return true;

      return   JOptionPane.showConfirmDialog(  mainFrame, LocaleMgr.getMessage( "mainClient.loadOldVersion"), "Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION  ;

    }

    /**
     * Ends the process: handles the temporary launcher jar, closes the status log, kills the
     * downloader, saves the INI, and exits with the given code.
     */
    private void doClose(int e)
    {
      // After a relaunch whose copy failed in main, the copy is tried again and a failure is
      // logged. In every other case the temporary jar is deleted unless a relaunch was started.
      if(justInstalled && !Utilities.copyFile("GXWS.temp.JAR", "GXWS.jar") )
            Log.addLog("GeneXus Web Start", "Cannot rename GXWS.temp.JAR to GXWS.jar");
      else if(!installedStep1)
            new File("GXWS.temp.JAR").delete();

      Log.closeStatusLogger();
      MainClient_closed();
      dispose();
      System.exit(e);
    }

    /**
     * Saving must happen here because System.exit follows; a save failure is logged and printed,
     * but does not stop the exit.
     */
    private void MainClient_closed()
    {
        try
        {
          // downloader is null when no child was started, and the NullPointerException is
          // swallowed.
          downloader.destroy();
        }catch(Exception exc2){}
        try
        {
         appsIni.save();
        }catch(IOException e)
        {
           Log.addLog(appName, "Can't save APPLICATIONS.INI", e);
           System.out.println("Can't save APPLICATIONS.INI:" + e);
        }
    }


/***************************************************************************************************************************************************
   *                                          S T A T I C   M E T H O D S
   */

    private static String preprocessServerName(String server)
    {
      int i = server.indexOf(':');

      if(server.toLowerCase().startsWith("file://"))
        try
        {
          if(server.charAt(7) == '/')
             server = server.substring(0, 7) + server.substring(8);

          if(server.charAt(8) == '|')
             server = server.substring(0, 8) + ":" + server.substring(9);

          // Strings too short for these indexes throw; the catch returns whatever changes were
          // already made.
          server = server.substring(0, 9) + server.substring(9).replace(File.separatorChar == '\\' ? '/' : '\\', File.separatorChar );
       } catch(Exception e) {}

      return server;
    }

    /**
     * Kept static so init can read the raw arguments without passing them through the constructor.
     */
    private static String[]ARGS;

    public static void main(String args[]) {
          // Fewer than three arguments only prints usage, and no window is opened.
          if(args.length < 3)
          {
            System.out.println("\nGeneXus Web Start Main Loader");
            System.out.println("\nargs: serverName appName mainName [description]\n");
            System.out.println("    /C:property=value  -> Sets a property to de current Application");
            System.out.println("    /G:property=value  -> Sets a GeneralProperty to GXWS");
            System.out.println("    /A:commandLineArg -> Executes de application with the specified argument");
            return;
          }

        ARGS = args;

        // A relaunch puts "/Installed" at args[4]. If GXWS.temp.JAR cannot be copied over
        // GXWS.jar, justInstalled makes doClose try again; any other start deletes a leftover
        // temporary jar.
        if(args.length > 4 && args[4].equals("/Installed"))
        {
           if(!Utilities.copyFile("GXWS.temp.JAR", "GXWS.jar") )
             justInstalled = true;
        }else
            (new File("GXWS.temp.JAR")).delete();

        // The server name is normalized before use, and a missing description is passed as null.
        new SunMainClient(preprocessServerName(args[0]), args[1], args[2], args.length > 3 ? args[3] : null).show();
    }

    private static void beep()
    {
         // Beeps three times in a row.
         java.awt.Toolkit.getDefaultToolkit().beep();
        java.awt.Toolkit.getDefaultToolkit().beep();
        java.awt.Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Mark 1 tracks a sub-task: its first update saves the current bar value, and a fraction of 1
     * or more restores it. For example, with the bar at 40, (1, 0.3) shows 30 and (1, 1) brings
     * back 40. Other marks simply set fraction × 100.
     */
    public void floatWrite(int mark, float percent)
    {

        if (percent < 1 || mark != 1)
        {
            if (mark == 1 && oldLoadProgress == -1) {
                lblLoading.setText(LocaleMgr.getMessage("lblUpdate"));
                oldLoadProgress = loadProgressBar.getValue();
            }
            loadProgressBar.setValue((int) (percent * 100));
        } else
        {
            lblLoading.setText(LocaleMgr.getMessage("lblLoadUpdate"));
            loadProgressBar.setValue(oldLoadProgress);
            oldLoadProgress = -1;
        }
    }

    /**
     * Every status message is also written to the status log.
     */
    public void msgWrite(String msg)
    {
        statusBar.setText(msg);
        Log.statusLoggerAdd(msg);
    }

    /**
     * Places the controls at fixed positions with AbsoluteLayout; init later adds the icon label
     * on top.
     */
    private void initComponents()
    {
        lblAppName = new javax.swing.JLabel();
        lblMainDesc = new javax.swing.JLabel();
        lblLoading = new javax.swing.JLabel();
        loadProgressBar = new javax.swing.JProgressBar();
        statusBar = new javax.swing.JLabel();

        getContentPane().setLayout(new AbsoluteLayout());

        setName("SunMainClient");
        setTitle("GeneXus Web Start");
        setResizable(false);

        // The close button does nothing, so the window only goes away through doClose, which saves
        // the INI first.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);



        lblAppName.setText("AppName");
        lblAppName.setForeground(java.awt.Color.black);
        lblAppName.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblAppName.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 18));
        // Each AbsoluteConstraints gives x, y, width and height in pixels.
        getContentPane().add(lblAppName, new AbsoluteConstraints(60, 0, 210, 30));

        lblMainDesc.setName("lblAppDesc");
        lblMainDesc.setText("AppDesc");
        lblMainDesc.setForeground(java.awt.Color.black);
        lblMainDesc.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMainDesc.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
        lblMainDesc.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        getContentPane().add(lblMainDesc, new AbsoluteConstraints(0, 20, 330, 30));

        lblLoading.setText("Loading");
        lblLoading.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblLoading.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        lblLoading.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        getContentPane().add(lblLoading, new AbsoluteConstraints(0, 50, 90, 20));

        loadProgressBar.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.LOWERED));
        getContentPane().add(loadProgressBar, new AbsoluteConstraints(90, 50, 230, 20));

        statusBar.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.LOWERED));
        statusBar.setText("StatusBar");
        statusBar.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusBar.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        statusBar.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        getContentPane().add(statusBar, new AbsoluteConstraints(0, 80, 330, 20));

    }

}
