/*
 * Lists stored best laps grouped by track, with scrolling. reset loads SettingsRecords, collects
 * the track names, precomputes contentHeight and sets scroll steps of one tenth of the canvas
 * width. paint decides which scrollbars to show, derives maxScrollX and maxScrollY, and draws each
 * group inside a clip. handleInput moves the scroll position within the limits from the last
 * paint, and soft-right sets canvas.pending to RaceCanvas.screenZero.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RecordsScreen extends BaseScreen implements Screen
{
	private int scrollX;
	private int scrollY;
	private int contentHeight;
	private int itemWidth;
	private int maxScrollX;
	private int itemHeight;
	private int maxScrollY;
	private Vector names;
	private SettingsRecords store = null;
	
	/**
	 * Constructs a new instance of the screen.
	 */
	public RecordsScreen(RaceCanvas canvas)
	{
    	super(canvas);
	}

	public final void reset()
	{
		// Read records
		store = SettingsRecords.load();
		
		names = store.getNames();
		contentHeight = computeContentHeight();
		scrollX = 0;
		itemWidth = canvas.getWidth() / 10;
		// -1 makes handleInput ignore the arrows until paint has computed a real limit.
		maxScrollX = -1;
		scrollY = 0;
		// Uses the canvas width, not its height: a 240 px wide canvas scrolls 24 px per step in
		// both directions.
		itemHeight = canvas.getWidth() / 10;
		maxScrollY = -1;
	}

	public final void onHide()
	{
	}

	public final void handleInput()
	{
		if(maxScrollX >= 0)
		{
			if(canvas.keys.isPressed(KeyState.KEY_LEFT))
			{
				scrollX -= 1;
				if(scrollX < 0)
					scrollX = 0;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
			{
				scrollX += 1;
				if(scrollX > maxScrollX)
					scrollX = maxScrollX;
			}
		}

		if(maxScrollY >= 0)
		{
			if(canvas.keys.isPressed(KeyState.KEY_UP))
			{
				scrollY -= 1;
				if(scrollY < 0)
					scrollY = 0;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_DOWN))
			{
				scrollY += 1;
				if(scrollY > maxScrollY)
					scrollY = maxScrollY;
			}
		}
		
    	if(canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
    	{
    		canvas.pending = RaceCanvas.screenZero;
    	}
	}

	public final void paint(Graphics graphics)
	{
		int mainY;
		int topY = drawHeader(graphics, "Records");
		int bottomY = drawFooter(graphics, "", "", "Close");
		mainY = topY;
		int height = canvas.getHeight() - topY - bottomY;
		boolean showV, showH;
		// A factor below 1.0 means the content is taller than the view, so a 16 px vertical bar is
		// needed.
		double heightFactor = (double)height / (double)contentHeight;
		
		int width;

		if(heightFactor >= 1.0)
		{
			width = canvas.getWidth();
			showV = false;
		}
		else
		{
			width = canvas.getWidth() - 16; //scrollbar width
			showV = true;
		}

		showH = false;
		// The content width is taken as the canvas width minus 20; if a horizontal bar is needed,
		// it takes 16 px off the height and the vertical decision is made again.
		double widthFactor = (double)width / (double)(canvas.getWidth() - 20);
		if(widthFactor >= 1.0)
		{
			showH = false;
		}
		else
		{
			showH = true;
			height -= 16; //scrollbar height
			heightFactor = (double)height / (double)contentHeight;
			if(heightFactor >= 1.0)
			{
				showV = false;
				width = canvas.getWidth();
			}
			else
			{
				width = canvas.getWidth() - 16; //scrollbar width
				showV = true;
			}
		}
		
		if(showV)
		{
			drawVerticalSlider(graphics, canvas.getWidth() - 16, topY, height, 
			                   (double)(scrollY * itemHeight) / (double)contentHeight,
			                   (double)height / (double)contentHeight);
		}
		
		if(showH)
		{
			drawHorizontalSlider(graphics, 0, mainY + height, width, 
			                     (double)(scrollX * itemWidth) / (double)(canvas.getWidth() - 20),
			                     (double)width / (double)(canvas.getWidth() - 20));
		}
		
		if(showV && showH)
		{
			graphics.setColor(240, 235, 220);
			graphics.fillRect(width, mainY + height, 16, 16);
			// fill the corner between the scrollbars
		}
		
		// Counts the steps needed to cover the overflow, rounded up. With no overflow the
		// difference is negative: for width 240 and step 24, -20 / 24 gives 0 with remainder -20,
		// so the limit stays 0.
		maxScrollX = (canvas.getWidth() - 20 - width) / itemWidth;
		if((canvas.getWidth() - 20 - width) % itemWidth > 0)
			maxScrollX ++;

		// For contentHeight 500, height 250 and step 24: 250 / 24 = 10, remainder 10, so the limit
		// is 11.
		maxScrollY = (contentHeight - height) / itemHeight;
		if((contentHeight - height) % itemHeight > 0)
			maxScrollY ++;
		
		// Keeps the groups inside the area between the header and the footer and to the left of
		// the vertical bar.
		graphics.setClip(0, topY, canvas.getWidth() - (showV ? 16 : 0), height);
		
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, topY, width, height);
		
		int offsetX = scrollX * itemWidth;
		// Clamps the last, partial step so that scrolling stops at the end of the content; in the
		// example above, 11 * 24 = 264 is cut to 250.
		if(canvas.getWidth() - 20 > width)
		{
			if(offsetX > canvas.getWidth() - 20 - width)
				offsetX = canvas.getWidth() - 20 - width;
		}

		int yy = topY;
		int offsetY = scrollY * itemHeight;

		if(contentHeight > height)
		{
			if(offsetY > contentHeight - height)
				offsetY = contentHeight - height;
		}
		
		// Groups start above topY by the scroll offset, and the clip hides the parts that lie
		// above the view.
		yy -= offsetY;

		for(int i = 0; i < names.size(); i++)
		{
			String trackName = (String) names.elementAt(i);
			yy = drawRecordGroup(graphics, trackName, yy, offsetX, 10);
		}

		// Resets the clip to the full height; the scrollbar column stays excluded.
		graphics.setClip(0, 0, canvas.getWidth() - (showV ? 16 : 0), canvas.getHeight());
	}

	/**
	 * Must match the advance of drawRecordGroup: 10 + medium font height + 10 before the entries,
	 * (bold small height + 5) for each entry, then 10.
	 */
	private int computeContentHeight()
	{
		int height = 0;
		
		for(int i=0; i<names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			LapRecord[] entries = store.getEntriesByName(name);

			int groupPadding = 10;
			int trackNameHeight = getFontHeight(FONT_MEDIUM) + 10;
			
			int subitemHeight = (getFontHeight(FONT_BOLD_SMALL) + 5) * entries.length;
			int padding = 10;

			height += groupPadding + trackNameHeight + subitemHeight + padding;
		}
		
		return height;
	}
	
	private int drawRecordGroup(Graphics graphics, String name, int y, int xOffset, int padding)
	{
		int yy = y;
		
		Track track;
		track = new Track();
		// If the track record cannot be loaded, nothing is drawn and y is returned unchanged.
		if(track.load(name))
		{
			// Display name
			int xTab = 0;
			
			graphics.setColor(0, 0, 0);
			
			yy += padding;
			applyFont(graphics, ScreenPainter.FONT_MEDIUM);
			graphics.drawString(track.name, xTab + padding - xOffset, yy, Graphics.TOP | Graphics.LEFT);
			yy += getFontHeight(ScreenPainter.FONT_MEDIUM);
			yy += padding;
			
			// Two rules 2 px apart, placed in the padding gap under the track name.
			graphics.drawLine(0,
			                  yy - padding / 2,
			                  canvas.getWidth(),
			                  yy - padding / 2);
	
			graphics.drawLine(0,
					          yy - padding / 2 - 2,
					          canvas.getWidth(),
					          yy - padding / 2 - 2);
	
			applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
			
			LapRecord[] entries = store.getEntriesByName(name);

			for(int i=0; i<entries.length; i++)
			{
				// Display name
				applyFont(graphics, ScreenPainter.FONT_SMALL);
				graphics.drawString(entries[i].categoryName,
				                    xTab + padding - xOffset,
				                    yy,
				                    Graphics.TOP | Graphics.LEFT);
				// Display time

				applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);

				// Right-aligned 16 px plus the padding in from the right edge, leaving room for
				// the scrollbar; both columns move left by xOffset.
				graphics.drawString(entries[i].lap.formatCompact(),
				                    canvas.getWidth() - 16 - padding - xOffset,
				                    yy,
				                    Graphics.TOP | Graphics.RIGHT);

				yy += getFontHeight(ScreenPainter.FONT_BOLD_SMALL);
				yy += padding / 2;
			}
			yy += padding;
		}
		
		return yy;
	}
}
