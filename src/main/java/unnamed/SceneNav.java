/*
 * Runs a shop dialog in which each offer is paid for by sending one text message through the
 * wireless messaging API, after which the matching reward is granted. The open methods and
 * openChoice set choice (which offer), purchaseMode and a stage, then open the shop screen.
 * update() is called every frame: it rebuilds the popup when textDirty is set, starts the send a
 * few frames after it is requested, and passes keys to handleInput. For a sent offer the path is
 * an offer stage, then startSending (stage 4, result -1), then trySend (result -2 or -3), then
 * progressItem (reward, stage 8), then handleConfirm, which leaves the way the offer's choice
 * requires. All state is static and shared, so cinitclone (run by the static initializer) must
 * fill the arrays before render or update index them, and clears() empties them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lavax.microedition.io.Connector;

/**
 * Shop dialog that sells items and boosts by sending a premium SMS.
 */
public final class SceneNav {
     /**
      * Outcome of the current send: 0 before any send, -1 while sending, -2 after a send that went
      * out, -3 after a failed one; drawButtons, buildStatusText and handleInput all branch on it.
      */
     public static int result = 0;
     /**
      * Dialog stage: 1 list menu, 2 offer picked from the list, 3 offer opened from elsewhere, 4
      * sending or result, 5 notice that blocks an offer, 8 reward granted; 6, 7 and 9 are only
      * drawn and handled here.
      */
     private static int stage = 0;
     private static int prevStage = 0;
     public static String[] itemNames = null;
     public static GameObject hero = null;
     /**
      * Index of the current offer; 0 to 18 are paid offers and index limits, counts and the
      * description switch, while 19 to 22 are notices set by checkUnlock.
      */
     private static int choice = 0;
     public static String[] buttonLabels = null;
     /**
      * Per-offer number of successful sends needed before progressItem grants the reward; indexed
      * by choice, so it needs one entry per offer index 0 to 18.
      */
     public static byte[] limits = null;
     /**
      * Per-offer count of successful sends, raised by recordUse, capped at the limit and reset to
      * 0 when the reward is granted.
      */
     public static byte[] counts = null;
     public static String smsKeyword = null;
     /**
      * Frames counted since startSending; the send waits until this is above 1.
      */
     public static int tickCount = 0;
     private static String text = null;
     public static boolean repaint = false;
     public static boolean textDirty = false;
     public static boolean purchaseMode = false;
     /**
      * Packed item id as type*1000+id, set by buildItemDesc and read later by applyHeroItem, so
      * the description must have been built for the same choice before the reward is applied.
      */
     public static int itemCode = 0;
     /**
      * Packed crit id in the same layout as itemCode; buildItemDesc always resets it to -1, which
      * prints the no-crit line and is passed as-is to addEquipment.
      */
     public static int critCode = 0;
     public static int pendingX = 0;
     public static int pendingY = 0;
     public static String header = null;
     /**
      * Set to 1 by sendSms only after connection.send returns; trySend clears it before each
      * attempt.
      */
     public static int smsSent = 0;
     public static String smsNo = null;
     public static boolean paused = false;
     /**
      * Counts successful sends, but only while Game.trackCharges is true.
      */
     public static int chargeCount = 0;
     public static boolean debugMode = false;
     
    static {
        Static.regClass(21);
        cinitclone();
    }

    /**
     * Opens the list menu at stage 1 with the first entry selected; stage 1 input is not handled
     * in this class's handleInput.
     */
    public static void openIntro(){
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.choice = 0;
        setStage(1);
    	Game.openShopScreen();
    }
    
    /**
     * Opens the revive offer (choice 8) at stage 3 without purchaseMode, so declining goes to
     * declineRevive and success goes to applyRevive after progressItem has added three revives.
     */
    public static void openRevive(){
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.choice = 8;
        setStage(3);
    	Game.openShopScreen();
    }
    
    /**
     * Stores the two target scenes for the choice 9 offer before opening it at stage 3.
     */
    public static void openSelection(int pendingX, int pendingY){
    	SceneNav.pendingX = pendingX;
    	SceneNav.pendingY = pendingY;
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.choice = 9;
        setStage(3);
    	Game.openShopScreen();
    }

    /**
     * Opens the stone offer (choice 6) directly at stage 3, which skips the free-slot check that
     * openChoice runs through checkUnlock.
     */
    public static void openGemUpgrade(){
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.purchaseMode = true;
        SceneNav.choice = 6;
        setStage(3);
    	Game.openShopScreen();
    }
    
    public static void openUnlock(){
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.purchaseMode = true;
        SceneNav.choice = 17;
        setStage(3);
    	Game.openShopScreen();
    }
    
    /**
     * Opens offer 0 with purchaseMode set, so handleConfirm leaves through cancelPurchase even
     * after a grant, and declining also leaves through cancelPurchase.
     */
    public static void openOfferZero(){
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.purchaseMode = true;
        SceneNav.choice = 0;
        setStage(3);
    	Game.openShopScreen();
    }
    
