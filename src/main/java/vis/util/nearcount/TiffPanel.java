package vis.util.nearcount;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import lizard.tiff.Tiff;

/**
 * TiffPanel.
 *
 */
public class TiffPanel extends JPanel implements ImageObserver
{
    static final long serialVersionUID = 200604211200L;

    /** Parent frame. */
    private JFrame frame;

    // Image component.
    /** Image component. */
    protected ImageComponent imageComponent = null;

    /** File name text field. */
    private JTextField fileNameTextField;
    
    /** Array of file name strings. */
    private String[] fileNames;
    
    /** Current image index. */
    private int imageIndex;
    
    /** Number of images. */
    private int numImages;
    
    /** Array of tiff images. */
    private Tiff tiffs[];
    
    // Thresholds.
    /** Red threshold. */
    private int rThresh = 128;
    /** Green threshold. */
    private int gThresh = 128;
    /** Blue threshold. */
    private int bThresh = 128;

    // Count labels.
    // - red, green, blue
    /** Red label. */
    private JLabel redCountLabel;
    /** Green label. */
    private JLabel greenCountLabel;
    /** Blue label. */
    private JLabel blueCountLabel;
    // - red/green, red/blue, green/blue
    /** Red/Green label. */
    private JLabel redGreenCountLabel;
    /** Red/Blue label. */
    private JLabel redBlueCountLabel;
    /** Green/Blue label. */
    private JLabel greenBlueCountLabel;

    // Count Percent labels.
    // - red, green, blue
    /** Red label. */
    private JLabel redCountPercentLabel;
    /** Green label. */
    private JLabel greenCountPercentLabel;
    /** Blue label. */
    private JLabel blueCountPercentLabel;
    // - red/green, red/blue, green/blue
    /** Red/Green label. */
    private JLabel redGreenCountPercentLabel;
    /** Red/Blue label. */
    private JLabel redBlueCountPercentLabel;
    /** Green/Blue label. */
    private JLabel greenBlueCountPercentLabel;

    // Total label.
    /** Total label. */
    private JLabel totalCountLabel;

    // Sum labels.
    // - red, green, blue
    /** Red label. */
    private JLabel redSumLabel;
    /** Green label. */
    private JLabel greenSumLabel;
    /** Blue label. */
    private JLabel blueSumLabel;
    // - red/green, red/blue, green/blue
    /** Red/Green label. */
    private JLabel redGreenSumLabel;
    /** Red/Blue label. */
    private JLabel redBlueSumLabel;
    /** Green/Blue label. */
    private JLabel greenBlueSumLabel;

    // Sum Percent labels.
    // - red, green, blue
    /** Red label. */
    private JLabel redSumPercentLabel;
    /** Green label. */
    private JLabel greenSumPercentLabel;
    /** Blue label. */
    private JLabel blueSumPercentLabel;
    // - red/green, red/blue, green/blue
    /** Red/Green label. */
    private JLabel redGreenSumPercentLabel;
    /** Red/Blue label. */
    private JLabel redBlueSumPercentLabel;
    /** Green/Blue label. */
    private JLabel greenBlueSumPercentLabel;

    // Total label.
    /** Total label. */
    private JLabel totalSumLabel;

