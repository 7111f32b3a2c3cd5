package vis.view.volumeio;

import javax.swing.JOptionPane;

import vis.util.swing.ProgressBarUtility;
import vis.util.tools.Memory;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.filter.MyInterpolatedColorMap;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeDataModel;
import vis.view.volume.VolumeFilterModel;
import vis.view.volume.VoxelData;

/**
 * The VolumeFile class implements methods for reading and writing files in a specific volume data format.
 * The actual format is implemented in the derived classes.
 */
public abstract class VolumeFile {
    /** Any attributes of the volume. */
    protected VolumeAttributes volumeAttributes;
    /** The volume data model. */
    protected VolumeDataModel volumeDataModel;

    /** The voxel data source resolution. */
    protected Tup3i sourceRes;
    /** The default data resolution (the output of the reduction). */
    protected Tup3i defaultRes;
    /** The source data stride. */
    protected Tup3i sourceStride;
    /** The reduced data resolution (sourceRes/sourceStride). */
    protected Tup3i reduceRes;

    /** Data model for the reduced voxel data. */
    protected VoxelData reduceVoxelData;
    /** Data model for the filtered voxel data. */
    protected VoxelData filterVoxelData;
    /** True when filterVoxelData changed size and needs to be reallocated. */
    private boolean filterVoxelDataChangedSize;

    /**
     * Class constructor.
     */
    VolumeFile() {
	initialize();
    }

    /**
     * Class constructor to set member variables.
     *
     * @param volumeDataModel volume data model
     */
    VolumeFile(VolumeDataModel volumeDataModel) {
	if (volumeDataModel == null) {
	    System.out.println("ERROR: VolumeFile: volumeDataModel is null");
	    return;
	}
	
	this.volumeDataModel = volumeDataModel;

	initialize();
    }

    /**
     * Perform basic initialization tasks in one place.
     */
    private void initialize() {
	sourceRes = new Tup3i(1,1,1);
	defaultRes = new Tup3i(1,1,1);
        sourceStride = new Tup3i(1,1,1);
	reduceRes = new Tup3i(1,1,1);
	filterVoxelDataChangedSize = true;
    }


    /**
     * Perform memory de-allocation upon finalize.
     */
    @Override
    protected void finalize() throws Exception {
        if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: finalize: ");
	freeMemory();
    }


    /**
     * Free any allocated memory.
     */
    public void freeMemory() {
        if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: freeMemory: ");

	// Calling freeMemory a second time only repeats these null checks on the data buffers.
	if (reduceVoxelData != null)
	    reduceVoxelData.freeMemory();
	if (filterVoxelData != null)
	    filterVoxelData.freeMemory();

	reduceVoxelData = null;
	filterVoxelData = null;

	// release memory used
        if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: finalize: Garbage collecting: In progress...");
        // Pending finalizers run first, so objects waiting on finalization can be reclaimed by the
        // collection that follows.
        System.runFinalization();
        System.gc();

	// After this the resolution tuples are null, so calculateStride and setSourceStride cannot be
	// used on this object again.
	sourceRes = null;
	defaultRes = null;
	sourceStride = null;
	reduceRes = null;
    }

    
    ////////////////////
    // Get/Set methods
    ////////////////////

    /**
     * Return the object containing the volume attributes.
     *
     * @return VolumeAttributes object.
     */
    public VolumeAttributes getVolumeAttributes() {
	if (volumeAttributes == null) {
	    System.out.println("ERROR: VolumeFile: getVolumeAttributes: volumeAttributes is null");
	    return null;
	}
	return volumeAttributes;
    }

    /**
     * Return the volume voxel type.
     * <UL>
     * <LI>1 = single scalar value
     * <LI>3 = separate red, green, blue values
     * <LI>4 = separate red, green, blue, alpha values
     * <LI>6 = undefined number of scalar values (e.g., a, b, c, ..)
     * </UL>
     *
     * @return voxel type, or -1 if the volume attributes are not set
     */
    public int getVoxelType() {
	if (volumeAttributes == null) {
	    System.out.println("ERROR: VolumeFile: getVoxelType: volumeAttributes is null");
	    return -1;
	}
	return volumeAttributes.getVoxelType();
    }

