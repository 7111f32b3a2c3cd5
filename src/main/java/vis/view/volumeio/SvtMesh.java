/*
 * Wraps a three-dimensional structured mesh whose element fields are found by name (red, green,
 * blue, alpha, beta, value, tried lower case then upper case), and converts its data to and from
 * the 8-bit voxel buffers used for display. The static create opens a mesh from a volume model's
 * cache file. The instance methods copy voxel bytes into a new mesh, read the mesh into VoxelData
 * with a sampling stride, downsample it, map its colors through filter tables into a new 8-bit
 * RGBA mesh, or encode it to a VOL file, copying to SRB or HTTP afterward. Every per-voxel read
 * and write goes through the shared gridIndex array and element buffer set up in initialize.
 * Overlapping calls on one instance therefore overwrite each other's index and values.
 */
package vis.view.volumeio;

import edu.npaci.vis.mesh.CacheAttributes;
import edu.npaci.vis.mesh.ChunkedStorageLayout;
import edu.npaci.vis.mesh.Element;
import edu.npaci.vis.mesh.ElementAttributes;
import edu.npaci.vis.mesh.FieldAttributes;
import edu.npaci.vis.mesh.FormatCatalog;
import edu.npaci.vis.mesh.GridDimensionAttributes;
import edu.npaci.vis.mesh.MeshDimensionAttributes;
import edu.npaci.vis.mesh.MeshFormatDecoder;
import edu.npaci.vis.mesh.MeshFormatEncoder;
import edu.npaci.vis.mesh.ScanIterator;
import edu.npaci.vis.mesh.StorageLayout;
import edu.npaci.vis.mesh.StructuredMesh;
import edu.npaci.vis.mesh.StructuredMeshAttributes;
import edu.npaci.vis.mesh.VOLFormat;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.vecmath.Vector3f;

import vis.util.http.HttpFileChooser;
import vis.util.srb.SrbFileChooser;
import vis.util.swing.FileChooserFactory;
import vis.util.swing.ProgressBarUtility;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeDataModel;
import vis.view.volume.VolumeFilterModel;
import vis.view.volume.VoxelData;

//    This class is useful for reading VOL to a mesh
//    correctly handling the field size (bits per pixel).
//    It can subsample a mesh.
//
//    getCenter and getExtent needs to be implemented based on the mesh dimensions and interpolators.
//
//////////////////////////////////////////////////

public class SvtMesh extends StructuredMesh
{
    //////////////////////////////////////////////////
    //
    //    Instance Data
    //
    //////////////////////////////////////////////////
    
    private int[] gridIndex;
    /**
     * Cached result of getMeshAttributes(), read by getResolution and printAttributes to find grid
     * dimension names and sizes.
     */
    private StructuredMeshAttributes meshAttributes;
    /**
     * Cached field layout of this mesh, used to look up field positions by name, significant bits
     * and bit masks in every conversion method.
     */
    private ElementAttributes elementAttributes;
    /**
     * Scratch element built from this mesh's field layout; get(gridIndex, element) fills it and
     * set(gridIndex, element) writes it, in this mesh or in a new one of the same layout.
     */
    private Element element;
    
    /**
     * Number of fields per element; create(VoxelData) accepts only 1 or 4, and the read and filter
     * methods size their byte buffers with it.
     */
    private int numFields;
    /**
     * Size of one element as reported by ElementAttributes.getSize(), exposed through
     * getBytesPerVoxel.
     */
    private int bytesPerVoxel;
    /**
     * Field positions for each named channel, or -1 when neither the lower-case nor the upper-case
     * name exists; the has* methods and every accessor test these against -1.
     */
    private int indexRed;
    private int indexGreen;
    private int indexBlue;
    private int indexAlpha;
    /**
     * Position of the beta field, required only by getRGBAB and readRGBAB.
     */
    private int indexBeta;
    /**
     * Position of the scalar field; create(VoxelData) with one field, readValue, getValue and
     * filterVOLS all depend on it.
     */
    private int indexValue;
    
    
    //////////////////////////////////////////////////
    //
    //    Construction
    //
    //////////////////////////////////////////////////
    
    //////////////////////////////////////////////////
    //
    //    Construct a mesh from the specified mesh decoder
    //    with the specified major time index and cache attributes.
    //    The major time index is passed to the decoder.
    //
    //////////////////////////////////////////////////
    
    SvtMesh(MeshFormatDecoder decoder, int majorTimeIndex, CacheAttributes attributes) throws Exception
    {
        // The superclass builds the mesh from the decoder for the given major time step;
        // initialize reads the attributes this produces, so it has to run afterwards.
        super(decoder, majorTimeIndex, attributes);
        // Throws out of the constructor when the grid is not three-dimensional, so a half-built
        // SvtMesh never reaches the caller.
        initialize();
    }
    
    //////////////////////////////////////////////////
    //
    //    Construct a mesh from the specified
    //    element, mesh, and cache attributes.
    //
    //////////////////////////////////////////////////
    
    SvtMesh(ElementAttributes elementAttributes, StructuredMeshAttributes meshAttributes, CacheAttributes attributes) throws Exception
    {
        // Builds an empty mesh from the given layouts; create(VoxelData), createVOLB and
        // downsample use it and then fill every element themselves.
        super(elementAttributes, meshAttributes, attributes);
        initialize();
    }
    
    //////////////////////////////////////////////////
    //
    //    Initialize instance variables.
    //
    //////////////////////////////////////////////////
    
    private void initialize() throws Exception
    {
        // Reused for each name lookup below; holds -1 when a lookup fails.
        int index;
        
        //////////////////////////////////////////////////
        //    Check grid dimensions
        //////////////////////////////////////////////////
        
        int gridDimensionCount = getMeshAttributes().getGridDimensionCount();
        // Only three grid dimensions are accepted; a two-dimensional mesh with a count of 2 throws
        // here, which makes the create and downsample helpers print the error and return null.
        if(gridDimensionCount != 3)
        {
            throw new Exception("ERROR: SvtMesh: initialize:"+" Invalid grid dimension count: "+gridDimensionCount);
        }
        // Length 3, matching the check above, so every method may write indices 0, 1 and 2 without
        // bounds checks.
        gridIndex = new int[gridDimensionCount];
    	
        //////////////////////////////////////////////////
        //    Make convenience copies of attributes/etc
        //////////////////////////////////////////////////
        
		meshAttributes = getMeshAttributes();
		// Read after the dimension check so the cached copies exist only for valid meshes.
		elementAttributes = getElementAttributes();
		// The scratch element gets one slot per field of this mesh, so any field position from the
		// lookups below is valid in it.
		element = new Element(elementAttributes);
		
        //////////////////////////////////////////////////
        //    Get field indices
        //////////////////////////////////////////////////
    	
        numFields = elementAttributes.getFieldCount();
        // Bytes per element, kept only for reporting.
        bytesPerVoxel = elementAttributes.getSize();
        
        // The lower-case name is tried first and the upper-case one only on a miss; a mixed-case
        // name such as "Red" matches neither and leaves -1.
        index = elementAttributes.getFieldIndex("red");
        if(index == -1) { index = elementAttributes.getFieldIndex("RED");}
        indexRed = index;
        
        // Same two-step lookup as red.
        index = elementAttributes.getFieldIndex("green");
        if(index == -1) { index = elementAttributes.getFieldIndex("GREEN");}
        indexGreen = index;
        
        // Same two-step lookup as red.
        index = elementAttributes.getFieldIndex("blue");
        if(index == -1) { index = elementAttributes.getFieldIndex("BLUE");}
        indexBlue = index;
        
        // Same two-step lookup as red; hasRGBA and getRGBA need this one too.
        index = elementAttributes.getFieldIndex("alpha");
        if(index == -1) { index = elementAttributes.getFieldIndex("ALPHA");}
        indexAlpha = index;
        
        // Same two-step lookup; only the RGBAB paths use beta.
        index = elementAttributes.getFieldIndex("beta");
        if(index == -1) { index = elementAttributes.getFieldIndex("BETA");}
        indexBeta = index;
        
        // Same two-step lookup; the scalar paths use this position.
        index = elementAttributes.getFieldIndex("value");
        if(index == -1) { index = elementAttributes.getFieldIndex("VALUE");}
        indexValue = index;
    }
    
    //////////////////////////////////////////////////
    //
    //    Finalize the mesh.
    //    Release the references held by this mesh.
    //
    //////////////////////////////////////////////////
    
    protected void finalize()
    {
    	// Drops the cached attribute objects and the shared buffers held by this mesh.
    	gridIndex = null;
		meshAttributes = null;
		elementAttributes = null;
		element = null;
    }
    
    //////////////////////////////////////////////////
    //
    //    Public Interface To SvtMesh
    //
    //////////////////////////////////////////////////
    
    //////////////////////////////////////////////////
    //
    //    Get the resolution of the mesh,
    //    If the mesh is 3D, this will return a 3 element
    //    array giving the x dimension, y dimension and z dimension.
    //    If the mesh is not 3D, the behavior is not determined.
    //    Returns null if the mesh has fewer than three dimensions.
    //
    //////////////////////////////////////////////////
    
    public Tup3i getResolution()
    {
    	// Filled from the grid dimension sizes below; a new Tup3i per call, so callers may keep
    	// it.
    	Tup3i res = new Tup3i();
    	// Holds grid dimension positions for x, y and z, in that order.
    	int[] dimension = new int[3];
    	String name;
        int i;

        //////////////////////////////////////////////////
        //    Determine which grid dimensions to use
        //////////////////////////////////////////////////
    	
        dimension[0] = meshAttributes.getGridDimensionIndex("x");
        if(dimension[0] == -1) { dimension[0] = meshAttributes.getGridDimensionIndex("X"); }
        
        dimension[1] = meshAttributes.getGridDimensionIndex("y");
        if(dimension[1] == -1) { dimension[1] = meshAttributes.getGridDimensionIndex("Y"); }
        
        dimension[2] = meshAttributes.getGridDimensionIndex("z");
        if(dimension[2] == -1) { dimension[2] = meshAttributes.getGridDimensionIndex("Z"); }
        
    	// When any axis name is missing, the first three mesh dimensions are taken by position and
    	// their names are looked up among the grid dimensions instead.
    	if(dimension[0] == -1 || dimension[1] == -1 || dimension[2] == -1)
    	{
    		System.out.println("WARNING: SvtMesh: getResolution: Mesh does not contain x,y,z."+
    			" Trying first three dimensions");
    		// A mesh with fewer than three mesh dimensions has no fallback, so the method prints
    		// an error and returns null; callers must check for null.
    		if(meshAttributes.getMeshDimensionCount() < 3)
    		{
    			System.out.println("ERROR: SvtMesh: getResolution:"+
    				" Mesh does not contain at least three dimensions");
    			return null;
    		}
    		for(i=0; i<3; i++)
    		{
    			name = meshAttributes.getMeshDimensionAttributes(i).getName();
    			// Maps a mesh dimension to the grid dimension of the same name, so the fallback
    			// still reads grid sizes.
    			dimension[i] = meshAttributes.getGridDimensionIndex(name);
                if(MainData.DEBUG)
                {
                	System.out.println("DEBUG: SvtMesh: getResolution: dimension["+i+"]: "+dimension[i]+" name: \""+name+"\"");
                }
    		}
    	}
    	
        //////////////////////////////////////////////////
        //    Get resolution
        //////////////////////////////////////////////////
        
		res.x = meshAttributes.getGridDimensionAttributes(dimension[0]).getSize();
		res.y = meshAttributes.getGridDimensionAttributes(dimension[1]).getSize();
		res.z = meshAttributes.getGridDimensionAttributes(dimension[2]).getSize();
        
        return res;
    }
    
