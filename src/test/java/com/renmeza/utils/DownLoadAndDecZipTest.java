/*
 * Checks DownLoadAndDecZip, which fetches a zip archive and unpacks it into a named folder. The
 * first test waits for the app start to fill the qt12 folder and remove the archive. The second
 * calls doInBackground directly against a server from ServerHost and a local HttpServer. It checks
 * that a whole archive is unpacked, that a response without a length or an entry escaping the
 * folder leaves nothing, and that a second task for a URL already in progress returns true without
 * unpacking.
 */
package com.renmeza.utils;

import android.app.Application;
import android.os.Looper;

import com.renmeza.AppHost;
import com.renmeza.ServerHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadAndDecZipTest {

    @Test
    public void theFirstStartUnpacksTheBundledCacheIntoTheFilesFolder() throws Exception {
        Application app = AppHost.start();
        File folder = new File(app.getFilesDir(), "qt12");
        File archive = new File(folder, "qt12.zip");
        // The unpacking goes on while the test waits, so the test polls for up to ten seconds,
        // running the main looper on each pass, until the folder has files and the archive is
        // gone.
        long end = System.currentTimeMillis() + 10000;
        while ((count(folder) == 0 || archive.exists()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // a complete animation (MyGLView uses the folder from 200 frames on), archive removed
        assertEquals(234, count(folder));
        assertTrue(new File(folder, "qt1200233.webp").isFile());
    }

    @Test
    public void aDownloadIsUnpackedOnlyWhenWholeAndSafe() throws Exception {
        Application app = AppHost.start();
        String dir = app.getFilesDir() + "/cache/";
        // not bundled: fetched from the server, which announces its length
        String server = ServerHost.start();
        // A finished download and unpack returns null.
        assertNull(new DownLoadAndDecZip(server + "anim/ebt5.zip", dir, "ebt5", app).doInBackground());
        assertEquals(234, count(new File(dir, "ebt5")));

        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the handler answers each path with a one-entry
        // zip.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /slip.zip holds an entry whose name points out of the target folder; the other paths
            // hold late/late00000.webp.
            byte[] body = zip(path.equals("/slip.zip") ? "../slip.txt" : "late/late00000.webp");
            // /slow.zip signals that the request arrived and then holds the response until release
            // is counted down, which keeps the first task inside its download.
            if (path.equals("/slow.zip")) {
                requested.countDown();
                await(release);
            }
            // without a length (chunked) for /late.zip
            exchange.sendResponseHeaders(200, path.equals("/late.zip") ? 0 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            // the size check: an unannounced length is not taken as a whole archive
            new DownLoadAndDecZip(base + "late.zip", dir, "late", app).doInBackground();
            assertEquals(0, count(new File(dir, "late")));

            // an entry outside the folder rejects the archive
            new DownLoadAndDecZip(base + "slip.zip", dir, "slip", app).doInBackground();
            assertFalse(new File(app.getFilesDir(), "slip.txt").exists());

            // a second task for a URL being downloaded returns at once; the first one unpacks it
            Thread first = new Thread(() -> new DownLoadAndDecZip(base + "slow.zip", dir, "late", app).doInBackground());
            first.start();
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            assertTrue(new DownLoadAndDecZip(base + "slow.zip", dir, "late", app).doInBackground());
            // The folder is still empty when the second task returns, so the second did not
            // unpack.
            assertEquals(0, count(new File(dir, "late")));
            release.countDown();
            first.join(10000);
            // After release, the first task unpacks the single entry.
            assertEquals(1, count(new File(dir, "late")));
        } finally {
            http.stop(0);
        }
    }

    /**
     * Builds a zip in memory with one entry of the given name holding three bytes.
     */
    private static byte[] zip(String entry) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * HttpHandler.handle may throw only IOException, so an interrupt is rethrown as an unchecked
     * exception.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * list gives null for a missing folder, which counts as 0.
     */
    private static int count(File folder) {
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }
}
