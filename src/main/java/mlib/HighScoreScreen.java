/*
 * Keeps a five-row high score table for one table id in a record store named "hiscore" plus that
 * id. It loads the table when constructed and seeds any missing rows from the default arrays. Each
 * row is held in the parallel names, scores and levels arrays and also as bytes in recordData;
 * convertRecord keeps the two in step, and the dirty flags choose which rows saveChanges writes
 * back to record ids 1 to 5. submitScore shows the T9 initials field only when the score ranks,
 * and that field's OK returns through commandAction to insert, save and show the table. Every
 * other command is forwarded to the listener given to submitScore or showTable.
 */
package mlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import peltaro.ScreenCanvas;

public class HighScoreScreen extends Canvas implements CommandListener
{
	public static Command okCommand = new Command("\u786e\u5b9a", Command.OK, 0);
	
	/**
	 * Only row 0 of each default array is read, by openStore when the store holds fewer than five
	 * records.
	 */
	public static final String[][] defaultNames =
	{
		{ "Nick", "Jason", "Veera", "Steve", "Mike" },
	};

	public static final int[][] defaultScores =
	{
		{ 1950, 1650, 1600, 1350, 1165 },
	}; 

	public static final int[][] defaultLevels =
	{
		{ 6, 5, 4, 4, 3 },
	};               
	
	/**
	 * Appended to the store name, so each table id keeps a separate record store.
	 */
	private int tableId;

	// High score table access stuff.
	private byte recordData[][] = new byte[5][10];
	private int[] scores = new int[5];
	private String[] names = new String[5];
	private int[] levels = new int[5];
	/**
	 * Kept between submitScore and the OK command so commandAction can insert them after the name
	 * is typed.
	 */
	private int pendingScore = 0;
	private int pendingLevel = 0;
	private RecordStore recordStore = null;
	/**
	 * Rows flagged here are written by saveChanges; openStore clears the flag for rows read from
	 * the store and sets it for seeded rows.
	 */
	private boolean dirty[] = new boolean[5];
	private boolean loaded = false;
	
	// Initials screen.
	private T9TextField initialsCanvas;
	
	private CommandListener listener = null;
	private static Command backCommand = null;
	private static Command cancelCommand = null;
	
	/**
	 * Set when OK yields a null name; it makes submitScore show the prompt again with the error
	 * help text even if the score no longer ranks.
	 */
	private boolean invalidInitials;
	/**
	 * When true and the score does not rank, the table is skipped and the back command goes
	 * straight to the listener.
	 */
	private boolean autoClose;
	private DisplayNavigator screenManager;

	public HighScoreScreen(DisplayNavigator screenManager, int tableId)
	{
		this.screenManager = screenManager;
		invalidInitials = false;
	
		this.tableId = tableId;
		for (int r=0; r<5; r++) {
			for (int c=0; c<10; c++) {
				recordData[r][c] = 0;
			}
			names[r] = "";
			scores[r] = 0;
			levels[r] = 0;
		}
		loaded = false;
		for (int n=0; n<5; n++) {
			dirty[n] = true;
		}
		// If the store cannot be opened, loaded stays false and every row keeps an empty name and
		// score 0, so any positive score ranks.
		openStore();
	}

	/**
	 * Encoding writes a two-byte length and the name (writeUTF), then two four-byte ints; "Nick"
	 * with its two ints takes 14 bytes. Names longer than five characters are cut to five on
	 * write. An IOException is swallowed, and that row keeps its previous value.
	 */
	private void convertRecord(boolean fromRecord, int rindex)
	{
		try {
			if (fromRecord) {
				if (null!=recordData && recordData[rindex].length>0) {
					ByteArrayInputStream bais = new ByteArrayInputStream(recordData[rindex]);
					DataInputStream dis = new DataInputStream(bais);
					dis.reset();
					names[rindex] = dis.readUTF();
					scores[rindex] = dis.readInt();
					levels[rindex] = dis.readInt();
					dis.close();
				}
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
				DataOutputStream dos = new DataOutputStream(baos);
				
				String namestr =names[rindex];
				if(namestr.length()>5)
					dos.writeUTF(names[rindex].substring(0,5));
				else
					dos.writeUTF(names[rindex]);
                dos.writeInt(scores[rindex]);
                dos.writeInt(levels[rindex]);
				recordData[rindex] = baos.toByteArray();
				dos.close();
			}
		} catch (IOException e) {}
	}

