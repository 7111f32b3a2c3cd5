/*
 * Shows a sequence of images in a Swing frame, one at a time, with first, previous, next and last
 * buttons and arrow-key navigation. The constructor builds a NearCountModel and a DisplayJAI
 * panel, then initialize lays out the window and shows it. loadImages or the File > Open menu
 * decodes each file through the JAI codec into parallel lists of images and file names. setImage
 * is the single path that changes what is displayed: every navigation method adjusts imageIndex
 * and then calls it. getFileNames builds numbered file names from a pattern for callers that load
 * a numbered series.
 */
package vis.util.nearcount;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import vis.util.swing.FileChooserFactory;
import vis.util.swing.ProgressBarUtility;
import vis.util.tools.FileIO;

public class ImageViewer2 extends JFrame {

	static final long serialVersionUID = 200606140900L;
	//----------------------------------------
	// Instance Variables
	//----------------------------------------

	//	default size
	int defaultImageWidth = 512;
	/**
	 * Together with the width above, this is the preferred size of the scroll pane holding the
	 * image; pack() sizes the frame around it, and larger images scroll.
	 */
	int defaultImageHeight = 384;

	//	classes
	NearCountModel nearCountModel;
	DisplayJAI displayJAIPanel;
	JScrollPane scrolledImagePanel;

	//	image list
	ArrayList<RenderedImage> images = null;
	/**
	 * images and fileNameList are parallel: entry i of the file list names the file that entry i
	 * of the image list came from. Both stay null until loadImages runs, so clearImages and
	 * addImage need a load first.
	 */
	ArrayList<String> fileNameList = null;

	//	variable
	private int imageIndex; // current image index 0 ~ (numImages-1)
	/**
	 * After every load or add this equals images.size(), and setImage uses it as the exclusive
	 * upper bound for indexes.
	 */
	private int numImages;

	//	button
	private MyButton firstButton = null;
	private MyButton prevButton = null;
	private MyButton nextButton = null;
	private MyButton lastButton = null;

	private JLabel imageIndexLabel = null;
	private JTextField statusTextField = null;

	//----------------------------------------
	// ImageViewer Constructor Method
	//----------------------------------------
	public ImageViewer2() throws IOException {
		nearCountModel = new NearCountModel();
		displayJAIPanel = new DisplayJAI();
		initialize();
	}

	//----------------------------------------
	// ImageViewer Constructor Method
	//----------------------------------------
	public ImageViewer2(String[] fileName) throws IOException {
		// The empty frame is built and shown first, so loadImages can report progress in the
		// status field and the label while files are read.
		this();
		loadImages(fileName);
	}

	//----------------------------------------
	// Get Model
	//----------------------------------------
	public NearCountModel getModel() {
		return nearCountModel;
	}

