/*
 * Canvas that shows a vertical list of Command labels with optional top, bottom and side images.
 * Only the first visibleItemCount items can be selected, and the rest are drawn greyed out. The
 * first paint renders the static layout into cachedImage and fixes the geometry fields. Every
 * paint then redraws the visible labels, highlights the selected one and places the side image
 * beside it. Arrow keys move the selection with wraparound and FIRE forwards the selected item's
 * Command to the listener. The select soft command does the same once and then deactivates the
 * menu.
 */
package mlib;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas
  extends Canvas implements CommandListener {
  /**
   * Subtracted from sideX to give the right edge of the side image.
   */
  public int rightMargin = 10;
  public int backgroundColor = 0x000000;
  public int headerColor = 0xffffff;
  public int itemColor = 0xffffff;
  public int borderColor = 0x000000;
  public int selectionStep = 1;
  public int itemPadding = 16;
  public int extraHeight = 0; /* distance between the top image and menu items
    if (0) there is standard spacing. */
  public int lineSpacing = 0;
  public int selectedColor = 0xff9e09;
  /**
   * Immutable snapshot of the background, header, images and every label, built by the first paint
   * only, so later changes to the public colour fields affect only the parts drawn on each paint.
   */
  private Image cachedImage = null;
  
  private Image topImage = null;
  private Image bottomImage = null;
  private Image sideImage = null;
  private Command optionalCommand;
  private Command selectCommand;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  private int previousIndex;
  private int selectedIndex;
  /**
   * Clamped by the constructor to at most items.length.
   */
  private int visibleItemCount;
  private CommandListener listener;
  /**
   * itemHeight, sideX and itemsTop are computed in the first paint and reused by every later
   * paint.
   */
  private int itemHeight;
  private int sideX;
  private int itemsTop;
  /**
   * Cleared after the select soft command runs, after which keyPressed ignores all keys.
   */
  private boolean active;
  private Command[] items = null;
  private Image spareImage = null;
  
  public MenuCanvas(Command[] items, Image top, Image bottom, Image side, 
      Command optionalCommand, Command selectCommand, CommandListener listener, int selectedIndex, int visibleItemCount) {
    this.items = items;
    this.topImage = top;
    this.bottomImage = bottom;
    this.sideImage = side;
    this.optionalCommand = optionalCommand;
    this.selectCommand = selectCommand;
    this.listener = listener;
    // Indexes at or past the end, or on a greyed-out item, fall back to 0.
    if (selectedIndex >= items.length || selectedIndex >= visibleItemCount) {
      selectedIndex = 0;
    }
    // Clamped so that rows past the list never count as selectable; for example, 5 items with
    // visibleItemCount 8 gives 5.
    if (visibleItemCount >= items.length) {
      this.visibleItemCount = items.length;
    } else {
      this.visibleItemCount = visibleItemCount;
    }
    this.selectedIndex = selectedIndex;
    this.previousIndex = selectedIndex;
    this.active = true;
    if (optionalCommand != null) {
      addCommand(optionalCommand);
    }
    // The canvas listens to its own soft commands, so they pass through commandAction before
    // reaching listener.
    addCommand(selectCommand);
    setCommandListener(this);
  }
  
  public void paint(Graphics g) {
    if (cachedImage == null) {
      // Drawn into a mutable local image, which the end of this block copies into the immutable
      // cachedImage field.
      Image cachedImage = Image.createImage(getWidth(), getHeight());
      Graphics cachedImageGraphics = cachedImage.getGraphics();
      int allItemsWidth = 0;
      cachedImageGraphics.setFont(font);
      // A positive lineSpacing packs the rows tighter than the font height.
      itemHeight = font.getHeight() - lineSpacing;
      int allItemsHeight = itemHeight * this.items.length;
      
      // sideX starts at a third of the width. If the widest label does not fit to its right, it
      // moves left. Example: width 176 gives sideX 58; a 140-pixel label exceeds 118, so sideX
      // becomes the larger of the side image width plus 2 and 36.
      sideX = getWidth()/3;// initialize the sidex param for side image
      //get total width needed
      for (int i = 0; i<items.length; i++) {
        allItemsWidth = Math.max(font.stringWidth(items[i].getLabel()), 
                                 allItemsWidth);
      }
      if (allItemsWidth > getWidth()-sideX) {
        // menu items are wider than the space right of sideX
        if (sideImage != null) {
          sideX = Math.max(sideImage.getWidth()+2,getWidth()-allItemsWidth);
        } else {// no sideimage: side x immediately accommodates menu
          sideX = getWidth() - allItemsWidth;
        }
      } 
      int header_height = 0;
      if (topImage != null) {
        header_height = topImage.getHeight();
      }
      // Leaves the top pixel row in the background colour above the header band.
      int yStart = 1;
      cachedImageGraphics.setColor(backgroundColor);
      cachedImageGraphics.fillRect(0, 0, getWidth(), getHeight());
      // draw the image section
      cachedImageGraphics.setColor(headerColor);
      cachedImageGraphics.fillRect(0, yStart, getWidth(), header_height+yStart);
      cachedImageGraphics.drawRect(0, header_height+yStart, getWidth()-1, getHeight()-header_height-1);
      int menuTop = 0;
      int bottomHeight = 0;
      if (topImage != null) {
        cachedImageGraphics.drawImage(topImage, getWidth() / 2, yStart + 1,
                            Graphics.TOP | Graphics.HCENTER);
        // menuTop is extraHeight when that is non-zero. Otherwise it is the top image height if
        // the image plus all rows fit on screen, and 0 if they do not.
        menuTop = extraHeight;
        if (menuTop == 0) {
          // there is available space for a standard image
          if (topImage.getHeight() + allItemsHeight <= 
              this.getHeight()) {
            menuTop = topImage.getHeight();
          }
        }
      }
      if (bottomImage != null) {
        cachedImageGraphics.drawImage(bottomImage, getWidth() / 2, getHeight(),
                            Graphics.BOTTOM | Graphics.HCENTER);
        bottomHeight = bottomImage.getHeight();
      }
      //find vertical center between menuTop and bottom element
      this.itemsTop = menuTop +
        ( (getHeight() - menuTop - bottomHeight - allItemsHeight) / 2);
      cachedImageGraphics.setColor(this.itemColor);
      
      int i = 0;
      for (; i < visibleItemCount; i++) {
        cachedImageGraphics.drawString(items[i].getLabel(), 
              getWidth()/2, itemsTop + itemHeight*i,
              Graphics.TOP | Graphics.HCENTER);
      }
      // items beyond the visible count are drawn greyed out
      cachedImageGraphics.setColor(0x444444);
      for (; i < items.length; i++) {
        cachedImageGraphics.drawString(items[i].getLabel(), 
              getWidth()/2, itemsTop + itemHeight*i,
              Graphics.TOP | Graphics.HCENTER);
      }
      this.cachedImage = Image.createImage(cachedImage);
    }
    // On every paint the visible labels are overlaid in itemColor, then the selected label in
    // selectedColor, on top of the cached picture.
    if (this.cachedImage != null) {
      g.drawImage(this.cachedImage, 0, 0, Graphics.LEFT | Graphics.TOP);
      // draw menu items
      g.setFont(font);
      g.setColor(this.itemColor);
      int i = 0;
      for (i = 0; i < visibleItemCount; i++) {
        g.drawString(items[i].getLabel(), 
              getWidth()/2, itemsTop + itemHeight*i,
              Graphics.TOP | Graphics.HCENTER);
      }
      g.setColor(this.selectedColor);
      g.drawString(this.items[selectedIndex].getLabel(),
            getWidth()/2, itemsTop + itemHeight*selectedIndex,
            Graphics.TOP | Graphics.HCENTER);
    }
    if (sideImage != null) {
      // Vertical centre of the selected row. The image is right-anchored at no less than its own
      // width, so it never crosses the left edge.
      int sideYStart = itemsTop + itemHeight/2 + selectedIndex*itemHeight;
      g.drawImage(sideImage, Math.max(sideX-rightMargin, sideImage.getWidth()), sideYStart, 
                                Graphics.RIGHT | Graphics.VCENTER);
    }
    System.gc();
  }
  
  /**
   * Keys are ignored once the menu is inactive. DOWN, RIGHT and LEFT advance the selection and UP
   * moves it back, both wrapping within the visible items. Example: with 3 visible items, DOWN on
   * index 2 selects 0. serviceRepaints makes the repaint finish before the method returns.
   */
  protected void keyPressed(int keyCode) {
    if (!this.active) {
      return;
    }
    switch (getGameAction(keyCode)) {
      case Canvas.FIRE:
        System.out.println("menuscreen:fireButton");
        // Sends the item's own Command with this canvas as the Displayable.
        listener.commandAction(
              items[selectedIndex], this);
        break;
      
      case Canvas.DOWN:
      case Canvas.RIGHT:
      case LEFT:
        if (selectedIndex < visibleItemCount-1) {
          previousIndex = selectedIndex;
          selectedIndex++;
        } else {
          selectedIndex = 0;
        }repaint();
        serviceRepaints();
        break;
      
      case UP: {
          if (selectedIndex > 0) {
            previousIndex = selectedIndex;
            selectedIndex--;
          } else {
            selectedIndex = visibleItemCount-1;
          }
          repaint();
          serviceRepaints();
          break;
        } 
        
      }
  }

  /**
   * The select command forwards the highlighted item once and then detaches the listener, removes
   * the soft key and deactivates the menu. Any other command, such as optionalCommand, is passed
   * through unchanged.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == selectCommand) {
      if (items != null) {
        listener.commandAction(
              items[selectedIndex], d);
      }
      setCommandListener(null);
      removeCommand(selectCommand);
      active = false;
    } else {
      listener.commandAction(c, d);
    }
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

}