    /**
     * Create GUI.
     * @param frame parent frame.
     */
    public TiffPanel( JFrame frame )
    {
        super();

        this.frame = frame;
    
        imageComponent = new ImageComponent( this );

        JScrollPane scrollPane = new JScrollPane( imageComponent );

        // Threshold text fields.
        JTextField rThreshTextField = createTextField( "rThresh", Integer.toString( rThresh ) );
        JTextField gThreshTextField = createTextField( "gThresh", Integer.toString( gThresh ) );
        JTextField bThreshTextField = createTextField( "bThresh", Integer.toString( bThresh ) );
    
        JPanel southPanel = new JPanel();
    
        // The grid is filled row by row, six cells per row across eight rows; the adds below must
        // keep that exact order and count or the columns shift.
        JPanel gridPanel = new JPanel( new GridLayout( 8, 6 ) );
        gridPanel.setBorder( new LineBorder( Color.BLACK ) );
    
        gridPanel.add( new JLabel() );
        gridPanel.add( new JLabel( "Threshold" ) );
        gridPanel.add( new JLabel( "Count"     ) );
        gridPanel.add( new JLabel( "Percent"   ) );
        gridPanel.add( new JLabel( "Intensity" ) );
        gridPanel.add( new JLabel() );
    
        // Red
        gridPanel.add( new JLabel( "Red:"    ) );
        gridPanel.add( rThreshTextField       );
        gridPanel.add( redCountLabel        = new JLabel( "0"  ));
        gridPanel.add( redCountPercentLabel = new JLabel( "0%" ));
        gridPanel.add( redSumLabel          = new JLabel( "0"  ));
        gridPanel.add( redSumPercentLabel   = new JLabel( "0%" ));
    
        // Green
        gridPanel.add( new JLabel( "Green:"    ) );
        gridPanel.add( gThreshTextField          );
        gridPanel.add( greenCountLabel        = new JLabel( "0"  ));
        gridPanel.add( greenCountPercentLabel = new JLabel( "0%" ));
        gridPanel.add( greenSumLabel          = new JLabel( "0"  ));
        gridPanel.add( greenSumPercentLabel   = new JLabel( "0%" ));
    
        // Blue
        gridPanel.add( new JLabel( "Blue:"    ) );
        gridPanel.add( bThreshTextField          );
        gridPanel.add( blueCountLabel        = new JLabel( "0"  ));
        gridPanel.add( blueCountPercentLabel = new JLabel( "0%" ));
        gridPanel.add( blueSumLabel          = new JLabel( "0"  ));
        gridPanel.add( blueSumPercentLabel   = new JLabel( "0%" ));
    
        // Red/Green
        gridPanel.add( new JLabel( "Red/Green:" ) );
        gridPanel.add( new JLabel() );
        gridPanel.add( redGreenCountLabel        = new JLabel( "0"  ));
        gridPanel.add( redGreenCountPercentLabel = new JLabel( "0%" ));
        gridPanel.add( redGreenSumLabel          = new JLabel( "0"  ));
        gridPanel.add( redGreenSumPercentLabel   = new JLabel( "0%" ));
    
        // Red/Blue
        gridPanel.add( new JLabel( "Red/Blue:" ) );
        gridPanel.add( new JLabel() );
        gridPanel.add( redBlueCountLabel        = new JLabel( "0"  ));
        gridPanel.add( redBlueCountPercentLabel = new JLabel( "0%" ));
        gridPanel.add( redBlueSumLabel          = new JLabel( "0"  ));
        gridPanel.add( redBlueSumPercentLabel   = new JLabel( "0%" ));
    
        // Blue/Green
        gridPanel.add( new JLabel( "Blue/Green:" ) );
        gridPanel.add( new JLabel() );
        gridPanel.add( greenBlueCountLabel        = new JLabel( "0"  ));
        gridPanel.add( greenBlueCountPercentLabel = new JLabel( "0%" ));
        gridPanel.add( greenBlueSumLabel          = new JLabel( "0"  ));
        gridPanel.add( greenBlueSumPercentLabel   = new JLabel( "0%" ));
    
        // Total
        gridPanel.add( new JLabel( "Total:" ) );
        gridPanel.add( new JLabel() );
        gridPanel.add( totalCountLabel = new JLabel( "0" ) );
        // Blank cells keep the total row aligned with the six-column grid.
        gridPanel.add( new JLabel() );      // total count percent, never displayed.
        gridPanel.add( totalSumLabel   = new JLabel( "0" ) );
        gridPanel.add( new JLabel() );      // total sum percent, never displayed.
    
        fileNameTextField = new JTextField();
        fileNameTextField.setEditable( false );
        
        // Button panel.
        JButton prevButton = new JButton( "< Prev" );
        prevButton.addActionListener( new PrevButtonActionListener(this) );
        JButton nextButton = new JButton( "> Next" );
        nextButton.addActionListener( new NextButtonActionListener(this) );

        JPanel buttonPanel = new JPanel( new GridLayout( 1, 2 ) );
        buttonPanel.add( prevButton );
        buttonPanel.add( nextButton );

        // Bottom panel.
        southPanel.add(gridPanel,BorderLayout.NORTH);
        southPanel.add(buttonPanel,BorderLayout.SOUTH);
        
        setLayout( new BorderLayout() );
        add( fileNameTextField, BorderLayout.NORTH );
        add( scrollPane, BorderLayout.CENTER );
        add( southPanel, BorderLayout.SOUTH  );
    }

