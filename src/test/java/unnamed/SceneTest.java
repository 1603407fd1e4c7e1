/*
 * Plays the scene loaded by a new game by sending keys and stepping frames, then checks positions,
 * health, money, experience and screen state. keepOnly disables every character but one so a test
 * watches a single enemy, and facedBy puts that enemy right in front of the hero. Any test setup
 * that touches the running game is done inside synchronized(game), so the frame loop never sees a
 * half-made setup. Objects are reached by their index in the scene: 0 is the hero, 10, 11 and 12
 * are the objects the last FIRE test walks up to, and chests are searched from 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Play: the scene file, moves, enemies, fights, death, hotkeys. */
public class SceneTest
{
    private Game game;
    /**
     * Re-read in fireAt, because a mid-test newGame puts a new Config in Game.hero.
     */
    private Config hero;

    @Before
    public void play() {
        GameHarness.newGame();
        game = GameHarness.game();
        hero = Game.hero;
    }

    /** Stops every enemy but the one given (null: all), so a test sees one at a time. */
    private static void keepOnly(Character kept) {
        // A null argument disables every character; empty slots are skipped.
        for (int i = 0; i < Game.characters.length; i++) {
            Character ch = Game.characters[i];
            if (ch != null) {
                ch.actor.disabled = ch != kept;
            }
        }
    }

    /**
     * Returns the lowest-index live character of the type, or null if none is left.
     */
    private static Character firstEnemy(int typeId) {
        for (int i = 0; i < Game.characters.length; i++) {
            if (Game.characters[i] != null && Game.characters[i].actor.typeId == typeId) {
                return Game.characters[i];
            }
        }
        return null;
    }

    /** Only the given enemy acts; it stands idle right in front of the hero. */
    private Character facedBy(Character ch) {
        // The enemy stands 20 to the right of the hero at (200, 200). Facing 3 is what lets FIRE
        // reach it, and cooldown 1000 keeps it from striking first.
        keepOnly(ch);
        hero.setPosition(200, 200);
        hero.setFacing(3);
        ch.setPosition(220, 200);
        ch.cooldown = 1000;
        return ch;
    }

    @Test
    public void sceneFileLoadsItsObjectsWithTheirFlags() {
        GameObject[] objs = GameObject.objects;
        // 13 objects, 3 of them enemies linked both ways with Game.characters; objects whose first
        // attribute is 40 take reward slot 0 from attribute 2.
        assertEquals(13, objs.length);
        assertTrue(Game.hasHeroStart);
        assertEquals(0, Config.heroIndex);
        assertTrue(hero.actor == objs[0] && objs[0].noCollide && objs[0].active);
        assertTrue(objs[Config.hitEffectIndex].disabled && objs[Config.groundEffectIndex].disabled);
        int enemies = 0;
        for (int i = 0; i < objs.length; i++) {
            if (objs[i].targetIndex >= 0) {
                enemies++;
                assertTrue(objs[i].noCollide && !objs[i].solid);
                assertTrue(Game.characters[objs[i].targetIndex].actor == objs[i]);
            }
            if (objs[i].attributes != null && objs[i].attributes[0] == 40) {
                assertTrue(objs[i].solid && objs[i].active);
                assertEquals(objs[i].attributes[2], objs[i].rewardSlots[0]);
            }
        }
        assertEquals(3, enemies);
        assertNotNull(firstEnemy(9));
        assertTrue(Sprite.sprites.length >= 32);
        // Checks only that drawing the loaded scene does not throw.
        GameHarness.paint();
    }

    @Test
    public void moveStopsAtSolidObjectsAndWalls() {
        GameObject shop = GameObject.objects[10];
        synchronized (game) {
            keepOnly(null);
            // The hero starts 30 left of the shop; key press and release are sent apart so RIGHT
            // is held for 12 frames.
            hero.setPosition(shop.posX - 30, shop.posY);
        }
        game.keyPressed(GameHarness.RIGHT);
        GameHarness.frames(12);
        game.keyReleased(GameHarness.RIGHT);
        GameHarness.frames(1);
        // The hero stops with its rectX1 edge on the shop's rectX2 edge.
        assertEquals(shop.posX + shop.rectX2 - hero.actor.rectX1, hero.actor.posX);
        assertEquals(shop.posY, hero.actor.posY);
        synchronized (game) {
            hero.setPosition(30, 200);
        }
        game.keyPressed(GameHarness.LEFT);
        GameHarness.frames(12);
        game.keyReleased(GameHarness.LEFT);
        GameHarness.frames(1);
        // Walking left from x = 30, the hero stops at -rectX2, so its rectX2 edge sits on x = 0.
        assertEquals(-hero.actor.rectX2, hero.actor.posX);
    }

