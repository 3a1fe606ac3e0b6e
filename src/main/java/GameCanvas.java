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

    public boolean floatCast = false;
    public boolean choosingBait = false;
    public boolean hooked = false;

    public boolean reeling = false;

    public boolean retrieving = false;
    public boolean showingCatch = false;

    public boolean notReadyShown = false;

    public boolean rodBroken = false;
    public boolean keepSelected = true;
    public boolean fishEscaped = false;
    public boolean reelBroken = false;
    public boolean fined = false;
    public boolean lureMode = false;


    public boolean snagged;
    public boolean lost;

    public boolean newRecord = false;
    public boolean paused = false;
    public boolean reelStarted = false;
    public boolean lineBroken;


    public boolean canPlay = false;

    // Shift table for encoding score submissions (placeholder values)
    private static final int[] cipherKeys = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // Maps the random hint digit to an entry of cipherKeys
    private static final int[] cipherOrder = new int[]{5, 1, 9, 2, 8, 7, 4, 6, 0, 3};





    public Image fishImage = null;

    public int elapsed;
    public int timeLimit;
    public int step;

    public int baitChoice = 1;

    public int power;
    public int fishIndex;
    public int floatX, floatY;
    public int frameCounter;
    public int cycleLength,
    tilt;
    public int arcWidth, arcHeight;
    public int rodLoadRate, reelLoadRate, lineLoadRate;
    public int pauseTimer,
    fisherX;
    public int baseY = 230;
    public int rodBoost = 0, reelBoost = 0, lineBoost = 0;
    public int rodLoad = 0, reelLoad = 0, lineLoad = 0;

    public int arcOffset = 1;
    public int subTick = 0;
    public int pauseLimit = 1;
    public int fightTime = 0;
    public int fightLimit = 0;
    public int fightStep = 0;
    public int fineAmount = 1000;
    public int cooldown;

    public int snagTimer;

    public int shiftIndex = 0;
    public int maxSeen = 0;
    public int velocity[] = new int[2];
    public int moveTicks = 0;
    public int requestState = 0;
    public int snagTimeMin = 0;
    public int snagTimeMax = 0;
    public int fightLimitMin = 0;
    public int fightLimitMax = 0;
    public int snagTimeMinBonus = 0;
    public int snagTimeMaxBonus = 0;
    public int fightLimitMinBonus = 0;
    public int fightLimitMaxBonus = 0;

    public int multiplier = 0;


    public String depthGrid, filePaths[], gearFiles[], rodStats[], reelStats[], lineStats[], hookStats[], baitNames[];
    public String biteChances = "";
    public String weightRanges[][], spotRecords = "", licenceKinds = "", fishWeight = "";
    public String dayNightChances[], fishNames[];
    public String depthChances[], labels[];
    public int bounds[];
    private int textX = 120;
    public int textY = 97, textYBottom = 132;
    public int castX = 120, castY = 150;


    public Random random = new Random();
    public StringBuffer clockText = new StringBuffer();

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

    private int scaleX(int value) {
        return game.scale(value, true);
    }

    private int scaleY(int value) {
        return game.scale(value, false);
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

        castX = scaleX(castX);
        castY = scaleY(castY);

        textX = scaleX(textX);
        textY = scaleY(textY);
        textYBottom = scaleY(textYBottom);
        baseY = scaleY(baseY);

        // arcOffset and cycleLength come from the speed ratio times 10. For example, game.scaleX 3
        // and game.scaleY 2 give 15.
        arcOffset = game.scaleX * 10 / game.scaleY;

        cycleLength = arcOffset;


        ResourceReader rreader = new ResourceReader(game);

        // filePaths is a list of resource names used by position. Slots 0-8 and 15 are read
        // here, slot 2 is read on each bait choice, and slots 9-14 are sound files.
        filePaths = rreader.readStrings(game.resourcePaths[0]);


        depthGrid = rreader.readString(filePaths[0], game.locationIndex);


        baitNames = rreader.readStrings(filePaths[1]);

        weightRanges = rreader.readTable(filePaths[3]);


        spotRecords = rreader.readString(filePaths[4], game.locationIndex);

        dayNightChances = rreader.readStrings(filePaths[6]);

        fishNames = rreader.readStrings(filePaths[5]);

        depthChances = rreader.readStrings(filePaths[7]);

        licenceKinds = rreader.readString(filePaths[8], 1);


        labels = rreader.readStrings(filePaths[15]);
        gearFiles = rreader.readStrings(game.resourcePaths[2]);


        multiplier = Integer.parseInt(game.multiplierText);





        if (game.chosenItems[0] > 0) {
            rodStats = rreader.readRecord(gearFiles[0], Integer.parseInt(game.ownedRods.elementAt(game.chosenItems[0] - 1).toString()));
            int stat = Integer.parseInt(rodStats[1]);
            // Adds 2% of the base stat per multiplier step. The percentage is taken before
            // multiplying, so a base of 1234 with multiplier 3 becomes 1234 + 24 * 3 = 1306. Bases
            // under 50 get nothing.
            stat = stat + (Integer.parseInt(rodStats[1]) * 2 / 100) * multiplier;
            rodStats[1] = String.valueOf(stat);
        }

        if (game.chosenItems[1] > 0) {
            reelStats = rreader.readRecord(gearFiles[1], Integer.parseInt(game.ownedReels.elementAt(game.chosenItems[1] - 1).toString()));
            int stat = Integer.parseInt(reelStats[1]);
            stat = stat + (Integer.parseInt(reelStats[1]) * 2 / 100) * multiplier;
            reelStats[1] = String.valueOf(stat);
        }

        if (game.chosenItems[2] > 0) {
            lineStats = rreader.readRecord(gearFiles[2], game.ownedLines[game.chosenItems[2] - 1][0]);
            int stat = Integer.parseInt(lineStats[0]);
            stat = stat + (Integer.parseInt(lineStats[0]) * 2 / 100) * multiplier;
            lineStats[0] = String.valueOf(stat);
        }

        if (game.chosenItems[3] > 0) {
            hookStats = rreader.readRecord(gearFiles[3], game.ownedHooks[game.chosenItems[3] - 1][0]);
        }



        snagTimeMin = Integer.parseInt(labels[22]);
        snagTimeMax = Integer.parseInt(labels[23]);
        fightLimitMin = Integer.parseInt(labels[24]);
        fightLimitMax = Integer.parseInt(labels[25]);


        // Each bonus is 10% of its base, rounded down, and is added once per multiplier step to
        // the ranges used for snagTimer and fightLimit.
        snagTimeMinBonus = (snagTimeMin * 10) / 100;
        snagTimeMaxBonus = (snagTimeMax * 10) / 100;
        fightLimitMinBonus = (fightLimitMin * 10) / 100;
        fightLimitMaxBonus = (fightLimitMax * 10) / 100;


        game.cursorIndex = 0;
        game.menuOffset = 0;


        // The gear files are only needed to pull the chosen records above, so the reference is
        // dropped to free them.
        gearFiles = null;


        // Preloads the bite chances for the bait already chosen. Without a choice,
        // biteChances stays empty until confirmBait.
        if (game.chosenItems[4] > 0) {
            loadBiteChances((game.ownedBaits[game.chosenItems[4] - 1][0]) - 1);
        }


    }


    private void loadFishImage(int id) {
        ResourceReader rreader = new ResourceReader(game);
        fishImage = rreader.loadScaledImage(game.fishImagePaths[id], game.fishImageSizes[id], 1);
    }

    /**
     * Called once per timer tick. Movement runs every tick, the frameCounter work every
     * cycleLength ticks, and everything else once every 10 ticks through subTick.
     */
    public final void onTick() {

        if (hooked && !reeling) {
            moveTicks += 1;

            // The marker only moves every cycleLength ticks, and only while it is inside bounds.
            // velocity is in tenths of a pixel, so a velocity of 25 moves 2 pixels because integer
            // division drops the rest.
            if (moveTicks >= cycleLength) {
                if (floatX >= bounds[0] & floatX <= bounds[2] & floatY >= bounds[1] & floatY <= bounds[3]) {
                    floatX += (velocity[0] / 10);
                    moveTicks = 0;
                    floatY += (velocity[1] / 10);
                }
            }

        }


        subTick += 1;
        frameCounter++;

        // The test is for equality, so cycleLength must be at least 1. A value of 0 or below means
        // this block never runs and frameCounter grows without limit.
        if (frameCounter == cycleLength) {

            // In lure mode, holding fire drags the cast point down one pixel per cycle. Reaching
            // the bottom edge ends the round.
            if (lureMode & retrieving) {
                if (castY < bounds[3]) {
                    castY += 1;
                    floatY = castY;
                } else {
                    resetRound();
                }
            }

            if (reeling) {
                floatY += 1;
            }

            frameCounter = 0;
        }

        // Once every 10 ticks: timers count down, time advances, gauges change, and the round
        // state is checked.
        if (subTick == 10) {
            // cooldown stays frozen while the fine screen is up. snagTimer stays frozen while
            // the snag screen is up.
            if (!fined) {
                cooldown -= 1;
            }

            if (!snagged) {
                snagTimer -= 1;
            }

            elapsed += step;

            if (hooked) {
                if (!rodBroken) {

                    updateLine();

                    pauseTimer += step;
                    fightTime += fightStep;


                }
            }


            if (reeling) {
                // Gauges rise only while below 180 * 200 scaled. A single step may overshoot that
                // point, which the bar-full checks below rely on.
                if (rodLoad < scaleX(180 * 200)) {
                    rodLoad += (rodBoost * 2);
                }
                if (reelLoad < scaleX(180 * 200)) {
                    reelLoad += (reelBoost * 2);
                }
                if (lineLoad < scaleX(180 * 200)) {
                    lineLoad += (lineBoost * 2);
                }
            } else {

                // Low rates (under 20) drain 30 per unit but stop once the gauge reaches 0. Higher
                // rates drain 3 per unit with no floor here, so the clamps further down are what
                // bring them back to 0.
                if (rodLoadRate < 20) {
                    if (rodLoad > 0) {
                        rodLoad -= (rodLoadRate * 30);
                    }
                } else {
                    rodLoad -= (rodLoadRate * 3);
                }

                if (lineLoadRate < 20) {
                    if (lineLoad > 0) {
                        lineLoad -= (lineLoadRate * 30);
                    }
                } else {
                    lineLoad -= (lineLoadRate * 3);
                }

                if (reelLoadRate < 20) {
                    if (reelLoad > 0) {
                        reelLoad -= (reelLoadRate * 30);
                    }
                } else {
                    reelLoad -= (reelLoadRate * 3);
                }
            }

            subTick = 0;


            if (floatCast) {
                if (canPlay) {

                    if (!hooked) {
                        // Before a catch, the wait only ends after elapsed passes timeLimit.
                        // elapsed grows by step, which is 0 outside a round.
                        if (elapsed > timeLimit) {
                            tryBite();
                        }
                    } else {


                        // In lure mode, holding fire at the moment of the bite turns straight
                        // into reeling without a new key press.
                        if (!reeling & retrieving) {

                            retrieving = false;
                            floatX = castX;
                            floatY = castY;
                            power = 1;
                            reeling = true;
                            applyBoost();
                        }


                        // Once fightTime passes fightLimit, a normal round runs the loss check and
                        // a lure round runs the 30% fail roll.
                        if (fightTime > fightLimit) {
                            if (!lureMode) {
                                checkRoundLoss();
                            } else {
                                maybeFail();
                            }
                        }

                        // While not reeling, a new random velocity is chosen each time the pause
                        // runs out. While reeling, the marker is pulled straight down at power.
                        if (pauseTimer > pauseLimit) {
                            if (!reeling) {
                                chooseVelocity();
                                pauseTimer = 0;
                            } else {
                                velocity[0] = 0;
                                velocity[1] = power;
                            }
                        }

                        if (!reeling) {

                            // If the marker has left the bounds, it is nudged back by 2 pixels per
                            // axis or moved by its velocity toward the inside. The bottom uses a
                            // margin of scaleY(20).
                            if (!(floatX > bounds[0] & floatX < bounds[2] & floatY > bounds[1] & floatY < bounds[3] & !reeling)) {

                                if (floatX >= bounds[0] & velocity[0] > 0) {
                                    floatX += velocity[0] / 10;
                                } else {
                                    floatX += 2;
                                }
                                if (floatX <= bounds[2] & velocity[0] < 0) {
                                    floatX += velocity[0] / 10;
                                } else {
                                    floatX -= 2;
                                }
                                if (floatY >= bounds[1] & velocity[1] > 0) {
                                    floatY += velocity[1] / 10;
                                } else {
                                    floatY += 2;
                                }
                                if (floatY <= bounds[3] - scaleY(20) & velocity[1] < 0) {
                                    floatY += velocity[1] / 10;
                                } else {
                                    floatY -= 2;
                                }
                            }

                        } else {

                            // The line load is checked first, then the rod's, then the reel's.
                            // Only one failure can fire per step, and reaching the bottom only
                            // counts if no gauge is full.
                            if ((lineLoad / 80) >= scaleX(180)) {
                                breakLine();
                            } else if ((rodLoad / 80) >= scaleX(180)) {
                                breakRod();
                            } else if ((reelLoad / 80) >= scaleX(180)) {
                                breakReel();
                            } else if (floatY >= bounds[3]) {
                                landFish();
                            }
                        }

                        // Clamps to 0 after draining. This only runs on this branch, so gauges can
                        // stay negative between rounds until resetRound zeroes them.
                        if (rodLoad < 0) {
                            rodLoad = 0;
                        }
                        if (reelLoad < 0) {
                            reelLoad = 0;
                        }
                        if (lineLoad < 0) {
                            lineLoad = 0;
                        }
                    }
                }
            }


            // The tests are for exactly 0, so a countdown that skips past 0 never triggers.
            // inspectLicences restarts cooldown, but snagTimer is only restarted when snagTackle's
            // 50% roll succeeds.
            if (cooldown == 0) {
                inspectLicences();
            }
            if (snagTimer == 0) {
                if (retrieving) {
                    snagTackle();
                }

            }
            repaint();
        }
    }

    /**
     * Draws the paused screen or the full scene. paint also has side effects: it sets notReadyShown,
     * and while choosingBait it writes baitChoice into game.chosenItems[4].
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

            if (!floatCast) {
                // Outside a round, one result panel is drawn per set flag, and several may
                // overlap. Otherwise the aim cross and the idle fisher are drawn.
                if (rodBroken | lineBroken | fishEscaped | reelBroken | fined | snagged | lost) {
                    g.setColor(255, 255, 255);
                    g.fillRect(scaleX(24), scaleY(50), scaleX(187), scaleY(150));
                    g.setColor(129, 150, 85);
                    g.drawRect(scaleX(28), scaleY(55), scaleX(177), scaleY(140));
                    g.setColor(0, 0, 0);
                    if (fishEscaped | lost) {
                        g.drawString(labels[0], textX, textY, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(fishNames[fishIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(fishWeight)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (lineBroken) {
                        g.drawString(labels[1], textX, textY - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[2], textX, textYBottom - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(fishNames[fishIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(fishWeight)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (rodBroken) {
                        g.drawString(labels[3], textX, textY - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[4], textX, textYBottom - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(fishNames[fishIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(fishWeight)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (reelBroken) {
                        g.drawString(labels[5], textX, textY - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[6], textX, textYBottom - scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(fishNames[fishIndex], textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);
                        g.drawString(game.formatAmount(Integer.parseInt(fishWeight)), textX, textYBottom + scaleY(40), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (fined) {
                        g.drawString(labels[7], textX, textY, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(labels[8] + String.valueOf(fineAmount), textX, textYBottom, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (snagged) {
                        g.drawString(labels[9], textX, (textY + textYBottom) / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.drawImage(game.sceneImages[4], scaleX(23), baseY, 0);
                    g.setColor(255, 255, 255);
                    g.drawLine(castX - scaleX(8), castY, castX + scaleX(8), castY);
                    g.drawLine(castX, castY - scaleY(8), castX, castY + scaleY(8));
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
                if (!hooked) {
                    g.setColor(255, 255, 255);
                    g.drawImage(game.sceneImages[4], fisherX, baseY, 0);
                    if (game.daytime) {
                        g.setColor(0, 0, 0);
                    } else {
                        g.setColor(100, 100, 100);
                    }
                    g.drawLine(fisherX + scaleX(12), baseY, fisherX + scaleX(14), baseY - scaleY(200) / 3 - scaleY(10));
                    g.drawLine(fisherX + scaleX(13), baseY, fisherX + scaleX(14), baseY - scaleY(200) / 3 - scaleY(10));
                    g.drawLine(fisherX + scaleX(14), baseY, fisherX + scaleX(14), baseY - scaleY(200) / 2 - scaleY(10));
                    g.setColor(255, 255, 255);
                    g.drawLine(castX - 1, castY, castX + 1, castY);
                    g.drawLine(castX, castY - 1, castX, castY + 1);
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
                    if (floatX < (fisherX + scaleX(14))) {
                        g.drawArc(fisherX + scaleX(14) - arcWidth, baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, arcWidth, (arcHeight - arcWidth / 4 + tilt), 0, 120 - tilt);
                        g.drawArc(fisherX + scaleX(13) - arcWidth, baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, arcWidth + 1, (arcHeight - arcWidth / 4 + tilt), 0, 100 - tilt);
                        g.drawArc(fisherX + scaleX(12) - arcWidth, baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, arcWidth + 3, (arcHeight - arcWidth / 4 + tilt), 0, 70 - tilt);
                    }

                    if (floatX >= (fisherX + scaleX(14))) {
                        g.drawArc(fisherX + scaleX(13), baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, -arcWidth + 3, (arcHeight - arcWidth / 4 + tilt), 180, -70 + tilt);
                        g.drawArc(fisherX + scaleX(13), baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, -arcWidth + 1, (arcHeight - arcWidth / 4 + tilt), 180, -100 + tilt);
                        g.drawArc(fisherX + scaleX(14), baseY - (arcHeight) / 2 - tilt / 2 + arcOffset, -arcWidth, (arcHeight - arcWidth / 4 + tilt), 180, -120 + tilt);
                    }

                    g.drawImage(game.sceneImages[4], fisherX, baseY, 0);

                }

                if (showingCatch) {
                    g.setColor(0, 0, 0);
                    g.setColor(255, 255, 255);
                    g.fillRect(scaleX(24), scaleY(50), scaleX(187), scaleY(170));
                    g.setColor(129, 150, 85);
                    g.drawRect(scaleX(28), scaleY(55), scaleX(177), scaleY(160));
                    g.drawImage(fishImage, textX, textY, Graphics.HCENTER | Graphics.VCENTER);
                    if (newRecord) {
                        g.setColor(250, 0, 0);
                    } else {
                        g.setColor(0, 0, 0);
                    }

                    g.drawString(fishNames[fishIndex], textX, textYBottom, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(game.formatAmount(Integer.parseInt(fishWeight)), textX, textYBottom + scaleY(20), Graphics.HCENTER | Graphics.TOP);

                    g.drawString(labels[10], scaleX(40), textYBottom + scaleY(50), Graphics.LEFT | Graphics.TOP);
                    g.drawString(labels[11], scaleX(195), textYBottom + scaleY(50), Graphics.RIGHT | Graphics.TOP);
                    if (keepSelected) {
                        g.setColor(129, 150, 85);
                        g.drawRect(scaleX(35), textYBottom + scaleY(45), game.font.stringWidth(labels[10]) + scaleX(10), scaleY(30));
                    } else {
                        g.setColor(129, 150, 85);
                        g.drawRect(scaleX(195) - game.font.stringWidth(labels[11]) - scaleX(5), textYBottom + scaleY(45), game.font.stringWidth(labels[11]) + scaleX(10), scaleY(30));
                    }
                }
            } else if (!showingCatch) {
                g.setColor(255, 255, 255);
                g.fillRect(scaleX(24), scaleY(50), scaleX(187), scaleY(150));
                g.setColor(129, 150, 85);
                g.drawRect(scaleX(28), scaleY(55), scaleX(177), scaleY(140));
                g.setColor(0, 0, 0);
                g.drawString(labels[12], textX, textY, Graphics.HCENTER | Graphics.TOP);
                g.drawString(labels[13], textX, textYBottom, Graphics.HCENTER | Graphics.TOP);
                notReadyShown = true;
            }

            g.setColor(16777215);
            // Clears the start of the clock text before appending the new time. labels[14] pads
            // single digits and labels[15] separates minutes from seconds.
            clockText.delete(0, 5);
            if (game.clockHour < 10) {
                clockText.append(labels[14]).append(game.clockHour).append(labels[15]);
            } else {
                clockText.append(game.clockHour).append(labels[15]);
            }
            if (game.clockMinute < 10) {
                clockText.append(labels[14]).append(game.clockMinute);
            } else {
                clockText.append(game.clockMinute);
            }

            g.drawString(clockText.toString(), scaleX(3), scaleY(258), Graphics.TOP | Graphics.LEFT);

            g.setColor(198, 212, 241);
            g.fillRect(0, scaleY(280), scaleX(240), scaleY(40));
            g.setColor(255, 255, 255);
            g.fillRoundRect(scaleX(4), scaleY(284), scaleX(184), scaleY(32), scaleX(10), scaleY(10));
            g.fillRoundRect(scaleX(192), scaleY(284), scaleX(44), scaleY(32), scaleX(10), scaleY(10));


            if (floatCast & hooked) {
                g.setColor(255, 255, 255);
                g.drawLine(floatX - 1, floatY, floatX + 1, floatY);
                g.drawLine(floatX, floatY - 1, floatX, floatY + 1);
                // Bar colour shifts from green to red as the bar fills. At the full width of
                // scaleX(180) the red part reaches 254.
                g.setColor(((rodLoad / 80) * 254 / scaleX(180)), (254 - (rodLoad / 80) * 254 / scaleX(180)), 0);
                g.fillRect(scaleX(8), scaleY(290), rodLoad / 80, scaleY(6));
                g.setColor(((reelLoad / 80) * 254 / scaleX(180)), (254 - (reelLoad / 80) * 254 / scaleX(180)), 0);
                g.fillRect(scaleX(8), scaleY(298), reelLoad / 80, scaleY(6));
                g.setColor(((lineLoad / 80) * 254 / scaleX(180)), (254 - (lineLoad / 80) * 254 / scaleX(180)), 0);
                g.fillRect(scaleX(8), scaleY(306), lineLoad / 80, scaleY(6));
                if (game.chosenItems[4] != 0) {
                    g.drawImage(game.baitIcons[game.ownedBaits[game.chosenItems[4] - 1][0] - 1], scaleX(200), scaleY(287), 0);
                }
            }

            if (!hooked) {
                if (game.chosenItems[4] != 0) {
                    g.drawImage(game.baitIcons[game.ownedBaits[game.chosenItems[4] - 1][0] - 1], scaleX(200), scaleY(287), 0);
                }
            }


            if (choosingBait) {
                if (game.ownedCounts[4] != 0) {
                    game.chosenItems[4] = baitChoice;
                    g.drawImage(game.baitIcons[game.ownedBaits[baitChoice - 1][0] - 1], scaleX(200), scaleY(287), 0);
                }
                g.setColor(0, 0, 250);
                g.drawLine(scaleX(197), scaleY(300), scaleX(200), scaleY(295));
                g.drawLine(scaleX(197), scaleY(300), scaleX(200), scaleY(306));
                g.drawLine(scaleX(225), scaleY(295), scaleX(228), scaleY(300));
                g.drawLine(scaleX(225), scaleY(306), scaleX(228), scaleY(300));
                g.setColor(250, 250, 250);
                g.drawString(baitNames[game.ownedBaits[(game.chosenItems[4]) - 1][0] - 1] + " " + game.ownedBaits[(game.chosenItems[4]) - 1][1] + " шт", scaleX(230), scaleY(260), Graphics.TOP | Graphics.RIGHT);
            } else {
                // At 48 kept results the counter switches to the full notice, matching the limit
                // in keepOrRelease.
                if (game.keepnetFish.size() >= 48) {
                    g.setColor(255, 0, 0);
                    g.drawString(labels[16] + labels[17], scaleX(240), scaleY(258), Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.setColor(243, 218, 7);
                    g.drawString(labels[16] + String.valueOf(game.keepnetFish.size()), scaleX(240), scaleY(258), Graphics.TOP | Graphics.RIGHT);
                }
            }
            if (game.competitionState == 1) {
                switch (requestState) {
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
     * The request runs on its own thread so the network call does not block the UI. requestState
     * drives the debug dot: 1 while sending, 0 on success, 2 on failure or any exception.
     */
    private void submitScore() {
        if (game.competitionState == 1) {
            new Thread(new Runnable() {

                public final void run() {
                    try {

                        requestState = 1;
                        String encodedName = "", url = "", fishIdText, encodedFishId = "", score, encodedScore = "", tagEncoded = "";
                        char hintChar;
                        String hintText;
                        String result = "";
                        int cipherHint;

                        url = url + game.scoreUrl + labels[19];
                        // The hint digit picks the shift used for every encoded field below
                        cipherHint = randomInRange(0, 9);
                        hintText = Integer.toString(cipherHint);
                        hintChar = hintText.charAt(0);
                        url = url + (char) (hintChar + 55);
                        for (int i = 0; i < game.playerName.length(); i++) {
                            encodedName +=
                                    (char) (game.playerName.charAt(i) + cipherKeys[cipherOrder[cipherHint]] + 40);
                        }
                        url = url + encodedName;


                        // Numbers below 10 get the labels[14] prefix so each field keeps a fixed
                        // width.
                        if (fishIndex > 9) {
                            fishIdText = String.valueOf(fishIndex);
                        } else {
                            fishIdText = labels[14] + String.valueOf(fishIndex);
                        }

                        for (int i = 0; i < fishIdText.length(); i++) {
                            encodedFishId +=
                                    (char) (fishIdText.charAt(i) + cipherKeys[cipherOrder[cipherHint]] + 40);
                        }
                        url = url + encodedFishId;
                        String baitAndPlace = "";
                        if (game.ownedBaits[(game.chosenItems[4]) - 1][0] > 9) {
                            baitAndPlace = Integer.toString(game.ownedBaits[(game.chosenItems[4]) - 1][0]);
                        } else {
                            baitAndPlace = labels[14] + Integer.toString(game.ownedBaits[(game.chosenItems[4]) - 1][0]);
                        }
                        if (game.locationIndex > 9) {
                            baitAndPlace = baitAndPlace + Integer.toString(game.locationIndex);
                        } else {
                            baitAndPlace = baitAndPlace + labels[14] + Integer.toString(game.locationIndex);
                        }
                        for (int i = 0; i < baitAndPlace.length(); i++) {
                            encodedScore +=
                                    (char) (baitAndPlace.charAt(i) + cipherKeys[cipherOrder[cipherHint]] + 40);
                        }
                        url += encodedScore;


                        for (int i = 0; i < game.tagText.length(); i++) {
                            tagEncoded +=
                                    (char) (game.tagText.charAt(i) + cipherKeys[cipherOrder[cipherHint]] + 40);
                        }
                        url += tagEncoded;

                        encodedScore = "";
                        // The score field is the digit count, then the weight, then a random number
                        // from 0 to 998.
                        score = String.valueOf(fishWeight.length()) + fishWeight + String.valueOf(randomInRange(0, 999));
                        for (int i = 0; i < score.length(); i++) {
                            encodedScore +=
                                    (char) (score.charAt(i) + cipherKeys[cipherOrder[cipherHint]] + 40);
                        }

                        url = url + labels[20] + encodedScore;

                        result = game.fetchText(url);
                        // A reply equal to labels[21] is retried once. An empty reply marks
                        // failure. Any other reply must parse as an integer and is added to
                        // scoreText.
                        if (result.compareTo(labels[21]) == 0) {
                            result = game.fetchText(url);
                        }
                        if (result.compareTo("") == 0) {
                            requestState = 2;
                        }
                        if (requestState == 1) {
                            game.scoreText = String.valueOf(Integer.parseInt(game.scoreText) + Integer.parseInt(result));
                            requestState = 0;
                        }
                    } catch (Exception e) {
                        requestState = 2;
                    }
                }
            }).start();
        }
    }

    /**
     * Lure-round counterpart of checkRoundLoss. fightTime restarts from 0, and with a 30% chance the
     * round is lost.
     */
    private void maybeFail() {
        fightStep = 0;
        fightTime = 0;
        if (randomInRange(0, 100) < 30) {
            lost = true;
            floatCast = false;
            rodBoost = 0;
            step = 0;
            reeling = false;
        }
    }

    /**
     * Runs when snagTimer hits 0 while fire is held, and has a 50% chance of a snag, ending the round.
     * A snag uses up 10 metres of the line and one bait, and drops an entry
     * when it runs out.
     */
    private void snagTackle() {

        if (randomInRange(0, 100) < 50) {
            floatCast = false;
            rodBoost = 0;
            step = 0;
            reeling = false;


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

            baitChoice = 1;
            snagged = true;

            // The timer only restarts on a loss. If the 50% roll fails, snagTimer keeps counting
            // down past 0 and this is not reached again that round.
            snagTimer = randomInRange(snagTimeMin + (snagTimeMinBonus * multiplier), snagTimeMax + (snagTimeMaxBonus * multiplier));
        }
    }

    /**
     * Moves the line's tilt toward a target that shrinks as the caught weight nears the rod's
     * load, rodStats[1]. Reeling lowers the target by 10 more and only lets the tilt fall.
     */
    private void updateLine() {

        if (!reeling) {
            // With value 0 the target is 120 / 2 - 20 = 40. With value equal to the stat it is
            // -20, which matches the floor below.
            if (tilt > ((120 - (Integer.parseInt(fishWeight) * 120 / Integer.parseInt(rodStats[1]))) / 2 - 20)) {
                tilt -= 2;
            }
            Integer.parseInt(fishWeight);
            Integer.parseInt(rodStats[1]);
            tilt += 1;
        } else {
            if (tilt > (((120 - (Integer.parseInt(fishWeight) * 120) / Integer.parseInt(rodStats[1])) / 2) - 30)) {
                tilt -= 1;
            }
        }

        if (tilt < -20) {
            tilt = -20;
        }


        // The arc width is half the horizontal gap from the rod tip to the marker, clamped to ±50
        // scaled pixels. A negative width flips the arc for a marker right of the tip.
        arcWidth = (fisherX + scaleX(14) - floatX) / 2;
        if (arcWidth > scaleX(50)) {
            arcWidth = scaleX(50);
        }
        if (arcWidth < scaleX(-50)) {
            arcWidth = scaleX(-50);
        }

        arcHeight = scaleX(200);
    }

    /**
     * Runs each time cooldown reaches 0. The first kept fish whose licenceKinds digit names a
     * licence with 0 in licenceHours doubles fineAmount and sets fined. The fine is capped by
     * what is left in money.
     */
    private void inspectLicences() {

        if (game.keepnetFish.size() > 0 && Integer.parseInt(game.money) > 0) {
            for (int i = 0; i < game.keepnetFish.size(); i++) {
                // Kept fish ids index into licenceKinds, and a digit of 0 (no licence needed) never
                // triggers. Digits 1-9 select licenceHours[0..8].
                int licenceKind = Character.digit(licenceKinds.charAt(Integer.parseInt(game.keepnetFish.elementAt(i).toString())), 10);
                if (licenceKind > 0) {
                    if (Integer.parseInt(game.licenceHours[licenceKind - 1]) == 0) {
                        fineAmount *= 2;
                        fined = true;
                        break;
                    }
                }
            }

            if (fined) {
                if (Integer.parseInt(game.money) >= fineAmount) {
                    game.money = String.valueOf(Integer.parseInt(game.money) - fineAmount);
                } else {
                    // With too little money, the remainder is taken and money is set to
                    // labels[14].
                    fineAmount = Integer.parseInt(game.money);
                    game.money = labels[14];
                }
            }
        }

        cooldown = randomInRange(20, 100);
        if (fined) {
            floatCast = false;
            rodLoad = 0;
            reelLoad = 0;
            lineLoad = 0;
            rodBoost = 0;
            lineBoost = 0;
            reelBoost = 0;
            step = 0;
            reeling = false;

            playSound(filePaths[9]);
        }
    }

    /**
     * Runs when fightTime passes fightLimit in a normal round. Without reeling begun (reelStarted
     * still false) the round is lost. Otherwise the loss chance is 100 minus hookStats[2] (the
     * hook's hold) percent, and oversized catches are always lost.
     */
    private void checkRoundLoss() {
        fightTime = 0;
        if (reelStarted) {
            if (randomInRange(0, 100) > Integer.parseInt(hookStats[2])) {
                fishEscaped = true;
                floatCast = false;
                rodBoost = 0;
                lineBoost = 0;
                reelBoost = 0;
                step = 0;
                reeling = false;
                fightStep = 0;
            }
            if (floatCast) {
                if (Integer.parseInt(fishWeight) > ((Integer.parseInt(hookStats[4]) + 2000) * 3)) {
                    fishEscaped = true;
                    floatCast = false;
                    rodBoost = 0;
                    lineBoost = 0;
                    reelBoost = 0;
                    step = 0;
                    reeling = false;
                    fightStep = 0;
                }
            }
        } else {
            // Never reeled in: the round is lost outright
            fishEscaped = true;
            floatCast = false;
            rodBoost = 0;
            lineBoost = 0;
            reelBoost = 0;
            step = 0;
            reeling = false;
            fightStep = 0;
        }


        // A lost normal round uses up one bait, and removes the entry when its count
        // reaches 1.
        if (fishEscaped & !lureMode) {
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
                baitChoice = 1;
            }
        }
    }