    /**
     * Finalize.
     */
    protected void finalize()
    {
        imageComponent = null;
    }

    /**
     * Create text field.
     * @param name name of text field.
     * @param text default text string.
     * @return text field.
     */
    protected JTextField createTextField( String name, String text )
    {
        JTextField textField = new JTextField( text );
        textField.setName( name );
        textField.addActionListener( new TextFieldActionListener() );

        return( textField );
    }

    /** Accepted file extensions. */
    private static String ext[] = { "tif" };

    /**
     * Read images from given filenames into global variables.
     * @param fileNames string array containing filenames.
     */
    public void readImages( String fileNames[] )
    {
        if( fileNames == null )
        {
            System.out.println("ERROR: TiffPanel: readImages: fileNames is null");

            return;
        }

        numImages = fileNames.length;

        this.fileNames = new String[numImages];
    
        tiffs = new Tiff[numImages];

        for( int i = 0; i < numImages; i++ )
        {
            this.fileNames[i] = new String( fileNames[i] );
    
            System.out.println("DEBUG: TiffPanel: reading image: " + (i+1) + " of " + numImages + "");
        
            InputStream inputStream;

            // The suffix is everything after the last dot and is compared case-sensitively, so
            // "TIF" is rejected; a name with no dot is compared as a whole.
            int beginIndex = fileNames[i].lastIndexOf('.');
            String suffix = fileNames[i].substring(beginIndex+1);
        
            boolean found = false;

            for( int j = 0; j < ext.length; j++ )
            {
                if( suffix.compareTo( ext[j] ) == 0 )
                {
                    found = true;
                    break;
                }
            }
        
            if( found == false )
            {
                System.out.println("ERROR: TiffPanel: readImages: unknown suffix: " + suffix );
                // Any bad suffix, unopened stream or read failure stops loading at that file,
                // leaving later entries of tiffs null and no image set, even though numImages
                // already counts them all.
                return;
            }

            inputStream = getInputStream( this.fileNames[i] );

            if( inputStream == null )
            {
                System.out.println("ERROR: TiffPanel: readImages: inputStream is null");
                return;
            }
        
            tiffs[i] = new Tiff();
        
            try
            {
                // tiff: inputStreamTiff(i) --> image(i)
                tiffs[i].readInputStream( inputStream );
            }
            catch( IOException ex )
            {
                System.out.println("ERROR: TiffPanel: readImages: tiff.readInputStream");
                return;
            }
    
        }
        
        // Set image to first image.
        imageIndex = 0;
        
        setImage(imageIndex);

    } // end of readImages( String fileNames[] )

    /**
     * Create an input stream from an input image file.
     * @param fileName filename.
     * @return returns input stream.
     */
    private InputStream getInputStream( String fileName )
    {
        URL url = null;
        InputStream inputStream = null;
    
        try
        {
            // Each file name must be a full URL, such as a file: URL; a plain path is a malformed
            // URL and yields null.
            url = new URL( fileName );
        }
        catch( MalformedURLException ex )
        {
            return null;
        }
    
        try
        {
            URLConnection urlConnection = url.openConnection();
    
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
        
            inputStream = urlConnection.getInputStream();
        }
        catch( IOException ex )
        {
            System.out.println("ERROR: TiffPanel: getInputStream: failed URL: \n" + ex );
            return null;
        }
    
        return( inputStream );
    }

    /**
     * Set image to imageIndex.
     * @param imageIndex
     */
    public void setImage( int imageIndex )
    {
        // Any out-of-range index leaves the current image and imageIndex unchanged.
        if( imageIndex < 0 || imageIndex >= numImages || tiffs[imageIndex] == null )
        {
            System.out.println("ERROR: TiffPanel: setImage: index = " + imageIndex );
            return;
        }

        this.imageIndex = imageIndex;

        Image image = null;
        
        int pageCount = tiffs[imageIndex].getPageCount();

        if( pageCount != 1 ) 
            System.out.println("DEBUG: TiffPanel: setImage: pageCount = " + pageCount );
                
        // Get image(0). tiff --> image(0).
        image = tiffs[imageIndex].getImage(0);
    
        if( image == null )
        {
            System.out.println("ERROR: TiffPanel: setImage: image is null");
            return;
        }
        
        imageComponent.setImage( image );

        System.out.println("DEBUG: TiffPanel: setImages: fileNames[" + imageIndex + "] = " + fileNames[imageIndex] );
                
        fileNameTextField.setText( fileNames[imageIndex] );
    }

