// Stand-in for the phone's file API (com.siemens.mp.io.file), not the maker's code: the roots are
// the sub-folders of the folder that the system property fs.root names (default "fs").
package com.siemens.mp.io.file;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {

    static File base() {
        String root = System.getProperty("fs.root");
        return new File(root == null ? "fs" : root);
    }

    /** Each sub-folder of the base folder as "name/", in name order. */
    public static Enumeration listRoots() {
        Vector roots = new Vector();
        String[] names = base().list();
        if (names != null) {
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                if (new File(base(), names[i]).isDirectory()) {
                    roots.addElement(names[i] + "/");
                }
            }
        }
        return roots.elements();
    }
}
