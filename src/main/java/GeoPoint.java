/**
 * Turns the longitude and latitude difference between two points, given in degrees, into east and
 * north offsets in meters, then combines them as a flat Euclidean distance. Both meters-per-degree
 * factors come from the ellipsoid's prime vertical radius at the argument point's latitude, so the
 * result depends on which point is passed in.
 */
public final class GeoPoint
{
    public double longitude;
    public double latitude;

    /**
     * Kilometers; being public, static and non-final, any change rescales every distance computed
     * afterwards.
     */
    public static double equatorialRadiusKm=6378.135;

    //
    // constructors
    //

    public GeoPoint()
    {
        longitude=0.0;
        latitude=0.0;
    }

    public GeoPoint(double longitude,double latitude)
    {
        this.longitude=longitude;
        this.latitude=latitude;
    }

    //
    // local distance
    //

    public double deltaXMeters(GeoPoint other)
    {
        // Positive when this point lies east of other; at latitude 0 one degree is π·6378135/180,
        // about 111,319 m.
        return (metersPerDegreeX(other)*(longitude-other.longitude));
    }

    public double deltaYMeters(GeoPoint other)
    {
        return (metersPerDegreeY(other)*(latitude-other.latitude));
    }

    public double distanceTo(GeoPoint other)
    {
        double dx=deltaXMeters(other);
        double dy=deltaYMeters(other);
        return Math.sqrt(dx*dx+dy*dy);
    }

    //
    // helpers
    //

    private static double primeVerticalRadius(double latitude)
    {
        // returns the curvature of the prime vertical (the "east-west" radius) for the latitude

        final double e=0.08181980379874033;
        double lat=latitude*Math.PI/180.0;

        // N = a/√(1−e²sin²φ), which equals equatorialRadiusKm at latitude 0 and grows toward the
        // poles.
        return (equatorialRadiusKm/Math.sqrt(1.0-(e*e*Math.sin(lat)*Math.sin(lat))));
    }

    private double parallelRadius(double latitude)
    {
        // returns the true radius of a small circle
        return (primeVerticalRadius(latitude)*Math.cos(latitude*Math.PI/180.0));
    }

    private double metersPerDegreeX(GeoPoint other)
    {
        return ((Math.PI*parallelRadius(other.latitude)*1000.0)/180.0);
    }

    private double metersPerDegreeY(GeoPoint other)
    {
        return ((Math.PI*primeVerticalRadius(other.latitude)*1000.0)/180.0);
    }
}
