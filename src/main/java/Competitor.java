/**
 * The competitor of the session: name, abbreviation and country, stored under
 * "Settings"/"Competitor". loadSettings reads the fields in the order saveSettings writes them.
 */
public final class Competitor {
    /**
     * Thirty names; countryIndex is a position in this array, so its valid values run from 0 to
     * countryCount() - 1, that is 0 to 29.
     */
    private static String[] countries = {
        "Argentina", "Australia", "Austria", "Belgium", "Brazil", "Canada", "China",
        "Czech Republic", "Denmark", "Finland", "France", "Germany", "Hungary", "India",
        "Ireland", "Italy", "Japan", "Mexico", "Netherlands", "New Zealand", "Norway", "Poland",
        "Portugal", "Russia", "South Africa", "Spain", "Sweden", "Switzerland",
        "United Kingdom", "United States"
    };
    public String name;
    public String abbreviation;
    public int countryIndex;

    public Competitor() {
        name = "";
        abbreviation = "";
        countryIndex = 0;
    }

    public static int countryCount() {
        return countries.length;
    }

    public static String countryName(int index) {
        // No range check here: an index below 0 or above 29 throws ArrayIndexOutOfBoundsException.
        return countries[index];
    }

    public final void loadSettings() {
        SettingsStore store;
        // When no stored record exists, open returns null and all three fields keep their current
        // values, such as the constructor's empty strings and 0.
        if ((store = SettingsStore.open("Settings", "Competitor")) != null) {
            name = store.readString();
            abbreviation = store.readString();
            countryIndex = store.readInt();
            store.close();
        }
    }

    public final void saveSettings() {
        SettingsStore store;
        // When create returns null, nothing is written and no error is reported to the caller.
        if ((store = SettingsStore.create("Settings", "Competitor")) != null) {
            store.writeString(name);
            store.writeString(abbreviation);
            store.writeInt(countryIndex);
            store.close();
        }
    }
}
