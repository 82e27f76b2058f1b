/*
 * Holds one jar's remote name, local file name, version string and flags, built either from three
 * separate values or from one line parsed by parseLine. Remote names always use '/', while local
 * names use the platform's separator. Dotted version strings are ordered by isGreaterThan, and
 * equals looks only at the remote name.
 */
package com.genexus.deployment.client.HTTPJar;

import java.io.File;

public class Version {
	private String jarName, localJarName, jarVersion;
	private boolean exactVersion = false;
	private boolean downloadAlways = false;
	private static char separator         = File.separatorChar;
	/**
	 * Whichever of '/' and '\\' the platform does not use, so replacing it with separator turns a
	 * local name into native form.
	 */
	private static char alternateSeparator;
	static {alternateSeparator = (File.separatorChar == '\\') ? '/' : '\\';}

	public static final int VERSIONING_UNKNOWN = -1;
	public static final int VERSIONING_JAR = 0;
	public static final int VERSIONING_CRC = 1;
	public static final int VERSIONING_CLASS = 2;
	/**
	 * Stays VERSIONING_UNKNOWN until setVersioningType runs; toString then reports "UNKNOWN
	 * versioning!".
	 */
	private int versioningType = VERSIONING_UNKNOWN; // default is unknown
	
	/**
	* Valid values are Version.VERSIONING_*
	*/
	public int getVersioningType() {
		return versioningType;
	}
	
	public void setNeedsExactVersion(boolean needsExactVersion) {
		this.exactVersion = needsExactVersion;
	}
	
	public boolean downloadAlways() {
		return this.downloadAlways;
	}
	
	public String toString() {
		switch (getVersioningType()) {
			case VERSIONING_JAR:
				return ((jarName == null ?"" : jarName + " -> ") + (localJarName == null ?"" : localJarName) + " => Version " + ((jarVersion == null) ?"N/A" :jarVersion));
			case VERSIONING_CRC:
				return ((jarName == null ?"" : jarName + " -> ") + (localJarName == null ?"" : localJarName) + " => CRC versioning");
			case VERSIONING_CLASS:
				return ((jarName == null ?"" : jarName + " -> ") + (localJarName == null ?"" : localJarName) + " => CLASS versioning -> " + ((jarVersion == null) ?"N/A" :jarVersion));
			default:
				return ((jarName == null ?"" : jarName + " -> ") + (localJarName == null ?"" : localJarName) + " => UNKNOWN versioning!");
		}
	}
		
	public Version(String jarNameAndVersion) {
		parseLine(jarNameAndVersion);
	}

	public Version(String jarName, String localJarName, String jarVersion) {
		this.jarName = jarName.replace('\\', '/');
		// jarName must be non-null; with no local name given, the local name is the normalized
		// jarName with native separators.
		this.localJarName = (localJarName != null) ? localJarName.replace(alternateSeparator, separator) : this.jarName.replace(alternateSeparator, separator);
		this.jarVersion = jarVersion;
	}

	public boolean isGreaterThan(Version version) {
 		return isGreaterThan(version.jarVersion);
	}
	
	public boolean isGreaterThan(String actJarVersion) {
		return isGreaterThan(this.jarVersion, actJarVersion);
	}

	/**
	 * Null handling comes first: a null version1 is never greater, and any non-null version1 beats
	 * a null version2.
	 */
	public static boolean isGreaterThan(String version1, String version2){

		if (version1 == null) 
			return false;
		
		if (version2 == null)
			return true;
				
		// Only '.' splits segments, so characters such as '/' or ':' become '_' and stay inside
		// one segment, e.g. "1/2" compares as the single segment "1_2".
		version1 = replaceInvalidFileNameCharacters(version1);
		version2 = replaceInvalidFileNameCharacters(version2);
		
		int start = 0, end, start2 = 0, end2;
		String strVersion = version1 + ".", strVersion2 = version2 + ".";
		
		// Searched in strVersion, so a version1 without '.' still has its one segment compared.
		end = strVersion.indexOf('.');

		// Segments are compared by length first, then lexicographically
		while (end != -1) {
			
			end2 = strVersion2.indexOf('.', start2);
			
			// version2 has no segment left while version1 still has one: "1.0.1" is greater
			// than "1.0".
			if (end2 == -1) {
				return true;
			}

			// Earlier segments matched in length and text, so start equals start2 and this
			// difference of end positions is the difference in segment lengths; "1.10" vs "1.9"
			// gives 4 - 3 = 1, so greater.
			int compId = end - end2;
			
			if (compId == 0) {
				// Same length, so plain string order decides, e.g. "1.5" beats "1.3".
				compId = strVersion.substring(start, end).compareTo(strVersion2.substring(start2, end2));
			}
			
			if (compId > 0) {
				return true;
			}
			
			if (compId < 0) {
				return false;
			}
			
			end = strVersion.indexOf('.', start = end+1);
			start2 = end2+1;
		}
		
		// version1 ran out of segments with all of them equal: "1.0" is not greater than "1.0" or
		// than "1.0.1".
		return false; // not greater
	}

