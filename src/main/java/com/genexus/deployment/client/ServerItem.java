/*
 * Holds a server URL (stored without one trailing slash) plus its credentials, and slices the URL
 * into protocol, host and path with plain string searches. parseServer strips the part up to "//",
 * and parseServerName, parseServerPath and getProtocol are all derived from its result. Two items
 * are equal when their URLs match ignoring case. The masked password is recomputed by the
 * constructors and setPassword.
 */
package com.genexus.deployment.client;

import java.io.Serializable;

/**
 * A server entry: its URL (proto://host/path) and the
 * credentials used to access it.
 */

public class ServerItem implements Serializable
{
	//Item's Server name (proto://host/path)
	private String serverName = "";

	//User and Password for HTTP/S access
	private String user = "";
	private String password = "";
	/**
	 * A '*' per password character; stays null after the no-argument constructor, "" when the
	 * password is null.
	 */
	private String maskedPassword;
	private String realm = "";
	private String scheme = "";

	// Fixed realm flag. When true, Realm box will be disabled for modification
	private boolean fixedRealm = false;
   private boolean domainNameNeeded = false;



	public boolean serverNameIsValid()
   {
      try
      {
         // Case-insensitive prefix test; any exception yields false.
         return serverName.toLowerCase().startsWith("http://")  ||
                serverName.toLowerCase().startsWith("https://") ||
                serverName.toLowerCase().startsWith("file://")  ;
      }
      catch(Exception e) { return false; }
	}

	public ServerItem()
	{

	}

   public ServerItem(String server, String user, String password,
                     String realm, String scheme, boolean domainNameNeeded)
	{
		this.serverName = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
		this.user = user;
		this.password = password;
		this.realm = realm;
      this.scheme = scheme;
      this.domainNameNeeded = domainNameNeeded;

		setMaskedPassword();
	}

   public ServerItem(String server, String user, String password, String realm)
	{
      this(server, user, password, realm, "", false);
	}

	public ServerItem(String server)
	{
		// User, password, realm and scheme become null, which makes hasPassword return false.
		this(server, null, null, null, null, false);
	}

	// accesors
	public boolean getRealmIsFixed()				  	  { return fixedRealm; }
	public void setRealmIsFixed(boolean fixedRealm) 	  { this.fixedRealm = fixedRealm; }
	public String  getPassword()					  	  { return password; }
	public String  getUser()						  	  { return user; }
	public void	   setUser(String user)				  	  { this.user = user;	}
	public void	   setPassword(String password)		      { this.password = password; setMaskedPassword(); }
   /**
    * E.g. parseServer "h/app" gives "h/app/", the first '/' at index 1, so "h"; "h" alone gives
    * "h".
    */
   public String  parseServerName()                       { return parseServer().substring(0, (parseServer() + "/").indexOf ('/'));}
   public boolean getDomainNameNeeded()                   { return domainNameNeeded; }

	public String parseServerPath()
   {
		try
		{
			String server = parseServer() + "/";

			// "h/app/x/" gives "app/x"; for "h" the string "h/" gives substring(2, 1), which
			// throws and yields "".
			return server.substring(server.indexOf('/')+1, server.length()-1);
		}
		catch(StringIndexOutOfBoundsException e)
		{
			return "";
		}
	}

	public boolean equals(Object obj)
	{
		if(!(obj instanceof ServerItem))
			return false;

		// Only the URL is compared; credentials are ignored.
		return this.serverName.equalsIgnoreCase(((ServerItem)obj).serverName);
	}

	public String  getMaskedPassword()			{ return this.maskedPassword; }
	private void   setMaskedPassword()
	{
		maskedPassword = "";

      if (password == null)
         return;

		for(int i=0;i< password.length();i++)
			maskedPassword += "*";
	}

	public String getRealm()         { return realm; }
	public void   setRealm(String realm) { this.realm = realm; }

   public String getServerName()         {	return serverName; }
   public String getScheme()             { return scheme; }

	public void	  setServerName(String server)
	{
		serverName = (server.endsWith("/") ? server.substring(0, server.length() - 1) : server);
	}

	public String parseServer()
	{
		try
		{
			//Identify where the server begins
			int serverStart = serverName.indexOf('/');
			// "file:/c/x" has 'c' after the first slash, so the whole URL is returned; an empty
			// URL throws into the outer catch.
			if (serverName.charAt(serverStart + 1) != '/')  // file:/ without server
				return serverName;

			// Cannot assume http:// as the server format.

			try
			{
				return this.serverName.substring(serverStart + 2);//strip off proto://
			}
			catch (Exception e)
			{
				return "";
			}
		}
		catch (Exception e)
		{
			return serverName;
		}
	}

	public String getProtocol()
	{
		try
		{
			// Find protocol (the part before server http://GX_path)
            return this.serverName.substring (0, this.serverName.length()
                                                 - this.parseServer().length());
      }
      catch (Exception e)
      {
         return "";
      }
	}

	public boolean hasPassword()
	{
      try
      {
         // Needs a non-blank user and password and a non-blank realm unless it is fixed; a null
         // field throws and gives false.
         return !user.trim().equals("")  &&
              !password.trim().equals("") &&
                (getRealmIsFixed() || !realm.trim().equals("")) ;
      }
      catch (Exception e)
      {
         return false;
      }
	}
}
