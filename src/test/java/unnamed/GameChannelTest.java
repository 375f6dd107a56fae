/*
 * Checks the main menu's second entry, stage 13. The right soft key returns to the menu without a
 * request, while two left presses hand a URL to the host and end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameChannelTest {

    @Test
    public void rightGoesBackAndLeftOpensUrlAndEnds() {
        Host.startToMenu();
        Host.press(Host.down, Host.SOFT_LEFT);
        assertEquals(13, Host.get("stage"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, Host.get("stage"));
        assertNull(Host.requested);
        Host.press(Host.down, Host.SOFT_LEFT, Host.SOFT_LEFT);
        assertEquals("http://games.portal.example/go", Host.requested);
        assertTrue(Host.ended());
    }
}
