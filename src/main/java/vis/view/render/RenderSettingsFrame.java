/*
 * Shows a RenderSettingsPanel that edits a shared SettingsModel, in a window placed right of the
 * main window and below the server settings frame. Each time the window is shown, the panel first
 * reloads its fields from the model, so changes made elsewhere appear; hiding skips the reload.
 * The main method opens the frame alone with a new SettingsModel.
 */
package vis.view.render;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class RenderSettingsFrame extends JFrame
{
  /** Serialization ID. */
  static final long serialVersionUID = 200503311335L;

  private SettingsModel model;
  private RenderSettingsPanel renderSettingsPanel;

  public RenderSettingsFrame(String name, SettingsModel newModel)
  {
    super(name);

    model = newModel;

    // The panel receives the same SettingsModel instance, so its edits and the reload on show both
    // act on the model passed in here.
    renderSettingsPanel = new RenderSettingsPanel(this, model);

    initialize();

    // Offset window from MainWindow (left side panel) and Server Settings
    // Frame (below server settings frame).
    setLocation(MainData.WINWIDTH + 20, (MainData.WINHEIGHT + 60 + MainData.WINSPACE));
  }

  private void initialize()
  {
    // The NORTH position keeps the panel at its preferred height even if the window is made
    // taller.
    getContentPane().add(renderSettingsPanel, BorderLayout.NORTH);
    // Packs once here; unlike the image frames, setVisible does not repack later.
    pack();
  }

  public void setVisible(boolean value)
  {
    // Loads the fields only when showing, so the form reflects the model's current values each
    // time it opens.
    if(value)
    {
      renderSettingsPanel.loadFields();
    }

    super.setVisible(value);
  }

  public static void main(String[] args)
  { 
    System.out.println("----------------------------------------");
    System.out.println("TEST: RenderSettingsFrame: Starting...");

    // Load Model
    SettingsModel model = new SettingsModel();

    RenderSettingsFrame frame = new RenderSettingsFrame("Server Settings Frame", model);
        
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent ev)
      {
        System.exit(0);
      }
    });

    frame.setVisible(true);

    System.out.println("TEST: RenderSettingsFrame: Completed!");
    System.out.println("----------------------------------------");
  }
}
