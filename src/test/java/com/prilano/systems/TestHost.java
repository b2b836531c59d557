package com.prilano.systems;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.prilano.systems.utils.Constants;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import toursapi.ToursServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device would give the app before a test runs it: the manifest's content providers started,
 * and the stand-in tours server (stubs/server) running with Constants' server addresses pointing at it.
 */
public final class TestHost {

    /**
     * One server for the whole run; each start() call reuses it and only re-points Constants at
     * it.
     */
    private static ToursServer server;
    private static boolean providersStarted;

    private TestHost() {
    }

    /** Starts the providers (once per sandbox) and the server (once), and points Constants at it. */
    public static synchronized ToursServer start() {
        if (!providersStarted) {
            Robolectric.setupContentProvider(PicassoProvider.class);
            Robolectric.setupContentProvider(FacebookInitProvider.class);
            providersStarted = true;
        }
        if (server == null) {
            server = ToursServer.start();
            // Nothing else stops the server, so it is stopped when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        // The addresses are set on every call, not just the first, so a test that pointed API_HOST
        // elsewhere gets it back by calling start() again.
        String base = server.baseUrl();
        Constants.API_HOST = base;
        Constants.SERVER_URL_LOGIN = base + "login/";
        Constants.LINKS_URL = base + "links/android/%s.json";
        Constants.TOKEN_URL = base + "token/";
        Constants.THUMBNAILS_URL = Constants.SMALL_THUMBNAILS_URL = Constants.SEARCH_THUMBNAILS_URL = base + "v1/thumbnails/";
        return server;
    }

    public static ToursServer server() {
        return start();
    }

    /** Runs the main looper (idle + 20 ms sleeps) until the condition holds or ms pass; returns it. */
    public static boolean waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Posted main-looper work runs before each check, so results that network threads hand
            // to the main thread become visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The condition is always checked at least once, even when ms is zero or negative.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept for the caller, and the condition gets one last
                // check.
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }
}
