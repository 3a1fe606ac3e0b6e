/*
 * Shows a menu of six icons: menu indexes 1 and 2 sell keepnet entries for money, and indexes 0,
 * 3, 4 and 5 lead to other screens through engine.switchScreen. loadResources reads labels, a rate
 * table and a per-fish licence string once. keyPressed moves menuIndex, runs the sales and sets
 * the flags summaryShown, rewardShown, emptyNotice and messageVisible, which paint turns into
 * overlay panels; keyPressed itself does not repaint, but refresh does. Sales read and shrink the
 * engine's parallel keepnet vectors and rewrite its money string.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas with a row of menu icons; two of them turn keepnet entries into money.
 */
public final class ResultCanvas extends Canvas {

    private AppState engine;
    /**
     * Ranges from 0 to 5 and picks both the title labels[menuIndex] and the one icon drawn.
     */
    public int menuIndex = 0;
    public int[] columnX = new int[6];
    public int[] rowY = new int[6];
    /**
     * Filled by sellToOrder with [0] the fish id, [1] its amount and [2] the pay; paint shows
     * these while rewardShown is set.
     */
    public int[] lastSale = new int[3];
    public int centerX = 120;
    /**
     * Reused on every paint for the clock text; each branch empties it before appending.
     */
    public StringBuffer timeBuffer = new StringBuffer();
    public String[] labels;
    public String[] filePaths;
    /**
     * One row per fish id: column 0 is a base amount, column 1 a step and column 2 the pay per
     * step.
     */
    public String[][] rates;
    public String fishLicences = "";

    /**
     * Set by sellAllFish; the next key press clears it and empties the keepnet.
     */
    public boolean summaryShown = false;
    /**
     * Set by a sale and cleared by the next key press.
     */
    public boolean rewardShown = false;
    /**
     * Set when a sale to order finds nothing to sell; cleared by the next key press outside the
     * summary.
     */
    public boolean emptyNotice = false;
    /**
     * Set when a sale to order starts; the following select press only clears it.
     */
    public boolean closeOnNextSelect = false;
    /**
     * Set when select is pressed on menu index 0, 3, 4 or 5; keyReleased then switches screens.
     */
    public boolean messageVisible = false;
    /**
     * Sum of keepnet amounts from the last sellAllFish; the summary shows it divided by 1000.
     */
    public int totalWeight;

    public ResultCanvas(AppState engine) {
        this.engine = engine;
        setFullScreenMode(true);
        loadResources();
    }

    private void loadResources() {
        centerX = scaleX(120);
        // Icon positions are indexed by menu index 0 to 5. paint draws baseImages[i + 1] at
        // (columnX[i], rowY[i]), because baseImages[0] is the background.
        columnX = new int[]{0, scaleX(66), scaleX(132), scaleX(109), scaleX(173), scaleX(200)};
        rowY = new int[]{scaleY(82), scaleY(82), scaleY(82), scaleY(146), scaleY(147), scaleY(300)};

        ResourceReader reader = new ResourceReader(engine);
        filePaths = reader.readStrings(engine.resourcePaths[4]);
        labels = reader.readStrings(filePaths[0]);
        rates = reader.readTable(filePaths[1]);
        // There is one character per fish id, and its digit is the licence (0 for none) that
        // sellToOrder checks.
        fishLicences = reader.readString(filePaths[2], 1);
    }

    private int scaleX(int value) {
        return engine.scale(value, true);
    }

    private int scaleY(int value) {
        return engine.scale(value, false);
    }

    public final void refresh() {
        repaint();
    }

