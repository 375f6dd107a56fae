package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Loads the battle's actor images, ends a finished battle, and holds the quit-this-battle confirm
 * box of the battle menu.
 */
public final class ResourceLoader {

    /** The open dialog, or -1 when none is open; 0 asks whether to quit this battle. */
    private int dialog = -1;

    /**
     * Loads the images of the battle's actors once.
     */
    public static void prepare() {
        // Each actor class keeps its images in statics, so one call serves every battle.
        Base.loadImages();
        Bullet.loadImages();
        Demolisher.loadImages();
        Unit.loadImages();
        Effect.loadImages();
    }

    /**
     * Ends the finished battle: its units are dropped and its enemies, bullets and effects stopped.
     */
    public static void clearBattle() {
        Battle battle = TowerDefenseCanvas.battle;
        // Coins and the house are not touched here; startLevel resets them.
        battle.units.removeAllElements();
        for (int i = 0; i < battle.demolishers.length; i++) {
            battle.demolishers[i].index = -1;
        }
        for (int i = 0; i < battle.bullets.length; i++) {
            battle.bullets[i].index = -1;
        }
        for (int i = 0; i < battle.effects.length; i++) {
            battle.effects[i].stop();
        }
    }

    /**
     * Opens a dialog.
     *
     * @param id 0, the quit-this-battle confirm box
     */
    public final void openDialog(int id) {
        dialog = id;
    }

    public final boolean isDialogOpen() {
        return dialog != -1;
    }

    public final void dismissDialog() {
        dialog = -1;
    }

    /**
     * Draws the open dialog over the battle menu.
     */
    public final void drawDialog(Graphics g) {
        int w = TowerDefenseCanvas.screenWidth;
        int h = TowerDefenseCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setFont(TowerDefenseCanvas.font);
        g.setColor(0x000000);
        // The box is 60 px tall, centred vertically, with a 20 px margin at each side.
        g.fillRect(20, (h >> 1) - 30, w - 40, 60);
        g.setColor(-1);
        g.drawRect(20, (h >> 1) - 30, w - 40, 60);
        g.drawString("是否退出本场游戏？", w >> 1, (h >> 1) - 8, Graphics.TOP | Graphics.HCENTER);
        // The two labels go at the bottom left and bottom right corners.
        g.drawString("确定", 1, h - TowerDefenseCanvas.font.getHeight() - 3,
                Graphics.LEFT | Graphics.TOP);
        g.drawString("返回", w - TowerDefenseCanvas.font.stringWidth("返回") - 10,
                h - TowerDefenseCanvas.font.getHeight() - 3, Graphics.LEFT | Graphics.TOP);
    }
}
