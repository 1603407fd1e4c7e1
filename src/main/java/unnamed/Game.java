/*
 * Runs the whole game on one canvas: a thread made by start() ticks about every 66 ms, takes a
 * snapshot of the keys the key callbacks gathered, updates the current state and then repaints it.
 * Play ties together the player Config, the scene built from GameObject data into a Character
 * list, the MenuDialog menus and toast, and record-store saving of the player and the paid values.
 * Code sees input only through the pressed snapshot and the held mask, and clearKeys is how a
 * handler consumes a press. Scene switches are queued in pendingScene and carried out at the start
 * of the next world tick.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine: one full-screen canvas that owns the game thread. Each frame it snapshots the keys,
 * updates the current screen (logos, title, play or the SMS shop) and paints it.
 */
public class Game extends Canvas implements Runnable
{
    // ------------------------------------------------------------------ core: states and frame
    public static final int TITLE = 0;
    public static final int PLAY = 1;
    public static final int SMS_SHOP = 2;
    public static final int LOGO = 3;
    /**
     * Target frame length in ms. run sleeps whatever is left of it, and the item cooldown in
     * updatePlay advances by this fixed amount per frame, whatever the real time.
     */
    private static final int FRAME_MS = 66;

    /**
     * Set by the constructor. Static helpers such as changeState and switchScene reach instance
     * methods through it, so they must not run before a Game exists.
     */
    private static Game instance;
    private MIDlet midlet;
    private Thread thread;
    private volatile boolean running;
    private SceneNav sceneNav;
    public GameMenuScreen screen;
    public Object currentScreen;

    /**
     * One of TITLE, PLAY, SMS_SHOP or LOGO, and update and paint switch on it. Set it only through
     * changeState so the shop cleanup and the key clearing happen.
     */
    public static int screenState;
    /**
     * The state that was showing when openShopScreen switched to the shop.
     */
    public static int returnState;
    public static long currentTime;
    public static int frameCount;
    private static Random rnd = new Random();

    // key bits: digits 0-9, * 10, # 11, LEFT 12, RIGHT 13, UP 14, DOWN 15, FIRE 16, soft keys 17, 18
    private static int pending;
    /**
     * Bits of the keys now down, set on press and cleared on release; repeats do not change it.
     */
    private static int held;
    /**
     * This frame's snapshot of new presses. It is zeroed again after the paint, so one press
     * reaches only one update.
     */
    private static int pressed;

    // ------------------------------------------------------------------ core: shared objects
    public static MenuDialog dialog;
    public static MenuDialog panel;
    public static Config playerConfig;
    public static Config player;
    public static Config hero;

    // ------------------------------------------------------------------ core: menu flags
    public static boolean menuOpen;
    public static boolean inGameMenu;
    public static boolean inSystemMenu;
    public static boolean inMapView;
    public static boolean inRewardDialog;
    public static boolean inConfirm;
    public static boolean returnToTitle;

    // ------------------------------------------------------------------ logos and title
    public static int logoCount;
    public static int[] logoModes;
    public static int[] logoColors;
    public static String[] logoPaths;
    private int logoIndex;
    private int logoTicks;
    private Image logoImage;
    private int titleRow;
    private boolean canContinue;
    private static final String[] titleRows = {"Tr\u00f2 ch\u01a1i m\u1edbi", "Ti\u1ebfp t\u1ee5c", "Tho\u00e1t"};

    public static Game getInstance() {
        return instance;
    }

    /**
     * Order matters. The font and its height are set before the message table and the dialog are
     * built, and the player exists before screen.init. changeState(LOGO) comes last because it
     * calls showLogo through instance, which the first line sets.
     */
    public Game(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.charWidth('W');
        Painter.fontHeight = font.getHeight();
        messages = buildMessages();
        MenuDialog.loadFontData();
        dialog = panel = new MenuDialog(this);
        numberImages = new Image[5];
        numberImages[0] = loadImage("/num_small.png");
        // The four UI objects share one sprite, each in its own GameObject so each can run its own
        // action.
        Sprite ui = Sprite.load(UI_SPRITE);
        uiSprite = uiObject(ui);
        frameSprite = uiObject(ui);
        meterSprite = uiObject(ui);
        okButtonSprite = uiObject(ui);
        logoModes = new int[2];
        logoColors = new int[2];
        logoCount = 2;
        SceneNav.initLogos();
        sceneNav = new SceneNav();
        screen = new GameMenuScreen();
        currentScreen = screen;
        setPlayer(new Config());
        screen.init();
        changeState(LOGO);
    }

