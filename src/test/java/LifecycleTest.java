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
        Phone.stop(go);
    }

    @Test
    public void startMeasuresTheScreenLoadsTablesAndShowsPlayerInfoUntilAKey() {
        Phone.stop(Phone.player());
        go = Phone.restart();
        AppState app = go.mrr;
        assertEquals(app.screenWidth * 100 / 240, app.scaleX);
        assertNotNull(app.font);
        assertEquals(14, app.resourcePaths.length);
        assertEquals(100, app.loadStep);
        assertTrue(app.ready);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
        assertTrue(app.showingMessage);
        Phone.gameKey(go, Canvas.GAME_C);
        assertFalse(app.showingMessage);
    }

    @Test
    public void firstRunAsksTheNameRefusesAnEmptyOneThenSetsUpKeys() {
        go = Phone.start();
        Object welcome = Phone.screen(go, "levelScreen");
        assertNotNull(welcome);
        Phone.command(welcome, "editCommand");
        ((TextField) Phone.get(welcome, "inputField")).setString("");
        Phone.command(welcome, "submitCommand");
        Object nameScreen = Phone.screen(go, "bossScreen");
        assertNotNull(nameScreen);
        ((TextField) Phone.get(nameScreen, "nameField")).setString("");
        Phone.command(nameScreen, "selectCommand");
        assertNull(Phone.screen(go, "pauseScreen"));
        ((TextField) Phone.get(nameScreen, "nameField")).setString("Пётр");
        Phone.command(nameScreen, "selectCommand");
        assertEquals("Пётр", go.mrr.playerName);
        assertTrue(Phone.current(go) instanceof KeyConfigCanvas);
    }

    @Test
    public void backOnTheWelcomeFormSavesThenWipesEveryStore() throws Exception {
        go = Phone.start();
        Phone.command(Phone.screen(go, "levelScreen"), "backCommand");
        String[] stores = RecordStore.listRecordStores();
        assertTrue(stores == null || stores.length == 0);
        assertTrue(go.mrr.exiting);
    }

    @Test
    public void twoUnboundActionsOpenKeySetupWhichSavesEachFreeKeyAndRefusesAUsedOne() {
        Go first = Phone.player();
        first.mrr.unlockFlags[5] = 0;
        first.mrr.unlockFlags[6] = 0;
        first.mrr.saveAll();
        Phone.stop(first);
        go = Phone.restart();
        KeyConfigCanvas keys = (KeyConfigCanvas) Phone.current(go);
        Phone.gameKey(go, Canvas.UP);
        assertEquals(String.valueOf(Canvas.UP), Phone.record(go.mrr.settingsStore, 9));
        Phone.gameKey(go, Canvas.UP);
        assertEquals(1, keys.keyIndex);
        for (int i = 1; i < Phone.KEYS.length; i++) {
            Phone.gameKey(go, Phone.KEYS[i]);
            assertEquals(String.valueOf(Phone.KEYS[i]), Phone.record(go.mrr.settingsStore, 9 + i));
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
        assertEquals(5, menu.selectedIndex);
        Phone.key(go, 3);
        assertEquals(4, menu.selectedIndex);
        Phone.key(go, 0);
        assertEquals(1, menu.selectedIndex);
        int[] index = {0, 1, 2, 4, 5};
        Class[] opens = {ItemListCanvas.class, ListCanvas.class, ResultCanvas.class, GameScreenCanvas.class, MainForm.class};
        String[] fields = {"helpScreen", "menuScreen", "optionsScreen", "aboutScreen", "loadingScreen"};
        int[] ids = {5, 3, 2, 4, 13};
        for (int i = 0; i < index.length; i++) {
            menu = (MenuCanvas) Phone.current(go);
            menu.selectedIndex = index[i];
            Phone.key(go, 4);
            assertTrue(fields[i], opens[i].isInstance(Phone.screen(go, fields[i])));
            go.mrr.switchScreen(ids[i], 14);
        }
    }

    @Test
    public void infoRecordsListEveryFishWithItsRecordWeight() {
        go = Phone.player();
        go.mrr.rawScores[43] = 1500;
        go.mrr.switchScreen(14, 7);
        Object info = Phone.screen(go, "scoreScreen");
        Phone.command(info, "showInfoCommand");
        String records = ((StringItem) ((Form) Phone.get(info, "form")).get(1)).getText();
        assertEquals(44 * 3, records.split("\n", -1).length - 1);
        assertTrue(records.endsWith(go.mrr.codeNames[43] + "\n1,5 кг\n\n"));
    }

    @Test
    public void mainFormButtonReturnsToTheMenu() {
        go = Phone.player();
        ((MenuCanvas) Phone.current(go)).selectedIndex = 5;
        Phone.key(go, 4);
        Phone.command(Phone.screen(go, "loadingScreen"), "backCommand");
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }

    @Test
    public void exitFromTheMenuSavesAndTheNextStartRestoresEverything() {
        go = Phone.player();
        AppState app = go.mrr;
        app.musicState = "777";
        app.weaponNames.addElement("2");
        app.countsA[0] = 1;
        app.countsB[0] = 1;
        app.slotPairsC[0] = new int[]{5, 12};
        app.countsA[4] = 1;
        app.counterStrings[2] = "24";
        app.clockHour = 13;
        app.hourProgress = 35;
        app.rawScores[43] = 2500;
        MenuCanvas menu = (MenuCanvas) Phone.current(go);
        menu.selectedIndex = 3;
        Phone.key(go, 4);
        assertTrue(app.exiting);
        go = Phone.restart();
        app = go.mrr;
        assertEquals("777", app.musicState);
        assertEquals("2", app.weaponNames.elementAt(0));
        assertEquals(1, app.countsB[0]);
        assertEquals(12, app.slotPairsC[0][1]);
        assertEquals("24", app.counterStrings[2]);
        assertEquals(13, app.clockHour);
        assertEquals(35, app.hourProgress);
        assertEquals(2500, app.rawScores[43]);
        assertEquals("Иван", app.playerName);
        assertEquals(Canvas.GAME_B, app.unlockFlags[6]);
    }

    @Test
    public void aListCutShortInItsStoreCutsItsCountAndChoice() throws Exception {
        go = Phone.player();
        AppState app = go.mrr;
        app.weaponNames.addElement("1");
        app.weaponNames.addElement("2");
        app.countsA[0] = 2;
        app.countsB[0] = 2;
        app.saveAll();
        app.openStoreAndCount(app.mainStore);
        app.writeRecord(2, "3");
        app.closeStore();
        Phone.stop(go);
        app.exiting = true;
        go = Phone.restart();
        assertEquals(2, go.mrr.countsA[0]);
        assertEquals(0, go.mrr.countsB[0]);
        assertEquals(2, go.mrr.weaponNames.size());
    }

    @Test
    public void settingsMissingFromTheirStoreFallBackSoTheClockAndTheNextSaveGoOn() throws Exception {
        go = Phone.player();
        Phone.stop(go);
        go.mrr.exiting = true;
        RecordStore settings = RecordStore.openRecordStore(go.mrr.settingsStore, false);
        settings.deleteRecord(3); // licence 1 hours
        settings.deleteRecord(16); // money
        settings.closeRecordStore();
        go = Phone.restart();
        AppState app = go.mrr;
        assertEquals(app.messages[2], app.counterStrings[0]);
        assertEquals(app.messages[1], app.musicState);
        app.hourProgress = 55;
        app.advanceClock();
        app.saveAll(); // writes every value, none null
    }

    @Test
    public void clockAddsFiveMinutesAndEachHourTakesAnHourFromEveryLicence() {
        go = Phone.player();
        AppState app = go.mrr;
        Phone.stop(go);
        app.clockHour = 21;
        app.hourProgress = 50;
        app.counterStrings = new String[]{"3", "0", "1", "0", "0"};
        new UpdateTask(app).run();
        assertEquals(55, app.hourProgress);
        assertTrue(app.nightMode);
        app.advanceClock();
        assertEquals(22, app.clockHour);
        assertEquals(0, app.hourProgress);
        assertFalse(app.nightMode);
        assertEquals("2", app.counterStrings[0]);
        assertEquals("0", app.counterStrings[1]);
        assertEquals("0", app.counterStrings[2]);
        app.clockHour = 23;
        app.hourProgress = 55;
        app.advanceClock();
        assertEquals(0, app.clockHour);
    }

    @Test
    public void pauseThenStartAgainResumesTheSameGame() {
        go = Phone.player();
        AppState app = go.mrr;
        app.musicState = "5";
        go.pauseApp();
        go.startApp();
        assertSame(app, go.mrr);
        assertEquals("5", go.mrr.musicState);
        assertFalse(go.paused);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }

    @Test
    public void formatAmountWritesGramsOrKilogramsWithoutTrailingZeros() {
        go = Phone.player();
        AppState app = go.mrr;
        assertEquals("999 г", app.formatAmount(999));
        assertEquals("1 кг", app.formatAmount(1000));
        assertEquals("12,345 кг", app.formatAmount(12345));
        assertEquals("12,34 кг", app.formatAmount(12340));
        assertEquals("12,3 кг", app.formatAmount(12300));
        assertEquals("1,05 кг", app.formatAmount(1050));
    }
}
