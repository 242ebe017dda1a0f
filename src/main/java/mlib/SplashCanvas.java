/*
 * FullCanvas that paints either a white message on black, with its top edge at mid-height, or an
 * image centred on white, depending on whether showMessage or showImage was called last.
 */
package mlib;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {
  private Image image = null;
  private Font font = null;
  private String message = null;
  private GameKeyListener listener = null;
  private int width = 0;
  private int height = 0;
  private boolean showingMessage;

  public SplashCanvas() {
  }
  
  /**
   * The size is captured once, here, and paint clips to it.
   */
  public SplashCanvas(String message) {
    width = getWidth();
    height = getHeight();
    this.message = message;
    showingMessage = true;
  }
  
  /**
   * Only changes state; the caller must request a repaint for the change to appear.
   */
  public void showMessage(String message) {
    this.message = message;
    showingMessage = true;
  }

  public void showImage(Image image) {
    this.image = image;
    showingMessage = false;
  }
  
  public void paint(Graphics g) {
    g.setClip(0, 0, width, height);

    // if showing message
    if (showingMessage) {
      // draw black bg
      g.setColor(0x000000);
      g.fillRect(0, 0, width, height);
      // draw message, horizontally centered, top at mid-height
      g.setColor(0xffffff);
      g.drawString(message, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    } 
    // if showing image
    else {
      // draw white bg
      g.setColor(0xffffff);
      g.fillRect(0, 0, width, height);
      // draw centered image
      g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  /**
   * Empty key handlers, so key presses, releases and repeats have no effect on this screen.
   */
  protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }
}
