package Centurion.filemanager;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

public final class FileIo {

    /**
     * Stores up to 18 root names. rootCount ends as the index of the last root, so two roots leave
     * 1 and none leaves -1.
     */
    public static final void loadRoots() throws Exception {
        Enumeration enumeration = FileSystemRegistry.listRoots();
        AppState.roots = new String[18];
        AppState.rootCount = 0;

        while (enumeration.hasMoreElements()) {
            AppState.roots[AppState.rootCount] = (String) enumeration.nextElement();
            AppState.rootCount++;
        }
        AppState.rootCount--;
    }

    /**
     * Keeps only names ending in '/', which FileConnection.list uses to mark directories.
     * AppState.listCount ends as the last filled index, or -1 when there are none; the array keeps
     * its AppState.maxEntries size and is not trimmed.
     */
    public static final String[] listDirectories(String path) throws Exception {
        String[] directories = new String[AppState.maxEntries];
        FileConnection connector;
        AppState.listCount = 0;

        Enumeration fileList = (connector =
            (FileConnection) Connector.open("file:///" + path)).list();
        connector.close();

        while (fileList.hasMoreElements()) {
            String fileName;

            if ((fileName = new String((String) fileList.nextElement()))
                .endsWith("/")) {
                directories[AppState.listCount] = fileName;
                AppState.listCount++;
            }
        }
        AppState.listCount--;
        return directories;
    }

    /**
     * Same scan as listDirectories, keeping the names that do not end in '/'.
     */
    public static final String[] listFiles(String path) throws Exception {
        String[] files = new String[AppState.maxEntries];
        FileConnection connector;
        AppState.listCount = 0;

        Enumeration fileList = (connector =
            (FileConnection) Connector.open("file:///" + path)).list();
        connector.close();
        
        while (fileList.hasMoreElements()) {
            String fileName;

            if (!(fileName = new String((String) fileList.nextElement()))
                .endsWith("/")) {
                files[AppState.listCount] = fileName;
                AppState.listCount++;
            }
        }
        AppState.listCount--;
        return files;
    }

    /**
     * Rebuilds AppState.entries, with room for 800 names: "[..]" at index 0, then directories,
     * then files. With 2 directories and 3 files the entries fill indexes 0 to 5, and entryCount
     * ends at 5, the last index. listCount is reset to 0 afterwards.
     */
    public static final void loadDirectoryEntries(String path)
        throws Exception {
        AppState.entries = new String[800];
        AppState.entryCount = 0;
        AppState.entries[AppState.entryCount] = "[..]";
        AppState.entryCount++;

        // directories first, then files
        String[] directories = listDirectories(path);

        // listCount is -1 when nothing was found, so the copy is skipped.
        if (AppState.listCount > -1) {
            for (int dirIndex = 0; dirIndex <= AppState.listCount;
                dirIndex++) {
                AppState.entries[AppState.entryCount] =
                    directories[dirIndex];
                AppState.entryCount++;
            }
        }

        String[] files = listFiles(path);

        if (AppState.listCount > -1) {
            for (int fileIndex = 0; fileIndex <= AppState.listCount;
                fileIndex++) {
                AppState.entries[AppState.entryCount] = files[fileIndex];
                AppState.entryCount++;
            }
        }

        AppState.entryCount--;
        AppState.listCount = 0;
    }

