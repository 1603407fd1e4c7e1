/*
 * Each Registry instance is one stack of a catalogued item, filled from the catalogue at
 * construction and afterwards changed only through its enhance level, count and the fields its
 * callers set. The static side holds the catalogue as parallel arrays indexed by row, where
 * row(type, id) finds the row whose code equals type * 1000 + id. Lookups that check for row -1
 * return "", -1 or 0 for an uncatalogued pair. The static block builds the catalogue through
 * cinitclone, and clears drops it; lookups then need cinitclone to run again.
 */
package unnamed;

/**
 * One item in the bag or an equipment slot, and the static item catalogue. An item code is
 * type * 1000 + id. Catalogue rows are found by code through a linear search of codes, so ids may
 * be sparse.
 */
public final class Registry
{
    public int type;
    public int subType;
    public String name;
    public String description;
    public int effectId;
    public int itemLevel;
    /**
     * Kept between 0 and 10 by upgrade and downgrade, matching the 11 entries of levelPrefixes.
     */
    public short enhanceLevel;
    /**
     * -1 means no gem is set.
     */
    public short gemId;
    public short iconId;
    public int count;
    /**
     * -1 means the item sits on no hotkey.
     */
    public byte hotkeySlot;

    // catalogue, one row per code
    private static short[] codes;
    /**
     * Every array from codes to rates has one entry per row of codes, so a new item needs an entry
     * at the same position in each of them.
     */
    private static String[] names;
    private static String[] descriptions;
    private static short[] icons;
    private static byte[] effects;
    private static short[] levels;
    private static int[] prices;
    /**
     * statTypes[r][i] and statValues[r][i] pair up: row 4, code 1009, has stat type 1 at 25 and
     * stat type 8 at 5.
     */
    private static byte[][] statTypes;
    private static short[][] statValues;
    /**
     * null where the item has no materials; materialCodes[r][i] is an item code and
     * materialAmounts[r][i] is how many of it are needed.
     */
    private static short[][] materialCodes;
    private static short[][] materialAmounts;
    private static byte[] rates;
    private static String[] effectTexts;
    /**
     * Indexed by effectId, like effectTexts: effect 0 gives 50 and effect 1 gives 30.
     */
    public static int[] effectValues;
    private static String[] levelPrefixes;

    public static short[][] recipes;
    public static byte[][] craftableCounts;
    public static int[] recipeTextIds;
    public static String[] recipeHints;
    /** Prize code per world pickup index (a scene object's attributes[2]); -1 once taken. */
    public static short[] rewardPool;
    public static short[][] shopItems;
    public static short discountCardId;

    /** Shared cooldown of item use: started by Config.useItem, ticked by Game. */
    public static boolean ready;
    public static long cooldownElapsed;
    public static long cooldownTotal;

    static {
        // Registration comes first and the catalogue is built next, so lookups work as soon as the
        // class has loaded.
        Static.regClass(23);
        cinitclone();
    }

    /** A single unit of the catalogue item, not enhanced, without gem or hotkey. */
    public Registry(int type, int id) {
        // An uncatalogued pair still builds an item, with an empty name and description, effect
        // -1, level 0 and icon 0.
        this.type = type;
        this.subType = id;
        name = getName(type, id);
        description = getDescription(type, id);
        effectId = getEffectId(type, id);
        itemLevel = getItemLevel(type, id);
        iconId = (short) getIconId(type, id);
        count = 1;
        enhanceLevel = 0;
        gemId = -1;
        hotkeySlot = -1;
    }

    /**
     * Stats come from the catalogue row only; enhanceLevel and gemId play no part here.
     */
    public int getStatCount() {
        return getBaseStatCount(type, subType);
    }

    public int getStatType(int i) {
        return getBaseStatType(type, subType, i);
    }

    public int getStatValue(int i) {
        return getBaseStatValue(type, subType, i);
    }

    public void upgrade() {
        // Calls past either bound are ignored, so the level can always index levelPrefixes.
        if (enhanceLevel < 10) {
            enhanceLevel++;
        }
    }

