package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleAsksForSoundThenSplashThenMenuWithMusic() {
        Host.start();
        Host.press(Host.SOFT_LEFT);
        assertEquals(0, TitleScreen.soundChoice);
        assertEquals(2, Host.get("gameState"));
        Host.press(Host.key(javax.microedition.lcdui.Canvas.DOWN));
        assertEquals(3, Host.get("gameState"));
        assertEquals(0, Host.get("stage"));
        assertTrue(TowerDefenseCanvas.player.playing[0]);
    }
}
