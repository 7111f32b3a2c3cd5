/*
 * Stand-in for com.sun.media.jai.codec.TIFFDecodeParam of the Java Advanced Imaging codec
 * classes, which no package registry serves. The project sets no decoding options.
 */
package com.sun.media.jai.codec;

public class TIFFDecodeParam {
    public TIFFDecodeParam() {
    }
}
