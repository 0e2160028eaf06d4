/*
 * Edits a working copy of the session settings held in canvas.timer. reset loads the values, left
 * and right change the selected field, and Fire writes them back through saveSettings before
 * setting canvas.pending to screenZero; Cancel leaves canvas.timer untouched. A fifth row, the
 * first-passing checkbox, exists only when the start mode is not modeLapLine, and both handleInput
 * and paint depend on that rule.
 */
import javax.microedition.lcdui.Graphics;

public final class SessionSettingsScreen extends BaseScreen implements Screen
{
	private int sessionType;
	private int laps;
	private int duration;
	private int startMode;
	private boolean firstPassingCounts;
	private int selectedField;

	public SessionSettingsScreen(RaceCanvas canvas)
	{
		// These defaults apply only until reset copies in the current settings.
		super(canvas);
		sessionType = SessionSettings.modeFree;
		laps = 0;
		duration = 5;
		startMode = LapTimer.modeLapLine;
		firstPassingCounts = false;
	}

	public final void reset()
	{
		SessionSettings settings = canvas.timer;
		sessionType = settings.mode;
		laps = settings.lapLimit;
		duration = settings.durationMinutes;
		startMode = settings.startRule;
		firstPassingCounts = settings.locked;
		// duration ends up as computeOffset(0), which replaces the durationMinutes value copied
		// above.
		duration = canvas.computeOffset(0);
		selectedField = 0;
	}

	public final void onHide()
	{
	}

	public final void handleInput()
	{
		// Each value wraps at both ends: type and start 0..2, laps 0..100, duration 0..60.
		if(selectedField == 0)
		{
			if(canvas.keys.isPressed(KeyState.KEY_LEFT))
			{
				sessionType--;
				if(sessionType < 0)
					sessionType = 2;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
			{
				sessionType++;
				if(sessionType > 2)
					sessionType = 0;
			}
		}
		else if(selectedField == 1)
		{
			if(canvas.keys.isPressed(KeyState.KEY_LEFT))
			{
				laps--;
				if(laps < 0)
					laps = 100;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
			{
				laps++;
				if(laps > 100)
					laps = 0;
			}
		}
		else if(selectedField == 2)
		{
			if(canvas.keys.isPressed(KeyState.KEY_LEFT))
			{
				duration--;
				if(duration < 0)
					duration = 60;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
			{
				duration++;
				if(duration > 60)
					duration = 0;
			}
		}
		else if(selectedField == 3)
		{
			if(canvas.keys.isPressed(KeyState.KEY_LEFT))
			{
				startMode--;
				if(startMode < 0)
					startMode = 2;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
			{
				startMode++;
				if(startMode > 2)
					startMode = 0;
			}
		}

		// This row count must match paint, which draws the checkbox only when the start is not
		// lap-line.
		int fieldCount = startMode == LapTimer.modeLapLine ? 4 : 5;

		if(canvas.keys.isPressed(KeyState.KEY_UP))
		{
			selectedField--;
			if(selectedField < 0)
				selectedField = fieldCount - 1;

			// Duration is skipped in either direction when computeOffset of the new index equals
			// timer.durationMinutes: moving up from 3 lands on 1, and moving down from 1 lands on
			// 3.
			int offset = canvas.computeOffset(selectedField);
			if(offset == canvas.timer.durationMinutes && selectedField == 2)
				selectedField = 1;
		}
		else if(canvas.keys.isPressed(KeyState.KEY_DOWN))
		{
			selectedField++;
			if(selectedField > fieldCount - 1)
				selectedField = 0;

			int offset = canvas.computeOffset(selectedField);
			if(offset == canvas.timer.durationMinutes && selectedField == 2)
				selectedField = 3;
		}

		if(canvas.keys.isPressed(KeyState.KEY_FIRE))
		{
			saveSettings();
			canvas.pending = RaceCanvas.screenZero;
			return;
		}

		if(canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT))
		{
			// Toggles only on the checkbox row; the new value is stored only when Ok is pressed.
			if(selectedField == 4)
				firstPassingCounts = !firstPassingCounts;
			return;
		}

		if(canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
		{
			canvas.pending = RaceCanvas.screenZero;
			return;
		}
	}

	public final void paint(Graphics graphics)
	{
		fillBackground(graphics);
		int y = drawHeader(graphics, "Session settings");

		String checkLabel = "";
		// The soft-left label appears only on the checkbox row, matching handleInput.
		if(selectedField == 4)
			checkLabel = firstPassingCounts ? "Unselect" : "Select";

		drawFooter(graphics, checkLabel, "Ok", "Cancel");
		y += BaseScreen.barHeight;

		drawRow(graphics, y, "Type", SessionSettings.getModeName(sessionType), selectedField == 0);
		y += getFontHeight(ScreenPainter.FONT_MEDIUM) + BaseScreen.barHeight;

		drawRow(graphics, y, "Laps", SessionSettings.getLapLimitText(laps), selectedField == 1);
		y += getFontHeight(ScreenPainter.FONT_MEDIUM) + BaseScreen.barHeight;

		drawRow(graphics, y, "Duration", SessionSettings.getTimeLimitText(duration), selectedField == 2);
		y += getFontHeight(ScreenPainter.FONT_MEDIUM) + BaseScreen.barHeight;

		drawRow(graphics, y, "Start", SessionSettings.getStartRuleName(startMode), selectedField == 3);
		y += getFontHeight(ScreenPainter.FONT_MEDIUM);

		if(startMode != LapTimer.modeLapLine)
		{
			y += BaseScreen.barHeight;
			drawCheckbox(graphics, "First passing counts", firstPassingCounts, 10, y, selectedField == 4);
			y += getFontHeight(ScreenPainter.FONT_MEDIUM);
		}
	}

	/**
	 * Builds the reversed string one character at a time, so "abc" gives "cba" and an empty string
	 * stays empty.
	 */
	public static String reverse(String s)
	{
		String result = "";
		for(int idx = s.length() - 1; idx >= 0; idx--)
			result += s.charAt(idx);
		return result;
	}

	/**
	 * Copies all five edited values into canvas.timer.
	 */
	private void saveSettings()
	{
		SessionSettings settings = canvas.timer;
		settings.mode = sessionType;
		settings.lapLimit = laps;
		settings.durationMinutes = duration;
		settings.startRule = startMode;
		settings.locked = firstPassingCounts;
	}
}
