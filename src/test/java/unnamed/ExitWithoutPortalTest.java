/*
 * Accepts the exit confirm, then answers the portal prompt with the right soft key, which ends the
 * MIDlet without any request.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitWithoutPortalTest {

    @Test
    public void portalPromptRightEndsWithoutUrl() {
        Host.startToMenu();
        Host.press(Host.up, Host.SOFT_LEFT, Host.SOFT_LEFT, Host.SOFT_RIGHT);
        assertTrue(Host.ended());
        assertNull(Host.requested);
    }
}
