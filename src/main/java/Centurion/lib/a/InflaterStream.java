package Centurion.lib.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Reads the gzip format. */
public final class InflaterStream extends GZIPInputStream {
    public InflaterStream(InputStream in) throws IOException {
        super(in);
    }
}
