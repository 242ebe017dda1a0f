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
	private Font fb;
	
	//box position and size
	private int boxX,boxY,boxWidth,boxHeight,firstLineY;
	
	//redraw only when requested
	private boolean dirty = true;
	
	
	MessageBox(FullCanvas fs){
		
		this.canvas = fs;
		fb = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		
	
	
	}
	
	
	//set dirty flag
	public void requestRedraw(){
		
		dirty=true;
	
	}

	public void setLines(String[] lines, int count){
		
		// roz ends as the width of the widest line, and li counts the lines that are not null.
		int roz=0,li=0;
		this.lines = lines;
		lineCount = count;
		
		for(int k=0; k<count; k++){
			
			if(lines[k]!=null){
				//widest line sets the box width
				if(fb.stringWidth(lines[k])>roz)roz = fb.stringWidth(lines[k]);
				li++;
			}
		}
		
		//box centred horizontally above the bottom edge
		boxHeight = count * fb.getHeight() + (count -1)*1 + 4;
		boxWidth =roz + 4;
		boxX = (canvas.getWidth()/2-boxWidth/2);
		
		//keep the box on screen
		if(boxX<0)boxX = 0;
		
		// The bottom of the box sits 24 px above the bottom of the canvas.
		boxY = (canvas.getHeight()-20-boxHeight-4);
		
		// Only the li lines that are not null are centred vertically inside the box.
		firstLineY = boxY+(boxHeight-(li*fb.getHeight()+(li-1)*1))/2;
	}
	
	
	public void paint(Graphics g){
		if(dirty){
			Font temp = g.getFont();
			g.setFont(fb);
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
			int yTemp = firstLineY;
			
			if(lines!=null){
				for(int k=0; k<lineCount; k++){
					if(lines[k]!=null){
						int lineX =(boxWidth-4-fb.stringWidth(lines[k]))/2+boxX+2;
						
				g.setColor(0x000000);
						// The shadow is drawn first, offset by 1 px, and the text goes on top of
						// it.
						g.drawString(lines[k], lineX+1,yTemp+1,Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffffff);
				
						g.drawString(lines[k], lineX, yTemp,Graphics.TOP|Graphics.LEFT);
						
						yTemp += fb.getHeight()+1;
					}
				}
			}
			
			g.setFont(temp);
			g.setColor(color);
		}
		// The box paints only on the call after requestRedraw; later calls draw nothing until it
		// is requested again.
		dirty = false;
	}
}
