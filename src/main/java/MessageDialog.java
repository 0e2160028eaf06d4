/*
 * Shows a modal text message above a footer of soft-key labels and reports which key closed it.
 * The constructor splits the text at spaces into words once, and paint wraps those words inside a
 * box each frame. handleInput turns the fire and soft keys into a result code: 0 means no decision
 * yet, and any other value ends a loop such as RaceCanvas.runModal.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends BaseScreen implements ModalScreen {
    private String text;
    private String[] lines;
    private boolean yesNoStyle;
    private boolean hasCancel;

    public MessageDialog(RaceCanvas canvas, String text, boolean yesNoStyle, boolean hasCancel) {
        super(canvas);
        this.text = text;
        this.yesNoStyle = yesNoStyle;
        this.hasCancel = hasCancel;

        // Count the spaces to know how many words the text splits into
        int wordCount = 0;
        // Each space found counts one word boundary, so "Save lap times?" gives wordCount 2 and
        // three entries.
        int pos = 0;
        while (pos < text.length()) {
            int index = text.indexOf(32, pos);
            if (index != -1) {
                wordCount++;
                pos = index + 1;
            } else {
                pos = text.length();
            }
        }

        // There is one entry more than the number of spaces, so a leading, trailing or doubled
        // space yields an empty entry.
        this.lines = new String[wordCount + 1];

        int start = 0;
        for (int i = 0; i < wordCount + 1; i++) {
            int index = text.indexOf(32, start);
            if (index != -1) {
                this.lines[i] = text.substring(start, index);
                start = index + 1;
            } else {
                // Only reached on the last iteration, when no space remains, so the tail after the
                // last space becomes the final entry.
                this.lines[i] = text.substring(start);
            }
        }
    }

    public void reset() {
    }

    public int handleInput() {
        // Fire always returns 1, whatever the style or cancel flag.
        if (this.canvas.keys.isPressed(KeyState.KEY_FIRE)) {
            return 1;
        }

        // With a cancel option the left soft key gives 3 and the right gives 2; without one the
        // right soft key gives 3 and the left is ignored.
        if (this.yesNoStyle) {
            if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT) && this.hasCancel) {
                return 3;
            }
            if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
                return this.hasCancel ? 2 : 3;
            }
        } else if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT) && this.hasCancel) {
            return 2;
        }

        // Returning 0 keeps the modal loop running.
        return 0;
    }

    public void paint(Graphics graphics) {
        int footerHeight;
        if (this.yesNoStyle) {
            if (this.hasCancel) {
                footerHeight = drawFooter(graphics, "No", "Yes", "Cancel");
            } else {
                footerHeight = drawFooter(graphics, "", "Yes", "No");
            }
        } else {
            footerHeight = drawFooter(graphics, "", "Ok", this.hasCancel ? "Cancel" : "");
        }

        int dialogWidth = this.canvas.getWidth();
        // The height is fixed for three text lines plus margins, for example 12 + 3 * 15 + 22 = 79
        // with a 15-pixel font.
        int boxHeight = 12 + 3 * getFontHeight(ScreenPainter.FONT_MEDIUM) + 10 + 10 + 2;
        int boxX = (this.canvas.getWidth() - dialogWidth) / 2;
        // The box sits directly above the footer, whose height drawFooter returned.
        int boxY = this.canvas.getHeight() - footerHeight - boxHeight;

        graphics.setColor(240, 235, 220);
        graphics.fillRect(boxX + 1, boxY + 1, dialogWidth - 2, boxHeight - 2);

        drawSideFrame(graphics, boxX, boxY, dialogWidth, boxHeight, 2, false);

        applyFont(graphics, ScreenPainter.FONT_MEDIUM);
        graphics.setColor(0, 0, 0);

        int textX = boxX + 10;
        int textY = boxY + 10;

        // Draw word by word, wrapping to a new line when the next word does not fit
        for (int i = 0; i < this.lines.length; i++) {
            int lineWidth = getStringWidth(this.lines[i], ScreenPainter.FONT_MEDIUM);

            // The dialog is as wide as the canvas, so boxX is 0 and this keeps a 10-pixel right
            // margin; on a 176-pixel screen the first word may be up to 156 pixels wide.
            if (lineWidth > this.canvas.getWidth() - textX - 10) {
                textY += getFontHeight(ScreenPainter.FONT_MEDIUM) + 5;
                textX = boxX + 10;
            }

            graphics.drawString(this.lines[i], textX, textY, Graphics.LEFT | Graphics.TOP);
            textX += lineWidth + getStringWidth(" ", ScreenPainter.FONT_MEDIUM);
        }
    }
}
