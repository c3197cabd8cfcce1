/*
 * Builds ZIP archives in memory from files and reads or extracts their entries, with java.util.zip
 * streams doing the format work. Sources are read, and extracted files written, through RawFileIo
 * when AppState.ioMode is 1 and through FileIo otherwise. Multi-file loops report to
 * AppState.showProgress and stop when it returns true.
 */
package Centurion.filemanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Same pack and extract flow as FileArchive but for ZIP and JAR archives, with a lookup for a
 * single entry.
 */
public final class TaggedArchive {

    /**
     * Each entry is deflated at compressionLevel. Deflater accepts -1 to 9, and setLevel throws
     * for any other value, which ends as null. Mismatched array lengths also return null. A stop
     * from showProgress closes the writer, sets AppState.listCount to 1 and returns null.
     */
    public static final byte[] packFilesWithLevel(String[] filePaths,
        String[] archivePaths, int compressionLevel) {
        try {
            if (filePaths.length != archivePaths.length) {
                return null;
            }
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            ZipOutputStream archiveWriter = new ZipOutputStream(outputBuffer);
            archiveWriter.setMethod(ZipOutputStream.DEFLATED);
            archiveWriter.setLevel(compressionLevel);
            for (int fileIndex = 0; fileIndex < filePaths.length; fileIndex++) {
                if (filePaths.length > 1) {
                    if (AppState.showProgress(AppState.texts[94],
                        archivePaths[fileIndex], filePaths.length, fileIndex)) {
                        archiveWriter.close();
                        AppState.listCount = 1;
                        return null;
                    }
                } else {
                    AppState.resetProgress();
                }
                writeTaggedEntry(archiveWriter, filePaths[fileIndex],
                    archivePaths[fileIndex]);
            }
            archiveWriter.close();
            return outputBuffer.toByteArray();
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    /**
     * An unreadable source is skipped and no entry is written for it. Under DEFLATED,
     * ZipOutputStream computes the entry's size and CRC itself when closeEntry ends the entry.
     */
    public static final void writeTaggedEntry(ZipOutputStream archiveWriter,
        String sourcePath, String entryName)
        throws Exception, OutOfMemoryError {
        byte[] fileData;
        if (AppState.ioMode == 1) {
            fileData = RawFileIo.readFile(sourcePath);
        } else {
            fileData = FileIo.readFile(sourcePath);
        }
        if (fileData == null) {
            return;
        }

        archiveWriter.putNextEntry(new ZipEntry(entryName));
        archiveWriter.write(fileData);
        archiveWriter.closeEntry();
    }

    /**
     * Names are taken without the size checks FileArchive.readEntryNames applies. The scratch
     * array is sized by AppState.maxEntries; entryCount holds the last index, and the result is
     * trimmed to entryCount + 1 names. An archive with no entries, or any error, gives null.
     */
    public static final String[] readTaggedNames(byte[] archiveData) {
        try {
            String[] entryNames = new String[AppState.maxEntries];
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                archiveData);
            ZipInputStream archiveReader = new ZipInputStream(inputStream);
            int entryCount = -1;
            ZipEntry archiveEntry;

            while ((archiveEntry = archiveReader.getNextEntry()) != null) {
                entryCount++;
                entryNames[entryCount] = archiveEntry.getName();
            }

            archiveReader.close();
            if (entryCount == -1) {
                return null;
            }
            String[] finalNames = new String[entryCount + 1];
            for (int index = 0; index <= entryCount; index++) {
                finalNames[index] = entryNames[index];
            }
            return finalNames;
        } catch (Exception exception) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    /**
     * Scans entries in order and returns the data of the first one whose name matches exactly, or
     * null if none does. Once getNextEntry positions the reader, read returns -1 at the end of
     * that entry, so the loop collects only its bytes.
     */
    public static final byte[] readTaggedEntry(byte[] archiveData,
        String entryName) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                archiveData);
            ZipInputStream archiveReader = new ZipInputStream(inputStream);
            boolean found = false;
            ZipEntry archiveEntry;
            while ((archiveEntry = archiveReader.getNextEntry()) != null) {
                if (entryName.equals(archiveEntry.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                archiveReader.close();
                return null;
            }

            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = archiveReader.read(buffer)) != -1
                ) {
                outputBuffer.write(buffer, 0, bytesRead);
            }
            archiveReader.close();
            return outputBuffer.toByteArray();
        } catch (Exception exception) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    /**
     * Follows the flow of FileArchive.extractFiles. With selectedNames null, the first entryCount
     * entries are extracted; otherwise each name is sought from where the last search stopped, so
     * names must follow archive order. A stop from showProgress also returns true. Exceptions are
     * printed before false is returned.
     */
    public static final boolean extractTaggedEntries(byte[] archiveData,
        int entryCount, String[] selectedNames, String outputPath) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                archiveData);
            ZipInputStream archiveReader = new ZipInputStream(inputStream);
            int count;
            if (selectedNames == null) {
                for (count = 0; count < entryCount; count++) {
                    ZipEntry archiveEntry = archiveReader.getNextEntry();
                    String entryName = archiveEntry.getName();
                    if (entryCount > 1) {
                        if (AppState.showProgress(AppState.texts[80] + ": " + 
                            AppState.entries[AppState.firstVisible
                            + AppState.cursorIndex], entryName, entryCount,
                            count)) {
                            archiveReader.close();
                            return true;
                        }
                    } else {
                        AppState.resetProgress();
                    }
                    extractTaggedEntry(archiveReader, outputPath, entryName);
                }
            } else {
                for (count = 0; count < selectedNames.length; count++) {
                    // If the entries run out before a match, getNextEntry returns null and getName
                    // throws, which ends the whole extraction with false.
                    for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                        ZipEntry archiveEntry = archiveReader
                            .getNextEntry();
                        String entryName = archiveEntry.getName();
                        if (!entryName.equals(selectedNames[count])) {
                            continue;
                        }
                        if (entryCount > 1) {
                            if (AppState.showProgress(AppState.texts[80] + ": "
                                + AppState.entries[AppState.firstVisible
                                + AppState.cursorIndex],
                                entryName, entryCount,
                                count)) {
                                archiveReader.close();
                                return true;
                            }
                        } else {
                            AppState.resetProgress();
                        }
                        extractTaggedEntry(archiveReader, outputPath,
                            entryName);
                        break;
                    }
                }
            }
            archiveReader.close();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } catch (OutOfMemoryError memError) {
            return false;
        }
    }

    /**
     * Drains the current entry first, so its data is consumed whether or not it is written; names
     * with a ".." segment are then skipped.
     */
    public static final void extractTaggedEntry(ZipInputStream archiveReader,
        String outputPath, String entryName) throws Exception, OutOfMemoryError {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = archiveReader.read(buffer)) != -1
            ) {
            outputBuffer.write(buffer, 0, bytesRead);
        }

        if (hasParentSegment(entryName)) {
            return;
        }

        if (AppState.ioMode == 1) {
            RawFileIo.writeFileWithDirs(outputPath, entryName,
                outputBuffer.toByteArray());
        } else {
            FileIo.writeFileWithDirs(outputPath, entryName,
                outputBuffer.toByteArray());
        }
    }

    /**
     * Uses the same rule as FileArchive.hasParentSegment: after '\\' becomes '/', any segment
     * equal to ".." gives true. For "../x" the first segment is "..", so true; "x/..y" has
     * segments "x" and "..y" and gives false.
     */
    private static boolean hasParentSegment(String name) {
        String normalized = name.replace('\\', '/');
        int start = 0;
        while (start <= normalized.length()) {
            int end = normalized.indexOf('/', start);
            if (end == -1) {
                end = normalized.length();
            }
            if (normalized.substring(start, end).equals("..")) {
                return true;
            }
            start = end + 1;
        }
        return false;
    }
}
