/*
 * Main menu: a strip of four icon slots with a detail panel under it, and a menu bar with File,
 * Results, GPS and Help submenus. Keys go to the menu bar while it is focused and to the icon
 * strip otherwise. Most choices set canvas.pending to another screen, while quitting, browsing
 * results and the license run a modal through canvas.runModal. reset builds the track preview and
 * loads the best lap from canvas.timer, onHide drops the preview, and paint uses selectedIndex to
 * choose which of four panel methods draws a medium-font headline over three small-font rows.
 */
import javax.microedition.lcdui.Graphics;

//## Un class qui s'occupe d'afficher l'écran "Menu principal"
public final class MainMenuScreen
	extends BaseScreen
	implements Screen {
	
	//## "ITEM_EXIT" l'id pour la fonction exit
	public static int ITEM_EXIT = 1;
	//## "ITEM_EXPLORER" l'id pour la fonction explorer (menu par defaut)
	public static int ITEM_EXPLORER = 2;
	//## "ITEM_TRACK_EDITOR" l'id pour la fonction l'editeur de tracks
	public static int ITEM_TRACK_EDITOR = 3;
	//## "ITEM_PREFERENCES" l'id pour la fonction des préferences d'application
	public static int ITEM_PREFERENCES = 4;
	//## "ITEM_ALL_RESULTS" l'id pour la fonction les résultats
	public static int ITEM_ALL_RESULTS = 5;	
	//## "ITEM_RECORDS" l'id pour la fonction des records
	public static int ITEM_RECORDS = 6;
	//## "ITEM_CONFIGURE" l'id pour la fonction de configurer GPS
	public static int ITEM_CONFIGURE = 7; 
	//## "ITEM_STATE" l'id pour la fonction du GPS
	public static int ITEM_STATE = 8; 
	//## "ITEM_LICENSE" l'id pour la fonction du license
	public static int ITEM_LICENSE = 9; 
	//## "ITEM_ABOUT" l'id pour la fonction de l'info de l'application
	public static int ITEM_ABOUT = 10;

	//## Index de l'icône sélectionnée (0 à 3)
	private int selectedIndex;

	//## Aperçu du circuit sélectionné
	private GraphRenderer trackPreview;
	//## Le meilleur temps enregistré pour le circuit et la catégorie
	private SplitTimes bestLap;
	
	/**
	 * Each submenu item carries one of the ITEM_ ids, and handleInput compares getSelectedValue
	 * against those same ids to choose the action.
	 */
	public MainMenuScreen(RaceCanvas canvas) {
		super(canvas);
		
		Menu menu;
		
		menu = new Menu(canvas);
		menu.addItem("Explorer", ITEM_EXPLORER);
		menu.addItem("Track editor", ITEM_TRACK_EDITOR);
		menu.addItem("Preferences", ITEM_PREFERENCES);
		menu.addItem("Exit", ITEM_EXIT);
		menuBar.addSubmenu("File", menu);

		menu = new Menu(canvas);
		menu.addItem("All results", ITEM_ALL_RESULTS);
		menu.addItem("Records", ITEM_RECORDS);
		menuBar.addSubmenu("Results", menu);
		
		menu = new Menu(canvas);
		menu.addItem("Configure", ITEM_CONFIGURE);
		menu.addItem("State", ITEM_STATE);
		menuBar.addSubmenu("GPS", menu);
		
		menu = new Menu(canvas);
		menu.addItem("License", ITEM_LICENSE);
		menu.addItem("About", ITEM_ABOUT);
		menuBar.addSubmenu("Help", menu);
		// The bar is shown from the start but reset unfocuses it, so keys first reach the icon
		// strip.
		menuBar.visible = true;

		// The strip starts on slot 0, competitor info. The preview stays null until reset finds a
		// named track.
		selectedIndex = 0;
		trackPreview = null;
	}

	public final void reset() {
		// Dropping focus here means returning to this screen always starts in icon-strip mode.
		menuBar.setFocused(false);
		
		SessionSettings timer = canvas.timer;
		
		// Clear the selected map if needed
		if (!SettingsStore.exists(Track.getStoreName(), timer.name))
			timer.reset();

		// A preview and a best lap are only set up when the timer holds a track name.
		// drawTrackInfo repeats the same hasName check before it touches trackPreview.
		if (timer.hasName()) {
			trackPreview = new GraphRenderer(timer.track);
			trackPreview.showGrid = false;
			// The record is looked up by track name together with category name, so each category
			// keeps its own best lap on the same track.
			bestLap = SettingsRecords.load().getValue(timer.name, timer.categoryName);
		}
	}

	public final void onHide() {
		// The preview is released while the screen is hidden, and the next reset rebuilds it.
		trackPreview = null;
	}

	//## Fonction qui s'occupe de executer le comande selon le menu sélectionné
	public final void handleInput() {
		// Two input modes: menu navigation while the bar has focus, icon-strip navigation
		// otherwise. In both modes the left soft key toggles focus.
		if (menuBar.focused) {
			menuBar.handleKey(canvas.keys);
			if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {
				// The exit test stands outside the else-if chain. The ids are distinct, so at most
				// one branch acts for a given selection.
				if (menuBar.getSelectedValue() == ITEM_EXIT)
					confirmQuit();
				// Navigation only sets canvas.pending and does not switch screens directly.
				if (menuBar.getSelectedValue() == ITEM_EXPLORER)
					canvas.pending = RaceCanvas.screenTen;
				else if (menuBar.getSelectedValue() == ITEM_TRACK_EDITOR)
					canvas.pending = RaceCanvas.screenSix;
				else if (menuBar.getSelectedValue() == ITEM_PREFERENCES)
					canvas.pending = RaceCanvas.screenEleven;
				else if (menuBar.getSelectedValue() == ITEM_ALL_RESULTS)
					pickResult();
				else if (menuBar.getSelectedValue() == ITEM_RECORDS)
					canvas.pending = RaceCanvas.screenThirteen;
				else if (menuBar.getSelectedValue() == ITEM_CONFIGURE)
					canvas.pending = RaceCanvas.screenThree;
				else if (menuBar.getSelectedValue() == ITEM_STATE) {
					((NumberEncoder)canvas.getScreen(RaceCanvas.screenFour)).receiver = canvas.driver;
					// The GPS state screen is given canvas.driver as its receiver before the
					// switch to it is requested.
					canvas.pending = RaceCanvas.screenFour;
				}
				else if (menuBar.getSelectedValue() == ITEM_LICENSE)
					showLicense();
				else if (menuBar.getSelectedValue() == ITEM_ABOUT)
					canvas.pending = RaceCanvas.screenFive;
			} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT))
				menuBar.setFocused(!menuBar.focused);
			else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
				menuBar.setFocused(!menuBar.focused);
		} else {
			// Left and right wrap around the four slots: left from 0 gives 3, right from 3 gives
			// 0. The two tests are independent, so if both keys read as pressed they cancel out.
			if (canvas.keys.isPressed(KeyState.KEY_LEFT))
				if (--selectedIndex < 0) selectedIndex = 3;
			if (canvas.keys.isPressed(KeyState.KEY_RIGHT))
				if (++selectedIndex > 3) selectedIndex = 0;
			
			// FIRE opens the screen for the selected slot, in the same order as the icons and
			// captions painted below.
			if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {
				if (selectedIndex == 0)
					canvas.pending = RaceCanvas.screenEight;
				else if (selectedIndex == 1)
					canvas.pending = RaceCanvas.screenSeven;
				else if (selectedIndex == 2)
					canvas.pending = RaceCanvas.screenNine;
				else if (selectedIndex == 3) {
					// Timing only starts when a track is named. Otherwise FIRE does nothing, and
					// the status panel shows "Not ready".
					if (canvas.timer.hasName()) {
						canvas.pending = RaceCanvas.screenTwo;
					}
				}
			} else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT))
				menuBar.setFocused(!menuBar.focused);
			else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
				// Outside the menu the right soft key asks to quit, which matches the "Exit"
				// footer label.
				confirmQuit();
			}
		}
	}

	//## Fonction qui s'occupe d'afficher les graphics de l'écran
	public final void paint(Graphics g) {
		fillBackground(g);
		int top = drawHeader(g, "GPS Lap Timing");
		// bottom is the footer height that drawFooter returns, and it later limits the detail
		// panel.
		int bottom = drawFooter(g, menuBar.focused ? "^Menu" : "Menu", "", menuBar.focused ? "^Menu" : "Exit");
	
		// Both slot sides use the stopwatch height plus 10, so the slots are square with a 5-pixel
		// margin around each icon. For example, a 40-pixel icon gives 50-pixel slots, a 200-pixel
		// strip, and x = 20 on a 240-pixel-wide canvas.
		int slotWidth = ImageCache.getInstance().getImage(ImageCache.STOPWATCH).getHeight() + 10;
		int slotHeight = ImageCache.getInstance().getImage(ImageCache.STOPWATCH).getHeight() + 10;
		int x = (canvas.getWidth() - 4 * slotWidth) / 2;
		// The strip starts below the header and the menu bar, after a 1-pixel line and a 10-pixel
		// gap.
		int y = top + menuBar.getBarHeight() + 1 + 10;

		// The selected slot gets a bevel: an outer border, a light fill, white top and left edges,
		// and darker bottom and right edges.
		g.setColor(191, 189, 176);
		g.drawRect(x + selectedIndex * slotWidth, y, slotWidth - 1, slotHeight - 1);
		g.setColor(242, 242, 235);
		g.fillRect(x + selectedIndex * slotWidth + 2, y + 2, slotWidth - 4, slotHeight - 4);
		g.setColor(255, 255, 255);
		g.fillRect(x + selectedIndex * slotWidth + 1, y + 1, slotWidth - 2, 1);
		g.fillRect(x + selectedIndex * slotWidth + 1, y + 1, 1, slotHeight - 2);
		
		g.setColor(228, 225, 214);
		g.fillRect(x + selectedIndex * slotWidth + 1, y + slotHeight - 2, slotWidth - 2, 1);
		g.fillRect(x + selectedIndex * slotWidth + slotWidth - 2, y + 1, 1, slotHeight - 2);
		
		// The icons sit at slot offsets 0 to 3 in the same order as the selectedIndex cases.
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.COMPETITOR),
				x + 0 * slotWidth + 5, y + 5, Graphics.LEFT | Graphics.TOP);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.TRACK),
				x + 1 * slotWidth + 5, y + 5, Graphics.LEFT | Graphics.TOP);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.SESSION),
				x + 2 * slotWidth + 5, y + 5, Graphics.LEFT | Graphics.TOP);
		g.drawImage(ImageCache.getInstance().getImage(ImageCache.STOPWATCH),
				x + 3 * slotWidth + 5, y + 5, Graphics.LEFT | Graphics.TOP);

		applyFont(g, ScreenPainter.FONT_LARGE);
		g.setColor(0,0,0);
		if (selectedIndex == 0)
			g.drawString("Competitor info", canvas.getWidth() / 2,
				y + slotHeight + 10, Graphics.TOP | Graphics.HCENTER);
		else if (selectedIndex == 1)
			g.drawString("Track selection", canvas.getWidth() / 2,
				y + slotHeight + 10, Graphics.TOP | Graphics.HCENTER);
		else if (selectedIndex == 2)
			g.drawString("Session settings", canvas.getWidth() / 2,
				y + slotHeight + 10, Graphics.TOP | Graphics.HCENTER);
		else if (selectedIndex == 3)
			g.drawString("Start timing", canvas.getWidth() / 2,
					y + slotHeight + 10, Graphics.TOP | Graphics.HCENTER);
		
		y += slotHeight + 10;
		y += getFontHeight (ScreenPainter.FONT_LARGE) + 10;
		// The panel takes what is left between the separator line and the footer. For example, a
		// 320-pixel canvas with y = 150 and bottom = 30 gives 320 - 151 - 30 = 139.
		int height = canvas.getHeight() - (y + 1) - bottom;

		g.setColor(191, 189, 176);
		g.fillRect(0, y, canvas.getWidth(), 1);
		g.setColor(255, 255, 255);
		g.fillRect(0, y + 1, canvas.getWidth(), height);

		if (selectedIndex == 0)
			drawCompetitorInfo(g, y, height);
		else if (selectedIndex == 1)
			drawTrackInfo(g, y, height);
		else if (selectedIndex == 2)
			drawSessionInfo(g, y, height);
		else if (selectedIndex == 3)
			drawStatusInfo(g, y, height);

		// The menu bar is painted last so that it draws over the panel.
		menuBar.paint(g, top);
	}
	
	private void drawCompetitorInfo(Graphics g, int y, int height) {
		Vector3i infoColumn = new Vector3i(150, 150, 150);
		Vector3i valueColumn = new Vector3i(75, 75, 75);

		// The height left after the medium headline, three small rows and two 2-pixel row gaps is
		// split into three. One share sits above the headline and one below it. For example,
		// height 150, medium 20 and small 15 give (150 - 4 - 20 - 45) / 3 = 27.
		int slotHeight = (height - 2 * 2
			- getFontHeight (ScreenPainter.FONT_MEDIUM) - 3 * (getFontHeight (ScreenPainter.FONT_SMALL))) / 3;

		int rowY = y;
		
		Competitor competitor = canvas.timer.competitor;
		applyFont(g, ScreenPainter.FONT_MEDIUM);
		rowY += slotHeight;
		ScreenPainter.setColor(g, valueColumn);
		// Values are right-aligned 10 pixels from the canvas edge, and labels are left-aligned at
		// x = 10.
		g.drawString(canvas.timer.categoryName, canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_MEDIUM) + slotHeight;
		applyFont(g, ScreenPainter.FONT_SMALL);
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Name", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(competitor.name, canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Abbreviation", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(competitor.abbreviation, canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Nationality", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		// The nationality text comes from competitor.countryIndex through Competitor.countryName.
		g.drawString(Competitor.countryName(competitor.countryIndex), canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * Subtracts right from left digit by digit with no borrow: each position gives (digit(left) +
	 * base - digit(right)) mod base. Adding base first keeps the value from going negative while
	 * each digit value is below base. The result is as long as the shorter input, and empty input
	 * gives "". For example, base 10 with "73" and "58" gives 7+10-8 = 9 and 3+10-5 = 8, which
	 * CompetitorScreen.digitChar turns into characters.
	 */
	public static String combineModular(String left, String right, int base) {
		String result = "";
		int length = Math.min(left.length(), right.length());
		for (int i = 0; i < length; ++i) {	
			int diff = LapTimesScreen.digitValue(left.charAt(i)) + base - LapTimesScreen.digitValue(right.charAt(i));
			diff %= base;
			result += CompetitorScreen.digitChar(diff);
		}
		return result;
	}
	
	private void drawTrackInfo(Graphics g, int y, int height) {
		if (canvas.timer.hasName()) {
			// The 100x100 preview sits at x = 5, centred vertically in the panel, so this panel's
			// labels start at x = 115 to stay clear of it.
			trackPreview.paint(g, 5, y + (height - 100) / 2, 100, 100);
			Vector3i infoColumn = new Vector3i(150, 150, 150);
			Vector3i valueColumn = new Vector3i(75, 75, 75);
	
			int slotHeight = (height - 2 * 2
				- getFontHeight (ScreenPainter.FONT_MEDIUM) - 3 * (getFontHeight (ScreenPainter.FONT_SMALL))) / 3;
	
			int rowY = y;
			Track track = canvas.timer.track;
	
			applyFont(g, ScreenPainter.FONT_MEDIUM);
			rowY += slotHeight;
			ScreenPainter.setColor(g, valueColumn);
			g.drawString(track.name, canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);
			rowY += getFontHeight (ScreenPainter.FONT_MEDIUM) + slotHeight;
			applyFont(g, ScreenPainter.FONT_SMALL);
			ScreenPainter.setColor(g, infoColumn);
			g.drawString("Length", 115, rowY, Graphics.TOP | Graphics.LEFT);
			ScreenPainter.setColor(g, valueColumn);
			// The track length is cast to int, which drops any fraction of a metre.
			g.drawString("" + (int)track.getLength() + " m", canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);
			rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
			ScreenPainter.setColor(g, infoColumn);
			g.drawString("Sectors", 115, rowY, Graphics.TOP | Graphics.LEFT);
			ScreenPainter.setColor(g, valueColumn);
			// The sector count is the mark count plus one, so a track with 2 marks shows 3
			// sectors.
			g.drawString("" + (track.getMarkCount() + 1), canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);
			rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
			ScreenPainter.setColor(g, infoColumn);
			g.drawString("Record", 115, rowY, Graphics.TOP | Graphics.LEFT);
			// bestLap is compared by reference with the shared empty instance. When they match,
			// the Record row keeps its label but shows no value.
			if (bestLap != SplitTimes.getEmpty()) {
				ScreenPainter.setColor(g, valueColumn);
				g.drawString(bestLap.formatCompact(), canvas.getWidth() - 10, rowY,
					Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	
	private void drawSessionInfo(Graphics g, int y, int height) {
		Vector3i infoColumn = new Vector3i(150, 150, 150);
		Vector3i valueColumn = new Vector3i(75, 75, 75);

		int slotHeight = (height - 2 * 2
			- getFontHeight (ScreenPainter.FONT_MEDIUM) - 3 * (getFontHeight (ScreenPainter.FONT_SMALL))) / 3;

		int rowY = y;
		
		applyFont(g, ScreenPainter.FONT_MEDIUM);
		rowY += slotHeight;
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(SessionSettings.getModeName(canvas.timer.mode), canvas.getWidth() - 10, rowY,
			Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_MEDIUM) + slotHeight;
		applyFont(g, ScreenPainter.FONT_SMALL);
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Num laps", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(SessionSettings.getLapLimitText(canvas.timer.lapLimit),
			canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Duration", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(SessionSettings.getTimeLimitText(canvas.computeOffset(0)),
			canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Start method", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(SessionSettings.getStartRuleName(canvas.timer.startRule) ,
			canvas.getWidth() - 10, rowY, Graphics.TOP | Graphics.RIGHT);		
	}
	
	private void drawStatusInfo(Graphics g, int y, int height) {
		Vector3i infoColumn = new Vector3i(150, 150, 150);
		Vector3i valueColumn = new Vector3i(75, 75, 75);

		int slotHeight = (height - 2 * 2
			- getFontHeight (ScreenPainter.FONT_MEDIUM) - 3 * (getFontHeight (ScreenPainter.FONT_SMALL))) / 3;

		int rowY = y;

		applyFont(g, ScreenPainter.FONT_MEDIUM);
		rowY += slotHeight;
		// A missing track name turns the headline red and shows "Not ready", matching the FIRE
		// check in handleInput.
		if (canvas.timer.hasName()) {
			ScreenPainter.setColor(g, valueColumn);
			g.drawString("Ready", canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);
		} else {
			g.setColor(255, 0, 0);
			g.drawString("Not ready", canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);
		}
		rowY += getFontHeight (ScreenPainter.FONT_MEDIUM) + slotHeight;
		applyFont(g, ScreenPainter.FONT_SMALL);
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Category", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(canvas.timer.categoryName, canvas.getWidth() - 10, rowY,
			Graphics.TOP | Graphics.RIGHT);
		rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Track", 10, rowY, Graphics.TOP | Graphics.LEFT);
		// The same hasName test decides whether the track row shows the name or a red warning.
		if (canvas.timer.hasName()) {
			ScreenPainter.setColor(g, valueColumn);
			g.drawString(canvas.timer.track.name, canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);			
		} else {
			g.setColor(255, 0, 0);
			g.drawString("No track selected", canvas.getWidth() - 10, rowY,
				Graphics.TOP | Graphics.RIGHT);			
		}
		rowY += getFontHeight (ScreenPainter.FONT_SMALL) + 2;
		ScreenPainter.setColor(g, infoColumn);
		g.drawString("Session type", 10, rowY, Graphics.TOP | Graphics.LEFT);
		ScreenPainter.setColor(g, valueColumn);
		g.drawString(SessionSettings.getModeName(canvas.timer.mode), canvas.getWidth() - 10, rowY,
			Graphics.TOP | Graphics.RIGHT);
	}

	//## Fonction qui nous donne la fenêtre de confirmation pour quitter l'application
	private void confirmQuit() {
		// Focus is dropped first, so if the user declines, input returns to the icon strip.
		menuBar.setFocused(false);
		MessageDialog dialog = new MessageDialog(canvas, "Are you really sure you want to quit?", true, false);
		// Only a dialog result of 1 shuts the application down. Any other result leaves the menu
		// as it was.
		if (canvas.runModal(dialog) == 1)
			canvas.shutdown();
	}

	//## Fonction qui se passe a l'écran des résultats
	private void pickResult() {
		menuBar.setFocused(false);
		// The browser lists the result store, with the result icon on each entry.
		FileBrowser browser = new FileBrowser(canvas, ResultSet.getStoreName(), ImageCache.getInstance().getImage(ImageCache.RESULT_ICON));
		if (canvas.runModal(browser) == 1) {
			FileEntry entry = browser.getSelectedEntry();	
			// If loading returns null, nothing is handed over and the menu stays current.
			ResultSet result = ResultSet.load(entry.name);
			if (result != null) {
				((ResultsScreen)canvas.getScreen(RaceCanvas.screenTwelve)).results = result;
				canvas.pending = RaceCanvas.screenTwelve;
			}
		}
	}

	//## Fonction qui nous donne l'écran de License
	private void showLicense() {
		menuBar.setFocused(false);
		// A new license screen is built on each request and run modally, and its return value is
		// ignored.
		LicenseScreen screen = new LicenseScreen(canvas);
		canvas.runModal(screen);		
	}

}
