/*
 * Makes the DCOM protocol list and the legacy OLE authentication level in the local machine
 * registry match what the caller asks for, then suggests or offers a reboot when anything was
 * written. DcomSetup reads each value and writes only when it differs. It shows any read or write
 * failure in a message box and returns false. isNT chooses between an informational reboot hint
 * and a prompt that can call ExitWindowsEx.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.ms.dll.DllLib;
import com.ms.wfc.app.Registry;
import com.ms.wfc.app.RegistryKey;
import com.ms.wfc.core.WFCException;
import com.ms.wfc.ui.MessageBox;
import com.ms.win32.Kernel32;
import com.ms.win32.User32;

public class ClientDComSetup
{
	static native int GetLastError();
	protected final static int NO_CHANGE = -1;
	
	/**
	* Returns the pseudo-handle of the current process.
	* @return an integer representing the pseudo-handle of the current process.
	*
	*/
	private static native int GetCurrentProcess();

	/**
	*  Gets a LUID.
	*
	*
	*
	*/
	private static native int LookupPrivilegeValue(String lpSystemName, String lpName, LUID[] lpLuid);

	static native int ExitWindowsEx(int uFlags, int dwReserved);

	private static native int OpenProcessToken(int hProcess, int DesiredAccess, int[] TokenHandle);


	private static native int AdjustTokenPrivileges(int TokenHandle, int DisableAllPrivileges, TOKEN_PRIVILEGES[] NewState, int BufferLength,  TOKEN_PRIVILEGES[] PreviousState,  int[] ReturnLength);
	
	/**
	 * Returns false for a null array; otherwise compares each element with equals, scanning from
	 * the last one.
	 */
	static boolean arrayContains(String arr[],String val) {
		if(arr==null) return false;
		for(int i=arr.length-1;i>=0; i--) {
			if(arr[i].equals(val)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean DcomSetup(boolean useHttp, boolean useTcp, boolean httpFirst, int authlevel , String title)
	{
		final String ncacn_http = "ncacn_http";
		final String ncacn_tcp = "ncacn_ip_tcp";
		String[] oldval = null;
		
		try {
		    RegistryKey dcom = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Rpc", true);
	   		oldval = (String[]) dcom.getValue("DCOM Protocols", null);
		    dcom.close();
		} catch (WFCException ex) {
			MessageBox.show(LocaleMgr.getMessage("err_reading_dcom")+"\n"+ ex.getMessage() , title, 16);
	   		return false;
		}
		// a missing value is treated as an empty protocol list
		int oldLen = (oldval == null) ? 0 : oldval.length;

		// build new value if must
		int cnt=0;
		// cnt counts the requested protocols missing from the current list, so it is also the
		// number of slots the new list needs beyond oldLen.
		if(useHttp) {
			if(!arrayContains(oldval, ncacn_http)) {
				cnt++;
			}
		}
		if(useTcp) {
			if(!arrayContains(oldval, ncacn_tcp)) {
				cnt++;
			}
		}
		boolean bReboot = false;
		String[] newVal;
		// Example: old list {ncacn_ip_tcp, X}, both protocols requested and httpFirst true give
		// cnt 1 and the new list {ncacn_http, ncacn_ip_tcp, X}; the old tcp entry is dropped from
		// its place because it now sits at the front.
		if(cnt>0) {
			newVal= new String[oldLen+cnt];
			int ndx=0;
			if(httpFirst) {
				if(useHttp) 
					newVal[ndx++]=ncacn_http;
				if(useTcp) 
					newVal[ndx++]=ncacn_tcp;
			}
			else{
				if(useTcp) 
					newVal[ndx++]=ncacn_tcp;
				if(useHttp) 
					newVal[ndx++]=ncacn_http;
			}
			// the requested protocols are already in front; an old one not requested stays
			for(int i=0; i<oldLen; i++)
				if(!(useHttp && oldval[i].equals(ncacn_http)) && !(useTcp && oldval[i].equals(ncacn_tcp)))
					newVal[ndx++]=oldval[i];
			
	        try {
	        	// The list is written whole, so old entries other than the two protocols keep
	        	// their relative order after the requested ones.
	        	RegistryKey dcom = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Rpc", false);
	        	dcom.setValue("DCOM Protocols", newVal);
	        	dcom.close();
	            bReboot = true;
			} catch (WFCException e1) {
					MessageBox.show(LocaleMgr.getMessage("err_writing_dcom") + "\n" + e1.getMessage(), title, 16);
		    		return false;
			}
		}
		

		// NO_CHANGE (-1) leaves the authentication level untouched; any other value is written
		// when the stored value is missing or different.
		if(authlevel!=NO_CHANGE) {
			Integer oat = null;
			try {
			    RegistryKey ole = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Ole", true);
				oat = (Integer)ole.getValue("LegacyAuthenticationLevel", null);
				ole.close();
			} catch (WFCException e3) {
				MessageBox.show(LocaleMgr.getMessage("err_reading_ole") + "\n" + e3.getMessage(), title, 16);
				return false;
			}
			if (oat==null || oat.intValue()!=authlevel) { 
				try {
				    RegistryKey ole = Registry.LOCAL_MACHINE.getSubKey("SOFTWARE\\Microsoft\\Ole", false);
					ole.setValue("LegacyAuthenticationLevel", new Integer(authlevel));
					ole.close();
					bReboot=true;
				} catch (WFCException e2) {
					MessageBox.show(LocaleMgr.getMessage("err_writing_ole") + "\n" + e2.getMessage(), title, 16);
					return false;
				}
			}
		}
		// A false result here means nothing was written and no reboot is needed; it is the same
		// result a failure returns.
		if(!bReboot) return false;
		
		// reboot system
		if(isNT()) {
			// On NT-family systems the reboot is only suggested; on Windows 9x the else branch
			// asks the user and calls User32.ExitWindowsEx when the box returns 6.
			MessageBox.show(LocaleMgr.getMessage("suggest_reboot"), title,  64);
		}
		else if(MessageBox.show(LocaleMgr.getMessage("do_reboot"), title,  36)== 6) {
		      User32.ExitWindowsEx(6,0);
		}
		// true means at least one registry value was changed.
		return true;
	}

	private static void AdjustToken() {
		     
		final int ALL_ACCESS = 32 | 8;
		final int PRIV_ENABLED = 0x00000002;
		LUID theLuid = new LUID();
				TOKEN_PRIVILEGES tp = new TOKEN_PRIVILEGES();
				TOKEN_PRIVILEGES oldtp = new TOKEN_PRIVILEGES();

				Kernel32.SetLastError(0);
				int hThis = GetCurrentProcess();

				int uError = Kernel32.GetLastError();
				if (uError!=0){
					MessageBox.show("GetCurrentProcess error=="+ uError, "", 0);
				}
				int [] lpToken = new int[1];
				OpenProcessToken(hThis, ALL_ACCESS , lpToken);
				int hToken = lpToken[0];
				uError = Kernel32.GetLastError();
				if (uError!=0) {
					MessageBox.show("OpenProcessToken error=="+ uError, "", 0);
				}
				LUID [] lpLuid = new LUID[1];
				LookupPrivilegeValue("", "SeShutdownPrivilege", lpLuid);
				theLuid=lpLuid[0];
				uError = Kernel32.GetLastError();
				if (uError!=0) {
					MessageBox.show("LookUpPrivilege error=="+ uError, "", 0);

				}
				tp.PrivilegeCount  = 1;
				tp.TheLuid = theLuid;
				tp.Attributes = PRIV_ENABLED;

				TOKEN_PRIVILEGES [] oldptp = new TOKEN_PRIVILEGES[1];
				int [] lpReturnLength = new int[1];
				TOKEN_PRIVILEGES [] lptp = new TOKEN_PRIVILEGES[1];
				lptp[0] = tp;

				AdjustTokenPrivileges(hToken, 0, lptp, DllLib.sizeOf(oldptp[0]),oldptp, lpReturnLength );

				
				uError = Kernel32.GetLastError();
				if (uError!=0) {
					MessageBox.show("AdjustTokenPrivileges error=="+ uError, "", 0);
				}
			}


/**
 * WIN9X_BIT is the sign bit, so any negative GetVersion result counts as Windows 9x and every
 * other value as NT.
 */
private static boolean isNT(){

	final int WIN9X_BIT=0x80000000;
    int version = Kernel32.GetVersion();
    if ( (version & WIN9X_BIT) != 0) {  //bit 31 is set on Windows 9x
		return false;
	} 
	else {
		return true;
	}
	
}

}
