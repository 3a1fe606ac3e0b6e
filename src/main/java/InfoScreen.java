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

/**
 * Drives a single Form through several screens, rebuilding its contents on each switch; item
 * commands pick the screen, and any form-level command returns to the menu.
 */
public final class InfoScreen implements CommandListener, ItemCommandListener {
    private AppState app;
    private Display display;
    private Font font;
    private Form form;
    /**
     * Commands are told apart by object identity in commandAction, so the empty labels and shared
     * types never clash.
     */
    private Command showInfoCommand = new Command("", 8, 0), backCommand = new Command("", 8, 0), logCommand = new Command("", 8, 0), returnCommand = new Command("", 1, 0), mode2Command = new Command("", 8, 0), mode3Command = new Command("", 8, 0), mode4Command = new Command("", 8, 0);
    private StringItem primaryItem;
    private StringItem secondaryItem;
    private StringItem tertiaryItem;
    private StringItem quaternaryItem;
    private StringItem quinaryItem;
    private StringItem messageItem;
    /**
     * Written by startTask just before the worker thread starts; the thread reads it to choose
     * which screen to build.
     */
    public int mode = 0;
    private String[] labels;

    public InfoScreen(AppState appstate) {
        this.app = appstate;
        this.display = appstate.getDisplay();
        // Screen titles and item texts come from this list by fixed index, so it must hold at
        // least fifteen lines (indices 0 to 14).
        labels = (new ResourceReader(appstate)).readStrings(appstate.resourcePaths[11]);
        this.form = new Form(labels[0]);
        this.display.setCurrent(this.form);
        this.font = appstate.font;
    }

    public final void showMenu() {
        // The form is reused, so old items must be removed before the menu is appended again.
        this.form.deleteAll();
        this.form.setTitle(labels[0]);
        this.primaryItem = new StringItem("", labels[2], 2);
        this.secondaryItem = new StringItem("", labels[3], 2);
        this.tertiaryItem = new StringItem("", labels[4], 2);
        this.quinaryItem = new StringItem("", labels[1], 2);
        this.quaternaryItem = new StringItem("", labels[5], 2);
        this.primaryItem.setLayout(512);
        // Preferred width is 90% of the screen, e.g. 240 - 24 = 216 pixels; a height of -1 leaves
        // it unlocked.
        this.primaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.quaternaryItem.setLayout(512);
        this.quaternaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.secondaryItem.setLayout(512);
        this.secondaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.quinaryItem.setLayout(512);
        this.quinaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.tertiaryItem.setLayout(512);
        this.tertiaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.tertiaryItem.setFont(this.font);
        this.quaternaryItem.setFont(this.font);
        this.primaryItem.setFont(this.font);
        this.secondaryItem.setFont(this.font);
        this.quinaryItem.setFont(this.font);
        this.form.setCommandListener(this);
        // Append order sets the on-screen order: logo, then primary, secondary, quaternary,
        // tertiary and quinary.
        this.form.append(new ImageItem("", this.app.logoImage, 512, null));
        this.form.append(this.primaryItem);
        this.form.append(this.secondaryItem);
        this.form.append(this.quaternaryItem);
        this.form.append(this.tertiaryItem);
        this.form.append(this.quinaryItem);
        this.primaryItem.setDefaultCommand(this.showInfoCommand);
        this.primaryItem.setItemCommandListener(this);
        this.secondaryItem.setDefaultCommand(this.logCommand);
        this.secondaryItem.setItemCommandListener(this);
        // Each item's default command decides what pressing it does; commandAction(Command, Item)
        // maps them to screens.
        this.quinaryItem.setDefaultCommand(this.mode2Command);
        this.quinaryItem.setItemCommandListener(this);
        this.tertiaryItem.setDefaultCommand(this.mode3Command);
        this.tertiaryItem.setItemCommandListener(this);
        this.quaternaryItem.setDefaultCommand(this.mode4Command);
        this.quaternaryItem.setItemCommandListener(this);
    }

    private final void showStatus() {
        this.form.setTitle(labels[6]);
        String q = null;
        this.primaryItem = new StringItem("", labels[8], 2);
        this.primaryItem.setFont(this.font);
        // When the first load returns the labels[9] marker, the key is read once more; a second
        // marker still shows the fallback text.
        if ((q = this.app.fetchText(this.app.firstPageUrl)).compareTo(labels[9]) == 0) {
            q = this.app.fetchText(this.app.firstPageUrl);
        }
        this.form.deleteAll();
        this.form.append(new ImageItem("", this.app.logoImage, 0, null));
        // Both the marker and an empty string show labels[7] instead of the stored text.
        if (q.compareTo(labels[9]) == 0) {
            String s = labels[7];
            this.form.append(s);
            this.form.append("\n");
        } else if (q.compareTo("") == 0) {
            String s = labels[7];
            this.form.append(s);
            this.form.append("\n");
        } else {
            this.form.append(q);
        }
        this.form.append("\n");
        this.form.append(this.primaryItem);
        this.primaryItem.setDefaultCommand(this.backCommand);
        this.primaryItem.setItemCommandListener(this);
    }

    private final void showMessage(int n) {
        this.form.deleteAll();
        this.form.setTitle(labels[10]);
        this.form.append(new ImageItem(null, this.app.logoImage, 2048, null));
        this.form.append("\n");
        this.messageItem = new StringItem("", labels[11]);
        this.messageItem.setFont(this.font);
        this.messageItem.setLayout(3);
        this.form.append(this.messageItem);
        // Only n == 1 opens another screen; any other value leaves just the message on the form.
        switch (n) {
            case 1:
                this.app.switchScreen(7, 2);
                break;
        }
    }

