package peltaro;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenCanvas extends Canvas {

	private mlib.GameKeyListener listener = null;
	private CommandListener commandListener = null;

	int color_bgd;

        Vector images = new Vector ();
	Vector imagePlacements = new Vector ();

// First Value is the Color, Second is if the value is Filled in. Next are the coordinates and dimensions
	Vector rects;
	Vector texts = new Vector ();
	Vector fonts = new Vector ();

  public ScreenCanvas() {
    super();  
    rects = new Vector ();
  }

  public void setBgd(int color_bgd) {
    this.color_bgd = color_bgd;
  }

 // Shows the heading centred at the top, as one of the texts
  public void setHeading(String heading) {
    addText(heading, Font.getDefaultFont(), 0xffffff, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
  }

 // Defines and adds the image to the canvas
  public void addImage(Image image, int x, int y, int anchor) {
    // Images use two parallel vectors: one Image here, plus three entries in imagePlacements (x, y,
    // anchor) in that order. paint reads them back by position.
    images.addElement(image);
    imagePlacements.addElement(new Integer (x));
    imagePlacements.addElement(new Integer (y));
    imagePlacements.addElement(new Integer (anchor));
  }

// Defines and adds the rectangle to the canvas
  public void addRect(int color_forward, boolean is_filled, int start_x, int start_y, int width, int height) {
    // Each rectangle takes exactly six entries in this fixed order. paint walks rects in steps of
    // six, so adding or reordering a field shifts every later rectangle.
    rects.addElement(new Integer (color_forward));
    rects.addElement(new Boolean (is_filled));
    rects.addElement(new Integer (start_x));
    rects.addElement(new Integer (start_y));
    rects.addElement(new Integer (width));
    rects.addElement(new Integer (height));
  }

// Defines and adds the:
// -String which is the text to be displayed
// -Font for the text to be be displayed in
// -Color_forward for text color
// -anchor for the text's anchor point
  public void addText(String text, Font font, int color_forward, int x, int y, int anchor) {
    // Each text adds one String to texts and five entries to fonts: font, color, x, y, anchor.
    // paint reads them back at index*5 in this order.
    texts.addElement(text);
    fonts.addElement(font);
    fonts.addElement(new Integer (color_forward));
    fonts.addElement(new Integer (x));
    fonts.addElement(new Integer (y));
    fonts.addElement(new Integer (anchor));
  }

  /**
   * Layers are drawn in a fixed order: background fill, then images, then rectangles, then texts.
   * Anything added later in that order covers what came before.
   */
  protected void paint(Graphics g) {
    g.setColor(color_bgd);
    g.fillRect(0,0,getWidth(),getHeight());
    for(int var=0;var<images.size();var++){
      // Image i reads its x, y and anchor from imagePlacements at i*3, i*3+1 and i*3+2. For
      // example, the second image uses imagePlacements entries 3, 4 and 5.
      g.drawImage((Image)images.elementAt(var),
        ((Integer)imagePlacements.elementAt((var*3)+0)).intValue(),
        ((Integer)imagePlacements.elementAt((var*3)+1)).intValue(),
        ((Integer)imagePlacements.elementAt((var*3)+2)).intValue());
    }

// Each rectangle takes six entries in rects
    for(int var=0;var<((rects.size())/6); var++){
      g.setColor(((Integer)rects.elementAt((var*6)+0)).intValue());
      if(((Boolean)rects.elementAt((var*6)+1)).booleanValue()){
         g.fillRect(((Integer)rects.elementAt((var*6)+2)).intValue(),
                    ((Integer)rects.elementAt((var*6)+3)).intValue(),
                    ((Integer)rects.elementAt((var*6)+4)).intValue(),
                    ((Integer)rects.elementAt((var*6)+5)).intValue());
      } else {
        g.drawRect(((Integer)rects.elementAt((var*6)+2)).intValue(),
                    ((Integer)rects.elementAt((var*6)+3)).intValue(),
                    ((Integer)rects.elementAt((var*6)+4)).intValue(),
                    ((Integer)rects.elementAt((var*6)+5)).intValue());
      }
    }

     for(int var=0;var<texts.size();var++){
       // Text i reads its five fonts entries starting at i*5. For example, the third text uses
       // entries 10 to 14.
       g.setFont(((Font)fonts.elementAt((var*5)+0)));
       g.setColor(((Integer)fonts.elementAt((var*5)+1)).intValue());
       
       g.drawString((String) texts.elementAt(var),
                ((Integer)fonts.elementAt((var*5)+2)).intValue(),
                ((Integer)fonts.elementAt((var*5)+3)).intValue(),
                ((Integer)fonts.elementAt((var*5)+4)).intValue());
     }

 }

  public void setListener(mlib.GameKeyListener listener) {
    this.listener = listener;
  }



  /**
   * Raw key codes are turned into game actions before they reach the listener. With no listener
   * set, key events are dropped.
   */
  protected void keyPressed(int keyCode) {
        if (this.listener != null) {
            this.listener.onKeyPressed(getGameAction(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        if (this.listener != null) {
            this.listener.onKeyReleased(getGameAction(keyCode));
        }
    }

    protected void keyRepeated(int keyCode) {
        if (this.listener != null) {
            this.listener.onKeyRepeated(getGameAction(keyCode));
        }
    }
}
