import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 11, 6 and 9 (offline parts): the base and its sales of fish, the location list, the keepnet. */
public class BaseTest {
    private Go go;
    private AppState app;

    @After
    public void stopTimers() {
        Phone.stop(go);
    }

    /** A player with the money given and these fish (id, grams, ...) in the keepnet, at the menu. */
    private void player(String money, int... fish) {
        go = Phone.player();
        app = go.app;
        app.money = money;
        for (int i = 0; i < fish.length; i += 2) {
            app.keepnetFish.addElement(String.valueOf(fish[i]));
            app.keepnetWeights.addElement(String.valueOf(fish[i + 1]));
            app.keepnetCodes.addElement(fish[i] + "-" + fish[i + 1]);
        }
    }

    /** Select on the order icon sells; the next select closes the answer. */
    private void order() {
        Phone.keys(go, 4, 2);
    }

    @Test
    public void baseSellsToAnOrderAndAllFishThenOpensShopInfoCompetitionAndMenu() {
        player("100", 0, 300, 7, 2000);
        app.switchScreen(14, 2);
        Phone.key(go, 2);
        order(); // roach 300 g: (300 - 30) / 77 * 2
        assertEquals("106", app.money);
        Phone.key(go, 2);
        Phone.key(go, 4);
        assertEquals("108", app.money);
        Phone.key(go, 0);
        assertTrue(app.keepnetFish.isEmpty());
        int[] icons = {0, 3, 4, 5};
        int[] ids = {6, 7, 9, 14};
        String[] fields = {"shopScreen", "infoScreen", "competitionScreen", "menuScreen"};
        Class[] opens = {ShopCanvas.class, InfoScreen.class, RequestCanvas.class, MenuCanvas.class};
        for (int i = 0; i < icons.length; i++) {
            ((ResultCanvas) Phone.current(go)).menuIndex = icons[i];
            Phone.key(go, 4);
            assertTrue(fields[i], opens[i].isInstance(Phone.screen(go, fields[i])));
            if (i < 3) {
                app.switchScreen(ids[i], 2);
            }
        }
    }

    /** The whole kilograms of the total weight (not of each fish) are paid once; the keepnet is then emptied. */
    @Test
    public void sellingAllFishPaysTheWholeKilogramsOfTheTotalOnce() {
        player("10", 7, 1700, 8, 900);
        app.switchScreen(14, 2);
        Phone.keys(go, 2, 2);
        Phone.key(go, 4);
        assertEquals("12", app.money);
        Phone.key(go, 4);
        assertEquals("12", app.money);
        assertTrue(app.keepnetFish.isEmpty() && app.keepnetWeights.isEmpty() && app.keepnetCodes.isEmpty());
        Phone.key(go, 4);
        assertEquals("12", app.money);
    }

    /**
     * An order takes only the first fish over its threshold plus one step, paying whole steps over the
     * threshold times the rate; a fish that needs a licence only while that licence has hours.
     */
    @Test
    public void anOrderTakesTheFirstFishOverItsRateAndLicensedFishOnlyWithHours() {
        player("0", 21, 3000, 0, 107, 0, 300, 0, 400);
        app.switchScreen(14, 2);
        Phone.key(go, 2);
        order(); // pike without licence and roach 107 g passed over; roach 300 g: (300 - 30) / 77 * 2
        assertEquals("6", app.money);
        assertEquals("[21-3000, 0-107, 0-400]", app.keepnetCodes.toString());
        assertEquals("[21, 0, 0]", app.keepnetFish.toString());
        assertEquals("[3000, 107, 400]", app.keepnetWeights.toString());
        app.licenceHours[0] = "1"; // pike licence: (3000 - 500) / 1450 * 15
        order();
        assertEquals("21", app.money);
        assertEquals("[0-107, 0-400]", app.keepnetCodes.toString());
        order(); // (400 - 30) / 77 * 2
        order(); // 107 g is not over 30 + 77
        assertEquals("29", app.money);
        assertEquals("[0-107]", app.keepnetCodes.toString());
    }

    /** The window of four rows always holds the selected place, also moving down after scrolling back up. */
    @Test
    public void locationListScrollsTwelvePlacesThenSelectFishesThereAndBackGoesToTheMenu() {
        player("0");
        app.switchScreen(14, 3);
        ListCanvas list = (ListCanvas) Phone.current(go);
        assertEquals(12, list.placeNames.length);
        int[] moves = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1};
        int[] selected = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11, 10, 9, 8, 7, 6, 7, 8};
        for (int i = 0; i < moves.length; i++) {
            Phone.key(go, moves[i]);
            Phone.current(go);
            assertEquals("key " + i, selected[i], list.selectedIndex);
            int top = list.scrollOffset;
            assertEquals("key " + i, list.selectedIndex - list.highlightIndex, top);
            assertTrue("key " + i, top >= 0 && top <= 8);
        }
        assertEquals(6, list.scrollOffset);
        // A paint that no key asked for (the screen shown again) draws the same four rows.
        Phone.shown(list);
        String rows = list.placeNames[6] + "\n" + list.placeNames[7] + "\n" + list.placeNames[8] + "\n" + list.placeNames[9] + "\n";
        assertTrue(Phone.shown(list).endsWith(rows));
        Phone.key(go, 4);
        assertTrue(Phone.current(go) instanceof GameCanvas);
        assertEquals(8, app.locationIndex);
        app.switchScreen(1, 3);
        Phone.key(go, 5);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }

    @Test
    public void keepnetShowsTheTotalBrowsesTurnsFishUnder100gIntoLiveBaitAndLeaves() {
        player("0", 0, 60, 7, 1741, 1, 99, 2, 100);
        app.ownedBaits[0] = new int[]{1, 20};
        app.ownedCounts[4] = 1;
        app.switchScreen(14, 4);
        GameScreenCanvas keepnet = (GameScreenCanvas) Phone.current(go);
        String shown = Phone.shown(keepnet);
        assertTrue(shown, shown.contains("Всего: 2 кг\n") && shown.contains("Плотва 60 г\n"));
        Phone.keys(go, 1, 4);
        assertEquals(3, keepnet.selectedIndex);
        Phone.keys(go, 0, 3);
        Phone.key(go, 2);
        Phone.key(go, 4); // the second row: live bait
        Phone.key(go, 0); // closes the note
        assertEquals("[7-1741, 1-99, 2-100]", app.keepnetCodes.toString());
        Phone.key(go, 1);
        Phone.key(go, 4);
        Phone.key(go, 0);
        assertEquals("[7-1741, 2-100]", app.keepnetCodes.toString());
        assertEquals(2, app.ownedCounts[4]);
        assertArrayEquals(new int[]{24, 2}, app.ownedBaits[1]);
        Phone.key(go, 1);
        shown = Phone.shown(keepnet);
        assertTrue(shown, shown.contains("Ёрш 100 г\n"));
        assertFalse(shown, shown.contains("насадить")); // 100 g is no live bait: the second row is leave
        Phone.key(go, 4);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
        assertEquals(2, app.keepnetFish.size());
    }
}