    public static void openShopDiscount(){
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.purchaseMode = true;
        SceneNav.choice = 18;
        setStage(3);
    	Game.openShopScreen();
    }

    /**
     * Maps index 0 to 6 to the weapon offers 10 to 16; any other index leaves choice as it was.
     * The target is kept in hero so applyHeroItem can disable it after the grant.
     */
    public static void openHeroItem(GameObject target, int index){
    	if(index == 0){
    		SceneNav.choice = 10;
    	}else if(index == 1){
    		SceneNav.choice = 11;
    	}else if(index == 2){
    		SceneNav.choice = 12;
    	}else if(index == 3){
    		SceneNav.choice = 13;
    	}else if(index == 4){
    		SceneNav.choice = 14;
    	}else if(index == 5){
    		SceneNav.choice = 15;
    	}else if(index == 6){
    		SceneNav.choice = 16;
    	}
    	SceneNav.hero = target;
    	SceneNav.textDirty = true;
        SceneNav.repaint = true;
        SceneNav.purchaseMode = true;
        setStage(3);
    	Game.openShopScreen();
    }
    
    
    
    /**
     * Clears the dialog flags, flags a pending tip and confirms on the current screen, then
     * returns to Game.returnState; the cast requires that screen to be a GameMenuScreen, otherwise
     * a ClassCastException is thrown.
     */
    private static void confirmPurchase(){
    	SceneNav.purchaseMode = false;
    	SceneNav.textDirty = false;
        SceneNav.repaint = false;
        ((GameMenuScreen) Game.getInstance().currentScreen).hasPendingTip = true;
        ((GameMenuScreen) Game.getInstance().currentScreen).confirm();
        Game.changeState(Game.returnState);
    }
    
    /**
     * Same exit as confirmPurchase, but calls cancel() and sets no tip; used both for declined
     * offers and for offers whose exit path is a cancel.
     */
    private static void cancelPurchase(){
    	SceneNav.purchaseMode = false;
    	SceneNav.textDirty = false;
        SceneNav.repaint = false;
        ((GameMenuScreen) Game.getInstance().currentScreen).cancel();
        Game.changeState(Game.returnState);
    }
    
    /**
     * Public entry so code outside the dialog can close it through the cancel path.
     */
    public static void cancelAll(){
    	cancelPurchase();
    }

    /**
     * Exit after a paid revive: revives the hero, sets phase 4 and resumes the game before
     * restoring the previous state.
     */
    private static void applyRevive(){
    	SceneNav.textDirty = false;
        SceneNav.repaint = false;
        Game.reviveHero();
        Game.setPhase(4);
        Game.setRunning(true);
        Game.changeState(Game.returnState);
    }
 
    /**
     * Exit when the revive offer is declined: Game.reviveDeclined is set so the caller can tell
     * this exit apart from applyRevive.
     */
    private static void declineRevive(){
    	SceneNav.textDirty = false;
        SceneNav.repaint = false;
        Game.reviveDeclined = true;
        Game.clearKeyStates();
        Game.changeState(Game.returnState);
    }

    /**
     * Declining the choice 9 offer goes to scene pendingY. A completed purchase goes through
     * acceptSelection to pendingX with stamina cleared.
     */
    private static void declineSelection(){
    	SceneNav.repaint = false;
        Game.gotoScene(0, SceneNav.pendingY);
        Game.changeState(Game.returnState);
		MenuDialog.reset();
        Game.clearKeyStates();
    }

    /**
     * Success exit of the choice 9 offer: stamina is cleared again, then the game moves to scene
     * pendingX and the menu dialog is reset.
     */
    private static void acceptSelection(){
        Game.stamina=0;
    	SceneNav.repaint = false;
        Game.gotoScene(0, SceneNav.pendingX);
        Game.changeState(Game.returnState);
		MenuDialog.reset();
    }
    
    /**
     * Only for the choice 9 offer: clears stamina as soon as the send count reaches the limit, so
     * it is already zero before progressItem runs.
     */
    private static void checkStaminaReset(){
    	  if (SceneNav.choice == 9) {
              if (counts[SceneNav.choice] >= limits[SceneNav.choice]) {
                 Game.stamina=0;
              }
              reportSms();
           }
    }

    /**
     * Draws the screen, the 320x360 frame, the current panel content and then the stage's button
     * labels on top.
     */
    public static void render(Graphics graphics) {
        Sprite.paintScreen(graphics);
        Game.panel.drawFrame(graphics, 2, 0, 0, 320, 360, 0x457999);
        Game.panel.paintCurrent(graphics);
        drawButtons(graphics);
    }

