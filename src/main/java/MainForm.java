import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * Screen 13, the sixth main-menu icon: the logo, the texts of its resource file and one button
 * back to the menu.
 */
public final class MainForm implements ItemCommandListener {
    private AppState app;
    private Form form;
    private Command backCommand = new Command("", Command.ITEM, 0);
    // Line 0 is the title and the last line the button; the lines between are the text.
    private String[] labels;

    public MainForm(AppState app) {
        this.app = app;
        labels = new ResourceReader(app).readStrings(app.resourcePaths[13]);
        form = new Form(labels[0]);
    }

    public final void show() {
        form.append(new ImageItem("", app.logoImage, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null));
        for (int i = 1; i < labels.length - 1; i++) {
            form.append(labels[i]);
            form.append("\n");
        }
        StringItem backItem = new StringItem("", labels[labels.length - 1], Item.BUTTON);
        backItem.setFont(app.font);
        backItem.setDefaultCommand(backCommand);
        backItem.setItemCommandListener(this);
        form.append(backItem);
        app.getDisplay().setCurrent(form);
    }

    public final void commandAction(Command command, Item item) {
        if (command == backCommand) {
            app.switchScreen(13, 14);
        }
    }
}
