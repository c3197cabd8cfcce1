/*
 * Builds archives in memory from files and extracts them back to a folder, using the classes of
 * Centurion.lib.tar for the format. Sources are read, and extracted files written, through
 * RawFileIo when AppState.ioMode is 1 and through FileIo otherwise. Multi-file loops report to
 * AppState.showProgress and stop when it returns true. extractFiles reads as many headers as the
 * entry count it is given, such as the count readEntryNames yields.
 */
package Centurion.filemanager;

import Centurion.lib.tar.ArchiveInput;
import Centurion.lib.tar.ArchiveOutput;
import Centurion.lib.tar.EntryHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class FileArchive {

    /**
     * Pairs filePaths[i] with archivePaths[i], the name stored in the archive; mismatched lengths
     * give null. When showProgress returns true, the archive is closed, AppState.listCount is set
     * to 1 and null is returned. A single file skips the progress display and only resets it.
     */
    public static final byte[] packFiles(String[] filePaths,
        String[] archivePaths, String archiveName) {
        try {
            if (filePaths.length != archivePaths.length) {
                return null;
            }
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            ArchiveOutput archiveOutput = new ArchiveOutput(outputBuffer);

            for (int fileIndex = 0; fileIndex < filePaths.length; fileIndex++) {
                if (filePaths.length > 1) {
                    if (AppState.showProgress(AppState.texts[94],
                        archivePaths[fileIndex], filePaths.length, fileIndex)) {
                        archiveOutput.close();
                        AppState.listCount = 1;
                        return null;
                    }
                } else {
                    AppState.resetProgress();
                }
                // The same archiveName goes into every entry's header through setDirectory.
                addArchiveEntry(archiveOutput, filePaths[fileIndex],
                    archivePaths[fileIndex], archiveName);
            }

            archiveOutput.close();
            return outputBuffer.toByteArray();
        } catch (Exception exception) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    /**
     * A source whose readFile returns null is skipped with no header, so the archive simply lacks
     * that file. The header size is taken from the bytes read, and the data follows putHeader in
     * one write before closeEntry ends the entry.
     */
    public static final void addArchiveEntry(ArchiveOutput archiveOutput,
        String sourcePath, String entryName, String archivePath)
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

        EntryHeader entryHeader;
        (entryHeader = new EntryHeader(entryName)).setDirectory(
            archivePath);
        entryHeader.setSize(fileData.length);
        archiveOutput.putHeader(entryHeader);
        archiveOutput.write(fileData);
        archiveOutput.closeEntry();
    }

    /**
     * Collects header names into an array sized by AppState.maxEntries, then copies them to an
     * exact-size array. entryCount holds the index of the last name, so three headers leave 2 and
     * a result of length 3. One failing header discards the whole list and returns null, as do an
     * archive with no headers and any read error.
     */
    public static final String[] readEntryNames(byte[] archiveData) {
        try {
            String[] entryNames = new String[AppState.maxEntries];
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                archiveData);
            ArchiveInput archiveInput = new ArchiveInput(inputStream);
            int dataLength = archiveData.length;
            int entryCount = -1;
            EntryHeader entryHeader;

            while ((entryHeader = archiveInput.readHeader()) != null) {
                entryCount++;
                entryNames[entryCount] = entryHeader.getName();

                // reject headers with an impossible size or a full-length name
                if ((entryHeader.getSize() < 0L)
                    | (entryHeader.getSize() > dataLength)
                    | (entryNames[entryCount].length() == 100)) {
                    entryCount = -1;
                    break;
                }
            }

            archiveInput.close();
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
     * With selectedNames null, the first entryCount entries are extracted in order. Otherwise each
     * selected name is sought by reading further headers from where the last search stopped, so
     * names are found only when listed in archive order. Returns true on completion and also when
     * showProgress asks to stop; returns false on any exception or out of memory.
     */
    public static final boolean extractFiles(byte[] archiveData,
        int entryCount, String[] selectedNames, String outputPath) {
        try {
            int count;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                archiveData);
            ArchiveInput archiveInput = new ArchiveInput(inputStream);

            if (selectedNames == null) {
                for (count = 0; count < entryCount; count++) {
                    EntryHeader entryHeader = archiveInput.readHeader();
                    String entryName = entryHeader.getName();

                    if (entryCount > 1) {
                        if (AppState.showProgress(AppState.texts[80] + ": " + 
                            AppState.entries[AppState.firstVisible
                            + AppState.cursorIndex], entryName, entryCount,
                            count)) {
                            archiveInput.close();
                            return true;
                        }
                    } else {
                        AppState.resetProgress();
                    }

                    extractArchiveEntry(archiveInput, outputPath, entryName);
                }
            } else {
                for (count = 0; count < selectedNames.length; count++) {
                    // At most entryCount headers are read per name; the break after a match lets
                    // the next name continue from the following header.
                    for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                        EntryHeader entryHeader = archiveInput.readHeader();
                        String entryName = entryHeader.getName();

                        if (!entryName.equals(selectedNames[count])) {
                            continue;
                        }
                        if (entryCount > 1) {
                            if (AppState.showProgress(AppState.texts[80] + ": "
                                + AppState.entries[AppState.firstVisible
                                + AppState.cursorIndex],
                                entryName, entryCount,
                                count)) {
                                archiveInput.close();
                                return true;
                            }
                        } else {
                            AppState.resetProgress();
                        }

                        extractArchiveEntry(archiveInput, outputPath,
                            entryName);
                        break;
                    }
                }
            }

            archiveInput.close();
            return true;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError memError) {
            return false;
        }
    }

    /**
     * Reads the whole entry into memory before deciding whether to write it, so the entry's data
     * is consumed either way. Names with a ".." segment are skipped. Other names are written under
     * outputPath, and writeFileWithDirs creates any parent folders the name contains.
     */
    public static final void extractArchiveEntry(ArchiveInput archiveInput,
        String outputPath, String entryName) throws Exception, OutOfMemoryError {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        archiveInput.extractTo(outputBuffer);
        outputBuffer.flush();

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
     * Turns '\\' into '/', splits on '/', and returns true if any segment is exactly "..". For
     * "a\\..\\b" the segments are "a", ".." and "b", giving true; "a..b" is one segment and gives
     * false. The loop runs while start <= length so the last segment, even an empty one, is
     * checked.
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
