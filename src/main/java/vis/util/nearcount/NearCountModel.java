/*
 * Loads a stack of same-sized colour image slices, treats them as one volume, and measures how red
 * and blue pixels sit relative to green pixels inside a crop rectangle. loadImages decodes the
 * files into RenderedImages; nearcount copies the first three bands of each slice into three flat
 * byte arrays indexed slice by row by column, zeroes every pixel outside the crop and every
 * channel value at or below its threshold, and then searches a box of neighbours around each
 * remaining red or blue pixel for any green. Red and blue pixels with no green in their box are
 * erased and the rest are counted; the counts and intensity sums become a text report stored in
 * the output field and handed to the StatusModel. When asked, the surviving pixels are written out
 * as one TIFF per slice through createBufferedImage and shown in a viewer that is kept between
 * calls.
 */
package vis.util.nearcount;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import vis.util.swing.ProgressBarUtility;
import vis.util.swing.StatusModel;
import vis.util.tools.FileIO;

public class NearCountModel
{
    /**
     * Public and static, so one switch covers every instance: when true, nearcount prints the
     * first slice's raster layout and the channel maximums, and writeTiffImage logs each file it
     * writes.
     */
    public static boolean DEBUG = true;
    /**
     * Rebuilt by each loadImages call and kept parallel to the list that call returns, so entry i
     * names the file that produced image i; names of files that failed to decode are left out of
     * both.
     */
    ArrayList<String> fileNameList;
    StatusModel statusModel;
    float pixelSpacing;
    /**
     * The threshold and window fields are set through the setters and read back as strings by the
     * getters, but nearcount takes its own threshold and window arguments, which shadow these
     * fields inside that method, so changing them here does not change a run.
     */
    int rThreshold;
    int gThreshold;
    int bThreshold;
    int windowWidth;
    int windowHeight;
    int windowDepth;

    // Near count data.
    int redNearCount;
    int blueNearCount;

    // Overlap data.
    int redOverlapCount;
    /**
     * The overlap counts are only raised inside the branch that also raises the near counts, and
     * the subject pixel itself always lies in its own search box, so after a run each overlap
     * count is at most the matching near count.
     */
    int blueOverlapCount;

    // Total data.
    int redTotalCount;
    int greenTotalCount;
    int blueTotalCount;
    /**
     * Holds the report text of the most recent nearcount run that got past its input checks; it
     * stays null until then, and a run that stops early on bad input leaves the previous report in
     * place.
     */
    String output;

    /**
     * All defaults come from initialize, so a new model starts with thresholds of 40, a 2 x 2 x 2
     * window and its own StatusModel.
     */
    public NearCountModel()
    {
        initialize();
    }

    /**
     * A window size of 2 becomes a half width of 1 in nearcount, so these defaults give a box of 3
     * x 3 x 3 pixels around each subject.
     */
    private void initialize()
    {
        pixelSpacing = 0.1f;
        rThreshold   = 40;
        gThreshold   = 40;
        bThreshold   = 40;
        windowWidth  = 2;
        windowHeight = 2;
        windowDepth  = 2;
        statusModel  = new StatusModel();
    }

    public void setPixelSpacing(float pixelSpacing)
    {
        this.pixelSpacing = pixelSpacing;
    }

    public float getPixelSpacing()
    {
        return(pixelSpacing);
    }

    /**
     * Values are stored as given, with no range check; nearcount compares 0 to 255 channel values
     * against its threshold arguments with "at or below means off".
     */
    public void setRGBThreshold(int r, int g , int b)
    {
        rThreshold = r;
        gThreshold = g;
        bThreshold = b;
    }

    /**
     * The threshold and window getters return decimal strings rather than ints, so a caller that
     * needs a number must parse the result.
     */
    public String getRedThreshold()
    {
        String str = Integer.toString(rThreshold);
        return(str);
    }

    public String getGreenThreshold()
    {
        String str = Integer.toString(gThreshold);
        return(str);
    }

    public String getBlueThreshold()
    {
        String str = Integer.toString(bThreshold);
        return(str);
    }

    public void setWindowSize(int w, int h, int d)
    {
        windowWidth  = w;
        windowHeight = h;
        windowDepth  = d;
    }

    public String getWindowWidth()
    {
        String str = Integer.toString(windowWidth);
        return(str);
    }

    public String getWindowHeight()
    {
        String str = Integer.toString(windowHeight);
        return(str);
    }

    public String getWindowDepth()
    {
        String str = Integer.toString(windowDepth);
        return(str);
    }

    public StatusModel getStatusModel()
    {
        return(statusModel);
    }

