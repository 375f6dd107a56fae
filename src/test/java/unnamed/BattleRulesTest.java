/*
 * Checks the battle rules on a level-0 Battle built afresh before each test, after Host.start runs
 * once for the class. Tests place demolishers by hand with demolisherAt, then launch bullets, step
 * units or hit the house, and paint onto an offscreen 240 by 320 Graphics, because a bullet moves
 * only when paint is called. Private fields, such as the house's state, a bullet's target and the
 * battle's spawn count, are read or set through Host. Coins start at 100 from startLevel, and each
 * level-0 kill adds 10; the coin asserts count these kills.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle rules, on a battle of level 0 of the test's own while the game waits
 * on its title screen.
 */
public class BattleRulesTest {

    private Battle battle;
    private Graphics g;

    @BeforeClass
    public static void startGame() {
        Host.start();
    }

    @Before
    public void setUp() {
        battle = new Battle();
        battle.startLevel(0);
        g = Image.createImage(240, 320).getGraphics();
    }

    /**
     * Starts pool slot i at level 0, which gives it 20 life and a 10-coin reward, then moves it to
     * x. Its posY stays on the ground at 296.
     */
    private Demolisher demolisherAt(int i, int x) {
        Demolisher demolisher = battle.demolishers[i];
        demolisher.start(0);
        demolisher.posX = x;
        return demolisher;
    }

    /** Paints a launched bullet until it lands, and counts the paints. */
    private int fly(Bullet bullet) {
        int paints = 0;
        // The cap of 50 paints stops a bullet that never lands from hanging the test.
        while (bullet.isActive() && paints < 50) {
            bullet.paint(g);
            paints++;
        }
        return paints;
    }

    @Test
    public void bulletLaunchUpwardFallingAndShortDropLandOnTarget() {
        Demolisher target = demolisherAt(0, 200);
        Bullet bullet = battle.bullets[0];

        bullet.launch(1, 5, 50, 340, 0, 200, 296, 0);
        assertEquals(-8, bullet.velY);
        assertEquals(6, fly(bullet));
        assertEquals(200, bullet.posX);
        assertEquals(296, bullet.posY);
        assertTrue(battle.effects[0].isActive());

        bullet.launch(1, 5, 50, 100, 0, 200, 296, -2);
        assertEquals(3, bullet.gravity);
        assertEquals(12, fly(bullet));
        assertEquals(178, bullet.posX);

        bullet.launch(1, 5, 50, 290, 0, 200, 296, 0);
        assertEquals(0, bullet.gravity);
        assertEquals(5, fly(bullet));
        assertEquals(200, bullet.posX);

        bullet.launch(1, 5, 200, 340, 0, 50, 296, 0);
        bullet.paint(g);
        assertEquals(170, bullet.posX);
        bullet.launch(1, 5, 200, 100, 0, 50, 296, 0);
        bullet.paint(g);
        assertEquals(187, bullet.posX);
        bullet.launch(5, 5, 200, 340, 0, 50, 296, 0);
        bullet.paint(g);
        assertEquals(170, bullet.posX);

        // The target is still standing after the earlier landings. One more landing kills it and
        // adds its 10 coins, taking 100 to 110. A second landing on it pays nothing, because hit
        // sets index to -1 and canHit then fails.
        assertTrue(target.canHit());
        bullet.launch(1, 5, 50, 290, 0, 200, 296, 0);
        fly(bullet);
        assertFalse(target.canHit());
        assertEquals(110, battle.coins);
        bullet.launch(1, 5, 50, 290, 0, 200, 296, 0);
        fly(bullet);
        assertEquals(110, battle.coins);
    }

    @Test
    public void everyBulletTypeBringsDownItsTargetAndLandsWithItsEffect() {
        for (int type = 0; type < 6; type++) {
            Demolisher target = demolisherAt(type, 200);
            // An attack of 100 is more than the 20 life of a level-0 demolisher, so every bullet
            // type has to kill with one landing.
            battle.bullets[type].launch(type, 100, 50, 100, type, 200, 296, 0);
            assertTrue(fly(battle.bullets[type]) >= 3);
            assertFalse(target.canHit());
            assertEquals(type, Battle.findFreeSlot(battle.effects));
        }
        // Six kills at 10 coins each on top of 100 gives 160.
        assertEquals(160, battle.coins);
    }

