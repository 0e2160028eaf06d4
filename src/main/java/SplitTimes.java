/**
 * Split times of one lap in ms, indexed 1-based by split. A time of -1 marks a skipped split,
 * count is the number recorded, and a trapSpeed of -1 means unset.
 */
public final class SplitTimes
{
    public static int modeColon=0;
    public static int modeApostrophe=1;
    public static int modeQuote=2;

    public int currentTime=0;
    private int[] times;
    public int count;
    public double trapSpeed;

    private static int separatorMode=modeApostrophe;
    private static SplitTimes empty=null;

    //
    // constructor
    //

    public SplitTimes(int size)
    {
        times=new int[size];
        for (int i=0;i<times.length;i++) times[i]=0;
        count=0;
        trapSpeed=-1.0;
    }

    //
    // getters
    //

    public int size()
    {
        return times.length;
    }

    /**
     * split must be in 1..size; 0 is out of range.
     */
    public int timeAt(int split)
    {
        return times[split-1];
    }

    /**
     * Time between this split and the nearest earlier recorded one. With times {30000, -1, 95000},
     * splitDelta(3) passes over split 2 and gives 65000. With no earlier recorded split it is the
     * time itself, and it is -1 if this split was skipped.
     */
    public int splitDelta(int split)
    {
        return deltaBetween(split,split-1);
    }

    //
    // helpers
    //

    private int deltaBetween(int split1,int split2)
    {
        // the split itself must be valid
        if (times[split1-1]==-1) return -1;

        // if this is the first one
        // it is the lap time itself
        if (split2<1) return times[split1-1];

        // if any of the splits up to
        // this one is invalid, try again
        // with the previous one
        if (times[split2-1]==-1) return deltaBetween(split1,split2-1);

        // these are correct
        return (times[split1-1]-times[split2-1]);
    }

    //
    // public methods
    //

    public int recordTime()
    {
        // Once full, further calls change nothing and return the same count. Otherwise the result
        // is the 1-based number of the split just filled.
        if (count<times.length)
        {
            times[count]=currentTime;
            count++;
        }
        return count;
    }

    public int recordSkip()
    {
        if (count<times.length)
        {
            times[count]=-1;
            count++;
        }
        return count;
    }

    public boolean hasTrapSpeed()
    {
        if (trapSpeed>=0.0) return true;
        return false;
    }

    public boolean trySetTrapSpeed(double speed)
    {
        if (!hasTrapSpeed())
        {
            // Only the first speed is kept.
            trapSpeed=speed;
            return true;
        }
        return false;
    }

    public static SplitTimes create(int size)
    {
        return new SplitTimes(size);
    }

    /**
     * Ignored once full, so a finished lap keeps its final time.
     */
    public void setCurrentTime(int currentTime)
    {
        // don't update when it's full
        if (count==times.length) return;

        // set the current time
        this.currentTime=currentTime;
    }

    /**
     * Spaced form. For example, 83,045 ms in apostrophe mode gives "1 ' 23 . 045"; milliseconds
     * always take three digits.
     */
    public String toString()
    {
        // don't show an empty marker
        if (this==empty) return "";

        // show current time
        int minutes=currentTime/(60*1000);
        int seconds=(currentTime%(60*1000))/1000;
        int milliseconds=currentTime%1000;

        String ss1=new StringBuffer().append(minutes).toString();
        String ss2=new StringBuffer().append(seconds).toString();
        if (ss2.length()<2) ss2=new StringBuffer().append("0").append(ss2).toString();

        String ss3=new StringBuffer().append(milliseconds).toString();
        if (ss3.length()<2) ss3=new StringBuffer().append("00").append(ss3).toString();
        else if (ss3.length()<3) ss3=new StringBuffer().append("0").append(ss3).toString();

        return(
            new StringBuffer()
                .append(ss1)
                .append(" ")
                .append(minuteSeparator())
                .append(" ")
                .append(ss2)
                .append(" ")
                .append(secondSeparator())
                .append(" ")
                .append(ss3)
            .toString()
        );
    }

