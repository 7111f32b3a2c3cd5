package standin.render;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import SDSC.Color3d;
import SDSC.ColorMap;
import SDSC.Extent3d;
import SDSC.FileBuffer;
import SDSC.Opacity;
import SDSC.RGBImage;
import SDSC.UserInfo;
import SDSC.VistaServerPOA;

/**
 * Stand-in for the Vista volume render server (CORBA interface SDSC::VistaServer, see
 * stubs/idl/SDSC.idl), which cannot be had. It keeps the files and parameters it is sent and
 * answers render() with a picture of the requested resolution: the volume's extents drawn as a
 * shaded box through the camera matrix over the background colour, coloured by the colour map at
 * the brightest voxel of the volume file it holds.
 *
 * Started alone (main) it writes its reference to VolServer.ref in the working directory; the
 * DaemonStandIn starts one on demand and hands its reference to the client instead.
 */
public class VistaStandIn extends VistaServerPOA
{
    private OrbExporter exporter;
    private Map<String, byte[]> files = new HashMap<String, byte[]>();

    private float minValue = 0, maxValue = 255;
    private int skipBytes = 0;
    private boolean swapMode = false;
    private int[] volumeResolution = { 0, 0, 0 };
    private String filePath = null;
    private Extent3d extents = new Extent3d( -0.5, 0.5, -0.5, 0.5, -0.5, 0.5 );
    private int[] imageResolution = { 512, 512 };
    private float alphaBetaDepth = 0.005f;
    private Color3d background = new Color3d( 0, 0, 0 );
    private ColorMap colorMap = null;
    private Opacity opacity = null;
    private double[][] cameraMatrix = {
        { 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 }, { 0, 0, 2.4, 1 } };
    private boolean boundBox = false;
    private boolean fastMode = false;

    /**
     *  Start a server on host; refFile, if not null, receives its reference
     */
    public static VistaStandIn start( String host, String refFile ) throws Exception
    {
        VistaStandIn server = new VistaStandIn();
        server.exporter = new OrbExporter( server, host );
        if( refFile != null ) {
            server.exporter.writeReference( refFile );
        }
        return server;
    }

    public String getReference()
    {
        return exporter.reference;
    }

    public void stop()
    {
        exporter.stop();
    }

    public String ping()
    {
        return "VistaStandIn";
    }

    public synchronized int connect( UserInfo info )
    {
        System.out.println( "VistaStandIn: connect: "+ info.user +"@"+ info.hostName );
        return 1;
    }

    public synchronized void disconnect()
    {
        System.out.println( "VistaStandIn: disconnect" );
    }

    public synchronized boolean fileExists( String fileName )
    {
        return files.containsKey( fileName );
    }

    public synchronized void sendFile( String fileName, FileBuffer buffer )
    {
        System.out.println( "VistaStandIn: received "+ fileName +" ("+ buffer.size +" bytes)" );
        files.put( fileName, buffer.data );
    }

    public synchronized void setMinMax( float min, float max )
    {
        minValue = min;
        maxValue = max;
    }

    public synchronized void setSkipBytes( int skipBytes )
    {
        this.skipBytes = skipBytes;
    }

    public synchronized void setSwapMode( boolean swap )
    {
        swapMode = swap;
    }

    public synchronized void setVolumeResolution( int[] resolution )
    {
        volumeResolution = resolution;
    }

    public synchronized void setFilePath( String filePath )
    {
        this.filePath = filePath;
    }

    public synchronized void setVolumeExtents( Extent3d extents )
    {
        this.extents = extents;
    }

    public synchronized void setImageResolution( int[] resolution )
    {
        imageResolution = resolution;
    }

    public synchronized void setAlphaBetaDepth( float depth )
    {
        alphaBetaDepth = depth;
    }

    public synchronized void setBackgroundColor( Color3d color )
    {
        background = color;
    }

    public synchronized void setColorMap( ColorMap colorMap )
    {
        this.colorMap = colorMap;
    }

    public synchronized void setOpacity( Opacity opacity )
    {
        this.opacity = opacity;
    }

    public synchronized void setCameraMatrix( double[][] matrix )
    {
        cameraMatrix = matrix;
    }

    public synchronized void setBoundBox( boolean boundBox )
    {
        this.boundBox = boundBox;
    }

    public synchronized void setFastMode( boolean fastMode )
    {
        this.fastMode = fastMode;
    }

    /**
     *  The camera matrix comes transposed (camera to world); the camera has a 45 degree
     *  field of view across the image, as the Java3D view
     */
    public synchronized RGBImage render()
    {
        int w = imageResolution[0];
        int h = imageResolution[1];

        Matrix4d worldToCamera = new Matrix4d();
        for( int i=0; i < 4; i++ ) {
            for( int j=0; j < 4; j++ ) {
                worldToCamera.setElement( j, i, cameraMatrix[i][j] );
            }
        }
        worldToCamera.invert();

        double right = Math.tan( Math.PI / 8 );
        double top = right * h / w;
        BoxPainter painter = new BoxPainter( w, h,
            new Color( (float) background.r, (float) background.g, (float) background.b ),
            worldToCamera, -right, right, -top, top, 1.0 );
        painter.drawBox(
            new double[] { extents.xmin, extents.ymin, extents.zmin },
            new double[] { extents.xmax, extents.ymax, extents.zmax },
            volumeColor(), new Vector3d( 0, 0, 1 ), boundBox );

        return new RGBImage( painter.toRGB() );
    }

    /**
     *  The colour map (or grey) at the brightest byte voxel of the held volume file,
     *  at the top of the map when the file is not held
     */
    private float[] volumeColor()
    {
        float t = 1f;
        byte[] data = (filePath == null) ? null : files.get( filePath );
        if( data != null ) {
            int max = 0;
            for( int i=skipBytes; i < data.length; i++ ) {
                max = Math.max( max, data[i] & 0xff );
            }
            t = max / 255f;
        }
        if( colorMap == null || colorMap.numKnots == 0 ) {
            return new float[] { t, t, t };
        }
        int n = colorMap.numChannels;
        float[] v = colorMap.values;
        int k = 0;
        while( k < colorMap.numKnots - 1 && v[(k+1)*n] < t ) {
            k++;
        }
        if( k == colorMap.numKnots - 1 || v[(k+1)*n] <= v[k*n] ) {
            return new float[] { v[k*n+1], v[k*n+2], v[k*n+3] };
        }
        float a = Math.max( 0f, Math.min( 1f, (t - v[k*n]) / (v[(k+1)*n] - v[k*n]) ) );
        float[] rgb = new float[3];
        for( int c=0; c < 3; c++ ) {
            rgb[c] = v[k*n+1+c] + a * (v[(k+1)*n+1+c] - v[k*n+1+c]);
        }
        return rgb;
    }

    /**
     *  Start the stand-in: [host], default localhost; writes VolServer.ref
     */
    public static void main( String[] args ) throws Exception
    {
        String host = args.length > 0 ? args[0] : "localhost";
        VistaStandIn server = start( host, "VolServer.ref" );
        System.out.println( "VistaStandIn: reference written to VolServer.ref" );
        server.exporter.orb.run();
    }
}