    //////////////////////////////////////////////////
    //
    //    Get the center of the mesh.
    //    For now we return a 3-vector containing (0,0,0)
    //
    //////////////////////////////////////////////////
    
    public Vector3f getCenter()
    {
		// Always the origin, independent of the mesh dimension extents.
		return new Vector3f(0,0,0);
    }
    
    //////////////////////////////////////////////////
    //
    //    Get the size of the mesh.
    //    For now we return a 3-vector containing (1,1,1)
    //
    //////////////////////////////////////////////////
    
    public Vector3f getExtent()
    {
		// Always a unit extent, independent of the mesh dimension extents.
		return new Vector3f(1,1,1);
    }
    
    //////////////////////////////////////////////////
    //
    //    Get the number of fields.
    //
    //////////////////////////////////////////////////
    
    public int getNumFields()
    {
    	// Field count cached by initialize.
    	return numFields;
    }
    
    //////////////////////////////////////////////////
    //
    //    Get the number of bytes per voxel.
    //
    //////////////////////////////////////////////////
    
    public int getBytesPerVoxel()
    {
    	// Bytes per element cached by initialize.
    	return bytesPerVoxel;
    }
    
    //////////////////////////////////////////////////
    //
    //    Get the name of the specified index.
    //
    //////////////////////////////////////////////////

    public String getFieldName(int index)
    {
    	// The index is a field position from 0 to getNumFields() - 1, the same numbering the index
    	// fields use.
    	return elementAttributes.getFieldAttributes(index).getName();
    }
    
    //////////////////////////////////////////////////
    //
    //    Check if mesh has RGB
    //
    //////////////////////////////////////////////////

    public boolean hasRGB()
	{
		// True only when all three color channels were found; alpha is not required.
		return ( ( indexRed != -1 ) && ( indexGreen != -1 ) && (indexBlue != -1) );
	}

    //////////////////////////////////////////////////
    //
    //    Check if mesh has Alpha
    //
    //////////////////////////////////////////////////
    
    public boolean hasAlpha()
    {
    	// True when an alpha field was found under either spelling.
    	return (indexAlpha != -1);
    }
    
    //////////////////////////////////////////////////
    //
    //    Check if mesh has Beta
    //
    //////////////////////////////////////////////////

    public boolean hasBeta()
    {
    	// True when a beta field was found under either spelling.
    	return (indexBeta != -1);
    }
    
    //////////////////////////////////////////////////
    //
    //    Check if mesh has RGB & Alpha
    //
    //////////////////////////////////////////////////

    public boolean hasRGBA()
	{
		// Any mesh passing hasRGBAB also passes this, which is why read tests the five-field case
		// first.
		return ( ( indexRed != -1 ) && 
		         ( indexGreen != -1 ) && 
		         ( indexBlue != -1 ) &&
		         ( indexAlpha != -1 ));
	}
 
    //////////////////////////////////////////////////
    //
    //    Check if mesh has RGB & Alpha & Beta
    //
    //////////////////////////////////////////////////

    public boolean hasRGBAB()
	{
		// All five channels must exist; readRGBAB and getRGBAB rely on this.
		return ( ( indexRed != -1 ) && 
		         ( indexGreen != -1 ) && 
		         ( indexBlue != -1 ) &&
		         ( indexAlpha != -1 ) &&
		         ( indexBeta != -1 ));
	}
 
    //////////////////////////////////////////////////
    //
    //    Check if mesh has Value
    //
    //////////////////////////////////////////////////

    public boolean hasValue()
    {
    	// True when a value field exists, whatever the other fields are.
    	return (indexValue != -1);
    }
    
    //////////////////////////////////////////////////
    //
    //    Get a single field for an index element of the mesh
    //
    //////////////////////////////////////////////////
    
    public final float get(Tup3i index, int fieldIndex)
    {
    	// Copies the Tup3i into the shared gridIndex, loads the whole element into the scratch
    	// buffer and returns one field converted by Element.getFloat; fieldIndex is a raw field
    	// position and is not checked here.
    	gridIndex[0] = index.x;
    	gridIndex[1] = index.y;
    	gridIndex[2] = index.z;
        get(gridIndex, element);
        return element.getFloat(fieldIndex);
    }
    
    //////////////////////////////////////////////////
    //
    //    Get an index element of the mesh
    //
    //////////////////////////////////////////////////

