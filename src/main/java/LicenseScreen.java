/*
 * Shows a license screen that either collects a four-part activation code or, once licensed, lists
 * license details. reset builds the request code and the empty code parts that paint and
 * handleInput read. paint records where the activation fields sit, and handleInput reuses that
 * layout to place its inline editor, so editing only works after at least one paint. A code that
 * passes validation triggers raceState.save() and switches this same screen to its licensed view.
 * handleInput returns 1 for Ok in the licensed view, 2 for Cancel in the entry view and 0
 * otherwise.
 */
import javax.microedition.lcdui.Graphics;

public final class LicenseScreen extends BaseScreen implements ModalScreen
{
	/**
	 * Shown read-only and rebuilt on each reset; it is at least ten characters, because each of
	 * its two halves is padded to five.
	 */
	private String requestCode;
	/**
	 * Four entries edited one at a time and joined in order for validation; selectedPart is the
	 * index 0..3 of the highlighted one.
	 */
	private String[] activationParts;
	private int selectedPart;
	/**
	 * Chooses between the entry view and the licensed view in both paint and handleInput; reset
	 * seeds it from isNameValid, and it is set after a successful validation.
	 */
	private boolean licensed;
	/**
	 * Geometry of the first activation field, -1 until paint lays it out; each later field sits
	 * fieldWidth + 5 pixels further right.
	 */
	private int fieldX;
	private int fieldY;
	private int fieldWidth;
	private int fieldHeight;

	public LicenseScreen(RaceCanvas canvas)
	{
		super(canvas);
	}

	/**
	 * Concatenates the parts with no separator, so "AB12", "", "CD", "" gives "AB12CD"; empty
	 * parts simply vanish.
	 */
	private String joinActivationParts()
	{
		String result = "";
		for(int idx = 0; idx < activationParts.length; idx++)
			result += activationParts[idx];
		return result;
	}

	/**
	 * Derives the request code from the version code and the saved name; the mixing below reads
	 * indices 0..11 of dataDigits, so combineDigits must yield at least twelve characters.
	 */
	private String computeRequestCode()
	{
		// The version code is reversed and padded with nine zeros before it is combined with the
		// saved name.
		String dataString = SessionSettingsScreen.reverse(RaceState.buildVersionCode()) + "000000000";
		String dataDigits = PreferencesScreen.combineDigits(TrackSelectScreen.loadSavedName(), dataString, 16);
		String mixedDigits = "";
		String firstHalf = dataDigits.substring(0, 6);
		String secondHalf = SessionSettingsScreen.reverse(dataDigits.substring(6));

		// Interleaves the two halves from their ends: with firstHalf "abcdef" and secondHalf
		// "uvwxyz" the loop yields "zfyexdwcvbua".
		for(int idx = 5; idx >= 0; idx--)
		{
			mixedDigits += secondHalf.charAt(idx);
			mixedDigits += firstHalf.charAt(idx);
		}

		// Each six-character half is hashed and written in base 34, then left-padded to five
		// characters, so "A3" becomes "000A3"; longer text is kept whole.
		String partA = mixedDigits.substring(0, 6);
		long hashA = FileExplorerScreen.hashString(partA, 16);
		String partAText = NumberEncoder.toBaseString(hashA, 34);
		while(partAText.length() < 5)
			partAText = "0" + partAText;

		String partB = mixedDigits.substring(6);
		long hashB = FileExplorerScreen.hashString(partB, 16);
		String partBText = NumberEncoder.toBaseString(hashB, 34);
		while(partBText.length() < 5)
			partBText = "0" + partBText;

		String combined = (partAText + partBText).toUpperCase();
		combined = combined.replace('I', 'Y');
		combined = combined.replace('O', 'Z');
		return combined;
	}

	/**
	 * Recomputes all state from persistent data; the -1 geometry keeps the editor closed until the
	 * next paint.
	 */
	public final void reset()
	{
		selectedPart = 0;
		licensed = canvas.raceState.isNameValid();
		requestCode = computeRequestCode();
		activationParts = new String[4];
		for(int idx = 0; idx < activationParts.length; idx++)
			activationParts[idx] = "";
		fieldX = -1;
		fieldY = -1;
		fieldWidth = -1;
		fieldHeight = -1;
	}

	public final int handleInput()
	{
		// In the licensed view only Fire is handled, and it returns 1.
		if(licensed)
		{
			if(canvas.keys.isPressed(KeyState.KEY_FIRE))
				return 1;
			return 0;
		}

		// Left and right move between the four parts and wrap from 0 to 3 and back; this check
		// does not stop the Fire and soft-key checks below from running in the same call.
		if(canvas.keys.isPressed(KeyState.KEY_LEFT))
		{
			selectedPart--;
			if(selectedPart < 0)
				selectedPart = 3;
		}
		else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
		{
			selectedPart++;
			if(selectedPart > 3)
				selectedPart = 0;
		}

		if(canvas.keys.isPressed(KeyState.KEY_FIRE))
		{
			RaceState raceState = canvas.raceState;
			// The four parts are validated as one joined string; save runs before licensed is set,
			// so the licensed view appears only once the save call has returned.
			if(LapTimerScreen.validateCode(joinActivationParts()))
			{
				raceState.save();
				licensed = true;
			}
			else
			{
				MessageDialog dialog = new MessageDialog(canvas, "The operation failed.", false, false);
				canvas.runModal(dialog);
			}
		}
		else if(canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT))
		{
			// Skipped until paint has set the field geometry. The editor opens over the selected
			// field using the same x formula as paint and accepts up to four code characters; the
			// part is replaced only when runModal returns 1.
			if(fieldX != -1)
			{
				EditTextDialog editor = new EditTextDialog(canvas, activationParts[selectedPart], fieldX + (fieldWidth + 5) * selectedPart, fieldY, fieldWidth, fieldHeight);
				editor.charset = EditTextDialog.INPUT_CODE;
				editor.limitToField = true;
				editor.maxLength = 4;

				if(canvas.runModal(editor) == 1)
					activationParts[selectedPart] = editor.result;
			}
		}
		else if(canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
		{
			// Cancel in the entry view returns 2.
			return 2;
		}

		return 0;
	}

