/*
 * Holding the right soft key for 400 ms on the title chooses sound off. The volume becomes 0,
 * gameState becomes 2, and a further key leads to the menu with no music.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoundOffTest {

    @Test
    public void rightSoftKeyTurnsSoundOffAndKeyDoesNotSkipSplash() {
        Host.start();
        Host.canvas.keyPressed(Host.SOFT_RIGHT);
        Host.sleep(400);
        Host.canvas.keyReleased(Host.SOFT_RIGHT);
        assertEquals(1, TitleScreen.soundChoice);
        assertEquals(0, SoundManager.getVolume());
        assertEquals(2, Host.get("gameState"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals(3, Host.get("gameState"));
        assertFalse(TowerDefenseCanvas.player.playing[0]);
    }
}
