package Centurion.lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A font drawn from an image strip that holds its characters left to right in equal cells. */
public final class BitmapFont {
    private final Image strip;
    private final String characters;
    public final int width;
    public final int height;

    public BitmapFont(Image strip, String characters) {
        this.strip = strip;
        this.characters = characters;
        // All cells share one width. A 950 px strip for 95 characters gives 10 px cells, and
        // integer division drops any remainder.
        width = strip.getWidth() / characters.length();
        height = strip.getHeight();
    }

    public int stringWidth(String text) {
        // Every character is one cell wide, even one drawn as '?'.
        return text.length() * width;
    }

    /** Draws text with its top left corner at x, y; a character the font lacks is drawn as '?'. */
    public void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int cell = characters.indexOf(text.charAt(i));
            if (cell < 0) {
                // The character set must hold '?', which stands in for any character it lacks.
                cell = characters.indexOf('?');
            }
            g.drawRegion(strip, cell * width, 0, width, height, Sprite.TRANS_NONE, x + i * width, y,
                Graphics.TOP | Graphics.LEFT);
        }
    }
}
