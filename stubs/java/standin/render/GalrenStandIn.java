package standin.render;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Stand-in for the Galren volume render server, which cannot be had. It listens on a render port
 * and the port above it and speaks the protocol that vis.view.render.GalrenServerModel writes and
 * reads. The render socket carries characters: "qs" + name (is the file here? one byte on the data
 * socket, 1 for yes), "vs" + name + size (the file follows as size bytes on the data socket), "ps"
 * volume lines, "cs" camera lines, "rs" (render: width x height x 3 RGB bytes on the data socket),
 * "d" (disconnect). Names and sizes come after a one-char length; volume and camera lines after a
 * one-char count of digits and the digits of their length.
 *
 * The picture is computed from the lines it was sent: each VolumeCenter/VolumeExtent box drawn
 * through the CameraMatrix, CameraWindow and CameraClipping at CameraResolution, lit from the
 * eye; white where the volume's file is held, grey where it is not.
 */
public class GalrenStandIn implements Runnable
{
    private ServerSocket renderServer;
    private ServerSocket dataServer;
    private Thread thread;
    private volatile boolean running = true;
    private Map<String, byte[]> files = new HashMap<String, byte[]>();
    private List<String[]> volumes = new ArrayList<String[]>();
    private Map<String, String> camera = new HashMap<String, String>();

    /**
     *  Start a server on host at renderPort and renderPort+1
     */
    public static GalrenStandIn start( String host, int renderPort ) throws IOException
    {
        GalrenStandIn server = new GalrenStandIn();
        InetAddress address = InetAddress.getByName( host );
        server.renderServer = new ServerSocket( renderPort, 5, address );
        server.dataServer = new ServerSocket( renderPort + 1, 5, address );
        server.thread = new Thread( server, "GalrenStandIn" );
        server.thread.setDaemon( true );
        server.thread.start();
        return server;
    }

    private synchronized boolean hasFile( String name )
    {
        return files.containsKey( name );
    }

    public void stop() throws IOException
    {
        running = false;
        renderServer.close();
        dataServer.close();
    }

    public void run()
    {
        while( running ) {
            try {
                Socket render = renderServer.accept();
                Socket data = dataServer.accept();
                try {
                    serve( new BufferedReader( new InputStreamReader( render.getInputStream() ) ),
                        new DataInputStream( data.getInputStream() ),
                        new DataOutputStream( data.getOutputStream() ) );
                } finally {
                    render.close();
                    data.close();
                }
            } catch (IOException ex) {
                if( running ) {
                    System.out.println( "GalrenStandIn: "+ ex );
                }
            }
        }
    }

    /**
     *  One client session, until "d" or the end of the stream
     */
    private void serve( BufferedReader in, DataInputStream dataIn, DataOutputStream dataOut )
    throws IOException
    {
        int c;
        while( (c = in.read()) != -1 && c != 'd' ) {
            if( in.read() != 's' ) {
                System.out.println( "GalrenStandIn: unknown signal: "+ (char) c );
                continue;
            }
            if( c == 'q' ) {
                dataOut.writeByte( hasFile( readHead( in ) ) ? 1 : 0 );
                dataOut.flush();
            } else if( c == 'v' ) {
                String name = readHead( in );
                byte[] bytes = new byte[Integer.parseInt( readHead( in ) )];
                dataIn.readFully( bytes );
                synchronized( this ) {
                    files.put( name, bytes );
                }
                System.out.println( "GalrenStandIn: received "+ name +" ("+ bytes.length +" bytes)" );
            } else if( c == 'p' ) {
                readVolumes( readMessage( in ) );
            } else if( c == 'c' ) {
                readCamera( readMessage( in ) );
            } else if( c == 'r' ) {
                dataOut.write( render() );
                dataOut.flush();
            } else {
                System.out.println( "GalrenStandIn: unknown signal: "+ (char) c +"s" );
            }
        }
    }

    private static String readChars( BufferedReader in, int n ) throws IOException
    {
        char[] chars = new char[n];
        int got = 0;
        while( got < n ) {
            int r = in.read( chars, got, n - got );
            if( r < 0 ) {
                throw new IOException( "end of stream" );
            }
            got += r;
        }
        return new String( chars );
    }

