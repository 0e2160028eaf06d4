/*
 * Drives the shared MIDlet with key presses and checks what the main screen's menu and forms
 * change: menu focus and a declined exit, the competitor form with its text editors, the session
 * form, the preferences, the record explorer's delete prompt, the licence screen and the about
 * screen. Each key sequence assumes the main screen, index 0, is showing. Screens are told apart
 * only by the index MidletHarness.screen reads, so the sequences depend on the menu order and on
 * where each form leaves the main screen's selection.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of the main screen and its forms, driven by keys through the running MIDlet. */
public class FormJobsTest {
    private static RaceCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // start launches the emulator only on the first call, so every test class gets the same
        // canvas and the state one test leaves carries into the next.
        canvas = MidletHarness.start();
    }

    private static void keys(int... keys) throws Exception {
        MidletHarness.keys(keys);
    }

    @Test
    public void mainScreenMenuTogglesAndExitCanBeDeclined() throws Exception {
        keys(MidletHarness.SOFT_LEFT);
        assertTrue(canvas.getScreen(0) instanceof MainMenuScreen);
        assertTrue(((BaseScreen) canvas.getScreen(0)).menuBar.focused);
        keys(MidletHarness.SOFT_LEFT);
        assertFalse(((BaseScreen) canvas.getScreen(0)).menuBar.focused);
        // Exit asks first; No keeps the program on the main screen.
        keys(MidletHarness.SOFT_RIGHT, MidletHarness.SOFT_RIGHT);
        assertFalse((Boolean) MidletHarness.field(canvas, "stopped"));
        // RIGHT then LEFT leaves the selection where it was, so FIRE opens screen 8, the same form
        // that FIRE alone opens in the next test.
        keys(MidletHarness.RIGHT, MidletHarness.LEFT, MidletHarness.FIRE);
        assertEquals(8, MidletHarness.screen());
        keys(MidletHarness.SOFT_RIGHT);
        assertEquals(0, MidletHarness.screen());
    }

    @Test
    public void competitorIsTypedStoredAndCancelDropsEdits() throws Exception {
        keys(MidletHarness.FIRE);
        assertEquals(8, MidletHarness.screen());
        // Category: the save dialog, a new name typed in the editor, saved.
        keys(MidletHarness.SOFT_LEFT, MidletHarness.SOFT_LEFT, MidletHarness.UP, MidletHarness.UP,
            MidletHarness.FIRE, MidletHarness.FIRE);
        // Name: "Al" typed, with the cursor moved on after the first letter.
        keys(MidletHarness.DOWN, MidletHarness.SOFT_LEFT, MidletHarness.UP, MidletHarness.RIGHT);
        // The earlier UP, with the cursor at the end, appended the set's first character 'A', and
        // RIGHT moved the cursor past it; here one UP appends another 'A' and 37 more step it to
        // index 37, which is 'l' in a set of 26 capitals followed by the lower case letters.
        for (int i = 0; i < 38; i++) keys(MidletHarness.UP);
        keys(MidletHarness.FIRE);
        // Abbreviation: upper case letters only, three at the most.
        keys(MidletHarness.DOWN, MidletHarness.SOFT_LEFT, MidletHarness.DOWN, MidletHarness.RIGHT,
            MidletHarness.UP, MidletHarness.RIGHT, MidletHarness.UP, MidletHarness.UP,
            MidletHarness.RIGHT, MidletHarness.UP, MidletHarness.FIRE);
        // On the country row LEFT from index 0 wraps to the last country, and FIRE then keeps the
        // form's values and returns to the main screen.
        keys(MidletHarness.DOWN, MidletHarness.LEFT, MidletHarness.FIRE);
        assertEquals(0, MidletHarness.screen());
        Competitor competitor = canvas.timer.competitor;
        // Two UPs give 'A' and then 'B' when the name starts empty, and saving creates a record of
        // that name in the Categories folder.
        assertEquals("B", canvas.timer.categoryName);
        assertTrue(SettingsStore.exists("Categories", "B"));
        assertEquals("Al", competitor.name);
        // Upper case letters only: DOWN at the end appends the last letter 'Z', the next two
        // positions get 'A' and then 'A' stepped to 'B', and the final UP would make four
        // characters, which the three-character limit refuses.
        assertEquals("ZAB", competitor.abbreviation);
        assertEquals(Competitor.countryCount() - 1, competitor.countryIndex);

        // Reopened, the country is changed and the right soft key cancels, so the stored index
        // stays at the last country.
        keys(MidletHarness.FIRE, MidletHarness.UP, MidletHarness.RIGHT, MidletHarness.SOFT_RIGHT);
        assertEquals(Competitor.countryCount() - 1, canvas.timer.competitor.countryIndex);
    }

    @Test
    public void sessionSettingsAreStoredWithTheTrialDuration() throws Exception {
        keys(MidletHarness.RIGHT, MidletHarness.RIGHT, MidletHarness.FIRE);
        assertEquals(9, MidletHarness.screen());
        // Type, then laps down from 0 to 100; the duration row is passed over in the trial.
        keys(MidletHarness.RIGHT, MidletHarness.DOWN, MidletHarness.LEFT, MidletHarness.DOWN,
            MidletHarness.RIGHT, MidletHarness.DOWN, MidletHarness.SOFT_LEFT, MidletHarness.FIRE);
        assertEquals(0, MidletHarness.screen());
        assertEquals(SessionSettings.modeQualifying, canvas.timer.mode);
        assertEquals(100, canvas.timer.lapLimit);
        assertEquals(LapTimer.modeImmediate, canvas.timer.startRule);
        assertTrue(canvas.timer.locked);
        assertEquals(5, canvas.timer.durationMinutes);

        keys(MidletHarness.FIRE, MidletHarness.RIGHT, MidletHarness.SOFT_RIGHT);
        assertEquals(SessionSettings.modeQualifying, canvas.timer.mode);
        // Two LEFTs move the main-screen selection back to the first item, undoing the RIGHTs that
        // opened this form, so the next sequence starts where it expects.
        keys(MidletHarness.LEFT, MidletHarness.LEFT);
    }

    @Test
    public void preferencesChangeHowTimesPrint() throws Exception {
        keys(MidletHarness.SOFT_LEFT, MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.DOWN,
            MidletHarness.FIRE);
        assertEquals(11, MidletHarness.screen());
        keys(MidletHarness.SOFT_LEFT, MidletHarness.DOWN, MidletHarness.RIGHT, MidletHarness.DOWN,
            MidletHarness.RIGHT, MidletHarness.FIRE);
        assertFalse(canvas.settings.autoSaveResults);
        assertEquals(SplitTimes.modeQuote, canvas.settings.timeFormat);
        assertEquals(Settings.tagBest, canvas.settings.displayTag);
        SplitTimes lap = SplitTimes.create(1);
        // 83045 ms is 1 minute, 23 seconds and 45 ms, which the quote format writes as 1'23"045.
        lap.setCurrentTime(83045);
        assertEquals("1'23\"045", lap.formatCompact());
        // Back to the first format.
        keys(MidletHarness.SOFT_LEFT, MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.DOWN,
            MidletHarness.FIRE, MidletHarness.DOWN, MidletHarness.RIGHT, MidletHarness.FIRE);
        // The same lap object now prints the other way, so formatCompact reads the format setting
        // when it is called, not when the lap was made.
        assertEquals("1:23.045", lap.formatCompact());
    }

    @Test
    public void explorerDeletesARecordAfterConfirmation() throws Exception {
        // An empty record the explorer must list; the test finds it by name, since its position
        // depends on what the folder already holds.
        SettingsStore.create("Categories", "Old").close();
        keys(MidletHarness.SOFT_LEFT, MidletHarness.DOWN, MidletHarness.FIRE);
        assertEquals(10, MidletHarness.screen());
        keys(MidletHarness.DOWN, MidletHarness.FIRE);
        FileEntry[] entries = (FileEntry[]) MidletHarness.field(canvas.getScreen(10), "entries");
        int index = 0;
        while (!entries[index].name.equals("Old")) index++;
        for (int i = 0; i < index; i++) keys(MidletHarness.DOWN);
        // No keeps it, Yes deletes it.
        keys(MidletHarness.SOFT_LEFT, MidletHarness.SOFT_RIGHT);
        // After No the screen still holds the very same array, so the list was not read again.
        assertSame(entries, MidletHarness.field(canvas.getScreen(10), "entries"));
        // The prompt opens again and FIRE answers Yes; the two right soft keys then lead back to
        // screen 0.
        keys(MidletHarness.SOFT_LEFT, MidletHarness.FIRE, MidletHarness.SOFT_RIGHT,
            MidletHarness.SOFT_RIGHT);
        assertEquals(0, MidletHarness.screen());
        assertFalse(SettingsStore.exists("Categories", "Old"));
    }

    @Test
    public void wrongActivationCodeFailsAndTheTrialStays() throws Exception {
        keys(MidletHarness.SOFT_LEFT, MidletHarness.LEFT, MidletHarness.DOWN, MidletHarness.FIRE);
        // The licence screen runs as a modal dialog over the main screen.
        keys(MidletHarness.SOFT_LEFT, MidletHarness.UP, MidletHarness.FIRE, MidletHarness.FIRE);
        assertFalse(canvas.raceState.isComplete());
        assertTrue(canvas.raceState.needsRegistration());
        // The failure message, then Cancel.
        keys(MidletHarness.FIRE, MidletHarness.SOFT_RIGHT);
        assertEquals(5, canvas.computeOffset(0));
        assertEquals(0, MidletHarness.screen());
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception {
        keys(MidletHarness.SOFT_LEFT, MidletHarness.LEFT, MidletHarness.DOWN, MidletHarness.DOWN,
            MidletHarness.FIRE);
        assertEquals(5, MidletHarness.screen());
        keys(MidletHarness.SOFT_RIGHT);
        assertEquals(0, MidletHarness.screen());
    }
}
