package standin.render;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the render daemon that started the Vista and Galren renderers on the render host,
 * which cannot be had. It answers on the daemon port in the framing that CorbaVistaModel and
 * GalrenServerModel use:
 * - a 0 byte is Vista's ping, answered with a 0 byte;
 * - otherwise that byte is the length of a request "renderPort\0pes\0service\0kind\0". Service
 *   "volserver" is Vista: a VistaStandIn is started (once) and its reference is answered as an
 *   int32 length and the text. Any other service is Galren: a GalrenStandIn is started (once a
 *   port) at the requested render port, and the port is answered as a byte length and its digits.
 */
public class DaemonStandIn implements Runnable
{
    private String host;
    private ServerSocket server;
    private volatile boolean running = true;
    private VistaStandIn vista = null;
    private Map<Integer, GalrenStandIn> galrens = new HashMap<Integer, GalrenStandIn>();

    /**
     *  Start the daemon on host at daemonPort
     */
    public static DaemonStandIn start( String host, int daemonPort ) throws IOException
    {
        DaemonStandIn daemon = new DaemonStandIn();
        daemon.host = host;
        daemon.server = new ServerSocket( daemonPort, 5, InetAddress.getByName( host ) );
        Thread thread = new Thread( daemon, "DaemonStandIn" );
        thread.setDaemon( true );
        thread.start();
        return daemon;
    }

    /**
     *  Stop the daemon and the servers it started
     */
    public synchronized void stop() throws IOException
    {
        running = false;
        server.close();
        if( vista != null ) {
            vista.stop();
        }
        for( GalrenStandIn galren : galrens.values() ) {
            galren.stop();
        }
    }

    public void run()
    {
        while( running ) {
            try {
                Socket socket = server.accept();
                try {
                    answer( new DataInputStream( socket.getInputStream() ),
                        new DataOutputStream( socket.getOutputStream() ) );
                } finally {
                    socket.close();
                }
            } catch (Exception ex) {
                if( running ) {
                    System.out.println( "DaemonStandIn: "+ ex );
                }
            }
        }
    }

    private synchronized void answer( DataInputStream in, DataOutputStream out ) throws Exception
    {
        int length = in.readUnsignedByte();
        if( length == 0 ) {
            out.writeByte( 0 );
            out.flush();
            return;
        }
        byte[] request = new byte[length];
        in.readFully( request );
        String[] fields = new String( request ).split( "\0" );
        int renderPort = Integer.parseInt( fields[0] );
        System.out.println( "DaemonStandIn: start "+ fields[2] +" at port "+ renderPort );

        if( fields[2].equals( "volserver" ) ) {
            if( vista == null ) {
                vista = VistaStandIn.start( host, null );
            }
            byte[] reference = vista.getReference().getBytes();
            out.writeInt( reference.length );
            out.write( reference );
        } else {
            if( !galrens.containsKey( renderPort ) ) {
                galrens.put( renderPort, GalrenStandIn.start( host, renderPort ) );
            }
            String port = String.valueOf( renderPort );
            out.writeByte( port.length() );
            out.writeBytes( port );
        }
        out.flush();
    }

    /**
     *  Start the stand-in: [host [daemonPort]], defaults localhost and 11101
     */
    public static void main( String[] args ) throws Exception
    {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt( args[1] ) : 11101;
        start( host, port );
        System.out.println( "DaemonStandIn: listening on "+ host +":"+ port );
        Thread.currentThread().join();
    }
}
