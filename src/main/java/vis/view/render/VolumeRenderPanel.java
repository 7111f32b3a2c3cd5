/*
 * Places the model's ImagePanel in the centre of a BorderLayout, so the rendered image fills the
 * frame's content.
 */
package vis.view.render;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class VolumeRenderPanel extends JPanel {

	static final long serialVersionUID = 200503311334L;
	private VolumeRenderFrame frame;
	private VolumeRenderModel model;
	
	public VolumeRenderPanel(VolumeRenderFrame frame, VolumeRenderModel model) {
		
		this.frame = frame;
		this.model = model;
		
		setLayout(new BorderLayout());
		add(model.getImagePanel(), BorderLayout.CENTER);
		
	}

}
