/*
 * Registers or unregisters a COM server DLL by loading it, looking up its DllRegisterServer or
 * DllUnregisterServer export and invoking it through the native call method. Both methods throw
 * IOException when the library or the export cannot be found. They free the library after the call
 * or when the export is missing. They return true only when the export returns 0.
 */
package com.genexus.deployment.client;

import com.ms.win32.Kernel32;

import java.io.IOException;

public class DllManager {

    static native int call(int proc);

    public static boolean unregisterServer(String dll) throws IOException {
        int h = Kernel32.LoadLibrary(dll);
        if ( h == 0 ) {
            throw new IOException("Cannot find library: " + dll);
        }

        int callee = Kernel32.GetProcAddress(h, "DllUnregisterServer");
        if ( callee == 0 ) {
            Kernel32.FreeLibrary(h);
            throw new IOException("Cannot find function 'DllUnregisterServer' in "+dll);
        }

        int r = DllManager.call(callee);
        Kernel32.FreeLibrary(h);

        return(r == 0);
    }

    public static boolean registerServer(String dll) throws IOException {
        int h = Kernel32.LoadLibrary(dll);
        if ( h == 0 ) {
            throw new IOException("Cannot find library: " + dll);
        }

        int callee = Kernel32.GetProcAddress(h, "DllRegisterServer");
        if ( callee == 0 ) {
            Kernel32.FreeLibrary(h);
            throw new IOException("Cannot find function 'DllRegisterServer' in " + dll);
        }

        int r = DllManager.call(callee);
        Kernel32.FreeLibrary(h);

        return(r == 0);
    }
}
