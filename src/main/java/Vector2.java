/**
 * A double-precision 2D vector, built from coordinates or from the meter offsets between two
 * GeoPoint values; every operation except normalize returns a new vector.
 */
public final class Vector2
{
	public double x, y;

	public Vector2(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2(GeoPoint a, GeoPoint b)
	{
		this.x = b.deltaXMeters(a);
		this.y = b.deltaYMeters(a);
	}

	public final Vector2 scale(double factor)
	{
		return new Vector2(this.x * factor, this.y * factor);
	}

	private double length()
	{
		return Math.sqrt(x * x + y * y);
	}

	public final Vector2 negate()
	{
		return new Vector2(-this.x, -this.y);
	}

	public final void normalize()
	{
		double len = length();
		if(len > 0)
		{
			this.x /= len;
			this.y /= len;
		}
	}

	public final Vector2 perpendicular()
	{
		return new Vector2(-this.y, this.x);
	}

	/**
	 * The z part of the 2D cross product: (1,0) with (0,1) gives 1.
	 */
	public static double cross(Vector2 a, Vector2 b)
	{
		return a.x * b.y - b.x * a.y;
	}
}
