/*
 * Shows a form with a text field and a button. When the button's default command fires while
 * AppState.ready is set and the field is not empty, it stores the typed name in enteredName and
 * playerName and calls switchScreen(12, 11). The labels come from string resource 9, read once in
 * the constructor, and show() must be called to build and display the form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NameEntryScreen implements CommandListener, ItemCommandListener {
   /**
    * The button's default command.
    */
   private Command selectCommand = new Command("", Command.ITEM, 1);
   private Form form = new Form("");
   private AppState game;
   private Display display;
   public TextField nameField;
   public String enteredName;
   public String[] texts;

   public NameEntryScreen(AppState game) {
      this.game = game;
      this.texts = (new ResourceReader(game)).readStrings(game.resourcePaths[9]);
      this.display = game.getDisplay();
   }

   public final void show() {
      // Any input, with at most 30 characters. texts[2] is the initial content.
      this.nameField = new TextField(this.texts[0], this.texts[2], 30, TextField.ANY);
      // A button, so selecting it fires the default command.
      StringItem stringItem = new StringItem("", this.texts[1], Item.BUTTON);
      // Each call appends another field and button to the same form, so show is meant to run once
      // per instance.
      this.form.setCommandListener(this);
      this.form.append(this.nameField);
      this.form.append(stringItem);
      stringItem.setDefaultCommand(this.selectCommand);
      stringItem.setItemCommandListener(this);
      this.display.setCurrent(this.form);
   }

   /**
    * Screen-level commands are ignored, so only the button's item command below has any effect.
    */
   public final void commandAction(Command command, Displayable displayable) {
   }

   public final void commandAction(Command command, Item item) {
      // Until the game is ready and the field holds at least one character, selecting the button
      // does nothing and the form stays on screen, so an empty name never reaches playerName.
      if (command == this.selectCommand && this.game.ready && this.nameField.size() > 0) {
         this.enteredName = this.nameField.getString();
         this.game.playerName = this.enteredName;
         this.game.switchScreen(12, 11);
      }

   }
}
