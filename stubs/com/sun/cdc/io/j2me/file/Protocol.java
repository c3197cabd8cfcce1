// Stand-in hook for the phone's "file:" scheme: MicroEmulator's Connector looks this class up by
// name and it opens a com.siemens.mp.io.file.FileConnection defined by the running MIDlet's class
// loader, so that the MIDlet's cast to FileConnection holds.
package com.sun.cdc.io.j2me.file;

import com.sun.cdc.io.ConnectionBaseInterface;

import java.util.Hashtable;
import java.util.function.Function;

import javax.microedition.io.Connection;

import org.microemu.MIDletBridge;

public class Protocol implements ConnectionBaseInterface {
    /**
     * One FileConnection per MIDlet class loader, made by reflection once, that opens the others:
     * repeated reflection would make the JVM define accessor classes in the MIDlet's loader,
     * which refuses them.
     */
    private static final Hashtable factories = new Hashtable();

    public Connection openPrim(String name, int mode, boolean timeouts) {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        try {
            Function factory = (Function) factories.get(loader);
            if (factory == null) {
                factory = (Function) loader.loadClass("com.siemens.mp.io.file.FileConnection")
                    .getConstructor(new Class[] {String.class}).newInstance(new Object[] {""});
                factories.put(loader, factory);
            }
            return (Connection) factory.apply(name);
        } catch (Exception e) {
            throw new IllegalArgumentException("file:" + name + ": " + e);
        }
    }
}
