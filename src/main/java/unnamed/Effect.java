package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A short animation where a bullet lands or the house falls; some also hit the demolishers near.
 */
public final class Effect extends Actor {

    /** The collapse of the house, which runs until it is stopped. */
    private static final int TYPE_COLLAPSE = 5;

    /** images[type], types 1 to 6: square frames side by side. */
    private static Image[] images = new Image[7];

    /**
     * Instantiates a new effect.
     */
    public Effect(Battle battle) {
        super(battle);
        index = -1;
    }

    /**
     * Starts the animation of a type with its foot at x, y; a bullet's landing plays its sound.
     *
     * @param mode 0 drawn mirrored, 1 as it is
     * @param frame the first frame
     * @param velY the vertical step a frame
     */
    public final void start(int mode, int type, int frame, int velY, int x, int y) {
        this.mode = mode;
        this.type = type;
        this.frame = frame;
        this.velY = velY;
        posX = x;
        posY = y;
        index = 0;
        // The collapse is silent; every other type plays sound 5.
        if (type != TYPE_COLLAPSE) {
            battle.playSound(5);
        }
    }

    /**
     * Starts the animation, and hits with attack every demolisher within dx, dy of x, y.
     */
    public final void start(int mode, int type, int frame, int x, int y, int dx, int dy,
                            int attack) {
        // Area effects stay in place, with velY 0.
        start(mode, type, frame, 0, x, y);
        for (int i = 0; i < battle.demolishers.length; i++) {
            Demolisher enemy = battle.demolishers[i];
            // The bounds are inclusive: a demolisher exactly dx away is hit. canHit skips free
            // slots and the dead.
            if (enemy.canHit() && Math.abs(enemy.posX - x) <= dx
                    && Math.abs(enemy.posY - y) <= dy) {
                enemy.hit(attack);
            }
        }
    }

    public final void stop() {
        index = -1;
    }

    /**
     * Draws the current frame and moves on; the last frame ends the effect, except the collapse,
     * which starts over.
     */
    public final void paint(Graphics g) {
        Image img = images[type];
        int size = img.getHeight();
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        // Frames are squares of the strip's height. Frame n starts at x = n * size and is drawn
        // with its foot at posX, posY.
        ImageLoader.drawRegion(g, frame * size, 0, size, size,
                posX - (size >> 1) - TowerDefenseCanvas.scrollX,
                posY - size - TowerDefenseCanvas.shakeOffset,
                mode == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, img);
        // The move comes after the draw, so the first frame shows at the start position.
        posY += velY;
        // The frame count is width / height; a 96 by 32 strip has 3 frames.
        if (++frame >= img.getWidth() / size) {
            if (type == TYPE_COLLAPSE) {
                frame = 0;
            } else {
                stop();
            }
        }
    }

    /**
     * Load images.
     */
    public static void loadImages() {
        for (int i = 1; i < images.length; i++) {
            images[i] = ImageLoader.loadImage("/e/" + i + ".png");
        }
    }
}
