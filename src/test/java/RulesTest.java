/*
 * Checks the field rules by driving the running game through the Game helper, which reads, sets
 * and calls its fields and methods by name. Class setup goes from the start screen and main menu
 * into auto mode on level index 1, and teardown leaves through the pause menu. Before each test
 * the registries are reset, the spawn clock is pushed ahead and sunshine is set to 5000, so every
 * test begins on an empty field. The helpers plant and spawn on first-row cell centres, then find
 * the new live actor by its kind and x.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The rules the playthrough rests on, played out on auto mode's field while the game runs: tile stacking,
 * waves and the win trigger, damage, the fruit kinds' attacks and bullets, and the save format.
 */
public class RulesTest {
    /**
     * Each test is cut off after sixty seconds, so a wait that never ends fails instead of hanging
     * the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void enterTheField() throws Exception {
        Game.start();
        // FIRE passes screen state 4. When the menu state is 0, the test tabs to entry 0 and
        // presses FIRE.
        if (PlaythroughTest.canvas("screenState") == 4) {
            Game.key(Game.FIRE);
        }
        if (PlaythroughTest.canvas("menuState") == 0) {
            PlaythroughTest.tabTo(0);
            Game.key(Game.FIRE);
        }
        Game.set("PlantsCanvas", "autoLevelIndex", 1); // the second level, whatever level auto mode was left on
        Game.call("PlantsCanvas", "saveAutoPlay");
        PlaythroughTest.enterAutoMode();
    }

    @AfterClass
    public static void leaveTheField() throws Exception {
        // Auto mode is left through the pause menu, and UP then FIRE answer the screen that
        // follows.
        PlaythroughTest.exitThroughPauseMenu();
        Game.key(Game.UP, Game.FIRE);
    }

    /** An empty field with plenty of sunshine, and no wave due. */
    @Before
    public void clearTheField() throws Exception {
        Game.call("RoleRegistry", "reset");
        Game.call("ZombieSpawner", "reset");
        // A last spawn time of 1000000 means no wave is due. The wave test resets the spawner
        // again to get one.
        Game.set("ZombieSpawner", "lastSpawnTime", 1000000L);
        // 5000 sunshine covers every planting a test makes. The tile test lowers it to 10 to see a
        // planting refused.
        Game.set("Role", "sunshine", 5000);
    }

    static int cellX(int column) throws Exception {
        int width = Game.num("Camera", "cellWidth");
        // Centre x of a cell is origin plus whole cells plus half a cell: with origin 10 and width
        // 40, column 2 gives 10 + 80 + 20 = 110.
        return Game.num("Camera", "originX") + column * width + width / 2;
    }

    static int rowY() throws Exception {
        // The first row lies one cell height below the origin. The wave test counts lanes from
        // this y, so lane 0 is this row.
        return Game.num("Camera", "originY") + Game.num("Camera", "cellHeight");
    }

    /** Plants a kind from the auto bar on a cell of the first row; the fruit planted, or null. */
    static Object plant(int kind, int column) throws Exception {
        byte[] order = (byte[]) Game.get("RoleRegistry", "itemOrder");
        int cell = 0;
        // The loop has no bound, so a kind missing from itemOrder runs past the array's end and
        // throws.
        while (order[cell] != kind) {
            ++cell;
        }
        Game.set("RoleRegistry", "selectedCell", cell);
        // plantAt is called only after selectedCell points at the kind's bar cell, at the cell's
        // centre on the first row.
        Game.call("RoleRegistry", "plantAt", cellX(column), rowY(), 0);
        // Gives null when the planting was refused. A live fruit of the same kind already at that
        // x would be returned instead.
        return find("RoleRegistry", "roles", "kind", kind, "x", cellX(column));
    }

    static Object zombie(int type, int x) throws Exception {
        Game.call("ZombieSpawner", "spawn", type, x, rowY(), 0, 1);
        return find("ZombieSpawner", "zombies", "kind", type, "x", x);
    }

    private static Object find(String owner, String array, String kindField, int kind, String xField, int x) throws Exception {
        // Null slots and dead actors are skipped, and the first match on both kind and x is
        // returned.
        for (Object o : (Object[]) Game.get(owner, array)) {
            if (o != null && !dead(o) && Game.num(o, kindField) == kind && Game.num(o, xField) == x) {
                return o;
            }
        }
        return null;
    }

    static boolean dead(Object actor) throws Exception {
        return (Boolean) Game.call(actor, "isDead");
    }

    /** Whether the kind was planted, which costs sunshine. */
    static boolean planted(int kind, int column) throws Exception {
        int sunshine = Game.num("Role", "sunshine");
        plant(kind, column);
        // A refused planting leaves sunshine unchanged and so reads as false.
        return Game.num("Role", "sunshine") < sunshine;
    }

