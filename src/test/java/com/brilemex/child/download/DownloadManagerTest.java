/*
 * Runs real downloads through DownloadManager against a loopback HttpServer that serves fixed
 * bytes for /song.mp3 and 404 for any other path. Each download is first stored with
 * DownloadDBHelper, so the manager and the test work on the same record. The test then polls that
 * record until its state reads 3 (done) or 4 (failed), and checks the file that a finished
 * download leaves in the cache directory.
 */
package com.brilemex.child.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.zennotra.kindergarten.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.StandInServer;

/**
 * A download added as the player adds it: the file arrives under its name and the record says done;
 * a link that answers 404 leaves the record failed. (One test: DownloadManager is one per process.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The exact body the handler serves and the finished file must hold.
     */
    private static final byte[] BODY = "fake mp3 bytes".getBytes(StandardCharsets.UTF_8);

    private Context mContext;
    private HttpServer mServer;
    private File mDir;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        mContext = AppStart.signIn("demo_parent", "demo123456").getApplicationContext();
        mDir = new File(mContext.getCacheDir(), "downloads");
        // Port 0 lets the system pick a free loopback port; addAndStart builds each URL from the
        // bound port.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/song.mp3");
                // A length of -1 tells HttpServer there is no body, which suits the 404 answer;
                // 200 announces the exact byte count.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
                if (found) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(BODY);
                    out.close();
                }
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Stops at once, with no wait for open exchanges.
        mServer.stop(0);
    }

    /**
     * Builds a task with state 1, a temp name and a final name under mDir. It records the task in
     * the download table and stores the returned id before handing the task to the manager, so the
     * row polled below is the same download.
     */
    private DownloadTask addAndStart(String path) throws InterruptedException {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
        DownloadTask task = new DownloadTask();
        task.setDownloadUrl(url);
        task.setDownloadState(1);
        task.setShowName("song");
        task.setFileDir(mDir.getAbsolutePath());
        task.setTempName("song.tmp");
        task.setFileName("song");
        task.setFileType(1);
        task.setId(DownloadDBHelper.addDownloadInfo(mContext, task));
        DownloadManager.getInstance(mContext).addTask(task);
        DownloadManager.getInstance(mContext).startDownload(task);
        // Polls at most 100 times, 50 ms apart, about five seconds. On timeout the record is
        // returned in whatever state it has, and the caller's assertion fails.
        for (int i = 0; i < 100; i++) {
            int state = DownloadDBHelper.getDownloadInfoByURL(mContext, url).getDownloadState();
            if (state == 3 || state == 4) {
                break;
            }
            Thread.sleep(50);
        }
        return DownloadDBHelper.getDownloadInfoByURL(mContext, url);
    }

    @Test
    public void aDownloadArrivesUnderItsNameAndABrokenLinkFails() throws Exception {
        DownloadTask record = addAndStart("/song.mp3");

        assertEquals(3, record.getDownloadState());
        // The file is looked for under the final name song in mDir.
        File file = new File(mDir, "song");
        assertTrue(file.exists());
        assertEquals("fake mp3 bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // a link that answers 404 leaves its record failed
        assertEquals(4, addAndStart("/missing.mp3").getDownloadState());
    }
}
