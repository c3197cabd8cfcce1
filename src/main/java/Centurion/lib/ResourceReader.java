package Centurion.lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceReader {

    /** The first count lines of a UTF-8 resource; lines the resource lacks are empty. */
    public static String[] readStrings(String path, int count) throws Exception {
        // String.class resolves relative names against its own package, so paths start with "/".
        InputStream stream = path.getClass().getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = stream.read()) != -1) {
            bytes.write(c);
        }
        stream.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        String[] lines = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            // Past the end of the text start equals end, so missing lines come out empty.
            lines[i] = start < end ? text.substring(start, end) : "";
            // Drops the '\r' of "\r\n" line ends.
            if (lines[i].endsWith("\r")) {
                lines[i] = lines[i].substring(0, lines[i].length() - 1);
            }
            // Kept within the text, so later searches find nothing and give empty lines.
            start = Math.min(end + 1, text.length());
        }
        return lines;
    }

    /** A bitmap font: the png strip holds the dat file's characters in cells of equal width. */
    public static BitmapFont loadFont(String png, String dat) throws Exception {
        // The dat file's first line is the character set, in strip order.
        return new BitmapFont(Image.createImage(png), readStrings(dat, 1)[0]);
    }
}
