import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Track editor, track selection, timing, lap times, results and records, driven by keys, with
 * GPS fixes handed in as the receiver hands them in: on canvas.driver for the editor and to
 * LapTimerScreen.onGpsFix for timing. The vehicle drives a circle of 100 m radius.
 */
public class TrackJobsTest {
    private static final int L = MidletHarness.LEFT, R = MidletHarness.RIGHT, U = MidletHarness.UP,
        D = MidletHarness.DOWN, F = MidletHarness.FIRE, SL = MidletHarness.SOFT_LEFT,
        SR = MidletHarness.SOFT_RIGHT;
    private static final double RADIUS = 100.0;
    private static RaceCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = MidletHarness.start();
    }

    private static void keys(int... keys) throws Exception {
        MidletHarness.keys(keys);
    }

    /** A fix on the circle at the angle. */
    private static void place(GpsFix fix, double angle) {
        fix.setLatitude(48.0 + RADIUS * Math.sin(angle) / 111320.0);
        fix.setLongitude(11.0 + RADIUS * Math.cos(angle) / (111320.0 * Math.cos(Math.toRadians(48.0))));
    }

    /** A running receiver with a fix at the angle; a new one each fix, so none is read half set. */
    private static BluetoothReceiver receiverAt(double angle) {
        BluetoothReceiver gps = new BluetoothReceiver("Test", "000000000000");
        gps.running = true;
        gps.receiving = true;
        place(gps, angle);
        return gps;
    }

    /** A closed circle track of 39 points with intermediates at 10 and 20 and the trap at 5. */
    private static Track circle(String name) {
        Track track = new Track();
        for (int i = 0; i < 40; i++) {
            GpsFix fix = new GpsFix();
            place(fix, i * 0.16);
            track.addPoint(new GeoPoint(fix.longitude, fix.latitude));
        }
        track.addMark(20);
        track.addMark(10);
        track.trapIndex = 5;
        track.save(name);
        return track;
    }

    private static void mainIcon(int index) throws Exception {
        Field field = MainMenuScreen.class.getDeclaredField("selectedIndex");
        field.setAccessible(true);
        field.set(canvas.getScreen(0), index);
    }

    /** Selects the track in Track selection and starts timing; fixes go round at 20 m/s. */
    private static LapTimerScreen startTiming(String trackName) throws Exception {
        mainIcon(1);
        keys(F);
        for (int i = 0; i < 20 && !canvas.timer.name.equals(trackName); i++) keys(R);
        keys(F);
        mainIcon(3);
        keys(F);
        assertEquals(2, MidletHarness.screen());
        return (LapTimerScreen) canvas.getScreen(2);
    }

    private static void drive(LapTimerScreen screen, double laps) {
        GpsFix fix = new GpsFix();
        fix.setSpeed(72.0);
        for (int second = 0; second * 0.2 < laps * 2 * Math.PI; second++) {
            place(fix, second * 0.2);
            fix.setFixTime(36000000 + second * 1000);
            screen.onGpsFix(fix);
        }
    }

    private static LapTimer session(LapTimerScreen screen) throws Exception {
        return (LapTimer) MidletHarness.field(screen, "lapSession");
    }

    @Test
    public void trackEditorRecordsMarksSavesAndAsksBeforeDiscarding() throws Exception {
        canvas.driver = receiverAt(0);
        keys(SL, D, D, F);
        assertEquals(6, MidletHarness.screen());
        TrackEditor editor = (TrackEditor) canvas.getScreen(6);
        keys(F);
        Track track = (Track) MidletHarness.field(editor, "track");
        for (int i = 0; i < 45 && !track.closed; i++) {
            canvas.driver = receiverAt(i * 0.16);
            MidletHarness.frames();
        }
        // 16 m apart, each fix is a point; the fix 4 m from the first closes the track.
        assertTrue(track.closed);
        assertEquals(39, track.getPointCount());
        assertFalse((Boolean) MidletHarness.field(editor, "recording"));

        // Intermediate at point 5, finish at 15, removed and set again.
        keys(R, R, R, R, R, F, R, R, R, R, R, R, R, R, R, R, D, F, D, F);
        assertEquals(-1, track.trapIndex);
        keys(F);
        assertEquals(5, track.getMark(0));
        assertEquals(15, track.trapIndex);
        // Intermediate at point 0 too.
        keys(U, L, L, L, L, L, L, L, L, L, L, L, L, L, L, L, F);
        assertEquals(0, track.getMark(0));
        // Edit > Invert direction keeps point 0 and maps i to 39 - i; the marks stay ascending.
        keys(SL, R, D, F);
        assertEquals(0, track.getMark(0));
        assertEquals(34, track.getMark(1));
        assertEquals(24, track.trapIndex);

        // File > New, Yes to saving, then the name is cancelled: the track stays.
        keys(SL, D, F, F, SR);
        assertEquals(39, track.getPointCount());

        // File > Save as "A"; then Edit > Properties width 12 and File > Save.
        keys(SL, D, D, D, D, F, SL, U, F, F);
        assertTrue(SettingsStore.exists("Tracks", "A.ltt"));
        keys(SL, R, D, D, D, F, D, R, R, F);
        assertEquals(12.0, track.width, 0.0);
        keys(SL, D, D, D, F);
        Track stored = new Track();
        stored.load("A.ltt");
        assertEquals(12.0, stored.width, 0.0);
        assertEquals(24, stored.trapIndex);

        // Settings: grid off; recording distances 11 m and 9 m.
        keys(SL, L, D, F);
        assertFalse((Boolean) MidletHarness.field(editor, "gridOn"));
        keys(SL, L, D, D, F, R, D, L, F);
        assertEquals(11, Track.minSpacing);
        assertEquals(9, Track.closeDistance);

        // Edit > Clear points, confirmed; leaving asks to save: Cancel stays, No leaves.
        keys(SL, R, D, D, F, F);
        assertEquals(0, track.getPointCount());
        keys(SR, SR);
        assertEquals(6, MidletHarness.screen());
        // File > Open asks first too, then loads the chosen track.
        keys(SL, D, D, F, SL, F);
        track = (Track) MidletHarness.field(editor, "track");
        assertEquals(39, track.getPointCount());
        keys(SL, D, F);
        assertEquals(0, track.getPointCount());
        keys(SR);
        assertEquals(0, MidletHarness.screen());
        SettingsStore store = SettingsStore.open("Settings", "Recording");
        assertEquals(11, store.readInt());
        assertEquals(9, store.readInt());
        store.close();
        Track.minSpacing = 10;
        Track.closeDistance = 10;
    }

    @Test
    public void trackSelectionSelectsCancelsAndOpensTheEditor() throws Exception {
        FileEntry[] tracks = SettingsStore.listRecords("Tracks");
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            SettingsStore.delete("Tracks", tracks[i].name);
        }
        mainIcon(1);
        // No track stored: fire opens the editor.
        keys(F);
        assertEquals(7, MidletHarness.screen());
        keys(F);
        assertEquals(6, MidletHarness.screen());
        keys(SR, SR);
        assertEquals(0, MidletHarness.screen());

        circle("One");
        circle("Two");
        mainIcon(1);
        keys(F);
        String before = canvas.timer.name;
        keys(R);
        assertFalse(before.equals(canvas.timer.name));
        keys(SR);
        assertEquals(before, canvas.timer.name);
        keys(F, R);
        String chosen = canvas.timer.name;
        keys(F);
        assertEquals(0, MidletHarness.screen());
        assertEquals(chosen, canvas.timer.name);
        assertEquals(39, canvas.timer.track.getPointCount());
        keys(F, SL);
        assertEquals(6, MidletHarness.screen());
        keys(SR, SR);
        assertEquals(0, MidletHarness.screen());
    }

    @Test
    public void timingTimesLapsKeepsTheRecordAndSavesResults() throws Exception {
        circle("Circle");
        FileEntry[] before = SettingsStore.listRecords("Results");
        LapTimerScreen screen = startTiming("Circle.ltt");
        drive(screen, 3.3);
        LapTimer laps = session(screen);
        // First passing starts the clock; two full laps of 2 pi r at 20 m/s.
        assertTrue(laps.running);
        assertEquals(2, laps.finishedSegments());
        for (int i = 0; i < 2; i++) {
            SplitTimes lap = laps.segmentAt(i).lap;
            assertEquals(Math.PI * 2 * RADIUS / 20.0 * 1000, lap.currentTime, 40);
            assertEquals(3, lap.count);
            assertEquals(72.0, lap.trapSpeed, 0.0);
        }
        keys(SR);
        assertEquals(1, MidletHarness.screen());
        SplitTimes record = SettingsRecords.load().getValue("Circle.ltt", canvas.timer.categoryName);
        assertEquals(Math.min(laps.segmentAt(0).lap.currentTime,
            laps.segmentAt(1).lap.currentTime), record.currentTime);
        FileEntry[] after = SettingsStore.listRecords("Results");
        assertEquals(before == null ? 1 : before.length + 1, after.length);
        keys(SR);
        assertEquals(0, MidletHarness.screen());
    }

    @Test
    public void lapTimesSaveTheLapsOnce() throws Exception {
        circle("Circle");
        canvas.settings.autoSaveResults = false;
        LapTimerScreen screen = startTiming("Circle.ltt");
        drive(screen, 2.3);
        keys(SR);
        assertEquals(1, MidletHarness.screen());
        assertFalse(SettingsStore.exists("Results", "A.ltr"));
        keys(SL, SL, U, F, F);
        ResultSet saved = ResultSet.load("A.ltr");
        assertEquals(1, saved.getRunCount());
        // Saved once: the key no longer opens the dialog.
        keys(SL);
        assertEquals(1, MidletHarness.screen());
        keys(SR);
        assertEquals(0, MidletHarness.screen());
        canvas.settings.autoSaveResults = true;
    }

    @Test
    public void allResultsOpenTheChosenFileAsATable() throws Exception {
        FileEntry[] stored = SettingsStore.listRecords("Results");
        for (int i = 0; stored != null && i < stored.length; i++) {
            SettingsStore.delete("Results", stored[i].name);
        }
        ResultSet set = new ResultSet();
        set.title = "Race";
        set.location = "Ring";
        set.notes = "Default";
        set.date = new java.util.Date();
        set.setRunCount(2);
        for (int i = 0; i < 2; i++) {
            SplitTimes lap = SplitTimes.create(2);
            lap.setCurrentTime(30000 + i * 1000);
            lap.recordTime();
            lap.setCurrentTime(60000 + i * 500);
            lap.recordTime();
            set.setRun(i, lap);
        }
        set.save("0000000000");
        keys(SL, R, D, F, F);
        assertEquals(12, MidletHarness.screen());
        ResultsScreen results = (ResultsScreen) canvas.getScreen(12);
        assertEquals("Ring", results.results.location);
        assertEquals(60000, results.results.getBestRun().currentTime);
        keys(D, R, SR);
        assertEquals(0, MidletHarness.screen());
    }

    @Test
    public void recordsListTheStoredTracksWithTheirTimes() throws Exception {
        circle("Rec");
        SettingsRecords records = SettingsRecords.load();
        SplitTimes lap = SplitTimes.create(1);
        lap.setCurrentTime(45000);
        lap.recordTime();
        records.putValue("Rec.ltt", "Karts", lap);
        records.save();
        keys(SL, R, D, D, F);
        assertEquals(13, MidletHarness.screen());
        assertTrue(((java.util.Vector) MidletHarness.field(canvas.getScreen(13), "names")).contains("Rec.ltt"));
        keys(SR);
        assertEquals(0, MidletHarness.screen());
    }
}
