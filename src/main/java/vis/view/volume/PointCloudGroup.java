/*
 * Builds a Java 3D point cloud of a volume. Each voxel with non-zero alpha becomes a colored point
 * inside a unit cube centered on the origin, and the voxels are sorted into eight alpha bands that
 * each get their own PointArray, Shape3D and detachable BranchGroup, with more opaque bands drawn
 * as points at least as large. createGroup reads the resolution and the voxel data from the
 * VolumeProperties model given to setVolumeProperties, and keeps the resolution in res so that
 * later size changes can be computed from the window size alone. The eight PointAttributes objects
 * are created once and reused by every build, so setPointSize can resize the points of every band
 * without rebuilding geometry. The listener callbacks rebuild, remove or resize the cloud when the
 * model's contents or properties change, and a build ends by passing the stored point size back to
 * the properties object.
 */
package vis.view.volume;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3b;
import javax.vecmath.Point3f;

import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.volumeio.VolumeFile;

//------------------------------------------------------------------------------
/**
 * The PointCloudGroup class creates a Java3D node component object which
 * contains geometry to display a volume as a point cloud.
 */
//------------------------------------------------------------------------------
public class PointCloudGroup extends VolumeDataGroup {
    /**
     * Resolution of the voxel data from the last createGroup that got past getDataRes. It stays
     * null until then, and setPointSize uses that as its signal to do nothing.
     */
    private Tup3i res = null;
    /**
     * Point attributes for band 0 (alpha 1 to 54); pAttr1 through pAttr7 follow for the higher
     * alpha bands in order, ending with band 7 (alpha 247 to 255). Each object is handed to the
     * appearance of every build, so a size written to it reaches the shape currently using it.
     */
    private PointAttributes pAttr0 = null;
    private PointAttributes pAttr1 = null;
    private PointAttributes pAttr2 = null;
    private PointAttributes pAttr3 = null;
    private PointAttributes pAttr4 = null;
    private PointAttributes pAttr5 = null;
    private PointAttributes pAttr6 = null;
    private PointAttributes pAttr7 = null;
    
    public PointCloudGroup() {
        // The eight attribute objects exist from construction on, before createGroup hands them to
        // appearances.
        initialize();
    }

    private void initialize() {
        pAttr0 = new PointAttributes();
        pAttr1 = new PointAttributes();
        pAttr2 = new PointAttributes();
        pAttr3 = new PointAttributes();
        pAttr4 = new PointAttributes();
        pAttr5 = new PointAttributes();	
        pAttr6 = new PointAttributes();
        pAttr7 = new PointAttributes();	
        
        // Java 3D rejects writes to a live or compiled component that lacks the matching
        // capability, and setPointSize writes sizes after the shapes are attached, so each object
        // needs ALLOW_SIZE_WRITE.
        pAttr0.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr1.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr2.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr3.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr4.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr5.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr6.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pAttr7.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
    }

    public void setVolumeProperties(VolumeProperties volumeProperties) {
        // A null model is rejected outright. Otherwise the model is stored through the superclass,
        // and the cloud is built at once only when the model says it is shown; if not, the build
        // waits for a "showPointCloud" property change.
        if (volumeProperties == null) {
            throw new IllegalArgumentException(
                    "ERROR: volumeProperties is null");
        }
        super.setVolumeDataModel(volumeProperties);
        if (volumeProperties.getShowPointCloud() == true) {
            createGroup();
        }
    }

