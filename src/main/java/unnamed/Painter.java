package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

/**
 * Text and fill helpers over the system font Game.font. fontHeight is set by Game when it chooses
 * the font.
 */
public final class Painter {
    public static int fontHeight;

    public static int stringWidth(String s) {
        return Game.font.stringWidth(s);
    }

    /**
     * One line placed in the box x, y, w, h by the anchor bits (HCENTER 1, VCENTER 2, LEFT 4,
     * RIGHT 8, TOP 16, BOTTOM 32). MIDP refuses VCENTER for text, so the position is computed here
     * and the string drawn TOP|LEFT. The shadow goes first at +1,+1 when its RGB differs. style is
     * unused; the clip is left as the caller set it.
     */
    public static void drawText(Graphics g, String s, int color, int shadow, int x, int y, int w, int h, int style, int anchor) {
        int px = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            px = x + (w - stringWidth(s) >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            px = x + w - stringWidth(s);
        }
        int py = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            py = y + (h - fontHeight >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            py = y + h - fontHeight;
        }
        g.setFont(Game.font);
        if ((shadow & 16777215) != (color & 16777215)) {
            g.setColor(shadow & 16777215);
            g.drawString(s, px + 1, py + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color & 16777215);
        g.drawString(s, px, py, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawString(Graphics g, String s, int color, int shadow, int x, int y, int w, int h, int style, int anchor) {
        drawText(g, s, color, shadow, x, y, w, h, style, anchor);
    }

    /**
     * The top byte is the alpha: 0xFF fills plainly, 0 draws nothing, anything else is blended
     * row by row through drawRGB.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        int alpha = argb >>> 24;
        if (alpha == 0) {
            return;
        }
        if (alpha == 255) {
            g.setColor(argb & 16777215);
            g.fillRect(x, y, w, h);
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int radius, int argb) {
        if (argb >>> 24 != 255) {
            fillRect(g, x, y, w, h, argb);
            return;
        }
        g.setColor(argb & 16777215);
        g.fillRoundRect(x, y, w, h, radius * 2, radius * 2);
    }

    // the advances of MenuDialog.drawShortChars: 12 for two-byte codes, 10 for the rest
    public static int measureChars(short[] codes) {
        int width = 0;
        for (int i = 0; i < codes.length; i++) {
            width += codes[i] > 97 ? 12 : 10;
        }
        return width;
    }

    public static byte[] getTextBytes(String s) {
        try {
            return s.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static void fillShorts(short[] a, int value, int from) {
        for (int i = from; i < a.length; i++) {
            a[i] = (short)value;
        }
    }
}