    /**
     * Reads each named file in order and decodes it with getRenderedImage. A file whose decoder
     * lookup fails yields null and is skipped, so the returned list can be shorter than fileNames;
     * an IOException from any file stops the whole load. The progress bar is stopped only on the
     * normal path.
     */
    public ArrayList<RenderedImage> loadImages(String[] fileNames) throws IOException
    {
        RenderedImage      renderedImage;
        int                numberOfImages;
        ArrayList<RenderedImage> renderedList;

        numberOfImages = fileNames.length;
        renderedList   = new ArrayList<RenderedImage>();
        fileNameList   = new ArrayList<String>();
        ProgressBarUtility.startProgress("Reading...", 0, numberOfImages);
        for(int i = 0; i < fileNames.length; i++)
        {
            System.out.println("Reading ("+(i+1)+" of "+numberOfImages+"): "+fileNames[i]);
            // May return null when the stream cannot be opened or no decoder recognises the data;
            // both cases print an error rather than throw.
            renderedImage = getRenderedImage(fileNames[i]);
            // For example, with three names where the second fails, numberOfImages drops from 3 to
            // 2, while the progress bar keeps the range of 3 it was given when started.
            if(renderedImage == null)
            {
                numberOfImages--;
            }
            else
            {
                renderedList.add(renderedImage);
                // Added in the same branch as the image, which keeps fileNameList aligned with
                // renderedList.
                fileNameList.add(fileNames[i]);
            }
            // The progress value is the zero-based index, so for n files it ends at n-1 just
            // before the bar is stopped.
            ProgressBarUtility.setProgress(i);
	}

        ProgressBarUtility.stopProgress();
        return(renderedList);
    }

    /**
     * Opens the file through FileIO, wraps the stream in a memory-cached seekable stream because
     * the codec lookup and the decoder both need to seek, takes the first decoder name the codec
     * reports for the data, and decodes page 0. Returns null when no stream or no decoder is
     * found; decoding errors surface as IOException.
     */
    private RenderedImage getRenderedImage(String fileName) throws IOException
    {
        SeekableStream     seekableStream;
        InputStream        inputStream;
        ImageDecoder       decoder;
        String[]           decoderNameList;
        RenderedImage      renderedImage;
        FileIO             fio;

        // Get an input stream for the file.
        fio         = new FileIO(fileName);
        // FileIO is created from the name alone; whatever it accepts as a name is what loadImages
        // accepts.
        inputStream = fio.getInputStream();
        if(inputStream == null)
        {
            System.out.println("ERROR: NearCountModel: getRenderedImage: "+
                "inputStream is null");
            return(null);
        }

        // Create a seekable stream from the input stream.
        seekableStream = new MemoryCacheSeekableStream(inputStream);

        // Get an array of available decoders.
        decoderNameList = ImageCodec.getDecoderNames(seekableStream);

        // Check that at least one decoder was found for this file.
        if(decoderNameList.length < 1)
        {
            // An empty decoder list means no registered codec recognised the data, so the file is
            // skipped by loadImages rather than failing the whole load.
            System.out.println("ERROR: NearCountModel: getRenderedImage: "+
                "cannot find decoder:\n\t"+fileName);
            return(null);
        }

        for(int i = 0; i < decoderNameList.length; i++)
        {
        }

        // Select the first decoder.
        decoder = ImageCodec.createImageDecoder(decoderNameList[0],
            seekableStream, null);

        // Check that there is only one page.
        int numberOfPages = decoder.getNumPages();
        // A multi-page file is accepted with only a note; the pages after the first are ignored.
        if(numberOfPages > 1)
        {
            System.out.println("NOTE: NearCountModel: this image has more "+
                "than one page: "+numberOfPages);
        }

        // Decode the base layer.
        renderedImage = decoder.decodeAsRenderedImage(0);
        // Only page 0 becomes part of the volume.
        return(renderedImage);
    }

    /**
     * Debug aid, called from nearcount for the first slice when DEBUG is set: prints the raster's
     * bounds, sample model translation, band count and data element count, which show whether the
     * three-band red, green, blue reading below fits the decoded data.
     */
    private void printRasterInfo(Raster raster)
    {
        int numBands;
        int numDataElements;

        System.out.println("Raster Info:");
        System.out.println("Raster: minX  : "+raster.getMinX());
        System.out.println("Raster: minY  : "+raster.getMinY());
        System.out.println("Raster: width : "+raster.getWidth());
        System.out.println("Raster: height: "+raster.getHeight());
        System.out.println("Raster: sampleModelTranslateX: "+raster.getSampleModelTranslateX());
        System.out.println("Raster: sampleModelTranslateY: "+raster.getSampleModelTranslateY());
        numBands = raster.getNumBands();
        System.out.println("Raster: number of bands: "+numBands);
        numDataElements = raster.getNumDataElements();
        System.out.println("Raster: number of data elements: "+numDataElements);
    }

