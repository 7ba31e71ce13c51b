package com.seldatix.earthonline.livewebcams;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Waits, cam lists and a loopback HTTP server for the tests. */
public final class TestSupport {

    private TestSupport() {}

    /** Runs the main looper, with its clock following real time, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The text of the last toast, which the app shows in its own view. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /** Starts the grid (permissions granted, so no permission screen) and waits until it is sized. */
    public static ActivityController<CamListActivity> startGrid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION");
        ActivityController<CamListActivity> grid = Robolectric.buildActivity(CamListActivity.class,
                CamListActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup();
        waitFor("the grid sized", () -> CamListActivity.imageSizes != null);
        return grid;
    }

    private static final int[] TITLES = {R.id.cam_list_cam_title_view_0, R.id.cam_list_cam_title_view_1,
            R.id.cam_list_cam_title_view_2, R.id.cam_list_cam_title_view_5, R.id.cam_list_cam_title_view_6,
            R.id.cam_list_cam_title_view_7};

    /** The titles the grid's cells show, sorted. */
    public static Set<String> shownTitles(Activity activity) {
        Set<String> titles = new TreeSet<>();
        for (int id : TITLES) {
            TextView title = activity.findViewById(id);
            if (title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Points the app's shared client at a loopback port where nothing listens. */
    public static void useNoServer() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        useProxy(port);
    }

    static void useProxy(int port) {
        EarthOnlineApplication.getInstance().getHttpClient().getParams()
                .setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", port));
    }

    /** The byte form that CamDataLoader.decodeBytes undoes. */
    public static byte[] encode(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] += bytes.length + i;
        }
        return bytes;
    }

    /**
     * A cam list: categories All, Favorites, Cities (2), Beaches (3), Newest; countries all, USA,
     * Italy; each cam given as {id, type, country, category, description}, on a host of its own
     * (http://&lt;id&gt;.cams.test/, as real cams are: the app's client opens at most two connections
     * a host), located unless its id starts with "x".
     */
    public static JSONObject camList(String[]... cams) throws Exception {
        JSONArray array = new JSONArray();
        for (String[] cam : cams) {
            boolean snapshot = "4".equals(cam[1]);
            JSONObject json = new JSONObject()
                    .put("i", cam[0]).put("n", "Cam " + cam[0]).put("bu", "http://" + cam[0] + ".cams.test/")
                    .put("mru", snapshot ? "m.jpg?t=C_O_U_N_T_E_R" : "m.mjpg")
                    .put("hru", snapshot ? "h.jpg?t=C_O_U_N_T_E_R" : "h.mjpg")
                    .put("c", new JSONArray().put(Integer.parseInt(cam[3])))
                    .put("t", Integer.parseInt(cam[1])).put("dl", 300).put("cc", cam[2]).put("d", cam[4]);
            if (!cam[0].startsWith("x")) {
                json.put("lt", 40.5).put("ln", 12.25);
            }
            array.put(json);
        }
        return new JSONObject()
                .put("categories", new JSONArray("['All','Favorites','Cities','Beaches','Newest']"))
                .put("countries", new JSONArray("['All:all','USA:usa','Italy:ita']"))
                .put("cams", array);
    }

    /** Eight cams, MJPEG and snapshot, two pages of the grid. */
    public static JSONObject eightCams() throws Exception {
        return camList(
                new String[]{"a1", "1", "usa", "2", "Harbour in Boston"},
                new String[]{"a2", "4", "usa", "3", "Sunny beach in Miami"},
                new String[]{"a3", "1", "ita", "2", "Old town square"},
                new String[]{"a4", "4", "ita", "3", "Rimini beach"},
                new String[]{"a5", "1", "usa", "2", "Bridge view"},
                new String[]{"x6", "4", "ita", "2", "Cathedral roof"},
                new String[]{"a7", "1", "usa", "3", "Lake shore"},
                new String[]{"x8", "1", "ita", "2", "Market street"});
    }

    public static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /**
     * An HTTP server on loopback that the app's client reaches as its proxy, so it answers every
     * URL: a path ending in .mjpg gets a multipart MJPEG stream, .jpg a JPEG, others what was put.
     */
    public static final class Server implements Closeable {
        private final HttpServer server;
        private final Map<String, Deque<byte[]>> files = new ConcurrentHashMap<>();
        public final List<String> requests = new CopyOnWriteArrayList<>();

        public Server() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            useProxy(server.getAddress().getPort());
        }

        /** Answers the path with the bodies in turn; the last one stays. */
        public Server put(String path, byte[]... bodies) {
            files.put(path, new ConcurrentLinkedDeque<>(Arrays.asList(bodies)));
            return this;
        }

        private byte[] next(String path) {
            Deque<byte[]> bodies = files.get(path);
            return bodies == null ? null : bodies.size() > 1 ? bodies.poll() : bodies.peek();
        }

        private void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.endsWith(".mjpg")) {
                    exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
                    exchange.sendResponseHeaders(200, 0);
                    for (int i = 0; i < 100; i++) {
                        byte[] frame = jpeg(i % 2 == 0 ? 0x3366CC : 0xCC6633);
                        out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length
                                + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(frame);
                        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        Thread.sleep(100);
                    }
                } else {
                    byte[] body = path.endsWith(".jpg") ? jpeg(0x33CC66) : next(path);
                    if (body == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.sendResponseHeaders(200, body.length);
                        out.write(body);
                    }
                }
            } catch (IOException | InterruptedException ignored) {
                // the client went away
            }
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
