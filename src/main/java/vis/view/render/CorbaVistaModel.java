/*
 * Drives a remote volume renderer over CORBA and shows the image it returns in an ImagePanel.
 * connectToServer reads host and port settings and, in daemon mode, pings a socket daemon, sends
 * it a launch request, and stores the returned stringified object reference in ./VolServer.ref. It
 * then reads that file back, turns it into a VistaServer stub, and opens the session with ping and
 * connect. fireServer then starts a background thread that uploads the first volume if the server
 * lacks it, pushes volume, transfer-function, camera and image settings in a fixed order, renders,
 * unpacks the returned RGB bytes into an ARGB image and writes an ASCII PPM file. The ORB and the
 * server reference are fields shared by these steps, so connectToServer must succeed before
 * fireServer or disconnectFromServer can do useful work; main is a standalone test that skips the
 * daemon.
 */
package vis.view.render;

import SDSC.Color3d;
import SDSC.ColorMap;
import SDSC.Extent3d;
import SDSC.FileBuffer;
import SDSC.Opacity;
import SDSC.RGBImage;
import SDSC.UserInfo;
import SDSC.VistaServer;
import SDSC.VistaServerHelper;

import edu.sdsc.grid.io.FileFactory;
import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.GeneralRandomAccessFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2f;
import javax.vecmath.Vector3d;

import vis.util.srb.SrbFileChooser;
import vis.util.swing.FileChooserFactory;
import vis.util.swing.ImagePanel;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.camera.CameraListModel;
import vis.view.filter.InterpolatedColorMap;
import vis.view.volume.PointListItem;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volumeio.VolumeAttributes;
import vis.view.volumeio.VolumeFileFactory;
import vis.util.swing.StatusModel;

/**
 * Holds one renderer session: the ORB, the narrowed server reference and the mode used to open it,
 * plus the panel that receives each rendered frame.
 */
public class CorbaVistaModel {

    /**
     * Read at connect time for host, ports, pes and daemon mode, and again by the render thread
     * for image resolution, alpha beta depth, bound box and the send-remote-data flag.
     */
    public SettingsModel settingsModel;
    /**
     * Created by initialize; each render thread captures the value it has when fireServer runs, so
     * a panel replaced later is not updated by a thread that has already started.
     */
    private ImagePanel imagePanel;
    /**
     * Starts true and becomes false after the first thread is started; each thread gets its own
     * copy of the value at start time.
     */
    private boolean firstTime = true;
    /**
     * Null until connectToServer narrows the reference; the render thread checks for null before
     * any remote call.
     */
    private VistaServer vistaServerRef;
    /**
     * Created by connectToServer and shut down and destroyed by disconnectFromServer; it stays
     * null if connectToServer returns before ORB.init.
     */
    org.omg.CORBA.ORB orb = null;
    /**
     * Copied from the settings on every connect attempt, so disconnectFromServer follows the mode
     * of the last attempt even if that attempt failed.
     */
    private boolean useDaemon = false;

    /**
     *  Construct a CorbaVistaModel object
     */
    public CorbaVistaModel
    (
        SettingsModel  settingsModel
    )
    {
        this.settingsModel = settingsModel;
        // initialize builds a fresh ImagePanel; calling it again replaces the panel that
        // getImagePanel returned earlier.
        initialize();
    }

    /**
     *  Initialize this model
     */
    public void
    initialize()
    {
        imagePanel = new ImagePanel();
    }

    /**
     *  Get the imagePanel
     *
     *  @return  ImagePanel
     */
    public ImagePanel
    getImagePanel()
    {
        return imagePanel;
    }

    /**
     *  Read the image form a file and set it into the imagePanel
     *
     *  @param  fileName  Handle string of a file
     */
    public void
    readImageFromFile( String fileName )
    {
        // Both guards only print and return, so the caller gets no sign that nothing was read.
        if( fileName == null ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "readImageFromFile: fileName is null");
            return;
        }

