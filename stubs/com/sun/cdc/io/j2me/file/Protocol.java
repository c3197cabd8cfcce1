// Stand-in hook for the phone's "file:" scheme: MicroEmulator's Connector looks this class up by
// name and it opens a com.siemens.mp.io.file.FileConnection defined by the running MIDlet's class
// loader, so that the MIDlet's cast to FileConnection holds.
package com.sun.cdc.io.j2me.file;

import com.sun.cdc.io.ConnectionBaseInterface;

import javax.microedition.io.Connection;

import org.microemu.MIDletBridge;

public class Protocol implements ConnectionBaseInterface {

    public Connection openPrim(String name, int mode, boolean timeouts) {
        try {
            Class type = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
                .loadClass("com.siemens.mp.io.file.FileConnection");
            return (Connection) type.getConstructor(new Class[] {String.class})
                .newInstance(new Object[] {name});
        } catch (Exception e) {
            throw new IllegalArgumentException("file:" + name + ": " + e);
        }
    }
}
