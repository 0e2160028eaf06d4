/**
 * One menu row: its label, its hint text and the SplitTimes action it runs.
 */
public final class MenuEntry {
    public String label;
    public String hint;
    public SplitTimes action;

    public MenuEntry(String label, String hint, SplitTimes action) {
        this.label = label;
        this.hint = hint;
        this.action = action;
    }
}