    /**
     * Return the volume voxel type as a String.
     *
     * @return voxel type as a String
     */
    public String getVoxelTypeString() {
	// Unknown types, including the -1 returned when attributes are missing, yield null.
	String voxelTypeString = null;
	int voxelType = getVoxelType();
	if (voxelType == 1)
	    voxelTypeString = "SCALAR";
	else if (voxelType == 3)
	    voxelTypeString = "RGB";
	else if (voxelType == 4)
	    voxelTypeString = "RGBA";
	else if (voxelType == 6)
	    voxelTypeString = "MULTI";
	else
	    System.out.println("ERROR: VolumeFile: getVoxelTypeString: voxelType = " + voxelType);
	return voxelTypeString;
    }


    /**
     * Calculate the default stride for reading a volume.
     */
    protected void calculateStride() {
	// The default resolution is taken from the global settings on every call, so changes to those
	// settings apply to the next stride calculation.
	defaultRes.x = SettingsModel.volumeResX;
	defaultRes.y = SettingsModel.volumeResY;
	defaultRes.z = SettingsModel.volumeResZ;

	Tup3i stride = new Tup3i();
	stride.x = calculateStride(sourceRes.x, defaultRes.x);
	stride.y = calculateStride(sourceRes.y, defaultRes.y);
	stride.z = calculateStride(sourceRes.z, defaultRes.z);

	// setSourceStride also reallocates and reads the data, so sourceRes and volumeAttributes must
	// already be set before this is called.
	try {
	    setSourceStride(stride);
	} catch (IllegalArgumentException e) {
	    System.out.println("ERROR: VolumeFile: calculateStride: IllegalArgumentException: " + e);
	}
    }

    /**
     * Calculate the stride for a given source resolution, relative to the default resolution.
     *
     * @param sourceValue source resolution for either x, y, or z
     * @param defaultValue default resolution for setting the stride value
     *
     * @return appropriate stride value for the source value
     */
    private int calculateStride(int sourceValue, int defaultValue) {
	// Strides snap to 1, 2, 4 or 8 while the source is at most eight times the default, and above
	// that use floor division. For example, source 512 and default 128 give 4. Source 2000 and
	// default 128 give 15, which makes the reduced size 134, a little above the default.
	// defaultValue must be positive here, or the final division throws.
	int stride;
	if (sourceValue <= defaultValue)
	    stride = 1;
	else if (sourceValue <= defaultValue*2)
	    stride = 2;
	else if (sourceValue <= defaultValue*4)
	    stride = 4;
	else if (sourceValue <= defaultValue*8)
	    stride = 8;
	else
	    stride = sourceValue / defaultValue;
	return stride;
    }


    /**
     * Set the source stride value and thereby perform data reduction.
     * The source stride must be greater than or equal to one.
     * For x, y, and z directions, a stride of one is the normal sampling, a stride of two
     * takes every other voxel, stride of three takes every third voxel, etc.
     * (Example: ABCD with stride of 3 yields AD).
     * Reduces the memory footprint and speeds up processing, at the expense
     * of some loss of detail.
     *
     * @param stride source stride value for sampling every voxel (== 1), every other voxel (== 2), etc.
     */
    public void setSourceStride(Tup3i stride) throws IllegalArgumentException {
	if (stride == null)
	    throw new IllegalArgumentException("ERROR: stride is null");
	// A stride below one is rejected here. A zero would otherwise divide by zero in the reduced
	// size computation below.
	if (stride.x < 1 || stride.y < 1 || stride.z < 1)
	    throw new IllegalArgumentException("ERROR: sstride out of range: " + stride);
	
        if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: setSourceStride: stride: " + stride);
	
	sourceStride.x = stride.x;
        sourceStride.y = stride.y;
        sourceStride.z = stride.z;

	// Reduced size is the ceiling of source/stride, so the last sample is never lost. For example,
	// source 10 with stride 3 gives 9/3+1 = 4 samples, at 0, 3, 6 and 9. A stride of 1 keeps the
	// full source size.
	reduceRes.x = (sourceRes.x - 1)/sourceStride.x + 1;
	reduceRes.y = (sourceRes.y - 1)/sourceStride.y + 1;
	reduceRes.z = (sourceRes.z - 1)/sourceStride.z + 1;

	// Marks the filter buffer as stale so that the next filter call reallocates it at the new
	// reduced size. This method does not reallocate it itself.
	filterVoxelDataChangedSize = true;

	// The reduced buffer must exist at the new size before read fills it. If allocation fails,
	// reduceVoxelData stays null.
	allocateReduceVoxelData();

	// An IllegalArgumentException from read is reported to the user as a data file that cannot be
	// found.
	try {
	    read();
	} catch (IllegalArgumentException e) {
	    String dataFileName = volumeAttributes.getDataFileName();
	    System.out.println("ERROR: VolumeFile: setSourceStride: read: dataFileName: \"" + dataFileName + "\"");
	    JOptionPane.showMessageDialog(null, "Cannot find data file \"" + dataFileName + "\"");
	}
    }