	public final void paint(Graphics graphics)
	{
		fillBackground(graphics);
		int y = drawHeader(graphics, "License");

		if(!licensed)
		{
			// Soft-left (labelled Abcd) opens the editor, Ok validates and Cancel returns 2.
			drawFooter(graphics, "Abcd", "Ok", "Cancel");

			y += BaseScreen.barHeight;
			graphics.setColor(0, 0, 0);
			applyFont(graphics, ScreenPainter.FONT_MEDIUM);
			graphics.drawString("Request code", 10, y, Graphics.TOP | Graphics.LEFT);
			y += getFontHeight(ScreenPainter.FONT_MEDIUM) + BaseScreen.barHeight / 4;

			drawTextField(graphics, 10, y, canvas.getWidth() - 20, getFontHeight(ScreenPainter.FONT_MEDIUM), requestCode, false, true, -1);
			y += getFontHeight(ScreenPainter.FONT_MEDIUM) + BaseScreen.barHeight;

			graphics.setColor(0, 0, 0);
			applyFont(graphics, ScreenPainter.FONT_MEDIUM);
			graphics.drawString("Activation code", 10, y, Graphics.TOP | Graphics.LEFT);
			y += getFontHeight(ScreenPainter.FONT_MEDIUM);

			// Stores the field geometry for handleInput. The width is the line minus two 10-pixel
			// margins and three 5-pixel gaps, split four ways: on a 240-pixel canvas (240 - 35) /
			// 4 = 51, which puts the fields at x 10, 66, 122 and 178.
			fieldY = y + BaseScreen.barHeight / 4;
			fieldX = 10;
			fieldWidth = (canvas.getWidth() - 20 - 15) / 4;
			fieldHeight = getFontHeight(ScreenPainter.FONT_MEDIUM);

			for(int partIdx = 0; partIdx < activationParts.length; partIdx++)
				drawTextField(graphics, fieldX + (fieldWidth + 5) * partIdx, fieldY, fieldWidth, fieldHeight, activationParts[partIdx], selectedPart == partIdx, false, -1);

			return;
		}

		// The licensed view shows only the centre Ok label, matching the Fire-only branch in
		// handleInput; the footer height is kept so the closing line can be centred.
		int footerHeight = drawFooter(graphics, "", "Ok", "");

		y += BaseScreen.barHeight;
		graphics.setColor(0, 0, 0);
		applyFont(graphics, ScreenPainter.FONT_MEDIUM);
		graphics.drawString("Product licensed", 10, y, Graphics.TOP | Graphics.LEFT);
		y += getFontHeight(ScreenPainter.FONT_MEDIUM) + BaseScreen.barHeight;

		// Each detail row sits between light separator lines, with gaps of four tenths of
		// barHeight.
		graphics.setColor(208, 208, 191);
		graphics.drawLine(10, y, canvas.getWidth() - 10, y);
		y += 4 * BaseScreen.barHeight / 10;

		graphics.setColor(0, 0, 0);
		applyFont(graphics, ScreenPainter.FONT_SMALL);
		graphics.drawString("Serial number", 10, y, Graphics.TOP | Graphics.LEFT);

		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString(canvas.raceState.lapCount + "", canvas.getWidth() - 10, y, Graphics.TOP | Graphics.RIGHT);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 4 * BaseScreen.barHeight / 10;

		graphics.setColor(208, 208, 191);
		graphics.drawLine(10, y, canvas.getWidth() - 10, y);
		y += 4 * BaseScreen.barHeight / 10;

		graphics.setColor(0, 0, 0);
		applyFont(graphics, ScreenPainter.FONT_SMALL);
		graphics.drawString("Licence version", 10, y, Graphics.TOP | Graphics.LEFT);

		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString(canvas.raceState.savedMajor + "." + canvas.raceState.savedMinor + "." + canvas.raceState.phase, canvas.getWidth() - 10, y, Graphics.TOP | Graphics.RIGHT);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 4 * BaseScreen.barHeight / 10;

		graphics.setColor(208, 208, 191);
		graphics.drawLine(10, y, canvas.getWidth() - 10, y);
		y += 4 * BaseScreen.barHeight / 10;

		graphics.setColor(0, 0, 0);
		applyFont(graphics, ScreenPainter.FONT_SMALL);
		graphics.drawString("Licence behaviour", 10, y, Graphics.TOP | Graphics.LEFT);

		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString("Unlimited", canvas.getWidth() - 10, y, Graphics.TOP | Graphics.RIGHT);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 4 * BaseScreen.barHeight / 10;

		graphics.setColor(208, 208, 191);
		graphics.drawLine(10, y, canvas.getWidth() - 10, y);
		// Moves y halfway into the space left above the footer, so the thanks line is centred
		// vertically in that space.
		y += (canvas.getHeight() - y - footerHeight - getFontHeight(ScreenPainter.FONT_BOLD_SMALL)) / 2;

		graphics.setColor(0, 0, 0);
		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString("Thanks for your confidence!", canvas.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	public static String getSettingsTitle()
	{
		return "Settings";
	}

	public static String getLicenseTitle()
	{
		return "License";
	}
}
