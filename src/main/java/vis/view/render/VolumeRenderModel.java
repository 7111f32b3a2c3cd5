/*
 * Holds the rendered image panel and runs a ray-cast render of the scene on a background thread.
 * fireServer checks its inputs and the scene, then starts a FireServerThread. The thread takes the
 * first volume's voxel data and placement and configures a VolumeRayCaster from the SettingsModel
 * and the view transform. It renders into an interleaved RGB byte buffer, shows the result in the
 * shared ImagePanel and writes the same bytes to output.ppm. The read, write and clear methods
 * hand image files to that ImagePanel, which is created only by the SettingsModel constructor.
 */
package vis.view.render;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import vis.util.swing.ImagePanel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volume.VoxelData;
import vis.view.volumeio.VolumeFile;
import vis.util.swing.StatusModel;

public class VolumeRenderModel {

	static final int channels = 3;					// # of channels per pixel = r, g, b
	
	/**
	 * Read directly by VolumeRenderFrame for the image resolution; null after the no-argument
	 * constructor, which fireServer rejects.
	 */
	public SettingsModel settingsModel;

	private ImagePanel imagePanel;

	// ********************************************
	// Constructor
	
	public VolumeRenderModel() { }
	
	public VolumeRenderModel(SettingsModel settingsModel) {
		
		this.settingsModel = settingsModel;
		
		initialize();
		
	}
	
	// ********************************************
	// Initialization

	private void initialize() {
		
		imagePanel = new ImagePanel();
		
	}
	
	// ********************************************
	// Getters/Setters
	
	public ImagePanel getImagePanel() { return(imagePanel); }
	
	// ********************************************
	// Methods
	
	public void readImageFromFile(String fileName) {
		// A null name or a missing panel is reported on stdout, and the call returns without
		// touching the image.
		if (fileName == null) {
			System.out.println("ERROR: VolumeRenderModel: readImageFromFile: fileName is null");
			return;
		}
		if (imagePanel == null) {
			System.out.println("ERROR: VolumeRenderModel: readImageFromFile: imagePanel is null");
			return;
		}
		imagePanel.readImageFromFile(fileName);
	}
	
	public void writeImageToFile(String fileName) {
		if (fileName == null) {
			System.out.println("ERROR: VolumeRenderModel: writeImageToFile: fileName is null");
			return;
		}
		if (imagePanel == null) {
			System.out.println("ERROR: VolumeRenderModel: writeImageToFile: imagePanel is null");
			return;
		}
		imagePanel.writeImageToFile(fileName);
	}
	
	/**
	 * Needs the panel created by the SettingsModel constructor; there is no null guard here.
	 */
	public void clearImage() {
		imagePanel.clearImage();
	}
	
	/**
	 * Returns true as soon as the render thread is started, not when the image is ready; progress
	 * is reported through statusModel. False means a missing argument or an empty scene, and no
	 * thread is started.
	 */
	public boolean fireServer(VolumeListModel volumeListModel, StatusModel statusModel) {
		
		if (volumeListModel == null) {
			System.out.println("ERROR: volumeListModel is null");
			return(false);
		}

		if (statusModel == null) {
			System.out.println("ERROR: statusModel is null");
			return(false);
		}

		if (settingsModel == null) {
			System.out.println("ERROR: settingsModel is null");
			return(false);
		}
	
		// An empty scene is reported to the user in a dialog as well as on stdout.
		if (volumeListModel.size() == 0) {
			JOptionPane.showMessageDialog(null, "There are no volumes in the scene to render.");
			System.out.println("WARNING: There are no volumes in the scene to render.");
			return(false);
		}
		
		// The panel is passed in, so the thread draws into the same ImagePanel that the frame
		// displays.
		FireServerThread serverThread = new FireServerThread(volumeListModel, statusModel, imagePanel);
		serverThread.start();
		
		return(true);
		
	}
	
	// ********************************************
	// Inner Classes
	
	private class FireServerThread extends Thread {
	
		VolumeListModel volumeListModel;
		StatusModel statusModel;
		ImagePanel imagePanel;		

		FireServerThread(VolumeListModel volumeListModel, StatusModel statusModel, ImagePanel imagePanel) {
			
			this.volumeListModel = volumeListModel;
			this.statusModel = statusModel;
			this.imagePanel = imagePanel;
			
		}
		
