/*
 * Edits a track. While recording, each handleInput call reads one GPS fix from the canvas's driver
 * and appends it to the track. The user can mark points as intermediates or as the trap point,
 * invert the direction, clear the track, edit its properties and save it under a name. handleInput
 * sends keys to the menu bar when it has focus, and otherwise to a five-row control column and to
 * point selection. paint draws the track in a square view, highlights the selected point and grays
 * controls that can't be used. track and trackRenderer are only created in reset, so reset has to
 * run before handleInput or paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TrackEditor extends BaseScreen implements Screen
{
    // main menu
    public static int menuNew=1;
    /**
     * Values that menuBar.getSelectedValue returns and handleInput matches; they only need to be
     * distinct.
     */
    public static int menuOpen=2;
    public static int menuSave=3;
    public static int menuSaveAs=4;
    public static int menuInvertDirection=5;
    public static int menuClearPoints=6;
    public static int menuProperties=7;
    public static int menuGridToggle=8;
    /**
     * Shown under Settings as "Recording", but it opens editDimensions, which edits the sampling
     * and closing distances; it does not toggle recording.
     */
    public static int menuRecording=9;

    private Track track;
    private GraphRenderer trackRenderer;
    /**
     * Side in pixels of the square track view, used both for the drawn box and for the renderer's
     * scaling.
     */
    private int canvasSize;

    private boolean gridOn;
    private boolean modified;
    private String trackName;
    /**
     * Control row: 0 start recording, 1 stop recording, 2 add intermediate, 3 set trap point, 4
     * remove mark; paint highlights the same row.
     */
    private int menuCursor;
    /**
     * Index into the track's points, or -1 when nothing is selected.
     */
    private int selectedPoint;
    private boolean recording;

    private int intermediateIndex;

    public TrackEditor(RaceCanvas canvas)
    {
        super(canvas);

        Menu menuSubmenu;

        // file menu
        menuSubmenu=new Menu(canvas);
        menuSubmenu.addItem("New",menuNew);
        menuSubmenu.addItem("Open",menuOpen);
        menuSubmenu.addItem("Save",menuSave);
        menuSubmenu.addItem("Save as",menuSaveAs);

        // The same local is reused for each submenu, so a submenu has to be fully built before it
        // is attached.
        menuBar.addSubmenu("File",menuSubmenu);

        // edit menu
        menuSubmenu=new Menu(canvas);
        menuSubmenu.addItem("Invert direction",menuInvertDirection);
        menuSubmenu.addItem("Clear points",menuClearPoints);
        menuSubmenu.addItem("Properties",menuProperties);

        menuBar.addSubmenu("Edit",menuSubmenu);

        // settings menu
        menuSubmenu=new Menu(canvas);
        menuSubmenu.addItem("Grid On/Off",menuGridToggle);
        menuSubmenu.addItem("Recording",menuRecording);

        menuBar.addSubmenu("Settings",menuSubmenu);
        
        menuBar.visible=true;
    }

    public void reset()
    {
        // Paired with Track.saveSettings in onHide, which writes back the static distances
        // editDimensions may change.
        Track.loadSettings();

        // init menu
        menuBar.setFocused(false);

        // create empty track
        track=new Track();

        // Fixed at 150 px; the side padding in paint is derived from it.
        canvasSize=150;

        // show grid
        gridOn=true;

        // create the renderer
        trackRenderer=new GraphRenderer(track);
        // The handlers below reassign showGrid from gridOn after each change to the track.
        trackRenderer.showGrid=gridOn;

        // no changes so far
        modified=false;
        // An empty name means the track has not been loaded or saved, which makes saveTrack fall
        // back to saveTrackAs.
        trackName="";

        // no menu selection
        menuCursor=0;

        // no point selected
        selectedPoint=-1;

        // not recording
        recording=false;
    }

    /**
     * Stops the driver only if it is running; the next handleInput call starts it again.
     */
    public void onHide()
    {
        // stop gps
        if (canvas.driver.running) canvas.driver.stop();

        // set the renderer to null to free the track data
        trackRenderer=null;

        Track.saveSettings();
    }

    public void handleInput()
    {
        // Starts the driver on the first call after it was stopped, for example after onHide.
        if (!canvas.driver.running) canvas.driver.start();

        // A fix is sampled on every call, before any key handling, even while the menu bar has
        // focus.
        if (recording) applyGpsFix(canvas.driver);

        if (menuBar.focused)
        {
            menuBar.handleKey(canvas.keys);

            // Fire runs the item the bar has selected; each handler unfocuses the bar itself when
            // it finishes.
            if (canvas.keys.isPressed(KeyState.KEY_FIRE))
            {
                if (menuBar.getSelectedValue()==menuNew) newTrack();
                else if (menuBar.getSelectedValue()==menuOpen) openTrack();
                else if (menuBar.getSelectedValue()==menuSave) saveTrack();
                else if (menuBar.getSelectedValue()==menuSaveAs) saveTrackAs();
                else if (menuBar.getSelectedValue()==menuInvertDirection) reverseTrack();
                else if (menuBar.getSelectedValue()==menuClearPoints) clearPoints();
                else if (menuBar.getSelectedValue()==menuProperties) editProperties();
                else if (menuBar.getSelectedValue()==menuGridToggle) toggleGrid();
                else if (menuBar.getSelectedValue()==menuRecording) editDimensions();
            }
            else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT))
            {
                // The bar is focused in this branch, so either soft key takes the focus away.
                menuBar.setFocused(!menuBar.focused);
            }
            else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
            {
                menuBar.setFocused(!menuBar.focused);
            }
            // Returning here keeps menu keys from also moving the control cursor or the selected
            // point.
            return;
        }

        // menu scrolling
        if (canvas.keys.isPressed(KeyState.KEY_UP))
        {
            boolean done=false;
            while (!done)
            {
                // Steps up, wrapping 0 to 4, then skips rows that can't be used: row 4 with no
                // mark on the selected point, row 1 when not recording, row 0 while recording or
                // on a closed track. Rows 2 and 3 are never skipped, so the loop ends. Example:
                // not recording, closed, unmarked, cursor 2 → 1 → 0 → -1; the next pass gives -2,
                // wraps to 4, is skipped to 3, and stops.
                menuCursor--;
                if (menuCursor<0) menuCursor=4;
                if (menuCursor==4 && !isPointMarked()) menuCursor--;
                if (menuCursor==1 && !recording) menuCursor--;
                if (menuCursor==0 && (recording || track.closed)) menuCursor--;

                if (menuCursor>=0) done=true;
            }
        }
        if (canvas.keys.isPressed(KeyState.KEY_DOWN))
        {
            boolean done=false;
            while (!done)
            {
                // Same skipping in the downward direction, wrapping past 4 to 0. Example:
                // recording, unmarked, cursor 3 → 4 → 5; the next pass gives 6, wraps to 0, is
                // skipped to 1, and stops.
                menuCursor++;
                if (menuCursor>4) menuCursor=0;
                if (menuCursor==0 && (recording || track.closed)) menuCursor++;
                if (menuCursor==1 && !recording) menuCursor++;
                if (menuCursor==4 && !isPointMarked()) menuCursor++;

                if (menuCursor<=4) done=true;
            }
        }

        // point scrolling

        if (canvas.keys.isPressed(KeyState.KEY_LEFT))
        {
            selectedPoint--;
            // Wraps from the first point to the last; with no points, -1 stays -1, so nothing is
            // selected.
            if (selectedPoint<0) selectedPoint=track.getPointCount()-1;

            trackRenderer.showGrid=gridOn;
        }

        if (canvas.keys.isPressed(KeyState.KEY_RIGHT))
        {
            selectedPoint++;
            // Wraps past the last point to 0; with no points this leaves 0, which the range checks
            // in paint and in the mark methods reject.
            if (selectedPoint>track.getPointCount()-1) selectedPoint=0;

            trackRenderer.showGrid=gridOn;
        }


        // command keys

        if (canvas.keys.isPressed(KeyState.KEY_FIRE))
        {
            // Row numbers match the order of the icons in the control strip drawn by paint.
            if (menuCursor==0) startRecording();
            else if (menuCursor==1) stopRecording();
            else if (menuCursor==2) addIntermediate();
            else if (menuCursor==3) setFinishPoint();
            else if (menuCursor==4) removeSelectedMark();
        }
        else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT))
        {
            menuBar.setFocused(!menuBar.focused);
        }
        else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
        {
            // Leaves the screen only once unsaved changes have been saved or discarded.
            if (confirmDiscard()) canvas.restoreScreen();
        }

    }

    public void paint(Graphics g)
    {
        int offset;

        // fill background
        fillBackground(g);

        // show flashing title
        boolean flash=((System.currentTimeMillis()%1200L)<750L);
        // While recording, the heading shows for 750 ms of every 1200 ms and is blank for the
        // other 450 ms.
        String heading="";
        if (recording)
        {
            if (flash) heading="Recording";
        }
        else
        {
            heading="Track editor";
        }
        int top=drawHeader(g,heading);

        // draw the buttons
        String leftButton="Menu";
        // The caret marks that the bar has focus.
        if (menuBar.focused) leftButton="^"+leftButton;
        String centerButton="";
        String rightButton="Back";
        if (menuBar.focused)
        {
            // With the bar focused both soft keys toggle focus, so both show the same label.
            rightButton=leftButton;
        }
        drawFooter(g,leftButton,centerButton,rightButton);

        // draw the menu
        int iconsize=ImageCache.getInstance().getImage(ImageCache.TRACK_EDITOR_CONTROLS).getWidth();

        // split the free width evenly around the track and the controls
        int x=(canvas.getWidth()-canvasSize-iconsize)/3;
        // The view starts 10 px below the menu bar, which is painted last so it can open over the
        // view.
        int y=top+menuBar.getBarHeight()+10;

        // draw the background
        g.setColor(191,189,176);
        // The outline sits one pixel outside the filled square on every side.
        g.drawRect(x-1,y-1,canvasSize+1,canvasSize+1);
        g.setColor(255,255,255);
        g.fillRect(x,y,canvasSize,canvasSize);

        // paint the track
        trackRenderer.paint(g,x,y,canvasSize,canvasSize);

        // highlight selected point
        if (selectedPoint>=0 && selectedPoint<track.getPointCount())
        {
            GeoPoint fpt=track.getPoint(0);
            GeoPoint mpt=track.getPoint(selectedPoint);

            // The point's meter offset from point 0 is converted to pixels by the renderer and
            // shifted by the view's origin.
            int px=x+trackRenderer.toScreenX(mpt.deltaXMeters(fpt),canvasSize);
            int py=y+trackRenderer.toScreenY(mpt.deltaYMeters(fpt),canvasSize);
            // Dot diameter is 1.8 times the track width; a 10 m width gives a 9 m radius before
            // scaling to pixels.
            int radius=trackRenderer.scaleToScreen(track.width*1.8*0.5,canvasSize);

            g.setColor(0,0,255);
            g.fillArc(px-radius,py-radius,2*radius,2*radius,0,360);
        }

        // Keeps the view's left edge for the text rows drawn below it.
        int gridX=x;
        // The control column starts after the view plus a second padding of the same width.
        x+=canvasSize+x; // same padding again

        // highlight the selected control
        BaseScreen.drawRaisedFrame(g,x,y+menuCursor*iconsize,iconsize,iconsize,1,false);

        // Row r of the strip starts at y+r*iconsize, with the image's width used as the row
        // height.
        g.drawImage(
            ImageCache.getInstance().getImage(ImageCache.TRACK_EDITOR_CONTROLS),
            x,y,
            Graphics.TOP|Graphics.LEFT
        );

        // Grayed icons are drawn over the normal strip from the same offsets, under the same
        // conditions that make the cursor skip rows 0, 1 and 4.
        if (recording || track.closed)
        {
            g.drawRegion(
                ImageCache.getInstance().getImage(ImageCache.TRACK_EDITOR_CONTROLS_GRAYED),
                0,0*iconsize,
                iconsize,iconsize,
                Sprite.TRANS_NONE,
                x,y+0*iconsize,
                Graphics.TOP|Graphics.LEFT
            );
        }
        if (!recording)
        {
            g.drawRegion(
                ImageCache.getInstance().getImage(ImageCache.TRACK_EDITOR_CONTROLS_GRAYED),
                0,1*iconsize,
                iconsize,iconsize,
                Sprite.TRANS_NONE,
                x,y+1*iconsize,
                Graphics.TOP|Graphics.LEFT
            );
        }
        if (!isPointMarked())
        {
            g.drawRegion(
                ImageCache.getInstance().getImage(ImageCache.TRACK_EDITOR_CONTROLS_GRAYED),
                0,4*iconsize,
                iconsize,iconsize,
                Sprite.TRANS_NONE,
                x,y+4*iconsize,
                Graphics.TOP|Graphics.LEFT
            );
        }

        applyFont(g,ScreenPainter.FONT_SMALL);
        g.setColor(0,0,0);

        // The statistics rows are placed below the view, using gridX and canvasSize for left and
        // right alignment.
        y=y+canvasSize;

        offset=10;

        g.drawString(
            "Num points",
            gridX,y+offset,
            Graphics.TOP|Graphics.LEFT
        );
        g.drawString(
            ""+track.getPointCount(),
            gridX+canvasSize,y+offset,
            Graphics.TOP|Graphics.RIGHT
        );

        // Moves down one small-font line plus 5 px.
        offset+=getFontHeight(ScreenPainter.FONT_SMALL)+5;

        g.drawString(
            "Length",
            gridX,y+offset,
            Graphics.TOP|Graphics.LEFT
        );
        // The cast drops the fractional meters.
        g.drawString(
            (int)track.getLength()+" m",
            gridX+canvasSize,y+offset,
            Graphics.TOP|Graphics.RIGHT
        );

        // update menu
        menuBar.paint(g,top);
    }

    private void addIntermediate()
    {
        // nothing to add if the point is already marked
        if (isPointMarked()) return;

        // The range check also rejects -1 and the 0 left by the right arrow on an empty track.
        if (selectedPoint>=0 && selectedPoint<track.getPointCount())
        {
            // add to marked points
            track.addMark(selectedPoint);

            // show that the track was modified
            trackRenderer.showGrid=gridOn;
            modified=true;
        }
    }

    private void setFinishPoint()
    {
        // A point that already carries an intermediate mark or the trap mark can't become the
        // trap.
        if (isPointMarked()) return;

        if (selectedPoint>=0 && selectedPoint<track.getPointCount())
        {
            // mark the selected point
            track.trapIndex=selectedPoint;

            // show that the track was modified
            trackRenderer.showGrid=gridOn;
            modified=true;
        }
    }

    private void removeSelectedMark()
    {
        // The trap mark is checked first. After a removal the cursor moves to the row that would
        // add the same kind of mark again.
        if (isFinishPoint())
        {
            track.trapIndex=-1;
            trackRenderer.showGrid=gridOn;
            modified=true;
            menuCursor=3;
        }
        else if (findIntermediate())
        {
            // remove from marked points
            track.removeMark(intermediateIndex);

            // show that the track was modified
            trackRenderer.showGrid=gridOn;
            modified=true;
            menuCursor=2;
        }
    }

    /**
     * Sets intermediateIndex to the position in the mark list (not the point index) of the first
     * mark equal to the selected point. removeSelectedMark relies on this value right after the
     * call.
     */
    private boolean findIntermediate()
    {
        // find intermediate at the selected index
        if (selectedPoint>=0 && selectedPoint<track.getPointCount())
        {
            // Only the first matching mark is reported; addIntermediate refuses marked points, so
            // this editor never adds a second mark to one point.
            for (int i=0;i<track.getMarkCount();i++)
            {
                if (track.getMark(i)==selectedPoint)
                {
                    // save index
                    intermediateIndex=i;

                    // found it
                    return true;
                }
            }
        }

        // no intermediate
        return false;
    }

    /**
     * Leaves intermediateIndex untouched.
     */
    private boolean isFinishPoint()
    {
        // Requiring selectedPoint >= 0 keeps "no selection" from matching a trapIndex of -1.
        if (selectedPoint>=0 && selectedPoint==track.trapIndex) return true;
        return false;
    }

    private boolean isPointMarked()
    {
        // findIntermediate also overwrites intermediateIndex when it finds a mark, so callers can
        // rely on it right afterwards.
        if (isFinishPoint() || findIntermediate()) return true;
        return false;
    }

    private void startRecording()
    {
        recording=true;
        // Recording grays row 0 and enables row 1, so the cursor moves to the stop control.
        menuCursor=1;
    }

    private void stopRecording()
    {
        recording=false;
        // Back on the start row, which is grayed if the track is closed.
        menuCursor=0;
    }

    private void applyGpsFix(BluetoothReceiver driver)
    {
        // read the next position
        GeoPoint ptNext=null;

        // No more fixes are taken once the track is closed.
        if (!track.closed)
        {
            // read the next location
            if (driver.running && driver.receiving && driver.longitudeSet && driver.latitudeSet)
            {
                // A fix is used only when the driver is running and receiving and has both
                // coordinates; GeoPoint takes longitude first.
                ptNext=new GeoPoint(driver.longitude,driver.latitude);
            }
        }

        // add the new point if valid
        if (ptNext!=null)
        {
            // add the new point
            if (track.addPoint(ptNext))
            {
                // are we closing the track?
                if (track.closed)
                {
                    // closed the track
                    recording=false;
                    // Closing ends recording, moves to the add-intermediate row and selects point
                    // 0; when addPoint returns false, nothing changes.
                    menuCursor=2;

                    // first will be selected
                    selectedPoint=0;
                }
                else
                {
                    // select the newest point
                    selectedPoint=track.getPointCount()-1;
                }

                // show that the track was modified
                trackRenderer.showGrid=gridOn;
                // Only an accepted point counts as a change.
                modified=true;
            }
        }
    }

    // events

    private void newTrack()
    {
        // When the save prompt is cancelled, the track is kept and only the bar is unfocused.
        if (confirmDiscard())
        {
            track.reset();

            // show the grid
            trackRenderer.showGrid=gridOn;

            // no changes so far
            modified=false;
            trackName="";
        }
        menuBar.setFocused(false);
    }

    private void openTrack()
    {
        if (confirmDiscard())
        {
            FileBrowser browser;
            browser=new FileBrowser(canvas,Track.getStoreName(),ImageCache.getInstance().getImage(ImageCache.TRACK_ICON));
            // 1 means the dialog was confirmed
            if (canvas.runModal(browser)==1)
            {
                // The name chosen in the browser is used both to load the track and as the later
                // save name.
                track.load(browser.getSelectedEntry().name);

                // show the grid
                trackRenderer.showGrid=gridOn;

                // no changes so far
                modified=false;
                // Later Save calls overwrite this entry without asking.
                trackName=browser.getSelectedEntry().name;

                // start on the new point
                menuCursor=(track.closed ? 2 : 0);
            }
        }
        menuBar.setFocused(false);
    }

    private void saveTrack()
    {
        // saveTrackAs unfocuses the bar itself, hence the early return.
        if (trackName.equals(""))
        {
            // no name loaded or previously saved
            // show the save as dialog
            saveTrackAs();
            return;
        }
        else
        {
            // The bookkeeping runs only when track.save reports success, so a failed write leaves
            // modified true for confirmDiscard to see.
            if (track.save(trackName)) saveTrackNamed(trackName);
        }
        menuBar.setFocused(false);
    }

    private void saveTrackAs()
    {
        SaveFileScreen saveScreen=new SaveFileScreen(canvas,Track.getStoreName(),ImageCache.getInstance().getImage(ImageCache.TRACK_ICON));
        // 1 means the save dialog was confirmed.
        if (canvas.runModal(saveScreen)==1)
        {
            if (track.save(saveScreen.fileName)) saveTrackNamed(saveScreen.fileName);
        }
        menuBar.setFocused(false);
    }

    private void saveTrackNamed(String name)
    {
        // mark unmodified
        modified=false;

        // save the name of the currently loaded track
        trackName=name;

        // if this file was loaded, reset the timer
        if(canvas.timer.name.equals(trackName)) canvas.timer.reset();

        // remove the stored records for this track name
        SettingsRecords settings=SettingsRecords.load();
        // Removes the stored records filed under this name, then writes the settings back.
        settings.removeByName(trackName);
        settings.save();
    }

    private void reverseTrack()
    {
        menuBar.setFocused(false);

        // reverse
        track.reverse();

        // show the grid
        trackRenderer.showGrid=gridOn;

        // changes made
        modified=true;

        // fix the selected point
        if (track.closed)
        {
            // A closed track keeps point 0 and maps i to count−i, so with 10 points 3 becomes 7;
            // an open track maps i to count−1−i, so 3 becomes 6.
            if (selectedPoint>=1 && selectedPoint<track.getPointCount())
                selectedPoint=track.getPointCount()-selectedPoint;
        }
        else
        {
            if (selectedPoint>=0 && selectedPoint<track.getPointCount())
                selectedPoint=track.getPointCount()-1-selectedPoint;
        }
    }

    private void clearPoints()
    {
        menuBar.setFocused(false);
        MessageDialog messageDialog=new MessageDialog(
            canvas,
            "Remove all points, intermediates and speed trap?",
            true,false
        );
        // 1 means yes
        if (canvas.runModal(messageDialog)==1)
        {
            // clear
            track.clear();

            // show the grid
            trackRenderer.showGrid=gridOn;

            // changes made
            modified=true;

            // unselect selected point
            selectedPoint=-1;
        }

    }

    private void editProperties()
    {
        TrackPropertiesScreen propertiesScreen=new TrackPropertiesScreen(canvas);
        // The screen edits an integer width, so a fractional width comes back truncated, and only
        // if the dialog is confirmed.
        propertiesScreen.trackName=track.name;
        propertiesScreen.trackWidth=(int)track.width;
        if (canvas.runModal(propertiesScreen)==1)
        {
            // copy properties
            track.name=propertiesScreen.trackName;
            track.width=propertiesScreen.trackWidth;

            // show the grid
            trackRenderer.showGrid=gridOn;

            // changes made
            modified=true;
        }
        menuBar.setFocused(false);
    }

    private void toggleGrid()
    {
        menuBar.setFocused(false);
        // Only the view changes, so modified is left alone.
        gridOn=!gridOn;
        trackRenderer.showGrid=gridOn;
    }

    private void editDimensions()
    {
        TuningScreen tuningScreen=new TuningScreen(canvas);
        // Edits static Track settings, not this track; onHide saves them through
        // Track.saveSettings.
        tuningScreen.samplingDistance=Track.getMinSpacing();
        tuningScreen.closingDistance=Track.getCloseDistance();
        if (canvas.runModal(tuningScreen)==1)
        {
            Track.setMinSpacing(tuningScreen.samplingDistance);
            Track.setCloseDistance(tuningScreen.closingDistance);
        }
        menuBar.setFocused(false);
    }

    //
    // helper methods
    //

    private boolean confirmDiscard()
    {
        // prompt for save
        if (modified)
        {
            // Result 1 means yes, 3 means no, and anything else means cancel.
            MessageDialog messageDialog=new MessageDialog(canvas,"Save changes?",true,true);
            int result=canvas.runModal(messageDialog);
            // 1 means yes, 3 means no
            if (result==1)
            {
                // save it; a cancelled or failed save keeps the changes
                saveTrack();
                // modified is the only sign that saveTrack actually wrote the file.
                return !modified;
            }
            else if (result==3)
            {
                // discard changes
                return true;
            }
            // cancel, don't lose data
            return false;
        }
        // Nothing is unsaved, so continuing loses no work.
        return true;
    }
}
