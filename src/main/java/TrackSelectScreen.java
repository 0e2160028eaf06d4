/*
 * Lets the user browse stored tracks with left and right, showing a preview with length, width,
 * sector count and stored record. Each step calls loadSelectedTrack, which writes the track name
 * into the shared session settings at once, so browsing changes the live selection. Cancel
 * restores the track selected on entry. With no stored tracks, fire or the left soft label leads
 * to the editor screen. Two static helpers build the device key that LapTimerScreen.validateCode
 * compares against.
 */
import javax.microedition.lcdui.Graphics;

public final class TrackSelectScreen extends BaseScreen implements Screen {
    private FileEntry[] tracks;
    private int selectedIndex;
    /**
     * Index at entry, used by cancel to restore the selection.
     */
    private int initialIndex;
    private GraphRenderer trackPreview;
    private int previewSize;
    /**
     * Stored record splits for the selected track, reloaded whenever the selection changes.
     */
    private SplitTimes savedRecord;

    public TrackSelectScreen(RaceCanvas canvas) {
        super(canvas);
    }

    public final void reset() {
        this.trackPreview = null;
        // The preview is drawn from previewSize minus 20, so 130 px.
        this.previewSize = 150;
        this.tracks = SettingsStore.listRecords(Track.getStoreName());
        this.selectedIndex = 0;
        // A null list means no stored tracks. The track matching the session's name is
        // preselected, the last match if names repeat, and index 0 if none matches.
        if (this.tracks != null) {
            for (int i = 0; i < this.tracks.length; i++) {
                if (this.tracks[i].name.equals(this.canvas.timer.name)) {
                    this.selectedIndex = i;
                }
            }
        }
        loadSelectedTrack();
        this.initialIndex = this.selectedIndex;
    }

    public final void onHide() {
        this.trackPreview = null;
    }

