/*
 * Lifecycle tests drive a headless phone through the Phone helper. Each test gets a Go instance
 * from Phone.start, Phone.player or Phone.restart, presses keys or fires commands on screens
 * looked up by field name, then checks AppState fields and the record stores. Tests that restart
 * rely on the earlier instance having saved, through saveAll or the menu's exit, so that the next
 * instance reads the same stores back. The shared go field is stopped after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Jobs 1-5, 13 (records), 15-17: start, first run, key setup, the menu, exit and restore, clock, pause. */
public class LifecycleTest {
    private Go go;

    @After
    public void stopTimers() {
        // Runs even after a failed assertion, so a test that throws still stops its instance.
        Phone.stop(go);
    }

    @Test
    public void startMeasuresTheScreenLoadsTablesAndShowsPlayerInfoUntilAKey() {
        // A player instance is created and stopped first, so the restart below finds a saved
        // player and ends at the menu rather than at the first-run name form.
        Phone.stop(Phone.player());
        go = Phone.restart();
        AppState app = go.app;
        // scaleX is the screen width as a percentage of 240. For example, a 176-pixel screen gives
        // 176 * 100 / 240 = 73 by integer division.
        assertEquals(app.screenWidth * 100 / 240, app.scaleX);
        assertNotNull(app.font);
        assertEquals(14, app.resourcePaths.length);
        assertEquals(100, app.loadProgress);
        assertTrue(app.ready);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
        assertTrue(app.showingPlayerInfo);
        // GAME_C stands for any game key here; it only has to close the player-info panel.
        Phone.gameKey(go, Canvas.GAME_C);
        assertFalse(app.showingPlayerInfo);
    }

    @Test
    public void firstRunAsksTheNameRefusesAnEmptyOneThenSetsUpKeys() {
        go = Phone.start();
        Object welcome = Phone.screen(go, "nameEntryForm");
        assertNotNull(welcome);
        Phone.command(welcome, "editCommand");
        ((TextField) Phone.get(welcome, "inputField")).setString("");
        // The welcome form is submitted with an empty input and still leads on to the name screen;
        // only the name screen refuses an empty name.
        Phone.command(welcome, "submitCommand");
        Object nameScreen = Phone.screen(go, "nameEntryScreen");
        assertNotNull(nameScreen);
        ((TextField) Phone.get(nameScreen, "nameField")).setString("");
        Phone.command(nameScreen, "selectCommand");
        // An empty name is refused, so no key-setup screen is created.
        assertNull(Phone.screen(go, "keyConfigScreen"));
        ((TextField) Phone.get(nameScreen, "nameField")).setString("Пётр");
        Phone.command(nameScreen, "selectCommand");
        assertEquals("Пётр", go.app.playerName);
        assertTrue(Phone.current(go) instanceof KeyConfigCanvas);
    }

    @Test
    public void backOnTheWelcomeFormSavesThenWipesEveryStore() throws Exception {
        go = Phone.start();
        Phone.command(Phone.screen(go, "nameEntryForm"), "exitCommand");
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores may return null when no store exists, so both null and an empty array
        // count as wiped.
        assertTrue(stores == null || stores.length == 0);
        assertTrue(go.app.exiting);
    }

    @Test
    public void twoUnboundActionsOpenKeySetupWhichSavesEachFreeKeyAndRefusesAUsedOne() {
        Go first = Phone.player();
        // Zero marks actions 5 and 6 as unbound. Two unbound actions make the next start open key
        // setup.
        first.app.keyBindings[5] = 0;
        first.app.keyBindings[6] = 0;
        first.app.saveAll();
        Phone.stop(first);
        go = Phone.restart();
        KeyConfigCanvas keys = (KeyConfigCanvas) Phone.current(go);
        Phone.gameKey(go, Canvas.UP);
        // The first bound key is stored in settings record 9, and key i goes to record 9 + i.
        assertEquals(String.valueOf(Canvas.UP), Phone.record(go.app.settingsStore, 9));
        Phone.gameKey(go, Canvas.UP);
        // The second UP press is refused because UP is already bound, so keyIndex stays at 1.
        assertEquals(1, keys.keyIndex);
        for (int i = 1; i < Phone.KEYS.length; i++) {
            Phone.gameKey(go, Phone.KEYS[i]);
            assertEquals(String.valueOf(Phone.KEYS[i]), Phone.record(go.app.settingsStore, 9 + i));
        }
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }

    @Test
    public void menuKeysMoveTheSelectionAndSelectOpensEachScreen() {
        go = Phone.player();
        MenuCanvas menu = (MenuCanvas) Phone.current(go);
        Phone.key(go, 2);
        assertEquals(2, menu.selectedIndex);
        Phone.key(go, 1);
        // Action 1 moves the selection from 2 to 5 and action 0 from 4 to 1, a step of three.
        assertEquals(5, menu.selectedIndex);
        Phone.key(go, 3);
        assertEquals(4, menu.selectedIndex);
        Phone.key(go, 0);
        assertEquals(1, menu.selectedIndex);
        // Index 3 is left out because it exits the game (see the exit test below).
        int[] index = {0, 1, 2, 4, 5};
        Class[] opens = {ItemListCanvas.class, ListCanvas.class, ResultCanvas.class, GameScreenCanvas.class, MainForm.class};
        String[] fields = {"inventoryScreen", "locationScreen", "baseScreen", "keepnetScreen", "aboutScreen"};
        int[] ids = {5, 3, 2, 4, 13};
        for (int i = 0; i < index.length; i++) {
            menu = (MenuCanvas) Phone.current(go);
            menu.selectedIndex = index[i];
            Phone.key(go, 4);
            assertTrue(fields[i], opens[i].isInstance(Phone.screen(go, fields[i])));
            // Returns from the opened screen to the menu (screen 14) before the next icon is
            // tried.
            go.app.switchScreen(ids[i], 14);
        }
    }

    @Test
    public void infoRecordsListEveryFishWithItsRecordWeight() {
        go = Phone.player();
        go.app.recordWeights[43] = 1500;
        go.app.switchScreen(14, 7);
        Object info = Phone.screen(go, "infoScreen");
        Phone.command(info, "recordsCommand");
        String records = ((StringItem) ((Form) Phone.get(info, "form")).get(1)).getText();
        // Each of the 44 fish takes three lines: name, weight and a blank. Splitting with -1 keeps
        // the trailing empty piece, which the minus one removes.
        assertEquals(44 * 3, records.split("\n", -1).length - 1);
        // 1500 g is written as "1,5 кг".
        assertTrue(records.endsWith(go.app.fishNames[43] + "\n1,5 кг\n\n"));
    }

    @Test
    public void mainFormButtonReturnsToTheMenu() {
        go = Phone.player();
        ((MenuCanvas) Phone.current(go)).selectedIndex = 5;
        Phone.key(go, 4);
        // The about form's back command switches from screen 13 to 14.
        Phone.command(Phone.screen(go, "aboutScreen"), "backCommand");
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }

    @Test
    public void exitFromTheMenuSavesAndTheNextStartRestoresEverything() {
        go = Phone.player();
        AppState app = go.app;
        app.money = "777";
        app.ownedRods.addElement("2");
        app.ownedCounts[0] = 1;
        app.chosenItems[0] = 1;
        app.ownedBaits[0] = new int[]{5, 12};
        app.ownedCounts[4] = 1;
        app.licenceHours[2] = "24";
        app.clockHour = 13;
        app.clockMinute = 35;
        app.recordWeights[43] = 2500;
        MenuCanvas menu = (MenuCanvas) Phone.current(go);
        menu.selectedIndex = 3;
        // Selecting menu index 3 saves everything and exits.
        Phone.key(go, 4);
        assertTrue(app.exiting);
        go = Phone.restart();
        app = go.app;
        assertEquals("777", app.money);
        assertEquals("2", app.ownedRods.elementAt(0));
        assertEquals(1, app.chosenItems[0]);
        assertEquals(12, app.ownedBaits[0][1]);
        assertEquals("24", app.licenceHours[2]);
        assertEquals(13, app.clockHour);
        assertEquals(35, app.clockMinute);
        assertEquals(2500, app.recordWeights[43]);
        // The name and the GAME_B binding come from the saved player that Phone.player sets up,
        // not from this test.
        assertEquals("Иван", app.playerName);
        assertEquals(Canvas.GAME_B, app.keyBindings[6]);
    }

