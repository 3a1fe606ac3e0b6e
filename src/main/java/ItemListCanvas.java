/*
 * Shows the equipment the player owns, one entry at a time, on five item pages, plus a sixth page
 * of licence rows. loadData reads the text tables once at construction. paint maps selectedIndex
 * through the engine's owned-item collections to a table row and draws that row's name and amount.
 * keyPressed moves pageIndex and selectedIndex, records a choice in engine.chosenItems or raises
 * messageVisible; once that flag is set, the next key release hands control to
 * engine.switchScreen(5, 14). Everything shown besides the tables comes from the shared AppState,
 * so its owned counts, collections and chosen items must stay in step with each other.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas with several pages of list entries; the game keys move between pages and entries.
 */
public final class ItemListCanvas extends Canvas {

    /**
     * Shared game state that supplies scaling, font, images, owned items, money and key bindings;
     * paint and keyPressed read it each time they run.
     */
    private AppState engine;
    /**
     * Set by the keyBindings[5] action and never cleared in this class; paint then covers the
     * screen with labels[7], and keyReleased leaves the screen.
     */
    public boolean messageVisible = false;
    public String[] filePaths;
    /**
     * Rows are indexed by the rod id stored in engine.ownedRods; column 0 is a name and column 1
     * an amount that must parse as an int. reelTable has the same layout for engine.ownedReels.
     */
    public String[][] rodTable;
    public String[][] reelTable;
    /**
     * Indexed by ownedLines[i][0]; only column 0 is read, and it is parsed as an amount.
     */
    public String[][] lineTable;
    public String[][] hookTable;
    public String[][] baitTable;
    /**
     * Page 5 reads row selectedIndex * 3 + 1, so each licence owns a group of three rows and only
     * the second row of each group is shown; selectedIndex 2 reads row 7.
     */
    public String[][] licenceTable;
    /**
     * Entries 0 to 7 are used: the text prefixes, the money suffix, the chosen marker and the
     * message text.
     */
    public String[] labels;

    /**
     * 0 to 4 are item pages and 5 is the licence page; keyPressed keeps it in that range.
     */
    public int pageIndex = 0;
    public int selectedIndex = 0;
    /**
     * loadData replaces these starting values with scaled ones, and it scales 270 for markerY and
     * 150 for secondLineY rather than the numbers written here.
     */
    public int textX = 120;
    public int markerY = 190;
    public int firstLineY = 100;
    public int secondLineY = 165;

    public ItemListCanvas(AppState engine) {
        this.engine = engine;
        setFullScreenMode(true);
        loadData();
    }

    /**
     * Passes true for x values and false for y values to engine.scale, so the fixed layout numbers
     * follow the screen size.
     */
    private int scaleX(int value) {
        return engine.scale(value, true);
    }

    private int scaleY(int value) {
        return engine.scale(value, false);
    }

    /**
     * File paths come from resource list 5. Paths 0 to 4 name the five page tables, path 5 the
     * sixth page and path 6 the label lines, so that list needs at least seven lines.
     */
    private void loadData() {
        textX = scaleX(120);
        markerY = scaleY(270);
        firstLineY = scaleY(100);
        secondLineY = scaleY(150);

        ResourceReader reader = new ResourceReader(engine);
        filePaths = reader.readStrings(engine.resourcePaths[5]);
        rodTable = reader.readTable(filePaths[0]);
        reelTable = reader.readTable(filePaths[1]);
        lineTable = reader.readTable(filePaths[2]);
        hookTable = reader.readTable(filePaths[3]);
        baitTable = reader.readTable(filePaths[4]);
        labels = reader.readStrings(filePaths[6]);
        licenceTable = reader.readTable(filePaths[5]);
    }