    @Override
    protected void createGroup() {
        // A missing model or a hidden cloud turns the build into a no-op that leaves any existing
        // children alone.
        if (volumeDataModel == null) {
            System.out.println("ERROR: PointCloudGroup: " +
                        "createGroup: " + 
                        "volumeDataModel is null");
            return;
        }
        VolumeProperties properties = 
                (VolumeProperties) volumeDataModel;
        if (properties.getShowPointCloud() == false) {
            return;
        }
       
        try {
            // getDataRes may throw; in that case the assignment does not happen, res keeps its
            // previous value and nothing is built.
            res = properties.getDataRes();
        } catch (Exception exception) {
            System.out.println("ERROR: PointCloudGroup: " +
                    "createGroup: exception: " + exception);
            return;
        }
        // Scratch buffer that getRGBAVoxel refills for each voxel with red, green, blue and alpha
        // as signed Java bytes.
        byte rgba[] = new byte[4];

        if (MainData.DEBUG) {
            System.out.println("DEBUG: PointCloudGroup: " +
                    "createGroup: res = " + res);
        }
        // --------------------------------------------------------------
        // Vectors To Store Points
        // --------------------------------------------------------------
        Vector points0 = new Vector(5000, 5000);
        // Point and color vectors run in parallel for each band: a point and its color are always
        // added together, so index n of pointsN matches index n of colorsN and the arrays copied
        // from them later have equal length. The initial capacity and increment of 5000 keep
        // regrowth rare on large volumes.
        Vector points1 = new Vector(5000, 5000);
        Vector points2 = new Vector(5000, 5000);
        Vector points3 = new Vector(5000, 5000);
        Vector points4 = new Vector(5000, 5000);
        Vector points5 = new Vector(5000, 5000);
        Vector points6 = new Vector(5000, 5000);
        Vector points7 = new Vector(5000, 5000);

        Vector colors0 = new Vector(5000, 5000);
        Vector colors1 = new Vector(5000, 5000);
        Vector colors2 = new Vector(5000, 5000);
        Vector colors3 = new Vector(5000, 5000);
        Vector colors4 = new Vector(5000, 5000);
        Vector colors5 = new Vector(5000, 5000);
        Vector colors6 = new Vector(5000, 5000);
        Vector colors7 = new Vector(5000, 5000);

        // Both the volume file and the voxel data it yields are required; either one being null
        // ends the build before any node is added.
        VolumeFile volumeFile = properties.getVolumeFile();
        if (volumeFile == null) {
            System.out.println("ERROR: PointCloudGroup: " +
            "createGroup: volumeFile is null");
            return;
        }
     
        VoxelData voxelData = null;
        
        if (properties.getFilterEnabled() == true) {
            // filter must run before getFilterVoxelData so the filtered data reflects the current
            // properties; with filtering off, the reduced data is used instead.
            volumeFile.filter(properties);
            voxelData = volumeFile.getFilterVoxelData();
        } else {
            voxelData = volumeFile.getReduceVoxelData();
        }

        if (voxelData == null) {
            System.out.println("ERROR: PointCloudGroup: " +
                    "createGroup: voxelData is null");
            return;
        }
        // --------------------------------------------------------------
        // Extract Data
        // --------------------------------------------------------------
        int numVoxelFields = voxelData.getNumFields();
        // Voxels are laid out x-major, then y, then z, each taking numVoxelFields consecutive
        // entries, so voxel (i, j, k) starts at ((i * res.y + j) * res.z + k) * numVoxelFields.
        // Example: res 4 by 4 by 4 with 4 fields gives xStride 64 and yStride 16, and voxel (1, 2,
        // 3) starts at 64 + 32 + 12 = 108.
        int xStride = res.y * res.z * numVoxelFields; 
        int yStride = res.z * numVoxelFields; 
        
        float x = 0;
        float y = 0;
        float z = 0;
        
        for (int i = 0; i < res.x; i++) {
            int offsetX = i * xStride;
            // Index i maps linearly onto [-0.5, 0.5], so the cloud spans a unit cube whatever the
            // resolution. Example: res.x 5 gives -0.5, -0.25, 0, 0.25, 0.5. A single slice sits at
            // 0, which also avoids dividing by zero.
            if (res.x > 1) {
                x = ((float) i / (float) (res.x - 1)) - 0.5f;
            } else {
                x = 0;
            }
            for (int j = 0; j < res.y; j++) {
                int offsetY = offsetX + (j * yStride);
                if (res.y > 1) {
                    y = ((float) j / (float) (res.y - 1)) - 0.5f;
                } else {
                    y = 0;
                }
                for (int k = 0; k < res.z; k++) {
                    // offset points at the first field of voxel (i, j, k); the strides are
                    // precomputed above so the inner loop only adds k * numVoxelFields.
                    int offset = offsetY + (k * numVoxelFields);
                    
                    if (res.z > 1) {
                        // Each axis spans 1.0 however many voxels it has, so a volume with unequal
                        // resolutions is shown as a cube, not stretched to its proportions.
                        z = ((float) k / (float) (res.z - 1)) - 0.5f;
                    } else {
                        z = 0;
                    }
                    
                    voxelData.getRGBAVoxel(offset, rgba);
                    // black voxels get zero alpha and are left out of the point cloud
                   if ((rgba[0] == 0) && (rgba[1] == 0) && (rgba[2] == 0)) {
                        // Alpha 0, whether set here or read from the data, is below the first
                        // band's lower bound of 1/255, so the voxel matches no band below and gets
                        // no point.
                        rgba[3] = 0;
                    }        
                    // sort the point into one of eight alpha bands
                    float a = ((float) (rgba[3] & 0xFF)) / 255f;
                    
                    // The & 0xFF above turns the signed byte into 0 to 255 before scaling. The
                    // bands in alpha units are 1-54, 55-103, 104-145, 146-180, 181-209, 210-231,
                    // 232-246 and 247-255, and since a is n/255 for a whole n, each alpha from 1
                    // to 255 lands in exactly one band. Example: alpha 200 fails the first four
                    // tests and lands in band 4.
                    if (1f / 255f <= a && a <= 54f / 255f) {
                        points0.add(new Point3f(x, y, z));
                        colors0.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    } else if (55f / 255f <= a && a <= 103f / 255f) {
                        points1.add(new Point3f(x, y, z));
                        colors1.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    } else if (104/ 255f <= a && a <= 145f / 255f) {
                        points2.add(new Point3f(x, y, z));
                        colors2.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    } else if (146f / 255f <= a && a <= 180f / 255f) {
                        points3.add(new Point3f(x, y, z));
                        colors3.add(new Color3b(rgba[0], rgba[1], rgba[2]));            
                    } else if (181f / 255f <= a && a <= 209f / 255f) {
                        points4.add(new Point3f(x, y, z));
                        colors4.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    } else if (210f / 255f <= a && a <= 231f / 255f) {
                        points5.add(new Point3f(x, y, z));
                        colors5.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    } else if (232f / 255f <= a && a <= 246f / 255f) {
                        points6.add(new Point3f(x, y, z));
                        colors6.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    } else if (247f / 255f <= a && a <= 1f) {
                        // The top band includes a = 1, that is, fully opaque alpha 255.
                        points7.add(new Point3f(x, y, z));
                        colors7.add(new Color3b(rgba[0], rgba[1], rgba[2]));
                    }	 
                }	
            }
        }

       // The base size in pixels is the larger window dimension divided by the mean resolution,
       // roughly the screen span of one voxel. Example: an 800 by 600 window and a 64 by 64 by 64
       // volume give 800 / 64 = 12.5.
       float pointSize = Math.max(properties.getWindowSizeX(), 
               properties.getWindowSizeY()) / ((res.x + res.y + res.z) / 3f);
       // The range from 1 pixel up to pointSize is split into seven steps, so pointSize - 7 *
       // sizeDelta is always 1. Example: pointSize 12.5 gives sizeDelta about 1.64, and the sizes
       // below run 1.0 for bands 0 and 1, then 2.64, 4.29, 5.93, 7.57, 9.21 and 10.86 for band 7.
       // When the window is smaller than the mean resolution, pointSize falls below 1, sizeDelta
       // turns negative and the order reverses, with band 0 still at 1.0.
       float sizeDelta = (pointSize - 1f) / 7f;

       // Empty bands are skipped, so this group gains one child BranchGroup for each band with at
       // least one point, from zero to eight in all.
       if (points0.size() > 0)
       {
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------
           PointArray pArr0 = new PointArray(points0.size(), PointArray.COORDINATES | PointArray.COLOR_3);
           // toArray fills the presized array in vector order, keeping each coordinate aligned
           // with its color at the same index.
           Point3f  pnts0[] = new Point3f[points0.size()];
           pnts0 = (Point3f []) points0.toArray(pnts0);    
           // Clearing drops the vector's references once its contents sit in the array.
           points0.clear();
           pArr0.setCoordinates(0, pnts0);
           Color3b  colrs0[] = new Color3b[colors0.size()];
           colrs0 = (Color3b []) colors0.toArray(colrs0);
           colors0.clear();
           pArr0.setColors(0, colrs0);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------  
           Appearance a0 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr0 so it can be changed later.
           // ---------------------------------------------------
           pAttr0.setPointSize(pointSize - sizeDelta * 7f);
           // The appearance holds the field object, not a fresh one, so this shape follows every
           // later setPointSize call, and a rebuild hands the same object to the new shape.
           a0.setPointAttributes(pAttr0);
          // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh0 = new Shape3D(pArr0, a0);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------------------
           BranchGroup group = new BranchGroup();
           // ALLOW_DETACH lets this band's group be removed from a live scene graph, and
           // ALLOW_CHILDREN_READ lets its shape be read back after attachment. Each band has its
           // own group, so bands are added and removed as separate units.
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh0);
           // The band group is attached to this group itself, so the band appears wherever this
           // group sits in the scene.
           addChild(group);
       }

