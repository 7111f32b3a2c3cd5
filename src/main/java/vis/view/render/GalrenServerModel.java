/*
 * Drives a remote volume renderer over two TCP connections to the same host. One is a text channel
 * on the render port that carries one- or two-letter command signals and length-prefixed strings;
 * the other is a binary channel on the next port up that carries server replies, volume bytes and
 * the finished image. connectToServer opens both connections and stores their streams in fields,
 * optionally after asking a daemon for the render port. fireServer hands those streams to a
 * background thread that runs one render cycle: it optionally uploads VOLB volumes the server
 * lacks, sends volume and camera parameters, reads back an RGB image, shows it in the shared image
 * panel and writes it to a PPM file. disconnectFromServer sends a disconnect signal and closes
 * everything, and fireServer refuses to start while any of the four stream fields is still null.
 */
package vis.view.render;

import edu.sdsc.grid.io.FileFactory;
import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.GeneralRandomAccessFile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import vis.util.srb.SrbFileChooser;
import vis.util.swing.ImagePanel;
import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.camera.CameraListModel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.view.volumeio.VolumeAttributes;
import vis.util.swing.StatusModel;

/*! GalrenServerModel is the model for remote rendering operations.
*
*/

public class GalrenServerModel
{
   /**
    * Source of host, ports, processor count, image resolution and the upload flag; the render
    * thread also reads it directly through the enclosing instance.
    */
   public SettingsModel settingsModel;
      
   /**
    * Control connection on the render port; send writes framed messages straight to its raw output
    * stream, and disconnectFromServer closes it.
    */
   private Socket renderSocket = null;
   /**
    * Writer over the render socket through which every command signal and length-prefixed string
    * is sent; null until connectToServer has assigned it.
    */
   private PrintWriter socketWriter = null;
   /**
    * Line reader over the render socket, read only by receive.
    */
   private BufferedReader socketReader = null;

   /**
    * Binary connection on the render port plus one.
    */
   private Socket dataSocket = null;   
   /**
    * Carries raw volume header and voxel bytes to the server during an upload.
    */
   private DataOutputStream socketOutputStream = null;
   /**
    * Carries the one-byte file-exists reply and the image pixels back from the server.
    */
   private DataInputStream socketInputStream = null;   
   
   /**
    * Panel that shows the last received image; created once in initialize and shared with every
    * render thread.
    */
   private ImagePanel imagePanel;
   
   /**
    * Set to true by each successful connectToServer and cleared after the first fireServer, so
    * only the first render thread after a connection receives true.
    */
   private boolean firstTime = true;
   
   //--------------------------------------------------------------
   
   /*! Construct a GalrenServerModel.
   */
   public GalrenServerModel(SettingsModel pSettingsModel)
   {
      settingsModel = pSettingsModel;
      // Creates the image panel at once, so the image methods below find it non-null after
      // construction.
      initialize();
   }
   
   //--------------------------------------------------------------
   
   public void initialize()
   {
      imagePanel = new ImagePanel();
   }
   
   //--------------------------------------------------------------
   
   /*! Return the image panel.
   */
   public ImagePanel getImagePanel()
   {
      return imagePanel;
   }
   
   //--------------------------------------------------------------
   
   /*! Read an image file into the image panel.
   */
   public void readImageFromFile(String fileName)
   {
      // Null checks only log to the console and return; the panel itself does the actual file
      // reading.
      if (fileName == null)
      {
         System.out.println("ERROR: GalrenServerModel: readImageFromFile: fileName is null");
         return;
      }
   
      if (imagePanel == null)
      {
         System.out.println("ERROR: GalrenServerModel: readImageFromFile: imagePanel is null");
         return;      
      }
                     
      imagePanel.readImageFromFile(fileName);
   }  
   
   //--------------------------------------------------------------

   /*! Write an image from the image panel to a file.
   */
   public void writeImageToFile(String fileName)
   {
      // Same guard pattern as readImageFromFile; the panel decides the file format and does the
      // writing.
      if (fileName == null)
      {
         System.out.println("ERROR: GalrenServerModel: writeImageToFile: fileName is null");
         return;
      }
   
      if (imagePanel == null)
      {
         System.out.println("ERROR: GalrenServerModel: writeImageToFile: imagePanel is null");
         return;      
      }
   
      imagePanel.writeImageToFile(fileName);
   }  
   
   //--------------------------------------------------------------

   public void clearImage()
   {
      // Relies on initialize having run, which the constructor ensures.
      imagePanel.clearImage();
   }
   
   //--------------------------------------------------------------
   