	private static String replaceInvalidFileNameCharacters(String fileName) {
		if (fileName == null) {
			return null;
		}
		return fileName.replace('"', '_').replace('\\', '_').replace('/', '_').replace(':', '_').replace('*', '_').replace('<', '_').replace('>', '_').replace('|', '_').replace('?', '_');
	}

	public String getVersion() {
		return this.jarVersion;
	}
	
	public void setVersion(String jarVersion) {
		this.jarVersion = jarVersion;
	}
	public boolean needsExactVersion() {
		return this.exactVersion;
	}
	public void setDownloadAlways(boolean downloadAlways) {
		this.downloadAlways = downloadAlways;
	}
	
	/**
	 * Two Versions are equal when their remote names match, whatever their versions; other objects
	 * fall back to identity.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Version)) { return super.equals(o); }
		if (this.jarName.equals(((Version)o).jarName)) { return true; }
		return false;
	}
	
	private Object[] extraInfo;
	public void setExtraInfo(Object[] extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	public Object[] getExtraInfo() {
		return extraInfo;
	}

	public String getJarName() {
		return jarName;
	}

	public String getLocalJarName() {
		return localJarName;
	}
	
	public void setLocalJarName(String s) {
		localJarName = s;
	}

	/**
	 * Whichever of '&' and '#' comes first ends the remote name, the text between them is the
	 * local name, and the text after the second one is the version; "a.jar&b.jar#2" gives "a.jar",
	 * "b.jar", "2".
	 */
	private void parseLine(String jarNameAndVersion) {
		if (jarNameAndVersion == null) { return; }
		int idxAnd = jarNameAndVersion.indexOf('&');
		int idxHash = jarNameAndVersion.indexOf('#');
		// Also true when both are -1, because the indexes are then equal.
		if (idxHash >= idxAnd) {
			if (idxHash == -1) { // Neither '&' nor '#'
				this.jarName = jarNameAndVersion.replace('\\', '/');
				this.localJarName = this.jarName.replace(alternateSeparator, separator);
				this.jarVersion = null;
			} else { // '#' present
				if (idxAnd != -1) { // '&' before '#'
					this.jarName = jarNameAndVersion.substring(0, idxAnd).replace('\\', '/');
					this.localJarName = jarNameAndVersion.substring(idxAnd + 1, idxHash).replace(alternateSeparator, separator);
					this.jarVersion = jarNameAndVersion.substring(idxHash + 1);
				} else { // Only '#'
					this.jarName = jarNameAndVersion.substring(0, idxHash).replace('\\', '/');
					this.localJarName = this.jarName.replace(alternateSeparator, separator);
					this.jarVersion = jarNameAndVersion.substring(idxHash + 1);
				}
			}
		} else {
			// Same split with the separators swapped, so "a.jar#b.jar&2" also yields local name
			// "b.jar" and version "2".
			if (idxHash != -1) { // '#' before '&'
				this.jarName = jarNameAndVersion.substring(0, idxHash).replace('\\', '/');
				this.localJarName = jarNameAndVersion.substring(idxHash + 1, idxAnd).replace(alternateSeparator, separator);
				this.jarVersion = jarNameAndVersion.substring(idxAnd + 1);
			} else { // Only '&'
				// Without '#' there is no version, and everything after '&' is the local name.
				this.jarName = jarNameAndVersion.substring(0, idxAnd).replace('\\', '/');
				this.localJarName = jarNameAndVersion.substring(idxAnd + 1).replace(alternateSeparator, separator);
				this.jarVersion = null;
			}
		}
		
	}
	
	public void setVersioningType(int versioningType) {
		this.versioningType = versioningType;
	}
}