    /**
     * Rebuilds the popup for the current stage only when textDirty is set, then runs the delayed
     * send, then reads keys; stages 2, 3 and 5 show the offer or notice text, 4 and 8 show send
     * status, and 9 shows the success line.
     */
    public final void update() {
       if (stage == 1) {
          if (SceneNav.textDirty) {
             SceneNav.textDirty = false;
             // Shows itemNames as the shop list with the current choice selected; itemNames has
             // seven entries, so only offers 0 to 6 appear here.
             MenuDialog.showListMenu("<Cửa hàng>", itemNames, SceneNav.choice, 0);
          }
       } else if (stage != 2 && stage != 5) {
          if (stage == 3) {
             if (SceneNav.textDirty) {
                SceneNav.textDirty = false;
                String description = buildDescription();
                MenuDialog.showPopup(description, 300, 362-40, 16777215, true);
             }
          } else if (stage != 4 && stage != 8) {
             if (stage == 9 && SceneNav.textDirty) {
                SceneNav.textDirty = false;
                String message = buildSuccessText();
                MenuDialog.showPopup(message, 300, 362-40, 16777215, true);
             }
          } else if (SceneNav.textDirty) {
             SceneNav.textDirty = false;
             String status = buildStatusText();
             MenuDialog.showPopup(status, 300, 362-40, 16777215, true);
          }
       } else if (SceneNav.textDirty) {
          SceneNav.textDirty = false;
          String description = buildDescription();
          MenuDialog.showPopup(description, 300, 362-40, 16777215, true);
       }

       // sending starts a couple of frames after the "sending" popup is shown
       if(SceneNav.result==-1){
    	   // Trace: the key press sets tickCount to 0; the next update sees 0 and counts to 1, the
    	   // one after sees 1 and counts to 2, and the third sees 2 and sends, so the sending
    	   // popup has been drawn first. trySend changes result from -1, so this runs once per
    	   // request.
    	   if (tickCount > 1) {
    		   trySend(SceneNav.smsKeyword);
   		   }

   		  tickCount++;
       }
       
       // Runs after the send check, so a send that succeeds in this frame is seen by handleInput
       // in the same frame.
       handleInput();
    }

      /**
       * Opens offer idx from the list at stage 2, then lets checkUnlock replace it with a notice
       * at stage 5 when the reward could not be used.
       */
      public static void openChoice(int idx) {
          SceneNav.textDirty = true;
          SceneNav.choice = idx;
          setStage(2);
          checkUnlock();
      }

      /**
       * Anchors 36 and 40 match Graphics BOTTOM|LEFT and BOTTOM|RIGHT, so each stage shows at most
       * a left and a right label taken from buttonLabels by index.
       */
      private static void drawButtons(Graphics graphics) {
          switch (stage) {
              case 1:
                  drawButton(graphics, buttonLabels[0], 36);
                  drawButton(graphics, buttonLabels[2], 40);
                  return;
              case 2:
                  drawButton(graphics, buttonLabels[4], 36);
                  drawButton(graphics, buttonLabels[5], 40);
                  return;
              case 3:
                  drawButton(graphics, buttonLabels[4], 36);
                  drawButton(graphics, buttonLabels[5], 40);
                  return;
              case 4:
                  // After a failure the labels are retry and cancel, after success only exit;
                  // while sending (result -1) no label is drawn.
                  if (result == -3) {
                      drawButton(graphics, buttonLabels[6], 36);
                      drawButton(graphics, buttonLabels[3], 40);
                      return;
                  }
                  if (result == -2) {
                      drawButton(graphics, buttonLabels[2], 40);
                      return;
                  }
                  break;
              case 5:
                  drawButton(graphics, buttonLabels[2], 40);
                  return;
              case 6:
                  drawButton(graphics, buttonLabels[7], 36);
                  drawButton(graphics, buttonLabels[2], 40);
                  return;
              case 7:
                  drawButton(graphics, buttonLabels[7], 36);
                  drawButton(graphics, buttonLabels[8], 40);
                  break;
              case 8:
                  drawButton(graphics, buttonLabels[2], 40);
                  return;
              case 9:
            	  drawButton(graphics, buttonLabels[4], 36);
                  drawButton(graphics, buttonLabels[5], 40);
                  return;
              default:
                  break;
          }
      }

      // remembers the previous stage unless leaving the result stage
      private static void setStage(int next) {
          // Skipping stage 4 keeps prevStage on the offer stage, so progressItem can return there
          // after a send that has not yet reached the limit.
          if (SceneNav.stage != 4) {
              prevStage = SceneNav.stage;
          }
          SceneNav.stage = next;
          // Key state is cleared on every stage change.
          Game.clearKeyStates();
      }

      private static void drawButton(Graphics graphics, String label, int anchor) {
          Painter.drawText(graphics, label, -1, -16777216, 5, 5, 310, 350, 0, anchor);
      }

