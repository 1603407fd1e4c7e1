package unnamed;

/**
 * The player: the hero character plus level, money, bag, equipment, skills and hotkeys. One
 * instance is Game.playerConfig, Game.player and Game.hero. An item index is 0..2 for equipment
 * slots 0..2 and n >= 3 for bag cell n - 3; a bag index is the cell itself.
 */
public class Config extends Character
{
    public static final int bagCapacity = 36;
    /** Rows of {kind, value}: kind 0 empty, 1 skill (value = skill id), 2 item (value = bag index). */
    public static int[][] hotkeys;
    /** Per recipe group and row: 0 = learned, anything else locked. */
    public static byte[][] recipeStates;
    public static boolean decomposeUnlocked;
    public static int hitEffectIndex;
    public static int groundEffectIndex;
    public static int bonusCount;
    public static int objectTotal;
    public static int capacityTotal;
    public static short loopCount;
    public static short heroIndex;
    public static short itemIndex;

    public Registry[] bag = new Registry[bagCapacity];
    public Registry[] equipped = new Registry[5];
    public int money;
    public int exp;
    public int nextLevelExp;
    public int[] skillLevels = new int[15];
    public int skillPoints;
    public SkillTable[] skills = new SkillTable[15];
    public int companionCount;
    /** Item index (bag index + 3) of the cell the last add filled. */
    public int lastItemIndex;
    public boolean underAttack;
    public Character attacker;
    public int maxMana;
    /** Damage the guard of skill 8 still takes before health does. */
    public int guard;
    private int attack;
    private int strength;
    private int agility;
    private int critRate;

    static {
        Static.regClass(22);
        cinitclone();
    }

    /** A new game's player: level 1, a weapon in slot 0, money, potions, a material, a stone and a gem. */
    public Config() {
        super(null);
        level = 1;
        nextLevelExp = expForLevel(1);
        for (int i = 0; i < 15; i++) {
            skills[i] = new SkillTable();
            skills[i].iconId = SkillTable.skillIndexes[i];
            skills[i].cooldownMs = SkillTable.skillCooldowns[i];
        }
        for (int i = 0; i < hotkeys.length; i++) {
            hotkeys[i][0] = 0;
        }
        equipped[0] = new Registry(1, 0);
        money = 5000;
        addItems(0, 0, 5);
        addItems(0, 1, 3);
        addItems(0, 2, 1);
        addItems(4, 7, 1);
        addItems(4, 3, 1);
        applyLevelUp();
    }

    public static int getSlotKey(int n) {
        return n;
    }

    /** True for the wearable types 1, 2, 3, 5 and 6. */
    public static boolean isWearable(Registry item) {
        return Registry.isEquipType(item.type) || Registry.isUniqueType(item.type);
    }

    /** Money price of a code; 70% off once the discount card is bought. */
    public static int getBuyPrice(int code) {
        int price = Registry.getPrice(code);
        if (Game.shopDiscount == 1) {
            price = price * 3 / 10;
        }
        return price;
    }

    public static int getPrice(int type, int id) {
        return getBuyPrice(type * 1000 + id);
    }

    /** Money per unit when sold or decomposed. */
    public static int getSellPrice(Registry item) {
        return Registry.getPrice(item.type * 1000 + item.subType) / 2;
    }

    public static int findRecipeIndex(int code) {
        for (int i = 0; i < Registry.recipes[0].length; i++) {
            if (Registry.recipes[0][i] == code) {
                return i;
            }
        }
        return -1;
    }

    public static void applyGem(int gemCode, Registry item) {
        item.gemId = (short) gemCode;
    }

    public static void clearItemHotkey(Registry item) {
        if (item.hotkeySlot >= 0) {
            hotkeys[item.hotkeySlot][0] = 0;
            item.hotkeySlot = -1;
        }
    }

    public void setAttacker(Character c) {
        attacker = c;
    }

    /** Exp needed to pass the given level. */
    public int expForLevel(int level) {
        return 100 * level * level;
    }

    /** Stats for the current level, with health and mana refilled. */
    public void applyLevelUp() {
        recalcStats();
        curHealth = maxHealth;
        mana = maxMana;
    }

