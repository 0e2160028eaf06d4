/**
 * Holds user preferences: backlight, time format, auto-saving of results and the displayed tag.
 * load reads them from a store and save writes them back. Both load and setTimeFormat pass the
 * time format to SplitTimes, so its separator matches the chosen format.
 */
public final class Settings {
    public static int formatColon = 0;
    public static int formatApostrophe = 1;
    public static int formatQuote = 2;
    public static int tagRecord = 0;
    public static int tagBest = 1;
    public boolean lightsEnabled = true;
    public int timeFormat = formatApostrophe;
    public boolean autoSaveResults = true;
    public int displayTag = tagRecord;

    public Settings() {
    }

    public final void setTimeFormat(int mode) {
        this.timeFormat = mode;
        // The SplitTimes separator follows timeFormat. load applies it as well.
        SplitTimes.setSeparatorMode(this.timeFormat);
    }

    public static String tagLabel(int tag) {
        if (tag == tagRecord) {
            return "Record";
        }
        // Any value other than the two tag constants gives an empty label.
        return tag == tagBest ? "Best" : "";
    }

    public final void load() {
        SettingsStore store;
        if ((store = SettingsStore.open("Settings", "Preferences")) != null) {
            // The read order boolean, int, boolean, int must match the write order in save.
            this.lightsEnabled = store.readBoolean();
            this.timeFormat = store.readInt();
            this.autoSaveResults = store.readBoolean();
            this.displayTag = store.readInt();
            store.close();
        }

        // Runs even when no store exists, so the default apostrophe format is applied on first
        // start.
        SplitTimes.setSeparatorMode(this.timeFormat);
    }

    public final void save() {
        SettingsStore store;
        // If the store cannot be created, nothing is written and the preferences are lost when the
        // app exits.
        if ((store = SettingsStore.create("Settings", "Preferences")) != null) {
            store.writeBoolean(this.lightsEnabled);
            store.writeInt(this.timeFormat);
            store.writeBoolean(this.autoSaveResults);
            store.writeInt(this.displayTag);
            store.close();
        }
    }
}
