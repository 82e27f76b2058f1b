package com.genexus.deployment.client.HTTPJar;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses INI files with the format:
 * <p/>
 * key=value<lineEnd>...<lineEnd>[section]<lineEnd>key=value<lineEnd>...
 * <p/>
 * Entries before the first [section] are the general properties. A key ends at '=' or at ':'
 * followed by a blank, so manifests ("Key: value") read through the same class; a line starting
 * with a space continues the previous value and a line starting with ';' is a comment.
 * A store opened on a file writes itself back on every change unless setAutoSave(false).
 *
 * @see ParseMft
 */
public class ParseINI {

	private Hashtable general = new Hashtable();
	/**
	 * Section names in the order they were read or created; each maps to its key-value Hashtable.
	 */
	private Vector sections = new Vector();
	private Hashtable sectionTable = new Hashtable();
	private String fileName = null;
	private boolean autoSave = true;

	public ParseINI() {
	}

	/**
	 * A missing file gives an empty store, which is written there on the first change.
	 */
	public ParseINI(String fileName) throws IOException {
		this.fileName = fileName;
		if (new File(fileName).isFile()) {
			FileInputStream fis = new FileInputStream(fileName);
			try {
				load(fis);
			} finally {
				fis.close();
			}
		}
	}

	public ParseINI(InputStream is) throws IOException {
		load(is);
	}

