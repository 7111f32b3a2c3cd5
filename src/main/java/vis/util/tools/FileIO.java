package vis.util.tools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import vis.util.http.HttpFileChooser;
import vis.util.srb.SrbFileChooser;
import vis.util.swing.FileChooserFactory;

/**
 * FileIO reads or writes one file given as a plain path, a file: URI, an srb: name or an
 * http: URL. Numbers are big-endian. The file is opened on the first read or write;
 * writing starts at the beginning of the file and goes straight through to it. An srb: name
 * is read from its cache copy. An srb: or http: name is written to its cache file, which
 * close() copies to the server.
 */

public class FileIO {
    private String name;
    private DataInputStream in;
    private DataOutputStream out;
    private BufferedWriter writer;

    public FileIO(String name) {
        this.name = name;
    }

    /**
     * Opened once and reused, so each read continues where the last one stopped. http: and https:
     * stream from the server, while srb: is first copied to the local cache.
     */
    private DataInputStream input() throws IOException {
        if (in == null) {
            InputStream stream = name.startsWith("http:") || name.startsWith("https:")
                    ? new URL(name).openStream()
                    : new FileInputStream(FileChooserFactory.createFile(
                        name.startsWith("srb:") ? SrbFileChooser.copySrbFileToCache(name) : name));
            in = new DataInputStream(new BufferedInputStream(stream));
        }
        return in;
    }

    private DataOutputStream output() throws IOException {
        if (out == null) {
            // Output always goes to a local file. For srb: and http: this is the cache file that
            // close() copies up.
            String local = name.startsWith("srb:") ? SrbFileChooser.srbFileNameToCacheFileName(name)
                    : name.startsWith("http:") ? HttpFileChooser.httpFileNameToCacheFileName(name) : name;
            out = new DataOutputStream(new FileOutputStream(FileChooserFactory.createFile(local)));
        }
        return out;
    }

    /**
     * Loops because one read may return fewer bytes than asked. The result is less than len only
     * at the end of the file, -1 if nothing was left, and 0 when len is 0.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = input().read(b, off + total, len - total);
            if (n < 0) break;
            total += n;
        }
        return total == 0 && len > 0 ? -1 : total;
    }

    public int readInt() throws IOException {
        return input().readInt();
    }

    public float readFloat() throws IOException {
        return input().readFloat();
    }

    /** Returns the next line without its end, or null at the end of the file. */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = input().read()) >= 0 && c != '\n') line.append((char) c);
        // At the end of the file with nothing read there is no line. A last line without '\n' is
        // still returned.
        if (c < 0 && line.length() == 0) return null;
        int last = line.length() - 1;
        // Drops the '\r' of a "\r\n" line end.
        if (last >= 0 && line.charAt(last) == '\r') line.setLength(last);
        return line.toString();
    }

    public void skip(int n) throws IOException {
        skip((long) n);
    }

    public void skip(long n) throws IOException {
        while (n > 0) {
            long skipped = input().skip(n);
            // skip may return 0 without being at the end. Reading one byte tells the two apart,
            // and an EOFException follows if the file ends before n bytes.
            if (skipped <= 0) {
                if (input().read() < 0) throw new EOFException(name);
                skipped = 1;
            }
            n -= skipped;
        }
    }

    public void write(byte[] b) throws IOException {
        output().write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        output().write(b, off, len);
    }

    public void writeBytes(String s) throws IOException {
        // Writes only the low byte of each char.
        output().writeBytes(s);
    }

    public void writeInt(int v) throws IOException {
        output().writeInt(v);
    }

    public void writeFloat(float v) throws IOException {
        output().writeFloat(v);
    }

    /** Returns a stream over the file for reading, or null if it cannot be opened. */
    public InputStream getInputStream() {
        try {
            return input();
        } catch (IOException e) {
            System.out.println("ERROR: FileIO: getInputStream: " + e);
            return null;
        }
    }

    /** Returns a stream that writes the file from its beginning, or null on failure. */
    public OutputStream getOutputStream() {
        try {
            return output();
        } catch (IOException e) {
            System.out.println("ERROR: FileIO: getOutputStream: " + e);
            return null;
        }
    }

    /** Returns a text writer over the file, or null on failure. */
    public BufferedWriter getBufferedWriter() {
        OutputStream stream = getOutputStream();
        if (stream == null) return null;
        // The writer buffers text, so the text reaches the file only when flushed or closed. Bytes
        // written directly in between land ahead of it.
        if (writer == null) writer = new BufferedWriter(new OutputStreamWriter(stream));
        return writer;
    }

    public void close() throws IOException {
        IOException failed = null;
        // Closed first so its buffered text goes into out before out closes.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // reported once the other streams are closed
                failed = e;
            }
            writer = null;
        }
        if (out != null) {
            out.close();
            // The cache goes to the server only when all buffered text was written.
            if (failed == null) {
                if (name.startsWith("srb:")) SrbFileChooser.copyCacheToSrbFile(name);
                else if (name.startsWith("http:")) HttpFileChooser.copyCacheToHttpFile(name);
            }
        }
        if (in != null) in.close();
        // Cleared, so the next read or write opens the file again, and writing then starts over
        // from the beginning.
        out = null;
        in = null;
        if (failed != null) throw failed;
    }
}
