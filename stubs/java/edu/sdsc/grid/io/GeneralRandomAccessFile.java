/*
 * Stand-in for edu.sdsc.grid.io.GeneralRandomAccessFile of SDSC's Jargon SRB client library,
 * which no package registry serves. It reads and writes the local file behind a GeneralFile
 * (see FileFactory). Only the members this project calls are here.
 */
package edu.sdsc.grid.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GeneralRandomAccessFile {
    private final RandomAccessFile raf;

    GeneralRandomAccessFile(File file, String mode) throws IOException {
        raf = new RandomAccessFile(file, mode);
    }

    /** Reads up to b.length bytes; returns the count read, or -1 at the end of the file. */
    public int read(byte[] b) throws IOException {
        return raf.read(b);
    }

    /** Reads b.length bytes, or throws EOFException when the file ends first. */
    public void readFully(byte[] b) throws IOException {
        raf.readFully(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        raf.write(b, off, len);
    }

    public void close() throws IOException {
        raf.close();
    }
}