    /** Damage goes to the guard first, then to health. */
    public void knockbackDelta(int delta) {
        int taken = Math.min(guard, Math.max(delta, 0));
        guard -= taken;
        super.knockbackDelta(delta - taken);
    }

    public void addMoney(int n) {
        money += n;
    }

    public void spendMoney(int n) {
        money -= n;
    }

    public int getMaxHp() {
        return maxHealth;
    }

    public int getMaxMp() {
        return maxMana;
    }

    public int getAttack() {
        return attack;
    }

    public int getStrength() {
        return strength;
    }

    public int getAgility() {
        return agility;
    }

    public int getCritRate() {
        return critRate;
    }

    /**
     * Level base plus, per worn item, its base stats, its enhance bonus and its gem's stat. Codes:
     * 1 attack, 2 defence, 4 strength, 5 agility, 6 health, 8 crit; 17, 18 and 19 are health,
     * attack and defence in percent.
     */
    public void recalcStats() {
        int[] sum = new int[42];
        sum[1] = 8 + 2 * level;
        sum[2] = 3 + level;
        sum[4] = 5 + level;
        sum[5] = 5 + level;
        sum[6] = 80 + 20 * level;
        sum[8] = 5;
        for (int s = 0; s < equipped.length; s++) {
            Registry item = equipped[s];
            if (item != null) {
                for (int i = 0; i < item.getStatCount(); i++) {
                    sum[item.getStatType(i)] += item.getStatValue(i)
                            + Registry.getEnhanceBonus(item.getStatType(i), item.type, item.itemLevel, item.enhanceLevel);
                }
                if (item.gemId != -1) {
                    sum[Registry.getBaseStatType(4, item.gemId % 1000, 0)] += Registry.getBaseStatValue(4, item.gemId % 1000, 0);
                }
            }
        }
        attack = sum[1] + sum[1] * sum[18] / 100;
        defense = sum[2] + sum[2] * sum[19] / 100;
        strength = sum[4];
        agility = sum[5];
        critRate = sum[8];
        maxHealth = sum[6] + sum[6] * sum[17] / 100;
        maxMana = 45 + 5 * level;
        if (curHealth > maxHealth) {
            curHealth = maxHealth;
        }
        if (mana > maxMana) {
            mana = maxMana;
        }
    }

    public void refreshStats() {
        recalcStats();
    }

    /** Every learned level goes back into skill points. */
    public void resetSkillPoints() {
        for (int i = 0; i < skillLevels.length; i++) {
            skillPoints += skillLevels[i];
            skillLevels[i] = 0;
        }
    }

    public int getSkillCost(int id) {
        return SkillTable.skillLevelReqs[id];
    }

    public int getSkillCooldown(int id) {
        return SkillTable.skillCooldowns[id] / 1000;
    }

    public void clearHotkey(int slot) {
        if (hotkeys[slot][0] == 2 && getBagItem(hotkeys[slot][1]) != null) {
            getBagItem(hotkeys[slot][1]).hotkeySlot = -1;
        }
        hotkeys[slot][0] = 0;
    }

    public Registry getEquipped(int slot) {
        return equipped[slot];
    }

    public Registry getItem(int itemIndex) {
        if (itemIndex < 0) {
            return null;
        }
        if (itemIndex < 3) {
            return equipped[itemIndex];
        }
        return getBagItem(itemIndex - 3);
    }

    public Registry getBagItem(int i) {
        if (i < 0 || i >= bagCapacity) {
            return null;
        }
        return bag[i];
    }

    public void equipFromBag(int bagIndex, int slot) {
        equipped[slot] = bag[bagIndex];
        bag[bagIndex] = null;
    }

    public void putBagItem(Registry item, int bagIndex) {
        bag[bagIndex] = item;
    }

    /** Moves the slot's item to the first free cell; false if the slot is empty or the bag full. */
    public boolean unequip(int slot) {
        for (int i = 0; i < bagCapacity && equipped[slot] != null; i++) {
            if (bag[i] == null) {
                bag[i] = equipped[slot];
                equipped[slot] = null;
                return true;
            }
        }
        return false;
    }

    public void swapBagItems(int a, int b) {
        Registry item = bag[a];
        bag[a] = bag[b];
        bag[b] = item;
        if (bag[a] != null && bag[a].hotkeySlot >= 0) {
            hotkeys[bag[a].hotkeySlot][1] = a;
        }
        if (bag[b] != null && bag[b].hotkeySlot >= 0) {
            hotkeys[bag[b].hotkeySlot][1] = b;
        }
    }

