/**
 * One actor of the game: the player, an enemy, an enemy bullet, a player shot, a pickup or an
 * explosion. GameScreen keeps them in fixed pools and reuses a slot once active is cleared.
 */
public class Sprite {
    public int x;
    public int y;
    public boolean active;
    /**
     * For the player, the tests count 0 as still alive and only a value below 0 as a death.
     */
    public int hp;
    /** Power level 0..8 of the player, script row of an enemy, kind of a bullet. */
    public int kind;
    /** What an enemy drops, or the item a pickup gives. */
    public int dropKind;
    /** Enemy type. */
    public int type;
    public int hitW;
    public int hitH;
    /**
     * HP taken from what this sprite hits: an enemy bullet of damage 4 takes the player from 19 to
     * 15.
     */
    public int damage;
    /** Score of the player, kill value of an enemy. */
    public int points;
    public int speed;
    public int dx;
    public int dy;
    /** Death, bounce, burst or homing counter. */
    public int timer;
    /** Image part or state. */
    public int animFrame;
    /** Free 0..15 animation counter. */
    public int frameNo;
    /** Script step and the tick within it. */
    public int frame;
    public int frameTick;
    public boolean destroyed;
    public boolean pickedUp;
    /** Boss or boss part. */
    public boolean special;
    public boolean flipped;
    public boolean effecting;
    public int effectTimer;
    public int effectFrame;
    public int effectDx;
    public int effectDy;
    /**
     * Slot of a paired sprite in the other pool; the tests expect a killed enemy to clear the
     * bullet its link names.
     */
    public int link;
    public int direction;
    public int angle;
    public int slot;
    public boolean chasing;

    /**
     * Places the sprite and starts it afresh, no longer a boss: a slot that held one is reused by
     * the enemies after it. Frames start at 1: a script row holds the last frame at [2] and the type
     * at [3], so frame 0 is never played.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Setting active is what claims a pool slot, so this one call both takes a free slot and
        // resets it.
        active = true;
        destroyed = false;
        timer = 0;
        frame = 1;
        frameTick = 0;
        effecting = false;
        special = false;
    }

    /** Frees the slot of a destroyed enemy once its explosion has played. */
    public void update() {
        // Only active is cleared; every other field keeps its value until setPosition reuses the
        // slot.
        active = false;
    }
}
