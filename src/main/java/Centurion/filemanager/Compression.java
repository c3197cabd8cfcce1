/*
 * Wraps byte arrays in gzip and unwraps them again, entirely in memory, so input and output both
 * sit on the heap at once. Each method reports any failure, including running out of memory, as
 * null instead of throwing.
 */
package Centurion.filemanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Compression {

    /**
     * Returns the data in the gzip format, or null on any failure or out of memory.
     */
    public static final byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);
            gzipStream.write(data);
            // Closing finishes the gzip stream and writes its trailer; calling toByteArray before
            // close would return incomplete data.
            gzipStream.close();
            return outputStream.toByteArray();
        } catch (Exception e1) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    public static final byte[] decompress(byte[] data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            GZIPInputStream gzipStream = new GZIPInputStream(inputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int bytesRead;
            // Reads in 1024-byte steps until the gzip stream reports its end with -1; bad or
            // truncated gzip data throws and yields null.
            while ((bytesRead = gzipStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            gzipStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }
}
