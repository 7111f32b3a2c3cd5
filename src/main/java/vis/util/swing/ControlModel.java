/*
 * Holds two settings, a float and a boolean, with defaults 1.0 and true, and stores them as plain
 * text lines of the form "Name: value". readFile resolves the name through
 * FileChooserFactory.createFile and passes each line to parseLine. parseLine skips comment lines
 * starting with #, empty lines and unknown fields, and a bad number stops the read. writeFile
 * writes a # header followed by toString, so a file it writes can be read back by readFile.
 */
package vis.util.swing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import vis.view.base.MainData;

public class ControlModel
{

// VARIABLE DEFINITIONS

private float sampleValue;
private boolean sampleState;

/**
 * When true, readFile and writeFile print the file name they were given.
 */
private boolean DEBUG = true;

// END: VARIABLE DEFINITIONS


// METHOD DEFINITIONS

public ControlModel(
	)
{
	initialize( );
}

public ControlModel(
	String fileName )
{
	// Defaults are set before reading, so any field the file leaves out keeps its default value.
	initialize( );

	try
	{
		readFile( fileName );
	}
	catch ( FileNotFoundException e )
	{
		// A missing file is only reported; the model keeps its defaults and any values read before
		// the failure.
		System.out.println( "ERROR: ControlModel: failed reading file:\n" + e );
	}
}

public void initialize(
	)
{
	// Also used to reset the model to its defaults, as the panel's Defaults button does.
	sampleValue = 1.0f;
	sampleState = true;
}

public void setSampleValue(
	float n )
{
	sampleValue = n;
}

public float getSampleValue(
	)
{
	return sampleValue;
}

public void setSampleState(
	boolean state )
{
	sampleState = state;
}

public boolean getSampleState(
	)
{
	return sampleState;
}

//  FILE I/O

public void readFile(
	String fileName )
	throws FileNotFoundException
{
	if ( DEBUG )
		System.out.println( "DEBUG: ControlModel: readFile: \"" + fileName + "\"" );

	Object unused = null;

	File file = null;
	try
	{
		file = FileChooserFactory.createFile( fileName );
		unused = null;
	}
	catch ( FileNotFoundException e )
	{
		System.out.println( "ERROR: ControlModel: readFile: failed creating file:\n" + e );
		// Rethrown with the original exception's text appended, so callers can tell which step
		// failed.
		throw new FileNotFoundException(
			"ERROR: ControlModel: readFile: failed creating file:\n" + e );
	}

	RandomAccessFile raf = null;
	try
	{
		// Mode "r" opens read-only and throws FileNotFoundException when the file cannot be
		// opened.
		raf = new RandomAccessFile( file, "r" );
	}
	catch ( FileNotFoundException e )
	{
		System.out.println( "ERROR: ControlModel: readFile: failed constructing RandomAccessFile:\n"
			+ e );
		throw new FileNotFoundException(
			      "ERROR: ControlModel: readFile:  failed constructing RandomAccessFile:\n" + e );
	}

	try
	{
		// read first line
		String lineStr = raf.readLine( );
		// RandomAccessFile.readLine strips the line terminator, maps each byte to one char and
		// returns null at end of file.
		while (
		lineStr != null )
		{
			// parse line
			if ( !parseLine( lineStr ) )
			{
				// A false from parseLine stops the read, and values from earlier lines stay
				// applied.
				return;
			}

			// read next line
			lineStr = raf.readLine( );
		}

		// close
		raf.close( );
	}
	catch ( IOException e )
	{
		System.out.println( "ERROR: ControlModel: readFile:\n" + e );
		return;
	}
}

private boolean parseLine(
	String lineStr )
{
	// ignore blank lines and comments
	if ( lineStr.startsWith( "#" ) )
	{
		return true;
	}

	// Only a truly empty line is skipped here; a line of just spaces reaches the tokenizer, yields
	// no tokens and is reported as malformed.
	if ( lineStr.equals( "" ) )
	{
		return true;
	}

	// tokenize
	StringTokenizer st = new StringTokenizer( lineStr, " \t\n\r\f" );

	// A name and a value are required, and any further tokens are ignored; for example
	// "SampleValue: 2.5 extra" sets 2.5.
	if ( st.countTokens( ) < 2 )
	{
		System.out.println( "WARNING: ControlModel: parseLine: Ignoring malformed line: " + lineStr );
		return true;
	}

	// read field name / value
	String fieldName = st.nextToken( );
	String valueStr = st.nextToken( );

	// read values
	try
	{
		// Field names include the trailing colon and are matched case-sensitively, so
		// "samplevalue:" falls through to the warning.
		if ( fieldName.compareTo( "SampleValue:" ) == 0 )
		{
			sampleValue = Float.parseFloat( valueStr );
		}
		else if ( fieldName.compareTo( "SampleState:" ) == 0 )
		{
			// Any value other than "true", in any letter case, gives false; for example "yes" sets
			// false.
			sampleState = valueStr.equalsIgnoreCase( "true" );
		}
		else
		{
			System.out.println( "WARNING: ControlModel: parseLine: Ignoring malformed line: " + lineStr );
			return true;
		}
	}
	catch ( NumberFormatException nfe )
	{
		System.out.println( "ERROR: ControlModel: parseLine:\n" + nfe );
		// Returning false tells readFile to stop reading.
		return false;
	}

	return true;
}

protected String trimQuotes(
	String str )
{
	// Strips one pair of surrounding double quotes, so "\"abc\"" becomes "abc"; any other string
	// comes back unchanged as a new String.
	if ( ( str.startsWith( "\"" ) ) && ( str.endsWith( "\"" ) ) )
	{
		return str.substring( 1, str.length( ) - 1 );
	}

	return new String( str );
}

public void writeFile(
	String fileName )
{
	if ( DEBUG )
		System.out.println( "DEBUG: ControlModel: writeFile: \"" + fileName + "\"" );

	Object unused = null;

	File file = null;
	try
	{
		file = FileChooserFactory.createFile( fileName );
		unused = null;
	}
	catch ( FileNotFoundException e )
	{
		System.out.println( "ERROR: ControlModel: writeFile: failed creating file:\n" + e );
		return;
	}

	RandomAccessFile raf = null;
	try
	{
		// Mode "rw" creates the file if needed and writes from the start over any existing
		// content.
		raf = new RandomAccessFile( file, "rw" );
	}
	catch ( FileNotFoundException e )
	{
		System.out.println( "ERROR: ControlModel: writeFile: failed constructing RandomAccessFile:\n"
			+ e );
		return;
	}

	try
	{
		// file header

		Date date = new Date( );

		String str = "";

		// Each header line starts with #, so parseLine skips it when the file is read back.
		str = "# " + MainData.application + " " + MainData.version + " settings file\n";
		raf.writeBytes( str );

		str = "#   Date:  " + date.toString( ) + "\n";
		raf.writeBytes( str );

		String userID = System.getProperty( "user.name" );
		str = "#   User:  " + userID + "\n";
		raf.writeBytes( str );

		// values

		str = toString( );
		raf.writeBytes( str );

		// close

		raf.setLength( raf.getFilePointer( ) );
		raf.close( );
	}
	catch ( IOException e )
	{
		System.out.println( "ERROR: ControlModel: writeFile:\n" + e );
		return;
	}
}

public String toString(
	)
{
	String s = new String( );

	// Add sample value

	s += "SampleValue: " + String.valueOf( sampleValue ) + "\n";
	s += "SampleState: " + ( sampleState ? "true" : "false" ) + "\n";

	return s;
}

// END: METHOD DEFINITIONS

}
