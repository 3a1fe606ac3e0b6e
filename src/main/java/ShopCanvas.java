/*
 * Draws and drives a shop with six categories in a buy mode and a sell mode, sharing AppState's
 * money, owned lists and counts. Categories 0 to 4 hold gear that can be bought and sold, and
 * category 5 holds licences, which can only be bought. keyPressed changes category, row and
 * scrollOffset, or calls buyItem or sellItem, which set a notice flag, and then repaints. paint
 * reads those fields, draws any notice once and clears its flag. Money is kept as a decimal String
 * and parsed for every check. Tables, texts and scaled layout are loaded once in the constructor,
 * and keyReleased leaves the shop after the exit prompt has been raised.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ShopCanvas extends Canvas {
   private AppState game;
   /**
    * Each notice flag is cleared by paint right after it is drawn, so the message lasts only until
    * the next repaint, and any key press triggers one.
    */
   public boolean showBoughtNotice = false;
   public boolean showNoMoneyNotice = false;
   public boolean inSellMode = false;
   public boolean showSoldNotice = false;
   public boolean showFullNotice = false;
   /**
    * Set by the exit key in either mode. While it is set, paint covers the screen with texts[12],
    * and the next key release leaves the shop.
    */
   public boolean showExitPrompt = false;
   public String[] filePaths;
   /**
    * Tables are indexed by the 1-based row, then by column. Prices are in column 2 for rods, reels
    * and bait, in column 1 for lines and hooks, and in column 3 for licences. Lines keep a full
    * amount in column 2, hooks in column 3, and bait keeps a per-purchase amount in column 1.
    */
   public String[][] rodTable;
   public String[][] reelTable;
   public String[][] lineTable;
   public String[][] hookTable;
   public String[][] baitTable;
   public String[][] licenceTable;
   public String[] texts;
   /**
    * Categories 0 to 4 have owned lists and can be sold. Category 5 is reachable only in buy mode.
    */
   public int category = 0;
   /**
    * Row is 1-based. In buy mode it indexes the category table directly, running from 1 to
    * shopRowCounts[category]. In sell mode row - 1 indexes the owned list of the current category.
    */
   public int row = 1;
   /**
    * This is the sell-mode position across all owned items, counted in category order. It runs
    * from 0 to lastScrollOffset().
    */
   public int scrollOffset = 0;
   /**
    * These start as unscaled coordinates and are overwritten by loadLayout, so loadLayout must run
    * only once or they would be scaled twice.
    */
   public int textX = 120;
   public int line1Y = 75;
   public int line2Y = 125;
   public int line3Y = 175;
   public int footerY = 270;

   public ShopCanvas(AppState game) {
      this.game = game;
      this.setFullScreenMode(true);
      this.loadLayout();
   }

   /**
    * The flag tells AppState.scale which axis to use: true for horizontal coordinates, false for
    * vertical ones, as every call in paint shows.
    */
   private int scaleX(int value) {
      return this.game.scale(value, true);
   }

   private int scaleY(int value) {
      return this.game.scale(value, false);
   }

   private void loadLayout() {
      this.footerY = this.scaleY(this.footerY);
      this.textX = this.scaleX(this.textX);
      this.line1Y = this.scaleY(this.line1Y);
      this.line2Y = this.scaleY(this.line2Y);
      this.line3Y = this.scaleY(this.line3Y);
      // filePaths holds the six table resources in category order 0 to 5, followed by the text
      // resource at index 6.
      ResourceReader parser = new ResourceReader(this.game);
      this.filePaths = parser.readStrings(this.game.resourcePaths[2]);
      this.rodTable = parser.readTable(this.filePaths[0]);
      this.reelTable = parser.readTable(this.filePaths[1]);
      this.lineTable = parser.readTable(this.filePaths[2]);
      this.hookTable = parser.readTable(this.filePaths[3]);
      this.baitTable = parser.readTable(this.filePaths[4]);
      this.licenceTable = parser.readTable(this.filePaths[5]);
      this.texts = parser.readStrings(this.filePaths[6]);
   }

   public final void paint(Graphics g) {
      g.setFont(this.game.font);
      g.setColor(0, 0, 0);
      // The green fill covers the black one. The two white rounded boxes hold the item details and
      // the footer notice at footerY.
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      g.setColor(132, 150, 84);
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      g.setColor(255, 255, 255);
      g.fillRoundRect(this.scaleX(4), this.scaleY(45), this.scaleX(232), this.scaleY(195), 5, 5);
      g.fillRoundRect(this.scaleX(4), this.scaleY(250), this.scaleX(232), this.scaleY(65), 5, 5);
      g.setColor(0, 0, 0);
      // Anchor 24 is RIGHT|TOP, so the money amount is right-aligned at the top edge. The anchors
      // used below are 17 for HCENTER|TOP and 20 for LEFT|TOP.
      g.drawString(this.game.money + this.texts[0], this.scaleX(235), 1, 24);
      if (!this.inSellMode) {
         g.drawString(this.game.categoryNames[this.category], this.scaleX(60), this.scaleY(15), 20);
         if (this.category == 4) {
            g.drawImage(this.game.listImages[this.category], this.scaleX(17), 0, 0);
         } else {
            g.drawImage(this.game.listImages[this.category], this.scaleX(18), 0, 0);
         }

         // Buy mode reads the table row directly. Each price is framed by texts[2] and texts[0],
         // the same suffix as the money line. Lines have no name column, so their first line shows
         // the formatted column-0 value.
         switch(this.category) {
         case 0:
            g.drawString(this.rodTable[this.row][0], this.textX, this.line1Y, 17);
            g.drawString(this.texts[1] + this.game.formatAmount(Integer.parseInt(this.rodTable[this.row][1])), this.textX, this.line2Y, 17);
            g.drawString(this.texts[2] + this.rodTable[this.row][2] + this.texts[0], this.textX, this.line3Y, 17);
            break;
         case 1:
            g.drawString(this.reelTable[this.row][0], this.textX, this.line1Y, 17);
            g.drawString(this.texts[1] + this.game.formatAmount(Integer.parseInt(this.reelTable[this.row][1])), this.textX, this.line2Y, 17);
            g.drawString(this.texts[2] + this.reelTable[this.row][2] + this.texts[0], this.textX, this.line3Y, 17);
            break;
         case 2:
            g.drawString(this.texts[1] + this.game.formatAmount(Integer.parseInt(this.lineTable[this.row][0])), this.textX, this.line1Y, 17);
            g.drawString(this.texts[3] + this.lineTable[this.row][2] + this.texts[4], this.textX, this.line2Y, 17);
            g.drawString(this.texts[2] + this.lineTable[this.row][1] + this.texts[0], this.textX, this.line3Y, 17);
            break;
         case 3:
            g.drawString(this.hookTable[this.row][0], this.textX, this.line1Y, 17);
            g.drawString(this.texts[2] + this.hookTable[this.row][1] + this.texts[0], this.textX, this.line2Y, 17);
            g.drawString(this.texts[5] + this.hookTable[this.row][3], this.textX, this.line3Y, 17);
            break;
         case 4:
            g.drawString(this.baitTable[this.row][0], this.textX, this.line1Y, 17);
            g.drawString(this.texts[2] + this.baitTable[this.row][2] + this.texts[0], this.textX, this.line2Y, 17);
            g.drawString(this.texts[5] + this.baitTable[this.row][1], this.textX, this.line3Y, 17);
            break;
         case 5:
            g.drawString(this.licenceTable[this.row][0], this.textX, this.line1Y, 17);
            g.drawString(this.licenceTable[this.row][1], this.textX, this.line2Y, 17);
            // Column 2, the amount buyItem adds to licenceHours, is shown after integer division
            // by 24, so 50 shows as 2. It is followed by the column-3 price.
            g.drawString(this.texts[6] + String.valueOf(Integer.parseInt(this.licenceTable[this.row][2]) / 24) + " " + this.licenceTable[this.row][3] + this.texts[0], this.textX, this.line3Y, 17);
         }

         // buyItem sets at most one of these three flags per press, so the notices never overlap
         // at footerY.
         if (this.showBoughtNotice) {
            g.drawString(this.texts[7], this.textX, this.footerY, 17);
            this.showBoughtNotice = false;
         }

         if (this.showNoMoneyNotice) {
            g.drawString(this.texts[8], this.textX, this.footerY, 17);
            this.showNoMoneyNotice = false;
         }

         if (this.showFullNotice) {
            g.drawString(this.texts[9], this.textX, this.footerY, 17);
            this.showFullNotice = false;
         }

         if (this.category < 6) {
            // The lower marker appears while a higher row exists, and the upper one while row is
            // above 1, so each shows which scroll key can still move.
            if (this.row < this.game.shopRowCounts[this.category]) {
               g.drawImage(this.game.listImages[9], this.textX - this.scaleX(14), this.scaleY(215), 0);
            }

            if (this.row > 1) {
               g.drawImage(this.game.listImages[8], this.textX - this.scaleX(14), this.scaleY(55), 0);
            }
         }

         if (this.category < 6) {
            g.drawImage(this.game.listImages[7], this.scaleX(45), this.scaleY(8), 0);
         }

         // This marker appears only when keyBindings[3] can still step back to a lower category.
         if (this.category > 0) {
            g.drawImage(this.game.listImages[6], this.scaleX(2), this.scaleY(9), 0);
         }
      } else {
         if (this.showSoldNotice) {
            g.drawString(this.texts[10], this.textX, this.footerY, 17);
            this.showSoldNotice = false;
         }

         g.drawString(this.texts[11], this.scaleX(20), this.scaleY(15), 20);
         // This marker is always drawn in sell mode, because keyBindings[3] there always returns
         // to buy mode.
         g.drawImage(this.game.listImages[6], this.scaleX(2), this.scaleY(9), 0);
         // The sell-mode markers follow scrollOffset across all owned items rather than row,
         // because row restarts at 1 in each category.
         if (this.scrollOffset > 0) {
            g.drawImage(this.game.listImages[8], this.textX - this.scaleX(14), this.scaleY(55), 0);
         }

         if (this.scrollOffset < this.lastScrollOffset()) {
            g.drawImage(this.game.listImages[9], this.textX - this.scaleX(14), this.scaleY(215), 0);
         }

         // With an empty current category, for example when nothing is owned at all, only the
         // header and markers are drawn.
         if (this.game.ownedCounts[this.category] != 0) {
            switch(this.category) {
            case 0:
               // Rods and reels are stored as their table row in String form. The value shown is
               // half the buy price by integer division, so a price of 301 shows 150.
               g.drawString(this.rodTable[Integer.parseInt(this.game.ownedRods.elementAt(this.row - 1).toString())][0], this.textX, this.line1Y, 17);
               g.drawString(this.texts[1] + this.game.formatAmount(Integer.parseInt(this.rodTable[Integer.parseInt(this.game.ownedRods.elementAt(this.row - 1).toString())][1])), this.textX, this.line2Y, 17);
               g.drawString(this.texts[2] + String.valueOf(Integer.parseInt(this.rodTable[Integer.parseInt(this.game.ownedRods.elementAt(this.row - 1).toString())][2]) / 2) + this.texts[0], this.textX, this.line3Y, 17);
               break;
            case 1:
               g.drawString(this.reelTable[Integer.parseInt(this.game.ownedReels.elementAt(this.row - 1).toString())][0], this.textX, this.line1Y, 17);
               g.drawString(this.texts[1] + this.game.formatAmount(Integer.parseInt(this.reelTable[Integer.parseInt(this.game.ownedReels.elementAt(this.row - 1).toString())][1])), this.textX, this.line2Y, 17);
               g.drawString(this.texts[2] + String.valueOf(Integer.parseInt(this.reelTable[Integer.parseInt(this.game.ownedReels.elementAt(this.row - 1).toString())][2]) / 2) + this.texts[0], this.textX, this.line3Y, 17);
               break;
            case 2:
               // Each ownedLines entry holds the table row in [0] and the amount left in [1]. The
               // value is remaining*100/full*price/200, evaluated left to right in integers. With
               // 50 left of 100 and a price of 400: 50*100/100 = 50, times 400 = 20000, over 200 =
               // 100. That is half price scaled by the share left.
               g.drawString(this.texts[1] + this.game.formatAmount(Integer.parseInt(this.lineTable[this.game.ownedLines[this.row - 1][0]][0])), this.textX, this.line1Y, 17);
               g.drawString(this.texts[3] + this.game.ownedLines[this.row - 1][1] + this.texts[4], this.textX, this.line2Y, 17);
               g.drawString(this.texts[2] + String.valueOf(this.game.ownedLines[this.row - 1][1] * 100 / Integer.parseInt(this.lineTable[this.game.ownedLines[this.row - 1][0]][2]) * Integer.parseInt(this.lineTable[this.game.ownedLines[this.row - 1][0]][1]) / 200) + this.texts[0], this.textX, this.line3Y, 17);
               break;
            case 3:
               g.drawString(this.hookTable[this.game.ownedHooks[this.row - 1][0]][0], this.textX, this.line1Y, 17);
               // Hooks use the same formula, with column 3 as the full amount and column 1 as the
               // price.
               g.drawString(this.texts[2] + String.valueOf(this.game.ownedHooks[this.row - 1][1] * 100 / Integer.parseInt(this.hookTable[this.game.ownedHooks[this.row - 1][0]][3]) * Integer.parseInt(this.hookTable[this.game.ownedHooks[this.row - 1][0]][1]) / 200) + this.texts[0], this.textX, this.line2Y, 17);
               g.drawString(this.texts[5] + this.game.ownedHooks[this.row - 1][1], this.textX, this.line3Y, 17);
               break;
            case 4:
               g.drawString(this.baitTable[this.game.ownedBaits[this.row - 1][0]][0], this.textX, this.line1Y, 17);
               g.drawString(this.texts[5] + this.game.ownedBaits[this.row - 1][1], this.textX, this.line3Y, 17);
               // After stacking, a bait amount can exceed one purchase, so the percentage can pass
               // 100. For example, 20 held of 10 per purchase at price 50 gives 200*50/200 = 50.
               // The value goes on line2Y and the amount on line3Y, matching the buy-mode layout.
               g.drawString(this.texts[2] + String.valueOf(this.game.ownedBaits[this.row - 1][1] * 100 / Integer.parseInt(this.baitTable[this.game.ownedBaits[this.row - 1][0]][1]) * Integer.parseInt(this.baitTable[this.game.ownedBaits[this.row - 1][0]][2]) / 200) + this.texts[0], this.textX, this.line2Y, 17);
            }
         }
      }

      // The prompt is drawn last, so it covers everything else on screen.
      if (this.showExitPrompt) {
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
         g.setColor(255, 255, 255);
         g.drawString(this.texts[12], g.getClipWidth() / 2, g.getClipHeight() / 2, 17);
      }

   }

   /**
    * Each gear category first refuses once 10 entries are owned (showFullNotice), then checks the
    * price (showNoMoneyNotice). A successful purchase subtracts the price from the money String
    * and sets showBoughtNotice.
    */
   private void buyItem() {
      switch(this.category) {
      case 0:
         if (this.game.ownedCounts[this.category] < 10) {
            if (Integer.parseInt(this.rodTable[this.row][2]) <= Integer.parseInt(this.game.money)) {
               // The row is stored as a String, and paint and sellItem parse it back to index
               // rodTable.
               this.game.ownedRods.addElement(String.valueOf(this.row));
               ++this.game.ownedCounts[this.category];
               this.game.money = String.valueOf(Integer.parseInt(this.game.money) - Integer.parseInt(this.rodTable[this.row][2]));
               this.showBoughtNotice = true;
               return;
            }

            this.showNoMoneyNotice = true;
            return;
         }

         this.showFullNotice = true;
         return;
      case 1:
         if (this.game.ownedCounts[this.category] < 10) {
            if (Integer.parseInt(this.reelTable[this.row][2]) <= Integer.parseInt(this.game.money)) {
               this.game.ownedReels.addElement(String.valueOf(this.row));
               ++this.game.ownedCounts[this.category];
               this.game.money = String.valueOf(Integer.parseInt(this.game.money) - Integer.parseInt(this.reelTable[this.row][2]));
               this.showBoughtNotice = true;
               return;
            }

            this.showNoMoneyNotice = true;
            return;
         } else {
            this.showFullNotice = true;
            return;
         }
      case 2:
         if (this.game.ownedCounts[this.category] < 10) {
            if (Integer.parseInt(this.lineTable[this.row][1]) <= Integer.parseInt(this.game.money)) {
               // The new entry goes into the first free slot, ownedCounts[2], with its full amount
               // from column 2, and the count then moves past it.
               this.game.ownedLines[this.game.ownedCounts[this.category]][0] = this.row;
               this.game.ownedLines[this.game.ownedCounts[this.category]][1] = Integer.parseInt(this.lineTable[this.row][2]);
               ++this.game.ownedCounts[this.category];
               this.game.money = String.valueOf(Integer.parseInt(this.game.money) - Integer.parseInt(this.lineTable[this.row][1]));
               this.showBoughtNotice = true;
               return;
            }

            this.showNoMoneyNotice = true;
            return;
         } else {
            this.showFullNotice = true;
            return;
         }
      case 3:
         if (this.game.ownedCounts[this.category] < 10) {
            if (Integer.parseInt(this.hookTable[this.row][1]) <= Integer.parseInt(this.game.money)) {
               this.game.ownedHooks[this.game.ownedCounts[this.category]][0] = this.row;
               this.game.ownedHooks[this.game.ownedCounts[this.category]][1] = Integer.parseInt(this.hookTable[this.row][3]);
               ++this.game.ownedCounts[this.category];
               this.game.money = String.valueOf(Integer.parseInt(this.game.money) - Integer.parseInt(this.hookTable[this.row][1]));
               this.showBoughtNotice = true;
               return;
            }

            this.showNoMoneyNotice = true;
            return;
         } else {
            this.showFullNotice = true;
            return;
         }
      case 4:
         // The 10-entry check runs before the stacking search, so with all 10 slots used even a
         // purchase that would stack shows the full notice.
         if (this.game.ownedCounts[this.category] < 10) {
            if (Integer.parseInt(this.baitTable[this.row][2]) <= Integer.parseInt(this.game.money)) {
               int existingSlot = 0;
               if (this.game.ownedCounts[4] != 0) {
                  // Look for a slot already holding this item so the amounts stack
                  for(int slot = 0; slot < this.game.ownedCounts[4]; ++slot) {
                     if (this.game.ownedBaits[slot][0] == this.row) {
                        existingSlot = slot;
                        break;
                     }

                     // This is reset on every non-matching slot, so after the loop it holds the
                     // matching slot or -1. For rows {3,5}, buying 5 gives 1 and buying 7 gives
                     // -1.
                     existingSlot = -1;
                  }

                  if (existingSlot >= 0) {
                     // Stacking adds one purchase's column-1 amount without using a new slot or
                     // changing ownedCounts[4].
                     this.game.ownedBaits[existingSlot][1] += Integer.parseInt(this.baitTable[this.row][1]);
                  } else {
                     this.game.ownedBaits[this.game.ownedCounts[4]][0] = this.row;
                     this.game.ownedBaits[this.game.ownedCounts[4]][1] = Integer.parseInt(this.baitTable[this.row][1]);
                     ++this.game.ownedCounts[4];
                  }
               } else {
                  // With no bait owned, the first purchase goes straight into slot 0.
                  this.game.ownedBaits[this.game.ownedCounts[4]][0] = this.row;
                  this.game.ownedBaits[this.game.ownedCounts[4]][1] = Integer.parseInt(this.baitTable[this.row][1]);
                  ++this.game.ownedCounts[4];
               }

               this.game.money = String.valueOf(Integer.parseInt(this.game.money) - Integer.parseInt(this.baitTable[this.row][2]));
               this.showBoughtNotice = true;
               return;
            }

            this.showNoMoneyNotice = true;
            return;
         } else {
            this.showFullNotice = true;
            return;
         }
      case 5:
         // Category 5 has no owned cap. The purchase only adds licence hours.
         if (Integer.parseInt(this.game.money) >= Integer.parseInt(this.licenceTable[this.row][3])) {
            if (this.row > 0) {
               // Rows 1 to 3 add to licence 0, rows 4 to 6 to licence 1, and so on.
               this.game.licenceHours[(this.row - 1) / 3] = String.valueOf(Integer.parseInt(this.game.licenceHours[(this.row - 1) / 3]) + Integer.parseInt(this.licenceTable[this.row][2]));
            } else {
               this.game.licenceHours[0] = String.valueOf(Integer.parseInt(this.game.licenceHours[0]) + Integer.parseInt(this.licenceTable[this.row][2]));
            }

            this.game.money = String.valueOf(Integer.parseInt(this.game.money) - Integer.parseInt(this.licenceTable[this.row][3]));
            this.showBoughtNotice = true;
            return;
         }

         this.showNoMoneyNotice = true;
      }

   }

   /**
    * keyPressed calls this only when the current category holds an item, and row - 1 selects the
    * sold entry. The refund uses the same formulas paint displays, so the player receives exactly
    * the value shown.
    */
   private void sellItem() {
      int j;
      switch(this.category) {
      case 0:
         this.game.money = String.valueOf(Integer.parseInt(this.game.money) + Integer.parseInt(this.rodTable[Integer.parseInt(this.game.ownedRods.elementAt(this.row - 1).toString())][2]) / 2);
         // Vector removal closes the gap by itself, while the array categories below shift later
         // entries down by hand.
         this.game.ownedRods.removeElementAt(this.row - 1);
         this.showSoldNotice = true;
         this.game.ownedCounts[0] = this.game.ownedCounts[0] - 1;
         break;
      case 1:
         this.game.money = String.valueOf(Integer.parseInt(this.game.money) + Integer.parseInt(this.reelTable[Integer.parseInt(this.game.ownedReels.elementAt(this.row - 1).toString())][2]) / 2);
         this.game.ownedReels.removeElementAt(this.row - 1);
         this.showSoldNotice = true;
         this.game.ownedCounts[1] = this.game.ownedCounts[1] - 1;
         break;
      case 2:
         this.game.money = String.valueOf(Integer.parseInt(this.game.money) + this.game.ownedLines[this.row - 1][1] * 100 / Integer.parseInt(this.lineTable[this.game.ownedLines[this.row - 1][0]][2]) * Integer.parseInt(this.lineTable[this.game.ownedLines[this.row - 1][0]][1]) / 200);

         // Each later entry moves one slot left, keeping owned entries packed at indices 0 to
         // count - 1.
         for(j = this.row - 1; j < this.game.ownedCounts[2]; ++j) {
            this.game.ownedLines[j][0] = this.game.ownedLines[j + 1][0];
            this.game.ownedLines[j][1] = this.game.ownedLines[j + 1][1];
            this.showSoldNotice = true;
         }

         --this.game.ownedCounts[2];
         break;
      case 3:
         this.game.money = String.valueOf(Integer.parseInt(this.game.money) + this.game.ownedHooks[this.row - 1][1] * 100 / Integer.parseInt(this.hookTable[this.game.ownedHooks[this.row - 1][0]][3]) * Integer.parseInt(this.hookTable[this.game.ownedHooks[this.row - 1][0]][1]) / 200);

         for(j = this.row - 1; j < this.game.ownedCounts[3]; ++j) {
            this.game.ownedHooks[j][0] = this.game.ownedHooks[j + 1][0];
            this.game.ownedHooks[j][1] = this.game.ownedHooks[j + 1][1];
            this.showSoldNotice = true;
         }

         --this.game.ownedCounts[3];
         break;
      case 4:
         this.game.money = String.valueOf(Integer.parseInt(this.game.money) + this.game.ownedBaits[this.row - 1][1] * 100 / Integer.parseInt(this.baitTable[this.game.ownedBaits[this.row - 1][0]][1]) * Integer.parseInt(this.baitTable[this.game.ownedBaits[this.row - 1][0]][2]) / 200);

         for(j = this.row - 1; j < this.game.ownedCounts[4]; ++j) {
            this.game.ownedBaits[j][0] = this.game.ownedBaits[j + 1][0];
            this.game.ownedBaits[j][1] = this.game.ownedBaits[j + 1][1];
            this.showSoldNotice = true;
         }

         --this.game.ownedCounts[4];
      }

      this.game.chosenItems[this.category] = 0;
      // The total owned count dropped by one, so the global position moves back one unless it is
      // already 0. Category and row are then realigned to that position.
      if (this.scrollOffset > 0) {
         --this.scrollOffset;
      }

      // Example: with 2 rods, 0 reels and 1 line, viewing the line at scrollOffset 2. After the
      // sale, scrollOffset is 1 and row is 1, so the search finds rods and row becomes 2, the item
      // at position 1. At scrollOffset 0 the view goes to the first owned category instead.
      if (this.row > 1) {
         --this.row;
      } else if (this.scrollOffset > 0) {
         for(j = this.category - 1; j >= 0; --j) {
            if (this.game.ownedCounts[j] > 0) {
               this.category = j;
               break;
            }
         }

         this.row = this.game.ownedCounts[this.category];
      } else {
         this.category = this.firstOwnedCategory();
         this.row = 1;
      }

   }

   /**
    * Returns the lowest gear category that has items, or 0 when none does. Outside sell mode it
    * always returns 0, so keyPressed sets inSellMode before calling it.
    */
   private int firstOwnedCategory() {
      int found = 0;

      for(int i = 0; i < 5; ++i) {
         if (this.inSellMode && this.game.ownedCounts[i] > 0) {
            found = i;
            break;
         }
      }

      return found;
   }

   /**
    * Finds the nearest gear category after the current one (previous false) or before it (previous
    * true) that has items, returning 0 if none is found. Only the forward search resets row to 1.
    * Example: at category 3 with counts[2] 0 and counts[1] 4, going back returns 1, and keyPressed
    * then sets row to 4, that category's last item.
    */
   private int adjacentCategory(boolean previous) {
      int found = 0;
      if (!previous && this.category < 5) {
         for(int i = this.category; i < 5; ++i) {
            // i + 1 reaches 5 on the last pass. An out-of-range lookup is caught and the scan ends
            // with found unchanged.
            try {
               if (this.game.ownedCounts[i + 1] > 0) {
                  this.row = 1;
                  found = i + 1;
                  break;
               }
            } catch (ArrayIndexOutOfBoundsException ignored) {
               ;
            }
         }
      }

      if (previous && this.category > 0) {
         for(int k = this.category; k > 0; --k) {
            if (this.game.ownedCounts[k - 1] > 0) {
               found = k - 1;
               break;
            }
         }
      }

      return found;
   }

   // Total number of owned items minus one, i.e. the last scroll position
   private int lastScrollOffset() {
      int count = 0;

      for(int i = 0; i <= 4; ++i) {
         count += this.game.ownedCounts[i];
      }

      // With nothing owned this gives 0, the same as with one item, so neither scroll key moves.
      if (count > 0) {
         --count;
      }

      return count;
   }

   /**
    * keyBindings 0 and 1 move the row, 2 and 3 change category, 4 buys or sells, and 5 raises the
    * exit prompt.
    */
   public final void keyPressed(int key) {
      // While the game is paused, keys do nothing, not even a repaint.
      if (!this.game.paused) {
         // Bindings are compared with the game action rather than the raw key code.
         int action = this.getGameAction(key);
         if (!this.inSellMode && !this.game.paused) {
            if (action == this.game.keyBindings[1] && this.category < 6 && this.row < this.game.shopRowCounts[this.category]) {
               ++this.row;
            }

            if (action == this.game.keyBindings[0] && this.category < 6 && this.row > 1) {
               --this.row;
            }

            if (action == this.game.keyBindings[2]) {
               // Stepping forward from licences enters sell mode. inSellMode is set before
               // firstOwnedCategory, which would otherwise return 0. The check below then skips
               // the usual increment, so category stays on the one just found.
               if (this.category == 5) {
                  this.category = 0;
                  this.inSellMode = true;
                  this.category = this.firstOwnedCategory();
                  this.row = 1;
               }

               if (this.category < 5 && !this.inSellMode) {
                  ++this.category;
                  this.row = 1;
               }
            }

            if (action == this.game.keyBindings[3] && this.category > 0) {
               --this.category;
               this.row = 1;
            }

            if (action == this.game.keyBindings[4]) {
               this.buyItem();
            }
         } else {
            // In sell mode, keyBindings[3] always returns to buy mode on the licence category and
            // resets the global position.
            if (action == this.game.keyBindings[3]) {
               this.category = 5;
               this.row = 1;
               this.scrollOffset = 0;
               this.inSellMode = false;
            }

            // Scrolling keeps scrollOffset and the category and row pair in step. Moving past a
            // category's last item jumps to the next category with items at row 1. Moving back
            // before row 1 jumps to the previous one's last row.
            if (action == this.game.keyBindings[1] && this.scrollOffset < this.lastScrollOffset()) {
               ++this.scrollOffset;
               if (this.row < this.game.ownedCounts[this.category]) {
                  ++this.row;
               } else if (this.category < 5) {
                  this.category = this.adjacentCategory(false);
                  this.row = 1;
               }
            }

            if (action == this.game.keyBindings[0] && this.scrollOffset > 0) {
               --this.scrollOffset;
               if (this.row > 1) {
                  --this.row;
               } else {
                  this.category = this.adjacentCategory(true);
                  this.row = this.game.ownedCounts[this.category];
               }
            }

            // A non-empty current category is required, so sellItem never indexes an empty list.
            if (action == this.game.keyBindings[4] && this.game.ownedCounts[this.category] > 0) {
               this.sellItem();
            }
         }

         // This runs in both modes, and the prompt appears on the repaint below.
         if (action == this.game.keyBindings[5]) {
            this.showExitPrompt = true;
         }

         this.repaint();
      }

   }

   /**
    * The game action is looked up but not used. Once the exit prompt is up, releasing a key resets
    * category and row and calls switchScreen(6, 2).
    */
   public final void keyReleased(int key) {
      this.getGameAction(key);
      if (this.showExitPrompt) {
         this.category = 0;
         this.row = 1;
         this.game.switchScreen(6, 2);
      }

   }
}
