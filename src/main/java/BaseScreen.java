import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The base class of every screen displayable by the application.
 * It has the responsibility of displaying the contents of each screen.
 */
public class BaseScreen extends ScreenPainter {
	/** The menu of this screen. */
	public Menu menuBar;

	/** The height of the header bar of the screen. */
    public static int barHeight;
    
    /** Margin width. */
    public static int margin;
	
	/**
	 * Every construction rewrites the shared static barHeight and margin, and each screen gets its
	 * own Menu.
	 */
	public BaseScreen(RaceCanvas canvas) {
		super(canvas);
		
        barHeight = 20;
		margin = 10;
        
    	menuBar = new Menu(canvas);
	}

	/**
	 * Returns the header height including its one-pixel bottom line. With a 16-pixel large font
	 * that is 16 + 2*5 + 1 = 27.
	 */
	public final int drawHeader(Graphics g, String headerText) {
		final int GRADIENT = 5;
		
		int fontHeight = getFontHeight(FONT_LARGE);

	    // Draw main bar gradient
	    drawBandedGradient(g, 0, fontHeight+2*GRADIENT, new Vector3i(75, 190, 255), new Vector3i(0, 85, 229), new Vector3i(43, 144, 255));

	    // Draw bottom bar line
	    g.setColor(0, 67, 207);
	    g.fillRect(0, fontHeight+2*GRADIENT, canvas.getWidth(), 1);
	    
	    // Draw text
	    g.setFont(getFont(FONT_LARGE));
	    g.setColor(255, 255, 255);
	    g.drawString(headerText, 20, GRADIENT, Graphics.LEFT|Graphics.TOP);

	    // Draw receiver status indicator
	    int GRID_SIZE = fontHeight-4;
        // Places the square status light 7 pixels in from the right edge, 4 pixels smaller than
        // the font height.
        int left = canvas.getWidth() - GRID_SIZE-3-4;

        // Draw opaque rectangles
		g.setColor(255, 255, 255);
        g.fillRoundRect(left, GRADIENT+2, GRID_SIZE, GRID_SIZE, 8, 8);

        // Draw indent
		g.setColor(96, 96, 96);
        g.fillRoundRect(left+1, GRADIENT+3, GRID_SIZE-2, GRID_SIZE-2, 8, 8);

        // Order matters here. Each later test assumes the earlier ones failed, so grey wins over
        // red and red wins over yellow.
        if      (!canvas.driver.running) {
        	// Receiver not running: Draw grey light
        	g.setColor(128, 128, 128);
	    }
        else if (!canvas.driver.isConnected()) {
        	// Not connected: Draw red light
        	g.setColor(255, 0, 0);
	    }
	    else if (!canvas.driver.receiving) {
	    	// Connected but not receiving: Draw yellow light
        	g.setColor(255, 255, 0);
	    }
	    else {
	    	// Receiving: Draw green light
        	g.setColor(0, 255, 0);
	    }
        	
    	// Draw outdent
        g.fillRoundRect(left+2, GRADIENT+4, GRID_SIZE-4, GRID_SIZE-4, 8, 8);
	    
	    // Matches the y of the bottom line plus one, so callers can start drawing just below it.
	    return fontHeight + 2*GRADIENT + 1;
	}

	/** Draws the footer of a screen
	 * 
	 * @param g The display device
	 * @param softLeft The text of the left soft key
	 * @param enter The text of the center key
	 * @param softRight The text of the right soft key
	 * @return The height of the footer
	 */
	public final int drawFooter(Graphics g, String softLeft, String enter, String softRight) {
		final int GRADIENT = 5;
		
		int fontHeight = getFontHeight(FONT_MEDIUM);
		// The bar is anchored to the canvas bottom, and the border line sits one pixel above this
		// top edge.
		int gradientTop = canvas.getHeight()-(fontHeight+2*GRADIENT);
		
		// Draw bottom bar
		
		// Draw border line
	    g.setColor(149, 147, 133);
	    g.fillRect(0, gradientTop-1, canvas.getWidth(), 1);

	    // Draw bottom bar gradient
	    drawBandedGradient(g, canvas.getHeight()-(fontHeight+2*GRADIENT), fontHeight+2*GRADIENT, new Vector3i(191, 189, 176), new Vector3i(240, 235, 220), new Vector3i(215, 212, 197));

	    // Draw text
	    g.setFont(getFont(FONT_MEDIUM));
	    g.setColor(0, 0, 0);
	    g.drawString(softLeft, 5, gradientTop+GRADIENT, Graphics.LEFT|Graphics.TOP);
	    g.drawString(enter, canvas.getWidth()/2, gradientTop+GRADIENT, Graphics.HCENTER|Graphics.TOP);
	    g.drawString(softRight, canvas.getWidth()-5, gradientTop+GRADIENT, Graphics.RIGHT|Graphics.TOP);
	    
	    // Counts the border line above the bar, so callers can keep content clear of it.
	    return fontHeight+2*GRADIENT+1;
	}
	
