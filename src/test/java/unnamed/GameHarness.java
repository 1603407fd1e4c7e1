package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per test JVM inside MicroEmulator's headless host and drives it the way
 * a player does: key presses on the canvas, then a few frames.
 */
public final class GameHarness
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Image screen;

    public static synchronized Game game() {
        if (Game.getInstance() == null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "unnamed.GameMIDlet"});
                }
            });
            t.setDaemon(true);
            t.start();
            long end = System.currentTimeMillis() + 20000;
            while ((Game.getInstance() == null || Game.frameCount < 2) && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        return Game.getInstance();
    }

    /** Waits until the game thread has run n more frames. */
    public static void frames(int n) {
        int target = Game.frameCount + n;
        long end = System.currentTimeMillis() + 10000 + n * 200;
        while (Game.frameCount < target && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    /** Presses and releases a key as the player does, then lets two frames run. */
    public static void press(int keyCode) {
        Game g = game();
        g.keyPressed(keyCode);
        frames(2);
        g.keyReleased(keyCode);
        frames(1);
    }

    /** Paints one frame of the current screen into an offscreen 320x360 image. */
    public static Image paint() {
        if (screen == null) {
            screen = Image.createImage(320, 360);
        }
        Game g = game();
        synchronized (g) {
            g.paint(screen.getGraphics());
        }
        return screen;
    }

    /** From wherever the game is, goes to the title and starts a new game (FIRE on its first row). */
    public static void newGame() {
        Game g = game();
        long end = System.currentTimeMillis() + 15000;
        while (Game.screenState != Game.TITLE && System.currentTimeMillis() < end) {
            if (Game.screenState == Game.LOGO) {
                press(FIRE);
            } else {
                synchronized (g) {
                    Game.returnToTitle = true;
                    Game.switchScene(false);
                }
                frames(2);
            }
        }
        synchronized (g) {
            // a test may have left an SMS offer or a menu window half done
            SceneNav.cinitclone();
            GameMenuScreen.cinitclone();
        }
        press(FIRE);
        end = System.currentTimeMillis() + 15000;
        while (Game.screenState != Game.PLAY && System.currentTimeMillis() < end) {
            sleep(10);
        }
        frames(2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