    /**
     *  A one-char length and that many chars
     */
    private static String readHead( BufferedReader in ) throws IOException
    {
        return readChars( in, in.read() );
    }

    /**
     *  A one-char count of digits, the digits of the length, then the text
     */
    private static String readMessage( BufferedReader in ) throws IOException
    {
        return readChars( in, Integer.parseInt( readHead( in ) ) );
    }

    /**
     *  One box (centre x y z, extent x y z, path) per VolumeCenter line
     */
    private synchronized void readVolumes( String text )
    {
        volumes.clear();
        String[] volume = null;
        StringTokenizer lines = new StringTokenizer( text, "\n" );
        while( lines.hasMoreTokens() ) {
            String[] words = lines.nextToken().trim().split( "\\s+" );
            if( words[0].equals( "VolumeCenter:" ) ) {
                volume = new String[7];
                volumes.add( volume );
                System.arraycopy( words, 1, volume, 0, 3 );
            } else if( words[0].equals( "VolumeExtent:" ) && volume != null ) {
                System.arraycopy( words, 1, volume, 3, 3 );
            } else if( words[0].endsWith( "VolumePath:" ) && volume != null ) {
                volume[6] = words[1];
            }
        }
    }

    private synchronized void readCamera( String text )
    {
        StringTokenizer lines = new StringTokenizer( text, "\n" );
        while( lines.hasMoreTokens() ) {
            String line = lines.nextToken().trim();
            int colon = line.indexOf( ':' );
            if( colon > 0 ) {
                camera.put( line.substring( 0, colon ), line.substring( colon + 1 ).trim() );
            }
        }
    }

    private double[] numbers( String key, int count )
    {
        String[] words = camera.get( key ).split( "\\s+" );
        double[] values = new double[count];
        for( int i=0; i < count; i++ ) {
            values[i] = Double.parseDouble( words[i] );
        }
        return values;
    }

    /**
     *  CameraMatrix is the camera-to-world transform, transposed; CameraWindow is
     *  left right top bottom at the first near clipping distance
     */
    private synchronized byte[] render()
    {
        double[] resolution = numbers( "CameraResolution", 2 );
        double[] window = numbers( "CameraWindow", 4 );
        double[] clipping = numbers( "CameraClipping", 3 );
        Matrix4d worldToCamera = new Matrix4d( numbers( "CameraMatrix", 16 ) );
        worldToCamera.transpose();
        worldToCamera.invert();

        BoxPainter painter = new BoxPainter( (int) resolution[0], (int) resolution[1],
            Color.BLACK, worldToCamera,
            window[0], window[1], window[3], window[2], clipping[0] );

        // Farthest box first, so nearer ones cover it.
        List<String[]> order = new ArrayList<String[]>( volumes );
        order.sort( (a, b) -> Double.compare( depth( worldToCamera, a ), depth( worldToCamera, b ) ) );
        for( String[] v : order ) {
            double[] min = new double[3];
            double[] max = new double[3];
            for( int i=0; i < 3; i++ ) {
                double centre = Double.parseDouble( v[i] );
                double extent = Double.parseDouble( v[i+3] );
                min[i] = centre - extent / 2;
                max[i] = centre + extent / 2;
            }
            float level = files.containsKey( v[6] ) ? 1.0f : 0.5f;
            painter.drawBox( min, max, new float[] { level, level, level },
                new Vector3d( 0, 0, 1 ), false );
        }
        return painter.toRGB();
    }

    private static double depth( Matrix4d worldToCamera, String[] volume )
    {
        Point3d centre = new Point3d( Double.parseDouble( volume[0] ),
            Double.parseDouble( volume[1] ), Double.parseDouble( volume[2] ) );
        worldToCamera.transform( centre );
        return centre.z;
    }

    /**
     *  Start the stand-in: [host [renderPort]], defaults localhost and 11201
     */
    public static void main( String[] args ) throws Exception
    {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt( args[1] ) : 11201;
        GalrenStandIn server = start( host, port );
        System.out.println( "GalrenStandIn: listening on "+ host +":"+ port +" and "+ (port + 1) );
        server.thread.join();
    }
}
