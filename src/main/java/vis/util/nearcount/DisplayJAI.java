package vis.util.nearcount;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

/**
 * DisplayJAI is a panel that shows one image at (0,0), unscaled, so mouse coordinates on it are
 * pixel coordinates of the image. It is focusable, so key listeners on it receive the arrow keys.
 */
public class DisplayJAI extends JPanel
{
    static final long serialVersionUID = 200606140900L;

    /** The image shown, or null before the first set. */
    private RenderedImage image = null;

    public DisplayJAI()
    {
        super();
        // Without focus the panel would receive no key events.
        setFocusable(true);
    }

    /**
     * Shows the image and sizes the panel to it.
     * @param image the image to show.
     */
    public void set(RenderedImage image)
    {
        this.image = image;
        // The image must not be null. Only the preferred size changes; an enclosing scroll pane
        // picks it up on its next layout.
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        // Clears the background so a larger earlier image leaves nothing behind.
        super.paintComponent(g);
        // The identity transform draws at (0,0) unscaled.
        if (image != null)
        {
            ((Graphics2D) g).drawRenderedImage(image, new AffineTransform());
        }
    }
}
