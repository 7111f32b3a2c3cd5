package vis.view.volumegui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

import javax.swing.JPanel;

import vis.view.volume.Histogram;

/**
 * Plots each field of a Histogram as a polyline on a log count scale. In non-compact mode it also
 * draws axes and labels.
 */
public class HistogramPanel extends JPanel {

    /** serialization code */
    static final long serialVersionUID = 200503311346L;

    /**
     * True means the graph fills the panel with no margins, axes or labels. Only paintComponent
     * reads it, so a change shows on the next repaint.
     */
    private boolean compactDrawMode;

    /**
     * Per-field maxima taken from the histogram when it is set. The drawing code indexes it by
     * field, so it needs at least getNumFields entries.
     */
    private int[] maxBucket;

    private Histogram histogram;

    private int panelWidth, panelHeight; // the dimensions of the panel,
                                            // in pixels
    private int xOffset, yOffset;     // offset for the start of the graph, 
                                      // in pixels
    private int graphWidth, graphHeight; // the size of the graph, in pixels

    public HistogramPanel() {
        setMinimumSize(new Dimension(100, 100));
        initialize();
    }

    private void initialize() {
        setBackground(Color.white);
        // Defaults to compact; HistogramFrame switches it off after construction.
        setCompactDrawMode(true);
    }

    public void setHistogram(Histogram h) {
        if (h == null)
            throw new IllegalArgumentException("ERROR: histogram is null");
        histogram = h;
        // Cached once here. If the histogram's maxima change later, setHistogram must be called
        // again to pick them up.
        maxBucket = h.getMaxBucket();
        repaint();
    }

    /**
     * Sizes are recomputed on every paint, so the graph follows panel resizes without a separate
     * listener.
     */
    public void paintComponent(Graphics g) {
        // Let the JPanel do its initial painting.
        super.paintComponent(g);

        // Figure out the draw size depending on the size of the panel.
        calculateDrawSize();

        // Only try and paint if a histogram exists.
        if (histogram != null) {

            // Draw the graph (axes, labels) only if not in compact draw mode.
            if (!compactDrawMode) {
                // Axes are drawn before the curves, so the curves paint over them.
                drawGraph(g);
            }

            // draw the histogram
            drawHistogram(g);
        }
    } // method paintComponent

    /**
     * Does not repaint. The new mode applies on the next paint.
     */
    public void setCompactDrawMode(boolean isCompactDrawMode) {
        compactDrawMode = isCompactDrawMode;
    } // method setCompactDrawMode

    // Compute the graph offsets and size from the current panel size
    private void calculateDrawSize() {

        panelWidth = (int) getSize().getWidth();
        panelHeight = (int) getSize().getHeight();

        if (compactDrawMode) {

            // Do not calculate the size with offsets.
            xOffset = 0;
            yOffset = 0;
            graphWidth = panelWidth;
            // Keeps 5 pixels free at the bottom, so a count of 1 or 0 maps just above the panel
            // edge instead of onto it.
            graphHeight = panelHeight - 5;
        }
        else {

            // Calculate the new bounds for the actual drawable region,
            // leaving a 10% margin on each side.
            xOffset = (int) (panelWidth * 0.1);
            // With 10% margins the labels fit left of the axis. For example, a 400x400 panel gives
            // offset 40 and a 320x320 graph.
            yOffset = (int) (panelHeight * 0.1);
            graphWidth = (int) (panelWidth * 0.8);
            graphHeight = (int) (panelHeight * 0.8);
        }
    } // method calculateDrawSize

