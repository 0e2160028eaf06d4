/*
 * Shows the laps of a LapTimer as a scrollable list, highlighting the fastest complete lap and
 * grading each lap with a helmet icon, and lets the user save the laps once as a result set.
 * setLaps supplies the timer and whether it is already saved, and reset clears scrolling. paint
 * computes maxScroll, which handleInput then uses to clamp the scroll offset, so scrolling only
 * works after a paint. Saving copies each finished lap's SplitTimes into a ResultSet named through
 * a modal file dialog, and closing sets canvas.pending to canvas.screenZero.
 */
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LapTimesScreen extends BaseScreen implements Screen {
   // Marks
    public static int MARK_NONE = 0;
    public static int MARK_BEST = 2;
    public static int MARK_MID = 3;
    public static int MARK_WORST = 4;
 
  // Theme color
  private Vector3i colorMid = new Vector3i (170,   170, 170);
  /**
   * Mid fills the list background, light and dark draw the row separators, text is the shadow
   * color, and white and highlight color the lap text.
   */
  private Vector3i colorLight  = new Vector3i(205,  205, 205);
  private Vector3i colorDark   = new Vector3i(115,  115, 115);
  private Vector3i colorWhite = new Vector3i(255,  255, 255);
  private Vector3i colorText = new Vector3i(32,    32, 32);
  private Vector3i colorHighlight = new Vector3i(255, 255, 0);

 	// List of lap times
	private LapTimer laps = null;
	
	// Whether the results have been saved
	private boolean saved = false;
	
	// Scroll offset of the list
	private int scrollOffset;
	
	// Maximum scroll offset
	private int maxScroll; 
    
    public LapTimesScreen (RaceCanvas canvas)  {
            super(canvas);
    }
    
      
    /**
     * When saved is true the Save label is hidden and saving is refused, so a list that is already
     * stored cannot be written again from here.
     */
    public final void setLaps (final LapTimer laps, final boolean saved)  {
		this.laps = laps;
		this.saved = saved;
    }
    
    // Reset screen variables
    public final void reset()  {
    	scrollOffset = 0;
    	// -1 turns scrolling off in handleInput until paint has worked out how many rows fit.
    	maxScroll = -1;
    }
    
    /** Called when the screen is hidden */
    public final void onHide()  {
    }

		/** Handle user input and update screen contents */
		public final void handleInput()  {
      // If scrollable, scroll
      if (maxScroll >= 0) {
        if (canvas.keys.isPressed (KeyState.KEY_UP)) {
          // The offset is clamped to the range 0 to maxScroll rather than wrapped.
          scrollOffset--;
          if (scrollOffset < 0) {
            scrollOffset = 0;
          }
        }
        else if (canvas.keys.isPressed (KeyState.KEY_DOWN)) {
          scrollOffset++;
          if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
          }

        }
      }
    
      // Save
      if (canvas.keys.isPressed (KeyState.KEY_SOFT_LEFT)) {
				// lapCount is set inside the condition below; because of short-circuiting it is
				// only computed when the list is not yet saved.
				int lapCount = 0;
				
        // If not saved yet and there are laps
        if (!saved && (lapCount = lapCount()) > 0) {
					// Show save dialog
          final SaveFileScreen save = new SaveFileScreen (canvas, ResultSet.getStoreName(), ImageCache.getInstance().getImage (ImageCache.RESULT_ICON)); 
          // A return of 1 means the user confirmed a file name.
          if (canvas.runModal(save) == 1) {
						// Save the splits
            final ResultSet set = new ResultSet();						
						// Title, location and notes come from the timer's mode, track name and
						// category name.
						set.title = SessionSettings.getModeName(canvas.timer.mode);
						set.location = canvas.timer.track.name;
						set.notes = canvas.timer.categoryName;
						set.date = new  Date ();
						
						// Set the laps
						set.setRunCount(lapCount);
						
				    // Copy the times
				    for (int index = 0; index < lapCount; index++) {
				    	// Only the finished laps counted by lapCount are copied, so an unfinished
				    	// last lap is left out; saved then takes the result of save, so a failed
				    	// save keeps the Save key active.
				    	set.setRun (index, laps.segmentAt(index).lap);
				    }
							            
            // Try and save it
            saved = set.save (save.fileName);
          }
        }
      }
      
      // Close
      else if (canvas.keys.isPressed (KeyState.KEY_SOFT_RIGHT)) {
        // Close leaves without saving.
        canvas.pending = this.canvas.screenZero;
      }
    }
  
  	/** Paint */
    public final void paint (final Graphics gfx)  {
			// Number of laps to show
			final int lapCount = lapCount();

			// Find the fastest lap
			int fastestLap = -1;
			
			// Iterate through laps
			for (int index = 0; index < lapCount; index++) {
        // Only laps that are both full and complete are candidates. A later lap replaces the
        // current fastest only when isFasterThan says it is faster, so on a tie the earlier lap
        // keeps the highlight.
        final  SplitTimes lap = laps.segmentAt(index).lap;
        
      	// Check it's valid and complete
				if (lap.isFull() && lap.isComplete()) {
					// First candidate becomes the fastest lap
					if (fastestLap == -1) {
						fastestLap = index;
					}
					
					// Check it's faster than that of the fastest lap
					else {
						if (lap.isFasterThan(laps.segmentAt(fastestLap).lap)) {
							fastestLap = index;
						}
					}   
				}
			}

      // Draw header
      final int y1 = drawHeader (gfx, "Lap times");

      // Draw footer
      final int y2 = drawFooter (gfx, (saved || lapCount <= 0 ? "" : "Save"), "", "Close");

    	// Work out heights of items, spacing, etc.
      final int contentY = y1;
      // The content area is the height left between the header height y1 and the footer height y2.
      final int contentHeight = canvas.getHeight() - y1 - y2;
      final Font fnt = ScreenPainter.getFont (ScreenPainter.FONT_LARGE);
      // Each row is as tall as the large font plus 4 pixels or a helmet image, whichever is
      // higher, plus 2; drawLapRow repeats this calculation so its separators line up with these
      // rows.
      final int itemSpacing = 2 + Math.max (fnt.getHeight() + 4, 
                                                                               ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE).getHeight());
          
      // Work out scroll parameters
      double scrollSize = 1.0;
      double position = 0.0;
      if (lapCount > 0) {
        // scrollSize is the visible share of the list: 200 pixels of content with 25-pixel rows
        // and 10 laps gives 200/250 = 0.8, so the slider is shown. position is the offset as a
        // share of the laps. With no laps the defaults 1.0 and 0.0 keep the slider hidden.
        scrollSize = (double)contentHeight / (double)(itemSpacing * lapCount);
        position = (double)scrollOffset / (double)lapCount;
      }

			// Draw slider
      int sliderWidth = (scrollSize >= 1.0 ? 0 : drawVerticalSlider (gfx, canvas.getWidth() - 16, y1,
                                                                                                            canvas.getHeight() - y1 - y2,
                                                                                                            position, scrollSize));
      // Set content clip
      maxScroll = lapCount - (contentHeight / itemSpacing);
      // maxScroll, set just above, counts the laps that do not fit. In the example 8 rows fit, so
      // 10 laps give 2; with 8 or fewer laps it is at most 0 and the offset cannot move. The clip
      // keeps rows out of the header, footer and slider.
      gfx.setClip (0, contentY, canvas.getWidth() - sliderWidth, contentHeight);
      ScreenPainter.setColor (gfx, colorMid);
      gfx.fillRect (0, contentY, canvas.getWidth() - sliderWidth, contentHeight);
      
      // Iterate through items
      final int itemCount = (contentHeight / itemSpacing) + 1;
      // One row more than fits is drawn so a partly visible row at the bottom is filled in; the
      // loop also stops at the last counted lap.
      for (int index = 0; (index < itemCount) && (index + scrollOffset < lapCount); index++) {
      	final TimingBuffer split = laps.segmentAt(scrollOffset + index);
      	Vector3i color = colorWhite;
      	// The fastest lap found above is drawn in the highlight color and all others in white.
      	if (scrollOffset + index == fastestLap) {
          color = colorHighlight;
        }
    			
			  // Work out the mark
        int mark = MARK_NONE;
        // Incomplete laps get no mark. The others are graded against currentRecord (best) and
        // then currentBest (mid).
        if (!split.lap.isComplete()) {
          mark = MARK_NONE;
        }
        else if (split.lap.isFasterThan(split.currentRecord())) {
          mark = MARK_BEST;
        }
        else if (split.lap.isFasterThan(split.currentBest())) {
          mark = MARK_MID;
        }
        else {
          mark = MARK_WORST;
        }
      		
      	// Draw it
      	drawLapRow (gfx, contentY + index * itemSpacing, sliderWidth, MARK_NONE, 
                                                          new StringBuffer()
                                                            .append ("L")
                                                            .append (scrollOffset + index + 1)
                                                            .toString(),
                                                          split.lap, mark, ScreenPainter.FONT_LARGE, color, false); 
			}

      // Remove clip
      gfx.setClip (0, 0, canvas.getWidth() - sliderWidth, canvas.getHeight());
    }
    
    // Draw a row
    private void drawLapRow (final Graphics gfx, 
                          final int y, 
                          final int padding, 
                          final int leftIcon, 
                          final String name, 
                          final SplitTimes time,
                          final int rightIcon,
                          final int fontType,
                          final Vector3i col,
                          final boolean separator)  {
        // Set font
        final Font fnt = ScreenPainter.getFont (fontType);
        // padding is the slider width, so every horizontal extent in the row stops short of the
        // slider.
        gfx.setFont (fnt);
        final int itemSpacing = 2 + Math.max (fnt.getHeight() + 4, 
                                                                                  ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE).getHeight());
        
        // Draw top dark separator
        ScreenPainter.setColor (gfx, colorDark);
        // Each row has a one-pixel dark line at its top and a one-pixel light line at its bottom;
        // the separator flag fills the space between them in the mid color.
        gfx.fillRect (0, y, canvas.getWidth() - padding, 1);
        
        // Draw highlight
        if (separator) {
          ScreenPainter.setColor (gfx, colorMid);
          gfx.fillRect (0, y + 1, canvas.getWidth() - padding, itemSpacing - 2);
        }
      
        // Light separator
        ScreenPainter.setColor (gfx, colorLight);
        gfx.fillRect (0, y + itemSpacing - 1, canvas.getWidth() - padding, 1);
    
        // Work out text offset
        int itemX = 5;
        if (leftIcon != MARK_NONE) {
          // With a left icon the text moves right by the helmet width plus 10 pixels.
          itemX = itemX + ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE).getWidth() + 10;
        }
      
      
        // Draw indicator
        if (leftIcon == MARK_BEST) {
          gfx.drawImage(ImageCache.getInstance().getImage (ImageCache.HELMET_RED), 5, 
                                                                                           y + itemSpacing / 2, 
                                                                                           Graphics.VCENTER | Graphics.LEFT);
        }
        else if (leftIcon == MARK_MID) {
          gfx.drawImage(ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE), 5, 
                                                                                           y + itemSpacing / 2, 
                                                                                           Graphics.VCENTER | Graphics.LEFT);
        }
        else if (leftIcon == MARK_WORST) {
          gfx.drawImage(ImageCache.getInstance().getImage (ImageCache.HELMET_GREY), 5, 
                                                                                           y + itemSpacing / 2, 
                                                                                           Graphics.VCENTER | Graphics.LEFT);
        }
      
        // Item text shadow
        ScreenPainter.setColor (gfx, colorText);
        // The text is drawn twice: first in the text color one pixel right and down as a shadow,
        // then in the row color on top.
        gfx.drawString (name, itemX + 1, y + 1 + 2 + 1, Graphics.LEFT | Graphics.TOP);
        // The time is right-aligned to end 10 pixels left of the space kept for the right-hand
        // helmet, which is the helmet width plus 5.
        gfx.drawString (time.toString(),
                        (canvas.getWidth() - padding 
                         - (ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE).getWidth() + 5))
                         - 10 + 1, y + 1 + 2 + 1,
                        Graphics.RIGHT | Graphics.TOP);
      
        // Item text
        ScreenPainter.setColor (gfx, col);
        gfx.drawString (name, itemX, y + 1 + 2, Graphics.LEFT | Graphics.TOP);
        gfx.drawString (time.toString(),
                        (canvas.getWidth() - padding 
                         - (ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE).getWidth() + 5))
                         - 10, y + 1 + 2,
                        Graphics.RIGHT | Graphics.TOP);
				     	
				     	// If any mark was needed
				     	if (rightIcon == MARK_BEST) {
                // Draw best time
                gfx.drawImage(ImageCache.getInstance().getImage (ImageCache.HELMET_RED), canvas.getWidth() - padding - 5, 
                                                                                                 y + itemSpacing / 2, 
                                                                                                 Graphics.RIGHT | Graphics.VCENTER);
              }
              else if (rightIcon == MARK_MID) {
                // Draw mid time
                gfx.drawImage(ImageCache.getInstance().getImage (ImageCache.HELMET_BLUE), canvas.getWidth() - padding - 5, 
                                                                                                 y + itemSpacing / 2, 
                                                                                                 Graphics.RIGHT | Graphics.VCENTER);
              }
              else if (rightIcon == MARK_WORST) {
                // Draw worst time
                gfx.drawImage(ImageCache.getInstance().getImage (ImageCache.HELMET_GREY), canvas.getWidth() - padding - 5, 
                                                                                                 y + itemSpacing / 2, 
                                                                                                 Graphics.RIGHT | Graphics.VCENTER);
              }
    }
    
    
   
    
    // Return value of digit
    public static int digitValue (final char date) {
      // Reads a base-36 digit in either case: '7' gives 7, 'c' or 'C' gives 12, and any other char
      // gives -1.
      if (date >= '0' && date <= '9') {
        return date - '0';
      }
      else if (date >= 'a' && date <= 'z') {
        return 10 + date - 'a';
      }
      else if (date >= 'A' && date <= 'Z') {
        return 10 + date - 'A';
      }
      return -1;
    }

		// Returns the number of laps, leaving out an unfinished last lap
		private int lapCount() {
	    // A last segment whose lap is not full is not counted, e.g. 4 segments with an unfull last
	    // one give 3; an empty timer gives 0.
	    int lapCount = laps.segmentCount();
	    if (lapCount > 0) {
	        if (!laps.lastSegment().lap.isFull()) {
	          lapCount--;
        }
      }
			
			return lapCount;
		}
}
