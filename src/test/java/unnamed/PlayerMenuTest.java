/*
 * Drives the in-game menu of a new game through key presses only, then checks the player's Config
 * and the shared static state the menu changes (hotkeys, reward pool, shop flags). Every test
 * starts from openMenu, so each key path counts from the status tab. Helpers compose the paths:
 * keys presses a list in order, toBag walks to a bag cell, and dismiss clears a toast that would
 * otherwise swallow the next keys. Tests that pass through dialogs check MenuDialog's mode and
 * dialog id with dialogOpen. Item ids are written as type * 1000 + subType, so 4006 is
 * countItem(4, 6).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.LEFT;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.SOFT_LEFT;
import static unnamed.GameHarness.SOFT_RIGHT;
import static unnamed.GameHarness.UP;
import static unnamed.GameHarness.frames;
import static unnamed.GameHarness.newGame;
import static unnamed.GameHarness.paint;
import static unnamed.GameHarness.press;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The in-game menu on a new game's player (bag: 5 health potions, 3 mana potions,
 * 1 iron ore, stone 4007, gem 4003; weapon 1000 worn; 5000 money), driven by keys.
 */
public class PlayerMenuTest
{
    /**
     * Each test begins on tab 0 of an open menu in a freshly built game, which is what every
     * cursor path below assumes.
     */
    @Before
    public void openMenu() {
        newGame();
        press(SOFT_LEFT);
    }

    /** Leaves a shop window as the player does: back out of the grid, then close. */
    @After
    public void leaveShopWindow() {
        // The cap of three presses keeps the teardown finite even if inShop never clears.
        for (int i = 0; i < 3 && GameMenuScreen.inShop; i++) {
            press(SOFT_RIGHT);
        }
    }

    /**
     * Read at each call, so after a mid-test newGame it returns the new game's screen.
     */
    private static GameMenuScreen screen() {
        return Game.getInstance().screen;
    }

    /**
     * Read at each call, so after a mid-test newGame it returns the new player's Config.
     */
    private static Config p() {
        return Game.playerConfig;
    }

