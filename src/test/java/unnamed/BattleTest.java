/*
 * Drives the game through its keys, from the main menu into battles, and checks the Battle object
 * and the canvas's static fields that the game thread changes. The MIDlet starts once for the
 * class, so each test must end at the main menu. backAtMenu asserts this as gameState 3 and stage
 * 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a player does in battle, each from the main menu through level select into a new battle
 * and back.
 */
public class BattleTest {

    @BeforeClass
    public static void startGame() {
        Host.startToMenu();
    }

    @After
    public void backAtMenu() {
        assertEquals(3, Host.get("gameState"));
        assertEquals(0, Host.get("stage"));
    }

    /** Chooses a level in level select and waits for its battle. */
    private static Battle enter(int level) {
        // The first left soft key opens level select, and each down moves one level further before
        // the second left soft key starts that level.
        Host.press(Host.SOFT_LEFT);
        for (int i = 0; i < level; i++) {
            Host.press(Host.down);
        }
        Host.press(Host.SOFT_LEFT);
        // press already waits out loading. stageMode 0 is the plain battle view that the panel and
        // the battle menu close back to.
        Host.waitFor("gameState", 4);
        assertEquals(0, Host.get("stageMode"));
        return TowerDefenseCanvas.battle;
    }

    /** Quits the battle through the battle menu. */
    private static void quit() {
        // Opens the battle menu, moves up to quit, chooses it and accepts the confirm.
        Host.press(Host.SOFT_LEFT, Host.up, Host.SOFT_LEFT, Host.SOFT_LEFT);
    }

