/*
 * Checks that an exit confirmed with FIRE stops the canvas and that a new RaceCanvas built on the
 * same MIDlet reads back the preferences, session and competitor settings saved before. Then
 * exercises SettingsStore directly: reads follow write order, missing records and folders give
 * null, reads past the end give empty values, creating a record again replaces it, and deleting
 * reports whether a record was there.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Exit with confirmation, the settings kept over a restart, and the store they are kept in. */
public class RestartTest {
    private static RaceCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = MidletHarness.start();
    }

    @Test
    public void settingsSurviveExitAndRestart() throws Exception {
        // Preferences: quote format; session: qualifying; competitor: second country.
        MidletHarness.keys(MidletHarness.SOFT_LEFT, MidletHarness.DOWN, MidletHarness.DOWN,
            MidletHarness.DOWN, MidletHarness.FIRE, MidletHarness.DOWN, MidletHarness.RIGHT,
            MidletHarness.FIRE);
        // RIGHT twice and FIRE open the session form; RIGHT changes the type to qualifying and
        // FIRE saves it.
        MidletHarness.keys(MidletHarness.RIGHT, MidletHarness.RIGHT, MidletHarness.FIRE,
            MidletHarness.RIGHT, MidletHarness.FIRE);
        // Back to the first main-screen item and into the competitor form; on the country row
        // RIGHT moves index 0 to 1.
        MidletHarness.keys(MidletHarness.LEFT, MidletHarness.LEFT, MidletHarness.FIRE,
            MidletHarness.UP, MidletHarness.RIGHT, MidletHarness.FIRE);

        // Exit, confirmed with FIRE this time.
        MidletHarness.keys(MidletHarness.SOFT_RIGHT, MidletHarness.FIRE);
        assertTrue((Boolean) MidletHarness.field(canvas, "stopped"));

        // The constructor loads the stored settings, so its values show what outlived the exit.
        RaceCanvas restarted = new RaceCanvas((GPSLapTimingMidlet) MidletHarness.field(canvas, "midlet"));
        assertEquals(SplitTimes.modeQuote, restarted.settings.timeFormat);
        assertEquals(SessionSettings.modeQualifying, restarted.timer.mode);
        assertEquals(1, restarted.timer.competitor.countryIndex);
    }

    @Test
    public void storeReadsInWriteOrderAndMissingDataReadsAsEmpty() throws Exception {
        assertNull(SettingsStore.open("Settings", "Nothing"));
        assertNull(SettingsStore.listRecords("NoSuchFolder"));
        SettingsStore store = SettingsStore.create("Settings", "Rules");
        // null and the empty string are written and read back as two different values.
        store.writeString(null);
        store.writeString("");
        store.writeString("text");
        store.writeInt(-7);
        store.writeBoolean(true);
        store.writeDouble(2.5);
        store.close();
        store = SettingsStore.open("Settings", "Rules");
        assertNull(store.readString());
        assertEquals("", store.readString());
        assertEquals("text", store.readString());
        assertEquals(-7, store.readInt());
        assertTrue(store.readBoolean());
        assertEquals(2.5, store.readDouble(), 0.0);
        // Past the end every read gives its empty value.
        assertEquals(0, store.readInt());
        assertFalse(store.readBoolean());
        assertNull(store.readString());
        store.close();
        // Writing again under the same name replaces the record.
        SettingsStore.create("Settings", "Rules").close();
        int count = 0;
        FileEntry[] entries = SettingsStore.listRecords("Settings");
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].name.equals("Rules")) count++;
        }
        assertEquals(1, count);
        assertTrue(SettingsStore.delete("Settings", "Rules"));
        assertFalse(SettingsStore.delete("Settings", "Rules"));
    }
}
