import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements PlayerListener {

    private AppState game;

    public boolean aiming = false;
    public boolean selecting = false;
    public boolean fired = false;

    public boolean charging = false;

    public boolean armed = false;
    public boolean showingResult = false;

    public boolean infoShown = false;

    public boolean removedFirst = false;
    public boolean yesSelected = true;
    public boolean timedOut = false;
    public boolean removedSecond = false;
    public boolean jackpot = false;
    public boolean bonusMode = false;


    public boolean missed;
    public boolean lost;

    public boolean newRecord = false;
    public boolean paused = false;
    public boolean started = false;
    public boolean fellOff;


    public boolean canPlay = false;

    // Shift table for encoding score submissions (placeholder values)
    private static final int[] cipherKeys = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // Maps the random hint digit to an entry of cipherKeys
    private static final int[] cipherOrder = new int[]{5, 1, 9, 2, 8, 7, 4, 6, 0, 3};





    public Image itemImage = null;

    public int elapsed;
    public int timeLimit;
    public int step;

    public int selectedIndex = 1;

    public int power;
    public int itemIndex;
    public int aimX, aimY;
    public int frameCounter;
    public int cycleLength,
    tilt;
    public int arcWidth, arcHeight;
    public int gaugeOneRate, gaugeTwoRate, gaugeThreeRate;
    public int pauseTimer,
    shooterX;
    public int baseY = 230;
    public int boostOne = 0, boostTwo = 0, boostThree = 0;
    public int gaugeOne = 0, gaugeTwo = 0, gaugeThree = 0;

    public int arcOffset = 1;
    public int subTick = 0;
    public int pauseLimit = 1;
    public int travel = 0;
    public int travelTarget = 0;
    public int travelRate = 0;
    public int bonusValue = 1000;
    public int cooldown;

    public int spawnTimer;

    public int shiftIndex = 0;
    public int maxSeen = 0;
    public int velocity[] = new int[2];
    public int holdTicks = 0;
    public int loadState = 0;
    public int valueA = 0;
    public int valueB = 0;
    public int valueC = 0;
    public int valueD = 0;
    public int bonusA = 0;
    public int bonusB = 0;
    public int bonusC = 0;
    public int bonusD = 0;

    public int multiplier = 0;


    public String gridCodes, configLines[], rawTables[], firstStats[], secondStats[], thirdStats[], fourthStats[], itemNames[];
    public String probabilities = "";
    public String rangeTable[][], packedData = "", scoreCode = "", currentValue = "";
    public String chanceTable[], itemLabels[];
    public String hitTable[], labels[];
    public int bounds[];
    private int textX = 120;
    public int textY = 97, textYBottom = 132;
    public int startX = 120, startY = 150;


    public Random random = new Random();
    public StringBuffer hudText = new StringBuffer();

    private Player player;

    public GameCanvas(AppState parent) {
        game = parent;
        setFullScreenMode(true);
        initLevel();
    }

    /**
     * When a sound finishes on its own, the player is released so the next playSound starts fresh.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.END_OF_MEDIA) {
            try {
                closePlayer();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
            forgetPlayer();
        }
    }

    /**
     * Walks the player down through its states one step per check: started to prefetched,
     * prefetched to realized, and realized or unrealized to closed. The state is re-read each
     * time, so a single call closes a playing sound.
     */
    private void closePlayer() throws MediaException {
        if (player != null) {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            if (player.getState() == Player.PREFETCHED) {
                player.deallocate();
            }
            if (player.getState() == Player.REALIZED ||
                    player.getState() == Player.UNREALIZED) {
                player.close();
            }
        }
        player = null;
    }

    private void forgetPlayer() {
        player = null;
    }

    public final void resetCooldown() {
        cooldown = randomInRange(20, 100);
    }

    private int scaleX(int tempX) {
        return game.scale(tempX, true);
    }

    private int scaleY(int tempY) {
        return game.scale(tempY, false);
    }

    /**
     * Runs once from the constructor. It scales layout values to the screen, loads all text
     * tables, and applies the multiplier bonus to the chosen stat records. It must not run twice,
     * or the coordinates get scaled again.
     */
    private void initLevel() {

        bounds = new int[]{
            scaleX(20), scaleY(70), scaleX(225), scaleY(260)
        };

        startX = scaleX(startX);
        startY = scaleY(startY);

        textX = scaleX(textX);
        textY = scaleY(textY);
        textYBottom = scaleY(textYBottom);
        baseY = scaleY(baseY);

        // arcOffset and cycleLength come from the speed ratio times 10. For example, speedNum 3
        // and speedDen 2 give 15.
        arcOffset = game.scaleX * 10 / game.scaleY;

        cycleLength = arcOffset;


        ResourceReader rreader = new ResourceReader(game);

        // configLines is a list of resource names used by position. Slots 0-8 and 15 are read
        // here, slot 2 is read on each selection, and slots 9-14 are sound files.
        configLines = rreader.readStrings(game.resourcePaths[0]);


        gridCodes = rreader.readString(configLines[0], game.locationIndex);


        itemNames = rreader.readStrings(configLines[1]);

        rangeTable = rreader.readTable(configLines[3]);


        packedData = rreader.readString(configLines[4], game.locationIndex);

        chanceTable = rreader.readStrings(configLines[6]);

        itemLabels = rreader.readStrings(configLines[5]);

        hitTable = rreader.readStrings(configLines[7]);

        scoreCode = rreader.readString(configLines[8], 1);


        labels = rreader.readStrings(configLines[15]);
        rawTables = rreader.readStrings(game.resourcePaths[2]);


        multiplier = Integer.parseInt(game.multiplierText);





        if (game.chosenItems[0] > 0) {
            firstStats = rreader.readRecord(rawTables[0], Integer.parseInt(game.ownedRods.elementAt(game.chosenItems[0] - 1).toString()));
            int tempInt = Integer.parseInt(firstStats[1]);
            // Adds 2% of the base stat per multiplier step. The percentage is taken before
            // multiplying, so a base of 1234 with multiplier 3 becomes 1234 + 24 * 3 = 1306. Bases
            // under 50 get nothing.
            tempInt = tempInt + (Integer.parseInt(firstStats[1]) * 2 / 100) * multiplier;
            firstStats[1] = String.valueOf(tempInt);
        }

        if (game.chosenItems[1] > 0) {
            secondStats = rreader.readRecord(rawTables[1], Integer.parseInt(game.ownedReels.elementAt(game.chosenItems[1] - 1).toString()));
            int tempInt = Integer.parseInt(secondStats[1]);
            tempInt = tempInt + (Integer.parseInt(secondStats[1]) * 2 / 100) * multiplier;
            secondStats[1] = String.valueOf(tempInt);
        }

        if (game.chosenItems[2] > 0) {
            thirdStats = rreader.readRecord(rawTables[2], game.ownedLines[game.chosenItems[2] - 1][0]);
            int tempInt = Integer.parseInt(thirdStats[0]);
            tempInt = tempInt + (Integer.parseInt(thirdStats[0]) * 2 / 100) * multiplier;
            thirdStats[0] = String.valueOf(tempInt);
        }

        if (game.chosenItems[3] > 0) {
            fourthStats = rreader.readRecord(rawTables[3], game.ownedHooks[game.chosenItems[3] - 1][0]);
        }



        valueA = Integer.parseInt(labels[22]);
        valueB = Integer.parseInt(labels[23]);
        valueC = Integer.parseInt(labels[24]);
        valueD = Integer.parseInt(labels[25]);


        // Each bonus is 10% of its base, rounded down, and is added once per multiplier step to
        // the ranges used for spawnTimer and travelTarget.
        bonusA = (valueA * 10) / 100;
        bonusB = (valueB * 10) / 100;
        bonusC = (valueC * 10) / 100;
        bonusD = (valueD * 10) / 100;


        game.cursorIndex = 0;
        game.menuOffset = 0;


        // The raw tables are only needed to pull the chosen records above, so the reference is
        // dropped to free them.
        rawTables = null;


        // Preloads the chance string for the item already chosen in slot five. Without a choice,
        // probabilities stays empty until confirmSelection.
        if (game.chosenItems[4] > 0) {
            loadProbabilities((game.ownedBaits[game.chosenItems[4] - 1][0]) - 1);
        }


    }


    private void loadItemImage(int id) {
        ResourceReader rreader = new ResourceReader(game);
        itemImage = rreader.loadScaledImage(game.fishImagePaths[id], game.fishImageSizes[id], 1);
    }

    /**
     * Called once per timer tick. Movement runs every tick, the frameCounter work every
     * cycleLength ticks, and everything else once every 10 ticks through subTick.
     */
    public final void onTick() {

        if (fired && !charging) {
            holdTicks += 1;

            // The marker only moves every cycleLength ticks, and only while it is inside bounds.
            // velocity is in tenths of a pixel, so a velocity of 25 moves 2 pixels because integer
            // division drops the rest.
            if (holdTicks >= cycleLength) {
                if (aimX >= bounds[0] & aimX <= bounds[2] & aimY >= bounds[1] & aimY <= bounds[3]) {
                    aimX += (velocity[0] / 10);
                    holdTicks = 0;
                    aimY += (velocity[1] / 10);
                }
            }

        }


        subTick += 1;
        frameCounter++;

        // The test is for equality, so cycleLength must be at least 1. A value of 0 or below means
        // this block never runs and frameCounter grows without limit.
        if (frameCounter == cycleLength) {

            // In bonus mode, holding fire drags the start point down one pixel per cycle. Reaching
            // the bottom edge ends the round.
            if (bonusMode & armed) {
                if (startY < bounds[3]) {
                    startY += 1;
                    aimY = startY;
                } else {
                    resetRound();
                }
            }

            if (charging) {
                aimY += 1;
            }

            frameCounter = 0;
        }

        // Once every 10 ticks: timers count down, time advances, gauges change, and the round
        // state is checked.
        if (subTick == 10) {
            // cooldown stays frozen while the jackpot screen is up. spawnTimer stays frozen while
            // the missed screen is up.
            if (!jackpot) {
                cooldown -= 1;
            }

            if (!missed) {
                spawnTimer -= 1;
            }

            elapsed += step;

            if (fired) {
                if (!removedFirst) {

                    updateAim();

                    pauseTimer += step;
                    travel += travelRate;


                }
            }


            if (charging) {
                // Gauges rise only while below 180 * 200 scaled. A single step may overshoot that
                // point, which the bar-full checks below rely on.
                if (gaugeOne < scaleX(180 * 200)) {
                    gaugeOne += (boostOne * 2);
                }
                if (gaugeTwo < scaleX(180 * 200)) {
                    gaugeTwo += (boostTwo * 2);
                }
                if (gaugeThree < scaleX(180 * 200)) {
                    gaugeThree += (boostThree * 2);
                }
            } else {

                // Low rates (under 20) drain 30 per unit but stop once the gauge reaches 0. Higher
                // rates drain 3 per unit with no floor here, so the clamps further down are what
                // bring them back to 0.
                if (gaugeOneRate < 20) {
                    if (gaugeOne > 0) {
                        gaugeOne -= (gaugeOneRate * 30);
                    }
                } else {
                    gaugeOne -= (gaugeOneRate * 3);
                }

                if (gaugeThreeRate < 20) {
                    if (gaugeThree > 0) {
                        gaugeThree -= (gaugeThreeRate * 30);
                    }
                } else {
                    gaugeThree -= (gaugeThreeRate * 3);
                }

                if (gaugeTwoRate < 20) {
                    if (gaugeTwo > 0) {
                        gaugeTwo -= (gaugeTwoRate * 30);
                    }
                } else {
                    gaugeTwo -= (gaugeTwoRate * 3);
                }
            }

            subTick = 0;


            if (aiming) {
                if (canPlay) {

                    if (!fired) {
                        // Before a catch, the wait only ends after elapsed passes timeLimit.
                        // elapsed grows by step, which is 0 outside a round.
                        if (elapsed > timeLimit) {
                            resolveShot();
                        }
                    } else {


                        // In bonus mode, holding fire at the moment of the catch turns straight
                        // into charging without a new key press.
                        if (!charging & armed) {

                            armed = false;
                            aimX = startX;
                            aimY = startY;
                            power = 1;
                            charging = true;
                            applyRandomBoost();
                        }


                        // Once travel passes travelTarget, a normal round runs the loss check and
                        // a bonus round runs the 30% fail roll.
                        if (travel > travelTarget) {
                            if (!bonusMode) {
                                checkRoundLoss();
                            } else {
                                maybeFail();
                            }
                        }

                        // While not charging, a new random velocity is chosen each time the pause
                        // runs out. While charging, the marker is pulled straight down at power.
                        if (pauseTimer > pauseLimit) {
                            if (!charging) {
                                chooseVelocity();
                                pauseTimer = 0;
                            } else {
                                velocity[0] = 0;
                                velocity[1] = power;
                            }
                        }

                        if (!charging) {

                            // If the marker has left the bounds, it is nudged back by 2 pixels per
                            // axis or moved by its velocity toward the inside. The bottom uses a
                            // margin of scaleY(20).
                            if (!(aimX > bounds[0] & aimX < bounds[2] & aimY > bounds[1] & aimY < bounds[3] & !charging)) {

                                if (aimX >= bounds[0] & velocity[0] > 0) {
                                    aimX += velocity[0] / 10;
                                } else {
                                    aimX += 2;
                                }
                                if (aimX <= bounds[2] & velocity[0] < 0) {
                                    aimX += velocity[0] / 10;
                                } else {
                                    aimX -= 2;
                                }
                                if (aimY >= bounds[1] & velocity[1] > 0) {
                                    aimY += velocity[1] / 10;
                                } else {
                                    aimY += 2;
                                }
                                if (aimY <= bounds[3] - scaleY(20) & velocity[1] < 0) {
                                    aimY += velocity[1] / 10;
                                } else {
                                    aimY -= 2;
                                }
                            }

                        } else {

                            // The third gauge is checked first, then the first, then the second.
                            // Only one failure can fire per step, and reaching the bottom only
                            // counts if no gauge is full.
                            if ((gaugeThree / 80) >= scaleX(180)) {
                                handleFall();
                            } else if ((gaugeOne / 80) >= scaleX(180)) {
                                discardFirstItem();
                            } else if ((gaugeTwo / 80) >= scaleX(180)) {
                                discardSecondItem();
                            } else if (aimY >= bounds[3]) {
                                beginResultScreen();
                            }
                        }

                        // Clamps to 0 after draining. This only runs on this branch, so gauges can
                        // stay negative between rounds until resetRound zeroes them.
                        if (gaugeOne < 0) {
                            gaugeOne = 0;
                        }
                        if (gaugeTwo < 0) {
                            gaugeTwo = 0;
                        }
                        if (gaugeThree < 0) {
                            gaugeThree = 0;
                        }
                    }
                }
            }


            // The tests are for exactly 0, so a countdown that skips past 0 never triggers.
            // applyBonus restarts cooldown, but spawnTimer is only restarted when discardItems'
            // 50% roll succeeds.
            if (cooldown == 0) {
                applyBonus();
            }
            if (spawnTimer == 0) {
                if (armed) {
                    discardItems();
                }

            }
            repaint();
        }
    }

    /**
     * Draws the paused screen or the full scene. paint also has side effects: it sets infoShown,
     * and while selecting it writes selectedIndex into game.chosenItems[4].
     */
    public final void paint(Graphics g) {

        if (!paused) {

            g.setFont(game.font);



            g.setColor(0, 0, 0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

            if (game.daytime) {
                g.drawImage(game.sceneImages[0], 0, 0, 0);
                g.drawImage(game.sceneImages[2], 0, scaleY(70), 0);
            } else {
                g.drawImage(game.sceneImages[1], 0, 0, 0);
                g.drawImage(game.sceneImages[3], 0, scaleY(70), 0);
            }

            if (!aiming) {
                // Outside a round, one result panel is drawn per set flag, and several may
                // overlap. Otherwise the aim cross and the idle shooter are drawn.
                if (removedFirst | fellOff | timedOut | removedSecond | jackpot | missed | lost) {
                    g.setColor(255, 255, 255);
                    g.fillRect(scaleX(24), scaleY(50), scaleX(187), scaleY(150));
                    g.setColor(129, 150, 85);
                    g.drawRect(scaleX(28), scaleY(55), scaleX(177), scaleY(140));
                    g.setColor(0, 0, 0);
                    if (timedOut | lost) {
                        g.drawString(labels[0], textX, textY, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(itemLabels[itemIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(currentValue)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (fellOff) {
                        g.drawString(labels[1], textX, textY - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[2], textX, textYBottom - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(itemLabels[itemIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(currentValue)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (removedFirst) {
                        g.drawString(labels[3], textX, textY - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[4], textX, textYBottom - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(itemLabels[itemIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(currentValue)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (removedSecond) {
                        g.drawString(labels[5], textX, textY - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[6], textX, textYBottom - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(itemLabels[itemIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(currentValue)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (jackpot) {
                        g.drawString(labels[7], textX, textY, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[8] + String.valueOf(bonusValue), textX, textYBottom, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (missed) {
                        g.drawString(labels[9], textX, (textY + textYBottom) / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.drawImage(game.sceneImages[4], scaleX(23), baseY, 0);
                    g.setColor(255, 255, 255);
                    g.drawLine(startX - scaleX(8), startY, startX + scaleX(8), startY);
                    g.drawLine(startX, startY - scaleY(8), startX, startY + scaleY(8));
                    if (game.daytime) {
                        g.setColor(0, 0, 0);
                    } else {
                        g.setColor(100, 100, 100);
                    }
                    g.drawLine(scaleX(37), baseY, scaleX(37), baseY - scaleY(200) / 2 - scaleY(10));
                    g.drawLine(scaleX(36), baseY, scaleX(37), baseY - scaleY(200) / 2 - scaleY(10));
                    g.drawLine(scaleX(35), baseY, scaleX(37), baseY - scaleY(200) / 2 - scaleY(10));
                }
            } else if (canPlay) {
                if (!fired) {
                    g.setColor(255, 255, 255);
                    g.drawImage(game.sceneImages[4], shooterX, baseY, 0);
                    if (game.daytime) {
                        g.setColor(0, 0, 0);
                    } else {
                        g.setColor(100, 100, 100);
                    }
                    g.drawLine(shooterX + scaleX(12), baseY, shooterX + scaleX(14), baseY - scaleY(200) / 3 - scaleY(10));
                    g.drawLine(shooterX + scaleX(13), baseY, shooterX + scaleX(14), baseY - scaleY(200) / 3 - scaleY(10));
                    g.drawLine(shooterX + scaleX(14), baseY, shooterX + scaleX(14), baseY - scaleY(200) / 2 - scaleY(10));
                    g.setColor(255, 255, 255);
                    g.drawLine(startX - 1, startY, startX + 1, startY);
                    g.drawLine(startX, startY - 1, startX, startY + 1);
                    g.setColor(170, 170, 170);
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(170, 170, 170);
                    if (game.daytime) {
                        g.setColor(0, 0, 0);
                    } else {
                        g.setColor(100, 100, 100);
                    }
                    // The three arcs are mirrored depending on which side of the rod tip the
                    // marker is, with tilt bending and shortening them.
                    if (aimX < (shooterX + scaleX(14))) {
                        g.drawArc(shooterX + scaleX(14) - arcWidth, baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, arcWidth, (arcHeight - arcWidth / 4 + tilt), 0, 120 - tilt);
                        g.drawArc(shooterX + scaleX(13) - arcWidth, baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, arcWidth + 1, (arcHeight - arcWidth / 4 + tilt), 0, 100 - tilt);
                        g.drawArc(shooterX + scaleX(12) - arcWidth, baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, arcWidth + 3, (arcHeight - arcWidth / 4 + tilt), 0, 70 - tilt);
                    }

                    if (aimX >= (shooterX + scaleX(14))) {
                        g.drawArc(shooterX + scaleX(13), baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, -arcWidth + 3, (arcHeight - arcWidth / 4 + tilt), 180, -70 + tilt);
                        g.drawArc(shooterX + scaleX(13), baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, -arcWidth + 1, (arcHeight - arcWidth / 4 + tilt), 180, -100 + tilt);
                        g.drawArc(shooterX + scaleX(14), baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, -arcWidth, (arcHeight - arcWidth / 4 + tilt), 180, -120 + tilt);
                    }

                    g.drawImage(game.sceneImages[4], shooterX, baseY, 0);

                }

                if (showingResult) {
                    g.setColor(0, 0, 0);
                    g.setColor(255, 255, 255);
                    g.fillRect(scaleX(24), scaleY(50), scaleX(187), scaleY(170));
                    g.setColor(129, 150, 85);
                    g.drawRect(scaleX(28), scaleY(55), scaleX(177), scaleY(160));
                    g.drawImage(itemImage, textX, textY, Graphics.HCENTER | Graphics.VCENTER);
                    if (newRecord) {
                        g.setColor(250, 0, 0);
                    } else {
                        g.setColor(0, 0, 0);
                    }

                    g.drawString(itemLabels[itemIndex], textX, textYBottom, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(game.formatAmount(Integer.parseInt(currentValue)), textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);

                    g.drawString(labels[10], scaleX(40), textYBottom + scaleY(50), Graphics.LEFT | Graphics.TOP);
                    g.drawString(labels[11], scaleX(195), textYBottom + scaleY(50), Graphics.RIGHT | Graphics.TOP);
                    if (yesSelected) {
                        g.setColor(129, 150, 85);
                        g.drawRect(scaleX(35), textYBottom + scaleY(45), game.font.stringWidth(labels[10]) + scaleX(10), scaleY(30));
                    } else {
                        g.setColor(129, 150, 85);
                        g.drawRect(scaleX(195) - game.font.stringWidth(labels[11]) - scaleX(5), textYBottom + scaleY(45), game.font.stringWidth(labels[11]) + scaleX(10), scaleY(30));
                    }
                }
            } else if (!showingResult) {
                g.setColor(255, 255, 255);
                g.fillRect(scaleX(24), scaleY(50), scaleX(187), scaleY(150));
                g.setColor(129, 150, 85);
                g.drawRect(scaleX(28), scaleY(55), scaleX(177), scaleY(140));
                g.setColor(0, 0, 0);
                g.drawString(labels[12], textX, textY, Graphics.HCENTER | Graphics.TOP);
                g.drawString(labels[13], textX, textYBottom, Graphics.HCENTER | Graphics.TOP);
                infoShown = true;
            }

            g.setColor(16777215);
            // Clears the start of the clock text before appending the new time. labels[14] pads
            // single digits and labels[15] separates minutes from seconds.
            hudText.delete(0, 5);
            if (game.clockHour < 10) {
                hudText.append(labels[14]).append(game.clockHour).append(labels[15]);
            } else {
                hudText.append(game.clockHour).append(labels[15]);
            }
            if (game.clockMinute < 10) {
                hudText.append(labels[14]).append(game.clockMinute);
            } else {
                hudText.append(game.clockMinute);
            }

            g.drawString(hudText.toString(), scaleX(3), scaleY(258), Graphics.TOP | Graphics.LEFT);

            g.setColor(198, 212, 241);
            g.fillRect(0, scaleY(280), scaleX(240), scaleY(40));
            g.setColor(255, 255, 255);
            g.fillRoundRect(scaleX(4), scaleY(284), scaleX(184), scaleY(32), scaleX(10), scaleY(10));
            g.fillRoundRect(scaleX(192), scaleY(284), scaleX(44), scaleY(32), scaleX(10), scaleY(10));


            if (aiming & fired) {
                g.setColor(255, 255, 255);
                g.drawLine(aimX - 1, aimY, aimX + 1, aimY);
                g.drawLine(aimX, aimY - 1, aimX, aimY + 1);
                // Bar colour shifts from green to red as the bar fills. At the full width of
                // scaleX(180) the red part reaches 254.
                g.setColor(((gaugeOne / 80) * 254 / scaleX(180)), (254 - (gaugeOne / 80) * 254 / scaleX(180)), 0);
                g.fillRect(scaleX(8), scaleY(290), gaugeOne / 80, scaleY(6));
                g.setColor(((gaugeTwo / 80) * 254 / scaleX(180)), (254 - (gaugeTwo / 80) * 254 / scaleX(180)), 0);
                g.fillRect(scaleX(8), scaleY(298), gaugeTwo / 80, scaleY(6));
                g.setColor(((gaugeThree / 80) * 254 / scaleX(180)), (254 - (gaugeThree / 80) * 254 / scaleX(180)), 0);
                g.fillRect(scaleX(8), scaleY(306), gaugeThree / 80, scaleY(6));
                if (game.chosenItems[4] != 0) {
                    g.drawImage(game.baitIcons[game.ownedBaits[game.chosenItems[4] - 1][0] - 1], scaleX(200), scaleY(287), 0);
                }
            }

            if (!fired) {
                if (game.chosenItems[4] != 0) {
                    g.drawImage(game.baitIcons[game.ownedBaits[game.chosenItems[4] - 1][0] - 1], scaleX(200), scaleY(287), 0);
                }
            }


            if (selecting) {
                if (game.ownedCounts[4] != 0) {
                    game.chosenItems[4] = selectedIndex;
                    g.drawImage(game.baitIcons[game.ownedBaits[selectedIndex - 1][0] - 1], scaleX(200), scaleY(287), 0);
                }
                g.setColor(0, 0, 250);
                g.drawLine(scaleX(197), scaleY(300), scaleX(200), scaleY(295));
                g.drawLine(scaleX(197), scaleY(300), scaleX(200), scaleY(306));
                g.drawLine(scaleX(225), scaleY(295), scaleX(228), scaleY(300));
                g.drawLine(scaleX(225), scaleY(306), scaleX(228), scaleY(300));
                g.setColor(250, 250, 250);
                g.drawString(itemNames[game.ownedBaits[(game.chosenItems[4]) - 1][0] - 1] + " " + game.ownedBaits[(game.chosenItems[4]) - 1][1] + " шт", scaleX(230), scaleY(260), Graphics.TOP | Graphics.RIGHT);
            } else {
                // At 48 kept results the counter switches to the full notice, matching the limit
                // in recordResult.
                if (game.keepnetFish.size() >= 48) {
                    g.setColor(255, 0, 0);
                    g.drawString(labels[16] + labels[17], scaleX(240), scaleY(258), Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.setColor(243, 218, 7);
                    g.drawString(labels[16] + String.valueOf(game.keepnetFish.size()), scaleX(240), scaleY(258), Graphics.TOP | Graphics.RIGHT);
                }
            }
            if (game.competitionState == 1) {
                switch (loadState) {
                    case 0:
                        g.setColor(9868950);
                        break;
                    case 1:
                        g.setColor(8053594);
                        break;
                    case 2:
                        g.setColor(16711680);
                        break;
                }
                g.fillArc(scaleX(5), scaleY(245), scaleX(10), scaleY(10), 0, 360);

                g.setColor(198, 212, 241);
                g.fillRoundRect(scaleX(240) - game.font.stringWidth(game.scoreText), 0, game.font.stringWidth(game.scoreText), game.font.getHeight(), 10, 10);

                g.setColor(0);
                g.drawString(game.scoreText, scaleX(240), 0, Graphics.TOP | Graphics.RIGHT);
            }




        } else {

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(255, 255, 255);
            g.drawString(labels[18], g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.HCENTER | Graphics.TOP);

        }
    }

    /**
     * The request runs on its own thread so the network call does not block the UI. loadState
     * drives the debug dot: 1 while sending, 0 on success, 2 on failure or any exception.
     */
    private void submitScore() {
        if (game.competitionState == 1) {
            new Thread(new Runnable() {

                public final void run() {
                    try {

                        loadState = 1;
                        String encodedPlayerId = "", checkId = "", levelOfItem, encodedLevel = "", score, encodedScore = "", tagEncoded = "", itemCountsScore = "";
                        char checkChar;
                        String item;
                        String result = "";
                        int countHint;

                        checkId = checkId + game.scoreUrl + labels[19];
                        // The hint digit picks the shift used for every encoded field below
                        countHint = randomInRange(0, 9);
                        item = Integer.toString(countHint);
                        checkChar = item.charAt(0);
                        checkId = checkId + (char) (checkChar + 55);
                        for (int i = 0; i < game.playerName.length(); i++) {
                            encodedPlayerId +=
                                    (char) (game.playerName.charAt(i) + cipherKeys[cipherOrder[countHint]] + 40);
                        }
                        checkId = checkId + encodedPlayerId;


                        // Numbers below 10 get the labels[14] prefix so each field keeps a fixed
                        // width.
                        if (itemIndex > 9) {
                            levelOfItem = String.valueOf(itemIndex);
                        } else {
                            levelOfItem = labels[14] + String.valueOf(itemIndex);
                        }

                        for (int i = 0; i < levelOfItem.length(); i++) {
                            encodedLevel +=
                                    (char) (levelOfItem.charAt(i) + cipherKeys[cipherOrder[countHint]] + 40);
                        }
                        checkId = checkId + encodedLevel;
                        String tempCoins = "";
                        if (game.ownedBaits[(game.chosenItems[4]) - 1][0] > 9) {
                            tempCoins = Integer.toString(game.ownedBaits[(game.chosenItems[4]) - 1][0]);
                        } else {
                            tempCoins = labels[14] + Integer.toString(game.ownedBaits[(game.chosenItems[4]) - 1][0]);
                        }
                        if (game.locationIndex > 9) {
                            tempCoins = tempCoins + Integer.toString(game.locationIndex);
                        } else {
                            tempCoins = tempCoins + labels[14] + Integer.toString(game.locationIndex);
                        }
                        itemCountsScore = tempCoins;
                        for (int i = 0; i < itemCountsScore.length(); i++) {
                            encodedScore +=
                                    (char) (itemCountsScore.charAt(i) + cipherKeys[cipherOrder[countHint]] + 40);
                        }
                        checkId += encodedScore;


                        for (int i = 0; i < game.tagText.length(); i++) {
                            tagEncoded +=
                                    (char) (game.tagText.charAt(i) + cipherKeys[cipherOrder[countHint]] + 40);
                        }
                        checkId += tagEncoded;

                        encodedScore = "";
                        // The score field is the digit count, then the value, then a random number
                        // from 0 to 998.
                        score = String.valueOf(currentValue.length()) + currentValue + String.valueOf(randomInRange(0, 999));
                        for (int i = 0; i < score.length(); i++) {
                            encodedScore +=
                                    (char) (score.charAt(i) + cipherKeys[cipherOrder[countHint]] + 40);
                        }

                        checkId = checkId + labels[20] + encodedScore;

                        result = game.fetchText(checkId);
                        // A reply equal to labels[21] is retried once. An empty reply marks
                        // failure. Any other reply must parse as an integer and is added to
                        // scoreText.
                        if (result.compareTo(labels[21]) == 0) {
                            result = game.fetchText(checkId);
                        }
                        if (result.compareTo("") == 0) {
                            loadState = 2;
                        }
                        if (loadState == 1) {
                            game.scoreText = String.valueOf(Integer.parseInt(game.scoreText) + Integer.parseInt(result));
                            loadState = 0;
                        }
                    } catch (Exception e) {
                        loadState = 2;
                    }
                }
            }).start();
        }
    }

    /**
     * Bonus-round counterpart of checkRoundLoss. travel restarts from 0, and with a 30% chance the
     * round is lost.
     */
    private void maybeFail() {
        travelRate = 0;
        travel = 0;
        if (randomInRange(0, 100) < 30) {
            lost = true;
            aiming = false;
            boostOne = 0;
            step = 0;
            charging = false;
        }
    }

    /**
     * Runs when spawnTimer hits 0 while fire is held, and has a 50% chance of ending the round. On
     * a loss it uses up 10 of the slot-three amount and one slot-five item, and drops an entry
     * when it runs out.
     */
    private void discardItems() {

        if (randomInRange(0, 100) < 50) {
            aiming = false;
            boostOne = 0;
            step = 0;
            charging = false;


            // Amounts above 10 are reduced in place. Otherwise the entry is removed by shifting
            // later entries down one place, and the slot is cleared to 0, meaning nothing is
            // selected.
            if (game.ownedLines[game.chosenItems[2] - 1][1] > 10) {
                game.ownedLines[game.chosenItems[2] - 1][1] -= 10;
            } else {
                shiftIndex = (game.chosenItems[2]) - 1;
                while (shiftIndex < game.ownedCounts[2]) {
                    game.ownedLines[shiftIndex][0] = game.ownedLines[shiftIndex + 1][0];
                    game.ownedLines[shiftIndex][1] = game.ownedLines[shiftIndex + 1][1];
                    shiftIndex += 1;
                }
                game.ownedCounts[2] = game.ownedCounts[2] - 1;
                game.chosenItems[2] = 0;
            }


            if (game.ownedBaits[game.chosenItems[4] - 1][1] > 1) {
                game.ownedBaits[game.chosenItems[4] - 1][1] -= 1;
            } else {
                shiftIndex = (game.chosenItems[4]) - 1;
                while (shiftIndex < game.ownedCounts[4]) {
                    game.ownedBaits[shiftIndex][0] = game.ownedBaits[shiftIndex + 1][0];
                    game.ownedBaits[shiftIndex][1] = game.ownedBaits[shiftIndex + 1][1];
                    shiftIndex += 1;
                }
                game.ownedCounts[4] = game.ownedCounts[4] - 1;
                game.chosenItems[4] = 0;
            }

            selectedIndex = 1;
            missed = true;

            // The timer only restarts on a loss. If the 50% roll fails, spawnTimer keeps counting
            // down past 0 and this is not reached again that round.
            spawnTimer = randomInRange(valueA + (bonusA * multiplier), valueB + (bonusB * multiplier));
        }
    }

    /**
     * Moves the line's tilt toward a target that shrinks as the caught value nears the first
     * stat's [1] field. Charging lowers the target by 10 more and only lets the tilt fall.
     */
    private void updateAim() {

        if (!charging) {
            // With value 0 the target is 120 / 2 - 20 = 40. With value equal to the stat it is
            // -20, which matches the floor below.
            if (tilt > ((120 - (Integer.parseInt(currentValue) * 120 / Integer.parseInt(firstStats[1]))) / 2 - 20)) {
                tilt -= 2;
            }
            Integer.parseInt(currentValue);
            Integer.parseInt(firstStats[1]);
            tilt += 1;
        } else {
            if (tilt > (((120 - (Integer.parseInt(currentValue) * 120) / Integer.parseInt(firstStats[1])) / 2) - 30)) {
                tilt -= 1;
            }
        }

        if (tilt < -20) {
            tilt = -20;
        }


        // The arc width is half the horizontal gap from the rod tip to the marker, clamped to ±50
        // scaled pixels. A negative width flips the arc for a marker right of the tip.
        arcWidth = (shooterX + scaleX(14) - aimX) / 2;
        if (arcWidth > scaleX(50)) {
            arcWidth = scaleX(50);
        }
        if (arcWidth < scaleX(-50)) {
            arcWidth = scaleX(-50);
        }

        arcHeight = scaleX(200);
    }

    /**
     * Runs each time cooldown reaches 0. The first kept result whose scoreCode digit maps to a
     * zero flag in digitFlags doubles bonusValue and triggers the jackpot. Payment is capped by
     * what is left in budget.
     */
    private void applyBonus() {

        if (game.keepnetFish.size() > 0 && Integer.parseInt(game.money) > 0) {
            for (int i = 0; i < game.keepnetFish.size(); i++) {
                // Kept result ids index into scoreCode, and a digit of 0 never triggers. Digits
                // 1-9 select digitFlags[0..8].
                int tempDigit = Character.digit(scoreCode.charAt(Integer.parseInt(game.keepnetFish.elementAt(i).toString())), 10);
                if (tempDigit > 0) {
                    if (Integer.parseInt(game.licenceHours[tempDigit - 1]) == 0) {
                        bonusValue *= 2;
                        jackpot = true;
                        break;
                    }
                }
            }

            if (jackpot) {
                if (Integer.parseInt(game.money) >= bonusValue) {
                    game.money = String.valueOf(Integer.parseInt(game.money) - bonusValue);
                } else {
                    // With too little budget, the remainder is paid out and budget is set to
                    // labels[14].
                    bonusValue = Integer.parseInt(game.money);
                    game.money = labels[14];
                }
            }
        }

        cooldown = randomInRange(20, 100);
        if (jackpot) {
            aiming = false;
            gaugeOne = 0;
            gaugeTwo = 0;
            gaugeThree = 0;
            boostOne = 0;
            boostThree = 0;
            boostTwo = 0;
            step = 0;
            charging = false;

            playSound(configLines[9]);
        }
    }

    /**
     * Runs when travel passes travelTarget in a normal round. Without a catch in progress (started
     * still false) the round is lost. Otherwise the loss chance is 100 minus fourthStats[2]
     * percent, and oversized catches are always lost.
     */
    private void checkRoundLoss() {
        travel = 0;
        if (started) {
            if (randomInRange(0, 100) > Integer.parseInt(fourthStats[2])) {
                timedOut = true;
                aiming = false;
                boostOne = 0;
                boostThree = 0;
                boostTwo = 0;
                step = 0;
                charging = false;
                travelRate = 0;
            }
            if (aiming) {
                if (Integer.parseInt(currentValue) > ((Integer.parseInt(fourthStats[4]) + 2000) * 3)) {
                    timedOut = true;
                    aiming = false;
                    boostOne = 0;
                    boostThree = 0;
                    boostTwo = 0;
                    step = 0;
                    charging = false;
                    travelRate = 0;
                }
            }
        } else {
            // Never reeled in: the round is lost outright
            timedOut = true;
            aiming = false;
            boostOne = 0;
            boostThree = 0;
            boostTwo = 0;
            step = 0;
            charging = false;
            travelRate = 0;
        }


        // A lost normal round uses up one slot-five item, and removes the entry when its count
        // reaches 1.
        if (timedOut & !bonusMode) {
            if (game.ownedBaits[game.chosenItems[4] - 1][1] > 1) {
                game.ownedBaits[game.chosenItems[4] - 1][1] -= 1;
            } else {
                shiftIndex = (game.chosenItems[4]) - 1;
                while (shiftIndex < game.ownedCounts[4]) {
                    game.ownedBaits[shiftIndex][0] = game.ownedBaits[shiftIndex + 1][0];
                    game.ownedBaits[shiftIndex][1] = game.ownedBaits[shiftIndex + 1][1];
                    shiftIndex += 1;
                }
                game.ownedCounts[4] = game.ownedCounts[4] - 1;
                game.chosenItems[4] = 0;
                selectedIndex = 1;
            }
        }
    }

/**
 * Runs when the third gauge fills. It uses up 10 of the slot-three amount and one each of slot
 * four (if one is chosen) and slot five, removing any entry that runs out.
 */
private void handleFall() {
        aiming = false;
        boostOne = 0;
        boostThree = 0;
        boostTwo = 0;
        step = 0;
        charging = false;


        if (game.ownedLines[game.chosenItems[2] - 1][1] > 10) {
            game.ownedLines[game.chosenItems[2] - 1][1] -= 10;
        } else {
            shiftIndex = (game.chosenItems[2]) - 1;
            while (shiftIndex < game.ownedCounts[2]) {
                game.ownedLines[shiftIndex][0] = game.ownedLines[shiftIndex + 1][0];
                game.ownedLines[shiftIndex][1] = game.ownedLines[shiftIndex + 1][1];
                shiftIndex += 1;
            }
            game.ownedCounts[2] = game.ownedCounts[2] - 1;
            game.chosenItems[2] = 0;
        }

        // A bonus round may run with no slot-four item chosen, and then none is used up.
        if (game.chosenItems[3] > 0) {
            if (game.ownedHooks[game.chosenItems[3] - 1][1] > 1) {
                game.ownedHooks[game.chosenItems[3] - 1][1] -= 1;
            } else {
                shiftIndex = (game.chosenItems[3]) - 1;
                while (shiftIndex < game.ownedCounts[3]) {
                    game.ownedHooks[shiftIndex][0] = game.ownedHooks[shiftIndex + 1][0];
                    game.ownedHooks[shiftIndex][1] = game.ownedHooks[shiftIndex + 1][1];
                    shiftIndex += 1;
                }
                game.ownedCounts[3] = game.ownedCounts[3] - 1;
                game.chosenItems[3] = 0;
            }
        }



        if (game.ownedBaits[game.chosenItems[4] - 1][1] > 1) {
            game.ownedBaits[game.chosenItems[4] - 1][1] -= 1;
        } else {
            shiftIndex = (game.chosenItems[4]) - 1;
            while (shiftIndex < game.ownedCounts[4]) {
                game.ownedBaits[shiftIndex][0] = game.ownedBaits[shiftIndex + 1][0];
                game.ownedBaits[shiftIndex][1] = game.ownedBaits[shiftIndex + 1][1];
                shiftIndex += 1;
            }
            game.ownedCounts[4] = game.ownedCounts[4] - 1;
            game.chosenItems[4] = 0;
        }

        selectedIndex = 1;

        fellOff = true;
        playSound(configLines[10]);
    }

/**
 * Runs when the second gauge fills: the selected slot-two item is removed from its list entirely
 * and the selection is cleared.
 */
private void discardSecondItem() {
        aiming = false;
        gaugeOne = 0;
        gaugeTwo = 0;
        gaugeThree = 0;
        boostOne = 0;
        boostTwo = 0;
        boostThree = 0;
        step = 0;
        charging = false;
        game.ownedReels.removeElementAt((game.chosenItems[1]) - 1);
        game.ownedCounts[1] = game.ownedCounts[1] - 1;
        game.chosenItems[1] = 0;
        removedSecond = true;
        playSound(configLines[14]);
    }

/**
 * Runs when the first gauge fills: the selected slot-one item is removed entirely and the
 * selection is cleared.
 */
private void discardFirstItem() {
        aiming = false;
        gaugeOne = 0;
        gaugeTwo = 0;
        gaugeThree = 0;
        boostOne = 0;
        boostTwo = 0;
        boostThree = 0;
        step = 0;
        charging = false;
        game.ownedRods.removeElementAt((game.chosenItems[0]) - 1);
        game.ownedCounts[0] = game.ownedCounts[0] - 1;
        game.chosenItems[0] = 0;
        removedFirst = true;
        playSound(configLines[13]);
    }


/**
 * Clears the per-round flags and gauges, and canPlay. It leaves step, travel and the timers alone,
 * which startRound sets again.
 */
private void resetRound() {
        canPlay = false;
        timedOut = false;
        lost = false;
        power = 0;
        charging = false;
        boostOne = 0;
        boostThree = 0;
        boostTwo = 0;
        elapsed = 0;
        fired = false;
        aiming = false;
        showingResult = false;
        yesSelected = true;
        removedFirst = false;
        fellOff = false;
        removedSecond = false;
        missed = false;
        jackpot = false;
        gaugeOne = 0;
        gaugeTwo = 0;
        gaugeThree = 0;
    }



/**
 * velocity is in tenths of a pixel per move. The vertical range leans upward, and more so in the
 * lower part of the area (aimY at or above scaleY(150)). Items 26 and 33 never move.
 */
private void chooseVelocity() {
        if (!showingResult) {
            if (aiming) {
                velocity[0] = randomInRange(-30, 30);
                if (aimY < scaleY(150)) {
                    velocity[1] = randomInRange(-30, 20);
                } else {
                    velocity[1] = randomInRange(-30, 10);
                }
                // Sets how many time steps pass before the next velocity change (0..9).
                pauseLimit = randomInRange(0, 10);
            } else {
                velocity[0] = 0;
                velocity[1] = 0;
            }
        } else {
            velocity[0] = 0;
            velocity[1] = 0;
        }
        if ((itemIndex == 26) | (itemIndex == 33)) {
            velocity[0] = 0;
            velocity[1] = 0;
        }
    }

private void openSelection() {
        step = 0;
        selecting = true;
    }

/**
 * Loads the chance string for the newly chosen slot-five item. Without this, resolveShot would use
 * the previous item's chances.
 */
private void confirmSelection() {
        loadProbabilities((game.ownedBaits[game.chosenItems[4] - 1][0]) - 1);
        selecting = false;
        aiming = false;
    }

/**
 * Each shot record in packedData is 8 characters long. Characters 2-3, 4-5 and 6-7 are two-digit
 * percentages: the low end of the value range, the high end of the value range, and an extra catch
 * chance.
 */
private int[] parseEntry(int shotIndex) {
        int[] result = new int[3];
        // The same 8-character slice is cut three times, so every record must be exactly 8
        // characters or later records shift.
        result[0] = Integer.parseInt(packedData.substring(shotIndex * 8, shotIndex * 8 + 8).substring(2, 4));
        result[1] = Integer.parseInt(packedData.substring(shotIndex * 8, shotIndex * 8 + 8).substring(4, 6));
        result[2] = Integer.parseInt(packedData.substring(shotIndex * 8, shotIndex * 8 + 8).substring(6, 8));
        return result;
    }

/**
 * Runs once the aim has waited past timeLimit. It picks a random record, derives the item and its
 * value, and sets fired only if every chance check in the chain passes. Every failure path resets
 * elapsed to 0 so the wait starts over.
 */
private void resolveShot() {
        pauseLimit = randomInRange(0, 1);
        // The record count is length / 8, and randomInRange excludes its max, so this picks from 0
        // to count - 1.
        int randomShot = randomInRange(0, packedData.length() / 8);

        if (randomShot > maxSeen) {
            maxSeen = randomShot;
        }
        // The first two characters of the record give itemIndex. That index selects rows of
        // hitTable, rangeTable, chanceTable, itemLabels and probabilities, so all of them must
        // have an entry for every index used.
        itemIndex = Integer.parseInt(packedData.substring(randomShot * 8, randomShot * 8 + 7).substring(0, 2));
        // hitTable rows hold one two-digit percentage per grid digit. The digit from
        // lookupCellDigit times 2 is the character offset, so digit 3 reads characters 6-7.
        int hitChance = Integer.parseInt(hitTable[itemIndex].substring(lookupCellDigit(aimX, aimY) * 2, lookupCellDigit(aimX, aimY) * 2 + 2));

        if (randomInRange(0, 100) <= hitChance) {

            int tempValue = randomInRange(0, 100);
            // The value is drawn between two points interpolated from the item's range. For
            // example, min 100, max 500 and percents 20 and 60 give randomInRange(180, 340), so
            // values fall in 180..339.
            currentValue = String.valueOf(randomInRange((Integer.parseInt(rangeTable[itemIndex][0]) + ((Integer.parseInt(rangeTable[itemIndex][1]) - Integer.parseInt(rangeTable[itemIndex][0])) * (parseEntry(randomShot)[0])) / 100), (Integer.parseInt(rangeTable[itemIndex][0]) + ((Integer.parseInt(rangeTable[itemIndex][1]) - Integer.parseInt(rangeTable[itemIndex][0])) * parseEntry(randomShot)[1]) / 100)));


            boolean botritis = false;
            if (bonusMode) {
                botritis = true;
            } else {
                if (canPlay) {
                    if (Integer.parseInt(currentValue) > (Integer.parseInt(fourthStats[4]))) {
                        botritis = true;
                    } else {
                        botritis = false;
                    }
                }
            }

            // The value must exceed the [3] field of the first, second and third stat records in
            // turn. A value at or below any of them ends the attempt.
            if (Integer.parseInt(currentValue) > (Integer.parseInt(firstStats[3]))) {
                if (Integer.parseInt(currentValue) > (Integer.parseInt(secondStats[3]))) {
                    if (Integer.parseInt(currentValue) > (Integer.parseInt(thirdStats[3]))) {
                        if (botritis) {

                            int yobka = -((Integer.parseInt(currentValue) - (Integer.parseInt(rangeTable[itemIndex][0]))) * 100) / (Integer.parseInt(currentValue) - Integer.parseInt(rangeTable[itemIndex][1]) - Integer.parseInt(currentValue) - Integer.parseInt(rangeTable[itemIndex][0]));
                            if (tempValue >= yobka) {
                                tempValue = randomInRange(0, 100);
                                if (tempValue >= yobka) {
                                    tempValue = randomInRange(0, 100);

                                    if (tempValue >= yobka) {

                                        // Day and night use different two-digit chances from the
                                        // chanceTable row: characters 0-1 by day and 2-3 by night.
                                        // Only one of the two blocks below can pass, because they
                                        // test opposite dayMode.
                                        if (game.daytime & (randomInRange(1, 100) <= (Integer.parseInt(chanceTable[itemIndex].substring(0, 2))))) {
                                            if (randomInRange(1, 100) <= parseEntry(randomShot)[2]) {
                                                // probabilities is the two-digit-per-item string
                                                // loaded for the current slot-five choice, so it
                                                // must be loaded before any shot resolves.
                                                if (randomInRange(1, 100) <= Integer.parseInt(probabilities.substring((itemIndex) * 2, (itemIndex) * 2 + 2))) {
                                                    // In bonus mode the shot counts only while the fire
                                                    // key is held (armed). Otherwise it is dropped.
                                                    if (bonusMode & armed) {
                                                        fired = true;
                                                    } else {
                                                        elapsed = 0;
                                                    }
                                                    if (!bonusMode) {
                                                        fired = true;
                                                    }
                                                } else {
                                                    elapsed = 0;
                                                }
                                            } else {
                                                elapsed = 0;
                                            }
                                        } else {
                                            elapsed = 0;
                                        }

                                        if (!game.daytime & (randomInRange(1, 100) <= Integer.parseInt(chanceTable[itemIndex].substring(2, 4)))) {

                                            if (randomInRange(1, 100) <= parseEntry(randomShot)[2]) {
                                                if (randomInRange(1, 100) <= Integer.parseInt(probabilities.substring((itemIndex) * 2, (itemIndex) * 2 + 2))) {


                                                    if (bonusMode & armed) {
                                                        fired = true;
                                                    } else {
                                                        elapsed = 0;
                                                    }
                                                    if (!bonusMode) {
                                                        fired = true;
                                                    }
                                                } else {
                                                    elapsed = 0;
                                                }
                                            } else {
                                                elapsed = 0;
                                            }
                                        } else {
                                            elapsed = 0;
                                        }
                                    } else {
                                        elapsed = 0;
                                    }
                                } else {
                                    elapsed = 0;
                                }
                            } else {
                                elapsed = 0;
                            }
                        } else {
                            elapsed = 0;
                        }
                    } else {
                        elapsed = 0;
                    }
                } else {
                    elapsed = 0;
                }
            } else {
                elapsed = 0;
            }
        } else {
            elapsed = 0;
        }


        if (fired) {

            // The gauges are stored at 80 times their bar width in pixels. Starting them at
            // scaleX(80) * 80 draws 80 of the 180 scaled pixels.
            gaugeOne = scaleX(80) * 80;
            gaugeThree = scaleX(80) * 80;
            gaugeTwo = scaleX(80) * 80;

            // Each rate is the caught value relative to a stat, scaled by 1000. For example, value
            // 300 against a stat of 1500 gives 200. The rate sets how fast the matching gauge
            // drains and how large the boost is while charging.
            gaugeOneRate = Integer.parseInt(currentValue) * 1000 / Integer.parseInt(firstStats[1]);
            gaugeTwoRate = Integer.parseInt(currentValue) * 1000 / Integer.parseInt(secondStats[1]);
            gaugeThreeRate = Integer.parseInt(currentValue) * 1000 / Integer.parseInt(thirdStats[0]);

            loadItemImage(itemIndex);
        }


        if (fired && game.vibrationOff == 0) {
            game.getDisplay().vibrate(300);
        }
        if (!bonusMode) {
            if (fired) {
                playSound(configLines[11]);
            }
        }

        if (!bonusMode) {
            if (fired) {
                // A catch above three times (fourthStats[4] + 2000) is lost at once. With 1000 in
                // that field the limit is 9000.
                if (Integer.parseInt(currentValue) > ((Integer.parseInt(fourthStats[4]) + 2000) * 3)) {
                    checkRoundLoss();
                }
            }
        }
    }


/**
 * Only one player exists at a time: any sound still playing is closed before the new one starts. A
 * failure drops the reference so a half-built player is not reused.
 */
private void playSound(String soundFile) {
        if (game.soundOff == 0) {
            try {
                closePlayer();
                player = Manager.createPlayer(this.getClass().getResourceAsStream(soundFile), "audio/x-wav");
                player.addPlayerListener(this);
                player.setLoopCount(1);
                player.prefetch();
                player.realize();
                player.start();
            } catch (Exception ex) {
                forgetPlayer();
                ex.printStackTrace();
            }
        }
    }




/**
 * On confirm, a "yes" answer keeps the catch while fewer than 48 are stored, recording its value,
 * id and a label made from the slot-five id and coins. Either answer uses up one slot-five item
 * only for ids below 20 or equal to 24.
 */
private void recordResult() {
        if (game.keepnetFish.size() < 48) {
            if (yesSelected) {

                game.keepnetWeights.addElement(currentValue);
                game.keepnetFish.addElement((String.valueOf(itemIndex)));
                String tempString = "";
                if (game.ownedBaits[game.chosenItems[4] - 1][0] > 9) {
                    tempString = Integer.toString(game.ownedBaits[game.chosenItems[4] - 1][0]);
                } else {
                    tempString = tempString + labels[14] + Integer.toString(game.ownedBaits[game.chosenItems[4] - 1][0]);
                }
                if (game.locationIndex > 9) {
                    tempString = tempString + Integer.toString(game.locationIndex);
                } else {
                    tempString = tempString + labels[14] + Integer.toString(game.locationIndex);
                }
                game.keepnetCodes.addElement(tempString);

                if (Integer.parseInt(currentValue) > game.recordWeights[itemIndex]) {
                    game.recordWeights[itemIndex] = Integer.parseInt(currentValue);
                }
            }


            if ((game.ownedBaits[(game.chosenItems[4]) - 1][0] < 20) | (game.ownedBaits[(game.chosenItems[4]) - 1][0] == 24)) {
                if (game.ownedBaits[game.chosenItems[4] - 1][1] > 1) {
                    game.ownedBaits[game.chosenItems[4] - 1][1] -= 1;
                } else {
                    shiftIndex = (game.chosenItems[4]) - 1;
                    while (shiftIndex < game.ownedCounts[4]) {
                        game.ownedBaits[shiftIndex][0] = game.ownedBaits[shiftIndex + 1][0];
                        game.ownedBaits[shiftIndex][1] = game.ownedBaits[shiftIndex + 1][1];
                        shiftIndex += 1;
                    }
                    game.ownedCounts[4] = game.ownedCounts[4] - 1;
                    game.chosenItems[4] = 0;
                    selectedIndex = 1;
                }
            }
        } else {
            if ((game.ownedBaits[(game.chosenItems[4]) - 1][0] < 20) | (game.ownedBaits[(game.chosenItems[4]) - 1][0] == 24)) {
                if (game.ownedBaits[game.chosenItems[4] - 1][1] > 1) {
                    game.ownedBaits[game.chosenItems[4] - 1][1] -= 1;
                } else {
                    shiftIndex = (game.chosenItems[4]) - 1;
                    while (shiftIndex < game.ownedCounts[4]) {
                        game.ownedBaits[shiftIndex][0] = game.ownedBaits[shiftIndex + 1][0];
                        game.ownedBaits[shiftIndex][1] = game.ownedBaits[shiftIndex + 1][1];
                        shiftIndex += 1;
                    }
                    game.ownedCounts[4] = game.ownedCounts[4] - 1;
                    game.chosenItems[4] = 0;
                    selectedIndex = 1;
                }
            }
        }
        resetRound();
    }
/**
 * Called when the marker reaches the bottom while charging. It stops all motion, shows the
 * keep-or-release screen, and starts the score request.
 */
private void beginResultScreen() {
        if (Integer.parseInt(currentValue) > game.recordWeights[itemIndex]) {
            newRecord = true;
        } else {
            newRecord = false;
        }


        gaugeOneRate = 0;
        gaugeThreeRate = 0;
        gaugeTwoRate = 0;
        velocity[0] = 0;
        velocity[1] = 0;
        travelRate = 0;
        travel = 0;
        timedOut = false;
        lost = false;
        boostOne = 0;
        boostTwo = 0;
        boostThree = 0;
        step = 0;
        charging = false;
        showingResult = true;

        submitScore();
    }

/**
 * Used by the key release that ends a pause. It closes any sound still playing, clears all round
 * state, sets coins to 0 and hands control back to the app state.
 */
private void resetAll() {
        try {
            closePlayer();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        player = null;
        aiming = false;
        selecting = false;
        fired = false;
        charging = false;
        showingResult = false;
        infoShown = false;
        removedFirst = false;
        fellOff = false;
        removedSecond = false;
        missed = false;
        timedOut = false;
        lost = false;
        travel = 0;
        travelTarget = 0;
        travelRate = 0;
        step = 0;

        gaugeOne = 0;
        gaugeTwo = 0;
        gaugeThree = 0;
        boostOne = 0;
        boostTwo = 0;
        boostThree = 0;
        charging = false;
        fired = false;
        elapsed = 0;
        // startX and startY go back to unscaled defaults here, unlike the scaled values initLevel
        // sets.
        startX = 120;
        startY = 150;
        cooldown = 0;
        aiming = false;

        game.locationIndex = 0;
        
        game.switchScreen(1, 3);
    }

    private void loadProbabilities(int index) {
        ResourceReader rreader = new ResourceReader(game);
        probabilities = rreader.readString(configLines[2], index);
    }


    /**
     * Starts a round. Slot-five ids 20-23 run bonus mode, which does not need slot four. Every
     * other id needs all five slots filled before canPlay is set.
     */
    private void startRound() {

        if (game.ownedCounts[4] != 0) {
            if (game.chosenItems[4] > 0) {
                if ((game.ownedBaits[(game.chosenItems[4]) - 1][0] > 19) & (game.ownedBaits[(game.chosenItems[4]) - 1][0] < 24)) {
                    bonusMode = true;
                } else {
                    bonusMode = false;
                }
                if (bonusMode) {
                    if ((game.chosenItems[0] > 0) & (game.chosenItems[1] > 0) & (game.chosenItems[2] > 0) & (game.chosenItems[4] > 0)) {
                        canPlay = true;
                    } else {
                        canPlay = false;
                    }
                } else {
                    if ((game.chosenItems[0] > 0) & (game.chosenItems[1] > 0) & (game.chosenItems[2] > 0) & (game.chosenItems[3] > 0) & (game.chosenItems[4] > 0)) {
                        canPlay = true;
                    } else {
                        canPlay = false;
                    }
                }
            }
        }

        started = false;

        spawnTimer = randomInRange(valueA + (bonusA * multiplier), valueB + (bonusB * multiplier));
        step = 1;
        aimX = startX;
        aimY = startY;
        // Keeps the shooter sprite on screen when the aim starts near the left edge.
        if (startX < scaleX(45)) {
            shooterX = 5;
        } else {
            shooterX = startX - scaleX(40);
        }
        aiming = true;
        if (bonusMode) {
            timeLimit = randomInRange(2, 15);
        } else {
            timeLimit = randomInRange(5, 15);
        }
        // travelTarget is how far travel may grow, one unit per time step, before the loss checks
        // run.
        travelTarget = randomInRange(valueC + (bonusC * multiplier), valueD + (bonusD * multiplier));
        travel = 0;
        travelRate = 1;
        tilt = 55;
        cooldown = randomInRange(20, 100);

        if (game.chosenItems[0] > 0 & game.chosenItems[1] > 0 & game.chosenItems[2] > 0 & game.chosenItems[3] > 0 & game.chosenItems[4] > 0) {
            playSound(configLines[12]);
        }
    }



    /**
     * Returns a value from min up to but not including max, and returns min whenever max <= min.
     * For example, randomInRange(20, 100) yields 20..99, and randomInRange(0, 100) < 30 is true on
     * 30 of the 100 possible draws.
     */
    public final int randomInRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        int result = 0;

        // The modulo by (max - min) keeps the result below max, so a caller that wants max itself
        // must pass max + 1.
        result = Math.abs(random.nextInt()) % (max - min) + min;

        return result;
    }

    /**
     * Adds each gauge's rate, scaled for the screen width, to its boost. While charging, a gauge
     * rises by twice its boost every 10 ticks.
     */
    private void applyRandomBoost() {
        boostOne += scaleX((10 * gaugeOneRate) / 10);
        boostTwo += scaleX((10 * gaugeTwoRate) / 10);
        boostThree += scaleX((10 * gaugeThreeRate) / 10);
    }

    /**
     * While not charging, a move of 8 scaled pixels that would pass the edge snaps to the edge
     * instead.
     */
    private void moveAimRight() {
        if ((startX <= (bounds[2] - scaleX(8))) & (!charging)) {
            startX += scaleX(8);
        } else {
            startX = bounds[2];
        }
    }

    private void moveAimUp() {
        if ((startY >= (bounds[1] + scaleY(8))) & (!charging)) {
            startY -= scaleY(8);
        } else {
            startY = bounds[1];
        }
    }

    private void moveAimDown() {
        if ((startY <= (bounds[3] - scaleY(8))) & (!charging)) {
            startY += scaleY(8);
        } else {
            startY = bounds[3];
        }
    }

    private void moveAimLeft() {
        if ((startX >= (bounds[0] + scaleX(8))) & (!charging)) {
            startX -= scaleX(8);
        } else {
            startX = bounds[0];
        }
    }

    /**
     * Maps a screen point inside bounds to one digit of gridCodes. The play area is split into a
     * 10-column by 5-row grid, and gridCodes is read row by row, so it needs at least 50 digit
     * characters.
     */
    private int lookupCellDigit(int posX, int posY) {
        int scaledX = posX - bounds[0];
        int scaledY = posY - bounds[1];
        int cellSize[] = new int[]{0, 0};
        // Each cell is one tenth of the width and one fifth of the height. For example, a scaled
        // width of 205 gives cells 20 pixels wide.
        int explodeSize[] = new int[]{((bounds[2] - bounds[0]) / 10), (bounds[3] - bounds[1]) / 5};

        // Dividing by cell size + 1 keeps the far edge from landing in column 10 or row 5. With
        // cells 20 wide, an offset of 100 gives 100 / 21 = column 4.
        cellSize[0] = (scaledX / (explodeSize[0] + 1));
        cellSize[1] = (scaledY / (explodeSize[1] + 1));

        // The column and row are clamped at the top end only, so a point left of or above bounds
        // gives a negative cell and a wrong index.
        if (cellSize[0] > 9) {
            cellSize[0] = 9;
        }
        if (cellSize[1] > 4) {
            cellSize[1] = 4;
        }

        // The index is row * 10 + column, matching the row-by-row layout. The character must be a
        // decimal digit or Integer.parseInt throws.
        String singleSquare = String.valueOf(gridCodes.charAt(10 * cellSize[1] + cellSize[0]));
        int resultDigit = Integer.parseInt(singleSquare);
        return resultDigit;
    }


    /**
     * Only acts when not charging. Idle keys move the aim, start a round, open selection or pause.
     * The checks that follow clear any end-of-round screen on the next key press.
     */
    public final void keyPressed(int keyCode) {
        getGameAction(keyCode);

        if (!charging) {
            int gameAction = getGameAction(keyCode);

            if (!aiming & !jackpot & !fired) {
                if (gameAction == game.keyBindings[1] & !selecting) {
                    moveAimDown();
                }




                if (gameAction == game.keyBindings[0] & !selecting) {
                    moveAimUp();
                }

                if (gameAction == game.keyBindings[3] & !selecting) {
                    moveAimLeft();
                }

                if (gameAction == game.keyBindings[2] & !selecting) {
                    moveAimRight();
                }


                if (gameAction == game.keyBindings[4] & !selecting) {
                    startRound();
                }

                if (gameAction == game.keyBindings[6]) {
                    if (game.ownedCounts[4] != 0) {
                        openSelection();
                    }
                }

                if (gameAction == game.keyBindings[5]) {
                    paused = true;
                }
            } else {
                if (!fired) {

                    if (gameAction == game.keyBindings[6]) {
                        if (game.ownedCounts[4] != 0) {
                            openSelection();
                        }
                    }
                    if (gameAction == game.keyBindings[5]) {
                        resetRound();
                    }
                    if (gameAction == game.keyBindings[4] & bonusMode) {
                        armed = true;
                    }
                } else {
                    if (gameAction == game.keyBindings[5]) {
                        resetRound();
                    }
                    if (gameAction == game.keyBindings[4]) {
                        power = 1;
                        charging = true;
                        applyRandomBoost();
                        if (!started) {
                            started = true;
                        }
                    }
                }
            }

            if (selecting) {
                if (gameAction == game.keyBindings[3] & selectedIndex > 1) {
                    selectedIndex -= 1;
                }

                if (gameAction == game.keyBindings[2] & selectedIndex < game.ownedCounts[4]) {
                    selectedIndex += 1;
                }

                if (gameAction == game.keyBindings[4]) {
                    confirmSelection();
                }

            }

            // Any key press dismisses these result screens. The timedOut, lost, infoShown and
            // missed checks below do the same.
            if (removedFirst | fellOff | removedSecond | jackpot | missed) {
                resetRound();
            }


            if (showingResult) {
                if (gameAction == game.keyBindings[3]) {
                    if (yesSelected) {
                        yesSelected = false;
                    } else {
                        yesSelected = true;
                    }
                }
                if (gameAction == game.keyBindings[2]) {
                    if (yesSelected) {
                        yesSelected = false;
                    } else {
                        yesSelected = true;
                    }
                }
                if (gameAction == game.keyBindings[4]) {
                    recordResult();
                }
            }

            if (timedOut) {
                resetRound();
            }

            if (lost) {
                resetRound();
            }



            // infoShown is set by paint when the round cannot start, so the next key clears that
            // notice.
            if (infoShown) {
                resetRound();
                infoShown = false;
            }
            if (missed) {
                resetRound();
            }
        }



    }

    /**
     * Releasing fire stops charging and clears the boosts, so gauges go back to draining. Any key
     * release while paused ends the session through resetAll.
     */
    public final void keyReleased(int keyCode) {

        if (!paused) {
            int gameAction = getGameAction(keyCode);


            if (fired) {
                if (gameAction == game.keyBindings[4]) {
                    power = 0;
                    charging = false;
                    boostOne = 0;
                    boostTwo = 0;
                    boostThree = 0;
                }
            } else {
                if (gameAction == game.keyBindings[4] & bonusMode) {
                    armed = false;
                }

            }
        } else {
            resetAll();
        }
    }
}