	/** Draws a checkbox with text.
	 * 
	 * @param g The display device
	 * @param text The text of the checkbox
	 * @param checked True if checkbox should be checked
	 * @param x The left border of the checkbox
	 * @param y The top of the checkbox
	 * @param selected True if a selection frame should be drawn around the row
	 */
	public final void drawCheckbox(Graphics g, String text, boolean checked, int x, int y, boolean selected) {
		// Size of checkbox
		int rect = getFontHeight(FONT_MEDIUM)-4;
		
		// Draw box
		// Draw border
		g.setColor(28, 81, 128);
		// The box is 4 pixels smaller than the font height and starts 2 pixels down, so it sits
		// centred on the text line.
		g.drawRect(x,y+2,rect-1,rect-1);
		g.setColor(255, 255, 255);
		g.fillRect(x+1,y+2+1,rect-2,rect-2);
		
		if (checked) {
			// Draw a cross
			g.setColor(28, 81, 128);
			// The two diagonals plus two lines offset by one pixel give a cross two pixels thick.
			g.drawLine(x,y+2,x+rect-1,y+rect-1);
			g.drawLine(x+rect-1,y+2,x,y+rect-1);
			g.drawLine(x,y+2+1,x+rect-2,y+rect-1);
			g.drawLine(x+rect-2,y+2,x,y+rect-2);
		}
		
		// Draw text
		g.setColor(0, 0, 0);
		applyFont(g,FONT_MEDIUM);
		g.drawString(text, x+rect+margin, y, Graphics.LEFT|Graphics.TOP);
		
		// Frame if selected 
		if (selected) {
			g.setColor(137,173,228);
			// The selection frame spans the full canvas width, reaches 4 pixels above and below
			// the row, and is two pixels thick.
			g.drawRect(0, y-4, canvas.getWidth()-1, getFontHeight(FONT_MEDIUM)+8-1);
			g.drawRect(1, y-4+1, canvas.getWidth()-2-1, getFontHeight(FONT_MEDIUM)+8-2-1);
		}
	}

	/** Draws a button.
	 * 
	 * @param g The display device
	 * @param text The text of the button
	 * @param y The y coordinate of the button
	 * @param pressed True if the button is drawn pressed
	 */
	public final void drawButton(Graphics g, String text, int y, boolean pressed) {
		final int BUTTON_MARGIN = 12;
		
		int textWidth = getStringWidth(text, FONT_MEDIUM);
		
		String buttonText = text;
		// The button is as wide as the text plus 12 pixels on each side, and is centred on the
		// canvas.
		int width = textWidth + 2*BUTTON_MARGIN;
		// The height is the font height plus 10, so drawing the text at y+5 centres it vertically.
		int height = getFontHeight(FONT_MEDIUM) + 10;
		int x = canvas.getWidth()/2 - (width)/2;

		// Draw border
		g.setColor(28, 81, 128);
		g.drawRect(x, y, width-1, height-1);
		
		drawRaisedFrame(g, x+1, y+1, width-2, height-2, 3, pressed);
		
		g.setColor(0, 0, 0);
		applyFont(g,FONT_MEDIUM);
		g.drawString(buttonText, canvas.getWidth()/2, y+5, Graphics.HCENTER|Graphics.TOP);
	}

