package Centurion.lib.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reads a ZIP or JAR archive entry by entry; read gives -1 at the end of each entry. */
public final class ArchiveReader extends ZipInputStream {
    public ArchiveReader(InputStream in) {
        super(in);
    }

    /** The next entry, or null at the end of the archive. */
    public ArchiveEntry nextEntry() throws IOException {
        return (ArchiveEntry) getNextEntry();
    }

    protected ZipEntry createZipEntry(String name) {
        return new ArchiveEntry(name);
    }
}
