/*
 * Drives a remote volume renderer over CORBA and shows what it returns in a Swing image panel.
 * connectToServer reads a stringified object reference from ./volserv.ref, narrows it to
 * PVolServer, stores it in pVolServerRef and proves the link with one getLight call. fireServer
 * checks its inputs and starts a FireServerThread, which uses that shared reference and the
 * settings to send the first volume's data file, the view, the image size and the render mode to
 * the server. The thread then turns the returned RGB bytes into the image panel and an ASCII PPM
 * file. connectToServer must succeed before fireServer, or the worker stops at its null check.
 */
package vis.view.render;

import CCV.Image;
import CCV.LightInfo;
import CCV.MatInfo;
import CCV.PVolServer;
import CCV.PVolServerHelper;
import CCV.ViewParam;

import SDSC.Extent3d;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Properties;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.omg.CORBA.ORB;

import vis.util.swing.FileChooserFactory;
import vis.util.swing.ImagePanel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;
import vis.view.camera.CameraListModel;
import vis.view.volume.VolumeListModel;
import vis.view.volume.VolumeProperties;
import vis.util.swing.StatusModel;

public class CorbaCCVModel {
	
    //==========================================================================
    //== Members
    //==========================================================================
    
    //-------------------
    // GUI
    //-------------------
    private ImagePanel imagePanel;
    
    //-------------------
    // Renderer data
    //-------------------
    public	SettingsModel	settingsModel;
    /**
     * Null until connectToServer narrows the reference. Each FireServerThread reads it when it
     * runs, so a render started before any successful connect does nothing past its sanity check.
     */
    private PVolServer	pVolServerRef;
    
    //==========================================================================
    //== Constructors
    //==========================================================================

    public CorbaCCVModel( SettingsModel settingsModel ) {
        
        this.settingsModel = settingsModel;
        
        // initialize creates the panel here, so getImagePanel returns a non-null panel as soon as
        // construction ends.
        initialize( );
    }
    
    //==========================================================================
    //== Methods
    //==========================================================================

    public void initialize( ) {
        
        // Calling initialize again replaces the field with a fresh panel. A container that already
        // added the old panel keeps showing it, while later renders draw into the new one.
        imagePanel = new ImagePanel( );
    }
    
    public ImagePanel getImagePanel( ) { return( imagePanel ); }

    /**
     * Both checks print to standard output and return without throwing, so the caller cannot tell
     * that the read was skipped.
     */
    public void readImageFromFile( String fileName ) {
    	
    	if ( fileName == null ) {
    		System.out.println( "ERROR: CorbaCCVModel: readImageFromFile: fileName is null" );
    		return;
    	}
    	if ( imagePanel == null ) {
    		System.out.println( "ERROR: CorbaCCVModel: readImageFromFile: imagePanel is null" );
    		return;
    	}
    	
    	imagePanel.readImageFromFile( fileName );
    }

    /**
     * Follows readImageFromFile: a null name or panel is printed and ignored; otherwise the panel
     * writes out its current image.
     */
    public void writeImageToFile( String fileName ) {
    	
    	if ( fileName == null ) {
    		System.out.println( "ERROR: CorbaCCVModel: writeImageToFile: fileName is null" );
    		return;
    	}
    	if ( imagePanel == null ) {
    		System.out.println( "ERROR: CorbaCCVModel: writeImageToFile: imagePanel is null" );
    		return;
    	}
    	
    	imagePanel.writeImageToFile( fileName );
    }

    /**
     * There is no null check here; it relies on the constructor having run initialize, which sets
     * imagePanel.
     */
    public void clearImage( ) { imagePanel.clearImage( ); }

