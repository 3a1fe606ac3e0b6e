import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list showing four rows at a time. Select or back shows a loading notice, and the
 * key release then opens the chosen place or goes back to the menu.
 */
public final class ListCanvas extends Canvas {
	private AppState app;
	// флаг экрана загрузки
	public boolean loadingShown = false;
	public int selectedIndex;
	public int highlightIndex;
	public String[] filePaths;
	// индекс первого выводимого элемента
	public int scrollOffset = 0;
	public String[] placeNames;
	public String[] labels;
    public ListCanvas(AppState app) {
	    this.app = app;
        setFullScreenMode(true);
		loadStrings();
	}
	private void loadStrings() {
		ResourceReader reader = new ResourceReader(app);
		filePaths = reader.readStrings(app.resourcePaths[1]);
		placeNames = reader.readStrings(filePaths[0]);
		labels = reader.readStrings(filePaths[1]);
	}
    public final void paint(Graphics g) {
    g.setFont(app.font);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    g.setColor(132, 150, 84);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    g.setColor(0xffffff);
// рисуем стрелки с направлением
    if (selectedIndex > 0) {
		g.drawImage(app.locationImages[1], scaleX(105), scaleY(60), 0);
	}
    // The down arrow assumes 12 items, with 11 as the last index.
    if (selectedIndex < 11) {
		g.drawImage(app.locationImages[2], scaleX(105), scaleY(280), 0);
	}
// рисуем заголовок
    g.drawString(labels[0], g.getClipWidth()/2, scaleY(30), Graphics.HCENTER | Graphics.TOP);
    if (loadingShown) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(255,255,255);
        g.drawString(labels[1], g.getClipWidth()/2, g.getClipHeight()/2, Graphics.HCENTER | Graphics.TOP);
} else {
        int y = 100;
        int row = 0;
		// Draws 4 rows at y = 100, 140, 180 and 220. This needs scrollOffset + 3 to stay within
		// placeNames.
		while (y < 250) {
            if (row == highlightIndex) {
                g.setColor(0xffff);// выбранный уровень
            } else {
                g.setColor(0xffffff);// невыбранный уровень
            }
        g.drawString(placeNames[scrollOffset + row], g.getClipWidth()/2, scaleY(y), Graphics.HCENTER | Graphics.TOP); 

            y += 40;
            row++;
        }
     }
}
    private int scaleX(int input) {
	    return app.scale(input, true);
    }
    private int scaleY(int input) {
	    return app.scale(input, false);
    }	
    /**
     * Вызываемые действия при нажатии
     */

    public final void keyPressed(int keyCode) {
        int gameAction;
		if ((gameAction = getGameAction(keyCode)) == app.keyBindings[0]) {
// вверх 
			if (selectedIndex > 0) selectedIndex--;
			if (highlightIndex > 0) highlightIndex--;
			if (highlightIndex == 0) {
				scrollOffset = selectedIndex;
			}
			repaint();
		}
		if (gameAction == app.keyBindings[1]) {
			if (selectedIndex < placeNames.length - 1) selectedIndex++;
			if (highlightIndex < 3) highlightIndex++;
			if (highlightIndex == 3) {
				scrollOffset = selectedIndex - 3;
			}
			repaint();
		}
		// Both confirm and back show the loading notice. The release then decides which way to go.
		if (gameAction == app.keyBindings[4]) {
			loadingShown = true;
			repaint();
		}
		if (gameAction == app.keyBindings[5]) {
			loadingShown = true;
			repaint();
       }
	}

	public final void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (loadingShown) {
			if (gameAction == app.keyBindings[4]) {
				// The chosen level is stored before the screen changes.
				app.locationIndex = selectedIndex;
				app.switchScreen(3, 1);
			}
			if (gameAction == app.keyBindings[5]) {
				app.switchScreen(3, 14);
			}
		}
	}

}