	public final void getRGBA(Tup3i index, float[] rgba)
	throws IllegalArgumentException
	{
        // All arguments and the four channel positions are checked before the shared buffers are
        // touched, so a failed call leaves them unchanged.
        if(index == null) { throw new IllegalArgumentException("ERROR: SvtMesh: get: index is null");}
        if(rgba == null) { throw new IllegalArgumentException("ERROR: SvtMesh: get: rgba is null");}
        if(indexRed == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no red field index");}
        if(indexGreen == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no green field index");}
        if(indexBlue == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no blue field index");}
        if(indexAlpha == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no alpha field index");}
        
    	// The same shared index array as get, so overlapping calls on one mesh overwrite each
    	// other.
    	gridIndex[0] = index.x;
    	gridIndex[1] = index.y;
    	gridIndex[2] = index.z;
        get(gridIndex, element);
        
        // rgba must hold at least four floats; the order is red, green, blue, alpha.
        rgba[0] = element.getFloat(indexRed);
        rgba[1] = element.getFloat(indexGreen);
        rgba[2] = element.getFloat(indexBlue);
        rgba[3] = element.getFloat(indexAlpha);
	}

	/**
	 * Five-channel form of getRGBA, additionally requiring the beta field.
	 */
	public final void getRGBAB(Tup3i index, float[] rgbab)
	throws IllegalArgumentException
	{
        // Checks run before the shared buffers are touched, the same as in getRGBA.
        if(index == null) { throw new IllegalArgumentException("ERROR: SvtMesh: get: index is null");}
        if(rgbab == null) { throw new IllegalArgumentException("ERROR: SvtMesh: get: rgbab is null");}
        if(indexRed == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no red field index");}
        if(indexGreen == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no green field index");}
        if(indexBlue == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no blue field index");}
        if(indexAlpha == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no alpha field index");}
        if(indexBeta == -1) { throw new IllegalArgumentException("ERROR: SvtMesh: get: no beta field index");}
        
    	gridIndex[0] = index.x;
    	gridIndex[1] = index.y;
    	gridIndex[2] = index.z;
        get(gridIndex, element);
        
        // rgbab must hold at least five floats; the order is red, green, blue, alpha, beta.
        rgbab[0] = element.getFloat(indexRed);
        rgbab[1] = element.getFloat(indexGreen);
        rgbab[2] = element.getFloat(indexBlue);
        rgbab[3] = element.getFloat(indexAlpha);
        rgbab[4] = element.getFloat(indexBeta);
	}
	
	/**
	 * Throws a checked Exception when no value field exists, instead of the
	 * IllegalArgumentException the RGBA accessors use.
	 */
	public final float getValue(Tup3i index) throws Exception
	{
        if(indexValue == -1) { throw new Exception("ERROR: SvtMesh: getValue: no value field index");}
        
        // Delegates to get with the cached value position, so the value is converted by
        // Element.getFloat.
        return get(index,indexValue);
	}
      
	/////////////////////////////////////////////////
	//
	//    Create a mesh from the cache file
	//    of the specified volume data model.
	//
	//////////////////////////////////////////////////

    public static SvtMesh create(VolumeDataModel volumeDataModel) throws FileNotFoundException
    {
    	
        //////////////////////////////////////////////////
	    //    Check for invalid parameters
        //////////////////////////////////////////////////
		
	    if(volumeDataModel == null)
    	{
    		// A null model is reported and null is returned rather than thrown, so callers must
    		// test the result.
    		System.out.println("ERROR: SvtMesh: create: volumeDataModel is null");
    		return null;
    	}
	    
        //////////////////////////////////////////////////
	    //    Get file name of cache
        //////////////////////////////////////////////////

		String fileName = VolumeAttributes.getCacheFileName(volumeDataModel);
        // Only strings starting with "file:/" are converted to a local path; any other string is
        // passed to the format catalog unchanged.
        if(fileName.startsWith("file:/"))
        {
            try
            {
                // A conversion failure is turned into FileNotFoundException, the only checked
                // exception this method declares.
                fileName = FileChooserFactory.uriStringToPath(fileName);
            }
            catch(IllegalArgumentException exception)
            {
                throw new FileNotFoundException(
    					"ERROR: VolumeAttributes: getCacheFileName: exception:\n"+exception);
            }
        }
	    
        //////////////////////////////////////////////////
	    //    Check if the format of the file is recognized
        //////////////////////////////////////////////////

        MeshFormatDecoder decoder = null;
        
    	try
    	{
    		// The catalog picks a decoder for the file name; null means the format was not
    		// recognized.
    		decoder = (MeshFormatDecoder)FormatCatalog.createDecoder(fileName);
    		if (decoder == null)
    		{
    			// Unrecognized formats are reported and give a null mesh, like every other failure
    			// in this method.
    			System.out.println("ERROR: SvtMesh: create: invalid fileName: "+fileName);
    			return null;
    		}
    	} 
		catch(NullPointerException e)
		{
			// Runtime and checked failures from the catalog are both reported and turned into a
			// null result.
			System.out.println("ERROR: SvtMesh: create: "+e);
			return null;
		} 
		catch(Exception e)
		{
			System.out.println("ERROR: SvtMesh: create: "+e);
			return null;
		}
		
        //////////////////////////////////////////////////
	    //    Create a mesh with a fixed cache size.
        //////////////////////////////////////////////////
    	
    	SvtMesh newMesh;
        CacheAttributes attributes;
		// The two arguments evaluate to 33,554,432 and 16,384; reduce passes the same pair when it
		// builds a downsampled mesh.
		attributes = new CacheAttributes( 32*1024*1024, 16*1024);
    	
		try
		{
			// Reads major time step 0; a construction failure, including a grid that is not
			// three-dimensional, is reported and gives null.
			newMesh = new SvtMesh(decoder, 0, attributes);
		}
		catch(NullPointerException e)
		{
			System.out.println("ERROR: SvtMesh: create: "+e);
			return null;
		}
		catch(Exception e)
		{
			System.out.println("ERROR: SvtMesh: create: "+e);
			return null;
		}
		
		return newMesh;
    }
    
	/////////////////////////////////////////////////
	//
	//    Create a new mesh with the attributes of this
	//    mesh which contains the specified voxel data.
	//
	//////////////////////////////////////////////////

    public SvtMesh create(VoxelData voxelData) throws IllegalArgumentException
    {
    	// Offset of the current voxel in the VoxelData buffer.
    	int dataIndex;
    	// Offset of the start of the current x slice in the VoxelData buffer.
    	int rIndex;
    	Tup3i resolution;
    	
        //////////////////////////////////////////////////
	    //    Check for invalid parameters
        //////////////////////////////////////////////////
		
	    if(voxelData == null)
    	{
    		// A null source is an argument error here, unlike the static create, which returns
    		// null.
    		throw new IllegalArgumentException("ERROR: SvtMesh: create: voxelData is null");
    	}
	    
        //////////////////////////////////////////////////
	    //    Create a new mesh from this mesh attributes
	    //    to get the same resolution
        //////////////////////////////////////////////////
    	
    	ElementAttributes elementAttributes = new ElementAttributes(getElementAttributes());
    	// New attribute objects built from this mesh's attributes, so the new mesh gets the same
    	// field layout, grid sizes and cache settings.
    	StructuredMeshAttributes meshAttributes = new StructuredMeshAttributes(getMeshAttributes());
        CacheAttributes cacheAttributes = new CacheAttributes(getCacheAttributes());
        SvtMesh svtMesh;
    	
		try
		{
			// The new mesh is empty until the loop below sets each of its elements.
			svtMesh = new SvtMesh(elementAttributes, meshAttributes, cacheAttributes);

		} 
		catch(Exception e)
		{
			// Construction failure gives null instead of an exception.
			System.out.println("ERROR: SvtMesh: create: "+e);
			return null;
		}
	    
        //////////////////////////////////////////////////
	    //    Check that volume resolution matches this mesh
        //////////////////////////////////////////////////
		
		resolution = getResolution();
	    
	    // The voxel resolution must equal this mesh's resolution on every axis: data of (64, 64,
	    // 32) against a mesh of (64, 64, 64) throws.
	    Tup3i resoVoxel = voxelData.getRes();
    	if((resoVoxel.x != resolution.x) || (resoVoxel.y != resolution.y) || (resoVoxel.z != resolution.z))
    	{
    		System.out.println("ERROR: SvtMesh: create: data resolution: "+resoVoxel);
    		System.out.println("       does not match mesh resolution: "+resolution);
    		throw new IllegalArgumentException("resolution mismatch");
    	}
	    
        //////////////////////////////////////////////////
	    //    Get scales for converting voxel data
        //////////////////////////////////////////////////

        float sourceScaleRed;
        float sourceScaleGreen;
        float sourceScaleBlue;
        float sourceScaleAlpha;
        float sourceScaleValue;
        
        // Zero scales stay for channels not used by the chosen field count.
        sourceScaleRed = 0;
        sourceScaleGreen = 0;
        sourceScaleBlue = 0;
        sourceScaleAlpha = 0;
        sourceScaleValue = 0;
        
        // Only single value meshes and four field RGBA meshes are converted. Any other field count
        // is rejected with an exception.
        if(numFields == 1)
        {
        	// Maximum value of the destination field: 8 significant bits give 255 and 12 give
        	// 4095.
        	sourceScaleValue = (1 << elementAttributes.getFieldAttributes(indexValue).getSignificantBits()) - 1;
        }
        else if(numFields == 4)
        {
            // Each color field gets its own scale, so channels with different bit depths are each
            // mapped onto their full range.
            sourceScaleRed = (1 << elementAttributes.getFieldAttributes(indexRed).getSignificantBits()) - 1;
            sourceScaleGreen = (1 << elementAttributes.getFieldAttributes(indexGreen).getSignificantBits()) - 1;
            sourceScaleBlue = (1 << elementAttributes.getFieldAttributes(indexBlue).getSignificantBits()) - 1;
            sourceScaleAlpha = (1 << elementAttributes.getFieldAttributes(indexAlpha).getSignificantBits()) - 1;
        }
        else
        {
    		// Field counts other than 1 or 4, including a five-field RGBAB mesh, end here.
    		System.out.println("ERROR: SvtMesh: create: invalid numFields = "+numFields);
    		throw new IllegalArgumentException("ERROR: SvtMesh: create: invalid numFields = "+numFields);
        }
        
        //////////////////////////////////////////////////
	    //    Create new mesh with data that is copied from
	    //    the voxel data.
        //////////////////////////////////////////////////
        
        byte[] voxel;
        // One byte per field, matching the voxel layout read by getVoxel.
        voxel = new byte[numFields];
        
        int yIndex;
        
        // VoxelData is x-major with interleaved fields, so offset = ((x * resY + y) * resZ + z) *
        // numFields; for resolution (4, 3, 2) and 4 fields, strideX = 24 and strideY = 8.
        int resoVoxelStrideX = resoVoxel.y * resoVoxel.z * numFields;
        int resoVoxelStrideY = resoVoxel.z * numFields;
        
        int value;
        int x, y, z;
    	for(x = 0; x < resolution.x; x++)
    	{
            // Continuing the example, x = 1 starts at offset 24.
            rIndex = x * resoVoxelStrideX;
    		gridIndex[0] = x;
    		for(y = 0; y < resolution.y; y++)
    		{
                // y = 2 adds 16, giving 40.
                yIndex = rIndex + (y * resoVoxelStrideY);
        		gridIndex[1] = y;
        		for(z = 0; z < resolution.z; z++)
        		{
                    // z = 1 adds 4, giving offset 44 for voxel (1, 2, 1).
                    dataIndex = yIndex + (z * numFields);
            		gridIndex[2] = z;
                    // Fills the buffer with the bytes of the voxel at dataIndex.
                    voxelData.getVoxel(dataIndex, voxel);
                    if(numFields == 1)
                    {
                    	// Masking with 0xff turns the signed byte into 0..255; the value is then
                    	// scaled to the field's range and truncated, so 128 into a 12-bit field
                    	// gives 128 / 255 * 4095 = 2055.5, stored as 2055.
                    	value = voxel[0] & 0xff;
                    	element.setInt(indexValue, (int)(((float)value/255) * sourceScaleValue));
                    }
                    else if(numFields == 4)
                    {
                    	// Voxel bytes are taken in the order red, green, blue, alpha.
                    	value = voxel[0] & 0xff;
                    	// Same scaling as the scalar case, using the red field's own bit depth.
                    	element.setInt(indexRed, (int)(((float)value/255) * sourceScaleRed));
                    	value = voxel[1] & 0xff;
                    	element.setInt(indexGreen, (int)(((float)value/255) * sourceScaleGreen));
                    	value = voxel[2] & 0xff;
                    	element.setInt(indexBlue, (int)(((float)value/255) * sourceScaleBlue));
                    	value = voxel[3] & 0xff;
                    	element.setInt(indexAlpha, (int)(((float)value/255) * sourceScaleAlpha));
                    }
                    // Uses this mesh's index array and scratch element to write into the new mesh;
                    // this works because the loop never reads from this mesh.
                    svtMesh.set(gridIndex, element);
        		}
    		}
    	}
    	
        // Releases the voxel buffer before returning.
        voxel = null;
        
        return svtMesh;
    }
    
	/////////////////////////////////////////////////
	//
	//    Create a new mesh with the mesh and cache
	//    attributes of this mesh, but with 8 bit
	//    RGBA fields (VOLB).
	//
	//////////////////////////////////////////////////

    private SvtMesh createVOLB()
    {
    	// Describes the four fields of the new element layout.
    	FieldAttributes[] fieldAttributes;
    	
        //////////////////////////////////////////////////
	    //    Create field attributes for VOLB field
        //////////////////////////////////////////////////
    	
        fieldAttributes = new FieldAttributes[4];
        // Lower-case names, so the name lookups in initialize and filter find them on the first
        // try.
        fieldAttributes[0] = new FieldAttributes("red", 0, 8);
        fieldAttributes[1] = new FieldAttributes("green", 0, 8);
        fieldAttributes[2] = new FieldAttributes("blue", 0, 8);
        fieldAttributes[3] = new FieldAttributes("alpha", 0, 8);
	    
        //////////////////////////////////////////////////
	    //    Create a new mesh from this mesh attributes
	    //    to get the same resolution
        //////////////////////////////////////////////////
    	
    	ElementAttributes elementAttributes = new ElementAttributes(fieldAttributes);
    	// Same grid and storage as this mesh, so filter can use one grid index for both meshes.
    	StructuredMeshAttributes meshAttributes = new StructuredMeshAttributes(getMeshAttributes());
        // The new mesh gets the same cache settings as this mesh.
        CacheAttributes cacheAttributes = new CacheAttributes(getCacheAttributes());
        SvtMesh svtMesh = null;
    	
		try
		{
			// Construction runs initialize, which finds the four color fields and leaves beta and
			// value at -1.
			svtMesh = new SvtMesh(elementAttributes, meshAttributes, cacheAttributes);
		} 
		catch(Exception e)
		{
			// Failure is reported and gives null.
			System.out.println("ERROR: SvtMesh: createVOLB: "+e);
			return null;
		}
		
        //////////////////////////////////////////////////
	    //   Check that the correct field attributes are present
        //////////////////////////////////////////////////
		
    	if(!svtMesh.hasRGBA())
    	{
    		// Guards against a layout whose names the lookups do not find.
    		System.out.println("ERROR: SvtMesh: createVOLB: has no RGBA fields");
    		return null;
    	}
		
		// The new mesh has no data set yet; filter and filterVOLS fill every element.
		return svtMesh;
    }    
    
	//////////////////////////////////////////////////
	//
	//    Read the mesh into a volume data model
	//    to be displayed with SVT, sampling the mesh
	//    grid with the specified stride.
	//
	///////////////////////////////////////////////////
    
    public void read(VoxelData voxelData, Tup3i stride) throws Exception
    {
    	// Five-channel meshes are tested first because they also satisfy hasRGBA; a mesh with RGBA
    	// and a value field is read as RGBA.
    	if(hasRGBAB())
    	{
    		readRGBAB(voxelData, stride);
    	}
    	else if(hasRGBA())
    	{
    		// Reads four bytes per voxel.
    		readRGBA(voxelData, stride);
    	}
    	else if(hasValue())
    	{
    		// Reads one byte per voxel.
    		readValue(voxelData, stride);
    	}
    	else throw new Exception(
    			"ERROR: SvtMesh: read: unknown volume type: numFields: "+numFields);
    }
    
     /**
      * Writes red, green, blue, alpha and beta as bytes 0..255 into each voxel of voxelData,
      * sampling the mesh every stride elements per axis.
      */
     private void readRGBAB(VoxelData voxelData, Tup3i stride) throws Exception
    {	
        long bitMaskRed;
        long bitMaskGreen;
        long bitMaskBlue;
        long bitMaskAlpha;
        long bitMaskBeta;
        float sourceScaleRed;
        float sourceScaleGreen;
        float sourceScaleBlue;
        float sourceScaleAlpha;
        float sourceScaleBeta;
    	
        //////////////////////////////////////////////////
	    //    Check that the correct field names are present
        //////////////////////////////////////////////////
		
    	if(!hasRGBAB())
    	{
            // Repeats the test from read so a direct call on a mesh without beta fails before any
            // buffer is touched.
            throw new Exception("ERROR: SvtMesh: readRGBAB: Mesh does not contain RGBAB");
    	}
    	
        //////////////////////////////////////////////////
	    //    Get bit masks for analyzing mesh data
        //////////////////////////////////////////////////
    	
        bitMaskRed = elementAttributes.getFieldAttributes(indexRed).getSignificantBitsMask();
        bitMaskGreen = elementAttributes.getFieldAttributes(indexGreen).getSignificantBitsMask();
        bitMaskBlue = elementAttributes.getFieldAttributes(indexBlue).getSignificantBitsMask();
        bitMaskAlpha = elementAttributes.getFieldAttributes(indexAlpha).getSignificantBitsMask();
        bitMaskBeta = elementAttributes.getFieldAttributes(indexBeta).getSignificantBitsMask();
        // Largest stored value per channel, for example 255 for 8 bits and 4095 for 12 bits, used
        // to rescale to 0..255.
        sourceScaleRed = (1 << elementAttributes.getFieldAttributes(indexRed).getSignificantBits()) - 1;
        sourceScaleGreen = (1 << elementAttributes.getFieldAttributes(indexGreen).getSignificantBits()) - 1;
        sourceScaleBlue = (1 << elementAttributes.getFieldAttributes(indexBlue).getSignificantBits()) - 1;
        sourceScaleAlpha = (1 << elementAttributes.getFieldAttributes(indexAlpha).getSignificantBits()) - 1;
        sourceScaleBeta = (1 << elementAttributes.getFieldAttributes(indexBeta).getSignificantBits()) - 1;
        
        //////////////////////////////////////////////////
	    //    Get resolution
        //////////////////////////////////////////////////
        
        int rIndex,qIndex;
        int yIndex;
        int dataIndex;
        
    	getResolution();
		// The loops follow the voxel buffer's resolution, so the mesh must have at least (res - 1)
		// * stride + 1 elements per axis; 32 voxels with stride 2 read mesh indices 0, 2, ..., 62.
		Tup3i resoVoxel = voxelData.getRes();
		// The VoxelData field count sets the offsets, while the byte buffer below is sized by the
		// mesh field count.
		int numVoxelFields = voxelData.getNumFields();
		
        System.out.println("STATUS: SvtMesh: readRGBAB: Working...");
        // The progress range is the x resolution and is advanced once per x slice.
        ProgressBarUtility.startProgress("Working...", 0, resoVoxel.x);

        //////////////////////////////////////////////////
	    //    Read elements into voxelData
        //////////////////////////////////////////////////
		
		byte[] voxel = new byte[numFields];
        
        int sx = stride.x;
        int sy = stride.y;
        int sz = stride.z;
        
        // Same x-major interleaved offsets as create(VoxelData), using the voxel buffer's field
        // count.
        int resoVoxelStrideX = resoVoxel.y * resoVoxel.z * numVoxelFields;
        int resoVoxelStrideY = resoVoxel.z * numVoxelFields;
        
        int x, y, z;
        int redValue, greenValue, blueValue, alphaValue, betaValue;
        // Always 0, so qIndex is simply x * resoVoxelStrideX.
        rIndex = 0;
    	// Mesh indices advance by the stride: voxel (x, y, z) reads mesh element (x*sx, y*sy,
    	// z*sz), with gridIndex[1] and gridIndex[2] reset at the start of each outer pass.
    	gridIndex[0] = rIndex;
    	for(x = 0; x < resoVoxel.x; x++)
    	{
            qIndex = rIndex + (x * resoVoxelStrideX);
    		gridIndex[1] = 0;
    		for(y = 0; y < resoVoxel.y; y++)
    		{
            yIndex = qIndex + (y * resoVoxelStrideY);
        		gridIndex[2] = 0;
        		for(z = 0; z < resoVoxel.z; z++)
        		{
                    dataIndex = yIndex + (z * numVoxelFields);
                    get(gridIndex, element);

                    // Keeps only the significant bits and narrows to int for the arithmetic below.
                    redValue = (int)(element.getInt(indexRed) & bitMaskRed);
                    greenValue = (int)(element.getInt(indexGreen) & bitMaskGreen);
                    blueValue = (int)(element.getInt(indexBlue) & bitMaskBlue);
                    alphaValue = (int)(element.getInt(indexAlpha) & bitMaskAlpha);
                    betaValue = (int)(element.getInt(indexBeta) & bitMaskBeta);
                    
                    // 255 * value is integer arithmetic, then divided by the float scale; 2048 in
                    // a 12-bit field gives 522240 / 4095 = 127.5, stored as 127. Values above 127
                    // wrap to negative bytes but keep their 0..255 bit pattern.
                    voxel[0] = (byte)((float)(255 * redValue/sourceScaleRed));
                    voxel[1] = (byte)((float)(255 * greenValue/sourceScaleGreen));
                    voxel[2] = (byte)((float)(255 * blueValue/sourceScaleBlue));
                    voxel[3] = (byte)((float)(255 * alphaValue/sourceScaleAlpha));
                    voxel[4] = (byte)((float)(255 * betaValue/sourceScaleBeta));
                    
                    // Writes the voxel bytes at its interleaved offset in voxelData.
                    voxelData.setVoxel(dataIndex, voxel);
                    
                    // Steps the mesh z index by the z stride for the next voxel.
                    gridIndex[2] = gridIndex[2] + sz;
        		}
        		// Steps the mesh y index once a z row is done.
        		gridIndex[1] = gridIndex[1] + sy;
    		}
            // Reports the finished x slice; the console line shows it out of resolution - 1.
            ProgressBarUtility.setProgress(x);
            System.out.println("STATUS: SvtMesh: readRGBAB: Progress: "+x+" / "+(resoVoxel.x - 1));
            // Steps the mesh x index once a y-z slice is done.
            gridIndex[0] = gridIndex[0] + sx;
    	}
        // Closes the progress bar after the last slice.
        ProgressBarUtility.stopProgress();
        System.out.println("STATUS: SvtMesh: readRGBAB: Done.");
    }

    /**
     * Four-channel form of readRGBAB: red, green, blue and alpha bytes per voxel, sampled with the
     * given stride.
     */
    private void readRGBA(VoxelData voxelData, Tup3i stride) throws Exception
    {	
        long bitMaskRed;
        long bitMaskGreen;
        long bitMaskBlue;
        long bitMaskAlpha;
        float sourceScaleRed;
        float sourceScaleGreen;
        float sourceScaleBlue;
        float sourceScaleAlpha;
    	
        //////////////////////////////////////////////////
	    //    Check that the correct field names are present
        //////////////////////////////////////////////////
		
    	if(!hasRGBA())
    	{
            // Guards direct calls on meshes missing any of the four color fields.
            throw new Exception("ERROR: SvtMesh: readRGBA: Mesh does not contain RGBA");
    	}
    	
        //////////////////////////////////////////////////
	    //    Get bit masks for analyzing mesh data
        //////////////////////////////////////////////////
    	
        bitMaskRed = elementAttributes.getFieldAttributes(indexRed).getSignificantBitsMask();
        bitMaskGreen = elementAttributes.getFieldAttributes(indexGreen).getSignificantBitsMask();
        bitMaskBlue = elementAttributes.getFieldAttributes(indexBlue).getSignificantBitsMask();
        bitMaskAlpha = elementAttributes.getFieldAttributes(indexAlpha).getSignificantBitsMask();
        sourceScaleRed = (1 << elementAttributes.getFieldAttributes(indexRed).getSignificantBits()) - 1;
        sourceScaleGreen = (1 << elementAttributes.getFieldAttributes(indexGreen).getSignificantBits()) - 1;
        sourceScaleBlue = (1 << elementAttributes.getFieldAttributes(indexBlue).getSignificantBits()) - 1;
        sourceScaleAlpha = (1 << elementAttributes.getFieldAttributes(indexAlpha).getSignificantBits()) - 1;
        
        //////////////////////////////////////////////////
	    //    Get resolution
        //////////////////////////////////////////////////
        
        int rIndex,qIndex;
        int yIndex;
        int dataIndex;
        
    	getResolution();
		// Loop bounds come from the voxel buffer; the mesh must span (res - 1) * stride + 1
		// elements per axis.
		Tup3i resoVoxel = voxelData.getRes();
		int numVoxelFields = voxelData.getNumFields();
		
        System.out.println("STATUS: SvtMesh: readRGBA: Working...");
        // The progress range is the x resolution of the voxel buffer.
        ProgressBarUtility.startProgress("Working...", 0, resoVoxel.x);

        //////////////////////////////////////////////////
	    //    Read elements into voxelData
        //////////////////////////////////////////////////
		
		byte[] voxel = new byte[numFields];
        
        // Per-axis strides; a stride of 1 copies the mesh one to one.
        int sx = stride.x;
        int sy = stride.y;
        int sz = stride.z;
        
        // Offsets use the voxel buffer's field count, as in readRGBAB.
        int resoVoxelStrideX = resoVoxel.y * resoVoxel.z * numVoxelFields;
        int resoVoxelStrideY = resoVoxel.z * numVoxelFields;
        
        int x, y, z;
        int redValue, greenValue, blueValue, alphaValue;
        rIndex = 0;
    	// The same stride walk as readRGBAB: voxel (x, y, z) reads mesh element (x*sx, y*sy,
    	// z*sz).
    	gridIndex[0] = rIndex;
    	for(x = 0; x < resoVoxel.x; x++)
    	{
            qIndex = rIndex + (x * resoVoxelStrideX);
    		gridIndex[1] = 0;
    		for(y = 0; y < resoVoxel.y; y++)
    		{
            yIndex = qIndex + (y * resoVoxelStrideY);
        		gridIndex[2] = 0;
        		for(z = 0; z < resoVoxel.z; z++)
        		{
                    dataIndex = yIndex + (z * numVoxelFields);
                    get(gridIndex, element);

                    // Masked raw values of the four color fields.
                    redValue = (int)(element.getInt(indexRed) & bitMaskRed);
                    greenValue = (int)(element.getInt(indexGreen) & bitMaskGreen);
                    blueValue = (int)(element.getInt(indexBlue) & bitMaskBlue);
                    alphaValue = (int)(element.getInt(indexAlpha) & bitMaskAlpha);
                    
                    // The same 255 * value / scale rescaling to a byte as readRGBAB.
                    voxel[0] = (byte)((float)(255 * redValue/sourceScaleRed));
                    voxel[1] = (byte)((float)(255 * greenValue/sourceScaleGreen));
                    voxel[2] = (byte)((float)(255 * blueValue/sourceScaleBlue));
                    voxel[3] = (byte)((float)(255 * alphaValue/sourceScaleAlpha));
                    
                    // Four bytes stored at the voxel's interleaved offset.
                    voxelData.setVoxel(dataIndex, voxel);
                    
                    gridIndex[2] = gridIndex[2] + sz;
        		}
        		gridIndex[1] = gridIndex[1] + sy;
    		}
            ProgressBarUtility.setProgress(x);
            System.out.println("STATUS: SvtMesh: readRGBA: Progress: "+x+" / "+(resoVoxel.x - 1));
            gridIndex[0] = gridIndex[0] + sx;
    	}
        ProgressBarUtility.stopProgress();
        System.out.println("STATUS: SvtMesh: readRGBA: Done.");
    }

    /**
     * Single-field form: writes the value field rescaled to one byte per voxel.
     */
    private void readValue(VoxelData voxelData, Tup3i stride) throws Exception
    {	
        long bitMaskValue;
        float sourceScaleValue;
    	
        //////////////////////////////////////////////////
	    //    Check that the correct field names are present
        //////////////////////////////////////////////////
		
    	if(!hasValue())
    	{
            // Guards direct calls on meshes without a value field.
            throw new Exception("ERROR: SvtMesh: readValue : Mesh does not contain Value");
    	}
    	
        //////////////////////////////////////////////////
	    //    Get bit masks for analyzing mesh data
        //////////////////////////////////////////////////
    	
        bitMaskValue = elementAttributes.getFieldAttributes(indexValue).getSignificantBitsMask();
        sourceScaleValue = (1 << elementAttributes.getFieldAttributes(indexValue).getSignificantBits()) - 1;
        
        //////////////////////////////////////////////////
	    //    Get resolution
        //////////////////////////////////////////////////
        
        int rIndex,qIndex;
        int yIndex;
        int dataIndex;
        
    	getResolution();
		// Loop bounds come from the voxel buffer, as in the other read methods.
		Tup3i resoVoxel = voxelData.getRes();
		// Only voxel[0] is filled below.
		byte[] voxel = new byte[numFields];
		
		// With a one-field voxel buffer the offsets reduce to x * resY * resZ + y * resZ + z.
		int numVoxelFields = voxelData.getNumFields();
		
        System.out.println("STATUS: SvtMesh: readValue: Working...");
        ProgressBarUtility.startProgress("Working...", 0, resoVoxel.x);

        //////////////////////////////////////////////////
	    //    Read elements into voxelData
        //////////////////////////////////////////////////
		
        int sx = stride.x;
        int sy = stride.y;
        int sz = stride.z;
        
        // Same offset scheme as the other read methods.
        int resoVoxelStrideX = resoVoxel.y * resoVoxel.z * numVoxelFields;
        int resoVoxelStrideY = resoVoxel.z * numVoxelFields;
        
        int x, y, z;
        rIndex = 0;
    	// Mesh indices advance by the stride, as in readRGBA.
    	gridIndex[0] = rIndex;
    	for(x = 0; x < resoVoxel.x; x++)
    	{
            qIndex = rIndex + (x * resoVoxelStrideX);
    		gridIndex[1] = 0;
    		for(y = 0; y < resoVoxel.y; y++)
    		{
            yIndex = qIndex + (y * resoVoxelStrideY);
        		gridIndex[2] = 0;
        		for(z = 0; z < resoVoxel.z; z++)
        		{
                    dataIndex = yIndex + (z * numVoxelFields);
                    get(gridIndex, element);
                    
                    // An 8-bit value of 200 maps to 255 * 200 / 255 = 200, and a 16-bit value of
                    // 32768 to 127.5, stored as 127.
                    voxel[0] = (byte)((float)(255 * (int)(element.getInt(indexValue) & bitMaskValue)/sourceScaleValue));
                    
                    // Stores the byte buffer at the voxel's offset.
                    voxelData.setVoxel(dataIndex, voxel);
                    
                    gridIndex[2] = gridIndex[2] + sz;
        		}
        		gridIndex[1] = gridIndex[1] + sy;
    		}
            ProgressBarUtility.setProgress(x);
            System.out.println("STATUS: SvtMesh: readValue: Progress: "+x+" / "+(resoVoxel.x - 1));
            gridIndex[0] = gridIndex[0] + sx;
    	}
        ProgressBarUtility.stopProgress();
        System.out.println("STATUS: SvtMesh: readValue: Done.");
    }
    
	//////////////////////////////////////////////////
	//
	//    Write this mesh to a VOL format file.
	//    If fileName is an SRB or HTTP file name, the mesh will be written to
	//    cache and will be transfered to the SRB or HTTP file.
	//
	///////////////////////////////////////////////////

    public void write(String fileName) throws FileNotFoundException
	{
		// Chosen by the catalog from the local path computed below.
		MeshFormatEncoder encoder;
		
        //////////////////////////////////////////////////
		//    Check for invalid parameters
        //////////////////////////////////////////////////
        
		if(fileName == null) { throw new IllegalArgumentException("ERROR: SvtMesh: write: fileName is null");}
		
        //////////////////////////////////////////////////
		//    Get file name to write to.
        //////////////////////////////////////////////////
        
        boolean isSrb = SrbFileChooser.isSrbUriString(fileName);
        // Both tests run on the name as given, before it is mapped to a cache path.
        boolean isHttp = HttpFileChooser.isHttpUriString(fileName);
        if(MainData.DEBUG)
        {
            System.out.println("DEBUG: SvtMesh: write: isSrb: "+isSrb);
        }
        
		String filePathName;
        // For an SRB or HTTP target, the mesh is first encoded into a local cache file, and the
        // cache file is then copied to the server after a successful encode.
        if(isSrb || isHttp)
        {
            // For remote targets the mesh is encoded into the local cache file named after the
            // remote file.
            String cacheFileName = isSrb ? SrbFileChooser.srbFileNameToCacheFileName(fileName)
                : HttpFileChooser.httpFileNameToCacheFileName(fileName);
            if(MainData.DEBUG)
            {
                System.out.println("DEBUG: SvtMesh: write: cacheFileName: \""+cacheFileName+"\"");
            }
            try
            {
                // The cache name is a URI string and is converted to a local path for the encoder.
                String path = FileChooserFactory.uriStringToPath(cacheFileName);
                filePathName = path;
            }
            catch(IllegalArgumentException exception)
            {
    			// Conversion failures surface as FileNotFoundException, the only checked exception
    			// write declares.
    			throw new FileNotFoundException("ERROR: SvtMesh: write: exception: "+exception);
            }
        }
        else
        {
            try
            {
                // A local target must also be a URI string convertible to a path.
                String path = FileChooserFactory.uriStringToPath(fileName);
                filePathName = path;
            }
            catch(IllegalArgumentException exception)
            {
    			throw new FileNotFoundException("ERROR: SvtMesh: write: exception: "+exception);
            }
        }
		
        //////////////////////////////////////////////////
		//    Check if the format of the file is recognized
        //////////////////////////////////////////////////
		
		encoder = null;
		try
		{
			// Only VOL encoders are accepted: setStyle is reached through a cast to
			// VOLFormat.VOLFormatEncoder, so any other encoder class throws ClassCastException out
			// of write.
			encoder = (MeshFormatEncoder)FormatCatalog.createEncoder(filePathName);
			if(encoder != null)
			{
				((VOLFormat.VOLFormatEncoder)encoder).setStyle(1);
			}
		}
		catch(FileNotFoundException exception)
		{
			// Creating the encoder can fail on the path; the message names the path.
			throw new FileNotFoundException("ERROR: SvtMesh: write: "+
				"\""+filePathName+"\":"+"\n"+exception);
		}
		// An unrecognized format is only printed. In that case the method returns normally and
		// nothing is copied. An encode error is thrown, and nothing is copied.
		if(encoder == null)
		{
			// The method returns normally here, so callers cannot tell this case from success
			// except by the console message.
			System.out.println("ERROR: SvtMesh: write: format not recognized: "+filePathName);
			return;
		}
		
        //////////////////////////////////////////////////
        //    This mesh will be encoded to the specified file
        //    in the file encoder and file format.
        //////////////////////////////////////////////////

		try
		{
			// Encodes the whole mesh, reading its elements through this mesh.
			encoder.encode(this);
		}
		catch(IllegalArgumentException exception)
		{
			// Argument and I/O errors from encoding are both printed and rethrown as
			// FileNotFoundException, so callers handle one checked type.
			System.out.println("ERROR: SvtMesh: write: "+filePathName+":  "+
					"cannot write new mesh to the file");
			throw new FileNotFoundException("ERROR: SvtMesh: write: "+filePathName+":  "+
					"cannot write new mesh to the file: "+exception);
		}
		catch(IOException exception)
		{
			System.out.println("ERROR: SvtMesh: write: "+filePathName+":  "+
					"IO error while trying to write new mesh to the file");					
			// No remote copy follows a failed encode, because the exception leaves the method
			// first.
			throw new FileNotFoundException("ERROR: SvtMesh: write: "+filePathName+":  "+
					"IO error while trying to write new mesh to the file: "+exception);
		}
		
        //////////////////////////////////////////////////
		//    If this is an SRB file, copy the cache
		//    to the SRB Server
        //////////////////////////////////////////////////

        if(isSrb)
        {
            try
            {
                // Copies the freshly encoded cache file to the SRB location named by fileName; the
                // returned name is only printed.
                String cacheFileName = SrbFileChooser.copyCacheToSrbFile(fileName);
                if(MainData.DEBUG)
                {
                    System.out.println("DEBUG: SvtMesh: write: cacheFileName: \""+cacheFileName+"\"");
                }
            }
            catch(FileNotFoundException exception)
            {
                // Copy failure is printed and rethrown with the same wrapping as encode failures.
                System.out.println("ERROR: SvtMesh: write: failed creating file: "+exception);
    			throw new FileNotFoundException("ERROR: SvtMesh: write: failed creating file: "+exception);
            }
        }
        else if(isHttp)
        {
            try
            {
                // Copies the cache file to the HTTP target; any IOException becomes
                // FileNotFoundException.
                HttpFileChooser.copyCacheToHttpFile(fileName);
            }
            catch(IOException exception)
            {
    			throw new FileNotFoundException("ERROR: SvtMesh: write: failed sending file: "+exception);
            }
        }
	}
    
    //////////////////////////////////////////////////
    //    Debug
    //////////////////////////////////////////////////
	
	private void printAttributes()
	{
		// Reused by each of the loops below.
		int i;
		
		//////////////////////////////////////////////////
		//    Print attributes
		//////////////////////////////////////////////////
		
		System.out.println("    Grid:");
		// One line per grid dimension with its name and element count.
		int dimensionCount = meshAttributes.getGridDimensionCount();
		for(i=0;i<dimensionCount;i++)
		{
			GridDimensionAttributes attributes;
			
			attributes = meshAttributes.getGridDimensionAttributes(i);
			System.out.println("      Dimension:       \""+
				attributes.getName()+"\""+" = "+
				attributes.getSize()+" elements");
			attributes = null;
		}
	
		System.out.println("    Mesh:");
		// One line per mesh dimension with its low and high extent.
		int meshDimensionCount = meshAttributes.getMeshDimensionCount();
		for(i=0;i<meshDimensionCount;i++)
		{
			MeshDimensionAttributes attributes;
			
			attributes = meshAttributes.getMeshDimensionAttributes(i);
			System.out.println("      Dimension:       \""+
				attributes.getName()+"\""+" = "+
				"extent from "+
				attributes.getLowExtent()+" to "+
				attributes.getHighExtent());
			attributes = null;
		}
	
		System.out.println("    Support:");
		// Prints only the class name of the layout object.
		String layoutName = meshAttributes.getMeshLayout().getClass().getName();
		System.out.println("      Mesh layout:     "+layoutName);
		layoutName = null;
		
		StorageLayout storageLayout = meshAttributes.getStorageLayout();
		String storageLayoutName = storageLayout.getClass().getName();
		System.out.println("      Storage layout:  "+storageLayoutName);
		try
		{
			// Chunk sizes exist only for chunked layouts; any other layout throws
			// ClassCastException here, which is caught below so that line is simply skipped.
			ChunkedStorageLayout chunkedStorageLayout = (ChunkedStorageLayout)storageLayout;
			// One chunk size per grid dimension.
			int[] chunkSize = new int[dimensionCount];
			chunkedStorageLayout.getChunkSize(chunkSize);
			System.out.print("        Chunk sizes:     ");
			for(i=0;i<dimensionCount;i++)
			{
				System.out.print(+chunkSize[i]+" ");
			}
			System.out.println();
		}
		catch(ClassCastException exception)
		{
		}
		storageLayoutName = null;
		storageLayout = null;
		
		// Prints the class name of the interpolator object.
		String interpolatorName = meshAttributes.getMeshInterpolator().getClass().getName();
		System.out.println("      Interpolator:    "+interpolatorName);
		interpolatorName = null;
		
		System.out.println("    Elements:");
		// One line per field with its type name and significant bits.
		int fieldCount = elementAttributes.getFieldCount();
		for(i=0;i<fieldCount;i++)
		{
			FieldAttributes attributes;
			
			attributes = elementAttributes.getFieldAttributes(i);
			System.out.println("      Field:           \""+
				attributes.getName()+"\""+" = "+
				FieldAttributes.getTypeName(attributes.getType())+", "+
				attributes.getSignificantBits()+" significant bits");
		}

		System.out.println("    Total elements:    "+meshAttributes.getElementCount());
		// Elements times element size, for example 64 * 64 * 64 elements of 4 bytes give 1,048,576
		// bytes.
		System.out.println("    Total bytes:       "+
			meshAttributes.getElementCount()*elementAttributes.getSize());
			
		elementAttributes = null;
	}
    
    //////////////////////////////////////////////////
    //
    //    Reduce resolution of SVTMesh by sampling
    //    it with the specified stride in every dimension.
    //
    //////////////////////////////////////////////////
    
    public SvtMesh reduce(Tup3i stride) throws IllegalArgumentException
    {
    	// Built by downsample, or null when it fails.
    	SvtMesh reducedMesh;
     	
        //////////////////////////////////////////////////
        //    Check parameters
        //////////////////////////////////////////////////
    	
        if(stride == null) { throw new IllegalArgumentException("ERROR: SvtMesh: reduce: stride is null");}
    	
        //////////////////////////////////////////////////
        //    Down sample mesh
        //////////////////////////////////////////////////
    	
        int[] sampleRate = new int[3];
		// Rates follow grid dimension positions 0, 1 and 2, not the x, y, z names used by
		// getResolution.
		sampleRate[0] = stride.x;
		sampleRate[1] = stride.y;
		sampleRate[2] = stride.z;
		// Uses new cache attributes with the same values as the static create, not this mesh's
		// cache attributes.
		reducedMesh = downsample(this, sampleRate, new CacheAttributes(32*1024*1024,16*1024));
		
        return reducedMesh;
    }
    
	/////////////////////////////////////////////////
	//
	//    Create a new mesh which is identical to
	//    the specified mesh, but with a resolution
	//    reduced by the specified sample rate.
	//
	//////////////////////////////////////////////////
    
    private static SvtMesh downsample(StructuredMesh mesh, int[] sampleRate, CacheAttributes cacheAttributes)
    {
		// Receives the downsampled copy, or the method returns null first.
		SvtMesh newMesh;
		
		//////////////////////////////////////////////////
		//    Downsample
		//////////////////////////////////////////////////
		
		StructuredMeshAttributes meshAttributes = mesh.getMeshAttributes();
		
        //////////////////////////////////////////////////
		//    Create grid dimension attributes
        //////////////////////////////////////////////////
		
		int dimensionCount;
		
		// One sample rate is needed per grid dimension; for an SvtMesh that is always three.
		dimensionCount = meshAttributes.getGridDimensionCount();
		GridDimensionAttributes[] gridDimensionAttributes = 
			new GridDimensionAttributes[dimensionCount];
		for(int i=0;i<dimensionCount;i++)
		{
			GridDimensionAttributes attributes;
			attributes = meshAttributes.getGridDimensionAttributes(i);
			// The new size counts indices 0, rate, 2*rate, ... up to size - 1: size 64 with rate 2
			// gives 63 / 2 + 1 = 32, size 65 gives 33. A rate of 0 throws ArithmeticException.
			gridDimensionAttributes[i] = 
				new GridDimensionAttributes(
					attributes.getName(),
					(((attributes.getSize() - 1)/sampleRate[i]) + 1),
					attributes.getWrap());
		}
		
        //////////////////////////////////////////////////
		//    Create mesh dimension attributes
        //////////////////////////////////////////////////
		
		StructuredMeshAttributes newMeshAttributes;
		// Mesh dimensions are rebuilt from the originals below.
		int meshDimensionCount = meshAttributes.getMeshDimensionCount();
		MeshDimensionAttributes[] meshDimensionAttributes = 
			new MeshDimensionAttributes[meshDimensionCount];
		for(int i=0;i<meshDimensionCount;i++)
		{
			MeshDimensionAttributes attributes;
			attributes = meshAttributes.getMeshDimensionAttributes(i);
			// Extents are kept, so the smaller grid covers the same mesh extent with fewer points.
			meshDimensionAttributes[i] =
				new MeshDimensionAttributes(attributes);
		}
		// Combines the original extents with the reduced grid sizes.
		newMeshAttributes = 
			new StructuredMeshAttributes(meshDimensionAttributes, gridDimensionAttributes);
		
        //////////////////////////////////////////////////
		//    Clone mesh interpolator, mesh layout, and storage layout
        //////////////////////////////////////////////////
		
		meshAttributes.getMeshInterpolator().clone(newMeshAttributes);
		// The interpolator, mesh layout and storage layout are each cloned against the new
		// attributes, before the SvtMesh constructor receives them.
		meshAttributes.getMeshLayout().clone(newMeshAttributes);
		meshAttributes.getStorageLayout().clone(newMeshAttributes);
		
		meshDimensionAttributes = null;
		gridDimensionAttributes = null;
		
        //////////////////////////////////////////////////
		//    Clone element attributes
        //////////////////////////////////////////////////
		
		ElementAttributes elementAttributes;
		// Same field layout as the source mesh, so elements can be copied without conversion.
		elementAttributes = new ElementAttributes(mesh.getElementAttributes());
		
        //////////////////////////////////////////////////
		//    Create the mesh
        //////////////////////////////////////////////////
		try
		{
			// Construction runs initialize, so a source that is not three-dimensional fails here
			// and gives null.
			newMesh = new SvtMesh(elementAttributes, newMeshAttributes, cacheAttributes);
		}
		catch(Exception e)
		{
			System.out.println("ERROR: SvtMesh: downsample: "+e);
			return null;
		}
		
        //////////////////////////////////////////////////
		//    Clean up
        //////////////////////////////////////////////////
		
		newMeshAttributes = null;
		elementAttributes = null;
		
        //////////////////////////////////////////////////
		//    Copy data - Use ScanIterator for fast access
		//
        //////////////////////////////////////////////////
		
   		int[] nestedDimension;
   		int[] stride;
		int[] newGridIndex; 
		Element element;
		ScanIterator iterator;

		// Filled by the iterator for each sampled element.
		element = new Element();
		nestedDimension = new int[dimensionCount];
		stride = new int[dimensionCount];
		newGridIndex = new int[meshAttributes.getGridDimensionCount()];
		// Dimensions are scanned in their natural order 0, 1, 2, with each step equal to that
		// dimension's rate.
		for(int i=0;i<dimensionCount;i++) 
		{
			nestedDimension[i] = i;
			stride[i] = sampleRate[i];
		}
		iterator = new ScanIterator(mesh, nestedDimension, stride);
		stride = null;
		while(iterator.hasNext())
		{
			// Indices from the iterator are source-mesh indices and are converted below.
			iterator.nextGridIndex(newGridIndex);
			iterator.next(element);
			for(int i=0;i<dimensionCount;i++)
			{
				// Dividing by the rate maps the sampled source index to the new grid: source (6,
				// 4, 2) with rate 2 lands at (3, 2, 1).
				newGridIndex[i] = newGridIndex[i]/sampleRate[i];
			}
			// Writes the copied element into the reduced mesh.
			newMesh.set(newGridIndex, element);
		}
		
		nestedDimension = null;
		newGridIndex = null;
		element = null;
		iterator = null;

    	if(MainData.DEBUG)
    	{
			System.out.println("DEBUG: SvtMesh: downsample:"+" Garbage collecting: In progress...");
    	}
		// After the copy, finalization and garbage collection are requested, with the local
		// references above already cleared.
		System.runFinalization();
		System.gc();
    	if(MainData.DEBUG)
    	{
			System.out.println("DEBUG: SvtMesh: downsample:"+" Garbage collecting: Done.");
    	}
		
		return newMesh;
    }
        
    //////////////////////////////////////////////////
    //
    //    Filter a mesh into a new VOLB mesh
	//    using the specified VolumeFilterModel.
	//    The mesh must have RGBA currently.
    //
    //////////////////////////////////////////////////

    public SvtMesh filter(VolumeFilterModel volumeFilterModel) throws IllegalArgumentException
    {
    	// Receives the new 8-bit RGBA mesh from createVOLB.
    	SvtMesh filteredMesh;
     	
        //////////////////////////////////////////////////
        //    Check parameters
        //////////////////////////////////////////////////
    	
        if(volumeFilterModel == null) 
        	{ throw new IllegalArgumentException("ERROR: SvtMesh: filter: volumeFilterModel is null");}
        // Only the four color fields are required, so a five-field mesh is also accepted and its
        // beta field is ignored.
        if(!hasRGBA()) 
        	{ throw new IllegalArgumentException("ERROR: SvtMesh: filter: Only volumes with RGBA supported");}
    	
        //////////////////////////////////////////////////
        //    Get bit masks for analyzing mesh data
        //////////////////////////////////////////////////

        long sourceMaskRed;
        long sourceMaskGreen;
        long sourceMaskBlue;
        long sourceMaskAlpha;
        float sourceScaleRed;
        float sourceScaleGreen;
        float sourceScaleBlue;
        float sourceScaleAlpha;
        
        // Masks and scales come from this mesh's fields, for example 4095 for 12-bit channels.
        sourceMaskRed = this.elementAttributes.getFieldAttributes(indexRed).getSignificantBitsMask();
        sourceMaskGreen = this.elementAttributes.getFieldAttributes(indexGreen).getSignificantBitsMask();
        sourceMaskBlue = this.elementAttributes.getFieldAttributes(indexBlue).getSignificantBitsMask();
        sourceMaskAlpha = this.elementAttributes.getFieldAttributes(indexAlpha).getSignificantBitsMask();
        sourceScaleRed = (1 << this.elementAttributes.getFieldAttributes(indexRed).getSignificantBits()) - 1;
        sourceScaleGreen = (1 << this.elementAttributes.getFieldAttributes(indexGreen).getSignificantBits()) - 1;
        sourceScaleBlue = (1 << this.elementAttributes.getFieldAttributes(indexBlue).getSignificantBits()) - 1;
        sourceScaleAlpha = (1 << this.elementAttributes.getFieldAttributes(indexAlpha).getSignificantBits()) - 1;
        
        //////////////////////////////////////////////////
	    //    Create VOLB mesh
        //////////////////////////////////////////////////
		
		filteredMesh = createVOLB();
		
        //////////////////////////////////////////////////
		//    Get destination field indices and scales
        //////////////////////////////////////////////////
		
		ElementAttributes elementAttributes = filteredMesh.getElementAttributes();
		// A separate element for the destination, so this.element can hold the source values
		// during the loop.
		Element element = new Element(elementAttributes);
		int fieldIndexDestRed;
		int fieldIndexDestGreen;
		int fieldIndexDestBlue;
		int fieldIndexDestAlpha;
		float destScaleRed;
		float destScaleGreen;
		float destScaleBlue;
		float destScaleAlpha;
		
		int index;
		
		// Looked up on the destination layout from createVOLB, whose names are lower case.
		index = elementAttributes.getFieldIndex("red");
		if(index == -1) { index = elementAttributes.getFieldIndex("RED");}
		fieldIndexDestRed = index;
		
		index = elementAttributes.getFieldIndex("green");
		if(index == -1) { index = elementAttributes.getFieldIndex("GREEN");}
		fieldIndexDestGreen = index;
		
		index = elementAttributes.getFieldIndex("blue");
		if(index == -1) { index = elementAttributes.getFieldIndex("BLUE");}
		fieldIndexDestBlue = index;
		
		index = elementAttributes.getFieldIndex("alpha");
		if(index == -1) { index = elementAttributes.getFieldIndex("ALPHA");}
		fieldIndexDestAlpha = index;
		
        // Destination maxima used to rescale table output, 255 when the field has 8 significant
        // bits.
        destScaleRed = (1 << elementAttributes.getFieldAttributes(fieldIndexDestRed).getSignificantBits()) - 1;
        destScaleGreen = (1 << elementAttributes.getFieldAttributes(fieldIndexDestGreen).getSignificantBits()) - 1;
        destScaleBlue = (1 << elementAttributes.getFieldAttributes(fieldIndexDestBlue).getSignificantBits()) - 1;
        destScaleAlpha = (1 << elementAttributes.getFieldAttributes(fieldIndexDestAlpha).getSignificantBits()) - 1;
        
        //////////////////////////////////////////////////
		//    Get control settings
        //////////////////////////////////////////////////

		boolean redColorOn = volumeFilterModel.getRedColorOn();
		// A channel switched off is fed as 0 to its table lookup below.
		boolean greenColorOn = volumeFilterModel.getGreenColorOn();
		boolean blueColorOn = volumeFilterModel.getBlueColorOn();
		volumeFilterModel.getAlphaColorOn();
		 
		int sourceIndexRed;
		int sourceIndexGreen;
		int sourceIndexBlue;
		int sourceIndexAlpha;
		byte[] redColorTable;
		byte[] greenColorTable;
		byte[] blueColorTable;
		byte[] alphaColorTable;
		
 		PointListModel pointListModelRed;
 		PointListModel pointListModelGreen;
 		PointListModel pointListModelBlue;
 		PointListModel pointListModelAlpha;
 		
		// One point list model per output channel, each supplying a color table and a source
		// channel.
		pointListModelRed = volumeFilterModel.getRedListModel();
		pointListModelGreen = volumeFilterModel.getGreenListModel();
		pointListModelBlue = volumeFilterModel.getBlueListModel();
		pointListModelAlpha = volumeFilterModel.getAlphaListModel();
		 
		// Tables are indexed by a byte value 0..255, so each must hold at least 256 entries.
		redColorTable = pointListModelRed.getColorTable();
		greenColorTable = pointListModelGreen.getColorTable();
		blueColorTable = pointListModelBlue.getColorTable();
		alphaColorTable = pointListModelAlpha.getColorTable();
		 
		// Source index 0..3 picks the red, green, blue or alpha byte as input for that channel;
		// any value above 3 selects the min-max average instead.
		sourceIndexRed = pointListModelRed.getSourceIndex();
		sourceIndexGreen = pointListModelGreen.getSourceIndex();
		sourceIndexBlue = pointListModelBlue.getSourceIndex();
		sourceIndexAlpha = pointListModelAlpha.getSourceIndex();
		 
        //////////////////////////////////////////////////
	    //    Get resolution
        //////////////////////////////////////////////////
        
		Tup3i resolutionSource = getResolution();
        
        //////////////////////////////////////////////////
	    //    Buffer for the source voxel
        //////////////////////////////////////////////////
		
		byte[] source = new byte[numFields];
        
        //////////////////////////////////////////////////
	    //    Convert to new voxel using color table
        //////////////////////////////////////////////////
        
        int redSource,greenSource,blueSource,alphaSource;
        // alphaMax ends up holding the average of the smallest and largest of red, green and blue.
        int redColor,greenColor,blueColor,alphaColor,alphaMax,alphaMin;
        
        System.out.println("STATUS: SvtMesh: filter: Working...");
        // The progress range is the source x resolution, advanced once per x slice.
        ProgressBarUtility.startProgress("Working...", 0, resolutionSource.x);
        
		// Source and filtered meshes share one grid, so the same index addresses both.
		for(int x = 0; x < resolutionSource.x; x++)
		{
			gridIndex[0] = x;
			for(int y = 0; y < resolutionSource.y; y++)
			{
				gridIndex[1] = y;
				for(int z = 0; z < resolutionSource.z; z++)
				{
					gridIndex[2] = z;

		            get(gridIndex, this.element);

		            // Raw significant bits of each source channel.
		            redSource = (int)(this.element.getInt(indexRed) & sourceMaskRed);
		            greenSource = (int)(this.element.getInt(indexGreen) & sourceMaskGreen);
		            blueSource = (int)(this.element.getInt(indexBlue) & sourceMaskBlue);
		            alphaSource = (int)(this.element.getInt(indexAlpha) & sourceMaskAlpha);
		            
		            // Enabled channels are rescaled to 0..255; disabled ones become 0. Alpha is
		            // always converted.
		            if(redColorOn) { source[0] = (byte)((float)(255 * redSource/sourceScaleRed));}
		            else { source[0] = 0;}
		            if(greenColorOn) { source[1] = (byte)((float)(255 * greenSource/sourceScaleGreen));}
		            else { source[1] = 0;}
		            if(blueColorOn) { source[2] = (byte)((float)(255 * blueSource/sourceScaleBlue));}
		            else { source[2] = 0;}
		            source[3] = (byte)((float)(255 * alphaSource/sourceScaleAlpha));
		            
					//////////////////////////////////////////////////
					//    Source indices above 3 use the average of
					//    the minimum and maximum of red, green and blue
					//////////////////////////////////////////////////
					    
            		alphaMax = 0;
            		alphaMin = 0;
            		// The average is computed only when some channel asks for it.
            		if((sourceIndexRed > 3) || (sourceIndexGreen > 3) || (sourceIndexBlue > 3) || (sourceIndexAlpha > 3))
            		{
            			// For red 200, green 50, blue 100 the minimum is 50.
            			alphaMin = source[0] & 0xff;
            			alphaMin = ((source[1] & 0xff) < alphaMin) ? (source[1] & 0xff) : alphaMin;
            			alphaMin = ((source[2] & 0xff) < alphaMin) ? (source[2] & 0xff) : alphaMin;
            			
            			// For the same bytes the maximum is 200.
            			alphaMax = source[0] & 0xff;
            			alphaMax = ((source[1] & 0xff) > alphaMax) ? (source[1] & 0xff) : alphaMax;
            			alphaMax = ((source[2] & 0xff) > alphaMax) ? (source[2] & 0xff) : alphaMax;
            			
            			// (200 + 50) * 0.5 = 125; the byte cast and 0xff mask keep the result in
            			// 0..255, with 510 * 0.5 = 255 staying 255.
            			alphaMax = (byte)((float)(alphaMax + alphaMin) * 0.5f) & 0xff;
            		}
				
		            // Channels using the average get 0 here; their lookup below uses alphaMax
		            // instead.
		            redSource = (sourceIndexRed < 4) ? (int)(source[sourceIndexRed] & 0xff) : 0;
		            greenSource = (sourceIndexGreen < 4) ? (int)(source[sourceIndexGreen] & 0xff) : 0;
		            blueSource = (sourceIndexBlue < 4) ? (int)(source[sourceIndexBlue] & 0xff) : 0;
		            alphaSource = (sourceIndexAlpha < 4) ? (int)(source[sourceIndexAlpha] & 0xff) : 0;

					if(sourceIndexRed < 4)
					{
			            // Table bytes are signed and are masked to 0..255 in the rescaling step.
			            redColor = redColorTable[redSource];
					}
					else redColor = redColorTable[alphaMax];
					if(sourceIndexGreen < 4)
					{
			            greenColor = greenColorTable[greenSource];
					}
					else greenColor = greenColorTable[alphaMax];
					if(sourceIndexBlue < 4)
					{
			            blueColor = blueColorTable[blueSource];
					}
					else blueColor = blueColorTable[alphaMax];
					if(sourceIndexAlpha < 4)
					{
			            alphaColor = alphaColorTable[alphaSource];
					}
					else alphaColor = alphaColorTable[alphaMax];
		
					//////////////////////////////////////////////////
					//    Convert new color to VOLB format.
					//    The max color index for VOLB was 255.
					//////////////////////////////////////////////////
		
					redColor = (int)(((float)(redColor & 0xff)/255) * destScaleRed);
					greenColor = (int)(((float)(greenColor & 0xff)/255) * destScaleGreen);
					blueColor = (int)(((float)(blueColor & 0xff)/255) * destScaleBlue);
					alphaColor = (int)(((float)(alphaColor & 0xff)/255) * destScaleAlpha);
					
	            	//////////////////////////////////////////////////
	            	//    Initialize element and write
	            	//////////////////////////////////////////////////
					            	
					element.setInt(fieldIndexDestRed, redColor);
					// The fields are filled by position from the destination lookups above.
					element.setInt(fieldIndexDestGreen, greenColor);
					element.setInt(fieldIndexDestBlue, blueColor);
					element.setInt(fieldIndexDestAlpha, alphaColor);
					// Writes at the same grid index that was read from the source.
					filteredMesh.set(gridIndex, element);
				}
			}
            // Reports the finished x slice.
            ProgressBarUtility.setProgress(x);
            System.out.println("STATUS: SvtMesh: filter: Progress: "+x+" / "+(resolutionSource.x - 1));
		}
        ProgressBarUtility.stopProgress();
        System.out.println("STATUS: SvtMesh: filter: Done.");
		 
		return filteredMesh;
    }
	////////////////////////////////////////////////////////////
    //
    //    Filter a mesh into a new VOLB mesh
	//    using the specified VolumeFilterModel.
	//    The mesh must only contain one scalar value currently.
    //
    //////////////////////////////////////////////////
		
    public SvtMesh filterVOLS(VolumeFilterModel volumeFilterModel) throws IllegalArgumentException
    {
    	
        //////////////////////////////////////////////////
        //    Check parameters
        //////////////////////////////////////////////////
    	
        if(volumeFilterModel == null) 
        	{ throw new IllegalArgumentException("ERROR: SvtMesh: filterVOLS: volumeFilterModel is null");}
        // Requires a value field; other fields, if present, are ignored.
        if(!hasValue())
		{
		    throw new IllegalArgumentException("ERROR: SvtMesh: filterVOLS: expected a scalar mesh, numFields = "+numFields);
		}
    	
        //////////////////////////////////////////////////
        //    Get bit masks for analyzing mesh data
        //////////////////////////////////////////////////

        long sourceMaskValue;
        float sourceScaleValue;
        
        // Mask and maximum of the scalar field.
        sourceMaskValue = this.elementAttributes.getFieldAttributes(indexValue).getSignificantBitsMask();
        sourceScaleValue = (1 << this.elementAttributes.getFieldAttributes(indexValue).getSignificantBits()) - 1;
        
        //////////////////////////////////////////////////
	    //    Get resolution
        //////////////////////////////////////////////////
        
		Tup3i resolutionSource = getResolution();
        
        //////////////////////////////////////////////////
	    //    Create VOLB mesh
        //////////////////////////////////////////////////
		
		SvtMesh filteredMesh;

		// New empty 8-bit RGBA mesh on the same grid.
		filteredMesh = createVOLB();
		
        //////////////////////////////////////////////////
		//    Get destination field indices and scales
        //////////////////////////////////////////////////
		
		ElementAttributes elementAttributes = filteredMesh.getElementAttributes();
		// Destination element, separate from this.element, which holds the source value.
		Element element = new Element(elementAttributes);
		int fieldIndexDestRed;
		int fieldIndexDestGreen;
		int fieldIndexDestBlue;
		int fieldIndexDestAlpha;
		float destScaleRed;
		float destScaleGreen;
		float destScaleBlue;
		float destScaleAlpha;
		
		int index;
		
		// Lower-case names from createVOLB are found on the first lookup.
		index = elementAttributes.getFieldIndex("red");
		if(index == -1) { index = elementAttributes.getFieldIndex("RED");}
		fieldIndexDestRed = index;
		
		index = elementAttributes.getFieldIndex("green");
		if(index == -1) { index = elementAttributes.getFieldIndex("GREEN");}
		fieldIndexDestGreen = index;
		
		index = elementAttributes.getFieldIndex("blue");
		if(index == -1) { index = elementAttributes.getFieldIndex("BLUE");}
		fieldIndexDestBlue = index;
		
		index = elementAttributes.getFieldIndex("alpha");
		if(index == -1) { index = elementAttributes.getFieldIndex("ALPHA");}
		fieldIndexDestAlpha = index;
		
        // Destination maxima, 255 for 8-bit fields.
        destScaleRed = (1 << elementAttributes.getFieldAttributes(fieldIndexDestRed).getSignificantBits()) - 1;
        destScaleGreen = (1 << elementAttributes.getFieldAttributes(fieldIndexDestGreen).getSignificantBits()) - 1;
        destScaleBlue = (1 << elementAttributes.getFieldAttributes(fieldIndexDestBlue).getSignificantBits()) - 1;
        destScaleAlpha = (1 << elementAttributes.getFieldAttributes(fieldIndexDestAlpha).getSignificantBits()) - 1;
		           
		//////////////////////////////////////////////////
		//    Get control settings
		//////////////////////////////////////////////////

 		PointListModel pointListModelRed;
 		PointListModel pointListModelGreen;
 		PointListModel pointListModelBlue;
 		PointListModel pointListModelAlpha;
 		
		// The per-channel source indices of these models are not consulted here; the single value
		// drives every table.
		pointListModelRed = volumeFilterModel.getRedListModel();
		pointListModelGreen = volumeFilterModel.getGreenListModel();
		pointListModelBlue = volumeFilterModel.getBlueListModel();
		pointListModelAlpha = volumeFilterModel.getAlphaListModel();
		 
		// Each table must hold at least 256 entries, since indices run 0..255.
		byte[] redColorTable = pointListModelRed.getColorTable();
		byte[] greenColorTable = pointListModelGreen.getColorTable();
		byte[] blueColorTable = pointListModelBlue.getColorTable();
		byte[] alphaColorTable = pointListModelAlpha.getColorTable();
		
        //////////////////////////////////////////////////
        //    Convert to new voxel using color table
        //////////////////////////////////////////////////
        
		byte[] source = new byte[numFields];
		
        // The scalar rescaled to 0..255, used as the table index.
        int sourceValue;
        int redColor,greenColor,blueColor,alphaColor;
        
		// No progress bar is shown for this loop.
		for(int x = 0; x < resolutionSource.x; x++)
		{
			gridIndex[0] = x;
			for(int y = 0; y < resolutionSource.y; y++)
			{
				gridIndex[1] = y;
				for(int z = 0; z < resolutionSource.z; z++)
				{
					gridIndex[2] = z;

					get(gridIndex, this.element);
		            // A 16-bit value of 65535 becomes 255 and 32768 becomes 127 after truncation.
		            source[0] = (byte)((float)(255 * (int)(this.element.getInt(indexValue) & sourceMaskValue)/sourceScaleValue));

		            // Masking turns the signed byte back into an index 0..255.
		            sourceValue = (int)(source[0] & 0xff);

		            // The same index reads all four tables, so each scalar picks one RGBA color.
		            redColor = redColorTable[sourceValue];
		            greenColor = greenColorTable[sourceValue];
		            blueColor = blueColorTable[sourceValue];
	                alphaColor = alphaColorTable[sourceValue];

					// Rescales each table byte to the destination field range.
					redColor = (int)(((float)(redColor & 0xff)/255) * destScaleRed);
					greenColor = (int)(((float)(greenColor & 0xff)/255) * destScaleGreen);
					blueColor = (int)(((float)(blueColor & 0xff)/255) * destScaleBlue);
					alphaColor = (int)(((float)(alphaColor & 0xff)/255) * destScaleAlpha);
					
	            	//////////////////////////////////////////////////
	            	//    Initialize element and write
	            	//////////////////////////////////////////////////
					            	
					element.setInt(fieldIndexDestRed, redColor);
					// Fills the destination element by field position.
					element.setInt(fieldIndexDestGreen, greenColor);
					element.setInt(fieldIndexDestBlue, blueColor);
					element.setInt(fieldIndexDestAlpha, alphaColor);
					// Writes at the same grid index in the filtered mesh.
					filteredMesh.set(gridIndex, element);
				}
			}
		}
		 
		return filteredMesh;
    }
  
   
    //////////////////////////////////////////////////
    //
    //    Main - test
    //
    //////////////////////////////////////////////////
    
    public static void main(String[] args)
    {
    	// Opens a sample RGBA volume, builds a VOLB copy and a mesh reduced by 2, prints the voxel
    	// at the origin of each and writes the reduced mesh back.
    	System.out.println("----------------------------------------");
    	System.out.println("TEST: SvtMesh: Starting...");
    	// Turns on the debug output used throughout this class.
    	MainData.DEBUG = true;
    	
    	
    	// Built from the SRB prefix, so write later takes the SRB cache-and-copy path.
    	String fileName = new String(MainData.SRBURI+"cube_red.volb");
    	try
    	{
    		// The local cache directory is set before the mesh is opened.
    		SrbFileChooser.setCacheDirectory("C:/data/cache/");
    		
    		// create returns null on failure, in which case the next call throws and the generic
    		// catch below reports it.
    		SvtMesh sourceMesh = SvtMesh.create(new VolumeDataModel(fileName));
    		SvtMesh volbMesh = sourceMesh.createVOLB();
    		
    		// Halves each grid dimension: 64 elements become 32.
    		SvtMesh reducedMesh = sourceMesh.reduce(new Tup3i(2,2,2));
    		
    		System.out.println("DEBUG: SvtMesh: main: Source mesh resolution  = "+sourceMesh.getResolution());
    		System.out.println("DEBUG: SvtMesh: main: Reduced mesh resolution = "+reducedMesh.getResolution());
    		
    		float[] rgba;
    		
			// The origin exists in every non-empty mesh, so it is valid for all three meshes.
			Tup3i index = new Tup3i(0,0,0);
			
			System.out.println("DEBUG: SvtMesh: main: sourceMesh: ");
			if(sourceMesh.hasRGBA())
    		{
    			rgba = new float[4];
    			
    			// getRGBA throws if any color field is missing, which the hasRGBA test rules out.
    			sourceMesh.getRGBA(index, rgba);
    			
    			System.out.println(new String("( R,G,B,A ) = ( "+
    	    			rgba[0]+" , "+rgba[1]+" , "+rgba[2]+" , "+rgba[3]+" )"));
    		}
    		if(sourceMesh.hasValue())
    		{	
    			float value;
    			
    			value = sourceMesh.getValue(index);
    			
    			System.out.println(new String("value = ( "+value+" )"));
    		}
			
			System.out.println("DEBUG: SvtMesh: main: reducedMesh: ");
			if(reducedMesh.hasRGBA())
    		{
    			rgba = new float[4];
    			
    			reducedMesh.getRGBA(index, rgba);
    			
    			System.out.println(new String("( R,G,B,A ) = ( "+
    	    			rgba[0]+" , "+rgba[1]+" , "+rgba[2]+" , "+rgba[3]+" )"));
    		}
    		if(reducedMesh.hasValue())
    		{	
    			float value;
    			
    			// getValue throws when no value field exists; hasValue is tested first.
    			value = reducedMesh.getValue(index);
    			
    			System.out.println(new String("value = ( "+value+" )"));
    		}
			
			System.out.println("DEBUG: SvtMesh: main: volbMesh: ");
			if(volbMesh.hasRGBA())
    		{
    			rgba = new float[4];
    			
    			volbMesh.getRGBA(index, rgba);
    			
    			System.out.println(new String("( R,G,B,A ) = ( "+
    	    			rgba[0]+" , "+rgba[1]+" , "+rgba[2]+" , "+rgba[3]+" )"));
    		}
    		// The VOLB layout has only color fields, so a value field here would mean the lookups
    		// are wrong.
    		if(volbMesh.hasValue())
    		{	
    			System.out.println("ERROR: SvtMesh: main: volbMesh should not have value field");
    		}
    		
    		// Writes the reduced mesh under the same name the source was read from.
    		reducedMesh.write(fileName);
    	}
    	catch(java.io.FileNotFoundException exception)
    	{
    		// Caught before the generic handler because FileNotFoundException is a subclass of
    		// Exception.
    		System.out.println("ERROR: SvtMesh: main: file not found \""+fileName+"\"");
    	}  
    	catch(Exception exception)
    	{
    		System.out.println("ERROR: SvtMesh: main: Exception: "+exception);
    	}  
    	
    	System.out.println("TEST: SvtMesh: Completed!");
    	System.out.println("----------------------------------------");
    }
}
