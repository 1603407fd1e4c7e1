package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text laid out to a width in the system font, with inline markup: `cRRGGBB colour
 * (kept across line breaks), `sH centred, `sR the rest of the line flush right, `d back to the
 * default colour and to the left, `% the header string, \n and | line breaks, \t the tab stop at
 * half the width. Words wrap at spaces; a word wider than the width breaks per character.
 */
public final class MenuPanel {
    private int align;
    private int width;
    private int height;
    private int textColor;
    private int shadowColor;
    private int bgColor;
    private int lineGap;
    public int contentWidth;
    public int contentHeight;
    public boolean showFrame = true;
    private String header;
    private int mode;
    private int scrollY;
    private int scrollWait;
    private int page;
    // laid-out runs: the texts, and four ints per run: line, zone (0 left, 1 centred, 2 right),
    // x within its zone's part of the line, colour
    private Vector runTexts = new Vector();
    private int[] runData = new int[64];
    // three ints per line: the widths of its left, centred and right parts
    private int[] lineParts = new int[24];
    private int lineCount;
    // layout state
    private StringBuffer run = new StringBuffer();
    private int runZone;
    private int runX;
    private int runColor;
    private int color;
    private int zone;
    private int pen;
    private int spaces;

    public MenuPanel(int align, int width, int height, int textColor, int shadowColor, int bgColor, int lineGap) {
        this(align, width, height, textColor, shadowColor, bgColor, lineGap, 0);
    }

    // extra (0 popup, 4 banner) has no use that shows
    public MenuPanel(int align, int width, int height, int textColor, int shadowColor, int bgColor, int lineGap, int extra) {
        this.align = align;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.bgColor = bgColor;
        this.lineGap = lineGap;
    }

    public final void setHeader(String s, boolean flag) {
        header = s;
    }

    // 0 scrolls a tall text by itself, 1 shows it a page at a time on the confirm key
    public final void setMode(int m) {
        mode = m;
    }

    public final void setText(String s, boolean flag) {
        if (header != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '`' && i + 1 < s.length() && s.charAt(i + 1) == '%') {
                    sb.append(header);
                    i++;
                } else {
                    sb.append(s.charAt(i));
                }
            }
            s = sb.toString();
        }
        runTexts.removeAllElements();
        lineCount = 0;
        lineParts[0] = lineParts[1] = lineParts[2] = 0;
        contentWidth = 0;
        pen = 0;
        spaces = 0;
        color = textColor;
        zone = baseZone();
        int len = s.length();
        int i = 0;
        while (i < len) {
            char c = s.charAt(i);
            if (c == '`' && i + 1 < len) {
                flush();
                char code = s.charAt(i + 1);
                if (code == 'c') {
                    color = Integer.parseInt(s.substring(i + 2, i + 8), 16);
                    i += 8;
                } else if (code == 's') {
                    zone = s.charAt(i + 2) == 'R' ? 2 : 1;
                    i += 3;
                } else {
                    if (code == 'd') {
                        color = textColor;
                        zone = baseZone();
                    }
                    i += 2;
                }
            } else if (c == '\n' || c == '|') {
                endLine();
                zone = baseZone();
                i++;
            } else if (c == '\t') {
                flush();
                spaces = 0;
                int gap = pen < width / 2 ? width / 2 - pen : Game.font.charWidth(' ');
                lineParts[lineCount * 3 + zone] += gap;
                pen += gap;
                i++;
            } else if (c == ' ') {
                spaces++;
                i++;
            } else {
                int j = i;
                while (j < len && " `\n|\t".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                addWord(s.substring(i, j));
                i = j;
            }
        }
        endLine();
        contentHeight = lineCount * (Painter.fontHeight + lineGap);
        if (height > 0 && contentHeight > height) {
            contentHeight = height;
        }
        scrollY = 0;
        scrollWait = 25;
        page = 0;
    }

    private int baseZone() {
        return align == 1 ? 1 : 0;
    }

    // Spaces before a word are kept only when the word stays on the same line.
    private void addWord(String word) {
        int spaceWidth = spaces * Game.font.charWidth(' ');
        int w = Painter.stringWidth(word);
        if (pen > 0 && pen + spaceWidth + w > width) {
            endLine();
            spaceWidth = 0;
        }
        for (; spaces > 0 && spaceWidth > 0; spaces--) {
            append(" ", Game.font.charWidth(' '));
        }
        spaces = 0;
        if (w <= width) {
            append(word, w);
            return;
        }
        for (int i = 0; i < word.length(); i++) {
            int cw = Game.font.charWidth(word.charAt(i));
            if (pen > 0 && pen + cw > width) {
                endLine();
            }
            append(word.substring(i, i + 1), cw);
        }
    }

    private void append(String s, int w) {
        if (run.length() == 0) {
            runZone = zone;
            runX = lineParts[lineCount * 3 + zone];
            runColor = color;
        }
        run.append(s);
        lineParts[lineCount * 3 + zone] += w;
        pen += w;
    }

    private void flush() {
        if (run.length() == 0) {
            return;
        }
        int n = runTexts.size();
        if (runData.length < n * 4 + 4) {
            int[] data = new int[runData.length * 2];
            System.arraycopy(runData, 0, data, 0, runData.length);
            runData = data;
        }
        runData[n * 4] = lineCount;
        runData[n * 4 + 1] = runZone;
        runData[n * 4 + 2] = runX;
        runData[n * 4 + 3] = runColor;
        runTexts.addElement(run.toString());
        run.setLength(0);
    }

    private void endLine() {
        flush();
        // A line with a `sR part, or a `sH part in a left-aligned panel, spans the whole width, so
        // a tip's right parts end at its edge and its centred title sits in the middle.
        if ((lineParts[lineCount * 3 + 2] > 0 || align != 1 && lineParts[lineCount * 3 + 1] > 0) && pen < width) {
            pen = width;
        }
        if (pen > contentWidth) {
            contentWidth = pen;
        }
        lineCount++;
        if (lineParts.length < lineCount * 3 + 3) {
            int[] parts = new int[lineParts.length * 2];
            System.arraycopy(lineParts, 0, parts, 0, lineParts.length);
            lineParts = parts;
        }
        lineParts[lineCount * 3] = lineParts[lineCount * 3 + 1] = lineParts[lineCount * 3 + 2] = 0;
        pen = 0;
        spaces = 0;
    }

    /**
     * Called once per frame. Mode 0: a text taller than the panel waits 25 frames, scrolls a pixel
     * a frame to its end, waits 25 frames and jumps back to the top; keys are not read. Mode 1: the
     * confirm key shows the next page, and returns true on the last one.
     */
    public final boolean update() {
        int pitch = Painter.fontHeight + lineGap;
        if (mode == 1) {
            if (Game.isKeyPressed(65568) || Game.isKeyPressed(131072)) {
                int perPage = height / pitch;
                if (perPage < 1 || (page + 1) * perPage >= lineCount) {
                    return true;
                }
                page++;
                scrollY = page * perPage * pitch;
            }
            return false;
        }
        int end = lineCount * pitch - height;
        if (height > 0 && end > 0) {
            if (scrollWait > 0) {
                scrollWait--;
            } else if (scrollY < end) {
                scrollY++;
                if (scrollY == end) {
                    scrollWait = 25;
                }
            } else {
                scrollY = 0;
                scrollWait = 25;
            }
        }
        return false;
    }

    public final void PAINT(Graphics g, int x, int y) {
        int pitch = Painter.fontHeight + lineGap;
        if (showFrame) {
            Painter.fillRect(g, x, y, contentWidth, contentHeight, bgColor);
        }
        g.setClip(x, y, width, height > 0 ? height : contentHeight);
        for (int n = 0; n < runTexts.size(); n++) {
            int line = runData[n * 4];
            int partZone = runData[n * 4 + 1];
            int px = x;
            if (partZone == 1) {
                px = x + (contentWidth - lineParts[line * 3 + 1] >> 1);
            } else if (partZone == 2) {
                px = x + contentWidth - lineParts[line * 3 + 2];
            }
            Painter.drawText(g, (String)runTexts.elementAt(n), runData[n * 4 + 3], shadowColor, px + runData[n * 4 + 2], y + line * pitch - scrollY, width, Painter.fontHeight, 0, 20);
        }
        Sprite.resetClip(g);
    }
}
