/*
 * Runs a live lap-timing session. reset loads the stored best splits for the current track and
 * category, starts a LapTimer and registers this screen with the canvas driver as a GPS listener.
 * onGpsFix turns each pair of fixes into interpolated line-crossing times. handleInput polls keys
 * on each call and may end the session through maybeFinish. paint draws the current lap, its split
 * deltas and the Last, Best and Record rows. lapSession, track, nextMark and lastFix are shared by
 * the input, paint and GPS paths, so reset must run before any of them.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LapTimerScreen extends BaseScreen implements Screen {
    /**
     * Mode values tell drawRow which helmet icon to show: RECORD is red, BEST is blue, SLOWER is
     * grey, and NONE and LAST draw none. As iconType, any value other than NONE, LAST included,
     * shifts the title right by the icon width plus 10 px.
     */
    public static int MODE_NONE = 0;
    public static int MODE_LAST = 1;
    public static int MODE_RECORD = 2;
    public static int MODE_BEST = 3;
    public static int MODE_SLOWER = 4;
    /**
     * RGB triples used for row separators, the view background and the one-pixel text shadow.
     */
    private Vector3i colorMid = new Vector3i(170, 170, 170);
    private Vector3i colorLight = new Vector3i(205, 205, 205);
    private Vector3i colorDark = new Vector3i(115, 115, 115);
    private Vector3i colorWhite = new Vector3i(255, 255, 255);
    private Vector3i colorBlack = new Vector3i(32, 32, 32);
    private LapTimer lapSession;
    /**
     * The previous GPS fix. Each new fix is paired with it to form the segment tested for line
     * crossings, and the new values are copied into it rather than replacing the object.
     */
    private GpsFix lastFix;
    /**
     * Becomes true once the first usable fix has aligned the timer's startOfDayMillis to GPS time
     * of day. reset clears it.
     */
    private boolean timeOffsetSet;
    private Track track;
    /**
     * The next mark to pass, numbered 1-based; the value markCount+1 is the finish line.
     */
    private int nextMark;

    public LapTimerScreen(RaceCanvas canvas) {
        super(canvas);
    }

    public final void reset() {
        this.canvas.driver.addListener(this);
        this.track = this.canvas.timer.track;
        SplitTimes prevBest = SplitTimes.getEmpty();
        SessionSettings session = this.canvas.timer;
        SettingsRecords scores = SettingsRecords.load();
        SplitTimes stored = scores.getValue(session.name, session.categoryName);
        // Stored splits are used only if they hold one entry per mark plus one for the finish; a
        // track with 3 marks needs size 4. Otherwise the session compares against the empty
        // splits.
        if (stored != SplitTimes.getEmpty() && stored.size() == this.track.getMarkCount() + 1) {
            prevBest = stored;
        }
        // Each lap has markCount+1 splits: one per intermediate mark plus the finish.
        this.lapSession = new LapTimer(this.track.getMarkCount() + 1, prevBest);
        this.lapSession.startRun(0, this.canvas.timer.startRule, this.canvas.timer.locked);
        // nextMark is the next mark to pass, from 1 to markCount+1. The highest value is the
        // finish line.
        this.nextMark = 1;
        // A fresh GpsFix has no position set, so the first fix after reset is only stored and is
        // not tested for crossings.
        this.lastFix = new GpsFix();
        this.timeOffsetSet = false;
    }

    public final void onHide() {
        // Stops the driver and unregisters the listener, then clears track; reset must run again
        // before input or paint use this screen.
        if (this.canvas.driver.running) {
            this.canvas.driver.stop();
        }
        this.canvas.driver.removeListener(this);
        this.track = null;
    }

    public final void handleInput() {
        // The driver is started on the first input poll after reset.
        if (!this.canvas.driver.running) {
            this.canvas.driver.start();
        }
        // Refreshes elapsed and current-lap time so the limit checks below and the next paint see
        // current values.
        this.lapSession.updateCurrentTime();
        if (this.canvas.keys.isPressed(KeyState.KEY_FIRE)) {
            // FIRE records a manual crossing of nextMark when timing runs or the start rule is not
            // the armed mode. Otherwise it starts an armed session.
            if (this.lapSession.running || this.canvas.timer.startRule != LapTimer.modeArmed) {
                this.lapSession.checkLineCrossed(this.nextMark);
                // nextMark wraps from the finish back to 1; with 2 marks it cycles 1, 2, 3, 1.
                this.nextMark++;
                if (this.nextMark > this.track.getMarkCount() + 1) {
                    this.nextMark = 1;
                }
            } else {
                // The start time is 0 until a GPS fix has set the time offset, and after that it
                // is the last fix's time of day in milliseconds.
                int startOfDay = 0;
                if (this.timeOffsetSet) {
                    startOfDay = this.lastFix.fixTime;
                }
                this.lapSession.startIfArmed(startOfDay);
            }
        }
        // This value is used as a minute limit in maybeFinish and in the countdown drawn by paint.
        int timeLimit = RaceCanvas.getInstance().computeOffset(0);
        // The left soft key skips the next mark without recording a time, and only while running.
        if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
            if (this.lapSession.running) {
                this.nextMark++;
                if (this.nextMark > this.track.getMarkCount() + 1) {
                    this.nextMark = 1;
                }
            }
        } else if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
            // The right soft key asks to finish. It passes 0 as the expected offset when the limit
            // is positive and -1 otherwise, so the comparison inside maybeFinish decides the
            // outcome.
            maybeFinish(timeLimit, timeLimit > 0 ? 0 : -1);
        }
        int lapLimit = this.canvas.timer.lapLimit;
        // The lap limit ends the session once enough segments have finished. It waits until the
        // newest segment has run for more than 5000 ms, so the finish comes a few seconds after
        // the last line crossing.
        if (lapLimit > 0 && this.lapSession.lastSegment().lap.currentTime > 5000 && this.lapSession.finishedSegments() >= lapLimit) {
            maybeFinish(timeLimit, timeLimit > 0 ? 0 : -1);
        }
        // This check runs on every poll, against the session's configured duration.
        maybeFinish(timeLimit, this.canvas.timer.durationMinutes);
    }

    // Ends the session unless the limits say otherwise: stores new records and results, then switches screens.
    private void maybeFinish(int limitMinutes, int expectedExitOffset) {
        // The limit in minutes is compared in milliseconds; 10 minutes is 600000 ms. maybeFinish
        // returns early if the limit is positive and exceeded but expectedExitOffset differs from
        // computeOffset(0). It also returns early if that case does not hold, the two values are
        // equal, and raceState does not report both needsRegistration and isComplete. In every
        // other case it finishes.
        boolean timesUp = this.lapSession.elapsedMillis() > limitMinutes * 60 * 1000;
        if (limitMinutes > 0 && timesUp) {
            if (expectedExitOffset != this.canvas.computeOffset(0)) {
                return;
            }
        } else if (expectedExitOffset == this.canvas.computeOffset(0)) {
            boolean reservedFlag = this.canvas.raceState.needsRegistration();
            boolean wasActive = this.canvas.raceState.isComplete();
            if ((reservedFlag && !wasActive) || !reservedFlag) {
                return;
            }
        }
        SessionSettings session = this.canvas.timer;
        SettingsRecords scores = SettingsRecords.load();
        // best starts as the stored record. Each segment that is full, complete and faster than
        // the current best replaces it, so after the loop best is the fastest qualifying split
        // set.
        SplitTimes best = scores.getValue(session.name, session.categoryName);
        boolean reachedNewRecord = false;
        for (int i = 0; i < this.lapSession.segmentCount(); i++) {
            SplitTimes runResult = this.lapSession.segmentAt(i).lap;
            if (runResult.isFull() && runResult.isComplete() && runResult.isFasterThan(best)) {
                best = runResult;
                reachedNewRecord = true;
            }
        }
        // The record store is written only when some segment beat the stored record.
        if (reachedNewRecord) {
            scores.putValue(session.name, session.categoryName, best);
            scores.save();
        }
        boolean remarkableResult = false;
        if (this.canvas.settings.autoSaveResults) {
            int runCount = this.lapSession.finishedSegments();
            // Results are saved only when auto-save is on and at least one segment finished.
            // The flag from save is passed on to the lap list.
            if (runCount > 0) {
                ResultSet result = new ResultSet();
                result.title = SessionSettings.getModeName(session.mode);
                result.location = session.track.name;
                result.notes = session.categoryName;
                result.date = new Date();
                result.setRunCount(runCount);
                for (int i2 = 0; i2 < runCount; i2++) {
                    result.setRun(i2, this.lapSession.segmentAt(i2).lap);
                }
                // The result is saved under a timestamp name built by formatTimestamp.
                remarkableResult = result.save(formatTimestamp(result.date));
            }
        }
        // While the timer still runs, the laps go to the lap-times screen and the canvas switches
        // there. Otherwise it returns to screenZero.
        if (this.lapSession.running) {
            ((LapTimesScreen) this.canvas.getScreen(RaceCanvas.screenOne)).setLaps(this.lapSession, remarkableResult);
            this.canvas.pending = RaceCanvas.screenOne;
            return;
        }
        this.canvas.pending = RaceCanvas.screenZero;
    }

    // Formats the date as YYMMDDhhmm.
    private static String formatTimestamp(Date d) {
        Calendar timeInfo = Calendar.getInstance();
        timeInfo.setTime(d);
        // MONTH counts from 0, hence the +1.
        int intYear = timeInfo.get(Calendar.YEAR);
        int intMonth = timeInfo.get(Calendar.MONTH) + 1;
        int intDay = timeInfo.get(Calendar.DAY_OF_MONTH);
        int intHour = timeInfo.get(Calendar.HOUR_OF_DAY);
        int intMinute = timeInfo.get(Calendar.MINUTE);
        String timestamp = "";
        // Each field is zero-padded to two digits and the year is reduced modulo 100, so the
        // result always has 10 characters; hour 9 gives "09" and minute 5 gives "05".
        if (intYear % 100 < 10) {
            timestamp += "0";
        }
        timestamp += intYear % 100;
        if (intMonth < 10) {
            timestamp += "0";
        }
        timestamp += intMonth;
        if (intDay < 10) {
            timestamp += "0";
        }
        timestamp += intDay;
        if (intHour < 10) {
            timestamp += "0";
        }
        timestamp += intHour;
        if (intMinute < 10) {
            timestamp += "0";
        }
        return timestamp + intMinute;
    }

    public final void paint(Graphics g) {
        // The header height is used below to place the clipped view area.
        int headerHeight = drawHeader(g, "Speed  ");
        // Speed is shown only when data is being received and speed is set. The cast truncates it,
        // and the text is right-aligned at the width of a three-digit sample so the digits line
        // up.
        if (this.canvas.driver.receiving && this.canvas.driver.speedSet) {
            int speedValue = (int) this.canvas.driver.speed;
            g.setFont(ScreenPainter.getFont(ScreenPainter.FONT_LARGE));
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append(speedValue).append(" km/h").toString(), 20 + getStringWidth("Speed  888 km/h", ScreenPainter.FONT_LARGE), 5, Graphics.RIGHT | Graphics.TOP);
        }
        String statusLabel = null;
        // The status shows "Passing FL" when nextMark equals the lap's split count, which is the
        // finish line, and "Passing I<n>" otherwise. It shows "Start" while the session is armed
        // and not yet running.
        if (this.lapSession.running || this.canvas.timer.startRule != LapTimer.modeArmed) {
            int finalLap = this.lapSession.lastSegment().lap.size();
            statusLabel = new StringBuffer("Passing ").append(this.nextMark == finalLap ? "FL" : new StringBuffer("I").append(this.nextMark).toString()).toString();
        } else {
            statusLabel = "Start";
        }
        int footerHeight = drawFooter(g, this.lapSession.running ? "Skip" : "", statusLabel, this.lapSession.running ? "Finish" : "Exit");
        int viewTop = headerHeight;
        int viewHeight = (this.canvas.getHeight() - headerHeight) - footerHeight;
        // Drawing is clipped to the area between header and footer, and the clip is restored to
        // the full canvas at the end.
        g.setClip(0, viewTop, this.canvas.getWidth(), viewHeight);
        ScreenPainter.setColor(g, this.colorMid);
        g.fillRect(0, viewTop, this.canvas.getWidth(), viewHeight);
        int fixedRowsHeight = 0;
        int crossingMode = MODE_NONE;
        TimingBuffer latest = this.lapSession.lastSegment();
        int finishedSplits = latest.lap.count;
        // Three fixed rows are drawn upward from the bottom: Last at i=0, Best at i=1 and Record
        // at i=2. A row is the medium font height plus 4, or the helmet height if taller, plus 2.
        // A 14 px font with a 16 px icon gives 20 px rows, placed at bottom-20, bottom-40 and
        // bottom-60.
        for (int i = 0; i < 3; i++) {
            Font smallFont = ScreenPainter.getFont(ScreenPainter.FONT_MEDIUM);
            int rowHeight = smallFont.getHeight() + 4;
            if (ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getHeight() > rowHeight) {
                rowHeight = ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getHeight();
            }
            rowHeight += 2;
            int rowY = viewTop + viewHeight;
            int rowY2 = rowY - ((i + 1) * rowHeight);
            if (i == 2) {
                drawRow(g, rowY2, MODE_RECORD, "Record", latest.getRecord(finishedSplits), MODE_NONE, ScreenPainter.FONT_MEDIUM, this.colorWhite, false);
            } else if (i == 1) {
                drawRow(g, rowY2, MODE_BEST, "Best", latest.getBest(finishedSplits), MODE_NONE, ScreenPainter.FONT_MEDIUM, this.colorWhite, false);
            } else if (this.lapSession.segmentCount() > 1) {
                TimingBuffer previous = this.lapSession.segmentAt(this.lapSession.segmentCount() - 2);
                if (!previous.lap.isComplete()) {
                    crossingMode = MODE_NONE;
                } else if (previous.lap.isFasterThan(previous.currentRecord())) {
                    crossingMode = MODE_RECORD;
                } else if (previous.lap.isFasterThan(previous.currentBest())) {
                    crossingMode = MODE_BEST;
                } else {
                    crossingMode = MODE_SLOWER;
                }
                drawRow(g, rowY2, MODE_LAST, "Last", previous.lap, crossingMode, ScreenPainter.FONT_MEDIUM, this.colorWhite, false);
            } else {
                crossingMode = MODE_NONE;
                drawRow(g, rowY2, MODE_LAST, "Last", SplitTimes.getEmpty(), MODE_NONE, ScreenPainter.FONT_MEDIUM, this.colorWhite, false);
            }
            fixedRowsHeight = rowHeight * 3;
        }
        // shortly after crossing the finish line the previous lap stays on display
        TimingBuffer current;
        int currentSegmentIndex;
        // For the first 5000 ms of a new lap the previous lap stays on screen with its own number.
        // With one segment, or once the newest lap is past 5 s, the newest lap is shown as lap
        // segmentCount.
        if (this.lapSession.segmentCount() == 1) {
            current = this.lapSession.lastSegment();
            currentSegmentIndex = this.lapSession.segmentCount();
        } else if (this.lapSession.lastSegment().lap.currentTime > 5000) {
            current = this.lapSession.lastSegment();
            currentSegmentIndex = this.lapSession.segmentCount();
        } else {
            current = this.lapSession.segmentAt(this.lapSession.segmentCount() - 2);
            currentSegmentIndex = this.lapSession.segmentCount() - 1;
        }
        // At most four split rows fit.
        int numDrawableRows = current.lap.size();
        if (numDrawableRows > 4) {
            numDrawableRows = 4;
        }
        int largeFontSize = getFontHeight(ScreenPainter.FONT_LARGE);
        int textY = getFontHeight(ScreenPainter.FONT_MEDIUM);
        // The spacing is the height left after the fixed rows, the split rows with their 2 px
        // gaps, the medium label line and the large lap-time line, divided by 3. With viewHeight
        // 200, fixed 60, 4 rows, large 20 and medium 14: 200-60-(6+116)=18, giving a spacing of 6.
        int spacing = ((viewHeight - fixedRowsHeight) - ((2 * (numDrawableRows - 1)) + (2 + textY + ((numDrawableRows + 1) * largeFontSize)))) / 3;
        String segmentLabel = new StringBuffer("Lap ").append(currentSegmentIndex).toString();
        drawShadowedText(g, segmentLabel, 5, viewTop + 2, Graphics.LEFT | Graphics.TOP, ScreenPainter.FONT_MEDIUM, new Vector3i(255, 255, 255), this.colorBlack);
        int timeLimit = this.canvas.computeOffset(0);
        // Countdown: a 10-minute limit with 125300 ms elapsed leaves 474700 ms, shown as "Time
        // 7:54".
        if (timeLimit > 0) {
            int leftInMillis = (timeLimit * 60 * 1000) - this.lapSession.elapsedMillis();
            int displayMinutes = leftInMillis / 60000;
            int displaySeconds = (leftInMillis % 60000) / 1000;
            drawShadowedText(g, new StringBuffer("Time ").append(displayMinutes).append(":").append(displaySeconds < 10 ? "0" : "").append(displaySeconds).toString(), this.canvas.getWidth() - 5, viewTop + 2, Graphics.RIGHT | Graphics.TOP, ScreenPainter.FONT_MEDIUM, new Vector3i(255, 255, 255), this.colorBlack);
        }
        int largeTextHeight = ScreenPainter.getFont(ScreenPainter.FONT_LARGE).getHeight();
        int headerTextY = viewTop + 2;
        int bodyRowY = headerTextY + getFontHeight(ScreenPainter.FONT_MEDIUM);
        int nextRowY = bodyRowY + spacing;
        drawShadowedText(g, current.lap.toString(), this.canvas.getWidth() / 2, nextRowY, Graphics.HCENTER | Graphics.TOP, ScreenPainter.FONT_LARGE, new Vector3i(255, 255, 0), this.colorBlack);
        int rowStartY = nextRowY + (largeTextHeight + spacing);
        int lastEnteredLap = current.lap.count;
        // deltaX is the right edge of the delta column, sized from a sample string in the large
        // font.
        int deltaX = 5 + getStringWidth("FL  + 00 . 000", ScreenPainter.FONT_LARGE);
        String delta;
        int iconHeight;
        int iconY;
        Image icon;
        int iconX;
        // Scrolls the rows so the last entered split and the next one stay visible, clamped
        // between 0 and size-4. With size 6, count 4 and 4 rows, the first index is 1, so rows I2
        // to I5 are shown.
        int firstLapIdx = Math.max(0, Math.min(current.lap.size() - 4, (lastEnteredLap + 1) - numDrawableRows));
        for (int i = 0; i < numDrawableRows; i++) {
            int lapIdx = firstLapIdx + i;
            // Every split except the last is labeled I<n> 1-based; the last is FL.
            if (lapIdx < current.lap.size() - 1) {
                String lapName = new StringBuffer("I").append(lapIdx + 1).toString();
                drawShadowedText(g, lapName, 5, rowStartY, Graphics.LEFT | Graphics.TOP, ScreenPainter.FONT_LARGE, new Vector3i(255, 255, 0), this.colorBlack);
            } else {
                drawShadowedText(g, "FL", 5, rowStartY, Graphics.LEFT | Graphics.TOP, ScreenPainter.FONT_LARGE, new Vector3i(255, 255, 0), this.colorBlack);
            }
            // Deltas and icons appear only for splits already entered. displayTag picks whether
            // the delta is against the record or the best, and any other value draws no delta.
            if (lastEnteredLap >= lapIdx + 1) {
                if (this.canvas.settings.displayTag == Settings.tagRecord) {
                    delta = current.lap.formatDelta(current.getRecord(lapIdx + 1), lapIdx + 1);
                    drawShadowedText(g, delta, deltaX, rowStartY, Graphics.RIGHT | Graphics.TOP, ScreenPainter.FONT_LARGE, this.colorWhite, this.colorBlack);
                } else if (this.canvas.settings.displayTag == Settings.tagBest) {
                    delta = current.lap.formatDelta(current.getBest(lapIdx + 1), lapIdx + 1);
                    drawShadowedText(g, delta, deltaX, rowStartY, Graphics.RIGHT | Graphics.TOP, ScreenPainter.FONT_LARGE, this.colorWhite, this.colorBlack);
                }
                // The icon is grey by default, red if faster than the record at this split, or
                // blue if faster than the best. It is centered vertically against the large text
                // height.
                if (current.lap.hasTimesUpTo(lapIdx + 1)) {
                    icon = ImageCache.getInstance().getImage(ImageCache.HELMET_GREY);
                    iconHeight = icon.getHeight();
                    iconY = rowStartY + ((Math.max(largeTextHeight, iconHeight) - iconHeight) / 2);
                    iconX = deltaX + 10;
                    if (current.lap.isFasterAt(current.getRecord(lapIdx + 1), lapIdx + 1)) {
                        icon = ImageCache.getInstance().getImage(ImageCache.HELMET_RED);
                    } else if (current.lap.isFasterAt(current.getBest(lapIdx + 1), lapIdx + 1)) {
                        icon = ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE);
                    }
                    g.drawImage(icon, iconX, iconY, Graphics.LEFT | Graphics.TOP);
                }
            }
            rowStartY += largeTextHeight + 2;
        }
        g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }

    // Checks a 16-character registration code and registers it when its checksum matches.
    public static boolean validateCode(String key) {
        // The code must have 16 characters, with char 14 equal to char 3 and char 15 equal to char
        // 10. Anything else fails at once.
        if (key.length() != 16 || key.charAt(14) != key.charAt(3) || key.charAt(15) != key.charAt(10)) {
            return false;
        }
        // Normalizes the code: upper case, Y to I, Z to O, then maps it through the alternate
        // alphabet.
        String key2 = key.toUpperCase();
        String key3 = key2.replace('Y', 'I');
        String key4 = key3.replace('Z', 'O');
        String key5 = ResultsScreen.mapAlphabet(key4, EditTextDialog.ALPHABET_ALT, true);
        // The first 14 characters split into two halves of 7. Each goes through hashString with 34
        // and is written as 8 hex digits, zero-padded, making 16 characters before it is combined
        // with deriveKey.
        String head = key5.substring(0, 7);
        String body = key5.substring(7, 14);
        long headHash = FileExplorerScreen.hashString(head, 34);
        long bodyHash = FileExplorerScreen.hashString(body, 34);
        String first = NumberEncoder.toBaseString(headHash, 16);
        while (first.length() < 8) {
            first = new StringBuffer("0").append(first).toString();
        }
        String last = NumberEncoder.toBaseString(bodyHash, 16);
        while (last.length() < 8) {
            last = new StringBuffer("0").append(last).toString();
        }
        String combined = new StringBuffer(String.valueOf(first)).append(last).toString();
        String sequence = MainMenuScreen.combineModular(combined, TrackSelectScreen.deriveKey(), 16);
        String permutation = "";
        for (int i = 0; i < 16; i++) {
            int pick = 0;
            // For output position i, the last j with INVERSE_PERMUTATION[j] == i picks the
            // character, or 0 if none matches.
            for (int j = 0; j < EditTextDialog.INVERSE_PERMUTATION.length; j++) {
                if (EditTextDialog.INVERSE_PERMUTATION[j] == i) {
                    pick = j;
                }
            }
            permutation = new StringBuffer(String.valueOf(permutation)).append(sequence.charAt(pick)).toString();
        }
        // The reordered string splits into parts of 3, 6 and 7 characters, each read through
        // hashString with 16.
        String code1 = permutation.substring(0, 3);
        String code2 = permutation.substring(3, 9);
        String code3 = permutation.substring(9, 16);
        int value1 = (int) FileExplorerScreen.hashString(code1, 16);
        int value2 = (int) FileExplorerScreen.hashString(code2, 16);
        int value3 = (int) FileExplorerScreen.hashString(code3, 16);
        int value3Calc = (value2 * 7) + (value1 * 71);
        // Valid when value3 equals 7*value2 + 71*value1. value1 is then split into three parts:
        // 300 gives 300/128=2, (300%128)/4=11 and 300%4=0.
        if (value3 == value3Calc) {
            RaceCanvas.getInstance().raceState.assign(key, value2, value1 / 128, (value1 % 128) / 4, value1 % 4);
            RaceCanvas.getInstance().raceState.locked = value3;
            return true;
        }
        return false;
    }

    /**
     * Draws one fixed row: a dark 1 px top line, an optional mid fill, a light bottom line, a left
     * icon chosen by iconType, and title and times with a black shadow one pixel down and right.
     * It then draws a right-hand icon chosen by delta. bgColor is used as the text color.
     */
    private void drawRow(Graphics g, int y, int iconType, String title, SplitTimes times, int delta, int fontId, Vector3i bgColor, boolean highlight) {
        Font font = ScreenPainter.getFont(fontId);
        g.setFont(font);
        int rowHeight = font.getHeight() + 4;
        if (ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getHeight() > rowHeight) {
            rowHeight = ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getHeight();
        }
        int rowHeight2 = rowHeight + 2;
        ScreenPainter.setColor(g, this.colorDark);
        g.fillRect(0, y, this.canvas.getWidth(), 1);
        if (highlight) {
            ScreenPainter.setColor(g, this.colorMid);
            g.fillRect(0, y + 1, this.canvas.getWidth(), rowHeight2 - 2);
        }
        ScreenPainter.setColor(g, this.colorLight);
        g.fillRect(0, (y + rowHeight2) - 1, this.canvas.getWidth(), 1);
        int offsetX = 5;
        if (iconType != MODE_NONE) {
            offsetX = 5 + ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getWidth() + 10;
        }
        if (iconType == MODE_RECORD) {
            g.drawImage(ImageCache.getInstance().getImage(ImageCache.HELMET_RED), 5, y + (rowHeight2 / 2), Graphics.LEFT | Graphics.VCENTER);
        } else if (iconType == MODE_BEST) {
            g.drawImage(ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE), 5, y + (rowHeight2 / 2), Graphics.LEFT | Graphics.VCENTER);
        } else if (iconType == MODE_SLOWER) {
            g.drawImage(ImageCache.getInstance().getImage(ImageCache.HELMET_GREY), 5, y + (rowHeight2 / 2), Graphics.LEFT | Graphics.VCENTER);
        }
        ScreenPainter.setColor(g, this.colorBlack);
        g.drawString(title, offsetX + 1, y + 1 + 2 + 1, Graphics.LEFT | Graphics.TOP);
        // The times text ends at width minus icon width minus 15, which leaves room for the
        // right-hand icon.
        g.drawString(times.toString(), ((this.canvas.getWidth() - ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getWidth()) - 5) - 10 + 1, y + 1 + 2 + 1, Graphics.RIGHT | Graphics.TOP);
        ScreenPainter.setColor(g, bgColor);
        g.drawString(title, offsetX, y + 1 + 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(times.toString(), ((this.canvas.getWidth() - ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE).getWidth()) - 5) - 10, y + 1 + 2, Graphics.RIGHT | Graphics.TOP);
        if (delta == MODE_RECORD) {
            g.drawImage(ImageCache.getInstance().getImage(ImageCache.HELMET_RED), this.canvas.getWidth() - 5, y + (rowHeight2 / 2), Graphics.RIGHT | Graphics.VCENTER);
        } else if (delta == MODE_BEST) {
            g.drawImage(ImageCache.getInstance().getImage(ImageCache.HELMET_BLUE), this.canvas.getWidth() - 5, y + (rowHeight2 / 2), Graphics.RIGHT | Graphics.VCENTER);
        } else if (delta == MODE_SLOWER) {
            g.drawImage(ImageCache.getInstance().getImage(ImageCache.HELMET_GREY), this.canvas.getWidth() - 5, y + (rowHeight2 / 2), Graphics.RIGHT | Graphics.VCENTER);
        }
    }

    public final synchronized void onGpsFix(GpsFix fix) {
        // Both fixes need a position and the new one needs a time; otherwise the fix is only
        // stored.
        if (this.lastFix.longitudeSet && fix.longitudeSet && fix.fixTimeSet) {
            if (!this.timeOffsetSet) {
                // Maps the timer's elapsed clock onto GPS time of day, once per reset.
                this.lapSession.startOfDayMillis = fix.fixTime - this.lapSession.elapsedMillis();
                this.timeOffsetSet = true;
            }
            GeoPoint from = new GeoPoint(this.lastFix.longitude, this.lastFix.latitude);
            GeoPoint to = new GeoPoint(fix.longitude, fix.latitude);
            int delta = fix.fixTime - this.lastFix.fixTime;
            // interpolate the crossing time of each mark between the two fixes
            for (int i = 0; i < this.track.getMarkCount(); i++) {
                double crossingFraction = this.track.crossingFractionAt(i, from, to);
                if (crossingFraction >= 0.0d) {
                    this.lapSession.recordSplit(i + 1, this.lastFix.fixTime + ((int) (delta * crossingFraction)));
                }
            }
            // A finish crossing is recorded as split markCount+1.
            double finishFraction = this.track.crossingFraction(from, to);
            if (finishFraction >= 0.0d) {
                this.lapSession.recordSplit(this.track.getMarkCount() + 1, this.lastFix.fixTime + ((int) (delta * finishFraction)));
            }
            if (this.track.hasTrap() && this.track.crossingAtTrap(from, to) >= 0.0d) {
                this.lapSession.setTrapSpeed(fix.speed);
            }
        }
        // Runs for every fix, so the next fix pairs with this one even when this one was skipped.
        this.lastFix.copyFrom(fix);
    }
}
