/*
 * Stand-in for com.sun.media.jai.codec.ImageDecoder of the Java Advanced Imaging codec
 * classes, which no package registry serves. It hands the decoding to a javax.imageio reader
 * of the named format.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ImageDecoder {
    private String name;
    private SeekableStream stream;
    private ImageReader reader;

    ImageDecoder(String name, SeekableStream stream) {
        this.name = name;
        this.stream = stream;
    }

    private ImageReader reader() throws IOException {
        if (reader == null) {
            stream.reset();
            reader = ImageIO.getImageReadersByFormatName(name).next();
            reader.setInput(new MemoryCacheImageInputStream(stream));
        }
        return reader;
    }

    public int getNumPages() throws IOException {
        return reader().getNumImages(true);
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        return reader().read(page);
    }
}
