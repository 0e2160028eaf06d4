/**
 * One record of a SettingsStore folder: its file name, its size in bytes and its record id.
 */
public final class FileEntry {
    public String name;
    public int size;
    public int id;

    public FileEntry(String name, int size, int id) {
        this.name = name;
        this.size = size;
        this.id = id;
    }
}