    /**
     * Returns true only when both the reference lookup and the test call succeed. On either
     * failure it shows a modal dialog, prints the exception and returns false. Each call builds a
     * new ORB.
     */
    public boolean connectToServer( ) {
        
        if ( settingsModel == null ) {
        	System.out.println( "ERROR: CorbaCCVModel: connectToServer: settingsModel is null" );
        	return( false );
        }
        
        // These settings are read into locals, but the connection below takes its target solely
        // from the reference string in ./volserv.ref.
        boolean useDaemon			= settingsModel.getUseDaemon( );
        String	daemonHostMachine	= settingsModel.getHostMachine( );
        int		daemonPort			= settingsModel.getDaemonPort( );
        String  rendererExecutable	= settingsModel.getRendererExecutable( );

        String  rendererName        = settingsModel.getRendererExecutable( );
        int     renderPort          = settingsModel.getRenderPort( );
        int     pes                 = settingsModel.getPes( );
        
		try {
			
			// Init ORB 
			ORB orb	= ORB.init( (String[]) null, (Properties) null );
			
			// Get a reference to the renderer
			String stringifiedref = readStringFromFile( "./volserv.ref" );
			System.out.println( "stringifiedref = " );
			System.out.println( stringifiedref );
			// A Helper's narrow throws a CORBA system exception when the object is not a
			// PVolServer; the catch below handles that like a failed read.
			pVolServerRef =
				PVolServerHelper.narrow( orb.string_to_object( stringifiedref ) );
			
        }
		
        catch( Exception e ) {
        	
			// A null parent centres the modal dialog on the screen, and this method blocks until
			// the user dismisses it.
			JOptionPane.showMessageDialog( null, "Cannot connect to CorbaCCV renderer." );
            System.out.println( "ERROR: CorbaCCVModel: connectToServer: Cannot connect to CorbaCCV renderer." + e );
            
            return( false );
		}
		
		//----------------------------------------------------------------------------------------------
        // Test server
        //----------------------------------------------------------------------------------------------
		try {
			
            // A remote getLight(0) round trip confirms that the server answers; the values are
            // only printed. If this call fails, false is returned but pVolServerRef keeps the
            // narrowed reference.
            LightInfo linfo = pVolServerRef.getLight( 0 );

            // -----------------------------------------
            // Display out the lighting values
            // -----------------------------------------
            System.out.println( "Testing connection...");
            System.out.println( "Light:");
            System.out.println( " red:   " + linfo.red	);
            System.out.println( " green: " + linfo.green	);
            System.out.println( " blue:  " + linfo.blue	);
            System.out.println( " vx:    " + linfo.vx	);
            System.out.println( " vy:    " + linfo.vy	);
            System.out.println( " vz:    " + linfo.vz	);
            
            return( true );
            
		}
		
		catch( Exception e ) {
			
			JOptionPane.showMessageDialog( null, "Cannot communicate to CorbaCCV renderer." );
            System.out.println( "ERROR: CorbaCCVModel: connectToServer: test( ): Cannot communicate to CorbaCCV renderer." + e );
            
            return( false );
		}
    }

    /**
     * Returns the first line of the named file, read with RandomAccessFile.readLine, which stops
     * at \n, \r or \r\n and maps each byte to one char. Each failure is printed and rethrown. An
     * empty file gives null, which is thrown as an error, while a file whose first line is empty
     * returns an empty string.
     */
    private static String readStringFromFile( String fileName ) throws Exception {

        RandomAccessFile raf   = null;
        String           line  = null;
        File             file  = null;

        try {
			// The File comes from FileChooserFactory.createFile. Its FileNotFoundException is
			// rethrown with the message that was just printed.
			file = FileChooserFactory.createFile( fileName );
		}
		
		catch ( FileNotFoundException e ) {
			System.out.println( "ERROR: CorbaCCVModel: readStringFromFile: failed creating file: " + e );
			throw new FileNotFoundException( "ERROR: CorbaCCVModel: readStringFromFile: failed creating file: " + e );
		}

        try {
			raf = new RandomAccessFile( file, "r" );
		}
		
		catch ( FileNotFoundException e ) {
			System.out.println( "ERROR: CorbaCCVModel: readStringFromFile: failed constructing RandomAccessFile" + e );
			throw new FileNotFoundException( "ERROR: CorbaCCVModel: readStringFromFile: failed constructing RandomAccessFile" + e );
		}
       
        /* Read refstring from file */ 
        try {
			line = raf.readLine( );
		}
		
		catch( IOException e ) {
			System.out.println( "ERROR: CorbaCCVModel: readLine: " + e );
			throw new Exception( "ERROR: CorbaCCVModel: readLine: " );
		}

        // readLine returns null only when end of file comes before any byte, meaning the file is
        // empty.
        if ( line == null ) {
			System.out.println( "ERROR: CorbaCCVModel: stringifiedref == null" );
			throw new Exception( "ERROR: CorbaCCVModel: stringifiedref == null" );
		}

        try {
			// A failure to close throws away the line already read and makes the whole read fail.
			raf.close( );
		}
		
		catch( IOException e ) {
			System.out.println( "ERROR: CorbaCCVModel: close: " + e );
			throw new Exception( "ERROR: CorbaCCVModel: close: " );
		}

        return( line );
    }

