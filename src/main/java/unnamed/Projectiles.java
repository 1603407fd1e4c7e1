/*
 * Keeps up to 16 shots in parallel arrays, filled from index 0 to count - 1. launch appends at
 * count. update moves each shot and tests it against Game.hero and then Game.characters, removing
 * it on a hit or when it leaves the 320 by 360 view. paint draws what is left. remove keeps the
 * arrays dense by moving the last shot into the freed index, so a shot's index can change within a
 * tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shots in flight. Each moves speed px per tick in its aim direction and hurts the first live
 * Area of another team whose rect it enters by the owner's power; it ends there or off screen.
 */
public final class Projectiles
{
    /**
     * owners[i] supplies both the team the shot cannot hurt and the power dealt on a hit.
     */
    private Character[] owners = new Character[16];
    private Sprite[] sprites = new Sprite[16];
    private int[] xs = new int[16];
    private int[] ys = new int[16];
    private int[] aims = new int[16];
    private int[] speeds = new int[16];
    /**
     * A facing of 2 draws the sprite mirrored on x.
     */
    private int[] facings = new int[16];
    private int count;

    public final void launch(Character owner, int x, int y, int aim, int speed, int facing, Sprite s) {
        // A negative aim or a full table of 16 drops the shot with no signal to the caller.
        if (aim < 0 || count == owners.length) {
            return;
        }
        owners[count] = owner;
        sprites[count] = s;
        xs[count] = x;
        ys[count] = y;
        aims[count] = aim;
        speeds[count] = speed;
        facings[count] = facing;
        count++;
    }

    public final void update(int viewX, int viewY) {
        // Walking downward matters: remove copies the last shot into index i, and that shot has
        // already moved this tick, so none is skipped or moved twice.
        for (int i = count - 1; i >= 0; --i) {
            // Aim 0 moves up, 1 down and 2 left; any other value moves right.
            switch (aims[i]) {
                case 0: ys[i] -= speeds[i]; break;
                case 1: ys[i] += speeds[i]; break;
                case 2: xs[i] -= speeds[i]; break;
                default: xs[i] += speeds[i]; break;
            }
            Area hit = null;
            // The hero is tested before the other characters, so where both overlap the shot hurts
            // the hero.
            if (hits(Game.hero, i)) {
                hit = Game.hero;
            }
            for (int k = 0; hit == null && Game.characters != null && k < Game.characters.length; ++k) {
                if (hits(Game.characters[k], i)) {
                    hit = Game.characters[k];
                }
            }
            if (hit != null) {
                hit.knockbackDelta(owners[i].getPower());
                remove(i);
            } else if (xs[i] < viewX || xs[i] > viewX + 320 || ys[i] < viewY || ys[i] > viewY + 360) {
                remove(i);
            }
        }
    }

    private boolean hits(Area a, int i) {
        GameObject o;
        if (a == null || a.dead || a.team == owners[i].team || (o = a.getActor()) == null || o.disabled) {
            return false;
        }
        // The shot is a point; it hits when posX + rectX2 <= x <= posX + rectX1, and likewise on y
        // with rectY2 and rectY1.
        return xs[i] >= o.posX + o.rectX2 && xs[i] <= o.posX + o.rectX1 && ys[i] >= o.posY + o.rectY2 && ys[i] <= o.posY + o.rectY1;
    }

    private void remove(int i) {
        count--;
        owners[i] = owners[count];
        sprites[i] = sprites[count];
        xs[i] = xs[count];
        ys[i] = ys[count];
        aims[i] = aims[count];
        speeds[i] = speeds[count];
        facings[i] = facings[count];
        // The vacated tail slot drops its references so the owner and sprite are no longer held.
        owners[count] = null;
        sprites[count] = null;
    }

    public final void paint(Graphics g, int viewX, int viewY) {
        for (int i = 0; i < count; ++i) {
            // Every shot shows the frame at step 0 of animation 0, placed at its position minus
            // the view origin.
            sprites[i].draw(true, -1, g, xs[i] - viewX, ys[i] - viewY, facings[i] == 2, false, sprites[i].getFrame(0, 0), 0, true);
        }
    }

    public final void clear() {
        while (count > 0) {
            remove(count - 1);
        }
    }
}
