package Centurion.lib.tar;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads a POSIX ustar archive header by header; a header whose checksum is wrong throws. */
public final class ArchiveInput {
    private final DataInputStream in;
    private long left;
    private long padding;

    public ArchiveInput(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /** The next entry's header, or null at the end; the rest of the last entry is skipped. */
    public EntryHeader readHeader() throws IOException {
        // Skips the unread rest of the previous entry and its padding to the next 512-byte
        // boundary.
        in.skip(left + padding);
        left = 0;
        padding = 0;
        byte[] block = new byte[512];
        try {
            in.readFully(block);
        } catch (IOException end) {
            return null;
        }
        // A zero first byte starts the closing blocks.
        if (block[0] == 0) {
            return null;
        }
        // The stored checksum is octal text.
        if (checksum(block) != Long.parseLong(text(block, 148, 8), 8)) {
            throw new IOException("bad tar header");
        }
        EntryHeader header = new EntryHeader(text(block, 0, 100));
        // The name prefix at 345 is read only in ustar headers.
        if (text(block, 257, 5).equals("ustar")) {
            header.setDirectory(text(block, 345, 155));
        }
        // The size field is octal text.
        header.setSize(Long.parseLong(text(block, 124, 12), 8));
        left = header.size;
        // Data fills whole 512-byte blocks: a size of 700 leaves 324 bytes of padding, and 512
        // leaves none.
        padding = (512 - left % 512) % 512;
        return header;
    }

    /** Copies the current entry's data. */
    public void extractTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (left > 0) {
            // Reads no more than is left, so the padding stays for readHeader to skip.
            int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (count < 0) {
                throw new IOException("tar entry cut short");
            }
            out.write(buffer, 0, count);
            left -= count;
        }
    }

    public void close() throws IOException {
        in.close();
    }

    /** Sum of the block's bytes, the checksum field counted as spaces. */
    static long checksum(byte[] block) {
        long sum = 0;
        for (int i = 0; i < 512; i++) {
            // Bytes are summed unsigned.
            sum += (i >= 148 && i < 156) ? ' ' : block[i] & 0xff;
        }
        return sum;
    }

    private static String text(byte[] block, int offset, int length) throws IOException {
        int end = offset;
        while (end < offset + length && block[end] != 0) {
            end++;
        }
        // Stops at the first NUL; trim removes the spaces that pad numeric fields.
        return new String(block, offset, end - offset, "UTF-8").trim();
    }
}