    /**
     * Return the source data resolution.
     */
    public Tup3i getSourceRes() {
	// A copy is returned, so callers cannot change the internal resolution.
	return new Tup3i(sourceRes);
    }


    /**
     * Return the source data stride.
     */
    public Tup3i getSourceStride() {
	// A copy is returned, so callers cannot change the stride without going through
	// setSourceStride.
	return new Tup3i(sourceStride);
    }

    
    /**
     * Return the reduced data resolution.
     */
    public Tup3i getDataRes() {
	// This is the reduced resolution, not the source resolution.
	return new Tup3i(reduceRes);
    }


    /**
     * Return the number of fields in the data file.
     */
    public int getNumFields() {
	return volumeAttributes.getNumFields();
    }
    
    
    /**
     * Allocate memory for the reduced resolution voxel data.
     * Uses reduceRes and numFields.
     * Check for OutOfMemoryError.
     */
    private void allocateReduceVoxelData() {
	// The old buffer is released and the reference dropped before the new allocation, so the two
	// never need to fit in memory at once.
	if (reduceVoxelData != null)
	    reduceVoxelData.freeMemory();
	reduceVoxelData = null;

	try {
	    reduceVoxelData = new VoxelData(reduceRes, volumeAttributes.getNumFields());
	} catch (OutOfMemoryError e) {
	    JOptionPane.showMessageDialog(null, "The volume is too large to fit in memory. It will not be displayed. Try decreasing the default resolution, or increasing the stride values.");
	    System.out.println("WARNING: The low-res volume is too large to fit in memory.");
	    int memoryUsage = (int)Memory.printMemory();
	    if (memoryUsage > 95)
		System.out.println("WARNING: Application memory usage is " + memoryUsage + "%");
	    // release memory used
	    if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: allocateReduceVoxelData: Garbage collecting: In progress...");
  	    // After an OutOfMemoryError, a collection is requested so that the partly built buffer's
  	    // memory can be reclaimed. reduceVoxelData stays null.
  	    System.runFinalization();
	    System.gc();
	    if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: allocateReduceVoxelData: Garbage collecting: Done.");
	} catch (Exception e) {
	    System.out.println("ERROR: VolumeFile: allocateReduceVoxelData: exception: " + e);
	}
    }


    /**
     * Allocate memory for the filter voxel data.
     * Uses reduceRes, and number of filter fields.
     * Check for OutOfMemoryError.
     */
    private void allocateFilterVoxelData() {
	// The old filter buffer is released first, so the two copies never coexist.
	if (filterVoxelData != null)
	    filterVoxelData.freeMemory();
	filterVoxelData = null;

	try {
	    // The filter buffer always has NUMFILTERS fields per voxel, laid out over the same reduced
	    // grid as reduceVoxelData.
	    filterVoxelData = new VoxelData(reduceRes, VolumeFilterModel.NUMFILTERS);
	    filterVoxelDataChangedSize = false;
	} catch (OutOfMemoryError e) {
	    JOptionPane.showMessageDialog(null, "The volume is too large to fit in memory. It will not be displayed. Try decreasing the default resolution, or increasing the stride values.");
	    System.out.println("WARNING: The low-res volume is too large to fit in memory.");
	    int memoryUsage = (int)Memory.printMemory();
	    if (memoryUsage > 95)
		System.out.println("WARNING: Application memory usage is " + memoryUsage + "%");
	    // release memory used
	    if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: allocateFilterVoxelData: Garbage collecting: In progress...");
  	    System.runFinalization();
	    System.gc();
	    if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: allocateFilterVoxelData: Garbage collecting: Done.");
	} catch (Exception e) {
	    System.out.println("ERROR: VolumeFile: allocateFilterVoxelData: exception: " + e);
	}
    }


