package vis.util.java3d;

import java.awt.Font;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * A factory of selected Java 3D shapes. For some of them, their
 * fundamental appearances can also be specified, such as color,
 * size, and position.
 *
 */
public class ShapeFactory {

    /**
     * Create and return a group of three axes with labels of x,y,z
     * from origin to the passed in line segment, which usually is
     * a rigid body's local axis.
     */
    public static Group createAxisGroup(Vector3f axis) {

	float x0=0.0f, y0=0.0f, z0=0.0f;
	float x1=axis.x, y1=axis.y, z1=axis.z;

	// The group is compiled before it is returned, so only capabilities set here stay usable;
	// ALLOW_DETACH lets a caller remove the axes from a live scene later.
	BranchGroup bg=new BranchGroup(); 
	bg.setCapability(BranchGroup.ALLOW_DETACH);

	Shape3D    shape = null;
	Group	   sgroup = null;

	// create a line shape
	Point3f startPoint=new Point3f(x0,y0,z0);
	Point3f finalPoint=new Point3f();
	Color3f lineColor =new Color3f();
	// One pass per axis: x, y, z. finalPoint and lineColor are reused across passes, which only
	// works if createLineShape and createTextGroup use the values at the time of the call.
	for (int i=0; i<3; i++) {

	    if (i==0) {
		finalPoint.set(x1, y0, z0);
		lineColor.set(0.5f,0.0f,0.0f);
		shape=createLineShape(startPoint,finalPoint,lineColor);

		// Run after the line is built, so only the label, not the line end, moves 0.01 past the
		// tip. For axis (2,0,0) the label sits at (2.01,0,0).
		finalPoint.x+=0.01f;  // offset a bit for drawing the text
		sgroup=createTextGroup("X",finalPoint,lineColor);
	    }

	    else if (i==1) {
		finalPoint.set(x0,y1,z0);
		lineColor.set(0.0f, 0.5f,0.0f);
		shape=createLineShape(startPoint,finalPoint,lineColor);

		finalPoint.y+=0.01f;  // offset a bit for drawing the text
		sgroup=createTextGroup("Y",finalPoint,lineColor);
	    }

	    else if (i==2) {
		finalPoint.set(x0,y0,z1);
		lineColor.set(0.0f,0.0f,0.5f);
		shape=createLineShape(startPoint,finalPoint,lineColor);

		finalPoint.z+=0.01f;  // offset a bit for drawing the text
		sgroup = createTextGroup("Z",finalPoint,lineColor);
	    }

	    // insert shape
	    bg.addChild(shape);

	    // insert text
	    bg.addChild(sgroup);

	    shape  = null; 
	    sgroup = null;
	}	

	// reset auxilliary variables
	shape  = null; 
	sgroup = null;
	startPoint = null;
	finalPoint = null;
	lineColor  = null;

	// compile and return 
	bg.compile();
	return bg;
    }

