/**
 * One GPS fix: longitude, latitude, speed, satellite count and fix time, each paired with a flag
 * that turns true once its value is set. Each setter stores a value and raises its flag together,
 * so readers check the flag before trusting the number; copyFrom overwrites every value and flag
 * from another fix.
 */
public class GpsFix {
    public double longitude;
    public double latitude;
    public double speed;
    public int satellites;
    public int fixTime;
    public boolean longitudeSet;
    public boolean latitudeSet;
    public boolean speedSet;
    public boolean satellitesSet;
    public boolean fixTimeSet;

    /**
     * Every flag starts false, so a new fix reports nothing set while its numbers hold Java's
     * default zero.
     */
    public GpsFix() {
        this.longitudeSet = false;
        this.latitudeSet = false;
        this.speedSet = false;
        this.satellitesSet = false;
        this.fixTimeSet = false;
    }

    /**
     * Flags travel with values, so a value the other fix never set stays marked unset here
     * although its number is copied.
     */
    public final void copyFrom(GpsFix other) {
        this.longitude = other.longitude;
        this.latitude = other.latitude;
        this.speed = other.speed;
        this.satellites = other.satellites;
        this.fixTime = other.fixTime;
        this.longitudeSet = other.longitudeSet;
        this.latitudeSet = other.latitudeSet;
        this.speedSet = other.speedSet;
        this.satellitesSet = other.satellitesSet;
        this.fixTimeSet = other.fixTimeSet;
    }

    public final void setLongitude(double value) {
        this.longitude = value;
        this.longitudeSet = true;
    }

    public final void setLatitude(double value) {
        this.latitude = value;
        this.latitudeSet = true;
    }

    public final void setSpeed(double value) {
        this.speed = value;
        this.speedSet = true;
    }

    public final void setSatellites(int value) {
        this.satellites = value;
        this.satellitesSet = true;
    }

    public final void setFixTime(int value) {
        this.fixTime = value;
        this.fixTimeSet = true;
    }
}
