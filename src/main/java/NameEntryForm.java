/*
 * Runs the name entry flow on one reusable Form: showMenu offers an action button and an exit
 * button, the action button opens a text field for the player name, and that form's button stores
 * the text as the owner's playerName and switches screen. Every button goes through commandAction,
 * which matches on the command object. All texts come from a string resource read in the
 * constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm implements ItemCommandListener {

    /**
     * All three are ITEM commands with empty labels, so commandAction tells them apart only by
     * identity.
     */
    private Command editCommand = new Command("", Command.ITEM, 1);
    private Command exitCommand = new Command("", Command.ITEM, 1);
    private Command submitCommand = new Command("", Command.ITEM, 1);
    private Form menuForm = new Form("");
    private AppState owner;
    public Display display;
    public TextField inputField;
    public StringItem actionItem;
    public StringItem exitItem;
    public String welcomeText = "";
    public String[] strings;

    public NameEntryForm(AppState owner) {
        this.owner = owner;
        ResourceReader reader = new ResourceReader(this.owner);
        // strings[0] is the welcome text, [1] the field label, [2] the action button, [3] the exit
        // button and [4] the preset text.
        this.strings = reader.readStrings(this.owner.resourcePaths[7]);
        this.welcomeText = this.strings[0];
        this.display = this.owner.getDisplay();
    }

    private void showInputForm() {
        // The form is shared with showMenu, so it is cleared first to keep items from piling up.
        this.menuForm.deleteAll();
        // Holds at most 30 characters with no input constraint, and strings[4] is the preset text.
        this.inputField = new TextField(this.strings[1], this.strings[4], 30, TextField.ANY);
        this.actionItem = new StringItem("", this.strings[2], Item.BUTTON);
        this.menuForm.append(this.inputField);
        this.menuForm.append(this.actionItem);
        this.menuForm.append("\n");
        this.menuForm.append(this.welcomeText);
        // Here actionItem carries submitCommand, while showMenu gives the same field editCommand.
        this.actionItem.setDefaultCommand(this.submitCommand);
        this.actionItem.setItemCommandListener(this);
        this.display.setCurrent(this.menuForm);
    }

    /**
     * The action item opens the input form, and the exit item leaves the game.
     */
    public final void showMenu() {
        this.menuForm.deleteAll();
        this.actionItem = new StringItem("", this.strings[2], Item.BUTTON);
        this.exitItem = new StringItem("", this.strings[3], Item.BUTTON);
        this.menuForm.append(this.owner.headerItem);
        this.menuForm.append(this.actionItem);
        this.menuForm.append(this.exitItem);
        this.actionItem.setDefaultCommand(this.editCommand);
        this.exitItem.setDefaultCommand(this.exitCommand);
        this.actionItem.setItemCommandListener(this);
        this.exitItem.setItemCommandListener(this);
        this.display.setCurrent(this.menuForm);
    }

    public final void commandAction(Command command, Item item) {
        if (command == this.submitCommand && this.inputField.size() >= 0) {
            // playerName is later hex-encoded into the query built by
            // GameScreenCanvas.sendRequest.
            this.owner.playerName = this.inputField.getString();
            this.owner.switchScreen(10, 12);
        }

        if (command == this.editCommand) {
            this.showInputForm();
        }

        // Exit saves everything, then wipes every store and ends the game.
        if (command == this.exitCommand) {
            this.owner.saveAll();
            this.owner.deleteAllStores();
        }
    }
}