   /**
     * Get the reduced resolution voxel data.
     *
     * @return reduced resolution voxel data
     */
    public VoxelData getReduceVoxelData() {
	if (reduceVoxelData == null)
	    System.out.println("ERROR: VolumeFile: getReduceVoxelData: reduceVoxelData is null");
	return reduceVoxelData;
    }

    /**
     * Get the filter voxel data.
     *
     * @return filter voxel data
     */
    public VoxelData getFilterVoxelData() {
	if (filterVoxelData == null)
	    System.out.println("ERROR: VolumeFile: getFilterVoxelData: filterVoxelData is null");
	return filterVoxelData;
    }


    /**
     * Get the volume voxel data for the volume position given by the index value.
     * Does nothing unless overridden.
     *
     * @param volumeIndex values for X = [0..MAX], Y = [0..MAX], Z = [0..MAX]
     * @param values output array for the volume voxel data
     */
    public void get(Tup3i volumeIndex, float[] values) {}

    /**
     * Get the volume voxel data for the volume position given by the index value.
     * Does nothing unless overridden.
     *
     * @param volumeIndex values for X = [0..MAX], Y = [0..MAX], Z = [0..MAX]
     * @param values output array for the volume voxel data
     */
    public void get(Tup3i volumeIndex, byte[] values) {}


    /**
     * Read volume data into voxel data.
     */
    abstract public void read();

