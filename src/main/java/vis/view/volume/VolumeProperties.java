/*
 * Extends VolumeFilterModel with per-volume display settings: window and point size, point-cloud
 * and 3D-texture visibility, cut planes, and iso-surface and iso-contour parameters. Visibility
 * setters ignore an unchanged value and otherwise fire a show or hide event named after the
 * property. setPointSize, setNumPlanes and the cut-plane setters fire on every call, while the
 * remaining iso and material setters only store. firePropertyChanged delivers one shared
 * VolumeDataEvent to each VolumeDataListener registered in the inherited listenerList.
 */
package vis.view.volume;

import java.io.FileNotFoundException;

import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class VolumeProperties extends VolumeFilterModel {
	
	/**
	 * Last size given to resizeWindow, starting at MainData's window size; read only when the
	 * window sizes are recomputed.
	 */
	private int width;
	private int height;
	private float pointSize;
	/**
	 * Window size scaled by pointSize and truncated; recomputed only in initialize and
	 * setPointSize.
	 */
	private int windowSizeX;
	private int windowSizeY;

	private boolean showPointCloud;
	
	private boolean showTexture3D;
	private int texture3DNumPlanes;
	
	private boolean showVolume;
	private boolean showCutPlaneX;
	private boolean showCutPlaneY;
	private boolean showCutPlaneZ;
	private float texture3DCutPlaneX;
	private float texture3DCutPlaneY;
	private float texture3DCutPlaneZ;
	
	private boolean showIsoSurface;
	private boolean fillIsoSurface;
	private boolean useMaterial;
	private boolean showIsoContour;
	private float isoSurfaceValue;
	private int isoSurfaceComponent;
	private int isoContourAxis;
	private float isoContourValue;
	private int isoContourLevel;

	/**
	 * Package-private, so only code in this package builds an item without a file.
	 */
	VolumeProperties() {
		super();
		initialize();
	}
	
	public VolumeProperties(String pathName) throws FileNotFoundException {
		super(pathName);
		initialize();
	}
	
	/**
	 * Sets every display default after the superclass constructor has run, for both constructors.
	 */
	private void initialize() {
		
		this.width = MainData.WINWIDTH;
		this.height = MainData.WINHEIGHT;
		
		this.pointSize = 0.1f;
		
		// With the 0.1 default, a width of 800 gives a window size of 80.
		this.windowSizeX = (int)(width * pointSize);
		this.windowSizeY = (int)(height * pointSize);
		
		// Copies the SettingsModel flags at construction, so later changes to those flags don't
		// reach existing items.
		this.showPointCloud = SettingsModel.showPointCloud;
		this.showTexture3D = SettingsModel.showTexture3D;
		this.texture3DNumPlanes = 256;
		this.showVolume = true;
		this.showCutPlaneX = false;
		this.showCutPlaneY = false;
		this.showCutPlaneZ = false;
		this.texture3DCutPlaneX = 0.0f;
		this.texture3DCutPlaneY = 0.0f;
		this.texture3DCutPlaneZ = 0.0f;
		
		this.showIsoSurface = false;
		this.fillIsoSurface = true;
		this.useMaterial = false;
		this.showIsoContour = false;
		this.isoSurfaceValue = 1.0f;
		this.isoSurfaceComponent = 3;
		this.isoContourAxis = 0;
		this.isoContourValue = 0.5f;
		this.isoContourLevel = 10;
	}
	
	public void finalize() throws Throwable {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: VolumeProperties: finalize:");
		}
    	freeMemory();
		super.finalize();
    }
	
	/**
	 * Only prints a debug line; finalize calls it before the superclass finalize.
	 */
	public void freeMemory() {
		if (MainData.DEBUG) {
			System.out.println("DEBUG: VolumeProperties: freeMemory:");
		}
	}
	
	/**
	 * Stores the size without recomputing windowSizeX/Y or firing an event; the new size is used
	 * at the next setPointSize.
	 */
	public void resizeWindow(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Fires pointSize on every call, even when the value is unchanged.
	 */
	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
		
		// The int cast truncates toward zero: a width of 512 with point size 0.15 gives 76.8,
		// stored as 76.
		this.windowSizeX = (int)(width * pointSize);
		this.windowSizeY = (int)(height * pointSize);

		firePropertyChanged(this, "pointSize");
	}
	
	public int getWindowSizeX() {
		return windowSizeX;
	}
	
	public int getWindowSizeY() {
		return windowSizeY;
	}
	
	//=======================
	// PointCloudGroup:
	//=======================
	public void setShowPointCloud(boolean showPointCloud) {
		// An unchanged value returns with no event, so listeners see each show or hide once per
		// real change.
		if (this.showPointCloud == showPointCloud) {
			return; 
		}
		this.showPointCloud = showPointCloud;
		// Showing fires showPointCloud and hiding fires hidePointCloud, so listeners tell the
		// direction from the name alone.
		if (this.showPointCloud == true) {
			firePropertyChanged(this, "showPointCloud");
		} else {
			firePropertyChanged(this, "hidePointCloud");
		}
	}
	
	public boolean getShowPointCloud() {
		return showPointCloud;
	}
	
	public float getPointSize() {
		return pointSize;
	}
	
	//=======================
	// Texture3DVolumeGroup:
	//=======================
	public void setShowTexture3D(
			boolean showTexture3D) {
		if (this.showTexture3D == showTexture3D) {
			return; 
		}
		this.showTexture3D = showTexture3D;
		if (this.showTexture3D == true) {
			firePropertyChanged(this, "showTexture3D");
		} else {
			firePropertyChanged(this, "hideTexture3D");
		}
	}
	
	public boolean getShowTexture3D() {
		return showTexture3D;
	}
	
	/**
	 * No range check; numPlanes is fired on every call.
	 */
	public void setNumPlanes(
			int texture3DNumPlanes) {
		this.texture3DNumPlanes = texture3DNumPlanes;
		firePropertyChanged(this, "numPlanes");
	}
	
	public int getNumPlanes() {
		return texture3DNumPlanes;
	}
	
	public void setShowVolume(boolean showVolume) {
		if (this.showVolume == showVolume) {
			return; 
		}
		this.showVolume = showVolume;
		if (this.showVolume == true) {
			firePropertyChanged(this, "showVolume");
		} else {
			firePropertyChanged(this, "hideVolume");
		}
	}
	
	public boolean getShowVolume() {
		return showVolume;
	}
	
	public void setShowCutPlaneX(boolean showCutPlaneX) {
		if (this.showCutPlaneX == showCutPlaneX) {
			return; 
		}
		this.showCutPlaneX = showCutPlaneX;
		if (this.showCutPlaneX == true) {
			firePropertyChanged(this, "showCutPlaneX");
		} else {
			firePropertyChanged(this, "hideCutPlaneX");
		}
	}
	
	public boolean getShowCutPlaneX() {
		return showCutPlaneX;
	}
	
	public void setShowCutPlaneY(boolean showCutPlaneY) {
		if (this.showCutPlaneY == showCutPlaneY) {
			return; 
		}
		this.showCutPlaneY = showCutPlaneY;
		if (this.showCutPlaneY == true) {
			firePropertyChanged(this, "showCutPlaneY");
		} else {
			firePropertyChanged(this, "hideCutPlaneY");
		}
	}
	
	public boolean getShowCutPlaneY() {
		return showCutPlaneY;
	}
	
	public void setShowCutPlaneZ(boolean showCutPlaneZ) {
		if (this.showCutPlaneZ == showCutPlaneZ) {
			return; 
		}
		this.showCutPlaneZ = showCutPlaneZ;
		if (this.showCutPlaneZ == true) {
			firePropertyChanged(this, "showCutPlaneZ");
		} else {
			firePropertyChanged(this, "hideCutPlaneZ");
		}
	}
	
	public boolean getShowCutPlaneZ() {
		return showCutPlaneZ;
	}
	
	/**
	 * Moves the X plane and fires cutPlaneX on every call, whether or not showCutPlaneX is on.
	 */
	public void setCutPlaneX(float cutPlaneX) {
		this.texture3DCutPlaneX = cutPlaneX;
		firePropertyChanged(this, "cutPlaneX");
	}
	
	public float getCutPlaneX() {
		return texture3DCutPlaneX;
	}
	
	public void setCutPlaneY(float cutPlaneY) {
		this.texture3DCutPlaneY = cutPlaneY;
		firePropertyChanged(this, "cutPlaneY");
	}
	
	public float getCutPlaneY() {
		return texture3DCutPlaneY;
	}
	
	public void setCutPlaneZ(float cutPlaneZ) {
		this.texture3DCutPlaneZ = cutPlaneZ;
		firePropertyChanged(this, "cutPlaneZ");
	}
	
	public float getCutPlaneZ() {
		return texture3DCutPlaneZ;
	}
	
	//=====================
	// IsoSurfaceDiscrete:
	//=====================
	public void setShowIsoSurface(boolean showIsoSurface) {
		if (this.showIsoSurface == showIsoSurface) {
			return;
		}
		this.showIsoSurface = showIsoSurface;
		if (this.showIsoSurface == true) {
			firePropertyChanged(this, "showIsoSurface");
		} else {
			firePropertyChanged(this, "hideIsoSurface");
		}
	}
	
	public boolean getShowIsoSurface() {
		return showIsoSurface;
	}
	
	/**
	 * Stores only; no listener is told of the change.
	 */
	public void setFillIsoSurface(boolean fillIsoSurface) {
		this.fillIsoSurface = fillIsoSurface;
	}

	public boolean getFillIsoSurface() {
		return fillIsoSurface;
	}
	
	public void setUseMaterial(boolean useMaterial) {
		this.useMaterial = useMaterial;
	}

	public boolean getUseMaterial() {
		return useMaterial;
	}
	
	public void setShowIsoContour(boolean showIsoContour) {
		if (this.showIsoContour == showIsoContour) {
			return;
		}
		this.showIsoContour = showIsoContour;
		if (this.showIsoContour == true) {
			firePropertyChanged(this, "showIsoContour");
		} else {
			firePropertyChanged(this, "hideIsoContour");
		}
	}
	
	public boolean getShowIsoContour() {
		return showIsoContour;
	}
	
	/**
	 * Like the other iso value setters below, this only stores and fires no event.
	 */
	public void setIsoSurfaceValue(float isoSurfaceValue) {
		this.isoSurfaceValue = isoSurfaceValue;
	}

	public float getIsoSurfaceValue() {
		return isoSurfaceValue;
	}
	
	public void setIsoSurfaceComponent(int isoSurfaceComponent) {
		this.isoSurfaceComponent = isoSurfaceComponent;
	}

	public int getIsoSurfaceComponent() {
		return isoSurfaceComponent;
	}
	
	public void setIsoContourAxis(int isoContourAxis) {
		this.isoContourAxis = isoContourAxis;
	}

	public int getIsoContourAxis() {
		return isoContourAxis;
	}
	
	public void setIsoContourValue(float isoContourValue) {
		this.isoContourValue = isoContourValue;
	}

	public float getIsoContourValue() {
		return isoContourValue;
	}
	
	public void setIsoContourLevel(int isoContourLevel) {
		this.isoContourLevel = isoContourLevel;
	}

	public int getIsoContourLevel() {
		return isoContourLevel;
	}
	
	//==============================
	// Event Listeners and Events:
	//==============================
	protected void firePropertyChanged(Object source, String propertyName) {

		// The array holds class and listener pairs, so i steps by two over the class slots and i+1
		// is that listener.
		Object[] listeners = listenerList.getListenerList();
		VolumeDataEvent event = null;
		// Walks the pairs from the end, so the listener added last hears the event first.
		for (int i = listeners.length-2; i>=0; i-=2) { 					// iterate over listeners
			if (listeners[i]==VolumeDataListener.class) {				// if known type
				// The event is built once, at the first matching listener, and the same object
				// goes to every later one; with no VolumeDataListener none is built.
				if (event == null) {									// if no event object
					event = new VolumeDataEvent(source, 				// create event object
							1, propertyName);
				}
				((VolumeDataListener)listeners[i+1])
						.propertyChanged(event);						// transmit event
			}
		}
	}
}
