import javax.microedition.lcdui.Graphics;

/**
 * 
 * Screen used to enter track properties.
 * 
 */
public final class TrackPropertiesScreen extends BaseScreen implements ModalScreen  {
	/**
	 * The name of the track
	 */
	public String trackName;

	/**
	 * The width of the track
	 */
	public int trackWidth;

	/**
	 * Sets up the screen.
	 * 
	 * @param canvas
	 *            Value for field canvas
	 */
	public TrackPropertiesScreen (final RaceCanvas canvas) {
		super(canvas);
	}

	/**
	 * The currently selected row
	 */
	private int selectedRow;

	/**
	 * 
	 * Resets the screen state.
	 * 
	 */
	public final void reset() {

		selectedRow = 0;
		// -1 means the field has not been painted yet. The edit dialog opens only once paint has
		// recorded where the field is.
		fieldX = -1;
		fieldY = -1;
		fieldWidth = -1;
		fieldHeight = -1;

	}

	/**
	 * Handles input.
	 * 
	 * @return 1 to accept, 2 to cancel, 0 otherwise
	 */
	public final int handleInput(){

		// Width is changed before the row moves, so LEFT/RIGHT act on the row that was selected
		// before any UP/DOWN in the same update.
		if (selectedRow == 1) {
			if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
				// Key changes keep the width within 5..50 m. A value set from outside is not
				// clamped.
				if (trackWidth > 5) {
					trackWidth--;
				}
			} else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {
				if (trackWidth < 50) {
					trackWidth++;
				}
			}
		}
		if (canvas.keys.isPressed(KeyState.KEY_UP)) {
			selectedRow--;
			if (selectedRow < 0) {
				// Two rows, 0 = name and 1 = width, wrapping in both directions.
				selectedRow = 1;
			}
		} else if (canvas.keys.isPressed(KeyState.KEY_DOWN)) {
			selectedRow++;
			if (selectedRow > 1) {
				selectedRow = 0;
			}
		}
		if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {
			return 1;
		}
		if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
			if (selectedRow == 0) {
				// Relies on paint having stored the field bounds so the dialog can be placed over
				// the field.
				if (fieldX != -1) {
					final EditTextDialog dialog = new EditTextDialog (canvas, trackName, fieldX, fieldY, fieldWidth,
							fieldHeight);
					if (canvas.runModal(dialog) == 1) {
						trackName = dialog.result;
					}
				}
			}
		} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
			return 2;
		}
		return 0;
	}

	/**
	 * Paints the screen.
	 * 
	 * @param offGraphics
	 *            graphics to paint on
	 */
	public final void paint (final Graphics offGraphics) {
		fillBackground(offGraphics);

		final int y1 = drawHeader(offGraphics, "Track properties");

		// The soft-left label appears only on the name row, the only row where soft-left does
		// anything.
		final String softLeft = (selectedRow == 0 ? "Abcd" : "");
		drawFooter(offGraphics, softLeft, "Ok", "Cancel");
		int itemY = y1 + BaseScreen.barHeight;

		offGraphics.setColor (0, 0, 0);
		applyFont (offGraphics, ScreenPainter.FONT_MEDIUM);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		offGraphics.drawString("Name", 10, itemY, Graphics.LEFT | Graphics.TOP);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
		itemY += BaseScreen.barHeight / 4;
		fieldY = itemY;
		fieldX = 10;
		fieldWidth = canvas.getWidth() - 20;
		fieldHeight = getFontHeight(ScreenPainter.FONT_MEDIUM);
		drawTextField(offGraphics, fieldX, fieldY, fieldWidth, fieldHeight, trackName, selectedRow == 0, false, -1);
		itemY += fieldHeight;
		drawRow(offGraphics, itemY + BaseScreen.barHeight, "Width", trackWidth + " m", selectedRow == 1);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
	}

	/** Field X of the text field. */
	private int fieldX;

	/** Field Y of the text field. */
	private int fieldY;

	/** Width of the text field. */
	private int fieldWidth;

	/** Height of the text field. */
	private int fieldHeight;

}
