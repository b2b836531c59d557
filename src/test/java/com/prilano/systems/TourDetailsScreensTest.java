/*
 * Drives a tour's screens under Robolectric the way a user reaches them: each test opens the main
 * screen's tours tab through ToursListScreensTest's helpers, taps a grid row, and starts the
 * activity the tapped screen asked for with startNext. It then checks the new screen's views and
 * the requests the ToursServer logged. setUp must run first, since TestHost.start points Constants
 * at the server and hostDefaults keeps the home tours rows from adding requests that lastCall
 * would otherwise find. Screens fill in only after answers are handled, so checks wait through
 * TestHost.waitUntil, which idles the main looper between tries.
 */
package com.prilano.systems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.AllReviewsActivity;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ImageViewerActivity;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.prilano.systems.views.Tours.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import toursapi.ToursServer;

import static com.prilano.systems.ToursListScreensTest.grid;
import static com.prilano.systems.ToursListScreensTest.lastCall;
import static com.prilano.systems.ToursListScreensTest.row;
import static com.prilano.systems.ToursListScreensTest.search;
import static com.prilano.systems.ToursListScreensTest.tap;
import static com.prilano.systems.ToursListScreensTest.titles;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tour opened from the tours tab as the user opens it: details in the chosen language and
 * currency, all reviews, a photo full screen, "book now", and a partner (gyg) tour.
 */
@RunWith(RobolectricTestRunner.class)
public class TourDetailsScreensTest {

    /**
     * Set before every test; its request log is what lastCall searches, and its baseUrl builds the
     * expected image addresses.
     */
    private ToursServer server;

    @Before
    public void setUp() {
        // Rewrites Constants' URLs on every call, so a test in this run that pointed API_HOST at a
        // failing path does not affect these tests.
        server = TestHost.start();
        // Forces the v3 request paths asserted below, such as /v3/es/products, and hides the home
        // tours rows.
        ToursListScreensTest.hostDefaults();
    }

