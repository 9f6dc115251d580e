package com.drabeza.tvexplorer.stubserver;

import com.drabeza.tvexplorer.rest.HostSettings;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Stands in for the app's web host (api.example and files.example), which does not exist here.
 * Under /tvexplorer/ it serves the FAQ lists (name.json) from a data folder, refuses the purchase
 * log plog.php as a licence server stand-in must, and serves speedtest.bin (size=N bytes, default
 * 4 MiB) for the speed test.
 * Run: see README; main takes [port] [data folder], default 8080 and stubs/data.
 */
public class StubWebHost extends NanoHTTPD {
    private static final String PREFIX = "/tvexplorer/";
    private static final int DEFAULT_SPEED_TEST_SIZE = 4 * 1024 * 1024;
    private static final int MAX_SPEED_TEST_SIZE = 64 * 1024 * 1024;

    private final File dataDir;

    public StubWebHost(int port, File dataDir) {
        super("127.0.0.1", port);
        this.dataDir = dataDir;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + PREFIX;
    }

    /** Points the app's HostSettings at this server. */
    public void pointAppHere() {
        System.setProperty(HostSettings.API_URL, baseUrl());
        System.setProperty(HostSettings.WIFI_SHARE_FAQ_URL, baseUrl() + "faq_wifi_share.json");
        System.setProperty(HostSettings.SPEED_TEST_URL, baseUrl() + "speedtest.bin");
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String name = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : "";
        try {
            if (Method.POST.equals(session.getMethod())) {
                session.parseBody(new HashMap<String, String>());
            }
            if (name.equals("plog.php")) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "application/json", "{\"result\":\"refused\"}");
            }
            if (name.equals("speedtest.bin")) {
                String size = session.getParms().get("size");
                int length = Math.min(size == null ? DEFAULT_SPEED_TEST_SIZE : Integer.parseInt(size), MAX_SPEED_TEST_SIZE);
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(new byte[length]), length);
            }
            File file = new File(dataDir, name);
            if (name.endsWith(".json") && !name.contains("/") && file.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found: " + uri);
        } catch (IOException | ResponseException | NumberFormatException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        StubWebHost host = new StubWebHost(port, dataDir);
        host.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Stub web host at " + host.baseUrl() + " serving " + dataDir.getAbsolutePath());
        System.out.println("Point the app here with -D" + HostSettings.API_URL + "=" + host.baseUrl()
                + " -D" + HostSettings.WIFI_SHARE_FAQ_URL + "=" + host.baseUrl() + "faq_wifi_share.json"
                + " -D" + HostSettings.SPEED_TEST_URL + "=" + host.baseUrl() + "speedtest.bin");
        Thread.currentThread().join();
    }
}