    // Draw the graph of the histogram if one exists. Only draw in non-compact mode
    private void drawGraph(Graphics g) {

        // Declare graph values.
        String h;
        NumberFormat f = NumberFormat.getInstance();
        int xStartGraph, xEndGraph, yStartGraph, yEndGraph;
        float dec, tick, inc;
        float startVal;
        float maxVal;

        f.setMaximumFractionDigits(0);
        g.getFont();
        FontMetrics fm = g.getFontMetrics();
        int characterHeight = fm.getHeight();

        g.setColor(Color.black);

        // Find the max value of any of the fields.
        maxVal = 0;
        // Scale top is the largest maximum over all fields, so every field shares one vertical
        // scale.
        for (int i = histogram.getNumFields() - 1; i >= 0; i--) {
            if (maxBucket[i] > maxVal) {
                maxVal = maxBucket[i];
            }
        }
        // Natural log of the largest maximum; the top of the graph stands for this value.
        startVal = (float) Math.log(maxVal);

        xStartGraph = xOffset;
        xEndGraph = xOffset + graphWidth;
        yStartGraph = yOffset + graphHeight;
        yEndGraph = yOffset;
        // Ten steps of a tenth of the graph height each, from the top down. The bottom edge (count
        // 1) is not labelled because the loop stops before yStartGraph.
        inc = graphHeight * 0.1f;

        // Specify the Y-axis label placement
        for (tick = yEndGraph; tick < yStartGraph; tick += inc) {

            // Make a label of the appropriate scale.
            dec = startVal - (((tick - yEndGraph) * startVal / graphHeight));
            // Linear in pixel height, logarithmic in value. With maxVal 1000, startVal is about
            // 6.91: the top label reads 1000 and the midpoint reads about 32.
            h = f.format((float) Math.exp(dec));
            // Labels are right-aligned against the axis and centred vertically on the tick.
            g.drawString(h, xStartGraph - fm.stringWidth(h),
                    (int) (tick + (characterHeight / 2)));
            g.drawLine(xStartGraph, (int) tick, xStartGraph + 4, (int) tick);
        }

        // draw the axes
        g.drawLine(xStartGraph, yStartGraph, xStartGraph, yEndGraph);
        g.drawLine(xStartGraph, yStartGraph, xEndGraph, yStartGraph);

    } // method drawGraph

    // Draw the histogram.
    private void drawHistogram(Graphics g) {

        if (histogram == null)
            throw new IllegalArgumentException("ERROR: histogram is null");

        if (maxBucket == null)
            throw new IllegalArgumentException("ERROR: maxBucket is null");

        // Find the max value of any of the fields.
        int numFields = histogram.getNumFields();
        // Must match the length of each field array, since every index below numBuckets is read.
        int numBuckets = histogram.getNumBuckets();
        int maxVal = 0;
        for (int f = numFields - 1; f >= 0; f--) {
            if (maxBucket[f] > maxVal) {
                maxVal = maxBucket[f];
            }
        }
        // Same scale top as drawGraph, so the curves line up with the labels.
        float startVal = (float) Math.log(maxVal);

        // Declare sampling values.
        int tick, x, y;

        // Declare graph scale values.
        float xInc, yInc;

        int[] h;

        float countLog;

        // draw histogram fields in reverse order
        for (int f = numFields - 1; f >= 0; f--) {

            // note: f is the field
            // startVal and countLog are log counts
            switch (f) {
            // Field order fixes the color: 0 red, 1 green, 2 blue, any further field gray. Fields
            // are drawn from last to first, so red ends on top.
            case 0: g.setColor(Color.red); break;
            case 1: g.setColor(Color.green); break;
            case 2: g.setColor(Color.blue); break;
            default: g.setColor(Color.gray); break;
            }
            h = histogram.getArray(f);
            countLog = (float) Math.log(h[0]);
            if (h[0] == 0) {
                // A count of 0 has no logarithm, so it is plotted like a count of 1, on the bottom
                // line.
                countLog = 0;
            }
            // Width split into numBuckets steps. Points sit at the left edge of each step, so the
            // last point is one step short of the right edge. For example, width 400 with 4
            // buckets gives x at 0, 100, 200 and 300.
            xInc = (float) graphWidth / numBuckets;
            yInc = graphHeight / startVal;

            // Graph all of the values of the array.
            x = xOffset;
            // A count equal to the scale top maps to yOffset, and a count of 1 maps to yOffset
            // plus graphHeight.
            y = yOffset + (int) ((startVal - countLog) * yInc);
            // Starts at 1 because bucket 0 only supplies the first point. Each pass draws the
            // segment from the previous bucket to this one.
            for (int i = 1; i < numBuckets; i++) {
                countLog = (float) Math.log(h[i]);
                if (h[i] == 0) {
                    countLog = 0;
                }
                tick = (int) (i * xInc) + xOffset;
                int nextY = yOffset + (int) ((startVal - countLog) * yInc);
                g.drawLine(x, y, tick, nextY);
                x = tick;
                y = nextY;
            } // for i
        } // for f

    } // method drawHistogram

} // class HistogramPanel
