import java.util.Vector;

/**
 * Holds MenuEntry records keyed by the pair (label, hint). One label can occur with several hints.
 */
public final class SettingsRecords {
    public Vector entries = new Vector();

    /**
     * Returns each distinct label once, in order of first appearance. With no entries the result
     * is an empty Vector.
     */
    public final Vector getNames() {
        Vector labels = new Vector();
        int i = 0;

        while (i < this.entries.size()) {
            MenuEntry entry = (MenuEntry) this.entries.elementAt(i);
            boolean alreadyListed = false;

            int j = 0;
            while (j < labels.size()) {
                if (((String) labels.elementAt(j)).equals(entry.label)) {
                    alreadyListed = true;
                }
                j++;
            }

            if (!alreadyListed) {
                labels.addElement(entry.label);
            }

            i++;
        }

        return labels;
    }

    /**
     * Counts first and then fills an exact-size array. Returns null rather than an empty array
     * when nothing matches.
     */
    public final MenuEntry[] getEntriesByName(String name) {
        int matchCount = 0;
        int i = 0;

        while (i < this.entries.size()) {
            MenuEntry entry = (MenuEntry) this.entries.elementAt(i);
            if (entry.label.equals(name)) {
                matchCount++;
            }
            i++;
        }

        if (matchCount <= 0) {
            return null;
        }

        MenuEntry[] matches = new MenuEntry[matchCount];
        int index = 0;
        int j = 0;
        while (j < this.entries.size()) {
            MenuEntry entry = (MenuEntry) this.entries.elementAt(j);
            if (entry.label.equals(name)) {
                matches[index++] = entry;
            }
            j++;
        }

        return matches;
    }

    /**
     * The first entry matching both label and hint wins. With no match the result is
     * SplitTimes.getEmpty(), never null.
     */
    public final SplitTimes getValue(String label, String hint) {
        int i = 0;

        while (i < this.entries.size()) {
            MenuEntry entry = (MenuEntry) this.entries.elementAt(i);
            if (entry.label.equals(label) && entry.hint.equals(hint)) {
                return entry.action;
            }
            i++;
        }

        return SplitTimes.getEmpty();
    }

    /**
     * Replaces the action on every matching entry and appends a new one only when none matched.
     * Adding only through here keeps each (label, hint) pair unique.
     */
    public final void putValue(String label, String hint, SplitTimes action) {
        boolean found = false;

        int i = 0;
        while (i < this.entries.size()) {
            MenuEntry entry = (MenuEntry) this.entries.elementAt(i);
            if (entry.label.equals(label) && entry.hint.equals(hint)) {
                entry.action = action;
                found = true;
            }
            i++;
        }

        if (!found) {
            this.entries.addElement(new MenuEntry(label, hint, action));
        }
    }

    public final void removeByName(String name) {
        // Walks backwards so removeElementAt never shifts an entry that is still to be visited.
        int i = this.entries.size() - 1;
        while (i >= 0) {
            MenuEntry entry = (MenuEntry) this.entries.elementAt(i);
            if (entry.label.equals(name)) {
                this.entries.removeElementAt(i);
            }
            i--;
        }
    }

    /**
     * Without a store this returns an empty set. The read order must match save(): count, then for
     * each record label, hint, time count and the times.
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
            String label = store.readString();
            String hint = store.readString();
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
            if (SettingsStore.exists(Track.getStoreName(), label)) {
                // Going through putValue means a repeated (label, hint) pair in the store
                // collapses, and the later record wins.
                result.putValue(label, hint, times);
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
            MenuEntry entry = (MenuEntry) this.entries.elementAt(i);
            store.writeString(entry.label);
            store.writeString(entry.hint);
            store.writeInt(entry.action.size());

            int j = 0;
            while (j < entry.action.size()) {
                // Times are read with index j + 1, so positions 1 to size() are written.
                store.writeInt(entry.action.timeAt(j + 1));
                j++;
            }

            i++;
        }

        store.close();
    }
}
