import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 12 and 10: the shop (money check, 10-item cap, resale, licences) and the inventory. */
public class ShopTest {
    private Go go;
    private AppState app;

    @After
    public void stopTimers() {
        Phone.stop(go);
    }

    /** A player with the money given, in the shop opened from the base as its first icon does. */
    private ShopCanvas shop(String money) {
        go = Phone.player();
        app = go.mrr;
        app.musicState = money;
        app.switchScreen(14, 2);
        app.switchScreen(2, 6);
        return (ShopCanvas) Phone.current(go);
    }

    @Test
    public void buysInEachOfTheSixCategoriesThenBackReturnsToTheBase() {
        shop("2000");
        Phone.key(go, 4);
        assertEquals("[1]", app.weaponNames.toString());
        Phone.key(go, 2);
        Phone.key(go, 1);
        Phone.key(go, 4);
        assertEquals("[2]", app.enemyNames.toString());
        Phone.key(go, 2);
        Phone.key(go, 4);
        assertArrayEquals(new int[]{1, 100}, app.slotPairsA[0]);
        Phone.key(go, 2);
        Phone.key(go, 4);
        assertArrayEquals(new int[]{1, 10}, app.slotPairsB[0]);
        Phone.key(go, 2);
        Phone.keys(go, 4, 2); // the same bait twice fills one slot
        assertArrayEquals(new int[]{1, 40}, app.slotPairsC[0]);
        assertArrayEquals(new int[]{1, 1, 1, 1, 1}, app.countsA);
        Phone.key(go, 2);
        Phone.keys(go, 1, 3);
        Phone.key(go, 4);
        assertEquals("24", app.counterStrings[1]);
        assertEquals(String.valueOf(2000 - 200 - 300 - 60 - 30 - 2 * 20 - 150), app.musicState);
        Phone.key(go, 5);
        assertTrue(Phone.current(go) instanceof ResultCanvas);
    }

    /** In every category a price one above the money is refused and changes nothing; exactly the money buys. */
    @Test
    public void eachCategoryBuysOnlyWhatTheMoneyCovers() {
        shop("0");
        int[] prices = {200, 150, 60, 30, 20, 100};
        for (int c = 0; c < 6; c++) {
            app.musicState = String.valueOf(prices[c] - 1);
            Phone.key(go, 4);
            assertEquals("category " + c, prices[c] - 1, Integer.parseInt(app.musicState));
            assertEquals("category " + c, 0, owned(c));
            app.musicState = String.valueOf(prices[c]);
            Phone.key(go, 4);
            assertEquals("category " + c, "0", app.musicState);
            assertEquals("category " + c, 1, owned(c));
            Phone.key(go, 2);
        }
    }

    private int owned(int category) {
        return category < 5 ? app.countsA[category] : Integer.parseInt(app.counterStrings[0]) / 24;
    }

    @Test
    public void rodsReelsLinesHooksAndBaitKindsStopAtTenOwnedAndTheEleventhIsNotCharged() {
        shop("100000");
        for (int c = 0; c < 4; c++) {
            Phone.keys(go, 4, 11);
            assertEquals("category " + c, 10, app.countsA[c]);
            Phone.key(go, 2);
        }
        assertEquals(10, app.weaponNames.size());
        assertEquals(10, app.enemyNames.size());
        for (int row = 1; row <= 11; row++) { // eleven kinds of bait
            Phone.key(go, 4);
            Phone.key(go, 1);
        }
        assertEquals(10, app.countsA[4]);
        int baits = 20 + 30 + 25 + 30 + 30 + 30 + 25 + 10 + 15 + 15;
        assertEquals(String.valueOf(100000 - 10 * (200 + 150 + 60 + 30) - baits), app.musicState);
    }

    /** Sell mode pays half the price; lines, hooks and baits in proportion to what is left. */
    @Test
    public void sellingBackPaysHalfThePriceProRataForWhatIsUsedAndDropsThePick() {
        ShopCanvas shop = shop("0");
        app.weaponNames.addElement("2"); // 350
        app.enemyNames.addElement("1"); // 150
        app.slotPairsA[0] = new int[]{4, 75}; // 180 for 150 m
        app.slotPairsA[1] = new int[]{1, 100}; // 60 for 100 m
        app.slotPairsB[0] = new int[]{1, 5}; // 30 for 10
        app.slotPairsC[0] = new int[]{2, 4}; // 30 for 10
        app.countsA = new int[]{1, 1, 2, 1, 1};
        app.countsB = new int[]{1, 1, 2, 1, 1};
        Phone.keys(go, 2, 6); // past the licences into sell mode
        assertTrue(shop.inSellMode);
        int[] paid = {175, 75, 45, 30, 7, 6};
        int money = 0;
        for (int i = 0; i < paid.length; i++) {
            Phone.key(go, 4);
            money += paid[i];
            assertEquals("sale " + i, String.valueOf(money), app.musicState);
        }
        assertArrayEquals(new int[5], app.countsA);
        assertArrayEquals(new int[5], app.countsB);
        assertTrue(app.weaponNames.isEmpty() && app.enemyNames.isEmpty());
    }

    /** Rows 1-3 are pike licences, 4-6 catfish ... 13-15 sturgeon; hours add to those left. */
    @Test
    public void licencesAddTheirHoursToTheirKind() {
        shop("10000");
        app.counterStrings[0] = "5";
        Phone.keys(go, 2, 5);
        Phone.keys(go, 4, 2);
        Phone.keys(go, 1, 4);
        Phone.key(go, 4);
        Phone.keys(go, 1, 12); // the list stops at its 15th row
        Phone.key(go, 4);
        assertArrayEquals(new String[]{"53", "72", "0", "0", "168"}, app.counterStrings);
        assertEquals(String.valueOf(10000 - 2 * 100 - 400 - 2000), app.musicState);
    }

    @Test
    public void inventoryPagesPickTheItemToFishWithAndShowLicenceHours() {
        go = Phone.player();
        app = go.mrr;
        app.weaponNames.addElement("3");
        app.weaponNames.addElement("1");
        app.enemyNames.addElement("2");
        app.slotPairsC[0] = new int[]{5, 3};
        app.countsA = new int[]{2, 1, 0, 0, 1};
        app.counterStrings[1] = "72";
        app.switchScreen(14, 5);
        ItemListCanvas inventory = (ItemListCanvas) Phone.current(go);
        Phone.keys(go, 1, 2); // two rods: the second is the last
        Phone.key(go, 4);
        assertEquals(2, app.countsB[0]);
        String shown = Phone.shown(inventory);
        assertTrue(shown, shown.contains("Бамбуковая удочка\n") && shown.contains("Выбрано\n"));
        Phone.key(go, 2);
        Phone.key(go, 4);
        Phone.key(go, 2);
        Phone.key(go, 4); // no lines: nothing to pick
        Phone.keys(go, 2, 2);
        Phone.key(go, 4);
        assertArrayEquals(new int[]{2, 1, 0, 0, 1}, app.countsB);
        Phone.keys(go, 2, 2); // the licences are the last page
        assertEquals(5, inventory.menuIndex);
        Phone.keys(go, 1, 5);
        assertEquals(4, inventory.selectedIndex);
        Phone.keys(go, 0, 3);
        shown = Phone.shown(inventory);
        assertTrue(shown, shown.contains("Лицензия на сома\n") && shown.contains("Осталось часов: 72\n"));
        Phone.key(go, 5);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }
}