    /**
     * Same fields without spaces, e.g. "1'23.045".
     */
    public String formatCompact()
    {
        // don't show an empty marker
        if (this==empty) return "";

        // show current time
        int minutes=currentTime/(60*1000);
        int seconds=(currentTime%(60*1000))/1000;
        int milliseconds=currentTime%1000;

        String ss1=new StringBuffer().append(minutes).toString();
        String ss2=new StringBuffer().append(seconds).toString();
        if (ss2.length()<2) ss2=new StringBuffer().append("0").append(ss2).toString();

        String ss3=new StringBuffer().append(milliseconds).toString();
        if (ss3.length()<2) ss3=new StringBuffer().append("00").append(ss3).toString();
        else if (ss3.length()<3) ss3=new StringBuffer().append("0").append(ss3).toString();

        return(
            new StringBuffer()
                .append(ss1)
                .append(minuteSeparator())
                .append(ss2)
                .append(secondSeparator())
                .append(ss3)
            .toString()
        );
    }

    /**
     * times selects the cumulative time; otherwise the gap from the previous recorded split is
     * used. Minutes drop out under one minute and seconds are then unpadded: 9,500 gives "9.500"
     * and 65,007 gives "1'05.007". A skipped split gives "".
     */
    public String formatSplit(int split,boolean times)
    {
        int stime;

        if (times) stime=timeAt(split);
        else stime=splitDelta(split);

        // make sure time exists
        if (stime==-1) return "";

        // show current time
        int minutes=stime/(60*1000);
        int seconds=(stime%(60*1000))/1000;
        int milliseconds=stime%1000;

        String ss1=(minutes>0 ? new StringBuffer().append(minutes).append(minuteSeparator()).toString() : "");
        String ss2=new StringBuffer().append(seconds).toString();
        if (minutes>0 && ss2.length()<2) ss2=new StringBuffer().append("0").append(ss2).toString();
        ss2=new StringBuffer().append(ss2).append(secondSeparator()).toString();

        String ss3=new StringBuffer().append(milliseconds).toString();
        if (ss3.length()<2) ss3=new StringBuffer().append("00").append(ss3).toString();
        else if (ss3.length()<3) ss3=new StringBuffer().append("0").append(ss3).toString();

        return(
            new StringBuffer()
                .append(ss1)
                .append(ss2)
                .append(ss3)
            .toString()
        );
    }

    /**
     * Signed difference from the other lap at this split; zero shows as "+".
     */
    public String formatDelta(SplitTimes other,int split)
    {
        // if the time doesn't exist then return
        if (times[split-1]==-1) return "";

        int stime=deltaAgainst(other,split);
        int plus=1;
        if (stime<0)
        {
            plus=-1;
            stime=-stime;
        }

        // show current time
        int minutes=stime/(60*1000);
        int seconds=(stime%(60*1000))/1000;
        int milliseconds=stime%1000;

        String ssign=(plus>0 ? "+ " : "- ");
        String ss1=(minutes>0 ? new StringBuffer().append(minutes).append(" ").append(minuteSeparator()).append(" ").toString() : "");
        String ss2=new StringBuffer().append(seconds).toString();
        if (minutes>0 && ss2.length()<2) ss2=new StringBuffer().append("0").append(ss2).toString();
        ss2=new StringBuffer().append(ss2).append(" ").append(secondSeparator()).append(" ").toString();

        String ss3=new StringBuffer().append(milliseconds).toString();
        if (ss3.length()<2) ss3=new StringBuffer().append("00").append(ss3).toString();
        else if (ss3.length()<3) ss3=new StringBuffer().append("0").append(ss3).toString();

        return(
            new StringBuffer()
                .append(ssign)
                .append(ss1)
                .append(ss2)
                .append(ss3)
            .toString()
        );
    }