    public void downgrade() {
        if (enhanceLevel > 0) {
            enhanceLevel--;
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    private static int row(int type, int id) {
        // Example: type 4 and id 7 give code 4007, found at row 21. An id of 1000 or more gives
        // the same code as a pair of the next type.
        int code = type * 1000 + id;
        // The search is linear over the 25 rows and runs on every lookup, so the constructor alone
        // performs five of them.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    public static String getName(int type, int id) {
        int r = row(type, id);
        return r < 0 ? "" : names[r];
    }

    public static String getNameById(int code) {
        // Splits a code back into its parts: 4007 becomes type 4 and id 7.
        return getName(code / 1000, code % 1000);
    }

    public static String getDescription(int type, int id) {
        int r = row(type, id);
        return r < 0 ? "" : descriptions[r];
    }

    public static int getEffectId(int type, int id) {
        int r = row(type, id);
        return r < 0 ? -1 : effects[r];
    }

    public static String getEffectText(int effectId) {
        // There is no bounds check: only effect ids 0 and 1 exist, so callers pass a value from
        // getEffectId that is not -1.
        return effectTexts[effectId];
    }

    public static int getItemLevel(int type, int id) {
        int r = row(type, id);
        return r < 0 ? 0 : levels[r];
    }

    public static int getIconId(int type, int id) {
        int r = row(type, id);
        return r < 0 ? 0 : icons[r];
    }

    /** Catalogue money price, before any shop discount. */
    public static int getPrice(int code) {
        int r = row(code / 1000, code % 1000);
        return r < 0 ? 0 : prices[r];
    }

    public static short getBaseStatCount(int type, int id) {
        int r = row(type, id);
        return (short) (r < 0 ? 0 : statTypes[r].length);
    }

    public static int getBaseStatType(int type, int id, int i) {
        // Unlike the lookups above, this one does not check for row -1, so an uncatalogued pair
        // throws ArrayIndexOutOfBoundsException; call it only with i below getBaseStatCount.
        return statTypes[row(type, id)][i];
    }

    public static short getBaseStatValue(int type, int id, int i) {
        return statValues[row(type, id)][i];
    }

    public static short getMaterialCount(int type, int id) {
        int r = row(type, id);
        // Only row 4, code 1009, has materials: 3 of code 2 and 1 of code 1.
        return (short) (r < 0 || materialCodes[r] == null ? 0 : materialCodes[r].length);
    }

    public static int getMaterialId(int type, int id, int i) {
        // Like the stat getters, these index the row directly and expect a catalogued pair with
        // getMaterialCount above i.
        return materialCodes[row(type, id)][i];
    }

    public static short getMaterialAmount(int type, int id, int i) {
        return materialAmounts[row(type, id)][i];
    }

    public static String getLevelPrefix(int enhanceLevel) {
        // enhanceLevel must be between 0 and 10; all 11 prefixes are empty strings.
        return levelPrefixes[enhanceLevel];
    }

    /** Bonus of an enhanced item on one of its stats: 0 at level 0, itemLevel/10 + 1 per level. */
    public static int getEnhanceBonus(int statType, int type, int itemLevel, int enhanceLevel) {
        // Only itemLevel and enhanceLevel enter the result: an item of level 20 at enhance 3 gains
        // 3 * (20 / 10 + 1) = 9.
        return enhanceLevel * (itemLevel / 10 + 1);
    }

    /** Rate r of a stone: its base chance is r * 10 %, and 100 always succeeds. */
    public static int getSuccessRate(int stoneCode) {
        int r = row(stoneCode / 1000, stoneCode % 1000);
        // Example: code 4006 has rate 6. Codes that are not stones have rate 0, the same as
        // uncatalogued ones.
        return r < 0 ? 0 : rates[r];
    }

    /** Types worn in the three slots the menu shows. */
    public static boolean isEquipType(int type) {
        return type == 1 || type == 2 || type == 3;
    }

    /** Types worn in slots 3 and 4. */
    public static boolean isUniqueType(int type) {
        return type == 5 || type == 6;
    }

    public static boolean isUnusable(int type, int id) {
        // Only codes 0 and 1 carry an effect, so every other catalogued item and any uncatalogued
        // pair is unusable.
        return getEffectId(type, id) == -1;
    }

    public static void cinitclone() {
        // Row order is fixed by this list, and the direct row indexes below rely on it:
        // materialCodes[4] is code 1009, and rates[20] to rates[23] are codes 4006 to 4009.
        codes = new short[] { 0, 1, 2, 1000, 1009, 1017, 1018, 1019, 1020, 1021, 1022, 1023, 2009, 3009,
            4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010 };
        names = new String[] { "B\u00ecnh m\u00e1u", "B\u00ecnh n\u1ed9i l\u1ef1c", "Qu\u1eb7ng s\u1eaft",
            "Th\u01b0\u01a1ng g\u1ed7", "Th\u01b0\u01a1ng b\u1ea1c",
            "Binh kh\u00ed Thi\u00ean \u0110\u01b0\u1eddng", "Binh kh\u00ed L\u00f4i Nh\u1eabn",
            "S\u00fang Th\u0103ng Thi\u00ean", "Binh kh\u00ed Huy\u1ec1n V\u0169",
            "Binh kh\u00ed B\u1ea1ch H\u1ed5", "Binh kh\u00ed Thanh Long", "Binh kh\u00ed V\u01b0\u01a1ng",
            "Gi\u00e1p Tri\u1ec7u V\u00e2n", "M\u0169 Tri\u1ec7u V\u00e2n",
            "V\u1ea9y R\u1ed3ng", "Huy\u1ec1n V\u0169", "Kh\u1ed5ng T\u01b0\u1edbc", "B\u1ea1ch H\u1ed5",
            "Thanh Long", "Gold",
            "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a 1", "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a 2",
            "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a 3", "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a Si\u00eau C\u1ea5p",
            "Th\u1ebb gi\u1ea3m gi\u00e1" };
        descriptions = new String[] { "", "", "V\u1eadt li\u1ec7u thi\u1ebft l\u1eadp v\u0169 kh\u00ed", "", "",
            "", "", "", "", "", "", "", "Trang b\u1ecb Tri\u1ec7u V\u00e2n", "Trang b\u1ecb Tri\u1ec7u V\u00e2n",
            "T\u0103ng t\u1ed1c \u0111\u1ed9 ph\u00f2ng th\u1ee7 15%", "T\u0103ng t\u1ec9 l\u1ec7 sinh l\u1ef1c 50%",
            "T\u0103ng t\u1ec9 l\u1ec7 ph\u1ee5c h\u1ed3i m\u00e1u 10%", "T\u0103ng t\u1ec9 l\u1ec7 Crit 15%",
            "T\u0103ng t\u1ec9 l\u1ec7 g\u00e2y cho\u00e1ng 20%", "T\u0103ng t\u1ec9 l\u1ec7 t\u1ea5n c\u00f4ng 20%",
            "C\u01b0\u1eddng h\u00f3a trang b\u1ecb", "C\u01b0\u1eddng h\u00f3a trang b\u1ecb",
            "C\u01b0\u1eddng h\u00f3a trang b\u1ecb", "C\u01b0\u1eddng h\u00f3a trang b\u1ecb, lu\u00f4n th\u00e0nh c\u00f4ng",
            "Mua \u0111\u1ed3 v\u1eadt trong c\u1eeda h\u00e0ng gi\u1ea3m gi\u00e1 70%" };
        icons = new short[] { 0, 1, 2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        // -1 marks an item with no use effect; 0 and 1 index effectTexts and effectValues.
        effects = new byte[] { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        levels = new short[] { 1, 1, 1, 1, 5, 20, 20, 20, 20, 20, 20, 20, 10, 10,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        // Codes 4009 and 4010 are priced at 0.
        prices = new int[] { 50, 50, 100, 200, 1000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 2000, 2000,
            800, 800, 800, 800, 800, 800, 300, 600, 1000, 0, 0 };
        statTypes = new byte[][] { {}, {}, {}, {1}, {1, 8}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {2, 6}, {2},
            {19}, {17}, {26}, {8}, {21}, {18}, {}, {}, {}, {}, {} };
        statValues = new short[][] { {}, {}, {}, {10}, {25, 5}, {60}, {62}, {64}, {66}, {68}, {70}, {80},
            {20, 100}, {15}, {15}, {50}, {10}, {15}, {20}, {20}, {}, {}, {}, {}, {} };
        materialCodes = new short[codes.length][];
        materialAmounts = new short[codes.length][];
        materialCodes[4] = new short[] { 2, 1 };
        materialAmounts[4] = new short[] { 3, 1 };
        // Rates default to 0; only stone rows 20 to 23 get one, with 100 on code 4009.
        rates = new byte[codes.length];
        rates[20] = 6;
        rates[21] = 7;
        rates[22] = 8;
        rates[23] = 100;
        effectTexts = new String[] { "H\u1ed3i ph\u1ee5c 50 sinh l\u1ef1c", "H\u1ed3i ph\u1ee5c 30 n\u1ed9i l\u1ef1c" };
        effectValues = new int[] { 50, 30 };
        levelPrefixes = new String[] { "", "", "", "", "", "", "", "", "", "", "" };
        // recipes[k], craftableCounts[k], recipeTextIds[k] and recipeHints[k] describe the same
        // recipe; the only recipe makes code 1009.
        recipes = new short[][] { {1009} };
        craftableCounts = new byte[][] { {-1} };
        recipeTextIds = new int[] { 30 };
        recipeHints = new String[] { "R\u01b0\u01a1ng b\u00e1u" };
        // Four prizes, so pickup indexes 0 to 3 are the valid ones.
        rewardPool = new short[] { 4000, 4001, 4007, 1009 };
        // A single shop of 13 items; the discount card, code 4010, is not among them.
        shopItems = new short[][] { {0, 1, 2, 1000, 4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008} };
        discountCardId = 4010;
        // Item use starts with no cooldown running.
        ready = true;
        cooldownElapsed = 0;
        cooldownTotal = 0;
    }

    public static void clears() {
        // Only the array references are dropped; discountCardId and the cooldown fields keep their
        // values, and any row lookup before the next cinitclone fails on the null codes.
        codes = null;
        names = null;
        descriptions = null;
        icons = null;
        effects = null;
        levels = null;
        prices = null;
        statTypes = null;
        statValues = null;
        materialCodes = null;
        materialAmounts = null;
        rates = null;
        effectTexts = null;
        effectValues = null;
        levelPrefixes = null;
        recipes = null;
        craftableCounts = null;
        recipeTextIds = null;
        recipeHints = null;
        rewardPool = null;
        shopItems = null;
    }
}
