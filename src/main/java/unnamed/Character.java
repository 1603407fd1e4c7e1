/*
 * Holds the game state of one character around an attached GameObject actor: base and spawn
 * position mirrored into the actor, health, cooldowns, an attack counter, timers, an effect sprite
 * animation and a movement script. The AI works through chooseTarget or updateAi, which attack
 * through tryAttack or move through dispatchPhase; dispatchPhase hands probeMove results to
 * Game.moveCharacter in bursts of several ticks. updateState drives the wandering modes, some of
 * them from the script table. engageActor swaps in a different GameObject, disabling the old one
 * and copying the base position, then sets its action. render draws the health bar, icon and
 * effect sprite, or blinks the sprite through renderBlink, and launches a deferred projectile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Character extends Area
{
    /**
     * The GameObject that currently shows this character; attachActor points its area back here,
     * and engageActor can replace it.
     */
    public GameObject actor;
    /**
     * Logical position; the setters write it together with actor.posX and actor.posY, and
     * drawSprite places the effect sprite from it.
     */
    public short baseX, baseY;
    /**
     * Written only by setBasePosition and read back by resetPosition.
     */
    private short spawnX, spawnY;
    /**
     * Set by applyBounds as bottom minus top; used for the center point, icon placement, the heal
     * shift and the mode 2 anchor in scoreTarget.
     */
    public int height;
    public int width;
    public boolean active;
    public boolean timerStarted;
    /**
     * Shared by startTimer/isTimedOut and by tryHeal's ten second gap, so a heal also restarts the
     * timeout window.
     */
    private long time;
    public long timeout;
    /**
     * checkAttackReady compares against this and writes it only when it reports ready.
     */
    public long lastAttackTime;
    public long attackInterval;
    public boolean paused;
    public short mode, category;
    /**
     * resetCooldown copies baseCooldown into cooldownReload, and updateCooldown reloads cooldown
     * from cooldownReload unless skipCooldown is set.
     */
    public short baseCooldown, cooldownReload, cooldown;
    /**
     * Set by every attack so that the next updateCooldown keeps the attack-length cooldown instead
     * of reloading it.
     */
    public boolean skipCooldown;
    /**
     * After an attack the cooldown is the attack animation duration shifted left by this; a
     * duration of 6 with shift 1 gives 12.
     */
    public byte attackShift;
    /**
     * Reach box tested against the distance to the target in tryAttack and pickAxis.
     */
    public short hitWidth, hitHeight;
    /**
     * isInRange compares a target score with engageRange, and clears lockedOut once the character
     * is farther than retreatDist from its target point.
     */
    public short engageRange, retreatDist;
    /**
     * Value 1 swaps the hit box when facing sideways and changes pickAxis; value 2 makes attacks
     * spawn pendingActor and lets getActiveActor return it.
     */
    public byte moveType;
    /**
     * While set, isInRange reports in range whatever the score.
     */
    public boolean lockedOut;
    public short delay;
    /**
     * Selects the branch of updateState; the default -1 matches no case, so updateState does
     * nothing.
     */
    public byte aiMode;
    public short knockX, knockY;
    public boolean enabled;
    public boolean hurt;
    /**
     * Drives the attack rhythm in tryAttack: it counts down with each attack and walk, and the
     * values 3 and 4 trigger a pause and a forced attack.
     */
    public int attackCount;
    public boolean ready;
    public boolean rendered;
    public boolean dirty;
    public boolean canMove;
    public boolean moveEnabled;
    public boolean freshState;
    /**
     * phaseCount is the ticks or pixels left in the current updateState phase; subState picks
     * whether that phase moves.
     */
    public int phaseCount, subState;
    /**
     * Rows of triples (direction, distance, next row) read by chooseNextMove, with scriptPos as
     * the current row.
     */
    public short script[][];
    /**
     * Range limit used by isInRange in mode 2 instead of engageRange.
     */
    public int altRange;
    public short scriptPos;
    public short targetX, targetY;
    /**
     * setBounds stores left in rectX2, top in rectY2, right in rectX1 and bottom in rectY1;
     * applyBounds copies them to the actor.
     */
    public short rectX2, rectY2, rectX1, rectY1;
    /**
     * Effect sprite state, separate from the actor's own animation: spriteObject supplies the flip
     * flags, animation the frames, and advanceFrame steps animId's frames.
     */
    public GameObject spriteObject;
    public Sprite animation;
    public short animId, frameIndex, frameTicks, frameCounter;
    public boolean animDone;
    public boolean animLoop;
    public boolean hidden;
    public short offsetX, offsetY;
    public int spareInt;
    public short attackX, attackY;
    public short level;
    public short rangeVal;
    public static int instanceCount;

    public short power;

    public boolean effectPending;
    public Area target;
    /**
     * Ticks left in the current movement burst; dispatchPhase keeps moving in burstAction while
     * this is above zero.
     */
    private int burstLeft;
    private int burstAction;
    /**
     * Axis forced on the next decision after a blocked move (1 horizontal, 2 vertical), or -1 for
     * none; it starts at 0, so the first dispatchPhase with no burst left switches on axis 0,
     * moves nothing and sets it to -1.
     */
    private int burstMode;
    /**
     * Extra GameObject taken from the shared pool when a moveType 2 character attacks;
     * getActiveActor prefers it while it is enabled.
     */
    public GameObject pendingActor;
    public short spareA, spareB, spareC;
    public boolean forceAnim;
    public short spareD;
    public int spareE;
    /**
     * Seconds left for a centered actor; updateTimers counts it down and renderBlink starts
     * blinking at 5 or less.
     */
    public int lifeTicks;
    public long lastTickTime;
    public int blinkPeriod;
    public int blinkCounter;

    static {
        Static.regClass(15);
        cinitclone();
    }

    @Override
    public final int getType()
    {
        // Constant 1 for every Character.
        return 1;
    }

    public final int getState(int param)
    {
        return state;
    }

    /**
     * Returns 1 whatever the action, so tryHeal's percent is 1 * 4 + 6 = 10.
     */
    public final int getAttackCode(int action)
    {
        return 1;
    }

    /**
     * Undoes what handleCommand sets, re-allowing both attacks and movement.
     */
    public final void resetFlags()
    {
        hurt = false;
        struck = false;
        canMove = true;
        moveEnabled = true;
    }

    /**
     * Code 26 marks a hit, 104 blocks tryAttack and the movement behind it, 105 blocks that and
     * also shiftX/shiftY, and 107 blocks only shiftX/shiftY; other codes are ignored.
     */
    public final void handleCommand(int code)
    {
        if(code == 26)
        {
            hurt = true;
            if(code == 26)
                struck = true;
        } else
        if(code == 104)
        {
            canMove = false;
        } else
        if(code == 105)
        {
            canMove = false;
            moveEnabled = false;
        } else
        if(code == 107)
            moveEnabled = false;
    }

    /**
     * A struck character gets a knockY of -100.
     */
    public final void updateKnockback()
    {
        if(struck)
            setKnockY(-100);
    }

    public void onUpdate()
    {
    }

    /**
     * Category 4 characters never act, whatever ready holds.
     */
    public final boolean canAct()
    {
        if(category == 4)
            return false;
        else
            return ready;
    }

    public final void decAttackCount()
    {
        attackCount--;
    }

    /**
     * A negative count jumps straight to 0 rather than rising by one; -3 becomes 0, while 3
     * becomes 4.
     */
    public final void incAttackCount()
    {
        if(attackCount < 0)
            attackCount = 0;
        else
            attackCount++;
    }

    public final void resetAttackCount()
    {
        attackCount = 0;
    }

    public final void setDelay(int value)
    {
        delay = (short) value;
    }

    public final int getStep()
    {
        return actor.step;
    }

    public final int getDirection()
    {
        return direction;
    }

    public final void setBaseStep(int step)
    {
        // baseStep keeps the value so restoreStep can put it back after setStep or
        // reduceStep change actor.step.
        baseStep = actor.step = (byte) step;
    }

    public final void setStep(int step)
    {
        actor.step = (byte) step;
    }

    public final void restoreStep()
    {
        actor.step = baseStep;
    }

    public final void reduceStep(int amount)
    {
        // With baseStep 6 and amount 2, actor.step becomes 4. At or beyond baseStep it is 0.
        if(amount < baseStep)
            actor.step = (byte) (baseStep - amount);
        else
            actor.step = 0;
    }

    /**
     * The assignment sits in the condition: enabling also drops pendingActor, disabling keeps it.
     */
    public final void setEnabled(boolean flag)
    {
        if(enabled = flag)
            clearPendingActor();
    }

    public final void setCooldown(int cd)
    {
        cooldown = (short) cd;
    }

    /**
     * Called after a cooldown has run out, presumably; when an attack just set skipCooldown the
     * flag is consumed and the attack's cooldown stays.
     */
    public final void updateCooldown()
    {
        if(skipCooldown)
            skipCooldown = false;
        else
            cooldown = cooldownReload;
    }

    public final void resetCooldown()
    {
        cooldownReload = baseCooldown;
    }

    /**
     * Counts down to zero and pulls any negative value back to 0.
     */
    public final void decCooldown()
    {
        if(cooldown > 0)
            cooldown--;
        else
            cooldown = 0;
    }

    public final void setHitBox(int width, int height)
    {
        hitWidth = (short) width;
        hitHeight = (short) height;
    }

    /**
     * Restores part of the health when it has dropped below 80% and ten seconds
     * have passed since the last time.
     */
    public final boolean tryHeal()
    {
        // Only characters in state 111 try to heal.
        if(state == 111)
        {
            // With a maximum of 100 the threshold is 80, so health 79 qualifies and 80 does not.
            int threshold = (getMaxHealth() * 80) / 100;
            if(curHealth < threshold && Game.currentTime - time > 10000L)
            {
                time = Game.currentTime;
                int power = getAttackCode(0);
                int percent = power * 4 + 6;
                // With percent 10 and a maximum of 100 this passes -10 to knockbackDelta.
                knockbackDelta(-((getMaxHealth() * percent) / 100));
                shiftAndSize(-2, -(height >> 1));
                // Event 0 selects the ground effect sprite and restarts animation 12.
                setAnimation(0, 12, true);
                // getWalkAnim(5) is 9 for most types and 0 for types 21 and 22.
                engageActor(actor, getWalkAnim(5), true);
                // Holds the character for twice the length of the actor's animation 5.
                setCooldown(actor.sprite.getAnimDuration(5) << 1);
                return true;
            }
        }
        return false;
    }

    public final void setEngageRange(int dist)
    {
        engageRange = (short) dist;
    }

    public final void setRetreatDist(int dist)
    {
        retreatDist = (short) dist;
    }

    public final void setMoveType(int moveType)
    {
        this.moveType = (byte) moveType;
    }

    public final int getMoveType()
    {
        return moveType;
    }

    public final void setAiMode(int aiMode)
    {
        this.aiMode = (byte) aiMode;
    }

    public final void setKnockX(int knockX)
    {
        this.knockX = (short) knockX;
    }

    public final void setKnockY(int knockY)
    {
        this.knockY = (short) knockY;
    }

    public final int getTargetX()
    {
        return targetX;
    }

    public final int getTargetY()
    {
        return targetY;
    }

    /**
     * Picks a random triple from the current script row; with row {2, 16, 0, 1, 8, 1}, slot 1 sets
     * phaseCount 8, moves to row 1 and aims 8 pixels below the actor. An empty row returns 0 and
     * changes nothing.
     */
    public final int chooseNextMove()
    {
        short page = scriptPos;
        int count = script[page].length / 3;
        if(count <= 0)
            return 0;
        int slot = Game.random(0, count - 1);
        phaseCount = script[page][slot * 3 + 1];
        scriptPos = script[page][slot * 3 + 2];
        short dir;
        switch(dir = script[page][slot * 3])
        {
        // Direction 0 lowers Y, 1 raises it, 2 lowers X and 3 raises it, by the phase distance.
        case 0:
            targetX = (short) actor.posX;
            targetY = (short) (actor.posY - phaseCount);
            break;

        case 1:
            targetX = (short) actor.posX;
            targetY = (short) (actor.posY + phaseCount);
            break;

        case 2:
            targetX = (short) (actor.posX - phaseCount);
            targetY = (short) actor.posY;
            break;

        case 3:
            targetX = (short) (actor.posX + phaseCount);
            targetY = (short) actor.posY;
            break;
        }
        return dir;
    }

    public final int getCenterX()
    {
        return actor.posX;
    }

    /**
     * The actor's posY is the bottom edge here, so with height 30 the center is 15 above it.
     */
    public final int getCenterY()
    {
        return actor.posY - (height >> 1);
    }

    /**
     * With a null object no actor is attached, and every method that reads actor needs attachActor
     * first.
     */
    public Character(GameObject object)
    {
        active = false;
        timerStarted = false;
        timeout = 10000L;
        attackInterval = 1500L;
        paused = false;
        mode = 2;
        category = -1;
        skipCooldown = false;
        lockedOut = false;
        aiMode = -1;
        enabled = true;
        hurt = false;
        ready = true;
        rendered = false;
        dirty = false;
        canMove = true;
        moveEnabled = true;
        freshState = true;
        animLoop = true;
        effectPending = false;
        // Attaching sets the actor's back-reference and draw order.
        if(object != null)
            attachActor(object);
        direction = 0;
    }

    /**
     * Does not disable the previous actor; engageActor does that before calling here.
     */
    public final void attachActor(GameObject object)
    {
        actor = object;
        actor.area = this;
        actor.zOrder = 2;
    }

    public final void setBounds(int left, int top, int right, int bottom)
    {
        rectX2 = (short) left;
        rectY2 = (short) top;
        rectX1 = (short) right;
        rectY1 = (short) bottom;
    }

    /**
     * Also derives height; with top -30 and bottom 0 it is 30.
     */
    public final void applyBounds()
    {
        actor.rectX2 = rectX2;
        actor.rectY2 = rectY2;
        actor.rectX1 = rectX1;
        actor.rectY1 = rectY1;
        height = rectY1 - rectY2;
    }

    public void setFacing(int dir)
    {
        direction = (byte) dir;
    }

    /**
     * Jumps straight to the target point, setting both the base position and the actor.
     */
    public final void syncPosition()
    {
        actor.posX = baseX = targetX;
        actor.posY = baseY = targetY;
    }

    /**
     * Sets the spawn and target point too but leaves the actor where it is; setPosition also moves
     * the actor.
     */
    public final void setBasePosition(int x, int y)
    {
        baseX = spawnX = targetX = (short) x;
        baseY = spawnY = targetY = (short) y;
    }

    /**
     * Besides returning to the spawn point it stops the timer and clears the cooldown and attack
     * count.
     */
    public final void resetPosition()
    {
        timerStarted = false;
        cooldown = 0;
        resetAttackCount();
        actor.posX = baseX = spawnX;
        actor.posY = baseY = spawnY;
    }

    public final void setPosition(int x, int y)
    {
        setBasePosition(x, y);
        actor.posX = x;
        actor.posY = y;
    }

    public final void startTimer(long curTime)
    {
        timerStarted = true;
        time = curTime;
    }

    /**
     * Strictly greater: with timeout 10000 and a start at 0, time 10000 is not yet timed out but
     * 10001 is.
     */
    public final boolean isTimedOut(long curTime)
    {
        if(curTime - time > timeout)
            return true;
        else
            return false;
    }

    public final void setTimeout(int ms)
    {
        timeout = ms;
    }

    /**
     * With interval 1500 and last attack at 0, time 1500 returns false and 1501 returns true and
     * records 1501.
     */
    public final boolean checkAttackReady(long time)
    {
        if(time - lastAttackTime > attackInterval)
        {
            lastAttackTime = time;
            return true;
        } else
        {
            return false;
        }
    }

    public final GameObject getActor()
    {
        return actor;
    }

    /**
     * The pending actor stands in only for moveType 2 and only while it exists and is enabled.
     */
    public final GameObject getActiveActor()
    {
        if(moveType == 2 && pendingActor != null && !pendingActor.disabled)
            return pendingActor;
        else
            return actor;
    }

    public final void setBaseX(int x)
    {
        actor.posX = baseX = (short) x;
    }

    public final void setBaseY(int y)
    {
        actor.posY = baseY = (short) y;
    }

    /**
     * Does nothing while moveEnabled is cleared by handleCommand codes 105 or 107.
     */
    public final void shiftX(int dx)
    {
        if(moveEnabled)
        {
            baseX += dx;
            actor.posX = baseX;
        }
    }

    public final void shiftY(int dy)
    {
        if(moveEnabled)
        {
            baseY += dy;
            actor.posY = baseY;
        }
    }

    public final int getBaseX()
    {
        return baseX;
    }

    public final int getBaseY()
    {
        return baseY;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getIconParam()
    {
        return actor.params[1];
    }

    /**
     * Switching actors disables the old one, enables the new one and places it at the base
     * position; the action is set in either case.
     */
    public final void engageActor(GameObject object, int animCode, boolean restart)
    {
        if(actor != object)
        {
            actor.disabled = true;
            object.disabled = false;
            attachActor(object);
            object.posX = baseX;
            object.posY = baseY;
        }
        object.setAction(animCode, restart);
    }

    /**
     * For most types the animations form blocks of four directions: idle 0-3, walk 4-7, attack
     * 8-11, this frame 12-15, hurt 16; types 21 and 22 use fixed codes.
     */
    public final int getHitFrame()
    {
        if(actor.typeId == 21)
            return 2;
        if(actor.typeId == 22)
            return 2;
        else
            return 12 + direction;
    }

    public final int getWalkAnim(int dir)
    {
        if(actor.typeId == 21)
            return 0;
        if(actor.typeId == 22)
            return 0;
        else
            return 4 + dir;
    }

    public final int getIdleAnim(int dir)
    {
        if(actor.typeId == 21)
            return 0;
        if(actor.typeId == 22)
            return 0;
        else
            return 0 + dir;
    }

    public final int getAttackAnim(int dir)
    {
        if(actor.typeId == 21)
            return 1;
        if(actor.typeId == 22)
            return 1;
        else
            return 8 + dir;
    }

    public final int getHurtAnim()
    {
        if(actor.typeId == 21)
            return 4;
        if(actor.typeId == 22)
            return 4;
        else
            return 16;
    }

    /**
     * Always 0; randomDelayValue gives the difficulty-based value.
     */
    public static int randomDelay()
    {
        return 0;
    }

    /**
     * Event 1 selects the hit effect, jittered up to 2 pixels sideways and lifted half the height;
     * any other event selects the ground effect one pixel down.
     */
    public final void setAnimation(int event, int frameCode, boolean animTrigger)
    {
        if(event == 1)
        {
            spriteObject = GameObject.objects[Config.hitEffectIndex];
            animation = spriteObject.sprite;
            offsetX = (short) Game.random(-2, 2);
            offsetY = (short) -(height >> 1);
        } else
        {
            spriteObject = GameObject.objects[Config.groundEffectIndex];
            animation = spriteObject.sprite;
            offsetX = 0;
            offsetY = 1;
        }
        hidden = false;
        // The sprite and offsets switch either way, but the animation restarts only when forced or
        // when the code changes.
        if(!animTrigger && animId == frameCode)
            return;
        animId = (short) frameCode;
        frameCounter = 0;
        frameIndex = (short) animation.getFrameId(animId, 0);
        frameTicks = 0;
        animDone = false;
    }

    /**
     * render skips drawSprite while hidden is set.
     */
    public final void markDying()
    {
        hidden = true;
    }

    public final void setAttackAnim(int enemyId, boolean animTrigger)
    {
        animation = Sprite.sprites[7];
        offsetX = 0;
        offsetY = 0;
        int animCode;
        // The id splits into tier and enemy; 4007 gives tier 4, enemy 7 and code 1, and 2 gives
        // tier 0, enemy 2 and no change of code.
        int tier = enemyId / 1000;
        int enemy = enemyId % 1000;
        // In Java -1 / 1000 is 0, so without this -1 would fall into tier 0 with enemy -1 and
        // return; as tier -1 it gets code 3.
        if(enemyId == -1)
            tier = -1;
        if(forceAnim)
            animCode = 2;
        else
        if(tier == 0)
        {
            if(enemy == 0)
            {
                animCode = 4;
            } else
            if(enemy == 1)
            {
                animCode = 5;
            } else
            {
                // The sprite and offsets were already replaced above, only the animation code
                // stays.
                return;
            }
        } else
        if(tier == 1)
        {
            animCode = 6;
        } else
        if(tier == 2)
        {
            animCode = 7;
        } else
        if(tier == 3)
        {
            animCode = 8;
        } else
        if(tier == 4)
        {
            if(enemy < 6)
                animCode = 0;
            else
                animCode = 1;
        } else
        {
            animCode = 3;
        }
        hidden = false;
        if(!animTrigger && animId == animCode)
        {
            return;
        } else
        {
            animId = (short) animCode;
            frameCounter = 0;
            frameIndex = (short) animation.getFrameId(animId, 0);
            frameTicks = 0;
            animDone = false;
            return;
        }
    }

    /**
     * Needs spriteObject for the flip flags; render checks it for null before calling.
     */
    public final void drawSprite(Graphics g, int cameraX, int cameraY)
    {
        animation.drawFrame(true, -1, g, (baseX + offsetX) - cameraX,  (baseY + offsetY) - cameraY, spriteObject.flipX, spriteObject.flipY, frameIndex, 0, true);
    }

    /**
     * One call per tick; with frames lasting 2 ticks the frame changes every second call, and
     * after the last frame the animation wraps when looping or stays on the last frame, setting
     * animDone in both cases.
     */
    public final void advanceFrame()
    {
        frameTicks++;
        if(frameTicks < animation.getFrameDuration(animId, frameCounter))
            return;
        frameCounter++;
        if(frameCounter >= animation.getFrameCount(animId))
        {
            animDone = true;
            if(animLoop)
                frameCounter = 0;
            else
                frameCounter--;
        }
        frameIndex = (short) animation.getFrameId(animId, frameCounter);
        frameTicks = 0;
    }


    /**
     * Draws this character relative to the camera, with its health bar,
     * status icon, effect sprite and any pending projectile.
     * 
     * @param g graphics
     * @param cameraX camera offset x coord
     * @param cameraY camera offset y coord
     */
    public final void render(Graphics g, int cameraX, int cameraY) {
        // Centered actors in view mode 4 only blink, skipping the health bar, icon, projectile and
        // the rendered flag.
        if(actor.centered && Game.viewMode == 4) {
            renderBlink(g, cameraX, cameraY);
            return;
        }

        // chooseTarget reads this: before the first render a far target point is jumped to
        // directly.
        rendered = true;

        if (!dead) {
            // Negated offsets, because drawHealthBar adds them to the actor position.
            drawHealthBar(g, -cameraX, -cameraY);
            if (getIconParam() >= 0 && category == 4 && !actor.disabled) { // icon
                int icon = getIconParam() - 1; //offset the 0 index
                int iconX = actor.posX - cameraX;
                int iconY = (actor.posY - cameraY) - height - 2;
                // Icon parameter 9 shows icon 5 and parameter 0 shows icon 8; others show
                // parameter minus one.
                if (icon == 8) {
                    icon = 5;
                } else if (icon == -1) {
                    icon = 8;
                }
                
                Game.getIcons().drawIcon(g, icon, iconX, iconY);
            }
        }

        if(spriteObject != null && !hidden) {

             // Draw the sprite.
            drawSprite(g, cameraX, cameraY);
        }

        // The type 9 shot set up in tryAttack is launched here once the actor's attack animation
        // is past its second frame.
        if(actor.typeId == 9 && effectPending && actor.frameIndex > 1) {
            effectPending = false;
            Game.projectiles.launch(this, getCenterX(), getCenterY(), Game.directionTo(actor, target.getActor()), 5, direction, Game.getEffectSprite());
        }
    }

    /**
     * Returns a random value from two below the difficulty up to the difficulty, but at least 1.
     * 
     * @return    Positive random delay value
     */
    public static int randomDelayValue()
    {
        // With difficulty 1 the range is -1 to 1 and any result below 1 becomes 1.
        byte difficulty = Game.difficulty;
        int delay;
        if((delay = Game.random(difficulty - 2, difficulty)) < 1)
            delay = 1;
        return delay;
    }

    public final void setAttackX(int x)
    {
        attackX = (short) x;
    }

    public final void setAttackY(int y)
    {
        attackY = (short) y;
    }

    public final void addHealth(int amount)
    {
        curHealth += amount;
        int maxHealth;
        // Only the top is clamped: 95 plus 10 with a maximum of 100 gives 100.
        if(curHealth >= (maxHealth = getMaxHealth()))
            curHealth = maxHealth;
    }

    public final int getMaxHealth()
    {
        return maxHealth;
    }

    public final int getDefense()
    {
        return defense;
    }

    public final int getSpeed()
    {
        return speed;
    }

    public final int getRange()
    {
        return rangeVal;
    }

    public final int getPower()
    {
        return power;
    }

    public final int getMana()
    {
        return mana;
    }

    public final int getLevel()
    {
        return level;
    }

    @Override
    public void release()
    {
        // Must run before actor is cleared, since clearActorFlag reads actor.
        clearActorFlag();
        actor = null;
        longTable = null;
        shortTable = null;
        spriteObject = null;
        animation = null;
        pendingActor = null;
    }

    public final void drawHealthBar(Graphics g, int cameraX, int cameraY)
    {
        // The bar appears only in view mode 4 and only for actors with noCollide set.
        if(Game.viewMode != 4)
            return;
        // cameraX and cameraY arrive already negated; the 22 by 4 panel is centered on posX at
        // posY.
        int barX = (cameraX + actor.posX) - 11;
        int barY = cameraY + actor.posY;
        if(!actor.noCollide)
            return;
        Sprite.drawPanel(g, barX, barY, 22, 4);
        g.setColor(0);
        g.drawRect(barX, barY, 21, 3);
        if(dead)
            return;
        if(team == 0)
            g.setColor(5492991);
        else
        if(mode == 4 || category == 4)
            g.setColor(0xff0000);
        else
            g.setColor(1832275);
        // The fill is 20 pixels at full health; 50 of 100 gives 10. The colour above depends on
        // team 0 first, then on mode or category 4.
        g.fillRect(barX + 1, barY + 1, (20 * curHealth) / maxHealth, 2);
        drawOverlay(g, cameraX, cameraY);
    }

    /**
     * With facingCheck the goal is the other area's target point and no attack is tried; otherwise
     * it is the other actor's position and tryAttack runs before any move.
     */
    public final void chooseTarget(Game game, Area targetArea, boolean facingCheck)
    {
        int targetX, targetY;
        if(facingCheck)
        {
            targetX = targetArea.getTargetX();
            targetY = targetArea.getTargetY();
        } else
        {
            targetX = targetArea.getActor().posX;
            targetY = targetArea.getActor().posY;
        }
        int distX = targetX - actor.posX;
        int distY = targetY - actor.posY;
        int axis = pickAxis(facingCheck, Math.abs(distX), Math.abs(distY));
        if(!facingCheck && tryAttack(game, targetArea, distX, distY))
            return;
        int dist;
        // A target point very close, or far away before this character was first drawn, is reached
        // by jumping there and playing the walk animation.
        if(facingCheck && ((dist = Game.distance(distX, distY)) < 5 || dist > 64 && !rendered))
        {
            setBaseX(targetX);
            setBaseY(targetY);
            int walkAnim = getWalkAnim(direction);
            engageActor(actor, walkAnim, false);
            return;
        } else
        {
            dispatchPhase(game, axis, distX, distY);
            return;
        }
    }

    /**
     * Returns 1 for the horizontal axis and 2 for the vertical one; equal gaps are split at
     * random.
     */
    public final int pickAxis(boolean ranged, int absDistX, int absDistY)
    {
        int axis;
        // A moveType 1 melee character already inside its reach on both axes lines up instead;
        // with baseStep 4, gaps 10 and 6 pick the vertical axis, gaps 3 and 8 pick it too.
        if(moveType == 1 && !ranged && hitHeight > absDistX && hitHeight > absDistY)
        {
            if(absDistX > absDistY && absDistY > baseStep || absDistX < baseStep)
                axis = 2;
            else
                axis = 1;
        } else
        if(absDistX > absDistY)
            axis = 1;
        else
        if(absDistX < absDistY || Game.random(0, 1) >= 1)
            axis = 2;
        else
            axis = 1;
        return axis;
    }

    /**
     * Returns true when the caller must not move this tick: movement blocked, waiting for an
     * attack animation, attacking, pausing, or counting down.
     */
    public final boolean tryAttack(Game game, Area targetArea, int distX, int distY)
    {
        if(!canMove)
            return true;
        // While disabled after an attack, the character waits until its active actor's animation
        // finishes; then it is ready again and re-enabled, which also drops pendingActor.
        if(!enabled)
            if(getActiveActor().finished)
            {
                ready = true;
                setEnabled(true);
            } else
            {
                return true;
            }
        short hitW, hitH;
        // Type 1 movers swap the hit box when facing sideways
        if(moveType == 0 || moveType != 1)
        {
            hitW = hitWidth;
            hitH = hitHeight;
        } else
        if(direction != 0 && direction != 1)
        {
            hitW = hitHeight;
            hitH = hitWidth;
        } else
        {
            hitW = hitWidth;
            hitH = hitHeight;
        }
        // Facing up or down, the X gap must be 5 less than the width; facing sideways, the Y gap
        // must be 5 less than the height.
        if(direction == 0 || direction == 1)
        {
            if(hitH > Math.abs(distY) && hitW - 5 > Math.abs(distX))
            {
                // Negative counts alternate: attacks at 0 and -1 leave -2, which walks and becomes
                // -3, which attacks again.
                if(attackCount >= 0 || attackCount % 2 != 0)
                {
                    int dir;
                    if((dir = Game.directionOf(distX, distY)) > -1)
                        setFacing(dir);
                    if(team == 0)
                        ready = false;
                    int attackAnim = getAttackAnim(direction);
                    engageActor(actor, attackAnim, false);
                    int attackDuration = actor.sprite.getAnimDuration(attackAnim);
                    skipCooldown = true;
                    setCooldown(attackDuration << attackShift);
                    if(moveType == 2)
                        spawnPending(18, targetArea.getBaseX(), targetArea.getBaseY() + 4);
                    decAttackCount();
                    // Disabling makes the next calls wait at the enabled check until the attack
                    // animation ends.
                    setEnabled(false);
                    // The ranged enemy (type 9) hurts only by the shots that land, not here.
                    if(team != Game.hero.team && actor.typeId != 9)
                    {
                        Game.hero.underAttack = true;
                        Game.hero.setAttacker(this);
                    }
                    if(actor.typeId == 9)
                    {
                        effectPending = true;
                        target = targetArea;
                    }
                } else
                {
                    int walkAnim = getWalkAnim(direction);
                    engageActor(actor, walkAnim, false);
                    decAttackCount();
                }
                return true;
            }
        } else
        if((direction == 2 || direction == 3) && hitW > Math.abs(distX) && hitH - 5 > Math.abs(distY))
        {
            if(attackCount >= 0 || attackCount % 2 != 0)
            {
                int dir;
                if((dir = Game.directionOf(distX, distY)) > -1)
                    setFacing(dir);
                if(team == 0)
                    ready = false;
                int attackAnim = getAttackAnim(direction);
                engageActor(actor, attackAnim, false);
                int attackDuration = actor.sprite.getAnimDuration(attackAnim);
                skipCooldown = true;
                setCooldown(attackDuration << attackShift);
                if(moveType == 2)
                    spawnPending(18, targetArea.getBaseX(), targetArea.getBaseY() + 4);
                decAttackCount();
                setEnabled(false);
                if(team != Game.hero.team && actor.typeId != 9)
                {
                    Game.hero.underAttack = true;
                    Game.hero.setAttacker(this);
                }
                if(actor.typeId == 9)
                {
                    effectPending = true;
                    target = targetArea;
                }
            } else
            {
                int walkAnim = getWalkAnim(direction);
                engageActor(actor, walkAnim, false);
                decAttackCount();
            }
            return true;
        }
        // Out of reach with a count of 3 the character pauses one tick on the walk animation and
        // moves the count to 4.
        if(attackCount == 3)
        {
            int walkAnim = getWalkAnim(direction);
            engageActor(actor, walkAnim, false);
            incAttackCount();
            return true;
        }
        // At 4 or more the count resets to 0 and the character attacks wherever the target is.
        if(attackCount >= 4)
        {
            int attackAnim;
            resetAttackCount();
            ready = false;
            if(actor.typeId == 12)
                attackAnim = 18;
            else
                attackAnim = getAttackAnim(direction);
            engageActor(actor, attackAnim, false);
            int attackDuration = actor.sprite.getAnimDuration(attackAnim);
            skipCooldown = true;
            setCooldown(attackDuration << attackShift);
            if(moveType == 2)
                spawnPending(18, targetArea.getBaseX(), targetArea.getBaseY() + 4);
            setEnabled(false);
            if(team != Game.hero.team && actor.typeId != 9)
            {
                Game.hero.underAttack = true;
                Game.hero.setAttacker(this);
            }
            if(actor.typeId == 9)
            {
                effectPending = true;
                target = targetArea;
            } else
            if(actor.typeId == 11)
                Game.projectiles.launch(this, getCenterX(), getCenterY(), Game.directionTo(actor, targetArea.getActor()), 5, direction, actor.sprite);
            return true;
        }
        if(attackCount > 3)
        {
            incAttackCount();
            return true;
        } else
        {
            // Out of reach with a count below 3: the caller goes on to move.
            return false;
        }
    }

    private static int pickOtherDir(int excluded)
    {
        int dir;
        // Draws from 0 to 2 and shifts values at or above the excluded direction up by one, so
        // excluded is never returned. With excluded 2, the draws 0, 1 and 2 give 0, 1 and 3.
        if((dir = Game.random(0, 2)) >= excluded)
            dir++;
        return dir;
    }

    /**
     * A long burst lasts 3 to 5 ticks, a short one 1 or 2.
     */
    private void setPhase(int actionCode, boolean longRun)
    {
        if(longRun)
            burstLeft = Game.random(3, 5);
        else
            burstLeft = Game.random(1, 2);
        burstAction = actionCode;
    }

    /**
     * Continues the current burst, probing again in the stored direction.
     */
    private void startPhase(Game game, int dir)
    {
        int move = game.probeMove(actor, dir);
        runPhase(game, dir, move);
    }

    /**
     * The idle animation of the new direction plays while the move is applied, and each call uses
     * one tick of the burst.
     */
    private void runPhase(Game game, int dir, int move)
    {
        setFacing(dir);
        int idleAnim = getIdleAnim(dir);
        engageActor(actor, idleAnim, false);
        Game.moveCharacter(this, move);
        burstLeft--;
    }

    public final void dispatchPhase(Game game, int axis, int distX, int distY)
    {
        // A running burst ignores the axis and distances passed in.
        if(burstLeft > 0)
        {
            startPhase(game, burstAction);
            return;
        }
        if(burstMode != -1)
            axis = burstMode;
        switch(axis)
        {
        case 1:
            if(distX > 0)
            {
                int rightMove;
                // The low 12 bits of a probe result hold the step, matching updateState's
                // direction << 12 | step packing; less than baseStep means the way is blocked.
                if(((rightMove = game.probeMove(actor, 3)) & 0xfff) < baseStep)
                {
                    // Blocked moving right: the next decision uses the vertical axis, and a 3 to 5
                    // tick burst in one of directions 0 to 2 starts; its first tick faces the new
                    // direction but passes the value probed toward the right.
                    burstMode = 2;
                    setPhase(pickOtherDir(3), true);
                    runPhase(game, burstAction, rightMove);
                    return;
                }
                // A free way clears any forced axis and moves 1 or 2 ticks toward the target.
                burstMode = -1;
                setPhase(3, false);
                runPhase(game, burstAction, rightMove);
                return;
            }
            int leftMove;
            if(((leftMove = game.probeMove(actor, 2)) & 0xfff) < baseStep)
            {
                burstMode = 2;
                setPhase(pickOtherDir(2), true);
                runPhase(game, burstAction, leftMove);
                return;
            }
            burstMode = -1;
            setPhase(2, false);
            runPhase(game, burstAction, leftMove);
            return;

        case 2:
            if(distY > 0)
            {
                int downMove;
                if(((downMove = game.probeMove(actor, 1)) & 0xfff) < baseStep)
                {
                    burstMode = 1;
                    setPhase(pickOtherDir(1), true);
                    runPhase(game, burstAction, downMove);
                    return;
                }
                burstMode = -1;
                setPhase(1, false);
                runPhase(game, burstAction, downMove);
                return;
            }
            int upMove;
            if(((upMove = game.probeMove(actor, 0)) & 0xfff) < baseStep)
            {
                burstMode = 1;
                setPhase(pickOtherDir(0), true);
                runPhase(game, burstAction, upMove);
                return;
            }
            burstMode = -1;
            setPhase(0, false);
            runPhase(game, burstAction, upMove);
            return;

        // Moves one probed step on each axis in the same tick and faces the vertical direction; no
        // burst is started or used.
        case 3:
        {
            int horizMove;
            if(distX > 0)
            {
                horizMove = game.probeMove(actor, 3);
            } else
            {
                horizMove = game.probeMove(actor, 2);
            }
            Game.moveCharacter(this, horizMove);
            int vertMove;
            int facing;
            if(distY > 0)
            {
                vertMove = game.probeMove(actor, 1);
                facing = 1;
            } else
            {
                vertMove = game.probeMove(actor, 0);
                facing = 0;
            }
            setFacing(facing);
            int facingAnim = getIdleAnim(facing);
            engageActor(actor, facingAnim, false);
            Game.moveCharacter(this, vertMove);
            return;
        }
        }
        // Reached only for an axis value other than 1, 2 or 3, because every case returns first.
        burstMode = -1;
    }

    /**
     * Steers toward this character's own target point.
     */
    public final void updateAi(Game game)
    {
        int distX = targetX - actor.posX;
        int distY = targetY - actor.posY;
        int axis;
        // Same axis rule as pickAxis without the hit-box case: the longer axis goes first,
        // and a tie is decided at random.
        if(Math.abs(distX) > Math.abs(distY))
            axis = 1;
        else
        if(Math.abs(distX) < Math.abs(distY) || Game.random(0, 1) >= 1)
            axis = 2;
        else
            axis = 1;
        dispatchPhase(game, axis, distX, distY);
    }

    public final boolean chooseTargetFrom(Game game, Area targets[], int mode, boolean blocking)
    {
        int minScore = -1;
        int bestSlot = -1;
        // Keeps the smallest score; -1 marks an untargetable area and is skipped, and on equal
        // scores the earlier slot wins.
        for(int slot = 0; slot < targets.length; slot++)
        {
            int score;
            if((score = scoreTarget(game, targets[slot], mode)) == -1)
                continue;
            if(minScore == -1 || score < minScore)
            {
                minScore = score;
                bestSlot = slot;
            }
        }

        if(bestSlot == -1)
            return false;
        else
            return isInRange(game, targets[bestSlot], minScore, mode, blocking);
    }

    public final boolean tryTarget(Game game, Area area, int mode, boolean blocking)
    {
        int score = scoreTarget(game, area, mode);
        return isInRange(game, area, score, mode, blocking);
    }

    /**
     * Only the score and this character's own fields decide the result.
     */
    public final boolean isInRange(Game game, Area area, int score, int mode, boolean blocking)
    {
        if(mode == 2)
        {
            if(score > altRange && !lockedOut)
                return false;
            else
                return true;
        }
        // Distance from this character's target point; leaving it farther than retreatDist clears
        // lockedOut.
        int dist = Game.distance(actor.posX - targetX, actor.posY - targetY);
        if(dist > retreatDist)
            lockedOut = false;
        if(score > engageRange && !lockedOut)
            return false;
        else
            return true;
    }

    /**
     * Distance to the area's actor, or -1 if it can't be targeted. In mode 2 the
     * distance is measured from a point one height ahead in the facing direction.
     */
    public final int scoreTarget(Game game, Area area, int mode)
    {
        if(area == null || isBlocked(area))
            return -1;
        if(mode == 2)
        {
            int anchorX = actor.posX;
            int anchorY = actor.posY;
            // The anchor moves by height on either axis; with height 30 facing left it sits 30
            // pixels to the left.
            switch(direction)
            {
            case 0:
                anchorY -= height;
                break;

            case 1:
                anchorY += height;
                break;

            case 2:
                anchorX -= height;
                break;

            case 3:
                anchorX += height;
                break;
            }
            return Game.distance(anchorX - area.getActor().posX, anchorY - area.getActor().posY);
        } else
        {
            return Game.distance(actor.posX - area.getActor().posX, actor.posY - area.getActor().posY);
        }
    }

    /**
     * Self, dead areas and areas whose actor is disabled are never targeted.
     */
    private boolean isBlocked(Area area)
    {
        if(!area.equals(this) && !area.dead && !area.getActor().disabled)
            return false;
        else
            return true;
    }

    public final void updateState(Game game)
    {
        switch(aiMode)
        {
        // Mode 1 picks a random phase when fresh; the next phaseCount ticks then move one probed
        // step in the facing direction when subState is 0, or only count down when it is 1.
        case 1:
            if(freshState)
            {
                int stateType = Game.random(0, 1);
                phaseCount = pickState(stateType);
                freshState = false;
                return;
            }
            if(phaseCount <= 0)
            {
                freshState = true;
                return;
            }
            switch(subState)
            {
            case 0:
            {
                int move = game.probeMove(actor, direction);
                Game.moveCharacter(this, move);
                break;
            }

            default:
                break;
            }
            phaseCount--;
            return;

        case 2:
        case 5:
        case 6:
        case 7:
        case 9:
            // The scripted modes need a script and do nothing without one.
            if(script == null)
                return;
            if(freshState)
            {
                int stateType = Game.random(0, 1);
                switch(stateType)
                {
                case 0:
                    // Follows the script: phaseCount becomes the scripted distance and the
                    // character faces that direction.
                    int idleDir = chooseNextMove();
                    startIdle(idleDir);
                    subState = 0;
                    freshState = false;
                    return;

                case 1:
                    // A walk phase in a random direction; on the next tick subState 1 ends it at
                    // once.
                    subState = 1;
                    phaseCount = startMove(Game.random(0, 3));
                    freshState = false;
                    return;
                }
                return;
            }
            if(phaseCount <= 0)
            {
                freshState = true;
                return;
            }
            switch(subState)
            {
            case 0:
                // The step per tick is actor.step, the value the step setters write. With
                // step 4 and phaseCount 10 the moves are 4, 4, then 2.
                int step = getStep();
                if(step > phaseCount)
                    step = phaseCount;
                phaseCount -= step;
                // Packs the facing direction above the 12 step bits, the format probeMove results
                // use.
                step = direction << 12 | step;
                Game.moveCharacter(this, step);
                break;

            case 1:
                freshState = true;
                phaseCount = 0;
                break;
            }
            return;
        }
    }

    /**
     * Returns the phase length: 2 to 6 for an idle phase, 1 to 5 for a move, or 0 when startMove
     * refuses in mode 4.
     */
    private int pickState(int stateType)
    {
        int duration = 0;
        switch(stateType)
        {
        case 0:
            int idleDir = Game.random(0, 3);
            duration = startIdle(idleDir);
            subState = 0;
            break;

        case 1:
            int moveDir = Game.random(0, 3);
            duration = startMove(moveDir);
            subState = 1;
            break;
        }
        return duration;
    }

    /**
     * A direction outside 0 to 3 only sets the facing and keeps the current animation.
     */
    private int startIdle(int dir)
    {
        int duration = Game.random(2, 6);
        setFacing(dir);
        switch(dir)
        {
        case 0:
            engageActor(actor, getIdleAnim(0), false);
            break;

        case 1:
            engageActor(actor, getIdleAnim(1), false);
            break;

        case 2:
            engageActor(actor, getIdleAnim(2), false);
            break;

        case 3:
            engageActor(actor, getIdleAnim(3), false);
            break;
        }
        return duration;
    }

    public final int startMove(int dir) {

        // Mode 4 characters do not start a walk and keep their facing.
        if(mode == 4)
            return 0;

        int duration = Game.random(1, 5);
        setFacing(dir);
        switch(dir) {
            case 0:
                engageActor(actor, getWalkAnim(0), false);
                break;
    
            case 1:
                engageActor(actor, getWalkAnim(1), false);
                break;
    
            case 2:
                engageActor(actor, getWalkAnim(2), false);
                break;
    
            case 3:
                engageActor(actor, getWalkAnim(3), false);
                break;
        }
        return duration;
    }

    public final void clearPendingActor()
    {
        pendingActor = null;
    }

    private void spawnPending(int animCode, int x, int y)
    {
        // A pending actor that is still enabled is left where it is.
        if(pendingActor == null || pendingActor.disabled)
        {
            allocatePendingActor();
            pendingActor.setAction(animCode, true);
            pendingActor.posX = x;
            pendingActor.posY = y;
        }
    }

    // Reuses a free slot of the shared object pool, growing the pool by five when it is full.
    private void allocatePendingActor()
    {
        int slot = 0;
        // Takes the first null or disabled slot; slot ends equal to groupCount only when every
        // slot is busy.
        if(GameObject.groups != null)
        {
            short groupCount = GameObject.groupCount;
            for(int group = 0; group < groupCount; group++)
            {
                if(GameObject.groups[group] == null || GameObject.groups[group].disabled)
                {
                    slot = group;
                    break;
                }
                slot++;
            }
            // A full pool of 5 grows to 10 and the new object goes in slot 5.
            if(slot == groupCount)
            {
                GameObject groups[] = GameObject.groups;
                GameObject.groups = new GameObject[groupCount + 5];
                System.arraycopy(groups, 0, GameObject.groups, 0, groupCount);
                GameObject.groupCount += 5;
                GameObject.groups[slot] = new GameObject();
            } else
            if(GameObject.groups[slot] == null)
                GameObject.groups[slot] = new GameObject();
        } else
        {
            // First use creates a pool of 5 and uses slot 0.
            GameObject.groups = new GameObject[5];
            GameObject.groupCount = 5;
            GameObject.groups[0] = new GameObject();
        }
        // Starts as a copy of this character's actor, with targetIndex -1 and enabled.
        GameObject.groups[slot].copyStateFrom(actor);
        GameObject.groups[slot].targetIndex = -1;
        GameObject.groups[slot].disabled = false;
        pendingActor = GameObject.groups[slot];
    }

    /**
     * With more than 5 life ticks left the sprite always shows; after that it blinks faster each
     * cycle down to a period of 2, and the frame advances on every call.
     */
    public final void renderBlink(Graphics g, int cameraX, int cameraY)
    {
        if(lifeTicks > 5)
            drawSprite(g, cameraX, cameraY);
        else
        {
            if(blinkCounter > 0)
            {
                blinkCounter--;
            } else
            {
                blinkPeriod--;
                if(blinkPeriod < 2)
                    blinkPeriod = 2;
                blinkCounter = blinkPeriod;
            }
            // With period 5 the counter runs 5, 4, 3 (drawn) and 2, 1, 0 (hidden) before the
            // period drops to 4.
            if(blinkCounter > blinkPeriod / 2)
                drawSprite(g, cameraX, cameraY);
        }
        advanceFrame();
    }

    public final void updateTimers()
    {
        // Only centered actors age; once per second lifeTicks drops, and at 0 the actor's object
        // is removed by its targetIndex.
        if(!actor.centered)
            return;
        long curTime;
        if((curTime = Game.currentTime) - lastTickTime > 1000L)
        {
            lastTickTime = curTime;
            lifeTicks--;
            if(lifeTicks <= 0)
                Game.removeObject(actor.targetIndex);
        }
    }

    public final void clearActorFlag()
    {
        actor.centered = false;
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    /**
     * Called from the static initializer; clears does the same reset.
     */
    public static void cinitclone()
    {
        instanceCount = 0;
    }


    public static void clears()
    {
        instanceCount = 0;
    }
}
