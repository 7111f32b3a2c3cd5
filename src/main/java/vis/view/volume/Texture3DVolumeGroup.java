/*
 * Renders a voxel volume as a 3D RGBA texture sampled by a stack of viewer-facing quads, plus
 * three axis-aligned cut planes that share the same textured appearance. initialize builds that
 * shared Appearance once. createGroup reads the voxel resolution and builds the scene branch with
 * slices, cut planes and clip planes, then loadTexture fills the texture and sets the
 * texture-coordinate planes. Model transforms arrive through setTransform, which turns each one
 * into an inverse texture transform on unit 1, so the slices keep facing the viewer while the
 * sampled volume turns. The two listener methods reload voxels in place when the resolution is
 * unchanged, rebuild the branch when it differs, and toggle parts of the branch by property name.
 */
package vis.view.volume;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.ModelClip;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;
import javax.vecmath.Vector4f;

import vis.util.java3d.T3DListener;
import vis.util.java3d.T3DSender;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.TransformModel;
import vis.view.volumeio.VolumeFile;

/** Manages a 3d texture mapped volume data set.
 */

public class Texture3DVolumeGroup
  extends VolumeDataGroup
  implements T3DSender {

  /**
   * When true, createGroup adds six ModelClip planes that trim the oversized slice quads to the
   * volume box.
   */
  private static final boolean USE_CLIP_PLANES  = true;
  private static final boolean USE_SOFT_EDGES   = false;
  /**
   * When true, createGroup also builds a gradient texture on unit 0 through loadGradient.
   */
  private static final boolean USE_SHADING      = false;
  /**
   * Half-extent of the slice quads in each axis. It must exceed the half-diagonal of the ±0.5
   * volume box, about 0.87, so the slices still cover the whole box however the volume is turned.
   */
  private static final float SLICE_MIN_X        = -1.3f;
  private static final float SLICE_MAX_X        =  1.3f;
  private static final float SLICE_MIN_Y        = -1.3f;
  private static final float SLICE_MAX_Y        =  1.3f;
  private static final float SLICE_MIN_Z        = -1.3f;
  private static final float SLICE_MAX_Z        =  1.3f;

  /**
   * Current number of slice quads; -1 means no slice geometry, so the next positive count passed
   * to setNumPlanes always rebuilds it.
   */
  private int sliceNum = -1;
  /**
   * Distance between neighbouring slices, the slice span 2.6 divided by sliceNum.
   */
  private float sliceSpace = -1.0f;
  /**
   * Voxel resolution read by createGroup; it sizes the texture and is compared with new data to
   * decide between reloading and rebuilding.
   */
  private Tup3i res = null;
  
  /**
   * Holds every volume slice in one QuadArray and is rotated about the origin so its local +z
   * points at the viewer.
   */
  private OrientedShape3D planes = null;

  /**
   * When false, only one slice is drawn, so cut planes can be shown without the full volume.
   */
  private boolean showVolume = true;

  /**
   * Visibility flags for the cut-plane branch groups; the show handlers read them so that a branch
   * group that is already attached is not added a second time.
   */
  private boolean showCutPlaneX = false;
  private boolean showCutPlaneY = false;
  private boolean showCutPlaneZ = false;

  private QuadArray cutPlaneXQuadArray = null;
  private QuadArray cutPlaneYQuadArray = null;
  private QuadArray cutPlaneZQuadArray = null;

  /**
   * Textured quads of each cut plane, sampling the volume through the shared appearance.
   */
  private Shape3D cutPlaneXShape = null;
  private Shape3D cutPlaneYShape = null;
  private Shape3D cutPlaneZShape = null;

  /**
   * White outline shapes that reuse each cut plane's geometry to mark its edges.
   */
  private Shape3D cutPlaneXBorder = null;
  private Shape3D cutPlaneYBorder = null;
  private Shape3D cutPlaneZBorder = null;

  /**
   * Root of everything this class adds; createGroup attaches it to this group.
   */
  private BranchGroup branchGroup;
  /**
   * Detachable holders for each cut plane, so one plane can be hidden or shown without rebuilding
   * the rest.
   */
  private BranchGroup cutPlaneXBranchGroup;
  private BranchGroup cutPlaneYBranchGroup;
  private BranchGroup cutPlaneZBranchGroup;

  /**
   * Shared by the slices and all three cut planes; unit 1 holds the volume texture, and unit 0
   * holds the gradient when shading is on.
   */
  private Appearance appearance            = null;

  /**
   * Maps the ±0.5 eye-space box into the filled part of the texture; setTransform wraps the
   * inverse model transform with it and its inverse.
   */
  private Transform3D texCenter            = null;
  private Transform3D texCenterInv         = null;

  /**
   * One slice-sized image and its raster, reused for every z layer while copying voxels into ic3d.
   */
  private BufferedImage image            = null;
  private WritableRaster raster          = null;
  /**
   * Stacked images for the 3D texture; updateVolume fills it layer by layer and then hands it to
   * texture.
   */
  private ImageComponent3D ic3d          = null;
  private Texture3D texture              = null;

  /**
   * Builds the shared appearance at construction so that setTransform and createGroup can use it
   * at once.
   */
  public Texture3DVolumeGroup() {

    super();
    initialize();

  }

  /**
   * Applies t3d to the parent group and then sets texCenter · t3d⁻¹ · texCenterInv as the texture
   * transform of unit 1. The generated coordinates are first mapped back to the ±0.5 box,
   * inverse-transformed there, and mapped into texture space again, so the volume turns about its
   * own middle. texCenter is identity until loadTexture sets it.
   */
  public void setTransform(Transform3D t3d) {

    super.setTransform(t3d);

    // Starting from identity, the three multiplies yield texCenter · t3d⁻¹ · texCenterInv in that
    // order.
    Transform3D texTransform = new Transform3D();
    texTransform.mul(texCenter);
    texTransform.mulInverse(t3d);
    texTransform.mul(texCenterInv);

    // The unit states are read, edited and written back through the appearance, which relies on
    // the read and write capabilities set in initialize.
    TextureUnitState[] state = appearance.getTextureUnitState();
    TextureAttributes attr = state[1].getTextureAttributes();
    attr.setTextureTransform(texTransform);
    state[1].setTextureAttributes(attr);
    appearance.setTextureUnitState(state);

  }

  /**
   * Applies the model's current transform at once and then registers a listener, so every later
   * transform it dispatches reaches setTransform.
   */
  public void setTransformModel(TransformModel transformModel) {

    if (transformModel == null) {
      throw new IllegalArgumentException("transformModel is null");
    }

    this.transformModel = transformModel;
    setTransform(transformModel.getTransform());

    transformModel.addT3DListener(
    new T3DListener() {
      public void transformDispatched(Transform3D t3d) {
        setTransform(t3d);
	if (MainData.DEBUG)
	  System.out.println(
	    "DEBUG: TransforViewerGroup: Received t3d = "+t3d);
      }
    });

  }

  /**
   * Sets up blended transparency and two texture units. Unit 1 gets eye-linear generation of three
   * texture coordinates and a combine mode that takes both colour and alpha straight from its
   * texture. Unit 0 gets no attributes here.
   */
  private void initialize() {

    texCenter    = new Transform3D();
    texCenterInv = new Transform3D();

    // Blending lets the alpha of each slice, zero for black voxels, show the slices behind it.
    TransparencyAttributes ta = new TransparencyAttributes();
    ta.setTransparencyMode(TransparencyAttributes.BLENDED);

    // Eye-linear generation derives s, t and r from each vertex's eye-space position. These start
    // as identity planes and are replaced by loadTexture with scale and offset planes.
    TexCoordGeneration texGen = new TexCoordGeneration(
      TexCoordGeneration.EYE_LINEAR,
      TexCoordGeneration.TEXTURE_COORDINATE_3,
      new Vector4f(1.0f, 0.0f, 0.0f, 0.0f),
      new Vector4f(0.0f, 1.0f, 0.0f, 0.0f),
      new Vector4f(0.0f, 0.0f, 1.0f, 0.0f) );
    // Needed so that loadTexture can rewrite the planes after the appearance is built.
    texGen.setCapability(TexCoordGeneration.ALLOW_PLANE_WRITE);

    // Both units allow state reads and writes so that textures and attributes can be swapped
    // later, as updateVolume does.
    TextureUnitState[] state = new TextureUnitState[2];
    state[0] = new TextureUnitState();
    state[0].setCapability(TextureUnitState.ALLOW_STATE_WRITE);
    state[0].setCapability(TextureUnitState.ALLOW_STATE_READ);
    state[1] = new TextureUnitState();
    state[1].setCapability(TextureUnitState.ALLOW_STATE_WRITE);
    state[1].setCapability(TextureUnitState.ALLOW_STATE_READ);

    // ALLOW_TRANSFORM_WRITE lets setTransform change the texture transform on these attributes.
    TextureAttributes ta0 = new TextureAttributes();
    ta0.setCapability(TextureAttributes.ALLOW_TRANSFORM_WRITE);
    // REPLACE with source 0 set to the texture colour makes the sampled texel the output colour;
    // the source-1 setting is unused by REPLACE.
    ta0.setTextureMode(TextureAttributes.COMBINE);
    ta0.setCombineRgbMode(TextureAttributes.COMBINE_REPLACE);
    ta0.setCombineRgbSource(0, TextureAttributes.COMBINE_TEXTURE_COLOR);
    ta0.setCombineRgbSource(1, TextureAttributes.COMBINE_PREVIOUS_TEXTURE_UNIT_STATE);
    ta0.setCombineRgbFunction(0, TextureAttributes.COMBINE_SRC_COLOR);
    ta0.setCombineRgbFunction(1, TextureAttributes.COMBINE_SRC_COLOR);
    // Alpha is replaced the same way, so the voxel alpha drives blending directly.
    ta0.setCombineAlphaMode(TextureAttributes.COMBINE_REPLACE);
    ta0.setCombineAlphaSource(0, TextureAttributes.COMBINE_TEXTURE_COLOR);
    ta0.setCombineAlphaFunction(0, TextureAttributes.COMBINE_SRC_ALPHA);
    state[1].setTextureAttributes(ta0);
    state[1].setTexCoordGeneration(texGen);

    appearance = new Appearance();
    appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
    appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);
    appearance.setTransparencyAttributes(ta);
    appearance.setTextureUnitState(state);

  }

  /**
   * Copies the visibility flags first because createGroup reads them while building the branch.
   * The branch is always built, then torn down again if the 3D texture is hidden. Throws
   * IllegalArgumentException on null.
   */
  public void setVolumeProperties(VolumeProperties volumeProperties) {

    if (volumeProperties == null)
      throw new IllegalArgumentException(
        "ERROR: volumeProperties is null");

    showVolume = volumeProperties.getShowVolume();
    showCutPlaneX = volumeProperties.getShowCutPlaneX();
    showCutPlaneY = volumeProperties.getShowCutPlaneY();
    showCutPlaneZ = volumeProperties.getShowCutPlaneZ();

    // Stores the model in the parent class, where createGroup and destroyGroup find it as
    // volumeDataModel.
    super.setVolumeDataModel(volumeProperties);
    createGroup();

    if (!volumeProperties.getShowTexture3D())
      destroyGroup();

  }

  /**
   * Builds the whole branch: slices, cut planes with borders, optional clip planes, then the
   * texture. It logs and returns without building anything if no model is set or reading the
   * resolution throws. Cut-plane branch groups are attached only for the flags that are set, and
   * the slice count depends on showVolume.
   */
  protected void createGroup() {

    if (volumeDataModel == null) {
      System.out.println(
	"ERROR: Texture3DVolumeGroup: "+
        "createGroup: volumeDataModel is null");
      return;
    }

    // The model is assumed to be a VolumeProperties; the texture loaders need its file and filter
    // settings.
    VolumeProperties volumeProperties =
      (VolumeProperties)volumeDataModel;

    // Retrieve voxel resolution of data set.
    try {
      res = volumeDataModel.getDataRes();
    }
    catch (Exception ex) {
      System.out.println(
        "ERROR: Texture3DVolumeGroup: "+
        "createGroup: exception: "+ex);
      return;
    }

    if (MainData.DEBUG)
      System.out.println("DEBUG: Texture3DVolumeGroup: "+
                         "createGroup: res = "+res);
  
    // ALLOW_GEOMETRY_WRITE lets setNumPlanes swap the slice QuadArray while the shape is live.
    planes = new OrientedShape3D();
    planes.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    planes.setRotationPoint(new Point3f(0.0f, 0.0f, 0.0f));
    // ROTATE_ABOUT_POINT about the origin keeps the slice stack centred on the volume while it
    // turns to face the viewer.
    planes.setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
    planes.setAppearance(appearance);

    // Each cut plane uses the textured appearance, so it shows the voxels lying on its plane;
    // setCutPlaneX/Y/Z below supply its real geometry.
    cutPlaneXShape = new Shape3D();
    cutPlaneXShape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    cutPlaneXShape.setGeometry(cutPlaneXQuadArray);
    cutPlaneXShape.setAppearance(appearance);

    cutPlaneYShape = new Shape3D();
    cutPlaneYShape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    cutPlaneYShape.setGeometry(cutPlaneYQuadArray);
    cutPlaneYShape.setAppearance(appearance);

    cutPlaneZShape = new Shape3D();
    cutPlaneZShape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    cutPlaneZShape.setGeometry(cutPlaneZQuadArray);
    cutPlaneZShape.setAppearance(appearance);

    // appearance for cut plane border.
    Appearance borderAppearance = new Appearance();
    // The outline is drawn in white, as lines, with no culling, so both sides of a cut plane show
    // their border.
    ColoringAttributes borderColoringAttributes =
      new ColoringAttributes();
    borderColoringAttributes.setCapability(
      ColoringAttributes.ALLOW_COLOR_WRITE);
    borderColoringAttributes.setColor(
      new Color3f(1.0f, 1.0f, 1.0f));
    PolygonAttributes borderPolygonAttributes =
      new PolygonAttributes(
	PolygonAttributes.POLYGON_LINE,
	PolygonAttributes.CULL_NONE,
	0f);
    borderAppearance.setColoringAttributes(borderColoringAttributes);
    borderAppearance.setPolygonAttributes(borderPolygonAttributes);

    cutPlaneXBorder = new Shape3D();
    cutPlaneXBorder.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    cutPlaneXBorder.setAppearance(borderAppearance);
    // Must run after both cutPlaneXShape and cutPlaneXBorder exist, because it sets the geometry
    // on both; the same holds for Y and Z below.
    setCutPlaneX(0.0f);

    cutPlaneYBorder = new Shape3D();
    cutPlaneYBorder.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    cutPlaneYBorder.setAppearance(borderAppearance);
    setCutPlaneY(0.0f);

    cutPlaneZBorder = new Shape3D();
    cutPlaneZBorder.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    cutPlaneZBorder.setAppearance(borderAppearance);
    setCutPlaneZ(0.0f);

    // Each cut plane's shape and border go under one TransformGroup inside its own detachable
    // BranchGroup.
    TransformGroup transformGroup;
    transformGroup = new TransformGroup();
    transformGroup.addChild(cutPlaneXShape);
    transformGroup.addChild(cutPlaneXBorder);

    cutPlaneXBranchGroup = new BranchGroup();
    cutPlaneXBranchGroup.addChild(transformGroup);
    cutPlaneXBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);

    transformGroup = new TransformGroup();
    transformGroup.addChild(cutPlaneYShape);
    transformGroup.addChild(cutPlaneYBorder);

    cutPlaneYBranchGroup = new BranchGroup();
    cutPlaneYBranchGroup.addChild(transformGroup);
    cutPlaneYBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);

    transformGroup = new TransformGroup();
    transformGroup.addChild(cutPlaneZShape);
    transformGroup.addChild(cutPlaneZBorder);

    cutPlaneZBranchGroup = new BranchGroup();
    cutPlaneZBranchGroup.addChild(transformGroup);
    cutPlaneZBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);

    // The children capabilities let the property handler attach and detach cut-plane groups after
    // the branch is live.
    branchGroup = new BranchGroup();
    branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
    branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    branchGroup.addChild(planes);

    // Only the cut planes flagged as visible start attached; later show and hide events add or
    // detach the rest.
    if (showCutPlaneX)
      branchGroup.addChild(cutPlaneXBranchGroup);
    if (showCutPlaneY)
      branchGroup.addChild(cutPlaneYBranchGroup);
    if (showCutPlaneZ)
      branchGroup.addChild(cutPlaneZBranchGroup);

    // Cut as close to the corner as possible and still have
    // a good sampling of the volume.
    int sliceNum = (int)(0.5+Math.sqrt((res.x*res.x) +
                                       (res.y*res.y) +
                                       (res.z*res.z)));

    // When hidden, the volume shrinks to one slice rather than being removed. The sliceNum on the
    // previous line is a local and does not change the field.
    if (showVolume)
      setNumPlanes(sliceNum);
    else
      setNumPlanes(1);

    if (USE_CLIP_PLANES) {
      // The clip planes turn this:
      //
      //      _+__
      //    _+_  |
      //  _+_  |_|
      // |_|__|
      //
      // into this:
      //
      //   |+|__
      //   |    |
      //   |____|

      boolean[] scopeEnabled = new boolean[6];
      for (int i = 0; i < 6; ++i)
        scopeEnabled[i] = true;

      Vector4d[] clipPlane = new Vector4d[6];
      // Each offset puts a plane half a voxel inside the ±0.5 box on its axis. For res.y = 64 the
      // offset is −0.5 + 0.0078125 = −0.4921875, so the y planes sit at y = ±0.4921875.
      double rOffset = - 0.5 + 0.5 / res.y;
      double sOffset = - 0.5 + 0.5 / res.x;
      double tOffset = - 0.5 + 0.5 / res.z;
      // Each pair shares one offset with opposite normals, which places its zero set at +offset
      // and at −offset on that axis.
      clipPlane[0] = new Vector4d(0.0, -1.0, 0.0, rOffset);
      clipPlane[1] = new Vector4d(0.0, +1.0, 0.0, rOffset);
      clipPlane[2] = new Vector4d(-1.0, 0.0, 0.0, sOffset);
      clipPlane[3] = new Vector4d(+1.0, 0.0, 0.0, sOffset);
      clipPlane[4] = new Vector4d(0.0, 0.0, -1.0, tOffset);
      clipPlane[5] = new Vector4d(0.0, 0.0, +1.0, tOffset);

      // The infinite bounds let the clip reach the whole branch wherever it sits; the scope limits
      // it to branchGroup's contents.
      BoundingSphere bounds = new BoundingSphere(
        new Point3d(0.0, 0.0, 0.0), Double.POSITIVE_INFINITY);

      ModelClip clip = new ModelClip(clipPlane, scopeEnabled);
      clip.setInfluencingBounds(bounds);
      clip.addScope(branchGroup);
      branchGroup.addChild(clip);
    }

    // The texture is loaded only after the branch is attached, and loadTexture also sets the
    // texture-coordinate planes from res.
    this.addChild(branchGroup);
    
    loadTexture(volumeProperties);
    if (USE_SHADING)
      loadGradient(volumeProperties);

  }

  /**
   * Logs and returns if no model is set; otherwise it drops the shape references and hands the
   * rest to the parent class.
   */
  protected void destroyGroup() {

    if (volumeDataModel == null) {
      System.out.println(
	"ERROR: Texture3DVolumeGroup: destroyGroup: "+
        "volumeDataModel is null");
      return;
    }

    VolumeProperties volumeProperties =
      (VolumeProperties)volumeDataModel;

    // Resetting sliceNum to -1 makes the next setNumPlanes rebuild the slices even if the count is
    // the same as before.
    planes = null;
    sliceNum = -1;

    cutPlaneXShape = null;
    cutPlaneYShape = null;
    cutPlaneZShape = null;

    cutPlaneXBorder = null;
    cutPlaneYBorder = null;
    cutPlaneZBorder = null;

    super.destroyGroup();

  }

  /**
   * Sizes a power-of-two RGBA 3D texture to hold res, fills it through updateVolume, then sets
   * texCenter and the texture-coordinate planes so that the ±0.5 eye box maps onto the filled
   * texels.
   */
  private void loadTexture(VolumeProperties volumeProperties) {

    Tup3i texDim = new Tup3i(res);

    // Round each dimension up to a power of 2.
    int i = 1;
    // Decrementing first makes exact powers stay put: 64 becomes 63 and halves six times, giving
    // 64, while 100 becomes 99 and halves seven times, giving 128. A size of 1 or less gives 1.
    for (--texDim.x; (texDim.x > 0); texDim.x /= 2)
      i *= 2;
    texDim.x = i;

    i = 1;
    for (--texDim.y; (texDim.y > 0); texDim.y /= 2)
      i *= 2;
    texDim.y = i;

    i = 1;
    for (--texDim.z; (texDim.z > 0); texDim.z /= 2)
      i *= 2;
    texDim.z = i;

    if (MainData.DEBUG) {
      System.out.println("DEBUG: Texture3DVolumeGroup: "+
                         "loadTexture: "+"binRes = "+
                         texDim.x+" "+texDim.y+" "+texDim.z);
    }

    // RGBA at the base level only, with clamped edges and linear filtering, so samples near the
    // border reuse edge texels rather than wrapping.
    texture = new Texture3D(
    Texture.BASE_LEVEL,
    Texture.RGBA,
    texDim.x, texDim.y, texDim.z);
    texture.setBoundaryModeS(Texture.CLAMP);
    texture.setBoundaryModeT(Texture.CLAMP);
    texture.setBoundaryModeR(Texture.CLAMP);
    texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
    texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);

    // ARGB is the format whose four raster samples updateVolume writes as red, green, blue and
    // alpha.
    image = new BufferedImage(texDim.x, texDim.y,
      BufferedImage.TYPE_INT_ARGB);
    raster = image.getRaster();

    ic3d = new ImageComponent3D(
      ImageComponent.FORMAT_RGBA, texDim.x, texDim.y, texDim.z);

    // This must run before the coordinate planes below are set; it needs texture, image, raster
    // and ic3d in place.
    updateVolume(volumeProperties);

    // scale is the used fraction of each texture dimension. With res (100,100,50) in a
    // (128,128,64) texture, scale is 0.78125 on each axis and center is (0.390625, 0.609375,
    // 0.390625), so x in ±0.5 maps to s in [0, 0.78125] and y in ±0.5 maps to t in [0.21875, 1].
    Vector3f center = new Vector3f(0.5f*res.x/texDim.x,
                                   1.0f-0.5f*res.y/texDim.y,
                                   0.5f*res.z/texDim.z);
    Vector3d scale =  new Vector3d((double)res.x/texDim.x,
                                   (double)res.y/texDim.y,
                                   (double)res.z/texDim.z);

    // setScale after setTranslation keeps the translation, giving the map p ↦ scale·p + center.
    texCenter.setTranslation(center);
    texCenter.setScale(scale);
    texCenterInv.invert(texCenter);

    // The planes apply the same scale and center as texCenter, so the generated coordinates match
    // before any model transform is applied.
    TexCoordGeneration texGen =
      appearance.getTextureUnitState(1).getTexCoordGeneration();
    texGen.setPlaneS(new Vector4f((float)scale.x, 0.0f, 0.0f,
      center.x));
    texGen.setPlaneT(new Vector4f(0.0f, (float)scale.y, 0.0f,
      center.y));
    texGen.setPlaneR(new Vector4f(0.0f, 0.0f, (float)scale.z,
      center.z));

  }

  /**
   * Copies the current voxels into the texture image one z layer at a time. It detaches the
   * texture from unit 1 while it writes and attaches it again at the end. If the file or its voxel
   * data is missing, it logs and returns before touching the texture.
   */
  private void updateVolume(VolumeProperties volumeProperties)  {

    // Copy the rgba voxel data into the 3d texture image.
    int[] pixel = new int[4];
    byte[] bytes = new byte[4];

    VolumeFile volumeFile = volumeProperties.getVolumeFile();

    if (volumeFile == null) {
      System.out.println("ERROR: Texture3DVolumeGroup: "+
        "loadTexture: volumeFile is null");
      return;
    }
    
    VoxelData voxelData = null;

    // With filtering on, the file is filtered with the current settings before the filtered data
    // is read; otherwise the reduced data is used.
    if (volumeProperties.getFilterEnabled()) {
      volumeFile.filter(volumeProperties);
      voxelData = volumeFile.getFilterVoxelData();
    }
    else
      voxelData = volumeFile.getReduceVoxelData();

    if (voxelData == null) {
      System.out.println("ERROR: Texture3DVolumeGroup: "+
        "loadTexture: voxelData is null");
      return;
    }

    TextureUnitState textureState =
      appearance.getTextureUnitState(1);
    // The texture stays detached from unit 1 until it has been fully rewritten.
    textureState.setTexture(null);

    int fieldNum = voxelData.getNumFields();
    // The voxel layout has x slowest and z fastest, with fieldNum entries per voxel. For res
    // (4,3,2) and fieldNum 1, stride0 is 6 and stride1 is 2, so voxel (1,2,1) is at index 1 + 6 +
    // 4 = 11.
    int stride0 = res.y * res.z * fieldNum;
    int stride1 = res.z * fieldNum;

    for (int k = 0; k < res.z; ++k) {

      int k1 = k * fieldNum;

      for (int i = 0; i < res.x; ++i) {

        // i1 is the index of voxel (i, 0, k); adding j·stride1 reaches row j.
        int i1 = k1 + i * stride0;
        int j2 = res.y;

        for (int j = 0; j < res.y; ++j) {

          // j2 runs from res.y−1 down to 0, flipping rows so that voxel y grows upward in the
          // image; center.y in loadTexture assumes this layout.
          --j2;
          int m = i1 + j * stride1;
          voxelData.getRGBAVoxel(m, bytes);

          // Black voxels are fully transparent.
          if (bytes[0] == 0 && bytes[1] == 0
           && bytes[2] == 0)
            bytes[3] = 0;

          // Masking turns the signed bytes into 0..255 sample values.
          pixel[0] = bytes[0] & 0xff;
          pixel[1] = bytes[1] & 0xff;
          pixel[2] = bytes[2] & 0xff;
          pixel[3] = bytes[3] & 0xff;
  
          // Only the res.x by res.y corner of the image is written; the padding texels keep the
          // values they already hold.
          raster.setPixel(i, j2, pixel);
  
        }

      }

      // The finished layer is stored as depth k of the 3D image before the next layer overwrites
      // the shared image.
      ic3d.set(k, image);

    }

    // The texture is attached again only after every layer has been filled.
    texture.setImage(0, ic3d);
    textureState.setTexture(texture);

  }

  /**
   * Builds an RGB 3D texture of alpha gradients, using the same power-of-two sizing as
   * loadTexture, and puts it on unit 0. It reads the voxel data without running the filter first,
   * and logs and returns if the file or data is missing.
   */
  private void loadGradient(VolumeProperties volumeProperties) {

    Tup3i dim = new Tup3i(res);

    // Round each dimension up to a power of 2.
    int i = 1;
    for (--dim.x; (dim.x > 0); dim.x /= 2)
      i *= 2;
    dim.x = i;
    i = 1;
    for (--dim.y; (dim.y > 0); dim.y /= 2)
      i *= 2;
    dim.y = i;
    i = 1;
    for (--dim.z; (dim.z > 0); dim.z /= 2)
      i *= 2;
    dim.z = i;

    VolumeFile volumeFile = volumeProperties.getVolumeFile();

    if (volumeFile == null) {
      System.out.println("ERROR: Texture3DVolumeGroup: "+
                         "loadGradient: volumeFile is null");
      return;
    }
    
    VoxelData voxelData = null;

    if (volumeProperties.getFilterEnabled())
      voxelData = volumeFile.getFilterVoxelData();
    else
      voxelData = volumeFile.getReduceVoxelData();

    if (voxelData == null) {
      System.out.println("ERROR: Texture3DVolumeGroup: "+
                         "loadGradient: voxelData is null");
      return;
    }

    // The texture, image and ic3d here are locals that hide the fields, so the volume texture on
    // unit 1 is left untouched.
    Texture3D texture = new Texture3D(
    Texture.BASE_LEVEL, Texture.RGB,
    dim.x, dim.y, dim.z);
    texture.setBoundaryModeS(Texture.CLAMP);
    texture.setBoundaryModeT(Texture.CLAMP);
    texture.setBoundaryModeR(Texture.CLAMP);
    texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
    texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);

    BufferedImage image = new BufferedImage(dim.x, dim.y,
                              BufferedImage.TYPE_INT_RGB);
    ImageComponent3D ic3d =
      new ImageComponent3D(ImageComponent.FORMAT_RGB,
                     dim.x, dim.y, dim.z);

    computeGradient(voxelData, image, ic3d);

    texture.setImage(0, ic3d);

    TextureUnitState textureState =
      appearance.getTextureUnitState(0);
    textureState.setTexture(texture);

  }

  /**
   * Computes central differences of voxel alpha over the interior voxels, then maps each gradient
   * into RGB around 127. A first pass collects the vectors and their largest length; a second pass
   * scales them by 127/maxLength and writes them out, so the longest gradient reaches 0 or 254 on
   * its axis.
   */
  void computeGradient(VoxelData voxelData,
                       BufferedImage image,
                       ImageComponent3D ic3d) {

    float maxLength = 0.0f;
    Tup3i pos = new Tup3i();
    // One vector per interior voxel, since the outer layer has no neighbour on one side and is
    // skipped.
    Vector3f[] vector =
      new Vector3f[(res.x-2) * (res.y-2) * (res.z-2)];
    byte[] bytesXMinus = new byte[4];
    byte[] bytesXPlus  = new byte[4];
    byte[] bytesYMinus = new byte[4];
    byte[] bytesYPlus  = new byte[4];
    byte[] bytesZMinus = new byte[4];
    byte[] bytesZPlus  = new byte[4];

    // m counts interior voxels in z, y, x nesting order; the second pass walks the same order, so
    // each m refers to the same voxel in both passes.
    int m = 0;
    for (int k = 1; k < res.z-1; ++k)
      for (int j = 1; j < res.y-1; ++j)
        for (int i = 1; i < res.x-1; ++i, ++m) {
          // Note: (0,0,0) is top left corner of image
          pos.x = i-1;
          // The y index is flipped, and the y neighbours are one below and one above this flipped
          // row.
          pos.y = res.y-2-j;
          pos.z = k;
          voxelData.getRGBAVoxel(pos, bytesXMinus);
          pos.x = i+1;
          pos.y = res.y-2-j;
          pos.z = k;
          voxelData.getRGBAVoxel(pos, bytesXPlus);
          pos.x = i;
          pos.y = res.y-3-j;
          pos.z = k;
          voxelData.getRGBAVoxel(pos, bytesYMinus);
          pos.x = i;
          pos.y = res.y-1-j;
          pos.z = k;
          voxelData.getRGBAVoxel(pos, bytesYPlus);
          pos.x = i;
          pos.y = res.y-2-j;
          pos.z = k-1;
          voxelData.getRGBAVoxel(pos, bytesZMinus);
          pos.x = i;
          pos.y = res.y-2-j;
          pos.z = k+1;
          voxelData.getRGBAVoxel(pos, bytesZPlus);

          // Each component is the alpha of the plus neighbour minus the alpha of the minus
          // neighbour, ranging from −255 to 255.
          vector[m] = new Vector3f(
            (bytesXPlus[3] & 0xff) -
            (bytesXMinus[3] & 0xff),
            (bytesYPlus[3] & 0xff) -
            (bytesYMinus[3] & 0xff),
            (bytesZPlus[3] & 0xff) -
            (bytesZMinus[3] & 0xff));

          float length = vector[m].length();
          if (length > maxLength)
            maxLength = length;

        }

    // Example: with maxLength 20 and a gradient of (10, 0, 0), scale is 6.35 and the colour
    // becomes (190.5, 127, 127).
    float scale = 127.0f/maxLength;
    Vector3f add = new Vector3f(127.0f, 127.0f, 127.0f);
    WritableRaster raster = image.getRaster();

    m = 0;
    for (int k = 1; k < res.z-1; ++k) {
      for (int j = 1; j < res.y-1; ++j) {
        for (int i = 1; i < res.x-1; ++i, ++m) {
          // scaleAdd sets the vector to scale·vector + add in place, shifting the signed gradient
          // into the 0..254 sample range.
          vector[m].scaleAdd(scale, add);
          raster.setSample(i, j, 0, vector[m].x);
          raster.setSample(i, j, 1, vector[m].y);
          raster.setSample(i, j, 2, vector[m].z);
        }
      }
      // Each finished z layer is copied into ic3d at depth k before the next layer is written.
      ic3d.set(k, image);
    }

  }

  /**
   * Replaces the slice geometry with num quads spaced evenly across the ±1.3 z range. It does
   * nothing when num is not positive or equals the current count, and it needs planes to have been
   * built by createGroup.
   */
  private void setNumPlanes(int num) {

    // Return if number of planes has not changed.
    if (num <= 0 || num == sliceNum)
      return;

    sliceNum = num;

    // For example, 111 slices give a spacing of 2.6 / 111 ≈ 0.0234.
    sliceSpace = (SLICE_MAX_Z-SLICE_MIN_Z)/sliceNum;

    if (MainData.DEBUG)
      System.out.println("DEBUG: Texture3DVolumeGroup: "+
        "setNumPlanes: num = "+sliceNum);
    QuadArray planesQuadArray = new QuadArray(
      4*sliceNum, QuadArray.COORDINATES);
    // The x and y corners are written once; only the z entries change for each slice.
    float[] zCoord = new float[4*3];

    // The corners run counterclockwise seen from +z, so each quad's front faces the viewer once
    // the shape aligns its +z with the viewer.
    zCoord[ 0] = SLICE_MAX_X;
    zCoord[ 1] = SLICE_MIN_Y;
    zCoord[ 3] = SLICE_MAX_X;
    zCoord[ 4] = SLICE_MAX_Y;
    zCoord[ 6] = SLICE_MIN_X;
    zCoord[ 7] = SLICE_MAX_Y;
    zCoord[ 9] = SLICE_MIN_X;
    zCoord[10] = SLICE_MIN_Y;

    for (int i = 0; i < sliceNum; ++i) {
      // Slices start at −1.3 and stop one spacing short of +1.3, listed from far to near as seen
      // by the viewer, the order back-to-front blending needs.
      float z = SLICE_MIN_Z + (sliceSpace*i);
      zCoord[ 2] = z;
      zCoord[ 5] = z;
      zCoord[ 8] = z;
      zCoord[11] = z;
      // Each slice fills the next four vertices of the array.
      planesQuadArray.setCoordinates(4*i, zCoord);
    }

    // Set the transparent polygon plane geometry.
    planes.setGeometry(planesQuadArray);
  
  }

  /**
   * Builds two coincident quads at x spanning the ±0.5 box in y and z, wound in opposite
   * directions so that one of them faces the viewer from either side. The same array is set on the
   * textured shape and on its border. Both shapes must already exist, so this works only between
   * createGroup and destroyGroup.
   */
  public final void setCutPlaneX(float x) {

    if (MainData.DEBUG)
      System.out.println("DEBUG: Texture3DVolumeGroup: "+
                         "setCutPlaneX: cutPlane = "+x);

    // A new array is built on every call, so the shapes keep whatever geometry they were last
    // given.
    QuadArray cutPlaneXQuadArray = new QuadArray(
      4*2, QuadArray.COORDINATES);

    // The ±0.5 extents match the box the clip planes keep.
    double yMin = -0.5f;
    double yMax = +0.5f;
    double zMin = -0.5f;
    double zMax = +0.5f;

    // (back face)
    double[] xCoord = new double[4*2*3];
    xCoord[ 0*3+0] = x;
    xCoord[ 0*3+1] = yMin;
    xCoord[ 0*3+2] = zMin;
    xCoord[ 1*3+0] = x;
    xCoord[ 1*3+1] = yMin;
    xCoord[ 1*3+2] = zMax;
    xCoord[ 2*3+0] = x;
    xCoord[ 2*3+1] = yMax;
    xCoord[ 2*3+2] = zMax;
    xCoord[ 3*3+0] = x;
    xCoord[ 3*3+1] = yMax;
    xCoord[ 3*3+2] = zMin;

    // (front face)
    xCoord[ 4*3+0] = x;
    // Same corners as the first quad in reverse order, so this one faces the other way.
    xCoord[ 4*3+1] = yMin;
    xCoord[ 4*3+2] = zMin;
    xCoord[ 5*3+0] = x;
    xCoord[ 5*3+1] = yMax;
    xCoord[ 5*3+2] = zMin;
    xCoord[ 6*3+0] = x;
    xCoord[ 6*3+1] = yMax;
    xCoord[ 6*3+2] = zMax;
    xCoord[ 7*3+0] = x;
    xCoord[ 7*3+1] = yMin;
    xCoord[ 7*3+2] = zMax;

    // Texture coordinates are not stored; eye-linear generation samples the voxels lying at this
    // x.
    cutPlaneXQuadArray.setCoordinates(0, xCoord);

    // The textured plane and its outline share one array, so the border always follows the plane.
    cutPlaneXShape.setGeometry(cutPlaneXQuadArray);
    cutPlaneXBorder.setGeometry(cutPlaneXQuadArray);

  }

  /**
   * Same construction as setCutPlaneX with y held fixed: two opposite-wound quads over the ±0.5
   * box in x and z, set on both the shape and its border.
   */
  public final void setCutPlaneY(float y) {

    if (MainData.DEBUG)
      System.out.println("DEBUG: Texture3DVolumeGroup: "+
                         "setCutPlaneY: cutPlane = "+y);

    // Built fresh on every call and handed to both shapes below.
    QuadArray cutPlaneYQuadArray = new QuadArray(
      4*2, QuadArray.COORDINATES);

    double xMin = -0.5f;
    double xMax = +0.5f;
    double zMin = -0.5f;
    double zMax = +0.5f;

    // (back face)
    double yCoord[] = new double[4*2*3];
    // This winding faces −y; the second quad reverses it to face +y.
    yCoord[ 0*3+0] = xMin;
    yCoord[ 0*3+1] = y;
    yCoord[ 0*3+2] = zMin;
    yCoord[ 1*3+0] = xMax;
    yCoord[ 1*3+1] = y;
    yCoord[ 1*3+2] = zMin;
    yCoord[ 2*3+0] = xMax;
    yCoord[ 2*3+1] = y;
    yCoord[ 2*3+2] = zMax;
    yCoord[ 3*3+0] = xMin;
    yCoord[ 3*3+1] = y;
    yCoord[ 3*3+2] = zMax;

    // (front face)
    yCoord[ 4*3+0] = xMin;
    // Reversed corner order, so this quad faces +y.
    yCoord[ 4*3+1] = y;
    yCoord[ 4*3+2] = zMin;
    yCoord[ 5*3+0] = xMin;
    yCoord[ 5*3+1] = y;
    yCoord[ 5*3+2] = zMax;
    yCoord[ 6*3+0] = xMax;
    yCoord[ 6*3+1] = y;
    yCoord[ 6*3+2] = zMax;
    yCoord[ 7*3+0] = xMax;
    yCoord[ 7*3+1] = y;
    yCoord[ 7*3+2] = zMin;

    cutPlaneYQuadArray.setCoordinates(0, yCoord);

    cutPlaneYShape.setGeometry(cutPlaneYQuadArray);
    cutPlaneYBorder.setGeometry(cutPlaneYQuadArray);

  }

  /**
   * Like the other cut planes, except that the second, reverse-wound quad sits 0.1 behind the
   * first in z rather than in the same plane.
   */
  public final void setCutPlaneZ(float z) {

    if (MainData.DEBUG)
      System.out.println("DEBUG: Texture3DVolumeGroup: "+
                         "setCutPlaneZ: cutPlane = "+z);

    // Built fresh on every call and handed to both shapes below.
    QuadArray cutPlaneZQuadArray = new QuadArray(
      4*2, QuadArray.COORDINATES);

    double xMin = -0.5f;
    double xMax = +0.5f;
    double yMin = -0.5f;
    double yMax = +0.5f;

    // Z Shape
    // (front face)
    double[] zCoord = new double[4*2*3];
    // This first quad is counterclockwise seen from +z, so it faces +z.
    zCoord[ 0*3+0] = xMin;
    zCoord[ 0*3+1] = yMin;
    zCoord[ 0*3+2] = z;
    zCoord[ 1*3+0] = xMax;
    zCoord[ 1*3+1] = yMin;
    zCoord[ 1*3+2] = z;
    zCoord[ 2*3+0] = xMax;
    zCoord[ 2*3+1] = yMax;
    zCoord[ 2*3+2] = z;
    zCoord[ 3*3+0] = xMin;
    zCoord[ 3*3+1] = yMax;
    zCoord[ 3*3+2] = z;

    // The opposite-facing quad is placed 0.1 lower in z; with z = 0.2 it lies at z = 0.1.
    double zBack = z - 0.1;

    // (back face)
    zCoord[ 4*3+0] = xMin;
    // Reversed corner order, so this quad faces −z.
    zCoord[ 4*3+1] = yMin;
    zCoord[ 4*3+2] = zBack;
    zCoord[ 5*3+0] = xMin;
    zCoord[ 5*3+1] = yMax;
    zCoord[ 5*3+2] = zBack;
    zCoord[ 6*3+0] = xMax;
    zCoord[ 6*3+1] = yMax;
    zCoord[ 6*3+2] = zBack;
    zCoord[ 7*3+0] = xMax;
    zCoord[ 7*3+1] = yMin;
    zCoord[ 7*3+2] = zBack;

    // Texture coordinates come from eye-linear generation, as for the other cut planes.
    cutPlaneZQuadArray.setCoordinates(0, zCoord);

    cutPlaneZShape.setGeometry(cutPlaneZQuadArray);
    cutPlaneZBorder.setGeometry(cutPlaneZQuadArray);

  }

  /**
   * Handles new voxel content. If the resolution equals res, only the texture is refilled;
   * otherwise the branch is destroyed and rebuilt if the 3D texture is shown. Then the slice count
   * is set from the properties, or to one slice when the volume is hidden. It logs and returns if
   * reading the resolution throws or res was never set.
   */
  protected
    void volumeDataListenerContentsChanged(VolumeDataEvent ev) {

    // The event source is taken to be the VolumeProperties model.
    VolumeProperties volumeProperties =
      (VolumeProperties)ev.getSource();
    if (MainData.DEBUG)
      System.out.println(
	"DEBUG: Texture3DVolumeGroup: contentsChanged: "+
        "volumeDataModel =  "+volumeProperties);
    if (MainData.DEBUG)
      System.out.println(
	"DEBUG: Texture3DVolumeGroup: contentsChanged: "+
        "index0 =  "+ev.getIndex0());
    if (MainData.DEBUG)
      System.out.println(
	"DEBUG: Texture3DVolumeGroup: contentsChanged: "+
        "index1 =  "+ev.getIndex1());

    if (volumeProperties != null) {

      // Retrieve voxel resolution of data set.
      Tup3i res2 = null;
      try {
        res2 = volumeProperties.getDataRes();
      }
      catch (Exception ex) {
         System.out.println("ERROR: Texture3DVolumeGroup: "+
                            "volumeDataListenerContentsChanged: "+
                            "exception: "+ex);
         return;
      }

      // res is null when createGroup never got past reading the resolution, so there is nothing to
      // compare against.
      if (res == null) {
        System.out.println(
	  "ERROR: Texture3DVolumeGroup: "+
          "volumeDataListenerContentsChanged: res is null:");
        return;
      }

      // Same size means the texture, image and geometry can be reused, so only the voxels are
      // copied again.
      if (res.x == res2.x && res.y == res2.y && res.z == res2.z)
        updateVolume(volumeProperties);
      else {
        // Resolution changed, so rebuild the scene graph.
        if (MainData.DEBUG)
          System.out.println(
	    "DEBUG: Texture3DVolumeGroup: contentsChanged: "+
	    "destroy current group.");
        destroyGroup();
        // The branch is rebuilt only if the 3D texture is to be shown; otherwise it stays
        // destroyed.
        if (volumeProperties.getShowTexture3D())
          createGroup();
      }

    }

    // This runs after any rebuild, so the model's slice count replaces the diagonal default set by
    // createGroup.
    if (volumeProperties.getShowTexture3D()) {
      if (showVolume)
        setNumPlanes(volumeProperties.getNumPlanes());
      else
        setNumPlanes(1);
    }

  }

  /**
   * Dispatches on the event's property name. Show events build or attach parts, hide events
   * destroy or detach them, and value events move cut planes or change the slice count; unknown
   * names are only logged in debug mode.
   */
  protected
    void volumeDataListenerPropertyChanged(VolumeDataEvent ev) {

    VolumeProperties volumeProperties =
      (VolumeProperties)ev.getSource();
    // The names are compared with equals, so a null name would throw before any branch is taken.
    String propertyName = ev.getPropertyName();

    if (MainData.DEBUG)
      System.out.println(
	"DEBUG: Texture3DVolumeGroup: propertyChanged: "+
        "volumeDataModel =  "+volumeProperties);
    if (MainData.DEBUG)
      System.out.println(
	"DEBUG: Texture3DVolumeGroup: propertyChanged: "+
        "propertyName =  "+propertyName);

    // createGroup sets a diagonal-based slice count, which the model's own count then overrides.
    if (propertyName.equals("showTexture3D")) {
      createGroup();
      if (showVolume)
        setNumPlanes(volumeProperties.getNumPlanes());
      else
        setNumPlanes(1);
    }

    else
    if (propertyName.equals("hideTexture3D")) {
      destroyGroup();
    }

    else
    if (propertyName.equals("numPlanes")) {
      setNumPlanes(volumeProperties.getNumPlanes());
    }

    else
    if (propertyName.equals("showVolume")) {
      // The slices are restored before the flag is set; the local sliceNum only carries the count
      // into setNumPlanes.
      int sliceNum = volumeProperties.getNumPlanes();
      setNumPlanes(sliceNum);
      showVolume = true;
    }

    else
    if (propertyName.equals("hideVolume")) {
      // Hiding keeps one slice so the cut planes still have the shared appearance to show.
      setNumPlanes(1);
      showVolume = false;
    }

    else
    if (propertyName.equals("showCutPlaneX")) {
      // The flag keeps an attached group from being added twice.
      if (!showCutPlaneX)
        branchGroup.addChild(cutPlaneXBranchGroup);
      showCutPlaneX = true;
    }

    else
    if (propertyName.equals("hideCutPlaneX")) {
      // The group is null until createGroup has run, so there is nothing to detach yet.
      if (cutPlaneXBranchGroup == null) {
        System.out.println(
	  "ERROR: Texture3DVolumeGroup: volumeDataListenerPropertyChanged: "+
	  "cutPlaneXBranchGroup is null");
        return;
      }
      // Detaching works because createGroup gave each cut-plane group ALLOW_DETACH.
      cutPlaneXBranchGroup.detach();
      showCutPlaneX = false;
    }

    else
    if (propertyName.equals("showCutPlaneY")) {
      // The flag keeps an attached group from being added twice, as for X.
      if (!showCutPlaneY)
        branchGroup.addChild(cutPlaneYBranchGroup);
      showCutPlaneY = true;
    }

    else
    if (propertyName.equals("hideCutPlaneY")) {
      if (cutPlaneYBranchGroup == null) {
        System.out.println(
	  "ERROR: Texture3DVolumeGroup: volumeDataListenerPropertyChanged: "+
	  "cutPlaneYBranchGroup is null");
        return;
      }
      cutPlaneYBranchGroup.detach();
      showCutPlaneY = false;
    }

    else
    if (propertyName.equals("showCutPlaneZ")) {
      // The flag keeps an attached group from being added twice, as for X.
      if (!showCutPlaneZ)
        branchGroup.addChild(cutPlaneZBranchGroup);
      showCutPlaneZ = true;
    }

    else
    if (propertyName.equals("hideCutPlaneZ")) {
      // The group is null until createGroup has run, as for X.
      if (cutPlaneZBranchGroup == null) {
        System.out.println(
	  "ERROR: Texture3DVolumeGroup: volumeDataListenerPropertyChanged: "+
	  "cutPlaneZBranchGroup is null");
        return;
      }
      cutPlaneZBranchGroup.detach();
      showCutPlaneZ = false;
    }

    else
    if (propertyName.equals("cutPlaneX"))
      setCutPlaneX(volumeProperties.getCutPlaneX());

    else
    if (propertyName.equals("cutPlaneY"))
      setCutPlaneY(volumeProperties.getCutPlaneY());

    else
    if (propertyName.equals("cutPlaneZ"))
      setCutPlaneZ(volumeProperties.getCutPlaneZ());

    else {
      // Property names not handled above are ignored, apart from this debug message.
      if (MainData.DEBUG)
        System.out.println(
          "DEBUG: Texture3DVolumeGroup: propertyChanged: "+
          "unknown propertyName =  "+propertyName);
    }

  }

}
