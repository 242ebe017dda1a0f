package peltaro;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageBox {
	
	//canvas used for the screen size
	private FullCanvas canvas;
	
	//lines of text
	private String[] lines;
	
	//number of line slots
	private int lineCount;
	
	//font of the text
	private Font font;
	
	//box position and size
	private int boxX,boxY,boxWidth,boxHeight,firstLineY;
	
	//redraw only when requested
	private boolean dirty = true;
	
	
	MessageBox(FullCanvas canvas){
		
		this.canvas = canvas;
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		
	
	
	}
	
	
	//set dirty flag
	public void requestRedraw(){
		
		dirty=true;
	
	}

	public void setLines(String[] lines, int count){
		
		// maxWidth ends as the width of the widest line, and shownLines counts the non-null lines.
		int maxWidth=0,shownLines=0;
		this.lines = lines;
		lineCount = count;
		
		for(int k=0; k<count; k++){
			
			if(lines[k]!=null){
				//widest line sets the box width
				if(font.stringWidth(lines[k])>maxWidth)maxWidth = font.stringWidth(lines[k]);
				shownLines++;
			}
		}
		
		//box centred horizontally above the bottom edge
		boxHeight = count * font.getHeight() + (count -1)*1 + 4;
		boxWidth =maxWidth + 4;
		boxX = (canvas.getWidth()/2-boxWidth/2);
		
		//keep the box on screen
		if(boxX<0)boxX = 0;
		
		// The bottom of the box sits 24 px above the bottom of the canvas.
		boxY = (canvas.getHeight()-20-boxHeight-4);
		
		// Only the lines that are not null (shownLines) are centred vertically inside the box.
		firstLineY = boxY+(boxHeight-(shownLines*font.getHeight()+(shownLines-1)*1))/2;
	}
	
	
	public void paint(Graphics g){
		if(dirty){
			Font oldFont = g.getFont();
			g.setFont(font);
			int color = g.getColor();
			
			
			//frame edges
			g.setColor(0xff0000);
			g.fillRect(boxX+2, boxY-2,boxWidth-4,2);
			g.fillRect(boxX+2, boxY+boxHeight, boxWidth-4,2);
			g.fillRect(boxX-2, boxY+2, 2,boxHeight-4);
			g.fillRect(boxX+boxWidth, boxY+2,2,boxHeight-4);
		
			//box background
			g.setColor(0xff9e09);
			g.fillRect(boxX,boxY,boxWidth,boxHeight);
			
			//corners
			g.setColor(0xff0000);
			g.fillRect(boxX,boxY,2,2);
			g.fillRect(boxX+boxWidth-2,boxY,2,2);
			g.fillRect(boxX,boxY+boxHeight-2,2,2);
			g.fillRect(boxX+boxWidth-2,boxY+boxHeight-2,2,2);
			
			//lines with shadow
			int lineY = firstLineY;
			
			if(lines!=null){
				for(int k=0; k<lineCount; k++){
					if(lines[k]!=null){
						int lineX =(boxWidth-4-font.stringWidth(lines[k]))/2+boxX+2;
						
				g.setColor(0x000000);
						// The shadow is drawn first, offset by 1 px, and the text goes on top of
						// it.
						g.drawString(lines[k], lineX+1,lineY+1,Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffffff);
				
						g.drawString(lines[k], lineX, lineY,Graphics.TOP|Graphics.LEFT);
						
						lineY += font.getHeight()+1;
					}
				}
			}
			
			g.setFont(oldFont);
			g.setColor(color);
		}
		// The box paints only on the call after requestRedraw; later calls draw nothing until it
		// is requested again.
		dirty = false;
	}
}
