/*
 * Draws a track map into a rectangle: a metre grid, the track outline, its marks, its trap point,
 * and a start line with a direction arrow. Each paint first calls computeBounds, which measures
 * every point's offset in metres from point 0 and fits a padded square of side span around them.
 * toScreenX, toScreenY and scaleToScreen then map metre offsets to pixels using the width passed
 * in, and drawRelativeSegment, drawMarker and drawSegmentAt all draw through them. Both axes share
 * one scale taken from the width, so the height argument only sets how far the vertical grid lines
 * reach.
 */
import javax.microedition.lcdui.Graphics;

public final class GraphRenderer {
    private Track track;
    /**
     * Padded bounds of the point offsets, in metres relative to point 0, rebuilt by each
     * computeBounds.
     */
    private double minX = 0.0;
    private double minY = 0.0;
    private double maxX = 0.0;
    private double maxY = 0.0;
    /**
     * Distance in metres from the left and bottom padded bounds to point 0.
     */
    private double originX = 0.0;
    private double originY = 0.0;
    /**
     * Side of the square viewing area in metres: the larger of the padded width and height. Every
     * pixel scale divides by it.
     */
    private double span = 0.0;
    /**
     * Position of point 0 inside the square, in metres from its left and top edges, after centring
     * the shorter axis.
     */
    private double offsetX = 0.0;
    private double offsetY = 0.0;
    public boolean showGrid;
    /**
     * Grid spacing in metres. Every gridDivision-th line counted from point 0 is a major line, so
     * with 25 and 4 the major lines fall every 100 metres.
     */
    private float gridStep = 25.0f;
    private int gridDivision = 4;

    public GraphRenderer(Track track) {
        this.track = track;
    }

