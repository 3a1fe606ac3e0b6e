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
        app = go.app;
        app.money = money;
        app.switchScreen(14, 2);
        app.switchScreen(2, 6);
        return (ShopCanvas) Phone.current(go);
    }

    @Test
    public void buysInEachOfTheSixCategoriesThenBackReturnsToTheBase() {
        shop("2000");
        Phone.key(go, 4);
        assertEquals("[1]", app.ownedRods.toString());
        Phone.key(go, 2);
        Phone.key(go, 1);
        Phone.key(go, 4);
        assertEquals("[2]", app.ownedReels.toString());
        Phone.key(go, 2);
        Phone.key(go, 4);
        assertArrayEquals(new int[]{1, 100}, app.ownedLines[0]);
        Phone.key(go, 2);
        Phone.key(go, 4);
        assertArrayEquals(new int[]{1, 10}, app.ownedHooks[0]);
        Phone.key(go, 2);
        Phone.keys(go, 4, 2); // the same bait twice fills one slot
        assertArrayEquals(new int[]{1, 40}, app.ownedBaits[0]);
        assertArrayEquals(new int[]{1, 1, 1, 1, 1}, app.ownedCounts);
        Phone.key(go, 2);
        Phone.keys(go, 1, 3);
        Phone.key(go, 4);
        assertEquals("24", app.licenceHours[1]);
        assertEquals(String.valueOf(2000 - 200 - 300 - 60 - 30 - 2 * 20 - 150), app.money);
        Phone.key(go, 5);
        assertTrue(Phone.current(go) instanceof ResultCanvas);
    }

    /** In every category a price one above the money is refused and changes nothing; exactly the money buys. */
    @Test
    public void eachCategoryBuysOnlyWhatTheMoneyCovers() {
        shop("0");
        int[] prices = {200, 150, 60, 30, 20, 100};
        for (int c = 0; c < 6; c++) {
            app.money = String.valueOf(prices[c] - 1);
            Phone.key(go, 4);
            assertEquals("category " + c, prices[c] - 1, Integer.parseInt(app.money));
            assertEquals("category " + c, 0, owned(c));
            app.money = String.valueOf(prices[c]);
            Phone.key(go, 4);
            assertEquals("category " + c, "0", app.money);
            assertEquals("category " + c, 1, owned(c));
            Phone.key(go, 2);
        }
    }

    private int owned(int category) {
        return category < 5 ? app.ownedCounts[category] : Integer.parseInt(app.licenceHours[0]) / 24;
    }

    @Test
    public void rodsReelsLinesHooksAndBaitKindsStopAtTenOwnedAndTheEleventhIsNotCharged() {
        shop("100000");
        for (int c = 0; c < 4; c++) {
            Phone.keys(go, 4, 11);
            assertEquals("category " + c, 10, app.ownedCounts[c]);
            Phone.key(go, 2);
        }
        assertEquals(10, app.ownedRods.size());
        assertEquals(10, app.ownedReels.size());
        for (int row = 1; row <= 11; row++) { // eleven kinds of bait
            Phone.key(go, 4);
            Phone.key(go, 1);
        }
        assertEquals(10, app.ownedCounts[4]);
        int baits = 20 + 30 + 25 + 30 + 30 + 30 + 25 + 10 + 15 + 15;
        assertEquals(String.valueOf(100000 - 10 * (200 + 150 + 60 + 30) - baits), app.money);
    }

    /** Sell mode pays half the price; lines, hooks and baits in proportion to what is left. */
    @Test
    public void sellingBackPaysHalfThePriceProRataForWhatIsUsedAndDropsThePick() {
        ShopCanvas shop = shop("0");
        app.ownedRods.addElement("2"); // 350
        app.ownedReels.addElement("1"); // 150
        app.ownedLines[0] = new int[]{4, 75}; // 180 for 150 m
        app.ownedLines[1] = new int[]{1, 100}; // 60 for 100 m
        app.ownedHooks[0] = new int[]{1, 5}; // 30 for 10
        app.ownedBaits[0] = new int[]{2, 4}; // 30 for 10
        app.ownedCounts = new int[]{1, 1, 2, 1, 1};
        app.chosenItems = new int[]{1, 1, 2, 1, 1};
        Phone.keys(go, 2, 6); // past the licences into sell mode
        assertTrue(shop.inSellMode);
        int[] paid = {175, 75, 45, 30, 7, 6};
        int money = 0;
        for (int i = 0; i < paid.length; i++) {
            Phone.key(go, 4);
            money += paid[i];
            assertEquals("sale " + i, String.valueOf(money), app.money);
        }
        assertArrayEquals(new int[5], app.ownedCounts);
        assertArrayEquals(new int[5], app.chosenItems);
        assertTrue(app.ownedRods.isEmpty() && app.ownedReels.isEmpty());
    }

    /** Rows 1-3 are pike licences, 4-6 catfish ... 13-15 sturgeon; hours add to those left. */
    @Test
    public void licencesAddTheirHoursToTheirKind() {
        shop("10000");
        app.licenceHours[0] = "5";
        Phone.keys(go, 2, 5);
        Phone.keys(go, 4, 2);
        Phone.keys(go, 1, 4);
        Phone.key(go, 4);
        Phone.keys(go, 1, 12); // the list stops at its 15th row
        Phone.key(go, 4);
        assertArrayEquals(new String[]{"53", "72", "0", "0", "168"}, app.licenceHours);
        assertEquals(String.valueOf(10000 - 2 * 100 - 400 - 2000), app.money);
    }

    @Test
    public void inventoryPagesPickTheItemToFishWithAndShowLicenceHours() {
        go = Phone.player();
        app = go.app;
        app.ownedRods.addElement("3");
        app.ownedRods.addElement("1");
        app.ownedReels.addElement("2");
        app.ownedBaits[0] = new int[]{5, 3};
        app.ownedCounts = new int[]{2, 1, 0, 0, 1};
        app.licenceHours[1] = "72";
        app.switchScreen(14, 5);
        ItemListCanvas inventory = (ItemListCanvas) Phone.current(go);
        Phone.keys(go, 1, 2); // two rods: the second is the last
        Phone.key(go, 4);
        assertEquals(2, app.chosenItems[0]);
        String shown = Phone.shown(inventory);
        assertTrue(shown, shown.contains("Бамбуковая удочка\n") && shown.contains("Выбрано\n"));
        Phone.key(go, 2);
        Phone.key(go, 4);
        Phone.key(go, 2);
        Phone.key(go, 4); // no lines: nothing to pick
        Phone.keys(go, 2, 2);
        Phone.key(go, 4);
        assertArrayEquals(new int[]{2, 1, 0, 0, 1}, app.chosenItems);
        Phone.keys(go, 2, 2); // the licences are the last page
        assertEquals(5, inventory.pageIndex);
        Phone.keys(go, 1, 5);
        assertEquals(4, inventory.selectedIndex);
        Phone.keys(go, 0, 3);
        shown = Phone.shown(inventory);
        assertTrue(shown, shown.contains("Лицензия на сома\n") && shown.contains("Осталось часов: 72\n"));
        Phone.key(go, 5);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }
}