    /**
     * Makes no remote call and leaves pVolServerRef in place; it always returns true.
     */
    public boolean disconnectFromServer( ) { return( true ); }
    
    /**
     * Stays true until the first render thread is launched. Each thread gets the value current at
     * launch, so only the first fireServer call that passes the checks hands it true.
     */
    private boolean firstTime = true;
    
    /**
     * Returns true once the worker thread has started, not when rendering is done; the render runs
     * in the background and reports progress through statusModel. Each null input is printed and
     * returns false, and an empty volume list also shows a dialog.
     */
    public boolean fireServer(
        VolumeListModel	volumeListModel,
        CameraListModel	cameraListModel,
        StatusModel		statusModel
    ) {
        
        if ( volumeListModel == null ) {
            System.out.println( "ERROR: volumeListModel is null" );
            return( false );
		}
		
        if ( cameraListModel == null ) {
            System.out.println( "ERROR: cameraListModel is null" );
            return( false );
		}
		
        if ( statusModel == null ) {
            System.out.println( "ERROR: statusModel is null" );
            return( false );
		}
		
        if ( settingsModel == null ) {
            System.out.println( "ERROR: settingsModel is null" );
            return( false );
		}
		
        if ( volumeListModel.size( ) == 0 ) {
        	JOptionPane.showMessageDialog( null, "There are no volumes in the scene to render." );
            System.out.println( "WARNING: There are no volumes in the scene to render." );
            return( false );
		}
		
        // The thread is given the current imagePanel reference, so a later initialize does not
        // redirect a render that is already running.
        new FireServerThread(
            volumeListModel,
            cameraListModel,
            statusModel,
            imagePanel,
            firstTime
        ).start( );
        
        firstTime = false;
        
        return( true );
        
    }
    
    /**
     * As an inner class it reads the outer pVolServerRef and settingsModel when it runs, while the
     * other inputs are captured at construction.
     */
    private class FireServerThread extends Thread {
        
        VolumeListModel	volumeListModel;
        CameraListModel	cameraListModel;
        StatusModel		statusModel;
        ImagePanel		imagePanel;
        boolean			firstTime;
        
        FireServerThread(
            VolumeListModel volumeListModel,
            CameraListModel	cameraListModel,
            StatusModel		statusModel,
            ImagePanel		imagePanel,
            boolean 		firstTime
        ) {
            this.volumeListModel	= volumeListModel;
            this.cameraListModel	= cameraListModel;
            this.statusModel		= statusModel;
            this.imagePanel			= imagePanel;
            this.firstTime			= firstTime;
        }
        