    public final void handleInput() {
        if (this.tracks != null) {
            // Left and right wrap around the ends of the list.
            if (this.canvas.keys.isPressed(KeyState.KEY_LEFT)) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.tracks.length - 1;
                }
                loadSelectedTrack();
            } else if (this.canvas.keys.isPressed(KeyState.KEY_RIGHT)) {
                this.selectedIndex++;
                if (this.selectedIndex > this.tracks.length - 1) {
                    this.selectedIndex = 0;
                }
                loadSelectedTrack();
            }
        }
        // Fire confirms and returns to screenZero; with no tracks it opens screenSix, labeled
        // Editor.
        if (this.canvas.keys.isPressed(KeyState.KEY_FIRE)) {
            if (this.tracks != null) {
                this.canvas.pending = RaceCanvas.screenZero;
            } else {
                this.canvas.pending = RaceCanvas.screenSix;
            }
        }
        if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
            if (this.tracks != null) {
                this.canvas.pending = RaceCanvas.screenSix;
            }
        } else if (this.canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
            // cancel: restore the track that was selected on entry
            this.selectedIndex = this.initialIndex;
            loadSelectedTrack();
            this.canvas.pending = RaceCanvas.screenZero;
        }
    }

    public final void paint(Graphics g) {
        fillBackground(g);
        int topHeight = drawHeader(g, "Track selection");
        int bottomHeight;
        if (this.tracks == null) {
            bottomHeight = drawFooter(g, "", "Editor", "Back");
        } else {
            bottomHeight = drawFooter(g, "Editor", "Select", "Cancel");
        }
        int previewDim = this.previewSize - 20;
        int rowGap = 2;
        // free vertical space split above and below the info rows
        int trackInfoY = (this.canvas.getHeight() - topHeight - bottomHeight - previewDim - getFontHeight(ScreenPainter.FONT_MEDIUM) - 4 * getFontHeight(ScreenPainter.FONT_SMALL) - 6) / 2;
        int previewX = (this.canvas.getWidth() - previewDim) / 2;
        if (this.tracks != null) {
            // The preview box starts 10 px up and left of the nominal area and is 10 px larger.
            this.trackPreview.paint(g, previewX - 10, topHeight - 10, previewDim + 10, previewDim + 10);
            Track track = this.canvas.timer.track;
            Vector3i labelColor = new Vector3i(150, 150, 150);
            Vector3i valueColor = new Vector3i(75, 75, 75);
            int infoStartY = topHeight + previewDim;
            applyFont(g, ScreenPainter.FONT_MEDIUM);
            ScreenPainter.setColor(g, valueColor);
            g.drawString(track.name, this.canvas.getWidth() / 2, infoStartY, Graphics.HCENTER | Graphics.TOP);
            int infoY = infoStartY + (getFontHeight(ScreenPainter.FONT_MEDIUM) + trackInfoY);
            // Four white boxes sit behind the rows: labels up to 3/5 of the width, values in the
            // remaining 2/5.
            for (int row = 0; row < 4; row++) {
                g.setColor(255, 255, 255);
                g.fillRect(10, (infoY + row * (getFontHeight(ScreenPainter.FONT_SMALL) + rowGap)) - 1, ((3 * this.canvas.getWidth()) / 5) - 10 - 1, getFontHeight(ScreenPainter.FONT_SMALL) + 1);
                g.fillRect((3 * this.canvas.getWidth()) / 5, (infoY + row * (getFontHeight(ScreenPainter.FONT_SMALL) + rowGap)) - 1, ((2 * this.canvas.getWidth()) / 5) - 10, getFontHeight(ScreenPainter.FONT_SMALL) + 1);
            }
            applyFont(g, ScreenPainter.FONT_SMALL);
            ScreenPainter.setColor(g, labelColor);
            g.drawString("Length", 20, infoY, Graphics.LEFT | Graphics.TOP);
            ScreenPainter.setColor(g, valueColor);
            g.drawString(new StringBuffer().append((int) track.getLength()).append(" m").toString(), this.canvas.getWidth() - 20, infoY, Graphics.RIGHT | Graphics.TOP);
            int lineSpace = infoY + (getFontHeight(ScreenPainter.FONT_SMALL) + rowGap);
            ScreenPainter.setColor(g, labelColor);
            g.drawString("Width", 20, lineSpace, Graphics.LEFT | Graphics.TOP);
            ScreenPainter.setColor(g, valueColor);
            g.drawString(new StringBuffer().append((int) track.width).append(" m").toString(), this.canvas.getWidth() - 20, lineSpace, Graphics.RIGHT | Graphics.TOP);
            lineSpace += getFontHeight(ScreenPainter.FONT_SMALL) + rowGap;
            ScreenPainter.setColor(g, labelColor);
            g.drawString("Num sectors", 20, lineSpace, Graphics.LEFT | Graphics.TOP);
            ScreenPainter.setColor(g, valueColor);
            // The sector count is marks plus one for the finish line.
            g.drawString(new StringBuffer().append(track.getMarkCount() + 1).toString(), this.canvas.getWidth() - 20, lineSpace, Graphics.RIGHT | Graphics.TOP);
            lineSpace += getFontHeight(ScreenPainter.FONT_SMALL) + rowGap;
            ScreenPainter.setColor(g, labelColor);
            g.drawString("Record", 20, lineSpace, Graphics.LEFT | Graphics.TOP);
            // Compared by identity with the shared empty instance; no value is drawn when no
            // record is stored.
            if (this.savedRecord != SplitTimes.getEmpty()) {
                ScreenPainter.setColor(g, valueColor);
                g.drawString(this.savedRecord.formatCompact(), this.canvas.getWidth() - 20, lineSpace, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    public static String loadSavedName() {
        String str = DeviceSearchPage.getLocalAddress();
        // Addresses shorter than 4 characters are replaced by an empty string.
        String bytes = str.length() < 4 ? "" : str;
        return bytes;
    }

    public static String deriveKey() {
        String saved = loadSavedName();
        String shuffled = "";
        // Takes 16 characters of the name in PERMUTATION order, then maps them through the
        // alphabet.
        for (int i = 0; i < 16; i++) {
            shuffled = new StringBuffer(String.valueOf(shuffled)).append(saved.charAt(EditTextDialog.PERMUTATION[i])).toString();
        }
        shuffled = ResultsScreen.mapAlphabet(shuffled, EditTextDialog.ALPHABET, false);
        String hi = shuffled.substring(0, 8);
        String lo = shuffled.substring(8);
        String interleaved = "";
        // Interleaves from position 7 down to 0, low half first: hi "ABCDEFGH" and lo "abcdefgh"
        // give "hHgGfFeEdDcCbBaA".
        for (int i2 = 7; i2 >= 0; i2--) {
            interleaved = new StringBuffer(String.valueOf(interleaved)).append(lo.charAt(i2)).toString();
            interleaved = new StringBuffer(String.valueOf(interleaved)).append(hi.charAt(i2)).toString();
        }
        String serialReversed = SessionSettingsScreen.reverse(RaceCanvas.serialKey);
        // Combines with the reversed serial key over 16 digits, then reverses the result.
        String combined = PreferencesScreen.combineDigits(interleaved, serialReversed, 16);
        return SessionSettingsScreen.reverse(combined);
    }

    private void loadSelectedTrack() {
        if (this.tracks != null) {
            SessionSettings session = this.canvas.timer;
            // Setting the name changes the session's track, so the preview and record are rebuilt
            // from session.track for the new selection.
            session.setName(this.tracks[this.selectedIndex].name);
            this.trackPreview = new GraphRenderer(session.track);
            this.trackPreview.showGrid = false;
            this.savedRecord = SettingsRecords.load().getValue(session.name, session.categoryName);
        }
    }
}
