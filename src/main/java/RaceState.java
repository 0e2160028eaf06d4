/**
 * Keeps the race and version state that decides whether timing is complete and whether
 * registration is needed. Only trackName is stored, under titles supplied by LicenseScreen. The
 * other fields are set by assign and read by isComplete, so they return to their defaults after a
 * restart.
 */
public final class RaceState {
    public static int phaseWaiting = 0;
    public static int phaseFinished = 1;
    public String trackName;
    public int lapCount;
    public int savedMajor;
    public int savedMinor;
    public int phase;
    public int locked = 0;

    public RaceState() {
        this.trackName = "";
        this.lapCount = 0;
        this.savedMajor = 0;
        this.savedMinor = 0;
        this.phase = phaseWaiting;
    }

    public final boolean isNameValid() {
        return LapTimerScreen.validateCode(this.trackName);
    }

    public final boolean isComplete() {
        LapTimerScreen.validateCode(this.trackName);
        // Saved version must be at least the current one and the phase finished
        if (this.savedMajor <= RaceCanvas.versionMajor &&
            (this.savedMajor != RaceCanvas.versionMajor || this.savedMinor < RaceCanvas.versionMinor) ||
            this.phase != phaseFinished) {
            return false;
        }
        return true;
    }

    public final void load() {
        SettingsStore store;
        if ((store = SettingsStore.open(LicenseScreen.getSettingsTitle(), LicenseScreen.getLicenseTitle())) != null) {
            // If the store cannot be opened, trackName keeps its empty default.
            this.trackName = store.readString();
            store.close();
        }
    }

    public final void save() {
        SettingsStore store;
        if ((store = SettingsStore.create(LicenseScreen.getSettingsTitle(), LicenseScreen.getLicenseTitle())) != null) {
            store.writeString(this.trackName);
            store.close();
        }
    }

    public static String buildVersionCode() {
        // With version 1.0 this gives 1 * 128 + 0 * 4 + 1 = 129, and the loop below left-pads the
        // encoded form with zeros to at least three characters.
        long encoded = RaceCanvas.versionMajor * 128 +
                       RaceCanvas.versionMinor * 4 +
                       phaseFinished;

        String result = NumberEncoder.toBaseString(encoded, 16);

        while (result.length() < 3) {
            result = new StringBuffer("0").append(result).toString();
        }

        return result;
    }

    public final boolean needsRegistration() {
        // True when no track name is set or locked is 0.
        return this.trackName.length() == 0 || this.locked == 0;
    }

    /**
     * Only updates memory; save writes just the track name.
     */
    public final void assign(String trackName, int lapCount, int savedMajor, int savedMinor, int phase) {
        this.trackName = trackName;
        this.lapCount = lapCount;
        this.savedMajor = savedMajor;
        this.savedMinor = savedMinor;
        this.phase = phase;
    }
}