    @Test
    public void enemyInRangeClosesInAndAttacksOutOfRangeOnlyWanders() {
        Character ch = firstEnemy(5);
        int health;
        synchronized (game) {
            keepOnly(ch);
            hero.setPosition(40, 200);
            ch.setPosition(440, 400);
            health = hero.curHealth;
        }
        // Up to 60 rounds of 5 frames are allowed for the idle enemy to start wandering.
        for (int i = 0; i < 60 && ch.actor.posX == 440 && ch.actor.posY == 400; i++) {
            GameHarness.frames(5);
        }
        assertTrue(ch.actor.posX != 440 || ch.actor.posY != 400);
        // Wandering keeps it beyond engageRange of the hero at (40, 200), so the hero is never
        // hurt.
        assertTrue(Game.distance(ch.actor.posX - 40, ch.actor.posY - 200) > ch.engageRange);
        assertEquals(health, hero.curHealth);

        synchronized (game) {
            ch.setPosition(260, 200);
            hero.setPosition(200, 200);
        }
        // 60 to the right it is in range: it closes to within hitWidth and hitHeight and hits
        // within 300 frames.
        for (int i = 0; i < 60 && hero.curHealth == health; i++) {
            GameHarness.frames(5);
        }
        assertTrue(hero.curHealth < health);
        assertTrue(Math.abs(ch.actor.posX - 200) < ch.hitWidth && Math.abs(ch.actor.posY - 200) < ch.hitHeight);
    }

    @Test
    public void fireKillsAnEnemyForExpAndGoldDoubledWithTheMultiplier() {
        // Round 2 finds a different type-5 enemy, because the first kill sets its characters slot
        // to null.
        for (int m = 1; m <= 2; m++) {
            Character ch = firstEnemy(5);
            int index = ch.actor.targetIndex;
            short[] a = ch.actor.attributes;
            int exp;
            int money = hero.money;
            int level = hero.level;
            int next = hero.nextLevelExp;
            synchronized (game) {
                facedBy(ch);
                Game.expMultiplier = Game.goldMultiplier = m;
                ch.curHealth = 1;
                // Zero clears the attack interval so the single FIRE lands.
                hero.lastAttackTime = 0;
                // the second kill passes nextLevelExp
                exp = hero.exp = m == 1 ? 0 : next - 1;
            }
            GameHarness.press(GameHarness.FIRE);
            assertTrue(ch.dead);
            assertNull(Game.characters[index]);
            assertEquals(money + a[5] * m, hero.money);
            if (m == 1) {
                assertEquals(exp + a[4], hero.exp);
            } else {
                assertEquals(level + 1, hero.level);
                // Round 2 starts one point short of nextLevelExp and gains a[4] * 2. With next =
                // 100 and a[4] = 10: 99 + 20 - 100 = 19 is left after the level-up.
                assertEquals(exp + a[4] * 2 - next, hero.exp);
            }
        }
    }

    @Test
    public void fireHitsOncePerAttackInterval() {
        Character ch;
        synchronized (game) {
            ch = facedBy(firstEnemy(5));
        }
        GameHarness.press(GameHarness.FIRE);
        int health = ch.curHealth;
        assertTrue(health < ch.maxHealth);
        // Within attackInterval the second FIRE does no damage; after sleeping that long the third
        // hits again.
        GameHarness.press(GameHarness.FIRE);
        assertEquals(health, ch.curHealth);
        GameHarness.sleep(hero.attackInterval);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(ch.curHealth < health);
    }

    @Test
    public void rangedEnemyHurtsOnlyByTheShotsThatLand() {
        Character ch = firstEnemy(9);
        int health;
        synchronized (game) {
            keepOnly(ch);
            hero.setPosition(200, 200);
            ch.setPosition(230, 200);
            health = hero.curHealth;
        }
        // Stops at the first drop, which must equal one getPower: shots that miss cost nothing.
        for (int i = 0; i < 200 && hero.curHealth == health; i++) {
            GameHarness.frames(1);
        }
        assertEquals(health - ch.getPower(), hero.curHealth);
    }

    @Test
    public void deathUsesAReviveElseOffersOneAndDecliningEndsTheGame() {
        synchronized (game) {
            keepOnly(null);
            Game.reviveCount = 1;
            // Damage equal to the current health kills. With one revive left the hero comes back
            // at full health and the count drops to 0.
            hero.knockbackDelta(hero.curHealth);
        }
        GameHarness.frames(2);
        assertFalse(hero.dead);
        assertEquals(0, Game.reviveCount);
        assertEquals(hero.getMaxHealth(), hero.curHealth);
        synchronized (game) {
            // With no revive left, death opens the SMS shop and pauses play; SOFT_RIGHT declines
            // and goes back to the title.
            hero.knockbackDelta(hero.curHealth);
        }
        GameHarness.frames(2);
        assertEquals(Game.SMS_SHOP, Game.screenState);
        assertFalse(Game.isPlaying());
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.frames(2);
        assertEquals(Game.TITLE, Game.screenState);
    }