	public boolean openStore()
	{
		if(null==recordStore) {
			try {
				recordStore = RecordStore.openRecordStore("hiscore"+tableId, true);
			} catch(RecordStoreException e) {
				recordStore = null;
				return false;
			}
		}

		// 处理数据记录，且首次安装游戏时创建默认记录。
		if(null!=recordStore) {
			try {
				// Grab existing high known records.
				int n = 0;
				// Record ids start at 1, so row n is read from record n+1 and decoded into the
				// arrays.
				while (n<recordStore.getNumRecords()) {
					recordData[n] = recordStore.getRecord(n+1);
					convertRecord(true, n);
					dirty[n] = false;
					n++;
				}

				// If not enough records found, make new ones from scratch.
				while (n<5) {
					names[n] = defaultNames[0][n];//存储默认字符串到元素中
					scores[n] = defaultScores[0][n];//存储默认分数
					levels[n] = defaultLevels[0][n];
					convertRecord(false, n);//存储名字、分数、级别到recordData里
					recordStore.addRecord(recordData[n], 0, recordData[n].length);
					dirty[n] = true;
					n++;
				}
				// Reached only when no exception occurred, so the return value reports a full
				// load.
				loaded = true;
			} catch(Exception e) {
			}
		}

		return loaded;
	}

	// HiScore screen.
	public boolean submitScore(int score, int level, boolean autoClose, CommandListener list,Command backCmd)
	{
		this.pendingScore = score;
		this.pendingLevel = level;
		this.autoClose = autoClose;
		this.listener = list;
		HighScoreScreen.backCommand = backCmd;
		// With the default scores (1950 down to 1165), a score of 1200 ranks at index 4, while
		// 1165 gets -1 because a tie does not beat an entry.
		if (invalidInitials || findRank(pendingScore)>-1) {
			// Put up initials selection.
			if (null==initialsCanvas) {
				// Built once and then reused; the limit of 5 matches the five-character cut in
				// convertRecord.
				initialsCanvas = new T9TextField("新的最高分", "你创造了新的最高分："+pendingScore+"Please enter you initials",
				"上下导航键来选择大小写",5);
				initialsCanvas.backgroundColor=0x000000;
				initialsCanvas.foregroundColor=0xffffff;
				initialsCanvas.addCommand(okCommand);
				initialsCanvas.setCommandListener(this);
			}
			if(invalidInitials){
			initialsCanvas.setText("新的最高分", "你创造了新的最高分："+pendingScore+"Please enter you initials",
			"Up/Down for upper/lower case"+"Error. Please enter valid characters.");
			}
			else{
			initialsCanvas.setText("新的最高分", "你创造了新的最高分："+pendingScore,
			"上下导航键来选择大小写");
			}
			screenManager.show(initialsCanvas);
			// Cleared only after the prompt text has been chosen, so the error text appears once.
			invalidInitials = false;
			return true;
		} else {
			if (!this.autoClose) {
				showTable(listener,backCommand);
			} else {
				// backCommand is not okCommand, so this forwards it to the listener with a null
				// displayable.
				commandAction(backCommand, null);
			}
		}
		return false;
	}

	public void showTable(CommandListener list, Command backCmd)
	{
		this.listener = list;
		HighScoreScreen.backCommand = backCmd;
		// 关闭initials界面。
		if (null!=this.initialsCanvas) {
			this.initialsCanvas = null;
			System.gc();
		}
		ScreenCanvas screen=new ScreenCanvas();
		renderTable(screen, getWidth(), getHeight());
		screenManager.show(screen);
		screen.repaint();
		screen.serviceRepaints();
		// Because this class is the listener, the back command passes through commandAction to the
		// outer listener.
		screen.addCommand(backCmd);
		screen.setCommandListener(this);
	}