    /**
     * Runs the whole analysis in four passes over the volume: copy pixels into byte arrays, crop
     * and threshold, green neighbour search, and a maximum scan. The crop corners may be given in
     * either order, are inclusive at both ends and must lie inside the first image; bad crops or
     * mismatched slice sizes show a dialog and return with counts and output untouched. images
     * must be non-empty, and each image needs at least three bands, read as red, green and blue.
     * Pixel arrays are modified in place, so the optional TIFF output shows the cropped,
     * thresholded and filtered result.
     */
    public void nearcount(ArrayList<RenderedImage> images,
        int rThreshold, int gThreshold, int bThreshold,
        int windowWidth, int windowHeight, int windowDepth,
        int cropX0, int cropY0, int cropX1, int cropY1,
        boolean doResultImage, String fileName)
    {
        RenderedImage image;
        Raster        raster;
        Rectangle     rasterRectangle;
        int           numImages;
        int           imageWidth;
        int           imageHeight;
        byte          redPixels[];
        byte          greenPixels[];
        byte          bluePixels[];
        int           volumeSize;
        int           index;
        int           x;
        int           y;
        int           z;
        int           red;
        int           green;
        int           blue;
        int           halfX;
        int           halfY;
        int           halfZ;
        int           w0;
        int           w1;
        int           h0;
        int           h1;
        int           d0;
        int           d1;

        // Get information about the images.
        image       = images.get(0);
        // The first image fixes the width and height that every other slice is checked against in
        // the copy loop.
        imageWidth  = image.getWidth();
        imageHeight = image.getHeight();

        // Each list entry is one slice along the depth axis, so the volume depth is the number of
        // images.
        numImages = images.size();

        // Check the cropping region
        if((cropX0 < 0) || (cropY0 < 0) ||
           (cropX1 < 0) || (cropY1 < 0))
        {
            // Checked before any arrays are allocated so that a bad crop costs no memory.
            System.out.printf("ERROR: NearCountModel: "+
                "The crop XY locations must be positive\n");
            String s = new String();
            s = s.concat("Cannot run near count. ");
            s = s.concat("The crop XY locations must be positive.");
            JOptionPane.showMessageDialog(null, s);
            return;
        }
        // Comparing against width and height with >= keeps both corners on real pixels, since the
        // crop is inclusive at both ends.
        if((cropX0 >= imageWidth) || (cropY0 >= imageHeight) ||
           (cropX1 >= imageWidth) || (cropY1 >= imageHeight))
        {
            System.out.printf("ERROR: NearCountModel: "+
                "A crop XY location is outside the image\n");
            String s = new String();
            s = s.concat("Cannot run near count. ");
            s = s.concat("A crop XY location is outside the image.");
            JOptionPane.showMessageDialog(null, s);
            return;
        }
        // Swapping lets callers give the corners in either order; after these two swaps cropX0 <=
        // cropX1 and cropY0 <= cropY1.
        if(cropX0 > cropX1)
        {
            int temp;
            temp  = cropX0;
            cropX0 = cropX1;
            cropX1 = temp;
        }
        if(cropY0 > cropY1)
        {
            int temp;
            temp  = cropY0;
            cropY0 = cropY1;
            cropY1 = temp;
        }
        // This rejects equal corners on either axis, so a single-column or single-row crop is
        // refused even though the inclusive bounds would cover one pixel; every accepted crop is
        // at least 2 x 2 pixels, which keeps the report's crop pixel total above zero.
        if(((cropX0-cropX1) == 0) || ((cropY0-cropY1) == 0))
        {
            System.out.printf("ERROR: NearCountModel: "+
                "The crop area must be non-zero in size\n");
            String s = new String();
            s = s.concat("Cannot run near count. ");
            s = s.concat("The crop area must be non-zero in size.");
            JOptionPane.showMessageDialog(null, s);
            return;
        }

        // Acquire pixels.
        ProgressBarUtility.startProgress("Working...", 0, numImages);
        // Three arrays of width x height x depth bytes each; for 512 x 512 pixels and 10 slices
        // that is 2,621,440 bytes per channel. The int product can overflow for very large
        // volumes.
        volumeSize  = imageWidth*imageHeight*numImages;
        redPixels   = new byte[volumeSize];
        greenPixels = new byte[volumeSize];
        bluePixels  = new byte[volumeSize];
        // Requesting the full image rectangle makes getData return a raster that starts at (0,0),
        // so x and y below are image coordinates.
        rasterRectangle = new Rectangle(0, 0, imageWidth, imageHeight);
        for(z = 0; z < numImages; z++)
        {
            // Get the data from the image.
            image  = images.get(z);
            // Checked inside the loop, so a size mismatch is found only when that slice is
            // reached; the progress bar is stopped here because this return happens after it was
            // started.
            if((image.getWidth()  != imageWidth) ||
               (image.getHeight() != imageHeight))
            {
                System.out.println("ERROR: NearCountModel: The images "+
                    "are not all the same size.");
                JOptionPane.showMessageDialog(null,
                    "Cannot run near count. "+
                    "The images are not all the same size.");
                ProgressBarUtility.stopProgress();
                return;
            }
            // getData returns a Raster holding the slice's pixels, so later changes to the byte
            // arrays do not touch the source images.
            raster = image.getData(rasterRectangle);

            // Query the raster for the bands being used.
            if(DEBUG && z == 0)
            {
                printRasterInfo(raster);
            }

            // Allocate a pixel scratch array.
            int[] pixel = null;
            // Sized to the raster's band count; bands beyond the third are read but not used.
            pixel = new int[raster.getNumBands()];

            // Copy the data to our arrays.
            for(y = 0; y < imageHeight; y++)
            {
                for(x = 0; x < imageWidth; x++)
                {
                    // Slice-major layout: for width 4, height 3, the pixel at slice 1, row 2,
                    // column 3 lands at 1*12 + 2*4 + 3 = 23. The same formula is used in every
                    // later pass and in createBufferedImage.
                    index = z*imageHeight*imageWidth+y*imageWidth+x;
                    try
                    {
                        // When getPixel throws, the error is printed and pixel keeps whatever the
                        // previous iteration left in it, which is then stored for this index.
                        raster.getPixel(x, y, pixel);
                    }
                    catch(ArrayIndexOutOfBoundsException e)
                    {
                        System.out.println("ERROR: NearCountModel: "+
                            "nearcount: getPixel failed:\n"+e);
                    }
                    // The cast keeps only the low eight bits of each sample, so the arrays hold 0
                    // to 255 values as signed bytes; every read below masks with 0xff to get the
                    // unsigned value back.
                    redPixels[index]   = (byte)pixel[0];
                    greenPixels[index] = (byte)pixel[1];
                    bluePixels[index]  = (byte)pixel[2];
                }
            }
            ProgressBarUtility.setProgress(z);
        }

        // Threshold the pixels and total intensity.
        double intensityTotal = 0.0;
        // Second pass: after it, every pixel outside the crop is zero in all three channels, and
        // every channel value inside the crop is either zero or above its threshold. Zeroing
        // outside the crop also keeps green outside the crop from counting in the neighbour
        // search, which can reach past the crop edge.
        for(z = 0; z < numImages; z++)
        {
            for(y = 0; y < imageHeight; y++)
            {
                for(x = 0; x < imageWidth; x++)
                {
                    index = z*imageHeight*imageWidth+y*imageWidth+x;
                    // Both crop bounds are inclusive, matching the report's sizes, which add one
                    // to each difference.
                    if(x < cropX0 || x > cropX1 ||
                       y < cropY0 || y > cropY1)
                    {
                        redPixels[index]   = 0;
                        greenPixels[index] = 0;
                        bluePixels[index]  = 0;
                        continue;
                    }

                    // Get the current pixel's colors.
                    red   = redPixels[index]&0xff;
                    // These are the values before thresholding, and the intensity total below is
                    // built from them, so it includes light that the threshold removes from the
                    // channel arrays.
                    green = greenPixels[index]&0xff;
                    blue  = bluePixels[index]&0xff;

                    // Zero out the pixel if below threshold.
                    if(red   <= rThreshold) redPixels[index] = 0;
                    // A value equal to the threshold is removed; with a threshold of 40, a green
                    // value of 40 becomes 0 and 41 survives.
                    if(green <= gThreshold) greenPixels[index] = 0;
                    if(blue  <= bThreshold) bluePixels[index] = 0;

                    // Get the minimum and maximum.
                    int min = red;
                    // The intensity added per pixel is the midpoint of its smallest and largest
                    // channel: for red 100, green 50, blue 10 it is (10 + 100) / 2 = 55. The sum
                    // over the crop is the divisor for the report's intensity percentages.
                    if(green < min) min = green;
                    if(blue < min) min = blue;
                    int max = red;
                    if(green > max) max = green;
                    if(blue > max) max = blue;

                    // Add the calculated intensity to the total.
                    intensityTotal += (((double)min+max)*0.5);
                }
            }
            ProgressBarUtility.setProgress(z);
        }

        // Determine window half widths.
        halfX = windowWidth/2;
        // Integer halving means even and odd sizes can give the same box: a width of 2 or 3 both
        // give half 1 and a box 3 pixels wide, since the search spans x - half to x + half.
        halfY = windowHeight/2;
        halfZ = windowDepth/2;

        // Compare subject pixels to nearby background pixels.
        redNearCount     = 0;
        // Every count field is reset here, so the fields describe only the latest completed run;
        // the *Total locals are the matching sums of channel values and exist only for the report.
        blueNearCount    = 0;
        redOverlapCount  = 0;
        blueOverlapCount = 0;
        redTotalCount    = 0;
        greenTotalCount  = 0;
        blueTotalCount   = 0;
        // These sums are ints of 0 to 255 values; a crop of 1000 x 1000 over 10 slices can add at
        // most 2,550,000,000, which is past the int range.
        int redNearCountTotal     = 0;
        int blueNearCountTotal    = 0;
        int redOverlapCountTotal  = 0;
        int blueOverlapCountTotal = 0;
        int redTotalCountTotal    = 0;
        int greenTotalCountTotal  = 0;
        int blueTotalCountTotal   = 0;
        // Third pass, limited to the crop. Subject pixels are erased from the red and blue arrays
        // as they are judged, but the search reads only the green array, which this pass never
        // changes, so the order in which pixels are visited does not change any count.
        for(z = 0; z < numImages; z++)
        {
            // Both ends are inclusive, as for the crop above and the report sizes.
            for(y = cropY0; y <= cropY1; y++)
            {
                // The crop loops use <= because the bounds are inclusive, matching the zeroing
                // pass.
                for(x = cropX0; x <= cropX1; x++)
                {
                    // Get the current pixel's colors.
                    index = z*imageHeight*imageWidth+y*imageWidth+x;
                    // Values read here are already thresholded, so zero means below threshold or
                    // outside the crop.
                    red   = redPixels[index]&0xff;
                    green = greenPixels[index]&0xff;
                    blue  = bluePixels[index]&0xff;

                    // Update global pixel counts and checks.
                    if(red   > 0) ++redTotalCount;
                    // Total counts cover every surviving channel value in the crop, before the
                    // neighbour filter, so they include red and blue pixels that are erased below.
                    if(green > 0) ++greenTotalCount;
                    if(blue  > 0) ++blueTotalCount;
                    // Intensity sums use the thresholded values, so each channel's sum only holds
                    // values above its threshold.
                    if(red   > 0) redTotalCountTotal += red;
                    if(green > 0) greenTotalCountTotal += green;
                    if(blue  > 0) blueTotalCountTotal += blue;

                    // Check pixels and update counts.
                    if((red > 0) || (blue > 0))
                    {
                        // Set the window region around our subject.
                        d0 = z-halfZ;
                        // Each axis of the box runs from position - half to position + half
                        // inclusive, written as a half-open range [start, end) and clamped to the
                        // volume. For x = 0 with half 1, w0 = 0 and w1 = 2, so the box is cut at
                        // the edge rather than wrapping.
                        if(d0 < 0) d0 = 0;
                        // The +1 turns the inclusive upper edge into the exclusive loop limit.
                        d1 = z+halfZ+1;
                        if(d1 > numImages) d1 = numImages;
                        h0 = y-halfY;
                        if(h0 < 0) h0 = 0;
                        h1 = y+halfY+1;
                        if(h1 > imageHeight) h1 = imageHeight;
                        w0 = x-halfX;
                        if(w0 < 0) w0 = 0;
                        w1 = x+halfX+1;
                        if(w1 > imageWidth) w1 = imageWidth;

                        // Check pixels in the region around the subject pixel.
                        boolean greenFound = false;
                        // The box clamps to the whole volume rather than to the crop, but green
                        // outside the crop was zeroed earlier, so only in-crop green can be found.
                        for(int k = d0; k < d1 && !greenFound; k++)
                        {
                            for(int j = h0; j < h1 && !greenFound; j++)
                            {
                                for(int i = w0; i < w1 && !greenFound; i++)
                                {
                                    // If the pixel is non-zero, then set the flag.
                                    if((greenPixels[k*imageHeight*imageWidth+j*imageWidth+i]&0xff) > 0)
                                    {
                                        // The box always contains the subject pixel itself, so a
                                        // subject with its own green above threshold is always
                                        // counted as near.
                                        greenFound = true;
                                        // The break only leaves the innermost loop; the
                                        // !greenFound conditions in the two outer loops end the
                                        // rest of the search.
                                        break;
                                    }
                                }
                            }
                        }

                        // If we found a green pixel, then increment counts.
                        // Otherwise, zero the subject pixel.
                        if(!greenFound)
                        {
                            // No near green pixel found. Remove the subject.
                            redPixels[index]  = 0;
                            // Erasing removes the subject from the maximum scan and from the
                            // optional output image, but not from the total counts already taken
                            // for this pixel.
                            bluePixels[index] = 0;
                        }
                        else
                        {
                            // Near green pixel found. Update the counts and sums.
                            if(red > 0)
                            {
                                // A pixel with both red and blue above threshold raises both near
                                // counts, so the red and blue near counts can add up to more than
                                // the number of subject pixels.
                                ++redNearCount;
                                redNearCountTotal += red;
                            }
                            if(blue > 0)
                            {
                                ++blueNearCount;
                                blueNearCountTotal += blue;
                            }
                            // Green at the subject's own location makes this an overlap as well as
                            // a near pixel; overlaps are counted only here, inside the green-found
                            // branch.
                            if(green > 0)
                            {
                                if(red > 0)
                                {
                                    ++redOverlapCount;
                                    redOverlapCountTotal += red;
                                }
                                if(blue > 0)
                                {
                                    ++blueOverlapCount;
                                    blueOverlapCountTotal += blue;
                                }
                            }
                        }
                    }
                }
            }
            ProgressBarUtility.setProgress(z);
        }
        ProgressBarUtility.stopProgress();

        // Scan for the maximums.
        int rMax = 0;
        // Fourth pass over the whole volume after filtering; the maximums are only printed when
        // DEBUG is set and do not feed the report.
        int gMax = 0;
        int bMax = 0;
        // Pixels outside the crop are zero by now, so the scan over the full volume gives the same
        // maximums as a scan over the crop.
        for(index = 0; index < volumeSize; index++)
        {
            red   = redPixels[index]&0xff;
            green = greenPixels[index]&0xff;
            blue  = bluePixels[index]&0xff;
            if(red > rMax) rMax = red;
            if(green > gMax) gMax = green;
            if(blue > bMax) bMax = blue;
        }
        if(DEBUG) System.out.println("DEBUG: NearCountModel: nearcount: Red Max  : "+rMax);
        if(DEBUG) System.out.println("DEBUG: NearCountModel: nearcount: Green Max: "+gMax);
        if(DEBUG) System.out.println("DEBUG: NearCountModel: nearcount: Blue Max : "+bMax);

        // Generate the output string.
        String s;
        s = new String();
        // The report is a fixed-width text table built with String.format; each %-10s, %7d, %10d
        // and %9.2f%% field keeps the columns lined up, so a wider value shifts its row.
        s = s.concat(String.format("Window size           %d x %d x %d\n",
            windowWidth, windowHeight, windowDepth));
        s = s.concat(String.format("Crop region location  (%d,%d) to (%d,%d)\n",
            cropX0, cropY0, cropX1, cropY1));
        // The +1 on each axis follows from the inclusive crop bounds: a crop from (40,40) to
        // (423,325) is 384 x 286 pixels.
        s = s.concat(String.format("Crop region size      %d x %d x %d\n",
            cropX1-cropX0+1, cropY1-cropY0+1, numImages));
        s = s.concat(String.format("Volume size           %d x %d x %d\n",
            imageWidth, imageHeight, numImages));
        s = s.concat(String.format("Total image pixels    %d\n",
            (imageWidth*imageHeight*numImages)));
        s = s.concat("\n");
        // Crop pixel total used for the percentages of the first table; for the 384 x 286 crop
        // over 3 slices it is 329,472. The product is computed in int before it becomes a double.
        double totalCount = (cropX1-cropX0+1)*(cropY1-cropY0+1)*numImages;

        //
        //  Total Data
        //
        s = s.concat("\n");
        s = s.concat("Total data:\n");
        s = s.concat("    The total number of red, green, and blue pixels (1) within the\n");
        s = s.concat("    crop region, and (2) above their value thresholds.\n");
        s = s.concat("\n");
        s = s.concat("    +- Pixels in crop region ---------------------+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "No. of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "pixels",   "crop rgn"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------", "----------", "----------"));
        // Percent of crop: for 32,947 green pixels in that 329,472-pixel crop this prints 10.00%.
        // totalCount is a double, so the int count divides without truncation.
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Green", gThreshold, greenTotalCount,
            greenTotalCount/totalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Red",   rThreshold, redTotalCount,
            redTotalCount/totalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue", bThreshold, blueTotalCount,
            blueTotalCount/totalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7s  %10d  %9.2f%% |\n",
            "Total", " ", (int)totalCount, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("    +- (sum the intensity) -----------------------+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "Sum of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "intensity",   "crop rgn"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------", "----------","----------"));
        // Each channel's intensity sum is divided by the midpoint intensity total of the crop;
        // that total can be 0 when every crop pixel is black, and a double division by zero prints
        // as Infinity or NaN.
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Green", gThreshold, greenTotalCountTotal,
            greenTotalCountTotal/intensityTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Red",   rThreshold, redTotalCountTotal,
            redTotalCountTotal/intensityTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue", bThreshold, blueTotalCountTotal,
            blueTotalCountTotal/intensityTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7s  %10d  %9.2f%% |\n",
            "Total", " ", (int)intensityTotal, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("\n");

        //
        //  Near counts - Green to Red and Blue
        //
        s = s.concat("\nNear data 1:\n");
        s = s.concat("    The total number of red and blue pixels that are near green.\n");
        s = s.concat("    The percent of green that are near red and blue.\n");
        s = s.concat("\n");
        s = s.concat("    +- Pixels near subject color in crop region --+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "No. of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "pixels",  "Green"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------", "----------","----------"));
        // Casting to double before dividing avoids integer division; when greenTotalCount is 0 the
        // percent prints as Infinity, or NaN when the count is also 0.
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Red",   rThreshold, redNearCount,
            (double)redNearCount/greenTotalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue", bThreshold, blueNearCount,
            (double)blueNearCount/greenTotalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "TotalGreen", gThreshold, greenTotalCount, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("    +- (sum the intensity) -----------------------+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "Sum of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "intensity",  "Green"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------","----------", "----------"));
        // Sums of subject values next to green, compared with the sum of all green values above
        // threshold.
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Red",   rThreshold, redNearCountTotal,
            (double)redNearCountTotal/greenTotalCountTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue",  bThreshold, blueNearCountTotal,
            (double)blueNearCountTotal/greenTotalCountTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "TotalGreen", gThreshold, greenTotalCountTotal, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("\n");

        //
        //  Near counts - Red to Green
        //
        s = s.concat("\nNear data 2:\n");
        s = s.concat("    The total number of red and blue pixels that are near green.\n");
        s = s.concat("    The percent red that are near a green pixel.\n");
        s = s.concat("\n");
        s = s.concat("    +- Pixels near subject color in crop region --+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "No. of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "pixels", "Red"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------", "----------","----------"));
        // This table divides the same near counts by the red total instead of the green total, so
        // each row shows a share of the red pixels.
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Green", rThreshold, redNearCount,
            (double)redNearCount/redTotalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue?",  bThreshold, blueNearCount,
            (double)blueNearCount/redTotalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Total Red", rThreshold, redTotalCount, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("    +- (sum the intensity) -----------------------+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "Sum of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "intensity", "Red"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------", "----------","----------"));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Green", rThreshold, redNearCountTotal,
            (double)redNearCountTotal/redTotalCountTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue?",  bThreshold, blueNearCountTotal,
            (double)blueNearCountTotal/redTotalCountTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Total Red", rThreshold, redTotalCountTotal, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("\n");

        //
        //  Overlap counts
        //
        s = s.concat("\nOverlap data:\n");
        s = s.concat("    The total number of red and blue pixels (1) within the crop region,\n");
        s = s.concat("    (2) above their value thresholds, and (3) have an above-threshold\n");
        s = s.concat("    green pixel at the same location.\n");
        s = s.concat("\n");
        s = s.concat("    +- Pixels overlapping subject color in region-+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "No. of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "pixels",  "Green"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------", "----------","----------"));
        // Overlap counts are divided by the green total, the same base as the first near table, so
        // for each channel the overlap percent is at most its near percent.
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Red",   rThreshold, redOverlapCount,
            (double)redOverlapCount/greenTotalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue",  bThreshold, blueOverlapCount,
            (double)blueOverlapCount/greenTotalCount*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "TotalGreen", gThreshold, greenTotalCount, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("    +- (sum the intensity) -----------------------+\n");
        s = s.concat("    |                                             |\n");
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            " "      , " "     , "Sum of",    "Percent of"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "Channel", "Thrshld", "intensity", "Green"));
        s = s.concat(String.format("    | %-10s  %7s  %10s  %10s |\n",
            "----------", "-------","----------","----------"));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Red",   rThreshold, redOverlapCountTotal,
            (double)redOverlapCountTotal/greenTotalCountTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "Blue", bThreshold, blueOverlapCountTotal,
            (double)blueOverlapCountTotal/greenTotalCountTotal*100.0));
        s = s.concat(String.format("    | %-10s  %7d  %10d  %9.2f%% |\n",
            "TotalGreen", gThreshold, greenTotalCountTotal, 100.0));
        s = s.concat("    |                                             |\n");
        s = s.concat("    +---------------------------------------------+\n");
        s = s.concat("\n");

        // Stored before the optional image write, so getOutputString returns this report even if
        // writing the TIFF files fails.
        output = s;
        // The status model receives the same text that is kept in output.
        statusModel.setText(s);

        // When requested, write the output image.
        if(doResultImage == true)
        {
            writeTiffImage(imageWidth, imageHeight, numImages,
                redPixels, greenPixels, bluePixels, fileName);
        }
    }