/**
 * Runs when the line load fills. It uses up 10 metres of the line and one each of the hook
 * (if one is chosen) and the bait, removing any entry that runs out.
 */
private void breakLine() {
        floatCast = false;
        rodBoost = 0;
        lineBoost = 0;
        reelBoost = 0;
        step = 0;
        reeling = false;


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

        // A lure round may run with no hook chosen, and then none is used up.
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

        baitChoice = 1;

        lineBroken = true;
        playSound(filePaths[10]);
    }

/**
 * Runs when the reel load fills: the selected reel is removed from its list entirely
 * and the selection is cleared.
 */
private void breakReel() {
        floatCast = false;
        rodLoad = 0;
        reelLoad = 0;
        lineLoad = 0;
        rodBoost = 0;
        reelBoost = 0;
        lineBoost = 0;
        step = 0;
        reeling = false;
        game.ownedReels.removeElementAt((game.chosenItems[1]) - 1);
        game.ownedCounts[1] = game.ownedCounts[1] - 1;
        game.chosenItems[1] = 0;
        reelBroken = true;
        playSound(filePaths[14]);
    }

/**
 * Runs when the rod load fills: the selected rod is removed entirely and the
 * selection is cleared.
 */
private void breakRod() {
        floatCast = false;
        rodLoad = 0;
        reelLoad = 0;
        lineLoad = 0;
        rodBoost = 0;
        reelBoost = 0;
        lineBoost = 0;
        step = 0;
        reeling = false;
        game.ownedRods.removeElementAt((game.chosenItems[0]) - 1);
        game.ownedCounts[0] = game.ownedCounts[0] - 1;
        game.chosenItems[0] = 0;
        rodBroken = true;
        playSound(filePaths[13]);
    }