    public final void paint(Graphics g) {
        g.setFont(engine.font);
        g.setColor(0, 0, 0);
        // The second fill covers the same area, so the visible background is the green one.
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(132, 150, 84);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(255, 255, 255);

        // Page 4's header image sits one scaled unit further left than the others.
        if (pageIndex == 4)
            g.drawImage(engine.listImages[pageIndex], engine.scale(17, true), 0, 0);
        else
            g.drawImage(engine.listImages[pageIndex], engine.scale(18, true), 0, 0);

        // Two white rounded panels: the upper one holds the entry text, and the lower one spans
        // markerY, where the chosen marker appears.
        g.fillRoundRect(scaleX(4), scaleY(45), scaleX(232), scaleY(195), scaleX(10), scaleY(10));
        g.fillRoundRect(scaleX(4), scaleY(250), scaleX(232), scaleY(65), scaleX(10), scaleY(10));

        g.setColor(0, 0, 0);
        // Anchor 20 is TOP|LEFT and 24 below is TOP|RIGHT. The 17 used for entry text is
        // TOP|HCENTER, so entry lines centre on textX.
        g.drawString(engine.categoryNames[pageIndex], scaleX(60), scaleY(15), 20);
        g.drawString(engine.money + labels[1], scaleX(235), scaleY(3), 24);

        // Pages 0 to 4 show one engine entry at a time. Page 5 reads its text straight from
        // licenceTable.
        if (pageIndex < 5) {
            // With no owned items on the page, no entry text is written, but the arrow images
            // below are still drawn.
            if (engine.ownedCounts[pageIndex] != 0) {
                switch (pageIndex) {
                    case 0:
                        // ownedRods holds rod ids whose toString parses as an int; the id picks
                        // the rodTable row.
                        g.drawString(
                            rodTable[Integer.parseInt(engine.ownedRods.elementAt(selectedIndex).toString())][0],
                            textX, firstLineY, 17);
                        g.drawString(
                            labels[0] + engine.formatAmount(
                                Integer.parseInt(rodTable[Integer.parseInt(engine.ownedRods.elementAt(selectedIndex).toString())][1])),
                            textX, secondLineY, 17);
                        // chosenItems holds a 1-based position, so 0 never matches and means
                        // nothing is picked on that page.
                        if (engine.chosenItems[pageIndex] == selectedIndex + 1)
                            g.drawString(labels[2], textX, markerY, 17);
                        break;

                    case 1:
                        g.drawString(
                            reelTable[Integer.parseInt(engine.ownedReels.elementAt(selectedIndex).toString())][0],
                            textX, firstLineY, 17);
                        g.drawString(
                            labels[0] + engine.formatAmount(
                                Integer.parseInt(reelTable[Integer.parseInt(engine.ownedReels.elementAt(selectedIndex).toString())][1])),
                            textX, secondLineY, 17);
                        if (engine.chosenItems[pageIndex] == selectedIndex + 1)
                            g.drawString(labels[2], textX, markerY, 17);
                        break;

                    case 2:
                        // For lines, the first row shows the lineTable amount and the second shows
                        // ownedLines[i][1] between labels[3] and labels[4].
                        g.drawString(
                            labels[0] + engine.formatAmount(Integer.parseInt(lineTable[engine.ownedLines[selectedIndex][0]][0])),
                            textX, firstLineY, 17);
                        g.drawString(
                            labels[3] + engine.ownedLines[selectedIndex][1] + labels[4],
                            textX, secondLineY, 17);
                        if (engine.chosenItems[pageIndex] == selectedIndex + 1)
                            g.drawString(labels[2], textX, markerY, 17);
                        break;

                    case 3:
                        // Hooks and baits show the table name, then the owned column 1 value after
                        // labels[5].
                        g.drawString(hookTable[engine.ownedHooks[selectedIndex][0]][0], textX, firstLineY, 17);
                        g.drawString(
                            labels[5] + engine.ownedHooks[selectedIndex][1],
                            textX, secondLineY, 17);
                        if (engine.chosenItems[pageIndex] == selectedIndex + 1)
                            g.drawString(labels[2], textX, markerY, 17);
                        break;

                    case 4:
                        if (engine.chosenItems[pageIndex] == selectedIndex + 1)
                            g.drawString(labels[2], textX, markerY, 17);
                        g.drawString(baitTable[engine.ownedBaits[selectedIndex][0]][0], textX, firstLineY, 17);
                        g.drawString(
                            labels[5] + engine.ownedBaits[selectedIndex][1],
                            textX, secondLineY, 17);
                        break;
                }
            }

            // The down and up arrows show only when entries lie beyond the selection. With 3 owned
            // and selectedIndex 1 both appear; with selectedIndex 2 only the up arrow appears.
            if (selectedIndex < engine.ownedCounts[pageIndex] - 1)
                g.drawImage(engine.listImages[9], textX - scaleX(14), secondLineY + scaleY(40), 0);
            if (selectedIndex > 0)
                g.drawImage(engine.listImages[8], textX - scaleX(14), firstLineY - scaleY(25), 0);
            // Inside this branch pageIndex is under 5, so the next-page arrow always shows, and
            // the previous-page arrow shows from page 1 on.
            if (pageIndex < 5)
                g.drawImage(engine.listImages[7], scaleX(45), scaleY(8), 0);
            if (pageIndex > 0)
                g.drawImage(engine.listImages[6], scaleX(2), scaleY(9), 0);
        } else if (pageIndex == 5) {
            g.drawString(licenceTable[selectedIndex * 3 + 1][0], textX, scaleY(75), 17);
            g.drawString(licenceTable[selectedIndex * 3 + 1][1], textX, scaleY(125), 17);
            g.drawString(labels[6] + engine.licenceHours[selectedIndex], textX, scaleY(175), 17);

            // The down arrow shows for indexes 0 to 3, while keyPressed bounds the index
            // separately by shopRowCounts[5] / 3.
            if (selectedIndex < 4)
                g.drawImage(engine.listImages[9], textX - scaleX(14), secondLineY + scaleY(60), 0);
            if (selectedIndex > 0)
                g.drawImage(engine.listImages[8], textX - scaleX(14), firstLineY - scaleY(45), 0);
            // On page 5 the next-page test is false, so only the previous-page arrow is drawn.
            if (pageIndex < 5)
                g.drawImage(engine.listImages[7], scaleX(45), scaleY(8), 0);
            if (pageIndex > 0)
                g.drawImage(engine.listImages[6], scaleX(2), scaleY(9), 0);
        }

        // Drawn last so the message covers the whole page.
        if (messageVisible) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(255, 255, 255);
            g.drawString(labels[7], g.getClipWidth() / 2, g.getClipHeight() / 2, 17);
        }
    }

    /**
     * Stores the 1-based position of the shown entry for the current page, so selectedIndex 2
     * stores 3; every case does the same. The licence page and pages with no owned items leave
     * chosenItems untouched.
     */
    private void selectItem() {
        if (pageIndex < 5 && engine.ownedCounts[pageIndex] != 0) {
            switch (pageIndex) {
                case 0:
                    engine.chosenItems[pageIndex] = selectedIndex + 1;
                    break;
                case 1:
                    engine.chosenItems[pageIndex] = selectedIndex + 1;
                    break;
                case 2:
                    engine.chosenItems[pageIndex] = selectedIndex + 1;
                    break;
                case 3:
                    engine.chosenItems[pageIndex] = selectedIndex + 1;
                    break;
                case 4:
                    engine.chosenItems[pageIndex] = selectedIndex + 1;
                    break;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Each check below compares the game action with one engine.keyBindings slot, so one press
        // triggers several checks only if slots share a value.
        int action = getGameAction(keyCode);

        if (action == engine.keyBindings[1]) {
            // With zero owned items the bound is -1, so the index cannot move.
            if (pageIndex < 5 && selectedIndex < engine.ownedCounts[pageIndex] - 1)
                selectedIndex++;
            // Each licence takes three table rows, so 15 rows allow indexes 0 to 4.
            if (pageIndex == 5 && selectedIndex < engine.shopRowCounts[5] / 3 - 1)
                selectedIndex++;
        }

        // pageIndex is at most 5, so the page test always holds, and only the lower bound limits
        // moving back.
        if (action == engine.keyBindings[0] && pageIndex < 6 && selectedIndex > 0)
            selectedIndex--;

        // Resetting the index on a page change keeps it from pointing past the end of a shorter
        // page.
        if (action == engine.keyBindings[2] && pageIndex < 5) {
            pageIndex++;
            selectedIndex = 0;
        }

        if (action == engine.keyBindings[3] && pageIndex > 0) {
            pageIndex--;
            selectedIndex = 0;
        }

        if (action == engine.keyBindings[4])
            selectItem();

        if (action == engine.keyBindings[5])
            messageVisible = true;

        // Repaints after every key, even one that matches no binding.
        repaint();
    }

    /**
     * Any key release while the message is up switches screens; the flag itself stays set.
     */
    public final void keyReleased(int keyCode) {
        if (messageVisible)
            engine.switchScreen(5, 14);
    }
}
