/*
 * Serves a random 50000-byte file from a temporary folder through a local PHP server. It then
 * checks that copyHttpFiletoCache leaves an identical copy, under the same name, in the cache
 * directory.
 */
package vis.util.http;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vis.view.base.MainData;
import vis.view.volumegui.EditorKit;

/** Downloads from the php stand-in in stubs/http, started on 127.0.0.1. */
public class HttpFileChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsToTheCacheByteForByte() throws Exception {
        File served = tmp.newFolder("www");
        int[] port = new int[1];
        // EditorKit.php starts the server on the served folder. port[0] is read only after the
        // call, so the chosen port comes back through the array.
        Process php = EditorKit.php(served, port);
        try {
            String base = "http://127.0.0.1:" + port[0] + "/";
            HttpFileChooser.setDefaultHttpUri(base);
            File cache = tmp.newFolder("cache");
            HttpFileChooser.setCacheDirectory(cache.toURI().toString());
            byte[] volume = new byte[50000];
            new Random(5).nextBytes(volume);
            Files.write(new File(served, "cube.volb").toPath(), volume);

            HttpFileChooser.copyHttpFiletoCache(base + "cube.volb");
            assertArrayEquals(volume, Files.readAllBytes(new File(cache, "cube.volb").toPath()));
        }
        finally {
            // The default URI is static state and the server is a separate process, so both are
            // reset or stopped even when the copy or the assertion fails.
            HttpFileChooser.setDefaultHttpUri(MainData.HTTPURI);
            php.destroy();
            php.waitFor();
        }
    }
}
