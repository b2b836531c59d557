/*
 * Drives the tours tab of NodoAct and SeeAllToursActivity under Robolectric against the local
 * ToursServer, checking shown titles and logged requests. Its static helpers are shared with
 * TourDetailsScreensTest: openToursTab and showToursTab click the tab and wait for a fresh
 * non-empty adapter, titles and row bind holders directly, tap and pickFromPopup click bound rows,
 * and calls and lastCall filter the request log by URI substring. The screens set a new adapter
 * per answer, so each change is awaited by adapter identity. Tests change global Constants and
 * connectivity and restore them in tearDown, finally blocks or TestHost.start.
 */
package com.prilano.systems;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Home.adapter.ToursListAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import toursapi.ToursServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tour lists as the app shows them (tours tab of the main screen, "see all" screen) against the
 * stand-in tours server: sort, category, text search, the 24-hour cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ToursListScreensTest {

    /**
     * English titles of the Day Trips tours, kept here because several tests assert their order.
     */
    static final String TEOTIHUACAN = "Teotihuacan Pyramids Early Access", PUEBLA = "Puebla and Cholula Day Trip",
            TAXCO = "Taxco Silver Town Day Trip", TOLANTONGO = "Grutas Tolantongo Hot Springs";

    private ToursServer server;

    @Before
    public void setUp() {
        server = TestHost.start();
        // Every test starts on the v3 paths with no home tours rows; hostDefaults is static so the
        // details tests apply the same defaults.
        hostDefaults();
    }

    @After
    public void tearDown() {
        // VIATORV3 is a static field, so it is set back after each test and a test that turns it
        // off does not carry the v2 paths into the next one.
        Constants.VIATORV3 = true;
    }

    /** The main screen without its home tours rows, so the request log holds only the screen's own calls. */
    static void hostDefaults() {
        Constants.VIATORV3 = true;
        // With this flag false the main screen does not request its home tours rows, so calls and
        // lastCall see only the tours tab's requests.
        Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "is_displaying_home_tours", false);
    }

    static NodoAct openToursTab() {
        // setup() takes the activity to resumed before the tab is clicked.
        NodoAct nodo = Robolectric.buildActivity(NodoAct.class).setup().get();
        showToursTab(nodo);
        return nodo;
    }

    static void showToursTab(NodoAct nodo) {
        // Records the adapter in place before the click, or null when the grid or its adapter does
        // not exist yet.
        RecyclerView.Adapter<?> before = grid(nodo) == null ? null : grid(nodo).getAdapter();
        nodo.findViewById(R.id.tabTours).performClick();
        // The tab counts as shown only with an adapter that is new and has rows, so a repeat call
        // waits for the answer to this click, not the list already shown.
        assertTrue("tour grid shown", TestHost.waitUntil(() -> grid(nodo) != null && grid(nodo).getAdapter() != null
                && grid(nodo).getAdapter() != before && grid(nodo).getAdapter().getItemCount() > 0, 10000));
    }

    static RecyclerView grid(Activity a) {
        // Returns null when the activity has no view with this id, such as before the tours
        // fragment is shown.
        return a.findViewById(R.id.frag_attractions_list);
    }

    /** Waits for the list to get a new adapter (the screens set one per answer), returns its titles. */
    static List<String> awaitNewTitles(RecyclerView list, RecyclerView.Adapter<?> old) {
        // Only identity is compared; passing null waits for the first adapter, as for a list not
        // yet filled.
        assertTrue("list refreshed", TestHost.waitUntil(() -> list.getAdapter() != old, 10000));
        return titles(list);
    }

    /** Binds every row of the list as the RecyclerView would and returns the shown tour titles. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Rows are bound through the adapter instead of read from laid-out children, so rows off
        // screen count too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.attraction_name);
            // A row whose layout has no attraction_name view adds nothing, so the result can be
            // shorter than the item count.
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder for the position's view type, bound as RecyclerView would bind it; the view
        // is not attached to the list, but the listeners set while binding work.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps the row of the list showing this title (as a finger would after the row was bound). */
    static void tap(RecyclerView list, String title) {
        // The title's index in titles is used as the adapter position to bind and click.
        int i = titles(list).indexOf(title);
        assertTrue(title + " listed", i >= 0);
        row(list, i).performClick();
    }

    /** Picks a row of the popup the screen just opened (category or sort). */
    static void pickFromPopup(int position) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the latest PopupWindow shown, so this must follow the click that
        // opened the popup; its content holds the option list rvList.
        RecyclerView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rvList);
        // Positions count from 0 in the popup's option order.
        row(rows, position).performClick();
    }

    static void search(EditText box, String text) {
        box.setText(text);
        // Fires the search IME action as the keyboard's search key would, so the screen's
        // editor-action listener starts the query with the text just set.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static List<ToursServer.Request> calls(ToursServer server, String path) {
        List<ToursServer.Request> out = new ArrayList<>();
        // Substring match in logged order, so "/products" catches every version and language of
        // the products call.
        for (ToursServer.Request r : server.requests()) if (r.uri.contains(path)) out.add(r);
        return out;
    }

    static ToursServer.Request lastCall(ToursServer server, String path) {
        List<ToursServer.Request> c = calls(server, path);
        // The newest match; with no match, get(-1) throws IndexOutOfBoundsException.
        return c.get(c.size() - 1);
    }

    @Test
    public void changingTheSortReordersTheGrid() {
        NodoAct nodo = openToursTab();
        // v3: the first category (Day Trips) is chosen, sorted by rating, high first.
        assertEquals(Arrays.asList(TOLANTONGO, TEOTIHUACAN, PUEBLA, TAXCO), titles(grid(nodo)));

        // Kept so the reply to the sort pick is recognised by its new adapter.
        RecyclerView.Adapter<?> old = grid(nodo).getAdapter();
        nodo.findViewById(R.id.linSort).performClick();
        pickFromPopup(1); // price, low to high
        assertEquals(Arrays.asList(TEOTIHUACAN, TAXCO, PUEBLA, TOLANTONGO), awaitNewTitles(grid(nodo), old));
        assertEquals("Price: Low to High", ((TextView) nodo.findViewById(R.id.txtSortType)).getText().toString());
        // sortOrder in the newest v3 products request's JSON body carries the chosen sort.
        assertEquals("PRICE_FROM_A", lastCall(server, "/v3/en/products").json().get("sortOrder").getAsString());
    }

    @Test
    public void aCategoryNarrowsTheGrid() {
        Constants.VIATORV3 = false; // v2 starts on "All Types"
        NodoAct nodo = openToursTab();
        // v2 starts on All Types, so the grid shows all ten tours.
        assertEquals(10, titles(grid(nodo)).size());

        RecyclerView.Adapter<?> old = grid(nodo).getAdapter();
        nodo.findViewById(R.id.linCategoryType).performClick();
        pickFromPopup(3); // All Types, Day Trips, Food Tours, Museums
        assertEquals(Arrays.asList("National Museum of Anthropology Guided Tour", "Frida Kahlo Museum Skip the Line",
                "Chapultepec Castle and Park Walk"), awaitNewTitles(grid(nodo), old));
        assertEquals("Museums", ((TextView) nodo.findViewById(R.id.txtCategoryType)).getText().toString());
        // Museums is sent as catId 13 in a v2 request whose URI contains the fix=true query.
        assertEquals(13, lastCall(server, "/v2/en/products?fix=true").json().get("catId").getAsInt());
    }

    @Test
    public void aTextSearchShowsItsMatches() {
        NodoAct nodo = openToursTab();
        RecyclerView.Adapter<?> old = grid(nodo).getAdapter();
        search(nodo.findViewById(R.id.etSearchTours), "museum");
        assertEquals(Arrays.asList("National Museum of Anthropology Guided Tour", "Frida Kahlo Museum Skip the Line"),
                awaitNewTitles(grid(nodo), old));
        // A text search goes to the freetext endpoint with the typed text in the JSON body.
        assertEquals("museum", lastCall(server, "/v3/en/freetext").json().get("text").getAsString());
    }

    @Test
    public void seeAllKeepsItsCategoryOnSortAndShowsNoResultsForAnEmptySearch() {
        // Opened as the details screen opens it: "see all" of the tour's category.
        NodoAct nodo = openToursTab();
        tap(grid(nodo), TEOTIHUACAN);
        Activity details = TourDetailsScreensTest.startNext(nodo);
        // Gives the details screen up to 10 seconds to hide its progress bar before see all is
        // tapped; the result is not asserted.
        TestHost.waitUntil(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
        details.findViewById(R.id.TvToursSeeAll).performClick();
        // Built with the intent the details screen sent, so see all opens on the tour's category.
        SeeAllToursActivity seeAll = (SeeAllToursActivity) TourDetailsScreensTest.startNext(details);
        RecyclerView list = seeAll.findViewById(R.id.rvToursList);
        // Day Trips, most popular first.
        assertEquals(Arrays.asList(TEOTIHUACAN, PUEBLA, TOLANTONGO, TAXCO), awaitNewTitles(list, null));

        RecyclerView.Adapter<?> old = list.getAdapter();
        seeAll.findViewById(R.id.linSort).performClick();
        pickFromPopup(2); // price, high to low: still Day Trips only
        assertEquals(Arrays.asList(TOLANTONGO, PUEBLA, TAXCO, TEOTIHUACAN), awaitNewTitles(list, old));
        // catId goes as the string "11" in see all's products request, so the category holds
        // across the sort change.
        assertEquals("11", lastCall(server, "/products").json().get("catId").getAsString());

        old = list.getAdapter();
        search(seeAll.findViewById(R.id.search_city_edit_text), "zzz");
        // A search with no match still sets an adapter, with zero items, and the no-results text
        // becomes visible.
        assertEquals(0, awaitNewTitles(list, old).size());
        assertEquals(View.VISIBLE, seeAll.findViewById(R.id.txtNoSearchFound).getVisibility());
    }

    @Test
    public void aCachedListIsShownOfflineWithin24HoursAndRefetchedAfter() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        NodoAct nodo = openToursTab();
        // Products requests made while opening the tab online, the baseline for the offline and
        // refetch checks.
        int fetched = calls(server, "/products").size();

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Null active network info is what the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // showToursTab needs a new adapter, so the list is drawn again without a network; the
        // unchanged count shows it came from the cache.
        showToursTab(nodo);
        assertEquals(Arrays.asList(TOLANTONGO, TEOTIHUACAN, PUEBLA, TAXCO), titles(grid(nodo)));
        assertEquals(fetched, calls(server, "/products").size());

        // 25 hours later, online again.
        SharedPreferences prefs = ctx.getSharedPreferences("etips_prefs", Context.MODE_PRIVATE);
        // Same pattern as the stored dateTime values; 25 hours back from, say, 10:00 gives 09:00
        // the previous day, past the 24-hour limit.
        String dayBefore = new SimpleDateFormat("d MMM yyyy, HH:mm").format(new Date(System.currentTimeMillis() - 25 * 3600_000L));
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Each preference whose text contains a "dateTime" key is taken as a cached list and
            // rewritten with the older time; other values are left as they are.
            if (String.valueOf(e.getValue()).contains("\"dateTime\"")) {
                prefs.edit().putString(e.getKey(), new JSONObject((String) e.getValue()).put("dateTime", dayBefore).toString()).commit();
            }
        }
        shadowOf(cm).setActiveNetworkInfo(online);
        showToursTab(nodo);
        // Back online with the cache expired, showing the tab again must add products requests
        // beyond the baseline.
        assertTrue("list refetched", TestHost.waitUntil(() -> calls(server, "/products").size() > fetched, 10000));
    }

    static SeeAllToursActivity openSeeAll() {
        // Opens see all directly on Day Trips, category 11, without going through the details
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeAllToursActivity.class)
                .putExtra("categoryId", 11).putExtra("categoryName", "Day Trips");
        return Robolectric.buildActivity(SeeAllToursActivity.class, intent).setup().get();
    }

    /** Runs the main looper, its clock included, until the latest dialog is closed. */
    static boolean dialogClosed() {
        return TestHost.waitUntil(() -> {
            // Moves the looper clock 300 ms per check so delayed dismissals run; a dialog must
            // have been shown, since getLatestDialog is used without a null check.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            return !ShadowDialog.getLatestDialog().isShowing();
        }, 10000);
    }

    static View toursProgress(NodoAct nodo) {
        // The tab's spinner is in the fragment held by fragmentContainer, not in the activity's
        // own layout, and the fragment must already have a view.
        return nodo.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.progressBar);
    }

    @Test
    public void seeAllOfflineStillTakesASearchAndACategoryPick() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline before the screen is built; the finally block restores the saved network info
        // even when an assertion fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            SeeAllToursActivity seeAll = openSeeAll();
            RecyclerView list = seeAll.findViewById(R.id.rvToursList);
            search(seeAll.findViewById(R.id.search_city_edit_text), "museum");
            // Even offline the search answers with a new adapter holding two titles.
            assertEquals(2, awaitNewTitles(list, list.getAdapter()).size());
            RecyclerView.Adapter<?> found = list.getAdapter();
            seeAll.findViewById(R.id.linCategoryType).performClick();
            pickFromPopup(0); // All Types: no categories were loaded
            assertEquals("All Types", ((TextView) seeAll.findViewById(R.id.txtCategoryType)).getText().toString());
            assertEquals(10, awaitNewTitles(list, found).size());
            // The progress dialog opened by the category pick must close too.
            assertTrue(dialogClosed());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void seeAllClosesItsProgressDialogWhenCategoriesFailOrAreEmpty() {
        String city = Constants.prefix_name;
        // API_HOST under missing/ is the failing case, so the category request errors.
        Constants.API_HOST = server.baseUrl() + "missing/";
        openSeeAll();
        assertTrue("closed on error", dialogClosed());
        // Puts Constants' URLs back on the server's base before the empty-categories case.
        TestHost.start();
        // An unknown city prefix is the no-categories case; the finally restores the saved prefix.
        Constants.prefix_name = "nowhere";
        try {
            openSeeAll();
            assertTrue("closed on no categories", dialogClosed());
        } finally {
            Constants.prefix_name = city;
        }
    }

    @Test
    public void toursTabEndsItsSpinnerWhenCategoriesFailOrAreEmptyAndShowsNoTours() {
        String city = Constants.prefix_name;
        Constants.API_HOST = server.baseUrl() + "missing/";
        NodoAct failed = Robolectric.buildActivity(NodoAct.class).setup().get();
        failed.findViewById(R.id.tabTours).performClick();
        // On failure only the spinner's end is awaited, not a grid.
        assertTrue("spinner ends on error", TestHost.waitUntil(() -> toursProgress(failed).getVisibility() == View.GONE, 10000));
        TestHost.start();
        Constants.prefix_name = "nowhere";
        try {
            NodoAct nodo = Robolectric.buildActivity(NodoAct.class).setup().get();
            nodo.findViewById(R.id.tabTours).performClick();
            assertTrue("spinner ends", TestHost.waitUntil(() -> toursProgress(nodo).getVisibility() == View.GONE, 10000));
            // With no categories the grid still gets an adapter, with zero items.
            assertEquals(0, grid(nodo).getAdapter().getItemCount());
        } finally {
            Constants.prefix_name = city;
        }
    }

    @Test
    public void aFailedTourListAfterASortPickClosesTheProgressDialog() {
        NodoAct nodo = openToursTab();
        // Changed after the tab loaded, so only the sort pick's request goes to the failing base.
        Constants.API_HOST = server.baseUrl() + "missing/";
        nodo.findViewById(R.id.linSort).performClick();
        pickFromPopup(1);
        assertTrue(dialogClosed());
    }

    @Test
    public void aListArrivingAfterTheSortChangedAgainIsCachedUnderItsOwnSort() {
        NodoAct nodo = openToursTab();
        List<String> byRating = titles(grid(nodo));
        nodo.findViewById(R.id.linSort).performClick();
        pickFromPopup(1); // price, low to high: asked for, not yet shown
        nodo.findViewById(R.id.linSort).performClick();
        pickFromPopup(3); // back to rating, from the cache
        // Rating is served from the cache at once, so this adapter is already current while the
        // price request is still out.
        RecyclerView.Adapter<?> cached = grid(nodo).getAdapter();
        // The late price answer replaces the adapter, then showToursTab waits for yet another one.
        awaitNewTitles(grid(nodo), cached); // the price answer arrives
        showToursTab(nodo);
        // The rating order comes back only if the late price answer was cached under the price
        // sort and did not overwrite the rating list.
        assertEquals(byRating, titles(grid(nodo)));
    }

    @Test
    public void aRecycledRowWithoutTitleKeepsNothingOfTheRowBefore() {
        // A bare Activity hosts the adapter so rows are bound outside any app screen.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson leaves MX2's missing title null, giving one row with a title and one without.
        ToursListAdapter adapter = new ToursListAdapter(a, Arrays.asList(new Gson().fromJson(
                "[{\"code\":\"MX1\",\"title\":\"Tour\"},{\"code\":\"MX2\"}]", Datum[].class)), "11", "Day Trips");
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new GridLayoutManager(a, 2));
        // One holder is bound to both positions in turn, as when RecyclerView recycles a row.
        ToursListAdapter.MyViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // The second bind must clear the title to empty, not keep "Tour" from the first row.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.attraction_name)).getText().toString());
        holder.itemView.performClick();
        // The click must use the item bound last, so the started activity gets id MX2.
        assertEquals("MX2", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
    }
}
