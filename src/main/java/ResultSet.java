/*
 * Holds one session's runs, each a SplitTimes, together with title, location, notes and date, and
 * stores them in the "Results" store. The lap count is read from runs[0] and save writes a single
 * count for all runs. getBestRun and getBestRunAt choose only among complete runs, and
 * computeBestRun builds a theoretical run from the fastest split at each position. load reads the
 * fields in the order save writes them: three strings, the date as a long, lap count, run count,
 * then each run's lap times and trap speed.
 */
import java.util.Date;

public final class ResultSet
{
	private SplitTimes[] runs;
	
	public String title;
	public String location;
	public String notes;
	public Date date;
	
	public ResultSet()
	{
		runs = null;
		
		title = "";
		location = "";
		notes = "";
		date = new Date();
	}
	
	public final String getDateText()
	{
		String text;
		
		text = date.toString();
		
		// # SUN MAY 04 00:00:00 GMT 2008
		return text.substring(4,10) + ", " + text.substring(text.length() - 4);
	}

	public final int getLapCount()
	{
		if(runs != null)
			return runs[0].size();
		else
			return 0;
	}
	
	public final int getRunCount()
	{
		if(runs != null)
			return runs.length;
		else
			return 0;
	}
	
	public final void setRunCount(int count)
	{
		// Creates empty slots; each one must be filled with setRun before the best-run methods,
		// which call a method on every element.
		runs = new SplitTimes[count];
	}
	
	public final SplitTimes getRun(int index)
	{
		return runs[index];
	}
	
	public final void setRun(int index, SplitTimes value)
	{
		runs[index] = value;
	}
	
	public final SplitTimes getBestRun()
	{
		// Find the best run
		
		int best = -1;
		
		for(int i=0; i<runs.length; i++)
		{
			if(!runs[i].isComplete())
				continue;
			
			// The first complete run becomes the candidate; a later run replaces it only when
			// isFasterThan reports true.
			if(best < 0)
			{
				best = i;
			}
			else
			{
				if(runs[i].isFasterThan(runs[best]))
				{
					best = i;
				}
			}
		}

		if(best >= 0)
			return runs[best];
		else
			return SplitTimes.getEmpty();
	}

	public final SplitTimes getBestRunAt(int index)
	{
		int best = -1;
		
		for(int i=0; i<runs.length; i++)
		{
			if(!runs[i].isComplete())
				continue;

			if(best < 0)
			{
				best = i;
			}
			else
			{
				// Compares runs by their split at this one position only, not by the whole run.
				if(runs[i].isDeltaFasterAt(runs[best], index))
				{
					best = i;
				}
			}
		}

		if(best >= 0)
			return runs[best];
		else
			return SplitTimes.getEmpty();
	}

	/**
	 * Returns best times from all the runs composed into one theoretical run.
	 * 
	 * Note: This is not the best lap time, this is more like best sector time,
	 * since the sector counting can cross several laps.
	 * @return Best run composition
	 */
	public final SplitTimes computeBestRun()
	{
		int lapCount;
		SplitTimes best;
		
		lapCount = runs[0].size();
		
		best = SplitTimes.create(lapCount);
		
		// Positions run from 1 to lapCount, matching timeAt(l + 1) in save. Each best split is
		// added to the running time before recordTime, so splits of 60 and 62 are recorded as 60
		// and 122. A position with no complete run is skipped, and an incomplete result is
		// replaced by getEmpty.
		for(int i=1; i <= lapCount; i++)
		{
			SplitTimes next;
			
			next = getBestRunAt(i);
			
			if(next == SplitTimes.getEmpty())
				best.recordSkip();
			else {
				
				best.setCurrentTime( best.currentTime + getBestRunAt(i).splitDelta(i));
				best.recordTime();
			}
		}
		
		if(best.isComplete())
			return best;
		else
			return SplitTimes.getEmpty();
	}
	
	public final boolean hasTrapSpeed()
	{
		boolean result = false;
		
		for(int i=0; i<runs.length; i++)
		{
			if(runs[i].hasTrapSpeed())
				result = true;
		}
		
		return result;
	}
	
	public final double getMaxTrapSpeed()
	{
		double maxSpeed = 0.0;
		
		for(int i=0; i<runs.length; i++)
		{
			// Starts at 0.0, so the result is 0.0 when no run has a positive trap speed.
			if(runs[i].trapSpeed > maxSpeed)
				maxSpeed = runs[i].trapSpeed;
		}
		
		return maxSpeed;
	}
	
	public static ResultSet load(String name)
	{
		ResultSet result;
		SettingsStore store;

		store = SettingsStore.open(getStoreName(), name);
		
		if(store != null)
		{
			result = new ResultSet();

			result.title = store.readString();
			result.location = store.readString();
			result.notes = store.readString();
			// The date is stored as milliseconds since the epoch.
			result.date = new Date(store.readLong());
			
			int lapCount = store.readInt();
			int runCount = store.readInt();
			
			result.runs = new SplitTimes[runCount];
			
			for(int r=0; r<runCount; r++)
			{
				SplitTimes run;
				// Each stored lap time is set as the current time and then recorded, rebuilding
				// the run in the order it was recorded.
				run = new SplitTimes(lapCount);

				for(int l=0; l<lapCount; l++)
				{
					int time = store.readInt();
					run.setCurrentTime(time);
					run.recordTime();
				}
				
				run.trySetTrapSpeed(store.readDouble());
				
				result.runs[r] = run;
			}
			
			store.close();
		}	
		else
		{
			result = null;
		}
		
		return result;
	}

	public final boolean save(String recordName)
	{
		boolean result;
		SettingsStore store;

		// Check whether do we have proper extension
		
		String name = new String(recordName).toLowerCase();
		if(!name.endsWith(".ltr"))
			recordName = recordName + ".ltr";

		// A null store means the record could not be created, and save returns false.
		store = SettingsStore.create(getStoreName(), recordName);
		if(store != null)
		{
			store.writeString(this.title);
			store.writeString(this.location);
			store.writeString(this.notes);
			store.writeLong(this.date.getTime());
			
			store.writeInt(getLapCount());
			store.writeInt(getRunCount());
			
			for(int r=0; r<getRunCount(); r++)
			{
				for(int l=0; l<getLapCount(); l++)
				{
					store.writeInt(runs[r].timeAt(l + 1));
				}
				
				store.writeDouble(runs[r].trapSpeed);
			}
			
			store.close();
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	public static String getStoreName()
	{
		return "Results";
	}
}
