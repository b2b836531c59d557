/*
 * Robolectric tests of app start and guide content. They cover SplashAct's online and offline
 * launches, the back key during the splash, storing remote-config values, ContenidoAct's page,
 * language fallback and partner links, unreadable content, the maps index reader, GoogleMapsAct's
 * markers, and DisplayTextActivity. Each test starts the server through TestHost, and most call
 * launch first so the guide and language are loaded before a screen is built. Shared singletons
 * and statics (NodeReader, MapsReader, Constants.defaultLink, preferences) are changed inside try
 * blocks and restored in finally. GoogleMap is replaced by reflection proxies that record the
 * markers added.
 */
package com.prilano.systems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.controller.NodeReader;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.SplashAct.SplashAct;
import com.prilano.systems.views.ThirdAct.ContenidoAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import toursapi.ToursServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch (SplashAct), reading a node (ContenidoAct), its place on the map (GoogleMapsAct), an item's text. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndContentTest {

    /**
     * The trailing slash is part of the node path; the asset base URL checked below is built from
     * the same string.
     */
    private static final String ZOCALO = "mexico-city/historic-centre/zocalo/";
    private Context ctx;
    private ToursServer server;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        // Remote-config values are set per run, so emptying them keeps one test's values away from
        // the next.
        FirebaseRemoteConfig.getInstance().setValuesForRun(Collections.<String, String>emptyMap());
    }

    /** Launches the app; returns the splash after its 3-second minimum has passed. */
    private Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // 3 s is the splash's minimum wait; once it has passed, the splash may have started its
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private Intent waitForNextActivity(Activity from) {
        // Polls for up to 10 s because the splash can start the next screen later than the idle
        // above.
        assertTrue(TestHost.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        return shadowOf(from).getNextStartedActivity();
    }

    private long requestsTo(String path) {
        // Matches with contains, so any URI holding the path counts, whatever its prefix or query.
        return server.requests().stream().filter(r -> r.uri.contains(path)).count();
    }

    @Test
    public void launchOnlineLoadsLinksAndTokenThenOpensNodoAct() throws Exception {
        // Counted before the launch, so only requests made during this test are compared. Exactly
        // one more token request must follow.
        long tokensBefore = requestsTo("/token/");
        File cached = new File(ctx.getCacheDir(), "page.tmp");
        // An empty file in the cache dir, which the launch must keep because the API version is
        // unchanged.
        assertTrue(cached.createNewFile());
        Activity splash = launch();

        Intent next = waitForNextActivity(splash);
        assertEquals(NodoAct.class.getName(), next.getComponent().getClassName());
        assertTrue(Utils.retrivePreferencesStringValues(ctx, "unique_user_token", "").contains("\"token\""));
        assertEquals("https://hotels.example/deals?city=mexico-city",
                Utils.retrivePreferencesStringValues(ctx, "hotels_deals_link", ""));
        assertEquals(tokensBefore + 1, requestsTo("/token/"));
        // No remote-config values: the API version stays unset.
        assertEquals(-1, Utils.retrivePreferencesIntValues(ctx, "ApiEtipsVersion"));
        assertTrue("an unchanged version keeps the cache", cached.exists());
        // The device language (en) is kept and applied.
        assertEquals("en", ControllerApp.getLenguajeActual());
        assertNotNull(ControllerApp.getNodoRoot().dameNodoSegunPath(ZOCALO));
    }

    @Test
    public void firstLaunchOfflineStillOpensNodoAct() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash must still open NodoAct, store no token and send no
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        long before = server.requests().size();

        Intent next = waitForNextActivity(launch());

        assertEquals(NodoAct.class.getName(), next.getComponent().getClassName());
        assertEquals("", Utils.retrivePreferencesStringValues(ctx, "unique_user_token", ""));
        assertEquals(before, server.requests().size());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        long tokensBefore = requestsTo("/token/");
        Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // Back is pressed before the 3 s wait ends. The token request still goes out, but no
        // activity may start afterwards.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(TestHost.waitUntil(() -> requestsTo("/token/") > tokensBefore, 10000));
        // A condition that never holds, used as a 500 ms pause so a late start would have time to
        // appear.
        TestHost.waitUntil(() -> false, 500);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void remoteConfigValuesAreStored() {
        Map<String, String> values = new HashMap<>();
        values.put("ApiEtipsVersion", "3");
        values.put("UseRemoteConfigAndroid", "yes");
        values.put("MaxNodeChildAndroid", "2");
        values.put("ShowHomeToursAndroid", "false");
        FirebaseRemoteConfig.getInstance().setValuesForRun(values);

        Robolectric.buildActivity(SplashAct.class).setup();
        // Idling runs the remote-config handling on the main looper. Some values are stored under
        // other keys, such as max_node_child and is_displaying_home_tours.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, Utils.retrivePreferencesIntValues(ctx, "ApiEtipsVersion"));
        assertTrue(Utils.retrivePreferencesBooleanValues(ctx, "UseRemoteConfigAndroid", false));
        assertEquals(2, Utils.retrivePreferencesIntValues(ctx, "max_node_child"));
        // The default here is true, so a missing key would fail and only a stored false passes.
        assertFalse(Utils.retrivePreferencesBooleanValues(ctx, "is_displaying_home_tours", true));
    }

    private ContenidoAct openNode(String path) {
        Intent intent = new Intent(ctx, ContenidoAct.class).putExtra("rutaNodoAMostrar", path);
        ContenidoAct act = Robolectric.buildActivity(ContenidoAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static ShadowWebView.LoadDataWithBaseURL loaded(Activity act, int webViewId) {
        return shadowOf((WebView) act.findViewById(webViewId)).getLastLoadDataWithBaseURL();
    }

    private static boolean showsText(View view, String text) {
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Walks the whole view tree, so a message shown anywhere, such as a snackbar, is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void nodeShowsItsHtmlAndItsTourLink() {
        launch();
        ContenidoAct act = openNode(ZOCALO);

        ShadowWebView.LoadDataWithBaseURL page = loaded(act, R.id.webView);
        // The HTML is loaded as data with the node's asset folder as base URL, so its relative
        // links resolve inside the assets.
        assertEquals("file:///android_asset/world/" + ZOCALO, page.baseUrl);
        assertTrue(page.data.contains("<h1>Zocalo</h1>"));
        // The node exists in the default language (en), so no fallback notice may show.
        assertFalse(showsText(act.getWindow().getDecorView(), act.getString(R.string.usingFallbackLanguage)));

        act.findViewById(R.id.activity_content_view_tour_image).performClick();
        Intent browse = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The tour image opens an ACTION_VIEW intent with the node's English tour link.
        assertEquals("https://tours.partner.example/en/zocalo", browse.getDataString());
    }

    @Test
    public void nodeWithoutOwnLinksTakesTheEnglishDefaultsWhenItsLanguageHasNone() throws Exception {
        // The preferred language is written before launch so it is applied when the guide loads.
        ctx.getSharedPreferences(ctx.getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                .edit().putString("config_preferred_language", "es").commit();
        launch();
        JSONObject es = Constants.defaultLink.getJSONObject("es");
        // Spanish defaults are blanked while the castle node has no links of its own, so both
        // links must come from the English defaults. The saved es object is put back in finally
        // because defaultLink is static.
        Constants.defaultLink.put("es", new JSONObject().put("viator", "").put("tripping", ""));
        try {
            ContenidoAct act = openNode("mexico-city/chapultepec/castle/");
            act.findViewById(R.id.activity_content_view_tour_image).performClick();
            assertEquals("https://tours.partner.example/en/mexico-city", shadowOf(act).getNextStartedActivity().getDataString());
            act.findViewById(R.id.activity_content_view_stay_image).performClick();
            assertEquals("https://stays.partner.example/en/mexico-city", shadowOf(act).getNextStartedActivity().getDataString());
        } finally {
            Constants.defaultLink.put("es", es);
        }
    }

    @Test
    public void unreadableContentShowsNoStalePageAndSaysSo() throws Exception {
        launch();
        NodeReader reader = NodeReader.getInstance();
        File download = new File(ctx.getFilesDir(), Constants.worldDownloadFolderName);
        try {
            // A truncated document: after reading it, the reader must hold no Zocalo node, rather
            // than keep the nodes it had before.
            reader.readJsonFromInputStream(new ByteArrayInputStream("{\"HTMLCollection\": {".getBytes()));
            assertEquals(null, reader.getNodeForPath(ZOCALO));

            // The bundled contents are reloaded so that only the downloaded copy is bad in the
            // next step.
            reader.readJsonFromInputStream(ctx.getAssets().open("world/contents.json"));
            assertTrue(download.mkdirs());
            try (FileOutputStream out = new FileOutputStream(new File(download, "contents.json"))) {
                out.write("not json".getBytes());
            }
            Intent intent = new Intent(ctx, ContenidoAct.class).putExtra("rutaNodoAMostrar", ZOCALO)
                    .putExtra("folder_path", "file://" + download + "/");
            ContenidoAct act = Robolectric.buildActivity(ContenidoAct.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ShadowWebView.LoadDataWithBaseURL page = loaded(act, R.id.webView);
            assertTrue(page == null || !page.data.contains("<h1>Zocalo</h1>"));
            assertTrue(showsText(act.getWindow().getDecorView(), act.getString(R.string.contentNotAvailable)));
        } finally {
            // Reloads the bundled contents so later tests see the normal node tree.
            reader.readJsonFromInputStream(ctx.getAssets().open("world/contents.json"));
        }
    }

    @Test
    public void mapsIndexWithMissingFieldsKeepsItsListsAlignedAndBoundsPlaceholder() throws Exception {
        launch();
        MapsReader maps = MapsReader.getInstance();
        android.content.SharedPreferences settings = ctx.getSharedPreferences(ctx.getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        String saved = new String(ctx.getAssets().open("maps/cdmx/info.json").readAllBytes(), "UTF-8");
        // The number of names before the change; finally cuts every list back to this many
        // entries.
        int names = maps.getPlainMapsNames().size();
        // The index is marked as done with this version, and the stored JSON is given. bus lacks
        // width, height and download, while tram has all three.
        settings.edit().putInt("config_map_app_version", 19).putBoolean("config_map_index_done", true)
                .putString("config_map_index_array", "{\"maps\": [{\"type\": \"tilesmap\", \"prefix\": \"bus\", \"title\": \"Bus map\"},"
                        + "{\"type\": \"tilesmap\", \"prefix\": \"tram\", \"title\": \"Tram map\", \"width\": \"9\", \"height\": \"9\", \"download\": \"false\"}]}").commit();
        try {
            maps.init(ctx);
            assertTrue(maps.getPlainMapsNames().contains("Tram map"));
            // Missing fields must not shift the lists. There is one height per name, and tram's
            // width sits at tram's own index.
            assertEquals(maps.getPlainMapsNames().size(), maps.getImgHeightArray().size());
            assertEquals("9", maps.getImgWidthArray().get(maps.getPlainMapsNames().indexOf("Tram map")));

            settings.edit().putString("config_map_index_array", "{}").commit();
            maps.init(ctx);
            // An index with no maps must give placeholder bounds from -1 to 1.
            assertEquals(-1, maps.getMapBounds().southwest.latitude, 0);
            assertEquals(1, maps.getMapBounds().northeast.longitude, 0);
        } finally {
            // Restores the bundled index and reinitialises, then trims the lists that init grew.
            settings.edit().putString("config_map_index_array", saved).commit();
            maps.init(ctx);
            for (java.util.List<String> list : java.util.Arrays.asList(maps.getPlainMapsNames(), maps.getPlainMapsPaths(),
                    maps.getPlainPrefixNames(), maps.getImgHeightArray(), maps.getImgWidthArray(), maps.getDownloadStatusArray())) {
                list.subList(Math.min(names, list.size()), list.size()).clear();
            }
        }
    }

    @Test
    public void nodeMissingTheLanguageFallsBackWithSnackbar() {
        ctx.getSharedPreferences(ctx.getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                .edit().putString("config_preferred_language", "es").commit();
        launch();
        assertEquals("es", ControllerApp.getLenguajeActual());

        ContenidoAct act = openNode("mexico-city/coyoacan/frida-kahlo-museum/");

        assertTrue(loaded(act, R.id.webView).data.contains("<h1>Frida Kahlo Museum</h1>"));
        assertTrue(showsText(act.getWindow().getDecorView(), act.getString(R.string.usingFallbackLanguage)));
    }

    /** A map whose delegate records the markers added and hands back markers that keep their tag. */
    private static GoogleMap fakeMap(List<MarkerOptions> added, List<Marker> markers) {
        // The marker delegate type is read from the first parameter of Marker's first public
        // constructor rather than named directly.
        Class<?> markerDelegate = Marker.class.getConstructors()[0].getParameterTypes()[0];
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    // Every map call except addMarker returns a zero-like default, so
                    // GoogleMapsAct's setup calls on the map succeed.
                    if (!method.getName().equals("addMarker")) return defaultOf(method.getReturnType());
                    added.add((MarkerOptions) args[0]);
                    IObjectWrapper[] tag = new IObjectWrapper[1];
                    Object delegate = Proxy.newProxyInstance(markerDelegate.getClassLoader(), new Class<?>[]{markerDelegate},
                            (markerProxy, markerMethod, markerArgs) -> {
                                // A one-argument call with an IObjectWrapper is taken as setting
                                // the tag, and any call returning an IObjectWrapper gets that tag
                                // back. A tag set through GoogleMap's marker can therefore be read
                                // through the test's marker, which shares the delegate.
                                if (markerArgs != null && markerArgs.length == 1 && markerArgs[0] instanceof IObjectWrapper) tag[0] = (IObjectWrapper) markerArgs[0];
                                return markerMethod.getReturnType() == IObjectWrapper.class ? tag[0] : defaultOf(markerMethod.getReturnType());
                            });
                    Marker marker = (Marker) Marker.class.getConstructors()[0].newInstance(delegate);
                    markers.add(marker);
                    // The delegate is addMarker's result, which GoogleMap wraps in its own Marker.
                    // The Marker built above shares that delegate and is the one the test clicks.
                    return delegate;
                }));
    }

    private static Object defaultOf(Class<?> type) {
        // Primitive return types need non-null values or unboxing fails; object types get null.
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }

    @Test
    public void locatedNodeMapButtonShowsItsMarker() {
        launch();
        ContenidoAct content = openNode(ZOCALO);
        View fab = content.findViewById(R.id.fabShowOnMap);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        Intent toMap = shadowOf(content).getNextStartedActivity();
        assertEquals(GoogleMapsAct.class.getName(), toMap.getComponent().getClassName());
        // markerToShow true asks the map to show only this node's marker.
        assertTrue(toMap.getBooleanExtra("markerToShow", false));

        GoogleMapsAct map = Robolectric.buildActivity(GoogleMapsAct.class, toMap).setup().get();
        List<MarkerOptions> added = new ArrayList<>();
        List<Marker> markers = new ArrayList<>();
        map.onMapReady(fakeMap(added, markers));
        assertEquals(1, added.size());
        assertEquals("Zocalo", added.get(0).getTitle());
        // The marker must carry the node's title and latitude, compared with a 1e-6 tolerance.
        assertEquals(19.4326, added.get(0).getPosition().latitude, 1e-6);
        // Its info window leads back to the content screen that opened the map.
        map.onInfoWindowClick(markers.get(0));
        // The info window finishes the map, returning to the ContenidoAct that opened it.
        assertTrue(map.isFinishing());
    }

    @Test
    public void cityMapShowsPoisAndOpensTheirContent() {
        launch();
        GoogleMapsAct map = Robolectric.buildActivity(GoogleMapsAct.class).setup().get();
        List<MarkerOptions> added = new ArrayList<>();
        List<Marker> markers = new ArrayList<>();
        map.onMapReady(fakeMap(added, markers));

        // The 3 POIs of pois.json and the 6 located nodes.
        assertEquals(9, added.size());
        int castle = -1;
        // castle stays -1 if no marker has this latitude, and markers.get then throws.
        for (int i = 0; i < added.size(); i++) if (added.get(i).getPosition().latitude == 19.4204) castle = i;
        map.onInfoWindowClick(markers.get(castle));
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ContenidoAct.class.getName(), next.getComponent().getClassName());
        assertEquals("mexico-city/chapultepec/castle/", next.getStringExtra("rutaNodoAMostrar"));
        // comingFromMapActivity tells ContenidoAct it was opened from the map.
        assertTrue(next.getBooleanExtra("comingFromMapActivity", false));
    }

    @Test
    public void displayTextShowsTheItemsNodeText() throws Exception {
        launch();
        // The pager saved the item's image under its file name.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "zocalo.jpg"))) {
            // The file's content plays no part in the checks below, which read only the name and
            // the text.
            out.write(new byte[]{1});
        }
        Intent intent = new Intent(ctx, DisplayTextActivity.class)
                .putExtra("alias", "Zocalo").putExtra("nodeId", "5").putExtra("name", "Zocalo")
                .putExtra("prefix", "mexico-city").putExtra("image", "zocalo.jpg");
        DisplayTextActivity act = Robolectric.buildActivity(DisplayTextActivity.class, intent).setup().get();

        assertEquals("Zocalo", ((TextView) act.findViewById(R.id.display_text_name)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL page = loaded(act, R.id.display_text_web);
        // nodeId 5 must resolve to the Zocalo node, whose asset folder becomes the base URL.
        assertEquals("file:///android_asset/world/" + ZOCALO, page.baseUrl);
        assertTrue(page.data.contains("One of the largest squares"));
        act.findViewById(R.id.display_text_back).performClick();
        // The back control finishes the activity.
        assertTrue(act.isFinishing());
    }
}
