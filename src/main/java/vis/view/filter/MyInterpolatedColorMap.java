package vis.view.filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.vecmath.Point2f;

import vis.util.swing.FileChooserFactory;
import vis.view.base.MainData;
import vis.view.volume.PointListItem;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeFilterModel;

/**
 * Interpolated color map that also keeps a byte lookup table of its colors
 * and can read and write its knots, together with the opacity points,
 * from and to a color map file.
 */
public class MyInterpolatedColorMap extends InterpolatedColorMap 
{
	// add some instance variables

	private byte[][] colorTable;	// a large lookup table with byte positive colors
	private boolean modified;
	private int numKnots;
	private int knotIndex;
	private float[][] readKnots; // read knots
	private int numPoints;
	VolumeFilterModel volumeFilterModel;
	

	// add some constructors
	
	/**
	 * Constructor
	 */
	public MyInterpolatedColorMap(int size)
	{
		super(size);
	}

	public MyInterpolatedColorMap(float[][] knots)
	{
		super(knots);
	}
	

	/**
	 * Build a lookup table for retrieving positive byte colors
	 */
	public void buildColorTable()
	{
		if (MainData.DEBUG)
		{
			System.out.println("DEBUG: MyInterpolatedColorMap: buildColorTable:");
		}
		if (colorTable == null)
		{
			if (MainData.DEBUG)
			{
				System.out.println("DEBUG: MyInterpolatedColorMap: buildColorTable: allocate new colorTable");
			}
			// The table is allocated once and then refilled in place, so an array already returned
			// by getColorTable() sees the new colors.
			colorTable = new byte[256][4];
		}

		float[] color = new float[3];
		for (int i = 0; i < 256; i++)
		{
			// Samples the map at 256 evenly spaced positions from 0.0 to 1.0, so row i holds the
			// color at i/255.
			getColor((float)(i)/255.0f, color);
			float min = color[0];  // min brightness
			if (color[1] < min)
			{
				min = color[1];
			}
			if (color[2] < min)
			{
				min = color[2];
			}
			float max = color[0];  // max brightness
			if (color[1] > max)
			{
				max = color[1];
			}
			if (color[2] > max)
			{
				max = color[2];
			}
			// Alpha is the HSL lightness, the mean of the brightest and darkest channels; for
			// example color (1.0, 0.2, 0.6) gives (0.2 + 1.0) * 0.5 = 0.6, stored as byte 153.
			float alpha = (min + max)*0.5f;
			for (int j = 0; j < 3; j++)
			{
				// The cast wraps values over 127 to negative bytes, so a channel of 1.0 is stored
				// as -1 and readers must mask with 0xFF to get 255 back.
				colorTable[i][j] = (byte)(color[j]*255);
			}
			colorTable[i][3] = (byte)(alpha*255); // alpha is the lightness of the color
		}
	}



	/**
	 * return lookup table for retrieving positive byte colors
	 * with alpha value as the 4th number in each row
	 */
	public byte[][] getColorTable()
	{
		return colorTable;
	}
	

	// add some methods

	/**
	 * Read data from a file: a list of RGBA values, one per line,
	 * specifying knots in the current color map.
	 * The file is a mixture of colormap knots and opacity points.
	 * The number of colormap knots must be given before the knots.
	 *<p>
	 * e.g.
	 * <pre>
	 *      # knots, blank lines, and comment lines beginning with # are allowed
	 *
	 *      ColorMapKnots: 3
	 *      Knot: 0   0   0   0
	 *      Knot: 255 0   255 51
	 *      Knot: 139 0   0   122
	 *      OpacityPoints: 2
	 *      SourceIndex: 0
	 *      Point: 0.300000 0.990000
	 *      Point: 0.850000 0.870000
	 * </pre>
	 *
	 * Parse the file line-by-line until a line can not be parsed.
	 * Set the knots with the set methods.
	 *
	 * @param fileName      file name containing knot information
	 *
	 * @exception  FileNotFoundException if the file name can not be found
	 */
	public void readFile(String fileName) throws FileNotFoundException
	{
		if (MainData.DEBUG)
		{
			System.out.println("DEBUG: MyInterpolatedColorMap: readFile: \"" + fileName + "\"");
		}
		String line;  // line in file

		File file = null;
		try
		{
			file = FileChooserFactory.createFile(fileName);
		}
		catch (FileNotFoundException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: readFile: failed creating file:\n" + e);
			throw new FileNotFoundException("ERROR: MyInterpolatedColorMap: readFile: failed creating file:\n" + e);
		}

		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(file, "r");
		}
		catch (FileNotFoundException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: readFile: failed constructing RandomAccessFile:\n" + e);
			throw new FileNotFoundException("ERROR: MyInterpolatedColorMap: readFile: failed constructing RandomAccessFile:\n" + e);
		}
		
