/*
 * Checks exit from the main menu's last entry. Its right soft key backs out, while accepting the
 * confirm and then the portal prompt hands a URL to the host and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitConfirmsThenPortalLeftOpensUrlAndEnds() {
        Host.startToMenu();
        Host.press(Host.up, Host.SOFT_LEFT);
        assertEquals(6, Host.get("stage"));
        // Music stops on this page.
        assertFalse(TowerDefenseCanvas.player.playing[0]);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, Host.get("stage"));
        assertEquals(3, Host.get("gameState"));
        Host.press(Host.up, Host.SOFT_LEFT, Host.SOFT_LEFT);
        assertTrue((Boolean) Host.read(TowerDefenseCanvas.class, null, "exitConfirm"));
        Host.press(Host.SOFT_LEFT);
        assertEquals("http://games.portal.example/go", Host.requested);
        assertTrue(Host.ended());
    }
}
