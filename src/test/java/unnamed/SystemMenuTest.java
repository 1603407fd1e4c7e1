/*
 * Drives the system menu, opened with the right soft key in a new game: saving and continuing, the
 * store's SMS offers, the map, the volume and the return to the title. Connector.paid decides
 * whether a send succeeds, and SceneNav.result holds the last outcome the tests read: -3 after a
 * refused send, -2 after a paid one. Each test ends in unpaid, which clears the flag and deletes
 * the record store named there; its absence is caught and ignored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import lavax.microedition.io.Connector;

/** The system menu rows, save and continue, map, sound, main menu, SMS shop. */
public class SystemMenuTest
{
    /**
     * 48 is the character code of '0'.
     */
    private static final int KEY_0 = 48;

    @Before
    public void play() {
        GameHarness.newGame();
    }

    @After
    public void unpaid() throws Exception {
        Connector.paid = false;
        try {
            RecordStore.deleteRecordStore("SMS_HYTX_ZHAOYUN");
        } catch (RecordStoreNotFoundException e) {
        }
    }

    /** Opens the system menu and picks a row. */
    private static void systemMenuRow(int row) {
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertTrue(Game.inSystemMenu);
        for (int i = 0; i < row; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void saveThenContinueBringsTheSamePlayerBack() {
        Config before = Game.playerConfig;
        synchronized (GameHarness.game()) {
            before.money = 4321;
            before.exp = 7;
        }
        Registry firstItem = before.getBagItem(0);
        systemMenuRow(1);
        // Row 1 shows save confirm state 13; FIRE saves and returns to state 0.
        assertEquals(13, GameMenuScreen.state);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, GameMenuScreen.state);
        synchronized (GameHarness.game()) {
            // Sets up the return to the title under the game's monitor, then two frames carry it
            // out.
            Game.returnToTitle = true;
            Game.switchScene(false);
        }
        GameHarness.frames(2);
        assertEquals(Game.TITLE, Game.screenState);
        // DOWN, FIRE picks the second title row, continue, which must give a new Config with the
        // saved money, exp, level, first bag stack and worn weapon.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(Game.PLAY, Game.screenState);
        Config after = Game.playerConfig;
        assertTrue(after != before);
        assertEquals(4321, after.money);
        assertEquals(7, after.exp);
        assertEquals(before.level, after.level);
        assertEquals(firstItem.type * 1000 + firstItem.subType, after.getBagItem(0).type * 1000 + after.getBagItem(0).subType);
        assertEquals(firstItem.count, after.getBagItem(0).count);
        assertEquals(before.getEquipped(0).subType, after.getEquipped(0).subType);
    }

    /** The store row opens the SMS shop; a send through the refusing gateway fails and grants nothing. */
    @Test
    public void smsPurchaseFailsWithRetryAndCancel() {
        int money = Game.playerConfig.money;
        systemMenuRow(0);
        GameHarness.frames(2);
        assertEquals(Game.SMS_SHOP, Game.screenState);
        assertEquals(4, MenuDialog.mode);
        assertEquals(7, MenuDialog.items.length);
        // FIRE picks the first offer and SOFT_LEFT sends; each refused send leaves result -3 and
        // money unchanged.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.frames(4);
        assertEquals(-3, SceneNav.result);
        assertEquals(money, Game.playerConfig.money);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.frames(4);
        assertEquals(-3, SceneNav.result);
        // The first SOFT_RIGHT returns to the offer list (mode 4), the second back to play.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.frames(2);
        assertEquals(4, MenuDialog.mode);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.frames(2);
        assertEquals(Game.PLAY, Game.screenState);
        assertEquals(money, Game.playerConfig.money);
    }

    /** An offer already active (double exp) shows a notice instead of the offer: nothing is sent. */
    @Test
    public void activeOfferShowsANoticeAndSendsNothing() {
        synchronized (GameHarness.game()) {
            Game.expMultiplier = 2;
        }
        int result = SceneNav.result;
        systemMenuRow(0);
        GameHarness.frames(2);
        for (int i = 0; i < 3; i++) {
            // Three DOWNs pick the fourth offer; with expMultiplier already 2 it shows notice mode
            // 6, and SOFT_LEFT there goes back to the list with result unchanged.
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
        assertEquals(6, MenuDialog.mode);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.frames(4);
        assertEquals(4, MenuDialog.mode);
        assertEquals(result, SceneNav.result);
    }

    @Test
    public void paidSmsGrantsTheOffer() {
        Connector.paid = true;
        int money = Game.playerConfig.money;
        systemMenuRow(0);
        GameHarness.frames(2);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.frames(6);
        assertEquals(-2, SceneNav.result);
        // The first offer pays 10000 money once the send succeeds.
        assertEquals(money + 10000, Game.playerConfig.money);
    }

    @Test
    public void paidValuesOutliveANewGame() {
        Connector.paid = true;
        systemMenuRow(0);
        GameHarness.frames(2);
        for (int i = 0; i < 3; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.frames(6);
        assertEquals(2, Game.expMultiplier);
        GameHarness.newGame();
        // The multiplier bought with the fourth offer is still 2 after newGame.
        assertEquals(2, Game.expMultiplier);
    }

    @Test
    public void mapOpensOnZeroShowsTheBoardAndCloses() {
        GameHarness.press(KEY_0);
        assertTrue(Game.inMapView && Game.menuOpen);
        GameMenuScreen s = GameHarness.game().screen;
        byte[] layout = GameMenuScreen.boardLayouts[Game.mapIndex];
        assertEquals(layout[2], s.boardCursor);
        // With layout[0] = 5 the expected width is 5 * 26 - 2 + 20 = 148.
        assertEquals(layout[0] * 26 - 2 + 20, s.boardW);
        assertNotNull(Game.mapName);
        GameHarness.press(KEY_0);
        assertFalse(Game.inMapView || Game.menuOpen);
    }

    @Test
    public void volumeStaysWithinZeroToEight() {
        systemMenuRow(3);
        assertEquals(8, GameMenuScreen.state);
        // Ten presses each way from the start value must end clamped at 8 and 0.
        for (int i = 0; i < 10; i++) {
            GameHarness.press(GameHarness.RIGHT);
        }
        assertEquals(8, Game.volume);
        for (int i = 0; i < 10; i++) {
            GameHarness.press(GameHarness.LEFT);
        }
        assertEquals(0, Game.volume);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, GameMenuScreen.state);
    }

    @Test
    public void mainMenuRowReturnsToTitle() {
        systemMenuRow(4);
        assertEquals(14, GameMenuScreen.state);
        // Row 4 opens confirm state 14; UP then FIRE goes to the title and clears
        // GameObject.objects.
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(2);
        assertEquals(Game.TITLE, Game.screenState);
        assertNull(GameObject.objects);
    }
}
