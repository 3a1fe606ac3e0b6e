/*
 * Shows the keepnet screen, a full-screen canvas that presents the caught items one at a time,
 * each with its image, name and amount, plus a running total and a menu row for sending the
 * selected item to a server, turning a light one into live bait, or quitting. paint recomputes
 * which menu rows exist, and keyPressed acts on those values to move the selection, change rows or
 * run an action. Sending runs sendRequest on a new thread, which builds an encoded query from the
 * selected item, fetches the reply through the owner and then sets the owner's responseReady flag.
 * paint picks an answer overlay by comparing that reply with entries of labels. Shared state lives
 * in AppState: the parallel keepnetFish, keepnetWeights and keepnetCodes lists, the bait stock and
 * screen switching.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreenCanvas extends Canvas {

    private AppState owner;

    /**
     * Highlighted menu row, kept between 0 and rowLimit by the up and down keys.
     */
    public int selectedRow = 0;
    public int rowLimit = 0;
    /**
     * Position in the keepnet lists of the item on show; it must stay below keepnetFish.size()
     * whenever the list is non-empty, because paint and sendRequest index the lists with it.
     */
    public int selectedIndex = 0;
    /**
     * Base vertical positions, overwritten with their scaled values in loadResources.
     */
    public int[] scaledOffsets = {92, 106, 119, 133, 146};
    /**
     * sendRequest shifts every encoded character by charOffsets[digitPermutation[key]]; with key 0
     * that is charOffsets[5], which is 21.
     */
    public int[] charOffsets = {17, 11, 13, 20, 16, 21, 19, 14, 18, 15};
    /**
     * Also maps each digit of the amount to another digit in the check string of sendRequest.
     */
    public int[] digitPermutation = {5, 1, 9, 2, 8, 7, 4, 6, 0, 3};
    public String[] filePaths;
    /**
     * Rows are indexed by item number, and sendRequest parses columns 0 and 1 as integers.
     */
    public String[][] trophyTable;
    /**
     * All screen text and query pieces, read by fixed index from 0 to 49.
     */
    public String[] labels;
    public boolean showingNote = false;
    public boolean canBeLiveBait = false;
    public boolean showingSubmit;
    public boolean showingHelp = false;
    public boolean showingQuit = false;
    public Image fishImage = null;
    public String totalText = "";
    /**
     * Written by the send thread and read by paint and keyPressed.
     */
    public String serverResponse = "";
    public Random random = new Random();

    public GameScreenCanvas(AppState owner) {
        this.owner = owner;
        // Takes the whole display, so paint covers the full clip area.
        setFullScreenMode(true);
        loadResources();
    }

    private void loadResources() {
        // Each base value is passed through scaleY, the same scaling paint uses for every vertical
        // position.
        scaledOffsets[0] = scaleY(92);
        scaledOffsets[1] = scaleY(106);
        scaledOffsets[2] = scaleY(119);
        scaledOffsets[3] = scaleY(133);
        scaledOffsets[4] = scaleY(146);
        // selectedIndex starts at 0, so the first item's image is loaded up front.
        if (this.owner.keepnetFish.size() > 0) {
            loadFishImage(Integer.parseInt(this.owner.keepnetFish.elementAt(0).toString()));
        }

        // filePaths must be read before trophyTable and labels, because both are located through
        // it.
        ResourceReader reader = new ResourceReader(this.owner);
        this.filePaths = reader.readStrings(this.owner.resourcePaths[3]);
        // filePaths[0] is read as a table and filePaths[1] as a plain string list.
        this.trophyTable = reader.readTable(this.filePaths[0]);
        this.labels = reader.readStrings(this.filePaths[1]);
    }

    private int scaleX(int value) {
        // scaleX passes true and scaleY passes false to owner.scale; every drawing coordinate in
        // paint goes through one of the two.
        return this.owner.scale(value, true);
    }

    private int scaleY(int value) {
        return this.owner.scale(value, false);
    }

    /**
     * canBeLiveBait and rowLimit are recomputed on every repaint, and keyPressed acts on the values
     * from the last paint. Layers are drawn in order: background, buttons, current item, total,
     * then the note, help and submit overlays, and finally the quit screen over everything.
     */
    public final void paint(Graphics graphics) {
        // The total is rebuilt before drawing, so it matches the lists after an item has been
        // removed.
        this.updateTotalText();
        if (this.owner.keepnetFish.size() > 0) {
            // An amount under 100 adds the middle row (labels[3] and labels[4]), giving rows 0 to
            // 2. Otherwise there are rows 0 and 1, and the last row, labels[2], moves from index 2
            // to index 1. selectedIndex must be a valid index into keepnetWeights.
            if (Integer.parseInt(this.owner.keepnetWeights.elementAt(this.selectedIndex).toString()) < 100) {
                this.canBeLiveBait = true;
                this.rowLimit = 2;
            } else {
                this.canBeLiveBait = false;
                this.rowLimit = 1;
            }
        } else {
            this.canBeLiveBait = false;
            this.rowLimit = 1;
        }

        // The black fill covers the whole clip, then green covers only screenWidth by
        // screenHeight, so any area beyond the owner's screen size stays black.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(132, 150, 84);
        graphics.fillRect(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        graphics.setColor(255, 255, 255);
        // Two white rounded panels: the upper one for the item, the lower one starting at base y
        // 208.
        graphics.fillRoundRect(this.scaleX(4), this.scaleY(4), this.scaleX(232), this.scaleY(200), 5, 5);
        graphics.fillRoundRect(this.scaleX(4), this.scaleY(208), this.scaleX(232), this.scaleY(45), 5, 5);
        graphics.setFont(this.owner.font);
        graphics.setColor(0, 205, 0);
        // MIDP anchors: 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER. Every label is
        // drawn in green first, and the switch below redraws only the selected row in blue over
        // it.
        graphics.drawString(this.labels[0], this.scaleX(10), this.scaleY(280), 20);
        graphics.drawString(this.labels[1], this.scaleX(10), this.scaleY(295), 20);
        graphics.drawString(this.labels[2], this.scaleX(230), this.scaleY(290), 24);
        if (this.canBeLiveBait) {
            graphics.drawString(this.labels[3], this.scaleX(120), this.scaleY(280), 17);
            graphics.drawString(this.labels[4], this.scaleX(120), this.scaleY(295), 17);
            switch (this.selectedRow) {
                case 0:
                    graphics.setColor(0, 0, 250);
                    graphics.drawString(this.labels[0], this.scaleX(10), this.scaleY(280), 20);
                    graphics.drawString(this.labels[1], this.scaleX(10), this.scaleY(295), 20);
                    break;
                case 1:
                    graphics.setColor(0, 0, 250);
                    graphics.drawString(this.labels[3], this.scaleX(120), this.scaleY(280), 17);
                    graphics.drawString(this.labels[4], this.scaleX(120), this.scaleY(295), 17);
                    break;
                case 2:
                    graphics.setColor(0, 0, 250);
                    graphics.drawString(this.labels[2], this.scaleX(230), this.scaleY(290), 24);
            }
        } else {
            // Without the middle row, row 1 is labels[2], so the same index names a different row
            // than in the branch above.
            switch (this.selectedRow) {
                case 0:
                    graphics.setColor(0, 0, 250);
                    graphics.drawString(this.labels[0], this.scaleX(10), this.scaleY(280), 20);
                    graphics.drawString(this.labels[1], this.scaleX(10), this.scaleY(295), 20);
                    break;
                case 1:
                    graphics.setColor(0, 0, 250);
                    graphics.drawString(this.labels[2], this.scaleX(230), this.scaleY(290), 24);
            }
        }

        graphics.setColor(0, 0, 0);
        // This block draws only when at least one item is selected, and fishImage must already be
        // loaded for selectedIndex.
        if (!(this.owner.keepnetFish.size() == 0 & this.selectedIndex >= this.owner.keepnetFish.size() & this.showingNote) && this.owner.keepnetFish.size() > 0) {
            // Anchor 3 is HCENTER|VCENTER, centring the image on base point (120, 85).
            graphics.drawImage(this.fishImage, this.scaleX(120), this.scaleY(85), 3);
            // The name comes from fishNames indexed by the item number in keepnetFish, and the
            // amount is formatted by the owner.
            graphics.drawString(this.owner.fishNames[Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString())]
                            + " " + this.owner.formatAmount(Integer.parseInt(this.owner.keepnetWeights.elementAt(this.selectedIndex).toString()))
            , this.scaleX(120), this.scaleY(170), 17);
            // The lower arrow shows when items follow and the upper one when items precede; with 3
            // items and selectedIndex 0, only listImages[1] is drawn.
            if (this.owner.keepnetFish.size() > 1) {
                if (this.selectedIndex < this.owner.keepnetFish.size() - 1) {
                    graphics.drawImage(this.owner.listImages[1], this.scaleX(120), this.scaleY(130), 17);
                }

                if (this.selectedIndex > 0) {
                    graphics.drawImage(this.owner.listImages[0], this.scaleX(119), this.scaleY(35), 17);
                }
            }
        }

        if (this.owner.keepnetFish.size() > 0) {
            // labels[5] is the prefix and totalText the value from updateTotalText.
            graphics.drawString(this.labels[5] + this.totalText, this.scaleX(120), this.scaleY(15), 17);
        }

        // The note, help and submit overlays share one white box shape and differ only in their
        // labels.
        if (this.showingNote) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
            graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
            graphics.setColor(129, 150, 85);
            graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.labels[6], this.scaleX(120), this.scaleY(60), 17);
            graphics.drawString(this.labels[7], this.scaleX(120), this.scaleY(80), 17);
        }

        if (this.showingHelp) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
            graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
            graphics.setColor(129, 150, 85);
            graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.labels[8], this.scaleX(120), this.scaleY(60), 17);
        }

        if (this.showingSubmit) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
            graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
            graphics.setColor(129, 150, 85);
            graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.labels[9], this.scaleX(120), this.scaleY(60), 17);
            // Until responseReady is set, only labels[9] shows; then each of the seven known
            // replies redraws the box with its own pair of labels, and a reply matching none of
            // them leaves labels[9] up.
            if (this.owner.responseReady) {
                if (this.serverResponse.compareTo(this.labels[10]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[12], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[13], this.scaleX(120), this.scaleY(80), 17);
                } else if (this.serverResponse.compareTo(this.labels[11]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[14], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[15], this.scaleX(120), this.scaleY(80), 17);
                } else if (this.serverResponse.compareTo(this.labels[16]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[17], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[18], this.scaleX(120), this.scaleY(80), 17);
                } else if (this.serverResponse.compareTo(this.labels[19]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[20], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[21], this.scaleX(120), this.scaleY(80), 17);
                } else if (this.serverResponse.compareTo(this.labels[22]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[23], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[24], this.scaleX(120), this.scaleY(80), 17);
                } else if (this.serverResponse.compareTo(this.labels[25]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[26], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[27], this.scaleX(120), this.scaleY(80), 17);
                } else if (this.serverResponse.compareTo(this.labels[28]) == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(146));
                    graphics.fillRect(this.scaleX(8), this.scaleY(164), this.scaleX(224), this.scaleY(37));
                    graphics.setColor(129, 150, 85);
                    graphics.drawRect(this.scaleX(8), this.scaleY(8), this.scaleX(224), this.scaleY(138));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.labels[29], this.scaleX(120), this.scaleY(60), 17);
                    graphics.drawString(this.labels[30], this.scaleX(120), this.scaleY(80), 17);
                }
            }
        }

        // Drawn last, this covers every other layer and centres labels[31] on the midpoint of the
        // clip.
        if (this.showingQuit) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.labels[31], graphics.getClipWidth() / 2, graphics.getClipHeight() / 2, 17);
        }
    }

    //获取指定路径的图片
    private void loadFishImage(int fish) {
        // Path and size are looked up by item number; this runs whenever selectedIndex moves to a
        // different item.
        this.fishImage = new ResourceReader(this.owner).loadScaledImage(this.owner.fishImagePaths[fish], this.owner.fishImageSizes[fish], 1);
    }

    /**
     * Sums all keepnetWeights. With an empty list, totalText keeps its previous value.
     */
    private void updateTotalText() {
        int i = 0;
        int total = 0;
        if (this.owner.keepnetFish.size() > 0) {
            for (; i < this.owner.keepnetFish.size(); ++i) {
                // The loop is bounded by keepnetFish, so keepnetWeights must be at least as long.
                total += Integer.parseInt(this.owner.keepnetWeights.elementAt(i).toString());
            }

            //分别显示带单位的总金额
            if (total < 1000) {
                // For example, 850 gives "850" followed by labels[32], while 2500 gives 2500 /
                // 1000, truncated to 2, followed by labels[33].
                this.totalText = Integer.toString(total) + this.labels[32];
            } else {
                this.totalText = Integer.toString(total / 1000) + this.labels[33];
            }
        }
    }

    /**
     * Acts only when the selected amount is under 100, the same threshold paint uses. It adds one
     * unit to the ownedBaits row whose first column is 24, or appends such a row with a count of
     * 1, then removes the item from all three keepnet lists and shows the note overlay.
     */
    private void makeLiveBait() {
        int liveBaitSlot = 0;
        if (Integer.parseInt(this.owner.keepnetWeights.elementAt(this.selectedIndex).toString()) < 100) {
            this.showingNote = true;
            int slot;
            // ownedCounts[4] is the number of rows in use in ownedBaits.
            if (this.owner.ownedCounts[4] != 0) {
                for (slot = 0; slot < this.owner.ownedCounts[4]; ++slot) {
                    if (this.owner.ownedBaits[slot][0] == 24) {
                        liveBaitSlot = slot;
                        break;
                    }

                    // This runs on every slot that doesn't match, so liveBaitSlot ends as -1 unless
                    // a match breaks out first.
                    liveBaitSlot = -1;
                }

                // For example, with rows [7, 2] and [24, 3], slot 1 matches and its count goes
                // from 3 to 4.
                if (liveBaitSlot >= 0) {
                    ++this.owner.ownedBaits[liveBaitSlot][1];
                } else {
                    // Appends at ownedCounts[4], so ownedBaits must have a free row there.
                    this.owner.ownedBaits[this.owner.ownedCounts[4]][0] = 24;
                    this.owner.ownedBaits[this.owner.ownedCounts[4]][1] = 1;
                    ++this.owner.ownedCounts[4];
                }
            } else {
                // With no rows in use, the new row goes at index 0.
                this.owner.ownedBaits[this.owner.ownedCounts[4]][0] = 24;
                this.owner.ownedBaits[this.owner.ownedCounts[4]][1] = 1;
                ++this.owner.ownedCounts[4];
            }

            // keepnetFish, keepnetWeights and keepnetCodes are parallel lists and must lose the
            // same index together.
            this.owner.keepnetFish.removeElementAt(this.selectedIndex);
            this.owner.keepnetWeights.removeElementAt(this.selectedIndex);
            this.owner.keepnetCodes.removeElementAt(this.selectedIndex);
            // Keeps the index in range: removing the last of 3 items at index 2 moves it to 1,
            // while removing at index 0 keeps 0, which now shows the next item.
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }

            // When the list becomes empty, fishImage is left as it was; paint no longer draws it
            // because the size is 0.
            if (this.owner.keepnetFish.size() > 0) {
                this.loadFishImage(Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString()));
            }

        }
    }

    private int randomInRange(int min, int max) {
        // Takes Math.abs of nextInt modulo the span and adds min; for (1, 3) that is the remainder
        // mod 2 plus 1, giving 1 or 2.
        return max <= min ? min : Math.abs(this.random.nextInt()) % (max - min) + min;
    }

    /**
     * Runs on the thread from startSendThread and needs a non-empty list with a valid
     * selectedIndex. It joins labels[34] to labels[40] with the encoded key, trophy values, level,
     * name and item code, appends the encoded check string and the device properties, and stores
     * the fetched reply.
     */
    public final void sendRequest() {
        // The key is chosen once, then used for every character shift and also carried in keyPart
        // and in the check string.
        int key = this.randomInRange(0, 9);
        String gamePrefix = "";
        String encodedGame = "";
        String keyPrefix = "";
        String checkPrefix = "";
        String codePrefix = "";
        String firstValuePrefix = "";
        String secondValuePrefix = "";
        // gameCode must have at least 3 characters for substring(0, 3).
        String gameText = gamePrefix + this.owner.gameCode.substring(0, 3);

        for (int i = 0; i < gameText.length(); ++i) {
            char ch = gameText.charAt(i);
            // With key 0 the shift is charOffsets[5], 21, plus 40, which is 61, so '1' (code 49)
            // becomes code 110.
            ch = (char) ((char) (ch + this.charOffsets[this.digitPermutation[key]]) + 40);
            encodedGame = encodedGame + ch;
        }

        String keyText = Integer.toString(key);
        // The key digit is stored as its character plus 55; key 3, character '3' (code 51),
        // becomes code 106.
        char keyChar = (char) (keyText.charAt(0) + 55);
        String keyPart = keyPrefix + keyChar + encodedGame;

        String encodedCode = "";
        // keepnetCodes is parallel to keepnetFish, so the same index picks the code of the shown
        // item.
        String code = this.owner.keepnetCodes.elementAt(this.selectedIndex).toString();

        for (int i = 0; i < code.length(); ++i) {
            char ch = code.charAt(i);
            ch = (char) ((char) (ch + this.charOffsets[this.digitPermutation[key]]) + 40);
            encodedCode = encodedCode + ch;
        }

        String codePart = codePrefix + encodedCode;

        String encodedFirst = "";
        // Column 0 of the item's trophyTable row plus 321 is encoded as text; a value of 50
        // becomes "371" before the shift.
        int firstValue = Integer.parseInt(this.trophyTable[Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString())][0]);
        String firstText = String.valueOf(firstValue + 321);

        for (int i = 0; i < firstText.length(); ++i) {
            char ch = firstText.charAt(i);
            ch = (char) ((char) (ch + this.charOffsets[this.digitPermutation[key]]) + 40);
            encodedFirst = encodedFirst + ch;
        }

        String firstPart = firstValuePrefix + encodedFirst;

        String encodedSecond = "";
        // Column 1 is handled the same way, with 2321 added.
        int secondValue = Integer.parseInt(this.trophyTable[Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString())][1]);
        String secondText = String.valueOf(secondValue + 2321);

        for (int i = 0; i < secondText.length(); ++i) {
            char ch = secondText.charAt(i);
            ch = (char) ((char) (ch + this.charOffsets[this.digitPermutation[key]]) + 40);
            encodedSecond = encodedSecond + ch;
        }

        String secondPart = secondValuePrefix + encodedSecond;
        String encodedCheck = "";

        //组合成字符串
        String query = this.labels[34] + keyPart + this.labels[35] + firstPart + this.labels[36] + secondPart + this.labels[37] + AppState.encodeHex(this.owner.levelId) + this.labels[38] + AppState.encodeHex(this.owner.playerName) + this.labels[39] + codePart + this.labels[40];

        // This uses charOffsets[key] directly, without the permutation; item 4 with key 0 gives 4
        // + 17 = 21. Its first two digits go into the check string, and since each charOffsets
        // value is at least 11, a non-negative item number always yields two digits.
        int itemValue = Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString()) + this.charOffsets[key];
        // Each slot number says which of three positions holds the real digit, and the other
        // positions get random digits.
        int firstSlot = this.randomInRange(1, 3);
        int secondSlot = this.randomInRange(1, 3);
        int thirdSlot = this.randomInRange(1, 3);
        // For example, with firstSlot 2 and key 3 this becomes "2", a random digit, "3", then
        // another random digit.
        String check = checkPrefix + Integer.toString(firstSlot);
        switch (firstSlot) {
            case 1:
                check = check + Integer.toString(key) + this.randomInRange(0, 9) + this.randomInRange(0, 9);
                break;
            case 2:
                check = check + this.randomInRange(0, 9) + Integer.toString(key) + this.randomInRange(0, 9);
                break;
            case 3:
                check = check + (this.randomInRange(0, 9) + this.randomInRange(0, 9)) + Integer.toString(key);
        }

        check = check + secondSlot;
        switch (secondSlot) {
            case 1:
                check = check + Integer.toString(itemValue).charAt(0) + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(this.randomInRange(0, 9));
                break;
            case 2:
                check = check + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(itemValue).charAt(0) + Integer.toString(this.randomInRange(0, 9));
                break;
            case 3:
                check = check + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(itemValue).charAt(0);
        }

        check = check + thirdSlot;
        switch (thirdSlot) {
            case 1:
                check = check + Integer.toString(itemValue).charAt(1) + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(this.randomInRange(0, 9));
                break;
            case 2:
                check = check + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(itemValue).charAt(1) + Integer.toString(this.randomInRange(0, 9));
                break;
            case 3:
                check = check + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(this.randomInRange(0, 9)) + Integer.toString(itemValue).charAt(1);
        }

        // each digit of the amount is replaced by its permuted digit
        for (int i = 0; i < this.owner.keepnetWeights.elementAt(this.selectedIndex).toString().length(); ++i) {
            // For example, the amount "120" maps through digitPermutation to 1, 9 and 5, appending
            // "195".
            check = check + this.digitPermutation[Integer.parseInt(String.valueOf(this.owner.keepnetWeights.elementAt(this.selectedIndex).toString().charAt(i)))];
        }

        for (int i = 0; i < check.length(); ++i) {
            char ch = check.charAt(i);
            // This shift adds 45 instead of the 40 used for the other parts.
            ch = (char) ((char) (ch + this.charOffsets[this.digitPermutation[key]]) + 45);
            encodedCheck = encodedCheck + ch;
        }

        String request = query + encodedCheck;
        String platform = this.labels[41];
        String configuration = this.labels[41];
        String profiles = this.labels[41];

        // Each of the three properties, named by labels[42] to labels[44], falls back to
        // labels[41] when it is null or when reading it throws.
        try {
            if (System.getProperty(this.labels[42]) != null) {
                platform = System.getProperty(this.labels[42]);
            } else {
                platform = this.labels[41];
            }
        } catch (Exception ignored) {
        }

        try {
            if (System.getProperty(this.labels[43]) != null) {
                configuration = System.getProperty(this.labels[43]);
            } else {
                configuration = this.labels[41];
            }
        } catch (Exception ignored) {
        }

        try {
            if (System.getProperty(this.labels[44]) != null) {
                profiles = System.getProperty(this.labels[44]);
            } else {
                profiles = this.labels[41];
            }
        } catch (Exception ignored) {
        }

        String fullRequest = request + this.labels[45] + platform + this.labels[46] + configuration + this.labels[47] + profiles;
        // The first try prefixes owner.baseUrl; if the reply equals labels[48], the bare request
        // is tried, and a reply that is still labels[48], or is empty, becomes labels[49].
        this.serverResponse = this.owner.fetchText(this.owner.baseUrl + fullRequest);
        if (this.serverResponse.compareTo(this.labels[48]) == 0) {
            this.serverResponse = this.owner.fetchText(fullRequest);
        }

        if (this.serverResponse.compareTo(this.labels[48]) == 0) {
            this.serverResponse = this.labels[49];
        }

        if (this.serverResponse.compareTo("") == 0) {
            this.serverResponse = this.labels[49];
        }

        // The flag is set only after serverResponse holds its final value, so paint and keyPressed
        // never see a reply that is still being replaced.
        this.owner.responseReady = true;
        this.repaint();
    }

    /**
     * This runs the network call off the event thread, so painting and key handling go on while
     * the request waits. An answer left from an earlier send is dropped first.
     */
    private void startSendThread() {
        this.owner.responseReady = false;
        (new Thread(new Runnable() {
            public final void run() {
                GameScreenCanvas.this.sendRequest();
            }
        })).start();
    }

    public final void keyPressed(int keyCode) {
        // While paused, keys are ignored, but the screen still repaints.
        if (!this.owner.paused) {
            int gameAction = this.getGameAction(keyCode);
            // While the note, submit or help overlay is up, any key closes all three instead of
            // navigating; the submit overlay stays until its answer is in, so that no second send
            // starts while one is waiting.
            if (!this.showingNote && !this.showingSubmit && !this.showingHelp) {
                // keyBindings 0 and 1 step through the items and reload the image, 2 and 3 change
                // the row, and 4 activates the selected row.
                if (gameAction == this.owner.keyBindings[0]) {
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        this.loadFishImage(Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString()));
                    }
                }

                if (gameAction == this.owner.keyBindings[1]) {
                    if (this.selectedIndex < this.owner.keepnetFish.size() - 1) {
                        ++this.selectedIndex;
                        this.loadFishImage(Integer.parseInt(this.owner.keepnetFish.elementAt(this.selectedIndex).toString()));
                    }
                }

                if (gameAction == this.owner.keyBindings[2]) {
                    // rowLimit comes from the last paint.
                    if (this.selectedRow < this.rowLimit) {
                        ++this.selectedRow;
                    }
                }

                if (gameAction == this.owner.keyBindings[3]) {
                    if (this.selectedRow > 0) {
                        --this.selectedRow;
                    }
                }

                if (gameAction == this.owner.keyBindings[4]) {
                    // What each row does depends on canBeLiveBait. With it, row 0 sends, row 1
                    // makes the fish live bait and row 2 quits; without it, row 0 sends and row 1
                    // quits.
                    if (this.canBeLiveBait) {
                        switch (this.selectedRow) {
                            case 0:
                                // showingSubmit also blocks a second send from starting another
                                // thread.
                                if (!this.showingSubmit) {
                                    this.showingSubmit = true;
                                    this.startSendThread();
                                }
                                break;
                            case 1:
                                // Live bait is only offered when an item exists, and this repeats
                                // the size check before the item is removed.
                                if (this.owner.keepnetFish.size() > 0) {
                                    this.makeLiveBait();
                                }
                                break;
                            case 2:
                                this.showingQuit = true;
                                break;
                            default:
                        }
                    } else {
                        switch (this.selectedRow) {
                            case 0:
                                // With an empty list, row 0 does nothing, so sendRequest never
                                // indexes an empty list.
                                if (this.owner.keepnetFish.size() > 0) {
                                    this.showingSubmit = true;
                                    this.startSendThread();
                                }
                                break;
                            case 1:
                                this.showingQuit = true;
                        }
                    }
                }
            } else if (this.owner.responseReady || !this.showingSubmit) {
                this.showingNote = false;
                this.showingSubmit = false;
                this.showingHelp = false;
            }

            // After an answer arrives, the next key either moves on (answer "6") or clears
            // responseReady so that a later answer can be shown. The press that starts a send
            // leaves it alone, however fast the answer comes.
            if (this.owner.responseReady && !this.showingSubmit) {
                // The reply "6" switches to screen (4, 8); any other reply clears the flag, so the
                // next overlay starts empty.
                if (this.serverResponse.compareTo("6") == 0) {
                    this.owner.switchScreen(4, 8);
                } else {
                    this.owner.responseReady = false;
                }
            }
        }

        this.repaint();
    }

    /**
     * Quitting finishes on release of the key whose press set showingQuit, after the quit screen
     * has been drawn; selection and the submit overlay are reset before the owner switches to
     * screen (4, 14).
     */
    public final void keyReleased(int keyCode) {
        if (this.showingQuit) {
            if (this.canBeLiveBait) {
                ;
            }

            this.selectedRow = 0;
            this.selectedIndex = 0;
            this.showingSubmit = false;
            this.owner.switchScreen(4, 14);
        }

    }
}
