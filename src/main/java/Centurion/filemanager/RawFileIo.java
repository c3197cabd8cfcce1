package Centurion.filemanager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * File access through Connector's own streams, for AppState.ioMode 1; paths are as in FileIo,
 * without "file:///".
 */
public final class RawFileIo {

    /** The whole file, or null on any failure. */
    public static byte[] readFile(String path) {
        try {
            InputStream in = Connector.openInputStream("file:///" + path);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            in.close();
            return data.toByteArray();
        } catch (Exception e) {
            // Any failure gives null, not an empty array.
            return null;
        }
    }

    /** Writes data to basePath + path after making its folders; a path ending in "/" is a folder. */
    public static boolean writeFileWithDirs(String basePath, String path, byte[] data) {
        // Makes every parent folder in turn: "a/b/c.txt" makes "a/" then "a/b/". The results are
        // not checked, so a folder that already exists does not stop the write.
        for (int slash = path.indexOf('/'); slash != -1; slash = path.indexOf('/', slash + 1)) {
            FileIo.createDirectory(basePath + path.substring(0, slash + 1));
        }
        // A folder entry needs nothing beyond its folders.
        if (path.endsWith("/")) {
            return true;
        }
        try {
            OutputStream out = Connector.openOutputStream("file:///" + basePath + path);
            out.write(data);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
