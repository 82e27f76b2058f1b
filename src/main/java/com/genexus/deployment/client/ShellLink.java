/*
 * Writes a Windows shortcut file byte by byte through createLink, using small helpers that emit
 * little-endian shorts, ints, longs and UTF-16 characters into a RandomAccessFile. createLink
 * writes the fixed header, then an optional item ID list built from the target's directory names
 * and their short forms from getShortName. After that come a link-info block with the volume
 * binding and path, and then the length-prefixed strings. Sizes and offsets written early are
 * computed from the lengths of strings written later, so every count must match the bytes that
 * follow it.
 */
package com.genexus.deployment.client;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * This class creates shortcuts
 * 
 */
public class ShellLink
{

	/**
	 * Written verbatim as the first 20 bytes of every link, before the flags.
	 */
	private static byte [] ID = new byte[]
				{
				  // size
					76, 0, 0, 0,
					// GUID
					1, 20, 2, 0, 0, 0, 0, 0, (byte)192, 0, 0, 0, 0, 0, 0, 70,
				};
	/**
	 * createLink copies this into a local, so per-link flag bits never change the static value.
	 */
	private static int FLAGS = 0xBE;
	private static int FILEATT = 0xA0;
	private static int SHOWWND = 1;

	private static void writeByte(RandomAccessFile _out, int value) throws IOException
	{
		// Only the low 8 bits reach the stream.
		_out.writeByte(value % 256);
	}

	private static void writeLong(RandomAccessFile _out, long value) throws IOException
	{
		// Little-endian, least significant byte first: e.g. 0x0102 gives 02 01 followed by six
		// zero bytes.
		_out.write((int)(value % 256));
		_out.write((int)((value >> 8) % 256));
		_out.write((int)((value >> 16) % 256));
		_out.write((int)((value >> 24) % 256));
		_out.write((int)((value >> 32) % 256));
		_out.write((int)((value >> 40) % 256));
		_out.write((int)((value >> 48) % 256));
		_out.write((int)((value >> 56) % 256));
	}

	private static void writeShort(RandomAccessFile _out, int value) throws IOException
	{
		_out.write(value % 256);
		_out.write((value >> 8) % 256);
	}

	/**
	 * Writes no terminator and no length; callers write the character count with writeShort first,
	 * and each char becomes two bytes, low byte first.
	 */
	private static void writeUnicode(RandomAccessFile _out, String text) throws IOException
	{
		for (int i=0; i < text.length(); i++)
			writeShort(_out, (int)text.charAt(i));
	}

	private static void writeInt(RandomAccessFile _out, int value)	throws IOException
	{
		_out.write(value % 256);
		_out.write((value >> 8) % 256);
		_out.write((value >> 16) % 256);
		_out.write((value >> 24) % 256);
	}

