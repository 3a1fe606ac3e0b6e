import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Fishing (screen 1), joined from the location list, keys as bound, ticks as refreshScreens gives them. */
public class FishingTest {
    private static final int UP = 0, RIGHT = 2, SELECT = 4, BACK = 5, BAIT = 6;

    private Go go;
    private AppState app;
    private GameCanvas canvas;

    @After
    public void stopTimers() {
        Phone.stop(go);
    }

    @Test
    public void aTripWithBoughtGearCatchesAFishIntoTheKeepnet() {
        trip(1, 1, 1, 1);
        app.ownedBaits[1] = new int[]{3, 30};
        app.ownedCounts[4] = 2;
        Phone.key(go, BAIT);
        Phone.key(go, RIGHT);
        paint(); // the headless phone never repaints; a real one would before the next key
        Phone.key(go, SELECT);
        assertFalse(canvas.choosingBait);
        assertEquals(2, app.chosenItems[4]);
        land();
        int fish = canvas.fishIndex;
        String grams = canvas.fishWeight;
        int baits = app.ownedBaits[1][1];
        assertTrue(canvas.keepSelected);
        press(SELECT);
        release(SELECT);
        assertEquals(1, app.keepnetFish.size());
        assertEquals(String.valueOf(fish), app.keepnetFish.elementAt(0));
        assertEquals(grams, app.keepnetWeights.elementAt(0));
        assertEquals("0300", app.keepnetCodes.elementAt(0)); // bait 03 at place 00
        assertEquals(Integer.parseInt(grams), app.recordWeights[fish]);
        assertEquals(baits - 1, app.ownedBaits[1][1]);
        assertEquals(20, app.ownedBaits[0][1]);
        assertFalse(canvas.floatCast);
        assertFalse(canvas.showingCatch);
    }

    @Test
    public void releaseKeepsNothingAndAFullKeepnetOf48TakesNoMoreButBothUseTheBait() {
        trip(1, 1, 1, 1);
        land();
        int baits = app.ownedBaits[0][1];
        press(RIGHT);
        assertFalse(canvas.keepSelected);
        press(SELECT);
        assertEquals(0, app.keepnetFish.size());
        assertEquals(0, app.recordWeights[canvas.fishIndex]);
        assertEquals(baits - 1, app.ownedBaits[0][1]);

        for (int i = 0; i < 47; i++) {
            app.keepnetFish.addElement("0");
            app.keepnetWeights.addElement("1");
            app.keepnetCodes.addElement("0100");
        }
        land();
        press(SELECT);
        assertEquals(48, app.keepnetFish.size());
        land();
        int fish = canvas.fishIndex;
        int record = app.recordWeights[fish];
        baits = app.ownedBaits[0][1];
        press(SELECT);
        assertEquals(48, app.keepnetFish.size());
        assertEquals(48, app.keepnetWeights.size());
        assertEquals(record, app.recordWeights[fish]);
        assertEquals(baits - 1, app.ownedBaits[0][1]);
    }

    @Test
    public void aFullLineGaugeCostsTenMetresAHookAndABaitAndAFullRodGaugeCostsTheRod() {
        // A line far weaker than rod and reel: holding select fills the line gauge first.
        trip(6, 4, 1, 1);
        up();
        bite();
        hold();
        assertTrue(canvas.lineBroken);
        assertEquals(90, app.ownedLines[0][1]);
        assertEquals(9, app.ownedHooks[0][1]);
        assertEquals(19, app.ownedBaits[0][1]);
        assertEquals("6", app.ownedRods.elementAt(0));
        assertEquals(1, app.chosenItems[2]);
        press(UP);
        assertFalse(canvas.lineBroken);

        // A rod far weaker than reel and line: the rod gauge fills first and the rod is gone.
        trip(1, 4, 5, 1);
        up();
        bite();
        hold();
        assertTrue(canvas.rodBroken);
        assertEquals(0, app.ownedRods.size());
        assertEquals(0, app.ownedCounts[0]);
        assertEquals(0, app.chosenItems[0]);
        assertEquals("4", app.ownedReels.elementAt(0));
        assertEquals(100, app.ownedLines[0][1]);
        assertEquals(10, app.ownedHooks[0][1]);
        press(UP);
        // Without a rod a cast starts nothing: the "tackle not ready" notice, no bite.
        press(SELECT);
        release(SELECT);
        assertFalse(canvas.canPlay);
        ticks(3000);
        assertFalse(canvas.hooked);
    }