   /*
   ** <p>
   ** Connect to server. Return false if failed, true if succeeded.
   */
   public boolean connectToServer()
   {
      // Without settings there is no host or port to use, so the method fails before touching the
      // network.
      if (settingsModel == null)
      {
         System.out.println("ERROR: GalrenServerModel: connectToServer: settingsModel is null");
         return false;
      }      
   
      // When the daemon is used, the render port from settings is only a request passed to it; the
      // daemon's reply replaces it.
      boolean useDaemon = settingsModel.getUseDaemon();

      String hostName = settingsModel.getHostMachine();    
      
      int daemonPort = settingsModel.getDaemonPort();
      // Both commands come from the same setting, so the daemon receives the renderer executable
      // twice.
      String preCommand = settingsModel.getRendererExecutable();
      String postCommand = settingsModel.getRendererExecutable();
      int renderPort = settingsModel.getRenderPort();
      int pes = settingsModel.getPes();

      if (useDaemon)
      {
         renderPort = connectToDaemon(hostName,daemonPort,
                                      preCommand,postCommand,renderPort,pes);

         // -1 is the only failure value connectToDaemon returns, and each of its failure paths
         // reports its own message before returning it.
         if (renderPort == -1) return false;
      }
      
      // The data connection always sits one port above the render connection, whether the port
      // came from settings or from the daemon; render port 5000 gives data port 5001.
      int dataPort = renderPort + 1;
   
      try
      {
         // UnknownHostException and ConnectException are subclasses of IOException, so they must
         // be caught before it; only those two show a dialog, other I/O errors go to the console
         // alone.
         renderSocket = new Socket(hostName,renderPort);
         // Autoflush on this writer applies only to println, so every print below is followed by
         // an explicit flush.
         socketWriter = new PrintWriter(renderSocket.getOutputStream(),true);
         socketReader = new BufferedReader(new InputStreamReader(renderSocket.getInputStream()));
      }
      catch (UnknownHostException e)
      {
         JOptionPane.showMessageDialog(null,"Unknown host: \"" + hostName + "\"");
         System.out.println("ERROR: GalrenServerModel: connectToServer: Unknown host: \"" + hostName + "\"");
         return false;
      }
      catch (ConnectException e)
      {
         JOptionPane.showMessageDialog(null,"No render server listening at host: \""
                                       + hostName + "\" renderPort: " + renderPort);
         System.out.println("ERROR: GalrenServerModel: connectToServer: No render server listening at host: \""
                            + hostName + "\" renderPort: " + renderPort);
         return false;
      }
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: connectToServer:\n" + e);
         return false;
      }
   