    /** Starts the activity the given one just asked for, with that intent. */
    @SuppressWarnings("unchecked")
    static Activity startNext(Activity from) {
        // Takes the intent the activity passed to startActivity; the activity must have started
        // one, otherwise the intent is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component name, so any screen the app opens is
            // built with the very intent it sent, extras included.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, so the returned
            // activity has its views inflated as after a real launch.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A component the app names that cannot be loaded fails the test instead of returning
            // null.
            throw new AssertionError(e);
        }
    }

    /** Opens the tour from the tours tab (after a text search when given) and waits for its details. */
    private Activity openDetails(String searchText, String title) {
        NodoAct nodo = ToursListScreensTest.openToursTab();
        // With a search text the grid is first replaced by the search results; with null the tab's
        // first list is tapped.
        if (searchText != null) {
            // Kept because the screen sets a new adapter per answer; awaitNewTitles waits until
            // the adapter differs from this one.
            RecyclerView.Adapter<?> old = grid(nodo).getAdapter();
            search(nodo.findViewById(R.id.etSearchTours), searchText);
            ToursListScreensTest.awaitNewTitles(grid(nodo), old);
        }
        // tap binds the rows to find the title, and fails the test when it is not listed.
        tap(grid(nodo), title);
        Activity details = startNext(nodo);
        // The name is set only once the tour's request is answered, so the wait is for a non-empty
        // name, up to 10 seconds.
        assertTrue("details shown", TestHost.waitUntil(() ->
                !((TextView) details.findViewById(R.id.attraction_detail_name)).getText().toString().isEmpty(), 10000));
        return details;
    }

    /**
     * The view with this id must be a TextView; any other type throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheTourInTheChosenLanguageAndCurrencyAndSectionsToggle() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Spanish and euros are stored before the main screen is built, so both the list request
        // and the details request use them; commit writes synchronously.
        ctx.getSharedPreferences(ctx.getString(R.string.config_repository_name), Context.MODE_PRIVATE).edit()
                .putString("config_preferred_language", "es").commit();
        Utils.setSharedPreferencesStringValue(ctx, Constants.SELECTED_CURRENCY_CODE, "EUR");

        NodoAct nodo = ToursListScreensTest.openToursTab();
        String title = "Pirámides de Teotihuacan con acceso temprano";
        // The title's index in the bound titles is the adapter position, and row binds a fresh
        // holder there so the card shows the price views the adapter sets.
        View card = row(grid(nodo), titles(grid(nodo)).indexOf(title));
        assertEquals("€54.28", ((TextView) card.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("From EUR", ((TextView) card.findViewById(R.id.txtToursCurrency)).getText().toString());
        card.performClick();
        Activity details = startNext(nodo);
        assertTrue(TestHost.waitUntil(() -> text(details, R.id.attraction_detail_name).equals(title), 10000));

        // The language sits in the path and the currency in the query, and the path names MX101,
        // the tour that was tapped.
        assertTrue(lastCall(server, "/tours/").uri.endsWith("/v3/es/tours/MX101?ETIPS_TYPE=viator&currencyCode=EUR"));
        assertEquals("Ciudad de México", text(details, R.id.attraction_detail_country_name));
        assertEquals("€54.28", text(details, R.id.attraction_detail_cost_value));
        assertEquals("4.8", text(details, R.id.attraction_detail_rating_value));
        // Related tours of the category, priced in the same currency.
        assertTrue(TestHost.waitUntil(() -> ((ViewPager) details.findViewById(R.id.viewpagerTours)).getAdapter() != null, 10000));
        // Four related tours are expected once the pager gets its adapter.
        assertEquals(4, ((ViewPager) details.findViewById(R.id.viewpagerTours)).getAdapter().getCount());
        // The newest request whose URI contains /v3/es/products is the related-tours one, and its
        // JSON body must carry EUR as well.
        assertEquals("EUR", lastCall(server, "/v3/es/products").json().get("currencyCode").getAsString());

        View highlights = details.findViewById(R.id.tv_highlights);
        // Highlights start collapsed; each click on the header flips the section between GONE and
        // VISIBLE.
        assertEquals(View.GONE, highlights.getVisibility());
        details.findViewById(R.id.highlights).performClick();
        assertEquals(View.VISIBLE, highlights.getVisibility());
        // One highlight per line, each ending with a newline, the last one included.
        assertEquals("Sin multitudes\nGrupo pequeño\n", text(details, R.id.tv_highlights));
        details.findViewById(R.id.highlights).performClick();
        assertEquals(View.GONE, highlights.getVisibility());
    }

    @Test
    public void seeAllReviewsListsThem() {
        Activity details = openDetails(null, ToursListScreensTest.TEOTIHUACAN);
        details.findViewById(R.id.tv_see_all).performClick();
        // AllReviewsActivity adds one child view per review to llReviews, so child counts and
        // indices match the reviews directly.
        AllReviewsActivity reviews = (AllReviewsActivity) startNext(details);
        ViewGroup list = reviews.findViewById(R.id.llReviews);
        assertEquals(3, list.getChildCount());
        assertEquals("Ana G.", ((TextView) list.getChildAt(0).findViewById(R.id.tvReviewerName)).getText().toString());
        assertEquals("Muy bien organizado.", ((TextView) list.getChildAt(2).findViewById(R.id.tvReviewText)).getText().toString());
    }

    @Test
    public void aPhotoOpensTheViewerAtItsPosition() {
        Activity details = openDetails(null, ToursListScreensTest.TEOTIHUACAN);
        RecyclerView photos = details.findViewById(R.id.rvImages);
        assertEquals(2, photos.getAdapter().getItemCount()); // the first user photo is skipped
        // Tapping the thumbnail at adapter position 1 must open the viewer on page 1 of the same
        // image list.
        row(photos, 1).performClick();
        ImageViewerActivity viewer = (ImageViewerActivity) startNext(details);
        ViewPager pager = viewer.findViewById(R.id.pager_image_viewer);
        assertEquals(1, pager.getCurrentItem());
        // The viewer receives the URLs as a serializable ArrayList extra; the cast and copy give a
        // List to compare with Arrays.asList.
        assertEquals(Arrays.asList(server.baseUrl() + "images/mx101-b.png", server.baseUrl() + "images/mx101-c.png"),
                new ArrayList<>((ArrayList<?>) viewer.getIntent().getSerializableExtra("images")));
    }

    @Test
    public void bookNowOpensTheTourUrlAddingTheMissingScheme() {
        // This tour is reached through a text search, which gives the grid a new adapter before
        // the tap.
        Activity details = openDetails("street", "Street Food Tour in the Historic Center");
        details.findViewById(R.id.attraction_detail_book_now).performClick();
        WebViewActivity web = (WebViewActivity) startNext(details);
        assertEquals("http://booking.example/tours/MX201", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aGygTourOpensThePartnerPage() {
        NodoAct nodo = ToursListScreensTest.openToursTab();
        RecyclerView.Adapter<?> old = grid(nodo).getAdapter();
        search(nodo.findViewById(R.id.etSearchTours), "xochimilco");
        ToursListScreensTest.awaitNewTitles(grid(nodo), old);
        // Tapping a gyg tour starts ToursWebViewActivity instead of the details screen, so
        // startNext is cast to it.
        tap(grid(nodo), "Xochimilco Floating Gardens Boat Party");
        ToursWebViewActivity web = (ToursWebViewActivity) startNext(nodo);
        // The web screen's title is the partner's tour name, which differs from the title shown in
        // the grid.
        assertEquals("Xochimilco Boat Party", text(web, R.id.tvTitle));
        assertEquals("https://www.getyourguide.example/mexico-city-l123/xochimilco-boat-party-t4567/",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aTourWhoseRatingIsNotANumberShowsWithoutStars() throws Exception {
        // The screen is first loaded normally, then setValues is called directly with a hand-built
        // body keyed by the language "en".
        AttractionDetailsActivity details = (AttractionDetailsActivity) openDetails(null, ToursListScreensTest.TEOTIHUACAN);
        // An empty rating string is not a number, yet the title must still show and the rating bar
        // becomes INVISIBLE, keeping its space in the layout.
        details.setValues(new JSONObject().put("en", new JSONObject().put("title", "Tour").put("city", "Mexico City")
                .put("priceFormatted", "$1").put("shortDescription", "").put("rating", "").put("reviewCount", "0")));
        assertEquals("Tour", text(details, R.id.attraction_detail_name));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.ratingBar).getVisibility());
    }

    /** A link the page follows is loaded once, by the client itself. */
    @Test
    public void bothWebScreensLoadAFollowedLinkOnce() {
        // The two web activities are checked with the same steps, each built with only a url
        // extra.
        for (Class<? extends Activity> type : Arrays.asList(ToursWebViewActivity.class, WebViewActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", "https://booking.example/a");
            WebView web = Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.webView);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Returning true tells the WebView not to load the link itself, so the client must
            // have loaded it; the last loaded URL is then the followed link, loaded once.
            assertTrue(type.getSimpleName(), client.shouldOverrideUrlLoading(web, "https://booking.example/b"));
            assertEquals("https://booking.example/b", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void aHotelPageClosedBeforeItsSignInPromptShowsLeavesItUnshown() {
        // With isHotel set, the finished page is what leads to the sign-in prompt checked at the
        // end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToursWebViewActivity.class)
                .putExtra("url", "https://hotels.example/deals").putExtra("isHotel", true);
        ActivityController<ToursWebViewActivity> controller = Robolectric.buildActivity(ToursWebViewActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.webView);
        // Robolectric does not load pages, so onPageFinished is called on the client by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://hotels.example/deals");
        // The activity is destroyed before the looper runs, so anything the finished page
        // scheduled comes due after destroy.
        controller.pause().stop().destroy();
        // idleFor moves the looper's clock five seconds ahead and runs the delayed posts due in
        // that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The destroyed activity's views are still readable through the controller, and the prompt
        // layout must have stayed GONE.
        assertEquals(View.GONE, controller.get().findViewById(R.id.llSigninLayout).getVisibility());
    }
}
