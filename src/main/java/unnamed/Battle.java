package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One battle: the house, the demolishers that come for it, the units that defend it, and their
 * bullets and effects.
 */
public final class Battle {

    /** TowerDefenseCanvas's action bit for the * key. */
    private static final int ACTION_STAR = 1024;

    /** The number of posts on the house, as Base.drawSlots draws them. */
    private static final int POSTS = 3;

    /** The house's ground position {x, y}. */
    int[] startPos = new int[]{125, 296};

    Base house;

    int coins;

    /** The units in the battle, at most one of each type. */
    Vector units = new Vector();

    /** The demolisher pool. */
    Demolisher[] demolishers = new Demolisher[10];

    /** The bullet pool. */
    Bullet[] bullets = new Bullet[20];

    /** The effect pool. */
    Effect[] effects = new Effect[20];

    private int level;

    /** How many demolishers the level sends, and how many have come. */
    private int total;
    private int spawned;

    /** Frames until the next demolisher comes. */
    private int spawnTimer;

    /**
     * Instantiates a new battle.
     */
    public Battle() {
        house = new Base(this);
        for (int i = 0; i < demolishers.length; i++) {
            demolishers[i] = new Demolisher(this);
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet(this);
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect(this);
        }
    }

    /**
     * Sets the chosen level up: the house, the starting coins and the level's demolishers, more of
     * them, tougher and faster as the level grows.
     *
     * @param level the level, 0 to 6
     */
    public final void startLevel(int level) {
        this.level = level;
        house.init();
        coins = 100;
        // Level 0 sends 6 demolishers and level 6 sends 18.
        total = 6 + 2 * level;
        spawned = 0;
        // The first demolisher comes after 20 frames.
        spawnTimer = 20;
    }

    /**
     * Runs one battle frame: a demolisher comes on the level's schedule, then the demolishers,
     * the units and the house move on.
     */
    public final void update() {
        int i;
        // With the pool full, the timer keeps counting below 0, so the demolisher comes on the
        // first frame a slot frees up.
        if (spawned < total && --spawnTimer <= 0 && (i = findFreeSlot(demolishers)) >= 0) {
            demolishers[i].start(level);
            spawned++;
            // Level 0 waits 50 frames between demolishers and level 6 waits 26.
            spawnTimer = 50 - 4 * level;
            playSound(4);
        }
        for (i = 0; i < demolishers.length; i++) {
            if (demolishers[i].isActive()) {
                demolishers[i].step();
            }
        }
        for (i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).step();
        }
        house.step();
    }

    public final void draw(Graphics g) {
        int w = TowerDefenseCanvas.screenWidth;
        int h = TowerDefenseCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0x203048);
        g.fillRect(0, 0, w, h);
        g.setColor(0x5a4630);
        // The ground fills from the house's ground line down and moves up with the shake offset.
        g.fillRect(0, startPos[1] - TowerDefenseCanvas.shakeOffset, w, h);
        house.draw(g);
        int i;
        for (i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).draw(g);
        }
        for (i = 0; i < demolishers.length; i++) {
            if (demolishers[i].isActive()) {
                demolishers[i].draw(g);
            }
        }
        // The posts are drawn after the demolishers so they stay on top. Bullets and effects come
        // last, over everything.
        house.drawSlots(g);
        for (i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].paint(g);
            }
        }
        for (i = 0; i < effects.length; i++) {
            if (effects[i].isActive()) {
                effects[i].paint(g);
            }
        }
    }

    /**
     * Each press of * raises the house's life by one, up to 100, while it stands.
     */
    public final void processInput() {
        // consumeKey comes first in the test, so it runs on every call whatever the house's life.
        if (TowerDefenseCanvas.consumeKey(ACTION_STAR) && house.blood > 0 && house.blood < 100) {
            house.blood++;
        }
    }

    /**
     * Every demolisher of the level has come and none is left, and the house stands.
     */
    public final boolean isStageCleared() {
        // The cheap counters are checked before the pool scan.
        if (spawned < total || house.blood <= 0) {
            return false;
        }
        for (int i = 0; i < demolishers.length; i++) {
            if (demolishers[i].isActive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The house has fallen and finished sinking.
     */
    public final boolean isGameOver() {
        // Life at 0 alone is not enough. The house must also have gone inactive, which happens
        // once its sinking ends.
        return house.blood <= 0 && !house.isActive();
    }

    public final void shake() {
        TowerDefenseCanvas.triggerShake(4, 4);
    }

    /**
     * Tells whether confirm can do something for this type: the coins cover the price of its next
     * step, the next level of the unit of this type or level 0 of a new one, and the unit is below
     * level 5.
     */
    public final boolean canAfford(int type) {
        Unit unit = findUnit(type);
        // next <= 5 is tested before the lookup, so a level-5 unit never reads row 6. Column 1 is
        // the price.
        int next = (unit == null) ? 0 : unit.level + 1;
        return next <= 5 && coins >= UnitTable.properties[type][next][1];
    }

    /**
     * A unit of this type is in units.
     */
    public final boolean hasUnit(int type) {
        return findUnit(type) != null;
    }

    /**
     * A post is free for a new unit.
     */
    public final boolean hasFreePost() {
        return units.size() < POSTS;
    }

    /**
     * Raises the unit of this type one level for that level's price.
     */
    public final void upgradeUnit(int type) {
        Unit unit = findUnit(type);
        // This needs a unit of this type below level 5, which is what canAfford checks.
        coins -= UnitTable.properties[type][unit.level + 1][1];
        unit.setLevel(unit.level + 1);
    }

    /**
     * Puts a new level-0 unit of this type on the first free post for its price.
     */
    public final void placeUnit(int type) {
        // The post is units.size() before the add, so posts fill 0, 1, 2 in order. The Unit
        // constructor reads Base.slots by post, so hasFreePost must hold.
        coins -= UnitTable.properties[type][0][1];
        units.addElement(new Unit(this, type, units.size()));
    }

    private Unit findUnit(int type) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.type == type) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Plays one of SoundManager's sounds once when sound is on.
     */
    final void playSound(int index) {
        if (TowerDefenseCanvas.player.isEnabled()) {
            TowerDefenseCanvas.player.play(index, 1);
        }
    }

    /**
     * Finds a free actor.
     *
     * @return the index of the first inactive actor in the pool, -1 when none
     */
    public static int findFreeSlot(Actor[] pool) {
        // First fit: the lowest free index is always the one reused.
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isActive()) {
                return i;
            }
        }
        return -1;
    }
}