      /**
       * Key code 0x20000 starts a send and 0x40000 backs out in the offer stages; the back-out
       * path depends on choice, checked in the order 9, 8, purchaseMode, weapon offers, and
       * otherwise returns to the list.
       */
      private void handleInput() {
          switch (stage) {
              case 1:
                  return;
              case 2:
                  if (Game.isKeyPressed(0x20000)) {
                      startSending();
                  } else if (Game.isKeyPressed(0x40000)) {
                      SceneNav.textDirty = true;
                      setStage(1);
                  }
                  return;
              case 3:
              case 9:
            	  if (Game.isKeyPressed(0x20000)) {
                      startSending();
            	  } else if (Game.isKeyPressed(0x40000)) {
                      if(SceneNav.choice == 9){
                    	  declineSelection();
                    	  return;
                      }else if(SceneNav.choice == 8){
                    	  declineRevive();
                    	  return;
                      }else if(SceneNav.purchaseMode){
                    	  cancelPurchase();
                    	  return;
                      }else if(isHeroItem(SceneNav.choice)){
                    	  cancelPurchase();
                    	  return;
                      } 
                      SceneNav.textDirty = true;
                      setStage(1);
                  }
                  return;
              case 4:
                  // A failed send keeps the offer's keys: 0x20000 retries through startSending and
                  // 0x40000 backs out exactly as in stages 3 and 9.
                  if (result == -3) {
                      if (Game.isKeyPressed(0x20000)) {
                          startSending();
                      } else if (Game.isKeyPressed(0x40000)) {
                          if(SceneNav.choice == 9){
                        	  declineSelection();
                        	  return;
                          }else if(SceneNav.choice == 8){
                        	  declineRevive();
                        	  return;
                          }else if(SceneNav.purchaseMode){
                        	  cancelPurchase();
                        	  return;
                          }else if(isHeroItem(SceneNav.choice)){
                        	  cancelPurchase();
                        	  return;
                          }
                          SceneNav.textDirty = true;
                          setStage(1);
                      }
                  } else if (result == -1) {
                	  return;
                  } else {
                      // Reached when result is -2 (or 0) and needs no key, so the reward is
                      // granted in the same frame the send succeeds.
                      progressItem();
                  }
                  return;
              case 5:
                  // Any key closes a notice and returns to the list with the first entry selected.
                  if (Game.isAnyKeyPressed()) {
                      SceneNav.textDirty = true;
                      SceneNav.choice = 0;
                      setStage(1);
                      return;
                  }
                  break;
              case 8:
                  if (Game.isAnyKeyPressed()) {
                      handleConfirm();
                      return;
                  }
                  break;
              default:
                  return;
          }
      }
      
      /**
       * True only for the seven weapon offers 10 to 16.
       */
      private static boolean isHeroItem(int choice){
    	  if(choice == 10 || choice == 11 || choice == 12 || choice == 13 || choice == 14 || choice == 15 || choice == 16){
    		  return true;
    	  }
    	  return false;
      }
      
      /**
       * Builds a weapon offer text: the name and tagline come from choice, and itemCode is split
       * into type and id, for example 1018 gives type 1, id 18. Each base stat line shows the base
       * value plus the bonus from Registry.getEnhanceBonus at level 8, matching the +8 in the
       * name.
       */
      private static String buildItemDesc(int choice){
    	  String item = "";
    	  itemCode = 1017;
    	  critCode = -1;
    	  String COLOR_GENERAL = "`cffb128";
    	  int tp = 1, id = 17;
    	  if(choice == 10){
    		  itemCode = 1017;
    		  tp = itemCode/1000;
    	        id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Binh khí Thiên Đường" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<Vũ khí được tôi luyện bởi quỷ dữ>\n`d";
    	  }
    	  else if(choice == 11){
    		  itemCode = 1018;
    		  tp = itemCode/1000;
    	        id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Binh khí Lôi Nhẫn" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<Sử dụng sấm sét>\n`d";
    	  }
    	  else if(choice == 12){
    		  itemCode = 1019;
    		  tp = itemCode/1000;
	          id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Súng Thăng Thiên" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<sử dụng sức mạnh của lửa>\n`d";
    	  }
    	  else if(choice == 13){
    		  itemCode = 1020;
    		  tp = itemCode/1000;
	          id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Binh khí Huyền Vũ" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<Dùng sức mạnh của nước>\n`d";
    	  }
    	  else if(choice == 14){
    		  itemCode = 1021;
    		  tp = itemCode/1000;
	          id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Binh khí Bạch Hổ" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<Dùng sức mạnh và bản năng của loài thú>\n`d";
    	  }
    	  else if(choice == 15){
    		  itemCode = 1022;
    		  tp = itemCode/1000;
	          id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Binh khí Thanh Long" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<Dùng sức mạnh thần bí của loài rồng>\n`d";
    	  }
    	  else if(choice == 16){
    		  itemCode = 1023;
    		  tp = itemCode/1000;
	          id = itemCode%1000;
    		  item =  COLOR_GENERAL + "`sH"+"Binh khí Vương" + "(+8)" + "\n`d";
    		  item = item + COLOR_GENERAL + "\n`sH<Dùng sức mạnh của thiên nhiên, hợp nhất núi và sông>\n`d";
    	  }
 
          String COLOR_ATTRIBUTE = "`cff00c6";
          // Any choice outside 10 to 16 keeps the defaults, type 1 and id 17, while item stays
          // empty.
          short count = Registry.getBaseStatCount(tp, id);

          System.out.println(new StringBuffer().append("  count ").append(count).toString());
          // One line per base stat; a count of 0 prints no stat lines and goes straight to the
          // crit line.
          for (int i=0; i<count; i++) {
        	  short bias = Registry.getBaseStatValue(tp, id, i);
        	  int attr=Registry.getEnhanceBonus( Registry.getBaseStatType(tp, id, i), tp, Registry.getItemLevel(tp, id), 8);
              item=item+COLOR_ATTRIBUTE + "\n`sH" + GameMenuScreen.getStatName(Registry.getBaseStatType(tp, id, i)) + ":";
              item=item+(bias+attr) + "\n`d";
          }
          item+="\n`sHCrit:";

          // critCode was set to -1 above, so this method always takes the no-crit branch.
          if (critCode == -1) {
        	  item+="không\n`d";
          } else {
        	  item += "("+Registry.getNameById(critCode)+")";
              int stp = critCode / 1000;
              int sid = critCode % 1000;
        	  item = item + Registry.getDescription(stp, sid) + "\n`d";
          }
          
    	  return item;
      }

