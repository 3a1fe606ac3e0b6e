/*
 * Builds a logo-and-buttons menu on one LCDUI Form and swaps the form's contents for a detail
 * screen when a button's default command fires. Records are built at once from AppState arrays.
 * Trophies, competition and players first show a waiting screen, then a new thread fetches text
 * from an AppState URL and rebuilds the same form. Every screen shares the form, the labels read
 * at construction and the recordsOrBackItem field; the constructor only shows an empty titled
 * form, so showMenu must run before any button exists.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class InfoScreen implements CommandListener, ItemCommandListener {
    private AppState app;
    private Display display;
    private Font font;
    private Form form;
    /**
     * All seven commands have empty labels and priority 0, so commandAction tells them apart only
     * by object identity; the six ITEM ones serve as button default commands, while returnCommand
     * is a SCREEN command added to the form itself.
     */
    private Command recordsCommand = new Command("", Command.ITEM, 0), backCommand = new Command("", Command.ITEM, 0), trophiesCommand = new Command("", Command.ITEM, 0), returnCommand = new Command("", Command.SCREEN, 0), baseCommand = new Command("", Command.ITEM, 0), competitionCommand = new Command("", Command.ITEM, 0), playersCommand = new Command("", Command.ITEM, 0);
    /**
     * Holds whichever button the current screen shows, the records button on the menu and a back
     * button elsewhere; each screen builds a new instance and rebinds its command and listener.
     */
    private StringItem recordsOrBackItem;
    private StringItem trophiesItem;
    private StringItem competitionItem;
    private StringItem playersItem;
    private StringItem baseItem;
    private StringItem messageItem;
    /**
     * Written by startPageLoad just before the worker thread starts; the thread reads it to choose
     * which screen to build.
     */
    public int pageToLoad = 0;
    /**
     * Indices 0 to 14 are read, so the resource must yield at least 15 strings; labels[9] is
     * compared with fetched replies as a marker and labels[7] is the text shown in place of a
     * rejected reply.
     */
    private String[] labels;

    /**
     * The labels are read before the Form is built because its title is labels[0]; the form
     * becomes current right away but stays empty until showMenu runs.
     */
    public InfoScreen(AppState appstate) {
        this.app = appstate;
        this.display = appstate.getDisplay();
        labels = (new ResourceReader(appstate)).readStrings(appstate.resourcePaths[11]);
        this.form = new Form(labels[0]);
        this.display.setCurrent(this.form);
        this.font = appstate.font;
    }

    /**
     * Clears and rebuilds the menu with new button items on each call, so commands bound to
     * earlier items do not carry over.
     */
    public final void showMenu() {
        this.form.deleteAll();
        this.form.setTitle(labels[0]);
        this.recordsOrBackItem = new StringItem("", labels[2], Item.BUTTON);
        this.trophiesItem = new StringItem("", labels[3], Item.BUTTON);
        this.competitionItem = new StringItem("", labels[4], Item.BUTTON);
        this.baseItem = new StringItem("", labels[1], Item.BUTTON);
        this.playersItem = new StringItem("", labels[5], Item.BUTTON);
        this.recordsOrBackItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        // Each button takes nine tenths of the screen width, e.g. 240 - 240 / 10 = 216 pixels; the
        // height of -1 leaves it unlocked.
        this.recordsOrBackItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.playersItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.playersItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.trophiesItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.trophiesItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.baseItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.baseItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.competitionItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.competitionItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.competitionItem.setFont(this.font);
        this.playersItem.setFont(this.font);
        this.recordsOrBackItem.setFont(this.font);
        this.trophiesItem.setFont(this.font);
        this.baseItem.setFont(this.font);
        // The form listener catches screen-level commands such as returnCommand, which lead back
        // to this menu.
        this.form.setCommandListener(this);
        // Append order sets the on-screen order: logo, then records, trophies, players,
        // competition and base.
        this.form.append(new ImageItem("", this.app.logoImage, Item.LAYOUT_NEWLINE_AFTER, null));
        this.form.append(this.recordsOrBackItem);
        this.form.append(this.trophiesItem);
        this.form.append(this.playersItem);
        this.form.append(this.competitionItem);
        this.form.append(this.baseItem);
        // Binding a default command makes selecting the button call commandAction(Command, Item)
        // with that command.
        this.recordsOrBackItem.setDefaultCommand(this.recordsCommand);
        this.recordsOrBackItem.setItemCommandListener(this);
        this.trophiesItem.setDefaultCommand(this.trophiesCommand);
        this.trophiesItem.setItemCommandListener(this);
        this.baseItem.setDefaultCommand(this.baseCommand);
        this.baseItem.setItemCommandListener(this);
        this.competitionItem.setDefaultCommand(this.competitionCommand);
        this.competitionItem.setItemCommandListener(this);
        this.playersItem.setDefaultCommand(this.playersCommand);
        this.playersItem.setItemCommandListener(this);
    }

    /**
     * Runs on the worker thread started by startPageLoad; the title changes before the fetch,
     * while the waiting text stays until deleteAll clears it.
     */
    private final void showPlayers() {
        this.form.setTitle(labels[6]);
        String reply = null;
        this.recordsOrBackItem = new StringItem("", labels[8], Item.BUTTON);
        this.recordsOrBackItem.setFont(this.font);
        // When the first load returns the labels[9] marker, the page is read once more; a second
        // marker still shows the fallback text.
        if ((reply = this.app.fetchText(this.app.firstPageUrl)).compareTo(labels[9]) == 0) {
            reply = this.app.fetchText(this.app.firstPageUrl);
        }
        this.form.deleteAll();
        this.form.append(new ImageItem("", this.app.logoImage, Item.LAYOUT_DEFAULT, null));
        // A reply equal to labels[9] and an empty reply both show labels[7] with a newline; any
        // other reply is appended as-is.
        if (reply.compareTo(labels[9]) == 0) {
            this.form.append(labels[7]);
            this.form.append("\n");
        } else if (reply.compareTo("") == 0) {
            this.form.append(labels[7]);
            this.form.append("\n");
        } else {
            this.form.append(reply);
        }
        this.form.append("\n");
        this.form.append(this.recordsOrBackItem);
        // backCommand sends the user back to the menu from this screen.
        this.recordsOrBackItem.setDefaultCommand(this.backCommand);
        this.recordsOrBackItem.setItemCommandListener(this);
    }

    /**
     * Shows the labels[10] title with the labels[11] message centred under the logo; only n == 1
     * goes on to call app.switchScreen(7, 2), any other value just leaves the message up.
     */
    private final void showMessage(int n) {
        this.form.deleteAll();
        this.form.setTitle(labels[10]);
        this.form.append(new ImageItem(null, this.app.logoImage, Item.LAYOUT_EXPAND, null));
        this.form.append("\n");
        this.messageItem = new StringItem("", labels[11]);
        this.messageItem.setFont(this.font);
        this.messageItem.setLayout(Item.LAYOUT_CENTER);
        this.form.append(this.messageItem);
        switch (n) {
            case 1:
                this.app.switchScreen(7, 2);
                break;
        }
    }

    /**
     * Public, so the worker thread calls it directly, while trophies and players go through the
     * static helpers; it builds the same layout as showPlayers from secondPageUrl.
     */
    public final void showCompetition() {
        this.form.setTitle(labels[4]);
        String reply = null;
        this.recordsOrBackItem = new StringItem("", labels[8], Item.BUTTON);
        this.recordsOrBackItem.setFont(this.font);
        // Same reload-once rule as showPlayers, applied to secondPageUrl.
        if ((reply = this.app.fetchText(this.app.secondPageUrl)).compareTo(labels[9]) == 0) {
            reply = this.app.fetchText(this.app.secondPageUrl);
        }
        this.form.deleteAll();
        this.form.append(new ImageItem("", this.app.logoImage, Item.LAYOUT_DEFAULT, null));
        if (reply.compareTo(labels[9]) == 0) {
            this.form.append(labels[7]);
            this.form.append("\n");
        } else if (reply.compareTo("") == 0) {
            this.form.append(labels[7]);
            this.form.append("\n");
        } else {
            this.form.append(reply);
        }
        this.form.append("\n");
        this.form.append(this.recordsOrBackItem);
        this.recordsOrBackItem.setDefaultCommand(this.backCommand);
        this.recordsOrBackItem.setItemCommandListener(this);
    }

    /**
     * Built on the calling thread with no fetch, so no waiting screen is used.
     */
    private final void showRecords() {
        this.form.deleteAll();
        this.form.setTitle(labels[12]);
        this.recordsOrBackItem = new StringItem("", labels[13], Item.BUTTON);
        this.recordsOrBackItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.recordsOrBackItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.recordsOrBackItem.setFont(this.font);
        String records = "";
        // The bound 44 assumes fishNames and recordWeights each hold at least 44 entries; fewer
        // throws ArrayIndexOutOfBoundsException.
        for (int n = 0; n < 44; ++n) {
            // Each entry becomes the name, the formatted weight and a blank line, e.g. two entries
            // give "A\nw1\n\nB\nw2\n\n".
            records = records + this.app.fishNames[n] + "\n" + this.app.formatAmount(this.app.recordWeights[n]) + "\n\n";
        }
        // All records go into one StringItem rather than one item per fish.
        StringItem stringItem = new StringItem("", records);
        this.form.append(new ImageItem("", this.app.logoImage, Item.LAYOUT_NEWLINE_AFTER, null));
        this.form.append(stringItem);
        this.form.append(this.recordsOrBackItem);
        this.recordsOrBackItem.setDefaultCommand(this.backCommand);
        this.recordsOrBackItem.setItemCommandListener(this);
        // Neither deleteAll nor the other screens in this class remove returnCommand, so once
        // added it stays on the form; firing it reaches commandAction(Command, Displayable) and
        // rebuilds the menu.
        this.form.addCommand(this.returnCommand);
        this.form.setCommandListener(this);
    }

    /**
     * Differs from showPlayers in using labels[13] for the back button, setting the title only
     * after the fetch and adding returnCommand.
     */
    private final void showTrophies() {
        this.form.setCommandListener(this);
        this.recordsOrBackItem = new StringItem("", labels[13], Item.BUTTON);
        this.recordsOrBackItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.recordsOrBackItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.recordsOrBackItem.setFont(this.font);
        String reply = this.app.fetchText(this.app.thirdPageUrl);
        // Same reload-once rule as showPlayers, applied to thirdPageUrl.
        if (reply.compareTo(labels[9]) == 0) {
            reply = this.app.fetchText(this.app.thirdPageUrl);
        }
        this.form.deleteAll();
        this.form.setTitle(labels[3]);
        this.form.append(new ImageItem("", this.app.logoImage, Item.LAYOUT_NEWLINE_AFTER, null));
        if (reply.compareTo(labels[9]) == 0) {
            this.form.append(labels[7] + "\n");
        } else if (reply.compareTo("") == 0) {
            this.form.append(labels[7] + "\n");
        } else {
            this.form.append(reply);
        }
        // Unlike showPlayers and showCompetition, no extra newline comes before the back item here.
        this.form.append(this.recordsOrBackItem);
        this.recordsOrBackItem.setDefaultCommand(this.backCommand);
        this.recordsOrBackItem.setItemCommandListener(this);
        this.form.addCommand(this.returnCommand);
        this.form.setCommandListener(this);
    }

    /**
     * Puts up a waiting screen, with labels[11] as title and text and a labels[14] back button,
     * then starts one thread per call to build the chosen page.
     */
    private void startPageLoad(int page) {
        this.form.deleteAll();
        this.form.setTitle(labels[11]);
        // pageToLoad must be set before the thread starts, since run() reads it to pick a screen.
        this.pageToLoad = page;
        this.form.setCommandListener(this);
        this.recordsOrBackItem = new StringItem("", labels[14], Item.BUTTON);
        this.form.append(new ImageItem("", this.app.logoImage, Item.LAYOUT_DEFAULT, null));
        this.recordsOrBackItem.setFont(this.font);
        this.form.append(labels[11] + "\n");
        this.form.append(this.recordsOrBackItem);
        // Back during the load shows the menu at once, yet the thread still rebuilds the form once
        // its fetch returns.
        this.recordsOrBackItem.setDefaultCommand(this.backCommand);
        this.recordsOrBackItem.setItemCommandListener(this);
        // Load the selected screen's content off the UI thread
        new Thread(new Runnable() {
            // Keeps the outer screen so run() can read pageToLoad and call the screen builders.
            private final InfoScreen screen = InfoScreen.this;

            public final void run() {
                // Pages 1, 2 and 3 are trophies, competition and players; any other value leaves
                // the waiting screen as it is.
                if (screen.pageToLoad == 1) {
                    InfoScreen.showTrophiesFor(screen);
                    return;
                }
                if (screen.pageToLoad == 2) {
                    screen.showCompetition();
                    return;
                }
                if (screen.pageToLoad == 3) {
                    InfoScreen.showPlayersFor(screen);
                }
            }
        }).start();
    }

    /**
     * returnCommand is the only screen command this class adds; every command reaching this method
     * rebuilds the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.showMenu();
    }

    /**
     * Matches the command against the fields by reference; a command matching none of them is
     * ignored.
     */
    public final void commandAction(Command command, Item item) {
        if (command == this.recordsCommand) {
            this.showRecords();
        } else if (command == this.trophiesCommand) {
            this.startPageLoad(1);
        } else if (command == this.baseCommand) {
            // baseCommand shows a message instead of starting a background task.
            this.showMessage(1);
        } else if (command == this.backCommand) {
            this.showMenu();
        } else if (command == this.competitionCommand) {
            this.startPageLoad(2);
        } else if (command == this.playersCommand) {
            this.startPageLoad(3);
        }
    }

    /**
     * Static entry point that delegates to the private showTrophies; the worker thread in
     * startPageLoad uses it for page 1.
     */
    public static void showTrophiesFor(InfoScreen infoScreen) {
        infoScreen.showTrophies();
    }

    /**
     * Static entry point that delegates to the private showPlayers; the worker thread in
     * startPageLoad uses it for page 3.
     */
    public static void showPlayersFor(InfoScreen infoScreen) {
        infoScreen.showPlayers();
    }
}
