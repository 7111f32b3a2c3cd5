package standin.render;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Part of the stand-in render servers (VistaStandIn, CCVStandIn, GalrenStandIn), which replace
 * the Vista, CCV and Galren volume renderers that cannot be had. It draws a volume's bounding box
 * as flat shaded faces through a pinhole camera over a background and hands back the picture the
 * way the renderers answer: row-major RGB, three bytes a pixel, top row first.
 */
class BoxPainter
{
    private static final int[][] FACES = {
        { 0, 1, 3, 2 }, { 4, 5, 7, 6 },   // -x, +x (corner bits: x 4, y 2, z 1)
        { 0, 1, 5, 4 }, { 2, 3, 7, 6 },   // -y, +y
        { 0, 2, 6, 4 }, { 1, 3, 7, 5 }    // -z, +z
    };
    private static final double[][] NORMALS = {
        { -1, 0, 0 }, { 1, 0, 0 }, { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 }
    };

    private BufferedImage image;
    private Graphics2D g;
    private Matrix4d worldToCamera;
    private double left, right, bottom, top, near;

    /**
     *  Start a picture of w x h pixels filled with the background
     *
     *  @param  worldToCamera  camera looks down -Z with +Y up
     *  @param  left, right, bottom, top  the window at distance near
     */
    BoxPainter( int w, int h, Color background, Matrix4d worldToCamera,
        double left, double right, double bottom, double top, double near )
    {
        image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
        g = image.createGraphics();
        g.setColor( background );
        g.fillRect( 0, 0, w, h );
        this.worldToCamera = worldToCamera;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.near = near;
    }

    /**
     *  Draw the box [min, max] in colour rgb (0..1), shaded by the light direction
     *  (camera space, towards the light); outline draws its visible edges in white
     */
    void drawBox( double[] min, double[] max, float[] rgb, Vector3d light, boolean outline )
    {
        Point3d[] corners = new Point3d[8];
        for( int i=0; i < 8; i++ ) {
            corners[i] = new Point3d(
                (i & 4) == 0 ? min[0] : max[0],
                (i & 2) == 0 ? min[1] : max[1],
                (i & 1) == 0 ? min[2] : max[2] );
            worldToCamera.transform( corners[i] );
        }
        Vector3d l = new Vector3d( light );
        l.normalize();

        for( int f=0; f < 6; f++ ) {
            Vector3d n = new Vector3d( NORMALS[f] );
            worldToCamera.transform( n );
            n.normalize();
            Point3d centre = new Point3d();
            Polygon polygon = new Polygon();
            boolean inFront = true;
            for( int k=0; k < 4; k++ ) {
                Point3d p = corners[FACES[f][k]];
                centre.add( p );
                if( p.z > -1e-9 ) {
                    inFront = false;
                    break;
                }
                double x = near * p.x / -p.z;
                double y = near * p.y / -p.z;
                polygon.addPoint(
                    (int) Math.round( (x - left) / (right - left) * image.getWidth() ),
                    (int) Math.round( (top - y) / (top - bottom) * image.getHeight() ) );
            }
            // Faces behind the eye are left out; back faces point away from it.
            if( !inFront || n.dot( new Vector3d( centre ) ) >= 0 ) {
                continue;
            }
            float shade = (float) (0.3 + 0.7 * Math.max( 0.0, n.dot( l ) ));
            g.setColor( new Color(
                Math.min( 1f, rgb[0] * shade ),
                Math.min( 1f, rgb[1] * shade ),
                Math.min( 1f, rgb[2] * shade ) ) );
            g.fillPolygon( polygon );
            if( outline ) {
                g.setColor( Color.WHITE );
                g.drawPolygon( polygon );
            }
        }
    }

    /**
     *  The picture as row-major RGB bytes, top row first
     */
    byte[] toRGB()
    {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] bytes = new byte[w * h * 3];
        int[] argb = image.getRGB( 0, 0, w, h, null, 0, w );
        for( int p=0; p < argb.length; p++ ) {
            bytes[p*3]   = (byte) (argb[p] >> 16);
            bytes[p*3+1] = (byte) (argb[p] >> 8);
            bytes[p*3+2] = (byte) argb[p];
        }
        return bytes;
    }
}