    public final void paint(Graphics graphics, int x, int y, int width, int height) {
        this.computeBounds();
        // Pixels per metre, used for both axes.
        double scale = width / this.span;

        graphics.setColor(224, 224, 224);
        // Light minor lines are drawn first and darker major lines in a second pass, so the major
        // lines sit on top.
        if (this.showGrid) {
            // Lines are counted outward from point 0: rightward from index 0, so a major line
            // passes through point 0, and leftward from index 1, each walk stopping at the edge of
            // the area.
            double lineX = this.offsetX;
            int lineIndex = 0;
            while (lineX < this.span) {
                if (lineIndex % this.gridDivision != 0) {
                    graphics.drawLine(x + round(lineX * scale), y + round(0.0), x + round(lineX * scale), y + round(height));
                }
                lineX += this.gridStep;
                lineIndex++;
            }

            lineX = this.offsetX - this.gridStep;
            lineIndex = 1;
            while (lineX > 0.0) {
                if (lineIndex % this.gridDivision != 0) {
                    graphics.drawLine(x + round(lineX * scale), y + round(0.0), x + round(lineX * scale), y + round(height));
                }
                lineX -= this.gridStep;
                lineIndex++;
            }

            // Horizontal lines use the same counting, starting from offsetY, the row of point 0
            // measured from the top.
            double lineY = this.offsetY;
            lineIndex = 0;
            while (lineY < this.span) {
                if (lineIndex % this.gridDivision != 0) {
                    graphics.drawLine(x + round(0.0), y + round(lineY * scale), x + round(width), y + round(lineY * scale));
                }
                lineY += this.gridStep;
                lineIndex++;
            }

            lineY = this.offsetY - this.gridStep;
            lineIndex = 1;
            while (lineY > 0.0) {
                if (lineIndex % this.gridDivision != 0) {
                    graphics.drawLine(x + round(0.0), y + round(lineY * scale), x + round(width), y + round(lineY * scale));
                }
                lineY -= this.gridStep;
                lineIndex++;
            }
        }

        // The second pass repeats the same walks, drawing only lines whose index is a multiple of
        // gridDivision.
        graphics.setColor(128, 128, 128);
        if (this.showGrid) {
            double lineX = this.offsetX;
            int lineIndex = 0;
            while (lineX < this.span) {
                if (lineIndex % this.gridDivision == 0) {
                    graphics.drawLine(x + round(lineX * scale), y + round(0.0), x + round(lineX * scale), y + round(height));
                }
                lineX += this.gridStep;
                lineIndex++;
            }

            lineX = this.offsetX - this.gridStep;
            lineIndex = 1;
            while (lineX > 0.0) {
                if (lineIndex % this.gridDivision == 0) {
                    graphics.drawLine(x + round(lineX * scale), y + round(0.0), x + round(lineX * scale), y + round(height));
                }
                lineX -= this.gridStep;
                lineIndex++;
            }

            double lineY = this.offsetY;
            lineIndex = 0;
            while (lineY < this.span) {
                if (lineIndex % this.gridDivision == 0) {
                    graphics.drawLine(x + round(0.0), y + round(lineY * scale), x + round(width), y + round(lineY * scale));
                }
                lineY += this.gridStep;
                lineIndex++;
            }

            lineY = this.offsetY - this.gridStep;
            lineIndex = 1;
            while (lineY > 0.0) {
                if (lineIndex % this.gridDivision == 0) {
                    graphics.drawLine(x + round(0.0), y + round(lineY * scale), x + round(width), y + round(lineY * scale));
                }
                lineY -= this.gridStep;
                lineIndex++;
            }
        }

        graphics.setColor(0, 0, 0);
        // Each segment is drawn relative to point 0; a closed track adds a segment from the last
        // point back to the first.
        if (this.track.getPointCount() > 1) {
            GeoPoint anchor = this.track.getPoint(0);
            int i = 1;
            while (i < this.track.getPointCount()) {
                this.drawRelativeSegment(graphics, this.track.getPoint(i - 1), this.track.getPoint(i), anchor, x, y, width);
                i++;
            }

            if (this.track.closed) {
                this.drawRelativeSegment(graphics, this.track.getPoint(this.track.getPointCount() - 1), this.track.getPoint(0), anchor, x, y, width);
            }
        }

        graphics.setColor(255, 0, 0);
        int markIndex = 0;
        while (markIndex < this.track.getMarkCount()) {
            // Mark values are point indices; any outside 0 to pointCount - 1 are skipped.
            if (this.track.getMark(markIndex) >= 0 && this.track.getMark(markIndex) < this.track.getPointCount()) {
                GeoPoint anchor = this.track.getPoint(0);
                this.drawMarker(graphics, this.track.getPoint(this.track.getMark(markIndex)), anchor, x, y, width);
            }
            markIndex++;
        }

        graphics.setColor(255, 160, 0);
        // The trap is drawn after the red marks, so it stays on top.
        if (this.track.trapIndex >= 0 && this.track.trapIndex < this.track.getPointCount()) {
            GeoPoint anchor = this.track.getPoint(0);
            this.drawMarker(graphics, this.track.getPoint(this.track.trapIndex), anchor, x, y, width);
        }

        // Start line across the first segment and an arrow showing the driving direction
        graphics.setColor(0, 0, 0);
        // unit is the direction from point 0 to point 1, and side is unit turned a quarter turn,
        // (-unitY, unitX). The start line crosses point 0 from -1.5 to +1.5 track widths along
        // side. From its +side end a stem runs 4 track widths forward, and two strokes run back 2
        // widths and out half a width each way from the stem tip to form the arrowhead.
        if (this.track.getPointCount() >= 2) {
            GeoPoint anchor = this.track.getPoint(0);
            GeoPoint next = this.track.getPoint(1);
            double dx = next.deltaXMeters(anchor);
            double dy = next.deltaYMeters(anchor);
            double length = Math.sqrt(dx * dx + dy * dy);
            double unitX = dx / length;
            double unitY = dy / length;
            double sideX = -unitY;
            double sideY = unitX;
            double down0X = -sideX;
            double down0Y = -sideY;
            double trackWidth = this.track.width;

            this.drawSegmentAt(graphics, down0X * trackWidth * 1.5, down0Y * trackWidth * 1.5, sideX * trackWidth * 1.5, sideY * trackWidth * 1.5, x, y, width);
            this.drawSegmentAt(graphics, sideX * trackWidth * 1.5, sideY * trackWidth * 1.5, sideX * trackWidth * 1.5 + unitX * trackWidth * 4.0, sideY * trackWidth * 1.5 + unitY * trackWidth * 4.0, x, y, width);

            double arrowTipX = sideX * trackWidth * 1.5 + unitX * trackWidth * 4.0;
            double arrowTipY = sideY * trackWidth * 1.5 + unitY * trackWidth * 4.0;
            this.drawSegmentAt(graphics, arrowTipX, arrowTipY, arrowTipX - unitX * trackWidth * 2.0 + sideX * trackWidth * 0.5, arrowTipY - unitY * trackWidth * 2.0 + sideY * trackWidth * 0.5, x, y, width);
            this.drawSegmentAt(graphics, arrowTipX, arrowTipY, arrowTipX - unitX * trackWidth * 2.0 - sideX * trackWidth * 0.5, arrowTipY - unitY * trackWidth * 2.0 - sideY * trackWidth * 0.5, x, y, width);
        }
    }

    /**
     * Takes coordinates already in metres relative to point 0, whereas drawRelativeSegment
     * converts GeoPoints first.
     */
    private void drawSegmentAt(Graphics graphics, double x1, double y1, double x2, double y2, int offsetX, int offsetY, double size) {
        graphics.drawLine(offsetX + this.toScreenX(x1, size), offsetY + this.toScreenY(y1, size), offsetX + this.toScreenX(x2, size), offsetY + this.toScreenY(y2, size));
    }

