/*
 * Lets the user pick a Bluetooth GPS receiver from a list of known receivers, toggle whether the
 * choice is remembered, and search for nearby devices to add. A small state machine drives both
 * input and drawing. Idle shows the list. Starting and searching cover a device inquiry launched
 * on a separate thread. Canceling and finishing wait for the stack to stop that inquiry. When the
 * inquiry ends, the discovery callbacks turn each found device into a receiver entry. Selecting an
 * entry replaces canvas.driver, and leaving the page stores the remember flag on
 * BluetoothReceiver.
 */
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Graphics;

public final class DeviceSearchPage extends BaseScreen
  implements Screen, DiscoveryListener, Runnable {
    /**
     * Local copy of the shared flag, edited on this page and written back only on Back.
     */
    private boolean rememberDefault;
    /**
     * RemoteDevice objects seen by the current inquiry, kept without duplicates.
     */
    private Vector devices;
    /**
     * BluetoothReceiver entries shown in the list; addReceiver keeps their addresses distinct.
     */
    private Vector receivers;
    /**
     * number is the index of the selected receiver, or -1 when none is selected. cursor runs from
     * 0 (checkbox) through receivers.size() (last receiver) to receivers.size()+1 (search button).
     */
    private int number, state, cursor;
    /**
     * Scratch list of receiver names, rebuilt on every idle paint.
     */
    private Vector names;
    /**
     * Thread that starts the inquiry; while it is non-null, startDiscovery starts no second
     * search.
     */
    private Thread discovery;
    private final static int stateIdle = 0;
    private final static int stateStarting = 1;
    private final static int stateSearching = 2;
    private final static int stateCanceling = 3;
    private final static int stateFinishing = 4;
    
    public DeviceSearchPage(RaceCanvas c) {
        super(c);
        devices = new Vector();
        receivers = new Vector();
        names = new Vector();
        number = -1;
    }
    
    private BluetoothReceiver getSelectedReceiver() {
        if (number == -1)
            return null;
        else
            return (BluetoothReceiver)receivers.elementAt(number);
    }
    
    /**
     * Existing entries are kept. The driver is only added again when its address is not already
     * listed, because addReceiver checks addresses.
     */
    public final void reset() {
        discovery = null;
        rememberDefault = BluetoothReceiver.isRememberDefault();
        cursor = 0;
        state = stateIdle;
        if (canvas.driver.address.equals("000000000000") == false)
            addReceiver(canvas.driver.name, canvas.driver.address);
    }
    
    public final void onHide() {
        discovery = null;
    }
    
    public final synchronized void handleInput() {
        // Cancel search
        if (state == stateCanceling) {
            stopInquiry();
            return;
        }
        
        if (state == stateIdle) {
            // Move cursor
            if (canvas.keys.isPressed(KeyState.KEY_UP)) {
                cursor--;
                if (cursor < 0)
                    cursor = receivers.size() + 1;
            } else if (canvas.keys.isPressed(KeyState.KEY_DOWN)) {
                cursor++;
                if (cursor > receivers.size() + 1)
                    cursor = 0;
            }
            
            // Enter
            if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {
                // Cursor values 1 to size map to receiver index cursor-1. The chosen receiver is
                // handed to the screen for screenFour, which then becomes pending.
                if ((cursor > 0) && (cursor < receivers.size() + 1)) {
                    // Edit receiver
                    NumberEncoder stateScreen;
                    stateScreen = (NumberEncoder)canvas.getScreen(RaceCanvas.screenFour);
                    stateScreen.receiver = (BluetoothReceiver)receivers.elementAt(cursor - 1);
                    canvas.pending = RaceCanvas.screenFour;
                }
                if (cursor == receivers.size() + 1) {
                    // Search devices
                    startDiscovery();
                }
            
            // Soft keys
            } else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
                if (cursor == 0) {
                    // Remember receiver as default
                    rememberDefault = !rememberDefault;
                } else {
                    if ((cursor > 0) && (cursor < receivers.size() + 1)) {
                        // Select receiver
                        if (cursor != number + 1) {
                            number = cursor - 1;
                            canvas.driver = getSelectedReceiver();
                        }
                    }
                }
            } else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
                // Back
                BluetoothReceiver.setRememberDefault(rememberDefault);
                canvas.pending = RaceCanvas.screenZero;
            }
        } else if (state == stateSearching) {
            // Stop inquiry
            if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
                // Only records the request; handleInput performs the cancel on its next call.
                state = stateCanceling;
            }
        }
    }
    
    public final synchronized void paint(Graphics g) {
        // Fill background
        fillBackground(g);

        if (state == stateStarting) {
            // Draw header and footer
            drawHeader(g, "GPS configuration");
            drawFooter(g, "", "", "");
            
            // Show wait message
            applyFont(g, FONT_MEDIUM);
            g.setColor(0, 0, 0);
            
            // Centers two text lines with a 10-pixel gap: with a 320-pixel canvas and a 20-pixel
            // font, (320-40+10)/2 = 145.
            int height = (canvas.getHeight() - getFontHeight(FONT_MEDIUM) * 2 + 10) / 2;
            g.drawString("Starting search...", canvas.getWidth() / 2, height, Graphics.HCENTER | Graphics.TOP);
        } else if (state == stateSearching) {
            // Draw header and footer
            drawHeader(g, "GPS configuration");
            // Once any device is found, the right key reads Finish instead of Cancel, but both
            // lead to the same stateCanceling path.
            if (devices.size() == 0)
                drawFooter(g, "", "", "Cancel");
            else
                drawFooter(g, "", "", "Finish");
            
            // Show wait message
            applyFont(g, FONT_MEDIUM);
            g.setColor(0, 0, 0);
            
            int height = (canvas.getHeight() - getFontHeight(FONT_MEDIUM) * 2 + 10) / 2;
            g.drawString("Searching devices...", canvas.getWidth() / 2, height, Graphics.HCENTER | Graphics.TOP);
            g.drawString(devices.size() + " device" + (devices.size() == 1 ? "" : "s") + " found", canvas.getWidth() / 2, height + getFontHeight(FONT_MEDIUM) + 10, Graphics.HCENTER | Graphics.TOP);
        } else if (state == stateCanceling) {
            // Draw header and footer
            drawHeader(g, "GPS configuration");
            drawFooter(g, "", "", "");
            
            // Show wait message
            applyFont(g, FONT_MEDIUM);
            g.setColor(0, 0, 0);
            
            int height = (canvas.getHeight() - getFontHeight(FONT_MEDIUM) * 2 + 10) / 2;
            g.drawString("Cancelling search...", canvas.getWidth() / 2, height, Graphics.HCENTER | Graphics.TOP);
        } else if (state == stateFinishing) {
            // Draw header and footer
            drawHeader(g, "GPS configuration");
            drawFooter(g, "", "", "");
            
            // Show wait message
            applyFont(g, FONT_MEDIUM);
            g.setColor(0, 0, 0);
            
            int height = (canvas.getHeight() - getFontHeight(FONT_MEDIUM) * 2 + 10) / 2;
            g.drawString("Finishing search...", canvas.getWidth() / 2, height, Graphics.HCENTER | Graphics.TOP);
        } else {
            // Draw header
            int height = drawHeader(g, "GPS configuration");
            
            // Draw footer
            int height2 = 0;
            // The left key reads Select only over a receiver that is not yet selected. On the
            // checkbox it shows Unselect when remembering is on, and it is blank everywhere else.
            if ((cursor > 0) && (cursor < receivers.size() + 1) && (cursor != number + 1))
                height2 = drawFooter(g, "Select", "", "Back");
            else
                height2 = drawFooter(g, (cursor == 0 ? (rememberDefault ? "Unselect" : "Select") : ""), "", "Back");
            
            // Set up font
            applyFont(g, FONT_MEDIUM);
            g.setColor(0, 0, 0);
            
            // Get content
            int top, left, width, height3;
            left = 10;
            drawCheckbox(g, "Remember default", rememberDefault, left, height + barHeight, cursor == 0);
            top = height + barHeight + getFontHeight(FONT_MEDIUM);
            width = canvas.getWidth() - left * 2;
            // The list box gets the height left after header, checkbox line, footer, label, button
            // and margins. For example, with height 320, header 30, barHeight 10, font 20 and
            // footer 30: 320-30-10-20-30 = 230, minus 25 for the label, minus 30 for the button,
            // minus 20 margin leaves 155.
            height3 = canvas.getHeight() - height - barHeight - getFontHeight(FONT_MEDIUM) - height2;
            height3 -= getFontHeight(FONT_MEDIUM) + 5;	// Static label
            height3 -= getFontHeight(FONT_MEDIUM) + barHeight / 2 + barHeight / 2;	// Search button
            height3 -= barHeight * 2;	// Margin between list box and button
            
            // Label
            top += barHeight;
            g.setColor(0, 0, 0);
            g.drawString("Known receivers", left, top, Graphics.LEFT | Graphics.TOP);
            
            // List box
            top += getFontHeight(FONT_MEDIUM) + barHeight / 4;
            names.removeAllElements();
            for (int i = 0; i < receivers.size(); i++)
                names.addElement(((BluetoothReceiver)receivers.elementAt(i)).name);
            
            // Entry number is drawn as selected and cursor-1 as highlighted; cursor-1 is -1 on the
            // checkbox and size on the button, so no entry is highlighted there.
            drawListBox(g, left, top, width, height3, null, names, number, cursor - 1);
            
            // Search button
            top += height3 + barHeight / 2;
            drawButton(g, "Search devices", top, cursor == receivers.size() + 1);
        }
    }
    
    private void startDiscovery() {
        // A non-null discovery means a search is already under way, so a second press starts
        // nothing.
        if (discovery == null) {
            discovery = new Thread(this);
            discovery.start();
        }
    }
    public final void run() {
    	// Clears the previous search's devices, so the count shown while searching starts at zero.
    	devices.removeAllElements();
    	
    	// Start inquiry
    	try {
    	    // Shows the starting message until the stack accepts the inquiry. If it refuses, the
    	    // list shows again and another search may start.
    	    state = stateStarting;
    	    DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
    	    // startInquiry returns at once. Results come through deviceDiscovered and
    	    // inquiryCompleted, and inquiryCompleted returns the page to idle and resets
    	    // discovery.
    	    if (agent.startInquiry(DiscoveryAgent.GIAC, this)) {
    	        state = stateSearching;
    	        return;
    	    }
    	} catch (Exception ex) { }
    	// Reached when the stack refuses the inquiry or throws.
    	state = stateIdle;
    	discovery = null;
    }
    
    private synchronized void stopInquiry() {
    	try {
    	    DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
    	    // When cancel fails, state stays canceling so handleInput tries again.
    	    if (agent.cancelInquiry(this) == false)
    	    	return;
    	    // The stack then calls inquiryCompleted, which returns the page to idle.
    	    state = stateFinishing;
    	} catch (Exception ex) {
    	    return;
    	}
    }
    
    public final synchronized void deviceDiscovered(RemoteDevice rd, DeviceClass cod) {
    	// The stack can report the same device more than once.
    	if (devices.contains(rd) == false)
    	    devices.addElement(rd);
    }
    
    public final synchronized void inquiryCompleted(int discType) {
    	// Scan devices
        for (int i = 0; i < devices.size(); i++) {
        	// The placeholder address stays when the element is null or the stack throws, and such
        	// devices are skipped. getFriendlyName(false) may return a cached name instead of
        	// asking the device.
        	String address = "00000000000", name = "Unnamed";
        	try {
        		if (devices.elementAt(i) != null) {
        	        address = ((RemoteDevice)devices.elementAt(i)).getBluetoothAddress();
        		    name = ((RemoteDevice)devices.elementAt(i)).getFriendlyName(false);
        		}
        	} catch (Exception ex) { }
        	if (address.equals("00000000000") == false) {
        	    addReceiver(name, address);
        	}
        }
        // Runs after a cancel too, which ends the finishing state.
        state = stateIdle;
        discovery = null;
    }
    
    /**
     * Required by DiscoveryListener; this page only starts device inquiries, so both service
     * callbacks do nothing.
     */
    public final synchronized void servicesDiscovered(int transID, ServiceRecord[] servRecord) { }
    
    public final synchronized void serviceSearchCompleted(int transID, int respCode) { }
    
    public static String getLocalAddress() {
        // Returned unchanged when the local device is unavailable or the stack throws.
        String address = "000000000000";
    	try {
    		LocalDevice local = LocalDevice.getLocalDevice();
    	    if (local != null)
        	    address = local.getBluetoothAddress();
    	} catch (Exception ex) { }
    	return address;
    }

    private synchronized void addReceiver(String name, String address) {
    	boolean found = false;
    	// Receivers are keyed by address; a duplicate is ignored, so the existing entry keeps its
    	// name and position.
    	for (int i = 0; i < receivers.size(); i++) {
    	    if (((BluetoothReceiver)receivers.elementAt(i)).address.equals(address))
    	    	found = true;
    	}
    	if (found == false) {
    	    receivers.addElement(new BluetoothReceiver(name, address));
    		// Select the added receiver when no other receiver is selected
    		if ((number < 0) || (number > receivers.size() - 1)) {
    		    number = receivers.size() - 1;
    		    // For example, the first device added to an empty list becomes index 0 and the
    		    // canvas driver.
    		    canvas.driver = getSelectedReceiver();
    		}
    	}
    }
}
