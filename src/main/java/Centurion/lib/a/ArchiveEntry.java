package Centurion.lib.a;

import java.util.zip.ZipEntry;

/** One entry of a ZIP or JAR archive. */
public final class ArchiveEntry extends ZipEntry {
    public ArchiveEntry(String name) {
        super(name);
    }
}
