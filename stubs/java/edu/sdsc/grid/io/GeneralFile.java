/*
 * Stand-in for edu.sdsc.grid.io.GeneralFile of SDSC's Jargon SRB client library, which no
 * package registry serves. An SRB server cannot be had here, so srb: names are served from a
 * local folder (see FileFactory); file: names are plain local files. Only the members this
 * project calls are here.
 */
package edu.sdsc.grid.io;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class GeneralFile {
    private final URI uri;
    final File file;

    GeneralFile(URI uri, File file) {
        this.uri = uri;
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean delete() {
        return file.delete();
    }

    public String getName() {
        return file.getName();
    }

    /** The entries of this folder, sorted by name, or null if it is not a folder. */
    public GeneralFile[] listFiles() {
        String[] names = file.list();
        if (names == null) return null;
        java.util.Arrays.sort(names);
        String path = uri.getPath();
        if (!path.endsWith("/")) path = path + "/";
        GeneralFile[] files = new GeneralFile[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                URI child = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(),
                        path + names[i], null, null);
                files[i] = new GeneralFile(child, new File(file, names[i]));
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return files;
    }

    /** The full URI of the file. */
    public String toString() {
        return uri.toString();
    }
}