    public static final boolean deleteFile(String path) {
        try {
            ((FileConnection) Connector.open("file:///" + path)).delete();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Returns -1 if opening or the query throws; the long size is cast to int.
     */
    public static final int getFileSize(String path) {
        int size = -1;
        try {
            size = (int) ((FileConnection) Connector.open("file:///" + path)).fileSize();
        } catch (Exception exception) {
        }
        return size;
    }

    /**
     * includeSubDirs is passed on so that nested folders can be counted too; returns -1 on
     * failure.
     */
    public static final int getDirectorySize(String path, boolean includeSubDirs) {
        int size = -1;
        try {
            size = (int) ((FileConnection) Connector.open("file:///" + path))
                .directorySize(includeSubDirs);
        } catch (Exception exception) {
        }
        return size;
    }

    /**
     * Returns -1 on failure; a card can hold more than an int counts, so the size is a long.
     */
    public static final long getTotalSize(String path) {
        long size = -1;
        try {
            size = ((FileConnection) Connector.open("file:///" + path)).totalSize();
        } catch (Exception exception) {
        }
        return size;
    }

    /**
     * Returns -1 on failure; a card can hold more than an int counts, so the size is a long.
     */
    public static final long getAvailableSize(String path) {
        long size = -1;
        try {
            size = ((FileConnection) Connector.open("file:///" + path)).availableSize();
        } catch (Exception exception) {
        }
        return size;
    }

    public static final boolean fileExists(String path) {
        try {
            return ((FileConnection) Connector.open("file:///" + path)).exists();
        } catch (Exception exception) {
            return false;
        }
    }

    public static final boolean isWritable(String path) {
        try {
            return ((FileConnection) Connector.open("file:///" + path)).canWrite();
        } catch (Exception exception) {
            return false;
        }
    }

    public static final boolean createDirectory(String path) {
        try {
            ((FileConnection) Connector.open("file:///" + path)).mkdir();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static final boolean createFile(String path) {
        try {
            ((FileConnection) Connector.open("file:///" + path)).create();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static final boolean renameFile(String path, String newName) {
        try {
            ((FileConnection) Connector.open("file:///" + path)).rename(newName);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * An existing file is deleted and recreated so that the file ends up holding exactly data.
     * Errors propagate to the caller; saveFile does the same work but returns false instead.
     */
    public static final void writeFile(byte[] data, String path)
        throws Exception, OutOfMemoryError {
        FileConnection connector;

        if ((connector = 
            (FileConnection) Connector.open("file:///" + path)).exists()) {
            connector.delete();
        }
        connector.create();

        OutputStream outputStream;
        (outputStream = connector.openOutputStream()).write(data);
        outputStream.flush();
        outputStream.close();
        connector.close();
    }

    public static final boolean saveFile(byte[] data, String path) {
        try {
            FileConnection connector;
            if ((connector = 
                (FileConnection) Connector.open("file:///" + path)).exists()) {
                connector.delete();
            }
            connector.create();

            OutputStream outputStream;
            (outputStream = connector.openOutputStream()).write(data);
            outputStream.flush();
            outputStream.close();
            connector.close();
            return true;
        } catch (Exception exception) {
            return false;
        } catch (OutOfMemoryError memError) {
            return false;
        }
    }

    /**
     * Allocates the whole file at once from fileSize and fills it with readFully; returns null on
     * any error or out of memory.
     */
    public static final byte[] readFile(String path) {
        try {
            FileConnection connector;
            DataInputStream inputStream = (connector = 
                (FileConnection) Connector.open("file:///" + path)
            ).openDataInputStream();
            byte[] data = new byte[(int) connector.fileSize()];

            inputStream.readFully(data);
            inputStream.close();
            connector.close();
            return data;
        } catch (Exception exception) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    /**
     * path is relative to basePath. A path ending in '/' names a directory entry and is accepted
     * without writing anything.
     */
    public static final boolean writeFileWithDirs(String basePath,
        String path, byte[] data) {
        try {
            if (path.endsWith("/")) {
                return true;
            }
            String dirs = path.substring(0,
                path.lastIndexOf('/') + 1);
            // For "a/b/c.txt", dirs is "a/b/". The first pass creates basePath+"a/" and leaves
            // dirs "b/"; the second creates basePath+"a/b/" and leaves "", which ends the loop.
            // mkdir errors are ignored because a folder may already exist. A path with no '/'
            // gives an empty dirs and skips this block.
            if (dirs.endsWith("/")) {
                // create each parent directory level in turn
                String fullDir = "";
                do {
                    try {
                        fullDir += dirs.substring(0,
                            dirs.indexOf('/') + 1);
                        dirs = dirs.substring(dirs.indexOf('/') + 1,
                            dirs.lastIndexOf('/') + 1);
                        ((FileConnection) Connector
                            .open("file:///" + basePath + fullDir)).mkdir();
                    } catch (Exception exception) {
                    }
                }
                while (dirs.length() != 0);
            }

            FileConnection connector;

            if ((connector = (FileConnection) Connector.open(
                "file:///" + basePath + path)).exists()) {
                connector.delete();
            }
            connector.create();

            OutputStream outputStream;
            (outputStream = connector.openOutputStream()).write(data);
            outputStream.flush();
            outputStream.close();
            connector.close();
            return true;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError memError) {
            return false;
        }
    }

    /**
     * Returns false without copying when half of free memory is under 1024 bytes. A file that fits
     * in one chunk is copied in a single read. Otherwise it is copied as full chunks and then the
     * remainder: 2500 bytes with a 1000-byte chunk takes two 1000-byte passes and a 500-byte tail.
     * The destination is made with create().
     */
    public static final boolean copyFile(String sourcePath, String destPath) {
        System.gc();
        int chunkSize;
        // copy in chunks of half the free memory
        if ((chunkSize = AppState.freeMemory() / 2) < 1024) {
            return false;
        }
        try {
            FileConnection sourceFile;
            DataInputStream inputStream = (sourceFile = 
                (FileConnection) Connector.open("file:///" + sourcePath)
            ).openDataInputStream();
            FileConnection destFile;
            (destFile = (FileConnection) Connector.open("file:///" + destPath))
                .create();

            OutputStream outputStream = destFile.openOutputStream();
            int fileSize;
            if ((fileSize = (int) sourceFile.fileSize()) <= chunkSize) {
                byte[] data = new byte[fileSize];
                inputStream.readFully(data);
                outputStream.write(data);
            } else {
                byte[] chunkData = new byte[chunkSize];

                int remainderSize = fileSize % chunkSize;
                for (int chunkIndex = 1; chunkIndex <= fileSize
                    / chunkSize; chunkIndex++) {
                    inputStream.readFully(chunkData);
                    outputStream.write(chunkData);
                }

                if (remainderSize != 0) {
                    byte[] remainingChunk = new byte[remainderSize];
                    inputStream.readFully(remainingChunk);
                    outputStream.write(remainingChunk);
                }
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();
            sourceFile.close();
            destFile.close();

            System.gc();

            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Opens the file and hands its stream to AppLoader.readColorScheme, which does the parsing;
     * errors propagate to the caller.
     */
    public static final int[] readIntArray(String path) throws Exception {
        FileConnection fileConnection;
        InputStream inputStream;

        int[] array = AppLoader.readColorScheme(
            (inputStream = (fileConnection = 
            (FileConnection) Connector.open("file:///" + path)).openInputStream()));
        inputStream.close();
        fileConnection.close();
        return array;
    }
}
