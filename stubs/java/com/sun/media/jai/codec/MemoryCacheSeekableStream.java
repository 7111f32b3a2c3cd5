/*
 * Stand-in for com.sun.media.jai.codec.MemoryCacheSeekableStream of the Java Advanced Imaging
 * codec classes, which no package registry serves. It keeps the bytes of the wrapped stream in
 * memory so they can be read again after reset().
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public class MemoryCacheSeekableStream extends SeekableStream {
    private InputStream source;
    private byte[] data;
    private int pos;
    private int mark;

    public MemoryCacheSeekableStream(InputStream source) {
        this.source = source;
    }

    private byte[] data() throws IOException {
        if (data == null) {
            // Whole source read at once; JAI's version caches only as far as read.
            data = source.readAllBytes();
            source.close();
        }
        return data;
    }

    public int read() throws IOException {
        return pos < data().length ? data[pos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        int n = Math.min(len, data().length - pos);
        if (n <= 0) return -1;
        System.arraycopy(data, pos, b, off, n);
        pos += n;
        return n;
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readLimit) {
        mark = pos;
    }

    public void reset() {
        pos = mark;
    }
}
