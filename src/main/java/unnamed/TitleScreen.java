package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title screen (gameState 0): it asks whether sound is on, then moves on to the splash.
 */
public final class TitleScreen {

    /** TowerDefenseCanvas's action bits for the soft keys. */
    private static final int KEY_SOFT_LEFT = 4096;
    private static final int KEY_SOFT_RIGHT = 8192;

    /** 0 when the player turned sound on, 1 when off. */
    public static int soundChoice;

    private static TowerDefenseCanvas game;

    /** The title picture. */
    private static Image logo;

    /** Frames shown so far; the question blinks with it. */
    private static int frame;

    /**
     * Instantiates the title screen.
     */
    public TitleScreen(TowerDefenseCanvas game) {
        // The fields are static but set only here, so one TitleScreen must be made before update
        // or draw runs.
        TitleScreen.game = game;
        logo = ImageLoader.loadImage("/m/0.png");
    }

    /**
     * Advances the screen's animation by one frame.
     */
    public static void tick() {
        frame++;
    }

    /**
     * Left soft key turns sound on, right soft key turns it off; either goes on to the splash.
     *
     * @param pendingKey the action of the latest key press
     */
    public static void update(int pendingKey) {
        // Only the soft keys are consumed; any other key stays pending.
        switch (pendingKey) {
            case KEY_SOFT_LEFT:
                TowerDefenseCanvas.consumeKey(pendingKey);
                soundChoice = 0;
                break;
            case KEY_SOFT_RIGHT:
                TowerDefenseCanvas.consumeKey(pendingKey);
                soundChoice = 1;
                // Sound off only drops the volume to 0; soundChoice records the choice.
                TowerDefenseCanvas.player.setVolume(0);
                break;
            default:
                return;
        }
        // State 2 is the splash.
        game.changeState(2);
    }

    public static void draw(Graphics g) {
        int w = TowerDefenseCanvas.screenWidth;
        int h = TowerDefenseCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        // logo is null when its file failed to load.
        if (logo != null) {
            g.drawImage(logo, w >> 1, h >> 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setFont(TowerDefenseCanvas.font);
        g.setColor(-1);
        // The question blinks every 3 frames: shown for frames 0 to 2, hidden for 3 to 5.
        if ((frame / 3) % 2 == 0) {
            g.drawString("是否开启声音？", w >> 1, h >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("是", 1, h - TowerDefenseCanvas.font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("否", w - TowerDefenseCanvas.font.stringWidth("否") - 4,
                h - TowerDefenseCanvas.font.getHeight(), Graphics.LEFT | Graphics.TOP);
    }
}
