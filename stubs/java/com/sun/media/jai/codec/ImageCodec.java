/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec of the Java Advanced Imaging codec classes,
 * which no package registry serves. It finds formats with javax.imageio and names each by its
 * longest lower-case format name ("tiff", "jpeg", "png").
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ImageCodec {
    /** Returns the formats whose readers accept the stream's bytes; empty when none does. */
    public static String[] getDecoderNames(SeekableStream stream) {
        ArrayList<String> names = new ArrayList<String>();
        try {
            stream.mark(0);
            MemoryCacheImageInputStream in = new MemoryCacheImageInputStream(stream);
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            while (readers.hasNext()) {
                String name = "";
                for (String s : readers.next().getOriginatingProvider().getFormatNames()) {
                    if (s.length() > name.length()) name = s.toLowerCase();
                }
                if (!names.contains(name)) names.add(name);
            }
            in.close();
            stream.reset();
        } catch (IOException e) {
            names.clear();
        }
        return names.toArray(new String[0]);
    }

    /** Returns a decoder for the named format, or null when there is none. */
    public static ImageDecoder createImageDecoder(String name, SeekableStream stream,
        TIFFDecodeParam param) {
        if (!ImageIO.getImageReadersByFormatName(name).hasNext()) return null;
        // The param is ignored here, unlike JAI, which hands it to the decoder.
        return new ImageDecoder(name, stream);
    }

    /** Returns an encoder for the named format, or null when there is none. */
    public static ImageEncoder createImageEncoder(String name, OutputStream stream,
        TIFFEncodeParam param) {
        if (!ImageIO.getImageWritersByFormatName(name).hasNext()) return null;
        return new ImageEncoder(name, stream, param);
    }
}
