package Centurion.lib.tar;

import java.io.IOException;
import java.io.OutputStream;

/** Writes a POSIX ustar archive: a 512-byte header per entry, its data padded to 512 bytes. */
public final class ArchiveOutput {
    private final OutputStream out;
    private long written;

    public ArchiveOutput(OutputStream out) {
        this.out = out;
    }

    public void putHeader(EntryHeader header) throws IOException {
        byte[] block = new byte[512];
        put(block, 0, 100, header.name);
        put(block, 100, 8, "0000644");
        put(block, 108, 8, "0000000");
        put(block, 116, 8, "0000000");
        put(block, 124, 12, octal(header.size, 11));
        put(block, 136, 12, octal(System.currentTimeMillis() / 1000, 11));
        put(block, 148, 8, "        ");
        block[156] = '0';
        put(block, 257, 8, "ustar\u000000");
        put(block, 345, 155, header.directory);
        put(block, 148, 8, octal(ArchiveInput.checksum(block), 6) + "\u0000 ");
        out.write(block);
        written = 0;
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        written += data.length;
    }

    /** Pads the entry's data to a whole block. */
    public void closeEntry() throws IOException {
        out.write(new byte[(int) ((512 - written % 512) % 512)]);
    }

    /** Ends the archive with two empty blocks. */
    public void close() throws IOException {
        out.write(new byte[1024]);
        out.close();
    }

    private static void put(byte[] block, int offset, int length, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        if (bytes.length > length) {
            throw new IOException("too long for a tar header: " + text);
        }
        System.arraycopy(bytes, 0, block, offset, bytes.length);
    }

    private static String octal(long value, int digits) {
        String text = Long.toString(value, 8);
        while (text.length() < digits) {
            text = "0" + text;
        }
        return text;
    }
}
