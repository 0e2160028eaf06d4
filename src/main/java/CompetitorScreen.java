/*
 * Edits a copy of the current competitor (name, abbreviation, country) and the timer's category
 * name, then writes the copy back only when Fire is pressed. reset pulls the values from
 * canvas.timer, handleInput moves a wrapping cursor over four rows and opens modal dialogs on the
 * soft-left key, and paint draws the form. paint also records where the name and abbreviation
 * fields sit on screen, because the edit dialogs are placed over those spots. Fire and soft-right
 * both leave by setting canvas.pending to canvas.screenZero, but only Fire calls saveCompetitor.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 
 * Screen to enter a competitor
 * 
 */
public final class CompetitorScreen extends BaseScreen implements Screen {
	/**
	 * The name of the competitor
	 */
	private String competitorName;

	/**
	 * The abbreviation of the competitor
	 */
	private String abbreviation;

	/**
	 * The index of the country
	 */
	private int countryIndex;

	/**
	 * The category of the player
	 */
	private String categoryName;

	/**
	 * The selected row.
	 */
	private int cursorRow;

	/**
	 * Sets up the screen.
	 * 
	 * @param canvas
	 *            Value for field canvas
	 */
	public CompetitorScreen (final RaceCanvas canvas) {
		// categoryName is not set here and stays null until reset copies it from the timer.
		super(canvas);
		competitorName = new String();
		abbreviation = new String();
		countryIndex = 0;
	}

	/**
	 * 
	 * Loads the current competitor details.
	 * 
	 */
	public final void reset() {
		// Fetch the setting and make them active       
		final Competitor competitor = canvas.timer.competitor;
		competitorName = competitor.name;
		abbreviation = competitor.abbreviation;
		countryIndex = competitor.countryIndex;
		categoryName = canvas.timer.categoryName;
		cursorRow = 0;
		// -1 marks the field rectangles as not yet measured; paint fills them in, so the edit
		// dialogs in handleInput open only after the first paint following a reset.
		nameFieldX = -1;
		nameFieldY = -1;
		nameFieldWidth = -1;
		nameFieldHeight = -1;
		abbreviationFieldX = -1;
		abbreviationFieldY = -1;
		abbreviationFieldWidth = -1;
		abbreviationFieldHeight = -1;
	}

	public final void onHide() {}

	/**
	 * Maps 0–9 to '0'–'9' and 10 upward to 'a' onward, e.g. 11 gives 'b'; for lowercase letters
	 * LapTimesScreen.digitValue turns the char back into the same value.
	 */
	public static char digitChar (final int value) {
		if (value < 10) {
			return (char)('0' + value);
		}

		return (char)('a' + value - 10);
	}

