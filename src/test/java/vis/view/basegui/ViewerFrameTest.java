/*
 * Checks that the viewer's axis can be toggled from the settings window. A ViewerFrame is opened
 * on the event thread, and the children of its view panel's root group are counted. The first
 * Window menu item opens a ViewerSettingsFrame, and clicking its axis check box and then Apply
 * must remove exactly one child from the root. A second click on the box alone, without Apply, is
 * expected to put that child back.
 */
package vis.view.basegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;

import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ViewerFrameTest {

    private ViewerFrame frame;

    @Test
    public void startShowsViewWithAxisThatViewerSettingsTurnOff() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new ViewerFrame();
                frame.setVisible(true);
            }
        });
        try {
            // The scene is already live once the frame is shown, so the count below reflects the
            // displayed scene.
            assertTrue(frame.viewPanel.getRootGroup().isLive());
            // The axis is one child of the root, beside the groups of the editors.
            final int withAxis = frame.viewPanel.getRootGroup().numChildren();
            assertTrue(withAxis >= 1);
            assertFalse(frame.exitMenuItem.isEnabled());

            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JMenuItem item = (JMenuItem) frame.windowMenu.getMenuComponent(0);
                    item.doClick();
                }
            });
            // Frame.getFrames lists every frame of the application, so the settings window is
            // picked out by type and visibility; if several match, the last one wins.
            ViewerSettingsFrame settingsFrame = null;
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ViewerSettingsFrame && f.isVisible()) {
                    settingsFrame = (ViewerSettingsFrame) f;
                }
            }
            assertNotNull(settingsFrame);
            final AbstractButton showAxis = find(settingsFrame, AbstractButton.class, "showAxisCheckBox");
            final AbstractButton apply = find(settingsFrame, AbstractButton.class, "Apply");
            // The axis is on by default, so the first click below turns it off.
            assertTrue(showAxis.isSelected());

            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    showAxis.doClick();
                    apply.doClick();
                }
            });
            // After Apply, the settings flag and the scene agree: the flag is off and exactly one
            // root child is gone.
            assertFalse(frame.settings.getShowAxis());
            assertEquals(withAxis - 1, frame.viewPanel.getRootGroup().numChildren());

            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    showAxis.doClick();
                }
            });
            // This click had no Apply after it, yet the child count is back to the starting value.
            assertEquals(withAxis, frame.viewPanel.getRootGroup().numChildren());
            settingsFrame.dispose();
        }
        finally {
            frame.dispose();
        }
    }
}
