/*
 * Runs a map where the player steers a hand cursor over icons placed by a script and confirms one
 * of them. A script fills the icons through onCommand("addMapIcon"), which maps each one to a
 * fixed position. load brings in images over several calls, drawing a progress bar, and then
 * switches to phase 1. In phase 1, update hit-tests the cursor against the icons to set
 * selectedIndex; handleInput moves the cursor or, when over an icon, confirms it. The next paint
 * then releases the resources and closes the screen, and scripts read the choice with
 * "getMapIndex".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapSelectScreen
  extends Screen
  implements ScreenListener
{
  private Vector icons;
  private Vector iconNames;
  private Panel iconPanel;
  private short[] iconX;
  private short[] iconY;
  // icon positions as x,y pairs, indexed by the icon number given by the script
  private short[] iconPositions;
  /**
   * Icons beyond this count are ignored by addMapIcon; iconX and iconY are sized to it.
   */
  private byte maxIcons = 7;
  private short cursorX;
  private short cursorY;
  boolean finished;
  boolean confirmed;
  public static ScriptContext activeScript;
  public static Sprite yumaoSprite;
  private byte selectedIndex;
  
  public MapSelectScreen(int width, int height)
  {
    super(width, height);
    this.icons = new Vector();
    this.iconNames = new Vector();
    this.iconX = new short[this.maxIcons];
    this.iconY = new short[this.maxIcons];
    this.iconPanel = new Panel();
    this.iconPanel.load("/ui/k6.ini");
    // Six positions: the script's icon index n takes x from entry 2n and y from entry 2n+1.
    this.iconPositions = new short[] { 87, 157, 107, 82, 28, 22, 162, 17, 178, 145, 27, 105 };
  }
  
  public void handleInput()
  {
    if (this.finished) {
      return;
    }
    switch (this.phase)
    {
    case 1: 
      // The cursor moves 12 pixels per frame while a key is held, in one direction at a time, and
      // only while it is inside a 20-pixel margin.
      int step = 12;
      if (Input.isHeld(32800))
      {
        if (this.cursorX > 20) {
          this.cursorX = ((short)(this.cursorX - step));
        }
      }
      else if (Input.isHeld(65664))
      {
        if (this.cursorX < GameCanvas.width - 20) {
          this.cursorX = ((short)(this.cursorX + step));
        }
      }
      else if (Input.isHeld(8200))
      {
        if (this.cursorY > 20) {
          this.cursorY = ((short)(this.cursorY - step));
        }
      }
      else if (Input.isHeld(16896))
      {
        if (this.cursorY < GameCanvas.height - 20) {
          this.cursorY = ((short)(this.cursorY + step));
        }
      }
      else if (Input.isPressed(131136)) {
        // Confirming works only when the cursor is over an icon. It marks the waiting script done;
        // the screen closes on the next paint.
        if (this.selectedIndex != -1)
        {
          if (activeScript != null)
          {
            activeScript.setDone(true);
            activeScript = null;
          }
          this.confirmed = true;
        }
      }
      break;
    }
  }
  
  public void init()
  {
    this.loadStep = 0;
    setStatus(0);
    this.finished = false;
    this.confirmed = false;
  }
  
  /**
   * Loads in stages, one step per call. Step 0 loads the panel, images and sprite; step 5 loads
   * the icon images; step 11 enters phase 1.
   */
  public void load(Graphics graphics)
  {
    switch (this.loadStep)
    {
    case 0: 
      if (this.iconPanel == null)
      {
        this.iconPanel = new Panel();
        this.iconPanel.load("/ui/k6.ini");
      }
      Draw.loadImage("/map.png");
      Draw.loadImage("/hand.png");
      if (yumaoSprite == null) {
        yumaoSprite = Draw.loadSprite("/yumao.sprite", "/yumao.png");
      }
      this.selectedIndex = 0;
      // The cursor starts on the first icon's position, which is (0,0) if no icon has been added
      // yet.
      this.cursorX = this.iconX[this.selectedIndex];
      this.cursorY = this.iconY[this.selectedIndex];
      this.finished = false;
      this.confirmed = false;
      break;
    case 5: 
      Draw.loadImage(77);
      int size = this.icons.size();
      for (int i = 0; i < size; i++) {
        Draw.loadImage(((Integer)this.icons.elementAt(i)).intValue());
      }
      break;
    case 11: 
      this.phase = 1;
    }
    // The step stops at 11, so the bar reaches 110 pixels and the label reads 11 * 9 + 1 = 100%.
    this.loadStep += 1;
    if (this.loadStep > 11) {
      this.loadStep = 11;
    }
    Draw.drawImage(170, GameCanvas.width / 2, GameCanvas.height - 10, 33);
    Draw.drawRect((byte)1, GameCanvas.width / 2 - 55, GameCanvas.height - 18, this.loadStep * 10, 2, true, 20, 5497087, 2000);
    Draw.drawLine(GameCanvas.width / 2 - 55, GameCanvas.height - 18, GameCanvas.width / 2 - 55 + this.loadStep * 10, GameCanvas.height - 18, 20, 1934065, 2000);
    TextDraw.drawText(0, this.loadStep * 9 + 1 + "%", GameCanvas.width / 2 + 10, GameCanvas.height - 30, 2000);
  }
  
  /**
   * Serves script requests. "getMapIndex" pushes the current selection, which is -1 when the
   * cursor is over no icon.
   */
  public void onCommand(ScriptContext script, String msg)
  {
    if (msg.equals("getMapIndex"))
    {
      script.pushInt(this.selectedIndex);
    }
    else if (msg.equals("addMapIcon"))
    {
      // The values are popped as name, position index, then image name, so the script pushes them
      // in the reverse order.
      String iconName = script.popString();
      int iconIndex = script.popInt();
      String iconImage = script.popString();
      if (this.icons.size() < this.maxIcons)
      {
        // Example: position index 2 places the icon at (28, 22).
        this.iconX[this.icons.size()] = this.iconPositions[(iconIndex * 2)];
        this.iconY[this.icons.size()] = this.iconPositions[(iconIndex * 2 + 1)];
        short imageHandle = Draw.imageId(iconImage);
        this.icons.addElement(new Integer(imageHandle));
        this.iconNames.addElement(iconName);
      }
    }
  }
  
  public void update()
  {
    if (this.finished) {
      return;
    }
    // The cursor is a 20x20 box and each icon is 60x40. The first overlapping icon wins, and no
    // overlap gives -1.
    this.selectedIndex = -1;
    int size = this.icons.size();
    for (int i = 0; i < size; i++) {
      if (TextDraw.rectsOverlap(this.cursorX, this.cursorY, 20, 20, this.iconX[i], this.iconY[i], 60, 40))
      {
        this.selectedIndex = ((byte)i);
        break;
      }
    }
  }
  
  public void paint(Graphics graphics)
  {
    if (this.finished) {
      return;
    }
    Draw.drawImage(77, GameCanvas.width / 2, 0, 17);
    int size = this.icons.size();
    for (int i = 0; i < size; i++)
    {
      int iconImageHandle = ((Integer)this.icons.elementAt(i)).intValue();
      // The selected icon draws its own image. Each other icon draws the shared sprite below it,
      // and the sprite advances once per such icon every frame.
      if (i == this.selectedIndex)
      {
        Draw.drawImage(iconImageHandle, this.iconX[i] - 10, this.iconY[i] - 10, 0, 0, 2001);
      }
      else
      {
        yumaoSprite.advance();
        yumaoSprite.drawAt(this.iconX[i] + 10, this.iconY[i] + 50, 2000);
      }
    }
    if (this.selectedIndex != -1) {
      this.iconPanel.draw(graphics, this.iconX[this.selectedIndex] - 14, this.iconY[this.selectedIndex] - 14, 86, 56);
    }
    Draw.drawImage(35, this.cursorX, this.cursorY, 0, 0, 2001);
    
    this.iconPanel.draw(graphics, 0, 260, GameCanvas.width, 60);
    if (this.selectedIndex != -1) {
      TextDraw.drawTextBox((String)this.iconNames.elementAt(this.selectedIndex), 8, 265, GameCanvas.width - 16, 50, 20, 16777215);
    }
    // The confirmed frame is still drawn before the resources are freed and the screen closes.
    if (this.confirmed)
    {
      this.finished = true;
      release();
      GameCanvas.closeScreen(this);
    }
  }
  
  /**
   * Frees the map and icon images and drops the icon lists. load's step 0 rebuilds the panel and
   * sprite, but the script must add the icons again.
   */
  public void release()
  {
    Draw.freeImage(77);
    int size = this.icons.size();
    for (int i = 0; i < size; i++) {
      Draw.freeImage(((Integer)this.icons.elementAt(i)).intValue());
    }
    this.icons = new Vector();
    this.iconNames = new Vector();
    
    this.iconPanel = null;
    yumaoSprite = null;
  }
}
