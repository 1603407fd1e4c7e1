/*
 * Runs one on-screen dialog at a time out of static state and supplies the drawing helpers the
 * menus use. Each show method sets mode, builds a single MenuPanel in panels[0], may fill items
 * with labels, and packs screen positions into params, whose layout differs per mode. handleInput
 * then reads keys and advances that mode, and paintCurrent draws it. reset sets mode to -1, which
 * matches no case in either switch. The remaining methods draw frames, buttons, sprite corners and
 * icons, bitmap and dot-matrix glyph text whose codes come from encodeText, a pie-shaped cooldown
 * cover and digit strips. The static block and cinitclone set the shared defaults, clears()
 * empties them, and loadFontData fills glyphData before any glyph-string method can read it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuDialog {
    /**
     * Game whose currentScreen receives mode 5 results and whose drawItemIcon and onMessageClosed
     * this class calls; set once by the constructor.
     */
    public Game owner;
    /**
     * Labels for the active dialog: the button text in modes 1 and 2 and the rows in modes 4 and
     * 5; paintBanner shows items[0] as its title tab.
     */
    public static String[] items;
    /**
     * Each show method creates exactly one panel, and every mode reads only panels[0].
     */
    public static MenuPanel[] panels;
    /**
     * Per-mode layout numbers written by the show methods and changed by handleInput in modes 0, 4
     * and 5: a countdown in mode 0, the selected index and scroll window in modes 4 and 5.
     */
    public static short[] params;
    /**
     * Active dialog kind, 0 to 6; -1, set by reset and cinitclone, matches no case, so input and
     * painting do nothing.
     */
    public static byte mode;
    /**
     * Id passed back with the chosen row in mode 5 through onDialogResult; it is cut to a byte, so
     * ids outside -128..127 wrap.
     */
    public static byte dialogId;
    /**
     * Horizontal scroll position of the selected row's text in mode 5, raised by 2 per paint and
     * zeroed whenever the selection moves.
     */
    public static int scrollTick;
    /**
     * Scrollbar position in pixels for mode 5, moved by one row step (params[13]) per key press
     * and wrapped with the selection, so with 6 rows of 28 it runs from 0 to 140.
     */
    public static int pos;
    /**
     * Colours of drawScrollbar: highlight for the track and end caps, accent for the end dots and
     * thumb, shadow for the inner track line.
     */
    public int colorHighlight = -16777168;
    public int colorAccent = -16429991;
    public int colorShadow = -7020820;
    /**
     * Eight x, y direction pairs of -1, 0 or 1, set in cinitclone, giving the clockwise end point
     * (a corner or an edge midpoint) of each eighth of drawPieWedge's square, starting at the
     * top-right corner.
     */
    private static byte[] wedgePoints;
    /**
     * Twelve colours per palette, one per glyph row from the top; drawGlyphBits repeats the last
     * entry for rows past the twelfth, and drawDotGlyph uses index 11 for unlit text. Palette
     * number 1 is rose, 2 white, 3 black, 4 green, 5 gold, and any other number white.
     */
    public int[] paletteRose = {15327782, 15327782, 15327782, 15258371, 15258371, 15578911, 15578911, 15768605, 15895065, 15895065, 15895065, 15895065};
    public int[] paletteWhite = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215};
    public int[] paletteGold = {16772581, 16770265, 16767433, 16763830, 16759969, 16755850, 16751219, 16742724, 16746843, 16742724, 16738863, 16732172};
    public int[] paletteGreen = {14090227, 14090227, 14090227, 12386294, 10158078, 7600127, 4845311, 2090735, 56830, 51174, 51174, 51174};
    public int[] paletteBlack = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * State of drawScrollingText, shared by every caller because it is static: scrollOffset is the
     * moving offset, scrollDelay counts up from -25 as a pause, scrollStep is +1 or -1, and
     * scrollShown is the offset actually drawn.
     */
    public static int scrollOffset;
    public static int scrollDelay;
    public static int scrollStep;
    public static int scrollShown;
    /**
     * Masks from the leftmost pixel (the high bit) to the rightmost; -128 is the high bit as a
     * byte, and drawDotGlyph's test byte & mask == mask holds for it because both sides
     * sign-extend alike.
     */
    public byte[] bitMasks = {-128, 64, 32, 16, 8, 4, 2, 1};
    /**
     * Dot-matrix font read by drawDotGlyph: 32 bytes per character code, two bytes for each of 16
     * rows.
     */
    public byte[] fontBits;
    /**
     * Glyph strings read by loadFontData, one byte array per string index; drawBitmapFont spends
     * 26 bytes (13 rows of 2) on each 9-pixel character.
     */
    public static byte[][] glyphData;
    /**
     * Lookup tables for decodeCharAt: rowStarts[row] marks where a row's trail values begin in
     * charTable, and charCodes[row][column] gives the code for the trail found at that column.
     */
    public short[][] charCodes;
    public short[] charTable;
    public short[] rowStarts;
    /**
     * Second set of glyph strings, filled by loadSecondaryFont and dropped by clearSecondaryFont.
     */
    public byte[][] secondaryGlyphs;
    /**
     * Scratch buffer drawDigits uses to count a number's characters; created in cinitclone and
     * nulled by clears().
     */
    public static StringBuffer textBuffer;

    static {
        // Runs once when the class loads; cinitclone then sets mode to -1, so no dialog shows
        // until a show method runs.
        Static.regClass(11);
        cinitclone();
    }

    public MenuDialog(Game owner) {
        this.owner = owner;
    }

    /**
     * Mode 0 is a timed message centred in a 320 by 360 area: params[0] and [1] are the text
     * origin and params[2] the frame countdown. A panel 200 wide starts at x = (320 - 200) >> 1 =
     * 60, the shift applying after the subtraction. handleInput subtracts 1 per call and closes
     * once the count goes negative, so delay 30 lasts 31 calls and delay 0 closes on the first.
     */
    public static void showToast(String msg, int delay) {
        MenuDialog.mode = 0;
        MenuDialog.panels = new MenuPanel[1];
        MenuDialog.panels[0] = new MenuPanel(1, 310, 100, -16777216, -16777216, -3874, 3);
        MenuDialog.panels[0].setText(msg, false);
        MenuDialog.params = new short[]{(short)(320 - MenuDialog.panels[0].contentWidth >> 1), (short)(360 - MenuDialog.panels[0].contentHeight >> 1), (short)delay};
    }

    /**
     * Mode 6: params[0] and [1] centre the text, and params[2] to [5] give a width by height box
     * centred the same way, which paintCurrent enlarges by 10 pixels at each side and 20 above and
     * below for its frame. ORing -16777216 sets the colour's top byte, so a 24-bit colour can be
     * passed.
     */
    public static void showPopup(String msg, int width, int height, int color, boolean framed) {
        MenuDialog.mode = 6;
        MenuDialog.panels = new MenuPanel[1];
        MenuDialog.panels[0] = new MenuPanel(0, width, height, color | -16777216, color | -16777216, 1654360, 2, 0);
        MenuDialog.panels[0].setText(msg, false);
        if (!framed) {
            MenuDialog.panels[0].showFrame = false;
        }
        MenuDialog.params = new short[]{(short)(320 - MenuDialog.panels[0].contentWidth >> 1), (short)(360 - MenuDialog.panels[0].contentHeight >> 1), (short)(320 - width >> 1), (short)(360 - height >> 1), (short)width, (short)height};
    }

    /**
     * Mode 3 paints the panel at x, y and only updates it on input; nothing in handleInput closes
     * it, so it stays until reset or clearTip. A header goes first, wrapped in the backtick codes
     * setText reads, followed by a newline and the text.
     */
    public static void showTitledText(String header, String text, int x, int y, int width, int height, int fontColor, boolean framed) {
        MenuDialog.mode = 3;
        MenuDialog.panels = new MenuPanel[1];
        MenuDialog.panels[0] = new MenuPanel(0, width, height, fontColor | -16777216, fontColor | -16777216, 16444329, 2);
        if (header != null) {
            MenuDialog.panels[0].setText("`cfffc00`sH" + header + "`d\n" + text, false);
        } else {
            MenuDialog.panels[0].setText(text, false);
        }
        if (!framed) {
            MenuDialog.panels[0].showFrame = false;
        }
        MenuDialog.params = new short[]{(short)x, (short)y};
    }

    /**
     * Mode 1: items holds the single button label and the style-2 panel is painted at x, y;
     * handleInput only forwards update() to the panel, so in this class only reset closes it.
     */
    public static void showSingleButtonDialog(String buttonText, String text, int x, int y, int width, int height, int fontColor, boolean framed) {
        MenuDialog.mode = 1;
        MenuDialog.items = new String[]{buttonText};
        MenuDialog.panels = new MenuPanel[1];
        MenuDialog.panels[0] = new MenuPanel(2, width, height, fontColor | -16777216, fontColor | -16777216, 16444329, 0);
        MenuDialog.panels[0].setText(text, false);
        if (!framed) {
            MenuDialog.panels[0].showFrame = false;
        }
        MenuDialog.params = new short[]{(short)x, (short)y};
    }

    /**
     * Same as showSingleButtonDialog, except the panel gets its header before its text.
     */
    public static void showTitledBox(String buttonText, String text, String title, int x, int y, int width, int height, int fontColor, boolean framed) {
        mode = 1;
        items = (new String[] {
            buttonText
        });
        panels = new MenuPanel[1];
        panels[0] = new MenuPanel(2, width, height, fontColor | -16777216, fontColor | -16777216, 16444329, 0);
        panels[0].setHeader(title, false);
        panels[0].setText(text, false);
        if(!framed)
            panels[0].showFrame = false;
        params = (new short[] {
            (short)x, (short)y
        });
    }

    /**
     * Mode 2 is a full-width box on the bottom edge, with a title tab above its right end and an
     * optional icon. params: [0],[1] panel origin, [2],[3] box origin, [4],[5] box size, [6] icon
     * index (-1 for none), [7] tab height. With fontHeight 16 the tab is 20 tall, the panel 36,
     * and the box 52 tall at y = 308, with the text at (10, 316).
     */
    public static void showBanner(String topText, String bottomText, int iconIndex) {
        mode = 2;
        items = (new String[] {
            topText
        });
        panels = new MenuPanel[1];
        int labelHeight = Painter.fontHeight + 4;
        int h = Painter.fontHeight * 2 + 4;
        int boxHeight = h + 16;
        int y = 360 - boxHeight;
        panels[0] = new MenuPanel(1, 300, h, 0, -16777216, -332887, 2, 4);
        panels[0].setText(bottomText, false);
        panels[0].setMode(1);
        params = (new short[] {
            10, (short)(y + 8), 0, (short)y, 320, (short)boxHeight, (short)iconIndex, (short)labelHeight
        });
    }

    /**
     * Mode 4 is a centred column with one row per button, fontHeight + 6 apart. params[3] becomes
     * the widest label plus 4; [0] is the selection, [1],[2] the empty panel's origin, [4],[5] the
     * first row. Labels 30 and 20 wide with fontHeight 16 give width 34 and rows 22 tall, and for
     * two rows y = (360 - 44) >> 1 = 158 and x = (320 - 34) >> 1 = 143.
     */
    public static void showListMenu(String caption, String[] buttons, int selected, int callbackId) {
        mode = 4;
        dialogId = (byte)callbackId;
        params = new short[6];
        params[3] = 0;
        items = buttons;
        int itemCount = items == null ? 0 : items.length;
        int lineHeight = Painter.fontHeight + 6;
        for(int idx = 0; idx < itemCount; idx++) {
            int width = Painter.stringWidth(items[idx]);
            if(params[3] < width + 4) {
                params[3] = (short)(width + 4);
            }
        }

        panels = new MenuPanel[1];
        panels[0] = new MenuPanel(0, 256, 0, 16259353, -16777216, -12224103, 5);
        panels[0].setText("", false);
        params[0] = (short)selected;
        params[1] = (short)(0 + (320 - panels[0].contentWidth >> 1));
        params[2] = (short)(0 + (360 - (0 + lineHeight * items.length) >> 1));
        params[4] = (short)(0 + (320 - params[3] >> 1));
        params[5] = (short)(params[2] + 0);
    }

    /**
     * Mode 5 is a framed list showing at most 4 rows of 28 pixels, with a scrollbar when there are
     * more. Row width is the widest label plus 4, raised to the caption width, then capped at
     * width minus the padding on both sides. With width 200 and 6 items the padding is 14 and the
     * cap 172; a 150-wide list sits at x 85, with its frame at 71 and 178 wide, and a track 110
     * tall over 168 pixels of rows.
     */
    public static void showScrollableList(String caption, String[] buttons, int width, int callbackId, boolean extraLineGap) {
        mode = 5;
        dialogId = (byte)callbackId;
        params = new short[17];
        params[3] = 0;
        items = buttons;
        int slots = items == null ? 0 : items.length;
        int visibleRows = 4;
        int bScrollBar = 0;
        if(slots > visibleRows) {
            bScrollBar = 1;
        } else {
            visibleRows = slots;
        }
        // The scrollbar adds 6 pixels of padding per side; both the frame size and the row-width
        // cap follow from this value.
        int padding = 8 + (bScrollBar != 0 ? 6 : 0);
        int innerWidth = width - padding * 2;

        panels = new MenuPanel[1];
        panels[0] = new MenuPanel(0, innerWidth, 0, -16777216, -16777216, -4396560, 4 | (extraLineGap ? 1 : 0));
        if(caption != null) {
            panels[0].setText(caption, false);
        } else {
            panels[0].setText("", false);
        }
        for(int idx = 0; idx < slots; idx++) {
            int maxRowWidth = Painter.stringWidth(items[idx]);
            if(params[3] < maxRowWidth + 4) {
                params[3] = (short)(maxRowWidth + 4);
            }
        }

        int titleWidth = panels[0].contentWidth;
        if(params[3] < titleWidth) {
            params[3] = (short)titleWidth;
        }

        if(params[3] > innerWidth) {
            params[3] = (short)innerWidth;
        }

        short listWidth = params[3];
        // Only the visible rows plus the caption panel count, so the frame stops growing after 4
        // rows.
        int listHeight = 28 * (slots > visibleRows ? visibleRows : slots) + panels[0].contentHeight;
        int x = 320 - params[3] >> 1;
        int y = 360 - listHeight >> 1;
        // params layout: [0] selected row, [1],[2] caption origin, [3] row width, [4],[5] first
        // row origin, [6]-[9] frame rectangle reaching 8 pixels above and below the list, [10]
        // scrollbar flag, [11] track height, [12] height of all rows, [13] scroll step, [14]
        // visible rows, [15] first visible row, [16] row height.
        params[0] = 0;
        params[1] = (short)(320 - panels[0].contentWidth >> 1);
        params[2] = (short)y;
        params[16] = 28;
        params[4] = (short)(320 - params[3] >> 1);
        // Rows start just below the caption when there is one; without a caption they start 1
        // pixel under params[2].
        params[5] = (short)(params[2] + 1 + (caption != null ? panels[0].contentHeight : 0));
        params[6] = (short)(x - padding);
        params[7] = (short)(y - 8);
        params[8] = (short)(listWidth + padding * 2);
        params[9] = (short)(listHeight + 16);
        params[10] = (short)(bScrollBar != 0 ? 1 : 0);
        params[11] = (short)(-2 + 28 * visibleRows);
        params[12] = (short)(28 * slots);
        params[13] = 28;
        params[14] = (short)visibleRows;
        params[15] = 0;
        // The selection, the window and the scrollbar position all restart at the top.
        pos = 0;
    }

    /**
     * Mode -1 matches no case in handleInput or paintCurrent; modes 0, 2 and 4 call this when they
     * close.
     */
    public static void reset() {
        mode = -1;
        items = null;
        panels = null;
        params = null;
    }

    /**
     * Input comes first; if it closes the dialog, mode is -1 and paintCurrent, matching no case,
     * touches neither the nulled params nor panels.
     */
    public final void updateAndPaint(Graphics g) {
        handleInput();
        paintCurrent(g);
    }

    /**
     * Returns the selected index as it stood before this call's key in modes 4 and 5, and -1
     * otherwise. In those modes the else-if chain acts on at most one of the tested key masks per
     * call, in the order written.
     */
    public final short handleInput() {
        short ret = -1;
        switch(mode) {
        case 0:
            // Only the countdown moves in mode 0; the panel is not updated.
            params[2]--;
            // Key mask 65568 closes the message early; both message flags are cleared before
            // reset.
            if(Game.isKeyPressed(65568) || params[2] < 0) {
                Game.clearKeys();
                Game.messageShowing = false;
                Game.messageModal = false;
                reset();
            }
            break;

        case 1:
            panels[0].update();
            break;

        case 2:
            // update() returning true ends the banner. For messageId -300 or -101 both message
            // flags drop and onMessageClosed runs once, since messageCallbackPending is cleared
            // before the call; any other id clears only messageShowing. reset runs before the
            // callback, so a dialog opened from onMessageClosed is not wiped.
            if(panels[0].update()) {
                Game.clearKeys();
                reset();
                if(Game.messageId == -300 || Game.messageId == -101) {
                    Game.messageShowing = false;
                    Game.messageModal = false;
                    if(Game.messageCallbackPending) {
                        Game.messageCallbackPending = false;
                        owner.onMessageClosed();
                    }
                } else {
                    Game.messageShowing = false;
                }
            }
            break;

        case 3:
            panels[0].update();
            break;

        case 4:
            ret = params[0];
            // The selection wraps: with 3 items, stepping back from 0 gives 2 and forward from 2
            // gives 0.
            if(Game.isKeyPressed(16388)) {
                params[0]--;
                if(params[0] < 0) {
                    params[0] = (short)(items.length - 1);
                }
            } else if(Game.isKeyPressed(33024)) {
                params[0]++;
                if(params[0] >= items.length) {
                    params[0] = 0;
                }
            } else if(Game.isKeyPressed(65568) || Game.isKeyPressed(131072)) {
                // SceneNav.openChoice gets the index and reset closes the menu; mask 262144
                // instead calls SceneNav.cancelAll and closes it without a choice.
                Game.clearKeys();
                SceneNav.openChoice(params[0]);
                reset();
            } else if(Game.isKeyPressed(262144)) {
                SceneNav.cancelAll();
                reset();
            }
            break;

        case 5:
            ret = params[0];
            // pos moves up one row step, wrapping from 0 to the last row (140 for 6 rows of 28),
            // so it stays at selected * 28.
            if(Game.isKeyPressed(16388)) {
                if(items != null) {
                    pos -= params[13];
                    if(pos < 0) {
                        pos = params[12] - params[13];
                    }

                    params[0]--;
                    if(params[0] < 0) {
                        params[0] = (short)(items.length - 1);
                        // Wrapping to the last row puts it at the bottom of the window: 6 items
                        // and 4 visible rows give a first row of 5 - 3 = 2.
                        params[15] = (short)(params[0] - (params[14] - 1));
                    }

                    // When the selection rises above the window, the window's top follows it.
                    if(params[0] >= 0 && params[0] < params[15]) {
                        params[15] = params[0];
                        if(params[15] < 0) {
                            params[15] = 0;
                        }
                    }

                    // A new selection restarts its text scroll from 0.
                    scrollTick = 0;
                }
            } else if(Game.isKeyPressed(33024)) {
                if(items != null) {
                    pos += params[13];
                    // From 140 the step reaches 168, and 168 + 28 > 168 sends pos back to 0,
                    // matching the selection's wrap to row 0.
                    if(pos + params[13] > params[12]) {
                        pos = 0;
                    }

                    params[0]++;
                    if(params[0] >= items.length) {
                        params[0] = 0;
                        params[15] = 0;
                    }

                    // Keeps the selection on the last visible row: selecting row 4 with top 0 and
                    // 4 rows gives 4 - 0 > 3, so the top becomes 1.
                    if(params[0] - params[15] > params[14] - 1) {
                        params[15] = (short)(params[0] - (params[14] - 1));
                    }

                    scrollTick = 0;
                }
            } else if(Game.isKeyPressed(65568) || Game.isKeyPressed(131072)) {
                // Mode 5 does not close itself: the owner's current screen, which must be a
                // GameMenuScreen for the cast to succeed, gets dialogId and the row, or cancel(),
                // and decides what follows.
                Game.clearKeys();
                ((GameMenuScreen)owner.currentScreen).onDialogResult(dialogId, params[0]);
            } else if(Game.isKeyPressed(262144)) {
                Game.clearKeys();
                ((GameMenuScreen)owner.currentScreen).cancel();
            }
            break;

        case 6:
            panels[0].update();
        }

        return ret;
    }

    /**
     * Draws from the same params that handleInput updates; within each case, frames and highlights
     * go down before text.
     */
    public final void paintCurrent(Graphics g) {
        switch(mode) {
        case 0:
            // A type 1 frame with a 10-pixel margin around the panel's content.
            drawFrame(g, 1, params[0] - 10, params[1] - 10, panels[0].contentWidth + 20, panels[0].contentHeight + 20, -1);
            Sprite.resetClip(g);
            panels[0].PAINT(g, params[0], params[1]);
            break;

        case 1:
        case 3:
            panels[0].PAINT(g, params[0], params[1]);
            break;

        case 2:
            paintBanner(g);
            break;

        case 4:
            Sprite.resetClip(g);
            panels[0].PAINT(g, params[1], params[2]);
            int horizontalPadding = 10;
            int verticalPadding = 1;
            int textColor = -1;
            int shadowColor = -16777216;
            int lineHeight = Painter.fontHeight + 6;
            // Only the selected row gets a button behind it, 10 pixels wider on each side and 1
            // pixel shorter top and bottom than the text area; every label is drawn over the same
            // width params[3].
            for(int f = 0; f < items.length; f++) {
                int itemX = params[4];
                int itemY = params[5] + lineHeight * f;
                if(f == params[0]) {
                    drawButton(g, itemX - horizontalPadding, itemY + verticalPadding, params[3] + horizontalPadding * 2, lineHeight - verticalPadding * 2, true);
                }

                String item = items[f];
                Painter.drawText(g, item, textColor, shadowColor, itemX, itemY + verticalPadding, params[3], lineHeight - verticalPadding * 2, 0, 3);
            }
            break;

        case 5:
            // Frame first, then the caption, then params[14] rows from params[15], each clipped to
            // its own rectangle so a long label cannot spill into its neighbours.
            drawFrame(g, 2, params[6], params[7], params[8], params[9], 12380656);
            panels[0].PAINT(g, params[1], params[2]);
            boolean bSelected = false;
            int rowHeight = params[16];
            for(int row = params[15]; row < params[15] + params[14]; row++) {
                int rowX = params[4];
                int rowY = params[5] + rowHeight * (row - params[15]);
                g.setClip(rowX, rowY, params[3], rowHeight);
                int textOffset = 0;
                boolean bScrollText = false;
                if(params[3] < Painter.stringWidth(items[row])) {
                    bScrollText = true;
                }

                if(row == params[0]) {
                    bSelected = true;
                    // text wider than the row scrolls sideways while selected
                    if(bScrollText) {
                        // The text moves 2 pixels per paint; after passing its own width it jumps
                        // to minus the row width, and ticks up to 6 are drawn as offset 0, so the
                        // text holds still at its start. With row width 100 and text 160 the tick
                        // jumps from 162 to -100 and the text stays put for 54 paints until the
                        // tick reaches 8.
                        scrollTick += 2;
                        if(scrollTick > Painter.stringWidth(items[row])) {
                            scrollTick = -params[3];
                        }

                        textOffset = scrollTick > 6 ? scrollTick : 0;
                    }

                    // With fewer than 3 visible rows only the selected row gets a button; with 3
                    // or more every row does, lit when it is selected.
                    if(params[14] < 3) {
                        drawButton(g, rowX, rowY + 1, params[3], rowHeight - 2, true);
                    }
                }

                if(params[14] > 2) {
                    drawButton(g, rowX, rowY + 1, params[3], rowHeight - 2, bSelected);
                }

                // The text clip is 4 pixels narrower than the row on each side, and the selected
                // row's text uses a different colour from the others.
                g.setClip(rowX + 4, rowY, params[3] - 8, rowHeight);
                Painter.drawText(g, items[row], row == params[0] ? -881152 : -16777216, -16777216, rowX + 4 - textOffset, rowY + 1, params[3] - 8, rowHeight - 2, 0, bScrollText ? 6 : 3);
                bSelected = false;
            }

            // params[10] is 1 only when there are more items than the 4 visible rows.
            if(params[10] == 1) {
                drawScrollbar(g, params[6] - 6, params[5], params[8], params[11], params[12], params[13]);
            }
            break;

        case 6:
            // Wraps the box from showPopup with 10 pixels at each side and 20 above and below.
            drawFrame(g, 2, params[2] - 10, params[3] - 20, params[4] + 20, params[5] + 40, 1654360);
            Sprite.resetClip(g);
            panels[0].PAINT(g, params[0], params[1]);
        }

    }

    /**
     * Track, caps and thumb sit in a 3-pixel column at the right edge of the rectangle;
     * paintCurrent passes the frame's x minus 6 and its width, so the column falls 9 pixels in
     * from the frame's right edge.
     */
    private void drawScrollbar(Graphics g, int x, int y, int w, int h, int contentHeight, int rowStep) {
        g.setClip(x, y, w, h);
        int scrollbarX = x + w - 3;
        int sy = y + 3 - 1;
        int maxh = h - 4;
        Painter.fillRoundRect(g, scrollbarX, y, 3, 3, 1, colorHighlight);
        Painter.fillRoundRect(g, scrollbarX, y + h - 3, 3, 3, 1, colorHighlight);
        Painter.fillRoundRect(g, scrollbarX, sy, 3, maxh, 1, colorHighlight);
        Painter.fillRect(g, scrollbarX + 1, sy + 1, 1, maxh - 2, colorShadow);
        int thumbHeight;
        // The thumb's height is the visible share of the track, at least 1: with 4 visible rows of
        // 28 and 6 items, h is 110, maxh 106 and the thumb 104 * 28 / 168 = 17.
        if((thumbHeight = (maxh - 2) * rowStep / contentHeight) < 1) {
            thumbHeight = 1;
        }

        // pos runs from 0 to contentHeight - rowStep, moving the thumb from 1 to the bottom of
        // the track. In the same example, pos 140 puts it at 88.
        int scrollY = (maxh - 2 - thumbHeight) * pos / (contentHeight - rowStep) + 1;
        // Accent dots mark the rounded ends of the track, three at the top and three at the
        // bottom.
        Painter.fillRect(g, scrollbarX + 1, y + 0, 1, 1, colorAccent);
        Painter.fillRect(g, scrollbarX + 0, y + 1, 1, 1, colorAccent);
        Painter.fillRect(g, scrollbarX + 2, y + 1, 1, 1, colorAccent);
        Painter.fillRect(g, scrollbarX + 1, y + h - 1, 1, 1, colorAccent);
        Painter.fillRect(g, scrollbarX + 0, y + h - 2, 1, 1, colorAccent);
        Painter.fillRect(g, scrollbarX + 2, y + h - 2, 1, 1, colorAccent);
        Painter.fillRect(g, scrollbarX + 1, sy + scrollY, 1, thumbHeight, colorAccent);
    }

    /**
     * The title tab is 20 pixels wider than its text, ends at the box's right edge, is params[7] +
     * 6 tall and sits directly above the box. A 60-pixel title over the 320-wide box starts at x
     * 240 and, with tab height 20 and box top 308, at y 282. The icon is drawn only when there is
     * a title.
     */
    private void paintBanner(Graphics g) {
        if(items[0] != null) {
            Sprite.resetClip(g);
            int width = Painter.stringWidth(items[0]);
            int titleX = params[2] + params[4] - width - 20;
            int titleY = params[3] - params[7] - 6;
            drawFrame(g, 2, titleX, titleY, width + 20, params[7] + 6, -1);
            g.setClip(titleX, titleY, width + 20, params[7] + 6);
            Painter.drawText(g, items[0], 0, 0, titleX, titleY, width + 20, params[7] + 6, 0, 3);
            drawHeader(g, params[6], 0, params[3]);
        }

        drawFrame(g, 2, params[2], params[3], params[4], params[5], -1);
        panels[0].PAINT(g, params[0], params[1]);
    }

    /**
     * Any index below 0 means no icon; otherwise the UI image goes 4 pixels below y with anchor 36
     * (Graphics.BOTTOM | Graphics.LEFT).
     */
    private static void drawHeader(Graphics g, int index, int x, int y) {
        if(index > -1) {
            Sprite.resetClip(g);
            Game.getInstance().drawUiImage(g, index, x, y + 4, 0, 36);
        }
    }

    public static void drawLabel(Graphics g, int x, int y, int anchor) {
        Game.getInstance().drawUiImage(g, 0, x, y, 0, anchor);
    }

    /**
     * Types 0 to 3 each fill the inside and draw nested one-pixel outlines; fill -1 picks the
     * type's default colour, and the OR sets the top byte so that 24-bit colours work. Types 0 to
     * 2 then mirror one corner sprite frame (20, 2 and 4 respectively) into all four corners,
     * while type 3 returns with no corners. Any other type draws only the frame-20 corners, with
     * no fill or outline.
     */
    public final void drawFrame(Graphics g, int type, int x, int y, int width, int height, int fill) {
        Sprite.clipRect(g, x, y, width, height);
        int arrowSize = 20;
        if(type == 0) {
            if(fill == -1) {
                fill = 16444329;
            }

            Painter.fillRect(g, x + 1, y + 1, width - 2, height - 2, fill | -16777216);
            g.setColor(276534);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(9756396);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        } else if(type == 1) {
            if(fill == -1) {
                fill = 16773342;
            }

            Painter.fillRect(g, x + 1, y + 1, width - 2, height - 2, fill | -16777216);
            g.setColor(1315860);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(13731859);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            g.setColor(9124109);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.drawRect(x + 4, y + 4, width - 9, height - 9);
            g.setColor(15524917);
            g.drawRect(x + 3, y + 3, width - 7, height - 7);
            arrowSize = 2;
        } else if(type == 2) {
            if(fill == -1) {
                fill = 16444329;
            }

            Painter.fillRect(g, x + 1, y + 1, width - 2, height - 2, fill | -16777216);
            g.setColor(657930);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(13855750);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            g.setColor(8795392);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            arrowSize = 4;
        } else if(type == 3) {
            if(fill == -1) {
                fill = 16444329;
            }

            Painter.fillRect(g, x + 2, y + 2, width - 4, height - 4, fill | -16777216);
            g.setColor(4784128);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(10849900);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            return;
        }

        drawArrow(g, x, y, arrowSize, false, false);
        drawArrow(g, x + width, y, arrowSize, true, false);
        drawArrow(g, x, y + height, arrowSize, false, true);
        drawArrow(g, x + width, y + height, arrowSize, true, true);
    }

    /**
     * Same outline and corners as drawFrame type 0, but fill is used exactly as given: -1 has no
     * default and no top byte is added.
     */
    public final void drawCard(Graphics g, int x, int y, int w, int h, int fill) {
        Sprite.clipRect(g, x, y, w, h);
        Painter.fillRect(g, x + 1, y + 1, w - 2, h - 2, fill);
        g.setColor(276534);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(9756396);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        drawArrow(g, x, y, 20, false, false);
        drawArrow(g, x + w, y, 20, true, false);
        drawArrow(g, x, y + h, 20, false, true);
        drawArrow(g, x + w, y + h, 20, true, true);
    }

    /**
     * Two overlapping rectangles leave the four corner pixels unpainted, giving one-pixel rounded
     * corners; the fill then covers everything 1 pixel in from the edge.
     */
    public static void fillBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
        Sprite.clipRect(g, x, y, w, h);
        g.setColor(border);
        g.fillRect(x, y + 1, w, h - 2);
        g.fillRect(x + 1, y, w - 2, h);
        g.setColor(fill);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Outline without its four corner pixels, plus a dot just inside each corner, so each corner
     * is cut on the diagonal.
     */
    private static void drawBorderLines(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x + 1, y, w - 2, 1);
        g.fillRect(x + 1, y + h - 1, w - 2, 1);
        g.fillRect(x, y + 1, 1, h - 2);
        g.fillRect(x + w - 1, y + 1, 1, h - 2);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + w - 2, y + 1, 1, 1);
        g.fillRect(x + 1, y + h - 2, 1, 1);
        g.fillRect(x + w - 2, y + h - 2, 1, 1);
    }

    /**
     * Five outlines step 1 pixel inward from the edge. A fixed 154 by 169 inner area starts at
     * offset (11, 24) whatever w and h are, and holds a 140 by 155 box 7 pixels further in. The
     * corners use frame 13.
     */
    public final void drawWindow(Graphics g, int x, int y, int w, int h) {
        Sprite.clipRect(g, x, y, w, h);
        Painter.fillRect(g, x + 1, y + 1, w - 2, h - 2, -12224103);
        drawBorderLines(g, x, y, w, h, 655364);
        drawBorderLines(g, x + 1, y + 1, w - 2, h - 2, 16777215);
        drawBorderLines(g, x + 2, y + 2, w - 4, h - 4, 16777215);
        drawBorderLines(g, x + 3, y + 3, w - 6, h - 6, 0);
        drawBorderLines(g, x + 4, y + 4, w - 8, h - 8, 16777215);
        drawBorderLines(g, x + 5, y + 5, w - 10, h - 10, 655364);
        drawBorderLines(g, x + 11, y + 24, 154, 169, 655364);
        drawBorderLines(g, x + 11 + 1, y + 24 + 1, 152, 167, 16777215);
        drawBorderLines(g, x + 11 + 2, y + 24 + 2, 150, 165, 655364);
        Painter.fillRect(g, x + 11 + 2, y + 24 + 2, 150, 165, -15122856);
        fillBox(g, x + 11 + 7, y + 24 + 7, 140, 155, 16777215, 12380656);
        drawArrowPair(g, x, y, false, false);
        drawArrowPair(g, x + w, y, true, false);
        drawArrowPair(g, x + w, y + h, true, true);
        drawArrowPair(g, x, y + h, false, true);
    }

    /**
     * A rounded box with fill 0, lit lines along the top and left inside edges and darker lines at
     * row 16 and column 16, setting off a 16-pixel band along the top and left.
     */
    public final void drawPanelTop(Graphics g, int x, int y, int w, int h) {
        fillBox(g, x, y, w, h, 342829, 0);
        g.setColor(11979977);
        g.fillRect(x + 2, y + 1, w - 4, 1);
        g.fillRect(x + 1, y + 2, 1, h - 4);
        g.setColor(5735035);
        g.fillRect(x + 2, y + 16, w - 4, 1);
        g.fillRect(x + 16, y + 2, 1, h - 4);
    }

    /**
     * Selected and unselected buttons differ only in fill colour; the white inner and black outer
     * outlines are the same.
     */
    private static void drawButton(Graphics g, int x, int y, int w, int h, boolean selected) {
        if(selected) {
            g.setColor(1654360);
        } else {
            g.setColor(4553113);
        }

        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(16777215);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public final void drawInsetBox(Graphics g, int x, int y, int w, int h) {
        drawFilledBox(g, x, y, w, h, 655364, 1654360);
    }

    private void drawFilledBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
        Sprite.clipRect(g, x, y, w, h);
        Painter.fillRect(g, x + 1, y + 1, w - 2, h - 2, fill | -16777216);
        drawBorderLines(g, x, y, w, h, border);
    }

    // eight rising bars, lit up to Game.volume
    public final void drawPips(Graphics g, int x, int y, int kind) {
        int barWidth;
        if(kind == 0) {
            barWidth = 10;
        } else {
            barWidth = 3;
        }

        // Kind 0 bars are 10 wide and others 3, with 2-pixel gaps, centred on x: kind 0 spans 8 *
        // 12 - 2 = 94 pixels starting at x - 47.
        int step = barWidth + 2;
        int totalWidth = 8 * step - 2;
        int left = x - (totalWidth >> 1);
        int bottom = y + 2 + 14;

        for(int i = 0; i < 8; i++) {
            if(i < Game.volume) {
                g.setColor(13578260);
            } else {
                g.setColor(5066057);
            }

            // Bar i is 2 + 2i tall and starts 2i above bottom, so all bars share a bottom edge at
            // bottom + 2 and bar 7 is 16 tall; bars whose index is below volume are lit, so volume
            // 3 lights bars 0 to 2.
            g.fillRect(left + step * i, bottom - 2 * i, barWidth, 2 + 2 * i);
        }

        // Kind 0 puts mirrored meterSprite frames 2 pixels outside each end; other kinds put
        // horizontal arrows 4 pixels out.
        if(kind == 0) {
            Game.meterSprite.setAction(7, false);
            Game.meterSprite.drawFrame(g, left - 2, bottom - 5, false, false, Game.meterSprite.frame, 0);
            Game.meterSprite.drawFrame(g, left + totalWidth + 2, bottom - 5, true, false, Game.meterSprite.frame, 0);
        } else {
            drawDirArrow(g, left - 4, bottom - 6, false, true, true);
            drawDirArrow(g, left + totalWidth + 4, bottom - 6, false, false, true);
        }
    }

    /**
     * Draws the bar sprite, then the page's four Config.hotkeys slots 24 pixels apart starting 12
     * in (slot 2 at x + 60), then the bar's second sprite on top. slot[0] 2 is a bag item, 1 a
     * skill, and any other value draws nothing.
     */
    public final void drawHotkeyBar(Graphics g, int x, int y, int page) {
        int iconOffset = 12;
        drawTopBar(g, x, y);
        Sprite.resetClip(g);
        for(int k = 0; k < 4; k++) {
            // Four slots per page, so page covers entries page*4 to page*4 + 3.
            int[] slot = Config.hotkeys[k + page * 4];
            int type = slot[0];
            int id = slot[1];
            if(type == 2) {
                // A bag slot whose item is gone is set to type 0 in Config.hotkeys itself, so
                // later calls skip it.
                if(Game.hero.getBagItem(id) != null) {
                    owner.drawItemIcon(g, Game.hero.getBagItem(id).iconId, x + iconOffset + 24 * k, y - 18, Game.hero.getBagItem(id).type);
                    // While Registry is not ready, every bag slot shows the shared Registry
                    // cooldown pie instead of its count.
                    if(!Registry.ready) {
                        drawProgressCircle(g, x + iconOffset + 24 * k, y - 6, Registry.cooldownElapsed, Registry.cooldownTotal);
                    } else {
                        drawNumber(g, Game.hero.getBagItem(id).count, x + iconOffset + 24 * k, y - 18, 0, 0);
                    }
                } else {
                    slot[0] = 0;
                }
            } else if(type == 1) {
                // Skill icons use item type 5 and show their own cooldown while the skill is not
                // ready.
                owner.drawItemIcon(g, Game.hero.skills[id].iconId, x + iconOffset + 24 * k, y - 18, 5);
                if(!Game.hero.skills[id].ready) {
                    drawProgressCircle(g, x + iconOffset + 24 * k, y - 6, Game.hero.skills[id].elapsedTime, Game.hero.skills[id].cooldownMs);
                }
            }
        }

        drawBottomBar(g, x, y);
    }

    /**
     * A negative max draws nothing; otherwise a 16-pixel square is covered above y, with its top
     * at y - 12.
     */
    public final void drawProgressCircle(Graphics g, int x, int y, long value, long max) {
        int size = 16;
        if(max < 0L) {
            return;
        }

        drawPieWedge(g, x, y - size / 2 - 4, size, size, (int)value, (int)max);
    }

    // covers the part of the square from value/max onwards with a clockwise pie of triangles
    private static void drawPieWedge(Graphics g, int x, int y, int width, int height, int value, int max) {
        int centerX = x + (width >> 1);
        int centerY = y + (height >> 1);
        int segments = 8;
        int outX = x;
        int outY = y;
        int halfWidth = width >> 1;
        // segment is the number of whole eighths passed, and progress how far into the next one,
        // in pixels along its half-edge. With width 16, value 5 and max 16: segment is 40 / 16 = 2
        // and progress 320 / 16 - 16 = 4, so eighths 2 to 7 are covered, eighth 2 starting 4
        // pixels past its beginning. value >= max covers nothing; value 0 covers the whole square.
        int segment = segments * value / max;
        int progress = halfWidth * segments * value / max - halfWidth * segment;
        if(progress < 0) {
            progress = 0;
        } else if(progress > halfWidth) {
            progress = halfWidth;
        }

        // The clip stays 1 pixel inside the square, so the triangles never paint its outer edge.
        g.setClip(x + 1, y + 1, width - 2, height - 2);
        g.setColor(14069949);

        for(int i = segment; i < segments; ++i) {
            // Pair i of wedgePoints is the corner or edge midpoint that ends eighth i. outX/outY is
            // where the still-covered part starts along that eighth's edge.
            int ex = centerX + (width >> 1) * wedgePoints[i * 2];
            int ey = centerY + (height >> 1) * wedgePoints[i * 2 + 1];
            int shift;
            // Only the partly passed eighth starts shifted; later eighths start at their own
            // beginning, e.g. eighth 0 at the top centre.
            if(i == segment) {
                shift = progress;
            } else {
                shift = 0;
            }
            switch(i) {
            case 0:
                outX = centerX + shift;
                outY = y;
                break;
            case 1:
                outX = x + width;
                outY = y + shift;
                break;
            case 2:
                outX = x + width;
                outY = centerY + shift;
                break;
            case 3:
                outX = x + width - shift;
                outY = y + height;
                break;
            case 4:
                outX = centerX - shift;
                outY = y + height;
                break;
            case 5:
                outX = x;
                outY = y + height - shift;
                break;
            case 6:
                outX = x;
                outY = centerY - shift;
                break;
            case 7:
                outX = x + shift;
                outY = y;
            }

            g.fillTriangle(centerX, centerY, ex, ey, outX, outY);
        }

    }

    /**
     * Draws the action-0 frame given by peekFrame(frame), mirrored by the flags; drawFrame calls
     * this once per corner, flipping to reach the other three.
     */
    public final void drawArrow(Graphics g, int x, int y, int frame, boolean flipX, boolean flipY) {
        Game.uiSprite.setAction(0, false);
        Game.uiSprite.drawFrame(g, x, y, flipX, flipY, Game.uiSprite.peekFrame(frame), 0);
    }

    public final void drawIcon(Graphics g, int x, int y, int frame) {
        Game.uiSprite.setAction(0, false);
        Game.uiSprite.drawFrame(false, g, x, y, false, false, Game.uiSprite.peekFrame(frame), 0);
    }

    public final void drawCloseButton(Graphics g, int x, int y) {
        Game.uiSprite.setAction(13, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(0), 0);
    }

    public final void drawNumberIcon(Graphics g, int x, int y, int frame) {
        Game.uiSprite.setAction(2, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(frame), 0);
    }

    public final void drawHelpButton(Graphics g, int x, int y, int frame) {
        Game.uiSprite.setAction(4, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(frame), 0);
    }

    public final void drawSettingsButton(Graphics g, int x, int y, int frame) {
        Game.uiSprite.setAction(5, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(frame), 0);
    }

    /**
     * Vertical arrows use action 12 and mirror top to bottom; horizontal ones use action 11 and
     * mirror left to right. enabled picks frame 0 and disabled frame 1.
     */
    public final void drawDirArrow(Graphics g, int x, int y, boolean vertical, boolean flip, boolean enabled) {
        if(vertical) {
            Game.uiSprite.setAction(12, false);
            Game.uiSprite.drawFrame(g, x, y, false, flip, Game.uiSprite.peekFrame(enabled ? 0 : 1), 0);
            return;
        }

        Game.uiSprite.setAction(11, false);
        Game.uiSprite.drawFrame(g, x, y, flip, false, Game.uiSprite.peekFrame(enabled ? 0 : 1), 0);
    }

    /**
     * A type 3 frame, with no corner sprites, 56 tall for kind 0 and 54 otherwise.
     */
    public final void drawSlotFrame(Graphics g, int x, int y, int w, int kind) {
        if(kind == 0) {
            drawFrame(g, 3, x, y, w, 56, -1);
            return;
        }

        drawFrame(g, 3, x, y, w, 54, -1);
    }

    /**
     * Uses the sprite's current frame without advancing it, mirrored into the four corners of the
     * w by h box.
     */
    public final void drawCornerFrame(Graphics g, int x, int y, int w, int h) {
        Game.uiSprite.setAction(10, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.frame, 0);
        Game.uiSprite.drawFrame(g, x + w, y, true, false, Game.uiSprite.frame, 0);
        Game.uiSprite.drawFrame(g, x, y + h, false, true, Game.uiSprite.frame, 0);
        Game.uiSprite.drawFrame(g, x + w, y + h, true, true, Game.uiSprite.frame, 0);
    }

    /**
     * The frame advances only after all four corners are drawn, so the corners match and the
     * animation moves one step per call.
     */
    public final void drawGreenFrame(Graphics g, int x, int y, int w, int h) {
        Game.frameSprite.setAction(9, false);
        Game.frameSprite.drawFrame(g, x, y, false, false, Game.frameSprite.frame, 0);
        Game.frameSprite.drawFrame(g, x + w, y, true, false, Game.frameSprite.frame, 0);
        Game.frameSprite.drawFrame(g, x, y + h, false, true, Game.frameSprite.frame, 0);
        Game.frameSprite.drawFrame(g, x + w, y + h, true, true, Game.frameSprite.frame, 0);
        Game.frameSprite.advanceFrame();
    }

    /**
     * Draws the current frame, then advances one step, so the sprite animates once per call.
     */
    public final void drawOkButton(Graphics g, int x, int y, boolean flip) {
        Game.okButtonSprite.setAction(8, false);
        Game.okButtonSprite.drawFrame(g, x, y, flip, false, Game.okButtonSprite.frame, 0);
        Game.okButtonSprite.advanceFrame();
    }

    /**
     * Both sizes come from action 0: big uses frame 1, small frame 0.
     */
    public final void drawCheckbox(Graphics g, int x, int y, boolean big) {
        Game.uiSprite.setAction(0, false);
        if(big) {
            Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(1), 0);
        } else {
            Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(0), 0);
        }
    }

    /**
     * Frame 13 of action 0, the corner piece drawWindow mirrors into its four corners.
     */
    private void drawArrowPair(Graphics g, int x, int y, boolean flipX, boolean flipY) {
        Game.uiSprite.setAction(0, false);
        Game.uiSprite.drawFrame(g, x, y, flipX, flipY, Game.uiSprite.peekFrame(13), 0);
    }

    /**
     * Frames 7 and 8 of action 0 form the hotkey bar, drawn before and after its icons.
     */
    private void drawTopBar(Graphics g, int x, int y) {
        Game.uiSprite.setAction(0, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(7), 0);
    }

    private void drawBottomBar(Graphics g, int x, int y) {
        Game.uiSprite.setAction(0, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(8), 0);
    }

    public final void drawCancelIcon(Graphics g, int x, int y) {
        Game.uiSprite.setAction(0, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(10), 0);
    }

    public final void drawBackIcon(Graphics g, int x, int y) {
        Game.uiSprite.setAction(3, false);
        Game.uiSprite.drawFrame(g, x, y, false, false, Game.uiSprite.peekFrame(0), 0);
    }

    /**
     * Masks off the top byte so a colour matches with or without it, then groups the listed
     * colours into kinds 1, 2, 4 and 5; black and every unlisted colour give 3. For -1 the mask
     * leaves 16777215, kind 2.
     */
    public static int colorKind(int color) {
        color = color & 16777215;
        byte c;
        switch(color) {
        case 0:
            c = 3;
            break;
        case 10347310:
        case 15896064:
        case 16757032:
        case 16777159:
            c = 1;
            break;
        case 16777215:
            c = 2;
            break;
        case 16259353:
        case 16711680:
        case 16711878:
            c = 5;
            break;
        case 9699570:
        case 10104319:
            c = 4;
            break;
        default:
            c = 3;
        }

        return c;
    }

    /**
     * A negative index draws nothing. The width used for alignment is 12 pixels per unit plus
     * spacing between units, with the unit count taken as the byte length / 117. Anchor 20 (TOP |
     * LEFT) keeps x, 17 (TOP | HCENTER) centres, 24 (TOP | RIGHT) right-aligns, and 3 (HCENTER |
     * VCENTER) centres and lifts y by 6; other anchors draw at x, y. Three units with spacing 2
     * measure 40, so centring starts at x - 20.
     */
    public final void drawBitmapText(Graphics g, int index, int x, int y, int spacing, int anchor) {
        if(index < 0) {
            return;
        }

        byte[] bitmap = glyphData[index];
        int count = glyphData[index].length / 117;
        int drawX = x;
        int drawY = y;
        if(anchor == 20) {
            drawX = x;
        } else if(anchor == 17) {
            drawX = x - (12 * count + spacing * (count - 1) >> 1);
        } else if(anchor == 24) {
            drawX = x - (12 * count + spacing * (count - 1));
        } else if(anchor == 3) {
            drawX = x - (12 * count + spacing * (count - 1) >> 1);
            drawY = y - 6;
        }

        Sprite.resetClip(g);
        drawBitmapFont(bitmap, g, 9, 13, drawX, drawY, 1, 0);
    }

    /**
     * Draws one glyph per height * 2 bytes, moving width pixels right for dir 0 or down for dir 1;
     * other dir values stack every glyph at x, y. With height 13 each glyph takes 26 bytes, so 104
     * bytes draw 4 glyphs 9 apart, and trailing bytes too few for a glyph are ignored.
     */
    public final void drawBitmapFont(byte[] bs, Graphics g, int width, int height, int x, int y, int palette, int dir) {
        int idx = 0;
        int palId = palette;
        int colors[];
        if(palId == 1) colors = paletteRose;
        else if(palId == 4) colors = paletteGreen;
        else if(palId == 2) colors = paletteWhite;
        else if(palId == 3) colors = paletteBlack;
        else if(palId == 5) colors = paletteGold;
        else colors = paletteWhite;
        
        int stepX = 0;
        int stepY = 0;
        if(dir == 0) stepX = width;
        if(dir == 1) stepY = width;
        int count = bs.length / (height * 2);
        while (idx < count){
            drawGlyphBits(bs, g, width, height, x + idx * stepX, y + idx * stepY, height * 2 * idx, colors);
            idx++;
        }
    }

    /**
     * Each row is (w - 1) / 8 + 1 bytes (2 for w 9), and every bit of those bytes is tested, high
     * bit first since 128 >> bit binds before &, so set bits past column w still draw. Row r takes
     * palette[r], or the last entry once r passes the palette's end.
     */
    private static void drawGlyphBits(byte[] bs, Graphics g, int w, int h, int xPos, int yPos, int base, int[] palette) {
        int bytesPerRow = (w - 1) / 8 + 1;
        for(int row = 0; row < h; row++) {
            for(int col = 0; col < bytesPerRow; col++) {
                for(int bit = 0; bit < 8; bit++) {
                    if((bs[base + row * bytesPerRow + col] & 128 >> bit) != 0) {
                        g.setColor(row < palette.length ? palette[row] : palette[palette.length - 1]);
                        g.fillRect(xPos + col * 8 + bit, yPos + row, 1, 1);
                    }
                }

            }

        }

    }

    /**
     * Aligns by Graphics anchor bits: LEFT keeps x, RIGHT ends the width at x + w, and anything
     * else centres; TOP keeps y, BOTTOM sets a 12-pixel line at the bottom of h, and anything else
     * centres. The width used is the byte length / 117.
     */
    public final void drawGlyphString(Graphics g, short index, int palette, int x, int y, int w, int h, int anchor, boolean flag) {
        int glyphWidth = glyphData[index].length / 117;
        byte[] bitmap = glyphData[index];
        int drawX;
        if((anchor & Graphics.LEFT) != 0)
            drawX = x;
        else
        if((anchor & Graphics.RIGHT) != 0)
            drawX = x + w - glyphWidth;
        else
            drawX = x + (w - glyphWidth >> 1);
        int drawY;
        if((anchor & Graphics.TOP) != 0)
            drawY = y;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            drawY = y + h - 12;
        else
            drawY = y + (h - 12 >> 1);
        drawBitmapAt(g, bitmap, drawX, drawY, palette);
    }

    /**
     * scrollDelay -25 gives a 25-call pause before the first step.
     */
    public static void resetScroll() {
        scrollOffset = 0;
        scrollDelay = -25;
        scrollStep = 1;
        scrollShown = 0;
    }

    // text wider than the box bounces left and right, pausing at each end
    public final void drawScrollingText(Graphics g, short index, int palette, int x, int y, int w, int h, int anchor, boolean flag) {
        // Each 9-pixel glyph takes 26 bytes, so 10 glyphs (260 bytes) measure 90 pixels. Text that
        // fits changes nothing, but the last scrollShown is still subtracted, since the state is
        // static and shared.
        int textWidth = glyphData[index].length * 9 / 26;
        if(w < glyphData[index].length * 9 / 26)
            if(scrollDelay < 0)
                scrollDelay++;
            else
            {
                scrollOffset += scrollStep;
                // In a 60-pixel box with 90 pixels of text the offset turns at 90 - 60 + 26 = 56:
                // reaching 57 flips the step and starts a 25-call pause, and reaching 0 on the way
                // back does the same. scrollShown follows the offset only while it moves, so a
                // pause keeps the last drawn position.
                if(scrollOffset > textWidth - w + 26)
                {
                    scrollDelay = -25;
                    scrollStep = -scrollStep;
                } else
                if(scrollOffset <= 0)
                {
                    scrollDelay = -25;
                    scrollStep = -scrollStep;
                }
                scrollShown = scrollOffset;
            }
        int drawY;
        if((anchor & Graphics.TOP) != 0)
            drawY = y;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            drawY = y + h - 12;
        else
            drawY = y + (h - 12 >> 1);
        drawBitmapAt(g, glyphData[index], x - scrollShown, drawY, palette);
    }

    public final void drawShortText(Graphics g, short chars[], int palette, int x, int y, int w, int h, int anchor, boolean lit) {
        // Same anchor rules as drawGlyphString, with the width measured by Painter.measureChars;
        // lit chooses row-shaded or flat colour in drawDotGlyph.
        int textWidth = Painter.measureChars(chars);
        int drawX;
        if((anchor & Graphics.LEFT) != 0)
            drawX = x;
        else
        if((anchor & Graphics.RIGHT) != 0)
            drawX = x + w - textWidth;
        else
            drawX = x + (w - textWidth >> 1);
        int drawY;
        if((anchor & Graphics.TOP) != 0)
            drawY = y;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            drawY = y + h - 12;
        else
            drawY = y + (h - 12 >> 1);
        drawShortChars(g, chars, drawX, drawY, palette, lit);
    }

    private void drawShortChars(Graphics g, short[] chars, int x, int y, int palette, boolean lit) {
        // Null draws nothing. Codes above 97, the table characters encodeText maps from 98 on,
        // advance 12 pixels, and the rest advance 10.
        if(chars == null) {
            return;
        }

        int colors[];
        if(palette == 1) colors = paletteRose;
        else if(palette == 4) colors = paletteGreen;
        else if(palette == 2) colors = paletteWhite;
        else if(palette == 3) colors = paletteBlack;
        else if(palette == 5) colors = paletteGold;
        else colors = paletteWhite;

        for(int i = 0; i < chars.length; i++) {
            int c = chars[i];
            if(c > 97) {
                drawDotGlyph(g, x, y, c, colors, lit);
                x += 12;
            } else {
                drawDotGlyph(g, x, y, c, colors, lit);
                x += 10;
            }
        }
    }

    private void drawBitmapAt(Graphics g, byte[] bs, int xPos, int yPos, int palette) {
        if(bs == null) {
            return;
        }
        drawBitmapFont(bs, g, 9, 13, xPos, yPos, palette, 0);
    }

    /**
     * Each code owns 32 bytes of fontBits from code * 32, e.g. code 3 from byte 96; a negative
     * offset draws nothing. Each of the 16 rows reads a left byte for columns 0-7 and a right byte
     * for columns 8-15.
     */
    private void drawDotGlyph(Graphics g, int x, int y, int code, int[] palette, boolean lit) {
        int bitsPerByte = 8;
        int rows = 16;
        int bytesPerRow = 2;
        int offset = code * (rows * bytesPerRow);
        if(offset < 0) {
            return;
        }

        int row;
        int yy = y;
        int xx = x;

        // yy moves down one pixel per row in the loop header, while row is raised at the bottom of
        // the body, so both advance together.
        for(row = 0; row < rows; yy++) {
            byte rowByte = fontBits[offset++];

            int bitIndex;
            for(bitIndex = 0; bitIndex < bitsPerByte; ++bitIndex) {
                if((rowByte & bitMasks[bitIndex]) == bitMasks[bitIndex]) {
                    // Lit glyphs take one palette colour per row, the last entry from row 11 on.
                    // Unlit glyphs use the last entry for every pixel.
                    g.setColor(lit ? palette[Math.min(row, 11)] : palette[11]);
                    g.fillRect(xx + bitIndex, yy, 1, 1);
                }
            }

            rowByte = fontBits[offset++];

            for(bitIndex = 0; bitIndex < bitsPerByte; ++bitIndex) {
                if((rowByte & bitMasks[bitIndex]) == bitMasks[bitIndex]) {
                    g.setColor(lit ? palette[Math.min(row, 11)] : palette[11]);
                    g.fillRect(xx + bitIndex + bitsPerByte, yy, 1, 1);
                }
            }

            row++;
        }

    }

    /**
     * Turns a string into glyph codes: a byte below 128 becomes one code, and a higher byte
     * consumes itself and the next, giving one code per character. The array starts at the byte
     * count, the most codes possible, then is trimmed; "Hi\n" gives 40, 73, 97.
     */
    public final short[] encodeText(String text) {
        byte[] chars = Painter.getTextBytes(text);
        short[] ret = new short[chars.length];
        int retIdx = 0;
        for(int textIdx = 0; textIdx < chars.length; ) {
            ret[retIdx++] = (short)decodeCharAt(chars, textIdx);
            int codeHeader = chars[textIdx] & 255;
            if(codeHeader < 128) {
                ++textIdx;
            } else {
                textIdx += 2;
            }
        }

        short[] result = new short[retIdx];
        System.arraycopy(ret, 0, result, 0, retIdx);
        return result;
    }

    /**
     * Single bytes map to byte - 32, with newline 97, tab 96 and other bytes below 32 clamped to
     * 0. Two-byte characters search the slice of charTable for row = first byte - 176 for the
     * second byte minus 161, and return 98 + charCodes[row][column]. A lead byte under 176, a
     * trail not in its row, or a charCodes lookup that throws gives 0.
     */
    private int decodeCharAt(byte[] text, int index) {
        int code = text[index] & 255;
        int mapped;
        if(code < 128) {
            mapped = code - 32;
            if(code == 10) {
                mapped = 97;
            } else if(code == 9) {
                mapped = 96;
            }

            return mapped < 0 ? 0 : mapped;
        } else {
            int second = text[index + 1] & 255;
            int row = code - 176;
            int trail = second - 161;
            if(row < 0) {
                return 0;
            } else {
                int codeTableLen = charTable.length;
                short start = rowStarts[row];
                int end = codeTableLen;
                // The last row's slice runs to the end of charTable; every other row ends where
                // the next row starts.
                if(row < rowStarts.length - 1) {
                    end = rowStarts[row + 1];
                }

                int column = indexOfChar(trail, charTable, start, end);
                if(column < 0) {
                    return 0;
                } else
                    
                    try {
                        return 98 + charCodes[row][column];
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
            }
        }
    }

    /**
     * Reverses the byte - 32 mapping for length codes from offset, decodes them as gb2312 and
     * parses the text as hexadecimal: codes 17 and 33 become bytes 49 and 65, text "1A", value 26.
     * Text that is not hex throws NumberFormatException.
     */
    public static int readHexValue(short[] array, int offset, int length) throws UnsupportedEncodingException {
        byte[] bytes = new byte[length];

        for(int i = 0; i < length; ++i) {
            bytes[i] = (byte)(array[offset + i] + 32);
        }

        return Integer.valueOf(new String(bytes, "gb2312"), 16);
    }

    /**
     * Searches table from start up to end, end excluded, and returns the position relative to
     * start, or -1 when the value is absent.
     */
    private static int indexOfChar(int target, short[] table, int start, int end) {
        for(int i = start; i < end; i++) {
            if(target == table[i]) {
                return i - start;
            }
        }

        return -1;
    }

    /**
     * Resource format: a short count, then count short lengths, then each string's bytes in order.
     * readShort is signed, so a length above 32767 reads negative. Any exception, a missing
     * resource included, ends the load silently; glyphData then keeps its earlier value if the
     * count was never read, or otherwise the arrays read so far with null after them.
     */
    public static void loadFontData()
    {
        try
        {
            DataInputStream in = new DataInputStream(MenuDialog.class.getResourceAsStream("/fd.hy"));
            short size = in.readShort();
            int[] lengths = new int[size];
            glyphData = new byte[size][];
            for(int k = 0; k < size; k++)
            {
                lengths[k] = in.readShort();
                // Prints an empty line after every tenth length; this only writes to standard
                // output.
                if(k % 10 == 9)
                    System.out.println();
            }

            for(int i = 0; i < size; i++)
            {
                glyphData[i] = new byte[lengths[i]];
                in.readFully(glyphData[i]);
            }

            in.close();
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /**
     * Same format and failure handling as loadFontData, reading a second resource into
     * secondaryGlyphs.
     */
    public final void loadSecondaryFont() {
        try {
            DataInputStream in = new DataInputStream(MenuDialog.class.getResourceAsStream("/mf.hy"));
            short size = in.readShort();
            int[] lengths = new int[size];
            secondaryGlyphs = new byte[size][];
            for (int k = 0; k < size; k++) {
                lengths[k] = in.readShort();
            }

            for(int i = 0; i < size; i++)
            {
                secondaryGlyphs[i] = new byte[lengths[i]];
                in.readFully(secondaryGlyphs[i]);
            }
            in.close();
        } catch (Exception err) {
            return;
        }
    }

    public final void clearSecondaryFont() {
        secondaryGlyphs = null;
    }

    /**
     * Picks a digit strip and its cell size: type 0 5x7, 1 10x17, 2 6x8, 3 18x26, 4 12x20, with
     * advance as the distance between digits; type 3 cells are 18 wide but 16 apart, so neighbours
     * overlap by 2 pixels. Types 2 and 3 load their image on first use and cache it in
     * numberImages; an unknown type leaves image null, so nothing is drawn.
     */
    public static void drawNumber(Graphics g, int number, int x, int y, int type, int align) {
        Image image = null;
        int w = 0;
        int h = 0;
        int advance = 0;
        switch(type) {
        case 0:
            image = Game.getInstance().numberImages[type];
            w = 5;
            h = 7;
            advance = 5;
            break;

        case 1:
            image = Game.getInstance().numberImages[type];
            w = 10;
            h = 17;
            advance = 10;
            break;

        case 2:
            if(Game.getInstance().numberImages[type] == null) {
                image = Game.getInstance().numberImages[type] = Game.loadImage("/num_mid.png");
            } else {
                image = Game.getInstance().numberImages[type];
            }

            w = 6;
            h = 8;
            advance = 5;
            break;

        case 3:
            if(Game.getInstance().numberImages[type] == null) {
                image = Game.getInstance().numberImages[type] = Game.loadImage("/num_big.png");
            } else {
                image = Game.getInstance().numberImages[type];
            }

            w = 18;
            h = 26;
            advance = 16;
            break;

        case 4:
            image = Game.getInstance().numberImages[type];
            w = 12;
            h = 20;
            advance = 10;
        }

        drawDigits(g, image, number, x, y, w, h, align, advance);
    }

    // digits come from a strip image: cell n holds digit n, cells 10-13 hold signs
    private static void drawDigits(Graphics g, Image src, int num, int x, int y, int width, int height, int align, int offset) {
        if(src == null) {
            return;
        }

        // The character count of num, less 1, is the index of its highest digit: 305 gives 2. A
        // minus sign counts as a character, and textBuffer must exist, which it does only after
        // cinitclone and before clears.
        textBuffer.append(num);
        int digits = textBuffer.length() - 1;
        textBuffer.setLength(0);
        // Aligns 0, 2, 5, 7 and 8 draw left to right from x; align 6 draws only a sign cell when
        // num is 10, 11 or 12 and nothing otherwise; every other align ends the digits at x.
        if(align != 8 && align != 0 && align != 2 && align != 5 && align != 7) {
            if(align == 6) {
                g.setClip(x, y, width, height);
                if(num == 11) {
                    g.drawImage(src, x - width * 12, y, 20);
                    return;
                }

                if(num == 10) {
                    g.drawImage(src, x - width * 13, y, 20);
                    return;
                }

                if(num == 12) {
                    g.drawImage(src, x - width * 11, y, 20);
                    return;
                }
            } else {
                // Align 3 puts cell 10 just left of x and the digits left of that; align 4 adds
                // cell 11 to the left of the digits.
                if(align == 3) {
                    x -= offset;
                    g.setClip(x, y, width, height);
                    g.drawImage(src, x - width * 10, y, 20);
                }

                x = x - (digits + 1) * offset;

                for(int j = 0; j < digits + 1; ++j) {
                    g.setClip(x + offset * (digits - j), y, width, height);
                    // Each digit clips to its own cell and shifts the whole strip left by digit *
                    // width so that the cell shows through: for 305 at width 5, j 0 picks 305 % 10
                    // / 1 = 5 and moves the strip 25 pixels left.
                    g.drawImage(src, x + offset * (digits - j) - num % power(10, j + 1) / power(10, j) * width, y, 20);
                }

                if(align == 4) {
                    x -= width;
                    g.setClip(x, y, width, height);
                    g.drawImage(src, x - width * 11, y, 20);
                }
            }

        } else {
            // Align 2 puts cell 10 before the digits and align 8 puts cell 11 there; align 5 puts
            // cell 11 after them; align 7 moves x left by half the digits' total cell width to
            // centre them.
            if(align == 2) {
                g.setClip(x, y, width, height);
                g.drawImage(src, x - width * 10, y, 20);
                x += offset;
            } else if(align == 5) {
                g.setClip(x - 1 + offset * (digits + 1), y, width, height);
                g.drawImage(src, x - 1 + offset * (digits + 1) - width * 11, y, 20);
            } else if(align == 7) {
                x -= (digits + 1) * width / 2;
            } else if(align == 8) {
                g.setClip(x, y, width, height);
                g.drawImage(src, x - width * 11, y, 20);
                x += offset;
            }

            // Highest digit first, offset apart: 305 draws 3 at x, 0 at x + offset and 5 at x + 2
            // * offset.
            for(int j = digits; j > -1; --j) {
                g.setClip(x + offset * (digits - j), y, width, height);
                g.drawImage(src, x + offset * (digits - j) - num % power(10, j + 1) / power(10, j) * width, y, 20);
            }

        }
    }

    /**
     * Integer power for exp >= 0: power(10, 3) is 1000, the loop multiplying base in twice more.
     * An exp below 0 skips the loop and returns base.
     */
    private static int power(int base, int exp) {
        int result = base;
        if(exp == 0) {
            return 1;
        } else if(exp == 1) {
            return base;
        } else {
            for(int i = 2; i <= exp; ++i) {
                result *= base;
            }

            return result;
        }
    }

    /**
     * Initial values, also run from the static block: mode -1 means no dialog, and wedgePoints and
     * textBuffer are created here. scrollOffset and scrollDelay are not touched, so they start at
     * 0 from default initialisation or from clears.
     */
    public static void cinitclone() {
        items = null;
        panels = null;
        params = null;
        mode = -1;
        dialogId = 0;
        scrollTick = 0;
        pos = 0;
        wedgePoints = new byte[] {
            1, -1, 1, 0, 1, 1, 0, 1, -1, 1, 
            -1, 0, -1, -1, 0, -1
        };
        scrollStep = 1;
        scrollShown = 0;
        textBuffer = new StringBuffer();
    }

    /**
     * Sets every static back to zero or null, including wedgePoints, textBuffer and glyphData, so
     * the pie, the digits and the glyph strings cannot draw until cinitclone and loadFontData run
     * again.
     */
    public static void clears() {
        items = null;
        panels = null;
        params = null;
        mode = 0;
        dialogId = 0;
        scrollTick = 0;
        pos = 0;
        wedgePoints = null;
        scrollOffset = 0;
        scrollDelay = 0;
        scrollStep = 0;
        scrollShown = 0;
        glyphData = null;
        textBuffer = null;
    }

    // The names GameMenuScreen calls, each joined to the member that does the job.

    public static void clearTip() {
        // Clears whatever dialog is showing, not only one set by setTipText.
        reset();
    }

    public static void setTipText(String header, String text, int x, int y, int width, int height, int fontColor, boolean framed) {
        showTitledText(header, text, x, y, width, height, fontColor, framed);
    }

    public static void setTipTextWithExtra(String buttonText, String text, String title, int x, int y, int width, int height, int fontColor, boolean framed) {
        showTitledBox(buttonText, text, title, x, y, width, height, fontColor, framed);
    }

    public static void showDialog(String text, String[] buttons, int width, int dialogId, boolean extraLineGap) {
        showScrollableList(text, buttons, width, dialogId, extraLineGap);
    }

    public final void drawTip(Graphics g) {
        // One frame of the active dialog: input, then paint.
        updateAndPaint(g);
    }

    public final void drawTipBox(Graphics g, int x, int y, int w, int kind) {
        drawSlotFrame(g, x, y, w, kind);
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
        fillBox(g, x, y, w, h, border, fill);
    }

    public static void drawCorner(Graphics g, int x, int y, int anchor) {
        // UI image 0 at x, y with the caller's anchor.
        drawLabel(g, x, y, anchor);
    }

    public final void drawLabel(Graphics g, int index, int x, int y, int spacing, int anchor) {
        // Told apart from the static four-argument drawLabel by its parameter list; this overload
        // draws a glyph string from glyphData.
        drawBitmapText(g, index, x, y, spacing, anchor);
    }

    public final void drawText(Graphics g, short index, int palette, int x, int y, int w, int h, int anchor, boolean flag) {
        drawGlyphString(g, index, palette, x, y, w, h, anchor, flag);
    }

    public final void drawTextSelected(Graphics g, short index, int palette, int x, int y, int w, int h, int anchor, boolean flag) {
        // Scrolls text too wide for w, where drawText aligns it instead.
        drawScrollingText(g, index, palette, x, y, w, h, anchor, flag);
    }

    public final void drawArrow(Graphics g, int x, int y, boolean vertical, boolean flip, boolean enabled) {
        // The three-boolean overload; drawArrow with an int frame draws corner pieces instead, and
        // Java picks between the two by the argument types.
        drawDirArrow(g, x, y, vertical, flip, enabled);
    }

    public final void drawOrnament(Graphics g, int x, int y, int frame, boolean flipX, boolean flipY) {
        drawArrow(g, x, y, frame, flipX, flipY);
    }

    public final void drawFilledPanel(Graphics g, int x, int y, int w, int h, int fill) {
        drawCard(g, x, y, w, h, fill);
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        drawInsetBox(g, x, y, w, h);
    }

    public final void drawSlot(Graphics g, int x, int y, int w, int h) {
        drawPanelTop(g, x, y, w, h);
    }

    public final void drawCursor(Graphics g, int x, int y, int w, int h) {
        drawCornerFrame(g, x, y, w, h);
    }

    public final void drawMovingCursor(Graphics g, int x, int y, int w, int h) {
        drawGreenFrame(g, x, y, w, h);
    }

    public final void drawPointer(Graphics g, int x, int y, boolean flip) {
        drawOkButton(g, x, y, flip);
    }

    public final void drawSkillSlot(Graphics g, int x, int y, boolean big) {
        drawCheckbox(g, x, y, big);
    }

    public final void drawVolume(Graphics g, int x, int y, int kind) {
        drawPips(g, x, y, kind);
    }

    public final void drawTabIcon(Graphics g, int x, int y, int frame) {
        drawNumberIcon(g, x, y, frame);
    }

    public final void drawSlotIcon(Graphics g, int x, int y, int frame) {
        drawHelpButton(g, x, y, frame);
    }

    public final void drawCoinIcon(Graphics g, int x, int y) {
        drawCloseButton(g, x, y);
    }

    public final void drawLockIcon(Graphics g, int x, int y) {
        drawCancelIcon(g, x, y);
    }
}
