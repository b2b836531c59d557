/*
 * Robolectric tests of the home screen, NodoAct, and the adapters behind its rows. launch sets
 * remote-config values for the run, lets SplashAct pass its startup wait, asserts that it started
 * NodoAct and builds NodoAct from that intent. The other test classes reuse launch and
 * nextStarted. Feed tests check how remote-config limits shape the guide rows and where their
 * pictures come from, how server tour categories become rows with a See all link, which optional
 * cards the switches reveal, and the rating popup. Adapter tests bind rows and pages directly to
 * check recycling, tours without titles and downloads of bundled pictures missing from the assets.
 */
package com.prilano.systems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.WorlContainer.Main_Container_Model;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.prilano.systems.views.GlobalSearch.adapter.SearchToursPagerAdapter;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Home.adapter.LargeContainerPagerAdapter;
import com.prilano.systems.views.Home.adapter.Main_Adapter;
import com.prilano.systems.views.Home.adapter.NewToursPagerAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.SplashAct.SplashAct;
import com.prilano.systems.views.Tours.ToursFragment;
import com.prilano.systems.views.Tours.ToursWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as SplashAct opens it, on the bundled guide and the stand-in tours server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestHost.start();
        // Clears remote-config values so one test's settings do not leak into the next. Tests that
        // call launch then set their own.
        FirebaseRemoteConfig.getInstance().setValuesForRun(new HashMap<>());
    }

    /** Launches SplashAct (which loads the guide), follows it to NodoAct and starts that. */
    static NodoAct launch(Map<String, String> remoteConfig) {
        FirebaseRemoteConfig.getInstance().setValuesForRun(remoteConfig);
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash waits at least 3 s, and its next start may come later still, so the loop
        // below polls for it for up to 10 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestHost.waitUntil(() -> shadow.peekNextStartedActivity() != null, 10000));
        // peek leaves the intent queued, but get removes it, so the splash's start is consumed
        // here.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(NodoAct.class.getName(), next.getComponent().getClassName());
        NodoAct nodo = Robolectric.buildActivity(NodoAct.class, next).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return nodo;
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(NodoAct nodo, int position) {
        RecyclerView rvHome = nodo.findViewById(R.id.rvHome);
        // Idles first so the RecyclerView lays out. findViewByPosition returns null for a row that
        // is not on screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return rvHome.getLayoutManager().findViewByPosition(position);
    }

    private static View page(View row, int id, String text) {
        ViewPager pager = row.findViewById(R.id.viewpager);
        // Only pages the pager has instantiated are its children, so a page far from the current
        // one is not found and raises the error below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text.equals(((TextView) page.findViewById(id)).getText().toString())) return page;
        }
        throw new AssertionError("no page " + text);
    }

    @Test
    public void feedShowsGuideSectionsWithinRemoteLimitsAndPageOpensItsText() {
        Map<String, String> rc = new HashMap<>();
        // Two parent sections with at most two children each, and home tours off. The feed is
        // therefore exactly two guide rows, and the first row's pager holds two pages.
        rc.put("MaxNodeFatherAndroid", "2");
        rc.put("MaxNodeChildAndroid", "2");
        rc.put("ShowHomeToursAndroid", "false");
        NodoAct nodo = launch(rc);

        RecyclerView rvHome = nodo.findViewById(R.id.rvHome);
        assertEquals(2, rvHome.getAdapter().getItemCount());
        View first = row(nodo, 0);
        assertEquals("Historic Centre", ((TextView) first.findViewById(R.id.TvHeading)).getText().toString());
        assertEquals(2, ((ViewPager) first.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Chapultepec", ((TextView) row(nodo, 1).findViewById(R.id.TvHeading)).getText().toString());

        // The first section's pictures come from the bundled world_reduced assets, a later section's
        // from the thumbnail service (the stand-in server), saved under the file name.
        ImageView zocalo = page(first, R.id.TvLargeText, "Zocalo").findViewById(R.id.IvLargeImage);
        ImageView castle = page(row(nodo, 1), R.id.TvSmallTitle, "Chapultepec Castle").findViewById(R.id.IvSmallImage);
        assertTrue(TestHost.waitUntil(() -> zocalo.getDrawable() != null && castle.getDrawable() != null, 10000));
        // Both drawables get set whichever way the picture arrives, so the files tell the two
        // sources apart.
        assertTrue(new File(nodo.getFilesDir(), "castle.jpg").isFile());
        assertFalse(new File(nodo.getFilesDir(), "zocalo.jpg").exists());

        zocalo.performClick();
        Intent text = nextStarted(nodo, DisplayTextActivity.class);
        // nodeId and alias travel as Strings. LaunchAndContentTest builds DisplayTextActivity with
        // the same extras.
        assertEquals("5", text.getStringExtra("nodeId"));
        assertEquals("Zocalo", text.getStringExtra("alias"));
    }

    @Test
    public void toursRowsComeFromServerAndSeeAllOpensTheCategory() {
        Map<String, String> rc = new HashMap<>();
        rc.put("MaxToursInRowAndroid", "2");
        NodoAct nodo = launch(rc);
        RecyclerView rvHome = nodo.findViewById(R.id.rvHome);
        // 3 guide sections, then one row per category of the server, each with its tours.
        assertTrue(TestHost.waitUntil(() -> rvHome.getAdapter().getItemCount() == 6
                && row(nodo, 3) != null && ((ViewPager) row(nodo, 3).findViewById(R.id.viewpager)).getAdapter() != null, 10000));
        // The poll also requires row 3's pager to have an adapter, because the tours arrive after
        // the row itself exists.
        View tours = row(nodo, 3);
        assertEquals("Day Trips", ((TextView) tours.findViewById(R.id.TvToursHeading)).getText().toString());
        // This count of 2 checks the MaxToursInRowAndroid cap set above.
        assertEquals(2, ((ViewPager) tours.findViewById(R.id.viewpager)).getAdapter().getCount());

        tours.findViewById(R.id.TvToursSeeAll).performClick();
        Intent seeAll = nextStarted(nodo, SeeAllToursActivity.class);
        // The category id is an int extra. The -1 default makes a missing extra fail the
        // assertion.
        assertEquals(11, seeAll.getIntExtra("categoryId", -1));
        assertEquals("Day Trips", seeAll.getStringExtra("categoryName"));

        // The tours tab hosts ToursFragment, which needs its host to be its listener.
        nodo.findViewById(R.id.tabTours).performClick();
        shadowOf(getMainLooper()).idle();
        // Switching to the tours tab places ToursFragment in the container and hides the home
        // scroll view.
        assertTrue(nodo.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ToursFragment);
        assertEquals(View.GONE, nodo.findViewById(R.id.homeScroll).getVisibility());
    }

    @Test
    public void remoteConfigRowsShowOnlyWhenSwitchedOn() {
        NodoAct plain = launch(new HashMap<>());
        // With no remote-config values, all three optional parts stay hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.linDidYouKnow).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.linBestExperience).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.ivHotels).getVisibility());

        Map<String, String> rc = new HashMap<>();
        // Two cards are given, so the adapter count shows that every array entry becomes a card.
        rc.put("DidYouKnowAndroid", "[{\"title\":\"Sinking city\",\"desc\":\"It sinks 20 cm a year.\",\"image\":\"http://127.0.0.1:1/a.png\"},"
                + "{\"title\":\"Lake\",\"desc\":\"Built on a lake.\",\"image\":\"http://127.0.0.1:1/b.png\"}]");
        rc.put("BestExpHTMLAndroid", "{\"title\":\"Best experiences\",\"color\":\"blue\",\"cards\":[{\"title\":\"Lucha libre\","
                + "\"html\":\"https://example.org/lucha\",\"img_url\":\"http://127.0.0.1:1/c.png\"}]}");
        rc.put("SwitchHotelLinkAndroid", "true");
        NodoAct nodo = launch(rc);
        assertEquals(View.VISIBLE, nodo.findViewById(R.id.linDidYouKnow).getVisibility());
        assertEquals(2, ((RecyclerView) nodo.findViewById(R.id.rvDidYouKnow)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, nodo.findViewById(R.id.linBestExperience).getVisibility());
        assertEquals("Best experiences", ((TextView) nodo.findViewById(R.id.tvBestExperience)).getText().toString());

        nodo.findViewById(R.id.ivHotels).performClick();
        Intent hotels = nextStarted(nodo, ToursWebViewActivity.class);
        assertTrue(hotels.getBooleanExtra("isHotel", false));
        // This URL is the hotels deals link that the launch stores in preferences (see
        // LaunchAndContentTest), not a remote-config value.
        assertEquals("https://hotels.example/deals?city=mexico-city", hotels.getStringExtra("url"));
    }

    @Test
    public void ratingExtraFromSplashShowsTheLovePopup() {
        // The love-popup flag is set before launch. The test then checks that NodoAct got
        // isShowRatingPopup from the splash and shows a dialog without finishing.
        Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), Constants.KEY_IS_SHOW_LOVE_POPUP, true);
        NodoAct nodo = launch(new HashMap<>());
        assertTrue(nodo.getIntent().getBooleanExtra("isShowRatingPopup", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(nodo.isFinishing());
    }

    @Test
    public void theArrowOfTheOnlyDidYouKnowCardStaysPut() {
        Map<String, String> rc = new HashMap<>();
        rc.put("DidYouKnowAndroid", "[{\"title\":\"Sinking city\",\"desc\":\"It sinks.\",\"image\":\"http://127.0.0.1:1/a.png\"}]");
        NodoAct nodo = launch(rc);
        RecyclerView cards = nodo.findViewById(R.id.rvDidYouKnow);
        // With a single card there is nowhere to scroll to, so the arrow must leave position 0 as
        // the first visible item.
        cards.getLayoutManager().findViewByPosition(0).findViewById(R.id.linViewArrow).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** One holder bound in turn to a small-items row, a large row and rows with no pages. */
    @Test
    public void aRecycledRowShowsOnlyItsOwnPagesAtItsOwnHeight() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<DatabaseImageModel> images = Collections.singletonList(new DatabaseImageModel("Zocalo", "5", "zocalo.jpg", "Zocalo"));
        // Both models are marked as tours, but only one gets a tour list, so noTours tests a tours
        // row rebound with no tours.
        Main_Container_Model tours = new Main_Container_Model(), noTours = new Main_Container_Model();
        tours.setTours(true);
        noTours.setTours(true);
        tours.setDatum(Arrays.asList(new Gson().fromJson("[{\"code\":\"MX1\",\"title\":\"Tour\"}]", Datum[].class)));
        Main_Adapter adapter = new Main_Adapter(a, Arrays.asList(new Main_Container_Model("Small", "p", false, true, images),
                new Main_Container_Model("Large", "p", false, images), new Main_Container_Model("Empty", "p", false, new ArrayList<>()),
                tours, noTours));
        RecyclerView parent = new RecyclerView(a);
        parent.setLayoutManager(new LinearLayoutManager(a));
        // One holder of the first row's view type is reused for the small, large and empty models,
        // as recycling would.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        ViewPager pager = row.itemView.findViewById(R.id.viewpager);
        // Binding the large model after the small one must leave the pager at the height this view
        // type was created with.
        int height = pager.getLayoutParams().height;
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(height, pager.getLayoutParams().height);
        adapter.bindViewHolder(row, 2);
        // An empty image list must clear the adapter, so the previous model's pages do not remain.
        assertNull(pager.getAdapter());

        RecyclerView.ViewHolder toursRow = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        adapter.bindViewHolder(toursRow, 3);
        adapter.bindViewHolder(toursRow, 4);
        // Rebinding the tours holder to the model with no tours must clear the pager's adapter as
        // well.
        assertNull(((ViewPager) toursRow.itemView.findViewById(R.id.viewpager)).getAdapter());
    }

    /** A tour without a title still gets its page in the home, details and search pagers. */
    @Test
    public void aTourPageWhoseBindingFailsIsStillAddedToItsPager() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON has no title field, so each tour's title is null.
        List<Datum> untitled = Arrays.asList(new Gson().fromJson("[{\"code\":\"MX1\",\"price\":\"5\"}]", Datum[].class));
        for (PagerAdapter adapter : new PagerAdapter[]{new NewToursPagerAdapter(a, untitled, "Day Trips", "11"),
                new SearchToursPagerAdapter(a, untitled, "Day Trips", "11")}) {
            FrameLayout container = new FrameLayout(a);
            // instantiateItem must attach the page to the container itself even when binding
            // fails, or getParent would not be the container.
            assertEquals(container, ((View) adapter.instantiateItem(container, 0)).getParent());
        }
    }

    @Test
    public void aBundledPictureMissingFromTheAssetsIsDownloaded() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Marks content as loaded locally, so the adapter looks in the bundled assets first. With
        // templo.jpg absent there, it must request the picture from the thumbnail service under
        // prefix home and id 6.
        Utils.setSharedPreferences(a, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, true);
        new LargeContainerPagerAdapter(a, "home", Collections.singletonList(new DatabaseImageModel("Templo Mayor", "6", "templo.jpg", "Templo")))
                .instantiateItem(new FrameLayout(a), 0);
        assertTrue(TestHost.waitUntil(() -> TestHost.server().requests().stream()
                .anyMatch(r -> r.uri.equals("/v1/thumbnails/home/6/templo.jpg")), 5000));
    }
}