    @Test
    public void aLureFishesWithoutAHookAndABrokenLineCostsTenMetresAndTheLure() {
        trip(6, 4, 1, 1);
        app.ownedBaits[0] = new int[]{20, 3}; // a spinner: a lure round, which needs no hook
        app.ownedCounts[3] = 0;
        app.chosenItems[3] = 0;
        Phone.key(go, BAIT);
        Phone.key(go, SELECT);
        // Each cast: held select draws the lure in (a snag may cost line and lure); a take while
        // held turns straight into reeling, and the weak line breaks.
        int line = 0, lures = 0;
        for (int cast = 0; cast < 20 && !canvas.lineBroken; cast++) {
            line = app.ownedLines[0][1];
            lures = app.ownedBaits[0][1];
            up();
            press(SELECT);
            release(SELECT);
            assertTrue(canvas.lureMode && canvas.canPlay);
            press(SELECT);
            for (int t = 0; t < 20000 && canvas.floatCast; t++) {
                canvas.onTick();
            }
            release(SELECT);
        }
        assertTrue(canvas.lineBroken);
        assertEquals(line - 10, app.ownedLines[0][1]);
        assertEquals(lures - 1, app.ownedBaits[0][1]);
        assertEquals(0, app.ownedCounts[3]);
    }

    @Test
    public void theInspectorFinesAKeptFishWhoseLicenceHasNoHoursAndNeverTakesMoreThanTheMoney() {
        trip(1, 1, 1, 1);
        app.keepnetFish.addElement("0"); // Плотва needs no licence
        app.keepnetFish.addElement("21"); // Щука needs licence 1 (ranks.txt line 1)
        app.licenceHours = new String[]{"0", "24", "24", "24", "24"};
        app.money = "2500";
        press(SELECT);
        release(SELECT);
        inspect();
        assertTrue(canvas.fined);
        assertFalse(canvas.floatCast);
        int fine = canvas.fineAmount;
        assertTrue(fine > 0);
        assertEquals(2500 - fine, Integer.parseInt(app.money));
        int left = Integer.parseInt(app.money);

        press(UP);
        assertFalse(canvas.fined);
        press(SELECT);
        release(SELECT);
        inspect();
        assertTrue(canvas.fined);
        assertTrue(canvas.fineAmount <= left);
        assertEquals(left - canvas.fineAmount, Integer.parseInt(app.money));
        assertTrue(Integer.parseInt(app.money) >= 0);

        // With hours on licence 1 the same keepnet passes inspection.
        press(UP);
        app.licenceHours[0] = "24";
        app.money = "2500";
        press(SELECT);
        release(SELECT);
        for (int t = 0; t < 1100 && !canvas.fined; t++) {
            canvas.onTick();
        }
        assertFalse(canvas.fined);
        assertEquals("2500", app.money);
    }

    @Test
    public void backCancelsACastThenPausesAndLeavesToTheLocationList() {
        trip(1, 1, 1, 1);
        press(SELECT);
        release(SELECT);
        assertTrue(canvas.floatCast);
        Phone.key(go, BACK);
        assertFalse(canvas.floatCast);
        assertFalse(canvas.paused);
        assertTrue(Phone.current(go) instanceof GameCanvas);
        assertEquals(20, app.ownedBaits[0][1]);

        press(BACK);
        assertTrue(canvas.paused);
        release(BACK);
        assertTrue(Phone.current(go) instanceof ListCanvas);
        assertNull(Phone.screen(go, "fishingScreen"));
        assertEquals(1, app.chosenItems[4]);
    }

