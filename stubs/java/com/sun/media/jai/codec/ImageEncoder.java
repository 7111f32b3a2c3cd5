/*
 * Stand-in for com.sun.media.jai.codec.ImageEncoder of the Java Advanced Imaging codec
 * classes, which no package registry serves. It hands the encoding to a javax.imageio writer
 * of the named format and flushes what it wrote to the stream.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class ImageEncoder {
    private String name;
    private OutputStream stream;
    private TIFFEncodeParam param;

    ImageEncoder(String name, OutputStream stream, TIFFEncodeParam param) {
        this.name = name;
        this.stream = stream;
        this.param = param;
    }

    public void encode(RenderedImage image) throws IOException {
        if (stream == null) throw new IOException("ImageEncoder: no output stream");
        ImageWriter writer = ImageIO.getImageWritersByFormatName(name).next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        if (param != null && param.writeTiled && writeParam.canWriteTiles()) {
            writeParam.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setTiling(image.getTileWidth(), image.getTileHeight(), 0, 0);
        }
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(stream);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), writeParam);
        } finally {
            writer.dispose();
            out.close();
        }
        stream.flush();
    }
}
