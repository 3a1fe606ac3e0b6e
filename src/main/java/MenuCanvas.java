/*
 * Draws a six-item icon menu or a player-info panel, and turns key presses into a selection.
 * Picking an item first paints a transition notice; the key release then switches screen, or saves
 * and exits, depending on the item. Key input is ignored until both this canvas's ready flag and
 * app.ready are true. Choosing an item clears ready again, so no further press is handled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas {
    public AppState app;
    // экран готов принимать нажатия
    public boolean ready = false;
    public boolean waiting = false;    
    public boolean confirmPending = false;
    public boolean noActionPressed = false;    
    public boolean gameDPressed = false; 
    public boolean gameBPressed = false;
    // показывает экран перехода к выбранному пункту
    public boolean loadingShown = false;
    // координаты иконок
    public int[] xPositions = {13,96,175,25,78,185};
    public int[] yPositions = {99,101,108,186,177,184};
    // выбранный пункт меню
    public int selectedIndex = 1;
    // подписи пунктов меню
    public String[] labels;
    public MenuCanvas(AppState app) {
	    this.app = app;
		app.competitionState = 0;
        setFullScreenMode(true);
		initLayout();
    }
	private void initLayout() {
    xPositions[0] = app.scale(13, true);
    xPositions[1] = app.scale(96, true);
    xPositions[2] = app.scale(175, true);
    xPositions[3] = app.scale(25, true);
    xPositions[4] = app.scale(78, true);
    xPositions[5] = app.scale(185, true);
    yPositions[0] = app.scale(139, false);
    yPositions[1] = app.scale(141, false);
    yPositions[2] = app.scale(148, false);
    yPositions[3] = app.scale(226, false);
    yPositions[4] = app.scale(217, false);
    yPositions[5] = app.scale(224, false);
	// Entries 0-5 are the icon captions and 6-9 are the player info and loading texts used in
	// paint, so the file needs at least 10 lines.
	labels = new ResourceReader(app).readStrings(app.resourcePaths[6]);
	// Set last, after the positions and labels exist, so keyPressed does nothing until paint has
	// everything it needs.
	ready = true;
}	
    // обновляет экран
    public final void refresh() {
        repaint();
    }

    
    
    public final void paint(Graphics g) {
	g.setFont(app.font);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	if (!app.showingPlayerInfo) {
        // рисуем фон и иконку
        g.drawImage(app.menuImages[6], 0, 0, 0);
        // Only the selected item's icon is drawn, over the background in menuImages[6], so the
        // visible icon itself marks the selection.
        g.drawImage(app.menuImages[selectedIndex], xPositions[selectedIndex], yPositions[selectedIndex], 0);
		//рисуем подписи под иконками
			g.drawString(labels[selectedIndex], app.scale(120, true), app.scale(290, false), Graphics.HCENTER|Graphics.TOP);
			 }    else {
        // рисуем информацию об игроке
        g.setColor(181, 202, 230);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(app.menuImages[7], 0, 0, 0);
        g.setColor(0, 0, 0);
        if(app.ready) {
        g.drawString(labels[6], app.scale(120, true), app.scale(204, false), Graphics.HCENTER | Graphics.TOP);
        g.drawString(labels[7], app.scale(120, true), app.scale(217, false), Graphics.HCENTER | Graphics.TOP);
        g.drawString(labels[8] + app.userId,app.scale(120, true),app.scale(250, false), Graphics.HCENTER | Graphics.TOP);
        } else {
			// полоса загрузки
			g.setColor(255, 255, 255);
			// The white bar is scale(102) wide. The red fill starts at the same x and is as wide
			// as app.loadProgress on the same horizontal scale.
			g.fillRect(app.scale(71, true), app.scale(211, false), app.scale(102, true), app.scale(10, false));
			g.setColor(255, 0, 0);
			g.fillRect(app.scale(71, true), app.scale(211, false), app.scale(app.loadProgress, true), app.scale(10, false));
		}
    }
	// Drawn after either panel so that the notice covers the whole screen.
	if (loadingShown) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(255, 255, 255);
		g.drawString(labels[9], g.getClipWidth()/2, g.getClipHeight()/2, Graphics.HCENTER | Graphics.TOP);
	}
    g.setColor(255, 0, 0);
	}
    //движение выделения и вызов действий
        /**
     * Called when a key is pressed.
     */

    public final void keyPressed(int keyCode) {
        if (ready && app.ready) {
            // While showingPlayerInfo is set, any key just dismisses the panel instead of moving
            // the selection.
            if (!app.showingPlayerInfo) {
                if (waiting) {
                    waiting = false;
                }
                int gameAction;
                // Down works only from the top row and up only from the bottom row. Left and right
                // step through the index, so right from 2 goes to 3 and left from 3 goes to 2.
                if ((gameAction = getGameAction(keyCode)) == app.keyBindings[1] && selectedIndex < 3) {
                    // идём вниз
                    selectedIndex += 3;
                }
                if (gameAction == app.keyBindings[3] && selectedIndex > 0) {
                    // идем влево
                    selectedIndex--;
                }
                if (gameAction == app.keyBindings[2] && selectedIndex < 5) {
                    // идем вправо
                    selectedIndex++;
                }
                if (gameAction == app.keyBindings[0] && selectedIndex > 2) {
                    // идём вверх
                    selectedIndex -= 3;
                }

// выбор пункта меню
                if (gameAction == app.keyBindings[4]) {
                    // Select with no pending confirmation shows the notice and clears ready, which
                    // blocks further presses until the release switches screen.
                    if (!confirmPending) {
						loadingShown = true;
						ready = false;
					}
				    else confirmPending = false;
					}
                switch (gameAction) {
                    case 0:
                        noActionPressed = true;
                        break;
                    case Canvas.GAME_B:
                        gameBPressed = true;
                        break;
                    case Canvas.GAME_D:
                        gameDPressed = true;
                        break;
                }
            } else {
                app.showingPlayerInfo = false;
            }
        }
		// обновить экран
        repaint();
    }
    		  
    public final void keyReleased(int keyCode) {
        // начинает новые действия после отпускания клавиш
		if (loadingShown) {
			// Runs on any key release while the notice shows, so the item chosen at press time
			// decides the target. Item 3 saves, stops the clock timer and exits instead of
			// switching screen.
			switch (selectedIndex) {
				case 0:
					app.switchScreen(14,5);
					break;					
				case 1:
					app.switchScreen(14,3);
					break;
				case 2:
					app.switchScreen(14,2);
					break;
				case 3:
					app.saveAll();
					app.clockTimer.cancel();
					app.exit();
					break;
				case 4:
					app.switchScreen(14,4);
					break;
				case 5:
					app.switchScreen(14,13);
					break;
			}
		}						
	}
}
