/*
 * Checks start-up: if this test creates the game, the logo screen must give way to the title
 * within 10 seconds, polled every 20 ms; otherwise that part is skipped. A new game must then
 * reach PLAY with objects loaded and one Config shared as playerConfig, hero and player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logosGiveWayToTitleAndNewGameStartsPlay() {
        boolean fresh = Game.getInstance() == null;
        GameHarness.game();
        if (fresh) {
            assertEquals(Game.LOGO, Game.screenState);
            long end = System.currentTimeMillis() + 10000;
            while (Game.screenState == Game.LOGO && System.currentTimeMillis() < end) {
                GameHarness.sleep(20);
            }
            assertEquals(Game.TITLE, Game.screenState);
        }
        GameHarness.newGame();
        assertEquals(Game.PLAY, Game.screenState);
        assertNotNull(GameObject.objects);
        assertTrue(Game.playerConfig == Game.hero && Game.hero == Game.player);
    }
}
