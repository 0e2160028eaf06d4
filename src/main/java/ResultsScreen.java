/*
 * Displays a scrollable table built from a ResultSet: one row per run with its lap time, split
 * times and optional trap speed, followed by best and ideal lap summaries. results must be set
 * before paint runs. paint measures the content, decides which scrollbars are needed and stores
 * lapMaxScroll and rowMaxScroll. handleInput uses those limits to clamp the step-wise scroll
 * positions, so the arrow keys do nothing until the first paint. Soft-right sets canvas.pending to
 * screenZero.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultsScreen extends BaseScreen implements Screen
{
	public ResultSet results = null;
	/**
	 * Scroll positions count steps of lapCellWidth or rowCellHeight pixels, not columns or rows.
	 */
	private int lapScroll;
	private int lapCellWidth;
	/**
	 * Limit in steps, computed by paint; the initial -1 turns that scroll axis off.
	 */
	private int lapMaxScroll;
	private int rowScroll;
	private int rowCellHeight;
	private int rowMaxScroll;

	/**
	 * Lower-cases the text and maps it one character at a time. With indexAsDigit, a character
	 * becomes digitChar of its position in alphabet; a later match overwrites an earlier one, and
	 * a character not found gives '0'. Otherwise, digitValue of the character is used as an index
	 * into alphabet, so it must be in range.
	 */
	public static String mapAlphabet(String text, char[] alphabet, boolean indexAsDigit)
	{
		String lower = text.toLowerCase();
		String output = "";
		for(int pos = 0; pos < lower.length(); pos++)
		{
			if(indexAsDigit)
			{
				char mapped = '0';
				for(int alphaIdx = 0; alphaIdx < alphabet.length; alphaIdx++)
					if(alphabet[alphaIdx] == lower.charAt(pos))
						mapped = CompetitorScreen.digitChar(alphaIdx);
				output += mapped;
			}
			else
			{
				output += alphabet[LapTimesScreen.digitValue(lower.charAt(pos))];
			}
		}
		return output;
	}

	public ResultsScreen(RaceCanvas canvas)
	{
		super(canvas);
	}

	public final void reset()
	{
		lapScroll = 0;
		// Both step sizes are a tenth of the canvas width, for example 24 pixels on a 240-pixel
		// canvas; the vertical step is also based on width.
		lapCellWidth = canvas.getWidth() / 10;
		lapMaxScroll = -1;

		rowScroll = 0;
		rowCellHeight = canvas.getWidth() / 10;
		rowMaxScroll = -1;
	}

	public final void onHide()
	{
	}

	public final void handleInput()
	{
		// Each axis scrolls only once paint has set a non-negative limit, and its position is
		// clamped to 0..limit.
		if(lapMaxScroll >= 0)
		{
			if(canvas.keys.isPressed(KeyState.KEY_LEFT))
			{
				lapScroll--;
				if(lapScroll < 0)
					lapScroll = 0;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_RIGHT))
			{
				lapScroll++;
				if(lapScroll > lapMaxScroll)
					lapScroll = lapMaxScroll;
			}
		}

		if(rowMaxScroll >= 0)
		{
			if(canvas.keys.isPressed(KeyState.KEY_UP))
			{
				rowScroll--;
				if(rowScroll < 0)
					rowScroll = 0;
			}
			else if(canvas.keys.isPressed(KeyState.KEY_DOWN))
			{
				rowScroll++;
				if(rowScroll > rowMaxScroll)
					rowScroll = rowMaxScroll;
			}
		}

		if(canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
		{
			canvas.pending = RaceCanvas.screenZero;
		}
	}

	public final void paint(Graphics graphics)
	{
		int headerHeight = drawHeader(graphics, "Results");
		int footerHeight = drawFooter(graphics, "", "", "Close");
		int top = headerHeight;

		// Column widths are the width of sample text plus 10 pixels of padding; rowHeight is used
		// for the header row and the summary gap, and rowSpacing between run rows.
		int lapColW = getStringWidth("Lap", ScreenPainter.FONT_BOLD_SMALL) + 10;
		int lapTimeColW = getStringWidth("0:00.000", ScreenPainter.FONT_BOLD_SMALL) + 10;
		int splitColW = getStringWidth("00.000", ScreenPainter.FONT_SMALL) + 10;
		int speedColW = getStringWidth("Speed", ScreenPainter.FONT_BOLD_SMALL) + 10;
		int rowHeight = getFontHeight(ScreenPainter.FONT_SMALL) + 10;
		int rowSpacing = getFontHeight(ScreenPainter.FONT_SMALL) + 2;

		int viewHeight = canvas.getHeight() - headerHeight - footerHeight;
		int scrollbarWidth = 16;
		// The sum mirrors the vertical steps paint takes below: the title lines, the 20-pixel gap,
		// the header row, the run rows and the summary block.
		int contentHeight = getFontHeight(ScreenPainter.FONT_LARGE) + 2
				+ getFontHeight(ScreenPainter.FONT_MEDIUM) + 2
				+ 2 * getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 2
				+ 20
				+ rowHeight * 2
				+ rowSpacing * (results.getRunCount() - 1)
				+ 10
				+ rowHeight
				+ rowSpacing
				+ 20;

		// A ratio of at least 1 means the content fits, so the 16-pixel vertical bar is dropped.
		double vRatio = viewHeight / (double)contentHeight;
		if(vRatio >= 1.0)
			scrollbarWidth = 0;

		int viewWidth = canvas.getWidth() - scrollbarWidth;
		// The content width is the wider of the full table row and the ideal-lap summary line.
		int contentWidth = Math.max(
				lapColW
					+ lapTimeColW
					+ splitColW * results.getLapCount()
					+ 10
					+ (results.hasTrapSpeed() ? speedColW : 0),
				10
					+ getStringWidth("Ideal lap time", ScreenPainter.FONT_SMALL)
					+ 10
					+ getStringWidth("0:00.000", ScreenPainter.FONT_BOLD_SMALL)
					+ getStringWidth(" (+ 00.000)", ScreenPainter.FONT_SMALL)
					+ 10);

		double hRatio = viewWidth / (double)contentWidth;
		int hBarHeight = hRatio >= 1.0 ? 0 : 16;

		// A horizontal bar takes 16 pixels of height, which may make a vertical bar necessary; a
		// new vertical bar narrows the view, so the horizontal check runs once more. For example,
		// content that fit by 10 pixels no longer fits once those 16 are removed.
		if(hBarHeight > 0)
		{
			int oldScrollbarWidth = scrollbarWidth;

			viewHeight -= hBarHeight;
			vRatio = viewHeight / (double)contentHeight;
			scrollbarWidth = vRatio >= 1.0 ? 0 : 16;

			if(oldScrollbarWidth != scrollbarWidth)
			{
				viewWidth = canvas.getWidth() - scrollbarWidth;
				hRatio = viewWidth / (double)contentWidth;
				hBarHeight = hRatio >= 1.0 ? 0 : 16;
			}
		}

		if(scrollbarWidth > 0)
		{
			vRatio = viewHeight / (double)contentHeight;
			// The pan is the scrolled pixel offset as a fraction of the content size, passed to
			// the slider together with the visible ratio.
			double vPan = rowScroll * rowCellHeight / (double)contentHeight;
			drawVerticalSlider(graphics, canvas.getWidth() - 16, headerHeight, viewHeight, vPan, vRatio);
		}

		if(hBarHeight > 0)
		{
			hRatio = viewWidth / (double)contentWidth;
			double hPan = lapScroll * lapCellWidth / (double)contentWidth;
			drawHorizontalSlider(graphics, 0, top + viewHeight, viewWidth, hPan, hRatio);
		}

		// Fills the corner square where the two bars meet.
		if(scrollbarWidth > 0 && hBarHeight > 0)
		{
			graphics.setColor(240, 235, 220);
			graphics.fillRect(viewWidth, top + viewHeight, 16, 16);
		}

		// Rounds the overflow up to whole steps: 160 pixels of overflow with 24-pixel steps gives
		// 6 remainder 16, so 7. When the content fits, the result is zero or negative, and the
		// scroll stays at 0.
		lapMaxScroll = (contentWidth - viewWidth) / lapCellWidth;
		if((contentWidth - viewWidth) % lapCellWidth > 0)
			lapMaxScroll++;

		rowMaxScroll = (contentHeight - viewHeight) / rowCellHeight;
		if((contentHeight - viewHeight) % rowCellHeight > 0)
			rowMaxScroll++;

		// Clips drawing to the view, so scrolled content cannot draw over the header, footer or
		// scrollbars.
		graphics.setClip(0, top, canvas.getWidth() - scrollbarWidth, viewHeight);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, top, canvas.getWidth() - scrollbarWidth, viewHeight);
		graphics.setColor(0, 0, 0);

		// The last step can overshoot the overflow (7 * 24 = 168 against 160), so the pixel offset
		// is capped to keep the content's right edge flush with the view.
		int scrollPxX = lapScroll * lapCellWidth;
		if(contentWidth > viewWidth && scrollPxX > contentWidth - viewWidth)
			scrollPxX = contentWidth - viewWidth;

		int scrollPxY = rowScroll * rowCellHeight;
		if(contentHeight > viewHeight && scrollPxY > contentHeight - viewHeight)
			scrollPxY = contentHeight - viewHeight;

		// Every x and y below subtracts the scroll offset, so the view works as a window onto
		// content that starts at 0.
		int y = top + 10 - scrollPxY;
		applyFont(graphics, ScreenPainter.FONT_LARGE);
		graphics.drawString(results.notes, contentWidth - 10 - scrollPxX, y, Graphics.TOP | Graphics.RIGHT);
		y += getFontHeight(ScreenPainter.FONT_LARGE) + 2;

		applyFont(graphics, ScreenPainter.FONT_MEDIUM);
		graphics.drawString(results.location, 10 - scrollPxX, y, Graphics.TOP | Graphics.LEFT);
		y += getFontHeight(ScreenPainter.FONT_MEDIUM) + 2;

		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString(results.title, 10 - scrollPxX, y, Graphics.TOP | Graphics.LEFT);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 2;

		graphics.drawString(results.getRunCount() + (results.getRunCount() > 1 ? " laps" : " lap"), 10 - scrollPxX, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(results.getDateText(), contentWidth - 10 - scrollPxX, y, Graphics.TOP | Graphics.RIGHT);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 20;

		// One rule above the header row and two close rules below it, 3 and 5 pixels past the bold
		// font height.
		graphics.drawLine(0, y, canvas.getWidth() - scrollbarWidth, y);
		graphics.drawLine(0, y + getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 3, canvas.getWidth() - scrollbarWidth, y + getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 3);
		graphics.drawLine(0, y + getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 5, canvas.getWidth() - scrollbarWidth, y + getFontHeight(ScreenPainter.FONT_BOLD_SMALL) + 5);
		y += rowHeight - 10;

		// Cells are right-aligned at the right edge of their column, so x advances by the column
		// width before each draw.
		int x = lapColW - scrollPxX;
		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString("Lap", x, y - 3, Graphics.BASELINE | Graphics.RIGHT);
		x += lapTimeColW;
		graphics.drawString("LapTime", x, y - 3, Graphics.BASELINE | Graphics.RIGHT);

		for(int col = 0; col < results.getLapCount(); col++)
		{
			x += splitColW;
			graphics.drawString("T" + (col + 1), x, y - 3, Graphics.BASELINE | Graphics.RIGHT);
		}

		if(results.hasTrapSpeed())
		{
			x += speedColW;
			graphics.drawString("Speed", x, y - 3, Graphics.BASELINE | Graphics.RIGHT);
		}

		// The best run, the best run for each split, the ideal run and the top speed are fetched
		// once; a cell gets a box when its run is that same object.
		SplitTimes bestRun = results.getBestRun();
		SplitTimes[] bestPerLap = new SplitTimes[results.getLapCount()];
		for(int lap = 0; lap < bestPerLap.length; lap++)
			bestPerLap[lap] = results.getBestRunAt(lap + 1);
		SplitTimes idealRun = results.computeBestRun();
		double maxSpeed = results.getMaxTrapSpeed();

		// These flags keep at most one box per column, on the first row that matches.
		boolean bestLapHighlighted = false;
		boolean[] splitHighlighted = new boolean[results.getLapCount()];
		for(int split = 0; split < bestPerLap.length; split++)
			splitHighlighted[split] = false;
		boolean speedHighlighted = false;

		y += rowHeight;

		for(int runIdx = 0; runIdx < results.getRunCount(); runIdx++)
		{
			SplitTimes run = results.getRun(runIdx);
			x = lapColW - scrollPxX;
			applyFont(graphics, ScreenPainter.FONT_SMALL);
			// The lap number is right-aligned at two thirds of x rather than at the column edge.
			graphics.drawString((runIdx + 1) + "", 2 * x / 3, y - 3, Graphics.BASELINE | Graphics.RIGHT);
			x += lapTimeColW;
			applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
			graphics.drawString(run.formatCompact(), x, y - 3, Graphics.BASELINE | Graphics.RIGHT);

			if(!bestLapHighlighted && bestRun == results.getRun(runIdx))
			{
				graphics.drawRect(x - lapTimeColW + 2, y - rowSpacing + 2, lapTimeColW - 1, rowSpacing - 1);
				bestLapHighlighted = true;
			}

			applyFont(graphics, ScreenPainter.FONT_SMALL);
			for(int splitIdx = 0; splitIdx < results.getLapCount(); splitIdx++)
			{
				x += splitColW;
				graphics.drawString(run.formatSplit(splitIdx + 1, false), x, y - 3, Graphics.BASELINE | Graphics.RIGHT);

				if(!splitHighlighted[splitIdx] && bestPerLap[splitIdx] == results.getRun(runIdx))
				{
					graphics.drawRect(x - splitColW + 2, y - rowSpacing + 2, splitColW - 1, rowSpacing - 1);
					splitHighlighted[splitIdx] = true;
				}
			}

			if(run.hasTrapSpeed())
			{
				x += speedColW;
				// Truncates to one decimal: 123.47 becomes (int)1234.7 = 1234, shown as 123.4; the
				// comparison below still uses the untruncated value.
				double speed = (int)(run.trapSpeed * 10.0) / 10.0;
				graphics.drawString(speed + "", x, y - 3, Graphics.BASELINE | Graphics.RIGHT);

				// Exact double equality with getMaxTrapSpeed, so the run must carry that same value.
				if(!speedHighlighted && run.trapSpeed == maxSpeed)
				{
					graphics.drawRect(x - speedColW + 2, y - rowSpacing + 2, speedColW - 1, rowSpacing - 1);
					speedHighlighted = true;
				}
			}

			y += rowSpacing;
		}

		// Undoes the step taken after the last row, then adds the 10-pixel gap and a row height,
		// matching the last terms of contentHeight.
		y -= rowSpacing;
		y += 10;
		y += rowHeight;
		x = 10 - scrollPxX;
		applyFont(graphics, ScreenPainter.FONT_SMALL);
		graphics.drawString("Best lap time", x, y - 3, Graphics.BASELINE | Graphics.LEFT);

		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		// Both summary values start one width of the longer "Ideal lap time" label plus 10 pixels
		// in, so the two values line up.
		graphics.drawString(bestRun.formatCompact(), x + getStringWidth("Ideal lap time", ScreenPainter.FONT_SMALL) + 10, y - 3, Graphics.BASELINE | Graphics.LEFT);
		y += rowSpacing;

		applyFont(graphics, ScreenPainter.FONT_SMALL);
		graphics.drawString("Ideal lap time", x, y - 3, Graphics.BASELINE | Graphics.LEFT);

		applyFont(graphics, ScreenPainter.FONT_BOLD_SMALL);
		graphics.drawString(idealRun.formatCompact(), x + getStringWidth("Ideal lap time", ScreenPainter.FONT_SMALL) + 10, y - 3, Graphics.BASELINE | Graphics.LEFT);

		applyFont(graphics, ScreenPainter.FONT_SMALL);
		// The delta against the best run follows directly after the ideal time; its x adds the
		// width of that time in the bold font.
		graphics.drawString(" (" + idealRun.formatDeltaCompact(bestRun, bestRun.size()) + ")", x + getStringWidth("Ideal lap time", ScreenPainter.FONT_SMALL) + 10 + getStringWidth(idealRun.formatCompact(), ScreenPainter.FONT_BOLD_SMALL), y - 3, Graphics.BASELINE | Graphics.LEFT);

		// Widens the clip back to the full canvas height once the table is drawn.
		graphics.setClip(0, 0, canvas.getWidth() - scrollbarWidth, canvas.getHeight());
	}
}