    public final void paint(Graphics g) {
        g.setFont(engine.font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(engine.baseImages[0], 0, 0, 0);
        // Labels 0 to 5 are the titles of the six menu entries; higher labels are messages and
        // suffixes.
        g.drawString(labels[menuIndex], scaleX(155), scaleY(50), 17);

        if (!summaryShown) {
            // Only the highlighted icon is drawn over the background image.
            g.drawImage(engine.baseImages[menuIndex + 1], columnX[menuIndex], rowY[menuIndex], 0);
        } else {
            g.setColor(255, 255, 255);
            g.fillRect(0, scaleY(76), scaleX(240), scaleY(120));
            g.setColor(0, 0, 0);
            // The keepnet still holds its entries while the summary shows, since they are removed
            // only on the next key press, so this test picks the sold or the nothing-sold message.
            if (engine.keepnetFish.size() > 0) {
                g.drawString(labels[7], centerX, scaleY(106), 17);
                g.drawString(
                    labels[8] + String.valueOf(totalWeight / 1000) + labels[6],
                    centerX, scaleY(136), 17);
            } else {
                g.drawString(labels[9], centerX, scaleY(110), 17);
            }
        }

        // Drawn after the summary panel over the same area, so a reward panel or empty notice
        // hides what lies below.
        if (rewardShown) {
            g.setColor(255, 255, 255);
            g.fillRect(0, scaleY(76), scaleX(240), scaleY(120));
            g.setColor(0, 0, 0);
            g.drawString(
                labels[10] + engine.fishNames[lastSale[0]] + " " + engine.formatAmount(lastSale[1]),
                centerX, scaleY(106), 17);
            g.drawString(
                labels[11] + Integer.toString(lastSale[2]) + labels[6],
                centerX, scaleY(136), 17);
        }

        if (emptyNotice) {
            g.setColor(255, 255, 255);
            g.fillRect(0, scaleY(76), scaleX(240), scaleY(120));
            g.setColor(0, 0, 0);
            g.drawString(labels[12], centerX, scaleY(126), 17);
        }

        g.setColor(0, 0, 0);
        // Screens narrower than 170 get a text clock; wider ones draw digit images and the money.
        if (engine.screenWidth < 170) {
            // delete(0, 5) empties an HH:MM string of up to five characters. Single digits get a
            // leading zero, so 7:05 becomes 07:05.
            timeBuffer.delete(0, 5);
            if (engine.clockHour < 10) {
                timeBuffer.append('0');
                timeBuffer.append(engine.clockHour);
                timeBuffer.append(':');
            } else {
                timeBuffer.append(engine.clockHour);
                timeBuffer.append(':');
            }
            if (engine.clockMinute < 10) {
                timeBuffer.append('0');
                timeBuffer.append(engine.clockMinute);
            } else {
                timeBuffer.append(engine.clockMinute);
            }
            g.drawString(timeBuffer.toString(), scaleX(55), scaleY(290), 20);
        } else {
            // In this branch the buffer never holds more than two characters, so deleting 0 to 2
            // empties it. sceneImages[d + 1] shows digit d, and sceneImages[0] is the separator.
            timeBuffer.delete(0, 2);
            timeBuffer.append(Integer.toString(engine.clockHour));
            // Hour 14 draws sceneImages[2] and [5]; hour 7 draws sceneImages[1] for the leading
            // zero, then sceneImages[8].
            if (engine.clockHour > 9) {
                g.drawImage(engine.sceneImages[Integer.parseInt(String.valueOf(timeBuffer.charAt(0))) + 1],
                           scaleX(50), scaleY(285), 0);
                g.drawImage(engine.sceneImages[Integer.parseInt(String.valueOf(timeBuffer.charAt(1))) + 1],
                           scaleX(61), scaleY(285), 0);
            } else {
                g.drawImage(engine.sceneImages[1], scaleX(50), scaleY(285), 0);
                g.drawImage(engine.sceneImages[Integer.parseInt(String.valueOf(timeBuffer.charAt(0))) + 1],
                           scaleX(61), scaleY(285), 0);
            }
            g.drawImage(engine.sceneImages[0], scaleX(72), scaleY(285), 0);
            // Cleared again before the minutes so that charAt(0) reads the new number.
            timeBuffer.delete(0, 2);
            timeBuffer.append(Integer.toString(engine.clockMinute));
            if (engine.clockMinute > 9) {
                g.drawImage(engine.sceneImages[Integer.parseInt(String.valueOf(timeBuffer.charAt(0))) + 1],
                           scaleX(75), scaleY(285), 0);
                g.drawImage(engine.sceneImages[Integer.parseInt(String.valueOf(timeBuffer.charAt(1))) + 1],
                           scaleX(86), scaleY(285), 0);
            } else {
                g.drawImage(engine.sceneImages[1], scaleX(75), scaleY(285), 0);
                g.drawImage(engine.sceneImages[Integer.parseInt(String.valueOf(timeBuffer.charAt(0))) + 1],
                           scaleX(86), scaleY(285), 0);
            }
            g.setColor(0, 0, 0);
            // On wide screens the money is shown with labels[6] as its suffix.
            g.drawString(engine.money + labels[6], scaleX(50), scaleY(5), 20);
        }

        // Drawn last so the message covers the whole screen.
        if (messageVisible) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(255, 255, 255);
            g.drawString(labels[13], g.getClipWidth() / 2, g.getClipHeight() / 2, 17);
        }
    }