    public final void showSummary() {
        this.form.setTitle(labels[4]);
        String q = null;
        this.primaryItem = new StringItem("", labels[8], 2);
        this.primaryItem.setFont(this.font);
        // Same reload-once rule as showStatus, applied to secondPageUrl.
        if ((q = this.app.fetchText(this.app.secondPageUrl)).compareTo(labels[9]) == 0) {
            q = this.app.fetchText(this.app.secondPageUrl);
        }
        this.form.deleteAll();
        this.form.append(new ImageItem("", this.app.logoImage, 0, null));
        if (q.compareTo(labels[9]) == 0) {
            String s = labels[7];
            this.form.append(s);
            this.form.append("\n");
        } else if (q.compareTo("") == 0) {
            String s = labels[7];
            this.form.append(s);
            this.form.append("\n");
        } else {
            this.form.append(q);
        }
        this.form.append("\n");
        this.form.append(this.primaryItem);
        this.primaryItem.setDefaultCommand(this.backCommand);
        this.primaryItem.setItemCommandListener(this);
    }

    private final void showAllInfo() {
        this.form.deleteAll();
        this.form.setTitle(labels[12]);
        this.primaryItem = new StringItem("", labels[13], 2);
        this.primaryItem.setLayout(512);
        this.primaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.primaryItem.setFont(this.font);
        String s = "";
        // The bound 44 assumes fishNames and recordWeights each hold at least 44 entries; fewer
        // throws ArrayIndexOutOfBoundsException.
        for (int n = 0; n < 44; ++n) {
            s = s + this.app.fishNames[n] + "\n" + this.app.formatAmount(this.app.recordWeights[n]) + "\n\n";
        }
        StringItem stringItem = new StringItem("", s);
        this.form.append(new ImageItem("", this.app.logoImage, 512, null));
        this.form.append(stringItem);
        this.form.append(this.primaryItem);
        this.primaryItem.setDefaultCommand(this.backCommand);
        this.primaryItem.setItemCommandListener(this);
        // returnCommand goes to the form itself, so it reaches commandAction(Command,
        // Displayable), which goes back to the menu.
        this.form.addCommand(this.returnCommand);
        this.form.setCommandListener(this);
    }

    private final void showLog() {
        this.form.setCommandListener(this);
        this.primaryItem = new StringItem("", labels[13], 2);
        this.primaryItem.setLayout(512);
        this.primaryItem.setPreferredSize(this.app.screenWidth - this.app.screenWidth / 10, -1);
        this.primaryItem.setFont(this.font);
        String q = null;
        q = this.app.fetchText(this.app.thirdPageUrl);
        // Same reload-once rule as showStatus, applied to thirdPageUrl.
        if (q.compareTo(labels[9]) == 0) {
            q = this.app.fetchText(this.app.thirdPageUrl);
        }
        this.form.deleteAll();
        this.form.setTitle(labels[3]);
        this.form.append(new ImageItem("", this.app.logoImage, 512, null));
        if (q.compareTo(labels[9]) == 0) {
            String s = labels[7];
            this.form.append(s + "\n");
        } else if (q.compareTo("") == 0) {
            String s = labels[7];
            this.form.append(s + "\n");
        } else {
            this.form.append(q);
        }
        // Unlike showStatus and showSummary, no extra newline comes before the back item here.
        this.form.append(this.primaryItem);
        this.primaryItem.setDefaultCommand(this.backCommand);
        this.primaryItem.setItemCommandListener(this);
        this.form.addCommand(this.returnCommand);
        this.form.setCommandListener(this);
    }

    private void startTask(int n) {
        this.form.deleteAll();
        this.form.setTitle(labels[11]);
        // mode must be set before the thread starts, since run() reads it to pick a screen.
        this.mode = n;
        this.form.setCommandListener(this);
        this.primaryItem = new StringItem("", labels[14], 2);
        this.form.append(new ImageItem("", this.app.logoImage, 0, null));
        this.primaryItem.setFont(this.font);
        this.form.append(labels[11] + "\n");
        this.form.append(this.primaryItem);
        this.primaryItem.setDefaultCommand(this.backCommand);
        this.primaryItem.setItemCommandListener(this);
        // Load the selected screen's content off the UI thread
        new Thread(new Runnable() {
            private final InfoScreen screen = InfoScreen.this;

            public final void run() {
                // Modes 1, 2 and 3 map to log, summary and status; any other value leaves the
                // waiting screen as it is.
                if (screen.mode == 1) {
                    InfoScreen.showLogFor(screen);
                    return;
                }
                if (screen.mode == 2) {
                    screen.showSummary();
                    return;
                }
                if (screen.mode == 3) {
                    InfoScreen.showStatusFor(screen);
                }
            }
        }).start();
    }

    /**
     * Every form-level command, including returnCommand, leads back to the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.showMenu();
    }

    public final void commandAction(Command command, Item item) {
        if (command == this.showInfoCommand) {
            this.showAllInfo();
        } else if (command == this.logCommand) {
            this.startTask(1);
        } else if (command == this.mode2Command) {
            // mode2Command shows a message instead of starting a background task.
            this.showMessage(1);
        } else if (command == this.backCommand) {
            this.showMenu();
        } else if (command == this.mode3Command) {
            this.startTask(2);
        } else if (command == this.mode4Command) {
            this.startTask(3);
        }
    }

    public static void showLogFor(InfoScreen infoScreen) {
        infoScreen.showLog();
    }

    public static void showStatusFor(InfoScreen infoScreen) {
        infoScreen.showStatus();
    }
}