      try
      {
         // Opened only after the render connection succeeds, so a server must be listening on both
         // ports; a failure here returns false with the render-side fields already assigned.
         dataSocket = new Socket(hostName,dataPort);
         socketOutputStream = new DataOutputStream(dataSocket.getOutputStream());
         socketInputStream = new DataInputStream(dataSocket.getInputStream());    
      }
      catch (UnknownHostException e)
      {
         JOptionPane.showMessageDialog(null,"Unknown host: \"" + hostName + "\"");
         System.out.println("ERROR: GalrenServerModel: connectToServer: Unknown host: \"" + hostName + "\"");
         return false;
      }
      catch (ConnectException e)
      {
         JOptionPane.showMessageDialog(null,"No data server listening at host: \""
                                       + hostName + "\" dataPort: " + dataPort);
         System.out.println("ERROR: GalrenServerModel: connectToServer: No data server listening at host: \""
                            + hostName + "\" dataPort: " + dataPort);
         return false;
      }
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: connectToServer: " + e);
         return false;
      }
      
      // A fresh connection makes the next fireServer pass true to its render thread again.
      firstTime = true;
      
      return true;
   }
   
   //--------------------------------------------------------------
   
   /*
   ** <p>
   ** Send a message to the server.
   */
   public boolean send(String message)
   {
      // A null writer means no connection has assigned it, so nothing is sent.
      if (socketWriter == null)
      {
         System.out.println("ERROR: GalrenServerModel: send: socketWriter is null");
         return false;
      }   
      
      if (MainData.DEBUG)
      {
         System.out.println("DEBUG: GalrenServerModel: send: message size = " + message.length());
      }

       // The body is encoded with the platform default charset and the header counts bytes, not
       // characters, so a message with multi-byte characters gets a header larger than
       // message.length().
       byte[] body = message.getBytes();
       byte[] header = pack(body.length);
       // Flushing the writer first pushes any text it still holds onto the socket ahead of the
       // header, so the frame does not interleave with earlier signals.
       socketWriter.flush();
       try
       {
          // Header and body bypass the writer and go to the socket's byte stream, so the length
          // prefix is sent as binary, not as text.
          renderSocket.getOutputStream().write(header);
          renderSocket.getOutputStream().write(body);
          renderSocket.getOutputStream().flush();
       }
       catch (IOException e)
       {
          System.out.println("ERROR: GalrenServerModel: send:\n" + e);
          return false;
       }
      
       return true;   
   }

   //--------------------------------------------------------------
   
   private byte[] pack(int size)
   {
      // Encodes size as four bytes, most significant first; 300 (0x0000012C) becomes 0, 0, 1, 44.
      byte[] header = new byte[4];

      // The unsigned shift and the byte cast keep only the top eight bits, so no mask is needed on
      // this byte; a negative size still yields its two's-complement bytes.
      header[0] = (byte) (size >>> 24);
      header[1] = (byte) ((size >>> 16) & 0xFF);
      header[2] = (byte) ((size >>> 8) & 0xFF);
      header[3] = (byte) (size & 0xFF);

      return header;
   }
   
   //--------------------------------------------------------------
   
   /*
   ** <p>
   ** Receive a message from the server.
   */
   public boolean receive()
   {
      // Reads one newline-terminated line from the render connection and only logs it in debug
      // mode; the text is not returned to the caller.
      String message = null;
   
      try
      {
         message = socketReader.readLine();
      }
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: receive:\n" + e);
         return false;
      }
      
      // A null line means the server closed the stream, yet the method still returns true; false
      // comes only from an IOException.
      if ((message != null) && MainData.DEBUG)
      {
         System.out.println("DEBUG: GalrenServerModel: receive: message: " + message);
      }
      
      return true;
   }
   
   //--------------------------------------------------------------
   
   /*
   ** <p>
   ** Disconnect from server. Return false if failed, true if succeeded.
   */
   public boolean disconnectFromServer()
   {
      // Disconnect from the server by sending the
      // "disconnect" signal and closing the connection.
      
      try
      {
      // The single character 'd' is the disconnect command on the render connection; it is written
      // and flushed before anything is closed so that it reaches the server.
      char[] signal = new char[1];
      signal[0] = 'd';
   
      socketWriter.print(signal);
      socketWriter.flush();
      
      if (MainData.DEBUG)
      {
         System.out.println("DEBUG: GalrenServerModel: disconnectFromServer: Send signal: " + new String(signal));
      }
      
         // Render-side objects close first, then data-side ones; if one close throws, the later
         // ones are skipped and false is returned.
         socketWriter.close();
         socketReader.close();
         renderSocket.close();
   
         socketOutputStream.close();
         socketInputStream.close();
         dataSocket.close();
         return true;      
      }
      catch (NullPointerException e)
      {
         // Reached when disconnecting before any connection has set the fields, since the writer
         // and sockets are still null.
         System.out.println("ERROR: GalrenServerModel: disconnectFromServer:\n" + e);
         return false;      
      } 
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: disconnectFromServer:\n" + e);
         return false;      
      }
   }

   //--------------------------------------------------------------
   
   /*
   ** <p>
   ** Connect to renderer daemon by
   ** sending the preCommand string and postCommand string.
   ** Return the render port sent back by the daemon, or -1 if failed.
   */
   public int connectToDaemon(String daemonHost,int daemonPort,String preCommand,
                              String postCommand,int renderPort,int pes)
   {
      // Opens a short-lived connection to the daemon, sends one request, reads one reply and, on
      // success, closes the connection; only the port number is kept.
      Socket daemonSocket = null;
      DataInputStream daemonInput = null;
      DataOutputStream daemonOutput = null;
   
      // Create socketOutput/input streams
      try
      {
         daemonSocket = new Socket(daemonHost,daemonPort);
         
         daemonInput = new DataInputStream(daemonSocket.getInputStream());
         daemonOutput = new DataOutputStream(daemonSocket.getOutputStream());
      }
      catch (UnknownHostException e)
      {
         JOptionPane.showMessageDialog(null,"Unknown host: \"" + daemonHost + "\"");
         System.out.println("ERROR: GalrenServerModel: connectToDaemon: Unknown host: \"" + daemonHost + "\"");
         return -1;
      }
      catch (ConnectException e)
      {
         JOptionPane.showMessageDialog(null,"No server listening at host: \""
                                       + daemonHost + "\" daemonPort: " + daemonPort);
         System.out.println("ERROR: GalrenServerModel: connectToDaemon: No server listening at host: \""
                            + daemonHost + "\" daemonPort: " + daemonPort);
         return -1;
      }
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: connectToDaemon: open:\n" + e);
         return -1;
      }
      
      // Send the prepare request.
      try
      {
         // Four fields, each ended by a NUL character; port 5000, 4 PEs and commands "ren" and
         // "ren" give "5000\0", "4\0", "ren\0" and "ren\0", 15 characters in all.
         String request = renderPort + "\0" + pes + "\0" + preCommand + "\0" + postCommand + "\0";
         // The length travels as a single byte because writeByte keeps only the low eight bits of
         // the int, and writeBytes likewise sends only the low byte of each character.
         daemonOutput.writeByte(request.length());
         daemonOutput.writeBytes(request);      
      }
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: connectToDaemon: write:\n" + e);
         return -1;
      }
      
      // Receive reply and return it.
      
      try
      {
         // The reply uses the same framing: a one-byte length, then that many bytes, which
         // readFully waits for in full; the bytes are trimmed and parsed as a decimal integer, so
         // length 4 followed by "5000" yields port 5000.
         byte length = daemonInput.readByte();
         byte[] portBuffer = new byte[length];
         daemonInput.readFully(portBuffer,0,length);
         int port = Integer.parseInt(new String(portBuffer).trim());
         
         daemonInput.close();
         daemonOutput.close();
         daemonSocket.close();
         
         return port;
      }
      catch (IOException e)
      {
         System.out.println("ERROR: GalrenServerModel: connectToDaemon: read:\n" + e);
         return -1;
      }    
   }
   
   //--------------------------------------------------------------
   
   public boolean fireServer(VolumeListModel volumeListModel,CameraListModel cameraListModel,
                             StatusModel statusModel)
   {
      // Each precondition failure returns false with a console message; only the empty volume list
      // also shows a dialog.
      if (volumeListModel == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: volumeListModel is null");
         return false;      
      }                  
      
      if (cameraListModel == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: cameraListModel is null");
         return false;      
      }                        
      
      if (statusModel == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: statusModel is null");
         return false;      
      }                        
      
      if (settingsModel == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: settingsModel is null");
         return false;      
      }      
      
      // The four stream fields are set only by connectToServer, so a null one means no connection
      // has assigned it yet.
      if (socketWriter == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: socketWriter is null");
         return false;      
      }         
      
      if (socketReader == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: socketReader is null");
         return false;      
      }               
      
      if (socketOutputStream == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: socketOutputStream is null");
         return false;      
      }               
      
      if (socketInputStream == null)
      {
         System.out.println("ERROR: GalrenServerModel: fireServer: socketInputStream is null");
         return false;      
      }                     
      
      // Checked after the stream checks, so an unconnected model reports the missing stream rather
      // than the empty scene.
      if (volumeListModel.size() == 0)
      {
         JOptionPane.showMessageDialog(null,"There are no volumes in the scene to render.");         
         System.out.println("WARNING: There are no volumes in the scene to render.");
         return false;
      }

      // The thread receives the current streams and flag as constructor arguments and keeps its
      // own references, so a later reconnect does not change the streams a running thread uses.
      FireServerThread fireServerThread = new FireServerThread(
                                               volumeListModel,cameraListModel,statusModel,
                                               socketWriter,socketReader,socketOutputStream,socketInputStream,
                                               imagePanel,firstTime);
      // The whole protocol runs asynchronously, so true only means the thread was started, not
      // that rendering succeeded; each call starts another thread on the same streams.
      fireServerThread.start();

      // Cleared after the thread is built, so only the first thread after a connection was handed
      // true.
      firstTime = false;      
      
      return true;
   }
   
   //--------------------------------------------------------------
   
   private class FireServerThread extends Thread
   {
      /**
       * References handed over by fireServer; the stream, panel and flag fields hide the enclosing
       * class's fields of the same names inside this class.
       */
      VolumeListModel volumeListModel;
      CameraListModel cameraListModel;
      StatusModel statusModel;
      PrintWriter socketWriter;
      BufferedReader socketReader;
      DataOutputStream socketOutputStream;
      DataInputStream socketInputStream;
      ImagePanel imagePanel;
      
      /**
       * Holds the enclosing flag's value at the time this thread was created.
       */
      boolean firstTime;
   
      FireServerThread(VolumeListModel pVolumeListModel,CameraListModel pCameraListModel,
                       StatusModel pStatusModel,PrintWriter pSocketWriter,BufferedReader pSocketReader,
                       DataOutputStream pSocketOutputStream,DataInputStream pSocketInputStream,ImagePanel pImagePanel,boolean pFirstTime)
      {
         volumeListModel = pVolumeListModel;
         cameraListModel = pCameraListModel;
         statusModel = pStatusModel;
         socketWriter = pSocketWriter;
         socketReader = pSocketReader;
         socketOutputStream = pSocketOutputStream;
         socketInputStream = pSocketInputStream;
         imagePanel = pImagePanel;
         
         firstTime = pFirstTime;
      }
            
      /**
       * Runs one render cycle as a fixed sequence of two-letter commands on the render connection:
       * optional "qs"/"vs" volume queries and uploads, then "ps" parameters, "cs" camera and "rs"
       * render. After that it reads the image from the data connection, displays it and writes
       * output.ppm. Any failure returns early and skips all later steps; it is reported only
       * through the console, dialogs and whatever status lines were already appended.
       */
      public void run()
      {
         int i;
         
         // Send the volume data to the server if the user wants.
         
         if (settingsModel.getSendRemoteData())
         {
            statusModel.append("STATUS: Send the volume data to the server ...");
            
            int numVols = volumeListModel.size();
         
            for (i = 0; i < numVols; i++)
            {
               // Each list entry is cast to VolumeProperties; its name is the local path or SRB
               // URI, while getRemoteFileName gives the name of the copy on the server.
               VolumeProperties volInfo = (VolumeProperties) volumeListModel.get(i);
               
               String localVolumeFileName = volInfo.getName();
            
               // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the
               // whole name is compared, so "head.VOLB" passes but "head" does not.
               String volExtension = localVolumeFileName.substring(localVolumeFileName.lastIndexOf('.') + 1);
   
               // One volume in another format aborts the whole render, including the parameter and
               // render steps, not just that volume.
               if (volExtension.compareToIgnoreCase("volb") != 0)
               {
                  JOptionPane.showMessageDialog(null,
                                                "The \"galren\" renderer only supports VOLB format files.");
                  System.out.println("ERROR: GalrenServerModel: FireServerThread: galren supports VOLB format only");
                  return;
               }
               
               // Create the volume file
               GeneralFile file = null;
   
               // SRB names are copied into the local cache first when caching is on; otherwise the
               // name, local or SRB, is opened directly.
               boolean isSrbFile = SrbFileChooser.isSrbUriString(localVolumeFileName);
               
               if (MainData.DEBUG)
               {
                  System.out.println("DEBUG: GalrenServerModel: FireServerThread: run: isSrb: " + isSrbFile);
               }
   
               if (isSrbFile && SrbFileChooser.getUseCache())
               {
                  try
                  {
                     file = SrbFileChooser.createGeneralFile(SrbFileChooser.copySrbFileToCache(localVolumeFileName));
                  }
                  catch (FileNotFoundException e)
                  {
                     System.out.println("ERROR: GalrenServerModel: FireServerThread: run: failed creating file:\n" + e);
                     return;
                  }
               }
               else
               {               
                  try
                  {
                     file = SrbFileChooser.createGeneralFile(localVolumeFileName);
                  }
                  catch (FileNotFoundException e)
                  {
                     System.out.println("ERROR: GalrenServerModel: FireServerThread: run: failed creating file:\n" + e);
                     return;
                  }   
               }
               
               // Create RandomAccessFile instance.
               
               GeneralRandomAccessFile localRAF = null;
               try
               {
                  // Opened read-only before the server is queried, whether or not an upload turns
                  // out to be needed.
                  localRAF = FileFactory.newRandomAccessFile(file,"r");
               }
               catch (IOException e)
               {
                  System.out.println("ERROR: GalrenServerModel: FireServerThread: run: failed constructing RandomAccessFile:\n" + e);
                  return; 
               }
               
               // "qs" asks whether the server already holds the remote file name sent next.
               char[] signal = new char[2];
               signal[0] = 'q';
               signal[1] = 's';
                              
               socketWriter.print(signal);
               socketWriter.flush();
   
               if (MainData.DEBUG)
               {
                  System.out.println("DEBUG: GalrenServerModel: Send signal: " + new String(signal));
               }
                              
               // Send the remoteVolumeFileName.
                        
               String remoteVolumeFileName = new String(volInfo.getRemoteFileName());
               // The name is framed as a single char holding its length, cast from the int,
               // followed by the name's characters; the writer encodes both with its charset.
               int messageLength = remoteVolumeFileName.length();
               
               char[] messageLengthChar = new char[1];
               messageLengthChar[0] = (char) messageLength;
                           
               socketWriter.print(messageLengthChar);
               socketWriter.flush();
   
               if (MainData.DEBUG)
               {
                  System.out.println("DEBUG: GalrenServerModel: Send head: " + messageLength);
               }
               
               socketWriter.print(remoteVolumeFileName);
               socketWriter.flush();
   
               if (MainData.DEBUG)
               {
                  System.out.println("DEBUG: GalrenServerModel: Send message: " + remoteVolumeFileName);
               }
               
               // Read the reply
               
               boolean fileExists;
               try
               {
                  // The answer comes back on the data connection, not the render connection: a
                  // single byte where exactly 1 means the file exists and any other value means it
                  // must be sent.
                  fileExists = (socketInputStream.readByte() == 1);
               }
               catch (IOException e)
               {
                  System.out.println("ERROR: GalrenServerModel: FireServerThread: run:\n" +  e);
                  return;
               }
               
               // Existing files are skipped and the loop moves to the next volume; status lines
               // count from 1, so the second of three volumes reads "[2/3]".
               if (fileExists)
               {
                  System.out.println("The remoteVolumeFileName \"" + remoteVolumeFileName + "\" already exists.");
                  statusModel.append("                   Skipping volume[" + (i+1) + "/" + numVols + "]: "
                                     + remoteVolumeFileName);
               }
               else
               {
                  System.out.println("The remoteVolumeFileName \"" + remoteVolumeFileName + "\" does NOT exist.");
   
                  statusModel.append("                   Sending volume[" + (i+1) + "/" + numVols + "]: "
                                     + remoteVolumeFileName + " ...");
                  
                  // Read volume file, transfer it to the server,
                  // and send volumeFileName to server.
                  
                  signal[0] = 'v';
                  // "vs" starts an upload, which carries the remote name, the byte file size and
                  // then the volume bytes, in that order.
                  signal[1] = 's';
                                 
                  socketWriter.print(signal);
                  socketWriter.flush();
   
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Send signal: " + new String(signal));
                  }
         
                  // Read the local file
                  
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Reading local volume file: " + localVolumeFileName + " ...");
                  }  
                  
                  // A failure here is only logged, and the upload carries on.
                  Tup3i sourceRes = null;
                  
                  try
                  {
                     sourceRes = volInfo.getSourceRes();
                  }
                  catch (Exception e)
                  {
                     System.out.println("ERROR: GalrenServerModel: run: getSourceRes:\n" + e);            
                  }          
                  
                  // At first, transmit the remoteVolumeFileName to server.

                  remoteVolumeFileName = new String(volInfo.getRemoteFileName());
                  // The remote name is sent a second time with the same one-char length framing,
                  // now as the first field of the upload.
                  messageLength = remoteVolumeFileName.length();
                  messageLengthChar[0] = (char) messageLength;
                              
                  socketWriter.print(messageLengthChar);
                  socketWriter.flush();
   
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Send head: " + messageLength);
                  }               
                                 
                  socketWriter.print(remoteVolumeFileName);
                  socketWriter.flush();
   
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Send message: " + remoteVolumeFileName);
                  }
                    
                  // Send the volume file size.
                  
                  VolumeAttributes volAttributes = volInfo.getVolumeFile().getVolumeAttributes();
                  
                  // The file size goes as decimal text with the same framing, so a size of 262160
                  // is sent as char 6 followed by "262160".
                  String volumeAttributes = String.valueOf(volAttributes.getByteFileSize());
                  
                  messageLength = volumeAttributes.length();
                  messageLengthChar[0] = (char) messageLength;
                              
                  socketWriter.print(messageLengthChar);
                  socketWriter.flush();
   
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Send head: " + messageLength);
                  }               
                                 
                  socketWriter.print(volumeAttributes);
                  socketWriter.flush();
   
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Send message: " + volumeAttributes);
                  }
                                 
                  // Read the localVolumeFileName and send it to the server.
                  
                  if (MainData.DEBUG)
                  {
                     System.out.println("DEBUG: GalrenServerModel: Sending volume file to server ...");
                  }
                  
                  try
                  {     
                     // The header bytes before the voxels (the skip bytes) are copied to the
                     // server unchanged, ahead of the voxel data.
                     byte[] skipByteBuffer = new byte[volAttributes.getSkipBytes()];
                     localRAF.read(skipByteBuffer);
                     socketOutputStream.write(skipByteBuffer);
                     skipByteBuffer = null;
                     
                     // Voxels go one scanline at a time: a scanline is the z extent times the
                     // bytes per voxel, and there are x times y of them. A volume of 64x64x32
                     // voxels at 2 bytes each is 4096 scanlines of 64 bytes, 262144 bytes in all.
                     int bytesPerVoxel = volAttributes.getBytesPerVoxel();
                     int scanlineSize = sourceRes.z * bytesPerVoxel;
                     int numScanLines = sourceRes.x * sourceRes.y;
                     
                     byte[] scanlineBuffer = new byte[scanlineSize];
                                      
                     for (int k = 0; k < numScanLines; k++)
                     {
                        // Integer division truncates; the 2048th of 4096 scanlines gives (2048 *
                        // 100) / 4096 = 50.
                        int percentCompleted = ((k+1) * 100) / numScanLines;
                                       
                        // The same buffer is reused for every scanline, and the file is read
                        // sequentially, so the voxels follow straight after the skip bytes.
                        localRAF.read(scanlineBuffer);
                        socketOutputStream.write(scanlineBuffer);
                     }
                     
                     localRAF.close();
                  }
                  catch (SocketException e)
                  {
                     // SocketException and EOFException are subclasses of IOException and must be
                     // caught before it; both tell the user the server is gone, and any of the
                     // three ends the thread before the render steps.
                     JOptionPane.showMessageDialog(null,"The server has exited.");
                     System.out.println("ERROR: GalrenServerModel: write: The server has exited.\n" + e);
                     return;
                  }
                  catch (EOFException e)
                  {
                     JOptionPane.showMessageDialog(null,
                                                   "The server seems to have exited. \n" +
                                                   "Please reconnect to the server.");
                     System.out.println("ERROR: GalrenServerModel: write: " + 
                                        "The server seems to have exited while receiving volume data.");
                     return;
                  }
                  catch (IOException e)
                  {
                     System.out.println("ERROR: GalrenServerModel: read or write volume file failed:\n" + e);
                     return;
                  }
               }
            }
         }
         
         // Step 1/5: Send render parameter file.
         
         statusModel.append("STATUS: STEP[1/5]: Sending parameters ...");
               
         // "ps" announces the volume parameter text built by the volume list.
         char[] signal = new char[2];
         signal[0] = 'p';
         signal[1] = 's';
                        
         socketWriter.print(signal);
         socketWriter.flush();
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send signal: " + new String(signal));
         }
         
         String paramString = volumeListModel.toGalrenString();
      
         // The parameter text is framed on two levels: a char holding the digit count, then the
         // character count as decimal digits, then the text itself, so 1234 characters go as char
         // 4, "1234" and the text.
         String lengthOfMessageString = String.valueOf(paramString.length());
         
         // Send the length of the message
         int messageLength = lengthOfMessageString.length();
         
         char[] messageLengthChar = new char[1];
         messageLengthChar[0] = (char) messageLength;
                     
         socketWriter.print(messageLengthChar);
         socketWriter.flush();
   
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send head: " + messageLength);
         }
         
         // Send the message
         socketWriter.print(lengthOfMessageString);
         socketWriter.flush();
   
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send message length: " + lengthOfMessageString);
         }
         
         // The length counts characters, so it matches the bytes sent only when the charset writes
         // one byte per character.
         socketWriter.print(paramString);
         socketWriter.flush();
            
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send message");
         }
            
         if (MainData.DEBUG)
         {
            System.out.println(paramString);
         }
         
         // Step 2/5: Send camera parameter file.
         
         statusModel.append("STATUS: STEP[2/5]: Sending camera settings ...");
      
         // "cs" sends the current camera with the same two-level framing; the camera text is built
         // using the settings model.
         signal = new char[2];
         signal[0] = 'c';
         signal[1] = 's';
                  
         socketWriter.print(signal);
         socketWriter.flush();
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send signal: " + new String(signal));
         }
                  
         paramString = cameraListModel.currentToGalrenString(settingsModel);
           
         lengthOfMessageString = String.valueOf(paramString.length());
   
         // Send the length of the message
         messageLength = lengthOfMessageString.length();
         
         messageLengthChar = new char[1];
         messageLengthChar[0] = (char) messageLength;
                     
         socketWriter.print(messageLengthChar);
         socketWriter.flush();
   
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send head: " + messageLength);
         }
         
         // Send the message
         socketWriter.print(lengthOfMessageString);
         socketWriter.flush();
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send message length: " + lengthOfMessageString);
         }
         
         socketWriter.print(paramString);
         socketWriter.flush();
            
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send message: ");
         }
            
         if (MainData.DEBUG)
         {
            System.out.println(paramString);
         }
         
         // Step 3/5: Read image file.
         
         statusModel.append("STATUS: STEP[3/5]: Remote rendering in progress ...");
            
         // "rs" asks the server to render; the image is then read from the data connection, not
         // from the render connection.
         signal = new char[2];
         signal[0] = 'r';
         signal[1] = 's';
                  
         socketWriter.print(signal);
         socketWriter.flush();
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Send signal: " + new String(signal));
         }
   
         // The expected size comes from the local settings, not from the server: width times
         // height times three bytes, so 512x512 gives 786432 bytes.
         int width = settingsModel.getImageResolutionX();
         int height = settingsModel.getImageResolutionY();
         int bytesPerPixel = 3;
         int readSize = (width * height * bytesPerPixel); 
         
         // Read the image
         
         int imageBufferSize = width * height * bytesPerPixel;
                     
         if (readSize != imageBufferSize)
         {
            System.out.println("ERROR: GalrenServerModel: readSize = " + readSize    
                               + " != imageBufferSize = " + imageBufferSize);
         
            int skipSize = (readSize > imageBufferSize) ? readSize : imageBufferSize;
            
            try
            {
               socketInputStream.skipBytes(skipSize);
            }
            catch (IOException e)
            {
               if (MainData.DEBUG)
               {
                  System.out.println("DEBUG: GalrenServerModel: run: skipBytes: ignore exception:");
               }
            }
            return; 
         }
   
         // A zero resolution, or a product that overflows int into a negative value, ends the
         // thread here before any image is read.
         if (imageBufferSize <= 0)
         {
            return;
         }

         byte[] imageBuffer = new byte[imageBufferSize]; 
               
         System.out.println("DEBUG: GalrenServerModel: readSize = " + readSize    
                            + " == imageBufferSize = " + imageBufferSize);
        
         // The size is the same. The size should be > 0 here.
         int bytesRead = 0;
         
         try
         {
            // read may return fewer bytes than requested, so the loop keeps asking for the
            // remainder at the current offset until the buffer is full.
            while (bytesRead < imageBufferSize)
            {
               int n = socketInputStream.read(imageBuffer,bytesRead,imageBufferSize - bytesRead);
   
               // -1 means the server closed the data stream before sending the whole image, which
               // is reported as a failed render.
               if (n < 0)
               {
                  JOptionPane.showMessageDialog(null,"The server has failed to render the image.");
                  System.out.println("ERROR: GalrenServerModel: read: Receive image failed at bytes: " + bytesRead);
                  return;
               }
               bytesRead += n;
            }
            
            System.out.println("DEBUG: GalrenServerModel: read completed: bytes: " + bytesRead);
            
         }
         catch (SocketException e)
         {
            JOptionPane.showMessageDialog(null,"The server has exited.");
            System.out.println("ERROR: GalrenServerModel: read: The server has exited." + e);
            return;
         }
         catch (EOFException e)
         {
            // bytesRead still holds the count reached before the exception, which is logged to
            // show how far the image got.
            System.out.println("ERROR: GalrenServerModel: read: " + bytesRead);
            
            JOptionPane.showMessageDialog(null,
                                          "The server seems to have exited. \n" +
                                          "Please reconnect to the server.");
            System.out.println("ERROR: GalrenServerModel: read: " + 
                               "The server seems to have exited while trying to send back an image.");
            System.out.println("ERROR: GalrenServerModel: read: " + 
                               "Make sure that the remoteVolumeFileName is valid.");
            return;
         }
         catch (IOException e)
         {
            System.out.println("ERROR: GalrenServerModel: read: failed: " + e);
            return;
         }
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: read: Receive image successful.");
         }
         
         // Step 4/5: Display the image.
         
         statusModel.append("STATUS: STEP[4/5]: Displaying image ...");
   
         int numPixels = width * height;
         // One packed int per pixel, in the row-major order in which the bytes arrive.
         int[] pixelData = new int[width * height];      
            
         // Set the pixels 
   
         int maxBlue = 0; 
         int maxGreen = 0; 
         int maxRed = 0; 
         int index = 0;
         
         for (int p = 0; p < numPixels; p++)
         {
            // Pixels arrive as interleaved red, green and blue bytes, so index advances by three
            // per pixel while p advances by one.
            byte red = imageBuffer[index++];
            byte green = imageBuffer[index++];
            byte blue = imageBuffer[index++];
            
            // Accumulate max values to allow printing in PPM format later.
               
            int unsignedRed = (red << 24) >>> 24;
            int unsignedGreen = (green << 24) >>> 24;
            int unsignedBlue = (blue << 24) >>> 24;
   
            // Maxima are tracked on the unsigned values from the shifts above, which turn byte -1
            // (0xFF) into 255 rather than -1.
            if (unsignedRed > maxRed) maxRed = unsignedRed;
            if (unsignedGreen > maxGreen) maxGreen = unsignedGreen;
            if (unsignedBlue > maxBlue) maxBlue = unsignedBlue;
   
            // RGB
            
            int alpha = 255;
            
            // Shifts bind tighter than |, so each channel is made unsigned first and then placed
            // as 0xAARRGGBB with full alpha; red 255, green 128 and blue 0 give 0xFFFF8000.
            int imageRgb = (alpha << 24)|((red << 24) >>> 24) << 16| 
                           ((green << 24) >>> 24) << 8|((blue << 24) >>> 24);
            
            pixelData[p] = imageRgb;         
         }
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Max (R,G,B) = (" + maxRed + "," + maxGreen + "," + maxBlue + ")");
         }
         
         // The largest color component is only logged; the PPM max value is 255.
         
         int maxColor = maxRed;
         if (maxGreen > maxColor) maxColor = maxGreen;
         if (maxBlue > maxColor) maxColor = maxBlue;
         
         if (MainData.DEBUG)
         {
            System.out.println("DEBUG: GalrenServerModel: Max color = " + maxColor);
         }
         
         // Save the image panel image to a buffer.
   
         BufferedImage image = null;
         
         // Save it with transparent pixels.
   
         image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);    
   
         // The scan width equals the image width, so row y starts at offset y*width in pixelData,
         // matching the order in which the bytes were read.
         image.setRGB(0,0,width,height,pixelData,0,width);         
         
         // The panel is updated directly from this background thread.
         imagePanel.setImage(image);
         
         // Step 5/5: Write the image to a ppm file.
         
         String fileName = "output.ppm";
            
         statusModel.append("STATUS: STEP[5/5]: Writing image to \"" + fileName + "\" ...");
                              
         PrintWriter ppmFile = null;
           
         // Open the PPM file
      
         try
         {
             // Written to output.ppm relative to the working directory and overwritten on each
             // render; failing to open it ends the thread without the completion status.
             ppmFile = new PrintWriter(new FileWriter(fileName));                  
         }
         catch (IOException e)
         {
             System.err.println("ERROR: GalrenServerModel: Saving file: " + fileName);
             return;
         } 
            
         // Write the header
      
         ppmFile.print("P3\n");
         // Plain-text P3 header: the magic, then width and height, then 255 as the maximum sample
         // value.
         ppmFile.print(width + " " + height + "\n");
         ppmFile.print("255\n");
         
         // Write the PPM data
   
         for (int y = 0; y < height; y++)
         {
            int imgIndex = y * width;
            
            for (int x = 0; x < width; x++)
            {
               int p = imgIndex + x;
               
               // 0xAARRGGBB
   
               int red = (pixelData[p] << 8) >>> 24;
               // Unpacks the channels from 0xAARRGGBB; for 0xFFFF8000, shifting left by 8, 16 or
               // 24 and then unsigned right by 24 gives red 255, green 128 and blue 0.
               int green = (pixelData[p] << 16) >>> 24;
               int blue = (pixelData[p] << 24) >>> 24;
       
               ppmFile.print(red + " " + green + " " + blue);
               
               // Samples are separated by single spaces with none after a row's last pixel, and
               // each image row ends with a newline.
               if (x < width - 1)
               {
                  ppmFile.print(" ");
               }
            }
               
            ppmFile.print("\n");
         }
         
         // Close the PPM file
      
         ppmFile.close();
            
         // Appended only when every step, including the file write, was reached.
         statusModel.append("STATUS: Render complete!");
         statusModel.append("------------------------");
      }
   }
}
