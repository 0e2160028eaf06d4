/*
 * Lets the user browse four record stores and delete single records from them. The screen has two
 * levels: while currentFolder is empty it lists the root store names held in roots, and once a
 * root is opened it lists that store's records in entries. handleInput moves selectedIndex, opens
 * a root, deletes the selected record after a confirming dialog, or steps back up. paint draws the
 * folder path, the list, and the free space of the highlighted or open store. reset() must run
 * before handleInput or paint, because both call equals on currentFolder and paint reads roots.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileExplorerScreen extends BaseScreen implements Screen {
    /**
     * Root names shown at the top level, built by reset() and indexed there by selectedIndex.
     */
    private Vector roots = null;
    /**
     * Records of the open folder; null at the top level, or when the store listing returns null.
     */
    private FileEntry[] entries = null;
    /**
     * An empty string marks the top level; any other value is the name of the opened root.
     */
    private String currentFolder;
    /**
     * Index into roots at the top level and into entries inside a folder; both levels clamp it at
     * the ends rather than wrap.
     */
    private int selectedIndex;

    public FileExplorerScreen(RaceCanvas canvas) {
        super(canvas);
    }

    public final void reset() {
        this.roots = new Vector(3);
        this.roots.addElement("Settings");
        this.roots.addElement(SessionSettings.getCategoryLabel());
        this.roots.addElement(Track.getStoreName());
        this.roots.addElement(ResultSet.getStoreName());
        // Starts at the top level with the first root highlighted.
        this.currentFolder = "";
        this.selectedIndex = 0;
    }

    public final void onHide() {
    }

    public final void handleInput() {
        if (this.currentFolder.equals("")) {
            if (this.roots != null) {
                if (this.canvas.keys.isPressed(KeyState.KEY_UP)) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) this.selectedIndex = 0;
                } else if (this.canvas.keys.isPressed(KeyState.KEY_DOWN)) {
                    this.selectedIndex++;
                    if (this.selectedIndex > this.roots.size() - 1) this.selectedIndex = this.roots.size() - 1;
                }
            }
        } else if (this.entries != null) {
            if (this.canvas.keys.isPressed(KeyState.KEY_UP)) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) this.selectedIndex = 0;
            } else if (this.canvas.keys.isPressed(KeyState.KEY_DOWN)) {
                this.selectedIndex++;
                if (this.selectedIndex > this.entries.length - 1) this.selectedIndex = this.entries.length - 1;
            }
        }

        // Fire only opens a root and does nothing inside a folder; the return keeps any other key
        // from acting in the same call.
        if (this.canvas.keys.isPressed(KeyState.KEY_FIRE)) {
            if (this.currentFolder.equals("")) {
                this.currentFolder = (String) this.roots.elementAt(this.selectedIndex);
                this.entries = SettingsStore.listRecords(this.currentFolder);
                this.selectedIndex = 0;
            }
            return;
        }

        if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
            if (!this.currentFolder.equals("") && this.entries != null) {
                // Only a dialog result of 1 counts as confirmation; any other result leaves the
                // record in place.
                MessageDialog dialog = new MessageDialog(this.canvas, "Delete \"" + this.entries[this.selectedIndex].name + "\" ?", true, false);
                if (this.canvas.runModal(dialog) == 1) {
                    SettingsStore.delete(this.currentFolder, this.entries[this.selectedIndex].name);
                    // The store is listed again after the delete so that entries matches what is
                    // stored. The selection moves up one so it cannot point past the shorter list:
                    // deleting index 2 of three records leaves index 1, the new last record.
                    this.entries = SettingsStore.listRecords(this.currentFolder);
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                }
            }
            return;
        }

        if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
            if (this.currentFolder.equals("")) {
                // At the top level, soft-right leaves the screen by handing RaceCanvas.screenZero
                // to the canvas as its pending screen.
                this.canvas.pending = RaceCanvas.screenZero;
            } else {
                // Inside a folder, soft-right returns to the top level and drops the listing.
                this.currentFolder = "";
                this.entries = null;
                this.selectedIndex = 0;
            }
        }
    }

    // Reads the text as a number in the given radix, last character being the lowest digit
    public static long hashString(String text, int radix) {
        // digits is filled back to front, so digits[place] holds the value of the character at
        // that distance from the end and is weighted by radix to the power place. For two
        // characters with digit values 1 then 2 and radix 10, the result is 2 + 1*10 = 12. Empty
        // text gives 0, and long text silently overflows the long.
        int[] digits = new int[text.length()];
        int i = 0;
        while (i < text.length()) {
            digits[text.length() - i - 1] = LapTimesScreen.digitValue(text.charAt(i));
            i++;
        }

        long result = 0L;
        int place = 0;
        while (place < text.length()) {
            // The power of radix is rebuilt by repeated multiplication for each place.
            long factor = 1L;
            int j = 0;
            while (j < place) {
                factor *= (long) radix;
                j++;
            }
            result += (long) digits[place] * factor;
            place++;
        }

        return result;
    }

    public final void paint(Graphics graphics) {
        fillBackground(graphics);
        int y = drawHeader(graphics, "File explorer");
        int footerHeight;

        if (this.currentFolder.equals("")) {
            // At the top level the footer offers Open and Back. Inside a folder it offers Delete
            // only when a listing exists, matching the guard on soft-left in handleInput.
            footerHeight = drawFooter(graphics, "", "Open", "Back");
        } else {
            footerHeight = drawFooter(graphics, this.entries != null ? "Delete" : "", "", ". .");
        }

        // Layout runs top to bottom: a Folder label and path field 15 pixels under the header,
        // then the list box, then the free-space field just above the footer.
        int listStartY = y + 15;
        int labelX = 10;
        int labelWidth = getStringWidth("Folder", ScreenPainter.FONT_MEDIUM);
        int fieldX = labelX + 10 + labelWidth;

        graphics.setColor(0, 0, 0);
        applyFont(graphics, ScreenPainter.FONT_MEDIUM);
        graphics.drawString("Folder", labelX, listStartY, Graphics.LEFT | Graphics.TOP);
        drawTextField(graphics, fieldX, listStartY, this.canvas.getWidth() - fieldX - 10,
            getFontHeight(ScreenPainter.FONT_MEDIUM), "\\" + this.currentFolder, false, true, -1);

        int listY = listStartY + getFontHeight(ScreenPainter.FONT_MEDIUM);
        int freeSpaceY = this.canvas.getHeight() - footerHeight - 15 - getFontHeight(ScreenPainter.FONT_MEDIUM);

        graphics.setColor(0, 0, 0);
        applyFont(graphics, ScreenPainter.FONT_MEDIUM);

        int freeSpace;
        if (this.currentFolder.equals("")) {
            // At the top level the free space shown follows the highlighted root, so it changes as
            // the selection moves.
            freeSpace = SettingsStore.getFreeSpace((String) this.roots.elementAt(this.selectedIndex));
        } else {
            freeSpace = SettingsStore.getFreeSpace(this.currentFolder);
        }

        drawTextField(graphics, 10, freeSpaceY, this.canvas.getWidth() - 20,
            getFontHeight(ScreenPainter.FONT_MEDIUM), "Free space: " + freeSpace + " bytes", false, true, -1);

        // The list box fills the gap between the path field and the free-space field, leaving 10
        // pixels clear on each side.
        int boxHeight = freeSpaceY - listY - 20;
        int boxWidth = this.canvas.getWidth() - 20;
        int boxY = listY + 10;

        if (this.currentFolder.equals("")) {
            drawListBox(graphics, 10, boxY, boxWidth, boxHeight,
                ImageCache.getInstance().getImage(ImageCache.FOLDER_ICON), this.roots, -2, this.selectedIndex);
            return;
        }

        // Each of the four known folders gets its own icon; a folder matching none of them keeps a
        // null icon.
        Image icon = null;
        if (this.currentFolder.equals("Settings")) {
            icon = ImageCache.getInstance().getImage(ImageCache.DATA_ICON);
        } else if (this.currentFolder.equals(ResultSet.getStoreName())) {
            icon = ImageCache.getInstance().getImage(ImageCache.RESULT_ICON);
        } else if (this.currentFolder.equals(Track.getStoreName())) {
            icon = ImageCache.getInstance().getImage(ImageCache.TRACK_ICON);
        } else if (this.currentFolder.equals(SessionSettings.getCategoryLabel())) {
            icon = ImageCache.getInstance().getImage(ImageCache.CATEGORY_ICON);
        }

        drawFileList(graphics, 10, boxY, boxWidth, boxHeight, icon, this.entries, this.selectedIndex, true);
    }
}