    public String formatDeltaCompact(SplitTimes other,int split)
    {
        // if the time doesn't exist then return
        if (times[split-1]==-1) return "";

        int stime=deltaAgainst(other,split);
        int plus=1;
        if (stime<0)
        {
            plus=-1;
            stime=-stime;
        }

        // show current time
        int minutes=stime/(60*1000);
        int seconds=(stime%(60*1000))/1000;
        int milliseconds=stime%1000;

        String ssign=(plus>0 ? "+" : "-");
        String ss1=(minutes>0 ? new StringBuffer().append(minutes).append(minuteSeparator()).toString() : "");
        String ss2=new StringBuffer().append(seconds).toString();
        if (minutes>0 && ss2.length()<2) ss2=new StringBuffer().append("0").append(ss2).toString();
        ss2=new StringBuffer().append(ss2).append(secondSeparator()).toString();

        String ss3=new StringBuffer().append(milliseconds).toString();
        if (ss3.length()<2) ss3=new StringBuffer().append("00").append(ss3).toString();
        else if (ss3.length()<3) ss3=new StringBuffer().append("0").append(ss3).toString();

        return(
            new StringBuffer()
                .append(ssign)
                .append(ss1)
                .append(ss2)
                .append(ss3)
            .toString()
        );
    }

    private int deltaAgainst(SplitTimes other,int split)
    {
        if (times[split-1]==-1) return 0;
        // When the other lap lacks or skipped this split, the full time is the difference.
        if (other.count<split || other.times[split-1]==-1) return times[split-1];
        return (times[split-1]-other.times[split-1]);
    }

    //
    // comparative helpers (for complete segments primarily)
    //

    public boolean isFasterThan(SplitTimes other)
    {
        // this one isn't complete, can't compare
        if (!isComplete()) return false;

        // if nothing yet, it's faster
        if (other.currentTime==0) return true;

        // if the lap time is faster than
        // the other one then this is true
        if (currentTime<other.currentTime) return true;

        // A currentTime of 0, as on the empty marker, counts as no time, so any complete lap beats
        // it. Equal times are not faster.
        return false;
    }

    /**
     * Cumulative comparison; a lap with any skipped split up to this one never counts as faster.
     */
    public boolean isFasterAt(SplitTimes other,int split)
    {
        // if we don't have this split
        // there's no point comparing
        if (!hasTimesUpTo(split)) return false;

        // if there's no time yet, we're faster
        if (other.count<split) return true;

        // if the time is less, than we're faster
        if (times[split-1]<other.times[split-1]) return true;

        // we must be slower on this split
        return false;
    }

    /**
     * Compares the per-split gaps instead, with the same skip rules.
     */
    public boolean isDeltaFasterAt(SplitTimes other,int split)
    {
        // if we don't have the split time
        // there's no point comparing
        if (!hasTimesUpTo(split)) return false;

        // if there's no time yet, we're faster
        if (other.count<split) return true;

        // if the time is less, than we're faster
        if (splitDelta(split)<other.splitDelta(split)) return true;

        // we must be slower on this split
        return false;
    }

    public boolean isFull()
    {
        if (count==times.length) return true;
        return false;
    }

    /**
     * True when no recorded split was skipped; with nothing recorded it is true.
     */
    public boolean isComplete()
    {
        return hasTimesUpTo(count);
    }

    /**
     * end must not exceed size.
     */
    public boolean hasTimesUpTo(int end)
    {
        for (int i=0;i<end;i++)
        {
            if (times[i]==-1) return false;
        }
        return true;
    }

    //
    // static methods
    //

    public static SplitTimes getEmpty()
    {
        // Created once and shared. toString and formatCompact compare by identity, so this
        // instance prints as "".
        if (empty==null) empty=create(1);
        return empty;
    }

    public static void setSeparatorMode(int mode)
    {
        // Static, so it changes the format of every instance. Colon mode gives 1:23.045,
        // apostrophe mode 1'23.045, and quote mode 1'23"045.
        separatorMode=mode;
    }

    private static String minuteSeparator()
    {
        return (separatorMode==modeColon ? ":" : "'");
    }

    private static String secondSeparator()
    {
        return (separatorMode==modeQuote ? "\"" : ".");
    }
}
