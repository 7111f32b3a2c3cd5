/*
 * Stand-in for com.sun.media.jai.codec.SeekableStream of the Java Advanced Imaging codec
 * classes, which no package registry serves. The project only passes it around as an
 * InputStream that can be read again from the start (mark and reset).
 */
package com.sun.media.jai.codec;

import java.io.InputStream;

/**
 * Has none of JAI's seek or getFilePointer methods.
 */
public abstract class SeekableStream extends InputStream {
}
