/*
 * Keeps HTTP credentials per server in the shared INI store and feeds them to the HTTPClient
 * library. The static initializer installs an authorization prompter, an accept-all cookie policy
 * and, off the Microsoft runtime, a certificate prompter. It also picks by reflection the dialog
 * class whose getPrompt asks the user. setUserPassFromServer reads a server's scrambled
 * "Pass_Data_" entry, registers it with AuthorizationInfo under the stored scheme and follows any
 * "$P" redirect entry. When the library meets a challenge it cannot answer, the prompter looks up
 * the same entry, shows the dialog, saves the result and may write such a redirect; each
 * credential set handed out is recorded for getUsedCredentials.
 */
package com.genexus.deployment.client;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.ICertificatePrompter;
import HTTPClient.NVPair;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;
import HTTPClient.SSLManager;

import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class UserPassManager
{

   /**
    * Holds both per-application settings and the "Pass_Data_" credential entries; setAppsIni
    * replaces it and passes the new store on to the certificate prompter.
    */
   static ParseINI appsIni = new ParseINI();

   /**
    * getPrompt(ServerItem) of the chosen dialog class; if loading failed it stays null, the
    * prompter's invoke then throws and its catch answers the challenge with null.
    */
   static Method passPrompterMethod = null;
   /**
    * URL last passed to setUserPassFromServer, overwritten by each "$P" redirect hop; the prompter
    * looks here first for stored credentials.
    */
   static String server = null;
   /**
    * Set on every setUserPassFromServer call; when false the prompter answers every challenge with
    * null and shows no dialog.
    */
   static boolean doPromptIfPassNeeded = true;

   private static AuthorizationPrompter thePrompter = null;
   private static CookiePolicyHandler cookiePolicyHandler = null;

   /**
    * Semicolon-separated list of comma-joined scheme, host, port, realm, user and password tuples,
    * kept free of exact duplicates by updateUsedCredentials.
    */
   private static String UsedCredentials = "";

   private static ICertificatePrompter certificatePrompter;

   /**
    * Runs the handler setup once at class load, then chooses the dialog class; any failure is
    * swallowed and leaves passPrompterMethod null.
    */
   static
   {
      setAuthorizationPrompter();
      try
      {
         if (Utilities.isMicrosoft())
            passPrompterMethod =  Class.forName("com.genexus.deployment.client.UserPassPrompt").getMethod("getPrompt", new Class[] {ServerItem.class});
         else
            passPrompterMethod =  Class.forName("com.genexus.deployment.client.SunUserPassPrompt").getMethod("getPrompt", new Class[] {ServerItem.class});
      }
      catch (Throwable e)
      {
      }
   }

   /**
    * Looks up the domain of the given user, or of GXWS_DLL.getUserName() when user is null or
    * empty, on a helper thread so a slow lookup cannot hold the caller for long. The caller sleeps
    * two seconds, interrupts the thread and reads whatever was appended by then; an empty result
    * or the text "null" in any case gives null.
    */
   public static String getDomain(final String user)
   {
      StringBuffer domain = new StringBuffer();
      Thread t = new Thread(new Runnable()
      {
         public void run()
         {
            try
            {
               domain.append(GXWS_DLL.getDomainName((user == null || user.equals("")) ? GXWS_DLL.getUserName() : user));
            }
            catch (Throwable throwable) {}
         }
      }, "DomainRetriever");
      t.start();
      try
      {
         Thread.sleep(2000);
         t.interrupt();
      }
      catch (InterruptedException ie) {}
      if ((domain.length() == 0) || domain.toString().equalsIgnoreCase("null"))
         return null;
      return domain.toString();
   }

   /**
    * User and password come from the stored entry only when it splits into more than three fields,
    * as saveServerItem writes realm;user;password;scheme; otherwise both are empty. The stored
    * realm and scheme are ignored in favour of the arguments, and the NTLM flag is set when
    * scheme, trimmed, is NTLM in any case.
    */
   public static ServerItem getServerItem(String serverName, String scheme, String realm)
   {
      String user = "";
      String password = "";
      Vector parsedLine = ParseINI.parseLine(Utilities.descramble(appsIni.getGeneralProperty("Pass_Data_" + new ServerItem(serverName).parseServer())), ";");
      if (parsedLine.size() > 3)
      {
         user = (String)parsedLine.elementAt(1);
         password = (String)parsedLine.elementAt(2);
      }
      return new ServerItem(serverName, user,
                            password, realm,
                            scheme, scheme.trim().equalsIgnoreCase("NTLM"));
   }

   public static void saveServerItem(ServerItem sItem)
   {
      String property = "Pass_Data_" + sItem.parseServer();
      // An item without a password writes nothing, so an older entry for that server stays in
      // place; the scheme is stored wrapped in double quotes.
      if (sItem.hasPassword())
         appsIni.setGeneralProperty(property, Utilities.scramble(sItem.getRealm() + ";" + sItem.getUser() + ";" + sItem.getPassword() + ";" + "\"" + sItem.getScheme()+ "\""));
   }

   public static void updateUsedCredentials(String scheme, String server, int port, String realm, String user, String password)
   {
      String preAuthorizationString = scheme + "," + server + "," + port + "," + realm + "," + user + "," + password;
      // Wrapping both sides in semicolons matches whole entries only. Example: with
      // "Basic,h,80,r,u,p" stored, "Basic,h,80,r,u,p2" is not found and is appended after a
      // semicolon.
      if ((";" + UsedCredentials + ";").indexOf(";" + preAuthorizationString + ";") == -1)
      {
         if (!UsedCredentials.equals(""))
            UsedCredentials += ";";
         UsedCredentials += preAuthorizationString;
      }
   }

   public static void setUserPass(String appName, boolean doPrompt)
   {
      String url = appsIni.getProperty(appName, "ServerName", "http://") + ("/" + appsIni.getProperty(appName, "ServerAppName")).substring(0, ("/" + appsIni.getProperty(appName, "ServerAppName", "")).lastIndexOf('/'));
      setUserPassFromServer(url, doPrompt);
   }

   /**
    * Each handler is created only once, but all three are reinstalled on DefaultAuthHandler,
    * CookieModule and SSLManager on every call; on the Microsoft runtime certificatePrompter stays
    * null and null is what SSLManager gets.
    */
   public static void setAuthorizationPrompter()
   {
      if (!Utilities.isMicrosoft() && certificatePrompter == null)
      {
         try
         {
            certificatePrompter = (ICertificatePrompter)Class.forName("com.genexus.deployment.client.SunCertificatePrompter").newInstance();
         }
         catch (Exception e){}
      }
      if (thePrompter == null)
      {
         thePrompter =  new AuthorizationPrompter()
            {
               // Looks first under the last server URL; if that entry's host does not start with
               // the challenging host, it switches to an entry keyed by host:port. realmIsFixed is
               // set so the dialog shows the challenge's realm locked. Any error answers null.
               public synchronized NVPair getUsernamePassword(AuthorizationInfo authorizationInfo, boolean proxy)
               {
                  if (!UserPassManager.doPromptIfPassNeeded)
                     return null;
                  try
                  {
                     String scheme = authorizationInfo.getScheme();
                     String realm = authorizationInfo.getRealm();
                     ServerItem sItem = UserPassManager.getServerItem(UserPassManager.server, scheme, realm);
                     boolean hostChanged = false;
                     if (!sItem.parseServer().startsWith(authorizationInfo.getHost()))
                     {
                        sItem = UserPassManager.getServerItem(authorizationInfo.getHost() + ":" + authorizationInfo.getPort(), scheme, realm);
                        hostChanged = true;
                     }
                     sItem.setRealmIsFixed(true);
                     // The dialog edits the item in place; a false result answers the challenge
                     // with null and nothing is saved.
                     if (!((Boolean)passPrompterMethod.invoke(null, new Object[]{sItem})).booleanValue())
                        return null;
                     UserPassManager.saveServerItem(sItem);
                     if (hostChanged && sItem.hasPassword())
                     {
                        // Redirect the original server's entry to the host that actually asked for credentials
                        ServerItem originalItem = UserPassManager.getServerItem(UserPassManager.server, scheme, realm);
                        // Later setUserPassFromServer calls for the original server read this "$P"
                        // entry and load the new host's credentials as well.
                        appsIni.setGeneralProperty("Pass_Data_" + originalItem.parseServer() + "$P", "http://" + authorizationInfo.getHost() + ":" + authorizationInfo.getPort());
                     }
                     if (sItem.hasPassword())
                        UserPassManager.updateUsedCredentials(authorizationInfo.getScheme(), authorizationInfo.getHost(), authorizationInfo.getPort(), authorizationInfo.getRealm(), sItem.getUser(), sItem.getPassword());
                     return new NVPair(sItem.getUser(), sItem.getPassword());
                  }
                  catch (Throwable e)
                  {
                     return null;
                  }
               }
            };
      }
      if (cookiePolicyHandler == null)
      {
         // Accepts and sends every cookie without any check.
         cookiePolicyHandler = new CookiePolicyHandler()
         {
            public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp)
            {
               return true;
            }

            public boolean sendCookie(Cookie cookie, RoRequest req)
            {
               return true;
            }
         };
      }

      DefaultAuthHandler.setAuthorizationPrompter(thePrompter);
      CookieModule.setCookiePolicyHandler(cookiePolicyHandler);
      SSLManager.setCertificatePrompter(certificatePrompter);
   }

   public synchronized static void setUserPassFromServer(String server, boolean doPrompt)
   {
      doPromptIfPassNeeded = doPrompt;
      try
      {
         ServerItem sItem = new ServerItem(server);
         URL url = new URL(server);
         UserPassManager.server = server;
         int port = (url.getPort() == -1) ? (url.getProtocol().equalsIgnoreCase("https") ? 443 : 80) : url.getPort();
         Vector parsedLine = ParseINI.parseLine(Utilities.descramble(appsIni.getGeneralProperty("Pass_Data_" + sItem.parseServer())), ";");
         if (parsedLine.size() > 3)
         {
            String realm = (String)parsedLine.elementAt(0);
            String user = (String)parsedLine.elementAt(1);
            String password = (String)parsedLine.elementAt(2);
            String scheme = ((String)parsedLine.elementAt(3)).trim();
            String alias = url.getHost();
            if (scheme.equalsIgnoreCase("NTLM") ||
                ((scheme.equals("") || scheme.equals("\"\"")) && user.indexOf('\\') != -1 ))
            {
               AuthorizationInfo.addNTLMAuthorization(alias, port, realm, user, password);
            }
            else
            {
            	if (scheme.equalsIgnoreCase("Digest"))
            	{
            	   AuthorizationInfo.addDigestAuthorization(alias, port, realm, user, password);
            	}
            	else
            	{
               		AuthorizationInfo.addBasicAuthorization(alias, port, realm, user, password);
            	}
            }
            updateUsedCredentials(scheme, alias, port, realm, user, password);
         }

         // A "$P" entry names another server whose credentials are loaded by recursion with the
         // same doPrompt.
         String sitemValue = appsIni.getGeneralProperty("Pass_Data_" + sItem.parseServer() + "$P", null);
         if (sitemValue != null)
            setUserPassFromServer(sitemValue, doPrompt);
      }
      catch (MalformedURLException e)
      {
         // A malformed URL ends the call silently, after doPromptIfPassNeeded has already been
         // changed.
         return;
      }
   }

   public static String getUsedCredentials(boolean binary)
   {
      // The binary form is the list scrambled by HTTPConnection.scramble with a leading "@"
      // marker.
      if (binary)
         return "@" + HTTPConnection.scramble(UsedCredentials);
      else
         return UsedCredentials;
   }

	public static void setAppsIni(ParseINI newAppsIni)
	{
		appsIni = newAppsIni;
		if (certificatePrompter != null)
		{
			try
			{
				// Called by reflection, so a prompter class without a setAppsIni(ParseINI) method
				// keeps its old store without any error.
				certificatePrompter.getClass().getMethod("setAppsIni", new Class[] {ParseINI.class}).invoke(certificatePrompter, new Object[] {newAppsIni});
			}
			catch (Throwable e)
			{
			}
		}
	}

}