	// 数据输入、显示完成后会汇聚到此回调函数。
	public void commandAction(Command c, Displayable d)
	{
		if (c == okCommand) {
			// takeText joins the committed and pending characters, then resets the field.
			String s = this.initialsCanvas.takeText();
			if (hasName(s)) {
				invalidInitials = false;
				insertScore(s, this.pendingScore, this.pendingLevel);
				// The table is saved before it is shown, so the display matches what the store
				// holds.
				saveChanges();
				showTable(listener,backCommand);
			} else {
				invalidInitials = true;
				submitScore(pendingScore, pendingLevel,autoClose,listener,backCommand);
			}
		} 	// 套打到上层CommandListener中
		else if (null!=this.listener ) {
			this.listener.commandAction(c, d);
		}
	}

	protected void paint(Graphics g)
	{
		drawTable(g, this.getWidth(), this.getHeight());
	}

	// Accepts any non-null name.
	public boolean hasName(String s)
	{
		boolean valid = false;
		if (null!=s) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Each column width is the widest entry over all five rows, and the leftover width is split
	 * into five equal gaps. For example, w=176 with widths 6, 30, 24 and 6 gives a gap of 22. Rank
	 * is drawn at x 22, name at 50, score at 102 and level at 148. The name width is measured with
	 * ":" in front, but the name is drawn without it.
	 */
	public void drawTable(Graphics g, int w, int h)
	{
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int fh = font.getHeight();
		
		// Black background.
		g.setFont(font);
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, fh+1);
		g.setColor(0x000000);
		g.drawRect(0, 0, w-1, fh+1);
		g.drawString("\u9ad8\u5206\u6392\u884c", w/2, 1, Graphics.TOP|Graphics.HCENTER);
		// 画排行榜示正文。
		g.setColor(0xffffff);
		int len1 = 0;
		int len2 = 0;
		int len3 = 0;
		int len4 = 0;
		for (int n = 0; n < 5; n++) {
			if (font.stringWidth("" + (n+1))>len1) {
				len1 = font.stringWidth("" + (n+1));
			}
			if (font.stringWidth(":"+names[n])>len2) {
				len2 = font.stringWidth(":"+names[n]);
			}
			if (font.stringWidth(""+scores[n])>len3) {
				len3 = font.stringWidth(""+scores[n]);
			}
			if (font.stringWidth(""+levels[n])>len4) {
				len4 = font.stringWidth(""+levels[n]);
			}
		}
		int spaceSize = (w-len1-len2-len3-len4)/5;
		// On narrow screens the gap is clamped to 0, so the columns sit side by side.
		if(spaceSize<0)spaceSize=0;
		for (int n = 0; n < 5; n++) {
			String s1 = ""+(n+1);
			String s2 = names[n];
			String s3 = ""+scores[n];
			String s4 = ""+levels[n]+" ";
			int xpos = 0;
			// Rows start two font heights down, below the title band that is fh+1 pixels tall.
			int ypos = fh*(n+2);
			g.drawString(s1, xpos+spaceSize, ypos, Graphics.TOP|Graphics.LEFT);
			xpos += len1;
			g.drawString(s2, xpos+spaceSize*2, ypos, Graphics.TOP|Graphics.LEFT);
			xpos += len2;
			g.drawString(s3, xpos+spaceSize*3, ypos, Graphics.TOP|Graphics.LEFT);
			xpos += len3;
			g.drawString(s4, xpos+spaceSize*4, ypos, Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Uses the same column layout as drawTable, but queues the rectangles and text on a
	 * ScreenCanvas instead of drawing them; the title sits at y 2.
	 */
	public void renderTable(ScreenCanvas g, int w, int h)
	{
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int fh = font.getHeight();
		
		// Black background.
		g.setBgd(0x000000);
		
		g.addRect(0xffffff, true,0, 0, w, fh+1);
		g.addRect(0x000000,false, 0, 0, w-1, fh+1);
		g.addText("\u9ad8\u5206\u6392\u884c", font, 0x000000,w/2, 2, Graphics.TOP|Graphics.HCENTER);
		// 画排行榜示正文。
		int len1 = 0;
		int len2 = 0;
		int len3 = 0;
		int len4 = 0;
		for (int n = 0; n < 5; n++) {
			if (font.stringWidth("" + (n+1))>len1) {
				len1 = font.stringWidth("" + (n+1));
			}
			if (font.stringWidth(":"+names[n])>len2) {
				len2 = font.stringWidth(":"+names[n]);
			}
			if (font.stringWidth(""+scores[n])>len3) {
				len3 = font.stringWidth(""+scores[n]);
			}
			if (font.stringWidth(""+levels[n])>len4) {
				len4 = font.stringWidth(""+levels[n]);
			}
		}
		int spaceSize = (w-len1-len2-len3-len4)/5;
		if(spaceSize<0)spaceSize=0;
		for (int n = 0; n < 5; n++) {
			String s1 = ""+(n+1);
			String s2 = names[n];
			String s3 = ""+scores[n];
			String s4 = ""+levels[n]+" ";
			int xpos = 0;
			int ypos = fh*(n+2);
			g.addText(s1, font, 0xffffff, xpos+spaceSize, ypos, Graphics.TOP|Graphics.LEFT);
			xpos += len1;
			g.addText(s2, font, 0xffffff, xpos+spaceSize*2, ypos, Graphics.TOP|Graphics.LEFT);
			xpos += len2;
			g.addText(s3, font, 0xffffff, xpos+spaceSize*3, ypos, Graphics.TOP|Graphics.LEFT);
			xpos += len3;
			g.addText(s4, font, 0xffffff, xpos+spaceSize*4, ypos, Graphics.TOP|Graphics.LEFT);
		}
	}

	private boolean saveChanges()
	{
		boolean updated = false;
		if (null!=recordStore) {
			for (int n=0; n<5; n++) {
				if (dirty[n]) {
					try {
						convertRecord(false, n);
						// A failed write leaves the row dirty, so a later call tries it again.
						recordStore.setRecord(n+1, recordData[n], 0, recordData[n].length);
						dirty[n] = false;
						updated = true;
					} catch(RecordStoreNotOpenException e) {
					} catch(RecordStoreException e) {
					}
				}
			}
		}
		return updated;
	}

	/**
	 * Returns -1 for an index outside 0 to 4.
	 */
	public int getScore(int n){
		if(n<0 || n>=5)
			return -1;			
				
		return scores[n];
	}

	// 注意，没有用到name。这里只有排名功能。
	private int findRank(int score)
	{
		// The table is kept in descending order, so the first row with a strictly lower score is
		// where the new score goes.
		int iend = 5;
		int r = 0;
		boolean found = false;
		while (r<iend) {
			if (scores[r] < score) {
				found = true;
				break;
			}
			r++;
		}
		return (found)?r:-1;
	}

	private boolean insertScore(String name, int score, int l)
	{
		boolean updated = false;
		int rank = findRank(score);
		if (rank<5 && rank>-1) {
			// For rank 1, rows 3 to 4, 2 to 3 and 1 to 2 move down in that order, so no row is
			// overwritten before it is copied. The old row 4 is dropped.
			for (int r=3; r>=rank; r--) {
				names[r+1] = names[r];
				scores[r+1] = scores[r];
				levels[r+1] = levels[r];
				dirty[r+1] = true;
				convertRecord(false, r+1);
			}
			names[rank] = name;
			scores[rank] = score;
			levels[rank] = l;
			dirty[rank] = true;
			convertRecord(false, rank);
			updated = true;
		}
		return updated;
	}
}
