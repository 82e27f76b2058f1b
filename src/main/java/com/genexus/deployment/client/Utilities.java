/*
 * File helpers for the client: copying files, streams and zip entries, finding executables,
 * checking class path entries and file names, and reversibly scrambling stored text.
 * findFileInPath searches PATH, then the static predefined folders, then the static recursive
 * folders. addPredefinedSearchPaths and addRecursiveSearchPath grow those lists, so folders must
 * be registered before a search that needs them.
 */
package com.genexus.deployment.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;

public class Utilities
{
	/**
	 * Searched directly after the PATH folders; duplicate adds are ignored.
	 */
	private static Vector predefinedSearchPaths = new Vector();
	/**
	 * Each is searched with all its subfolders, depth first.
	 */
	private static Vector recursiveSearchPaths = new Vector();
	private static final String SCRAMBLE_KEY = "GXWSClientData";

	public static boolean isMicrosoft()
	{
		return NativeFunctions.isMicrosoft();
	}

	/**
	 * Returns false on any IOException, including a missing source. The input is closed in
	 * finally, and a copy that fails part way can leave a partial destination.
	 */
	public static boolean copyFile(String from, String to)
	{
		try
		{
			InputStream is = new FileInputStream(from);
			try
			{
				copyFromStream(is, new File(to));
			}
			finally
			{
				is.close();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Writes the stream to dest, creating its folder; the stream is left open.
	 */
	public static void copyFromStream(InputStream is, File dest) throws IOException
	{
		// getAbsoluteFile gives a bare name such as "x.txt" a parent, the current folder, so
		// mkdirs has something to create.
		if (dest.getAbsoluteFile().getParentFile() != null) dest.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(dest);
		try
		{
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) os.write(buffer, 0, len);
		}
		finally
		{
			os.close();
		}
	}

	public static void copyFromZipFile(String zip, String entry, String dest) throws IOException
	{
		ZipFile zf = new ZipFile(zip);
		try
		{
			// Checked first, so a missing entry raises FileNotFoundException naming the zip and
			// the entry.
			if (zf.getEntry(entry) == null) throw new FileNotFoundException(zip + ": " + entry);
			copyFromStream(zf.getInputStream(zf.getEntry(entry)), new File(dest));
		}
		finally
		{
			zf.close();
		}
	}

	public static void addPredefinedSearchPaths(String[] paths)
	{
		for (int i = 0; i < paths.length; i++)
			if (!predefinedSearchPaths.contains(paths[i])) predefinedSearchPaths.addElement(paths[i]);
	}

	public static void addRecursiveSearchPath(String path)
	{
		if (!recursiveSearchPaths.contains(path)) recursiveSearchPaths.addElement(path);
	}

	/**
	 * The full path of an executable: the name itself when it is a file, else the first match in
	 * PATH, the predefined paths and the folders under the recursive paths. On Windows ".exe" is
	 * tried too.
	 */
	public static String findFileInPath(String name) throws IOException
	{
		// For example, on Windows "java" tries "java" and then "java.exe", and each name runs the
		// whole search before the next is tried.
		String[] names = NativeFunctions.isWindows() && !name.toLowerCase().endsWith(".exe") ? new String[] { name, name + ".exe" } : new String[] { name };
		for (int n = 0; n < names.length; n++)
		{
			if (new File(names[n]).isFile()) return new File(names[n]).getAbsolutePath();
			Vector dirs = new Vector();
			// PATH is read again for each name; an unset PATH gives no folders.
			StringTokenizer st = new StringTokenizer(System.getenv("PATH") == null ? "" : System.getenv("PATH"), File.pathSeparator);
			while (st.hasMoreTokens()) dirs.addElement(st.nextToken());
			dirs.addAll(predefinedSearchPaths);
			for (int i = 0; i < dirs.size(); i++)
			{
				File f = new File((String) dirs.elementAt(i), names[n]);
				if (f.isFile()) return f.getAbsolutePath();
			}
			for (int i = 0; i < recursiveSearchPaths.size(); i++)
			{
				String found = findRecursive(new File((String) recursiveSearchPaths.elementAt(i)), names[n]);
				if (found != null) return found;
			}
		}
		throw new FileNotFoundException(name);
	}

	/**
	 * Checks dir itself, then each subfolder in listFiles order, and the first match wins. A null
	 * listing, for a non-folder or an unreadable folder, ends that branch.
	 */
	private static String findRecursive(File dir, String name)
	{
		File f = new File(dir, name);
		if (f.isFile()) return f.getAbsolutePath();
		File[] files = dir.listFiles();
		if (files == null) return null;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				String found = findRecursive(files[i], name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Only jars, zips and folders go into a class path.
	 */
	public static boolean isValidClasspath(String entry)
	{
		String lower = entry.trim().toLowerCase();
		// An extension check needs no existing file, but a folder must exist. For example, "
		// lib.JAR " passes after trimming and lowercasing.
		return lower.endsWith(".jar") || lower.endsWith(".zip") || (lower.length() > 0 && new File(entry).isDirectory());
	}

	public static String setValidFilename(String filename)
	{
		// Each character Windows forbids in file names becomes '_', so "App: v1/2" becomes "App_
		// v1_2".
		char[] invalid = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
		for (int i = 0; i < invalid.length; i++) filename = filename.replace(invalid[i], '_');
		return filename;
	}

	/**
	 * Encodes stored credentials: each char is mixed with a key and written as four hex digits.
	 */
	public static String scramble(String text)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			// OR-ing with 0x10000 makes toHexString give five digits, so dropping the first leaves
			// four with leading zeros. For example, 'A' (0x41) XOR 'G' (0x47) is 0x6, which gives
			// "10006" and then "0006".
			String hex = Integer.toHexString(0x10000 | (text.charAt(i) ^ SCRAMBLE_KEY.charAt(i % SCRAMBLE_KEY.length())));
			out.append(hex.substring(1));
		}
		return out.toString();
	}

	/**
	 * Reverses scramble; null gives "", and text that scramble did not write is returned as it is.
	 */
	public static String descramble(String text)
	{
		if (text == null) return "";
		// A length that is not a multiple of 4 cannot come from scramble, so the text is returned
		// as it is; a block that is not hex is handled the same way below.
		if (text.length() % 4 != 0) return text;
		StringBuffer out = new StringBuffer();
		try
		{
			for (int i = 0; i < text.length() / 4; i++)
				out.append((char) (Integer.parseInt(text.substring(4 * i, 4 * i + 4), 16) ^ SCRAMBLE_KEY.charAt(i % SCRAMBLE_KEY.length())));
		}
		catch (NumberFormatException e)
		{
			return text;
		}
		return out.toString();
	}
}
