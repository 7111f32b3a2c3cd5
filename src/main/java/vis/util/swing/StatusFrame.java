/*
 * Shows a StatusModel's text in a window by wrapping it in a StatusPanel. The panel's preferred
 * size sets the frame size through pack(). Each time the frame is shown, the panel reloads its
 * fields first.
 */
package vis.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

public class StatusFrame extends JFrame
{
    static final long serialVersionUID = 200503311335L;

    public StatusPanel panel;

    public StatusFrame(String title, StatusModel statusModel)
    {
        super(title);

        panel = new StatusPanel(this, statusModel);
        panel.setPreferredSize(new Dimension(512, 200));
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();

    }

    public void setNewSize(int width, int height)
    {
        // Only use this one to adjust the window
        //   or the Components won't match.
        panel.setPreferredSize(new Dimension(width, height));
        pack();
    }

    public void setVisible(boolean show)
    {
        // Reload before showing so the panel shows current values when it appears.
        if (show) panel.loadFields();
        super.setVisible(show);
    }
}
