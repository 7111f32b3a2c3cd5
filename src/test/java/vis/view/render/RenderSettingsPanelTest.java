/*
 * Checks the OK button of RenderSettingsFrame against a fresh SettingsModel. Text typed into the
 * named fields is saved when valid, while a bad entry raises a warning dialog, keeps the frame
 * open and leaves the checked values unchanged. The click may not return while a warning is up, so
 * pressOk starts its helper thread before clicking. The third case shows that the resolution is
 * saved before the depth is checked, so a bad depth still keeps a new resolution.
 */
package vis.view.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vis.util.swing.ComponentFinder.find;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vis.view.base.SettingsModel;

public class RenderSettingsPanelTest {

    private SettingsModel model;
    private RenderSettingsFrame frame;
    /**
     * Message of the last warning dialog, or null if none appeared; written by the helper thread
     * and read by the tests after pressOk returns.
     */
    private String warning;

    @Before
    public void setUp() {
        model = new SettingsModel();
        frame = new RenderSettingsFrame("Render Settings", model);
        frame.setVisible(true);
    }

    @After
    public void tearDown() {
        frame.dispose();
    }

    private void set(String field, String text) {
        find(frame, JTextField.class, field).setText(text);
    }

    /** Presses OK; a warning dialog it raises is read and closed by a helper thread. */
    private void pressOk() throws Exception {
        warning = null;
        Thread closer = new Thread(() -> {
            // Polls up to 100 times at 50 ms, about five seconds, and stops as soon as a message
            // is caught.
            for (int i = 0; i < 100 && warning == null; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // The JOptionPane inside the dialog holds the message, which
                        // String.valueOf turns into text.
                        warning = String.valueOf(find(w, JOptionPane.class, null).getMessage());
                        w.dispose();
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        closer.start();
        find(frame, AbstractButton.class, "OK").doClick();
        // The interrupt ends the helper's sleep once the click has returned. join then waits for
        // it, so warning is settled before the asserts read it.
        closer.interrupt();
        closer.join();
    }

    @Test
    public void okSavesTheFieldsToTheSettings() throws Exception {
        set("imageResolutionXField", "320");
        set("imageResolutionYField", "240");
        set("alphaBetaDepthField", "0.02");
        pressOk();
        assertEquals(null, warning);
        assertEquals(320, model.getImageResolutionX());
        assertEquals(240, model.getImageResolutionY());
        assertEquals(0.02f, model.getAlphaBetaDepth(), 0f);
        // A valid OK closes the frame.
        assertFalse(frame.isVisible());
    }

    @Test
    public void badResolutionIsRefusedAndNothingSaved() throws Exception {
        int resX = model.getImageResolutionX();
        float depth = model.getAlphaBetaDepth();
        set("imageResolutionXField", "12x");
        set("alphaBetaDepthField", "0.5");
        pressOk();
        assertTrue(warning, warning.contains("image resolution values must be positive integers"));
        assertTrue(frame.isVisible());
        assertEquals(resX, model.getImageResolutionX());
        // The bad resolution stops the save before the valid depth of 0.5 is stored.
        assertEquals(depth, model.getAlphaBetaDepth(), 0f);
    }

    @Test
    public void nonPositiveDepthIsRefusedAfterTheResolutionIsSaved() throws Exception {
        float depth = model.getAlphaBetaDepth();
        set("imageResolutionXField", "100");
        set("alphaBetaDepthField", "0");
        pressOk();
        assertTrue(warning, warning.contains("alpha-beta depth must be a positive"));
        // The resolution of 100 is kept even though the depth of 0 is refused.
        assertEquals(100, model.getImageResolutionX());
        assertEquals(depth, model.getAlphaBetaDepth(), 0f);
    }
}