    /** Puts the hero below object i, facing it, and presses FIRE. */
    private void fireAt(int i) {
        GameObject o = GameObject.objects[i];
        hero = Game.hero;
        synchronized (game) {
            keepOnly(null);
            // x = posX and y = posY - rectY2 + 4, facing 0, for each object FIRE is aimed at.
            hero.setPosition(o.posX, o.posY - o.rectY2 + 4);
            hero.setFacing(0);
        }
        GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void fireAtChestShopStandAndGateOpensTheirScreens() {
        int chest = 6;
        // The first object from index 6 that is not disabled is taken as the chest.
        while (GameObject.objects[chest].disabled) {
            chest++;
        }
        fireAt(chest);
        assertTrue(Game.menuOpen && Game.inRewardDialog);
        // The chest's pool slot, attribute 2, is cleared to -1 and the chest is marked removed.
        assertEquals(-1, Registry.rewardPool[GameObject.objects[chest].attributes[2]]);
        assertTrue(GameObject.objects[chest].removed);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertFalse(Game.menuOpen || Game.inRewardDialog);
        GameHarness.newGame();
        fireAt(10);
        assertTrue(Game.menuOpen);
        // The shop opens the menu with shopLevel taken from the object's attribute 1.
        assertEquals(GameObject.objects[10].attributes[1], Game.shopLevel);
        GameHarness.newGame();
        fireAt(11);
        assertEquals(Game.SMS_SHOP, Game.screenState);
        GameHarness.newGame();
        fireAt(12);
        assertEquals(Game.SMS_SHOP, Game.screenState);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.frames(2);
        // declined: the other scene is loaded, the hero at its start
        assertEquals(GameObject.objects[12].attributes[2], Game.sceneIndex);
        assertEquals(GameObject.objects[0].posX, hero.actor.posX);
    }

    @Test
    public void hotkeysUseTheirItemOrALearnedSkillTheManaCovers() {
        Registry potion = hero.getBagItem(0);
        int count = potion.count;
        Character ch;
        // Read before skillLevels is set.
        int cost = hero.getSkillCost(1);
        int health;
        synchronized (game) {
            ch = facedBy(firstEnemy(5));
            Registry.ready = true;
            hero.curHealth = 1;
            hero.skillLevels[1] = hero.skillLevels[8] = hero.skillLevels[12] = 1;
            hero.mana = cost - 1;
            // Keys '1', '3', '7' and '9' use hotkey rows 0 to 3: the item in bag cell 0, then
            // skills 1, 12 and 8.
            int[][] rows = {{2, 0}, {1, 1}, {1, 12}, {1, 8}};
            for (int k = 0; k < 4; k++) {
                Config.hotkeys[k][0] = rows[k][0];
                Config.hotkeys[k][1] = rows[k][1];
            }
            health = ch.curHealth;
        }
        GameHarness.press('1');
        assertEquals(count - 1, potion.count);
        assertEquals(1 + Registry.effectValues[0], hero.curHealth);
        // One mana short of cost: the skill stays ready, mana is kept and the enemy is unhurt.
        GameHarness.press('3');
        assertTrue(hero.skills[1].ready);
        assertEquals(cost - 1, hero.mana);
        assertEquals(health, ch.curHealth);
        hero.mana = cost;
        GameHarness.press('3');
        assertFalse(hero.skills[1].ready);
        assertEquals(0, hero.mana);
        // Damage is attack * getSkillValue(2, 1) / 100 - defense; the table index is one above the
        // skill's index here (skill 1 uses row 2, skill 12 row 13, skill 8 row 9).
        assertEquals(health - (hero.getAttack() * SkillTable.getSkillValue(2, 1) / 100 - ch.getDefense()), ch.curHealth);
        hero.mana = hero.getMaxMp();
        hero.curHealth = 1;
        GameHarness.press('7');
        assertEquals(1 + SkillTable.getSkillValue(13, 1), hero.curHealth);
        hero.mana = hero.getMaxMp();
        GameHarness.press('9');
        // After '9', a hit of getSkillValue(9, 1) leaves health unchanged and the next single
        // point lowers it by one.
        hero.knockbackDelta(SkillTable.getSkillValue(9, 1));
        assertEquals(1 + SkillTable.getSkillValue(13, 1), hero.curHealth);
        hero.knockbackDelta(1);
        assertEquals(SkillTable.getSkillValue(13, 1), hero.curHealth);
    }
}