    /**
     * Write volume data to a file. Only checks the file name unless overridden.
     *
     * @param fileName file name to write to
     */
    public void write(String fileName) throws IllegalArgumentException {
	if (fileName == null)
	    throw new IllegalArgumentException("ERROR: VolumeFile: write: fileName is null");
    }

    
    /**
     * Filter the volume data. This calls the appropriate functions depending on the type of color mapping
     * method: intensity-based or categorical. Converts input voxel data by source color/source index into
     * filter voxel data by red,green,blue,alpha, which are scalar values, each in the range 0 to 255 (byte type).
     *
     * @param model volume filter model
     */
    public void filter(VolumeFilterModel model) throws IllegalArgumentException {
	if (model == null)
	    throw new IllegalArgumentException("ERROR: VolumeFile: filter: volumeFilterModel is null");
	    
	// Allocation happens on the first call or after a stride change. The flag is cleared only when
	// allocation succeeds, so a failed attempt is retried on the next call.
	if (filterVoxelData == null || filterVoxelDataChangedSize)
	    allocateFilterVoxelData();
	// A failed allocation leaves filterVoxelData null. Returning here keeps the loops from writing
	// into it.
	if (filterVoxelData == null) {
	    System.out.println("ERROR: VolumeFile: filter: allocateFilterVoxelData failed");
	    return;
	}

	// get current filter settings (0 = intensity, 1 = color map, 2 = categorical)
	int filterType = model.getFilterType();

	// get the point list models
	PointListModel redListModel = model.getRedListModel();
	PointListModel greenListModel = model.getGreenListModel();
	PointListModel blueListModel = model.getBlueListModel();
	PointListModel alphaListModel = model.getAlphaListModel();

	// get the current color tables
	byte redColorTable[] = redListModel.getColorTable();
	byte greenColorTable[] = greenListModel.getColorTable();
	byte blueColorTable[] = blueListModel.getColorTable();
	byte alphaColorTable[] = alphaListModel.getColorTable();
	byte colorMapTable[][] = null;
	// The interpolated color map table is built only for filter type 0, so colorMapTable stays
	// null for the other types.
	if (filterType == 0) {
	    MyInterpolatedColorMap interpolatedColorMap = (MyInterpolatedColorMap)model.getInterpolatedColorMap();
	    interpolatedColorMap.buildColorTable();
	    colorMapTable = interpolatedColorMap.getColorTable();
	}
	
	// get the current radio box and check box settings
	boolean redColorOn = model.getRedColorOn();
	boolean greenColorOn = model.getGreenColorOn();
	boolean blueColorOn = model.getBlueColorOn();
	boolean alphaColorOn = model.getAlphaColorOn();

	// on/off checkbox for showing the source colors when outside of threshold
	boolean showVolumeNearCountOn = model.getShowVolumeNearCountOn();

	// get close count checkbox and threshold field
	boolean redNearCountOn = model.getRedNearCountOn();
	boolean greenNearCountOn = model.getGreenNearCountOn();
	boolean blueNearCountOn = model.getBlueNearCountOn();
	boolean redGreenNearCountOn = model.getRedGreenNearCountOn();
	boolean redBlueNearCountOn = model.getRedBlueNearCountOn();
	boolean greenBlueNearCountOn = model.getGreenBlueNearCountOn();

	int redCount = 0;
	int greenCount = 0;
	int blueCount = 0;
	
	// Use scaled byte values since the VoxelData values are bytes (0-255 mapped to 0-1)
	int redThreshold = 0;
	int greenThreshold = 0;
	int blueThreshold = 0;
	if (filterType == 2) {
 	    // Thresholds are scaled from 0..1 to 0..255 to match the unsigned source bytes. For
 	    // example, 0.5 becomes 127, and a source value must be strictly greater than that to
 	    // count.
 	    redThreshold = (int)(model.getRedThreshold() * 255.0f);
	    greenThreshold = (int)(model.getGreenThreshold() * 255.0f);
	    blueThreshold = (int)(model.getBlueThreshold() * 255.0f);
	    // debug
	    System.out.println("DEBUG: VolumeFile: filter: rgbThreshold: (" + redThreshold + "," + greenThreshold + "," + blueThreshold + ")");
 	    // These signed byte versions only feed the debug print. Values above 127 show as negative
 	    // there.
 	    byte redThresholdByte = (byte)(int)(model.getRedThreshold() * 255.0f);
	    byte greenThresholdByte = (byte)(int)(model.getGreenThreshold() * 255.0f);
	    byte blueThresholdByte = (byte)(int)(model.getBlueThreshold() * 255.0f);
	    // debug
	    System.out.println("DEBUG: VolumeFile: filter: rgbThreshold: (" + redThresholdByte + "," + greenThresholdByte + "," + blueThresholdByte + ")");
	}
	
	if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: filter: Working...");
	
	// Progress runs from 0 to reduceRes.x and advances once per completed x slice.
	ProgressBarUtility.startProgress("Working...", 0, reduceRes.x);

	// declare variables ahead of loops for efficiency and make loop invariant calculation
	int numFields = volumeAttributes.getNumFields();
	int index = 0;
	// Both buffers are laid out with x outermost, then y, then z, with fields contiguous per
	// voxel. For example, with reduceRes (4,5,6) and 3 fields, the x stride is 90 and the y stride
	// is 18, so voxel (1,2,3) starts at 90+36+9 = 135.
	int xIndexVoxelStride = reduceRes.y * reduceRes.z * numFields;
	int yIndexVoxelStride = reduceRes.z * numFields;
	int xIndexFilterStride = reduceRes.y * reduceRes.z * VolumeFilterModel.NUMFILTERS;
	int yIndexFilterStride = reduceRes.z * VolumeFilterModel.NUMFILTERS;
	
	int voxelIndex;
	int xIndex,yIndex,zIndex;
	int xIndex1,yIndex1;
	int xIndexFilter1,yIndexFilter1;

	// Scratch arrays are reused for every voxel, so there is no allocation inside the loops.
	// getVoxel fills voxel in place.
	byte voxel[] = new byte[numFields];
	byte outValue[] = new byte[VolumeFilterModel.NUMFILTERS];

	// Always use 0,1,2 for rgba source index in filterVoxelData
	int redSourceIndex = redListModel.getSourceIndex();
	int greenSourceIndex = greenListModel.getSourceIndex();
	int blueSourceIndex = blueListModel.getSourceIndex();
	int alphaSourceIndex = alphaListModel.getSourceIndex();

	int red = 0;
	int green = 0;
	int blue = 0;
	int alpha = 0;
	
	// [x,y,z] data locations
	for (xIndex=0; xIndex < reduceRes.x; xIndex++) {
	    xIndex1 = xIndex * xIndexVoxelStride;
	    xIndexFilter1 = xIndex * xIndexFilterStride;
	    for (yIndex=0; yIndex < reduceRes.y; yIndex++) {
		yIndex1 = xIndex1 + yIndex * yIndexVoxelStride;
		yIndexFilter1 = xIndexFilter1 + yIndex * yIndexFilterStride;
		for (zIndex=0; zIndex < reduceRes.z; zIndex++) {
		    // compute index position in reduceVoxelData
		    voxelIndex = yIndex1 + zIndex * numFields;

		    // compute index position in filterVoxelData
		    index = yIndexFilter1 + zIndex * VolumeFilterModel.NUMFILTERS;

		    // get the voxel data values
		    reduceVoxelData.getVoxel(voxelIndex, voxel);
		    byte redSourceValue = voxel[redSourceIndex];
		    byte greenSourceValue = voxel[greenSourceIndex];
		    byte blueSourceValue = voxel[blueSourceIndex];
		    byte alphaSourceValue = voxel[alphaSourceIndex];
		    
		    if (filterType == 0) {
			// Intensity color interpolation
			// get position in colorMapTable color index [0..255] specified from alphaValue.
			// assumes that the alpha value was loaded from input file as [0..255]
			// and that the colorMapTable is full color intensity [0..255] range.
			outValue[0] = colorMapTable[alphaSourceValue & 0xff][0];
			outValue[1] = colorMapTable[alphaSourceValue & 0xff][1];
			outValue[2] = colorMapTable[alphaSourceValue & 0xff][2];

			// look at computeIntensity button
			if (model.getComputeIntensity()) {
			    // compute intensity?
			}

			outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
		    } else if (filterType == 1) {
			// ColorMap color interpolation
			// get the interpolated color map settings for red, green, and blue
			if (redColorOn)
			    outValue[0] = redColorTable[redSourceValue& 0xff];
			else
			    outValue[0] = 0;
			if (greenColorOn)
			    outValue[1] = greenColorTable[greenSourceValue& 0xff];
			else
			    outValue[1] = 0;
			if (blueColorOn)
			    outValue[2] = blueColorTable[blueSourceValue& 0xff];
			else
			    outValue[2] = 0;
			
			if (model.getComputeIntensity()) {
			    alphaSourceValue = computeIntensity(outValue[0],outValue[1],outValue[2]);
			}
			outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
		    } else if (filterType == 2) {
			// Categorical
			if (model.getComputeIntensity()) {
			    alphaSourceValue = computeIntensity(redSourceValue,greenSourceValue,blueSourceValue);
			}
			boolean nearValue = false;
			// byte value -1 is the full color value 255
			if (redGreenNearCountOn && (redSourceValue& 0xff) > redThreshold && (greenSourceValue& 0xff) > greenThreshold) {
			    nearValue = true;
			    // 1,1,0 => yellow
			    outValue[0] = -1;
			    outValue[1] = -1;
			    outValue[2] = 0;
			    outValue[3] = alphaSourceValue;
			} else if (redBlueNearCountOn && (redSourceValue& 0xff) > redThreshold && (blueSourceValue& 0xff) > blueThreshold) {
			    nearValue = true;
			    // 1,0,1 => purple
			    outValue[0] = -1;
			    outValue[1] = 0;
			    outValue[2] = -1;
			    outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
			} else if (greenBlueNearCountOn && (greenSourceValue& 0xff) > greenThreshold && (blueSourceValue& 0xff) > blueThreshold) {
			    nearValue = true;
			    // 0,1,1 => cyan
			    outValue[0] = 0;
			    outValue[1] = -1;
			    outValue[2] = -1;
			    outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
			} else if (redNearCountOn && (redSourceValue& 0xff) > redThreshold) {
			    nearValue = true;
			    // 1,0,0 => red
			    outValue[0] = -1;
			    outValue[1] = 0;
			    outValue[2] = 0;
			    outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
			} else if (greenNearCountOn && (greenSourceValue& 0xff) > greenThreshold) {
			    nearValue = true;
			    // 0,1,0 => green
			    outValue[0] = 0;
			    outValue[1] = -1;
			    outValue[2] = 0;
			    outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
			} else if (blueNearCountOn && (blueSourceValue& 0xff) > blueThreshold) {
			    nearValue = true;
			    // 0,0,1 => blue
			    outValue[0] = 0;
			    outValue[1] = 0;
			    outValue[2] = -1;
			    outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
			} else {
			    // not between thresholds
			    if (showVolumeNearCountOn) {
				// just copy the source colors
				outValue[0] = redSourceValue;
				outValue[1] = greenSourceValue;
				outValue[2] = blueSourceValue;
				outValue[3] = alphaColorTable[alphaSourceValue& 0xff];
			    } else {
				// make alpha zero if outside of threshold bounds
				outValue[3] = 0;
			    }
			}
		    } else {
			System.out.println("ERROR: VolumeFile: filter: unknown filterType = " + filterType);
			return;
		    } // end filterType if
		    filterVoxelData.setVoxel(index, outValue);
		} // end zIndex loop
	    } // end yIndex loop
	    ProgressBarUtility.setProgress(xIndex);
	} // end xIndex loop
	ProgressBarUtility.stopProgress();
	if (MainData.DEBUG) System.out.println("DEBUG: VolumeFile: filter: Done.");
    }


