/*
 * Runs the title and main menu as a small state machine held in state: an intro (1), a sprite
 * carousel of menu items (2), three save slots (3), a text page (4), an exit prompt (5), a link
 * page (6) and a confirm page (7). A script loaded from scriptName receives named entry points
 * through runScript and calls back through onCommand to read the selection, set the item count,
 * show text or change page. Every page change goes through transitionTo, which starts a slide that
 * paint advances one step per frame. During the slide paint draws both the old page (prevState)
 * and the new one, and handleInput ignores keys until it ends. The static transitioning flag and
 * pending fields link requestTransition to the intro drawing in paint.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

public class MainMenu extends Screen implements ScreenListener {
   /**
    * Current page, 1 to 7 as handled in handleInput; init starts at 2, and resetMenu sets 0, which
    * no input case handles.
    */
   private byte state;
   /**
    * Intro frame counter: handleInput accepts a key only once it exceeds 6, and paint cycles it
    * between 10 and 50 after the first pass.
    */
   byte introTimer = 0;
   /**
    * Set by the script through setMenuNum; sprite actions 0 to itemCount-1 belong to the items,
    * and itemCount+i is played for item i after its first action finishes.
    */
   short itemCount;
   private byte selectedIndex;
   /**
    * Highlighted save slot, always 0 to 2.
    */
   private byte subSelected;
   private ScriptContext script;
   public static String scriptName;
   private String bodyText;
   private short scrollX;
   private short scrollY;
   private byte scrollPhase;
   /**
    * Horizontal page offset during slides, kept between -GameCanvas.width and 0.
    */
   private short slideOffset;
   private boolean sliding;
   private boolean slideBack;
   /**
    * Page still drawn while sliding away; paint sets it to 0 when the slide ends.
    */
   private byte prevState;
   /**
    * Pixels moved this frame; paint adds 10 after every step, so slides accelerate.
    */
   private byte slideSpeed;
   private String moreUrl;
   private Sprite mainSprite;
   private Panel menuPanel;
   private Panel selectedPanel;
   private Panel framePanel;
   public static short pendingState;
   public static short pendingImage;
   public static short pendingX;
   public static short pendingY;
   public static boolean fadeDone;
   public static boolean transitioning;

   public MainMenu(int w, int h) {
      super(w, h);
      this.runScript("init");
   }

   public void init() {
      this.selectedIndex = 0;
      this.state = 2;
      this.script = null;
      this.slideOffset = 0;
      this.mainSprite = Draw.loadSprite("/mainmenu.sprite", "/mainmenu.png");
      this.menuPanel = new Panel();
      this.menuPanel.load("/ui/k2.ini");
      this.selectedPanel = new Panel();
      this.selectedPanel.load("/ui/k3.ini");
      this.selectedPanel.frameType = 4;
      this.framePanel = new Panel();
      this.framePanel.load("/ui/k5.ini");
      this.framePanel.frameType = 3;
      this.introTimer = 0;
   }

   public void handleInput() {
      // no input while a screen is sliding in or out
      if(this.sliding) {
         return;
      }

      switch(this.state) {
      case 1:
         // The intro can be left only after its fade has finished and a few frames have passed;
         // clearing keyState stops the same press from also confirming on the carousel.
         if(!transitioning && this.introTimer > 6 && Input.anyKeyPressed()) {
            this.state = 2;
            Draw.freeImage(117);
            Input.keyState = 0;
         }
         break;
      case 2:
         // Moving forward wraps from the last item to 0 (with itemCount 4, index 3 becomes 0), and
         // the sprite switches to that item's action at once.
         if(Input.isPressed(16896)) {
            if(this.selectedIndex < this.itemCount - 1) {
               ++this.selectedIndex;
            } else {
               this.selectedIndex = 0;
            }

            this.mainSprite.setAction(this.selectedIndex);
         } else if(Input.isPressed(8200)) {
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            } else {
               this.selectedIndex = (byte)(this.itemCount - 1);
            }

            this.mainSprite.setAction(this.selectedIndex);
         } else if(Input.isPressed(393280)) {
            this.runScript("main");
         }
         break;
      case 3:
         // While the choice popup is open, keys go to it: dialog choice 0 with cursor 0 loads the
         // slot and tears the menu down, cursor 1 starts a new game, and both close the popup.
         if(GameMenuScreen.choiceOpen) {
            GameMenuScreen.moveMenuCursor();
            if(Input.isPressed(393280)) {
               if(GameMenuScreen.dialogChoice == 0) {
                  if(GameMenuScreen.menuCursor == 0) {
                     GameCanvas.session.loadSlot(this.subSelected);
                     this.resetMenu();
                  }

                  if(GameMenuScreen.menuCursor == 1) {
                     this.runScript("newGame");
                  }

                  GameMenuScreen.openChoice(null, 0);
               }
            } else if(Input.isPressed(524288)) {
               GameMenuScreen.openChoice(null, 0);
            }
         } else if(Input.isPressed(16896)) {
            if(this.subSelected < 2) {
               ++this.subSelected;
            } else {
               this.subSelected = 0;
            }
         } else if(Input.isPressed(8200)) {
            if(this.subSelected > 0) {
               --this.subSelected;
            } else {
               this.subSelected = 2;
            }
         } else if(Input.isPressed(393280)) {
            // An empty save name marks an empty slot, so confirming it starts a new game without
            // asking.
            if(GameWorld.saveNames[this.subSelected].equals("")) {
               this.runScript("newGame");
            } else {
               GameMenuScreen.openChoice(new int[]{12, 13, 1}, 0);
            }
         } else if(Input.isPressed(524288)) {
            // Back returns to the carousel with a reverse slide.
            this.transitionTo(2, true);
         }
         break;
      case 4:
         if(Input.isPressed(524288)) {
            this.transitionTo(2, true);
         }
         break;
      case 5:
         if(Input.isPressed(262144)) {
            this.transitionTo(2, true);
         } else if(Input.isPressed(524288)) {
            BeginMidlet.exitApp();
         }
         break;
      case 6:
         if(Input.isPressed(262144)) {
            BeginMidlet.openUrl(this.moreUrl, true);
         } else if(Input.isPressed(524288)) {
            this.transitionTo(2, true);
         }
         break;
      case 7:
         if(Input.isPressed(262144)) {
            // The address is built from the WelUrl application property with a scheme prefix
            // added.
            BeginMidlet.openUrl(new StringBuffer().append("http://").append(BeginMidlet.getInstance().getAppProperty("WelUrl")).toString(), true);
         } else if(Input.isPressed(524288)) {
            BeginMidlet.exitApp();
         }
         break;
      default:
         break;
      }

   }

   public void runScript(String name) {
      // The script is loaded lazily from scriptName, which must be set before the constructor runs
      // because it calls runScript("init"). resetMenu nulls script so the next call loads it
      // again.
      if(this.script == null) {
         this.script = Draw.loadScript(scriptName, this);
      }

      this.script.run(name);
   }

   public void resetMenu() {
      // Drops the script and sprite and frees their images before handing control back through
      // ScreenEvents.
      this.script = null;
      this.mainSprite = null;
      ScreenEvents.finish(screenId, 0, 0, "");
      // With state 0 no input case applies, so the menu stops taking keys once it has been torn
      // down.
      this.state = 0;
      GameCanvas.stopMusic();
      Draw.freeImage(52);
      Draw.freeImage(9);
      Draw.freeImage(51);
      Draw.freeImage(59);
   }

   public void release() {
   }

   public void load(Graphics g) {
   }

   public void requestTransition(short image, int x, int y) {
      // Only the first call takes effect while transitioning is set; paint calls this every intro
      // frame until fadeDone, so pendingY is not reset mid-animation.
      if(!transitioning) {
         transitioning = true;
         pendingX = (short)x;
         pendingY = (short)y;
         pendingState = 5;
         pendingImage = image;
      }

   }

   public void paint(Graphics g) {
      int i;
      int idx;
      int len;
      if(this.state == 1) {
         if(!fadeDone) {
            len = Draw.imageWidth(51);
            // Image 51 is centred horizontally and placed 50 pixels above the screen centre.
            this.requestTransition((short)51, GameCanvas.width / 2 - len / 2, GameCanvas.height / 2 - 50);
         } else if(pendingY < 10) {
            // Runs once per intro, since introTimer becomes 1 right after. This is where the
            // transitioning flag set by requestTransition is released.
            if(this.introTimer == 0) {
               transitioning = false;
               GameCanvas.stopMusic();
               GameCanvas.playMusic("/music/menu.mid", -1);
               this.sliding = false;
               this.introTimer = 1;
            }

            len = Draw.imageWidth(117);
            // The timer holds while animateImage returns true; otherwise it counts up to 50 and
            // then drops by 40, so it cycles through 10 to 50.
            if(GameCanvas.animateImage(g, 117, GameCanvas.width / 2 - len / 2, 0, 15, 0)) {
               ;
            } else if(this.introTimer < 50) {
               ++this.introTimer;
            } else {
               this.introTimer -= 40;
            }

            // blinking banner drawn with a one-pixel outline
            if(this.introTimer > 2 && this.introTimer % 10 > 1) {
               // The banner is hidden when introTimer % 10 is 0 or 1, so for example frames 20 and
               // 21 are skipped; the four offset copies in colour 0 form the outline under the
               // white copy.
               idx = 10;
               Draw.drawString("http://sharesite.example破解分享", GameCanvas.width / 2 - 1, GameCanvas.height - idx, 33, 0, 2000);
               Draw.drawString("http://sharesite.example破解分享", GameCanvas.width / 2, GameCanvas.height - idx - 1, 33, 0, 2000);
               Draw.drawString("http://sharesite.example破解分享", GameCanvas.width / 2 + 1, GameCanvas.height - idx, 33, 0, 2000);
               Draw.drawString("http://sharesite.example破解分享", GameCanvas.width / 2, GameCanvas.height - idx + 1, 33, 0, 2000);
               Draw.drawString("http://sharesite.example破解分享", GameCanvas.width / 2, GameCanvas.height - idx, 33, 16777215, 2000);
            }

            Draw.drawImage(51, GameCanvas.width / 2, 0, 17);
         } else {
            // Once the fade is done, pendingY falls 5 per frame, and the intro content appears
            // only when it drops below 10.
            pendingY -= 5;
         }
      } else {
         // Two extra columns and rows cover the part-tiles exposed at the edges as the pattern
         // scrolls; rows start one tile above the top.
         int tileWidth = Draw.imageWidth(9);
         int tileHeight = Draw.imageHeight(9);
         int columns = GameCanvas.width / tileWidth + 2;
         int rows = GameCanvas.height / tileHeight + 2;

         // scrolling tiled background, every other row shifted by half a tile
         for(i = 0; i < columns; ++i) {
            for(idx = 0; idx < rows; ++idx) {
               int px = this.scrollX + tileWidth * i;
               // Rows whose parity differs from scrollPhase shift left half a tile; flipping the
               // phase when scrollY wraps keeps the staggered pattern continuous after the one-row
               // jump back.
               if(idx % 2 != this.scrollPhase) {
                  px -= tileWidth / 2;
               }

               Draw.drawImage(9, px, this.scrollY + tileHeight * (idx - 1), 20);
            }
         }

         // The pattern moves 1/15 of a tile per frame: with a 30-pixel tile, scrollY gains 2 per
         // frame and wraps to 0 after 15 frames.
         this.scrollX -= tileWidth / 15;
         this.scrollY += tileHeight / 15;
         if(this.scrollY >= tileHeight) {
            this.scrollPhase = (byte)(this.scrollPhase ^ 1);
            this.scrollX = 0;
            this.scrollY = 0;
         }

         if(this.sliding) {
            // Forward slides move left until past -width and clamp there: with width 240, offsets
            // run -10, -30, -60, -100, -150, -210, -280, then clamp to -240 after seven frames.
            // Reverse slides climb back to 0.
            this.slideOffset = (short)(this.slideOffset + (this.slideBack?this.slideSpeed:-this.slideSpeed));
            this.slideSpeed = (byte)(this.slideSpeed + 10);
            if(this.slideBack) {
               if(this.slideOffset >= 0) {
                  this.slideOffset = 0;
                  this.sliding = false;
                  this.prevState = 0;
               }
            } else if(this.slideOffset < -GameCanvas.width) {
               this.slideOffset = (short)(-GameCanvas.width);
               this.sliding = false;
               this.prevState = 0;
            }
         }

         // The carousel is drawn on its page and during every slide, shifted by slideOffset so it
         // leaves to the left; its animation pauses while sliding.
         if(this.state == 2 || this.sliding) {
            if(this.mainSprite.isFinished()) {
               this.mainSprite.setAction(this.selectedIndex + this.itemCount);
            }

            if(!this.sliding) {
               this.mainSprite.advance();
            }

            this.mainSprite.drawAt(GameCanvas.width / 2 + this.slideOffset, GameCanvas.height / 2, 2000);
         }

         int x;
         // The 176x208 save frame is centred horizontally, 56 pixels from the top, and during a
         // slide sits one screen width to the right of the carousel so it enters as the carousel
         // leaves.
         if(this.state == 3 || this.prevState == 3) {
            idx = (GameCanvas.width - 176) / 2;
            i = 56;
            x = idx;
            if(this.sliding) {
               x = idx + this.slideOffset + GameCanvas.width;
            }

            this.framePanel.draw(g, x, i, 176, 208);

            for(int row = 0; row < 3; ++row) {
               int wx = x + 11;
               // Slot rows start 14 pixels inside the frame and are 61 pixels apart.
               int wy = i + 14 + row * 61;
               if(this.subSelected == row) {
                  // The highlighted slot uses a wider panel, two pixels further left, with the two
                  // halves of a region of image 38 drawn just outside the frame's left and right
                  // edges.
                  this.selectedPanel.draw(g, wx - 2, wy, 159, 59);
                  Draw.drawRegion(38, x - 7, wy + 13, 0, 0, 10, 33, 20, 0, 2000);
                  Draw.drawRegion(38, x + 173, wy + 13, 10, 0, 10, 33, 20, 0, 2000);
               } else {
                  this.menuPanel.draw(g, wx, wy, 154, 59);
               }

               if(GameWorld.saveNames[row].equals("")) {
                  Draw.drawString("新游戏", wx + 73, wy + 20, 17, 16777215, 2000);
               } else {
                  TextDraw.drawText(GameWorld.saveNames[row], wx + 20, wy + 8, 150, 20, 16777215);
               }
            }

            GameMenuScreen.drawChoicePopup(g);
            Draw.drawImage(188, 2, GameCanvas.height - 2, 36);
            Draw.drawImage(189, GameCanvas.width - 2, GameCanvas.height - 2, 40);
         }

         if(this.state == 4 || this.prevState == 4) {
            i = 20;
            if(this.sliding) {
               i += this.slideOffset + GameCanvas.width;
            }

            // The text page keeps 20 pixels of margin at the sides and 30 at the top and bottom.
            TextDraw.drawTextBox(this.bodyText, i, 30, GameCanvas.width - 40, GameCanvas.height - 60, 20, 16777215);
         }

         if(this.state == 5 || this.prevState == 5) {
            idx = 0;
            if(this.sliding) {
               idx = this.slideOffset + GameCanvas.width;
            }

            x = GameCanvas.width / 2 + idx;
            int y = GameCanvas.height / 2;
            this.drawShadowText("确定退出", x, y, 33, 16777215, 2000, 0);
            this.drawShadowText("否", 5 + idx, GameCanvas.height - 5, 36, 16777215, 2000, 0);
            this.drawShadowText("是", GameCanvas.width - 5 + idx, GameCanvas.height - 5, 40, 16777215, 2000, 0);
         }

         if(this.state == 6 || this.prevState == 6) {
            idx = 0;
            if(this.sliding) {
               idx = this.slideOffset + GameCanvas.width;
            }

            this.drawShadowText(this.moreUrl, GameCanvas.width / 2 + idx, GameCanvas.height / 2, 33, 16777215, 2000, 0);
            this.drawShadowText("确认", 5 + idx, GameCanvas.height - 5, 36, 16777215, 2000, 0);
            this.drawShadowText("返回", GameCanvas.width - 5 + idx, GameCanvas.height - 5, 40, 16777215, 2000, 0);
         }

         // Unlike pages 3 to 6 this page is not drawn through prevState, so nothing of it is shown
         // while sliding away from it.
         if(this.state == 7) {
            idx = 0;
            if(this.sliding) {
               idx = this.slideOffset + GameCanvas.width;
            }

            this.drawShadowText("http://sharesite.example破解分享", GameCanvas.width / 2 + idx, GameCanvas.height / 2 - GameCanvas.fontHeight / 2, 33, 16777215, 2000, 0);
            this.drawShadowText("应用请确认进入", GameCanvas.width / 2 + idx, GameCanvas.height / 2 + GameCanvas.fontHeight / 2 + 2, 33, 16777215, 2000, 0);
            this.drawShadowText("确认", 5 + idx, GameCanvas.height - 5, 36, 16777215, 2000, 0);
            this.drawShadowText("退出", GameCanvas.width - 5 + idx, GameCanvas.height - 5, 40, 16777215, 2000, 0);
         }
      }

   }

   public void onCommand(ScriptContext ctx, String cmd) {
      if(cmd.equals("setMore")) {
         // The flag is popped before the string, so the script must push the address first and the
         // flag last; a true flag shows page 6, and false opens the address at once.
         boolean showPage = ctx.popBoolean();
         this.moreUrl = ctx.popString();
         if(showPage) {
            this.transitionTo(6, false);
         } else {
            BeginMidlet.openUrl(this.moreUrl, true);
         }
      } else {
         if(cmd.equals("getSelect")) {
            ctx.pushInt(this.selectedIndex);
         } else if(cmd.equals("clearMenu")) {
            this.resetMenu();
         } else if(cmd.equals("setState")) {
            // The popped value goes through transitionTo unchecked; values outside 1 to 7 match no
            // input case or page.
            this.transitionTo(ctx.popInt(), false);
         } else if(cmd.equals("getState")) {
            ctx.pushInt(this.state);
         } else if(cmd.equals("setMenuNum")) {
            this.itemCount = (short)ctx.popInt();
         } else if(cmd.equals("setText")) {
            this.transitionTo(4, false);
            this.bodyText = ctx.popString();
         } else if(cmd.equals("isChuMo")) {
            ctx.pushBoolean(true);
         }

      }
   }

   /**
    * slideOffset is not reset here: a forward slide depends on it being 0, and a reverse slide on
    * the -width left by the forward slide before it.
    */
   private void transitionTo(int nextState, boolean reverse) {
      this.prevState = this.state;
      this.state = (byte)nextState;
      this.slideBack = reverse;
      this.sliding = true;
      this.slideSpeed = 10;
   }

   // draws the text twice: once shifted right in the shadow colour, then in the main colour
   private void drawShadowText(String text, int x, int y, int anchor, int color, int layer, int shadowColor) {
      Draw.drawString(text, x + 1, y, anchor, shadowColor, layer);
      Draw.drawString(text, x, y, anchor, color, layer);
   }
}
