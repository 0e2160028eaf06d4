/*
 * Edits a copy of the display settings (lap time format, reference tag, auto-save results and the
 * lights flag) and writes them to canvas.settings only when Fire is pressed. reset copies the
 * values in, handleInput changes them and moves a cursor, paint draws the rows, and saveSettings
 * writes them back. Fire and soft-right both leave by setting canvas.pending. combineDigits is a
 * separate helper that adds two digit strings place by place.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 
 * Screen used to set up display preferences.
 * 
 */
public final class PreferencesScreen extends BaseScreen implements Screen  {
	/**
	 * Value of the lights option, toggled on row 0
	 */
	private boolean lightsEnabled;

	/**
	 * The format for displaying the lap time
	 */
	private int laptimeFormat;

	/**
	 * Value of the "Safe results auto" option
	 */
	private boolean safeResults;

	/**
	 * A reference to display next to results
	 */
	private int referenceIndex;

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
	public PreferencesScreen (final RaceCanvas canvas) {
		super(canvas);
	}

	/**
	 * 
	 * Loads the current settings.
	 * 
	 */
	public final void reset() {
		// Fetch the setting and make them active
		final Settings settings = canvas.settings;

		lightsEnabled = settings.lightsEnabled;
		laptimeFormat = settings.timeFormat;
		safeResults = settings.autoSaveResults;
		referenceIndex = settings.displayTag;
		// The cursor starts on the first drawn row, and up/down wrap it within rows 1 to 3.
		cursorRow = 1;
	}

	/**
	 * 
	 * Overrides onHide.
	 * 
	 */
	public final void onHide() {
	}

	/**
	 * 
	 * Overrides handleInput.
	 * 
	 */
	public final void handleInput() {
		if (cursorRow == 2) {
			if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
				// The time format cycles through 0 to 2 in both directions; the reference index
				// below alternates between 0 and 1.
				laptimeFormat--;
				if (laptimeFormat < 0) {
					laptimeFormat = 2;
				}
			} else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {

				laptimeFormat++;
				if (laptimeFormat > 2) {
					laptimeFormat = 0;
				}
			}
		} else if (cursorRow == 3) {
			if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
				referenceIndex--;
				if (referenceIndex < 0) {
					referenceIndex = 1;
				}
			} else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {

				referenceIndex++;
				if (referenceIndex > 1) {
					referenceIndex = 0;
				}
			}
		}

		if (canvas.keys.isPressed(KeyState.KEY_UP)) {
			cursorRow--;
			if (cursorRow < 1) {
				
				cursorRow = 3;
			}
		} else if (canvas.keys.isPressed(KeyState.KEY_DOWN)) {
			cursorRow++;
			if (cursorRow > 3) {
				cursorRow = 1;
			}
		}
		if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {

			// Set result and exit
			saveSettings();
			canvas.pending = this.canvas.screenZero;
		} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
			if (cursorRow == 0) {
				lightsEnabled = !lightsEnabled;
			}

			else if (cursorRow == 1) {
				// Row 1 is the auto-save checkbox; soft-left toggles it, and paint labels the key
				// Select or Unselect to match.
				safeResults = !safeResults;
			}
		} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {

			// Exit without saving
			canvas.pending = this.canvas.screenZero;
		}
	}

	/**
	 * Adds the digits of both strings pairwise modulo base and stops at the shorter length, e.g.
	 * "19" and "23" in base 10 give "32" (1+2=3, 9+3=12 gives 2). Digits are read with
	 * LapTimesScreen.digitValue, which gives -1 for any other char, and written with
	 * CompetitorScreen.digitChar.
	 */
	public static String combineDigits (final String preset, final String result, final int base) {
		String newDigits = "";
		final int absMin = Math.min (preset.length(), result.length());

		for (int n = 0; n < absMin; n++) {
			final int digitValue1 = LapTimesScreen.digitValue(preset.charAt(n));
			final int digitValue2 = LapTimesScreen.digitValue(result.charAt(n));

			int sum = (digitValue2 + digitValue1) % base;
			newDigits = newDigits + CompetitorScreen.digitChar(sum);
		}

		return newDigits;
	}

	/**
	 * 
	 * Overrides paint.
	 * 
	 */
	public final void paint (final Graphics offGraphics) {
		fillBackground(offGraphics);

		final int y1 = drawHeader(offGraphics, "Preferences");

		String softLeft = "";
		if (this.cursorRow == 0) {
			softLeft = (lightsEnabled ? "Unselect" : "Select");
		} else if (this.cursorRow == 1) {
			softLeft = (safeResults ? "Unselect" : "Select");
		}

		drawFooter(offGraphics, softLeft, "Ok", "Cancel");
		int itemY = y1 + BaseScreen.barHeight;
		drawCheckbox(offGraphics, "Safe results auto", safeResults, 10, itemY, cursorRow == 1);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
		itemY += BaseScreen.barHeight;
		String s = "";
		// Shows a sample of the chosen format; a value matching none of the three constants leaves
		// the row blank.
		if (laptimeFormat == Settings.formatColon) {
			s = "0:00.000";
		} else if (laptimeFormat == Settings.formatApostrophe) {
			s = "0'00.000";
		} else if (laptimeFormat == Settings.formatQuote) {
			s = "0'00\"000";
		}
		drawRow(offGraphics, itemY, "Laptime", s, cursorRow == 2);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
		itemY += BaseScreen.barHeight;
		drawRow(offGraphics, itemY, "Reference", Settings.tagLabel (referenceIndex), cursorRow == 3);
		itemY += getFontHeight(ScreenPainter.FONT_MEDIUM);
	}

	/**
	 * 
	 * Saves the settings.
	 * 
	 */
	private void saveSettings() {
		// Update properties
		final Settings settings = canvas.settings;
		settings.lightsEnabled = lightsEnabled;
		// The time format is set through setTimeFormat, while the other fields are assigned
		// directly.
		settings.setTimeFormat(laptimeFormat);
		settings.autoSaveResults = safeResults;
		settings.displayTag = referenceIndex;
	}
}
