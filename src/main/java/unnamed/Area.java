package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything in the scene that has health and a side: the enemies and the hero (through
 * Character). Team 0 is the hero's side.
 */
public abstract class Area
{
    public int state;
    public int curHealth;
    public int maxHealth;
    public int defense;
    public int speed;
    public int mana;
    public int team;
    public boolean dead;
    public boolean struck;
    public byte direction;
    public byte baseStep;
    public boolean halted;
    public long[][] longTable;
    public short[][] shortTable;

    public abstract int getType();

    public abstract void release();

    public abstract GameObject getActor();

    public abstract int getBaseX();

    public abstract int getBaseY();

    public abstract int getTargetX();

    public abstract int getTargetY();

    /**
     * Positive delta is damage, negative heals. Health stays at most maxHealth; at 0 or below it
     * is 0 and the area is dead.
     */
    public void knockbackDelta(int delta) {
        curHealth -= delta;
        if (curHealth > maxHealth) {
            curHealth = maxHealth;
        }
        if (curHealth <= 0) {
            curHealth = 0;
            dead = true;
        }
    }

    public void shiftAndSize(int a, int b) {
    }

    public void drawOverlay(Graphics g, int x, int y) {
    }
}
