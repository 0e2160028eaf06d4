import java.util.Vector;

/**
 * An ordered list of GeoPoint samples that may close back onto its first point. marks holds point
 * indices, kept ascending and unique by addMark. trapIndex is a point index, or -1 for none.
 */
public final class Track
{
	public String name;
	public Vector points; //of GeoPoint
	public boolean closed;
	public double width;
	public int[] marks;
	public int trapIndex;

	/**
	 * Shared by all tracks. load replays points through addPoint with the current values, so
	 * changing them alters which stored points survive.
	 */
	public static int minSpacing = 10;
	public static int closeDistance = 10;

	public Track()
	{
		name = "Unnamed";
		points = new Vector();
		closed = false;
		width = 10;

		marks = null;
		trapIndex = -1;
	}
	
	/**
	 * Returns track length in meters.
	 */
	public final double getLength()
	{
		double length = 0;
		
		for(int i = 1; i < points.size(); i++)
		{
			GeoPoint src, dst;
			src = (GeoPoint) points.elementAt(i - 1);
			dst = (GeoPoint) points.elementAt(i);
			length += dst.distanceTo(src);
		}

		// With only two points the closing leg would repeat the single segment, so it is counted
		// only from three points up.
		if(closed && points.size() > 2)
		{
			GeoPoint src, dst;
			src = (GeoPoint) points.lastElement();
			dst = (GeoPoint) points.firstElement();
			length += dst.distanceTo(src);
		}
		
		return length;
	}
	
	/**
	 * Returns false and stores nothing when the point is within minSpacing of the last one. Once
	 * three points exist, a point within closeDistance of the first sets closed and is not stored
	 * itself.
	 */
	public final boolean addPoint(GeoPoint point)
	{
		if(points.size() > 0)
		{
			GeoPoint previous = (GeoPoint) points.lastElement();
			// Don't add points closer than minSpacing from the last point.
			if(point.distanceTo(previous) < minSpacing)
				return false;
		}

		if(points.size() > 2)
		{
			GeoPoint firstPoint = (GeoPoint) points.firstElement();
			// A point closer than closeDistance to the first point closes the track.
			if(point.distanceTo(firstPoint) < closeDistance)
			{
				// We have a closed track
				closed = true;
				return true;
			}
		}
		
		points.addElement(point);
		return true;
	}
	
	public final void clear()
	{
		points.removeAllElements();
		closed = false;
		
		marks = null;
		trapIndex = -1;
	}

	public final int getPointCount()
	{
		return points.size();
	}
	
	public final GeoPoint getPoint(int index)
	{
		return (GeoPoint) points.elementAt(index);
	}

	/*
	 * Return direction vector for point at 'index'
	 */
	private Vector2 segmentAt(int index)
	{
		Vector2 segment;
		
		if(index < points.size() - 1)
		{
			segment = new Vector2(getPoint(index), getPoint(index + 1)); 
		}
		else
		{
			if(closed)
			{
				segment =new Vector2(getPoint(index), getPoint(0));
			}
			else if(index > 0)
			{
				segment = new Vector2(getPoint(index - 1), getPoint(index));
			}
			else 
			{
				segment =new Vector2(0.0, 0.0);
			}
		}

		segment.normalize();

		return segment;
	}
	

	public final int getMarkCount()
	{
		if(marks != null)
			return marks.length;
		else
			return 0;
	}
	
	/**
	 * Inserts in ascending order and returns false for a duplicate. Example: marks {2, 5, 9},
	 * adding 6 gives index 2, shifts 9 up and yields {2, 5, 6, 9}.
	 */
	public final boolean addMark(int mark)
	{
		int index = 0;
		
		if(marks != null)
		{
			// Check whether mark is already there
			
			for(int i = 0; i < marks.length; i++)
			{
				if(marks[i] == mark)
					return false;
			}
			
			// Allocate and copy
			
			int[] oldMarks = marks;
			marks = new int[oldMarks.length + 1];

			for(int i = 0; i < oldMarks.length; i++)
				marks[i] = oldMarks[i];

			// Because marks are sorted, index stops at the first value not below mark, which is
			// the count of smaller values.
			for(int i = 0; i < marks.length - 1; i++)
			{
				if(mark > marks[index])
					index++;
			}

			// Shift it up
			for(int i = marks.length - 2; i >= index; i--)
				marks[i + 1] = marks[i];
		}
		else
		{
			marks = new int[1];
		}
		
		marks[index] = mark;
		
		return true;
	}
	
