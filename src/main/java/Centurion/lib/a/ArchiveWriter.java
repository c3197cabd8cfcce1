package Centurion.lib.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/** Writes a ZIP archive; setMethod takes the ZIP method (8 deflates), setIndex the deflate level. */
public final class ArchiveWriter extends ZipOutputStream {
    public ArchiveWriter(OutputStream out) {
        super(out);
    }

    public void setIndex(int level) {
        setLevel(level);
    }

    public void putEntry(ArchiveEntry entry) throws IOException {
        putNextEntry(entry);
    }
}
