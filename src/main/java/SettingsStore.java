/*
 * Stores named settings files as records in an MIDP RecordStore. Each record starts with a header
 * of its name and two version numbers, followed by values written with DataOutputStream. open
 * finds a record by name and loads it for reading. create opens a write buffer that later replaces
 * the named record or adds a new one. Callers must read or write fields in the same order and
 * finish with close, which flushes a pending write while keeping 1024 bytes free and reports lack
 * of space in a modal dialog.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class SettingsStore {
    public ByteArrayInputStream input;
    public DataInputStream dataIn;
    public ByteArrayOutputStream buffer;
    public DataOutputStream dataOut;
    public byte[] bytes;
    public RecordStore store;
    /**
     * Id of the record being read or replaced, or -1 when create found no record of that name and
     * flush must add one.
     */
    public int recordId;
    /**
     * Set by beginWrite; decides whether flush writes the buffer or only closes the reader.
     */
    public boolean dirty;
    public String name;
    
    // Rms store
    private SettingsStore(RecordStore record, int id) {
        store = record;
        recordId = id;
    }
    
    private boolean load() {
        try {
            // Load file from the store
            bytes = new byte[store.getRecordSize(recordId)];
    	    store.getRecord(recordId, bytes, 0);
    	    
    	    // Connect bytes to stream reader
    	    input = new ByteArrayInputStream(bytes);
            dataIn = new DataInputStream(input);
            
            // Read file header
            name = readString();
            // Skips the two version numbers written by beginWrite; their values are not checked.
            readInt();
            readInt();
            dirty = false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    private boolean beginWrite(String name) {
        // Open file to be saved
        buffer = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(buffer);
        this.name = name;
        
        // Write file header
    	writeString(this.name);
    	// This header is the part that load reads past: the name string, then the major and minor
    	// version ints.
    	writeInt(RaceCanvas.versionMajor);
    	writeInt(RaceCanvas.versionMinor);
    	dirty = true;
    	return true;
    }
    
    public final void close() {
        // Close file
        flush();
        try {
            store.closeRecordStore();
        } catch (Exception ex) { }
    }
    
    private void flush() {
        // Flush file data into rms store
        boolean error = false;
        try {
            if (dirty) {
            	int freeSpace;
            	bytes = buffer.toByteArray();
                if (recordId == -1) {
                    freeSpace = store.getSizeAvailable();
                    // Keeps 1024 bytes in reserve: with 5000 bytes free, a new 4100-byte record
                    // fails, since 5000-1024 = 3976 < 4100.
                    if (freeSpace - 1024 >= bytes.length)
                	    store.addRecord(bytes, 0, bytes.length);
                    else
                	   error = true;
                } else {
                    freeSpace = store.getSizeAvailable();
                    // Only the growth must fit: replacing a 3000-byte record with 4100 bytes needs
                    // 1100 of the 3976 usable bytes.
                    if (freeSpace - 1024 >= bytes.length - store.getRecordSize(recordId))
                  	    store.setRecord(recordId, bytes, 0, bytes.length);
                   	else
                	   error = true;
                }
                dataOut.close();
            } else
                dataIn.close();
        } catch (RecordStoreFullException rex) {
            // A full-store error from the platform also counts as lack of space; any other
            // exception is dropped without a message.
            error = true;
        } catch (Exception ex) { }
        
        // Show error to the user
        if (error) {
        	RaceCanvas canvas = RaceCanvas.getInstance();
        	// No dialog is shown when no canvas instance exists.
        	if (canvas != null)
        	    canvas.runModal(new MessageDialog(canvas, "Not enough space to save the file \"" + name + "\"", false, false));
        }
    }
    
    public final String readString() {
        try {
            int length;
            // A string is stored as a length int followed by that many bytes in the platform
            // default charset. Length 0 means empty, and a negative length or any error returns
            // null.
            if ((length = dataIn.readInt()) > 0) {
                byte[] bytes = new byte[length];
                dataIn.read(bytes, 0, bytes.length);
                return new String(bytes);
            } else if (length == 0)
                return "";
        } catch (Exception ex) { }
        return null;
    }
    
    public final boolean writeString(String data) {
        try {
            // null is stored as length -1, so readString gives it back as null.
            if (data == null)
                dataOut.writeInt(-1);
            else if (data.equals(""))
                dataOut.writeInt(0);
            else {
                byte[] bytes = data.getBytes();
                dataOut.writeInt(bytes.length);
                dataOut.write(bytes);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    /**
     * The read helpers return false, 0 or 0.0 on any error, such as reading past the end of the
     * record, so a short record yields defaults instead of failing.
     */
    public final boolean readBoolean() {
        boolean value;
        try {
            value = dataIn.readBoolean();
        } catch (Exception ex) {
        	return false;
        }
        return value;
    }
    
    public final boolean writeBoolean(boolean value) {
        try {
            dataOut.writeBoolean(value);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    public final int readInt() {
        int value;
        try {
            value = dataIn.readInt();
        } catch (Exception ex) {
            return 0;
        }
        return value;
    }
    
    public final boolean writeInt(int value) {
        try {
            dataOut.writeInt(value);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    public final long readLong() {
        long value;
        try {
            value = dataIn.readLong();
        } catch (Exception ex) {
            return 0;
        }
        return value;
    }
    
    public final boolean writeLong(long value) {
        try {
            dataOut.writeLong(value);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    public final double readDouble() {
        double value;
        try {
            value = dataIn.readDouble();
        } catch (Exception ex) {
            return 0;
        }
        return value;
    }
    
    public final boolean writeDouble(double value) {
        try {
            dataOut.writeDouble(value);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    public static boolean exists(String storeName, String fileName) {
        int id;
        // findRecordId gives -1 when no record matches or the store is missing.
        if ((id = findRecordId(storeName, fileName)) >= 0)
        	return true;
        else
        	return false;
    }
    
    public static SettingsStore open(String storeName, String fileName) {
        SettingsStore store;
    	try {
            int id;
            // Passing false fails rather than creating a missing store; a failed load also gives
            // null.
            if ((id = findRecordId(storeName, fileName)) < 0)
            	return null;
            RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
            store = new SettingsStore(recordStore, id);
            if (store.load())
            	return store;
    	} catch (Exception ex) { }
    	return null;
    }
    
    public static SettingsStore create(String storeName, String fileName) {
        SettingsStore store;
    	try {
    	    // An id of -1 makes flush add a new record; any other id means the existing record is
    	    // overwritten.
    	    int id = findRecordId(storeName, fileName);
    	           	    
            // Passing true creates the store if it does not exist yet.
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
    	    store = new SettingsStore(recordStore, id);
    	    if (store.beginWrite(fileName)) {
                return store;
    	    }
    	} catch (Exception ex) { }
    	return null;
    }
    
    public static boolean delete(String storeName, String fileName) {
    	try {
    		// With no matching record the id is -1, so deleteRecord throws and the method returns
    		// false after the finally block closes the store.
    		int id = findRecordId(storeName, fileName);
    		RecordStore store = RecordStore.openRecordStore(storeName, true);
    		try {
    		    store.deleteRecord(id);
    		} finally {
    		    store.closeRecordStore();
    		}
    		return true;
    	} catch (Exception ex) {
    	    return false;
    	}
    }
    
    public static FileEntry[] listRecords(String storeName) {
    	FileEntry[] records = null;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            // Walks every record in the store, loading each one just to read the name in its
            // header.
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (enumeration.numRecords() > 0) {
                records = new FileEntry[enumeration.numRecords()];
                for (int i = 0; i < enumeration.numRecords(); i++) {
                    int id = enumeration.nextRecordId();
                    int len = store.getRecordSize(id);
                    SettingsStore file = new SettingsStore(store, id);
                    file.load();
                    String name = file.name;
                    // Nothing was written, so flush only closes this record's reader.
                    file.flush();
                    records[i] = new FileEntry(name, len, id);
                }
            }
            enumeration.destroy();
            store.closeRecordStore();
        } catch (Exception ex) { }
        // Stays null when the store is missing, has no records or an error occurs.
        return records;
    }
    
    public static int getFreeSpace(String storeName)
    {
        int freeSpace = 0;
        RecordStore store;
    	try {
            store = RecordStore.openRecordStore(storeName, false);
            freeSpace = store.getSizeAvailable();
            store.closeRecordStore();
    	} catch (Exception ex) { }
    	// Stays 0 when the store cannot be opened.
    	return freeSpace;
    }
    
    private static int findRecordId(String storeName, String fileName)
    {
        int id = -1;
        FileEntry[] records = listRecords(storeName);
        if (records != null)
            for (int i = 0; i < records.length; i++)
                if (records[i].name.equals(fileName))
                   id = records[i].id;
        return id;
    }
}
