package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loading and the drawing helpers shared by the screens and the actors.
 */
public final class ImageLoader {

    /** Counts drawn frames; isTick reads it to blink things. */
    public static int frameCounter;

    /** The random generator behind randomIndex. */
    private static Random random;

    /** The transforms for the rotation codes 0 to 3 of Bullet.paintFrame. */
    private static final int[] transforms = new int[]{
        Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180
    };

    /** The same transforms with the piece mirrored left to right. */
    private static final int[] flippedTransforms = new int[]{
        Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180, Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT180
    };

    /**
     * Sets up what the helpers share.
     */
    public ImageLoader() {
        // random is made only here, so randomIndex needs an ImageLoader to have been made first.
        random = new Random();
    }

    /**
     * Checks the blink phase.
     *
     * @param n the span in frames
     * @return true on alternate spans of n frames
     */
    public static boolean isTick(int n) {
        // n must not be 0. For isTick(4), frames 0 to 3 give true and frames 4 to 7 give false.
        return (frameCounter / n) % 2 == 0;
    }

    /**
     * Loads an image.
     *
     * @param path the resource path
     * @return the image, or null when the file is missing or bad
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            // Failure gives null, not an exception. TitleScreen.draw checks for it.
            System.out.println("load image " + path + " err: " + e);
            return null;
        }
    }

    /**
     * Draws a part of an image with its top-left corner at x, y.
     */
    public static void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int x,
                                  int y, int transform, Image img) {
        g.drawRegion(img, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a piece {x, y, w, h} of an image at x, y.
     *
     * @param rot 0 none, 1 flipped top to bottom, 2 mirrored left to right, 3 both
     */
    public static void drawPiece(Graphics g, short[] rect, int x, int y, int rot, Image img) {
        // rot must be 0 to 3, as it indexes transforms.
        drawRegion(g, rect[0], rect[1], rect[2], rect[3], x, y, transforms[rot], img);
    }

    /**
     * Draws a piece as drawPiece does, mirrored left to right, for an actor facing the other way.
     */
    public static void drawFlipped(Graphics g, short[] rect, int x, int y, int rot, Image img) {
        // Each entry is the matching transforms entry with a left-to-right mirror added.
        drawRegion(g, rect[0], rect[1], rect[2], rect[3], x, y, flippedTransforms[rot], img);
    }

    /**
     * Draws digits cut from a strip that holds 0 to 9 side by side.
     *
     * @param alignRight true to end the text at x, false to start it at x
     */
    public static void drawText(Graphics g, String digits, int charW, int charH, int x, int y,
                                Image strip, boolean alignRight) {
        if (alignRight) {
            // The full width is subtracted first: "123" with charW 8 starts at x - 24.
            x -= digits.length() * charW;
        }
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            // A character that is not a digit draws nothing but still takes its place, because the
            // position uses i.
            if (d >= 0 && d <= 9) {
                drawRegion(g, d * charW, 0, charW, charH, x + i * charW, y, 0, strip);
            }
        }
    }

    /**
     * Draws text with a one-pixel outline, top-left anchored.
     */
    public static void drawLabel(String text, int x, int y, int color, int outlineColor,
                                 Graphics g) {
        g.setColor(outlineColor);
        // The four offset copies make the outline; the coloured copy is drawn last, on top.
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a small filled triangle with its tip at x, y.
     *
     * @param dir 0 points up, 1 points down
     */
    public static void drawArrow(Graphics g, int x, int y, int dir, int color) {
        g.setColor(color);
        if (dir == 0) {
            g.fillTriangle(x, y, x - 5, y + 5, x + 5, y + 5);
        } else {
            g.fillTriangle(x, y, x - 5, y - 5, x + 5, y - 5);
        }
    }

    /**
     * Breaks text into lines at '\n' and wherever the next character would pass the width.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // line.length() > 0 keeps at least one character on each line, so a character wider
            // than width gets a line of its own instead of looping.
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // The last line is always added, so empty text gives one empty line and a trailing '\n'
        // gives an empty last line.
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Picks a random index.
     *
     * @param max the largest index
     * @return 0 to max
     */
    public static int randomIndex(int max) {
        // max must be 0 or more, since nextInt needs a positive bound.
        return random.nextInt(max + 1);
    }
}