    /**
     * Returns the report of the last completed run, or null if nearcount has not yet completed.
     */
    public String getOutputString()
    {
        return(output);
    }

    /**
     * Writes each slice of the filtered volume to its own tiled TIFF named from the prefix and the
     * two-digit slice number, then shows all the files in the shared viewer. Encode and close
     * errors are printed and the loop continues with the next slice.
     */
    private void writeTiffImage(int width, int height, int depth,
        byte redPixels[], byte greenPixels[], byte bluePixels[],
        String prefix)
    {
        BufferedImage image;
        OutputStream  outputStream;
        TIFFEncodeParam param;
        ImageEncoder  encoder;
        String[]      fileNames;

        // Create an array of file names
        fileNames = new String[depth];

        // Save the mask as a series of TIFF images.
        // Create a image and image data source for each slice.
        if(DEBUG) System.out.println("DEBUG: NearCountModel: writeTiffImage: writing image files...");
        // The progress range is the slice count and each value set is the zero-based slice index.
        ProgressBarUtility.startProgress("Writing...", 0, depth);
        for(int i = 0; i < depth; i++)
        {
            // Create a buffered image for the current slice.
            image = createBufferedImage(width, height, i,
                redPixels, greenPixels, bluePixels);

            // Create the file name and its FileIO instance.
            String fileName = String.format("%s%02d.tif", prefix, i);
            // %02d pads to at least two digits: with prefix "p", slice 7 becomes "p07.tif" and
            // slice 123 becomes "p123.tif". The names are kept in order for the viewer.
            fileNames[i] = fileName;
            if(DEBUG) System.out.println("DEBUG: NearCountModel: "+
                "Writing ("+(i+1)+" of "+depth+"): "+fileName);
            // The prefix is used as is, so anything FileIO accepts as a name can be given as the
            // output location.
            FileIO fio = new FileIO(fileName);
            outputStream = fio.getOutputStream();

            // Create TIFF encoding parameters.
            String format = "tiff";
            param = new TIFFEncodeParam();
            // Tiled layout is requested for every slice; the other TIFF settings are the encoder's
            // defaults.
            param.setWriteTiled(true);

            // Create the TIFF encoder.
            encoder = ImageCodec.createImageEncoder(format, outputStream, param);

            // Encode the image to the specified file.
            try
            {
                encoder.encode(image);
            }
            catch(IOException e)
            {
                System.out.println("ERROR: NearCountModel: writeTiffImage:\n"+e);
            }
            finally
            {
                try
                {
                    // Closing in finally releases the output stream whether or not encoding
                    // succeeded.
                    fio.close();
                }
                catch(IOException e)
                {
                    System.out.println("ERROR: NearCountModel: writeTiffImage:\n"+e);
                }
            }
            ProgressBarUtility.setProgress(i);
        }
        ProgressBarUtility.stopProgress();

        // View the images
        if(imageViewer == null)
        {
            try
            {
                // The viewer is created on first use and kept in the field; later calls reload it
                // with the new file names instead of opening another window.
                imageViewer = new ImageViewer2(fileNames);
                imageViewer.setLocation(532, 0);
                imageViewer.pack();
                imageViewer.setVisible(true);

            }
            catch(IOException e)
            {
                System.out.println("NearCountModel: writeTiffImage:\n"+e);
            }
        }
        else
        {
            try
            {
                imageViewer.loadImages(fileNames);
                imageViewer.setVisible(true);
            }
            catch(IOException e)
            {
                System.out.println("NearCountModel: writeTiffImage:\n"+e);
            }
        }
    }

