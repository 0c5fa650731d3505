/*
 * Checks the home screen's promo caching and first-run reporting against a local HttpServer. The
 * server records each request as "METHOD path body" and answers with a status and body the test
 * can set. Each test seeds or clears the cached JSON and its fetch time in PrefsHelper, toggles
 * Robolectric's active network and launches Splash_Activity. It then polls or sleeps, because the
 * fetch runs on another thread. ApiClient.baseUrl is pointed at the server, and the static promo
 * lists and moreAppsLink are reset so one launch's results are not mistaken for another's.
 */
package com.tordatra.objectremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tordatra.objectremover.Activity.Splash_Activity;
import com.tordatra.objectremover.Subfile.SharedState;
import com.tordatra.objectremover.util.ApiClient;
import com.tordatra.objectremover.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The promo cache and first-run app data of the home screen, against the test's own server. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * Two complete entries plus an ac_link, which a fresh fetch is expected to put into
     * moreAppsLink.
     */
    private static final String PROMO = "{\"ac_link\":\"https://example.com/more\",\"data\":["
            + "{\"application_name\":\"A\",\"application_link\":\"https://example.com/a\",\"icon\":\"a.png\"},"
            + "{\"application_name\":\"B\",\"application_link\":\"https://example.com/b\",\"icon\":\"b.png\"}]}";
    /**
     * One entry and an empty ac_link. Parsing only this cache is expected to leave moreAppsLink
     * unchanged.
     */
    private static final String CACHED = "{\"ac_link\":\"\",\"data\":["
            + "{\"application_name\":\"Cached\",\"application_link\":\"https://example.com/c\",\"icon\":\"c.png\"}]}";
    private static final long HOUR = 3600_000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private final PrefsHelper prefs = PrefsHelper.getInstance(app);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The default active network, saved so setOnline can restore it after clearing it.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    /**
     * The server's thread writes this list while the test thread reads it, hence a concurrent
     * list. status and answer are volatile for the same reason.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String answer = PROMO;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For example, a fetch is recorded as "GET /splash_14/1 ", with a trailing space for
            // the empty body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        ApiClient.baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
        Splash_Activity.appNames.clear();
        Splash_Activity.appLinks.clear();
        Splash_Activity.imageUrls.clear();
        // A distinct value, so tests can tell whether a parse replaced it.
        SharedState.moreAppsLink = "https://example.com/maker";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void launch() {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        // Runs work queued on the main looper, including anything the fetch thread has posted back
        // so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cache(String json, long ageMillis) {
        prefs.putString("splash1_json", json);
        prefs.putString("time_of_get_app_splash",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    private void setOnline(boolean online) {
        // Passing null removes the active network, which the tests below treat as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private long count(String prefix) {
        return requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 200 tries, about 10 seconds, and then asserts, so a timeout
        // fails with the condition still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void emptyCacheIsFetchedCachedAndParsed() throws Exception {
        launch();
        await(() -> Splash_Activity.appLinks.size() == 2);

        // Exactly one GET to splash_14/<appId>; the trailing space in the prefix rules out longer
        // paths.
        assertEquals(1, count("GET /splash_14/" + SharedState.appId + " "));
        assertEquals(PROMO, prefs.getString("splash1_json"));
        assertTrue(!prefs.getString("time_of_get_app_splash").isEmpty());
        assertEquals(Arrays.asList("A", "B"), Splash_Activity.appNames);
        assertEquals(Arrays.asList("https://example.com/a", "https://example.com/b"), Splash_Activity.appLinks);
        assertEquals(Arrays.asList("http://images.example/apps/images/a.png", "http://images.example/apps/images/b.png"),
                Splash_Activity.imageUrls);
        assertEquals("https://example.com/more", SharedState.moreAppsLink);
    }

    @Test
    public void cacheYoungerThanSixHoursIsParsedWithoutRequest() throws Exception {
        // One minute under six hours still counts as fresh.
        cache(CACHED, 6 * HOUR - 60_000);
        launch();
        // Gives any fetch time to reach the server; none may arrive.
        Thread.sleep(500);
        assertEquals(Collections.singletonList("Cached"), Splash_Activity.appNames);
        assertEquals(0, count("GET"));
        assertEquals("https://example.com/maker", SharedState.moreAppsLink);
    }

    @Test
    public void staleCacheIsFetchedOnlineAndParsedOffline() throws Exception {
        // Exactly six hours old counts as stale.
        cache(CACHED, 6 * HOUR);
        setOnline(false);
        launch();
        // Offline, the stale cache is still parsed, and it is checked without waiting.
        assertEquals(Collections.singletonList("Cached"), Splash_Activity.appNames);

        setOnline(true);
        launch();
        await(() -> Splash_Activity.appLinks.size() == 2);
        assertEquals(Arrays.asList("A", "B"), Splash_Activity.appNames);
        // Only the online launch fetched.
        assertEquals(1, count("GET /splash_14/"));
    }

    @Test
    public void failedRequestLeavesCacheAndLists() throws Exception {
        cache(CACHED, 7 * HOUR);
        // Kept to prove that a failed fetch does not restamp the cache.
        String time = prefs.getString("time_of_get_app_splash");
        // A marker entry that must survive, showing that the lists are not cleared when a fetch
        // fails.
        Splash_Activity.appNames.add("Before");
        // Every response is a 500, so ApiClient reports onFailure.
        status = 500;
        launch();
        await(() -> count("GET /splash_14/") == 1);
        // A grace period for any late write after the request was seen.
        Thread.sleep(300);
        assertEquals(CACHED, prefs.getString("splash1_json"));
        assertEquals(time, prefs.getString("time_of_get_app_splash"));
        assertEquals(Collections.singletonList("Before"), Splash_Activity.appNames);
    }

    @Test
    public void emptyAnswerIsNotFetchedAgain() throws Exception {
        // With an empty 200 body, the screen must not request again within the same launch.
        answer = "";
        launch();
        await(() -> count("GET /splash_14/") == 1);
        Thread.sleep(500);
        assertEquals(1, count("GET /splash_14/"));
    }

    @Test
    public void entryMissingAKeyEndsParsingKeepingEntriesBefore() throws Exception {
        // The second entry has no icon, so parsing stops there: A is kept and C is never reached.
        answer = "{\"data\":[{\"application_name\":\"A\",\"application_link\":\"l\",\"icon\":\"a.png\"},"
                + "{\"application_name\":\"B\",\"application_link\":\"l\"},"
                + "{\"application_name\":\"C\",\"application_link\":\"l\",\"icon\":\"c.png\"}]}";
        launch();
        // First waits for the raw reply to be cached, which happens even though parsing stops
        // partway.
        await(() -> !prefs.getString("splash1_json").isEmpty());
        await(() -> Splash_Activity.appNames.size() == 1);
        Thread.sleep(300);
        assertEquals(Collections.singletonList("A"), Splash_Activity.appNames);
        assertEquals(1, Splash_Activity.imageUrls.size());
    }

    @Test
    public void firstOnlineLaunchPostsAppDataOnce() throws Exception {
        // The preferences file named after the package holds the "gm" flag: "0" until the data is
        // sent and "1" after.
        SharedPreferences gm = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        setOnline(false);
        launch();
        // An offline first launch leaves the flag at "0" and posts nothing.
        assertEquals("0", gm.getString("gm", ""));

        setOnline(true);
        launch();
        await(() -> count("POST /app_data/" + SharedState.appId + " ") == 1);
        // The flag reads "1" once the post has been made.
        assertEquals("1", gm.getString("gm", ""));
        String post = requests.stream().filter(r -> r.startsWith("POST")).findFirst().get();
        // The body is form-encoded, so the space in SharedState.appName arrives as %20.
        assertTrue(post, post.endsWith(" application_data=Photo%20Editor&package_name=com.tordatra.objectremover"));

        launch();
        Thread.sleep(500);
        // A third launch sees the flag and posts nothing more.
        assertEquals(1, count("POST"));
    }
}