    /**
     * TextFieldActionListener.
     */
    class TextFieldActionListener implements ActionListener
    {
        /**
         * Create ActionListener.
         */
        public TextFieldActionListener()
        {
        }

        /**
         * ActionPerformed.
         * @param event action event.
         */
        public void actionPerformed( ActionEvent event )
        {
            JTextField textField = (JTextField) event.getSource();
    
            String name = textField.getName();
        
            System.out.println("DEBUG: TextField selected: " + name );
    
            int number = 0;
        
            try
            {
                // A new threshold takes effect only when the field fires its action (Enter) and
                // only for the next selection; counts already shown are not recalculated.
                number = Integer.parseInt( textField.getText() );
            }
            catch( NumberFormatException ex )
            {
                System.out.println("ERROR: Not an integer: " + textField.getText() );
                return;
            }
        
            // Threshold.
            if( name.compareTo( "rThresh" ) == 0 )
            {
                rThresh = number;
            }
            else if( name.compareTo( "gThresh" ) == 0 )
            {
                gThresh = number;
            }
            else if( name.compareTo( "bThresh" ) == 0 )
            {
                bThresh = number;
            }
            else
            {
                System.out.println("ERROR: TextFieldActionListener: Unknown textfield name: " + name );
            }
        }
    } // end of class TextFieldActionListener

    /**
     * PrevButtonActionListener.
     */
    class PrevButtonActionListener implements ActionListener
    {
        /** TiffPanel. */
        private TiffPanel tiffPanel;
        
        /**
         * Create PrevButtonActionListener.
         * @param tiffPanel TiffPanel.
         */
        public PrevButtonActionListener( TiffPanel tiffPanel )
        {
            this.tiffPanel = tiffPanel;
        }

        /**
         * Button action.
         * @param event action event.
         */
        public void actionPerformed( ActionEvent event )
        {
            // Go to prev image.
            imageIndex--;
            // The index is clamped to 0 before setImage, so pressing Prev on the first image
            // reloads that image instead of reporting an error.
            if( imageIndex <= 0 )
            {
                imageIndex = 0;
            }

            System.out.println("DEBUG: TiffPanel: Prev: imageIndex = " + imageIndex );

            tiffPanel.setImage(imageIndex);
        }
    } // end of class PrevButtonActionListener

    /**
     * NextButtonActionListener.
     */
    class NextButtonActionListener implements ActionListener
    {
        /** TiffPanel. */
        private TiffPanel tiffPanel;

        /**
         * Create NextButtonActionListener.
         * @param tiffPanel TiffPanel.
         */
        public NextButtonActionListener( TiffPanel tiffPanel )
        {
            this.tiffPanel = tiffPanel;
        }

        /**
         * Button action.
         * @param event action event.
         */
        public void actionPerformed( ActionEvent event )
        {
            // Go to next image.
            imageIndex++;
            // The index is clamped to the last image; with no images this sets it to -1, which
            // setImage rejects.
            if( imageIndex >= numImages )
            {
                imageIndex = numImages - 1;
            }

            System.out.println("DEBUG: TiffPanel: Next: imageIndex = " + imageIndex );

            tiffPanel.setImage(imageIndex);
        }
    } // end of class NextButtonActionListener

    // Count variables.
    /** Red count. */
    int redCount;
    /** Green count. */
    int greenCount;
    /** Blue  count. */
    int blueCount;
    /** Total count. */
    int totalCount;
    /** Red/Green count. */
    int redGreenCount;
    /** Red/Blue count. */
    int redBlueCount;
    /** Green/Blue count. */
    int greenBlueCount;

    // Sum variables.
    /** Red sum. */
    int redSum;
    /** Green sum. */
    int greenSum;
    /** Blue sum. */
    int blueSum;
    /** Total sum. */
    int totalSum;
    /** Red/Green sum. */
    int redGreenSum;
    /** Red/Blue sum. */
    int redBlueSum;
    /** Green/Blue sum. */
    int greenBlueSum;

