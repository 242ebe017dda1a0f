/*
 * Canvas with two modes. Built with a lines array, it paints up to three images and centres the
 * lines on screen. Built with a box and text, it wraps the text into wrappedLines and divides it
 * into pages of linesPerPage rows. paint then draws the current page up to lastLineIndex under an
 * optional title bar, with triangle markers for earlier and later pages. setPage chooses the page,
 * and key events are forwarded as game actions to a GameKeyListener.
 */
package mlib;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PagedTextCanvas extends Canvas {
  public int backgroundColor = 0x000000;
  public int textColor = 0xffffff;
  private Image topImage = null;
  private Image middleImage = null;
  private Image bottomImage = null;
  private Font font = null;
  private String title = null;
  private String text = null;
  private String[] lines = null;
  /**
   * Strings produced by wrapText in text mode; the field stays null in image mode.
   */
  public Vector wrappedLines = null;
  private GameKeyListener keyListener = null;
  private int canvasWidth = 0;
  private int canvasHeight = 0;
  private int centerX = 0;
  private int centerY = 0;
  private int boxX = 0;
  private int boxY = 0;
  private int boxCenterY = 0;
  private int boxHeight = 0;
  private int boxWidth = 0;
  private int boxCenterX = 0;
  /**
   * titleRows is 1 when there is a title and 0 otherwise; footerRows reserves one row for the page
   * markers.
   */
  private int titleRows = 1;
  private int footerRows = 1;
  private int lineGap = 0;
  private int lineScale = 1;
  private int lineHeight = 0;
  private int imageOffsetY = 0;
  private int imageOffsetX = 0;
  private int scrollStep = 0;
  private int scrollOffset = 0;
  private int firstLineIndex = 1;
  private int rowsPerScreen = 0;
  private int linesPerPage = 0;
  private int pageCount = 0;
  /**
   * Index in wrappedLines of the last line on the current page; it stays -1 until setPage
   * succeeds.
   */
  private int lastLineIndex = -1;
  /**
   * Number of characters of the last line that paint draws; setPage sets it to the full length.
   */
  private int lastLineLength = 0;
  private int currentPage = 0;
  private Random random = new Random();
  private boolean showingTitle = false;
  public boolean scrollable = false;
  private Image measureImage = null;

  public PagedTextCanvas() {
  }

  public int getPageCount() {
    return this.pageCount;
  }

  public void setPage(int pageIndex) {
    if (pageIndex < 0 || pageIndex >= this.pageCount) {
      return;
    }
    this.currentPage = pageIndex;
    lastLineIndex = (currentPage+1) * linesPerPage - 1;
    if (lastLineIndex >= wrappedLines.size()) {
      lastLineIndex = wrappedLines.size() - 1;
    }
    lastLineLength = ((String)wrappedLines.elementAt(lastLineIndex)).length();
  }
  
  /**
   * The first image argument becomes topImage, the second middleImage and the third bottomImage.
   * text stays null, so paint uses image mode.
   */
  public PagedTextCanvas(Image middleImage, Image bottomImage, Image topImage,
                         String[] lines) {
    this.canvasWidth = getWidth();
    this.canvasHeight = getHeight();
    this.centerX = this.canvasWidth / 2;
    this.centerY = this.canvasHeight / 2;
    this.topImage = middleImage;
    this.middleImage = bottomImage;
    this.bottomImage = topImage;
    this.lines = lines;
  }

  /**
   * A boxWidth or boxHeight of -1 means the full canvas size. The text is measured with the
   * default font of a 1x1 image's Graphics and wrapped to the full canvas width, not to boxWidth.
   */
  public PagedTextCanvas(int boxX, int boxY, int boxWidth, int boxHeight,
                         Image middleImage, Image bottomImage, Image topImage, String title,
                         String text, int page) {
    this.boxX = boxX;
    this.boxY = boxY;
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    centerX = canvasWidth / 2;
    centerY = canvasHeight / 2;
    this.lines = null;
    if (boxWidth == -1) {
      if (middleImage != null) {
        this.boxX = boxX;
        this.boxY = boxY;
      }
      this.boxWidth = canvasWidth;
    } else {
      this.boxWidth = boxWidth;
    }
    if (boxHeight == -1) {
      this.boxHeight = canvasHeight;
    } else {
      this.boxHeight = boxHeight;
    }
    this.boxCenterX = this.boxWidth / 2;
    this.boxCenterY = this.boxHeight / 2;
    this.topImage = middleImage;
    this.middleImage = bottomImage;
    this.bottomImage = topImage;
    this.title = title;
    if (this.title != null) {
      titleRows = 1;
    } else {
      titleRows = 0;
    }
    this.footerRows = 1;
    this.text = text;
    if (this.text != null) {
      if (measureImage == null) {
        System.out.println("createImage@appscreen2");
        measureImage = Image.createImage(1,1);
      }
      Font font = measureImage.getGraphics().getFont();
      this.wrappedLines = wrapText(this.text, font, this.canvasWidth);
      this.lineHeight = font.getHeight();
      // Example: boxHeight 200 and lineHeight 16 give 12 rows. Taking off one title row and one
      // footer row leaves 10 lines per page, so 23 wrapped lines give 2 full pages plus 1 partial
      // page, 3 in all.
      rowsPerScreen = this.boxHeight / this.lineHeight;
      linesPerPage = rowsPerScreen - titleRows - footerRows;
      // If no row is left for text, pageCount stays 0 and setPage changes nothing.
      if (rowsPerScreen > titleRows) {
        if (linesPerPage > 0) {
          pageCount = wrappedLines.size() / linesPerPage;
        } else {
          pageCount = 0;
        }
        if (linesPerPage > 0 && pageCount * linesPerPage < wrappedLines.size()) {
          pageCount++;
        }
      }
      // An invalid page leaves lastLineIndex at -1 and lastLineLength at 0, which makes paint skip
      // text mode entirely.
      setPage(page);
    }
  }

  public void paint(Graphics g) {
    // Clips to the size captured at construction.
    g.setClip(0, 0, canvasWidth, canvasHeight);
    if (text == null) {
      // The top image sits at the top and the middle image goes below it, or is centred if there
      // is no top image. The bottom image is anchored to the bottom edge.
      int yOffset = 0;
      g.setColor(backgroundColor);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      if (topImage != null) {
        g.drawImage(topImage, centerX, 0, Graphics.TOP | Graphics.HCENTER);
        yOffset += topImage.getHeight();
      }
      if (middleImage != null) {
        if (topImage != null) {
          g.drawImage(middleImage, centerX, yOffset,
                      Graphics.TOP | Graphics.HCENTER);
        } else {
          g.drawImage(middleImage, centerX, centerY,
                      Graphics.VCENTER | Graphics.HCENTER);
        }
      }
      if (bottomImage != null) {
        g.drawImage(bottomImage, centerX, canvasHeight,
                    Graphics.BOTTOM | Graphics.HCENTER);
      }
      if (lines != null) {
        g.setColor(textColor);
        int lineHeight = g.getFont().getHeight();
        // Centres the block on centerY. Example: 3 lines of 16 pixels give an offset of 24, so the
        // rows start at centerY-24, -8 and +8.
        int blockVerticalOffset = (lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
          g.drawString(lines[i], centerX,
                       centerY - blockVerticalOffset + lineHeight * i, 
                       Graphics.TOP | Graphics.HCENTER);
        }
      }
    } else if (lastLineIndex > 0 || lastLineLength > 0){
      // Reached only after a successful setPage. The sole exception is a page whose last line is
      // index 0 and empty, which draws nothing.
      g.setColor(backgroundColor);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      if (middleImage != null) {
        g.drawImage(middleImage, centerX, centerY,
                    Graphics.VCENTER | Graphics.HCENTER);
      }
      if (topImage != null) {
        g.drawImage(topImage, centerX + imageOffsetX,
                    imageOffsetY, Graphics.TOP | Graphics.HCENTER);
      }
      if (bottomImage != null) {
        g.drawImage(bottomImage, centerX, canvasHeight,
                    Graphics.BOTTOM | Graphics.HCENTER);
      } 
      //draw the title
      if (title != null) {
        g.setColor(textColor);
        // The title bar is filled in textColor, and the title text is drawn in backgroundColor,
        // centred on the canvas rather than on the box.
        g.fillRect(boxX, boxY, boxWidth, lineHeight);
        g.setColor(backgroundColor);
        g.drawRect(boxX, boxY, boxWidth-1, lineHeight);
        g.drawString(title, centerX,
                      boxY + 1,
                      Graphics.TOP | Graphics.HCENTER);
      }
      //draw the lines
      g.setColor(textColor);
      if (lastLineIndex < 0) {
        lastLineIndex = 0;
      }
      //draw complete lines
      int startOffsetIndex = lastLineIndex % linesPerPage;
      if (startOffsetIndex > linesPerPage) {
        startOffsetIndex = linesPerPage;
      }
      int i = 0;
      for (i = 0; i < startOffsetIndex; i++) {
        g.drawString((String)wrappedLines.elementAt(lastLineIndex-(startOffsetIndex-i)), 
                     boxX,
                     boxY + lineHeight * (i+1+titleRows),
                     Graphics.BOTTOM | Graphics.LEFT);
      }
      //draw incomplete line
      if (lastLineIndex < wrappedLines.size()) {
        // Draws only the first lastLineLength characters of the page's last line.
        g.drawString(((String)wrappedLines.elementAt(lastLineIndex)).substring(0,lastLineLength),
                                                      boxX,
                                                      boxY + lineHeight * (i+1+titleRows),
                                                      Graphics.BOTTOM | Graphics.LEFT);
      }
      
      //page control
      if (footerRows > 0) {
        //arrow page control
        boolean left = true;
        boolean right = true;
        // No previous marker on the first page and no next marker on the last page.
        if (currentPage == 0) {
          left = false;
        }
        if (currentPage >= getPageCount()-1) {
          right = false;
        }
        // The marker size is 5 pixels, or lineHeight when that is smaller.
        int si = 5;
        if (lineHeight <= 5) {
          si = lineHeight;
        }
        int xfront = centerX, yfront = canvasHeight-si;
        if (left) {
          // Stacked horizontal lines form a triangle left of centre with its point upward; the
          // second loop forms one right of centre with its point downward.
          for (int step = si; step >= 0; step--) {
            g.drawLine(xfront-step-si, yfront+step-2, xfront+step-si, yfront+step-2);
          }
        }
        if (right) {
          for (int step = si; step >= 0; step--) {
            g.drawLine(xfront-step+si, yfront-step+3, xfront+step+si, yfront-step+3);
          }
        }
      }
    } 
  }

  /**
   * Passing null stops forwarding.
   */
  public void setKeyListener(GameKeyListener keyListener) {
    this.keyListener = keyListener;
  }

  protected void keyPressed(int keyCode) {
    if (keyListener != null) {
      // getGameAction returns 0 for keys with no game action.
      keyListener.onKeyPressed(getGameAction(keyCode));
    }
  }

  protected void keyReleased(int keyCode) {
    if (keyListener != null) {
      keyListener.onKeyReleased(getGameAction(keyCode));
    }
  }

  protected void keyRepeated(int keyCode) {
    if (keyListener != null) {
      keyListener.onKeyRepeated(getGameAction(keyCode));
    }
  }

  /**
   * Builds each word in sbWord and moves it into the line buffer sb at each space; a newline emits
   * the line at once. A line's leading spaces are dropped. Leftover text is emitted at the end,
   * and an empty string yields an empty Vector.
   */
  public static Vector wrapText(String str, Font f, int width) {
    Vector list = new Vector();
    int strWidth = 0, i = 0;
    StringBuffer sb = new StringBuffer(), sbWord = new StringBuffer();
    while (i < str.length()) {
      char ch = str.charAt(i);
      boolean newLine = false;
      boolean firstCharOfWord = false;
      if (ch == '\n') {
        newLine = true;
        list.addElement(sb.append(sbWord.toString()).toString());
        sb = new StringBuffer();
        sbWord = new StringBuffer();
        strWidth = 0;
        i++;
      } else if (ch == ' ') {
        sb.append(sbWord.toString());
        sbWord = new StringBuffer();
        i++;
      } else {
        sbWord.append("" + ch);
        firstCharOfWord = true;
        i++;
      }
      // A character is accepted only while the running width plus twice its width stays below
      // width. Example: with every character 6 pixels wide and width 60, this holds only below 48,
      // so at most 8 characters fit.
      if (strWidth + f.charWidth(ch) < width - f.charWidth(ch)) {
        if (newLine || firstCharOfWord) {
          strWidth += f.charWidth(ch);
        } else {
          if (sb.length() > 0 || ch != ' ') {
            sb.append(ch);
            strWidth += f.charWidth(ch);
          }
          sbWord = new StringBuffer();
        }
      } else {
        // On overflow the line so far is emitted and the unfinished word carries over. If sb holds
        // one character or fewer, the word itself is emitted instead, which splits words wider
        // than a line.
        if (sb.length() > 1) {
          list.addElement(sb.toString());
          sb = new StringBuffer();
        } else {
          list.addElement(sbWord.toString());
          sbWord = new StringBuffer();
        }
        if (!newLine && !firstCharOfWord && ch != ' ') {
          sbWord.append(ch);
        }
        // The carried word's width becomes the running width of the new line.
        strWidth = f.stringWidth(sbWord.toString());
      }
    }
    if (sbWord.length() > 0) {
      sb.append(sbWord.toString());
    }
    if (sb.length() > 0) {
      list.addElement(sb.toString());
    }
    return list;
  }
}
