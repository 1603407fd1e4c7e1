package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames and the animations over them. Sprite N is read from /sN.hy (big-endian:
 * short F, F times short srcX, srcY, w, h, anchorX, anchorY; short A, A times short S, S times
 * short frameId, ticks) over the image /sN.png. Missing files, a missing image or an animation
 * past the table give blank frames: every animation then has three steps of frame 0, two ticks
 * each, and nothing is drawn.
 */
public final class Sprite
{
    public static Sprite[] sprites;

    // Three blank steps, so an animation's frameIndex passes 1 (Character.render fires type 9
    // shots from there) and lasts 6 ticks.
    private static final short[] BLANK = {0, 2, 0, 2, 0, 2};

    private Image image;
    // Six shorts per frame: srcX, srcY, w, h, anchorX, anchorY.
    private short[] frames = new short[0];
    // Per animation: pairs of frameId, ticks.
    private short[][] anims = new short[0][];

    static {
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone() {
        sprites = new Sprite[32];
    }

    public static void clears() {
        sprites = null;
    }

    /** Sprite number index from /index.hy and /index.png, blank where they are missing. */
    public static Sprite load(int index) {
        Sprite s = new Sprite();
        try {
            InputStream in = Sprite.class.getResourceAsStream("/s" + index + ".hy");
            if (in == null) {
                return s;
            }
            DataInputStream dis = new DataInputStream(in);
            short[] frames = new short[dis.readShort() * 6];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = dis.readShort();
            }
            short[][] anims = new short[dis.readShort()][];
            for (int a = 0; a < anims.length; ++a) {
                anims[a] = new short[dis.readShort() * 2];
                for (int i = 0; i < anims[a].length; ++i) {
                    anims[a][i] = dis.readShort();
                }
            }
            dis.close();
            s.frames = frames;
            s.anims = anims;
            s.image = Image.createImage("/s" + index + ".png");
        }
        catch (Exception ex) {
            s.image = null;
        }
        return s;
    }

    private short[] steps(int anim) {
        if (anim < 0 || anim >= anims.length || anims[anim].length == 0) {
            return BLANK;
        }
        return anims[anim];
    }

    public final int getFrameCount(int anim) {
        return steps(anim).length >> 1;
    }

    public final int getFrame(int anim, int step) {
        return steps(anim)[step << 1];
    }

    public final int getFrameId(int anim, int step) {
        return getFrame(anim, step);
    }

    public final int getFrameTime(int anim, int step) {
        return steps(anim)[(step << 1) + 1];
    }

    public final int getFrameDuration(int anim, int step) {
        return getFrameTime(anim, step);
    }

    /** The ticks of all steps of the animation. */
    public final int getAnimDuration(int anim) {
        short[] s = steps(anim);
        int ticks = 0;
        for (int i = 1; i < s.length; i += 2) {
            ticks += s[i];
        }
        return ticks;
    }

    /**
     * Draws frame with its anchor at (x, y), mirrored by flipX/flipY. common, palette, dir and
     * anchored change nothing.
     */
    public final void draw(boolean common, int palette, Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int dir, boolean anchored) {
        if (image == null || frame < 0 || frame * 6 >= frames.length) {
            return;
        }
        int f = frame * 6;
        int w = frames[f + 2];
        int h = frames[f + 3];
        int left = flipX ? x - (w - frames[f + 4]) : x - frames[f + 4];
        int top = flipY ? y - (h - frames[f + 5]) : y - frames[f + 5];
        // The lcdui.game.Sprite transforms: 0 none, 1 mirror and rotate 180 (= flip y), 2 mirror,
        // 3 rotate 180 (= both).
        int transform = flipX ? (flipY ? 3 : 2) : (flipY ? 1 : 0);
        g.drawRegion(image, frames[f], frames[f + 1], w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawFrame(boolean common, int palette, Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int dir, boolean anchored) {
        draw(common, palette, g, x, y, flipX, flipY, frame, dir, anchored);
    }

    /** Draws frame icon at (x, y): the status icons of Game.getIcons(). */
    public final void drawIcon(Graphics g, int icon, int x, int y) {
        draw(true, 0, g, x, y, false, false, icon, 0, true);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 320, 360);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Sets the clip (no intersection with the current one). */
    public static void clipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** The dark background of a health bar. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        resetClip(g);
        g.setColor(0x303030);
        g.fillRect(x, y, w, h);
    }

    /** Clears the whole screen to black. */
    public static void paintScreen(Graphics g) {
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 320, 360);
    }
}