    /**
     * NearCount
     * @param x upper left pixel x location.
     * @param y upper left pixel y location.
     * @param width rectangle width.
     * @param height rectangle height.
     */
    public void nearCount( int x, int y, int width, int height )
    {
        // All counters and sums are fields updated by handlesinglepixel, so they must be reset
        // here or a second selection would add onto the first.
        redCount = 0;
        blueCount = 0;
        greenCount = 0;
        totalCount = 0;

        redGreenCount  = 0;
        redBlueCount   = 0;
        greenBlueCount = 0;

        redSum = 0; 
        blueSum = 0; 
        greenSum = 0; 
        totalSum = 0; 

        redGreenSum = 0; 
        redBlueSum = 0; 
        greenBlueSum = 0; 
    
        // The same rectangle is read from every loaded image, not only the one on screen, so
        // counts and sums accumulate across all images; with 3 images and a 10x10 region
        // totalCount ends at 300.
        for( int i = 0; i < numImages; i++ )
        {
            System.out.println("DEBUG: TiffPanel: nearCount: image: " 
                               + (i+1) + " of " + numImages + "");

            if( tiffs[i] == null )
                continue;

            int frameNum = 0;
            Image image = tiffs[i].getImage(frameNum);
            if( image == null )
                continue;

            // Handle pixels for (x,y) in (width,height)..
            handlepixels( image, x, y, width, height );
        }

        // Statistics.
        int redCountPercent       = (int)((redCount*100.0f)/totalCount);
        int greenCountPercent     = (int)((greenCount*100.0f)/totalCount);
        int blueCountPercent      = (int)((blueCount*100.0f)/totalCount);
        int redGreenCountPercent  = (int)((redGreenCount*100.0f)/totalCount);
        int redBlueCountPercent   = (int)((redBlueCount*100.0f)/totalCount);
        int greenBlueCountPercent = (int)((greenBlueCount*100.0f)/totalCount);

        // Sum percentages are relative to totalSum, the summed intensity of every visited pixel;
        // if every pixel has intensity 0 the division yields NaN and the cast gives 0%.
        int redSumPercent         = (int)((redSum*100.0f)/totalSum);
        int greenSumPercent       = (int)((greenSum*100.0f)/totalSum);
        int blueSumPercent        = (int)((blueSum*100.0f)/totalSum);
        int redGreenSumPercent    = (int)((redGreenSum*100.0f)/totalSum);
        int redBlueSumPercent     = (int)((redBlueSum*100.0f)/totalSum);
        int greenBlueSumPercent   = (int)((greenBlueSum*100.0f)/totalSum);

        // Scale sums down by 255.
        int redSumScaled         = (int)(redSum/255.0f);
        int greenSumScaled       = (int)(greenSum/255.0f);
        int blueSumScaled        = (int)(blueSum/255.0f);
        int redGreenSumScaled    = (int)(redGreenSum/255.0f);
        int redBlueSumScaled     = (int)(redBlueSum/255.0f);
        int greenBlueSumScaled   = (int)(greenBlueSum/255.0f);

        int totalSumScaled       = (int)(totalSum/255.0f);

        // Console output.
        System.out.println( "Red        | " 
                            + redCount        + "\t" + redCountPercent        + "% "
                            + redSumScaled    + "\t" + redSumPercent          + "%" );
    
        System.out.println( "Green      | " 
                            + greenCount      + "\t" + greenCountPercent      + "% "
                            + greenSumScaled  + "\t" + greenSumPercent        + "%" );

        System.out.println( "Blue       | " 
                            + blueCount       + "\t" + blueCountPercent       + "% "
                            + blueSumScaled   + "\t" + blueSumPercent         + "%" );

        System.out.println( "Red/Green  | " 
                            + redGreenCount   + "\t" + redGreenCountPercent   + "% "
                            + redGreenSumScaled    + "\t" + redGreenSumPercent    + "%" );
    
        System.out.println( "Red/Blue   | " 
                            + redBlueCount    + "\t" + redBlueCountPercent    + "% " 
                            + redBlueSumScaled     + "\t" + redBlueSumPercent     + "%" );

        System.out.println( "Green/Blue | " 
                            + greenBlueCount  + "\t" + greenBlueCountPercent  + "% " 
                            + greenBlueSumScaled   + "\t" + greenBlueSumPercent   + "%" );
        System.out.println( "-----------+------------------" );

        System.out.println( "Total      : " 
                            + totalCount  + "\t" 
                            + "\t"        + totalSumScaled );

        // Panel output labels.
        redCountLabel.setText( String.valueOf( redCount ) );
        greenCountLabel.setText( String.valueOf( greenCount ) );
        blueCountLabel.setText( String.valueOf( blueCount ) );
        redGreenCountLabel.setText( String.valueOf( redGreenCount ) );
        redBlueCountLabel.setText( String.valueOf( redBlueCount ) );
        greenBlueCountLabel.setText( String.valueOf( greenBlueCount ) );

        redCountPercentLabel.setText( String.valueOf( redCountPercent ) 
                                      + "%" );
        greenCountPercentLabel.setText( String.valueOf( greenCountPercent ) 
                                      + "%" );
        blueCountPercentLabel.setText( String.valueOf( blueCountPercent ) 
                                      + "%" );
        redGreenCountPercentLabel.setText( String.valueOf( redGreenCountPercent ) 
                                      + "%" );
        redBlueCountPercentLabel.setText( String.valueOf( redBlueCountPercent ) 
                                      + "%" );
        greenBlueCountPercentLabel.setText( String.valueOf( greenBlueCountPercent ) 
                                      + "%" );
        
        totalCountLabel.setText( String.valueOf( totalCount ) );

        redSumLabel.setText( String.valueOf( redSumScaled ) );
        greenSumLabel.setText( String.valueOf( greenSumScaled ) );
        blueSumLabel.setText( String.valueOf( blueSumScaled ) );
        redGreenSumLabel.setText( String.valueOf( redGreenSumScaled ) );
        redBlueSumLabel.setText( String.valueOf( redBlueSumScaled ) );
        greenBlueSumLabel.setText( String.valueOf( greenBlueSumScaled ) );

        redSumPercentLabel.setText( String.valueOf( redSumPercent ) 
                                      + "%" );
        greenSumPercentLabel.setText( String.valueOf( greenSumPercent ) 
                                      + "%" );
        blueSumPercentLabel.setText( String.valueOf( blueSumPercent ) 
                                      + "%" );
        redGreenSumPercentLabel.setText( String.valueOf( redGreenSumPercent ) 
                                      + "%" );
        redBlueSumPercentLabel.setText( String.valueOf( redBlueSumPercent ) 
                                      + "%" );
        greenBlueSumPercentLabel.setText( String.valueOf( greenBlueSumPercent ) 
                                      + "%" );
        
        totalSumLabel.setText( String.valueOf( totalSumScaled ) );

        return;
    } // end of nearCount(...)

