/*
 * Shows a modal list of the records in one folder and lets the user move a selection through it.
 * reset fills entries from SettingsStore.listRecords and puts the selection at the top; until it
 * runs, entries stays null, getSelectedEntry returns null and the fire key is ignored. handleInput
 * returns 0 for no action, 1 to open and 2 to cancel, and the caller then reads getSelectedEntry.
 * paint draws the header, the footer (offering "Open" only when a list is loaded), the folder
 * field and the file list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowser extends BaseScreen implements ModalScreen
{
	private String folder;
	private FileEntry[] entries = null;
	private int selectedIndex;
	private Image icon;
	
	public FileBrowser(RaceCanvas canvas, String folderPath, Image icon)
	{
    	super(canvas);
    	this.folder = folderPath;
    	this.icon = icon;
	}

	public final FileEntry getSelectedEntry()
	{
		if(entries != null)
		{
			// handleInput clamps selectedIndex at both ends of the list instead of wrapping, and
			// reset sets it back to 0.
			return entries[selectedIndex];
		}
		else
			return null;
	}

	public final void reset()
	{
		entries = SettingsStore.listRecords(folder);
		selectedIndex = 0;
	}
	
	public final int handleInput()
	{
		if(entries != null)
		{
	        if(canvas.keys.isPressed(KeyState.KEY_UP))
	        {
	        	selectedIndex -= 1;
	        	if(selectedIndex < 0)
	        		selectedIndex = 0;
	        }
	
	        else if(canvas.keys.isPressed(KeyState.KEY_DOWN))
	        {
	        	selectedIndex += 1;
	        	if(selectedIndex > entries.length - 1)
	        		selectedIndex = entries.length - 1;
	        }
        }
		
		// When fire is pressed, the soft-right branch is skipped, so with no list loaded fire
		// falls through and returns 0.
		if(canvas.keys.isPressed(KeyState.KEY_FIRE))
		{
			if(entries != null)
				return 1;
		}
		else if(canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
		{
			return 2;
		}
	
		return 0;
	}

	public final void paint(Graphics graphics)
	{
		fillBackground(graphics);
		int topY = drawHeader(graphics, "Open file");
		int bottomY = drawFooter(graphics,
		                         "",
		                         (entries != null) ? "Open" : "",
		                         "Cancel");
		
		int yy = 0;
		yy = topY + 15;
		
		// Label column: a 10 px margin, the width of "Folder" and a 10 px gap; the text field
		// starts there and ends 10 px from the right edge.
		int folderLabelWidth = 10 + getStringWidth("Folder", FONT_MEDIUM) + 10;
		
		graphics.setColor(0, 0, 0);
		applyFont(graphics, FONT_MEDIUM);
		graphics.drawString("Folder",
	                        10,
	                        yy,
	                        Graphics.LEFT | Graphics.TOP);

		drawTextField(graphics,
    				  folderLabelWidth,
    				  yy,
    				  canvas.getWidth() - folderLabelWidth - 10,
	                  getFontHeight(FONT_MEDIUM),
	                  "\\" + folder,
	                  false, true,
	                  -1);

		yy += getFontHeight(FONT_MEDIUM);
		
		// File list
		{
			int x = 10;
			int y = yy+10;
			
			int width = canvas.getWidth() - 20;
			// Takes the size returned by drawFooter and a further 25 px of spacing off the space
			// below the folder row.
			int height = canvas.getHeight() - yy - bottomY - 25;
			
			drawFileList(graphics, x, y, width, height,
					     icon, entries, selectedIndex, true);
		}
	}
}
