/*
 * Applet entry point that opens a TIFF viewer window and loads a numbered image series named by
 * the page's PATTERN, START and END parameters.
 */
package vis.util.swing;

import javax.swing.JApplet;

/**
 * TiffApplet reads its own PATTERN, START and END parameters to locate TIFF
 * images and displays them in a frame.
 */
public class TiffApplet extends JApplet
{
    static final long serialVersionUID = 200604241300L;

    public void init()
    {
        System.out.println("----------------------------------------");
        System.out.println("TEST: TiffApplet: Starting...");

        // The frame is shown before the parameters are checked, so it stays open and empty if they
        // are missing or invalid.
        TiffFrame frame = new TiffFrame("TIFF Viewer");
        frame.setVisible(true);

        String pattern = getParameter("PATTERN");
        String start = getParameter("START");
        String end = getParameter("END");

        int startValue, endValue;
        // A missing START or END reaches Integer.parseInt as null, which also throws
        // NumberFormatException and ends init here.
        try {
            startValue = Integer.parseInt(start);
            endValue = Integer.parseInt(end);
        } catch (NumberFormatException nfe) {
            System.out.println("EROR: TiffApplet: init: string is not an integer");
            return;
        }

        if (pattern != null) {
            frame.readImages(pattern, startValue, endValue);
            System.out.println("TEST: TiffApplet: Completed!");
            System.out.println("----------------------------------------");
        } else {
            System.out.println("DEBUG: TiffApplet: init: parameters not set correctly");
            return;
        }
    }
}
