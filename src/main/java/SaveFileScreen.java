/*
 * Modal screen for choosing a name to save under in one folder. It lists the folder's existing
 * records plus one extra slot after them for a new name. reset() lists the folder and selects that
 * extra slot; handleInput moves the selection with wrap-around and reports save or cancel; paint
 * draws the list and the name field and records where that field sits. handleInput opens the name
 * editor only once paint has stored that position, so paint must run after reset before editing
 * works.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveFileScreen extends BaseScreen implements ModalScreen {
    private FileEntry[] entries = null;
    private String folder;
    private Image icon;
    /**
     * Name to save under. Selecting an existing record copies its name here, while the new-name
     * slot keeps whatever was last here.
     */
    public String fileName;
    /**
     * Ranges from 0 to entries.length, where entries.length is the new-name slot.
     */
    private int selectedIndex;
    public String title;
    public String saveLabel;
    public boolean showIcon;
    /**
     * Screen rectangle of the name field, set by paint and used to place the edit dialog; -1 after
     * reset until the next paint.
     */
    private int nameX;
    private int nameY;
    private int nameWidth;
    private int nameHeight;

    public SaveFileScreen(RaceCanvas canvas, String folder, Image icon) {
        super(canvas);
        this.folder = folder;
        this.icon = icon;
        this.fileName = "";
        this.title = "Save file";
        this.saveLabel = "Save";
        this.showIcon = true;
    }

    public final void reset() {
        this.entries = SettingsStore.listRecords(this.folder);
        if (this.entries != null) {
            // Starts on the new-name slot after the last record.
            this.selectedIndex = this.entries.length;
        } else {
            this.selectedIndex = 0;
        }
        this.nameX = -1;
        this.nameY = -1;
        this.nameWidth = -1;
        this.nameHeight = -1;
    }

    // Returns 1 to save, 2 to cancel, 0 otherwise
    public final int handleInput() {
        if (this.entries != null) {
            if (this.canvas.keys.isPressed(KeyState.KEY_UP)) {
                this.selectedIndex--;
                // The selection wraps over entries.length + 1 slots: up from 0 goes to the
                // new-name slot, and down from that slot returns to 0.
                if (this.selectedIndex < 0) this.selectedIndex = this.entries.length;
            } else if (this.canvas.keys.isPressed(KeyState.KEY_DOWN)) {
                this.selectedIndex++;
                if (this.selectedIndex > this.entries.length) this.selectedIndex = 0;
            }

            // Moving onto a record overwrites fileName with its name. On the new-name slot the
            // previous name stays, so scrolling down from a last record named b onto that slot
            // leaves b ready to edit.
            if (this.selectedIndex < this.entries.length) {
                this.fileName = this.entries[this.selectedIndex].name;
            }
        }

        if (this.canvas.keys.isPressed(KeyState.KEY_FIRE)) {
            // Fire saves only with a non-empty name.
            if (this.hasName()) {
                return 1;
            }
            return 0;
        }

        if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
            // Editing is allowed only on the new-name slot, so existing names cannot be changed in
            // place. The edited text is kept only when the dialog returns 1.
            if (this.isNewEntry() && this.nameX != -1) {
                EditTextDialog dialog = new EditTextDialog(this.canvas, this.fileName, this.nameX, this.nameY, this.nameWidth, this.nameHeight);
                dialog.charset = EditTextDialog.STYLE_NAME;
                if (this.canvas.runModal(dialog) == 1) {
                    this.fileName = dialog.result;
                }
            }
            return 0;
        }

        if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
            return 2;
        }

        return 0;
    }

    public final void paint(Graphics graphics) {
        fillBackground(graphics);
        int y = drawHeader(graphics, this.title);
        // The Abcd label appears only where soft-left can edit, and the save label only when fire
        // would save.
        String footerLeft = this.isNewEntry() ? "Abcd" : "";
        String footerRight = this.fileName.length() > 0 ? this.saveLabel : "";
        int footerHeight = drawFooter(graphics, footerLeft, footerRight, "Cancel");

        int listStartY = y + 15;
        int labelX = 10;
        int labelWidth = getStringWidth("Folder", ScreenPainter.FONT_MEDIUM);
        int fieldX = labelX + 10 + labelWidth;

        graphics.setColor(0, 0, 0);
        applyFont(graphics, ScreenPainter.FONT_MEDIUM);
        graphics.drawString("Folder", labelX, listStartY, Graphics.LEFT | Graphics.TOP);
        drawTextField(graphics, fieldX, listStartY, this.canvas.getWidth() - fieldX - 10,
            getFontHeight(ScreenPainter.FONT_MEDIUM), "\\" + this.folder, false, true, -1);

        int listY = listStartY + getFontHeight(ScreenPainter.FONT_MEDIUM);
        // The name field sits 15 pixels plus one line height above the footer, to the right of the
        // Name label.
        this.nameY = this.canvas.getHeight() - footerHeight - 15 - getFontHeight(ScreenPainter.FONT_MEDIUM);
        this.nameX = 10;
        int nameLabelWidth = getStringWidth("Name", ScreenPainter.FONT_MEDIUM);
        this.nameX = this.nameX + 10 + nameLabelWidth;
        this.nameWidth = this.canvas.getWidth() - this.nameX - 10;
        this.nameHeight = getFontHeight(ScreenPainter.FONT_MEDIUM);

        graphics.setColor(0, 0, 0);
        applyFont(graphics, ScreenPainter.FONT_MEDIUM);
        graphics.drawString("Name", 10, this.nameY, Graphics.LEFT | Graphics.TOP);
        drawTextField(graphics, this.nameX, this.nameY, this.nameWidth, this.nameHeight, this.fileName, this.isNewEntry(), false, -1);

        int boxY = listY + 10;
        // The file list fills the gap between the folder field and the name field, leaving 10
        // pixels clear on each side.
        int boxHeight = this.nameY - listY - 20;
        int boxWidth = this.canvas.getWidth() - 20;
        drawFileList(graphics, 10, boxY, boxWidth, boxHeight, this.icon, this.entries, this.selectedIndex, this.showIcon);
    }

    /**
     * True when there is no listing or when the extra slot after the records is selected.
     */
    private boolean isNewEntry() {
        if (this.entries == null) {
            return true;
        }
        if (this.selectedIndex == this.entries.length) {
            return true;
        }
        return false;
    }

    private boolean hasName() {
        if (this.fileName.length() > 0) {
            return true;
        }
        return false;
    }
}
