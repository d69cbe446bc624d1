/*
 * Shows a dialogue box that types its text out one character per paint, with an optional speaker
 * tab above it and an optional list of choices. Text, options, reveal progress and the flow state
 * are static fields, so every instance shares one dialogue. setBox and setText must run before the
 * box is painted, and setOptions, setPanelPosition and setPanelSize must run before an options
 * state. While the box is open, paint draws it and handleInput turns pages or moves the selection.
 * Once state becomes 4, the next paint closes the box and reports previousState and the chosen
 * option through ScreenEvents.finish.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DialogBox
  extends Screen
{
  public static Panel uiPanel;
  public static Sprite cursorSprite;
  /**
   * Glyph cells are one pixel wider than the font's character width, and rows are two pixels
   * taller than the font height.
   */
  public static final byte charWidth = (byte)(GameCanvas.charWidth + 1);
  public static final byte lineHeight = (byte)(GameCanvas.fontHeight + 2);
  private short boxX;
  private short boxY;
  private short boxWidth;
  private short boxHeight;
  /**
   * Number of lines one page shows before the player must press to scroll; set by setBox.
   */
  private static byte maxReveal;
  /**
   * Lines currently opened on the page, growing from 1 up to maxReveal as each line fills.
   */
  private static byte revealStep;
  /**
   * Index of the first text line shown on the current page; it advances by maxReveal per page.
   */
  private static byte topLine;
  /**
   * Characters revealed so far on each text line, capped at charsPerLine.
   */
  private static byte[] lineProgress;
  private static char[] text = new char[0];
  private static String speaker;
  private static byte charsPerLine = 8;
  private static byte lineCount;
  private byte padding = 8;
  public static byte pauseTimer;
  /**
   * Indexed by the digit after a backslash escape. Entry 0 is the colour used before any escape
   * and for the speaker name.
   */
  public static final int[] palette = { 16776396, 16776960, 65535, 65280, 16711935, 12632256, 65535, 16777215, 0 };
  /**
   * Palette index for each character left after escapes are stripped, or -1 for characters before
   * the first escape.
   */
  private byte[] charColors;
  public static byte previousState;
  // 1 = text, 2 = options, 3 = text followed by options, 4 = closing
  public static byte state;
  /**
   * Set by the first paint after the text finishes in state 3; option input waits for it, so the
   * pause runs before choices respond.
   */
  public static boolean pauseDone;
  public static boolean active;
  /**
   * Once set, paint draws nothing and handleInput only drains the pause timer and clears keys.
   */
  public static boolean closed;
  private static Vector options = new Vector();
  private static Panel optionPanel;
  private short panelX;
  private short panelY;
  public short panelWidth;
  public short rowHeight;
  private byte selectedOption;
  public static Vector queue = new Vector();
  public static Vector history = new Vector();
  static byte frameDelay = 22;
  static int tickCount;
  static boolean textFinished;
  
  /**
   * maxLines becomes maxReveal, the page height in text lines.
   */
  public void setBox(int x, int y, int width, int height, int maxLines)
  {
    this.boxX = ((short)x);
    this.boxY = ((short)y);
    this.boxWidth = ((short)width);
    this.boxHeight = ((short)height);
    maxReveal = (byte)maxLines;
  }
  
  public void setText(String content)
  {
    closed = false;
    active = true;
    textFinished = false;
    // Example: a 200-pixel box with 8 padding and a 12-pixel cell gives (200 - 16) / 12 = 15
    // characters per line.
    charsPerLine = (byte)((this.boxWidth - this.padding * 2) / charWidth);
    // a full-width colon separates the speaker name from the text
    int colonIndex = content.indexOf(65306);
    // indexOf finds only the first colon, so any later colon stays in the shown text.
    if (colonIndex != -1)
    {
      speaker = content.substring(0, colonIndex);
      content = content.substring(colonIndex + 1, content.length());
    }
    else
    {
      speaker = null;
    }
    StringBuffer sb = new StringBuffer(content);
    int length = sb.length();
    
    // a backslash followed by a digit selects the palette colour of the following text
    int[] colorIndices = new int[length];
    // The scan runs backwards so that deleting from sb does not shift the positions still to be
    // visited. For "ab\3cd" it gives [-1,-1,-2,-2,3,-1]: the backslash and the digit are marked
    // -2, and the colour lands on the first character after the digit.
    for (int i = length - 1; i >= 0; i--)
    {
      colorIndices[i] = -1;
      if (sb.charAt(i) == '\\')
      {
        sb.deleteCharAt(i);
        colorIndices[i] = -2;
        if (i + 1 < length)
        {
          colorIndices[(i + 1)] = -2;
          colorIndices[(i + 2)] = (sb.charAt(i) - 48);
          sb.deleteCharAt(i);
        }
      }
    }
    // Dropping the -2 marks leaves one entry per surviving character, aligned with the stripped
    // text; "ab\3cd" gives [-1,-1,3,-1] for "abcd".
    Vector colorList = new Vector();
    for (int j = 0; j < length; j++) {
      if (colorIndices[j] != -2) {
        colorList.addElement(new Integer(colorIndices[j]));
      }
    }
    this.charColors = new byte[colorList.size()];
    int prevColor = -1;
    int k = 0;
    // Each -1 is replaced with the most recent colour before it, so a colour carries on until the
    // next escape; [-1,-1,3,-1] becomes [-1,-1,3,3].
    while (k < this.charColors.length)
    {
      this.charColors[k] = ((Integer)colorList.elementAt(k)).byteValue();
      if (this.charColors[k] == -1) {
        this.charColors[k] = ((byte)prevColor);
      } else {
        prevColor = this.charColors[k];
      }
      k++;
    }
    text = sb.toString().toCharArray();
    // The line count is rounded up, so a partly filled last line still counts: 20 characters at 8
    // per line gives 2 full lines plus 1.
    lineCount = (byte)(text.length / charsPerLine);
    if (text.length % charsPerLine != 0) {
      lineCount = (byte)(lineCount + 1);
    }
    // Typing restarts with one line open at the top of the first page, and a fresh zeroed
    // lineProgress.
    revealStep = 1;
    topLine = 0;
    lineProgress = new byte[lineCount];
  }
  
  public DialogBox(int width, int height)
  {
    super(width, height);
  }
  
  public void init()
  {
    // The frame panel is static, so it is loaded only once and shared by every dialogue box.
    if (uiPanel == null)
    {
      uiPanel = new Panel();
      uiPanel.load("/ui/k6.ini");
    }
  }
  
  /**
   * Draws the revealed characters of the open lines on the current page, then reveals one more
   * character on the last open line. Calling it once per paint gives the typing effect.
   */
  public void drawText(Graphics g)
  {
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    
    // an empty text has no last character to reach
    if (lineCount == 0)
    {
      textFinished = true;
      return;
    }
    // Only lines from topLine up to the open count are drawn, and never past the last text line.
    int endLine = Math.min(topLine + revealStep, lineCount);
    int color = palette[0];
    int drawY = 0;
    for (int line = topLine; line < endLine; drawY++)
    {
      for (int i = 0; i < lineProgress[line]; i++)
      {
        // The colour is changed only by entries that are not -1, so text before the first escape
        // keeps palette[0] and later text keeps the last colour set.
        if ((line * charsPerLine + i < this.charColors.length) && (this.charColors[(line * charsPerLine + i)] != -1)) {
          color = palette[this.charColors[(line * charsPerLine + i)]];
        }
        g.setColor(color);
        g.drawString("" + text[(line * charsPerLine + i)], this.boxX + this.padding + i * charWidth, 
          this.boxY + this.padding + drawY * lineHeight, 20);
        // It returns before the progress step once the final character is drawn, so textFinished
        // stays true and nothing further advances.
        if (line * charsPerLine + i >= text.length - 1)
        {
          textFinished = true;
          return;
        }
      }
      line++;
    }
    // The newest open line grows by one character per call. When it is full it is clamped, and the
    // next line opens, but only while fewer than maxReveal lines are open.
    lineProgress[(endLine - 1)] = ((byte)(lineProgress[(endLine - 1)] + 1));
    if (lineProgress[(endLine - 1)] >= charsPerLine)
    {
      lineProgress[(endLine - 1)] = charsPerLine;
      revealStep = ((byte)Math.min(revealStep + 1, maxReveal));
    }
  }
  
  public void handleInput()
  {
    // During a pause or after closing, the key state is cleared, so a press made in that time is
    // dropped rather than acted on later.
    if ((pauseTimer > 0) || (closed))
    {
      pauseTimer = ((byte)Math.max(pauseTimer - 1, 0));
      Input.keyState = 0;
    }
    else
    {
      switch (state)
      {
      case 1: 
        handleTextInput();
        break;
      case 3: 
        // In state 3 the keys drive the text until it finishes; after that, options respond only
        // once paint has set pauseDone.
        if (!textFinished) {
          handleTextInput();
        } else if (pauseDone) {
          handleOptionInput();
        }
        break;
      case 2: 
        handleOptionInput();
        break;
      }
    }
  }
  
  /**
   * Handles the five confirm or direction keys while text shows: a press either skips the typing,
   * turns the page, or closes the box.
   */
  private void handleTextInput()
  {
    if ((Input.isPressed(131136)) || (Input.isPressed(16896)) || (Input.isPressed(8200)) || (Input.isPressed(32800)) || (Input.isPressed(65664)))
    {
      if (textFinished)
      {
        // In state 3, a press on finished text only restarts the pause; the box closes when an
        // option is chosen.
        if (state == 3)
        {
          pauseTimer = 8;
        }
        else
        {
          previousState = state;
          state = 4;
        }
      }
      else
      {
        try
        {
          // This is the last line currently open on the page.
          int currentLine = topLine + revealStep - 1;
          if ((currentLine >= 0) && (currentLine < lineCount)) {
            // A full page with more text after it turns the page. On the last full page nothing
            // changes, because the drawing code has already marked the text finished.
            if ((revealStep == maxReveal) && (lineProgress[currentLine] >= charsPerLine))
            {
              if (topLine + maxReveal < lineCount)
              {
                topLine = ((byte)(topLine + maxReveal));
                revealStep = 1;
              }
            }
            else
            {
              // Otherwise the typing is skipped: every line on the page opens at full length at
              // once.
              revealStep = maxReveal;
              int end = Math.min(topLine + revealStep, lineCount);
              for (int i = topLine; i < end; i++) {
                lineProgress[i] = charsPerLine;
              }
            }
          }
        }
        catch (Exception e)
        {
          GameCanvas.log(e.toString());
        }
      }
    }
  }
  
  private void handleOptionInput()
  {
    if (Input.isPressed(16896))
    {
      // The selection moves through the options and wraps from the last back to the first, and
      // from the first back to the last.
      this.selectedOption = ((byte)(this.selectedOption + 1));
      if (this.selectedOption >= options.size()) {
        this.selectedOption = 0;
      }
    }
    else if (Input.isPressed(8200))
    {
      this.selectedOption = ((byte)(this.selectedOption - 1));
      if (this.selectedOption < 0) {
        this.selectedOption = ((byte)(options.size() - 1));
      }
    }
    else if (Input.isPressed(131136))
    {
      previousState = state;
      state = 4;
    }
  }
  
  /**
   * Clears all the shared dialogue state. With state 0, neither paint nor handleInput does
   * anything until a new state is set.
   */
  public static void reset()
  {
    queue.removeAllElements();
    history.removeAllElements();
    text = null;
    options.removeAllElements();
    active = false;
    charsPerLine = 0;
    speaker = null;
    lineCount = 0;
    lineProgress = new byte[0];
    revealStep = 0;
    topLine = 0;
    pauseDone = false;
    state = 0;
  }
  
  public void update()
  {
    // tickCount counts frames only while text is showing (states 1 and 3).
    switch (state)
    {
    case 1: 
      tickCount += 1;
      break;
    case 3: 
      tickCount += 1;
      break;
    }
  }
  
  public void load(Graphics g)
  {
    // There is nothing to load in steps, so the screen is ready after the first load call.
    this.phase = 1;
  }
  
  public void paint(Graphics g)
  {
    if (closed) {
      return;
    }
    switch (state)
    {
    case 1: 
      try
      {
        if (text != null) {
          drawBox(g);
        }
      }
      catch (Exception e)
      {
        GameCanvas.log("dug:" + e.toString());
      }
      break;
    case 2: 
      drawOptions(g);
      break;
    case 3: 
      drawBox(g);
      if (textFinished)
      {
        if (!pauseDone)
        {
          pauseTimer = 8;
          pauseDone = true;
        }
        drawOptions(g);
      }
      break;
    }
    // This check runs after the switch, so a state 4 set by either kind of input closes the box on
    // the next paint, whatever state came before.
    if (state == 4)
    {
      closed = true;
      ScreenEvents.finish(this.screenId, previousState, this.selectedOption, null);
      textFinished = false;
    }
  }
  
  /**
   * Draws the option frame sized to the rows, then each option centred in its row. The selected
   * row gets a highlight bar; the other rows get a shadow.
   */
  private void drawOptions(Graphics g)
  {
    int optionCount = options.size();
    if (optionPanel != null) {
      optionPanel.drawLayered(g, this.panelX, this.panelY, this.panelWidth, optionCount * this.rowHeight + 8, 2100);
    }
    for (int i = 0; i < optionCount; i++)
    {
      String option = (String)options.elementAt(i);
      int textColor;
      if (i == this.selectedOption)
      {
        int imageWidth = Draw.imageWidth(202);
        int imageHeight = Draw.imageHeight(202);
        
        // The bar is made in three slices from image 202. Example: panelWidth 100 and an image 30
        // wide give leftWidth 28 and (92 - 56) / 26 + 1 = 2 middle slices at +28 and +54, with the
        // right cap at panelX + 68. A bar narrower than the image uses only the two caps.
        int leftWidth = (this.panelWidth - 8) / 2 + 1;
        int middleWidth = 0;
        int middleSegments = 0;
        if (leftWidth >= imageWidth - 1)
        {
          leftWidth = imageWidth - 2;
          middleSegments = (this.panelWidth - 8 - leftWidth * 2) / (imageWidth - 4) + 1;
          middleWidth = leftWidth;
        }
        int imageY = 4;
        Draw.drawRegion(202, this.panelX + 4, this.panelY + imageY + this.rowHeight * i, 0, 0, leftWidth, imageHeight, 20, 0, 2100);
        for (int seg = 0; seg < middleSegments; seg++)
        {
          Draw.drawRegion(202, this.panelX + 4 + 
            middleWidth, this.panelY + imageY + this.rowHeight * i, 2, 0, imageWidth - 4, imageHeight, 20, 0, 2100);
          middleWidth += imageWidth - 4;
        }
        Draw.drawRegion(202, this.panelX + this.panelWidth - leftWidth - 4, this.panelY + imageY + this.rowHeight * i, imageWidth - leftWidth, 0, leftWidth, imageHeight, 
          20, 0, 2100);
        textColor = 4194304;
      }
      else
      {
        textColor = 15856051;
        // Unselected text is first drawn in colour 0, one pixel right and down, and then overdrawn
        // in textColor, which gives a drop shadow.
        Draw.drawString(option, this.panelX + this.panelWidth / 2 + 1, this.panelY + i * this.rowHeight + 5, 17, 0, 2100);
      }
      Draw.drawString(option, this.panelX + this.panelWidth / 2, this.panelY + i * this.rowHeight + 4, 17, textColor, 2100);
    }
  }
  
  /**
   * Draws the frame (or a black fill when no panel is loaded), the text, the cursor sprite in the
   * bottom-right corner, and the speaker tab.
   */
  private void drawBox(Graphics g)
  {
    if (uiPanel != null) {
      uiPanel.drawLayered(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 2100);
    } else {
      g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
      g.setColor(0);
      g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
    }
    drawText(g);
    if (cursorSprite != null)
    {
      cursorSprite.advance();
      cursorSprite.drawAt(this.boxX + this.boxWidth - 10, this.boxY + this.boxHeight - 8, 2100);
    }
    if (speaker != null)
    {
      // The speaker tab sits just above the box, sized to the name's pixel width plus four
      // paddings.
      uiPanel.drawLayered(g, this.boxX + 8, this.boxY - GameCanvas.fontHeight - 2, GameCanvas.font.stringWidth(speaker) + 
        this.padding * 4, lineHeight + this.padding, 2100);
      Draw.drawString(speaker, this.boxX + this.padding * 2 + 8, this.boxY - GameCanvas.fontHeight + this.padding / 2, 20, 
        palette[0], 2100);
    }
  }
  
  public void setPanelPosition(int x, int y)
  {
    this.panelX = ((short)x);
    this.panelY = ((short)y);
  }
  
  public void setPanelSize(int width, int rowHeight)
  {
    this.panelWidth = ((short)width);
    this.rowHeight = ((short)rowHeight);
  }
  
  public static void loadOptionPanel()
  {
    if (optionPanel == null)
    {
      optionPanel = new Panel();
      optionPanel.load("/ui/k6.ini");
    }
    Draw.loadImage(208);
    Draw.loadImage(202);
  }
  
  /**
   * Starts a new choice list with the first option selected; a null array leaves the previous
   * options in place.
   */
  public void setOptions(String[] values)
  {
    closed = false;
    active = true;
    this.selectedOption = 0;
    if (values == null)
    {
      GameCanvas.log("addSelect wrong :null");
      return;
    }
    if (options != null) {
      options.removeAllElements();
    } else {
      options = new Vector();
    }
    int count = values.length;
    for (int i = 0; i < count; i++) {
      options.addElement(values[i]);
    }
  }
}