    /**
     * Created lazily by writeTiffImage and reused by later runs of this model.
     */
    ImageViewer2 imageViewer = null;

    /**
     * Builds an 8-bit RGB image of one slice of the volume. The banded raster gets three banks
     * (bank indices 0, 1, 2), each band at offset 0 in its own bank with a scanline stride of
     * width, and a ComponentColorModel in sRGB with no alpha reads those three bands as red, green
     * and blue. plane must be below the volume depth, and the arrays must use the slice-major
     * index layout of nearcount.
     */
    public BufferedImage createBufferedImage(int width, int height, int plane,
        byte[] redPixels, byte[] greenPixels, byte[] bluePixels)
    {
        // Create a raster data structure.
        WritableRaster raster = Raster.createBandedRaster(
            DataBuffer.TYPE_BYTE, width, height, width,
            new int[] {0,1,2},     // Band offsets for RGB.
            new int[] {0,0,0},     // Bank indices for RGB.
            null);                 // No location.

        // Put the pixels into the raster.
        int index;
        int[] pixel = new int[3];
        // Looping x outside y visits columns first; the index formula makes the visiting order
        // irrelevant to the result.
        for(int x = 0; x < width; x++)
        {
            for(int y = 0; y < height; y++)
            {
                // Same slice-major index as in nearcount, so plane selects the slice: for width 4,
                // height 3 and plane 2, the pixel at (0,0) is index 24.
                index = plane*height*width + y*width + x;
                pixel[0] = (redPixels[index]&0xff);
                pixel[1] = (greenPixels[index]&0xff);
                pixel[2] = (bluePixels[index]&0xff);
                raster.setPixel(x, y, pixel);
            }
        }

        // Create the image color model.
        ColorModel colorModel = new ComponentColorModel(
            ColorSpace.getInstance(ColorSpace.CS_sRGB),
            new int[] {8, 8, 8},  // Number of bits in RGB bytes.
            false,                // This model does not support alpha.
            false,                // Alpha is not premultiplied.
            ColorModel.OPAQUE,    // Opaque image data.
            raster.getTransferType());

        // Create the buffered image.
        BufferedImage image = new BufferedImage(colorModel, raster,
            colorModel.isAlphaPremultiplied(), null);
        // The image wraps the raster just filled, so changes to the raster show up in the image.
        return(image);
    }

