/*
 * Robolectric tests of behaviour that spans screens. The first test opens a tour's details twice
 * under a Spanish (Mexico) default locale and checks that the server is asked for them only once.
 * The second stores a login through LoginAct and checks that it changes both the settings tab's
 * label and the hotel web page's sign-in prompt. The third drags pagers on the home feed: a pager
 * from a guide section must start dragging, and a tours pager holding a single tour must not.
 * TestHost starts the server, and helpers from the other test classes open the screens.
 */
package com.prilano.systems;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.CustomViewPager;
import com.prilano.systems.views.Home.adapter.NewToursPagerAdapter;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.ToursWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import toursapi.ToursServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the screens share through the core classes: the 24-hour caches' date round trip, one login
 * state for every screen, and no swiping on a one-tour row.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void aTourOpenedAgainWithinADayComesFromItsCacheInTheDeviceLocale() {
        // The cache date is written in the device's language, and must be read back in it.
        Locale device = Locale.getDefault();
        // The locale is set before the server and screens start, so the cache date is both written
        // and read in it. The finally block restores the default because it is JVM-wide state that
        // later tests see.
        Locale.setDefault(new Locale("es", "MX"));
        try {
            ToursServer server = TestHost.start();
            ToursListScreensTest.hostDefaults();
            NodoAct nodo = ToursListScreensTest.openToursTab();
            // The count is asserted after each open. The first open fetches the details, so the
            // count is 1. After the second open it must still be 1, which proves the cached copy
            // was used.
            for (int open = 1; open <= 2; open++) {
                ToursListScreensTest.tap(ToursListScreensTest.grid(nodo), ToursListScreensTest.TEOTIHUACAN);
                Activity details = TourDetailsScreensTest.startNext(nodo);
                assertTrue(TestHost.waitUntil(() -> ToursListScreensTest.TEOTIHUACAN.equals(
                        ((TextView) details.findViewById(R.id.attraction_detail_name)).getText().toString()), 10000));
                assertEquals("details fetched once", 1, ToursListScreensTest.calls(server, "/tours/MX101").size());
            }
        } finally {
            Locale.setDefault(device);
        }
    }

    /** Home's hotels card opens the hotel page; returns whether it offers sign-in after the page loads. */
    private static boolean hotelPageOffersSignIn() {
        NodoAct nodo = Robolectric.buildActivity(NodoAct.class).setup().get();
        nodo.findViewById(R.id.ivHotels).performClick();
        ToursWebViewActivity web = (ToursWebViewActivity) TourDetailsScreensTest.startNext(nodo);
        WebView webView = web.findViewById(R.id.webView);
        // Robolectric does not run WebViewClient callbacks itself, so onPageFinished is called by
        // hand with the last loaded URL. The 5 s idle then lets any delayed UI work finish before
        // visibility is read.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return web.findViewById(R.id.llSigninLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aLoginIsSeenBySettingsAndTheHotelPage() {
        TestHost.start();
        ToursListScreensTest.hostDefaults();
        Context ctx = RuntimeEnvironment.getApplication();
        // The hotels switch and link are written straight into preferences, so
        // hotelPageOffersSignIn can tap the card without any remote-config values.
        Utils.setSharedPreferences(ctx, Constants.SwitchHotelLinkAndroid, true);
        Utils.setSharedPreferencesStringValue(ctx, Constants.KEY_HOTELS_DEALS_LINK, "https://hotels.example/deals?city=mexico-city");
        assertTrue("signed out, the hotel page asks to sign in", hotelPageOffersSignIn());

        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // The user id is stored before the next NodoAct is built, so that screen and the hotel
        // page opened afterwards both read the signed-in state.
        login.setSharedPreferences("user_id", "dana@example.com");

        NodoAct nodo = Robolectric.buildActivity(NodoAct.class).setup().get();
        nodo.findViewById(R.id.tabSettings).performClick();
        shadowOf(getMainLooper()).idle();
        // The settings tab's sign label reads as the logout label only once a login is stored.
        assertEquals(nodo.getString(R.string.logout_label), ((TextView) nodo.findViewById(R.id.tv_sign)).getText().toString());
        assertFalse("signed in, no sign-in prompt", hotelPageOffersSignIn());
    }

    /** Drags the pager from right to left as a finger would; returns whether it started a drag. */
    private static boolean startsDragOnSwipe(ViewPager pager) {
        // A one-element array lets the anonymous listener write the flag. Using |= keeps it true
        // once any dragging state has been reported.
        final boolean[] dragging = {false};
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                dragging[0] |= state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the width at mid-height and moves left in ten steps of one
        // twentieth of the width, half the width in all. For a 1000 px pager, down is at x=900 and
        // the last move and up are at x=400.
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f, step = pager.getWidth() / 20f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - step * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - step * 10, y, 0));
        return dragging[0];
    }

    @Test
    public void aOneTourRowDoesNotSwipeWhileAGuideRowDoes() {
        TestHost.start();
        // Home tours rows show only with this switch on. MaxToursInRowAndroid "1" caps each tours
        // row at one tour.
        Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "is_displaying_home_tours", true);
        NodoAct nodo = HomeTest.launch(Collections.singletonMap("MaxToursInRowAndroid", "1"));
        RecyclerView rvHome = nodo.findViewById(R.id.rvHome);
        final CustomViewPager[] rows = new CustomViewPager[2]; // [0] a guide row, [1] a tours row
        assertTrue("a tours row is shown", TestHost.waitUntil(() -> {
            // The main looper is advanced inside the poll so the RecyclerView can lay out rows and
            // the tours answer can be bound.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < rvHome.getChildCount(); i++) {
                CustomViewPager pager = ((ViewGroup) rvHome.getChildAt(i)).findViewById(R.id.viewpager);
                // Only laid-out pagers (width > 0) are kept, because startsDragOnSwipe derives its
                // coordinates from the width. A NewToursPagerAdapter marks a tours row and any
                // other adapter a guide row. The last row found of each kind wins.
                if (pager != null && pager.getAdapter() != null && pager.getWidth() > 0) {
                    rows[pager.getAdapter() instanceof NewToursPagerAdapter ? 1 : 0] = pager;
                }
            }
            return rows[0] != null && rows[1] != null;
        }, 10000));
        // Confirms the tours row really holds one tour, so the no-drag result below tests that
        // case.
        assertEquals(1, rows[1].getAdapter().getCount());
        assertTrue("a guide row swipes", startsDragOnSwipe(rows[0]));
        assertFalse("a one-tour row does not", startsDragOnSwipe(rows[1]));
    }
}
