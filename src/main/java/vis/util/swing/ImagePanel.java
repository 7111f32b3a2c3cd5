package vis.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lizard.tiff.Tiff;

import vis.util.tools.FileIO;

/**
 * Display images in a JPanel component.  The panel can be dynamically allocated
 * in different sized windows or containers.
 * 
 **/
public class ImagePanel extends JPanel implements 
ImageObserver{

	static final long serialVersionUID = 200503311124L;

	protected ImageComponent imageComponent = null;

	/**
	 * Construct a new image panel.
	 **/
	public ImagePanel() {
		super();

		// The image component sits inside a scroll pane, so images larger than the panel can be
		// scrolled.
		imageComponent = new ImageComponent();
		JScrollPane scrollPane = new JScrollPane(imageComponent);
		this.setLayout(new BorderLayout());
		this.add(scrollPane,BorderLayout.CENTER);
	}

	/**
	 * Clean up any resources from this component.   Called when this component
	 * is garbage collected.
	 **/
	protected void finalize() {
		imageComponent = null;
	}

	/**
	 * Set image.
	 * 
	 * @param image to set
	 * 
	 **/
	public void setImage(BufferedImage image) {
		imageComponent.setImage(image);
	}

	/**
	 * Return image.
	 * 
	 * @return image currently displayed.
	 * 
	 **/
	public BufferedImage getImage() {
		Image image = imageComponent.getImage();

		// A TIFF loaded through the Tiff fallback is stored as a plain Image, so it gives null
		// here and cannot be written out.
		if (!(image instanceof BufferedImage)) {
			System.out.println("ERROR: ImagePanel: getImage: "+
			"image is not a BufferedImage");
			return null;
		}

		BufferedImage bufferedImage = (BufferedImage) image;

		return bufferedImage;
	}

	/**
	 * Clear image by replacing original with blank image.
	 **/
	public void clearImage() {
		// This cast fails with ClassCastException when the stored image is not a BufferedImage.
		BufferedImage image = (BufferedImage) imageComponent.getImage();
		if (image == null) {
			return;
		}
		// A blank ARGB image of the same size keeps the preferred size and scroll extent
		// unchanged.
		BufferedImage emptyImage = new BufferedImage(image.getWidth(),
				image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		imageComponent.setImage(emptyImage);

	}

	/**
	 * Suffix checks compare exactly and case-sensitively, so "JPG" or "tiff" are rejected.
	 */
	private static String[] ext = new String[] {"jpg", "png", "tif"};
	/**
	 * Return an array of valid image file types. 
	 * 
	 **/
	public static String[] getImageFileTypes() {
		// The shared array is returned directly, so a caller that changes it also changes what
		// read and write accept.
		return ext;
	}
	
	/**
	 * Read a image from a file into a image already created.
	 *
	 * @param fileName file to read 
	 * 
	 * @see javax.imageio.ImageIO#read(File)
	 * @see lizard.tiff.Tiff#readInputStream(InputStream)
	 *
	 **/
	public void readImageFromFile(String fileName) {

		// check fileName
		if (fileName == null) {
			System.out.println("ERROR: ImagePanel: readImageFromFile: "+
			"fileName is null");
			return;
		}
	
		// open file
		File file = null;
		try {
			// Converting first means a bad name is reported before the suffix check runs.
			file = FileChooserFactory.createFile(fileName);
		}
		catch (FileNotFoundException e) {
			System.out.println("ERROR: ImagePanel: readImageFromFile creating file: "+e);
			return;
		}
		
		// validate file type
		String suffix = FileChooserFactory.getFileSuffix(fileName); 
		boolean bFoundFileType = false;
		for (int i = 0; i < ext.length; i++) {
			if (suffix.compareTo(ext[i]) == 0) {
				bFoundFileType = true;
				break;
			}
		}
		if (!bFoundFileType) { 
			System.out.println("ERROR: ImagePanel: readImageFromFile: unknown suffix: "+suffix);
			return;
		}

		// read image
		BufferedImage bufferedImage = null;
		try {
			// ImageIO returns null, rather than throwing, when no installed reader handles the
			// format, which sends the file to the Tiff fallback.
			bufferedImage = ImageIO.read(file);
		}
		catch (IOException e) {
			System.out.println("ERROR: ImagePanel: readImageFromFile: IOException: "+e);
			return;
		}

		//  check for multi-page tiff format (if possible)
		if (bufferedImage == null) {
			System.out.println("ERROR: ImagePanel: readImageFromFile: bufferedImage is null");
			Tiff tiff = new Tiff();

			// The Tiff reader takes the original name, not the converted File.
			FileIO fileIO = new FileIO(fileName);
			InputStream inputStream = fileIO.getInputStream();

			try {
				tiff.readInputStream(inputStream);
			}
			catch (IOException e) {
				System.out.println("ERROR: ImagePanel: readImageFromFile: tiff.readInputStream");
				return;
			}

			// currently only the first tiff image is processed
			Image tiffImage = tiff.getImage(0);
			// Calls the component directly because the panel's setImage accepts only
			// BufferedImage.
			imageComponent.setImage(tiffImage);
		} 
		else {
			setImage(bufferedImage);
		}

	}

	/**
	 * Write an image from an image to a file.
	 * 
	 * <p>The file type is the string after the '.' at the end of fileName.
	 *
	 * @param fileName file to write 
	 * 
	 * @see javax.imageio.ImageIO#write(RenderedImage, String, File)
	 *
	 **/
	public void writeImageToFile(String fileName) {

		// check fileName
		if (fileName == null) {
			System.out.println("ERROR: ImagePanel: writeImageToFile: "+
			"fileName is null");
			return;
		}

		// open file
		File file = null;
		try {
			file = FileChooserFactory.createFile(fileName);
		}
		catch (FileNotFoundException e) {
			System.out.println("ERROR: ImagePanel: writeImageToFile creating file: "+e);
			return;
		}

		// check image
		BufferedImage bufferedImage = getImage();
		if (bufferedImage == null) {
			System.out.println("ERROR: ImagePanel: writeImageToFile: bufferedImage is null");
			return;
		}
		
		// validate file type
		String suffix = FileChooserFactory.getFileSuffix(fileName); 
		boolean bFoundFileType = false;
		for (int i = 0; i < ext.length; i++) {
			if (suffix.compareTo(ext[i]) == 0) {
				bFoundFileType = true;
				break;
			}
		}
		if (!bFoundFileType) { 
			System.out.println("ERROR: ImagePanel: writeImageToFile: unknown suffix: "+suffix);
			return;
		}

		// write the image
		try {
			// The suffix also serves as the ImageIO format name, which is why only listed suffixes
			// reach this call.
			ImageIO.write(bufferedImage, suffix, file);
		}
		catch (IOException e) {
			System.out.println("ERROR: ImagePanel: writeImageToFile: IOException: "+e);
			return;
		}
	}

	/**
	 * A panel component which displays a drawable Java image.
	 *
	 **/
	private class ImageComponent extends JComponent {

		/**
		 * Fixes the serialized form so it matches across builds of this class.
		 */
		static final long serialVersionUID = 200503311123L;

		protected Image image = null;

		/**
		 * Construct a new image component.
		 **/
		public ImageComponent() {
			super();
		}

		/**
		 * Clean up any resources from this component.   Called when this component
		 * is garbage collected.
		 **/
		protected void finalize() {
			image = null;
		}

		/**
		 * Set image to be displayed.
		 * 
		 * @param image to set
		 * 
		 **/
		public void setImage(Image image) {

			this.image = image;

			// Passing this component as observer makes it be notified once an image that is still
			// loading has its size; until then width and height are -1.
			int width = image.getWidth(this);
			int height = image.getHeight(this);
			// The preferred size drives the scroll pane's extent, so it must follow every image
			// change.
			setPreferredSize(new Dimension(width,height));

			repaint();

		}
		
		/**
		 * Return image.
		 * 
		 * @return image currently displayed.
		 * 
		 **/
		public Image getImage() {
			return image;
		}

		/**
		 * Paint image on graphics context.
		 * 
		 * @param g graphics context to paint
		 * 
		 **/
		protected void paintComponent(Graphics g) {

			if (image != null) {
				g.drawImage(image, 0, 0, this);
			}
		}

	}
	
	/**
	 * Manual viewer test; it needs a TIFF file at the fixed path given.
	 */
	public static void main(String[] args) {
		
		System.out.println("----------------------------------------");
		System.out.println("TEST: ImagePanel: Starting...\n");
		
		ImagePanel imagePanel = new ImagePanel();
		imagePanel.readImageFromFile("C:/data/images/3334100x.r3d_d3d_617_685_457_z12.tif");
		
		JFrame frame = new JFrame("Image Viewer");
		frame.getContentPane().add(imagePanel, BorderLayout.CENTER);
		frame.pack();
		frame.setLocation(20, 20);
		frame.setVisible(true);

		System.out.println("TEST: ImagePanel: Completed!");
		System.out.println("----------------------------------------");

	}

}