      /**
       * Builds the offer text for the current choice: paid offers get their description followed
       * by buildPriceLine, and notices 19 to 22 get red text with no price. Any other index leaves
       * text empty, so the result is just the header.
       */
      private static String buildDescription() {
          text = "";
          String COLOR_GENERAL = "`c9de32e";
          switch(choice){
	          case 0:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHNhận được 10.000 lượng bạc\n" + 
				  "`sH(mở gấp đôi tiền \n" +
				  "`sH10.000 thành 20.000)\n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 1:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHTăng đầy máu liên tiếp 5 lần.\n`d"; 
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 2:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHTrang bị Triệu Vân,\n" +
		        	"`sHloại trang bị có một không hai\n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 3:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHTăng gấp đôi kinh nghiệm,\n"
	        	  		+ "`sHgiúp thăng cấp nhanh chóng.\n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 4:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHTăng gấp đôi Gold\n`sH（Mua gold được tăng gấp đôi）. \n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 5:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHThăng liên tục 3 cấp.\n`d"; 
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 6:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHNhận được 3 viên đá cường hóa siêu cấp,\n`d"
	        			  +"`sHtỉ lệ thành công 100%.\n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 7:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sH重新配置属性技能点,体验别样游戏乐趣!`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 8:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHChết tự động hồi sinh 3 lần.\n`d"; 
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 9:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHĐiêu thuyền có ánh mắt rất\n`sHhút hồn,bạn muốn tin cô ấy,\n "
	        	  		+"`sHhay biết rõ sự thật?\n`sH(Mở các cửa ải)\n`d";
	        	  text = text + buildPriceLine(choice);
	        	  break;
	          case 10:
	        	  text += blankPrefix()+buildItemDesc(choice);
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 11:
	        	  text += blankPrefix()+buildItemDesc(choice);  
	        	  text = text + buildPriceLine(choice);
	        	  break;
	          case 12:
	        	  text += blankPrefix()+buildItemDesc(choice); 
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 13:
	        	  text += blankPrefix()+buildItemDesc(choice);
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 14:
	        	  text += blankPrefix()+buildItemDesc(choice);
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 15:
	        	  text += blankPrefix()+buildItemDesc(choice);
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 16:
	        	  text += blankPrefix()+buildItemDesc(choice);
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 17:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHau khi mở chức năng,\n" +
      		  "`sHkhảm đá vào đồ vật,\n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 18:
	        	  text += blankPrefix()+COLOR_GENERAL +"`sHMua đồ vật trong cửa \n"+
	        	  		"`sHhàng giảm giá 70%.\n`d";
	        	  text = text + buildPriceLine(choice); 
	        	  break;
	          case 19:
	        	  text += "`cff0000"+"`sHHành trang của bạn không đủ\n`d";
	        	  text += "\n";
	        	  text += "\n`sHXin vui lòng để ra hai ô trống trong hành trang!\n`d";
	        	  text += "\n";
	        	  break;
	          case 20:
	        	  text += "`cff0000"+"`sHHành trang của bạn không đủ\n`d";
	        	  text += "\n";
	        	  text += "\n`sHXin vui long để ra 3 ô trống!\n`d";
	        	  text += "\n";
	        	  break;
	          case 21:
	        	  text += "`cff0000"+"`sHBắt đầu\n`d";
	        	  text += "\n";
	        	  break;
	          case 22:
	        	  text += "`cff0000"+"`sHĐẳng cấp của bạn đã đạt mức tối đa\n`d";
	        	  text += "\n";
	        	  break;
          }
          
          System.out.println(new StringBuffer().append("flag========").append(debugMode).toString());
          // header is empty unless debugMode is on, in which case a fixed banner replaces it; the
          // result is always header followed by text.
          if(debugMode){
        	  header=("真三国之无双战记游戏动漫电子书游戏攻略提醒您：\n");
          }
          System.out.println(new StringBuffer().append("gameStr + text=====").append(header).append(text).toString());
 
          return new StringBuffer().append(header).append(text).toString();
      }

