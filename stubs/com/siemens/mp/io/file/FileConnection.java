// Stand-in for the phone's file API (com.siemens.mp.io.file), not the maker's code: it works on a
// folder of this machine named by the system property fs.root (default "fs"), where each
// sub-folder is one root and "file:///root/path" is that folder's root/path.
package com.siemens.mp.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Function;

import javax.microedition.io.StreamConnection;

public class FileConnection implements StreamConnection, Function {
    private final File file;

    /** name is the URL without "file:", e.g. "///c/dir/a.txt". */
    public FileConnection(String name) {
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        file = new File(FileSystemRegistry.base(), name);
    }

    /** Opens another connection, for the file: hook (com.sun.cdc.io.j2me.file.Protocol). */
    public Object apply(Object name) {
        return new FileConnection((String) name);
    }

    /** Names of the folder's entries in name order, folders with a trailing "/". */
    public Enumeration list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("not a folder: " + file);
        }
        Arrays.sort(names);
        Vector result = new Vector();
        for (int i = 0; i < names.length; i++) {
            result.addElement(new File(file, names[i]).isDirectory() ? names[i] + "/" : names[i]);
        }
        return result.elements();
    }

    public void close() {
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public long fileSize() throws IOException {
        if (!file.isFile()) {
            throw new IOException("not a file: " + file);
        }
        return file.length();
    }

    public long directorySize(boolean includeSubDirs) throws IOException {
        if (!file.isDirectory()) {
            throw new IOException("not a folder: " + file);
        }
        return sizeOf(file, includeSubDirs);
    }

    private static long sizeOf(File folder, boolean includeSubDirs) {
        long size = 0;
        File[] children = folder.listFiles();
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFile()) {
                size += children[i].length();
            } else if (includeSubDirs) {
                size += sizeOf(children[i], true);
            }
        }
        return size;
    }

    public long totalSize() {
        return file.getTotalSpace();
    }

    public long availableSize() {
        return file.getUsableSpace();
    }

    public void mkdir() throws IOException {
        check(file.mkdir(), "mkdir");
    }

    public void create() throws IOException {
        check(file.createNewFile(), "create");
    }

    public void delete() throws IOException {
        check(file.delete(), "delete");
    }

    /** newName is a bare name; the entry stays in its folder. */
    public void rename(String newName) throws IOException {
        File target = new File(file.getParentFile(), newName);
        check(newName.length() > 0 && !target.exists() && file.renameTo(target), "rename");
    }

    private void check(boolean done, String what) throws IOException {
        if (!done) {
            throw new IOException(what + " failed: " + file);
        }
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }
}