    /**
     * Lays out a label at x=10, then a left arrow, a value field, and a right arrow ending 10
     * pixels from the right edge. The field takes whatever width remains.
     */
    public final void drawRow(Graphics g, int y, String label, String value, boolean selected) {
    	final int BUTTON_WIDTH = 25;
    	final int SPACE = 5;
		
		// Draw text
		g.setColor(0, 0, 0);
		applyFont(g,FONT_MEDIUM);
		g.drawString(label, 10, y, Graphics.LEFT|Graphics.TOP);

		int labelWidth = getStringWidth(label, FONT_MEDIUM);
		int border = 10 + labelWidth + margin + BUTTON_WIDTH + SPACE;

	    int x = border;
	    // Subtracting the right arrow and its gap leaves SPACE pixels between the field and that
	    // arrow.
	    int width = canvas.getWidth() - border - 10 - BUTTON_WIDTH - SPACE;
	    int height = getFontHeight(FONT_MEDIUM);
	    
	    drawArrowButton(g, x - BUTTON_WIDTH - SPACE,y,BUTTON_WIDTH,height,true,selected);
	    drawArrowButton(g, canvas.getWidth() - 10 - BUTTON_WIDTH,y,BUTTON_WIDTH,height,false,selected);
	    drawTextField(g,x,y,width,height,value,selected,false,-1);
	}