    @Test
    public void areaHitReachesOnlyDemolishersInRangeAndDeadOnesNoMore() {
        // Demolishers 0, 60 and 61 pixels from the landing point mark the edge of the type-2 area
        // hit. Two kills give 120 coins, and the one at 61 lives.
        Demolisher centre = demolisherAt(0, 100);
        Demolisher edge = demolisherAt(1, 160);
        Demolisher far = demolisherAt(2, 161);
        battle.bullets[0].launch(2, 20, 50, 100, 0, 100, 296, 0);
        fly(battle.bullets[0]);
        assertFalse(centre.canHit());
        assertFalse(edge.canHit());
        assertTrue(far.canHit());
        assertEquals(120, battle.coins);

        battle.effects[1].start(0, 3, 0, 100, 296, 60, 60, 20);
        assertEquals(120, battle.coins);
    }

    @Test
    public void houseFlashesOneFrameAndDiesOnceHoweverOftenHit() {
        Base house = battle.house;
        // One hit takes the house from 100 to 99 life and sets STATE_BROKEN, and a single draw
        // sets it back to STATE_NORMAL.
        house.updateBlood();
        assertEquals(99, house.blood);
        assertEquals(Base.STATE_BROKEN, Host.read(Base.class, house, "state"));
        house.draw(g);
        assertEquals(Base.STATE_NORMAL, Host.read(Base.class, house, "state"));

        house.blood = 1;
        house.updateBlood();
        assertTrue((Boolean) Host.read(TowerDefenseCanvas.class, null, "shaking"));
        // Shaking is cleared by hand, so the next assert shows that a hit on a house already at 0
        // does not shake again.
        Host.write(TowerDefenseCanvas.class, null, "shaking", Boolean.FALSE);
        house.updateBlood();
        assertEquals(0, house.blood);
        assertFalse((Boolean) Host.read(TowerDefenseCanvas.class, null, "shaking"));
        Effect collapse = (Effect) Host.read(Base.class, house, "effect");
        assertTrue(collapse.isActive());
        // Game over must stay false while the house sinks, and turn true only once the house is
        // inactive and its collapse effect has ended.
        for (int i = 0; i < 200 && house.isActive(); i++) {
            assertFalse(battle.isGameOver());
            battle.update();
            house.draw(g);
        }
        assertTrue(battle.isGameOver());
        assertFalse(collapse.isActive());

        battle.startLevel(0);
        house.blood = 1;
        house.updateBlood();
        battle.update();
        assertTrue(house.isActive());
    }

    @Test
    public void unitAimsAtNearestDemolisherInRange() {
        battle.placeUnit(0);
        Unit unit = (Unit) battle.units.elementAt(0);
        // nearest starts at range + 1 and a target must be strictly nearer. So the one at range +
        // 1 is out, the one at range is in, and the one at range - 10 is chosen as index 1.
        demolisherAt(0, unit.posX + unit.range + 1);
        demolisherAt(1, unit.posX + unit.range - 10);
        demolisherAt(2, unit.posX + unit.range);
        unit.step();
        assertTrue(battle.bullets[0].isActive());
        assertEquals(1, Host.read(Bullet.class, battle.bullets[0], "targetIndex"));
        // The shot set reload to 48 / speed, so this step only counts down and fires nothing.
        unit.step();
        assertFalse(battle.bullets[1].isActive());
    }

    @Test
    public void fullPoolsHoldBackNewDemolishersAndShots() {
        for (int i = 0; i < battle.demolishers.length; i++) {
            demolisherAt(i, 230);
        }
        // With all ten slots taken, spawnTimer runs below 0 while nothing spawns. Freeing slot 4
        // lets the very next update spawn, and the pool is then full again.
        for (int i = 0; i < 30; i++) {
            battle.update();
        }
        assertEquals(0, Host.read(Battle.class, battle, "spawned"));
        battle.demolishers[4].index = -1;
        battle.update();
        assertEquals(1, Host.read(Battle.class, battle, "spawned"));
        assertEquals(-1, Battle.findFreeSlot(battle.demolishers));

        battle.placeUnit(5);
        for (int i = 0; i < battle.bullets.length; i++) {
            battle.bullets[i].index = 0;
        }
        Unit unit = (Unit) battle.units.elementAt(0);
        // No bullet is free, so reload stays 0 and the next step tries again, launching a type-5
        // bullet in the freed slot 7.
        unit.step();
        battle.bullets[7].index = -1;
        unit.step();
        assertTrue(battle.bullets[7].isActive());
        assertEquals(5, battle.bullets[7].type);
    }
}