    public void removeBagItem(int i) {
        if (bag[i] != null) {
            clearItemHotkey(bag[i]);
        }
        bag[i] = null;
    }

    /** Applies a potion and takes one unit, while the shared item cooldown allows it. */
    public void useItem(int bagIndex) {
        Registry item = getBagItem(bagIndex);
        if (!Registry.ready || item == null || item.effectId < 0) {
            return;
        }
        if (item.effectId == 0) {
            addHealth(Registry.effectValues[0]);
        } else {
            mana = Math.min(maxMana, mana + Registry.effectValues[1]);
        }
        item.count--;
        if (item.count < 1) {
            removeBagItem(bagIndex);
        }
        Registry.ready = false;
        Registry.cooldownElapsed = 0;
        Registry.cooldownTotal = 1000;
    }

    public int countItem(int type, int id) {
        int n = 0;
        for (int i = 0; i < bagCapacity; i++) {
            if (bag[i] != null && bag[i].type == type && bag[i].subType == id) {
                n += bag[i].count;
            }
        }
        return n;
    }

    public int getFreeSlots() {
        int n = 0;
        for (int i = 0; i < bagCapacity; i++) {
            if (bag[i] == null) {
                n++;
            }
        }
        return n;
    }

    public int freeSlotCount() {
        return getFreeSlots();
    }

    /** First bag index holding that code, or -1. */
    public int findSlot(int code) {
        for (int i = 0; i < bagCapacity; i++) {
            if (bag[i] != null && bag[i].type * 1000 + bag[i].subType == code) {
                return i;
            }
        }
        return -1;
    }

    public boolean addItems(int type, int id, int n) {
        return addItemWithLevel(type, id, n, 0, -1);
    }

    public boolean addItem(int type, int id, int n) {
        return addItems(type, id, n);
    }

    /**
     * Adds n units, or nothing when they do not fit: stackable items fill their stacks up to 99
     * first, then free cells; wearables take one cell each.
     */
    public boolean addItemWithLevel(int type, int id, int n, int enhanceLevel, int gemId) {
        boolean wearable = Registry.isEquipType(type) || Registry.isUniqueType(type);
        int room = 0;
        for (int i = 0; i < bagCapacity; i++) {
            if (bag[i] == null) {
                room += wearable ? 1 : 99;
            } else if (!wearable && bag[i].type == type && bag[i].subType == id) {
                room += 99 - bag[i].count;
            }
        }
        if (room < n) {
            return false;
        }
        for (int i = 0; i < bagCapacity && n > 0; i++) {
            if (!wearable && bag[i] != null && bag[i].type == type && bag[i].subType == id && bag[i].count < 99) {
                int k = Math.min(n, 99 - bag[i].count);
                bag[i].count += k;
                n -= k;
                lastItemIndex = i + 3;
            }
        }
        for (int i = 0; i < bagCapacity && n > 0; i++) {
            if (bag[i] == null) {
                bag[i] = new Registry(type, id);
                bag[i].enhanceLevel = (short) enhanceLevel;
                bag[i].gemId = (short) gemId;
                bag[i].count = wearable ? 1 : Math.min(n, 99);
                n -= bag[i].count;
                lastItemIndex = i + 3;
            }
        }
        return true;
    }

    public void addEquipment(int type, int id, int n, int enhanceLevel, int gemId) {
        addItemWithLevel(type, id, n, enhanceLevel, gemId);
    }

    public void removeItems(int type, int id, int n) {
        for (int i = 0; i < bagCapacity && n > 0; i++) {
            if (bag[i] != null && bag[i].type == type && bag[i].subType == id) {
                int k = Math.min(n, bag[i].count);
                bag[i].count -= k;
                n -= k;
                if (bag[i].count < 1) {
                    removeBagItem(i);
                }
            }
        }
    }

    public static void cinitclone() {
        hotkeys = new int[8][2];
        recipeStates = new byte[][] { {0} };
        decomposeUnlocked = false;
    }

    public static void clears() {
        hotkeys = null;
        recipeStates = null;
    }
}
