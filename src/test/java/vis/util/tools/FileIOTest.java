/*
 * Checks that FileIO writes the same bytes as a DataOutputStream, which means big-endian ints and
 * floats, and that it reads them back. This holds whether it is opened by plain path or by file
 * URI. A second test shows that writing through a new FileIO on an existing file truncates it.
 */
package vis.util.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileIOTest {

    private void roundTrip(File file, String name) throws Exception {
        FileIO out = new FileIO(name);
        out.writeInt(0x01020304);
        out.writeFloat(1.5f);
        out.write(new byte[] { 9, 8, 7, 6, 5 });
        // writeBytes keeps the low byte of each char, so the file ends up 4 + 4 + 5 + 4 = 17 bytes
        // long.
        out.writeBytes("end\n");
        out.close();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(expected);
        data.writeInt(0x01020304);
        data.writeFloat(1.5f);
        data.write(new byte[] { 9, 8, 7, 6, 5 });
        data.writeBytes("end\n");
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));

        FileIO in = new FileIO(name);
        assertEquals(0x01020304, in.readInt());
        assertEquals(1.5f, in.readFloat(), 0.0f);
        // skip(2) passes over bytes 9 and 8, so the read gets 7, 6 and 5.
        in.skip(2);
        byte[] b = new byte[3];
        assertEquals(3, in.read(b, 0, 3));
        assertArrayEquals(new byte[] { 7, 6, 5 }, b);
        // readLine drops the newline. At end of file it returns null, and read returns -1.
        assertEquals("end", in.readLine());
        assertEquals(null, in.readLine());
        assertEquals(-1, in.read(b, 0, 3));
        in.close();
    }

    @Test
    public void writesAndReadsBigEndianByPathAndUri() throws Exception {
        File file = File.createTempFile("fileio", ".bin");
        file.deleteOnExit();
        roundTrip(file, file.getPath());
        roundTrip(file, file.toURI().toString());
    }

    @Test
    public void writingStartsAtTheBeginningAndTruncates() throws Exception {
        File file = File.createTempFile("fileio", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[100]);
        FileIO out = new FileIO(file.getPath());
        out.writeInt(7);
        out.close();
        // The 100 zero bytes shrink to the 4 bytes of one int.
        assertEquals(4, file.length());
    }
}
