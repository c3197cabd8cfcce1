package Centurion.lib.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/** Writes the gzip format. */
public final class DeflaterStream extends GZIPOutputStream {
    public DeflaterStream(OutputStream out) throws IOException {
        super(out);
    }
}