    /**
     * Handle pixels for region.
     * @param image image file.
     * @param x upper left pixel x location.
     * @param y upper left pixel y location.
     * @param width rectangle width.
     * @param height rectangle height.
     */
    public void handlepixels( Image image, int x, int y, int width, int height) 
    {
        // The buffer holds width*height ints in row order with scan width equal to width, so pixel
        // (i,j) of the region sits at j*width+i.
        int pixels[] = new int[width * height];

        PixelGrabber grabber = new PixelGrabber( image, x, y, width, height, pixels, 0, width);

        try 
        {
            grabber.grabPixels();
        } 
        catch ( InterruptedException ex )
        {
            System.err.println( "handlepixels: interrupted waiting for pixels!");
            return;
        }

        // When the grab is aborted or fails the buffer is not used, so this image adds nothing to
        // the totals and the other images still count.
        if (( grabber.getStatus() & ImageObserver.ABORT) != 0 ) 
        {
            System.err.println( "handlepixels: image fetch aborted or errored");
            return;
        }

        for( int j = 0; j < height; j++ )
        {
            for( int i = 0; i < width; i++ )
            {
                handlesinglepixel( x+i, y+j, pixels[j * width + i] );
            }
        }
    }

    /**
     * Handle single pixel.
     * @param x pixel x location.
     * @param y pixel y location.
     * @param pixel pixel.
     */
    public void handlesinglepixel( int x, int y, int pixel )
    {
        // The pixel is in default ARGB layout as PixelGrabber delivers it; alpha is extracted but
        // takes no part in any test or sum.
        int a = (pixel >> 24) & 0xff;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;

        // Compute brightness value between 0 and 255.
        int intensity = computeIntensity(r,g,b);
                        
        totalCount++;           // Total count.
        totalSum += intensity;  // Total sum.

        // Comparisons are strictly greater than, so a channel exactly equal to its threshold is
        // not counted; with the default 128, a value of 128 is excluded and 129 is included.
        if( r > rThresh )
        {
            redCount++;
            redSum += intensity;
        }
        if( g > gThresh )
        {
            greenCount++;
            greenSum += intensity;
        }
        if( b > bThresh )
        {
            blueCount++;
            blueSum += intensity;
        }
        // A pixel may count in several rows at once: one above all three thresholds adds to red,
        // green, blue and all three pairs, so the rows need not sum to the total.
        if( r > rThresh && g > gThresh )
        {
            redGreenCount++;
            redGreenSum += intensity;
        }
        if( r > rThresh && b > bThresh )
        {
            redBlueCount++;
            redBlueSum += intensity;
        }
        if( g > gThresh && b > bThresh )
        {
            greenBlueCount++;
            greenBlueSum += intensity;
        }
    } // end of handlesinglepixel( int x, int y, int pixel )

