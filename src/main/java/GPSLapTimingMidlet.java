/*
 * Entry point of the application: startApp shows the one RaceCanvas and runs it on a new thread,
 * while quit calls destroyApp to clear the display before telling the platform the application has
 * ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class
 */
public class GPSLapTimingMidlet extends MIDlet {
	private RaceCanvas canvas = new RaceCanvas(this);
		
	public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
	    try {
			Thread thread = new Thread(canvas);
			thread.start();	    	
	    }
	    catch (Error e) {
	    	destroyApp(false);
        	notifyDestroyed();
	    }
	}

    public void pauseApp() {
    }
    
    /**
     * Called when the MIDlet should exit.
     */
    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
    }
    
    /**
     * Exits the application.
     */
    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
