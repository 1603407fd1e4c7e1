/*
 * Loads every map object from the bundled resource into static arrays, decoding each record's
 * flags, position, bounding rectangle and attribute list. While loading it also records the hero
 * start, the hero and item indices, and the positions of objects flagged active. After loading,
 * linkSprites must run before any drawing or animation, because the sprite field is only filled
 * there or by copyStateFrom. Each tick, updateAll advances animations, update tests visibility
 * against a 320 by 360 view, and paintAt draws the object with any linked character and pending
 * effect; releaseAll and clears reset the shared statics.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends SceneObject
{
    /**
     * Number of slots in objects: the record count read from the resource plus Config.bonusCount.
     */
    public static short objectCount;
    public static GameObject[] objects;
    public static short objectCapacity;
    public static GameObject[] objectsCopy;
    public static short groupCount;
    public static GameObject[] groups;
    public short objectIndex;
    public short typeId;
    public short spriteIndex;
    public Sprite sprite;
    public byte step = 4;
    /**
     * Index into Game.characters of a linked character, or -1 for none; updateAll and paintAt act
     * on it only when it is zero or more.
     */
    public short targetIndex = -1;
    public short rectX1;
    public short rectY1;
    public short rectX2;
    public short rectY2;
    public short[] attributes;
    public Area area;
    public boolean locked = false;
    /**
     * Zero or more makes paintAt draw Game.pendingEffect at this object's base; paintAt puts it
     * back to -1 once that effect finishes.
     */
    public short pendingEffectIndex = -1;
    public boolean pendingHit = false;
    public static long lastTime;
    public static short activeCount; // count active
    /**
     * Positions in objects of records whose active flag (128) was set on load, trimmed to exactly
     * activeCount entries.
     */
    public static short[] activeIndices; 
    public byte[][] frameData;
    public int[] frameTimes;
    public long spawnTime;
    /**
     * -1 means no expiry; -2 disables the object at the end of its current animation cycle; a
     * positive value disables it once Game.currentTime minus spawnTime exceeds it.
     */
    public long expireTime = -1L;
    public static byte mapId;
    public int posX;
    public int posY;
    public boolean visible;
    /**
     * Palette passed to every sprite draw made through this class except the pending effect;
     * cinitclone sets it to 1 and clears sets it to 0.
     */
    public static int paletteId;
    public byte direction = 0;
    public short action;
    public short frameIndex;
    public short frame;
    public short frameTick;
    public boolean loop = true;
    public boolean finished;
    public boolean flipX;
    public boolean flipY;
 
    public boolean invincible;
    public boolean solid;
    public boolean dying;
    public boolean disabled;
    public boolean noCollide;
    public boolean active;
    public byte zOrder;
    
    /**
     * Any read failure is swallowed. The statics then stay partly filled from the records read so
     * far, and the stream is closed either way. Reads must follow the file layout: version, map
     * id, time, then objects.
     */
    public static void loadFromResource(int version) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(GameObject.class.getResourceAsStream("/sc.hy"));
            Game.setVersion(dis, version);
            mapId = Game.readByte(dis);
            lastTime = Game.readLong(dis);
            readAll(dis);
        }
        catch (Exception ex) {}
        finally {
            // When the stream was never created, close throws and that exception is caught too.
            try { dis.close(); } catch (Exception ex) {}
        }
    }

    private static void readAll(DataInputStream dis) throws Exception {

        objectCount = Game.readShort(dis);
        // The bonus slots are added before the arrays are sized, and the loop below reads one
        // record for every slot, bonus slots included.
        objectCount +=  Config.bonusCount;

        objects = new GameObject[objectCount];
        objectsCopy = new GameObject[objectCount];
        Game.slotIndices = new short[objectCount];

        Config.objectTotal = objectCount;
        Config.capacityTotal = objectCount;
        // Config.loopCount is the bound updateAll walks, so it has to match the array length set
        // here.
        Config.loopCount = objectCount;

        
        // Sized for the worst case of every object being active, then cut down to activeCount at
        // the end.
        short[] _activeIndices = new short[objectCount];
        activeCount = 0;
        for (int i = 0; i < objectCount; ++i) {
            GameObject object = objects[i]  = new GameObject();
            object.objectIndex = (short)i;
            object.readFields(dis);
            
            // Only the first record can mark the hero start, and only when its first attribute is
            // 1000; attributes[1] becomes the start id.
            if (i == 0 && object.attributes != null && object.attributes[0] == 1000) {
                Game.hasHeroStart = true;
                Game.heroStartId = object.attributes[1];
            }
            if (object.active) {
                // For attribute type 40, owning the slot keyed by attributes[1] enables the
                // object, and an empty reward pool entry at attributes[2] disables it; the pool
                // check runs second, so it wins when both apply.
                if (object.attributes != null && object.attributes[0] == 40) {
                    if (object.attributes[1] > -1 && Game.player.findSlot(Config.getSlotKey(object.attributes[1])) > -1) {
                        object.disabled = false;
                    }
                    if (object.attributes[2] > -1 && Registry.rewardPool[object.attributes[2]] == -1) {
                        object.disabled = true;
                    }
                }
                if (object.attributes != null && object.attributes[0] == 17) {
                    object.kind = 2;
                } else if (object.attributes != null && object.attributes[0] == 6 && object.attributes[6] > -1 && Game.player.findSlot(Config.getSlotKey(object.attributes[6])) > -1) {
                    object.disabled = !object.disabled;
                }
                // Inactive objects stay in objects but are left out of activeIndices.
                _activeIndices[activeCount++] = (short)i;
            }
        }
        activeIndices = new short[activeCount];
        System.arraycopy(_activeIndices, 0, activeIndices, 0, activeCount);
    }
    
    /**
     * Resets the load state and the Config and Game counters tied to it; unlike clears it keeps
     * objectCapacity, lastTime, mapId and paletteId.
     */
    public static void releaseAll() {
        objectCount = 0;
        objects = null;
        objectsCopy = null;
        activeCount = 0;
        activeIndices = null;
        groups = null;
        groupCount = 0;
        Config.heroIndex = 0;
        Config.objectTotal = 0;
        Config.capacityTotal = 0;
        Config.loopCount = 0;
        Config.itemIndex = 0;
        Game.slotIndices = null;
        Game.slotCount = 0;
    }
    
    /**
     * Record layout: int type, int sprite index, short action, short flags, six compact shorts for
     * position and rectangle, then an int byte length followed by the attributes.
     */
    private void readFields(DataInputStream dis) throws Exception {
        typeId = (short)Game.readInt(dis);
        spriteIndex = (short)Game.readInt(dis);
        action = Game.readShort(dis);
        // A later record matching these tests overwrites an index set by an earlier one.
        if (spriteIndex == 31) {
            Config.heroIndex = objectIndex;
        }
        if (typeId == 27) {
            Config.itemIndex = objectIndex;
        }
        // Each bit sets one boolean; for example flags 133 (128 + 4 + 1) gives active, solid and
        // flipX, with the rest false.
        short flags = Game.readShort(dis);
        this.flipX = ((flags & 1) != 0x0);
        this.flipY = ((flags & 2) != 0x0);
        this.solid = ((flags & 4) != 0x0);
        this.invincible = ((flags & 8) != 0x0);
        this.dying = ((flags & 16) != 0x0);
        this.disabled = ((flags & 32) != 0x0);
        this.noCollide = ((flags & 64) != 0x0);
        this.active = ((flags & 128) != 0x0);
        this.zOrder = 3;
        this.posX = Game.readCompactShort(dis);
        this.posY = Game.readCompactShort(dis);
        // The far corner (x2, y2) comes before the near corner (x1, y1) in the record, and both
        // are offsets from posX and posY.
        this.rectX2 = Game.readCompactShort(dis);
        this.rectY2 = Game.readCompactShort(dis);
        this.rectX1 = Game.readCompactShort(dis);
        this.rectY1 = Game.readCompactShort(dis);
        int byteLength;
        if ((byteLength = Game.readInt(dis)) > 0) {
            // Half the byte length gives the attribute count, so a length of 10 yields 5
            // attributes.
            int count = byteLength >> 1;
            this.attributes = new short[count];
            for (int i = 0; i < count; ++i) {
                this.attributes[i] = Game.readCompactShort(dis);
            }
        }
        else {
            // A zero or negative length leaves attributes null, which every attribute check in
            // readAll guards against, and skip moves past nothing for such a length.
            dis.skip(byteLength);
        }
    }
    
   
    
    public static void linkSprites() {
        for (int i = 0; i < objectCount; ++i) {
            // Sprite.sprites must already be filled, and every slot up to objectCount must hold an
            // object.
            objects[i].sprite = Sprite.sprites[objects[i].spriteIndex];
        }
    }
    
    /**
     * Copies the sprite, collision and state flags, kind, position and rectangle; flips, animation
     * state, type and attributes stay as they were.
     */
    public final void copyStateFrom(GameObject obj) {
        this.sprite = obj.sprite;
        this.spriteIndex = obj.spriteIndex;
        this.solid = obj.solid;
        this.invincible = obj.invincible;
        this.dying = obj.dying;
        this.disabled = obj.disabled;
        this.noCollide = obj.noCollide;
        this.active = obj.active;
        this.kind = obj.kind;
        this.posX = obj.posX;
        this.posY = obj.posY;
        this.rectX2 = obj.rectX2;
        this.rectY2 = obj.rectY2;
        this.rectX1 = obj.rectX1;
        this.rectY1 = obj.rectY1;
    }
    
    public final void update(int viewX, int viewY) {
        
         // The whole rectangle must fit in the window: with posX 100, rectX1 -10, rectX2 20 and
         // viewX 90, the span 90 to 120 fits inside 90 to 410, while a viewX of 95 would hide it.
         this.visible = (!this.disabled || this.locked) && (this.posX + rectX1 >= viewX && this.posX + rectX2 <= viewX + 320
                && this.posY + rectY1 >= viewY && this.posY + rectY2 <= viewY + 360);
    }
    
    public final void showIfActive() {
        // Can only turn visibility on, never off.
        if (this.active && !this.dying) {
            this.visible = true;
        }
    }
    
    public final int getPriority() {
        return this.posY;
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    /**
     * Reports the dying flag.
     */
    public final boolean isStatic() {
        return this.dying;
    }
    
    public final void drawFrame(Graphics g, int x, int y, boolean hFlip, boolean vFlip, int frameId, int dir) {
        sprite.draw(true,paletteId, g, x, y, hFlip, vFlip, frameId, dir, false);
    }
    /**
     * Same as the overload above, but the caller picks the first sprite argument, which that
     * overload always passes as true.
     */
    public final void drawFrame(boolean commonSprite, Graphics g, int x, int y, boolean hFlip, boolean vFlip, int frameId, int dir) {
        this.sprite.draw(commonSprite,paletteId, g, x, y, hFlip, vFlip, frameId, dir, false);
    }
    
    public static void updateAll() {
        if (!Game.isPlaying()) {
            return;
        }
        
        for (int i = 0; i < Config.loopCount; ++i) {
            GameObject obj;
            if ((obj = objects[i]) != null) {
                // Kind 5 objects and disabled objects neither animate nor drive their linked
                // character.
                if (obj.kind != 5) {
                    if (!obj.disabled) {
                        obj.advanceFrame();
                        if (obj.targetIndex >= 0) {
                            Character ch;
                            if ((ch = Game.characters[obj.targetIndex]).pendingActor != null) {
                                ch.pendingActor.advanceFrame();
                            }
                            // A character's effect (setAnimation) plays, and is hidden as soon
                            // as its animation is done, checked every tick it is not halted.
                            if (ch.animation != null && !ch.halted) {
                                if (Game.isPlaying()) {
                                    ch.advanceFrame();
                                }
                                if (ch.animDone) {
                                    ch.markDying();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draw order: overlay unless locked, the player when this object is the player's actor, the
     * linked character, the object itself anchored at its bottom edge, then the pending effect on
     * top.
     */
    public final void paintAt(Graphics g, int viewX, int viewY) {
        if (!this.locked) {
            this.renderOverlay(g, viewX, viewY);
        }
        if(Game.player != null && this.equals(Game.player.actor)) {
			Game.player.render(g, viewX, viewY);
		}
        if (this.targetIndex >= 0) {
            Game.characters[this.targetIndex].render(g, viewX, viewY);
        }
        
        Game.drawObject(g, this, this.posX - viewX, this.posY - viewY + this.rectY2);
        if (this.pendingEffectIndex >= 0) {
            GameObject effect;
            (effect = Game.pendingEffect)
                    .sprite.draw(true, -1, g, this.posX - viewX + 3,
                            this.posY - viewY + this.rectY2, effect.flipX,
                            effect.flipY, effect.frame, 0, true);
            // The effect only advances while the game is playing and ready, so it freezes in place
            // otherwise.
            if (Game.isPlaying() && Game.isReady()) {
                effect.advanceFrame();
            }
            if (effect.finished) {
                this.pendingEffectIndex = -1;
                Game.resetTarget();
            }
        }
    }
    
    public final void renderOverlay(Graphics g, int viewX, int viewY) {
        this.sprite.draw(true, paletteId, g, this.posX - viewX, this.posY - viewY,
                this.flipX, this.flipY, this.frame, this.direction, true);
    }
    
    /**
     * Does nothing unless the action changes or forceReset is set, so calling it every tick with
     * the same action does not restart the animation.
     */
    public final void setAction(int action, boolean forceReset) {
        if (!forceReset && this.action == action) {
            return;
        }
        this.action = (short)action;
        this.frameIndex = 0;
        this.frame = (short)this.sprite.getFrame(this.action, 0);
        this.frameTick = 0;
        this.finished = false;
    }
    
    /**
     * frameTick counts calls; with a frame time of 3 the frame moves on at the third call, then
     * the count restarts.
     */
    public final void advanceFrame() {
        ++this.frameTick;
        if (this.frameTick < this.sprite.getFrameTime(this.action, this.frameIndex)) {
            return;
        }
        this.pendingHit = false;
        ++this.frameIndex;
        if (this.frameIndex >= this.sprite.getFrameCount(this.action)) {
            // finished stays true after a looping wrap until setAction clears it; a non-looping
            // animation holds its last frame.
            this.finished = true;
            if (this.loop) {
                this.frameIndex = 0;
            } else {
                --this.frameIndex;
            }
            if (this.expireTime == -2L) {
                this.disabled = true;
                this.expireTime = -1L;
            }
        }
        this.frame = (short)this.sprite.getFrame(this.action, this.frameIndex);
        this.frameTick = 0;
        // Checked only on frame changes, so expiry lands on the first frame change after the
        // lifetime has passed, and the object then stops looping.
        if (this.expireTime > 0L && this.expireTime < Game.currentTime - this.spawnTime) {
            this.loop = false;
            this.expireTime = -1L;
            this.disabled = true;
        }
    }
    
    /**
     * Looks ahead within the current action without wrapping: with 4 frames and frameIndex 2,
     * offset 1 gives frame index 3, while offset 2 gives back the current frame.
     */
    public final int peekFrame(int offset) {
        if (this.frameIndex + offset < this.sprite.getFrameCount(this.action)) {
            return this.sprite.getFrame(this.action, this.frameIndex + offset);
        }
        return this.frame;
    }

    static {
        Static.regClass(19);
        cinitclone();
    }
    
    public static void cinitclone() {
        paletteId = 1;
    }
    
    /**
     * Unlike releaseAll, leaves the Config and Game fields alone and sets paletteId to 0 rather
     * than the 1 given by cinitclone.
     */
    public static void clears() {
        GameObject.objectCount = 0;
        GameObject.objects = null;
        GameObject.objectCapacity = 0;
        GameObject.objectsCopy = null;
        GameObject.groupCount = 0;
        GameObject.groups = null;
        GameObject.lastTime = 0L;
        GameObject.activeCount = 0;
        GameObject.activeIndices = null;
        GameObject.mapId = 0;
        GameObject.paletteId = 0;
    }
}
