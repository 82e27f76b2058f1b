package com.genexus.deployment.client.HTTPJar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
* Parses manifest or other files with the format:
* <p/>
* key1: value<lineEnd>key2: value<lineEnd>...
* key3: multiplevalue1<lineEnd> multiplevalue2 => key3 = multiplevalue1 + multiplevalue2
* <p/>
* The order of key:value lines is irrelevant.
* Lines starting with % or * are treated as comments (ignored).
* Leading whitespace of a value is removed.
* The stream is first read as UTF8; in case of error reading or parsing it,
* it tries again with the platform default encoding. (see load method)
* The filename should follow the Name: key to allow section information.
*
* @see #parseUntilProperty
* @see #removeExtraSpaces to remove extra spaces in a string
*/

public class ParseMft extends Hashtable {

	/**
	 * Reader shared by the parsing methods; each load or parseUntilProperty call replaces it.
	 */
	private BufferedReader inputStream;
	/**
	 * Size of the key buffer and of each value buffer. A key plus its section prefix, or a value,
	 * longer than this throws ArrayIndexOutOfBoundsException, which is not an IOException and so
	 * skips the encoding retry.
	 */
	private static final int MAX_LINE_LENGTH = 255;
	private static final char SECTION_SEPARATOR_CHAR = '&';
	private static final String SECTION_SEPARATOR = "&";

	/**
	 * Last key read; a continuation line appends to the value stored under it.
	 */
	private String entryName;

	/**
	 * Null constructor
	 */
	public ParseMft() {
	}
	
	/**
	 * Constructor for use when reading <code>InputStream</code>
	 * 
	 * @param is InputStream
	 * @throws IOException
	 */
	public ParseMft(InputStream is) throws IOException {
		this.load(readFully(is));
	}

	/**
	 * Constructor for use when reading <code>byte[]</code>
	 *
	 * @param bytes contents to parse
	 * @throws IOException
	 */
	public ParseMft(byte[] bytes) throws IOException {
		this.load(bytes);
	}
	
	/**
	 * Constructor for use when reading <code>ZipEntry</code>
	 *
	 * @param zf ZipFile containing the entry
	 * @param ze ZipEntry to parse
	 * @throws IOException
	 */
	public ParseMft(ZipFile zf, ZipEntry ze) throws IOException {
		// A missing entry leaves the table empty rather than failing.
		if (ze == null) { return; }
		DataInputStream f = new DataInputStream(zf.getInputStream(ze));
		byte[] bytes = new byte[(int) ze.getSize()];
		try {
			f.readFully(bytes);
		} finally {
			f.close();
		}
		this.load(bytes);
	}
	
