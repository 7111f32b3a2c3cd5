/*
 * Checks how CameraListModel reads and writes camera files. A temporary text file with window,
 * clipping and CameraMatrix lines is read, written back out and read again, and both models must
 * print the same text and hold matching transforms. A second case shows that a matrix line with a
 * non-numeric entry ends reading, so only the cameras before it are kept.
 */
package vis.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.vecmath.Vector3d;

import org.junit.Test;

public class CameraListModelTest {

    // A rotation of 90 degrees about Y and a translation (1, 2, 3), written column by column.
    private static final String MATRIX1 = "CameraMatrix: 0 0 -1 0 0 1 0 0 1 0 0 0 1 2 3 1\n";
    /**
     * An identity rotation with translation (-4, 0.5, 6), in the same column order.
     */
    private static final String MATRIX2 = "CameraMatrix: 1 0 0 0 0 1 0 0 0 0 1 0 -4 0.5 6 1\n";

    /**
     * Writes the text to a temporary .cam file, removed when the JVM exits, and returns that file.
     */
    private static File write(String text) throws IOException {
        File f = File.createTempFile("cameras", ".cam");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void writtenFileReadsBackTheSame() throws IOException {
        CameraListModel model = new CameraListModel();
        model.readFile(write("# cameras\nCameraWindow: -0.5 0.5 0.25 -0.25\n"
            + "CameraClipping: 0.3 0.6 20.0\n" + MATRIX1 + MATRIX2).getPath());
        assertEquals(2, model.size());
        // The last four numbers of MATRIX1 become the translation, which confirms the
        // column-by-column reading.
        assertTrue(((CameraDataModel) model.get(0)).getTranslation().epsilonEquals(new Vector3d(1, 2, 3), 1e-9));

        File out = File.createTempFile("written", ".cam");
        out.deleteOnExit();
        model.writeFile(out.getPath());
        CameraListModel back = new CameraListModel();
        back.readFile(out.getPath());

        assertEquals(model.toString(), back.toString());
        // The written form starts with the header lines; the comment line from the input is not
        // carried over.
        assertTrue(back.toString().startsWith("CameraWindow: -0.5 0.5 0.25 -0.25\nCameraClipping: 0.3 0.6 20.0\n"));
        for (int i = 0; i < 2; i++) {
            assertTrue(((CameraDataModel) model.get(i)).getTransform()
                .epsilonEquals(((CameraDataModel) back.get(i)).getTransform(), 1e-9));
        }
    }

    @Test
    public void badNumberStopsReading() throws IOException {
        CameraListModel model = new CameraListModel();
        model.readFile(write(MATRIX1 + "CameraMatrix: 1 0 0 0 0 1 x 0 0 0 1 0 0 0 0 1\n" + MATRIX2).getPath());
        // The second line holds an x, so reading stops there and MATRIX2 after it is never added.
        assertEquals(1, model.size());
    }
}