	private void load(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
		Hashtable current = general;
		String line, lastKey = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith(" ") && lastKey != null) {
				current.put(lastKey, current.get(lastKey) + line.substring(1));
				continue;
			}
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				current = section(line.substring(1, line.length() - 1), true);
				lastKey = null;
				continue;
			}
			int end = keyEnd(line);
			if (end <= 0) continue;
			lastKey = line.substring(0, end).trim();
			current.put(lastKey, line.substring(end + 1).trim());
		}
	}

	private static int keyEnd(String line) {
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '=') return i;
			if (c == ':' && (i + 1 == line.length() || line.charAt(i + 1) == ' ' || line.charAt(i + 1) == '\t')) return i;
		}
		return -1;
	}

	private synchronized Hashtable section(String name, boolean create) {
		Hashtable table = (Hashtable) sectionTable.get(name);
		if (table == null && create) {
			table = new Hashtable();
			sectionTable.put(name, table);
			sections.addElement(name);
		}
		return table;
	}

	private void changed() {
		if (autoSave && fileName != null) {
			try {
				save();
			} catch (IOException e) {
			}
		}
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public synchronized void save() throws IOException {
		if (fileName == null) return;
		File file = new File(fileName);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
		write(out, general);
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			out.println();
			out.println("[" + name + "]");
			write(out, (Hashtable) sectionTable.get(name));
		}
		out.close();
		if (out.checkError()) throw new IOException("Cannot write " + fileName);
	}

	private static void write(PrintWriter out, Hashtable table) {
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			out.println(key + "=" + table.get(key));
		}
	}

	/**
	 * Splits input on separator: repeated separators count as one, and double quotes group text
	 * holding separators and are dropped, as a shell does. Example: "java  -cp \"/a b/x.jar\":y.jar Main"
	 * with " " gives [java, -cp, /a b/x.jar:y.jar, Main], and "\"\"" gives one empty token.
	 * A leading separator gives an empty first token, except a blank one, which is skipped as
	 * blanks before a command are. A null input gives an empty Vector.
	 */
	public static Vector parseLine(String input, String separator) {
		Vector elements = new Vector();
		if (input == null) { return elements; }
		int i = 0;
		while (separator.trim().length() == 0 && input.startsWith(separator, i)) i += separator.length();
		StringBuffer token = new StringBuffer();
		boolean quoted = false, inQuotes = false;
		while (i < input.length()) {
			char c = input.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
				quoted = true;
				i++;
			} else if (!inQuotes && input.startsWith(separator, i)) {
				elements.addElement(token.toString());
				token.setLength(0);
				quoted = false;
				while (input.startsWith(separator, i)) i += separator.length();
			} else {
				token.append(c);
				i++;
			}
		}
		if (token.length() > 0 || quoted) elements.addElement(token.toString());
		return elements;
	}

	public static String removeExtraSpaces(String text) {
		return ParseMft.removeExtraSpaces(text);
	}

	public synchronized String getProperty(String section, String key) {
		Hashtable table = section(section, false);
		return table == null ? null : (String) table.get(key);
	}

	public String getProperty(String section, String key, String defaultValue) {
		String value = getProperty(section, key);
		return value == null ? defaultValue : value;
	}

	public synchronized void setProperty(String section, String key, String value) {
		section(section, true).put(key, value);
		changed();
	}

	public synchronized void removeProperty(String section, String key) {
		Hashtable table = section(section, false);
		if (table != null && table.remove(key) != null) changed();
	}

	public synchronized String getGeneralProperty(String key) {
		return (String) general.get(key);
	}

	public String getGeneralProperty(String key, String defaultValue) {
		String value = getGeneralProperty(key);
		return value == null ? defaultValue : value;
	}

	public synchronized void setGeneralProperty(String key, String value) {
		general.put(key, value);
		changed();
	}

	public synchronized void removeGeneralProperty(String key) {
		if (general.remove(key) != null) changed();
	}

	/**
	 * Sets the general property only when it is not there yet.
	 */
	public synchronized void setupGeneralProperty(String key, String value) {
		if (!general.containsKey(key) && value != null) setGeneralProperty(key, value);
	}

	public boolean getBooleanProperty(String section, String key, boolean defaultValue) {
		return Boolean.valueOf(getProperty(section, key, String.valueOf(defaultValue)).trim()).booleanValue();
	}

	public boolean getBooleanGeneralProperty(String key, boolean defaultValue) {
		return Boolean.valueOf(getGeneralProperty(key, String.valueOf(defaultValue)).trim()).booleanValue();
	}

	public void setBooleanGeneralProperty(String key, boolean value) {
		setGeneralProperty(key, String.valueOf(value));
	}

	/**
	 * The section's value, else the general one, else the default.
	 */
	public String getLookupProperty(String section, String key, String defaultValue) {
		String value = getProperty(section, key);
		return value != null ? value : getGeneralProperty(key, defaultValue);
	}

	private static String addItem(String list, String item, String separator) {
		if (parseLine(list, separator).contains(item)) return null;
		return (list == null || list.length() == 0) ? item : (list.endsWith(separator) ? list : list + separator) + item;
	}

	private static String removeItem(String list, String item, String separator) {
		Vector items = parseLine(list, separator);
		if (!items.removeElement(item)) return null;
		String result = "";
		for (Enumeration e = items.elements(); e.hasMoreElements();)
			result += (result.length() == 0 ? "" : separator) + e.nextElement();
		return result;
	}

	/**
	 * Appends item to the list held in the property unless it is there; true when it was added.
	 */
	public synchronized boolean addItemToProperty(String section, String key, String item, String separator) {
		String list = addItem(getProperty(section, key), item, separator);
		if (list != null) setProperty(section, key, list);
		return list != null;
	}

	public synchronized boolean addItemToGeneralProperty(String key, String item, String separator) {
		String list = addItem(getGeneralProperty(key), item, separator);
		if (list != null) setGeneralProperty(key, list);
		return list != null;
	}

	public synchronized boolean removeItemFromGeneralProperty(String key, String item, String separator) {
		String list = removeItem(getGeneralProperty(key), item, separator);
		if (list != null) setGeneralProperty(key, list);
		return list != null;
	}

	public synchronized Enumeration sectionNames() {
		return ((Vector) sections.clone()).elements();
	}

	public boolean sectionExists(String section) {
		return section(section, false) != null;
	}

	/**
	 * The section's own key-value table, or null when there is no such section.
	 */
	public Hashtable getSection(String section) {
		return section(section, false);
	}

	public synchronized void removeSection(String section) {
		if (sectionTable.remove(section) != null) {
			sections.removeElement(section);
			changed();
		}
	}

	/**
	 * False when newName already exists or oldName does not.
	 */
	public synchronized boolean renameSection(String newName, String oldName) {
		if (sectionExists(newName) || !sectionExists(oldName)) return false;
		sectionTable.put(newName, sectionTable.remove(oldName));
		sections.setElementAt(newName, sections.indexOf(oldName));
		changed();
		return true;
	}

	/**
	 * The name under which a section is stored, matched without regard to case; the name itself
	 * when no section matches.
	 */
	public synchronized String getAlias(String section) {
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.equalsIgnoreCase(section)) return name;
		}
		return section;
	}

	/**
	 * Writes the section, and the general properties when withGeneral, as a self-delimited block
	 * of writeUTF strings, so protocol lines may follow on the same stream.
	 */
	public synchronized void serializeSection(String section, OutputStream os, boolean withGeneral) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		out.writeUTF(section);
		out.writeBoolean(withGeneral);
		if (withGeneral) writeTable(out, general);
		Hashtable table = section(section, false);
		writeTable(out, table == null ? new Hashtable() : table);
		out.flush();
	}

	private static void writeTable(DataOutputStream out, Hashtable table) throws IOException {
		out.writeInt(table.size());
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			out.writeUTF(key);
			out.writeUTF((String) table.get(key));
		}
	}

	private static Hashtable readTable(DataInputStream in) throws IOException {
		Hashtable table = new Hashtable();
		for (int i = in.readInt(); i > 0; i--) {
			String key = in.readUTF();
			table.put(key, in.readUTF());
		}
		return table;
	}

	/**
	 * Reads a block written by serializeSection and replaces this store's copy of the section (and
	 * of the general properties, when they were sent) with it. Returns the section's name.
	 */
	public String unserializeSection(DataInputStream in) throws IOException {
		String name = in.readUTF();
		Hashtable newGeneral = in.readBoolean() ? readTable(in) : null;
		Hashtable table = readTable(in);
		synchronized (this) {
			if (newGeneral != null) general = newGeneral;
			if (!sectionTable.containsKey(name)) sections.addElement(name);
			sectionTable.put(name, table);
			changed();
		}
		return name;
	}
}
