/*
 * Lets the user enter a login name and code, sends them with three device properties to
 * engine.registerUrl, and shows the server's reply. The constructor makes the still-empty form
 * current, and buildForm fills it. The send button stores the fields in engine and calls
 * showProgress, which shows a waiting page and runs sendRegistration on a new thread. That method
 * replaces the form with the reply and a button whose command either rebuilds the input form or
 * leaves through engine.switchScreen(8, 14). commandAction tells the three commands apart by
 * reference, since they share an empty label, type and priority.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form with two text fields whose values are sent in a request; the reply is shown afterwards.
 */
public final class ProfileForm implements ItemCommandListener {

    private AppState engine;
    private Display display;
    public Form form;
    private Font font;

    private TextField loginField;
    private TextField codeField;
    private StringItem sendOrNextItem;
    private StringItem backItem;
    private StringItem cancelItem;
    private String[] strings;
    /**
     * Set by showProgress before the thread starts; the thread sends only when it is 1.
     */
    public int pendingAction = 0;

    private Command cancelCommand = new Command("", Command.ITEM, 0);
    private Command sendCommand = new Command("", Command.ITEM, 0);
    private Command reloadCommand = new Command("", Command.ITEM, 0);

    public ProfileForm(AppState engine) {
        this.engine = engine;

        ResourceReader reader = new ResourceReader(engine);
        // Entries 0 to 22 are read: titles, labels, property keys, URL parts and reply markers.
        strings = reader.readStrings(engine.resourcePaths[8]);

        form = new Form(strings[0]);
        display = engine.getDisplay();
        // The form becomes current here but stays empty until buildForm runs.
        display.setCurrent(form);
        font = engine.font;
    }

    public final void buildForm() {
        form.deleteAll();
        form.setTitle(strings[0]);

        // TextField rejects initial text longer than its 30-character limit, so the stored name
        // and code must fit within it.
        loginField = new TextField(strings[1], engine.loginName, 30, TextField.ANY);
        codeField = new TextField(strings[2], engine.loginCode, 30, TextField.ANY);
        sendOrNextItem = new StringItem("", strings[3], Item.BUTTON);
        backItem = new StringItem("", strings[4], Item.BUTTON);

        sendOrNextItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        // Buttons take nine tenths of the screen width, 216 pixels on a 240-wide screen; -1 leaves
        // the height to the item.
        sendOrNextItem.setPreferredSize(engine.screenWidth - engine.screenWidth / 10, -1);
        backItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        backItem.setPreferredSize(engine.screenWidth - engine.screenWidth / 10, -1);
        backItem.setFont(font);
        sendOrNextItem.setFont(font);

        form.append(new ImageItem("", engine.logoImage, Item.LAYOUT_NEWLINE_AFTER, null));
        form.append(loginField);
        form.append(codeField);
        form.append(sendOrNextItem);
        form.append("\n");
        form.append(backItem);
        form.append("\n");

        // A default command reaches commandAction only once the item's listener is set, which the
        // next two lines do.
        sendOrNextItem.setDefaultCommand(sendCommand);
        backItem.setDefaultCommand(cancelCommand);
        backItem.setItemCommandListener(this);
        sendOrNextItem.setItemCommandListener(this);
    }

    public final void sendRegistration() {
        form.setTitle(strings[0]);
        String result;
        // strings[6] is the fallback for each property when the property is missing or the lookup
        // throws.
        String platform = strings[6];
        String configuration = strings[6];
        String profiles = strings[6];

        try {
            if (System.getProperty(strings[7]) != null)
                platform = System.getProperty(strings[7]);
            else
                platform = strings[6];
        } catch (Exception e) {
        }

        try {
            if (System.getProperty(strings[8]) != null)
                configuration = System.getProperty(strings[8]);
            else
                configuration = strings[6];
        } catch (Exception e) {
        }

        try {
            if (System.getProperty(strings[9]) != null)
                profiles = System.getProperty(strings[9]);
            else
                profiles = strings[6];
        } catch (Exception e) {
        }

        String deviceQuery = strings[10] + platform + strings[11] + configuration + strings[12] + profiles;
        // Name and code go through AppState.encodeHex before they enter the URL, and the device
        // query follows them.
        result = engine.fetchText(engine.registerUrl + strings[13] + AppState.encodeHex(engine.loginName) + strings[14] + AppState.encodeHex(engine.loginCode) + deviceQuery);

        // one retry when the reply is the failure marker
        if (result.compareTo(strings[15]) == 0)
            result = engine.fetchText(engine.registerUrl + strings[13] + AppState.encodeHex(engine.loginName) + strings[14] + AppState.encodeHex(engine.loginCode) + deviceQuery);
        // After the retry, a second failure marker or an empty reply becomes strings[5]. That
        // string must be non-empty, because substring(0, 1) below needs a character.
        if (result.compareTo(strings[15]) == 0)
            result = strings[5];
        if (result.compareTo("") == 0)
            result = strings[5];

        form.deleteAll();
        sendOrNextItem = new StringItem("", strings[16], Item.BUTTON);
        sendOrNextItem.setFont(font);

        form.append(new ImageItem(null, engine.logoImage, Item.LAYOUT_NEWLINE_AFTER, null));
        // The first character is a status code, and only the rest is shown.
        form.append(result.substring(1));
        form.append("\n");
        form.append(sendOrNextItem);
        // Cancel stays the default when the status character matches none of the markers below.
        sendOrNextItem.setDefaultCommand(cancelCommand);

        // the first character of the reply selects the button's action
        if (result.substring(0, 1).compareTo(strings[17]) == 0)
            sendOrNextItem.setDefaultCommand(reloadCommand);
        else if (result.substring(0, 1).compareTo(strings[18]) == 0)
            sendOrNextItem.setDefaultCommand(cancelCommand);
        else if (result.substring(0, 1).compareTo(strings[19]) == 0)
            sendOrNextItem.setDefaultCommand(reloadCommand);

        sendOrNextItem.setItemCommandListener(this);
    }

    /**
     * The cancel button on this page is wired to reloadCommand, so it rebuilds the input form. The
     * worker thread keeps running and later replaces the form with the reply.
     */
    private void showProgress(int action) {
        form.deleteAll();
        form.setTitle(strings[20]);
        pendingAction = action;

        cancelItem = new StringItem("", strings[21], Item.BUTTON);
        form.append(new ImageItem("", engine.logoImage, Item.LAYOUT_DEFAULT, null));
        cancelItem.setFont(font);
        form.append(strings[22]);
        form.append("\n");
        form.append(cancelItem);
        cancelItem.setDefaultCommand(reloadCommand);
        cancelItem.setItemCommandListener(this);

        // The request runs off the event thread, so commandAction returns and the progress page
        // can show.
        new Thread(new Runnable() {
            private final ProfileForm profileForm;

            {
                // Captures the enclosing form, the same object as ProfileForm.this.
                profileForm = ProfileForm.this;
            }

            public final void run() {
                if (profileForm.pendingAction == 1)
                    profileForm.sendRegistration();
            }
        }).start();
    }

    public final void commandAction(Command c, Item i) {
        if (c == cancelCommand)
            engine.switchScreen(8, 14);
        if (c == sendCommand) {
            // The fields are copied into engine before showProgress, because sendRegistration
            // builds the URL from engine's values.
            engine.loginCode = codeField.getString();
            engine.loginName = loginField.getString();
            showProgress(1);
        }
        if (c == reloadCommand)
            buildForm();
    }
}