    /**
     * Compute the intensity value by averaging the max and min of the red, green and blue values.
     *
     * @param red red color value
     * @param green green color value
     * @param blue blue color value
     *
     * @return intensity value in the range [0..255].
    */
    public static byte computeIntensity(byte red,byte green,byte blue) {
	// Channels are masked to 0..255 so that comparisons treat bytes as unsigned. Otherwise 200
	// would compare below 100.
	int redValue = red & 0xff;
	int greenValue = green & 0xff;
	int blueValue = blue & 0xff;
	int min = redValue;
	if (greenValue < min)
	    min = green & 0xff;
	if (blueValue < min)
	    min = blue & 0xff;
	int max = redValue;
	if (greenValue > max)
	    max = green & 0xff;
	if (blueValue > max)
	    max = blue & 0xff;
	// Intensity is the mean of the largest and smallest channel. For example, 200, 100 and 50 give
	// (50+200)/2 = 125. The cast to byte keeps the low eight bits, so results from 128 to 255 come
	// back negative and must be masked with 0xff when read.
	float intensity = 0.5f * (min + max);
	return (byte)intensity;
    }

    
    /**
     * Class testing main entry function.
     *
     * @param arg command line arguments (unused)
     */
    public static void main(String arg[]) {
        System.out.println("----------------------------------------");
        System.out.println("TEST: VolumeFile: Starting...");

	// set the default volume resolution
	SettingsModel.volumeResX = 16;
	SettingsModel.volumeResY = 16;
	SettingsModel.volumeResZ = 16;

	VolumeFile volumeFile = null;
	try {
	    volumeFile = new HeaderVolumeFile();
	} catch (Exception e) {}

	if (volumeFile == null) {
	    System.out.println("ERROR: VolumeFile: main: volume is null");
	    return;
	}

	System.out.println("sourceRes    = " + volumeFile.sourceRes);
	System.out.println("defaultRes   = " + volumeFile.defaultRes);
	System.out.println("sourceStride = " + volumeFile.sourceStride);
	System.out.println("reduceRes      = " + volumeFile.reduceRes);

        System.out.println("TEST: VolumeFile: Completed!");
        System.out.println("----------------------------------------");
    }
}