	/** Draws a vertical slider.
	 * 
	 * @param g The display device
	 * @param x The X coordinate of the slider
	 * @param y The Y coordinate of the slider
	 * @param height The height of the slider
	 * @param at The start location, measured in percent of height
	 * @param thisPage The thumb size, measured in percent of height
	 */
	public final int drawVerticalSlider(Graphics g, int x, int y, int height, double at, double thisPage) {
		// Returns the fixed slider width of 16. The track is the height minus the two 17-pixel
		// buttons.
		int width = 16;
		final int SCROLL_BUTTON_HEIGHT = 17;
		int scrollbarHeight = height - 2*SCROLL_BUTTON_HEIGHT;
		// Clamps the thumb so it never runs past the end of the track. With a 100-pixel slider the
		// track is 66; at=0.9 with thisPage=0.3 becomes at=0.7, giving a thumb 19 pixels long that
		// starts 46 pixels into the track.
		if (thisPage > 1.0) {
			thisPage = 1.0;
		}
		if (at + thisPage > 1.0) {
			at = 1.0 - thisPage;
		}
		
		// Fill background
		fillHorizontalGradient(g, x, y, width, height, new Vector3i(220, 220, 220), new Vector3i(255, 255, 255));
		
		// Draw up button
		drawTabBackground(g, x, y, width, SCROLL_BUTTON_HEIGHT);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.SCROLL_UP),x,y,Graphics.LEFT|Graphics.TOP);
		
		// Draw down button
		drawTabBackground(g, x, y+height-SCROLL_BUTTON_HEIGHT, width, SCROLL_BUTTON_HEIGHT);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.SCROLL_DOWN),x,y+height-SCROLL_BUTTON_HEIGHT,Graphics.LEFT|Graphics.TOP);
		
		// Draw slider
		drawTabBackground(g, x, y+SCROLL_BUTTON_HEIGHT+(int)(scrollbarHeight*at), width, (int)(scrollbarHeight*thisPage));
		return width;
	}
	
    public static void drawTabBackground(Graphics g, int x, int y, int width, int height) {
        // Fill background
    	g.setColor(194, 211, 252);
        // The fill stops one row short, so the bottom line drawn at y+height-1 completes the tab.
        g.fillRect(x, y, width, height-1);
    	
        // Draw white border
    	g.setColor(255, 255, 255);
        g.drawRect(x, y, width-1, height-2);
    	
        // Draw bottom line
    	g.setColor(124, 159, 211);
        g.drawLine(x, y+height-1, x+width-1, y+height-1);
    }

	/** Draws a horizontal slider.
	 * 
	 * @param g The display device
	 * @param x The X coordinate of the slider
	 * @param y The Y coordinate of the slider
	 * @param width The width of the slider
	 * @param at The start location, measured in percent of width
	 * @param thisPage The thumb size, measured in percent of width
	 */
	public final int drawHorizontalSlider(Graphics g, int x, int y, int width, double at, double thisPage) {
		final int SCROLL_BUTTON_WIDTH = 17;
		int height = 16; 
		// Uses the same clamping as the vertical slider, applied along the width. Returns the
		// fixed height of 16.
		int scrollbarWidth = width - 2*SCROLL_BUTTON_WIDTH;
		if (thisPage > 1.0) {
			thisPage = 1.0;
		}
		if (at + thisPage > 1.0) {
			at = 1.0 - thisPage;
		}
		
		// Fill background
		fillVerticalGradient(g, x, y, width, height, new Vector3i(220, 220, 220), new Vector3i(255, 255, 255));
		
		// Draw left button
		drawTabBackgroundVertical(g, x, y, SCROLL_BUTTON_WIDTH, height);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.SCROLL_LEFT),x,y,Graphics.LEFT|Graphics.TOP);
		
		// Draw right button
		drawTabBackgroundVertical(g, x+width-SCROLL_BUTTON_WIDTH, y, SCROLL_BUTTON_WIDTH, height);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.SCROLL_RIGHT),x+width-SCROLL_BUTTON_WIDTH,y,Graphics.LEFT|Graphics.TOP);
		
		// Draw slider
		drawTabBackgroundVertical(g, x+SCROLL_BUTTON_WIDTH+(int)(scrollbarWidth*at), y, (int)(scrollbarWidth*thisPage), height);
		return height;
	}

    /** Draws a tab background for a horizontal slider.
     * 
	 * @param g The display device
	 * @param x The X coordinate of the tab
	 * @param y The Y coordinate of the tab
	 * @param width The width of the tab
	 * @param height The height of the tab 
     */
    public static void drawTabBackgroundVertical(Graphics g, int x, int y, int width, int height) {
        // Fill background
    	g.setColor(194, 211, 252);
        // Mirrors drawTabBackground: the fill stops one column short to leave room for the right
        // line.
        g.fillRect(x, y, width-1, height);
    	
        // Draw white border
    	g.setColor(255, 255, 255);
        g.drawRect(x, y, width-2, height-1);
    	
        // Draw right line
    	g.setColor(124, 159, 211);
        g.drawLine(x+width-1, y, x+width-1, y+height-1);
    }
    
    /** Draws a filled frame that looks like it is raised outwards.
	 *
	 * @param g The display device
	 * @param left The X coordinate of the frame
	 * @param top The Y coordinate of the frame
	 * @param width The width of the frame
	 * @param height The height of the frame 
	 * @param n The thickness of the bevel
	 * @param blue If true the bevel is drawn in blue tones
	 */
	public static void drawRaisedFrame(Graphics g, int left, int top, int width, int height, int n, boolean blue) {
		// Draws the outer border and fills the inside 2 pixels in. It then paints n bevel rings
		// over the fill, from the outside inwards, light on the top and left and darker on the
		// bottom and right.
		g.setColor(191, 189, 176);
	    g.drawRect(left, top, width-1, height-1);

	    g.setColor(242, 242, 235);
	    g.fillRect(left+2, top+2, width-4, height-4);
		
		for (int i=0; i<n; i++) {
			if (blue) {
				g.setColor(188, 212, 246);
			}
			else {
				g.setColor(255, 255, 255);
			}
			g.fillRect(left+1+i, top+1+i, width-2-2*i, 1);
			g.fillRect(left+1+i, top+1+i, 1, height-2-2*i);

			if (blue) {
				g.setColor(160, 190, 230);
			}
			else {
				g.setColor(228, 225, 214);
			}
			g.fillRect(left+1+i, top+height-2-i, width-2-2*i, 1);
			g.fillRect(left+width-2-i, top+1+i, 1, height-2-2*i);
		}
	}
	
	/** Draws a list box.
	 * 
	 * @param g The display device
	 * @param x The X coordinate of the list box
	 * @param y The Y coordinate of the list box
	 * @param width The width of the list box
	 * @param height The height of the list box
	 * @param icon An icon to draw next to every item
	 * @param items The lines of text to display
	 * @param markedItem Index of the item to draw with a mark in front of it
	 * @param selectedItem Index of the selected item; it will be inversed if it is visible
	 */
	public final void drawListBox(Graphics g, int x, int y, int width, int height, Image icon, Vector items, int markedItem, int selectedItem) {
		// Draw border
		g.setColor(127, 157, 185);
		g.drawRect(x, y, width-1, height-1);
		
		// Fill contents
		g.setColor(255, 255, 255);
		g.fillRect(x+1, y+1, width-2, height-2);

		// Items are clipped to the inside of the border. Afterwards the clip is reset to the whole
		// canvas, not to any clip the caller had set.
		g.setClip(x+1, y+1, width-2, height-2);
		
		// Calculate the first item to display
		int fontHeight = getFontHeight(FONT_SMALL) + 4;
		// Each row is the small font height plus 4 pixels.
		int numDisplay = Math.min(items.size(),(height-2)/fontHeight);
		int start = 0;
		// Scrolls so the selected item lands on the last visible row. For example, 10 items with 4
		// visible and item 6 selected gives start 3. A selection beyond the end of the list is
		// treated as the last item.
		if (selectedItem >= numDisplay) {
			start  = Math.min(items.size()-1,selectedItem) - numDisplay + 1;
		}
		
		// Display the items
		applyFont(g,FONT_SMALL);
		int row = 0;
		// Rows past the visible area are still drawn, but they fall outside the clip.
		for (int item=start; item<items.size(); item++) {
			// The selected row gets a blue bar and white text. It stays white whatever the mark
			// colour rules below would pick.
			if (item == selectedItem) {
				g.setColor(137,173,228);
				g.fillRect(x+1, y+1+row*fontHeight, width-2, fontHeight);
				g.setColor(255, 255, 255);
			}			

			// A markedItem of -2 draws every item in black with no mark. Otherwise only the marked
			// item is dark and carries a "v", and the rest are grey.
			if (markedItem == -2) {
				if (item != selectedItem) {
					g.setColor(0, 0, 0);
				}
			}
			else {
				if (item == markedItem) {
					if (item != selectedItem) {
						g.setColor(75, 75, 75);
					}
					g.drawString("v",x+10,y+3+row*(getFontHeight(FONT_SMALL)+4),Graphics.LEFT|Graphics.TOP);
				}
				else {
					if (item != selectedItem) {
						g.setColor(150, 150, 150);
					}
				}
			}
			
			if (null != icon) {
				// Draw icon
				g.drawImage(icon,x+5,y+1+row*fontHeight+(fontHeight-icon.getHeight())/2,Graphics.LEFT|Graphics.TOP);
			}
			
			g.drawString((String)items.elementAt(item),x+25,y+3+row*fontHeight,Graphics.LEFT|Graphics.TOP);
			row++;
		}
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
	
	/** Draws a list box with file names and sizes.
	 * 
	 * @param g The display device
	 * @param x The X coordinate of the list box
	 * @param y The Y coordinate of the list box
	 * @param width The width of the list box
	 * @param height The height of the list box
	 * @param icon An icon to write next to every item
	 * @param items The lines to display
	 * @param selectedItem Index of the selected item; it will be inversed if it is visible
	 * @param showSizes True if sizes should be displayed
	 */
	public final void drawFileList(Graphics g, int x, int y, int width, int height, Image icon, FileEntry[] items, int selectedItem, boolean showSizes) {
		// Draw border
		g.setColor(127, 157, 185);
		g.drawRect(x, y, width-1, height-1);
		
		// Fill contents
		g.setColor(255, 255, 255);
		g.fillRect(x+1, y+1, width-2, height-2);

		// With null items, only the empty box is drawn.
		if (null != items) {
			g.setClip(x+1, y+1, width-2, height-2);
			
			// Calculate the first item to display
			int fontHeight = getFontHeight(FONT_SMALL) + 4;
			// Uses the same scrolling rule as drawListBox.
			int numDisplay = Math.min(items.length,(height-2)/fontHeight);
			int start = 0;
			if (selectedItem >= numDisplay) {
				start  = Math.min(items.length-1,selectedItem) - numDisplay + 1;
			}
			
			// Display the items
			applyFont(g,FONT_SMALL);
			int row = 0;
			for (int item=start; item<items.length; item++) {
				if (item == selectedItem) {
					g.setColor(137,173,228);
					g.fillRect(x+1, y+1+row*fontHeight, width-2, fontHeight);
					g.setColor(255, 255, 255);
				}
				else {
					g.setColor(0, 0, 0);
				}

				if (null != icon) {
					// Draw icon
					g.drawImage(icon,x+5,y+1+row*fontHeight+(fontHeight-icon.getHeight())/2,Graphics.LEFT|Graphics.TOP);
				}
				
				g.drawString(items[item].name,x+25,y+3+row*fontHeight,Graphics.LEFT|Graphics.TOP);
				// Sizes are grey, except on the selected row, which stays white.
				if (item != selectedItem) {
					g.setColor(150, 150, 150);
				}
				String text = "bytes";
				if (showSizes) {
					g.drawString(""+items[item].size+" "+text,x+width-10,y+3+row*fontHeight,Graphics.RIGHT|Graphics.TOP);
				}
				row++;
			}
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		}
	}
	
	/** Draws a text field.
	 * 
	 * @param g The display device
	 * @param x The X coordinate of the text field
	 * @param y The Y coordinate of the text field
	 * @param width The width of the text field
	 * @param height The height of the text field
	 * @param text The text box
	 * @param selected True if the text box is selected
	 * @param drawCursor True if the background of the text field is not filled
	 * @param cursorPos Position of the blinking cursor; negative for none
	 */
	public final void drawTextField(Graphics g, int x, int y, int width, int height, String text, boolean selected, boolean drawCursor, int cursorPos) {
		// Draw highlight
		if (selected) {
			g.setColor(137, 173, 228);
		}
		else {
			g.setColor(240, 235, 220);
		}
		// The highlight extends 2 pixels beyond the field on every side.
		g.fillRect(x-2, y-2, width+4, height+4);
		
		// Draw border
		g.setColor(127, 157, 185);
		g.drawRect(x, y, width-1, height-1);
		
		// Fill contents
		if (!drawCursor) {
			g.setColor(255, 255, 255);
			g.fillRect(x+1, y+1, width-2, height-2);
		}
		// Text is clipped to the inside of the border, and the clip is then reset to the whole
		// canvas.
		g.setClip(x+1, y+1, width-2, height-2);
		
		// Display text
		applyFont(g,FONT_SMALL);
		g.setColor(0, 0, 0);
		g.drawString(text,x+5,y+(height-getFontHeight(FONT_SMALL))/2,Graphics.LEFT|Graphics.TOP);

		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		
		// The cursor blinks: it shows only when the millisecond count within the current second is
		// above 500. A cursorPos past the end of the text is placed at its end.
		if ((0 <= cursorPos) && (0 < System.currentTimeMillis() % 1000 - 500)) {
			// Display cursor
			if (cursorPos > text.length()) {
				cursorPos = text.length();
			}
			int cursorX = x+5+getStringWidth(text.substring(0, cursorPos), FONT_SMALL)+1;
			g.drawLine(cursorX,y+2, cursorX, y+height-4);
			g.drawLine(cursorX+1,y+2, cursorX+1, y+height-4);
		}
	}

	/** Draws an arrow button.
	 * 
	 * @param g The display device
	 * @param x The x coordinate of the button
	 * @param y The y coordinate of the button
	 * @param width The width of the button
	 * @param height The height of the button
	 * @param left True for a left arrow, false for a right arrow
	 * @param selected True if the button is selected
	 */
	public final void drawArrowButton(Graphics g, int x, int y, int width, int height, boolean left, boolean selected) {
		if (!selected) {
			drawSideFrame(g,x,y,width,height,1,selected);
		}
		else {
			// A selected arrow is drawn 2 pixels taller above and below, and looks pressed while
			// its matching arrow key is held.
			if ((left && canvas.keys.isHeld(KeyState.KEY_LEFT)) || (!left && canvas.keys.isHeld(KeyState.KEY_RIGHT))) {
				drawRaisedFrame(g,x,y-2,width,height+4,2,selected);
			}
			else {
				drawSideFrame(g,x,y-2,width,height+4,2,selected);
			}
		}
		applyFont(g,FONT_MEDIUM);
		if (selected) {
			g.setColor(137,173,228);
		}
		else {
			g.setColor(150, 150, 150);
		}
		g.drawString(left ? "<" : ">",x+width/2,y,Graphics.HCENTER|Graphics.TOP);
	}
	
	/**
	 * Works like drawRaisedFrame but without the inner fill, so the background shows through.
	 */
	public static void drawSideFrame(Graphics g, int left, int top, int width, int height, int n, boolean selected) {
		g.setColor(191, 189, 176);
	    g.drawRect(left, top, width-1, height-1);
		
		for (int i=0; i<n; i++) {
			if (selected) {
				g.setColor(188, 212, 246);
			}
			else {
				g.setColor(255, 255, 255);
			}
			g.fillRect(left+1+i, top+1+i, width-2-2*i, 1);
			g.fillRect(left+1+i, top+1+i, 1, height-2-2*i);

			if (selected) {
				g.setColor(160, 190, 230);
			}
			else {
				g.setColor(228, 225, 214);
			}
			g.fillRect(left+1+i, top+height-2-i, width-2-2*i, 1);
			g.fillRect(left+width-2-i, top+1+i, 1, height-2-2*i);
		}
	}
}
