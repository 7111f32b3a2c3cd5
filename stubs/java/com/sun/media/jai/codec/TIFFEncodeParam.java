/*
 * Stand-in for com.sun.media.jai.codec.TIFFEncodeParam of the Java Advanced Imaging codec
 * classes, which no package registry serves. Only the tiling choice is kept.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam {
    boolean writeTiled;

    public TIFFEncodeParam() {
    }

    public void setWriteTiled(boolean writeTiled) {
        this.writeTiled = writeTiled;
    }
}
