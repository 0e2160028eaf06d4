/**
 * Each value has a flag, so an unset value can be told apart from one set to zero.
 */
public class ViewTransform {
    public double scale;
    public double offset;
    public double rotation;
    public int width;
    public int height;
    public boolean scaleSet;
    public boolean offsetSet;
    public boolean rotationSet;
    public boolean widthSet;
    public boolean heightSet;

    public ViewTransform() {
        this.scaleSet = false;
        this.offsetSet = false;
        this.rotationSet = false;
        this.widthSet = false;
        this.heightSet = false;
    }

    /**
     * Values and flags are copied together, so a value unset in other stays unset here.
     */
    public final void copyFrom(ViewTransform other) {
        this.scale = other.scale;
        this.offset = other.offset;
        this.rotation = other.rotation;
        this.width = other.width;
        this.height = other.height;
        this.scaleSet = other.scaleSet;
        this.offsetSet = other.offsetSet;
        this.rotationSet = other.rotationSet;
        this.widthSet = other.widthSet;
        this.heightSet = other.heightSet;
    }

    /**
     * The setters always raise the flag. Only copyFrom can lower it again.
     */
    public final void setScale(double value) {
        this.scale = value;
        this.scaleSet = true;
    }

    public final void setOffset(double value) {
        this.offset = value;
        this.offsetSet = true;
    }

    public final void setRotation(double value) {
        this.rotation = value;
        this.rotationSet = true;
    }

    public final void setWidth(int value) {
        this.width = value;
        this.widthSet = true;
    }

    public final void setHeight(int value) {
        this.height = value;
        this.heightSet = true;
    }
}