    /**
     * Create and return a vision frustum outlined 
     * with the following parameters
     * 
     */
    public static Group createFrustumGroup(float startX, float finalX, 
					   float startY, float finalY, float longZ) {

	BranchGroup bg=new BranchGroup();
	bg.setCapability(BranchGroup.ALLOW_DETACH);
	bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

	Shape3D    ln = null;
	Shape3D  diag = null;

	//
	// Vision frustum parameters
	// The following coordinates are in the local camera
	// coordinate frame, with x going to the right, y 
	// up, and the far plane lying at negative z.
	//
	float minZ=-1.0f*longZ;
	Point3f  origin=new Point3f(0.0f,  0.0f,  0.0f);
	Point3f bottomL=new Point3f(startX, startY,minZ);
	Point3f bottomR=new Point3f(finalX, startY,minZ);
	Point3f   topR =new Point3f(finalX, finalY,minZ);
	Point3f   topL =new Point3f(startX, finalY,minZ);

	// The local camera coordinate frame 
	Point3f camZ=new Point3f(0.0f, 0.0f, minZ);
	// Green camera-up marker, twice startY long; with startY=-1 it points to (0,-2,0).
	Point3f camY=new Point3f(0.0f, 2.0f*startY, 0.0f);
	
	// create a line shape

	Color3f lineColor = new Color3f();
	lineColor.set(0.0f,0.5f,0.5f);

	// Only passes 0 to 4 build shapes; on pass 5 ln and diag are still null from the end of the
	// previous pass and are passed to addChild as they are.
	for (int i=0; i<6; i++) {

	    // Each pass adds one edge of the far rectangle at z=-longZ, plus one edge from that corner
	    // back to the camera origin.
	    if (i==0) {
		ln  =createLineShape(bottomL, bottomR, lineColor);
		diag=createLineShape(bottomL, origin,  lineColor);
	    }

	    else if (i==1) {
		ln  =createLineShape(bottomR, topR,    lineColor);
		diag=createLineShape(bottomR, origin,  lineColor);
	    }

	    else if (i==2) {
		ln  =createLineShape(topR,    topL,    lineColor);
		diag=createLineShape(topR,    origin,  lineColor);
	    }

	    else if (i==3) {
		ln  =createLineShape(topL,    bottomL, lineColor);
		diag=createLineShape(topL,    origin,  lineColor);
	    }

	    else if (i==4) {
		// The last pass changes the shared color, so the four rim edges and four side edges must
		// all be built before it.
		lineColor.set(0.0f, 0.0f, 1.0f);
		ln=createLineShape(origin, camZ, lineColor);
		
		lineColor.set(0.0f, 1.0f, 0.0f);
		diag=createLineShape(origin, camY, lineColor);
	    }

	    // insert shape
	    bg.addChild(ln);
	    bg.addChild(diag);
	    ln=diag=null;
	}

	// reset other variables
	ln = diag = null;
	origin = bottomL = bottomR = null;
	topL = topR = null;
	camZ = camY = null;

	// compile and return 
	bg.compile();
	return bg;
    }


