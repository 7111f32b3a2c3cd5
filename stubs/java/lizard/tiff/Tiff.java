/*
 * Stand-in for the outside TIFF reader lizard.tiff.Tiff, which no package registry serves.
 * It holds only the members this project calls and hands the decoding to javax.imageio.
 */
package lizard.tiff;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Tiff {
    private List<Image> pages = new ArrayList<Image>();

    public Tiff() {
    }

    /** Decodes every page of the TIFF read from the stream. */
    public void readInputStream(InputStream in) throws IOException {
        pages.clear();
        ImageInputStream iis = ImageIO.createImageInputStream(in);
        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
        if (!readers.hasNext()) throw new IOException("no image reader for the stream");
        ImageReader reader = readers.next();
        try {
            reader.setInput(iis);
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) pages.add(reader.read(i));
        } finally {
            reader.dispose();
            iis.close();
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Returns page i, or null when there is no such page. */
    public Image getImage(int i) {
        return i >= 0 && i < pages.size() ? pages.get(i) : null;
    }
}