      /**
       * Status popup text for stages 4 and 8, picked by result; a result of 0 gives an empty
       * string.
       */
      private static String buildStatusText() {
          text = "";
          String COLOR_GENERAL = "`c9de32e";
          switch(result){
	          case -3:
	        	  text = text + COLOR_GENERAL +"`sHHoạt động thất bại  \n`d"; 
	        	  
	        	  text += "\n";
	        	  break;
	          case -2:
	        	  text = text + COLOR_GENERAL +"`sHThành công \n`d"; 
	        	  text += "\n";
	        	  text = text+"\n`cff0000`sH Hãy chú ý lưu trữ\n`d";
	        	  text += "\n";
	        	  break;
	          case -1:
	        	  text = text + COLOR_GENERAL +"`sHĐang gửi...\n`d"; 
	        	  text += "\n";
	        	  text = text+"\n`sHXin vui lòng đợi\t!\n`d";
	        	  text += "\n";
	        	  break; 
	        	  
          }
          return text;
      }

      private static String buildSuccessText() {
          text = "";
          String COLOR_GENERAL = "`c9de32e";
          text = text + COLOR_GENERAL +"`sHThành công \n`d";
          return text;
      }

      // shows a notice instead of the offer when the purchase cannot be used
      private static void checkUnlock() {
         int freeSlots;
         switch (choice) {
            case 2:
               if ((freeSlots = Game.player.getFreeSlots()) < 2) {
                  choice = 19;
                  setStage(5);
                  return;
               }
               break;
            case 3:
               if (Game.expMultiplier > 1) {
                  choice = 21;
                  setStage(5);
                  return;
               }
               break;
            case 4:
               if (Game.goldMultiplier > 1) {
                  choice = 21;
                  setStage(5);
                  return;
               }
               break;
            case 5:
               // No return here, but the following break has the same effect.
               if (Game.player.level >= 99) {
                  choice = 22;
                  setStage(5);
               }
               break;
            case 6:
               if ((freeSlots = Game.player.getFreeSlots()) < 3) {
                  choice = 20;
                  setStage(5);
                  return;
               }
               break;
            default:
               return;
         }
      }

      /**
       * Below the limit, returns to the offer stage so another send can be made. At the limit, the
       * count is reset, the stage moves to 8 and the reward for choice is applied. With every
       * limit at 1, one success goes from counts 0 to 1, which reaches the limit and grants at
       * once.
       */
      private static void progressItem() {
          if (counts[choice] < limits[choice]) {
              SceneNav.textDirty = true;
              setStage(prevStage);
          } else {
              counts[choice] = 0;
              SceneNav.textDirty = true;
              setStage(8);
              switch(choice){
	              case 0:
	            	  grantGold();
	            	  break;
	              case 1:
	            	  grantFiveRevives();
	            	  break;
	              case 2:
	            	  grantTwoItems();
	            	  break;
	              case 3:
	            	  doubleExp();
	            	  break;
	              case 4:
	            	  doubleGold();
	            	  break;
	              case 5:
	            	  grantLevels();
	            	  break;
	              case 6:  
	            	  grantThreeStones();
	            	  break;
	              case 7:
	            	  resetSkills();
	            	  break;
	              case 8:
	            	  // The revive offer adds three revives here, before handleConfirm leaves
	            	  // through applyRevive.
	            	  Game.reviveCount += 3;
	            	  break;
	              case 9:
	            	  // Clears stamina for the choice 9 offer, which checkStaminaReset may already
	            	  // have done during the send.
	            	  Game.stamina = 0;
	            	  break;
	              case 10:
	            	  applyHeroItem();
	            	  break;
	              case 11:
	            	  applyHeroItem();
	            	  break;
	              case 12:
	            	  applyHeroItem();
	            	  break;
	              case 13:
	            	  applyHeroItem();
	            	  break;
	              case 14:
	            	  applyHeroItem();
	            	  break;
	              case 15:
	            	  applyHeroItem();
	            	  break;
	              case 16:
	            	  applyHeroItem();
	            	  break;
	              case 17:
	            	  unlockGems();
	            	  break;
	              case 18:
	            	  grantShopDiscount();
	            	  break;
              }
          }
          reportSms();

      }

      /**
       * Exit after the reward, chosen by choice: 6 with purchaseMode and 10 to 16 confirm, 0 with
       * purchaseMode, 17 and 18 cancel, 9 goes to pendingX, 8 revives, and all other offers return
       * to the list.
       */
      private static void handleConfirm() {
         if (SceneNav.choice == 6 && purchaseMode) {
            confirmPurchase();
            return;
         } else if (SceneNav.choice == 0 && purchaseMode) {
            cancelPurchase();
            return;
         } else {
        	 if(SceneNav.choice == 9){
        		 acceptSelection();
        		 return;
        	 } else if(SceneNav.choice == 8){
        		 applyRevive();
        		 return;
        	 } else if(SceneNav.choice == 17){
        		 cancelPurchase();
        		 return;
        	 } else if(SceneNav.choice == 18){
        		 cancelPurchase();
        		 return;
        	 } else if(SceneNav.choice == 10 || SceneNav.choice == 11 || SceneNav.choice == 12 || SceneNav.choice == 13 || SceneNav.choice == 14 || SceneNav.choice == 15 || SceneNav.choice == 16){
        		 confirmPurchase();
        		 return;
        	 }
 
            SceneNav.textDirty = true;
            setStage(1);
            return;
         }
      }
      