    @Test
    public void theClockPicksTheDayPicturesUntil22AndTheDimmedNightOnesAfter() {
        trip(1, 1, 1, 1);
        int x = 1, sky = 2, water = app.scale(120, false);
        app.clockHour = 21;
        app.clockMinute = 50;
        new UpdateTask(app).run();
        int[] day = {pixel(app.sceneImages[0], x, sky), pixel(app.sceneImages[2], x, water - app.scale(70, false))};
        int[] night = {pixel(app.sceneImages[1], x, sky), pixel(app.sceneImages[3], x, water - app.scale(70, false))};
        assertNotEquals(day[0], night[0]);
        assertNotEquals(day[1], night[1]);

        Image screen = paint();
        assertEquals(day[0], pixel(screen, x, sky));
        assertEquals(day[1], pixel(screen, x, water));

        new UpdateTask(app).run();
        screen = paint();
        assertEquals(night[0], pixel(screen, x, sky));
        assertEquals(night[1], pixel(screen, x, water));

        app.clockHour = 5;
        app.clockMinute = 55;
        new UpdateTask(app).run();
        screen = paint();
        assertEquals(day[0], pixel(screen, x, sky));

        // The night copy keeps clear pixels clear; only opaque dark ones become near-black.
        int[] rgb = {0, 0xff101010};
        new ImageScaler(100, 100).toDimmedImage(Image.createRGBImage(rgb, 2, 1, true)).getRGB(rgb, 0, 2, 0, 0, 2, 1);
        assertEquals(0, rgb[0] >>> 24);
        assertEquals(0xff010101, rgb[1]);
    }

    /** Enters fishing at place 0 from the location list, with gear bought as shop rows and 20 dung worms; random seeded. */
    private void trip(int rod, int reel, int line, int hook) {
        Phone.stop(go);
        go = Phone.player();
        Phone.stop(go);
        app = go.app;
        app.soundOff = 1; // sound off: the headless phone has no audio line
        app.ownedRods.addElement(String.valueOf(rod));
        app.ownedReels.addElement(String.valueOf(reel));
        app.ownedLines[0] = new int[]{line, 100};
        app.ownedHooks[0] = new int[]{hook, 10};
        app.ownedBaits[0] = new int[]{1, 20};
        for (int i = 0; i < 5; i++) {
            app.ownedCounts[i] = 1;
            app.chosenItems[i] = 1;
        }
        app.switchScreen(14, 3);
        ((ListCanvas) Phone.current(go)).selectedIndex = 0;
        Phone.key(go, SELECT);
        canvas = (GameCanvas) Phone.current(go);
        canvas.random = new Random(7);
    }

    /** Moves the float to the top of the water, far from the bank. */
    private void up() {
        Phone.keys(go, UP, 20);
    }

    private void press(int action) {
        canvas.keyPressed(canvas.getKeyCode(app.keyBindings[action]));
    }

    private void release(int action) {
        canvas.keyReleased(canvas.getKeyCode(app.keyBindings[action]));
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            canvas.onTick();
        }
    }

    /** Casts with select and waits at most a minute of game time for a bite. */
    private void bite() {
        press(SELECT);
        release(SELECT);
        for (int t = 0; t < 6000 && !canvas.hooked; t++) {
            canvas.onTick();
        }
        assertTrue("no bite", canvas.hooked);
    }

    /** Holds select until the round ends. */
    private void hold() {
        press(SELECT);
        for (int t = 0; t < 6000 && canvas.floatCast && !canvas.showingCatch; t++) {
            canvas.onTick();
        }
        assertFalse("still reeling", canvas.floatCast && !canvas.showingCatch);
    }

    /** Casts until a fish is reeled to the bottom (hold 1 s, release 0.5 s) and "Взять/Отпустить" shows. */
    private void land() {
        for (int cast = 0; cast < 10; cast++) {
            bite();
            for (int t = 0; t < 6000 && canvas.floatCast && !canvas.showingCatch; t++) {
                if (t % 150 == 0) {
                    press(SELECT);
                } else if (t % 150 == 100) {
                    release(SELECT);
                }
                canvas.onTick();
            }
            release(SELECT);
            if (canvas.showingCatch) {
                return;
            }
            press(UP);
        }
        throw new AssertionError("no catch in 10 casts");
    }

    /** Ticks until the inspector comes (his visits are at most 100 steps apart). */
    private void inspect() {
        for (int t = 0; t < 1100 && !canvas.fined; t++) {
            canvas.onTick();
        }
    }

    private Image paint() {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.paint(g);
        return screen;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] | 0xff000000;
    }
}