        if( imagePanel == null ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "readImageFromFile: imagePanel is null");
            return;
        }

        // Decoding and display are left to ImagePanel; this method only checks its inputs.
        imagePanel.readImageFromFile( fileName );
    } // end readImageFromFile()

    /**
     *  Write the image in the imagePanel to a file
     *
     *  @param  fileName  Handle string of a file
     */
    public void
    writeImageToFile( String fileName )
    {
        // Same guards as readImageFromFile; a null argument prints an error and writes nothing.
        if( fileName == null ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "writeImageToFile: fileName is null");
            return;
        }

        if( imagePanel == null ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "writeImageToFile: imagePanel is null");
            return;
        }

        imagePanel.writeImageToFile( fileName );
    } // end writeImageToFile()

    /**
     *  Clear the image inside the imagePanel
     */
    public void
    clearImage()
    {
        // imagePanel is set by the constructor, so it is non-null here unless the field was
        // changed elsewhere.
        imagePanel.clearImage();
    }

    /**
     *  Connect to the corbaVista server
     *
     *  @return  true or false
     */
    public boolean
    connectToServer()
    {
        // Returning here happens before useDaemon is updated, so the field keeps the mode of any
        // earlier attempt.
        if( settingsModel == null ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToServer: settingsModel is null");
            return(false);
        }

        /**
         *  1. Get settings
         */

        String hostMachine = settingsModel.getHostMachine();
        // Both service strings are fixed and are only used in the launch request to the daemon.
        int daemonPort     = settingsModel.getDaemonPort();
        String service         = "volserver";
        String serviceKind     = "volserver";
        int   renderPort       = settingsModel.getRenderPort();
        int   pes              = settingsModel.getPes();
        // In direct mode the daemon steps are skipped, and the client relies on a ./VolServer.ref
        // already present in the working directory.
        useDaemon          = settingsModel.getUseDaemon();

        boolean status;

        if( useDaemon ) {

            /**
             *  2. Ping the daemon
             */

            status = pingDaemon( hostMachine,daemonPort );

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToServer: pingDaemon: status: "+ status);
            }

            // pingDaemon has already shown a dialog for unknown-host and no-listener failures;
            // this branch only adds a log line.
            if( status == false ) {
                System.out.println("ERROR: CorbaVistaModel: "+
                    "connectToServer: pingDaemon failed.");
                return(false);
            }

            /**
             *  3. Send a connect message to the daemon
             */

            renderPort = connectToDaemon(
                hostMachine,daemonPort,
                service,serviceKind,
                renderPort,pes
            );

            // connectToDaemon returns -1 on any failure and otherwise returns the port it was
            // given, so after this check renderPort still holds the settings value and is only
            // reported in UserInfo.
            if( renderPort < 0 ) {
                System.out.println("ERROR: CorbaVistaModel: "+
                    "connectToServer: connectToDaemon failed.");
                return(false);
            }

        }

        /**
         *  4. Initialize the ORB object
         */

        try {
            // The timeout key is passed to ORB.init through these properties, with no command-line
            // arguments.
            Properties props  = new Properties();
            props.put("org.omg.CORBA.TIMEOUT", "100000");
            // A new ORB is created on each connect and stored in the field that
            // disconnectFromServer later shuts down.
            orb = org.omg.CORBA.ORB.init ((String[]) null, props);
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToServer: ORB.init: "+ orb);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot initialize connection to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToServer: ORB.init: Exception:\n"+ ex);
            return(false);
        }

        /**
         *  5. Read the "VolServer.ref" file that contains the
         *     coded reference object
         */

        org.omg.CORBA.Object obj = null;

        try {
            // The path is relative to the working directory; in daemon mode connectToDaemon has
            // just rewritten this file, and only its first line is used as the reference.
            String stringifiedref = readStringFromFile( "./VolServer.ref" );
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToServer: stringifiedref =\n"+ stringifiedref);
            }
            // string_to_object parses the stringified reference into a generic object reference; a
            // malformed string throws and lands in the catch below.
            obj = orb.string_to_object(stringifiedref);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot initialize connection to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToServer: ORB.string_to_object: Exception:\n"+ ex);
            return(false);
        }

        try {
            // narrow checks that the object really is a VistaServer and casts it; a reference of
            // another type throws here.
            vistaServerRef = VistaServerHelper.narrow(obj);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot initialize connection to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToServer: SDSC.VistaServerHelper.narrow: "+
                "Exception:\n"+ ex);
            return(false);
        }

        /**
         *  6. Send the volServer a ping command
         */

        try {
            // ping is the first real remote call, so it shows whether the server behind the
            // reference can be reached; the returned text is only logged.
            String ping = vistaServerRef.ping();
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToServer: ping = \""+ ping +"\"");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot ping the CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToServer: ping: Exception:\n"+ ex);
            return(false);
        }

        /**
         *  7. Send UserInfo to server
         */

        try {
            // The count field is always 1, and the date is the client's local time as text.
            int count = 1;
            Date date = new Date();
            Properties props  = System.getProperties();
            // All fields come from Java system properties; only user.country has a default, so the
            // others are passed as they are, null when the property is not set.
            String user       = props.getProperty("user.name");
            String pass       = new String ("pass");
            // getLocalHost can throw UnknownHostException, which the catch below reports as a
            // failure to send connection information.
            InetAddress inet        = InetAddress.getLocalHost();
            String hostName   = inet.getCanonicalHostName();
            String ipAddress  = inet.getHostAddress();

            // The render port goes to the server as a decimal string, for example "5000".
            UserInfo userInfo = new UserInfo(
                count,
                date.toString(),
                MainData.application,
                MainData.version,
                user,
                pass,
                props.getProperty("user.home"),
                props.getProperty("user.dir"),
                props.getProperty("user.country", ""),
                props.getProperty("user.language"),
                props.getProperty("user.timezone"),
                props.getProperty("os.name"),
                props.getProperty("os.arch"),
                props.getProperty("os.version"),
                props.getProperty("java.home"),
                props.getProperty("java.version"),
                hostName,
                ipAddress,
                String.valueOf(renderPort)
            );

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToServer: userInfo = "+ userInfo);
            }

            //Send connection info to the server.
            int code = vistaServerRef.connect(userInfo);
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToServer: code = "+ code);
            }
            // A nonzero code means the server accepted the session; zero is treated as refused. In
            // both cases orb and vistaServerRef stay set.
            if( code != 0 ) {
                //Connected!
                return(true);
            } else {
                JOptionPane.showMessageDialog(null,
                    "Connection permission is denied to CorbaVista renderer.");
                if( MainData.DEBUG ) {
                    System.out.println ("DEBUG: CorbaVistaModel: "+
                        "connectToServer: code = "+ code);
                }
                return(false);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot send connection information to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToServer: connect: Exception:\n"+ ex);
            return(false);
        }

    } // end connectToServer()

    /**
     * Static so main can use it. It returns the first line of the named file and turns every
     * failure into an Exception whose message begins with the class name.
     */
    private static String readStringFromFile( String filename )
    throws Exception
    {
        /**
         *  1. Create the file
         */

        File file = null;

        try {
            // A FileNotFoundException from the factory is logged and rethrown with the class
            // prefix added to its message.
            file   = FileChooserFactory.createFile(filename);
        } catch (FileNotFoundException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "readStringFromFile: "+
                "failed creating file:\n"+ ex);
            throw new FileNotFoundException (
                "ERROR: CorbaVistaModel: "+
                "readStringFromFile: "+
                "failed creating file:\n"+ ex);
        }

        /**
         *  2. Construct a RandomAccessFile using the file
         */

        RandomAccessFile in = null;
        // Opened read-only, so the reference file is never created or changed here.
        try {
            in = new RandomAccessFile (
                        file,
                        "r"
                      );
        } catch (FileNotFoundException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "readStringFromFile: "+
                "failed constructing RandomAccessFile:\n"+ ex);
            throw new FileNotFoundException (
                "ERROR: CorbaVistaModel: "+
                "readStringFromFile: "+
                "failed constructing RandomAccessFile:\n"+ ex);
        }

        /**
         *  3. Read nextString from the file
         */

        String nextString = null;
        try {
            // RandomAccessFile.readLine turns each byte into one char and stops at \n, \r or \r\n;
            // an empty file gives null, which is turned into an exception.
            nextString = in.readLine();

            if( nextString == null ) {
                System.out.println ("ERROR: CorbaVistaModel: "+
                    "stringifiedref == null");
                throw new Exception (
                    "ERROR: CorbaVistaModel: "+
                    "stringifiedref == null" );
            }

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "readLine:\n"+ ex);
            throw new Exception (
                "ERROR: CorbaVistaModel: "+
                "readLine: ");
        }

        /**
         *  4. Close the file
         */

        try {
            // Close is only reached after a successful read; an error while closing is reported as
            // a failure even though the line was already read.
            in.close();
        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "close:\n"+ ex);
            throw new Exception (
                "ERROR: CorbaVistaModel: "+
                "close: ");
        }

        return( nextString );
    } // end readStringFromFile()

    /**
     *  Disconnect from the corbaVista server
     *
     *  @return  true or false
     */
    public boolean
    disconnectFromServer()
    {
        // Only the ORB shutdown decides the return value; the remote disconnect in daemon mode
        // never makes this method fail.
        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "disconnectFromServer:");
        }

        // In daemon mode the server is asked to disconnect while the ORB is still up. That call
        // is expected to be able to fail, so its exception is swallowed.
        if( useDaemon ) {
            /**
             *  1. Disconnect
             */

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "disconnectFromServer: disconnect");
            }

            try {
                // If connect was never completed, vistaServerRef is null; the resulting
                // NullPointerException is also caught and ignored here.
                vistaServerRef.disconnect();
            } catch (Exception ex) {
                if( MainData.DEBUG ) {
                    System.out.println ("WARNING: CorbaVistaModel: "+
                        "disconnectFromServer: "+
                        "disconnect: Ignore Exception: ");
                }
            }
        }

        /**
         *  2. Shutdown the ORB
         */

        try {
            // shutdown(true) waits for pending requests to finish before returning, and destroy
            // then releases the ORB. If orb is still null, the NullPointerException leads to the
            // dialog and false.
            orb.shutdown(true);
            orb.destroy();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot disconnect from CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "disconnectFromServer: orb.shutdown:\n"+ ex);
            return(false);
        }

        // True means the ORB was shut down; it says nothing about whether the server accepted the
        // disconnect.
        return(true);

    } // end disconnectFromServer()

    /**
     *  Ping hostMachine and daemonPort
     *
     *  @return  true or false
     */
    public boolean
    pingDaemon
    (
        String hostMachine,
        int daemonPort
    )
    {
        /**
         *  Send a "0" byte and expect a "0" byte as ACK
         */

        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "pingDaemon: "+
                "ping the daemon");
        }

        // Each ping uses its own short-lived socket: one byte out, one byte back, then close.
        Socket s = null;
        DataInputStream din = null;
        DataOutputStream dout = null;

        try {
            // No timeout is set on this socket, so the read below waits until the daemon replies
            // or the connection drops.
            s = new Socket( hostMachine, daemonPort );
            din = new DataInputStream( s.getInputStream() );
            dout = new DataOutputStream( s.getOutputStream() );
        } catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(null,
                "Unknown host: \""+
                hostMachine + "\"" );
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "Unknown host: \""+
                hostMachine + "\"" );
            return(false);
        } catch (ConnectException ex) {
            JOptionPane.showMessageDialog(null,
                "No server listening at host: \""+
                hostMachine + "\" "+
                "daemonPort: " + daemonPort);
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "No server listening at host: \""+
                hostMachine + "\" "+
                "daemonPort: " + daemonPort);
            return(false);
        } catch (IOException ex) {
            // Other socket errors are only logged, with no dialog.
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "open socket:\n"+ ex);
            return(false);
        }

        // The request is a single zero byte.
        try {

            /**
             *  1. Write "0" as 1 byte
             */

            dout.writeByte(0);

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "write:\n"+ ex);
            return(false);
        }

        byte ack;

        // readByte throws EOFException if the daemon closes the connection without replying; that
        // is reported through the IOException branch.
        try {

            /**
             *  2. Read the ack byte
             */

            ack = din.readByte();

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "pingDaemon: "+
                    "ack = "+ ack);
            }

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "read: mesgLength:\n"+ ex);
            return(false);
        }

        // Only an ack of 0 counts as success; any other byte, for example 1, makes the ping fail.
        if( ack != 0 ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "ack = "+ ack );
            return(false);
        }

        // Closing the streams and the socket counts as part of the ping, so an error here also
        // returns false.
        try {

            /**
             *  3. Close the stream and socket
             */

            din.close();
            dout.close();
            s.close();

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "pingDaemon: "+
                "read: refString:\n"+ ex);
            return(false);
        }

        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "pingDaemon: "+
                "received ack: "+ ack);
        }

        // True only after the zero byte was sent, a zero ack was read and the socket was closed
        // without error.
        return(true);
    } // end pingDaemon()

    /**
     *  Connect to the daemon
     *
     *  @return  renderPort
     */
    public int
    connectToDaemon
    (
        String hostMachine,
        int daemonPort,
        String service,
        String serviceKind,
        int   renderPort,
        int   pes
    )
    {
        // Opens a second connection to the same daemon port that pingDaemon used; the launch
        // request needs its own session.
        Socket s = null;
        DataInputStream din = null;
        DataOutputStream dout = null;

        try {
            s = new Socket( hostMachine, daemonPort );
            din = new DataInputStream( s.getInputStream() );
            dout = new DataOutputStream( s.getOutputStream() );
        } catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(null,
                "Unknown host: \""+
                hostMachine + "\"" );
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "Unknown host: \""+
                hostMachine + "\"" );
            return(-1);
        } catch (ConnectException ex) {
            JOptionPane.showMessageDialog(null,
                "No server listening at host: \""+
                hostMachine + "\" "+
                "daemonPort: " + daemonPort);
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "No server listening at host: \""+
                hostMachine + "\" "+
                "daemonPort: " + daemonPort);
            return(-1);
        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "open socket:\n"+ ex);
            return(-1);
        }

        // The request is four NUL-terminated fields. For renderPort 5000 and pes 4 it is "5000\0"
        // + "4\0" + "volserver\0" + "volserver\0", which is 5 + 2 + 10 + 10 = 27 characters.
        try {

            /**
             *  1. Write a String
             */

            String command =
                renderPort +"\0"+
                pes        +"\0"+
                service    +"\0"+
                serviceKind+"\0";

            // writeByte keeps the low 8 bits, so the length prefix can hold 0 to 255. writeBytes
            // then sends the low byte of each char, which is exact for these ASCII fields.
            dout.writeByte( command.length() );
            dout.writeBytes( command );

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "write:\n"+ ex);
            return(-1);
        }

        int mesgLength;

        // The reply starts with a 4-byte big-endian length, read with readInt.
        try {

            /**
             *  2. Read an int as the message length
             */

            mesgLength = din.readInt();

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToDaemon: "+
                    "mesgLength = "+ mesgLength);
            }

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "read: mesgLength:\n"+ ex);
            return(-1);
        }

        // Negative lengths are rejected. A length of zero is accepted and gives an empty reference
        // string.
        if( mesgLength < 0 ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "invalid mesgLength = "+ mesgLength);
            return(-1);
        }

        byte bMesg[] = null;

        String ref;

        try {

            /**
             *  3. Read bMesg and string it
             */

            ByteArrayOutputStream mesg = new ByteArrayOutputStream();
            // The buffer is at most 8192 bytes. For mesgLength 0 it is empty and the loop below
            // never runs; for 20000 it takes at least three reads of up to 8192, 8192 and 3616
            // bytes.
            byte chunk[] = new byte[Math.min(mesgLength, 8192)];
            int remaining = mesgLength;
            while( remaining > 0 ) {
                // read can return fewer bytes than requested, so the loop keeps going until
                // remaining reaches zero. A -1 before that means the stream ended early and
                // becomes an EOFException, which leads to -1.
                int n = din.read(chunk, 0, Math.min(remaining, chunk.length));
                if( n < 0 ) {
                    throw new EOFException();
                }
                mesg.write(chunk, 0, n);
                remaining -= n;
            }
            bMesg = mesg.toByteArray();

            // The bytes are decoded with the platform default charset. trim then removes chars at
            // or below space at both ends, which includes any NUL terminator or line break around
            // the reference.
            ref = new String (bMesg);
            ref = ref.trim();

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "connectToDaemon: "+
                    "ref = "+ ref);
            }

            /**
             *  4. Close the stream and socket
             */

            din.close();
            // The socket is closed here only on the success path; the catch below returns -1
            // without closing it.
            dout.close();
            s.close();

        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "read: refString:\n"+ ex);
            return(-1);
        }

        /**
         *  5. Write the ref to a "VolServer.ref" file
         */

        RandomAccessFile out = null;

        try {
            //Write the name of the file and open it
            out = new RandomAccessFile( "./VolServer.ref", "rw" );
        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "write: failed constructing RandomAccessFile:\n"+ ex);
            return(-1);
        }

        try {
            // Truncating first means a shorter reference does not leave tail bytes of an older,
            // longer one in the file.
            out.setLength(0);
            // writeBytes stores one byte per char with no newline. readLine in readStringFromFile
            // reads one byte per char up to end of file, so the string comes back as it was
            // written.
            out.writeBytes(ref);
            out.close();
            // On success the requested render port is returned unchanged. Any failure returns -1,
            // and connectToServer stops when it sees it.
            return( renderPort );
        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "connectToDaemon: "+
                "close:\n"+ ex);
            return(-1);
        }

    } // end connectToDaemon()

    /**
     *  Fire the server by sending it all the information it needs
     *
     *  @return  true or false
     */
    public boolean
    fireServer
    (
        VolumeListModel volumeListModel,
        CameraListModel cameraListModel,
        StatusModel statusModel
    )
    {
        // All four collaborators are needed by the thread, so a null in any of them stops before
        // anything is sent.
        if( volumeListModel == null ) {
            System.out.println ("ERROR: volumeListModel is null");
            return(false);
        }
        if( cameraListModel == null ) {
            System.out.println ("ERROR: cameraListModel is null");
            return(false);
        }
        if( statusModel == null ) {
            System.out.println ("ERROR: statusModel is null");
            return(false);
        }
        if( settingsModel == null ) {
            System.out.println ("ERROR: settingsModel is null");
            return(false);
        }

        // An empty list is refused here because the thread always reads element 0.
        if( volumeListModel.size() == 0 ) {
            JOptionPane.showMessageDialog(null,
                "There are no volumes in the scene to render."
                );
            System.out.println ("WARNING: "+
                "There are no volumes in the scene to render.");
            return(false);
        }

        /**
         *  Create and start a new FireServerThread object
         */

        FireServerThread fireServerThread = new FireServerThread(
            volumeListModel,
            cameraListModel,
            statusModel,
            imagePanel,
            firstTime
        );
        // The work runs on the new thread. True only means it was started; render success or
        // failure shows up only in statusModel.
        fireServerThread.start();

        // Cleared after the first start whatever that thread later does.
        firstTime = false;
        return(true);
    } // end fireServer()

    /**
     * Runs the whole upload and render sequence away from the caller. Each step appends status
     * lines, and most failures append an error line plus a dashed separator and end run, so later
     * steps are skipped.
     */
    private class FireServerThread extends Thread
    {
        /**
         * These fields are captured once at construction; the outer settingsModel and
         * vistaServerRef are read live from the enclosing instance while run executes.
         */
        VolumeListModel volumeListModel;
        CameraListModel cameraListModel;
        StatusModel statusModel;
        ImagePanel imagePanel;
        boolean firstTime;

        /**
         * Only stores its arguments; nothing is sent until start calls run.
         */
        FireServerThread(
            VolumeListModel volumeListModel,
            CameraListModel cameraListModel,
            StatusModel statusModel,
            ImagePanel imagePanel,
            boolean firstTime
        )
        {
            this.volumeListModel = volumeListModel;
            this.cameraListModel = cameraListModel;
            this.statusModel = statusModel;
            this.imagePanel = imagePanel;
            this.firstTime = firstTime;
        }

        /**
         * The server calls follow a fixed order: optional upload, min/max and skip bytes, swap
         * mode, volume resolution, file path, extents, image resolution, depth, background,
         * transfer function, camera, then render.
         */
        public void
        run()
        {

        // Checked when the thread runs, not when fireServer was called, so it follows the
        // connection state at that moment.
        if( vistaServerRef == null ) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: vistaServerRef == null");
            return;
        }

        //Get the properties of the first volume in the
        //volumeListModel
        int i = 0;
        // Only the volume at index 0 is rendered; any other volumes in the list only count toward
        // the "N" in the status message.
        VolumeProperties volume =
            (VolumeProperties)volumeListModel.get( i );

        //Determine the file type of the volume
        int fileType = VolumeFileFactory.getFileType( volume.getName() );

        /**
         *  1. If there is a volume file to send, send it
         */

        statusModel.append("STATUS: Check if remote volume file exists ...");

        // When sending is turned off, the server is expected to already have the file under the
        // volume's remote name.
        if( settingsModel.getSendRemoteData() ) {

            boolean status;
            // With i fixed at 0, the status line always reads like "volume[1/3]" for a
            // three-volume list.
            int numberOfVolumes = volumeListModel.size();
            String volumeName = volume.getName();
            String remoteVolumeFileName = volume.getRemoteFileName();

            try {
                if( MainData.DEBUG ) {
                    System.out.println ("DEBUG: CorbaVistaModel: "+
                        "fileExists( \""+ remoteVolumeFileName +"\" );");
                }
                // The server's answer decides whether the upload happens; a remote error ends the
                // run without a status line.
                status = vistaServerRef.fileExists( remoteVolumeFileName );
            } catch (Exception ex) {
                System.out.println ("ERROR: CorbaVistaModel: "+
                    "run: fileExists:\n"+ ex);
                return;
            }

            // An existing remote file is reused as it is; its contents are not compared with the
            // local file.
            if( status ) {

                System.out.println ("STATUS: CorbaVistaModel: "+
                    "The remoteVolumeFileName \""+
                    remoteVolumeFileName +
                    "\" already exists.");

                statusModel.append("                   Skipping volume["+
                    (i+1) +"/"+ numberOfVolumes +"]: "+
                    remoteVolumeFileName);

            } else {

                System.out.println ("STATUS: CorbaVistaModel: "+
                    "The remoteVolumeFileName \""+
                    remoteVolumeFileName +
                    "\" does NOT exist.");

                statusModel.append("                   Sending volume["+
                    (i+1) +"/"+ numberOfVolumes +"]: "+
                    remoteVolumeFileName +" ...");

                /**
                 *  Create FileBuffer fbuf to store volume data
                 */

                FileBuffer fbuf = null;

                // File type 4 is a header file, which cannot be sent
                if( fileType == 4 ) {
                    System.out.println ("ERROR: CorbaVistaModel: "+
                        "FireServerThread: run: "+
                        "cannot send header file: "+ volumeName );
                    statusModel.append(
                    "ERROR: Cannot send a header file to the server!");
                    statusModel.append(
                    "------------------------");
                    return;
                }

                /**
                 *  Create inputStream to bring volume data locally
                 */

                GeneralFile in = null;

                // For an SRB URI with caching on, the file is first copied to the local cache and
                // the copy is opened; otherwise the name is opened directly through
                // createGeneralFile.
                if( SrbFileChooser.isSrbUriString( volumeName ) &&
                    SrbFileChooser.getUseCache() ) {

                    if( MainData.DEBUG ) {
                        System.out.println ("DEBUG: CorbaVistaModel: "+
                            "FireServerThread: run: isSrb: "+
                            SrbFileChooser.isSrbUriString(
                                volumeName ) );
                    }

                    try {
                        in = SrbFileChooser.createGeneralFile(
                            SrbFileChooser.copySrbFileToCache(
                                volumeName
                            ) );
                    } catch ( FileNotFoundException ex ) {
                        System.out.println ("ERROR: CorbaVistaModel: "+
                            "FireServerThread: run: failed "+
                            "creating file:\n"+ ex);
                        return;
                    }

                } else {

                    if( MainData.DEBUG ) {
                        System.out.println ("DEBUG: CorbaVistaModel: "+
                            "FireServerThread: run: isSrb: "+
                            SrbFileChooser.isSrbUriString(
                                volumeName ) );
                    }

                    try {
                        in = SrbFileChooser.createGeneralFile(
                            volumeName
                        );
                    } catch ( FileNotFoundException ex ) {
                        System.out.println ("ERROR: CorbaVistaModel: "+
                            "FireServerThread: run: "+
                            "failed creating file:\n"+ ex);
                        return;
                    }
                }

                /**
                 *  Read the volume data into a byte array
                 */

                GeneralRandomAccessFile is = null;
                // FileFactory gives a random-access reader over either kind of GeneralFile, so the
                // read below is the same for local and SRB sources.
                try {
                    is = FileFactory.newRandomAccessFile
                        ( in, "r" );
                } catch (IOException ex) {
                    System.out.println ("ERROR: CorbaVistaModel: "+
                        "FireServerThread: run: "+
                        "failed constructing RandomAccessFile:\n"+ ex);
                    return;
                }

                //Determine the size of the volume file
                int num =
                    (int) volume.getVolumeFile().
                    getVolumeAttributes().getByteFileSize();

                // The buffer is sized from the header's byte file size, cast to int, and is read
                // in full. Files larger than Integer.MAX_VALUE bytes do not fit
                // this cast.
                byte bytes[] = new byte[num];

                try {
                    // readFully requires exactly num bytes. Extra bytes beyond the header size are
                    // ignored, and a shorter file raises EOFException.
                    is.readFully( bytes );
                } catch (EOFException ex) {
                    JOptionPane.showMessageDialog(null,
                    "The volume file is shorter than its header says.");
                    System.out.println ("ERROR: CorbaVistaModel: "+
                        "read: volume file shorter than "+ num +" bytes.");
                    return;
                } catch (IOException ex) {
                    System.out.println ("ERROR: CorbaVistaModel: "+
                        "read or write volume file failed:\n"+ ex);
                    return;
                }

                /*
                 *  Send the volume data to the server
                 */

                try {
                    // The whole volume goes to the server in one sendFile call under the same
                    // remote name that fileExists checked.
                    fbuf = new FileBuffer(num, bytes);
                    vistaServerRef.sendFile( remoteVolumeFileName, fbuf );
                } catch (Exception ex) {
                    System.out.println ("ERROR: CorbaVistaModel: "+
                        "run: fileExists failed:\n"+ ex);
                    statusModel.append("ERROR: File exists failed.");
                    statusModel.append("------------------------");
                    return;
                }

            }

        }

        /**
         *  2. Set minimum and maximum value and skip bytes
         *     for the current volume file, except for RAW
         *     files with voxels of more than one byte.
         */

        try {

            // Attributes come from the header of the volume's file, the same source as the byte
            // size used for the upload.
            VolumeAttributes volAttr =
                volume.getVolumeFile().getVolumeAttributes();

            //Exclude RAW (file type 2) of more bytes
            if( fileType == 2 &&
                volAttr.getVoxelType() != 1 ) {
                // Do not send set min max.
            } else {

                // The min and max come from the file attributes, not from scanning the voxels.
                float min = volAttr.getMinVal();
                float max = volAttr.getMaxVal();

                if( MainData.DEBUG ) {
                    System.out.println ("DEBUG: CorbaVistaModel: "+
                        "setMinMax( "+ min +", "+ max +" )");
                }

                statusModel.append(
                    "STATUS: Set volume minimum: "+ min +
                    " and maximum: "+ max);

                // setMinMax and setSkipBytes are sent together, so a multi-byte RAW volume gets
                // neither and the server keeps whatever values it already has.
                vistaServerRef.setMinMax( min, max );

                // skipBytes is the number of leading bytes the server should skip before the voxel
                // data.
                int skipBytes = volAttr.getSkipBytes();

                if( MainData.DEBUG ) {
                    System.out.println ("DEBUG: CorbaVistaModel: "+
                        "setSkipBytes( "+ skipBytes +" );");
                }

                //Set the number of bytes to skip
                statusModel.append(
                    "STATUS: Set the skip bytes to "+ skipBytes +
                          " bytes");

                vistaServerRef.setSkipBytes( skipBytes );

            }
        } catch (Exception ex) {
            // Errors from either call in this block end up here and stop the run.
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setMinMax failed:\n"+ ex);
            statusModel.append("ERROR: Set file type failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  3. Set the byte swap mode
         */

        try {
            // Byte order 0 turns swapping on; any other value, for example 1, turns it off.
            boolean byteSwap =
                volume.getVolumeFile().
                getVolumeAttributes().getByteOrder() ==
                0 ? true : false;

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setSwapMode( \""+ byteSwap +"\" )");
            }
            statusModel.append(
                "STATUS: Set the byte swap mode to \""+ byteSwap +"\"");

            vistaServerRef.setSwapMode( byteSwap );

        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setSwapMode failed:\n"+ ex);
            statusModel.append("ERROR: Set swap mode failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  4. Set the volume resolution
         */

        try {
            // The three voxel counts go to the server as an int array in x, y, z order.
            Tup3i sourceRes = volume.getSourceRes();
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setVolumeResolution( "+
                    sourceRes.x +", "+ sourceRes.y +", "+
                    sourceRes.z +" )");
            }
            statusModel.append(
                "STATUS: Set volume resolution "+
                sourceRes.x +" x "+ sourceRes.y +" x "+ sourceRes.z);

            int resolution[] = new int[3];
            resolution[0] = sourceRes.x;
            resolution[1] = sourceRes.y;
            resolution[2] = sourceRes.z;

            vistaServerRef.setVolumeResolution( resolution );
        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setVolumeResolution failed:\n"+ ex);
            statusModel.append("ERROR: Set volume resolution failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  5. Set the remote volume file name
         */

        try {
            // This is the same remote name used for fileExists and sendFile, so the server reads
            // the file that was checked or uploaded.
            String remotefilePath = volume.getRemoteFileName();
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setFilePath( \""+ remotefilePath +"\" )");
            }
            statusModel.append(
                "STATUS: Set the remote volume file path \""+
                remotefilePath +"\"");

            vistaServerRef.setFilePath( remotefilePath );
        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setFilePath failed:\n"+ ex);
            statusModel.append("ERROR: Set file path failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  6. Set the volume extents
         */

        statusModel.append("STATUS: Set volume extents ...");
        try {

            // scale is treated as the full edge length and translation as the center. For
            // translation (0,0,0) and scale (2,1,1) the extents are x from -1 to 1 and y and z
            // from -0.5 to 0.5.
            Vector3d translation = volume.getTranslation();
            Vector3d scale       = volume.getScale();

            Extent3d extents = new Extent3d();
            extents.xmin = translation.x - (scale.x / 2);
            extents.xmax = translation.x + (scale.x / 2);
            extents.ymin = translation.y - (scale.y / 2);
            extents.ymax = translation.y + (scale.y / 2);
            extents.zmin = translation.z - (scale.z / 2);
            extents.zmax = translation.z + (scale.z / 2);

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setVolumeExtents:");
                System.out.println ("DEBUG: extents.xmin = "+ extents.xmin );
                System.out.println ("DEBUG: extents.xmax = "+ extents.xmax );
                System.out.println ("DEBUG: extents.ymin = "+ extents.ymin );
                System.out.println ("DEBUG: extents.ymax = "+ extents.ymax );
                System.out.println ("DEBUG: extents.zmin = "+ extents.zmin );
                System.out.println ("DEBUG: extents.zmax = "+ extents.zmax );
            }

            vistaServerRef.setVolumeExtents( extents );

        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setVolumeExtents failed:\n"+ ex);
            statusModel.append("ERROR: Set volume extents failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  7. Set the image resolution
         */

        int numXPixels = settingsModel.getImageResolutionX();
        // These two values also size the pixel array, the BufferedImage and the PPM below, so the
        // server's image must hold at least 3 × X × Y color bytes.
        int numYPixels = settingsModel.getImageResolutionY();

        try {
            int imageRes[] = new int[2];
            imageRes[0] = numXPixels;
            imageRes[1] = numYPixels;
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setImageResolution: "+
                    numXPixels +" x "+ numYPixels);
            }
            statusModel.append(
                "STATUS: Set image resolution "+
                numXPixels +" x "+ numYPixels);

            vistaServerRef.setImageResolution( imageRes );

        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setImageResolution failed:\n"+ ex);
            statusModel.append("ERROR: Set camera resolution failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  8. Set the alpha beta render depth.
         */

        try {
            // The depth is taken from the settings as it stands when the thread runs.
            float alphaBetaDepth = settingsModel.getAlphaBetaDepth();
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setAlphaBetaDepth: "+ alphaBetaDepth );
            }
            statusModel.append(
                "STATUS: Set alpha beta depth "+ alphaBetaDepth);

            vistaServerRef.setAlphaBetaDepth( alphaBetaDepth );

        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setAlphaBetaDepth:\n"+ ex);
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setAlphaBetaDepth failed:\n"+ ex);
            statusModel.append("ERROR: Set alpha beta depth failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  9. Set the background color to black
         */

        try {
            // The background is always black; no setting is consulted.
            Color3d backgroundColor = new Color3d( 0.0, 0.0, 0.0 );
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setBackgroundColor: "+ backgroundColor );
            }
            statusModel.append("STATUS: Set background color");

            vistaServerRef.setBackgroundColor( backgroundColor );

        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setBackgroundColor failed:\n"+ ex);
            statusModel.append("ERROR: Set background color failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  10. Set the opacity and color map function.
         */

        statusModel.append("STATUS: Set volume color map and opacity ...");

        // With the filter off, neither a color map nor an opacity is sent, and the server keeps
        // the transfer function it already has.
        if( volume.getFilterEnabled() ) {
            // Set to interpolated colormap, must fill out an array of knots
            if( volume.getFilterType() == 0 ) {

                // Filter type 0 sends the interpolated color map; any other type skips it and goes
                // straight to opacity.
                InterpolatedColorMap colorMap =
                    volume.getInterpolatedColorMap();

                int numKnots = colorMap.getNumKnots();
                // One row per knot with four floats, printed below as value, red, green and blue.
                float knots[][] = new float[numKnots][4];
                try {
                    // A failed getKnots is only logged; the all-zero array is still flattened and
                    // sent.
                    colorMap.getKnots( knots );
                } catch (IllegalArgumentException ex) {
                    System.out.println ("ERROR: CorbaVistaModel: "+
                        "run: getKnots failed:\n"+ ex);
                }

                if( MainData.DEBUG ) {
                    System.out.println ("DEBUG: CorbaVistaModel: "+
                        "run: knot values:");
                }
                if( MainData.DEBUG ) {
                    Float value;
                    Float red;
                    Float green;
                    Float blue;
                    for( int j=0; j < numKnots; j++ ) {
                        value = new Float(knots[j][0]);
                        red   = new Float(knots[j][1]);
                        green = new Float(knots[j][2]);
                        blue  = new Float(knots[j][3]);
                        System.out.println ("DEBUG: CorbaVistaModel: "+
                            "run: "+ j +": value: "+ value.floatValue() +
                            " rgb: ("+
                            red.floatValue()   +","+
                            green.floatValue() +","+
                            blue.floatValue()  +")");
                    }
                }

                int numChannels = 4;
                // Knot j goes to indices 4j to 4j+3; two knots give an array of 8 floats.
                float fValues[] = new float[numKnots*numChannels];
                for( int j=0; j < numKnots; j++ ) {
                    fValues[j*numChannels+0] = knots[j][0];
                    fValues[j*numChannels+1] = knots[j][1];
                    fValues[j*numChannels+2] = knots[j][2];
                    fValues[j*numChannels+3] = knots[j][3];
                }

                ColorMap fColorMap = new ColorMap
                ( numKnots, numChannels, fValues );

                // This call and setOpacity below are outside any try block, so a remote error here
                // propagates out of run and ends the thread with no status line.
                vistaServerRef.setColorMap( fColorMap );
            }

            PointListModel redListModel;
            PointListModel greenListModel;
            PointListModel blueListModel;
            PointListModel alphaListModel;
            // Only the alpha channel (destIndex 3) is sent
            for( int j=3; j < 4; j++ ) {

                // All four are reset on every pass so that only the list picked by the switch is
                // non-null.
                redListModel   = null;
                greenListModel = null;
                blueListModel  = null;
                alphaListModel = null;

                switch (j) {

                case 0:
                    redListModel = volume.getRedListModel();
                    break;

                case 1:
                    greenListModel = volume.getGreenListModel();
                    break;

                case 2:
                    blueListModel = volume.getBlueListModel();
                    break;

                case 3:
                    alphaListModel = volume.getAlphaListModel();
                    break;

                default:
                    System.out.println ("ERROR: unknown destIndex: "+ j);
                    break;

                }

                // The first non-null list is used. If the getter returned null, continue skips
                // that channel without sending anything.
                PointListModel pointListModel;
                if( redListModel != null ) {
                    pointListModel   = redListModel;
                } else if( greenListModel != null ) {
                    pointListModel = greenListModel;
                } else if( blueListModel != null ) {
                    pointListModel = blueListModel;
                } else if( alphaListModel != null ) {
                    pointListModel = alphaListModel;
                } else {
                    continue;
                }

                // srcIndex comes from the list itself, and destIndex is the channel number j.
                int srcIndex = pointListModel.getSourceIndex();
                int destIndex = j;
                int numPoints = pointListModel.size();

                if( MainData.DEBUG ) {
                    System.out.println ("DEBUG: CorbaVistaModel: "+
                        "destIndex: "+ destIndex +
                        " srcIndex: "+ srcIndex +" numPoints: "+ numPoints);
                }

                // Each control point becomes two floats. Three points give [x0,y0,x1,y1,x2,y2].
                int numPointParams = 2;
                float fValues[] = new float[numPoints*numPointParams];
                Point2f point2f;
                for( int k=0; k < numPoints; k++ ) {
                    // Every element of the point list is expected to be a PointListItem; the cast
                    // fails otherwise.
                    point2f =
                        ((PointListItem)pointListModel.get(k)).getPoint();
                    if( MainData.DEBUG ) {
                        System.out.println ("DEBUG: CorbaVistaModel: "+
                            k +": ("+ point2f.x +","+ point2f.y +")");
                    }
                    fValues[k*numPointParams+0] = point2f.x;
                    fValues[k*numPointParams+1] = point2f.y;
                }

                //Set the opacity using the pointList from TransferFunction
                Opacity opacity =
                    new Opacity(
                        srcIndex,
                        destIndex,
                        numPoints,
                        numPointParams,
                        fValues );

                vistaServerRef.setOpacity( opacity );

            } // end for( int j=3;...

        } // if( volume.getFilterEnabled() )

        /**
         *  11. Set the camera matrix.
         */

        statusModel.append("STATUS: Set camera matrix ...");

        // The camera is the view transform of the volume list's view model.
        Transform3D t3d = volumeListModel.getViewModel().getTransform();
        Matrix4d matrix = new Matrix4d();
        t3d.get(matrix);
        // After the transpose, matrix4x4[r][c] holds the original element [c][r]. A translation
        // held in m03, m13 and m23 therefore reaches the server in matrix4x4[3][0], [3][1] and
        // [3][2].
        matrix.transpose();

        try {
            double matrix4x4[][] = new double[4][4];
            matrix4x4[0][0] = matrix.m00;
            matrix4x4[0][1] = matrix.m01;
            matrix4x4[0][2] = matrix.m02;
            matrix4x4[0][3] = matrix.m03;
            matrix4x4[1][0] = matrix.m10;
            matrix4x4[1][1] = matrix.m11;
            matrix4x4[1][2] = matrix.m12;
            matrix4x4[1][3] = matrix.m13;
            matrix4x4[2][0] = matrix.m20;
            matrix4x4[2][1] = matrix.m21;
            matrix4x4[2][2] = matrix.m22;
            matrix4x4[2][3] = matrix.m23;
            matrix4x4[3][0] = matrix.m30;
            matrix4x4[3][1] = matrix.m31;
            matrix4x4[3][2] = matrix.m32;
            matrix4x4[3][3] = matrix.m33;

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setCameraMatrix: "+ matrix);
            }

            vistaServerRef.setCameraMatrix( matrix4x4 );

       } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setCameraMatrix failed:\n"+ ex);
            statusModel.append("ERROR: Set camera matrix failed.");
            statusModel.append("------------------------");
            return;
        }

        /**
         *  12. Render the image
         */

        statusModel.append("STATUS: Rendering image, please wait...");

        RGBImage rgbImage = null;

        try {
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "render: begin...");
            }
            // The bound-box flag comes from the settings; fast mode is always turned on before
            // rendering.
            vistaServerRef.setBoundBox( settingsModel.getRenderBoundBox() );
            vistaServerRef.setFastMode( true );
            // render blocks this thread until the server returns the finished image.
            rgbImage = vistaServerRef.render();
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "render: completed.");
            }
        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: render failed:\n"+ ex);
            statusModel.append("ERROR: Render failed.");
            statusModel.append("------------------------");
            return;
        }

        statusModel.append("STATUS: Displaying image ...");

        // pixelColors is read as three color values per pixel, R, G, B, in the same row-major
        // order as pixels.
        int[] pixels = new int[numXPixels*numYPixels];
        int offset  = 0;
        int maxColor;
        int maxRed  = 0;
        int maxGreen= 0;
        int maxBlue = 0;
        int r,g,b;

        //Transfer the raster data into an array of integer ARGB values.
        //(Alpha, Red, Green, Blue)

        for( int p=0; p < numXPixels*numYPixels; p++) {

            // offset advances by three per pixel, so it always equals p*3, the index used in the
            // packing below.
            r = rgbImage.pixelColors[offset++];
            g = rgbImage.pixelColors[offset++];
            b = rgbImage.pixelColors[offset++];

            // Shifting left then unsigned-right by 24 keeps only the low 8 bits as 0 to 255, so a
            // sign-extended byte -1 becomes 255.
            r = (r << 24) >>> 24;
            g = (g << 24) >>> 24;
            b = (b << 24) >>> 24;

            // The per-channel maxima are only used for the debug output below.
            if( r > maxRed ) {
                maxRed = r;
            }

            if( g > maxGreen ) {
                maxGreen = g;
            }

            if( b > maxBlue ) {
                maxBlue = b;
            }

            // Packs an opaque ARGB value: pixel (10,20,30) becomes 0xFF0A141E.
            pixels[p] = (255 << 24) |
                (((rgbImage.pixelColors[p*3] << 24) >>> 24) << 16) |
                (((rgbImage.pixelColors[p*3+1] << 24) >>> 24) << 8) |
                (((rgbImage.pixelColors[p*3+2] << 24) >>> 24));

        }

        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "Max red   = "+ maxRed);
        }
        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "Max green = "+ maxGreen);
        }
        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "Max blue  = "+ maxBlue);
        }

        // maxColor is only logged. The BufferedImage below is built from the unscaled pixels, and
        // setRGB with a scan size of numXPixels puts pixels[y*numXPixels + x] at (x, y), with row
        // 0 at the top.
        maxColor = maxRed;
        if( maxGreen > maxColor ) {
            maxColor = maxGreen;
        }
        if( maxBlue > maxColor ) {
            maxColor = maxBlue;
        }

        if( MainData.DEBUG ) {
            System.out.println ("DEBUG: CorbaVistaModel: "+
                "Max color = "+ maxColor);
        }

        //Create an in memory image the same width and height
        //as the rendered image.
        BufferedImage bufferedImage = new BufferedImage(
            numXPixels,
            numYPixels,
            BufferedImage.TYPE_INT_ARGB
            );

        //Set these pixel values into this locally created,
        //but empty bufferedImage.
        bufferedImage.setRGB(
            0,
            0,
            numXPixels,
            numYPixels,
            pixels,
            0,
            numXPixels
            );

        //Pass this image over to the viewer panel
        //to be re-scaled and drawn on the screen
        imagePanel.setImage( bufferedImage );

        /**
         *  13. Write the image to a PPM file
         */

        String filePath = "output.ppm";
        // Each render overwrites output.ppm in the working directory, after the image has already
        // been handed to the panel.
        PrintWriter outputStream = null;

        statusModel.append("STATUS: Writing image to \""+ filePath +"\" ...");

        // Open an output file, and create a PrintWriter to write to it
        try {
            // If opening the file fails, the run ends without the "Render complete" lines,
            // although the image is already on screen.
            outputStream = new PrintWriter( new FileWriter( filePath ) );
        } catch (IOException ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: write file: \""+ filePath +"\":\n"+ ex);
            return;
        }

        // P3 marks a plain-text PPM: a header with width, height and maxval, then decimal samples.
        outputStream.print( "P3\n" );

        outputStream.print(
            numXPixels + " " +
            numYPixels +  "\n"
        );

        // The PPM maxval is 255, matching the 8-bit samples; the brightest channel value is only
        // logged.
        outputStream.print( "255\n");

        // Rows are written top to bottom, in the same order as the pixel array.
        for (int row=0; row < numYPixels; row++) {
            int offsetY = row * numXPixels;
            for (int j=0; j < numXPixels; j++) {
                int index = offsetY+j;
                // Each shift pair pulls out one byte; 0xFF0A141E gives r=10, g=20, b=30 and drops
                // the alpha.
                r = (pixels[index] << 8) >>> 24;
                g = (pixels[index] << 16) >>> 24;
                b = (pixels[index] << 24) >>> 24;
                outputStream.print(r + " " + g + " " + b);
                // Samples are separated by spaces with none after the last pixel, and each row
                // ends with a newline.
                if( j < numXPixels-1 ) {
                    outputStream.print(" ");
                }
            }
            outputStream.print("\n");
        }

        // PrintWriter does not throw IOException; close flushes the buffer, and any write error is
        // only recorded in the writer's error flag, which is never checked.
        outputStream.close();

        statusModel.append("STATUS: Render complete!");
        statusModel.append("------------------------");

        } // end run()
    } //end FireServerThread inner class

    /**
     *  Main creates a connection and sends a render incantation
     */
    public static void
    main(String[] args)
    {
        System.out.println ("----------------------------------------");
        System.out.println ("TEST: CorbaVistaModel: Starting...");
        // Turns on debug output for the whole process, so every step below logs its values.
        MainData.DEBUG = true;

        /**
         *  1. Initialize the ORB
         */

        org.omg.CORBA.ORB orb = null;
        try {
            // Unlike connectToServer, no properties are passed, so no timeout key is set.
            orb = org.omg.CORBA.ORB.init ((String[]) null, (Properties) null);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot initialize connection to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "main: ORB.init: Exception:\n"+ ex);
            return;
        }

        /**
         *  2. Read the "VolServer.ref" file that contains the
         *     coded reference object
         */

        org.omg.CORBA.Object obj = null;

        try {
            // No daemon is contacted, so ./VolServer.ref must already hold a current reference.
            String stringifiedref = readStringFromFile( "./VolServer.ref" );
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "main: stringifiedref =\n"+ stringifiedref);
            }
            obj = orb.string_to_object(stringifiedref);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot initialize connection to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "main: ORB.string_to_object: Exception:\n"+ ex);
            return;
        }

        VistaServer vistaServerRef = null;
        try {
            vistaServerRef = VistaServerHelper.narrow(obj);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot initialize connection to CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "main: SDSC.VistaServerHelper.narrow: "+
                "Exception:\n"+ ex);
            return;
        }

        /**
         *  3. Send the volServer a ping command
         */

        try {
            String ping = vistaServerRef.ping();
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "main: ping = \""+ ping +"\"");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                "Cannot ping the CorbaVista renderer.");
            System.out.println ("ERROR: CorbaVistaModel: "+
                "main: ping: Exception:\n"+ ex);
            return;
        }

        /*
         *  4. Tell the server which volume file to read.
         */

        try {
            // The path string is sent to the server as it is, the same way run sends the volume's
            // remote file name.
            String volumePath = "data/cube_red.volb";
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setFilePath( \""+ volumePath +"\" )");
            }
            vistaServerRef.setFilePath( volumePath );
        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setFilePath failed:\n"+ ex);
            return;
        }

        /*
         *  5. Set the resolution of the image to be rendered to 1024 by 1024.
         */

        try {
            // The resolution is fixed at 1024 × 1024, independent of any settings.
            int numXPixels = 1024;
            int numYPixels = 1024;
            int imageRes[] = new int[2];
            imageRes[0] = numXPixels;
            imageRes[1] = numYPixels;
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "setImageResolution: "+
                    numXPixels +" x "+ numYPixels);
            }
            vistaServerRef.setImageResolution( imageRes );

        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: setImageResolution failed:\n"+ ex);
            return;
        }

        /*
         *  6. Render the image.
         */

        System.out.println("STATUS: Rendering image, please wait...");

        try {
            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "main: begin...");
            }

            // The returned image is thrown away; this test sends no UserInfo, transfer function or
            // camera, and only checks that a render call completes.
            vistaServerRef.render();

            if( MainData.DEBUG ) {
                System.out.println ("DEBUG: CorbaVistaModel: "+
                    "main: completed.");
            }
        } catch (Exception ex) {
            System.out.println ("ERROR: CorbaVistaModel: "+
                "run: render failed:\n"+ ex);
            return;
        }

        // Reached only if every remote call above returned without an exception.
        System.out.println ("TEST: CorbaVistaModel: Completed!");
        System.out.println ("----------------------------------------");

    } // end main()

} // end CorbaVistaModel
