package Centurion.filemanager;

import Centurion.lib.a.DeflaterStream;
import Centurion.lib.a.InflaterStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class Compression {

    /**
     * Returns the deflated bytes, or null on any failure or out of memory.
     */
    public static final byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DeflaterStream deflaterStream;
            (deflaterStream = new DeflaterStream(outputStream)).write(data);
            deflaterStream.close();
            return outputStream.toByteArray();
        } catch (Exception e1) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }

    /**
     * Reads in 1024-byte steps until the stream reports -1, so output size does not need to be
     * known first; null on failure.
     */
    public static final byte[] decompress(byte[] data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            InflaterStream inflaterStream = new InflaterStream(inputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int bytesRead;
            while ((bytesRead = inflaterStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inflaterStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError memError) {
            return null;
        }
    }
}
