package vis.util.http;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Uploads to and downloads from the php stand-in in stubs/http, started on 127.0.0.1. */
public class HttpFileChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process php;
    private File served;
    private String base;

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("www");
        int port;
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        php = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", served.getPath(),
                new File("stubs/http/upload.php").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "php.log")).start();
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
        base = "http://127.0.0.1:" + port + "/";
        HttpFileChooser.setDefaultHttpUri(base);
    }

    @After
    public void stopServer() throws Exception {
        php.destroy();
        php.waitFor();
    }

    @Test
    public void uploadsAndDownloadsByteForByte() throws Exception {
        File cache = tmp.newFolder("cache");
        HttpFileChooser.setCacheDirectory(cache.toURI().toString());
        byte[] volume = new byte[50000];
        new Random(5).nextBytes(volume);
        File cached = new File(cache, "cube.volb");
        Files.write(cached.toPath(), volume);

        assertEquals(cached.toURI().toString(), HttpFileChooser.copyCacheToHttpFile(base + "data/cube.volb"));
        assertArrayEquals(volume, Files.readAllBytes(new File(served, "cube.volb").toPath()));

        assertTrue(cached.delete());
        HttpFileChooser.copyHttpFiletoCache(base + "cube.volb");
        assertArrayEquals(volume, Files.readAllBytes(cached.toPath()));
    }
}