	public static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];  
		int c ;
		try {
			while((c = is.read(buffer)) != -1) {
				baos.write(buffer, 0, c);
			}
		} catch (EOFException e) {}
		return baos.toByteArray();
	}
	
	public static void main(String args[]) {
		System.err.println("GeneXus ParseMft tester");
		ParseMft parser;
		if (args.length == 0) {
			System.err.println("ParseMft [filename | zipname entryname(case_sensitive)]");
			return;
		}
		try {
			if (args.length < 2) {
				parser = new ParseMft(new FileInputStream(args[0]));
			} else {
				ZipFile zf = new ZipFile(args[0]);
				parser = new ParseMft(zf, zf.getEntry(args[1]));
			}
			Enumeration keys = parser.keys();
			String curKey;
			while (keys.hasMoreElements()) {
				curKey = (String) keys.nextElement();
				System.err.println("Key: " + curKey + " --> " + parser.getProperty(curKey));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}
	
	/**
	 * Each pass gets a fresh stream over the same bytes, so the default-encoding retry starts from
	 * the beginning; an IOException from the retry propagates.
	 */
	private void load(byte[] bytes) throws IOException {
		try {
			 load(new BufferedInputStream(new ByteArrayInputStream(bytes)), true);
		} catch (IOException e) {
			load(new BufferedInputStream(new ByteArrayInputStream(bytes)), false);
		}
	}
	
	private void load(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		// reset() works only if the UTF-8 pass read no more than _READLIMIT bytes past the mark;
		// otherwise reset throws IOException.
		bis.mark(_READLIMIT);
		try {
			 load(bis, true);
		} catch (IOException e) {
			bis.reset();
			load(bis, false);
		}
	}
	
	private void load(InputStream is, boolean utf8) throws IOException {
		if (utf8) {
			inputStream = new BufferedReader(new InputStreamReader(is, "UTF8"));
		} else {
			inputStream = new BufferedReader(new InputStreamReader(is));
		}
		// Start with no section prefix so keys don't inherit a section from an earlier pass.
		sectionOffset = 0;
		keyChars = new char[MAX_LINE_LENGTH];
		try {
			// readEntryName never returns null; the loop ends when EOFException arrives here,
			// which is the normal end of input.
			while ((entryName = readEntryName()) != null) {
				put(entryName, readEntry());
				totalEntries++;
			}
		} catch (EOFException e) {
		} // End of file reached, ok.
		inputStream.close();
	}
	
	/**
	 * Reads one character; turning -1 into EOFException lets the parsing loops skip end checks.
	 */
	private char getChar() throws IOException {
		int b = inputStream.read();
		if (b == -1) {
			throw new EOFException();
		} else {
			return (char) b;
		}
	}

	private int sectionOffset;
	char[] keyChars;
	private int totalEntries = 0;

	/**
	* Returns de total number of entries in this ParseMft instance
	* 
	*/
	public int getTotalEntries() {
		return totalEntries;
	}
	/**
	* Get a property of a section. Equivalent to <code>getProperty(SectionName + "&" + PropertyName)</code>
	*/
	public String getSectionProperty(String section, String entry) {
		return getProperty(section + SECTION_SEPARATOR + entry);
	}

	/**
	* Get a property of a section. Equivalent to <code>getProperty(SectionName + "&" + PropertyName, DefaultValue)</code>
	*/
	public String getSectionProperty(String section, String entry, String defaultValue) {
		return getProperty(section + SECTION_SEPARATOR + entry, defaultValue);
	}

	/**
	 * Values are stored as Strings; a missing key gives null.
	 */
	public String getProperty(String key) {
		if (containsKey(key)) {
			return (String) get(key);
		}
		return null;
	}

	public String getProperty(String key, String defaultValue) {
		if (containsKey(key)) {
			return (String) get(key);
		}
		return defaultValue;
	}

	/**
	 * Reads UTF-8 only, with no retry. Stores entries up to the first full key (section prefix
	 * included) equal to property and returns its value, or null if the stream ends first. The
	 * reader stays open and totalEntries is unchanged.
	 */
	public String parseUntilProperty(InputStream is, String property) throws IOException {
		
		inputStream = new BufferedReader(new InputStreamReader(is, "UTF8"));
		sectionOffset = 0;
		keyChars = new char[MAX_LINE_LENGTH];
		try {
			while (!(entryName = readEntryName()).equals(property)) {
				put(entryName, readEntry());
			}
			String value;
			put(entryName, value = readEntry());
			return value;
		} catch (EOFException e) {
			return null;
		}
		
	}

	/**
	* Removes extra spaces a character replacement table parser.
	* 
	* The deal here, more than processing time is to save memory
	*/
	public static String removeExtraSpaces(String text) {
		// Only ' ' counts as a space; tabs are kept. Example: "  a   b " gives "a b ", where
		// leading spaces go, each run keeps one space and a single trailing space stays.
		int max = text.length();
		char[] out = new char[max];
		if (max == 0) {
			return text;
		}
		int index;
		int i = 0;
		/* Skip spaces at the beginning of the string */
		for(i = 0; i < max;i++){
			if(text.charAt(i) != ' '){
			  break;
			}
		}
		/* Remove more than 1 consecutive space */
		index = 0;
		// A space is dropped when the next char is also a space, so each run keeps only its last
		// space.
		for (; i < max - 1; i++) {
			if (text.charAt(i) != ' ' || text.charAt(i+1) != ' ') { // This way it removes any extra space char for the next, ignoring if they are the same, no problem with multiple spaces
				out[index++] = text.charAt(i);
			}
		}
		// The loop stops one short so charAt(i+1) stays in range; the final char is copied here,
		// unless the text was only spaces.
		if (i < max) out[index++] = text.charAt(i); // There's always one more, to make the distintion above, but in the end it adds it always
		
		return new String(out, 0, index);
	}

	public static Vector parseLine(String input, String separator) {
		Vector elements = new Vector();
		if (input == null) { return elements;}
		// Appending a separator makes the last piece end with one, so it is collected.
		if (!input.endsWith(separator)) { input += separator; }
		int begin = 0, end;
		while ((end = input.indexOf(separator, begin)) != -1){
			elements.addElement(input.substring(begin, end));
			begin = end + separator.length();
			
			while (input.startsWith(separator, begin)) begin += separator.length();
		}
		return elements;
	}

	/**
	 * Returns the first value incluiding blanks
	 */
	private String readEntry() throws IOException {
		char c;
		char[] value = new char[MAX_LINE_LENGTH];
		int index = 0;
		// Whitespace includes line ends, so a key with an empty value takes the next non-blank
		// text as its value; EOF here propagates.
		while(Character.isWhitespace(c = getChar())) { }
		value[index++] = c;
		
		try {
			// The value ends at NUL, CR or LF; EOF after its first char ends it normally.
			while ((c = getChar()) != '\0' && c != '\n' && c!= '\r') {
				value[index++] = c;
			}
		} catch (EOFException e) {
		} // End of file reached, ok.
		return new String(value, 0, index);
	}

	private static final int _READLIMIT = 65536;
	
	/** 
	* Returns the next key name, prefixed with the current section
	*/
	private String readEntryName() throws IOException {
		int i = sectionOffset;
		char c;
		// Skip blank lines.
		while ((c = getChar()) == '\r' || c == '\n') {
		}
		switch (c) {
			// A line starting with a space continues the previous value; readEntry drops its
			// leading whitespace, so "A: ab" followed by " cd" stores "abcd".
			case ' ':
				// A continuation before any key is rejected; under load(byte[]) this triggers the
				// default-encoding retry.
				if (entryName == null) { throw new IOException("Invalid entry"); }
				// We are at the middle of a multiple entry, separated with nL+Space
				put(entryName, (String) get(entryName) + readEntry());
				// Each continuation or comment line adds one recursion level.
				return readEntryName();
			case '%':
			case '*':
				while((c = getChar()) != '\n' && c != '\r'){} // <- Comment
				return readEntryName();
		}
		// Key chars go after the section prefix already held in keyChars[0..sectionOffset).
		keyChars[i++] = c;

		// The key ends at ':' or '='; spaces before it stay part of the key.
		while((c = getChar()) != ':' && c != '=') {
			keyChars[i++] = c;	
		}
		
		// A "Name" key, counted after the prefix, is not stored; its value becomes the prefix for
		// later keys. Example: "Name: ./lib/a.jar" sets sectionOffset to 10 and later keys read
		// "lib/a.jar&Main-Class".
		if ((i == (sectionOffset + 4)) && (keyChars[sectionOffset] == 'N') && (keyChars[sectionOffset + 1] == 'a') && (keyChars[sectionOffset + 2] == 'm') && (keyChars[sectionOffset + 3] == 'e')) {
			entryName = readEntry();
			// A leading "./" is dropped from the section name.
			int start = entryName.startsWith("./") ? 2 : 0 ;
			sectionOffset = entryName.length() - start ;
			entryName.getChars(start, entryName.length(), keyChars, 0);
			keyChars[sectionOffset++] = SECTION_SEPARATOR_CHAR;
			return readEntryName();
		}
		return new String(keyChars, 0, i);
	}

}
