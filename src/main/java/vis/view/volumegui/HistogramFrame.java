/*
 * Shows a Histogram in its own window. The constructor puts one HistogramPanel in the centre of
 * the content pane with compact mode off, and setHistogram passes data on to that panel. The main
 * method opens the window and fills a four-series sample histogram for testing.
 */
package vis.view.volumegui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import vis.view.volume.Histogram;

/**
 * HistogramFrame is the top level frame for holding the HistogramPanel.
 *
 */
public class HistogramFrame extends JFrame {

    /** serialization code */
    static final long serialVersionUID = 200503311345L;

    private HistogramPanel histogramPanel;

    public HistogramFrame() {
        initialize();
    }

    private void initialize() {
        histogramPanel = new HistogramPanel();
        // Non-compact mode makes the panel keep 10% margins and draw labelled axes, where the
        // default compact mode draws only the curves.
        histogramPanel.setCompactDrawMode(false);
        getContentPane().add(histogramPanel, BorderLayout.CENTER);
        pack();
    }

    public void setHistogram(Histogram h) {
        if (h == null)
            throw new IllegalArgumentException("ERROR: histogram is null");
        histogramPanel.setHistogram(h);
    }

    // For testing only.
    public static void main(String[] args) {
        HistogramFrame f = new HistogramFrame();
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        f.setSize(400, 400);
        f.setVisible(true);

        Histogram h = new Histogram(4);
        int numBuckets = h.getNumBuckets();
        // Series 0 rises as i, series 1 falls from numBuckets down to 1, and series 2 and 3 rise
        // at twice and three times that rate.
        for (int i = 0; i < numBuckets; i++) {
            h.setCount(0, i, i);
            h.setCount(1, i, numBuckets - i);
            h.setCount(2, i, 2 * i);
            h.setCount(3, i, 3 * i);
        }
        h.setMaxBucket(new int[] { numBuckets, numBuckets, 2 * numBuckets,
                3 * numBuckets });
        f.setHistogram(h);
    }
}
