package mlib;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class provides a T9 text input text field.  It is based on a canvas so
 * any interface can be put around it.
 *
 */
public class T9TextField extends Canvas implements CommandListener, Runnable
{
	// These can be set to change the colors of the canvas.
	public int backgroundColor = 0xffffff;
	public int foregroundColor = 0x000000;

	// Additional customization.
	private int fontFace = Font.FACE_SYSTEM;
	private int fontStyle = Font.STYLE_PLAIN;
	private int fontSize = Font.SIZE_MEDIUM;
	private int margin = 3;
	private long commitDelayMillis = 1500;
	private long cursorBlinkMillis = 250;
	/**
	 * The array index equals the digit key. Letters come first and the digit last, so cycling
	 * reaches the digit after the letters.
	 */
	private String keyTable[] = {
		"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
	};

	// Inner state variables.
	private String title;
	private Vector messageLines;
	private Vector helpLines;
	private Command command;
	private CommandListener listener;
	private int fontHeight;
	private int boxHeight;
	private int maxLength;
	private Font font;
	private String confirmedText, pendingText;
	private int keyIndex, charIndex;
	private long lastKeyTime, lastBlinkTime;
	private boolean cursorVisible = true;
	private boolean uppercase;
	private Timer timer = null;
	/**
	 * Constructor.  Needs a message and a maximum length (size).
	 */
	public T9TextField(String title, String message, String help, int maxLength)
	{
		// Set up metrics for font/lines.
		this.font = Font.getFont(fontFace, fontStyle, fontSize);
		// The font must be set before wrapText below, which measures lines with it.
		this.fontHeight = font.getHeight();
		this.boxHeight = fontHeight+2;

		// Wrap message and help text to the canvas width.
		this.title = title;
		this.messageLines = PagedTextCanvas.wrapText(message, font, getWidth());
		this.helpLines = PagedTextCanvas.wrapText(help, font, getWidth());
		this.maxLength = maxLength;
		startInput();
	}
	
	public void setText(String title, String message, String help)
	{
		this.title = title;
		this.messageLines = PagedTextCanvas.wrapText(message, font, getWidth());
		this.helpLines = PagedTextCanvas.wrapText(help, font, getWidth());
		startInput();
	}

	/** Start taking input. */
	private void startInput()
	{
		confirmedText = "";
		pendingText = "";
		keyIndex = -1;
		charIndex = -1;
		uppercase = true;
		lastKeyTime = System.currentTimeMillis();
	}

	/** The cursor timer runs while the field is shown, and stops when it is hidden. */
	protected void showNotify()
	{
		timer = new Timer();
		timer.schedule(new CommandTask(this), 0, 500);
	}

	protected void hideNotify()
	{
		timer.cancel();
	}
	
	public void run()
	{
		updateCursor();
	}

	/** Take the current text so far. */
	public String takeText()
	{
		// The result includes the uncommitted character; all input state is then cleared for the
		// next entry.
		confirmedText = confirmedText + pendingText;
		String result = confirmedText;
		startInput();
		return result;
	}

	/** The canvas hears its own commands and hands them on to this listener. */
	public void setCommandListener(CommandListener l)
	{
		listener = l;
		super.setCommandListener(this);
	}

	public void addCommand(Command c)
	{
		command = c;
		super.addCommand(command);
	}

	public void paint(Graphics g)
	{
		// Paint background and set up basic font.
		g.setColor(backgroundColor);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setFont(font);

		int x = margin, y = 0;
		// Paint the title if it exists.
		if (null!=this.title) {
			// Paint title (inverse colors).
			g.setColor(foregroundColor);
			g.fillRect(0, 0, this.getWidth(), this.fontHeight+3);
			g.setColor(backgroundColor);
			g.drawString(this.title, x, y, Graphics.TOP|Graphics.LEFT);
			y += fontHeight;
		}

		y += 5;

		// Paint message text.
		g.setColor(foregroundColor);
		for (int n=0; n<messageLines.size(); n++) {
			g.drawString((String)messageLines.elementAt(n), x, y, Graphics.TOP|Graphics.LEFT);
			y += fontHeight;
		}
		// Paint box.
		g.drawRect(x, y, getWidth()-2*margin, boxHeight);
		x += 2;
		// Puts the text one pixel below the box top. With fontHeight 16 the box is 18 high, the
		// text starts at box top + 1, and the underline below lands at box top + 16.
		y += boxHeight-1-fontHeight;

		// Paint the text input area.
		g.drawString(confirmedText+pendingText, x, y, Graphics.TOP|Graphics.LEFT);

		// paint cursor
		y = y + fontHeight - 1;

		// The cursor is hidden once the text reaches maxLength.
		if (cursorVisible && confirmedText.length()+pendingText.length()<=maxLength
				&& confirmedText.length()<maxLength) {
			int pos = font.stringWidth(confirmedText);
			int width = font.stringWidth(pendingText);
			// With nothing pending, the underline takes the width of "A" so it stays visible.
			if (width<=1) width = font.stringWidth("A");
			g.drawLine(x+pos, y, x+pos+width, y);
		}
		
		x = margin;
		y += 10;
		for (int n=0; n<helpLines.size(); n++) {
			g.drawString((String)helpLines.elementAt(n), x, y, Graphics.TOP|Graphics.LEFT);
			y += fontHeight;
		}	
		
	}

