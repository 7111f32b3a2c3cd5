/*
 * Loads a volume file through VolumeFileFactory, chosen by the name given to setFileName, and
 * derives the model's size, scale, center and extent from the file's source resolution times its
 * voxel spacing. The public constructor sets the name before initialize runs, because initialize
 * reads getName to pick the file type and loader. Accessors for resolution, stride and spacing
 * delegate to the loaded VolumeFile and throw when none was loaded. Stride and voxel changes are
 * pushed to VolumeDataListeners kept in an EventListenerList, and the histogram is built from
 * reduced voxel data on first request and cached.
 */
package vis.view.volume;

import java.io.FileNotFoundException;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.vecmath.Vector3d;

import vis.util.srb.SrbFileChooser;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.base.TransformModel;
import vis.view.volumeio.VolumeAttributes;
import vis.view.volumeio.VolumeFile;
import vis.view.volumeio.VolumeFileFactory;

/**
 * Volume Data Model 
 */

public class VolumeDataModel extends TransformModel 
implements vis.view.volume.VolumeDataSender {

    /**
     * Defaults to the remote data directory plus the last path segment of the local name;
     * setRemoteFileName overrides it.
     */
    private String remoteFileName;

    protected int fileType;

    /**
     * Null until getHistogram first runs and never reset afterwards, so a later stride change
     * leaves the histogram as first built.
     */
    private Histogram histogram;

   /**
    * Load failures are printed here instead of thrown, so the model can exist with a null
    * volumeFile, and each delegating accessor then throws.
    */
   VolumeDataModel() {
        try {
            initialize();   
        }
        catch (FileNotFoundException e) {
            System.out.println("ERROR: VolumeDataModel:\n" + e); 
        }
    }
    
    public VolumeDataModel(String fileName) throws FileNotFoundException {
        setFileName(fileName);
        initialize();
    }
    
  
    /**
     * Both catch branches show a dialog and rethrow as FileNotFoundException, so callers see one
     * exception type whatever the loader threw; calculateScale runs only after a successful load.
     */
    private void initialize() throws FileNotFoundException {       
        String name = getName();
        fileType = VolumeFileFactory.getFileType(name);
        try {
            volumeFile = VolumeFileFactory.create(this);
        }
        catch (java.io.FileNotFoundException e) {
            JOptionPane.showMessageDialog(null,
              "Cannot load volume file: \"" + name + "\"");
            throw new FileNotFoundException(
              "ERROR: VolumeDataModel: initialize:\n" + e);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null,
              "Cannot load volume file: \"" + name + "\"");
            throw new FileNotFoundException(
              "ERROR: VolumeDataModel: initialize:\n" + e);
        }
        calculateScale(); 
    }

    /**
     * FileName should be set before remoteFileName and 
     * cacheFileName to set up the defaults.
     */
    public void setFileName(String fileName) {
        if (fileName == null) {
            System.out.println("ERROR: VolumeDataModel: setFileName: fileName is null");
            return;
        }
        // The local file name is kept as the model's name, which getLocalFileName and initialize
        // read back.
        setName(fileName);
        // calculate default remote file name
        int slash = fileName.lastIndexOf('/');
        // Example: "a/b/head.volb" gives slash 3 and remote name "data/head.volb"; with no slash
        // lastIndexOf returns -1 and the whole name is kept.
        remoteFileName = getRemoteDataDirectory() + 
          fileName.substring(slash + 1);
    }    
    
    /** Remote data directory. */
    public String getRemoteDataDirectory() {
        // Used by setFileName to build the default remote name; a subclass can override it.
        return "data/";
    }
    
    /** Returns local filename. */
    public String getLocalFileName() {
        return getName();
    }
      
    /**
     * Set remote filename.
     * Include URI of resource and directory path to file.
     */
    public void setRemoteFileName(String remoteFileName) {
        if (remoteFileName == null) 
            throw new IllegalArgumentException(
              "ERROR: fileName is null");
        this.remoteFileName = remoteFileName;
    }
    
    /**
     * Return RemoteFileName.
     */
    public String getRemoteFileName() {
        return remoteFileName;
    }
    
    /**
     * Read by calculateScale; setting it does not recompute the scale by itself.
     */
    private boolean scaleToUnitSize = true;
    
    public void setScaleToUnitSize(boolean scaleToUnitSize) {
        this.scaleToUnitSize = scaleToUnitSize;
    }
    
    public boolean getScaleToUnitSize() {
        return scaleToUnitSize;
    }
    
    /**
     *  Calculate default scale, center, size, extent.
     */
    protected void calculateScale() {
        size = new Vector3d();
        Vector3d scale = new Vector3d();
        try {        
            Tup3i res = getSourceRes();  
            Vector3d spacing = getSpacing();
            // Physical size is voxel count times spacing per axis, e.g. res (128,64,32) with
            // spacing 1 gives size (128,64,32).
            size.x = (res.x * spacing.x);
            size.y = (res.y * spacing.y);
            size.z = (res.z * spacing.z);
            if (scaleToUnitSize) {  // normalize so the largest side is 1
                double maxSize = size.x;
                if (size.y > maxSize) maxSize = size.y;
                if (size.z > maxSize) maxSize = size.z;
                // Continuing the example, maxSize is 128 and scale becomes (1, 0.5, 0.25), which
                // keeps the aspect ratio.
                scale.x = (size.x / maxSize);
                scale.y = (size.y / maxSize);
                scale.z = (size.z / maxSize);
            }
            else {
                // Here scale and size become the same Vector3d object, so the physical size is
                // used directly as the scale.
                scale = size;
            }
            // Each recalculation resets center to the origin and extent to a copy of the scale,
            // replacing values given to setCenter or setExtent.
            center = new Vector3d(0.0, 0.0, 0.0);
            extent = new Vector3d(scale);
            setScale(scale);
        }
        catch (Exception e) {
            // A failure, such as a null volumeFile, is only printed; size is left as a zero vector
            // and center and extent keep their earlier values.
            System.out.println("ERROR: VolumeDataModel: initialize:\n" + e);
        }        
    }

    
    protected void finalize() throws Throwable {
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeDataModel: finalize:");
        }
        // Releases the loader's memory when the model is collected; freeMemory checks volumeFile
        // for null first.
        freeMemory();
        super.finalize();
    }

    public void freeMemory() { 
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeDataModel: freeMemory:" +
              " volumeFile.freeMemory");
        }
        if (volumeFile != null) {
            volumeFile.freeMemory();
        }        
    }
    

    /**
     *  Return volume file source resolution [voxels].
     */
    public Tup3i getSourceRes() throws Exception {
        // Each delegating accessor throws a checked Exception when no file was loaded instead of
        // returning a default.
        if (volumeFile == null) 
            throw new Exception("ERROR: VolumeDataModel: getSourceRes: volumeFile is null");
        return volumeFile.getSourceRes();
    }
   
    
    /**
     *  Sets volume file source read stride, sets dataRes.
     */
    public void setSourceStride(Tup3i sourceStride) throws Exception {
        if (volumeFile == null) 
            throw new Exception("ERROR: VolumeDataModel: setSourceStride: volumeFile is null");
        volumeFile.setSourceStride(sourceStride);
        // Listeners are notified only after the loader has the new stride, so what they read back
        // reflects it.
        fireContentsChanged(this, VolumeDataEvent.CONTENTS_CHANGED, -1);  

    }

    /**
     *  Returns volume file source read stride.
     */
    public Tup3i getSourceStride() throws Exception {
        if (volumeFile == null) 
            throw new Exception("ERROR: VolumeDataModel: getSourceStride: volumeFile is null");
        return volumeFile.getSourceStride();
    }

    
    public Tup3i getDataRes() throws Exception {
        if (volumeFile == null) 
            throw new Exception("ERROR: VolumeDataModel: getDataRes: volumeFile is null");
        return volumeFile.getDataRes();
    }  
    
    /**
     *  Sets the voxel spacing.
     */
    public void setSpacing(Vector3d spacing) throws Exception {
        if (volumeFile == null) 
            throw new Exception("ERROR: VolumeDataModel: setSpacing: volumeFile is null");
        VolumeAttributes volumeAttributes = volumeFile.getVolumeAttributes();
        if (volumeAttributes == null)
            throw new Exception("ERROR: VolumeDataModel: setSpacing: volumeAttributes is null");
        // Spacing is stored as float in VolumeAttributes, losing double precision; the scale is
        // then recomputed, but no listener event is fired.
        volumeAttributes.setSpacingX((float)spacing.x); 
        volumeAttributes.setSpacingY((float)spacing.y);
        volumeAttributes.setSpacingZ((float)spacing.z);
        calculateScale();
    }


    /**
     *  Returns voxel spacing.
     */
    public Vector3d getSpacing() throws Exception { 
        if (volumeFile == null) 
            throw new Exception("ERROR: VolumeDataModel: getSpacing: volumeFile is null");
        Vector3d spacing = new Vector3d();
        VolumeAttributes volumeAttributes = volumeFile.getVolumeAttributes();
        if (volumeAttributes == null)
            throw new Exception("ERROR: VolumeDataModel: getSpacing: volumeAttributes is null");
        // The float attributes are widened to double in a new vector built on each call.
        spacing.x = volumeAttributes.getSpacingX();  
        spacing.y = volumeAttributes.getSpacingY();
        spacing.z = volumeAttributes.getSpacingZ();
        return spacing;
    }

    /**
     *  Return data volume file loader.
     */
    public VolumeFile getVolumeFile() {
        // Null when loading failed in the package-private constructor.
        return volumeFile;
    }

 
    // HISTOGRAM
    public Histogram getHistogram() {
        // The first call builds the histogram and later calls return that same instance.
        if (histogram == null) buildHistogram();
        return histogram;
    }


    private void buildHistogram() {
        VoxelData reduceVoxelData = volumeFile.getReduceVoxelData(); 
        if (reduceVoxelData == null)
            throw new IllegalArgumentException("ERROR: reduceVoxelData is null");
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeDataModel: histogram building...");
        }
        // The histogram is sized by the loader's field count and filled from the reduced voxel
        // data, not the full-resolution data.
        histogram = new Histogram(volumeFile.getNumFields());
        histogram.setVoxelData(reduceVoxelData);
        if (MainData.DEBUG) {
            System.out.println("DEBUG: VolumeDataModel: histogram done.");
        }
    }


    void setVoxel(Tup3i position, byte [] voxel) {
        // The position and voxel arguments are not used here; the method only tells listeners that
        // contents changed.
        fireContentsChanged(this, VolumeDataEvent.CONTENTS_CHANGED, -1);
    }

  
    protected VolumeFile volumeFile;

    private Vector3d center, extent, size;
    
    public void setCenter(Vector3d center) {
        if (center == null)
            throw new IllegalArgumentException("ERROR: center == null");
        this.center = center;
    }
    
    public Vector3d getCenter() {
        // Getters return copies so callers cannot change the stored vectors, while the setters
        // keep the caller's reference.
        return new Vector3d(center);
    }
    
    public void setExtent(Vector3d extent) {
        // Every extent component must be strictly positive; null, zero or negative values are
        // rejected.
        if (extent == null ||
          extent.x <= 0.0 || extent.y <= 0.0 || extent.z <= 0.0) 
            throw new IllegalArgumentException("ERROR: extent = " + extent);
        this.extent = extent;
    }

    public Vector3d getExtent() {
        return new Vector3d(extent);
    }
    
    public Vector3d getSize() {
        return new Vector3d(size);
    }
    
    // ****************************************************************
    // Listener support
    //
    
    protected EventListenerList listenerList = new EventListenerList();
    
    public void addVolumeDataListener(VolumeDataListener l) {
        // EventListenerList accepts duplicates, so a listener added twice receives each event
        // twice.
        listenerList.add(
          VolumeDataListener.class, l);
    }
    
    public void removeVolumeDataListener(VolumeDataListener l) {
        listenerList.remove(VolumeDataListener.class, l);  
    }
    
    protected void fireContentsChanged(Object source, 
      int index0, int index1) {
        Object[] listeners = listenerList.getListenerList();
        VolumeDataEvent e = null;
        // The array alternates class and listener entries, so stepping back by two from the end
        // visits each listener, last registered first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==VolumeDataListener.class) {
                // The event is built only when a matching listener is found, and that one instance
                // is shared by all listeners.
                if (e == null) {
                    e = new VolumeDataEvent(source, 
                      VolumeDataEvent.CONTENTS_CHANGED, 
                      index0, index1);
                }
                ((VolumeDataListener)listeners[i+1]).
                  contentsChanged(e);
            }          
        }
    }

    // ******************************************************************
    // Test
    //
    public static void main(String args[]) {
        System.out.println("----------------------------------------");
        System.out.println("TEST: VolumeDataModel: Starting...");
        // Test setup: enables debug output and sets a 16 by 16 by 16 volume resolution in
        // SettingsModel before loading a sample file through the cache directory.
        MainData.DEBUG = true;
        SettingsModel.volumeResX = 16;
        SettingsModel.volumeResY = 16;
        SettingsModel.volumeResZ = 16;
        String fileName = new String(MainData.SRBURI + "cube_red.volb");
        VolumeDataModel volumeDataModel = null;
        try {
            SrbFileChooser.setCacheDirectory("C:/data/cache/");
            volumeDataModel = new VolumeDataModel(fileName);
        }
        catch (FileNotFoundException e) {
            System.out.println(
              "ERROR: VolumeDataModel: main: local volume file \"" + 
              fileName + "\" does not exist. ");
        }
        // If loading failed, the model is still null and the concatenation prints "null".
        System.out.println("volumeDataModel.toString:\n" + volumeDataModel);
        System.out.println("TEST: VolumeDataModel: Completed!");
        System.out.println("----------------------------------------");
    }

}