    /**
     * Get Intensity based on rgb values.<br>
     * I = (S+L)*0.5 <br>
     * S = min(r,g,b), L = max(r,g,b)<br>
     * @param r red.
     * @param g green.
     * @param b blue.
     * @return Intensity in range 0..255.
     */
    public int computeIntensity( int r, int g, int b )
    {
        int S,L;

        // Find minimum.
        S = r;
        if( g < S ) 
            S = g;
        if( b < S ) 
            S = b;

        // Find maximum.
        L = r;
        if( g > L ) 
            L = g;
        if( b > L ) 
            L = b;

        // Intensity.
        int intensity = (int) (0.5f*(S + L));

        return intensity;

    } // end of computeIntensity( int r, int g, int b )

    /**
     * ImageComponent.
     */
    private class ImageComponent extends JComponent
    {
        static final long serialVersionUID = 200503311123L;

        /** TiffPanel. */
        private TiffPanel tiffPanel;

        // Image.
        /** Image. */
        protected Image image = null;

        // Constructor.
        public ImageComponent( TiffPanel tiffPanel_ )
        {
            tiffPanel = tiffPanel_;

            // Initialize strokes array........
            strokes = new Stroke[10];
    
            for( int i = 0; i < strokes.length; i++ )
            {
                // Each stroke uses a 5-on, 5-off dash with phase i, giving the ten offsets that
                // drag events cycle through.
                strokes[i] = new BasicStroke( 1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 5.0f, 5.0f }, i );
            }
    
            addMouseListener( new MouseAdapter()
            {
                public void mousePressed( MouseEvent event )
                {
                    ImageComponent.this.doMousePressed(event);
                }

                public void mouseReleased(MouseEvent event)
                {
                    ImageComponent.this.doMouseReleased(event);
                }
            });

            addMouseMotionListener( new MouseMotionAdapter()
            {
                public void mouseDragged( MouseEvent event )
                {
                    ImageComponent.this.doMouseDragged(event);
                }
            });
        } // end of constructor.

        /**
         * Finalize.
         */
        protected void finalize()
        {
            image = null;
        }

        /**
         * Set image.
         * @param image
         */
        public void setImage( Image image )
        {
            // The old rubber-band rectangle is XOR-erased before the image is swapped, while the
            // previous picture is still on screen.
            clearRect();

            this.image = image;

            int width  = image.getWidth( this );
            int height = image.getHeight( this );

            // The preferred size drives the scroll pane; if the image is not yet loaded, getWidth
            // and getHeight return -1 and this component is notified later as the ImageObserver.
            setPreferredSize( new Dimension( width, height ) );
        
            repaint();
        }

        /**
         * Get image.
         * @return image
         */
        public Image getImage()
        {
            return image;
        }