        /**
         * Each remote step sits in its own try block, so a failing step prints its stack trace and
         * the next step still runs. The thread stops early only when pVolServerRef is null, render
         * produced no image, the image does not carry 3 bytes per pixel, or output.ppm cannot be
         * opened.
         */
        public void run( ) {
			
            int imageResX;
            int imageResY;
            
            //------------------------------------------------------------------
            // Sanity check
            //------------------------------------------------------------------
            if ( pVolServerRef == null ) {
                System.out.println( "ERROR: CorbaCCVModel: FireServerThread( ): pVolServerRef == null" );
                return;
            }
            
            //----------------------------------------------------------------------
            // Step 0 -- Get all pertinent info
            //----------------------------------------------------------------------
            
            //------------------------------------------------------------------
            // Volume data
            //------------------------------------------------------------------
            
            // Get the first volume in the list
            VolumeProperties v0 = (VolumeProperties) volumeListModel.get( 0 );
            
            //----------------------------------------------------------------------
            // Step1: Set volume file path
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[1/N]: Set volume file path ..." );
            
            // --------------------
            // - Volume data file -
            // --------------------
            try { 
				// Only the first volume in the list is used; fireServer ensures the list is not
				// empty. A false reply from loadData is printed but does not stop the render.
				String remoteFileName = v0.getRemoteFileName( );
				if ( MainData.DEBUG ) System.out.println( "DEBUG: pVolServerRef.loadData( \"" + remoteFileName + "\" );" );
				boolean ret =  pVolServerRef.loadData( remoteFileName );
				if ( ret == false ) System.out.println( "ERROR: loadData( \"" + remoteFileName + "\" ) returned failed." );
			}
			
            catch( Exception e ) {
				System.out.println( "ERROR: " + e );
				e.printStackTrace( System.out );
			}
			
            //----------------------------------------------------------------------
            // Get material and light info
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[2/N]: Get material and light info ..." );
            
            try {
                // Material 0 and light 0 are fetched and printed; nothing in this block changes
                // what is sent to the server.
                MatInfo minfo = pVolServerRef.getMaterial( 0 );
                
                //------------------
                // Test server data
                //------------------
                System.out.println( "Material:");
                System.out.println( " opacity: " + minfo.opacity);
                System.out.println( " start:   " + minfo.start);
                System.out.println( " up:      " + minfo.up);
                System.out.println( " down:    " + minfo.down);
                System.out.println( " end:     " + minfo.end);
                System.out.println( " kar:     " + minfo.kar);
                System.out.println( " kag:     " + minfo.kag);
                System.out.println( " kab:     " + minfo.kab);

                LightInfo linfo = pVolServerRef.getLight( 0 );
                
                // -----------------------------------------
                // Display out the lighting values
                // -----------------------------------------
                System.out.println( "Light:");
                System.out.println( " red:   " + linfo.red	);
                System.out.println( " green: " + linfo.green	);
                System.out.println( " blue:  " + linfo.blue	);
                System.out.println( " vx:    " + linfo.vx	);
                System.out.println( " vy:    " + linfo.vy	);
                System.out.println( " vz:    " + linfo.vz	);

            }
            
            catch( Exception e ) {
				System.out.println( "ERROR: " + e );
				e.printStackTrace( System.out );
			}
			
            //----------------------------------------------------------------------
            // Step3: Set view parameters
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[3/N]: Set view parameters ..." );
            
            // Get the view matrix
            Transform3D matrix = volumeListModel.getViewModel( ).getTransform( );

            // viewTransform is the same object as matrix, not a copy. The transform calls below
            // change only the vectors passed to them.
            Transform3D viewTransform = matrix;
            
            // Up is the local +Y axis carried into the view frame: transform(Vector3f) applies the
            // 3x3 part without translation, and the second normalize removes any scale. With an
            // identity matrix, up stays (0,1,0).
            Vector3f upVector = new Vector3f( 0, 1, 0 );
            upVector.normalize( );
            viewTransform.transform( upVector );
            upVector.normalize( );
            
            // The view direction is found the same way from local +Z; an identity matrix gives
            // (0,0,1).
            Vector3f viewVector = new Vector3f( 0, 0, 1 );
            viewVector.normalize( );
            viewTransform.transform( viewVector );
            viewVector.normalize( );
            
            Vector3f translation = new Vector3f( );
            // get(Vector3f) copies out the translation part of the matrix.
            viewTransform.get( translation );
            
            try {
                ViewParam viewParam = new ViewParam( );
                
                // perspective is set to 1 and fov to 45 for every render; neither value comes from
                // the settings.
                viewParam.perspective	= 1;
                viewParam.fov			= 45;
				
                viewParam.vec			= new float[3];
                viewParam.vec[0]		= viewVector.x;
                viewParam.vec[1]		= viewVector.y;
                viewParam.vec[2]		= viewVector.z;
				
                viewParam.up			= new float[3];
                viewParam.up[0]			= upVector.x;
                viewParam.up[1]			= upVector.y;
                viewParam.up[2]			= upVector.z;
				
                viewParam.pos			= new float[3];
                // The position is the view translation multiplied by 100 on each axis, so a
                // translation of (0.5, 0, -2) becomes pos (50, 0, -200).
                viewParam.pos[0]		= translation.x * 100;
                viewParam.pos[1]		= translation.y * 100;
                viewParam.pos[2]		= translation.z * 100;
                
                if ( MainData.DEBUG ) System.out.println( "DEBUG: viewParam:" );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: viewParam.perspective = " + viewParam.perspective );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: viewParam.fov = " + viewParam.fov );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: viewParam.vec = { " + viewParam.vec[0] + ", " + viewParam.vec[1] + ", " + viewParam.vec[2] + " }" );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: viewParam.up  = { " + viewParam.up[0] + ", " + viewParam.up[1] + ", " + viewParam.up[2] + " }" );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: viewParam.pos = { " + viewParam.pos[0] + ", " + viewParam.pos[1] + ", " + viewParam.pos[2] + " }" );
				
