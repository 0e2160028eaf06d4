/*
 * Keeps a link to one Bluetooth GPS receiver on a background thread and hands each parsed NMEA
 * message to registered screens. start launches the thread, whose run loop keeps calling
 * receiveLoop. While disconnected, receiveLoop tries openConnection, waiting 30 seconds after a
 * failed attempt. While connected, it drains readMessage until no complete message is waiting.
 * Each parsed message sets receiving and calls onGpsFix on every listener, and receiving drops to
 * false once 2 seconds pass without one. Name and address persist through SettingsStore,
 * controlled by a remember flag that all instances share.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothReceiver extends GpsFix
  implements Runnable {
    public String name, address;	// Address "000000000000" means no receiver is set
    private StreamConnection connection;
    private InputStreamReader reader;
    /**
     * running asks the loop to keep going; receiving is true only while parsed messages arrive
     * less than 2 seconds apart.
     */
    public boolean running, receiving;
    /**
     * Millisecond timestamps from System.currentTimeMillis; lastConnect is set only when a connect
     * attempt fails.
     */
    private long lastMessage, lastConnect;
    private Vector listeners;
    private volatile Thread thread;
    /**
     * Shared by all receivers; when false, saveSettings writes the no-receiver address instead of
     * the real one.
     */
    private static boolean rememberDefault = true;
    
    public BluetoothReceiver(String name, String address) {
        listeners = new Vector();
        this.name = name;
        this.address = address;
        receiving = false;
        connection = null;
        reader = null;
        running = false;
        thread = null;
    }
    
    public final void start() {
        if (running)
            return;
        if (address.equals("000000000000"))
            return;
        running = true;
        // Puts the last attempt 30 seconds in the past, so the first pass of the loop connects at
        // once instead of waiting.
        lastConnect = -30000;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public final void stop() {
        if (isConnected())
            closeConnection();
        running = false;
        receiving = false;
        // The run loop ends because running is false or thread no longer names it; clearing thread
        // lets a later start create a fresh one while the old one ends.
        thread = null;
    }
    
    public final boolean isConnected() {
        if ((connection != null) && (reader != null))
        	return true;
        else
            return false;
    }
    
    public final void addListener(LapTimerScreen listener) {
        listeners.addElement(listener);
    }
    
    public final void removeListener(LapTimerScreen listener) {
        listeners.removeElement(listener);
    }
    
    // Thread loop
    public final void run() {
	    while (running && thread == Thread.currentThread())
	        receiveLoop();
    }
    private void receiveLoop() {
	    if (!running)
	        return;
	    if (isConnected()) {
	        // Receive messages
	        boolean loop = true;
	        while (loop) {
	            // Listeners are notified on this thread. The loop ends at the first call that
	            // finds no complete message waiting, hits a parse failure or hits a read error.
	            if (readMessage()) {
	                receiving = true;
	                lastMessage = System.currentTimeMillis();
	                // Update view of client classes
	                for (int i = 0; i < listeners.size(); i++)
	                    ((LapTimerScreen)(listeners.elementAt(i))).onGpsFix(this);
	            } else
	                loop = false;
	        }
	    } else {
	        receiving = false;
	        
	        // Connect to GPS receiver
	        lastMessage = -2000;
	        // After a failure at t=100000, no new attempt is made until t passes 130000. A
	        // successful open leaves lastConnect as it was, since the value is only read while
	        // disconnected.
	        if (System.currentTimeMillis() - lastConnect > 30000) {
	            if (!openConnection())
	                lastConnect = System.currentTimeMillis();
	        }
	    }

	    // Check on fix status only when time warning limit has passed
	    if (System.currentTimeMillis() - lastMessage > 2000)
	        receiving = false;
    }
    
    private boolean openConnection() {
    	// Connect to NMEA server
    	try {
    		// Serial port profile URL on RFCOMM channel 1, opened read-only.
    		connection = (StreamConnection)Connector.open("btspp://" + address + ":1", Connector.READ);
    		reader = new InputStreamReader(connection.openInputStream());
    		return true;
    	} catch (Exception ex) {
    		// Clears any half-opened connection or reader so that isConnected reports false.
    		closeConnection();
    		return false;
    	}
    }
    
    private void closeConnection() {
    	// Close the reader
    	try {
    		if (reader != null)
    		    reader.close();
    		if (connection != null)
    	    	connection.close();
    	} catch (IOException ex) { }
        connection = null;
        reader = null;
    }
    
    private boolean readMessage() {
    	if (!isConnected())
    	   return false;
    	try {
    		// Returns without blocking when no byte is waiting, which ends the caller's receive
    		// loop for this pass.
    		if (!reader.ready())
    	        return false;
    		
    		// Read message up to the carriage return
    		String message = new String();
    		int input;
    		// Collects characters until a carriage return, stopping after 82 even without one; 82
    		// is the NMEA maximum sentence length.
    		for (int i = 0; ((input = reader.read()) != 13) && (i < 82); i++)
    		    message += (char)input;
    		// End of stream means the link was closed; like a failed read, it drops the connection.
    		if (input == -1)
    		    throw new IOException();
    		// Drops the first and last collected characters. A message shorter than two characters
    		// throws here and reaches the generic catch, so it returns false without closing the
    		// link.
    		message = message.substring(1, message.length() - 1);
    		
    		NmeaParser parser = new NmeaParser(message);
    		return parser.parse(this);
    	} catch (IOException ex) {
    	    // Only I/O failures drop the link; any other exception, such as one from parsing, just
    	    // ends this read.
    	    closeConnection();
    	} catch (Exception ex) { }
    	return false;
    }
    
    public final void loadSettings() {
        SettingsStore store;
    	if ((store = SettingsStore.open("Settings", "Receiver")) != null) {
    	    // Fields are read in the same order that saveSettings writes them.
    	    name = store.readString();
    	    address = store.readString();
    	    rememberDefault = store.readBoolean();
    	    store.close();
    	}
    }
    
    public final void saveSettings() {
        SettingsStore store;
    	if ((store = SettingsStore.create("Settings", "Receiver")) != null) {
    		if (rememberDefault) {
    		    store.writeString(name);
    		    store.writeString(address);
    		} else {
    		    // With remembering off, the no-receiver address is saved, so after the next load
    		    // start does nothing until a receiver is chosen.
    		    store.writeString("Unnamed");
    		    store.writeString("000000000000");
    		}
    		store.writeBoolean(rememberDefault);
    		store.close();
    	}
    }
    
    public static boolean isRememberDefault()
    {
        return rememberDefault;
    }
    public static void setRememberDefault(boolean r)
    {
        rememberDefault = r;
    }
}
