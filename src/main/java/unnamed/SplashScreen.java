/*
 * Shows a startup screen over a solid background: a timed image, a sprite that plays once, or a
 * music on/off prompt, chosen by a static mode. init selects the prompt, while showImage and
 * showSprite select the other two, and a null image or sprite sets mode 0, which draws only the
 * background. Each mode ends by calling ScreenEvents.finish: after the countdown runs out, at the
 * sprite's last frame, or on a key press in the prompt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
  extends Screen
{
  // 1 = image, 2 = sprite animation, 3 = music prompt
  private static byte mode;
  public static Image image;
  private static short imageX;
  private static short imageY;
  private static short countdown;
  public static Sprite sprite;
  private static byte spriteEndFrame;
  private short bgRed;
  private short bgGreen;
  private short bgBlue;
  
  public SplashScreen(int windowWidth, int windowHeight)
  {
    super(windowWidth, windowHeight);
  }
  
  /**
   * The image is drawn centred on (x, y), since anchor 3 is HCENTER|VCENTER.
   */
  public void showImage(Image image, int x, int y, int duration)
  {
    mode = 1;
    SplashScreen.image = image;
    imageX = ((short)x);
    imageY = ((short)y);
    countdown = ((short)duration);
    if (image == null) {
      mode = 0;
    }
  }
  
  public void init()
  {
    mode = 3;
  }
  
  public void showSprite(Sprite sprite, int x, int y)
  {
    SplashScreen.sprite = sprite;
    imageX = ((short)x);
    imageY = ((short)y);
    // The sprite ends at its last frame; this frame count is read only when a sprite is given.
    spriteEndFrame = ((byte)(sprite == null ? 0 : sprite.frameCount() - 1));
    mode = 2;
    if (sprite == null) {
      mode = 0;
    }
  }
  
  public void setBackground(int red, int green, int blue)
  {
    this.bgRed = ((short)red);
    this.bgGreen = ((short)green);
    this.bgBlue = ((short)blue);
  }
  
  public void handleInput()
  {
    if (mode == 3)
    {
      // One key turns music on at volume 50 and the other turns it off; either one ends the
      // screen.
      if (Input.isPressed(262144))
      {
        GameCanvas.volume = 50;
        ScreenEvents.finish(this.screenId, 0, 0, null);
      }
      else if (Input.isPressed(524288))
      {
        GameCanvas.volume = 0;
        ScreenEvents.finish(this.screenId, 0, 0, null);
      }
    }
  }
  
  public void release()
  {
    image = null;
    sprite = null;
  }
  
  public void update()
  {
    if (mode == 1)
    {
      // The screen finishes once the count drops below zero, so duration 2 finishes on the third
      // update (1, 0, -1).
      countdown = ((short)(countdown - 1));
      if (countdown < 0) {
        ScreenEvents.finish(this.screenId, 0, 0, null);
      }
    }
    else
    {
      if (mode == 2)
      {
        sprite.advance();
        if (sprite.getFrame() >= spriteEndFrame) {
          ScreenEvents.finish(this.screenId, 0, 0, null);
        }
      }
    }
  }
  
  public void load(Graphics g) {}
  
  public void paint(Graphics g)
  {
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    // The whole screen is refilled with the background colour on every paint, in all modes.
    g.setColor(this.bgRed, this.bgGreen, this.bgBlue);
    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    if (mode == 1)
    {
      g.drawImage(image, imageX, imageY, 3);
    }
    else if (mode == 2)
    {
      sprite.drawAt(imageX, imageY, 2000);
    }
    else if (mode == 3)
    {
      g.setColor(16777215);
      // The question is centred above the screen's middle, with the yes label anchored bottom-left
      // and the no label bottom-right.
      g.drawString("是否开启音乐", GameCanvas.width / 2, GameCanvas.height / 2, 33);
      g.drawString("是", 5, GameCanvas.height - 5, 36);
      g.drawString("否", GameCanvas.width - 5, GameCanvas.height - 5, 40);
    }
  }
}