	//----------------------------------------
	// Initialize method
	//----------------------------------------
	private void initialize() {
		this.setTitle("Image Viewer");

		// The scroll pane wraps the image panel, so an image larger than the preferred size can be
		// scrolled rather than cropped.
		scrolledImagePanel = new JScrollPane(displayJAIPanel);

		scrolledImagePanel.setPreferredSize(
			new Dimension(defaultImageWidth, defaultImageHeight));

		// When called from the constructor numImages is still 0, so nothing is set here;
		// loadImages shows the first image after reading.
		if (numImages > 0) setImage(0);

		//	buttons
		firstButton = new MyButton("|<<");

		firstButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				firstImage();
			}
		});

		prevButton = new MyButton("< Prev");

		prevButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				prevImage();
			}
		});

		nextButton = new MyButton("> Next");

		nextButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				nextImage();
			}
		});

		lastButton = new MyButton(">>|");

		lastButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				lastImage();
			}
		});

		// A one-row, four-column grid gives the four navigation buttons equal widths in a fixed
		// order.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 4));
		buttonPanel.add(firstButton);
		buttonPanel.add(prevButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(lastButton);

		//	a label
		imageIndexLabel = new JLabel();

		//	combine buttonPanel and label
		JPanel controlPanel = new JPanel();
		controlPanel.add(buttonPanel);
		controlPanel.add(imageIndexLabel);

		//	main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(scrolledImagePanel, BorderLayout.CENTER);
		mainPanel.add(controlPanel, BorderLayout.SOUTH);

		statusTextField = new JTextField();
		statusTextField.setEditable(false);

		//	content
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(statusTextField, BorderLayout.NORTH);
		contentPane.add(mainPanel, BorderLayout.CENTER);

		//	add keyListener
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				ImageViewer2.this.doKeyPressed(e);
			}
		};

		displayJAIPanel.addKeyListener(keyAdapter);
		statusTextField.addKeyListener(keyAdapter);

		createMenuBar();

		// pack() sizes the frame from the scroll pane's preferred size and the control and status
		// rows before it is shown.
		pack();
		setVisible(true);
	}

	//----------------------------------------
	// inner class: MyButton that forwards key presses to the viewer
	//----------------------------------------
	class MyButton extends JButton {

		static final long serialVersionUID = 200605231000L;

		/**
		 * Each button routes its key presses to doKeyPressed, so the arrow keys keep working after
		 * a click moves focus onto a button.
		 */
		MyButton(String name) {
			super(name);
			this.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					ImageViewer2.this.doKeyPressed(e);
				}
			});
		}
	}


	//----------------------------------------
	// Clear all images
	//----------------------------------------
	public void clearImages(){
		// Only the counters and lists are reset; the displayed image and the labels keep showing
		// the old state until setImage is called again.
		images.clear();
		fileNameList.clear();
		numImages = 0;
		imageIndex = 0;
	}
	//----------------------------------------
	// Load Images
	//----------------------------------------
	public void loadImages(String[] fileName) throws IOException {

		// numImages starts at the array length so the status text can show totals such as "Reading
		// (3 of 11)". It is lowered for each file that cannot be read.
		numImages = fileName.length;
		// Fresh lists replace any from an earlier load, so a second Open discards the previous
		// images instead of appending to them.
		images = new ArrayList<RenderedImage>();
		fileNameList = new ArrayList<String>();

		ProgressBarUtility.startProgress("Reading...", 0, numImages);

		try {
		for (int i = 0; i < fileName.length; i++) {
			statusTextField.setText("Reading (" + (i + 1) + " of " +
			                        numImages + "): " + fileName[i]);

			imageIndexLabel.setText(" " + (i+1) + " of " + numImages);

			RenderedImage image = getRenderedImage(fileName[i]);

			if(image == null){
				// An unreadable or undecodable file is skipped, so the two lists stay aligned and
				// hold only the images that decoded.
				numImages--;
			}else{
				images.add(image);
				fileNameList.add(fileName[i]);
			}
				ProgressBarUtility.setProgress(i);
		}
		} finally {
			// This runs even when getRenderedImage throws, so numImages always matches the list.
			// Example: 11 names with 2 undecodable files end with numImages 9; an exception on the
			// fifth file leaves 4.
			numImages = images.size();
		}

		ProgressBarUtility.stopProgress();

		if (displayJAIPanel != null) {
			// If no file decoded, numImages is 0 and setImage(0) only prints its invalid-index
			// error.
			setImage(0); // set 1st image after all are read-in
		}
	}

	//----------------------------------------
	// Add image to table
	//----------------------------------------
	public void addImage(String fileName) throws IOException{
		// The image and name are appended together and the new last entry is shown at once. A null
		// image leaves the lists and the count unchanged.
		RenderedImage image = getRenderedImage(fileName);
		if(image != null){
			images.add(image);
			fileNameList.add(fileName);
			numImages++;
			setImage(numImages-1);
		}
	}

	//----------------------------------------
	// Get RenderedImage Object
	//----------------------------------------
	private RenderedImage getRenderedImage(String fileName)
	throws IOException {
		// Returns null, not an exception, when there is no stream or no matching decoder, and
		// callers treat null as a skipped file. I/O errors during decoding still propagate as
		// IOException.
		FileIO fileIO = new FileIO(fileName);
		InputStream inputStream = fileIO.getInputStream();

		if(inputStream == null){
			System.out.println("ERROR: ImageViewer2: getRenderedImage: inputStream is null");
			return null;
		}

		// The JAI codec reads the header to pick a decoder and then decodes from the start, so the
		// plain stream is wrapped in a memory-cached seekable stream that allows going back.
		MemoryCacheSeekableStream memStream = new MemoryCacheSeekableStream(inputStream);
		String[] names = ImageCodec.getDecoderNames(memStream);

		if(names.length < 1){
			System.out.println("ERROR: ImageViewer2: getRenderedImage: cannot find decoder:\n\t"+fileName);
			return null;
		}

		for(int i=0; i<names.length; i++){
		}

		// When several decoders match, the first name returned is used.
		ImageDecoder decoder = ImageCodec.createImageDecoder(names[0], memStream, null);
		int numPages = decoder.getNumPages();

		if(numPages > 1){
			System.out.println("NOTE: ImageViewer2: this image has more than one page: "+numPages);
		}

		// Only page 0 is decoded. Later pages of a multi-page file are reported above but never
		// shown.
		return decoder.decodeAsRenderedImage(0);
	}

	//----------------------------------------
	// setImage()
	//----------------------------------------
	public void setImage(int index) {

		// Only an index in 0 to numImages-1 changes the display, so an out-of-range index,
		// including any index when the list is empty, leaves the image and the buttons unchanged.
		if ((index >= 0)&&(index < numImages)) {
			imageIndex = index;
			displayJAIPanel.set(images.get(index)); // RenderedImage
			statusTextField.setText("(" + (index + 1) + " of " + numImages +
			                        "): " + fileNameList.get(index));
			imageIndexLabel.setText(" " + (index+1) + " of " + numImages);
		}else{
			System.out.println("ERROR: ImageViewer2: setImages: invalid imageIndex = " + index);
			return;
		}

		// Buttons that could not move are disabled. Example with 11 images: index 0 disables first
		// and previous, index 10 disables next and last, and index 5 enables all four.
		firstButton.setEnabled(index>0);
		prevButton.setEnabled(index>0);
		nextButton.setEnabled(index<(numImages-1));
		lastButton.setEnabled(index<(numImages-1));

		// revalidate lets the scroll pane recompute its scroll bars for the new image's size.
		scrolledImagePanel.revalidate();
	}
	//----------------------------------------
	// firstImage
	//----------------------------------------
	private void firstImage() {
		imageIndex = 0;
		setImage(imageIndex);
	}

	//----------------------------------------
	// prevImage
	//----------------------------------------
	private void prevImage() {
		// The step back is clamped at 0, so pressing the left arrow on the first image just shows
		// it again.
		imageIndex--;

		if (imageIndex <= 0) {
			imageIndex = 0;
		}

		setImage(imageIndex);
	}

	//----------------------------------------
	// nextImage
	//----------------------------------------
	private void nextImage() {
		imageIndex++;

		// The step forward is clamped at the last index. With no images this yields -1, which
		// setImage rejects.
		if (imageIndex >= numImages) {
			imageIndex = numImages - 1;
		}

		setImage(imageIndex);
	}

	//----------------------------------------
	// lastImage
	//----------------------------------------
	private void lastImage() {
		// With zero images this is -1, and setImage only reports it as invalid.
		imageIndex = numImages - 1;
		setImage(imageIndex);
	}

	//----------------------------------------
	// doKeyPressed()
	//----------------------------------------
	private void doKeyPressed(KeyEvent evt) {
		char key = evt.getKeyChar();
		int keycode = evt.getKeyCode();

		// Backspace and Delete are excluded by their key characters. Arrow keys carry no defined
		// character, so they always reach the key-code checks.
		if ((key != KeyEvent.VK_BACK_SPACE)&&(key != KeyEvent.VK_DELETE)) {

			if (keycode == KeyEvent.VK_LEFT) {
				prevImage();
			}else if (keycode == KeyEvent.VK_RIGHT) {
				nextImage();
			}
		}
	}

	//----------------------------------------
	//	Create File names
	//----------------------------------------
	public static String[] getFileNames(String pattern, int start, int end){

		// Numbers run from start to end inclusive. Example: start 7 and end 17 give 11 names. An
		// end below start - 1 makes n negative, and the array allocation throws
		// NegativeArraySizeException.
		int n = end - start +1;
		String[] fileNames = new String[n];

		if(NearCountModel.DEBUG) System.out.println("DEBUG: ImageViewer2: getFileNames: "+pattern+", "+start+", "+end);

		for(int i=0; i<n; i++){
			// Entry i gets the pattern filled with the number i + start, so the names keep the
			// series order used for display.
			fileNames[i] = new PrintfFormat(pattern).sprintf(i+start);
			if(NearCountModel.DEBUG) System.out.println("DEBUG: ImageViewer2: getFileNames: fileNames["+i+"] = "+fileNames[i]);
		}

		return fileNames;
	}

	//----------------------------------------
	// Create MenuBar
	//----------------------------------------
	private void createMenuBar() {
		// Only the Open item is put in the File menu. Its handler replaces the loaded images with
		// the files chosen.
		JMenuItem openMenuItem = new JMenuItem();
		JSeparator separator = new JSeparator();
		JMenuItem closeMenuItem = new JMenuItem();

		openMenuItem.setText("Open...");
		openMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				openMenuItemActionPerformed(evt);
			}
		});

		closeMenuItem.setText("Close");
		closeMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				closeMenuItemActionPerformed(evt);
			}
		});

		JMenu fileMenu = new JMenu();
		fileMenu.setText("File");
		fileMenu.add(openMenuItem);

		JMenuBar menuBar = new JMenuBar();

		menuBar.add(fileMenu);

		setJMenuBar(menuBar);
	}

	//----------------------------------------
	// Open files
	//----------------------------------------
	private void openMenuItemActionPerformed(ActionEvent evt) {
		//	choose files
		String[] fileNames = FileChooserFactory.openMultiFileChooser(
		                         this, "Open", new String[] {"jpg","ppm","tif"});

		String url = null;

		// do nothing when cancelled
		if(fileNames == null){
			return;
		}

		for(int i=0; i<fileNames.length; i++){
			System.out.println("DEBUG: ImageViewer2: openMenu: fileNames["+i+"] = "+fileNames[i]);
		}

		// The chooser offers jpg, ppm and tif files, and a null result (cancel) returned above. An
		// IOException from loading is printed and not rethrown, so it never leaves this menu
		// action.
		try{
			loadImages(fileNames);
		}catch(IOException e){
			System.out.println("ERROR: ImageViewer2: openMenu:\n"+e);
		}
	}


	//	close menu
	private void closeMenuItemActionPerformed(ActionEvent evt) {
	}

	//----------------------------------------
	// main method
	//----------------------------------------
	public static void main(String[] args) {

		System.out.println("----------------------------------------");
		System.out.println("TEST: ImageViewer2: Starting...\n");

		//	test files
		String[] fileNames = getFileNames("http://imagedata.example/data/3334100x.r3d_d3d_617_685_457_z%02d.tif",7,17);

		try{

			// This constructor already packs and shows the frame after loading the 11 numbered
			// files, so the pack and setVisible below repeat those steps.
			ImageViewer2 imageViewer = new ImageViewer2(fileNames);

			// Without this listener, closing the window would hide it but leave the JVM running.
			imageViewer.addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent evt) {
					System.exit(0);
				}
			});

			imageViewer.pack();
			imageViewer.setVisible(true);

		}catch(IOException e){
			System.out.println("ERROR: ImageViewer2: main:\n"+e);
		}

		System.out.println("TEST: ImageViewer2: Completed!");
		System.out.println("----------------------------------------");
	}
}
