/*
 * Holds one process-wide language choice and reads messages for it from the
 * com.genexus.deployment.client.Resources bundle. setLocale must be called before getMessage.
 * Until then locale is null, getBundle fails, and every lookup returns "LocaleMgrError:" followed
 * by the code.
 */
package com.genexus.deployment.client.HTTPJar;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleMgr {


	static Locale locale;
private static String lang="en";


  public static void setLocale(String strLang)
  {
          // Three-letter codes match in any case but two-letter codes only in lower case, so "SPA"
          // gives es_ES while "ES" falls through to en_US. Any other value also gives English.
          if(strLang.toLowerCase().equals("spa") || strLang.equals("es")) lang="es";
          else if(strLang.toLowerCase().equals("ita") || strLang.equals("it")) lang="it";
          else if(strLang.toLowerCase().equals("por") || strLang.equals("pt")) lang="pt";
          else if(strLang.toLowerCase().equals("jap") || strLang.equals("ja")) lang="ja";
          else lang="en";

      	  if ( lang.equals("en") )
              locale = new Locale(lang,"US");
      	  else
              locale = new Locale(lang,lang.toUpperCase());
  }

  public static String getMessage(String strCode)
  {
          String result = null;

          try 
          {
        	  result = ResourceBundle.getBundle("com.genexus.deployment.client.Resources", locale).getString(strCode);
          }
		  catch (Exception e)
          {
				result = null;
          }
          return((result != null) ? result : "LocaleMgrError:"+strCode);
  }

    public static String getMessage(String strCode, String strArgument)
  {
          String result = null;

          try
          {	  int apos;
	          // Message "Copying * files" with argument "12" yields "Copying 12 files", and a
	          // message with no '*' is returned as is.
	          result = ResourceBundle.getBundle("com.genexus.deployment.client.Resources", locale).getString(strCode);
	          // the first '*' in the message is replaced by the argument
	          if ((apos = result.indexOf('*')) != -1)
          			result = result.substring(0, apos) + strArgument + result.substring(apos + 1);
		  }
		  catch (Exception e)
          {
				result = null;
          }
          return((result != null) ? result : "LocaleMgrError:"+strCode);
  }

  public static String getCurrentLang(){
        return lang;
  }
}
