/*
 * Walks the player through binding one game action to each slot of app.keyBindings. It clears
 * every slot first, shows the prompt for the current slot, and saves each accepted binding as soon
 * as it is made. After the last slot it hands control to another screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyConfigCanvas extends Canvas {
    private AppState app;
    public int keyIndex = 0;
    private String[] labels;

    public KeyConfigCanvas(AppState app) {
	    this.app = app;
        setFullScreenMode(true);
		// Because every slot starts at 0, a key whose game action is 0 is always rejected as
		// already taken.
		app.keyBindings[0]=0;
		app.keyBindings[1]=0;
		app.keyBindings[2]=0;
		app.keyBindings[3]=0;
		app.keyBindings[4]=0;
		app.keyBindings[5]=0;
		app.keyBindings[6]=0;
		labels = new ResourceReader(app).readStrings(app.resourcePaths[12]);
    }
    // рисуем экран
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

        g.setFont(app.font);
        g.setColor(255,255,255);
		g.drawString(labels[7], app.scale(120, true), app.scale(20, false), Graphics.HCENTER | Graphics.TOP);
        g.drawString(labels[8], app.scale(120, true), app.scale(50, false), Graphics.HCENTER | Graphics.TOP);
        // The prompt comes from labels[keyIndex], so the label file needs one entry per binding
        // slot, ahead of entries 7 and 8.
        g.drawString(labels[keyIndex], app.scale(120, true), app.scale(90, false), Graphics.HCENTER | Graphics.TOP);

    }
/* 
* Проверяет не назначена ли уже клавиша. 
* @param key кнопка
 * @return true, если клавиша свободна
*/

private boolean isUnusedKey(int key) {
for (int idx = 0; idx < app.keyBindings.length; idx++) {
if(key == app.keyBindings[idx]) {
return false;
}
}
return true;
}
    /**
     * Выбирает новую функция игры и горячую клавишу
     */

    public final void keyPressed(int keyCode) {

		int gameAction = getGameAction(keyCode);
		
        if(keyIndex < app.keyBindings.length) {
            if(isUnusedKey(gameAction)) {
                app.keyBindings[keyIndex] = gameAction;
				if (!app.saving) {
					app.openStoreAndCount(app.settingsStore);
					// Slot N is stored as record N + 9, so slot 0 goes to record 9. Nothing is
					// written while app.saving is set.
					app.writeRecord(keyIndex + 9, String.valueOf(app.keyBindings[keyIndex]));
					app.closeStore();
				}
                keyIndex++;
            }
        }
        // This is reached right after the last slot is filled. finishBinding resets keyIndex, so a
        // later visit starts again from slot 0.
        if (keyIndex == app.keyBindings.length)
            finishBinding();
        repaint();
    }

    private void finishBinding() {
    keyIndex = 0;
	app.switchScreen(11, 14);
    }

}