                if ( MainData.DEBUG ) System.out.println( "DEBUG: pVolServerRef.setViewParam( );" );
                // One setViewParam call sends the direction, up vector and position together. If
                // it fails, the error is printed and the thread moves on to the image size.
                pVolServerRef.setViewParam( viewParam );
   			}
   			
            catch( Exception e ) {
                System.out.println( "ERROR: " + e );
                e.printStackTrace( System.out );
            }
			
            //----------------------------------------------------------------------
            // Step4: Image resolution
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[4/N]: Set image resolution ..." );
            
            // The resolution requested from the settings; it may be replaced below by the size of
            // the image the server actually returns.
            imageResX	= settingsModel.getImageResolutionX( );
            imageResY	= settingsModel.getImageResolutionY( );
            
            try {
				int[] wsz = new int[2];
				// The preallocated array is replaced by the server's reply, and the window size is
				// only printed.
				wsz = pVolServerRef.getWindowSize( );
				System.out.println( "DEBUG: pVolServerRef.getWindowSize( ): {" + wsz[0] + "," + wsz[1] + "}" );
				int[] isz = null;
				isz = new int[2];
				isz[0] = imageResX; isz[1] = imageResY;
				if ( MainData.DEBUG ) System.out.println( "DEBUG: pVolServerRef.setImageSize( ): (" + imageResX + "," + imageResY + ")" );
				// Sent as a two-element array, {width, height}.
				pVolServerRef.setImageSize( isz );
 				
            }
            catch( Exception e ) {
                System.out.println( "ERROR: " + e );
                e.printStackTrace( System.out );
            }
			
            //----------------------------------------------------------------------
            // Step5: Volume extents
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[5/N]: Set volume extents ..." );
            
            try {
				Vector3d translation1	= v0.getTranslation( );
				Vector3d scale			= v0.getScale( );
				
                Extent3d extents = new Extent3d( );
                // Each axis spans the volume's translation plus or minus half its scale. For
                // example, translation (1,0,0) with scale (2,4,6) gives x 0..2, y -2..2 and z
                // -3..3. In debug mode these values are printed.
                extents.xmin = translation1.x - (scale.x / 2.0);
                extents.xmax = translation1.x + (scale.x / 2.0);
                extents.ymin = translation1.y - (scale.y / 2.0);
                extents.ymax = translation1.y + (scale.y / 2.0);
                extents.zmin = translation1.z - (scale.z / 2.0);
                extents.zmax = translation1.z + (scale.z / 2.0);
                if ( MainData.DEBUG ) { 
                    System.out.println( "DEBUG: pVolServerRef.setVolumeExtents( )" );
                    System.out.println( "DEBUG: extents.xmin = " + extents.xmin );
                    System.out.println( "DEBUG: extents.xmax = " + extents.xmax );
                    System.out.println( "DEBUG: extents.ymin = " + extents.ymin );
                    System.out.println( "DEBUG: extents.ymax = " + extents.ymax );
                    System.out.println( "DEBUG: extents.zmin = " + extents.zmin );
                    System.out.println( "DEBUG: extents.zmax = " + extents.zmax );
                }
            }
            
            catch( Exception e ) {
				System.out.println( "ERROR: " + e );
				e.printStackTrace( System.out );
			}
			
            
            try {
                // Prints the fields of a newly built Extent3d under the getVolumeExtents label; no
                // remote call is made in this block.
                Extent3d extents = new Extent3d( );
                if ( MainData.DEBUG ) { 
                    System.out.println( "DEBUG: pVolServerRef.getVolumeExtents( )" );
                    System.out.println( "DEBUG: extents.xmin = " + extents.xmin );
                    System.out.println( "DEBUG: extents.xmax = " + extents.xmax );
                    System.out.println( "DEBUG: extents.ymin = " + extents.ymin );
                    System.out.println( "DEBUG: extents.ymax = " + extents.ymax );
                    System.out.println( "DEBUG: extents.zmin = " + extents.zmin );
                    System.out.println( "DEBUG: extents.zmax = " + extents.zmax );
                }
            }
            