	/**
	 * index is a slot in marks, not a point index, and marks must be non-null. Removing the only
	 * mark sets marks to null, so getMarkCount returns 0.
	 */
	public final boolean removeMark(int index)
	{
		if(index < 0 || index >= marks.length)
			return false;
		
		if(marks.length > 1)
		{
			// Shifting down first leaves a duplicate at the end, which the shorter copy drops.
			for(int i = index; i < marks.length - 1; i++)
			{
				marks[i] = marks[i + 1];
			}
	
			// Allocate and copy
			int[] oldMarks = marks;
			marks = new int[oldMarks.length - 1];

			for(int i = 0; i < marks.length; i++)
				marks[i] = oldMarks[i];
		}
		else
		{
			marks = null;
		}
		
		return true;
	}
	
	public final int getMark(int index)
	{
		return marks[index];
	}
	
	public final boolean hasTrap()
	{
		if(trapIndex >= 0 && trapIndex < points.size())
			return true;
		else
			return false;
	}
	
	/**
	 * Unlike clear, this also restores the default width. name is kept.
	 */
	public final void reset()
	{
		points.removeAllElements();
		closed = false;
		width = 10;

		marks = null;
		trapIndex = -1;
	}
	
	/**
	 * An open track maps point i to n-1-i. A closed track keeps point 0 as the start and maps i to
	 * n-i, so for n = 5 the order becomes 0, 4, 3, 2, 1. Marks and trapIndex follow the same
	 * mapping.
	 */
	public final void reverse()
	{
		// The snapshot is needed because setElementAt overwrites points that are still to be read.
		GeoPoint[] newPoints = new GeoPoint[points.size()];

		// Copy the points
		
		for(int i = 0; i < points.size(); i++)
			newPoints[i] = (GeoPoint) points.elementAt(i);
	
		int[] newMarks = null;
		
		// Copy marks
		
		if(marks != null)
		{
			newMarks = new int[marks.length];
			for(int i = 0; i < marks.length; i++)
				newMarks[i] = marks[i];
		}
	
		// Copy the points in reverse order
		
		if(closed)
		{
			for(int i = 1; i < newPoints.length; i++)
			{
				points.setElementAt(newPoints[newPoints.length - i], i);
				if(marks != null)
				{
					// Find marks
					for(int m = 0; m < marks.length; m++)
					{
						if(marks[m] == newPoints.length - i)
							newMarks[m] = i;
					}
				}
			}

			if(trapIndex >= 1 && trapIndex < points.size())
				trapIndex = points.size() - trapIndex;
		}
		else
		{
			for(int i = 0; i < newPoints.length; i++)
			{
				points.setElementAt(newPoints[newPoints.length - 1 - i], i);
				if(marks != null)
				{
					// Find marks
					for(int m = 0; m < marks.length; m++)
					{
						if(marks[m] == newPoints.length - 1 - i)
							newMarks[m] = i;
					}
				}
			}
			
			if(trapIndex >= 0 && trapIndex < points.size())
				trapIndex = points.size() - 1 - trapIndex;
		}

		// Apply the remapped marks, then reverse their order
		if(marks != null)
		{
			for(int i = 0; i < marks.length; i++)
				marks[i] = newMarks[i];

			// Remapping turns ascending marks into descending ones. Swapping restores the order
			// addMark relies on. A mark on point 0 of a closed track stays first.
			int first = (closed && marks[0] == 0) ? 1 : 0;
			for(int i = 0; i < (marks.length - first) / 2; i++)
			{
				int swap = marks[first + i];
				marks[first + i] = marks[marks.length - 1 - i];
				marks[marks.length - 1 - i] = swap;
			}
		}
	}

	/**
	 * Returns the track fraction [0..1] where crossing happens when moving
	 * from 'start' to 'end' locations.
	 * @param start GeoPoint where the crossing begins
	 * @param end GeoPoint where the crossing ends
	 * @return Track's crossing fraction
	 * 
	 * Note, that the fractions are not exactly uniformly spaced. Track point
	 * spacing should be as is about in one interval: 'minSpacing'.
	 */
	public final double crossingFraction(GeoPoint start, GeoPoint end)
	{
		// The last point serves as the gate. It faces along the final segment, or toward point 0
		// when the track is closed.
		return crossingOnSegment(points.size() - 1, start, end);
	}

	public final double crossingFractionAt(int index, GeoPoint start, GeoPoint end)
	{
		return crossingOnSegment(getMark(index), start, end);
	}
	
	public final double crossingAtTrap(GeoPoint start, GeoPoint end)
	{
		return crossingOnSegment(trapIndex, start, end);
	}

