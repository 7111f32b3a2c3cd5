/*
 * Lets the model's image panel take up the whole panel by adding it to the BorderLayout center;
 * the owning frame and the model are both stored.
 */
package vis.view.render;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class GalrenServerPanel extends JPanel
{
  /** Serialization ID. */
  static final long serialVersionUID = 200503311332L;

  private GalrenServerFrame frame;
  private GalrenServerModel model;

  public GalrenServerPanel(GalrenServerFrame newFrame, GalrenServerModel newModel)
  {
    super();

    frame = newFrame;
    model = newModel;

    setLayout(new BorderLayout());

    // The image panel is owned by the model, so whatever the model draws into it shows here.
    add(model.getImagePanel(), BorderLayout.CENTER);
  }
}
