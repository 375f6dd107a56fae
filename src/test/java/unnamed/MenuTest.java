/*
 * Checks each main menu page against the canvas's static fields, read by reflection while the game
 * thread runs. The MIDlet starts once for the class, and backAtMenu asserts after each test that
 * the right soft key or a cursor move has brought the game back to gameState 3 and stage 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu and its pages, each left with the right soft key back to the menu.
 */
public class MenuTest {

    @BeforeClass
    public static void startGame() {
        Host.startToMenu();
    }

    @After
    public void backAtMenu() {
        assertEquals(3, Host.get("gameState"));
        assertEquals(0, Host.get("stage"));
    }

    @Test
    public void mainMenuWrapsOverSixEntriesInFiveRowWindow() {
        // Up from the first of six entries wraps to entry 5, and the five-row window scrolls to
        // show rows 1 to 5.
        Host.press(Host.up);
        assertEquals(5, Host.get("cursor"));
        assertEquals(1, Host.get("firstRow"));
        Host.press(Host.down);
        assertEquals(0, Host.get("cursor"));
        assertEquals(0, Host.get("firstRow"));
        Host.press(Host.down, Host.down, Host.down, Host.down);
        assertEquals(4, Host.get("cursor"));
        assertEquals(0, Host.get("firstRow"));
        // Entries 0 to 4 fit the window, and the sixth pushes firstRow to 1.
        Host.press(Host.down);
        assertEquals(5, Host.get("cursor"));
        assertEquals(1, Host.get("firstRow"));
        Host.press(Host.down);
        assertEquals(0, Host.get("cursor"));
    }

    @Test
    public void levelSelectRefusesLockedLevels() {
        // Up wraps level select's cursor to 6, a locked level, so choosing it keeps the game in
        // level select.
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, Host.get("stage"));
        Host.press(Host.up);
        assertEquals(6, Host.get("cursor"));
        Host.press(Host.SOFT_LEFT);
        assertEquals(3, Host.get("gameState"));
        assertEquals(1, Host.get("stage"));
        Host.press(Host.SOFT_RIGHT);
    }

    @Test
    public void volumeStepsByTwentyWithinZeroToEighty() {
        // The third entry opens volume at stage 3, starting from 40.
        Host.press(Host.down, Host.down, Host.SOFT_LEFT);
        assertEquals(3, Host.get("stage"));
        assertEquals(40, SoundManager.getVolume());
        // At 0 the player is disabled, and a further left stays at 0.
        Host.press(Host.left, Host.left);
        assertEquals(0, SoundManager.getVolume());
        assertFalse(TowerDefenseCanvas.player.isEnabled());
        Host.press(Host.left);
        assertEquals(0, SoundManager.getVolume());
        // Five rights from 0 stop at 80 and re-enable the player. Two lefts restore 40 for later
        // tests.
        Host.press(Host.right, Host.right, Host.right, Host.right, Host.right);
        assertEquals(80, SoundManager.getVolume());
        assertTrue(TowerDefenseCanvas.player.isEnabled());
        Host.press(Host.left, Host.left);
        Host.press(Host.SOFT_RIGHT);
    }

    @Test
    public void helpTextIsWrappedAndScrollsBetweenItsEnds() {
        // Help wraps its text into lines no wider than the screen less 60 px. Joined, the lines
        // give the whole text back.
        Host.press(Host.down, Host.down, Host.down, Host.SOFT_LEFT);
        assertEquals(4, Host.get("stage"));
        String[] lines = (String[]) Host.read(TowerDefenseCanvas.class, Host.canvas, "helpLines");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(TowerDefenseCanvas.font.stringWidth(lines[i])
                    <= TowerDefenseCanvas.screenWidth - 60);
            joined.append(lines[i]);
        }
        assertEquals(Host.read(TowerDefenseCanvas.class, Host.canvas, "helpText"),
                joined.toString());
        assertTrue(lines.length > 8);
        // Up at the top keeps helpScroll at 0, and as many downs as there are lines stop it at
        // lines.length - 8.
        Host.press(Host.up);
        assertEquals(0, Host.read(TowerDefenseCanvas.class, Host.canvas, "helpScroll"));
        for (int i = 0; i < lines.length; i++) {
            Host.press(Host.down);
        }
        assertEquals(lines.length - 8,
                Host.read(TowerDefenseCanvas.class, Host.canvas, "helpScroll"));
        Host.press(Host.SOFT_RIGHT);
    }

    @Test
    public void aboutShowsTheContactLines() {
        // Two ups from entry 0 land on entry 4, the about page at stage 5.
        Host.press(Host.up, Host.up, Host.SOFT_LEFT);
        assertEquals(5, Host.get("stage"));
        assertArrayEquals(new String[]{"本游戏由示例游戏公司提供", "客服邮箱:service@mail.example",
            "客服电话：000-00000000"},
                (String[]) Host.read(TowerDefenseCanvas.class, Host.canvas, "contactLines"));
        Host.press(Host.SOFT_RIGHT);
    }

    @Test
    public void pauseShowsPauseScreenAndWakingKeyDoesNothingElse() {
        // Moves to entry 1 first to show that waking from pause keeps the cursor there.
        Host.press(Host.down);
        Host.canvas.hideNotify();
        Host.waitFor("gameState", 5);
        assertFalse(TowerDefenseCanvas.player.playing[0]);
        // The waking left soft key only resumes the menu and music and chooses no entry.
        Host.press(Host.SOFT_LEFT);
        assertEquals(3, Host.get("gameState"));
        assertEquals(0, Host.get("stage"));
        assertEquals(1, Host.get("cursor"));
        assertTrue(TowerDefenseCanvas.player.playing[0]);
        // Puts the cursor back on entry 0.
        Host.press(Host.up);
    }
}
