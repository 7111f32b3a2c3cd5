/*
 * Holds an ordered list of camera keyframes plus list-wide settings: the view window and clipping
 * planes written with the cameras, the spline tension, continuity and bias copied into each newly
 * parsed camera, and playback timing whose frame count is kept as frames per second times seconds.
 * Files are line-based text; readFile clears the list and feeds each line to parseLine, which adds
 * one camera per CameraMatrix line, and writeFile emits the same format so a written file can be
 * read back. The add, set and remove overrides number cameras and, when computeAlpha is on,
 * recompute every camera's alpha from path length. The other Vector-style mutators only print a
 * refusal.
 */
package vis.view.camera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import vis.util.swing.FileChooserFactory;
import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class CameraListModel extends ItemListModel {
	static final long serialVersionUID = 200503311243L;

	/**
	 * View window bounds, written as the CameraWindow line and replaced whenever such a line is
	 * read.
	 */
	private float windowLeft;
	private float windowRight;
	private float windowTop;
	private float windowBottom;

	/**
	 * Clipping distances, written and read in this order as the CameraClipping line.
	 */
	private float clipNear1;
	private float clipNear2;
	private float clipFar;

	private float cameraDistance;

	/**
	 * Set by add, set and remove; cleared by clear and by a fully successful readFile or
	 * writeFile.
	 */
	private boolean modified;

	private float tension;
	private float continuity;
	private float bias;

	/**
	 * numFrames is derived and never set directly: both timing setters recompute it as fps times
	 * numSeconds.
	 */
	private int fps;
	private int numSeconds;
	private int numFrames;

	private boolean computeAlpha;
	private boolean computeArcLength;
	private boolean j3DInterpolator;

	public CameraListModel() {
		initialize();
	}

	private void initialize() {
		// set window and clipping parameters
		windowLeft = -0.0414F;
		windowRight = 0.0414F;
		windowTop = 0.03105F;
		windowBottom = -0.03105F;
		clipNear1 = 0.1F;
		clipNear2 = 0.2F;
		clipFar = 10.0F;

		modified = false;

		tension = 0.0F;
		continuity = 0.0F;
		bias = 0.0F;
		// After the fps call numSeconds is still 0, so numFrames is briefly 0; the seconds call
		// brings it to 15 * 20 = 300.
		setFramesPerSecond(15);
		setNumSeconds(20);
		setComputeAlpha(false);
		setComputeArcLength(true);
		setJ3DInterpolator(false);
	}

	/**
	 * Returns whether modified or not.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets state of compute alpha for splines.
	 */
	public void setComputeAlpha(boolean computeAlpha) {
		this.computeAlpha = computeAlpha;
	}

	/**
	 * Gets state of compute alpha for splines.
	 */
	public boolean getComputeAlpha() {
		return this.computeAlpha;
	}

	/**
	 * Automatically distributes alpha to cameras based on average linear
	 * interpolation.
	 */
	public void computeAlpha() {
		// With fewer than two cameras there is no length to share, so alphas are left untouched.
		if (this.size() < 2) {
			return;
		}

		float[] segmentLinearLength = new float[this.size()];
		float linearLength = computeLinearLength(segmentLinearLength);

		for (int i = 0; i < this.size(); i++) {
			CameraDataModel c;
			c = (CameraDataModel) this.get(i);
			// Each alpha is the path length up to that camera divided by the total, so the first
			// is 0 and the last 1. For positions (0,0,0), (3,4,0), (3,4,12) the running lengths
			// are 0, 5, 17, giving alphas 0, 5/17 and 1. If all cameras share one position the
			// total is 0 and every alpha becomes NaN.
			c.setAlpha(segmentLinearLength[i] / linearLength);
		}
	}

	/**
	 * Computes the accumulated length for each segment. Use in computeAlpha for
	 * non-equally-spaced points.
	 */
	private float computeLinearLength(float[] segmentLinearLength) {
		if (segmentLinearLength == null) {
			throw new IllegalArgumentException("segmentLinearLength is null");
		}

		if (segmentLinearLength.length < this.size()) {
			throw new IllegalArgumentException("segmentLinearLength too small");
		}

		segmentLinearLength[0] = 0.0F;
		float linearLength = 0.0F;
		for (int i = 1; i < this.size(); i++) {
			// get previous camera model
			CameraDataModel cm0 = (CameraDataModel) this.get(i - 1);

			// get current camera model
			CameraDataModel cm1 = (CameraDataModel) this.get(i);

			Vector3d t0 = cm0.getTranslation();
			Vector3d t1 = cm1.getTranslation();

			// difference of translations squared
			double ds = (t1.x - t0.x) * (t1.x - t0.x) + (t1.y - t0.y) * (t1.y - t0.y) + (t1.z - t0.z) * (t1.z - t0.z);

			// ds is the squared distance, so the square root is taken before adding this segment
			// to the running total.
			linearLength += (float) Math.sqrt(ds);

			segmentLinearLength[i] = linearLength;

			if (MainData.DEBUG) {
				System.out.print("DEBUG: CameraListModel: i = " + i);
			}
			if (MainData.DEBUG) {
				System.out.print("DEBUG: CameraListModel: diffSquared = " + ds);
			}
			if (MainData.DEBUG) {
				System.out.println("DEBUG: CameraListModel: runningTotal = " + linearLength);
			}
		}
		return linearLength;
	}

	/**
	 * Sets state of compute arc length for splines.
	 */
	public void setComputeArcLength(boolean computeArcLength) {
		this.computeArcLength = computeArcLength;
	}

	/**
	 * Gets state of compute arc length for splines.
	 */
	public boolean getComputeArcLength() {
		return this.computeArcLength;
	}

	/**
	 * Sets state of j3d interpolator use.
	 */
	public void setJ3DInterpolator(boolean j3DInterpolator) {
		this.j3DInterpolator = j3DInterpolator;
	}

	/**
	 * Gets state of j3d interpolator use.
	 */
	public boolean getJ3DInterpolator() {
		return this.j3DInterpolator;
	}

	/**
	 * Sets tension for cardinal splines.
	 */
	public void setTension(float tension) {
		// The range check is inclusive, so -1 and 1 are accepted; the list value seeds cameras
		// created by parseLine and by the list panel.
		if (tension < -1.0F || tension > 1.0F) {
			throw new IllegalArgumentException("ERROR: tension out of range");
		}
		this.tension = tension;
	}

	/**
	 * Gets tension for cardinal splines.
	 */
	public float getTension() {
		return this.tension;
	}

	/**
	 * Sets continuity for cardinal splines.
	 */
	public void setContinuity(float continuity) {
		if (continuity < -1.0F || continuity > 1.0F) {
			throw new IllegalArgumentException("ERROR: continuity out of range");
		}
		this.continuity = continuity;
	}

	/**
	 * Gets continuity for cardinal splines.
	 */
	public float getContinuity() {
		return this.continuity;
	}

	/**
	 * Sets bias for cardinal splines.
	 */
	public void setBias(float bias) {
		if (bias < -1.0F || bias > 1.0F) {
			throw new IllegalArgumentException("ERROR: bias out of range");
		}
		this.bias = bias;
	}

	/**
	 * Gets bias for cardinal splines.
	 */
	public float getBias() {
		return this.bias;
	}

	/**
	 * Sets the number of frames per second for interpolated path.
	 */
	public void setFramesPerSecond(int fps) {
		// Zero is allowed and yields zero frames.
		if (fps < 0) {
			throw new IllegalArgumentException("ERROR: fps is negative");
		}
		this.fps = fps;
		this.numFrames = this.fps * this.numSeconds;
	}

	/**
	 * Gets the number of frames per second for interpolated path.
	 */
	public int getFramesPerSecond() {
		return this.fps;
	}

	/**
	 * Sets the number of seconds for interpolated path.
	 */
	public void setNumSeconds(int numSeconds) {
		if (numSeconds < 0) {
			throw new IllegalArgumentException("ERROR: numSeconds is negative");
		}
		this.numSeconds = numSeconds;
		this.numFrames = this.fps * this.numSeconds;
	}

	/**
	 * Gets the number of seconds for interpolated path.
	 */
	public int getNumSeconds() {
		return this.numSeconds;
	}

	/**
	 * Gets the number of frames for interpolated path.
	 */
	public int getNumFrames() {
		return this.numFrames;
	}

	/**
	 * The list is cleared only after the file opens, so a missing file leaves the current cameras
	 * in place. Lines are read until end of file or the first line parseLine rejects, and cameras
	 * parsed before a bad line stay in the list.
	 */
	public void readFile(String filename) throws FileNotFoundException {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: CameraListModel: readFile: \"" + filename + "\"");
		}

		File f = null;
		// create file
		try {
			f = FileChooserFactory.createFile(filename);
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: CameraListModel: readFile: failed creating file:\n" + e);
			throw new FileNotFoundException("ERROR: CameraListModel: readFile: failed creating file:\n" + e);
		}

		RandomAccessFile raf = null;
		// create random access file
		try {
			raf = new RandomAccessFile(f, "r");
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: CameraListModel: readFile: failed constructing RandomAccessFile:\n" + e);
			throw new FileNotFoundException("ERROR: CameraListModel: readFile: failed constructing RandomAccessFile:\n"
					+ e);
		}

		// clear model
		clear();

		// read from file; stops at the first line that fails to parse
		boolean parsed = true;
		try {
			while (true) {
				String s = raf.readLine();
				if (s == null) {
					break;
				}
				if (!parseLine(s)) {
					parsed = false;
					break;
				}
			}
		} catch (IOException e) {
			System.out.println("ERROR: CameraListModel: readFile:\n" + e);
			return;
		}
		try {
			raf.close();
		} catch (IOException e) {
			System.out.println("ERROR: CameraListModel: readFile:\n" + e);
			return;
		}

		// On a parse failure, or on the earlier read error, the method returns early, so modified
		// stays true from the additions and the selection is not reset.
		if (!parsed) {
			return;
		}

		// Every parsed camera went through addElement, which set modified; a complete read resets
		// it and selects the first camera.
		this.modified = false;
		setSelectionIndex(0);
	}

	/**
	 * Returns false only for a line with fewer than two tokens, a bad number or too few numbers.
	 * Blank lines, '#' comments and unknown names return true, so reading continues.
	 */
	private boolean parseLine(String s) {
		// constructs a string tokenizer: delim is " \t\n\r\f:", do not return
		// delim
		if (s.compareTo("") == 0) {
			return true;
		}
		if (s.startsWith("#")) {
			return true;
		}
		// The colon is a delimiter, so "CameraWindow: a b c d" splits into the bare name and four
		// numbers.
		StringTokenizer st = new StringTokenizer(s, " \t\n\r\f:");
		String var = null;
		String val = null;

		try {
			// get variable name and first value
			var = st.nextToken();
			val = st.nextToken();
		} catch (NoSuchElementException e) {
			System.out.println("ERROR: CameraListModel: parseLine:\n" + e);
			return false;
		}

		try {
			if (var.compareTo("CameraWindow") == 0) {
				this.windowLeft = Float.parseFloat(val);
				this.windowRight = Float.parseFloat(st.nextToken());
				this.windowTop = Float.parseFloat(st.nextToken());
				this.windowBottom = Float.parseFloat(st.nextToken());
			} else if (var.compareTo("CameraClipping") == 0) {
				this.clipNear1 = Float.parseFloat(val);
				this.clipNear2 = Float.parseFloat(st.nextToken());
				this.clipFar = Float.parseFloat(st.nextToken());
			} else if (var.compareTo("CameraMatrix") == 0) {
				// The sixteen numbers arrive in the transposed order writeBody emits. Transform3D
				// takes the array row by row, so transpose restores the matrix, and normalize
				// removes scale from its rotation part.
				double[] mat = new double[16];
				mat[0] = Double.parseDouble(val);
				for (int i = 1; i < 16; i++) {
					mat[i] = Double.parseDouble(st.nextToken());
				}

				Transform3D t3D = new Transform3D(mat);
				t3D.transpose();
				t3D.normalize();

				// Spline parameters come from the list's current values, so settings changed
				// before a read apply to every camera in the file.
				CameraDataModel cameraDataModel = new CameraDataModel();
				cameraDataModel.setTension(this.tension);
				cameraDataModel.setContinuity(this.continuity);
				cameraDataModel.setBias(this.bias);
				cameraDataModel.setTransform(t3D);

				Quat4d rot = new Quat4d();
				Vector3d trans = new Vector3d();
				// The pose is stored twice: as the full transform, and as a separate view
				// translation and quaternion extracted from it.
				t3D.get(rot, trans);
				cameraDataModel.setViewTranslation(trans);
				cameraDataModel.setViewQuaternion(rot);

				addElement(cameraDataModel);
			} else {
				// Unknown names are reported but do not stop the read.
				System.err.println("ERROR: CameraListModel: parseLine: malformed line: " + s);
				System.err.println("       variable: \"" + var + "\"");
			}
		} catch (NumberFormatException e) {
			System.err.println("ERROR: CameraListModel: parseLine:\n" + e);
			return false;
		} catch (NoSuchElementException e) {
			System.out.println("ERROR: CameraListModel: parseLine:\n" + e);
			return false;
		}
		return true;
	}

	/**
	 * Failures only print and return, leaving modified unchanged.
	 */
	public void writeFile(String filename) {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: CameraListModel: writeFile: \"" + filename + "\"");
		}

		File f = null;
		// create file
		try {
			f = FileChooserFactory.createFile(filename);
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: CameraListModel: writeFile" + "failed creating file: " + e);
			return;
		}

		RandomAccessFile raf = null;
		// create random access file
		try {
			// Mode "rw" keeps an existing file's bytes, which is why the length is cut after
			// writing.
			raf = new RandomAccessFile(f, "rw");
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: CameraListModel: writeFile"
					+ "failed constructing RandomAccessFile:\n" + e);
			return;
		}

		try {
			// write header
			Date d = new Date();
			// Header lines start with '#', which parseLine skips on reading.
			raf.writeBytes("# Example Lab MeshViewer-Vista camera file\n");
			raf.writeBytes("#   Date:  " + d.toString() + "\n");
			raf.writeBytes("#   User:  " + System.getProperty("user.name") + "\n");

			writeBody(raf);

			// truncate file from end
			long len = raf.getFilePointer();
			// Cuts the file at the last written byte; otherwise a shorter write over a longer old
			// file would leave old lines after the new ones, and readFile would parse them.
			raf.setLength(len);
			raf.close();
		} catch (IOException e) {
			System.out.println("ERROR: CameraListModel: writeFile:\n" + e);
			return;
		}

		this.modified = false;
	}

	/**
	 * Emits the window and clipping lines, then one CameraMatrix line per camera in list order.
	 * Each transform is transposed before its sixteen values are copied, matching the transpose in
	 * parseLine.
	 */
	private void writeBody(RandomAccessFile raf) throws IOException {
		// write masterModel
		raf.writeBytes("CameraWindow: " + String.valueOf(windowLeft) + " " + String.valueOf(windowRight) + " "
				+ String.valueOf(windowTop) + " " + String.valueOf(windowBottom) + "\n");
		raf.writeBytes("CameraClipping: " + String.valueOf(clipNear1) + " " + String.valueOf(clipNear2) + " "
				+ String.valueOf(clipFar) + "\n");

		// write model list
		Enumeration e = elements();
		// One buffer is reused for every camera, since get overwrites all sixteen entries.
		double[] mat = new double[16];

		int i;
		CameraDataModel cameraDataModel;
		Transform3D t3D;
		while (e.hasMoreElements()) {
			cameraDataModel = (CameraDataModel) e.nextElement();
			t3D = cameraDataModel.getTransform();

			t3D.transpose();
			t3D.get(mat);
			raf.writeBytes("CameraMatrix: ");
			for (i = 0; i < 16; i++) {
				raf.writeBytes(String.valueOf(mat[i]));

				if (i < 15) {
					raf.writeBytes(" ");
				}
			}
			raf.writeBytes("\n");
		}
		e = null;
	}

	/**
	 * Gives the same text as the file body, but each matrix is rebuilt on a new Transform3D from
	 * the camera's translation and rotation instead of using its stored transform.
	 */
	public String toString() {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: CameraListModel: toString: Starting...");
		}

		String s = new String();

		// write masterModel
		s = s.concat("CameraWindow: " + String.valueOf(windowLeft) + " " + String.valueOf(windowRight) + " "
				+ String.valueOf(windowTop) + " " + String.valueOf(windowBottom) + "\n");
		s = s.concat("CameraClipping: " + String.valueOf(clipNear1) + " " + String.valueOf(clipNear2) + " "
				+ String.valueOf(clipFar) + "\n");

		// write model list
		Enumeration e = elements();
		double[] mat = new double[16];

		int i;
		CameraDataModel cameraDataModel;
		Vector3d translation;
		Quat4d rotation;
		Transform3D t3D;

		while (e.hasMoreElements()) {
			cameraDataModel = (CameraDataModel) e.nextElement();

			translation = cameraDataModel.getTranslation();
			rotation = cameraDataModel.getRotation();

			t3D = new Transform3D();

			t3D.setTranslation(translation);
			t3D.setRotation(rotation);

			t3D.transpose();
			t3D.get(mat);
			s = s.concat("CameraMatrix: ");
			for (i = 0; i < 16; i++) {
				s = s.concat(String.valueOf(mat[i]));

				if (i < 15) {
					s = s.concat(" ");
				}
			}
			s = s.concat("\n");
		}
		e = null;
		return s;
	}

	/**
	 * Writes the current view model as a Galren string. Used for image writing.
	 * 
	 * @param imageModel
	 *            image model
	 */
	public String currentToGalrenString(SettingsModel imageModel) {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: CameraListModel: currentToGalrenString: Starting...");
		}

		// The output adds a CameraResolution line taken from the settings model and holds only the
		// current view's matrix, not the list's cameras.
		String s = new String();

		// write masterModel
		s = s.concat("CameraWindow: " + String.valueOf(windowLeft) + " " + String.valueOf(windowRight) + " "
				+ String.valueOf(windowTop) + " " + String.valueOf(windowBottom) + "\n");
		s = s.concat("CameraClipping: " + String.valueOf(clipNear1) + " " + String.valueOf(clipNear2) + " "
				+ String.valueOf(clipFar) + "\n");

		s = s.concat("CameraResolution: " + String.valueOf(imageModel.getImageResolutionX()) + " "
				+ String.valueOf(imageModel.getImageResolutionY()) + "\n");

		// write current view

		int i;
		Transform3D t3D;

		// Returns null when there is no view model, discarding the lines already built.
		if (viewModel == null) {
			System.out.println("ERROR: viewModel is null");
			return null;
		}

		t3D = viewModel.getTransform();

		double[] mat = new double[16];

		// Transposed like writeBody, so the matrix line matches the file format.
		t3D.transpose();
		t3D.get(mat);
		s = s.concat("CameraMatrix: ");
		for (i = 0; i < 16; i++) {
			s = s.concat(String.valueOf(mat[i]));

			if (i < 15) {
				s = s.concat(" ");
			}
		}
		s = s.concat("\n");
		return s;
	}

	/**
	 * These Vector-style mutators print a refusal and change nothing, leaving add, set, remove and
	 * clear as the ways to edit, which keep indices, alpha and modified up to date.
	 */
	public void setSize(int newSize) {
		System.out.println("ERROR: CameraListModel: setSize: not supported");
	}

	public void setElementAt(Object obj, int index) {
		System.out.println("ERROR: CameraListModel: setElementAt: not supported, use set.");
	}

	public void removeElementAt(int index) {
		System.out.println("ERROR: CameraListModel: removeElementAt: not supported, use remove.");
	}

	public void insertElementAt(Object obj, int index) {
		System.out.println("ERROR: CameraListModel: insertElementAt: not supported, use add.");
	}

	/**
	 * Adds the specified component to the end of this list.
	 * 
	 * @param obj
	 *            the component to be added
	 */
	public void addElement(Object obj) {
		// The camera is numbered after appending, so its index equals its position, size() - 1; a
		// non-CameraDataModel object throws ClassCastException at this cast.
		scaleFrustum((CameraDataModel) obj);

		super.addElement(obj);

		((CameraDataModel) obj).setIndex(this.size() - 1);

		if (this.computeAlpha) {
			computeAlpha();
		}

		this.modified = true;
	}

	public boolean removeElement(Object obj) {
		System.out.println("ERROR: CameraListModel: removeElement: not supported, use remove.");
		return false;
	}

	public void removeAllElements() {
		System.out.println("ERROR: CameraListModel: removeAllElements: not supported, use clear.");
	}

	/**
	 * Replaces the component at the specified position in this list with the
	 * specified component.
	 */
	public Object set(int index, Object obj) {
		// The index comes from the position given, and alphas are recomputed across the whole list
		// when computeAlpha is on.
		this.modified = true;

		// call parent method
		Object oldObj = super.set(index, obj);

		((CameraDataModel) obj).setIndex(index);

		if (this.computeAlpha) {
			computeAlpha();
		}
		return oldObj;
	}

	/**
	 * Inserts the specified component at the specified position.
	 */
	public void add(int index, Object obj) {
		// The inserted camera is numbered with the position it was given.
		scaleFrustum((CameraDataModel) obj);

		super.add(index, obj);

		((CameraDataModel) obj).setIndex(index);

		if (this.computeAlpha) {
			computeAlpha();
		}

		this.modified = true;
	}

	/**
	 * Removes the component at the specified position.
	 */
	public Object remove(int index) {
		// With computeAlpha on, the remaining cameras are spread over the full 0 to 1 range again.
		this.modified = true;

		// call parent method
		Object oldObj = super.remove(index);

		if (this.computeAlpha) {
			computeAlpha();
		}

		return oldObj;
	}

	/**
	 * Clears the entire list.
	 */
	public void clear() {
		// modified is reset after the parent clear, so an empty list counts as unmodified.
		super.clear();
		this.modified = false;
	}

	public void removeRange(int fromIndex, int toIndex) {
		System.out.println("ERROR: CameraListModel: removeRange: not supported.");
	}

	private void scaleFrustum(CameraDataModel cdm) {
		new Vector3d(windowRight - windowLeft, windowTop - windowBottom, clipNear1);
	}

	/**
	 * Reads one camera file, keeping defaults when it is missing, then writes the result to
	 * another.
	 */
	public static void main(String[] args) {
		System.out.println("----------------------------------------");
		System.out.println("TEST: CameraListModel: Starting...");

		// DEBUG is a shared static flag, so this enables debug output for the whole program.
		MainData.DEBUG = true;

		// create camera
		CameraListModel cameraModel = new CameraListModel();

		// read file
		try {
			cameraModel.readFile("file:/C:/temp/path.cam");
		} catch (FileNotFoundException e) {
			System.out.println("CameraListModel: main: File not found, using defaults.");
		}

		// write file
		cameraModel.writeFile("file:/C:/temp/test.cam");

		System.out.println("TEST: CameraListModel: Completed!");
		System.out.println("----------------------------------------");
	}
}
