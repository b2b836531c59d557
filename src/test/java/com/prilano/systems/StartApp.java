/*
 * Boots the app as the launcher would and prints the home screen instead of asserting anything. It
 * starts the server through TestHost and builds SplashAct. It then polls the looper in 100 ms
 * steps, for up to 20 s, until SplashAct starts an activity, and builds NodoAct from that intent.
 * Finally it dumps the visible view tree again and again until the text contains Tours and exceeds
 * 400 characters, or 15 s pass.
 */
package com.prilano.systems;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.SplashAct.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does, with Robolectric as the host: the manifest's providers and
 * the stand-in server (TestHost), then SplashAct, which opens NodoAct; prints what the home screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Stand-in server: " + TestHost.start().baseUrl());
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // A one-element array lets the lambda store the intent it finds, because captured locals
        // must be effectively final.
        final Intent[] next = new Intent[1];
        TestHost.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        }, 20000);
        System.out.println("SplashAct opened " + next[0].getComponent().getShortClassName());
        NodoAct home = Robolectric.buildActivity(NodoAct.class, next[0]).setup().get();
        StringBuilder screen = new StringBuilder();
        TestHost.waitUntil(() -> {
            screen.setLength(0);
            print(home.getWindow().getDecorView(), screen);
            return screen.indexOf("Tours") >= 0 && screen.length() > 400;
        }, 15000);
        System.out.println("== NodoAct shows ==\n" + screen);
    }

    /**
     * Depth-first walk of visible views only, so a hidden group hides its children too. The two
     * image ids report whether a picture loaded, and each non-empty TextView adds one trimmed
     * line.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == R.id.IvLargeImage || view.getId() == R.id.IvSmallImage) {
            out.append(((ImageView) view).getDrawable() != null ? "[picture] " : "[no picture] ");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