		// Reset before parsing so each read starts without a knot count.
		numKnots = -1;  // number of knots is still unknown
		try
		{
			while ((line = raf.readLine()) != null && parseLine(line));
		}
		catch (IOException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: readFile:\n" + e);
			// Returning here skips the close and leaves the map marked as modified.
			return;
		}

		// setKnots(readKnots) if successful
		if (readKnots == null)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: readFile: readKnots is null");
			return;
		}
		// The knots go in first so the lookup table built next samples the new map.
		setKnots(readKnots);

		// set the look up table
		buildColorTable();

		// close the file
		try
		{
			raf.close();
		}
		catch (IOException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: readFile:\n" + e);
			return;
		}

		modified = false;  // color map is no longer modified
	}

	/**
	 * setter for private instance volume filter model<br>
	 * used in parseLine() to addElement() pointListModel containing read points<br>
	 * <p>
	 * to be called after the construction of this class
	 * @param volumeFilterModel the volume filter model of which this class is a part
	 */
	public void setVolumeFilterModel(VolumeFilterModel volumeFilterModel)
	{
		// fill volumeFilterModel data member with passed in parameter value
		System.out.println("DEBUG: MyInterpolatedColorMap: setVolumeFilterModel: volumeFilterModel = " + volumeFilterModel);
		if (volumeFilterModel == null)
		{
			// Rejects null so the checks in parseLine only fail when this setter was never called.
			throw new IllegalArgumentException("ERROR: volumeFilterModel is null");
		}
		else
		{
			this.volumeFilterModel = volumeFilterModel;
		}
	}
	
	/**
	 * Parse a line from the colormap file.  Try to determine if it is 1) a colormap knot
	 * (knot), 2) a opacity point (point), 3) the the source index that the opacity is mapped to, 
	 * 4) number of opacity points to follow (numpoints), or an line in the file to ignore.
	 *
	 * @param  line        line in a colormap knot file
	 *
	 * @return true if reading should go on; false if the line could not be parsed
	 */
	private boolean parseLine(String line)
	{
		StringTokenizer tokenizer;  // line tokenizer
		String variable = null;
		String value = null;  // variable and value in line

		if ((line.compareTo("")) == 0)
		{
			return true;  // empty line
		}
		else if (line.startsWith("#"))
		{
			return true;  // comment line
		}

		// The colon is a delimiter, so "Knot: 1 2 3 4" and "Knot 1 2 3 4" parse alike.
		tokenizer = new StringTokenizer(line, " \t\n\r\f:");
		try
		{
			variable = tokenizer.nextToken();
			// A line needs at least a name and one value; a name alone stops the read.
			value = tokenizer.nextToken();
		}
		catch (NoSuchElementException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: parseLine:\n" + e);
			return false;
		}

		try
		{
			if (variable.compareTo("ColorMapKnots") == 0)
			{
				// Parsed as a float and truncated, so "3.0" is accepted as 3; a negative count
				// makes the array constructor throw.
				numKnots = (int)Float.parseFloat(value);
				if (MainData.DEBUG)
				{
					System.out.println("DEBUG: MyInterpolatedColorMap: parseLine: numKnots = " + numKnots);
				}

				// (re)construct readKnots
				knotIndex = 0;
				// Each ColorMapKnots line discards knots read so far; more Knot lines than the
				// stated count stop the read, and fewer leave zero rows.
				readKnots = new float[numKnots][4];
			}
			else if (variable.compareTo("Knot") == 0)
			{
				if (readKnots == null)
				{
					System.err.println("ERROR: MyInterpolatedColorMap: parseLine: readKnots is null");
					return false;
				}
				if (knotIndex >= readKnots.length)
				{
					System.err.println("ERROR: MyInterpolatedColorMap: parseLine: more knots than ColorMapKnots: " + line);
					return false;
				}
				// Knot values are kept as written in the file, for example 0 to 255 in the sample,
				// with no scaling here.
				readKnots[knotIndex][0] = Float.parseFloat(value);
				readKnots[knotIndex][1] = Float.parseFloat(tokenizer.nextToken());
				readKnots[knotIndex][2] = Float.parseFloat(tokenizer.nextToken());
				readKnots[knotIndex][3] = Float.parseFloat(tokenizer.nextToken());
				knotIndex++;
			}
			else if (variable.compareTo("OpacityPoints") == 0)
			{
				// read in number of points in list
				numPoints = (int)Float.parseFloat(value);
				System.out.println("DEBUG: MyInterpolatedColorMap: parseLine: numPoints = " + numPoints);

				// get rid of all the existing points in the point list
				if (volumeFilterModel == null)
				{
					System.out.println("ERROR: MyInterpolatedColorMap: parseLine: volumeFilterModel is null");
					return false;
				}
				PointListModel pointListModel = volumeFilterModel.getAlphaListModel();
				if (pointListModel == null)
				{
					System.out.println("ERROR: MyInterpolatedColorMap: parseLine: pointListModel is null");
					return false;
				}
				// Clears the opacity points as soon as the count line is seen, so a read that
				// later fails leaves the list empty or partial.
				pointListModel.clear();
			}
			else if (variable.compareTo("SourceIndex") == 0)
			{
				int sourceIndex = (int)Float.parseFloat(value);
				if (MainData.DEBUG)
				{
					System.out.println("DEBUG: MyInterpolatedColorMap: parseLine: sourceIndex = " + sourceIndex);
				}
				if (volumeFilterModel == null)
				{
					System.out.println("ERROR: MyInterpolatedColorMap: parseLine: volumeFilterModel is null");
					return false;
				}
				PointListModel pointListModel = volumeFilterModel.getAlphaListModel();
				if (pointListModel == null)
				{
					System.out.println("ERROR: MyInterpolatedColorMap: parseLine: pointListModel is null");
					return false;
				}
				// The source index goes to the point list; without an OpacityPoints line first,
				// new points are added to the points already there.
				pointListModel.setSourceIndex(sourceIndex);
			}
			else if (variable.compareTo("Point") == 0)
			{
				if (volumeFilterModel == null)
				{
					System.out.println("ERROR: MyInterpolatedColorMap: parseLine: volumeFilterModel is null");
					return false;
				}
				PointListModel pointListModel = volumeFilterModel.getAlphaListModel();
				if (pointListModel == null)
				{
					System.out.println("ERROR: MyInterpolatedColorMap: parseLine: pointListModel is null");
					return false;
				}
				// read in the point location(s)
				float u = Float.parseFloat(value);
				float v = Float.parseFloat(tokenizer.nextToken());
				
				// add the points to the point list
				PointListItem point = new PointListItem(new Point2f(u, v));
				// Points are appended in file order; the count from OpacityPoints is never checked
				// against them.
				pointListModel.addElement(point);
			}
			else
			{
				// Unknown names are reported but parsing continues, since true is still returned.
				System.err.println("ERROR: MyInterpolatedColorMap: parseLine: malformed line: " + line);
				System.err.println("       variable: \"" + variable + "\"");
			}
		}
		catch (NumberFormatException e)
		{
			System.err.println("ERROR: MyInterpolatedColorMap: parseLine:\n" + e);
			return false;		
		}
		catch (NoSuchElementException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: parseLine:\n" + e);
			return false;
		}
		// Reaching here means the line was used or skipped without error.
		return true;
	}


	/**
	 * Write the color map data to the specified file.
	 * Use {@link #toString()} to write the data to the file.
	 *
	 * @param  fileName    file name for color map data
	 * @param  pointListModel list of points for color map data also
	 * 
	 */
	public void writeFile(String fileName, PointListModel pointListModel)
	{
		if (MainData.DEBUG)
		{
			System.out.println("DEBUG: MyInterpolatedColorMap: writeFile: \"" + fileName + "\"");
		}

		File file = null;
		try
		{
			file = FileChooserFactory.createFile(fileName);
		}
		catch (FileNotFoundException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: writeFile" +
				"failed creating file: " + e);
			return;
		}

		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(file, "rw");
		}
		catch (FileNotFoundException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: writeFile" +
				"failed constructing RandomAccessFile:\n" + e);
			return;
		}

		try
		{
			Date date = new Date();
			raf.writeBytes("# Sample Viewer color map file\n");
			raf.writeBytes("#   Date:  " + date.toString() + "\n");
			raf.writeBytes("#   User:  " + System.getProperty("user.name") + "\n");
			// Knots are written by this.toString(); readFile expects the same ColorMapKnots and
			// Knot layout.
			raf.writeBytes(this.toString());
			if (pointListModel != null)
			{
				// The argument 3 is passed to PointListModel.toString as is; a null model writes
				// only the color map.
				raf.writeBytes(pointListModel.toString(3));
			}
			// Drops any bytes left past the new end when overwriting a longer file, since mode
			// "rw" does not truncate an existing file.
			raf.setLength(raf.getFilePointer());
			raf.close();
		}
		catch (IOException e)
		{
			System.out.println("ERROR: MyInterpolatedColorMap: writeFile:\n" + e);
			return;
		}

		// Cleared only when the whole write and close finished without an IOException.
		modified = false;  // color map is no longer modified
	}

}
