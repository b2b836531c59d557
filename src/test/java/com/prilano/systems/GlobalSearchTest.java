/*
 * Robolectric tests of GlobalSearchActivity as NodoAct's Search tab reaches it. setUp launches the
 * app through HomeTest, taps the tab and builds the search activity from the intent the tab
 * started. type submits a word through the keyboard search action and waits until the server has
 * received a free-text request for that word. group and grid read one result group row and its
 * inner list. The tests check which groups appear for a word, where tapping an item leads, what
 * shows when nothing matches or the tours request fails, and that a place picture absent from the
 * bundled assets is requested from the thumbnail service.
 */
package com.prilano.systems;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.views.GlobalSearch.GlobalSearchActivity;
import com.prilano.systems.views.GlobalSearch.adapter.SearchPOIListAdapter;
import com.prilano.systems.views.GlobalSearch.adapter.SearchPoiPagerAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.ThirdAct.ContenidoAct;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as NodoAct's Search tab opens it, on the bundled guide and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    private GlobalSearchActivity search;

    @Before
    public void setUp() {
        TestHost.start();
        NodoAct nodo = HomeTest.launch(new HashMap<>());
        nodo.findViewById(R.id.tabSearch).performClick();
        // nextStarted also asserts that the tab started GlobalSearchActivity. The activity is then
        // built from that very intent, so any extras the tab set reach the screen.
        Intent intent = HomeTest.nextStarted(nodo, GlobalSearchActivity.class);
        search = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
    }

    private void type(String word) {
        EditText etSearch = search.findViewById(R.id.etSearch);
        etSearch.setText(word);
        // Runs the same path as pressing the keyboard's search key.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The tours group fills when the server's free-text answer arrives.
        assertTrue(TestHost.waitUntil(() -> TestHost.server().requests().stream()
                .anyMatch(r -> r.uri.endsWith("/freetext") && r.json().get("text").getAsString().equals(word)), 10000));
        // Seeing the request logged does not mean its response has been handled, so the main
        // thread gets time to bind the tours answer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Group row i of the results: its heading visibility and its inner grid. */
    private View group(int i) {
        RecyclerView rvSearch = search.findViewById(R.id.rvSearch);
        // findViewByPosition returns null for a row that is not laid out, so the list scrolls to
        // it first and idles to let layout happen.
        rvSearch.scrollToPosition(i);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return rvSearch.getLayoutManager().findViewByPosition(i);
    }

    private static RecyclerView grid(View group) {
        return group.findViewById(R.id.rvList);
    }

    private Intent tap(int group, int item, Class<?> expected) {
        RecyclerView grid = grid(group(group));
        grid.getLayoutManager().findViewByPosition(item).performClick();
        // Fails unless the tap started an activity of the expected class, and returns its intent
        // for checking extras.
        return HomeTest.nextStarted(search, expected);
    }

    @Test
    public void wordMatchingTourPlaceAndTileMapShowsEachGroupAndOpensIt() {
        type("me");
        // Groups with matches: tours, places, tile maps (no point of interest matches).
        assertTrue(TestHost.waitUntil(() -> grid(group(0)).getAdapter() != null && grid(group(0)).getAdapter().getItemCount() == 1, 5000));
        assertEquals(View.VISIBLE, group(0).findViewById(R.id.linToursHeader).getVisibility());
        assertEquals("Mezcal and Tequila Tasting", ((TextView) grid(group(0)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.attraction_name)).getText().toString());
        assertEquals(2, grid(group(1)).getAdapter().getItemCount());
        assertEquals(1, grid(group(2)).getAdapter().getItemCount());

        // A tour opens details by its code. A place opens ContenidoAct with its node path. A tile
        // map opens ImageViewerActivity with a one-image list and position "0" as a String.
        assertEquals("MX202", tap(0, 0, AttractionDetailsActivity.class).getStringExtra("id"));
        Intent place = tap(1, 0, ContenidoAct.class);
        assertEquals("mexico-city/historic-centre/", place.getStringExtra("rutaNodoAMostrar"));
        Intent map = tap(2, 0, ImageViewerActivity.class);
        assertEquals(new ArrayList<>(Collections.singletonList("file:///android_asset/maps/cdmx/metro.jpg")),
                map.getSerializableExtra("images"));
        assertEquals("0", map.getStringExtra("pos"));
    }

    /**
     * Each group row on screen: its heading when shown, "spinner" while its progress bar shows;
     * read once no spinner shows, or after 5 s (the tours answer comes on another thread).
     */
    private List<String> shown() {
        RecyclerView rvSearch = search.findViewById(R.id.rvSearch);
        List<String> rows = new ArrayList<>();
        // The wait's result is ignored. After 5 s the rows are returned even if a spinner still
        // shows, so the caller's assertion reports it.
        TestHost.waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            rows.clear();
            for (int i = 0; i < rvSearch.getChildCount(); i++) {
                View row = rvSearch.getChildAt(i);
                if (row.findViewById(R.id.progressBarTours).isShown()) rows.add("spinner");
                if (row.findViewById(R.id.linToursHeader).isShown()) {
                    rows.add(((TextView) row.findViewById(R.id.TvToursHeading)).getText().toString());
                }
            }
            return !rows.contains("spinner");
        }, 5000);
        return rows;
    }

    @Test
    public void wordMatchingNothingShowsNoResults() {
        type("zzqx");
        assertEquals(Collections.emptyList(), shown());
    }

    @Test
    public void failedTourSearchLeavesOnlyTheMatchingPlaces() {
        // The API host is pointed at a path the server does not serve, so the tour search fails
        // while places still match locally.
        Constants.API_HOST = TestHost.server().baseUrl() + "missing/";
        type("market");
        assertEquals(Collections.singletonList("Places"), shown());
    }

    /** With the bundled guide, a place picture missing from its assets comes from the thumbnail service. */
    @Test
    public void aPlacePictureMissingFromTheBundledAssetsIsDownloaded() {
        List<DatabaseImageModel> templo = Collections.singletonList(new DatabaseImageModel("Templo Mayor", "6", "templo.jpg", "Templo"));
        SearchPOIListAdapter grid = new SearchPOIListAdapter(search, "grid", templo);
        // A holder is bound directly, outside the screen, so only the adapter's picture loading
        // runs. bindViewHolder must follow createViewHolder on the same holder.
        grid.bindViewHolder(grid.createViewHolder(search.findViewById(R.id.rvSearch), 0), 0);
        new SearchPoiPagerAdapter(search, "pager", templo).instantiateItem(new FrameLayout(search), 0);
        // The expected URL is built from each adapter's prefix argument, the id "6" and the file
        // name, so each adapter is checked under its own prefix.
        for (String prefix : new String[]{"grid", "pager"}) {
            assertTrue(prefix, TestHost.waitUntil(() -> TestHost.server().requests().stream()
                    .anyMatch(r -> r.uri.equals("/v1/thumbnails/" + prefix + "/6/templo.jpg")), 5000));
        }
    }
}
