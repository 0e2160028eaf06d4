/**
 * An integer 3D vector with linear interpolation.
 */
public final class Vector3i
{
	public int x, y, z;

	public Vector3i(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3i()
	{
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}

	/**
	 * Moves step/steps of the way toward other, truncating: from (0,0,0) to (10,20,30) at step 1
	 * of 3 gives (3,6,10).
	 */
	public final Vector3i interpolate(Vector3i other, int step, int steps)
	{
		Vector3i result = new Vector3i();
		result.x = this.x + step * (other.x - this.x) / steps;
		result.y = this.y + step * (other.y - this.y) / steps;
		result.z = this.z + step * (other.z - this.z) / steps;

		return result;
	}
}
