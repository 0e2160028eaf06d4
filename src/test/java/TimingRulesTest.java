/*
 * JUnit tests that check the geometry of tracks, lap timing, split formatting and the stored round
 * trip of tracks, records and results against one running MIDlet. Two helpers build the input: at
 * turns metre offsets into coordinates, and square builds a closed 20-point track that the mark,
 * crossing and storage tests share. Each test builds its own objects. Static state such as the
 * separator mode is shared between tests, so any test that changes it sets it back.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the track, timing and result jobs rest on, in the running MIDlet. */
public class TimingRulesTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Runs once for the whole class, so every test works against the same started MIDlet.
        MidletHarness.start();
    }

    /** A point the given metres east and north of 48 N 11 E. */
    private static GeoPoint at(double east, double north) {
        // One degree of latitude is taken as 111320 m, and a degree of longitude shrinks by cos
        // 48°; for example, 100 m east adds about 0.001343 degrees.
        return new GeoPoint(11.0 + east / (111320.0 * Math.cos(Math.toRadians(48.0))),
            48.0 + north / 111320.0);
    }

    /** A closed square track, 100 m a side, points 20 m apart, driven anticlockwise. */
    private static Track square() {
        Track track = new Track();
        for (int i = 0; i < 20; i++) {
            // Five points per side, with step 0 to 80: point 5 is the corner (100, 0) and point 19
            // is (0, 20).
            int side = i / 5, step = (i % 5) * 20;
            int[][] corner = {{0, 0}, {100, 0}, {100, 100}, {0, 100}};
            int[][] along = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
            track.addPoint(at(corner[side][0] + along[side][0] * step, corner[side][1] + along[side][1] * step));
        }
        // This point is 5 m from point 0, so it closes the track instead of being added, and the
        // count stays 20.
        track.addPoint(at(0, 5));
        return track;
    }

    @Test
    public void pointsKeepTheirSpacingAndTheTrackClosesNearItsStart() {
        Track track = new Track();
        assertTrue(track.addPoint(at(0, 0)));
        // Only 9 m from the last point, under the spacing, so it is rejected.
        assertFalse(track.addPoint(at(9, 0)));
        assertTrue(track.addPoint(at(20, 0)));
        // With two points, coming back near the start is an ordinary point.
        assertTrue(track.addPoint(at(5, 10)));
        assertFalse(track.closed);
        assertEquals(3, track.getPointCount());
        assertTrue(track.addPoint(at(-10, 20)));
        // About 5.4 m from the start, so the track closes; the point count does not grow.
        assertTrue(track.addPoint(at(2, 5)));
        assertTrue(track.closed);
        assertEquals(4, track.getPointCount());
        // The closing leg back to point 0 is part of the length: 20 m, then two legs of sqrt(325),
        // then sqrt(500) from (-10, 20) to the start.
        assertEquals(20.0 + 18.03 + 18.03 + 22.36, track.getLength(), 0.3);
    }

    @Test
    public void marksStayAscendingAndFollowAReversal() {
        Track track = square();
        assertTrue(track.closed);
        assertEquals(20, track.getPointCount());
        assertTrue(track.addMark(12));
        assertTrue(track.addMark(3));
        assertTrue(track.addMark(7));
        assertFalse(track.addMark(7));
        // Marks are kept sorted as 3, 7, 12, so index 1 removes 7.
        track.removeMark(1);
        assertEquals(2, track.getMarkCount());
        track.trapIndex = 4;
        // Closed: point 0 stays, i goes to 20 - i.
        track.reverse();
        // 12 maps to 8 and 3 maps to 17, and the marks are sorted again.
        assertEquals(8, track.getMark(0));
        assertEquals(17, track.getMark(1));
        assertEquals(16, track.trapIndex);
        // The old point 19 at (0, 20) is now point 1.
        assertEquals(at(0, 20).longitude, track.getPoint(1).longitude, 1e-9);
        // Open: i goes to 19 - i.
        track.closed = false;
        track.reverse();
        // 17 maps to 2 and 8 maps to 11; the trap at 16 maps to 3.
        assertEquals(2, track.getMark(0));
        assertEquals(11, track.getMark(1));
        assertEquals(3, track.trapIndex);
    }

    @Test
    public void crossingsCountOnlyInTheTrackDirection() {
        Track track = square();
        track.addMark(5);
        // The finish is the last point, (0, 20), facing point 0; the mark is (100, 0).
        assertEquals(0.5, track.crossingFraction(at(-2, 30), at(-2, 10)), 1e-3);
        assertEquals(-1.0, track.crossingFraction(at(-2, 10), at(-2, 30)), 0.0);
        // Mark 0 is point 5, which faces point 6 to the north; the step from y -5 to y 15 crosses
        // y 0 a quarter of the way along.
        assertEquals(0.25, track.crossingFractionAt(0, at(95, -5), at(95, 15)), 1e-3);
        // Outside the gate, 1.5 track widths to each side.
        assertEquals(-1.0, track.crossingFractionAt(0, at(120, -5), at(120, 15)), 0.0);
    }

    @Test
    public void startRulesDecideWhenTheClockRuns() {
        LapTimer immediate = new LapTimer(2, SplitTimes.getEmpty());
        immediate.startRun(0, LapTimer.modeImmediate, false);
        assertTrue(immediate.running);

        LapTimer armed = new LapTimer(2, SplitTimes.getEmpty());
        armed.startRun(0, LapTimer.modeArmed, false);
        // In armed mode a passing alone does not start the clock.
        armed.recordSplit(2, 1000);
        assertFalse(armed.running);
        armed.startIfArmed(1000);
        assertTrue(armed.running);

        LapTimer passing = new LapTimer(2, SplitTimes.getEmpty());
        passing.startRun(0, LapTimer.modeLapLine, false);
        passing.recordSplit(1, 1000);
        assertFalse(passing.running);
        // In lap-line mode only a passing of the last split, the finish, starts the clock.
        passing.recordSplit(2, 2000);
        assertTrue(passing.running);
        // Started on the line, so the next passing ends the first lap.
        passing.recordSplit(1, 12000);
        passing.recordSplit(2, 32000);
        assertEquals(1, passing.finishedSegments());
        // Times count from the start at 2000: 32000 - 2000 and 12000 - 2000.
        assertEquals(30000, passing.segmentAt(0).lap.currentTime);
        assertEquals(10000, passing.segmentAt(0).lap.timeAt(1));

        // Immediately, with the first passing not counting: it only arms the laps.
        immediate.recordSplit(2, 5000);
        assertEquals(0, immediate.finishedSegments());
    }

    @Test
    public void aLapWithASkippedSplitIsNeverTheBest() {
        LapTimer laps = new LapTimer(3, SplitTimes.getEmpty());
        laps.startRun(0, LapTimer.modeLapLine, false);
        laps.recordSplit(3, 0);
        laps.recordSplit(1, 10000);
        // Split 2 is never passed, so the lap is full but has a skipped split.
        laps.recordSplit(3, 25000);
        SplitTimes skipped = laps.segmentAt(0).lap;
        assertTrue(skipped.isFull());
        assertFalse(skipped.isComplete());
        assertEquals(-1, skipped.timeAt(2));
        // The skipped lap did not become the record.
        assertSame(SplitTimes.getEmpty(), laps.segmentAt(1).getRecord(0));
        laps.recordSplit(1, 37000);
        laps.recordSplit(2, 45000);
        laps.recordSplit(3, 55000);
        SplitTimes full = laps.segmentAt(1).lap;
        assertSame(full, laps.segmentAt(2).getRecord(0));
        assertSame(full, laps.segmentAt(2).getBest(0));
        // 55000 - 25000.
        assertEquals(30000, full.currentTime);
        // 25000 is less than 30000, yet the incomplete lap still does not count as faster.
        assertFalse(skipped.isFasterThan(full));
    }

    @Test
    public void splitDeltasAndFormatsFollowTheSeparatorMode() {
        SplitTimes lap = SplitTimes.create(3);
        lap.setCurrentTime(30000);
        lap.recordTime();
        lap.recordSkip();
        lap.setCurrentTime(95045);
        lap.recordTime();
        SplitTimes best = SplitTimes.create(3);
        best.setCurrentTime(31500);
        best.recordTime();
        // Split 3 is measured from the last recorded split, split 1: 95045 - 30000.
        assertEquals(65045, lap.splitDelta(3));
        assertEquals(-1, lap.splitDelta(2));
        SplitTimes.setSeparatorMode(SplitTimes.modeColon);
        // 30000 - 31500 gives -1500.
        assertEquals("- 1 . 500", lap.formatDelta(best, 1));
        // The best lap has no split 3, so the delta is the full 95045.
        assertEquals("+ 1 : 35 . 045", lap.formatDelta(best, 3));
        // With false the split time of 65045 is shown; with true the cumulative 95045 is shown.
        assertEquals("1:05.045", lap.formatSplit(3, false));
        assertEquals("", lap.formatSplit(2, true));
        SplitTimes.setSeparatorMode(SplitTimes.modeApostrophe);
        assertEquals("1'35.045", lap.formatSplit(3, true));
        assertEquals("+1'35.045", lap.formatDeltaCompact(best, 3));
        SplitTimes.setSeparatorMode(SplitTimes.modeQuote);
        assertEquals("1'35\"045", lap.formatCompact());
        assertEquals("30\"000", lap.formatSplit(1, true));
        // The separator mode is static, so it is reset to the mode the other tests expect.
        SplitTimes.setSeparatorMode(SplitTimes.modeApostrophe);
    }

    @Test
    public void tracksRecordsAndResultsReadBackAsWritten() {
        Track track = square();
        track.name = "Square";
        track.width = 14;
        track.addMark(9);
        track.trapIndex = 3;
        assertTrue(track.save("Square"));
        Track loaded = new Track();
        // The track saved as "Square" is read back under the .ltt extension.
        assertTrue(loaded.load("Square.ltt"));
        assertEquals("Square", loaded.name);
        assertEquals(14.0, loaded.width, 0.0);
        assertEquals(20, loaded.getPointCount());
        assertTrue(loaded.closed);
        assertEquals(9, loaded.getMark(0));
        assertEquals(3, loaded.trapIndex);
        assertEquals(track.getLength(), loaded.getLength(), 1e-6);

        SplitTimes lap = SplitTimes.create(2);
        lap.setCurrentTime(20000);
        lap.recordTime();
        lap.setCurrentTime(41000);
        lap.recordTime();
        SettingsRecords records = SettingsRecords.load();
        records.putValue("Square.ltt", "Karts", lap);
        records.putValue("Gone.ltt", "Karts", lap);
        records.save();
        SettingsRecords read = SettingsRecords.load();
        assertEquals(41000, read.getValue("Square.ltt", "Karts").currentTime);
        assertEquals(20000, read.getValue("Square.ltt", "Karts").timeAt(1));
        // Records of a track that is not stored are dropped.
        assertSame(SplitTimes.getEmpty(), read.getValue("Gone.ltt", "Karts"));

        ResultSet results = new ResultSet();
        results.title = "Race";
        results.location = "Square";
        results.notes = "Karts";
        results.date = new java.util.Date(1700000000000L);
        results.setRunCount(1);
        lap.trySetTrapSpeed(88.5);
        results.setRun(0, lap);
        // Read back as "Run.ltr"; the trap speed set on the lap is stored with the run.
        assertTrue(results.save("Run"));
        ResultSet back = ResultSet.load("Run.ltr");
        assertEquals("Race", back.title);
        assertEquals("Square", back.location);
        assertEquals("Karts", back.notes);
        assertEquals(1700000000000L, back.date.getTime());
        assertEquals(41000, back.getRun(0).currentTime);
        assertEquals(20000, back.getRun(0).timeAt(1));
        assertEquals(88.5, back.getRun(0).trapSpeed, 0.0);
    }
}