            catch( Exception e ) {
				System.out.println( "ERROR: " + e );
				e.printStackTrace( System.out );
			}
				
            //----------------------------------------------------------------------
            // Step11:  fire
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[9/N]: Rendering image ..." );
            
            Image rgbImage = null;
            
            try {

                if ( MainData.DEBUG ) System.out.println( "DEBUG: pVolServerRef.setRenderingMode( )" );
				// setRenderingMode and render share one try block, so if the mode call throws,
				// render is skipped and rgbImage stays null.
				pVolServerRef.setRenderingMode( 1 );

				if ( MainData.DEBUG ) System.out.println( "DEBUG: pVolServerRef.render( )" );
                // render blocks this worker thread until the server returns the whole image.
                rgbImage = pVolServerRef.render( );
                
                if ( MainData.DEBUG ) System.out.println( "DEBUG: CLIENT: fireServer( ): render( ) completed." );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: rgbImage.dx  = " + rgbImage.dx );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: rgbImage.dy  = " + rgbImage.dy );
                if ( MainData.DEBUG ) System.out.println( "DEBUG: rgbImage.res = " + rgbImage.res );

                // When the server's width or height differs from the request, the local resolution
                // takes the server's value, so the pixel buffer and BufferedImage below match the
                // returned bytes. For example, requesting 512x512 and getting 400x300 yields
                // 120000 pixels.
                if ( rgbImage.dx != imageResX ) {
                    System.out.println( "ERROR: CorbaCCVModel: rgbImage.dx = " + rgbImage.dx );
                    System.out.println( "setting imageResX = rgbImage.dx" );
                    imageResX = rgbImage.dx;
                }

                if ( rgbImage.dy != imageResY ) {
                    System.out.println( "ERROR: CorbaCCVModel: rgbImage.dy = " + rgbImage.dy );
                    System.out.println( "setting imageResY = rgbImage.dy" );
                    imageResY = rgbImage.dy;
                }
 