    /**
     * Create and return a group of two lines starting at localCW,
     * drawn towards bodyZ in blue and towards bodyY in green.
     *
     */
    public static Group createOrientationGroup(Point3f localCW, Vector3f bodyZ, Vector3f bodyY) {

	BranchGroup bg=new BranchGroup();
	bg.setCapability(BranchGroup.ALLOW_DETACH);
	bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

	Shape3D    shape = null;

	// create a line shape
	Point3f startPoint=localCW;
	// The points are absolute positions, not offsets from localCW; a line ends at bodyZ itself.
	Point3f finalPoint1=new Point3f(bodyZ.x, bodyZ.y,bodyZ.z);
	Point3f finalPoint2=new Point3f(bodyY.x, bodyY.y,bodyY.z);;

	Color3f lineColor =new Color3f();

	// Draw the z and y direction lines
	lineColor.set(0.0f,0.0f,1.0f);
	shape  = createLineShape(startPoint, finalPoint1, lineColor);
	bg.addChild(shape);

	lineColor.set(0.0f,1.0f,0.0f);
	shape  = createLineShape(startPoint, finalPoint2, lineColor);
	bg.addChild(shape);

	// reset auxilliary variables
	startPoint = finalPoint1 = finalPoint2 = null;
	lineColor  = null;

	// compile and return 
	bg.compile();
	return bg;
    }
    /**
    * Create and return a square frame with box lines and given dimensions
    * Format : length ( along x-axis ), height ( along y-axis ), thickness 
    * ( along z-axis ), and frame color.
    */
    public static Group createBoxGroup(Point3f centroid, Vector3f dimensions, Color3f lineColor) {

	BranchGroup bg=new BranchGroup(); 
	bg.setCapability(BranchGroup.ALLOW_DETACH);

	float fmin = 0.0f; // face minimum
	float fmax = 0.0f; // face maximum

	// Symetric according to centroid
	fmin = centroid.x - ( dimensions.x/2.0f );
	fmax = centroid.x + ( dimensions.x/2.0f );
	float x0=fmin, x1 =fmax;
	fmin = centroid.y - ( dimensions.y/2.0f );
	fmax = centroid.y + ( dimensions.y/2.0f );
	float y0=fmin, y1 =fmax;
	fmin = centroid.z - ( dimensions.z/2.0f );
	fmax = centroid.z + ( dimensions.z/2.0f );
	float z0=fmin, z1 =fmax;

	Shape3D    ln1 = null;
	Shape3D    ln2 = null;
	Shape3D    ln3 = null;
	Shape3D    ln4 = null;

	// corner points of the front (z0) and back (z1) planes
	Point3f LeftCornerUpperPoint0  = new Point3f(x0,y1,z0);
	Point3f RightCornerUpperPoint0 = new Point3f(x1,y1,z0);
	Point3f RightCornerLowerPoint0 = new Point3f(x1,y0,z0);
	Point3f LeftCornerLowerPoint0  = new Point3f(x0,y0,z0);

	Point3f LeftCornerUpperPoint1 = new Point3f(x0,y1,z1);
	Point3f RightCornerUpperPoint1 = new Point3f(x1,y1,z1);
	Point3f RightCornerLowerPoint1    = new Point3f(x1,y0,z1);
	Point3f LeftCornerLowerPoint1  = new Point3f(x0,y0,z1);

	//Draw the square frame 
	for (int i=0; i<3; i++) {

		// Draw the front plane
		if (i==0){
			ln1 	 = createLineShape(LeftCornerUpperPoint0, RightCornerUpperPoint0, lineColor);
			ln2 	 = createLineShape(RightCornerUpperPoint0, RightCornerLowerPoint0, lineColor);
			ln3 	 = createLineShape(RightCornerLowerPoint0, LeftCornerLowerPoint0, lineColor);
			ln4 	 = createLineShape(LeftCornerLowerPoint0, LeftCornerUpperPoint0, lineColor);

		}
		else if ( i == 1 ){
			// Draw the back plane
		ln1 	 = createLineShape(LeftCornerUpperPoint1, RightCornerUpperPoint1, lineColor);
			ln2 	 = createLineShape(RightCornerUpperPoint1, RightCornerLowerPoint1, lineColor);
			ln3 	 = createLineShape(RightCornerLowerPoint1, LeftCornerLowerPoint1, lineColor);
			ln4 	 = createLineShape(LeftCornerLowerPoint1, LeftCornerUpperPoint1, lineColor);

		}
		else {
		// Draw the plane connectors
		ln1 	 = createLineShape(LeftCornerUpperPoint0, LeftCornerUpperPoint1, lineColor);
			ln2 	 = createLineShape(RightCornerUpperPoint0, RightCornerUpperPoint1, lineColor);
			ln3 	 = createLineShape(RightCornerLowerPoint0, RightCornerLowerPoint1, lineColor);
			ln4 	 = createLineShape(LeftCornerLowerPoint0, LeftCornerLowerPoint1, lineColor);

		}

		// insert shape
		bg.addChild(ln1);
		bg.addChild(ln2);
		bg.addChild(ln3);
		bg.addChild(ln4);

		ln1	= ln2 = ln3 = ln4 = null;
	}	

	// reset auxilliary variables
	ln1 = ln2 = ln3 = ln4 = null;
	LeftCornerUpperPoint0 = RightCornerUpperPoint0 = RightCornerLowerPoint0 = LeftCornerLowerPoint0 = null;
	LeftCornerUpperPoint1 = RightCornerUpperPoint1 = RightCornerLowerPoint1 = LeftCornerLowerPoint1 = null;
	lineColor = null;

	// compile and return 
	bg.compile();
	return bg;
    }

    private static Group createTextGroup(String textString,
					 Point3f startingPoint, Color3f color) {
	// A size of 1 font unit is scaled down to 0.05 by the transform below.
	Font font= new Font("SansSerif", Font.PLAIN, 1);
	FontExtrusion   extrusion =new FontExtrusion();
	Font3D           font3D=new Font3D(font, extrusion);
	Point3f         origin=new Point3f();
	// Text is laid out around the local origin, so ROTATE_ABOUT_POINT turns the label about its
	// own anchor to keep facing the viewer.
	Text3D           text3D=new Text3D(font3D, textString, origin, Text3D.ALIGN_CENTER, Text3D.PATH_UP);

	ColoringAttributes coloAtb=new ColoringAttributes();
	coloAtb.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
	coloAtb.setColor(color);

	Appearance appearance=new Appearance();
	appearance.setColoringAttributes(coloAtb);
	OrientedShape3D oriShape = new OrientedShape3D(text3D,appearance,OrientedShape3D.ROTATE_ABOUT_POINT,origin);
	
	// Transform3D and TransformGroup for the oriented Shape
	Vector3f vec3f = new Vector3f(startingPoint.x, startingPoint.y, startingPoint.z);
	Vector3d vec3d = new Vector3d(0.05, 0.05, 0.05);
	Transform3D tran = new Transform3D();

	// Translation and scale go into one transform, so the text is shrunk about its own origin
	// first and then moved to startingPoint.
	tran.setTranslation(vec3f);
	tran.setScale(vec3d);

	TransformGroup tg = new TransformGroup(tran);

	// connect the components
	tg.addChild(oriShape);
	return tg;
    }

