package com.cydarex.qkvideo.ui.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The phone's link for video segments (.ts), as a test needs it: while stalled, a segment request is sent and then
 * waits for its answer, so a download stays running until the app stops it or the link comes back. It is an HTTP
 * proxy on 127.0.0.1 that the JVM's proxy selector hands the segment requests to; everything else goes direct.
 */
final class StallingLink {
    private static volatile boolean stalled;
    private static ServerSocket relay;
    private static ProxySelector original;

    private StallingLink() {
    }

    static synchronized void stall(boolean on) {
        if (on && relay == null) start();
        if (on && !stalled) {
            original = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return uri.getPath() != null && uri.getPath().endsWith(".ts")
                            ? List.of(new Proxy(Proxy.Type.HTTP, relay.getLocalSocketAddress())) : List.of(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        } else if (!on && stalled) {
            ProxySelector.setDefault(original);
        }
        stalled = on;
    }

    private static void start() {
        try {
            relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = relay.accept();
                    Thread t = new Thread(() -> pass(client), "stalling-link");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stalling-link-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Reads the request, holds it while the link is stalled (unless the app hangs up), then passes it on. */
    private static void pass(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            c.setSoTimeout(20);
            while (stalled) {
                try {
                    if (in.read() == -1) return;
                } catch (SocketTimeoutException waiting) {
                    // the app still waits for its segment
                }
            }
            c.setSoTimeout(0);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            String[] first = text.substring(0, text.indexOf("\r\n")).split(" ");
            URL target = new URL(first[1]);
            StringBuilder rest = new StringBuilder();
            for (String line : text.substring(text.indexOf("\r\n") + 2).split("\r\n")) {
                String lower = line.toLowerCase();
                if (!line.isEmpty() && !lower.startsWith("connection:") && !lower.startsWith("proxy-connection:")) rest.append(line).append("\r\n");
            }
            rest.append("Connection: close\r\n\r\n");
            try (Socket up = new Socket()) {
                up.connect(new InetSocketAddress(target.getHost(), target.getPort()));
                OutputStream out = up.getOutputStream();
                out.write((first[0] + " " + target.getFile() + " " + first[2] + "\r\n" + rest).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                up.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException e) {
            // the app or the backend hung up
        }
    }
}
