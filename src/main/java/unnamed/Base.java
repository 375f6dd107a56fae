/*
 * Models the player's base as an actor with a blood count, a brief damage flash and a sinking
 * death. init places it at the battle's start position with 100 blood. Each updateBlood call moves
 * it to the broken or dead state through setState, which starts the explosion effect and shakes
 * the battle only when death begins. step advances the sink while dead, draw paints the body and
 * its effect, and drawSlots paints the three slot images, all offset by the canvas scroll and
 * shake values. loadImages must fill the frame array before any drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base ( Home Sweet Home )
 */
public final class Base extends Actor {

    /**
     * The Constant offset[index]
     */
    static int[] offset = new int[]{
        // base
        -171, -275
    };
    /**
     * The Constant slots[xy, xy, xy, xy...]
     */
    static int[] slots = new int[]{
        // slot
        92, 98, 57, 144, 80, 231
    };
    static final int STATE_DEAD = 2;
    /**
     * The base frames /base/0.png to /base/7.png.
     */
    private static Image[] frames = new Image[8];
    static final int STATE_BROKEN = 1;
    static final int STATE_NORMAL = 0;
    /**
     * The blood.
     */
    int blood;
    /**
     * Counts dead steps; draw uses its parity to alternate body frames 4 and 0, so the sinking
     * base flickers.
     */
    private int frameCount = 0;

    private int state;
    /**
     * Explosion effect for the death; init makes a new one each time, and draw paints it while it
     * is active.
     */
    private Effect effect;

    /**
     * Instantiates a new base.
     */
    public Base(Battle battle) {
        super(battle);
        // index -1 marks the base inactive until init sets it to 0.
        index = -1;
    }

    public final void init() {
        posX = battle.startPos[0];
        posY = battle.startPos[1];
        state = STATE_NORMAL;
        index = 0;
        blood = 100;
        velY = 0;
        frameCount = 0;
        effect = new Effect(battle);
    }

    /**
     * Each call costs one blood, so a fresh base survives 99 calls and dies on the 100th; blood is
     * clamped at 0, so later calls keep it at 0 and in the dead state.
     */
    public final void updateBlood() {
        blood = blood - 1;
        System.out.println("base blood=" + blood);
        if (blood <= 0) {
            blood = 0;
            setState(STATE_DEAD);
        } else {
            setState(STATE_BROKEN);
        }
    }

    private void setState(int state) {
        // Entering the current state again does nothing, so repeated hits while dead neither
        // restart the effect nor shake again.
        if (state == this.state) {
            return;
        }
        switch (state) {
            case STATE_DEAD:
                effect.start(0, 5, 0, 0, posX - 75, posY + 10);
                battle.shake();
                break;
        }
        this.state = state;
    }

    public final void step() {
        switch (state) {
            case STATE_NORMAL:
                break;

            case STATE_BROKEN:
                break;
            case STATE_DEAD:
                // The sink grows by 3 each step: velY runs 3, 6, 9, ... and is the whole drop, so
                // after n steps the base has sunk 3n pixels.
                velY = velY + 3;
                frameCount++;
                // the base has sunk below its start position
                if (posY + offset[1] - TowerDefenseCanvas.shakeOffset + velY > battle.startPos[1]) {
                    index = -1;
                    effect.stop();
                }
                break;
        }
    }

    public final void draw(Graphics g) {
        switch (state) {
            case STATE_NORMAL:
                g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
                // The body's left edge is posX + 50 - 171 = posX - 121 in world space, and its top
                // is 275 pixels above posY.
                g.drawImage(
                        frames[0],
                        posX + 50 + offset[0]
                        - TowerDefenseCanvas.scrollX,
                        posY + offset[1]
                        - TowerDefenseCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                break;

            case STATE_BROKEN:
                g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
                g.drawImage(
                        frames[4],
                        posX + 50 + offset[0]
                        - TowerDefenseCanvas.scrollX,
                        posY + offset[1]
                        - TowerDefenseCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                // Broken lasts one draw: the damaged frame flashes once, and the next draw shows
                // the normal body again until the next hit.
                setState(STATE_NORMAL);
                break;

            case STATE_DEAD:
                // The clip runs from the image top down to exactly posY (top posY - 275 - shake,
                // height 275 + shake), so as velY grows the image slides below that line and
                // vanishes from the bottom up.
                g.setClip(posX + 50 + offset[0] - TowerDefenseCanvas.scrollX,
                        posY + offset[1] - TowerDefenseCanvas.shakeOffset,
                        frames[0].getWidth(), -offset[1]
                        + TowerDefenseCanvas.shakeOffset);
                if (frameCount % 2 == 0) {
                    g.drawImage(
                            frames[4],
                            posX + 50 + offset[0]
                            - TowerDefenseCanvas.scrollX,
                            posY + offset[1]
                            - TowerDefenseCanvas.shakeOffset + velY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(
                            frames[0],
                            posX + 50 + offset[0]
                            - TowerDefenseCanvas.scrollX,
                            posY + offset[1]
                            - TowerDefenseCanvas.shakeOffset + velY, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
        if (effect.isActive()) {
            effect.paint(g);
        }
    }

    public final void drawSlots(Graphics g) {
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);

        // Normal uses slot frames 1 to 3 and broken uses 5 to 7, one for each xy pair in slots; a
        // dead base draws no slots.
        switch (state) {
            case STATE_NORMAL:
                for (int i = 0; i < slots.length / 2; i++) {
                    int x = slots[i << 1];
                    int y = slots[(i << 1) + 1];

                    g.drawImage(
                            frames[i + 1],
                            posX + x + offset[0]
                            - TowerDefenseCanvas.scrollX,
                            posY + y + offset[1]
                            - TowerDefenseCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case STATE_BROKEN:
                for (int i = 0; i < slots.length / 2; i++) {
                    int x = slots[i << 1];
                    int y = slots[(i << 1) + 1];
                    g.drawImage(frames[i + 5],
                            posX + x + offset[0]
                            - TowerDefenseCanvas.scrollX,
                            posY + y + offset[1]
                            - TowerDefenseCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
    }

    final boolean isActive() {

        if (index != -1) {
            return true;
        }
        return false;
    }

    /**
     * Load images.
     */

    public static void loadImages() {
        for (int i = 0; i < frames.length; i++) {

            frames[i] = ImageLoader.loadImage("/base/" + i + ".png");

        }
    }
}