		public void run() {
			
			statusModel.append("STATUS: STEP[1/5]: Instantiate the volume renderer...");
			// Renders the first volume in the list; the thread uses no other entries.
			VolumeProperties volumeProperties = (VolumeProperties)volumeListModel.get(0);
			VolumeFile volumeFile = volumeProperties.getVolumeFile();
			VoxelData voxelData = null;			
			// A volume with its filter enabled renders the filtered voxel data, otherwise the
			// reduced data.
			if (volumeProperties.getFilterEnabled() == true) {
				voxelData = volumeFile.getFilterVoxelData();
			}
			else {
				voxelData = volumeFile.getReduceVoxelData();
			}			
			if (voxelData == null) {
				System.out.println("ERROR: VolumeRenderModel: voxelData is null");
				statusModel.append("ERROR: VolumeRenderModel: voxelData is null");
				statusModel.append("------------------------");
				return;				
			}
			if (MainData.DEBUG) System.out.println("DEBUG: VolumeRenderModel: resolution: " + voxelData.getRes());
			VolumeRayCaster volumeRayCaster = new VolumeRayCaster(voxelData);
			Vector3d translation = volumeProperties.getTranslation();
			Vector3d scale = volumeProperties.getScale();
			// The extents form a box centred on the translation, with the scale as its full edge
			// length; for example translation x = 1 and scale x = 4 give x from -1 to 3.
			volumeRayCaster.setVolumeExtents(
				(float)(translation.x - scale.x/2),
				(float)(translation.x + scale.x/2),
				(float)(translation.y - scale.y/2),
				(float)(translation.y + scale.y/2),
				(float)(translation.z - scale.z/2),
				(float)(translation.z + scale.z/2)
			);
			byte[] buffer = null;
			byte rByte;
			byte gByte;
			byte bByte;
			int i;
			int r;
			int g;
			int b;
			int pixel[] = null;
			int imageResX = settingsModel.getImageResolutionX();
			int imageResY = settingsModel.getImageResolutionY();
			if (MainData.DEBUG) System.out.println("DEBUG: VolumeRenderModel: imageResX = " + imageResX + ", imageResY = " + imageResY);
			volumeRayCaster.setCameraResolution(imageResX, imageResY);
			float alphaBetaDepth = settingsModel.getAlphaBetaDepth();
			if (MainData.DEBUG) System.out.println("DEBUG: VolumeRenderModel: alphaBetaDepth = " + alphaBetaDepth);
			volumeRayCaster.setABDepth(alphaBetaDepth);
			volumeRayCaster.setTriLerp(false);
			volumeRayCaster.setCameraClipping(settingsModel.getNear1(), settingsModel.getFar());
			volumeRayCaster.setCameraWindow(
				settingsModel.getWindowLeft(),
				settingsModel.getWindowRight(),
				settingsModel.getWindowBottom(),
				settingsModel.getWindowTop()
			);
			statusModel.append("STATUS: STEP[2/5]: Setup the camera matrix ...");				
			// The camera matrix is copied from the view model's transform as it stands when the
			// thread reaches this step, so the render matches that viewpoint.
			Transform3D transform3D = volumeListModel.getViewModel().getTransform();
			Matrix4d matrix = new Matrix4d();
			transform3D.get(matrix);
			volumeRayCaster.setCameraMatrix(matrix);
			statusModel.append("STATUS: STEP[3/5]: Render the image ...");				
			// One byte per channel per pixel, e.g. 256 by 256 gives 196608 bytes, which the loop
			// below reads back as r, g, b triples.
			buffer = new byte[imageResX * imageResY * channels];
			if (MainData.DEBUG) System.out.println("DEBUG: VolumeRenderModel: buffer.length = " + buffer.length);
			volumeRayCaster.render(buffer);			
			statusModel.append("STATUS: STEP[4/5]: Displaying image ...");
			pixel = new int[imageResX*imageResY];
			i=0;			
			int rMax = 0;
			int gMax = 0;
			int bMax = 0;
			// i walks the buffer three bytes per pixel while j indexes the packed pixel array, so
			// i ends at buffer.length.
			for (int j=0; j<imageResX*imageResY; j++) {
				rByte = buffer[i++];
				gByte = buffer[i++];
				bByte = buffer[i++];
				// Turns a byte into its unsigned value: the byte sign-extends to int, <<24 keeps
				// its low 8 bits at the top, and >>>24 brings them back without sign, so byte -1
				// (0xFF) becomes 255 and 0x7F stays 127.
				r = rByte<<24>>>24;
				g = gByte<<24>>>24;
				b = bByte<<24>>>24;
				if (r > rMax) rMax = r;
				if (g > gMax) gMax = g;
				if (b > bMax) bMax = b;
				// Packs as 0xAARRGGBB with alpha forced to 0xFF, e.g. r=255, g=0, b=16 gives
				// 0xFFFF0010.
				pixel[j] = 0xFF000000 | (rByte<<24>>>24<<16) | (gByte<<24>>>24<<8) | (bByte<<24>>>24);
			}
			if (MainData.DEBUG) System.out.println("DEBUG: Max red   = " + rMax);
			if (MainData.DEBUG) System.out.println("DEBUG: Max green = " + gMax);
			if (MainData.DEBUG) System.out.println("DEBUG: Max blue  = " + bMax);
			int max = rMax;
			if (gMax > max) max = gMax;
			if (bMax > max) max = bMax;
			if (MainData.DEBUG) System.out.println("DEBUG: Max color = " + max);
			// Opaque RGB, so that Save As can also write jpg, which ImageIO refuses for ARGB.
			BufferedImage bufferedImage = new BufferedImage(imageResX, imageResY, BufferedImage.TYPE_INT_RGB);
			// A scan size of imageResX makes pixel[] row-major from the top-left, the same order
			// as the PPM data written below.
			bufferedImage.setRGB(0, 0, imageResX, imageResY, pixel, 0, imageResX);
			imagePanel.setImage(bufferedImage);
			// A relative name, so the file lands in the process working directory and is
			// overwritten on each render.
			String fileName = "output.ppm";
			statusModel.append("STATUS: STEP[5/5]: Writing image to \"" + fileName + "\" ...");				
			// Binary PPM header: magic P6, then width and height, then maximum sample 255,
			// followed directly by the raw r, g, b bytes of the buffer.
			String headerString = new String("P6\n" + imageResX + " " + imageResY + "\n" + "255\n");
			byte[] headerBuffer = headerString.getBytes();
			BufferedOutputStream bufferedOutputStream = null;
			try {
				bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileName));
				bufferedOutputStream.write(headerBuffer);
				bufferedOutputStream.write(buffer);
				bufferedOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			headerBuffer = null;
			bufferedOutputStream = null;
			buffer = null;
			headerString = null;
			statusModel.append("STATUS: Render complete!");
			statusModel.append("------------------------");
			
		}
			
	}
	
}
