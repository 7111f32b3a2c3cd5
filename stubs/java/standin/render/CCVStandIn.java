package standin.render;

import java.awt.Color;
import java.io.File;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.omg.CORBA.BAD_PARAM;

import CCV.Image;
import CCV.LightInfo;
import CCV.MatInfo;
import CCV.PVolServerPOA;
import CCV.ViewParam;

/**
 * Stand-in for the CCV parallel volume render server (CORBA interface CCV::PVolServer, see
 * stubs/idl/CCV.idl), which cannot be had. loadData answers whether the file exists below its
 * data folder; it keeps a material table, a light table, its window size and the image size it
 * is given, and answers render() with an Image (res 3) of that size computed from the ViewParam:
 * the unit volume (100 units a side, the client's positions are 100 times its own) drawn as a box
 * in material 0's colour, lit by light 0.
 *
 * Started alone (main) it writes its reference to volserv.ref in the working directory.
 */
public class CCVStandIn extends PVolServerPOA
{
    private OrbExporter exporter;
    private File dataFolder;
    private String loadedFile = null;
    private MatInfo[] materials = {
        new MatInfo( 1.0f, 0.0f, 0.25f, 0.75f, 1.0f, 0.9f, 0.7f, 0.4f ),
        new MatInfo( 0.5f, 0.2f, 0.4f, 0.6f, 0.8f, 0.3f, 0.6f, 0.9f )
    };
    private LightInfo[] lights = {
        new LightInfo( 1.0f, 1.0f, 1.0f, 0.3f, 0.5f, 1.0f )
    };
    private int[] windowSize = { 512, 512 };
    private int[] imageSize = { 512, 512 };
    private int renderingMode = 0;
    private ViewParam viewParam = new ViewParam( 1, 45,
        new float[] { 0, 0, 1 }, new float[] { 0, 1, 0 }, new float[] { 0, 0, 240 } );

    /**
     *  Start a server on host, loading data below dataFolder; refFile, if not null,
     *  receives its reference
     */
    public static CCVStandIn start( String host, String dataFolder, String refFile )
    throws Exception
    {
        CCVStandIn server = new CCVStandIn();
        server.dataFolder = new File( dataFolder );
        server.exporter = new OrbExporter( server, host );
        if( refFile != null ) {
            server.exporter.writeReference( refFile );
        }
        return server;
    }

    public void stop()
    {
        exporter.stop();
    }

    public synchronized boolean loadData( String fileName )
    {
        boolean exists = new File( dataFolder, fileName ).isFile();
        if( exists ) {
            loadedFile = fileName;
        }
        System.out.println( "CCVStandIn: loadData: "+ fileName +": "+ exists );
        return exists;
    }

    public synchronized MatInfo getMaterial( int index )
    {
        if( index < 0 || index >= materials.length ) {
            throw new BAD_PARAM( "no material "+ index );
        }
        return materials[index];
    }

    public synchronized LightInfo getLight( int index )
    {
        if( index < 0 || index >= lights.length ) {
            throw new BAD_PARAM( "no light "+ index );
        }
        return lights[index];
    }

    public synchronized void setViewParam( ViewParam param )
    {
        viewParam = param;
    }

    public synchronized int[] getWindowSize()
    {
        return windowSize;
    }

    public synchronized void setImageSize( int[] size )
    {
        imageSize = size;
    }

    public synchronized void setRenderingMode( int mode )
    {
        renderingMode = mode;
    }

    /**
     *  The camera sits at pos with its +Z axis along vec (it looks down -vec) and up as +Y;
     *  fov is the angle across the image in degrees
     */
    public synchronized Image render()
    {
        int w = imageSize[0];
        int h = imageSize[1];

        Vector3d z = new Vector3d( viewParam.vec[0], viewParam.vec[1], viewParam.vec[2] );
        z.normalize();
        Vector3d up = new Vector3d( viewParam.up[0], viewParam.up[1], viewParam.up[2] );
        Vector3d x = new Vector3d();
        x.cross( up, z );
        x.normalize();
        Vector3d y = new Vector3d();
        y.cross( z, x );
        Vector3d pos = new Vector3d( viewParam.pos[0], viewParam.pos[1], viewParam.pos[2] );
        Matrix4d worldToCamera = new Matrix4d(
            x.x, x.y, x.z, -x.dot( pos ),
            y.x, y.y, y.z, -y.dot( pos ),
            z.x, z.y, z.z, -z.dot( pos ),
            0, 0, 0, 1 );

        LightInfo light = lights[0];
        MatInfo material = materials[0];
        Vector3d lightDir = new Vector3d( light.vx, light.vy, light.vz );
        worldToCamera.transform( lightDir );

        double right = Math.tan( Math.toRadians( viewParam.fov ) / 2 );
        double top = right * h / w;
        BoxPainter painter = new BoxPainter( w, h, Color.BLACK, worldToCamera,
            -right, right, -top, top, 1.0 );
        painter.drawBox( new double[] { -50, -50, -50 }, new double[] { 50, 50, 50 },
            new float[] {
                material.kar * light.red, material.kag * light.green, material.kab * light.blue },
            lightDir, false );

        return new Image( w, h, 3, painter.toRGB() );
    }

    /**
     *  Start the stand-in: [host [dataFolder]], defaults localhost and the working
     *  directory; writes volserv.ref
     */
    public static void main( String[] args ) throws Exception
    {
        String host = args.length > 0 ? args[0] : "localhost";
        String folder = args.length > 1 ? args[1] : ".";
        CCVStandIn server = start( host, folder, "volserv.ref" );
        System.out.println( "CCVStandIn: reference written to volserv.ref" );
        server.exporter.orb.run();
    }
}