      /**
       * Adds three stones only when at least three slots are free; with fewer free slots nothing
       * is added.
       */
      private static void grantThreeStones(){
    	  int freeSlots;
          if ((freeSlots = Game.player.getFreeSlots()) >= 3) {
        	  Game.player.addItem(4, 9, 1);
        	  Game.player.addItem(4, 9, 1);
        	  Game.player.addItem(4, 9, 1);
          } 
      }

      private static void grantFiveRevives() {
          Game.reviveCount+=5;
      }

      private static void grantGold() {
          Game.player.addMoney(10000);
      }

      /**
       * Adds two items with the type numbers 2 and 3, so checkUnlock asks for two free slots
       * before this offer.
       */
      private static void grantTwoItems() {
    	  Game.player.addItem(2, 9, 1);
    	  Game.player.addItem(3, 9, 1);
      }

      /**
       * Fixed value, not a multiplication, so a second purchase leaves the multiplier at 2;
       * checkUnlock blocks the offer while the value is above 1.
       */
      private static void doubleExp() {
    	  Game.expMultiplier=2;
      }
      
      private static void doubleGold() {
    	  Game.goldMultiplier=2;
      }

      /**
       * Adds three levels with a cap at 99, for example 97 becomes 100 and then 99. The player's
       * stats are then recalculated and the next level's experience target reset for the new
       * level.
       */
      private static void grantLevels() {
          Game.player.level += 3;
          if(Game.player.level >= 99){
        	  Game.player.level = 99;
          }
          Game.player.applyLevelUp();
          Game.player.refreshStats();
          Game.player.nextLevelExp = Game.player.expForLevel(Game.player.level);
      }

      private static void resetSkills() {
          Game.player.resetSkillPoints();
      }
      
      /**
       * Clearing attributes[0] and disabling the hero object keeps the item from being granted
       * again. attributes[2] is an index into Registry.rewardPool, and -1 means there is no
       * entry to clear.
       */
      private static void applyHeroItem(){
    	  // Grants the weapon at enhance level 8 using itemCode and critCode left by
    	  // buildItemDesc, so a description for a different choice built in between would change
    	  // what is granted.
    	  Game.player.addEquipment(itemCode/1000, itemCode%1000, 1, 8, critCode);
          hero.disabled=true;
   	    	hero.attributes[0]=-1;
   	    	short rewardIndex=hero.attributes[2];
   	    	if( rewardIndex != -1 ){
   	    		Registry.rewardPool[rewardIndex] = -1;
   	    	}
      }
      
      private static void unlockGems(){
    	  Game.gemUnlocked=1;
      }
      
      /**
       * Reloads the shop list at the current shop level so the new discount takes effect; requires
       * the current screen to be a GameMenuScreen.
       */
      private static void grantShopDiscount(){
    	  Game.shopDiscount=1;
    	  ((GameMenuScreen) Game.getInstance().currentScreen).loadShopItems(Game.shopLevel);
      }

      /**
       * Logs a fixed event name; called after every successful send and again from progressItem
       * and checkStaminaReset.
       */
      private static void reportSms() {
          Game.logEvent("SMS_HYTX_ZHAOYUN");
      }

      /**
       * Sets the short code and keyword for choice, then moves to stage 4 with result -1 and
       * tickCount 0, which makes update show the sending popup and send a few frames later.
       */
      private void startSending() {
          prepareSms();
          setStage(4);
          result = -1;
          SceneNav.textDirty = true;
          tickCount = 0;
          Game.clearKeyStates();
      }

      /**
       * On success the send is counted first, so progressItem, which runs later in the same
       * update, sees the new count; on failure result -3 lets the player retry or back out.
       */
      private static void trySend(String keyword) {
          SceneNav.textDirty = true;
          smsSent = 0;
          if (sendSms(keyword) ) {
              recordUse();
              result = -2;
              checkStaminaReset();
              reportSms();
          } else {
              result = -3;
          }
      }

      /**
       * The count is capped at the limit, so it cannot go past it and wrap the byte value.
       */
      private static void recordUse() {
          if (Game.trackCharges==true) {
              chargeCount++;
          }
          counts[choice]++;
          if (counts[choice] >= limits[choice]) {
              counts[choice] = limits[choice];
          }
      }

      // sends the payload to the current short code; true once the message went out
      private static synchronized boolean sendSms(String payload) {
         String address = "sms://" + smsNo;
         MessageConnection connection = null;

         try {
            connection = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(payload);
            connection.send(message);
            smsSent = 1;
         } catch (Exception e) {
            ;
         } finally {
            // Closing in finally releases the connection whether or not the send worked; a failed
            // close is ignored and does not change the result.
            try {
               if (connection != null) {
                  connection.close();
               }
            } catch (Exception e) {
               ;
            }

         }

         return smsSent == 1 ? true : false;
      }

