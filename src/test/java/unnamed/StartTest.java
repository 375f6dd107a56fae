/*
 * Checks start-up: once fadeLevel reaches 0, one pixel of a painted 240x320 frame must match a
 * fixed colour. The left soft key then chooses sound on and gameState 2, and a later key leads to
 * the menu with music playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleAsksForSoundThenSplashThenMenuWithMusic() {
        Host.start();
        Host.waitFor("fadeLevel", 0);
        Image screen = Image.createImage(240, 320);
        Host.canvas.paint(screen.getGraphics());
        int[] logo = new int[1];
        screen.getRGB(logo, 0, 1, 120, 100, 1, 1);
        assertEquals(0x3c285a, logo[0] & 0xffffff);

        Host.press(Host.SOFT_LEFT);
        assertEquals(0, TitleScreen.soundChoice);
        assertEquals(2, Host.get("gameState"));
        Host.press(Host.down);
        assertEquals(3, Host.get("gameState"));
        assertEquals(0, Host.get("stage"));
        assertTrue(TowerDefenseCanvas.player.playing[0]);
    }
}
