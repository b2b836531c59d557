/*
 * Drives sign-in, the Settings tab of NodoAct and the currency picker through Robolectric. The
 * tests click real views, then check toasts, shared preferences, started intents and the requests
 * recorded by a ToursServer. setUp gets a server from TestHost before each test. The helpers chain
 * the screens the way the app does: openSettings builds NodoAct and selects its Settings tab,
 * openLogin clicks the sign row and builds LoginAct from the intent that click started, and
 * submitEmail fills in the email form. Login requests are counted by URI prefix, and their Base64
 * data field is decoded to JSON, so the tests check what LoginAct actually sent.
 */
package com.prilano.systems;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Currency.CurrencySelectActivity;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import toursapi.ToursServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in (LoginAct), the Settings tab of NodoAct and the currency screen, opened as the app opens
 * them, against the stand-in tours server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSettingsTest {

    /**
     * Gives rejectedLoginShowsFailureToast a per-test directory for its altered copy of the server
     * data file; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Server returned by TestHost.start for this test; the assertions inspect its recorded
     * requests and accepted logins.
     */
    private ToursServer server;

    @Before
    public void setUp() {
        server = TestHost.start();
    }

    /**
     * Pops the next intent the activity started and fails unless that intent targets expected.
     * Popping consumes it, so a second call sees the following start, or null.
     */
    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the user id from the personaldata preferences and gives an empty string when none is
     * stored, which these tests treat as signed out.
     */
    private static String userId(Context ctx) {
        return ctx.getSharedPreferences("personaldata", Context.MODE_PRIVATE).getString("user_id", "");
    }

    /**
     * Builds NodoAct through its full lifecycle, clicks the Settings tab and drains the main
     * looper, so work the tab posts runs before callers look for its views.
     */
    private NodoAct openSettings() {
        NodoAct nodo = Robolectric.buildActivity(NodoAct.class).setup().get();
        nodo.findViewById(R.id.tabSettings).performClick();
        shadowOf(getMainLooper()).idle();
        return nodo;
    }

    /** Signed out, the Settings sign row is the way in to LoginAct. */
    private LoginAct openLogin() {
        NodoAct nodo = openSettings();
        nodo.findViewById(R.id.layout_sign_out).performClick();
        // Builds LoginAct from the very intent NodoAct started, so it gets the same extras as when
        // it is opened from Settings.
        return Robolectric.buildActivity(LoginAct.class, nextStarted(nodo, LoginAct.class)).setup().get();
    }

    /**
     * Opens the email form first only if it is hidden; the one-second idle lets delayed work from
     * that click run, and the form is then asserted visible.
     */
    private void submitEmail(LoginAct login, String email) {
        if (login.findViewById(R.id.lvEmail).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.llEmail).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, login.findViewById(R.id.lvEmail).getVisibility());
        }
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        // The idle only drains posted main-thread work; tests that need the server's reply still
        // poll with TestHost.waitUntil.
        login.findViewById(R.id.btn_login_email_countinue).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts recorded requests whose URI begins with /login and ignores other endpoints, so the
     * count isolates sign-in traffic.
     */
    private int loginRequests(ToursServer s) {
        int n = 0;
        for (ToursServer.Request r : s.requests()) {
            if (r.uri.startsWith("/login")) n++;
        }
        return n;
    }

    /** The payload LoginAct sent in its last login request (Base64 "data"). */
    private JsonObject lastPayload(ToursServer s) {
        List<ToursServer.Request> all = s.requests();
        // Walks backwards so the newest login request is the one decoded.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).uri.startsWith("/login")) {
                // The request body carries the payload Base64-encoded under data; decoding it and
                // reading the bytes as UTF-8 JSON gives fields such as loginMethod and newsletter.
                String data = all.get(i).json().get("data").getAsString();
                return JsonParser.parseString(new String(Base64.decode(data, Base64.DEFAULT),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        // Null when no login request was recorded, so a caller reading a field from it throws
        // instead of failing an assertion.
        return null;
    }

    /**
     * Blank and malformed addresses must each stop at their own toast, keep the discount step
     * hidden and send no request.
     */
    @Test
    public void emptyOrMalformedEmailShowsItsToastAndSendsNothing() {
        LoginAct login = openLogin();
        int before = loginRequests(server);

        // Two spaces must count as blank rather than malformed; the address without an @ must then
        // hit the format check instead.
        submitEmail(login, "  ");
        assertEquals(login.getString(R.string.blank_validation_email), ShadowToast.getTextOfLatestToast());
        submitEmail(login, "ann.example.com");
        assertEquals(login.getString(R.string.proper_validation_email), ShadowToast.getTextOfLatestToast());

        assertEquals(View.GONE, login.findViewById(R.id.scrollViewDiscountLayout).getVisibility());
        // Waits 300 ms in case a request is posted late, then compares against the count taken
        // before either submit.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(before, loginRequests(server));
        assertEquals("", userId(login));
    }

    /**
     * A valid email reveals the discount step; declining it with No thanks must send the login,
     * store the user and finish LoginAct.
     */
    @Test
    public void emailThenNoThanksSignsInAndReturnsHome() {
        LoginAct login = openLogin();
        submitEmail(login, "ann@example.com");
        assertEquals(View.VISIBLE, login.findViewById(R.id.scrollViewDiscountLayout).getVisibility());

        login.findViewById(R.id.tvNoThanksDiscountEmail).performClick();
        // Polls for up to 10000 ms because the login reply arrives asynchronously.
        assertTrue(TestHost.waitUntil(() -> login.isFinishing(), 10000));

        assertTrue(server.acceptedLogins().contains("ann@example.com"));
        JsonObject payload = lastPayload(server);
        // Declining the offer is sent as newsletter NO, whereas accepting with btnOk in the Google
        // test gives YES.
        assertEquals("email", payload.get("loginMethod").getAsString());
        assertEquals("NO", payload.get("newsletter").getAsString());
        assertEquals("ann@example.com", userId(login));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.wellcome_to)));
        Intent home = nextStarted(login, NodoAct.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, Android brings back an existing NodoAct and clears what
        // sits above it instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Opened with isFromWebView, LoginAct must hand back a result instead of going home: the
     * stored deals link as url, isHotel true and the hotels title.
     */
    @Test
    public void signInFromTheHotelPageHandsBackTheHotelPage() {
        Context app = RuntimeEnvironment.getApplication();
        // The link is stored beforehand because the launch intent carries only the flag, so the
        // url in the result must come from preferences.
        Utils.setSharedPreferencesStringValue(app, Constants.KEY_HOTELS_DEALS_LINK, "https://hotels.example/deals?city=mexico-city");
        LoginAct login = Robolectric.buildActivity(LoginAct.class,
                new Intent(app, LoginAct.class).putExtra("isFromWebView", true)).setup().get();
        submitEmail(login, "eve@example.com");
        login.findViewById(R.id.tvNoThanksDiscountEmail).performClick();
        assertTrue(TestHost.waitUntil(() -> login.isFinishing(), 10000));

        Intent result = shadowOf(login).getResultIntent();
        assertEquals("https://hotels.example/deals?city=mexico-city", result.getStringExtra("url"));
        assertTrue(result.getBooleanExtra("isHotel", false));
        assertEquals(login.getString(R.string.hotels), result.getStringExtra("title"));
    }

    @Test
    public void rejectedLoginShowsFailureToast() throws Exception {
        // A server that does not share the app's secret rejects the hash.
        File data = tmp.newFile("tours-data.json");
        // The data path is relative, so it resolves against the working directory. Only the quoted
        // secret string is replaced in the copy.
        String json = new String(Files.readAllBytes(new File("stubs/server/tours-data.json").toPath()),
                StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"etips-login-secret\"", "\"another-secret\"")
                .getBytes(StandardCharsets.UTF_8));
        ToursServer other = ToursServer.start(data);
        try {
            LoginAct login = openLogin();
            // Points LoginAct's login URL at the second server after the screen is open but before
            // the email is submitted, which is why that server sees the request.
            Constants.SERVER_URL_LOGIN = other.baseUrl() + "login/";
            submitEmail(login, "bob@example.com");
            // btnOk accepts the discount step and triggers the login request.
            login.findViewById(R.id.btnOk).performClick();

            // Both conditions must hold in a single poll: exactly one request reached the other
            // server, and the failure toast is the latest toast.
            assertTrue(TestHost.waitUntil(() -> loginRequests(other) == 1
                    && login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(other.acceptedLogins().isEmpty());
            assertEquals("", userId(login));
            // A rejected login leaves LoginAct open and stores no user id.
            assertFalse(login.isFinishing());
        } finally {
            // Stopping in finally frees the second server even when an assertion fails;
            // TestHost.start is then called again.
            other.stop();
            TestHost.start();
        }
    }

    /**
     * Clicking the Google row starts sign-in for a result. The test answers with a built account,
     * and LoginAct must turn it into a Google login request carrying the account's name and email.
     */
    @Test
    public void googleAccountRunsThroughFirebaseToTheLoginRequest() throws Exception {
        LoginAct login = openLogin();
        login.findViewById(R.id.llGoogle).performClick();
        // The started intent is kept so receiveResult can match the reply to that request.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;

        // What Google sign-in hands back: the account (with id token) under its own extra key.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1077\",\"tokenId\":\"id-token-1077\","
                + "\"email\":\"cleo@example.com\",\"displayName\":\"Cleo Park\",\"givenName\":\"Cleo\","
                + "\"familyName\":\"Park\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"1077\",\"grantedScopes\":[\"email\",\"profile\"]}");
        // expirationTime is one hour past now, in seconds, so the account is still current; it
        // goes back as RESULT_OK under the googleSignInAccount extra.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // The discount step appears only after the account has been handled asynchronously, hence
        // the 5000 ms poll.
        assertTrue(TestHost.waitUntil(() ->
                login.findViewById(R.id.scrollViewDiscountLayout).getVisibility() == View.VISIBLE, 5000));

        login.findViewById(R.id.btnOk).performClick();
        assertTrue(TestHost.waitUntil(() -> login.isFinishing(), 10000));

        JsonObject payload = lastPayload(server);
        assertEquals("Google", payload.get("loginMethod").getAsString());
        assertEquals("Cleo Park", payload.get("full_name").getAsString());
        // btnOk accepted the offer, so newsletter is YES; full_name matches the account's
        // displayName.
        assertEquals("YES", payload.get("newsletter").getAsString());
        assertTrue(server.acceptedLogins().contains("cleo@example.com"));
        assertEquals("cleo@example.com", userId(login));
        nextStarted(login, NodoAct.class);
    }

    /**
     * The slider must advance every 3 seconds, wrap from the last of three pages to the first, and
     * stop advancing once the activity is destroyed.
     */
    @Test
    public void slidesCycleThroughAllThreeAndStopWithTheScreen() {
        ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class).setup();
        ViewPager slider = controller.get().findViewById(R.id.slideViewPager);
        // Records the page and then advances the looper 3 s, four times, which must give pages 0,
        // 1, 2 and 0 again.
        int[] pages = new int[4];
        for (int i = 0; i < 4; i++) {
            pages[i] = slider.getCurrentItem();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals("[0, 1, 2, 0]", java.util.Arrays.toString(pages));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        int shown = slider.getCurrentItem();
        // After destroy, six more seconds, two full periods, must leave the page where it was.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown, slider.getCurrentItem());
    }

    /**
     * A current Facebook token at start must be cleared by LoginAct without opening another
     * screen. A Facebook login result with no data must then show the retry toast.
     */
    @Test
    public void aFacebookTokenIsSignedOutInPlaceAndAFacebookErrorIsShown() {
        // Expires an hour from now, so the token is still current when LoginAct starts.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "app-1", "user-1", null, null, null, null,
                new java.util.Date(System.currentTimeMillis() + 3600000L), null, null));
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The Facebook SDK's Login request code routes this result to the Facebook callback; with
        // null data the test expects the trouble toast.
        login.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, null);
        assertEquals(login.getString(R.string.there_was_trouble_signing_please_try_again), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With a stored user id, the sign row must read as logout. Confirming the dialog must clear
     * the id, report logged out, open LoginAct and finish NodoAct.
     */
    @Test
    public void signOutClearsStateAndOpensLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so NodoAct sees the id when it is built.
        app.getSharedPreferences("personaldata", Context.MODE_PRIVATE).edit().putString("user_id", "ann@example.com").commit();
        NodoAct nodo = openSettings();
        assertEquals(nodo.getString(R.string.logout_label), ((TextView) nodo.findViewById(R.id.tv_sign)).getText().toString());

        nodo.findViewById(R.id.layout_sign_out).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms sign-out; the idle runs the work it posts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("", userId(nodo));
        assertFalse(Utils.isLoggedIn(nodo));
        nextStarted(nodo, LoginAct.class);
        assertTrue(nodo.isFinishing());
    }

    /**
     * Picks Spanish from the language dialog, then expects es stored in the config preferences and
     * NodoAct restarted with CLEAR_TOP.
     */
    @Test
    public void pickingLanguageStoresItAndRestartsHome() {
        NodoAct nodo = openSettings();
        nodo.findViewById(R.id.tvLanguage).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        String spanish = nodo.getString(R.string.language_es);
        // Searches by the localized label so the test does not depend on the order of the language
        // list.
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (spanish.equals(list.getAdapter().getItem(i).toString())) pos = i;
        }
        // Passes a null view, since only the position and id reach the item click listener here.
        list.performItemClick(null, pos, pos);
        shadowOf(getMainLooper()).idle();

        assertEquals("es", nodo.getSharedPreferences(nodo.getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                .getString("config_preferred_language", ""));
        assertTrue(nodo.isFinishing());
        Intent home = nextStarted(nodo, NodoAct.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Opens the currency screen from the tab and lays out its list at a fixed 480 by 1600. Without
     * measure and layout, RecyclerView has no view holders, and findViewHolderForAdapterPosition
     * returns null.
     */
    private CurrencySelectActivity openCurrencies(NodoAct nodo) {
        nodo.findViewById(R.id.tabCurrency).performClick();
        CurrencySelectActivity cur = Robolectric.buildActivity(CurrencySelectActivity.class,
                nextStarted(nodo, CurrencySelectActivity.class)).setup().get();
        RecyclerView rv = cur.findViewById(R.id.rvList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return cur;
    }

    /**
     * The list must already be laid out, as openCurrencies ensures, or the holder is null and this
     * throws.
     */
    private static View row(CurrencySelectActivity cur, int position) {
        return ((RecyclerView) cur.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Re-choosing the current currency and going back must finish without a restart. Choosing
     * another must store its code and restart NodoAct with CLEAR_TOP.
     */
    @Test
    public void pickingAnotherCurrencyRestartsHomeTheSameOneDoesNot() {
        NodoAct nodo = Robolectric.buildActivity(NodoAct.class).setup().get();

        CurrencySelectActivity same = openCurrencies(nodo);
        assertEquals(View.VISIBLE, row(same, 0).findViewById(R.id.imgTick).getVisibility()); // USD, the default
        row(same, 0).performClick();
        same.findViewById(R.id.ivBack).performClick();
        assertTrue(same.isFinishing());
        // No started intent shows that the unchanged choice did not restart home.
        assertNull(shadowOf(same).getNextStartedActivity());

        CurrencySelectActivity other = openCurrencies(nodo);
        row(other, 2).performClick(); // EUR
        assertEquals("EUR", Utils.retrivePreferencesStringValues(other, Constants.SELECTED_CURRENCY_CODE, ""));
        other.findViewById(R.id.ivBack).performClick();
        assertTrue(other.isFinishing());
        Intent home = nextStarted(other, NodoAct.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
