import java.util.Vector;

/**
 * Holds LapRecord records keyed by the pair (trackName, categoryName). One trackName can occur with
 * several categories.
 */
public final class SettingsRecords {
    public Vector entries = new Vector();

    /**
     * Returns each distinct trackName once, in order of first appearance. With no entries the result
     * is an empty Vector.
     */
    public final Vector getNames() {
        Vector trackNames = new Vector();
        int i = 0;

        while (i < this.entries.size()) {
            LapRecord entry = (LapRecord) this.entries.elementAt(i);
            boolean alreadyListed = false;

            int j = 0;
            while (j < trackNames.size()) {
                if (((String) trackNames.elementAt(j)).equals(entry.trackName)) {
                    alreadyListed = true;
                }
                j++;
            }

            if (!alreadyListed) {
                trackNames.addElement(entry.trackName);
            }

            i++;
        }

        return trackNames;
    }

    /**
     * Counts first and then fills an exact-size array. Returns null rather than an empty array
     * when nothing matches.
     */
    public final LapRecord[] getEntriesByName(String name) {
        int matchCount = 0;
        int i = 0;

        while (i < this.entries.size()) {
            LapRecord entry = (LapRecord) this.entries.elementAt(i);
            if (entry.trackName.equals(name)) {
                matchCount++;
            }
            i++;
        }

        if (matchCount <= 0) {
            return null;
        }

        LapRecord[] matches = new LapRecord[matchCount];
        int index = 0;
        int j = 0;
        while (j < this.entries.size()) {
            LapRecord entry = (LapRecord) this.entries.elementAt(j);
            if (entry.trackName.equals(name)) {
                matches[index++] = entry;
            }
            j++;
        }

        return matches;
    }

    /**
     * The first entry matching both trackName and categoryName wins. With no match the result is
     * SplitTimes.getEmpty(), never null.
     */
    public final SplitTimes getValue(String trackName, String categoryName) {
        int i = 0;

        while (i < this.entries.size()) {
            LapRecord entry = (LapRecord) this.entries.elementAt(i);
            if (entry.trackName.equals(trackName) && entry.categoryName.equals(categoryName)) {
                return entry.lap;
            }
            i++;
        }

        return SplitTimes.getEmpty();
    }

    /**
     * Replaces the lap on every matching entry and appends a new one only when none matched.
     * Adding only through here keeps each (trackName, categoryName) pair unique.
     */
    public final void putValue(String trackName, String categoryName, SplitTimes lap) {
        boolean found = false;

        int i = 0;
        while (i < this.entries.size()) {
            LapRecord entry = (LapRecord) this.entries.elementAt(i);
            if (entry.trackName.equals(trackName) && entry.categoryName.equals(categoryName)) {
                entry.lap = lap;
                found = true;
            }
            i++;
        }

        if (!found) {
            this.entries.addElement(new LapRecord(trackName, categoryName, lap));
        }
    }

    public final void removeByName(String name) {
        // Walks backwards so removeElementAt never shifts an entry that is still to be visited.
        int i = this.entries.size() - 1;
        while (i >= 0) {
            LapRecord entry = (LapRecord) this.entries.elementAt(i);
            if (entry.trackName.equals(name)) {
                this.entries.removeElementAt(i);
            }
            i--;
        }
    }

    /**
     * Without a store this returns an empty set. The read order must match save(): count, then for
     * each record trackName, categoryName, time count and the times.
     */
    public static SettingsRecords load() {
        SettingsRecords result = new SettingsRecords();
        SettingsStore store = SettingsStore.open("Settings", "Records");
        if (store == null) {
            return result;
        }

        int count = store.readInt();
        int i = 0;
        while (i < count) {
            String trackName = store.readString();
            String categoryName = store.readString();
            int timeCount = store.readInt();
            SplitTimes times = new SplitTimes(timeCount);

            int j = 0;
            while (j < timeCount) {
                // Each stored time is set and then recorded, rebuilding the splits in their saved
                // order.
                times.setCurrentTime(store.readInt());
                times.recordTime();
                j++;
            }

            // Records whose track no longer exists are dropped
            if (SettingsStore.exists(Track.getStoreName(), trackName)) {
                // Going through putValue means a repeated (trackName, categoryName) pair in the store
                // collapses, and the later record wins.
                result.putValue(trackName, categoryName, times);
            }

            i++;
        }

        store.close();
        return result;
    }

    public final void save() {
        SettingsStore store = SettingsStore.create("Settings", "Records");
        if (store == null) {
            return;
        }

        store.writeInt(this.entries.size());
        int i = 0;
        while (i < this.entries.size()) {
            LapRecord entry = (LapRecord) this.entries.elementAt(i);
            store.writeString(entry.trackName);
            store.writeString(entry.categoryName);
            store.writeInt(entry.lap.size());

            int j = 0;
            while (j < entry.lap.size()) {
                // Times are read with index j + 1, so positions 1 to size() are written.
                store.writeInt(entry.lap.timeAt(j + 1));
                j++;
            }

            i++;
        }

        store.close();
    }
}
