package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A member of the demolition crew: it walks in from the right to the house and hits it.
 */
public final class Demolisher extends Actor {

    /** Frames between two hits on the house. */
    private static final int HIT_INTERVAL = 10;

    /** The frame strip: two walking frames, then two hitting frames, side by side. */
    private static Image image;

    private int life;
    private int coins;
    private int hitTimer;

    /**
     * Instantiates a new demolisher.
     */
    public Demolisher(Battle battle) {
        super(battle);
        index = -1;
    }

    /**
     * Sends the demolisher in from the right edge with the level's life, speed and reward.
     *
     * @param level the level, 0 to 6
     */
    public final void start(int level) {
        // The demolisher starts 12 px past the right edge, off screen.
        posX = TowerDefenseCanvas.screenWidth + 12;
        posY = battle.startPos[1];
        // Levels 0 to 2 walk 2 px a frame, levels 3 to 5 walk 3, and level 6 walks 4.
        velX = -(2 + level / 3);
        // Level 0 gives 20 life and 10 coins; level 6 gives 80 life and 22 coins.
        life = 20 + 10 * level;
        coins = 10 + 2 * level;
        mode = 0;
        frame = 0;
        hitTimer = 0;
        index = 0;
    }

    /**
     * Walks to the house front (mode 0), then hits the house every HIT_INTERVAL frames (mode 1)
     * while it stands.
     */
    public final void step() {
        frame++;
        if (mode == 0) {
            posX += velX;
            // The position is clamped so a fast walker stops exactly 22 px right of the house and
            // never passes it.
            if (posX <= battle.startPos[0] + 22) {
                posX = battle.startPos[0] + 22;
                velX = 0;
                mode = 1;
            }
        } else if (battle.house.blood > 0 && ++hitTimer >= HIT_INTERVAL) {
            hitTimer = 0;
            battle.house.updateBlood();
        }
    }

    public final boolean canHit() {
        return isActive() && life > 0;
    }

    /**
     * Takes attack off the life; at 0 the demolisher dies and its coins go to the battle.
     */
    public final void hit(int attack) {
        // hit does not check canHit itself. Callers test canHit first, which keeps the reward from
        // being paid twice.
        life -= attack;
        if (life <= 0) {
            life = 0;
            index = -1;
            battle.coins += coins;
            battle.playSound(2);
        }
    }

    public final void draw(Graphics g) {
        int w = image.getWidth() >> 2;
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        // The column is mode * 2 + (frame / 2) % 2, so the picture changes every two frames. For
        // example, mode 1 at frame 6 gives column 3.
        ImageLoader.drawRegion(g, (mode * 2 + (frame >> 1) % 2) * w, 0, w, image.getHeight(),
                posX - (w >> 1) - TowerDefenseCanvas.scrollX,
                posY - image.getHeight() - TowerDefenseCanvas.shakeOffset, 0, image);
    }

    /**
     * Load images.
     */
    public static void loadImages() {
        image = ImageLoader.loadImage("/d/0.png");
    }
}
