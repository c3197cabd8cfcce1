package Centurion.lib;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageTool {

    /** The w x h region of image at x, y, as a new image. */
    public static Image crop(Image image, int x, int y, int w, int h) {
        return Image.createImage(image, x, y, w, h, Sprite.TRANS_NONE);
    }

    /** image scaled to w x h by taking the nearest pixel; transparency is kept. */
    public static Image resize(Image image, int w, int h) {
        int sourceW = image.getWidth();
        int sourceH = image.getHeight();
        int[] source = new int[sourceW * sourceH];
        image.getRGB(source, 0, sourceW, 0, 0, sourceW, sourceH);
        int[] result = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest pixel: shrinking 20 px to 10, target x 3 reads source x 6.
                result[y * w + x] = source[(y * sourceH / h) * sourceW + x * sourceW / w];
            }
        }
        // true keeps the alpha channel of the pixels.
        return Image.createRGBImage(result, w, h, true);
    }
}
