import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm implements ItemCommandListener {

    /**
     * All three are ITEM commands (type 8) with empty labels, so commandAction tells them apart
     * only by identity.
     */
    private Command editCommand = new Command("", 8, 1);
    private Command backCommand = new Command("", 8, 1);
    private Command submitCommand = new Command("", 8, 1);
    private Form menuForm = new Form("");
    private AppState owner;
    public Display display;
    public TextField inputField;
    public StringItem actionItem;
    public StringItem footerItem;
    public String title = "";
    public String[] strings;

    public NameEntryForm(AppState owner) {
        this.owner = owner;
        ResourceReader reader = new ResourceReader(this.owner);
        this.strings = reader.readStrings(this.owner.resourcePaths[7]);
        this.title = this.strings[0];
        this.display = this.owner.getDisplay();
    }

    private void showInputForm() {
        this.menuForm.deleteAll();
        // Holds at most 30 characters with no input constraint (0 is ANY), and strings[4] is the
        // preset text.
        this.inputField = new TextField(this.strings[1], this.strings[4], 30, 0);
        this.actionItem = new StringItem("", this.strings[2], 2);
        this.menuForm.append(this.inputField);
        this.menuForm.append(this.actionItem);
        this.menuForm.append("\n");
        this.menuForm.append(this.title);
        this.actionItem.setDefaultCommand(this.submitCommand);
        this.actionItem.setItemCommandListener(this);
        this.display.setCurrent(this.menuForm);
    }

    /**
     * The action item opens the input form, and the footer item goes back.
     */
    public final void showMenu() {
        this.menuForm.deleteAll();
        this.actionItem = new StringItem("", this.strings[2], 2);
        this.footerItem = new StringItem("", this.strings[3], 2);
        this.menuForm.append(this.owner.headerItem);
        this.menuForm.append(this.actionItem);
        this.menuForm.append(this.footerItem);
        this.actionItem.setDefaultCommand(this.editCommand);
        this.footerItem.setDefaultCommand(this.backCommand);
        this.actionItem.setItemCommandListener(this);
        this.footerItem.setItemCommandListener(this);
        this.display.setCurrent(this.menuForm);
    }

    public final void commandAction(Command command, Item item) {
        // size() is never negative, so any entry, even an empty one, is stored as playerName.
        if (command == this.submitCommand && this.inputField.size() >= 0) {
            this.owner.playerName = this.inputField.getString();
            this.owner.switchScreen(10, 12);
        }

        if (command == this.editCommand) {
            this.showInputForm();
        }

        // The session is cleared before the restart.
        if (command == this.backCommand) {
            this.owner.saveAll();
            this.owner.deleteAllStores();
        }
    }
}
