/**
 * The record lap of one category on one track.
 */
public final class LapRecord {
    public String trackName;
    public String categoryName;
    public SplitTimes lap;

    public LapRecord(String trackName, String categoryName, SplitTimes lap) {
        this.trackName = trackName;
        this.categoryName = categoryName;
        this.lap = lap;
    }
}
