/*
 * Shows a sequence of decoded images in a scrolling panel with first, previous, next and last
 * navigation, and collects the settings for a near count run in a tabbed tools panel. Those
 * settings are a region of interest, a pixel spacing, red, green and blue thresholds, a window
 * size and an output prefix. Images are read through a JAI codec, first page only, into the images
 * list, with fileNameList kept in step. setImage is where the display, labels and button states
 * change. Dragging on the image draws an XOR rubber band whose corners fill the region fields and
 * whose length, times the spacing, fills the distance field. Apply parses and checks the fields,
 * then hands the image list and settings to the NearCountModel, whose status model feeds a
 * separate results frame.
 */
package vis.util.nearcount;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import vis.util.swing.FileChooserFactory;
import vis.util.swing.ProgressBarUtility;
import vis.util.swing.StatusFrame;
import vis.util.swing.StatusModel;
import vis.util.swing.ValueTextField;
import vis.util.tools.FileIO;

/**
 * NearCountViewer provides a viewer for 2D images.
 * Includes basic tools for the near count.
 * 
 * Manages a model component to do the near count work.
 * 
 */
public class NearCountViewer extends JFrame {
	final static long serialVersionUID = 200606140900L;
	// ----------------------------------------------------------
	int defaultImageWidth = 512;
	/**
	 * Together with the width above, this sets the scroll pane's preferred size and places the
	 * results frame 20 and 80 pixels past it. The 512 by 384 defaults put the frame at (532, 464).
	 */
	int defaultImageHeight = 384;
	// ================================================================
	// GUI components 
	private boolean enableTools = true;
	// ================================================================
	NearCountModel nearCountModel;
	/**
	 * Image canvas; it is also the component the mouse and key listeners attach to and the surface
	 * the XOR rubber band is drawn on.
	 */
	DisplayJAI displayJAIPanel;
	JScrollPane scrolledImagePanel;
	JTabbedPane tabbedToolsPanel;
	// ----------------------------------------------------------
	ArrayList<RenderedImage> images = null;
	/**
	 * Kept parallel to images: the same index gives an image and the path it was read from, so
	 * each add or clear touches both lists.
	 */
	ArrayList<String> fileNameList = null;
	/**
	 * Index of the shown image. The navigation methods change it before calling setImage, which
	 * rejects values outside 0 to numImages-1.
	 */
	private int imageIndex;
	/**
	 * Count of usable images; after loadImages it equals images.size(), because files that fail to
	 * decode are dropped.
	 */
	private int numImages;
	// ------ begin southPanel ( navigationPanel, tabbedToolsPanel ) 
	// ----------------------------------------------------------
	private MyButton firstButton = null;
	private MyButton prevButton = null;
	private MyButton nextButton = null;
	private MyButton lastButton = null;
	/**
	 * Disabled until loadImages has run, so Apply is not offered before an image list exists.
	 */
	private JButton applyButton = null;
	private JLabel imageIndexLabel = null;
	// ----------------------------------------------------------
	private JTextField statusTextField = null;
	// NearCount tabbedToolsPanel 
	// ----------------------------------------------------------
	JTextField minXTextField = null;
	JTextField minYTextField = null;
	JTextField maxXTextField = null;
	JTextField maxYTextField = null;
	/**
	 * Only this field pushes its value into the model as soon as Enter is pressed; the other tool
	 * fields are read when Apply is pressed.
	 */
	ValueTextField spacingTextField = null;
	JTextField distanceTextField = null;
	private boolean distanceEnabled = true;
	// ----------------------------------------------------------
	JTextField rThresholdTextField = null;
	JTextField gThresholdTextField = null;
	JTextField bThresholdTextField = null;
	JTextField windowWidthTextField = null;
	JTextField windowHeightTextField = null;
	JTextField windowDepthTextField = null;
	/**
	 * Passed to the model on Apply and mirrored in the enabled state of the prefix field.
	 */
	private boolean outputImagesEnabled = true;
	private JTextField  outputPrefixTextField;
	// ----------------------------------------------------------
	StatusFrame statusFrame;
	// tabbedToolsPanel: nearCountPanel: JPanel: gridbag
	protected GridBagLayout gbLayout;
	/**
	 * One constraints object is reused for every cell: addComponent overwrites its grid position
	 * and span before each add, while the fill, weight and insets set in initialize carry over to
	 * all of them.
	 */
	protected GridBagConstraints gbConstraints;
	JPanel nearCountPanel;
	// ================================================================
	/**
	 * Creates an empty viewer.
	 * 
	 * @throws IOException
	 */
	public NearCountViewer() throws IOException {
		// The model must exist before initialize, which reads its defaults and its status model.
		nearCountModel = new NearCountModel();
		// Must exist before initialize wraps it in the scroll pane and attaches the mouse and key
		// listeners to it.
		displayJAIPanel = new DisplayJAI();
		initialize();
	}
	/**
	 * Creates a viewer and loads the given images.
	 * 
	 * @param fileNames
	 * @throws IOException
	 */
	public NearCountViewer(String[] fileNames) throws IOException {
		// Builds the whole window first, so loadImages can write into the status field, index
		// label and region fields.
		this();
		loadImages(fileNames);
	}
	/**
	 * 
	 * @return the near count model
	 */
	public NearCountModel getModel() {
		return (nearCountModel);
	}
	// ================================================================
	/**
	 * =[initialize]======================================================
	 *
	 * Construct the panels and other components.
	 * Add the components, register the listeners,
	 * finish and make visible.
	 */
	private void initialize() {
		this.setTitle("Near Count Viewer");
		// ============================================================
		// Center:
		// ------ begin centerPanel ( scrolledImagePanel, navPanel )
		// ----------------------------------------------------------
		scrolledImagePanel = new JScrollPane(displayJAIPanel);
		scrolledImagePanel.setPreferredSize(new Dimension(defaultImageWidth, defaultImageHeight));
		// ----------------------------------------------------------
		if (numImages > 0) setImage(0);
		// ====================================================================
		// South:
		// ====================================================================
		// Navigation Panel:
		// ====================================================================
		firstButton = new MyButton("|<<");
		firstButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firstImage();
			}
		});
		// ====================================================================
		prevButton = new MyButton("< Prev");
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prevImage();
			}
		});
		// ====================================================================
		nextButton = new MyButton("> Next");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextImage();
			}
		});
		// ====================================================================
		lastButton = new MyButton(">>|");
		lastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lastImage();
			}
		});
		// ====================================================================
		JPanel navPanel = new JPanel(new GridLayout(1, 4));
		navPanel.add(firstButton);
		navPanel.add(prevButton);
		navPanel.add(nextButton);
		navPanel.add(lastButton);
		// ====================================================================
		JCheckBox toolsCheckBox = new JCheckBox("Tools");
		// The checkbox starts in the state held by enableTools, which also decides below whether
		// the tools panel is added at startup.
		toolsCheckBox.setSelected(enableTools);
		toolsCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Both branches first erase the XOR rubber band with clearRect while its last
				// corners are still stored, then add or remove the tools panel.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					enableTools = true;
					clearRect();
					showTools(true);
				} else {
					enableTools = false;
					clearRect();
					showTools(false);
				}
			}
		});
		// ====================================================================
		imageIndexLabel = new JLabel();
		// ====================================================================
		JPanel southPanel = new JPanel();
		southPanel.add(toolsCheckBox);
		southPanel.add(navPanel);
		southPanel.add(imageIndexLabel);
		// ====================================================================
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(scrolledImagePanel, BorderLayout.CENTER);
		centerPanel.add(southPanel, BorderLayout.SOUTH);
		// ====================================================================
		// North: statusTextField
		// ====================================================================
		statusTextField = new JTextField();
		// Read-only, but it still gets the key listener below, so arrow keys page through images
		// when it has focus.
		statusTextField.setEditable(false);
		// ====================================================================
		// South:
		// ====================================================================


		// NearCount Tab
		// ============================================================
		JPanel headerPanel = new JPanel(new GridLayout(2,1));
		headerPanel.add(new JLabel("(R,G,B) Threshold"));		
		headerPanel.add(new JLabel("(X,Y,Z) Window size"));		
		// ============================================================
		minXTextField = new JTextField("0");
		minYTextField = new JTextField("0");
		maxXTextField = new JTextField("100");
		maxYTextField = new JTextField("100");
		// ============================================================
		float spacing = nearCountModel.getPixelSpacing();
		spacingTextField = new ValueTextField();
		spacingTextField.setValue(spacing);
		ActionListener spacingTextFieldListener = (
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The text is read from the event source, which is this spacing field.
						String textValue = ((JTextField)(e.getSource())).getText();
						try {
							// A value that does not parse, such as "0,5", leaves the model's
							// spacing unchanged and shows a dialog instead.
							float spacing = Float.parseFloat(textValue);
							if (NearCountModel.DEBUG) System.out.println("DEBUG: NearCountModel: spacing text field: " + textValue);
							nearCountModel.setPixelSpacing(spacing);
						} 
						catch (NumberFormatException nfe) {
							System.out.println("ERROR: NearCountViewer: spacing text field has an invalid value.\n" + nfe);
							JOptionPane.showMessageDialog(null, "Spacing text field has an invalid value.");						
						}
					}
				}
		); spacingTextField.addActionListener(spacingTextFieldListener);
		// Read-only; doMouseDragged is the only writer.
		distanceTextField = new JTextField("0.0");
		distanceTextField.setEditable(false);
		// ============================================================
		// Default from the model		
		rThresholdTextField = new JTextField(nearCountModel.getRedThreshold());
		gThresholdTextField = new JTextField(nearCountModel.getGreenThreshold());
		bThresholdTextField = new JTextField(nearCountModel.getBlueThreshold());
		windowWidthTextField = new JTextField(nearCountModel.getWindowWidth());
		windowHeightTextField = new JTextField(nearCountModel.getWindowHeight());
		windowDepthTextField = new JTextField(nearCountModel.getWindowDepth());
		// ============================================================
		JCheckBox lineCheckBox = new JCheckBox("Line");
		lineCheckBox.setSelected(distanceEnabled);
		lineCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					distanceEnabled = true;
				} else {
					distanceEnabled = false;
				}
			}
		});
		// ============================================================
		JCheckBox outputImagesCheckBox = new JCheckBox("Output Images");
		// The state is set before the listener is attached, so no item event fires while
		// outputPrefixTextField is still unassigned.
		outputImagesCheckBox.setSelected(outputImagesEnabled);
		outputImagesCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					outputImagesEnabled = true;
					outputPrefixTextField.setEnabled(true);
				} else {
					outputImagesEnabled = false;
					outputPrefixTextField.setEnabled(false);
				}
			}
		});
		// ============================================================
		outputPrefixTextField = new JTextField("file:/c:/mask_");
		outputPrefixTextField.setEnabled(outputImagesEnabled);
		// ============================================================
		applyButton = new JButton("Apply");
		// Turned on at the end of loadImages, once the image list has been filled.
		applyButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyButtonHandler();
			}
		});
		JPanel applyPanel = new JPanel();
		applyPanel.add(applyButton);
		// ============================================================
		nearCountPanel = new JPanel();
		// nearCountPanel: gridbag
		gbLayout = new GridBagLayout();
		nearCountPanel.setLayout(gbLayout);
		gbConstraints = new GridBagConstraints();
		// Horizontal fill and equal weight let every cell stretch evenly with the panel width; the
		// small left inset separates the columns.
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints.weightx = 1;
		gbConstraints.insets = new Insets(1,4,0,0);
		// Each block increments row before adding, giving header 0, region 1, spacing 2, threshold
		// 3, window 4, output 5 and Apply 6.
		int row = 0;
		{ // headerPanel row
			addComponent(new JLabel(""), 0, row, 1, 1);
			addComponent(new JLabel("x min"), 1, row, 1, 1);
			addComponent(new JLabel("y min"), 2, row, 1, 1);
			addComponent(new JLabel("x max"), 3, row, 1, 1);
			addComponent(new JLabel("y max"), 4, row, 1, 1);
		}
		{ // ROI row
			row++;
			addComponent(new JLabel("Region of Interest"), 0, row, 1, 1);
			addComponent(minXTextField, 1, row, 1, 1);
			addComponent(minYTextField, 2, row, 1, 1);
			addComponent(maxXTextField, 3, row, 1, 1);
			addComponent(maxYTextField, 4, row, 1, 1);
		}
		{ // pixel spacing row
			row++;
			addComponent(new JLabel("Pixel Spacing"), 0, row, 1, 1);
			addComponent(spacingTextField, 1, row, 1, 1);
			addComponent(new JLabel("Distance"), 2, row, 1, 1);
			addComponent(distanceTextField, 3, row, 1, 1);
		}
		{ // RGB threshold row
			row++;
			addComponent(new JLabel("Threshold (R,G,B)"), 0, row, 1, 1);
			addComponent(rThresholdTextField, 1, row, 1, 1);
			addComponent(gThresholdTextField, 2, row, 1, 1);
			addComponent(bThresholdTextField, 3, row, 1, 1);
		}
		{ // Window size row
			row++;
			addComponent(new JLabel("Window size (X,Y,Z)"), 0, row, 1, 1);
			addComponent(windowWidthTextField, 1, row, 1, 1);
			addComponent(windowHeightTextField, 2, row, 1, 1);
			addComponent(windowDepthTextField, 3, row, 1, 1);
		}
		{ // output row
			row++;
			addComponent(outputImagesCheckBox, 0, row, 1, 1);
			// The prefix field spans columns 1 to 3, next to the checkbox in column 0.
			addComponent(outputPrefixTextField, 1, row, 3, 1);
		}
		{ // apply button row
			row++;
			// The Apply panel spans all five columns of the grid.
			addComponent(applyPanel, 0, row, 5, 1);
		}
		// ============================================================
		StatusModel statusModel = nearCountModel.getStatusModel();
		statusFrame = new StatusFrame("Near Count Results", statusModel);
		// Placed at (width + 20, height + 80), which is (532, 464) with the defaults, and sized
		// like the default image area.
		statusFrame.setLocation(defaultImageWidth + 20, defaultImageHeight + 80);
		statusFrame.setNewSize(defaultImageWidth, defaultImageHeight);		
		// ============================================================
		tabbedToolsPanel = new JTabbedPane();
		// ------------------------------------------------------------
		tabbedToolsPanel.addTab("Near Count", nearCountPanel);
		// Main
		// ============================================================
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// ------------------------------------------------------------
		contentPane.add(statusTextField, BorderLayout.NORTH);
		contentPane.add(centerPanel, BorderLayout.CENTER);
		// The tools panel is only added here when enableTools starts true; showTools adds or
		// removes it afterwards.
		if (enableTools) contentPane.add(tabbedToolsPanel, BorderLayout.SOUTH);
		// ------------------------------------------------------------
		KeyAdapter keyAdapter = (
				new KeyAdapter() {
					public void keyPressed(KeyEvent ev) {
						doKeyPressed(ev);
					}
				}
		);				
		// Key presses on the image, on the status field and, through MyButton, on the navigation
		// buttons all go to doKeyPressed, so arrow keys navigate wherever focus sits among them.
		displayJAIPanel.addKeyListener(keyAdapter);
		statusTextField.addKeyListener(keyAdapter);
		{ // Strokes
			// Dashed strokes with shifting phase for the rubber-band rectangle.
			strokes = new Stroke[10];
			// The ten strokes share a 5-on, 5-off dash pattern and differ only in phase 0 to 9, so
			// stepping strokeIndex on each drag shifts the dashes by one pixel.
			for (int i = 0; i < strokes.length; i++) {
				strokes[i] = 
					new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f,
							new float[] {5,5}, i);
			}
		} // Strokes
		// Press stores the anchor corner, drag moves the far corner and redraws, and release only
		// reports the box.
		MouseAdapter mouseAdapter = (
				new MouseAdapter() {
					public void mousePressed(MouseEvent me) { doMousePressed(me); }
					public void mouseReleased(MouseEvent me) { doMouseReleased(me); }
				}
		);
		MouseMotionAdapter mouseMotionAdapter = (
				new MouseMotionAdapter() {
					public void mouseDragged(MouseEvent me) { doMouseDragged(me); }
				}
		);
		displayJAIPanel.addMouseListener(mouseAdapter);
		displayJAIPanel.addMouseMotionListener(mouseMotionAdapter);
		// ================================================================	
		// Small menubar for opening multiple files in the viewer...
		createMenuBar();
		// ================================================================	
		pack(); // Adjust the window sizes and lay out subcomponents.
		setVisible(true);
	}
	// ----------------------------------------------------------------
	protected void addComponent(JComponent component, int gridx, int gridy, int gridwidth, int gridheight) {
		gbConstraints.gridx = gridx;
		gbConstraints.gridy = gridy;
		gbConstraints.gridwidth = gridwidth;
		gbConstraints.gridheight = gridheight;
		gbLayout.setConstraints(component, gbConstraints);
		nearCountPanel.add(component);
	}
	// ================================================================
	private void showTools(boolean visible) {
		Container contentPane = getContentPane();
		if (visible) {
			// Adding to SOUTH takes that region of the BorderLayout; pack then resizes the window
			// to fit with or without the panel.
			contentPane.add(tabbedToolsPanel, BorderLayout.SOUTH);
		} else {
			contentPane.remove(tabbedToolsPanel);
			// Turning tools off also hides the results frame.
			statusFrame.setVisible(false);
		}
		pack();
	}
	// ================================================================
	/**
	 * A JButton that forwards key presses to the viewer.
	 * 
	 */
	class MyButton extends JButton {	
		final static long serialVersionUID = 200605231000L;
		/**
		 * Adds a key listener that forwards to the viewer's doKeyPressed, so arrow keys keep
		 * paging through images after a navigation button takes focus.
		 */
		MyButton(String s) {
			super(s);
			addKeyListener(
					new KeyAdapter() {
						public void keyPressed(KeyEvent ev) {
							doKeyPressed(ev);
						}
					}
			);
		}
	} // class MyButton
	/**
	 * Copies the model's current settings into the text fields.
	 */
	public void updateTextFields() {
		// Only the spacing, threshold and window fields are refreshed here; the region, distance
		// and output fields keep what they hold.
		spacingTextField.setText(Float.toString(nearCountModel.getPixelSpacing()));
		rThresholdTextField.setText(nearCountModel.getRedThreshold());
		gThresholdTextField.setText(nearCountModel.getGreenThreshold());
		bThresholdTextField.setText(nearCountModel.getBlueThreshold());
		windowWidthTextField.setText(nearCountModel.getWindowWidth());
		windowHeightTextField.setText(nearCountModel.getWindowHeight());
		windowDepthTextField.setText(nearCountModel.getWindowDepth());
	}
	// ================================================================
	// MouseEvent Handling
	// ================================================================
	int mouseX0 = 0;
	int mouseY0 = 0;
	/**
	 * Far corner of the drag, set and clamped by doMouseDragged. With the anchor mouseX0, mouseY0
	 * it defines the box that drawRect and the region fields use.
	 */
	int mouseX1, mouseY1;
	// ----------------------------------------------------------------
	private Stroke[] strokes;
	/**
	 * Cycles 0 to 9 and is advanced once per drag event, after the old box is erased and before
	 * the new one is drawn.
	 */
	private int strokeIndex;
	// ----------------------------------------------------------------
	private void doMousePressed(MouseEvent me) {
		// Redisplaying and clearing drops the old rubber band before the anchor moves. clearRect
		// leaves shouldErase false, so the first drag does not XOR over a box that is no longer
		// drawn.
		refreshImage();
		mouseX0 = me.getX();
		mouseY0 = me.getY();
	}
	// ----------------------------------------------------------------
	private void doMouseReleased(MouseEvent me) {
		// Orders the two corners the same way doMouseDragged does; the values are only printed
		// when the model's DEBUG flag is on.
		int minX = Math.min(mouseX0, mouseX1);
		int minY = Math.min(mouseY0, mouseY1);
		int maxX = Math.max(mouseX0, mouseX1);
		int maxY = Math.max(mouseY0, mouseY1);
		int width  = Math.abs(mouseX1 - mouseX0);
		int height = Math.abs(mouseY1 - mouseY0);
		if (NearCountModel.DEBUG) System.out.println("DEBUG: NearCountViewer: Upper Left   = (" + minX + "," + minY + ")");
		if (NearCountModel.DEBUG) System.out.println("DEBUG: NearCountViewer: Lower Right  = (" + maxX + "," + maxY + ")");
		if (NearCountModel.DEBUG) System.out.println("DEBUG: NearCountViewer: Width Height = (" + width + "," + height + ")");
		if (!enableTools) return;
		if ( (height != 0) && (width != 0) ) {
			return;
		}	
	}
	// ----------------------------------------------------------------
	private void doMouseDragged(MouseEvent me) {
		// Draws straight onto the panel's graphics in XOR mode against white, so drawing the same
		// shape twice restores the pixels under it. The previous box is erased that way before the
		// new one is drawn.
		Graphics2D g2d = (Graphics2D)displayJAIPanel.getGraphics();
		g2d.setXORMode(Color.white);		
		// The erase must use the old corner and stroke, so it runs before mouseX1, mouseY1 and
		// strokeIndex change.
		if (shouldErase) { drawRect(g2d); }
		mouseX1 = me.getX();
		mouseY1 = me.getY();
		{ // Don't go beyond the panel boundries (which is clipped by the scroll pane).
			// convert location to componentspace
			int panelWidth  = displayJAIPanel.getWidth();
			int panelHeight = displayJAIPanel.getHeight();
			Insets insets = displayJAIPanel.getInsets();
			// Clamps the far corner inside the insets. With a 600-pixel-wide panel and zero
			// insets, a drag to x = 650 becomes 600 and a drag to x = -5 becomes 0.
			if (mouseX1 < insets.left)                    mouseX1 = insets.left;
			else if (mouseX1 > panelWidth  - insets.right ) mouseX1 = panelWidth  - insets.right;
			if (mouseY1 < insets.top)                     mouseY1 = insets.top;
			else if (mouseY1 > panelHeight - insets.bottom) mouseY1 = panelHeight - insets.bottom;
		} // Don't go beyond the panel boundries
		// Advanced only after the erase above, because an XOR erase cancels the earlier drawing
		// only when it uses the same dash phase.
		strokeIndex = (strokeIndex + 1) % 10;
		drawRect(g2d);
		g2d.dispose();
		// Records that a box is on screen, for the next drag or clearRect to erase.
		shouldErase = true;
		// Update display.		
		int minX = Math.min(mouseX0, mouseX1);
		int minY = Math.min(mouseY0, mouseY1);
		int maxX = Math.max(mouseX0, mouseX1);
		int maxY = Math.max(mouseY0, mouseY1);
		minXTextField.setText(Integer.toString(minX));
		minYTextField.setText(Integer.toString(minY));
		maxXTextField.setText(Integer.toString(maxX));
		maxYTextField.setText(Integer.toString(maxY));
		int deltaX = maxX - minX;
		int deltaY = maxY - minY;
		// The diagonal is cut to whole pixels before scaling. A 30 by 40 drag gives 50, or 25.0
		// with spacing 0.5; a 3 by 3 drag gives about 4.24, cut to 4.
		float distance = (int) Math.sqrt(deltaX*deltaX + deltaY*deltaY) * 
		nearCountModel.getPixelSpacing();
		distanceTextField.setText(Float.toString(distance));
	} // doMouseDragged
	// ----------------------------------------------------------------
	boolean shouldErase = true;
	boolean shouldEraseLine = true;
	// ----------------------------------------------------------------
	private void clearRect() {
		// Erases by drawing the last box again in XOR mode, then marks none as shown, so a second
		// call draws nothing.
		Graphics2D g2d = (Graphics2D)displayJAIPanel.getGraphics();
		g2d.setXORMode(Color.white);
		if (shouldErase) drawRect(g2d);
		shouldErase = false;
	} // clearRect
	// ----------------------------------------------------------------
	private void drawRect(Graphics2D g) {
		// Draws the box from the stored corners plus its diagonal from the anchor to the far
		// corner, the same line whose length doMouseDragged reports.
		g.setStroke(strokes[strokeIndex]);
		int minX = Math.min(mouseX0, mouseX1);
		int minY = Math.min(mouseY0, mouseY1);
		int maxX = Math.max(mouseX0, mouseX1);
		int maxY = Math.max(mouseY0, mouseY1);
		g.drawRect(minX, minY, maxX - minX, maxY - minY);
		g.drawLine(mouseX0, mouseY0, mouseX1, mouseY1);
	} // drawRect
	// ----------------------------------------------------------------
	private void clearLine() {
		Graphics2D g2d = (Graphics2D)displayJAIPanel.getGraphics();
		g2d.setXORMode(Color.white);
		if (shouldEraseLine) drawLine(g2d);
		shouldEraseLine = false;
	} // clearLine
	// ----------------------------------------------------------------
	private void drawLine(Graphics2D g) {
		g.setStroke(strokes[strokeIndex]);
		g.drawLine(mouseX0, mouseY0, mouseX1, mouseY1);
	} // drawLine
	// ================================================================
	// Image handling
	// ================================================================
	/**
	 * Removes all loaded images.
	 */
	public void clearImages() {
		// Resets both parallel lists and the counters together, so setImage rejects every index
		// until images are added again.
		images.clear();
		fileNameList.clear();
		numImages = 0;
		imageIndex = 0;
	}
	/**
	 * Loads the given image files and shows the first one.
	 * 
	 * @param fileNames the image locations.
	 */
	public void loadImages(String[] fileNames) throws IOException {
		// Starts at the requested count and drops by one per unreadable file. The finally block
		// then sets it to the list size, so it matches images even if a read throws.
		numImages = fileNames.length;
		// Fresh lists replace the earlier ones, so loading a new selection discards the previous
		// images instead of appending to them.
		images = new ArrayList<RenderedImage>();
		fileNameList = new ArrayList<String>();
		// Keeps the size of the last image that decoded, for the default region below. If none
		// decoded, both stay 0 and the max fields become -1.
		int width = 0;
		int height = 0;
		{ // ProgressBar monitor
			ProgressBarUtility.startProgress("Reading...", 0, numImages);
		}
		try {
		for (int i = 0; i < fileNames.length; i++) {
			statusTextField.setText("Reading (" + (i+1) + " of " + numImages + "): " + fileNames[i]);	
			imageIndexLabel.setText(" " + (i+1)  + " of " + numImages);
			RenderedImage image = getRenderedImage(fileNames[i]);
			// An unreadable file goes into neither list, so the two lists stay aligned.
			if (image == null) {
				numImages--;
			} else {
				images.add(image);
				fileNameList.add(fileNames[i]);
				width = image.getWidth();
				height = image.getHeight();
			}
			{ // ProgressBar monitor
				ProgressBarUtility.setProgress(i);
			}
		}
		} finally {
			// Runs on both normal exit and a thrown read error, so numImages never counts images
			// that are not in the list.
			numImages = images.size();
		}
		{ // ProgressBar monitor
			ProgressBarUtility.stopProgress();
		}
		if (displayJAIPanel != null) {
			// When no file decoded, numImages is 0 and setImage(0) only prints an error.
			setImage(0);
		}
		// Default the r.o.i. to image size.
		maxXTextField.setText(Integer.toString(width-1));
		maxYTextField.setText(Integer.toString(height-1));
		applyButton.setEnabled(true);
	} // loadImages()
	// ================================================================
	/**
	 * Load an image and show it.
	 * @param fileName the image location
	 */
	public void addImage(String fileName) throws IOException {
		// Appends to both lists and shows the new last image; a file that cannot be read changes
		// nothing.
		RenderedImage image = getRenderedImage(fileName);
		if (image != null) {
			images.add(image);
			fileNameList.add(fileName);
			numImages++;
			setImage(numImages-1);
		}
	} // addImage()
	// ================================================================
	/**
	 * Construct an rendered image.
	 *
	 * @param path the full file path of the image.
	 * @return the image.
	 * @see com.sun.media.jai.codec.ImageCodec
	 * @see com.sun.media.jai.codec.ImageDecoder
	 * @see com.sun.media.jai.codec.MemoryCacheSeekableStream
	 * @see com.sun.media.jai.codec.TIFFDecodeParam
	 */
	private RenderedImage getRenderedImage(String path) throws IOException {               
		// A null stream ends the read with null, which both callers treat as an image to skip.
		InputStream inputStream = new FileIO(path).getInputStream();
		if (inputStream == null) {
			System.out.println("ERROR: NearCountViewer: getRenderedImage: inputStream is null");
			return null;
		}
		// The memory-cached seekable wrapper lets the codec probe the header for matching decoders
		// and still decode the same stream afterwards.
		MemoryCacheSeekableStream seekableStream = new MemoryCacheSeekableStream(inputStream);
		String[] decoderNames = ImageCodec.getDecoderNames(seekableStream);
		// No matching decoder skips the file; several matches only print warnings, and the first
		// name is used.
		if (decoderNames.length < 1) {
			System.out.println("ERROR: NearCountViewer: getRenderedImage: cannot find decoder:\n\t" + path);
			return null;
		} else if (decoderNames.length != 1) {
			System.out.println("WARNING: NearCountViewer: getRenderedImage: decoders != 1 = " + decoderNames.length);
			for (int i = 0; i < decoderNames.length; i++) {
				System.out.println("WARNING: NearCountViewer: getRenderedImage: decoder: " + decoderNames[i]);
			}
		}
		// The same TIFF parameter object is passed whatever decoder was matched.
		TIFFDecodeParam decodeParam = new TIFFDecodeParam();
		ImageDecoder imageDecoder = ImageCodec.createImageDecoder(decoderNames[0], seekableStream, decodeParam);
		// Only page 0 is decoded; extra pages of a multi-page file are reported and ignored.
		int numPages = imageDecoder.getNumPages();
		if (numPages > 1) {
			System.out.println("NOTE: NearCountViewer: this image has more than one page: " + numPages);
		}
		RenderedImage image = imageDecoder.decodeAsRenderedImage(0); // first page 
		return image;
	} // getRenderedImage()
	// ================================================================
	/**
	 * Sets which image of the set will be displayed.
	 *
	 * @param i index of image to be displayed.
	 */
	public void setImage(int i) {
		// An index out of range, including any index when no images are loaded, only prints an
		// error and leaves the display, labels and buttons as they were.
		if ((i >= 0 && i < numImages)) {
			imageIndex = i;
			displayJAIPanel.set(images.get(imageIndex));
			statusTextField.setText("(" + (i+1) + " of " + numImages + "): " + fileNameList.get(i));	
			imageIndexLabel.setText(" " + (i+1)  + " of " + numImages);
			// Back buttons are on only past the first image and forward buttons only before the
			// last; with a single image all four are off.
			firstButton.setEnabled(i > 0);
			prevButton.setEnabled(i > 0);
			nextButton.setEnabled(i < (numImages-1) );
			lastButton.setEnabled(i < (numImages-1) );
			// The rubber band belonged to the previous image, so it is erased.
			clearRect();
			scrolledImagePanel.revalidate(); // After new image set.
		} else {
			System.out.println("ERROR: NearCountViewer: setImages: invalid imageIndex = " + i);
		}
	}
	/**
	 * Redisplays the current image and drops the selection rectangle.
	 */
	private void refreshImage() {
		// Redraws the image only once one is loaded and imageIndex is valid for the list.
		if (images != null && imageIndex >= 0 && imageIndex < images.size())
			displayJAIPanel.set(images.get(imageIndex));
		// Runs even when no image is loaded, so a press always drops any drawn box.
		clearRect();
	}
	/**
	 * Shows image 0; when no images are loaded, setImage rejects it.
	 */
	private void firstImage() {
		imageIndex = 0;
		setImage(imageIndex);
	}
	/**
	 * Steps back one and clamps at 0, so Prev or the left arrow on the first image just redisplays
	 * it.
	 */
	private void prevImage() {
		imageIndex--;
		if (imageIndex <= 0) imageIndex = 0;
		setImage(imageIndex);
	}
	/**
	 * Steps forward one and clamps at numImages-1: with 5 images, index 4 stays 4. With none
	 * loaded the index becomes -1, and setImage reports it.
	 */
	private void nextImage() {
		imageIndex++;
		if (imageIndex >= numImages) imageIndex = numImages - 1;
		setImage(imageIndex);
	}
	/**
	 * Jumps to numImages-1, which is -1 when no images are loaded and is then rejected by
	 * setImage.
	 */
	private void lastImage() {
		imageIndex = numImages - 1;
		setImage(imageIndex);
	}

	// ================================================================
	private void doKeyPressed(KeyEvent ev) {
		// Backspace and delete are matched by key character and the arrows by key code. Arrow keys
		// carry no character, so they reach the later branches; any other key is ignored.
		char keyChar = ev.getKeyChar();
		int  keyCode = ev.getKeyCode();					
		if ( (keyChar == KeyEvent.VK_BACK_SPACE) || (keyChar == KeyEvent.VK_DELETE) ) {
			// Backspace and delete are ignored.
		} else if (keyCode == KeyEvent.VK_LEFT) {
			prevImage();
		} else if (keyCode == KeyEvent.VK_RIGHT) {
			nextImage();
		}
	} // doKeyPressed()
	// ================================================================
	// Utility Programs
	// ================================================================
	public static String[] getFileNames(String format, int first, int last) {
		int numImages = last - first + 1;
		String[] fileNames = new String[numImages];
		if (NearCountModel.DEBUG) System.out.println("DEBUG: NearCountViewer: getFileNames: " + format + ", " + first + ", " + last);
		for (int i = 0; i < numImages; i++) {
			String fileName = new PrintfFormat(format).sprintf(i+first);
			fileNames[i] = fileName;	
			if (NearCountModel.DEBUG) System.out.println("DEBUG: NearCountViewer: getFileNames: fileNames[" + i + "] = " + fileName);
		}
		return (fileNames);
	}
	// ================================================================
	private void applyButtonHandler() {
		// Does nothing while the tools are hidden.
		if (!enableTools) return; 
		// All ten fields are parsed before any range check, so a single bad entry cancels the run
		// with one dialog.
		int minX=0, minY=0, maxX=0, maxY=0;
		int red=0, green=0, blue=0, windowWidth=0, windowHeight=0, windowDepth=0;
		try {
			minX = Integer.parseInt(minXTextField.getText());
			minY = Integer.parseInt(minYTextField.getText());
			maxX = Integer.parseInt(maxXTextField.getText());
			maxY = Integer.parseInt(maxYTextField.getText());
			// ----------------------------------------------------------	
			red = Integer.parseInt(rThresholdTextField.getText());
			green = Integer.parseInt(gThresholdTextField.getText());
			blue = Integer.parseInt(bThresholdTextField.getText());
			windowWidth = Integer.parseInt(windowWidthTextField.getText());
			windowHeight = Integer.parseInt(windowHeightTextField.getText());
			windowDepth = Integer.parseInt(windowDepthTextField.getText());
			// ----------------------------------------------------------	
		} catch (NumberFormatException nfe) {
			System.out.println("ERROR: NearCountViewer: doMouseReleased:\n" + nfe);
			JOptionPane.showMessageDialog(null, "Cannot run near count. A text field has an invalid value.");						
			return;
		}
		// ROI must contain more than one pixel
		int diffX = maxX - minX;
		int diffY = maxY - minY;
		// Checks run in order and stop at the first failure: x range, y range, then each channel
		// within 0 to 255. A min of 10 and a max of 10 give a diff of 0 and are refused. Window
		// sizes are passed on as parsed.
		if (diffX <= 0) {
			System.out.println("DEBUG: NearCountViewer: (minX >= maxX)");
			JOptionPane.showMessageDialog(null, "Cannot run near count. (minX >= maxX).");						
			return; 
		} else if (diffY <= 0) {
			System.out.println("DEBUG: NearCountViewer: (minY >= maxY)");
			JOptionPane.showMessageDialog(null, "Cannot run near count. (minY >= maxY).");						
			return; 
		} else if ((red < 0) || (red > 255)) {
			System.out.println("DEBUG: NearCountViewer: red threshold must be 0 to 255");
			JOptionPane.showMessageDialog(null, "Cannot run near count. red threshold must be 0 to 255.");						
			return; 
		} else if ((green < 0) || (green > 255)) {
			System.out.println("DEBUG: NearCountViewer: green threshold must be 0 to 255");
			JOptionPane.showMessageDialog(null, "Cannot run near count. green threshold must be 0 to 255.");						
			return; 
		} else if ((blue < 0) || (blue > 255)) {
			System.out.println("DEBUG: NearCountViewer: blue threshold must be 0 to 255");
			JOptionPane.showMessageDialog(null, "Cannot run near count. blue threshold must be 0 to 255.");						
			return; 
		}
		String prefix = outputPrefixTextField.getText();			
		// The whole image list goes to the model, not just the shown image. The spacing is not
		// passed here; the model already holds it from the spacing field.
		nearCountModel.nearcount(images, red, green, blue, windowWidth, windowHeight, windowDepth, minX, minY, maxX, maxY, outputImagesEnabled, prefix);
		// The results frame opens after the model call returns.
		statusFrame.setVisible(true);
	} // applyButtonHandler()
	// ================================================================
	private void createMenuBar() {
		JMenu fileMenu;
		JMenuItem openItem;
		JMenuItem closeItem;
		// ============================================================
		openItem = new JMenuItem();
		JSeparator separator = new JSeparator();
		closeItem = new JMenuItem();
		openItem.setText("Open...");
		// Open routes to openMenuItemActionPerformed, which reloads the viewer from the chosen
		// files.
		openItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				openMenuItemActionPerformed(e);
			}
		});
		closeItem.setText("Close");
		closeItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				closeMenuItemActionPerformed(e);
			}
		});
		// ============================================================
		fileMenu = new JMenu();
		fileMenu.setText("File");
		// ----------------------------
		fileMenu.add(openItem);
		// ============================================================
		JMenuBar menubar = new JMenuBar();
		menubar.add(fileMenu);
		setJMenuBar(menubar);
	}
	private void openMenuItemActionPerformed(java.awt.event.ActionEvent event) {
		// The chooser offers jpg, png, ppm and tif files; a null result returns without touching
		// the loaded images.
		String[] fileNames = FileChooserFactory.openMultiFileChooser(this, "Open", new String[] {"jpg", "png", "ppm", "tif"});
		String outputDirectory = null;
		if (fileNames == null) {
			return;
		}
		for (int i = 0, n = fileNames.length; i < n; i++) {
			System.out.println("DEBUG: NearCountViewer: openMenu: fileNames[" + i + "] = " + fileNames[i]);
		}
		try {
			// Replaces the current image set. On a read error the message is shown in a dialog,
			// and images read before the error remain in the list.
			loadImages(fileNames);
		} catch (IOException ioe) {
			System.out.println("ERROR: NearCountViewer: openMenu:\n" + ioe);
			JOptionPane.showMessageDialog(this, "Could not read all selected images.\n" + ioe.getMessage());
		}
	}
	private void closeMenuItemActionPerformed(java.awt.event.ActionEvent event) {
	}
	// ================================================================	
	/**
	 * Main that runs the NearCountViewer.
	 *
	 */
	// ----------------------------------------------------------------
	public static void main(String args[]) {
		System.out.println("----------------------------------------");
		System.out.println("TEST: NearCountViewer: Starting...\n");
		// ----------------------------------------------------------------	
		String info = "http://images.example/data/7114-19-igfr-rh-er-1Z%02d.tif";
		// Builds 18 names, for numbers 4 through 21, from the format string.
		String[] fileNames = getFileNames(info, 4, 21);	
		try {
			NearCountViewer view = new NearCountViewer(fileNames);
			// Closing the window ends the process.
			view.addWindowListener(
					new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							System.exit(0);
						}
					}
			);
			// Repeats the pack and setVisible that initialize already performed.
			view.pack();
			view.setVisible(true);
		} catch (IOException ioe) {
			System.out.println("ERROR: NearCountViewer: main:\n" + ioe);
		}
		// Printed once the window is built, not when it closes; the Swing event thread keeps the
		// program running after main returns.
		System.out.println("TEST: NearCountViewer: Completed!");
		System.out.println("----------------------------------------");
	} // main()
	// ================================================================	
} // class NearCountViewer
// ================================================================
