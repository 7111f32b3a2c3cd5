/*
 * Hosts a TiffPanel in a window and turns a printf-style file name pattern plus an index range
 * into the list of names the panel reads. readImages builds the names and hands them all to the
 * panel in one call. main runs the frame as a standalone program that exits the JVM when the
 * window closes, then loads an eleven-image series.
 */
package vis.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import vis.util.nearcount.TiffPanel;

public class TiffFrame extends JFrame
{
    static final long serialVersionUID = 200604211300L;

    /**
     * Created during field initialization, so it exists before the constructor sizes it to 512 by
     * 384 and packs the frame around it.
     */
    private TiffPanel panel = new TiffPanel(this);

    public TiffFrame(String title)
    {
        super(title);
        panel.setPreferredSize(new Dimension(512,384));
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
    }

    public void setVisible(boolean visible) { super.setVisible(visible); }

    /**
     * Reads a series of images.
     *
     * @param pattern   file name pattern in printf-style format
     * @param start     first index to be substituted into pattern
     * @param end       last index to be substituted into pattern
     */
    public void readImages(String pattern, int start, int end)
    {
        // The range is inclusive: start 7 and end 17 give 11 names, and an end equal to start
        // minus one gives an empty array.
        int size = end - start + 1;
        String fileNames[] = new String[size];

        System.out.println("TiffFrame: readImages: " + pattern + ", " + start + ", " + end);

        for (int i = 0; i < size; i++) {
            // Each index is start plus the offset, so with a %02d pattern index 7 formats as 07
            // and index 17 as 17.
            fileNames[i] = String.format(pattern, i+start);
            System.out.println("DEBUG: TiffFrame: readImages: fileNames[" + i + "] = " + fileNames[i]);
        }

        panel.readImages(fileNames);
    }

    private void createMenu()
    {
        JMenuItem openMenuItem = new JMenuItem();
        JSeparator jSeparator1 = new JSeparator();
        JMenuItem closeMenuItem = new JMenuItem();

        openMenuItem.setText("Open...");
        openMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    openMenuItemActionPerformed(evt);
                }
            });

        closeMenuItem.setText("Close");
        closeMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    closeMenuItemActionPerformed(evt);
                }
            });
        JMenu FileMenu = new JMenu();
        FileMenu.setText("File");
        FileMenu.add(openMenuItem);
        FileMenu.add(jSeparator1);
        FileMenu.add(closeMenuItem);

        JMenuBar jMenuBar1 = new JMenuBar();
        jMenuBar1.add(FileMenu);

        this.setJMenuBar(jMenuBar1);
    }

    private void openMenuItemActionPerformed(ActionEvent evt)
    {
    }

    private void closeMenuItemActionPerformed(ActionEvent evt)
    {
        // Close only hides the frame; it neither disposes of it nor exits the program.
        this.setVisible(false);
    }

    public static void main(String[] args)
    {
        System.out.println("----------------------------------------");
        System.out.println("TEST: TiffFrame: Starting...\n");

        TiffFrame frame = new TiffFrame("Tiff Image Viewer");
        frame.setLocation(20,20);
        frame.addWindowListener(new WindowAdapter() {
            // Closing the window ends the whole program, unlike the Close menu item, which only
            // hides the frame.
            public void windowClosing(WindowEvent e) { System.exit(0); }
            });
        frame.setVisible(true);
        // Loads indices 7 through 17 inclusive into the panel after the frame is already visible.
        frame.readImages("http://data-host.example/data/3334100x.r3d_d3d_617_685_457_z%02d.tif", 7, 17);

        System.out.println("TEST: TiffFrame: Completed!");
        System.out.println("----------------------------------------");
    }
}