    @Test
    public void tilesTakeAFruitByItsCostAndFreeItWhenTheFruitGoes() throws Exception {
        assertTrue(planted(0, 1));
        assertFalse("cost 2 on 2", planted(1, 1));
        assertFalse("cost 4 on an empty tile", planted(7, 2));
        assertTrue("cost 4 on a planted tile", planted(7, 1));
        assertTrue("cost 3 on 2", planted(5, 1));
        assertFalse("cost 4 on 5", planted(7, 1));
        // Kind 0 is refused on the empty column 3 with 10 sunshine, so its cost is above 10.
        Game.set("Role", "sunshine", 10);
        assertFalse("too little sunshine", planted(0, 3));

        Game.set("Role", "sunshine", 5000);
        Object fruit = plant(0, 3);
        // removeAt kills the fruit on the cell. Kind 1 then planting there shows the tile was
        // freed.
        Game.call("RoleRegistry", "removeAt", cellX(3), rowY());
        assertTrue(dead(fruit));
        assertTrue("the freed tile", planted(1, 3));
    }

    @Test
    public void wavesComeAfterTheirIntervalWithTheLevelsTypesAndLanes() throws Exception {
        int level = Game.num("PlantsCanvas", "autoLevelIndex");
        long[] intervals = ((long[][]) Game.get("ZombieSpawner", "intervals"))[level];
        // Reset clears the spawn clock, and a later frame sets lastSpawnTime again, which the wait
        // catches.
        Game.call("ZombieSpawner", "reset");
        Game.until("the spawn clock", 5, () -> Game.num("ZombieSpawner", "lastSpawnTime") > 0);
        long start = Game.num("ZombieSpawner", "lastSpawnTime");
        Game.set("Clock", "ticks", start + intervals[0] / 3); // auto mode waits a third of story's
        // Five frames at exactly a third of the first interval must spawn nothing, so the wait is
        // strictly longer than a third.
        Game.frames(5);
        assertEquals(0, Game.num("ZombieSpawner", "totalSpawned"));
        // One tick later the batch clock lastTick starts, and the first batch comes intervals[4]
        // ticks after it.
        Game.set("Clock", "ticks", start + intervals[0] / 3 + 1);
        Game.until("the batch clock", 5, () -> Game.num("ZombieSpawner", "lastTick") > 0);
        Game.set("Clock", "ticks", Game.num("ZombieSpawner", "lastTick") + intervals[4] + 1);
        Game.until("the first batch", 5, () -> Game.num("ZombieSpawner", "totalSpawned") > 0);

        // The level's first-wave types and lanes. Every live zombie must match one of each.
        byte[] types = ((byte[][][]) Game.get("ZombieSpawner", "zombieTypes"))[level][0];
        byte[] lanes = ((byte[][][]) Game.get("ZombieSpawner", "spawnLanes"))[level][0];
        for (Object zombie : (Object[]) Game.get("ZombieSpawner", "zombies")) {
            if (zombie != null && !dead(zombie)) {
                // A byte array turned into a String lets indexOf test membership. Small byte
                // values become chars of the same code under an ASCII-based default charset.
                assertTrue(new String(types).indexOf(Game.num(zombie, "kind")) >= 0);
                // Lane is (y minus the first row's y) divided by cell height: with height 30, a
                // zombie 60 below the first row is in lane 2.
                int lane = (Game.num(zombie, "y") - rowY()) / Game.num("Camera", "cellHeight");
                assertTrue(new String(lanes).indexOf(lane) >= 0);
            }
        }
    }

    @Test
    public void aLevelIsWonOnlyOnceEveryWaveIsOutAndEveryZombieDead() throws Exception {
        int level = Game.num("PlantsCanvas", "autoLevelIndex");
        Object zombie = zombie(0, 500);
        // With 100 counted as spawned, only the live zombie holds the level open, so gameState is
        // still 1 after forty frames.
        Game.set("ZombieSpawner", "totalSpawned", 100);
        Game.frames(40);
        assertEquals(1, PlaythroughTest.canvas("gameState"));
        // Deactivating the last zombie is the only change left, and the win shows as gameState 4
        // with transitionState 2.
        Game.call(zombie, "deactivate");
        Game.until("the win screen", 10, () -> PlaythroughTest.canvas("gameState") == 4 && PlaythroughTest.canvas("transitionState") == 2);
        Game.key(Game.FIRE);
        // The next level counts as reached only when where() gives the expected path and loading
        // has ended. autoLevelIndex is then one higher.
        Game.until("the next level", 20, () -> PlaythroughTest.where().equals("3/6/1/4") && !Game.flag("GameResources", "loading"));
        assertEquals(level + 1, Game.num("PlantsCanvas", "autoLevelIndex"));
    }

