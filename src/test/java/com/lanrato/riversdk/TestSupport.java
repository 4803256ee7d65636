/*
 * Helpers that let Robolectric tests wait for asynchronous results. waitFor polls a condition,
 * idleFor runs the paused main looper in short steps, and standin sends one GET to the test
 * server's control path.
 */
package com.lanrato.riversdk;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared waits for tests whose results arrive from network threads, and the game-server stand-in's controls. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so one that already holds returns at once;
        // otherwise each round idles for about 20 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            idleFor(20);
        }
    }

    /** Idles the main looper for about the given time, so that pending requests and posts finish. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Runs the tasks queued on the main looper; the 10 ms sleep between runs lets network
            // threads finish and post more work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last idle after the deadline runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the stand-in server's control path, e.g. standin("fail?path=add_server&result=0&count=1")
     * or standin("set?version=9.9").
     */
    public static void standin(String control) {
        // The control text is appended without encoding; reading the stream to the end ensures the
        // request has completed before the test goes on.
        try (InputStream in = new URL("https://gpassport.gamehost.example/standin/" + control).openStream()) {
            while (in.read() != -1) {
                // drain
            }
        } catch (Exception e) {
            // Any failure becomes unchecked, so the calling test fails at once.
            throw new IllegalStateException(e);
        }
    }
}