                // The conversion below reads exactly 3 bytes per pixel, so any other res ends the
                // thread before anything is displayed.
                if ( rgbImage.res != 3 ) {
                    System.out.println( "ERROR: CorbaCCVModel: rgbImage.res = " + rgbImage.res );
                    return;
                }
            }
        
            catch( Exception e ) {
                System.out.println( "ERROR: " + e );
                e.printStackTrace( System.out );
            }
            
            //----------------------------------------------------------------------
            // Step12: Display image
            //----------------------------------------------------------------------
            statusModel.append( "STATUS: STEP[10/N]: Displaying image ..." );

			int[]      pixels   = null;
			int        byteOffset = 0;
			// If render() threw an exception, rgbImage is still null and nothing is displayed.
			if ( rgbImage == null ) return;
			// numPix pixels use 3 * numPix bytes of img, in r, g, b order for each pixel.
			int        numPix = imageResX * imageResY;
			int        curPixel = 0;
			int        maxRed = 0;
			int        maxGreen = 0;
			int        maxBlue = 0;
			int        curRed = 0;
			int        curGreen = 0;
			int        curBlue = 0;
			
			pixels = new int[numPix];

			//-------------------------------------
	        //- Set ARGB pixels in image           -
	        //-------------------------------------
			byteOffset = 0;
			for ( int n=0; n<numPix; n++ ) {
				byte r = rgbImage.img[byteOffset++];
				byte g = rgbImage.img[byteOffset++];
				byte b = rgbImage.img[byteOffset++];

				// Shifting left and then unsigned right by 24 turns a signed byte into 0..255.
				// Byte -1 becomes 0xFF000000 and then 255, while byte 100 stays 100.
				curRed		= ((r << 24) >>> 24);
				curGreen 	= ((g << 24) >>> 24);
				curBlue		= ((b << 24) >>> 24);
				
				if ( curRed 	> maxRed 	) maxRed		= curRed;
				if ( curGreen 	> maxGreen 	) maxGreen		= curGreen;
				if ( curBlue 	> maxBlue 	) maxBlue		= curBlue;
					
				// Packs an opaque alpha with the three channels as 0xAARRGGBB; r 255, g 128, b 0
				// gives 0xFFFF8000.
				pixels[curPixel++] = 
				0xff000000 	| 
				(((r << 24) >>> 24) << 16) 	| 
				(((g << 24) >>> 24) << 8) 	| 
				((b  << 24) >>> 24);
			}
			
			if ( MainData.DEBUG ) System.out.println( "DEBUG: Max red   = " + maxRed   );
			if ( MainData.DEBUG ) System.out.println( "DEBUG: Max green = " + maxGreen );
			if ( MainData.DEBUG ) System.out.println( "DEBUG: Max blue  = " + maxBlue  );
			
			// The brightest channel value is only logged. The PPM maxval written below is always
			// 255, matching the 8-bit samples.
			int maxColor = maxRed;
			if ( maxGreen 	> maxColor )	maxColor = maxGreen;
			if ( maxBlue 	> maxColor )	maxColor = maxBlue;
			
			if ( MainData.DEBUG ) System.out.println( "DEBUG: Max color = " + maxColor   );
			
            //-------------------------------------
	        //- Set Image in ImagePanel            -
	        //-------------------------------------
			BufferedImage image=
        	new BufferedImage( imageResX, imageResY, BufferedImage.TYPE_INT_ARGB );
			// The scan size equals imageResX, so pixels[y * imageResX + x] lands at (x, y), with
			// index 0 at the top-left. setImage is called from this worker thread.
			image.setRGB( 0, 0, imageResX, imageResY, pixels, 0, imageResX );
			imagePanel.setImage( image );

			//------- Write image to file ---------------------------
			PrintWriter  out       = null;
			// The name is relative, so the file goes into the process working directory and each
			// render overwrites the last one.
			String       outputFileName = "output.ppm";

			/* Open file for output */
			statusModel.append( "STATUS: STEP[12/N]: Writing image to \"" + outputFileName + "\" ..." );
			try
			{
				// If the file cannot be opened, the image is already on screen but the thread
				// returns before it appends the completion status lines.
				out = new PrintWriter( new FileWriter( outputFileName ) );
			}

			catch (IOException ioe )
			{
				System.err.println( "ERROR: CorbaCCVModel: Saving file: " + outputFileName );
				return;
			}

			// Plain PPM (P3) header: the magic number, then width and height, then the largest
			// sample value.
			out.print( "P3\n"    											);
        	out.print( imageResX  + " " + imageResY + "\n"        );
        	out.print( "255\n"       	);
                                                                    

			int        ii        	= 0;
        	int        j         	= 0;
        	int        kk        	= 0;
        	int        rgb       	= 0;
        	int        red       	= 0;
        	int        green     	= 0;
        	int        blue      	= 0;

        	/* Write the data to file */
        	for ( j=0; j<imageResY; j++ )
        	{
				// ii is the index of the first pixel in row j. Each line of the file holds one
				// image row as space-separated r g b triples, with no space before the newline.
				ii = j * imageResX;

				for( kk=0; kk<imageResX; kk++ )
				{
            		rgb   = ii + kk;
            		// Undoes the ARGB packing: shifting left by 8 and then unsigned right by 24
            		// keeps bits 16 to 23, which hold red. 0xFFFF8000 yields red 255, green 128
            		// and blue 0.
            		red   = ( (pixels[rgb] << 8) >>> 24 );
            		green = ( (pixels[rgb] << 16) >>> 24 );
            		blue  = ( (pixels[rgb] << 24) >>> 24 );

            		out.print( red + " " + green + " " + blue );
            		if ( kk < (imageResX-1) ) out.print( " " );
				}

				out.print( "\n" );
        	}

        	/* Close output file */
			out.close( );
			// Printed after close. PrintWriter does not throw on write failures, so reaching this
			// line does not prove the file contents were written.
			statusModel.append( "STATUS: Render complete!" );
			statusModel.append( "------------------------" );
    	}
	}
}