	public static void createLink(String filename, String path, String description, 
								  String workDir, String icon, String args, int iconId, boolean makeAbsolute, String binding, int hotkeys)
		throws IOException
	{
	    // Create the directory in which the link will be stored.
	    try
	    {
		    // If filename has no separator, lastIndexOf gives -1, substring throws, and the empty
		    // catch skips creating the directory.
		    new File((new File(filename.substring(0, 
				filename.lastIndexOf(File.separator)))).getAbsolutePath()).mkdirs();
	    }
	    catch (Exception e)
	    {
	    }

		// The item ID list flag belongs to this link alone.
		int linkFlags = FLAGS;
		if (makeAbsolute)
			linkFlags |= 1;

		int showWnd = SHOWWND;

	    // RandomAccessFile in rw mode keeps an existing file's old length, so deleting it first
	    // stops stale bytes from trailing the new, shorter content.
	    new File(filename).delete();

	    RandomAccessFile out = new RandomAccessFile(filename, "rw");

	    long currentTime = new Date().getTime();

	    long ctime = currentTime;
	    long atime = currentTime;
	    long mtime = currentTime;

	    // This flag and the args block written at the end must agree: the arguments string is
	    // emitted only when args is non-null.
	    linkFlags |= (args == null) ? 0 : 0x00000040;

	    String referencedFile = Utilities.findFileInPath(path);
	    String absolutePath = new File(referencedFile).getParent();
	    String fileName = new File(referencedFile).getName();

	    out.write(ID);
	    writeInt(out, linkFlags);
	    writeInt(out, FILEATT);
	    writeLong(out, ctime);
	    writeLong(out, atime);
	    writeLong(out, mtime);
	    writeInt(out, (int)(new File(referencedFile)).length()); // Filesize  
	    writeInt(out, ((args == null) ? 0 : iconId)); // Icon #
	    writeInt(out, showWnd); // window state

	    // Hot key and reserved
	    writeInt(out, 0);
	    writeInt(out, 0);
		writeInt(out, 0);


	    if (makeAbsolute)
	    {
		    // Item ID list: computer, drive, folders and the file itself
		    String longname = absolutePath;
		    if (!longname.endsWith(File.separator))
			longname += File.separatorChar;
		    // Skips the first three characters as the drive prefix. E.g. "C:\Apps\Tool" yields
		    // folders Apps and Tool, itemCount 3, and totalChars 8 before the file's short name is
		    // added.
		    int nextSep = 3;
		    int itemCount = 1;
		    int totalChars = 0;
		    int startPos = 3;
		    while ((nextSep = longname.indexOf(File.separator, startPos)) != -1)
		    {
				// Get shortname
				String shortpath = getShortName(longname.substring(startPos, nextSep));
				totalChars += shortpath.length();
				startPos = nextSep + 1;
				itemCount ++;
		    }
		    String finalshort = getShortName(fileName);
		    totalChars += finalshort.length();

		    // ItemID size
		    int listsize = 46 + (15 * itemCount) + absolutePath.length() + fileName.length() + totalChars;
		    // For that example with file name "run.exe" (whose short form is the same), the size
		    // is 46 + 45 + 12 + 7 + 15 = 125.
		    writeShort(out, listsize);
		    
		    writeShort(out, 0x14);  // item size
		    writeShort(out, 0x501F);// type

		    // My Computer class id
		    writeInt(out, 0x20D04FE0);
	    writeInt(out, 0x10693AEA);
	    writeInt(out, 0x0008D8A2);
	    writeInt(out, 0x9D30302B);

	    // Drive item
	    writeShort(out, 0x19);
	    // The drive item takes the first three characters of absolutePath, so the path must have
	    // at least three.
	    writeByte(out, 0x23);
	    
	    // write out drive specs
	    out.writeBytes(absolutePath.substring(0,3));

	    writeLong(out, 0x00);
	    writeLong(out, 0x00);
	    writeByte(out, 0x00);

	    writeShort(out, 0x1331);

	    longname = absolutePath + File.separator;
	    nextSep = longname.indexOf(File.separatorChar, 3);
	    startPos = 3;
	    while (nextSep != -1)
	    {
			String shortpath = getShortName(absolutePath.substring(startPos, nextSep));
			// 2 bytes size, 2 type, 4 file size, 4 date, 2 attributes
			// and 2 null terminators, plus both names.
			int length = 16 + shortpath.length() + nextSep - startPos;
			// For "Apps" both names have four characters, giving an item length of 16 + 4 + 4 =
			// 24.
			writeShort(out, length);

			writeShort(out, 0x0031); // folder item
			writeInt(out, 0x00000000); //file size
			writeInt(out, 0xAA3C2891); //date of modification
			writeShort(out, 0x0010); // attributes (directory)


			out.writeBytes(absolutePath.substring(startPos, nextSep));
			writeByte(out, 0);

			out.writeBytes(shortpath);
			writeByte(out, 0);			

			startPos = nextSep + 1;
			// Searches the same separator-terminated string, so the last folder before the file is
			// also emitted.
			nextSep =  (absolutePath + File.separator).indexOf(File.separatorChar, nextSep + 1);
	    }

	    // The ending element

	    int length = 16 + fileName.length() + finalshort.length();

	    // For "run.exe" the file item length is 16 + 7 + 7 = 30.
	    writeShort(out, length);
	    
	    writeShort(out, 0x0032); // file item
	    writeInt(out, 0xC710); // file size
		writeInt(out, 0x60012787); //date of modification
	    writeShort(out, 0x0020); //attributes
	    

	    out.writeBytes(fileName);
	    writeByte(out, 0);			

	    out.writeBytes(finalshort);
	    writeByte(out, 0);			

	    // A zero size ends the item ID list.
	    writeShort(out, 0);
	    }

		// Link info
		writeInt(out, 28 + (binding.length() + 17) + (absolutePath.length() + 1) + (fileName.length() + 1)); // size
		// The block size just written adds 28 to the volume id (binding length + 17), the local
		// path and the file name, each with a terminator; e.g. binding "DATA", "C:\Apps\Tool" and
		// "run.exe" give 28 + 21 + 13 + 8 = 70.
		writeInt(out, 28); // header size
		writeInt(out, 1); // volume id and local path present
	    writeInt(out, 28); // ofs to volume id table
	    writeInt(out, 28 + (binding.length() + 17)); // ofs to local path
	    writeInt(out, 0); // no network path
	    writeInt(out, 28 + (binding.length() + 17) + (absolutePath.length() + 1)); // ofs to path suffix

	    // Volume id
	    writeInt(out, binding.length() + 17); // volume id size
	    writeInt(out, 3); // drive type
	    writeInt(out, hotkeys);
	    writeInt(out, 16); // ofs to volume label

	    out.writeBytes(binding);
	    writeByte(out, 0);

	    out.writeBytes(absolutePath);
	    writeByte(out, 0);

	    out.writeBytes(fileName);
	    writeByte(out, 0);

		// Each string is its character count followed by UTF-16 units; description, workDir, icon
		// and binding are dereferenced with no null check, so they must be non-null.
		writeShort(out, description.length());
		writeUnicode(out, description);

		writeShort(out, referencedFile.length());
		writeUnicode(out, referencedFile);

		writeShort(out, workDir.length());
		writeUnicode(out, workDir);

		writeShort(out, icon.length());
		writeUnicode(out, icon);

	    if (args != null)
	    {
			writeShort(out, args.length());
			writeUnicode(out, args);
	    }


	    writeInt(out,  0); // reserved

	    out.close();
	}

	private static String getShortName(String input)
	{
		try
		{
			// Cuts a name to an 8.3-style form: "Documents.txt" keeps "Document" before the dot,
			// "readme.html" keeps three extension characters as "readme.htm", and "Program Files",
			// which has no dot, becomes "Program ".
			int pos = 0;
			if ((pos = input.indexOf('.')) > 8)
				input = input.substring(0,8) + input.substring(pos);
			pos = input.indexOf('.');
			if (pos == -1 && input.length() > 8)
				input = input.substring(0,8);
			else if (pos != -1 && input.length() > pos + 4)
				input = input.substring(0,(pos + 4));
		}
		catch (Exception e)
		{
			// If an exception occurs, the fallback keeps only the first eight characters.
			if (input.length() > 8)
				input = input.substring(0,8);
		}
		return input;
	}


}
