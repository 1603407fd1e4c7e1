/*
 * Paints MenuPanels into a 320 x 120 image and scans the pixels to check text markup: wrapping,
 * colour kept across breaks, a centred line and a flush-right part. inkOfLine reduces one text
 * line to its first and last inked columns and whether any ink is red. The last two tests drive
 * the choice dialog and the message toast with keys and read the state these leave behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text markup layout, the scrolling choice dialog and the message toast. */
public class UiTest
{
    @BeforeClass
    public static void start() {
        // Starts the game once so painting and fonts are set up before any test.
        GameHarness.game();
    }

    /** Paints the panel at 0,0 on white and returns the pixels of a 320 x 120 area. */
    private static int[] paint(MenuPanel panel) {
        Image img = Image.createImage(320, 120);
        synchronized (Game.getInstance()) {
            // Painted under the game's monitor so the running game loop does not draw at the same
            // time.
            panel.PAINT(img.getGraphics(), 0, 0);
        }
        int[] px = new int[320 * 120];
        img.getRGB(px, 0, 320, 0, 0, 320, 120);
        return px;
    }

    private static boolean inked(int argb) {
        // Any channel below 200 counts as ink against the white image.
        return ((argb >> 16) & 255) < 200 || ((argb >> 8) & 255) < 200 || (argb & 255) < 200;
    }

    /** The leftmost and rightmost inked column of line n, and whether any inked pixel is red. */
    private static int[] inkOfLine(int[] px, MenuPanel panel, int n, int gap) {
        int pitch = Painter.fontHeight + gap;
        int left = 999;
        int right = -1;
        int red = 0;
        for (int y = n * pitch; y < n * pitch + Painter.fontHeight; y++) {
            for (int x = 0; x < 320; x++) {
                int c = px[y * 320 + x];
                if (inked(c)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    // Red means the red channel exceeds green by more than 60.
                    if (((c >> 16) & 255) > ((c >> 8) & 255) + 60) {
                        red = 1;
                    }
                }
            }
        }
        return new int[]{left, right, red};
    }

    @Test
    public void wrapsAtWidthAndKeepsColourAcrossBreaks() {
        int w = Painter.stringWidth("Kiếm sắt") + 4;
        MenuPanel panel = new MenuPanel(0, w, 0, 0xFF000000, 0xFF000000, 0, 2);
        panel.setText("`cff0000Kiếm sắt Kiếm\nsắt", false);
        int[] px = paint(panel);
        assertEquals(3 * (Painter.fontHeight + 2), panel.contentHeight);
        assertTrue(panel.contentWidth <= w);
        assertEquals(1, inkOfLine(px, panel, 1, 2)[2]);
        assertEquals(1, inkOfLine(px, panel, 2, 2)[2]);
        assertTrue(inkOfLine(px, panel, 0, 2)[1] <= w);
    }

    @Test
    public void centresSHAndPutsSRFlushRight() {
        MenuPanel panel = new MenuPanel(0, 300, 0, 0xFF000000, 0xFF000000, 0, 2);
        panel.setText("`sHab\nTên`sR+15\nDòng dài nhất của khung này", false);
        // With 0 as the first argument the content width is the full 300; with 1, below, it
        // shrinks to the width of "ab".
        assertEquals(300, panel.contentWidth);
        int[] px = paint(panel);
        int[] centred = inkOfLine(px, panel, 0, 2);
        int[] right = inkOfLine(px, panel, 1, 2);
        int cw = panel.contentWidth;
        // The centred line's left and right margins may differ by at most 3; "Tên" starts near 0
        // and "+15" ends within 4 of the right edge.
        assertTrue(Math.abs(centred[0] - (cw - 1 - centred[1])) <= 3);
        assertTrue(right[0] < 10);
        assertTrue(right[1] >= cw - 4 && right[1] <= cw + 1);
        panel = new MenuPanel(1, 300, 0, 0xFF000000, 0xFF000000, 0, 2);
        panel.setText("`sHab", false);
        assertEquals(Painter.stringWidth("ab"), panel.contentWidth);
    }

    @Test
    public void replacesHeaderCode() {
        MenuPanel panel = new MenuPanel(2, 144, 46, 0xFF000000, 0xFF000000, 0, 0);
        panel.setHeader("12", false);
        // The header "12" replaces the code in the text, and the colour codes take no width, so
        // the width equals that of "12%".
        panel.setText("`c10a904`%%`d", false);
        assertEquals(Painter.stringWidth("12%"), panel.contentWidth);
    }

    @Test
    public void dialogChoiceReachesOnDialogResult() {
        Game game = GameHarness.game();
        GameHarness.newGame();
        GameMenuScreen screen = game.screen;
        synchronized (game) {
            GameMenuScreen.upgradeMaterials = new int[]{4000, 4001, 4002, 4003, 4004, 4005};
            screen.upgradeRates = new int[]{10, 20, 30, 40, 50, 60};
            screen.fromReward = true;
            Game.menuOpen = Game.inRewardDialog = true;
            MenuDialog.showDialog("`sH Chọn đá", new String[]{"a", "b", "c", "d", "e", "f"}, 156, 1, false);
        }
        // Three UPs from the first of six choices wrap 0 to 5, 4 and 3, so params[0] is 3.
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        assertEquals(3, MenuDialog.params[0]);
        assertEquals(2, MenuDialog.params[15]);
        GameHarness.press(GameHarness.FIRE);
        // FIRE takes index 3 from both arrays: material 4003 and rate 40.
        assertEquals(4003, screen.pendingItemId);
        assertEquals(40, screen.pendingRate);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertFalse(Game.inRewardDialog);
        assertEquals(-1, MenuDialog.mode);
    }

    @Test
    public void toastStaysOverTheMenuTakesItsKeysAndClosesOnFireAndOnTimeOut() {
        Game game = GameHarness.game();
        GameHarness.newGame();
        GameHarness.press(GameHarness.SOFT_LEFT);
        synchronized (game) {
            // With 0 as the last argument the toast is still up three frames later and takes RIGHT
            // without moving the tab; FIRE closes it.
            Game.showMessage("Đã lưu", 1, 0);
        }
        GameHarness.frames(3);
        assertTrue(Game.messageShowing);
        int tab = game.screen.tabIndex;
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(tab, game.screen.tabIndex);
        assertTrue(Game.messageShowing);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(Game.messageShowing);
        synchronized (game) {
            Game.showMessage("Đã lưu", 1, 4);
        }
        // With 4 as the last argument the toast closes by itself within eight frames.
        GameHarness.frames(8);
        assertFalse(Game.messageShowing);
    }
}