    /** Starts or resumes the game thread. */
    public void start() {
        // A second start while the thread runs does nothing; once stop has nulled thread, the next
        // start makes a new one.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Stops the game thread and the music. */
    public void stop() {
        // Clearing thread as well as running makes the loop's thread == me test fail, so the old
        // thread ends even if start has already made a new one.
        running = false;
        thread = null;
        stopMusic();
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (running && thread == me) {
            long start = System.currentTimeMillis();
            // The update runs while holding this Game's monitor. pending is copied into pressed
            // and cleared inside it, so presses that arrive during this frame wait for the next
            // one.
            synchronized (this) {
                currentTime = start;
                frameCount++;
                pressed = pending;
                pending = 0;
                update();
            }
            // serviceRepaints makes the paint finish before pressed is cleared and the sleep
            // starts.
            repaint();
            serviceRepaints();
            pressed = 0;
            // Example: a frame that took 50 ms sleeps 16 ms, and one that took 70 ms still sleeps
            // 5 ms, so the loop always yields.
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    private void update() {
        switch (screenState) {
        case LOGO:
            // Each logo stays for 30 frames, roughly two seconds at 66 ms, or until any key is
            // pressed.
            logoTicks++;
            if (logoTicks > 30 || isAnyKeyPressed()) {
                showLogo(logoIndex + 1);
            }
            break;
        case TITLE:
            updateTitle();
            break;
        case PLAY:
            updatePlay();
            break;
        case SMS_SHOP:
            sceneNav.update();
            dialog.handleInput();
            break;
        }
    }

    protected void paint(Graphics g) {
        Sprite.resetClip(g);
        switch (screenState) {
        case LOGO:
            // The index test keeps the colour lookup in range even when logoIndex has gone past
            // the last logo.
            g.setColor(logoColors[logoIndex < logoCount ? logoIndex : 0]);
            g.fillRect(0, 0, 320, 360);
            if (logoImage != null) {
                g.drawImage(logoImage, 160, 180, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
        case TITLE:
            paintTitle(g);
            break;
        case PLAY:
            paintWorld(g);
            if (menuOpen) {
                screen.PAINT(g);
            }
            if (messageShowing) {
                Object[] under = dialogSlot();
                // The toast lives in its own slot. It is swapped into MenuDialog's static fields
                // only for this paint, and the menu's slot is put back afterwards.
                setDialogSlot(toastSlot);
                Sprite.resetClip(g);
                dialog.paintCurrent(g);
                setDialogSlot(under);
            }
            break;
        case SMS_SHOP:
            SceneNav.render(g);
            break;
        }
    }

    private void showLogo(int index) {
        logoIndex = index;
        logoTicks = 0;
        // Past the last logo the image is dropped and the title takes over.
        if (index >= logoCount) {
            logoImage = null;
            changeState(TITLE);
            return;
        }
        logoImage = loadImage(logoPaths[index]);
    }

    public static void changeState(int state) {
        // Leaving the shop resets the dialog and any toast, so nothing from the shop shows in the
        // next state.
        if (screenState == SMS_SHOP && state != SMS_SHOP) {
            MenuDialog.reset();
            messageShowing = false;
            messageModal = false;
        }
        screenState = state;
        if (state == LOGO) {
            instance.showLogo(0);
        } else if (state == TITLE) {
            instance.titleRow = 0;
            // canContinue is worked out each time the title opens, so a save written during play
            // turns Continue on.
            instance.canContinue = hasSave();
        }
        // The key that caused the change is not seen again by the new state.
        clearKeys();
    }

    public static void openShopScreen() {
        // The test keeps returnState from being overwritten with SMS_SHOP when the shop is opened
        // while it is already showing.
        if (screenState != SMS_SHOP) {
            returnState = screenState;
            changeState(SMS_SHOP);
        }
    }

    private void updateTitle() {
        // 16388 is UP or key 2 and 33024 is DOWN or key 8. Both wrap around: UP on row 0 goes to
        // row 2.
        if (isKeyPressed(16388)) {
            // Adding length - 1 instead of subtracting 1 keeps the left side of the modulo
            // non-negative.
            titleRow = (titleRow + titleRows.length - 1) % titleRows.length;
        } else if (isKeyPressed(33024)) {
            titleRow = (titleRow + 1) % titleRows.length;
        } else if (isKeyPressed(65568) || isKeyPressed(131072)) {
            if (titleRow == 0) {
                startNewGame();
            } else if (titleRow == 1) {
                // continueGame returns at once when there is no save.
                continueGame();
            } else {
                // Exit stops the thread and the music before telling the MIDlet it is destroyed.
                stop();
                midlet.notifyDestroyed();
            }
        }
    }

    private void paintTitle(Graphics g) {
        g.setColor(0x193E58);
        g.fillRect(0, 0, 320, 360);
        // The rows are centred on y 180. With a 14 px font, rowH is 26 and top is 180 - 39 = 141.
        int rowH = Painter.fontHeight + 12;
        int top = 180 - rowH * titleRows.length / 2;
        for (int i = 0; i < titleRows.length; i++) {
            int color = 0xFFFFFF;
            // Continue is grey while there is no save but can still be selected. The highlight
            // colour replaces the grey on the selected row.
            if (i == 1 && !canContinue) {
                color = 0x808080;
            }
            if (i == titleRow) {
                g.setColor(0x457999);
                g.fillRect(90, top + rowH * i, 140, rowH - 4);
                color = 0xFFFC00;
            }
            Painter.drawText(g, titleRows[i], color, 0, 90, top + rowH * i, 140, rowH - 4, 0, 3);
        }
    }

    /** The three names of the player object always point at the same Config. */
    static void setPlayer(Config c) {
        playerConfig = c;
        player = c;
        hero = c;
    }

    /** Title, new game: a new player in the first scene. */
    void startNewGame() {
        // A new player is made and Registry's static state is set up again, and resetGameValues
        // reads the paid values back from their store, so purchases outlast a new game.
        setPlayer(new Config());
        Registry.cinitclone();
        sceneIndex = 0;
        resetGameValues();
        enterPlay();
    }

    private void enterPlay() {
        // Menus and flags are cleared and the scene is built before the state becomes PLAY, so the
        // first play update finds a running scene; the music then restarts with currentSong.
        screen.init();
        menuOpen = inGameMenu = inSystemMenu = inMapView = inRewardDialog = false;
        reviveDeclined = false;
        returnToTitle = false;
        startScene();
        changeState(PLAY);
        playMusic(currentSong);
    }

    private void updatePlay() {
        // dt is the fixed frame length, not measured time, so slow frames make the item cooldown
        // last longer in real time.
        long dt = FRAME_MS;
        for (int i = 0; i < playerConfig.skills.length; i++) {
            playerConfig.skills[i].updateCooldown(currentTime);
        }
        if (!Registry.ready) {
            Registry.cooldownElapsed += dt;
            // Example: a cooldownTotal of 1000 needs 16 frames, because 15 x 66 = 990 falls short
            // and 16 x 66 = 1056 is enough.
            if (Registry.cooldownElapsed >= Registry.cooldownTotal) {
                Registry.ready = true;
            }
        }
        if (messageShowing) {
            // While a toast shows, it gets this frame's keys inside its own slot. The slot is then
            // saved back, and clearKeys stops the same press from reaching the menu or the world.
            Object[] under = dialogSlot();
            setDialogSlot(toastSlot);
            dialog.handleInput();
            toastSlot = dialogSlot();
            setDialogSlot(under);
            clearKeys();
        }
        if (menuOpen) {
            screen.update();
        } else if (isKeyPressed(131072)) {
            inGameMenu = menuOpen = true;
            screen.tabIndex = 0;
            screen.inSelection = false;
            GameMenuScreen.state = 0;
            clearKeys();
        } else if (isKeyPressed(262144)) {
            inSystemMenu = menuOpen = true;
            screen.tabIndex = 0;
            GameMenuScreen.state = 0;
            clearKeys();
        } else if (isKeyPressed(1)) {
            openMapView();
            clearKeys();
        } else {
            updateWorld();
        }
        // Whatever set returnToTitle this frame, the scene is torn down here, after the frame's
        // update.
        if (returnToTitle) {
            switchScene(false);
        }
    }

    /**
     * false ends the play scene and, when returnToTitle is set, goes to the title; true starts
     * play again in the current scene.
     */
    public static void switchScene(boolean enter) {
        if (enter) {
            instance.enterPlay();
            return;
        }
        // The scene data is freed whether or not the title follows.
        releaseScene();
        MenuDialog.reset();
        menuOpen = inGameMenu = inSystemMenu = inMapView = inRewardDialog = false;
        messageShowing = messageModal = false;
        stopMusic();
        if (returnToTitle) {
            returnToTitle = false;
            changeState(TITLE);
        }
    }

    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        // Both ends are included. The >>> 1 makes the value non-negative before the modulo, so
        // random(3, 5) gives 3, 4 or 5, and an empty or reversed range returns min.
        return min + (rnd.nextInt() >>> 1) % (max - min + 1);
    }

    // ------------------------------------------------------------------ keys
    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        // A press sets both the per-frame pending bit and the held bit.
        pending |= bit;
        held |= bit;
    }

    protected void keyRepeated(int keyCode) {
        // Repeats count as new presses but leave held unchanged.
        pending |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // Release clears only held, so a quick tap still reaches the next frame through pending.
        held &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        // Digit keys map to bits 0 to 9, e.g. key code 53 (5) gives bit 5, value 32.
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << (keyCode - 48);
        }
        switch (keyCode) {
        case 42:
            return 1 << 10;
        case 35:
            return 1 << 11;
        // These negative codes are taken as the left and right soft keys, bits 17 and 18.
        case -6:
        case -21:
            return 1 << 17;
        case -7:
        case -22:
            return 1 << 18;
        }
        try {
            // Any other key goes through the canvas game action. getGameAction can throw
            // IllegalArgumentException for a code it does not know, and that key then maps to 0.
            switch (getGameAction(keyCode)) {
            case LEFT:
                return 1 << 12;
            case RIGHT:
                return 1 << 13;
            case UP:
                return 1 << 14;
            case DOWN:
                return 1 << 15;
            case FIRE:
                return 1 << 16;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    public static boolean isKeyPressed(int mask) {
        // Masks often join a direction with its digit, e.g. 4112 is LEFT (bit 12) or key 4 (bit
        // 4).
        return (pressed & mask) != 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isAnyKeyPressed() {
        return pressed != 0;
    }

    /** A consumed press is not seen again this frame or the next. */
    public static void clearKeys() {
        pressed = 0;
        // Dropping pending as well means a press that arrived during the update is thrown away
        // too.
        pending = 0;
    }

    /** As clearKeys, and held keys are forgotten too. */
    public static void clearKeyStates() {
        clearKeys();
        // Held keys are forgotten as well, so a key still physically down stops moving the hero
        // until it is pressed again.
        held = 0;
    }

    public static void resetKeys() {
        clearKeyStates();
    }

    // ------------------------------------------------------------------ UI
    private static final int UI_SPRITE = 40;
    /**
     * Default toast life in frames, about 2.6 s at 66 ms.
     */
    private static final int MESSAGE_FRAMES = 40;
    public static Font font;
    public static int charWidth;
    public static String[] messages;
    /**
     * While true, updatePlay and paint route through the toast slot.
     */
    public static boolean messageShowing;
    public static boolean messageModal;
    public static int messageId;
    public static boolean messageCallbackPending;
    /**
     * The toast's saved MenuDialog state between frames.
     */
    private static Object[] toastSlot;
    public static GameObject uiSprite;
    public static GameObject frameSprite;
    public static GameObject meterSprite;
    public static GameObject okButtonSprite;
    public Image[] numberImages;
    public Image discountImage;

    private static GameObject uiObject(Sprite s) {
        GameObject o = new GameObject();
        o.sprite = s;
        o.setAction(0, true);
        return o;
    }

    private static String[] buildMessages() {
        String[] m = new String[37];
        // Ids with no text stay as empty strings, so any id from 0 to 36 gives a non-null text.
        for (int i = 0; i < m.length; i++) {
            m[i] = "";
        }
        m[1] = "C\u1ea5p \u0111\u1ed9 ch\u01b0a \u0111\u1ee7 \u0111\u1ec3 trang b\u1ecb";
        m[3] = "V\u1ee9t b\u1ecf v\u1eadt ph\u1ea9m n\u00e0y?";
        m[6] = "\u00c2m l\u01b0\u1ee3ng";
        m[7] = "Mua";
        m[8] = "B\u00e1n";
        m[11] = "T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y";
        m[16] = "\u0110\u00e3 l\u01b0u";
        m[17] = "Tr\u1edf v\u1ec1 menu ch\u00ednh?";
        m[20] = "Ph\u00e2n gi\u1ea3i v\u1eadt ph\u1ea9m n\u00e0y?";
        m[22] = "Kh\u00f4ng";
        m[23] = "C\u00f3";
        m[36] = "L\u01b0u tr\u00f2 ch\u01a1i?";
        return m;
    }

    /**
     * A centred toast over whatever is open; it closes on FIRE or when its time is up, and 0 means
     * the default time. MenuDialog has a single slot, which the menus keep rebuilding, so the
     * toast is kept in a slot of its own and swapped in to run and to paint.
     */
    public static void showMessage(String text, int kind, int delay) {
        // The current dialog state is saved, the toast is built into MenuDialog's statics and
        // captured as toastSlot, and the old state is put back, so the open menu is untouched.
        // kind is not used.
        Object[] under = dialogSlot();
        // A delay of 0 or less means 40 frames.
        MenuDialog.showToast(text, delay > 0 ? delay : MESSAGE_FRAMES);
        toastSlot = dialogSlot();
        setDialogSlot(under);
        messageShowing = true;
        messageModal = true;
    }

    private static Object[] dialogSlot() {
        // Captures the four static fields MenuDialog works on, with the mode boxed so it fits in
        // an Object array. The arrays are held by reference.
        return new Object[]{new Byte(MenuDialog.mode), MenuDialog.items, MenuDialog.panels, MenuDialog.params};
    }

    private static void setDialogSlot(Object[] slot) {
        // Expects exactly the layout dialogSlot builds, in the same order.
        MenuDialog.mode = ((Byte) slot[0]).byteValue();
        MenuDialog.items = (String[]) slot[1];
        MenuDialog.panels = (MenuPanel[]) slot[2];
        MenuDialog.params = (short[]) slot[3];
    }

    /** Runs what was queued with a modal banner; nothing is queued in this game. */
    public void onMessageClosed() {
    }

    /** Dialog 18 is never opened in this game. */
    public static void onDialogChoice(int choice) {
    }

    /** Index of a text bitmap in /fd.hy. */
    public static short getText(int id) {
        // The id itself is the index.
        return (short) id;
    }

    public static Image loadImage(String path) {
        try {
            // A missing or unreadable image comes back as null instead of throwing; paint checks
            // logoImage for null.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** UI picture by index (0 the portrait); there is no art, so nothing is drawn. */
    public void drawUiImage(Graphics g, int index, int x, int y, int transform, int anchor) {
    }

    /** Item or skill icon in an 18 px slot: a plain tile, coloured by the icon sheet (style). */
    public void drawItemIcon(Graphics g, int iconId, int x, int y, int style) {
        // The 16 x 16 clip keeps the tile and the label inside the slot's border. The label is the
        // icon id modulo 100, so 1203 shows "3".
        g.setClip(x + 1, y + 1, 16, 16);
        // style picks one of seven colours and wraps, so style 8 uses the second colour.
        g.setColor(ICON_COLORS[style % ICON_COLORS.length]);
        g.fillRect(x + 2, y + 2, 14, 14);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString("" + iconId % 100, x + 9, y + 3, Graphics.TOP | Graphics.HCENTER);
    }

    private static final int[] ICON_COLORS = {0x2E7D32, 0x8D3B1F, 0x1F4E8D, 0x5E3B8D, 0x8D7A1F, 0x1F7A8D, 0x6D6D6D};

    /** Map marker: 0 the city lord, 1 the player, 2 a boss. */
    public void drawMapMarker(Graphics g, int kind, int x, int y) {
        g.setColor(kind == 0 ? 0x2060F0 : kind == 1 ? 0x20C040 : 0xE02020);
        // An 8 x 8 square with its top left corner at (x, y).
        g.fillRect(x, y, 8, 8);
    }

    // ------------------------------------------------------------------ game values, save, sound, map
    private static final String LOADER = "Loader_hytx";
    /**
     * Default save store name, kept in purchaseCode until startLoader reads the index.
     */
    private static final String SLOT_1 = "Zhaoyun_1_hytx";
    /**
     * Store of the paid values. Record 1 holds six ints in the order resetGameValues reads them.
     */
    private static final String PAID = "SMS_HYTX_ZHAOYUN";
    public static int reviveCount;
    /**
     * expMultiplier and goldMultiplier scale the exp and gold an enemy gives in hit.
     */
    public static int expMultiplier = 1;
    public static int goldMultiplier = 1;
    /**
     * When non-zero, a gate asks before moving to another scene; at 0 it goes straight through.
     */
    public static int stamina = 1;
    public static int gemUnlocked;
    /**
     * At 1, Config.getBuyPrice charges 30% of the price.
     */
    public static int shopDiscount;
    public static int shopLevel;
    public static int billingMode;
    public static boolean trackCharges;
    /**
     * Name of the store the game is saved in; startLoader reads it from the LOADER store.
     */
    public static String purchaseCode = SLOT_1;
    /**
     * Music level. playMusic sets the player to volume * 100 / 8, and 0 means no music.
     */
    public static int volume = 5;
    public static boolean soundOn = true;
    public static int currentSong;
    public static int mapIndex;
    public static int playerMapCell;
    public static String mapName;
    /** The scene being played; gotoScene changes it and the save keeps it. */
    public static int sceneIndex;
    private static Player music;

    /** The paid values from their store; the defaults while it is empty. */
    private static void resetGameValues() {
        // Defaults come first, so a missing store gives all defaults, and a record that ends early
        // keeps the values read so far and defaults for the rest.
        reviveCount = 0;
        expMultiplier = 1;
        goldMultiplier = 1;
        stamina = 1;
        gemUnlocked = 0;
        shopDiscount = 0;
        DataInputStream paid = readRecord(PAID);
        try {
            if (paid != null) {
                reviveCount = paid.readInt();
                expMultiplier = paid.readInt();
                goldMultiplier = paid.readInt();
                gemUnlocked = paid.readInt();
                shopDiscount = paid.readInt();
                stamina = paid.readInt();
            }
        } catch (IOException e) {
        }
    }

    /** Opens the save index and reads the current slot's store name into purchaseCode. */
    public static void startLoader(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // An existing index record names the save store. A new index is filled with the
            // current purchaseCode, so either way the index and purchaseCode agree.
            if (rs.getNumRecords() > 0) {
                purchaseCode = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new DataOutputStream(bytes).writeUTF(purchaseCode);
                rs.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            // Errors are swallowed and purchaseCode keeps its value.
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Writes record 1 of the store: the paid values for PAID, else the whole game. */
    public static void requestPurchase(String store) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The PAID store gets the six paid values in the order resetGameValues reads them; any
            // other store gets the whole game from writeGame.
            if (PAID.equals(store)) {
                out.writeInt(reviveCount);
                out.writeInt(expMultiplier);
                out.writeInt(goldMultiplier);
                out.writeInt(gemUnlocked);
                out.writeInt(shopDiscount);
                out.writeInt(stamina);
            } else {
                writeGame(out);
            }
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // Record 1 is replaced when the store has records, and otherwise the first record is
            // added; readRecord reads record 1.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            } else {
                rs.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void logEvent(String store) {
        // A plain save under that store name.
        requestPurchase(store);
    }

    private static void writeGame(DataOutputStream out) throws IOException {
        // Layout, which readGame must mirror: level as a short; exp, money and skill points as
        // ints; 15 skill-level bytes; 8 hotkey rows as a byte kind and a short value; 36 bag
        // items; 5 equipment items; the reward pool as a short length and then shorts; then the
        // scene index and the volume.
        Config c = playerConfig;
        out.writeShort(c.level);
        out.writeInt(c.exp);
        out.writeInt(c.money);
        out.writeInt(c.skillPoints);
        for (int i = 0; i < c.skillLevels.length; i++) {
            out.writeByte(c.skillLevels[i]);
        }
        for (int i = 0; i < Config.hotkeys.length; i++) {
            out.writeByte(Config.hotkeys[i][0]);
            out.writeShort(Config.hotkeys[i][1]);
        }
        writeItems(out, c.bag);
        writeItems(out, c.equipped);
        out.writeShort(Registry.rewardPool.length);
        for (int i = 0; i < Registry.rewardPool.length; i++) {
            out.writeShort(Registry.rewardPool[i]);
        }
        out.writeInt(sceneIndex);
        out.writeInt(volume);
    }

    private static void writeItems(DataOutputStream out, Registry[] items) throws IOException {
        for (int i = 0; i < items.length; i++) {
            Registry r = items[i];
            // Each item is a short code type * 1000 + subType, or -1 for an empty cell, followed
            // by count, enhance level as a byte, and gem id. Type 4, subType 7 is written as 4007.
            out.writeShort(r == null ? -1 : r.type * 1000 + r.subType);
            if (r != null) {
                out.writeShort(r.count);
                out.writeByte(r.enhanceLevel);
                out.writeShort(r.gemId);
            }
        }
    }

    private static void readGame(DataInputStream in, Config c) throws IOException {
        // Fields are read in exactly writeGame's order, so a change to one side must be made to
        // the other.
        c.level = in.readShort();
        c.exp = in.readInt();
        c.money = in.readInt();
        c.skillPoints = in.readInt();
        for (int i = 0; i < c.skillLevels.length; i++) {
            c.skillLevels[i] = in.readByte();
        }
        for (int i = 0; i < Config.hotkeys.length; i++) {
            Config.hotkeys[i][0] = in.readByte();
            Config.hotkeys[i][1] = in.readShort();
        }
        readItems(in, c.bag);
        readItems(in, c.equipped);
        // The saved pool length is read first, and only as many entries as both arrays hold are
        // copied, so a longer or shorter saved pool still loads.
        short[] pool = new short[in.readShort()];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = in.readShort();
        }
        System.arraycopy(pool, 0, Registry.rewardPool, 0, Math.min(pool.length, Registry.rewardPool.length));
        sceneIndex = in.readInt();
        volume = in.readInt();
        // Item hotkey slots are not saved. Each kind-2 row is linked back to the bag item it names
        // once the bag is loaded.
        for (int i = 0; i < Config.hotkeys.length; i++) {
            if (Config.hotkeys[i][0] == 2 && c.bag[Config.hotkeys[i][1]] != null) {
                c.bag[Config.hotkeys[i][1]].hotkeySlot = (byte) i;
            }
        }
        // nextLevelExp is worked out again from the level, e.g. 900 for level 3. applyLevelUp
        // rebuilds the stats from the loaded equipment and refills health and mana.
        c.nextLevelExp = c.expForLevel(c.level);
        c.applyLevelUp();
    }

    private static void readItems(DataInputStream in, Registry[] items) throws IOException {
        for (int i = 0; i < items.length; i++) {
            int code = in.readShort();
            items[i] = null;
            if (code >= 0) {
                // The code splits back into its parts: 4007 gives type 4 and subType 7.
                Registry r = new Registry(code / 1000, code % 1000);
                r.count = in.readShort();
                r.enhanceLevel = in.readByte();
                r.gemId = in.readShort();
                items[i] = r;
            }
        }
    }

    /** Record 1 of a store, or null when there is none. */
    private static DataInputStream readRecord(String store) {
        try {
            // Opened without create, so a missing store throws and ends in null. The record bytes
            // are read in full before the store closes.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hasSave() {
        DataInputStream in = readRecord(LOADER);
        try {
            // A save needs both the index store and the store it names to hold a record.
            return in != null && readRecord(in.readUTF()) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Title, continue: the player, scene and paid values the system menu's save wrote. */
    private void continueGame() {
        if (!canContinue) {
            return;
        }
        // startLoader sets purchaseCode to the save store before it is read.
        startLoader(LOADER);
        resetGameValues();
        // The save is read into a new Config, so on an IOException the current player is left as
        // it was and the title stays.
        Config c = new Config();
        try {
            readGame(readRecord(purchaseCode), c);
        } catch (IOException e) {
            return;
        }
        setPlayer(c);
        enterPlay();
    }

    /** (Re)starts the looping track at the current volume; silent while sound is off. */
    public static void playMusic(int song) {
        currentSong = song;
        // Any track that is playing is closed first, so at most one player exists.
        stopMusic();
        if (!soundOn || volume == 0) {
            return;
        }
        try {
            music = Manager.createPlayer(Game.class.getResourceAsStream("/bgm" + song + ".mid"), "audio/midi");
            // -1 loops the track forever.
            music.setLoopCount(-1);
            music.realize();
            VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
            if (control != null) {
                // Volume 8 gives level 100 and volume 5 gives 62.
                control.setLevel(volume * 100 / 8);
            }
            music.start();
        } catch (Exception e) {
            // Any failure leaves the game silent with no player kept.
            music = null;
        }
    }

    private static void stopMusic() {
        if (music != null) {
            try {
                music.close();
            } catch (Exception e) {
            }
            music = null;
        }
    }

    /** The scene's board (the scene file's map id) and the hero's room on it. */
    private static void locateOnMap() {
        // The modulo keeps the index inside the board table for any map id.
        mapIndex = GameObject.mapId % GameMenuScreen.boardLayouts.length;
        playerMapCell = heroStartId;
        // The label ends with the board number counted from 1.
        mapName = "Khu v\u1ef1c " + (mapIndex + 1);
    }

    private void openMapView() {
        // Marking the menu open makes updatePlay hand input to screen until closeMapView.
        inMapView = menuOpen = true;
        screen.loadBoardState();
    }

    public void closeMapView() {
        inMapView = false;
        menuOpen = false;
        // Clearing the keys keeps the press that closed the map from also acting in the world.
        clearKeys();
    }

    // ------------------------------------------------------------------ scene
    // The scene helper owns this section: scene start and release, the world tick with the hero's
    // input, world painting, and every scene member Character and GameObject call on Game.

    private static final int SCENE_VERSION = 1;
    // The walls: every scene is a MAP_WIDTH x MAP_HEIGHT field.
    private static final int MAP_WIDTH = 480;
    private static final int MAP_HEIGHT = 480;
    // The hero's hit box: enemies and objects in front within this distance on each axis.
    private static final int HERO_REACH = 40;
    /**
     * Sprite slots returned by getEffectSprite and getIcons.
     */
    private static final int EFFECT_SPRITE = 5;
    private static final int ICON_SPRITE = 6;
    // Keys 1, 3, 7 and 9 use the four hotkeys of the bar's page.
    private static final int[] HOTKEY_MASKS = {2, 8, 128, 512};

    public static Character[] characters;
    public static Projectiles projectiles = new Projectiles();
    public static GameObject pendingEffect;
    public static int viewMode;
    public static byte difficulty;
    public static boolean hasHeroStart;
    public static short heroStartId;
    public static short[] slotIndices;
    public static int slotCount;
    public static boolean reviveDeclined;
    public static int eventTimer;
    /** Camera: the map point at the screen's top left. */
    public static int viewX, viewY;
    /** The hotkey bar's page (0 or 1); * switches it. */
    public static int hotkeyPage;
    /**
     * When false, updateWorld stops before the hero and AI, as it does while the revive dialog is
     * open.
     */
    private static boolean sceneRunning;
    private static int scenePhase;
    /**
     * Scene queued by gotoScene, or -1 when none is queued. The load happens at the start of
     * updateWorld, so a switch never tears down objects while a loop is walking them.
     */
    private static int pendingScene = -1;

    /** Loads /sc.hy and builds the play scene around playerConfig. */
    static void startScene() {
        hasHeroStart = false;
        // Old objects are released before loading, and only sprite slots that are still empty are
        // loaded, so sprites stay cached across scenes.
        GameObject.releaseAll();
        GameObject.loadFromResource(SCENE_VERSION);
        for (int i = 0; i < Sprite.sprites.length; i++) {
            if (Sprite.sprites[i] == null) {
                Sprite.sprites[i] = Sprite.load(i);
            }
        }
        GameObject.linkSprites();
        GameObject[] objs = GameObject.objects;
        for (int i = 0; i < GameObject.objectCount; i++) {
            // Each object's current action starts again.
            objs[i].setAction(objs[i].action, true);
            if (objs[i].attributes != null && objs[i].attributes[0] == 40) {
                // Pickups (code 40) get one reward slot, the rewardPool index in attribute 2,
                // which useObjectInFront hands to claimReward.
                objs[i].rewardSlots = new short[] {objs[i].attributes[2]};
            }
        }
        Config.hitEffectIndex = 1;
        Config.groundEffectIndex = 2;

        // heroIndex picks the hero's object. The player Config takes it as its actor, along with
        // its position, its bounds and a 40 x 40 hit box.
        GameObject actor = objs[Config.heroIndex];
        hero.attachActor(actor);
        hero.setPosition(actor.posX, actor.posY);
        hero.setBounds(actor.rectX2, actor.rectY2, actor.rectX1, actor.rectY1);
        hero.applyBounds();
        hero.setHitBox(HERO_REACH, HERO_REACH);
        hero.team = 0;
        // A hero who comes in with no health starts at full; otherwise health carries over between
        // scenes.
        if (hero.curHealth <= 0) {
            hero.curHealth = hero.maxHealth;
        }
        hero.dead = false;

        // Every other active object with flag b6 (the ones with a health bar) is an enemy; its
        // attributes are {50, health, power, defense, exp, gold, hit box, engage range}.
        characters = new Character[GameObject.objectCount];
        int n = 0;
        for (int i = 0; i < GameObject.objectCount; i++) {
            GameObject o = objs[i];
            if (i == Config.heroIndex || !o.active || !o.noCollide) {
                continue;
            }
            Character ch = new Character(o);
            // The object keeps its index in characters, which hit and removeObject use to find and
            // clear the entry.
            o.targetIndex = (short) n;
            characters[n++] = ch;
            ch.setPosition(o.posX, o.posY);
            ch.setBounds(o.rectX2, o.rectY2, o.rectX1, o.rectY1);
            ch.applyBounds();
            ch.team = 1;
            ch.maxHealth = ch.curHealth = o.attributes[1];
            ch.power = o.attributes[2];
            ch.defense = o.attributes[3];
            ch.setBaseStep(2);
            ch.setHitBox(o.attributes[6], o.attributes[6]);
            ch.setEngageRange(o.attributes[7]);
            // The retreat distance is twice the engage range, e.g. 120 for an engage range of 60.
            ch.setRetreatDist(o.attributes[7] * 2);
            ch.setAiMode(1);
            ch.baseCooldown = 1;
            ch.resetCooldown();
            ch.attackShift = 1;
            o.setAction(ch.getIdleAnim(0), true);
        }
        projectiles.clear();
        // isReady reports phase 4 as ready, and the scene runs from the first tick.
        viewMode = 4;
        setPhase(4);
        setRunning(true);
        // The camera and the sorted draw list are built now so the first paint has them.
        updateView();
        locateOnMap();
    }

    /** Ends the play scene and frees its data. */
    static void releaseScene() {
        GameObject.releaseAll();
        characters = null;
        projectiles.clear();
        // Clearing pendingScene also drops any switch still queued.
        pendingScene = -1;
    }

    /** One tick of play while no menu is open: hero input, AI, objects, projectiles, death. */
    void updateWorld() {
        // A queued scene loads before anything else in this tick; sceneIndex is what writeGame
        // saves.
        if (pendingScene >= 0) {
            sceneIndex = pendingScene;
            releaseScene();
            startScene();
        }
        if (GameObject.objects == null) {
            return;
        }
        if (hero.dead) {
            // Paid revives are spent automatically. With none left, the revive dialog opens and
            // pauses the scene; once the player has declined it, the next dead tick goes back to
            // the title.
            if (reviveCount > 0) {
                reviveCount--;
                reviveHero();
            } else if (!reviveDeclined) {
                setRunning(false);
                SceneNav.openRevive();
            } else {
                returnToTitle = true;
                switchScene(false);
            }
            return;
        }
        // A paused scene, as while the revive dialog is open, skips the rest of the tick.
        if (!isPlaying()) {
            return;
        }
        updateHero();
        for (int i = 0; i < characters.length; i++) {
            Character ch = characters[i];
            if (ch == null || ch.dead || ch.actor.disabled || ch.category == 4) {
                continue;
            }
            ch.updateTimers();
            // updateTimers can remove this character from the list, so the slot is checked again
            // before it is used.
            if (characters[i] == null) {
                continue;
            }
            // While its cooldown counts down, a character does nothing else that tick.
            if (ch.cooldown > 0) {
                ch.decCooldown();
                continue;
            }
            // An enemy that can take the hero as a target chooses it; otherwise its own state
            // update runs. Either way its cooldown then starts again.
            if (!hero.dead && ch.tryTarget(this, hero, 0, false)) {
                ch.chooseTarget(this, hero, false);
            } else {
                ch.updateState(this);
            }
            ch.updateCooldown();
        }
        // Objects and projectiles update after every character, and then the camera follows the
        // hero's new position.
        GameObject.updateAll();
        projectiles.update(viewX, viewY);
        updateView();
    }

    /** The hero's damage, moves, FIRE (attack or the object in front) and hotkeys. */
    private void updateHero() {
        // A blow an enemy flagged is settled here as the attacker's power minus the hero's
        // defence, at least 1: power 10 against defence 12 still costs 1. Config.knockbackDelta
        // takes it from the guard first.
        if (hero.underAttack) {
            hero.underAttack = false;
            int damage = hero.attacker.getPower() - hero.getDefense();
            hero.knockbackDelta(damage < 1 ? 1 : damage);
        }
        int dir = -1;
        // Held or newly pressed both count, so a tap released before the frame still moves the
        // hero. Left wins over right, up and down when several keys are down. 4112 is LEFT or 4,
        // and 8256 is RIGHT or 6.
        if (isKeyHeld(4112) || isKeyPressed(4112)) {
            dir = 2;
        } else if (isKeyHeld(8256) || isKeyPressed(8256)) {
            dir = 3;
        } else if (isKeyHeld(16388) || isKeyPressed(16388)) {
            dir = 0;
        } else if (isKeyHeld(33024) || isKeyPressed(33024)) {
            dir = 1;
        }
        if (dir >= 0) {
            hero.setFacing(dir);
            hero.actor.setAction(hero.getIdleAnim(dir), false);
            // probeMove finds how far the hero can go and moveCharacter applies it. The facing and
            // animation change even when that distance is 0.
            moveCharacter(hero, probeMove(hero.actor, dir));
        }
        // FIRE or 5 attacks the first enemy in front when the attack is ready; with no enemy
        // there, it uses the object in front.
        if (isKeyPressed(65568)) {
            Character target = enemyInFront();
            if (target == null) {
                useObjectInFront();
            } else if (hero.checkAttackReady(currentTime)) {
                hero.actor.setAction(hero.getAttackAnim(hero.direction), true);
                hit(target, hero.getAttack());
            }
        }
        // 1024 is the * key.
        if (isKeyPressed(1024)) {
            hotkeyPage ^= 1;
        }
        for (int k = 0; k < 4; k++) {
            if (isKeyPressed(HOTKEY_MASKS[k])) {
                // Page 1 maps keys 1, 3, 7 and 9 to rows 4 to 7, so key 3 on page 1 uses row 5.
                int[] row = Config.hotkeys[hotkeyPage * 4 + k];
                if (row[0] == 2) {
                    playerConfig.useItem(row[1]);
                } else if (row[0] == 1) {
                    useSkill(row[1]);
                }
            }
        }
    }

    /** The first live enemy in front of the hero, or null. */
    private static Character enemyInFront() {
        // The first match in list order is taken, not the nearest one.
        for (int i = 0; i < characters.length; i++) {
            Character ch = characters[i];
            if (ch != null && !ch.dead && !ch.actor.disabled && ch.team != hero.team && inFront(ch.actor)) {
                return ch;
            }
        }
        return null;
    }

    /**
     * A learned skill, ready and with its cost in mana, takes that mana, starts its cooldown and
     * acts by its value: 12 heals, 8 guards, 11 has nothing to act on, the others hit the enemy in
     * front with that percentage of the hero's attack.
     */
    private static void useSkill(int id) {
        int cost = hero.getSkillCost(id);
        if (!hero.skills[id].ready || hero.skillLevels[id] < 1 || hero.mana < cost) {
            return;
        }
        hero.mana -= cost;
        hero.skills[id].ready = false;
        // Skill values are looked up with the id counted from 1.
        int value = SkillTable.getSkillValue(id + 1, hero.skillLevels[id]);
        if (id == 12) {
            hero.addHealth(value);
        } else if (id == 8) {
            // The guard is set, not added to, so a second use replaces whatever is left of it.
            hero.guard = value;
        } else if (id != 11) {
            Character target = enemyInFront();
            if (target != null) {
                // Example: an attack of 40 and a value of 150 give a blow of power 60, before the
                // enemy's defence.
                hit(target, hero.getAttack() * value / 100);
            }
        }
    }

    /** Whether o lies in the hero's hit box on the side the hero faces. */
    private static boolean inFront(GameObject o) {
        int dx = o.posX - hero.actor.posX;
        int dy = o.posY - hero.actor.posY;
        // Both distances must be strictly inside the hit box. An object at the hero's own position
        // has direction -1 and is never in front, and a diagonal tie counts as up or down.
        return Math.abs(dx) < hero.hitWidth && Math.abs(dy) < hero.hitHeight && directionOf(dx, dy) == hero.direction;
    }

    /** The hero's blow of that power: spark, damage; at 0 health the enemy goes and pays exp and gold. */
    private static void hit(Character ch, int power) {
        // Command 26 and animation 1 show the hit before the damage is applied.
        ch.handleCommand(26);
        ch.setAnimation(1, 0, true);
        // Damage is the power minus the enemy's defence, at least 1.
        int damage = power - ch.getDefense();
        ch.knockbackDelta(damage < 1 ? 1 : damage);
        if (!ch.dead) {
            return;
        }
        short[] a = ch.actor.attributes;
        hero.exp += a[4] * expMultiplier;
        hero.addMoney(a[5] * goldMultiplier);
        // Levels are gained in a loop, so one kill can give several, with leftover exp carried
        // over, up to level 99. Example: level 1 (needs 100) with 250 exp becomes level 2 with 150
        // exp, and level 2 needs 400.
        while (hero.exp >= hero.nextLevelExp && hero.level < 99) {
            hero.exp -= hero.nextLevelExp;
            hero.level++;
            hero.applyLevelUp();
            hero.nextLevelExp = hero.expForLevel(hero.level);
        }
        // The beaten enemy is removed from characters through the index its object keeps.
        removeObject(ch.actor.targetIndex);
    }

    /**
     * Attribute codes: 40 = pickup {40, key, rewardPool index} (a chest; with a fourth value 0-6
     * a weapon stand), 42 = shop {42, shop level}, 43 = gate {43, scene if bought, scene if
     * declined}.
     */
    private void useObjectInFront() {
        GameObject[] objs = GameObject.objects;
        for (int i = 0; i < GameObject.objectCount; i++) {
            GameObject o = objs[i];
            short[] a = o.attributes;
            // Disabled objects, objects with no attributes and objects not in front are passed
            // over; the first match in object order is used.
            if (o.disabled || a == null || !inFront(o)) {
                continue;
            }
            // A fourth attribute makes the pickup a weapon stand handled by SceneNav. A plain
            // chest opens the reward dialog only while it is not yet removed.
            if (a[0] == 40 && a.length > 3) {
                SceneNav.openHeroItem(o, a[3]);
            } else if (a[0] == 40 && !o.removed) {
                menuOpen = inRewardDialog = true;
                screen.claimReward(o, o.rewardSlots[0], false);
            } else if (a[0] == 42) {
                shopLevel = a[1];
                menuOpen = true;
                screen.openShop();
            } else if (a[0] == 43) {
                // With stamina non-zero the gate asks and offers both scenes; otherwise it goes
                // straight to the first one.
                if (stamina != 0) {
                    SceneNav.openSelection(a[1], a[2]);
                } else {
                    gotoScene(0, a[1]);
                }
            } else {
                // For any other code the search goes on to the next object.
                continue;
            }
            return;
        }
    }

    /** Camera on the hero inside the map, and the visible objects sorted by getPriority(). */
    private static void updateView() {
        // The camera centres the hero on the 320 x 360 screen, held inside the map: a hero at x
        // 100 gives viewX 0, and one at x 470 gives 160, the largest allowed.
        viewX = Math.max(0, Math.min(hero.actor.posX - 160, MAP_WIDTH - 320));
        viewY = Math.max(0, Math.min(hero.actor.posY - 180, MAP_HEIGHT - 360));
        GameObject[] objs = GameObject.objects;
        slotCount = 0;
        for (int i = 0; i < GameObject.objectCount; i++) {
            objs[i].update(viewX, viewY);
            if (!objs[i].isVisible()) {
                continue;
            }
            int k = slotCount++;
            // Insertion sort by priority. The strict test keeps equal priorities in object order,
            // so later objects paint over earlier ones.
            while (k > 0 && objs[slotIndices[k - 1]].getPriority() > objs[i].getPriority()) {
                slotIndices[k] = slotIndices[k - 1];
                k--;
            }
            // slotIndices must have room for every visible object.
            slotIndices[k] = (short) i;
        }
    }

    /** Paints the play scene and the HUD under any menu. */
    void paintWorld(Graphics g) {
        Sprite.resetClip(g);
        g.setColor(0x3A5F2A);
        g.fillRect(0, 0, 320, 360);
        if (GameObject.objects == null) {
            return;
        }
        for (int i = 0; i < characters.length; i++) {
            if (characters[i] != null) {
                // The flags are cleared before each frame's paint pass.
                characters[i].rendered = false;
            }
        }
        for (int k = 0; k < slotCount; k++) {
            GameObject.objects[slotIndices[k]].paintAt(g, viewX, viewY);
        }
        // Group overlays and projectiles paint after all objects so they sit on top, and the
        // hotkey bar comes last.
        for (int i = 0; i < GameObject.groupCount; i++) {
            if (GameObject.groups[i] != null && !GameObject.groups[i].disabled) {
                GameObject.groups[i].renderOverlay(g, viewX, viewY);
            }
        }
        projectiles.paint(g, viewX, viewY);
        dialog.drawHotkeyBar(g, 108, 356, hotkeyPage);
    }

    /** The largest step up to actor.step that keeps its rect in the map and off solid objects, as dir << 12 | step. */
    public int probeMove(GameObject actor, int dir) {
        int step = actor.step;
        // The full step is tried first and shrunk by 1 until the moved rect stays in the map and
        // clear of solid objects. If no step fits, the loop ends with step 0.
        for (; step > 0; step--) {
            int x = actor.posX + (dir == 2 ? -step : dir == 3 ? step : 0);
            int y = actor.posY + (dir == 0 ? -step : dir == 1 ? step : 0);
            // As offsets from the position, rectX2 and rectY2 are checked against 0, and rectX1
            // and rectY1 against the map size.
            if (x + actor.rectX2 >= 0 && x + actor.rectX1 <= MAP_WIDTH && y + actor.rectY2 >= 0 && y + actor.rectY1 <= MAP_HEIGHT
                    && !hitsSolid(actor, x, y)) {
                break;
            }
        }
        // Example: direction 3 (right) with step 4 packs to 3 << 12 | 4 = 12292.
        return dir << 12 | step;
    }

    private static boolean hitsSolid(GameObject actor, int x, int y) {
        GameObject[] objs = GameObject.objects;
        for (int i = 0; i < GameObject.objectCount; i++) {
            GameObject o = objs[i];
            // The comparisons are strict, so rects that only touch at an edge do not collide. The
            // moving actor and any disabled or non-solid object are ignored.
            if (o != actor && o.solid && !o.disabled && x + actor.rectX2 < o.posX + o.rectX1 && o.posX + o.rectX2 < x + actor.rectX1
                    && y + actor.rectY2 < o.posY + o.rectY1 && o.posY + o.rectY2 < y + actor.rectY1) {
                return true;
            }
        }
        return false;
    }

    public static void moveCharacter(Character ch, int packed) {
        // The low 12 bits are the step and the rest the direction. Any direction other than 0, 1
        // or 2 moves right.
        int step = packed & 0xfff;
        switch (packed >> 12) {
        case 0:
            ch.shiftY(-step);
            break;
        case 1:
            ch.shiftY(step);
            break;
        case 2:
            ch.shiftX(-step);
            break;
        default:
            ch.shiftX(step);
            break;
        }
    }

    public static int distance(int dx, int dy) {
        // Truncated to int: (3, 4) gives 5 and (1, 1) gives 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** 0 up, 1 down, 2 left, 3 right along the longer axis; -1 for (0, 0). */
    public static int directionOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return -1;
        }
        // Ties go to the vertical axis: (2, -2) gives 0 (up), while (5, -3) gives 3 (right).
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 3 : 2;
        }
        return dy > 0 ? 1 : 0;
    }

    public static int directionTo(GameObject from, GameObject to) {
        return directionOf(to.posX - from.posX, to.posY - from.posY);
    }

    public static void removeObject(int index) {
        Character ch = characters[index];
        GameObject obj = ch.actor;
        // The object stays in the object list but disabled, which enemyInFront, hitsSolid and
        // useObjectInFront skip; the character's slot becomes null.
        obj.disabled = true;
        obj.targetIndex = -1;
        ch.release();
        characters[index] = null;
    }

    public static void drawObject(Graphics g, GameObject o, int x, int y) {
    }

    public static void resetTarget() {
    }

    public static Sprite getIcons() {
        return Sprite.sprites[ICON_SPRITE];
    }

    public static Sprite getEffectSprite() {
        return Sprite.sprites[EFFECT_SPRITE];
    }

    public static boolean isPlaying() {
        return sceneRunning;
    }

    public static boolean isReady() {
        // 4 is the phase startScene sets.
        return scenePhase == 4;
    }

    public static void setRunning(boolean running) {
        sceneRunning = running;
    }

    public static void setPhase(int phase) {
        scenePhase = phase;
    }

    /** Queued: the next play update loads the scene (there is one scene file, /sc.hy). */
    public static void gotoScene(int entry, int scene) {
        // entry is not used. The scene loads at the start of the next updateWorld.
        pendingScene = scene;
    }

    /** The hero back at full health and mana where it fell. */
    public static void reviveHero() {
        hero.dead = false;
        // Health and mana come from getMaxHealth and getMaxMp, and position, level and bag are
        // kept.
        hero.curHealth = hero.getMaxHealth();
        hero.mana = hero.getMaxMp();
        hero.underAttack = false;
    }

    /** Event 24: the equipment changed, so the hero's stats are worked out again. */
    public static void triggerEvent(int id) {
        if (id == 24) {
            hero.recalcStats();
        }
    }

    public static void setVersion(DataInputStream in, int version) throws IOException {
        // The version int in the stream is read and thrown away; the version argument is not
        // compared with it.
        in.readInt();
    }

    public static byte readByte(DataInputStream in) throws IOException {
        return in.readByte();
    }

    public static long readLong(DataInputStream in) throws IOException {
        return in.readLong();
    }

    public static short readShort(DataInputStream in) throws IOException {
        return in.readShort();
    }

    public static int readInt(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static short readCompactShort(DataInputStream in) throws IOException {
        // A plain two-byte short, the same as readShort.
        return in.readShort();
    }

    // ------------------------------------------------------------------ end of scene section
}
