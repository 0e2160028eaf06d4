/*
 * Shows the state of a Bluetooth GPS receiver and lets the user start or stop it. Each paint reads
 * the receiver's fields and formats position, speed, satellite count, fix time and connection
 * status, leaving a value blank until the receiver is receiving and that field is set. The left
 * soft key toggles the receiver, the right soft key returns to the previous screen, and onHide
 * stops a running receiver when the screen goes away.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The screen to view receiver state information.
 */
 public final class NumberEncoder extends BaseScreen implements Screen {
	/**
	 * The constructor leaves this null, so it must be assigned before the screen is shown, because
	 * onHide, handleInput and paint all dereference it.
	 */
	public BluetoothReceiver receiver;

    public NumberEncoder(RaceCanvas canvas) {
    	super(canvas);
    }

    public final void reset() {
	}

    public final void onHide() {
		if (receiver.running) {
			receiver.stop();
		}
    }
    
    /**
     * Collects digits least significant first and then reverses them, so n=10 in radix 2 yields
     * digits 0,1,0,1 that become 1,0,1,0. Zero or negative n gives an empty string.
     */
    public static String toBaseString(long n, int radix) {
    	String s = "";
		while (n > 0) {
			int digit = (int)(n % radix);
			n /= radix;
			char c = CompetitorScreen.digitChar(digit);
			s = s + c;
		}
		s = SessionSettingsScreen.reverse(s);
		return s;
    }
    
    public final void handleInput() {
        // Because of the else-if, only one soft key is acted on per call.
        if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
        	// Start or stop the receiver
        	if (receiver.running) {
        		receiver.stop();
        	}
        	else {
        		receiver.start();
        	}
        }
        else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
       		// Back
            canvas.restoreScreen();
        }
    }
    
    public final void paint(Graphics g) {
    	fillBackground(g);
        
        int y = drawHeader(g, "Receiver state");
        
	    // Draw the footer
		drawFooter(g, receiver.running ? "Stop" : "Start", "", "Back");
		
	    String lon = "";
	    if (receiver.receiving && receiver.longitudeSet) {
	    	double d = receiver.longitude;
	    	// Converts decimal degrees to truncated degrees, minutes and seconds: -12.5125 gives
	    	// deg 12, then 0.5125*60=30.75 so min 30, then 0.75*60=45 so sec 45, shown as
	    	// 12º30'45"W. A value of exactly 0.0 is labelled W.
	    	int deg = Math.abs((int)d);
	    	d = (Math.abs(d) - deg) * 60.0;
	    	int min = (int)d;
	    	d = (d - min) * 60.0;
	    	int sec = (int)d;
	    	lon = ""+deg+"\u00ba"+min+"'"+sec+"\""+(receiver.longitude > 0.0 ? "E" : "W");
	    }
	    
	    String lat = "";
	    if (receiver.receiving && receiver.latitudeSet) {
	    	double d = receiver.latitude;
	    	int deg = Math.abs((int)d);
	    	d = (Math.abs(d) - deg) * 60.0;
	    	int min = (int)d;
	    	d = (d - min) * 60.0;
	    	int sec = (int)d;
	    	lat = ""+deg+"\u00ba"+min+"'"+sec+"\""+(receiver.latitude > 0.0 ? "N" : "S");
	    }
	    
	    String speed = "";
	    if (receiver.receiving && receiver.speedSet) {
	    	speed = ""+(int)receiver.speed+"km/h";
	    }
	    
	    String status = null;
	    {
	    	// A receiver that is neither connected nor running stays "Unknown".
	    	status = "Unknown";
	    	if (receiver.isConnected()) {
	    		if (receiver.receiving) {
	    			status = "Receiving";
	    		}
	    		else {
	    			status = "Connected";
	    		}
	    	}
	    	else {
	    		if (receiver.running) {
	    			status = "Connecting";
	    		}
	    	}
	    }

	    String satellites = "";
	    if (receiver.receiving && receiver.satellitesSet) {
	    	satellites = ""+receiver.satellites;
	    }
	    
	    String timeOfDay = "";
	    if (receiver.receiving && receiver.fixTimeSet) {
	    	// Splits the millisecond count fixTime: 45296007 gives hours 12, minutes
	    	// 2096007/60000=34, seconds 56007/1000=56 and millis 7, shown as 12:34:56.007.
	    	int hours = receiver.fixTime / 3600000;
	    	int minutes = (receiver.fixTime % 3600000) / 60000;
	    	int seconds = (receiver.fixTime % 60000) / 1000;
	    	int millis = receiver.fixTime % 1000;
	    	String millisStr = ""+millis;
	    	// Pads millis to three digits: 7 becomes "007" and 42 becomes "042".
	    	if (millis < 100) {
	    		millisStr = "0" + millisStr;
	    	}
	    	if (millis < 10) {
	    		millisStr = "0" + millisStr;
	    	}
	    	timeOfDay = (hours < 10 ? "0"+hours : ""+hours) + ":" + (minutes < 10 ? "0"+minutes : ""+minutes) + ":" + (seconds < 10 ? "0"+seconds : ""+seconds) + "." + millisStr;
	    }
	    y += 10;
	    
	    applyFont(g,FONT_SMALL);
	    g.setColor(0, 70, 213);
		g.drawString("Bluetooth", canvas.getWidth()-10, y, Graphics.RIGHT|Graphics.TOP);
		y += getFontHeight(FONT_SMALL) / 3;
		g.setColor(208, 208, 191);
		// The rule runs from x=10 to 5 pixels short of the right-aligned title's left edge.
		g.drawLine(10, y, canvas.getWidth()-5-getStringWidth("Bluetooth", FONT_SMALL)-10, y);
		y += 10;
		
		applyFont(g,FONT_SMALL);
		g.setColor(0, 0, 0);
		g.drawString("Address", 10, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_SMALL)+2;
		applyFont(g,FONT_MEDIUM);
		g.drawString(receiver.address, 10, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_MEDIUM) + 10;
    	
    	applyFont(g,FONT_SMALL);
	    g.setColor(0, 70, 213);
	    
		g.drawString("GPS", canvas.getWidth()-10, y, Graphics.RIGHT|Graphics.TOP);
		y += getFontHeight(FONT_SMALL) / 3;
		g.setColor(208, 208, 191);
		g.drawLine(10, y, canvas.getWidth()-5-getStringWidth("GPS", FONT_SMALL)-10, y);
		y += 10;
	    
		int leftX = 10;
		// The right column starts 5 pixels past the middle of the screen.
		int rightX = canvas.getWidth() / 2 + 5;
		g.setColor(0, 0, 0);
		applyFont(g,FONT_SMALL);
		g.drawString("Longitude", leftX, y, Graphics.LEFT|Graphics.TOP);
		g.drawString("Status", rightX, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_SMALL)+2;
		applyFont(g,FONT_MEDIUM);
		g.drawString(lon, leftX, y, Graphics.LEFT|Graphics.TOP);
		g.drawString(status, rightX, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_MEDIUM) + 7;
		applyFont(g,FONT_SMALL);
		g.drawString("Latitude", leftX, y, Graphics.LEFT|Graphics.TOP);
		g.drawString("Num satellites", rightX, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_SMALL)+2;
		applyFont(g,FONT_MEDIUM);
		g.drawString(lat, leftX, y, Graphics.LEFT|Graphics.TOP);
		g.drawString(satellites, rightX, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_MEDIUM) + 7;
		applyFont(g,FONT_SMALL);
		g.drawString("Speed", leftX, y, Graphics.LEFT|Graphics.TOP);
		g.drawString("Fix taken at", rightX, y, Graphics.LEFT|Graphics.TOP);
		y += getFontHeight(FONT_SMALL)+2;
		applyFont(g,FONT_MEDIUM);
		g.drawString(speed, leftX, y, Graphics.LEFT|Graphics.TOP);
		g.drawString(timeOfDay, rightX, y, Graphics.LEFT|Graphics.TOP);
    }
}