    private static Shape3D createLineShape(Point3f startingPoint, Point3f finalPoint, Color3f color) {

	Point3f pts[] = new Point3f[2];
	pts[0]=startingPoint;
	pts[1]=finalPoint;
	int validVertexCount=pts.length;
	// Two vertices make one segment; LineArray counts vertices, not lines.
	LineArray lineArray=new LineArray(validVertexCount, GeometryArray.COORDINATES);
	lineArray.setCoordinates(0, pts); // first int parameter is index

	ColoringAttributes coloAtb=new ColoringAttributes();
	coloAtb.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
	coloAtb.setColor(color);

	// render as lines, no face culling
	int sState=PolygonAttributes.POLYGON_LINE;
	int cType=PolygonAttributes.CULL_NONE;
	float oFactor=0.0f;
	PolygonAttributes polygAtb=new PolygonAttributes(sState, cType, oFactor);

	Appearance appearance=new Appearance();
	appearance.setColoringAttributes(coloAtb);
	appearance.setPolygonAttributes(polygAtb);

	return new Shape3D(lineArray, appearance);
    }


    /**
     * Create a box shape whose faces are given by the given 
     * RGB color, and dimensions.
     * x-axis - length
     * y-axis - height
     * z-axis - thickness
     *
     */
    public static Shape3D createBoxShape(Point3f centroid, Vector3f dimensions, Color3f color) {

	// Six faces with four vertices each; the coordinate array below must supply 24 x,y,z triples
	// (72 values).
	QuadArray quadArray=new QuadArray(24, GeometryArray.COORDINATES);

	double fmin=0.0; // face minimum
	double fmax=0.0; // face maximum

	// Symetric according to centroid
	fmin=centroid.x - (dimensions.x/2.0);
	fmax=centroid.x + (dimensions.x/2.0);
	double x0=fmin, x1=fmax;
	fmin=centroid.y - (dimensions.y/2.0);
	fmax=centroid.y + (dimensions.y/2.0);
	double y0=fmin, y1=fmax;
	fmin=centroid.z - (dimensions.z/2.0);
	fmax=centroid.z + (dimensions.z/2.0);
	double z0=fmin, z1=fmax;

	double coordinates[] = {

	    // front face (z0)
	    x0,y0,z0,       x1,y0,z0,       x1,y1,z0,     x0,y1,z0,

	    // back face (z1)
	    x0,y0,z1,       x1,y0,z1,       x1,y1,z1,     x0,y1,z1,

	    // bottom face (y0)
	    x0,y0,z0,       x0,y0,z1,       x1,y0,z1,     x1,y0,z0,

	    // top face (y1)
	    x0,y1,z0,       x0,y1,z1,       x1,y1,z1,     x1,y1,z0,

	    // left face (x0)
	    x0,y0,z0,       x0,y0,z1,       x0,y1,z1,     x0,y1,z0,

	    // right face (x1)
	    x1,y0,z0,       x1,y0,z1,       x1,y1,z1,     x1,y1,z0,
	};

	quadArray.setCoordinates(0, coordinates);

	ColoringAttributes coloAtb=new ColoringAttributes();
	coloAtb.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
	coloAtb.setColor(color);

	// render as lines, no face culling
	int sState=PolygonAttributes.POLYGON_LINE;
	int cType=PolygonAttributes.CULL_NONE;
	float oFactor=0.0f;
	PolygonAttributes polygAtb=new PolygonAttributes(sState, cType, oFactor);

	Appearance appearance=new Appearance();

	// These capabilities let a caller read or swap the coloring attributes after the shape goes
	// live; without them such calls fail on a live or compiled scene.
	appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
	appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);

	appearance.setColoringAttributes(coloAtb);
	appearance.setPolygonAttributes(polygAtb);

	return new Shape3D(quadArray, appearance);
    }
}