    /**
     * Writes the first width x height pixels of the arrays, the first slice, as an ASCII PPM (P3)
     * file to a fixed path. An open failure prints an error and returns without writing.
     */
    private void writeImage(int width, int height,
        byte redPixels[], byte greenPixels[], byte bluePixels[])
    {
        int iPixel;
        int jPixel;
        int kPixel;
        int red;
        int green;
        int blue;
        int rowOffset;
        int maxValue = 255;

        String fileName = "c:\\output.ppm";

        // Save the current image to the output file.
        if(DEBUG)System.out.println("DEBUG: Writing image to \""+fileName+"\" ...");
        PrintWriter writer = null;
        try
        {
            writer = new PrintWriter(new FileWriter(fileName));
        }
        catch(IOException e)
        {
            System.out.println("ERROR: CorbaVistaModel: run: write file: \""+
                fileName+"\":\n"+e);
            return;
        }
        // The P3 header is the magic, then width and height, then the largest sample value; the
        // samples follow as decimal text.
        writer.print("P3"+"\n");
        writer.print(width+" "+height+"\n");
        writer.print(maxValue+"\n");
        // One text line per image row, with red, green and blue triples separated by single spaces
        // and no trailing space at the end of a row.
        for(jPixel = 0; jPixel < height; jPixel++)
        {
            rowOffset = jPixel*width;
            for(iPixel = 0; iPixel < width; iPixel++)
            {
                // rowOffset plus column gives the same layout as slice 0 of the volume arrays.
                kPixel = rowOffset + iPixel;
                red = redPixels[kPixel]&0xff;
                green = greenPixels[kPixel]&0xff;
                blue = bluePixels[kPixel]&0xff;
                writer.print(red+" "+green+" "+blue);
                if(iPixel < width-1) writer.print(" ");
            }
            writer.print("\n");
        }
        writer.close();
    }