    /**
     * Converts at most one keepnet entry per call: the first whose amount exceeds rates[id][0] +
     * rates[id][1]. Pay is (amount - rates[id][0]) / rates[id][1] * rates[id][2] in integer
     * maths. An amount of 500 with rates 100, 50 and 3 gives 400 / 50 * 3 = 24.
     */
    private void sellToOrder() {
        // An empty keepnet only raises the notice, and no money changes.
        if (engine.keepnetFish.size() == 0) {
            emptyNotice = true;
            return;
        }

        int pay = 0;
        for (int i = 0; i < engine.keepnetFish.size(); i++) {
            // Character.digit returns -1 for a non-digit, so such ids take the no-licence branch
            // just like licence 0.
            int licence = Character.digit(fishLicences.charAt(Integer.parseInt(engine.keepnetFish.elementAt(i).toString())), 10);
            if (licence > 0) {
                // A fish that needs a licence is considered only while that licence has hours left.
                if (Integer.parseInt(engine.licenceHours[licence - 1]) > 0) {
                    if (Integer.parseInt(engine.keepnetWeights.elementAt(i).toString())
                            > Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][0])
                            + Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][1])) {
                        // lastSale is filled before the removals below, which would otherwise
                        // shift another entry into index i.
                        lastSale[0] = Integer.parseInt(engine.keepnetFish.elementAt(i).toString());
                        lastSale[1] = Integer.parseInt(engine.keepnetWeights.elementAt(i).toString());
                        pay = Integer.parseInt(engine.keepnetWeights.elementAt(i).toString())
                                - Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][0]);
                        pay /= Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][1]);
                        pay *= Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][2]);
                        lastSale[2] = pay;
                        // The three keepnet vectors are parallel and must lose the same index.
                        // Returning right away keeps the loop from reading shifted elements.
                        engine.keepnetFish.removeElementAt(i);
                        engine.keepnetWeights.removeElementAt(i);
                        engine.keepnetCodes.removeElementAt(i);
                        rewardShown = true;
                        // money is kept as a decimal string and must parse as an int.
                        engine.money = String.valueOf(Integer.parseInt(engine.money) + pay);
                        return;
                    } else if (i == engine.keepnetFish.size() - 1) {
                        emptyNotice = true;
                    }
                } else if (i == engine.keepnetFish.size() - 1) {
                    emptyNotice = true;
                }
            } else {
                if (Integer.parseInt(engine.keepnetWeights.elementAt(i).toString())
                        > Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][0])
                        + Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][1])) {
                    lastSale[0] = Integer.parseInt(engine.keepnetFish.elementAt(i).toString());
                    lastSale[1] = Integer.parseInt(engine.keepnetWeights.elementAt(i).toString());
                    pay = Integer.parseInt(engine.keepnetWeights.elementAt(i).toString())
                            - Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][0]);
                    pay /= Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][1]);
                    pay *= Integer.parseInt(rates[Integer.parseInt(engine.keepnetFish.elementAt(i).toString())][2]);
                    lastSale[2] = pay;
                    engine.keepnetFish.removeElementAt(i);
                    engine.keepnetWeights.removeElementAt(i);
                    engine.keepnetCodes.removeElementAt(i);
                    rewardShown = true;
                    engine.money = String.valueOf(Integer.parseInt(engine.money) + pay);
                    return;
                } else if (i == engine.keepnetFish.size() - 1) {
                    emptyNotice = true;
                }
            }
        }
    }

    /**
     * Adds whole thousands of the summed amounts to the money, so 2999 adds 2. The entries stay
     * until the next key press clears them.
     */
    private void sellAllFish() {
        // Reset so that a total from an earlier call is not added again.
        totalWeight = 0;
        if (engine.keepnetFish.size() > 0) {
            for (int i = 0; i < engine.keepnetFish.size(); i++)
                totalWeight += Integer.parseInt(engine.keepnetWeights.elementAt(i).toString());
            // money must parse as an int; only whole thousands of the total are added.
            engine.money = String.valueOf(Integer.parseInt(engine.money) + totalWeight / 1000);
        }
        summaryShown = true;
    }

    public final void keyPressed(int keyCode) {
        // Any key clears the reward panel, even while the summary is shown.
        if (rewardShown) rewardShown = false;
        int action = getGameAction(keyCode);
        if (!summaryShown) {
            if (emptyNotice) {
                emptyNotice = false;
            }
            // The left and right bindings keep menuIndex within 0 to 5.
            if (action == engine.keyBindings[3] && menuIndex > 0) menuIndex--;
            if (action == engine.keyBindings[2] && menuIndex < 5) menuIndex++;
            if (action == engine.keyBindings[4]) {
                // After a sale to an order, the next select press only clears this flag, so sales
                // happen on every other press.
                if (!closeOnNextSelect) {
                    // Only indexes 1 and 2 sell; the others raise the message that keyReleased
                    // turns into a screen change.
                    if (menuIndex == 1 || menuIndex == 2) {
                        switch (menuIndex) {
                            case 1:
                                closeOnNextSelect = true;
                                sellToOrder();
                                break;
                            case 2:
                                sellAllFish();
                                break;
                        }
                    } else {
                        messageVisible = true;
                    }
                } else {
                    closeOnNextSelect = false;
                }
            }
        } else {
            // While the summary is shown, any key closes it and drops all keepnet entries, which
            // sellAllFish has already counted.
            summaryShown = false;
            engine.keepnetFish.removeAllElements();
            engine.keepnetCodes.removeAllElements();
            engine.keepnetWeights.removeAllElements();
        }
    }

    /**
     * Each menu index that can set messageVisible has a target here; the flag stays set after the
     * switch.
     */
    public final void keyReleased(int keyCode) {
        if (messageVisible) {
            switch (menuIndex) {
                case 0:
                    engine.switchScreen(2, 6);
                    break;
                case 3:
                    engine.switchScreen(2, 7);
                    break;
                case 4:
                    engine.switchScreen(2, 9);
                    break;
                case 5:
                    engine.switchScreen(2, 14);
                    break;
            }
        }
    }
}
