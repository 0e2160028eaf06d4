/** 2D point class. */
public final class Point2 {
  public double x;
  public double y;

  // Creates a point
  public Point2 (final double x,
                 final double y)  {
    super();
    this.x = x;
    this.y = y;
  }

  /** Translates by vector */
  public final Point2 translate (final Vector2 vector)  {
    // Returns a new point and leaves this one unchanged.
    return new Point2(this.x + vector.x, this.y + vector.y);
  }

  /** Find the intersection of two line segments, returns -1 for not an intersection */
  public static double segmentIntersection (Point2 a1, Point2 a2, Point2 b1, Point2 b2) {
    final double denom = (b2.y - b1.y) * (a2.x - a1.x) - (b2.x - b1.x) * (a2.y - a1.y);
    // A denominator near zero means the segments are parallel or collinear, which counts as no
    // intersection.
    if (Math.abs (denom) > 0.00000001) {
      final double ua = ((b2.x - b1.x) * (a1.y - b1.y) - (b2.y - b1.y) * (a1.x - b1.x)) / denom;
      final double ub = ((a2.x - a1.x) * (a1.y - b1.y) - (a2.y - a1.y) * (a1.x - b1.x)) / denom;

      // If it's an intersection return amount along a1 -> a2
      if ((ua > 0.0) && (ua < 1.0) && (ub > 0.0) && (ub < 1.0)) {
        return ua;
      }
    }

    // No intersection
    return -1.0;
  }

  /** Returns whether the cross product of (point - a1) and (a2 - a1) is positive */
  public final boolean isLeftOf (final Point2 a1,
                                 final Point2 a2)  {
    // Compute lines
    Vector2 a = new Vector2(x - a1.x, y - a1.y);
    Vector2 b = new Vector2(a2.x - a1.x, a2.y - a1.y);

    // Compute cross product
    if (Vector2.cross(a, b) > 0.0) {
      return true;
    }
    else {
      return false;
    }
  }
}
