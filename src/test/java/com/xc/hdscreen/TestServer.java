/*
 * Keeps one VendorServer at a time in a static field, replacing it on each start, and lets tests
 * check its record of routes served over plain HTTP. listen and idleUntil work as a pair: listen
 * registers a receiver that fills a list, and idleUntil runs the main looper, where broadcasts are
 * delivered, until a condition on that list or on app state holds.
 */
package com.xc.hdscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import stub.server.VendorServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh vendor server stand-in (with a fresh device world) installed as the JVM's
 * proxy, and a wait that runs the main looper until the app has reacted.
 */
public final class TestServer {
    /**
     * Null until the first start; assertOverTls needs a started server.
     */
    private static VendorServer server;

    private TestServer() {
    }

    /** Stops the previous stand-in, if any, and starts a fresh one as the app's proxy. */
    public static synchronized VendorServer start() throws Exception {
        if (server != null) {
            // The old server is stopped before the proxy is replaced.
            server.stop();
        }
        server = VendorServer.start().installAsProxy();
        return server;
    }

    /** Collects the app's broadcasts of these actions from now on. */
    public static List<Intent> listen(String... actions) {
        final List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        // Receivers are never unregistered; each call adds one that lives as long as the
        // application, so lists from earlier calls go on filling.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are delivered on the main looper, so the list grows only while
                // something idles it.
                got.add(intent);
            }
        }, filter);
        return got;
    }

    /** Fails if a request whose route matches routes (a regular expression) came over plain HTTP. */
    public static void assertOverTls(String routes) {
        List<String> plain = server.plainRoutes();
        // matches must fit the whole route: as/account/.* matches as/account/login but not
        // x/as/account/login; the failure message lists every plain route.
        assertFalse(plain.toString(), plain.stream().anyMatch(r -> r.matches(routes)));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time from the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the tasks due now on the main looper, and the condition is checked after
            // each pass, so a condition already true returns after one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // The short sleep lets background threads post their results before the next pass.
            Thread.sleep(20);
        }
    }
}
