/*
 * Serves a generated 30×20 PNG from a JDK HttpServer on a free loopback port and checks that
 * ImageLoader.display puts it into an ImageView. The test polls up to 500 times, sleeping 20 ms
 * and idling the main looper in each round, which gives the load about ten seconds. The server is
 * stopped in finally even when an assertion fails.
 */
package com.bravovio.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * A picture given by URL is fetched from the server and shows in its view.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void pictureGivenByUrlShowsInItsView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress() below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/cover.png?t=" + System.nanoTime();
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());

            ImageLoader.display(url, view, 0);
            for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); ++i) {
                Thread.sleep(20);
                // Each round idles the main looper so that work posted there can run; sleeping
                // alone does not run it.
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(view.getDrawable() instanceof BitmapDrawable);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Width and height must match the 30×20 source, which shows the bitmap was not
            // resized.
            assertEquals(30, shown.getWidth());
            assertEquals(20, shown.getHeight());
        } finally {
            server.stop(0);
        }
    }
}