    /**
     * Demo run: loads three slices, then runs nearcount with thresholds of 40, a 2 x 2 x 2 window,
     * the crop (40,40) to (423,325), and TIFF output whose file names start with the given prefix.
     */
    public static void main(String[] argv)
    {
        String[] urlNames = new String[3];
        urlNames[0] = "http://imagedata.example/data/7114-19-igfr-rh-er-1Z11.tif";
        urlNames[1] = "http://imagedata.example/data/7114-19-igfr-rh-er-1Z12.tif";
        urlNames[2] = "http://imagedata.example/data/7114-19-igfr-rh-er-1Z13.tif";

        // Create the model.
        NearCountModel model = new NearCountModel();

        // Load the images.
        ArrayList<RenderedImage> renderedList = null;
        try
        {
            renderedList = model.loadImages(urlNames);
        }
        catch(IOException e)
        {
            // A load failure is only printed, and nearcount is still called afterwards with
            // whatever renderedList holds.
            System.out.println("NearCountModel:\n"+e.getMessage());
        }

        // Call near count.
        model.nearcount(renderedList,
            40, 40, 40,          // Red, green, blue thresholds.
            2,  2,  2,           // Window dimensions.
            40, 40, 423, 325,    // Crop bounds.
            true, "file:/c:/mask_"); // Produce a result image.
    }
}