    @Test
    public void aLevelStartsOnlyOnceItsLoadHasFinished() throws Exception {
        Thread slowLoad = new Thread(() -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // the load is done
            }
        });
        slowLoad.start();
        // The loader thread is one that sleeps ten seconds unless interrupted, so loading must
        // stay true while it lives, even once progress is full.
        Game.set("GameResources", "loaderThread", slowLoad);
        Game.set("GameResources", "loadProgress", 0);
        Game.set("GameResources", "loading", true);
        Thread.sleep(2500); // over thirty frames, the bar full after twenty
        assertTrue(Game.flag("GameResources", "loading"));
        // The interrupt ends the sleep and the thread returns, after which loading must clear
        // within five seconds.
        slowLoad.interrupt();
        Game.until("the level", 5, () -> !Game.flag("GameResources", "loading"));
    }

    @Test
    public void armourAndDefenceTakeOneFromEachHitAndHealingStopsAtFullHealth() throws Exception {
        Object zombie = zombie(0, 600);
        // Armour takes one from the hit, so -50 leaves 100 - 49 = 51.
        Game.call(zombie, "takeHit", -50, 0);
        assertEquals(51, Game.num(zombie, "health"));
        // A positive hit heals, and health stops at 100.
        Game.call(zombie, "takeHit", 500, 0);
        assertEquals(100, Game.num(zombie, "health"));
        // -101 less one is -100, exactly the zombie's full health.
        Game.call(zombie, "takeHit", -101, 0);
        assertTrue(dead(zombie));

        Object fruit = plant(1, 2);
        // A blinking fruit ignores damage, so the test waits until blinkTimer is 0.
        Game.until("a fruit that does not blink", 5, () -> Game.num(fruit, "blinkTimer") == 0);
        // Defence takes one, so 100 - 9 = 91, and the hit starts a blink.
        Game.call(fruit, "takeDamage", -10);
        assertEquals(91, Game.num(fruit, "hp"));
        Game.call(fruit, "takeDamage", -10);
        assertEquals("no second hit while it blinks", 91, Game.num(fruit, "hp"));
        // Healing is not blocked by the blink and stops at 100.
        Game.call(fruit, "takeDamage", 50);
        assertEquals(100, Game.num(fruit, "hp"));
        Game.until("the blink's end", 5, () -> Game.num(fruit, "blinkTimer") == 0);
        Game.call(fruit, "takeDamage", -200);
        assertTrue(dead(fruit));
        assertTrue("its tile is free", planted(1, 2));
    }

    @Test
    public void zombiesBiteTheFruitInTheirWay() throws Exception {
        // Kind 8's hp below 500 marks a bite from a zombie 40 px right of its cell centre.
        Object wall = plant(8, 1);
        zombie(0, cellX(1) + 40);
        Game.until("a bite", 10, () -> Game.num(wall, "hp") < 500);
    }

    @Test
    public void aShooterFiresOnlyAtAZombieInRangeAndEachBulletHitsOnce() throws Exception {
        Object shooter = plant(1, 0);
        Object zombie = zombie(0, cellX(0) + 600);
        Thread.sleep(3000);
        // After three seconds with the zombie 600 px away, state is still 0 and health untouched.
        assertEquals(0, Game.num(shooter, "state"));
        Game.set(zombie, "x", cellX(0) + 150);
        Game.until("a hit", 10, () -> Game.num(zombie, "health") < 100);
        // Checked right after the first drop: one bullet takes 14, so health is 100 - 14 = 86.
        assertEquals(86, Game.num(zombie, "health"));
        assertEquals("the sine a bullet flies by, just below 180 degrees", 56, Game.call("Utils", "sin", 12796));
    }

    @Test
    public void blastsKillWhatIsNearAndSpareWhatIsFar() throws Exception {
        // Slot 4 of effectFrames must already be filled when a blast draws it.
        assertNotNull("its blast's image, loaded with the bar", ((Object[]) Game.get("GameResources", "effectFrames"))[4]);
        Object cherry = plant(5, 1);
        Object near = zombie(0, cellX(1) + 40);
        Object far = zombie(0, cellX(1) + 150);
        Game.until("the blast", 10, () -> dead(cherry));
        // A zombie 40 px from kind 5's centre dies, and one at 150 px lives.
        assertTrue(dead(near));
        assertFalse(dead(far));

        // Each case resets the field so that find cannot return an actor from the one before.
        clearTheField();
        Object squash = plant(4, 2);
        Object target = zombie(0, cellX(2) + 20);
        Game.until("the squash", 10, () -> dead(target));
        // Kind 4 kills a zombie 20 px ahead and dies with it.
        assertTrue(dead(squash));

        clearTheField();
        Object jumper = plant(3, 3);
        zombie(0, cellX(1) + 20);
        Game.frames(5);
        // Kind 3 in column 3 ignores a zombie in column 1 behind it. It then takes one 60 px ahead
        // and dies.
        assertFalse("a zombie behind it", Game.flag(jumper, "triggered"));
        Object prey = zombie(0, cellX(3) + 60);
        Game.until("the jump", 10, () -> dead(prey));
        assertTrue(dead(jumper));
    }

    @Test
    public void fallingSunshineThatLeavesTheFieldEndsUnpaid() throws Exception {
        Object sunshine = Game.type("Effect").newInstance();
        // An Effect built directly and started with 10 at y 330 finishes on its first update.
        // Sunshine stays 5000, so nothing was paid.
        Game.call(sunshine, "start", 10, cellX(1), 330);
        Game.call(sunshine, "update");
        assertTrue((Boolean) Game.call(sunshine, "isFinished"));
        assertEquals(5000, Game.num("Role", "sunshine"));
    }

    @Test
    public void aHealerRestoresTheFruitItStandsOnThenGoes() throws Exception {
        Object fruit = plant(0, 1);
        Game.until("a fruit that does not blink", 5, () -> Game.num(fruit, "blinkTimer") == 0);
        Game.call(fruit, "takeDamage", -60);
        // Defence takes one, so -60 leaves 100 - 59 = 41.
        assertEquals(41, Game.num(fruit, "hp"));
        Object healer = plant(7, 1);
        // Kind 7, planted on the same tile, heals the fruit back to 100 and is gone afterwards.
        Game.until("the healing", 10, () -> Game.num(fruit, "hp") == 100);
        assertTrue(dead(healer));
    }

    @Test
    public void aFreezerHoldsEveryZombieForAWhile() throws Exception {
        Object zombie = zombie(0, 400);
        Game.set("Utils", "counter", 0); // auto mode lifts the freeze at the 71st frame of a hundred
        // Kind 13 sets the spawner's frozen flag. Over twenty frames the zombie's x must not
        // change.
        plant(13, 1);
        Game.until("the freeze", 10, () -> Game.flag("ZombieSpawner", "frozen"));
        int x = Game.num(zombie, "x");
        Game.frames(20);
        assertEquals(x, Game.num(zombie, "x"));
    }

    @Test
    public void theStoryRecordHoldsLevelGoldSlotsItemsAndFlagsInOrder() throws Exception {
        Game.set("PlantsCanvas", "levelIndex", 7);
        Game.set("Entity", "gold", 1234);
        ((boolean[]) Game.get("PlantsCanvas", "itemBought"))[2] = true;
        Game.call("PlantsCanvas", "saveGame");
        // Opening with create set to false throws if the store is missing, so saveGame must have
        // made it. Record 1 holds the story save.
        RecordStore store = RecordStore.openRecordStore("plantsVen", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // 1 + 4 * 4 is the level byte and the four ints read below. The remaining 10 bytes start
        // with the itemBought flags.
        assertEquals(1 + 4 * 4 + 6 + 4, record.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        assertEquals(7, in.readByte());
        assertEquals(1234, in.readInt());
        assertEquals(Game.num("RoleRegistry", "plantSlots"), in.readInt());
        assertEquals(Game.num("RoleRegistry", "maxPlantSlots"), in.readInt());
        assertEquals(Game.num("RoleRegistry", "unlockedKinds"), in.readInt());
        in.readBoolean();
        in.readBoolean();
        // The third flag is the itemBought[2] set above, so the flags are written in index order.
        assertTrue(in.readBoolean());
    }

    @Test
    public void autoProgressSavedAfterARecordDeleteIsReadBack() throws Exception {
        int level = Game.num("PlantsCanvas", "autoLevelIndex");
        Game.set("PlantsCanvas", "autoLevelIndex", 3);
        Game.call("PlantsCanvas", "saveAutoPlay");
        // After the delete, a save must still write a record that loadAutoPlay finds. Here it
        // gives back 5 over the 0 set just before the load.
        Game.call("PlantsCanvas", "deleteAutoPlay");
        Game.set("PlantsCanvas", "autoLevelIndex", 5);
        Game.call("PlantsCanvas", "saveAutoPlay");
        Game.set("PlantsCanvas", "autoLevelIndex", 0);
        Game.call("PlantsCanvas", "loadAutoPlay");
        assertEquals(5, Game.num("PlantsCanvas", "autoLevelIndex"));
        Game.set("PlantsCanvas", "autoLevelIndex", level); // the level on the field
    }
}
