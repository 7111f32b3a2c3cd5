/*
 * Stand-in for edu.sdsc.grid.io.FileFactory of SDSC's Jargon SRB client library, which no
 * package registry serves. An SRB server cannot be had here: srb://user@host:port/path is served
 * from the local folder named by the system property srb.root (default: the "srb" folder of the
 * working directory), with /path taken below it. Only the members this project calls are here.
 */
package edu.sdsc.grid.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class FileFactory {

    /**
     * Returns the file named by an srb: or file: URI. For srb: a SecurityException, as of a failed
     * connection, is thrown when the folder the name lies in is not there.
     */
    public static GeneralFile newFile(URI uri) throws IOException {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) return new GeneralFile(uri, new File(uri));
        if (!"srb".equals(scheme)) throw new IOException("unsupported scheme: " + uri);

        String root = System.getProperty("srb.root", new File(System.getProperty("user.dir"), "srb").getPath());
        String path = uri.getPath() == null ? "" : uri.getPath();
        File file = new File(root, path);
        File folder = path.endsWith("/") || path.length() == 0 ? file : file.getParentFile();
        if (!folder.isDirectory()) throw new SecurityException("no SRB collection at " + uri + " (" + folder + ")");
        return new GeneralFile(uri, file);
    }

    /** Opens the file for reading ("r") or reading and writing ("rw"). */
    public static GeneralRandomAccessFile newRandomAccessFile(GeneralFile file, String mode) throws IOException {
        return new GeneralRandomAccessFile(file.file, mode);
    }
}
