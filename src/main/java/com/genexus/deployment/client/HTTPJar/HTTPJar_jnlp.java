/*
 * Downloads and keeps up to date the jar files that a JNLP XML document lists, over an HTTP or
 * file: URL. Call getServerAppInfo first, directly or through appFileOpen. It parses the JNLP into
 * a list of Version records with the main jar first, plus flags and properties. appFileOpen then
 * works through the list in rounds. For each jar it picks a strategy from its versioning type: a
 * whole download, a CRC check of the local file, or an entry-by-entry rebuild driven by
 * CHECKSUM.INF tables. Manifest Class-Path entries add the next round's jars. Every request reuses
 * the shared response field. Each rewrite goes through a temp file that is then renamed, and it
 * sets the shared updated flag that appFileOpen returns.
 */
package com.genexus.deployment.client.HTTPJar;

import HTTPClient.AuthorizationInfo;
import HTTPClient.FileConnection;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ISSLConnection;
import HTTPClient.Log;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.SSLManager;

import com.genexus.deployment.client.XMLParser.XMLElement;
import com.genexus.deployment.client.XMLParser.XMLElementHandler;
import com.genexus.deployment.client.XMLParser.XmlParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class HTTPJar_jnlp implements MsgListener
{
   private static final String META_INF = "META-INF/"; // must end in '/'
   private final static String MANIFEST = META_INF+"MANIFEST.MF";
   /**
    * Both names are matched exactly against zip entry names and checksum-table keys, so their case
    * and the '/' separator matter.
    */
   private final static String CHECKSUM = META_INF+"CHECKSUM.INF";
   private final static String DEPENDENCIES = "Class-Path";
   private final static String MAINS = "Main-Class";
   private final static String VERSION= "Specification-Version";
   private final static String TMPFILE = "TMPFILE.";
   /**
    * Appended to a local jar name to build the localRenames key that holds the version of the copy
    * already on disk; see getOldVersionName.
    */
   private final static String EXACT_VERSION = "&version";

   /**
    * Sent with every GET so that HTTP caches between client and server do not answer with a stale
    * JNLP, INI, checksum table or jar.
    */
   private final static NVPair[] REQUEST_HEADERS = { new NVPair("Cache-Control", "no-cache"), new NVPair("Pragma","no-cache"), };

   /**
    * Read size getZipBytes uses each time it pulls from a stream.
    */
   private static final int    CHUNK_SIZE        = 4096;

   private URL             url;
   private HTTPConnection  connection;
   /**
    * Overwritten by each request. updateFileCLASS checks it before making its own first request,
    * so at that point it holds whatever the previous request returned.
    */
   private HTTPResponse    response;
   /**
    * Directory part of the application name, ending in '/'. It is put in front of every jar href.
    * It stays empty when the name has no slash.
    */
   private String          serverPath        = "";

   /**
    * Jars for the current round. getServerAppInfo rebuilds it with the main jar at index 0, and
    * appFileOpen replaces it with the dependencies each round finds.
    */
   private Vector jarFiles;
   /**
    * Main-Class names collected from manifests. mainsDescription maps each of them to a
    * description.
    */
   private Vector mains = new Vector();
   /**
    * Local path of every jar handled, including jars left untouched.
    */
   private Vector modules = new Vector();
   private Hashtable mainsDescription = new Hashtable();
   /**
    * init sets this to the object itself, so messages go to standard output until a caller
    * supplies another listener.
    */
   private MsgListener msgListener = null;
   /**
    * Reset by getServerAppInfo and returned by appFileOpen. Once it is true, every later jar in
    * appFileOpen is checked against the server even if its local file exists.
    */
   private boolean updated;
   /**
    * Every temp file handed out by getTempFile, deleted in finalize.
    */
   private Vector tmpFiles = new Vector();
   private String vendor = "";
   private String description = "";
   private String version = null;
   private Hashtable jnlpProperties = new Hashtable();
   private Hashtable jnlpGeneralProperties = new Hashtable();
   /**
    * Maps a server jar name to a local name, and a local name plus EXACT_VERSION to the version of
    * the copy on disk.
    */
   private Hashtable localRenames;
   /**
    * Local jar name to declared version, for each jar marked exactVersion="true".
    */
   private Hashtable exact_version = new Hashtable();
   private Vector container = new Vector(); //Lists all the container files that were downloaded

   private Version mainJar = null;
   
   /**
    * Defaults for reading manifests. A gxwsflags element in the JNLP can override them.
    */
   private boolean _GET_MANIFEST_DEPS = false;
   private boolean _GET_MANIFEST_MAIN_DEPS = true;
   private boolean _GET_MANIFEST_IS_CONTAINER = true;

   /**
    * Puts the version just before the last dot. For example "lib/app.jar" with version "2.1" gives
    * "lib/app2.1.jar". With no dot, substring(0, -1) throws and the plain local name is returned.
    * Jars that are not exact-version always keep their plain name.
    */
   private String getNewVersionName(Version version) {
      if (version.needsExactVersion() && version.getVersion() != null) {
         try {
            int ix = version.getLocalJarName().lastIndexOf('.');
            return version.getLocalJarName().substring(0, ix) + version.getVersion() + version.getLocalJarName().substring(ix);
         }
         catch (Exception e) {
            return version.getLocalJarName();
         }
      }
      return version.getLocalJarName();
   }

   public void stop() {
       connection.stop();
   }
   public void addMsgListener(MsgListener msgListener)
   {
       this.msgListener = msgListener;
   }

   public Vector getMains ()
   {
      // Shallow copy, so callers cannot add to or remove from the internal list.
      return (Vector) mains.clone() ;
   }

   /**
    * Progress goes nowhere while this object is its own listener.
    */
   public void floatWrite(int i ,float per)
   {
   }

   public ParseINI getAppNames(String appName)
      throws IOException, ModuleException
   {
      // The application name is used as a path.  Use always the slash path delimiter (for UNIX paths compatibility)
      appName = appName.replace('\\', '/');
      // Example: "apps\demo" becomes "apps/demo" above, and the request is for
      // "apps/demo/FILES.INI". A trailing slash is not doubled.
      String filesAppName= appName + (appName.endsWith("/") ? "FILES.INI" : "/FILES.INI");
      response = connection.Get(filesAppName, (String) null, REQUEST_HEADERS);
      // Any HTTP status of 400 or more is reported as a missing file, named by the path that was
      // requested.
      if (response.getStatusCode() >= 400)
         throw new FileNotFoundException (filesAppName);
      return new ParseINI (response.getInputStream());
   }
   
   public Hashtable  getFilesWithExactVersion(){
      return ((Hashtable)exact_version.clone());
   }

   /**
    * Each named entry is read whole into an array sized from the entry's recorded size. It is
    * written to directory plus entry name. Names missing from the archive are skipped.
    */
   private void unzip(String zipFileName, String directory, String[] filesToUnzip) throws IOException
   {
      // Get the zip file - inflater (to uncompress zip file) object
      if (!directory.endsWith(File.separator)) directory = directory + File.separator;
      ZipFile zip = new ZipFile(zipFileName);

      for (int i=0; i<filesToUnzip.length; i++)
      {
         ZipEntry zipEntry = zip.getEntry(filesToUnzip[i]);
         if (zipEntry != null)
         {
            // file whose uncompressed contents we want, create an output file stream
            FileOutputStream fos = new FileOutputStream(directory + filesToUnzip[i]);
            // set up a store for uncompressed data

            byte[] uncompressedBytes = new byte[(int)zipEntry.getSize()];
            // grab input stream on compressed data
            DataInputStream zipFileStream = new DataInputStream(zip.getInputStream(zipEntry));
            // inflate into uncompressed data
            zipFileStream.readFully(uncompressedBytes);
            // write uncompressed data to our file
            fos.write(uncompressedBytes);
            fos.close();
         }
      }
      zip.close();
   }

   public void msgWrite(String msg)
   {
      // Default listener output when no other listener is set.
      System.out.println(msg);
   }

   /**
    * Finds the on-disk name of the copy currently held, which can differ from the new name when
    * the version changed. Example: localRenames holds "app.jar&version" -> "1.0", and "app1.0.jar"
    * is returned. localRenames must already be set by getServerAppInfo.
    */
   private String getOldVersionName(Version version) {
      if (! localRenames.containsKey(version.getLocalJarName()+EXACT_VERSION))
         return version.getLocalJarName();
      try {
         int ix = version.getLocalJarName().lastIndexOf('.');
         return version.getLocalJarName().substring(0, ix) + localRenames.get(version.getLocalJarName()+EXACT_VERSION) + version.getLocalJarName().substring(ix);
      }
      catch (Exception e) {
         return version.getLocalJarName();
      }
   }

   public Hashtable getJnlpProperties ()
   {
      return jnlpProperties;
   }

   public Vector getContainerModules ()
   {
      return (Vector) container.clone() ;
   }

   public Vector getModules ()
   {
      return (Vector) modules.clone() ;
   }

   public boolean appFileOpen(String appName)
      throws java.lang.Exception
   {
      // Runs with no local renames, so every jar keeps the local name from the JNLP.
      return appFileOpen(appName, new Hashtable());
   }

   public boolean appFileOpen(String appName, Hashtable localRenames)
      throws java.lang.Exception
   {
      // Resets updated, serverPath, the jar list and the flags before any download, so this call
      // must come first.
      getServerAppInfo(appName, localRenames);

      Vector dependencies = new Vector();
      // Every jar seen so far, used both to avoid queueing a dependency twice and as the progress
      // denominator as it grows.
      Vector openVector = (Vector) jarFiles.clone();
      int pos=0;

      do
      {
         for (Enumeration e = jarFiles.elements() ; e.hasMoreElements() ;)
         {
            Version jarName = (Version) e.nextElement();
            pos++;
            // pos counts across all rounds, and the +1 keeps the value below 1. Example: three
            // jars and no dependencies give 1/4, 2/4 and 3/4.
            float percentage = pos / (float)(openVector.size() + 1);
            msgListener.floatWrite(0, percentage);

            // The rename is applied before any existence check or download, so all later file
            // names use the local name.
            if (localRenames.containsKey(jarName.getJarName()))
               jarName.setLocalJarName((String)localRenames.get(jarName.getJarName()));

            // A jar is skipped only if nothing has been updated yet, a main jar exists and this is
            // not it, its versioned file exists, and it is not downloadAlways. The main jar comes
            // first, so an updated main jar makes every other jar get checked.
            if (updated || (mainJar==null) || (jarName == mainJar) || (! new File(getNewVersionName(jarName)).exists()) || jarName.downloadAlways())
               switch (jarName.getVersioningType()){
                  case Version.VERSIONING_JAR:
                     HTTPDownload(jarName);
                     break;
                  case Version.VERSIONING_CRC:
                     HTTPDownloadCRC(jarName);
                     break;
                  case Version.VERSIONING_CLASS:
                     HTTPDownloadCLASS(jarName);
                     break;
                  default:
                     msgListener.msgWrite("Warning: no versioning defined for "+jarName.toString());
                     HTTPDownload(jarName);
               }
            // Runs even for skipped jars, as long as their local file can be read, so dependencies
            // are still found from local copies.
            addDependencies(jarName, dependencies, openVector);
            modules.addElement(getNewVersionName(jarName));
         }
         // Dependencies found in this round become the next round. The loop ends when a round
         // finds none.
         jarFiles = (Vector)dependencies.clone();
         dependencies.removeAllElements();
      }
      while (! jarFiles.isEmpty());
      return updated;
   }

   private void addDependencies(Version jar, Vector v, Vector openVector) {
      // Only opens the jar when one of the flags asks for something. By default only the container
      // check applies to every jar, and dependency reading applies only to the main jar.
      if (((jar == mainJar) && _GET_MANIFEST_MAIN_DEPS) || _GET_MANIFEST_DEPS || _GET_MANIFEST_IS_CONTAINER) {
         try {
            ZipInputStream zip = null;
            ZipEntry entry;

            zip = new ZipInputStream (new FileInputStream (getNewVersionName(jar)));
            // Skips entries until the manifest. If it is absent, the stream reaches its end and
            // entry is null.
            while(( entry = zip.getNextEntry()) != null && ! entry.getName().equals(MANIFEST)){
            }
            if (entry != null) {
               ParseMft parser;

               parser = new ParseMft(zip);
               // The stream is closed right after ParseMft is built from it, so the parser has to
               // finish reading in its constructor.
               zip.close();
               // A manifest with a ContainerFiles property marks the jar as a container. The
               // contains check keeps a name from being listed twice.
               if (((_GET_MANIFEST_IS_CONTAINER) || (jar==mainJar)) && parser.getProperty("ContainerFiles") != null && !container.contains(getNewVersionName(jar))) {
                  container.addElement(getNewVersionName(jar));
               }
               if (_GET_MANIFEST_DEPS || ((jar==mainJar) && _GET_MANIFEST_MAIN_DEPS)) {
                  // Class-Path entries are split on spaces. A name already in openVector, as
                  // judged by Version's equals, is not queued again.
                  Enumeration deps = ParseINI.parseLine(parser.getProperty(DEPENDENCIES), " ").elements();
                  while (deps.hasMoreElements()) {
                     Version jarName = new Version ((String) deps.nextElement());
                     if (! openVector.contains(jarName)) {
                         v.addElement(jarName);
                         openVector.addElement(jarName);
                         msgListener.msgWrite(LocaleMgr.getMessage("httpJar.addedDependency")+" -> "+jarName.getJarName());
                     }

                  }
                  // Main-Class can list several classes separated by ';'. The description key
                  // swaps '.' and '/' for '_' and adds "MainDesc": "com.app.Main" looks up
                  // "com_app_MainMainDesc" and falls back to the class name itself.
                  deps = ParseMft.parseLine(parser.getProperty(MAINS),";").elements();
                  while (deps.hasMoreElements()) {
                     String name = ((String) deps.nextElement()).trim();
                     mains.addElement (name);
                     mainsDescription.put (name, parser.getProperty (name.replace('.','_').replace('/','_') + "MainDesc",name));
                  }
               }
            }
            else
               zip.close();
         }
         catch (IOException ex) {
         }
      }
   }

   /**
    * Used for CRC versioning, where getServerAppInfo stored the expected size and CRC32 in
    * extraInfo[0] and [1].
    */
   private void HTTPDownloadCRC (Version jarName) throws IOException, ModuleException
   {
      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.checking", jarName.toString()));

      String oldName = getOldVersionName(jarName);

      File f = new File(oldName);
      // Comparing the length first means a file of the wrong size is downloaded again without
      // being read at all.
      if (f.isFile() && f.length() == ((Long)jarName.getExtraInfo()[0]).longValue())
      {
         CRC32 c = new CRC32();
         FileInputStream fis = new FileInputStream (oldName);
         // Reading the whole file through CheckedInputStream updates c over every byte. The loop
         // body is empty because only the checksum is wanted.
         FilterInputStream is = new CheckedInputStream (fis, c);
         byte[] b = new byte[1024];
         while (is.read(b) != -1)
         {
         }
         fis.close();
         if (c.getValue() != ((Long)jarName.getExtraInfo()[1]).longValue())
            getFile(jarName);
      }
      else
        getFile(jarName);
   }


   /**
    * Writes the response to a fresh temp file, then moves it over the versioned local name, so a
    * failed request never leaves a half-written jar in place.
    */
   private void getFile(Version jarName)
      throws IOException, ModuleException
   {
      File tmp = getTempFile();
      RandomAccessFile fOut = new RandomAccessFile(tmp, "rw");

      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.writing", (jarName.getLocalJarName()+"...")));

      response = connection.Get(serverPath+jarName.getJarName(), (String) null, REQUEST_HEADERS);
      // On an error status the temp file is removed before throwing, so no empty file remains.
      if (response.getStatusCode() >= 400)
      {
         fOut.close();
         tmp.delete();
         throw new FileNotFoundException (jarName.getJarName());
      }
      fOut.write(response.getData());
      fOut.close();
      File artifact = new File (getNewVersionName(jarName));
      // Parent directory of the target, or "." when the path has no separator. Example:
      // "lib/x.jar" with '/' as separator gives "lib".
      String path = artifact.getPath().lastIndexOf(File.separatorChar) == (-1) ? "." : artifact.getPath().substring(0, artifact.getPath().lastIndexOf(File.separatorChar));
      artifact.delete();
      boolean result = tmp.renameTo(artifact);
      // The rename is retried only when mkdirs actually created the parent. mkdirs returns false
      // for a directory that already exists, so in that case the first failure stands.
      if (!result)
         result = new File (path).mkdirs() && tmp.renameTo(artifact);
      if (!result)
      {
         tmp.delete();
         throw new HTTPJarException(artifact.getPath());
      }
      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.written", jarName.getLocalJarName()));
      // Jars fetched on every run do not count as updates, so they alone never force the other
      // jars to be checked.
      if (! jarName.downloadAlways())
          updated = true;
   }


   /**
    * Builds the jar from a server directory (extraInfo[0], the dependencyPath) rather than from a
    * server jar. It downloads only the entries whose checksum differs from the local jar's
    * CHECKSUM.INF and copies the others from the old local jar.
    */
   private void updateFileCLASS (Version jarName) throws IOException, ModuleException
   {
      File tmp = getTempFile();
      int update = 0;
      int getall = 0;
      String root = (String)jarName.getExtraInfo()[0];

      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.checking", jarName.getLocalJarName()));

      if (response.getStatusCode() >= 400)
         throw new FileNotFoundException (jarName.getJarName());

      ZipOutputStream zOut = new ZipOutputStream (new FileOutputStream(tmp));

      try
      {
         response = connection.Get (serverPath + root + "/" + MANIFEST, (String) null, REQUEST_HEADERS);
         InputStream is = response.getInputStream();
         byte[] data = getZipBytes(is);
         zOut.putNextEntry(new ZipEntry(MANIFEST));
         zOut.write(data, 0, data.length);
         zOut.closeEntry();
         is.close();
      }
      catch (IOException e)
      {
      }

      ParseMft serverChecksums;

      // CHECKSUM.INF is required. Without it the temp file is deleted and an IOException names the
      // URL that was tried.
      try
      {
         response = connection.Get (serverPath + root + "/" + CHECKSUM, (String) null, REQUEST_HEADERS);
         if (response.getStatusCode() >= 400)
            throw new FileNotFoundException (CHECKSUM);
         InputStream is = response.getInputStream();
         zOut.putNextEntry(new ZipEntry(CHECKSUM));
         byte[] data = getZipBytes(is);
         zOut.write(data, 0, data.length);
         zOut.closeEntry();
         // The table is parsed from the same bytes that were written into the new jar, so the copy
         // on disk matches what drove the comparison.
         serverChecksums = new ParseMft(data);
         is.close();
      }
      catch (IOException e)
      {
         try
         {
            zOut.close();
         }
         catch (ZipException eZ)
         {
         }
         finally
         {
            tmp.delete();
         }
         throw new IOException("CHECKSUM.INF not found in "+serverPath+root+"/"+CHECKSUM);
      }

      ZipFile zIn = null;
      ParseMft localChecksums;

      try
      {
         zIn = new ZipFile (getOldVersionName(jarName));
         localChecksums = new ParseMft(zIn, zIn.getEntry(CHECKSUM));
      }
      catch (IOException e)
      {
         localChecksums = new ParseMft();
         if (zIn != null)
            zIn.close();
         zIn = null;
      }

      String serverManifest = serverChecksums.getProperty(MANIFEST, "");
      String localManifest = localChecksums.getProperty(MANIFEST, "");

      Vector identical = new Vector();
      // The manifest checksum is kept apart and compared on its own further down, so it is neither
      // downloaded nor copied as an ordinary entry.
      serverChecksums.remove(MANIFEST);
      localChecksums.remove(MANIFEST);

      // The progress denominator is one less than getTotalEntries, counted after the manifest key
      // is removed. It is also the n in the "[i/n]" messages.
      float total = (float)(serverChecksums.getTotalEntries() - 1);

      for (Enumeration e = serverChecksums.keys(); e.hasMoreElements(); )
      {
         String key = (String)e.nextElement();
         // A key missing locally compares "" against the server value, so it is always downloaded.
         if (! localChecksums.getProperty(key,"").equals(serverChecksums.getProperty(key)))
         {
            float percentage = update/total;
            msgListener.floatWrite(1, percentage);
            update++;
            msgListener.msgWrite(LocaleMgr.getMessage("httpJar.updating", key + " [" + update + "/" + (int) total + "]"));
            ZipEntry entry = new ZipEntry (key); // always deflate
            // Checksum values are decimal longs and are stored as each entry's CRC.
            entry.setCrc(Long.parseLong(serverChecksums.getProperty(key)));
            entry.setMethod(ZipEntry.DEFLATED);
            response = connection.Get (serverPath + root + "/" + key.replace('\\','/'), (String) null, REQUEST_HEADERS);
            InputStream is = response.getInputStream();
            byte[] data = getZipBytes(is);
            is.close();
            int size = data.length;
            entry.setSize(size);
            zOut.putNextEntry(entry);
            zOut.write(data, 0, size);
            zOut.closeEntry();
            // Records each key just downloaded so it can be removed from serverChecksums before
            // the copy loop.
            identical.addElement(key);
         }
      }
      // Nothing differs, the tables have the same size and the manifest checksum matches. The temp
      // file is dropped and the local jar is left as it is.
      if (update==0 && localChecksums.size()==serverChecksums.size() && localManifest.equals(serverManifest))
      {
         zOut.close();
         if (zIn!=null)
            zIn.close();
         tmp.delete();
         return;
      }
      updated = true;
      for (Enumeration e = identical.elements(); e.hasMoreElements(); )
         serverChecksums.remove(e.nextElement());
      identical.removeAllElements();
      msgListener.floatWrite(1, update/total);
      Enumeration e = serverChecksums.keys();
      while (e.hasMoreElements())
      {
          String key = (String)e.nextElement();
          getall++;
          float percentage = (update+getall)/total;
          msgListener.floatWrite(1, percentage);
          msgListener.msgWrite(LocaleMgr.getMessage("httpJar.updating", key + "[" + (update+getall) + "/" + (int) total + "]"));
          ZipEntry entry = zIn.getEntry(key);
          DataInputStream oldZin = new DataInputStream(zIn.getInputStream(entry));
          // Each entry is read whole into an array sized from its recorded uncompressed size. Its
          // method and time are kept from the old jar.
          int size = (int)entry.getSize();
          byte[] data = new byte[size];
          oldZin.readFully(data);

          ZipEntry zEntry = new ZipEntry(key);
          zEntry.setSize(size);
          zEntry.setCrc(Long.parseLong(serverChecksums.getProperty(key)));
          zEntry.setMethod(entry.getMethod());
          zEntry.setTime(entry.getTime());
          zOut.putNextEntry(zEntry);
          zOut.write(data, 0, size);
          zOut.closeEntry();
      }

      zOut.close();
      if (zIn!=null)
         zIn.close();

      File f = new File (getNewVersionName(jarName));
      f.delete();
      String path = f.getPath().lastIndexOf(File.separatorChar) == (-1) ? "." : f.getPath().substring(0, f.getPath().lastIndexOf(File.separatorChar));
      // Same replace-then-mkdirs retry as getFile.
      boolean result = tmp.renameTo(f);
      if (!result)
         result = new File (path).mkdirs() && tmp.renameTo(f);
      if (!result)
      {
         tmp.delete();
         throw new HTTPJarException(f.getPath());
      }
      msgListener.msgWrite(jarName.getLocalJarName()+" updated. (" + (update) + " files from server)");
   }


   public void addBasicAuthorization(java.lang.String host, java.lang.String realm, java.lang.String authorization)
   {
      // Credentials apply to this connection for the given host and realm.
      connection.addBasicAuthorization (host, realm, authorization);
   }

   public String getAppVersion(){
      return version;
   }
   
   /**
    * Streams the server jar only as far as its manifest and returns Specification-Version. The
    * result is null when the first non-directory entry is not the manifest. Any exception,
    * including an archive with no file entries, leaves the value read so far, normally null.
    */
   private String getRemoteVersion(Version jarName) throws IOException, ModuleException
   {
      ZipInputStream zip = null;
      ZipEntry entry;
      String version = null;
      response = connection.Get(serverPath+jarName.getJarName(), (String) null, REQUEST_HEADERS);
      if (response.getStatusCode() >= 400)
         throw new FileNotFoundException (jarName.getJarName());
      try
      {
         zip = new ZipInputStream (response.getInputStream());
         // Directory entries are skipped, so the manifest has to be the first file entry.
         while ((entry=zip.getNextEntry()).isDirectory())
            ;
         if (!entry.getName().equals(MANIFEST))
         {
            zip.close();
            return null;
         }
         version = new ParseMft().parseUntilProperty(zip, VERSION);
         zip.close();
      }
      catch (Exception e)
      {
      }
      return version;

   }

   public HTTPJar_jnlp (URL url)
      throws MalformedURLException, ModuleException, ProtocolNotSuppException
   {
      // A URL object never gets the SSL setup that the String constructor adds.
      init(url);
   }

   public HTTPJar_jnlp (String url)
      throws MalformedURLException, ModuleException, ProtocolNotSuppException
   {
      // Only an "https" prefix, in any case and ignoring surrounding spaces, sets up SSL. The SSL
      // connection is attached after init has created the connection.
      if (url.trim().toLowerCase().startsWith("https"))
      {
         setupUrlManager();
         ISSLConnection ssl = SSLManager.getSSLConnection();
         Log.write(1, "Conn: SSL provider: " + ssl);
         init(new URL(url));
         connection.setSSLConnection(ssl);
      }
      else
         init(new URL(url));
   }


   public void getServerAppInfo(String appName)
      throws java.lang.Exception
   {
      // Runs with no local renames.
      this.getServerAppInfo(appName, new Hashtable());
   }

   public void getServerAppInfo(String appName, Hashtable localRenames)
      throws java.lang.Exception
   {

      // Stored for getOldVersionName and appFileOpen, and replaced on each call.
      this.localRenames = localRenames;
      updated = false;
      // The application name is used as a path.  Use always the slash path delimiter (for UNIX paths compatibility)
      appName = appName.replace('\\', '/');
      int pos = appName.lastIndexOf("/") ;
      if (pos == -1)
         getValidFilename(appName) ;
      else
      {
         // Example: "apps/demo/main" gives serverPath "apps/demo/" and a file part "main".
         serverPath = appName.substring(0, pos+1) ;
         getValidFilename(appName.substring(pos+1, appName.length())) ;
      }

      // The JNLP is requested with the full name plus ".JNLP". The name given to the handler below
      // also has the host in front.
      response = connection.Get(appName + ".JNLP", (String) null, REQUEST_HEADERS);
      if (response.getStatusCode() >= 400)
         throw new FileNotFoundException (appName);

      XMLElementHandler handler = new XMLElementHandler(url.getHost()+"/"+appName+".JNLP");
      XmlParser parser = new XmlParser();
      parser.setHandler(handler);
      parser.parse(null, null, response.getInputStream(), null);

      XMLElement root = handler.getRoot();

      // Null when the attribute is absent. It is then filled from the main jar's version further
      // down.
      version = root.getAttribute("version");

      try
      {
         // Vendor and description are optional. Any failure keeps the previous value, "" at first.
         vendor = ((XMLElement)(root.getSubElement("information/vendor").firstElement())).getExtraData();
      }
      catch (Exception e)
      {
      }

      try
      {
         description = ((XMLElement)(root.getSubElement("information/description").firstElement())).getExtraData();
      }
      catch (Exception e)
      {
      }

      jarFiles = new Vector();

      try {
         // Each flag element can set any of the three options, and later elements override earlier
         // ones. Boolean.valueOf treats anything other than "true", in any case, as false. A bad
         // element is skipped.
         Enumeration e = root.getSubElement("flags/gxwsflags").elements() ;
         while (e.hasMoreElements()) {
            XMLElement flag = (XMLElement) e.nextElement() ;
            try {
               String flagValue = null;
               if ((flagValue = flag.getAttribute("getManifestDependencies")) != null)
                  _GET_MANIFEST_DEPS = Boolean.valueOf(flagValue.trim()).booleanValue();
               if ((flagValue = flag.getAttribute("getManifestMainDependencies")) != null)
                  _GET_MANIFEST_MAIN_DEPS = Boolean.valueOf(flagValue.trim()).booleanValue();
               if ((flagValue = flag.getAttribute("getManifestIsContainer")) != null)
                  _GET_MANIFEST_IS_CONTAINER = Boolean.valueOf(flagValue.trim()).booleanValue();
            }
            catch (Exception ex){}
         }
      }
      catch (Exception ex)
      {}

      try
      {
         // Any exception inside this loop, including the IOExceptions thrown below, comes out
         // wrapped as "Invalid .JNLP file: resources/jar." followed by the original message.
         Enumeration e1 = root.getSubElement("resources/jar").elements() ;
         while (e1.hasMoreElements())
         {
            XMLElement jar = (XMLElement)e1.nextElement() ;
            String href = null ;
            if ((href = jar.getAttribute ("href")) != null)
            {
               // Check versioning

               Version jarName = new Version (href, jar.getAttribute("localhref"), jar.getAttribute("version"));

               String aux = null;
               // Only "true", in any case, turns on exact-version handling. The version is
               // recorded under the local name for getFilesWithExactVersion.
               if ((aux = jar.getAttribute("exactVersion")) != null && aux.toLowerCase().equals("true")){
                  jarName.setNeedsExactVersion(true);
                  exact_version.put (jarName.getLocalJarName(), jarName.getVersion());
               }
                  
               // A jar marked kind="main" becomes mainJar. With several, the last one read wins.
               if ((aux = jar.getAttribute("kind")) != null)
               {
                  if (aux.toLowerCase().equals("main"))
                     mainJar = jarName;
                  if (aux.toLowerCase().equals("downloadalways"))
                     jarName.setDownloadAlways(true);
               }
               
               // The main jar goes to the front so appFileOpen handles it first, and its update
               // result decides whether the other jars are checked.
               if (mainJar == jarName){
                  jarFiles.insertElementAt (jarName, 0);
               }
               else 
                  jarFiles.addElement (jarName);
               // The JNLP can mark a jar as a container directly, under its versioned local name,
               // without its manifest being read.
               if ((aux = jar.getAttribute("container"))!=null && aux.equalsIgnoreCase("true")) 
                  container.addElement(getNewVersionName(jarName));

               String versioning = jar.getAttribute("versioning");
               // Without the attribute the jar uses JAR versioning. A value matching none of JAR,
               // CRC or CLASS sets no type here.
               if (versioning == null)
                  versioning = "jar";

               if (versioning.equalsIgnoreCase("JAR"))
                  jarName.setVersioningType(Version.VERSIONING_JAR);

               if (versioning.equalsIgnoreCase("CRC"))
               {
                  jarName.setVersioningType(Version.VERSIONING_CRC);
                  try
                  {
                     // Both values must parse as decimal longs. A missing attribute or a bad
                     // number gives an IOException that quotes both raw values.
                     long size = new Long(jar.getAttribute("filesize")).longValue();
                     long crc  = new Long(jar.getAttribute("crc")).longValue();
                     jarName.setExtraInfo(new Object[] { new Long(size) , new Long(crc) });
                  }
                  catch (Throwable t)
                  {
                     throw new IOException("Invalid Resource in JNLP (CRC versioning): fileSize="+jar.getAttribute("filesize")+" - crc="+jar.getAttribute("crc"));
                  }
               }

               if (versioning.equalsIgnoreCase("CLASS"))
               {
                  jarName.setVersioningType(Version.VERSIONING_CLASS);
                  // CLASS versioning rebuilds the jar from this server directory, so it is
                  // required.
                  String srcDir = jar.getAttribute("dependencyPath") ;
                  if (srcDir == null)
                     throw new IOException("Invalid Resource in JNLP (CLASS versioning) - no source directory specified");
                  jarName.setExtraInfo(new Object[] { srcDir } ) ;
               }

            }
            else
               throw new IOException("Invalid .JNLP file: href");
         }
      }
      catch (Exception e)
      {
         throw new IOException("Invalid .JNLP file: resources/jar. "+e.toString());
      }

      // El version tag es opcional.  Aqui lo inicializo con la version del Applet "main".
      if (this.version == null)
         if (mainJar!= null)
            this.version = mainJar.getVersion();

      try {
         Enumeration p = root.getSubElement("resources/property").elements() ;
         while(p.hasMoreElements()) {
            XMLElement property = (XMLElement) p.nextElement() ;
            try {
               // Hashtable rejects a null key or value, so a property without name or value throws
               // here and is skipped.
               jnlpProperties.put (property.getAttribute("name"), property.getAttribute("value")) ;
            }
            catch (Exception ex)
            {
            }
         }
      }
      catch (Exception ee)
      {
      }

      // General properties
      try {
         // Same as above, but collected into jnlpGeneralProperties.
         Enumeration p = root.getSubElement("resources/generalProperty").elements() ;
         while(p.hasMoreElements()) {
            XMLElement property = (XMLElement) p.nextElement() ;
            try {
               jnlpGeneralProperties.put (property.getAttribute("name"), property.getAttribute("value")) ;
            }
            catch (Exception ex)
            {
            }
         }
      }
      catch (Exception ee)
      {
      }


   }


   /**
    * Rebuilds a JAR-versioned jar from the server jar's stream. That jar must have its directories
    * first, then an optional manifest, then CHECKSUM.INF. Changed entries come from the stream and
    * unchanged ones from the old local jar, which the caller has already checked can be opened.
    */
   private void updateFile (Version jarName) throws IOException, ModuleException
   {
      File tmp = getTempFile();
      int update = 0;
      int getall = 0;

      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.checking", jarName.getLocalJarName()));

      response = connection.Get(serverPath+jarName.getJarName(), (String) null, REQUEST_HEADERS);
      if (response.getStatusCode() >= 400)
         throw new FileNotFoundException (jarName.getJarName());

      ZipInputStream zIn = new ZipInputStream (response.getInputStream());
      ZipOutputStream zOut = new ZipOutputStream (new FileOutputStream(tmp));

      ZipEntry entry;

      // Leading directory entries are copied across as empty entries.
      while ((entry=zIn.getNextEntry()).isDirectory())
      {
         zOut.putNextEntry(entry);
         zOut.closeEntry();
      }

      if (entry.getName().equals(MANIFEST))
      {
         zOut.putNextEntry(entry);
         byte[] data = getZipBytes(zIn);
         zOut.write(data, 0, data.length);
         zOut.closeEntry();
         entry = zIn.getNextEntry();
      }

      // If CHECKSUM.INF is not where it is expected, incremental update is impossible. The temp
      // file is discarded and the whole jar is downloaded instead.
      if (entry == null || !entry.getName().equals(CHECKSUM))
      {
         zIn.close();
         try
         {
            zOut.close();
         }
         catch (ZipException e)
         {
         }
         finally
         {
            tmp.delete();
         }
         getFile(jarName);
         updated = true;
         return;
      }
      zOut.putNextEntry(entry);
      byte[] data = getZipBytes(zIn);
      zOut.write(data, 0, data.length);
      zOut.closeEntry();

      ParseMft serverChecksums = new ParseMft(data);

      ZipFile old = new ZipFile (getOldVersionName(jarName));

      ParseMft localChecksums;

      try
      {
         localChecksums = new ParseMft(old, old.getEntry(CHECKSUM));
      }
      catch (IOException e)
      {
         localChecksums = new ParseMft();
      }


      String serverManifest = serverChecksums.getProperty(MANIFEST, "");
      String localManifest = localChecksums.getProperty(MANIFEST, "");
      serverChecksums.remove(MANIFEST);
      localChecksums.remove(MANIFEST);

      // Progress denominator, as in updateFileCLASS.
      float total = (float)(serverChecksums.getTotalEntries() - 1);

      while ((entry = zIn.getNextEntry()) != null){
         String key = entry.getName() ;
         // Entries keep coming from the stream while any remaining server checksum differs from
         // the local one. Example: with entries A, B, C and only A changed, A is downloaded and
         // removed. At B every remaining checksum matches, so the loop breaks, and B and C are
         // copied from the old jar below.
         if (!localChecksums.getProperty(key, "").equals(serverChecksums.getProperty(key)) || !compareChecksums(serverChecksums,localChecksums))
         {
            float percentage = update/total;
            msgListener.floatWrite(1, percentage);
            update++;
            msgListener.msgWrite(LocaleMgr.getMessage("httpJar.updating", key+" ["+update+"/"+(int)total+"]"));
            ZipEntry zEntry = new ZipEntry (key);
            zEntry.setCrc(Long.parseLong(serverChecksums.getProperty(key)));
            zEntry.setMethod(entry.getMethod());
            data = getZipBytes (zIn);
            int size = data.length;
            zEntry.setSize(size);
            zEntry.setTime(entry.getTime());
            zOut.putNextEntry(zEntry);
            zOut.write(data, 0, size);
            zOut.closeEntry();
            // Removing the key shrinks what compareChecksums checks and what the copy loop will
            // take from the old jar.
            serverChecksums.remove(key);
         }
         else
            break;
      }
      // No entry taken from the server, tables of equal size and the same manifest checksum: the
      // local jar is kept and the temp file is dropped.
      if (update==0 && localChecksums.size()==serverChecksums.size() && localManifest.equals(serverManifest))
      {
         zOut.close();
         zIn.close();
         old.close();
         tmp.delete();
         return;
      }
      else
      {
         updated = true;
         msgListener.floatWrite(1, update/total);
         Enumeration e = serverChecksums.keys();
         while (e.hasMoreElements())
         {
            String key = (String)e.nextElement();
            getall++;
            float percentage = (update+getall)/total;
            msgListener.floatWrite(1, percentage);

            msgListener.msgWrite(LocaleMgr.getMessage("httpJar.updating", key+"["+(update+getall)+"/"+(int)total+"]"));
            // Remaining keys are read whole from the old jar, with their method and time kept.
            entry = old.getEntry(key);
            DataInputStream oldZin = new DataInputStream(old.getInputStream(entry));
            int size = (int)entry.getSize();
            data = new byte[size];
            oldZin.readFully(data);

            ZipEntry zEntry = new ZipEntry(key);
            zEntry.setSize(size);
            zEntry.setCrc(Long.parseLong(serverChecksums.getProperty(key)));
            zEntry.setMethod(entry.getMethod());
            zEntry.setTime(entry.getTime());
            zOut.putNextEntry(zEntry);
            zOut.write(data, 0, size);
            zOut.closeEntry();
         }

         zOut.close();
         zIn.close();
         old.close();

         File f = new File(getNewVersionName(jarName));
         f.delete();
         // Unlike getFile, a failed rename here is not retried after creating directories.
         if (!tmp.renameTo(f))
         {
            tmp.delete();
            throw new HTTPJarException(f.getPath());
         }
         msgListener.msgWrite(jarName.getLocalJarName()+" updated. (" + (update) + " files from server)");

      }
   }

   /**
    * Takes the first of TMPFILE.0, TMPFILE.1 and so on, in the working directory, that is gone
    * after a delete attempt. A leftover file is reused, unless it cannot be deleted, and then the
    * next number is tried.
    */
   private File getTempFile ()
   {
      File tmp;
      for (int i = 0; ;i++)
      {
         tmp = new File (TMPFILE+i); // this file will be in the current directory...
         tmp.delete();
         if (!tmp.exists())
            break;
      }

      tmpFiles.addElement(tmp);
      return tmp;
   }

   private void HTTPDownloadCLASS (Version jarName) throws IOException, ModuleException, FileNotFoundException
   {
      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.checking", jarName.toString()));
      // Without a version in the JNLP, the version is read from the server jar's manifest.
      if (jarName.getVersion()== null)
         jarName.setVersion(getRemoteVersion(jarName));
      // An exact-version jar whose versioned file already exists is left alone. Every other case
      // goes through the checksum rebuild.
      if (!jarName.needsExactVersion() || ! (new File(getNewVersionName(jarName))).isFile())
         updateFileCLASS(jarName);
   }

   /**
    * Picks between a full download and an incremental update for JAR versioning. A missing,
    * unreadable or empty local jar is downloaded whole. Otherwise the local manifest decides
    * whether an update is needed, and the presence of CHECKSUM.INF decides how it is done.
    */
   private void HTTPDownload (Version jarName) throws IOException, ModuleException, FileNotFoundException
   {
      ZipFile zTest = null;
      ZipEntry entry = null;
      msgListener.msgWrite(LocaleMgr.getMessage("httpJar.checking", jarName.toString()));
      if (jarName.getVersion()== null)
         jarName.setVersion(getRemoteVersion(jarName));
      // A versioned file that already exists holds exactly this version, so nothing is fetched.
      if (jarName.needsExactVersion()){
         if ((new File(getNewVersionName(jarName))).isFile())
            return;
      }
      String oldName = getOldVersionName(jarName);
      try
      {
         ZipInputStream zIn = new ZipInputStream (new FileInputStream (oldName));
         // An archive with no entries is treated like a missing one.
         if (zIn.getNextEntry() == null)
         {
            zIn.close();
            getFile(jarName);
            return;
         }
         zIn.close();
         zTest = new ZipFile (oldName);
      }
      catch (IOException e)
      {
         getFile (jarName);
         return;
      }

      if ((entry=zTest.getEntry(MANIFEST)) != null)
      {
         ParseMft local = new ParseMft(zTest, entry);
         ZipEntry zEntry = zTest.getEntry(CHECKSUM);
         zTest.close();
         // With a local manifest, an update happens only for exact-version or always-download
         // jars, or when Version.isGreaterThan reports the JNLP version as newer than the local
         // Specification-Version.
         if (jarName.needsExactVersion() || jarName.downloadAlways() || jarName.isGreaterThan(local.getProperty(VERSION)))
         {
            if (zEntry != null)
               updateFile(jarName);
            else
               getFile (jarName);
          }
      }
      else
      {
         // Without a local manifest the local version cannot be known, so the jar is always
         // updated.
         ZipEntry zEntry = zTest.getEntry(CHECKSUM);
         zTest.close();
         if (zEntry != null)
            updateFile(jarName);
         else
            getFile(jarName);
      }
   }

   public Hashtable getJnlpGeneralProperties()
   {
      return jnlpGeneralProperties;
   }

   /**
    * Reads the stream to its end in CHUNK_SIZE pieces, growing the result by the size of each
    * piece. Example: 5000 bytes arrive as 4096 and 904 and give a 5000-byte array. An empty stream
    * gives a zero-length array. An EOFException ends reading and keeps the bytes gathered so far.
    */
   private byte[] getZipBytes (InputStream is) throws IOException
   {
      byte[] data = new byte[CHUNK_SIZE];
      byte[] newData = new byte[0];

      try
      {
         int len = is.read(data, 0, CHUNK_SIZE);
         if (len == -1)
            return new byte[0];
         do
         {
            int size = newData.length;
            byte[] tmpData = newData;
            newData = new byte[size + len];

            System.arraycopy(tmpData, 0, newData, 0, size);
            System.arraycopy(data, 0, newData, size, len);

         } while ((len = is.read(data, 0, CHUNK_SIZE)) != -1);
      }
      catch (EOFException e)
      {
      }
      return newData;
   }

   private static String getValidFilename(String filename)
   {
      // Example: "my app:v1?" becomes "my_app_v1_", with backslashes turned into '/'.
      filename = filename.replace('\\', '/').replace(' ', '_');
      filename = filename.replace('<', '_');
      filename = filename.replace('>', '_');
      filename = filename.replace(':', '_');
      filename = filename.replace('*', '_');
      filename = filename.replace('?', '_');
      filename = filename.replace('"', '_');
      filename = filename.replace('|', '_');
      return filename;
   }

   /**
    * True when every key of s has the same value in l. Keys only in l are ignored, and an empty s
    * gives true.
    */
   private boolean compareChecksums(ParseMft s, ParseMft l){
      String key, sp, lp;
      Enumeration e = s.keys();
      while (e.hasMoreElements()){
         key = (String) e.nextElement();
         sp = s.getProperty(key);
         lp = l.getProperty(key, "");
         if (!sp.equals(lp))
            return false;
      }
      return true;
   }

    public String getAppVendor()
    {
        return vendor;
    }

    public Hashtable getMainsDescriptions()
    {
        return(Hashtable) mainsDescription.clone();
    }

    public void finalize()
    {
       // Deletes the temp files left behind by failed or finished updates and stops the connection
       // when the object is collected.
       Enumeration e = tmpFiles.elements();
       while (e.hasMoreElements())
       {
         ((File) e.nextElement()).delete();
       }
       connection.stop();
    }

    public void addProxyAuthorization(String host, int port,
                                      String realm, String username,
                                      String password)
   {
      // Registers the credentials in HTTPClient's static AuthorizationInfo, so they are not tied
      // to this instance's connection.
      AuthorizationInfo.addBasicAuthorization (host, port, realm, username, password);
   }

    private void setupUrlManager ()
    {
      try
      {
          String vendor = System.getProperty("java.vendor");
          String version = System.getProperty("java.version");
          // The first three characters of java.version are parsed, so "1.8.0" gives 1.8. A version
          // string shorter than three characters throws, and the catch below leaves all settings
          // unchanged.
          Double ver = new Double(version.substring(0,3));
          // One vendor's VM gets its own URL stream handler factory. URL accepts a factory only
          // once per JVM, and a second attempt ends in the catch below.
          if (-1<vendor.indexOf("Microsoft"))
          {
              Class cls = Class.forName("com.ms.net.wininet.WininetStreamHandlerFactory");
              if (null != cls)
                  URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) cls.newInstance());
          }
          else if (1.2<= ver.doubleValue())
          { // JDK 1.2 and later
              // On other VMs from 1.2 up, the SSL protocol handler package is put into the handler
              // search path property.
              System.getProperties().put
                  ("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www" +
                   ".protocol");
          }
      }
      catch (Throwable e)
      {
      }
   }

      public static String getFileVersion (String filename)
      {
   // Reads Specification-Version from a local jar's manifest. The result is null when there is no
   // manifest or the file cannot be read as a zip.
   String version = null;
   try
          {
      ZipFile zip = new ZipFile (filename);

      ZipEntry entry = zip.getEntry(MANIFEST);
      if (entry != null)
      {
       version = new ParseMft().parseUntilProperty(zip.getInputStream (entry), VERSION);
      }
      zip.close();
   }
   catch (IOException e)
   {}
   return version;
      }

   /**
    * @param url   an absolute URL giving the base location of the application
    * @exception MalformedURLException
    */
   private void init (URL url) throws MalformedURLException, ModuleException, ProtocolNotSuppException
   {
      // Messages have somewhere to go even before a caller adds a listener.
      addMsgListener (this);
      this.url = url;
      // honor the Microsoft nonProxyHosts setting
      String npl = System.getProperty("com.ms.net.proxyBypassList");
      if (null != npl)
      {
         // That bypass list is separated by ';', while http.nonProxyHosts expects '|'.
         System.getProperties().put("http.nonProxyHosts", npl.replace(';','|'));
      }
      if (url.getProtocol().equalsIgnoreCase("file"))
         try
         {
            // Failures building a file: connection are reported as MalformedURLException, so the
            // constructors throw only the types they declare.
            connection = new FileConnection (url); // all Connection constructors validate their scheme
         }
         catch (IOException ie)
         {
            throw new MalformedURLException (ie.toString());
         }
      else
         connection = new HTTPConnection (url);

      // Lets HTTPClient ask for credentials interactively when a server demands them.
      connection.setAllowUserInteraction(true);
   }

   public String getAppDescription()
   {
       return description;
   }

}
