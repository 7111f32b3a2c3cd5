/*
 * Draws a colour map as a horizontal ramp sampled once per pixel column, with a marker box and a
 * numeric label under each knot, and lets the mouse edit the knots. A press picks the knot within
 * MARKER pixels of the pointer, a drag moves that knot to the pointer's fraction of the panel
 * width, and a release ends the drag; a double click opens a colour chooser for the picked knot.
 * Each edit calls the empty knotsChanged hook, with false while a drag goes on and true once a
 * move or recolour is finished, so subclasses can react.
 */
package vis.view.filter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Shows an InterpolatedColorMap as a colour ramp with a marker at each knot, labelled with the
 * knot's scaled location. Dragging an interior knot moves it; a double click on a knot chooses
 * its colour.
 */
public class InterpolatedColorMapEditor extends JPanel {
    /**
     * Pixel reach on either side of a knot for picking it, and the width of its marker box.
     */
    private static final int MARKER = 6;

    protected InterpolatedColorMap icm;

    /** Index of the knot being dragged, or -1. */
    private int selectedKnot = -1;

    public InterpolatedColorMapEditor(InterpolatedColorMap icm) {
        this.icm = icm;
        setPreferredSize(new Dimension(256, 60));
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The first knot in index order within reach wins, so of two overlapping knots the
                // lower index is picked.
                selectedKnot = findKnot(e.getX());
                if (selectedKnot >= 0 && e.getClickCount() == 2) {
                    chooseKnotColor(selectedKnot);
                }
            }

            public void mouseDragged(MouseEvent e) {
                if (selectedKnot < 0) {
                    return;
                }
                // The new location is x over the full width, e.g. x = 64 in a 256-pixel panel
                // gives 0.25; the value is not clamped here.
                InterpolatedColorMapEditor.this.icm.setKnotLocation(selectedKnot,
                        (float) e.getX() / (float) getWidth());
                repaint();
                knotsChanged(false);
            }

            public void mouseReleased(MouseEvent e) {
                if (selectedKnot >= 0) {
                    knotsChanged(true);
                }
                // Cleared on every release so a later drag that did not start on a knot moves
                // nothing.
                selectedKnot = -1;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setInterpolatedColorMap(InterpolatedColorMap icm) {
        this.icm = icm;
        repaint();
    }

    public InterpolatedColorMap getInterpolatedColorMap() {
        return icm;
    }

    /**
     * Called after a knot was moved or recoloured; released is false while a drag goes on.
     */
    protected void knotsChanged(boolean released) {
    }

    private int findKnot(int x) {
        for (int k = 0; k < icm.getNumKnots(); k++) {
            // Knot positions are scaled by the full width, the same scale mouseDragged uses.
            int kx = (int) (icm.getKnotLocation(k) * getWidth());
            if (Math.abs(kx - x) <= MARKER) {
                return k;
            }
        }
        return -1;
    }

    private void chooseKnotColor(int k) {
        float[] rgb = new float[3];
        icm.getKnotColor(k, rgb);
        Color color = JColorChooser.showDialog(this, "Knot Color", new Color(rgb[0], rgb[1], rgb[2]));
        // A cancelled chooser returns null, which leaves the colour as it was and skips the hook.
        if (color == null) {
            return;
        }
        icm.setKnotColor(k, color.getRGBColorComponents(null));
        repaint();
        knotsChanged(true);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (icm == null) {
            return;
        }
        int w = getWidth();
        // Leaves room under the ramp for a 2-pixel gap, a marker 2*MARKER tall and a 14-pixel
        // label band; a 60-pixel panel gets a ramp 34 pixels tall.
        int rampHeight = getHeight() - 2 * MARKER - 14;
        float[] rgb = new float[3];
        // the colour ramp
        for (int x = 0; x < w; x++) {
            // Column 0 samples 0 and column w-1 samples 1; a one-pixel panel samples 0 instead of
            // dividing by zero.
            icm.getColor(w > 1 ? (float) x / (float) (w - 1) : 0.0f, rgb);
            g.setColor(new Color(rgb[0], rgb[1], rgb[2]));
            g.drawLine(x, 0, x, rampHeight);
        }
        // a marker and a label at each knot
        for (int k = 0; k < icm.getNumKnots(); k++) {
            float location = icm.getKnotLocation(k);
            int x = (int) (location * (w - 1));
            icm.getKnotColor(k, rgb);
            g.setColor(new Color(rgb[0], rgb[1], rgb[2]));
            g.fillRect(x - MARKER / 2, rampHeight + 2, MARKER, 2 * MARKER);
            g.setColor(Color.black);
            g.drawRect(x - MARKER / 2, rampHeight + 2, MARKER, 2 * MARKER);
            String label = String.format("%.3g", icm.getScaledKnotLocation(location));
            // The label starts 10 pixels left of its knot, pulled back so it neither runs past the
            // right edge nor starts left of 0.
            int labelX = Math.max(0, Math.min(x - 10, w - g.getFontMetrics().stringWidth(label)));
            g.drawString(label, labelX, getHeight() - 2);
        }
    }
}