	/**
	 * Tests start→end against a gate 3 × width long, centred on point index and perpendicular
	 * to the track there, in metres from that point. Width 10 gives 15 m each side. Returns -1
	 * when there is no crossing within [0, 1] or when it runs against the track direction.
	 */
	private double crossingOnSegment(int index, GeoPoint start, GeoPoint end)
	{
		double length = width * 3.0;
		
		Vector2 segment = segmentAt(index);
		Vector2 perpendicular = segment.perpendicular();

		// Transform only perpendicular vector

		Point2 p1, p2;

		p1 = new Point2(0.0, 0.0);
		p2 = p1.translate(perpendicular.negate().scale(length / 2.0));
		p1 = p1.translate(perpendicular.scale(length / 2.0));

		GeoPoint point = getPoint(index);

		Point2 src = new Point2(start.deltaXMeters(point), start.deltaYMeters(point));
		Point2 dst = new Point2(end.deltaXMeters(point), end.deltaYMeters(point));
		
		double fraction = Point2.segmentIntersection(src, dst, p2, p1);
			
		if(fraction >= 0.0 && fraction <= 1.0)
		{
			// We will test whether crossing was interior->exterior or exterior->interior
			
			Point2 vector;
			
			vector = new Point2(0.0, 0.0);
			vector = vector.translate(segment.scale(10.0));

			// The crossing counts only when end lies on the same side as a point 10 m ahead along
			// the track.
			if(dst.isLeftOf(p2, p1) == vector.isLeftOf(p2, p1))
				return fraction;
			else
				return -1.0;
		}
		else
			return -1.0;
	}
	
	/**
	 * Reads fields in the order save writes them. Points go through addPoint and marks through
	 * addMark, so spacing, sorting and duplicate rules apply. The stored closed flag then
	 * overrides whatever addPoint set.
	 */
	public final boolean load(String name)
	{
		boolean result;
		SettingsStore store;

		
		store = SettingsStore.open(getStoreName(), name);
		if(store != null)
		{
			// Set defaults
			reset();
			
			this.name = store.readString();
			width = store.readDouble();

			int pointCount = store.readInt();

			for(int i=0; i < pointCount; i++)
			{
				double lon = store.readDouble();
				double lat = store.readDouble();
				
				addPoint(new GeoPoint(lon, lat));
			}
			
			this.closed = store.readBoolean();

			int markCount = store.readInt();
			
			for(int i=0; i < markCount; i++)
			{
				int mark = store.readInt();
				addMark(mark);
			}
			
			trapIndex = store.readInt();
			
			store.close();
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Appends ".ltt" unless the name already ends with it, ignoring case.
	 */
	public final boolean save(String recordName)
	{
		boolean result;
		SettingsStore store;

		// Check whether do we have proper extension
		
		String name = new String(recordName).toLowerCase();
		if(!name.endsWith(".ltt"))
			recordName = recordName + ".ltt";

		store = SettingsStore.create(getStoreName(), recordName);
		if(store != null)
		{
			store.writeString(this.name);
			
			store.writeDouble(width);
			
			store.writeInt(getPointCount());
			
			for(int i=0; i < getPointCount(); i++)
			{
				GeoPoint point = getPoint(i);
				store.writeDouble(point.longitude);
				store.writeDouble(point.latitude);
			}
			
			store.writeBoolean(closed);

			store.writeInt(getMarkCount());
			for(int i=0; i < getMarkCount(); i++)
			{
				store.writeInt(getMark(i));
			}
			
			store.writeInt(trapIndex);
			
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
		return "Tracks";
	}

	public static int getMinSpacing()
	{
		return minSpacing;
	}

	public static void setMinSpacing(int value)
	{
		minSpacing = value;
	}

	public static int getCloseDistance()
	{
		return closeDistance;
	}

	public static void setCloseDistance(int value)
	{
		closeDistance = value;
	}

	/**
	 * Without a stored record the current values stay.
	 */
	public static void loadSettings()
	{
		SettingsStore store;

		store = SettingsStore.open("Settings", "Recording");
		if(store != null)
		{
			Track.minSpacing = store.readInt();
			Track.closeDistance = store.readInt();
			store.close();
		}
	}

	public static void saveSettings()
	{
		SettingsStore store;

		store = SettingsStore.create("Settings", "Recording");
		if(store != null)
		{
			store.writeInt(Track.minSpacing);
			store.writeInt(Track.closeDistance);
			store.close();
		}
	}
}
