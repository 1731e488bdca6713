/*
 * JUnit rule that gives each test its own temporary folder, served over HTTP, and points the JVM's
 * HTTP proxy at it, so app requests to any host are answered from that folder. The await method
 * lets real threads and the paused main looper both make progress.
 */
package com.ralmeto.tosguide.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ServerStandIn;

/** Runs the server stand-in on a free port for one test, with the JVM's HTTP proxy pointed at it. */
public class ServerRule extends ExternalResource {
    private HttpServer server;
    private Path dir;
    private String oldHost;
    private String oldPort;

    @Override
    protected void before() throws Throwable {
        dir = Files.createTempDirectory("server");
        // Port 0 lets the system pick a free port; the actual port is read back for the proxy
        // setting.
        server = ServerStandIn.start(0, dir);
        // Saved so that after can restore them; a null value means the property was unset, and it
        // is cleared again.
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** Serves bytes at http://hostAndPath (host without port). */
    public void put(String hostAndPath, byte[] body) throws Exception {
        // For example, s3.amazonaws.com/bucket_tos/levelupdate becomes
        // dir/s3.amazonaws.com/bucket_tos/levelupdate, the same host-then-path layout the server
        // uses to look files up.
        Path file = dir.resolve(hostAndPath);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    public void put(String hostAndPath, String body) throws Exception {
        put(hostAndPath, body.getBytes("UTF-8"));
    }

    /** Lets the main looper (and its clock) run until the condition holds, for up to 5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 200 rounds. The 25 ms sleep lets background threads run in real time, and
        // idleFor moves the looper clock 20 ms so posted and delayed main-thread work runs. A
        // condition that is already true returns at once.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