	/**
	 * 
	 * Overrides handleInput.
	 * 
	 */
	public final void handleInput() {
		// The country row is checked before the up/down keys move the cursor, so a left/right
		// press acts on the row selected at the start of this update.
		if (cursorRow == 3) {
			if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
				countryIndex--;
				if (countryIndex < 0) {
					// Wraps left from the first country to the last, e.g. with 20 countries index
					// 0 becomes 19; right from the last wraps to 0.
					countryIndex = Competitor.countryCount() - 1;
				}
			} else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {
				countryIndex++;
				if (countryIndex > Competitor.countryCount() - 1) {
					countryIndex = 0;
				}
			}
		}
		if (canvas.keys.isPressed(KeyState.KEY_UP)) {
			cursorRow--;
			if (cursorRow < 0) {
				// Rows 0 to 3 are category, name, abbreviation and country, and the cursor wraps
				// at both ends.
				cursorRow = 3;
			}
		} else if (canvas.keys.isPressed(KeyState.KEY_DOWN)) {
			cursorRow++;
			if (cursorRow > 3) {
				cursorRow = 0;
			}
		}
		if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {
			// Store the competitor and exit
			saveCompetitor();
			// The screen leaves by setting canvas.pending; the switch itself is carried out by the
			// canvas.
			canvas.pending = this.canvas.screenZero;
		} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
			if (cursorRow == 0) {
				// Show save dialog
				final SaveFileScreen saveFile = new SaveFileScreen (canvas, SessionSettings.getCategoryLabel(),
						ImageCache.getInstance().getImage (ImageCache.CATEGORY_ICON));

				// Override defaults for the screen
                saveFile.title = "Categories";
				saveFile.saveLabel = "Ok";
				saveFile.showIcon = false;

				// Run the modal dialog
				if (canvas.runModal(saveFile) == 1) {
					// runModal returning 1 means the file dialog was confirmed, and any other
					// value keeps the old category; a settings store is opened under the category
					// label and the chosen name and closed straight away if create returned one.
					final SettingsStore store = SettingsStore.create (SessionSettings.getCategoryLabel(),
							saveFile.fileName);
					if (store != null) {
						store.close();
					}

					categoryName = saveFile.fileName;
				}
			} else if (cursorRow == 1) {
				// Without a measured field rectangle the dialog has nowhere to be placed, so the
				// key does nothing until paint has run.
				if (nameFieldX != -1) {
					final EditTextDialog d = new EditTextDialog (canvas, competitorName, nameFieldX, nameFieldY,
							nameFieldWidth, nameFieldHeight);
					if (canvas.runModal(d) == 1) {
						competitorName = d.result;
					}
				}
			} else if (cursorRow == 2) {
				if (abbreviationFieldX != -1) {
					final EditTextDialog d = new EditTextDialog (canvas, abbreviation, abbreviationFieldX, abbreviationFieldY,
							abbreviationFieldWidth, abbreviationFieldHeight);
					// The abbreviation is limited to three uppercase letters.
					d.charset = EditTextDialog.CHARSET_ALPHA;
					d.uppercase = true;
					d.maxLength = 3;
					if (canvas.runModal(d) == 1) {
						abbreviation = d.result;
					}
				}
			}
		} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
			// Cancel leaves without calling saveCompetitor, so the edits held in this screen are
			// dropped.
			canvas.pending = this.canvas.screenZero;
		}
	}

	/** The name field X */
	private int nameFieldX;

	/** The name field Y */
	private int nameFieldY;

	/** The name field width */
	private int nameFieldWidth;

	/** The name field height */
	private int nameFieldHeight;

	/** Abbreviation field x */
	private int abbreviationFieldX;

	/** Abbreviation field y */
	private int abbreviationFieldY;

	/** Abbreviation field width */
	private int abbreviationFieldWidth;

	/** Abbreviation field height */
	private int abbreviationFieldHeight;

	/**
	 * Paints the screen.
	 * 
	 * @param gc
	 *            graphics to paint on
	 */
	public final void paint (final Graphics gc) {
		fillBackground(gc);

		final int y1 = drawHeader(gc, "Competitor info");

		// The soft-left label depends on the row; the country row gets none because it is changed
		// with left/right.
		String softLeft = "";
		if (cursorRow == 0) {
			softLeft = "Change";
		} else if (cursorRow == 1) {
			softLeft = "Abcd";
		} else if (cursorRow == 2) {
			softLeft = "Abcd";
		}
		drawFooter(gc, softLeft, "Ok", "Cancel");
		int itemY = y1 + BaseScreen.barHeight;

		gc.setColor (0, 0, 0);
		applyFont (gc, ScreenPainter.FONT_MEDIUM);
		gc.drawString("Category", 10, itemY, Graphics.LEFT | Graphics.TOP);
		int x = 10;
		// The category field starts right of its label plus the margin and stretches to 10 pixels
		// from the right edge.
		x += getStringWidth("Category", ScreenPainter.FONT_MEDIUM);
		x += margin;
		int formWidth = canvas.getWidth() - x - 10;
		drawTextField(gc, x, itemY, formWidth, getFontHeight(ScreenPainter.FONT_MEDIUM), categoryName,
				cursorRow == 0, false, -1);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
		itemY += BaseScreen.barHeight;
		gc.setColor (208, 208, 191);
		gc.drawLine(10, itemY, canvas.getWidth() - 10, itemY);
		itemY += BaseScreen.barHeight;
		gc.setColor (0, 0, 0);
		applyFont (gc, ScreenPainter.FONT_MEDIUM);
		gc.drawString("Name", 10, itemY, Graphics.LEFT | Graphics.TOP);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
		itemY += BaseScreen.barHeight / 4;
		// The field's position and size are stored so handleInput can open an EditTextDialog
		// exactly over the drawn field.
		nameFieldY = itemY;
		nameFieldX = 10;
		nameFieldWidth = canvas.getWidth() - 20;
		nameFieldHeight = getFontHeight(ScreenPainter.FONT_MEDIUM);
		drawTextField(gc, nameFieldX, nameFieldY, nameFieldWidth, nameFieldHeight, competitorName,
				cursorRow == 1, false, -1);
		itemY += nameFieldHeight;
		itemY += BaseScreen.barHeight;
		gc.setColor (0, 0, 0);
		applyFont (gc, ScreenPainter.FONT_MEDIUM);
		gc.drawString("Abbreviation", 10, itemY, Graphics.LEFT | Graphics.TOP);
		abbreviationFieldY = itemY;
		abbreviationFieldX = 10;
		abbreviationFieldX += getStringWidth("Abbreviation", ScreenPainter.FONT_MEDIUM);
		abbreviationFieldX += margin;
		abbreviationFieldWidth = canvas.getWidth() - abbreviationFieldX - 10;
		abbreviationFieldHeight = getFontHeight(ScreenPainter.FONT_MEDIUM);
		drawTextField(gc, abbreviationFieldX, abbreviationFieldY, abbreviationFieldWidth, abbreviationFieldHeight, abbreviation,
				cursorRow == 2, false, -1);
		itemY += abbreviationFieldHeight;
		itemY += BaseScreen.barHeight;
		drawRow(gc, itemY, "Country", Competitor.countryName (countryIndex), cursorRow == 3);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
	}

	/**
	 * 
	 * Saves the details of the selected item.
	 * 
	 */
	private void saveCompetitor() {
		// Update current competitor
		final Competitor competitor = canvas.timer.competitor;
		// Copies the edited values into the shared competitor object and the timer's category
		// name.
		competitor.name = competitorName;
		competitor.abbreviation = abbreviation;
		competitor.countryIndex = countryIndex;
		canvas.timer.categoryName = categoryName;
	}
}