       if (points1.size() > 0)
       {
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------
           PointArray pArr1 = new PointArray(points1.size(), PointArray.COORDINATES | PointArray.COLOR_3);
           Point3f  pnts1[] = new Point3f[points1.size()];
           pnts1 = (Point3f []) points1.toArray(pnts1);
           points1.clear();
           pArr1.setCoordinates(0, pnts1);
           Color3b  colrs1[] = new Color3b[colors1.size()];
           colrs1 = (Color3b []) colors1.toArray(colrs1);
           colors1.clear();
           pArr1.setColors(0, colrs1);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------  
           Appearance a1 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr1 so it can be changed later.
           // ---------------------------------------------------
           pAttr1.setPointSize(pointSize - sizeDelta * 7f);
           // Band 1 gets the same size as band 0 here, pointSize - 7 * sizeDelta, while
           // setPointSize gives it one step more; bands 2 to 7 below each take one step more than
           // the band before.
           a1.setPointAttributes(pAttr1);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh1 = new Shape3D(pArr1, a1);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh1);
           addChild(group);
       }

       if (points2.size() > 0)
       {       
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------   
		   PointArray pArr2 = new PointArray(points2.size(), PointArray.COORDINATES | PointArray.COLOR_3);
		   Point3f  pnts2[] = new Point3f[points2.size()];
		   pnts2 = (Point3f []) points2.toArray(pnts2);
		   points2.clear();
		   pArr2.setCoordinates(0, pnts2);
		   Color3b  colrs2[] = new Color3b[colors2.size()];
		   colrs2 = (Color3b []) colors2.toArray(colrs2);
		   colors2.clear();
		   pArr2.setColors(0, colrs2);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------   
		   Appearance a2 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr2 so it can be changed later.
           // ---------------------------------------------------
           pAttr2.setPointSize(pointSize - sizeDelta * 6f);
           // Band 2 is one step above bands 0 and 1: 2.64 in the 12.5 example.
           a2.setPointAttributes(pAttr2);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh2 = new Shape3D(pArr2, a2);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh2);				
           addChild(group);
       }

       if (points3.size() > 0)
       {                
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------   
		   PointArray pArr3 = new PointArray(points3.size(), PointArray.COORDINATES | PointArray.COLOR_3);
		   Point3f  pnts3[] = new Point3f[points3.size()];
		   pnts3 = (Point3f []) points3.toArray(pnts3);
		   points3.clear();
		   pArr3.setCoordinates(0, pnts3);
		   Color3b  colrs3[] = new Color3b[colors3.size()];
		   colrs3 = (Color3b []) colors3.toArray(colrs3);
		   colors3.clear();
		   pArr3.setColors(0, colrs3);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------   
		   Appearance a3 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr3 so it can be changed later.
           // ---------------------------------------------------
           pAttr3.setPointSize(pointSize - sizeDelta * 5f);
           // Band 3 takes two steps above the smallest size: 4.29 in the 12.5 example.
           a3.setPointAttributes(pAttr3);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh3 = new Shape3D(pArr3, a3);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh3);
           addChild(group);
       }

       if (points4.size() > 0)
       {                 
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------   
		   PointArray pArr4 = new PointArray(points4.size(), PointArray.COORDINATES | PointArray.COLOR_3);
		   Point3f  pnts4[] = new Point3f[points4.size()];
		   pnts4 = (Point3f []) points4.toArray(pnts4);
		   points4.clear();
		   pArr4.setCoordinates(0, pnts4);
		   Color3b  colrs4[] = new Color3b[colors4.size()];
		   colrs4 = (Color3b []) colors4.toArray(colrs4);
		   colors4.clear();
		   pArr4.setColors(0, colrs4);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------   
		   Appearance a4 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr4 so it can be changed later.
           // ---------------------------------------------------
           pAttr4.setPointSize(pointSize - sizeDelta * 4f);
           // Band 4 takes three steps above the smallest size: 5.93 in the 12.5 example.
           a4.setPointAttributes(pAttr4);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh4 = new Shape3D(pArr4, a4);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh4);
           addChild(group);
       }

       if (points5.size() > 0)
       {                
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------
           PointArray pArr5 = new PointArray(points5.size(), PointArray.COORDINATES | PointArray.COLOR_3);
           Point3f  pnts5[] = new Point3f[points5.size()];
		   pnts5 = (Point3f []) points5.toArray(pnts5);   
           points5.clear();
           pArr5.setCoordinates(0, pnts5);
           Color3b  colrs5[] = new Color3b[colors5.size()];
           colrs5 = (Color3b []) colors5.toArray(colrs5);
           colors5.clear();
           pArr5.setColors(0, colrs5);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------   
   		   Appearance a5 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr5 so it can be changed later.
           // ---------------------------------------------------
           pAttr5.setPointSize(pointSize - sizeDelta * 3f);
           // Band 5 takes four steps above the smallest size: 7.57 in the 12.5 example.
           a5.setPointAttributes(pAttr5);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh5 = new Shape3D(pArr5, a5);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh5);
           addChild(group);
       }

       if (points6.size() > 0)
       {                 
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------   
		   PointArray pArr6 = new PointArray(points6.size(), PointArray.COORDINATES | PointArray.COLOR_3);
		   Point3f  pnts6[] = new Point3f[points6.size()];
		   pnts6 = (Point3f []) points6.toArray(pnts6);
		   points6.clear();
		   pArr6.setCoordinates(0, pnts6);
		   Color3b  colrs6[] = new Color3b[colors6.size()];
		   colrs6 = (Color3b []) colors6.toArray(colrs6);
		   colors6.clear();
		   pArr6.setColors(0, colrs6);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------   
		   Appearance a6 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr6 so it can be changed later.
           // ---------------------------------------------------
           pAttr6.setPointSize(pointSize - sizeDelta * 2f);
           // Band 6 takes five steps above the smallest size: 9.21 in the 12.5 example.
           a6.setPointAttributes(pAttr6);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh6 = new Shape3D(pArr6, a6);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh6);
           addChild(group);
       }

       if (points7.size() > 0)
       {
         
           // ---------------------------------------------------
           // Create PointArray
           // ---------------------------------------------------
           PointArray pArr7 = new PointArray(points7.size(), PointArray.COORDINATES | PointArray.COLOR_3);
           Point3f  pnts7[] = new Point3f[points7.size()];
		   pnts7 = (Point3f []) points7.toArray(pnts7);
           points7.clear();
           pArr7.setCoordinates(0, pnts7);
           Color3b  colrs7[] = new Color3b[colors7.size()];
		   colrs7 = (Color3b []) colors7.toArray(colrs7);
           colors7.clear();
           pArr7.setColors(0, colrs7);
           // ---------------------------------------------------
           // Appearance Object For Shape3D Object
           // ---------------------------------------------------   
		   Appearance a7 = new Appearance();
           // ---------------------------------------------------
           // Set the point size through pAttr7 so it can be changed later.
           // ---------------------------------------------------
           pAttr7.setPointSize(pointSize - sizeDelta * 1f);
           // Band 7, the nearly opaque voxels, gets the largest size set during a build, pointSize
           // - sizeDelta; setPointSize later raises it to the full pointSize.
           a7.setPointAttributes(pAttr7);
           // ---------------------------------------------------
           // Create Shape3D
           // ---------------------------------------------------
           Shape3D sh7 = new Shape3D(pArr7, a7);
           // ----------------------------------------------------------
           // CREATE BRANCHGROUP
           // ----------------------------------------------
           BranchGroup group = new BranchGroup();
           group.setCapability(BranchGroup.ALLOW_DETACH);
           group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
           group.addChild(sh7);
           addChild(group);
       }
       
       // --------------------------------------------------------
       // SET POINTSIZE
       // --------------------------------------------------------
        properties.setPointSize(properties.getPointSize());
    }

    /**
     * Recomputes the eight band sizes from a window size and the res of the last build, and does
     * nothing before any build. Band n gets pointSize - (7 - n) * sizeDelta, so band 0 is 1 pixel
     * and band 7 the full pointSize. Example: a 1024 by 768 window with a 128 by 128 by 128 volume
     * gives pointSize 8 and sizeDelta 1, so the sizes run 1, 2, 3 and so on up to 8.
     */
    public final void setPointSize(int windowSizeX, int windowSizeY) {
        if (res == null) {
            return;
        }
        float pointSize = Math.max(windowSizeX, windowSizeY) / 
                ((res.x + res.y + res.z) / 3f);
       float sizeDelta = (pointSize - 1f) / 7f;
      
       // Only pAttr0 is checked: initialize creates all eight together, so one present means all
       // are.
       if (pAttr0 == null) {
            System.out.println("ERROR: PointCloudGroup: " +
                        "setPointSize: pAttr0 is null");
            return;
        }	
        // --------------------------------------------------------
		// CHANGE POINTSIZE
		// --------------------------------------------------------
		pAttr0.setPointSize(pointSize - sizeDelta * 7f);
        pAttr1.setPointSize(pointSize - sizeDelta * 6f);
        pAttr2.setPointSize(pointSize - sizeDelta * 5f);
        pAttr3.setPointSize(pointSize - sizeDelta * 4f);
        pAttr4.setPointSize(pointSize - sizeDelta * 3f);
        pAttr5.setPointSize(pointSize - sizeDelta * 2f);
        pAttr6.setPointSize(pointSize - sizeDelta * 1f);
        // The attribute objects are shared with the attached appearances, so these writes resize
        // points already on screen without rebuilding any geometry.
        pAttr7.setPointSize(pointSize);
 	}

    @Override
    protected void volumeDataListenerContentsChanged(
            VolumeDataEvent volumeDataEvent) {
        // The event's source is cast to VolumeDataModel; a null source skips destroyGroup but not
        // the rebuild.
        VolumeDataModel model = (VolumeDataModel) volumeDataEvent.getSource();
        if (MainData.DEBUG) {
            System.out.println(
                        "DEBUG: PointCloudGroup: " +
                        "contentsChanged: volumeDataModel =  " + model);
        }   
        if (MainData.DEBUG) {
            System.out.println(
                        "DEBUG: PointCloudGroup: " +
                        "contentsChanged: index0 =  " +
                        volumeDataEvent.getIndex0());
        }   
        if (MainData.DEBUG) {
            System.out.println(
                        "DEBUG: PointCloudGroup: " +
                        "contentsChanged: index1 =  " +
                        volumeDataEvent.getIndex1());
        }
        // destroyGroup runs before the rebuild because createGroup only adds band groups and never
        // removes old ones.
        if (model != null) {
            if (MainData.DEBUG) {
                System.out.println("DEBUG: PointCloudGroup: " +
                "contentsChanged: destroy current group.");
            }
            destroyGroup();
        }
        // The rebuild reads the model held by this group, not the event's source, and stops early
        // itself if no model is set or the cloud is hidden.
        createGroup();
    }

    @Override
    protected void volumeDataListenerPropertyChanged(
            VolumeDataEvent volumeDataEvent) {
        // The source is cast to VolumeProperties; it is read only for window sizes on a
        // "pointSize" change.
        VolumeProperties properties =
            (VolumeProperties) volumeDataEvent.getSource(); 
        String propertyName = volumeDataEvent.getPropertyName();
        if (MainData.DEBUG) {
            System.out.println(
                        "DEBUG: PointCloudGroup: " +
                        "propertyChanged: volumeDataModel =  " +
                        properties);
        }
        if (MainData.DEBUG) {
            System.out.println(
                        "DEBUG: PointCloudGroup: " +
                        "propertyChanged: propertyName =  " +
                        propertyName);
        }
        // "showPointCloud" builds without calling destroyGroup first, unlike a contents change,
        // and "hidePointCloud" only calls destroyGroup.
        if (propertyName.equals("showPointCloud")) {
            createGroup();
        } else if (propertyName.equals("hidePointCloud")) {
            destroyGroup();
        } else if (propertyName.equals("pointSize")) {
            // The window size comes from the properties and res from the last build, so a size
            // change made before the first build is ignored.
            setPointSize(properties.getWindowSizeX(),
                    properties.getWindowSizeY());
        } else if (MainData.DEBUG) {
            System.out.println(
                        "DEBUG: PointCloudGroup: " +
                        "propertyChanged: unknown propertyName =  " +
                        propertyName);
        }
    }
}