    private void drawRelativeSegment(Graphics graphics, GeoPoint start, GeoPoint end, GeoPoint origin, int offsetX, int offsetY, double size) {
        graphics.drawLine(
            offsetX + this.toScreenX(start.deltaXMeters(origin), size),
            offsetY + this.toScreenY(start.deltaYMeters(origin), size),
            offsetX + this.toScreenX(end.deltaXMeters(origin), size),
            offsetY + this.toScreenY(end.deltaYMeters(origin), size)
        );
    }

    private void drawMarker(Graphics graphics, GeoPoint point, GeoPoint origin, int offsetX, int offsetY, double size) {
        int centerX = offsetX + this.toScreenX(point.deltaXMeters(origin), size);
        int centerY = offsetY + this.toScreenY(point.deltaYMeters(origin), size);
        // The dot's diameter is 1.8 track widths, converted to pixels with the current span.
        int radius = this.scaleToScreen((this.track.width * 1.8) * 0.5, size);
        graphics.fillArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 0, 360);
    }

    private void computeBounds() {
        // Bounds start at 0, so the box always contains the origin.
        this.minX = 0.0;
        this.maxX = 0.0;
        this.minY = 0.0;
        this.maxY = 0.0;
        this.originX = 0.0;
        this.originY = 0.0;

        if (this.track.getPointCount() > 1) {
            GeoPoint anchor = this.track.getPoint(0);
            int i = 0;
            while (i < this.track.getPointCount()) {
                double dx = this.track.getPoint(i).deltaXMeters(anchor);
                double dy = this.track.getPoint(i).deltaYMeters(anchor);
                if (dx < this.minX) this.minX = dx;
                if (dx > this.maxX) this.maxX = dx;
                if (dy < this.minY) this.minY = dy;
                if (dy > this.maxY) this.maxY = dy;
                i++;
            }

            // Padding is 15% of the larger extent, added on every side. With point 0 at offset 0
            // and offsets x from 0 to 200 and y from -50 to 50, padding is 30, giving x -30..230
            // and y -80..80.
            double padding = Math.max(Math.abs(this.maxX - this.minX), Math.abs(this.maxY - this.minY)) * 0.15;
            this.minX -= padding;
            this.maxX += padding;
            this.minY -= padding;
            this.maxY += padding;

            this.originX = this.track.getPoint(0).deltaXMeters(anchor) - this.minX;
            this.originY = this.track.getPoint(0).deltaYMeters(anchor) - this.minY;
        } else {
            // With fewer than two points, a fixed 100-metre square centred on point 0 is used.
            this.minX = -50.0;
            this.maxX = 50.0;
            this.minY = -50.0;
            this.maxY = 50.0;
            this.originX = 50.0;
            this.originY = 50.0;
        }

        double widthSpan = Math.abs(this.maxX - this.minX);
        double heightSpan = Math.abs(this.maxY - this.minY);
        // Continuing the example: widthSpan is 260, heightSpan is 160, and span is 260.
        this.span = Math.max(widthSpan, heightSpan);

        // The shorter axis is centred by shifting it by half the leftover space. In the example
        // offsetX is 30 and offsetY is 260 - 80 - 50 = 130, so y = 80 maps to 50 and y = -80 to
        // 210, centred in 0..260 before scaling.
        this.offsetX = this.originX;
        if (widthSpan < this.span) {
            this.offsetX += (this.span - widthSpan) / 2.0;
        }

        // offsetY is measured from the top because screen y grows downward while metre offsets
        // grow upward.
        this.offsetY = this.span - this.originY;
        if (heightSpan < this.span) {
            this.offsetY -= (this.span - heightSpan) / 2.0;
        }
    }

    /**
     * Computes (offsetX + value) * size / span and rounds halves up; with offsetX 30, span 260 and
     * size 130, a value of 100 gives 65. Anything left of the area becomes -1 rather than a more
     * negative pixel.
     */
    public final int toScreenX(double value, double size) {
        double scale = size / this.span;
        double x = (this.offsetX + value) * scale;
        if (x < 0.0) {
            return -1;
        }
        return x - (int) x >= 0.5 ? (int) x + 1 : (int) x;
    }

    /**
     * Like toScreenX, but subtracts the value from offsetY so that larger offsets appear higher;
     * anything above the area gives -1.
     */
    public final int toScreenY(double value, double size) {
        double scale = size / this.span;
        double y = (this.offsetY - value) * scale;
        if (y < 0.0) {
            return -1;
        }
        return y - (int) y >= 0.5 ? (int) y + 1 : (int) y;
    }

    /**
     * Scales a length rather than a position, so no offset is added and negative results are not
     * clamped.
     */
    public final int scaleToScreen(double value, double size) {
        double scaled = value * (size / this.span);
        return scaled - (int) scaled >= 0.5 ? (int) scaled + 1 : (int) scaled;
    }

    /**
     * Rounds halves up for non-negative values; negative values are truncated toward zero.
     */
    private static int round(double value) {
        return value - (int) value >= 0.5 ? (int) value + 1 : (int) value;
    }
}
