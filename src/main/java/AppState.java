/*
 * Holds the game's shared state and runs its lifecycle. The constructor sets defaults, then init
 * shows a loading canvas, starts two timers, restores saved progress from ten record stores and
 * picks the first screen. Screens change only through switchScreen: it drops the old screen
 * object, lets loadImages swap in that screen's image sets cut from sprite sheets, then builds and
 * shows the new one. All persistence shares one recordStore handle, so each openStoreAndCount must
 * be followed by closeStore before another store opens. saveAll writes back the same record layout
 * that init reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class AppState {
   public Go midlet;
   public MenuCanvas menuScreen;
   private ListCanvas locationScreen;
   private ResultCanvas baseScreen;
   private ItemListCanvas inventoryScreen;
   private GameScreenCanvas keepnetScreen;
   private GameCanvas fishingScreen;
   private ShopCanvas shopScreen;
   private InfoScreen infoScreen;
   private KeyConfigCanvas keyConfigScreen;
   /**
    * The one store currently open, shared by openStoreAndCount, readRecord, writeRecord and
    * closeStore. It is null when no store is open or the last open failed; then reads return null
    * and writes do nothing.
    */
   private RecordStore recordStore;
   private NameEntryScreen nameEntryScreen;
   private NameEntryForm nameEntryForm;
   private RequestCanvas competitionScreen;
   private ProfileForm registrationScreen;
   private MainForm aboutScreen;
   private LoadingCanvas loadingScreen;
   /**
    * Runs UpdateTask every 5000 ms once init starts it; deleteAllStores cancels it along with
    * tickTimer.
    */
   public Timer clockTimer;
   /**
    * Runs RefreshTask every 10 ms once init starts it.
    */
   public Timer tickTimer;
   public Font font;
   public String playerName;
   public String scoreUrl;
   public String tagText;
   public String baseUrl;
   public String registerUrl;
   public String firstPageUrl;
   public String secondPageUrl;
   public String thirdPageUrl;
   public String entryUrl;
   public String gameCode;
   public String scoreText;
   public String userId;
   public String levelId;
   public String sessionToken;
   /**
    * Record store names, each paired with data by init and saveAll. mainStore holds counts and
    * scores, and settingsStore holds the clock and profile values. rodStore and reelStore hold
    * the two name lists. lineRowStore/lineLengthStore, hookRowStore/hookCountStore and baitRowStore/baitCountStore
    * hold the two columns of ownedLines, ownedHooks and ownedBaits.
    */
   public String mainStore;
   public String settingsStore;
   public String rodStore;
   public String reelStore;
   public String lineRowStore;
   public String hookRowStore;
   public String baitRowStore;
   public String baitCountStore;
   public String hookCountStore;
   public String lineLengthStore;
   public String[] fishNames;
   public String[] fishImagePaths;
   /**
    * Parallel with imagePaths: each path is passed to the resource reader together with the size
    * at the same index; the sprite and icon arrays below pair up the same way.
    */
   public String[] imageSizes;
   public String[] imagePaths;
   public String[] placeImageSizes;
   public String[] placeImagePaths;
   public String[] spriteSizes;
   public String[] spritePaths;
   /**
    * Text table that must be filled before init reads it. Index 1 is the starting money and 2
    * the fallback licence hours. Indexes 3 and 4 are the suffixes used by formatAmount, and 5 is
    * the text returned when an HTTP fetch fails.
    */
   public String[] messages;
   public String[] dataPaths;
   public String[] fishImageSizes;
   public Vector keepnetFish;
   public Vector keepnetWeights;
   public String[] categoryNames;
   public String[] resourcePaths;
   public String loginName;
   public String loginCode;
   public String deviceId;
   public String multiplierText;
   public int screenWidth;
   public int screenHeight;
   public int designWidth;
   public int designHeight;
   public int scaleX;
   public int scaleY;
   public Vector keepnetCodes;
   /**
    * Seven key bindings saved as settings records 9 to 15. An unreadable binding at startup forces
    * the setup screen, and more than one unbound (zero) action leads to screen 11.
    */
   public int[] keyBindings;
   /**
    * Picks which placeImagePaths/placeImageSizes entry supplies the first two sceneImages images when
    * screen 1 loads.
    */
   public int locationIndex;
   /**
    * One string per rodStore record; ownedCounts[0] says how many are kept and saved.
    */
   public Vector ownedRods;
   public Vector ownedReels;
   /**
    * Eleven rows of two ints. Column 0 is stored in lineRowStore and column 1 in lineLengthStore, but only
    * for the first ownedCounts[2] rows.
    */
   public int[][] ownedLines;
   public int[][] ownedHooks;
   /**
    * Twenty-three rows whose columns live in baitRowStore and baitCountStore, bounded by ownedCounts[4].
    */
   public int[][] ownedBaits;
   /**
    * Entry counts for the five lists, in the order ownedRods, ownedReels, ownedLines,
    * ownedHooks, ownedBaits. They are saved as mainStore records 2 to 6 and bound every load and
    * save loop.
    */
   public int[] ownedCounts;
   /**
    * Saved as mainStore records 7 to 11; init resets an entry to 0 whenever the matching list is
    * cut short while loading.
    */
   public int[] chosenItems;
   /**
    * Forty-four values saved as mainStore records 12 to 55.
    */
   public int[] recordWeights;
   public int[] shopRowCounts;
   public int maxCount;
   public String money;
   public int competitionState;
   /**
    * Loading progress, raised by init from 87 to 100 as each store is read.
    */
   public int loadProgress;
   /**
    * In-game hour from 0 to 23, advanced by advanceClock and saved as settings record 1.
    */
   public int clockHour;
   /**
    * Minutes within the hour in steps of 5, from 0 to 55; settings record 2.
    */
   public int clockMinute;
   /**
    * Both cursorIndex and menuOffset return to 0 whenever screen 14 is left and right after the
    * first menu is shown.
    */
   public int cursorIndex;
   public int menuOffset;
   /**
    * Five numeric strings saved as settings records 3 to 7; each drops by one, never below zero,
    * at every hour rollover.
    */
   public String[] licenceHours;
   public int soundOff;
   public int vibrationOff;
   public boolean showingPlayerInfo;
   /**
    * Set by GameScreenCanvas's request thread once the trophy reply has arrived.
    */
   public boolean responseReady;
   /**
    * Set only after init has read every store; until then advanceClock adds no minutes.
    */
   public boolean ready;
   /**
    * True for clockHour 6 through 21 and false for 22 through 5. It is recomputed at startup and
    * on every advanceClock call.
    */
   public boolean daytime;
   public boolean deleting;
   /**
    * True only while writeRecord is running.
    */
   public boolean saving;
   public boolean exiting;
   public boolean paused;
   /**
    * True while switchScreen runs, so refreshScreens leaves screens alone while they are being replaced.
    */
   public boolean switching;
   /**
    * Per-screen image sets built by loadImages: A for screen 3, B for 14, C for 2, D for 1, E for
    * 1 and 2, F for 4 to 6.
    */
   public Image[] locationImages;
   public Image[] menuImages;
   public Image[] baseImages;
   public Image[] baitIcons;
   public Image[] sceneImages;
   public Image[] listImages;
   /**
    * Holds the shared sprite sheet only while loadImages cuts pieces from it, then is cleared so
    * it can be collected.
    */
   public Image sheet;
   /**
    * Stands in for released images in the arrays of a screen that is left.
    */
   public Image placeholderImage;
   /**
    * Loaded for screens 7, 8 and 13 and cleared when one of them is left.
    */
   public Image logoImage;
   /**
    * NameEntryForm's header, made from messages[0] once ResourceLoader has read the texts.
    */
   public Item headerItem;

   /**
    * Sets a default for every field, then calls init, so all defaults must be in place first; init
    * overwrites many of them from the saved stores.
    */
   public AppState(Go midlet) {
      this.playerName = "";
      this.scoreUrl = null;
      this.tagText = null;
      this.baseUrl = null;
      this.registerUrl = null;
      this.firstPageUrl = null;
      this.secondPageUrl = null;
      this.thirdPageUrl = null;
      this.entryUrl = null;
      this.gameCode = null;
      this.scoreText = null;
      this.levelId = null;
      this.sessionToken = "";
      this.mainStore = "sspp";
      this.settingsStore = "aspp";
      this.rodStore = "sssp";
      this.reelStore = "ssss";
      this.lineRowStore = "ssas";
      this.hookRowStore = "sssd";
      this.baitRowStore = "bsss";
      this.baitCountStore = "osss";
      this.hookCountStore = "oosss";
      this.lineLengthStore = "jhhss";
      this.keepnetFish = new Vector();
      this.keepnetWeights = new Vector();
      this.categoryNames = null;
      this.resourcePaths = null;
      this.loginName = "";
      this.loginCode = "";
      this.deviceId = "0";
      this.multiplierText = "0";
      this.designWidth = 240;
      this.designHeight = 320;
      this.scaleX = 1;
      this.scaleY = 1;
      this.keepnetCodes = new Vector();
      this.keyBindings = new int[]{0, 0, 0, 0, 0, 0, 0};
      this.ownedRods = new Vector();
      this.ownedReels = new Vector();
      this.ownedLines = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
      this.ownedHooks = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
      this.ownedBaits = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
      this.ownedCounts = new int[]{0, 0, 0, 0, 0};
      this.chosenItems = new int[]{0, 0, 0, 0, 0};
      this.recordWeights = new int[44];
      this.shopRowCounts = null;
      this.money = "1";
      this.competitionState = 0;
      this.loadProgress = 0;
      // Startup hour when no settings are saved; init falls back to the same 7 when the record
      // cannot be parsed.
      this.clockHour = 7;
      this.clockMinute = 0;
      this.cursorIndex = 0;
      this.menuOffset = 0;
      this.licenceHours = new String[]{"0", "0", "0", "0", "0"};
      this.soundOff = 0;
      this.vibrationOff = 0;
      this.showingPlayerInfo = true;
      this.ready = false;
      this.deleting = false;
      this.saving = false;
      this.exiting = false;
      this.paused = false;
      this.switching = false;
      // The midlet is assigned just before init, which reads midlet.paused and needs it for the
      // Display.
      this.midlet = midlet;
      this.init();
   }

   public final Display getDisplay() {
      return Display.getDisplay(this.midlet);
   }

   /**
    * Flags exiting, clears the current displayable and then hands control to the midlet's ExitGo;
    * deleteAllStores also ends here.
    */
   public final void exit() {
      this.exiting = true;
      this.getDisplay().setCurrent(null);
      this.midlet.ExitGo();
   }

   // Scales a length given for the 240 by 320 design screen by the scaleX or scaleY percentage
   public final int scale(int value, boolean horizontal) {
      return value * (horizontal ? this.scaleX : this.scaleY) / 100;
   }

   // Returns the given percentage of the screen width or height
   public final int scaled(int percent, boolean horizontal) {
      // Integer division rounds down: 50 percent of a 240-wide screen gives 120, and 33 percent of
      // 320 gives 10560/100 = 105.
      return horizontal ? percent * this.screenWidth / 100 : percent * this.screenHeight / 100;
   }

   /**
    * On a fresh start, runs the whole startup sequence. When midlet.paused is set, it only clears
    * the flag, so a resume never reloads stores or starts a second pair of timers.
    */
   private void init() {
      if (!this.midlet.paused) {
         this.loadingScreen = new LoadingCanvas(this);
         this.loadingScreen.show();
         // The ResourceLoader constructor must fill messages and the image tables, since
         // messages[1] is read on the next line and loadImages needs the paths.
         new ResourceLoader(this);
         this.headerItem = new StringItem(null, this.messages[0]);
         this.money = this.messages[1];
         this.clockTimer = new Timer();
         // Both timers fire at once (delay 0): UpdateTask every 5 seconds, RefreshTask every 10
         // ms.
         this.clockTimer.schedule(new UpdateTask(this), 0L, 5000L);
         this.tickTimer = new Timer();
         this.tickTimer.schedule(new RefreshTask(this), 0L, 10L);
         // Shows MenuCanvas (id 14) before any store is read; old id 0 releases nothing.
         this.switchScreen(0, 14);
         this.cursorIndex = 0;
         this.menuOffset = 0;
         boolean needsSetup = false;
         // mainStore layout: record 1 is a marker that saveAll always writes as 0, records 2-6
         // hold ownedCounts, 7-11 hold chosenItems and 12-55 hold recordWeights. A missing or non-numeric
         // record makes readRecord return null, so parseInt throws and that slot falls back to 0.
         if (this.openStoreAndCount(this.mainStore) > 0) {
            int index;
            for(index = 0; index < this.ownedCounts.length; ++index) {
               try {
                  this.ownedCounts[index] = Integer.parseInt(this.readRecord(index + 2));
               } catch (Exception e) {
                  this.ownedCounts[index] = 0;
               }
            }

            for(index = 0; index < this.chosenItems.length; ++index) {
               try {
                  this.chosenItems[index] = Integer.parseInt(this.readRecord(index + 7));
               } catch (Exception e) {
                  this.chosenItems[index] = 0;
               }
            }

            for(index = 0; index < this.recordWeights.length; ++index) {
               try {
                  this.recordWeights[index] = Integer.parseInt(this.readRecord(index + 12));
               } catch (Exception e) {
                  this.recordWeights[index] = 0;
               }
            }
         }

         // Each store is closed before the next opens, because every read goes through the single
         // recordStore field.
         this.closeStore();
         this.loadProgress = 87;
         // settingsStore layout: 1 clockHour, 2 clockMinute, 3-7 licenceHours, 8 playerName,
         // 9-15 keyBindings, 16 money, 17 soundOff, 18 loginName, 19 vibrationOff. An
         // empty or unopenable store counts as no profile, so needsSetup is set.
         if (this.openStoreAndCount(this.settingsStore) > 0) {
            int index;
            try {
               this.clockHour = Integer.parseInt(this.readRecord(1));
            } catch (Exception e) {
               this.clockHour = 7;
            }

            try {
               this.clockMinute = Integer.parseInt(this.readRecord(2));
            } catch (Exception e) {
               this.clockMinute = 0;
            }

            for(index = 0; index < this.licenceHours.length; ++index) {
               try {
                  this.licenceHours[index] = this.readRecord(index + 3).toString();
               } catch (Exception e) {
                  this.licenceHours[index] = this.messages[2];
               }
            }

            try {
               this.playerName = this.readRecord(8).toString();
            } catch (Exception e) {
               this.playerName = "";
            }

            // The first unreadable binding marks the profile as incomplete and ends the loop, leaving
            // later bindings at their current values.
            for(index = 0; index < this.keyBindings.length; ++index) {
               try {
                  this.keyBindings[index] = Integer.parseInt(this.readRecord(index + 9));
               } catch (Exception e) {
                  needsSetup = true;
                  break;
               }
            }

            try {
               this.money = this.readRecord(16).toString();
            } catch (Exception e) {
               this.money = this.messages[1];
            }

            try {
               this.soundOff = Integer.parseInt(this.readRecord(17));
            } catch (Exception e) {
               this.soundOff = 0;
            }

            try {
               this.loginName = this.readRecord(18).toString();
            } catch (Exception e) {
               this.loginName = " ";
            }

            try {
               this.vibrationOff = Integer.parseInt(this.readRecord(19));
            } catch (Exception e) {
               this.vibrationOff = 0;
            }

            // Same hour test as advanceClock, so the flag is correct before the first tick changes
            // the hour.
            if (this.clockHour < 22 & this.clockHour >= 6) {
               this.daytime = true;
            } else {
               this.daytime = false;
            }
         } else {
            needsSetup = true;
         }

         this.closeStore();
         this.loadProgress = 90;
         // Reads as many names as ownedCounts[0] claims. On a read that throws, the count is cut to
         // the names actually loaded and chosenItems[0] is zeroed, so saveAll later writes only those.
         if (this.openStoreAndCount(this.rodStore) > 0) {
            for(int index = 0; index < this.ownedCounts[0]; ++index) {
               try {
                  this.ownedRods.addElement(this.readRecord(index + 1).toString());
               } catch (Exception e) {
                  this.ownedCounts[0] = this.ownedRods.size();
                  this.chosenItems[0] = 0;
                  break;
               }
            }
         }

         this.closeStore();
         this.loadProgress = 92;
         if (this.openStoreAndCount(this.reelStore) > 0) {
            for(int index = 0; index < this.ownedCounts[1]; ++index) {
               try {
                  this.ownedReels.addElement(this.readRecord(index + 1).toString());
               } catch (Exception e) {
                  this.ownedCounts[1] = this.ownedReels.size();
                  this.chosenItems[1] = 0;
                  break;
               }
            }
         }

         this.closeStore();
         this.loadProgress = 94;
         // A failed parse cuts ownedCounts[2] to the rows read so far. An index past the eleven rows
         // also throws into the catch, so a stored count of 15 becomes 11.
         if (this.openStoreAndCount(this.lineRowStore) > 0) {
            for(int index = 0; index < this.ownedCounts[2]; ++index) {
               try {
                  this.ownedLines[index][0] = Integer.parseInt(this.readRecord(index + 1));
               } catch (Exception e) {
                  this.ownedCounts[2] = index;
                  this.chosenItems[2] = 0;
                  break;
               }
            }
         }

         this.closeStore();
         // The second column reuses the possibly shortened ownedCounts[2] and never changes it; after
         // a failure the remaining entries keep their zero defaults.
         if (this.openStoreAndCount(this.lineLengthStore) > 0) {
            for(int index = 0; index < this.ownedCounts[2]; ++index) {
               try {
                  this.ownedLines[index][1] = Integer.parseInt(this.readRecord(index + 1));
               } catch (Exception e) {
                  break;
               }
            }
         }

         this.closeStore();
         this.loadProgress = 96;
         // Same scheme as lineRowStore, applied to ownedHooks and bounded by ownedCounts[3].
         if (this.openStoreAndCount(this.hookRowStore) > 0) {
            for(int index = 0; index < this.ownedCounts[3]; ++index) {
               try {
                  this.ownedHooks[index][0] = Integer.parseInt(this.readRecord(index + 1));
               } catch (Exception e) {
                  this.ownedCounts[3] = index;
                  this.chosenItems[3] = 0;
                  break;
               }
            }
         }

         this.closeStore();
         if (this.openStoreAndCount(this.hookCountStore) > 0) {
            for(int index = 0; index < this.ownedCounts[3]; ++index) {
               try {
                  this.ownedHooks[index][1] = Integer.parseInt(this.readRecord(index + 1));
               } catch (Exception e) {
                  break;
               }
            }
         }

         this.closeStore();
         this.loadProgress = 97;
         // ownedBaits has 23 rows, so ownedCounts[4] is capped at 23 in the same way.
         if (this.openStoreAndCount(this.baitRowStore) > 0) {
            for(int index = 0; index < this.ownedCounts[4]; ++index) {
               try {
                  this.ownedBaits[index][0] = Integer.parseInt(this.readRecord(index + 1));
               } catch (Exception e) {
                  this.ownedCounts[4] = index;
                  this.chosenItems[4] = 0;
                  break;
               }
            }
         }

         this.closeStore();
         if (this.openStoreAndCount(this.baitCountStore) > 0) {
            for(int index = 0; index < this.ownedCounts[4]; ++index) {
               try {
                  this.ownedBaits[index][1] = Integer.parseInt(this.readRecord(index + 1));
               } catch (Exception e) {
                  break;
               }
            }
         }

         this.closeStore();
         this.loadProgress = 100;
         // Raised only once every store has been read, which lets advanceClock start adding
         // minutes.
         this.ready = true;
         // Chooses the next screen. If setup is needed, the menu (14) is replaced by NameEntryForm
         // (10). Otherwise, if more than one of the seven bindings is 0, KeyConfigCanvas (11) opens
         // with old id 0, so the menu object is kept. Example: bindings 1,0,0,1,1,1,1 give
         // unboundCount 2 and switch; a single 0 keeps the menu.
         if (!needsSetup) {
            int unboundCount = 0;

            for(int index = 0; index < this.keyBindings.length; ++index) {
               if (this.keyBindings[index] == 0) {
                  ++unboundCount;
               }
            }

            if (unboundCount > 1) {
               this.switchScreen(0, 11);
            }
         } else {
            this.switchScreen(14, 10);
         }
      } else {
         // Resume path: the flag is cleared and no state is reloaded.
         this.midlet.paused = false;
      }
   }

   /**
    * Amounts of 1000 or more become thousands, a comma, up to three decimals and messages[3];
    * smaller amounts, negatives included, become plain digits plus messages[4]. The end offsets
    * below assume messages[3] is three characters long, so the first length-7 characters are
    * exactly the thousands part. Examples: 12345 gives 12,345, 12340 gives 12,34, 12300 gives
    * 12,3, 12000 gives 12, and 999 gives 999 with messages[4].
    */
   public final String formatAmount(int amount) {
      if (amount >= 1000) {
         String prefix = "";
         String digits = Integer.toString(amount);
         String thousands = Integer.toString(amount / 1000);
         // Joins the thousands, a comma and the last three digits; 1234567 gives 1234,567, since
         // there is no grouping past the first comma.
         String text = thousands + "," + digits.charAt(digits.length() - 3) + digits.charAt(digits.length() - 2) + digits.charAt(digits.length() - 1) + this.messages[3];

         // Copies the thousands part into prefix.
         for(int index = 0; index < text.length() - 7; ++index) {
            prefix = prefix + text.charAt(index);
         }

         // Trailing zeros of the fractional part are dropped
         if (text.charAt(text.length() - 4) == '0') {
            if (text.charAt(text.length() - 5) == '0') {
               return text.charAt(text.length() - 6) == '0' ? prefix + this.messages[3] : prefix + "," + text.charAt(text.length() - 6) + this.messages[3];
            }

            prefix = prefix + "," + text.charAt(text.length() - 6) + text.charAt(text.length() - 5) + this.messages[3];
         } else {
            prefix = prefix + "," + text.charAt(text.length() - 6) + text.charAt(text.length() - 5) + text.charAt(text.length() - 4) + this.messages[3];
         }

         return prefix;
      } else {
         return Integer.toString(amount) + this.messages[4];
      }
   }

   /**
    * Opens the named store, creating it if absent, keeps it as the shared recordStore and returns
    * its record count. A new store returns 0, and so does any failure, which also leaves
    * recordStore null. The field is cleared first so a failed open never leaves the previous
    * handle behind.
    */
   public final int openStoreAndCount(String name) {
      int count;
      try {
         this.recordStore = null;
         this.recordStore = RecordStore.openRecordStore(name, true);
         count = this.recordStore.getNumRecords();
      } catch (RecordStoreFullException e) {
         count = 0;
         this.recordStore = null;
      } catch (RecordStoreNotOpenException e) {
         count = 0;
         this.recordStore = null;
      } catch (RecordStoreException e) {
         count = 0;
         this.recordStore = null;
      }

      return count;
   }

   /**
    * Decodes one record written by writeRecord as a single writeUTF string. Returns null when no
    * store is open, the ID does not exist or the bytes are not a valid UTF string. Numeric callers
    * rely on Integer.parseInt throwing on null to reach their fallback, string callers on
    * toString.
    */
   private String readRecord(int recordId) {
      String value = null;
      if (this.recordStore != null) {
         try {
            byte[] data = this.recordStore.getRecord(recordId);
            // The stream is bounded by the record's own size, so only that record's bytes are
            // decoded.
            int size = this.recordStore.getRecordSize(recordId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data, 0, size);
            DataInputStream dataStream = new DataInputStream(byteStream);
            value = dataStream.readUTF();
         } catch (IOException e) {
         } catch (RecordStoreException e) {
         }
      }

      return value;
   }

   /**
    * Serialises value with writeUTF and replaces the record at recordId; value must be non-null.
    * Nothing is written when no store is open.
    */
   public final void writeRecord(int recordId, String value) {
      if (this.recordStore != null) {
         this.saving = true;
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);

         try {
            dataStream.writeUTF(value);
            this.recordStore.setRecord(recordId, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
         } catch (IOException e) {
         } catch (InvalidRecordIDException e) {
            // The record does not exist yet
            try {
               // addRecord takes the store's next free ID rather than recordId. IDs therefore line
               // up only when missing records are written in ascending order from 1, as saveAll
               // does on a new store.
               this.recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
            } catch (RecordStoreException ignored) {
            }
         } catch (RecordStoreException e) {
         }

         // Every exception above is caught, so the flag is always cleared once a write attempt
         // ends.
         this.saving = false;
      }
   }

   /**
    * Closes the shared store, clears the field and returns true; if the close fails, it returns
    * false and keeps the field. With no store open (a failed open) there is nothing to close.
    */
   public final boolean closeStore() {
      try {
         if (this.recordStore != null) {
            this.recordStore.closeRecordStore();
         }
         this.recordStore = null;
         return true;
      } catch (RecordStoreNotOpenException e) {
         return false;
      } catch (RecordStoreNotFoundException e) {
         return false;
      } catch (RecordStoreException e) {
         System.out.println(e);
         return false;
      }
   }

   /**
    * Wipes all saved progress and quits. Both timers are cancelled first so their tasks cannot
    * reopen a store mid-deletion. Then the ten stores are deleted in turn and exit is called. The
    * first store that cannot be deleted, such as one never created, stops the sequence: exit is
    * skipped and false is returned, with the timers cancelled and deleting still true.
    */
   public final boolean deleteAllStores() {
      boolean deleted;
      try {
         this.deleting = true;
         this.clockTimer.cancel();
         this.tickTimer.cancel();
         RecordStore.deleteRecordStore(this.mainStore);
         RecordStore.deleteRecordStore(this.baitRowStore);
         RecordStore.deleteRecordStore(this.hookCountStore);
         RecordStore.deleteRecordStore(this.hookRowStore);
         RecordStore.deleteRecordStore(this.lineRowStore);
         RecordStore.deleteRecordStore(this.settingsStore);
         RecordStore.deleteRecordStore(this.reelStore);
         RecordStore.deleteRecordStore(this.rodStore);
         RecordStore.deleteRecordStore(this.lineLengthStore);
         RecordStore.deleteRecordStore(this.baitCountStore);
         this.exit();
         this.deleting = false;
         deleted = true;
      } catch (RecordStoreNotFoundException e) {
         System.out.println(e);
         deleted = false;
      } catch (RecordStoreNotOpenException e) {
         System.out.println(e);
         deleted = false;
      } catch (RecordStoreException e) {
         System.out.println(e);
         deleted = false;
      }

      return deleted;
   }

   /**
    * These screens display themselves through their own show method, while the canvases below are
    * made current on the Display directly.
    */
   private void showRegistration() {
      this.registrationScreen.buildForm();
   }

   private void showMenu() {
      this.getDisplay().setCurrent(this.menuScreen);
   }

   private void showLocations() {
      this.getDisplay().setCurrent(this.locationScreen);
   }

   private void showInventory() {
      this.getDisplay().setCurrent(this.inventoryScreen);
   }

   private void showAbout() {
      this.aboutScreen.show();
   }

   private void showKeepnet() {
      this.getDisplay().setCurrent(this.keepnetScreen);
   }

   private void showBase() {
      this.getDisplay().setCurrent(this.baseScreen);
   }

   /**
    * The game canvas is started before it becomes current.
    */
   private void showFishing() {
      this.fishingScreen.resetCooldown();
      this.getDisplay().setCurrent(this.fishingScreen);
   }

   private void showShop() {
      this.getDisplay().setCurrent(this.shopScreen);
   }

   private void showInfo() {
      this.infoScreen.showMenu();
   }

   private void showNameEntryScreen() {
      this.nameEntryScreen.show();
   }

   private void showNameEntryForm() {
      this.nameEntryForm.showMenu();
   }

   private void showKeyConfig() {
      this.getDisplay().setCurrent(this.keyConfigScreen);
   }

   /**
    * Unlike showPlay, this makes the canvas current first and starts it afterwards.
    */
   private void showCompetition() {
      this.getDisplay().setCurrent(this.competitionScreen);
      this.competitionScreen.startLoading();
   }

   /**
    * Writes every persistent value back in the layout init reads, one store at a time through the
    * shared handle. The list loops are bounded by ownedCounts, so ownedRods and ownedReels must hold
    * at least ownedCounts[0] and ownedCounts[1] elements. Records beyond a current count are left in
    * place, not deleted.
    */
   public final void saveAll() {
      this.openStoreAndCount(this.mainStore);
      this.writeRecord(1, Integer.toString(0));

      for(int index = 0; index < this.ownedCounts.length; ++index) {
         this.writeRecord(index + 2, Integer.toString(this.ownedCounts[index]));
      }

      for(int index = 0; index < this.chosenItems.length; ++index) {
         this.writeRecord(index + 7, Integer.toString(this.chosenItems[index]));
      }

      for(int index = 0; index < this.recordWeights.length; ++index) {
         this.writeRecord(index + 12, Integer.toString(this.recordWeights[index]));
      }

      this.closeStore();
      this.openStoreAndCount(this.settingsStore);
      this.writeRecord(1, Integer.toString(this.clockHour));
      this.writeRecord(2, Integer.toString(this.clockMinute));

      int index;
      for(index = 0; index < this.licenceHours.length; ++index) {
         this.writeRecord(index + 3, this.licenceHours[index]);
      }

      // playerName, money, loginName and the licence hours go straight to writeUTF, so
      // they must be non-null here.
      this.writeRecord(8, this.playerName);

      for(index = 0; index < this.keyBindings.length; ++index) {
         this.writeRecord(index + 9, Integer.toString(this.keyBindings[index]));
      }

      this.writeRecord(16, this.money);
      this.writeRecord(17, Integer.toString(this.soundOff));
      this.writeRecord(18, this.loginName);
      this.writeRecord(19, Integer.toString(this.vibrationOff));
      this.closeStore();
      this.openStoreAndCount(this.rodStore);

      int slot;
      for(slot = 0; slot < this.ownedCounts[0]; ++slot) {
         // Names are saved through toString, matching the strings init added from the same
         // records.
         this.writeRecord(slot + 1, this.ownedRods.elementAt(slot).toString());
      }

      this.closeStore();
      this.openStoreAndCount(this.reelStore);

      for(slot = 0; slot < this.ownedCounts[1]; ++slot) {
         this.writeRecord(slot + 1, this.ownedReels.elementAt(slot).toString());
      }

      this.closeStore();
      this.openStoreAndCount(this.lineRowStore);

      for(slot = 0; slot < this.ownedCounts[2]; ++slot) {
         this.writeRecord(slot + 1, Integer.toString(this.ownedLines[slot][0]));
      }

      this.closeStore();
      this.openStoreAndCount(this.lineLengthStore);

      for(slot = 0; slot < this.ownedCounts[2]; ++slot) {
         this.writeRecord(slot + 1, Integer.toString(this.ownedLines[slot][1]));
      }

      this.closeStore();
      this.openStoreAndCount(this.hookRowStore);

      for(slot = 0; slot < this.ownedCounts[3]; ++slot) {
         this.writeRecord(slot + 1, Integer.toString(this.ownedHooks[slot][0]));
      }

      this.closeStore();
      this.openStoreAndCount(this.hookCountStore);

      for(slot = 0; slot < this.ownedCounts[3]; ++slot) {
         this.writeRecord(slot + 1, Integer.toString(this.ownedHooks[slot][1]));
      }

      this.closeStore();
      this.openStoreAndCount(this.baitRowStore);

      for(slot = 0; slot < this.ownedCounts[4]; ++slot) {
         this.writeRecord(slot + 1, Integer.toString(this.ownedBaits[slot][0]));
      }

      this.closeStore();
      this.openStoreAndCount(this.baitCountStore);

      for(slot = 0; slot < this.ownedCounts[4]; ++slot) {
         this.writeRecord(slot + 1, Integer.toString(this.ownedBaits[slot][1]));
      }

      this.closeStore();
   }

   /**
    * Wraps httpGet. An IOException, which can only come from closing the stream or connection
    * there, yields an empty string; any other exception yields messages[5].
    */
   public final String fetchText(String url) {
      String result = "";

      try {
         result = this.httpGet(url);
      } catch (IOException e) {
      } catch (Exception e) {
         result = this.messages[5];
      }

      return result;
   }

   /**
    * Sends a GET and returns the body as text, one byte per character. A non-200 status or an
    * unexpected exception gives messages[5], while a missing connection handler or a refused
    * permission gives an empty string. The finally block closes the stream and connection on every
    * path, including the early returns.
    */
   private String httpGet(String url) throws IOException {
      String result = "";
      HttpConnection connection = null;
      InputStream stream = null;
      StringBuffer buffer = new StringBuffer();

      try {
         connection = (HttpConnection)Connector.open(url);
         connection.setRequestMethod("GET");
         connection.setRequestProperty("Connection", "close");
         connection.setRequestProperty("User-Agent", "killa_bee");
         connection.setRequestProperty("Accept", "text/plain");
         int responseCode = connection.getResponseCode();
         if (responseCode == 200) {
            stream = connection.openDataInputStream();
            int value = 0;

            // read yields 0-255 or -1. With the mapping, 0xC0 (192) becomes char 1040 and 0xFF
            // (255) becomes 1103, while lower bytes pass unchanged. An empty body leaves only the
            // end marker, so the result is an empty string.
            while(value != -1) {
               value = stream.read();
               // Bytes 0xC0-0xFF are Windows-1251 Cyrillic letters
               buffer.append((char)(value >= 192 && value <= 255 ? value + 848 : value));
            }

            // Drops the character appended for the end of stream
            result = buffer.toString().substring(0, buffer.length() - 1);
         } else {
            result = this.messages[5];
         }
      } catch (ConnectionNotFoundException e) {
         return result;
      } catch (SecurityException e) {
         return result;
      } catch (Exception e) {
         return this.messages[5];
      } finally {
         if (stream != null) {
            stream.close();
         }

         if (connection != null) {
            connection.close();
         }

      }

      return result;
   }

   // Percent-encodes text, using Windows-1251 codes for Cyrillic letters
   public static String encodeHex(String text) {
      // Each character becomes '%' plus its code in lowercase hex, at least two digits; 'A' (65)
      // gives %41 and a newline (10) gives %0a.
      StringBuffer buffer = new StringBuffer();

      for(int index = 0; index < text.length(); ++index) {
         // Codes above 848 are shifted down by 848, so 1040 becomes 192 and is sent as %c0; codes
         // of 848 or less pass unchanged.
         char current = text.charAt(index);
         if (current > 848) {
            current = (char)(current - 848);
         }

         // After the shift, 1025 arrives as 177 and is sent as 168, and 1105 arrives as 257 and is
         // sent as 184.
         if (current == 177) {
            current = 168;
         }

         if (current == 257) {
            current = 184;
         }

         buffer.append(current < 16 ? "%0" : "%").append(Integer.toHexString(current));
      }

      return buffer.toString();
   }

   /**
    * Calls update on each of the four screens that currently exist, doing nothing while
    * switchScreen runs. An exception from any update is swallowed and skips the remaining calls
    * this round.
    */
   public final void refreshScreens() {
      if (!this.switching) {
         try {
            if (this.fishingScreen != null) {
               this.fishingScreen.onTick();
            }

            if (this.menuScreen != null) {
               this.menuScreen.refresh();
            }

            if (this.baseScreen != null) {
               this.baseScreen.refresh();
            }

            if (this.competitionScreen != null) {
               this.competitionScreen.refresh();
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Adds five minutes per call while ready. The call that finds 55 rolls to the next hour
    * instead, so an hour takes twelve calls: 0, 5 ... 55, then rollover. On rollover each positive
    * licence counter drops by one and hour 23 wraps to 0, whether or not ready is set. Licence hours
    * must hold integer text, since a parse failure propagates to the caller.
    */
   public final void advanceClock() {
      if (this.clockMinute < 55) {
         if (this.ready) {
            this.clockMinute += 5;
         }
      } else {
         for(int index = 0; index < this.licenceHours.length; ++index) {
            if (Integer.parseInt(this.licenceHours[index]) > 0) {
               this.licenceHours[index] = String.valueOf(Integer.parseInt(this.licenceHours[index]) - 1);
            }
         }

         this.clockMinute = 0;
         if (this.clockHour < 23) {
            ++this.clockHour;
         } else {
            this.clockHour = 0;
         }
      }

      if (this.clockHour < 22 & this.clockHour >= 6) {
         this.daytime = true;
      } else {
         this.daytime = false;
      }

      Runtime.getRuntime().gc();
      System.gc();
   }

   // Frees the images of the screen being left and loads those of the next one
   private void loadImages(int oldScreen, int newScreen) {
      // Everything after the placeholder load sits in one try, so the first failure silently
      // leaves the remaining arrays as they were.
      ResourceReader reader = new ResourceReader(this);

      try {
         // If the placeholder cannot be loaded, placeholderImage keeps its earlier value.
         this.placeholderImage = Image.createImage("/null.png");
      } catch (Exception e) {
      }

      try {
         // Release step, using switchScreen's ids: the screen being left gets placeholder-filled
         // arrays, so its large images can be reclaimed by the gc call below.
         switch(oldScreen) {
         case 1:
            this.baitIcons = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            this.sceneImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            break;
         case 2:
            this.sceneImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            this.baseImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            break;
         case 3:
            this.locationImages = new Image[]{this.placeholderImage, this.placeholderImage};
            break;
         case 4:
            this.listImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            break;
         case 5:
            this.listImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            break;
         case 6:
            this.listImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
            break;
         case 7:
            this.logoImage = null;
            break;
         case 8:
            this.logoImage = null;
            break;
         case 13:
            this.logoImage = null;
            break;
         case 14:
            this.menuImages = new Image[]{this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage, this.placeholderImage};
         }

         System.gc();
         // Scratch buffer reused for every getRGB cut; the largest region, 86 by 47 = 4042 pixels,
         // fits easily. Each cut passes scanlength equal to its width and becomes an image before
         // the buffer is reused.
         int[] pixels = new int[50000];

         switch(newScreen) {
         case 1: {
            // Digits 0-9 are 10 by 18 cells on row y=116 at x = 0, 10 ... 90; the separator is the
            // 2 by 18 strip at x=100.
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            this.sheet.getRGB(pixels, 0, 10, 0, 116, 10, 18);
            Image digit0 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 10, 116, 10, 18);
            Image digit1 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 20, 116, 10, 18);
            Image digit2 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 30, 116, 10, 18);
            Image digit3 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 40, 116, 10, 18);
            Image digit4 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 50, 116, 10, 18);
            Image digit5 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 60, 116, 10, 18);
            Image digit6 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 70, 116, 10, 18);
            Image digit7 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 80, 116, 10, 18);
            Image digit8 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 90, 116, 10, 18);
            Image digit9 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 2, 100, 116, 2, 18);
            Image separator = Image.createRGBImage(pixels, 2, 18, true);
            this.sheet = null;
            // The tile sheet is a grid of 27-pixel cells, with cell (col,row) at x=27*col,
            // y=27*row. The order is not row-major: 0-5 are row 0, 6-11 row 1, 12 is row 2 column
            // 0, 13-18 are row 3, 19-22 row 2 columns 2-5, and 23 row 2 column 1.
            Image tileSheet = reader.loadImage(this.spritePaths[3], this.spriteSizes[3]);
            Image tile0 = Image.createImage(tileSheet, 0, 0, 27, 27, 0);
            Image tile1 = Image.createImage(tileSheet, 27, 0, 27, 27, 0);
            Image tile2 = Image.createImage(tileSheet, 54, 0, 27, 27, 0);
            Image tile3 = Image.createImage(tileSheet, 81, 0, 27, 27, 0);
            Image tile4 = Image.createImage(tileSheet, 108, 0, 27, 27, 0);
            Image tile5 = Image.createImage(tileSheet, 135, 0, 27, 27, 0);
            Image tile6 = Image.createImage(tileSheet, 0, 27, 27, 27, 0);
            Image tile7 = Image.createImage(tileSheet, 27, 27, 27, 27, 0);
            Image tile8 = Image.createImage(tileSheet, 54, 27, 27, 27, 0);
            Image tile9 = Image.createImage(tileSheet, 81, 27, 27, 27, 0);
            Image tile10 = Image.createImage(tileSheet, 108, 27, 27, 27, 0);
            Image tile11 = Image.createImage(tileSheet, 135, 27, 27, 27, 0);
            Image tile12 = Image.createImage(tileSheet, 0, 54, 27, 27, 0);
            Image tile13 = Image.createImage(tileSheet, 0, 81, 27, 27, 0);
            Image tile14 = Image.createImage(tileSheet, 27, 81, 27, 27, 0);
            Image tile15 = Image.createImage(tileSheet, 54, 81, 27, 27, 0);
            Image tile16 = Image.createImage(tileSheet, 81, 81, 27, 27, 0);
            Image tile17 = Image.createImage(tileSheet, 108, 81, 27, 27, 0);
            Image tile18 = Image.createImage(tileSheet, 135, 81, 27, 27, 0);
            Image tile19 = Image.createImage(tileSheet, 54, 54, 27, 27, 0);
            Image tile20 = Image.createImage(tileSheet, 81, 54, 27, 27, 0);
            Image tile21 = Image.createImage(tileSheet, 108, 54, 27, 27, 0);
            Image tile22 = Image.createImage(tileSheet, 135, 54, 27, 27, 0);
            Image tile23 = Image.createImage(tileSheet, 27, 54, 27, 27, 0);
            this.baitIcons = new Image[]{reader.resizeTile(tile0), reader.resizeTile(tile1), reader.resizeTile(tile2), reader.resizeTile(tile3), reader.resizeTile(tile4), reader.resizeTile(tile5), reader.resizeTile(tile6), reader.resizeTile(tile7), reader.resizeTile(tile8), reader.resizeTile(tile9), reader.resizeTile(tile10), reader.resizeTile(tile11), reader.resizeTile(tile12), reader.resizeTile(tile13), reader.resizeTile(tile14), reader.resizeTile(tile15), reader.resizeTile(tile16), reader.resizeTile(tile17), reader.resizeTile(tile18), reader.resizeTile(tile19), reader.resizeTile(tile20), reader.resizeTile(tile21), reader.resizeTile(tile22), reader.resizeTile(tile23)};
            // Screen 1 sceneImages layout: 0-1 are the selected sprite loaded with arguments 1
            // and 3, and 2-3 are spritePaths[1] with 1 and 3. Index 4 is spritePaths[2] with 2,
            // 5 is the separator, and 6-15 are digits 0-9, so digit d sits at d+6.
            this.sceneImages = new Image[]{reader.loadScaledImage(this.placeImagePaths[this.locationIndex], this.placeImageSizes[this.locationIndex], 1), reader.loadScaledImage(this.placeImagePaths[this.locationIndex], this.placeImageSizes[this.locationIndex], 3), reader.loadScaledImage(this.spritePaths[1], this.spriteSizes[1], 1), reader.loadScaledImage(this.spritePaths[1], this.spriteSizes[1], 3), reader.loadScaledImage(this.spritePaths[2], this.spriteSizes[2], 2), reader.resizeImage(separator), reader.resizeImage(digit0), reader.resizeImage(digit1), reader.resizeImage(digit2), reader.resizeImage(digit3), reader.resizeImage(digit4), reader.resizeImage(digit5), reader.resizeImage(digit6), reader.resizeImage(digit7), reader.resizeImage(digit8), reader.resizeImage(digit9)};
            break;
         }
         case 2: {
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            // Panels are 61-pixel squares on row y=54, with panel2 one row taller; panel4 sits at
            // (190,117), and the badge is 40 by 20 at (260,49).
            this.sheet.getRGB(pixels, 0, 61, 0, 54, 61, 61);
            Image panel0 = Image.createRGBImage(pixels, 61, 61, true);
            this.sheet.getRGB(pixels, 0, 61, 62, 54, 61, 61);
            Image panel1 = Image.createRGBImage(pixels, 61, 61, true);
            this.sheet.getRGB(pixels, 0, 61, 125, 54, 61, 62);
            Image panel2 = Image.createRGBImage(pixels, 61, 62, true);
            this.sheet.getRGB(pixels, 0, 61, 187, 54, 61, 61);
            Image panel3 = Image.createRGBImage(pixels, 61, 61, true);
            this.sheet.getRGB(pixels, 0, 40, 260, 49, 40, 20);
            Image badge = Image.createRGBImage(pixels, 40, 20, true);
            this.sheet.getRGB(pixels, 0, 61, 190, 117, 61, 61);
            Image panel4 = Image.createRGBImage(pixels, 61, 61, true);
            this.sheet.getRGB(pixels, 0, 10, 0, 116, 10, 18);
            Image digit0 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 10, 116, 10, 18);
            Image digit1 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 20, 116, 10, 18);
            Image digit2 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 30, 116, 10, 18);
            Image digit3 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 40, 116, 10, 18);
            Image digit4 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 50, 116, 10, 18);
            Image digit5 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 60, 116, 10, 18);
            Image digit6 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 70, 116, 10, 18);
            Image digit7 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 80, 116, 10, 18);
            Image digit8 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 10, 90, 116, 10, 18);
            Image digit9 = Image.createRGBImage(pixels, 10, 18, true);
            this.sheet.getRGB(pixels, 0, 2, 100, 116, 2, 18);
            Image separator = Image.createRGBImage(pixels, 2, 18, true);
            this.sheet = null;
            Image background = reader.loadScaledImage(this.imagePaths[1], this.imageSizes[1], 1);
            // Here the separator is index 0 and digit d sits at d+1, unlike screen 1's layout.
            this.sceneImages = new Image[]{reader.resizeImage(separator), reader.resizeImage(digit0), reader.resizeImage(digit1), reader.resizeImage(digit2), reader.resizeImage(digit3), reader.resizeImage(digit4), reader.resizeImage(digit5), reader.resizeImage(digit6), reader.resizeImage(digit7), reader.resizeImage(digit8), reader.resizeImage(digit9)};
            // baseImages order: the background, then panels 3, 1, 0, 2 and 4, then the badge.
            this.baseImages = new Image[]{background, reader.resizeImage(panel3), reader.resizeImage(panel1), reader.resizeImage(panel0), reader.resizeImage(panel2), reader.resizeImage(panel4), reader.resizeImage(badge)};
            // switchScreen creates a fresh ResultCanvas for screen 2 right after this method
            // returns.
            this.baseScreen = null;
            break;
         }
         case 3: {
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            // The arrow is the 29 by 13 region at (103,117); transform 3 is Sprite.TRANS_ROT180 in
            // MIDP 2.0.
            this.sheet.getRGB(pixels, 0, 29, 103, 117, 29, 13);
            Image arrow = Image.createRGBImage(pixels, 29, 13, true);
            Image arrowRot180 = Image.createImage(arrow, 0, 0, 29, 13, 3);
            this.sheet = null;
            // Index 0 is the placeholder, followed by the arrow and its half-turn copy.
            this.locationImages = new Image[]{this.placeholderImage, reader.resizeImage(arrow), reader.resizeImage(arrowRot180)};
            break;
         }
         case 4: {
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            this.sheet.getRGB(pixels, 0, 29, 103, 117, 29, 13);
            Image arrow = Image.createRGBImage(pixels, 29, 13, true);
            Image arrowRot180 = Image.createImage(arrow, 0, 0, 29, 13, 3);
            this.sheet = null;
            // Screen 4 keeps only the arrow pair, at indices 0 and 1.
            this.listImages = new Image[]{reader.resizeImage(arrow), reader.resizeImage(arrowRot180)};
            break;
         }
         case 5: {
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            this.sheet.getRGB(pixels, 0, 29, 103, 117, 29, 13);
            Image arrow = Image.createRGBImage(pixels, 29, 13, true);
            // Transforms 5 and 6 are Sprite.TRANS_ROT90 and TRANS_ROT270.
            Image arrowRot90 = Image.createImage(arrow, 0, 0, 29, 13, 5);
            Image arrowRot270 = Image.createImage(arrow, 0, 0, 29, 13, 6);
            Image arrowRot180 = Image.createImage(arrow, 0, 0, 29, 13, 3);
            this.sheet = null;
            // Figures are cut from imagePaths[5] at x = 0, 25, 49, 74, 99 and 126, all 35 high and
            // 24 wide except the 27-wide one at 99, so the gaps between them differ.
            Image figureSheet = reader.loadImage(this.imagePaths[5], this.imageSizes[5]);
            Image figure0 = Image.createImage(figureSheet, 0, 0, 24, 35, 0);
            Image figure1 = Image.createImage(figureSheet, 25, 0, 24, 35, 0);
            Image figure2 = Image.createImage(figureSheet, 49, 0, 24, 35, 0);
            Image figure3 = Image.createImage(figureSheet, 74, 0, 24, 35, 0);
            Image figure4 = Image.createImage(figureSheet, 99, 0, 27, 35, 0);
            Image figure5 = Image.createImage(figureSheet, 126, 0, 24, 35, 0);
            // Screens 5 and 6 layout: figures at 0-5, then the arrow turned 270 and 90, unturned,
            // and turned 180, at 6-9.
            this.listImages = new Image[]{reader.resizeTile(figure0), reader.resizeTile(figure1), reader.resizeTile(figure2), reader.resizeTile(figure3), reader.resizeTile(figure4), reader.resizeTile(figure5), reader.resizeImage(arrowRot270), reader.resizeImage(arrowRot90), reader.resizeImage(arrow), reader.resizeImage(arrowRot180)};
            break;
         }
         // Screen 6 builds exactly the same set as screen 5.
         case 6: {
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            this.sheet.getRGB(pixels, 0, 29, 103, 117, 29, 13);
            Image arrow = Image.createRGBImage(pixels, 29, 13, true);
            Image arrowRot90 = Image.createImage(arrow, 0, 0, 29, 13, 5);
            Image arrowRot270 = Image.createImage(arrow, 0, 0, 29, 13, 6);
            Image arrowRot180 = Image.createImage(arrow, 0, 0, 29, 13, 3);
            this.sheet = null;
            Image figureSheet = reader.loadImage(this.imagePaths[5], this.imageSizes[5]);
            Image figure0 = Image.createImage(figureSheet, 0, 0, 24, 35, 0);
            Image figure1 = Image.createImage(figureSheet, 25, 0, 24, 35, 0);
            Image figure2 = Image.createImage(figureSheet, 49, 0, 24, 35, 0);
            Image figure3 = Image.createImage(figureSheet, 74, 0, 24, 35, 0);
            Image figure4 = Image.createImage(figureSheet, 99, 0, 27, 35, 0);
            Image figure5 = Image.createImage(figureSheet, 126, 0, 24, 35, 0);
            this.listImages = new Image[]{reader.resizeTile(figure0), reader.resizeTile(figure1), reader.resizeTile(figure2), reader.resizeTile(figure3), reader.resizeTile(figure4), reader.resizeTile(figure5), reader.resizeImage(arrowRot270), reader.resizeImage(arrowRot90), reader.resizeImage(arrow), reader.resizeImage(arrowRot180)};
            break;
         }
         case 7:
            this.logoImage = reader.loadScaledImage(this.imagePaths[2], this.imageSizes[2], 1);
            break;
         case 8:
            this.logoImage = reader.loadScaledImage(this.imagePaths[2], this.imageSizes[2], 1);
            break;
         // Screens 9 to 12 have no images of their own.
         case 9:
         case 10:
         case 11:
         case 12:
         default:
            break;
         case 13:
            this.logoImage = reader.loadScaledImage(this.imagePaths[2], this.imageSizes[2], 1);
            break;
         case 14: {
            // Screen 14 uses two whole overlay images plus six parts cut from the sheet's top row
            // at y=0. menuImages holds the parts at 0-5 and the overlays at 6-7.
            Image overlayA = reader.loadScaledImage(this.imagePaths[3], this.imageSizes[3], 1);
            Image overlayB = reader.loadScaledImage(this.imagePaths[4], this.imageSizes[4], 1);
            this.sheet = reader.loadImage(this.imagePaths[0], this.imageSizes[0]);
            this.sheet.getRGB(pixels, 0, 49, 0, 0, 49, 54);
            Image part0 = Image.createRGBImage(pixels, 49, 54, true);
            this.sheet.getRGB(pixels, 0, 50, 50, 0, 50, 50);
            Image part1 = Image.createRGBImage(pixels, 50, 50, true);
            this.sheet.getRGB(pixels, 0, 49, 100, 0, 49, 40);
            Image part2 = Image.createRGBImage(pixels, 49, 40, true);
            this.sheet.getRGB(pixels, 0, 30, 150, 0, 30, 30);
            Image part3 = Image.createRGBImage(pixels, 30, 30, true);
            this.sheet.getRGB(pixels, 0, 86, 181, 0, 86, 47);
            Image part4 = Image.createRGBImage(pixels, 86, 47, true);
            this.sheet.getRGB(pixels, 0, 30, 268, 0, 30, 35);
            Image part5 = Image.createRGBImage(pixels, 30, 35, true);
            this.sheet = null;
            this.menuImages = new Image[]{reader.resizeImage(part0), reader.resizeImage(part1), reader.resizeImage(part2), reader.resizeImage(part3), reader.resizeImage(part4), reader.resizeImage(part5), overlayA, overlayB};
         }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Drops oldScreen's object (id 0 drops nothing), lets loadImages swap image sets, then creates
    * and shows the newScreen object; an id outside 1-14 creates nothing. Ids: 1 GameCanvas, 2
    * ResultCanvas, 3 ListCanvas, 4 GameScreenCanvas, 5 ItemListCanvas, 6 ShopCanvas, 7 InfoScreen,
    * 8 ProfileForm, 9 RequestCanvas, 10 NameEntryForm, 11 KeyConfigCanvas, 12 NameEntryScreen, 13
    * MainForm, 14 MenuCanvas.
    */
   public final void switchScreen(int oldScreen, int newScreen) {
      // Raised first so refreshScreens does not update screens whose fields are null or half-built.
      this.switching = true;
      switch(oldScreen) {
      case 1:
         this.fishingScreen = null;
         break;
      case 2:
         this.baseScreen = null;
         break;
      case 3:
         this.locationScreen = null;
         break;
      case 4:
         this.keepnetScreen = null;
         break;
      case 5:
         this.inventoryScreen = null;
         break;
      case 6:
         this.shopScreen = null;
         break;
      case 7:
         this.infoScreen = null;
         break;
      case 8:
         this.registrationScreen = null;
         break;
      case 9:
         this.competitionScreen = null;
         break;
      case 10:
         this.nameEntryForm = null;
         break;
      case 11:
         this.keyConfigScreen = null;
         break;
      case 12:
         this.nameEntryScreen = null;
         break;
      case 13:
         this.aboutScreen = null;
         break;
      case 14:
         this.menuScreen = null;
         // Leaving screen 14 also resets its cursor and offset, so the next MenuCanvas starts from
         // 0.
         this.cursorIndex = 0;
         this.menuOffset = 0;
      }

      // Images load after the old screen is dropped and before the new one is built, so each
      // constructor finds its frame arrays ready.
      this.loadImages(oldScreen, newScreen);
      switch(newScreen) {
      case 1:
         this.fishingScreen = new GameCanvas(this);
         this.showFishing();
         break;
      case 2:
         this.baseScreen = new ResultCanvas(this);
         this.showBase();
         break;
      case 3:
         this.locationScreen = new ListCanvas(this);
         this.showLocations();
         break;
      case 4:
         this.keepnetScreen = new GameScreenCanvas(this);
         this.showKeepnet();
         break;
      case 5:
         this.inventoryScreen = new ItemListCanvas(this);
         this.showInventory();
         break;
      case 6:
         this.shopScreen = new ShopCanvas(this);
         this.showShop();
         break;
      case 7:
         this.infoScreen = new InfoScreen(this);
         this.showInfo();
         break;
      case 8:
         this.registrationScreen = new ProfileForm(this);
         this.showRegistration();
         break;
      case 9:
         this.competitionScreen = new RequestCanvas(this);
         this.showCompetition();
         break;
      case 10:
         this.nameEntryForm = new NameEntryForm(this);
         this.showNameEntryForm();
         break;
      case 11:
         this.keyConfigScreen = new KeyConfigCanvas(this);
         this.showKeyConfig();
         break;
      case 12:
         this.nameEntryScreen = new NameEntryScreen(this);
         this.showNameEntryScreen();
         break;
      case 13:
         this.aboutScreen = new MainForm(this);
         this.showAbout();
         break;
      case 14:
         this.menuScreen = new MenuCanvas(this);
         this.showMenu();
      }

      // Collects whatever the old screen and its images left behind, before switching is cleared.
      System.gc();
      this.switching = false;
   }
}