    @Test
    public void aListCutShortInItsStoreCutsItsCountAndChoice() throws Exception {
        go = Phone.player();
        AppState app = go.app;
        app.ownedRods.addElement("1");
        app.ownedRods.addElement("2");
        app.ownedCounts[0] = 2;
        app.chosenItems[0] = 2;
        app.saveAll();
        app.openStoreAndCount(app.mainStore);
        // Rewrites record 2 of the main store directly. After the restart the rod list and count
        // stay at 2, but the choice drops to 0.
        app.writeRecord(2, "3");
        app.closeStore();
        Phone.stop(go);
        app.exiting = true;
        go = Phone.restart();
        assertEquals(2, go.app.ownedCounts[0]);
        assertEquals(0, go.app.chosenItems[0]);
        assertEquals(2, go.app.ownedRods.size());
    }

    @Test
    public void settingsMissingFromTheirStoreFallBackSoTheClockAndTheNextSaveGoOn() throws Exception {
        go = Phone.player();
        Phone.stop(go);
        go.app.exiting = true;
        RecordStore settings = RecordStore.openRecordStore(go.app.settingsStore, false);
        // Per the comments, record 3 holds licence 1 hours and record 16 holds the money. The
        // restart must fall back to messages[2] and messages[1].
        settings.deleteRecord(3); // licence 1 hours
        settings.deleteRecord(16); // money
        settings.closeRecordStore();
        go = Phone.restart();
        AppState app = go.app;
        assertEquals(app.messages[2], app.licenceHours[0]);
        assertEquals(app.messages[1], app.money);
        app.clockMinute = 55;
        app.advanceClock();
        // advanceClock from :55 rolls the hour and updates the licences. saveAll must then work
        // with the fallback values.
        app.saveAll(); // writes every value, none null
    }

    @Test
    public void clockAddsFiveMinutesAndEachHourTakesAnHourFromEveryLicence() {
        go = Phone.player();
        AppState app = go.app;
        Phone.stop(go);
        app.clockHour = 21;
        app.clockMinute = 50;
        app.licenceHours = new String[]{"3", "0", "1", "0", "0"};
        // run adds five minutes (21:50 to 21:55), and it is still daytime.
        new UpdateTask(app).run();
        assertEquals(55, app.clockMinute);
        assertTrue(app.daytime);
        // From 21:55 the clock rolls to 22:00 and night begins. Each licence above zero loses an
        // hour ("3" to "2", "1" to "0"), while zero stays zero.
        app.advanceClock();
        assertEquals(22, app.clockHour);
        assertEquals(0, app.clockMinute);
        assertFalse(app.daytime);
        assertEquals("2", app.licenceHours[0]);
        assertEquals("0", app.licenceHours[1]);
        assertEquals("0", app.licenceHours[2]);
        app.clockHour = 23;
        app.clockMinute = 55;
        // 23:55 wraps round to hour 0.
        app.advanceClock();
        assertEquals(0, app.clockHour);
    }

    @Test
    public void pauseThenStartAgainResumesTheSameGame() {
        go = Phone.player();
        AppState app = go.app;
        app.money = "5";
        go.pauseApp();
        go.startApp();
        // Pausing and starting again keeps the same AppState object and its money.
        assertSame(app, go.app);
        assertEquals("5", go.app.money);
        assertFalse(go.paused);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }

    @Test
    public void formatAmountWritesGramsOrKilogramsWithoutTrailingZeros() {
        go = Phone.player();
        AppState app = go.app;
        // Amounts under 1000 are written in grams. Larger ones are written in kilograms with a
        // comma, dropping trailing zeros: 12340 gives "12,34 кг", while 1050 keeps its inner zero
        // as "1,05 кг".
        assertEquals("999 г", app.formatAmount(999));
        assertEquals("1 кг", app.formatAmount(1000));
        assertEquals("12,345 кг", app.formatAmount(12345));
        assertEquals("12,34 кг", app.formatAmount(12340));
        assertEquals("12,3 кг", app.formatAmount(12300));
        assertEquals("1,05 кг", app.formatAmount(1050));
    }
}
