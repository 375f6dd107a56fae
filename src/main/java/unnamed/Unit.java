package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A defender at one of the house's posts; it shoots bullets of its own type at the demolishers.
 */
public final class Unit extends Actor {

    /** One picture for each unit type. */
    private static Image[] images = new Image[6];

    int level;
    int attack;
    int speed;
    int range;

    /** Frames left before the next shot. */
    private int reload;

    /**
     * Puts a level-0 unit on a post.
     *
     * @param type the unit type, 0 to 5, which is also its bullet type
     * @param post the post, 0 to 2, of those Base.drawSlots draws
     */
    public Unit(Battle battle, int type, int post) {
        super(battle);
        this.type = type;
        // Base.slots holds x, y pairs by post, so post 1 reads slots[2] and slots[3].
        posX = battle.house.posX + Base.offset[0] + Base.slots[post << 1] + 15;
        posY = battle.house.posY + Base.offset[1] + Base.slots[(post << 1) + 1] + 8;
        setLevel(0);
    }

    /**
     * Sets the level and takes that level's attack, speed and range from UnitTable.
     */
    public final void setLevel(int level) {
        this.level = level;
        attack = UnitTable.properties[type][level][2];
        speed = UnitTable.properties[type][level][3];
        range = UnitTable.properties[type][level][11];
    }

    /**
     * Once reloaded, launches a free bullet at the nearest demolisher in range.
     */
    public final void step() {
        if (reload > 0) {
            reload--;
            return;
        }
        int target = -1;
        // Starting at range + 1 lets a demolisher exactly range away qualify.
        int nearest = range + 1;
        for (int i = 0; i < battle.demolishers.length; i++) {
            Demolisher enemy = battle.demolishers[i];
            // Only the horizontal distance counts.
            int distance = Math.abs(enemy.posX - posX);
            // With strict <, a tie keeps the lower index.
            if (enemy.canHit() && distance < nearest) {
                nearest = distance;
                target = i;
            }
        }
        int slot;
        // With no target or no free bullet, reload stays 0 and the unit tries again next frame.
        if (target >= 0 && (slot = Battle.findFreeSlot(battle.bullets)) >= 0) {
            Demolisher enemy = battle.demolishers[target];
            // The target's speed goes along so the bullet can lead a walking demolisher.
            battle.bullets[slot].launch(type, attack, posX, posY - 20, target, enemy.posX,
                    enemy.posY, enemy.velX);
            // speed must not be 0. For example, speed 4 reloads in 12 frames.
            reload = 48 / speed;
            battle.playSound(3);
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.drawImage(images[type], posX - TowerDefenseCanvas.scrollX,
                posY - TowerDefenseCanvas.shakeOffset, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Load images.
     */
    public static void loadImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = ImageLoader.loadImage("/u/" + i + ".png");
        }
    }
}
