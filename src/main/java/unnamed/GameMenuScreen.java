/*
 * Runs the in-game menu tabs (status, bag, skills, crafting, shop), the system menu, the map board
 * viewer, the standalone shop window and the reward dialogs. update routes keys and PAINT routes
 * drawing by the same Game flags. The static state field is a sub-mode both sides read, so a
 * handler can set a state that the next paint acts on. setOptions fills optionActions with {text,
 * next state} rows, and confirming a row copies its next state into state. Dialog answers come
 * back through onDialogResult, which chains the upgrade, gem, buy and craft flows through the
 * pending* fields. init must run before update or PAINT.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMenuScreen {
    /**
     * Set only by init and cleared only by clears, so getInstance returns null before init has run
     * and again after clears.
     */
    private static GameMenuScreen instance;
    public Game game;
    /**
     * Game.playerConfig captured in init; many methods read Game.playerConfig directly instead, so
     * both name the same object only while Game keeps that field unchanged.
     */
    public Config player;
    /**
     * MenuDialog taken from Game.dialog in init; frames, labels, slots, cursors and tips on every
     * page are drawn through it or its static helpers.
     */
    public MenuDialog draw;
    /**
     * When true, the upgrade and gem confirmation texts add the effect heading, the gem
     * description and the consumed-material line; init sets it back to true.
     */
    public boolean showEffects = true;
    /**
     * Scroll bar for the bag, shop and list tabs; altScrollBar serves sub-tab 1 of the bag tab.
     */
    private ScrollBar listScrollBar = new ScrollBar();
    /**
     * Given a total of 9 rows whenever the bag tab is showing on the tab strip; drawCraftPage
     * draws it in place of listScrollBar while selectedTab is 1.
     */
    private ScrollBar altScrollBar = new ScrollBar();
    /**
     * First visible row of the list views; keepScrollVisible and clampScrollBack move it so
     * selectedIndex stays inside the getVisibleRows window, and leaving a list resets it to 0.
     */
    public int gridScroll = 0;
    /**
     * One-shot request to rebuild tooltip text: draw methods call setTipText only while it is set
     * and clear it at once, and input handlers set it after any cursor move, so the text is
     * rebuilt once per move rather than every frame.
     */
    public boolean needsRedraw = false;
    /**
     * Set when the hotkey action (state 7) is chosen; while set, the bag and skill pages draw the
     * detail frame and hotkey picker, and drawBagPage skips the grid cursor. Cleared when the
     * picker is confirmed or backed out of.
     */
    private boolean showDetail = false;
    /**
     * When true, drawItemList hides its row pointer. updateHighlight recomputes it on every
     * skill-page paint from pendingExp; the bag and craft handlers set it when an action starts,
     * and the decompose and close paths clear it.
     */
    private boolean highlightOn = false;
    /**
     * Selected row of a two-choice dialog: true highlights row 0, false row 1, and the up/down
     * keys toggle it. rollUpgrade and applyGemSet also store their outcome here.
     */
    private boolean confirmYes = false;
    /**
     * Levels bought but not yet applied, one slot per skill id; slotItemIds holds ids 0..14,
     * matching the 15 slots. handleSkillInput adds one and commits in the same call, so between
     * calls every entry is 0.
     */
    private int[] pendingExp = new int[15];
    /**
     * Page index shared by several views: game-menu tab 0..4 (wrapped by handleMenuInput), shop
     * side 0 or 1 (flipped by 1 - tabIndex), and the highlighted system-menu row, which indexes
     * menuLabels.
     */
    public int tabIndex = 0;
    /**
     * Focused element; -1 means focus is on a header rather than a cell. Its meaning follows the
     * page: bag or shop grid index, skill board cell 0..11, recipe row, or a row of the bag page's
     * 9-row list view.
     */
    public int selectedIndex = -1;
    /**
     * Sub-view inside a page: -2 is the equipment row and -1 the bag grid on the bag page, 0 or 1
     * picks the skill board or recipe group, and on the bag header left/right cycle it over -1..3,
     * where values above -1 switch the cursor and hover to list rows.
     */
    private int selectedTab = -1;
    /**
     * Row of the option popup, or slot in the hotkey picker; picker moves wrap inside a block of
     * four (left from 0 goes to 3, right from 3 to 0), and drawHotkeyBar receives subIndex / 4.
     */
    private int subIndex = -1;
    /**
     * Focused equipment slot 0..2 on the bag page's equipment row; -1 means none, and then the
     * first down press from the header sets it to 0 before a second one enters the grid.
     */
    private int equipTabIndex = -1;
    /**
     * Index passed to Config.getItem for the hovered entry, written by the cursor draw methods: a
     * bag cell gives its index plus 3, an equipment slot gives equipTabIndex, a list row gives
     * selectedIndex, and -1 means nothing is hovered. openUpgradeSelect and openGemPicker copy it
     * into targetSlot.
     */
    private int hoverIndex;
    /**
     * False while focus is on the tab strip or the shop side switch; true once keys move a cursor
     * inside the page.
     */
    public boolean inSelection = false;
    /**
     * Set by showInsufficientFunds and showCardTip; handleBuyInput and handleSkillInput return at
     * once while it is set, and resetView or closeSelection clear it.
     */
    public boolean blockInput = false;
    /**
     * Set when a recipe is confirmed; it stops handleCraftInput and the craft-page tooltip until
     * resetView or closeSelection clears it.
     */
    public boolean craftLocked = false;
    /**
     * Set when a bag option popup opens; while set, drawBagPage leaves states 26..29 in place
     * instead of dropping them back to 0. Cleared by closeSelection and by the back key in the bag
     * grid.
     */
    public boolean keepState = false;
    /**
     * Set by openEquipPicker so handleItemInput ignores keys while the equipment choice dialog is
     * open; closeSelection clears it.
     */
    public boolean skipInput = false;
    /**
     * Static sub-mode read by handlers and draw methods alike. Values used here: 0 idle, 1
     * carrying a bag item, 2 skill fee dialog, 3 discard dialog, 7 hotkey picker, 9 sell dialog,
     * 10 buy dialog, 15 option popup, 19 decompose dialog, 20 recipe opening, 26..29 upgrade and
     * gem flows, and 8, 12, 13, 14 in the system menu.
     */
    public static int state;
    /**
     * When true, stepping up from the top grid row wraps to the bottom row instead of leaving the
     * grid; each action that ends sets it back to false.
     */
    public boolean wrapNavigation = false;
    /**
     * Grid or list index an action applies to, -1 when none; closeSelection and the back key
     * restore selectedIndex from it so the cursor returns to the item.
     */
    public int pendingItemIndex = -1;
    /**
     * Bag index captured when the option popup opened; the equip, use, sell and decompose steps
     * read it after the popup has closed.
     */
    public int selectedItemIndex = -1;
    public static String[] upgradeNames;
    public static String[] gemNames;
    /**
     * Two skill boards of 12 cells in row-major order (4 rows of 3); each entry is a skill id or
     * -1 for an empty cell, and the board draws, tooltips and fees look skills up through this id.
     */
    public static int[][] slotItemIds;
    /**
     * Parallel to slotItemIds: 1 marks a skill that may be bound to a hotkey, 0 one that may not,
     * -1 an empty cell.
     */
    public static byte[][] slotItemFlags;
    /**
     * For each board and cell, the cell reached by {up, down, left, right}, or -1 where that move
     * is blocked; empty cells hold empty arrays, and no neighbour entry points at an empty cell.
     */
    public static byte[][][] gridNeighbors;
    /**
     * Arrow animation offset 0..2, advanced every third frame while a header has focus.
     */
    public int blinkFrame = 0;
    /**
     * Board origin minus one pixel, stored by drawBagBoard and drawShopBoard so the carried-item
     * marker drawn by the cursor methods lines up with the last drawn grid.
     */
    public int boxLeft;
    public int boxTop;
    /**
     * Animated cursor position that moveCursorSmooth steps toward the target cell.
     */
    private int cursorX;
    private int cursorY;
    /**
     * True makes the next cursor move a jump and draws the static frame; wraps and row jumps set
     * it, single steps clear it so the cursor slides, and moveCursorSmooth sets it back on
     * arrival.
     */
    private boolean cursorSnapped = true;
    /**
     * Number of live rows in optionActions; 0 hides the popup and is how the handlers close it.
     */
    public static int optionCount;
    /**
     * Ten rows of {text index for Game.getText, state to enter}; most setOptions sets rewrite only
     * their own rows, so rows past optionCount keep older values.
     */
    public static byte[][] optionActions;
    /**
     * When set, the next drawTip call, or drawBagPage in states 26..29, resumes the staged flow
     * through continueAfterBuy, which clears it; cancel clears it too.
     */
    public boolean hasPendingTip = false;
    /**
     * Flow to resume after a purchase or dialog: 1 upgrade, 2 gem setting, 8 crafting, 17 equip
     * prompt; continueAfterBuy and rollEnhance switch on it.
     */
    public int pendingAction;
    /**
     * Total cost of the staged purchase, charged by dialog 4 only after the items were added.
     */
    public int pendingPrice;
    /**
     * Item id as category * 1000 + index, e.g. 4007 is category 4, index 7; it names the stone,
     * gem, material or crafted item the current flow uses.
     */
    public int pendingItemId;
    /**
     * Units dialog 4 adds for the staged purchase.
     */
    public int pendingCount;
    /**
     * Upgrade success percentage 0..100, shown by continueUpgrade and tested by rollUpgrade.
     */
    public int pendingRate;
    /**
     * Recipe row in group 0 that the craft flow shows and crafts.
     */
    public int pendingRecipeIndex;
    /**
     * Config.getItem index that the upgrade or gem flow changes, copied from hoverIndex or from
     * equipSlots.
     */
    public int targetSlot;
    /**
     * True while the flow came from claimReward: result dialogs then use id 16 instead of 15, and
     * cancel closes the whole overlay instead of only the selection.
     */
    public boolean fromReward = false;
    /**
     * Success percentage for each upgradeNames row, filled by openUpgradeSelect and read by dialog
     * 1.
     */
    public int[] upgradeRates;
    /**
     * Maps each row of the equipment choice dialog to the slot it names, so dialogs 13 and 14 can
     * turn a choice into targetSlot.
     */
    public byte[] equipSlots;
    public static String[] okCancelLabels;
    public static String[] setupLabels;
    /**
     * Stone ids for the four upgradeNames rows, in the same order (4009 is row 0).
     */
    public static int[] upgradeMaterials;
    /**
     * Gem ids for the six gemNames rows, in the same order.
     */
    public static int[] gemMaterials;
    /**
     * Frame counter for the hotkey picker outline: drawn while it is 1..5 and hidden for 6..11,
     * where it wraps (the very first pass also draws at 0).
     */
    public byte blinkTick = 0;
    /**
     * Skill tooltip text, rebuilt by drawSkillPage once per needsRedraw.
     */
    public String tipText;
    /**
     * Rows of the system menu; its length sets the row count and the wrap in
     * handleSystemMenuInput.
     */
    public static String[] menuLabels;
    /**
     * One layout row per map index; loadBoardState describes the format.
     */
    public static byte[][] boardLayouts;
    /**
     * Board offset inside the 136 x 117 view, kept by handleMapInput between view - board + margin
     * and margin.
     */
    public int boardX;
    public int boardY;
    /**
     * Board pixel size including boardMargin on each side.
     */
    public int boardW;
    public int boardH;
    /**
     * Visible board area, fixed at 136 x 117 by loadBoardState.
     */
    public int boardViewW;
    public int boardViewH;
    /**
     * True when the board is wider (or taller) than the view; enables the scroll keys and edge
     * arrows for that axis.
     */
    public boolean canScrollX;
    public boolean canScrollY;
    /**
     * Padding around the cells; also the upper scroll limit for boardX and boardY.
     */
    public int boardMargin;
    /**
     * Cell index drawn with marker 0; its row is index / columns and its column index % columns.
     */
    public int boardCursor;
    /**
     * Cells drawn with marker 2, read from the layout's marker pairs.
     */
    public byte[] boardFrom;
    public byte[] boardTo;
    /**
     * Position in the layout row where the wall masks start, 4 + 2 * markerCount.
     */
    public byte boardStart;
    /**
     * Number of selectable entries in itemList; handleBuyInput and showShopTooltip bound
     * selectedIndex by it.
     */
    private static short visibleCount;
    /**
     * Shop item ids (category * 1000 + index) in display order.
     */
    public static short[] itemList;
    /**
     * Quantity in the sell dialog, 1 up to the stack count.
     */
    public static int sellCount;
    /**
     * Quantity in the buy dialog, 1..99, held at 1 for equip and unique types.
     */
    public static int buyCount;
    /**
     * Unit price fixed when the sell or buy dialog opens; drawQuantityDialog multiplies it by the
     * quantity.
     */
    public static int pricePerUnit;
    /**
     * True while the standalone shop window is open; PAINT draws it, and its back key also clears
     * Game.menuOpen.
     */
    public static boolean inShop;
    /**
     * Shop mode flag: the bag popup offers selling instead of item actions, tooltips add a price
     * line, and the bag page shows the money box.
     */
    public static boolean inBag;
    public static boolean inEquip;
    /**
     * Set when system-menu row 1 is confirmed.
     */
    public boolean saveChosen;

    static {
        Static.regClass(17);
        // Static tables are filled at class load; after clears they stay null until cinitclone
        // runs again.
        cinitclone();
    }

    /**
     * Leaves game, player and draw unset; init binds them.
     */
    public GameMenuScreen() {
        canScrollX = false;
        canScrollY = false;
        boardMargin = 10;
        saveChosen = false;
    }

    public static GameMenuScreen getInstance() {
        return instance;
    }

    /**
     * Binds the Game objects and publishes this as the instance; Game's singleton, playerConfig
     * and dialog must exist by then.
     */
    public final void init() {
        game = Game.getInstance();
        player = Game.playerConfig;
        draw = Game.dialog;
        instance = this;
        showEffects = true;
    }

    /**
     * The first matching flag wins: game menu, then map view, then system menu. Opening the map
     * from the system menu leaves inSystemMenu set, which handleMapInput uses to decide where to
     * return.
     */
    public final void update() {
        if (Game.inGameMenu) {
            handleMenuInput();
            return;
        }
        if (Game.inMapView) {
            handleMapInput();
            return;
        }
        if (Game.inSystemMenu) {
            handleSystemMenuInput();
        }
    }

    /**
     * Same order as update, plus the shop window and the reward dialog. The shop has no branch in
     * update: its keys are read by handleNavigation while drawShopPage paints.
     */
    public final void PAINT(Graphics g) {
        if (Game.inGameMenu) {
            drawGameMenu(g);
            return;
        }
        if (Game.inMapView) {
            drawBoardGrid(g);
            return;
        }
        if (Game.inSystemMenu) {
            drawSystemMenuPage(g);
            return;
        }
        if (inShop) {
            drawShopWindow(g);
            return;
        }
        if (Game.inRewardDialog) {
            drawTip(g);
        }
    }

    /**
     * Maps a stat type to its label; some types share one (1 and 18, 2 and 19, 6, 14 and 17, 24,
     * 26 and 28). Types not listed, such as 7 or 31, return null.
     */
    public static String getStatName(int statType) {
        String name;
        switch (statType) {
            case 1:
            case 18:
                name = "C\u00f4ng ph\u00e1";
                break;
            case 2:
            case 19:
                name = "Ph\u00f2ng th\u1ee7";
                break;
            case 3:
                name = "Th\u1ec3 l\u1ef1c";
                break;
            case 4:
                name = "L\u1ef1c l\u01b0\u1ee3ng";
                break;
            case 5:
                name = "Nhanh nh\u1eb9n";
                break;
            case 6:
            case 14:
            case 17:
                name = "Sinh m\u1ec7nh";
                break;
            case 8:
                name = "T\u1ec9 l\u1ec7 Crit";
                break;
            case 9:
                name = "L\u1ef1c Crit";
                break;
            case 10:
                name = "U\u1ed1ng m\u00e1u";
                break;
            case 11:
                name = "\u0110\u1ee1";
                break;
            case 12:
                name = "Hit";
                break;
            case 13:
                name = "Ng\u00e2n l\u01b0\u1ee3ng";
                break;
            case 15:
                name = "Ph\u1ee5c h\u1ed3i sinh l\u1ef1c";
                break;
            case 16:
                name = "Kinh nghi\u1ec7m ";
                break;
            case 20:
                name = "Tr\u00fang \u0111\u1ed9c";
                break;
            case 21:
                name = "G\u00e2y cho\u00e1ng";
                break;
            case 22:
                name = "Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng";
                break;
            case 23:
                name = "Ti\u1ebfp t\u1ee5c s\u00e1t th\u01b0\u01a1ng";
                break;
            case 24:
            case 26:
            case 28:
                name = "Ph\u1ee5c h\u1ed3i sinh l\u1ef1c";
                break;
            case 25:
            case 27:
            case 29:
                name = "Ph\u1ee5c h\u1ed3i ph\u1eabn n\u1ed9";
                break;
            case 30:
                name = "V\u1eadn may";
                break;
            case 41:
                name = "\u0110\u1eb7t b\u1eaby";
                break;
            default:
                name = null;
                break;
        }
        return name;
    }

    /**
     * Listed stat types are shown as percentages: type 8 with value 15 gives "15%", type 1 with 15
     * gives "15".
     */
    private static String formatStatValue(int statType, int value) {
        switch (statType) {
            case 8:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 26:
            case 27:
            case 28:
            case 29:
                return value + "%";
            default:
                return "" + value;
        }
    }

    /**
     * Five tabs 29 px apart from x 86. The selected tab gets background 5 and sits 3 px left; the
     * others get background 6 and shift 2 px away from it. With tabIndex 2: tab 0 at 84, tab 2 at
     * 141, tab 4 at 204. Each tab's icon is drawn one pixel higher on top.
     */
    private void drawTabs(Graphics g) {
        Sprite.resetClip(g);
        for (int i = 0; i < 5; i++) {
            if (i == tabIndex) {
                draw.drawTabIcon(g, 86 + 29 * i - 3, 103, 5);
            } else {
                draw.drawTabIcon(g, 86 + 29 * i + (i < tabIndex ? -2 : 2), 103, 6);
            }
            draw.drawTabIcon(g, 86 + 29 * i + (i < tabIndex ? -2 : i == tabIndex ? -3 : 2), 102, i);
        }
    }

    /**
     * Fills and outlines the frame, then clips to its interior before drawing the corner
     * decoration 18 px left and 8 px up, so only the part inside the frame shows.
     */
    private void drawPortraitFrame(Graphics g, int x, int y, int width, int height) {
        Sprite.setClip(g, x, y, width, height);
        g.setColor(10660024);
        g.fillRect(x, y, width, height);
        g.setColor(1654360);
        g.drawRect(x, y, width - 1, height - 1);
        Sprite.setClip(g, x + 1, y + 1, width - 2, height - 2);
        MenuDialog.drawCorner(g, x - 18, y - 8, 20);
    }

    /**
     * An empty slot shows the placeholder icon; a filled one shows the equipped item's icon one
     * pixel in.
     */
    private void drawEquipSlot(Graphics g, int x, int y, int placeholderIcon, int slot) {
        Sprite.resetClip(g);
        draw.drawSlot(g, x, y, 18, 18);
        if (Game.playerConfig.getEquipped(slot) == null) {
            draw.drawSlotIcon(g, x + 2, y + 2, placeholderIcon);
            return;
        }
        drawEquipIcon(g, x + 1, y + 1, slot);
    }

    /**
     * Skill levels run up to 9; level 9 or more returns false.
     */
    private static boolean isBelowMaxLevel(int skillIndex) {
        if (Game.playerConfig.skillLevels[skillIndex] < 9) {
            return true;
        }
        return false;
    }

    /**
     * Returns the prerequisite skill index only when one is set (above -1) and that skill's level
     * is below 1; -1 otherwise.
     */
    private static int findMissingPrerequisite(int skillIndex) {
        if (SkillTable.skillPrerequisites[skillIndex] > -1
                && Game.playerConfig.skillLevels[SkillTable.skillPrerequisites[skillIndex]] < 1) {
            return SkillTable.skillPrerequisites[skillIndex];
        }
        return -1;
    }

    /**
     * Picks the popup from level and hotkey flag: learned and below 9 gives set 3 (next states 16
     * level up, 7 hotkey, 0) when bindable or set 4 (16, 0); unlearned gives set 4; learned at
     * level 9 and bindable gives set 5 (7, 0); anything else set 6 (0). The state 15 popup then
     * takes the keys.
     */
    private void chooseSkillOptions() {
        int skillIndex = slotItemIds[selectedTab][selectedIndex];
        boolean canBindHotkey = slotItemFlags[selectedTab][selectedIndex] == 1;
        boolean canLevelUp = isBelowMaxLevel(skillIndex);
        if (Game.playerConfig.skillLevels[skillIndex] > 0 && canLevelUp) {
            if (canBindHotkey) {
                setOptions(3);
            } else {
                setOptions(4);
            }
            state = 15;
            return;
        }
        if (Game.playerConfig.skillLevels[skillIndex] < 1 && canLevelUp) {
            setOptions(4);
            state = 15;
            return;
        }
        if (Game.playerConfig.skillLevels[skillIndex] > 0 && !canLevelUp && canBindHotkey) {
            setOptions(5);
            state = 15;
            return;
        }
        setOptions(6);
        state = 15;
    }

    /**
     * On a missing prerequisite, shows a message naming it and returns false; handleSkillInput
     * then drops back to state 0.
     */
    private boolean checkPrerequisite() {
        int skillIndex = slotItemIds[selectedTab][selectedIndex];
        boolean canLearn = true;
        if (findMissingPrerequisite(skillIndex) > -1) {
            Game.showMessage("Tr\u01b0\u1edbc ti\u00ean ph\u1ea3i h\u1ecdc t\u1eadp"
                    + SkillTable.skillNames[findMissingPrerequisite(skillIndex)], 1, 0);
            canLearn = false;
        }
        return canLearn;
    }

    /**
     * Moves every queued amount into the player's skillPoints and zeroes the queue.
     */
    private void flushExpToPlayer() {
        for (int i = 0; i < pendingExp.length; i++) {
            Game.playerConfig.skillPoints += pendingExp[i];
            pendingExp[i] = 0;
        }
    }

    /**
     * handleSkillInput calls this only while confirmYes is true, so the queued level goes into
     * skillLevels; with confirmYes false the queue moves into skillPoints instead. Either way
     * pendingExp ends all zero.
     */
    private void commitPendingExp() {
        if (confirmYes) {
            for (int i = 0; i < pendingExp.length; i++) {
                Game.playerConfig.skillLevels[i] += pendingExp[i];
            }
            for (int i = 0; i < pendingExp.length; i++) {
                pendingExp[i] = 0;
            }
        } else {
            flushExpToPlayer();
        }
    }

    /**
     * Turns the highlight on when any skill has a queued level; runs on every skill-page paint.
     */
    private void updateHighlight() {
        for (int i = 0; i < pendingExp.length; i++) {
            if (pendingExp[i] > 0) {
                highlightOn = true;
                return;
            }
        }
        highlightOn = false;
    }

    private void drawEquipIcon(Graphics g, int x, int y, int slot) {
        if (player.getEquipped(slot) != null) {
            game.drawItemIcon(g, Game.playerConfig.getEquipped(slot).iconId, x, y,
                    Game.playerConfig.getEquipped(slot).type);
        }
    }

    /**
     * Level, health and mana boxes beside the portrait, five stat rows, then money. Health and
     * mana each draw two values at one position, differing only in the last drawNumber argument,
     * the same pairing the bag counter uses for index and capacity.
     */
    private void drawStatusPage(Graphics g) {
        drawPortraitFrame(g, 97, 110, 37, 51);
        MenuDialog.drawBox(g, 138, 113, 86, 14, 655364, 1654360);
        MenuDialog.drawBox(g, 138, 131, 86, 14, 655364, 11543845);
        MenuDialog.drawBox(g, 138, 149, 86, 14, 655364, 31456);
        draw.drawLabel(g, 0, 140, 114, 0, 20);
        draw.drawLabel(g, 1, 140, 132, 0, 20);
        draw.drawLabel(g, 2, 140, 151, 0, 20);
        MenuDialog.drawNumber(g, Game.playerConfig.level, 191, 116, 2, 7);
        MenuDialog.drawNumber(g, Game.playerConfig.curHealth, 191, 134, 2, 1);
        MenuDialog.drawNumber(g, Game.playerConfig.getMaxHp(), 191, 134, 2, 2);
        MenuDialog.drawNumber(g, Game.playerConfig.mana, 191, 152, 2, 1);
        MenuDialog.drawNumber(g, Game.playerConfig.getMaxMp(), 191, 152, 2, 2);
        MenuDialog.drawBox(g, 103, 171, 111, 13, 1654360, 1654360);
        MenuDialog.drawBox(g, 103, 186, 111, 13, 1654360, 1654360);
        MenuDialog.drawBox(g, 103, 201, 111, 13, 1654360, 1654360);
        MenuDialog.drawBox(g, 103, 216, 111, 13, 1654360, 1654360);
        MenuDialog.drawBox(g, 103, 231, 111, 13, 1654360, 1654360);
        draw.drawLabel(g, 3, 109, 171, 0, 20);
        draw.drawLabel(g, 4, 109, 186, 0, 20);
        draw.drawLabel(g, 5, 109, 201, 0, 20);
        draw.drawLabel(g, 6, 109, 216, 0, 20);
        draw.drawLabel(g, 7, 109, 231, 0, 20);
        MenuDialog.drawNumber(g, Game.playerConfig.getAttack(), 209, 174, 2, 1);
        MenuDialog.drawNumber(g, Game.playerConfig.getDefense(), 209, 189, 2, 1);
        MenuDialog.drawNumber(g, Game.playerConfig.getStrength(), 209, 204, 2, 1);
        MenuDialog.drawNumber(g, Game.playerConfig.getAgility(), 209, 219, 2, 1);
        MenuDialog.drawNumber(g, Game.playerConfig.getCritRate(), 209, 234, 2, 1);
        MenuDialog.drawBox(g, 147, 251, 67, 9, 655364, 4553113);
        MenuDialog.drawNumber(g, Game.playerConfig.money, 211, 252, 0, 1);
        draw.drawCoinIcon(g, 132, 250);
    }

    /**
     * The image is loaded once and kept on game; billing mode 1 skips it.
     */
    private void drawDiscountBanner(Graphics g) {
        if (Game.billingMode == 1) {
            return;
        }
        if (game.discountImage == null) {
            game.discountImage = Game.loadImage("/zhe.png");
        }
        Sprite.resetClip(g);
    }

    /**
     * Draws a 6 x 4 grid of 18 px cells on a 19 px pitch inside a 132 x 75 clip, records the
     * origin for the cursor markers, then draws the items one pixel in.
     */
    private void drawBagBoard(Graphics g, int left, int top) {
        boxLeft = left - 1;
        boxTop = top - 1;
        Sprite.setClip(g, left, top, 132, 75);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                draw.drawSlot(g, left + 19 * col, top + 19 * row, 18, 18);
            }
        }
        drawBagCells(g, left + 1, top + 1);
    }

    // Moves the cursor towards the target by 5 pixels per frame until it arrives.
    private void moveCursorSmooth(int targetX, int targetY) {
        if (this.cursorSnapped) {
            this.cursorX = targetX;
            this.cursorY = targetY;
            return;
        }
        int step = 5;
        // Within 5 px it lands exactly: from x 101 toward 120 it goes 106, 111, 116, then 120.
        // Arrival on both axes sets cursorSnapped, so the next move jumps unless a handler clears
        // it first.
        if (this.cursorX < targetX - step) {
            this.cursorX += step;
        } else if (this.cursorX > targetX + step) {
            this.cursorX -= step;
        } else {
            this.cursorX = targetX;
        }
        if (this.cursorY < targetY - step) {
            this.cursorY += step;
        } else if (this.cursorY > targetY + step) {
            this.cursorY -= step;
        } else {
            this.cursorY = targetY;
        }
        if (this.cursorX == targetX && this.cursorY == targetY) {
            this.cursorSnapped = true;
        }
    }

    /**
     * Three cases: a grid cell (selectedTab -1), a list row (selectedTab above -1, 26 px pitch),
     * or a header (selectedIndex -1). Each sets hoverIndex, which drawHoverItem reads later in the
     * same paint.
     */
    private void drawCursorFrame(Graphics g, int startX, int startY) {
        if (selectedIndex > -1 && selectedTab == -1) {
            hoverIndex = selectedIndex + 3;
            int gridIndex = selectedIndex;
            // The grid shows four rows and scrolls so the selected row is the last one drawn, so
            // indexes from 24 up draw on row 3: index 31 gives 18 + 31 % 6 = 19, row 3 column 1.
            if (gridIndex >= 24) {
                gridIndex = 18 + gridIndex % 6;
            }
            int slotX = startX + gridIndex % 6 * 19;
            int slotY = startY + gridIndex / 6 * 19;
            moveCursorSmooth(slotX, slotY);
            // The sliding frame hides while a popup is open or a dialog state above 1 runs; states
            // from 2 up draw a static frame on the cell instead.
            if (optionCount < 1 && state <= 1) {
                drawCursorBox(g, cursorX, cursorY, 20, 20);
            }
            if (state == 1) {
                // offset is the carried item's position from the first visible bag index, the same
                // window drawBagCells uses. With selectedIndex 31 the window starts at (31 / 6 -
                // 3) * 6 = 12, so carried item 14 gives offset 2 and is marked at grid row 0, column
                // 2. An itemRow outside 0..3 draws no marker.
                int offset = pendingItemIndex - ((selectedIndex >= 24 ? selectedIndex / 6 : 3) - 3) * 6;
                int itemRow = offset / 6;
                if (itemRow > -1 && itemRow < 4) {
                    int bagX = boxLeft + offset % 6 * 19;
                    int bagY = boxTop + offset / 6 * 19;
                    draw.drawMovingCursor(g, bagX, bagY, 20, 20);
                }
            } else if (state > 1) {
                drawCursorBox(g, slotX, slotY, 20, 20);
            }
        } else {
            if (selectedIndex > -1 && selectedTab > -1) {
                hoverIndex = selectedIndex;
                drawCursorBox(g, startX, startY + (selectedIndex - gridScroll) * 26, 132, 24);
                return;
            }
            hoverIndex = -1;
            // On a header, selectedTab above -2 frames the bag title box; on the equipment row the
            // focused slot is framed, slots 38 px apart.
            if (inSelection) {
                if (selectedTab > -2) {
                    drawCursorBox(g, startX + 40, startY - 19, 63, 18);
                    return;
                }
                if (equipTabIndex > -1) {
                    hoverIndex = equipTabIndex;
                    drawCursorBox(g, startX + 12 + equipTabIndex % 5 * 38, startY - 46, 20, 20);
                }
            }
        }
    }

    /**
     * Shop counterpart of the grid case in drawCursorFrame. Outside selection only the bag side
     * frames the title box, with hoverIndex -1; inside, hoverIndex is the cell index plus 3 and
     * the carried-item marker uses the same window rule.
     */
    private void drawSelectionCursor(Graphics g, int startX, int startY) {
        if (!inSelection) {
            if (!inBag) {
                return;
            }
            drawCursorBox(g, startX + 40 - 11, startY - 19, 63, 18);
            hoverIndex = -1;
            return;
        }
        hoverIndex = selectedIndex + 3;
        int gridIndex = selectedIndex;
        if (gridIndex >= 24) {
            gridIndex = 18 + gridIndex % 6;
        }
        int slotX = startX + gridIndex % 6 * 19;
        int slotY = startY + gridIndex / 6 * 19;
        moveCursorSmooth(slotX, slotY);
        if (optionCount < 1 && state <= 1) {
            drawCursorBox(g, cursorX, cursorY, 20, 20);
        }
        if (state == 1) {
            int offset = pendingItemIndex - ((selectedIndex >= 24 ? selectedIndex / 6 : 3) - 3) * 6;
            int itemRow = offset / 6;
            if (itemRow > -1 && itemRow < 4) {
                int bagX = boxLeft + offset % 6 * 19;
                int bagY = boxTop + offset / 6 * 19;
                draw.drawMovingCursor(g, bagX, bagY, 20, 20);
            }
        } else if (state > 1) {
            drawCursorBox(g, slotX, slotY, 20, 20);
        }
    }

    // Fills the option popup: each entry is {text index, next state}.
    private static void setOptions(int menuType) {
        // Next states used by the sets: 11 use, 7 hotkey picker, 3 discard, 0 close, 5 equip, 26
        // upgrade picker, 29 gem picker, 19 decompose, 16 skill level-up, 9 sell, 27 and 28 pick
        // equipment for a stone or gem. Sets 9 and 10 only change optionCount and reuse rows from
        // an earlier call; unknown types change nothing.
        switch (menuType) {
            case 1:
                optionActions[0][0] = 12;
                optionActions[0][1] = 11;
                optionActions[1][0] = 11;
                optionActions[1][1] = 7;
                optionActions[2][0] = 13;
                optionActions[2][1] = 3;
                optionActions[3][0] = 16;
                optionActions[3][1] = 0;
                optionCount = 4;
                break;
            case 2:
                optionActions[0][0] = 8;
                optionActions[0][1] = 5;
                optionActions[1][0] = 19;
                optionActions[1][1] = 26;
                optionActions[2][0] = 20;
                optionActions[2][1] = 29;
                optionActions[3][0] = 13;
                optionActions[3][1] = 3;
                optionActions[4][0] = 16;
                optionActions[4][1] = 0;
                optionCount = 5;
                break;
            case 3:
                optionActions[0][0] = 14;
                optionActions[0][1] = 16;
                optionActions[1][0] = 11;
                optionActions[1][1] = 7;
                optionActions[2][0] = 16;
                optionActions[2][1] = 0;
                optionCount = 3;
                break;
            case 4:
                optionActions[0][0] = 14;
                optionActions[0][1] = 16;
                optionActions[1][0] = 16;
                optionActions[1][1] = 0;
                optionCount = 2;
                break;
            case 5:
                optionActions[0][0] = 11;
                optionActions[0][1] = 7;
                optionActions[1][0] = 16;
                optionActions[1][1] = 0;
                optionCount = 2;
                break;
            case 6:
                optionActions[0][0] = 16;
                optionActions[0][1] = 0;
                optionCount = 1;
                break;
            case 7:
                optionActions[0][0] = 18;
                optionActions[0][1] = 9;
                optionActions[1][0] = 16;
                optionActions[1][1] = 0;
                optionCount = 2;
                break;
            case 8:
                optionActions[0][0] = 17;
                optionActions[0][1] = 10;
                optionActions[1][0] = 16;
                optionActions[1][1] = 0;
                optionCount = 2;
                break;
            case 9:
                optionCount = 3;
                break;
            case 10:
                optionCount = 2;
                break;
            case 11:
                optionActions[0][0] = 13;
                optionActions[0][1] = 3;
                optionActions[1][0] = 16;
                optionActions[1][1] = 0;
                optionCount = 2;
                break;
            case 12:
                optionActions[0][0] = 19;
                optionActions[0][1] = 27;
                optionActions[1][0] = 13;
                optionActions[1][1] = 3;
                optionActions[2][0] = 16;
                optionActions[2][1] = 0;
                optionCount = 3;
                break;
            case 13:
                optionActions[0][0] = 12;
                optionActions[0][1] = 11;
                optionActions[1][0] = 13;
                optionActions[1][1] = 3;
                optionActions[2][0] = 16;
                optionActions[2][1] = 0;
                optionCount = 3;
                break;
            case 14:
                optionActions[0][0] = 20;
                optionActions[0][1] = 28;
                optionActions[1][0] = 13;
                optionActions[1][1] = 3;
                optionActions[2][0] = 16;
                optionActions[2][1] = 0;
                optionCount = 3;
                break;
            case 15:
                optionActions[0][0] = 8;
                optionActions[0][1] = 5;
                optionActions[1][0] = 19;
                optionActions[1][1] = 26;
                optionActions[2][0] = 20;
                optionActions[2][1] = 29;
                optionActions[3][0] = 10;
                optionActions[3][1] = 19;
                optionActions[4][0] = 16;
                optionActions[4][1] = 0;
                optionCount = 5;
                break;
            case 16:
                optionActions[0][0] = 19;
                optionActions[0][1] = 26;
                optionActions[1][0] = 20;
                optionActions[1][1] = 29;
                optionActions[2][0] = 16;
                optionActions[2][1] = 0;
                optionCount = 3;
                break;
            default:
                break;
        }
    }

    private void drawOptionPopup(Graphics g) {
        // Drawn only while optionCount is 1 or more and subIndex is 0 or more. Rows are 16 px tall
        // plus 20 px padding, centred on the 360 px height: four rows give height 84 and top (360
        // - 84) >> 1 = 138.
        if (optionCount >= 1 && subIndex >= 0) {
            int height = 16 * optionCount + 20;
            int top = 360 - height >> 1;
            draw.drawFrame(g, 2, 112, top, 95, height, 4553113);
            Sprite.resetClip(g);
            for (int i = 0; i < optionCount; i++) {
                int textColor;
                if (i == subIndex) {
                    g.setColor(253312600);
                    g.fillRect(118, top + 10 + i * 16, 83, 16);
                    textColor = 5;
                } else {
                    textColor = 2;
                }
                draw.drawTextSelected(g, Game.getText(optionActions[i][0]), textColor, 118, top + 10 + i * 16, 83, 16,
                        20, true);
            }
            // The pointer sits at the popup's right edge, level with the selected row.
            draw.drawPointer(g, 198, top + 14 + subIndex * 16, false);
        }
    }

    /**
     * Chooses the popup set by item kind. Wearables get set 2, or set 15 with its extra
     * decompose row once decomposing is unlocked. Type 0 goes through chooseConsumableOptions. Type 4
     * gets set 14 (gem, state 28) below subtype 6, matching gemMaterials 4000..4005, and set 12
     * (upgrade, state 27) from 6 up, matching upgradeMaterials 4006..4009. Other types set
     * nothing, leaving the caller's optionCount of 0.
     */
    private void chooseOptions(Registry item) {
        if (Config.isWearable(item)) {
            if (Config.decomposeUnlocked) {
                setOptions(15);
                return;
            }
            setOptions(2);
            return;
        }
        if (item.type == 0) {
            chooseConsumableOptions(item);
            return;
        }
        if (item.type == 4) {
            if (item.subType < 6) {
                setOptions(14);
                return;
            }
            setOptions(12);
        }
    }

    /**
     * Items Registry.isUnusable flags get set 11 (discard, close); others get set 1 (use, hotkey,
     * discard, close).
     */
    private void chooseConsumableOptions(Registry item) {
        if (Registry.isUnusable(item.type, item.subType)) {
            setOptions(11);
            return;
        }
        setOptions(1);
    }

    /**
     * The first visible index is 0 until the selected row passes 3, then (row - 3) * 6 so the
     * selected row is the last drawn: selectedIndex 31 is row 5, so drawing starts at index 12.
     * selectedIndex -1 gives row 0.
     */
    private void drawBagCells(Graphics g, int left, int top) {
        int firstVisibleIndex = 0;
        int visibleRow = selectedIndex / 6;
        if (visibleRow > 3) {
            visibleRow -= 3;
            firstVisibleIndex = visibleRow * 6;
        }
        int bagIndex = firstVisibleIndex;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                if (Game.playerConfig.getBagItem(bagIndex) != null) {
                    short iconId = Game.playerConfig.getBagItem(bagIndex).iconId;
                    int x = left + col * 19;
                    int y = top + row * 19;
                    game.drawItemIcon(g, iconId, x, y, Game.playerConfig.getBagItem(bagIndex).type);
                    // Counts below 10 get an extra 0 drawn 4 px left of the count.
                    if (Game.playerConfig.getBagItem(bagIndex).count < 10) {
                        MenuDialog.drawNumber(g, 0, x + 19 - 5 + 1, y + 11, 0, 1);
                    }
                    MenuDialog.drawNumber(g, Game.playerConfig.getBagItem(bagIndex).count, x + 19, y + 11, 0, 1);
                }
                bagIndex++;
            }
        }
    }

    private void drawHoverItem(Graphics g, int startX, int startY, int width, int height) {
        // The tooltip text is rebuilt only while needsRedraw is set; the box and stored text are
        // drawn every frame while the hovered item exists.
        if (hoverIndex != -1 && Game.playerConfig.getItem(hoverIndex) != null) {
            int itemX = startX + 5;
            int itemY = startY + 5;
            if (needsRedraw) {
                needsRedraw = false;
                showItemTooltip(Game.playerConfig.getItem(hoverIndex), itemX, itemY, width - 10, height - 10);
            }
            draw.drawTipBox(g, startX, startY, width, 0);
            draw.drawTip(g);
        }
    }

    /**
     * The header is the name, with the level prefix and "(+n)" when enhanced. Type 0 adds its
     * effect text (with item level when subType is above 4) or its description; type 4 adds its
     * description and effect text; other types add the sell price in bag mode, one line per stat
     * with its enhance bonus, and the set gem's name and description or the no-gem text.
     */
    private static void showItemTooltip(Registry item, int x, int y, int width, int height) {
        String tooltip;
        if (item.enhanceLevel > 0) {
            tooltip = "`sH" + Registry.getLevelPrefix(item.enhanceLevel) + item.name + " (+" + item.enhanceLevel + ")"
                    + "`d";
        } else {
            tooltip = "`sH" + item.name + "`d";
        }
        String text;
        if (item.type == 0) {
            if (item.effectId > -1) {
                String header;
                if (item.subType > 4) {
                    header = tooltip + "\n" + item.itemLevel + "C\u1ea5p";
                } else {
                    header = tooltip + "\n";
                }
                text = header + Registry.getEffectText(item.effectId);
            } else {
                text = tooltip + "\n" + item.description;
            }
        } else if (item.type == 4) {
            if (item.effectId > -1) {
                String header = tooltip + "\n" + item.description;
                text = header + "\n`cff0000" + Registry.getEffectText(item.effectId);
            } else {
                text = tooltip + "\n" + item.description;
            }
        } else {
            if (inBag) {
                tooltip = tooltip + "\n\u0110\u01a1n gi\u00e1:" + Config.getSellPrice(item) + "`d";
            }
            int statCount = item.getStatCount();
            for (int statIndex = 0; statIndex < statCount; statIndex++) {
                String line = tooltip + "\n" + getStatName(item.getStatType(statIndex));
                line = line + "`sR+" + formatStatValue(item.getStatType(statIndex), item.getStatValue(statIndex));
                if (item.enhanceLevel > 0) {
                    line = line + "(+" + Registry.getEnhanceBonus(item.getStatType(statIndex), item.type,
                            item.itemLevel, item.enhanceLevel) + ")";
                }
                tooltip = line + "`d";
            }
            String critText = tooltip + "\nCrit:";
            short gemId = item.gemId;
            if (gemId == -1) {
                text = critText + "kh\u00f4ng";
            } else {
                String gemLine = critText + "`c9922de" + Registry.getNameById(gemId);
                // Gem ids split like other item ids: 4003 gives category 4, index 3.
                int gemCategory = gemId / 1000;
                int gemIndex = gemId % 1000;
                text = gemLine + "\n" + Registry.getDescription(gemCategory, gemIndex);
            }
        }
        MenuDialog.setTipText(null, text, x, y, width, height, 0, false);
    }

    /**
     * Same layout as showItemTooltip, built from table data for a type and index at the given
     * level: consumables test the index instead of subType, the price line uses Config.getPrice,
     * and the last line always reports no gem.
     */
    private void showCatalogueTooltip(int type, int index, int level, int x, int y, int width, int height) {
        String tooltip;
        if (level > 0) {
            tooltip = "`sH" + Registry.getLevelPrefix(level) + Registry.getName(type, index) + " (+" + level + ")"
                    + "`d";
        } else {
            tooltip = "`sH" + Registry.getName(type, index) + "`d";
        }
        String text;
        if (type == 0) {
            String header = tooltip + "\n";
            if (Registry.getEffectId(type, index) > -1) {
                if (index > 4) {
                    header = header + Registry.getItemLevel(type, index) + "C\u1ea5p";
                }
                text = header + Registry.getEffectText(Registry.getEffectId(type, index));
            } else {
                text = header + Registry.getDescription(type, index);
            }
        } else if (type == 4) {
            if (Registry.getEffectId(type, index) > -1) {
                String header = tooltip + "\n" + Registry.getDescription(type, index);
                text = header + "\n`cff0000" + Registry.getEffectText(Registry.getEffectId(type, index));
            } else {
                text = tooltip + "\n" + Registry.getDescription(type, index);
            }
        } else {
            if (inBag) {
                tooltip = tooltip + "\n\u0110\u01a1n gi\u00e1:" + Config.getPrice(type, index) + "`d";
            }
            short statCount = Registry.getBaseStatCount(type, index);
            for (int statIndex = 0; statIndex < statCount; statIndex++) {
                String line = tooltip + "\n" + getStatName(Registry.getBaseStatType(type, index, statIndex));
                line = line + "`sR+" + formatStatValue(Registry.getBaseStatType(type, index, statIndex),
                        Registry.getBaseStatValue(type, index, statIndex));
                if (level > 0) {
                    line = line + "(+" + Registry.getEnhanceBonus(Registry.getBaseStatType(type, index, statIndex),
                            type, Registry.getItemLevel(type, index), level) + ")";
                }
                tooltip = line + "`d";
            }
            text = tooltip + "\nCrit:kh\u00f4ng";
        }
        MenuDialog.setTipText(null, text, x, y, width, height, 0, false);
    }

    /**
     * Lists each material as owned/needed. The pending* fields are set for each short material, so
     * after the loop the auto-buy offer covers the last short material only, for needCount -
     * ownCount of it. A short recipe shows dialog 4 (buy, then craft through pendingAction 8);
     * otherwise dialog 8 (craft now).
     */
    private void showRecipeMaterials(int recipeIndex) {
        // Recipe entries are item ids read from group 0 whatever selectedTab is: 2013 gives
        // category 2, id 13.
        int recipeCategory = Registry.recipes[0][recipeIndex] / 1000;
        int recipeId = Registry.recipes[0][recipeIndex] % 1000;
        short materialCount = Registry.getMaterialCount(recipeCategory, recipeId);
        String materialsText;
        if (Registry.craftableCounts[0][recipeIndex] < 1) {
            materialsText = "`sHV\u1eadt li\u1ec7u kh\u00f4ng \u0111\u1ee7`d";
        } else {
            materialsText = "`sHC\u1ea7n ti\u00eau th\u1ee5 v\u1eadt li\u1ec7u`d";
        }
        for (int i = 0; i < materialCount; i++) {
            int materialType = Registry.getMaterialId(recipeCategory, recipeId, i);
            short needCount = Registry.getMaterialAmount(recipeCategory, recipeId, i);
            int ownCount = Game.playerConfig.countItem(materialType / 1000, materialType % 1000);
            String line = materialsText + "\nC\u1ea7n\uff1a:" + Registry.getNameById(materialType);
            materialsText = line + "\t`c15b62c" + ownCount + "/" + needCount + "`d";
            if (ownCount < needCount) {
                pendingItemId = materialType;
                pendingCount = needCount - ownCount;
                pendingPrice = Config.getBuyPrice(pendingItemId) * pendingCount;
            }
        }
        if (Registry.craftableCounts[0][recipeIndex] < 1) {
            String promptText = materialsText
                    + "\n`sH T\u1ef1 \u0111\u1ed9ng mua`d\n`sH Ti\u1ebfp t\u1ee5c thi\u1ebft l\u1eadp ?";
            pendingAction = 8;
            MenuDialog.showDialog(promptText, setupLabels, 156, 4, false);
            return;
        }
        MenuDialog.showDialog(materialsText, setupLabels, 156, 8, false);
    }

    /**
     * Rechecks every material at craft time, then needs a free bag slot before anything is spent.
     * On success the materials are removed, counts refreshed, one result item added, and dialog 17
     * offers to equip it.
     */
    private void craftItem(int recipeIndex) {
        boolean enoughMaterials = true;
        short recipeItemId = Registry.recipes[0][recipeIndex];
        int recipeCategory = recipeItemId / 1000;
        int recipeId = recipeItemId % 1000;
        short materialCount = Registry.getMaterialCount(recipeCategory, recipeId);
        for (int i = 0; i < materialCount; i++) {
            int materialType = Registry.getMaterialId(recipeCategory, recipeId, i);
            short needCount = Registry.getMaterialAmount(recipeCategory, recipeId, i);
            if (player.countItem(materialType / 1000, materialType % 1000) < needCount) {
                enoughMaterials = false;
            }
        }
        if (enoughMaterials) {
            if (player.freeSlotCount() > 0) {
                consumeMaterials(recipeCategory, recipeId);
                refreshCraftableCounts();
                pendingItemId = recipeItemId;
                pendingCount = 1;
                int enhanceLevel = 0;
                // Recipe ids whose last three digits are 9..16 are crafted at enhance level 5.
                // drawCraftPage uses the same range for the preview.
                if (pendingItemId % 1000 >= 9 && pendingItemId % 1000 <= 16) {
                    enhanceLevel = 5;
                }
                player.addItemWithLevel(pendingItemId / 1000, pendingItemId % 1000, 1, enhanceLevel, -1);
                MenuDialog.showDialog(
                        "`sHThi\u1ebft l\u1eadp v\u0169 kh\u00ed th\u00e0nh c\u00f4ng\n`sH B\u00e2y gi\u1edd trang b\u1ecb ?",
                        okCancelLabels, 156, 17, false);
                return;
            }
            Game.showMessage(Game.messages[11], 1, 0);
            return;
        }
        Game.showMessage("V\u1eadt li\u1ec7u kh\u00f4ng \u0111\u1ee7", 1, 0);
    }

    /**
     * Removes the full amount of each material; callers check the counts first.
     */
    private void consumeMaterials(int recipeCategory, int recipeId) {
        short materialCount = Registry.getMaterialCount(recipeCategory, recipeId);
        for (int i = 0; i < materialCount; i++) {
            int materialType = Registry.getMaterialId(recipeCategory, recipeId, i);
            short needCount = Registry.getMaterialAmount(recipeCategory, recipeId, i);
            player.removeItems(materialType / 1000, materialType % 1000, needCount);
        }
    }

    // Recomputes how many times each unlocked recipe can be crafted (-1 when not enough materials).
    private static void refreshCraftableCounts() {
        for (int group = 0; group < Registry.recipes.length; group++) {
            for (int index = 0; index < Registry.recipes[group].length; index++) {
                if (Config.recipeStates[group][index] != -1) {
                    int recipeCategory = Registry.recipes[group][index] / 1000;
                    int recipeId = Registry.recipes[group][index] % 1000;
                    short materialCount = Registry.getMaterialCount(recipeCategory, recipeId);
                    boolean enoughMaterials = true;
                    // A recipe's count is the smallest own / need over its materials, starting
                    // from 99: with 7 of a need-2 material and 5 of a need-1 material it is min(3,
                    // 5) = 3. Any short material leaves -1. Recipes in state -1 are skipped and
                    // keep their old count.
                    byte craftable = 99;
                    for (int i = 0; i < materialCount; i++) {
                        int materialType = Registry.getMaterialId(recipeCategory, recipeId, i);
                        short needCount = Registry.getMaterialAmount(recipeCategory, recipeId, i);
                        int ownCount = Game.playerConfig.countItem(materialType / 1000, materialType % 1000);
                        int batches = ownCount / needCount;
                        if (batches < 1) {
                            enoughMaterials = false;
                        } else if (batches < craftable) {
                            craftable = (byte) batches;
                        }
                    }
                    if (enoughMaterials) {
                        Registry.craftableCounts[group][index] = craftable;
                    } else {
                        Registry.craftableCounts[group][index] = -1;
                    }
                }
            }
        }
    }

    private void openUpgradeSelect() {
        // Rate per stone is successRate * 10 - enhance level * 10, forced to 100 when successRate
        // is 100 and floored at 0: successRate 8 at level 3 gives 50. Items above level 9 are
        // refused and the selection closes; dialog 1 returns the chosen row.
        targetSlot = hoverIndex;
        short itemGrade = Game.playerConfig.getItem(targetSlot).enhanceLevel;
        if (itemGrade > 9) {
            Game.showMessage("Trang b\u1ecb \u0111\u00e3 \u1edf m\u1ee9c cao nh\u1ea5t", 1, 0);
            closeSelection();
            return;
        }
        String[] optionNames = new String[upgradeNames.length];
        System.arraycopy(upgradeNames, 0, optionNames, 0, optionNames.length);
        upgradeRates = new int[optionNames.length];
        for (int i = 0; i < optionNames.length; i++) {
            upgradeRates[i] = Registry.getSuccessRate(upgradeMaterials[i]) * 10 - itemGrade * 10;
            if (Registry.getSuccessRate(upgradeMaterials[i]) == 100) {
                upgradeRates[i] = 100;
            }
            if (upgradeRates[i] < 0) {
                upgradeRates[i] = 0;
            }
            optionNames[i] = optionNames[i] + "(T\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng" + upgradeRates[i] + "%)";
        }
        MenuDialog.showDialog("`sH H\u00e3y ch\u1ecdn \u0111\u00e1 c\u01b0\u1eddng h\u00f3a`d", optionNames, 156, 1, false);
        Game.resetKeys();
    }

    private void openGemPicker() {
        targetSlot = hoverIndex;
        // Dialog 2 lists gems when gem setting is unlocked; otherwise dialog 11 offers to unlock
        // it.
        if (Game.gemUnlocked > 0) {
            MenuDialog.showDialog("`sH H\u00e3y ch\u1ecdn \u0111\u00e1 kh\u1ea3m`d", gemNames, 156, 2, false);
        } else {
            MenuDialog.showDialog(
                    "`sH Ch\u1ee9c n\u0103ng c\u1ee7a \u0111\u00e1 kh\u1ea3m ch\u01b0a \u0111\u01b0\u1ee3c m\u1edf\n`sH B\u00e2y gi\u1edd m\u1edf?",
                    okCancelLabels, 156, 11, false);
        }
        Game.resetKeys();
    }

    private void openEquipPicker() {
        // Lists the equipped items of slots 0, 1 and 2, skipping empty ones, and records each
        // row's slot in equipSlots. pendingItemId becomes the carried bag item's type * 1000 +
        // subType. State 28 leads to dialog 13, or dialog 11 while gems are locked; state 27 leads
        // to dialog 14.
        skipInput = true;
        Vector equipmentOptions = new Vector();
        equipSlots = new byte[3];
        int equipOptionCount = 0;
        Registry equipLeft = player.getEquipped(0);
        if (equipLeft != null) {
            equipmentOptions.addElement(equipLeft.name);
            equipSlots[equipOptionCount++] = 0;
        }
        Registry equipRight = player.getEquipped(1);
        if (equipRight != null) {
            equipmentOptions.addElement(equipRight.name);
            equipSlots[equipOptionCount++] = 1;
        }
        Registry equipCenter = player.getEquipped(2);
        if (equipCenter != null) {
            equipmentOptions.addElement(equipCenter.name);
            equipSlots[equipOptionCount] = 2;
        }
        String[] equipOptions = new String[equipmentOptions.size()];
        for (int i = 0; i < equipmentOptions.size(); i++) {
            equipOptions[i] = (String) equipmentOptions.elementAt(i);
        }
        equipmentOptions.removeAllElements();
        pendingItemId = Game.playerConfig.getBagItem(pendingItemIndex).type * 1000
                + Game.playerConfig.getBagItem(pendingItemIndex).subType;
        if (state == 28) {
            if (Game.gemUnlocked > 0) {
                MenuDialog.showDialog("`sH H\u00e3y ch\u1ecdn lo\u1ea1i trang b\u1ecb b\u1ea1n mu\u1ed1n kh\u1ea3m `d",
                        equipOptions, 156, 13, false);
            } else {
                MenuDialog.showDialog(
                        "`sH Ch\u1ee9c n\u0103ng c\u1ee7a \u0111\u00e1 kh\u1ea3m ch\u01b0a m\u1edf \n`sH m\u1edf ch\u1ee9c n\u0103ng c\u1ee7a \u0111\u00e1 kh\u1ea3m? ",
                        okCancelLabels, 156, 11, false);
            }
        } else if (state == 27) {
            MenuDialog.showDialog("`sH Ch\u1ecdn l\u1ef1a trang b\u1ecb b\u1ea1n mu\u1ed1n c\u01b0\u1eddng h\u00f3a `d",
                    equipOptions, 156, 14, false);
        }
        Game.resetKeys();
    }

    /**
     * Dispatches on dialog id. Most branches open another dialog, whose answer returns here with
     * its own id, so flows chain: 1 or 2 choose a material, 4 buys it, 3 confirms, 15 or 16
     * closes. Dialog 5 with choice 0 and dialog 14 fall through to the continueUpgrade call at the
     * end; every other branch returns first.
     */
    public final void onDialogResult(int dialogId, int choice) {
        if (dialogId == 18) {
            Game.onDialogChoice(choice);
            return;
        }
        if (dialogId == 1) {
            pendingAction = 1;
            switch (choice) {
                // The top stone (row 0) is not offered for purchase: when none is owned, dialog 9
                // offers the gem upgrade scene instead of dialog 4.
                case 0: {
                    int stoneId = upgradeMaterials[choice];
                    int ownCount = Game.playerConfig.countItem(stoneId / 1000, stoneId % 1000);
                    pendingItemId = stoneId;
                    pendingRate = upgradeRates[choice];
                    if (ownCount < 1) {
                        MenuDialog.showDialog(
                                "`sH V\u1eadt li\u1ec7u c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7 `d\n`sH T\u1ef1 \u0111\u1ed9ng mua?",
                                okCancelLabels, 156, 9, false);
                        return;
                    }
                    continueUpgrade();
                    return;
                }
                // Other stones can be bought one at a time for their buy price through dialog 4.
                case 1:
                case 2:
                case 3: {
                    int stoneId = upgradeMaterials[choice];
                    int ownCount = Game.playerConfig.countItem(stoneId / 1000, stoneId % 1000);
                    pendingPrice = Config.getBuyPrice(stoneId);
                    pendingItemId = stoneId;
                    pendingCount = 1;
                    pendingRate = upgradeRates[choice];
                    if (ownCount < 1) {
                        MenuDialog.showDialog(
                                "`sH V\u1eadt li\u1ec7u c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7 `d\n`sH T\u1ef1 \u0111\u1ed9ng mua?",
                                okCancelLabels, 156, 4, false);
                        return;
                    }
                    continueUpgrade();
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // One unit of the chosen gem is needed; when none is owned, dialog 4 offers to buy one.
        if (dialogId == 2) {
            pendingAction = 2;
            int gemId = gemMaterials[choice];
            int ownCount = Game.playerConfig.countItem(gemId / 1000, gemId % 1000);
            pendingPrice = Config.getBuyPrice(gemId);
            pendingItemId = gemId;
            pendingCount = 1;
            if (ownCount < 1) {
                MenuDialog.showDialog(
                        "`sH V\u1eadt li\u1ec7u c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7 `d\n`sH T\u1ef1 \u0111\u1ed9ng mua?",
                        okCancelLabels, 156, 4, false);
                return;
            }
            showGemConfirm();
            return;
        }
        if (dialogId == 11) {
            if (choice == 0) {
                SceneNav.openUnlock();
                return;
            }
            cancel();
            return;
        }
        // Dialog 7 is the reward's craft prompt; yes refreshes the counts first so the material
        // check includes what the player now holds.
        if (dialogId == 7) {
            if (choice == 0) {
                refreshCraftableCounts();
                showRecipeMaterials(pendingRecipeIndex);
                return;
            }
            closeOverlay();
            return;
        }
        if (dialogId == 17) {
            if (choice == 0) {
                // Equipment slot 0 takes the item at bag index lastItemIndex - 3, and the previous
                // slot-0 item goes back into that bag index.
                Registry equipped = player.getEquipped(0);
                player.equipFromBag(player.lastItemIndex - 3, 0);
                player.putBagItem(equipped, player.lastItemIndex - 3);
                Game.showMessage("Trang b\u1ecb th\u00e0nh c\u00f4ng", 1, 0);
            }
            cancel();
            return;
        }
        if (dialogId == 8) {
            if (choice == 0) {
                pendingAction = 8;
                craftItem(pendingRecipeIndex);
                return;
            }
            cancel();
            return;
        }
        // Dialog 5 is the reward's upgrade prompt; yes keeps the targetSlot and rate claimReward
        // set and goes on to continueUpgrade.
        if (dialogId == 5) {
            if (choice != 0) {
                closeOverlay();
                return;
            }
            pendingAction = 1;
        } else {
            if (dialogId == 6) {
                if (choice == 0) {
                    pendingAction = 2;
                    showGemConfirm();
                    return;
                }
                closeOverlay();
                return;
            }
            if (dialogId == 12) {
                SceneNav.openShopDiscount();
                return;
            }
            if (dialogId == 10) {
                SceneNav.openOfferZero();
                return;
            }
            // Dialog 9 comes from a missing top stone: yes opens the gem upgrade scene, no closes
            // the selection.
            if (dialogId == 9) {
                if (choice == 0) {
                    SceneNav.openGemUpgrade();
                    return;
                }
                closeSelection();
                return;
            }
            // Dialog 4 buy offer: checks money first, then adds the items and charges only if
            // adding worked, so a full bag costs nothing and shows the full-bag notice instead.
            if (dialogId == 4) {
                if (choice == 0) {
                    if (player.money < pendingPrice) {
                        showInsufficientFunds();
                        return;
                    }
                    if (player.addItems(pendingItemId / 1000, pendingItemId % 1000, pendingCount)) {
                        player.spendMoney(pendingPrice);
                        continueAfterBuy();
                        return;
                    }
                    MenuDialog.showDialog(
                            "`sH H\u00e0nh trang \u0111\u1ea7y !\n`sH H\u00e3y \u0111\u1ec3 \u00edt nh\u1ea5t m\u1ed9t kho\u1ea3ng tr\u1ed1ng.",
                            null, 156, fromReward ? 16 : 15, false);
                    return;
                }
                cancel();
                return;
            }
            // Dialog 3 is the final confirmation for both upgrade and gem setting; rollEnhance
            // picks the action by pendingAction.
            if (dialogId == 3) {
                if (choice == 0) {
                    rollEnhance();
                    return;
                }
                MenuDialog.showDialog(
                        "B\u1ea1n \u0111\u00e3 b\u1ecf l\u1ee1\uff0cc\u01a1 h\u1ed9i \u0111\u1ec3 c\u00f3 v\u0169 kh\u00ed m\u1ea1nh \uff0cth\u1eadt \u0111\u00e1ng ti\u1ebfc!",
                        null, 156, fromReward ? 16 : 15, false);
                return;
            }
            if (dialogId == 15) {
                closeSelection();
                return;
            }
            if (dialogId == 16) {
                closeOverlay();
                return;
            }
            // Dialog 13 chooses the gem's target; dialog 14 chooses the stone's target and
            // recomputes the rate with the openUpgradeSelect rule for the stone in pendingItemId.
            if (dialogId == 13) {
                pendingAction = 2;
                targetSlot = equipSlots[choice];
                showGemConfirm();
                return;
            }
            if (dialogId != 14) {
                return;
            }
            pendingAction = 1;
            targetSlot = equipSlots[choice];
            short itemGrade = Game.playerConfig.getItem(targetSlot).enhanceLevel;
            pendingRate = Registry.getSuccessRate(pendingItemId) * 10 - itemGrade * 10;
            if (Registry.getSuccessRate(pendingItemId) == 100) {
                pendingRate = 100;
            }
            if (pendingRate < 0) {
                pendingRate = 0;
            }
            if (itemGrade > 9) {
                Game.showMessage("Trang b\u1ecb \u0111\u00e3 \u1edf m\u1ee9c cao nh\u1ea5t", 1, 0);
                closeSelection();
                return;
            }
        }
        continueUpgrade();
    }

    /**
     * Resumes the flow named by pendingAction after a purchase; other values do nothing.
     */
    private void continueAfterBuy() {
        hasPendingTip = false;
        if (pendingAction == 1) {
            continueUpgrade();
            return;
        }
        if (pendingAction == 2) {
            showGemConfirm();
            return;
        }
        if (pendingAction == 8) {
            craftItem(pendingRecipeIndex);
            return;
        }
        if (pendingAction == 17) {
            MenuDialog.showDialog("`sH Mua th\u00e0nh c\u00f4ng \n`sH B\u00e2y gi\u1edd trang b\u1ecb ?", okCancelLabels,
                    156, 17, false);
        }
    }

    private void showGemConfirm() {
        // Builds the confirmation: the target's name, each stat with its current enhance bonus,
        // the gem named by pendingItemId on the gem line and the consumed line, then dialog 3.
        Registry targetItem = Game.playerConfig.getItem(targetSlot);
        String gemInfoText = new String();
        if (targetItem.enhanceLevel > 0) {
            gemInfoText = gemInfoText + "`sH" + Registry.getLevelPrefix(targetItem.enhanceLevel) + targetItem.name
                    + " (+" + targetItem.enhanceLevel + ")" + "`d";
        } else {
            gemInfoText = gemInfoText + "`sH" + targetItem.name + "`d";
        }
        if (showEffects) {
            gemInfoText = gemInfoText + "\n`sH<Hi\u1ec7u qu\u1ea3 c\u1ee7a \u0111\u00e1 kh\u1ea3m>`d";
        }
        String textColor = "`c000000";
        int statCount = targetItem.getStatCount();
        for (int i = 0; i < statCount; i++) {
            int baseStat = targetItem.getStatValue(i);
            int addStat = Registry.getEnhanceBonus(targetItem.getStatType(i), targetItem.type, targetItem.itemLevel,
                    targetItem.enhanceLevel);
            gemInfoText = gemInfoText + "\n" + textColor + getStatName(targetItem.getStatType(i)) + ":";
            gemInfoText = gemInfoText + formatStatValue(targetItem.getStatType(i), baseStat + addStat);
            gemInfoText = gemInfoText + "`d" + textColor;
        }
        gemInfoText = gemInfoText + "\nCrit:";
        int gemId = pendingItemId;
        if (gemId == -1) {
            gemInfoText = gemInfoText + "kh\u00f4ng";
        } else {
            gemInfoText = gemInfoText + "`cff0000(" + Registry.getNameById(gemId) + ")";
            int gemCategory = gemId / 1000;
            int gemType = gemId % 1000;
            if (showEffects) {
                gemInfoText = gemInfoText + Registry.getDescription(gemCategory, gemType) + "`d";
            }
        }
        if (showEffects) {
            gemInfoText = gemInfoText + "\nTi\u00eau th\u1ee5\uff1a:`c9400f2" + Registry.getNameById(pendingItemId)
                    + "x 1`d";
        }
        gemInfoText = gemInfoText + "\n`sH\u0110\u00e1 kh\u1ea3m ?";
        MenuDialog.showDialog(gemInfoText, okCancelLabels, 176, 3, false);
    }

    private void continueUpgrade() {
        // For each stat shows the value now and at the next level, with the second in a second
        // colour when the bonus changes: stat 20 with bonus 4 now and 6 next reads 24 -> 26. Ends
        // with the success rate and dialog 3.
        Registry targetItem = Game.playerConfig.getItem(targetSlot);
        String upgradeInfoText = new String();
        if (targetItem.enhanceLevel > 0) {
            upgradeInfoText = upgradeInfoText + "`sH" + Registry.getLevelPrefix(targetItem.enhanceLevel)
                    + targetItem.name + " (+" + targetItem.enhanceLevel + ")" + "`d";
        } else {
            upgradeInfoText = upgradeInfoText + "`sH" + targetItem.name + "`d";
        }
        if (showEffects) {
            upgradeInfoText = upgradeInfoText + "\n`sH<Hi\u1ec7u qu\u1ea3 c\u01b0\u1eddng h\u00f3a>`d";
        }
        String textColor = "`c000000";
        int statCount = targetItem.getStatCount();
        for (int i = 0; i < statCount; i++) {
            int statValue = targetItem.getStatValue(i);
            int bonus = Registry.getEnhanceBonus(targetItem.getStatType(i), targetItem.type, targetItem.itemLevel,
                    targetItem.enhanceLevel);
            int nextBonus = Registry.getEnhanceBonus(targetItem.getStatType(i), targetItem.type, targetItem.itemLevel,
                    targetItem.enhanceLevel + 1);
            String nextValueColor = bonus == nextBonus ? textColor : "`cff0000";
            upgradeInfoText = upgradeInfoText + "\n" + textColor + getStatName(targetItem.getStatType(i)) + ":";
            upgradeInfoText = upgradeInfoText + formatStatValue(targetItem.getStatType(i), statValue + bonus);
            upgradeInfoText = upgradeInfoText + " -> ";
            upgradeInfoText = upgradeInfoText + nextValueColor + "`sR"
                    + formatStatValue(targetItem.getStatType(i), statValue + nextBonus);
            upgradeInfoText = upgradeInfoText + "`d" + textColor;
        }
        upgradeInfoText = upgradeInfoText + "\nCrit:";
        short gemId = targetItem.gemId;
        if (gemId == -1) {
            upgradeInfoText = upgradeInfoText + "kh\u00f4ng";
        } else {
            upgradeInfoText = upgradeInfoText + "`cff0000(" + Registry.getNameById(gemId) + ")";
            int gemCategory = gemId / 1000;
            int gemIndex = gemId % 1000;
            if (showEffects) {
                upgradeInfoText = upgradeInfoText + Registry.getDescription(gemCategory, gemIndex) + "`d";
            }
        }
        if (showEffects) {
            upgradeInfoText = upgradeInfoText + "\nTi\u00eau th\u1ee5\uff1a:`c9400f2" + Registry.getNameById(pendingItemId)
                    + "x1`d";
        }
        upgradeInfoText = upgradeInfoText + "\nT\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng\uff1a:`cff0000" + pendingRate + "%`d";
        upgradeInfoText = upgradeInfoText + "\n`sHTi\u1ebfp t\u1ee5c c\u01b0\u1eddng h\u00f3a ?";
        MenuDialog.showDialog(upgradeInfoText, okCancelLabels, 176, 3, false);
    }

    private void rollEnhance() {
        // pendingAction 1 upgrades, 2 sets a gem; other values do nothing.
        if (pendingAction == 1) {
            rollUpgrade();
            return;
        }
        if (pendingAction == 2) {
            applyGemSet();
        }
    }

    private void rollUpgrade() {
        // Success when Game.random(0, 100) is at most pendingRate upgrades the item; otherwise it
        // is downgraded. The result dialog is 15, or 16 for reward flows.
        Registry targetItem = Game.playerConfig.getItem(targetSlot);
        if (Game.random(0, 100) <= pendingRate) {
            targetItem.upgrade();
            confirmYes = true;
        } else {
            targetItem.downgrade();
            confirmYes = false;
        }
        // One unit of the stone is used, whether it was picked in the bag or by id.
        Game.playerConfig.removeItems(pendingItemId / 1000, pendingItemId % 1000, 1);
        MenuDialog.showDialog(confirmYes
                ? "`sH Ch\u00fac m\u1eebng b\u1ea1n !\n`sH C\u01b0\u1eddng h\u00f3a th\u00e0nh c\u00f4ng !"
                : "`sH Qu\u00e1 t\u1ed3i !\n`sH C\u01b0\u1eddng h\u00f3a th\u1ea5t b\u1ea1i !", null, 156,
                fromReward ? 16 : 15, false);
    }

    /**
     * Gem setting always succeeds here. One unit of the gem is used.
     */
    private void applyGemSet() {
        Config.applyGem(pendingItemId, Game.playerConfig.getItem(targetSlot));
        Game.playerConfig.removeItems(pendingItemId / 1000, pendingItemId % 1000, 1);
        confirmYes = true;
        MenuDialog.showDialog("`sH Ch\u00fac m\u1eebng b\u1ea1n! \n Kh\u1ea3m \u0111\u1ed3 th\u00e0nh c\u00f4ng", null, 156,
                fromReward ? 16 : 15, false);
    }

    /**
     * Clears the input locks and the tip and asks for a tooltip rebuild.
     */
    public final void resetView() {
        blockInput = false;
        craftLocked = false;
        MenuDialog.clearTip();
        needsRedraw = true;
    }

    /**
     * Ends a bag action: clears every lock, puts the cursor back on the item through
     * pendingItemIndex, and recalculates stats since equipment may have changed; in states 27 and
     * 28 it also drops the carried index and returns to state 0.
     */
    private void closeSelection() {
        blockInput = false;
        craftLocked = false;
        keepState = false;
        wrapNavigation = false;
        skipInput = false;
        selectedIndex = pendingItemIndex;
        highlightOn = false;
        MenuDialog.clearTip();
        needsRedraw = true;
        player.recalcStats();
        if (state == 27 || state == 28) {
            wrapNavigation = false;
            pendingItemIndex = -1;
            state = 0;
        }
    }

    /**
     * Ends a reward overlay: clears fromReward, the menu and reward flags and the tip, then
     * recalculates stats.
     */
    private void closeOverlay() {
        fromReward = false;
        Game.menuOpen = false;
        Game.inRewardDialog = false;
        MenuDialog.clearTip();
        needsRedraw = true;
        player.recalcStats();
    }

    /**
     * Reward flows close the whole overlay; others close only the selection.
     */
    public final void cancel() {
        hasPendingTip = false;
        Game.inConfirm = false;
        if (fromReward) {
            closeOverlay();
            return;
        }
        closeSelection();
    }

    /**
     * A purchase made from a dialog went through. The flow resumes from hasPendingTip on the next
     * paint, so only the confirm flag is cleared here.
     */
    public final void confirm() {
        Game.inConfirm = false;
    }

    /**
     * Dialog 10, whose answer opens the offer scene through SceneNav. blockInput stays set until
     * resetView or closeSelection.
     */
    private void showInsufficientFunds() {
        blockInput = true;
        Game.resetKeys();
        MenuDialog.showDialog("`sH Ng\u00e2n l\u01b0\u1ee3ng c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7!\n`sH K\u00e9m m\u1ed9t ch\u00fat",
                null, 156, 10, false);
    }

    /**
     * Dialog 12, whose answer opens the discount shop page through SceneNav.
     */
    private void showCardTip() {
        blockInput = true;
        Game.resetKeys();
        MenuDialog.showDialog("`sH3 Th\u1ebb gi\u1ea3m gi\u00e1\n`sH R\u1ea5t nhi\u1ec1u l\u1ee3i \u00edch!", null, 156, 12,
                false);
    }

    /**
     * With fromBag set, this only stages a purchase of the pool item (pendingAction 17) and
     * changes nothing else. Otherwise the pool entry becomes -1 and the source is marked removed
     * before any dialog, so the prize is taken once. The prize targets item slot 0. Category 0
     * ends with no dialog. Category 4 leads to the upgrade or gem prompt. Other categories lead to
     * the craft prompt (dialog 7), with pendingRecipeIndex set to the matching recipe.
     */
    public final void claimReward(GameObject source, int poolIndex, boolean fromBag) {
        // A free bag slot is required before anything is taken, so a full bag leaves the prize in
        // the pool.
        if (Game.playerConfig.freeSlotCount() < 1) {
            Game.showMessage(Game.messages[11], 1, 0);
            closeOverlay();
            return;
        }
        if (fromBag) {
            fromReward = true;
            pendingAction = 17;
            pendingItemId = Registry.rewardPool[poolIndex];
            pendingCount = 1;
            return;
        }
        short prizeType = Registry.rewardPool[poolIndex];
        source.removed = true;
        source.rewardSlots[0] = -1;
        Registry.rewardPool[poolIndex] = -1;
        pendingItemId = prizeType;
        hoverIndex = 0;
        fromReward = true;
        int prizeCategory = prizeType / 1000;
        int prizeId = prizeType % 1000;
        String prizeText = "`sH Nh\u1eadn \u0111\u01b0\u1ee3c" + Registry.getName(prizeCategory, prizeId) + "`d";
        // Category 0 prizes end here with no dialog and nothing added by this method.
        if (prizeCategory == 0) {
            return;
        }
        if (prizeCategory == 4) {
            targetSlot = hoverIndex;
            // Ids from 6 up (the stones) open the upgrade prompt (dialog 5) using the
            // openUpgradeSelect rate rule; other ids open the gem prompt (dialog 6). The prize is
            // added after the dialog is queued, and confirming later removes one unit by id.
            if (prizeId >= 6) {
                short itemGrade = Game.playerConfig.getItem(hoverIndex).enhanceLevel;
                pendingRate = Registry.getSuccessRate(pendingItemId) * 10 - itemGrade * 10;
                if (Registry.getSuccessRate(pendingItemId) == 100) {
                    pendingRate = 100;
                }
                if (pendingRate < 0) {
                    pendingRate = 0;
                }
                if (itemGrade > 9) {
                    MenuDialog.showDialog(prizeText, null, 156, fromReward ? 16 : 15, false);
                } else {
                    MenuDialog.showDialog(prizeText + "\n\n`sHC\u01b0\u1eddng h\u00f3a v\u0169 kh\u00ed hi\u1ec7n t\u1ea1i?",
                            okCancelLabels, 156, 5, false);
                }
                player.addItems(prizeCategory, prizeId, 1);
                return;
            }
            MenuDialog.showDialog(prizeText + "\n\n`sHKh\u1ea3m \u0111\u00e1 v\u0169 kh\u00ed hi\u1ec7n t\u1ea1i", okCancelLabels,
                    156, 6, false);
            player.addItems(prizeCategory, prizeId, 1);
            return;
        }
        // Other categories get the craft prompt (dialog 7); the prize is not added here, and
        // pendingRecipeIndex is read only when the prompt is answered.
        MenuDialog.showDialog(prizeText + "\n\n`sHThi\u1ebft l\u1eadp v\u1eadt ph\u1ea9m?", okCancelLabels, 156, 7,
                false);
        pendingRecipeIndex = Config.findRecipeIndex(prizeType);
    }

    private void drawTip(Graphics g) {
        // Gives a staged purchase flow its chance to continue before the tip is drawn.
        if (hasPendingTip) {
            continueAfterBuy();
        }
        draw.drawTip(g);
    }

    private void drawBagPage(Graphics g) {
        int tipY;
        // The tip box goes to the top (y 109) when the cursor is low and to the bottom (209)
        // otherwise: in grid mode for indexes above 6, in list mode for any row past the first
        // visible one.
        if (selectedTab > -1) {
            if (selectedIndex - gridScroll > 0) {
                tipY = 109;
            } else {
                tipY = 209;
            }
        } else if (selectedIndex > 6) {
            tipY = 109;
        } else {
            tipY = 209;
        }
        draw.drawPanel(g, 108, 113, 104, 40);
        MenuDialog.drawBox(g, 110, 127, 100, 24, 655364, 16444329);
        draw.drawLabel(g, 8, 126, 114, 0, 20);
        drawEquipSlot(g, 113, 130, 0, 0);
        drawEquipSlot(g, 151, 130, 1, 1);
        drawEquipSlot(g, 189, 130, 2, 2);
        MenuDialog.drawBox(g, 98, 172, 119, 81, 655364, 4553113);
        MenuDialog.drawBox(g, 218, 172, 7, 81, 655364, 4553113);
        MenuDialog.drawBox(g, 108, 156, 104, 15, 655364, 1654360);
        MenuDialog.drawBox(g, 110, 266, 104, 9, 16777215, 1654360);
        draw.drawLabel(g, 9, 132, 158, 0, 17);
        drawBagBoard(g, 101, 175);
        listScrollBar.draw(g, 220, 174, selectedIndex / 6);
        // Counter shows the 1-based selection out of bagCapacity; no selection shows 0.
        MenuDialog.drawNumber(g, selectedIndex < 0 ? 0 : selectedIndex + 1, 157, 267, 0, 1);
        MenuDialog.drawNumber(g, Config.bagCapacity, 157, 267, 0, 2);
        if (!showDetail) {
            drawCursorFrame(g, 101, 175);
        }
        if (showDetail) {
            drawItemDetail(g, 118, 58);
            drawHotkeyPicker(g, 107, 200);
        } else if (state != 29 && state != 26 && state != 28 && state != 27) {
            drawHoverItem(g, 83, tipY, 154, 57);
        }
        if (inBag) {
            MenuDialog.drawBox(g, 93, 334, 52, 9, 7287808, 7287808);
            MenuDialog.drawNumber(g, Game.playerConfig.money, 142, 335, 0, 1);
            draw.drawCoinIcon(g, 80, 330);
        }
        drawOptionPopup(g);
        // Dialogs are drawn last so they cover the page, and each returns, so one shows at a time.
        if (state == 9) {
            drawQuantityDialog(g, 9, sellCount, new int[]{23, 22}, confirmYes ? 0 : 1);
            return;
        }
        if (state == 19) {
            drawDecomposeDialog(g);
            return;
        }
        if (state == 3) {
            drawDiscardDialog(g);
            return;
        }
        // States 26..29 last only until this paint: the handler already opened the dialog, so this
        // draws its tip and drops to state 0 unless keepState holds it.
        if (state == 26 || state == 29 || state == 28 || state == 27) {
            if (hasPendingTip) {
                continueAfterBuy();
            }
            draw.drawTip(g);
            if (!keepState) {
                state = 0;
            }
        }
    }

    private void drawSkillBoard(Graphics g, int x, int y, int tab) {
        // Non-empty cells get a slot, an icon when the skill object exists, and a level badge;
        // cells holding -1 are left blank. The connector arrows and bars below are fixed per
        // board.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                int skillId = slotItemIds[tab][row * 3 + col];
                if (skillId != -1) {
                    draw.drawSkillSlot(g, x + 32 * col, y + 32 * row, true);
                    if (Game.playerConfig.skills[skillId] != null) {
                        int icon = Game.playerConfig.skills[skillId].iconId;
                        game.drawItemIcon(g, icon, x + 2 + 32 * col, y + 2 + 32 * row, 5);
                    }
                    draw.drawSkillSlot(g, x + 12 + 32 * col, y + 11 + 32 * row, false);
                    MenuDialog.drawNumber(g, Game.playerConfig.skillLevels[skillId], x + 15 + 32 * col,
                            y + 13 + 32 * row, 0, 0);
                }
            }
        }
        if (tab == 0) {
            draw.drawArrow(g, x + 37, y + 33, true, true, false);
            draw.drawArrow(g, x + 37, y + 33 + 32, true, true, false);
            draw.drawArrow(g, x + 37 + 32, y + 33 + 32, true, true, false);
            draw.drawArrow(g, x + 37 + 32, y + 33 + 64, true, true, false);
            draw.drawArrow(g, x + 37, y + 33 + 64, true, true, false);
            draw.drawArrow(g, x + 28, y + 37, false, true, false);
            draw.drawArrow(g, x + 28, y + 37 + 32, false, true, false);
            Sprite.resetClip(g);
            drawBorderCells(g, x + 39, y + 20, 5, 5, true);
            drawBorderCells(g, x + 39, y + 20 + 32, 5, 5, true);
            drawBorderCells(g, x + 39 + 32, y + 20, 5, 37, true);
            drawBorderCells(g, x + 39 + 32, y + 20 + 64, 5, 5, true);
            drawBorderCells(g, x + 39, y + 20 + 64, 5, 5, true);
            drawBorderCells(g, x + 27, y + 39, 6, 5, false);
            drawBorderCells(g, x + 27, y + 39 + 32, 6, 5, false);
        } else {
            draw.drawArrow(g, x + 37, y + 33, true, true, false);
            draw.drawArrow(g, x + 37, y + 33 + 64, true, true, false);
            draw.drawArrow(g, x + 37 + 32, y + 33 + 64, true, true, false);
            draw.drawArrow(g, x + 28, y + 37, false, true, false);
            draw.drawArrow(g, x + 28, y + 37 + 64, false, true, false);
            Sprite.resetClip(g);
            drawBorderCells(g, x + 39, y + 20, 5, 5, true);
            drawBorderCells(g, x + 39, y + 20 + 32, 5, 37, true);
            drawBorderCells(g, x + 39 + 32, y + 20 + 64, 5, 5, true);
            drawBorderCells(g, x + 27, y + 39, 5, 5, false);
            drawBorderCells(g, x + 27, y + 39 + 64, 5, 5, false);
        }
        // Cells sit on a 32 px pitch; the header frame is at x 165 for board 1 and x 93 otherwise.
        if (selectedIndex > -1 && selectedIndex < 12) {
            drawCursorBox(g, x - 1 + selectedIndex % 3 * 32, y - 1 + selectedIndex / 3 * 32, 24, 24);
            return;
        }
        if (selectedIndex == -1 && inSelection) {
            int tabX;
            if (selectedTab == 1) {
                tabX = 165;
            } else {
                tabX = 93;
            }
            drawCursorBox(g, tabX, 115, 65, 18);
        }
    }

    /**
     * Vertical mode draws a 4 px strip of three colours starting at x plus a dark line at x +
     * width - 1, height tall; horizontal mode draws the same across width.
     */
    private static void drawBorderCells(Graphics g, int x, int y, int width, int height, boolean vertical) {
        if (vertical) {
            g.setColor(65536);
            g.fillRect(x, y, 1, height);
            g.fillRect(x + width - 1, y, 1, height);
            g.setColor(12698027);
            g.fillRect(x + 1, y, 1, height);
            g.setColor(6903892);
            g.fillRect(x + 2, y, 1, height);
            g.setColor(9011567);
            g.fillRect(x + 3, y, 1, height);
            return;
        }
        g.setColor(65536);
        g.fillRect(x, y, width, 1);
        g.fillRect(x, y + height - 1, width, 1);
        g.setColor(12698027);
        g.fillRect(x, y + 1, width, 1);
        g.setColor(6903892);
        g.fillRect(x, y + 2, width, 1);
        g.setColor(9011567);
        g.fillRect(x, y + 3, width, 1);
    }

    private void drawHotkeyPicker(Graphics g, int x, int y) {
        // Outlines the hotkey bar while the blink counter is low; the slot cursor is 24 px per
        // slot.
        if (blinkTick > 5) {
            if (blinkTick > 10) {
                blinkTick = 0;
            }
        } else {
            Sprite.resetClip(g);
            g.setColor(16711680);
            g.drawRect(x - 1, y - 21, 106, 21);
        }
        blinkTick++;
        draw.drawHotkeyBar(g, x, y, subIndex / 4);
        drawCursorBox(g, x + 9 + subIndex % 4 * 24, y - 21, 24, 24);
    }

    private void applySlotChange(int targetTab) {
        // Clears the chosen slot, then stores {kind, index}: kind 1 is a skill and stores its
        // skill id, kind 2 a bag item and stores its bag index. A bag item also drops any older
        // binding through clearItemHotkey and records the new slot.
        int hotkeySlot = subIndex;
        int targetIndex = selectedIndex;
        if (targetTab == 1) {
            targetIndex = slotItemIds[selectedTab][selectedIndex];
        }
        Game.playerConfig.clearHotkey(hotkeySlot);
        Config.hotkeys[hotkeySlot][0] = targetTab;
        Config.hotkeys[hotkeySlot][1] = targetIndex;
        if (targetTab == 2 && Game.playerConfig.getBagItem(targetIndex) != null) {
            Config.clearItemHotkey(Game.playerConfig.getBagItem(targetIndex));
            Game.playerConfig.getBagItem(targetIndex).hotkeySlot = (byte) hotkeySlot;
        }
        Game.showMessage("Thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng!", 1, 0);
    }

    private void drawSkillPage(Graphics g) {
        int tipY;
        // The tip goes to the top when the cursor is on the lower rows (index above 5). The text
        // is rebuilt once per needsRedraw: name, level out of 9, cost and cooldown for bindable
        // skills, the value at level 1 when unlearned or at the current level, then the
        // description.
        if (selectedIndex > 5) {
            tipY = 109;
        } else {
            tipY = 209;
        }
        updateHighlight();
        if (needsRedraw && selectedIndex > -1) {
            needsRedraw = false;
            int skillId = slotItemIds[selectedTab][selectedIndex];
            boolean canBindHotkey = slotItemFlags[selectedTab][selectedIndex] == 1;
            tipText = "";
            tipText = tipText + SkillTable.skillNames[skillId];
            tipText = tipText + "`sR`c0aa90a" + Game.playerConfig.skillLevels[skillId] + "/" + 9 + "`d";
            if (canBindHotkey) {
                tipText = tipText + "\nTi\u00eau th\u1ee5`c0aa90a" + Game.playerConfig.getSkillCost(skillId) + "`d";
                tipText = tipText + "\tL\u00e0m l\u1ea1nh`c0aa90a" + Game.playerConfig.getSkillCooldown(skillId)
                        + "Gi\u00e2y" + "`d";
                tipText = tipText
                        + "\n`cff0000K\u1ef9 n\u0103ng ch\u00ednh\uff0cb\u1ea1n c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng ph\u00edm t\u1eaft`d";
            } else {
                tipText = tipText
                        + "\n`cff0000K\u1ef9 n\u0103ng ph\u1ee5\uff0ckh\u00f4ng th\u1ec3 c\u00e0i \u0111\u1eb7t ph\u00edm t\u1eaft`d";
            }
            String levelText;
            if (Game.playerConfig.skillLevels[skillId] < 1) {
                tipText = tipText + "\n`cff0000C\u1ea5p ti\u1ebfp theo\uff1a`d\n";
                levelText = "" + SkillTable.getSkillValue(skillId + 1, 1);
            } else {
                if (Game.playerConfig.skillLevels[skillId] > 8) {
                    tipText = tipText + "\n`ceb9745 C\u1ea5p cao nh\u1ea5t\uff1a`d\n";
                } else {
                    tipText = tipText + "\n \u0110\u1eb3ng c\u1ea5p hi\u1ec7n t\u1ea1i\uff1a`d\n";
                }
                levelText = "" + SkillTable.getSkillValue(skillId + 1, Game.playerConfig.skillLevels[skillId]);
            }
            tipText = tipText + SkillTable.skillDescriptions[skillId];
            MenuDialog.setTipTextWithExtra(null, tipText, levelText, 88, tipY + 5, 144, 46, 0, false);
        }
        draw.drawFilledPanel(g, 97, 118, 125, 137, -12224103);
        draw.drawOrnament(g, 159, 186, 18, false, false);
        draw.drawOrnament(g, 102, 123, 19, false, false);
        draw.drawOrnament(g, 102, 250, 19, false, true);
        draw.drawOrnament(g, 217, 123, 19, true, false);
        draw.drawOrnament(g, 217, 250, 19, true, true);
        drawSkillBoard(g, 117, 126, selectedTab != 1 ? 0 : 1);
        // While blockInput is set the page draws only the stored tip, skipping the skill tooltip
        // box, the fee dialog and the popup.
        if (blockInput) {
            draw.drawTip(g);
            return;
        }
        if (selectedIndex > -1) {
            draw.drawTipBox(g, 83, tipY, 154, 0);
            draw.drawTip(g);
        }
        if (state == 2) {
            int skillId = slotItemIds[selectedTab][selectedIndex];
            // Fee for the next level; the text turns red when it is above the player's money.
            int cost = SkillTable.getReducedCost(skillId, Game.playerConfig.skillLevels[skillId] + 1);
            drawChoiceDialog(g, "L\u1ec7 ph\u00ed\uff1a" + cost, new int[]{23, 22}, confirmYes ? 0 : 1,
                    cost > Game.playerConfig.money ? 16711680 : -1);
        }
        if (showDetail) {
            drawItemDetail(g, 118, 62);
            drawHotkeyPicker(g, 107, 202);
        }
        drawOptionPopup(g);
    }

    private int getVisibleRows() {
        // Rows visible in list views: 4 for tab 7, 3 for tab 1, 7 otherwise.
        if (tabIndex == 7) {
            return 4;
        }
        if (tabIndex == 1) {
            return 3;
        }
        return 7;
    }

    private void keepScrollVisible(int index) {
        // Scrolls down just enough: with 7 rows and gridScroll 0, index 7 gives gridScroll 1.
        if (index - gridScroll > getVisibleRows() - 1) {
            gridScroll = index - (getVisibleRows() - 1);
        }
    }

    private void clampScrollBack(int index) {
        // Scrolls up to the index: index 2 with gridScroll 4 gives 2; negative indexes leave it
        // unchanged.
        if (index >= 0 && index < gridScroll) {
            gridScroll = index;
            if (gridScroll < 0) {
                gridScroll = 0;
            }
        }
    }

    /**
     * Rounded row background: outer and inner outlines, a fill, and light pixels along the top,
     * corners and bottom edge; drawItemList uses it with height 25.
     */
    private static void drawRoundedBox(Graphics g, int x, int y, int width, int height, int fillColor) {
        int innerX = x + 3;
        int innerY = y + 2;
        g.setColor(1654360);
        g.drawRect(innerX, y, width - 6 - 1, 2);
        g.drawRect(x, innerY, width - 1, height - 2 - 1);
        g.setColor(6664396);
        g.drawRect(x + 1, innerY + 1, width - 3, height - 5);
        g.setColor(fillColor);
        g.fillRect(x + 2, innerY + 1, width - 4, height - 4);
        g.fillRect(innerX, innerY, width - 6, 1);
        g.setColor(12380656);
        g.fillRect(innerX + 1, innerY - 1, width - 8, 1);
        g.fillRect(innerX, innerY, 1, 1);
        g.fillRect(innerX + width - 7, innerY, 1, 1);
        g.fillRect(innerX - 2, innerY + 1, 2, 1);
        g.fillRect(innerX - 2 + width - 4, innerY + 1, 2, 1);
        g.fillRect(x + 1, y + height - 2, width - 2, 1);
    }

    private void drawSystemMenu(Graphics g) {
        Sprite.resetClip(g);
        int lineHeight = Painter.fontHeight;
        // Rows are lineHeight + 3 apart plus 30 px padding, centred: five labels with a 16 px font
        // give height 122 and top 119.
        int menuHeight = (lineHeight + 3) * menuLabels.length - 3 + 30;
        int menuTop = 360 - menuHeight >> 1;
        // States 8 (volume), 13 and 14 (yes/no) replace the list entirely.
        if (state == 8) {
            int volumeWidth = Game.charWidth * 8 + 20;
            draw.drawFrame(g, 2, 320 - volumeWidth >> 1, 139, volumeWidth, 82, 4553113);
            Sprite.resetClip(g);
            g.setColor(16777215);
            g.setFont(Game.font);
            g.drawString(Game.messages[6], 160, 166, 33);
            draw.drawVolume(g, 160, 182, 1);
            return;
        }
        if (state == 13) {
            drawChoiceDialog(g, Game.messages[36], new int[]{23, 22}, confirmYes ? 0 : 1, -1);
            return;
        }
        if (state == 14) {
            drawChoiceDialog(g, Game.messages[17], new int[]{23, 22}, confirmYes ? 0 : 1, -1);
            return;
        }
        draw.drawFrame(g, 2, 55, menuTop, 210, menuHeight, 4553113);
        for (int i = 0; i < menuLabels.length; i++) {
            int rowHeight = lineHeight;
            int rowY = menuTop + (rowHeight + 3) * i + 15;
            Sprite.resetClip(g);
            int textColor;
            if (tabIndex == i) {
                textColor = 16730112;
                g.setColor(253312600);
                g.fillRect(60, rowY - 2, 200, rowHeight + 4);
                g.setColor(0);
                g.drawRect(60, rowY - 2, 199, rowHeight + 3);
                g.setColor(16777215);
                g.drawRect(61, rowY - 1, 197, rowHeight + 1);
            } else {
                textColor = 16777215;
            }
            // Row 0 always uses its own text colour, even when highlighted.
            if (i == 0) {
                textColor = 16776192;
            }
            Painter.drawString(g, menuLabels[i], textColor, 16777121, 55, rowY, 210, rowHeight, 0, 3);
        }
    }

    // Layout row: columns, rows, cursor cell, marker count, marker pairs, then one wall mask per cell.
    public final void loadBoardState() {
        // Map 0 reads {5, 2, 0, 1, 9, 0, ...}: 5 columns, 2 rows, cursor cell 0, one marker pair
        // (9, 0), so boardStart is 6 and ten masks follow.
        int mapIndex = Game.mapIndex;
        byte columns = boardLayouts[mapIndex][0];
        byte rows = boardLayouts[mapIndex][1];
        this.boardCursor = boardLayouts[mapIndex][2];
        byte pairStart = 4;
        byte markerCount = boardLayouts[mapIndex][3];
        this.boardTo = new byte[markerCount];
        this.boardFrom = new byte[markerCount];
        for (int e = 0; e < markerCount; e++) {
            this.boardFrom[e] = boardLayouts[mapIndex][pairStart++];
            this.boardTo[e] = boardLayouts[mapIndex][pairStart++];
        }
        this.boardStart = pairStart;
        this.boardViewW = 136;
        this.boardViewH = 117;
        // Cells are 24 px on a 26 px pitch with no gap after the last, plus margin on both sides:
        // 5 columns give 5 * 26 - 2 + 20 = 148 px, wider than the 136 px view, so canScrollX; 2
        // rows give 70 px, under 117.
        this.boardW = columns * 26 - 2 + this.boardMargin * 2;
        this.boardH = rows * 26 - 2 + this.boardMargin * 2;
        // Starts centred and shifted by the margin: boardX = 10 + ((136 - 148) >> 1) = 4, inside
        // the -2..10 range handleMapInput allows.
        this.boardX = this.boardMargin + (this.boardViewW - this.boardW >> 1);
        this.boardY = this.boardMargin + (this.boardViewH - this.boardH >> 1);
        if (this.boardViewW < this.boardW) {
            this.canScrollX = true;
        } else {
            this.canScrollX = false;
        }
        if (this.boardViewH < this.boardH) {
            this.canScrollY = true;
            return;
        }
        this.canScrollY = false;
    }

    /**
     * Draws the frame and title, then cells clipped to the view; cell (col, row) sits at offsetX +
     * 72 + 26 * col, and a mask of -1 leaves a hole. Markers sit 8 px inside their cells.
     */
    private void drawBoardGrid(Graphics g) {
        int viewW = this.boardViewW;
        int viewH = this.boardViewH;
        draw.drawFrame(g, 2, 72, 78, 176, 204, 4553113);
        Sprite.setClip(g, 72, 78, 176, 204);
        g.setColor(1654360);
        g.fillRect(92, 108, viewW, viewH);
        drawTitle(g, 92, 83, 156, Painter.fontHeight);
        Sprite.setClip(g, 92, 108, viewW, viewH);
        int mapIndex = Game.mapIndex;
        byte cols = boardLayouts[mapIndex][0];
        byte rows = boardLayouts[mapIndex][1];
        byte startIndex = this.boardStart;
        int offsetX = 20 + boardX;
        int offsetY = 30 + boardY;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                byte wallMask = boardLayouts[mapIndex][startIndex + row * cols + col];
                if (wallMask != -1) {
                    int left = offsetX + 72 + 26 * col;
                    int top = offsetY + 78 + 26 * row;
                    int cellColor = 16777215;
                    fillBox(g, left, top, 24, 24, cellColor);
                    // Bits 0 and 2 open 8 px of the top and left borders; bits 3 and 1 draw a bar
                    // across the 2 px gap into the right and bottom neighbours.
                    for (int bit = 0; bit < 4; bit++) {
                        if ((1 << bit & wallMask) != 0) {
                            if (bit == 0) {
                                g.setColor(cellColor);
                                g.fillRect(left + 8, top, 8, 2);
                            } else if (bit == 2) {
                                g.setColor(cellColor);
                                g.fillRect(left, top + 8, 2, 8);
                            } else if (bit == 3) {
                                g.setColor(0);
                                g.fillRect(left + 24, top + 7, 2, 10);
                                g.setColor(cellColor);
                                g.fillRect(left + 22, top + 8, 4, 8);
                            } else if (bit == 1) {
                                g.setColor(0);
                                g.fillRect(left + 7, top + 24, 10, 2);
                                g.setColor(cellColor);
                                g.fillRect(left + 8, top + 22, 8, 4);
                            }
                        }
                    }
                }
            }
        }
        if (boardFrom != null) {
            for (int i = 0; i < boardFrom.length; i++) {
                byte cellIndex = boardFrom[i];
                int markerX = 8 + offsetX + 72 + 26 * (cellIndex % cols);
                int markerY = 8 + offsetY + 78 + 26 * (cellIndex / cols);
                game.drawMapMarker(g, 2, markerX, markerY);
            }
        }
        int cursorMarkerX = 8 + offsetX + 72 + 26 * (boardCursor % cols);
        int cursorMarkerY = 8 + offsetY + 78 + 26 * (boardCursor / cols);
        game.drawMapMarker(g, 0, cursorMarkerX, cursorMarkerY);
        int playerMarkerX = 8 + offsetX + 72 + 26 * (Game.playerMapCell % cols);
        int playerMarkerY = 8 + offsetY + 78 + 26 * (Game.playerMapCell / cols);
        game.drawMapMarker(g, 1, playerMarkerX, playerMarkerY);
        // Edge arrows appear only where the board can still scroll, by the same limits
        // handleMapInput uses.
        if (canScrollY && boardY < boardMargin) {
            draw.drawArrow(g, 155, 97, true, false, true);
        }
        if (canScrollY && boardY > this.boardViewH - boardH + boardMargin) {
            draw.drawArrow(g, 155, 108 + viewH + 11, true, true, true);
        }
        if (canScrollX && boardX < boardMargin) {
            draw.drawArrow(g, 90, 108 + (viewH >> 1) - 5, false, true, true);
        }
        if (canScrollX && boardX > this.boardViewW - boardW + boardMargin) {
            draw.drawArrow(g, 92 + viewW + 2, 108 + (viewH >> 1) - 5, false, false, true);
        }
        Sprite.resetClip(g);
        // Legend rows for marker kinds 0, 1 and 2.
        game.drawMapMarker(g, 0, 78, 238);
        Painter.drawString(g, "Th\u00e0nh ch\u1ee7", 16777159, 16777215, 94, 230, 50, 20, 0, 3);
        game.drawMapMarker(g, 1, 160, 238);
        Painter.drawString(g, "Tri\u1ec7u V\u00e2n", 16777159, 16777215, 174, 230, 50, 20, 0, 3);
        game.drawMapMarker(g, 2, 78, 262);
        Painter.drawString(g, "BOSS", 16777159, 16777215, 94, 254, 50, 20, 0, 3);
    }

    /**
     * A 2 px black border around a filled box.
     */
    private static void fillBox(Graphics g, int x, int y, int width, int height, int colour) {
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(colour);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    private void drawTitle(Graphics g, int left, int top, int width, int height) {
        if (Game.mapName == null) {
            return;
        }
        Painter.drawString(g, Game.mapName, 16777159, 0, left, top, width, height, 0, 6);
    }

    private void drawItemDetail(Graphics g, int width, int height) {
        // Frame centred on the 320 x 360 screen, holding text 29.
        int left = 320 - width >> 1;
        int top = 360 - height >> 1;
        draw.drawFrame(g, 2, left, top, width, height, 4553113);
        Sprite.resetClip(g);
        draw.drawTextSelected(g, Game.getText(29), 2, left + 5, top + 8, width - 10, height - 16, 20, true);
    }

    /**
     * Draws getVisibleRows rows from gridScroll at a 20 px pitch. The selected row is lifted 3 px
     * and highlighted. Recipes in any state other than 0 get a lock icon, matching
     * handleCraftInput, which crafts only state-0 recipes.
     */
    private void drawItemList(Graphics g, int posX, int posY, int width, int height) {
        int itemTextX = posX + 5;
        Sprite.resetClip(g);
        g.setFont(Game.font);
        for (int rowIndex = gridScroll; rowIndex < gridScroll + getVisibleRows(); rowIndex++) {
            Sprite.setClip(g, posX, posY - 3, width, height + 3);
            int rowY;
            int rowColor;
            if (rowIndex == selectedIndex) {
                rowY = posY + (selectedIndex - gridScroll) * 20 - 3;
                g.setColor(1654360);
                g.fillRect(posX + 3, rowY - 1, width - 6, 1);
                drawRoundedBox(g, posX, rowY, width, 25, 1654360);
                g.setColor(15896064);
                rowColor = 5;
            } else {
                rowY = posY + (rowIndex - gridScroll) * 20;
                drawRoundedBox(g, posX, rowY, width, 25, 1654360);
                g.setColor(16777159);
                rowColor = 2;
            }
            // Rows past the group's length keep only their box; labels come from recipeTextIds by
            // row.
            if (rowIndex > -1 && selectedTab > -1 && rowIndex < Registry.recipes[selectedTab].length) {
                int itemCategory = Registry.recipes[selectedTab][rowIndex] / 1000;
                int itemId = Registry.recipes[selectedTab][rowIndex] % 1000;
                if (Config.recipeStates[selectedTab][rowIndex] != 0) {
                    draw.drawLockIcon(g, posX + 3, rowY + 4);
                }
                Sprite.setClip(g, posX, posY - 3, width, height + 3);
                if (Registry.craftableCounts[selectedTab][rowIndex] > 0) {
                    String itemName = Registry.getName(itemCategory, itemId) + "(x"
                            + Registry.craftableCounts[selectedTab][rowIndex] + ")";
                }
                if (rowIndex == selectedIndex) {
                    draw.drawTextSelected(g, Game.getText(Registry.recipeTextIds[rowIndex]), rowColor, posX + 16,
                            rowY + 3, width, 25, 20, true);
                } else {
                    draw.drawText(g, Game.getText(Registry.recipeTextIds[rowIndex]), rowColor, posX + 16, rowY + 3,
                            width, 25, 20, true);
                }
            }
        }
        if (selectedIndex > -1) {
            int rowY = posY + (selectedIndex - gridScroll) * 20;
            if (!highlightOn) {
                draw.drawPointer(g, itemTextX, rowY, true);
            }
        }
    }

    private void drawCraftPage(Graphics g) {
        // The header arrow blink runs only while the header has focus.
        if (selectedIndex == -1 && inSelection && Game.frameCount % 3 == 0) {
            if (blinkFrame > 1) {
                blinkFrame = 0;
            } else {
                blinkFrame++;
            }
        }
        MenuDialog.drawBox(g, 145, 266, 30, 9, 16777215, 1654360);
        if (selectedTab == 1) {
            altScrollBar.draw(g, 222, 122, selectedIndex);
            MenuDialog.drawNumber(g, selectedIndex < 0 ? 0 : selectedIndex + 1, 200, 253, 0, 1);
            MenuDialog.drawNumber(g, altScrollBar.total, 200, 253, 0, 2);
        } else {
            listScrollBar.draw(g, 222, 115, selectedIndex);
            MenuDialog.drawNumber(g, selectedIndex < 0 ? 0 : selectedIndex + 1, 157, 267, 0, 1);
            MenuDialog.drawNumber(g, listScrollBar.total, 157, 267, 0, 2);
        }
        drawItemList(g, 94, 114, 123, 154);
        int infoYBase;
        // The tip box goes to the top when the selection is past the third visible row.
        if (selectedIndex - gridScroll > 2) {
            infoYBase = 108;
        } else {
            infoYBase = 208;
        }
        // State 20 is one-shot: it opens the materials dialog on the frame it is set and then
        // returns to 0. handleCraftInput sets craftLocked with it, which blocks list input and
        // this tooltip until resetView or closeSelection clears it.
        if (state == 20) {
            if (needsRedraw) {
                needsRedraw = false;
                if (selectedIndex > -1 && selectedTab > -1 && selectedIndex < Registry.recipes[selectedTab].length) {
                    showRecipeMaterials(selectedIndex);
                }
            }
            state = 0;
        } else if (!craftLocked) {
            if (needsRedraw) {
                needsRedraw = false;
                if (selectedIndex > -1 && selectedTab > -1 && selectedIndex < Registry.recipes[selectedTab].length) {
                    int itemCategory = Registry.recipes[selectedTab][selectedIndex] / 1000;
                    int itemId = Registry.recipes[selectedTab][selectedIndex] % 1000;
                    int enhanceLevel = 0;
                    if (itemId >= 9 && itemId <= 16) {
                        enhanceLevel = 5;
                    }
                    showCatalogueTooltip(itemCategory, itemId, enhanceLevel, 88, infoYBase + 5, 144, 46);
                }
            }
            if (selectedIndex > -1) {
                draw.drawTipBox(g, 83, infoYBase, 154, 0);
            }
        }
        draw.drawTip(g);
    }

    /**
     * The box grows with the text: width charWidth * length + 40, height (options + 1) rows of
     * lineHeight + 5; two options with a 16 px line give -5 + 21 * 3 + 20 = 78. Centred on 320 x
     * 360.
     */
    private void drawChoiceDialog(Graphics g, String text, int[] options, int selectedOption, int textColor) {
        int length = text.length();
        int lineHeight = Painter.fontHeight;
        int boxWidth = Game.charWidth * length + 40;
        int boxHeight = -5 + (lineHeight + 5) * (options.length + 1) + 20;
        int boxX = 320 - boxWidth >> 1;
        int boxY = 360 - boxHeight >> 1;
        draw.drawFrame(g, 2, boxX, boxY, boxWidth, boxHeight, 4553113);
        g.setClip(0, 0, 320, 360);
        Painter.drawString(g, text, textColor == -1 ? 16777215 : textColor, 16777215, boxX + 5, boxY + 10,
                boxWidth - 10, lineHeight, 0, 3);
        for (int i = 0; i < options.length; i++) {
            int optionY = boxY + 10 + (lineHeight + 5) * (i + 1);
            if (selectedOption == i) {
                g.setColor(253312600);
                g.fillRect(boxX + 10, optionY - 2, boxWidth - 20, lineHeight + 4);
                g.setColor(0);
                g.drawRect(boxX + 10, optionY - 2, boxWidth - 21, lineHeight + 3);
                g.setColor(16777215);
                g.drawRect(boxX + 11, optionY - 1, boxWidth - 23, lineHeight + 1);
            }
            Painter.drawString(g, Game.messages[options[i]], 16777215, 16777215, boxX + 5, optionY, boxWidth - 10,
                    lineHeight, 0, 3);
        }
    }

    /**
     * Opens on the buy side with focus on the side switch and loads stock for Game.shopLevel.
     */
    public final void openShop() {
        inShop = true;
        inBag = true;
        needsRedraw = true;
        inSelection = false;
        selectedTab = -1;
        tabIndex = 0;
        loadShopItems(Game.shopLevel);
    }

    private void drawShopWindow(Graphics g) {
        // Drawn only while inBag; the back key in handleNavigation clears it.
        if (inBag) {
            draw.drawWindow(g, 72, 78, 176, 204);
            drawShopPage(g);
        }
    }

    /**
     * Levels past the last table clamp to it. In billing mode 0 the discount card is put first, so
     * every shop item shifts up by one index; handleBuyInput recognises the card by id and
     * shows its tip instead of buying.
     */
    public final void loadShopItems(int level) {
        if (level >= Registry.shopItems.length) {
            level = Registry.shopItems.length - 1;
        }
        clearItemList();
        if (Game.billingMode == 0) {
            itemList = new short[Registry.shopItems[level].length + 1];
            Painter.fillShorts(itemList, 0, 1);
            itemList[0] = Registry.discountCardId;
            System.arraycopy(Registry.shopItems[level], 0, itemList, 1, Registry.shopItems[level].length);
        } else {
            // Here itemList refers to the table row itself, not a copy.
            itemList = Registry.shopItems[level];
        }
        // visibleCount bounds the indexes handleBuyInput and showShopTooltip accept.
        visibleCount = (short) itemList.length;
    }

    private static void clearItemList() {
        itemList = null;
    }

    private void drawShopPage(Graphics g) {
        // The shop's keys are read here during paint, since update has no shop branch.
        drawShopContent(g);
        if (inBag) {
            handleNavigation();
        }
    }

    private void drawShopContent(Graphics g) {
        MenuDialog.drawBox(g, 98, 172, 119, 81, 655364, 4553113);
        MenuDialog.drawBox(g, 218, 172, 7, 81, 655364, 4553113);
        int tipX;
        int tipY;
        int tipWidth;
        if (inBag) {
            MenuDialog.drawBox(g, 130, 156, 61, 15, 655364, 1654360);
            boolean animate = false;
            int arrowOffset = 0;
            // Header arrows animate only while focus is on the side switch.
            if (!inSelection) {
                animate = true;
                if (Game.frameCount % 3 == 0) {
                    if (blinkFrame > 1) {
                        blinkFrame = 0;
                    } else {
                        blinkFrame++;
                    }
                }
                arrowOffset = blinkFrame;
            }
            draw.drawArrow(g, 142 - arrowOffset, 159, false, true, animate);
            draw.drawArrow(g, 176 + arrowOffset, 159, false, false, animate);
            tipX = 83;
            tipY = 93;
            tipWidth = 154;
        } else {
            tipX = 98;
            tipY = 112;
            tipWidth = 127;
        }
        draw.drawTipBox(g, tipX, tipY, tipWidth, 0);
        Sprite.resetClip(g);
        MenuDialog.drawBox(g, 145, 266, 30, 9, 16777215, 1654360);
        // Side 1 shows the player's bag for selling; side 0 shows the shop stock.
        if (tabIndex == 1) {
            if (inBag) {
                draw.drawLabel(g, 18, 160, 158, 0, 17);
            }
            drawBagBoard(g, 101, 175);
            listScrollBar.draw(g, 220, 174, selectedIndex / 6);
            MenuDialog.drawNumber(g, selectedIndex < 0 ? 0 : selectedIndex + 1, 157, 267, 0, 1);
            MenuDialog.drawNumber(g, Config.bagCapacity, 157, 267, 0, 2);
            drawSelectionCursor(g, 101, 175);
            if (inSelection && hoverIndex != -1 && Game.playerConfig.getItem(hoverIndex) != null && needsRedraw) {
                needsRedraw = false;
                showItemTooltip(Game.playerConfig.getItem(hoverIndex), tipX + 5, tipY + 5, tipWidth - 10, 46);
            }
        } else {
            if (inBag) {
                draw.drawLabel(g, 17, 160, 158, 0, 17);
            }
            drawShopBoard(g, 101, 175);
            listScrollBar.draw(g, 220, 174, selectedIndex / 6);
            MenuDialog.drawNumber(g, selectedIndex < 0 ? 0 : selectedIndex + 1, 157, 267, 0, 1);
            MenuDialog.drawNumber(g, Config.bagCapacity, 157, 267, 0, 2);
            drawSelectionCursor(g, 101, 175);
            if (inSelection) {
                showShopTooltip(tipX + 5, tipY + 5, tipWidth - 10, 46);
            }
        }
        if (inBag) {
            MenuDialog.drawNumber(g, tabIndex == 1 ? 2 : 1, 102, 160, 0, 1);
            MenuDialog.drawNumber(g, 2, 102, 160, 0, 2);
        }
        draw.drawTip(g);
        // The hint text is set once per needsRedraw while the header has focus and no message
        // dialog is up.
        if (!inSelection && !blockInput && needsRedraw) {
            needsRedraw = false;
            String hintText;
            if (inBag) {
                hintText = "`cff0000 Tr\u00e1i\uff0cPh\u1ea3i`d Nh\u1ea5n ph\u00edm ch\u1ecdn chuy\u1ec3n \u0111\u1ed5i `cff0000 mua ho\u1eb7c b\u00e1n`d T\u00ednh n\u0103ng";
            } else {
                hintText = "`cff0000 C\u1eeda h\u00e0ng t\u1ef1 do`d V\u1eadt ph\u1ea9m t\u1ed1t gi\u00e1 r\u1ebb.";
            }
            MenuDialog.setTipText(null, hintText, tipX + 5, tipY + 5, tipWidth - 10, 46, 0, false);
        }
        MenuDialog.drawBox(g, 147, 254, 67, 9, 655364, 4553113);
        MenuDialog.drawNumber(g, Game.playerConfig.money, 211, 255, 0, 1);
        draw.drawCoinIcon(g, 132, 253);
        // With a message dialog up, the banner, popup and quantity dialogs are skipped.
        if (blockInput) {
            return;
        }
        if (selectedIndex < 1 && !blockInput && tabIndex != 1) {
            drawDiscountBanner(g);
        }
        drawOptionPopup(g);
        if (state == 9) {
            drawQuantityDialog(g, 9, sellCount, new int[]{23, 22}, confirmYes ? 0 : 1);
            return;
        }
        if (state == 10) {
            drawQuantityDialog(g, 10, buyCount, new int[]{23, 22}, confirmYes ? 0 : 1);
        }
    }

    private void drawShopBoard(Graphics g, int left, int top) {
        boxLeft = left - 1;
        boxTop = top - 1;
        Sprite.setClip(g, left, top, 132, 75);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                draw.drawSlot(g, left + 19 * col, top + 19 * row, 18, 18);
            }
        }
        drawShopCells(g, left + 1, top + 1);
    }

    private void drawShopCells(Graphics g, int left, int top) {
        // Same window rule as drawBagCells; cells past the end of the list stay empty, and icons
        // come from Registry by category and index.
        int firstVisibleIndex = 0;
        int visibleRow = selectedIndex / 6;
        if (visibleRow > 3) {
            visibleRow -= 3;
            firstVisibleIndex = visibleRow * 6;
        }
        int listIndex = firstVisibleIndex;
        for (int cell = 0; cell < 24; cell++) {
            if (listIndex < itemList.length && listIndex > -1) {
                short shopItemId = itemList[listIndex];
                int x = left + cell % 6 * 19;
                int y = top + cell / 6 * 19;
                game.drawItemIcon(g, Registry.getIconId(shopItemId / 1000, shopItemId % 1000), x, y,
                        shopItemId / 1000);
            }
            listIndex++;
        }
    }

    private void showShopTooltip(int x, int y, int width, int height) {
        // Rebuilt once per needsRedraw and only for an index inside the loaded list.
        if (selectedIndex != -1 && selectedIndex < visibleCount) {
            int tipX = x + 2;
            int tipY = y + 2;
            if (needsRedraw) {
                needsRedraw = false;
                showCatalogueTooltip(itemList[selectedIndex] / 1000, itemList[selectedIndex] % 1000, 0, tipX, tipY, width,
                        height);
            }
        }
    }

    /**
     * Stage 9 sells a bag stack and stage 10 buys from the shop. The total is pricePerUnit * qty and
     * turns red when it exceeds the player's money. Arrows show only while qty can still change:
     * shop buys run 1..99 (equip and unique types stay at 1), and bag sales run from 1 to the
     * stack count.
     */
    private void drawQuantityDialog(Graphics g, int stage, int qty, int[] options, int selectedOption) {
        String titleText;
        if (stage == 9) {
            titleText = Game.messages[8];
        } else {
            titleText = Game.messages[7];
        }
        int titleLength = titleText.length() + 2;
        int lineHeight = Painter.fontHeight;
        int boxWidth = Game.charWidth * titleLength + 40;
        int boxHeight = -3 + (lineHeight + 3) * (options.length + 3) + 20;
        int boxX = 320 - boxWidth >> 1;
        int boxY = 360 - boxHeight >> 1;
        int totalPrice = pricePerUnit * qty;
        draw.drawFrame(g, 2, boxX, boxY, boxWidth, boxHeight, 4553113);
        g.setClip(0, 0, 320, 360);
        Painter.drawString(g, titleText, 16777215, 16777215, boxX + 5, boxY + 10, boxWidth - 10, lineHeight, 0, 3);
        int totalY = boxY + 10 + (lineHeight + 3) * 1;
        Sprite.resetClip(g);
        Painter.drawString(g, "T\u1ed5ng s\u1ed1\uff1a" + totalPrice,
                Game.playerConfig.money >= totalPrice ? 16777215 : 16711680, 16777215, boxX + 10, totalY,
                boxWidth - 40, lineHeight, 0, 6);
        int countY = boxY + 10 + (lineHeight + 3) * 2;
        Painter.drawString(g, "S\u1ed1 l\u01b0\u1ee3ng\uff1a", 16777215, 16777215, boxX + 10, countY, boxWidth - 20,
                lineHeight, 0, 6);
        Painter.drawString(g, "" + qty, 16777215, 16777215, boxX + 46, countY, boxWidth - 46 - 10, lineHeight, 0, 3);
        boolean hasPrev = true;
        boolean hasNext = true;
        // The arrows move 1 px outward on every sixth frame.
        boolean cursorActive = Game.frameCount % 6 == 0;
        if (stage == 10) {
            if (!Registry.isEquipType(itemList[pendingItemIndex] / 1000)
                    && !Registry.isUniqueType(itemList[pendingItemIndex] / 1000)) {
                if (qty >= 99) {
                    hasNext = false;
                }
                if (qty < 2) {
                    hasPrev = false;
                }
            } else {
                hasPrev = false;
                hasNext = false;
            }
        } else {
            if (qty >= Game.playerConfig.getBagItem(selectedItemIndex).count) {
                hasNext = false;
            }
            if (qty < 2) {
                hasPrev = false;
            }
        }
        if (hasPrev) {
            draw.drawArrow(g, (cursorActive ? -1 : 0) + boxX + 46 + (boxWidth - 46 - 10 >> 1) - 15, countY + 3,
                    false, true, true);
        }
        if (hasNext) {
            draw.drawArrow(g, (cursorActive ? 1 : 0) + boxX + 46 + (boxWidth - 46 - 10 >> 1) + 15, countY + 3,
                    false, false, true);
        }
        Sprite.resetClip(g);
        for (int i = 0; i < options.length; i++) {
            int optionY = boxY + 10 + (lineHeight + 3) * (i + 3);
            if (selectedOption == i) {
                g.setColor(253312600);
                g.fillRect(boxX + 10, optionY - 2, boxWidth - 20, lineHeight + 4);
                g.setColor(0);
                g.drawRect(boxX + 10, optionY - 2, boxWidth - 21, lineHeight + 3);
                g.setColor(16777215);
                g.drawRect(boxX + 11, optionY - 1, boxWidth - 23, lineHeight + 1);
            }
            Painter.drawString(g, Game.messages[options[i]], 16777215, 16777215, boxX + 5, optionY, boxWidth - 10,
                    lineHeight, 0, 3);
        }
    }

    private void drawDecomposeDialog(Graphics g) {
        drawChoiceDialog(g, Game.messages[20], new int[]{23, 22}, confirmYes ? 0 : 1, -1);
    }

    private void drawDiscardDialog(Graphics g) {
        drawChoiceDialog(g, Game.messages[3], new int[]{23, 22}, confirmYes ? 0 : 1, -1);
    }

    /**
     * Outside selection, down enters the grid at index 0, left and right switch between tab 0
     * (buy) and tab 1 (bag), and back leaves the shop. Inside selection, tab 0 buys through
     * handleBuyInput and tab 1 uses the bag handler.
     */
    private void handleNavigation() {
        if (!inSelection) {
            if (Game.isKeyPressed(33024)) {
                inSelection = true;
                needsRedraw = true;
                selectedIndex = 0;
                selectedTab = -1;
                // Entering the grid sets the scroll bar over the bag's rows (bagCapacity / 6).
                setupScrollBar(listScrollBar, 1, 76, 1, Config.bagCapacity / 6);
                return;
            }
            if (Game.isKeyPressed(4112)) {
                tabIndex = 1 - tabIndex;
                return;
            }
            if (Game.isKeyPressed(8256)) {
                tabIndex = 1 - tabIndex;
                return;
            }
            // Back closes the window: the standalone shop also clears Game.menuOpen, and tabIndex
            // and subIndex reset to 0.
            if (Game.isKeyPressed(262144)) {
                if (inShop) {
                    Game.menuOpen = false;
                }
                MenuDialog.clearTip();
                tabIndex = 0;
                subIndex = 0;
                inBag = false;
                inShop = false;
            }
        } else {
            if (tabIndex == 0) {
                handleBuyInput();
                return;
            }
            handleItemInput();
        }
    }

    /**
     * Shop grid and its quantity dialog (state 10). buyCount holds the quantity bought here:
     * 1..99, held at 1 for equip and unique types.
     */
    private void handleBuyInput() {
        if (blockInput) {
            return;
        }
        // Quantity dialog: 4112 lowers the count to a floor of 1, 8256 raises it to 99 (held at 1
        // for equip and unique types), confirm buys when yes is selected, 262144 closes, 16388 and
        // 33024 toggle the choice.
        if (state == 10) {
            if (Game.isKeyPressed(4112)) {
                buyCount--;
                if (buyCount < 1) {
                    buyCount = 1;
                }
            } else if (Game.isKeyPressed(8256)) {
                if (Registry.isEquipType(itemList[pendingItemIndex] / 1000)
                        || Registry.isUniqueType(itemList[pendingItemIndex] / 1000)) {
                    buyCount = 1;
                    return;
                }
                buyCount++;
                if (buyCount > 99) {
                    buyCount = 99;
                }
            } else if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                if (confirmYes) {
                    int totalPrice = Config.getBuyPrice(itemList[pendingItemIndex]) * buyCount;
                    if (totalPrice > Game.playerConfig.money) {
                        showInsufficientFunds();
                        return;
                    }
                    // Items are added before charging; if the bag cannot take them nothing is
                    // charged and the full-bag message shows. Free items skip spendMoney.
                    if (Game.playerConfig.addItems(itemList[pendingItemIndex] / 1000, itemList[pendingItemIndex] % 1000,
                            buyCount)) {
                        if (totalPrice > 0) {
                            Game.playerConfig.spendMoney(totalPrice);
                        }
                        Game.showMessage("Giao d\u1ecbch th\u00e0nh c\u00f4ng", 1, 0);
                    } else {
                        Game.showMessage(Game.messages[11], 1, 0);
                    }
                    // The quantity dialog closes after any confirm, and the tooltip is rebuilt.
                    buyCount = 1;
                    pendingItemIndex = -1;
                    state = 0;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                    return;
                }
                state = 0;
                pendingItemIndex = -1;
                buyCount = 1;
            } else if (Game.isKeyPressed(262144)) {
                state = 0;
                pendingItemIndex = -1;
                buyCount = 1;
            } else if (Game.isKeyPressed(16388) || Game.isKeyPressed(33024)) {
                confirmYes = !confirmYes;
            }
        } else if (Game.isKeyPressed(4112)) {
            // Sideways moves wrap inside the row: from column 0 key 4112 jumps to column 5, from
            // column 5 key 8256 jumps to column 0, and these jumps snap the cursor.
            if (selectedIndex % 6 == 0) {
                selectedIndex += 5;
                cursorSnapped = true;
            } else {
                selectedIndex--;
                cursorSnapped = false;
            }
            MenuDialog.clearTip();
            needsRedraw = true;
        } else if (Game.isKeyPressed(8256)) {
            if (selectedIndex % 6 == 5) {
                selectedIndex -= 5;
                cursorSnapped = true;
            } else {
                selectedIndex++;
                cursorSnapped = false;
            }
            MenuDialog.clearTip();
            needsRedraw = true;
        } else if (Game.isKeyPressed(33024)) {
            // From the last row key 33024 wraps to the top: with bagCapacity 36, index 33 goes to
            // 3. The shop grid takes its row count from bagCapacity too.
            if (selectedIndex / 6 == Config.bagCapacity / 6 - 1) {
                selectedIndex -= Config.bagCapacity - 6;
                cursorSnapped = true;
            } else {
                selectedIndex += 6;
                cursorSnapped = false;
            }
            MenuDialog.clearTip();
            needsRedraw = true;
        } else if (Game.isKeyPressed(16388)) {
            // Key 16388 on the top row leaves the grid unless wrapNavigation is set.
            if (selectedIndex / 6 == 0) {
                if (wrapNavigation) {
                    selectedIndex += Config.bagCapacity - 6;
                } else {
                    selectedIndex = -1;
                    inSelection = false;
                }
                cursorSnapped = true;
            } else {
                selectedIndex -= 6;
                cursorSnapped = false;
            }
            MenuDialog.clearTip();
            needsRedraw = true;
        } else if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
            // Only indexes inside the loaded list can be bought. Confirming opens the quantity
            // dialog with the unit price fixed now in pricePerUnit.
            if (selectedIndex < visibleCount && selectedIndex > -1) {
                if (itemList[selectedIndex] == Registry.discountCardId) {
                    pendingItemIndex = selectedIndex;
                    showCardTip();
                    return;
                }
                state = 10;
                pendingItemIndex = selectedIndex;
                buyCount = 1;
                pricePerUnit = Config.getBuyPrice(itemList[pendingItemIndex]);
                confirmYes = true;
            }
        } else if (Game.isKeyPressed(262144)) {
            inSelection = false;
            selectedIndex = -1;
            MenuDialog.clearTip();
            needsRedraw = true;
        }
    }

    private void drawGameMenu(Graphics g) {
        draw.drawWindow(g, 72, 78, 176, 204);
        drawTabs(g);
        // Tab 4 goes through drawShopPage, which also reads keys through handleNavigation while
        // inBag is set.
        switch (tabIndex) {
            case 0:
                drawStatusPage(g);
                return;
            case 1:
                drawBagPage(g);
                return;
            case 2:
                drawSkillPage(g);
                return;
            case 3:
                drawCraftPage(g);
                return;
            case 4:
                drawShopPage(g);
                return;
            case 5:
                drawSystemMenu(g);
                break;
            case 7:
                return;
            default:
                break;
        }
    }

    private void drawCursorBox(Graphics g, int x, int y, int width, int height) {
        // The frame is drawn 1 px up and left; the static frame while snapped, the sliding frame
        // while moving.
        x--;
        y--;
        if (cursorSnapped) {
            draw.drawCursor(g, x, y, width, height);
            return;
        }
        draw.drawMovingCursor(g, x, y, width, height);
    }

    private void drawSystemMenuPage(Graphics g) {
        drawSystemMenu(g);
    }

    private static void setupScrollBar(ScrollBar scrollBar, int step, int length, int visible, int total) {
        scrollBar.setup(step, length, visible, total);
    }

    private void handleMenuInput() {
        // With the tab strip focused, keys change tab (wrapping 0..4), enter the page, or close
        // the menu. The per-tab setup below runs on every call while the strip has focus, not only
        // on a tab change.
        if (!inSelection) {
            if (Game.isKeyPressed(4112)) {
                selectedIndex = -1;
                tabIndex--;
                if (tabIndex < 0) {
                    tabIndex = 4;
                }
            } else if (Game.isKeyPressed(8256)) {
                selectedIndex = -1;
                tabIndex++;
                if (tabIndex > 4) {
                    tabIndex = 0;
                }
            } else if (Game.isKeyPressed(33024)) {
                // The status tab never takes focus; tab 7 needs companionCount above 0.
                if (tabIndex != 0 && (tabIndex != 7 || Game.playerConfig.companionCount > 0)) {
                    inSelection = true;
                    selectedIndex = 0;
                }
                // The skill tab starts on cell 1, the first non-empty cell of board 0 (cell 0 is
                // -1).
                if (tabIndex == 2) {
                    selectedTab = 0;
                    selectedIndex = 1;
                    needsRedraw = true;
                } else if (tabIndex == 4) {
                    selectedIndex = 0;
                    selectedTab = -1;
                }
            } else if (Game.isKeyPressed(262144)) {
                Game.inGameMenu = false;
                Game.menuOpen = false;
                tabIndex = 0;
                MenuDialog.clearTip();
                System.gc();
            }
            // This also runs right after a down press on the bag tab, so entry lands on the
            // equipment row (selectedIndex -1, selectedTab -2, equipTabIndex 0) rather than cell
            // 0.
            if (tabIndex == 1) {
                needsRedraw = true;
                equipTabIndex = 0;
                selectedIndex = -1;
                selectedTab = -2;
                setupScrollBar(listScrollBar, 1, 76, 1, Config.bagCapacity / 6);
                setupScrollBar(altScrollBar, 1, 76, 1, 9);
                return;
            }
            if (tabIndex == 2) {
                setupScrollBar(listScrollBar, 1, 42, 1, 1);
                return;
            }
            if (tabIndex == 7) {
                needsRedraw = true;
                setupScrollBar(listScrollBar, 1, 72, 4, 10);
                return;
            }
            // Craftable counts are refreshed on every call while the craft tab is showing, so the
            // list matches the bag on entry.
            if (tabIndex == 3) {
                MenuDialog.clearTip();
                needsRedraw = true;
                selectedTab = 0;
                refreshCraftableCounts();
                setupScrollBar(listScrollBar, 1, 140, 6, Registry.recipes[0].length);
                return;
            }
            if (tabIndex == 4) {
                loadShopItems(Game.shopLevel);
                setupScrollBar(listScrollBar, 1, 76, 1, Config.bagCapacity / 6);
                needsRedraw = true;
            }
        } else {
            // With focus inside a page, keys go to that page's handler; tabs 0, 6 and 7 take no
            // keys.
            switch (tabIndex) {
                case 0:
                    return;
                case 1:
                    handleItemInput();
                    return;
                case 2:
                    handleSkillInput();
                    return;
                case 3:
                    handleCraftInput();
                    return;
                case 4:
                    handleBuyInput();
                    return;
                case 5:
                    handleSystemMenuInput();
                    break;
                case 6:
                    return;
                case 7:
                    return;
                default:
                    break;
            }
        }
    }

    private void handleItemInput() {
        // Three parts: dialog states other than 0 and 1 first; then, without a confirm key, grid
        // and header moves; with a confirm key, dropping a carried item or opening the popup for
        // the focused bag cell or equipment slot.
        if (skipInput) {
            return;
        }
        if (state != 0 && state != 1) {
            if (state == 7) {
                if (Game.isKeyPressed(4112)) {
                    if (subIndex % 4 == 0) {
                        subIndex += 3;
                    } else {
                        subIndex--;
                    }
                } else if (Game.isKeyPressed(8256)) {
                    if (subIndex % 4 == 3) {
                        subIndex -= 3;
                    } else {
                        subIndex++;
                    }
                }
                // Confirm binds the bag item at selectedIndex to hotkey slot subIndex.
                if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    applySlotChange(2);
                    state = 0;
                    showDetail = false;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    return;
                }
                if (Game.isKeyPressed(262144)) {
                    state = 0;
                    showDetail = false;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                }
            } else if (state == 15) {
                if (Game.isKeyPressed(33024)) {
                    subIndex++;
                    if (subIndex > optionCount - 1) {
                        subIndex = 0;
                    }
                } else if (Game.isKeyPressed(16388)) {
                    subIndex--;
                    if (subIndex < 0) {
                        subIndex = optionCount - 1;
                    }
                }
                // After confirm, state holds the chosen row's next state and the checks below act
                // on it in the same call, so equip happens at once while 9 only fixes the price
                // and waits for the sell dialog.
                if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    state = optionActions[subIndex][1];
                    optionCount = 0;
                } else if (Game.isKeyPressed(262144)) {
                    state = 0;
                    optionCount = 0;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                }
                // State 5 equips the selected bag item by type: 1 to slot 0, 2 to slot 1, 3 to
                // slot 2, 6 to slot 3 and 5 to slot 4. The previous item goes back into the same
                // bag cell. Equipping needs the player's level to reach the item's itemLevel.
                if (state == 5) {
                    if (Game.playerConfig.level >= Game.playerConfig.getBagItem(selectedItemIndex).itemLevel) {
                        if (Game.playerConfig.getBagItem(selectedItemIndex).type == 1) {
                            Registry previous = Game.playerConfig.getEquipped(0);
                            Game.playerConfig.equipFromBag(selectedItemIndex, 0);
                            Game.playerConfig.putBagItem(previous, selectedItemIndex);
                        } else if (Game.playerConfig.getBagItem(selectedItemIndex).type == 6) {
                            Registry previous = Game.playerConfig.getEquipped(3);
                            Game.playerConfig.equipFromBag(selectedItemIndex, 3);
                            Game.playerConfig.putBagItem(previous, selectedItemIndex);
                        } else if (Game.playerConfig.getBagItem(selectedItemIndex).type == 3) {
                            Registry previous = Game.playerConfig.getEquipped(2);
                            Game.playerConfig.equipFromBag(selectedItemIndex, 2);
                            Game.playerConfig.putBagItem(previous, selectedItemIndex);
                        } else if (Game.playerConfig.getBagItem(selectedItemIndex).type == 2) {
                            Registry previous = Game.playerConfig.getEquipped(1);
                            Game.playerConfig.equipFromBag(selectedItemIndex, 1);
                            Game.playerConfig.putBagItem(previous, selectedItemIndex);
                        } else if (Game.playerConfig.getBagItem(selectedItemIndex).type == 5) {
                            Registry previous = Game.playerConfig.getEquipped(4);
                            Game.playerConfig.equipFromBag(selectedItemIndex, 4);
                            Game.playerConfig.putBagItem(previous, selectedItemIndex);
                        }
                        Game.eventTimer = 0;
                        Game.triggerEvent(24);
                        MenuDialog.clearTip();
                        needsRedraw = true;
                    } else {
                        Game.showMessage(Game.messages[1], 1, 0);
                    }
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                    return;
                }
                // State 21 unequips the focused slot; on failure it shows message 11, the one the
                // buy and craft paths show for a full bag.
                if (state == 21) {
                    if (Game.playerConfig.unequip(equipTabIndex)) {
                        Game.eventTimer = 0;
                        Game.triggerEvent(24);
                    } else {
                        Game.showMessage(Game.messages[11], 1, 0);
                    }
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                    return;
                }
                // States 3 and 2 are handled by their dialog branches on later calls.
                if (state == 3) {
                    return;
                }
                if (state == 11) {
                    Game.playerConfig.useItem(selectedItemIndex);
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                    return;
                }
                if (state == 7) {
                    showDetail = true;
                    subIndex = 0;
                    return;
                }
                if (state == 2) {
                    return;
                }
                // State 9 opens the sell dialog, with the unit price fixed here in pricePerUnit.
                if (state == 9) {
                    pricePerUnit = Config.getSellPrice(Game.playerConfig.getBagItem(selectedItemIndex));
                    return;
                }
                if (state == 0) {
                    optionCount = 0;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    return;
                }
                // The upgrade and gem states open their dialogs here once; drawBagPage then clears
                // the state unless keepState holds it.
                if (state == 29) {
                    openGemPicker();
                    return;
                }
                if (state == 26) {
                    openUpgradeSelect();
                    return;
                }
                if (state == 27) {
                    openEquipPicker();
                    return;
                }
                if (state == 28) {
                    openEquipPicker();
                }
            } else if (state == 9) {
                // Sell dialog quantity stays between 1 and the stack count.
                if (Game.isKeyPressed(4112)) {
                    if (sellCount > 1) {
                        sellCount--;
                    }
                } else if (Game.isKeyPressed(8256)) {
                    if (sellCount < Game.playerConfig.getBagItem(selectedItemIndex).count) {
                        sellCount++;
                    }
                } else if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    int unitPrice = Config.getSellPrice(Game.playerConfig.getBagItem(selectedItemIndex));
                    int remainingStock = Game.playerConfig.getBagItem(selectedItemIndex).count - sellCount;
                    // A unit price of 0 or less counts as 1, so selling 3 such items gives 3. The
                    // stack shrinks, and a stack reaching 0 leaves the bag.
                    int totalPrice = (unitPrice <= 0 ? 1 : unitPrice) * sellCount;
                    Game.playerConfig.addMoney(totalPrice);
                    Game.playerConfig.getBagItem(selectedItemIndex).setCount(remainingStock);
                    if (remainingStock < 1) {
                        Game.playerConfig.removeBagItem(selectedItemIndex);
                    }
                    Game.showMessage("Giao d\u1ecbch th\u00e0nh c\u00f4ng", 1, 0);
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                } else if (Game.isKeyPressed(262144)) {
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                }
            } else if (state == 2) {
                if (Game.isKeyPressed(262144)) {
                    state = 0;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                }
            } else if (state == 19) {
                if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    if (confirmYes) {
                        decomposeItem(selectedItemIndex);
                    }
                    highlightOn = false;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                } else if (Game.isKeyPressed(262144)) {
                    highlightOn = false;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    state = 0;
                } else if (Game.isKeyPressed(16388) || Game.isKeyPressed(33024)) {
                    confirmYes = !confirmYes;
                }
            } else if (state == 3) {
                // A yes removes the whole stack.
                if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    if (confirmYes) {
                        Game.playerConfig.removeBagItem(selectedItemIndex);
                        state = 0;
                        Game.showMessage("Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng", 1, 0);
                    } else {
                        state = 0;
                    }
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                } else if (Game.isKeyPressed(262144)) {
                    state = 0;
                    wrapNavigation = false;
                    pendingItemIndex = -1;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                } else if (Game.isKeyPressed(16388) || Game.isKeyPressed(33024)) {
                    confirmYes = !confirmYes;
                }
            }
        } else if (!Game.isKeyPressed(131072) && !Game.isKeyPressed(65568)) {
            // Back without a carried item leaves the grid for the header and resets scroll; in
            // state 1 or 29 it only cancels and returns the cursor to the carried item.
            if (Game.isKeyPressed(262144)) {
                if (state != 1 && state != 29) {
                    selectedIndex = -1;
                    inSelection = false;
                    optionCount = 0;
                    gridScroll = 0;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                } else {
                    wrapNavigation = false;
                    selectedIndex = pendingItemIndex;
                    pendingItemIndex = -1;
                    gridScroll = 0;
                    state = 0;
                    MenuDialog.clearTip();
                    needsRedraw = true;
                }
                keepState = false;
            } else if (Game.isKeyPressed(4112)) {
                // On the header, key 4112 cycles the equipment slots 2..0 on the equipment row,
                // otherwise cycles selectedTab over 3..-1, switching the bag view between grid and
                // list.
                if (selectedIndex == -1) {
                    if (selectedTab == -2) {
                        equipTabIndex--;
                        if (equipTabIndex < 0) {
                            equipTabIndex = 2;
                        }
                    } else {
                        selectedTab--;
                        if (selectedTab < -1) {
                            selectedTab = 3;
                        }
                    }
                } else if (selectedTab == -1) {
                    if (selectedIndex % 6 == 0) {
                        selectedIndex += 5;
                        cursorSnapped = true;
                    } else {
                        selectedIndex--;
                        cursorSnapped = false;
                    }
                }
                MenuDialog.clearTip();
                needsRedraw = true;
            } else if (Game.isKeyPressed(8256)) {
                if (selectedIndex == -1) {
                    if (selectedTab == -2) {
                        equipTabIndex++;
                        if (equipTabIndex > 2) {
                            equipTabIndex = 0;
                        }
                    } else {
                        selectedTab++;
                        if (selectedTab > 3) {
                            selectedTab = -1;
                        }
                    }
                } else if (selectedTab == -1) {
                    if (selectedIndex % 6 == 5) {
                        selectedIndex -= 5;
                        cursorSnapped = true;
                    } else {
                        selectedIndex++;
                        cursorSnapped = false;
                    }
                }
                MenuDialog.clearTip();
                needsRedraw = true;
            } else if (Game.isKeyPressed(33024)) {
                // Key 33024 from the header: with no equipment slot focused it selects slot 0;
                // otherwise it enters the grid at index 0.
                if (selectedIndex == -1) {
                    if (equipTabIndex == -1) {
                        equipTabIndex = 0;
                    } else {
                        selectedIndex = 0;
                        selectedTab = -1;
                    }
                } else if (selectedTab == -1) {
                    if (selectedIndex / 6 == Config.bagCapacity / 6 - 1) {
                        selectedIndex -= Config.bagCapacity - 6;
                        cursorSnapped = true;
                    } else {
                        selectedIndex += 6;
                        cursorSnapped = false;
                    }
                } else {
                    selectedIndex++;
                    if (selectedIndex > 8) {
                        selectedIndex = 8;
                    }
                    if (selectedIndex < -1) {
                        selectedIndex = 0;
                    }
                    keepScrollVisible(selectedIndex);
                }
                MenuDialog.clearTip();
                needsRedraw = true;
            } else if (Game.isKeyPressed(16388)) {
                // Key 16388 on the header moves to the equipment row, and from there leaves the
                // page. From the grid's top row it moves to the equipment row, and in the shop or
                // equip modes also leaves selection.
                if (selectedIndex == -1) {
                    if (selectedTab != -2) {
                        selectedTab = -2;
                    } else {
                        inSelection = false;
                    }
                } else if (selectedTab == -1) {
                    if (selectedIndex / 6 == 0) {
                        if (wrapNavigation) {
                            selectedIndex += Config.bagCapacity - 6;
                        } else {
                            selectedIndex = -1;
                            selectedTab = -2;
                            if (inBag || inEquip) {
                                inSelection = false;
                            }
                        }
                        cursorSnapped = true;
                    } else {
                        selectedIndex -= 6;
                        cursorSnapped = false;
                    }
                } else {
                    selectedIndex--;
                    clampScrollBack(selectedIndex);
                }
                MenuDialog.clearTip();
                needsRedraw = true;
            }
        } else {
            // Confirm while carrying swaps the two cells; confirming on the same cell only drops
            // it.
            if (state == 1) {
                if (pendingItemIndex != selectedIndex) {
                    Game.playerConfig.swapBagItems(pendingItemIndex, selectedIndex);
                }
                wrapNavigation = false;
                pendingItemIndex = -1;
                state = 0;
                return;
            }
            // A focused non-empty bag cell gets sell set 7 in the shop and chooseOptions in the
            // menu; the popup then takes the keys as state 15.
            if (selectedTab == -1 && selectedIndex > -1 && Game.playerConfig.getBagItem(selectedIndex) != null) {
                pendingItemIndex = selectedIndex;
                selectedItemIndex = selectedIndex;
                subIndex = 0;
                optionCount = 0;
                if (inBag) {
                    sellCount = 1;
                    setOptions(7);
                } else {
                    chooseOptions(Game.playerConfig.getBagItem(selectedIndex));
                }
                confirmYes = true;
                highlightOn = true;
                state = 15;
                keepState = true;
                return;
            }
            // A filled equipment slot gets set 16 (upgrade, gem, close); hoverIndex, which the
            // cursor draw set to equipTabIndex, later becomes targetSlot.
            if (selectedTab == -2 && selectedIndex == -1 && Game.playerConfig.getEquipped(equipTabIndex) != null) {
                pendingItemIndex = selectedIndex;
                selectedItemIndex = selectedIndex;
                subIndex = 0;
                optionCount = 0;
                setOptions(16);
                state = 15;
                keepState = true;
            }
        }
    }

    private void handleSkillInput() {
        // States: 0 board moves and popup opening, 15 popup, 2 fee confirmation, 7 hotkey picker.
        if (blockInput) {
            return;
        }
        if (state == 0) {
            if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                if (selectedIndex > -1) {
                    chooseSkillOptions();
                    subIndex = 0;
                }
                return;
            }
            if (Game.isKeyPressed(262144)) {
                selectedIndex = -1;
                inSelection = false;
                MenuDialog.clearTip();
                return;
            }
            if (Game.isKeyPressed(16388)) {
                if (selectedIndex > -1) {
                    // Up from the top row (indexes 0..2) stops on the board's header, where
                    // left/right switch boards and down comes back.
                    if (selectedIndex < 3) {
                        selectedIndex = -1;
                        MenuDialog.clearTip();
                    } else if (gridNeighbors[selectedTab][selectedIndex][0] != -1) {
                        selectedIndex = gridNeighbors[selectedTab][selectedIndex][0];
                    }
                }
                needsRedraw = true;
                return;
            }
            if (Game.isKeyPressed(33024)) {
                if (selectedIndex > -1) {
                    if (gridNeighbors[selectedTab][selectedIndex][1] != -1) {
                        selectedIndex = gridNeighbors[selectedTab][selectedIndex][1];
                    }
                } else {
                    // Key 33024 from the header enters the board at cell 1.
                    selectedIndex = 1;
                }
                needsRedraw = true;
                return;
            }
            if (Game.isKeyPressed(4112)) {
                if (selectedIndex > -1) {
                    if (gridNeighbors[selectedTab][selectedIndex][2] != -1) {
                        selectedIndex = gridNeighbors[selectedTab][selectedIndex][2];
                    }
                } else {
                    // On the header, keys 4112 and 8256 flip between boards 0 and 1.
                    selectedTab = 1 - selectedTab;
                }
                needsRedraw = true;
                return;
            }
            if (Game.isKeyPressed(8256)) {
                if (selectedIndex > -1) {
                    if (gridNeighbors[selectedTab][selectedIndex][3] != -1) {
                        selectedIndex = gridNeighbors[selectedTab][selectedIndex][3];
                    }
                } else {
                    selectedTab = 1 - selectedTab;
                }
                needsRedraw = true;
            }
        } else if (state == 15) {
            if (Game.isKeyPressed(33024)) {
                subIndex++;
                if (subIndex > optionCount - 1) {
                    subIndex = 0;
                }
            } else if (Game.isKeyPressed(16388)) {
                subIndex--;
                if (subIndex < 0) {
                    subIndex = optionCount - 1;
                }
            }
            if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                state = optionActions[subIndex][1];
                subIndex = 0;
                optionCount = 0;
            } else if (Game.isKeyPressed(262144)) {
                state = 0;
                optionCount = 0;
            }
            // State 16 is the level-up row: when the prerequisite is met the fee dialog (state 2)
            // opens with yes selected; otherwise state returns to 0.
            if (state == 16) {
                if (checkPrerequisite()) {
                    state = 2;
                    confirmYes = true;
                    optionCount = 0;
                    return;
                }
                needsRedraw = true;
                state = 0;
                return;
            }
            if (state == 7) {
                showDetail = true;
                subIndex = 0;
                return;
            }
            if (state == 0) {
                optionCount = 0;
            }
        } else if (state == 2) {
            // Confirming the fee: short money opens the funds dialog and keeps the cell in
            // pendingItemIndex; otherwise it pays and adds one level to the skill.
            if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                if (confirmYes) {
                    int skillId = slotItemIds[selectedTab][selectedIndex];
                    int cost = SkillTable.getReducedCost(skillId, Game.playerConfig.skillLevels[skillId] + 1);
                    if (Game.playerConfig.money < cost) {
                        pendingItemIndex = selectedIndex;
                        showInsufficientFunds();
                    } else {
                        Game.playerConfig.spendMoney(cost);
                        pendingExp[skillId]++;
                        commitPendingExp();
                        state = 0;
                    }
                } else {
                    state = 0;
                }
                // Both paths snap the cursor so it does not slide from an old position.
                cursorSnapped = true;
                return;
            }
            if (Game.isKeyPressed(262144)) {
                cursorSnapped = true;
                MenuDialog.clearTip();
                needsRedraw = true;
                state = 0;
                return;
            }
            if (Game.isKeyPressed(16388) || Game.isKeyPressed(33024)) {
                confirmYes = !confirmYes;
            }
        } else if (state == 7) {
            // Hotkey picker for skills; confirm binds the focused skill id.
            if (Game.isKeyPressed(4112)) {
                if (subIndex % 4 == 0) {
                    subIndex += 3;
                } else {
                    subIndex--;
                }
            } else if (Game.isKeyPressed(8256)) {
                if (subIndex % 4 == 3) {
                    subIndex -= 3;
                } else {
                    subIndex++;
                }
            }
            if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                applySlotChange(1);
                state = 0;
                showDetail = false;
                return;
            }
            if (Game.isKeyPressed(262144)) {
                state = 0;
                showDetail = false;
            }
        }
    }

    /**
     * Craft tab list. Confirming a recipe in state 0 locks the list and sets state 20, which
     * drawCraftPage turns into the materials dialog. Recipes in other states only show a hint.
     */
    private void handleCraftInput() {
        if (craftLocked) {
            return;
        }
        // All handling here happens in state 0; state 20 is turned into the materials dialog by
        // drawCraftPage.
        if (state == 0) {
            if (!Game.isKeyPressed(131072) && !Game.isKeyPressed(65568)) {
                if (Game.isKeyPressed(262144)) {
                    craftLocked = false;
                    gridScroll = 0;
                    selectedIndex = -1;
                    inSelection = false;
                    MenuDialog.clearTip();
                } else if (Game.isKeyPressed(33024)) {
                    MenuDialog.resetScroll();
                    selectedIndex++;
                    // The cursor stops on the last recipe, and a clamped press asks for no
                    // rebuild.
                    if (selectedIndex > Registry.recipes[selectedTab].length - 1) {
                        selectedIndex = Registry.recipes[selectedTab].length - 1;
                    } else {
                        needsRedraw = true;
                    }
                    keepScrollVisible(selectedIndex);
                } else if (Game.isKeyPressed(16388)) {
                    MenuDialog.resetScroll();
                    if (selectedIndex > -1) {
                        selectedIndex--;
                        clampScrollBack(selectedIndex);
                        needsRedraw = true;
                        // Moving up from the first row leaves the list for the tab strip.
                        if (selectedIndex == -1) {
                            selectedTab = -1;
                            inSelection = false;
                            MenuDialog.clearTip();
                        }
                    }
                }
            } else if (selectedIndex > -1) {
                if (Config.recipeStates[selectedTab][selectedIndex] == 0) {
                    craftLocked = true;
                    pendingRecipeIndex = selectedIndex;
                    state = 20;
                    pendingItemIndex = selectedIndex;
                    needsRedraw = true;
                    confirmYes = true;
                    highlightOn = true;
                } else {
                    // The hint is looked up by row alone.
                    Game.showMessage("Ch\u01b0a nh\u1eadn \u0111\u01b0\u1ee3c|" + Registry.recipeHints[selectedIndex], 1, 0);
                }
            }
            Game.resetKeys();
        }
    }

    /**
     * Takes one unit from the stack, removes the cell when none remain, pays the item's sell price
     * and shows the sum.
     */
    private void decomposeItem(int itemIndex) {
        Registry item = Game.playerConfig.getBagItem(itemIndex);
        int remaining = item.count - 1;
        item.setCount(remaining);
        if (remaining < 1) {
            Game.playerConfig.removeBagItem(itemIndex);
        }
        int sum = Config.getSellPrice(item);
        Game.playerConfig.addMoney(sum);
        Game.showMessage("\u5206\u89e3\u83b7\u5f97:" + sum + "\u4e24", 1, 80);
    }

    private void handleSystemMenuInput() {
        // In state 0 the keys wrap over menuLabels and confirm a row: 0 opens the intro scene, 1
        // starts the loader and opens the purchase confirmation (state 13), 2 opens the map, 3 the
        // volume control (state 8), 4 the return-to-title confirmation (state 14). Back closes the
        // system menu.
        if (state == 0) {
            if (!Game.isKeyPressed(131072) && !Game.isKeyPressed(65568)) {
                if (Game.isKeyPressed(262144)) {
                    tabIndex = -1;
                    inSelection = false;
                    Game.inSystemMenu = false;
                    Game.menuOpen = false;
                    return;
                }
                if (Game.isKeyPressed(33024)) {
                    tabIndex++;
                    if (tabIndex > menuLabels.length - 1) {
                        tabIndex = 0;
                    }
                } else if (Game.isKeyPressed(16388)) {
                    tabIndex--;
                    if (tabIndex < 0) {
                        tabIndex = menuLabels.length - 1;
                    }
                }
            } else if (tabIndex == 1) {
                Game.startLoader("Loader_hytx");
                subIndex = 0;
                state = 13;
                confirmYes = true;
                saveChosen = true;
            } else if (tabIndex == 0) {
                SceneNav.openIntro();
            } else if (tabIndex == 2) {
                Game.inMapView = true;
                loadBoardState();
            } else if (tabIndex == 3) {
                state = 8;
                confirmYes = false;
            } else if (tabIndex == 4) {
                state = 14;
                confirmYes = false;
            }
        } else {
            // Volume runs 0..8; raising it also turns sound on, and music restarts at the new
            // volume after each change.
            if (state == 8) {
                if (Game.isKeyPressed(4112)) {
                    Game.volume--;
                    if (Game.volume < 0) {
                        Game.volume = 0;
                    }
                    Game.playMusic(Game.currentSong);
                } else if (Game.isKeyPressed(8256)) {
                    Game.soundOn = true;
                    if (Game.volume < 8) {
                        Game.volume++;
                        Game.playMusic(Game.currentSong);
                    }
                }
            } else if (state == 12) {
                if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    state = 13;
                    if (subIndex == 0) {
                        Game.requestPurchase("Zhaoyun_1_hytx");
                    } else {
                        Game.requestPurchase("Zhaoyun_2_hytx");
                    }
                    state = 0;
                    subIndex = 0;
                    Game.showMessage(Game.messages[16], 1, 0);
                } else if (Game.isKeyPressed(262144)) {
                    state = 0;
                    subIndex = 0;
                } else if (Game.isKeyPressed(33024)) {
                    subIndex = 1 - subIndex;
                } else if (Game.isKeyPressed(16388)) {
                    subIndex = 1 - subIndex;
                }
            } else if (state == 13) {
                // On yes, state 13 sends the purchase requests and shows message 16; any confirm
                // closes it.
                if (Game.isKeyPressed(131072) || Game.isKeyPressed(65568)) {
                    if (confirmYes) {
                        Game.requestPurchase(Game.purchaseCode);
                        Game.requestPurchase("SMS_HYTX_ZHAOYUN");
                        state = 0;
                        subIndex = 0;
                        Game.showMessage(Game.messages[16], 1, 0);
                    }
                    state = 0;
                    subIndex = 0;
                }
            } else if (state == 14 && (Game.isKeyPressed(131072) || Game.isKeyPressed(65568))) {
                if (confirmYes) {
                    tabIndex = -1;
                    Game.inGameMenu = false;
                    Game.menuOpen = false;
                    Game.inSystemMenu = false;
                    tabIndex = 0;
                    Game.screenState = 0;
                    inSelection = false;
                    Game.returnToTitle = true;
                    Game.switchScene(false);
                }
                state = 0;
                subIndex = 0;
            }
            // In any sub-state, keys 16388 and 33024 toggle yes/no and back closes it.
            if (Game.isKeyPressed(16388) || Game.isKeyPressed(33024)) {
                confirmYes = !confirmYes;
                return;
            }
            if (Game.isKeyPressed(262144)) {
                state = 0;
                subIndex = 0;
            }
        }
    }

    private void handleMapInput() {
        // Held keys scroll 1 px per frame within view - board + margin .. margin on each axis, so
        // with the 148 px board boardX stays in -2..10. Key 262144 or 1 exits: back to the system
        // menu when opened from it, otherwise through Game.closeMapView.
        if (!Game.isKeyPressed(262144) && !Game.isKeyPressed(1)) {
            if (Game.isKeyHeld(16388)) {
                if (canScrollY && boardY < boardMargin) {
                    boardY++;
                }
            } else if (Game.isKeyHeld(33024)) {
                if (canScrollY && boardY > boardViewH - boardH + boardMargin) {
                    boardY--;
                }
            } else if (Game.isKeyHeld(4112)) {
                if (canScrollX && boardX < boardMargin) {
                    boardX++;
                }
            } else if (Game.isKeyHeld(8256) && canScrollX && boardX > boardViewW - boardW + boardMargin) {
                boardX--;
            }
            return;
        }
        if (Game.inSystemMenu) {
            Game.inMapView = false;
            return;
        }
        game.closeMapView();
    }

    public static void cinitclone() {
        // Resets the static mode and rebuilds every table; class loading runs it once.
        state = 0;
        upgradeNames = new String[]{"\u0110\u00e1 C\u01b0\u1eddng H\u00f3a Si\u00eau C\u1ea5p",
                "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a 3", "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a 2",
                "\u0110\u00e1 C\u01b0\u1eddng H\u00f3a 1"};
        gemNames = new String[]{"V\u1ea9y R\u1ed3ng:T\u0103ng t\u1ed1c \u0111\u1ed9 ph\u00f2ng th\u1ee7 15%",
                "Huy\u1ec1n V\u0169:T\u0103ng t\u1ec9 l\u1ec7 sinh l\u1ef1c 50%",
                "Kh\u1ed5ng T\u01b0\u1edbc:T\u0103ng t\u1ec9 l\u1ec7 ph\u1ee5c h\u1ed3i m\u00e1u10%",
                "B\u1ea1ch H\u1ed5:T\u0103ng t\u1ec9 l\u1ec7 Crit15%",
                "Thanh Long:T\u0103ng t\u1ec9 l\u1ec7 g\u00e2y cho\u00e1ng20%",
                "Gold\uff1aT\u0103ng t\u1ec9 l\u1ec7 t\u1ea5n c\u00f4ng20%"};
        // Skill ids per board cell, 4 rows of 3 in row-major order.
        slotItemIds = new int[][]{
            {-1, 0, 1, 3, 2, -1, 5, 4, 6, -1, 8, 7},
            {-1, 8, -1, 10, 9, -1, -1, -1, 11, 14, 12, 13}
        };
        slotItemFlags = new byte[][]{
            {-1, 0, 1, 0, 0, -1, 0, 0, 1, -1, 1, 1},
            {-1, 1, -1, 0, 1, -1, -1, -1, 1, 0, 1, 1}
        };
        gridNeighbors = new byte[][][]{
            {new byte[0], {-1, 4, -1, 2}, {-1, 8, 1, -1}, {-1, 6, -1, 4}, {1, 7, 3, -1}, new byte[0], {3, -1, -1, 7}, {4, 10, 6, 8}, {2, 11, 7, -1}, new byte[0], {7, -1, -1, 11}, {8, -1, 10, -1}},
            {new byte[0], {-1, 4, -1, -1}, new byte[0], {-1, 9, -1, 4}, {1, 10, 3, -1}, new byte[0], new byte[0], new byte[0], {-1, 11, -1, -1}, {3, -1, -1, 10}, {4, -1, 9, 11}, {8, -1, 10, -1}}
        };
        optionCount = 0;
        optionActions = new byte[10][2];
        okCancelLabels = new String[]{"Ok", "Tho\u00e1t"};
        setupLabels = new String[]{"Thi\u1ebft l\u1eadp", "H\u1ee7y b\u1ecf"};
        // Stones are the category-4 ids from 4006 up and gems 4000..4005, the split chooseOptions
        // and claimReward test with subType or id below 6.
        upgradeMaterials = new int[]{4009, 4008, 4007, 4006};
        gemMaterials = new int[]{4000, 4001, 4002, 4003, 4004, 4005};
        menuLabels = new String[]{"C\u1eeda h\u00e0ng", "L\u01b0u", "B\u1ea3n \u0111\u1ed3 tr\u00f2 ch\u01a1i",
                "\u00c2m thanh", "Menu ch\u00ednh"};
        // One row per map index in the loadBoardState format; the last row is a 1 x 1 board with
        // no markers.
        boardLayouts = new byte[][]{
            {5, 2, 0, 1, 9, 0, 2, -1, -1, -1, -1, 9, 12, 12, 12, 4},
            {4, 3, 0, 1, 7, 1, 2, -1, -1, -1, 3, -1, -1, 2, 9, 12, 12, 5},
            {4, 3, 7, 1, 0, 2, 2, -1, -1, -1, 3, -1, -1, 2, 9, 12, 12, 5},
            {3, 5, 12, 1, 2, 3, -1, -1, 2, 10, 12, 5, 3, -1, -1, 3, -1, -1, 1, -1, -1},
            {5, 3, 14, 1, 0, 5, 2, -1, -1, -1, -1, 9, 12, 12, 12, 6, -1, -1, -1, -1, 1},
            {3, 4, 6, 1, 2, 6, -1, -1, 2, -1, -1, 3, 2, -1, 3, 9, 12, 5},
            {5, 2, 0, 1, 4, 7, 2, -1, -1, -1, 2, 9, 12, 12, 12, 5},
            {6, 4, 18, 2, 5, 5, 11, 0, -1, -1, -1, -1, -1, 2, -1, -1, 10, 12, 12, 5, 10, 12, 5, -1, -1, -1, 1, -1, -1, -1, -1, -1},
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}
        };
        // visibleCount starts at 10 until loadShopItems sets it.
        visibleCount = 10;
        sellCount = 1;
        buyCount = 1;
        inShop = false;
        inBag = false;
        inEquip = false;
    }

    /**
     * Drops the instance and static tables; init and cinitclone must run again before the screen
     * is used.
     */
    public static void clears() {
        instance = null;
        state = 0;
        upgradeNames = null;
        gemNames = null;
        slotItemIds = null;
        slotItemFlags = null;
        gridNeighbors = null;
        optionCount = 0;
        optionActions = null;
        okCancelLabels = null;
        setupLabels = null;
        upgradeMaterials = null;
        gemMaterials = null;
        menuLabels = null;
        boardLayouts = null;
        visibleCount = 0;
        itemList = null;
        sellCount = 0;
        buyCount = 0;
        pricePerUnit = 0;
        inShop = false;
        inBag = false;
        inEquip = false;
    }
}