      /**
       * Offers 9 and 16 get one short code and every other offer gets the other, the same split
       * that buildPriceLine uses for the two prices.
       */
      private static String smsNumberFor(int idx) {
          switch (idx) {
              case 9:
            	  return "9679";
              case 16:
            	  return "9679";
              default:
            	  return "9579";
          }
      }

      
      /**
       * Sets smsNo and smsKeyword for the current choice; choice 7 and any unlisted index leave
       * both as they were from the previous offer.
       */
      private void assignSmsCode(){
     	 switch (choice) {
          case 0:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 2";
              break;
          case 1:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 3";
              break;
          case 2:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 4";
              break;
          case 3:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 5";
              break;
          case 4:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 6";
              break;
          case 5:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 7";
              break;
          case 6:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 8";
              break;
          case 17:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 9";
              break;
          case 18:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 10";
              break;
          case 10:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 12";
              break;
          case 11:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 13";
              break;
          case 12:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 14";
              break;
          case 13:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 15";
              break;
          case 14:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 16";
              break;
          case 15:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 17";
              break;
          case 16:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 18";
              break;
          case 9:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 1";
              break;
          case 8:
              smsNo = smsNumberFor(choice);
              smsKeyword = "MV TQ 11";
              break;
          case 7:
          	break;
          default:
          	break;
		
		}
     	
      }

      public final void prepareSms() {
         assignSmsCode();
      }

      /**
       * Always returns an empty string, so the descriptions start with no prefix.
       */
      private static String blankPrefix() {
    	    String s = "";
    	    s = s + "";
    	    return s;
    	}

      /**
       * Offers 9 and 16 are quoted at the higher 10000 VND per message and all others at 5000 VND,
       * matching the two short codes.
       */
      private static String buildPriceLine(int choice) {
          String text;
          switch(choice){
	          case 9:
	          case 16:
	        	  text = "`sHchỉ với 10000VND một tin nhắn,\n`sH10000VND/tin\n`sH(không bao gồm phí GPRS)\n`sHcho phép gửi tin ?\n`d";
	        	  break;
	          default:
	        	  text = "`sHchỉ với 5000VND một tin nhắn,\n`sH5000VND/tin\n`sH(không bao gồm phí GPRS)\n`sHcho phép gửi tin ?\n`d";
	        	  break;
          }
          
          return text;

      }

        /**
         * Requires Game.logoCount to be at least 2, since both entries of the new logoPaths array
         * are written.
         */
        public static void initLogos() {
        Game.logoModes[0] = 2;
        Game.logoModes[1] = 2;
        Game.logoColors[0] = 0xffffff;
        Game.logoColors[1] = 0xffffff;
        Game.logoPaths = new String[Game.logoCount];
        Game.logoPaths[1] ="/logo/hytx.png";
        Game.logoPaths[0] ="/logo/mvlogo.png";
      }
      /**
       * The second limits array replaces the first, so every offer needs one successful send.
       * counts and limits hold 19 entries for offer indices 0 to 18, and the dialog starts with
       * textDirty set so its first popup is built.
       */
      public static void cinitclone() {
          itemNames = new String[] {"10.000 lượng bạc", "Hồi sinh  x5", "Trang bị Triệu Vân", "Gấp đôi kinh nghiệm",
          "Gấp đôi Gold", "Thăng liên tục 3 cấp", "Đá cường hóa siêu cấp"};
          choice = 0;
          buttonLabels = new String[] {"Thông tin chi tiết", "Gửi", "Thoát", "Hủy bỏ", "OK", "Không", "Thử lại",
                  "Tải xuống", "Thoát", "Đồng ý"};
          limits = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
          limits = new byte[]{1, 1, 1, 1, 1, 1, 1,1,1,1,1,1,1,1,1,1,1,1,1}; 
          counts = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,};
          tickCount = 0;
          SceneNav.repaint = false;
          SceneNav.textDirty = true;
          SceneNav.purchaseMode=false;
          header = "";                   
          smsSent = 0;
          paused = false;
          chargeCount = 0;
          debugMode = false;
      }

      /**
       * Resets every field to its default and nulls the arrays; cinitclone must run again before
       * the dialog is opened or drawn.
       */
      public static void clears(){
     	 result=0;
         stage=0;
         prevStage=0;
         itemNames=null;
         hero=null;
         choice=0;
         buttonLabels=null;
         limits=null;
         counts=null;
         smsKeyword=null;
         tickCount=0;
         text=null;
         repaint=false;
         textDirty=false;
         purchaseMode=false;
         itemCode=0;
         critCode=0;
         pendingX=0;
         pendingY=0;
         header=null;
         smsSent=0;
         smsNo=null;
         paused=false;
         chargeCount=0;
          debugMode = false;
      }

}
