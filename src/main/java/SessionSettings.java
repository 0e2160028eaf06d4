/**
 * Holds the settings of one timing session: track, competitor, category, session mode, lap and
 * time limits, start rule and a lock flag. These are saved to the Timing record, with the
 * competitor saved first. Static helpers turn mode, limit and rule values into display text.
 */
public final class SessionSettings {
    public Track track;
    public Competitor competitor;
    public String categoryName;			// Category name
    public String name;
    public int startRule, lapLimit, durationMinutes; // Session policies
    /**
     * Session mode values, stored in mode and named by getModeName.
     */
    public static int modeFree = 0, modeQualifying = 1, modeRace = 2;
    public int mode;				// Session type
    public boolean locked;				// Status
    
    public SessionSettings() {
    	// Initialize session policies
        competitor = new Competitor();
        categoryName = "Default";
        track = new Track();
        name = "";
        mode = modeFree;
        lapLimit = 0;
        durationMinutes = 5;
        startRule = LapTimer.modeLapLine;
        locked = false;
    }
    
    public final void setName(String name) {
        // name changes only when track.load succeeds; otherwise the previous name stays.
        boolean success = track.load(name);
        if (success)
            this.name = name;
    }
    
    /**
     * Reloads track from the current name.
     */
    public final void applyName() {
        setName(name);
    }
    
    public final void reset() {
    	track.reset();
        name = "";
    }
    
    public static String getModeName(int mode) {
        String modeText = "";
        if (mode == modeFree)
            modeText = "Free practice";
        else if (mode == modeQualifying)
            modeText = "Qualifying practice";
        else if (mode == modeRace)
            modeText = "Race";
        // Any value other than the three modes yields an empty string.
        return modeText;
    }
    
    public static String getLapLimitText(int n) {
        // Zero or negative means no limit: 0 gives "Unlimited", 12 gives "12".
        return (n <= 0 ? "Unlimited" : "" + n);
    }
    
    public static String getTimeLimitText(int n) {
        // For example, 5 gives "5 min" and -1 gives "Unlimited".
        return (n <= 0 ? "Unlimited" : "" + n + " min");
    }
    
    public static String getStartRuleName(int rule) {
        String ruleText = "";
        if (rule == LapTimer.modeImmediate)
            ruleText = "Immediately";
        else if (rule == LapTimer.modeArmed)
            ruleText = "Green light";
        else if (rule == LapTimer.modeLapLine)
            ruleText = "First passing";
        // Rules other than the three listed yield an empty string.
        return ruleText;
    }
    
    public static String getCategoryLabel() {
        return "Categories";
    }
    
    public final boolean hasName() {
        if (name.equals(""))
            return false;
        else
            return true;
    }
    
    public final void loadSettings() {
        SettingsStore store;
        // The competitor is kept in its own record and is loaded before this one.
        competitor.loadSettings();
        if ((store = SettingsStore.open("Settings", "Timing")) != null) {
            // Reads follow the exact order saveSettings writes: category, name, mode, lap limit,
            // duration, start rule, locked.
            categoryName = store.readString();
            // The saved track name goes through setName, so it is kept only if the track loads.
            setName(store.readString());
            mode = store.readInt();
            lapLimit = store.readInt();
            durationMinutes = store.readInt();
            startRule = store.readInt();
            locked = store.readBoolean();
            store.close();
        }
    }
    
    public final void saveSettings() {
        SettingsStore store;
        competitor.saveSettings();
        if ((store = SettingsStore.create("Settings", "Timing")) != null) {
            store.writeString(categoryName);
            store.writeString(name);
            store.writeInt(mode);
            store.writeInt(lapLimit);
            store.writeInt(durationMinutes);
            store.writeInt(startRule);
            store.writeBoolean(locked);
            store.close();
        }
    }
}