/**
 * Clears the per-round flags and gauges, and canPlay. It leaves step, fightTime and the timers alone,
 * which startRound sets again.
 */
private void resetRound() {
        canPlay = false;
        fishEscaped = false;
        lost = false;
        power = 0;
        reeling = false;
        rodBoost = 0;
        lineBoost = 0;
        reelBoost = 0;
        elapsed = 0;
        hooked = false;
        floatCast = false;
        showingCatch = false;
        keepSelected = true;
        rodBroken = false;
        lineBroken = false;
        reelBroken = false;
        snagged = false;
        fined = false;
        rodLoad = 0;
        reelLoad = 0;
        lineLoad = 0;
    }



/**
 * velocity is in tenths of a pixel per move. The vertical range leans upward, and more so in the
 * lower part of the area (floatY at or above scaleY(150)). Fish 26 and 33 never move.
 */
private void chooseVelocity() {
        if (!showingCatch) {
            if (floatCast) {
                velocity[0] = randomInRange(-30, 30);
                if (floatY < scaleY(150)) {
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
        if ((fishIndex == 26) | (fishIndex == 33)) {
            velocity[0] = 0;
            velocity[1] = 0;
        }
    }

private void openBaitChoice() {
        step = 0;
        choosingBait = true;
    }

/**
 * Loads the bite chances for the newly chosen bait. Without this, tryBite would use
 * the previous bait's chances.
 */
private void confirmBait() {
        loadBiteChances((game.ownedBaits[game.chosenItems[4] - 1][0]) - 1);
        choosingBait = false;
        floatCast = false;
    }

/**
 * Each spot record in spotRecords is 8 characters long. Characters 2-3, 4-5 and 6-7 are two-digit
 * percentages: the low end of the weight range, the high end of the weight range, and an extra bite
 * chance.
 */
private int[] parseSpot(int spotIndex) {
        int[] result = new int[3];
        // The same 8-character slice is cut three times, so every record must be exactly 8
        // characters or later records shift.
        result[0] = Integer.parseInt(spotRecords.substring(spotIndex * 8, spotIndex * 8 + 8).substring(2, 4));
        result[1] = Integer.parseInt(spotRecords.substring(spotIndex * 8, spotIndex * 8 + 8).substring(4, 6));
        result[2] = Integer.parseInt(spotRecords.substring(spotIndex * 8, spotIndex * 8 + 8).substring(6, 8));
        return result;
    }

/**
 * Runs once the float has waited past timeLimit. It picks a random record, derives the fish and its
 * weight, and sets hooked only if every chance check in the chain passes. Every failure path resets
 * elapsed to 0 so the wait starts over.
 */
private void tryBite() {
        pauseLimit = randomInRange(0, 1);
        // The record count is length / 8, and randomInRange excludes its max, so this picks from 0
        // to count - 1.
        int spotIndex = randomInRange(0, spotRecords.length() / 8);

        if (spotIndex > maxSeen) {
            maxSeen = spotIndex;
        }
        // The first two characters of the record give fishIndex. That index selects rows of
        // depthChances, weightRanges, dayNightChances, fishNames and biteChances, so all of them must
        // have an entry for every index used.
        fishIndex = Integer.parseInt(spotRecords.substring(spotIndex * 8, spotIndex * 8 + 7).substring(0, 2));
        // depthChances rows hold one two-digit percentage per depth digit. The digit from
        // depthAt times 2 is the character offset, so digit 3 reads characters 6-7.
        int depthChance = Integer.parseInt(depthChances[fishIndex].substring(depthAt(floatX, floatY) * 2, depthAt(floatX, floatY) * 2 + 2));

        if (randomInRange(0, 100) <= depthChance) {

            int roll = randomInRange(0, 100);
            // The weight is drawn between two points interpolated from the fish's range. For
            // example, min 100, max 500 and percents 20 and 60 give randomInRange(180, 340), so
            // values fall in 180..339.
            fishWeight = String.valueOf(randomInRange((Integer.parseInt(weightRanges[fishIndex][0]) + ((Integer.parseInt(weightRanges[fishIndex][1]) - Integer.parseInt(weightRanges[fishIndex][0])) * (parseSpot(spotIndex)[0])) / 100), (Integer.parseInt(weightRanges[fishIndex][0]) + ((Integer.parseInt(weightRanges[fishIndex][1]) - Integer.parseInt(weightRanges[fishIndex][0])) * parseSpot(spotIndex)[1]) / 100)));


            boolean fitsHook = false;
            if (lureMode) {
                fitsHook = true;
            } else {
                if (canPlay) {
                    if (Integer.parseInt(fishWeight) > (Integer.parseInt(hookStats[4]))) {
                        fitsHook = true;
                    } else {
                        fitsHook = false;
                    }
                }
            }

            // The weight must exceed the [3] field (threshold) of the rod, reel and line records in
            // turn. A weight at or below any of them ends the attempt.
            if (Integer.parseInt(fishWeight) > (Integer.parseInt(rodStats[3]))) {
                if (Integer.parseInt(fishWeight) > (Integer.parseInt(reelStats[3]))) {
                    if (Integer.parseInt(fishWeight) > (Integer.parseInt(lineStats[3]))) {
                        if (fitsHook) {

                            int sizeThreshold = -((Integer.parseInt(fishWeight) - (Integer.parseInt(weightRanges[fishIndex][0]))) * 100) / (Integer.parseInt(fishWeight) - Integer.parseInt(weightRanges[fishIndex][1]) - Integer.parseInt(fishWeight) - Integer.parseInt(weightRanges[fishIndex][0]));
                            if (roll >= sizeThreshold) {
                                roll = randomInRange(0, 100);
                                if (roll >= sizeThreshold) {
                                    roll = randomInRange(0, 100);

                                    if (roll >= sizeThreshold) {

                                        // Day and night use different two-digit chances from the
                                        // dayNightChances row: characters 0-1 by day and 2-3 by night.
                                        // Only one of the two blocks below can pass, because they
                                        // test opposite daytime.
                                        if (game.daytime & (randomInRange(1, 100) <= (Integer.parseInt(dayNightChances[fishIndex].substring(0, 2))))) {
                                            if (randomInRange(1, 100) <= parseSpot(spotIndex)[2]) {
                                                // biteChances is the two-digit-per-fish string
                                                // loaded for the current bait, so it
                                                // must be loaded before any bite resolves.
                                                if (randomInRange(1, 100) <= Integer.parseInt(biteChances.substring((fishIndex) * 2, (fishIndex) * 2 + 2))) {
                                                    // In lure mode the bite counts only while the fire
                                                    // key is held (retrieving). Otherwise it is dropped.
                                                    if (lureMode & retrieving) {
                                                        hooked = true;
                                                    } else {
                                                        elapsed = 0;
                                                    }
                                                    if (!lureMode) {
                                                        hooked = true;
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

                                        if (!game.daytime & (randomInRange(1, 100) <= Integer.parseInt(dayNightChances[fishIndex].substring(2, 4)))) {

                                            if (randomInRange(1, 100) <= parseSpot(spotIndex)[2]) {
                                                if (randomInRange(1, 100) <= Integer.parseInt(biteChances.substring((fishIndex) * 2, (fishIndex) * 2 + 2))) {


                                                    if (lureMode & retrieving) {
                                                        hooked = true;
                                                    } else {
                                                        elapsed = 0;
                                                    }
                                                    if (!lureMode) {
                                                        hooked = true;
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


        if (hooked) {

            // The gauges are stored at 80 times their bar width in pixels. Starting them at
            // scaleX(80) * 80 draws 80 of the 180 scaled pixels.
            rodLoad = scaleX(80) * 80;
            lineLoad = scaleX(80) * 80;
            reelLoad = scaleX(80) * 80;

            // Each rate is the caught weight relative to a load, scaled by 1000. For example, value
            // 300 against a load of 1500 gives 200. The rate sets how fast the matching gauge
            // drains and how large the boost is while reeling.
            rodLoadRate = Integer.parseInt(fishWeight) * 1000 / Integer.parseInt(rodStats[1]);
            reelLoadRate = Integer.parseInt(fishWeight) * 1000 / Integer.parseInt(reelStats[1]);
            lineLoadRate = Integer.parseInt(fishWeight) * 1000 / Integer.parseInt(lineStats[0]);

            loadFishImage(fishIndex);
        }


        if (hooked && game.vibrationOff == 0) {
            game.getDisplay().vibrate(300);
        }
        if (!lureMode) {
            if (hooked) {
                playSound(filePaths[11]);
            }
        }

        if (!lureMode) {
            if (hooked) {
                // A catch above three times (hookStats[4] + 2000) is lost at once. With 1000 in
                // that field the limit is 9000.
                if (Integer.parseInt(fishWeight) > ((Integer.parseInt(hookStats[4]) + 2000) * 3)) {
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
 * On confirm, a "yes" answer keeps the catch while fewer than 48 are stored, recording its weight,
 * id and a code made from the bait id and locationIndex. Either answer uses up one bait
 * only for bait ids below 20 or equal to 24.
 */
private void keepOrRelease() {
        if (game.keepnetFish.size() < 48) {
            if (keepSelected) {

                game.keepnetWeights.addElement(fishWeight);
                game.keepnetFish.addElement((String.valueOf(fishIndex)));
                String baitAndPlace = "";
                if (game.ownedBaits[game.chosenItems[4] - 1][0] > 9) {
                    baitAndPlace = Integer.toString(game.ownedBaits[game.chosenItems[4] - 1][0]);
                } else {
                    baitAndPlace = baitAndPlace + labels[14] + Integer.toString(game.ownedBaits[game.chosenItems[4] - 1][0]);
                }
                if (game.locationIndex > 9) {
                    baitAndPlace = baitAndPlace + Integer.toString(game.locationIndex);
                } else {
                    baitAndPlace = baitAndPlace + labels[14] + Integer.toString(game.locationIndex);
                }
                game.keepnetCodes.addElement(baitAndPlace);

                if (Integer.parseInt(fishWeight) > game.recordWeights[fishIndex]) {
                    game.recordWeights[fishIndex] = Integer.parseInt(fishWeight);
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
                    baitChoice = 1;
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
                    baitChoice = 1;
                }
            }
        }
        resetRound();
    }
/**
 * Called when the marker reaches the bottom while reeling. It stops all motion, shows the
 * keep-or-release screen, and starts the score request.
 */
private void landFish() {
        if (Integer.parseInt(fishWeight) > game.recordWeights[fishIndex]) {
            newRecord = true;
        } else {
            newRecord = false;
        }


        rodLoadRate = 0;
        lineLoadRate = 0;
        reelLoadRate = 0;
        velocity[0] = 0;
        velocity[1] = 0;
        fightStep = 0;
        fightTime = 0;
        fishEscaped = false;
        lost = false;
        rodBoost = 0;
        reelBoost = 0;
        lineBoost = 0;
        step = 0;
        reeling = false;
        showingCatch = true;

        submitScore();
    }

/**
 * Used by the key release that ends a pause. It closes any sound still playing, clears all round
 * state, sets locationIndex to 0 and hands control back to the app state.
 */
private void resetAll() {
        try {
            closePlayer();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        player = null;
        floatCast = false;
        choosingBait = false;
        hooked = false;
        reeling = false;
        showingCatch = false;
        notReadyShown = false;
        rodBroken = false;
        lineBroken = false;
        reelBroken = false;
        snagged = false;
        fishEscaped = false;
        lost = false;
        fightTime = 0;
        fightLimit = 0;
        fightStep = 0;
        step = 0;

        rodLoad = 0;
        reelLoad = 0;
        lineLoad = 0;
        rodBoost = 0;
        reelBoost = 0;
        lineBoost = 0;
        reeling = false;
        hooked = false;
        elapsed = 0;
        // castX and castY go back to unscaled defaults here, unlike the scaled values initLevel
        // sets.
        castX = 120;
        castY = 150;
        cooldown = 0;
        floatCast = false;

        game.locationIndex = 0;
        
        game.switchScreen(1, 3);
    }

    private void loadBiteChances(int index) {
        ResourceReader rreader = new ResourceReader(game);
        biteChances = rreader.readString(filePaths[2], index);
    }


    /**
     * Starts a round. Bait ids 20-23 (lures) run lure mode, which does not need a hook. Every
     * other id needs all five slots filled before canPlay is set.
     */
    private void startRound() {

        if (game.ownedCounts[4] != 0) {
            if (game.chosenItems[4] > 0) {
                if ((game.ownedBaits[(game.chosenItems[4]) - 1][0] > 19) & (game.ownedBaits[(game.chosenItems[4]) - 1][0] < 24)) {
                    lureMode = true;
                } else {
                    lureMode = false;
                }
                if (lureMode) {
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

        reelStarted = false;

        snagTimer = randomInRange(snagTimeMin + (snagTimeMinBonus * multiplier), snagTimeMax + (snagTimeMaxBonus * multiplier));
        step = 1;
        floatX = castX;
        floatY = castY;
        // Keeps the fisher sprite on screen when the cast point is near the left edge.
        if (castX < scaleX(45)) {
            fisherX = 5;
        } else {
            fisherX = castX - scaleX(40);
        }
        floatCast = true;
        if (lureMode) {
            timeLimit = randomInRange(2, 15);
        } else {
            timeLimit = randomInRange(5, 15);
        }
        // fightLimit is how far fightTime may grow, one unit per time step, before the loss checks
        // run.
        fightLimit = randomInRange(fightLimitMin + (fightLimitMinBonus * multiplier), fightLimitMax + (fightLimitMaxBonus * multiplier));
        fightTime = 0;
        fightStep = 1;
        tilt = 55;
        cooldown = randomInRange(20, 100);

        if (game.chosenItems[0] > 0 & game.chosenItems[1] > 0 & game.chosenItems[2] > 0 & game.chosenItems[3] > 0 & game.chosenItems[4] > 0) {
            playSound(filePaths[12]);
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
        // The modulo by (max - min) keeps the result below max, so a caller that wants max itself
        // must pass max + 1.
        return Math.abs(random.nextInt()) % (max - min) + min;
    }

    /**
     * Adds each gauge's rate, scaled for the screen width, to its boost. While reeling, a gauge
     * rises by twice its boost every 10 ticks.
     */
    private void applyBoost() {
        rodBoost += scaleX((10 * rodLoadRate) / 10);
        reelBoost += scaleX((10 * reelLoadRate) / 10);
        lineBoost += scaleX((10 * lineLoadRate) / 10);
    }

    /**
     * While not reeling, a move of 8 scaled pixels that would pass the edge snaps to the edge
     * instead.
     */
    private void moveAimRight() {
        if ((castX <= (bounds[2] - scaleX(8))) & (!reeling)) {
            castX += scaleX(8);
        } else {
            castX = bounds[2];
        }
    }

    private void moveAimUp() {
        if ((castY >= (bounds[1] + scaleY(8))) & (!reeling)) {
            castY -= scaleY(8);
        } else {
            castY = bounds[1];
        }
    }

    private void moveAimDown() {
        if ((castY <= (bounds[3] - scaleY(8))) & (!reeling)) {
            castY += scaleY(8);
        } else {
            castY = bounds[3];
        }
    }

    private void moveAimLeft() {
        if ((castX >= (bounds[0] + scaleX(8))) & (!reeling)) {
            castX -= scaleX(8);
        } else {
            castX = bounds[0];
        }
    }

    /**
     * Maps a screen point inside bounds to one digit of depthGrid. The play area is split into a
     * 10-column by 5-row grid, and depthGrid is read row by row, so it needs at least 50 digit
     * characters.
     */
    private int depthAt(int posX, int posY) {
        int offsetX = posX - bounds[0];
        int offsetY = posY - bounds[1];
        int cell[] = new int[]{0, 0};
        // Each cell is one tenth of the width and one fifth of the height. For example, a scaled
        // width of 205 gives cells 20 pixels wide.
        int cellSize[] = new int[]{((bounds[2] - bounds[0]) / 10), (bounds[3] - bounds[1]) / 5};

        // Dividing by cell size + 1 keeps the far edge from landing in column 10 or row 5. With
        // cells 20 wide, an offset of 100 gives 100 / 21 = column 4.
        cell[0] = (offsetX / (cellSize[0] + 1));
        cell[1] = (offsetY / (cellSize[1] + 1));

        // The column and row are clamped at the top end only, so a point left of or above bounds
        // gives a negative cell and a wrong index.
        if (cell[0] > 9) {
            cell[0] = 9;
        }
        if (cell[1] > 4) {
            cell[1] = 4;
        }

        // The index is row * 10 + column, matching the row-by-row layout. The character must be a
        // decimal digit or Integer.parseInt throws.
        String digitText = String.valueOf(depthGrid.charAt(10 * cell[1] + cell[0]));
        return Integer.parseInt(digitText);
    }


    /**
     * Only acts when not reeling. Idle keys move the aim, start a round, open bait choice or pause.
     * The checks that follow clear any end-of-round screen on the next key press.
     */
    public final void keyPressed(int keyCode) {
        getGameAction(keyCode);

        if (!reeling) {
            int gameAction = getGameAction(keyCode);

            if (!floatCast & !fined & !hooked) {
                if (gameAction == game.keyBindings[1] & !choosingBait) {
                    moveAimDown();
                }




                if (gameAction == game.keyBindings[0] & !choosingBait) {
                    moveAimUp();
                }

                if (gameAction == game.keyBindings[3] & !choosingBait) {
                    moveAimLeft();
                }

                if (gameAction == game.keyBindings[2] & !choosingBait) {
                    moveAimRight();
                }


                if (gameAction == game.keyBindings[4] & !choosingBait) {
                    startRound();
                }

                if (gameAction == game.keyBindings[6]) {
                    if (game.ownedCounts[4] != 0) {
                        openBaitChoice();
                    }
                }

                if (gameAction == game.keyBindings[5]) {
                    paused = true;
                }
            } else {
                if (!hooked) {

                    if (gameAction == game.keyBindings[6]) {
                        if (game.ownedCounts[4] != 0) {
                            openBaitChoice();
                        }
                    }
                    if (gameAction == game.keyBindings[5]) {
                        resetRound();
                    }
                    if (gameAction == game.keyBindings[4] & lureMode) {
                        retrieving = true;
                    }
                } else {
                    if (gameAction == game.keyBindings[5]) {
                        resetRound();
                    }
                    if (gameAction == game.keyBindings[4]) {
                        power = 1;
                        reeling = true;
                        applyBoost();
                        if (!reelStarted) {
                            reelStarted = true;
                        }
                    }
                }
            }

            if (choosingBait) {
                if (gameAction == game.keyBindings[3] & baitChoice > 1) {
                    baitChoice -= 1;
                }

                if (gameAction == game.keyBindings[2] & baitChoice < game.ownedCounts[4]) {
                    baitChoice += 1;
                }

                if (gameAction == game.keyBindings[4]) {
                    confirmBait();
                }

            }

            // Any key press dismisses these result screens. The fishEscaped, lost, notReadyShown and
            // snagged checks below do the same.
            if (rodBroken | lineBroken | reelBroken | fined | snagged) {
                resetRound();
            }


            if (showingCatch) {
                if (gameAction == game.keyBindings[3]) {
                    if (keepSelected) {
                        keepSelected = false;
                    } else {
                        keepSelected = true;
                    }
                }
                if (gameAction == game.keyBindings[2]) {
                    if (keepSelected) {
                        keepSelected = false;
                    } else {
                        keepSelected = true;
                    }
                }
                if (gameAction == game.keyBindings[4]) {
                    keepOrRelease();
                }
            }

            if (fishEscaped) {
                resetRound();
            }

            if (lost) {
                resetRound();
            }



            // notReadyShown is set by paint when the round cannot start, so the next key clears that
            // notice.
            if (notReadyShown) {
                resetRound();
                notReadyShown = false;
            }
            if (snagged) {
                resetRound();
            }
        }



    }

    /**
     * Releasing fire stops reeling and clears the boosts, so gauges go back to draining. Any key
     * release while paused ends the session through resetAll.
     */
    public final void keyReleased(int keyCode) {

        if (!paused) {
            int gameAction = getGameAction(keyCode);


            if (hooked) {
                if (gameAction == game.keyBindings[4]) {
                    power = 0;
                    reeling = false;
                    rodBoost = 0;
                    reelBoost = 0;
                    lineBoost = 0;
                }
            } else {
                if (gameAction == game.keyBindings[4] & lureMode) {
                    retrieving = false;
                }

            }
        } else {
            resetAll();
        }
    }
}
