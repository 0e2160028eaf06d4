import java.util.Vector;

/**
 * Times a run as a list of segments, one TimingBuffer per lap. Each lap's SplitTimes fills as
 * split lines are crossed, and a new segment starts when it is full.
 */
public final class LapTimer
{
    /**
     * Immediate mode starts in startRun. Armed mode waits for startIfArmed. Lap-line mode waits
     * until the start line is crossed.
     */
    public static int modeImmediate=0;
    public static int modeArmed=1;
    public static int modeLapLine=2;

    private int lineIndex;
    public boolean running;

    private Vector segments;
    private long startTime;
    private long segmentStart;
    public int startOfDayMillis;
    private int mode;
    private boolean lineCrossed;

    private SplitTimes splitTemplate;
    private SplitTimes personalBest;
    private SplitTimes sessionBest;

    public LapTimer(int lineIndex,SplitTimes splitTemplate)
    {
        // set the line to wait for at the beginning
        this.lineIndex=lineIndex;

        segments=new Vector();

        // not running by default
        running=false;

        // set up the best times
        this.splitTemplate=splitTemplate;
        // The personal best starts as the given template. The session best starts as the shared
        // empty marker, which any complete lap beats.
        this.personalBest=this.splitTemplate;
        this.sessionBest=SplitTimes.getEmpty();
    }

    public synchronized int segmentCount()
    {
        return segments.size();
    }

    public int finishedSegments()
    {
        int ssize=segmentCount();
        if (ssize>0)
        {
            // The last segment counts only once it is full, so a lap in progress is left out.
            if (!lastSegment().lap.isFull()) ssize--;
        }
        return ssize;
    }

    public TimingBuffer segmentAt(int index)
    {
        return (TimingBuffer)segments.elementAt(index);
    }

    public synchronized TimingBuffer lastSegment()
    {
        return (TimingBuffer)segments.lastElement();
    }

    //
    // control functions
    //

    public void startRun(int startOfDay,int newMode,boolean lineCrossed)
    {
        // clear current run
        segments.removeAllElements();
        // In armed or lap-line mode running stays false, so the segment exists but nothing is
        // recorded yet.
        addSegment(startOfDay);

        // set the mode
        mode=newMode;

        // save the line crossed state
        this.lineCrossed=lineCrossed;

        // are we starting now?
        if (mode==modeImmediate)
        {
            running=true;
            startTime=RaceCanvas.getInstance().getAdjustedTime();
        }
    }

    public void startIfArmed(int startOfDay)
    {
        if (running) return;

        // start if we are just waiting for the gps to
        // sync the time
        if (mode==modeArmed)
        {
            startRun(startOfDay,modeImmediate,lineCrossed);
        }
    }

    public int elapsedMillis()
    {
        if (!running) return 0;

        long currentTime=RaceCanvas.getInstance().getAdjustedTime();
        return (int)(currentTime-startTime);
    }

    public synchronized void updateCurrentTime()
    {
        if (!running) return;

        // get the segment time
        int time=(int)(RaceCanvas.getInstance().getAdjustedTime()-segmentStart);

        // set it on the current lap
        lastSegment().lap.setCurrentTime(time);
    }

    /**
     * Times of day are in ms. A segment crossing midnight gets one day added, e.g. start
     * 86,390,000 and now 5,000 gives 15,000 ms.
     */
    private synchronized void setSegmentTime(int startOfDay)
    {
        if (!running) return;

        // calculate the segment time
        if (startOfDay<startOfDayMillis) startOfDay+=(24*60*60*1000);

        // set it on the current lap
        lastSegment().lap.setCurrentTime(startOfDay-startOfDayMillis);
    }

    public synchronized void checkLineCrossed(int lineIndex)
    {
        // make sure race is started
        if (!running)
        {
            // if the mode is waiting for the line
            // and this is the right line, start the timer
            if (mode==modeLapLine && lineIndex==this.lineIndex) startRun(0,modeImmediate,true);
            return;
        }

        // if we haven't crossed the line yet
        // record it and return
        if (!lineCrossed)
        {
            // did we cross it this time?
            if (lineIndex==this.lineIndex)
            {
                lineCrossed=true;
            }
            return;
        }

        // calculate the time
        int startOfDay=startOfDayMillis+(int)(RaceCanvas.getInstance().getAdjustedTime()-segmentStart);
        // Time of day is the segment's start of day plus the elapsed adjusted time, wrapped to
        // stay below 86,400,000 ms.
        if (startOfDay>=(24*60*60*1000)) startOfDay-=(24*60*60*1000);

        // record this split
        recordSplit(lineIndex,startOfDay);
    }

    /**
     * Starting from the line sets lineCrossed, so the next crossing records. Otherwise the first
     * crossing of the start line only arms recording.
     */
    public synchronized void recordSplit(int lineIndex,int startOfDay)
    {
        // make sure race is started
        if (!running)
        {
            // if the mode is waiting for the line
            // and this is the right line, start the timer
            if (mode==modeLapLine && lineIndex==this.lineIndex) startRun(startOfDay,modeImmediate,true);
            return;
        }

        // if we haven't crossed the line yet
        // record it and return
        if (!lineCrossed)
        {
            // did we cross it this time?
            if (lineIndex==this.lineIndex)
            {
                lineCrossed=true;
            }
            return;
        }

        // set the time
        setSegmentTime(startOfDay);

        // set all splits up to the one we need
        TimingBuffer lastSegment=lastSegment();
        // Splits are 1-based. Splits missed since the last one are recorded as skips and the time
        // goes on lineIndex, e.g. count 1 and lineIndex 4 skips splits 2 and 3 and times split 4.
        int split=lastSegment.lap.count;
        while (split<lineIndex)
        {
            // record the current time
            if (split==lineIndex-1)
            {
                split=lastSegment.lap.recordTime();
            }
            else
            {
                split=lastSegment.lap.recordSkip();
            }

            // set the best time and speed displays for the split
            lastSegment.setRecord(split,personalBest);
            lastSegment.setBest(split,sessionBest);
        }

        // is this segment full?
        if (lastSegment.lap.isFull())
        {
            // check it's a valid run
            if (lastSegment.lap.isComplete())
            {
                // finished the lap, check against best times
                if (lastSegment.lap.isFasterThan(personalBest))
                {
                    // new personal best time
                    personalBest=lastSegment.lap;
                    // Only laps with no skipped split can become a best, and a new personal best
                    // is also the session best.
                    sessionBest=lastSegment.lap;
                }
                else if (lastSegment.lap.isFasterThan(sessionBest))
                {
                    // it's a session best, but not enough for a personal best
                    // set session best time only
                    sessionBest=lastSegment.lap;
                }
            }

            // create a new segment which starts
            // at the current time
            addSegment(startOfDay);
        }
    }

    public synchronized void setTrapSpeed(double speed)
    {
        if (!running) return;

        lastSegment().lap.trySetTrapSpeed(speed);
    }

    //
    // helper methods
    //

    private void addSegment(int startOfDay)
    {
        // create the new segment
        TimingBuffer newSegment=new TimingBuffer(lineIndex);
        // Each segment is built with the start line's index and shows the current bests from split
        // 0.
        newSegment.setRecord(0,personalBest);
        newSegment.setBest(0,sessionBest);
        segments.addElement(newSegment);

        // save the new segment start time
        segmentStart=RaceCanvas.getInstance().getAdjustedTime();
        startOfDayMillis=startOfDay;
    }
}