        /**
         * paintComponent.
         * @param g Graphics
         */
        protected void paintComponent( Graphics g )
        {
            if( image != null )
            {
                // Draw image.
                g.drawImage( image, 0, 0, this );
            }
        }

        // A pair of points for rendering.
        int x,y;
        int mouseX = 0,
            mouseY = 0;

        // The rubberband rectangle is drawn one way for mouse movements, and then
        // *erased* with another call to the drawRect() method, which can be confusing.  The
        // following instance variable is used to ensure that the draw/erase operations work
        // properly.
        boolean shouldErase = true;

        // An array of strokes, used to vary the line style.
        private final Stroke[] strokes;

        // The current position in the stroke array.
        int index;

        /**
         * MousePressed.
         * @param event MouseEvent.
         */
        private void doMousePressed( MouseEvent event )
        {
          // Clear the rectangle.
          clearRect();

          // Record the original mouse position.
          mouseX = event.getX();
          mouseY = event.getY();
          x = mouseX;
          y = mouseY;
        }

        /**
         * ClearRect.
         */
        private void clearRect()
        {
          // Prepare for XOR rendering.
          Graphics2D g2 = (Graphics2D)getGraphics();
          g2.setXORMode( Color.white );

          // XOR drawing is its own inverse, so redrawing the same rectangle with the same stroke
          // erases it; shouldErase records whether one is currently on screen so it is not drawn
          // twice.
          if ( shouldErase )
          {
            drawRect(g2);
          }
          shouldErase = false;
        }

        /**
         * MouseReleased
         * @param event MouseEvent.
         */
        private void doMouseReleased( MouseEvent event )
        {
            int upperLeftX = Math.min(mouseX,x);
            int upperLeftY = Math.min(mouseY,y);
            int lowerRightX = Math.max(mouseX,x);
            int lowerRightY = Math.max(mouseY,y);
            int width = Math.abs(x-mouseX);
            int height = Math.abs(y-mouseY);
            System.out.println("Upper Left   = (" + upperLeftX + "," + upperLeftY + ")");
            System.out.println("Lower Right  = (" + lowerRightX + "," + lowerRightY + ")");
            System.out.println("Width Height = (" + width + "," + height + ")");

            // The rectangle is passed as top-left corner plus non-negative width and height, so a
            // drag in any direction gives the same region; a plain click gives width and height 0,
            // which reaches nearCount with an empty region.
            tiffPanel.nearCount( upperLeftX, upperLeftY, width, height);
        }

        /**
         * doMouseDragged.
         * @param event MouseEvent
         */
        private void doMouseDragged( MouseEvent event )
        {
            // Prepare for rendering.
            Graphics2D g2 = (Graphics2D) getGraphics();
            g2.setXORMode( Color.white );

            // The previous rectangle must be erased with the stroke index it was drawn with, so
            // this happens before index advances.
            if ( shouldErase )
            {
                drawRect( g2 );
            }
    
            // Get the current pen position.
            x = event.getX();
            y = event.getY();
    
            // Ensure that the current point is within bounds only.
    
            int width  = getWidth();
            int height = getHeight();
            Insets insets = getInsets();
    
            // The end point is clamped to the component's inner area, so the selection never
            // extends past the border insets.
            if( x < insets.left )
            {
                x = insets.left;
            }
            else if( x > width - insets.right )
            {
                x = width - insets.right;
            }
    
            if( y < insets.top )
            {
                y = insets.top;
            }
            else if( y > height - insets.bottom )
            {
                y = height - insets.bottom;
            }
    
            // Advance to the next pattern in the strokes array.
            index++;
            index %= 10;
    
            // Render the rectangle.
            drawRect( g2 );
    
            // Dispose of the Graphics object.
            g2.dispose();
    
            // Set the flag for the next mouse dragged event.
            shouldErase = true;
        }

        /**
         * DrawRect.
         * @param g2
         */
        private void drawRect( Graphics2D g2 )
        {
            // Set the stroke.
            g2.setStroke( strokes[index] );
    
            // Render the rectangle.
            g2.drawRect( Math.min( mouseX, x ),
                         Math.min( mouseY, y ),
                         Math.abs( x - mouseX ),
                         Math.abs( y - mouseY ) );
        }
    } // end of private class ImageComponent
} // end of TiffPanel
