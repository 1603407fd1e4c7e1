package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical bar 3 pixels wide: a track of the set length and a thumb sized by visible/total,
 * placed by the row or selection index.
 */
public final class ScrollBar {
    public int length;
    public int visible;
    public int total;

    // step is always 1 and not needed
    public final void setup(int step, int length, int visible, int total) {
        this.length = length;
        this.visible = visible;
        this.total = total;
    }

    public final void draw(Graphics g, int x, int y, int index) {
        Sprite.resetClip(g);
        g.setColor(48);
        g.fillRect(x, y, 3, length);
        g.setColor(9756396);
        g.fillRect(x + 1, y + 1, 1, length - 2);
        int rows = total > 1 ? total : 1;
        int thumb = length * visible / rows;
        if (thumb < 3) {
            thumb = 3;
        }
        if (thumb > length) {
            thumb = length;
        }
        // index -1 (nothing selected) and indexes past the end are held to the first and last row
        int i = index > total - 1 ? total - 1 : index;
        if (i < 0) {
            i = 0;
        }
        g.setColor(347225);
        g.fillRect(x, y + (length - thumb) * i / (total > 1 ? total - 1 : 1), 3, thumb);
    }
}