	public void updateCursor()
	{
		// Confirm pending if needed.
		if (System.currentTimeMillis()-lastKeyTime>commitDelayMillis) {
			if (!pendingText.equals("")) {
				confirmedText = confirmedText + pendingText;
				pendingText = "";
				keyIndex = -1;
				charIndex = -1;
				lastKeyTime = System.currentTimeMillis();
			}
		}
		
		// Toggle cursor blink state.
		long now = System.currentTimeMillis();
		// Toggles when more than cursorBlinkMillis has passed. With the 500 ms timer tick, every
		// tick toggles.
		if (now-lastBlinkTime>cursorBlinkMillis) {
			lastBlinkTime = now;
			cursorVisible = !cursorVisible;
		}
		
		repaint();
		this.serviceRepaints();
	}

	/**
	 * Override keyPressed() to handle text input.
	 */
	protected void keyPressed(int keyCode)
	{
		// Digit keys are matched on the raw key code below and the game action is read only for
		// other keys, so a digit that a device also maps to a direction still types.
		int key = this.getGameAction(keyCode);
		// 当达到最大长度时，删除键仍然能删除字符。
		if(this.confirmedText.length()>=maxLength)
			if(Canvas.LEFT!=key)return;

		// Runs the commit check before the key time is refreshed. A character left pending longer
		// than the commit delay is confirmed first, so pressing the same key again starts a new
		// character instead of cycling the old one.
		updateCursor();//正确显示光标
		this.lastKeyTime = System.currentTimeMillis();
		switch(keyCode)
		{
			// Cycle through key characters each time the key is pressed.
			case Canvas.KEY_NUM0:
				// Keys 0 and 1 hold a single character, so repeated presses keep charIndex at 0
				// and just rewrite the same pending digit.
				if (keyIndex != 0) {
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 0;
				charIndex = 0;
				break;
			case Canvas.KEY_NUM1:
				if (keyIndex != 1) {
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 1;
				charIndex = 0;
				break;
			case Canvas.KEY_NUM2:
				if (keyIndex != 2) {
					// Resetting to -1 makes the modulo below start at 0. Example on "ABC2":
					// successive presses give indices 0, 1, 2, 3, 0, that is A, B, C, 2, then A
					// again.
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 2;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM3:
				if (keyIndex != 3) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 3;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM4:
				if (keyIndex != 4) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 4;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM5:
				if (keyIndex != 5) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 5;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM6:
				if (keyIndex != 6) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 6;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM7:
				if (keyIndex != 7) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 7;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM8:
				if (keyIndex != 8) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 8;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			case Canvas.KEY_NUM9:
				if (keyIndex != 9) {
					charIndex = -1;
					confirmedText = confirmedText + pendingText;
					pendingText = "";
				}
				keyIndex = 9;
				charIndex = (charIndex+1)%keyTable[keyIndex].length();
				break;
			default:
				switch (key) {
					// Go back one character if not pending.
					case Canvas.LEFT:
						if (!pendingText.equals("")) {
							pendingText = "";
							keyIndex = -1;
						} else if (confirmedText.length()>0) {
							confirmedText = confirmedText.substring(0, confirmedText.length()-1);
						}
						repaint();
						this.serviceRepaints();
						return;
					// Right commits pending text, or adds a space if nothing is pending.
					case Canvas.RIGHT:
							// After a commit keyIndex is -1, so RIGHT with nothing pending inserts
							// a space; otherwise it confirms the pending character before the
							// delay runs out.
							if (keyIndex==-1) pendingText = " ";
							confirmedText = confirmedText + pendingText;
							pendingText = "";
							keyIndex = -1;
							charIndex = -1;
							repaint();
							this.serviceRepaints();
						return;
					// Up changes to use uppercase.
					case Canvas.UP:
						// The case applies from the next key press on; the current pending
						// character keeps its case and nothing is repainted.
						uppercase = true;
						return;
					// Down changes to use lowercase.
					case Canvas.DOWN: 			
						uppercase = false;
						return;
				}
				break;
		}
		// A key whose commit fills the last place adds no new character.
		if (confirmedText.length() >= maxLength) keyIndex = -1;
		// keyIndex is -1 only when nothing is pending; otherwise the pending character is rebuilt
		// from the table. toLowerCase leaves digits unchanged.
		if (-1 != keyIndex) {
			if (uppercase) {
				pendingText = keyTable[keyIndex].substring(charIndex, charIndex+1);
			} else {
				pendingText = keyTable[keyIndex].substring(charIndex, charIndex+1).toLowerCase();
			}
		}
		
		updateCursor();
		repaint();
		this.serviceRepaints();

	}
	
	public void commandAction(Command c, Displayable d)
	{
		this.listener.commandAction(c, d);
	}
}