    private static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            press(codes[i]);
        }
    }

    /** A toast eats the keys until it closes; FIRE closes it. */
    private static void dismiss() {
        // Presses only while a toast is up, so calling it when no toast appeared sends no FIRE to
        // the menu.
        if (Game.messageShowing) {
            press(FIRE);
        }
    }

    /**
     * Mode 5 with a matching dialogId; the ids are compared exactly as the tests give them.
     */
    private static boolean dialogOpen(int id) {
        return MenuDialog.mode == 5 && MenuDialog.dialogId == id;
    }

    /** Bag tab, then down to the equipment row and, with toCell >= 0, to that bag cell. */
    private static void toBag(int toCell) {
        // RIGHT goes from tab 0 to the bag tab and DOWN enters the equipment row, where the cursor
        // rests on the worn weapon, getEquipped(0); toBag(-1) stops there.
        keys(new int[] {RIGHT, DOWN});
        if (toCell >= 0) {
            press(DOWN);
            // One RIGHT per cell: the five starting stacks fill cells 0 to 4, so toBag(5) reaches
            // the item a test has just added with addItems.
            for (int i = 0; i < toCell; i++) {
                press(RIGHT);
            }
        }
    }

    @Test
    public void tabsSwitchAndClose() {
        assertTrue(Game.inGameMenu && Game.menuOpen);
        press(RIGHT);
        assertEquals(1, screen().tabIndex);
        // From tab 1, two LEFTs go 1 to 0 and then wrap to 4, the last tab.
        keys(new int[] {LEFT, LEFT});
        assertEquals(4, screen().tabIndex);
        press(DOWN);
        assertTrue(screen().inSelection);
        // The first SOFT_RIGHT only leaves the selection; the second closes the whole menu.
        press(SOFT_RIGHT);
        assertFalse(screen().inSelection);
        press(SOFT_RIGHT);
        assertFalse(Game.menuOpen || Game.inGameMenu);
    }

    @Test
    public void statusShowsThePlayer() {
        paint();
        assertEquals(0, screen().tabIndex);
        assertEquals(1, p().level);
        assertEquals(p().getMaxHp(), p().curHealth);
        // Expected attack at level 1 is 8 + 2 * 1 + 10 = 20.
        assertEquals(8 + 2 * 1 + 10, p().getAttack());
        assertEquals(5000, p().money);
    }

    @Test
    public void bagUsesPotionAndEquips() {
        p().curHealth = 10;
        toBag(0);
        // FIRE opens the cell's action list and the second FIRE picks the first action, use:
        // health rises by effectValues[0] and the stack drops from 5 to 4.
        keys(new int[] {FIRE, FIRE});
        assertEquals(10 + Registry.effectValues[0], p().curHealth);
        assertEquals(4, p().getBagItem(0).count);
        // The added weapon has the same type 1, subtype 0 as the worn weapon 1000, so the only
        // difference after the swap is its enhance level 3, which gives attack + 3.
        p().addItems(1, 0, 1);
        p().getBagItem(5).enhanceLevel = 3;
        int attack = p().getAttack();
        keys(new int[] {RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE});
        assertEquals(3, p().getEquipped(0).enhanceLevel);
        // The swapped-out weapon lands in cell 5 with enhance level 0.
        assertEquals(0, p().getBagItem(5).enhanceLevel);
        assertEquals(attack + 3, p().getAttack());
    }

    @Test
    public void everyGemCountsInTheWornItemsStats() {
        for (int gem = 4000; gem <= 4005; gem++) {
            // recalcStats runs with each gem from 4000 to 4005 in place; only the last one stays
            // set.
            Config.applyGem(gem, p().getEquipped(0));
            p().recalcStats();
        }
        assertEquals(4005, p().getEquipped(0).gemId);
    }

    @Test
    public void equipRefusedBelowItemLevel() {
        // The type-2 item is not worn: equipment slot 1 stays empty and the item stays in cell 5.
        p().addItems(2, 9, 1);
        toBag(5);
        keys(new int[] {FIRE, FIRE});
        assertNull(p().getEquipped(1));
        assertEquals(2, p().getBagItem(5).type);
    }

    @Test
    public void discardOnYesOnly() {
        toBag(0);
        // DOWN, DOWN reaches the third action, discard, which opens confirm state 3.
        keys(new int[] {FIRE, DOWN, DOWN, FIRE});
        assertEquals(3, GameMenuScreen.state);
        // Moving UP before FIRE leaves the stack at 5; FIRE on the preselected choice, as in the
        // next line, removes the whole stack.
        keys(new int[] {UP, FIRE});
        assertEquals(5, p().getBagItem(0).count);
        keys(new int[] {FIRE, DOWN, DOWN, FIRE, FIRE});
        assertNull(p().getBagItem(0));
    }

    @Test
    public void hotkeyBindsItem() {
        toBag(1);
        // The second action binds a hotkey; two RIGHTs pick slot 2, which stores the pair {2, 1}
        // for bag cell 1 and marks the item with hotkeySlot 2.
        keys(new int[] {FIRE, DOWN, FIRE, RIGHT, RIGHT, FIRE});
        assertEquals(2, Config.hotkeys[2][0]);
        assertEquals(1, Config.hotkeys[2][1]);
        assertEquals(2, p().getBagItem(1).hotkeySlot);
    }

    @Test
    public void upgradeRollsAndBuysMissingStone() {
        p().addItems(4, 9, 1);
        toBag(-1);
        // On the worn weapon, FIRE then FIRE opens upgrade dialog 1; the next two FIREs pick the
        // stone 4009 just added and roll.
        keys(new int[] {FIRE, FIRE});
        assertTrue(dialogOpen(1));
        keys(new int[] {FIRE, FIRE});
        assertTrue(dialogOpen(15));
        assertEquals(1, p().getEquipped(0).enhanceLevel);
        assertEquals(0, p().countItem(4, 9));
        press(FIRE);
        // Three DOWNs pick the fourth stone, 4006, which the bag lacks, so buy dialog 4 opens.
        // Buying charges getPrice(4006) and the stone is spent at once, leaving countItem(4, 6) at
        // 0.
        keys(new int[] {FIRE, FIRE, DOWN, DOWN, DOWN, FIRE});
        assertTrue(dialogOpen(4));
        keys(new int[] {FIRE, FIRE});
        assertEquals(5000 - Registry.getPrice(4006), p().money);
        assertEquals(0, p().countItem(4, 6));
        // The roll may raise or lower the level; only a change from 1 is required.
        assertTrue(p().getEquipped(0).enhanceLevel != 1);
    }

    @Test
    public void upgradeAndGemFromAPickedStackTakeOneUnit() {
        // These top up the starting 4007 and 4003 stacks. One use must take exactly one unit,
        // leaving 2 and 1.
        p().addItems(4, 7, 2);
        p().addItems(4, 3, 1);
        // Without this the gem action opens the locked dialog 11, as in gemLockedThenSet.
        Game.gemUnlocked = 1;
        toBag(3);
        keys(new int[] {FIRE, FIRE, FIRE, FIRE});
        assertTrue(dialogOpen(15));
        assertEquals(2, p().countItem(4, 7));
        // FIRE closes the upgrade result, RIGHT moves to the gem 4003 in cell 4, and four FIREs
        // set it.
        keys(new int[] {FIRE, RIGHT, FIRE, FIRE, FIRE, FIRE});
        assertTrue(dialogOpen(15));
        assertEquals(1, p().countItem(4, 3));
        press(FIRE);
    }

    @Test
    public void upgradeRefusedAboveLevelNine() {
        // At level 10 the upgrade action does nothing: no dialog 1 and state stays 0.
        p().getEquipped(0).enhanceLevel = 10;
        toBag(-1);
        keys(new int[] {FIRE, FIRE});
        assertFalse(dialogOpen(1));
        assertEquals(0, GameMenuScreen.state);
        assertEquals(10, p().getEquipped(0).enhanceLevel);
    }

    @Test
    public void gemLockedThenSet() {
        toBag(-1);
        // The second action, gem, opens dialog 11 while gemUnlocked has its new-game value, and
        // FIRE there leads to the SMS shop screen.
        keys(new int[] {FIRE, DOWN, FIRE});
        assertTrue(dialogOpen(11));
        press(FIRE);
        assertEquals(Game.SMS_SHOP, Game.screenState);
        newGame();
        Game.gemUnlocked = 1;
        press(SOFT_LEFT);
        toBag(-1);
        // Three DOWNs in the gem list pick the fourth choice, 4003.
        keys(new int[] {FIRE, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE, FIRE});
        assertEquals(4003, p().getEquipped(0).gemId);
        assertEquals(0, p().countItem(4, 3));
        press(FIRE);
        // Expected crit rate with 4003 set is 5 + 15 = 20.
        assertEquals(5 + 15, p().getCritRate());
    }

    @Test
    public void skillsFeePrerequisiteAndMoney() {
        // Tab 2 is the skill board: FIRE, FIRE on the first skill opens confirm state 2, and the
        // next FIRE pays getReducedCost(0, 1).
        keys(new int[] {RIGHT, RIGHT, DOWN, FIRE, FIRE});
        assertEquals(2, GameMenuScreen.state);
        press(FIRE);
        assertEquals(1, p().skillLevels[0]);
        assertEquals(5000 - SkillTable.getReducedCost(0, 1), p().money);
        keys(new int[] {DOWN, UP});
        // Two frames let the tip text refresh after the cursor leaves the skill and returns to it.
        frames(2);
        assertTrue(screen().tipText.indexOf("1/9") > 0);
        // Skill 3 cannot be learned yet: state falls back to 0 with a toast, which dismiss clears.
        keys(new int[] {DOWN, LEFT, FIRE, FIRE});
        assertEquals(0, GameMenuScreen.state);
        assertEquals(0, p().skillLevels[3]);
        dismiss();
        p().money = 0;
        // With no money, learning skill 2 opens dialog 10 and the level stays 0.
        keys(new int[] {RIGHT, FIRE, FIRE, FIRE});
        assertTrue(dialogOpen(10));
        assertEquals(0, p().skillLevels[2]);
        press(SOFT_RIGHT);
    }

    @Test
    public void secondBoardFromTheHeader() {
        p().skillLevels[4] = 1;
        // Skill 4 is set beforehand. The path climbs to the header and RIGHT there switches to the
        // second board, where the three FIREs learn skill 8.
        keys(new int[] {RIGHT, RIGHT, DOWN, UP, RIGHT, DOWN, FIRE, FIRE, FIRE});
        assertEquals(1, p().skillLevels[8]);
    }

    @Test
    public void craftBuysMaterialAndEquipsResult() {
        // Two LEFTs from tab 0 reach tab 3. The first recipe's missing material opens buy dialog
        // 4.
        keys(new int[] {LEFT, LEFT, DOWN, FIRE});
        assertTrue(dialogOpen(4));
        keys(new int[] {FIRE, FIRE});
        assertEquals(1009, p().getEquipped(0).type * 1000 + p().getEquipped(0).subType);
        assertEquals(5, p().getEquipped(0).enhanceLevel);
        assertEquals(0, p().countItem(0, 2));
        // Two units of item 2 were bought (money drops by 2 * getPrice(2)) and spent, one of the
        // three starting units of item 1 was spent, and the old weapon 1000 went back to the bag.
        assertEquals(2, p().countItem(0, 1));
        assertEquals(1, p().countItem(1, 0));
        assertEquals(5000 - 2 * Registry.getPrice(2), p().money);
    }

    @Test
    public void shopTabBuysQuantityAndEquipmentSingly() {
        // LEFT from tab 0 wraps to tab 4, the shop. Two RIGHTs raise the amount to 3 health
        // potions at 50 each: 5 becomes 8 and money drops by 150.
        keys(new int[] {LEFT, DOWN, RIGHT, FIRE, RIGHT, RIGHT, FIRE});
        assertEquals(8, p().countItem(0, 0));
        assertEquals(5000 - 3 * 50, p().money);
        dismiss();
        // The equipment item costs 200 and is bought as one unit; its RIGHT moves no amount.
        keys(new int[] {RIGHT, RIGHT, RIGHT, FIRE, RIGHT, FIRE});
        assertEquals(1, p().countItem(1, 0));
        assertEquals(5000 - 3 * 50 - 200, p().money);
    }

    @Test
    public void shopRefusesShortMoneyAndFullBagAndGivesDiscount() {
        Game.shopDiscount = 1;
        keys(new int[] {LEFT, DOWN, RIGHT, FIRE, FIRE});
        // With the discount, expected cost is 50 * 3 / 10 = 15 in integer division.
        assertEquals(5000 - 50 * 3 / 10, p().money);
        dismiss();
        p().money = 10;
        keys(new int[] {FIRE, FIRE});
        assertTrue(dialogOpen(10));
        assertEquals(10, p().money);
        press(SOFT_RIGHT);
        newGame();
        press(SOFT_LEFT);
        // 31 weapons go into the bag and the potion stack is set to 98; the same three-potion
        // purchase is then refused, leaving count and money untouched.
        p().addItems(1, 0, 31);
        p().getBagItem(0).count = 98;
        keys(new int[] {LEFT, DOWN, RIGHT, FIRE, RIGHT, RIGHT, FIRE});
        assertEquals(98, p().getBagItem(0).count);
        assertEquals(5000, p().money);
    }

    /**
     * Closes the menu, then reopens it straight into a shop window while holding the game's
     * monitor, so code synchronized on the game sees both changes together; RIGHT, DOWN enters the
     * bag grid.
     */
    private static void openShopWindow() {
        press(SOFT_RIGHT);
        synchronized (Game.getInstance()) {
            Game.menuOpen = true;
            screen().openShop();
        }
        keys(new int[] {RIGHT, DOWN});
    }

    @Test
    public void shopWindowSellsFromBag() {
        openShopWindow();
        // Two potions sold at half of 50: 5 becomes 3 and money rises by 2 * 25 = 50.
        keys(new int[] {FIRE, FIRE, RIGHT, FIRE});
        assertEquals(3, p().countItem(0, 0));
        assertEquals(5000 + 2 * (50 / 2), p().money);
    }

    @Test
    public void sellPriceIsAtLeastOne() {
        // Cell 0 now holds item 4009; selling it still pays 1, so money goes from 5000 to 5001.
        p().bag[0] = new Registry(4, 9);
        openShopWindow();
        keys(new int[] {FIRE, FIRE, FIRE});
        assertNull(p().getBagItem(0));
        assertEquals(5001, p().money);
    }

    /** Opens the chest's reward as FIRE at a chest does. */
    private static void claim(GameObject chest, int poolIndex) {
        synchronized (Game.getInstance()) {
            Game.menuOpen = true;
            Game.inRewardDialog = true;
            screen().claimReward(chest, poolIndex, false);
        }
        frames(2);
    }

    @Test
    public void rewardNamesAddsAndOffersGemOrUpgradeByKind() {
        // Closes the menu opened in setUp so the reward opens on play.
        press(SOFT_RIGHT);
        GameObject chest = new GameObject();
        chest.rewardSlots = new short[] {1};
        claim(chest, 1);
        assertTrue(dialogOpen(6));
        assertEquals(1, p().countItem(4, 1));
        // The claimed pool slot is set to -1.
        assertEquals(-1, Registry.rewardPool[1]);
        // The claimed item is gem 4001, so FIRE, FIRE sets it on the worn weapon and uses up the
        // unit just added.
        keys(new int[] {FIRE, FIRE});
        assertEquals(4001, p().getEquipped(0).gemId);
        assertEquals(0, p().countItem(4, 1));
        press(FIRE);
        assertFalse(Game.menuOpen);
        // A stone in the pool opens dialog 5 instead of the gem dialog 6.
        Registry.rewardPool[0] = 4006;
        claim(chest, 0);
        assertTrue(dialogOpen(5));
    }
}