    private static Demolisher waitForDemolisher(Battle battle) {
        // Polls every 10 ms for up to 10 s and returns the lowest-index demolisher that canHit
        // reports.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < battle.demolishers.length; i++) {
                if (battle.demolishers[i].canHit()) {
                    return battle.demolishers[i];
                }
            }
            Host.sleep(10);
        }
        throw new AssertionError("no demolisher came");
    }

    /**
     * The flag is a one-element array so the anonymous Runnable can set it. The final assert turns
     * the 15 s timeout into a failure.
     */
    private static void waitUntil(boolean[] done, Runnable check) {
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            check.run();
            Host.sleep(10);
        }
        assertTrue(done[0]);
    }

    @Test
    public void loadingBarThenBattleWithLevelSetUp() {
        Host.press(Host.SOFT_LEFT);
        Battle old = TowerDefenseCanvas.battle;
        // Pressed by hand because press would wait out loading (gameState 6), which this test
        // wants to see.
        Host.canvas.keyPressed(Host.SOFT_LEFT);
        Host.waitFor("gameState", 6);
        Host.canvas.keyReleased(Host.SOFT_LEFT);
        Host.waitFor("gameState", 4);
        Battle battle = TowerDefenseCanvas.battle;
        assertNotSame(old, battle);
        // A new battle starts with 100 house points, 100 coins and the house at the first start
        // position.
        assertEquals(100, battle.house.blood);
        assertTrue(battle.house.isActive());
        assertEquals(100, battle.coins);
        assertEquals(battle.startPos[0], battle.house.posX);
        quit();
    }

    @Test
    public void unitShootsDemolisherWhichPaysCoins() {
        final Battle battle = enter(0);
        // KEY_NUM5 opens the panel, the left soft key recruits a unit for 70 of the 100 coins, and
        // the right soft key closes the panel.
        Host.press(Canvas.KEY_NUM5, Host.SOFT_LEFT, Host.SOFT_RIGHT);
        assertEquals(30, battle.coins);
        final boolean[] paid = new boolean[1];
        waitUntil(paid, new Runnable() {
            public void run() {
                paid[0] = battle.coins > 30;
            }
        });
        // The payment is 10 coins, taking 30 to 40, and the house has kept all 100 points.
        assertEquals(40, battle.coins);
        assertEquals(100, battle.house.blood);
        quit();
    }

    @Test
    public void houseLosesPointsGainsThemWithStarAndCollapsesToGameOver() {
        final Battle battle = enter(0);
        battle.house.blood = 50;
        // Two star presses from 50 give 52, one point each. From 100 the press adds nothing, so
        // 100 is the cap.
        Host.press(Canvas.KEY_STAR, Canvas.KEY_STAR);
        assertEquals(52, battle.house.blood);
        battle.house.blood = 100;
        Host.press(Canvas.KEY_STAR);
        assertEquals(100, battle.house.blood);
        Demolisher demolisher = waitForDemolisher(battle);
        // Places the demolisher 30 px from the house so it reaches it within the wait.
        demolisher.posX = battle.startPos[0] + 30;
        final boolean[] hit = new boolean[1];
        waitUntil(hit, new Runnable() {
            public void run() {
                hit[0] = battle.house.blood == 99;
            }
        });
        // With 1 point left, the next hit gives stageMode 4, with points stopping at 0 and the
        // house turning inactive.
        battle.house.blood = 1;
        Host.waitFor("stageMode", 4);
        assertEquals(0, battle.house.blood);
        assertFalse(battle.house.isActive());
        Host.press(Host.SOFT_LEFT);
        assertEquals(3, Host.get("gameState"));
        assertEquals(1, Host.get("stage"));
        Host.press(Host.SOFT_RIGHT);
    }

    /**
     * Copies total into spawned by reflection and deals 1000 damage to each demolisher that canHit
     * reports.
     */
    private static void clear(Battle battle) {
        Host.write(Battle.class, battle, "spawned", Host.read(Battle.class, battle, "total"));
        for (int i = 0; i < battle.demolishers.length; i++) {
            if (battle.demolishers[i].canHit()) {
                battle.demolishers[i].hit(1000);
            }
        }
    }

    @Test
    public void clearUnlocksNextLevelAndClearOfLastLevelEnds() {
        Battle battle = enter(0);
        Host.press(Canvas.KEY_NUM5, Host.SOFT_LEFT, Host.SOFT_RIGHT);
        clear(battle);
        // Clearing level 0 gives stageMode 5, unlocks level 1, moves chosenIndex to it and removes
        // the battle's units.
        Host.waitFor("stageMode", 5);
        assertEquals(1, TowerDefenseCanvas.unlocked[1]);
        assertEquals(1, TowerDefenseCanvas.chosenIndex);
        assertEquals(0, battle.units.size());
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, Host.get("stage"));
        Host.press(Host.SOFT_RIGHT);

        // Level 6 is unlocked by hand so enter(6) can start it. Clearing it gives stageMode 3
        // instead of 5.
        TowerDefenseCanvas.unlocked[6] = 1;
        clear(enter(6));
        Host.waitFor("stageMode", 3);
        Host.press(Host.SOFT_RIGHT);
    }

    @Test
    public void panelRecruitsUpgradesToTopAndRefusesWithoutCoinsOrPost() {
        Battle battle = enter(0);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(8, Host.get("stageMode"));
        // The first left press recruits a type-3 unit for 70 coins. The next is an upgrade that 30
        // coins can't pay, so level and coins stay.
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, battle.units.size());
        Unit unit = (Unit) battle.units.elementAt(0);
        assertEquals(3, unit.type);
        assertEquals(30, battle.coins);
        Host.press(Host.SOFT_LEFT);
        assertEquals(0, unit.level);
        assertEquals(30, battle.coins);

        battle.coins = 1000;
        // Five upgrades cost 80, 95, 110, 130 and 160, which is 575 and leaves 425. They give the
        // level-5 attack from UnitTable, and a sixth press changes nothing.
        Host.press(Host.SOFT_LEFT, Host.SOFT_LEFT, Host.SOFT_LEFT, Host.SOFT_LEFT, Host.SOFT_LEFT);
        assertEquals(5, unit.level);
        assertEquals(UnitTable.properties[3][5][2], unit.attack);
        assertEquals(1000 - 80 - 95 - 110 - 130 - 160, battle.coins);
        Host.press(Host.SOFT_LEFT);
        assertEquals(5, unit.level);
        assertEquals(425, battle.coins);
        Host.canvas.paint(Image.createImage(240, 320).getGraphics());

        // Two recruits on further posts cost 90 together. The next press adds no unit and costs
        // nothing, which leaves 335.
        Host.press(Host.right, Host.SOFT_LEFT, Host.right, Host.SOFT_LEFT);
        assertEquals(3, battle.units.size());
        Host.press(Host.right, Host.SOFT_LEFT);
        assertEquals(3, battle.units.size());
        assertEquals(425 - 50 - 40, battle.coins);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, Host.get("stageMode"));
        quit();
    }

    @Test
    public void battleMenuContinuesSetsVolumeShowsHelpAndQuitsThroughConfirm() {
        Battle battle = enter(0);
        Host.press(Host.SOFT_LEFT);
        assertEquals(2, Host.get("stageMode"));
        Host.press(Host.SOFT_LEFT);
        assertEquals(0, Host.get("stageMode"));

        // The second menu entry opens volume (stagePhase 3), which steps by 20. Two more downs
        // then reach help (stagePhase 4).
        Host.press(Host.SOFT_LEFT, Host.down, Host.SOFT_LEFT);
        assertEquals(3, Host.get("stagePhase"));
        Host.press(Host.left);
        assertEquals(20, SoundManager.getVolume());
        Host.press(Host.right, Host.SOFT_RIGHT, Host.down, Host.down, Host.SOFT_LEFT);
        assertEquals(40, SoundManager.getVolume());
        assertEquals(4, Host.get("stagePhase"));
        ResourceLoader resources = (ResourceLoader) Host.read(TowerDefenseCanvas.class, null,
                "resources");
        // Up from help reaches quit and opens its confirm dialog, which the right soft key cancels
        // back to the battle menu.
        Host.press(Host.SOFT_RIGHT, Host.up, Host.SOFT_LEFT);
        assertTrue(resources.isDialogOpen());
        Host.press(Host.down);
        assertEquals(3, Host.get("cursor"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, Host.get("stageMode"));
        assertFalse(resources.isDialogOpen());
        // The two left presses choose quit and accept it, and the static battle field still holds
        // the same Battle.
        Host.press(Host.SOFT_LEFT, Host.SOFT_LEFT);
        assertSame(battle, TowerDefenseCanvas.battle);
    }

    @Test
    public void pauseKeepsBattleAndWakingKeyDoesNothingElse() {
        Battle battle = enter(0);
        // hideNotify pauses into gameState 5. The waking KEY_NUM5, which opens the panel in
        // battle, must only resume the same battle.
        Host.canvas.hideNotify();
        Host.waitFor("gameState", 5);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(4, Host.get("gameState"));
        assertEquals(0, Host.get("stageMode"));
        assertSame(battle, TowerDefenseCanvas.battle);
        quit();
    }
}
